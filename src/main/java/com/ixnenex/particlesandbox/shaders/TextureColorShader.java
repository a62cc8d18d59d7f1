package com.ixnenex.particlesandbox.shaders;

import android.opengl.GLES20;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.resource.Mesh;
import com.ixnenex.particlesandbox.engine.shaders.Shader;
import com.ixnenex.particlesandbox.engine.shaders.ShaderRenderer;

/**
 * A shader which draws a textured mesh combined with the current graphics color.
 */
public class TextureColorShader extends Shader {

    /**
     * Constructs the texture color shader
     * @param vertexSrc vertex source code
     * @param fragmentSrc fragment source code
     */
    public TextureColorShader(String vertexSrc, String fragmentSrc) {
        super(vertexSrc, fragmentSrc, null, new ShaderRenderer() {
            /**
             * Binds the TextureColor shader parameters
             * @param shader the Shader instance.
             * @param mesh the Mesh instance.
             * @param modelViewMatrix the model view mMatrix.
             */
            @Override
            public void bindShader(Shader shader, Mesh mesh, float[] modelViewMatrix) {
                //Bind vPosition

                int mPositionHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "vPosition");
                //Get color handle
                int mColorHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "vColor");
                //Get matrix uniform location;
                int uMVMatrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");
                //Get texture location;
                int mTextureUniformHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "u_Texture");
                //Get uv coord handle
                int mTextureCoordHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "a_TexCoordinate");
                //GRAPHICS
                Graphics graphics = HiveCore.getCore().getGraphics();

                // Positions come from mesh data slot 0 and UVs from slot 1; both arrays stay
                // enabled only for this draw.
                GLES20.glEnableVertexAttribArray(mPositionHandle);

                // The stride is meshSize floats of 4 bytes, e.g. 8 bytes for 2D positions.
                GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false,
                        mesh.getMeshSize() * Shader.BYTES_PER_FLOAT, mesh.getData(0));

                //Set color uniform
                GLES20.glUniform4fv(mColorHandle, 1, graphics.getColor(), 0);

                //Set matrix
                GLES20.glUniformMatrix4fv(uMVMatrixHandle, 1, false, modelViewMatrix, 0);

                //Bind texture
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Whatever texture id the graphics state holds at draw time is bound to unit 0.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, graphics.getTextureId());
                // The sampler is pointed at unit 0 to match the GL_TEXTURE0 activated above;
                // changing one requires changing the other.
                GLES20.glUniform1i(mTextureUniformHandle, 0);

                //Bind uv coordinates
                GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
                // UVs are 2 floats per vertex, and a stride of 0 means tightly packed, i.e. 8
                // bytes apart.
                GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false,
                        0, mesh.getData(1));

                //Render
                GLES20.glDrawArrays(mesh.getMeshType(), 0, mesh.getTotalPoints());

                //Disable array
                GLES20.glDisableVertexAttribArray(mPositionHandle);
                // Both arrays are disabled after drawing so neither leaks into the next shader's
                // attribute state.
                GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
            }
        });

    }

}
