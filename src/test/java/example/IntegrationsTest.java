/*
 * Exercises the integrations with LuckPerms, FTB Quests, FTB Teams and Lightman's Currency through
 * commands and clicks in a started example. The static setup names the four mods in a system
 * property before any server is built. Each test starts its own TestServer and wraps the static
 * client-bound delivery hook so that every packet is logged in `sent` as "player class" and then
 * passed on. widgetsSyncedTo reads the widget ids from the latest hologram sync, and perm, ftb,
 * wallet and bank host lines set up each mod's data.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.hologram.HoloPageState;
import com.dorsalin.advancedinteractions.network.s2c.S2C_SyncHolograms;

import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.CoinCurrencyType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The integrations with other mods, in the Forge example started with LuckPerms, FTB Quests, FTB Teams
 * and Lightman's Currency loaded beside the mod (their stand-ins), their data set with the example's host lines.
 */
class IntegrationsTest {
    @TempDir
    Path run;
    TestServer s;
    /** Each message sent to a player: "Name Class". */
    final List<String> sent = new ArrayList<>();

    @BeforeAll
    static void otherMods() {
        // The property is set once for the whole class, before the first TestServer is built.
        System.setProperty("example.mods", "luckperms,ftbquests,ftbteams,lightmanscurrency");
    }

    @BeforeEach
    void start() {
        s = new TestServer(run);
        // The previous consumer is kept and called after logging, so the packets are still
        // delivered as before.
        BiConsumer<ServerPlayer, SimpleChannel.Delivery> packets = SimpleChannel.toClient;
        SimpleChannel.toClient = (p, d) -> {
            sent.add(p.m_36316_().getName() + " " + d.message().getClass().getSimpleName());
            packets.accept(p, d);
        };
    }

    @AfterEach
    void stop() {
        s.close();
    }

    /**
     * reduce((a, b) -> b) keeps the last sync packet in the list. Both orElseThrow calls fail the
     * test if no sync was sent or the alias is not in it.
     */
    private List<String> widgetsSyncedTo(String alias) {
        S2C_SyncHolograms sync = (S2C_SyncHolograms) s.packets.stream()
                .filter(S2C_SyncHolograms.class::isInstance).reduce((a, b) -> b).orElseThrow();
        return sync.defs.stream().filter(d -> d.alias.equals(alias)).findFirst().orElseThrow()
                .widgets.stream().map(w -> w.id()).toList();
    }

    // ---- LuckPerms ----

    @Test
    void pageLockedByPermFollowsTheNode() {
        s.run("login Ed", "/aholo create book Book", "/aholo book button add next 10 40 \"advholo:page_next\" Next",
                "/aholo book page add 2 Secret", "/aholo book page lock 2 perm my.secret");
        // Without the node, "next" leaves Ed on the zero-based page index 0.
        PanelClick.click(s, "Ed", "book", "next");
        assertEquals(0, HoloPageState.get(s.host.player("Ed"), s.holo("book")));
        s.run("perm Ed add my.secret");
        PanelClick.click(s, "Ed", "book", "next");
        // Once the node is granted, the same click moves Ed to index 1, the locked second page.
        assertEquals(1, HoloPageState.get(s.host.player("Ed"), s.holo("book")));
    }

    @Test
    void viewWithPermFollowsTheNodeThroughAFreshSync() {
        s.run("login Ed", "/aholo create book Book", "/aholo book view add vip", "/aholo book view set vip perm my.vip",
                "/aholo book text add vipnote 10 60 VIP only");
        // Clearing `sent` here and before the grant means each assertion sees only the packets
        // caused by the next step.
        sent.clear();
        s.run("/aholo book view edit public");
        assertFalse(widgetsSyncedTo("book").contains("vipnote"));
        sent.clear();
        s.run("perm Ed add my.vip");
        // Granting the node alone must push a ForceResync to Ed. The next line checks that Dev,
        // who is also online, receives nothing.
        assertTrue(sent.contains("Ed S2C_ForceResync"), sent::toString);
        assertFalse(sent.stream().anyMatch(x -> x.startsWith("Dev")), sent::toString);
        assertTrue(widgetsSyncedTo("book").contains("vipnote"));
    }

    @Test
    void consoleActionsNeedTheConsoleNode() {
        // Op level 2 is below the level 4 that the refusal message asks for, so only the node can
        // allow the console action.
        s.run("login Ed op 2", "/aholo create book Book");
        assertEquals("[Ed] Console actions need op level 4 or the permission advancedinteractions.action.console."
                        + " Use cmd: to run as the clicking player.",
                s.reply("as Ed /aholo book button add c1 10 40 \"console:say hi\" Hi"));
        s.run("perm Ed add advancedinteractions.action.console");
        assertEquals("[Ed] Button added: c1", s.reply("as Ed /aholo book button add c1 10 40 \"console:say hi\" Hi"));
        // Removing the node again must bring the refusal back for a new button.
        s.run("perm Ed remove advancedinteractions.action.console");
        assertTrue(s.reply("as Ed /aholo book button add c2 10 60 \"console:say hi\" Hi").contains("Console actions need"));
    }

    // ---- FTB Quests / FTB Teams ----

