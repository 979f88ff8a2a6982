// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.StorageView: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.transfer.v1.storage;

/** One stored resource and its amount (an inventory slot, for items). */
public interface StorageView<T> {
    /** isResourceBlank(): nothing stored here */
    boolean isResourceBlank();

    /** getResource() */
    T getResource();

    /** getAmount() */
    long getAmount();
}
