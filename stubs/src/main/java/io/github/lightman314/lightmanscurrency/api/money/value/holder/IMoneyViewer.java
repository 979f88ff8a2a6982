// Stand-in for Lightman's Currency 2.x API (money.value.holder.IMoneyViewer): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.value.holder;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;

/** Something whose money can be read. */
public interface IMoneyViewer {
    /** getStoredMoney() */
    MoneyView getStoredMoney();
}
