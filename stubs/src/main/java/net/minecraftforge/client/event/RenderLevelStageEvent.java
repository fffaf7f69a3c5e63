// Stand-in for Forge's RenderLevelStageEvent: plain, the stage reached and the partial tick.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.eventbus.api.Event;

/** Forge's constructor less its projection matrix (a JOML Matrix4f; JOML is not served). */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, int renderTick,
                                 float partialTick, Camera camera, Frustum frustum) {
        this.stage = stage;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }

    public float getPartialTick() { return partialTick; }

    public enum Stage { AFTER_LEVEL }
}
