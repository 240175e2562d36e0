// Stand-in for the game's EditBox (not the game's code): a value with a cursor, a filter and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int MAX_LENGTH = 32;

    private final Font font;
    private String value = "";
    private int cursor;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Runs the filter, then the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
        cursor = value.length();
        if (responder != null) responder.accept(text);
    }

    public String getValue() { return value; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setSuggestion(String suggestion) { this.suggestion = suggestion; }
    public void setCursorPosition(int pos) { cursor = Math.max(0, Math.min(value.length(), pos)); }
    public void setHighlightPos(int pos) {}
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }

    private void insertText(String text) {
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        // The game trims an over-long insertion to fit; this stub drops it.
        if (next.length() > MAX_LENGTH || !filter.test(next)) return;
        value = next;
        cursor += text.length();
        if (responder != null) responder.accept(next);
    }

    @Override public void onClick(double mouseX, double mouseY) { cursor = font.plainSubstrByWidth(value, (int) mouseX - getX() - 4).length(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        // Only backspace is handled, unlike the game's EditBox, which also takes delete, arrows,
        // home, end and clipboard keys.
        if (keyCode == 259 && cursor > 0) { // Backspace
            String next = value.substring(0, cursor - 1) + value.substring(cursor);
            if (filter.test(next)) {
                value = next;
                cursor--;
                if (responder != null) responder.accept(next);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!visible || !isFocused() || Character.isISOControl(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The game draws a suggestion after the text with the cursor at the end, not only when
        // empty.
        boolean empty = value.isEmpty() && suggestion != null;
        graphics.drawString(font, empty ? suggestion : value, getX() + 4, getY() + (getHeight() - 8) / 2, empty ? 0x808080 : 0xE0E0E0);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
}
