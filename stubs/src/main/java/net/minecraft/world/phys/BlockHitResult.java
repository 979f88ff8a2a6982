// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.BlockHitResult: plain replacement of the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A ray that hit a block (or, made by {@link #m_82426_}, missed every block). */
public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final Direction direction;
    private final BlockPos blockPos;

    /** host-side: a hit on face {@code direction} of the block at {@code pos}, at the point {@code location} */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos) {
        this(false, location, direction, pos);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos pos) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = pos;
    }

    /** miss(location, direction, pos): a ray that ended at {@code location} without hitting a block */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, location, direction, pos);
    }

    /** getBlockPos() */
    public BlockPos m_82425_() {
        return blockPos;
    }

    /** getType(): BLOCK, or MISS for a miss */
    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
