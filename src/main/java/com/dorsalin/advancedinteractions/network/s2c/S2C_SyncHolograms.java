/*
 * Serializes a list of HologramDef records into a versioned packet and rebuilds them on the client
 * as ClientHologram objects. encode writes a MAGIC value, a schema number, the partial flag and a
 * count, then each definition's fields in a fixed order. decode must read them in exactly that
 * order, and it also accepts an older layout that starts straight with the count. handle runs
 * through the packet context's queue, converts each definition, and then either replaces the whole
 * client set or upserts into it, depending on partial. Meta keys flagged by isServerOnlyMetaKey
 * are stripped during encode.
 */
package com.dorsalin.advancedinteractions.network.s2c;

import com.dorsalin.advancedinteractions.client.HologramClientManager;
import com.dorsalin.advancedinteractions.hologram.ClientHologram;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.PacketContext;
import com.dorsalin.advancedinteractions.panel.ButtonWidget;
import com.dorsalin.advancedinteractions.panel.PanelStyle;
import com.dorsalin.advancedinteractions.panel.PanelWidget;
import com.dorsalin.advancedinteractions.panel.ShapeWidget;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.panel.Widgets;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Syncs hologram definitions to the client.
 */
public class S2C_SyncHolograms {
    /**
     * Leading marker that tells the versioned layout from the legacy one; because decode rejects
     * hologram counts above 2048, a legacy stream can never validly start with 41246.
     */
    private static final int MAGIC = 41246;
    /** Current sync payload schema version. */
    private static final int SCHEMA = 4;

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Guards list sizes read from the wire before anything is allocated. A negative or oversized
     * value throws, which aborts decoding of the whole packet rather than skipping one entry.
     * Example: a line count of 1025 against max 1024 throws "Bad line count: 1025".
     */
    private static int saneCount(int v, int max, String what) {
        if (v < 0 || v > max) {
            throw new IllegalStateException("Bad " + what + " count: " + v);
        }
        return v;
    }

    /**
     * Definitions carried by this packet; encode calls size() on this list, so it must not be
     * null.
     */
    public final List<HologramDef> defs;
    /** If true, the client should upsert these holograms into the existing set ("delta" sync). */
    public final boolean partial;

    /**
     * The single-argument form always builds a full sync, so the client replaces its entire
     * hologram set.
     */
    public S2C_SyncHolograms(List<HologramDef> defs) {
        this(defs, false);
    }

    public S2C_SyncHolograms(List<HologramDef> defs, boolean partial) {
        this.defs = defs;
        this.partial = partial;
    }

    /**
     * Server-only meta keys that must never be replicated to clients.
     */
    public static boolean isServerOnlyMetaKey(String key) {
        // Null keys count as server-only, so they are never sent. Matching is case-insensitive and
        // needs both the "view." prefix and one of the listed suffixes: "View.Admin.Perm" matches,
        // while "admin.perm" and "view.title" do not.
        if (key == null) return true;
        String k = key.toLowerCase(Locale.ROOT);
        if (!k.startsWith("view.")) return false;
        return k.endsWith(".perm")
                || k.endsWith(".perm.extra")
                || k.endsWith(".op")
                || k.endsWith(".oplevel")
                || k.endsWith(".uuid")
                || k.endsWith(".token");
    }

