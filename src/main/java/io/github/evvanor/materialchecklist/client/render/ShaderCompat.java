package io.github.evvanor.materialchecklist.client.render;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Whether a shader pack is drawing the world, as the shader mod's public API reports it. That mod
 * cannot be a build dependency, so it is reached by reflection, and only when it is loaded.
 */
public final class ShaderCompat {

    private static final String SHADER_MOD = "iris";
    private static final String API_CLASS = "net.irisshaders.iris.api.v0.IrisApi";

    private ShaderCompat() {
    }

    /** False without the shader mod, and on any failure to ask it; never throws. */
    public static boolean shaderPackInUse() {
        try {
            if (!FabricLoader.getInstance().isModLoaded(SHADER_MOD)) {
                return false;
            }
            Class<?> api = Class.forName(API_CLASS);
            Object instance = api.getMethod("getInstance").invoke(null);
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(instance);
        } catch (Throwable t) {
            return false;
        }
    }
}
