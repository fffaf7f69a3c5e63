/*
 * Holds the small-talk topics and picks which one comes up next. load() builds each topic through
 * topic(), which records its id in ALL, adds a "talk.<id>" node to Tree and hooks that node's
 * entry so it sets a "said_<id>" flag on the bond. next() later walks ALL and skips any id whose
 * flag is set or that usable() rejects for the current context. It then draws one of the rest with
 * the caller's Rng. The id string ties together the list entry, the node name, the flag key and
 * the switch case in usable(), so all four must agree.
 */
package com.example.toddfang.talk;

import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Theory.Evidence;

import java.util.ArrayList;
import java.util.List;

/** Small-talk topics Todd can bring up. Each topic registers a
 *  "talk.<id>" node and marks itself said when entered, so it is
 *  not picked again. */
final class Topics {
    /**
     * Private so the class is never instantiated; every member is static and shared.
     */
    private Topics() {}

    /**
     * Topic ids in the order topic() was called. Only topic() adds to it, so follow-up nodes made
     * with Tree.add directly are not included. Each call appends, so calling load() twice would
     * list every id twice and give each open topic two entries in next().
     */
    private static final List<String> ALL = new ArrayList<>();

    /**
     * Returns the new node so load() can chain says() and opt() on it. The three steps must stay
     * together: an id in ALL without a node would make next() return a name with no node behind
     * it.
     */
    private static Node topic(String id) {
        ALL.add(id);
        // next() rebuilds this same "talk." + id name when it returns a pick. Keep the prefix
        // identical in both places.
        Node n = Tree.add("talk." + id);
        // The flag is set on entry, not when the talk ends, so a topic counts as used even if the
        // player leaves partway. The key "said_" + id must match the one next() checks.
        n.enter(c -> c.bond().setFlag("said_" + id, true));
        return n;
    }

    /** A random topic Todd hasn't talked about yet and that fits
     *  right now, or null when none are left. */
    static String next(Node.Ctx c, Rng rng) {
        // Rebuilt on every call and never cached, so a flag set a moment ago, or a change in
        // weather or time, takes effect on the very next pick.
        List<String> open = new ArrayList<>();
        for (String id : ALL) {
            // Both tests must pass. For example, with "biscuit" already said and rain present,
            // "biscuit" is dropped by its flag and "stars" is dropped by usable(), while "rain"
            // stays in.
            if (!c.bond().flag("said_" + id) && usable(id, c)) open.add(id);
        }
        // The caller must handle null, which comes back once every topic is said or blocked. With
        // open = [empire, rain], an rng draw of 1 returns "talk.rain". Whatever rng.nextInt gives
        // must be a valid index into open.
        return open.isEmpty() ? null : "talk." + open.get(rng.nextInt(open.size()));
    }

    /** Some topics wait on what Todd has already told, or on the
     *  weather and time of day. */
    private static boolean usable(String id, Node.Ctx c) {
        // The match is on the exact id string. Any id with no case here falls to default and is
        // always usable, so renaming a topic in load() without renaming its case silently drops
        // its condition.
        return switch (id) {
            // Both "letters" and "jamal" wait until Todd has told the matching Fact, and their
            // lines name the person outright.
            case "letters" -> c.bond().told(Fact.KATYA);
            case "jamal" -> c.bond().told(Fact.JAMAL);
            // Needs both the tent and the Katya fact. Having a tent alone is not enough, because
            // the stripes lines name her.
            case "stripes" -> c.truth().has("tent") && c.bond().told(Fact.KATYA);
            case "rain" -> c.truth().has("rain");
            // The rain check means "rain" and "stars" are never offered at the same time. At night
            // in rain only "rain" qualifies, and on a clear night only "stars".
            case "stars" -> c.truth().has("night") && !c.truth().has("rain");
            default -> true;
        };
    }

