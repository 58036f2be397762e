#version 150

// Opaque entity drawing that fades by discarding pixels: the vertex alpha (times ColorModulator's) is compared
// with a 4x4 ordered-dither threshold, so a partly visible entity needs no sorting or blending.

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;

in vec4 vertexColor;
in vec4 overlayColor;
in vec4 lightMapColor;
in vec2 texCoord0;

out vec4 fragColor;

const float BAYER[16] = float[16](
    0.0, 8.0, 2.0, 10.0,
    12.0, 4.0, 14.0, 6.0,
    3.0, 11.0, 1.0, 9.0,
    15.0, 7.0, 13.0, 5.0
);

void main() {
    vec4 texel = texture(Sampler0, texCoord0);
    // Cut-out texels stay cut out whatever the fade.
    if (texel.a < 0.1) {
        discard;
    }
    float fade = vertexColor.a * ColorModulator.a;
    ivec2 cell = ivec2(gl_FragCoord.xy) % 4;
    if (fade < (BAYER[cell.y * 4 + cell.x] + 0.5) / 16.0) {
        discard;
    }
    vec3 color = texel.rgb * vertexColor.rgb * ColorModulator.rgb;
    color = mix(overlayColor.rgb, color, overlayColor.a);
    fragColor = vec4(color * lightMapColor.rgb, 1.0);
}
