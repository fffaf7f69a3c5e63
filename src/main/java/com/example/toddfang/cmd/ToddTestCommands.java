/*
 * Builds the operator-only `/todd` debug command tree and implements each handler as a static
 * method that reads the executing player, changes that player's persisted `Bond` (theory, intent,
 * claims, home, flags) or places the single loaded Todd near them and forces a mode and act on his
 * director. Most handlers share `near`, which reuses the loaded Todd when he is in the player's
 * level and otherwise spawns a new one, then makes the player his mark. Enum arguments pass
 * through `parse`, and a null result becomes a "unknown ..." reply with result 0. Replies go only
 * to the executing source through `say`.
 */
package com.example.toddfang.cmd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.HoldAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.SearchAct;
import com.example.toddfang.todd.act.ShadowAct;
import com.example.toddfang.todd.act.VisitAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Arrival;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Claims;
import com.example.toddfang.world.Tracks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Comandi di debug sotto {@code /todd} (permesso 2): fase, evidenze, teoria e i test
 * {@code /todd test <soggetto>}.
 */
public final class ToddTestCommands {
    /**
     * Private and empty because every member is static; the class is only a holder for the command
     * handlers.
     */
    private ToddTestCommands() {
    }

    /**
     * Registers one `todd` root whose permission check (level 2) gates every subcommand beneath
     * it, including the event subtree supplied by `ToddEvents.node()`. Fixed-word arguments get
     * inline suggestion arrays, and enum arguments use the `HYPS`, `EVIDENCE` and `CLAIMS`
     * providers. Those suggestions only help with typing, so every handler must still cope with
     * any word.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("todd")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("help").executes(ToddTestCommands::help))
                .then(Commands.m_82127_("config").executes(c -> {
                    // Prints the active configuration text and always reports success; it neither
                    // reads nor changes the player's state.
                    say(c, ToddConfig.describe());
                    return 1;
                }))
                .then(Commands.m_82127_("phase")
                        .then(Commands.m_82129_("phase", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                        new String[]{"friend", "wary", "lethal"}, b))
                                .executes(ToddTestCommands::phase)))
                .then(Commands.m_82127_("evidence")
                        .then(Commands.m_82129_("e", StringArgumentType.word())
                                .suggests(EVIDENCE)
                                .executes(ToddTestCommands::evidence)))
                .then(Commands.m_82127_("theory")
                        .then(Commands.m_82129_("hyp", StringArgumentType.word())
                                .suggests(HYPS)
                                .then(Commands.m_82129_("v", IntegerArgumentType.integer(0, 100))
                                        .executes(ToddTestCommands::theory))))
                .then(ToddEvents.node())
                .then(Commands.m_82127_("test")
                        // --- la caccia e il cervello ---
                        .then(Commands.m_82127_("wink").executes(ToddTestCommands::wink))
                        .then(Commands.m_82127_("opinion")
                                .then(Commands.m_82129_("hyp", StringArgumentType.word())
                                        .suggests(HYPS)
                                        .executes(ToddTestCommands::opinion)))
                        .then(Commands.m_82127_("claim")
                                .then(Commands.m_82129_("claim", StringArgumentType.word())
                                        .suggests(CLAIMS)
                                        .executes(c -> claim(c, false))))
                        .then(Commands.m_82127_("lie")
                                .then(Commands.m_82129_("claim", StringArgumentType.word())
                                        .suggests(CLAIMS)
                                        .executes(c -> claim(c, true))))
                        .then(Commands.m_82127_("habits").executes(ToddTestCommands::habits))
                        .then(Commands.m_82127_("learn").executes(ToddTestCommands::learn))
                        // --- le scene e i modi ---
                        .then(Commands.m_82127_("scene")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"sleep", "sedative", "wont_wait"}, b))
                                        .executes(ToddTestCommands::scene)))
                        .then(Commands.m_82127_("chase").executes(ToddTestCommands::chase))
                        .then(Commands.m_82127_("mode")
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"watch", "shadow", "search", "flee", "routine", "leave"}, b))
                                        .executes(ToddTestCommands::mode)))
                        // --- il lupo e la resurrezione ---
                        .then(Commands.m_82127_("wolfnow").executes(ToddTestCommands::wolfNow))
                        .then(Commands.m_82127_("wolfmove")
                                .then(Commands.m_82129_("anim", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"bite", "leap", "claw", "attack", "smash", "howl", "hurt"}, b))
                                        .executes(ToddTestCommands::wolfMove)))
                        .then(Commands.m_82127_("wolfhunt").executes(ToddTestCommands::wolfHunt))
                        .then(Commands.m_82127_("survive").executes(ToddTestCommands::survive))
                        .then(Commands.m_82127_("bandaged").executes(ToddTestCommands::bandaged))
                        .then(Commands.m_82127_("god").executes(ToddTestCommands::god))
                        .then(Commands.m_82127_("visit").executes(ToddTestCommands::visit))));
    }

    /** Messaggio nello stile di Todd (gold), solo all'emittente del comando. */
    static void say(CommandContext<CommandSourceStack> c, String msg) {
        // The leading codes colour the tag gold and the message white. The false flag keeps the
        // feedback from being broadcast to other operators, so only the command's source sees it.
        c.getSource().m_288197_(() -> Component.m_237113_("§6[Todd]§f " + msg), false);
    }

