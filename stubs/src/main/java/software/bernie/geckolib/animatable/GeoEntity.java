// Stand-in for GeckoLib's GeoEntity: plain, only what this mod calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoEntity {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Server and client share one process here, so the trigger reaches the entity's controllers directly
     *  (GeckoLib sends it to the clients, which do the same). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((net.minecraft.world.entity.Entity) this).m_19879_())
                .tryTriggerAnimation(controllerName, animName);
    }
}
