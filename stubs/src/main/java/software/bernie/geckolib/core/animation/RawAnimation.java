// Stand-in for GeckoLib's RawAnimation: plain, the list of stages by name and loop type.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, "PLAY_ONCE"); }

    public RawAnimation thenLoop(String animationName) { return then(animationName, "LOOP"); }

    public RawAnimation thenPlayAndHold(String animationName) { return then(animationName, "HOLD_ON_LAST_FRAME"); }

    private RawAnimation then(String animationName, String loopType) {
        animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() { return animationList; }

    /**
     * The loop type is a string here, whereas GeckoLib's stage holds a LoopType and extra wait
     * ticks.
     */
    public record Stage(String animationName, String loopType) {}
}
