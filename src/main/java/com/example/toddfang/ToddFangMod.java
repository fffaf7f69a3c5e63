/*
 * Forge constructs this @Mod class once at load time. The constructor registers the common and
 * client config files and hooks ToddConfig.onConfig on the mod event bus so config values get
 * pushed on each load. It then attaches the registries, network and scenes before logging that
 * loading finished.
 */
package com.example.toddfang;

import com.example.toddfang.net.Net;
import com.example.toddfang.scene.Scenes;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Todd Fang's entry point: configs, registries, network and scenes.
 */
@Mod(ToddFangMod.MODID)
public class ToddFangMod {
    public static final String MODID = "toddfang";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ToddFangMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ToddConfig.COMMON_SPEC, "toddfang-common.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ToddConfig.CLIENT_SPEC, "toddfang-client.toml");
        // A method reference, so onConfig receives every ModConfigEvent on the mod bus and filters
        // for the common spec itself.
        modBus.addListener(ToddConfig::onConfig);

        // The deferred registers must be attached to the mod bus here, during construction, so
        // they are in place before Forge fires its registry events.
        ToddRegistry.init(modBus);
        Net.register();
        Scenes.register();

        LOGGER.info("[Todd] Todd Fang 4 caricato. Long live Vollachia.");
    }
}
