/*
 * Runs Todd, a mob whose behaviour comes from his own part objects rather than goals: each part is
 * built in the constructor with this Todd and stepped from m_8024_ in a fixed order. Synced entity
 * data carries his mode, form and several flags, so the client's animation, axe and hit box follow
 * the server. Actions travel to clients as entity events whose id is 70 plus the Action ordinal;
 * there they start GeckoLib clips and mark a recent action that keeps the axe out. Damage, death,
 * loot, unloading and clicks are handed on to Combat, Form, Veil, Arrival, Conversation and the
 * director. His work state is written to and read back from the saved tag.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddRegistry;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Needs;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.LeaveAct;
import com.example.toddfang.todd.act.TalkAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Todd: a GeckoLib-animated pathfinder mob with a human and a werewolf form, driven by his
 * own parts (director, legs, senses, brain, combat and the rest) rather than vanilla goals.
 */
public class Todd extends PathfinderMob implements GeoEntity {
    /**
     * Stored by ordinal in DATA_FORM and in the saved "Form" byte, so the order HUMAN 0,
     * TRANSFORMING 1, WOLF 2 must stay fixed; every reader bounds the index to 0..2 before using
     * it.
     */
    public enum Shape { HUMAN, TRANSFORMING, WOLF }

    /** the authored action clips; from SHIFT_WEIGHT on they are idle "life" clips */
    public enum Action {
        /**
         * Ordinals double as entity event ids (EVENT_ACTION 70 plus ordinal, cast to byte). The
         * enum can therefore hold at most 58 constants, since 70 + 57 = 127; the 24 here use ids
         * 70 to 93.
         */
        CHOP,
        BASH,
        KICK,
        EXECUTE,
        KNOCK,
        SWING,
        HURT,
        THROW,
        SLASH,
        BACKSLASH,
        RISING,
        THRUST,
        SWEEP,
        SHIFT_WEIGHT,
        LOOK_AROUND,
        CHECK_AXE,
        WARM_HANDS,
        STRETCH,
        YAWN,
        WAVE,
        OFFER,
        CROUCH_BOB,
        MINE,
        PLACE;

        /**
         * True for SHIFT_WEIGHT (ordinal 13) and every later constant, for example YAWN at 18;
         * false for CHOP through SWEEP. Inserting a constant before SHIFT_WEIGHT moves this
         * boundary and every event id after it.
         */
        public boolean life() {
            return ordinal() >= SHIFT_WEIGHT.ordinal();
        }
    }

