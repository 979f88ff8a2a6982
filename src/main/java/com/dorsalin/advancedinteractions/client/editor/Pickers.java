/*
 * Builds lists of PickerPopup entries from the editor context's maps, the client's registries, the
 * connected player list or fixed tables, then opens each list as a popup through UiHost and hands
 * the caller's callback to it. The chosen entry's insert text reaches that callback. Registry and
 * player lists are sorted by a string key, so their order does not depend on registry order.
 * Display names and icons go through safe, which turns a throw or a null into a fallback (the id
 * text or an empty stack), so one bad entry cannot abort the whole list. The methods share no
 * state of their own and can be called in any order.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.editor.ui.PickerPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Topic pickers: small curated lists (placeholders, filters, sounds, items...).
 * Each opens as a popup over the editor and returns the chosen token text to
 * insert. Resource lists come from the running client's own registries.
 */
public final class Pickers {
    private Pickers() {}

    /** Documented placeholders grouped by namespace. */
    public static void placeholders(EditorContext ctx, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        ctx.placeholders.forEach((ns, keys) -> {
            // A namespace with no keys still gets one entry, so it stays visible. For namespace
            // "data" its label is "{data.?}" and it inserts "{data.}", leaving the key for the
            // user to type; the inner forEach then adds nothing.
            if (keys.isEmpty()) entries.add(new PickerPopup.Entry("{" + ns + ".?}", "No documented keys", "{" + ns + ".}"));
            keys.forEach((k, desc) -> {
                // For namespace "player" and key "level" this gives "{player.level}", which is
                // both the label and the inserted text.
                String token = "{" + ns + "." + k + "}";
                entries.add(new PickerPopup.Entry(token, desc, token));
            });
        });
        // Null is passed where sounds and particles pass the current value, so no current value is
        // given here.
        UiHost.open(new PickerPopup("Insert placeholder", entries, null, onPick));
    }

    /** Placeholder filters; each token starts with a |. */
    public static void filters(EditorContext ctx, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        // A filter named "upper" is listed and inserted as "|upper"; the title reminds the user
        // that it goes inside the placeholder, before the closing brace.
        ctx.filters.forEach((name, desc) -> entries.add(new PickerPopup.Entry("|" + name, desc, "|" + name)));
        UiHost.open(new PickerPopup("Add a filter (put it before the closing } )", entries, null, onPick));
    }

    /** Resource pickers from the local registries. Each returns the registry id. */
    public static void items(String title, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        // Entries are sorted by the full "namespace:path" id string, so the namespace decides the
        // order first.
        BuiltInRegistries.f_257033_.m_6579_().stream()
            .sorted(java.util.Comparator.comparing(x -> x.getKey().m_135782_().toString()))
            .forEach(x -> {
                if (x.getValue() == net.minecraft.world.item.Items.f_41852_) return; // skip air
                String id = x.getKey().m_135782_().toString();
                // If building the stack throws, the icon is the empty stack. The label is the
                // hover name, or the id string if reading it fails.
                ItemStack stack = safe(() -> new ItemStack(x.getValue()), ItemStack.f_41583_);
                entries.add(new PickerPopup.Entry(safe(() -> stack.m_41786_().getString(), id), id, id, stack));
            });
        UiHost.open(new PickerPopup(title, entries, null, onPick));
    }

    public static void blocks(String title, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        BuiltInRegistries.f_256975_.m_6579_().stream()
            .sorted(java.util.Comparator.comparing(x -> x.getKey().m_135782_().toString()))
            .forEach(x -> {
                net.minecraft.world.level.block.Block b = x.getValue();
                String id = x.getKey().m_135782_().toString();
                // A block whose item form is the same constant that the item picker skips gets an
                // empty icon rather than a stack of it.
                ItemStack icon = safe(() -> b.m_5456_() == net.minecraft.world.item.Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(b.m_5456_()), ItemStack.f_41583_);
                entries.add(new PickerPopup.Entry(safe(() -> b.m_49954_().getString(), id), id, id, icon));
            });
        UiHost.open(new PickerPopup(title, entries, null, onPick));
    }

