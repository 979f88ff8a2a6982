// Stand-in for Minecraft 1.20.1 net.minecraft.stats.Stats: plain replacement of the members this mod calls.
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The stat types and the custom stats; the custom stat ids are registered into BuiltInRegistries.CUSTOM_STAT. */
public final class Stats {
    private Stats() {
    }

    /** CUSTOM: the stat type of the custom stats */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>(new ResourceLocation("custom"));
    /** PLAY_TIME (ticks played; the server adds one per tick) */
    public static final ResourceLocation f_144255_ = makeCustomStat("play_time");
    /** PLAYER_KILLS */
    public static final ResourceLocation f_12938_ = makeCustomStat("player_kills");
    /** MOB_KILLS */
    public static final ResourceLocation f_12936_ = makeCustomStat("mob_kills");
    /** DEATHS */
    public static final ResourceLocation f_12935_ = makeCustomStat("deaths");

    private static ResourceLocation makeCustomStat(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        Registry.register(BuiltInRegistries.f_256771_, id, id);
        return id;
    }
}
