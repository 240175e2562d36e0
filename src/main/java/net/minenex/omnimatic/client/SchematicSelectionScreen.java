/*
 * Shows a client-side screen that lists the .omnimatic and .litematic files under the game
 * directory's "schematic" folder and lets the player search, sort and filter them by category,
 * then preview or paste one. init scans the folder into allFiles (all depths) and files (current
 * folder only), lays out the widgets and calls applySortAndFilter. That method builds
 * visibleFiles, the list that render, the click and wheel handlers and the scrollbar drag all
 * index by row, together with the shared pixel scrollOffset. Double-clicking a file parses it and
 * gives its blocks to PreviewManager, anchored at the player's block position. Paste does the same
 * and also sends a PastePayload to the server. Any change to currentDir goes through
 * reloadEntries, so that files, the Up button and visibleFiles change together.
 */
package net.minenex.omnimatic.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.StringRepresentable;
import net.neoforged.fml.loading.FMLPaths;
import net.minenex.omnimatic.ExampleMod;
import net.minenex.omnimatic.client.widgets.DropdownWidget;
import net.minenex.omnimatic.network.PastePayload;

public class SchematicSelectionScreen extends Screen {
    /**
     * Entries of currentDir only, both folders and schematic files, sorted by path;
     * applySortAndFilter uses this list as its source whenever currentDir is below schemDir.
     */
    private List<Path> files = Collections.emptyList();
    /**
     * Output of applySortAndFilter; row i is drawn at listTop + i * itemHeight - scrollOffset, and
     * clicks map back to rows with the same formula.
     */
    private List<Path> visibleFiles = Collections.emptyList();
    /**
     * File that Paste acts on; set by a single click, or to the first regular file after
     * navigating; null when there is none.
     */
    private Path selected;
    /**
     * Path whose preview was last set, drawn with a green outline.
     */
    private Path loaded;
    private CycleButton<Path> fileSelector;
    private Path schemDir;
    private String infoText = "";
    /**
     * Folder being browsed; while it equals schemDir, applySortAndFilter switches to the recursive
     * allFiles list and the category filter.
     */
    private Path currentDir;
    /**
     * Every schematic file at any depth below schemDir, with no folders.
     */
    private List<Path> allFiles = Collections.emptyList();
    private Button upButton;
    private Button moveButton;
    // Custom list UI
    private int listLeft;
    private int listTop;
    private int listWidth;
    private int listHeight;
    private final int itemHeight = 24;
    /**
     * Each place that changes it clamps it to the range 0 to content height minus listHeight, or
     * to 0 when the content fits in the list.
     */
    private double scrollOffset = 0; // in pixels
    /**
     * Recomputed on every render; -1 when the cursor is over no row.
     */
    private int hoveredIndex = -1;
    /**
     * Together with lastClickedIndex, two clicks count as a double click when they land on the
     * same row index within 300 ms.
     */
    private long lastClickTime = 0;
    private int lastClickedIndex = -1;
    // Selection flash animation
    private long selectAnimStartMs = 0;
    /**
     * Row index, not path, of the row that flashes; render fades it from 40% alpha to none over
     * SELECT_ANIM_DURATION_MS.
     */
    private int selectAnimIndex = -1;
    private static final int SELECT_ANIM_DURATION_MS = 180;
    // Controls
    private EditBox searchBox;
    private CycleButton<SortMode> sortButton;
    /**
     * getSerializedName gives the English label, while the sort button shows its own translated
     * names for each mode.
     */
    private enum SortMode implements StringRepresentable {
        ALPHABETICAL("Alphabetical"),
        LAST_MODIFIED("Last Modified"),
        TYPE("Type");
        private final String label;
        SortMode(String label) { this.label = label; }
        @Override public String getSerializedName() { return label; }
    }
    private SortMode currentSort = SortMode.ALPHABETICAL;
    // Categories
    private Button categoryButton;
    private DropdownWidget categoryDropdown;
    private List<String> categoryValues = new ArrayList<>();
    /**
     * Localized label shown on the category button.
     */
    private String currentCategory = Component.translatable("omnimatic.menu.category.all").getString();
    // Preset categories (translation keys derived by slug)
    private static final List<String> PRESET_CATEGORIES = Arrays.asList(
            "Arenas", "Castles", "Dungeons", "Entertainment", "Games", "Houses", "Shop",
            "Miscellaneous", "Redstone", "Temples", "Towers", "Towns", "Traps",
            "Mob Farms", "Ore Processing", "Farms", "Power Generation", "Transport", "Doors"
    );
    /**
     * The dropdown returns labels, so this maps a label back to its key: the English preset name,
     * or "__uncategorized__". Two presets whose translations were the same text would share one
     * entry, and the later one would win.
     */
    private Map<String, String> labelToCategoryKey = new HashMap<>();
    private Map<String, String> categoryKeyToLabel = new HashMap<>();
    /**
     * "ALL" turns the category filter off; any other value is compared exactly, and
     * case-sensitively, with a file's first folder below schemDir, or with "__uncategorized__" for
     * files that sit directly in schemDir.
     */
    private String currentCategoryKey = "ALL";
    // Scrollbar drag state
    private boolean draggingScrollbar = false;
    /**
     * Distance from the thumb's top edge to the cursor when the drag starts, so the thumb keeps
     * that grab point instead of jumping its top edge to the cursor.
     */
    private int dragThumbOffsetY = 0;
    // Bottom-left buttons (materials above printer)
    private Button materialsButton;
    private Button printerButton;

