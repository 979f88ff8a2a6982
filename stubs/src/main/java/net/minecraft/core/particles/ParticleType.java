// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleType: plain replacement of the members this mod calls.
package net.minecraft.core.particles;

/** A kind of particle, registered in {@code BuiltInRegistries.PARTICLE_TYPE} (its id is its registry key). */
public abstract class ParticleType<T extends ParticleOptions> {
    /** host-side: a particle type */
    protected ParticleType() {}
}
