package com.ixnenex.particlesandbox.engine.shaders;

import android.opengl.GLES20;

import java.util.HashMap;

public class ShaderManager {

    private HashMap<String,Shader> shaderMap;

    public ShaderManager() {
        shaderMap = new HashMap<>();
    }

    /**
     * An existing shader under the same key is replaced.
     */
    public void addShader(String name, Shader shader) {
        shaderMap.put(name,shader);
    }

    public Shader getShader(String name) {
        return shaderMap.get(name);
    }

    /**
     * Only drops the map entry; the GL program stays allocated until Shader.delete is called on
     * it.
     */
    public void delete(String name) {
        shaderMap.remove(name);
    }

    /**
     * Frees the GL program of every registered shader, so the GL context must be current.
     */
    public void deleteAll() {
        for(String name : shaderMap.keySet()) {
            Shader shader = shaderMap.get(name);
            shader.delete();
        }
    }

    /**
     * Compile status is not checked here, so a failed compile shows up as a link failure in
     * Shader.
     */
    public static int loadShader(int type, String shaderCode){

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

}
