/*
 * Widens Todd's existing line pools and talk-node beats with more variants. load() runs lines()
 * and then nodes(). lines() hands each key and its new lines to Lines.more, except "fight.over",
 * which goes to Lines.put. nodes() goes through beat(), which finds an already-registered node in
 * Tree and swaps one entry of its beats list for a longer array holding the old lines plus the new
 * ones. Because beat() only extends, every node and beat index named in nodes() must exist before
 * load() runs.
 */
package com.example.toddfang.talk;

import java.util.Arrays;

/** Extra variants for Todd's line pools and talk node beats, so he
 *  repeats himself less. */
final class Variants {
    /**
     * Private so the class is never instantiated; it only groups static loaders.
     */
    private Variants() {}

    /**
     * Call once, after the talk nodes named in nodes() are in Tree. A second call would append
     * every beat's variants again, doubling them.
     */
    static void load() {
        lines();
        nodes();
    }

    /** Adds lines to a line pool. */
    private static void more(String key, String... lines) {
        // A thin wrapper that passes the varargs array straight to Lines.more, keeping the calls
        // in lines() short.
        Lines.more(key, lines);
    }

    /** Appends lines to one beat of an existing talk node. */
    private static void beat(String node, int beat, String... lines) {
        // n is dereferenced at once, so the node name must already be registered. This method
        // never creates a node.
        Node n = Tree.get(node);
        // The beat index must already be in range, since the method reads the existing array
        // before extending it. nodes() uses beats 0 to 2, so those nodes need that many.
        String[] old = n.beats.get(beat);
        // Copies the old lines and leaves room for the new ones. With 2 old lines and 3 new, all
        // has length 5, and slots 0 to 1 hold the old lines.
        String[] all = Arrays.copyOf(old, old.length + lines.length);
        // Fills slots old.length onward. In the example above the new lines land in slots 2 to 4,
        // after the originals, so the old order is kept.
        System.arraycopy(lines, 0, all, old.length, lines.length);
        // Replaces the entry with a new array and never writes into the old one. Anything still
        // holding the old array keeps seeing only the original lines.
        n.beats.set(beat, all);
    }

    // ===== voiced lines + pool expansions =================

