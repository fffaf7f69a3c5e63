/*
 * Holds every spoken line in one static map from key to an array of variants, filled once by the
 * static initializer when the class loads. Callers look up a pool by key and conversation phase.
 * pool tries the phase-suffixed key first and falls back to the bare key, so a suffixed entry
 * replaces the base set rather than adding to it. missing records keys that resolved to nothing,
 * so each warning is logged once. keys and raw expose the map for the content checks, put
 * overwrites an entry, and more extends an existing one.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The phrase book: every line Todd can say, grouped by key.
 *
 * <p>Keys may carry a phase suffix — "greet.lethal" takes precedence over "greet"
 * in that phase. The {@code {player}} token becomes the name.</p>
 */
public final class Lines {

    private Lines() {}

    /**
     * Must stay declared above the static block: static initializers run in source order, and put
     * would hit a null map if POOLS came later.
     */
    private static final Map<String, String[]> POOLS = new HashMap<>();
    /**
     * Keys already warned about; it grows by one per distinct missing key and is never cleared.
     */
    private static final Set<String> MISSING = new HashSet<>();

    /**
     * @return the phase-specific variants if there are any, otherwise the base ones, or null
     */
    public static String[] pool(String key, Intent.Phase phase) {
        // The phase name is lowercased with Locale.ROOT, so the suffix is the same whatever the
        // default locale is; for key "greet" in phase LETHAL this looks up "greet.lethal" and gets
        // its two variants.
        String[] p = POOLS.get(key + "." + phase.name().toLowerCase(Locale.ROOT));
        // Falls back to the bare key only when no suffixed entry exists: for example, "hit" in
        // LETHAL finds no "hit.lethal" and returns the four base variants. Null means neither key
        // exists.
        return p != null ? p : POOLS.get(key);
    }

    /** Logs a missing key, once per key. */
    static void missing(String key) {
        // Set.add returns false for a key already present, so repeated lookups of the same absent
        // key log only the first time.
        if (MISSING.add(key)) {
            ToddFangMod.LOGGER.warn("[Todd] nessuna battuta per '{}'", key);
        }
    }

    // ── audit accessors for dialog harnesses ────────────────────────────

    /** Every registered key. */
    public static Set<String> keys() { return POOLS.keySet(); }

    /** Raw variants for a key (phase-suffixed variants are separate entries). */
    static String[] raw(String key) { return POOLS.get(key); }

    // ── data ───────────────────────────────────────────

