// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.DoorBlock: plain replacement of the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A door: a solid block with an OPEN property; a two-block door is this block placed twice, one above the other. */
public class DoorBlock extends Block {
    /** new DoorBlock() */
    public DoorBlock() {
        super(true, BlockStateProperties.f_61446_);
    }

    /**
     * setOpen(entity, level, state, pos, open): opens or closes the door at pos (flags 10, as in the game); the other
     * half of a two-block door follows as the game's neighbour update makes it. The door's sound is not played.
     */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.m_60734_() != this || state.m_61143_(BlockStateProperties.f_61446_) == open) return;
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 10);
        for (BlockPos other : new BlockPos[] {pos.m_7494_(), pos.m_7495_()}) {
            BlockState st = level.m_8055_(other);
            if (st.m_60734_() == this) level.m_7731_(other, st.m_61124_(BlockStateProperties.f_61446_, open), 10);
        }
    }
}
