// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelAccessor: plain replacement of the members this mod calls.
package net.minecraft.world.level;

/** Read/write access to a level, as events hand it out (the mod checks for ServerLevel and casts). */
public interface LevelAccessor {
}
