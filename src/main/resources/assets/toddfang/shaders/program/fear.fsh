#version 150

// Todd's fear look over the whole screen. The three looks (Chase, Flesh, Embers) are weights that
// add up to at most 1; Bleed, BleedHit, Beat and Transform layer on top. ToddTime is in seconds.
uniform sampler2D DiffuseSampler;

uniform float Chase;
uniform float Flesh;
uniform float Embers;
uniform float Bleed;
uniform float BleedHit;
uniform float Beat;
uniform float Transform;
uniform float ToddTime;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 c = texCoord - 0.5;
    float edge = smoothstep(0.25, 0.75, length(c));

    // transform: the view swims and is pulled toward the centre on each beat
    vec2 uv = texCoord - c * 0.02 * Beat * (Chase + Transform)
            + Transform * 0.004 * vec2(sin(ToddTime * 7.0 + texCoord.y * 30.0), cos(ToddTime * 5.0 + texCoord.x * 30.0));
    vec3 col = texture(DiffuseSampler, uv).rgb;
    float grey = dot(col, vec3(0.299, 0.587, 0.114));

    // chase: colour drains and the edges close in, pulsing with the heart
    col = mix(col, vec3(grey), 0.5 * Chase);
    col *= 1.0 - edge * Chase * (0.6 + 0.25 * Beat);
    // flesh: a red wash
    col = mix(col, vec3(grey * 1.2, grey * 0.25, grey * 0.2), 0.45 * Flesh);
    // embers: a flickering warm glow rising from the bottom of the screen
    col += Embers * (1.0 - texCoord.y) * 0.25 * vec3(1.0, 0.4, 0.1) * (0.8 + 0.2 * sin(ToddTime * 3.0));
    // bleed: red at the edges, a flash when hit
    col = mix(col, vec3(0.45, 0.0, 0.02), clamp(edge * Bleed + 0.35 * BleedHit, 0.0, 1.0));

    fragColor = vec4(col, 1.0);
}
