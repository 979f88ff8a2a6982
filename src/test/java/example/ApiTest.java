/*
 * Calls the public API as another mod would, against a TestServer. Each test registers a hook (an
 * action, placeholder, data provider, shop, economy, listener or script callback). It then adds a
 * button to the hologram sign by command and clicks it as the client does. Finally it checks what
 * the callback wrote into seen, the printed lines, the flags, the inventory or the last hologram
 * sync. Every test gets a fresh server in its own temporary directory, and each one uses its own
 * ids and widget names.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.api.ActionRegistry;
import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.api.AdvInteractionsJS;
import com.dorsalin.advancedinteractions.api.DataProviders;
import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.Flags;
import com.dorsalin.advancedinteractions.api.HologramFactory;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.api.datasource.DataSources;
import com.dorsalin.advancedinteractions.api.event.HologramEvents;
import com.dorsalin.advancedinteractions.api.shop.Shops;
import com.dorsalin.advancedinteractions.api.shop.TradeResult;
import com.dorsalin.advancedinteractions.forge.ForgeHologramEvents;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.s2c.S2C_SyncHolograms;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The API other mods call, called as such a mod would on the mod started by the Forge example:
 * Dev (op 4) made the hologram {@code sign}; Ed (op 2) clicks its elements as the client does.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class) // the async economy is used only while no other is registered
class ApiTest {
    /**
     * JUnit gives each test a new directory. TestServer keeps its config there, which is why
     * template() can read the saved file back from under it.
     */
    @TempDir
    Path run;
    /**
     * Replaced in start() before each test and closed in stop() after it.
     */
    TestServer s;
    /** What the mod under test called back with. */
    final Map<String, Object> seen = new ConcurrentHashMap<>();

    @BeforeEach
    void start() {
        s = new TestServer(run);
        // Every test starts with Ed logged in at op level 2 and a hologram whose alias is sign.
        // The helpers and s.holo("sign") rely on that alias.
        s.run("login Ed op 2", "/aholo create sign Sign");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private ServerPlayer ed() {
        return s.host.player("Ed");
    }

    private void button(String id, String action) {
        // Puts the button at 10,40 with its own id as the label. The action is wrapped in quotes
        // so that ?, & and = stay inside a single argument.
        s.run("/aholo sign button add " + id + " 10 40 \"" + action + "\" " + id);
    }

    private void click(String widget) {
        // Sends a click on the widget as Ed, the same way the client does.
        PanelClick.click(s, "Ed", "sign", widget);
    }

    private S2C_SyncHolograms lastSync() {
        // Keeps only sync packets and reduces to the last one. orElseThrow fails the test if no
        // sync was ever sent.
        return (S2C_SyncHolograms) s.packets.stream().filter(S2C_SyncHolograms.class::isInstance)
                .reduce((a, b) -> b).orElseThrow();
    }

    private String template() throws IOException {
        // Saves sign as the template tpl. The JSON is read from its path under the run directory,
        // and the file must exist before createFromTemplate("tpl") can find it.
        s.run("/aholo sign template save tpl");
        return Files.readString(run.resolve("config/advancedinteractions/templates/tpl.json"));
    }

    // ---- HologramFactory ----

    @Test
    void hologramFactoryCreatesFromJsonAndSyncs() throws IOException {
        String json = template();
        // The link map becomes the new hologram's links, so def.links.get(0) is the block named
        // chest.
        HologramFactory.Created c = HologramFactory.createFromJson(ed(), s.host.overworld(), new BlockPos(4, 64, 4),
                2, "Kiosk", json, Map.of("chest", new BlockPos(4, 64, 5)));
        // A null problem means the creation succeeded.
        assertNull(c.problem());
        // The alias comes from the name "Kiosk" in lower case.
        assertEquals("kiosk", c.alias());
        assertTrue(HologramFactory.exists(s.host.server, c.id()));
        HologramDef def = s.holo("kiosk");
        assertEquals(ed().m_20148_(), def.owner);
        assertEquals("chest", def.links.get(0).name());
        // Creating a hologram also sends a sync that includes it.
        assertTrue(lastSync().defs.stream().anyMatch(d -> d.id.equals(c.id())));
    }

    @Test
    void hologramFactoryCreatesFromATemplateWithAUniqueAlias() throws IOException {
        template();
        HologramFactory.Created a = HologramFactory.createFromTemplate(ed(), s.host.overworld(), new BlockPos(4, 64, 4),
                2, "kiosk", "tpl", null);
        HologramFactory.Created b = HologramFactory.createFromTemplate(ed(), s.host.overworld(), new BlockPos(8, 64, 4),
                2, "kiosk", "tpl", null);
        // Both calls ask for the alias kiosk; the second one gets kiosk_2 because the first
        // already took it.
        assertEquals(List.of("kiosk", "kiosk_2"), List.of(a.alias(), b.alias()));
        // An unknown template does not throw. It returns a Created whose problem holds the
        // message.
        assertEquals("There's no hologram template named 'nope'.", HologramFactory.createFromTemplate(ed(),
                s.host.overworld(), new BlockPos(4, 64, 4), 2, "x", "nope", null).problem());
    }

    @Test
    void hologramFactoryAdoptsAHologramByItsLink() {
        s.run("/aholo sign link add door 3 64 3");
        // The hologram is found through its link named door at 3,64,3. Adopting it sets the owner
        // to Ed and records the caller in meta under madeBy.
        UUID id = HologramFactory.adopt(ed(), s.host.overworld(), new BlockPos(3, 64, 3), "door", "doormod");
        assertEquals(s.holo("sign").id, id);
        assertEquals(ed().m_20148_(), s.holo("sign").owner);
        assertEquals("doormod", s.holo("sign").meta.get("madeBy"));
        // Nothing is linked at 9,64,9, so adopt returns null.
        assertNull(HologramFactory.adopt(ed(), s.host.overworld(), new BlockPos(9, 64, 9), "door", "doormod"));
    }

    @Test
    void hologramFactoryDeletes() {
        UUID id = s.holo("sign").id;
        assertTrue(HologramFactory.delete(s.host.server, id));
        assertFalse(HologramFactory.exists(s.host.server, id));
        assertTrue(lastSync().defs.stream().noneMatch(d -> d.id.equals(id)));
        // A second delete of the same id reports false.
        assertFalse(HologramFactory.delete(s.host.server, id));
    }

    // ---- actions ----

    @Test
    void actionPrefixRunsOnClick() {
        // The prefix handler gets the part after greeter: ("wave"), the query as a map (printed
        // {to=all}), and a context that holds the player and the hologram.
        Actions.registerPrefix("greeter", (id, params, ctx) -> seen.put("wave", id + " " + params + " "
                + ctx.player().m_36316_().getName() + " " + ctx.holo().alias));
        button("hi", "greeter:wave?to=all");
        click("hi");
        assertEquals("wave {to=all} Ed sign", seen.get("wave"));
    }

    @Test
    void actionsDispatchRunsAnAction() {
        // Runs the action directly, with no button and no click. It reports true, and the flag is
        // set by the time the call returns.
        assertTrue(Actions.dispatch("advholo:flag?name=opened&on=true", ed(), s.host.overworld(), s.holo("sign"),
                null, ""));
        assertTrue(Flags.get("opened"));
    }

    @Test
    void registeredActionRunsOnClickWithItsQuery() {
        // A registered action gets its query as the raw string "door=2", unlike the map that
        // prefix handlers receive.
        ActionRegistry.register("doors:open", (player, view, params) -> seen.put("open", params + " " + view.id()));
        button("door", "doors:open?door=2");
        click("door");
        assertEquals("door=2 " + s.holo("sign").id, seen.get("open"));
    }

    // ---- placeholders and data ----

    @Test
    void placeholderNamespaceResolves() {
        // In {weather2.rain:today}, the handler gets key "rain" and args "today". The viewer is
        // Dev, the player who ran the parse command.
        Placeholders.register("weather2", (key, args, ctx) -> key + " " + args + " for " + ctx.viewer().m_36316_().getName());
        // "[Dev] §7» §r" is the prefix of every parse reply and comes before the resolved text.
        assertEquals("[Dev] §7» §rrain today for Dev", s.reply("/aholo sign parse {weather2.rain:today}"));
    }

    @Test
    void placeholderKeyResolvesAndIsListed() {
        // The description is also what /aholo placeholders lists for the namespace.
        Placeholders.registerKey("shopmod", "price", "An item's price", (args, ctx) -> args + "=5");
        assertEquals("[Dev] §7» §rbread=5", s.reply("/aholo sign parse {shopmod.price:bread}"));
        assertTrue(s.reply("/aholo placeholders shopmod").contains("An item's price"));
    }

    @Test
    void dataProviderFeedsABinding() {
        DataProviders.register(new DataProviders.DataProvider() {
            @Override
            public boolean canHandle(String binding) {
                // The provider claims only bindings that start with "stock:".
                return binding.startsWith("stock:");
            }

            @Override
            public DataProviders.DataContext fetch(String binding, net.minecraft.server.level.ServerLevel level,
                                                   HologramDef holo) {
                // substring(6) removes the six characters of "stock:", so for stock:bread the key
                // count resolves to "bread x12", and any other key gives null.
                return key -> key.equals("count") ? binding.substring(6) + " x12" : null;
            }
        });
        assertEquals("[Dev] Data binding set: stock:bread", s.reply("/aholo sign data bind stock:bread"));
        assertEquals("[Dev] {data.count} = bread x12", s.reply("/aholo sign data get count"));
    }

    @Test
    void dataSourceReadsALinkedBlock() {
        // In {link.sensor.temp:s1}, the source is sensor, the key is temp and the argument s1
        // names the link. The context supplies the link's position, whose x is 3, and its name.
        DataSources.register("sensor", (key, arg, ctx) -> key + "@" + ctx.pos().m_123341_() + "," + ctx.linkName());
        s.run("/setblock 3 64 3 minecraft:stone", "/aholo sign link add s1 3 64 3");
        assertEquals("[Dev] §7» §rtemp@3,s1", s.reply("/aholo sign parse {link.sensor.temp:s1}"));
    }

    // ---- shops and economy ----

    @Test
    void registeredShopTrades() {
        // The action trade?shop=raffle routes to this shop with quantity 2. The text of the ok
        // result is shown on Ed's action bar.
        Shops.register("raffle", req -> TradeResult.ok("Drew " + req.quantity() + " tickets for "
                + req.player().m_36316_().getName() + "."));
        button("draw", "advholo:trade?shop=raffle&qty=2");
        click("draw");
        assertTrue(s.printed.contains("[Ed] (actionbar) Drew 2 tickets for Ed."), s.printed::toString);
    }

    @Test
    @Order(1)
    void asyncEconomyPaysATrade() {
        Economy.registerAsync(new Economy.AsyncProvider() {
            @Override
            public double balanceEstimate(ServerPlayer player) {
                return 10;
            }

            @Override
            public void charge(ServerPlayer player, double amount, String reason, String reference,
                               Consumer<Boolean> callback) {
                // Records the amount and the reason, then accepts through the callback.
                seen.put("charge", amount + " " + reason);
                callback.accept(true);
            }

            @Override
            public void pay(ServerPlayer player, double amount, String reason, String reference,
                            Consumer<Boolean> callback) {
                callback.accept(false);
            }
        });
        button("buy", "advholo:trade?item=minecraft:bread&price=4");
        click("buy");
        // The price 4 becomes 4.0, and the reason is the item's name, Bread.
        assertEquals("4.0 Bread", seen.get("charge"));
        // Paying is shown while the charge is pending; Bought follows once the callback accepts.
        assertTrue(s.printed.contains("[Ed] (actionbar) Paying $4.00..."), s.printed::toString);
        assertTrue(s.printed.contains("[Ed] (actionbar) Bought 1 Bread for $4.00."), s.printed::toString);
        // With no qty in the action, a single bread is given.
        assertEquals(1, ed().m_150109_().m_18947_(Items.BREAD));
    }

    @Test
    @Order(2)
    void economyPaysATrade() {
        // Ed starts with 10 in the purse.
        Map<UUID, Double> purse = new ConcurrentHashMap<>(Map.of(ed().m_20148_(), 10.0));
        Economy.register(new Economy.Provider() {
            @Override
            public double balance(ServerPlayer player) {
                return purse.getOrDefault(player.m_20148_(), 0.0);
            }

            @Override
            public boolean withdraw(ServerPlayer player, double amount) {
                // Refuses any withdrawal larger than the balance, leaving the purse as it was.
                if (balance(player) < amount) return false;
                purse.put(player.m_20148_(), balance(player) - amount);
                return true;
            }

            @Override
            public boolean deposit(ServerPlayer player, double amount) {
                purse.put(player.m_20148_(), balance(player) + amount);
                return true;
            }
        });
        button("buy", "advholo:trade?item=minecraft:bread&price=4&qty=2");
        click("buy");
        // Worked: a price of 4 × qty 2 = 8, so 10 − 8 leaves 2 in the purse, and Ed gets two
        // bread.
        assertTrue(s.printed.contains("[Ed] (actionbar) Bought 2 Bread for $8.00."), s.printed::toString);
        assertEquals(2.0, purse.get(ed().m_20148_()));
        assertEquals(2, ed().m_150109_().m_18947_(Items.BREAD));
    }

    // ---- flags ----

    @Test
    void flagsAreSharedWithTheFlagCommand() {
        // Flags set through the API and through /aholo flag share one store: the list shows the
        // flag set in code, and Flags.all sees the flag turned on by command.
        Flags.set("maintenance", true);
        assertEquals("[Dev] Flags on: maintenance", s.reply("/aholo flag list"));
        s.run("/aholo flag on event");
        assertEquals(Map.of("event", true, "maintenance", true), Flags.all());
        Flags.set("maintenance", false);
        assertFalse(Flags.get("maintenance"));
    }

    // ---- events ----

    @Test
    void clickListenerCancelsAClick() {
        // Cancels only the element guarded. The message set on the event appears on Ed's action
        // bar, and because the click is cancelled, the flag action never runs.
        HologramEvents.onClick(e -> {
            if (e.getElementId().equals("guarded")) {
                e.setMessage("The guard stops you.");
                e.setCanceled(true);
            }
        });
        button("guarded", "advholo:flag?name=guarded&on=true");
        click("guarded");
        assertFalse(Flags.get("guarded"));
        assertTrue(s.printed.contains("[Ed] (actionbar) The guard stops you."), s.printed::toString);
    }

    @Test
    void actionListenerHearsAnEvent() {
        // getName is the event's name=bell. The other query keys, such as door=2, come through
        // getParams.
        HologramEvents.onAction(e -> seen.put("event", e.getName() + " " + e.getParams().get("door") + " "
                + e.getHologramId() + " " + e.getPlayer().m_36316_().getName()));
        button("ring", "advholo:event?name=bell&door=2");
        click("ring");
        assertEquals("bell 2 " + s.holo("sign").id + " Ed", seen.get("event"));
    }

    @Test
    void forgeBusListenerCancelsAClick() {
        // Forge-bus listeners reach the hologram event through getEvent(). Cancelling the Forge
        // event stops the flag action as well.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ForgeHologramEvents.Click.class, e -> {
            if (e.getEvent().getElementId().equals("locked")) e.setCanceled(true);
        });
        button("locked", "advholo:flag?name=locked&on=true");
        click("locked");
        assertFalse(Flags.get("locked"));
    }

    @Test
    void forgeBusListenerSwapsTheAction() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ForgeHologramEvents.Click.class, e -> {
            // Changing the action id before it runs means swapped is set and original never is.
            if (e.getEvent().getElementId().equals("swap")) e.getEvent().setActionId("advholo:flag?name=swapped&on=true");
        });
        // The Forge Action event carries the name of the advholo:event action that was clicked.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ForgeHologramEvents.Action.class,
                e -> seen.put("forgeAction", e.getEvent().getName()));
        button("swap", "advholo:flag?name=original&on=true");
        click("swap");
        assertTrue(Flags.get("swapped"));
        assertFalse(Flags.get("original"));
        button("ring", "advholo:event?name=bell");
        click("ring");
        assertEquals("bell", seen.get("forgeAction"));
    }

    // ---- AdvInteractionsJS ----

    @Test
    void scriptPlaceholder() {
        // A script placeholder gets the args, the viewing player and the hologram's alias.
        AdvInteractionsJS.placeholder("kjs", "greeting", "A greeting", (args, p, alias) -> "Hi " + args + " from "
                + alias + " to " + p.m_36316_().getName());
        assertEquals("[Dev] §7» §rHi you from sign to Dev", s.reply("/aholo sign parse {kjs.greeting:you}"));
    }

    @Test
    void scriptNamespace() {
        // A script namespace gets the key, the args and the alias: {kjsns.color:red} gives
        // color/red/sign.
        AdvInteractionsJS.namespace("kjsns", (key, args, p, alias) -> key + "/" + args + "/" + alias);
        assertEquals("[Dev] §7» §rcolor/red/sign", s.reply("/aholo sign parse {kjsns.color:red}"));
    }

    @Test
    void scriptAction() {
        // A script action gets the player, the query as a map and the alias.
        AdvInteractionsJS.action("kjs:reward", (p, params, alias) -> seen.put("reward",
                p.m_36316_().getName() + " " + params + " " + alias));
        button("reward", "kjs:reward?item=cake");
        click("reward");
        assertEquals("Ed {item=cake} sign", seen.get("reward"));
    }

    @Test
    void scriptConditionGatesAWidget() {
        // named(arg) is true only for the player whose name is arg. The note widget gets the
        // condition named(Ed).
        AdvInteractionsJS.condition("named", (arg, p, alias) -> p.m_36316_().getName().equals(arg));
        s.run("/aholo sign text add note 10 60 Only for Ed", "/aholo sign widget cond note named(Ed)");
        // Refreshing sends each player a sync evaluated for that player: Dev's sync leaves note
        // out, while Ed's includes it.
        AdvInteractionsJS.refresh(s.host.player("Dev"));
        assertFalse(lastSync().defs.get(0).widgets.stream().anyMatch(w -> w.id().equals("note")));
        AdvInteractionsJS.refresh(ed());
        assertTrue(lastSync().defs.get(0).widgets.stream().anyMatch(w -> w.id().equals("note")));
    }

    @Test
    void scriptStateIsThePlayersState() {
        // State is per player. Parsing as Ed reads the value set here, and the state_set action
        // writes to the same store that getState reads.
        AdvInteractionsJS.setState(ed(), "quest", "started");
        assertEquals("[Ed] §7» §rstarted", s.reply("as Ed /aholo sign parse {state.quest}"));
        button("finish", "advholo:state_set?key=quest&value=done");
        click("finish");
        assertEquals("done", AdvInteractionsJS.getState(ed(), "quest"));
    }
}
