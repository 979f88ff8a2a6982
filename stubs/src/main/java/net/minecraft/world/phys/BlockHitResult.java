// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.BlockHitResult: plain replacement of the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray that hit a block. */
public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    /** host-side: a hit of the block at {@code pos}, at the point {@code location} */
    public BlockHitResult(Vec3 location, BlockPos pos) {
        super(location);
        this.blockPos = pos;
    }

    /** getBlockPos() */
    public BlockPos m_82425_() {
        return blockPos;
    }

    /** getType(): BLOCK */
    @Override
    public Type m_6662_() {
        return Type.BLOCK;
    }
}
