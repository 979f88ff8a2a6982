// Stand-in for Fabric API net.fabricmc.fabric.api.event.player.AttackBlockCallback: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A player attacks (left-clicks) a block. The first listener that answers other than PASS decides; anything but
 * PASS stops the block from being hit.
 */
@FunctionalInterface
public interface AttackBlockCallback {
    /** EVENT */
    Event<AttackBlockCallback> EVENT = new Event<>(ls -> (player, world, hand, pos, direction) -> {
        for (AttackBlockCallback l : ls) {
            InteractionResult r = l.interact(player, world, hand, pos, direction);
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level world, InteractionHand hand, BlockPos pos, Direction direction);
}
