/*
 * Runs a shop that swaps one item for another between a player and the shop's linked storage. Each
 * request is parsed into a Setup (item, currency, cost), and stock() then resolves the storage: a
 * loaded container, or none for an ownerless hologram. maxQuantity() caps how many units a request
 * may ask for. trade() checks the player's side first, then edits a copied list of the container's
 * slots with remove() and insert(). It writes that copy back with apply() only when everything
 * fits, and changes the player's inventory only after that.
 */
package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.shop.ShopHandler;
import com.dorsalin.advancedinteractions.api.shop.TradeRequest;
import com.dorsalin.advancedinteractions.api.shop.TradeResult;
import com.dorsalin.advancedinteractions.data.HologramSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** {@code shop:barter}: trade item for item.
 * <pre>
 * parts=shop:barter,item=minecraft:iron_ingot,currency=minecraft:gold_ingot,cost=4,link=&lt;storage chest&gt;
 * </pre>
 * <p>On a buy, the shop item leaves the linked storage and the currency goes in;
 * on a sell it is the other way round. The trade is refused when either side
 * lacks room. A hologram without an owner may trade without any storage.
 * Quantities above a stack are fine: stacks are filled one at a time. Items
 * carrying data are ignored.
 */
public final class BarterShop implements ShopHandler {

    public static final String ID = "barter";
    /**
     * Used when the request has no currency= parameter.
     */
    public static final String DEFAULT_CURRENCY = "minecraft:emerald";

    // ---- trade math -------------------------------------------------------

    private record Setup(Item item, Item currency, int cost) {}

    /**
     * Takes the smallest of several limits. For a buy these are MAX_QTY, the player's room for the
     * item, what the player's currency can afford, and the storage's stock. For example, 10 gold
     * at cost 4 affords 10 / 4 = 2. Room in the storage is not counted here, so trade() can still
     * refuse with "storage is full".
     */
    @Override public int maxQuantity(TradeRequest r) {
        Setup s = setup(r);
        if (s == null) return 0;
        Stock stock = stock(r);
        if (stock.error() != null) return 0;
        ServerPlayer p = r.player();
        Container c = stock.container();
        if (r.side() == TradeRequest.Side.BUY) {
            int max = Math.min(Trading.MAX_QTY, Trading.BasicShop.space(p.m_150109_(), s.item()));
            // A cost of 0 makes the item free, so the currency limit is skipped and there is no
            // division by zero.
            if (s.cost() > 0) max = Math.min(max,
                    Trading.BasicShop.count(p.m_150109_(), s.currency()) / s.cost());
            if (c != null) max = Math.min(max, count(contents(c), s.item()));
            return Math.max(0, max);
        }
        // Selling is limited by what the player holds and by how many payments the storage's
        // currency covers; without storage, or at cost 0, only the first limit applies.
        int max = Math.min(Trading.MAX_QTY, Trading.BasicShop.count(p.m_150109_(), s.item()));
        if (c != null && s.cost() > 0)
            max = Math.min(max, count(contents(c), s.currency()) / s.cost());
        return Math.max(0, max);
    }

