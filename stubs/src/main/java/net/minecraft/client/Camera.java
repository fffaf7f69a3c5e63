// Stand-in for Minecraft's Camera: plain, only so ViewportEvent has Forge's constructor.
package net.minecraft.client;

public class Camera {
}
