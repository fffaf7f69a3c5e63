// Stand-in for Minecraft's client main (the client host in the start's process): plain, only what the mod needs.
package net.minecraft.client.main;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The client of the start, in the server's process: a Minecraft in the server's own overworld
 * whose LocalPlayer follows the server's player. Made once: the renderers (mod bus) and the client
 * commands. Each tick, after the server's: the player's state as the server would send it, the
 * client tick events around the player's own tick, then one frame of render events.
 */
public final class Main {
    private static final int LIGHT = 15728880;
    public final Minecraft mc = new Minecraft();
    public final LocalPlayer player;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /** the last frame's GUI, with what was drawn on it, and its FOV modifier */
    public GuiGraphics gui;
    public float fov;
    private final net.minecraft.server.Main server;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers;
    private final Map<String, EntityRenderer<? extends Player>> skins = new HashMap<>();

    public Main(net.minecraft.server.Main server) {
        this.server = server;
        ServerPlayer sp = server.player;
        player = new LocalPlayer(sp.m_9236_(), sp.m_36316_().getName(), sp.m_20148_());
        player.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        mc.setLevel(sp.m_9236_(), player);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(new ItemRenderer());
        renderers = EntityRenderers.createEntityRenderers(ctx);
        skins.put("default", new PlayerRenderer(ctx, false));
        skins.put("slim", new PlayerRenderer(ctx, true));
        modBus.post(new EntityRenderersEvent.AddLayers(renderers, skins, new EntityModelSet()));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** Runs a typed command here when its first word is a client command (Forge's ClientCommandHandler); false sends it on. */
    public boolean command(String line) throws CommandSyntaxException {
        try {
            commands.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(server.player, 4));
            return true;
        } catch (CommandSyntaxException e) {
            if (e.getMessage().contains("at position 0:")) return false; // no such client command
            throw e;
        }
    }

    public void tick() {
        ServerPlayer sp = server.player;
        // the player walks where the server's went, pushing forward when that is the way it faces
        Vec3 d = sp.m_20182_().m_82546_(player.m_20182_());
        double yaw = Math.toRadians(sp.m_146908_());
        player.input.forwardImpulse = -Math.sin(yaw) * d.f_82479_ + Math.cos(yaw) * d.f_82481_ > 1e-3 ? 1F : 0F;
        player.m_20256_(new Vec3(d.f_82479_, d.f_82480_ - (sp.m_20096_() ? 0.01 : 0), d.f_82481_));
        player.m_6858_(sp.m_20142_());
        player.m_21153_(sp.m_21223_());
        if (sp.f_20916_ > player.f_20916_) player.handleDamageEvent(sp.m_21225_());
        player.m_21220_().clear();
        sp.m_21220_().forEach(e -> player.m_7292_(new MobEffectInstance(e.m_19544_(), e.m_19557_(), e.m_19564_())));
        for (EquipmentSlot s : EquipmentSlot.values()) player.m_8061_(s, sp.m_6844_(s));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        player.m_8119_();
        player.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        player.f_20883_ = sp.f_20883_;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame(1F);
    }

    /** One frame: FOV, camera, the level (each entity with a renderer, the player), hands, GUI. */
    private void frame(float pt) {
        ComputeFovModifierEvent f = new ComputeFovModifierEvent(player, 1F);
        MinecraftForge.EVENT_BUS.post(f);
        fov = f.getNewFovModifier();
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(null, null, pt, player.m_146908_(), player.m_146909_(), 0));
        MultiBufferSource buffers = rt -> new VertexConsumer() {};
        for (Entity e : server.server.m_129783_().m_8583_()) render(renderers.get(e.m_6095_()), e, pt, buffers);
        render(skins.get(player.m_108564_()), player, pt, buffers);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, null, new PoseStack(),
                player.f_19797_, pt, null, null));
        for (InteractionHand hand : InteractionHand.values())
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), buffers, LIGHT, pt, player.m_146909_(), 0, 0,
                    player.m_21120_(hand)));
        gui = new GuiGraphics(427, 240);
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(null, gui, pt))) MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(null, gui, pt));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void render(EntityRenderer r, Entity e, float pt, MultiBufferSource buffers) {
        if (r != null) r.m_7392_(e, e.m_146908_(), pt, new PoseStack(), buffers, LIGHT);
    }
}
