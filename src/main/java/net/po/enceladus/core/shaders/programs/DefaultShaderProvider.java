package net.po.enceladus.core.shaders.programs;

import java.util.HashMap;

import app.shader.ShaderProgram;

/**
 * Programs the game adds to the built-in set, by name; ShaderRegistry compiles them with the others.
 */
public class DefaultShaderProvider {
    public final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();
}
