/*
 * Shows a screen for marking a box of the client world by two corners, fine-tuning its
 * coordinates, choosing a category and a file name, then writing the area to a .omnimatic file
 * under the game directory's schematic folder. init lays out the widgets, reads the corners from
 * SelectionManager and ends in-world corner picking. The coordinate boxes and +/- buttons write
 * changed corners back to SelectionManager and mark the block tally dirty. render rebuilds that
 * tally when it is dirty and draws the per-block counts between the two corner columns, and
 * mouseScrolled repeats render's layout math to scroll the list. generate needs both corners and a
 * category, writes through RakSchematic and returns to SchematicSelectionScreen, while removed
 * puts back the screen-effect scale value that init recorded before setting it to zero.
 */
package net.minenex.omnimatic.client;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;
import net.minenex.omnimatic.client.widgets.DropdownWidget;

/**
 * Widget references are kept as fields so resetSelection, updateControlsVisibility and render can
 * reach them; most widgets are created hidden and shown according to which corners exist, while
 * the Done button stays visible throughout.
 */
public class SchematicGenerateScreen extends Screen {
    /**
     * Corners as last read from or written to SelectionManager; null means not chosen yet, and
     * both non-null is the ready state that shows the name field, category button, Generate button
     * and block list.
     */
    private BlockPos posA = null;
    private BlockPos posB = null;
    private Button selectButton;
    private Button generateButton;
    private Button resetButton;
    private Button closeButton;
    private EditBox nameField;
    private EditBox editAx, editAy, editAz, editBx, editBy, editBz;
    /**
     * Set while updateCoordFields writes the six coordinate boxes, so their responders return
     * early and the text written by code is not parsed back into the corners.
     */
    private boolean updatingFields = false;
    /**
     * setValue inside the name responder fires the responder again, and this flag stops that loop.
     */
    private boolean updatingNameField = false; // guard for filename mutations

    /**
     * Most positions recomputeBlockList will scan: a 100 x 100 x 200 box (2,000,000) is scanned,
     * while 100 x 100 x 201 is not.
     */
    private static final int MAX_LIST_BLOCKS = 2_000_000;
    /**
     * Non-air block tallies for the current box, sorted by count from high to low; blockListDirty
     * asks render to rebuild them and blockListScroll is the index of the first row drawn.
     */
    private List<BlockCount> blockList = Collections.emptyList();
    private boolean blockListDirty = false;
    private int blockListScroll = 0;

    // +/- controls
    private Button axPlus, axMinus, ayPlus, ayMinus, azPlus, azMinus;
    private Button bxPlus, bxMinus, byPlus, byMinus, bzPlus, bzMinus;
    // category controls
    private Button categoryButton;
    /**
     * Non-null only while the dropdown is open; toggleCategoryDropdown adds it as a widget and
     * closeCategoryDropdown removes it.
     */
    private DropdownWidget categoryDropdown;
    /**
     * Display labels in menu order: the select placeholder, the presets in list order, then the
     * uncategorized entry; refilled by buildCategories.
     */
    private List<String> categoryValues = new ArrayList<>();
    /**
     * Text shown for the picked category; only selectedCategoryKey decides whether Generate is
     * active and which folder is written to.
     */
    private String selectedCategory = null;

    /**
     * Each entry is used as is for a folder name under schematic, and lowercased with spaces
     * turned into underscores as a translation key suffix, so "Mob Farms" reads
     * omnimatic.menu.category.mob_farms.
     */
    private static final List<String> PRESET_CATEGORIES = Arrays.asList(
            "Arenas", "Castles", "Dungeons", "Entertainment", "Games", "Houses", "Shop",
            "Miscellaneous", "Redstone", "Temples", "Towers", "Towns", "Traps",
            "Mob Farms", "Ore Processing", "Farms", "Power Generation", "Transport", "Doors"
    );

    /**
     * Translate between a dropdown label and its folder key in both directions; if two keys
     * translate to the same label, the later put wins in labelToCategoryKey.
     */
    private Map<String, String> labelToCategoryKey = new HashMap<>();
    private Map<String, String> categoryKeyToLabel = new HashMap<>();
    private String selectedCategoryKey = null; // raw folder name or __uncategorized__

    // Layout fields (set in init for use in render)
    private int panelLeft, panelTop, panelWidth, panelHeight;
    private int leftControlsX, leftControlsY, rightControlsX, rightControlsY;
    /**
     * Coordinate row geometry: label, minus button, field and plus button, each 6 px apart, giving
     * a group 12+6+18+6+56+6+18 = 122 px wide, with rows 22 px apart.
     */
    private int controlLabelW = 12, controlFieldW = 56, controlGap = 6, controlButtonW = 18, controlRowH = 22;
    // Top row (file name + category) layout
    private int nameX, nameY, nameW, catX, catY, catW;
    private int gapRow;

    /**
     * One row of the block tally: a block type and how many non-air positions in the box hold it.
     */
    private static class BlockCount {
        final Block block;
        final int count;
        BlockCount(Block block, int count) { this.block = block; this.count = count; }
    }

