/*
 * Defines the operator-only /todd command tree, which inspects and drives the Todd entity and the
 * per-player state around him on demand. Most handlers take the executing player and call near()
 * to reuse the loaded Todd or spawn one at a set distance, with that player marked as his target.
 * They then hand Todd's director a mode plus an act object, persist any Bond changes with save(),
 * and report back through say(). Diagnostic and reset handlers read or wipe Bond, Tracks, Claims
 * and the shared Chronicle instead of moving Todd.
 */
package com.example.toddfang.cmd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.SleepKnife;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.AmbushAct;
import com.example.toddfang.todd.act.CompanionAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.InterceptAct;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.todd.act.TalkAct;
import com.example.toddfang.todd.act.TransformAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;
import com.example.toddfang.world.Claims;
import com.example.toddfang.world.Tracks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Operator commands: everything the mod does can be shown without waiting for events. */
public final class ToddCommands {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private ToddCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // A single permission check on the root literal gates every subcommand below it.
        // Integer-valued subcommands share a handler through lambdas that fix its arguments, such
        // as hunt distance 18 versus 13 with knives.
        d.register(Commands.m_82127_("todd")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("brain").executes(ToddCommands::brain))
                .then(Commands.m_82127_("summon").executes(c -> summon(c, false)))
                .then(Commands.m_82127_("here").executes(c -> summon(c, true)))
                .then(Commands.m_82127_("reset").executes(ToddCommands::reset))
                .then(Commands.m_82127_("intent")
                        .then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, 100))
                                .executes(ToddCommands::intent)))
                .then(Commands.m_82127_("encounter").executes(ToddCommands::encounter))
                .then(Commands.m_82127_("test")
                        .then(Commands.m_82127_("speed").executes(ToddCommands::speed))
                        .then(Commands.m_82127_("talk").executes(c -> talk(c, null))
                                .then(Commands.m_82129_("node", StringArgumentType.word())
                                        .executes(c -> talk(c, StringArgumentType.getString(c, "node")))))
                        .then(Commands.m_82127_("hunt").executes(c -> hunt(c, 18, false)))
                        .then(Commands.m_82127_("knives").executes(c -> hunt(c, 13, true)))
                        .then(Commands.m_82127_("ambush").executes(c -> ambush(c, Scheme.BACKSTAB)))
                        .then(Commands.m_82127_("victory").executes(c -> ambush(c, Scheme.AFTER_VICTORY)))
                        .then(Commands.m_82127_("sleep").executes(c -> sleep(c, false))
                                .then(Commands.m_82127_("throw").executes(c -> sleep(c, true))))
                        .then(Commands.m_82127_("cutscene").executes(c -> cutscene(c, false))
                                .then(Commands.m_82127_("near").executes(c -> cutscene(c, true))))
                        .then(Commands.m_82127_("wolf").executes(ToddCommands::wolf))
                        .then(Commands.m_82127_("knock").executes(c -> visit(c, VisitAct.Kind.KNOCK_AND_TALK)))
                        .then(Commands.m_82127_("homeambush").executes(c -> visit(c, VisitAct.Kind.WAIT_INSIDE)))
                        .then(Commands.m_82127_("slip").executes(ToddCommands::slip))
                        .then(Commands.m_82127_("intercept").executes(ToddCommands::intercept))
                        .then(Commands.m_82127_("knows").executes(ToddCommands::knows))
                        .then(Commands.m_82127_("companion").executes(ToddCommands::companion))
                        .then(Commands.m_82127_("sleepattack").executes(ToddCommands::sleepAttack))));
    }

    private static void say(CommandContext<CommandSourceStack> c, String s) {
        // Prefixes every feedback line with "[Todd] " and passes false so the message goes only to
        // the command source and is not broadcast.
        c.getSource().m_288197_(() -> Component.m_237113_("[Todd] " + s), false);
    }

    @Nullable
    private static Todd todd(ServerPlayer p) {
        // Returns null when no Todd is loaded on the player's server, so callers must check before
        // dereferencing.
        return Arrival.loadedTodd(p.m_20194_());
    }

    /** Puts the loaded Todd (or a new one) behind the player at the given distance and marks the player. */
    private static Todd near(ServerPlayer p, double dist) {
        // Reuses the existing Todd only when he is in the same level as the player; otherwise a
        // fresh one is created there.
        Todd t = todd(p);
        ServerLevel level = p.m_284548_();
        BlockPos at = Spots.behindPlayer(level, p, dist);
        // When Spots finds no block behind the player, the fallback steps dist blocks against the
        // look vector from the player's position. For example, dist 8 while facing +X lands 8
        // blocks toward -X, with no ground check.
        Vec3 pos = at != null ? Vec3.m_82539_(at)
                : p.m_20182_().m_82549_(p.m_20154_().m_82490_(-dist));
        if (t == null || t.m_9236_() != level) {
            t = ToddRegistry.TODD.get().m_20615_(level);
            t.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
            level.m_7967_(t);
        } else {
            t.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
        // Every caller gets a Todd whose mark is this player, including a reused Todd that was
        // tracking someone else.
        t.setMark(p);
        return t;
    }

    private static int brain(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = todd(p);
        Bond b = Bond.of(p);
        Chronicle ch = Chronicle.get();
        // Day index from the level's day time at 24000 ticks per day; for example, 50000 gives day
        // 2.
        long day = p.m_9236_().m_46468_() / 24000L;

        say(c, "theory " + b.theory.describe() + " | dominant " + b.theory.dominant());
        // Intent is stored as a fraction and shown as a percentage. A negative pacing value prints
        // "-", and otherwise ticks are divided by 20 to give whole seconds.
        say(c, "intent " + Math.round(b.intent.value() * 100) + " (" + b.intent.phase()
                + "), talks " + b.talks + ", has known you for " + Math.round(b.knownMinutes())
                + " min, next encounter in "
                + (b.pacing.toEncounter() < 0 ? "-" : b.pacing.toEncounter() / 20 + " s"));
        say(c, "reasons to kill you: " + b.theory.graves()
                + (b.theory.lastGrave() == null ? "" : " (last " + b.theory.lastGrave() + ")")
                + " | claims to verify: " + Claims.describe(p));
        say(c, "habits: " + Tracks.habits(p).describe()
                + ", 'I know' line in " + b.knowsCooldown + " s");
        if (ch != null) {
            say(c, "chronicle: " + ch.describe(p.m_20148_(), day)
                    + ", told this loop " + Integer.toBinaryString(b.told));
        }
        // The Bond, habit and chronicle lines above still print when no Todd is loaded; only the
        // entity details need him.
        if (t == null) {
            say(c, "no Todd loaded");
            return 1;
        }
        say(c, "mode " + t.mode() + " (" + t.director.modeAge() / 20 + " s): "
                + (t.director.act() == null ? "" : t.director.act().describe())
                + " | at " + Math.round(t.m_20270_(p)) + " blocks"
                + " | health " + Math.round(t.m_21223_())
                + " | knives " + t.knives.count());
        say(c, "last decision: " + t.brain.lastDecision);
        say(c, "why: " + t.brain.motive);
        say(c, "hunger " + Math.round(t.needs.value() * 100) + "%, stock: " + t.stock.describe()
                + (t.veiled() ? " | veiled" : ""));
        int n = 0;
        // Only the first five history entries are printed, but the loop still walks the whole
        // list.
        for (String h : t.director.history()) {
            if (n++ < 5) say(c, "  " + h);
        }
        return 1;
    }

    static int summon(CommandContext<CommandSourceStack> c, boolean here) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The here case puts Todd 8 blocks behind the player. Otherwise the far spot is looked up
        // first, so a failed lookup returns 0 without spawning or moving anyone.
        Todd t = here ? near(p, 8) : null;
        if (!here) {
            Vec3 at = Arrival.farSpot(p.m_284548_(), p, 96, 136);
            if (at == null) {
                say(c, "no spot out of sight at 96+ blocks");
                return 0;
            }
            // near() is still called in the far case so Todd is created or reused and marked
            // before being teleported to the far spot.
            t = near(p, 8);
            t.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
        say(c, "Todd at " + Math.round(t.m_20270_(p)) + " blocks");
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Bond, Tracks and Claims are wiped per player, while the chronicle is fetched without a
        // player, so its wipe is not limited to the caller.
        Bond.wipe(p);
        Tracks.wipe(p);
        Claims.wipe(p);
        Chronicle ch = Chronicle.get();
        if (ch != null) ch.wipe();
        Todd t = todd(p);
        // The loaded Todd is removed from the world; the next command that calls near() spawns a
        // new one.
        if (t != null) t.m_146870_();
        say(c, "Todd forgotten: relationship, loop chronicle and Todd himself");
        return 1;
    }

    private static int intent(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Bond b = Bond.of(p);
        // The 0–100 argument becomes a fraction, so "80" sets 0.8.
        b.intent.set(IntegerArgumentType.getInteger(c, "percent") / 100.0);
        b.met = true;
        // Raises, never lowers, the talk count to 2 and known time to 30000 ticks, which is 25
        // minutes at 20 ticks per second. This makes the bond look established. Existing higher
        // values are kept.
        b.talks = Math.max(b.talks, 2);
        b.knownTicks = Math.max(b.knownTicks, 30000L);
        b.save(p);
        say(c, "intent " + Math.round(b.intent.value() * 100) + " (" + b.intent.phase()
                + "). Note: the theory slowly pulls it back where it wants.");
        return 1;
    }

    private static int encounter(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Bond b = Bond.of(p);
        // Pacing is changed on the Bond copy and only persists because save() follows.
        b.pacing.forceNow();
        b.save(p);
        say(c, "the next encounter is now (the brain decides, within a couple of seconds, if Todd is calm)");
        return 1;
    }

    /**
     * Run on flat ground: Todd hunts you for 12 seconds while his speed and yours are measured
     * once a second.
     */
    private static int speed(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Todd starts 24 blocks away. Resistance with amplifier 3 lasts 400 ticks, which is 20
        // seconds and covers the 12-second test.
        Todd t = near(p, 24);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 3, false, false)); // Resistance IV
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test speed");
        // Only slots 0–3 are used: Todd's summed and peak per-second distance, the number of
        // counted samples, and the player's summed distance. Arrays are used because the lambdas
        // can only capture effectively final locals.
        double[] acc = new double[6]; // [todd sum, todd peak, samples, player sum]
        Vec3[] last = new Vec3[] { t.m_20182_(), p.m_20182_() };
        // Schedules twelve callbacks at 20, 40, … 240 ticks. Each measures the horizontal distance
        // moved since the previous callback, which equals metres per second.
        for (int s = 1; s <= 12; s++) {
            int sec = s;
            t.delayed(20 * s, () -> {
                double dt = horizontal(t.m_20182_(), last[0]);
                double dp = horizontal(p.m_20182_(), last[1]);
                // The reference positions update on every callback, counted or not, so each
                // counted sample covers exactly one second.
                last[0] = t.m_20182_();
                last[1] = p.m_20182_();
                // The first two seconds of acceleration are skipped. Samples are also skipped once
                // Todd has left HUNT or is within 3 blocks, because he has then caught up and his
                // speed no longer shows pursuit pace.
                if (sec > 2 && t.mode() == Mode.HUNT && t.m_20270_(p) > 3) {
                    acc[0] += dt; acc[1] = Math.max(acc[1], dt);
                    acc[2] += 1; acc[3] += dp;
                }
                if (sec == 12) {
                    // Dividing by at least 1 avoids a zero divisor when nothing was counted. For
                    // example, 10 samples summing 55 m give 5.5 m/s. Both averages use the same
                    // sample count.
                    double n = Math.max(1, acc[2]);
                    p.m_213846_(Component.m_237113_(String.format(
                            "[Todd] average speed %.1f m/s (peak %.1f), yours %.1f m/s, %d seconds measured",
                            acc[0] / n, acc[1], acc[3] / n, (int) acc[2])));
                    ToddFangMod.LOGGER.info("[Todd] test speed: todd {} m/s (peak {}), player {} m/s",
                            acc[0] / n, acc[1], acc[3] / n);
                    // The test ends by sending Todd into LEAVE mode after the final sample.
                    t.director.go(Mode.LEAVE, "test over");
                }
            });
        }
        say(c, "run (sprint, jump): numbers in 12 seconds. Running straight on flat ground is the case that matters.");
        return 1;
    }

    /**
     * The foresight: Todd goes ahead and waits at the place he predicts you're heading to.
     * Without a prediction he doesn't move.
     */
    static int intercept(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Todd is placed 30 blocks back before the prediction is tried. A null prediction returns
        // 0 but leaves him there, in his current mode.
        Todd t = near(p, 30);
        BlockPos at = Foresight.intercept(t, p);
        Habits h = Tracks.habits(p);
        if (at == null) {
            say(c, "he doesn't know where you're going (" + h.describe()
                    + "). Walk straight while he watches you, or take the same road a few times.");
            return 0;
        }
        t.director.go(Mode.INTERCEPT, new InterceptAct(t, p, at), "/todd test intercept");
        // The reported distance is the square root of the squared distance from the player to the
        // target block.
        say(c, "waiting for you at " + at.m_123344_() + " ("
                + Math.round(Math.sqrt(at.m_203193_(p.m_20182_()))) + " blocks): keep going your way");
        return 1;
    }

    /**
     * Todd keeps you company in a fight; /todd intent first decides if he'll try to kill you
     * after the win. Set intent 80 and turn your back on him when it looks clear.
     */
    static int companion(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = near(p, 4);
        t.director.go(Mode.COMPANION, new CompanionAct(t, p), "/todd test companion");
        say(c, "he keeps you company: fight a monster with him. With /todd intent 80 first, "
                + "he tries to kill you after the win (turn your back on him)");
        return 1;
    }

    /** Todd waits outside your home for you to go to bed; your respawn point counts as home. */
    static int sleepAttack(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Bond b = Bond.of(p);
        // Home is only overwritten when the player has a respawn position; otherwise any earlier
        // Bond.home stays and the flag is not set.
        if (p.m_8961_() != null) {
            b.home = p.m_8961_();
            b.setFlag("home_seen", true);
            b.save(p);
        }
        Todd t = near(p, 16);
        t.director.go(Mode.AMBUSH, new SleepAct(t, p), "/todd test sleepattack");
        say(c, "he waits outside: is it night? go to bed. (time set 13000 if needed)");
        return 1;
    }

    /**
     * Test the line by itself, without waiting for the random moment of the encounters:
     * Todd 5 blocks away saying what he knows about you.
     */
    static int knows(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = near(p, 5);
        Bond b = Bond.of(p);
        // Clearing the cooldown before saving lets the line be asked for again on every run.
        b.knowsCooldown = 0; // let the test repeat without changing the world
        b.save(p);
        // The Rng is seeded from the player's tick count, so repeated runs can pick different
        // lines.
        String line = Foresight.knowsLine(t, p, new Rng(p.f_19797_));
        if (line == null) {
            say(c, "he doesn't know anything specific yet (" + Tracks.habits(p).describe() + ")");
            return 0;
        }
        Talk.say(t, p, line);
        return 1;
    }

    private static double horizontal(Vec3 a, Vec3 b) {
        // Ignores height, so jumping during the speed test does not inflate the measured speed.
        return Math.hypot(a.f_82479_ - b.f_82479_, a.f_82481_ - b.f_82481_);
    }

    static int talk(CommandContext<CommandSourceStack> c, @Nullable String node) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The node is the optional word argument, or null when the bare "talk" form was used.
        Todd t = near(p, 3);
        t.director.go(Mode.TALK, new TalkAct(t, p, node), "/todd test talk");
        return 1;
    }

    static int hunt(CommandContext<CommandSourceStack> c, double dist, boolean knives) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = near(p, dist);
        // Only the knives variant adds Resistance: amplifier 2 for 600 ticks, which is 30 seconds
        // as the message states.
        if (knives) p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 2, false, true)); // Resistance III
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test hunt");
        say(c, knives ? "Todd at 13 blocks: run, the knives go for the thigh (Resistance III for 30 s)" : "Todd is hunting you");
        return 1;
    }

    static int ambush(CommandContext<CommandSourceStack> c, Scheme s) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The after-victory ambush starts 3 blocks away; every other scheme starts 30 blocks back.
        Todd t = near(p, s == Scheme.AFTER_VICTORY ? 3 : 30);
        t.director.go(Mode.AMBUSH, new AmbushAct(t, p, s), "/todd test " + s);
        say(c, s == Scheme.AFTER_VICTORY
                ? "after the victory: turn your back on him"
                : "ambush: Todd is 30 blocks behind you. Keep doing your thing... or turn around.");
        return 1;
    }

    static int sleep(CommandContext<CommandSourceStack> c, boolean thrown) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The item is only added when the inventory lacks a matching stack, so repeating the test
        // doesn't pile up copies.
        if (!p.m_150109_().m_36063_(new ItemStack(Items.f_42455_))) {
            p.m_150109_().m_36054_(new ItemStack(Items.f_42455_));
        }
        if (thrown) {
            Todd t = near(p, 14);
            t.director.go(Mode.AMBUSH, new AmbushAct(t, p, Scheme.SLEEP_KNIFE), "/todd test sleep throw");
            say(c, "Todd 14 blocks behind you, with the sedative. Milk cures you (and he has to explain himself).");
        } else {
            Todd t = near(p, 10);
            // Without the throw, the dose is applied at once with Todd 10 blocks behind, and no
            // act is started for him.
            SleepKnife.dose(p, t);
            say(c, "you're already drugged: 9 seconds. Drink the milk for the excuse, or wait.");
        }
        return 1;
    }

    /** Makes you fall while Todd hunts you from 4 blocks (close version) or 14 blocks. */
    static int cutscene(CommandContext<CommandSourceStack> c, boolean near) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The boolean parameter shadows the method name, but Java still resolves near(...) to the
        // method because calls and variables are looked up separately.
        Todd t = near(p, near ? 4 : 14);
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test cutscene");
        // The hunt begins before the fall is triggered, so Todd is already in HUNT mode during it.
        ChaseRun.fall(p);
        say(c, near ? "you fall with Todd at 4 blocks: close version"
                : "you fall with Todd at 14 blocks: you'll see him coming");
        return 1;
    }

    static int wolf(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Todd is placed 10 blocks back before the transform act starts, and no feedback message
        // is sent.
        Todd t = near(p, 10);
        t.director.go(Mode.TRANSFORM, new TransformAct(t), "/todd test wolf");
        return 1;
    }

    /** Makes the spot you stand on your home, then starts a visit of the given kind. */
    static int visit(CommandContext<CommandSourceStack> c, VisitAct.Kind k) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Bond b = Bond.of(p);
        // Home becomes the block the player is standing on, replacing any previous home.
        b.home = p.m_20183_();
        b.save(p);
        // The wait-inside visit starts Todd 20 blocks away and the knock visit 16.
        Todd t = near(p, k == VisitAct.Kind.WAIT_INSIDE ? 20 : 16);
        t.director.go(Mode.VISIT, new VisitAct(t, p, k), "/todd test " + k);
        say(c, k == VisitAct.Kind.WAIT_INSIDE
                ? "your home is here: walk 15+ blocks away, he goes in and waits. Then come back."
                : "your home is here: close the door (wooden, within 12 blocks). He'll knock; open to talk to him.");
        return 1;
    }

    /** Gives you the whole chronicle as if you lived it in another loop, while in this one Todd told you nothing. */
    static int slip(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Chronicle ch = Chronicle.get();
        if (ch != null) {
            // Every Fact is recorded for this player's UUID in the shared chronicle; when no
            // chronicle exists, only the Bond changes below apply.
            for (Fact f : Fact.values()) ch.learn(p.m_20148_(), f);
        }
        Bond b = Bond.of(p);
        // Clearing told empties the bitmask of what was said this loop, and met=false makes the
        // player a stranger again.
        b.told = 0;
        b.met = false;
        b.save(p);
        say(c, "now you know everything about Todd from \"another loop\", and in this one he told you nothing. /todd test talk and try saying his name.");
        return 1;
    }
}
