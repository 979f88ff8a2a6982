// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.Registries: plain replacement of the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The keys of the game's registries. */
public final class Registries {
    private Registries() {}

    /** DIMENSION: keys of levels (minecraft:overworld, minecraft:the_nether, ...) */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");

    // host-side: the keys of the registries in BuiltInRegistries (the game's Registries.ITEM, ...)
    static final ResourceKey<Registry<Item>> ITEM = key("item");
    static final ResourceKey<Registry<Block>> BLOCK = key("block");
    static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = key("entity_type");
    static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = key("mob_effect");
    static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPE = key("particle_type");
    static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT = key("sound_event");
    static final ResourceKey<Registry<ResourceLocation>> CUSTOM_STAT = key("custom_stat");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation(name));
    }
}
