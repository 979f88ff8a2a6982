// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Item: plain replacement of the members this mod calls.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A kind of item. Its id is the key it is registered under in BuiltInRegistries.ITEM. */
public class Item {
    private final int maxStackSize;

    /** host-side: an item that stacks to 64 */
    public Item() {
        this(64);
    }

    /** host-side: an item that stacks to {@code maxStackSize} */
    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** getMaxStackSize() */
    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** getDescription(): the item's English name, made from its registry id ("diamond_sword" gives "Diamond Sword") */
    public Component getDescription() {
        return Component.m_237113_(englishName(BuiltInRegistries.f_257033_.m_7981_(this)));
    }

    /** toString(): the id's path, as in the game */
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    /** host-side: the English name the game's en_us gives an id's path ("oak_door" gives "Oak Door") */
    public static String englishName(ResourceLocation id) {
        StringBuilder sb = new StringBuilder();
        for (String w : (id == null ? "" : id.m_135815_()).split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return sb.toString();
    }
}
