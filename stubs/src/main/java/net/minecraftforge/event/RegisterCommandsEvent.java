// Stand-in for Forge 1.20.1 net.minecraftforge.event.RegisterCommandsEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus event: the server's command tree is being built; listeners add their commands. */
public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    /** new RegisterCommandsEvent(dispatcher) (host side) */
    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** getDispatcher() */
    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
