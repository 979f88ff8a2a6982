// Stand-in for Minecraft 1.20.1 net.minecraft.world.food.FoodData: plain replacement of the members this mod calls.
package net.minecraft.world.food;

/** A player's hunger: food level 0-20 and saturation (a new player has 20 and 5). */
public class FoodData {
    private final int foodLevel = 20;
    private final float saturationLevel = 5.0f;

    /** getFoodLevel() */
    public int m_38702_() {
        return foodLevel;
    }

    /** getSaturationLevel() */
    public float m_38722_() {
        return saturationLevel;
    }
}
