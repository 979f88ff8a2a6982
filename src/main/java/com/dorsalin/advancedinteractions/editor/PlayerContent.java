package com.dorsalin.advancedinteractions.editor;

import com.google.gson.JsonObject;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.templates.TemplateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

/**
 * Everything a regular player must NOT be allowed to build into a hologram.
 *
 *  - {@link #uses(HologramDef)} and {@link #check(HologramDef, java.util.Set)} reject any incoming
 *    hologram that brings in a token outside the allowed namespaces, a lock condition or a locked
 *    element that is not already on the page — comparing against the pre-state so an edit that does
 *    not add one is never blamed for it.
 *  - {@link #clean(CompoundTag)} strips the same things, plus disallowed actions and protected meta,
 *    from a hologram layout that is already stored.
 */
public final class PlayerContent {
    private PlayerContent() {}

    /** Condition-bearing keys — drop the entry if its condition is not allowed. */
    private static final Set<String> CONDITION_KEYS = Set.of("cond", "useIf", "disabledIf");
    /** Action-bearing keys — blank the string if it isn't a player-allowed action. */
    private static final Set<String> ACTION_KEYS = Set.of("actionId", "action", "left", "shift", "a");
    /** Element visibility/use locks. */
    private static final Set<String> LOCK_KEYS = Set.of("visPerm", "visOp", "usePerm", "useOp");

    /**
     * The page-level {@code meta} keys a player must NOT keep or add: {@code madeBy} is ownership, the
     * others are fixed links and view locks.
     */
    private static final Pattern PROTECTED_META =
            Pattern.compile("^(madeBy|links\\.fixed|view\\.[^.]+\\.(perm|op|oplevel|token|uuid))$");

    /**
     * Page-level {@code meta} keys that hold actions. They live outside the elements, so
     * {@link #clean}'s element walk has to check them separately, with the same action allowlist.
     */
    private static final Set<String> META_ACTIONS = Set.of(
            "click.action", "proximity.enter", "proximity.leave");

    /** A namespace-qualified dynamic ref in prose: {@code verb.amount > 3} (no {braces}). */
    private static final Pattern BARE_REF =
            Pattern.compile("(?<![\\w.#$@])([A-Za-z_][\\w-]*)\\.[\\w.\\-]+");
    /** A lock function in a condition line: {@code perm(...)} / {@code op(...)}. */
    private static final Pattern LOCK_FN =
            Pattern.compile("(?<![\\w.])(perm|op)\\s*\\(", Pattern.CASE_INSENSITIVE);

    /** The default namespaces a player hologram may show, unless configured otherwise. */
    public static final List<String> DEFAULT_NAMESPACES =
            List.of("link", "input", "trade", "holo", "meta", "data", "state", "time", "lang");

    /** Whether a namespace is readable on a player's own hologram, per the AIConfig allowlist. */
    public static boolean namespaceAllowed(String ns) {
        if (ns == null || ns.isBlank()) return true;
        String n = ns.toLowerCase(Locale.ROOT).trim();
        for (String allowed : AIConfig.get(AIConfig.PLAYER_PLACEHOLDERS, DEFAULT_NAMESPACES)) {
            if (allowed.equalsIgnoreCase(n)) return true;
        }
        return false;
    }

    /** Whether a page-level meta key may not stay on a player's hologram. */
    public static boolean protectedMeta(String key) {
        return key != null && PROTECTED_META.matcher(key).matches();
    }

    private static String namespaceOf(String canonical) {
        int dot = canonical.indexOf('.');
        return dot < 0 ? "" : canonical.substring(0, dot);
    }

    /**
     * The tokens, conditions and locks a hologram already carries — the {@code before} set for
     * {@link #check}. Empty for a null hologram.
     */
    public static Set<String> uses(HologramDef def) {
        Set<String> out = new HashSet<>();
        if (def == null) return out;
        walk(def.save(), null, (key, tag) -> {
            if (tag instanceof StringTag st) {
                String s = st.m_7916_();
                for (String t : Placeholders.extractCanonicalTokens(s)) out.add("token:" + t);
                if (CONDITION_KEYS.contains(key)) {
                    out.add("cond:" + s);
                    for (String r : bareRefs(s)) out.add("token:" + r);
                }
                if (LOCK_KEYS.contains(key)) out.add("lock:" + key + "=" + s);
            } else if (tag instanceof NumericTag nt && LOCK_KEYS.contains(key)) {
                out.add("lock:" + key + "=" + nt.m_7047_());
            }
        });
        return out;
    }

