package com.ixnenex.particlesandbox.shaders;

import android.opengl.GLES20;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.resource.Mesh;
import com.ixnenex.particlesandbox.engine.shaders.Shader;
import com.ixnenex.particlesandbox.engine.shaders.ShaderRenderer;

/**
 * A texture color shader which additionally passes the
 * translation of a graphics matrix to the shader as a
 * texture offset.
 */
public class TextureColorTranslateShader extends Shader {

    /**
     * Only the x and y translation of graphics matrix 2 reaches uTexTransMatrix; rotation or scale
     * in that matrix does not affect the texture offset.
     */
    public TextureColorTranslateShader(String vertexSrc, String fragmentSrc) {
        super(vertexSrc, fragmentSrc, null, new ShaderRenderer() {
            /**
             * Binds the Texture color translate shader's render parameters.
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
                //Get matrix uniform location;
                int uMVMatrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");
                //Get texture transform handle;
                int uTexTransMatrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uTexTransMatrix");
                //Get texture location;
                int mTextureUniformHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "u_Texture");
                //Get uv coord handle
                int mTextureCoordHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "a_TexCoordinate");
                //GRAPHICS
                Graphics graphics = HiveCore.getCore().getGraphics();

                // Positions come from mesh data slot 0 and UVs from slot 1; both arrays stay
                // enabled only for this draw.
                GLES20.glEnableVertexAttribArray(mPositionHandle);

                // The stride is meshSize floats of 4 bytes, e.g. 12 bytes for 3D positions.
                GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false,
                        mesh.getMeshSize() * Shader.BYTES_PER_FLOAT, mesh.getData(0));

                //Set color uniform
                GLES20.glUniform4fv(mColorHandle, 1, graphics.getColor(), 0);

                //Set matrix
                GLES20.glUniformMatrix4fv(uMVMatrixHandle, 1, false, modelViewMatrix, 0);

                //Set the texture transform from the translation of graphics matrix 2
                GLES20.glUniform2f(uTexTransMatrixHandle, graphics.getMatrix(2)[12], graphics.getMatrix(2)[13]);

                //Bind texture
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Whatever texture id the graphics state holds at draw time is bound to unit 0.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, graphics.getTextureId());
                // The sampler is pointed at unit 0 to match GL_TEXTURE0; the texture offset is
                // read from matrix indexes 12 and 13, which hold x and y translation in a
                // column-major 4x4 matrix.
                GLES20.glUniform1i(mTextureUniformHandle, 0);

                //Bind uv coordinates
                GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
                // UVs are 2 floats per vertex, tightly packed because the stride is 0.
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
