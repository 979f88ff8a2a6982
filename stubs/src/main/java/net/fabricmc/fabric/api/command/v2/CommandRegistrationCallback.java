// Stand-in for Fabric API net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The server's commands are being registered (when it starts, and on a reload). */
@FunctionalInterface
public interface CommandRegistrationCallback {
    /** EVENT */
    Event<CommandRegistrationCallback> EVENT = new Event<>(ls -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback l : ls) l.register(dispatcher, registryAccess, environment);
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
                  Commands.CommandSelection environment);
}
