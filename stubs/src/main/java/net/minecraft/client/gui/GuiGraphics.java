// Stand-in for the game's GuiGraphics (not the game's code): keeps the text and items drawn, in order; fills draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Text at its x y (a centred text at its middle), or an item as "[item] id". */
    public record Drawn(String text, int x, int y, int color) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawn.add(new Drawn(text, x, y, color)); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    /**
     * Draws nothing. The game fills the rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void renderItem(ItemStack stack, int x, int y) { drawn.add(new Drawn("[item] " + stack.getItem(), x, y, 0)); }
}
