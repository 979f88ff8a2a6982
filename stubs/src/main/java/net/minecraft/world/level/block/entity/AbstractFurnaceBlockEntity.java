// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A furnace-like block entity: slots 0 input, 1 fuel, 2 result, plus the burn and cook timers. The stand-in does
 * not smelt by itself: a host sets the timers.
 */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.f_41583_);
    private int litTime;
    private int cookingProgress;
    private int cookingTotalTime;

    /** new AbstractFurnaceBlockEntity(pos, state) */
    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** host-side: ticks of fuel left in the burning item */
    public void setBurnTime(int ticks) {
        this.litTime = ticks;
        m_6596_();
    }

    /** host-side: ticks the current item has cooked, out of the ticks it needs */
    public void setCookTime(int progress, int total) {
        this.cookingProgress = progress;
        this.cookingTotalTime = total;
        m_6596_();
    }

    /** saveAdditional(tag): BurnTime, CookTime and CookTimeTotal (ints here; the game writes shorts) */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("BurnTime", litTime);
        tag.m_128405_("CookTime", cookingProgress);
        tag.m_128405_("CookTimeTotal", cookingTotalTime);
    }

    /** getContainerSize(): 3 */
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
        if (stack.m_41613_() > stack.m_41741_()) stack.setCount(stack.m_41741_());
        m_6596_();
    }
}
