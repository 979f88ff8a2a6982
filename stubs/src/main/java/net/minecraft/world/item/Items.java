// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items: plain replacement of the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The vanilla items, registered into BuiltInRegistries.ITEM under their minecraft ids when this class loads.
 * Only AIR is named by the mod; the others (Mojang names) are what a host world hands out. Block items share
 * the id of their block, so Block.asItem finds them.
 */
public final class Items {
    private Items() {
    }

    /** AIR (minecraft:air) */
    public static final Item f_41852_ = register("air", new Item());

    // host-side: block items
    /** minecraft:stone */
    public static final Item STONE = register("stone", new Item());
    /** minecraft:dirt */
    public static final Item DIRT = register("dirt", new Item());
    /** minecraft:grass_block */
    public static final Item GRASS_BLOCK = register("grass_block", new Item());
    /** minecraft:oak_planks */
    public static final Item OAK_PLANKS = register("oak_planks", new Item());
    /** minecraft:glass */
    public static final Item GLASS = register("glass", new Item());
    /** minecraft:diamond_block */
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item());
    /** minecraft:chest */
    public static final Item CHEST = register("chest", new Item());
    /** minecraft:furnace */
    public static final Item FURNACE = register("furnace", new Item());
    /** minecraft:oak_sign */
    public static final Item OAK_SIGN = register("oak_sign", new Item(16));
    /** minecraft:oak_door */
    public static final Item OAK_DOOR = register("oak_door", new Item());
    /** minecraft:oak_trapdoor */
    public static final Item OAK_TRAPDOOR = register("oak_trapdoor", new Item());
    /** minecraft:lever */
    public static final Item LEVER = register("lever", new Item());
    /** minecraft:redstone_block */
    public static final Item REDSTONE_BLOCK = register("redstone_block", new Item());

    // host-side: materials, food, tools
    /** minecraft:diamond */
    public static final Item DIAMOND = register("diamond", new Item());
    /** minecraft:emerald */
    public static final Item EMERALD = register("emerald", new Item());
    /** minecraft:gold_ingot */
    public static final Item GOLD_INGOT = register("gold_ingot", new Item());
    /** minecraft:iron_ingot */
    public static final Item IRON_INGOT = register("iron_ingot", new Item());
    /** minecraft:coal */
    public static final Item COAL = register("coal", new Item());
    /** minecraft:apple */
    public static final Item APPLE = register("apple", new Item());
    /** minecraft:bread */
    public static final Item BREAD = register("bread", new Item());
    /** minecraft:ender_pearl */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(16));
    /** minecraft:diamond_sword */
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1));

    // host-side: armour (defense points as in the game)
    /** minecraft:iron_helmet */
    public static final Item IRON_HELMET = register("iron_helmet", new ArmorItem(EquipmentSlot.HEAD, 2));
    /** minecraft:iron_chestplate */
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(EquipmentSlot.CHEST, 6));
    /** minecraft:iron_leggings */
    public static final Item IRON_LEGGINGS = register("iron_leggings", new ArmorItem(EquipmentSlot.LEGS, 5));
    /** minecraft:iron_boots */
    public static final Item IRON_BOOTS = register("iron_boots", new ArmorItem(EquipmentSlot.FEET, 2));

    // host-side: spawn eggs
    /** minecraft:pig_spawn_egg */
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem(EntityType.PIG));
    /** minecraft:cow_spawn_egg */
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", new SpawnEggItem(EntityType.COW));
    /** minecraft:zombie_spawn_egg */
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE));
    /** minecraft:creeper_spawn_egg */
    public static final Item CREEPER_SPAWN_EGG = register("creeper_spawn_egg", new SpawnEggItem(EntityType.CREEPER));

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
