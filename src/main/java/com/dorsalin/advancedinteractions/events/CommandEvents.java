/*
 * Registers the mod's commands on a Brigadier dispatcher: hologram commands through a new
 * instance, player hologram commands through a static call.
 */
package com.dorsalin.advancedinteractions.events;

import com.dorsalin.advancedinteractions.commands.HologramCommands;
import com.dorsalin.advancedinteractions.commands.PlayerHoloCommands;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

public class CommandEvents {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        new HologramCommands().register(dispatcher);
        PlayerHoloCommands.register(dispatcher);
    }
}