    @Test
    void ftbQuestsPlaceholders() {
        // Chapter A1 holds B1 at 100 and B2 at 50, so the chapter progress is (100 + 50) / 2 = 75.
        // B1 is completed, B2 is started but not completed, and one of the two quests is done.
        s.run("/aholo create sign Sign", "ftb chapter 00000000000000A1 Getting Started",
                "ftb quest 00000000000000A1 00000000000000B1 Chop a tree",
                "ftb quest 00000000000000A1 00000000000000B2 Mine iron",
                "ftb progress Dev 00000000000000B1 100", "ftb progress Dev 00000000000000B2 50");
        assertEquals("[Dev] §7» §r75 true false true Mine iron 1/2 1 Dev", s.reply("/aholo sign parse"
                + " {ftbquests.progress:00000000000000A1} {ftbquests.completed:00000000000000B1}"
                + " {ftbquests.completed:00000000000000B2} {ftbquests.started:00000000000000B2}"
                + " {ftbquests.title:00000000000000B2} {ftbquests.quests.completed}/{ftbquests.quests.total}"
                + " {ftbquests.chapters} {ftbquests.team}"));
    }

    @Test
    void ftbTeamsPlaceholders() {
        // Tom owns the party and Ann is a member. Ann logs out afterwards, so the members count is
        // 2 but the online count is 1.
        s.run("login Tom op 2", "login Ann", "as Tom /aholo create sign Sign", "ftb party Builders #FF8800 Tom Ann",
                "logout Ann");
        assertEquals("[Tom] §7» §rBuilders 2 Tom, Ann 1 Tom #FF8800", s.reply("as Tom /aholo sign parse"
                + " {ftbteams.name} {ftbteams.members} {ftbteams.members.list} {ftbteams.online} {ftbteams.owner}"
                + " {ftbteams.color}"));
    }

    // ---- Lightman's Currency ----

    @Test
    void lightmanPlaceholders() {
        // The wallet, the bank and two gold coins in the inventory feed the balance, coins and
        // bank placeholders. The expected strings use the currency's own formatting.
        s.run("login Lee op 2", "as Lee /aholo create sign Sign", "wallet Lee 150", "bank Lee 1000",
                "/give Lee lightmanscurrency:coin_gold 2");
        assertEquals("[Lee] §7» §r1e3g5i 3g5i 1e 1e2g3i4c", s.reply("as Lee /aholo sign parse"
                + " {lightman.balance} {lightman.coins} {lightman.bank} {lightman.format:1234}"));
    }

    @Test
    void basicTradePaidWithLightmansMoney() {
        // The price is 120 and the wallet holds 100, so the wallet is emptied and the remaining 20
        // comes from the bank: 50 − 20 = 30.
        s.run("login Ed", "/aholo create shop Shop",
                "/aholo shop button add buy 10 40 \"advholo:trade?item=minecraft:bread&price=120\" Buy",
                "wallet Ed 100", "bank Ed 50");
        PanelClick.click(s, "Ed", "shop", "buy");
        assertTrue(s.printed.contains("[Ed] (actionbar) Bought 1 Bread for 1g2i."), s.printed::toString);
        ServerPlayer ed = s.host.player("Ed");
        assertEquals(0, CoinCurrencyType.INSTANCE.wallet(ed.m_20148_()).coins());
        assertEquals(30, PlayerBankReference.account(ed.m_20148_()).balance());
        assertEquals(1, ed.m_150109_().m_18947_(Items.BREAD));
    }

    @Test
    void tradeWithoutEnoughMoneyTakesNothing() {
        // A wallet of 100 and a bank of 10 make 110, which is below 120. The refusal must leave
        // both amounts and the inventory untouched.
        s.run("login Ed", "/aholo create shop Shop",
                "/aholo shop button add buy 10 40 \"advholo:trade?item=minecraft:bread&price=120\" Buy",
                "wallet Ed 100", "bank Ed 10");
        PanelClick.click(s, "Ed", "shop", "buy");
        assertTrue(s.printed.contains("[Ed] (actionbar) You can't afford that (1g2i)."), s.printed::toString);
        ServerPlayer ed = s.host.player("Ed");
        assertEquals(100, CoinCurrencyType.INSTANCE.wallet(ed.m_20148_()).coins());
        assertEquals(10, PlayerBankReference.account(ed.m_20148_()).balance());
        assertEquals(0, ed.m_150109_().m_18947_(Items.BREAD));
    }

    @Test
    void sellingForLightmansMoneyPaysIntoTheBankOnlyForItemsHeld() {
        // qty=2 sells two bread at 120 each, paid into the bank: 2 × 120 = 240. The second click
        // finds only one of the three bread left and sells nothing.
        s.run("login Ed", "/aholo create shop Shop",
                "/aholo shop button add sell 10 40 \"advholo:trade?side=sell&item=minecraft:bread&price=120&qty=2\" Sell",
                "/give Ed minecraft:bread 3", "bank Ed 0");
        PanelClick.click(s, "Ed", "shop", "sell");
        // Server ticks pass between the two clicks, so they are handled as separate clicks.
        s.run("tick 5");
        PanelClick.click(s, "Ed", "shop", "sell");
        assertTrue(s.printed.containsAll(List.of("[Ed] (actionbar) Sold 2 Bread for 2g4i.",
                "[Ed] (actionbar) You don't have 2 Bread.")), s.printed::toString);
        ServerPlayer ed = s.host.player("Ed");
        assertEquals(240, PlayerBankReference.account(ed.m_20148_()).balance());
        assertEquals(1, ed.m_150109_().m_18947_(Items.BREAD));
    }
}
