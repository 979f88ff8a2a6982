// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.SpawnEggItem: plain replacement of the members this mod calls.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** The spawn egg of one mob type; each type has at most one. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    /** host-side: the spawn egg of {@code type} */
    public SpawnEggItem(EntityType<? extends Mob> type) {
        super(64);
        BY_ID.put(type, this);
    }

    /** byId(type): the spawn egg of the entity type, or null if it has none */
    public static SpawnEggItem m_43213_(EntityType<?> type) {
        return BY_ID.get(type);
    }
}
