// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorItem: plain replacement of the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** A piece of armour: worn in one slot, adds its defense to the wearer's armour value. */
public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;

    /** host-side: armour for {@code slot} giving {@code defense} points */
    public ArmorItem(EquipmentSlot slot, int defense) {
        super(1);
        this.slot = slot;
        this.defense = defense;
    }

    /** getEquipmentSlot() */
    public EquipmentSlot getEquipmentSlot() {
        return slot;
    }

    /** getDefense() */
    public int getDefense() {
        return defense;
    }
}
