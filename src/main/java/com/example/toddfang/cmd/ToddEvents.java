/*
 * Builds the "event" command node over a table of named events that force one game event near the
 * player. The static block fills an insertion-ordered map from id to group, description and
 * handler; node() either lists those ids by group or looks one up, prints its description and runs
 * its handler. Most handlers bring a Todd near with ToddTestCommands.near and switch his director
 * to a Mode with a freshly built Act; the rest hand off to ToddCommands or ToddTestCommands.
 * Lethal entries first push the player's saved Bond into the lethal phase, and failed
 * preconditions return 0 through none with a hint.
 */
package com.example.toddfang.cmd;

import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.Act;
import com.example.toddfang.todd.act.AmbushAct;
import com.example.toddfang.todd.act.ApproachAct;
import com.example.toddfang.todd.act.ArsonAct;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.RoutineAct;
import com.example.toddfang.todd.act.SearchAct;
import com.example.toddfang.todd.act.ShadowAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.todd.chore.Mine;
import com.example.toddfang.todd.chore.Provide;
import com.example.toddfang.todd.chore.Trade;
import com.example.toddfang.todd.chore.Watchful;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * <b>/todd event &lt;name&gt;</b> — forces one game event near the player.
 *
 * Without a name it lists the events by group; with a name it prints the
 * event's description and runs it.
 */
final class ToddEvents {

    /** One event: its group in the list, its description and the command that runs it. */
    private record Ev(String group, String what, Command<CommandSourceStack> run) {}

    /** Insertion order is the display order. */
    private static final Map<String, Ev> ALL = new LinkedHashMap<>();

    /**
     * Registers one entry; ALL must stay declared above the static block, since static
     * initializers run in text order. A repeated id replaces the earlier Ev but keeps the first
     * id's place in the list.
     */
    private static void ev(String id, String group, String what,
                           Command<CommandSourceStack> run) {
        ALL.put(id, new Ev(group, what, run));
    }

