package example;

import com.dorsalin.advancedinteractions.forge.ForgeNetwork;
import com.dorsalin.advancedinteractions.network.c2s.C2S_HologramClick;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Test helper: a click on a panel element as the client sends it: the {@code hologram_click} packet through the
 * mod's channel (encoded and decoded), handled on the server for that player.
 */
final class PanelClick {
    private PanelClick() {
    }

    /** The player clicks the element {@code widget} of the hologram {@code alias}. */
    static void click(TestServer s, String player, String alias, String widget) {
        ServerPlayer p = s.host.player(player);
        // Keeps the current hook and restores it in finally, so a failing send doesn't leave later
        // packets handled as this player.
        Consumer<SimpleChannel.Delivery> client = SimpleChannel.toServer;
        // Each packet reaching the server is handled for p through the server's executor.
        SimpleChannel.toServer = d -> d.handle(p, s.host.server::execute);
        try {
            ForgeNetwork.CHANNEL.sendToServer(new C2S_HologramClick(s.holo(alias).id, "", "", widget));
        } finally {
            SimpleChannel.toServer = client;
        }
    }
}
