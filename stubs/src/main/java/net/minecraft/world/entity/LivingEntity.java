// Stand-in for Minecraft's LivingEntity: plain, only what this mod calls; health, effects,
// attributes, equipment and movement, posting Forge's living events where Forge does.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private static final UUID SPRINT = UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");
    /** yBodyRot, yBodyRotO, yHeadRot */
    public float f_20883_, f_20884_, f_20885_;
    /** hurtTime */
    public int f_20916_;
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain brain = new Brain();
    private float health, absorption, lastHurt, speed;
    private int arrowCount, deathTime, air = 300;
    private boolean jumping;
    @Nullable private DamageSource lastDamageSource;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    @Nullable private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = type == null ? null : ForgeHooks.getAttributesView().get(type);
        supplier = s != null ? s : new AttributeSupplier.Builder().m_22265_();
        health = m_21233_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        // Air stops at -20 with no drowning damage; Minecraft deals 2 damage at -20 and sets air
        // back to 0.
        air = m_204036_(FluidTags.f_13131_) > eyeHeight() ? Math.max(-20, air - 1) : Math.min(300, air + 4);
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (!e.m_19552_(this, () -> {}) && !m_9236_().f_46443_
                    && !MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, e))
                    && effects.remove(e.m_19544_(), e)) e.m_19544_().removeAttributeModifiers(this);
        }
        m_8107_();
        deathTime = m_21224_() ? deathTime + 1 : 0;
        if (deathTime >= 20 && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    /** aiStep: the server's AI step, then jumping and travel. */
    protected void m_8107_() {
        if (!m_21224_() && !m_9236_().f_46443_) m_6140_();
        if (m_5803_()) return;
        if (m_21224_()) jumping = false;
        if (jumping && m_20069_()) m_20256_(m_20184_().m_82520_(0, 0.04, 0));
        else if (jumping && m_20096_()) {
            double yaw = Math.toRadians(m_146908_()), boost = m_20142_() ? 0.2 : 0;
            // Jump speed is a flat 0.42, with none of Minecraft's Jump Boost or block jump factor.
            m_20256_(new Vec3(m_20184_().f_82479_ - Math.sin(yaw) * boost, 0.42, m_20184_().f_82481_ + Math.cos(yaw) * boost));
            f_19812_ = true;
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
        }
        if (m_20202_() != null) {
            // The rider takes the vehicle's exact position, not Minecraft's seat offset.
            setPos(m_20202_().m_20185_(), m_20202_().m_20186_(), m_20202_().m_20189_());
            m_20256_(Vec3.f_82478_);
            return;
        }
        // walking speed is reached over a few ticks, with ground, air or water friction
        boolean water = m_20069_();
        // Ground friction is always a plain block's 0.6 × 0.91 = 0.546, so ice makes no
        // difference. With a = speed × (1 − f), motion settles where (v + a) × f = v, so each tick
        // moves v + a = a / (1 − f) = speed blocks.
        double f = water ? 0.8 : m_20096_() ? 0.546 : 0.91, a = (m_21224_() ? 0 : speed) * (1 - f), yaw = Math.toRadians(m_146908_());
        Vec3 m = m_20184_().m_82520_(-Math.sin(yaw) * a, 0, Math.cos(yaw) * a);
        if (m_6147_()) m = new Vec3(m.f_82479_, Math.max(m.f_82480_, -0.15), m.f_82481_);
        move(m);
        m = m_20184_();
        m_20256_(new Vec3(m.f_82479_ * f, water ? (m.f_82480_ - 0.02) * 0.8 : (m.f_82480_ - 0.08) * 0.98, m.f_82481_ * f));
    }

    /** serverAiStep */
    protected void m_6140_() {}

    /** setSpeed: forward speed in blocks a tick */
    public void m_7910_(float s) { speed = s; }
    /** setJumping */
    public void m_6862_(boolean on) { jumping = on; }
    public int m_20146_() { return air; }
    public boolean m_6147_() { return m_9236_().m_8055_(m_20183_()).m_204336_(BlockTags.f_13082_); }
    /** isFallFlying: elytra flight is not modelled */
    public boolean m_21255_() { return false; }

    @Override
    public void m_6858_(boolean on) {
        super.m_6858_(on);
        AttributeInstance s = m_21051_(Attributes.f_22279_);
        s.m_22120_(SPRINT);
        if (on) s.m_22118_(new AttributeModifier(SPRINT, "Sprinting speed boost", 0.3, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    // ---- attributes ----------------------------------------------------------------------------
    public AttributeInstance m_21051_(Attribute a) { return attributes.computeIfAbsent(a, k -> new AttributeInstance(k, supplier.base(k))); }
    public double m_21133_(Attribute a) { return m_21051_(a).m_22135_(); }
    public double m_21172_(Attribute a) { return m_21051_(a).m_22115_(); }
    public int m_21230_() { return (int) m_21133_(Attributes.f_22284_); }
    public int getArmorValue() { return m_21230_(); }

    // ---- health, damage, death -------------------------------------------------------------------
    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0, Math.min(h, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float a) { absorption = Math.max(0, a); }
    @Nullable public DamageSource m_21225_() { return lastDamageSource; }
    /** handleDamageEvent: the client learns of a hit the server dealt (hurt time, last damage source) */
    public void handleDamageEvent(DamageSource source) { f_20916_ = 10; lastDamageSource = source; }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21234_() { return arrowCount; }
    public void m_21317_(int n) { arrowCount = n; }

    /** heal: posts LivingHealEvent and heals by its amount unless cancelled. */
    public void m_5634_(float amount) {
        LivingHealEvent e = new LivingHealEvent(this, amount);
        if (!MinecraftForge.EVENT_BUS.post(e) && e.getAmount() > 0 && health > 0) m_21153_(health + e.getAmount());
    }

    /** hurt: hurt cooldown, armour, resistance and absorption as Minecraft does; dies inside at 0 health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No Forge attack, hurt or damage event is posted, and there is no shield blocking, fire
        // resistance check or knockback, all of which Minecraft's hurt has.
        if (m_9236_().f_46443_ || m_213877_() || m_21224_()) return false;
        if (m_5803_()) m_5796_();
        float dealt = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            f_19802_ = 20;
            f_20916_ = 10;
        }
        lastHurt = amount;
        // Armour reduces every damage type here; Minecraft skips types tagged as bypassing armour
        // and also wears the armour down.
        double armor = m_21133_(Attributes.f_22284_), tough = m_21133_(Attributes.f_22285_);
        dealt *= (float) (1 - Math.min(20, Math.max(armor / 5, armor - dealt / (2 + tough / 4))) / 25);
        // Resistance takes a fifth a level; the kill type (the one that passes invulnerability) passes it too
        MobEffectInstance res = m_21124_(net.minecraft.world.effect.MobEffects.f_19606_);
        if (res != null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_))
            dealt *= Math.max(0, 1 - (res.m_19564_() + 1) * 0.2f);
        float left = Math.max(dealt - absorption, 0);
        absorption = Math.max(absorption - dealt, 0);
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity by) {
            lastHurtByMob = by;
            by.lastHurtMob = this;
        }
        m_21153_(health - left);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die: posts LivingDeathEvent; unless cancelled, drops the custom loot on the server. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // Only the custom loot is dropped, with looting 0. There is no loot table, equipment,
        // experience or LivingDropsEvent as in Minecraft.
        if (!m_9236_().f_46443_) m_7472_(source, 0, lastHurtByMob instanceof Player);
    }

    /** dropCustomDeathLoot */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    /** kill */
    public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // There is no LivingFallEvent and no Jump Boost reduction. For example, a 5.5-block fall
        // gives ceil(2.5 × 1) = 3 damage.
        int damage = (int) Math.ceil((distance - 3) * multiplier);
        return damage > 0 && m_6469_(source, damage);
    }

    // ---- effects ---------------------------------------------------------------------------------
    public boolean m_7292_(MobEffectInstance e) {
        MobEffectInstance old = effects.get(e.m_19544_());
        // A weaker instance, or an equal one that is not longer, is refused, and no Forge event is
        // posted. Minecraft keeps a weaker but longer one hidden for later and posts
        // MobEffectEvent.Applicable and Added.
        if (old != null && (old.m_19564_() > e.m_19564_() || old.m_19564_() == e.m_19564_() && old.m_19557_() >= e.m_19557_())) return false;
        effects.put(e.m_19544_(), e);
        e.m_19544_().addAttributeModifiers(this, e.m_19564_());
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    /** removeEffect: posts MobEffectEvent.Remove and removes the effect unless cancelled. */
    public boolean m_21195_(MobEffect effect) {
        if (!effects.containsKey(effect) || MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effects.get(effect)))) return false;
        effects.remove(effect);
        effect.removeAttributeModifiers(this);
        return true;
    }

    // ---- hands and equipment -----------------------------------------------------------------------
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack getOffhandItem() { return m_21206_(); }
    /** swing: no arm animation here */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {}
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    /** take: the pick-up animation, nothing to show here */
    public void m_7938_(Entity item, int count) {}
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    /** stopUsingItem */
    public void m_5810_() { useItem = ItemStack.f_41583_; }
    /** isBlocking: raising a shield */
    public boolean m_21254_() { return m_6117_() && useItem.m_41720_() == Items.f_42740_; }
    public boolean isBlocking() { return m_21254_(); }

    // ---- sleeping, sight, brain --------------------------------------------------------------------
    public boolean m_5803_() { return sleepingPos != null; }
    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }
    public void m_5802_(BlockPos pos) {
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
        setPos(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20256_(Vec3.f_82478_);
    }
    public void m_5796_() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    /** hasLineOfSight: eye to eye, within 128 blocks, no block in between. */
    public boolean m_142582_(Entity e) {
        Vec3 from = m_146892_(), to = e.m_146892_();
        return e.m_9236_() == m_9236_() && from.m_82557_(to) <= 128 * 128 && m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    public Brain m_6274_() { return brain; }

    // ---- saving ------------------------------------------------------------------------------------
    @Override
    public void m_7380_(CompoundTag tag) {
        // Only health is saved; effects, attributes, absorption and the rest are lost over a save
        // and load, unlike in Minecraft.
        tag.m_128347_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // as saved: a bigger maximum may be restored after this (Todd's wolf form)
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }
}
