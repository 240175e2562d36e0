/*
 * Side panel for moving and reshaping the loaded schematic preview held in PreviewManager. Every
 * button, field and toggle writes straight into PreviewManager's static state, and the screen
 * reads that state back. init seeds the widgets from it, and tick re-enables and relabels controls
 * every client tick. The updatingFields and updatingLayerField flags stop programmatic setValue
 * calls from feeding back through the field responders. The anchor is also cached locally so axis
 * edits can build the next position from it, and switching the printer on here sends one paste
 * packet right away.
 */
package net.minenex.omnimatic.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minenex.omnimatic.Config;
import net.minenex.omnimatic.network.PastePayload;

public class SchematicMoveScreen extends Screen {
    // XYZ controls
    private EditBox xField;
    private EditBox yField;
    private EditBox zField;
    private Button xMinus; private Button xPlus;
    private Button yMinus; private Button yPlus;
    private Button zMinus; private Button zPlus;
    private Button closeButton;
    /**
     * Set while the screen itself writes the X/Y/Z fields; EditBox.setValue fires the responder,
     * so without this flag a refresh would call applyField and move the anchor again.
     */
    private boolean updatingFields = false;

    // Layer & actions
    private Button unloadButton;
    private CycleButton<String> layerModeButton;
    private Button layerMinus;
    private Button layerPlus;
    private EditBox layerField;
    private Button hideButton;
    private Button moveHereButton;
    private Button flipButton;
    private Button rotateButton;
    private Button materialsButton;

    private Button printerButton; // toggles the printer

    /**
     * Same guard for the layer field, so showing the current layer never re-enters setLayerSingle
     * through the responder.
     */
    private boolean updatingLayerField = false;

    /**
     * Copy of the preview anchor taken in init and replaced by updateAnchor; axis edits derive the
     * next position from it by changing one coordinate at a time.
     */
    private BlockPos anchor; // track locally

    public SchematicMoveScreen() {
        super(Component.translatable("omnimatic.menu.move"));
    }

