// Stand-in for Minecraft 1.20.1 net.minecraft.commands.CommandSourceStack: plain replacement of the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and where: the server, a level, a position, the entity (null for the server console) and a
 * permission level. Replies go to the player's chat (ServerPlayer.sendSystemMessage), to stdout as
 * "[server] text" for the console, and nowhere for other entities.
 */
public class CommandSourceStack {
    /** permissions.requires.player */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;

    /**
     * Host constructor. For a player: (server, the player's level, the player's position, the player, the
     * player's op level). For the server console: (server, overworld, a position such as the world spawn, null, 4).
     */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
                              int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** withLevel(level): the same source in another level */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return level == this.level ? this
                : new CommandSourceStack(server, level, position, entity, permissionLevel);
    }

    /** withPosition(pos): the same source at another position */
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(server, level, position, entity, permissionLevel);
    }

    /** getPlayer: the player running the command, or null */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    /** hasPermission(level): whether the source's permission level is at least level */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendFailure(message): the message in red to the source */
    public void m_81352_(Component message) {
        send(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /**
     * sendSuccess(message, broadcastToAdmins): the message to the source. Telling the other operators is left
     * out (the mod always passes false).
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else if (entity == null) {
            System.out.println("[server] " + message.getString());
        }
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }
}
