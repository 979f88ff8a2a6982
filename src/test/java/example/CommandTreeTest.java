/*
 * Tests how the /aholo command tree picks its hologram target, which roots need operator level 2,
 * what tab completion offers, who may add console actions, and how widget edits follow each
 * player's own editing page. Each test gets a new TestServer in its own temporary directory. In it
 * Dev creates hologram a at the start, teleports to create b near 100 64 100, returns, and Mod
 * logs in at op level 2. Commands go in as strings through run, and replies come back as printed
 * lines prefixed with the speaker's name in brackets.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the /aholo tree as the mod registers it at the Forge start. */
class CommandTreeTest {
    /**
     * The reply expected after "[Alex] " when a player without the needed level types an op-only
     * root.
     */
    private static final String REFUSED = "Unknown or incomplete command, see below for error";

    /**
     * JUnit gives each test a new directory, so saved holograms never carry over between tests.
     */
    @TempDir
    Path run;
    TestServer s;

    @BeforeEach
    void start() {
        s = new TestServer(run);
        // The order matters: b is created after the teleport, so it sits far from a, and the final
        // teleport makes a the nearest hologram when a test begins.
        s.run("/aholo create a A", "tp 100 64 100", "/aholo create b B", "tp 0.5 64 0.5", "login Mod op 2");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    /**
     * Keeps list order, so assertions check both which widgets exist and their sequence.
     */
    private static List<String> ids(List<PanelWidget> widgets) {
        return widgets.stream().map(PanelWidget::id).toList();
    }

    /** {@code @nearest} is not an unquoted brigadier word: the target is typed in quotes. */
    @Test
    void targetsResolveByAliasUuidAndNearestWithin32Blocks() {
        // From 0.5 64 0.5 "@nearest" resolves to a, so a ends at 4, while b keeps the 3 set
        // through its UUID.
        s.run("/aholo a scale 2", "/aholo " + s.holo("b").id + " scale 3", "/aholo \"@nearest\" scale 4");
        assertEquals(4.0f, s.holo("a").scale);
        assertEquals(3.0f, s.holo("b").scale);
        // At 110 64 100, b is about 10 blocks away and a more than 140, so "@nearest" now picks b.
        s.run("tp 110 64 100", "/aholo \"@nearest\" scale 5");
        assertEquals(5.0f, s.holo("b").scale);
        // At 140 64 100, b is 40 blocks away, past the 32-block reach, so "@nearest" fails with
        // the same reply as an unknown alias or UUID.
        assertEquals(List.of("[Dev] Target not found.", "[Dev] Target not found.", "[Dev] Target not found."),
                s.run("tp 140 64 100", "/aholo \"@nearest\" scale 6", "/aholo nosuch scale 6",
                        "/aholo 00000000-0000-0000-0000-000000000000 scale 6"));
    }

    @Test
    void aholoAndItsAliasesNeedOpTwoWhileMyholoDoesNot() {
        // Alex has no op level, unlike Mod.
        s.run("login Alex");
        for (String root : List.of("aholo", "holo", "ah")) {
            assertEquals("[Alex] " + REFUSED, s.run("as Alex /" + root + " list").get(0));
            // Mod at level 2 passes for all three roots; only the first reply line is compared.
            assertEquals("[Mod] Holograms:", s.run("as Mod /" + root + " list").get(0));
        }
        // /myholo needs no level; Alex owns none yet out of a cap of 3.
        assertTrue(s.reply("as Alex /myholo list").startsWith("[Alex] Your holograms (0/3)"));
    }

    @Test
    void suggestCompletesTargetsWidgetIdsAndPlaceholders() {
        // One space-separated reply mixes hologram aliases with subcommand names.
        assertTrue(List.of(s.reply("suggest /aholo ").split(" ")).containsAll(List.of("a", "b", "create")));
        // Hologram a holds only its title widget, so that is the single suggestion.
        assertEquals(List.of("[suggest] title"), s.run("suggest /aholo a element "));
        assertTrue(s.reply("suggest /aholo a text add t2 1 1 Hi {").contains(" player. "));
    }

    @Test
    void consoleActionsNeedOpFourAndOnlySafePlaceholders() {
        String needOp4 = "Console actions need op level 4 or the permission advancedinteractions.action.console."
                + " Use cmd: to run as the clicking player.";
        assertEquals(List.of("[Mod] " + needOp4, "[Mod] " + needOp4),
                s.run("as Mod /aholo a button add c 1 1 \"console:say hi\" Hi",
                        "as Mod /aholo a click action console:say hi"));
        assertFalse(s.holo("a").meta.containsKey("click.action"));
        // Dev may add console actions, but the {player.health} placeholder is refused, and widget
        // c is not created.
        assertTrue(s.reply("/aholo a button add c 1 1 \"console:say {player.health}\" Hi")
                .startsWith("[Dev] Console actions can't use {player.health}."));
        assertFalse(ids(s.holo("a").widgets).contains("c"));
        // {player.name} is accepted, so the same id c can now be added.
        assertEquals("[Dev] Button added: c", s.reply("/aholo a button add c 1 1 \"console:say {player.name}\" Hi"));
        assertEquals("[Mod] Button added: d", s.reply("as Mod /aholo a button add d 1 1 \"cmd:say hi\" Hi"));
    }

    @Test
    void widgetCommandsActOnEachPlayersEditingPage() {
        // Dev moves to page 2 before adding t2, while Mod is still editing page 1, so t1 goes onto
        // the first page.
        s.run("/aholo a page add 2 Two", "/aholo a page edit 2", "/aholo a text add t2 1 1 On two",
                "as Mod /aholo a text add t1 1 1 On one");
        HologramDef def = s.holo("a");
        // pages.get(0) holds page 2; the first page's widgets are in def.widgets.
        assertEquals(List.of("t2"), ids(def.pages.get(0)));
        assertEquals(List.of("title", "t1"), ids(def.widgets));
        assertEquals(List.of("[Dev] TEXT widgets:", "[Dev] - t2 @ (1,1)"), s.run("/aholo a text list"));
        // Back on page 1, removing t2 does not reach page 2, so t2 survives.
        s.run("/aholo a page edit 1", "/aholo a text remove t2");
        assertEquals(List.of("t2"), ids(s.holo("a").pages.get(0)));
        s.run("/aholo a text remove t1");
        assertNull(s.holo("a").widgets.stream().filter(w -> w.id().equals("t1")).findFirst().orElse(null));
    }
}
