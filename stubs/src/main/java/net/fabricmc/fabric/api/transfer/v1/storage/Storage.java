// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.storage.Storage: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.transfer.v1.storage;

/** Something that stores resources of type T; iterating it lists its views (for an inventory, one per slot). */
public interface Storage<T> extends Iterable<StorageView<T>> {
}
