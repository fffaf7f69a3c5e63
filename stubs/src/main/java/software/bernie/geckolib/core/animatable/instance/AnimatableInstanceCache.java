// Stand-in for GeckoLib's (instanced) AnimatableInstanceCache: plain, one manager per animatable.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoEntity animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoEntity animatable) {
        this.animatable = animatable;
    }

    /** Made on first use, as GeckoLib does, since the cache is built before the animatable is constructed. */
    @SuppressWarnings("unchecked")
    public <T extends GeoEntity> AnimatableManager<T> getManagerForId(long uniqueId) {
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return (AnimatableManager<T>) manager;
    }
}
