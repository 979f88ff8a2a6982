// Stand-in for Minecraft 1.20.1 net.minecraft.core.Direction: plain replacement of the members this mod calls.
package net.minecraft.core;

/** The six sides of a block. */
public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