    @Override public TradeResult trade(TradeRequest r) {
        Setup s = setup(r);
        if (s == null)
            return TradeResult.fail("This trade isn't set up right "
                    + "(it needs item=, a whole-number cost= and a valid currency=).");
        Stock stock = stock(r);
        if (stock.error() != null) return TradeResult.fail(stock.error());

        ServerPlayer p = r.player();
        int qty = r.quantity();
        // The price for the whole batch, e.g. cost 4 × qty 3 = 12 currency.
        int total = s.cost() * qty;
        String itemName = name(s.item(), qty);
        String price = total + " " + name(s.currency(), total);
        Container c = stock.container();

        if (r.side() == TradeRequest.Side.BUY) {
            if (Trading.BasicShop.count(p.m_150109_(), s.currency()) < total)
                return TradeResult.fail("You need " + price + ".");
            if (Trading.BasicShop.space(p.m_150109_(), s.item()) < qty)
                return TradeResult.fail("Not enough room in your inventory.");
            // All storage edits happen on a copy, so a refusal at any check below leaves the real
            // container untouched. With no container (ownerless hologram), items are simply
            // created and destroyed.
            if (c != null) {
                List<ItemStack> next = contents(c);
                if (count(next, s.item()) < qty) return TradeResult.fail("Out of stock.");
                // The slots freed by taking the item out are passed on so the incoming currency
                // fills them first.
                List<Integer> freed = remove(next, s.item(), qty);
                if (insert(next, s.currency(), total, freed) > 0)
                    return TradeResult.fail("The shop's storage is full.");
                apply(c, next);
            }
            // Runs only after every check has passed, so the player is never charged for a trade
            // the storage refused.
            Trading.BasicShop.take(p.m_150109_(), s.currency(), total);
            Trading.BasicShop.give(p, s.item(), qty);
            return TradeResult.ok("Bought " + qty + " " + itemName + " for " + price + ".");
        }

        // Mirror of the buy path: the item flows into storage and the currency flows out to the
        // player.
        if (Trading.BasicShop.count(p.m_150109_(), s.item()) < qty)
            return TradeResult.fail("You don't have " + qty + " " + itemName + ".");
        if (c != null) {
            List<ItemStack> next = contents(c);
            if (count(next, s.currency()) < total)
                return TradeResult.fail("The shop can't pay for that right now.");
            List<Integer> freed = remove(next, s.currency(), total);
            if (insert(next, s.item(), qty, freed) > 0)
                return TradeResult.fail("The shop's storage is full.");
            apply(c, next);
        }
        Trading.BasicShop.take(p.m_150109_(), s.item(), qty);
        Trading.BasicShop.give(p, s.currency(), total);
        return TradeResult.ok("Sold " + qty + " " + itemName + " for " + price + ".");
    }

    // ---- parts ------------------------------------------------------------

