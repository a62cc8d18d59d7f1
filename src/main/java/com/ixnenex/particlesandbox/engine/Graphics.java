/*
 * Provides a drawing layer over OpenGL ES 2.0. Callers pick a shader with bindShader, set the
 * color and texture state, adjust the matrices and then call a draw method. Each draw method
 * writes vertices into one of the shared meshes held here, or takes a caller's mesh, and builds a
 * transform with push, identity, translate, scale or rotate. It then hands the mesh and the matrix
 * manager's MVP matrix to the bound shader's renderer, which makes the GL calls. The default
 * renderers read the color, the texture id and matrix mode 2 back from this object at draw time,
 * so the state set before a draw is the state that gets drawn.
 */
package com.ixnenex.particlesandbox.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ixnenex.particlesandbox.engine.resource.Font;
import com.ixnenex.particlesandbox.engine.resource.Loader;
import com.ixnenex.particlesandbox.engine.resource.Mesh;
import com.ixnenex.particlesandbox.engine.resource.Sprite;
import com.ixnenex.particlesandbox.engine.shaders.Shader;
import com.ixnenex.particlesandbox.engine.shaders.ShaderManager;
import com.ixnenex.particlesandbox.engine.shaders.ShaderRenderer;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.engine.util.MathA;

public class Graphics {

	/**
	 * Current RGBA drawing color, starting as opaque white. getColor hands out this same array and
	 * the renderers upload it on every draw, so a setColor call affects all later draws until it
	 * is changed.
	 */
	private final float[] COLOR = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	
	private Mesh mPoint;
	/**
	 * Scratch meshes reused by the draw methods: drawLine overwrites mLine's four floats and
	 * drawRect or fillRect overwrite mRect's twelve, so their contents only hold for the draw in
	 * progress.
	 */
	private Mesh mLine;
	private Mesh mRect;
	/**
	 * Unit square shared by text, sprite and texture drawing. It is never rewritten, so only the
	 * transforms give it position and size.
	 */
	private Mesh mImage;
	/**
	 * Rebuilt by setCirclePrecision. meshCircle holds one point per segment, and meshFilledCircle
	 * holds a center, the segment points and a repeat of the first point.
	 */
	private Mesh meshCircle;
	private Mesh meshFilledCircle;
	
	/**
	 * Shader whose renderer every draw method calls. It is null until bindShader runs, so drawing
	 * before that throws a NullPointerException.
	 */
	private Shader boundShader = null;
	/**
	 * Texture name that the texture renderers bind to unit 0 on each draw. It is 0 until
	 * bindTexture sets it.
	 */
	private int boundTextureIndex = 0;
	
	/**
	 * Number of segments used to approximate a circle.
	 */
	private int circlePrecision = 8;
	
	/**
	 * Surface size from onSurfaceChanged. It stays 0 until that first call, and viewPerspective
	 * depends on it.
	 */
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	
	/**
	 * Holds the matrices by mode number: here mode 1 receives the projection, mode 0 carries the
	 * per-draw transforms, and the texture-translate renderer reads mode 2.
	 */
	private MatrixManager matrixManager = new MatrixManager();
	private ShaderManager shaderManager = new ShaderManager();
	private SpriteManager spriteManager = new SpriteManager();
	
	/**
	 * Keys under which initShaders registers the default shaders in the shader manager.
	 */
	public final static String DEFAULT_COLOR_SHADER = "DEFAULT COLOR SHADER";
	public final static String DEFAULT_MESH_COLOR_SHADER = "DEFAULT MESH COLOR SHADER";
	public final static String DEFAULT_TEXTURE_SHADER = "DEFAULT TEXTURE SHADER";
	public final static String DEFAULT_TEXTURE_TRANSLATE_SHADER = "DEFAULT TEXTURE TRANSLATE SHADER";
	
	public Graphics() {
		// Create meshes
		mPoint = new Mesh(new float[2], GLES20.GL_POINTS);
		mLine = new Mesh(new float[4], GLES20.GL_LINES);
		
		// Creates both circle meshes with the default eight segments.
		setCirclePrecision(8);
		
		// Static unit rectangle
		float[] meshData = new float[] { 1.0f,0.0f, 0.0f,0.0f, 0.0f,1.0f, 0.0f,1.0f, 1.0f,1.0f, 1.0f,0.0f };
		// Six corners forming two triangles that cover the square from (0,0) to (1,1).
		mRect = new Mesh(meshData, GLES20.GL_TRIANGLES);
		
		// Static image mesh
		mImage = new Mesh(meshData, GLES20.GL_TRIANGLES);
		// The same 0 to 1 values serve as positions in slot 0 and texture coordinates in slot 1,
		// so when the square is scaled to a sprite's size the whole texture maps onto it corner to
		// corner.
		mImage.setData(0, meshData); // Vertex
		mImage.setData(1, meshData); // ST
	}

