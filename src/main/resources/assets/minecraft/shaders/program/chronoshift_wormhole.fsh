#version 150

// Wormhole warp: pulls the image toward the centre, spins it, blurs it along the radius
// and tints it violet.
uniform sampler2D DiffuseSampler;
uniform float PullAmount;
uniform float SwirlAmount;
uniform float BlurAmount;
uniform float TintAmount;
uniform float Time;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 d = texCoord - 0.5;
    float r = length(d);
    float inner = 1.0 - min(r * 2.0, 1.0);

    // Pull: sample farther out, so the picture shrinks into the centre.
    d *= 1.0 + PullAmount * (0.3 + inner);

    // Swirl: turn more toward the centre, with a slow wobble over time.
    float a = SwirlAmount * (inner * 4.0 + 0.3 * sin(Time * 2.0 + r * 12.0));
    d = mat2(cos(a), sin(a), -sin(a), cos(a)) * d;

    // Blur: average eight samples along the radius.
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        c += texture(DiffuseSampler, 0.5 + d * (1.0 - BlurAmount * 0.03 * float(i))).rgb;
    }
    c /= 8.0;

    vec3 tint = vec3(0.5, 0.3, 1.0) * dot(c, vec3(0.333));
    fragColor = vec4(mix(c, tint, TintAmount), 1.0);
}
