// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder: plain replacement of the members this mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A reference to a registry entry, possibly with its key. */
public interface Holder<T> {
    /** value(): the entry */
    T m_203334_();

    /** unwrapKey(): the entry's key, if it has one */
    Optional<ResourceKey<T>> m_203543_();

    /** Holder.Reference: a holder of a registered entry, with its key */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        /** host-side: a holder for {@code value} registered under {@code key} */
        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** value() */
        @Override
        public T m_203334_() {
            return value;
        }

        /** unwrapKey() */
        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }
    }
}
