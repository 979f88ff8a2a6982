/*
 * Checks that placeholder namespaces and an economy sent as Forge inter-mod messages reach the mod
 * and work in the running example. The static setup queues two senders on OtherMods.IMC before any
 * server starts. Each test then starts a fresh TestServer with a sign hologram. The economy test's
 * balances live in the static PURSE, which the sent functions read and change.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.InterModComms;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Forge IMC: other mods send {@code register_placeholder} and {@code register_economy} before the mod
 * processes its messages (InterModProcessEvent); the example carries them through the stand-in's InterModComms.
 */
class ImcTest {
    /** The coin mod's money: player to balance. */
    static final Map<UUID, Double> PURSE = new ConcurrentHashMap<>();

    /**
     * JUnit gives each test method its own temporary directory, so each server starts with no
     * saved holograms.
     */
    @TempDir
    Path run;
    TestServer s;

    @BeforeAll
    static void otherModsSendTheirMessages() {
        // The keys map supplies the descriptions that /aholo placeholders lists, and resolve joins
        // key and arguments with a colon, so {weather.rain:today} becomes "rain:today".
        OtherMods.IMC.add(() -> InterModComms.sendTo("weathermod", "advancedinteractions", "register_placeholder",
                () -> Map.of("namespace", "weather", "keys", Map.of("rain", "Rain today"),
                        "resolve", (BiFunction<String, String, String>) (key, args) -> key + ":" + args)));
        // Withdraw subtracts only when the balance covers the amount, and deposit creates the
        // entry if it is absent; format drops the fraction, so 4.0 prints as "4 coins".
        OtherMods.IMC.add(() -> InterModComms.sendTo("coinmod", "advancedinteractions", "register_economy",
                () -> Map.of(
                        "balance", (Function<ServerPlayer, Double>) p -> PURSE.getOrDefault(p.m_20148_(), 0.0),
                        "withdraw", (BiFunction<ServerPlayer, Double, Boolean>) (p, amount) ->
                                PURSE.computeIfPresent(p.m_20148_(), (k, v) -> v >= amount ? v - amount : v) != null,
                        "deposit", (BiFunction<ServerPlayer, Double, Boolean>) (p, amount) ->
                                PURSE.merge(p.m_20148_(), amount, Double::sum) != null,
                        "format", (Function<Double, String>) amount -> amount.intValue() + " coins")));
    }

    @BeforeEach
    void start() {
        s = new TestServer(run);
        // The sign alias is what the parse commands in both tests address.
        s.run("/aholo create sign Sign");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    @Test
    void placeholderNamespaceSentByImcResolves() {
        assertEquals("[Dev] §7» §rrain:today", s.reply("/aholo sign parse {weather.rain:today}"));
        assertTrue(s.reply("/aholo placeholders weather").contains("Rain today"));
    }

    @Test
    void economySentByImcPaysATrade() {
        s.run("login Ed", "/aholo sign button add buy 10 40 \"advholo:trade?item=minecraft:bread&price=4\" Buy");
        // The player must be logged in before the purse is set, because the key is taken from the
        // live player object.
        PURSE.put(s.host.player("Ed").m_20148_(), 10.0);
        PanelClick.click(s, "Ed", "sign", "buy");
        assertTrue(s.printed.contains("[Ed] (actionbar) Bought 1 Bread for 4 coins."), s.printed::toString);
        // The ten coins set before the click, less the trade price of 4, leave 6.
        assertEquals(6.0, PURSE.get(s.host.player("Ed").m_20148_()));
        assertEquals(1, s.host.player("Ed").m_150109_().m_18947_(Items.BREAD));
    }
}
