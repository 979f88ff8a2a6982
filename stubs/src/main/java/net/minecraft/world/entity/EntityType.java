// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EntityType: plain replacement of the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * A kind of entity: its spawn category, its size and how to make one. The vanilla types a host world uses are
 * registered into BuiltInRegistries.ENTITY_TYPE under their minecraft ids when this class loads. Every mob type
 * makes a plain {@link Mob}.
 */
public class EntityType<T extends Entity> {
    /** EntityType.EntityFactory: makes an entity of a type in a level */
    public interface EntityFactory<T extends Entity> {
        /** create(type, level) */
        T create(EntityType<T> type, Level level);
    }

    /** host-side: PLAYER (cannot be made by create, as in the game) */
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6f, 1.8f);
    /** host-side: ITEM (a dropped item stack) */
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    /** host-side: PIG */
    public static final EntityType<Mob> PIG = register("pig", Mob::new, MobCategory.CREATURE, 0.9f, 0.9f);
    /** host-side: COW */
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE, 0.9f, 1.4f);
    /** host-side: SHEEP */
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, MobCategory.CREATURE, 0.9f, 1.3f);
    /** host-side: ZOMBIE */
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, MobCategory.MONSTER, 0.6f, 1.95f);
    /** host-side: SKELETON */
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new, MobCategory.MONSTER, 0.6f, 1.99f);
    /** host-side: CREEPER */
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new, MobCategory.MONSTER, 0.6f, 1.7f);
    /** host-side: BAT */
    public static final EntityType<Mob> BAT = register("bat", Mob::new, MobCategory.AMBIENT, 0.5f, 0.9f);
    /** host-side: SQUID */
    public static final EntityType<Mob> SQUID = register("squid", Mob::new, MobCategory.WATER_CREATURE, 0.8f, 0.8f);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    /** host-side: a type whose entities {@code factory} makes (null: cannot be made), with its category and size */
    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    /** getCategory() */
    public MobCategory m_20674_() {
        return category;
    }

    /** getDescription(): the type's English name, made from its registry id ("zombie" gives "Zombie") */
    public Component m_20676_() {
        return Component.m_237113_(Item.englishName(BuiltInRegistries.f_256780_.m_7981_(this)));
    }

    /** create(level): a new entity of this type in the level (not added to it), or null if it cannot be made */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** getWidth() */
    public float getWidth() {
        return width;
    }

    /** getHeight() */
    public float getHeight() {
        return height;
    }

    /** toString(): "entity.minecraft.zombie" as in the game */
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category,
                                                           float width, float height) {
        return Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", name),
                new EntityType<>(factory, category, width, height));
    }
}
