// Stand-in for Lightman's Currency 2.x API (money.types.builtin.CoinCurrencyType): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.types.builtin;

import io.github.lightman314.lightmanscurrency.api.capability.money.IMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/** Coin money. A player's coins here are the ones in their wallet, held as one main-chain value per player. */
public final class CoinCurrencyType {
    public static final CoinCurrencyType INSTANCE = new CoinCurrencyType();

    private final Map<UUID, Wallet> wallets = new ConcurrentHashMap<>();

    private CoinCurrencyType() {
    }

    /** createMoneyHandlerForPlayer(player): the player's wallet */
    public IMoneyHandler createMoneyHandlerForPlayer(Player player) {
        return wallet(player.m_20148_());
    }

    /** host-side: a player's wallet */
    public Wallet wallet(UUID player) {
        return wallets.computeIfAbsent(player, k -> new Wallet());
    }

    /** A wallet's coins, main chain only. */
    public static final class Wallet implements IMoneyHandler {
        private long coins;

        /** host-side: the coins in the wallet (core value) */
        public synchronized long coins() {
            return coins;
        }

        /** host-side: puts exactly {@code coins} (core value) in the wallet */
        public synchronized void set(long coins) {
            this.coins = Math.max(0, coins);
        }

        @Override
        public synchronized MoneyView getStoredMoney() {
            return new MoneyView(coins > 0 ? List.of(CoinValue.fromNumber("main", coins)) : List.of());
        }

        @Override
        public synchronized MoneyValue insertMoney(MoneyValue value, boolean simulate) {
            if (!(value instanceof CoinValue c) || !"main".equals(c.getChain())) return value;
            if (!simulate) coins += c.getCoreValue();
            return CoinValue.fromNumber("main", 0);
        }

        @Override
        public synchronized MoneyValue extractMoney(MoneyValue value, boolean simulate) {
            if (!(value instanceof CoinValue c) || !"main".equals(c.getChain())) return value;
            long taken = Math.min(coins, c.getCoreValue());
            if (!simulate) coins -= taken;
            return CoinValue.fromNumber("main", c.getCoreValue() - taken);
        }
    }
}
