/*
 * Sets fire to the area around a player's home over many ticks. start records arsonDay in the
 * player's Bond, then step jogs to the home and calls findSpots once to pick up to FIRES spaced
 * spots. It then walks to each spot in order, lighting one every 12 ticks, with lit tracking
 * progress for both step and describe. If the player catches it after the first fire, control
 * passes to a HuntAct; every other exit goes through done(LEAVE).
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Incendia la casa del giocatore.
 */
public final class ArsonAct extends Act {

    /**
     * Upper bound on how many spots findSpots returns; it stops scanning as soon as it has this
     * many.
     */
    public static final int FIRES = 6;
    /**
     * Horizontal half-width of the box findSpots scans around home; vertically the box always runs
     * from 2 below to 4 above.
     */
    public static final int RADIUS = 8;
    public static final int PAUSE_DAYS = 4;

    private final ServerPlayer player;
    private final BlockPos home;
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * Index of the next spot in spots, and the count of spots already handled, including ones
     * skipped because they were no longer free.
     */
    private int lit;
    // Un fuoco ogni pochi tick, non tutto in un colpo.
    private int nextLight;

    public ArsonAct(Todd todd, ServerPlayer player, BlockPos home) {
        super(todd);
        this.player = player;
        this.home = home;
    }

    @Override
    public boolean hidden() {
        return true;
    }

    @Override
    public String describe() {
        // Before findSpots has run, spots is empty, so this reads "(0/0)".
        return "burns your house at " + home.m_123344_() + " (" + lit + "/" + spots.size() + ")";
    }

    @Override
    public void start() {
        todd.setArmed(false);
        // Registra il giorno dell'incendio.
        var bond = Bond.of(player);
        // Integer division truncates, so the stored day only changes every 24000 units: 50000
        // gives 2, and 71999 still gives 2.
        bond.arsonDay = todd.m_9236_().m_46468_() / 24000L;
        bond.save(player);
    }

    @Override
    protected Mode step() {
        // Exit checks come first so a dead or stalled run never reaches the lighting code; the
        // 2400 limit covers a journey to home that never arrives.
        if (!player.m_6084_()) return done(Mode.LEAVE, "you died");
        if (age > 2400) return done(Mode.LEAVE, "couldn't reach your house");

        // Se il giocatore lo sorprende dopo il primo fuoco, passa alla caccia.
        if (lit > 0 && player.m_20280_(todd) < 16 * 16 && todd.m_142582_(player)) {
            // The lit > 0 guard means being seen before any fire is lit changes nothing. It hands
            // over through the director and returns null instead of calling done.
            todd.director.go(Mode.HUNT, new HuntAct(todd, player, "home"),
                    "caught setting your house on fire");
            return null;
        }

        // Only runs while spots is still empty; once spots exist it never heads back to home and
        // moves between spots instead.
        if (todd.m_20182_().m_82557_(Vec3.m_82512_(home)) > 25 && spots.isEmpty()) {
            todd.legs.goTo(home, Legs.Pace.JOG, 2.0);
            return null;
        }

        if (spots.isEmpty()) {
            // Spots are collected exactly once per act; an empty result ends the act at once
            // instead of retrying every tick.
            spots.addAll(findSpots((ServerLevel) todd.m_9236_(), home));
            if (spots.isEmpty()) return done(Mode.LEAVE, "nothing of yours burns");
            // In mano l'acciarino.
            todd.manner.hold(new ItemStack(Items.f_42409_));
        }

        // Reached once every spot has had its turn, whether or not each one actually caught fire.
        if (lit >= spots.size()) return done(Mode.LEAVE, "your house is burning");

        BlockPos spot = spots.get(lit);
        // Walks at WALK pace until the value drops to 9 or less, then stops, faces the spot and
        // starts the light timer.
        if (todd.m_20182_().m_82557_(Vec3.m_82512_(spot)) > 9) {
            todd.legs.goTo(spot, Legs.Pace.WALK, 1.5);
            return null;
        }

        todd.legs.stop();
        todd.legs.look(Vec3.m_82512_(spot));
        // nextLight starts at 0, so the first decrement gives -1 and the first spot lights on
        // arrival. After it is reset to 12, the next eleven steps count down to 1 and the twelfth
        // reaches 0, so there is one fire every 12 steps.
        if (--nextLight > 0) return null;
        nextLight = 12;

        ServerLevel level = (ServerLevel) todd.m_9236_();
        // The spot is checked again here because the world may have changed since findSpots. A
        // filled spot is still counted by lit++ below, so the act never sticks on it.
        if (level.m_8055_(spot).m_60795_()) {
            level.m_46597_(spot, BaseFireBlock.m_49245_(level, spot));
            level.m_5594_(null, spot, SoundEvents.f_11942_, SoundSource.HOSTILE,
                    1.0f, 0.9f + todd.m_217043_().m_188501_() * 0.2f);
            todd.m_6674_(InteractionHand.MAIN_HAND);
        }
        lit++;
        return null;
    }

    @Override
    public void stop() {
        // Always resets the held item, even if the act ended before the lighter was ever handed
        // over.
        todd.manner.hold(ItemStack.f_41583_);
    }

    /**
     * Punti incendiabili: l'aria accanto a un blocco infiammabile, dentro il raggio della casa.
     */
    static List<BlockPos> findSpots(ServerLevel level, BlockPos home) {
        // Scans every position in the box around home and keeps those that pass the check on the
        // position itself, the BaseFireBlock test and the neighbour test. Results stay in
        // iteration order, so with many candidates the spots cluster where the scan begins.
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(
                home.m_7918_(-RADIUS, -2, -RADIUS), home.m_7918_(RADIUS, 4, RADIUS))) {
            if (!level.m_8055_(pos).m_60795_()) continue;
            if (!BaseFireBlock.m_49255_(level, pos, Direction.NORTH))
                continue;
            // Serve un blocco infiammabile adiacente.
            boolean nearFuel = false;
            // Checks all six neighbours, passing each neighbour its own opposite face; the first
            // flammable one is enough.
            for (Direction d : Direction.values()) {
                BlockState n = level.m_8055_(pos.m_121945_(d));
                if (n.isFlammable(level, pos.m_121945_(d), d.m_122424_())) { nearFuel = true; break; }
            }
            if (!nearFuel) continue;

            BlockPos spot = pos.m_7949_();
            // Sparsi: fuochi troppo vicini sembrano uno solo.
            if (out.stream().anyMatch(o -> o.m_123331_(spot) < 3 * 3)) continue;
            out.add(spot);
            // Stopping at FIRES means later parts of the box are never examined once enough spots
            // are found.
            if (out.size() >= FIRES) break;
        }
        return out;
    }
}
