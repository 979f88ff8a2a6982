// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Inventory: plain replacement of the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory. Slots as in the game: 0-8 hotbar and 9-35 the rest ({@link #f_35974_}), 36-39 armour
 * (feet to head), 40 the off hand.
 */
public class Inventory implements Container {
    /** items: the 36 main slots */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    /** armor: feet, legs, chest, head */
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.f_41583_);
    /** selected: the hotbar slot in the main hand (0-8) */
    public int selected;

    /** getSelected(): the stack in the main hand */
    public ItemStack getSelected() {
        return f_35974_.get(selected);
    }

    /** getContainerSize(): 41 */
    @Override
    public int m_6643_() {
        return f_35974_.size() + armor.size() + offhand.size();
    }

    /** getItem(slot) */
    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < f_35974_.size()) return f_35974_.get(slot);
        slot -= f_35974_.size();
        return slot < armor.size() ? armor.get(slot) : offhand.get(slot - armor.size());
    }

    /** setItem(slot, stack) */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < f_35974_.size()) {
            f_35974_.set(slot, stack);
        } else if (slot - f_35974_.size() < armor.size()) {
            armor.set(slot - f_35974_.size(), stack);
        } else {
            offhand.set(slot - f_35974_.size() - armor.size(), stack);
        }
    }

    /** setChanged(): marks the contents changed (nothing to sync to a client in the stand-in) */
    @Override
    public void m_6596_() {
    }

    /** countItem(item): how many of the item are in all slots */
    public int m_18947_(Item item) {
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    /**
     * add(stack): moves the stack into the inventory as the game does (first onto matching stacks: the selected
     * slot, the off hand, then the main slots in order; then into empty main slots), shrinking it by what fit.
     * True if all of it fit.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        boolean moved = false;
        while (!stack.m_41619_()) {
            int slot = slotWithRemainingSpace(stack);
            if (slot >= 0) {
                ItemStack have = m_8020_(slot);
                int n = Math.min(stack.m_41613_(), Math.min(have.m_41741_(), 64) - have.m_41613_());
                have.m_41769_(n);
                stack.m_41774_(n);
            } else {
                slot = freeSlot();
                if (slot < 0) break;
                ItemStack put = stack.m_41777_();
                int n = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), 64));
                put.setCount(n);
                m_6836_(slot, put);
                stack.m_41774_(n);
            }
            moved = true;
        }
        if (moved) m_6596_();
        return stack.m_41619_();
    }

    private int slotWithRemainingSpace(ItemStack stack) {
        int offhandSlot = f_35974_.size() + armor.size();
        if (hasRemainingSpace(m_8020_(selected), stack)) return selected;
        if (hasRemainingSpace(m_8020_(offhandSlot), stack)) return offhandSlot;
        for (int i = 0; i < f_35974_.size(); i++) {
            if (hasRemainingSpace(f_35974_.get(i), stack)) return i;
        }
        return -1;
    }

    private static boolean hasRemainingSpace(ItemStack have, ItemStack stack) {
        return !have.m_41619_() && ItemStack.isSameItemSameTags(have, stack) && have.m_41741_() > 1
                && have.m_41613_() < Math.min(have.m_41741_(), 64);
    }

    private int freeSlot() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) return i;
        }
        return -1;
    }
}
