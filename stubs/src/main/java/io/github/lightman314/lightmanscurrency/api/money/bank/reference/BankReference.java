// Stand-in for Lightman's Currency 2.x API (money.bank.reference.BankReference): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;

/** Points at a bank account. */
public abstract class BankReference {
    /** get(): the account, or null */
    public abstract IBankAccount get();
}
