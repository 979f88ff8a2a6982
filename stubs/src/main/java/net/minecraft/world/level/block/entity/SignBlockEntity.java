// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.SignBlockEntity: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's text (front side). */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();

    /** new SignBlockEntity(pos, state) */
    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getFrontText() */
    public SignText m_277142_() {
        return frontText;
    }

    /** host-side: replaces the front text (the game's setText(text, true)) */
    public void setFrontText(SignText text) {
        this.frontText = text;
        m_6596_();
    }
}
