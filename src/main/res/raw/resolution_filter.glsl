// Vignette: darkens towards the corners, round whatever the output shape (iResolution).
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 iResolution;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 p = (textureCoordinate - 0.5) * iResolution.xy / min(iResolution.x, iResolution.y);
    float shade = 1.0 - smoothstep(0.35, 0.85, length(p));
    gl_FragColor = vec4(color.rgb * (0.35 + 0.65 * shade), color.a);
}
