/*
 * Registers, on the client only, the renderers for the Todd and knife entities, and gives every
 * player renderer that the layer event exposes its own RunLimbsLayer, so each skin model gets one.
 */
package com.example.toddfang.client;

import com.example.toddfang.ToddRegistry;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lato client dell'entità: renderer e layer degli arti in corsa.
 */
@Mod.EventBusSubscriber(modid = "toddfang", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ToddClientSetup {

	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each entity type maps to a renderer factory, and the constructor reference runs once
		// with the event's context.
		event.registerEntityRenderer(ToddRegistry.TODD.get(), ToddRenderer::new);
		event.registerEntityRenderer(ToddRegistry.KNIFE.get(), ToddKnifeRenderer::new);
	}

	@SubscribeEvent
	public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
		// Vale per ogni skin, anche "slim".
		for (var skin : event.getSkins()) {
			Object renderer = event.getSkin(skin);
			// A skin entry that is not a PlayerRenderer is skipped, so only player renderers
			// receive the layer, each built around the renderer it is added to.
			if (renderer instanceof PlayerRenderer pr) {
				pr.m_115326_(new RunLimbsLayer(pr));
			}
		}
	}

	private ToddClientSetup() {
	}
}
