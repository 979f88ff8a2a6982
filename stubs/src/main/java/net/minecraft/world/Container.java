// Stand-in for Minecraft 1.20.1 net.minecraft.world.Container: plain replacement of the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Something with numbered item slots (a chest, a furnace, a player's inventory). */
public interface Container {
    /** getContainerSize(): number of slots */
    int m_6643_();

    /** getItem(slot): the stack in the slot (the empty stack for an empty slot) */
    ItemStack m_8020_(int slot);

    /** setItem(slot, stack) */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged(): marks the contents changed */
    void m_6596_();
}
