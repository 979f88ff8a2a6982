// Stand-in for Minecraft 1.20.1 net.minecraft.client.OptionInstance: plain replacement of the members this mod calls.
package net.minecraft.client;

/** One client option's value. */
public class OptionInstance<T> {
    private final T value;

    /** host-side: an option with that value */
    public OptionInstance(T value) {
        this.value = value;
    }

    /** get() */
    public T m_231551_() {
        return value;
    }
}
