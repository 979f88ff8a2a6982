// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.item.ItemEntity: plain replacement of the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world (the stand-in keeps where it lies, not the stack). */
public class ItemEntity extends Entity {
    /** new ItemEntity(type, level): an empty one (EntityType.create) */
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** new ItemEntity(level, x, y, z, stack) */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
    }
}
