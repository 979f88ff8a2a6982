// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EquipmentSlot: plain replacement of the members this mod calls.
package net.minecraft.world.entity;

/** The hand and armour slots of a living entity. */
public enum EquipmentSlot {
    /** main hand */
    MAINHAND(false, 0),
    /** off hand */
    OFFHAND(false, 1),
    /** boots */
    FEET(true, 0),
    /** leggings */
    LEGS(true, 1),
    /** chestplate */
    CHEST(true, 2),
    /** helmet */
    HEAD(true, 3);

    private final boolean armor;
    private final int index;

    EquipmentSlot(boolean armor, int index) {
        this.armor = armor;
        this.index = index;
    }

    /** getType() == ARMOR: an armour slot (else a hand) */
    public boolean isArmor() {
        return armor;
    }

    /** getIndex(): the slot's index among the hands (0-1) or among the armour slots (0 feet - 3 head) */
    public int getIndex() {
        return index;
    }
}
