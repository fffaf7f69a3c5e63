/*
 * Groups the food and workshop activities that share Todd's stock. Hunt and Shear gather drops
 * with pickUp, Meal cooks one raw piece at a campfire and then eats, and Craft and Mend spend
 * timed work near the camp table before calling stock. Each activity has its own age limit that
 * ends it even if unfinished. The static helpers search the fixed COOKED and RAW lists in order
 * and decide which animals may be hunted.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Crafts;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.ShelterLayout;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;

/**
 * Come Todd PROCURA il cibo quando il sacco è asciutto, il pasto al falò e i lavori al banco.
 */
public final class Provide {

	/**
	 * first searches this array in order, so whichever earlier entry is in stock gets picked.
	 */
	private static final Item[] COOKED = { Items.f_42580_, Items.f_42486_, Items.f_42659_,
			Items.f_42582_, Items.f_42698_, Items.f_42530_ };
	private static final Item[] RAW = { Items.f_42579_, Items.f_42485_, Items.f_42658_, Items.f_42581_, Items.f_42697_,
			Items.f_42526_ };

	private Provide() {
	}

	@Nullable
	private static Item first(Todd t, Item[] from) {
		for (Item i : from)
			if (t.stock.count(i) > 0)
				return i;
		return null;
	}

	public static boolean hasMeal(Todd t) {
		return first(t, COOKED) != null || first(t, RAW) != null;
	}

	/** Solo animali da carne adulti, senza nome, non domestici, non al guinzaglio e lontani da casa. */
	private static boolean fairGame(Todd t, Animal a) {
		if (!(a instanceof Cow || a instanceof Pig || a instanceof Sheep || a instanceof Chicken || a instanceof Rabbit))
			return false;
		if (a.m_6162_() || a.m_8077_() || a instanceof TamableAnimal || a.m_21523_())
			return false;
		// Animals within 32 blocks of the marked player's home are spared. With no marked player
		// or no home, every animal that passes the type and flag checks qualifies.
		ServerPlayer p = t.mark();
		BlockPos home = p == null ? null : Bond.of(p).home;
		return home == null || !a.m_20183_().m_123314_(home, 32);
	}

	/** La caccia all'animale da carne più vicino. */
	public static final class Hunt extends Chore {
		/**
		 * Stays on the first choice until that animal dies; it is never retargeted mid-chase.
		 */
		@Nullable
		private LivingEntity prey;
		private int after;

		public Hunt(Todd todd) {
			super(todd);
		}

		/**
		 * The order of checks matters. The pickup countdown runs first, so once a kill is made the
		 * chore gathers drops and ends instead of searching for new prey.
		 */
		@Override
		protected boolean step(ServerLevel level) {
			if (age > 1800)
				return true;
			if (after > 0) { // dopo la preda: raccoglie quello che ha lasciato
				todd.legs.stop();
				pickUp(5);
				// Ends on the tick the counter reaches zero: after = 30 gives exactly 30 pickup
				// ticks.
				return --after == 0;
			}
			if (prey != null && !prey.m_6084_()) { // preda abbattuta: abbassa l'arma e raccoglie
				todd.setArmed(false);
				after = 30;
				return false;
			}
			if (prey == null) {
				List<Animal> near = level.m_6443_(Animal.class,
						todd.m_20191_().m_82400_(32), a -> fairGame(todd, a));
				if (near.isEmpty())
					return true;
				// Sorts by squared distance, nearest first.
				near.sort(Comparator.comparingDouble(a -> a.m_20280_(todd)));
				prey = near.get(0);
			}
			todd.setArmed(true);
			double d = todd.m_20270_(prey);
			if (d > todd.combat.reach(prey))
				todd.legs.follow(prey, Legs.Pace.JOG, 1.2);
			else
				todd.legs.stop();
			todd.legs.look(prey);
			// The extra 0.3 lets it swing as soon as the chase stops at reach, so there is no gap
			// where it neither moves nor hits.
			if (d <= todd.combat.reach(prey) + 0.3)
				todd.combat.swingAt(prey);
			return false;
		}

		@Override
		public void stop() {
			todd.setArmed(false);
		}

		@Override
		public String name() {
			return "hunting for food";
		}
	}

	/** Pasto al falò: si cuoce la carne cruda e si mangia STANDO FERMI. */
	public static final class Meal extends Chore {
		/**
		 * Holds the age when the raw piece went onto the fire, and is -1 until then. Once set it
		 * is never reset, so only one piece goes on per meal.
		 */
		private int cooking = -1;
		/**
		 * Counts ticks spent eating; -1 means eating has not started.
		 */
		private int eating = -1;
		/**
		 * Holds a fire this meal lit itself, so stop can remove it.
		 */
		private BlockPos tempFire;

