// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: typed values with defaults; reading a value
// before the loader loaded the spec throws IllegalStateException, as Forge does.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** What the loader does when it loads the config file: every value starts at its default. */
    public void load() {
        // Forge reads values from the file; here each gets its default.
        values.forEach(ConfigValue::reset);
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private ForgeConfigSpec spec;

        /**
         * The comment is dropped here; Forge's builder attaches it to the next value defined.
         */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(this, String.join(".", path) + (path.isEmpty() ? "" : ".") + name, defaultValue);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            spec = new ForgeConfigSpec(List.copyOf(values));
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final Builder builder;
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(Builder builder, String path, T defaultValue) {
            this.builder = builder;
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /**
         * Dotted here, e.g. client.glow after push("client") then define("glow", ...); Forge's
         * gives a list of names.
         */
        public String getPath() {
            return path;
        }

        public T get() {
            if (builder.spec == null || !builder.spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, boolean defaultValue) {
            super(builder, path, defaultValue);
        }
    }
}
