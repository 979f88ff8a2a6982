// Stand-in for Fabric API net.fabricmc.fabric.api.transfer.v1.item.ItemStorage: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;

/** The item storage of blocks. */
public final class ItemStorage {
    private ItemStorage() {}

    /** SIDED: a block's item storage as seen from a side (null: from anywhere) */
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED = new BlockApiLookup<>();

    static {
        // Fabric API's own fallback: a block entity that is a Container shows its slots, one view each.
        SIDED.registerFallback((world, pos, state, blockEntity, side) ->
                blockEntity instanceof Container c ? slots(c) : null);
    }

    private static Storage<ItemVariant> slots(Container container) {
        return new Storage<>() {
            @Override
            public Iterator<StorageView<ItemVariant>> iterator() {
                List<StorageView<ItemVariant>> views = new ArrayList<>();
                for (int i = 0; i < container.m_6643_(); i++) {
                    int slot = i;
                    views.add(new StorageView<>() {
                        @Override
                        public boolean isResourceBlank() {
                            return getResource().isBlank();
                        }

                        @Override
                        public ItemVariant getResource() {
                            return ItemVariant.of(container.m_8020_(slot));
                        }

                        @Override
                        public long getAmount() {
                            return container.m_8020_(slot).m_41613_();
                        }
                    });
                }
                return views.iterator();
            }
        };
    }
}
