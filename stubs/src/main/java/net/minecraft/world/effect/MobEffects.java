// Stand-in for Minecraft's MobEffects: the vanilla effects this mod gives; slowness and weakness
// carry their modifiers, poison and wither hurt on their cadence, the others are plain markers.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    /** slowness */
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 5926017)
            .m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /** nausea */
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 5578058);
    /** regeneration */
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 13458603);
    /** resistance */
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 10044730);
    /** weakness */
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 4738376)
            .m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION);
    /** poison: 1 damage every 25 >> amplifier ticks, never below 1 health */
    public static final MobEffect f_19614_ = hurting(5149489, 25, true);
    /** wither: 1 damage every 40 >> amplifier ticks */
    public static final MobEffect f_19615_ = hurting(3484199, 40, false);
    /** absorption */
    public static final MobEffect f_19617_ = new MobEffect(MobEffectCategory.BENEFICIAL, 2445989);
    /** saturation */
    public static final MobEffect f_19618_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16262179);
    /** darkness */
    public static final MobEffect f_216964_ = new MobEffect(MobEffectCategory.HARMFUL, 2696993);

    private static MobEffect hurting(int color, int interval, boolean spareLast) {
        return new MobEffect(MobEffectCategory.HARMFUL, color) {
            @Override public void m_6742_(LivingEntity e, int amp) {
                if (!spareLast || e.m_21223_() > 1.0F) e.m_6469_(e.m_269291_().m_269425_(), 1.0F);
            }
            @Override public boolean m_6584_(int duration, int amp) {
                int k = interval >> amp;
                return k <= 0 || duration % k == 0;
            }
        };
    }
}
