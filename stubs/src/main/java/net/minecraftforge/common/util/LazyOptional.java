// Stand-in for Forge 1.20.1 net.minecraftforge.common.util.LazyOptional: plain replacement of the members this mod calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** An optional whose value is made on first use by a supplier. */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T value;
    private boolean resolved;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    /** of(supplier): present; the supplier runs once, on first use, and must not give null */
    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    /** empty() */
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** cast(): the same optional seen with another type */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /** resolve(): the value as a java.util.Optional */
    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    private synchronized T getValue() {
        if (supplier == null) return null;
        if (!resolved) {
            value = supplier.get();
            if (value == null) throw new IllegalStateException("LazyOptional supplier gave null");
            resolved = true;
        }
        return value;
    }
}
