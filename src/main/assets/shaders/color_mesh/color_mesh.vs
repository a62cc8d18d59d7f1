uniform mat4 uMVMatrix;
attribute vec4 vPosition;
attribute vec4 a_Color;
varying vec4 v_VertexColor;

void main() {
    v_VertexColor = a_Color;
    gl_Position = uMVMatrix * vPosition;
}
