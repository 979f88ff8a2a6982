package com.dorsalin.advancedinteractions.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.PlayerEditing;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.templates.TemplateManager;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side factory: turn a hologram TEMPLATE (a snapshot JSON) into a live
 * hologram instantly.
 *
 * <p>Placement checks, unique alias, dimension, the registry and client sync
 * are handled here.</p>
 */
public final class HologramFactory {
    private HologramFactory() {}

    /**
     * Result of {@link #createFromJson}. Exactly one of {@code id} / {@code problem}
     * is set: a new live hologram, or the reason placement was refused.
     */
    public record Created(UUID id, String alias, String problem) {}

    /**
     * Place a hologram from a RAW snapshot-template JSON string — no template id
     * involved. Non-snapshot templates are refused.
     *
     * @param owner    who created it
     * @param level    the dimension to place it in
     * @param above    the block its overlay floats above
     * @param height   blocks above {@code above} to hover at
     * @param alias    wanted alias ({@code null}/blank uses "holo"; clashes get {@code _2}…)
     * @param template the snapshot template JSON text
     * @param links    named → {@link BlockPos} bindings baked into the hologram;
     *                 may be {@code null} (empty).
     */
    public static Created createFromJson(ServerPlayer owner, ServerLevel level, BlockPos above,
                                         double height, String alias, String template,
                                         Map<String, BlockPos> links) {
        return createFromJson(owner, level, above, height, alias, template, links, Float.NaN);
    }

    /** {@link #createFromJson} with an explicit {@code yawDeg}: {@link Float#NaN} = billboard, else fixed rotation degrees. */
    public static Created createFromJson(ServerPlayer owner, ServerLevel level, BlockPos above,
                                         double height, String alias, String template,
                                         Map<String, BlockPos> links, float yawDeg) {
        JsonObject json;
        try { json = JsonParser.parseString(template).getAsJsonObject(); }
        catch (Exception e) { return new Created(null, null, "The hologram template is damaged: " + e.getMessage()); }
        return create(owner, level, above, height, alias, json, "inline", links, yawDeg);
    }

    /**
     * Place a hologram from a saved template id. Fails if the template doesn't
     * exist or is not a snapshot template. Same return contract as
     * {@link #createFromJson}.
     */
    public static Created createFromTemplate(ServerPlayer owner, ServerLevel level, BlockPos above,
                                             double height, String alias, String templateId,
                                             Map<String, BlockPos> links) {
        return createFromTemplate(owner, level, above, height, alias, templateId, links, Float.NaN);
    }

    /** {@link #createFromTemplate} with a rotation control ({@link #createFromJson} yaw contract). */
    public static Created createFromTemplate(ServerPlayer owner, ServerLevel level, BlockPos above,
                                             double height, String alias, String templateId,
                                             Map<String, BlockPos> links, float yawDeg) {
        JsonObject json = TemplateManager.json(templateId);
        if (json == null) return new Created(null, null, "There's no hologram template named '" + templateId + "'.");
        return create(owner, level, above, height, alias, json, templateId, links, yawDeg);
    }

    /**
     * Adopt an EXISTING hologram that has a link named {@code linkName} at
     * {@code pos} (in {@code level}'s dimension, or any when the link has none).
     * Holograms owned by someone else are skipped. The hologram is handed to
     * {@code owner} and marked as fixed to that link. First match wins.
     *
     * @return the hologram's UUID, or {@code null} if no adoptable hologram carries that link
     */
    public static UUID adopt(ServerPlayer owner, ServerLevel level, BlockPos pos, String linkName, String madeBy) {
        if (owner == null || level == null || pos == null || linkName == null) return null;
        HologramSavedData data = HologramSavedData.get(level);
        for (HologramDef def : data.all()) {
            if (def.owner != null && !def.owner.equals(owner.m_20148_())) continue; // someone else's
            boolean points = def.links.stream().anyMatch(a -> a.name().equalsIgnoreCase(linkName)
                    && a.pos().equals(pos) && (a.dim() == null || a.dim().equals(level.m_46472_())));
            if (!points) continue;
            def.owner = owner.m_20148_();
            def.meta.put("madeBy", (madeBy == null || madeBy.isBlank()) ? "adopted" : madeBy);
            def.meta.put("links.fixed", linkName);
            data.m_77762_();
            C2S_RequestSync.serverPushAll(owner.m_20194_());
            return def.id;
        }
        return null;
    }

