// Stand-in for Minecraft 1.20.1 net.minecraft.commands.synchronization.ArgumentTypeInfo: plain replacement of the members this mod calls.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;

/**
 * Describes an argument type A to clients, through a template T. The network form is left out: the stand-in only
 * registers infos by class.
 */
public interface ArgumentTypeInfo<A extends ArgumentType<?>, T> {
}
