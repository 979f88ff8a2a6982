// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity: plain replacement of the members this mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, effects, equipment and a body/head rotation. */
public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final float maxHealth = 20.0f;
    private final float health = 20.0f;
    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO: the body yaw of the previous tick */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO: the head yaw of the previous tick */
    public float f_20886_;

    /** new LivingEntity(type, level) */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** getHealth() */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth() */
    public float m_21233_() {
        return maxHealth;
    }

    /** getEffect(effect): the active instance of the effect, or null */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** addEffect(instance): starts the effect, replacing an active one of the same kind */
    public boolean addEffect(MobEffectInstance instance) {
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    /** getItemBySlot(slot): the stack in a hand or armour slot */
    public abstract ItemStack m_6844_(EquipmentSlot slot);

    /** getMainHandItem() */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem() */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getArmorValue(): the defense points of the armour worn */
    public int m_21230_() {
        int armor = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor() && m_6844_(slot).m_41720_() instanceof ArmorItem a && a.getEquipmentSlot() == slot) {
                armor += a.getDefense();
            }
        }
        return armor;
    }

    /** tick(): also counts down the effects and drops those that ran out, and keeps the previous body/head yaw */
    @Override
    public void tick() {
        super.tick();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        activeEffects.values().removeIf(e -> !e.tick());
    }
}
