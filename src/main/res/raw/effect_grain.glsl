// Film grain: a fixed noise pattern added over the image.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float noise = fract(sin(dot(textureCoordinate * 1000.0, vec2(12.9898, 78.233))) * 43758.5453);
    gl_FragColor = vec4(clamp(color.rgb + (noise - 0.5) * 0.15, 0.0, 1.0), color.a);
}
