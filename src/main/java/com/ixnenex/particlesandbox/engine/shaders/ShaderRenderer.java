/*
 * Abstract hook that binds a shader's state for drawing a mesh with a matrix.
 */
package com.ixnenex.particlesandbox.engine.shaders;

import com.ixnenex.particlesandbox.engine.resource.Mesh;

public abstract class ShaderRenderer {

    public abstract void bindShader(Shader shader, Mesh mesh, float[] matrix);

}
