// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.Capability: plain replacement of the members this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** A capability key; instances are compared by identity. */
public final class Capability<T> {
    private final String name;

    /** new Capability(name) (host side; Forge makes them through its CapabilityManager) */
    public Capability(String name) {
        this.name = name;
    }

    /** orEmpty(toCheck, inst): inst if toCheck is this capability, otherwise empty */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
