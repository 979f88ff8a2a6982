// Stand-in for Lightman's Currency 2.x API (money.value.builtin.CoinValue): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.common.core.ModItems;

/** An amount of coins of one coin chain, held as its core value (copper). */
public final class CoinValue extends MoneyValue {
    private final String chain;
    private final long value;

    private CoinValue(String chain, long value) {
        this.chain = chain;
        this.value = Math.max(0, value);
    }

    /** fromNumber(chain, coreValue) */
    public static CoinValue fromNumber(String chain, long coreValue) {
        return new CoinValue(chain, coreValue);
    }

    /** getChain() */
    public String getChain() {
        return chain;
    }

    @Override
    public long getCoreValue() {
        return value;
    }

    /** getString(): the coins it takes, largest first, each count with its coin's letter ("1g2i5c"); "0c" for nothing */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        long left = value;
        for (int i = ModItems.COINS.size() - 1; i >= 0; i--) {
            ModItems.Coin c = ModItems.COINS.get(i);
            long n = left / c.value();
            left -= n * c.value();
            if (n > 0) sb.append(n).append(c.initial());
        }
        return sb.length() == 0 ? "0c" : sb.toString();
    }
}
