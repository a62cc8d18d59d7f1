uniform mat4 uMVMatrix;
uniform vec2 uTexTransMatrix;
attribute vec4 vPosition;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;

void main() {
    v_TexCoordinate = a_TexCoordinate + uTexTransMatrix;
    gl_Position = uMVMatrix * vPosition;
}
