// Stand-in for Minecraft's Entity: plain, only what this mod calls; real state, simple box physics.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }

    private static int nextId;
    private static final EntityDimensions PLAIN = EntityDimensions.m_20395_(0.6f, 1.8f), SLEEPING = EntityDimensions.m_20395_(0.2f, 0.2f);

    private final EntityType<?> type;
    private final Level level;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean onGround, sprinting, shiftKeyDown, swimming, invisible;
    private float fallDistance;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dims;
    @Nullable private RemovalReason removal;
    @Nullable private Entity vehicle;
    @Nullable private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    /** tickCount, invulnerableTime, hasImpulse, yRotO, xRotO, horizontalCollision */
    public int f_19797_, f_19802_;
    public boolean f_19812_, f_19862_;
    public float f_19859_, f_19860_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        this.dims = m_6972_(pose);
    }

    /** defineSynchedData */
    protected void m_8097_() {}
    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> key) {}
    /** handleEntityEvent */
    public void m_7822_(byte id) {}
    /** playStepSound: no sound here */
    protected void m_7355_(BlockPos pos, BlockState state) {}

    /** tick: the entity's own step; subclasses add theirs. */
    public void m_8119_() {
        f_19797_++;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public RandomSource m_217043_() { return level.f_46441_; }
    public RandomSource getRandom() { return m_217043_(); }
    public DamageSources m_269291_() { return new DamageSources(); }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    /**
     * Gives the type's id as literal text, or the class name when there is no type; Minecraft
     * gives the custom name if one is set, else the type's translatable name.
     */
    public Component m_7755_() { return Component.m_237113_(type != null ? type.id : getClass().getSimpleName()); }
    /** hasCustomName: names are never set here. */
    public boolean m_8077_() { return false; }

    // ---- position, rotation, motion -------------------------------------------------------
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double getY() { return m_20186_(); }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + eyeHeight(); }
    /**
     * Eyes always sit at 0.85 of the height here, while Minecraft lets each type set its own, such
     * as 1.62 for a standing player.
     */
    protected float eyeHeight() { return dims.height * 0.85f; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 getEyePosition() { return m_146892_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** getOnPos: the block under the feet */
    public BlockPos m_20097_() { return BlockPos.m_274561_(x, y - 0.2, z); }
    public int m_146904_() { return (int) Math.floor(y); }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 getViewVector(float partial) { return m_20252_(partial); }
    public Vec3 m_20154_() { return m_20252_(1); }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 m) { motion = m; }
    public void m_20334_(double mx, double my, double mz) { motion = new Vec3(mx, my, mz); }

    protected void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** moveTo */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        f_19859_ = yRot = yaw;
        f_19860_ = xRot = pitch;
    }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public double m_20238_(Vec3 v) { return m_20182_().m_82557_(v); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public float distanceTo(Entity e) { return m_20270_(e); }

    // ---- size ------------------------------------------------------------------------------
    public EntityDimensions m_6972_(Pose p) { return p == Pose.SLEEPING ? SLEEPING : type != null ? type.size : PLAIN; }
    /** refreshDimensions */
    public void m_6210_() { dims = m_6972_(pose); }
    public Pose m_20089_() { return pose; }
    protected void setPose(Pose p) { if (p != pose) { pose = p; m_6210_(); } }
    public float m_20205_() { return dims.width; }
    public float getBbWidth() { return m_20205_(); }
    public float m_20206_() { return dims.height; }
    public float getBbHeight() { return m_20206_(); }
    public AABB m_20191_() {
        double w = dims.width / 2;
        return new AABB(new Vec3(x - w, y, z - w), new Vec3(x + w, y + dims.height, z + w));
    }
    /** Forge's step height: living entities step 0.6 */
    public float getStepHeight() { return this instanceof LivingEntity ? 0.6f : 0f; }

    // ---- flags -------------------------------------------------------------------------------
    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return m_20096_(); }
    public boolean m_20142_() { return sprinting; }
    public boolean isSprinting() { return m_20142_(); }
    public void m_6858_(boolean on) { sprinting = on; }
    public void setSprinting(boolean on) { m_6858_(on); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean on) { shiftKeyDown = on; }
    public boolean m_6069_() { return swimming; }
    public void m_20282_(boolean on) { swimming = on; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean on) { invisible = on; }
    /** isOnFire: fire is not modelled */
    public boolean m_6060_() { return false; }

    /** getFluidHeight: from the feet up to the top of the fluid column they stand in. */
    public double m_204036_(TagKey<Fluid> fluid) {
        // Counts whole fluid blocks straight up from the feet block and ignores how full each one
        // is; Minecraft measures the fluid's real height across the bounding box.
        BlockPos feet = m_20183_();
        int top = feet.m_123342_();
        while (level.m_6425_(new BlockPos(feet.m_123341_(), top, feet.m_123343_())).m_205070_(fluid)) top++;
        return top == feet.m_123342_() ? 0 : top - y;
    }
    public boolean m_20069_() { return m_204036_(FluidTags.f_13131_) > 0; }
    public boolean isInWater() { return m_20069_(); }

    // ---- riding -------------------------------------------------------------------------------
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20329_(Entity v) {
        // An entity that is already riding is refused here, where Minecraft dismounts it and rides
        // the new vehicle; the vehicle also gets no passenger and no event is posted.
        if (v == this || vehicle != null) return false;
        vehicle = v;
        return true;
    }
    public void m_8127_() { vehicle = null; }

    // ---- removal -----------------------------------------------------------------------------
    public void m_142687_(RemovalReason reason) { removal = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removal != null; }
    public boolean m_6084_() { return !m_213877_(); }

    // ---- damage hooks (living entities fill them) ----------------------------------------------
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    /** spawnAtLocation */
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) {
        // Spawns even an empty stack, and on the client too, where Minecraft returns null in both
        // cases.
        var item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    // ---- movement ------------------------------------------------------------------------------
    /** Moves by d, stopping at non-air, non-fluid blocks and stepping up to getStepHeight on the
     *  ground; sets onGround, horizontal collision and fall distance. True when blocked. */
    protected boolean move(Vec3 d) {
        double[] w = {d.f_82479_, d.f_82480_, d.f_82481_}, g = sweep(x, y, z, w);
        float step = getStepHeight();
        if (step > 0 && (g[0] != w[0] || g[2] != w[2]) && (onGround || w[1] < 0 && g[1] != w[1])) {
            double up = sweep(x, y, z, new double[]{0, step, 0})[1];
            double[] s = sweep(x, y + up, z, new double[]{w[0], 0, w[2]});
            s[1] = up + sweep(x + s[0], y + up, z + s[2], new double[]{0, -up + Math.min(0, w[1]), 0})[1];
            if (s[0] * s[0] + s[2] * s[2] > g[0] * g[0] + g[2] * g[2]) g = s;
        }
        setPos(x + g[0], y + g[1], z + g[2]);
        f_19862_ = g[0] != w[0] || g[2] != w[2];
        onGround = w[1] < 0 && g[1] != w[1];
        motion = new Vec3(g[0] != w[0] ? 0 : w[0], g[1] != w[1] ? 0 : w[1], g[2] != w[2] ? 0 : w[2]);
        if (m_20069_()) fallDistance = 0;
        else if (!onGround && g[1] < 0) fallDistance -= g[1];
        if (onGround && fallDistance > 0) {
            // Fall damage uses the generic damage source, where Minecraft passes the fall source.
            m_142535_(fallDistance, 1f, m_269291_().m_269264_());
            fallDistance = 0;
        }
        return f_19862_ || g[1] != w[1];
    }

    /** The move w from (px,py,pz) clipped axis by axis, y first. */
    private double[] sweep(double px, double py, double pz, double[] w) {
        double[] p = {px, py, pz}, r = new double[3];
        for (int a : new int[]{1, 0, 2}) {
            r[a] = clip(p, a, w[a]);
            p[a] += r[a];
        }
        return r;
    }

    /** How far the box at p may go by d along axis a before a block's collision shape (open doors and
     *  torches have none; a carpet or bed is low); blocks it is already inside do not stop it. */
    private double clip(double[] p, int a, double d) {
        if (d == 0) return 0;
        double hw = dims.width / 2, e = 1e-7;
        double[] lo = {p[0] - hw, p[1], p[2] - hw}, hi = {p[0] + hw, p[1] + dims.height, p[2] + hw};
        double[] sl = lo.clone(), sh = hi.clone();
        if (d > 0) sh[a] += d; else sl[a] += d;
        int[] q = new int[3];
        for (q[0] = (int) Math.floor(sl[0] + e); q[0] < Math.ceil(sh[0] - e); q[0]++)
            for (q[1] = (int) Math.floor(sl[1] + e); q[1] < Math.ceil(sh[1] - e); q[1]++)
                for (q[2] = (int) Math.floor(sl[2] + e); q[2] < Math.ceil(sh[2] - e); q[2]++) {
                    BlockPos b = new BlockPos(q[0], q[1], q[2]);
                    var shape = level.m_8055_(b).m_60812_(level, b);
                    // Blocks that hold any fluid are skipped, so a waterlogged slab does not
                    // collide here, unlike in Minecraft. Other blocks count as the one box spanned
                    // by their shape's min and max, so a stair stops like a full block, and
                    // entities such as boats never collide.
                    if (shape.m_83281_() || !level.m_6425_(b).m_76178_()) continue;
                    double[] bl = new double[3], bh = new double[3];
                    boolean across = true;
                    for (var x : net.minecraft.core.Direction.Axis.values()) {
                        int o = x.ordinal();
                        bl[o] = q[o] + shape.m_83288_(x);
                        bh[o] = q[o] + shape.m_83297_(x);
                        if (o != a && (bh[o] <= lo[o] + e || bl[o] >= hi[o] - e)) across = false;
                    }
                    if (!across) continue;
                    if (d > 0 && bl[a] >= hi[a] - e) d = Math.min(d, bl[a] - hi[a]);
                    else if (d < 0 && bh[a] <= lo[a] + e) d = Math.max(d, bh[a] - lo[a]);
                }
        return d;
    }

    // ---- tags, persistent data, saving ---------------------------------------------------------
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.add(tag); }
    /** Forge's persistent data, saved as "ForgeData" */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position and rotation are saved as separate X, Y, Z, Yaw and Pitch doubles, not as
        // Minecraft's Pos and Rotation lists, and motion, fall distance and air are not saved.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        tag.m_128362_("UUID", m_20148_());
        tag.m_128365_("ForgeData", getPersistentData());
        // Tags are saved as a compound of true flags keyed by tag name, not as Minecraft's list of
        // strings.
        CompoundTag t = new CompoundTag();
        tags.forEach(s -> t.m_128379_(s, true));
        tag.m_128365_("Tags", t);
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), (float) tag.m_128459_("Yaw"), (float) tag.m_128459_("Pitch"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        persistentData = tag.m_128469_("ForgeData");
        tags.clear();
        tags.addAll(tag.m_128469_("Tags").m_128431_());
        m_7378_(tag);
    }

    /** addAdditionalSaveData */
    public void m_7380_(CompoundTag tag) {}
    /** readAdditionalSaveData */
    public void m_7378_(CompoundTag tag) {}
}
