precision mediump float;
uniform vec4 v_Color;
varying vec4 v_VertexColor;

// Each vertex carries its own colour; v_Color is bound by the renderer but not needed here.
void main() {
    gl_FragColor = v_VertexColor;
}
