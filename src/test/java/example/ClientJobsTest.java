/*
 * Plays scripted input lines through a TestClient (commands, key presses, clicks, ticks and
 * frames) and checks what each step prints. It also checks the draws recorded in DrawLog and the
 * server's copy of the hologram shop. Most tests build the shop with c.shop, aim at a widget and
 * press R to click. A following tick lets the server handle the packet and send its answer, and
 * frame draws one frame and reports what it drew. The default shop has a button msg whose action
 * messages Thanks.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.client.HologramClientManager;
import com.dorsalin.advancedinteractions.client.PanelClickCache;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelWidget;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.renderer.DrawLog;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs, played through the example started as singleplayer: input lines, what they print. */
class ClientJobsTest {
    /**
     * Each test gets a new run directory, and the TestClient keeps its config under it.
     */
    @TempDir
    Path run;
    TestClient c;

    @BeforeEach
    void start() {
        c = new TestClient(run);
    }

    @AfterEach
    void stop() {
        c.close();
    }

    private static boolean has(List<String> lines, String part) {
        // Matches part of any line, not the whole line.
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    /** The GUI position of the first string drawn by the open screen that starts with the text. */
    private double[] onScreen(String text) {
        // Looks only at plain text draws on the open screen and takes the first one that starts
        // with the text. It throws an AssertionError if none matches.
        DrawLog.Entry e = c.client.screen().stream().filter(d -> d.kind().equals("text") && d.text().startsWith(text))
                .findFirst().orElseThrow(() -> new AssertionError("not on screen: " + text));
        // Moves 3 GUI pixels in from the string's top-left corner so that a click lands on the
        // text itself.
        return new double[] {e.x1() + 3, e.y1() + 3};
    }

    private List<String> clickOn(String text) {
        double[] at = onScreen(text);
        return c.run("click " + at[0] + " " + at[1]);
    }

    private UUID shopId() {
        return c.holo("shop").id;
    }

    @Test
    void loginAsksForASyncAndTheHologramsAndValuesArrive() {
        // Turns on the flag, creates a shop whose text uses two placeholders, then logs out so
        // that the next login can be observed.
        c.run("/aholo flag on demo", "/aholo create shop P {server.players} F {var.flag.demo}", "logout Dev");
        // Logging in makes the client ask for a sync.
        assertTrue(has(c.run("login Dev op 4"), "[net] C2S request_sync"));
        // Until a tick has passed, nothing has arrived yet, so a frame draws nothing.
        assertTrue(has(c.run("tp 0.5 64 -3 0 0", "frame"), "[frame] world: 0 draws"));
        // The tick delivers the definitions together with the resolved values: one player online
        // and the demo flag true.
        List<String> sync = c.run("tick");
        assertTrue(has(sync, "[net] S2C sync_holograms -> Dev defs=[shop]"));
        assertTrue(has(sync, "server.players=1, var.flag.demo=true"));
        assertEquals(List.of("shop"), HologramClientManager.visibleNow(1e9).stream().map(ClientHologram::alias).toList());
        // The drawn text has the values filled in: P {server.players} F {var.flag.demo} becomes "P
        // 1 F true".
        assertTrue(has(c.run("frame"), "text \"P 1 F true\""));
    }

    @Test
    void aFrameDrawsThePanelItsTextsInTheirHexColours() {
        // &#FF8800 is a hex colour code in the text.
        c.shop("/aholo shop button add buy 50 24 \"advholo:message?text=Bought\" Buy",
                "/aholo shop text add hot 10 60 &#FF8800Hot");
        assertTrue(has(c.run("frame"), "text \"Shop of Dev\" \"Msg\" \"Buy\""));
        // Hot is drawn as 0xFF8800 with full alpha added in the top byte, and the code does not
        // appear in the drawn text.
        assertEquals(0xFFFF8800, c.client.frame().stream().filter(e -> e.kind().equals("text3d")
                && e.text().equals("Hot")).findFirst().orElseThrow().color());
    }

    @Test
    void rOnAButtonSendsTheClickAndTheServerRunsItsMessageWithItsCooldown() {
        // Gives msg a cooldown of 5.
        c.shop("/aholo shop element msg cooldown 5");
        c.aim("msg");
        // The packet carries the hologram id, the action, the widget id msg and a PRIMARY click.
        assertTrue(has(c.run("key R"), "[net] C2S hologram_click id=" + shopId()
                + " actionId=advholo:message?text=Thanks params= widgetId=msg clickType=PRIMARY hit=("));
        // The server runs the message action on the next tick.
        assertTrue(has(c.run("tick"), "[Dev] Thanks"));
        // A second press during the cooldown shows Wait on the client's action bar and sends no
        // click packet.
        List<String> again = c.run("key R", "tick");
        assertTrue(has(again, "[client Dev] (actionbar) Wait "));
        assertFalse(has(again, "hologram_click"));
    }

    @Test
    void rOnASoundButtonPlaysItsSoundAndItsSuccessSoundOnTheClient() {
        // The sound action's sound and the element's success sound are both played on the client.
        c.shop("/aholo shop button add ding 50 24 \"advholo:sound?id=minecraft:block.note_block.pling\" Ding",
                "/aholo shop element ding successsound minecraft:block.note_block.chime");
        c.aim("ding");
        List<String> out = c.run("key R", "tick");
        assertTrue(has(out, "[client] sound minecraft:block.note_block.pling"));
        assertTrue(has(out, "[client] sound minecraft:block.note_block.chime"));
    }

    @Test
    void pageNextShowsPageTwoAndMenuOpenShowsTheMenu() {
        // Builds page 2 and the menu extra, each with its own text, then switches back to page 1
        // so that next starts from page 1.
        c.shop("/aholo shop button add next 50 24 \"advholo:page_next\" Next",
                "/aholo shop button add menu 90 24 \"advholo:menu_open?name=extra\" Menu",
                "/aholo shop page add 2 Second", "/aholo shop page edit 2", "/aholo shop text add p2 10 100 Page two",
                "/aholo shop menu add extra", "/aholo shop text add m1 10 100 Extra menu", "/aholo shop page switchTo 1");
        c.aim("next");
        assertTrue(has(c.run("key R", "tick", "frame"), "[frame] world: 2 draws, text \"Page two\""));
        // Goes back to page 1 so that the menu button is the one on screen.
        c.run("/aholo shop page switchTo 1", "tick", "frame");
        c.aim("menu");
        assertTrue(has(c.run("key R", "tick", "frame"), "[frame] world: 2 draws, text \"Extra menu\""));
    }

    @Test
    void varAddCountsOnTheServerAndATradeFailsWithoutAnEconomy() {
        c.shop("/aholo shop button add add 50 24 \"advholo:var_add?key=count&amount=1\" Add",
                "/aholo shop text add count 90 26 Count {var.count}",
                "/aholo shop button add buy 10 44 \"advholo:trade?side=buy&item=minecraft:bread&qty=1&price=2\" Buy");
        c.aim("add");
        // Two clicks, each followed by a tick, add 1 twice, so count is 2.
        c.run("key R", "tick", "key R", "tick");
        assertEquals("[Dev] §7» §r2", String.join("", c.run("/aholo shop parse {var.count}")));
        // A further tick is needed before the panel's text shows the new count.
        assertTrue(has(c.run("tick", "frame"), "\"Count 2\""));
        c.aim("buy");
        // With no economy registered, the trade fails with an action-bar message.
        assertTrue(has(c.run("key R", "tick"), "[Dev] (actionbar) No economy mod is installed."));
    }

    @Test
    void demoActionsRunAndTheirItemCostIsTaken() {
        // hello costs one diamond. door toggles the oak door placed at 3,64,-3, and cmd runs
        // /aholo list.
        c.shop("/aholo shop button add hello 50 24 \"demo:hello\" Hello",
                "/aholo shop element hello cost item minecraft:diamond 1",
                "/aholo shop button add door 90 24 \"demo:door_toggle?x=3&y=64&z=-3\" Door",
                "/aholo shop button add cmd 130 24 \"cmd:aholo list\" Cmd",
                "/setblock 3 64 -3 minecraft:oak_door", "/give Dev minecraft:diamond 1");
        c.aim("hello");
        // The first click runs hello and takes the only diamond (checked on the next line).
        assertTrue(has(c.run("key R", "tick"), "[Dev] Hello from AdvancedInteractions at [0,66,0]"));
        assertEquals(0, c.host.current().m_150109_().m_18947_(Items.DIAMOND));
        // With no diamond left, the second click is refused and names the cost.
        assertTrue(has(c.run("key R", "tick"), "[Dev] (actionbar) You need 1x Diamond."));
        c.aim("door");
        assertTrue(has(c.run("key R", "tick"), "[Dev] (actionbar) Opened."));
        // The door's open property is now true.
        assertTrue(c.host.overworld().m_8055_(new BlockPos(3, 64, -3)).m_61143_(BlockStateProperties.f_61446_));
        c.aim("cmd");
        assertTrue(has(c.run("key R", "tick"), "[Dev] Holograms:"));
    }

    @Test
    void aRightClickOnThePanelRunsItsClickActionALeftClickNothing() {
        c.shop("/aholo shop click action advholo:message?text=Panel");
        // Aims at the point 220,100 of the panel, not at a widget.
        c.run(c.lookAt("shop", 220, 100), "frame");
        List<String> right = c.run("click right", "tick");
        // A right-click on the panel is sent as a PRIMARY click with the widget id __panel__.
        assertTrue(has(right, "widgetId=__panel__ clickType=PRIMARY"));
        assertTrue(has(right, "[Dev] Panel"));
        // A left-click on the panel sends nothing.
        assertFalse(has(c.run("click left", "tick"), "hologram_click"));
    }

    @Test
    void hoveringShowsTheTooltipUnderTheCrosshair() {
        c.shop("/aholo shop element msg tooltip Says thanks");
        c.aim("msg");
        List<DrawLog.Entry> drawn = c.client.frame();
        DrawLog.Entry tip = drawn.stream().filter(e -> e.kind().equals("text") && e.text().equals("Says thanks"))
                .findFirst().orElseThrow();
        // (427 − 66) / 2 gives 180 after integer division.
        assertEquals((427 - 66) / 2, (int) tip.x1()); // centred: 11 characters of 6 px
        assertEquals(240 / 2 + 12, (int) tip.y1()); // just below the crosshair
    }

    @Test
    void aHoverOnlyRainbowColoursTheLabelOnlyWhileHovered() {
        // The rainbow animation is limited to hover, so it only colours the label while the
        // crosshair is on msg.
        c.shop("/aholo shop widget anim msg rainbow", "/aholo shop element msg anim hover on");
        Supplier<Integer> label = () -> c.client.frame().stream()
                .filter(e -> e.kind().equals("text3d") && e.text().equals("Msg")).findFirst().orElseThrow().color();
        // When not hovered, the label is drawn plain white.
        assertEquals(0xFFFFFFFF, label.get());
        c.aim("msg");
        assertNotEquals(0xFFFFFFFF, label.get());
    }

    @Test
    void aSliderIsSetByTheClickPositionAndTheWheel() {
        c.shop("/aholo shop input add vol slider 10 64 80 14");
        // Aims at three quarters of the slider's width, and the next R click sets the value from
        // that position.
        c.run(c.lookAt("shop", "vol", 0.75), "frame");
        c.run("key R", "tick");
        double set = Double.parseDouble(c.run("/aholo shop parse {input.vol}").get(0).substring("[Dev] §7» §r".length()));
        assertEquals(48, set, 0.2); // three quarters of 0..64
        // One wheel step raises the value by exactly 1.
        c.run("scroll 1", "tick");
        double scrolled = Double.parseDouble(c.run("/aholo shop parse {input.vol}").get(0).substring("[Dev] §7» §r".length()));
        assertEquals(set + 1, scrolled, 1e-6);
    }

    @Test
    void aTextInputTakesTypedTextThroughItsEntryScreen() {
        c.shop("/aholo shop input add name text 50 64 60 14");
        c.aim("name");
        c.run("key R");
        // R on a text input opens the entry screen instead of sending a click.
        assertTrue(has(c.run("screen"), "[screen] com.dorsalin.advancedinteractions.client.InputClient$EntryScreen"));
        // Enter sends the typed text in an input_set packet.
        assertTrue(has(c.run("type Alex", "key ENTER"), "[net] C2S input_set holo=" + shopId() + " widgetId=name value=Alex"));
        c.run("tick");
        assertEquals(List.of("[Dev] §7» §rAlex"), c.run("/aholo shop parse {input.name}"));
        // f_91080_ on the client is null once Enter has sent the value.
        assertNull(c.client.mc.f_91080_);
    }

    @Test
    void toggleNumberAndDropdownInputsSetTheirValuesShiftCyclesTheDropdown() {
        c.shop("/aholo shop input add on toggle 10 64 40 14", "/aholo shop input add qty number 60 64 40 14",
                "/aholo shop input add col dropdown 110 64 60 14", "/aholo shop set col options red,green,blue");
        c.aim("on");
        // The first click turns the toggle to true.
        c.run("key R", "tick");
        assertEquals(List.of("[Dev] §7» §rtrue"), c.run("/aholo shop parse {input.on}"));
        c.aim("qty");
        c.run("key R", "type 5", "key ENTER", "tick");
        assertEquals(List.of("[Dev] §7» §r5"), c.run("/aholo shop parse {input.qty}"));
        c.run("/aholo shop set qty max none", "tick"); // no cap: the wheel goes past 64
        c.aim("qty");
        // The entry starts from the value 5, so typing 00 makes 500, and one wheel step then gives
        // 501.
        c.run("key R", "type 00", "key ENTER", "tick", "scroll 1", "tick");
        assertEquals(List.of("[Dev] §7» §r501"), c.run("/aholo shop parse {input.qty}"));
        c.aim("col");
        // R on a dropdown opens its list of options on screen.
        c.run("key R");
        clickOn("blue"); // in the list of options
        c.run("tick");
        assertEquals(List.of("[Dev] §7» §rblue"), c.run("/aholo shop parse {input.col}"));
        c.run("sneak on"); // shift: the eye is lower
        c.aim("col");
        // Sneaking with R moves the dropdown to the next option; blue is the last one, so it wraps
        // to red.
        c.run("key R", "tick");
        assertEquals(List.of("[Dev] §7» §rred"), c.run("/aholo shop parse {input.col}"));
    }

    @Test
    void aConfirmedWidgetAsksFirstEscSaysNoYesRunsIt() {
        c.shop("/aholo shop element msg confirm Really?");
        c.aim("msg");
        c.run("key R", "tick");
        assertTrue(has(c.run("screen"), "\"Really?\""));
        // Esc answers no, so the action is not run.
        List<String> no = c.run("key ESC", "tick");
        assertTrue(has(no, "[net] C2S confirm_answer") && has(no, "yes=false"));
        assertFalse(has(no, "[Dev] Thanks"));
        // A fresh frame is drawn before R so that the click uses a current pick (see
        // aProbeOlderThanThreeTicksIsNotPicked).
        c.run("frame", "key R", "tick");
        List<String> yes = clickOn("Yes");
        // Clicking Yes sends the answer true, and the action runs on the next tick.
        assertTrue(has(yes, "yes=true"));
        assertTrue(has(c.run("tick"), "[Dev] Thanks"));
    }

    @Test
    void hOnAHologramOpensTheEditorWhereAddedTextIsSavedOnTheServer() {
        // Page 2 is added so that the Pages view has it to list at the end.
        c.shop("/aholo shop page add 2 Second");
        c.aim("msg");
        // H while aiming at a hologram asks the server to open the editor for it.
        assertTrue(has(c.run("key H"), "[net] C2S editor_request op=open holo=" + shopId()));
        assertTrue(has(c.run("tick"), "[net] S2C editor_data -> Dev"));
        assertTrue(has(c.run("screen"), "\"Editing shop\" at 6,6"));
        clickOn("+ "); // the first "+" button: "+ Text"
        // An asterisk in the title marks an unsaved change.
        assertTrue(has(c.run("screen"), "\"Editing shop  *\""));
        assertTrue(has(clickOn("Save"), "[net] C2S editor_save holo=" + shopId()));
        assertTrue(has(c.run("tick"), "[net] S2C editor_reply -> Dev kind=save ok=true message=Saved 'shop'."));
        // After the save, the server's hologram has the new text widget text1.
        assertTrue(c.holo("shop").widgets.stream().map(PanelWidget::id).anyMatch("text1"::equals));
        c.run("tick");
        // Once the reply has arrived, the title no longer has the asterisk.
        assertTrue(has(c.run("screen"), "\"Editing shop\" at 6,6"));
        // Undo after the save removes text1 from the editor and marks the editor unsaved again.
        clickOn("Undo");
        List<String> undone = c.run("screen");
        assertTrue(has(undone, "\"Editing shop  *\""));
        assertFalse(has(undone, "text1"));
        clickOn("Pages");
        assertTrue(has(c.run("screen"), "\"Page 2  - Second\""));
    }

    @Test
    void theEditorsActionBuilderAndColourPickerSetAButtonsActionAndFill() {
        c.shop();
        c.aim("msg");
        c.run("key H", "tick");
        // Selects the row for the button msg.
        clickOn("B msg");
        clickOn("Build"); // on the On click row
        // Going to a page, with its default page 1, becomes the action page_set?page=1.
        clickOn("Go to page");
        clickOn("Use this action");
        clickOn("Button");
        c.run("scroll -3");
        double[] fill = onScreen("Fill");
        c.run("click " + (fill[0] + 66) + " " + fill[1]); // its swatch
        c.run("click 294 40"); // the top right corner of the square: full saturation and value, the hue red
        clickOn("OK");
        clickOn("Save");
        c.run("tick");
        ButtonWidget msg = (ButtonWidget) c.holo("shop").widgets.stream().filter(w -> w.id().equals("msg"))
                .findFirst().orElseThrow();
        assertEquals("advholo:page_set?page=1", msg.actionId());
        // The top byte is masked off, so only the RGB is checked to be pure red.
        assertEquals(0xFF0000, msg.color() & 0xFFFFFF);
    }

    @Test
    void theEditorLinksTheBlockAimedAtAndALeftClickCancelsThePick() {
        // Places a chest at 0,64,−5, behind the player at 0.5,64,−3 facing yaw 180, and opens the
        // editor.
        c.run("/aholo create shop Shop", "/setblock 0 64 -5 minecraft:chest", "tp 0.5 64 -3 180 0", "tick",
                "/aholo shop edit", "tick");
        // Goes to the editor's linked blocks list and starts a link pick.
        Runnable pick = () -> {
            clickOn("Interaction");
            clickOn("Linked blocks");
            c.run("scroll -2");
            clickOn("+ Link a block...");
            clickOn("OK");
        };
        pick.run();
        // Right-clicking while looking level hits no block, so the player is told to aim at one.
        assertTrue(has(c.run("click right"), "Aim at a block, then right-click."));
        // Tilts the view down onto the chest, and the right-click links it under the name chest.
        c.run("look 180 36.7", "click right");
        assertTrue(has(c.run("screen"), "\"Linked 'chest' to the Chest."));
        clickOn("Save");
        // The link is stored on the server only after the editor is saved.
        assertTrue(has(c.run("tick", "/aholo shop link list"), "chest @ 0 64 -5 (minecraft:overworld)"));
        pick.run();
        // During a second pick, a left-click cancels it.
        c.run("click left");
        assertTrue(has(c.run("screen"), "\"Linking cancelled.\""));
    }

    @Test
    void hOnNothingOpensTheBrowserForAnOpWhoseButtonsAct() {
        c.shop();
        // Looking away from the shop means H hits no hologram, so an op gets the browser.
        c.run("look 180 0", "frame", "key H", "tick");
        assertTrue(has(c.run("screen"), "BrowserScreen"));
        assertTrue(has(clickOn("Edit"), "[net] C2S editor_request op=open holo=" + shopId()));
        assertTrue(has(c.run("tick", "screen"), "\"Editing shop\""));
        c.run("key ESC", "tick", "key H", "tick");
        // The Go to button sends a teleport request, and the check further down expects the player
        // to be more than 0.5 blocks from 0.5,64,−3 afterwards.
        assertTrue(has(clickOn("Go to"), "op=teleport"));
        assertTrue(has(c.run("tick"), "message=Teleported to 'shop'."));
        assertTrue(c.host.current().m_20182_().m_82554_(new Vec3(0.5, 64, -3)) > 0.5);
        c.run("key ESC", "key H", "tick");
        clickOn("+ New hologram");
        // The typed name becomes the new hologram's alias.
        c.run("type sign", "key ENTER", "tick");
        assertNotNull(c.holo("sign"));
        c.run("key ESC", "tick", "key H", "tick");
        // Demo creates the hologram showcase.
        clickOn("Demo");
        c.run("tick");
        assertNotNull(c.holo("showcase"));
        c.run("key ESC");
        // With op level 0, H no longer sends any editor request.
        c.host.server.m_6846_().setOpLevel(c.host.current().m_20148_(), 0);
        assertFalse(has(c.run("tick", "key H", "tick"), "editor_request"));
    }

    @Test
    void anImageWidgetIsRequestedSentAndRegisteredAsATexture() throws Exception {
        Path images = Files.createDirectories(run.resolve("config/advancedinteractions/images"));
        // The image file must be in the images directory before the widget asks for it.
        Files.copy(Path.of("stubs/example/logo.png"), images.resolve("logo.png"));
        // Adding the widget makes the client request the file, with .png added to the name.
        assertTrue(has(c.shop("/aholo shop image add logo 60 20 24 24 logo"), "[net] C2S image_request name=logo.png"));
        assertTrue(has(c.run("tick"), "[net] S2C image_data -> Dev name=logo.png png=93 bytes"));
        // The bytes that arrive are registered as a texture under advancedinteractions:holo_img/
        // plus the file name.
        assertTrue(has(c.run("frame"), "textures advancedinteractions:holo_img/logo.png"));
    }

    @Test
    void logoutClearsTheClientCaches() throws Exception {
        Path images = Files.createDirectories(run.resolve("config/advancedinteractions/images"));
        Files.copy(Path.of("stubs/example/logo.png"), images.resolve("logo.png"));
        c.shop("/aholo shop image add logo 60 20 24 24 logo");
        c.run("tick", "frame");
        UUID id = shopId();
        // Logging out empties the client's panel click cache for this hologram.
        c.run("logout Dev");
        assertNull(PanelClickCache.get(id));
        c.run("login Dev op 4");
        // After logging in again, nothing is drawn until a sync arrives.
        assertTrue(has(c.run("frame"), "[frame] world: 0 draws"));
    }

    // ---- the rules the click rests on ----

    @Test
    void aRayMissingTheButtonByMoreThanTheSlackSendsNothing() {
        c.shop();
        // 10 + 26 is the right edge of Msg, in panel pixels.
        c.run(c.lookAt("shop", 10 + 26 + 2, 31.5), "frame"); // 2 px right of "Msg" (slack: 1 px)
        assertFalse(has(c.run("key R", "tick"), "hologram_click"));
        c.run(c.lookAt("shop", 10 + 26 + 0.5, 31.5), "frame"); // within the slack
        assertTrue(has(c.run("key R"), "widgetId=msg"));
    }

    @Test
    void aProbeOlderThanThreeTicksIsNotPicked() {
        c.shop();
        c.aim("msg");
        // After 4 ticks the last probe is too old, so R sends nothing. A new frame followed by
        // exactly 3 ticks is still picked.
        assertFalse(has(c.run("tick 4", "key R"), "hologram_click"));
        c.run("frame", "tick 3");
        assertTrue(has(c.run("key R"), "widgetId=msg"));
    }
}
