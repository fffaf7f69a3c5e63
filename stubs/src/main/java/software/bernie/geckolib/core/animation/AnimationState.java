// Stand-in for GeckoLib's AnimationState: plain, only what this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Keeps only the controller; GeckoLib's also has animatable, partial tick.
 */
public class AnimationState<T extends GeoEntity> {
    private final AnimationController<T> controller;

    public AnimationState(AnimationController<T> controller) { this.controller = controller; }

    public AnimationController<T> getController() { return controller; }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
