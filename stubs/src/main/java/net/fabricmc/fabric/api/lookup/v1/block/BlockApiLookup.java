// Stand-in for Fabric API net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Finds an API A (an item storage, ...) of the block at a position, for a context C (a side, ...). */
public final class BlockApiLookup<A, C> {
    private final List<BlockApiProvider<A, C>> fallbacks = new CopyOnWriteArrayList<>();

    /** host-side: a lookup without providers */
    public BlockApiLookup() {
    }

    /** registerFallback(provider): asked for every block, in registration order */
    public void registerFallback(BlockApiProvider<A, C> provider) {
        fallbacks.add(provider);
    }

    /** find(world, pos, state, blockEntity, context): the first provider's answer, or null */
    public A find(Level world, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        for (BlockApiProvider<A, C> p : fallbacks) {
            A api = p.find(world, pos, state, blockEntity, context);
            if (api != null) return api;
        }
        return null;
    }

    /** A provider of the API for blocks. */
    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(Level world, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }
}
