// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Abilities: plain replacement of the members this mod calls.
package net.minecraft.world.entity.player;

/** A player's abilities. */
public class Abilities {
    /** flying: whether the player is flying now */
    public boolean f_35935_;
}
