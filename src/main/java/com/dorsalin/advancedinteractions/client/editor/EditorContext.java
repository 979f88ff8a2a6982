/*
 * Builds a client-side snapshot of editor options from a compound tag sent by the server. The
 * snapshot holds flags, strings, lists of ids kept in the order received, and key-sorted maps for
 * placeholders, styles, shops and filters. The collections are filled only by from, and a null tag
 * yields a context with just the field defaults.
 */
package com.dorsalin.advancedinteractions.client.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** 服务端下发的编辑器环境：下拉候选与权限标志。 */
public final class EditorContext {
    public String limits = "";
    public String storedDim = "";
    /**
     * This default is kept when the tag is null or when the check on the "command" key fails,
     * whereas limits and storedDim are overwritten unconditionally.
     */
    public String command = "aholo";
    public boolean canConsole;
    public boolean restricted;
    /** id / snapshot / info。 */
    public record TemplateInfo(String id, boolean snapshot, String info) {}
    public final List<TemplateInfo> templates = new ArrayList<>();
    public final List<String> actions = new ArrayList<>();
    public final List<String> prefixes = new ArrayList<>();
    /**
     * The map goes from namespace to a map of name to value, and both levels are TreeMaps, so
     * iteration is sorted by key at each level.
     */
    public final Map<String, Map<String, String>> placeholders = new TreeMap<>();
    /** 过滤器：键 → 值，按键排序。 */
    public final Map<String, String> filters = new LinkedHashMap<>();
    /** 可用图片 id。 */
    public final List<String> images = new ArrayList<>();
    /** 可用条件 id。 */
    public final List<String> conditions = new ArrayList<>();
    /** 按钮样式：名 → 样式标签。 */
    public final Map<String, CompoundTag> buttonStyles = new TreeMap<>();
    /** 商店：id → 值。 */
    public final Map<String, String> shops = new TreeMap<>();

    public static EditorContext from(CompoundTag tag) {
        EditorContext c = new EditorContext();
        // The early return leaves every collection empty and command at its default, so callers
        // always get a usable object rather than null.
        if (tag == null) return c;
        c.canConsole = tag.m_128471_("canConsole");
        c.restricted = tag.m_128471_("restricted");
        c.limits = tag.m_128461_("limits");
        c.storedDim = tag.m_128461_("storedDim");
        if (tag.m_128441_("command")) c.command = tag.m_128461_("command");
        // Entries are appended in list order, so templates keep the order the server sent.
        ListTag tt = tag.m_128437_("templates", 10);
        for (int i = 0; i < tt.size(); i++) {
            CompoundTag e = tt.m_128728_(i);
            c.templates.add(new TemplateInfo(e.m_128461_("id"), e.m_128471_("snapshot"),
                    e.m_128461_("info")));
        }
        ListTag al = tag.m_128437_("actions", 8);
        for (int i = 0; i < al.size(); i++) c.actions.add(al.m_128778_(i));
        ListTag pl = tag.m_128437_("prefixes", 8);
        for (int i = 0; i < pl.size(); i++) c.prefixes.add(pl.m_128778_(i));
        CompoundTag ph = tag.m_128469_("placeholders");
        for (String ns : ph.m_128431_()) {
            CompoundTag names = ph.m_128469_(ns);
            Map<String, String> m = new TreeMap<>();
            for (String name : names.m_128431_()) m.put(name, names.m_128461_(name));
            c.placeholders.put(ns, m);
        }
        ListTag sl = tag.m_128437_("images", 8);
        for (int i = 0; i < sl.size(); i++) c.images.add(sl.m_128778_(i));
        ListTag cl = tag.m_128437_("conditions", 8);
        for (int i = 0; i < cl.size(); i++) c.conditions.add(cl.m_128778_(i));
        CompoundTag shops = tag.m_128469_("shops");
        for (String id : shops.m_128431_()) c.shops.put(id, shops.m_128461_(id));
        CompoundTag st = tag.m_128469_("buttonStyles");
        for (String k : st.m_128431_()) c.buttonStyles.put(k, st.m_128469_(k));
        CompoundTag ft = tag.m_128469_("filters");
        // Keys are first gathered into a TreeMap and then copied into the LinkedHashMap, which
        // fixes the filters' iteration to sorted key order: keys "b" then "a" in the tag come out
        // as "a", "b". The keys come from a key set, so toMap never sees a duplicate.
        new TreeMap<>(ft.m_128431_().stream()
                .collect(Collectors.toMap(k -> k, ft::m_128461_)))
                .forEach(c.filters::put);
        return c;
    }
}
