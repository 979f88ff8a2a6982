// Stand-in for Lightman's Currency 2.x API (money.bank.reference.builtin.PlayerBankReference): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/** A player's own bank account (every player has one), holding main-chain coins. */
public final class PlayerBankReference extends BankReference {
    private static final Map<UUID, Account> ACCOUNTS = new ConcurrentHashMap<>();

    private final UUID player;

    private PlayerBankReference(UUID player) {
        this.player = player;
    }

    /** of(player) */
    public static PlayerBankReference of(Player player) {
        return new PlayerBankReference(player.m_20148_());
    }

    /** host-side: the account of a player by UUID */
    public static Account account(UUID player) {
        return ACCOUNTS.computeIfAbsent(player, k -> new Account());
    }

    @Override
    public IBankAccount get() {
        return account(player);
    }

    /** A balance in coins (core value). */
    public static final class Account implements IBankAccount {
        private long balance;

        /** host-side: the balance */
        public synchronized long balance() {
            return balance;
        }

        /** host-side: sets the balance */
        public synchronized void set(long coins) {
            balance = Math.max(0, coins);
        }

        @Override
        public synchronized MoneyView getStoredMoney() {
            return new MoneyView(balance > 0 ? List.of(CoinValue.fromNumber("main", balance)) : List.of());
        }

        @Override
        public synchronized void depositMoney(MoneyValue value) {
            if (value instanceof CoinValue c && "main".equals(c.getChain())) balance += c.getCoreValue();
        }

        @Override
        public synchronized MoneyValue withdrawMoney(MoneyValue value) {
            if (!(value instanceof CoinValue c) || !"main".equals(c.getChain()) || c.getCoreValue() > balance) {
                return CoinValue.fromNumber("main", 0);
            }
            balance -= c.getCoreValue();
            return c;
        }
    }
}
