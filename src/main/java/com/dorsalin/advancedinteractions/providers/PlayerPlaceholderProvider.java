/*
 * Answers placeholder lookups about the player viewing the text, such as position, vitals, items,
 * effects, scores, stats, latency and play time. The resolve method lowercases the key, trims the
 * arguments and switches on the key. Each case either reads the player directly or hands the
 * argument to a private static helper. Every miss, whether from a null context, an unknown key, a
 * bad argument or a caught exception, yields an empty string. Many helpers answer only for a
 * ServerPlayer. KEYS is the list shown to users, and CLIENT_KEYS is what isClientSide reports.
 */
package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.util.PermUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Built-in placeholders for the viewing player: identity, position, vitals, experience, items,
 * effects, scores, stats, ping and play time.
 */
public final class PlayerPlaceholderProvider implements Placeholders.PlaceholderProvider {

    /** Keys reported as client-side. */
    private static final Set<String> CLIENT_KEYS = Set.of(
            "name", "displayname", "uuid",
            "x", "y", "z", "blockx", "blocky", "blockz", "yaw", "pitch",
            "health", "health.current", "health.max",
            "hunger", "food", "saturation", "inventory",
            "equipment",
            "level", "xp", "xp.progress", "dimension", "biome", "armor", "air",
            "flying", "sneaking", "held");

