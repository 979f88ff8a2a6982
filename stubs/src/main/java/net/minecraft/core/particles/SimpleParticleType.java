// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.SimpleParticleType: plain replacement of the members this mod calls.
package net.minecraft.core.particles;

/** A particle type without parameters: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    /** host-side: a parameterless particle type (register it into BuiltInRegistries.PARTICLE_TYPE) */
    public SimpleParticleType() {}
}
