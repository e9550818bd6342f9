/*
 * Wraps one GLES 2.0 program built from a shared header plus a main body; the default bodies draw
 * texture unit 0 across the target, optionally rotating texture coordinates by 90. Construction
 * only stores the sources and registers with FrameManager. The GL program is compiled and linked
 * in onCreate, which needs a current GL context. After that, use() binds the program and sets
 * projectionMat, target_fix and hl_target_size. The uniform setters and bindTexture act on
 * whatever program is current, so they belong between use() and unuse().
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import media.video.music.slideshow.effect.tool.LogUtil;

public class ShaderProgram implements Renderable
{
	static String logTag = "HLShader";
	/**
	 * Every vertex body is appended after this header, so it must not redeclare these names and
	 * must write hlf_texcoord.
	 */
	static String baseVertexSource = "" +
		"#version 100\n" +
		"precision mediump float;\n" +
		"attribute vec3 hlv_position;\n" +
		"attribute vec2 hlv_texcoord;\n" +
		"uniform mat4 projectionMat;\n" +
		"uniform float time;\n" +
		"uniform float duration;\n" +
		"uniform vec2 target_fix;\n"+
		"uniform vec2 hl_target_size;" +
		"varying vec2 hlf_texcoord;\n";
	static String baseFragmentSource = "" +
		"#version 100\n" +
		"precision mediump float;\n" +
		"varying vec2 hlf_texcoord;\n" +
		"uniform sampler2D hl_images[4];\n" +
		"uniform float time;\n" +
		"uniform float duration;\n" +
		"uniform vec2 hl_target_size;" +
		"uniform vec2 target_fix;\n";

	/**
	 * -1 means not built: both source setters and a failed link reset it, and onCreate rebuilds
	 * whenever it is not positive.
	 */
	int program = -1;
	int vertexShader = -1;
	int fragmentShader = -1;
	String vertexSource = baseVertexSource +
		"uniform float rotate;\n" +
		"void main(){\n" +
		"vec4 pos=vec4(hlv_position.xyz,1);\n" +
		"pos.z*=0.001;\n" +
		"float uvx=hlv_texcoord.x*target_fix.x;\n"+
		"float uvy=hlv_texcoord.y*target_fix.y;\n"+
		"gl_Position=pos;\n"+
		"if(rotate==90.0){\n"+
		"hlf_texcoord=vec2(1.0-uvy,uvx);\n" +
		"}\n"+
		"else{\n"+
		"hlf_texcoord=vec2(uvx,uvy);\n" +
		"}\n"+
		"}\n";

	String fragmentSource = baseFragmentSource +
		"void main(){\n" +
		"vec2 uv=hlf_texcoord;\n" +
		"gl_FragColor=texture2D(hl_images[0],uv);\n" +
		"}\n";

	/**
	 * The index passed to bindTexture selects the sampler name and texture unit; it must be 0..9.
	 * The default fragment shader declares only four samplers, so higher names find no location
	 * and bind nothing.
	 */
	String[] textureUniformNames = new String[] {
		"hl_images[0]",
		"hl_images[1]",
		"hl_images[2]",
		"hl_images[3]",
		"hl_images[4]",
		"hl_images[5]",
		"hl_images[6]",
		"hl_images[7]",
		"hl_images[8]",
		"hl_images[9]",
	};

	public ShaderProgram()
	{
		FrameManager.register(this);
	}

	public ShaderProgram(String vertCode, String fragCode)
	{
		// Passing the literal "" for either argument keeps that default body; otherwise the code
		// is appended to the header.
		if (vertCode != "") {
			vertexSource = baseVertexSource + vertCode;
		}
		if (fragCode != "") {
			fragmentSource = baseFragmentSource + fragCode;
		}
		FrameManager.register(this);
	}

	public void setFragmentSource(String new_source)
	{
		// Replaces the whole source without the header, so a full shader is needed; the next
		// onCreate rebuilds.
		fragmentSource = new_source;
		program = -1;
	}

	public void setVertexSource(String new_source)
	{
		vertexSource = new_source;
		program = -1;
	}

	public void setMatrixUniform(String uniform_name, float[] mat)
	{
		// Each setter looks up the location on every call and silently skips uniforms the program
		// lacks or the compiler removed.
		int loc = GLES20.glGetUniformLocation(program, uniform_name);
		if (loc >= 0) {
			GLES20.glUniformMatrix4fv(loc, 1, false, mat, 0);
		}
	}

	public void setFloatUniform(String uniform_name, float value)
	{
		int loc = GLES20.glGetUniformLocation(program, uniform_name);
		if (loc >= 0) {
			GLES20.glUniform1f(loc, value);
		}
	}

	public void setIntUniform(String uniform_name, int value)
	{
		int loc = GLES20.glGetUniformLocation(program, uniform_name);
		if (loc >= 0) {
			GLES20.glUniform1i(loc, value);
		}
	}

	public void setVec2Uniform(String uniform_name, float x, float y)
	{
		int loc = GLES20.glGetUniformLocation(program, uniform_name);
		if (loc >= 0) {
			GLES20.glUniform2f(loc, x, y);
		}
	}

	public void setVec3Uniform(String uniform_name, float x, float y, float z)
	{
		int loc = GLES20.glGetUniformLocation(program, uniform_name);
		if (loc >= 0) {
			GLES20.glUniform3f(loc, x, y, z);
		}
	}

	public void bindTexture(int index, FxFrame frame)
	{
		// A null frame leaves the unit untouched; the sampler is set to the same number as the
		// texture unit.
		if (frame != null) {
			String uniform_name = textureUniformNames[index];
			int loc = GLES20.glGetUniformLocation(program, uniform_name);

			if (loc >= 0) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.getTexture());
				GLES20.glUniform1i(loc, index);
			}
		}
	}

	public void bindTextureId(int index, int textureId)
	{
		// Ids that do not name a texture are skipped.
		if (GLES20.glIsTexture(textureId)) {
			String uniform_name = textureUniformNames[index];
			int loc = GLES20.glGetUniformLocation(program, uniform_name);

			if (loc >= 0) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				GLES20.glUniform1i(loc, index);
			}
		}
	}

	public void setTime(float current_time)
	{
		int loc = GLES20.glGetUniformLocation(program, "time");
		if (loc >= 0) {
			GLES20.glUniform1f(loc, current_time);
		}
	}

	public void setDuration(float duration)
	{
		int loc = GLES20.glGetUniformLocation(program, "duration");
		if (loc >= 0) {
			GLES20.glUniform1f(loc, duration);
		}
	}

	public void setObjectId(int id)
	{
		int loc = GLES20.glGetUniformLocation(program, "object_id");
		if (loc >= 0) {
			GLES20.glUniform1i(loc, id);
		}
	}

	public void setProjectionMatrix()
	{
		int loc = GLES20.glGetUniformLocation(program, "projectionMat");

		// With these near and far values, ortho[11] is 0 and ortho[10] ends at 1, so the final
		// matrix is identity and positions pass through unchanged.
		float nearValue = -1000f; float farValue = 1000f;
		float[] ortho = new float[16];
		ortho[0] = 1f;      ortho[4] = 0f;      ortho[8 ] = 0f;   ortho[12] = 0f;
		ortho[1] = 0f;      ortho[5] = 1f;      ortho[9 ] = 0f;   ortho[13] = 0f;
		ortho[2] = 0f;      ortho[6] = 0f;      ortho[10] = -2.f/(farValue-nearValue);   ortho[11] = (farValue+nearValue)/(farValue-nearValue) ;
		ortho[3] = 0f;      ortho[7] = 0f;      ortho[10] = 1f;   ortho[15] = 1f;


		GLES20.glUniformMatrix4fv(loc, 1, false, ortho, 0);
	}

	public void use() 
	{
		GLES20.glUseProgram(program);
		setProjectionMatrix();
		// GL_VIEWPORT fills the first four ints (x, y, width, height); entries 2 and 3 become
		// hl_target_size, so a 0,0,540,960 viewport gives (540, 960).
		IntBuffer bi = IntBuffer.allocate(4 * 4);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, bi);
		setVec2Uniform("target_fix", GlEnvState.scaleX, GlEnvState.scaleY);

        int loc = GLES20.glGetUniformLocation(program, "hl_target_size");
        if (loc >= 0) {
            GLES20.glUniform2f(loc, bi.get(2), bi.get(3));
        }

	}

	public void unuse() 
	{
		GLES20.glUseProgram(0); 
	}

	private void bindAttributeLocations()
	{
		GLES20.glBindAttribLocation(program, 1, "hlv_position");
		GLES20.glBindAttribLocation(program, 2, "hlv_texcoord");
	}

	private int compileShader(int type, String code)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);
		IntBuffer compileStatus = byteBuffer.asIntBuffer();
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus);

		// Compile errors are only logged; the handle is returned anyway, so the link then fails
		// and onCreate marks the program -1.
		if (compileStatus.get(0) == 0) {
			String result = GLES20.glGetShaderInfoLog(shader);
			LogUtil.info(logTag,result);
		}

		return shader;
	}

	@Override
	public void onCreate() 
	{
		if (program <= 0) {
			program = GLES20.glCreateProgram();
			// Attribute locations take effect only at link, so they are bound before it:
			// hlv_position at 1 and hlv_texcoord at 2, which drawing code must use.
			bindAttributeLocations();
			vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
			fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);

			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);
			IntBuffer linkStatus = byteBuffer.asIntBuffer();
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus);
			linkStatus.get(0);
			// A failed link logs the info log and sets -1, so isInitialized stays false and the
			// next onCreate tries again.
			if (linkStatus.get(0) == 0) {
				String result = GLES20.glGetProgramInfoLog(program);
				LogUtil.info(logTag, result);
				program = -1;
			}
		}
	}

	@Override
	public boolean isInitialized()
	{
		return (program > 0);
	}
}
