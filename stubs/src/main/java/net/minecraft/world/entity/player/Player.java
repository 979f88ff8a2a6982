// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player: plain replacement of the members this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: profile, inventory, abilities, hunger and experience. ServerPlayer and the client's players extend it. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    /** experienceLevel */
    public int f_36078_;
    /** totalExperience */
    public int f_36079_;
    /** experienceProgress: 0-1 of the way to the next level */
    public float f_36080_;

    /** new Player(level, profile): the player's UUID is the profile's id */
    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
    }

    /** getGameProfile() */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getScoreboardName(): the player's name */
    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    /** getDisplayName(): the player's name */
    @Override
    public Component m_5446_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** getInventory() */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities() */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getFoodData() */
    public FoodData m_36324_() {
        return foodData;
    }

    /** getItemBySlot(slot): the selected hotbar stack, the off hand or an armour slot of the inventory */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    /** getBbHeight(): 1.8, or 1.5 while sneaking */
    @Override
    public float m_20206_() {
        return m_6144_() ? 1.5f : 1.8f;
    }

    /** getEyeHeight(): 1.62, or 1.27 while sneaking */
    @Override
    public float m_20192_() {
        return m_6144_() ? 1.27f : 1.62f;
    }

    /** displayClientMessage(text, actionBar): a plain player shows nothing; ServerPlayer and the client's player do */
    public void m_5661_(Component text, boolean actionBar) {
    }

    /**
     * drop(stack, traceItem): throws the stack from the player's eyes (0.3 below them) as an item entity in the level;
     * null for an empty stack.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        m_9236_().addFreshEntity(item);
        return item;
    }
}
