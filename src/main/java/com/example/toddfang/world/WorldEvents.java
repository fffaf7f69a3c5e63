/*
 * Connects Forge game events to Todd's systems: server start and stop bracket the Chronicle,
 * commands are registered, and every server player tick drives Conversation and then Tracks.
 * Deaths, heals, block placing and breaking, chest clicks, explosions and lightning become either
 * calls on nearby Todd entities (their senses, director, brain or current act) or Bond.observe
 * evidence about the player responsible. Most handlers follow one pattern: check that the entity
 * and level have the server types, gather Todd entities around a point with a fixed reach, and
 * filter them by target or by current act. A loot hook also adds a rare tie to non-village chest
 * tables.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.cmd.ToddCommands;
import com.example.toddfang.cmd.ToddTestCommands;
import com.example.toddfang.net.Net;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.todd.Authority;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Eventi Forge dedicati a Todd.
 */
@Mod.EventBusSubscriber(modid = "toddfang", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldEvents {
    private WorldEvents() {}

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent e) {
        // Chronicle.get can return null elsewhere, so the death handler checks for null instead of
        // assuming this has run.
        Chronicle.init(e.getServer());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        Chronicle.shutdown();
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent e) {
        // Both command trees go to the same dispatcher, so a literal shared by the two would
        // collide.
        ToddCommands.register(e.getDispatcher());
        ToddTestCommands.register(e.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase and only server players pass, so each player gets one Conversation
        // step and one Tracks step per tick, in that order.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer sp) {
            Conversation.tick(sp);
            Tracks.tick(sp);
        }
    }

    /**
     * Un giocatore muore: grazia piu' breve (1200 tick) se tiene l'RBD,
     * piu' lunga (6000 tick) altrimenti.
     *
     * Le altre morti vicino a un Todd contano come indizi su chi ha ucciso.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeath(LivingDeathEvent e) {
        // LOWEST priority with receiveCanceled means this handler runs after the others and even
        // when the death was cancelled.
        if (e.getEntity().m_9236_().f_46443_) return;
        if (e.getEntity() instanceof ServerPlayer sp) {
            Net.send(sp, new Net.Loop());
            Conversation.abort(sp);
            // The RBD decides everything below: holding it gives 1200 ticks of grace and the
            // Chronicle record, while not holding it gives 6000 ticks, forgiveness and Todds
            // standing down.
            boolean loops = Authority.holdsRbd(sp);
            Grace.grant(sp, loops ? 1200 : 6000);
            Chronicle c = Chronicle.get();
            // The first argument is the value divided by 24000 using whole-number division, so for
            // example 50000 gives 2. It is recorded only once the Bond says this player has met a
            // Todd.
            if (loops && c != null && Bond.of(sp).met)
                c.onPlayerDeath(sp.m_9236_().m_46468_() / 24000L,
                        net.minecraft.world.level.ChunkPos.m_151388_(sp.m_20183_()));
            // senza RBD il legame viene perdonato: non ce l'ha piu' con lui
            if (!loops) {
                Bond b = Bond.of(sp);
                // The forgive plan comes from Loop.plan with the "forgive" key; save is called
                // right after so the changed Bond is written for this player.
                b.forgive(Loop.plan(sp.m_284548_(), Loop.key("forgive")));
                b.save(sp);
                ToddFangMod.LOGGER.info("[Todd] {} e' morto senza RBD: non ce l'ha piu' con lui",
                        sp.m_7755_().getString());
            }
            // i Todd che lo avevano come bersaglio: senza RBD si ritirano, se ostili se ne vanno
            for (var t : sp.m_284548_().m_45976_(
                    com.example.toddfang.todd.Todd.class, sp.m_20191_().m_82400_(96))) {
                // Only Todds whose markId equals this player's id react; other Todds in the box
                // are left alone.
                if (!sp.m_20148_().equals(t.markId())) continue;
                if (!loops) t.form.standDown();
                // A hostile Todd leaves even when the player held the RBD, but a Todd in SCENE
                // mode is exempt and keeps going.
                if (t.mode().hostile && t.mode() != com.example.toddfang.todd.Mode.SCENE)
                    t.director.go(com.example.toddfang.todd.Mode.LEAVE, "you died");
            }
        }
        // un nemico muore vicino a un Todd che fa da compagno
        net.minecraft.world.entity.LivingEntity dead = e.getEntity();
        // Any companion Todd near a dead Enemy is told about it, whoever or whatever did the
        // killing.
        if (dead instanceof net.minecraft.world.entity.monster.Enemy
                && dead.m_9236_() instanceof ServerLevel lv) {
            for (var t : lv.m_45976_(
                    com.example.toddfang.todd.Todd.class, dead.m_20191_().m_82400_(24))) {
                if (t.director.act() instanceof com.example.toddfang.todd.act.CompanionAct ca)
                    ca.killed(dead);
            }
        }

        // Evidence needs a ServerPlayer as the source's entity; mob, environment and unattributed
        // kills end here.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (!(dead.m_9236_() instanceof ServerLevel level)) return;
        for (var t : level.m_45976_(
                com.example.toddfang.todd.Todd.class, dead.m_20191_().m_82400_(48))) {
            // A Todd counts as a witness if the m_142582_ check passes for either the victim or
            // the killer.
            if (!t.m_142582_(dead) && !t.m_142582_(killer)) continue;
            // Each witnessing Todd calls Bond.observe separately, so three witnesses record the
            // same evidence three times.
            if (dead instanceof net.minecraft.world.entity.npc.AbstractVillager
                    || dead instanceof net.minecraft.world.entity.player.Player) {
                // ha ucciso una persona
                Bond.observe(killer, com.example.toddfang.mind.Theory.Evidence.KILLED_A_PERSON);
            } else if (dead instanceof net.minecraft.world.entity.monster.Enemy
                    && dead.m_21233_() >= 40) {
                // un nemico grosso: se Todd e' vicino l'ha visto da presso
                if (t.m_20270_(killer) < 16) t.brain.bigKillWitnessed();
                // An Enemy whose value is 40 or more counts, and a smaller one adds nothing. The
                // bigKillWitnessed call is made only when that Todd is under 16 from the killer.
                Bond.observe(killer, com.example.toddfang.mind.Theory.Evidence.EFFICIENT_KILLER);
            } else if (dead instanceof net.minecraft.world.entity.animal.IronGolem) {
                Bond.observe(killer, com.example.toddfang.mind.Theory.Evidence.EFFICIENT_KILLER);
            }
        }
    }

    /**
     * Dopo la morte il legame passa dal vecchio giocatore al nuovo.
     */
    @SubscribeEvent
    public static void onClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone e) {
        // Called with the old and new player objects, so Bond data survives respawn.
        Bond.carryOver(e.getOriginal(), e.getEntity());
    }

    /**
     * Se un Todd sta entrando da un giocatore che dorme, la notte non salta.
     */
    @SubscribeEvent
    public static void onSleepFinished(
            net.minecraftforge.event.level.SleepFinishedTimeEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // The first Todd found whose SleepAct targets a sleeping player's ServerPlayer decides the
        // outcome, and the handler then returns.
        for (ServerPlayer sp : level.m_6907_()) {
            for (var t : level.m_45976_(
                    com.example.toddfang.todd.Todd.class,
                    sp.m_20191_().m_82400_(64))) {
                if (t.director.act() instanceof com.example.toddfang.todd.act.SleepAct sa
                        && sa.target() == sp) {
                    // Setting the new time to the level's current value leaves the clock where it
                    // is, so the night does not skip.
                    e.setTimeAddition(level.m_46468_());
                    ToddFangMod.LOGGER.info("[Todd] la notte non salta: sta entrando da {}",
                            sp.m_7755_().getString());
                    return;
                }
            }
        }
    }

    /**
     * Col sanguinamento le cure minori non passano. Una cura magica vista da un
     * Todd non lupo che ha il giocatore come bersaglio diventa un indizio.
     */
    @SubscribeEvent
    public static void onHeal(net.minecraftforge.event.entity.living.LivingHealEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // col sanguinamento le cure minori vengono annullate
        if (sp.m_21023_(com.example.toddfang.item.ToddItems.BLEED.get())
                && e.getAmount() <= 1.5f) { e.setCanceled(true); return; }
        // A heal of 3 or more, or either effect being active, makes the heal count as magic.
        boolean magic = sp.m_21023_(net.minecraft.world.effect.MobEffects.f_19605_)
                || sp.m_21023_(net.minecraft.world.effect.MobEffects.f_19617_)
                || e.getAmount() >= 3f; // una pozione vera, non una mela
        if (!magic) return;
        for (var t : sp.m_284548_().m_45976_(
                com.example.toddfang.todd.Todd.class,
                sp.m_20191_().m_82400_(20))) {
            // The m_142582_ check must pass and werewolf Todds are skipped, before the target
            // filter below.
            if (!t.m_142582_(sp) || t.isWerewolf()) continue;
            // solo il Todd che ha lui come bersaglio
            if (!sp.m_20148_().equals(t.markId())) continue;
            Bond.observe(sp, com.example.toddfang.mind.Theory.Evidence.HEALED_UNNATURALLY);
        }
    }

    /**
     * Un'esplosione la sentono i Todd entro 96 blocchi.
     */
    @SubscribeEvent
    public static void onExplosion(net.minecraftforge.event.level.ExplosionEvent.Detonate e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        bigNoise(level, e.getExplosion().getPosition());
    }

    /**
     * Anche un fulmine e' un gran rumore.
     */
    @SubscribeEvent
    public static void onLightning(EntityJoinLevelEvent e) {
        if (!(e.getEntity() instanceof net.minecraft.world.entity.LightningBolt b)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        bigNoise(level, b.m_20182_());
    }

    private static void bigNoise(ServerLevel level, net.minecraft.world.phys.Vec3 at) {
        // The box starts from a single point and is grown by 96 in each direction, so it is
        // centred on the noise.
        for (var t : level.m_45976_(com.example.toddfang.todd.Todd.class,
                new net.minecraft.world.phys.AABB(at, at).m_82400_(96)))
            t.senses.bigNoise(at);
    }

    /**
     * Un giocatore piazza un blocco: i Todd entro 16 blocchi che lo vedono se ne accorgono.
     */
    @SubscribeEvent
    public static void onPlace(
            net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        for (var t : level.m_45976_(com.example.toddfang.todd.Todd.class,
                sp.m_20191_().m_82400_(16)))
            if (t.m_142582_(sp)) t.senses.sawBuilding = 120;
    }

    /**
     * Rompere un blocco lo sentono i Todd vicini; se il blocco fa parte del
     * riparo di un Todd, il giocatore e' entrato in casa.
     */
    @SubscribeEvent
    public static void onBreak(
            net.minecraftforge.event.level.BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer sp)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // Every Todd in the small box hears the break at the player's position, whether it can see
        // the player or not.
        for (var t : level.m_45976_(com.example.toddfang.todd.Todd.class,
                sp.m_20191_().m_82400_(16)))
            t.senses.heardBlock(sp.m_20182_());
        // un pezzo del riparo di un Todd
        for (var t : level.m_45976_(com.example.toddfang.todd.Todd.class,
                sp.m_20191_().m_82400_(160))) {
            // Todds without a camp are skipped, and the first shelter match records
            // BROKE_INTO_SHELTER once and returns, so overlapping camps never double the evidence.
            if (t.camp != null && Camp.isShelterPiece(
                    level, t.camp, t.campQuarter, e.getPos())) {
                Bond.observe(sp, com.example.toddfang.mind.Theory.Evidence.BROKE_INTO_SHELTER);
                return;
            }
        }
    }

    /**
     * Aprire il baule del riparo di un Todd e' frugare nel suo campo.
     */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // Returns unless the clicked block state matches the block checked here, so clicks on
        // other blocks never count.
        if (!level.m_8055_(e.getPos()).m_60713_(net.minecraft.world.level.block.Blocks.f_50087_)) return;
        for (var t : level.m_45976_(com.example.toddfang.todd.Todd.class,
                sp.m_20191_().m_82400_(160))) {
            // The clicked position has to equal exactly the CHEST piece of that Todd's camp and
            // quarter, so other chests in or near the camp do not count.
            if (t.camp != null && e.getPos().equals(Camp
                    .pieceAt(t.camp, t.campQuarter, ShelterLayout.Kind.CHEST))) {
                Bond.observe(sp, com.example.toddfang.mind.Theory.Evidence.SNOOPED_CAMP);
                return;
            }
        }
    }

    /**
     * Nei forzieri fuori dai villaggi puo' comparire la cravatta di Katya.
     */
    @SubscribeEvent
    public static void onLoot(LootTableLoadEvent e) {
        // Only the path of the table's name is checked, so its namespace plays no part.
        String path = e.getName().m_135815_();
        // solo forzieri, non quelli dei villaggi
        if (!path.startsWith("chests/") || path.contains("village")) return;
        // The extra pool rolls once, with weight 2 for the tie against 198 for an empty entry, so
        // each matching chest has a 2 in 200, or 1 percent, chance.
        e.getTable().addPool(net.minecraft.world.level.storage.loot.LootPool.m_79043_()
                .m_165133_(net.minecraft.world.level.storage.loot.providers.number.ConstantValue.m_165692_(1))
                .m_79076_(net.minecraft.world.level.storage.loot.entries.LootItem
                        .m_79579_(com.example.toddfang.item.ToddItems.KATYA_TIE.get())
                        .m_79707_(2))
                .m_79076_(net.minecraft.world.level.storage.loot.entries.EmptyLootItem.m_79533_()
                        .m_79707_(198)) // rara: 2 su 200
                .name("toddfang_katya_tie").m_79082_());
    }
}
