/*
 * Carries out one trade with the nearest villager during the daily window. Todd walks up, holds
 * the villager's attention for 70 ticks of talk, then pays for the first offer stock can cover.
 * The chore ends without trading if the window closes, no villager is left, the walk becomes
 * unreachable or 2000 ticks pass. available lets a caller check both the window and a villager
 * before starting.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Todd;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Scambio con il villico più vicino, solo nelle ore di apertura: Todd paga con quello che ha nel
 * sacco la prima offerta che può permettersi.
 */
public final class Trade extends Chore {

	/**
	 * Both values are ticks within the 24000-tick day.
	 */
	private static final long OPEN = 2000;
	private static final long CLOSE = 9000;

	@Nullable
	private Villager seller;
	private int talked;

	public Trade(Todd todd) {
		super(todd);
	}

	public static boolean open(ServerLevel level) {
		// Example: a day time of 26500 gives 2500, inside [2000, 9000), so trading is open. 9000
		// itself counts as closed.
		long t = level.m_46468_() % 24000;
		return t >= OPEN && t < CLOSE;
	}

	@Nullable
	private static Villager near(ServerLevel level, Todd todd) {
		// Drops villagers that are dead or fail the m_6162_ or m_5803_ checks, then sorts by
		// squared distance, nearest first.
		List<Villager> all = level.m_6443_(Villager.class, todd.m_20191_().m_82400_(64),
				v -> v.m_6084_() && !v.m_6162_() && !v.m_5803_());
		all.sort(Comparator.comparingDouble(v -> v.m_20280_(todd)));
		return all.isEmpty() ? null : all.get(0);
	}

	public static boolean available(ServerLevel level, Todd todd) {
		return open(level) && near(level, todd) != null;
	}

	@Override
	protected boolean step(ServerLevel level) {
		if (age > 2000 || !open(level))
			return true; // fuori orario o trattativa troppo lunga
		if (seller == null || !seller.m_6084_()) {
			seller = near(level, todd);
			talked = 0;
			if (seller == null)
				return true;
		}
		if (todd.m_20270_(seller) > 2.6) {
			todd.legs.follow(seller, Legs.Pace.STROLL, 2.2);
			return todd.legs.unreachable();
		}
		todd.legs.stop();
		todd.legs.look(seller.m_146892_());
		// Reapplied every tick while talking: the navigation call runs, one memory is erased and
		// the other is set to track Todd.
		seller.m_21573_().m_26573_();
		seller.m_6274_().m_21936_(MemoryModuleType.f_26370_);
		seller.m_6274_().m_21879_(MemoryModuleType.f_26371_,
				new EntityTracker(todd, true));
		talked++;
		if (talked == 20) {
			todd.playAction(Todd.Action.OFFER);
			level.m_5594_(null, seller.m_20183_(), SoundEvents.f_12503_, SoundSource.NEUTRAL, 0.8F, 1);
		}
		// The offer gesture plays at talk 20; the trade is decided at 70.
		if (talked < 70)
			return false;
		MerchantOffer deal = deal();
		if (deal == null) {
			level.m_5594_(null, seller.m_20183_(), SoundEvents.f_12507_, SoundSource.NEUTRAL, 0.8F, 1);
			return true; // niente affare alla sua portata
		}
		// Both cost slots are paid before the result is added, and take skips an empty slot.
		take(deal.m_45358_());
		take(deal.m_45364_());
		todd.stock.add(deal.m_45368_().m_41777_());
		deal.m_45374_();
		todd.playAction(Todd.Action.OFFER);
		level.m_5594_(null, seller.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 0.8F, 1);
		level.m_8767_(ParticleTypes.f_123748_, seller.m_20185_(), seller.m_20188_() + 0.3,
				seller.m_20189_(), 4, 0.3, 0.2, 0.3, 0);
		ToddFangMod.LOGGER.info("[Todd] scambia {} per {}", deal.m_45358_(), deal.m_45368_());
		return true;
	}

	private void take(ItemStack cost) {
		if (!cost.m_41619_())
			todd.stock.take(cost.m_41720_(), cost.m_41613_());
	}

	private boolean pays(ItemStack cost) {
		return cost.m_41619_() || todd.stock.count(cost.m_41720_()) >= cost.m_41613_();
	}

	@Nullable
	private MerchantOffer deal() {
		// Picks the first offer in list order that passes the m_45380_ check and whose two costs
		// stock covers. Only item and count are compared, not any other stack data.
		for (MerchantOffer o : seller.m_6616_())
			if (!o.m_45380_() && pays(o.m_45358_()) && pays(o.m_45364_()))
				return o;
		return null;
	}

	@Override
	public String name() {
		return "at the village";
	}
}
