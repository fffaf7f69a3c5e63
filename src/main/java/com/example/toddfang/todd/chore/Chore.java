/*
 * Base class for one of Todd's activities. The caller calls tick once per server tick until it
 * returns true, and may call stop to cancel early. tick raises the shared age counter before
 * handing over to the subclass's step, so age is already 1 on the first step. Subclasses act
 * through the Todd they were built with, by way of hold and pickUp.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Un'ATTIVITÀ di Todd: ogni lavoro è un oggetto con la propria vita e le sue regole.
 */
public abstract class Chore {

	protected final Todd todd;
	/**
	 * Counts the ticks run so far. Subclasses compare it against their own time limits.
	 */
	protected int age;

	protected Chore(Todd todd) {
		this.todd = todd;
	}

	public int age() {
		return age;
	}

	/**
	 * Un tick di attività. true = attività FINITA.
	 */
	public final boolean tick(ServerLevel level) {
		age++;
		return step(level);
	}

	protected abstract boolean step(ServerLevel level);

	/**
	 * Annullamento esterno: rilascia quello che l'attività ha in mano.
	 */
	public void stop() {
	}

	/**
	 * EMERGENZA che deve interrompere ANCHE questo lavoro. Default: nessuna.
	 */
	public boolean urgent() {
		return false;
	}

	/** Cosa sta facendo per davvero in questo istante. Null = non è un'azione. */
	@Nullable
	public String doing() {
		return null;
	}

	/** Nome leggibile dell'attività. */
	public abstract String name();

	/** Impugna QUALSIASI oggetto come mano principale. */
	protected void hold(ItemStack s) {
		todd.manner.hold(s);
	}

	/**
	 * Raccoglie ogni drop vicino, serva o meno. Restituisce quanti pezzi ha messo nel sacco.
	 */
	protected int pickUp(double radius) {
		// Adds up stack counts, not entities: two drops of 3 and 5 return 8.
		int n = 0;
		for (ItemEntity e : todd.m_9236_().m_6443_(ItemEntity.class,
				todd.m_20191_().m_82400_(radius), Entity::m_6084_)) {
			ItemStack s = e.m_32055_();
			todd.stock.add(s);
			todd.m_7938_(e, s.m_41613_());
			n += s.m_41613_();
			e.m_146870_();
		}
		return n;
	}
}
