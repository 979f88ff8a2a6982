package com.dorsalin.advancedinteractions.forge;

import com.dorsalin.advancedinteractions.config.ConfigSpec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Builds the Forge {@link ForgeConfigSpec} mirroring the shared
 * {@link ConfigSpec}, and copies loaded values back into the shared values.
 */
public final class ForgeConfigBridge {

    private ForgeConfigBridge() {
    }

    private static ForgeConfigSpec spec; // non-null once build() runs
    // shared ConfigValue -> its Forge twin (both carry the same dotted path).
    private static final Map<ConfigSpec.ConfigValue<?>, ForgeConfigSpec.ConfigValue<?>> VALUES =
            new LinkedHashMap<>();

    public static ForgeConfigSpec build(ConfigSpec shared) {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        for (ConfigSpec.ConfigValue<?> v : shared.values()) {
            if (!v.comment.isEmpty()) b.comment(v.comment.toArray(new String[0]));
            ForgeConfigSpec.ConfigValue<?> forgeValue = switch (v.kind) {
                case BOOLEAN -> b.define(v.path, (Boolean) v.defaultValue);
                case INT -> b.defineInRange(v.path, (int) v.defaultValue, (int) v.min, (int) v.max);
                case DOUBLE -> b.defineInRange(v.path, (double) v.defaultValue, v.min, v.max);
                case STRING_LIST -> b.defineList(v.path, castList(v.defaultValue), o -> o instanceof String);
            };
            VALUES.put(v, forgeValue);
        }
        spec = b.build();
        return spec;
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object o) {
        return (List<String>) o;
    }

    public static void onConfig(ModConfigEvent event) {
        if (event.getConfig().getSpec() != spec) return;
        // Forge -> shared: copy every value on load or reload.
        VALUES.forEach((shared, forge) -> shared.set(forge.get()));
    }
}
