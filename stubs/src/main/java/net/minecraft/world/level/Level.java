// Stand-in for Minecraft's Level: plain, only what this mod calls; a flat world with its blocks, entities, clock, weather, light, rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A flat world (bedrock at y=-64, dirt -63..-62, grass at -61, air above) with the blocks set on it,
 * its block entities and entities, its clock, weather, light and game rules.
 */
public abstract class Level {
    /** OVERWORLD, the only dimension there is. */
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("minecraft", "dimension"),
            new ResourceLocation("minecraft", "overworld"));
    private static final int MIN_Y = -64, MAX_Y = 320, SURFACE = -61, VIEW_CHUNKS = 10;

    /** isClientSide, random */
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final GameRules rules = new GameRules();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> tops = new HashMap<>();
    private final Set<BlockPos> lights = new HashSet<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime, dayTime;
    protected boolean raining;

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    public boolean m_5776_() { return f_46443_; }
    /** getServer: none on a client. */
    @Nullable public MinecraftServer m_7654_() { return null; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return f_46428_; }
    /** getGameRules */
    public GameRules m_46469_() { return rules; }
    /** getGameTime, getDayTime */
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /** getMinBuildHeight, getSeaLevel (a flat world's) */
    public int m_141937_() { return MIN_Y; }
    public int m_5736_() { return -63; }

    // ---- blocks ------------------------------------------------------------------------------

    /** getBlockState */
    public BlockState m_8055_(BlockPos p) {
        BlockState s = blocks.get(p);
        if (s != null) return s;
        int y = p.m_123342_();
        Block b = y == MIN_Y ? Blocks.f_50752_ : y > MIN_Y && y < SURFACE ? Blocks.f_50493_ : y == SURFACE ? Blocks.f_50440_ : Blocks.f_50016_;
        return b.m_49966_();
    }
    public BlockState getBlockState(BlockPos p) { return m_8055_(p); }
    /** getFluidState */
    public FluidState m_6425_(BlockPos p) { return m_8055_(p).m_60819_(); }
    public FluidState getFluidState(BlockPos p) { return m_6425_(p); }
    /** getBlockEntity */
    @Nullable public BlockEntity m_7702_(BlockPos p) { return blockEntities.get(p); }

    /** setBlock: false outside the build height or when nothing changes; replaces the block entity. */
    public boolean m_7731_(BlockPos pos, BlockState st, int flags) {
        int y = pos.m_123342_();
        BlockPos p = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
        if (y < MIN_Y || y >= MAX_Y || m_8055_(p) == st) return false;
        blocks.put(p, st);
        tops.merge(column(p.m_123341_(), p.m_123343_()), y, Math::max);
        if (st.m_60791_() > 0) lights.add(p); else lights.remove(p);
        blockEntities.remove(p);
        BlockEntity be = st.m_60734_().m_142194_(p, st);
        if (be != null) {
            be.m_142339_(this);
            blockEntities.put(p, be);
        }
        return true;
    }
    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos p, BlockState st) { return m_7731_(p, st, 3); }
    /** removeBlock */
    public boolean m_7471_(BlockPos p, boolean moving) { return m_7731_(p, Blocks.f_50016_.m_49966_(), 3); }
    /** destroyBlock(pos, drop) */
    public boolean m_46961_(BlockPos p, boolean drop) { return m_46953_(p, drop, null); }
    /** destroyBlock: the block's drops land as items when asked for. */
    public boolean m_46953_(BlockPos p, boolean drop, @Nullable Entity breaker) {
        BlockState st = m_8055_(p);
        if (st.m_60795_()) return false;
        if (drop) for (ItemStack s : Block.m_49874_(st, this, p, m_7702_(p), breaker, ItemStack.f_41583_))
            m_7967_(new ItemEntity(this, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, s));
        return m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
    }

    /** getHeight: the first free y over the column's highest body-stopping block (leaves left out). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = top(x, z); y >= MIN_Y; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = m_8055_(p);
            if ((!s.m_60812_(this, p).m_83281_() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_)) return y + 1;
        }
        return MIN_Y;
    }

    /** canSeeSky: nothing full, leafy or liquid above. */
    public boolean m_45527_(BlockPos p) {
        for (int y = top(p.m_123341_(), p.m_123343_()); y > p.m_123342_(); y--) {
            BlockPos q = new BlockPos(p.m_123341_(), y, p.m_123343_());
            BlockState s = m_8055_(q);
            if (s.m_60783_(this, q, Direction.UP) || s.m_204336_(BlockTags.f_13035_) || !s.m_60819_().m_76178_()) return false;
        }
        return true;
    }
    public boolean canSeeSky(BlockPos p) { return m_45527_(p); }

    /** getBrightness: sky light 15 under open sky, else 0; block light falls by one a block from its source. */
    public int m_45517_(LightLayer layer, BlockPos p) {
        if (layer == LightLayer.SKY) return m_45527_(p) ? 15 : 0;
        int best = 0;
        for (BlockPos l : lights) {
            int d = Math.abs(l.m_123341_() - p.m_123341_()) + Math.abs(l.m_123342_() - p.m_123342_()) + Math.abs(l.m_123343_() - p.m_123343_());
            best = Math.max(best, m_8055_(l).m_60791_() - d);
        }
        return best;
    }
    /** getMaxLocalRawBrightness: sky light dimmed by the time of day, or block light. */
    public int m_46803_(BlockPos p) { return Math.max(m_45517_(LightLayer.SKY, p) - skyDarken(), m_45517_(LightLayer.BLOCK, p)); }

    /** Vanilla's sky darkening, 0 at noon to 11 at night, more in rain. */
    private int skyDarken() {
        double f = dayTime / 24000.0 - 0.25;
        f -= Math.floor(f);
        double angle = (f * 2 + (0.5 - Math.cos(f * Math.PI) / 2)) / 3;
        double sun = Math.max(0, Math.min(1, Math.cos(angle * 2 * Math.PI) * 2 + 0.5));
        return (int) ((1 - sun * (raining ? 11 / 16.0 : 1)) * 11);
    }
    /** isNight */
    public boolean m_46462_() { return skyDarken() >= 4; }
    /** isRaining */
    public boolean m_46471_() { return raining; }
    /** isRainingAt: rain reaches the block. */
    public boolean m_46758_(BlockPos p) {
        return raining && m_45527_(p) && m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.m_123341_(), p.m_123343_()) <= p.m_123342_();
    }

    /** hasChunkAt: chunks are loaded around players and the world spawn. */
    public boolean m_46805_(BlockPos p) {
        int cx = p.m_123341_() >> 4, cz = p.m_123343_() >> 4;
        if (Math.max(Math.abs(cx), Math.abs(cz)) <= VIEW_CHUNKS) return true;
        for (Entity e : entities)
            if (e instanceof Player pl && Math.max(Math.abs((pl.m_20183_().m_123341_() >> 4) - cx),
                    Math.abs((pl.m_20183_().m_123343_() >> 4) - cz)) <= VIEW_CHUNKS) return true;
        return false;
    }
    /** Forge's isAreaLoaded: every chunk within range of the centre is loaded. */
    public boolean isAreaLoaded(BlockPos c, int range) {
        for (int cx = c.m_123341_() - range >> 4; cx <= c.m_123341_() + range >> 4; cx++)
            for (int cz = c.m_123343_() - range >> 4; cz <= c.m_123343_() + range >> 4; cz++)
                if (!m_46805_(new BlockPos(cx << 4, 0, cz << 4))) return false;
        return true;
    }

    /** isUnobstructed: no living body stands where the state would collide. */
    public boolean m_45752_(BlockState st, BlockPos p, CollisionContext ctx) {
        if (st.m_60812_(this, p).m_83281_()) return true;
        AABB box = new AABB(p);
        for (Entity e : entities) if (e instanceof LivingEntity && !e.m_213877_() && e.m_20191_().m_82381_(box)) return false;
        return true;
    }
    /** noCollision: no block collides with the box. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_ - 1e-7, box.f_82292_ - 1e-7, box.f_82293_ - 1e-7)))
            if (!m_8055_(p).m_60812_(this, p).m_83281_()) return false;
        return true;
    }

    /** clip: steps along the ray an eighth of a block at a time and stops in the first block shape. */
    public BlockHitResult m_45547_(ClipContext c) {
        Vec3 d = c.to.m_82546_(c.from);
        Direction face = Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_);
        int n = (int) Math.ceil(d.m_82553_() * 8);
        for (int i = 0; i <= n; i++) {
            Vec3 at = n == 0 ? c.from : c.from.m_82549_(d.m_82490_((double) i / n));
            BlockPos q = BlockPos.m_274446_(at);
            VoxelShape s = m_8055_(q).m_60812_(this, q);
            if (!s.m_83281_() && at.f_82480_ - q.m_123342_() <= s.m_83297_(Direction.Axis.Y)) return new BlockHitResult(at, face, q, false);
        }
        return BlockHitResult.m_82426_(c.to, face, BlockPos.m_274446_(c.to));
    }
    public BlockHitResult clip(ClipContext c) { return m_45547_(c); }

    /** What an explosion may break (not modelled here). */
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** explode: posts ExplosionEvent.Detonate with the entities in reach; blocks and bodies are left whole here. */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion e = new Explosion(x, y, z);
        if (!f_46443_) MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(this, e,
                new ArrayList<>(m_6443_(Entity.class, new AABB(x, y, z, x, y, z).m_82400_(radius * 2), t -> t != source))));
        return e;
    }

    // ---- effects: nothing to show in a stand-in -----------------------------------------------

    /** playSound (at a block, at a point) */
    public void m_5594_(@Nullable Player except, BlockPos p, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** destroyBlockProgress, sendBlockUpdated */
    public void m_6801_(int breakerId, BlockPos p, int progress) {}
    public void m_7260_(BlockPos p, BlockState old, BlockState now, int flags) {}
    /** broadcastEntityEvent: a client in this process sees these same entities, so the event is handled on them. */
    public void m_7605_(Entity e, byte event) { e.m_7822_(event); }

    // ---- entities ----------------------------------------------------------------------------

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled or repeated entity stays out. */
    public boolean m_7967_(Entity e) {
        if (entities.contains(e) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        return entities.add(e);
    }

    /** getEntitiesOfClass: the live entities of that class touching the box that pass the test. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    /** getEntitiesOfClass, spectators left out */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !(e instanceof Player p && p.m_5833_()));
    }

    /** getEntity(id) */
    @Nullable public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /** getPlayerByUUID */
    @Nullable public Player m_46003_(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getNearestPlayer within the distance (any when negative), spectators (and creative players when asked) left out. */
    @Nullable public Player m_45924_(double x, double y, double z, double dist, boolean noCreative) {
        Player best = null;
        double bd = dist < 0 ? Double.MAX_VALUE : dist * dist;
        for (Entity e : entities) {
            if (!(e instanceof Player p) || p.m_5833_() || noCreative && p.m_7500_()) continue;
            double d = p.m_20238_(new Vec3(x, y, z));
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    private int top(int x, int z) { return Math.max(tops.getOrDefault(column(x, z), MIN_Y), SURFACE); }
    private static long column(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }
}
