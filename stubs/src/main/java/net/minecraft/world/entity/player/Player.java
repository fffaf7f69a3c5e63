// Stand-in for Minecraft's Player: plain, only what this mod calls; inventory, abilities, food,
// sleeping and its pose, posting Forge's PlayerTickEvent around each tick.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    /** the player's profile: only its name is read */
    public record GameProfile(UUID getId, String getName) {}

    /** inventoryMenu: only its 2x2 crafting grid is read */
    public static class Menu {
        private final List<ItemStack> craft = Inventory.empty(4);

        public List<ItemStack> m_39730_() { return craft; }
    }

    public final Menu f_36095_ = new Menu();
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData food = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    @Nullable private Pose forcedPose;
    private int sleepCounter;

    public Player(Level level, String name, UUID id) {
        super(null, level);
        profile = new GameProfile(id, name);
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
        m_21051_(Attributes.f_22281_).m_22100_(1);
    }

    /** tick, between PlayerTickEvent START and END */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // Unlike vanilla's tick, nothing here drains hunger or heals the player through FoodData.
        super.m_8119_();
        sleepCounter = m_5803_() ? Math.min(100, sleepCounter + 1) : 0;
        // Only these four poses are chosen; vanilla also picks fall-flying and spin-attack poses.
        setPose(forcedPose != null ? forcedPose : m_5803_() ? Pose.SLEEPING : m_6069_() ? Pose.SWIMMING
                : m_6144_() ? Pose.CROUCHING : Pose.STANDING);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public UUID m_20148_() { return profile.getId(); }
    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    public GameProfile m_36316_() { return profile; }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return pose == Pose.CROUCHING ? EntityDimensions.m_20395_(0.6f, 1.5f)
                : pose == Pose.SWIMMING ? EntityDimensions.m_20395_(0.6f, 0.6f) : super.m_6972_(pose);
    }
    @Override
    protected float eyeHeight() { return m_20089_() == Pose.STANDING ? 1.62f : super.eyeHeight(); }
    /** Forge's setForcedPose: a pose kept whatever the player does (null lets go) */
    public void setForcedPose(@Nullable Pose pose) { forcedPose = pose; }
    /**
     * Always the right arm; vanilla reads the player's own main-arm setting.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    /** isModelPartShown: no skin settings here, all parts show */
    public boolean m_36170_(PlayerModelPart part) { return true; }

    // ---- game mode ---------------------------------------------------------------------------------
    public Abilities m_150110_() { return abilities; }
    /**
     * Vanilla takes creative and spectator from the game mode; here both come only from the two
     * ability flags.
     */
    public boolean m_7500_() { return abilities.f_35937_; }
    /** isSpectator: invulnerable without building is spectator mode */
    public boolean m_5833_() { return abilities.f_35934_ && !abilities.f_35937_; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return (!abilities.f_35934_ || source.m_269533_(DamageTypeTags.f_268738_)) && super.m_6469_(source, amount);
    }

    // ---- items -------------------------------------------------------------------------------------
    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return food; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return inventory.slots.get(inventory.slot(slot)); }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { inventory.slots.set(inventory.slot(slot), stack); }

    /** drop: thrown from the eyes along the look */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        // Vanilla adds random spread and a pickup delay, and gives null for an empty stack; here
        // the throw is exact and any stack spawns.
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        Vec3 look = m_20154_();
        e.m_20334_(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3);
        m_9236_().m_7967_(e);
        return e;
    }

    // ---- sleeping ----------------------------------------------------------------------------------
    /** isSleepingLongEnough: asleep for 100 ticks, as the night skip asks */
    public boolean m_36317_() { return m_5803_() && sleepCounter >= 100; }
    /** stopSleepInBed */
    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
        sleepCounter = wakeImmediately ? 0 : 100;
        m_5796_();
    }
}
