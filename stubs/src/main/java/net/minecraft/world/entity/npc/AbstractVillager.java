// Stand-in for Minecraft's AbstractVillager: plain; its trade offers, as a list to fill.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    private final List<MerchantOffer> offers = new ArrayList<>();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    /** getOffers */
    public List<MerchantOffer> m_6616_() { return offers; }
}
