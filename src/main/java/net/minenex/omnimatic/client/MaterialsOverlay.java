/*
 * Shows a scrollable HUD panel listing the blocks the current preview still needs, with how many
 * of each remain unplaced and whether the player's inventory holds enough. rebuildFromPreview
 * turns the preview's block entries into sorted Rows, and the input handlers move scrollOffset
 * inside the limits set by panelHeight. onRenderGui draws the rows each frame and first rebuilds
 * them when the preview, layer, rotation or flip differs from the last observed snapshot. Per-row
 * counts come from two throttled caches shared by all rows: an inventory map rebuilt at most every
 * 250 ms, and a world scan that checks target positions in batches and publishes its totals only
 * after a complete pass.
 */
package net.minenex.omnimatic.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.minenex.omnimatic.Config;
import net.minenex.omnimatic.ExampleMod;
import net.minenex.omnimatic.network.PastePayload;
import org.lwjgl.glfw.GLFW;

/**
 * Materials overlay with scrolling and per-item placement progress.
 * - Left header: "Materials"
 * - Global header: "Qty" on right
 * - Rows: block icon, name, and remaining count (required - placed)
 * - Color: light green if inventory >= remaining, red if fewer
 * - Debounce for counting: uses 250ms cache for inventory and incremental scanning for world state
 */
@EventBusSubscriber(modid = "omnimatic", value = Dist.CLIENT)
public final class MaterialsOverlay {

    /**
     * Gates every event handler; while false, input passes through untouched and nothing is drawn.
     */
    private static boolean VISIBLE = false;

    private static final int ITEM_HEIGHT = 18;
    /**
     * Kept in GUI-scaled pixels and clamped by the handlers to 0..maxScroll; rendering splits it
     * into a first row index and a sub-row pixel offset.
     */
    private static double scrollOffset = 0.0; // pixels; each item is ITEM_HEIGHT
    private static List<Row> rows = Collections.emptyList();

    /**
     * Snapshot of the preview state the rows were built from; onRenderGui compares the live values
     * against it each frame and rebuilds when any differ.
     */
    private static PreviewManager.LayerMode lastMode = null;
    private static int lastLayerObserved = Integer.MIN_VALUE;
    private static Path lastLoadedPath = null;
    private static PreviewManager.Preview lastPreview = null;
    private static int lastRotationObserved = Integer.MIN_VALUE;
    private static boolean lastFlipObserved = false;

    private static final boolean USE_DEBOUNCE = true;
    private static final long INVENTORY_SCAN_INTERVAL_MS = 250L; // 4 Hz
    private static long lastInventoryScanMs = 0L;
    private static Map<Item, Integer> inventoryCountCache = Collections.emptyMap();

    /**
     * With 1000 entries per batch and batches at least 50 ms apart, a 5000-entry preview needs
     * five batches, so one full pass spans at least 200 ms.
     */
    private static final long WORLD_SCAN_INTERVAL_MS = 50L; // minimum gap between world scan batches
    private static long lastWorldScanMs = 0L;
    /**
     * Last completed pass's totals, read by the rows; they keep their values while the next pass
     * fills placedAccum and blockedAccum.
     */
    private static Map<ResourceLocation, Integer> placedCountCache = Collections.emptyMap();
    private static Map<ResourceLocation, Integer> blockedCountCache = Collections.emptyMap();
    private static final int WORLD_SCAN_BATCH_SIZE = 1000; // number of entries to process per interval
    private static int worldScanIndex = 0; // resumes across frames
    private static Map<ResourceLocation, Integer> placedAccum = new HashMap<>();
    private static Map<ResourceLocation, Integer> blockedAccum = new HashMap<>();

