// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.BlockEntity: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/** The extra data of a placed block (a chest's items, a sign's text, ...). The level makes it when the block is set. */
public class BlockEntity {
    private final BlockPos worldPosition;
    private BlockState blockState;
    private Level level;
    private CompoundTag persistentData;

    /** new BlockEntity(pos, state) */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    /** getLevel() */
    public Level m_58904_() {
        return level;
    }

    /** host-side: the level this block entity is in (set by the level when it places it) */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getBlockPos() */
    public BlockPos m_58899_() {
        return worldPosition;
    }

    /** getBlockState() */
    public BlockState m_58900_() {
        return blockState;
    }

    /** setBlockState(state): the level calls it when the block's state changes */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** setChanged(): marks the block entity changed (nothing to do: the stand-in keeps no chunk files) */
    public void m_6596_() {
    }

    /** getPersistentData() (Forge): a tag other mods may store data in, kept with the block entity */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** saveWithoutMetadata(): the block entity's data as the game saves it, without id and position */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveAdditional(tag): writes this block entity's own data; Forge adds ForgeData */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    /**
     * getCapability(cap) (Forge): for ITEM_HANDLER, the item slots of a container block entity (as Forge's
     * InvWrapper hands them out); anything else is empty.
     */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        // Any Container answers here with all its own slots. In Forge, a chest's handler covers
        // both halves of a double chest, and a furnace's slots depend on the side asked.
        if (!(this instanceof Container c)) return LazyOptional.empty();
        return ForgeCapabilities.ITEM_HANDLER.orEmpty(cap, LazyOptional.of(() -> new IItemHandler() {
            @Override
            public int getSlots() {
                return c.m_6643_();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return c.m_8020_(slot);
            }
        }));
    }
}
