// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleOptions: plain replacement of the members this mod calls.
package net.minecraft.core.particles;

/** A particle with its parameters, as sent to clients. */
public interface ParticleOptions {
}