    /** Documented keys with their descriptions (parameterized variants as one entry). */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        // Insertion order is kept by the LinkedHashMap. A documented entry like perm:<node>
        // corresponds to the switch case "perm", with the part after the colon arriving as the
        // args string.
        KEYS.put("name", "Player name");
        KEYS.put("displayname", "Display name (team prefix, nickname mods)");
        KEYS.put("uuid", "Player UUID");
        KEYS.put("x", "Exact X (also y, z)");
        KEYS.put("blockx", "Block X (also blocky, blockz)");
        KEYS.put("yaw", "Look yaw (also pitch)");
        KEYS.put("dimension", "Dimension id, e.g. minecraft:overworld");
        KEYS.put("biome", "Biome id at the player's feet");
        KEYS.put("health", "Health, 1 decimal (health.max for max)");
        KEYS.put("hunger", "Food level 0-20 (alias: food)");
        KEYS.put("saturation", "Saturation");
        KEYS.put("thirst", "Tough As Nails thirst, else the 'thirst' objective");
        KEYS.put("armor", "Armor points");
        KEYS.put("air", "Air supply in ticks (300 = full)");
        KEYS.put("level", "XP level");
        KEYS.put("xp", "Total XP points");
        KEYS.put("xp.progress", "Progress to next level, 0-100");
        KEYS.put("gamemode", "survival / creative / adventure / spectator");
        KEYS.put("flying", "true / false");
        KEYS.put("sneaking", "true / false");
        KEYS.put("op", "Op level 0-4");
        KEYS.put("perm:<node>", "true if the player has the permission (LuckPerms, else op 2)");
        KEYS.put("team", "Scoreboard team name");
        KEYS.put("held", "Name of the item in the main hand");
        KEYS.put("inventory:<slot>", "Item id in inventory slot 0-35");
        KEYS.put("equipment:<slot>", "Item id in mainhand/offhand/head/chest/legs/feet");
        KEYS.put("item.count:<item>", "How many of an item the player carries");
        KEYS.put("effect:<effect>", "Effect level (e.g. effect:speed -> 2), empty if none");
        KEYS.put("effect.time:<effect>", "Effect seconds left");
        KEYS.put("objective:<name>", "Score in a scoreboard objective");
        KEYS.put("kills", "Player kills (also mobkills, deaths)");
        KEYS.put("stat:<id>", "Any vanilla custom stat, e.g. stat:jump, stat:walk_one_cm");
        KEYS.put("ping", "Latency in ms (ping.color: green/yellow/red)");
        KEYS.put("playtime", "Play time like 5h 12m (playtime.seconds for raw)");
    }

    /**
     * This is an exact, case-sensitive set lookup, unlike resolve, which lowercases. "Name" is
     * therefore false here, while resolve answers it like "name". Keys such as thirst, ping and
     * gamemode are not in the set.
     */
    @Override
    public boolean isClientSide(String key) {
        return CLIENT_KEYS.contains(key);
    }

    /**
     * Returns the static map itself, so every caller sees the same instance.
     */
    @Override
    public Map<String, String> keys() {
        return KEYS;
    }

    /**
     * Both a context and a viewer are required; without either, every key resolves to an empty
     * string.
     */
    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (ctx == null) {
            return "";
        }
        Player p = ctx.viewer();
        if (p == null) {
            return "";
        }
        // Only the key is lowercased. Args keep their case, so perm nodes and objective names are
        // matched as written, while id() and getEquipmentSlot lowercase their own input.
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String a = args == null ? "" : args.trim();

        // Keys not listed fall to default and return an empty string.
        switch (k) {
            case "name":
                return p.m_36316_().getName();
            case "displayname":
                return p.m_5446_().getString();
            case "uuid": {
                var id = p.m_20148_();
                return id == null ? "" : id.toString();
            }

            case "x":
                return Double.toString(p.m_20185_());
            case "y":
                return Double.toString(p.m_20186_());
            case "z":
                return Double.toString(p.m_20189_());
            case "blockx":
                return Integer.toString(p.m_20183_().m_123341_());
            case "blocky":
                return Integer.toString(p.m_20183_().m_123342_());
            case "blockz":
                return Integer.toString(p.m_20183_().m_123343_());
            case "yaw":
                return Float.toString(p.m_146908_());
            case "pitch":
                return Float.toString(p.m_146909_());
            case "health":
            case "health.current":
                // Locale.ROOT keeps a dot as the decimal separator, e.g. 17.5, whatever the server
                // locale is.
                return String.format(Locale.ROOT, "%.1f", p.m_21223_());
            case "health.max":
                return String.format(Locale.ROOT, "%.1f", p.m_21233_());
            case "hunger":
            case "food":
                return Integer.toString(p.m_36324_().m_38702_());
            case "saturation":
                return String.format(Locale.ROOT, "%.1f", p.m_36324_().m_38722_());
            // Both spellings reach the same helper, which tries the optional mod first and the
            // "thirst" objective second.
            case "thrist":
            case "thirst":
                return thirst(ctx, p);
            // Args hold the slot number, e.g. inventory:5 parses "5" and returns that stack's
            // registry id, or an empty string.
            case "inventory":
                return itemId(getInventorySlot(p, a));
            case "equipment":
                return itemId(getEquipmentSlot(p, a));
            case "objective":
                return objectiveScore(ctx, p, a);
            case "ping":
                return ping(p);
            case "ping.color":
                return pingColor(p);
            case "playtime":
                return playtime(p);
            case "playtime.seconds":
                // Reads the same tick stat as playtime. Dividing by 20 turns 72000 ticks into 3600
                // seconds.
                return stat(p, Stats.f_144255_, 20);
            case "dimension":
                return p.m_9236_().m_46472_().m_135782_().toString();
            case "biome":
                return p.m_9236_().m_204166_(p.m_20183_())
                        .m_203543_().map(b -> b.m_135782_().toString()).orElse("");
            case "armor":
                return Integer.toString(p.m_21230_());
            case "air":
                return Integer.toString(p.m_20146_());
            case "flying":
                return Boolean.toString(p.m_150110_().f_35935_);
            case "sneaking":
                return Boolean.toString(p.m_6144_());
            case "held":
                // The m_41619_ check on the main-hand stack short-circuits to an empty string;
                // otherwise the stack's display string is returned.
                return p.m_21205_().m_41619_() ? "" : p.m_21205_().m_41786_().getString();
            case "team":
                return p.m_5647_() == null ? "" : p.m_5647_().m_5758_();

            case "level":
                return Integer.toString(p.f_36078_);
            case "xp":
                return Integer.toString(p.f_36079_);
            case "xp.progress":
                // Scales the stored fraction to 0-100 and rounds, e.g. 0.456 gives 45.6, which
                // becomes 46.
                return Integer.toString(Math.round(p.f_36080_ * 100f));

            case "gamemode":
                // Gamemode, op and perm need a ServerPlayer; any other Player gets an empty
                // string.
                return p instanceof ServerPlayer sp ? sp.f_8941_.m_9290_().m_46405_() : "";
            case "op":
                return p instanceof ServerPlayer sp ? Integer.toString(sp.f_8924_.m_129944_(sp.m_36316_())) : "";
            case "perm":
                // An empty node is rejected here, before PermUtil.check is called. The node is
                // passed on trimmed but not lowercased.
                return p instanceof ServerPlayer sp && !a.isEmpty()
                        ? Boolean.toString(PermUtil.check(sp, a, -1)) : "";

            case "effect":
                return effect(p, a, false);
            case "effect.time":
                return effect(p, a, true);
            case "item.count":
                return itemCount(p, a);
            case "kills":
                return stat(p, Stats.f_12938_, 1);
            case "mobkills":
                return stat(p, Stats.f_12936_, 1);
            case "deaths":
                return stat(p, Stats.f_12935_, 1);
            case "stat":
                return customStat(p, a);
            default:
                return "";
        }
    }

    /**
     * Returns null for null or blank input, which every caller treats as a miss. A bare path gets
     * the minecraft namespace, e.g. " Speed " becomes minecraft:speed, while an id that already
     * has a colon is kept after trimming and lowercasing.
     */
    private static ResourceLocation id(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String s = raw.trim().toLowerCase(Locale.ROOT);
        return ResourceLocation.m_135820_(s.indexOf(':') < 0 ? "minecraft:" + s : s);
    }

    /**
     * The viewer's effect level or remaining seconds; empty when the effect isn't active or the
     * viewer isn't a server player.
     */
    private static String effect(Player p, String effectId, boolean seconds) {
        // A non-server player never gets effect data, even if it carries the effect.
        if (!(p instanceof ServerPlayer)) {
            return "";
        }
        ResourceLocation rl = id(effectId);
        MobEffect effect = rl == null ? null : BuiltInRegistries.f_256974_.m_7745_(rl);
        if (effect == null) {
            return "";
        }
        MobEffectInstance inst = p.m_21124_(effect);
        if (inst == null) {
            return "";
        }
        // The level is the stored value plus one, so 1 shows as 2. Seconds use integer division,
        // so 59 ticks shows as 2.
        return seconds ? Integer.toString(inst.m_19557_() / 20) : Integer.toString(inst.m_19564_() + 1);
    }

    /** How many of an item the viewer carries, counted by the inventory. */
    private static String itemCount(Player p, String itemId) {
        if (!(p instanceof ServerPlayer)) {
            return "";
        }
        ResourceLocation rl = id(itemId);
        // Containment is checked before lookup, so an unknown id yields an empty string rather
        // than whatever m_7745_ would return for it.
        if (rl == null || !BuiltInRegistries.f_257033_.m_7804_(rl)) {
            return "";
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
        return Integer.toString(p.m_150109_().m_18947_(item));
    }

    /** A vanilla Stats value; {@code div} rescales (use 20 for tick stats to get seconds). */
    private static String stat(Player p, ResourceLocation statId, int div) {
        if (!(p instanceof ServerPlayer sp)) {
            return "";
        }
        try {
            // Math.max(1, div) keeps a zero or negative divisor from dividing by zero. Integer
            // division truncates, e.g. 39 ticks divided by 20 gives 1. Any exception becomes an
            // empty string.
            return Integer.toString(sp.m_8951_().m_13015_(Stats.f_12988_.m_12902_(statId)) / Math.max(1, div));
        } catch (Throwable t) {
            return "";
        }
    }

    /** Any custom stat by id, e.g. stat:jump. */
    private static String customStat(Player p, String name) {
        // The id is validated in the stat registry first; stat() then applies the ServerPlayer
        // check.
        ResourceLocation rl = id(name);
        if (rl == null || !BuiltInRegistries.f_256771_.m_7804_(rl)) {
            return "";
        }
        return stat(p, BuiltInRegistries.f_256771_.m_7745_(rl), 1);
    }

    private static ItemStack getInventorySlot(Player p, String slotArg) {
        if (p == null) {
            return ItemStack.f_41583_;
        }
        int slot;
        try {
            // Empty or non-numeric args throw NumberFormatException, which is caught and gives the
            // empty stack.
            slot = Integer.parseInt(slotArg.trim());
        } catch (Throwable t) {
            return ItemStack.f_41583_;
        }
        // The upper bound comes from the f_35974_ list size, not from a fixed 36.
        if (slot < 0 || slot >= p.m_150109_().f_35974_.size()) {
            return ItemStack.f_41583_;
        }
        ItemStack s = p.m_150109_().m_8020_(slot);
        return s == null ? ItemStack.f_41583_ : s;
    }

    private static ItemStack getEquipmentSlot(Player p, String name) {
        if (p == null || name == null) {
            return ItemStack.f_41583_;
        }
        // Slot names are matched after trimming and lowercasing, e.g. "Head" works. Any other name
        // gives the empty stack, which itemId turns into an empty string.
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.isEmpty()) {
            return ItemStack.f_41583_;
        }
        return switch (n) {
            case "mainhand" -> p.m_21205_();
            case "offhand" -> p.m_21206_();
            case "head" -> p.m_6844_(EquipmentSlot.HEAD);
            case "chest" -> p.m_6844_(EquipmentSlot.CHEST);
            case "legs" -> p.m_6844_(EquipmentSlot.LEGS);
            case "feet" -> p.m_6844_(EquipmentSlot.FEET);
            default -> ItemStack.f_41583_;
        };
    }

    /** Registry id of the stack's item; empty for empty stacks or on lookup failure. */
    private static String itemId(ItemStack s) {
        // Checking null and the m_41619_ flag first avoids a registry lookup for empty stacks.
        if (s == null || s.m_41619_()) {
            return "";
        }
        try {
            var rl = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
            return rl == null ? "" : rl.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /** A score in a scoreboard objective for the viewer. */
    private static String objectiveScore(Placeholders.PHContext ctx, Player p, String objName) {
        // Needs the level bound in the context, because the scoreboard comes from it rather than
        // from the player.
        if (ctx == null || ctx.level() == null || p == null) {
            return "";
        }
        if (objName == null || objName.isBlank()) {
            return "";
        }
        try {
            Scoreboard sb = ctx.level().m_6188_();
            Objective obj = sb.m_83477_(objName);
            if (obj == null) {
                return "";
            }
            // The score holder is looked up by the string from m_6302_. Any failure in lookup or
            // reading falls into the catch and returns an empty string.
            String owner = p.m_6302_();
            return Integer.toString(sb.m_83471_(owner, obj).m_83400_());
        } catch (Throwable t) {
            return "";
        }
    }

    /** Viewer latency in ms; empty off-server or when it can't be read. */
    private static String ping(Player p) {
        if (!(p instanceof ServerPlayer sp)) {
            return "";
        }
        // safePing returns -1 as its only failure signal, and that becomes an empty string here.
        int v = safePing(sp);
        return v < 0 ? "" : Integer.toString(v);
    }

    /** green <= 80ms, yellow <= 200ms, red beyond. */
    private static String pingColor(Player p) {
        if (!(p instanceof ServerPlayer sp)) {
            return "";
        }
        int v = safePing(sp);
        if (v < 0) {
            return "";
        }
        // Bounds are inclusive: 80 ms is green, 81 and 200 are yellow, and 201 is red.
        if (v <= 80) {
            return "green";
        }
        if (v <= 200) {
            return "yellow";
        }
        return "red";
    }

    /**
     * Latency read by reflection: tries the {@code getLatency} and {@code latency} methods on the
     * connection, then a {@code latency} field. Any miss yields -1.
     */
    private static int safePing(ServerPlayer sp) {
        // The lookup order is the public getLatency method, then a public latency method, then a
        // latency field declared on the connection's own class. An invoke failure other than a
        // missing method skips straight to the outer catch.
        try {
            Object conn = sp.f_8906_;
            try {
                Method m = conn.getClass().getMethod("getLatency");
                return (int) m.invoke(conn);
            } catch (NoSuchMethodException ignored) {
                try {
                    Method m = conn.getClass().getMethod("latency");
                    return (int) m.invoke(conn);
                } catch (NoSuchMethodException ignored2) {
                    try {
                        Field f = conn.getClass().getDeclaredField("latency");
                        f.setAccessible(true);
                        Object v = f.get(conn);
                        return v instanceof Integer i ? i : -1;
                    } catch (Throwable missing) {
                        // Wrapping the failure sends control to the outer catch, which tries the
                        // other field lookups before giving up.
                        throw new IllegalStateException(missing);
                    }
                }
            }
        } catch (Throwable t) {
            try {
                // getDeclaredField sees only fields declared on the runtime class itself, not
                // inherited ones, so this may miss a field declared on a superclass.
                Field f = sp.getClass().getDeclaredField("latency");
                f.setAccessible(true);
                Object v = f.get(sp);
                if (v instanceof Integer i) {
                    return i;
                }
            } catch (Throwable ignored) {
            }
            // This repeats the connection field read as a last attempt, with -1 when it is absent
            // or not an Integer.
            try {
                Field f = sp.f_8906_.getClass().getDeclaredField("latency");
                f.setAccessible(true);
                Object v = f.get(sp.f_8906_);
                return v instanceof Integer i ? i : -1;
            } catch (Throwable ignored) {
                return -1;
            }
        }
    }

    /** Tough As Nails thirst via its API (soft dep), else a 'thirst' objective. */
    private static String thirst(Placeholders.PHContext ctx, Player p) {
        // The optional mod is reached only by reflection, so its absence raises
        // ClassNotFoundException, which is caught. A null data object or a non-Integer value also
        // falls through to the objective lookup.
        try {
            Class<?> helper = Class.forName("toughasnails.api.thirst.ThirstHelper");
            Object data = helper.getMethod("getThirst", Player.class).invoke(null, p);
            if (data != null) {
                Object v = data.getClass().getMethod("getThirst").invoke(data);
                if (v instanceof Integer i) {
                    return Integer.toString(i);
                }
            }
        } catch (Throwable ignored) {
        }
        return objectiveScore(ctx, p, "thirst");
    }

    /** Total play time as a short "5h 12m" / "42m" string; empty off-server. */
    private static String playtime(Player p) {
        if (!(p instanceof ServerPlayer sp)) {
            return "";
        }
        try {
            // Worked example: 374400 ticks is 18720 seconds, giving h = 5 and m = 720 / 60 = 12,
            // so the result is "5h 12m". Under an hour only minutes show, so 59 seconds gives
            // "0m".
            int ticks = sp.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_));
            long secs = ticks / 20L;
            long h = secs / 3600L;
            long m = (secs % 3600L) / 60L;
            return h > 0 ? h + "h " + m + "m" : m + "m";
        } catch (Throwable t) {
            return "";
        }
    }
}