		public Meal(Todd todd) {
			super(todd);
		}

		/**
		 * Priority order: keep eating; start eating if stock holds anything cooked; otherwise find
		 * or light a fire, walk within 3 blocks of it (squared 9) and put one raw piece on. After
		 * that it stands by, collecting drops, until cooked meat appears in stock and the second
		 * branch takes over.
		 */
		@Override
		protected boolean step(ServerLevel level) {
			if (age > 1600)
				return true;
			if (eating >= 0)
				return eat();
			Item cooked = first(todd, COOKED);
			if (cooked != null) {
				hold(new ItemStack(cooked)); // si sta fermi, col pezzo nella destra
				todd.setEating(true);
				eating = 0;
				return false;
			}
			BlockPos fire = todd.camp == null ? null
					: Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.CAMPFIRE);
			// A camp fire that is planned but not built yet falls back to the fire already lit
			// this meal. Only if there is none does it light a new one.
			if (fire == null || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, fire))
				fire = tempFire != null ? tempFire : light(level);
			if (fire == null)
				return true; // niente fuoco e niente materiale per accenderne uno
			if (todd.m_20182_().m_82557_(fire.m_252807_()) > 9) {
				todd.legs.goTo(fire, Legs.Pace.STROLL, 2.2);
				return false;
			}
			todd.legs.stop();
			todd.legs.look(fire.m_252807_());
			if (cooking < 0) {
				Item raw = first(todd, RAW);
				if (raw == null || !(level.m_7702_(fire) instanceof CampfireBlockEntity cf))
					return true; // niente crudo o nessun falò in quel punto
				ItemStack one = new ItemStack(raw);
				Optional<CampfireCookingRecipe> recipe = cf.m_59051_(one);
				// If the fire refuses the piece, the meal ends before anything leaves stock.
				if (recipe.isEmpty() || !cf.m_238284_(todd, one, recipe.get().m_43753_()))
					return true; // niente ricetta o posti del falò occupati
				todd.stock.take(raw, 1);
				todd.m_6674_(InteractionHand.MAIN_HAND);
				cooking = age;
				return false;
			}
			// The hand-warming gesture plays at ticks 10, 76, 142 and so on after cooking began.
			if ((age - cooking) % 66 == 10)
				todd.playAction(Todd.Action.WARM_HANDS); // le mani sul fuoco
			pickUp(3.5); // raccoglie la carne cotta che esce dal falò
			return false;
		}

		/** Accende un falò provvisorio accanto a sé, con un tronco. */
		private BlockPos light(ServerLevel level) {
			// Lights a fire only if there is raw food and at least one log. It tries the four
			// horizontal neighbours and uses the first whose own block and block below pass the
			// tests.
			if (first(todd, RAW) == null || todd.stock.count(ItemTags.f_13182_) == 0)
				return null;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				BlockPos at = todd.m_20183_().m_121945_(d);
				if (level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), Direction.UP)) {
					todd.stock.take(ItemTags.f_13182_, 1);
					level.m_7731_(at, Blocks.f_50683_.m_49966_(), 3);
					level.m_5594_(null, at, SoundEvents.f_12635_, SoundSource.BLOCKS, 1.0f, 1.0f);
					todd.playAction(Todd.Action.PLACE);
					tempFire = at;
					return at;
				}
			}
			return null;
		}

		private boolean eat() {
			// Finishes on the 60th call, as eating goes from 0 to 60. The cooked piece leaves
			// stock only then, and only if it is still there.
			if (++eating < 60)
				return false;
			Item cooked = first(todd, COOKED);
			if (cooked != null)
				todd.stock.take(cooked, 1);
			todd.needs.ate();
			return true;
		}

		@Override
		public void stop() {
			todd.setEating(false);
			hold(ItemStack.f_41583_);
			// Removes the block only if it is still the fire placed here, so a block that has
			// since been replaced is left alone.
			if (tempFire != null && todd.m_9236_().m_8055_(tempFire).m_60713_(Blocks.f_50683_))
				todd.m_9236_().m_46961_(tempFire, false); // il falò provvisorio si toglie, senza drop
			tempFire = null;
		}

		@Override
		public String doing() {
			return "fire";
		}

		@Override
		public String name() {
			return "meal at the campfire";
		}
	}

	/**
	 * Shears up to three sheep, walking to each in turn. It ends after the third or once age
	 * passes 1400.
	 */
	public static final class Shear extends Chore {
		@Nullable
		private Sheep sheep;
		private int clipped;

		public Shear(Todd todd) {
			super(todd);
		}

		@Override
		protected boolean step(ServerLevel level) {
			if (age > 1400)
				return true;
			// Picks a new target when none is held, the current one has died, or it fails the
			// m_6220_ check that also filters the search.
			if (sheep == null || !sheep.m_6084_() || !sheep.m_6220_()) {
				List<Sheep> near = level.m_6443_(Sheep.class,
						todd.m_20191_().m_82400_(40), s -> s.m_6220_() && !s.m_6162_());
				if (near.isEmpty()) {
					// If no sheep at all was clipped, stock gets 8 of the item anyway. Once any
					// sheep was clipped, running out of sheep simply ends the chore.
					if (clipped == 0)
						todd.stock.add(Items.f_41870_, 8); // nessuna pecora da tosare: lana di scorta
					return true;
				}
				near.sort(Comparator.comparingDouble(s -> s.m_20280_(todd)));
				sheep = near.get(0);
			}
			hold(new ItemStack(Items.f_42574_));
			if (todd.m_20270_(sheep) > 2.6) {
				todd.legs.follow(sheep, Legs.Pace.WALK, 2.0);
				return false;
			}
			todd.legs.stop();
			todd.legs.look(sheep);
			todd.m_6674_(InteractionHand.MAIN_HAND);
			sheep.m_5851_(SoundSource.NEUTRAL);
			// Cleared so the next tick searches again, nearest first.
			sheep = null;
			clipped++;
			// Pickup is deferred by 12 ticks and covers 4 blocks.
			todd.delayed(12, () -> pickUp(4)); // la lana si raccoglie quando è caduta
			return clipped >= 3;
		}

		@Override
		public void stop() {
			hold(ItemStack.f_41583_);
		}

		@Override
		public String name() {
			return "shears the sheep";
		}
	}

	/**
	 * Fabbrica un oggetto, al banco del campo se la ricetta lo chiede; l'officina si sente mentre lavora.
	 */
	public static final class Craft extends Chore {
		private final String what;
		private int work;

		public Craft(Todd todd, String what) {
			super(todd);
			this.what = what;
		}

		/**
		 * For a table recipe, no built camp table means giving up, and a stuck walk ends the chore too.
		 * Recipes that need no table are worked on the spot.
		 */
		@Override
		protected boolean step(ServerLevel level) {
			if (age > 800)
				return true;
			if (Crafts.recipe(what).table()) {
				BlockPos table = todd.camp == null ? null
						: Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
				if (table == null || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, table))
					return true; // niente banco al campo
				if (todd.m_20182_().m_82557_(table.m_252807_()) > 9) {
					todd.legs.goTo(table, Legs.Pace.WALK, 2.2);
					return todd.legs.stuck();
				}
				todd.legs.look(table.m_252807_());
				todd.legs.face(table.m_252807_());
			}
			todd.legs.stop();
			// Plays the sound on work 1, 13 and 25. The item is made on work 30, about 30 ticks
			// after arriving.
			if (++work % 12 == 1) {
				todd.playAction(Todd.Action.PLACE);
				level.m_5594_(null, todd.m_20183_(), SoundEvents.f_12634_, SoundSource.BLOCKS, 0.6f, 1.2f); // si SENTE l'officina
			}
			if (work < 30)
				return false;
			todd.stock.craft(what);
			return true;
		}

		@Override
		public String name() {
			return "crafting " + what;
		}
	}

	/** Rifà gli attrezzi al banco da lavoro del campo (vedi Stock.mend). */
	public static final class Mend extends Chore {
		private int work;

		public Mend(Todd todd) {
			super(todd);
		}

		/**
		 * Also requires the table to be built. It walks toward the camp point, not the table
		 * itself, until it is within squared distance 7 of the table.
		 */
		@Override
		protected boolean step(ServerLevel level) {
			BlockPos table = todd.camp == null ? null
					: Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
			if (table == null || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, table) || age > 800)
				return true;
			if (todd.m_20182_().m_82557_(table.m_252807_()) > 7) {
				todd.legs.goTo(todd.camp, Legs.Pace.STROLL, 0.8);
				return false;
			}
			todd.legs.stop();
			todd.legs.look(table.m_252807_());
			// Plays the hammering sound on work 1, 17, 33 and 49; mend runs at work 60.
			if (++work % 16 == 1) {
				todd.m_6674_(InteractionHand.MAIN_HAND);
				level.m_5594_(null, table, SoundEvents.f_12634_, SoundSource.BLOCKS, 0.7f, 1.1f);
			}
			if (work < 60)
				return false;
			todd.stock.mend();
			return true;
		}

		@Override
		public String name() {
			return "remaking tools at the bench";
		}
	}

	/**
	 * Counts every item in the log tag, of whatever kind.
	 */
	public static int logs(Todd t) {
		return t.stock.count(ItemTags.f_13182_);
	}

	static ItemStack axe() {
		return new ItemStack(ToddItems.TODD_AXE.get());
	}
}
