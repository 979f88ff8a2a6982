// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ItemStack: plain replacement of the members this mod calls.
package net.minecraft.world.item;

import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** An amount of one item, with optional NBT data. */
public final class ItemStack {
    /** EMPTY: the empty stack (an empty slot) */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    /** new ItemStack(item): one of the item */
    public ItemStack(Item item) {
        this(item, 1);
    }

    /** new ItemStack(item, count) */
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty(): the empty stack, air, or a count of 0 or less */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem(): the item, air for an empty stack */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount(): 0 for an empty stack */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount(count) */
    public void setCount(int count) {
        this.count = count;
    }

    /** grow(n) */
    public void m_41769_(int n) {
        setCount(count + n);
    }

    /** shrink(n) */
    public void m_41774_(int n) {
        m_41769_(-n);
    }

    /** getMaxStackSize() */
    public int m_41741_() {
        return m_41720_().getMaxStackSize();
    }

    /** hasTag(): a non-empty stack with a non-empty tag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag(): the stack's NBT, or null */
    public CompoundTag getTag() {
        return tag;
    }

    /** setTag(tag) */
    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** copy(): an independent stack with the same item, count and a copy of the tag */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** matches(a, b): same count, item and tags */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41613_() == b.m_41613_() && isSameItemSameTags(a, b);
    }

    /** host-side: isSameItemSameTags(a, b), same item and equal tags (Inventory stacks with it) */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    /**
     * getHoverName(): the custom name in the tag's display.Name (JSON text: its "text" and its "extra" texts),
     * else the item's name.
     */
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10) && tag.m_128469_("display").m_128425_("Name", 8)) {
            try {
                JsonElement json = JsonParser.parseString(tag.m_128469_("display").m_128461_("Name"));
                if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
                if (json.isJsonObject()) {
                    JsonObject o = json.getAsJsonObject();
                    StringBuilder sb = new StringBuilder(o.has("text") ? o.get("text").getAsString() : "");
                    if (o.has("extra")) {
                        for (JsonElement e : o.getAsJsonArray("extra")) {
                            sb.append(e.isJsonObject() ? (e.getAsJsonObject().has("text") ? e.getAsJsonObject().get("text").getAsString() : "") : e.getAsString());
                        }
                    }
                    return Component.m_237113_(sb.toString());
                }
            } catch (RuntimeException badJson) {
                // a name that is not JSON text is ignored, as in the game
            }
        }
        return m_41720_().getDescription();
    }

    /** toString(): "count item" as in the game */
    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