    /** Todd a dist blocchi davanti (o dietro) al giocatore, a terra se possibile, con il giocatore come mark. */
    static Todd near(ServerPlayer p, double dist, boolean front) {
        // Looks up the one Todd already loaded on the server; null means none is loaded, and a
        // fresh one is spawned below.
        Todd t = Arrival.loadedTodd(p.m_20194_());
        ServerLevel level = p.m_284548_();
        // Keeps only the horizontal part of the look direction, normalises it to length 1 and
        // scales it to `dist`, negated when `front` is false. With `dist` 4 and the player looking
        // due east, the offset is (4, 0, 0), or (-4, 0, 0) behind.
        Vec3 dir = p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(front ? dist : -dist);
        // Searches for standable ground around the offset point with a reach of 4. A null result
        // is handled on the next line.
        BlockPos g = Spots.ground(level, BlockPos.m_274446_(p.m_20182_().m_82549_(dir)), 4);
        // Without ground, Todd is placed at the raw offset point, which may be in the air or
        // inside blocks.
        Vec3 pos = g != null ? Vec3.m_82539_(g) : p.m_20182_().m_82549_(dir);
        // A Todd loaded in a different level is not moved across; a new entity is created in the
        // player's level instead.
        if (t == null || t.m_9236_() != level) {
            t = ToddRegistry.TODD.get().m_20615_(level);
            t.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
            level.m_7967_(t);
        } else {
            // The existing Todd in the same level is teleported, so his current state survives
            // apart from the position.
            t.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
        // The mark is set on both paths, so every test that calls `near` makes the command's
        // player Todd's target.
        t.setMark(p);
        return t;
    }

    /**
     * Matches an enum constant case-insensitively by upper-casing with `Locale.ROOT`, so
     * `caught_lying` resolves to `CAUGHT_LYING` whatever the server's locale. Any word that is not
     * a constant name returns null instead of throwing, and callers treat null as a user error.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String s) {
        try {
            return Enum.valueOf(type, s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Tab completion for hypothesis arguments, built from the constant names of `Theory.Hyp`.
     * Because these are exactly the names `parse` accepts, every suggestion parses.
     */
    private static final SuggestionProvider<CommandSourceStack> HYPS =
            (c, b) -> SharedSuggestionProvider.m_82981_(
                    Arrays.stream(Theory.Hyp.values()).map(Enum::name), b);

    private static final SuggestionProvider<CommandSourceStack> EVIDENCE =
            (c, b) -> SharedSuggestionProvider.m_82981_(
                    Arrays.stream(Theory.Evidence.values()).map(Enum::name), b);

    private static final SuggestionProvider<CommandSourceStack> CLAIMS =
            (c, b) -> SharedSuggestionProvider.m_82981_(
                    Arrays.stream(Claims.Claim.values()).map(Enum::name), b);

    /**
     * Rows of {command, description} printed by `help`; they are plain text, and adding a row does
     * not register a command.
     */
    private static final String[][] HELP = {
            {"/todd help", "this list"},
            {"/todd event [name]", "EVERY Todd event on command (no name: the list by group; tab completes)"},
            {"/todd config", "the config values in use"},
            {"/todd brain", "theory, intent, reasons, claims to verify, habits, mode, decisions"},
            {"/todd phase friend|wary|lethal", "set the relationship state now (lethal adds a reason)"},
            {"/todd evidence <evidence>", "one piece of evidence on the theory (e.g. CAUGHT_LYING, FOLLOWING_ME, KNEW_THE_UNTOLD)"},
            {"/todd theory <hypothesis> <0-100>", "set a hypothesis (HARMLESS PREY THIEF PREDATOR SPY MONSTER)"},
            {"/todd test wink", "the closed eye, in front of you"},
            {"/todd test opinion <hypothesis>", "closed eye + the line for that change of mind"},
            {"/todd test claim <claim>", "records a claim to verify (HEADING_HOME NOT_AT_TENT NOTHING_IN_BAG WILL_LEAVE LIVES_NEARBY)"},
            {"/todd test lie <claim>", "as if he caught you lying about that claim"},
            {"/todd test habits", "what he knows of your habits (places by time of day, mine, road from here)"},
            {"/todd test learn", "reads all your tracks now (to try the foresight without waiting)"},
            {"/todd test intercept", "waits for you further along your road"},
            {"/todd test knows", "an 'I know something about you' line"},
            {"/todd test companion", "the travel companion"},
            {"/todd test talk companion.ask", "the companion question, with the dialogue"},
            {"/todd test sleepattack", "waits for you to sleep (at night, then bed)"},
            {"/todd test visit", "he found your home: arrives from afar, knocks, and tells you on the first visit (stay inside, wooden door)"},
            {"/todd test scene sleep|sedative|wont_wait", "a cutscene right now"},
            {"/todd test chase", "una caccia in cui non muori (barra del fiato, corsa, battito)"},
            {"/todd test mode watch|shadow|search|flee|routine|leave", "a mode on command (for the heartbeat: hear the difference)"},
            {"/todd test wolfnow", "the wolf right now, no transformation, standing in front of you"},
            {"/todd test wolfmove <anim>", "the standing wolf does: bite leap claw attack smash howl hurt"},
            {"/todd test wolfhunt", "the wolf hunts you (you're protected: watch it leap and bite)"},
            {"/todd test survive", "Todd drops to zero: the theory decides (wolf or fake death)"},
            {"/todd test bandaged", "Todd bandaged yes/no"},
            {"/todd test god", "10 minutes you can't die (to watch calmly)"},
            {"/todd test speed|talk|hunt|knives|ambush|victory|sleep|cutscene|wolf|knock|homeambush|slip", "the earlier tests"},
            {"/todd intent <0-100> | encounter | summon | here | reset", "the earlier helpers"},
    };

    /**
     * Sends one feedback line per `HELP` row, with the command in yellow and the description in
     * grey, then returns 1.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        for (String[] h : HELP) {
            c.getSource().m_288197_(() -> Component.m_237113_("§e" + h[0] + "§7 - " + h[1]), false);
        }
        return 1;
    }

    // --------- fase, evidenze, teoria ---------

    private static int phase(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Getting the player throws a `CommandSyntaxException` when the source is not a player,
        // for example the console, so every test here needs a player.
        ServerPlayer p = c.getSource().m_81375_();
        String ph = StringArgumentType.getString(c, "phase");
        Bond b = Bond.of(p);
        // Marks the relationship as established (met, at least 2 talks, at least 30000 known
        // ticks) so the chosen phase acts on a bond that is already under way. `Math.max` keeps
        // any larger existing values.
        b.met = true;
        b.talks = Math.max(b.talks, 2);
        b.knownTicks = Math.max(b.knownTicks, 30000);
        // Maps the word to an intent value: lethal 0.75, wary 0.40, and anything else 0.05. A
        // mistyped word therefore behaves like friend for the intent, but it skips the theory
        // reset below, which tests only the exact word "friend".
        double v = switch (ph) {
            case "lethal" -> 0.75;
            case "wary" -> 0.40;
            default -> 0.05;
        };
        // lethal aggiunge anche una ragione, non solo un numero
        if ("lethal".equals(ph) && !b.theory.hasGrave()) {
            // The evidence is observed twice only when the theory has no grave hypothesis yet, so
            // a lethal phase carries a reason. Repeating the command does not keep piling on
            // evidence once `hasGrave()` is true.
            b.theory.observe(Theory.Evidence.CAUGHT_LYING);
            b.theory.observe(Theory.Evidence.CAUGHT_LYING);
        }
        if ("friend".equals(ph)) {
            // non restino ipotesi gravi dagli evidence precedenti
            for (Theory.Hyp h : Theory.Hyp.values()) {
                // Rewrites every hypothesis: HARMLESS to 0.8 and all others to 0.05, so grave
                // hypotheses left by earlier evidence cannot pull the intent back up.
                b.theory.set(h, h == Theory.Hyp.HARMLESS ? 0.8 : 0.05);
            }
        }
        // The intent is set only after the theory changes, then the bond is saved once. The reply
        // shows intent as a rounded percentage, for example 0.40 becomes 40.
        b.intent.set(v);
        b.save(p);
        say(c, "phase " + b.intent.phase() + " (intent " + Math.round(v * 100)
                + "; theory " + b.theory.describe() + ")");
        return 1;
    }

    private static int evidence(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // An unknown evidence name stops here with result 0 before the bond is touched.
        Theory.Evidence e = parse(Theory.Evidence.class, StringArgumentType.getString(c, "e"));
        if (e == null) {
            say(c, "unknown evidence");
            return 0;
        }
        // Evidence goes through the static `Bond.observe`. The bond is read afterwards so the
        // reply shows the theory, its dominant hypothesis and the intent after the observation.
        Bond.observe(p, e);
        Bond b = Bond.of(p);
        say(c, e + " -> " + b.theory.describe() + " | dominant " + b.theory.dominant()
                + ", intent " + Math.round(b.intent.value() * 100));
        return 1;
    }

    private static int theory(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Theory.Hyp h = parse(Theory.Hyp.class, StringArgumentType.getString(c, "hyp"));
        if (h == null) {
            say(c, "unknown hypothesis");
            return 0;
        }
        Bond b = Bond.of(p);
        // The 0 to 100 argument is scaled to a 0 to 1 weight, so 90 becomes 0.9. Only the theory
        // changes here; the intent is left to follow on its own, as the reply says.
        b.theory.set(h, IntegerArgumentType.getInteger(c, "v") / 100.0);
        b.save(p);
        say(c, b.theory.describe() + " | dominant " + b.theory.dominant()
                + " (the intent gets there on its ramp)");
        return 1;
    }

    // --------- l'occhiolino e il cambio d'opinione ---------

    static int wink(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Todd stands 3 blocks in front and holds on the player for 120 under a SCENE act, so the
        // two delayed winks happen while he is facing them.
        Todd t = near(p, 3, true);
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), "/todd test wink");
        // The winks are scheduled on Todd at 10 and 60, which places both inside the 120 hold.
        t.delayed(10, t::wink);
        t.delayed(60, t::wink);
        say(c, "look him in the face: he closes one eye twice");
        return 1;
    }

    private static int opinion(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Theory.Hyp h = parse(Theory.Hyp.class, StringArgumentType.getString(c, "hyp"));
        if (h == null) {
            say(c, "unknown hypothesis");
            return 0;
        }
        Todd t = near(p, 4, true);
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), "/todd test opinion");
        // occhiolino, pausa, poi la riga dell'ipotesi scelta
        t.delayed(10, () -> {
            // Nested scheduling: the wink fires 10 after the command, and the line for the
            // hypothesis is scheduled from inside it, 26 later. For HARMLESS the line key is
            // `opinion.harmless`.
            t.wink();
            // The key is built with `Locale.ROOT` lower-casing, so it matches the upper-case enum
            // name regardless of the server's locale.
            t.delayed(26, () -> Talk.bark(t, p, "opinion." + h.name().toLowerCase(Locale.ROOT)));
        });
        return 1;
    }

    // --------- la menzogna (claims) ---------

    private static int claim(CommandContext<CommandSourceStack> c, boolean lie) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Claims.Claim cl = parse(Claims.Claim.class, StringArgumentType.getString(c, "claim"));
        if (cl == null) {
            say(c, "unknown claim");
            return 0;
        }
        if (lie) {
            // Only the lie variant places Todd, 5 blocks ahead, before the claim is made and
            // contradicted, so he is present to react in front of the player. The plain claim
            // leaves Todd wherever he is.
            near(p, 5, true); // lo vede mentire in faccia
        }
        // The claim is always recorded first; for a lie it is contradicted straight after, in the
        // same order a real claim and its later contradiction would happen.
        Claims.make(p, cl);
        if (lie) {
            Claims.contradicted(p, cl);
        }
        say(c, lie ? "he caught you: " + cl + " (watch the eye and hear the line)"
                : "he noted " + cl + ": now do the opposite (or the truth) and check /todd brain");
        return 1;
    }

    // --------- lo sguardo sulle abitudini (Habits, Tracks) ---------

    private static int habits(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The habits are read from the player's tracks each time the command runs, and the
        // confidence note is added after the summary.
        Habits h = Tracks.habits(p);
        say(c, h.describe() + (h.confident() ? " (he trusts it)" : " (still too little)"));
        for (Habits.Part part : Habits.Part.values()) {
            // One line per time-of-day part, showing the centre and confidence of the usual place,
            // or "-" when that guess is not known.
            Habits.Guess g = h.usual(part);
            say(c, "  " + part + ": " + (g.known() ? where(g) : "-"));
        }
        Habits.Guess mine = h.mine();
        // Predicts where the player heads next, starting from the key of their current x/z; 3 is
        // passed as the second argument to `ahead`.
        Habits.Guess next = h.ahead(Habits.keyAt(p.m_20185_(), p.m_20189_()), 3);
        say(c, "  mine: " + (mine.known() ? where(mine) : "-")
                + " | from here you head to: " + (next.known() ? where(next) : "-"));
        Bond b = Bond.of(p);
        // The home note tells a home Todd saw himself (the `home_seen` flag, which `visit` sets)
        // apart from one the player only told him.
        say(c, "  home: " + (b.home == null ? "-"
                : b.home.m_123344_() + (b.flag("home_seen") ? " (he saw it)" : " (you told him)")));
        return 1;
    }

    private static String where(Habits.Guess g) {
        // Turns a guess's key back into its centre coordinates and rounds both. Confidence is
        // shown as a percentage, so 0.734 prints 73%.
        double[] xz = Habits.center(g.key());
        return "x " + Math.round(xz[0]) + " z " + Math.round(xz[1])
                + " (" + Math.round(g.confidence() * 100) + "%)";
    }

    private static int learn(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = Arrival.loadedTodd(p.m_20194_());
        // `Tracks.readAll` needs a Todd. When none is loaded, one is spawned 30 blocks behind the
        // player, which also makes the player his mark through `near`.
        if (t == null) {
            t = near(p, 30, false);
        }
        // Reads every stored track at once and returns how many it read; the summary is then
        // rebuilt from the updated habits.
        int n = Tracks.readAll(t, p);
        say(c, "read " + n + " tracks: " + Tracks.habits(p).describe()
                + " (one track every 10 s: walk a bit and retry)");
        return 1;
    }

    // --------- le scene e i modi ---------

    private static int scene(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String id = StringArgumentType.getString(c, "id");
        // Todd is placed behind the player: 12 blocks for `wont_wait` and 2 for the other scenes.
        Todd t = near(p, id.equals("wont_wait") ? 12 : 2, false);
        // Any id other than `sleep` or `sedative` falls through to the `wont_wait` scene. A false
        // return means the scene refused to start, and the command then returns 0.
        boolean ok = switch (id) {
            case "sleep" -> Scenes.playSonno(t, p);
            case "sedative" -> Scenes.playSleep(t, p);
            default -> Scenes.playNonAspetto(t, p);
        };
        say(c, ok ? "scene " + id + " (you really die at the end: RBD does the rest)"
                : "the scene won't start (creative? another scene running?)");
        return ok ? 1 : 0;
    }

    static int chase(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // 800 ticks is 40 seconds, matching the reply, and amplifier 4 is level V. Both trailing
        // flags are false, so the effect is not marked ambient and shows no particles.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 800, 4, false, false)); // Resistenza V: niente danni durante la caccia
        Todd t = near(p, 20, false);
        t.director.go(Mode.HUNT, new HuntAct(t, p, "test"), "/todd test chase");
        say(c, "40 seconds of chase without damage: run (sprint, jump), watch the bar, hear the heart");
        return 1;
    }

    private static int mode(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String m = StringArgumentType.getString(c, "mode");
        // Start distance depends on the mode: 24 blocks behind for shadow and search, where Todd
        // works around the player, and 40 for everything else.
        Todd t = near(p, (m.equals("shadow") || m.equals("search")) ? 24 : 40, false);
        switch (m) {
            case "watch" -> t.director.go(Mode.WATCH, new WatchAct(t), "/todd test mode");
            case "shadow" -> t.director.go(Mode.SHADOW, new ShadowAct(t, p), "/todd test mode");
            case "search" -> t.director.go(Mode.SEARCH,
                    new SearchAct(t, p, p.m_20182_(), Vec3.f_82478_, false), "/todd test mode");
            case "flee" -> t.director.go(Mode.FLEE, new FleeAct(t, p), "/todd test mode");
            case "leave" -> t.director.go(Mode.LEAVE, "/todd test mode");
            // Any other word, including `routine`, goes to ROUTINE with no act. The reply reads
            // the mode Todd actually ended in and his rounded distance to the player.
            default -> t.director.go(Mode.ROUTINE, "/todd test mode");
        }
        say(c, "Todd in " + t.mode() + " at " + Math.round(t.m_20270_(p)) + " blocks");
        return 1;
    }

    // --------- il lupo & la resurrezione ---------

    /** Mette Todd davanti al giocatore e lo trasforma in lupo se non lo e' gia'. */
    static Todd wolf(ServerPlayer p, double dist) {
        // Uses the same placement as `near`, in front of the player. The form change runs only
        // when Todd is not already a werewolf, so repeating a wolf test does not transform him
        // twice.
        Todd t = near(p, dist, true);
        if (!t.isWerewolf()) {
            t.form.becomeWolf();
        }
        return t;
    }

    private static int wolfNow(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = wolf(p, 6);
        // The 600-tick hold matches the 30 seconds promised in the reply and keeps the wolf
        // standing so the player can walk around it.
        t.director.go(Mode.SCENE, new HoldAct(t, p, 600), "/todd test wolfnow");
        say(c, "the wolf, standing for 30 s (walk around it; /todd test wolfmove bite for the moves)");
        return 1;
    }

    private static int wolfMove(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String anim = StringArgumentType.getString(c, "anim");
        Todd t = wolf(p, 5);
        t.director.go(Mode.SCENE, new HoldAct(t, p, 160), "/todd test wolfmove " + anim);
        // The animation name is passed unchecked; the suggestions list is only a hint. It fires 8
        // into the 160 hold, once the SCENE act has taken over.
        t.delayed(8, () -> t.triggerWolfAnim(anim));
        say(c, "the wolf does " + anim + " (standing, doesn't hit)");
        return 1;
    }

    private static int wolfHunt(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // 1200 ticks gives the minute of protection mentioned in the reply. The effect is applied
        // before the hunt starts, so the first bite already lands on a protected player.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1200, 4, false, false));
        Todd t = wolf(p, 12);
        t.director.go(Mode.HUNT, new HuntAct(t, p, "wolf"), "/todd test wolfhunt");
        say(c, "the wolf really hunts you, but for a minute you can't die: move 5-10 blocks away to see it leap");
        return 1;
    }

    static int survive(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Creative players get result 0 and no state change, because Todd's survival choice is not
        // tested in that game mode, as the reply explains.
        if (p.m_7500_()) {
            say(c, "in creative he just dies: switch to survival");
            return 0;
        }
        Bond b = Bond.of(p);
        // `saveUsed` is cleared and persisted before the blow, so whatever reads the bond while
        // Todd drops sees it as false.
        b.saveUsed = false;
        b.save(p);
        Todd t = near(p, 4, true);
        say(c, "Todd drops to zero. Dominant theory " + b.theory.dominant()
                + ": PREDATOR/MONSTER = wolf, otherwise fake death "
                + "(change with /todd theory MONSTER 90)");
        // Todd is hit by one of his own damage sources for his current health plus 500. With 40
        // health the amount is 540, well above what he has left.
        t.m_6469_(t.m_269291_().m_269425_(), t.m_21223_() + 500);
        return 1;
    }

    static int bandaged(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Todd t = near(p, 4, true);
        // Toggles the bandaged state on every call, then holds Todd in front of the player for 120
        // so the change can be seen. The reply shows the new value.
        t.setBandaged(!t.isBandaged());
        t.director.go(Mode.SCENE, new HoldAct(t, p, 120), "/todd test bandaged");
        say(c, "bandaged: " + t.isBandaged());
        return 1;
    }

    // --------- la visita a casa ---------

    static int visit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Bond b = Bond.of(p);
        // casa = il letto se e' entro 24 blocchi, altrimenti dove sei ora
        BlockPos bed = p.m_8961_();
        // Home is the respawn bed when one is set and within 24 blocks of the player, otherwise
        // the player's current block. A bed 30 blocks away is ignored.
        b.home = (bed != null && bed.m_123314_(p.m_20183_(), 24)) ? bed : p.m_20183_();
        b.setFlag("home_seen", true);
        // Setting `home_seen` and clearing `visited` makes the next visit count as a first visit
        // to a home Todd saw himself; `habits` reports the same flag.
        b.setFlag("visited", false); // la prossima visita conta come la prima
        b.met = true;
        b.talks = Math.max(b.talks, 1);
        // in fase lethal abbassa l'intento, cosi' la visita resta una visita
        if (b.intent.phase() == Intent.Phase.LETHAL) {
            // Only the LETHAL phase lowers the intent to 0.1. Other phases keep their intent, and
            // all changes are saved together on the next line.
            b.intent.set(0.1);
        }
        b.save(p);
        // Todd starts 40 blocks behind, so he arrives from a distance before the knock-and-talk
        // visit runs.
        Todd t = near(p, 40, false);
        t.director.go(Mode.VISIT, new VisitAct(t, p, VisitAct.Kind.KNOCK_AND_TALK), "/todd test visit");
        say(c, "Todd found your home (" + b.home.m_123344_()
                + "): he comes from 40 blocks and knocks. Open the door for him.");
        return 1;
    }

    // --------- dieci minuti senza danni ---------

    static int god(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Both effects last 12000 ticks, which is 10 minutes; the first is the same level-V effect
        // the chase tests use. As the reply warns, scenes and backstabs still kill.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 4, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 12000, 0, false, false));
        say(c, "10 minutes without damage (Resistance V). Backstabs and scenes still kill: they are executions");
        return 1;
    }

    /** Vero se il bond e' in fase lethal. */
    static boolean lethal(Bond b) {
        // Same check as the one `visit` makes inline: true only for the LETHAL phase of the bond's
        // intent.
        return b.intent.phase() == Intent.Phase.LETHAL;
    }

}
