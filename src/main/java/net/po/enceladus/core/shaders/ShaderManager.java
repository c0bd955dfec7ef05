package net.po.enceladus.core.shaders;

import app.shader.ShaderRegistry;

import net.po.enceladus.core.shaders.programs.DefaultShaderProvider;

/**
 * Sets the shader provider, which the engine hands to ShaderRegistry.initPrograms at launch.
 */
public final class ShaderManager {
    public static void setShaderProvider(DefaultShaderProvider provider) {
        ShaderRegistry.cache = provider;
    }
}
