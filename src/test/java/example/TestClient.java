package example;

import com.dorsalin.advancedinteractions.client.HologramClientManager;
import com.dorsalin.advancedinteractions.client.PanelClickCache;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Test helper: the example started as singleplayer (the mod loaded for the client, the server, the client joined),
 * with Dev (op 4) online and played by the client; keeps every line printed, the packets included.
 */
final class TestClient implements AutoCloseable {
    /** Every line printed: host and client lines, player and client messages, packets. */
    final List<String> printed = new ArrayList<>();
    final Host host;
    final ClientHost client;

    TestClient(Path runDir) {
        // The sinks are set before the host starts, so startup lines are captured too.
        ServerPlayer.messageSink = printed::add;
        LocalPlayer.messageSink = printed::add;
        Host.out = printed::add;
        host = ClientHost.start(runDir);
        client = ClientHost.of(host);
        client.printPackets = true;
        host.login("Dev", 4);
    }

    /** Runs input lines as the example reads them; returns what they printed. */
    List<String> run(String... lines) {
        int from = printed.size();
        for (String line : lines) host.line(line);
        // A copy, so lines printed later don't change the returned list.
        return List.copyOf(printed.subList(from, printed.size()));
    }

    /**
     * The shop of the README sample: a fixed panel south of Dev, who stands 3.5 blocks in front of it, with more
     * lines, and a first frame; returns what the frame and the ticks before it printed.
     */
    List<String> shop(String... more) {
        run("/aholo create shop &6Shop of {player.name}", "/aholo anchor shop south", "/aholo shop size 16 10",
                "/aholo shop button add msg 10 24 \"advholo:message?text=Thanks\" Msg");
        run(more);
        // tp puts Dev at z -3, 3.5 blocks from the panel. Two ticks then a frame place the panel,
        // and picks rely on that frame.
        return run("tp 0.5 64 -3 0 0", "tick 2", "frame");
    }

    /** The hologram of that alias in the overworld's saved data. */
    HologramDef holo(String alias) {
        return HologramSavedData.get(host.overworld()).byAlias(alias);
    }

    /** The line that turns Dev to look at panel pixel (px, py) of the hologram (as the last frame placed it). */
    String lookAt(String alias, double px, double py) {
        ClientHologram h = HologramClientManager.visibleNow(1e9).stream()
                .filter(c -> c.alias().equals(alias)).findFirst().orElseThrow();
        PanelClickCache.Probe p = PanelClickCache.get(h.id());
        // Panel pixel to world: origin + u·(px + pad) + v·(py + pad), with the padding added on
        // both axes.
        Vec3 at = p.origin.m_82549_(p.u.m_82490_(px + p.pad)).m_82549_(p.v.m_82490_(py + p.pad));
        Vec3 d = at.m_82546_(client.mc.f_91074_.m_146892_());
        // Yaw 0 faces +z and grows toward -x, hence atan2(-dx, dz). Pitch is positive when looking
        // down, hence the minus.
        double yaw = Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        double pitch = -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        // Locale.ROOT writes the numbers with a dot whatever the default locale is.
        return String.format(Locale.ROOT, "look %.4f %.4f", yaw, pitch);
    }

    /** The line that turns Dev to look at the widget, at fraction fx of its width, half way down. */
    String lookAt(String alias, String widget, double fx) {
        ClientHologram h = HologramClientManager.visibleNow(1e9).stream()
                .filter(c -> c.alias().equals(alias)).findFirst().orElseThrow();
        PanelClickCache.ButtonRect r = PanelClickCache.buttons(h.id()).stream()
                .filter(b -> b.widgetId().equals(widget)).findFirst().orElseThrow();
        // Uses the button's base width and height: fraction fx across and half way down.
        return lookAt(alias, r.x() + r.baseW() * fx, r.y() + r.baseH() / 2);
    }

    /** Looks at the widget's centre and renders a frame (picks use the last frame's panel). */
    void aim(String widget) {
        run(lookAt("shop", widget, 0.5), "frame");
    }

    @Override
    public void close() {
        host.stop();
    }
}
