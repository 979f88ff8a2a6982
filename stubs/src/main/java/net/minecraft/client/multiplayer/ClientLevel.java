// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel: plain replacement of the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of the world it is in (client side: isClientSide is true). */
public class ClientLevel extends Level {
    private final Level server;

    /** host-side: the client world of the server's world {@code server}, whose blocks it shows as the chunks sent do */
    public ClientLevel(Level server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    /** getBlockState(pos): the block the server's world has there */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        // This stub reads the server world directly, unlike the game, whose client level reads the
        // chunks it has received.
        return server.m_8055_(pos);
    }

    /** getPlayerByUUID(id): a player in this level, or null */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }
}
