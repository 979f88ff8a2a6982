// Stand-in for Lightman's Currency 2.x API (money.value.MoneyValue): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.value;

/** An amount of one kind of money. */
public abstract class MoneyValue {
    /** getCoreValue(): the amount in the currency's smallest unit */
    public abstract long getCoreValue();

    /** isEmpty(): nothing at all */
    public boolean isEmpty() {
        return getCoreValue() <= 0;
    }

    /** getString(): the amount as the player reads it */
    public abstract String getString();
}
