/*
 * Compiles a vertex and a fragment shader from source through ShaderManager.loadShader, attaches
 * both to a new GL program and links it, logging the info log and deleting the program when
 * linking fails. The object keeps the three GL ids so that detach can later release the shader
 * objects and delete can release the program. It also carries a ShaderRenderer for callers to
 * fetch. All GLES20 calls here need a current GL context on the calling thread.
 */
package com.ixnenex.particlesandbox.engine.shaders;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

/**
 * Shader class to represent a full openGL shader
 */
public class Shader {

    public static final int BYTES_PER_FLOAT = 4;

    private static final int DEFAULT_MESH_SIZE = 2;

    /**
     * Returned by getShaderRenderer; the constructor stores it without calling it.
     */
    private ShaderRenderer shaderRenderer;

    //ID of the vertexShader / fragmentShader in odrder to keep track of them until we want to delete them
    private int vertexId,fragmentId,programId;

    private HashMap<String,Integer> valueMap;

    public Shader(String vertexShaderCode, String fragmentShaderCode, final String[] attributeList, ShaderRenderer renderer) {

        this.shaderRenderer = renderer;

        valueMap = new HashMap<>();
        vertexId = ShaderManager.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentId = ShaderManager.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexId);
        GLES20.glAttachShader(programId, fragmentId);

        GLES20.glLinkProgram(programId);

        final int[] linkStatus = new int[1];
        // glGetProgramiv writes the status into index 0, and zero there means the link failed.
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);

        // If the link failed, delete the program.
        if (linkStatus[0] == 0)
        {
            Log.e("GL ERROR","Error compiling program: " + GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
        }

    }

    public void detach() {
        GLES20.glDetachShader(programId,vertexId);
        GLES20.glDetachShader(programId,fragmentId);
        GLES20.glDeleteShader(vertexId);
        GLES20.glDeleteShader(fragmentId);
    }

    public void delete() {
        GLES20.glUseProgram(0);
        GLES20.glDeleteProgram(programId);
    }

    //Getter methods

    public int getVertexId() {
        return vertexId;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    public int getProgramId() {
        return programId;
    }

    public ShaderRenderer getShaderRenderer() {
        return shaderRenderer;
    }
}
