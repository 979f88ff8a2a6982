// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.PlayerInteractEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

/** Game-bus events: a player clicks a block (posted on both the client and the server side). */
public class PlayerInteractEvent extends PlayerEvent {
    private final Level level;
    private final BlockPos pos;
    private InteractionResult cancellationResult;

    /** new PlayerInteractEvent(player, level, pos) */
    protected PlayerInteractEvent(Player player, Level level, BlockPos pos) {
        super(player);
        this.level = level;
        this.pos = pos;
    }

    /** getLevel(): the level the player is in */
    public Level getLevel() {
        return level;
    }

    /** getPos(): the clicked block */
    public BlockPos getPos() {
        return pos;
    }

    /** setCancellationResult(result): what the click returns when canceled */
    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** Right click on a block; canceling stops the use. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        /** new RightClickBlock(player, level, pos) (host side) */
        public RightClickBlock(Player player, Level level, BlockPos pos) {
            super(player, level, pos);
        }
    }

    /** Left click (start of breaking) on a block; canceling stops it. */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        /** new LeftClickBlock(player, level, pos) (host side) */
        public LeftClickBlock(Player player, Level level, BlockPos pos) {
            super(player, level, pos);
        }
    }
}
