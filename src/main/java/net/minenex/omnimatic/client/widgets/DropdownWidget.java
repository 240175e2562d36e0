/*
 * Draws a list of string options as rows 20 pixels tall, showing at most maxVisible of them
 * starting at scrollOffset, and passes a clicked option to onSelect. The constructor sizes the
 * widget once from the option count. Scrolling changes only which slice of options is drawn and
 * hit-tested, never the bounds. Rendering, clicking and scrolling share the same bounds and
 * scrollOffset, so the row drawn at position i maps back to option scrollOffset + i on click.
 */
package net.minenex.omnimatic.client.widgets;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Simple scrollable dropdown list. */
public class DropdownWidget extends AbstractWidget {
    private final List<String> options;
    private final Consumer<String> onSelect;
    /**
     * mouseScrolled keeps this between 0 and options.size() - maxVisible, or at 0 when every
     * option fits.
     */
    private int scrollOffset = 0; // first visible index
    private final int itemHeight = 20;
    /**
     * Clamped to at least 1 so the widget always has room for one row.
     */
    private final int maxVisible;

    public DropdownWidget(int x, int y, int width, int maxVisible, List<String> options, Consumer<String> onSelect) {
        // Instance fields can't be read before super runs, so the row height 20 is repeated
        // inline. For example, 12 options with maxVisible 5 give 5 * 20 = 100 pixels, and an empty
        // list gives height 0.
        super(x, y, width, Math.min(options.size(), Math.max(1, maxVisible)) * 20, Component.empty());
        this.options = options;
        this.onSelect = onSelect;
        this.maxVisible = Math.max(1, maxVisible);
        int visible = Math.min(options.size(), this.maxVisible);
        this.setHeight(visible * itemHeight);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();

        // Drop shadow (offset)
        graphics.fill(x + 2, y + height, x + width + 2, y + height + 2, 0x55000000);
        // Right-edge strip, 2 pixels wide and shifted down by 2, which forms an L to the lower
        // right together with the bottom strip.
        graphics.fill(x + width, y + 2, x + width + 2, y + height + 2, 0x55000000);

        // Background panel (dark, opaque)
        graphics.fill(x, y, x + width, y + height, 0xFF101010);

        // Options
        Font font = Minecraft.getInstance().font;
        // Counts the options left after the scroll position, capped at maxVisible. With 12
        // options, scrollOffset 8 and maxVisible 5 this gives min(4, 5) = 4 rows.
        int visible = Math.min(options.size() - scrollOffset, maxVisible);
        for (int i = 0; i < visible; i++) {
            int optIndex = scrollOffset + i;
            int rowTop = y + i * itemHeight;
            // Half-open bounds, so a pixel on a row boundary belongs to the row below it.
            boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= rowTop && mouseY < rowTop + itemHeight;
            int bg = hovered ? 0x40FFFFFF : 0x22000000;
            // Inset by one pixel on each side. The border is drawn after the rows, so it sits on
            // top of these fills.
            graphics.fill(x + 1, rowTop, x + width - 1, rowTop + itemHeight, bg);
            String text = options.get(optIndex);
            graphics.drawString(font, text, x + 6, rowTop + 6, 0xFFFFFFFF, false);
        }

        // Outer white border (1px)
        graphics.fill(x, y, x + width, y + 1, 0xFFFFFFFF); // top
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFFFFFFFF); // bottom
        graphics.fill(x, y, x + 1, y + height, 0xFFFFFFFF); // left
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFFFFFFFF); // right
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Hidden widgets return false so the click can go to other widgets.
        if (!this.visible) return false;
        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;

        int localY = (int) mouseY - y;
        // Integer division maps a pixel to a row: a click 47 pixels below the top falls in row 2,
        // which selects option 5 when scrollOffset is 3.
        int idx = localY / itemHeight;
        int optIndex = scrollOffset + idx;
        // A row index past the end of the list returns false without calling onSelect.
        if (optIndex >= 0 && optIndex < options.size()) {
            onSelect.accept(options.get(optIndex));
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!this.visible) return false;
        // Only scroll if hovering over this widget
        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;

        // With 12 options and maxVisible 5 the offset tops out at 7, so the last page shows
        // options 7 to 11.
        int maxScroll = Math.max(0, options.size() - maxVisible);
        // A negative deltaY moves one row toward the end. Each event moves exactly one row,
        // whatever its magnitude.
        if (deltaY < 0) {
            scrollOffset = Math.min(scrollOffset + 1, maxScroll);
        } else if (deltaY > 0) {
            scrollOffset = Math.max(scrollOffset - 1, 0);
        }
        // Consumes the event while hovered even when the offset is already at a limit.
        return true;
    }
}
