// Stand-in for Fabric API net.fabricmc.fabric.api.event.player.UseBlockCallback: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A player uses (right-clicks) a block. The first listener that answers other than PASS decides; anything but
 * PASS stops the block's own use.
 */
@FunctionalInterface
public interface UseBlockCallback {
    /** EVENT */
    Event<UseBlockCallback> EVENT = new Event<>(ls -> (player, world, hand, hit) -> {
        for (UseBlockCallback l : ls) {
            InteractionResult r = l.interact(player, world, hand, hit);
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level world, InteractionHand hand, BlockHitResult hitResult);
}
