/*
 * Runs a mining session as a state machine that advances once per tick. It first picks a tunnel
 * mouth near camp, then walks to the current face. It digs any ore in sight first; otherwise it
 * cuts a stair one block down per step until it reaches the step limit or nears the world bottom,
 * and then goes level. The face, direction, step count and mouth are stored on Todd, so a later
 * Mine carries on in the same tunnel. Setting goingUp, or passing SESSION in age, switches it to
 * climbing out, and every dig or step sets a short pause.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Camp;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;

/**
 * Una sessione in miniera: scende a gradini, poi prosegue in piano, e alla fine risale.
 */
public final class Mine extends Chore {

	/** ~2,5 minuti: poi Todd risale COMUNQUE. */
	private static final int SESSION = 3000;
	/** Gradini in discesa prima di proseguire in piano. */
	private static final int MAX_STEPS = 56;
	/** Una torcia ogni tanti passi. */
	private static final int TORCH_EVERY = 6;

	/**
	 * Never cleared once set, so the rest of the session only climbs.
	 */
	private boolean goingUp;
	private int pause;

	public Mine(Todd todd) {
		super(todd);
	}

	@Override
	protected boolean step(ServerLevel level) {
		// Waits while a dig started by dig is still running.
		if (todd.mobility.digging())
			return false;
		if (pause > 0) { // ritmo di scavo: picco, pausa, roccia
			pause--;
			return false;
		}
		// Only a Mine that finds no face on Todd searches for a mouth; if none is found, the chore
		// ends at once.
		if (todd.mineFace == null && !open(level))
			return true; // nessun imbocco trovato
		if (goingUp || age > SESSION)
			return climb();
		BlockPos face = todd.mineFace;
		if (!todd.m_20183_().m_123314_(face, 1.6)) { // raggiunge il fronte di scavo
			todd.legs.goTo(face, Legs.Pace.WALK, 0.5);
			if (todd.legs.stuck() || todd.legs.unreachable())
				goingUp = true;
			return false;
		}
		todd.legs.stop();
		BlockPos ore = oreNear(level, face);
		if (ore != null) { // minerale in vista: prima quello
			dig(level, ore);
			return false;
		}
		// Scende a gradini finché non ha fatto abbastanza passi o è vicino al fondo del mondo, poi in piano.
		Direction dir = Direction.m_122407_(todd.mineDir);
		// After 56 steps, or when the face's height is no more than 12 above the bound the level
		// reports, next is straight ahead instead of one block lower.
		boolean flat = todd.mineSteps >= MAX_STEPS || face.m_123342_() <= level.m_141937_() + 12;
		BlockPos next = flat ? face.m_121945_(dir) : face.m_121945_(dir).m_7495_();
		// Controlla i tre blocchi del prossimo passo: con acqua dentro o accanto si gira.
		for (BlockPos b : new BlockPos[] { next.m_6630_(2), next.m_7494_(), next }) {
			// The three positions are checked in the order listed. Each tick acts only on the
			// first one that blocks, so a single step can take up to three digs.
			BlockState s = level.m_8055_(b);
			if (!level.m_6425_(b).m_76178_() || wet(level, b)) { // acqua: giro
				// Turns a quarter: 3 becomes (3 + 1) & 3 = 0. A random boolean then decides
				// whether the session also starts climbing.
				todd.mineDir = (todd.mineDir + 1) & 3;
				goingUp = todd.m_217043_().m_188499_();
				return false;
			}
			if (!s.m_60795_() && !s.m_247087_()) {
				if (!Camp.natural(level, b, s))
					goingUp = true; // blocco non naturale: non si scava, si risale
				else
					dig(level, b);
				return false;
			}
		}
		// Filling a gap costs one item from stock. Without that item the session climbs out
		// instead of stepping over the gap.
		if (level.m_8055_(next.m_7495_()).m_60812_(level, next.m_7495_()).m_83281_()) {
			// Vuoto sotto il prossimo passo: ci mette un gradino di pietra.
			if (!todd.stock.take(Items.f_42594_, 1)) {
				goingUp = true;
				return false;
			}
			level.m_7731_(next.m_7495_(), Blocks.f_50652_.m_49966_(), 3);
			level.m_5594_(null, next.m_7495_(), SoundEvents.f_12447_, SoundSource.BLOCKS, 1f, 0.9f);
			todd.playAction(Todd.Action.PLACE);
		}
		todd.mineFace = next;
		// The step is counted before the test, so torches go down on steps 6, 12, 18 and so on, on
		// the block just left.
		if (++todd.mineSteps % TORCH_EVERY == 0) { // torcia sul passo appena lasciato
			level.m_7731_(face, Blocks.f_50081_.m_49966_(), 3);
			level.m_5594_(null, face, SoundEvents.f_12635_, SoundSource.BLOCKS, 0.8f, 1f);
			todd.playAction(Todd.Action.PLACE);
		}
		// Spaces the steps out: the next six ticks do nothing.
		pause = 6;
		return false;
	}

