// Stand-in for Minecraft 1.20.1 net.minecraft.commands.CommandBuildContext: plain replacement of the members this mod calls.
package net.minecraft.commands;

/** The registries commands are built against (handed to command registration; the mod reads nothing from it). */
public interface CommandBuildContext {
}
