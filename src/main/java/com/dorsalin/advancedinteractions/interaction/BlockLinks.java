/*
 * Turns the blocks a hologram is linked to into placeholder values and conditions.
 * registerBuiltins installs one placeholder provider under "link", four data sources and two
 * conditions. A placeholder call splits its arguments into a link name and an extra argument, then
 * resolves the link through find and context into a LinkContext for the block as it is now. The
 * rest of the key goes to the data source named before its first dot. The data sources read the
 * block state, a container's slots, a furnace's saved tag or a sign's lines, and any missing value
 * comes back to the caller as an empty string.
 */
package com.dorsalin.advancedinteractions.interaction;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.api.datasource.DataSource;
import com.dorsalin.advancedinteractions.api.datasource.DataSources;
import com.dorsalin.advancedinteractions.api.datasource.LinkContext;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.platform.Platform;
import com.dorsalin.advancedinteractions.util.ConditionEval;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block links: placeholders and conditions that read the blocks a hologram is
 * linked to, e.g. {@code {link.sign.line:board,1}} reads the first line of the sign
 * linked as {@code board}. Data sources are pluggable through {@link DataSources}. */
public final class BlockLinks {
    private BlockLinks() {}

    public static void registerBuiltins() {
        Placeholders.register("link", new Provider());
        DataSources.register("block", new BlockSource());
        DataSources.register("container", new ContainerSource());
        DataSources.register("furnace", new FurnaceSource());
        DataSources.register("sign", new SignSource());

        // Holds only when the trimmed link name resolves to a block that context can reach and
        // whose state fails the m_60795_ check; a blank name falls back to the first link.
        ConditionEval.register("available", (arg, ctx) -> {
            LinkContext lc = context(ctx, arg.trim());
            return lc != null && !lc.state().m_60795_();
        });
        // Only looks at the hologram definition, so it can be true while context would still
        // return null for the same link.
        ConditionEval.register("linked", (arg, ctx) -> find(ctx.holo(), arg.trim()) != null);
    }

    /** The named link of a hologram, or the first when no name is given. */
    public static HologramDef.BlockLink find(HologramDef def, String name) {
        if (def == null || def.links == null || def.links.isEmpty()) return null;
        // With no name the first entry wins, so the order of def.links decides the default link.
        if (name == null || name.isBlank()) return def.links.get(0);
        // Names match ignoring case and the first match is returned, so a later link with the same
        // name is never found by name.
        for (HologramDef.BlockLink l : def.links) if (l.name().equalsIgnoreCase(name)) return l;
        return null;
    }

    /** A live context for what the link points at right now, or null when there is
     * no such link or its block isn't loaded. */
    public static LinkContext context(Placeholders.PHContext ctx, String linkName) {
        if (ctx == null || ctx.holo() == null) return null;
        HologramDef.BlockLink link = find(ctx.holo(), linkName);
        if (link == null) return null;
        MinecraftServer server = Platform.get().server();
        if (server == null) return null;
        // A link without a dimension never resolves to a level and so yields null.
        ServerLevel level = link.dim() == null ? null : server.m_129880_(link.dim());
        // The position must pass the level's m_46749_ check before a context is built, so no data
        // source reads a block that fails it.
        if (level == null || !level.m_46749_(link.pos())) return null;
        // Any viewer that is not a ServerPlayer is passed on as null.
        ServerPlayer viewer = ctx.viewer() instanceof ServerPlayer sp ? sp : null;
        return new LinkContext(level, link.pos(), link.name(), ctx.holo().id, viewer);
    }

