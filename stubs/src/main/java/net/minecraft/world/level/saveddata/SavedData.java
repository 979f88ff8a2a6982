// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.saveddata.SavedData: plain replacement of the members this mod calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data a mod keeps with the world; DimensionDataStorage writes it to disk when it is dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** save(tag): writes the data into the tag and returns it */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty(): marks the data to be written on the next save */
    public void m_77762_() {
        setDirty(true);
    }

    /** setDirty(dirty) */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** isDirty() */
    public boolean isDirty() {
        return dirty;
    }
}
