// Stand-in for Forge's DeferredRegister: holds suppliers until the mod bus's RegisterEvent, then creates and registers them.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(Registry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** A registry with no ForgeRegistries entry (creative tabs): its entries are kept in a registry of their own. */
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        // The key is ignored and a fresh registry made per call, unlike Forge's lookup by key.
        return new DeferredRegister<>(new Registry<>(null), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        // Duplicate names are accepted here; Forge throws.
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(obj, sup);
        return obj;
    }

    public void register(IEventBus bus) {
        // Every RegisterEvent creates all entries; Forge filters by registry.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, e -> entries.forEach(this::create));
    }

    @SuppressWarnings("unchecked")
    private void create(RegistryObject<? extends T> obj, Supplier<? extends T> sup) {
        T value = sup.get();
        ((RegistryObject<T>) obj).value = value;
        registry.register(obj.id, value);
    }
}
