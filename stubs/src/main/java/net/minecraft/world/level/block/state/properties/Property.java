// Stand-in for the game's block state Property (not the game's code): a name and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    private Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public static Property<String> named(String name, String... values) { return new Property<>(name, List.of(values)); }
    public static Property<Boolean> bool(String name) { return new Property<>(name, List.of(false, true)); }

    /**
     * No bounds check here; the game rejects a negative min or a max not above min.
     */
    public static Property<Integer> range(String name, int min, int max) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        return new Property<>(name, values);
    }

    public String getName() { return name; }
    public Collection<T> getPossibleValues() { return values; }
    public String getName(T value) { return String.valueOf(value); }
}
