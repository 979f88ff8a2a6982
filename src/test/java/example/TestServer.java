package example;

import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Test helper: the Forge host example started in a run directory (the mod loaded through its Forge entry, a server
 * started), with Dev (op 4) online; keeps what it prints and the packets sent to players.
 */
final class TestServer implements AutoCloseable {
    /** Every line printed: player messages ({@code [Name] text}) and host lines. */
    final List<String> printed = new ArrayList<>();
    /** Every message sent to a player, as decoded from its bytes. */
    final List<Object> packets = new ArrayList<>();
    final Host host;

    TestServer(Path runDir) {
        // These hooks are static and set before the start, so output from startup and the login is
        // caught too; a later TestServer takes them over.
        ServerPlayer.messageSink = printed::add;
        Host.out = printed::add;
        SimpleChannel.toClient = (player, delivery) -> packets.add(delivery.message());
        host = ForgeHost.start(runDir);
        host.login("Dev", 4);
    }

    /** Runs input lines as the example reads them; returns what they printed. */
    List<String> run(String... lines) {
        // Only lines printed after this point are returned, so earlier output stays out.
        int from = printed.size();
        for (String line : lines) host.line(line);
        // Copied because the subList view would fail once later lines are printed.
        return List.copyOf(printed.subList(from, printed.size()));
    }

    /** The replies of one line, joined by newlines. */
    String reply(String line) {
        return String.join("\n", run(line));
    }

    /** The hologram of that alias in the overworld's saved data, or null. */
    HologramDef holo(String alias) {
        return HologramSavedData.get(host.overworld()).byAlias(alias);
    }

    @Override
    public void close() {
        host.stop();
    }
}
