/*
 * Builds the whole conversation graph once, in the static initializer, and answers two questions
 * about it: which node an id names, and which node a new conversation opens on. Each node carries
 * its lines, optional enter hooks and player options. Options point to other node ids or to
 * targets starting with #, which are never registered in the table. Options are gated by
 * predicates over what the player was told or let slip, and they record evidence, claims and bond
 * flags. entry() reads those same flags, the intent phase and pending episodes, so flag names set
 * in the nodes and read in entry() must stay identical.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.world.Claims;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The conversation tree: every node by id, plus the choice of where a conversation starts.
 * <br>
 * Topic and variant nodes are registered by Topics and Variants at the end of the static block.
 */
public final class Tree {

    /**
     * Filled only through node(), during class initialization, including the Topics and Variants
     * loads. A repeated id replaces the earlier node, because HashMap.put overwrites.
     */
    private static final Map<String, Node> NODES = new HashMap<>();

    static {
        // Reused as a handle on the node just built so its options can be attached. Nodes without
        // options are registered by bare node() calls and never assigned.
        Node n;

        // ===== Intro =====
        n = node("intro")
                .says("Oh- hey! Hey, you! An actual person. I was starting to talk to the trees.",
                        "Easy, easy- not a bandit. Empty hands, see? Mostly.",
                        "Hah! A face! A living face! You've no idea how good that is to see.");
        n.opt("\"Hey. Who are you?\"", "intro.name").ev(Theory.Evidence.FRIENDLY_ANSWER);
        // Offered only when NAME is among the player's slips. There is no told() check because
        // entry() sends only players he has not met to intro.
        n.opt("\"...Todd?\"", "slip.name").when(slip(Fact.NAME)).ev(Theory.Evidence.KNEW_THE_UNTOLD);
        n.opt("\"Stay back.\"", "intro.wary").ev(Theory.Evidence.RUDE_ANSWER);
        n.opt("(Say nothing.)", "intro.silent").ev(Theory.Evidence.SILENCE);

        // Telling NAME, SOLDIER and JAMAL here is what later unlocks the hub's Jamal question.
        // intro.silent tells only NAME, so players who stayed silent never see that option.
        n = node("intro.name").enter(c -> tell(c, Fact.NAME, Fact.SOLDIER, Fact.JAMAL))
                .says("Name's *Todd*. Imperial army, for my sins.", "I'm *Todd*. Soldier. Don't hold it against me.")
                .says("My unit crossed this forest and, well. The forest won.")
                .says("Worse, I lost my partner. *Jamal*. Huge fellow, one eye, voice like a landslide. Seen him?");
        n.opt("\"Sorry. Haven't seen anyone.\"", "intro.local").ev(Theory.Evidence.FRIENDLY_ANSWER);
        n.opt("\"What's the army doing out here?\"", "intro.army");
        n.opt("\"Maybe. What's it worth to you?\"", "intro.worth").ev(Theory.Evidence.EVASIVE_ANSWER);

        n = node("intro.army").says("Marching, camping, marching again. They never tell the little people why.")
                .says("Between you and me? I just want it over. Somebody's waiting for me back home.");
        n.opt("\"Who's waiting?\"", "katya").ev(Theory.Evidence.FRIENDLY_ANSWER);
        n.opt("\"Good luck getting home.\"", "intro.local");

        // Telling KATYA on entry moves the hub's "How's Katya?" from the slip.katya branch to
        // chat.katya, since the slip branch requires KATYA to be untold.
        n = node("katya").enter(c -> tell(c, Fact.KATYA))
                .says("*Katya*. My girl. She's my very life, y'know?", "*Katya*. Sharpest tongue in the capital, and she still puts up with me.")
                .says("I'm getting home to her. Whatever it takes.");
        n.opt("\"She's lucky.\"", "intro.local").ev(Theory.Evidence.FRIENDLY_ANSWER);
        n.opt("\"Whatever it takes?\"", "katya.whatever").ev(Theory.Evidence.EVASIVE_ANSWER);

        n = node("katya.whatever").says("...Hah. Figure of speech, friend.", "Just a saying! Don't look at me like that.");
        n.opt("\"Sure.\"", "intro.local");

        n = node("intro.worth").says("Hah! Straight to business. I like that, honestly.", "Oho. A negotiator. In the middle of the woods.");
        n.opt("\"Kidding. Haven't seen him.\"", "intro.local");
        n.opt("\"Information costs.\"", "intro.local").ev(Theory.Evidence.RUDE_ANSWER);

        n = node("intro.local").probe().says("So! You. Local, or just unlucky enough to wander in?");
        n.opt("\"I live nearby.\"", "intro.home").ev(Theory.Evidence.FRIENDLY_ANSWER)
                .does(c -> {
                    learnHome(c);
                    claim(c, Claims.Claim.LIVES_NEARBY);
                });
        // Only sets the said_passing flag. No claim is made and no home is learned.
        n.opt("\"Just passing through.\"", "intro.passing").does(c -> c.bond().setFlag("said_passing", true));
        n.opt("\"Why do you want to know?\"", "intro.why").ev(Theory.Evidence.EVASIVE_ANSWER);

        n = node("intro.home").says("Oh, nice! Good to know there's a roof nearby. Mind if I knock sometime? Gets cold out here.");
        // The invited flag is also set by the door.found welcome, so both routes leave the same
        // state.
        n.opt("\"Sure, anytime.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER).does(c -> c.bond().setFlag("invited", true)).reply("Hah! Careful, I might take you up on that.");
        n.opt("\"I'd rather you didn't.\"", "#end").reply("Fair, fair. Strange man, strange woods. I get it.");
        node("intro.passing").says("Passing through. Sure. Mind the forest, then. It keeps people.");

        n = node("intro.why").says("Hah! A careful one. I like careful.")
                .says("...Careful folk usually have something to be careful about, though.");
        n.opt("\"Everyone does.\"", "#end").reply("True, true. Well. I'll see you around, I'm sure.");
        n.opt("(Leave.)", "#leave").ev(Theory.Evidence.EVASIVE_ANSWER);

        n = node("intro.wary").says("Whoa, alright, alright. Backing up. See? Friendly.")
                .says("Strange man, strange woods. I get it.");
        n.opt("\"...Who are you?\"", "intro.name");
        n.opt("(Say nothing.)", "intro.silent").ev(Theory.Evidence.SILENCE);

        node("intro.silent").enter(c -> tell(c, Fact.NAME))
                .says("...Not the chatty type. That's fine. The forest does that to people.")
                .says("Name's *Todd*, by the way. If you change your mind, I don't bite.");

        // Slips: the player knows something he was never told.
        n = node("slip.name").probe().says("...", "...Hm.").says("I don't recall telling you my _name_, friend.");
        // All three answers end at slip.cover, which hands off to #cold. Only the recorded
        // evidence differs: CAUGHT_LYING, EVASIVE_ANSWER or SILENCE.
        n.opt("\"You did. Earlier.\"", "slip.cover").ev(Theory.Evidence.CAUGHT_LYING);
        n.opt("\"Lucky guess.\"", "slip.cover").ev(Theory.Evidence.EVASIVE_ANSWER);
        n.opt("(Say nothing.)", "slip.cover").ev(Theory.Evidence.SILENCE);

        node("slip.cover").then("#cold").says("...Sure. Sure, sure. Must have.").says("My bad, my bad. Long day.");

        n = node("slip.katya").probe().says("...").says("I never said her _name_ to you.").says("...Who told you that name, {player}?");
        n.opt("\"You did.\"", "slip.cover").ev(Theory.Evidence.CAUGHT_LYING);
        n.opt("\"...A friend.\"", "slip.katya.who").ev(Theory.Evidence.EVASIVE_ANSWER);
        n.opt("(Say nothing.)", "slip.cover").ev(Theory.Evidence.SILENCE);

        node("slip.katya.who").then("#cold").says("A friend. In this forest. Where there's nobody.").says("...Alrighty.");

        n = node("slip.camp").probe().says("...I don't think I told you where I'm camped.");
        n.opt("\"Saw the smoke.\"", "#cold").ev(Theory.Evidence.EVASIVE_ANSWER).reply("...Sure. The smoke.");
        n.opt("(Say nothing.)", "slip.cover").ev(Theory.Evidence.SILENCE);

        // Has no options; after its lines the conversation goes straight to #hunt.
        node("slip.wolf").then("#hunt").says("...", "...What I am.").says("Nobody alive knows that. _Nobody_.");

        // ===== Casual chat (the hub) =====
        n = node("chat").says("Heyhey, {player}! Still alive, I see. Good, good.", "There's my favourite local!", "Oh, hey! Funny, I was just thinking about you.");
        n.opt("\"Any luck finding Jamal?\"", "chat.jamal").when(told(Fact.JAMAL));
        // Paired with the next "How's Katya?" option. Told KATYA leads here; slipped but untold
        // leads to slip.katya. If both hold, only this one is offered, and if neither holds, the
        // question does not appear at all.
        n.opt("\"How's Katya?\"", "chat.katya").when(told(Fact.KATYA)).ev(Theory.Evidence.FRIENDLY_ANSWER);
        n.opt("\"How's Katya?\"", "slip.katya").when(slip(Fact.KATYA).and(told(Fact.KATYA).negate())).ev(Theory.Evidence.KNEW_THE_UNTOLD);
        // Asked only while CAMP is neither told nor slipped. chat.camp tells CAMP only once the
        // tent exists, so before that this question keeps coming back.
        n.opt("\"Where are you staying?\"", "chat.camp").when(told(Fact.CAMP).negate().and(slip(Fact.CAMP).negate()));
        n.opt("\"Nice tent, by the way.\"", "slip.camp").when(slip(Fact.CAMP).and(told(Fact.CAMP).negate())).ev(Theory.Evidence.KNEW_THE_UNTOLD);
        // Unlike the other slip options, this one has no told() check, since no node built in this
        // block ever tells WOLF.
        n.opt("\"I know what you are.\"", "slip.wolf").when(slip(Fact.WOLF)).ev(Theory.Evidence.KNEW_THE_UNTOLD);
        n.opt("\"What's with the axe?\"", "chat.axe");
        n.opt("\"Gotta go.\"", "#end");

        n = node("chat.jamal").says("Nothing. Not a footprint. He's tough, though. He'll turn up.")
                .says("...Or he won't. The forest's big.");
        n.opt("\"I'm sorry.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER).reply("Hah. Don't be. ...Thanks, though.");
        n.opt("\"Maybe he ran.\"", "#end").reply("...Jamal doesn't run. Jamal's never run from anything.");

        n = node("chat.katya").says("Stubborn, sharp, too good for me. I count the days, every night.")
                .says("You ever have someone like that? Someone you'd do _anything_ for?");
        n.opt("\"Yes.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER).reply("Then you get it. You'd understand anything I did for her.");
        n.opt("\"No.\"", "#end").reply("...Hm. That must make things simpler for you.");
        // Reuses katya.whatever from the intro, whose single option leads on to intro.local.
        n.opt("\"Anything?\"", "katya.whatever").ev(Theory.Evidence.EVASIVE_ANSWER);

        // The tent check decides whether CAMP is told. The bracket prefixes on the lines below use
        // the same tent key, plus a camp key.
        n = node("chat.camp").enter(c -> {
            if (c.truth().has("tent")) tell(c, Fact.CAMP);
        })
                .says("[tent]Set up a tent by the trees. Red and black stripes, can't miss it.",
                        "[!tent,camp]Working on it, honestly. Found a decent spot by the trees, nothing standing yet.",
                        "[!tent,!camp]Nowhere yet, if I'm honest. Still looking for a dry bit of ground.")
                .says("[tent]Drop by sometime! Just- call out first, eh? I startle easy.", "[!tent]Ask me again in a day or two. I'll have a roof by then, hah!");
        n.opt("\"Will do.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER);
        // Shown only when the tent exists, matching the [tent] lines of this node.
        n.opt("\"Red and black. Bold.\"", "#end").when(c -> c.truth().has("tent")).reply("Hah! So I can find it in the dark. ...And so can everyone else. Hm.");

        n = node("chat.axe").says("This old thing? Army issue. Cuts wood, cuts rope...").says("...Cuts whatever needs cutting. Hah!");
        n.opt("\"Right.\"", "#end");
        n.opt("\"Ever used it on a person?\"", "chat.axe.person").ev(Theory.Evidence.EVASIVE_ANSWER);

        node("chat.axe.person").says("...", "Heh. What a question.").says("I really dislike violence, y'know. I always try talking first.").says("...Always _first_.");

        // ===== Probes (he questions the player) =====
        n = node("probe.where").probe().says("Heyhey. Mind a question, {player}?").says("Where were you headed just now?");
        n.opt("\"Home.\"", "probe.home").ev(Theory.Evidence.FRIENDLY_ANSWER).does(c -> {
            learnHome(c);
            claim(c, Claims.Claim.HEADING_HOME);
        });
        n.opt("\"Just wandering.\"", "probe.end");
        n.opt("\"Why do you care?\"", "probe.cold").ev(Theory.Evidence.RUDE_ANSWER);
        n.opt("(Say nothing.)", "probe.cold").ev(Theory.Evidence.SILENCE);

        n = node("probe.bag").probe().says("Hold up. Quick question.").says("What's in the bag, if you don't mind me asking?");
        n.opt("(Show him.)", "probe.show").ev(Theory.Evidence.FRIENDLY_ANSWER);
        // Records NOTHING_IN_BAG through claim(). Showing the bag records FRIENDLY_ANSWER evidence
        // and makes no claim.
        n.opt("\"Nothing much.\"", "probe.end").does(c -> claim(c, Claims.Claim.NOTHING_IN_BAG));
        n.opt("\"Mind your own business.\"", "probe.cold").ev(Theory.Evidence.RUDE_ANSWER);

        node("probe.show").says("Hm! Well-stocked. You've been busy.").says("...Busy folk are interesting folk.");

        // Opens with a [tent] line; entry() puts this probe into the wary pool only when the tent
        // exists.
        n = node("probe.night").probe()
                .says("[tent]You sleep well last night? I didn't. Heard footsteps round my tent.")
                .says("Wasn't you, was it?");
        // Both denials record NOT_AT_TENT. Only the admission records TOLD_TRUTH, and it makes no
        // claim.
        n.opt("\"No.\"", "probe.end").does(c -> claim(c, Claims.Claim.NOT_AT_TENT));
        n.opt("\"Footsteps? Creepy.\"", "probe.end").ev(Theory.Evidence.FRIENDLY_ANSWER).does(c -> claim(c, Claims.Claim.NOT_AT_TENT));
        n.opt("\"...Yeah. That was me. Sorry.\"", "probe.honest").ev(Theory.Evidence.TOLD_TRUTH);
        n.opt("\"Maybe.\"", "probe.cold").ev(Theory.Evidence.EVASIVE_ANSWER);

        node("probe.home").says("Home! Good. Good to have one.").says("...Good to know where it is, too.");
        node("probe.end").says("Hm. Alright. Just curious.", "Sure, sure. Don't mind me.");
        // Reached from rude, silent and evasive answers in all three probes. The apology, recorded
        // as REASSURED, is the one answer that does not end at #cold.
        n = node("probe.cold").says("...Hm.").says("Folks who won't answer usually have an answer they don't like.");
        n.opt("\"Sorry. Long day. I'm jumpy.\"", "probe.eased").ev(Theory.Evidence.REASSURED);
        n.opt("(Say nothing.)", "#cold").ev(Theory.Evidence.SILENCE);
        node("probe.eased").says("...Heh. Aren't we all, out here.", "Jumpy. Sure. The forest does that.").says("Forget I asked, {player}.");
        node("probe.honest").says("...Huh. Honest. Didn't expect that.", "Hah! Owning up. Rare thing, that.")
                .says("[tent]Call out next time, eh? I nearly put an axe through the canvas.");

        // ===== Feeding =====
        n = node("gift").says("Here- you look half-starved. Take this. Cooked it myself.", "Hungry? I made too much. Go on, take it.");
        // Only eating now records ATE_HIS_FOOD. Saving it still calls giveFood, so the food is
        // handed over and fed is set.
        n.opt("(Eat it now.)", "gift.ate").ev(Theory.Evidence.ATE_HIS_FOOD).does(c -> giveFood(c, true));
        n.opt("\"I'll save it for later.\"", "gift.later").does(c -> giveFood(c, false));
        // Refusing never calls giveFood, so fed stays unset and entry() can pick gift again later.
        n.opt("\"No thanks.\"", "gift.refused").ev(Theory.Evidence.REFUSED_FOOD);

        node("gift.ate").says("There we go! Good, isn't it?", "Atta-boy. ...Atta-whoever. Good, right?");
        node("gift.later").says("Sure, sure. Don't let it go cold.");
        node("gift.refused").says("...Suit yourself. Didn't take you for picky.");

        // ===== Cold / malice =====
        n = node("cold").says("...", "Hey, {player}.").says("Funny thing. I keep thinking about you. Can't stop, really.");
        n.opt("\"...Okay?\"", "#cold");
        // The plea records REASSURED, but cold.plead still ends at #cold, so every answer in this
        // node ends cold.
        n.opt("\"Todd. Whatever you think I did, I didn't.\"", "cold.plead").ev(Theory.Evidence.REASSURED);
        n.opt("(Back away.)", "#cold");

        node("cold.plead").then("#cold").says("...", "Mhm.").says("That's exactly what you'd say either way, isn't it?");

        // ===== Katya's tie =====

        n = node("katya.tie")
                .probe()
                .enter(c -> {
                    // Telling KATYA here means that after the tie scene the hub sends "How's
                    // Katya?" to chat.katya rather than the slip branch.
                    tell(c, Fact.KATYA);
                })
                .says("...Where did you get that.")
                .says("That's... that's *Katya*'s. I'd know it anywhere.");
        n.opt("(Give it back.)", "katya.tie.given").ev(Theory.Evidence.GAVE_KATYA_TIE)
                .does(c -> {
                    // The inventory call gets a predicate matching only KATYA_TIE stacks and a
                    // count of 1. Setting tie_given afterwards is what stops entry() from opening
                    // on katya.tie again.
                    c.p().m_150109_().m_36022_(s -> s.m_150930_(ToddItems.KATYA_TIE.get()), 1, c.p().f_36095_.m_39730_());
                    c.bond().setFlag("tie_given", true);
                });
        n.opt("\"Found it in a chest.\"", "katya.tie.found");
        // Keeping the tie sets no flag. While hasKatyaTie() stays true, the next conversation
        // opens on katya.tie again.
        n.opt("\"Finders keepers.\"", "#cold").ev(Theory.Evidence.KEPT_KATYA_TIE).reply("...Is that so.");

        n = node("katya.tie.found").says("A chest. Out here. ...Then she- no. No, she's fine. She's in the capital.")
                .says("...Can I have it? Please.");
        n.opt("(Give it back.)", "katya.tie.given").ev(Theory.Evidence.GAVE_KATYA_TIE)
                .does(c -> {
                    // Same two statements as the give-back action in katya.tie; both copies must
                    // change together.
                    c.p().m_150109_().m_36022_(s -> s.m_150930_(ToddItems.KATYA_TIE.get()), 1, c.p().f_36095_.m_39730_());
                    c.bond().setFlag("tie_given", true);
                });
        n.opt("\"No.\"", "#cold").ev(Theory.Evidence.KEPT_KATYA_TIE).reply("...Alrighty.");

        node("katya.tie.given").says("...Thank you. I mean it. Thank you.").says("I won't forget this, {player}. Whatever happens.");

        // ===== After an episode he hasn't brought up yet (chosen via unspoken()) =====

        n = node("after.ambush_blown").enter(c -> c.bond().episodes.spoken())
                .probe()
                .says("...", "Hm.")
                .says("You turn around fast, {player}. Most folk don't.", "Good ears, you've got. I'll remember that.");
        n.opt("\"What were you doing behind me?\"", "after.behind").ev(Theory.Evidence.EVASIVE_ANSWER);
        n.opt("\"Sorry. You startled me.\"", "#end").ev(Theory.Evidence.REASSURED).reply("Sure, sure. Easy to startle, out here.");
        n.opt("(Say nothing.)", "#cold").ev(Theory.Evidence.SILENCE);

        node("after.behind").then("#cold").says("Walking. It's a big forest, friend.").says("...You should try it. Walking. Away from things.");

        // Every after.* node calls episodes.spoken() on entry, the counterpart of the unspoken()
        // lookup in entry(). Each id is the episode constant's name lowercased, so SHADOW_CAUGHT
        // maps to after.shadow_caught.
        n = node("after.shadow_caught").enter(c -> c.bond().episodes.spoken())
                .probe()
                .says("About the other day. I wasn't following you.", "That thing, before. Just keeping an eye on the road.")
                .says("We clear on that?");
        n.opt("\"Clear.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER).reply("Good. Good.");
        n.opt("\"You were following me.\"", "#cold").ev(Theory.Evidence.RUDE_ANSWER).reply("...Mhm.");

        n = node("after.walked_out").enter(c -> c.bond().episodes.spoken())
                .says("You left in the middle of a sentence, last time.", "We were talking, you and I. Then we weren't.");
        n.opt("\"Sorry. Had to go.\"", "#end").ev(Theory.Evidence.REASSURED).reply("Sure. Places to be.");
        n.opt("(Say nothing.)", "#cold").ev(Theory.Evidence.SILENCE);

        n = node("after.ran_away").enter(c -> c.bond().episodes.spoken())
                .says("You ran, last time. I only wanted a word.", "Folks don't usually run from me. Not without a reason.");
        n.opt("\"You scared me.\"", "#end").ev(Theory.Evidence.TOLD_TRUTH).reply("Hah. Fair. I do that.");
        n.opt("\"I wasn't running.\"", "#cold").ev(Theory.Evidence.EVASIVE_ANSWER).reply("...Sure you weren't.");

        n = node("after.cold_end").enter(c -> c.bond().episodes.spoken())
                .says("...", "Hey.")
                .says("Let's not make a habit of last time, eh?");
        n.opt("\"Alright.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER).reply("Alrighty.");
        n.opt("(Say nothing.)", "#cold").ev(Theory.Evidence.SILENCE);

        // ===== Companion: he offers to travel with the player =====
        // Asked at most once; entering the node sets companion_asked.
        n = node("companion.ask").probe().enter(c -> c.bond().setFlag("companion_asked", true))
                .says("Say, {player}. Mind some company for a stretch?", "Heyhey. Where you headed? I could tag along a bit.")
                .says("Two pairs of eyes beat one in these woods. And I'm handy with an axe, hah!");
        n.opt("\"Sure. Come along.\"", "companion.yes").ev(Theory.Evidence.FRIENDLY_ANSWER);
        n.opt("\"Thanks, but I work better alone.\"", "#end").reply("Fair, fair. Lone wolf. I get it. ...Mind the forest.");
        // Same side effects as "Home." in probe.where: the bed becomes his known home and
        // HEADING_HOME is claimed.
        n.opt("\"I'm heading home anyway.\"", "#end").does(c -> {
            learnHome(c);
            claim(c, Claims.Claim.HEADING_HOME);
        }).reply("Ah, home. Sure, sure. Another time, then.");
        n.opt("\"Why? What do you want?\"", "companion.why").ev(Theory.Evidence.EVASIVE_ANSWER);
        n.opt("\"Not with you.\"", "#cold").ev(Theory.Evidence.REFUSED_COMPANY).reply("...Not with me. Alrighty.");

        n = node("companion.why").says("Want? Hah! Company, friend. That's all.").says("...Funny how folks always think you want something.");
        n.opt("\"Sorry. Alright, come.\"", "companion.yes").ev(Theory.Evidence.REASSURED);
        n.opt("\"No.\"", "#cold").ev(Theory.Evidence.REFUSED_COMPANY).reply("...Mhm. No it is.");

        // Both routes here, directly or through companion.why, end at #companion.
        node("companion.yes").then("#companion").says("Hah! Wonderful. Lead the way, partner.", "Atta-pal! After you, after you.");

        // ===== At the player's door =====

        n = node("door.found").probe()
                .says("Well, well! So THIS is where you've been hiding, {player}.", "Heyhey! Found you. Took me a while, hah!")
                .says("Followed the smoke from your chimney. Cozy little place. Nice and out of the way.", "Quiet spot. Nobody around for miles, huh?");
        // Letting him in from either door node lands on the chat hub. This welcome also sets
        // invited, as intro.home does.
        n.opt("\"Come in. Want something to eat?\"", "chat")
                .ev(Theory.Evidence.FRIENDLY_ANSWER).does(c -> c.bond().setFlag("invited", true));
        n.opt("\"How did you find this place?\"", "door.how").ev(Theory.Evidence.EVASIVE_ANSWER);
        n.opt("\"It's not mine. Just borrowing it.\"", "#end").does(c -> claim(c, Claims.Claim.LIVES_NEARBY)).reply("Borrowing. Sure, sure. ...Funny, the bed's made just how you like it.");
        n.opt("(Close the door.)", "#leave").ev(Theory.Evidence.RUDE_ANSWER);

        n = node("door.how").says("Hah! Soldier's habit. You learn to read a trail.", "I'm a soldier, friend. Tracks are tracks.")
                .says("You walk the same way home every evening, y'know. Wore a path in the grass.");
        n.opt("\"...Right. Come in.\"", "chat").ev(Theory.Evidence.REASSURED);
        n.opt("\"That's creepy, Todd.\"", "#end").ev(Theory.Evidence.RUDE_ANSWER).reply("Hah! My bad, my bad. Occupational hazard.");

        n = node("door").says("Heyhey, there you are! Mind if I come in? It's cold out.", "Evening! Saw your light. Thought I'd say hello proper.");
        n.opt("\"Come in.\"", "chat").ev(Theory.Evidence.FRIENDLY_ANSWER);
        n.opt("\"Not tonight.\"", "#end").reply("Fair, fair. Another time.");
        n.opt("(Close the door.)", "#leave").ev(Theory.Evidence.RUDE_ANSWER);

        // ===== The excuse after the thrown knife =====

        n = node("excuse").probe().says("Let me look at that shoulder. ...Clean. You'll be fine.")
                .says("Honest mistake. Something's been killing deer round here. Big. I thought- well.");
        n.opt("\"You threw a knife at me.\"", "excuse.knife").ev(Theory.Evidence.RUDE_ANSWER);
        n.opt("\"...It's fine.\"", "#end").ev(Theory.Evidence.FRIENDLY_ANSWER).reply("Atta-pal. No hard feelings, right?");
        n.opt("\"What kind of beast?\"", "excuse.beast").ev(Theory.Evidence.EVASIVE_ANSWER);

        node("excuse.knife").then("#cold").says("I did. And I said sorry.").says("...Most folk just say thank you for not being dead.");
        node("excuse.beast").says("Big. Fast. Doesn't sleep when it should.").says("...Funny, isn't it? You didn't either.");

        // ===== Caught shadowing him =====

        n = node("caught").probe().says("...You've been following me a while now, {player}.").says("Something you want to ask me?");
        // Only the apology records WILL_LEAVE; the other two answers end at #cold.
        n.opt("\"Just curious about you.\"", "#cold").ev(Theory.Evidence.EVASIVE_ANSWER).reply("Curious. Hah. Curiosity's a funny word for it.");
        n.opt("\"Sorry. I'll go.\"", "#end").does(c -> claim(c, Claims.Claim.WILL_LEAVE)).reply("Sure, sure. Off you go.");
        n.opt("(Say nothing.)", "#cold").ev(Theory.Evidence.SILENCE);

        // Loaded after every built-in node, so topic and variant nodes register through add()
        // last. An id they reuse replaces the built-in node, and if both loaders use the same id,
        // the Variants node wins.
        Topics.load();

        Variants.load();
    }

    private Tree() {
    }

    /**
     * The node for id, or {@code null}.
     */
    @Nullable
    public static Node get(String id) {
        // Also null for every # target, since those are never registered.
        return NODES.get(id);
    }

    /**
     * The whole id-to-node table.
     */
    public static Map<String, Node> all() {
        // Returns the live table rather than a copy, so changes made through it alter the tree for
        // every caller.
        return NODES;
    }

    /**
     * Creates and registers in one step, so get() can reach a node as soon as it exists, before
     * its options are attached.
     */
    private static Node node(String id) {
        var n = new Node(id);
        NODES.put(id, n);
        return n;
    }

    /**
     * Registers and returns a new node under id.
     **/
    static Node add(String id) {
        // Package-private entry point for the Topics and Variants loaders. Like node(), it
        // overwrites an existing id.
        return node(id);
    }


    /**
     * Picks the node a conversation starts at: Katya's tie first, then the intro,
     * the lethal phase, an unspoken episode, the wary pool, the companion offer,
     * a due topic, and finally gift or chat.
     **/
    public static String entry(Node.Ctx c, Rng rng) {
        // Checked before met, so a player carrying the tie opens on this scene even before the
        // intro.
        if (hasKatyaTie(c) && !c.bond().flag("tie_given")) return "katya.tie";

        // Until met is set, every conversation opens on intro, whatever the phase.
        if (!c.bond().met) return "intro";

        // His intent phase decides what he will talk about at all.
        Intent.Phase ph = c.bond().intent.phase();
        // LETHAL is tested before pending episodes, so an unspoken episode stays pending while he
        // is lethal.
        if (ph == Intent.Phase.LETHAL) return "cold";

        // An episode he hasn't brought up yet comes before anything else.
        var pending = c.bond().episodes.unspoken();
        if (pending != null) return "after." + pending.name().toLowerCase(Locale.ROOT);

        if (ph == Intent.Phase.WARY) { // wary: a probe or a gift
            // In the wary phase the companion check skips the talks and open-sky conditions of the
            // later check, and uses 0.25 instead of 0.35.
            if (ToddConfig.companion.get() && !c.bond().flag("companion_asked") && !c.p().m_9236_().m_46462_() && rng.chance(0.25))
                return "companion.ask";
            // With a tent the pool holds four ids, and nextInt(4) can pick probe.night. Without
            // one it holds three, so the tent-dependent night probe is never chosen before a tent
            // exists.
            String[] wary = c.truth().has("tent") ? new String[]{"probe.where", "probe.bag", "probe.night", "gift"} : new String[]{"probe.where", "probe.bag", "gift"};
            return wary[rng.nextInt(wary.length)];
        }

        // Companion offer: once, after at least one talk, not at night and only under open sky.
        if (ToddConfig.companion.get() && !c.bond().flag("companion_asked") && c.bond().talks >= 1
                && !c.p().m_9236_().m_46462_() && c.p().m_9236_().m_45527_(c.p().m_20183_())
                && rng.chance(0.35)) return "companion.ask";

        // Example: met, not lethal, nothing pending, not wary, companion already asked. A passed
        // 0.45 check asks Topics.next for a topic. A null result, or a failed check, falls through
        // to the last line.
        if (rng.chance(0.45)) {
            String topic = Topics.next(c, rng);
            if (topic != null) return topic;
        }
        // gift needs both a passed 0.2 check and fed unset. Once giveFood has run, every remaining
        // case returns chat.
        return rng.chance(0.2) && !c.bond().flag("fed") ? "gift" : "chat";
    }


    // ---- helpers the nodes use ----
    static Predicate<Node.Ctx> slip(Fact f) {
        // The predicate reads slips() each time it is tested, so one instance built in the static
        // block serves every player and conversation.
        return c -> f.in(c.slips());
    }

    static Predicate<Node.Ctx> told(Fact f) {
        return c -> c.bond().told(f);
    }

    static void tell(Node.Ctx c, Fact... fs) {
        // Facts are told in argument order, each through the bond together with the player; an
        // empty argument list tells nothing.
        for (var f : fs) c.bond().tell(c.p(), f);
    }

    static void learnHome(Node.Ctx c) {
        var bed = c.p().m_8961_();
        // home changes only when the bed value is non-null and the player's m_8963_() result is
        // the same reference as m_9236_().m_46472_(). Otherwise the previous home is kept.
        if (bed != null && c.p().m_8963_() == c.p().m_9236_().m_46472_()) c.bond().home = bed;
    }

    static void claim(Node.Ctx c, Claims.Claim what) {
        // Claims go through Claims.make with the player, not through the bond that holds flags and
        // told facts.
        Claims.make(c.p(), what);
    }

    static boolean hasKatyaTie(Node.Ctx c) {
        // Tests the inventory with a fresh one-item KATYA_TIE stack. The result drives the first
        // branch of entry().
        return c.p().m_150109_().m_36063_(new ItemStack(ToddItems.KATYA_TIE.get()));
    }


    static void giveFood(Node.Ctx c, boolean eatNow) {
        // Unless he counts the player a friend, the food is tainted.
        boolean tainted = c.bond().intent.phase() != Intent.Phase.FRIEND;
        ItemStack food = new ItemStack(tainted ? ToddItems.TAINTED_BEEF.get() : Items.f_42580_);
        // Set either way, so entry() stops offering the gift.
        c.bond().setFlag("fed", true);
        if (eatNow) {
            // Eating now applies the 8 and 0.8F call directly; the food stack is not handed over
            // in this branch.
            c.p().m_36324_().m_38707_(8, 0.8F);
            if (tainted) {
                // Durations are in ticks at 20 per second: 20 * 60 = 1200 ticks (one minute) and
                // 20 * 20 = 400 ticks (twenty seconds). Both effects use amplifier 0, and both
                // trailing flags are false.
                c.p().m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20 * 60, 0, false, false));
                c.p().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20 * 20, 0, false, false));
            }
        } else if (!c.p().m_150109_().m_36054_(food))
            c.p().m_36176_(food, false);
    }
}