    public static void entities(String title, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        BuiltInRegistries.f_256780_.m_6579_().stream()
            .sorted(java.util.Comparator.comparing(x -> x.getKey().m_135782_().toString()))
            .forEach(x -> {
                net.minecraft.world.entity.EntityType<?> t = x.getValue();
                String id = x.getKey().m_135782_().toString();
                // SpawnEggs.of gives null both when the type has no egg and when the lookup
                // throws; either way the entry shows an empty icon.
                SpawnEggItem egg = SpawnEggs.of(t);
                ItemStack icon = egg == null ? ItemStack.f_41583_ : safe(() -> new ItemStack(egg), ItemStack.f_41583_);
                entries.add(new PickerPopup.Entry(safe(() -> t.m_20676_().getString(), id), id, id, icon));
            });
        UiHost.open(new PickerPopup(title, entries, null, onPick));
    }

    /** Every sound event. Returns the sound id. */
    public static void sounds(String current, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        // Only the keys are streamed here, so each entry uses the id as its label and inserted
        // text, with an empty description.
        BuiltInRegistries.f_256894_.m_6566_().stream()
            .map(ResourceLocation::toString)
            .sorted()
            .forEach(id -> entries.add(new PickerPopup.Entry(id, "", id)));
        UiHost.open(new PickerPopup("Sound", entries, current, onPick));
    }

