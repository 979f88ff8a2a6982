// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.item.ItemVariant: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item with its NBT, without a count. */
public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(null, null);

    private final Item item;
    private final CompoundTag nbt;

    private ItemVariant(Item item, CompoundTag nbt) {
        this.item = item;
        this.nbt = nbt;
    }

    /** of(stack): the stack's item and a copy of its NBT; blank for an empty stack */
    public static ItemVariant of(ItemStack stack) {
        if (stack.m_41619_()) return BLANK;
        return new ItemVariant(stack.m_41720_(), stack.getTag() == null ? null : stack.getTag().m_6426_());
    }

    /** isBlank() */
    public boolean isBlank() {
        return item == null;
    }

    /** toStack(count): a new stack of this item and NBT; empty for the blank variant */
    public ItemStack toStack(int count) {
        if (isBlank()) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        if (nbt != null) stack.setTag(nbt.m_6426_());
        return stack;
    }
}
