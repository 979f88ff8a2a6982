// Stand-in for Forge 1.20.1 net.minecraftforge.items.IItemHandler: plain replacement of the members this mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** The item slots of a container, as the ITEM_HANDLER capability hands them out. */
public interface IItemHandler {
    /** getSlots(): number of slots */
    int getSlots();

    /** getStackInSlot(slot): the stack in the slot (not to be modified) */
    ItemStack getStackInSlot(int slot);
}