    public SchematicGenerateScreen() {
        super(Component.translatable("omnimatic.generate.title"));
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        // With an 854 x 480 screen: panelWidth = min(814, 480) = 480, panelHeight = min(340, 220)
        // = 220, panelLeft = 427 - 240 = 187, panelTop = 240 - 110 - 20 = 110; later examples use
        // these numbers.
        this.panelWidth = Math.min(this.width - 40, 480);
        this.panelHeight = Math.min(this.height - 140, 220);
        this.panelLeft = centerX - this.panelWidth / 2;
        this.panelTop = centerY - this.panelHeight / 2 - 20;

        // Mute the screen-effect scale option via reflection, remembering the previous value
        try {
            Options opts = Minecraft.getInstance().options;
            // The option is found by name at run time; a missing method or failing call falls into
            // the empty catch and leaves the option as it was.
            Method m = opts.getClass().getMethod("screenEffectScale");
            // Kept in a field so removed() can call set on the same option object.
            screenEffectOpt = m.invoke(opts);
            if (screenEffectOpt != null) {
                Method getM = screenEffectOpt.getClass().getMethod("get");
                Object cur = getM.invoke(screenEffectOpt);
                // The value before muting is kept in prevScreenEffectScale and restored in
                // removed(). It is only recorded when get() returns a Number, and only by the
                // first init: a second one (a resize) would read the muted 0.
                if (cur instanceof Number && prevScreenEffectScale == null) prevScreenEffectScale = ((Number) cur).doubleValue();
                // call the first one-argument set(...) with 0.0
                for (Method sm : screenEffectOpt.getClass().getMethods()) {
                    if (sm.getName().equals("set") && sm.getParameterCount() == 1) {
                        Class<?> pt = sm.getParameterTypes()[0];
                        Object arg = 0d;
                        if (pt == double.class) arg = 0.0;
                        // A set whose parameter type cannot take a Double makes invoke throw,
                        // which the catch below swallows.
                        sm.invoke(screenEffectOpt, arg);
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Select button centred in the panel: btnW = min(200, 464) = 200, btnX = 187 + 140 = 327,
        // btnY = 110 + 110 - 10 = 210.
        int btnW = Math.min(200, this.panelWidth - 16);
        int btnX = this.panelLeft + (this.panelWidth - btnW) / 2;
        int btnY = this.panelTop + this.panelHeight / 2 - 10;

    this.selectButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.generate.select_area"), b -> {
            // Starts in-world corner picking; the next init reads the corners back from
            // SelectionManager and stops picking.
            SelectionManager.startSelection();
            // Show the hint in the action bar
            Component msg = Component.translatable("omnimatic.generate.hint");
            Minecraft.getInstance().gui.setOverlayMessage(msg, false);
            Minecraft.getInstance().setScreen(null);
        }).bounds(btnX, btnY, btnW, 20).build());

    // File name text field, with the category button beside it
    gapRow = 8;
    int availableRowW = panelWidth - 32 - gapRow; // leave space for gap
    int nameMinW = 196;
    int catMinW = 140;
    // Name field gets 60% of the row but at least 196 px: with panelWidth 480, availableRowW =
    // 440, name = max(196, 264) = 264 and category = max(140, 176) = 176, exactly 440.
    int nameWCalc = Math.max(nameMinW, (int)(availableRowW * 0.6));
    int catWCalc = Math.max(catMinW, availableRowW - nameWCalc);
    // On a narrow panel the minimums overflow: panelWidth 300 gives availableRowW 260, name 196
    // and category 140, so the category shrinks to 260 - 196 = 64.
    if (nameWCalc + catWCalc > availableRowW) {
        catWCalc = availableRowW - nameWCalc;
    }
    nameX = panelLeft + 16;
    // The top row sits 6 px from the screen top, not relative to the panel, which is why render
    // starts the block list at 6 + 20 + 6 = 32.
    nameY = 6;
    nameW = nameWCalc;
    catW = catWCalc;
        this.nameField = new EditBox(this.font, nameX, nameY, nameW, 20, Component.translatable("omnimatic.generate.name"));
        this.nameField.setVisible(false);
        String defaultName = defaultFileName();
        // The flag keeps the responder from re-sanitising the default name while it is being set.
        updatingNameField = true;
        this.nameField.setValue(defaultName);
        // As after each edit, the cursor starts before the suffix, so Backspace shortens the name
        int baseEnd = defaultName.length() - ".omnimatic".length();
        this.nameField.setCursorPosition(baseEnd);
        this.nameField.setHighlightPos(baseEnd);
        updatingNameField = false;
        // Each edit strips a trailing .omnimatic in any letter case, sanitises the rest and
        // appends the lowercase suffix again, so "My:House.OMNIMATIC" becomes "My_House.omnimatic"
        // with the cursor placed at 8, before the dot.
        this.nameField.setResponder(s -> {
            if (updatingNameField) return;
            String suffix = ".omnimatic";
            String base = s;
            String lower = base.toLowerCase();
            if (lower.endsWith(suffix)) base = base.substring(0, base.length() - suffix.length());
            base = sanitizeBaseFilename(base);
            String newVal = base + suffix;
            updatingNameField = true;
            this.nameField.setValue(newVal);
            this.nameField.setCursorPosition(base.length());
            this.nameField.setHighlightPos(base.length());
            updatingNameField = false;
        });
        this.addRenderableWidget(this.nameField);

        // Build category list (includes Select and Uncategorized)
        buildCategories();
        catY = nameY;
        catX = nameX + nameW + gapRow;
    String selectLabel = Component.translatable("omnimatic.menu.category.select").getString();
    // When init runs again the button keeps the chosen category's label through
    // selectedCategoryKey; with no key, or a key missing from the map, it shows the select
    // placeholder.
    String initialLabelStr = (selectedCategoryKey != null ? categoryKeyToLabel.getOrDefault(selectedCategoryKey, selectLabel) : selectLabel) + " ▾";
    Component initialLabel = Component.literal(initialLabelStr);
        this.categoryButton = this.addRenderableWidget(Button.builder(initialLabel, b -> toggleCategoryDropdown()).bounds(catX, catY, catW, 20).build());
        this.categoryButton.visible = false;

        // Bottom action buttons with even spacing near bottom
        int buttonsY = this.height - 28;
        int gap = 12;
        // Three equal buttons between 80 and 140 px wide: (480 - 32 - 24) / 3 = 141, capped to
        // 140; with panelLeft 187 they sit at x 203, 357 and 511.
        int btnW3 = Math.max(80, Math.min(140, (this.panelWidth - 32 - gap * 2) / 3));
        int leftBtnX = this.panelLeft + 16;
        int centerBtnX = this.panelLeft + (this.panelWidth - btnW3) / 2;
        int rightBtnX = this.panelLeft + this.panelWidth - 16 - btnW3;

        this.generateButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.generate.generate"), b -> generate()).bounds(rightBtnX, buttonsY, btnW3, 20).build());
        this.generateButton.visible = false;
    // Run once generateButton exists so it starts inactive until both corners and a category are
    // set.
    updateGenerateActive();
        this.resetButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.generate.reset"), b -> {
            resetSelection();
            // Clearing SelectionManager too keeps the next init from reading the old corners back.
            SelectionManager.reset();
        }).bounds(leftBtnX, buttonsY, btnW3, 20).build());
        this.resetButton.visible = false;
        this.closeButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> {
            // Return to schematic selection screen (not directly to game)
            Minecraft.getInstance().setScreen(new SchematicSelectionScreen());
        }).bounds(centerBtnX, buttonsY, btnW3, 20).build());

        // Coordinate inputs: left = corner A, right = corner B
        int colLeftW = 160;
        int colRightW = 160;
        int leftX = 8;
        // Right column starts 8 px from the right edge: 854 - 160 - 8 = 686.
        int rightX = this.width - colRightW - 8;
        // Corner titles are drawn at midY and the first coordinate row 16 px lower: 110 + 110 - 20
        // = 200, rows at 216, 238 and 260.
        int midY = this.panelTop + this.panelHeight / 2 - 20;

        // Left controls (A)
    int groupW = controlLabelW + controlGap + controlButtonW + controlGap + controlFieldW + controlGap + controlButtonW; // label, minus, field, plus
        // Centres the 122 px group in the 160 px column: 8 + (160 - 122) / 2 = 27.
        leftControlsX = leftX + (colLeftW - groupW) / 2;
        rightControlsX = rightX + (colRightW - groupW) / 2;
        leftControlsY = midY + 16;
        rightControlsY = midY + 16;
        // A column
    int baseAX = leftControlsX + controlLabelW + controlGap; // minus x
    this.editAx = new EditBox(this.font, baseAX + controlButtonW + controlGap, leftControlsY, controlFieldW, 20, Component.translatable("omnimatic.axis.x"));
    this.editAx.setVisible(false);
    this.editAy = new EditBox(this.font, baseAX + controlButtonW + controlGap, leftControlsY + controlRowH, controlFieldW, 20, Component.translatable("omnimatic.axis.y"));
    this.editAy.setVisible(false);
    this.editAz = new EditBox(this.font, baseAX + controlButtonW + controlGap, leftControlsY + controlRowH * 2, controlFieldW, 20, Component.translatable("omnimatic.axis.z"));
    this.editAz.setVisible(false);
    // Minus / Plus buttons for A
    this.axMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustA('x', -1)).bounds(baseAX, leftControlsY, controlButtonW, 20).build());
    this.axMinus.visible = false;
    this.axPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustA('x', +1)).bounds(baseAX + controlButtonW + controlGap + controlFieldW + controlGap, leftControlsY, controlButtonW, 20).build());
    this.axPlus.visible = false;
    this.ayMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustA('y', -1)).bounds(baseAX, leftControlsY + controlRowH, controlButtonW, 20).build());
    this.ayMinus.visible = false;
    this.ayPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustA('y', +1)).bounds(baseAX + controlButtonW + controlGap + controlFieldW + controlGap, leftControlsY + controlRowH, controlButtonW, 20).build());
    this.ayPlus.visible = false;
    this.azMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustA('z', -1)).bounds(baseAX, leftControlsY + controlRowH * 2, controlButtonW, 20).build());
    this.azMinus.visible = false;
    this.azPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustA('z', +1)).bounds(baseAX + controlButtonW + controlGap + controlFieldW + controlGap, leftControlsY + controlRowH * 2, controlButtonW, 20).build());
    this.azPlus.visible = false;

    // B column (anchor fields after minus button)
    int baseBX = rightControlsX + controlLabelW + controlGap;
    this.editBx = new EditBox(this.font, baseBX + controlButtonW + controlGap, rightControlsY, controlFieldW, 20, Component.translatable("omnimatic.axis.x"));
    this.editBx.setVisible(false);
    this.editBy = new EditBox(this.font, baseBX + controlButtonW + controlGap, rightControlsY + controlRowH, controlFieldW, 20, Component.translatable("omnimatic.axis.y"));
    this.editBy.setVisible(false);
    this.editBz = new EditBox(this.font, baseBX + controlButtonW + controlGap, rightControlsY + controlRowH * 2, controlFieldW, 20, Component.translatable("omnimatic.axis.z"));
    this.editBz.setVisible(false);
    // Minus / Plus buttons for B
    this.bxMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustB('x', -1)).bounds(baseBX, rightControlsY, controlButtonW, 20).build());
    this.bxMinus.visible = false;
    this.bxPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustB('x', +1)).bounds(baseBX + controlButtonW + controlGap + controlFieldW + controlGap, rightControlsY, controlButtonW, 20).build());
    this.bxPlus.visible = false;
    this.byMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustB('y', -1)).bounds(baseBX, rightControlsY + controlRowH, controlButtonW, 20).build());
    this.byMinus.visible = false;
    this.byPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustB('y', +1)).bounds(baseBX + controlButtonW + controlGap + controlFieldW + controlGap, rightControlsY + controlRowH, controlButtonW, 20).build());
    this.byPlus.visible = false;
    this.bzMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustB('z', -1)).bounds(baseBX, rightControlsY + controlRowH * 2, controlButtonW, 20).build());
    this.bzMinus.visible = false;
    this.bzPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustB('z', +1)).bounds(baseBX + controlButtonW + controlGap + controlFieldW + controlGap, rightControlsY + controlRowH * 2, controlButtonW, 20).build());
    this.bzPlus.visible = false;

        // Restrict to integer input
        editAx.setFilter(s -> s.matches("-?\\d*"));
        editAy.setFilter(s -> s.matches("-?\\d*"));
        editAz.setFilter(s -> s.matches("-?\\d*"));
        editBx.setFilter(s -> s.matches("-?\\d*"));
        editBy.setFilter(s -> s.matches("-?\\d*"));
        editBz.setFilter(s -> s.matches("-?\\d*"));

        // Apply on change (not readonly)
        editAx.setResponder(s -> { if (updatingFields) return; applyAFields(); });
        editAy.setResponder(s -> { if (updatingFields) return; applyAFields(); });
        editAz.setResponder(s -> { if (updatingFields) return; applyAFields(); });
        editBx.setResponder(s -> { if (updatingFields) return; applyBFields(); });
        editBy.setResponder(s -> { if (updatingFields) return; applyBFields(); });
        editBz.setResponder(s -> { if (updatingFields) return; applyBFields(); });

        this.addRenderableWidget(editAx);
        this.addRenderableWidget(editAy);
        this.addRenderableWidget(editAz);
        this.addRenderableWidget(editBx);
        this.addRenderableWidget(editBy);
        this.addRenderableWidget(editBz);

        // Initialize from current selection state; corner picking ends once the screen shows them
        SelectionManager.stopSelection();
        // Corners may already exist from in-world picking before this screen opened.
        this.posA = SelectionManager.getA();
        this.posB = SelectionManager.getB();
        // Ensure proper initial visibility of controls
        updateControlsVisibility();
    updateCoordFields();

        // Precompute block list if selection already present
        this.blockListDirty = (posA != null && posB != null);
        if (blockListDirty) recomputeBlockList();
    }

    // Generate a default file name (without path) based on current date/time
    private String defaultFileName() {
        // Gives "schem_", a 15-character timestamp in the local time zone, and the suffix; two
        // saves in the same second get the same name.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        return "schem_" + LocalDateTime.now().format(fmt) + ".omnimatic";
    }

    // Replace filesystem-unsafe characters; the .omnimatic suffix is added by the caller
    private String sanitizeBaseFilename(String s) {
        // Null becomes empty and surrounding spaces are trimmed; each of \ / : * ? " < > | turns
        // into an underscore, so "a/b?c" gives "a_b_c". An empty result stays empty and generate
        // swaps in the default name.
        String t = s == null ? "" : s.trim();
        // Replace characters illegal on common filesystems
        t = t.replaceAll("[\\\\/:*?\"<>|]", "_");
        return t;
    }

    /**
     * Rebuilt from translations on each init so labels follow the current language. The select
     * placeholder goes into categoryValues with no key mapping, so picking it can never produce a
     * category key.
     */
    private void buildCategories() {
        categoryValues.clear();
        labelToCategoryKey.clear();
        categoryKeyToLabel.clear();
        String selectLabel = Component.translatable("omnimatic.menu.category.select").getString();
        String uncategorizedLabel = Component.translatable("omnimatic.menu.category.uncategorized").getString();
        categoryValues.add(selectLabel);
        for (String key : PRESET_CATEGORIES) {
            // "Ore Processing" gives omnimatic.menu.category.ore_processing.
            String langKey = "omnimatic.menu.category." + key.toLowerCase().replace(' ', '_');
            String label = Component.translatable(langKey).getString();
            categoryValues.add(label);
            labelToCategoryKey.put(label, key);
            categoryKeyToLabel.put(key, label);
        }
        categoryValues.add(uncategorizedLabel);
        labelToCategoryKey.put(uncategorizedLabel, "__uncategorized__");
        categoryKeyToLabel.put("__uncategorized__", uncategorizedLabel);
    }

    /**
     * A click on the category button while the dropdown is open closes it instead of opening a
     * second one.
     */
    private void toggleCategoryDropdown() {
        if (categoryDropdown != null) {
            closeCategoryDropdown();
            return;
        }
        List<String> opts = new ArrayList<>();
        String sentinel = Component.translatable("omnimatic.menu.category.select").getString();
        // The placeholder is left out, so each dropdown entry maps to a key.
        for (String s : categoryValues) if (!sentinel.equals(s)) opts.add(s);
        // As many rows as fit between the dropdown's top and the bottom of the screen
        this.categoryDropdown = new DropdownWidget(catX, catY + 20, catW, (this.height - catY - 20) / 20, opts, sel -> {
            // A label with no mapping sets the key to null, which makes Generate inactive again.
            selectedCategoryKey = labelToCategoryKey.getOrDefault(sel, null);
            selectedCategory = sel; // visible text label
            if (categoryButton != null) categoryButton.setMessage(Component.literal(sel + " ▾"));
            updateGenerateActive();
            // Closing after the pick also removes the widget, so the next button click builds a
            // fresh dropdown.
            closeCategoryDropdown();
        });
        this.addRenderableWidget(categoryDropdown);
    }

    private void closeCategoryDropdown() {
        if (categoryDropdown != null) {
            this.removeWidget(categoryDropdown);
            categoryDropdown = null;
        }
    }

    /**
     * Gives the open dropdown first claim on clicks, then falls through to the normal widget
     * dispatch.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Close category overlay when clicking outside of it (and not on its button)
        if (categoryDropdown != null) {
            int dx = categoryDropdown.getX();
            int dy = categoryDropdown.getY();
            int dw = categoryDropdown.getWidth();
            int dh = categoryDropdown.getHeight();
            boolean inside = mouseX >= dx && mouseX < dx + dw && mouseY >= dy && mouseY < dy + dh;
            // A click on the category button is left open here so the button's handler closes it;
            // closing it first would make that handler open it again.
            boolean onButton = mouseX >= catX && mouseX < catX + catW && mouseY >= catY && mouseY < catY + 20;
            // The dropdown gets clicks inside it before the widgets beneath it.
            if (inside) {
                // If the dropdown does not consume the click, super still dispatches it to the
                // widgets.
                if (categoryDropdown.mouseClicked(mouseX, mouseY, button)) return true;
            } else if (!onButton) closeCategoryDropdown();
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returns to the no-corner state: corners, tally and fields are cleared and the dropdown
     * closed. selectedCategoryKey and the button text are left as they were, so the chosen
     * category returns when both corners are set again.
     */
    private void resetSelection() {
        this.posA = null;
        this.posB = null;
        selectButton.visible = true;
        nameField.setVisible(false);
        generateButton.visible = false;
        resetButton.visible = false;
        blockList = Collections.emptyList();
        blockListDirty = false;
        // With both corners null this empties all six boxes under the updatingFields guard.
        updateCoordFields();
        editAx.setVisible(false);
        editAy.setVisible(false);
        editAz.setVisible(false);
        editBx.setVisible(false);
        editBy.setVisible(false);
        editBz.setVisible(false);
        if (categoryButton != null) categoryButton.visible = false;
        closeCategoryDropdown();
        this.selectedCategory = null;
        updateControlsVisibility();
    }

    private void selectNextCorner() {
        // Reuse the same control visibility logic as initial state
        updateControlsVisibility();
    }

    /**
     * Writes the corners into the boxes under the guard so no responder fires back; a null corner
     * gives three empty boxes.
     */
    private void updateCoordFields() {
        updatingFields = true;
        if (posA != null) {
            editAx.setValue(Integer.toString(posA.getX()));
            editAy.setValue(Integer.toString(posA.getY()));
            editAz.setValue(Integer.toString(posA.getZ()));
        } else {
            editAx.setValue("");
            editAy.setValue("");
            editAz.setValue("");
        }
        if (posB != null) {
            editBx.setValue(Integer.toString(posB.getX()));
            editBy.setValue(Integer.toString(posB.getY()));
            editBz.setValue(Integer.toString(posB.getZ()));
        } else {
            editBx.setValue("");
            editBy.setValue("");
            editBz.setValue("");
        }
        updatingFields = false;
    }

    /**
     * Builds a new corner A from the three boxes. An empty box keeps that axis of the current
     * corner; with posA null that read throws, and like "-" or a number past int range it is
     * swallowed and posA stays unchanged. The other boxes and the Generate state are not refreshed
     * here.
     */
    private void applyAFields() {
        try {
            int x = editAx.getValue().isEmpty() ? posA.getX() : Integer.parseInt(editAx.getValue());
            int y = editAy.getValue().isEmpty() ? posA.getY() : Integer.parseInt(editAy.getValue());
            int z = editAz.getValue().isEmpty() ? posA.getZ() : Integer.parseInt(editAz.getValue());
            this.posA = new BlockPos(x, y, z);
            // Keeps SelectionManager in step so a reopened screen reads the edited corner.
            SelectionManager.setA(posA);
            blockListDirty = posA != null && posB != null;
        } catch (Exception ignored) {}
    }

    /**
     * Same as applyAFields for corner B.
     */
    private void applyBFields() {
        try {
            int x = editBx.getValue().isEmpty() ? posB.getX() : Integer.parseInt(editBx.getValue());
            int y = editBy.getValue().isEmpty() ? posB.getY() : Integer.parseInt(editBy.getValue());
            int z = editBz.getValue().isEmpty() ? posB.getZ() : Integer.parseInt(editBz.getValue());
            this.posB = new BlockPos(x, y, z);
            SelectionManager.setB(posB);
            blockListDirty = posA != null && posB != null;
        } catch (Exception ignored) {}
    }

    // Adjust A coordinate by delta for axis ('x','y','z')
    private void adjustA(char axis, int delta) {
        // Steps one axis of A by delta and then rewrites all boxes and refreshes the Generate
        // state, which typed edits do not.
        if (posA == null) return; // only adjust if set
        int x = posA.getX();
        int y = posA.getY();
        int z = posA.getZ();
        // Any axis char other than 'x' or 'y' adjusts z.
        if (axis == 'x') x += delta; else if (axis == 'y') y += delta; else z += delta;
        this.posA = new BlockPos(x, y, z);
        SelectionManager.setA(posA);
        // Rewriting the boxes runs under the guard, so the new text is not parsed back a second
        // time.
        updateCoordFields();
        blockListDirty = posA != null && posB != null;
        updateGenerateActive();
    }
    // Adjust B coordinate by delta for axis ('x','y','z')
    private void adjustB(char axis, int delta) {
        // Same steps as adjustA, applied to corner B.
        if (posB == null) return;
        int x = posB.getX();
        int y = posB.getY();
        int z = posB.getZ();
        if (axis == 'x') x += delta; else if (axis == 'y') y += delta; else z += delta;
        this.posB = new BlockPos(x, y, z);
        SelectionManager.setB(posB);
        updateCoordFields();
        blockListDirty = posA != null && posB != null;
        updateGenerateActive();
    }

    /**
     * Visibility follows the corners: the select button until both exist, Reset once either
     * exists, each corner's boxes and +/- buttons with that corner, and the name field, category
     * button and Generate button only when both exist.
     */
    private void updateControlsVisibility() {
        boolean ready = posA != null && posB != null;
        selectButton.visible = !ready;
        nameField.setVisible(ready);
        generateButton.visible = ready;
        resetButton.visible = posA != null || posB != null;
        if (categoryButton != null) categoryButton.visible = ready;
        boolean showA = posA != null;
        boolean showB = posB != null;
        editAx.setVisible(showA);
        editAy.setVisible(showA);
        editAz.setVisible(showA);
        axMinus.visible = showA; axPlus.visible = showA; ayMinus.visible = showA; ayPlus.visible = showA; azMinus.visible = showA; azPlus.visible = showA;
        editBx.setVisible(showB);
        editBy.setVisible(showB);
        editBz.setVisible(showB);
        bxMinus.visible = showB; bxPlus.visible = showB; byMinus.visible = showB; byPlus.visible = showB; bzMinus.visible = showB; bzPlus.visible = showB;
        updateGenerateActive();
    }

    /**
     * Scans every position in the box on the client level. With no level, a missing corner or a
     * box too large to scan, the list is emptied instead.
     */
    private void recomputeBlockList() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || posA == null || posB == null) {
            blockList = Collections.emptyList();
            blockListDirty = false;
            return;
        }
        // Orders each axis so the loops run low to high whatever the corner order: A (5,70,-3) and
        // B (2,64,1) give min (2,64,-3) and max (5,70,1).
        BlockPos min = new BlockPos(Math.min(posA.getX(), posB.getX()), Math.min(posA.getY(), posB.getY()), Math.min(posA.getZ(), posB.getZ()));
        BlockPos max = new BlockPos(Math.max(posA.getX(), posB.getX()), Math.max(posA.getY(), posB.getY()), Math.max(posA.getZ(), posB.getZ()));
        // A box of more than MAX_LIST_BLOCKS positions, such as one whose corner got an extra
        // digit, is not scanned on the render thread; the list stays empty until it shrinks.
        if ((max.getX() - (double) min.getX() + 1) * (max.getY() - (double) min.getY() + 1) * (max.getZ() - (double) min.getZ() + 1) > MAX_LIST_BLOCKS) {
            blockList = Collections.emptyList();
            blockListDirty = false;
            return;
        }
    Map<Block, Integer> counts = new HashMap<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(p);
                    // Air is not counted, so an all-air box ends with an empty list.
                    if (state.isAir()) continue;
                    Block b = state.getBlock();
                    // merge starts each new block at 1 and adds 1 to an existing count.
                    counts.merge(b, 1, Integer::sum);
                }
            }
        }
        List<BlockCount> list = new ArrayList<>();
        for (Map.Entry<Block, Integer> e : counts.entrySet()) list.add(new BlockCount(e.getKey(), e.getValue()));
        // Highest count first; List.sort is stable, so ties keep the HashMap's unspecified order.
        list.sort((a, b) -> Integer.compare(b.count, a.count));
        blockList = list;
        // The flag is cleared on every exit path, so the scan runs once per change, not every
        // frame.
        blockListDirty = false;
    }

    /**
     * Generate is active only with both corners and a category key; the null check lets init call
     * this before the button exists.
     */
    private void updateGenerateActive() {
        boolean ready = posA != null && posB != null;
        boolean hasCat = selectedCategoryKey != null;
        if (this.generateButton != null) this.generateButton.active = ready && hasCat;
    }

    private void generate() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Checks again even though the button is inactive without corners and a category, so no
        // file is written with a missing corner or folder.
        if (level == null || posA == null || posB == null) return;
        if (selectedCategoryKey == null) {
            Minecraft.getInstance().gui.setOverlayMessage(Component.translatable("omnimatic.generate.select_category_first"), false);
            return;
        }
        BlockPos min = new BlockPos(Math.min(posA.getX(), posB.getX()), Math.min(posA.getY(), posB.getY()), Math.min(posA.getZ(), posB.getZ()));
        BlockPos max = new BlockPos(Math.max(posA.getX(), posB.getX()), Math.max(posA.getY(), posB.getY()), Math.max(posA.getZ(), posB.getZ()));
        // nameField exists after init; the default name covers a call before init.
        String raw = (nameField != null ? nameField.getValue().trim() : defaultFileName());
        String suffix = ".omnimatic";
        // Strips the suffix in any letter case so it is not doubled; a field holding only
        // ".omnimatic" leaves an empty base and gets the default name.
        String base = raw.toLowerCase().endsWith(suffix) ? raw.substring(0, raw.length() - suffix.length()) : raw;
        String fileName = base.isEmpty() ? defaultFileName() : base + suffix;
        Path schemRoot = FMLPaths.GAMEDIR.get().resolve("schematic");
        // A preset key becomes a subfolder with the key as written, such as schematic/Mob Farms;
        // uncategorized writes straight into schematic.
        Path dir = Objects.equals(selectedCategoryKey, "__uncategorized__") ? schemRoot : schemRoot.resolve(selectedCategoryKey);
        try {
            // createDirectories also makes the schematic root the first time.
            if (!Files.exists(dir)) Files.createDirectories(dir);
            Path target = dir.resolve(fileName);
            // On success the screen moves back to the selection list; an IOException from the
            // folder or the write keeps this screen open and shows the message in the action bar.
            RakSchematic.writeFromArea(level, min, max, target);
            Minecraft.getInstance().setScreen(new SchematicSelectionScreen());
        } catch (IOException e) {
            // Show the error in the action bar
            Component msg = Component.translatable("omnimatic.generate.error", e.getMessage());
            Minecraft.getInstance().gui.setOverlayMessage(msg, false);
        }
    }

    // render paints the background first, so the base render, which draws the widgets last, must
    // not paint it again over the labels and the block list
    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The override above is empty, so the base background is called here by hand, before the
        // labels and list are drawn.
        super.renderBackground(gfx, mouseX, mouseY, partialTick);

    boolean hasA = posA != null;
    boolean hasB = posB != null;
    boolean ready = hasA && hasB;

    // Labels for left/right columns only (no panel border)
    final int colLeftW = 160;
    final int colRightW = 160;
    int leftX = 8; // same values as in init()
    int rightX = this.width - colRightW - 8;
    int midY = this.panelTop + this.panelHeight / 2 - 20;
    if (hasA) {
        // Title centred in the 160 px column: x = 8 + (160 - textWidth) / 2.
        gfx.drawString(this.font, Component.translatable("omnimatic.generate.corner_a.title").getString(), leftX + (colLeftW - this.font.width(Component.translatable("omnimatic.generate.corner_a.title").getString())) / 2, midY, 0x3399FF, false);
        gfx.drawString(this.font, Component.translatable("omnimatic.axis.x").getString(), leftControlsX, leftControlsY + 4, 0x3399FF, false);
        gfx.drawString(this.font, Component.translatable("omnimatic.axis.y").getString(), leftControlsX, leftControlsY + controlRowH + 4, 0x3399FF, false);
        gfx.drawString(this.font, Component.translatable("omnimatic.axis.z").getString(), leftControlsX, leftControlsY + controlRowH * 2 + 4, 0x3399FF, false);
    }
    if (hasB) {
        gfx.drawString(this.font, Component.translatable("omnimatic.generate.corner_b.title").getString(), rightX + (colRightW - this.font.width(Component.translatable("omnimatic.generate.corner_b.title").getString())) / 2, midY, 0xDD4444, false);
        gfx.drawString(this.font, Component.translatable("omnimatic.axis.x").getString(), rightControlsX, rightControlsY + 4, 0xDD4444, false);
        gfx.drawString(this.font, Component.translatable("omnimatic.axis.y").getString(), rightControlsX, rightControlsY + controlRowH + 4, 0xDD4444, false);
        gfx.drawString(this.font, Component.translatable("omnimatic.axis.z").getString(), rightControlsX, rightControlsY + controlRowH * 2 + 4, 0xDD4444, false);
    }

    // Block list panel between the columns when ready
        if (ready) {
            // Rebuilt here rather than in each responder, so several edits between two frames cost
            // one scan.
            if (blockListDirty) recomputeBlockList();
            // Bounds between left/right columns and above bottom buttons
            int colGap = 8;
            int centerLeft = leftX + colLeftW + colGap;
            int centerRight = rightX - colGap;
            int centerW = Math.max(0, centerRight - centerLeft);
            // When ready the name field is visible, so the area starts at 6 + 20 + 6 = 32; on a
            // 480 px screen it ends at 480 - 28 - 4 = 448, giving availableH 416.
            int centerTop = nameField.isVisible() ? (nameField.getY() + nameField.getHeight() + 6) : (this.panelTop + 32);
            int buttonsY = this.height - 28;
            int centerBottom = buttonsY - 4; // small gap above buttons
            int availableH = Math.max(0, centerBottom - centerTop);

            // Compute required panel size
            int lineH = 18;
            int basePadding = 30; // title + paddings
            int desiredHeight = basePadding + blockList.size() * lineH;
            int squareH = availableH; // constrain to available height
            // Measure content widths (name + qty) and item icon
            int maxNameW = 0, maxQtyW = this.font.width("x 0");
            for (int i = 0; i < blockList.size(); i++) {
                BlockCount e = blockList.get(i);
                String nm = Component.translatable(e.block.getDescriptionId()).getString();
                maxNameW = Math.max(maxNameW, this.font.width(nm));
                // right-aligned quantity width included
                maxQtyW = Math.max(maxQtyW, this.font.width("x " + e.count));
            }
            int iconW = 16; // item icon size
            // Width needed for icon, longest name and widest count with their paddings.
            int requiredW = 8 + iconW + 4 + maxNameW + 6 + maxQtyW + 8; // left padding, icon, gap, name, gap, qty, right padding
            int squareWOriginal = centerW;
            // Both branches give centerW (when requiredW is at most centerW the max is centerW),
            // so the panel fills the area between the columns and squareX equals centerLeft, 176
            // on an 854 px screen.
            if (requiredW > centerW) {
                squareWOriginal = centerW; // constrained by area
            } else {
                squareWOriginal = Math.max(squareWOriginal, requiredW);
            }
            int squareX = centerLeft + (centerW - squareWOriginal) / 2;
            int squareY = centerTop; // align to top of center area
            int squareW = squareWOriginal;

            // Background panel over the available height
            gfx.fill(squareX, squareY, squareX + squareW, squareY + squareH, 0xAA000000);
            // Title
            int titleX = squareX + 8;
            int titleY = squareY + 6;
            gfx.drawString(this.font, Component.translatable("omnimatic.generate.blocks_title").getString(), titleX, titleY, 0xFFFFFF, false);
            int listY = titleY + 16;
            // Rows that fit below the title: listY - squareY is 22, so (416 - 22 - 8) / 18 = 21
            // rows.
            int maxLines = (squareH - (listY - squareY) - 8) / lineH;
            int total = blockList.size();
            int visible = Math.max(0, Math.min(maxLines, total));
            // Clamps the scroll offset into [0, total - visible], so an offset left over from a
            // longer list cannot read past the end.
            int start = Math.max(0, Math.min(blockListScroll, Math.max(0, total - visible)));
            for (int i = 0; i < visible; i++) {
                BlockCount e = blockList.get(start + i);
                // Icon
                ItemStack stack = new ItemStack(e.block.asItem());
                int iconX = squareX + 8;
                // Blocks with no item form give an empty stack and are drawn without an icon.
                if (!stack.isEmpty()) gfx.renderItem(stack, iconX, listY);
                // Name on left, count right-aligned
                String name = Component.translatable(e.block.getDescriptionId()).getString();
                String qty = "x " + e.count;
                // Count right-aligned 8 px inside the panel edge.
                int qtyX = squareX + squareW - 8 - this.font.width(qty);
                int nameX = iconX + 20; // after icon
                // Constrain name to avoid overlapping qty
                int nameMaxW = Math.max(0, qtyX - nameX - 4);
                String nameClamped = this.font.plainSubstrByWidth(name, nameMaxW);
                gfx.drawString(this.font, nameClamped, nameX, listY + 4, 0xDDDDDD, false);
                gfx.drawString(this.font, qty, qtyX, listY + 4, 0xDDDDDD, false);
                listY += lineH;
            }
            // Scrollbar indicator
            if (total > visible && visible > 0) {
                int scrollAreaTop = titleY + 16;
                int scrollAreaBottom = squareY + squareH - 8;
                int scrollAreaH = Math.max(0, scrollAreaBottom - scrollAreaTop);
                // Bar height is the visible share of the track, at least 12 px: 21 of 42 rows on a
                // 386 px track gives 193.
                int barH = Math.max(12, (int)Math.round((double)visible / total * scrollAreaH));
                int maxStart = Math.max(0, total - visible);
                double posRatio = maxStart == 0 ? 0.0 : (double)start / maxStart;
                // At the last offset (start 21 of maxStart 21) the ratio is 1 and the bar sits at
                // 54 + (386 - 193) = 247, touching the track bottom.
                int barY = scrollAreaTop + (int)Math.round(posRatio * (scrollAreaH - barH));
                gfx.fill(squareX + squareW - 4, barY, squareX + squareW - 2, barY + barH, 0x66FFFFFF);
            }
        } else {
            // Shown at the panel top while a corner is missing, in place of the block list.
            gfx.drawCenteredString(this.font, Component.translatable("omnimatic.generate.hint").getString(), this.width / 2, this.panelTop + 6, 0xAAAAAA);
        }

        // Widgets are drawn last, over the labels and the list panel.
        super.render(gfx, mouseX, mouseY, partialTick);
    }
    /**
     * The screen-effect option object found in init, or null when the lookup failed.
     */
    private Object screenEffectOpt = null;
    /**
     * Value before muting; null until init reads a Number, and then kept across later inits.
     */
    private Double prevScreenEffectScale = null;

    @Override
    public void removed() {
        super.removed();
        // Give back the screen-effect scale muted in init
        if (screenEffectOpt == null || prevScreenEffectScale == null) return;
        try {
            for (Method sm : screenEffectOpt.getClass().getMethods()) {
                if (sm.getName().equals("set") && sm.getParameterCount() == 1) {
                    // Passes the stored value as a boxed Double; a set taking another type throws
                    // and is swallowed.
                    sm.invoke(screenEffectOpt, prevScreenEffectScale);
                    break;
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        boolean hasA = posA != null;
        boolean hasB = posB != null;
        boolean ready = hasA && hasB;
        if (!ready) return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);

    // Compute center panel area same as render
        final int colLeftW = 160;
        final int colRightW = 160;
        int leftX = 8;
        int rightX = this.width - colRightW - 8;
        int colGap = 8;
        int centerLeft = leftX + colLeftW + colGap;
        int centerRight = rightX - colGap;
        int centerW = Math.max(0, centerRight - centerLeft);
        int centerTop = nameField.isVisible() ? (nameField.getY() + nameField.getHeight() + 6) : (this.panelTop + 32);
        int buttonsY = this.height - 28;
        int centerBottom = buttonsY - 4;
        int availableH = Math.max(0, centerBottom - centerTop);
    int lineH = 18;
    int basePadding = 30;
    int desiredHeight = basePadding + blockList.size() * lineH;
    int squareH = availableH;
    int maxNameW = 0, maxQtyW = this.font.width("x 0");
    for (int i = 0; i < blockList.size(); i++) {
        BlockCount e = blockList.get(i);
        String nm = Component.translatable(e.block.getDescriptionId()).getString();
        maxNameW = Math.max(maxNameW, this.font.width(nm));
        maxQtyW = Math.max(maxQtyW, this.font.width("x " + e.count));
    }
    int iconW = 16;
    int requiredW = 8 + iconW + 4 + maxNameW + 6 + maxQtyW + 8;
    int squareWOriginal = centerW;
    // Same result as render: the width comes out as centerW in both cases.
    int squareW = requiredW > centerW ? squareWOriginal : Math.max(squareWOriginal, requiredW);
    int squareX = centerLeft + (centerW - squareW) / 2;
    int squareY = centerTop;
    int listY = squareY + 6 + 16; // titleY + offset
        // Same row count as render, so maxScroll below matches render's clamp on start.
        int maxLines = (squareH - (listY - squareY) - 8) / lineH;
        int total = blockList.size();
        int visible = Math.max(0, Math.min(maxLines, total));

        // If mouse over panel, scroll list
        if (mouseX >= squareX && mouseX <= squareX + squareW && mouseY >= squareY && mouseY <= squareY + squareH) {
            int maxScroll = Math.max(0, total - visible);
            // Wheel up moves toward the first row and wheel down toward the last, one row per
            // notch, clamped to 0 and maxScroll.
            if (deltaY > 0) blockListScroll = Math.max(0, blockListScroll - 1);
            else if (deltaY < 0) blockListScroll = Math.min(maxScroll, blockListScroll + 1);
            // Scrolls inside the panel are consumed and not passed to the widgets.
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

}