    static {
    // There is no bare "greet" entry, so a bark for "greet" resolves only through a phase suffix;
    // problems() lists "greet" among the used keys and reports any phase without its own
    // greet.<phase> entry.
    put("greet.friend",
        "Heyhey! There's a face I like.",
        "Oh, hey! Hold up a sec, friend.",
        "Ahoy there! Got a minute for a lost soldier?");
    put("greet.wary",
        "Oh. Hey. Funny, running into you again.",
        "There you are. Was hoping we'd cross paths.",
        "Heyhey. Don't go anywhere, now.");
    // Talk.say or Talk.ask replaces {player} with the player's name before the line is shown.
    put("greet.lethal",
        "...Hey.",
        "Stay right there, {player}. Just a chat.");

    // Unsuffixed keys such as this one give the same variants in every phase.
    put("you.ran",
        "...Huh. Alrighty. Didn't know I was that scary.",
        "Running, huh? Folks who run usually have a reason.",
        "Hang on, hang on- ...Well. Noted.");
    // When he is hostile or a werewolf, bark picks from these four with nextInt(4) on the loop's
    // plan for this key; otherwise Loop.nth chooses, fed by this player's per-key count from the
    // Bond.
    put("hit",
        "There we go.",
        "Hold still, hold still.",
        "My bad, my bad. That one stung, huh?",
        "Easy now. Easy.");
    put("authority",
        "...Hm. You're not like the others, are you. I'll mind my manners.",
        "Oh. Oh, no. Not you. I know better than to pick that fight.",
        "Heyhey, no trouble here. None at all. I'm just passing through.");
    put("cecilus.seen",
        "...No. No no no. Not you. Not out here, sir.",
        "That colour. Dear oh dear. That's the blue they tell stories about.",
        "...First. I mean- sir. I'm nobody. I was never here.");
    put("cecilus.flee",
        "Nope. Nope! Nobody pays me enough for this!",
        "I've got a girl waiting at home, General! I'm just a soldier!",
        "Anyone but him. Anyone but him.");
    // The bracketed prefixes are read by Truth: bark passes the pool through Truth.filter and
    // stays silent if nothing is left, and honest() requires any line naming the tent or the fire
    // to carry the matching tag.
    put("camp.visitor",
        "[fire]Oh! Visitor. Pull up a log, the fire's warm.",
        "[tent]Careful with the tent, it took me all morning.",
        "[fire]Hungry? There's a bit of meat on the fire.",
        "[!tent]Oh! Visitor. Mind the mess, I'm still setting up.");
    put("farewell",
        "Alrighty, I'll let you get on. Stay safe out here.",
        "Watch the treeline after dark, yeah? Things move out there.",
        "See you around, {player}. I'm sure I will.");
    // In a wary phase pool returns only these three; the base farewell variants are not mixed in.
    put("farewell.wary",
        "See you around. ...I'll be watching the road.",
        "Off you go, then. Don't wander too far.",
        "We'll talk again. Soon, I think.");
    put("silence.nudge",
        "...Hello? You still with me, friend?",
        "Cat got your tongue?",
        "Hm? No answer?");
    // Both silence keys are in TalkCheck.USED and, being unsuffixed, resolve in every phase.
    put("silence.end",
        "...Alrighty. Not much of a talker. That's fine.",
        "Quiet type. Sure, sure. I'll remember that.",
        "No answer. Hm. Most people have one.");
    put("walked.away",
        "Hey, I was talking- ...Alright then.",
        "Walking off mid-sentence? Rude. ...Telling, too.");
    put("caught.shadow",
        "Oh! Hah. You spotted me. I was just... keeping an eye on the road.",
        "Easy, easy. Just an old soldier. I watch everything. Everyone.",
        "Caught me. Fair. You do interest me, {player}. A great deal.");
    // Once his dominant theory is MONSTER, voice strips the tics: "Heyhey! Didn't mean to sneak up
    // on ya. Habit. Army thing." loses "Heyhey! " and is shown as "Didn't mean to sneak up on ya.
    // Habit. Army thing."
    put("ambush.blown",
        "Heyhey! Didn't mean to sneak up on ya. Habit. Army thing.",
        "Whoa, easy! It's just me. I walk quiet, is all.",
        "My bad, my bad. Didn't want to spook you. ...You've got good ears.");
    put("sleep.cured",
        "Whoa, whoa, easy! My bad, my bad. I took you for the _beast_ I've been tracking.",
        "Hang on, hang on, it's me! I thought you were that thing in the woods. Honest mistake.");
    put("excuse.fled",
        "...Ah. Pity.",
        "Running. Hm. So you _do_ know.");
    // A bare "..." variant passes through voice unchanged, since nothing in it matches a tic.
    put("knock.gone",
        "...",
        "Just checking you're home, {player}. Sleep tight.");
    put("home.ambush.seen",
        "...Welcome home, {player}. Don't look so startled. I let myself in.",
        "Nobody ever checks the dark behind their own front door. ...Nobody.");
    // The hunt begins: the friendly mask comes off.
    put("hunt.open",
        "You know what? Forget the smiles. I'm bad at long goodbyes.",
        "Nothing personal. You kill a _poisonous snake_ because you fear it, not because you hate it.",
        "I gave you every chance to be boring, {player}. Every single one.",
        "*Katya*'s waiting on me back home. That means loose ends get tied off. Sorry. Truly.",
        "I never gamble on a threat sorting itself out. I just _remove_ it.");
    put("hunt.self",
        "There it is! THERE it is. The gut always knows!",
        "Hah! And they called me paranoid. Paranoid folks live longer, buddy!",
        "Finally. Pretending is exhausting.");
    put("hunt.taunt",          // lenta, sibillando, mentre ti circonda
        "Run, run! Legs only last so long!",
        "I can hear you breathing, {player}.",
        "The forest's got one exit, friend. It's _me_.",
        "Keep going. I'm not tired. Are you?");
    // This is one of the four keys in Talk's WOLF_SPEAKS; in wolf form any other key is dropped
    // before lookup.
    put("hunt.wolf",           // in forma di lupo
        "RUN.",
        "...I can smell your _blood_, {player}.");
    put("search.call",         // ti ha perso, ti cerca ad alta voce
        "Come out, come out. I won't be cross.",
        "I saw where you went. Roughly. ...Roughly's enough.",
        "Hiding's smart. Waiting's smarter. And I'm very, very patient.",
        "You can't stay in there forever, {player}.");
    put("search.found",        // ti ha trovato: affondo
        "...There you are.",
        "Found you.",
        "Peekaboo.");
    put("search.glimpse",      // una frase stretta quando ti intravede appena
        "...Hm?",
        "Was that you, {player}?",
        "Something moved. Something always moves.",
        "Heyhey. Hold still for me.");
    put("search.giveup",       // ti ha perso: orgoglio e molla
        "...Alrighty. You win this one. This one.",
        "Fine. FINE. The forest isn't going anywhere. Neither am I.");
    put("walled.in",           // si è accorto di quanto sei barricato
        "A box. You built yourself a little box. ...I'll wait right here.",
        "Take your time. Come out whenever. I'll be by the door.");
    // kill, transform and death are also in WOLF_SPEAKS, so these can still be said in wolf form.
    put("kill",
        "Nothing personal, {player}. You were just too strange to leave alive.",
        "And that's that. Quick. I'm not a cruel man.",
        "A snake dealt with before it could bite. ...Long live Vollachia.");
    // With a single variant, the random pick is nextInt(1), which always yields index 0.
    put("fight.over",
        "...");
    put("after.victory",
        "Hah! We did it! Good work, partner. Really good work.",
        "Phew! Teamwork, eh? Come here, let me look at you.");
    put("transform",
        "...Forcing me to use THIS. I hate this.",
        "Fine. You want to see what I keep folded away? Don't blink.",
        "There's a _beast_ half of me, friend. I keep it smiling. ...You just dropped the leash.");
    put("fake.death",
        "Hah... figures... *Katya*... sorry...",
        "...Knew it... knew you were... that kind...");
    put("death",
        "...So this is how a careful man... gets careless.",
        "*Katya*... I really did mean... to come home...",
        "...Should've... feared you sooner...");

    // When he comes back after being wounded.
    put("bandaged.return",
        "You opened me up. I had a long, quiet think about that while I wrapped it.",
        "Did you think bleeding me would be enough? I always come back.",
        "People who don't make sure... get visitors, {player}.");

    put("intercept.greet",
        "Heyhey! Figured you'd come this way.",
        "There you are! Right on time, hah!",
        "Oh, hey! Had a feeling I'd run into you here.");
    // Only the lethal phase gets these two; every other phase falls back to the three
    // intercept.greet lines.
    put("intercept.greet.lethal",
        "...There you are. Right on time.",
        "Took the usual road, {player}?");

    // ── remembers: things he saw you do and asks about later ────────

    // the mining shaft you keep going back to
    put("knows.mine",
        "Heyhey! That dig of yours {dir}, treating you well?",
        "Still tunneling {dir}? You come up looking like a mole, hah!",
        "Careful in that hole {dir}, friend. Tunnels keep people.");

    // you keep going out at the same time of day
    put("knows.outing",
        "Out and about {part} again, eh? Creature of habit, you.",
        "You always head out {part}. I could set my day by you, hah!");

    // a home of yours he found
    put("knows.home",
        "Saw your roof from the ridge, {dir}. Cozy little place.",
        "That place of yours {dir}? Nice and quiet. Nobody around for miles.");

    // you hide in the same place again
    put("search.refuge",
        "Thought so. Thought so.",
        "Home sweet home, huh? ...I'll wait.",
        "Same hole as always. Take your time, {player}.");

    // his opinion of you, as it forms
    put("opinion.harmless",
        "Ahh, there ya go. Knew you were a good sort, y'know.",
        "Heyhey, my bad, my bad. Had you all wrong.",
        "Mhm. Mhm. Alright. You're alright.");
    put("opinion.prey",
        "Mhm. Look at you. ...Look at you.",
        "Hm. Tired, aren't ya? Tired folk get careless.");
    put("opinion.thief",
        "Hang on, hang on... sticky fingers, huh? Mhm.",
        "Huh. Eyeing my things like that. Interesting.");
    put("opinion.spy",
        "Mhm. Mhmhm. Interesting.",
        "Now why would ya do that, friend?",
        "Huh. Look at that, look at that.");
    put("opinion.predator",
        "...Ah. So that's what you are.",
        "Mhm. Yeah. Yeah, that tracks.");
    put("opinion.monster",
        "...What are you.",
        "Nothing personal. You'll see.",
        "...Huh.");

    // opinion.up and opinion.down have no suffixed forms, so the same sets answer in every phase.
    put("opinion.up",
        "Hm. Well, well.",
        "Mhm. Interesting.",
        "Hang on... hm. No. Nothing.");
    put("opinion.down",
        "Heh. Maybe I'm just jumpy.",
        "Hm. Maybe not, then. Maybe not.");

    // the lies he caught you in and now names, drily
    put("claim.heading_home",
        "Home, you said. Funny road home.",
        "Thought you were headed home, {player}. ...Huh.");
    // Only the first variant names the tent, so only it needs the [tent] tag to pass honest().
    put("claim.not_at_tent",
        "[tent]Funny thing. Found your boot prints round my tent. ...Funny.",
        "Not you, you said. Your tracks say otherwise, friend.");
    put("claim.nothing_in_bag",
        "Nothing much, huh? That's a whole lot of nothing.",
        "Mhm. 'Nothing much.' Sure, sure.");
    put("claim.will_leave",
        "Thought you were going, {player}.",
        "Sorry, you said. You'd go, you said.");
    put("claim.lives_nearby",
        "Nearby, huh. Long walk, for 'nearby'.",
        "Mhm. Lives nearby. Sure.");
    put("claim.contradict",
        "Passing through, you said. Now there's a home? Hm.",
        "Which is it, friend? Passing through, or home?");

    put("companion.kill",
        "Hah! Not bad, partner. Not bad at all.",
        "There we go. Teamwork!",
        "Down it goes. You alright? Not bitten?");
    put("companion.food",
        "Here. You look like a ghost. Eat.",
        "Take this, take this. Can't have you fainting on me.");
    put("companion.chat",
        "*Katya* would laugh at me, wandering the woods with a stranger. ...You're not so strange, though.",
        "You walk like a local. Careful-like. I notice that, y'know.",
        "Funny. I'd have pegged you for a city type. Shows what I know, hah!",
        "Quiet out here, isn't it? Makes you think about things you'd rather not.");
    put("companion.bye",
        "Well! This is where I peel off. Good walking with you, {player}.",
        "That's me done for today. Stay alive, partner, hah!");
    // Same pattern as farewell.wary: a wary phase gets these two instead of the base companion.bye
    // pair.
    put("companion.bye.wary",
        "This is where I leave you. ...Mind your back out here.",
        "I'll head off. We'll talk again. I'm sure of it.");

    put("sleep.woke",
        "...Ah. Light sleeper.",
        "Shh, shh. Go back to sleep, {player}.",
        "Oh. You're up. My bad, my bad.");
    put("away.notnow",
        "Not now, {player}.",
        "...",
        "Later.",
        "Hm. No.");
    put("build.comment",
        "Heyhey, not bad. Who taught you to lay a wall?",
        "Mhm. Putting down roots, are we?",
        "Don't mind me. I just like watching people work.");

    put("noise.seen",
        "...Hm. Loud, whatever it was.",
        "Well. That's one way to wake a forest.",
        "Dear oh dear. Somebody's having a day.");

    // He steps in when something comes for you.
    put("help.fight",
        "Hold that thought- behind you!",
        "Heyhey, company! I've got this one.",
        "Later, later- move!");

    // what he says when you find him busy with something
    put("doing.chop", "Mind the chips, mid-tree here.",
                      "Hah, you caught me working for once.");
    put("doing.fish", "Shh, you'll scare the- ah, forget it, they weren't biting.",
                      "Nothing's biting. Story of my week.");
    put("doing.build", "Hold this thought, I've got a stake in the ground.",
                       "Hah! Building's slow work alone.");
    put("doing.fire", "Sit, sit. It's a cold one.",
                      "Good timing, I was just warming up.");
    put("doing.mine", "Heyhey! Mind your head down here.",
                      "Didn't expect company underground.");

    // The third variant mentions the tent and so carries [tent]; the others make no prop claim.
    put("mutter",
        "...should've brought more salt.",
        "...one more trip and I'm done with this forest.",
        "[tent]...*Katya* would hate this tent. Hah.",
        "...the treeline moved again. No. Trees don't move. Get a grip, Todd.");
    }

    /**
     * Stores the varargs array as the entry and replaces whatever the key held before, so a
     * repeated put for one key keeps only the last call.
     */
    static void put(String key, String... lines) {
        POOLS.put(key, lines);
    }

    /** Appends variants to a key, falling back to its ".friend" entry if only that exists. */
    static void more(String key, String... lines) {
        // Looks up the exact key first; the .friend entry is consulted only when the bare key is
        // absent.
        String[] old = POOLS.get(key);
        if (old == null) {
            old = POOLS.get(key + ".friend");
            if (old != null) {
                // Switches the target so the new variants extend the existing .friend pool. For
                // example, more("greet", x) with only greet.friend present leaves greet.friend
                // with four variants and still no bare greet.
                key = key + ".friend";
            }
        }
        // When neither key exists, the lines become a new entry under the bare key.
        if (old == null) {
            POOLS.put(key, lines);
            return;
        }
        // copyOf pads the old variants with nulls up to the combined length and arraycopy fills
        // that tail, so the old order is kept and the new lines come last; the map then holds the
        // new array.
        String[] all = Arrays.copyOf(old, old.length + lines.length);
        System.arraycopy(lines, 0, all, old.length, lines.length);
        POOLS.put(key, all);
    }
}
