// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.ChestBlock: plain replacement of the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chest: a block with a 27-slot chest block entity. Chests are single (double chests are not modelled). */
public class ChestBlock extends Block {
    /** new ChestBlock() */
    public ChestBlock() {
        super(true);
    }

    /** newBlockEntity(pos, state): a chest block entity */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /** getContainer(chest, state, level, pos, ignoreBlocked): the chest's inventory at pos, or null if there is none */
    public static Container m_51511_(ChestBlock chest, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (level.m_8055_(pos).m_60734_() != chest) return null;
        return level.m_7702_(pos) instanceof ChestBlockEntity c ? c : null;
    }
}
