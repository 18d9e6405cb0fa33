// Stand-in for Blaze3D's PoseStack: the stand-in renders with no transform.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    /** One transform of the stack. */
    public static final class Pose {
    }

    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }
}
