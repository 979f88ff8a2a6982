// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.BooleanProperty: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A true/false block-state property (false is the default). */
public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, List.of(false, true));
    }

    /** create(name) */
    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
