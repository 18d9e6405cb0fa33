package io.github.evvanor.materialchecklist.net;

/** String-length and list-size limits for decoded payloads -- the defense against junk packets. */
public final class NetLimits {
    /**
     * Both sides apply these limits, so a value over a limit fails when encoding as well as
     * decoding.
     */
    public static final int PROJECT_ID = 64;
    public static final int ITEMS = 1024;
    public static final int DIMENSION = 128;
    private NetLimits() {}
}
