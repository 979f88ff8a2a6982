// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffect: plain replacement of the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of status effect (speed, poison, ...). Its id is its key in BuiltInRegistries.MOB_EFFECT. */
public class MobEffect {
    /** host-side: a new effect kind (register it to give it an id) */
    public MobEffect() {
    }

    /** toString(): the registry id */
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256974_.m_7981_(this));
    }
}