	/** Cerca un imbocco all'aperto, su terreno naturale, attorno al campo. */
	private boolean open(ServerLevel level) {
		// Candidate i sits at angle i*2.39996 radians and radius 14+i, so i=0 is 14 blocks along
		// +x and i=15 is 29 blocks out. The first candidate that has ground, passes the m_45527_
		// test and has natural ground beneath wins, and the tunnel then heads outward in that
		// direction.
		BlockPos c = todd.camp != null ? todd.camp : todd.m_20183_();
		for (int i = 0; i < 16; i++) {
			double a = i * 2.39996; // angolo aureo: punti sparsi attorno al centro
			double r = 14 + i; // raggio crescente dal campo
			BlockPos at = Spots.ground(level,
					c.m_7918_((int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r)), 5);
			if (at != null && level.m_45527_(at) && Camp.natural(level, at.m_7495_(), level.m_8055_(at.m_7495_()))) {
				todd.mineFace = at;
				todd.mineDir = Direction.m_122366_(Math.cos(a), 0, Math.sin(a)).m_122416_();
				todd.mineMouth = at;
				ToddFangMod.LOGGER.info("[Todd] apre la miniera a {}", at.m_123344_());
				return true;
			}
		}
		return false;
	}

	/** True se un blocco accanto contiene un fluido. */
	private static boolean wet(ServerLevel level, BlockPos b) {
		for (Direction d : Direction.values())
			if (!level.m_6425_(b.m_121945_(d)).m_76178_())
				return true;
		return false;
	}

	@Nullable
	private BlockPos oreNear(ServerLevel level, BlockPos at) {
		// Scans a 5x5 box from one block below to three above the face. An ore counts only if it
		// is within 4 blocks of Todd's eyes (squared distance 16) and visible at a point moved 0.7
		// toward him, so ore behind stone is ignored.
		for (BlockPos q : BlockPos.m_121940_(at.m_7918_(-2, -1, -2), at.m_7918_(2, 3, 2))) {
			BlockState s = level.m_8055_(q);
			if (!s.m_204336_(Tags.Blocks.ORES) || wet(level, q))
				continue;
			if (todd.m_146892_().m_82557_(q.m_252807_()) <= 16.0
					&& Spots.sees(level, todd.m_146892_(), q.m_252807_().m_82549_(
							todd.m_146892_().m_82546_(q.m_252807_()).m_82541_().m_82490_(0.7))))
				return q.m_7949_();
		}
		return null;
	}

	/**
	 * Holds the tool Camp chooses for the block. A pause of 8 keeps the next step waiting after
	 * the dig begins.
	 */
	private void dig(ServerLevel level, BlockPos b) {
		ItemStack tool = Camp.toolFor(level.m_8055_(b));
		hold(tool);
		todd.legs.look(b.m_252807_());
		todd.legs.face(b.m_252807_());
		todd.mobility.dig(b, tool);
		pause = 8;
	}

	private boolean climb() {
		BlockPos out = todd.mineMouth != null ? todd.mineMouth : todd.camp;
		// Walks back until within 2.5 of the mouth, or of camp if there is no mouth. It finishes
		// wherever it stands once there is no target or age passes 4200 (SESSION + 1200).
		if (out != null && !todd.m_20183_().m_123314_(out, 2.5) && age <= SESSION + 1200) {
			hold(ItemStack.f_41583_);
			todd.legs.goTo(out, Legs.Pace.WALK, 1.5);
			return false;
		}
		return true;
	}

	@Override
	public void stop() {
		// Empties the hand, since dig may have left a tool in it.
		hold(ItemStack.f_41583_);
	}

	@Override
	public String doing() {
		return "mine";
	}

	@Override
	public String name() {
		return "in the mine (" + todd.mineSteps + " steps)";
	}
}
