// Stand-in for the game's CycleButton (not the game's code): a click moves to the next value and calls the listener.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends Button {
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> listener;
    private T value;

    CycleButton(int x, int y, int width, int height, Component caption, List<T> values, Function<T, Component> toText, OnValueChange<T> listener) {
        super(x, y, width, height, caption, b -> {});
        this.caption = caption;
        this.values = values;
        this.toText = toText;
        this.listener = listener;
        // The game's builder can start at a chosen value; this one always starts at the first.
        setValue(values.get(0));
    }

    public static <T> Builder<T> builder(Function<T, Component> toText) { return new Builder<>(toText); }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The game's CycleButton steps back when shift is held; this stub always steps forward.
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        listener.onValueChange(this, value);
    }

    /** Shown as "caption: value". */
    public void setValue(T value) {
        this.value = value;
        setMessage(Component.literal(caption.getString() + ": " + toText.apply(value).getString()));
    }

    public T getValue() { return value; }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = List.of();

        Builder(Function<T, Component> toText) { this.toText = toText; }

        public Builder<T> withValues(List<T> values) {
            this.values = values;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component caption, OnValueChange<T> listener) {
            return new CycleButton<>(x, y, width, height, caption, values, toText, listener);
        }
    }
}
