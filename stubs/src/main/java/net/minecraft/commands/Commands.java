// Stand-in for Minecraft 1.20.1 net.minecraft.commands.Commands: plain replacement of the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.slf4j.Logger;

/** The server's command dispatcher, the node builders, and running a command line for a source. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal(name) */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument(name, type) */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /**
     * performPrefixedCommand(source, command): runs the line (a leading '/' is dropped) and returns the command's
     * result; errors go to the source as the game shows them, and the result is then 0.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        try {
            return dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            source.m_81352_(e.getRawMessage() instanceof Component c ? c
                    : Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent context = Component.m_237119_().m_130940_(ChatFormatting.GRAY);
                if (at > 10) {
                    context.m_7220_(Component.m_237113_("..."));
                }
                context.m_7220_(Component.m_237113_(e.getInput().substring(Math.max(0, at - 10), at)));
                if (at < e.getInput().length()) {
                    context.m_7220_(Component.m_237113_(e.getInput().substring(at))
                            .m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.UNDERLINE));
                }
                context.m_7220_(Component.m_237113_("<--[HERE]")
                        .m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.ITALIC));
                source.m_81352_(context);
            }
            return 0;
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    /** Which servers a command is registered on (handed to command registration). */
    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
