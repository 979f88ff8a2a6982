// Stand-in for Lightman's Currency 2.x API (money.value.MoneyView): plain replacement of the members this mod looks up by reflection.
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.List;

/** The money something holds, one value per kind of money. */
public final class MoneyView {
    private final List<MoneyValue> values;

    /** host-side */
    public MoneyView(List<MoneyValue> values) {
        this.values = List.copyOf(values);
    }

    /** allValues() */
    public List<MoneyValue> allValues() {
        return values;
    }
}
