package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.fabric.FabricPlatform;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs through the Fabric start: Fabric Loader's part done by {@link FabricHost} (entrypoints, mixins, Fabric API
 * events), with the client joined as singleplayer. Runs in the surefire execution that has the Fabric build's classes.
 */
class FabricStartTest {
    /**
     * The chest holds 5 bread and 2 diamonds, 7 items in all for the container count.
     */
    private static final String CHEST = "/setblock 2 64 5 minecraft:chest{Items:[{Slot:0b,id:\"minecraft:bread\","
            + "Count:5b},{Slot:3b,id:\"minecraft:diamond\",Count:2b}]}";

    @TempDir
    Path run;
    private final List<String> printed = new ArrayList<>();
    private Host host;

    @BeforeAll
    static void onTheFabricBuild() {
        // Fails fast when the classpath lacks the Fabric mod descriptor.
        assertNotNull(FabricStartTest.class.getResource("/fabric.mod.json"), "needs the Fabric build's classes");
    }

    private void start() {
        // Both sinks are set before the host starts, so start-up output lands in printed too.
        ServerPlayer.messageSink = printed::add;
        Host.out = printed::add;
        host = FabricHost.start(run, true);
        host.login("Dev", 4);
    }

    private void stop() {
        FabricHost.stop(host);
        host = null;
    }

    @AfterEach
    void stopServer() {
        // Tests that stop the host themselves leave it null, which skips a second stop here.
        if (host != null) stop();
    }

    private List<String> run(String... lines) {
        // Only the lines printed by these inputs are returned. The copy stays fixed while printed
        // keeps growing.
        int from = printed.size();
        for (String line : lines) host.line(line);
        return List.copyOf(printed.subList(from, printed.size()));
    }

    @Test
    void configFileIsWrittenWithDefaultsAndReadBackOnTheNextStart() throws Exception {
        start();
        // Stopping after the first start leaves the defaults written to disk.
        stop();
        Path json = run.resolve("config/advancedinteractions-server.json");
        String text = Files.readString(json);
        assertTrue(text.contains("\"maxHologramsPerOwner\": 3"), text);
        // With the cap lowered to 1, Alex's second create must be refused after the restart.
        Files.writeString(json, text.replace("\"maxHologramsPerOwner\": 3", "\"maxHologramsPerOwner\": 1"));

        start();
        assertTrue(run("login Alex", "as Alex /myholo create a", "as Alex /myholo create b")
                .contains("[Alex] You already have 1 hologram(s). Delete one first."));
    }

    @Test
    void configValueOfTheWrongTypeFallsBackToItsDefaultAndAnUnreadableFileIsLeftAlone() throws Exception {
        Path json = run.resolve("config/advancedinteractions-server.json");
        start();
        stop();
        String text = Files.readString(json);
        // A string where a number belongs falls back to the default of 3, so both creates succeed
        // (2/3).
        Files.writeString(json, text.replace("\"maxHologramsPerOwner\": 3", "\"maxHologramsPerOwner\": \"No\""));
        start();
        assertTrue(run("login Alex", "as Alex /myholo create a", "as Alex /myholo create b", "as Alex /myholo list")
                .contains("[Alex] Your holograms (2/3):"));
        stop();

        // A file that doesn't parse is not overwritten with defaults on the next start.
        Files.writeString(json, "{ not json");
        start();
        assertEquals("{ not json", Files.readString(json));
    }

    @Test
    void aholoCreateAndListThenTheSyncedButtonRunsItsActionOnR() {
        start();
        assertEquals(List.of("[Dev] Created hologram 'sign1'", "[Dev] Holograms:",
                "[Dev] - sign1 @ (0.5, 66.0, 0.5) dim=minecraft:overworld size=12x8 scale=1.00"),
                run("/aholo create sign1 Hello {player.name}", "/aholo list"));
        // Dev stands 3.5 blocks in front of the panel and aims at the button. The ticks let the
        // sync reach the client.
        run("/aholo sign1 button add b1 10 40 \"advholo:message?text=Clicked b1\" Press", "tp 0.5 64 -3 0 0",
                "tick 2", "look -30 -7");
        // The title placeholder is resolved for the viewer, so it renders as Hello Dev.
        assertTrue(run("frame").contains("[frame] world: 4 draws, text \"Hello Dev\" \"Press\""));
        // The R key and a right click run the same action, each with a click sound.
        assertEquals(List.of("[client] sound minecraft:ui.button.click", "[Dev] Clicked b1"), run("key R", "tick 2"));
        assertEquals(List.of("[client] sound minecraft:ui.button.click", "[Dev] Clicked b1"),
                run("click right", "tick 2"));
    }

    @Test
    void containerLinkReadsTheChestItemsThroughTheTransferApi() {
        start();
        assertInstanceOf(FabricPlatform.class, Platform.get());
        run(CHEST, "/aholo create sign1 Hello");
        // Using the chest completes the pending pick. {server.brand} reads fabric on this start.
        assertEquals(List.of("[Dev] Right-click the block to link as 'chest' (30s). Left-click to cancel.",
                "[Dev] Linked 'chest' to the Chest at 2 64 5.", "[Dev] §7» §r7 items in the chest on fabric"),
                run("/aholo sign1 link add chest", "use 2 64 5",
                        "/aholo sign1 parse {link.container.count:chest} items in the chest on {server.brand}"));
    }
}
