/*
 * Lists the blocks a schematic preview still needs, one row per block type, with the remaining
 * count and an optional count of spots taken by other blocks. init lays out the list and buttons,
 * mutes the screen-effect option by reflection, and builds rows from PreviewManager's preview.
 * tick watches the layer mode and current layer and rebuilds the rows and world counts when either
 * changes. render draws each row and asks countPlaced and countBlocked, which share one world scan
 * cached for WORLD_SCAN_INTERVAL_MS. The wheel, drag and tick handlers all write the same pixel
 * scroll offset, and removed puts the saved screen-effect value back.
 */
package net.minenex.omnimatic.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minenex.omnimatic.Config;
import net.minenex.omnimatic.network.PastePayload;
import org.lwjgl.glfw.GLFW;

/**
 * Rows, scroll offset and the world-count caches are per-instance state, read and written by
 * render, the input handlers and tick.
 */
public class MaterialsScreen extends Screen {
    private final Screen parent;

    /**
     * Immutable snapshot of one block type; count is the number of preview entries with this id in
     * the shown layers. have is read once when rows are rebuilt, so it changes only on the next
     * rebuild (init or a layer or mode change).
     */
    private static class MaterialRow {
        final ResourceLocation id;
        final String name;
        final int count; // required
        final ItemStack icon;
        final int have; // in player's inventory
        MaterialRow(ResourceLocation id, String name, int count, ItemStack icon, int have) {
            this.id = id;
            this.name = name;
            this.count = count;
            this.icon = icon == null ? ItemStack.EMPTY : icon;
            this.have = have;
        }
    }

    /**
     * Replaced as a whole, never edited in place; rebuildRowsFromPreview sets it, ordered by count
     * descending.
     */
    private List<MaterialRow> rows = Collections.emptyList();
    /**
     * Set in init to the values the rows were built from; tick compares the live values against
     * these two to spot a change.
     */
    private PreviewManager.LayerMode lastMode = null;
    private int lastLayerObserved = Integer.MIN_VALUE;
    /**
     * Set in init and read by render and the mouse handlers; the top 24 px of listHeight hold the
     * header, so rows get listHeight - 24.
     */
    private int listLeft, listTop, listWidth, listHeight;
    private final int itemHeight = 20;
    /**
     * Pixel offset into the rows; the wheel, drag and tick paths all clamp it to [0, rows.size() *
     * itemHeight - (listHeight - 24)].
     */
    private double scrollOffset = 0;
    private Button closeButton;
    private Button pinButton;
    private Button blockedToggleButton;
    // Drag scrolling state
    private boolean dragging = false;
    /**
     * Pointer Y and scroll offset at press time; drags compute from these, not from per-event
     * deltas.
     */
    private double dragStartY = 0;
    private double dragStartScroll = 0;

    // Placement counting
    // Recomputed at most every WORLD_SCAN_INTERVAL_MS to avoid per-frame scans.
    private static final long WORLD_SCAN_INTERVAL_MS = 400L;
    /**
     * Zero means the next countPlaced or countBlocked call rescans, since now - 0 exceeds the
     * interval.
     */
    private long lastWorldScanMs = 0L;
    /**
     * Both maps come from one scan in recomputeWorldCounts and share lastWorldScanMs.
     */
    private Map<ResourceLocation, Integer> placedCountCache = Collections.emptyMap();
    private Map<ResourceLocation, Integer> blockedCountCache = Collections.emptyMap();

    // Disable/restore screen shake effect on close (best-effort reflection)
    private Object screenEffectOpt = null; // OptionInstance<Double>

    /**
     * Null means no value was captured, so removed leaves the option alone.
     */
    private Double prevScreenEffectScale = null;