	/* Store size of current surface */
	public void onSurfaceChanged(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}
	
	/**
	 * Reads each vertex and fragment source pair with Loader.readFile and builds a Shader whose
	 * renderer sets the attributes and uniforms and then draws the mesh. The renderers look up
	 * their attribute and uniform locations by name on every draw rather than caching them.
	 */
	public void initShaders(Context appContext) {
		
		// Default color shader
		String vertexShaderCode = Loader.readFile(appContext, "shaders/color/color.vs");
		String fragmentShaderCode = Loader.readFile(appContext, "shaders/color/color.fs");
		Shader colorShader = new Shader(vertexShaderCode, fragmentShaderCode, null, new ShaderRenderer() {

			// Plain color renderer. Positions come from mesh slot 0 with getMeshSize floats per
			// vertex, and every vertex takes the single color uniform.
			@Override
			public void bindShader(Shader shader, Mesh mesh, float[] mvpMatrix) {
				int mPositionHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "vPosition");
				int mColorHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "vColor");
				int matrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");
				
				GLES20.glEnableVertexAttribArray(mPositionHandle);
				// The stride is one whole vertex, so the vertices are read as tightly packed runs
				// of getMeshSize floats.
				GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false, Shader.BYTES_PER_FLOAT * mesh.getMeshSize(), mesh.getData(0));

				// getColor is read here at draw time, so the color in effect when the draw method
				// runs is the one used.
				GLES20.glUniform4fv(mColorHandle, 1, getColor(), 0);
				GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);
				GLES20.glDrawArrays(mesh.getMeshType(), 0, mesh.getTotalPoints());
				GLES20.glDisableVertexAttribArray(mPositionHandle);
			}
		});
		

		// Default color mesh shader
		vertexShaderCode = Loader.readFile(appContext, "shaders/color_mesh/color_mesh.vs");
		fragmentShaderCode = Loader.readFile(appContext, "shaders/color_mesh/color_mesh.fs");
		Shader colorMeshShader = new Shader(vertexShaderCode, fragmentShaderCode, null, new ShaderRenderer() {

			// Adds per-vertex RGBA from mesh slot 2, four floats per vertex, next to the v_Color
			// uniform. Any mesh drawn with this shader must carry a color buffer with four floats
			// for each position.
			@Override
			public void bindShader(Shader shader, Mesh mesh, float[] mvpMatrix) {
				int mPositionHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "vPosition");
				int mColorHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "v_Color");
				int matrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");
				int a_ColorHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "a_Color");
				
				GLES20.glEnableVertexAttribArray(mPositionHandle);
				GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false, Shader.BYTES_PER_FLOAT * mesh.getMeshSize(), mesh.getData(0));

				GLES20.glUniform4fv(mColorHandle, 1, getColor(), 0);
				GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);
				
				// Per-vertex RGBA colors
				GLES20.glEnableVertexAttribArray(a_ColorHandle);
				GLES20.glVertexAttribPointer(a_ColorHandle, 4, GLES20.GL_FLOAT, false, 4 * Shader.BYTES_PER_FLOAT, mesh.getData(2));
				GLES20.glDrawArrays(mesh.getMeshType(), 0, mesh.getTotalPoints());
				GLES20.glDisableVertexAttribArray(a_ColorHandle);
				GLES20.glDisableVertexAttribArray(mPositionHandle);
			}
		});
		
		// Default texture shader
		vertexShaderCode = Loader.readFile(appContext, "shaders/color_texture/color_texture.vs");
		fragmentShaderCode = Loader.readFile(appContext, "shaders/color_texture/color_texture.fs");
		Shader textureShader = new Shader(vertexShaderCode, fragmentShaderCode, null, new ShaderRenderer() {

			// Texture renderer: positions come from slot 0 and two texture coordinates per vertex
			// from slot 1, and it samples the texture recorded by bindTexture on unit 0.
			@Override
			public void bindShader(Shader shader, Mesh mesh, float[] mvpMatrix) {
				
				// vPosition
				int mPositionHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "vPosition");
				
				// Set the point colour for fragment shader
				int mColorHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "vColor");
				
				// uMVMatrix
				int mMatrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");
				
				// u_Texture Handle
				int mTextureUniformHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "u_Texture");
				
				// a_TexCoordinate Handle
				int mTextureCoordinateHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "a_TexCoordinate");
				
				// Set the vPosition attribute to use the given buffer
				GLES20.glEnableVertexAttribArray(mPositionHandle);
				GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false, Shader.BYTES_PER_FLOAT * mesh.getMeshSize(), mesh.getData(0));

				GLES20.glUniform4fv(mColorHandle, 1, getColor(), 0);
				GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mvpMatrix, 0);
				
				// Set the active texture unit to texture unit 0.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

				// Bind the texture to this unit.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());

				// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
				GLES20.glUniform1i(mTextureUniformHandle, 0);
				
				// Pass in the texture coordinate information
				GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
				// A stride of 0 tells GL that the coordinates are tightly packed at two floats per
				// vertex.
				GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mesh.getData(1));
				
				GLES20.glDrawArrays(mesh.getMeshType(), 0, mesh.getTotalPoints());
				
				// Disable arrays again
				GLES20.glDisableVertexAttribArray(mPositionHandle);
				GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
			}
		});
		
		// Default texture translation shader
		vertexShaderCode = Loader.readFile(appContext, "shaders/color_texture_translate/color_texture_translate.vs");
		fragmentShaderCode = Loader.readFile(appContext, "shaders/color_texture_translate/color_texture_translate.fs");
		Shader textureTranslateShader = new Shader(vertexShaderCode, fragmentShaderCode, null, new ShaderRenderer() {

			// Works like the texture renderer and adds a two-float uniform taken from elements 12
			// and 13 of matrix mode 2. In a column-major 4x4 matrix those elements are the x and y
			// translation.
			@Override
			public void bindShader(Shader shader, Mesh mesh, float[] mvpMatrix) {
				
				// vPosition
				int mPositionHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "vPosition");
				
				// Set the point colour for fragment shader
				int mColorHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "vColor");
				
				// uMVMatrix
				int mMatrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uMVMatrix");
				
				// uTexTransMatrix
				int mTexTransMatrixHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "uTexTransMatrix");
				
				// u_Texture Handle
				int mTextureUniformHandle = GLES20.glGetUniformLocation(shader.getProgramId(), "u_Texture");
				
				// a_TexCoordinate Handle
				int mTextureCoordinateHandle = GLES20.glGetAttribLocation(shader.getProgramId(), "a_TexCoordinate");
				
				// Set the vPosition attribute to use the given buffer
				GLES20.glEnableVertexAttribArray(mPositionHandle);
				GLES20.glVertexAttribPointer(mPositionHandle, mesh.getMeshSize(), GLES20.GL_FLOAT, false, Shader.BYTES_PER_FLOAT * mesh.getMeshSize(), mesh.getData(0));

				GLES20.glUniform4fv(mColorHandle, 1, getColor(), 0);
				GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mvpMatrix, 0);
				// Translation part of matrix 2
				GLES20.glUniform2f(mTexTransMatrixHandle, getMatrix(2)[12], getMatrix(2)[13]);
				
				// Set the active texture unit to texture unit 0.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

				// Bind the texture to this unit.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());

				// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
				GLES20.glUniform1i(mTextureUniformHandle, 0);
				
				// Pass in the texture coordinate information
				GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
				GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mesh.getData(1));
				
				GLES20.glDrawArrays(mesh.getMeshType(), 0, mesh.getTotalPoints());
				
				// Disable arrays again
				GLES20.glDisableVertexAttribArray(mPositionHandle);
				GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
			}
		});
		
		// Store shaders
		shaderManager.addShader(DEFAULT_COLOR_SHADER, colorShader);
		shaderManager.addShader(DEFAULT_MESH_COLOR_SHADER, colorMeshShader);
		shaderManager.addShader(DEFAULT_TEXTURE_SHADER, textureShader);
		shaderManager.addShader(DEFAULT_TEXTURE_TRANSLATE_SHADER, textureTranslateShader);
		
	}
	
	/**
	 * Only the shader manager's resources are released here.
	 */
	public void deleteOpenGLResources() {
		shaderManager.deleteAll();
	}

	public Mesh getMeshImage() {
		return mImage;
	}
	
	/**
	 * Returns the id last given to bindTexture, or 0 before any call.
	 */
	public int getTextureId() {
		return boundTextureIndex;
	}

	/**
	 * Returns the live color array, not a copy, so writing into it changes the drawing color.
	 */
	public float[] getColor() {
		return COLOR;
	}
	
	public Shader getBoundShader() {
		return boundShader;
	}
	
	public float[] getMatrix(final int mode) {
		return matrixManager.getMatrix(mode);
	}

	/**
	 * Replaces both circle meshes with new ones sized for the given value. For the default 8,
	 * meshCircle gets 16 floats and meshFilledCircle gets 20.
	 */
	public void setCirclePrecision(final int value) {
		circlePrecision = value;
		
		meshCircle = new Mesh(new float[ circlePrecision * 2 ], GLES20.GL_LINE_LOOP);
		meshFilledCircle = new Mesh(new float[ (circlePrecision + 2) * 2 ], GLES20.GL_TRIANGLE_FAN);
	}

	public int getCirclePrecision() {
		return circlePrecision;
	}

	/**
	 * Alpha keeps its previous value.
	 */
	public void setColor(final float r, final float g, final float b) {
		COLOR[0] = r;
		COLOR[1] = g;
		COLOR[2] = b;
	}
	
	public void setColor(final float r, final float g, final float b, final float a) {
		COLOR[0] = r;
		COLOR[1] = g;
		COLOR[2] = b;
		COLOR[3] = a;
	}
	
	public void setColor(final Color color) {
		COLOR[0] = color.getRed();
		COLOR[1] = color.getGreen();
		COLOR[2] = color.getBlue();
		COLOR[3] = color.getAlpha();
	}
	
	/**
	 * Sets the GL clear color and clears the color buffer at once. The depth buffer is not
	 * cleared.
	 */
	public void clearColor(final Color color) {
		GLES20.glClearColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
	
	/**
	 * Loads an orthographic projection into mode 1, then resets mode 0 and leaves it current, so
	 * later transforms go to that matrix. Unlike viewPerspective, this method does not set the GL
	 * viewport.
	 */
	public void viewOrtho(int xmin, int xmax, int ymin, int ymax) {
		// Projection matrix
		matrixMode(1);
		loadIdentity();
		matrixManager.ortho(xmin, xmax, ymin, ymax, -1, 1);
		matrixMode(0);
		loadIdentity();
	}
	
	/**
	 * The ortho call passes the height as the bottom and 0 as the top, which flips y so it grows
	 * downward. With a height of 800, y = 0 is the top edge and y = 800 is the bottom.
	 */
	public void viewOrtho(int width, int height) {
		matrixMode(1);
		loadIdentity();
		// top-left 0,0 corner
		matrixManager.ortho(0, width, height, 0, -1, 1);
		matrixMode(0);
		loadIdentity();
	}
	
	/**
	 * onSurfaceChanged must have run first, because the stored size sets both the viewport and the
	 * aspect ratio; 1080 by 1920 gives an aspect of 0.5625. With no stored size, 0/0 gives NaN.
	 */
	public void viewPerspective(final float fovy, final float near, final float far) {
		final int width = getSurfaceWidth();
		final int height = getSurfaceHeight();
		GLES20.glViewport(0, 0, width, height);
		
		matrixMode(1);
		loadIdentity();
		// Writes straight into the current matrix, which is mode 1 after the switch above.
		Matrix.perspectiveM(matrixManager.getMatrix(), 0, fovy, (float)width / height, near, far);
			
		matrixMode(0);
		loadIdentity();
	}
	
	public void matrixMode(int mode) {
		matrixManager.matrixMode(mode);
	}
	
	public int getCurrentMatrixMode() {
		return matrixManager.getCurrentMatrixMode();
	}
	
	public float[] getMatrix() {
		return matrixManager.getMatrix();
	}
	
	public void loadIdentity() {
		matrixManager.loadIdentity();
	}
	
	public void translate(float x, float y, float z) {
		matrixManager.translate(x, y, z);
	}
	
	public void scale(float x, float y, float z) {
		matrixManager.scale(x, y, z);
	}
	
	public void rotate(float angle, float x, float y, float z) {
		matrixManager.rotate(angle, x, y, z);
	}
	
	public void pushMatrix() {
		matrixManager.pushMatrix();
	}
	
	public void popMatrix() {
		matrixManager.popMatrix();
	}

	
	/**
	 * Makes the program current in GL and records the shader, so every draw method routes through
	 * its renderer until the next call.
	 */
	public void bindShader(Shader shader) {
		GLES20.glUseProgram(shader.getProgramId());
		boundShader = shader;
	}

	/**
	 * Draws each character as the unit image mesh, scaled to its glyph bounds with the glyph's
	 * texture bound, and then advances by the glyph width. Glyphs 10 and 12 wide put the second
	 * glyph at x + 10 and the third at x + 22. The reset to identity ignores the caller's
	 * transforms, and a texture shader must be bound.
	 */
	public void drawText(String text, float x, float y, Font font) {
		pushMatrix();
		loadIdentity();
		translate(x, y, 0);
		
		char[] chars = text.toCharArray();
		for (int i=0; i < chars.length; i++) {
			bindTexture(font.getGlyph(chars[i])[0]);
			// The glyph-size scale stays inside its own push and pop, so it does not carry into
			// the advance.
			pushMatrix();
			scale( font.getGlyphBounds(chars[i]).getWidth(), 
				   font.getGlyphBounds(chars[i]).getHeight(), 
				   1);
			boundShader.getShaderRenderer().bindShader(boundShader, mImage, matrixManager.getMvpMatrix());
			popMatrix();
			translate(font.getGlyphBounds(chars[i]).getWidth(), 0, 0);
		}
		
		popMatrix();
	}
	
	/**
	 * Works like drawText, but the scale is applied before the loop, so both glyph sizes and
	 * advances grow. With scale 2, a 10-wide glyph moves the next one 20 units.
	 */
	public void drawTextScale(String text, float x, float y, float scale, Font font) {
		pushMatrix();
		loadIdentity();
		translate(x, y, 0);
		scale(scale, scale, 1);
		
		char[] chars = text.toCharArray();
		for (int i=0; i < chars.length; i++) {
			bindTexture(font.getGlyph(chars[i])[0]);
			pushMatrix();
			scale( font.getGlyphBounds(chars[i]).getWidth(), 
				   font.getGlyphBounds(chars[i]).getHeight(), 
				   1);
			boundShader.getShaderRenderer().bindShader(boundShader, mImage, matrixManager.getMvpMatrix());
			popMatrix();
			translate(font.getGlyphBounds(chars[i]).getWidth(), 0, 0);
		}
		
		popMatrix();
	}
	

	/**
	 * Overwrites the shared line mesh with the two endpoints in the current model coordinates and
	 * draws it as one segment.
	 */
	public void drawLine(float x1, float y1, float x2, float y2) {
		
		mLine.getData(0).put(0, x1);
		mLine.getData(0).put(1, y1);
		
		mLine.getData(0).put(2, x2);
		mLine.getData(0).put(3, y2);
		
		boundShader.getShaderRenderer().bindShader(boundShader, mLine, matrixManager.getMvpMatrix());
	}

	/**
	 * Reuses the fill layout as a line loop. The six points run (x+w,y), (x,y), (x,y+h), (x,y+h),
	 * (x+w,y+h), (x+w,y) and then close back to the first, so the repeated corners give
	 * zero-length edges and only the four sides show.
	 */
	public void drawRect(float x, float y, float width, float height) {
		// The mesh type is set on every call because fillRect switches the same mesh to triangles.
		mRect.setMeshType(GLES20.GL_LINE_LOOP);
		mRect.getData(0).put(0, x + width);
		mRect.getData(0).put(1, y);
		
		mRect.getData(0).put(2, x);
		mRect.getData(0).put(3, y);

		mRect.getData(0).put(4, x);
		mRect.getData(0).put(5, y + height);
		
		mRect.getData(0).put(6, x);
		mRect.getData(0).put(7, y + height);
		
		mRect.getData(0).put(8, x + width);
		mRect.getData(0).put(9, y + height);
		
		mRect.getData(0).put(10, x + width);
		mRect.getData(0).put(11, y);
		
		boundShader.getShaderRenderer().bindShader(boundShader, mRect, matrixManager.getMvpMatrix());
	}
	
	public void fillRect(float x, float y, float width, float height) {
		// Same mesh data
		mRect.setMeshType(GLES20.GL_TRIANGLES);

		// The two triangles are (x+w,y), (x,y), (x,y+h) and (x,y+h), (x+w,y+h), (x+w,y).
		mRect.getData(0).put(0, x + width);
		mRect.getData(0).put(1, y);
		
		mRect.getData(0).put(2, x);
		mRect.getData(0).put(3, y);

		mRect.getData(0).put(4, x);
		mRect.getData(0).put(5, y + height);
		
		mRect.getData(0).put(6, x);
		mRect.getData(0).put(7, y + height);
		
		mRect.getData(0).put(8, x + width);
		mRect.getData(0).put(9, y + height);
		
		mRect.getData(0).put(10, x + width);
		mRect.getData(0).put(11, y);
		
		boundShader.getShaderRenderer().bindShader(boundShader, mRect, matrixManager.getMvpMatrix());
	}
	
	/**
	 * angleGap splits a full 360 into circlePrecision equal steps, so the default 8 gives 45 per
	 * point. The line loop joins the last point back to the first.
	 */
	public void drawCircle(float x, float y, float diameter) {
		float angleGap = 360.0f / circlePrecision;
		float radius = diameter / 2;
		
		for (int i=0; i < circlePrecision; i++) {
			final float angle = i * angleGap;
			final float px = x + MathA.getDirX( angle, radius );
			final float py = y + MathA.getDirY( angle, radius );
			
			meshCircle.getData(0).put(i * 2, px);
			meshCircle.getData(0).put((i * 2) + 1, py);
		}
		
		boundShader.getShaderRenderer().bindShader(boundShader, meshCircle, matrixManager.getMvpMatrix());
	}
	
	/**
	 * The fan starts at the center in floats 0 and 1, then writes circlePrecision + 1 rim points.
	 * The last rim point, at 360, repeats the first so the fan closes. For 8 segments the loop
	 * writes floats 2 through 19 of the 20 allotted.
	 */
	public void fillCircle(float x, float y, float diameter) {
		final float angleGap = 360.0f / circlePrecision;
		final float radius = diameter / 2;
		
		// Add center
		meshFilledCircle.getData(0).put(0, x);
		meshFilledCircle.getData(0).put(1, y);
		
		// Add points
		for (int i=0; i <= circlePrecision; i++) {
			final float angle = i * angleGap;
			final float px = x + MathA.getDirX( angle, radius );
			final float py = y + MathA.getDirY( angle, radius );
			
			meshFilledCircle.getData(0).put((i * 2) + 2, px);
			meshFilledCircle.getData(0).put((i * 2) + 3, py);
		}
		
		boundShader.getShaderRenderer().bindShader(boundShader, meshFilledCircle, matrixManager.getMvpMatrix());
	}
	
	/**
	 * Resets mode 0, moves to (x, y) and scales the unit square to the sprite size. It then shifts
	 * by the offset divided by the size, which makes the shift pixels: a 32-wide sprite with
	 * offset -16 moves -0.5 units, which is 16 pixels left.
	 */
	public void drawSprite(Sprite sprite, float x, float y) {
		// Image mesh is a unit square scaled to sprite size
		bindTexture(sprite.getTextureId());
		matrixMode(0);
		pushMatrix();
		loadIdentity();
		translate(x, y, 0);
		scale(sprite.getWidth(), sprite.getHeight(), 0);
		translate(sprite.getOffsetX() / sprite.getWidth(), sprite.getOffsetY() / sprite.getHeight(), 0);
		boundShader.getShaderRenderer().bindShader(boundShader, mImage, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	/**
	 * Here the offset is subtracted, after the multiplier scale and before the size scale, so the
	 * offset in pixels is multiplied too: offset 16 with multiplier 2 shifts the sprite 32 units
	 * left. Unlike drawSprite, this method does not select mode 0, so it changes whichever matrix
	 * is current.
	 */
	public void drawSpriteScale(Sprite sprite, float x, float y, float multiplierX, float multiplierY) {
		// Image mesh is a unit square scaled to sprite size
		bindTexture(sprite.getTextureId());
		pushMatrix();
		loadIdentity();
		
		translate(x, y, 0);
		scale(multiplierX, multiplierY, 0);
		translate(-sprite.getOffsetX(), -sprite.getOffsetY(), 0);
		
		scale(sprite.getWidth(), sprite.getHeight(), 1);
		
		boundShader.getShaderRenderer().bindShader(boundShader, mImage, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	public void drawSpriteScaleRotate(Sprite sprite, float x, float y, float multiplierX, float multiplierY, float angle) {
		// Image mesh is a unit square scaled to sprite size
		bindTexture(sprite.getTextureId());
		
		matrixMode(0);
		pushMatrix();
		
		// The full size on each axis, used both for the scale and to turn the offset into pixels
		// below.
		final float scaleX = sprite.getWidth() * multiplierX;
		final float scaleY = sprite.getHeight() * multiplierY;
		
		loadIdentity();
		
		translate(x, y, 0);
		// The rotation comes before the size scale in the calls, so it turns the already sized
		// sprite and a non-square one keeps its right angles.
		rotate(angle, 0, 0, 1);
		scale(scaleX, scaleY, 0);
		
		// Dividing by the full scale gives a pixel offset. It is applied inside the rotation, so
		// the offset turns with the sprite.
		translate(sprite.getOffsetX() / scaleX, sprite.getOffsetY() / scaleY, 0);
		boundShader.getShaderRenderer().bindShader(boundShader, mImage, matrixManager.getMvpMatrix());
		
		popMatrix();
	}
	
	/**
	 * Draws the unit square at (x, y), scaled to sizeX * multiplierX by sizeY * multiplierY. The
	 * size comes from the caller rather than from a sprite, and no offset is applied.
	 */
	public void drawTextureScale(int textureId, int sizeX, int sizeY, float x, float y, float multiplierX, float multiplierY) {
		pushMatrix();
		bindTexture(textureId);
	
		loadIdentity();

		translate(x, y, 0);
		scale(sizeX * multiplierX, sizeY * multiplierY, 0);
		
		boundShader.getShaderRenderer().bindShader(boundShader, mImage, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	public void drawMesh(Mesh mesh) {
		// Mesh at current coordinates
		boundShader.getShaderRenderer().bindShader(boundShader, mesh, matrixManager.getMvpMatrix());
	}
	
	/**
	 * Resets the current matrix to identity before translating, so any transform the caller set up
	 * is dropped for this draw. The three-coordinate overload below does the same with z.
	 */
	public void drawMesh(Mesh mesh, float x, float y) {
		pushMatrix();
		loadIdentity();
		translate(x, y, 0);
		boundShader.getShaderRenderer().bindShader(boundShader, mesh, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	public void drawMesh(Mesh mesh, float x, float y, float z) {
		pushMatrix();
		loadIdentity();
		translate(x, y, z);
		boundShader.getShaderRenderer().bindShader(boundShader, mesh, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	/**
	 * Unlike the drawMesh overloads that take a position, this method composes with the current
	 * matrix instead of resetting it.
	 */
	public void drawMeshScale(Mesh mesh, float x, float y, float z, float scaleX, float scaleY, float scaleZ) {
		pushMatrix();
		translate(x, y, z);
		scale(scaleX, scaleY, scaleZ);
		boundShader.getShaderRenderer().bindShader(boundShader, mesh, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	/**
	 * This method also builds on the current matrix. By the call order, vertices are scaled first,
	 * then turned about z, y and x, and finally moved to (x, y, z).
	 */
	public void drawMesh(Mesh mesh, float x, float y, float z, float scaleX, float scaleY, float scaleZ, float rotX, float rotY, float rotZ) {
		pushMatrix();
		translate(x, y, z);
	
		rotate(rotX, 1, 0, 0);
		rotate(rotY, 0, 1, 0);
		rotate(rotZ, 0, 0, 1);

		scale(scaleX, scaleY, scaleZ);
		
		boundShader.getShaderRenderer().bindShader(boundShader, mesh, matrixManager.getMvpMatrix());
		popMatrix();
	}
	
	/**
	 * x is scaled by scale and y by scaleMulY as given, not by scale times scaleMulY.
	 */
	public void drawMeshScale(Mesh mesh, float x, float y, float scale, float scaleMulY) {
		pushMatrix();
		translate(x, y, 0);
		scale(scale, scaleMulY, 1);
		boundShader.getShaderRenderer().bindShader(boundShader, mesh, matrixManager.getMvpMatrix());
		popMatrix();
	}

	/**
	 * Only records the id; the texture renderers bind it when the next draw runs.
	 */
	public void bindTexture(int textureId) {
		boundTextureIndex = textureId;
	}

	public ShaderManager getShaderManager() {
		return shaderManager;
	}

	public MatrixManager getMatrixManager() {
		return matrixManager;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	public SpriteManager getSpriteManager() {
		return spriteManager;
	}
}
