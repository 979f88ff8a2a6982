// Stand-in for Lightman's Currency 2.x API (capability.money.IMoneyHandler): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.capability.money;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyViewer;

/** Money that can be put in and taken out; each call returns what it could not move. */
public interface IMoneyHandler extends IMoneyViewer {
    /** insertMoney(value, simulate): the part that did not fit */
    MoneyValue insertMoney(MoneyValue value, boolean simulate);

    /** extractMoney(value, simulate): the part that was not there to take */
    MoneyValue extractMoney(MoneyValue value, boolean simulate);
}
