// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.BlockStateProperties: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** The shared block-state properties. */
public final class BlockStateProperties {
    private BlockStateProperties() {
    }

    /** OPEN: doors, trapdoors, fence gates, barrels */
    public static final BooleanProperty f_61446_ = BooleanProperty.create("open");
    /** host-side: POWERED (levers; a powered lever gives a redstone signal of 15) */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
}
