// Stand-in for Forge 1.20.1 net.minecraftforge.event.level.LevelEvent: plain replacement of the members this mod calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus events about one level (dimension). */
public class LevelEvent extends Event {
    private final LevelAccessor level;

    /** new LevelEvent(level) */
    public LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    /** getLevel() */
    public LevelAccessor getLevel() {
        return level;
    }

    /** A level was loaded (server: at start, for every dimension). */
    public static class Load extends LevelEvent {
        /** new Load(level) (host side) */
        public Load(LevelAccessor level) {
            super(level);
        }
    }
}
