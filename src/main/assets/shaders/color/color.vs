uniform mat4 uMVMatrix;
attribute vec4 vPosition;

void main() {
    gl_Position = uMVMatrix * vPosition;
    gl_PointSize = 1.0;
}
