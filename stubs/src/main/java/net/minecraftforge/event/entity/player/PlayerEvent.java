// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.PlayerEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus events about one player. */
public class PlayerEvent extends Event {
    private final Player player;

    /** new PlayerEvent(player) */
    public PlayerEvent(Player player) {
        this.player = player;
    }

    /** getEntity(): the player */
    public Player getEntity() {
        return player;
    }

    /** A player joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        /** new PlayerLoggedInEvent(player) (host side) */
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    /** A player left the server. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        /** new PlayerLoggedOutEvent(player) (host side) */
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }
}
