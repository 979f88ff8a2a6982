// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.FurnaceBlockEntity: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The furnace's block entity. */
public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    /** new FurnaceBlockEntity(pos, state) */
    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
