// Stand-in for NeoForge's ModConfigSpec (not NeoForge's code): typed values read from "key = value" lines.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Every value starts from its default; a line whose value does not parse keeps it, a number out of range is clamped. */
    public void load(List<String> lines) {
        Map<String, String> raw = new HashMap<>();
        for (String line : lines) {
            String l = line.strip();
            int eq = l.indexOf('=');
            // Section headers are skipped, so a key matches by its bare name in any section, not
            // by its full TOML path as in the game.
            if (l.isEmpty() || l.startsWith("#") || l.startsWith("[") || eq < 0) continue;
            String v = l.substring(eq + 1).strip();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            raw.put(l.substring(0, eq).strip(), v);
        }
        for (ConfigValue<?> value : values) value.load(raw.get(value.key));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comment and translation key are dropped here; the game's builder attaches them to the
         * next value defined.
         */
        public Builder comment(String comment) { return this; }
        public Builder translation(String key) { return this; }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(key, def));
        }

        public <T> ConfigValue<T> defineInList(String key, T def, Collection<? extends T> allowed) {
            return add(new ConfigValue<>(key, def, s -> allowed.stream().filter(a -> a.toString().equals(s)).findFirst().orElse(null)));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(key, def, v -> Math.max(min, Math.min(max, v))));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(key, def, v -> Math.max(min, Math.min(max, v))));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        final String key;
        private final T def;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String key, T def, Function<String, T> parser) {
            this.key = key;
            this.def = def;
            this.parser = parser;
            this.value = def;
        }

        void load(String raw) {
            T parsed = null;
            try {
                if (raw != null) parsed = parser.apply(raw);
            } catch (RuntimeException ignored) {}
            value = parsed != null ? parsed : def;
        }

        /**
         * Before any load this returns the default; the game's get throws IllegalStateException
         * until the config is loaded.
         */
        public T get() { return value; }
        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean def) {
            super(key, def, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
        }

        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, int def, UnaryOperator<Integer> clamp) {
            super(key, def, s -> clamp.apply(Integer.parseInt(s)));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, double def, UnaryOperator<Double> clamp) {
            super(key, def, s -> clamp.apply(Double.parseDouble(s)));
        }
    }
}