    /**
     * Recording the snapshot right after the rebuild keeps the first render from seeing a change
     * and rebuilding a second time.
     */
    public static void show() {
        VISIBLE = true;
        rebuildFromPreview();
        lastMode = PreviewManager.getLayerMode();
        lastLayerObserved = PreviewManager.getCurrentLayer();
        lastInventoryScanMs = 0L;
        inventoryCountCache = Collections.emptyMap();
        resetWorldScan();
        lastLoadedPath = PreviewManager.getLoadedPath();
        lastPreview = PreviewManager.get();
        lastRotationObserved = PreviewManager.getRotation();
        lastFlipObserved = PreviewManager.isFlipped();
    }
    public static void hide() { VISIBLE = false; }
    /**
     * Hiding leaves rows and caches as they are; only a switch to visible rebuilds and resets the
     * scans.
     */
    public static void toggle() {
        VISIBLE = !VISIBLE;
        if (VISIBLE) {
            rebuildFromPreview();
            lastMode = PreviewManager.getLayerMode();
            lastLayerObserved = PreviewManager.getCurrentLayer();
            lastInventoryScanMs = 0L;
            inventoryCountCache = Collections.emptyMap();
            resetWorldScan();
            lastLoadedPath = PreviewManager.getLoadedPath();
            lastPreview = PreviewManager.get();
            lastRotationObserved = PreviewManager.getRotation();
            lastFlipObserved = PreviewManager.isFlipped();
        }
    }
    public static boolean isVisible() { return VISIBLE; }

