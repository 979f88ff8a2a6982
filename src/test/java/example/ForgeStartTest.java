/*
 * Runs ForgeHost.main as a dedicated server twice over one temporary run directory, checking that
 * holograms, flags and the server config survive a restart. runMain points player messages and
 * host output at one shared list and feeds the given text to System.in as console input. It
 * restores the real stdin even if main throws. One test replays a sample file, then queries the
 * result in a second start; the other edits the written TOML between starts.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README start as a dedicated server: main reads the sample input, stops and saves; a new start finds it all. */
class ForgeStartTest {
    @TempDir
    Path run;

    private List<String> runMain(String input) throws Exception {
        // Both static sinks write to the same list, so replies and echoed "> " command lines stay
        // in the order they were printed.
        List<String> printed = new ArrayList<>();
        ServerPlayer.messageSink = printed::add;
        Host.out = printed::add;
        InputStream stdin = System.in;
        // getBytes uses the platform default charset, so the inputs here stay plain ASCII.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            ForgeHost.main(new String[] {run.toString(), "--server"});
        } finally {
            System.setIn(stdin);
        }
        return printed;
    }

    @Test
    void aSecondStartListsTheHologramsTheSampleInputMade() throws Exception {
        // The first start's output is discarded; only the state it saves matters.
        runMain(Files.readString(Path.of("stubs/example/forge-sample.txt")));
        List<String> again = runMain("/aholo list\n/aholo sign1 text list\n/aholo flag list\n");
        // The five lines from the echoed command onward are compared, so start-up output before it
        // is ignored; sign1, other and showcase are listed in that order.
        assertEquals(List.of("> /aholo list", "[Dev] Holograms:",
                "[Dev] - sign1 @ (0.5, 65.0, 1.7) dim=minecraft:overworld size=16x10 scale=2.00",
                "[Dev] - other @ (0.5, 66.0, 0.5) dim=minecraft:overworld size=16x10 scale=2.00",
                "[Dev] - showcase @ (30.0, 66.2, 34.0) dim=minecraft:overworld size=16x14 scale=0.80"),
                again.subList(again.indexOf("> /aholo list"), again.indexOf("> /aholo list") + 5));
        assertTrue(again.contains("[Dev] - lb_title1 @ (128,8)"));
        assertTrue(again.contains("[Dev] Flags on: maintenance"));
    }

    @Test
    void serverConfigIsWrittenWithDefaultsAndReadBackOnTheNextStart() throws Exception {
        // An empty input runs one start and stop, which writes the config file with its defaults.
        runMain("");
        Path toml = run.resolve("world/serverconfig/advancedinteractions-server.toml");
        String text = Files.readString(toml);
        assertTrue(text.contains("maxHologramsPerOwner = 3"));
        // Lowering the cap to 1 before the next start shows that the file is read back.
        Files.writeString(toml, text.replace("maxHologramsPerOwner = 3", "maxHologramsPerOwner = 1"));

        // With the cap at 1, Alex's second create is refused, and only a is listed.
        List<String> out = runMain("login Alex\nas Alex /myholo create a\nas Alex /myholo create b\n"
                + "as Alex /myholo list\n");
        assertTrue(out.contains("[Alex] You already have 1 hologram(s). Delete one first."));
        assertTrue(out.contains("[Alex]  - a (1 66 4)"));
    }
}
