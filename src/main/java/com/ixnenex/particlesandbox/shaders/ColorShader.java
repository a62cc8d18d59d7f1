package com.ixnenex.particlesandbox.shaders;

import android.opengl.GLES20;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.resource.Mesh;
import com.ixnenex.particlesandbox.engine.shaders.Shader;
import com.ixnenex.particlesandbox.engine.shaders.ShaderRenderer;

/**
 * A shader which draws a mesh in the current graphics color.
 */
public class ColorShader extends Shader {

    /**
     * Constructs the color shader.
     * @param vertexSrc vertex source code
     * @param fragmentSrc fragment source code
     */
    public ColorShader(String vertexSrc, String fragmentSrc) {
        // Attribute and uniform locations are looked up again on every draw rather than cached.
        super(vertexSrc, fragmentSrc, null, new ShaderRenderer() {
            /**
             * Binds the Color Shader's render parameters.
             * @param shader the shader instance
             * @param mesh the mesh instance.
             * @param modelViewMatrix the representation of the transformation from world coordinates to view coordinates.
             */
            @Override
            public void bindShader(Shader shader, Mesh mesh, float[] modelViewMatrix) {

                //Bind vPosition
                int mPositionHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "vPosition");

                //Get color handle
                int mColorHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "vColor");

                // The color is taken from the shared graphics state at draw time, so it must be
                // set before this shader draws.
                Graphics graphics = HiveCore.getCore().getGraphics();
                // The position array is disabled again after drawing, so later shaders with a
                // different layout do not read a stale pointer.
                GLES20.glEnableVertexAttribArray(mPositionHandle);

                // The stride is meshSize floats of 4 bytes each, so a meshSize of 3 gives a
                // 12-byte stride.
                GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false,
                        mesh.getMeshSize() * Shader.BYTES_PER_FLOAT, mesh.getData(0));

                //set the uniform and the color
                GLES20.glUniform4fv(mColorHandle, 1, graphics.getColor(), 0);

                //Get the mvMatrix
                int uMVMatrix = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");

                //set the position
                GLES20.glUniformMatrix4fv(uMVMatrix, 1, false, modelViewMatrix, 0);

                //render
                GLES20.glDrawArrays(mesh.getMeshType(), 0, mesh.getTotalPoints());

                //Disable array
                GLES20.glDisableVertexAttribArray(mPositionHandle);
            }
        });

    }
}
