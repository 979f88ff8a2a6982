package com.dorsalin.advancedinteractions.editor;

import com.dorsalin.advancedinteractions.platform.Platform;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * A button-style preset is the visual slice of a style-menu entry — its style compound and optional
 * colour and hover values — stored BY NAME in a dedicated {@code button_styles.nbt} so it can be
 * reapplied to any button without rebuilding the look.
 */
public final class ButtonStylePresets {
    /** A safety net against a runaway client. */
    private static final int MAX_PRESETS = 200;
    /** Presets by name, loaded lazily from disk. */
    private static CompoundTag cache;

    private ButtonStylePresets() {}

    /** The file where presets live: {@code <config>/advancedinteractions/button_styles.nbt}. */
    private static Path file() {
        return Platform.get().configDir().resolve("advancedinteractions").resolve("button_styles.nbt");
    }

    /** Every saved preset, {@code name -> {style, color, hover}}. */
    public static synchronized CompoundTag all() {
        if (cache == null) {
            cache = new CompoundTag();
            try {
                Path f = file();
                if (Files.exists(f)) {
                    CompoundTag t = NbtIo.m_128937_(f.toFile());
                    if (t != null) cache = t;
                }
            } catch (Exception e) {
                LogUtils.getLogger().warn("Couldn't read button_styles.nbt: {}", e.toString());
                // Leaving the cache unset makes the next call retry the read, and makes write()
                // refuse to save, so an unreadable file is never overwritten by an empty set.
                cache = null;
                return new CompoundTag();
            }
        }
        return cache;
    }

    /** Save (or overwrite) a preset. Returns null on success, else a player-facing reason. */
    public static synchronized String save(String name, CompoundTag preset) {
        // Null is rejected before matching; the pattern allows 1 to 32 characters.
        if (name == null || !name.matches("[a-z0-9_\\-]{1,32}")) {
            return "Preset names use a-z, 0-9, - and _ (up to 32).";
        }
        CompoundTag all = all();
        // Overwriting an existing name is allowed even at the cap; only new names count against
        // it.
        if (!all.m_128441_(name) && all.m_128440_() >= MAX_PRESETS) {
            return "Too many presets (" + MAX_PRESETS + ").";
        }
        // Whitelist the keys: a preset is a STYLE, nothing else.
        CompoundTag clean = new CompoundTag();
        clean.m_128365_("style", preset.m_128469_("style").m_6426_());
        if (preset.m_128441_("color")) clean.m_128405_("color", preset.m_128451_("color"));
        if (preset.m_128441_("hover")) clean.m_128405_("hover", preset.m_128451_("hover"));
        all.m_128365_(name, clean);
        return write();
    }

    /** Delete a preset. Returns null on success, else a player-facing reason. */
    public static synchronized String delete(String name) {
        // A missing name returns before write(), leaving the file untouched.
        if (!all().m_128441_(name)) return "No preset named '" + name + "'.";
        all().m_128473_(name);
        return write();
    }

    /**
     * Only called from the synchronized methods, so the cache cannot change while it is written.
     */
    private static String write() {
        // Reached after a failed read, when the caller edited a throwaway compound rather than the
        // cache.
        if (cache == null) return "Couldn't read the existing presets, so nothing was saved.";
        try {
            Path f = file();
            Files.createDirectories(f.getParent());
            NbtIo.m_128944_(cache, f.toFile());
            return null;
        } catch (Exception e) {
            return "Couldn't save presets: " + e.getMessage();
        }
    }
}