    /** Every simple (parameterless) particle type. Returns the particle id. */
    public static void particles(String current, Consumer<String> onPick) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        // Only parameterless particle types are kept, because their id alone is enough to name
        // them.
        BuiltInRegistries.f_257034_.m_6579_().stream()
            .filter(x -> x.getValue() instanceof net.minecraft.core.particles.SimpleParticleType)
            .map(x -> x.getKey().m_135782_().toString())
            .sorted()
            .forEach(id -> entries.add(new PickerPopup.Entry(id, "", id)));
        UiHost.open(new PickerPopup("Particle", entries, current, onPick));
    }

    /** Players currently on the server, by name. Returns the UUID. */
    public static void players(Consumer<String> onPickUuid) {
        List<PickerPopup.Entry> entries = new ArrayList<>();
        // With no connection the list stays empty, but the popup still opens.
        var conn = Minecraft.m_91087_().m_91403_();
        if (conn != null) {
            conn.m_105142_().stream()
                .sorted(java.util.Comparator.comparing(pi -> pi.m_105312_().getName().toLowerCase()))
                .forEach(pi -> entries.add(new PickerPopup.Entry(pi.m_105312_().getName(), pi.m_105312_().getId().toString(), pi.m_105312_().getId().toString())));
        }
        UiHost.open(new PickerPopup("Player", entries, null, onPickUuid));
    }

    /** A player UUID to a display name, falling back to the UUID itself. */
    public static String playerName(UUID id) {
        // A null id gives the empty string. A UUID the connection does not know gives the UUID's
        // own text.
        if (id == null) return "";
        var conn = Minecraft.m_91087_().m_91403_();
        var info = conn == null ? null : conn.m_104949_(id);
        return info == null ? id.toString() : info.m_105312_().getName();
    }

    /** The § colour and style codes (and the hex form). Returns the code in its & form. */
    public static void formatCodes(Consumer<String> onPick) {
        String[][] codes = {
            {"§0", "Black"}, {"§1", "Dark blue"}, {"§2", "Dark green"}, {"§3", "Dark aqua"},
            {"§4", "Dark red"}, {"§5", "Dark purple"}, {"§6", "Gold"}, {"§7", "Gray"},
            {"§8", "Dark gray"}, {"§9", "Blue"}, {"§a", "Green"}, {"§b", "Aqua"},
            {"§c", "Red"}, {"§d", "Light purple"}, {"§e", "Yellow"}, {"§f", "White"},
            {"§l", "Bold"}, {"§o", "Italic"}, {"§n", "Underline"}, {"§m", "Strikethrough"},
            {"§k", "Obfuscated"}, {"§r", "Reset formatting"},
        };
        List<PickerPopup.Entry> entries = new ArrayList<>();
        for (String[] c : codes) {
            // "§a" becomes "&a", so the label reads "&a Green", the inserted text is "&a", and the
            // description puts the § code in front of the name.
            String amp = c[0].replace('§', '&');
            entries.add(new PickerPopup.Entry(amp + " " + c[1], c[0] + c[1], amp));
        }
        // The hex entry inserts a sample colour that the user is expected to overwrite.
        entries.add(new PickerPopup.Entry("&#RRGGBB Hex colour", "Any colour: replace FF8800 with your hex code", "&#FF8800"));
        UiHost.open(new PickerPopup("Colour / style code", entries, null, onPick));
    }

    /** Condition building blocks, curated plus anything from a script or mod. The
     *  chosen token is a starting point for the user to fill in. */
    public static void conditionSnippets(List<String> custom, Consumer<String> onPick) {
        // List.of gives an unmodifiable list, so it is copied into an ArrayList so that the custom
        // entries can be appended below.
        List<PickerPopup.Entry> entries = new ArrayList<>(java.util.List.of(
            new PickerPopup.Entry("has(KEY)", "Placeholder is not empty, e.g. has(data.price)", "has()"),
            new PickerPopup.Entry("between(HH:MM,HH:MM)", "Real (server) time window, e.g. between(18:00,23:00)", "between(18:00,23:00)"),
            new PickerPopup.Entry("weekday(sat,sun)", "Only on these days", "weekday(sat,sun)"),
            new PickerPopup.Entry("night() / day()", "In-game night or day", "night()"),
            new PickerPopup.Entry("gametime(FROM,TO)", "In-game time in ticks (0-24000)", "gametime(0,12000)"),
            new PickerPopup.Entry("rotate(SECONDS,INDEX,COUNT)", "Take turns: e.g. 3 ads, each 10s: rotate(10,0,3) / (10,1,3) / (10,2,3)", "rotate(10,0,3)"),
            new PickerPopup.Entry("flag(NAME)", "A server event flag is on (/aholo flag on NAME)", "flag()"),
            new PickerPopup.Entry("available(LINK)", "The linked block is loaded and present", "available()"),
            new PickerPopup.Entry("empty(KEY)", "Placeholder is empty", "empty()"),
            new PickerPopup.Entry("eq(KEY,VALUE)", "Equals (case-insensitive), e.g. eq(state.music,true)", "eq(,)"),
            new PickerPopup.Entry("ne(KEY,VALUE)", "Not equal", "ne(,)"),
            new PickerPopup.Entry("gt / gte / lt / lte", "Numbers, e.g. gte(player.level,30)", "gte(,)"),
            new PickerPopup.Entry("contains(KEY,TEXT)", "Text contains", "contains(,)"),
            new PickerPopup.Entry("starts(KEY,TEXT)", "Text starts with", "starts(,)"),
            new PickerPopup.Entry("perm(NODE)", "Viewer has a permission", "perm()"),
            new PickerPopup.Entry("op(LEVEL)", "Viewer is op at level", "op(2)"),
            new PickerPopup.Entry("! (not)", "Negate the next check", "!"),
            new PickerPopup.Entry("&& (and)", "Both must be true", " && "),
            new PickerPopup.Entry("|| (or)", "Either may be true", " || ")
        ));
        // A custom name "foo" is listed as "foo(...)" and inserts "foo()". An empty list adds
        // nothing, and a null list throws in the for-each.
        for (String c : custom) entries.add(new PickerPopup.Entry(c + "(...)", "Added by a script or mod", c + "()"));
        UiHost.open(new PickerPopup("Condition building blocks", entries, null, onPick));
    }

    /**
     * Catches Throwable, errors included, not just exceptions, and also maps a null result to the
     * fallback, so callers never get null back unless the fallback is null.
     */
    private static <T> T safe(java.util.function.Supplier<T> s, T fallback) {
        try { T v = s.get(); return v == null ? fallback : v; } catch (Throwable t) { return fallback; }
    }

    /** Looks up the spawn egg for an entity type; null if there is none or the lookup fails. */
    private static final class SpawnEggs {
        static SpawnEggItem of(net.minecraft.world.entity.EntityType<?> type) {
            try {
                // Any throw from the lookup is caught and returned as null, the same result as a
                // type without an egg.
                return SpawnEggItem.m_43213_(type);
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
