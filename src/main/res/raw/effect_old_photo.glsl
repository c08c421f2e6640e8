// Old photo: sepia tones with lifted, faded blacks.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 sepia = vec3(grey * 1.07, grey * 0.74, grey * 0.43);
    gl_FragColor = vec4(0.12 + 0.8 * sepia, color.a);
}
