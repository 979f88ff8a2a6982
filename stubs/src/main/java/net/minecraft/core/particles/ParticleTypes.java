// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleTypes: plain replacement of the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * host-side: the few vanilla particle types a host world offers (the simple ones the mod's click options accept),
 * registered into BuiltInRegistries.PARTICLE_TYPE under their minecraft ids when this class loads.
 */
public final class ParticleTypes {
    private ParticleTypes() {
    }

    /** minecraft:happy_villager */
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    /** minecraft:end_rod */
    public static final SimpleParticleType END_ROD = register("end_rod");
    /** minecraft:crit */
    public static final SimpleParticleType CRIT = register("crit");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.f_257034_, new ResourceLocation("minecraft", name),
                new SimpleParticleType());
    }
}
