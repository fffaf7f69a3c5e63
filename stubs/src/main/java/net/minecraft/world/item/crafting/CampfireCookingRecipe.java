// Stand-in for Minecraft's CampfireCookingRecipe: what a raw item cooks into, and how long it takes.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;

public record CampfireCookingRecipe(Item result, int cookingTime) {
    /** getCookingTime */
    public int m_43753_() { return cookingTime; }
}
