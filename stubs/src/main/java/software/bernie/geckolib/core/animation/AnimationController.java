// Stand-in for GeckoLib's AnimationController: plain; keeps the clip it plays, no keyframes are run.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoEntity> {
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    /** A triggered clip plays, whatever the predicate says, until another trigger replaces it. */
    private RawAnimation triggeredAnimation;
    private double animationSpeed = 1;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.stateHandler = handler;
    }

    public String getName() { return name; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = currentAnimation = anim;
        return true;
    }

    public void setAnimation(RawAnimation animation) { currentAnimation = animation; }

    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    public void setAnimationSpeed(double speed) { animationSpeed = speed; }

    public double getAnimationSpeed() { return animationSpeed; }

    /** One animation step (GeckoLib runs it per rendered frame): the triggered clip, else the predicate's. */
    public void process() {
        if (triggeredAnimation != null) {
            currentAnimation = triggeredAnimation;
        } else if (stateHandler.handle(new AnimationState<>(this)) == PlayState.STOP) {
            currentAnimation = null;
        }
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoEntity> {
        PlayState handle(AnimationState<A> state);
    }
}
