// Stand-in for Fabric Loader's transforming class loader: game and mod classes child-first, run through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines every class found on the parent's class path itself, after the transformer, except the
 * packages that must be shared with the launcher (the JDK, Mixin, ASM, the loader, the libraries).
 * Resources all come from the parent.
 */
public final class KnotClassLoader extends ClassLoader {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.",
        "net.fabricmc.loader.", "net.fabricmc.api.",
        "org.slf4j.", "com.google.gson.", "io.netty.", "org.bytedeco.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.",
    };

    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private final Transformer transformer;
    private final Map<String, ProtectionDomain> domains = new HashMap<>();

    /** Turns a class's raw bytes into the bytes to define. */
    @FunctionalInterface
    public interface Transformer {
        byte[] transform(String name, byte[] bytes);
    }

    public KnotClassLoader(ClassLoader parent, Transformer transformer) {
        super("knot", parent);
        this.parent = parent;
        this.transformer = transformer;
    }

    static boolean isParentOnly(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = isParentOnly(name) ? null : parent.getResource(name.replace('.', '/') + ".class");
                c = url == null ? parent.loadClass(name) : define(name, url);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transform(name, bytes);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                definePackage(pkg, null, null, null, null, null, null, null);
            }
        }
        return defineClass(name, bytes, 0, bytes.length, domain(name, url));
    }

    /** One protection domain per class path entry, whose code source is that jar or directory. */
    private synchronized ProtectionDomain domain(String name, URL classUrl) {
        URL root = codeSourceUrl(name, classUrl);
        return domains.computeIfAbsent(root.toString(),
                k -> new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null, this, null));
    }

    private static URL codeSourceUrl(String name, URL classUrl) {
        String s = classUrl.toString();
        try {
            if (s.startsWith("jar:")) {
                return new URI(s.substring(4, s.indexOf("!/"))).toURL();
            }
            String suffix = name.replace('.', '/') + ".class";
            if (s.endsWith(suffix)) {
                return new URI(s.substring(0, s.length() - suffix.length())).toURL();
            }
            return classUrl;
        } catch (URISyntaxException | MalformedURLException e) {
            throw new UncheckedIOException(new IOException("Bad class URL " + s, e));
        }
    }

    @Override
    public URL getResource(String name) {
        return parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return parent.getResources(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return parent.getResourceAsStream(name);
    }
}
