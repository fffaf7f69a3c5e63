// Working replacement for Forge's ForgeConfigSpec: real values with defaults, ranges and comments, read from TOML.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments; // by path, for sections and values

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Stand-in loading: reads the TOML file; a missing or mistyped value takes its default, an
     * out-of-range number is clamped to its range (as Forge corrects it), and then the file is
     * written back (with the comments), as it is when missing.
     */
    public void load(Path file) throws java.io.IOException {
        Files.createDirectories(file.getParent());
        boolean write = !Files.exists(file);
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
            cfg.load();
            for (ConfigValue<?> v : values) write |= !v.read(cfg.get(v.path), cfg);
            comments.forEach(cfg::setComment);
            if (write) cfg.save();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T def;
        private final Function<Object, T> parse; // null when the raw value is not acceptable
        private T value;

        ConfigValue(List<String> path, T def, Function<Object, T> parse) {
            this.path = path;
            this.def = def;
            this.parse = parse;
            this.value = def;
        }

        /**
         * Gives the default until load runs, while Forge's get throws an IllegalStateException
         * until the config is loaded.
         */
        @Override
        public T get() { return value; }

        private boolean read(Object raw, CommentedFileConfig cfg) {
            T v = raw == null ? null : parse.apply(raw);
            value = v == null ? def : v;
            boolean kept = v != null && (v.equals(raw) || raw instanceof Number n && ((Number) v).doubleValue() == n.doubleValue());
            if (!kept) cfg.set(path, value);
            return kept;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) { super(path, def, o -> o instanceof Boolean b ? b : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max) {
            super(path, def, o -> o instanceof Number n ? (int) Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, double min, double max) {
            super(path, def, o -> o instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment; // for the next push or define

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * Returns void, while Forge's push and pop return the Builder for chaining.
         */
        public void push(String name) {
            section.add(name);
            note(List.copyOf(section), null);
        }

        public void pop() { section.remove(section.size() - 1); }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path(key), def), null);
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path(key), def, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(path(key), def, min, max), "Range: " + min + " ~ " + max);
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values), comments); }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(section);
            p.add(key);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V v, String range) {
            values.add(v);
            note(v.path, range);
            return v;
        }

        private void note(List<String> path, String range) {
            String text = comment == null ? range : range == null ? comment : comment + "\n" + range;
            if (text != null) comments.put(path, text);
            comment = null;
        }
    }
}
