// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerGamePacketListenerImpl: plain replacement of the members this mod calls.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A joined player's connection. The mod reads its latency (by reflection, field "latency"). */
public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;
    /** latency: the round-trip time in milliseconds (0: the stand-in's connection is in-process) */
    private int latency;

    /** new ServerGamePacketListenerImpl(server, player): becomes the player's connection */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }
}
