// Stand-in for Forge 1.20.1 net.minecraftforge.common.ForgeConfigSpec: plain replacement of the members this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraftforge.fml.config.IConfigSpec;

/** A config layout: typed values at dotted paths, each with a default, a check and a comment. */
public class ForgeConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * load(file) (host side): reads the TOML file with night-config, puts the default where an entry is missing
     * or of the wrong kind, clamps out-of-range numbers, drops invalid list elements, writes the file back in spec
     * order with the spec's comments (dropping unknown entries) and makes the values readable through
     * {@link ConfigValue#get()}.
     */
    @Override
    public synchronized void load(Path file) {
        try {
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            cfg.load();
            List<Object> checked = new ArrayList<>();
            for (ConfigValue<?> v : values) {
                Object raw = cfg.get(v.path);
                checked.add(raw == null ? v.defaultValue : v.check.apply(raw));
            }
            // Rewrite in spec order, with the spec's comments; entries the spec does not know are dropped.
            cfg.clear();
            cfg.clearComments();
            for (int i = 0; i < values.size(); i++) {
                ConfigValue<?> v = values.get(i);
                cfg.set(v.path, checked.get(i));
                if (!v.comment.isEmpty()) cfg.setComment(v.path, v.comment);
                v.accept(checked.get(i));
            }
            cfg.save();
        }
    }

    /** Builds a spec; comment() applies to the next define. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private List<String> comment = List.of();

        /** new Builder() */
        public Builder() {
        }

        /** comment(lines): comment of the next value */
        public Builder comment(String... lines) {
            this.comment = List.of(lines);
            return this;
        }

        /** define(path, default): any value of the default's class */
        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            Function<Object, Object> check = raw -> type.isInstance(raw) ? raw : defaultValue;
            return add(new ConfigValue<>(path, defaultValue, text(null), check));
        }

        /** defineInRange(path, default, min, max) for an int */
        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            Function<Object, Object> check = raw -> {
                if (raw instanceof Integer i) return i < min ? (Object) min : i > max ? (Object) max : raw;
                if (raw instanceof Long l) return (int) Math.max(min, Math.min(max, l));
                return defaultValue;
            };
            return add(new IntValue(path, defaultValue, text(" Range: " + min + " ~ " + max), check));
        }

        /** defineInRange(path, default, min, max) for a double; whole numbers in the file become doubles */
        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            Function<Object, Object> check = raw -> {
                if (!(raw instanceof Number n)) return defaultValue;
                double d = n.doubleValue();
                if (Double.isNaN(d)) return defaultValue;
                if (d < min) return min;
                if (d > max) return max;
                return raw instanceof Double ? raw : (Object) d;
            };
            return add(new DoubleValue(path, defaultValue, text(" Range: " + min + " ~ " + max), check));
        }

        /** defineList(path, default, elementValidator): a list; elements failing the validator are dropped */
        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            Function<Object, Object> check = raw -> {
                if (!(raw instanceof List<?> list)) return defaultValue;
                List<Object> kept = new ArrayList<>();
                for (Object o : list) if (elementValidator.test(o)) kept.add(o);
                return kept.size() == list.size() ? raw : kept;
            };
            return add(new ConfigValue<>(path, defaultValue, text(null), check));
        }

        /** build() */
        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private String text(String extra) {
            StringBuilder sb = new StringBuilder();
            for (String line : comment) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line.startsWith(" ") ? line : " " + line);
            }
            if (extra != null) sb.append(sb.length() > 0 ? "\n" : "").append(extra);
            comment = List.of();
            return sb.toString();
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> v = value;
            if (v.path.isEmpty() || !paths.add(v.path)) {
                throw new IllegalArgumentException("Config path defined twice or empty: " + v.path);
            }
            values.add(v);
            return value;
        }
    }

    /** One value of a spec; readable once the spec has been loaded. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, Object> check;
        private volatile T value;
        private volatile boolean loaded;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, Object> check) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.check = check;
        }

        /** get(): the loaded value */
        public T get() {
            if (!loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        @SuppressWarnings("unchecked")
        void accept(Object checked) {
            value = (T) checked;
            loaded = true;
        }
    }

    /** An int value with a range. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, Function<Object, Object> check) {
            super(path, defaultValue, comment, check);
        }
    }

    /** A double value with a range. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, Function<Object, Object> check) {
            super(path, defaultValue, comment, check);
        }
    }
}