    public SchematicSelectionScreen() {
        super(Component.translatable("omnimatic.menu.title"));
    }

    /**
     * Minecraft calls init when the screen opens and again on resize, so this rebuilds everything:
     * it rescans the disk and resets the folder to schemDir and the category to All.
     */
    @Override
    protected void init() {
        this.schemDir = FMLPaths.GAMEDIR.get().resolve("schematic");
        // A failure to create the folder is only logged; the walks below then throw and fall back
        // to empty lists.
        if (!Files.exists(this.schemDir)) {
            try {
                Files.createDirectories(this.schemDir);
            } catch (IOException e) {
                ExampleMod.LOGGER.error("Failed to create schematic dir", e);
            }
        }
        try (Stream<Path> s = Files.walk(this.schemDir)) {
            this.files = s.filter(Files::isRegularFile)
                    .filter(p -> {
                        // Extensions are matched after lowercasing, so "Keep.LITEMATIC" counts
                        // too.
                        String n = p.getFileName().toString().toLowerCase();
                        return n.endsWith(".omnimatic") || n.endsWith(".litematic");
                    })
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to list schematics", e);
            this.files = Collections.emptyList();
        }

        // Setup directory navigation
        this.currentDir = this.schemDir;
        // Recursive master list used for category filtering at the top level
        try (Stream<Path> s = Files.walk(this.schemDir)) {
            // Sorted by path ordering; applySortAndFilter sorts again, so this order only decides
            // ties.
            this.allFiles = s.filter(Files::isRegularFile)
                    .filter(this::isSchematicFile)
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to list schematics (global)", e);
            this.allFiles = Collections.emptyList();
        }
        // Current dir listing for navigation
        try (Stream<Path> s = Files.list(this.currentDir)) {
            // Files.list is not recursive; folders are kept so they can be entered as rows.
            this.files = s.filter(p -> Files.isDirectory(p) || isSchematicFile(p))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to list schematics (current dir)", e);
            this.files = Collections.emptyList();
        }

        // Build categories from preset list (localized), sentinel, and uncategorized
        buildCategories();
        // Default filter is All
        this.currentCategory = Component.translatable("omnimatic.menu.category.all").getString();
        // The key and the label are reset together, because the filter reads the key and the
        // button shows the label.
        this.currentCategoryKey = "ALL";

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Layout: define a scrollable list area and controls
        this.listWidth = Math.min(this.width - 40, 420);
        // Worked example for an 854x480 screen: listWidth is min(814, 420) = 420, listHeight is
        // min(340, 260) = 260, listLeft is 427 - 210 = 217 and listTop is 240 - 130 - 20 = 90.
        this.listHeight = Math.min(this.height - 140, 260);
        this.listLeft = centerX - this.listWidth / 2;
        this.listTop = centerY - this.listHeight / 2 - 20;

        // The current folder holds no schematic files and no subfolders: only a placeholder button
        // is added, and the toolbar, Paste and bottom-left buttons are never built;
        // applySortAndFilter is not reached, so visibleFiles keeps its earlier value.
        if (this.files.isEmpty()) {
            addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.none"), b -> {}).bounds(centerX - 100, centerY - 10, 200, 20).build());
            return;
        }

        // Choose initial selected as first file
        this.selected = this.files.stream().filter(Files::isRegularFile).findFirst().orElse(null);

        // Toolbar row above the list: Up button, Search, Category, Sort
        int controlsRight = listLeft + listWidth;
        // Derive sizes to avoid overlap
        int baseControlW = 136; // base width for category/sort
        int gap = 4; // compact gap for row
        int upWidth = 64; // slightly narrower Up
        int minSearchW = 96;
        int minControlW = 84;
        // Room left for search and the two controls after the Up button and its gap, plus a 4 px
        // margin.
        int availableRow = listWidth - upWidth - gap - 4;
        // With listWidth 420, availableRow is 348, which is not less than the 272 needed (96 + 4 +
        // 84 + 4 + 84), so one row is used; any listWidth under 344 gives two rows.
        boolean twoRows = availableRow < (minSearchW + gap + minControlW + gap + minControlW); // decide if one row fits
        int searchX = listLeft + upWidth + gap;
        int controlWidth; // width for category/sort
        int searchWidth;  // width for search
        // Two-row example at listWidth 300: controlWidth is min(136, max(84, 146)) = 136 and
        // searchWidth is max(96, 228) = 228.
        if (twoRows) {
            // Second row holds Category and Sort; first row only Up + Search
            controlWidth = Math.min(baseControlW, Math.max(minControlW, (listWidth - gap - 4) / 2));
            searchWidth = Math.max(minSearchW, availableRow);
        } else {
            // Single row
            int maxControlW = Math.max(minControlW, (listWidth - upWidth - gap - minSearchW - gap - 4) / 2);
            controlWidth = Math.min(baseControlW, maxControlW);
            searchWidth = Math.max(minSearchW, listWidth - upWidth - gap - controlWidth * 2 - gap - 4);
        }
        this.upButton = addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.up"), b -> goUp()).bounds(listLeft, listTop - 26, upWidth, 20).build());
        // init always starts at schemDir, so Up starts disabled; reloadEntries enables it below
        // the top folder.
        this.upButton.active = false;
        this.searchBox = new EditBox(this.font, searchX, listTop - 26, Math.max(1, searchWidth), 20, Component.translatable("omnimatic.menu.search"));
        this.searchBox.setSuggestion(Component.translatable("omnimatic.menu.search").getString());
        // Runs on every edit, so the list refilters as the player types.
        this.searchBox.setResponder(s -> {
            // The placeholder shows only while nothing is typed
            this.searchBox.setSuggestion(s.isEmpty() ? Component.translatable("omnimatic.menu.search").getString() : null);
            applySortAndFilter();
        });
        addRenderableWidget(this.searchBox);
        // Toolbar controls; if two rows used, place category+sort on second row under search
        int catY = twoRows ? listTop - 26 + 22 : listTop - 26;
        // Category takes the slot left of sort, both right-aligned to the list's right edge with a
        // gap between them.
        this.categoryButton = addRenderableWidget(Button.builder(Component.literal(currentCategory + " ▾"), b -> this.toggleCategoryDropdown()).bounds(controlsRight - controlWidth * 2 - gap, catY, controlWidth, 20).build());
        this.sortButton = addRenderableWidget(CycleButton.builder((SortMode m) -> switch (m) {
            case ALPHABETICAL -> Component.translatable("omnimatic.sort.alphabetical");
            case LAST_MODIFIED -> Component.translatable("omnimatic.sort.last_modified");
            case TYPE -> Component.translatable("omnimatic.sort.type");
        }).withValues(List.of(SortMode.ALPHABETICAL, SortMode.LAST_MODIFIED, SortMode.TYPE))
                .create(controlsRight - controlWidth, catY, controlWidth, 20, Component.translatable("omnimatic.menu.sort"), (btn, val) -> {
                    // The mode is stored before refiltering, because applySortAndFilter reads
                    // currentSort.
                    currentSort = val;
                    applySortAndFilter();
                }));

        // First fill of visibleFiles; it runs after searchBox exists, so the current query, empty
        // at this point, is applied.
        applySortAndFilter();

        // Side actions on the right side of the screen, vertically centered
        int sideClusterW = 200;
        int sideLeft = this.width - 12 - sideClusterW;
        int sideMidY = this.height / 2 - 10;
        // Paste button under the list: centered
        addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.paste"), b -> pasteSelected()).bounds(centerX - 100, centerY + listHeight / 2 + 10, 200, 20).build());

        // Bottom-left stacked controls (materials at top, printer below)
        int blMargin = 12;
        int blBtnW = 120;
        int blBtnH = 20;
        int blX = blMargin;
        int blY = this.height - blMargin;
        // Stacked from the bottom-left corner with a 12 px margin: printer at height - 32,
        // materials 26 px above it.
        this.materialsButton = addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.materials"), b -> openMaterials()).bounds(blX, blY - blBtnH * 2 - 6, blBtnW, blBtnH).build());
        this.printerButton = addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.printer"), b -> togglePrinter()).bounds(blX, blY - blBtnH, blBtnW, blBtnH).build());

        // Taken from PreviewManager, so the green outline stays when the screen is reopened.
        this.loaded = PreviewManager.getLoadedPath();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // If a dropdown is open and cursor intersects it, allow it to handle scrolling
        if (this.categoryDropdown != null) {
            int dx = this.categoryDropdown.getX();
            int dy = this.categoryDropdown.getY();
            int dw = this.categoryDropdown.getWidth();
            int dh = this.categoryDropdown.getHeight();
            // The dropdown only gets the wheel while the cursor is over it. Otherwise the list
            // below, or the screen's default handling, gets the event.
            boolean inside = mouseX >= dx && mouseX <= dx + dw && mouseY >= dy && mouseY <= dy + dh;
            if (inside) {
                if (this.categoryDropdown.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) return true;
            }
        }
        // Over the list, one notch scrolls one row, clamped to the content as the drag is
        if (mouseX >= listLeft && mouseX <= listLeft + listWidth && mouseY >= listTop && mouseY <= listTop + listHeight) {
            // A positive deltaY, the wheel turned up, lowers the offset by one row per notch. With
            // 30 items, content is 720 px, so for a 260 px list the offset stays within 0 to 460.
            scrollOffset = Math.max(0, Math.min(scrollOffset - deltaY * itemHeight, visibleFiles.size() * itemHeight - listHeight));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * Order matters: the open dropdown gets the first chance, then the scrollbar thumb, then the
     * rows, and only clicks outside the list reach the default handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Close dropdown on outside click
        if (this.categoryDropdown != null) {
            int dx = this.categoryDropdown.getX();
            int dy = this.categoryDropdown.getY();
            int dw = this.categoryDropdown.getWidth();
            int dh = this.categoryDropdown.getHeight();
            boolean inside = mouseX >= dx && mouseX <= dx + dw && mouseY >= dy && mouseY <= dy + dh;
            // Also treat category button area as inside to allow toggle without immediate close
            boolean onButton = false;
            if (this.categoryButton != null) {
                int bx = this.categoryButton.getX();
                int by = this.categoryButton.getY();
                int bw = this.categoryButton.getWidth();
                // The button's height is taken as a fixed 20 px, the height init gives it.
                onButton = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + 20;
            }
            if (inside) {
                // A click inside the dropdown that the dropdown does not consume falls through to
                // the scrollbar and row checks.
                if (this.categoryDropdown.mouseClicked(mouseX, mouseY, button)) return true;
            } else if (!onButton) {
                // Closing does not consume the click; it goes on to the checks below.
                closeCategoryDropdown();
            }
        }
        // Scrollbar interaction (if present)
        int contentHeight = visibleFiles.size() * itemHeight;
        if (contentHeight > listHeight) {
            int trackLeft = listLeft + listWidth - 6;
            // Thumb height is proportional to the visible part, with a 16 px minimum: 260 * 260 /
            // 720 = 93.
            int thumbHeight = Math.max(16, (int)((float)listHeight * listHeight / contentHeight));
            int maxScroll = contentHeight - listHeight;
            // Offset as a fraction of maxScroll, times the thumb's travel; with offset 230 of 460
            // and travel 256 - 93 = 163, the thumb top is listTop + 2 + 81.
            int thumbTop = listTop + 2 + (int)((scrollOffset / maxScroll) * (listHeight - 4 - thumbHeight));
            // Only a hit on the thumb itself starts a drag; a click on the rest of the track falls
            // through to the row under it.
            if (mouseX >= trackLeft && mouseX <= trackLeft + 4 && mouseY >= thumbTop && mouseY <= thumbTop + thumbHeight) {
                // Start drag
                draggingScrollbar = true;
                dragThumbOffsetY = (int)(mouseY - thumbTop);
                return true;
            }
        }
        // List item clicks
        if (mouseX >= listLeft && mouseX <= listLeft + listWidth && mouseY >= listTop && mouseY <= listTop + listHeight) {
            int first = (int)(scrollOffset / itemHeight);
            // First partly visible row and its top edge, which may lie above listTop: an offset of
            // 50 gives row 2 at listTop - 2.
            int y = listTop - (int)(scrollOffset % itemHeight);
            for (int i = first; i < visibleFiles.size() && y < listTop + listHeight; y += itemHeight, i++) {
                // Both edges are inclusive, so a y exactly on a border belongs to the earlier row.
                if (mouseY >= y && mouseY <= y + itemHeight) {
                    Path p = visibleFiles.get(i);
                    // Folders open on a single click; they are never selected and never flash.
                    if (Files.isDirectory(p)) {
                        // Enter directory on single click
                        enterDirectory(p);
                    } else {
                        long now = System.currentTimeMillis();
                        // Compares row indexes, so a re-sort between two clicks can pair different
                        // files.
                        boolean isDouble = i == lastClickedIndex && (now - lastClickTime) <= 300;
                        selected = p;
                        // Start a quick select flash animation
                        selectAnimStartMs = now;
                        selectAnimIndex = i;
                        if (isDouble) {
                            // A single click only selects a file for Paste; a preview loads only
                            // on a double click.
                            loadPreview(p);
                        }
                        lastClickedIndex = i;
                        lastClickTime = now;
                    }
                    return true;
                }
            }
            // Clicks anywhere inside the list are consumed, even below the last row.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar) {
            int contentHeight = visibleFiles.size() * itemHeight;
            int thumbHeight = Math.max(16, (int)((float)listHeight * listHeight / contentHeight));
            int maxScroll = contentHeight - listHeight;
            // Inverse of the thumbTop formula, with the grab point kept under the cursor
            double thumbTop = mouseY - dragThumbOffsetY;
            // Inverts the thumbTop formula: a thumb top 81 px down a 163 px travel gives 81 / 163
            // * 460, about 228.6, clamped to 0 through maxScroll.
            scrollOffset = Math.max(0, Math.min(maxScroll, (thumbTop - listTop - 2) / (listHeight - 4 - thumbHeight) * maxScroll));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingScrollbar) {
            // Any button release ends the drag.
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void tick() {
        super.tick();
        // Update printer button label live based on autoAdvance state
        if (this.printerButton != null) {
            // Refreshed every tick, so the label follows PreviewManager.isAutoAdvance() even when
            // it changes outside this screen.
            boolean on = PreviewManager.isAutoAdvance();
            MutableComponent base = Component.translatable("omnimatic.menu.printer");
            MutableComponent status = Component.translatable(on ? "omnimatic.toggle.on" : "omnimatic.toggle.off").withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
            this.printerButton.setMessage(Component.literal("").append(base).append(Component.literal(" [")).append(status).append(Component.literal("]")));
        }
    }

    // render paints this screen's own background first, so the base render, which draws the
    // widgets last, must not paint one again over the list
    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {}

    /**
     * Painting order: background, title, list rows, scrollbar, info text, then super.render draws
     * the widgets on top, which keeps the dropdown above the rows.
     */
    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(gfx);
        gfx.drawCenteredString(this.font, Component.translatable("omnimatic.menu.title"), this.width / 2, this.listTop - 48, 0xFFFFFF);

        // Draw list background
        gfx.fill(this.listLeft - 2, this.listTop - 2, this.listLeft + this.listWidth + 2, this.listTop + this.listHeight + 2, 0x22000000);
        gfx.fill(this.listLeft, this.listTop, this.listLeft + this.listWidth, this.listTop + this.listHeight, 0x33000000);

        // Draw visible items
        int first = (int)(scrollOffset / itemHeight);
        int y = listTop - (int)(scrollOffset % itemHeight);
        // Reset before the loop, so it stays -1 unless a drawn row is under the cursor.
        hoveredIndex = -1;
        long nowMs = System.currentTimeMillis();
        // animT runs from 0 to 1 across 180 ms after the last file click.
        float animT = Math.min(1f, Math.max(0f, (nowMs - selectAnimStartMs) / (float) SELECT_ANIM_DURATION_MS));
        // At 90 ms, animT is 0.5, so alpha is (int)(102 * 0.5) = 51.
        int animAlpha = (int)(0.4f * 255 * (1f - animT)); // 0.4 -> 0 alpha over time
        // The fading alpha goes in the top byte of an ARGB color over a fixed light blue.
        int animColor = (animAlpha << 24) | 0x3399FF;
        for (int i = first; i < visibleFiles.size() && y < listTop + listHeight; y += itemHeight, i++) {
            Path p = visibleFiles.get(i);
            boolean isDir = Files.isDirectory(p);
            boolean isSelected = p.equals(selected);
            boolean isLoaded = loaded != null && p.equals(loaded);
            boolean isHovered = mouseX >= listLeft && mouseX <= listLeft + listWidth && mouseY >= y && mouseY <= y + itemHeight;
            // Zebra striping
            gfx.fill(listLeft + 1, y, listLeft + listWidth - 1, y + itemHeight - 4, 0x1A000000);
            // Selection quick flash
            if (i == selectAnimIndex) {
                // While animT is 1 the alpha is 0, so the flash draws nothing after it has
                // finished.
                gfx.fill(listLeft + 2, y + 2, listLeft + listWidth - 2, y + itemHeight - 2, animColor);
            }
            // Selection outline
            int rowL = listLeft + 2;
            int rowT = y + 2;
            int rowR = listLeft + listWidth - 2;
            int rowB = y + itemHeight - 2;
            if (isSelected) {
                int blue = 0xFF3399FF;
                gfx.fill(rowL, rowT, rowR, rowT + 1, blue);
                gfx.fill(rowL, rowB - 1, rowR, rowB, blue);
                gfx.fill(rowL, rowT, rowL + 1, rowB, blue);
                gfx.fill(rowR - 1, rowT, rowR, rowB, blue);
            }
            // Loaded accent outline
            if (isLoaded) {
                // Drawn after the blue outline on the same pixels, so a row that is both selected
                // and loaded shows green.
                int green = 0xFF55FF55;
                gfx.fill(rowL, rowT, rowR, rowT + 1, green);
                gfx.fill(rowL, rowB - 1, rowR, rowB, green);
                gfx.fill(rowL, rowT, rowL + 1, rowB, green);
                gfx.fill(rowR - 1, rowT, rowR, rowB, green);
            }
            // Text with right-aligned metadata
            String name = p.getFileName().toString();
            String displayName = isDir ? ("\uD83D\uDCC1 " + name) : name; // folder icon for directories
            String rightMeta;
            if (isDir) {
                rightMeta = Component.translatable("omnimatic.menu.folder").getString();
            } else {
                // Type is decided by extension only; folders take the folder label instead.
                String type = name.toLowerCase().endsWith(".litematic") ? "Litematic" : (name.toLowerCase().endsWith(".omnimatic") ? "Omnimatic" : "Other");
                String dateStr = safeFormatDate(p);
                String sizeStr = safeFormatSize(p);
                rightMeta = type + " · " + dateStr + " · " + sizeStr;
            }
            int metaW = this.font.width(rightMeta);
            // The name gets whatever width the right-aligned metadata leaves, minus 8 px padding
            // on each side.
            int maxNameW = Math.max(0, listWidth - 16 - metaW);
            String truncated = truncateToWidth(displayName, maxNameW);
            gfx.drawString(this.font, truncated, listLeft + 8, y + 6, 0xFFFFFF);
            gfx.drawString(this.font, rightMeta, listLeft + listWidth - 8 - metaW, y + 6, 0xAAAAAA);
            if (isHovered) hoveredIndex = i;
        }

        // Draw scrollbar if needed
        int contentHeight = visibleFiles.size() * itemHeight;
        // Track and thumb are drawn only when the rows overflow the list, the same test
        // mouseClicked uses.
        if (contentHeight > listHeight) {
            int trackLeft = listLeft + listWidth - 6;
            gfx.fill(trackLeft, listTop + 2, trackLeft + 4, listTop + listHeight - 2, 0x22111111);
            int thumbHeight = Math.max(16, (int)((float)listHeight * listHeight / contentHeight));
            int maxScroll = contentHeight - listHeight;
            int thumbTop = listTop + 2 + (int)((scrollOffset / maxScroll) * (listHeight - 4 - thumbHeight));
            gfx.fill(trackLeft, thumbTop, trackLeft + 4, thumbTop + thumbHeight, draggingScrollbar ? 0x88FFFFFF : 0x66AAAAAA);
        }

        // Info text
        gfx.drawCenteredString(this.font, Component.literal(infoText), this.width / 2, this.listTop + this.listHeight + 64, 0xAAAAAA);

        super.render(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * This screen is passed to MaterialsScreen.
     */
    private void openMaterials() {
        Minecraft.getInstance().setScreen(new MaterialsScreen(this));
    }

    private void togglePrinter() {
    // The new state is the opposite of PreviewManager's current one; feedback goes both to the
    // overlay message and to infoText.
    boolean newState = !PreviewManager.isAutoAdvance();
    PreviewManager.setAutoAdvance(newState);
        // Show a transient overlay message for feedback
        Minecraft mc = Minecraft.getInstance();
    MutableComponent title = Component.translatable("omnimatic.menu.printer");
    MutableComponent desc = Component.translatable(newState ? "omnimatic.toggle.on" : "omnimatic.toggle.off").withStyle(newState ? ChatFormatting.GREEN : ChatFormatting.RED);
        MutableComponent msg = Component.literal("").append(title).append(Component.literal(": ")).append(desc);
        mc.gui.setOverlayMessage(msg, false);
    this.infoText = "Printer: " + (newState ? "ON" : "OFF");
    }

    /**
     * Example: "Castles/keep/a.litematic" has three name elements, giving "Castles"; a file
     * directly in schemDir gives the localized uncategorized label.
     */
    private String categoryFor(Path p) {
        Path rel = schemDir.relativize(p);
        return rel.getNameCount() > 1 ? rel.getName(0).toString() : Component.translatable("omnimatic.menu.category.uncategorized").getString();
    }

    private boolean isSchematicFile(Path p) {
        // Folders are excluded even when their name ends in a schematic extension.
        if (Files.isDirectory(p)) return false;
        String n = p.getFileName().toString().toLowerCase();
        return n.endsWith(".omnimatic") || n.endsWith(".litematic");
    }

    /**
     * Relists currentDir and refilters, then sets scrollOffset to 0 so a new folder opens at its
     * top row.
     */
    private void reloadEntries() {
        try (Stream<Path> s = Files.list(currentDir)) {
            this.files = s.filter(p -> Files.isDirectory(p) || isSchematicFile(p))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to refresh entries", e);
            this.files = Collections.emptyList();
        }
        this.upButton.active = !currentDir.equals(schemDir);
        applySortAndFilter();
        scrollOffset = 0;
    }

    private void enterDirectory(Path dir) {
        currentDir = dir;
        reloadEntries();
        // Picks the first regular file in path order from files, which need not be the first row
        // shown after sorting.
        this.selected = this.files.stream().filter(Files::isRegularFile).findFirst().orElse(null);
    }

    private void goUp() {
        if (!currentDir.equals(schemDir)) {
            Path parent = currentDir.getParent();
            // Keeps navigation inside schemDir: a parent that is missing or outside it falls back
            // to the top folder.
            if (parent == null || !parent.startsWith(schemDir)) {
                currentDir = schemDir;
            } else {
                currentDir = parent;
            }
            reloadEntries();
            this.selected = this.files.stream().filter(Files::isRegularFile).findFirst().orElse(null);
        }
    }

    /**
     * Drops one character at a time until the text fits maxWidth minus the ellipsis. At least one
     * character is kept, so when maxWidth is narrower than "..." the result still shows one
     * character plus the ellipsis.
     */
    private String truncateToWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisW = this.font.width(ellipsis);
        int target = Math.max(0, maxWidth - ellipsisW);
        String s = text;
        while (this.font.width(s) > target && s.length() > 1) {
            s = s.substring(0, s.length() - 1);
        }
        return s + ellipsis;
    }

    /**
     * Formats the modification time in the system time zone as yyyy-MM-dd HH:mm, or "-" when it
     * cannot be read.
     */
    private String safeFormatDate(Path p) {
        try {
            FileTime ft = Files.getLastModifiedTime(p);
            LocalDateTime ldt = LocalDateTime.ofInstant(Instant.ofEpochMilli(ft.toMillis()), ZoneId.systemDefault());
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(ldt);
        } catch (IOException e) {
            return "-";
        }
    }

    private String safeFormatSize(Path p) {
        try {
            long bytes = Files.size(p);
            return humanReadableByteCount(bytes);
        } catch (IOException e) {
            return "-";
        }
    }

    /**
     * exp is floor(log base 1024 of bytes): 1536 gives exp 1 and "1.5 KB"; 5,000,000 gives exp 2
     * and 4.77, printed "4.8 MB". The default locale sets the decimal separator.
     */
    private String humanReadableByteCount(long bytes) {
        int unit = 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("" + "KMGTPE".charAt(exp - 1));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Example: "Power Generation" becomes "power_generation"; buildCategories builds the same slug
     * inline.
     */
    private static String slugCategoryKey(String s) {
        return s.toLowerCase().replace(' ', '_');
    }

    /**
     * Order of entries: the "select" sentinel, the 19 presets in list order, then uncategorized.
     * The list holds no entry for All; init is where the key is set back to "ALL".
     */
    private void buildCategories() {
        this.categoryValues.clear();
        this.labelToCategoryKey.clear();
        this.categoryKeyToLabel.clear();
        String selectLabel = Component.translatable("omnimatic.menu.category.select").getString();
        String uncategorizedLabel = Component.translatable("omnimatic.menu.category.uncategorized").getString();
        // Sentinel first
        this.categoryValues.add(selectLabel);
        // Preset categories: map to localized labels while remembering keys
        for (String key : PRESET_CATEGORIES) {
            // Example: "Mob Farms" gives the key omnimatic.menu.category.mob_farms.
            String langKey = "omnimatic.menu.category." + key.toLowerCase().replace(' ', '_');
            String label = Component.translatable(langKey).getString();
            this.categoryValues.add(label);
            // The English preset name is kept as the key because the filter matches it against
            // folder names.
            this.labelToCategoryKey.put(label, key);
            this.categoryKeyToLabel.put(key, label);
        }
        // Uncategorized last
    this.categoryValues.add(uncategorizedLabel);
    this.labelToCategoryKey.put(uncategorizedLabel, "__uncategorized__");
    this.categoryKeyToLabel.put("__uncategorized__", uncategorizedLabel);
    }

    private void toggleCategoryDropdown() {
        // A second press on the category button closes the open dropdown.
        if (this.categoryDropdown != null) {
            closeCategoryDropdown();
            return;
        }
        if (this.categoryButton == null) return;
        // Build display list (exclude sentinel entry)
    List<String> options = new ArrayList<>(this.categoryValues);
    String sentinel = Component.translatable("omnimatic.menu.category.select").getString();
    // The sentinel is removed, so the dropdown offers only the presets and uncategorized.
    options.removeIf(s -> s.equals(sentinel));
        int bx = this.categoryButton.getX();
        int by = this.categoryButton.getY();
        int bw = this.categoryButton.getWidth();
        // The dropdown opens directly below the button and uses the button's width, with as many
        // 20 px rows as fit above the bottom of the screen; it scrolls to the others.
        this.categoryDropdown = new DropdownWidget(bx, by + 20, bw, (this.height - by - 20) / 20, options, sel -> {
            this.currentCategory = sel;
            // A label that is not in the map falls back to "ALL".
            this.currentCategoryKey = this.labelToCategoryKey.getOrDefault(sel, "ALL");
            if (this.categoryButton != null) {
                this.categoryButton.setMessage(Component.literal(sel + " ▾"));
            }
            applySortAndFilter();
            closeCategoryDropdown();
        });
        addRenderableWidget(this.categoryDropdown);
    }

    private void closeCategoryDropdown() {
        // Safe to call when nothing is open.
        if (this.categoryDropdown != null) {
            removeWidget(this.categoryDropdown);
            this.categoryDropdown = null;
        }
    }

    /**
     * Stages in order: choose the source list, filter by category, filter by search, sort, clamp
     * scrollOffset, then update infoText.
     */
    private void applySortAndFilter() {
        List<Path> filtered;
        // At the top level the rows come from allFiles, which holds only files, so files in
        // subfolders are listed directly rather than under folder rows.
        if (currentDir.equals(schemDir)) {
            // Top level: apply category filter across all subfolders using precomputed allFiles
            filtered = new ArrayList<>(allFiles);
            if (!"ALL".equals(currentCategoryKey)) {
                filtered = filtered.stream()
                        .filter(p -> {
                            Path rel = schemDir.relativize(p);
                            // Compare against stable category key: top-level dir name or special key
                            String catKey = rel.getNameCount() > 1 ? rel.getName(0).toString() : "__uncategorized__";
                            return Objects.equals(currentCategoryKey, catKey);
                        })
                        .collect(Collectors.toList());
            }
        } else {
            // Inside a folder: operate on current listing only
            filtered = new ArrayList<>(this.files);
        }
        // Search
        String query = (this.searchBox != null ? this.searchBox.getValue() : "").trim().toLowerCase();
        if (!query.isEmpty()) {
            filtered = filtered.stream()
                    .filter(p -> p.getFileName().toString().toLowerCase().contains(query))
                    .collect(Collectors.toList());
        }
        // Sort
        Comparator<Path> comp;
        switch (currentSort) {
            // Files whose time cannot be read count as 0, so the reversed order below puts them
            // last, after the newest-first files.
            case LAST_MODIFIED -> comp = Comparator.comparingLong(p -> {
                try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return 0L; }
            });
            // Folders first, then litematic, omnimatic and other types, then names ignoring case.
            case TYPE -> comp = Comparator.comparingInt((Path p) -> Files.isDirectory(p) ? 0 : 1)
                    .thenComparing(p -> {
                        if (Files.isDirectory(p)) return "";
                        String name = p.getFileName().toString().toLowerCase();
                        if (name.endsWith(".litematic")) return "0_litematic";
                        if (name.endsWith(".omnimatic")) return "1_omnimatic";
                        return "2_other";
                    })
                    .thenComparing(p -> p.getFileName().toString().toLowerCase());
            // List.sort is stable, so names that differ only in case keep their path order.
            case ALPHABETICAL -> comp = Comparator.comparing(p -> p.getFileName().toString().toLowerCase());
            default -> comp = Comparator.comparing(p -> p.getFileName().toString().toLowerCase());
        }
        if (currentSort == SortMode.LAST_MODIFIED) {
            filtered.sort(comp.reversed());
        } else {
            filtered.sort(comp);
        }
        this.visibleFiles = filtered;
        // A shorter list may end above the old scroll position.
        scrollOffset = Math.max(0, Math.min(scrollOffset, visibleFiles.size() * itemHeight - listHeight));
        // Counts rows after filtering, so it replaces any earlier paste or preview message.
        this.infoText = String.format("%d items", visibleFiles.size());
    }

    /**
     * Any name that does not end in .litematic goes to RakSchematic. PreviewManager is only
     * updated after parsing succeeds, so a failed parse leaves the old preview in place and
     * reports the error in infoText.
     */
    private void loadPreview(Path p) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || p == null) return;
        try {
            String name = p.getFileName().toString().toLowerCase();
            List<PastePayload.BlockEntry> entries;
            if (name.endsWith(".litematic")) {
                LitematicaParser.ParseResult res = LitematicaParser.parse(p);
                entries = res.entries;
            } else {
                RakSchematic schem = RakSchematic.parse(p);
                entries = schem.toEntries();
            }
            BlockPos anchor = player.blockPosition();
            PreviewManager.set(anchor, entries);
            PreviewManager.setLoadedPath(p);
            this.loaded = p;
            this.infoText = "Preview loaded: " + entries.size() + " blocks";
        } catch (Exception e) {
            ExampleMod.LOGGER.error("Failed to load preview", e);
            this.infoText = "Failed to load preview: " + e.getMessage();
        }
    }

    private void openMoveMenu() {
        // The move screen opens only when a preview exists.
        if (PreviewManager.get() != null) {
            Minecraft.getInstance().setScreen(new SchematicMoveScreen());
        }
    }

    /**
     * Parses the selected file exactly as loadPreview does, then also sends the blocks to the
     * server.
     */
    private void pasteSelected() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || selected == null) return;
        try {
            String name = selected.getFileName().toString().toLowerCase();
            List<PastePayload.BlockEntry> entries;
            if (name.endsWith(".litematic")) {
                LitematicaParser.ParseResult res = LitematicaParser.parse(selected);
                entries = res.entries;
            } else {
                RakSchematic schem = RakSchematic.parse(selected);
                entries = schem.toEntries();
            }
            BlockPos anchor = player.blockPosition();
            PreviewManager.set(anchor, entries);
            PreviewManager.setLoadedPath(selected);
            this.loaded = selected;
            // The same anchor and the preview's (possibly upright) blocks are sent, so the preview
            // matches where the server is asked to place the blocks.
            ServerboundCustomPayloadPacket pkt = new ServerboundCustomPayloadPacket(new PastePayload(anchor, PreviewManager.get().blocks));
            // Any exception here, from parsing or from sending, is logged and shown; a preview set
            // above stays in place.
            mc.getConnection().send(pkt);
            // The count shown is the parsed entries, not the blocks sent.
            this.infoText = "Pasted " + entries.size() + " blocks";
        } catch (Exception e) {
            ExampleMod.LOGGER.error("Failed to paste schematic", e);
            this.infoText = "Failed to paste: " + e.getMessage();
        }
    }
}