    /**
     * Field order here is the wire contract with decode below, so adding, removing or reordering a
     * write needs the matching read change; decode branches on schema to skip fields that older
     * layouts lack.
     */
    public static void encode(S2C_SyncHolograms pkt, FriendlyByteBuf buf) {
        // Magic + schema header; decode still accepts the legacy count-first layout.
        buf.m_130130_(MAGIC);
        buf.m_130130_(SCHEMA);
        buf.writeBoolean(pkt.partial);
        buf.m_130130_(pkt.defs.size());
        for (HologramDef d : pkt.defs) {
            buf.m_130077_(d.id);
            buf.m_130070_(d.alias == null ? "" : d.alias);
            buf.writeBoolean(d.privateToEntity);
            // A null dimension is sent as the location of Level.f_46428_, so decode, which always
            // reads a location, finds one.
            ResourceLocation dim = d.dim == null ? Level.f_46428_.m_135782_() : d.dim.m_135782_();
            buf.m_130085_(dim);
            buf.writeBoolean(d.billboard);
            buf.writeFloat(d.fixedYawDeg);
            buf.m_130068_(d.anchor);
            buf.m_236821_(d.anchorEntity, (b, v) -> b.m_130077_(v));
            buf.writeDouble(d.x);
            buf.writeDouble(d.y);
            buf.writeDouble(d.z);
            buf.writeDouble(d.offX);
            buf.writeDouble(d.offY);
            buf.writeDouble(d.offZ);
            buf.writeFloat(d.scale);
            buf.writeDouble(d.range);
            buf.writeDouble(d.boxWidth);
            buf.writeDouble(d.boxHeight);
            buf.m_130130_(d.lines.size());
            // Null lines are written as empty strings, and the count written first still includes
            // them, so decode reads the same number back.
            for (String s : d.lines) buf.m_130070_(s == null ? "" : s);

            // Buttons
            buf.m_130130_(d.buttons.size());
            for (HologramDef.ButtonDef b : d.buttons) {
                // A null ButtonDef is written as two empty strings and comes back as a ButtonDef
                // with an empty id and label.
                buf.m_130070_(b == null || b.id == null ? "" : b.id);
                buf.m_130070_(b == null || b.label == null ? "" : b.label);
            }

            // Apps
            buf.m_130130_(d.apps.size());
            for (String a : d.apps) buf.m_130070_(a == null ? "" : a);
            // Rows and columns are raised to at least 1 on the way out: a stored 0 or -3 is sent
            // as 1.
            buf.m_130130_(Math.max(1, d.rows));
            buf.m_130130_(Math.max(1, d.cols));

            // A missing panel style is sent as an empty tag, which decode passes to
            // PanelStyle.load like any other tag.
            CompoundTag style = new CompoundTag();
            if (d.panelStyle != null) d.panelStyle.saveTo(style);
            buf.m_130079_(style);

            buf.m_130130_(d.widgets.size());
            for (PanelWidget w : d.widgets) {
                CompoundTag wt = new CompoundTag();
                w.saveTo(wt);
                buf.m_130079_(wt);
            }

            CompoundTag meta = new CompoundTag();
            if (d.meta != null) {
                for (var e : d.meta.entrySet()) {
                    // Entries with null or empty keys are dropped and null values become empty
                    // strings, so the tag holds only non-null string pairs.
                    if (e.getKey() == null || e.getKey().isEmpty()) continue;
                    // Never replicate server-only permission encodings to clients.
                    if (isServerOnlyMetaKey(e.getKey())) continue;
                    meta.m_128359_(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            buf.m_130079_(meta);
        }
    }

    public static S2C_SyncHolograms decode(FriendlyByteBuf buf) {
        int first = buf.m_130242_();
        boolean partial = false;
        int schema;
        int n;
        // Versioned stream: schema 4 and later carry the partial flag before the count, while
        // older versioned streams leave partial false, which means a full replace.
        if (first == MAGIC) {
            schema = buf.m_130242_();
            if (schema >= 4) {
                partial = buf.readBoolean();
            }
            n = buf.m_130242_();
        } else {
            // Legacy: first int was the count.
            schema = 1;
            // Legacy streams are treated as schema 1, which turns off the alias, privateToEntity
            // and meta reads below.
            n = first;
        }
        n = saneCount(n, 2048, "hologram");
        List<HologramDef> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            UUID id = buf.m_130259_();
            // alias, privateToEntity and meta exist only from schema 3 on. For schemas 1 and 2,
            // alias becomes empty, privateToEntity false, and meta stays null, so d.meta is left
            // untouched.
            String alias = schema >= 3 ? buf.m_130277_() : "";

            // The && short-circuits, so no boolean is taken from the buffer for older schemas;
            // reading it unconditionally would shift every later field.
            boolean privateToEntity = schema >= 3 && buf.readBoolean();

            ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, buf.m_130281_());
            boolean billboard = buf.readBoolean();
            float fixedYawDeg = buf.readFloat();
            HologramDef.AnchorType anchor = buf.m_130066_(HologramDef.AnchorType.class);
            UUID anchorEntity = buf.m_236868_(b -> b.m_130259_());
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            double ox = buf.readDouble();
            double oy = buf.readDouble();
            double oz = buf.readDouble();
            float scale = buf.readFloat();
            double range = buf.readDouble();
            double bw = buf.readDouble();
            double bh = buf.readDouble();
            // Each per-hologram count is capped before its list is sized: 1024 for lines, buttons
            // and apps, and 4096 for widgets.
            int lc = saneCount(buf.m_130242_(), 1024, "line");
            List<String> lines = new ArrayList<>(lc);
            for (int j = 0; j < lc; j++) lines.add(buf.m_130277_());

            // Buttons
            int bc = saneCount(buf.m_130242_(), 1024, "button");
            List<HologramDef.ButtonDef> btns = new ArrayList<>(bc);
            // Java evaluates arguments left to right, so the first string read is the id and the
            // second the label, matching encode's order.
            for (int j = 0; j < bc; j++) btns.add(new HologramDef.ButtonDef(buf.m_130277_(), buf.m_130277_()));

            // Apps
            int ac = saneCount(buf.m_130242_(), 1024, "app");
            List<String> apps = new ArrayList<>(ac);
            for (int j = 0; j < ac; j++) apps.add(buf.m_130277_());
            // rows and cols are taken as sent, without the clamp that encode applies; handle
            // clamps them again when it builds the client object.
            int rows = buf.m_130242_();
            int cols = buf.m_130242_();

            // A null style tag is swapped for an empty one, so PanelStyle.load always gets a tag.
            CompoundTag styleTag = buf.m_130260_();
            PanelStyle style = PanelStyle.load(styleTag == null ? new CompoundTag() : styleTag);

            int wc = saneCount(buf.m_130242_(), 4096, "widget");
            List<PanelWidget> widgets = new ArrayList<>(wc);
            for (int j = 0; j < wc; j++) {
                CompoundTag wt = buf.m_130260_();
                // A null widget tag, or an unknown kind for which Widgets.create returns null, is
                // skipped. The loop still counts it, so the buffer stays aligned, but the widget
                // list can end up shorter than wc.
                if (wt == null) continue;
                // Built-in kinds first, anything else via Widgets.create.
                String kind = wt.m_128461_("kind");
                PanelWidget w;
                // text, button and shape are built directly; any other kind string, including an
                // empty one, goes to Widgets.create.
                switch (kind) {
                    case "text" -> w = new TextWidget();
                    case "button" -> w = new ButtonWidget();
                    case "shape" -> w = new ShapeWidget();
                    default -> w = Widgets.create(kind);
                }
                if (w == null) continue;
                w.loadFrom(wt);
                widgets.add(w);
            }

            CompoundTag meta = null;
            if (schema >= 3) {
                meta = buf.m_130260_();
            }

            HologramDef d = new HologramDef();
            d.id = id;
            d.alias = alias;
            d.privateToEntity = privateToEntity;
            d.dim = dimKey;
            d.billboard = billboard;
            d.fixedYawDeg = fixedYawDeg;
            d.anchor = anchor;
            d.anchorEntity = anchorEntity;
            d.x = x;
            d.y = y;
            d.z = z;
            d.offX = ox;
            d.offY = oy;
            d.offZ = oz;
            d.scale = scale;
            d.rows = rows;
            d.cols = cols;
            d.panelStyle = style;
            // Lists on the fresh HologramDef are cleared before filling, so whatever its
            // constructor put in them is replaced by the wire contents.
            d.widgets.clear();
            d.widgets.addAll(widgets);
            d.range = range;
            d.boxWidth = bw;
            d.boxHeight = bh;
            d.lines.clear();
            d.lines.addAll(lines);
            d.buttons.clear();
            d.buttons.addAll(btns);
            d.apps.clear();
            d.apps.addAll(apps);
            // Meta entries are added with put, so keys already on the fresh def keep their value
            // unless the tag holds the same key.
            if (meta != null) {
                for (String k : meta.m_128431_()) {
                    d.meta.put(k, meta.m_128461_(k));
                }
            }
            list.add(d);
        }
        return new S2C_SyncHolograms(list, partial);
    }

    public static void handle(S2C_SyncHolograms pkt, PacketContext ctx) {
        ctx.enqueue(() -> {
            // Conversion and apply share one try. An exception during conversion leaves the client
            // set untouched, while one partway through the upsert loop leaves the earlier
            // holograms already upserted.
            try {
                List<ClientHologram> client = new ArrayList<>(pkt.defs.size());
                for (HologramDef d : pkt.defs) {
                    List<ClientHologram.ClientHologramButton> btns = new ArrayList<>(d.buttons.size());
                    for (HologramDef.ButtonDef b : d.buttons) {
                        btns.add(new ClientHologram.ClientHologramButton(b.id, b.label));
                    }
                    // Lines, apps and widgets are copied into new lists and meta into Map.copyOf,
                    // so the client object does not share those collections with the packet. Rows
                    // and cols are clamped to at least 1 again, because decode keeps the raw
                    // values.
                    client.add(new ClientHologram(
                            d.id,
                            d.alias,
                            Map.copyOf(d.meta),
                            d.billboard,
                            d.fixedYawDeg,
                            d.anchor,
                            d.anchorEntity,
                            new Vec3(d.offX, d.offY, d.offZ),
                            d.privateToEntity,
                            d.dim,
                            new Vec3(d.x, d.y, d.z),
                            new ArrayList<>(d.lines),
                            btns,
                            new ArrayList<>(d.apps),
                            d.scale,
                            d.range,
                            d.boxWidth,
                            d.boxHeight,
                            Math.max(1, d.rows),
                            Math.max(1, d.cols),
                            d.panelStyle,
                            new ArrayList<>(d.widgets)
                    ));
                }

                // Partial packets hand each hologram to HologramClientManager.upsert in order;
                // full packets pass the whole list to replaceAll instead.
                if (pkt.partial) {
                    // Incremental update: insert/replace specific holograms.
                    for (ClientHologram h : client) {
                        HologramClientManager.upsert(h);
                    }
                } else {
                    HologramClientManager.replaceAll(client);
                }
            } catch (Throwable t) {
                // Never allow a client-side render/apply exception to drop the connection.
                LOGGER.error("Failed applying hologram sync packet; ignoring to avoid disconnect", t);
            }
        });
    }
}