    /** {@code {link.<source>.<key>:name,arg}} and {@code {link.available:name}}, the
     * name optional (the first link is used then). */
    static final class Provider implements Placeholders.PlaceholderProvider {
        @Override public String resolve(String key, String args, Placeholders.PHContext ctx) {
            if (key == null) return "";
            String linkName = args == null ? "" : args;
            String arg = "";
            // Only the first comma splits: "chest,minecraft:diamond" gives link "chest" and arg
            // "minecraft:diamond", and text after a second comma stays part of arg.
            int comma = linkName.indexOf(',');
            if (comma >= 0) {
                arg = linkName.substring(comma + 1).trim();
                linkName = linkName.substring(0, comma).trim();
            }
            // The key is lowercased before matching, so "Sign.Line" picks the same source and key
            // as "sign.line".
            String k = key.toLowerCase(Locale.ROOT);
            if (k.equals("available")) {
                LinkContext lc = context(ctx, linkName);
                return Boolean.toString(lc != null && !lc.state().m_60795_());
            }
            if (k.equals("name")) {
                HologramDef.BlockLink l = find(ctx == null ? null : ctx.holo(), linkName);
                return l == null ? "" : l.name();
            }
            int dot = k.indexOf('.');
            // A key with no dot, or one starting with a dot, resolves to nothing;
            // "container.count" splits into source "container" and key "count".
            if (dot <= 0) return "";
            DataSource src = DataSources.get(k.substring(0, dot));
            if (src == null) return "";
            LinkContext lc = context(ctx, linkName);
            // An unresolved link or a source that reports itself unavailable gives an empty string
            // instead of calling get.
            if (lc == null || !src.available(lc)) return "";
            // Any exception thrown by a source becomes an empty string, so one failing placeholder
            // does not stop the text around it from resolving.
            try {
                String v = src.get(k.substring(dot + 1), arg, lc);
                return v == null ? "" : v;
            } catch (Exception e) {
                return "";
            }
        }
        /**
         * The two fixed entries come first, then each source's keys in DataSources.ids order, each
         * written as "source.key:LINK" to match how resolve splits them.
         */
        @Override public Map<String, String> keys() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("available:LINK", "true when the linked block is loaded and present");
            m.put("name:LINK", "The link's name");
            for (String id : DataSources.ids()) {
                DataSource s = DataSources.get(id);
                s.keys().forEach((kk, vv) -> m.put(id + "." + kk + ":LINK", vv));
            }
            return m;
        }
    }

    // ---- built-in sources --------------------------------------------------

    static final class BlockSource implements DataSource {
        @Override public String get(String key, String arg, LinkContext ctx) {
            BlockState st = ctx.state();
            // Unknown keys give null, which the provider turns into an empty string.
            return switch (key) {
                case "name" -> st.m_60734_().m_49954_().getString();
                case "id" -> String.valueOf(BuiltInRegistries.f_256975_.m_7981_(st.m_60734_()));
                // The value is whatever m_277086_ returns for the linked position, written as a
                // decimal number.
                case "powered" -> Integer.toString(ctx.level().m_277086_(ctx.pos()));
                case "x" -> Integer.toString(ctx.pos().m_123341_());
                case "y" -> Integer.toString(ctx.pos().m_123342_());
                case "z" -> Integer.toString(ctx.pos().m_123343_());
                default -> null;
            };
        }
        @Override public Map<String, String> keys() {
            return Map.of("name", "Block name", "id", "Block id",
                    "powered", "Redstone signal reaching it (0-15)",
                    "x", "X", "y", "Y", "z", "Z");
        }
    }

    /** Chests, barrels, hoppers and friends — as containers or through the platform's item slots. */
    static final class ContainerSource implements DataSource {
        private static Platform.ItemSlots handler(LinkContext ctx) {
            BlockEntity be = ctx.blockEntity();
            // Without a block entity there is nothing to ask the platform about, so there are no
            // platform slots.
            if (be == null) return null;
            return Platform.get().itemSlots(be);
        }
        @Override public boolean available(LinkContext ctx) {
            BlockEntity be = ctx.blockEntity();
            // Either route is enough, matching the two ways get reads the slots.
            return be instanceof Container || handler(ctx) != null;
        }
        @Override public String get(String key, String arg, LinkContext ctx) {
            Platform.ItemSlots h = handler(ctx);
            BlockEntity be = ctx.blockEntity();
            // Platform slots are preferred over the Container interface, and with neither the slot
            // count is 0, so every numeric key reports 0.
            int slots = h != null ? h.size() : be instanceof Container c ? c.m_6643_() : 0;
            Item filter = null;
            // The extra argument is an item id used as a filter; if it does not parse, the filter
            // stays null and every item is counted.
            if (!arg.isBlank()) {
                ResourceLocation rl = ResourceLocation.m_135820_(arg.trim().toLowerCase(Locale.ROOT));
                filter = rl == null ? null : BuiltInRegistries.f_257033_.m_7745_(rl);
            }
            int count = 0, used = 0;
            Map<Item, Integer> totals = new HashMap<>();
            for (int i = 0; i < slots; i++) {
                // With h null, slots is above 0 only when the block entity is a Container, so the
                // cast only runs in that case.
                ItemStack s = h != null ? h.get(i) : ((Container) be).m_8020_(i);
                if (s.m_41619_()) continue;
                used++;
                // totals ignores the filter while count follows it: slots of 64 and 10 cobblestone
                // plus 3 diamonds, filtered on diamond, give used 3, types 2, count 3 and top
                // cobblestone with 74.
                totals.merge(s.m_41720_(), s.m_41613_(), Integer::sum);
                if (filter == null || s.m_150930_(filter)) count += s.m_41613_();
            }
            return switch (key) {
                case "count" -> Integer.toString(count);
                case "slots" -> Integer.toString(slots);
                case "used" -> Integer.toString(used);
                case "free" -> Integer.toString(slots - used);
                // Rounded percentage of used slots, e.g. 3 of 27 gives 11.1, which rounds to 11;
                // zero slots give 0 instead of dividing by zero.
                case "fill" -> Integer.toString(slots == 0 ? 0 : Math.round(used * 100f / slots));
                case "types" -> Integer.toString(totals.size());
                // Because it tests count, "has" follows the item filter when one is given.
                case "has" -> Boolean.toString(count > 0);
                // An empty container gives an empty string; on equal totals the result depends on
                // HashMap iteration order.
                case "top" -> totals.entrySet().stream()
                        .max(Map.Entry.comparingByValue())
                        .map(e -> new ItemStack(e.getKey()).m_41786_().getString())
                        .orElse("");
                default -> null;
            };
        }
        @Override public Map<String, String> keys() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("count", "Items inside (add ,ITEM to count one item: {link.container.count:chest,minecraft:diamond})");
            m.put("has", "true if it holds any (or the given ,ITEM)");
            m.put("slots", "Number of slots");
            m.put("used", "Slots in use");
            m.put("free", "Empty slots");
            m.put("fill", "Percent of slots used");
            m.put("types", "Different items inside");
            m.put("top", "Name of the item there is most of");
            return m;
        }
    }

    static final class FurnaceSource implements DataSource {
        @Override public boolean available(LinkContext ctx) {
            return ctx.blockEntity() instanceof AbstractFurnaceBlockEntity;
        }
        @Override public String get(String key, String arg, LinkContext ctx) {
            if (!(ctx.blockEntity() instanceof AbstractFurnaceBlockEntity f)) return null;
            // All three timers come from the tag returned by m_187482_, so each request builds it
            // again.
            CompoundTag tag = f.m_187482_();
            int burn = tag.m_128451_("BurnTime");
            int cook = tag.m_128451_("CookTime");
            int total = tag.m_128451_("CookTimeTotal");
            return switch (key) {
                case "burning" -> Boolean.toString(burn > 0);
                // A percentage of the total cook time, e.g. cook 100 of 200 gives 50; a total of 0
                // or less gives 0.
                case "progress" -> Integer.toString(total <= 0 ? 0 : Math.round(cook * 100f / total));
                // Integer division by the 20 ticks in a second, so 39 ticks left shows as 1.
                case "burn_seconds" -> Integer.toString(burn / 20);
                // Slots 0, 1 and 2 are read as input, fuel and output, matching the descriptions
                // in keys.
                case "input" -> name(f.m_8020_(0));
                case "fuel" -> name(f.m_8020_(1));
                case "output" -> name(f.m_8020_(2));
                case "input_count" -> Integer.toString(f.m_8020_(0).m_41613_());
                case "fuel_count" -> Integer.toString(f.m_8020_(1).m_41613_());
                case "output_count" -> Integer.toString(f.m_8020_(2).m_41613_());
                default -> null;
            };
        }
        private static String name(ItemStack s) {
            // Empty stacks give an empty string rather than a name.
            return s.m_41619_() ? "" : s.m_41786_().getString();
        }
        @Override public Map<String, String> keys() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("burning", "true while lit");
            m.put("progress", "Smelting progress in percent");
            m.put("burn_seconds", "Seconds of fuel left in the current item");
            m.put("input", "Item being smelted");
            m.put("fuel", "Fuel item");
            m.put("output", "Result item");
            m.put("input_count", "Input amount");
            m.put("fuel_count", "Fuel amount");
            m.put("output_count", "Result amount");
            return m;
        }
    }

    static final class SignSource implements DataSource {
        @Override public boolean available(LinkContext ctx) {
            return ctx.blockEntity() instanceof SignBlockEntity;
        }
        @Override public String get(String key, String arg, LinkContext ctx) {
            if (!(ctx.blockEntity() instanceof SignBlockEntity sign)) return null;
            if (key.equals("text")) {
                StringBuilder sb = new StringBuilder();
                // Reads indexes 0 to 3, skips blank lines and joins the rest with single spaces,
                // so "Shop", "", "Open", "" gives "Shop Open".
                for (int i = 0; i < 4; i++) {
                    String l = sign.m_277142_().m_277138_(i, false).getString();
                    if (!l.isBlank()) sb.append(sb.length() > 0 ? " " : "").append(l);
                }
                return sb.toString();
            }
            if (key.equals("line")) {
                int n;
                try { n = Integer.parseInt(arg.trim()); } catch (NumberFormatException e) { n = 1; }
                // Lines are numbered 1 to 4 here and read at index n - 1; anything outside that
                // range gives an empty string.
                if (n < 1 || n > 4) return "";
                return sign.m_277142_().m_277138_(n - 1, false).getString();
            }
            return null;
        }
        @Override public Map<String, String> keys() {
            return Map.of("line", "One line (add ,1 to ,4: {link.sign.line:board,2})",
                    "text", "All lines joined");
        }
    }

    /** For lists and diagnostics: "name @ x y z (minecraft:the_nether)". */
    public static String describe(HologramDef.BlockLink l) {
        BlockPos p = l.pos();
        // The dimension part is added only when the link has one, using its m_135782_ text.
        return l.name() + " @ " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_()
                + (l.dim() == null ? "" : " (" + l.dim().m_135782_() + ")");
    }
}
