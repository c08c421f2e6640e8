// Spot exposure: inside the spot (centre iMouse, in view pixels from the top left as touched; radius growing with mouseSize) the image gets exposure*100 stops.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 iResolution;
uniform vec4 iMouse;
uniform float mouseSize;
uniform float exposure;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float radius = 0.25 * min(iResolution.x, iResolution.y) * (1.0 + mouseSize);
    float spot = 1.0 - smoothstep(radius * 0.6, radius, distance(gl_FragCoord.xy, vec2(iMouse.x, iResolution.y - iMouse.y)));
    vec3 lit = color.rgb * pow(2.0, spot * exposure * 100.0);
    gl_FragColor = vec4(clamp(lit, 0.0, 1.0), color.a);
}
