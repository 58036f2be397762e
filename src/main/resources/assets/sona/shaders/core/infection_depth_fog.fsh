#version 150

// Infection fog over the finished scene: thicker with distance from the camera and below sea level, drifting
// slowly over time. Reads the scene from a copy and writes final colours (no blending).

uniform sampler2D SceneColor;
uniform sampler2D SceneDepth;

uniform mat4 InverseProjection;
uniform mat4 InverseViewRotation;
uniform vec3 CameraPosition;
uniform vec3 FogColor;
uniform float FogWeight;
uniform float FogDistance;
uniform float SeaLevel;
uniform float Time;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 scene = texture(SceneColor, texCoord).rgb;
    float depth = texture(SceneDepth, texCoord).r;

    // Screen position and depth back to a view-space point, then rotated into world axes around the camera.
    vec4 clip = vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec4 view = InverseProjection * clip;
    vec3 offset = (InverseViewRotation * vec4(view.xyz / view.w, 0.0)).xyz;
    vec3 world = CameraPosition + offset;

    // The sky (depth 1) counts as fully distant.
    float distanceFactor = depth >= 1.0 ? 1.0 : smoothstep(0.0, FogDistance, length(offset));
    float belowSea = clamp((SeaLevel - world.y) / 32.0, 0.0, 1.0);
    float drift = 0.9 + 0.1 * sin(Time * 0.05 + (world.x + world.z) * 0.02);

    float fog = clamp(FogWeight * distanceFactor * mix(0.7, 1.0, belowSea) * drift, 0.0, 1.0);
    fragColor = vec4(mix(scene, FogColor, fog), 1.0);
}