    /** Whether a hologram with this id exists (in any dimension). */
    public static boolean exists(MinecraftServer server, UUID id) {
        return id != null && HologramSavedData.findAnywhere(server, id) != null;
    }

    /**
     * Delete a hologram by id (any dimension). Returns whether one was found
     * and removed.
     */
    public static boolean delete(MinecraftServer server, UUID id) {
        HologramSavedData.Located loc = id == null ? null : HologramSavedData.findAnywhere(server, id);
        if (loc == null) return false;
        loc.data().remove(id);
        loc.data().m_77762_();
        C2S_RequestSync.serverPushAll(server);
        return true;
    }

    private static Created create(ServerPlayer owner, ServerLevel level, BlockPos above,
                                  double height, String wantedAlias, JsonObject template, String templateId,
                                  Map<String, BlockPos> links, float yawDeg) {
        if (owner == null || level == null || above == null) return new Created(null, null, "Missing player or position.");
        if (!PlayerEditing.enabled())
            return new Created(null, null, "Player holograms are turned off on this server.");
        if (!TemplateManager.isSnapshotJson(template))
            return new Created(null, null, "The template must be a snapshot template.");

        // Check the placement rules for the spot.
        String why = Ownership.placeProblem(owner, level, above.m_7494_());
        if (why != null) return new Created(null, null, why);

        HologramSavedData data = HologramSavedData.get(level);
        String base = ((wantedAlias == null || wantedAlias.isBlank()) ? "holo" : wantedAlias)
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.\\-+]", "_");
        if (base.length() > 40) base = base.substring(0, 40);
        String alias = base;
        for (int n = 2; data.isAliasTaken(alias, null); n++) alias = base + "_" + n;

        // Placement is at the overlay block (above) + height, centred on the block.
        HologramDef target = new HologramDef();
        target.alias = alias;
        target.dim = level.m_46472_();
        target.x = above.m_123341_() + 0.5; target.y = above.m_123342_() + height; target.z = above.m_123343_() + 0.5;
        target.billboard = Float.isNaN(yawDeg);                   // NaN → face the viewer
        if (!target.billboard) target.fixedYawDeg = yawDeg;       // else keep the exact rotation

        TemplateManager.Built r = TemplateManager.buildFromSnapshotJson(template, target, templateId);
        if (r.error() != null) return new Created(null, null, r.error());
        HologramDef def = r.def();

        def.owner = owner.m_20148_();
        def.locked = false;
        def.hidden = false;
        // Replace any links from the template with the given ones.
        def.links.clear();
        if (links != null) links.forEach((nm, bp) ->
                def.links.add(new HologramDef.BlockLink(nm, level.m_46472_(), bp.m_7949_())));
        // Re-apply the caller's rotation model to the built def.
        def.billboard = target.billboard;
        def.fixedYawDeg = target.fixedYawDeg;
        def.meta.put("madeBy", templateId == null ? "inline" : templateId);
        if (links != null && !links.isEmpty()) {
            def.meta.put("links.fixed", String.join(",", links.keySet()));
        } else def.meta.remove("links.fixed");

        String bad = PlayerEditing.validateNew(owner, def);
        if (bad != null) return new Created(null, null, bad);
        data.put(def);
        data.m_77762_();
        C2S_RequestSync.serverPushAll(owner.m_20194_());
        return new Created(def.id, def.alias, null);
    }
}
