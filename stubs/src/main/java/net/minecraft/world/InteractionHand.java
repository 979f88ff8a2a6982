// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionHand: plain replacement of the members this mod calls.
package net.minecraft.world;

/** The hand a player uses or clicks with. */
public enum InteractionHand {
    /** the main hand */
    MAIN_HAND,
    /** the off hand */
    OFF_HAND
}
