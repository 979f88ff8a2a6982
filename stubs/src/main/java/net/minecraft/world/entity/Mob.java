// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Mob: plain replacement of the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A mob (pig, zombie, ...). The stand-in has this one class for every mob type; its type tells them apart. */
public class Mob extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.f_41583_);

    /** new Mob(type, level) */
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getItemBySlot(slot) */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return (slot.isArmor() ? armorItems : handItems).get(slot.getIndex());
    }
}
