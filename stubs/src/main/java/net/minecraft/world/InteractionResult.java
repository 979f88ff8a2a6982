// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionResult: plain replacement of the members this mod calls.
package net.minecraft.world;

/** The outcome of a use/click. */
public enum InteractionResult {
    /** handled; the hand swings */
    SUCCESS,
    /** not handled; the next handler gets it */
    PASS
}
