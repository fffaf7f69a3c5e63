// Stand-in for Minecraft's PlayerRenderer: plain; shows the model's parts each frame, then renders as a living entity.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(slim), 0.5F);
    }

    @Override
    public void m_7392_(AbstractClientPlayer p, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // setModelProperties: every frame starts with the limbs shown and the outer layers as the player's options say
        PlayerModel<AbstractClientPlayer> m = m_7200_();
        m.f_102811_.f_104207_ = m.f_102812_.f_104207_ = m.f_102813_.f_104207_ = m.f_102814_.f_104207_ = true;
        m.f_103374_.f_104207_ = p.m_36170_(PlayerModelPart.LEFT_SLEEVE);
        m.f_103375_.f_104207_ = p.m_36170_(PlayerModelPart.RIGHT_SLEEVE);
        m.f_103376_.f_104207_ = p.m_36170_(PlayerModelPart.LEFT_PANTS_LEG);
        m.f_103377_.f_104207_ = p.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG);
        super.m_7392_(p, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer p) { return p.m_108560_(); }
}