    /**
     * The first problem an incoming hologram brings in that is NOT already on {@code before} — so an
     * edit that doesn't add one is never blamed for it (even when the page already carries it). Works
     * over the full saved layout. Returns null when there is none.
     */
    public static String check(HologramDef incoming, Set<String> before) {
        String[] problem = {null};
        walk(incoming.save(), null, (key, tag) -> {
            if (problem[0] != null) return;
            if (tag instanceof StringTag st) {
                String s = st.m_7916_();
                for (String t : Placeholders.extractCanonicalTokens(s)) {
                    if (namespaceAllowed(namespaceOf(t))) continue;
                    if (!before.contains("token:" + t)) { problem[0] = "Player holograms can't show {" + t + "}."; return; }
                }
                if (CONDITION_KEYS.contains(key) && !s.isBlank() && !before.contains("cond:" + s)) {
                    // perm()/op() are a restriction, so they never come into a player hologram.
                    if (LOCK_FN.matcher(s).find()) { problem[0] = "Player holograms can't use perm() or op() conditions."; return; }
                    // A bare dynamic ref with no {braces} ({verb.amount > 3}) is a read too — same allowlist.
                    for (String r : bareRefs(s)) {
                        if (namespaceAllowed(namespaceOf(r)) || before.contains("token:" + r)) continue;
                        problem[0] = "Player holograms can't check " + r + "."; return;
                    }
                }
                if (LOCK_KEYS.contains(key) && !s.isBlank() && !before.contains("lock:" + key + "=" + s)) {
                    problem[0] = "Player holograms can't lock elements to a permission."; return;
                }
            } else if (tag instanceof NumericTag nt && LOCK_KEYS.contains(key)) {
                // Any non-negative numeric lock is an op-level lock.
                if (nt.m_7047_() >= 0 && !before.contains("lock:" + key + "=" + nt.m_7047_())) {
                    problem[0] = "Player holograms can't lock elements to an op level."; return;
                }
            }
        });
        return problem[0];
    }

    private static List<String> bareRefs(String cond) {
        List<String> out = new ArrayList<>();
        // Blank {…} spans first so an inner ref isn't matched twice (once braced, once bare).
        String s = stripBraces(cond);
        Matcher m = BARE_REF.matcher(s);
        while (m.find()) out.add(Placeholders.canonicalize(m.group()));
        return out;
    }