    /**
     * Counts entries per block id, keeping only the current layer (by the unrotated dy) in SINGLE
     * mode and skipping null ids and air blocks. Rows are sorted by required count, largest first,
     * then by name; for example 5 oak, 3 dirt and 3 stone give oak, dirt, stone. Scroll and both
     * caches are reset because the row set may have changed.
     */
    public static void rebuildFromPreview() {
        PreviewManager.Preview pv = PreviewManager.get();
        if (pv == null || pv.blocks == null || pv.blocks.isEmpty()) { rows = Collections.emptyList(); return; }

        Map<ResourceLocation, Integer> counts = new HashMap<>();
        boolean singleLayer = PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        int currentLayer = PreviewManager.getCurrentLayer();

        for (PastePayload.BlockEntry e : pv.blocks) {
            if (e == null || e.id == null) continue;
            if (singleLayer && e.dy != currentLayer) continue;
            Block b = BuiltInRegistries.BLOCK.get(e.id);
            if (b == null || b.defaultBlockState().isAir()) continue;
            counts.merge(e.id, 1, Integer::sum);
        }

        List<Row> tmp = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Integer> en : counts.entrySet()) {
            Block b = BuiltInRegistries.BLOCK.get(en.getKey());
            String name = (b != null) ? b.getName().getString() : en.getKey().toString();
            ItemStack icon = ItemStack.EMPTY;
            if (b != null) {
                // An empty icon hides the row's icon and makes its inventory count 0 at render
                // time.
                try {
                    icon = new ItemStack(b.asItem());
                } catch (Throwable ignored) {
                    icon = ItemStack.EMPTY;
                }
            }
            tmp.add(new Row(en.getKey(), name, en.getValue(), icon));
        }
        // Sort by count desc then name
        tmp.sort(Comparator.comparingInt((Row r) -> r.count).reversed().thenComparing(r -> r.name));
        rows = tmp;
        scrollOffset = 0;
        lastInventoryScanMs = 0L;
        inventoryCountCache = Collections.emptyMap();
        resetWorldScan();
    }

    /**
     * count is the number of entries of this block id in the current scope, that is, the required
     * amount.
     */
    private static class Row {
        final ResourceLocation id;
        final String name;
        final int count;
        final ItemStack icon;

        Row(ResourceLocation id, String name, int count, ItemStack icon) {
            this.id = id;
            this.name = name;
            this.count = count;
            this.icon = icon == null ? ItemStack.EMPTY : icon;
        }
    }

    private static int panelLeft(Minecraft mc) { return 8; }
    private static int panelTop(Minecraft mc) { return 8; }
    /**
     * Capped at a third of the scaled width, so a 600 px wide scaled screen gives a 200 px panel.
     */
    private static int panelWidth(Minecraft mc) { return Math.min(240, mc.getWindow().getGuiScaledWidth() / 3); }
    /**
     * The panel grows with the row count, plus the header and the 8 px bottom margin that the
     * handlers take off, but stops 8 px short of the bottom edge of the screen, since it starts
     * 8 px from the top.
     */
    private static int panelHeight(Minecraft mc) {
        // For example, 10 rows need 180 + 24 + 8 = 212 px, but a 200 px tall scaled screen allows
        // only 184, so the panel is 184 px.
        int maxH = mc.getWindow().getGuiScaledHeight() - 16;
        int headerH = 24; // header + divider
        int contentH = rows.size() * ITEM_HEIGHT + headerH + 8;
        return Math.min(contentH, maxH);
    }

    /**
     * Handles mouse clicks for the overlay, specifically the up and down buttons for scrolling.
     * @param event The mouse button event.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (!VISIBLE) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return; // don't block when GUI is open

        if (event.getAction() != InputConstants.PRESS) return;
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

        int left = panelLeft(mc), top = panelTop(mc);
        int width = panelWidth(mc), height = panelHeight(mc);
        int right = left + width, bottom = top + height;

        // Converts raw window pixels to GUI-scaled coordinates; with a 1920 px window scaled to
        // 480, a cursor at x 800 maps to 200.
        double mx = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / (double) mc.getWindow().getWidth();
        double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / (double) mc.getWindow().getHeight();

        // The hit areas are 12 px squares 2 px inside the right edge, one 6 px below the top and
        // one 6 px above the bottom.
        int btnSize = 12;
        int btnLeft = right - btnSize - 2;
        int upTop = top + 6;
        int downTop = bottom - btnSize - 6;
        int btnRight = btnLeft + btnSize;
        int upBottom = upTop + btnSize;
        int downBottom = downTop + btnSize;

        if (mx >= btnLeft && mx <= btnRight) {
            int contentH = rows.size() * ITEM_HEIGHT;
            // With 20 rows (360 px) and a 184 px panel, listH is 152 and maxScroll is 208.
            int listH = height - 24 - 8; // content area height
            int maxScroll = Math.max(0, contentH - listH);
            if (my >= upTop && my <= upBottom) {
                scrollOffset = Math.max(0.0, scrollOffset - ITEM_HEIGHT);
                // Cancelling keeps the click from being handled further; clicks outside both
                // squares pass on unchanged.
                event.setCanceled(true);
                return;
            }
            if (my >= downTop && my <= downBottom) {
                scrollOffset = Math.min(maxScroll, scrollOffset + ITEM_HEIGHT);
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!VISIBLE) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        int left = panelLeft(mc), top = panelTop(mc);
        int width = panelWidth(mc), height = panelHeight(mc);
        double mx = event.getMouseX() * mc.getWindow().getGuiScaledWidth() / (double) mc.getWindow().getWidth();
        double my = event.getMouseY() * mc.getWindow().getGuiScaledHeight() / (double) mc.getWindow().getHeight();
        if (mx < left || mx > left + width) return;
        if (my < top || my > top + height) return;

        int listHeight = height - 24 - 8;
        int maxScroll = Math.max(0, rows.size() * ITEM_HEIGHT - listHeight);
        scrollOffset = Math.max(0.0, Math.min(scrollOffset - event.getScrollDeltaY() * ITEM_HEIGHT, maxScroll));
        // Cancelled only after the bounds checks, so wheel input outside the panel still reaches
        // the game.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (!VISIBLE) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        // Optional: arrow keys scroll when overlay visible (no focus needed)
        int height = panelHeight(mc);
        int contentH = rows.size() * ITEM_HEIGHT;
        int listH = height - 24 - 8;
        int maxScroll = Math.max(0, contentH - listH);
        int action = event.getAction();
        int key = event.getKey();
        if (action == InputConstants.PRESS || action == InputConstants.REPEAT) {
            boolean ctrl = Screen.hasControlDown();
            int step = ctrl ? ITEM_HEIGHT * 5 : ITEM_HEIGHT;
            if (key == GLFW.GLFW_KEY_UP) {
                scrollOffset = Math.max(0.0, scrollOffset - step);
            } else if (key == GLFW.GLFW_KEY_DOWN) {
                scrollOffset = Math.min(maxScroll, scrollOffset + step);
            }
        }
    }

    /**
     * Renders the materials overlay on the screen.
     * @param event The GUI render event.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Exits before any drawing while no player or level exists or a screen is open.
        if (!VISIBLE) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (mc.screen != null) return;

        PreviewManager.LayerMode mode = PreviewManager.getLayerMode();
        int layer = PreviewManager.getCurrentLayer();
        int rot = PreviewManager.getRotation();
        boolean flip = PreviewManager.isFlipped();
        // Any rebuild also resets the world scan, so remaining counts restart from the full
        // required amount until a new pass finishes.
        if (mode != lastMode || layer != lastLayerObserved || rot != lastRotationObserved || flip != lastFlipObserved) {
            rebuildFromPreview();
            ExampleMod.LOGGER.info("MaterialsOverlay: layer/transform change, mode={}, layer={}, rot={}, flip={}, rows={}", mode, layer, rot, flip, rows.size());
            lastMode = mode; lastLayerObserved = layer; lastRotationObserved = rot; lastFlipObserved = flip;
        }
        Path loaded = PreviewManager.getLoadedPath();
        PreviewManager.Preview current = PreviewManager.get();
        // Compared by reference, so a new Preview object counts as a change even when its path is
        // unchanged.
        boolean refChanged = current != lastPreview;
        boolean pathChanged = !Objects.equals(loaded, lastLoadedPath);
        if (pathChanged || refChanged) {
            rebuildFromPreview();
            ExampleMod.LOGGER.info("MaterialsOverlay: hologram changed, pathChanged={}, refChanged={}, path={}, rows={}", pathChanged, refChanged, loaded, rows.size());
            lastLoadedPath = loaded; lastPreview = current;
            lastMode = PreviewManager.getLayerMode();
            lastLayerObserved = PreviewManager.getCurrentLayer();
            lastRotationObserved = PreviewManager.getRotation(); lastFlipObserved = PreviewManager.isFlipped();
        }

        GuiGraphics gfx = event.getGuiGraphics();
        Font f = mc.font;

        int left = panelLeft(mc), top = panelTop(mc);
        int width = panelWidth(mc), height = panelHeight(mc);
        int right = left + width, bottom = top + height;

        // The outer fill extends 2 px beyond the panel and forms a faint border behind the inner
        // fill.
        gfx.fill(left - 2, top - 2, right + 2, bottom + 2, 0x22000000);
        gfx.fill(left, top, right, bottom, 0x33000000);

        int headerY = top + 6;
        String title = Component.translatable("omnimatic.menu.materials").getString();
        gfx.drawString(f, title, left + 8, headerY, 0xFFFFFFFF);
        // Global right header 'Qty'
        String qtyHdr = Component.translatable("omnimatic.materials.header.qty").getString();
        int qtyW = f.width(qtyHdr);
        gfx.drawString(f, qtyHdr, right - 8 - qtyW, headerY, 0xFFFFFFFF);

        // A 1 px divider 12 px below the header text; list rows start below it.
        gfx.fill(left + 4, headerY + 12, right - 4, headerY + 13, 0x44FFFFFF);

        // At scrollOffset 40, first is row 2 and y starts 4 px above top + 22, so the partly
        // scrolled row begins above the list area.
        int y = headerY + 16 - (int) (scrollOffset % ITEM_HEIGHT);
        int first = (int) (scrollOffset / ITEM_HEIGHT);
        int listBottom = bottom - 6;
        for (int i = first; i < rows.size() && y < listBottom; i++, y += ITEM_HEIGHT) {
            Row r = rows.get(i);
            // The row background is clamped to start below the divider and end above the list
            // bottom, so partial rows at either edge get a shortened band.
            int rowTop = Math.max(y, top + 24 /* header height + divider */);
            int rowBottom = Math.min(y + ITEM_HEIGHT, listBottom);
            if (rowBottom > rowTop) gfx.fill(left + 4, rowTop, right - 8, rowBottom, 0x22000000);

            // Icon
            int iconSpace = 20;
            if (!r.icon.isEmpty()) {
                gfx.renderItem(r.icon, left + 6, y + 2);
            }

            // Fit icon + name + right qty
            int nameMaxWidth = Math.max(0, width - 8 - qtyW - 8 - iconSpace);
            String name = truncateToWidth(f, r.name, nameMaxWidth);
            gfx.drawString(f, name, left + 8 + iconSpace, y + 5, 0xFFFFFFFF);

            // have comes from the inventory cache and placed from the world scan cache, so each
            // may lag the real state by one interval or pass.
            int have = (!r.icon.isEmpty()) ? countInInventory(r.icon.getItem()) : 0;
            int placed = countPlaced(r.id);
            int remain = Math.max(0, r.count - placed);

            // Right: remaining qty in color depending on inventory availability; fully placed also shows ✓
            String needStr = String.valueOf(remain);
            int needW = f.width(needStr);
            // Bright green for done, light green when the inventory covers what remains, red
            // otherwise; for example 64 required, 10 placed and 50 held leave 54 in red.
            int needColor = (remain == 0) ? 0xFF55FF55 : (have >= remain ? 0xFF99FF99 : 0xFFFF5555);
            int qx = right - 8 - needW;
            gfx.drawString(f, needStr, qx, y + 5, needColor);
            if (remain == 0) {
                String check = "✓";
                int checkW = f.width(check);
                int cx = qx - 4 - checkW;
                gfx.drawString(f, check, cx, y + 5, 0xFF55FF55);
            }

            // Optional: show blocked count just left of the qty when enabled
            if (Config.SHOW_BLOCKED_COUNTS.getAsBoolean()) {
                int blocked = countBlocked(r.id);
                String blkLabel = Component.translatable("omnimatic.materials.blocked.short").getString();
                String blkStr = blkLabel + ":" + blocked;
                int blkW = f.width(blkStr);
                // Math.max picks the later x, so the blocked label never starts before the end of
                // the drawn name plus 8 px.
                int maxX = left + 8 + iconSpace + f.width(name) + 8; // must not collide with name
                int bx = Math.max(maxX, qx - 8 - blkW);
                gfx.drawString(f, blkStr, bx, y + 5, 0xFFFFAA00);
            }
        }

        int contentH = rows.size() * ITEM_HEIGHT;
        int listH = height - 24 - 8;
        // The scrollbar appears only on overflow, which also makes maxScroll positive for the
        // division below.
        if (contentH > listH) {
            int sbLeft = right - 6;
            int sbTop = top + 24;
            int sbH = bottom - 6 - sbTop;
            gfx.fill(sbLeft, sbTop, sbLeft + 4, sbTop + sbH, 0x22111111);
            // Thumb height is listH squared over contentH with a 16 px floor; listH 152 and
            // contentH 360 give 64 px.
            int thumbH = Math.max(16, (int) (listH * (float) listH / contentH));
            int maxScroll = contentH - listH;
            int thumbTopPixels = sbTop + (int) ((sbH - thumbH) * (scrollOffset / (double) maxScroll));
            gfx.fill(sbLeft, thumbTopPixels, sbLeft + 4, thumbTopPixels + thumbH, 0x88FFFFFF);
        }
    }

    /**
     * Binary-searches the longest prefix that still fits with "..." appended; mid rounds up so
     * that lo = mid always moves the search forward. If no prefix fits, only "..." is returned.
     */
    private static String truncateToWidth(Font f, String text, int maxWidth) {
        if (f.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = f.width(ellipsis);
        int lo = 0, hi = text.length(), best = 0;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            String sub = text.substring(0, mid);
            if (f.width(sub) + ellipsisWidth <= maxWidth) { best = mid; lo = mid; } else { hi = mid - 1; }
        }
        return text.substring(0, best) + ellipsis;
    }

    /**
     * Counts only the main item list, so armor and offhand stacks are ignored, and matches stacks
     * by Item identity. With debounce off it rescans on every call, which is once per row per
     * frame.
     */
    private static int countInInventory(Item item) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || item == null) return 0;
        if (!Config.MATERIALS_OVERLAY_DEBOUNCE.getAsBoolean()) {
            int total = 0; Inventory inv = p.getInventory();
            for (ItemStack s : inv.items) { if (s != null && !s.isEmpty() && s.getItem() == item) total += s.getCount(); }
            return total;
        }
        long now = System.currentTimeMillis();
        // An empty cache also forces a rescan, so an inventory holding nothing is rescanned on
        // each call.
        if (inventoryCountCache == null || inventoryCountCache.isEmpty() || (now - lastInventoryScanMs) > INVENTORY_SCAN_INTERVAL_MS) {
            var fresh = new HashMap<Item, Integer>();
            Inventory inv = p.getInventory();
            for (ItemStack s : inv.items) { if (s == null || s.isEmpty()) continue; var it = s.getItem(); fresh.merge(it, s.getCount(), Integer::sum); }
            inventoryCountCache = fresh; lastInventoryScanMs = now;
        }
        return inventoryCountCache.getOrDefault(item, 0);
    }

    /**
     * Each call may advance the world scan, but the 50 ms throttle allows at most one batch per
     * interval however many rows ask.
     */
    private static int countPlaced(ResourceLocation id) {
        Minecraft mc = Minecraft.getInstance();
        PreviewManager.Preview pv = PreviewManager.get();
        if (mc.level == null || pv == null || id == null) return 0;
        maybeAdvanceWorldScan(pv);
        return placedCountCache.getOrDefault(id, 0);
    }

    /**
     * Shares the scan with countPlaced; it is only reached when blocked counts are enabled in the
     * config.
     */
    private static int countBlocked(ResourceLocation id) {
        Minecraft mc = Minecraft.getInstance();
        PreviewManager.Preview pv = PreviewManager.get();
        if (mc.level == null || pv == null || id == null) return 0;
        maybeAdvanceWorldScan(pv);
        return blockedCountCache.getOrDefault(id, 0);
    }

    /**
     * Clears the accumulators in place and starts the scan again from entry 0 with no throttle.
     * The caches are swapped to empty maps, so rows read 0 placed until the first new pass ends.
     */
    private static void resetWorldScan() {
        placedAccum.clear();
        blockedAccum.clear();
        placedCountCache = Collections.emptyMap();
        blockedCountCache = Collections.emptyMap();
        worldScanIndex = 0;
        lastWorldScanMs = 0L;
    }

    /**
     * The timestamp is updated before the empty check, so even a call that does no work waits out
     * the interval.
     */
    private static void maybeAdvanceWorldScan(PreviewManager.Preview pv) {
        long now = System.currentTimeMillis();
        if (now - lastWorldScanMs < WORLD_SCAN_INTERVAL_MS) return;
        lastWorldScanMs = now;
        if (pv == null || pv.blocks == null || pv.blocks.isEmpty()) return;

        int rot = PreviewManager.getRotation();
        boolean flipX = PreviewManager.isFlipX();
        boolean singleLayer = PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        int currentLayer = PreviewManager.getCurrentLayer();

        int size = pv.blocks.size();
        // A finished pass starts the next one, so blocks placed later are counted too.
        if (worldScanIndex >= size) { worldScanIndex = 0; placedAccum = new HashMap<>(); blockedAccum = new HashMap<>(); }
        int end = Math.min(size, worldScanIndex + WORLD_SCAN_BATCH_SIZE);
        for (int i = worldScanIndex; i < end; i++) {
            var e = pv.blocks.get(i);
            if (singleLayer && e.dy != currentLayer) continue;
            int dx = e.dx, dz = e.dz; int ry = e.dy; int rx, rz;
            // Rotates the horizontal offset in quarter turns around the anchor; offset (2, 1)
            // becomes (1, -2) for case 1, (-2, -1) for case 2 and (-1, 2) for case 3, and flipX
            // then negates x.
            switch (rot) { case 1 -> { rx = dz; rz = -dx; } case 2 -> { rx = -dx; rz = -dz; } case 3 -> { rx = -dz; rz = dx; } default -> { rx = dx; rz = dz; } }
            if (flipX) rx = -rx;
            BlockPos target = pv.anchor.offset(rx, ry, rz);
            ResourceLocation id = e.id;
            if (id == null) continue;
            Block expected = BuiltInRegistries.BLOCK.get(id);
            if (expected == null || expected.defaultBlockState().isAir()) continue;
            BlockState st = Minecraft.getInstance().level.getBlockState(target);
            // Only the block is compared, not its properties, so any state of the expected block
            // counts as placed.
            if (st.getBlock() == expected) {
                placedAccum.merge(id, 1, Integer::sum);
            } else {
                // A different non-air block counts as blocked, while air counts as neither and
                // leaves that entry remaining.
                if (!st.isAir()) blockedAccum.merge(id, 1, Integer::sum);
            }
        }
        worldScanIndex = end;
        // only a complete pass becomes visible, so each frame shows the last finished counts
        if (end >= size) {
            // The accumulator maps themselves are published; the next pass replaces them at the
            // wrap rather than mutating them.
            placedCountCache = placedAccum;
            blockedCountCache = blockedAccum;
        }
    }
}
