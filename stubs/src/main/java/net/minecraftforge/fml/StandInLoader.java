// Stand-in for FML's mod loading: finds the mod's classes, constructs the @Mod class, registers the subscribers and fires the mod-bus loading events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInLoader {
    /** The side running in this process: CLIENT when a client runs alongside the server. */
    public static Dist dist = Dist.DEDICATED_SERVER;
    private static final Map<ModConfig, FileTime> loaded = new HashMap<>();
    private static Path configDir;

    /**
     * Loads the mod whose classes sit under rootPackage (a class-path directory or jar): constructs
     * its @Mod class, registers its @Mod.EventBusSubscriber classes on the MOD or FORGE bus (CLIENT
     * ones only when a client runs), then fires on the mod bus the registration (RegistryObjects
     * resolve), EntityAttributeCreationEvent (into ForgeHooks.getAttributesView()) and the config
     * loading (gameDir/config/<file>, COMMON always, CLIENT with a client; ModConfigEvent.Loading).
     */
    public static void load(String rootPackage, Path gameDir, boolean client) throws Exception {
        dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        configDir = gameDir.resolve("config");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> classes = classes(rootPackage);
        for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) c.getDeclaredConstructor().newInstance();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || !Arrays.asList(s.value()).contains(dist)) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent(ForgeHooks.getAttributesView()));
        for (ModConfig cfg : ModLoadingContext.get().configs) {
            if (cfg.getType() == ModConfig.Type.CLIENT && !client) continue;
            loaded.put(cfg, read(cfg));
            modBus.post(new ModConfigEvent.Loading(cfg));
        }
    }

    /** Forge watches the config files: call this now and then to re-read an edited one (ModConfigEvent.Reloading). */
    public static void reloadConfigs() throws IOException {
        for (Map.Entry<ModConfig, FileTime> e : loaded.entrySet()) {
            // a deleted file is no edit: Forge's watcher only reloads a modified one
            if (!Files.exists(file(e.getKey())) || Files.getLastModifiedTime(file(e.getKey())).equals(e.getValue())) continue;
            e.setValue(read(e.getKey()));
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(e.getKey()));
        }
    }

    private static Path file(ModConfig cfg) { return configDir.resolve(cfg.getFileName()); }

    private static FileTime read(ModConfig cfg) throws IOException {
        cfg.getSpec().load(file(cfg));
        return Files.getLastModifiedTime(file(cfg));
    }

    /** The classes under the package, in every class-path directory or jar that holds it, not initialised. */
    private static List<Class<?>> classes(String rootPackage) throws Exception {
        String dir = rootPackage.replace('.', '/');
        ClassLoader loader = StandInLoader.class.getClassLoader();
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(dir))) {
            if (url.openConnection() instanceof JarURLConnection jc) {
                try (JarFile jar = new JarFile(Path.of(jc.getJarFileURL().toURI()).toFile())) {
                    jar.stream().map(JarEntry::getName).filter(n -> n.startsWith(dir + "/")).forEach(names::add);
                }
            } else {
                Path base = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    files.forEach(p -> names.add(dir + "/" + base.relativize(p).toString().replace('\\', '/')));
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names)
            if (n.endsWith(".class"))
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
        return classes;
    }

    private StandInLoader() {}
}
