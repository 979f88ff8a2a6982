// Example of another mod using the Advanced Interactions API (not mod code): the add-on "addon" the example loads.
package example;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.dorsalin.advancedinteractions.api.AdvInteractionsJS;
import com.dorsalin.advancedinteractions.api.DataProviders;
import com.dorsalin.advancedinteractions.api.HologramFactory;
import com.dorsalin.advancedinteractions.api.event.HologramEvents;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.forge.ForgeHologramEvents;
import com.dorsalin.advancedinteractions.hologram.HologramDef;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.InterModComms;

/**
 * Another mod's part, loaded when {@code example.mods} names {@code addon}: at load it queues its IMC messages
 * ({@code register_placeholder} for {@code {addon.motd}}, {@code register_economy} for a purse per player that
 * starts with 100 coins) and registers a script placeholder {@code {addon.purse}}, an action {@code addon:greet},
 * a condition {@code purse(N)}, a data binding {@code addon:online} and two click/action listeners. As a host part
 * it takes {@code addon place TEMPLATE ALIAS X Y Z}, {@code addon adopt LINK X Y Z} and {@code addon delete ALIAS}.
 */
public final class AddonExample implements Host.Part {
    /** Each player's purse: coins, 100 to start with. */
    private static final Map<UUID, Double> PURSE = new ConcurrentHashMap<>();

    /** The add-on's load: its IMC sends (queued on {@link OtherMods#IMC}) and its API registrations. */
    static void load() {
        OtherMods.IMC.add(() -> InterModComms.sendTo("addon", "advancedinteractions", "register_placeholder",
                () -> Map.of("namespace", "addon", "keys", Map.of("motd", "The add-on's message of the day"),
                        "resolve", (BiFunction<String, String, String>) (key, args) ->
                                key.equals("motd") ? "Welcome to the add-on" : null)));
        OtherMods.IMC.add(() -> InterModComms.sendTo("addon", "advancedinteractions", "register_economy",
                () -> Map.of("balance", (Function<ServerPlayer, Double>) AddonExample::purse,
                        "withdraw", (BiFunction<ServerPlayer, Double, Boolean>) (p, amount) -> purse(p) >= amount
                                && PURSE.put(p.m_20148_(), purse(p) - amount) != null,
                        "deposit", (BiFunction<ServerPlayer, Double, Boolean>) (p, amount) ->
                                PURSE.put(p.m_20148_(), purse(p) + amount) != null,
                        "format", (Function<Double, String>) amount -> amount.intValue() + " coins")));
        AdvInteractionsJS.placeholder("addon", "purse", "The coins in the player's purse",
                (args, p, alias) -> p == null ? "" : purse(p).intValue());
        AdvInteractionsJS.action("addon:greet", (p, params, alias) -> {
            String greets = AdvInteractionsJS.getState(p, "addon.greets");
            int count = greets.isEmpty() ? 1 : Integer.parseInt(greets) + 1;
            AdvInteractionsJS.setState(p, "addon.greets", Integer.toString(count));
            p.m_213846_(Component.m_237113_("Hello from " + alias + ", greeting " + count));
            AdvInteractionsJS.refresh(p);
        });
        AdvInteractionsJS.condition("purse", (arg, p, alias) -> purse(p) >= Double.parseDouble(arg));
        DataProviders.register(new DataProviders.DataProvider() {
            @Override
            public boolean canHandle(String binding) {
                return binding.equals("addon:online");
            }

            @Override
            public DataProviders.DataContext fetch(String binding, ServerLevel level, HologramDef holo) {
                int online = level.m_7654_().m_6846_().m_11309_();
                return key -> key.equals("online") ? online : null;
            }
        });
        HologramEvents.onClick(e -> Host.out.accept("[addon] " + e.getPlayer().m_36316_().getName() + " clicked "
                + e.getElementId() + " on " + e.getHologramName()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ForgeHologramEvents.Action.class,
                e -> Host.out.accept("[addon] event " + e.getEvent().getName() + " by "
                        + e.getEvent().getPlayer().m_36316_().getName()));
    }

    private static Double purse(ServerPlayer p) {
        return PURSE.computeIfAbsent(p.m_20148_(), id -> 100.0);
    }

    @Override
    public boolean line(Host host, String line) {
        String[] w = line.split("\\s+");
        if (!w[0].equals("addon") || w.length < 3) return false;
        ServerPlayer p = host.current();
        if (p == null) throw new IllegalArgumentException("No such player online");
        ServerLevel level = host.overworld();
        if (w[1].equals("place") && w.length == 7) {
            HologramFactory.Created c = HologramFactory.createFromTemplate(p, level, block(w, 4), 2.0, w[3], w[2],
                    null);
            Host.out.accept("[addon] " + (c.problem() == null ? "placed " + c.alias() : c.problem()));
        } else if (w[1].equals("adopt") && w.length == 6) {
            UUID id = HologramFactory.adopt(p, level, block(w, 3), w[2], "addon");
            Host.out.accept("[addon] " + (id == null ? "no hologram to adopt links " + w[2] + " there"
                    : "adopted " + id));
        } else if (w[1].equals("delete") && w.length == 3) {
            HologramDef def = HologramSavedData.get(level).byAlias(w[2]);
            boolean removed = def != null && HologramFactory.delete(host.server, def.id);
            Host.out.accept("[addon] " + (removed ? "deleted " + w[2] : "no hologram named " + w[2]));
        } else {
            return false;
        }
        return true;
    }

    private static BlockPos block(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
