// Stand-in for Minecraft's Inventory: plain; 36 main slots, 4 armour, the offhand, whole stacks only.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** 0-35 main (0-8 the hotbar), 36-39 armour from the feet up, 40 the offhand */
    final List<ItemStack> slots = empty(41);
    int selected;

    static List<ItemStack> empty(int n) { return new ArrayList<>(Collections.nCopies(n, ItemStack.f_41583_)); }

    int slot(EquipmentSlot s) {
        return s == EquipmentSlot.MAINHAND ? selected : s == EquipmentSlot.OFFHAND ? 40 : 34 + s.ordinal();
    }

    /** add: into the first empty main slot */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < 36 && !stack.m_41619_(); i++)
            if (slots.get(i).m_41619_()) {
                slots.set(i, stack);
                return true;
            }
        return false;
    }

    /** contains: a stack of the same item anywhere */
    public boolean m_36063_(ItemStack stack) {
        return slots.stream().anyMatch(s -> !s.m_41619_() && ItemStack.m_41656_(s, stack));
    }

    /** clearOrCountMatchingItems: counts matches (max 0) or removes whole matching stacks, here
     *  and in the crafting grid, until max items are gone (all of them when max is negative). */
    public int m_36022_(Predicate<ItemStack> match, int max, List<ItemStack> craft) {
        int n = 0;
        for (List<ItemStack> list : List.of(slots, craft))
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (s.m_41619_() || !match.test(s) || max > 0 && n >= max) continue;
                n += s.m_41613_();
                if (max != 0) list.set(i, ItemStack.f_41583_);
            }
        return n;
    }
}
