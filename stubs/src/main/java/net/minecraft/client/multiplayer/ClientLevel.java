// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel: plain replacement of the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of the world it is in (client side: isClientSide is true). */
public class ClientLevel extends Level {
    /** host-side: the client world of this dimension (the game builds it from the login packet) */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** getPlayerByUUID(id): a player in this level, or null */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }
}
