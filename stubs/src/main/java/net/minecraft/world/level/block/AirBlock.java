// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.AirBlock: plain replacement of the members this mod calls.
package net.minecraft.world.level.block;

/** Air: the block of every empty position. */
public class AirBlock extends Block {
    /** new AirBlock() */
    public AirBlock() {
        super(false);
    }
}
