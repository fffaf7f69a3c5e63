// Stand-in for Minecraft's VertexConsumer: plain; nothing is drawn, so it takes no vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