    /** Registers every topic with its lines and answer options. */
    static void load() {
        // n is reused for every topic below, so each group of opt() calls attaches to the node
        // most recently returned by topic(). Moving an opt() line across a topic() call moves it
        // to the wrong topic.
        Node n = topic("biscuit")
                .says("You ever had army biscuit, {player}?",
                      "Let me tell you about army biscuit.",
                      "Know what I don't miss? The biscuit.")
                .says("You could roof a barn with it. Fella in my unit "
                                + "stopped an arrow with one. Kept it. Ate it later.",
                      "Soak it overnight and it's almost a rock. That's the good news.");
        // opt() returns an object on which ev() and reply() chain. Here both options go to "#end",
        // and only the first carries FRIENDLY_ANSWER.
        n.opt("\"Sounds awful.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("It is! And I'd kill for one right now. Figure of speech.");
        n.opt("\"I've eaten worse.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Hah! No you haven't.");

        // This is the only topic with a second node. Two of its options lead on to "talk.empire.2"
        // instead of ending.
        n = topic("empire")
                .says("Ever been to the Empire? Vollachia, I mean.",
                      "You know much about Vollachia?")
                .says("They'll tell you it's all iron and honour. Strong eat "
                                + "first, weak learn fast. Mostly it's dust and paperwork.",
                      "Hot, dry, and everybody's got something to prove. "
                                + "I miss it terribly. Don't ask me why.");
        // "Sounds harsh." and "Why'd you join?" reach the same follow-up; only the first records
        // evidence.
        n.opt("\"Sounds harsh.\"", "talk.empire.2").ev(Evidence.FRIENDLY_ANSWER);
        n.opt("\"Why'd you join?\"", "talk.empire.2");
        // This option skips the follow-up and ends with its own reply.
        n.opt("\"Not my kind of place.\"", "#end").reply("Hah. Nor mine, some days.");
        // Added with Tree.add and not topic(), so it sets no said flag and is absent from ALL.
        // next() never offers it, and it is reached only through the two empire options above.
        Tree.add("talk.empire.2")
                .says("You don't join so much as get counted, y'know?",
                      "Pay's steady. That's the whole secret.")
                .says("Keep your head down, do as you're told, come home. "
                                + "That's the plan. Always been the plan.");

        n = topic("dragons")
                .says("You know what I miss out here? A good ground dragon.",
                      "Say what you like about ground dragons...")
                .says("Pull a wagon all day, never complain, never ask where "
                                + "you've been. Better company than most sergeants.",
                      "Big, scaly, smell like a wet boot. Best friends a marching "
                                + "man ever had.");
        // Not every option carries evidence. Here only the first answer records FRIENDLY_ANSWER,
        // and the second replies without any.
        n.opt("\"I've never ridden one.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("No? Hold on tight, and don't feed it your hand.");
        n.opt("\"Do they bite?\"", "#end")
                .reply("Only people who deserve it. They can tell. It's uncanny.");

        n = topic("kingdom")
                .says("Folk over in the Kingdom, in Lugunica, they say a dragon "
                                + "signed a pact with them.",
                      "You heard the one about Lugunica and the dragon?")
                .says("An actual dragon. Looks after the place, they reckon. Must "
                                + "be nice, letting something else do the worrying.",
                      "Centuries back, apparently, and they're still dining out on "
                                + "it. Back home we'd have tried to tax it.");
        n.opt("\"Do you believe it?\"", "#end")
                .reply("I believe in things I can hit with an axe. Hah! Mostly joking.");
        n.opt("\"Must be a safe country.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Safe makes folk soft. Soft's lovely, while it lasts.");

        n = topic("merchants")
                .says("Ever dealt with Kararagi merchants?",
                      "Never haggle with a Kararagi trader. That's my one piece of wisdom.")
                .says("Sold me my own boots once. I was wearing them at the "
                                + "time, and I said thank you.",
                      "Nice as pie. You come away poorer and you can't work out how.");
        n.opt("\"Hah. Noted.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("You'll thank me. They won't.");
        n.opt("\"Were they good boots?\"", "#end").reply("Best I've ever bought. Twice.");

        n = topic("north")
                .says("Got posted up by the Gusteko border, one winter.",
                      "You like the cold? Try the north sometime.")
                .says("Snow to your waist and everyone's praying. Still can't "
                                + "feel this toe, y'know.",
                      "Holy country, that. Very devout. Very cold. I suspect the "
                                + "two are connected.");
        n.opt("\"Sounds miserable.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("It was! Good soup, though.");
        n.opt("\"What were you doing up there?\"", "#end")
                .reply("Standing. Mostly standing. The army loves that.");

        n = topic("waterfall")
                .says("Sailor told me something once. Keep sailing east and "
                                + "the sea just stops.",
                      "You know the sea's got an end? So they say.")
                .says("One great waterfall, right round the edge of everything. "
                                + "Nobody's come back to complain.",
                      "Falls off the world. A big drop and that's your lot. Puts "
                                + "my week in perspective.");
        n.opt("\"Is that true?\"", "#end")
                .reply("Beats me. I get seasick in a bath.");
        n.opt("\"I'd like to see that.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Send me a letter. If there's post.");

        n = topic("magic")
                .says("You use magic at all, {player}?",
                      "Not much of a magic man, myself.")
                .says("Officers keep crystals to chill the wine. Fine by me. "
                                + "It's healers give me the creeps.",
                      "Lights and flames, sure, whatever. But a fella you've put down, "
                                + "getting back up? That's just not right.");
        n.opt("\"Healing saves lives.\"", "#end")
                .reply("Sure. Whose, though? ...Hah. Ignore me.");
        n.opt("\"I stick to steel.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Good. Steel's honest. Stays where you put it.");

        n = topic("saint")
                .says("They reckon the Kingdom's got a swordsman who can cut anything.",
                      "You heard of the Sword Saint? Everyone's heard of the Sword Saint.")
                .says("Family trade, apparently. Goes with the name. I've no plans to "
                                + "find out if it's true.",
                      "One man worth an army, so they say. Armies don't like hearing that.");
        // Neither saint option calls ev(), so this topic records no evidence whichever answer is
        // picked.
        n.opt("\"Could you take him?\"", "#end")
                .reply("Hah! I can take a nap. That's about my limit.");
        n.opt("\"Sounds like a story.\"", "#end")
                .reply("Most things are. Then you meet one.");

        n = topic("generals")
                .says("The Emperor keeps nine generals, y'know. Ranked, one to nine.",
                      "Back home the big names are the Nine. Nine generals, numbered like cattle.")
                .says("I keep my head down and my number at zero. Long life, zero.",
                      "Nothing good ever comes of being noticed by a number.");
        // The generals options also record no evidence, ending after Todd's reply.
        n.opt("\"Who's the strongest?\"", "#end")
                .reply("...The First. And no, we're not talking about him. Not out here.");
        n.opt("\"Ever met one?\"", "#end")
                .reply("Saw one go past, once. Heard about it after. In that order.");

        n = topic("witch")
                .says("There's a name folk won't say. Even the sergeants touch wood.",
                      "Funny, what scares people. Back home there's one word you just don't say.")
                .says("Some old witch, way back. Half the world's still spooked. I've got "
                                + "enough to worry about with the living.",
                      "Hundreds of years, and mothers still use it to get kids to bed. Works, too.");
        n.opt("\"Who was she?\"", "#end")
                .reply("Don't know, don't want to. That's the trick of it, friend.");
        n.opt("\"Just a story.\"", "#end")
                .reply("Sure. You say it out loud, then. ...No? Mhm.");

        n = topic("rank")
                .says("Want a soldier's secret, {player}?",
                      "Here's something they don't teach recruits.")
                .says("Nobody remembers the fella who did as he was told. And that's "
                                + "exactly the fella who comes home.",
                      "Heroes get songs. Clerks get pensions. Guess who I'm trying to be.");
        n.opt("\"Smart.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Careful, friend. Smart's what they said about the dead ones, too.");
        // This is the only RUDE_ANSWER in the file. The other option in this topic counts as
        // friendly.
        n.opt("\"Sounds cowardly.\"", "#end").ev(Evidence.RUDE_ANSWER)
                .reply("Hah! Yes. Yes it does. Works, though.");

        n = topic("wood")
                .says("You ever notice nobody teaches you to sharpen properly?",
                      "Know what separates a tool from a lump of iron?")
                .says("Ten minutes on the stone every night. Doesn't matter how "
                                + "tired. Blunt edges get people killed.",
                      "Look after your edge, it looks after you. Only thing the "
                                + "army ever got right.");
        n.opt("\"I'll remember that.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Good. Now you're the only person in this forest who listens.");
        n.opt("\"You think about that axe a lot.\"", "#end")
                .reply("Hah! It's a long war, friend.");

        // This topic is gated in usable() on Fact.KATYA, so it only appears after Todd has told
        // that fact.
        n = topic("letters")
                .says("*Katya* writes, y'know. When the post finds me.",
                      "Got a letter from *Katya* before we marched.")
                .says("Reads like a court summons. Eat properly, wear the scarf, "
                                + "come home. I've read it forty times.",
                      "She doesn't say she misses me. She lists what's broken in "
                                + "the house. Same thing.");
        n.opt("\"She sounds wonderful.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("She's the reason, friend. For all of it.");
        n.opt("\"Do you write back?\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Every time. Mostly lies. 'All's well. Food's fine.'");

        // This topic is gated on Fact.JAMAL in usable(), like letters is on KATYA.
        n = topic("jamal")
                .says("Did I tell you about *Jamal* and the wagon?",
                      "*Jamal* once lifted a wagon off a ground dragon.")
                .says("Or the other way round. He tells it both ways. Either way "
                                + "somebody's still paying for the wagon.",
                      "Never stops talking about it. Neither do I, it turns out.");
        n.opt("\"He sounds like a good friend.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Loudest man alive. I'd give a lot to hear him now.");
        n.opt("\"Is that true?\"", "#end")
                .reply("No idea! That's what makes it a good story.");

        // Every line here starts with "[tent]", matching the tent condition this topic also needs
        // in usable().
        n = topic("stripes")
                .says("[tent]You like the stripes?",
                      "[tent]Bet you're wondering about the tent.")
                .says("[tent]*Katya* picked the cloth. Said if I'm lost, at least be "
                                + "easy to find.",
                      "[tent]Red and black. Not army issue. *Katya* made me promise to use it.");
        n.opt("\"It's a good tent.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("It's a terrible tent. But it's mine.");
        n.opt("\"Bit loud for a soldier.\"", "#end")
                .reply("That's what I said. She told me to be quiet.");

        // Only offered while the truth has "rain". Once said, it is not offered again, even in
        // later rain.
        n = topic("rain")
                .says("Lovely weather for it.",
                      "Hah. It would rain.")
                .says("You know the one thing they never tell you about marching? "
                                + "You're never, ever dry.",
                      "Twelve years a soldier and I still haven't found a boot "
                                + "that keeps this out.");
        n.opt("\"Go get warm.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("Aye. You too, friend.");
        n.opt("\"I like the rain.\"", "#end").reply("Hah! Strange one, you.");

        // Needs night and no rain, per usable().
        n = topic("stars")
                .says("Clear night.",
                      "Look at that sky, would you.")
                .says("Same stars as back home, near enough. Dear oh dear, "
                                + "the things you think about on watch.",
                      "Good night for a watch. Bad night for sneaking about. "
                                + "You'd be surprised what you can see.");
        n.opt("\"It's beautiful.\"", "#end").ev(Evidence.FRIENDLY_ANSWER)
                .reply("That it is. Don't stay out too long, eh?");
        n.opt("\"Can't sleep?\"", "#end")
                .reply("Sleeping's for people with walls.");

        // This is the only topic with three options. They record TOLD_TRUTH, nothing, and
        // EVASIVE_ANSWER in that order, so the neutral answer leaves no evidence at all.
        n = topic("you")
                .says("So what do you do all day, {player}? Don't mind me asking.",
                      "I've been talking your ear off. What's your story?")
                .says("Folk don't end up out here by accident. Well. I did.",
                      "Everyone's after something out here.");
        n.opt("\"I build. I dig. I get by.\"", "#end").ev(Evidence.TOLD_TRUTH)
                .reply("Honest work. Good.");
        n.opt("\"Nothing much.\"", "#end")
                .reply("Mhm. Nothing much. Sure.");
        n.opt("\"Why do you ask?\"", "#end").ev(Evidence.EVASIVE_ANSWER)
                .reply("Hah! No reason. Just making conversation.");
    }
}
