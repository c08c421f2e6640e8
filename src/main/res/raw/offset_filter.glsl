// Temperature: offset (0 to 1.5) shifts red up and blue down; iTime (0 to 1) mixes the shift in.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 iResolution;
uniform float iTime;
uniform float offset;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 warm = clamp(color.rgb + vec3(0.1, 0.03, -0.1) * offset, 0.0, 1.0);
    gl_FragColor = vec4(mix(color.rgb, warm, iTime), color.a);
}
