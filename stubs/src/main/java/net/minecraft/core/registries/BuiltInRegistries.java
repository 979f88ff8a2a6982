// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.BuiltInRegistries: plain replacement of the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The game's static registries. They start empty; the classes that own the constants (Items, Blocks,
 * EntityType, MobEffects, SoundEvents, Stats, ...) fill them through {@link Registry#register} when they load.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** MOB_EFFECT */
    public static final Registry<MobEffect> f_256974_ = create(Registries.MOB_EFFECT, null);
    /** ITEM (defaulted: unknown ids give minecraft:air) */
    public static final Registry<Item> f_257033_ = create(Registries.ITEM, "air");
    /** BLOCK (defaulted: unknown ids give minecraft:air) */
    public static final Registry<Block> f_256975_ = create(Registries.BLOCK, "air");
    /** ENTITY_TYPE (defaulted: unknown ids give minecraft:pig) */
    public static final Registry<EntityType<?>> f_256780_ = create(Registries.ENTITY_TYPE, "pig");
    /** PARTICLE_TYPE */
    public static final Registry<ParticleType<?>> f_257034_ = create(Registries.PARTICLE_TYPE, null);
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = create(Registries.SOUND_EVENT, null);
    /** CUSTOM_STAT: the ids of the custom statistics (minecraft:play_time, ...) */
    public static final Registry<ResourceLocation> f_256771_ = create(Registries.CUSTOM_STAT, null);

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultPath) {
        return new MappedRegistry<>(key, defaultPath == null ? null : new ResourceLocation(defaultPath));
    }
}
