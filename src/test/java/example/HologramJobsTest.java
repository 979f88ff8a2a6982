/*
 * Drives the /aholo jobs end to end on a TestServer. It covers create and list, panel settings,
 * every widget kind, click options and actions, pages, views, menus, templates, block links,
 * proximity triggers, staff locks, /myholo and the demo panel. Each test starts in a new temporary
 * directory, where Dev creates sign1 with the title "Hello {player.name}". Results are read three
 * ways: printed reply lines, the HologramDef that holo returns, and the packets list of sent
 * network messages. The helpers add buttons, click them as Dev through PanelClick and read the
 * latest sync, so a test can act and then inspect what a client was sent.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.hologram.HoloMenuState;
import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.editor.EditorNet;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorData;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorList;
import com.dorsalin.advancedinteractions.network.s2c.S2C_SyncHolograms;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.ClickSettings;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /aholo jobs, typed by Dev into the Forge host example; replies and saved state. */
class HologramJobsTest {
    @TempDir
    Path run;
    TestServer s;

    @BeforeEach
    void start() {
        s = new TestServer(run);
        // sign1 starts with only its title widget, which several later assertions rely on.
        s.run("/aholo create sign1 Hello {player.name}");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    /**
     * Searches only def.widgets, the first page's list; an id on another page or menu gives null,
     * the same as a missing id.
     */
    private static PanelWidget widget(HologramDef def, String id) {
        return def.widgets.stream().filter(w -> w.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Link names come back in the order they were added.
     */
    private List<String> links() {
        return s.holo("sign1").links.stream().map(HologramDef.BlockLink::name).toList();
    }

    /**
     * Reads a boolean block state at 3 64 3, where the link-pick test places a door.
     */
    private boolean doorOpen() {
        return s.host.overworld().m_8055_(new BlockPos(3, 64, 3)).m_61143_(BlockStateProperties.f_61446_);
    }

    /** Dev clicks that element of sign1; returns what it printed. */
    private List<String> click(String widget) {
        // Noting the printed size first means only the lines this click produced are returned;
        // copyOf detaches them from later output.
        int from = s.printed.size();
        PanelClick.click(s, "Dev", "sign1", widget);
        return List.copyOf(s.printed.subList(from, s.printed.size()));
    }

    /** Adds buttons to sign1, given as id, action, id, action... */
    private void buttons(String... idAndAction) {
        // Arguments must come in id and action pairs.
        for (int i = 0; i < idAndAction.length; i += 2) {
            // Each button goes at 10 40 with its id as the label; the action is quoted because it
            // can hold spaces, ? and &.
            s.run("/aholo sign1 button add " + idAndAction[i] + " 10 40 \"" + idAndAction[i + 1] + "\" " + idAndAction[i]);
        }
    }

    /** The ids of sign1's elements in the last sync sent. */
    private List<String> synced() {
        // reduce keeps the last sync packet sent; orElseThrow fails the test if none was sent, and
        // defs.get(0) is sign1 because it is the only hologram.
        S2C_SyncHolograms sync = (S2C_SyncHolograms) s.packets.stream()
                .filter(S2C_SyncHolograms.class::isInstance).reduce((a, b) -> b).orElseThrow();
        return sync.defs.get(0).widgets.stream().map(PanelWidget::id).toList();
    }

    @Test
    void createListAndNearSyncTheHologram() {
        HologramDef def = s.holo("sign1");
        // The hologram sits 2 blocks above the player at y 64, which is why list near reports
        // dist=2.0.
        assertEquals(66.0, def.y);
        assertEquals("Hello {player.name}", ((TextWidget) widget(def, "title")).text());
        S2C_SyncHolograms sync = (S2C_SyncHolograms) s.packets.stream()
                .filter(S2C_SyncHolograms.class::isInstance).reduce((a, b) -> b).orElseThrow();
        assertEquals("sign1", sync.defs.get(0).alias);
        assertEquals(List.of("[Dev] Holograms:",
                "[Dev] - sign1 @ (0.5, 66.0, 0.5) dim=minecraft:overworld size=12x8 scale=1.00"), s.run("/aholo list"));
        assertEquals(List.of("[Dev] Holograms within 16 blocks:", "[Dev] - sign1 @ (0.5, 66.0, 0.5) dist=2.0"),
                s.run("/aholo list near 16"));
        s.run("tp 100 64 100");
        // From 100 64 100, sign1 is far beyond 16 blocks.
        assertEquals(List.of("[Dev] Holograms within 16 blocks:", "[Dev] (none nearby)"), s.run("/aholo list near 16"));
        assertEquals("[Dev] A hologram named 'sign1' already exists here.", s.reply("/aholo create sign1 Again"));
    }

    @Test
    void duplicateRenameDeleteMoveAndAnchor() {
        // The copy gets the next free name, sign2.
        assertEquals("[Dev] Duplicated 'sign1' -> 'sign2'", s.reply("/aholo duplicate sign1"));
        assertNotNull(s.holo("sign2"));
        assertEquals("[Dev] Renamed.", s.reply("/aholo rename sign2 sign3"));
        assertNull(s.holo("sign2"));
        assertEquals("[Dev] Deleted.", s.reply("/aholo delete sign3"));
        assertNull(s.holo("sign3"));
        // move is relative: y 66 + 1 = 67 and z 0.5 - 2 = -1.5.
        assertEquals("[Dev] Moved hologram.", s.reply("/aholo move sign1 0 1 -2"));
        assertEquals(67.0, s.holo("sign1").y);
        assertEquals(-1.5, s.holo("sign1").z);
        s.run("tp 10 64 20");
        // movehere copies the player's position, so x becomes 10.0 after the tp to 10.
        assertEquals("[Dev] Moved here.", s.reply("/aholo movehere sign1"));
        assertEquals(10.0, s.holo("sign1").x);
        // Anchoring to a face turns billboarding off; reset turns it back on.
        assertEquals("[Dev] Anchored to NORTH (0°), rotation 0°", s.reply("/aholo anchor sign1 north"));
        assertFalse(s.holo("sign1").billboard);
        assertEquals("[Dev] Anchor reset.", s.reply("/aholo anchor sign1 reset"));
        assertTrue(s.holo("sign1").billboard);
    }

    @Test
    void panelSettingsMetaFrameBackgroundBrightness() {
        // Nine commands give nine replies in the same order.
        assertEquals(List.of("[Dev] Scale set: 2.0", "[Dev] Panel size set: cols=16 rows=10",
                "[Dev] Render distance set: 64.0 blocks", "[Dev] Bounds set.",
                "[Dev] Click distance: 6.0 blocks (in effect: 6.0).", "[Dev] Meta set: color=blue",
                "[Dev] Panel border set.", "[Dev] Background updated.", "[Dev] Brightness set to 120%"),
                s.run("/aholo sign1 scale 2", "/aholo sign1 size 16 10", "/aholo sign1 render 64",
                        "/aholo sign1 bounds 3 2", "/aholo sign1 clickrange 6", "/aholo sign1 meta set color blue",
                        "/aholo sign1 frame border 2 FFAA00", "/aholo sign1 bg 50 10 20 30",
                        "/aholo sign1 bright 120"));
        HologramDef def = s.holo("sign1");
        assertEquals(2.0f, def.scale);
        assertEquals(16, def.cols);
        assertEquals(64.0, def.range);
        assertEquals(3.0, def.boxWidth);
        assertEquals(6.0, def.clickRange);
        assertEquals("blue", def.meta.get("color"));
        // "FFAA00" gets full alpha, giving 0xFFFFAA00; a colour name such as gold is refused.
        assertEquals(0xFFFFAA00, def.panelStyle.borderColor);
        assertEquals(List.of("[Dev] Meta for 'sign1':", "[Dev]  - color = blue"), s.run("/aholo sign1 meta list"));
        assertEquals("[Dev] Invalid colour (use #RRGGBB or #AARRGGBB).", s.reply("/aholo sign1 frame border 2 gold"));
    }

    @Test
    void textWidgetsAddEditMoveHideListRemove() {
        // Each text subcommand prints its own confirmation, compared here in order.
        assertEquals(List.of("[Dev] Text added: info", "[Dev] Text updated: info", "[Dev] Moved: info",
                "[Dev] Text scale set: info", "[Dev] Rotated: info -> 15.0°", "[Dev] Hid 'info' from view 'staff'."),
                s.run("/aholo sign1 text add info 10 24 &aWelcome", "/aholo sign1 text edit info &bBack",
                        "/aholo sign1 text pos info 20 30", "/aholo sign1 text scale info 1.5",
                        "/aholo sign1 text rotate info 15", "/aholo sign1 text hide info from staff"));
        TextWidget info = (TextWidget) widget(s.holo("sign1"), "info");
        // pos replaces the original 10 24 with 20 30.
        assertEquals(20.0, info.x());
        assertEquals(15.0f, info.rotation());
        // hide stores the widget id in a per-view set, here under staff.
        assertTrue(s.holo("sign1").viewHiddenWidgets.get("staff").contains("info"));
        // The title from create sits at 10,8 and comes before info.
        assertEquals(List.of("[Dev] TEXT widgets:", "[Dev] - title @ (10,8)", "[Dev] - info @ (20,30)"),
                s.run("/aholo sign1 text list"));
        assertEquals("[Dev] Removed: info", s.reply("/aholo sign1 text remove info"));
        assertNull(widget(s.holo("sign1"), "info"));
    }

    @Test
    void buttonShapeImageChartInputAndLeaderboardWidgets() {
        // Gives Dev a kills score of 7 for the leaderboard and the top placeholders.
        s.run("/scoreboard objectives add kills dummy", "/scoreboard players set Dev kills 7");
        assertEquals(List.of("[Dev] Button added: b1", "[Dev] Shape added: s1 (rect)", "[Dev] Added image: img1",
                "[Dev] Added chart: ch1", "[Dev] Added input: in1", "[Dev] Updated in1 (read it with {input.in1})",
                "[Dev] Added a 5-row leaderboard for 'kills'. Tip: /scoreboard objectives add kills playerKillCount"),
                s.run("/aholo sign1 button add b1 10 40 \"advholo:page_next\" Next",
                        "/aholo sign1 shape add s1 rect red",
                        "/aholo sign1 image add img1 2 2 16 16 minecraft:textures/item/diamond.png",
                        "/aholo sign1 chart add ch1 2 50 40 20 {server.tps}", "/aholo sign1 input add in1 number 2 60",
                        "/aholo sign1 set in1 label Amount", "/aholo sign1 leaderboard kills 5 Top killers"));
        HologramDef def = s.holo("sign1");
        assertEquals("advholo:page_next", ((ButtonWidget) widget(def, "b1")).actionId());
        // The leaderboard adds generated widgets, of which lb_value1 is checked.
        for (String id : List.of("s1", "img1", "ch1", "in1", "lb_value1")) assertNotNull(widget(def, id), id);
        // Rank 1 of kills is Dev with 7; parse replies after a "§7» §r" prefix.
        assertEquals("[Dev] §7» §rDev 7", s.reply("/aholo sign1 parse {top.name:kills:1} {top.value:kills:1}"));
        assertEquals(List.of("[Dev] Shape size set: s1 -> 20x10", "[Dev] Button colour set: b1",
                        "[Dev] Shape border set: s1"),
                s.run("/aholo sign1 shape edit s1 size 20 10", "/aholo sign1 button edit b1 color red",
                        "/aholo sign1 shape edit s1 border blue 2"));
    }

    @Test
    void elementClickOptions() {
        s.run("/aholo sign1 button add b1 10 40 \"advholo:page_next\" Next");
        // Each element option replies in order; cost notes that the item is refunded if the action
        // can't run.
        assertEquals(List.of("[Dev] Cooldown on b1: 5s (per player)",
                "[Dev] Button b1 now costs 1x minecraft:diamond (refunded if the action can't run).",
                "[Dev] Click sound on b1: minecraft:ui.button.click",
                "[Dev] Click particles on b1: 8x minecraft:happy_villager", "[Dev] Tooltip set: b1",
                "[Dev] Asks before running: b1", "[Dev] Chain step 1 added to b1", "[Dev] Use op level set: b1",
                "[Dev] Shift-click on b1 runs: advholo:page_prev"),
                s.run("/aholo sign1 element b1 cooldown 5", "/aholo sign1 element b1 cost item minecraft:diamond 1",
                        "/aholo sign1 element b1 sound minecraft:ui.button.click",
                        "/aholo sign1 element b1 particles minecraft:happy_villager 8",
                        "/aholo sign1 element b1 tooltip Next page", "/aholo sign1 element b1 confirm Really?",
                        "/aholo sign1 element b1 chain add after 1 advholo:message?text=done",
                        "/aholo sign1 element b1 use op 2", "/aholo sign1 element b1 click shift advholo:page_prev"));
        ClickSettings c = ((ButtonWidget) widget(s.holo("sign1"), "b1")).click();
        // A 5-second cooldown is stored as 100 ticks, 20 per second.
        assertEquals(100, c.cooldownTicks);
        assertEquals("minecraft:diamond", c.costItem);
        assertEquals("minecraft:happy_villager", c.particle);
        assertEquals("Really?", c.confirm);
        assertEquals(2, c.useOp);
        assertEquals("advholo:page_prev", c.shiftAction);
        assertTrue(s.reply("/aholo sign1 element b1 info").contains("cost: 1x minecraft:diamond"));
        // minecraft:dust is refused because it is not a simple particle.
        assertEquals("[Dev] 'minecraft:dust' isn't a simple particle (try minecraft:happy_villager, minecraft:end_rod,"
                + " minecraft:crit).", s.reply("/aholo sign1 element b1 particles minecraft:dust 8"));
    }

    @Test
    void showHideAndToggleShowChangeWhatTheClickerSees() {
        // prize starts hidden; show, hide and toggle_show change what Dev is sent in the next
        // sync.
        buttons("prize", "advholo:message?text=won", "show", "advholo:show?id=prize", "hide", "advholo:hide?id=prize",
                "flip", "advholo:toggle_show?id=prize");
        s.run("/aholo sign1 element prize hidden on");
        click("show");
        assertTrue(synced().contains("prize"));
        click("hide");
        assertFalse(synced().contains("prize"));
        click("flip");
        assertTrue(synced().contains("prize"));
        // A second toggle hides prize again.
        click("flip");
        assertFalse(synced().contains("prize"));
    }

    @Test
    void variableStateAndFlagActions() {
        buttons("vset", "advholo:var_set?key=color&value=red", "vflip", "advholo:var_toggle?key=lamp",
                "vclear", "advholo:var_clear?key=color", "sadd", "advholo:state_add?key=score&amount=2.5",
                "sflip", "advholo:state_toggle?key=seen", "sclear", "advholo:state_clear?key=score",
                "flag", "advholo:flag?name=open&on=toggle");
        // sadd is clicked twice, so score is 2.5 + 2.5 = 5, printed as "5".
        for (String b : List.of("vset", "vflip", "sadd", "sadd", "sflip", "flag")) click(b);
        String values = "/aholo sign1 parse {var.color}|{var.lamp}|{state.score}|{state.seen}|{var.global.flag.open}";
        // lamp had no value, so var_toggle makes it true; the flag toggle turns open on.
        assertEquals("[Dev] §7» §rred|true|5|true|true", s.reply(values));
        // Clearing empties color and score, the toggles turn lamp and seen to false, and the flag
        // goes off.
        for (String b : List.of("vclear", "vflip", "sclear", "sflip", "flag")) click(b);
        assertEquals("[Dev] §7» §r|false||false|", s.reply(values));
    }

    @Test
    void pageAndMenuActions() {
        // two and more go on page 1, before other pages exist.
        buttons("two", "advholo:page_set?page=2", "more", "advholo:menu_toggle?name=more");
        // prev is added while page 2 is being edited; menu add then makes the menu more the
        // editing target, so the next buttons go into it.
        s.run("/aholo sign1 page add 2 Two", "/aholo sign1 page add 3 Three", "/aholo sign1 page edit 2",
                "/aholo sign1 button add prev 10 40 \"advholo:page_prev\" Prev", "/aholo sign1 menu add more");
        buttons("shut", "advholo:menu_toggle?name=more", "close", "advholo:menu_close", "back", "advholo:menu_back");
        s.run("/aholo sign1 page switchTo 1");
        click("two");
        // Page state counts from zero, so page 2 reads as 1.
        assertEquals(1, HoloPageState.get(s.host.current(), s.holo("sign1")));
        // prev on page 2 goes back to index 0.
        click("prev");
        assertEquals(0, HoloPageState.get(s.host.current(), s.holo("sign1")));
        // Each of the three ways out returns the menu state to "main"; the button id serves as the
        // failure message.
        for (String b : List.of("shut", "close", "back")) {
            click("more");
            assertEquals("more", HoloMenuState.get(s.host.current(), s.holo("sign1")));
            click(b);
            assertEquals("main", HoloMenuState.get(s.host.current(), s.holo("sign1")), b);
        }
    }

    @Test
    void elevatorCallGoesOnlyToAClearFloor() {
        buttons("up1", "demo:elevator_call?y=67", "up2", "demo:elevator_call?y=68");
        // With stone at 66 and 67, the call to Y=67 is refused and the call to Y=68 is carried
        // out.
        s.run("/setblock 0 66 0 minecraft:stone", "/setblock 0 67 0 minecraft:stone");
        assertEquals(List.of("[Dev] (actionbar) Elevator: that floor is blocked."), click("up1"));
        // The refused call leaves the reading at the start height of 64.0.
        assertEquals(64.0, s.host.current().m_20186_());
        assertEquals(List.of("[Dev] (actionbar) Arrived at floor Y=68."), click("up2"));
        assertEquals(68.0, s.host.current().m_20186_());
    }

    @Test
    void consoleActionRunsAsTheConsoleForAPlayerWithoutOp() {
        // Ed has no op level, but the console action still runs, with {player.name} resolved to
        // Ed.
        s.run("login Ed", "/aholo sign1 button add gift 10 40 \"console:give {player.name} minecraft:apple 2\" Gift");
        PanelClick.click(s, "Ed", "sign1", "gift");
        assertEquals(2, s.host.player("Ed").m_150109_().m_18947_(Items.APPLE));
    }

    @Test
    void barterTradesWithTheLinkedChest() {
        // The chest holds 5 bread and Dev holds 4 emeralds.
        s.run("/setblock 2 64 5 minecraft:chest{Items:[{Slot:0b,id:\"minecraft:bread\",Count:5b}]}",
                "/aholo sign1 link add stock 2 64 5", "/give Dev minecraft:emerald 4");
        buttons("buy", "advholo:trade?shop=barter&item=minecraft:bread&cost=2&qty=2&link=stock");
        // qty=2 at cost=2 each costs 2 × 2 = 4 emeralds, all Dev has.
        assertEquals(List.of("[Dev] (actionbar) Bought 2 Breads for 4 Emeralds."), click("buy"));
        assertEquals(2, s.host.current().m_150109_().m_18947_(Items.BREAD));
        assertEquals(0, s.host.current().m_150109_().m_18947_(Items.EMERALD));
        // The chest ends with 5 - 2 = 3 bread and gains the 4 emeralds.
        assertEquals("[Dev] §7» §r3 4", s.reply("/aholo sign1 parse"
                + " {link.container.count:stock,minecraft:bread} {link.container.count:stock,minecraft:emerald}"));
    }

    @Test
    void aFailedActionRefundsItsItemCostAndRunsTheFailureSteps() {
        // Without qty or link, one bread is bought for 2 emeralds.
        buttons("buy", "advholo:trade?shop=barter&item=minecraft:bread&cost=2");
        s.run("/aholo sign1 element buy cost item minecraft:diamond 1",
                "/aholo sign1 element buy chain add success 0 advholo:message?text=Enjoy",
                "/aholo sign1 element buy chain add failure 0 advholo:message?text=Try again",
                "/give Dev minecraft:diamond 1");
        // Dev has no emeralds, so the trade fails, the failure step prints, and the diamond cost
        // is given back.
        assertEquals(List.of("[Dev] (actionbar) You need 2 Emeralds.", "[Dev] Try again"), click("buy"));
        assertEquals(1, s.host.current().m_150109_().m_18947_(Items.DIAMOND));
        s.run("/give Dev minecraft:emerald 2", "tick 5");
        // With 2 emeralds the trade succeeds, the success step prints, and the diamond is spent.
        assertEquals(List.of("[Dev] (actionbar) Bought 1 Bread for 2 Emeralds.", "[Dev] Enjoy"), click("buy"));
        assertEquals(0, s.host.current().m_150109_().m_18947_(Items.DIAMOND));
    }

    @Test
    void pagesViewsAndMenus() {
        // Editing page 2 sends p2 there; switchTo changes the page shown, and edit 1 returns
        // editing to the first page.
        assertEquals(List.of("[Dev] Added page 2: Second", "[Dev] Editing page 2 (Second)", "[Dev] Text added: p2",
                "[Dev] Switched to page 2 (Second)", "[Dev] Editing page 1 (Main)"),
                s.run("/aholo sign1 page add 2 Second", "/aholo sign1 page edit 2", "/aholo sign1 text add p2 5 5 Two",
                        "/aholo sign1 page switchTo 2", "/aholo sign1 page edit 1"));
        HologramDef def = s.holo("sign1");
        // pages.get(0) is page 2, so its first widget is p2.
        assertEquals("p2", def.pages.get(0).get(0).id());
        assertEquals(List.of("[Dev] Pages for 'sign1' (2):", "[Dev]  - 1: Main §a[editing]§r", "[Dev]  - 2: Second"),
                s.run("/aholo sign1 page list"));
        // view add makes staff the editing view, and switch makes it the preview; public still
        // holds only the title.
        assertEquals(List.of("[Dev] Created view 'staff' and set it as editing view.",
                "[Dev] Preview view set to: staff",
                "[Dev] Views for 'sign1':", "[Dev]  - public (widgets=1) [default]",
                "[Dev]  - staff (widgets=0) [editing] [preview]"),
                s.run("/aholo sign1 view add staff", "/aholo sign1 view switch staff", "/aholo sign1 view list"));
        assertTrue(def.views.containsKey("staff"));
        // menu add also sets the new menu as the editing target and prints the action that opens
        // it.
        assertEquals(List.of("[Dev] Created menu 'shop' and set it as editing target. Open it with a button:"
                + " advholo:menu_open?name=shop", "[Dev] Opened menu: shop", "[Dev] Menu closed."),
                s.run("/aholo sign1 menu add shop", "/aholo sign1 menu open shop", "/aholo sign1 menu close"));
        assertTrue(s.holo("sign1").menus.containsKey("shop"));
    }

    @Test
    void widgetConditionAnimationAndDataBinding() {
        s.run("/aholo sign1 meta set color blue");
        // cond, anim with speed 1.5, bind and show reply in order; no template is set.
        assertEquals(List.of("[Dev] Condition set: title visibleIf {player.health} > 5",
                "[Dev] Animation on title: pulse",
                "[Dev] Data binding set: meta:color", "[Dev] binding=meta:color template=(none)"),
                s.run("/aholo sign1 widget cond title {player.health} > 5", "/aholo sign1 widget anim title pulse 1.5",
                        "/aholo sign1 data bind meta:color", "/aholo sign1 data show"));
        PanelWidget title = widget(s.holo("sign1"), "title");
        assertEquals("{player.health} > 5", title.condition());
        assertEquals(1.5f, title.anim().speed);
        assertEquals("meta:color", s.holo("sign1").binding);
    }

    @Test
    void templatesSaveApplyListInfoReloadDelete() {
        // info is added to sign1, and other is created to receive the template.
        s.run("/aholo sign1 text add info 10 24 Saved text", "/aholo create other Other");
        // The snapshot is written as JSON under config/advancedinteractions/templates in the run
        // directory.
        assertTrue(s.reply("/aholo sign1 template save mytpl A test")
                .startsWith("[Dev] Saved 'sign1' as template 'mytpl'."));
        Path file = run.resolve("config/advancedinteractions/templates/mytpl.json");
        assertTrue(Files.exists(file));
        // Applying replaces the layout, pages, menus, views and meta of other but keeps its
        // position; reload finds the one file.
        assertEquals(List.of("[Dev] Templates (1): mytpl",
                "[Dev] mytpl [snapshot] - A test (by Dev) file: mytpl.json",
                "[Dev] Applied snapshot template 'mytpl' to 'other' (layout, pages, menus, views and meta replaced;"
                        + " position kept).",
                "[Dev] Reloaded 1 template(s) from " + run.resolve("config/advancedinteractions/templates")),
                s.run("/aholo templates list", "/aholo templates info mytpl", "/aholo other template apply mytpl",
                        "/aholo templates reload"));
        // other now carries the info widget copied from sign1.
        assertNotNull(widget(s.holo("other"), "info"));
        s.run("/aholo templates delete mytpl");
        // Deleting the template removes its file.
        assertFalse(Files.exists(file));
    }

    @Test
    void imagesFlagsPerfLogAndPlaceholders() {
        // The images folder is empty; the flag set here is then listed.
        assertEquals(List.of("[Dev] Images (0) in " + run.resolve("config/advancedinteractions/images") + ": ",
                "[Dev] Clients will re-download images as they see them.", "[Dev] Flag on: maintenance",
                "[Dev] Flags on: maintenance"),
                s.run("/aholo images list", "/aholo images reload", "/aholo flag on maintenance", "/aholo flag list"));
        // A global flag reads as {var.global.flag.<name>}.
        assertEquals("[Dev] §7» §rtrue", s.reply("/aholo sign1 parse {var.global.flag.maintenance}"));
        assertTrue(s.reply("/aholo perf").contains("sign1"));
        s.run("/aholo sign1 staff owner Dev");
        // The staff change is recorded in the log.
        assertTrue(s.reply("/aholo log").contains("staff: Owner set to Dev."));
        assertTrue(s.run("/aholo placeholders").contains("[Dev]  §elink §727 keys"));
        assertTrue(s.run("/aholo placeholders server").contains("[Dev]  §e{server.tps} §7Ticks per second"
                + " (tps.color: green/yellow/red)"));
        assertTrue(s.reply("/aholo placeholders filters").contains("|round"));
        // From x 10.5, {pos.blockx} gives block 10.
        assertEquals(List.of("[Dev] §7» §rDev at 10"),
                s.run("tp 10.5 64 3", "/aholo sign1 parse {player.name} at {pos.blockx}"));
    }

    @Test
    void weatherEffectAndTeamPlaceholdersReadTheGame() {
        // Speed with amplifier 1 for 30 seconds shows as level 2 with 30 left.
        s.run("/weather rain", "/effect give Dev minecraft:speed 30 1", "/team add red", "/team join red Dev");
        assertEquals("[Dev] §7» §rrain 2 30 red", s.reply("/aholo sign1 parse {world.weather} {player.effect:speed}"
                + " {player.effect.time:speed} {player.team}"));
    }

    @Test
    void attachDetachAndStaff() {
        // attach info reports the attachment, and detach returns the anchor to POS.
        assertEquals(List.of("[Dev] Attached to Dev, in front of the player.",
                "[Dev] 'sign1' sits in front of the player (only that player sees it).", "[Dev] Detached.",
                "[Dev] Owner set to Dev.", "[Dev] Locked: the owner can't edit it."),
                s.run("/aholo sign1 attach self", "/aholo sign1 attach info", "/aholo sign1 detach",
                        "/aholo sign1 staff owner Dev", "/aholo sign1 staff lock"));
        HologramDef def = s.holo("sign1");
        // The owner is the value read from Dev's player.
        assertEquals(s.host.current().m_20148_(), def.owner);
        assertTrue(def.locked);
        assertEquals(HologramDef.AnchorType.POS, def.anchor);
        assertEquals("[Dev] §6sign1§r owner: Dev, locked, click distance 6.0", s.reply("/aholo sign1 staff info"));
    }

    @Test
    void editorEditStaffUnlockAndSolidBackground() throws Exception {
        // Only packets sent after this point are searched.
        int sent = s.packets.size();
        s.run("/aholo editor", "/aholo sign1 edit");
        List<Object> out = s.packets.subList(sent, s.packets.size());
        S2C_EditorList list = (S2C_EditorList) out.stream().filter(S2C_EditorList.class::isInstance).findFirst()
                .orElseThrow();
        // The editor list names sign1 as its first entry.
        assertEquals("sign1", list.list().m_128437_("holos", 10).m_128728_(0).m_128461_("alias"));
        S2C_EditorData data = (S2C_EditorData) out.stream().filter(S2C_EditorData.class::isInstance).findFirst()
                .orElseThrow();
        // The editor data decompresses and loads back to sign1.
        assertEquals("sign1", HologramDef.load(EditorNet.decompress(data.def())).alias);
        // With Alex as owner and staff lock on, Alex's /myholo edits are refused.
        s.run("login Alex", "/aholo sign1 staff owner Alex", "/aholo sign1 staff lock");
        assertEquals("[Alex] You don't have a hologram named 'sign1' that you can edit (staff locked it).",
                s.reply("as Alex /myholo move sign1"));
        // After unlocking, Alex can move it; the solid background orange is stored as 0xFFFF9933.
        assertEquals(List.of("[Dev] Unlocked: the owner can edit it again.", "[Alex] Moved 'sign1'.",
                "[Dev] Background updated."),
                s.run("/aholo sign1 staff unlock", "as Alex /myholo move sign1", "/aholo sign1 bgs orange"));
        assertEquals(0xFFFF9933, s.holo("sign1").panelStyle.bg);
    }

    @Test
    void blockLinksByPositionNearestAndRightClickPick() {
        // The chest holds 5 bread and 2 diamonds, so the container count reads 7.
        s.run("/setblock 2 64 5 minecraft:chest{Items:[{Slot:0b,id:\"minecraft:bread\",Count:5b},"
                        + "{Slot:3b,id:\"minecraft:diamond\",Count:2b}]}",
                "/setblock 4 64 3 minecraft:furnace", "/setblock -2 64 3 minecraft:oak_sign");
        // A link is made by coordinates, by the nearest furnace, and by a right-click pick; then
        // fur is removed.
        assertEquals(List.of("[Dev] Linked 'chest' to 2 64 5. Use it like {link.container.count:chest}.",
                "[Dev] §7» §r7 items", "[Dev] Linked 'fur' to the Furnace at 4 64 3.",
                "[Dev] Right-click the block to link as 'board' (30s). Left-click to cancel.",
                "[Dev] Linked 'board' to the Oak Sign at -2 64 3.", "[Dev] Link 'fur' removed."),
                s.run("/aholo sign1 link add chest 2 64 5", "/aholo sign1 parse {link.container.count:chest} items",
                        "/aholo sign1 link add fur nearest furnace", "/aholo sign1 link add board", "use -2 64 3",
                        "/aholo sign1 link remove fur"));
        // Removing fur leaves chest and board in the order they were added.
        assertEquals(List.of("chest", "board"), links());
        // link list answers in one reply, with lines joined by newlines.
        assertEquals("[Dev] Linked blocks:\n[Dev]  - chest @ 2 64 5 (minecraft:overworld)\n[Dev]  - board @ -2 64 3"
                + " (minecraft:overworld)", s.reply("/aholo sign1 link list"));
    }

    @Test
    void linkPickConsumesTheRightClickAndLeftClickCancelsIt() {
        s.run("/setblock 3 64 3 minecraft:oak_door", "/aholo sign1 link add door");
        // The pick takes this right-click, so the door stays closed.
        s.run("use 3 64 3");
        assertFalse(doorOpen());
        // With no pick pending, the next right-click opens the door.
        s.run("use 3 64 3");
        assertTrue(doorOpen());
        // attack cancels the pick for other, so the use that follows is not linked.
        s.run("/aholo sign1 link add other", "attack 3 64 3", "use 3 64 3");
        assertEquals(List.of("door"), links());
    }

    @Test
    void proximityEnterAndLeaveFireInTheTickWithTheirCooldown() {
        assertEquals(List.of("[Dev] Click action set. Buttons still take priority; use /holo <id> bounds <w> <h> for a"
                + " custom hit box.", "[Dev] click.action = advholo:message?text=hi"),
                s.run("/aholo sign1 click action advholo:message?text=hi", "/aholo sign1 click show"));
        // Sets a 5-block radius, enter and leave actions, and a 60-tick cooldown.
        s.run("/aholo sign1 proximity radius 5",
                "/aholo sign1 proximity enter advholo:actionbar?text=Hello {player.name}",
                "/aholo sign1 proximity leave advholo:var_add?key=visits&scope=global",
                "/aholo sign1 proximity cooldown 60");
        // Over 40 ticks Dev crosses the radius four times, yet the cooldown lets just one greeting
        // through, and visits ends at 1.
        List<String> out = s.run("tp 30 64 30", "tick 10", "tp 0.5 64 0.5", "tick 10", "tp 30 64 30", "tick 10",
                "tp 0.5 64 0.5", "tick 10");
        assertEquals(List.of("[Dev] (actionbar) Hello Dev"), out);
        assertEquals("[Dev] §7» §rvisits=1", s.reply("/aholo sign1 parse visits={var.global.visits}"));
    }

    @Test
    void myholoLetsANonOpPlayerManageOwnHolograms() {
        // The chest gives Alex's link pick a block to choose.
        s.run("/setblock 2 64 5 minecraft:chest", "login Alex");
        assertEquals(List.of("[Alex] Created 'myshop'. Opening the editor...",
                "[Alex] Your holograms (1/3):", "[Alex]  - myshop (1 66 4)"),
                s.run("as Alex /myholo create myshop", "as Alex /myholo list"));
        // The new hologram belongs to Alex's player.
        assertEquals(s.host.player("Alex").m_20148_(), s.holo("myshop").owner);
        int sent = s.packets.size();
        // /myholo edit sends the editor data to Alex.
        s.run("as Alex /myholo edit myshop");
        assertTrue(s.packets.subList(sent, s.packets.size()).stream()
                .anyMatch(p -> p.getClass().getSimpleName().equals("S2C_EditorData")));
        // Alex can move, link and unlink his own hologram, but sign1 is not his to delete.
        assertEquals(List.of("[Alex] Moved 'myshop'.",
                "[Alex] Right-click the block to link as 'box' (30s). Left-click to cancel.",
                "[Alex] Linked 'box' to the Chest at 2 64 5.", "[Alex] Removed link 'box'.",
                "[Alex] You don't have a hologram named 'sign1'."),
                s.run("as Alex tp 0.5 64 1", "as Alex /myholo move myshop", "as Alex /myholo link myshop box",
                        "as Alex use 2 64 5", "as Alex /myholo unlink myshop box", "as Alex /myholo delete sign1"));
        assertEquals("[Alex] Deleted 'myshop'.", s.reply("as Alex /myholo delete myshop"));
        assertNull(s.holo("myshop"));
    }

    @Test
    void spawnDemoBuildsTheShowcase() {
        assertEquals(List.of("[Dev] Spawned showcase panel 'showcase' (12 pages, a menu, staff/vip/owner views).",
                "[Dev] Every button does something: earn coins, buy bread, post a note, link a chest... Hover for tips."
                        + " Preview roles with /aholo showcase view switch staff|vip|owner|clear. Remove with"
                        + " /aholo delete showcase."),
                s.run("/aholo spawndemo"));
        HologramDef demo = s.holo("showcase");
        // pages leaves out the first page, whose widgets are in def.widgets, so 12 pages give 11
        // entries.
        assertEquals(11, demo.pages.size());
        assertTrue(demo.views.keySet().containsAll(List.of("staff", "vip", "owner")));
        // Leaving and coming back inside the range fires the demo's enter greeting once.
        assertEquals(List.of("[Dev] (actionbar) §bWelcome to the showcase, Dev! §7Look at a button and right-click."),
                s.run("tp 30 64 30", "tick 10", "tp 0.5 64 0.5", "tick 10"));
    }
}