    /**
     * Without an argument the node runs list; with one it takes a single word, so ids can hold no
     * spaces, and tab completion offers exactly the keys of ALL.
     */
    static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.m_82127_("event")
                .executes(ToddEvents::list)
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ALL.keySet(), b))
                        .executes(c -> {
                            String id = StringArgumentType.getString(c, "id");
                            Ev e = ALL.get(id);
                            // An unknown id prints a hint and returns 0, so the command counts as
                            // unsuccessful.
                            if (e == null)
                                return none(c, "unknown event: " + id + " (/todd event for the list)");
                            // The description is printed before the handler runs, so it shows even
                            // when the handler later fails or throws.
                            say(c, "event " + id + ": " + e.what);
                            // The handler's own return value, 1 or 0, becomes the command result.
                            return e.run.run(c);
                        }));
    }

    // ---- the list ----

    static {
        // ---------------- ENCOUNTERS ----------------
        ev("encounter", "encounters",
                "the brain decides the encounter now, as in a real game",
                c -> {
                    // Brings a Todd within 40 blocks, puts him back to ROUTINE without a specific
                    // act, then forces the pacing so the decision comes at once.
                    ServerPlayer p = p(c);
                    Todd t = ToddTestCommands.near(p, 40.0, false);
                    t.director.go(Mode.ROUTINE, "/todd event encounter");
                    Bond b = Bond.of(p);
                    b.pacing.forceNow();
                    // As everywhere in this class, a Bond change is followed by save(p) so the new
                    // value is stored for this player.
                    b.save(p);
                    say(c, "he decides in 3 seconds (friend: comes to talk, knocks "
                            + "or waits ahead; lethal: a scheme)");
                    return 1;
                });

        ev("arrival", "encounters",
                "arrives from afar, out of sight (96+ blocks)",
                c -> ToddCommands.summon(c, false));

        // Here and in the other go calls the number is the distance handed to
        // ToddTestCommands.near before the director switch; approach uses 30 blocks.
        ev("approach", "encounters",
                "comes to talk to you",
                c -> go(c, 30.0, Mode.APPROACH, t -> new ApproachAct(t, p(c))));

        // The same act as approach, built with the extra "caught" argument and from a closer 12
        // blocks.
        ev("caught", "encounters",
                "you followed him: he turns and asks you to your face",
                c -> go(c, 12.0, Mode.APPROACH, t -> new ApproachAct(t, p(c), "caught")));

        // A null line id leaves the choice of dialogue to ToddCommands.talk; companion_ask passes
        // "companion.ask" instead.
        ev("talk", "encounters",
                "the dialogue right now",
                c -> ToddCommands.talk(c, null));

        // Uses ToddTestCommands.visit, not the local visit helper, so home is the bed when it is
        // within 24 blocks, not always the player's block.
        ev("knock", "encounters",
                "he found your home: knocks (stay inside, wooden door)",
                ToddTestCommands::visit);

        ev("intercept", "encounters",
                "waits for you further along your road",
                ToddCommands::intercept);

        ev("companion", "encounters",
                "the travel companion",
                ToddCommands::companion);

        ev("companion_ask", "encounters",
                "asks you to travel together (dialogue)",
                c -> ToddCommands.talk(c, "companion.ask"));

        // ---------------- SIGNS OF LIFE ----------------
        ev("watch", "signals",
                "watches you from afar and leaves",
                c -> go(c, 50.0, Mode.WATCH, WatchAct::new));

        ev("watch_ahead", "signals",
                "you see him already where you're heading",
                c -> {
                    ServerPlayer p = p(c);
                    Todd t = ToddTestCommands.near(p, 40.0, false);
                    // Where you're heading; null when he hasn't learned your road.
                    BlockPos at = Foresight.intercept(t, p);
                    // Foresight.intercept returns null until he has learned the player's road, and
                    // then nothing is started.
                    if (at == null) return none(c, "he doesn't know where you're "
                            + "going: walk straight while he watches (/todd test learn)");
                    // The WatchAct gets the predicted block rather than the player, so he is seen
                    // where the player is heading.
                    t.director.go(Mode.WATCH, new WatchAct(t, at), "/todd event watch_ahead");
                    return 1;
                });

        ev("shadow", "signals",
                "follows you out of sight, crouched",
                c -> go(c, 30.0, Mode.SHADOW, t -> new ShadowAct(t, p(c))));

        ev("footsteps", "signals",
                "three steps on the grass behind you",
                c -> {
                    ServerPlayer p = p(c);
                    // Makes no director switch: the Todd within 60 blocks gets a direct call to
                    // his brain with the player's level and the player.
                    Todd t = ToddTestCommands.near(p, 60.0, false);
                    t.brain.footstepsBehind(p.m_284548_(), p);
                    return 1;
                });

        // The local visit helper first stores the player's current block position as home, then
        // starts a KNOCK_ONLY visit.
        ev("knock_only", "signals",
                "knocks at night and leaves (home = here)",
                c -> visit(c, VisitAct.Kind.KNOCK_ONLY));

        ev("wink", "signals",
                "the closed eye: he changed his mind about you",
                ToddTestCommands::wink);

        ev("knows", "signals",
                "an 'I know something about you' line",
                ToddCommands::knows);

        ev("slip", "signals",
                "you know everything from another loop: you can slip at the next dialogue",
                ToddCommands::slip);

        // ---------------- LETHAL (sets the lethal phase) ----------------
        ev("backstab", "lethal",
                "from behind (turn around and the mask drops)",
                c -> lethal(c, () -> ToddCommands.ambush(c, Scheme.BACKSTAB)));

        // Each lethal entry runs its body only after lethal has saved the lethal-phase Bond.
        ev("sleep_knife", "lethal",
                "the small knife with the sedative (milk in your pocket)",
                c -> lethal(c, () -> ToddCommands.sleep(c, true)));

        // Calls ToddCommands.visit directly, inside lethal, with the WAIT_INSIDE kind; the local
        // visit helper is not used here.
        ev("home_ambush", "lethal",
                "waits inside your home (home = here: leave and come back)",
                c -> lethal(c, () -> ToddCommands.visit(c, VisitAct.Kind.WAIT_INSIDE)));

        ev("open_hunt", "lethal",
                "the open hunt",
                c -> lethal(c, () -> ToddCommands.hunt(c, 18.0, false)));

        // Bond changes from lethal are saved before this body runs, so a null intercept still
        // leaves the player in the lethal phase.
        ev("route_ambush", "lethal",
                "hidden on your road, comes out once you've passed",
                c -> lethal(c, () -> {
                    ServerPlayer p = p(c);
                    Todd t = ToddTestCommands.near(p, 40.0, false);
                    BlockPos at = Foresight.intercept(t, p);
                    if (at == null) return none(c, "he doesn't know where you're "
                            + "going: walk straight while he watches (/todd test learn)");
                    t.director.go(Mode.AMBUSH, new AmbushAct(t, p, Scheme.ROUTE_AMBUSH, at),
                            "/todd event route_ambush");
                    return 1;
                }));

        ev("sleep_attack", "lethal",
                "waits for you to sleep, then comes in (night, bed)",
                c -> lethal(c, () -> ToddCommands.sleepAttack(c)));

        ev("after_victory", "lethal",
                "after the victory, from behind",
                c -> lethal(c, () -> ToddCommands.ambush(c, Scheme.AFTER_VICTORY)));

        ev("arson", "lethal",
                "sets your house on fire (home = where you stand now: walk 50+ blocks away)",
                c -> lethal(c, () -> {
                    ServerPlayer p = p(c);
                    Bond b = Bond.of(p);
                    // Home is set to the player's current block position, and the ArsonAct below
                    // targets that stored home.
                    b.home = p.m_20183_();
                    b.arsonDay = -100L; // as if the last arson were long ago
                    b.save(p);
                    Todd t = ToddTestCommands.near(p, 30.0, false);
                    t.director.go(Mode.VISIT, new ArsonAct(t, p, b.home), "/todd event arson");
                    return 1;
                }));

        // Unlike the other entries in this group it calls hunt directly without lethal, so this
        // entry leaves the Bond unchanged.
        ev("knives", "lethal",
                "small knives at those who flee (Resistance III)",
                c -> ToddCommands.hunt(c, 13.0, true));

        ev("bandaged_return", "lethal",
                "returns bandaged after the fake death",
                c -> lethal(c, () -> {
                    ServerPlayer p = p(c);
                    Todd t = ToddTestCommands.near(p, 30.0, false);
                    // He is marked bandaged before the director switch, so the HuntAct starts with
                    // that state already set.
                    t.setBandaged(true);
                    t.director.go(Mode.HUNT, new HuntAct(t, p, "open"),
                            "/todd event bandaged_return");
                    return 1;
                }));

        // ---------------- CHASE / MINIGAME ----------------
        ev("chase", "chase",
                "una caccia in cui non muori (barra del fiato, corsa)",
                ToddTestCommands::chase);

        ev("fall", "chase",
                "you trip and fall while he chases you",
                c -> ToddCommands.cutscene(c, false));

        // search and siege build the same SearchAct from the player's current position; they
        // differ only in distance, 24 against 10, and the last flag, false against true.
        ev("search", "chase",
                "he lost you: searches the hiding spots",
                c -> go(c, 24.0, Mode.SEARCH,
                        t -> new SearchAct(t, p(c), p(c).m_20182_(), Vec3.f_82478_, false)));

        ev("siege", "chase",
                "you're shut inside: he waits outside",
                c -> go(c, 10.0, Mode.SEARCH,
                        t -> new SearchAct(t, p(c), p(c).m_20182_(), Vec3.f_82478_, true)));

        ev("flee", "chase",
                "runs from you",
                c -> go(c, 8.0, Mode.FLEE, t -> new FleeAct(t, p(c))));

        // A null ActFor makes go use the mode-only director call.
        ev("leave", "chase",
                "leaves out of sight",
                c -> go(c, 12.0, Mode.LEAVE, null));

        // The scene helper maps "sleep" and "sedative" to their own scenes; any other id, such as
        // this one, plays playNonAspetto.
        ev("wont_wait", "chase",
                "the 'I won't wait' cutscene",
                c -> scene(c, 12.0, "wont_wait"));

        ev("sleep", "chase",
                "the sleep cutscene",
                c -> scene(c, 2.0, "sleep"));

        ev("sedative", "chase",
                "the sedative cutscene",
                c -> scene(c, 2.0, "sedative"));

        // ---------------- THE WOLF ----------------
        ev("wolf", "wolf",
                "the transformation, then the wolf hunts",
                ToddCommands::wolf);

        ev("wolf_howl", "wolf",
                "the wolf howls from afar (the wolf's signal)",
                c -> {
                    // ToddTestCommands.wolf returns the Todd it brings within 30 blocks; the howl
                    // animation plays and a sound is played at his position with volume 3.0 and
                    // pitch 0.55.
                    Todd t = ToddTestCommands.wolf(p(c), 30.0);
                    t.triggerWolfAnim("howl");
                    t.m_9236_().m_5594_(null, t.m_20183_(), SoundEvents.f_12620_,
                            SoundSource.HOSTILE, 3.0F, 0.55F);
                    return 1;
                });

        // survive gives the named hypothesis 0.9 and every other hypothesis 0.05 before the
        // survive test runs.
        ev("survive_wolf", "wolf",
                "drops to zero as PREDATOR/MONSTER: becomes the wolf",
                c -> survive(c, Theory.Hyp.MONSTER));

        ev("survive_fake", "wolf",
                "drops to zero as harmless: fake death, returns bandaged",
                c -> survive(c, Theory.Hyp.HARMLESS));

        // ---------------- LIFE ----------------
        ev("camp", "life",
                "forgets the camp and sets one up nearby: prepares the ground and the tent",
                c -> {
                    ServerPlayer p = p(c);
                    // Here near is called with true, while every other entry passes false.
                    Todd t = ToddTestCommands.near(p, 10.0, true);
                    // A one-element array serves as an out-parameter, through which
                    // Camp.chooseNear returns the quarter alongside the chosen position.
                    int[] q = new int[1];
                    BlockPos at = Camp.chooseNear(p.m_284548_(), t.m_20183_(), p.m_20183_(), q);
                    // A null position means chooseNear found no usable spot, and nothing is
                    // changed.
                    if (at == null) return none(c, "no spot around here (water, your blocks, tall trees, slopes)");
                    // Camp and quarter are both stored before the BUILD routine starts, so the
                    // routine works on the new camp.
                    t.camp = at;
                    t.campQuarter = q[0];
                    t.director.go(Mode.ROUTINE, new RoutineAct(t, RoutineAct.Task.BUILD),
                            "/todd event camp");
                    say(c, "camp at " + at.m_123344_()
                            + ": watch how he levels it (see the [Todd] log lines)");
                    return 1;
                });

        // routine wraps the task in a RoutineAct and summons from 10 blocks.
        ev("chop", "life",
                "chops wood",
                c -> routine(c, RoutineAct.Task.CHOP));

        ev("fish", "life",
                "fishes (needs water nearby)",
                c -> routine(c, RoutineAct.Task.FISH));

        ev("fire", "life",
                "eats at the campfire (needs a finished camp)",
                c -> routine(c, RoutineAct.Task.FIRE));

        ev("sleep_tent", "life",
                "at night in the tent (needs a finished camp)",
                c -> routine(c, RoutineAct.Task.SLEEP));

        ev("wander", "life",
                "wanders around",
                c -> routine(c, RoutineAct.Task.WANDER));

        // These life entries wrap a chore object, not a RoutineAct.Task, in the RoutineAct.
        ev("mine", "life",
                "goes mining: the staircase near the camp",
                c -> go(c, 10.0, Mode.ROUTINE, t -> new RoutineAct(t, new Mine(t))));

        ev("village", "life",
                "goes to a villager and trades (daytime, villager within 64)",
                c -> go(c, 10.0, Mode.ROUTINE, t -> new RoutineAct(t, new Trade(t))));

        ev("hunt_food", "life",
                "hunts an animal and keeps the meat",
                c -> go(c, 10.0, Mode.ROUTINE, t -> new RoutineAct(t, new Provide.Hunt(t))));

        ev("meal", "life",
                "cooks what he has on the campfire and eats",
                c -> go(c, 10.0, Mode.ROUTINE, t -> new RoutineAct(t, new Provide.Meal(t))));

        ev("shear", "life",
                "shears the sheep",
                c -> go(c, 10.0, Mode.ROUTINE, t -> new RoutineAct(t, new Provide.Shear(t))));

        ev("noise", "life",
                "as if something exploded where you are: he goes to look",
                c -> go(c, 30.0, Mode.ROUTINE, t -> {
                    // The player's position is read when go builds the act, after near has run, so
                    // the investigated point is where the player stands at that moment.
                    return new RoutineAct(t, new Watchful.Investigate(t, p(c).m_20182_()));
                }));

        // Both entries record an evidence item in the player's theory and print the resulting
        // description.
        ev("broke_tent", "life",
                "as if you broke his tent (the evidence)",
                c -> evidence(c, Theory.Evidence.BROKE_INTO_SHELTER));

        ev("snoop", "life",
                "as if you opened his chest (the evidence)",
                c -> evidence(c, Theory.Evidence.SNOOPED_CAMP));
    }

    // ---- plumbing ----

    /** Builds an Act for the nearby Todd. */
    private interface ActFor {
        /**
         * Declared to throw CommandSyntaxException so the lambdas can call p(c) inside.
         */
        Act make(Todd t) throws CommandSyntaxException;
    }

    /**
     * Gets the command source's player; the declared CommandSyntaxException propagates out of
     * every handler that calls it.
     */
    private static ServerPlayer p(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return c.getSource().m_81375_();
    }

    private static void say(CommandContext<CommandSourceStack> c, String s) {
        ToddTestCommands.say(c, s);
    }

    /**
     * Reports the reason and returns 0, the failure result used throughout.
     */
    private static int none(CommandContext<CommandSourceStack> c, String why) {
        say(c, why);
        return 0;
    }

    /** Brings Todd near and switches his Director to the mode, with the built act or none. */
    private static int go(CommandContext<CommandSourceStack> c, double dist, Mode m, ActFor act)
            throws CommandSyntaxException {
        // Brings a Todd to the given distance first, then switches his director to the mode, with
        // or without an act.
        Todd t = ToddTestCommands.near(p(c), dist, false);
        if (act == null) t.director.go(m, "/todd event");
        else t.director.go(m, act.make(t), "/todd event");
        return 1;
    }

    private static int routine(CommandContext<CommandSourceStack> c, RoutineAct.Task task)
            throws CommandSyntaxException {
        return go(c, 10, Mode.ROUTINE, t -> new RoutineAct(t, task));
    }

    /**
     * Home is set and saved before go builds the VisitAct, so the visit targets the player's
     * current block.
     */
    private static int visit(CommandContext<CommandSourceStack> c, VisitAct.Kind k)
            throws CommandSyntaxException {
        ServerPlayer p = p(c);
        Bond b = Bond.of(p);
        b.home = p.m_20183_(); // home is here
        b.save(p);
        return go(c, 16, Mode.VISIT, t -> new VisitAct(t, p, k));
    }

    private static int scene(CommandContext<CommandSourceStack> c, double dist, String id)
            throws CommandSyntaxException {
        ServerPlayer p = p(c);
        Todd t = ToddTestCommands.near(p, dist, false);
        boolean ok = switch (id) {
            case "sleep" -> Scenes.playSonno(t, p);
            case "sedative" -> Scenes.playSleep(t, p);
            default -> Scenes.playNonAspetto(t, p);
        };
        // A false result from Scenes means the scene did not start, and the command returns 0 with
        // a hint.
        return ok ? 1 : none(c, "the scene won't start (creative? another scene running?)");
    }

    /** Sets the lethal phase (met, talked, grave evidence, high intent), then runs the event. */
    private static int lethal(CommandContext<CommandSourceStack> c, Body body)
            throws CommandSyntaxException {
        ServerPlayer p = p(c);
        Bond b = Bond.of(p);
        // Each value is raised to a floor and never lowered: talks 0 becomes 2 while 5 stays 5,
        // and knownTicks is raised to at least 30000.
        b.met = true;
        b.talks = Math.max(b.talks, 2);
        b.knownTicks = Math.max(b.knownTicks, 30000L);
        // Only when the theory has no grave evidence yet is CAUGHT_LYING observed, twice in a row.
        if (!b.theory.hasGrave()) {
            b.theory.observe(Theory.Evidence.CAUGHT_LYING);
            b.theory.observe(Theory.Evidence.CAUGHT_LYING);
        }
        // Intent is raised to at least 0.75: a value of 0.4 becomes 0.75, while 0.9 stays as it
        // is.
        if (b.intent.value() < 0.75) b.intent.set(0.75);
        // The Bond is saved before the body runs, so the lethal phase stays set even when the body
        // then returns 0.
        b.save(p);
        return body.run();
    }

    /**
     * A body that may throw CommandSyntaxException, so it can call p(c) and other command helpers.
     */
    private interface Body { int run() throws CommandSyntaxException; }

    private static int survive(CommandContext<CommandSourceStack> c, Theory.Hyp dominant)
            throws CommandSyntaxException {
        ServerPlayer p = p(c);
        Bond b = Bond.of(p);
        // Every hypothesis is overwritten, not only the dominant one: with MONSTER dominant,
        // MONSTER gets 0.9 and each other value 0.05.
        for (Theory.Hyp h : Theory.Hyp.values()) b.theory.set(h, h == dominant ? 0.9 : 0.05);
        b.save(p);
        return ToddTestCommands.survive(c);
    }

    private static int evidence(CommandContext<CommandSourceStack> c, Theory.Evidence e)
            throws CommandSyntaxException {
        ServerPlayer p = p(c);
        // The evidence goes in through the static Bond.observe; the Bond is then fetched again
        // with Bond.of to describe the theory.
        Bond.observe(p, e);
        say(c, "evidence " + e + ": " + Bond.of(p).theory.describe());
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        // The empty starting group makes the first entry always open a header, since every group
        // in the table is non-empty.
        String group = "";
        StringBuilder line = new StringBuilder();
        for (var en : ALL.entrySet()) {
            // A header starts whenever the group changes, so entries of one group must sit
            // together in ALL or that group appears twice.
            if (!en.getValue().group.equals(group)) {
                // The previous group's line is sent only when there is one, so no blank line comes
                // before the first header.
                if (line.length() > 0) say(c, line.toString());
                group = en.getValue().group;
                line = new StringBuilder("\u00a7e" + group + ":\u00a7f");
            }
            // Each id is appended with a leading space, giving for example "encounters: encounter
            // arrival approach ..." after the header's formatting codes.
            line.append(' ').append(en.getKey());
        }
        // The last group has no following change, so its line is sent after the loop.
        say(c, line.toString());
        say(c, "/todd event <name> (tab completes). Lethal events set the lethal "
                + "phase: /todd phase friend to go back");
        return 1;
    }

    /**
     * Not instantiable; only node() is used from outside.
     */
    private ToddEvents() {}
}
