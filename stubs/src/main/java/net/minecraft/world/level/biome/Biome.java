// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Biome: plain replacement of the members this mod calls.
package net.minecraft.world.level.biome;

/** A biome. The mod only reads a biome's key, through the Holder a level hands out. */
public class Biome {
}
