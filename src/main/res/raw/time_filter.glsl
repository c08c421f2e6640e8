// Blur: iTime (0 to pi/2 for slider 0 to 100) sets the sample spread, up to 4 pixels.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 iResolution;
uniform float iTime;

void main() {
    vec2 texel = 4.0 * sin(iTime) / iResolution.xy;
    vec4 color = vec4(0.0);
    float total = 0.0;
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            float weight = 3.0 - abs(float(x)) - abs(float(y)) * 0.5;
            color += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel) * weight;
            total += weight;
        }
    }
    gl_FragColor = color / total;
}
