// Stand-in for Minecraft's MerchantOffer: one trade, its two costs, its result and its uses.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA, costB, result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
    }

    /** getCostA, getCostB, getResult */
    public ItemStack m_45358_() { return costA.m_41777_(); }
    public ItemStack m_45364_() { return costB; }
    public ItemStack m_45368_() { return result; }
    /** increaseUses */
    public void m_45374_() { uses++; }
    /** isOutOfStock */
    public boolean m_45380_() { return uses >= maxUses; }
}
