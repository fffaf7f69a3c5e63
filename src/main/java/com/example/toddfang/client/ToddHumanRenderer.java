/*
 * Draws Todd's human form with GeckoLib. Some bones are swapped for voxel cubes of a player body
 * part, items are attached to bones, and a glowing-eye pass is added. actuallyRender stores the
 * buffer source in voxelBuffers before GeckoLib walks the bones, because renderCubesOfBone is
 * called per bone during that walk and needs it to draw voxels. The eye layer re-renders the model
 * with eyesPass set, which makes renderCubesOfBone use the bone's own cubes so the eye texture
 * lands on the rig geometry. itemFor chooses each bone's item, and the item layer places the axe
 * from the HAND or HIP arrays.
 */
package com.example.toddfang.client;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.rezero.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.rezero.authcore.voxel.common.VoxelBodyPart;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

public class ToddHumanRenderer extends GeoEntityRenderer<Todd> {
    /**
     * The skin texture is chosen by bandaged state and winking. The three EYES textures are only
     * used by the glow layer.
     */
    private static final ResourceLocation HUMAN = new ResourceLocation("toddfang", "textures/entity/todd_fang.png");
    private static final ResourceLocation BANDAGED = new ResourceLocation("toddfang", "textures/entity/todd_bandaged.png");
    private static final ResourceLocation EYES = new ResourceLocation("toddfang", "textures/entity/todd_eyes.png");
    private static final ResourceLocation HUMAN_WINK = new ResourceLocation("toddfang", "textures/entity/todd_fang_wink.png");
    private static final ResourceLocation BANDAGED_WINK = new ResourceLocation("toddfang", "textures/entity/todd_bandaged_wink.png");
    private static final ResourceLocation EYES_WINK = new ResourceLocation("toddfang", "textures/entity/todd_eyes_wink.png");

    /** Axe held in the hand: {tx,ty,tz (pixels), rx,ry,rz (degrees), scale}. */
    static final float[] HAND = {0.0F, 0.0F, 0.0F, -90.0F, -10.0F, -90.0F, 0.55F};
    /** Axe worn on the hip bone hip_axe: {tx,ty,tz (pixels), rx,ry,rz (degrees), scale}. */
    static final float[] HIP = {0.001F, -9.298F, -0.092F, 45.0F, 87.5F, 45.0F, 0.4242F};

    /** A bone drawn as voxel cubes of a player body part: cube range plus an offset. */
    private record VoxelBone(VoxelBodyPart part, int from, int to, float dx, float dy) {}

    /** Bones of the human rig that are drawn with voxel cubes instead of their own cubes. */
    private static final Map<String, VoxelBone> VOXEL_BONES = Map.ofEntries(
            Map.entry("head",       new VoxelBone(VoxelBodyPart.HEAD,      0, 7, 0F, 0F)),
            Map.entry("chest",      new VoxelBone(VoxelBodyPart.BODY,      0, 5, 0F, 6F)),
            Map.entry("waist",      new VoxelBone(VoxelBodyPart.BODY,      6, 11, 0F, 12F)),
            Map.entry("armR",       new VoxelBone(VoxelBodyPart.RIGHT_ARM, 0, 5, 0F, 0F)),
            Map.entry("forearmR",   new VoxelBone(VoxelBodyPart.RIGHT_ARM, 6, 11, -1F, 4F)),
            Map.entry("armL",       new VoxelBone(VoxelBodyPart.LEFT_ARM,  0, 5, 0F, 0F)),
            Map.entry("forearmL",   new VoxelBone(VoxelBodyPart.LEFT_ARM,  6, 11, 1F, 4F)),
            Map.entry("legR",       new VoxelBone(VoxelBodyPart.RIGHT_LEG, 0, 5, 0F, 0F)),
            Map.entry("shinR",      new VoxelBone(VoxelBodyPart.RIGHT_LEG, 6, 11, 0F, 6F)),
            Map.entry("legL",       new VoxelBone(VoxelBodyPart.LEFT_LEG,  0, 5, 0F, 0F)),
            Map.entry("shinL",      new VoxelBone(VoxelBodyPart.LEFT_LEG,  6, 11, 0F, 6F)));

