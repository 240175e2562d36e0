// Stand-in for the game's Font (not the game's code): 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /**
     * 6 per character. The game's widths vary by glyph.
     */
    public int width(String text) { return text.length() * 6; }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / 6)));
    }
}