    // ---- synced state -------------------------------------------------------------------
    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135027_);
    /**
     * Holds a Shape ordinal, read back through formNow; a change here also refits the hit box on
     * clients through m_7350_.
     */
    private static final EntityDataAccessor<Byte> DATA_FORM =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> DATA_BANDAGED =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_EYES =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_EATING =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135035_);
    // armed = the axe is out; follows the mode (see syncMode)
    private static final EntityDataAccessor<Boolean> DATA_ARMED =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135035_);
    // veiled = players can't see him; synced so the client hides him too
    private static final EntityDataAccessor<Boolean> DATA_VEILED =
            SynchedEntityData.m_135353_(Todd.class, EntityDataSerializers.f_135035_);

    // the wolf form's frame: 1.1 wide, 2.6 tall
    public static final EntityDimensions WOLF_SIZE = EntityDimensions.m_20395_(1.1f, 2.6f);

    // ---- his parts (see the classes) -------------------------------------------------------
    /** his move control. */
    public final Gait gait;
    /**
     * Each part is constructed after gait and receives this Todd. The server step in m_8024_
     * decides their tick order, so code in one part that reads another part's state sees whatever
     * that part did earlier in the same step.
     */
    public final Legs legs;
    public final Mobility mobility;
    public final Director director;
    public final Senses senses;
    public final Brain brain;
    public final Combat combat;
    /** the thrown knives; what he carries drops on death. */
    public final Knives knives;
    public final Form form;
    public final Veil veil;
    public final Manner manner;

    // how far his head turns: less for the wolf
    @Override public int m_8085_() { return isWerewolf() ? 40 : 65; }

    /** his personal stocks. */
    public final Stock stock = new Stock();
    /** hunger. */
    public final Needs needs = new Needs();
    /** the player he is set on (hunting or talking to) */
    @Nullable private UUID markId;

    // ---- work state -----------------------------------------------------------------------
    /** his camp. */
    @Nullable public BlockPos camp;
    /**
     * Saved as "CampQuarter" next to "CampDay"; unlike camp, these two are always written, even
     * when camp is null.
     */
    public int campQuarter;
    /** the world day tied to his camp. */
    public long campDay;
    /** the mine he is digging: its mouth and face, his direction and steps taken. */
    @Nullable public BlockPos mineMouth, mineFace;
    /**
     * mineDir and mineSteps are always saved, while mineMouth and mineFace are written only when
     * non-null and load back as null when absent.
     */
    public int mineDir, mineSteps;
    /** generation number, saved with him. */
    private int gen;
    /** delayed tasks: {due tick, Runnable} */
    private final List<Object[]> later = new ArrayList<>();

    // ---- smooth client-side animation state ----------------------------------------------
    public float animSpeed, animPhase;
    /** 0 walk -> 1 run, smoothed */
    public float runBlend;
    /**
     * NaN means no earlier position yet. The first client tick therefore seeds animX and animZ and
     * measures a zero stride instead of a jump from the origin.
     */
    private double animX = Double.NaN, animZ;
    /** last action this Todd animated, and when: a recent action keeps the axe out */
    public int actionKind = -1, actionStart;

    /** when this Todd's axe was drawn; the axe is in hand DRAW_GRAB ticks later */
    public int drawStart = -100;
    /**
     * The value wantsAxe gave on the previous client tick; the draw clip plays only on the change
     * from false to true.
     */
    private boolean wasArmed;
    /**
     * Because drawStart starts at -100, axeInHand is true from the very first tick whenever
     * wantsAxe is, so a Todd that loads armed never waits out a draw.
     */
    public static final int DRAW_GRAB = 6;
    /**
     * One cache per Todd, made with this instance; getAnimatableInstanceCache hands it to
     * GeckoLib.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Runs on both sides. Navigation settings and path costs apply everywhere, but attributes, the
     * heal and the divine data are set only when f_46443_ is false; the class uses that same flag
     * elsewhere to tell client work from server work.
     */
    public Todd(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        GroundPathNavigation nav = (GroundPathNavigation) this.m_21573_();
        nav.m_26477_(true);
        nav.m_148214_(true);
        nav.m_7008_(true);
        this.m_21441_(BlockPathTypes.WATER, 4f);        // swims only when he must
        this.m_21441_(BlockPathTypes.WATER_BORDER, 2f);
        this.m_21441_(BlockPathTypes.DOOR_WOOD_CLOSED, 0f); // closed wooden doors cost nothing
        // run around hazards, never through: lava and burning blocks are closed to him,
        // fire danger is costly
        this.m_21441_(BlockPathTypes.LAVA, -1f);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1f);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 16f);
        this.m_21553_(false); // picks up no loot
        f_21364_ = 30; // experience dropped on death
        this.m_21530_(); // never despawns
        this.gait = new Gait(this);
        this.f_21342_ = gait; // Gait is his move control
        this.legs = new Legs(this);
        this.mobility = new Mobility(this);
        this.director = new Director(this);
        this.senses = new Senses(this);
        this.brain = new Brain(this);
        this.combat = new Combat(this);
        this.knives = new Knives(this);
        this.form = new Form(this);
        this.veil = new Veil(this);
        this.manner = new Manner(this);
        if (!level.f_46443_) {
            form.applyHumanAttributes();
            m_21153_(m_21233_()); // full AFTER setting max (construction-time heal)
            divineData();
        }
    }

    /** his reauthdivine data: the roll flag, the protections list and the hiding tag. */
    private void divineData() {
        // Builds the roll flag, a one-entry protections list and the hides_itself tag. It runs
        // from the server branch of the constructor and again from m_7378_ on every load.
        CompoundTag d = this.getPersistentData();
        d.m_128379_("reauthdivine:rolled", true);
        ListTag protections = new ListTag();
        protections.add(StringTag.m_129297_("reauthdivine:ambushing"));
        d.m_128365_("reauthdivine:protections", protections);
        this.m_20049_("reauthdivine:hides_itself");
    }

    /**
     * Base attribute values for the entity type. On each server-side Todd, the constructor then
     * calls form.applyHumanAttributes, and a load that finds the wolf form calls
     * form.applyWolfAttributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 11.0)
                .m_22268_(Attributes.f_22277_, 96.0)
                .m_22268_(Attributes.f_22278_, 0.5)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 2.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every synced key used by the getters and setters must be defined here with a default. A
        // new Todd starts in ROUTINE, HUMAN (form byte 0), unarmed, unveiled and with all flags
        // off.
        this.f_19804_.m_135372_(DATA_MODE, (byte)Mode.ROUTINE.ordinal());
        this.f_19804_.m_135372_(DATA_FORM, (byte)0);
        this.f_19804_.m_135372_(DATA_BANDAGED, false);
        this.f_19804_.m_135372_(DATA_EYES, false);
        this.f_19804_.m_135372_(DATA_EATING, false);
        this.f_19804_.m_135372_(DATA_ARMED, false);
        this.f_19804_.m_135372_(DATA_VEILED, false);
    }

    protected void m_8099_() {
        // no vanilla goals: his own parts drive him
    }

    /** steps up a full block and a bit without jumping. */
    @Override
    public float getStepHeight() {
        return 1.1f;
    }

    // ---- mode (synced for the client animator too) ---------------------------------------
    public Mode mode() {
        // Indexes Mode.values() after bounding the synced byte between 0 and the last ordinal, so
        // reordering Mode changes what both sides read for the same stored byte.
        return Mode.values()[Mth.m_14045_(this.f_19804_.m_135370_(DATA_MODE), 0, Mode.values().length - 1)];
    }

    void syncMode(Mode m) {
        // Sets the mode and the armed flag together, so right after a mode change DATA_ARMED
        // equals m.armed; a later setArmed call can still change it until the next syncMode.
        this.f_19804_.m_135381_(DATA_MODE, (byte)m.ordinal());
        setArmed(m.armed); // the axe follows the mode
    }

    // ---- form ------------------------------------------------------------------------------
    public Shape formNow() {
        return Shape.values()[Mth.m_14045_(this.f_19804_.m_135370_(DATA_FORM), 0, 2)];
    }

    public void setForm(Shape f) {
        // Refits the frame on the calling side at once; clients refit when the new DATA_FORM value
        // reaches them through m_7350_.
        this.f_19804_.m_135381_(DATA_FORM, (byte)f.ordinal());
        this.m_6210_(); // re-fit the frame
    }

    public boolean isWerewolf() {
        return formNow() == Shape.WOLF;
    }

    public boolean isTransforming() {
        return formNow() == Shape.TRANSFORMING;
    }

    public boolean isBandaged() {
        return this.f_19804_.m_135370_(DATA_BANDAGED);
    }

    public void setBandaged(boolean b) {
        this.f_19804_.m_135381_(DATA_BANDAGED, b);
    }

    public boolean glowEyes() {
        return this.f_19804_.m_135370_(DATA_EYES);
    }

    public void setGlowEyes(boolean b) {
        this.f_19804_.m_135381_(DATA_EYES, b);
    }

    public boolean isEating() {
        return this.f_19804_.m_135370_(DATA_EATING);
    }

    public void setEating(boolean b) {
        this.f_19804_.m_135381_(DATA_EATING, b);
    }

    /** hand the axe out or put it away. Synced: clients draw it too. */
    public void setArmed(boolean b) {
        // Written directly by syncMode on every mode change. wantsAxe on the client combines this
        // flag with recent actions and Combat's axeHandDown.
        this.f_19804_.m_135381_(DATA_ARMED, b);
    }

    public boolean armed() {
        return this.f_19804_.m_135370_(DATA_ARMED);
    }

    public boolean veiled() {
        return this.f_19804_.m_135370_(DATA_VEILED);
    }

    /**
     * Package-private, so only code in this package can change it; veiled() is public for readers
     * on either side.
     */
    void setVeiled(boolean v) {
        this.f_19804_.m_135381_(DATA_VEILED, v);
    }


    @Nullable
    public ServerPlayer mark() {
        // Looks the player up by UUID each call and returns them only when both checks on sp pass.
        // Otherwise it returns null but leaves markId set, so the same player counts as the mark
        // again once those checks pass.
        if (this.markId != null && this.m_9236_() instanceof ServerLevel sl) {
            Player p = sl.m_46003_(this.markId);
            return p instanceof ServerPlayer sp && sp.m_6084_() && !sp.m_5833_() ? sp : null;
        }
        return null;
    }

    @Nullable
    public UUID markId() {
        return markId;
    }

    public void setMark(@Nullable ServerPlayer p) {
        // Keeps only the UUID, never the player object; passing null clears the mark, and the id
        // is saved as "Mark".
        this.markId = p == null ? null : p.m_20148_();
    }

    public int gen() {
        return gen;
    }

    public void setGen(int g) {
        // Plain setter; the value goes to disk as "Gen" and comes back unchanged on load.
        this.gen = g;
    }

    /** run once, `tick` ticks from now */
    public void delayed(int tick, Runnable r) {
        // Stores the absolute due count, for example delayed(20, r) at f_19797_ 100 is due at 120
        // and runs on the first runLater call where f_19797_ is at least 120. A delay of 0 or less
        // runs on the next server step.
        later.add(new Object[]{f_19797_ + tick, r});
    }

    /** hostile modes and the wolf open any door; otherwise only when nobody is near it. */
    public boolean mayOpenDoor(BlockPos door) {
        // In a mode marked hostile, or as the wolf, this answers true without looking around the
        // door; otherwise Mobility.someoneNear decides.
        if (mode().hostile || isWerewolf()) {
            return true;
        }
        return !Mobility.someoneNear(this, door);
    }

    // ---- the brain ------------------------------------------------------------------------
    @Override
    public void m_8119_() {
        // super runs first; only the client-side animation bookkeeping is added here, and the
        // server logic lives in m_8024_.
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            tickClientAnim();
        }
    }

    /**
     * At 20 the brain and hunger step on every 20th server step, and senses on every 5th (f_19797_
     * divisible by 5).
     */
    private static final int BRAIN_EVERY = 20;
    private static final int SENSE_EVERY = 5;

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Due tasks run before any part ticks, so what they change is already visible to senses,
        // brain and the rest in this same step.
        runLater();
        if (f_19797_ % SENSE_EVERY == 0) {
            senses.tick();
        }
        // Runs on every step, unlike senses.tick, which runs only every SENSE_EVERY steps.
        senses.crouchWatch();
        // once a second
        if (f_19797_ % BRAIN_EVERY == 0) {
            brain.tick();
            // 20 / 1200.0 is about 0.0167 minutes per brain step: 60 steps of 20 ticks make one
            // minute of hunger.
            needs.tick(BRAIN_EVERY / 1200.0); // hunger, by minutes
        }
        // Form, director, veil and manner tick before movement, so a mode change or veil change
        // made here already shapes this step's legs and combat.
        form.tick();
        director.tick();
        veil.tick();
        manner.tick();
        // breaking through blocks takes the place of walking this tick
        if (!mobility.tickBreaking()) {
            legs.tick();
        }
        // Combat and knives tick after the movement has been done, or skipped for breaking.
        combat.tick();
        knives.tick();
        // swim up while moving in deep water, unless the goal lies well below him
        if (this.m_20069_() && this.m_204036_(FluidTags.f_13131_) > 0.4
                && this.legs.moving() && (this.legs.goal() == null
                        || this.legs.goal().f_82480_ > this.m_20186_() - 1.5)) {
            // For example, at y 64 a goal at y 63 passes (63 > 62.5), so he rises; a goal at y 62
            // fails, and he is left to sink toward it.
            this.m_21569_().m_24901_();
        }
    }

    /**
     * Two passes: removeIf first takes out every entry due by f_19797_, then the tasks run. A task
     * that calls delayed() therefore adds to later only after the removal has finished, and that
     * new entry waits for the next step.
     */
    private void runLater() {
        if (later.isEmpty()) {
            return;
        }
        List<Object[]> due = new ArrayList<>();
        later.removeIf(e -> {
            // e[0] was boxed from an int in delayed, so the cast back to int reads the due count.
            if ((int) e[0] <= f_19797_) {
                due.add(e);
                return true;
            }
            return false;
        });
        for (Object[] e : due) {
            ((Runnable) e[1]).run();
        }
    }

    /** position change -> smoothed limb-swing speed */
    private void tickClientAnim() {
        // Seeding here makes dx and dz zero on the first client tick.
        if (Double.isNaN(animX)) {
            animX = this.m_20185_();
            animZ = this.m_20189_();
        }
        double dx = this.m_20185_() - animX, dz = this.m_20189_() - animZ;
        animX = this.m_20185_();
        animZ = this.m_20189_();
        float d = (float)Math.sqrt(dx * dx + dz * dz);
        if (d > 1.5f) {
            d = 0f; // a teleport, not a stride
        }
        // Exponential smoothing: from 0 with a 0.3 stride, animSpeed becomes 0.105, then about
        // 0.173 on the next equal stride, approaching 0.3.
        animSpeed += (d - animSpeed) * 0.35f;
        animPhase += d;
        // Run counts as 1 when sprinting or when smoothed speed passes 0.25 for the human or 0.19
        // for the wolf; runBlend then moves 15% of the way toward it each tick.
        float run = (this.m_20142_() || animSpeed > (isWerewolf() ? 0.19f : 0.25f)) ? 1f : 0f;
        runBlend += (run - runBlend) * 0.15f;
        // play the draw on the unarmed -> armed edge, unless a fresh action already has
        // the axe out; the wolf has no axe
        boolean armedNow = wantsAxe();
        // The draw plays only on the edge, only when no action from the last 40 ticks has already
        // brought the axe out, and never as the wolf.
        if (armedNow && !wasArmed && !recentAction() && !isWerewolf()) {
            drawStart = f_19797_;
            triggerAnim("human_action", "draw");
        }
        wasArmed = armedNow;
    }

    /** is the axe out? (armed, or mid-action) */
    public boolean wantsAxe() {
        // Combat's axeHandDown overrides both sources, so the axe is away whenever it reports
        // true, even while armed.
        return (armed() || this.recentAction()) && !combat.axeHandDown();
    }

    /** did he play an action clip in the last 40 ticks */
    private boolean recentAction() {
        // actionKind -1 means no action yet. For example, an action at 200 keeps this true up to
        // 239 and false from 240.
        return actionKind >= 0 && f_19797_ - actionStart < 40;
    }

    /** is the draw finished, so the axe is in his hand? */
    public boolean axeInHand() {
        // For example, a draw started at 100 puts the axe in hand from 106, when 106 - 100 reaches
        // DRAW_GRAB.
        return wantsAxe() && (f_19797_ - drawStart) >= DRAW_GRAB;
    }

    /** an authored action: broadcast the clip to the clients (human form only) */
    public void playAction(Action a) {
        // As the wolf, nothing is sent, so neither clients nor recentAction see the clip.
        if (!isWerewolf()) {
            this.m_9236_().m_7605_(this, (byte)(EVENT_ACTION + a.ordinal()));
        }
    }

    // entity events: EVENT_WINK winks, EVENT_ACTION + ordinal plays an Action
    private static final byte EVENT_ACTION = 70;
    /**
     * One below the action range 70 to 93, so a wink can never be read as an action.
     */
    private static final byte EVENT_WINK = 69;
    /**
     * -1 keeps winking() false until the first wink event arrives.
     */
    private int winkUntil = -1;

    @Override
    public void m_7822_(byte id) {
        // A wink lasts 24 ticks from its arrival, for example winking() holds from 500 through
        // 523.
        if (id == EVENT_WINK) {
            winkUntil = f_19797_ + 24;
            return;
        }
        // Ids outside 70 to 70 + Action count - 1 go to the superclass handler; only ids in that
        // range are treated as actions.
        if (id >= EVENT_ACTION && id < EVENT_ACTION + Action.values().length) {
            Action a = Action.values()[id - EVENT_ACTION];
            // SWING, HURT, KNOCK and life clips play without being recorded, so they never keep
            // the axe out through recentAction.
            if (a != Action.SWING && a != Action.HURT && a != Action.KNOCK && !a.life()) {
                actionKind = a.ordinal();
                actionStart = f_19797_;
            }
            // The clip name is the constant in lower case, for example BACKSLASH triggers
            // "backslash" on the "human_action" controller.
            triggerAnim("human_action", a.name().toLowerCase(Locale.ROOT));
        } else {
            super.m_7822_(id);
        }
    }

    @Override
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // On the server every swing through here also broadcasts SWING, which plays its clip
        // without setting actionKind.
        super.m_21011_(hand, updateSelf);
        if (!this.m_9236_().f_46443_) {
            playAction(Action.SWING);
        }
    }

    public void wink() {
        // Winks are sent only from the server and only in human form; the client side of the event
        // sets winkUntil.
        if (!this.m_9236_().f_46443_ && !isWerewolf()) {
            this.m_9236_().m_7605_(this, EVENT_WINK);
        }
    }

    public boolean winking() {
        return f_19797_ < winkUntil;
    }

    /** trigger a clip on the wolf controller from the server */
    public void triggerWolfAnim(String anim) {
        if (!this.m_9236_().f_46443_) {
            triggerAnim("wolf", anim);
        }
    }

    // ---- damage ---------------------------------------------------------------------------
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Clients pass straight through to the superclass, so the scene filter, the transform
        // reduction and all reactions run only on the server.
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }
        // in a scene only damage carrying this tag gets through
        if (mode() == Mode.SCENE && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        // While TRANSFORMING, 20 damage becomes 5; the scene filter above has already run on the
        // full amount.
        if (isTransforming()) {
            amount *= 0.25f; // a quarter of the damage while he turns
        }
        boolean hit = super.m_6469_(source, amount);
        // Reactions need both a landed hit and a Todd still alive afterwards, so a killing blow
        // skips the veil drop, clips and retaliation.
        if (hit && this.m_6084_()) {
            veil.drop(); // any hit ends the veil
            playAction(Action.HURT);
            if (isWerewolf()) {
                triggerWolfAnim("hurt");
            }
            // a hit from a non-creative player is noticed and answered
            if (source.m_7639_() instanceof ServerPlayer sp && !sp.m_7500_()) {
                senses.spotted(sp);
                onAttackedBy(sp);
            }
        }
        return hit;
    }

    /** a hit is evidence against the attacker; an Authority sends him fleeing, anyone else
        is hunted unless he is already hunting, transforming, fleeing, in a scene or vanishing
        after a faked death. */
    private void onAttackedBy(ServerPlayer sp) {
        // The evidence is recorded before any other check, so it is noted even when he flees or is
        // already busy.
        Bond.observe(sp, Theory.Evidence.ATTACKED_ME);
        if (Authority.avoids(this, sp)) {
            director.go(Mode.FLEE, new FleeAct(this, sp),
                    "hit by an Authority");
            return;
        }
        Mode m = mode();
        // These modes keep their current act, so a hit neither retargets an ongoing hunt nor
        // breaks a flight, transform, scene or the vanishing of a faked death.
        if (m == Mode.HUNT || m == Mode.TRANSFORM || m == Mode.FLEE
                || m == Mode.SCENE || director.act() instanceof LeaveAct l && l.vanishes()) {
            return;
        }
        // The mark is set before director.go, so the new hunt starts with markId already naming
        // the attacker.
        this.setMark(sp);
        director.go(Mode.HUNT, new HuntAct(this, sp, "self"),
                "hit by " + sp.m_7755_().getString());
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The strike goes to combat.hit; superHurtTarget gives Combat the superclass strike
        // without calling back into this override.
        return combat.hit(target); // the strike itself lives in Combat
    }

    boolean superHurtTarget(Entity target) {
        return super.m_7327_(target);
    }

    // ---- death: Form may let him survive it ---------------------------------------------
    @Override
    public void m_6667_(DamageSource source) {
        // When form.trySurvive returns true on the server, the superclass death never runs and
        // form.died is skipped too.
        if (!this.m_9236_().f_46443_ && form.trySurvive(source)) {
            return;
        }
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_) {
            form.died(source);
        }
    }

    // ---- loot: his axe and his knives ----------------------------------------------------
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // One axe always drops, plus one knife for each knife knives.count() reports at death; the
        // looting and recentlyHit arguments change only the superclass drops.
        super.m_7472_(source, looting, recentlyHit);
        this.m_19983_(new ItemStack(ToddItems.TODD_AXE.get()));

        for (int i = 0; i < knives.count(); i++) {
            this.m_19983_(new ItemStack(ToddItems.TODD_KNIFE.get()));
        }
    }

    /**
     * The first three blocks are taken off before the superclass sees the fall: 5 blocks count as
     * 2, and 3 or fewer as 0.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // the first three blocks of a fall are free
        return super.m_142535_(Math.max(0, distance - 3f), multiplier, source);
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    /** unloaded with his chunk while alive: Arrival keeps him instead of losing him. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only on the server, only for the chunk-unload reason and only while alive is he stashed,
        // and that happens before the superclass removal runs.
        if (!this.m_9236_().f_46443_ && reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                && this.m_6084_()) {
            Arrival.stash(this);
        }
        super.m_142687_(reason);
    }

    /** never despawns by distance */
    public boolean m_6785_(double distance) {
        return false;
    }

    protected boolean m_8028_() {
        return false;
    }

    /** the tie goes to Conversation; otherwise a click may start a talk. */
    @Override
    protected InteractionResult m_6071_(
            Player player,
            InteractionHand hand) {
        // Clients return right away, so the tie handoff and any talk start only on the server.
        if (this.m_9236_().f_46443_) {
            return InteractionResult.m_19078_(true);
        }
        if (player instanceof ServerPlayer sp) {
            // The tie check comes before the brain check, so holding the tie always goes to
            // Conversation and never starts a talk.
            if (player.m_21120_(hand).m_150930_(ToddItems.KATYA_TIE.get())) {
                Conversation.giveKatyaTie(this, sp, hand);
                return InteractionResult.CONSUME;
            }
            // the brain decides whether a click opens a conversation
            if (brain.mayTalkOnClick(sp)) {
                setMark(sp);
                director.go(Mode.TALK, new TalkAct(this, sp, null),
                        "you talked to him");
            }
            // CONSUME is returned whether or not a talk started, so a declined click is still used
            // up.
            return InteractionResult.CONSUME;
        }
        // Reached only on the server with a player that is not a ServerPlayer.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Every pose uses WOLF_SIZE as the wolf; in human form the superclass size for the pose
        // applies.
        return isWerewolf() ? WOLF_SIZE : super.m_6972_(pose);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Other synced keys pass through unchanged; only a form change refits the frame on the
        // receiving side.
        if (DATA_FORM.equals(key)) {
            this.m_6210_(); // re-fit the frame when the form syncs
        }
    }

    /** the wolf body has its own voice */
    protected SoundEvent m_7975_(DamageSource source) {
        return isWerewolf() ? SoundEvents.f_12621_
                : SoundEvents.f_12323_;
    }

    protected SoundEvent m_5592_() {
        return isWerewolf() ? SoundEvents.f_12618_
                : SoundEvents.f_12322_;
    }

    /** no step sounds while crouching */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        if (!this.m_6144_()) {
            super.m_7355_(pos, state);
        }
    }

    // ---- persistence ---------------------------------------------------------------------
    @Override
    public void m_7380_(CompoundTag tag) {
        // Mark, Camp, MineMouth and MineFace are written only when set, and the positions are
        // stored as packed longs. Knives and form add their own entries to the same tag last.
        super.m_7380_(tag);
        if (this.markId != null) {
            tag.m_128362_("Mark", this.markId);
        }
        if (this.camp != null) {
            tag.m_128356_("Camp", this.camp.m_121878_());
        }
        tag.m_128405_("CampQuarter", this.campQuarter);
        tag.m_128356_("CampDay", this.campDay);
        tag.m_128365_("Stock", stock.save());
        tag.m_128347_("Hunger", needs.value());
        if (this.mineMouth != null) {
            tag.m_128356_("MineMouth", this.mineMouth.m_121878_());
        }
        if (this.mineFace != null) {
            tag.m_128356_("MineFace", this.mineFace.m_121878_());
        }
        tag.m_128405_("MineDir", this.mineDir);
        tag.m_128405_("MineSteps", this.mineSteps);
        tag.m_128405_("Gen", this.gen);
        // The current form is saved as its ordinal, so a Todd saved while TRANSFORMING stores 1.
        tag.m_128344_("Form", (byte)formNow().ordinal());
        tag.m_128379_("Bandaged", isBandaged());
        knives.save(tag);
        form.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each optional key is read only if present; otherwise the field loads back as null.
        this.markId = tag.m_128403_("Mark") ? tag.m_128342_("Mark") : null;
        this.camp = tag.m_128441_("Camp") ? BlockPos.m_122022_(tag.m_128454_("Camp")) : null;
        this.campQuarter = tag.m_128451_("CampQuarter");
        this.campDay = tag.m_128454_("CampDay");
        stock.load(tag.m_128469_("Stock"));
        needs.set(tag.m_128459_("Hunger"));
        this.mineMouth = tag.m_128441_("MineMouth") ? BlockPos.m_122022_(tag.m_128454_("MineMouth")) : null;
        this.mineFace = tag.m_128441_("MineFace") ? BlockPos.m_122022_(tag.m_128454_("MineFace")) : null;
        this.mineDir = tag.m_128451_("MineDir");
        this.mineSteps = tag.m_128451_("MineSteps");
        divineData(); // re-assert his divine data on every load
        this.gen = tag.m_128451_("Gen");
        // Saved 2 loads as WOLF; saved 0 or 1 loads as HUMAN, so a half-finished transform
        // restarts in human form. An out-of-range byte is bounded to 0..2 first, so 7 becomes 2,
        // which is WOLF.
        setForm(Shape.values()[Mth.m_14045_(tag.m_128445_("Form"), 0, 2)] == Shape.WOLF
                ? Shape.WOLF : Shape.HUMAN); // never reload mid-transform
        setBandaged(tag.m_128471_("Bandaged"));
        knives.load(tag);
        form.load(tag);
        // Applied after knives and form have loaded, and only for the wolf; the human attributes
        // were already set in the constructor.
        if (isWerewolf()) {
            form.applyWolfAttributes(); // the wolf stats follow his form
        }
    }

    // ---- animation (GeckoLib) ------------------------------------------------------------
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // ToddAnimations registers the controllers, including "human_action" and "wolf", which
        // triggerAnim names.
        ToddAnimations.register(this, controllers);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** is he within `fovDegrees` of the player's look and in their line of sight? */
    public boolean seenBy(Player p, double fovDegrees) {
        // fovDegrees is measured from the centre of the look, so 30 accepts directions whose unit
        // dot product with the look exceeds cos 30°, about 0.866, a 60° cone in all. Under 0.001
        // apart he counts as seen without a line-of-sight check, which also avoids dividing by
        // that near-zero distance.
        Vec3 look = p.m_20252_(1.0f).m_82541_();
        Vec3 to = this.m_146892_().m_82546_(p.m_146892_());
        double dist = to.m_82553_();
        if (dist < 0.001) {
            return true;
        }
        return look.m_82526_(to.m_82490_(1.0 / dist)) > Math.cos(Math.toRadians(fovDegrees))
                && p.m_142582_(this);
    }

    /** is `e` a Todd, by entity type */
    public static boolean isTodd(@Nullable Entity e) {
        // Matches only the exact registered TODD type, so a null entity, or any entity of another
        // type, gives false.
        return e != null && e.m_6095_() == ToddRegistry.TODD.get();
    }
}
