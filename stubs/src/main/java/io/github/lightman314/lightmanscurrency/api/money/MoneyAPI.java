// Stand-in for Lightman's Currency 2.x API (money.MoneyAPI): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money;

import io.github.lightman314.lightmanscurrency.api.capability.money.IMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.common.core.ModItems;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Money in places: here, the coin items in a container. */
public final class MoneyAPI {
    private static final MoneyAPI API = new MoneyAPI();

    private MoneyAPI() {
    }

    /** getApi() */
    public static MoneyAPI getApi() {
        return API;
    }

    /** GetContainersMoneyHandler(container, player): the coin items in the container, taken out with change given back */
    public IMoneyHandler GetContainersMoneyHandler(Container container, Player player) {
        return new ContainerHandler(container);
    }

    /** Coins as items in a container's slots. */
    private record ContainerHandler(Container container) implements IMoneyHandler {
        private long stored() {
            long total = 0;
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack s = container.m_8020_(i);
                total += ModItems.value(s.m_41720_()) * s.m_41613_();
            }
            return total;
        }

        @Override
        public MoneyView getStoredMoney() {
            long total = stored();
            return new MoneyView(total > 0 ? List.of(CoinValue.fromNumber("main", total)) : List.of());
        }

        @Override
        public MoneyValue insertMoney(MoneyValue value, boolean simulate) {
            if (!(value instanceof CoinValue c) || !"main".equals(c.getChain())) return value;
            ItemStack[] slots = slots();
            long left = put(slots, c.getCoreValue());
            if (!simulate) write(slots);
            return CoinValue.fromNumber("main", left);
        }

        @Override
        public MoneyValue extractMoney(MoneyValue value, boolean simulate) {
            if (!(value instanceof CoinValue c) || !"main".equals(c.getChain())) return value;
            long total = stored();
            long take = Math.min(total, c.getCoreValue());
            if (take <= 0) return value;
            // Every coin comes out; the change goes back in as the fewest coins.
            ItemStack[] slots = slots();
            for (int i = 0; i < slots.length; i++) {
                if (ModItems.value(slots[i].m_41720_()) > 0) slots[i] = ItemStack.f_41583_;
            }
            if (put(slots, total - take) > 0) return value; // no room for the change: nothing taken
            if (!simulate) write(slots);
            return CoinValue.fromNumber("main", c.getCoreValue() - take);
        }

        private ItemStack[] slots() {
            ItemStack[] out = new ItemStack[container.m_6643_()];
            for (int i = 0; i < out.length; i++) out[i] = container.m_8020_(i).m_41777_();
            return out;
        }

        private void write(ItemStack[] slots) {
            for (int i = 0; i < slots.length; i++) container.m_6836_(i, slots[i]);
            container.m_6596_();
        }

        /** Puts {@code value} in as coins, largest first; returns the value that found no room. */
        private static long put(ItemStack[] slots, long value) {
            for (int k = ModItems.COINS.size() - 1; k >= 0 && value > 0; k--) {
                ModItems.Coin coin = ModItems.COINS.get(k);
                long n = value / coin.value();
                for (int i = 0; i < slots.length && n > 0; i++) {
                    ItemStack s = slots[i];
                    int room = s.m_41619_() ? coin.item().getMaxStackSize()
                            : s.m_150930_(coin.item()) ? s.m_41741_() - s.m_41613_() : 0;
                    int add = (int) Math.min(room, n);
                    if (add <= 0) continue;
                    slots[i] = new ItemStack(coin.item(), (s.m_41619_() ? 0 : s.m_41613_()) + add);
                    n -= add;
                    value -= add * coin.value();
                }
            }
            return value;
        }
    }
}