    @Override
    protected void init() {
        PreviewManager.Preview preview = PreviewManager.get();
        // With no preview there is nothing to move, so the screen closes before any widget is
        // built; the widget fields then stay null, which is why tick null-checks each one.
        if (preview == null) {
            onClose();
            return;
        }
        anchor = preview.anchor;

        // Panel geometry
        int sideW = 220;
        int sideLeft = this.width - 12 - sideW;
        int rowH = 20;
        int gap = 6;
        int rows = 10; // include Materials button row
        // Ten rows of 20 with nine 6-pixel gaps give 254 pixels. On a 480-high screen sideTop is
        // 480 - 12 - 254 = 214, and the max keeps the panel 12 pixels from the top on short
        // screens. render repeats this arithmetic, so both must change together.
        int totalH = rows * rowH + (rows - 1) * gap;
        int marginBottom = 12;
        int sideTop = Math.max(12, this.height - marginBottom - totalH);

        int xY = sideTop;
        int yY = xY + rowH + gap;
        int zY = yY + rowH + gap;
        int layerModeY = zY + rowH + gap;
        int layerRowY = layerModeY + rowH + gap;
        int moveHereY = layerRowY + rowH + gap;
        int flipRotateY = moveHereY + rowH + gap;
        // Unload
        int unloadY = flipRotateY + rowH + gap;
        // Hide
        int hideY = unloadY + rowH + gap;
        // Materials row
        int materialsY = hideY + rowH + gap;

        // Flip and Rotate share one row: each is 220 / 2 - 4 = 106 wide, and Rotate starts at
        // sideLeft + 114, leaving an 8-pixel gap and ending flush at sideLeft + 220.
        int halfSideW = sideW / 2 - 4;

        // XYZ controls [- | value | +]
        this.xMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustAxis('x', -1))
            .bounds(sideLeft, xY, 24, rowH)
            .build());
        // The field sits between the two 24-wide buttons with 2 pixels of space on each side, so
        // its width is 220 - 52 = 168.
        this.xField = new EditBox(this.font, sideLeft + 26, xY, sideW - 52, rowH, Component.translatable("omnimatic.axis.x"));
        updatingFields = true;
        this.xField.setValue(Integer.toString(anchor.getX()));
        updatingFields = false;
        // The responder is attached only after the first value is written, and that write is
        // wrapped in the guard, so building the screen never moves the anchor.
        this.xField.setResponder(val -> applyField('x', val));
        this.addRenderableWidget(this.xField);
        this.xPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustAxis('x', 1))
            .bounds(sideLeft + sideW - 24, xY, 24, rowH)
            .build());

        this.yMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustAxis('y', -1))
            .bounds(sideLeft, yY, 24, rowH)
            .build());
        this.yField = new EditBox(this.font, sideLeft + 26, yY, sideW - 52, rowH, Component.translatable("omnimatic.axis.y"));
        updatingFields = true;
        this.yField.setValue(Integer.toString(anchor.getY()));
        updatingFields = false;
        this.yField.setResponder(val -> applyField('y', val));
        this.addRenderableWidget(this.yField);
        this.yPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustAxis('y', 1))
            .bounds(sideLeft + sideW - 24, yY, 24, rowH)
            .build());

        this.zMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustAxis('z', -1))
            .bounds(sideLeft, zY, 24, rowH)
            .build());
        this.zField = new EditBox(this.font, sideLeft + 26, zY, sideW - 52, rowH, Component.translatable("omnimatic.axis.z"));
        updatingFields = true;
        this.zField.setValue(Integer.toString(anchor.getZ()));
        updatingFields = false;
        this.zField.setResponder(val -> applyField('z', val));
        this.addRenderableWidget(this.zField);
        this.zPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustAxis('z', 1))
            .bounds(sideLeft + sideW - 24, zY, 24, rowH)
            .build());

        // Layer mode
        this.layerModeButton = this.addRenderableWidget(CycleButton.<String>builder(s -> Component.literal(s))
            .withValues(List.of(
                Component.translatable("omnimatic.menu.layer_mode_all").getString(),
                Component.translatable("omnimatic.menu.layer_mode_single").getString()
            ))
            .create(
                sideLeft, layerModeY, sideW, rowH,
                Component.translatable("omnimatic.menu.layer"),
                (btn, value) -> {
                    // The chosen mode is recognised by comparing translated display strings, so
                    // the cycle values and this check must use the same translation keys.
                    if (value.equals(Component.translatable("omnimatic.menu.layer_mode_all").getString())) {
                        PreviewManager.setLayerAll();
                    } else {
                        // Switching to a single layer: start at the first layer
                        List<Integer> layers = PreviewManager.getLayers();
                        // Single mode starts at the first layer PreviewManager reports, or 0 when
                        // it reports none; the field is then written under the guard so its
                        // responder does not repeat the call.
                        int base = layers.isEmpty() ? 0 : layers.get(0);
                        PreviewManager.setLayerSingle(base);
                        updatingLayerField = true; layerField.setValue(Integer.toString(base)); updatingLayerField = false;
                    }
                }
            ));
        // Set initial button value to avoid flicker
        String currentLayerModeStr = Component.translatable(
            PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE ?
                "omnimatic.menu.layer_mode_single" :
                "omnimatic.menu.layer_mode_all"
        ).getString();
        // Selects the entry matching PreviewManager's current mode, so the button opens showing
        // the real mode instead of the first value in the list.
        this.layerModeButton.setValue(currentLayerModeStr);

        // Layer row [- | Layer | +]
        this.layerMinus = this.addRenderableWidget(Button.builder(Component.literal("-"), b-> {
            PreviewManager.adjustLayer(-1);
            // The resulting layer is read back from PreviewManager rather than computed here, so
            // the field shows whatever value adjustLayer settled on.
            int v = PreviewManager.getCurrentLayer();
            updatingLayerField = true; layerField.setValue(Integer.toString(v)); updatingLayerField = false;
        }).bounds(sideLeft, layerRowY, 24, rowH).build());
        this.layerField = new EditBox(this.font, sideLeft + 26, layerRowY, sideW - 52, rowH, Component.literal("Layer"));
        // Initialize layer field without jumping from initial layer
        PreviewManager.getLayers();
        int initVal = PreviewManager.getCurrentLayer();
        updatingLayerField = true; layerField.setValue(Integer.toString(initVal)); updatingLayerField = false;
        // Typing a whole number sets single-layer mode at that layer; partial or non-numeric text
        // such as "-" is ignored until it parses.
        layerField.setResponder(val -> {
            if (updatingLayerField) return;
            try {
                int n = Integer.parseInt(val.trim());
                PreviewManager.setLayerSingle(n);
            } catch (NumberFormatException ignored) {}
        });
        this.addRenderableWidget(this.layerField);
        this.layerPlus = this.addRenderableWidget(Button.builder(Component.literal("+"), b-> {
            PreviewManager.adjustLayer(1);
            int v = PreviewManager.getCurrentLayer();
            updatingLayerField = true; layerField.setValue(Integer.toString(v)); updatingLayerField = false;
        }).bounds(sideLeft + sideW - 24, layerRowY, 24, rowH).build());

        // Move to player
        this.moveHereButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.move_here"), b-> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                // Moves the anchor to the block the player stands in, through the same path as the
                // axis controls, so the fields and PreviewManager stay in step.
                updateAnchor(player.blockPosition());
            }
        }).bounds(sideLeft, moveHereY, sideW, rowH).build());

        // Flip | Rotate
        this.flipButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.flip"), b-> PreviewManager.toggleFlipX())
            .bounds(sideLeft, flipRotateY, halfSideW, rowH)
            .build());
        this.rotateButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.rotate"), b-> PreviewManager.rotateCW())
            .bounds(sideLeft + halfSideW + 8, flipRotateY, halfSideW, rowH)
            .build());

        // Unload
        this.unloadButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.unload"), b-> {
            // Once PreviewManager.get() returns null, tick greys out every control that depends on
            // a preview, and updateAnchor ignores further moves.
            PreviewManager.clear();
        }).bounds(sideLeft, unloadY, sideW, rowH).build());

        // Hide/Show
        String hideKey = PreviewManager.isHidden() ? "omnimatic.menu.show" : "omnimatic.menu.hide";
        this.hideButton = this.addRenderableWidget(Button.builder(Component.translatable(hideKey), b -> {
            PreviewManager.toggleHidden();
            // The label is re-derived from the new hidden state; tick does the same each tick, so
            // the label also follows changes made elsewhere.
            hideButton.setMessage(Component.translatable(PreviewManager.isHidden() ? "omnimatic.menu.show" : "omnimatic.menu.hide"));
        }).bounds(sideLeft, hideY, sideW, rowH).build());

        // Bottom-left buttons: Materials above Printer, stacked at the left edge
        int blMargin = 12;
        int blBtnW = 120;
        int blBtnH = 20;
        int blX = blMargin;
        // blY is the bottom edge of the stack: Printer spans height-32 to height-12 and Materials
        // height-58 to height-38, leaving 6 pixels between them.
        int blY = this.height - blMargin; // bottom edge of the lowest button
        // Materials directly above Printer
        this.materialsButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.materials"), b -> openMaterials())
            .bounds(blX, blY - blBtnH * 2 - 6, blBtnW, blBtnH)
            .build());

        // Printer toggle button
        this.printerButton = this.addRenderableWidget(Button.builder(Component.translatable("omnimatic.menu.printer"), b -> togglePrinter())
            .bounds(blX, blY - blBtnH, blBtnW, blBtnH)
            .build());

        // Replace-only-in-creative is always enabled here
        Config.REPLACE_ONLY_IN_CREATIVE.set(true);

        // Done button: back to the selection screen
        this.closeButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> Minecraft.getInstance().setScreen(new SchematicSelectionScreen()))
            .bounds(this.width/2 - 40, this.height - 12 - 20, 80, 20)
            .build());
    }

    /**
     * Responder for the X/Y/Z fields: it replaces one coordinate of the cached anchor with the
     * parsed value. For example, anchor (10, 64, -5) with " 12 " typed in X gives (12, 64, -5).
     * Text that does not parse as an int leaves the anchor unchanged.
     */
    private void applyField(char axis, String val) {
        if (updatingFields) return;
        try {
            int n = Integer.parseInt(val.trim());
            switch (axis) {
                case 'x' -> updateAnchor(new BlockPos(n, anchor.getY(), anchor.getZ()));
                case 'y' -> updateAnchor(new BlockPos(anchor.getX(), n, anchor.getZ()));
                case 'z' -> updateAnchor(new BlockPos(anchor.getX(), anchor.getY(), n));
            }
        } catch (NumberFormatException ignored) {
            // ignore invalid
        }
    }

    /**
     * Nudges the anchor one block per click along the chosen axis; the buttons pass a delta of -1
     * or +1.
     */
    private void adjustAxis(char axis, int delta) {
        switch (axis) {
            case 'x' -> updateAnchor(anchor.offset(delta, 0, 0));
            case 'y' -> updateAnchor(anchor.offset(0, delta, 0));
            case 'z' -> updateAnchor(anchor.offset(0, 0, delta));
        }
    }

    /**
     * Single entry point for anchor changes. It does nothing once the preview is gone; otherwise
     * it updates the local copy, pushes it to PreviewManager, then rewrites all three fields so
     * they match even when the change came from a button.
     */
    private void updateAnchor(BlockPos newAnchor) {
        PreviewManager.Preview preview = PreviewManager.get();
        if (preview == null) return;
        anchor = newAnchor;
        PreviewManager.moveAnchorTo(newAnchor);
        setFieldsFromAnchor();
    }

    /**
     * Writes all three fields under updatingFields; their responders still fire but return at
     * once.
     */
    private void setFieldsFromAnchor() {
        updatingFields = true;
        xField.setValue(Integer.toString(anchor.getX()));
        yField.setValue(Integer.toString(anchor.getY()));
        zField.setValue(Integer.toString(anchor.getZ()));
        updatingFields = false;
    }

    // No background panel; we render only buttons, editboxes, and small external titles.

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // super.render draws the widgets first, then the axis labels are drawn outside the panel
        // to its left.
        super.render(gfx, mouseX, mouseY, partialTick);
        // Label titles next to the editable XYZ fields
        int sideW = 220;
        // Mirrors the panel geometry from init so the labels line up with the X, Y and Z rows.
        int sideLeft = this.width - 12 - sideW;
        int rowH = 20;
        int gap = 6;
        int rows = 10;
        int totalH = rows * rowH + (rows - 1) * gap;
        int sideTop = Math.max(12, this.height - 12 - totalH);
        int xY = sideTop;
        int yY = xY + rowH + gap;
        int zY = yY + rowH + gap;

        int pad = 8;
        String xLabel = Component.translatable("omnimatic.axis.x").getString();
        String yLabel = Component.translatable("omnimatic.axis.y").getString();
        String zLabel = Component.translatable("omnimatic.axis.z").getString();
        // Each label is right-aligned 8 pixels left of the panel by subtracting its own text
        // width.
        int labelXx = sideLeft - pad - this.font.width(xLabel);
        int labelXy = sideLeft - pad - this.font.width(yLabel);
        int labelXz = sideLeft - pad - this.font.width(zLabel);
        // Centres the text vertically in the 20-pixel row; with a 9-pixel line height the offset
        // is (20 - 9) / 2 = 5.
        int labelYx = xY + (rowH - this.font.lineHeight) / 2;
        int labelYy = yY + (rowH - this.font.lineHeight) / 2;
        int labelYz = zY + (rowH - this.font.lineHeight) / 2;

        gfx.drawString(this.font, xLabel, labelXx, labelYx, 0xFFFFFF);
        gfx.drawString(this.font, yLabel, labelXy, labelYy, 0xFFFFFF);
        gfx.drawString(this.font, zLabel, labelXz, labelYz, 0xFFFFFF);
    }

    private void openMaterials() {
        Minecraft.getInstance().setScreen(new MaterialsScreen(this));
    }

    /**
     * Toggle printer globally: update PreviewManager, show a colored overlay, and send an immediate print when turning on.
     */
    private void togglePrinter() {
        // Flips the global auto-advance flag that PrinterClient's render hook checks before each
        // timed send, so the printer keeps running after this screen closes.
        boolean newState = !PreviewManager.isAutoAdvance();
        PreviewManager.setAutoAdvance(newState);
        Minecraft mc = Minecraft.getInstance();

        MutableComponent title = Component.translatable("omnimatic.menu.printer");
        MutableComponent desc = Component.translatable(newState ?
                "omnimatic.printer.enabled" : "omnimatic.printer.disabled")
                .withStyle(newState ? ChatFormatting.GREEN : ChatFormatting.RED);

        MutableComponent msg = Component.literal("").append(title)
                .append(Component.literal(": "))
                .append(desc);
        mc.gui.setOverlayMessage(msg, false);

        if (newState) {
            // Turning on: immediately send a print so there's feedback.
            sendPrintCurrentLayer();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Runs every client tick: controls that act on the preview are enabled only while one is
        // loaded, and the layer stepper and field only in SINGLE mode.
        boolean hasPreview = PreviewManager.get() != null;
        if (unloadButton != null) unloadButton.active = hasPreview;
        if (layerModeButton != null) layerModeButton.active = hasPreview;
        if (layerMinus != null) layerMinus.active = hasPreview && PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        if (layerPlus != null) layerPlus.active = hasPreview && PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        if (layerField != null) layerField.active = hasPreview && PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;

        if (hideButton != null) {
            hideButton.active = hasPreview;
            hideButton.setMessage(Component.translatable(PreviewManager.isHidden() ? "omnimatic.menu.show" : "omnimatic.menu.hide"));
        }
        if (materialsButton != null) materialsButton.active = hasPreview;
        if (moveHereButton != null) moveHereButton.active = hasPreview;
        if (flipButton != null) flipButton.active = hasPreview;
        if (rotateButton != null) rotateButton.active = hasPreview;

        // Update global Printer button to reflect toggle state with colored status
        if (printerButton != null) {
            MutableComponent base = Component.translatable("omnimatic.menu.printer");
            // The printer label is rebuilt each tick from the flag, so it also reflects toggles
            // made through PrinterClient.togglePrinterWithOverlay.
            boolean on = PreviewManager.isAutoAdvance();
            MutableComponent status = Component.translatable(on ? "omnimatic.toggle.on" : "omnimatic.toggle.off")
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
            printerButton.setMessage(Component.literal("").append(base).append(Component.literal(" [")).append(status).append(Component.literal("]")));
        }
    }

    /**
     * Send a single print payload (current layer in SINGLE mode).
     */
    private void sendPrintCurrentLayer() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        PreviewManager.Preview preview = PreviewManager.get();
        if (conn == null || preview == null) return;

        // Builds the packet like PrinterClient.sendMissingBlocks, but without reach, occupancy,
        // already-placed or air checks and without sorting by Y. Every entry of the selected
        // layer, or of all layers, is sent.
        boolean singleLayer = PreviewManager.getLayerMode() == PreviewManager.LayerMode.SINGLE;
        int currentLayer = PreviewManager.getCurrentLayer();

        int rot = PreviewManager.getRotation();
        boolean flipX = PreviewManager.isFlipX();

        List<PastePayload.BlockEntry> out = new ArrayList<>();
        for (PastePayload.BlockEntry e : preview.blocks) {
            if (singleLayer && e.dy != currentLayer) continue;
            // compute transformed coordinates
            int ry = e.dy; int rx, rz;
            // Rotates the offset about the anchor in quarter turns. With rot 1, an entry at dx 2,
            // dz 3 becomes rx 3, rz -2, and flipX then makes rx -3. Block-state properties are
            // transformed with the same rot and flip.
            switch (rot) {
                case 1 -> { rx = e.dz; rz = -e.dx; }
                case 2 -> { rx = -e.dx; rz = -e.dz; }
                case 3 -> { rx = -e.dz; rz = e.dx; }
                default -> { rx = e.dx; rz = e.dz; }
            }
            if (flipX) rx = -rx;
            CompoundTag tprops = BlockPropsUtil.transform(e.props, rot, flipX);
            out.add(new PastePayload.BlockEntry(rx, ry, rz, e.id, tprops));
        }
        // Offsets stay relative, so the payload carries the anchor alongside them.
        PastePayload payload = new PastePayload(preview.anchor, out);
        conn.send(new ServerboundCustomPayloadPacket(payload));
    }

    /**
     * Escape returns to the game, while the Done button goes back to SchematicSelectionScreen
     * instead.
     */
    @Override
    public void onClose() {
    // Return to game instead of back to the selection screen
    Minecraft.getInstance().setScreen(null);
    }
}
