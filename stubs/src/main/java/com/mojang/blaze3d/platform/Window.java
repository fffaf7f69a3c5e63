// Stand-in for Minecraft's Window: plain, only so RenderGuiEvent has Forge's constructor.
package com.mojang.blaze3d.platform;

public class Window {
}