    private static String stripBraces(String s) {
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int end = s.charAt(i) == '{' ? closing(s, i) : -1;
            if (end < 0) { b.append(s.charAt(i++)); continue; }
            b.append(' '); i = end + 1;
        }
        return b.toString();
    }

    /** The index of the {@code }} that closes the {@code {} at {@code open}, honouring nesting. -1 if unclosed/empty. */
    private static int closing(String s, int open) {
        int depth = 0;
        for (int j = open; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return j > open + 1 ? j : -1;
        }
        return -1;
    }

    /**
     * Remove everything a regular player must not do from a stored hologram layout — see the class
     * doc. Returns the number of problems stripped, so a caller can report it.
     */
    public static int clean(CompoundTag layout) {
        int[] removed = {0};
        // Page-level locks are always stripped.
        layout.m_128473_("viewLocks");
        layout.m_128473_("pageLocks");
        // 10 = compound tag type
        if (layout.m_128425_("meta", 10)) {
            CompoundTag meta = layout.m_128469_("meta");
            List<String> drop = new ArrayList<>();
            for (String k : new ArrayList<>(meta.m_128431_())) {
                // Protected keys always go; a meta action goes unless it is a player-allowed action.
                if (!protectedMeta(k)
                        && (!META_ACTIONS.contains(k) || PlayerEditing.allowedAction(meta.m_128461_(k)))) continue;
                drop.add(k);
            }
            for (String k : drop) { meta.m_128473_(k); removed[0]++; }
        }
        cleanCompound(layout, removed);
        return removed[0];
    }

    /**
     * Strip the same things from a template's embedded hologram layout — see {@link #clean(CompoundTag)}.
     * Templates carry their layout as a SNBT string, so this reads it back, cleans it, and writes it
     * into a copy. {@code removed[0]} is incremented by the number of problems stripped. A template
     * this can't read is returned untouched.
     */
    public static JsonObject cleanTemplate(JsonObject template, int[] removed) {
        if (template == null || !TemplateManager.isSnapshotJson(template)) return template;
        if (!template.has("hologram")) return template;
        try {
            CompoundTag layout = TagParser.m_129359_(template.get("hologram").getAsString());
            int n = clean(layout);
            if (removed != null && removed.length > 0) removed[0] += n;
            JsonObject copy = template.deepCopy();
            copy.addProperty("hologram", layout.toString());
            return copy;
        } catch (Exception e) { return template; }
    }

    public static HologramDef clean(HologramDef def, int[] removed) {
        CompoundTag tag = def.save();
        int n = clean(tag);
        if (removed != null && removed.length > 0) removed[0] += n;
        return n == 0 ? def : HologramDef.load(tag);
    }

    /** @return whether this compound should be dropped by its parent list. */
    private static boolean cleanCompound(CompoundTag c, int[] removed) {
        boolean drop = false;
        for (String key : new ArrayList<>(c.m_128431_())) {
            Tag t = c.m_128423_(key);
            if (t instanceof StringTag st) {
                String s = st.m_7916_();
                if (LOCK_KEYS.contains(key) && !s.isBlank()) { drop = true; continue; }
                if (CONDITION_KEYS.contains(key) && conditionBad(s)) { drop = true; continue; }
                if (ACTION_KEYS.contains(key) && !PlayerEditing.allowedAction(s)) {
                    c.m_128359_(key, ""); removed[0]++; continue;
                }
                String cleaned = cutTokens(s);
                if (!cleaned.equals(s)) { c.m_128359_(key, cleaned); removed[0]++; }
            } else if (t instanceof NumericTag nt && LOCK_KEYS.contains(key)) {
                // Any non-negative op level is a lock — drop it.
                if (nt.m_7047_() >= 0) drop = true;
            } else if (t instanceof CompoundTag sub) {
                if (cleanCompound(sub, removed)) drop = true;
            } else if (t instanceof ListTag list) {
                // Drop list entries that must go; cut disallowed tokens from plain strings.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Tag e = list.get(i);
                    if (e instanceof CompoundTag ec) {
                        if (cleanCompound(ec, removed)) { list.remove(i); removed[0]++; }
                    } else if (e instanceof StringTag es) {
                        String cleaned = cutTokens(es.m_7916_());
                        if (!cleaned.equals(es.m_7916_())) { list.set(i, StringTag.m_129297_(cleaned)); removed[0]++; }
                    }
                }
            }
        }
        return drop;
    }

    /** An EMPTY condition is always fine; a lock function or a disallowed read makes it bad. */
    private static boolean conditionBad(String cond) {
        if (cond.isBlank()) return false;
        if (LOCK_FN.matcher(cond).find()) return true;
        for (String t : Placeholders.extractCanonicalTokens(cond)) {
            if (!namespaceAllowed(namespaceOf(t))) return true;
        }
        for (String r : bareRefs(cond)) if (!namespaceAllowed(namespaceOf(r))) return true;
        return false;
    }

    /**
     * Cut out every {@code {…}} span that holds a token whose namespace the allowlist refuses;
     * everything else in the string stays.
     */
    private static String cutTokens(String s) {
        if (s.indexOf('{') < 0) return s;
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int end = s.charAt(i) == '{' ? closing(s, i) : -1;
            if (end < 0) { b.append(s.charAt(i++)); continue; }
            // A span that holds a disallowed token goes whole, outer braces and all, so no fragment is left.
            String span = s.substring(i, end + 1);
            boolean ok = true;
            for (String t : Placeholders.extractCanonicalTokens(span)) {
                if (!namespaceAllowed(namespaceOf(t))) { ok = false; break; }
            }
            if (ok) b.append(span);
            i = end + 1;
        }
        return b.toString();
    }

    private interface Visitor { void visit(String key, Tag tag); }

    /** Depth-first over every tag in the tree, handing each leaf its parent compound's key. */
    private static void walk(Tag tag, String key, Visitor v) {
        if (tag instanceof CompoundTag c) {
            for (String k : c.m_128431_()) walk(c.m_128423_(k), k, v);
        } else if (tag instanceof ListTag l) {
            for (Tag e : l) walk(e, key, v);
        } else if (tag != null) {
            v.visit(key, tag);
        }
    }
}