    /**
     * Set on every actuallyRender call and never cleared, so between frames it still holds the
     * last buffer source. renderCubesOfBone draws no voxels while it is null.
     */
    private MultiBufferSource voxelBuffers;
    /**
     * True only inside the eye layer's reRender call, and the try/finally there resets it even if
     * rendering throws.
     */
    private boolean eyesPass;

    @Override
    public void actuallyRender(PoseStack poseStack, Todd animatable, BakedGeoModel model,
                               RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.voxelBuffers = bufferSource; // renderCubesOfBone gets no buffer source; it is kept here
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Called for each bone while the model is drawn. A bone gets voxel cubes only when it is
     * listed in VOXEL_BONES, Todd is not a werewolf, the eye pass is off and a buffer source was
     * stored. For example, forearmR draws RIGHT_ARM cubes 6 to 11, shifted by dx -1 and dy 4.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                  int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        Todd todd = this.getAnimatable();
        // A null vb means the ordinary cube path. The todd null test comes first, so isWerewolf is
        // never called on null.
        VoxelBone vb = todd == null || this.eyesPass || todd.isWerewolf() ? null : VOXEL_BONES.get(bone.getName());
        if (vb != null && this.voxelBuffers != null) {
            // voxel cubes replace the bone's own cubes in the bone-local pose (pivot
            // translated first); if nothing was drawn, the bone's own cubes render
            poseStack.m_85836_();
            RenderUtils.translateToPivotPoint(poseStack, bone);
            // Gets the entity's own texture from m_5478_ and reports whether anything was drawn.
            boolean drawn = VoxelPlayerRenderer.renderEntityBone(poseStack, this.voxelBuffers, packedLight, packedOverlay,
                    todd, this.m_5478_(todd), vb.part(), vb.from(), vb.to(), vb.dx(), vb.dy());
            // The pose is popped before the early return, so the stack stays balanced on both
            // branches.
            poseStack.m_85849_();
            if (drawn) {
                return;
            }
        }
        // Reached for unlisted bones, the werewolf form, the eye pass, a missing buffer source, or
        // when the voxel call drew nothing.
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public ToddHumanRenderer(EntityRendererProvider.Context ctx) {
        // The texture is picked per frame, wink first and then bandaged; for example, a bandaged
        // winking Todd gets BANDAGED_WINK.
        super(ctx, new DefaultedEntityGeoModel<Todd>(new ResourceLocation("toddfang", "todd"), "look") {
            @Override
            public ResourceLocation getTextureResource(Todd animatable) {
                // winking uses its own skin variant
                if (animatable.winking()) {
                    return animatable.isBandaged() ? BANDAGED_WINK : HUMAN_WINK;
                }
                return animatable.isBandaged() ? BANDAGED : HUMAN;
            }
        });
        // Set to 0.5F here, against 0.8F in WerewolfRenderer.
        this.f_114477_ = 0.5F;
        // itemFor supplies the stacks, and the second function always returns null, so no block is
        // drawn on any bone.
        this.addRenderLayer(new BlockAndItemGeoLayer<Todd>(this, ToddHumanRenderer::itemFor, (b, t) -> null) {
            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, Todd todd) {
                if (stack.m_150930_(ToddItems.TODD_AXE.get())) return ItemDisplayContext.NONE; // the axe is placed in renderStackForBone
                // Other items get FIXED on hip_axe and the right-hand transform on every other
                // bone.
                return "hip_axe".equals(bone.getName()) ? ItemDisplayContext.FIXED : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }
            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, Todd todd,
                                              MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
                // Cancels the bone's rotation about X, then Y, then Z before any placement below.
                poseStack.m_252781_(Axis.f_252529_.m_252961_(-bone.getRotX()));
                poseStack.m_252781_(Axis.f_252436_.m_252961_(-bone.getRotY()));
                poseStack.m_252781_(Axis.f_252403_.m_252961_(-bone.getRotZ()));
                if (stack.m_150930_(ToddItems.TODD_AXE.get())) {
                    // HIP on the hip bone, HAND everywhere else
                    float[] p = "hip_axe".equals(bone.getName()) ? HIP : HAND;
                    // The array values are in pixels, so each is divided by 16; for HIP, ty -9.298
                    // becomes -0.581125.
                    poseStack.m_252880_(p[0] / 16F, p[1] / 16F, p[2] / 16F);
                    // Z, then Y, then X, with the scale last, so the rotation entries are read in
                    // reverse of their order in the array.
                    poseStack.m_252781_(Axis.f_252403_.m_252977_(p[5]));
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(p[4]));
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(p[3]));
                    poseStack.m_85841_(p[6], p[6], p[6]);
                } else if (!"hip_axe".equals(bone.getName())) {
                    // stand other held items upright
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
                }
                // The parent draws the stack with the display context chosen by
                // getTransformTypeForStack.
                super.renderStackForBone(poseStack, bone, stack, todd, bufferSource, partialTick, packedLight, packedOverlay);
            }
        });
        // glowing eyes: a full-bright second pass of the model with the eye texture
        this.addRenderLayer(new GeoRenderLayer<Todd>(this) {
            @Override
            public void render(PoseStack poseStack, Todd animatable, BakedGeoModel bakedModel,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                               float partialTick, int packedLight, int packedOverlay) {
                // The pass is skipped when eyes should not glow or when m_20145_ is true.
                if (!animatable.glowEyes() || animatable.m_20145_()) {
                    return;
                }
                // The wink variant follows the same winking test as the skin, so the eyes match
                // the face.
                RenderType eyes = RenderType.m_110488_(animatable.winking() ? EYES_WINK : EYES);
                ToddHumanRenderer.this.eyesPass = true; // no voxel cubes during the eye pass
                try {
                    // Draws the same baked model again with the eye RenderType, a fixed light
                    // value, no overlay and white colour at full alpha.
                    this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                            eyes, bufferSource.m_6299_(eyes), partialTick,
                            15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
                } finally {
                    ToddHumanRenderer.this.eyesPass = false;
                }
            }
        });
    }

    /**
     * Picks each item bone's stack from Todd's state; bones other than item_r, hip_axe and item_l
     * get null and show nothing.
     */
    private static ItemStack itemFor(GeoBone bone, Todd todd) {
        boolean axeInHand = todd.axeInHand();
        ItemStack mainHand = todd.m_21205_();
        return switch (bone.getName()) {
            case "item_r" -> {
                if (axeInHand) yield axe();
                // The main-hand item is shown only when the axe is not in hand, and an empty main
                // hand maps to null.
                yield mainHand.m_41619_() ? null : mainHand;
            }
            // the axe sits on the hip while it is not in his hand
            case "hip_axe" -> axeInHand ? null
                    : mainHand.m_150930_(ToddItems.TODD_AXE.get()) ? null : axe();
            // The knife shows for the first 7 ticks of a THROW action. For example, f_19797_ 105
            // with actionStart 100 gives 5 and shows it, while 107 gives 7 and hides it.
            case "item_l" -> todd.actionKind == Todd.Action.THROW.ordinal()
                    && todd.f_19797_ - todd.actionStart < 7 ? knife() : null;
            default -> null;
        };
    }

    /**
     * Built on first use rather than at class load, so TODD_KNIFE.get() runs only when a knife is
     * first needed; the one stack is shared by every call.
     */
    private static ItemStack knife;
    private static ItemStack knife() {
        if (knife == null) knife = new ItemStack(ToddItems.TODD_KNIFE.get());
        return knife;
    }

    /**
     * Cached the same way as knife; hip_axe shows it only when the axe is neither in hand nor the
     * main-hand item.
     */
    private static ItemStack axe;
    private static ItemStack axe() {
        if (axe == null) axe = new ItemStack(ToddItems.TODD_AXE.get());
        return axe;
    }
}
