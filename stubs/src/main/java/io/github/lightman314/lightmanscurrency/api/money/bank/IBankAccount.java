// Stand-in for Lightman's Currency 2.x API (money.bank.IBankAccount): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyViewer;

/** A bank account. */
public interface IBankAccount extends IMoneyViewer {
    /** depositMoney(value) */
    void depositMoney(MoneyValue value);

    /** withdrawMoney(value): what was taken (nothing when the account holds less) */
    MoneyValue withdrawMoney(MoneyValue value);
}
