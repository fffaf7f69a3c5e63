#version 150

// Blank placeholder for Todd's fear look: it declares what ToddFear sets and passes the screen through unchanged.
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
    fragColor = texture(DiffuseSampler, texCoord);
}