    private static void lines() {
        // The greeting pools come in three keys, friend, wary and lethal, and each gets its own
        // set here.
        more("greet.friend",
                "Heyhey, look who's still breathing!",
                "There you are! Getting to be a habit, this.",
                "Well, well! Good to see a friendly face.",
                "Alrighty! Just the person I wanted to bump into.",
                "Morning, noon, whatever it is. Hello!");
        more("greet.wary",
                "Fancy that. You again.",
                "Heyhey. Thought I might find you around.",
                "Oh, hello. Got a moment? You've got a moment.",
                "Small forest, isn't it?");
        // The lethal greetings are the shortest set and include a {player} placeholder, left as
        // written.
        more("greet.lethal",
                "...There you are, {player}.",
                "Don't get up on my account.",
                "Hey. Good. You're alone.");

        // Lines for when the player runs off mid-talk. The last one, saying he'll remember which
        // way, is kept in the same pool as the lighter ones.
        more("you.ran",
                "Hey, hey! ...Fast little thing, aren't ya.",
                "Well, that's one way to end a chat.",
                "Mhm. Run along, then. I'll remember which way.");
        more("hit",
                "Nothing personal, nothing personal.",
                "Dear oh dear. That'll need looking at.",
                "Stay down, it's easier.",
                "Careful, you'll hurt yourself. Well. I will.");
        more("authority",
                "...Ah. Heyhey. I think I left something on the boil. Far from here.",
                "I know that look. I know better than to stand in front of it.");

        // Lines may begin with a bracket tag: "[fire]", "[tent]" or "[!tent]". They are stored
        // exactly as written, tag included.
        more("camp.visitor",
                "[fire]Come, sit. Fire's the only honest thing out here.",
                "[tent]Watch the guy-ropes, friend. They bite.",
                "[!tent]Don't mind the stakes. It'll look like something, give it a day.");
        // Farewells are split into "farewell" and "farewell.wary", mirroring the greeting tiers
        // above.
        more("farewell",
                "Off you go, then. Mind the roots.",
                "Take care, {player}. Eyes up.",
                "Alrighty. Don't be a stranger, y'know?",
                "Good talk, good talk. Stay warm.",
                "Well! Those trees won't chop themselves.");
        more("farewell.wary",
                "Careful out there. ...I mean that.",
                "I'm sure we'll cross paths.",
                "Mind how you go, {player}. I will.");
        more("silence.nudge",
                "Still in there, friend?",
                "Heyhey, I asked you something.",
                "...You alright? You've gone quiet.");
        more("silence.end",
                "Hm. Alright. Keep it to yourself, then.",
                "No, no, don't strain yourself. I'll manage.",
                "Silence is an answer too, y'know.");
        more("walked.away",
                "And there they go.",
                "Mhm. I'll just talk to the trees, then.",
                "Noted. ...Noted.");
        more("caught.shadow",
                "Heyhey, sharp eyes! Just stretching my legs. In your direction.",
                "Ah. Well. This looks worse than it is.",
                "Don't mind me. I walk the same way as everybody else, y'know.");
        more("ambush.blown",
                "Oh! Heyhey. Was gonna say hello. Quietly.",
                "Easy, easy. Soldier's feet. Can't help it.",
                "Whoa! You nearly took a year off me.");
        // "hunt.open" and "hunt.self" are separate keys, so the two sets are never mixed in one
        // pool.
        more("hunt.open",
                "Sorry about this. Really, I am. Hold still.",
                "No hard feelings. There never are.");
        more("hunt.self",
                "Alrighty! So that's how it is!",
                "Knew it. Knew it, knew it, knew it.");

        more("hunt.taunt",
                "You're slowing down, friend.",
                "I've marched further than this on an empty stomach.",
                "That's a lot of noise you're making.",
                "Nowhere out here you can sleep, y'know.");
        // The search pools call, found, glimpse and giveup each get a small set of additions.
        more("search.call",
                "I'm not angry. Promise.",
                "Warm. Getting warmer, I think.",
                "It's a long night to spend in a hole, {player}.");
        more("search.found",
                "Heyhey. Thought so.",
                "Good try, though. Really.");
        more("search.glimpse",
                "Ah. There's a shape.",
                "...I saw that. I think.");
        more("search.giveup",
                "Hm. Well played. For today.",
                "Keep it. There's always tomorrow.");
        more("walled.in",
                "Nice work. Sturdy. You've gotta come out to eat, though.",
                "I've sat out sieges longer than your supplies, friend.");
        more("kill",
                "There. Done. Done, done.",
                "Sorry about that. Truly. Couldn't take the chance.");
        more("after.victory",
                "Hah! Look at that! You and me, partner!",
                "Well fought, well fought! Catch your breath, I've got you.");
        more("intercept.greet",
                "Heyhey! You're late. Hah! Kidding, kidding.",
                "Oh, good. Was wondering when you'd come by.",
                "Fancy meeting you here. Exactly here.");

        // He notices things about the player's habits.
        more("knows.mine",
                "How's the digging {dir}? Find anything worth the dirt?");
        // Uses {part}, while knows.mine and knows.home use {dir}. The braces are passed through
        // unchanged.
        more("knows.outing",
                "Every day {part}, regular as the watch. I like that in a person.");
        more("knows.home",
                "You keep a tidy place {dir}. I could tell from the path.");
        // The opinion pools get one or two lines each. "opinion.up" and "opinion.down" are short
        // reactions.
        more("opinion.harmless", "Hm. You're alright, {player}. You're alright.");
        more("opinion.spy", "Hm. Funny, that.", "Mhm. I'll think about that one.");
        more("opinion.up", "...Huh.", "Hm. Hmhm.");
        more("opinion.down", "Ah, forget it. Long week.");

        // Each claim key gets one line, and the key names the player claim the line answers.
        more("claim.heading_home",
                "That's not the way home, friend. Unless it moved.");
        more("claim.nothing_in_bag",
                "'Nothing much' sure is shiny, huh?");
        more("claim.will_leave",
                "Thought we'd said our goodbyes.");

        more("companion.kill",
                "One less. Don't thank me.",
                "Hah! Did you see that? No? Pity.");

        // Added as whole single lines, some long. Each entry is one pick from the pool, not a
        // sequence.
        more("companion.chat",
                "You know what the army teaches you? How to sleep standing up. That's it. That's the whole thing.",
                "Back home we've a saying: the strong eat first. Nobody says who does the washing up.",
                "You've got good boots. I always look at the boots first. Tells you who's walked where.",
                "I don't mind the quiet. It's when the birds stop you want to worry.",
                "My sergeant told me: never volunteer, never run, never bet on cards. I've kept one of those.",
                "*Katya* says I talk too much. I told her that's how I know I'm still alive.");

        more("companion.bye",
                "Road splits here. For now, hah!",
                "This is me. Mind your step, partner.");

        more("companion.food", "Eat. That's an order. I outrank you in being hungry.");

        more("sleep.woke", "Sleep's a bad habit out here, friend.");

        // Three plain refusals, kept short to match the key's purpose.
        more("away.notnow",
                "Some other time.",
                "I'm busy.",
                "...Not today.");

        // The doing pools get one line each, keyed by activity.
        more("doing.chop",
                "Heyhey, stand clear, this one's got opinions about where it falls.");
        more("doing.fish",
                "Patience, they call it. I call it standing in the cold holding a stick.");
        more("doing.build",
                "Hand me that- no, never mind, I've got it.");
        more("doing.fire",
                "Warmest spot in the forest, this.");
        more("doing.mine",
                "Hah! Careful, I've only just got this ceiling to behave.");
        more("build.comment",
                "Hm! Straight lines. Army would've taken you.",
                "Building something, are we? Don't let me stop you.");
        more("noise.seen", "That wasn't thunder.",
                "Somebody's going to want to explain that.");
        more("help.fight", "Heads up, heads up!", "Save that thought, friend. Duck.");

        // Every mutter starts with "..." and ends on its own. Two of them name Todd inside the
        // line itself.
        more("mutter",
                "...long live Vollachia. Long live me, preferably.",
                "...two more days. It's always two more days.",
                "...somebody's been at my salt. There's nobody here. Somebody's been at my salt.",
                "...left, right, left, right. Who marches alone? Idiots, Todd. Idiots march alone.",
                "...don't think about the capital. Think about the wood.",
                "...should've been a baker. Bakers die old.",
                "...Jamal would've eaten that whole fish. Bones and all.",
                "...count the exits. No walls, Todd. Count them anyway.");

        // Set outright rather than added to.
        Lines.put("fight.over",
                "There. Now. Where were we? ...Ah, never mind.",
                "That's that. You in one piece?",
                "Hah. Nothing like a bit of exercise. Mind yourself, friend.");
    }

