// Stand-in for Minecraft 1.20.1 net.minecraft.server.Bootstrap: plain replacement of the members this mod calls.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Fills the built-in registries by loading the classes that register the vanilla constants. */
public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {
    }

    /** bootStrap(): loads blocks, items, entity types, effects, stats, sounds, particles into their registries (once) */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (Object constant : new Object[] {Blocks.AIR, EntityType.PLAYER, Items.f_41852_, MobEffects.MOVEMENT_SPEED,
                Stats.f_12988_, SoundEvents.f_12490_, ParticleTypes.HAPPY_VILLAGER}) {
            Objects.requireNonNull(constant);
        }
    }
}
