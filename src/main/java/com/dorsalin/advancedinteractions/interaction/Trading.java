package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.Actions;
import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.api.shop.ShopHandler;
import com.dorsalin.advancedinteractions.api.shop.Shops;
import com.dorsalin.advancedinteractions.api.shop.TradeRequest;
import com.dorsalin.advancedinteractions.api.shop.TradeResult;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.util.TextFmt;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Hologram shops. {@code trade} is an action verb, so every click path buys
 * and sells through the one server-side call below, and the money stays
 * server-authoritative. The actual buying and selling is delegated to a
 * registered {@link ShopHandler}; the built-in {@code "basic"} one does
 * items-for-money and {@code "barter"} does items-for-items.
 *
 * <p>qty is clamped server-side (1..10000), buys must fit the inventory up
 * front, and a small per-player cooldown damps click-spam (configurable, see
 * {@link AIConfig#TRADE_COOLDOWN_TICKS}). Enchanted/customized items are never
 * bought or sold - only plain stacks.
 */
public final class Trading {

    private Trading() {}

    /** Per-player last-trade tick, for the click-spam cooldown. */
    private static final Map<UUID, Long> LAST_TRADE = new ConcurrentHashMap<>();

    /** Registers the built-in shops and the {@code {trade.*}} placeholders. */
    public static void register() {
        Shops.register("basic", new BasicShop());
        Shops.register("barter", new BarterShop());
        Shops.document("barter", "Item-for-item trade, no economy mod needed: "
            + "item=ID&cost=N&currency=ID (default emeralds); link=NAME trades "
            + "from that chest/barrel (stock out, payment in)");
        Placeholders.register("trade", new Provider());
    }

    /**
     * Execute a trade for {@code player}. Every refusal - bad params, the
     * shop says no, repeating too fast - sends a red reason and reports
     * failure to any running sequence.
     */
    public static void run(ServerPlayer player, HologramDef def, Map<String, String> params) {
        if (player == null || def == null) return;
        Map<String, String> p = params == null ? Map.of() : params;

        // Cooldown first, to damp click-spam.
        long now = player.m_20194_().m_129921_();
        // A negative config value counts as 0, which turns the cooldown off.
        int cd = Math.max(0, AIConfig.get(AIConfig.TRADE_COOLDOWN_TICKS, 4));
        Long last = LAST_TRADE.get(player.m_20148_());
        // A click refused here does not move the stamp, so spam is always measured from the last
        // accepted click.
        if (cd > 0 && last != null && now - last < cd) {
            refuse(player, "Slow down a little.");
            return;
        }
        // The stamp is taken before the parameters are checked, so a click later refused for a bad
        // quantity or unknown shop still starts the cooldown.
        LAST_TRADE.put(player.m_20148_(), now);

        // Anything except "sell" (any case), including a missing or misspelled side, is a buy.
        TradeRequest.Side side = "sell".equalsIgnoreCase(p.getOrDefault("side", "buy"))
            ? TradeRequest.Side.SELL : TradeRequest.Side.BUY;
        int qty;
        try {
            // Commas are stripped and fractions floored: "1,500.7" gives 1500 and "0.9" gives 0,
            // which is refused below. "NaN" casts to 0 and "Infinity" to Integer.MAX_VALUE, so
            // both are refused by the range checks.
            qty = (int) Math.floor(Double.parseDouble(
                p.getOrDefault("qty", "1").replace(",", "").trim()));
        } catch (NumberFormatException e) {
            refuse(player, "Enter a quantity first."); return; // quantity wasn't filled in
        }
        if (qty < 1) { refuse(player, "The quantity must be at least 1."); return; }
        if (qty > MAX_QTY) {
            refuse(player, "That's too many at once (max " + MAX_QTY + ")."); return;
        }

        ShopHandler shop = Shops.get(p.get("shop"));
        if (shop == null) {
            refuse(player, "That shop isn't available on this server.");
            return;
        }

        TradeRequest req = request(player, def, side, qty, p);
        TradeResult r;
        // Any exception from a handler becomes a failure here and never reaches the caller.
        try { r = shop.trade(req); }
        catch (Exception ex) { r = TradeResult.fail("The shop had a problem; nothing was traded."); }
        if (r == null) r = TradeResult.fail("Nothing was traded.");

        // Only requests that reached a shop are logged, including its refusals. The cooldown and
        // parameter refusals above are not logged.
        ActionLog.log(player, def, ActionRunner.currentElement(),
            "trade " + side.name().toLowerCase(Locale.ROOT) + " x" + qty
            + " shop=" + p.getOrDefault("shop", "basic")
            + (p.containsKey("item") ? " item=" + p.get("item") : ""),
            r.success() ? "ok" : "refused: " + r.message());

        // A blank message shows nothing, but a failure is still reported below.
        if (!r.message().isBlank()) {
            player.m_5661_(TextFmt.component(r.message())
                .m_130940_(r.success() ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        }
        if (!r.success()) Actions.reportFailure();
        // Either way the inventory/balance UI may have changed, push a fresh view.
        C2S_RequestSync.syncOne(player, def);
    }

    /** Red action-bar reason plus a failure report to any running sequence. */
    private static void refuse(ServerPlayer player, String msg) {
        player.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
        Actions.reportFailure();
    }

    /** Builds the request a shop sees, resolving the optional {@code link} block. */
    static TradeRequest request(ServerPlayer player, HologramDef def, TradeRequest.Side side, int qty,
                                Map<String, String> p) {
        HologramDef.BlockLink link = BlockLinks.find(def, p.getOrDefault("link", ""));
        // The shop gets an unmodifiable copy, so it cannot change the caller's map. With no link,
        // dim and pos are both null.
        return new TradeRequest(player, def.id, ActionRunner.currentElement(), side, qty, Map.copyOf(p),
            link == null ? null : link.dim(), link == null ? null : link.pos());
    }

    /** Forgets a player's trade throttle. */
    public static void clearPlayer(UUID player) {
        LAST_TRADE.remove(player);
    }

    /** On login: deliver any shop items a player was owed while they were offline. */
    public static void onLogin(ServerPlayer p) {
        BasicShop.deliverOwed(p);
    }

    /** Hard cap on a single trade's quantity (per call AND on the {@code max} token). */
    public static final int MAX_QTY = 10000;

    /** {@code {trade...}} tokens for draw conditions / gating. */
    static final class Provider implements Placeholders.PlaceholderProvider {
        @Override public String resolve(String key, String args, Placeholders.PHContext ctx) {
            // Any economy mod brought in? Conditions can show a money-based
            // offer and hide an item trade (or the reverse).
            if ("economy".equalsIgnoreCase(key))
                return Economy.get() == null && Economy.async() == null ? "" : "yes";
            // Most the viewer can buy or sell right now
            // ({trade.max:SIDE,ITEM,PRICE[,SHOP[,LINK[,CURRENCY]]]}).
            if (!"max".equalsIgnoreCase(key) || !(ctx != null
                    && ctx.viewer() instanceof ServerPlayer sp && ctx.holo() != null)) return "";
            // split always yields at least one element, so a blank args string gives side "" and
            // means buy. Empty middle fields are stored as "" rather than left out.
            String[] parts = (args == null ? "" : args).split(",");
            Map<String, String> p = new HashMap<>();
            p.put("side", parts.length > 0 ? parts[0].trim() : "buy");
            if (parts.length > 1) p.put("item", parts[1].trim());
            if (parts.length > 2) p.put("price", parts[2].trim());
            if (parts.length > 3) p.put("shop", parts[3].trim());
            if (parts.length > 4) p.put("link", parts[4].trim());
            if (parts.length > 5) p.put("currency", parts[5].trim());
            // price is copied to cost so a handler reading either name sees the same number.
            if (p.get("price") != null) p.put("cost", p.get("price"));
            ShopHandler shop = Shops.get(p.get("shop"));
            // An unknown shop gives "0", while a failing or undecided handler gives "".
            if (shop == null) return "0";
            TradeRequest.Side side = "sell".equalsIgnoreCase(p.get("side"))
                ? TradeRequest.Side.SELL : TradeRequest.Side.BUY;
            try {
                // The quantity of 1 is only there to fill the request. maxQuantity computes the
                // answer itself.
                int max = shop.maxQuantity(request(sp, ctx.holo(), side, 1, p));
                return max < 0 ? "" : Integer.toString(max); // "" = can't say
            } catch (Exception e) { return ""; }
        }
        @Override public Map<String, String> keys() {
            return Map.of(
                "max:SIDE,ITEM,PRICE[,SHOP[,LINK[,CURRENCY]]]",
                    "Most the viewer can buy/sell now, e.g. {trade.max:buy,minecraft:diamond,10}, "
                  + "{trade.max:buy,,,luminshops,shop} or {trade.max:buy,minecraft:bread,2,barter,stock,minecraft:emerald}",
                "economy", "\"yes\" when an economy mod is installed (use has(trade.economy) "
                    + "to offer money trades, else item trades)");
        }
    }
    // ----- "basic" handler: items-for-money --------------------

    /**
     * Items for money. Parameters: {@code item=ID price=N}. Buys check
     * inventory room up front; only plain stacks are counted.
     */
    static final class BasicShop implements ShopHandler {

        private static Item item(TradeRequest r) {
            // The id is lower-cased before lookup. A missing or unparsable item is treated as no
            // item.
            ResourceLocation rl = ResourceLocation.m_135820_(
                r.param("item", "").toLowerCase(Locale.ROOT));
            Item it = rl == null ? null : BuiltInRegistries.f_257033_.m_7745_(rl);
            // Items.f_41852_ counts as no item, the same as a failed lookup.
            return it == null || it == Items.f_41852_ ? null : it;
        }

        /** -1 = no valid price set (refuse), never a fake free item. */
        private static double price(TradeRequest r) {
            try {
                // A missing price parses as 0, which means free. Only unparsable text gives -1.
                // Negative prices clamp to 0, and "1,250.5" reads as 1250.5.
                return Math.max(0, Double.parseDouble(r.param("price", "0").replace(",", "")));
            } catch (NumberFormatException e) { return -1; }
        }

        @Override
        public int maxQuantity(TradeRequest r) {
            Item it = item(r);
            double price = price(r);
            if (it == null || price < 0) return 0; // misconfigured shop: no trade at all
            ServerPlayer p = r.player();
            if (r.side() == TradeRequest.Side.SELL)
                return Math.min(Trading.MAX_QTY, BasicShop.count(p.m_150109_(), it));
            int space = BasicShop.space(p.m_150109_(), it);
            if (price <= 0) return Math.min(Trading.MAX_QTY, space); // free item: room is the only limit
            Economy.Provider eco = Economy.get();
            double money;
            if (eco != null) money = eco.balance(p);
            else if (Economy.async() != null) {
                money = Economy.async().balanceEstimate(p);
                if (money < 0) return Math.min(Trading.MAX_QTY, space); // cold cache: don't gate the button
            } else return 0; // no economy mod: this trade can't happen at all
            // Example: money 95, price 10 gives floor(9.5) = 9, then it is capped by space and
            // MAX_QTY. The 1e-9 keeps 0.3 / 0.1 (2.9999999999999996) from flooring to 2.
            return (int) Math.max(0, Math.min(Math.min(Trading.MAX_QTY, space),
                Math.floor(money / price + 1e-9)));
        }

        @Override
        @SuppressWarnings("deprecation")
        public TradeResult trade(TradeRequest r) {
            Item it = item(r);
            if (it == null) return TradeResult.fail("This shop has no valid item set.");
            double price = price(r);
            if (price < 0) return TradeResult.fail("This shop has no valid price set.");
            ServerPlayer p = r.player();
            int qty = r.quantity();
            double total = price * qty;

            // Only an async economy is available: hand off to the callback-based path.
            Economy.Provider eco = Economy.get();
            // Free trades never reach the async path. They run synchronously even without any
            // economy provider.
            if (total > 0 && eco == null && Economy.async() != null)
                return tradeAsync(r, it, qty, total);
            if (total > 0 && eco == null) return TradeResult.fail("No economy mod is installed.");
            String name = new ItemStack(it).m_41786_().getString();
            // Here eco is null only when total is 0, so this shows "0.00".
            String money = eco == null ? String.format(Locale.ROOT, "%.2f", total) : eco.format(total);

            if (r.side() == TradeRequest.Side.BUY) {
                // Up-front capacity check: all items or nothing, before touching a coin.
                if (space(p.m_150109_(), it) < qty)
                    return TradeResult.fail("Not enough room in your inventory.");
                // total > 0 guarantees eco is non-null here, because the branch above returned
                // otherwise.
                if (total > 0 && !eco.withdraw(p, total))
                    return TradeResult.fail("You can't afford that (" + money + ").");
                give(p, it, qty);
                return TradeResult.ok("Bought " + qty + " " + name + " for " + money + ".");
            }

            // SELL: items first; paying a player and then failing to take their
            // items would be abusable.
            if (count(p.m_150109_(), it) < qty)
                return TradeResult.fail("You don't have " + qty + " " + name + ".");
            take(p.m_150109_(), it, qty);
            if (total > 0 && !eco.deposit(p, total)) {
                // The refund uses give, so items that no longer fit still go through its overflow
                // call.
                give(p, it, qty); // economy side failed: return the items
                return TradeResult.fail("The payment failed; your items were returned.");
            }
            return TradeResult.ok("Sold " + qty + " " + name + " for " + money + ".");
        }

        /** Players with an async payment still pending; one at a time per player. */
        private static final Set<UUID> IN_FLIGHT = ConcurrentHashMap.newKeySet();

        @SuppressWarnings("deprecation")
        private static TradeResult tradeAsync(TradeRequest r, Item it,
                int qty, double total) {
            Economy.AsyncProvider eco = Economy.async();
            ServerPlayer p = r.player();
            UUID id = p.m_20148_();
            MinecraftServer server = p.m_20194_();
            String name = new ItemStack(it).m_41786_().getString();
            String money = eco.format(total);

            // Set.add is atomic, so only one pending payment exists per player. Every early return
            // below must remove the id, and the callback removes it once the payment settles.
            if (!IN_FLIGHT.add(id))
                return TradeResult.fail("Still processing your last payment - one moment.");
            String details = "hologram_shop item="
                + BuiltInRegistries.f_257033_.m_7981_(it)
                + " qty=" + qty + " holo=" + r.hologramId();
            try {
                if (r.side() == TradeRequest.Side.BUY) {
                    if (space(p.m_150109_(), it) < qty) {
                        IN_FLIGHT.remove(id);
                        return TradeResult.fail("Not enough room in your inventory.");
                    }
                    // Cached balance can refuse obvious overdrafts; the charge result remains authoritative.
                    double est = eco.balanceEstimate(p);
                    // A negative estimate means unknown, so no pre-check is made. The 1e-9 lets a
                    // balance equal to the total pass despite rounding.
                    if (est >= 0 && est + 1e-9 < total) {
                        IN_FLIGHT.remove(id);
                        return TradeResult.fail("You can't afford that (" + money + ").");
                    }
                    // The callback is moved onto the server thread with server.execute before it
                    // touches the inventory. The player is then looked up again by UUID because
                    // they may have left by then.
                    eco.charge(p, total, name, details, ok -> server.execute(() -> {
                        IN_FLIGHT.remove(id);
                        ServerPlayer online = server.m_6846_().m_11259_(id);
                        if (!Boolean.TRUE.equals(ok)) {
                            if (online != null) online.m_5661_(
                                Component.m_237113_("Payment failed; nothing was bought.")
                                    .m_130940_(ChatFormatting.RED), true);
                            return; // money untouched, items untouched
                        }
                        if (online == null) { owe(id, it, qty); return; } // paid, logged out: item delivered on login
                        give(online, it, qty);
                        online.m_5661_(
                            Component.m_237113_("Bought " + qty + " " + name
                                + " for " + money + ".").m_130940_(ChatFormatting.GREEN), true);
                    }));
                    // The items follow once the charge is confirmed.
                    return TradeResult.ok("Paying " + money + "...");
                }

                if (count(p.m_150109_(), it) < qty) {
                    IN_FLIGHT.remove(id);
                    return TradeResult.fail("You don't have " + qty + " " + name + ".");
                }
                take(p.m_150109_(), it, qty); // items leave first; returned if the payment fails
                eco.pay(p, total, "Sold " + qty + " " + name, details, ok -> server.execute(() -> {
                    IN_FLIGHT.remove(id);
                    ServerPlayer online = server.m_6846_().m_11259_(id);
                    if (Boolean.TRUE.equals(ok)) {
                        if (online != null) online.m_5661_(
                            Component.m_237113_("Sold " + qty + " " + name
                                + " for " + money + ".").m_130940_(ChatFormatting.GREEN), true);
                        return;
                    }
                    if (online != null) {
                        give(online, it, qty); // send the items back
                        online.m_5661_(
                            Component.m_237113_("The payment failed; your items were returned.")
                                .m_130940_(ChatFormatting.RED), true);
                    } else {
                        owe(id, it, qty); // taken but undeliverable now: held until next login
                    }
                }));
                return TradeResult.ok("Selling for " + money + "...");
            } catch (RuntimeException e) {
                IN_FLIGHT.remove(id);
                throw e;
            }
        }

        private static final Map<UUID, List<ItemStack>> OWED = new ConcurrentHashMap<>();

        private static void owe(UUID player, Item it, int qty) {
            // Each payment that finishes while the player is away adds its own entry. All of them
            // are delivered together.
            OWED.computeIfAbsent(player, k -> Collections.synchronizedList(
                new ArrayList<>())).add(new ItemStack(it, qty));
            LogUtils.getLogger().info(
                "[AdvancedInteractions] Holding {}x {} for {} until they log back in",
                qty, it, player);
        }

        /**
         * Login hook: anything a slow offline payment bought while the player wasn't there arrives now.
         * If bags are full the item drops at their feet.
         */
        static void deliverOwed(ServerPlayer p) {
            // The entry is removed before delivery, so a repeated login cannot hand out the same
            // items twice.
            var list = OWED.remove(p.m_20148_());
            if (list == null) return;
            for (ItemStack s : list) give(p, s.m_41720_(), s.m_41613_());
            p.m_5661_(
                Component.m_237113_("You received items from a shop trade that finished while you were away.")
                    .m_130940_(ChatFormatting.GREEN), false);
        }

        /** Exactly the target item only - enchanted/named copies are never traded. */
        @SuppressWarnings("deprecation")
        private static boolean plain(ItemStack s, Item it) {
            return s.m_150930_(it) && !s.m_41782_();
        }

        static int count(Inventory inv, Item it) {
            int n = 0;
            for (int i = 0; i < inv.f_35974_.size(); i++)
                if (plain(inv.f_35974_.get(i), it)) n += inv.f_35974_.get(i).m_41613_();
            return n;
        }

        static int space(Inventory inv, Item it) {
            // Each empty slot counts a full stack and each partial plain stack counts its
            // remaining room. Example: two empty slots plus a plain 50 with a max of 64 gives 64 +
            // 64 + 14 = 142.
            int max = new ItemStack(it).m_41741_();
            int n = 0;
            for (int i = 0; i < inv.f_35974_.size(); i++) {
                ItemStack s = inv.f_35974_.get(i);
                if (s.m_41619_()) n += max;
                else if (plain(s, it)) n += Math.max(0, max - s.m_41613_());
            }
            return n;
        }

        static void take(Inventory inv, Item it, int qty) {
            // Callers check count first, and the loop stops once qty reaches 0. m_6596_ runs once
            // after all slots are done.
            for (int i = 0; i < inv.f_35974_.size() && qty > 0; i++) {
                ItemStack s = inv.f_35974_.get(i);
                if (!plain(s, it)) continue;
                int t = Math.min(qty, s.m_41613_());
                s.m_41774_(t);
                qty -= t;
            }
            inv.m_6596_();
        }

        static void give(ServerPlayer p, Item it, int qty) {
            // Large quantities are split into max-size stacks, for example 150 with a max of 64
            // gives 64, 64 and 22. Any part m_36054_ does not place goes to m_36176_.
            int max = new ItemStack(it).m_41741_();
            while (qty > 0) {
                int n = Math.min(max, qty);
                ItemStack s = new ItemStack(it, n);
                if (!p.m_150109_().m_36054_(s) && !s.m_41619_()) p.m_36176_(s, false);
                qty -= n;
            }
        }
    }
}
