// Stand-in for the game's MutableComponent (not the game's code): text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Ignores the style and returns this unchanged; the game's component puts the formatting into
     * its style.
     */
    public MutableComponent withStyle(ChatFormatting style) { return this; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : Language.getInstance().format(key, args));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