    // ===== Talk node variants =============================

    private static void nodes() {
        // Four extra openers for beat 0 of "intro". Beat 0 must exist on that node.
        beat("intro", 0,
                "Heyhey! Hold up, hold up. You're real, right? Tell me you're real.",
                "A person! Dear oh dear, a person. I'd started naming the squirrels.",
                "Whoa, hello there! Didn't think anyone walked this way.",
                "Well, looky here. Somebody who isn't a tree.");
        // "intro.name" is extended at beats 0, 1 and 2 below, so that node needs at least three
        // beats.
        beat("intro.name", 0,
                "*Todd*. Just Todd. Soldier of the Empire, for what it's worth.",
                "Call me *Todd*. I carry things and walk where I'm told.");
        beat("intro.name", 1,
                "We were marching through. The woods had other plans.",
                "Lost the column three days back. Long story, short on heroes.");
        // The *Jamal* asterisks are kept in the text as written, the same way the Topics lines
        // keep theirs.
        beat("intro.name", 2,
                "And I've mislaid a friend, *Jamal*. Big as a door, one eye, loud. You'd remember.",
                "Worst part? My partner's out here somewhere. *Jamal*. One eye, huge. Seen anyone like that?");
        // The later intro nodes each get variants only at beat 0.
        beat("intro.local", 0,
                "So what about you? From around here, or as lost as I am?",
                "And you? Born out here, or did you take a wrong turn too?");
        beat("intro.home", 0,
                "Oh, lovely. A roof, close by. Mind if I come knock some cold night?",
                "A neighbour! Hah! Might come by for a warm wall, if that's alright.");
        beat("intro.passing", 0,
                "Passing through, huh. Keep to the light, then. These woods hold on to folk.");

        // "chat" gets five openers, the most of any node here, all at beat 0.
        beat("chat", 0,
                "Heyhey, there you are! Not dead yet, I see.",
                "{player}! Good, good. I was running out of trees to talk to.",
                "Ah, my favourite neighbour. Only neighbour, but still.",
                "Well, look who it is! Sit, stand, whichever.",
                "There's a welcome sight. How's the living going?");

        // The chat follow-ups for jamal, katya and axe are each extended at beat 0 only.
        beat("chat.jamal", 0,
                "Not a trace. Mind you, the man could hide behind his own shadow if he felt like it.",
                "No sign of him. He'll be fine. He's always fine. It's the rest of us I worry about.");
        beat("chat.katya", 0,
                "Sharp as a tack, won't let me win an argument. I miss it. I miss it every day.",
                "She'd laugh at the state of me. I keep every letter, y'know.");
        beat("chat.axe", 0,
                "This? Standard issue. Chops wood, opens crates, ends arguments...",
                "Old friend, this. Keeps an edge better than I keep a promise...");

        // Extends beat 1, not 0, so "probe.where" must have at least two beats. "probe.bag" and
        // "probe.cold" below work the same way.
        beat("probe.where", 1,
                "Off somewhere, were you? Where to?",
                "Where you headed? If you don't mind an old soldier asking.");
        beat("probe.bag", 1,
                "That bag's looking heavy. What've you got in there?",
                "You're carrying a lot for a walk. What's in the pack?");
        // Beat 0 of "probe.end" gets three neutral close-outs.
        beat("probe.end", 0,
                "Mhm. Sure. No harm in asking.",
                "Fair enough, fair enough.",
                "Alrighty. Forget I said anything.");
        beat("probe.cold", 1,
                "You know, most folk just answer. Takes less effort.",
                "That's a lot of work to avoid a simple question.");
        // The gift node and its two outcome nodes each grow at beat 0.
        beat("gift", 0,
                "Say, you look thin. Have this. No, go on, take it.",
                "Made more than I can eat. Here, it'd only go to waste.",
                "You eaten today? Thought not. Here.");
        beat("gift.ate", 0,
                "That's the stuff! Old army recipe. Mostly salt.",
                "Hah! See? Nobody's ever died of my cooking. Nobody who complained.");
        beat("gift.refused", 0,
                "...Hm. Your loss.",
                "Fair, fair. More for me, then.");
        // Also beat 1, so "cold" needs a second beat in place before this runs.
        beat("cold", 1,
                "You've been on my mind, y'know. A lot. More than's healthy.",
                "Odd thing. I can't quite stop wondering about you.");
        // Both companion.ask lines put the question at beat 0. One of them uses {player}.
        beat("companion.ask", 0,
                "You going my way, {player}? Roads are safer with two.",
                "Heyhey. How about some company for a while?");
        beat("door", 0,
                "Heyhey! Knock knock. Cold enough out here to crack a boot.",
                "Evening! Thought I'd see how the other half lives. The half with a door.");
        // The last node extended. Like the rest, "caught" must already be in Tree, or beat() fails
        // on the lookup.
        beat("caught", 0,
                "You walk very softly behind people, {player}. Did you know that?",
                "That's a long way to follow a man for no reason.");
    }
}
