// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.ChestBlockEntity: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A chest's 27 item slots. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.f_41583_);

    /** new ChestBlockEntity(pos, state) */
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getContainerSize(): 27 */
    @Override
    public int m_6643_() {
        return items.size();
    }

    /** getItem(slot) */
    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    /** setItem(slot, stack): a stack above the slot's limit is cut to it, as in the game */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The game cuts to the container's limit of 64, not to the item's own stack limit as here.
        if (stack.m_41613_() > stack.m_41741_()) stack.setCount(stack.m_41741_());
        m_6596_();
    }
}
