// Spot light: inside the spot (centre iMouse, in view pixels from the top left as touched; radius growing with mouseSize) brightness/200 is added.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 iResolution;
uniform vec4 iMouse;
uniform float mouseSize;
uniform float brightness;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float radius = 0.25 * min(iResolution.x, iResolution.y) * (1.0 + mouseSize);
    float spot = 1.0 - smoothstep(radius * 0.6, radius, distance(gl_FragCoord.xy, vec2(iMouse.x, iResolution.y - iMouse.y)));
    vec3 lit = color.rgb + spot * brightness / 200.0;
    gl_FragColor = vec4(clamp(lit, 0.0, 1.0), color.a);
}
