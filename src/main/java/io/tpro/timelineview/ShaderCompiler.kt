package io.tpro.timelineview

import android.opengl.GLES20

/**
 * Compiles an OpenGL shader given a type and shader source
 *
 * @param type GLES20.GL_VERTEX_SHADER / GLES20.GL_FRAGMENT_SHADER
 * @param shaderSource The source of the shader e.g. vertexShader / fragmentShader
 * @return A new OpenGL shader of the given parameters
 */
fun compileShader(type: Int, shaderSource: String): Int {
    val shader = GLES20.glCreateShader(type)
    // glCreateShader returns 0 on error.
    if (shader == 0) {
        throw RuntimeException("Error creating shader!")
    }
    GLES20.glShaderSource(shader, shaderSource)
    GLES20.glCompileShader(shader)

    val results = IntArray(1)
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, results, 0)

    // The info log is read before the shader is deleted, so a failure leaves no shader behind. On
    // success, the caller owns the handle.
    return if (results[0] == 0) {
        val error = GLES20.glGetShaderInfoLog(shader)
        GLES20.glDeleteShader(shader)
        throw RuntimeException("Error compiling shader: $error")
    } else {
        shader
    }
}
