// Sharpen: strength (0 to 50) scales an unsharp mask over the four pixel neighbours.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 iResolution;
uniform float strength;

void main() {
    vec2 texel = 1.0 / iResolution.xy;
    float amount = strength / 25.0;
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = texture2D(inputImageTexture, textureCoordinate + vec2(texel.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(texel.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texel.y)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texel.y)).rgb;
    gl_FragColor = vec4(clamp(color.rgb * (1.0 + 4.0 * amount) - sum * amount, 0.0, 1.0), color.a);
}
