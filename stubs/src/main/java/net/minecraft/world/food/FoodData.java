// Stand-in for Minecraft's FoodData: a player's hunger and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** eat: hunger filled up to 20, saturation up to the hunger level. */
    public void m_38707_(int nutrition, float saturationMod) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturation = Math.min(saturation + nutrition * saturationMod * 2, foodLevel);
    }
}