    public MaterialsScreen(Screen parent) {
        super(Component.translatable("omnimatic.menu.materials"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Layout
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        // With a 480x360 window: listWidth 420, listHeight 220, listLeft 30, listTop 180 - 110 -
        // 20 = 50.
        this.listWidth = Math.min(this.width - 40, 420);
        this.listHeight = Math.min(this.height - 140, 260);
        this.listLeft = centerX - listWidth / 2;
        this.listTop = centerY - (listHeight / 2) - 20;

        // Try to disable in-game screen shake while this menu is open.
        // We attempt a best-effort reflective call to Options.screenEffectScale().set(0.0).
        // If the API isn't available, this is a no-op.
        try {
            Options opts = Minecraft.getInstance().options;
            // Reflect: OptionInstance<Double> screenEffectScale()
            Method m = opts.getClass().getMethod("screenEffectScale");
            // Kept even if a later reflective step throws; removed also checks
            // prevScreenEffectScale before touching it.
            screenEffectOpt = m.invoke(opts);

            // Best-effort: read current double value (if available) for later restore; a second
            // init (a resize) finds it already muted and keeps the first one
            if (screenEffectOpt != null) {
                Method getM = screenEffectOpt.getClass().getMethod("get");
                Object cur = getM.invoke(screenEffectOpt);
                if (cur instanceof Number && prevScreenEffectScale == null) {
                    prevScreenEffectScale = ((Number) cur).doubleValue();
                }

                // Invoke set(double) where possible. We only have a `set` on the OptionInstance.
                // Try setting the primitive double variant.
                for (Method mm : screenEffectOpt.getClass().getMethods()) {
                    // The first public one-argument method named set that getMethods returns is
                    // used, whatever its parameter type.
                    if (mm.getName().equals("set") && mm.getParameterCount() == 1) {
                        Class<?> pt = mm.getParameterTypes()[0];
                        Object arg;
                        if (pt == double.class) {
                            arg = 0.0d;
                        } else if (pt == Double.class) {
                            arg = Double.valueOf(0.0d);
                        } else {
                            // fallback to Double object
                            arg = Double.valueOf(0.0d);
                        }
                        // Method.invoke unboxes a Double for a primitive double parameter, so each
                        // branch above passes the same boxed zero.
                        mm.invoke(screenEffectOpt, arg);
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Not available? We'll just skip disabling screen shake.
        }

        // Mode and layer are recorded right after the rebuild, so tick sees no change until they
        // move again.
        rebuildRowsFromPreview();
        lastMode = PreviewManager.getLayerMode();
        lastLayerObserved = PreviewManager.getCurrentLayer();

        // Reset placement cache so the first render rescans the world
        lastWorldScanMs = 0L;
        placedCountCache = Collections.emptyMap();
        blockedCountCache = Collections.emptyMap();

            // Same 480x360 window: bottomY 328, doneX 200, blockedX 200 - 12 - 180 = 8, pinX 292,
            // so the row spans 8 to 442.
            int bottomY = this.height - 12 - 20;
            boolean pinned = MaterialsOverlay.isVisible();
            int doneW = 80;
            int gap = 12;
            // Put the blocked toggle to the LEFT of Done
            int blockedW = 180;
            int pinW = 150;
            // Center row
            int doneX = centerX - (doneW / 2);
            int blockedX = doneX - gap - blockedW;
            // Keep the pin button to the right of Done
            int pinX = doneX + doneW + gap;

            boolean showBlocked = Config.SHOW_BLOCKED_COUNTS.getAsBoolean();
            // Clicking only flips the config value; the label catches up on the next tick.
            blockedToggleButton = Button.builder(
                Component.translatable(showBlocked ? "omnimatic.materials.blocked.hide" : "omnimatic.materials.blocked.show"),
                b -> Config.SHOW_BLOCKED_COUNTS.set(!Config.SHOW_BLOCKED_COUNTS.getAsBoolean())
            ).bounds(blockedX, bottomY, blockedW, 20).build();
            addRenderableWidget(blockedToggleButton);

            // Toggles the pinned overlay and then leaves for the parent screen in the same click.
            pinButton = Button.builder(
                Component.translatable(pinned ? "omnimatic.materials.unpin" : "omnimatic.materials.pin"),
                b -> { if (MaterialsOverlay.isVisible()) MaterialsOverlay.hide(); else MaterialsOverlay.show(); Minecraft.getInstance().setScreen(parent); }
            ).bounds(pinX, bottomY, pinW, 20).build();
            addRenderableWidget(pinButton);

            closeButton = Button.builder(
                Component.translatable("gui.done"),
                b -> Minecraft.getInstance().setScreen(parent)
            ).bounds(doneX, bottomY, doneW, 20).build();
            addRenderableWidget(closeButton);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The base render paints the background, then the buttons, so it comes before the list
        super.render(gfx, mouseX, mouseY, partialTick);
        // Title
        String title = Component.translatable("omnimatic.menu.materials").getString();
        int titleW = this.font.width(title);
        // Centered over the list, 28 px above its top edge.
        gfx.drawString(this.font, title, this.width / 2 - titleW / 2, this.listTop - 28, 0xFFFFFF);

        // List background
        gfx.fill(listLeft - 2, listTop - 2, listLeft + listWidth - 6 + 8, listTop + listHeight + 2, 0x22000000);
        gfx.fill(listLeft, listTop, listLeft + listWidth - 6 + 8, listTop + listHeight, 0x33000000);

        // Header row
        int headerY = listTop + 4;
        int iconSpaceHdr = 22;
        gfx.drawString(this.font, Component.translatable("omnimatic.materials.header.name"), listLeft + 8 + iconSpaceHdr, headerY, 0xFFFFFFFF);
        String qtyHdr = Component.translatable("omnimatic.materials.header.qty").getString();
        int qtyW = this.font.width(qtyHdr);
        gfx.drawString(this.font, qtyHdr, listLeft + listWidth - 8 - qtyW, headerY, 0xFFFFFFFF);

        // With scrollOffset 50 and itemHeight 20, drawing starts at row 2 with y = listTop + 24 -
        // 10 = listTop + 14.
        int first = (int) (scrollOffset / itemHeight);
    int y = listTop + 24 - (int)(scrollOffset % itemHeight);
        Font font = this.font;
        if (rows.isEmpty()) {
            String none = Component.translatable("omnimatic.materials.none").getString();
            int noneW = font.width(none);
            gfx.drawString(font, none, listLeft + (listWidth - noneW) / 2, listTop + listHeight / 2 - 6, 0xCCCCCC);
        } else {
            // Stops at the last row or once a row would start at or below the list's bottom edge.
            for (int i = first; i < rows.size() && y < listTop + listHeight; y += itemHeight, i++) {
                MaterialRow r = rows.get(i);
                // Row background (full width minus scrollbar gutter)
                int rowTop = Math.max(y, listTop);
                // Background clipped to the list's vertical bounds; icons and text are drawn at y
                // unclipped.
                int rowBottom = Math.min(y + itemHeight, listTop + listHeight);
                if (rowBottom > rowTop) {
                    gfx.fill(listLeft + 2, rowTop, listLeft + listWidth - 6, rowBottom, 0x22000000); // ~13% subtle highlight
                }
                int iconSpace = 22;
                if (!r.icon.isEmpty()) {
                    gfx.renderItem(r.icon, listLeft + 4, y + 2);
                }
                // Missing math based on world placement count and total required
                int placed = countPlaced(r.id);
                int remain = Math.max(0, r.count - placed);
                String qtyStr = String.valueOf(remain);
                int qW = this.font.width(qtyStr);
                int qX = listLeft + listWidth - 8 - qW;
                // Required 10 and placed 4 gives remain 6; have 6 gives light green, have 5 red,
                // and remain 0 the solid green.
                int qtyColor = remain == 0 ? 0xFF55FF55 : (r.have >= remain ? 0xFF99FF99 : 0xFFFF5555);
                // optional: blocked count (preview blocks occupied by non-preview blocks)
                boolean showBlocked = Config.SHOW_BLOCKED_COUNTS.getAsBoolean();
                int blocked = showBlocked ? countBlocked(r.id) : 0;
                String bLabel = showBlocked ? Component.translatable("omnimatic.materials.blocked.short").getString() : "";
                String bStr = showBlocked ? (bLabel + ":" + blocked) : "";
                int bW = showBlocked ? this.font.width(bStr) : 0;
                int checkW = (remain == 0 ? this.font.width("✓") : 0);
                // Compute space for name, reserving for blocked label, number, spacing and checkmark
                int maxNameW = Math.max(0, listWidth - 16 - qW - iconSpace - (showBlocked ? (8 + bW) : 0) - (remain == 0 ? (4 + checkW) : 0));
                String truncated = truncateToWidth(font, r.name, maxNameW);
                // Name
                int nameRight = listLeft + 8 + iconSpace + this.font.width(truncated);
                gfx.drawString(this.font, truncated, listLeft + 8 + iconSpace, y + 5, 0xFFFFFFFF);
                if (showBlocked) {
                    // Follows the truncated name's actual width, so its column shifts from row to
                    // row.
                    int bX = nameRight + 8;
                    gfx.drawString(this.font, bStr, bX, y + 5, 0xFFFFAA00);
                }
                // Qty
                gfx.drawString(this.font, qtyStr, qX, y + 5, qtyColor);
                // Check mark when complete
                if (remain == 0) {
                    int checkX = qX - 4 - checkW;
                    gfx.drawString(this.font, "✓", checkX, y + 5, 0xFF55FF55);
                }
            }
        }

        // Draw a simple scrollbar on the right edge when content overflows the rows' area, the
        // list less its 24 px header
        int contentHeight = rows.size() * itemHeight;
        // Same 24 px header subtraction as the scroll clamps, so the bar shows exactly when
        // scrolling is possible.
        if (contentHeight > listHeight - 24) {
            int trackLeft = listLeft + listWidth - 6;
            gfx.fill(trackLeft, listTop + 2, trackLeft + 4, listTop + listHeight - 2, 0x22111111);
            // With listHeight 220 and 15 rows (contentHeight 300): 220 * 220 / 300 = 161 px,
            // floored at 16.
            int thumbH = Math.max(16, (int) ((float) listHeight * listHeight / contentHeight));
            int maxScroll = contentHeight - (listHeight - 24);
            // This branch only runs when contentHeight exceeds the rows' area, so maxScroll is always
            // positive here and the division is defined.
            int thumbTop = listTop + 2 + (int) ((listHeight - 4 - thumbH) * (scrollOffset / maxScroll));
            gfx.fill(trackLeft, thumbTop, trackLeft + 4, thumbTop + thumbH, 0x88FFFFFF);
        }
    }

    @Override
    public void removed() {
        super.removed();
        // Restore previous screenEffectScale if we disabled it (best-effort, null-safe)
        if (screenEffectOpt != null && prevScreenEffectScale != null) {
            try {
                for (Method mm : screenEffectOpt.getClass().getMethods()) {
                    if (mm.getName().equals("set") && mm.getParameterCount() == 1) {
                        Class<?> pt = mm.getParameterTypes()[0];
                        // Starts as the boxed Double so a set with any other parameter type still
                        // gets a value.
                        Object arg = prevScreenEffectScale;
                        if (pt == double.class) {
                            arg = prevScreenEffectScale.doubleValue();
                        } else if (pt == Double.class) {
                            arg = prevScreenEffectScale;
                        }
                        mm.invoke(screenEffectOpt, arg);
                        break;
                    }
                }
            } catch (Throwable ignored) {
                // If restore fails, we accept the temporary change to avoid crashes.
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int contentHeight = rows.size() * itemHeight;
        // Example: 15 rows and listHeight 220 give 300 - 196 = 104; 9 rows give 180 - 196, floored
        // to 0.
        int maxScroll = Math.max(0, contentHeight - (listHeight - 24));
        // One wheel notch moves by one row height; the result is clamped to [0, contentHeight -
        // (listHeight - 24)], the rows' area under the header, and to 0 when everything fits.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset - deltaY * itemHeight, maxScroll));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Begin drag only when clicking inside the list region
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && mouseX >= listLeft && mouseX <= listLeft + listWidth && mouseY >= listTop && mouseY <= listTop + listHeight) {
            dragging = true;
            dragStartY = mouseY;
            dragStartScroll = scrollOffset;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Measured from the press point, so the offset can't drift over many drag events.
            double dy = mouseY - dragStartY;
            int contentHeight = rows.size() * itemHeight;
            int maxScroll = Math.max(0, contentHeight - (listHeight - 24));
            // Only the Y axis should affect scrolling
            this.scrollOffset = Math.max(0, Math.min(dragStartScroll - dy, maxScroll));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void tick() {
        super.tick();
        // Keep pin button label in sync with current state
        if (pinButton != null) {
            // Runs every tick so the label follows overlay changes made anywhere, not just by this
            // button.
            pinButton.setMessage(Component.translatable(MaterialsOverlay.isVisible() ? "omnimatic.materials.unpin" : "omnimatic.materials.pin"));
        }
        // Keep toggle label in sync
        if (blockedToggleButton != null) {
            blockedToggleButton.setMessage(Component.translatable(Config.SHOW_BLOCKED_COUNTS.getAsBoolean() ? "omnimatic.materials.blocked.hide" : "omnimatic.materials.blocked.show"));
        }
        PreviewManager.LayerMode mode = PreviewManager.getLayerMode();
        int layer = PreviewManager.getCurrentLayer();
        // Checked every tick; the rows, scroll clamp and caches all refresh together.
        if (mode != lastMode || layer != lastLayerObserved) {
            rebuildRowsFromPreview();
            // Fewer rows may end above the old scroll position
            this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, rows.size() * itemHeight - (listHeight - 24)));
            lastMode = mode;
            lastLayerObserved = layer;
            // Invalidate and refresh placement counts immediately on layer/mode change
            lastWorldScanMs = 0L;
            placedCountCache = Collections.emptyMap();
            blockedCountCache = Collections.emptyMap();
        }
    }

    private String truncateToWidth(Font font, String s, int maxW) {
        // Strings that fit come back unchanged, without an ellipsis.
        if (font.width(s) <= maxW) return s;
        String ell = "...";
        int ellW = font.width(ell);
        // Binary search for best prefix length
        int lo = 0, hi = s.length();
        while (lo < hi) {
            // Rounding up keeps lo = mid moving, so a two-value range like lo 3, hi 4 tests 4
            // instead of looping on 3.
            int mid = (lo + hi + 1) >>> 1;
            String sub = s.substring(0, mid);
            int w = font.width(sub) + ellW;
            if (w <= maxW) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // If even one character plus the ellipsis is too wide, lo stays 0 and only "..." is
        // returned.
        return s.substring(0, lo) + ell;
    }

    // Count matching items in the player's main inventory
    private static int countInInventory(Item item) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // No player (for example, no world loaded) counts as zero held.
        if (player == null || item == null) return 0;
        int total = 0;
        Inventory inv = player.getInventory();
        // Scans only the main item slots list of the player's inventory.
        for (ItemStack stack : inv.items) {
            if (stack != null && !stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private void rebuildRowsFromPreview() {
        PreviewManager.Preview preview = PreviewManager.get();
        if (preview == null || preview.blocks == null) {
            this.rows = Collections.emptyList();
            return;
        }
        Map<ResourceLocation, Integer> counts = new HashMap<>();
        // SINGLE mode keeps only entries whose raw dy equals the current layer, before any
        // rotation.
        boolean singleLayer = PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        int currentLayer = PreviewManager.getCurrentLayer();
        for (PastePayload.BlockEntry e : preview.blocks) {
            if (e == null || e.id == null) continue;
            if (singleLayer && e.dy != currentLayer) continue;
            Block b = BuiltInRegistries.BLOCK.get(e.id);
            // Air entries and ids whose registry lookup gives null or an air default are left out,
            // so they never make rows.
            if (b == null || b.defaultBlockState().isAir()) continue;
            counts.merge(e.id, 1, Integer::sum);
        }
        List<MaterialRow> tmp = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Integer> en : counts.entrySet()) {
            Block b = BuiltInRegistries.BLOCK.get(en.getKey());
            String name = b != null ? b.getName().getString() : en.getKey().toString();
            ItemStack icon = ItemStack.EMPTY;
            if (b != null) {
                // Any throwable leaves the icon EMPTY, which also leaves have at 0.
                try { icon = new ItemStack(b.asItem()); } catch (Throwable ignored) {}
            }
            int have = 0;
            if (!icon.isEmpty()) {
                have = countInInventory(icon.getItem());
            }
            tmp.add(new MaterialRow(en.getKey(), name, en.getValue(), icon, have));
        }
        // Example: dirt 12, stone 12, glass 3 sort as Dirt, Stone, Glass; ties fall back to
        // display name order.
        tmp.sort(Comparator.comparingInt((MaterialRow r) -> r.count).reversed().thenComparing(r -> r.name));
        this.rows = tmp;
    }

    // Count how many required blocks of this type already stand at their preview positions in the world.
    // The world scan is cached and redone at most every WORLD_SCAN_INTERVAL_MS.
    private int countPlaced(ResourceLocation id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        PreviewManager.Preview preview = PreviewManager.get();
        if (preview == null || id == null) return 0;

        long now = System.currentTimeMillis();
        // Lazily rescan world at most every WORLD_SCAN_INTERVAL_MS; keep cache for stability
        if (placedCountCache == null || placedCountCache.isEmpty() || (now - lastWorldScanMs) > WORLD_SCAN_INTERVAL_MS) {
            recomputeWorldCounts(preview);
            lastWorldScanMs = now;
        }
        return placedCountCache.getOrDefault(id, 0);
    }

    /**
     * Mirrors countPlaced with its own emptiness check but the same timestamp, so either call
     * refreshes both caches.
     */
    private int countBlocked(ResourceLocation id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        PreviewManager.Preview preview = PreviewManager.get();
        if (preview == null || id == null) return 0;

        long now = System.currentTimeMillis();
        if (blockedCountCache == null || blockedCountCache.isEmpty() || (now - lastWorldScanMs) > WORLD_SCAN_INTERVAL_MS) {
            recomputeWorldCounts(preview);
            lastWorldScanMs = now;
        }
        return blockedCountCache.getOrDefault(id, 0);
    }

    private void recomputeWorldCounts(PreviewManager.Preview preview) {
        Map<ResourceLocation, Integer> placed = new HashMap<>();
        Map<ResourceLocation, Integer> blocked = new HashMap<>();
        // Read once per scan, so one pass uses one rotation, flip and layer filter.
        int rot = PreviewManager.getRotation();
        boolean flipX = PreviewManager.isFlipX();
        boolean singleLayer = PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        int currentLayer = PreviewManager.getCurrentLayer();

        for (PastePayload.BlockEntry e : preview.blocks) {
            if (singleLayer && e.dy != currentLayer) continue;
            int ry = e.dy;
            int rx, rz;
            // Quarter turns of the offset: with rot 1, dx 2, dz 5 becomes rx 5, rz -2; rot 2 gives
            // -2, -5.
            switch (rot) {
                case 1 -> { rx = e.dz; rz = -e.dx; }
                case 2 -> { rx = -e.dx; rz = -e.dz; }
                case 3 -> { rx = -e.dz; rz = e.dx; }
                default -> { rx = e.dx; rz = e.dz; }
            }
            // Mirroring comes after rotation, so rot 1 with flipX turns that example into rx -5,
            // rz -2.
            if (flipX) { rx = -rx; }
            // World position is the preview anchor plus the turned offset; dy is used as is.
            BlockPos pos = preview.anchor.offset(rx, ry, rz);
            final ResourceLocation blockId = e.id;
            if (blockId == null) continue;
            Block block = BuiltInRegistries.BLOCK.get(blockId);
            if (block == null || block.defaultBlockState().isAir()) continue;
            BlockState current = Minecraft.getInstance().level.getBlockState(pos);
            // Same block type counts as placed regardless of its state; any other non-air block
            // counts as blocked; air counts as neither.
            if (current.getBlock() == block) {
                placed.merge(blockId, 1, Integer::sum);
            } else if (!current.isAir()) {
                blocked.merge(blockId, 1, Integer::sum);
            }
        }

        // Fresh maps replace both caches, so ids missing from them read as 0 through getOrDefault.
        placedCountCache = placed;
        blockedCountCache = blocked;
    }
}
