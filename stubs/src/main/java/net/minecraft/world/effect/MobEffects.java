// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffects: plain replacement of the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** host-side: vanilla status effects, registered into BuiltInRegistries.MOB_EFFECT when this class loads. */
public final class MobEffects {
    private MobEffects() {
    }

    /** minecraft:speed */
    public static final MobEffect MOVEMENT_SPEED = register("speed");
    /** minecraft:slowness */
    public static final MobEffect MOVEMENT_SLOWDOWN = register("slowness");
    /** minecraft:haste */
    public static final MobEffect DIG_SPEED = register("haste");
    /** minecraft:strength */
    public static final MobEffect DAMAGE_BOOST = register("strength");
    /** minecraft:jump_boost */
    public static final MobEffect JUMP = register("jump_boost");
    /** minecraft:regeneration */
    public static final MobEffect REGENERATION = register("regeneration");
    /** minecraft:resistance */
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance");
    /** minecraft:fire_resistance */
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance");
    /** minecraft:invisibility */
    public static final MobEffect INVISIBILITY = register("invisibility");
    /** minecraft:night_vision */
    public static final MobEffect NIGHT_VISION = register("night_vision");
    /** minecraft:poison */
    public static final MobEffect POISON = register("poison");
    /** minecraft:glowing */
    public static final MobEffect GLOWING = register("glowing");

    private static MobEffect register(String name) {
        return Registry.register(BuiltInRegistries.f_256974_, new ResourceLocation("minecraft", name), new MobEffect());
    }
}
