/*
 * Holds a fixed list of typed settings built through the nested Builder. push and pop keep a
 * section stack, comment sets lines for the next definition only, and each define call records a
 * value whose path is the current sections plus its key. build copies the collected values into an
 * unmodifiable list. Each value starts at its default, and set converts raw input by its Kind,
 * clamping numbers to the defined range.
 */
package com.dorsalin.advancedinteractions.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Self-contained spec/value pair: typed values addressed by dotted key, with a
 * comment per value.
 */
public final class ConfigSpec {

    public enum Kind { BOOLEAN, INT, DOUBLE, STRING_LIST }

    /**
     * Kind, not the type argument, decides how set converts input; min and max are used only for
     * INT and DOUBLE.
     */
    public static class ConfigValue<T> {
        public final List<String> path;
        public final List<String> comment;
        public final Kind kind;
        public final T defaultValue;
        public final double min, max;
        /**
         * volatile, so a value stored by set is seen by threads that call get afterwards.
         */
        private volatile T value;

        ConfigValue(List<String> path, List<String> comment, Kind kind, T def, double min, double max) {
            this.path = path;
            this.comment = comment;
            this.kind = kind;
            this.defaultValue = def;
            this.min = min;
            this.max = max;
            this.value = def;
        }

        public T get() { return value; }

        @SuppressWarnings("unchecked")
        public void set(Object v) {
            // null restores the default, so a missing entry resets the value.
            if (v == null) {
                value = defaultValue;
                return;
            }
            switch (kind) {
                // Numbers are clamped as doubles, then INT truncates: with range 0..10, 12.7
                // becomes 10 and 3.9 becomes 3. Input that is not a Number throws
                // ClassCastException.
                case INT -> value = (T) Integer.valueOf((int) Math.max(min, Math.min(max, ((Number) v).doubleValue())));
                case DOUBLE -> value = (T) Double.valueOf(Math.max(min, Math.min(max, ((Number) v).doubleValue())));
                case BOOLEAN -> value = (T) v;
                case STRING_LIST -> {
                    List<String> out = new ArrayList<>();
                    // Elements become strings through String.valueOf, so 5 turns into "5" and a
                    // null element into "null"; the stored list can't be modified.
                    for (Object o : (List<?>) v) out.add(String.valueOf(o));
                    value = (T) Collections.unmodifiableList(out);
                }
            }
        }

        /** Dotted key of this value. */
        public String key() { return String.join(".", path); }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> p, List<String> c, boolean d) { super(p, c, Kind.BOOLEAN, d, 0, 0); }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> p, List<String> c, int d, int min, int max) {
            super(p, c, Kind.INT, d, min, max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> p, List<String> c, double d, double min, double max) {
            super(p, c, Kind.DOUBLE, d, min, max);
        }
    }

    private final List<ConfigValue<?>> values;

    private ConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public List<ConfigValue<?>> values() { return values; }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        /**
         * Consumed by the next define call, and add resets it, so a comment applies to one value
         * only.
         */
        private List<String> pendingComment = List.of();

        public Builder push(String name) { section.add(name); return this; }

        /**
         * Throws IndexOutOfBoundsException when called more times than push.
         */
        public Builder pop() { section.remove(section.size() - 1); return this; }

        public Builder comment(String... lines) { pendingComment = List.of(lines); return this; }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(section);
            p.add(key);
            // Frozen copy, so later push or pop calls don't change paths already handed out.
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            pendingComment = List.of();
            return v;
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path(key), pendingComment, def));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path(key), pendingComment, def, min, max));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(path(key), pendingComment, def, min, max));
        }

        @SuppressWarnings("unchecked")
        public ConfigValue<List<? extends String>> defineList(String key, List<? extends String> def,
                                                              Predicate<Object> elementCheck) {
            // Stores a List.copyOf of the default, which rejects null elements; the casts through
            // ConfigValue<?> only retype the result to the wildcard list type.
            return (ConfigValue<List<? extends String>>) (ConfigValue<?>)
                    add(new ConfigValue<List<String>>(path(key), pendingComment, Kind.STRING_LIST,
                            List.copyOf(def), 0, 0));
        }

        public ConfigSpec build() {
            // Copied, so values defined on this builder afterwards don't appear in the built spec.
            return new ConfigSpec(new ArrayList<>(values));
        }
    }
}
