// Stand-in for Lightman's Currency 2.x API (money.bank.BankAPI): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import com.mojang.datafixers.util.Pair;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

/** Bank transfers made by the server (no ATM). */
public final class BankAPI {
    private static final BankAPI API = new BankAPI();

    private BankAPI() {
    }

    /** getApi() */
    public static BankAPI getApi() {
        return API;
    }

    /** BankWithdrawFromServer(account, value): (true, what was taken), or (false, nothing) when the account holds less */
    public Pair<Boolean, MoneyValue> BankWithdrawFromServer(IBankAccount account, MoneyValue value) {
        if (account == null || value == null || value.isEmpty()) return new Pair<>(false, value);
        MoneyValue taken = account.withdrawMoney(value);
        return new Pair<>(!taken.isEmpty(), taken);
    }

    /** BankDepositFromServer(account, value) */
    public boolean BankDepositFromServer(IBankAccount account, MoneyValue value) {
        if (account == null || value == null || value.isEmpty()) return false;
        account.depositMoney(value);
        return true;
    }
}
