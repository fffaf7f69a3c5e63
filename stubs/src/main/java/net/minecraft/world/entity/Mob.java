// Stand-in for Minecraft's Mob: plain, only what this mod calls; navigation, move/look/jump control,
// target, and the server AI step calling customServerAiStep (m_8024_) each tick.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    /** moveControl, xpReward */
    protected MoveControl f_21342_ = new MoveControl(this);
    protected int f_21364_;
    private final LookControl look = new LookControl(this);
    private final JumpControl jump = new JumpControl(this);
    private final GroundPathNavigation navigation;
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new GroundPathNavigation(this, level);
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() { return new AttributeSupplier.Builder().m_22268_(Attributes.f_22277_, 16); }

    @Override
    protected void m_6140_() {
        navigation.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        look.m_8128_();
        jump.m_8124_();
    }

    /** customServerAiStep */
    protected void m_8024_() {}

    public GroundPathNavigation m_21573_() { return navigation; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return look; }
    public JumpControl m_21569_() { return jump; }
    /** getMaxHeadYRot */
    public int m_8085_() { return 40; }
    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity t) { target = t; }
    /** setPathfindingMalus: a straight walk has no path costs */
    public void m_21441_(BlockPathTypes type, float malus) {}
    /** setCanPickUpLoot: nothing is picked up by itself here */
    public void m_21553_(boolean on) {}
    /** setPersistenceRequired: nothing despawns here */
    public void m_21530_() {}
    /** isLeashed: no leads here */
    public boolean m_21523_() { return false; }
    /** canBeLeashed */
    public boolean m_6573_(Player player) { return false; }

    /** doHurtTarget: the attack-damage attribute as a mob attack. */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** interact: a player's right click, handed to mobInteract */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); }
    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
