// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks: plain replacement of the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * host-side: the vanilla blocks a host world is built from, registered into BuiltInRegistries.BLOCK under their
 * minecraft ids when this class loads (the mod itself looks blocks up by id only).
 */
public final class Blocks {
    private Blocks() {
    }

    /** minecraft:air */
    public static final Block AIR = register("air", new AirBlock());
    /** minecraft:stone */
    public static final Block STONE = register("stone", new Block(true));
    /** minecraft:dirt */
    public static final Block DIRT = register("dirt", new Block(true));
    /** minecraft:grass_block */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true));
    /** minecraft:oak_planks */
    public static final Block OAK_PLANKS = register("oak_planks", new Block(true));
    /** minecraft:glass */
    public static final Block GLASS = register("glass", new Block(true));
    /** minecraft:diamond_block */
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(true));
    /** minecraft:chest (27 slots) */
    public static final Block CHEST = register("chest", new ChestBlock());
    /** minecraft:furnace (input, fuel, result) */
    public static final Block FURNACE = register("furnace", new Block(true) {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new FurnaceBlockEntity(pos, state);
        }
    });
    /** minecraft:oak_sign */
    public static final Block OAK_SIGN = register("oak_sign", new Block(false) {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new SignBlockEntity(pos, state);
        }
    });
    /** minecraft:oak_door */
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());
    /** minecraft:oak_trapdoor (has OPEN, is not a door) */
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new Block(true, BlockStateProperties.f_61446_));
    /** minecraft:lever (signal 15 while powered) */
    public static final Block LEVER = register("lever", new Block(false, BlockStateProperties.POWERED) {
        @Override
        public int getSignal(BlockState state) {
            return state.m_61143_(BlockStateProperties.POWERED) ? 15 : 0;
        }
    });
    /** minecraft:redstone_block (signal 15) */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(true) {
        @Override
        public int getSignal(BlockState state) {
            return 15;
        }
    });

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", name), block);
    }
}
