/*
 * Checks behaviour that several features share, each through the command or click that uses it.
 * Every test opens its own TestServer in a try-with-resources block, so the server closes even
 * when an assertion fails. The animation test starts two servers in turn on the same directory to
 * read the saved hologram back. The static setup registers an econ placeholder provider before any
 * server exists.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.WidgetAnim;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules the jobs rest on, through their callers in the started example: colour codes and query strings of an
 * action, placeholder filters, a widget's animation in its saved hologram, delayed chain steps, and the
 * {@code econ} namespace another mod registered first.
 */
class SharedRulesTest {
    /**
     * Within one test, every server shares this directory, which is how a second server sees what
     * the first one saved.
     */
    @TempDir
    Path run;

    /** Another mod's economy placeholders, registered while mods are constructed: before the mod's own setup. */
    @BeforeAll
    static void anotherModsEconomyPlaceholders() {
        // The provider answers only player.balance and returns an empty string for every other
        // key.
        Placeholders.register("econ", (key, args, ctx) -> key.equals("player.balance") ? "42 gems" : "");
    }

    @Test
    void anActionMessageKeepsItsColourCodesAndItsOtherParameters() {
        try (TestServer s = new TestServer(run)) {
            // The "&" before x=1 starts a new query parameter, so the message text stops at "hot".
            // The colour codes inside the text are kept, including the hex form, which comes out
            // as §c.
            s.run("/aholo create p1 Probe",
                    "/aholo p1 button add b1 10 40 \"advholo:message?text=&aPaid &lnow &#E04040hot&x=1\" Pay");
            // Recording the size first lets the assertion compare only the lines printed after the
            // click.
            int from = s.printed.size();
            PanelClick.click(s, "Dev", "p1", "b1");
            s.run("tick");
            assertEquals(List.of("[Dev] §aPaid §lnow §chot"), s.printed.subList(from, s.printed.size()));
        }
    }

    @Test
    void placeholderFiltersGiveDefaultsChoicesAndNumbers() {
        try (TestServer s = new TestServer(run)) {
            s.run("/aholo create p1 Probe");
            // The default applies only when the value is missing. player.name exists, so it prints
            // Dev, while meta.nothing falls back to "none", and if:yes:no picks "yes" for a
            // present value.
            assertEquals("[Dev] §7» §r[Dev] [none] [yes]", s.reply("/aholo p1 parse [{player.name|default:-}]"
                    + " [{meta.nothing|default:none}] [{player.name|if:yes:no}]"));
            s.run("/aholo p1 meta set n 187390", "/aholo p1 meta set x 1234567.891");
            // 187390 seconds is 2 × 86400 + 4 × 3600 + 3 × 60 + 10, hence "2d 4h 3m 10s". clock
            // folds the days into hours: 48 + 4 = 52.
            assertEquals("[Dev] §7» §r187,390 2d 4h 3m 10s 52:03:10",
                    s.reply("/aholo p1 parse {meta.n|number} {meta.n|duration} {meta.n|clock}"));
            // round:1 keeps one decimal, abbrev shortens to millions, and de-de groups with dots
            // and uses a comma for the decimals.
            assertEquals("[Dev] §7» §r1234567.9 1.2M 1.234.567,891",
                    s.reply("/aholo p1 parse {meta.x|round:1} {meta.x|abbrev} {meta.x|de-de}"));
        }
    }

    @Test
    void aWidgetsAnimationSurvivesTheSavedHologram() {
        try (TestServer s = new TestServer(run)) {
            s.run("/aholo create p1 Probe", "/aholo p1 widget anim title typewriter 3");
        }
        // A second server on the same directory loads the hologram that the first one saved when
        // it closed.
        try (TestServer s = new TestServer(run)) {
            PanelWidget title = s.holo("p1").widgets.stream().filter(w -> w.id().equals("title")).findFirst()
                    .orElseThrow();
            assertEquals(WidgetAnim.Type.TYPEWRITER, title.anim().type);
            assertEquals(3f, title.anim().speed);
        }
    }

    @Test
    void aChainedStepRunsAfterItsDelayInTicks() {
        try (TestServer s = new TestServer(run)) {
            s.run("/aholo create p1 Probe", "/aholo p1 button add b2 10 60 \"advholo:message?text=first\" Two",
                    "/aholo p1 element b2 chain add after 1 advholo:message?text=done");
            int from = s.printed.size();
            PanelClick.click(s, "Dev", "p1", "b2");
            // By tick 19 only the button's own message has printed. The chained "done" appears
            // within the next two ticks.
            s.run("tick 19");
            assertEquals(List.of("[Dev] first"), s.printed.subList(from, s.printed.size()));
            assertEquals(List.of("[Dev] done"), s.run("tick 2"));
        }
    }

    @Test
    void theModsEconPlaceholdersKeepTheProviderAnotherModRegistered() {
        // The econ provider registered before the mod's setup must still answer once the server
        // has started.
        try (TestServer s = new TestServer(run)) {
            s.run("/aholo create p1 Probe");
            assertEquals("[Dev] §7» §r42 gems", s.reply("/aholo p1 parse {econ.player.balance}"));
        }
    }
}