    private static Setup setup(TradeRequest r) {
        Item item = item(r.param("item", ""));
        Item currency = item(r.param("currency", DEFAULT_CURRENCY));
        int cost;
        try {
            // Falls back to price= and then to "1". Text that is not a whole number makes the
            // whole setup invalid rather than defaulting.
            cost = Integer.parseInt(r.param("cost", r.param("price", "1")).trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Cost 0 is allowed and means free. An item equal to its own currency is refused.
        if (item == null || currency == null || cost < 0 || item == currency) return null;
        return new Setup(item, currency, cost);
    }

    private static Item item(String id) {
        ResourceLocation rl =
                ResourceLocation.m_135820_(id == null ? "" : id.trim().toLowerCase(Locale.ROOT));
        Item it = rl == null ? null : BuiltInRegistries.f_257033_.m_7745_(rl);
        // The item registry answers unknown ids with its default item, air, so air is treated as
        // no item at all.
        return it != null && it != Items.f_41852_ ? it : null;
    }

    // ---- stock -------------------------------------------------------------

    /** The shop's storage: its linked container, or none. {@code error} is set when
     *  the shop can't trade from what it has. */
    private record Stock(Container container, String error) {}

    private static Stock stock(TradeRequest r) {
        // "named" records whether the hologram asked for storage explicitly. Only then does a
        // missing or unloaded link become an error. Otherwise the method falls through to the
        // ownerless check.
        boolean named = !r.param("link", "").isBlank();
        Container c = null;
        if (r.linkPos() != null && r.linkDim() != null) {
            ServerLevel level = r.player().m_20194_().m_129880_(r.linkDim());
            // The position is only inspected when its chunk is loaded, so no chunk is loaded just
            // to trade.
            if (level != null && level.m_46749_(r.linkPos())) {
                c = container(level, r);
                if (c == null && named)
                    return new Stock(null, "The shop's linked block isn't a container.");
            } else if (named) {
                return new Stock(null, "The shop's storage isn't loaded right now.");
            }
        }
        if (c != null) return new Stock(c, null);
        // No storage linked: only a known hologram without an owner trades without one.
        HologramSavedData.Located loc = HologramSavedData.findAnywhere(
                r.player().m_20194_(), r.hologramId());
        // Only a hologram found in saved data with no owner may trade with no storage at all. An
        // unknown hologram id fails with the message below.
        if (loc != null && loc.def().owner == null) return new Stock(null, null);
        return new Stock(null, "This shop needs a linked chest or barrel to trade from.");
    }

    private static Container container(ServerLevel level, TradeRequest r) {
        BlockState state = level.m_8055_(r.linkPos());
        // A double chest reads (and trades) as one chest.
        if (state.m_60734_() instanceof ChestBlock chest) {
            // The combined two-half container is preferred. If it comes back null, the block
            // entity at the position is used instead.
            Container both = ChestBlock.m_51511_(chest, state, level, r.linkPos(), true);
            if (both != null) return both;
        }
        BlockEntity be = level.m_7702_(r.linkPos());
        return be instanceof Container c ? c : null;
    }

    // ---- container arithmetic ---------------------------------------------

    /** A stack of {@code it} that carries no data. */
    private static boolean plain(ItemStack s, Item it) {
        return s.m_150930_(it) && !s.m_41782_();
    }

    private static List<ItemStack> contents(Container c) {
        // Each slot is copied, so later edits through remove() and insert() do not reach the
        // container until apply().
        List<ItemStack> out = new ArrayList<>(c.m_6643_());
        for (int i = 0; i < c.m_6643_(); i++) out.add(c.m_8020_(i).m_41777_());
        return out;
    }

    private static int count(List<ItemStack> slots, Item it) {
        int n = 0;
        // Stacks that carry data never count, matching what remove() will take.
        for (ItemStack s : slots) if (plain(s, it)) n += s.m_41613_();
        return n;
    }

    /** Takes {@code qty} off {@code it}; returns the slots that emptied (best targets
     *  for the incoming stack). Only call after {@link #count} proved availability. */
    private static List<Integer> remove(List<ItemStack> slots, Item it, int qty) {
        List<Integer> freed = new ArrayList<>();
        // Slots are drained in slot order. For example, slots [5 iron, 64 iron] with qty 10 empty
        // slot 0 (freed = [0]) and leave 59 in slot 1.
        for (int i = 0; i < slots.size() && qty > 0; i++) {
            ItemStack s = slots.get(i);
            if (!plain(s, it)) continue;
            int t = Math.min(qty, s.m_41613_());
            s.m_41774_(t);
            qty -= t;
            if (s.m_41619_()) {
                // An emptied slot is replaced by the shared empty stack, so insert() and apply()
                // both see it as empty.
                slots.set(i, ItemStack.f_41583_);
                freed.add(i);
            }
        }
        return freed;
    }

    /** Adds {@code qty} of {@code it} (emptied slots, then stacking, then blanks);
     *  returns what did not fit. */
    private static int insert(List<ItemStack> slots, Item it, int qty, List<Integer> freed) {
        // The item's maximum stack size caps each slot. For example, 70 gold with max 64 and freed
        // [0] puts 64 in slot 0, and the remaining 6 go onto partial gold stacks, then into blank
        // slots.
        int max = new ItemStack(it).m_41741_();
        for (int i : freed) {                                   // slots remove() just emptied
            if (qty <= 0) break;
            if (!slots.get(i).m_41619_()) continue;             // skip slots no longer empty
            int n = Math.min(max, qty);
            slots.set(i, new ItemStack(it, n));
            qty -= n;
        }
        for (int i = 0; i < slots.size() && qty > 0; i++) {
            ItemStack s = slots.get(i);
            // Partial stacks are topped up only if they are plain and below the maximum.
            if (!plain(s, it) || s.m_41613_() >= max) continue;
            int n = Math.min(max - s.m_41613_(), qty);
            s.m_41769_(n);
            qty -= n;
        }
        for (int i = 0; i < slots.size() && qty > 0; i++) {
            if (!slots.get(i).m_41619_()) continue;
            int n = Math.min(max, qty);
            slots.set(i, new ItemStack(it, n));
            qty -= n;
        }
        // A non-zero result means the copy overflowed. The caller then discards the copy, so the
        // partial placement is never applied.
        return qty;
    }

    private static void apply(Container c, List<ItemStack> slots) {
        for (int i = 0; i < slots.size(); i++)
            if (!ItemStack.m_41728_(c.m_8020_(i), slots.get(i))) c.m_6836_(i, slots.get(i));
        c.m_6596_();
    }

    private static String name(Item it, int n) {
        String s = new ItemStack(it).m_41786_().getString();
        // An "s" is added unless n is 1 or the name already ends in s. For example, "Iron Ingot"
        // with n = 3 becomes "Iron Ingots", and "Glass Panes" stays as it is.
        return n == 1 || s.endsWith("s") ? s : s + "s";
    }
}
