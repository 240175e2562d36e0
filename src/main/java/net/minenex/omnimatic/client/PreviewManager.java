/*
 * Holds the client's single schematic preview as static state: a world anchor plus block offsets,
 * swapped as a whole through an atomic reference. set turns incoming blocks upright when they form
 * one flat horizontal slab, then rebuilds the sorted list of distinct dy layers and resets
 * visibility, layer mode, rotation and flip. Layer navigation steps through that sorted list.
 * clear drops the preview, the loaded path and auto-advance, hides the materials overlay and shows
 * an unload notice. Rotation, flip and radius values are only stored and toggled here for other
 * code to read.
 */
package net.minenex.omnimatic.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minenex.omnimatic.ExampleMod;
import net.minenex.omnimatic.network.PastePayload;

public class PreviewManager {
    public static class Preview {
        public final BlockPos anchor; // world-space anchor
        public final List<PastePayload.BlockEntry> blocks; // dx,dy,dz = offsets
        public Preview(BlockPos anchor, List<PastePayload.BlockEntry> blocks){
            this.anchor = anchor; this.blocks = blocks;
        }
    }
    /**
     * Holds null whenever no preview is loaded, so get returns null before the first set and after
     * clear.
     */
    private static final AtomicReference<Preview> CURRENT = new AtomicReference<>();
    private static Path LOADED_PATH;
    public static Path getLoadedPath(){ return LOADED_PATH; }
    public static void setLoadedPath(Path p){ LOADED_PATH = p; }

    public static Preview get(){ return CURRENT.get(); }
    /**
     * All state is reset before the notice is attempted, and the notice sits in a catch-all, so
     * clearing still completes when the client or its GUI is not available.
     */
    public static void clear(){ CURRENT.set(null); LOADED_PATH=null; setAutoAdvance(false); MaterialsOverlay.hide();
        // Notify unload
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gui != null) {
                MutableComponent title = Component.translatable("omnimatic.menu.unload");
                MutableComponent desc = Component.literal("OK").withStyle(ChatFormatting.GREEN);
                MutableComponent msg = Component.literal("").append(title).append(Component.literal(": ")).append(desc);
                mc.gui.setOverlayMessage(msg, false);
            }
        } catch (Throwable ignored) {}
    }
    public static void set(BlockPos anchor, List<PastePayload.BlockEntry> blocks) {
        // Reorientation runs first, so the stored preview and the rebuilt layers both use the
        // upright offsets.
        List<PastePayload.BlockEntry> oriented = maybeUpright(blocks);
        CURRENT.set(new Preview(anchor, oriented));
        rebuildLayers(oriented);
        // Reset flags for new preview
        HIDDEN = false;
        LAYER_MODE = LayerMode.ALL;
        // Starts on the lowest dy value, because the layer list is sorted ascending; with no
        // blocks it falls back to 0.
        CURRENT_LAYER = layers.isEmpty() ? 0 : layers.get(0);
        ROTATION = 0; FLIP_X = false;
    }

    // Visibility
    private static boolean HIDDEN = false;
    public static void toggleHidden(){ HIDDEN = !HIDDEN; }
    public static boolean isHidden(){ return HIDDEN; }

    // Layers
    public enum LayerMode { ALL, SINGLE }
    private static LayerMode LAYER_MODE = LayerMode.ALL;
    private static int CURRENT_LAYER = 0; // dy value of the current layer
    private static final List<Integer> layers = new ArrayList<>();
    private static boolean AUTO_ADVANCE = false; // when enabled, auto-advance to the next layer

    public static void setLayerAll(){ LAYER_MODE = LayerMode.ALL; }
    public static void setLayerSingle(int dy){ LAYER_MODE = LayerMode.SINGLE; CURRENT_LAYER = dy; }
    public static LayerMode getLayerMode(){ return LAYER_MODE; }
    public static int getCurrentLayer(){ return CURRENT_LAYER; }
    public static void adjustLayer(int delta){
        if(layers.isEmpty()) return;
        // indexOf gives -1 when the current layer is not in the list, and the clamp maps that to
        // index 0. With layers [0,1,2] and current 1, delta 1 gives index 2 (layer 2), and delta 5
        // also stops at layer 2.
        int idx = Math.max(0, Math.min(layers.size()-1, layers.indexOf(CURRENT_LAYER)));
        idx = Math.max(0, Math.min(layers.size()-1, idx + delta));
        CURRENT_LAYER = layers.get(idx);
    }
    public static void advanceLayer(){ adjustLayer(1); }
    public static List<Integer> getLayers(){ return new ArrayList<>(layers); }
    public static boolean isAutoAdvance(){ return AUTO_ADVANCE; }
    public static void setAutoAdvance(boolean enabled){ AUTO_ADVANCE = enabled; }
    private static void rebuildLayers(List<PastePayload.BlockEntry> blocks){
        layers.clear();
        // The TreeSet removes duplicates and sorts, so dy values 3,0,3,1 become layers [0,1,3].
        TreeSet<Integer> set = new TreeSet<>();
        for(var e: blocks) set.add(e.dy);
        layers.addAll(set);
    }

    // Rotation and flip
    private static int ROTATION = 0; // 0..3 => 0,90,180,270
    private static boolean FLIP_X = false;
    public static int getRotation(){ return ROTATION; }
    public static boolean isFlipX(){ return FLIP_X; }
    public static boolean isFlipped(){ return FLIP_X; } // alias for isFlipX
    /**
     * Masking with 3 wraps the step count, so (3+1)&3 returns to 0.
     */
    public static void rotateCW(){ ROTATION = (ROTATION + 1) & 3; }
    public static void toggleFlipX(){ FLIP_X = !FLIP_X; }

    // Convert layered schematics into an upright orientation for world placement.
    // Maps horizontal layers (either X-layers or Z-layers) to vertical Y-layers.
    // Mapping options (chosen based on whether extents ex >= ez):
    //  - X-layers horizontal: (dx,dy,dz) -> (-dy, dx, dz)
    //  - Z-layers horizontal: (dx,dy,dz) -> (dx, dz, -dy)
    // Always enabled.
    private static List<PastePayload.BlockEntry> maybeUpright(List<PastePayload.BlockEntry> blocks){
        if(blocks == null || blocks.isEmpty()) return blocks;
        // Builds the bounding box of the offsets. The per-axis extents count blocks inclusively,
        // so offsets spanning 0..4 give an extent of 5.
        int minX=Integer.MAX_VALUE, minY=Integer.MAX_VALUE, minZ=Integer.MAX_VALUE;
        int maxX=Integer.MIN_VALUE, maxY=Integer.MIN_VALUE, maxZ=Integer.MIN_VALUE;
        for(var e: blocks){ if (e==null) continue; minX=Math.min(minX,e.dx); minY=Math.min(minY,e.dy); minZ=Math.min(minZ,e.dz); maxX=Math.max(maxX,e.dx); maxY=Math.max(maxY,e.dy); maxZ=Math.max(maxZ,e.dz); }
        // extents per axis
        int ex = maxX-minX+1, ey = maxY-minY+1, ez = maxZ-minZ+1;
        try { ExampleMod.LOGGER.info("Preview extents ex={} ey={} ez={} file={}", ex, ey, ez, LOADED_PATH!=null? LOADED_PATH.toString():"<none>"); } catch (Throwable ignored) {}
        // Heuristic: only rotate if we appear to have layered across a horizontal axis (either X or Z)
        if(ey>1 || (ex<=1 && ez<=1)) { 
            try { ExampleMod.LOGGER.info("Upright skipped; ey={}, ex={}, ez={}", ey, ex, ez); } catch (Throwable ignored) {}
            return blocks;
        }
        // The longer horizontal axis becomes height. For example, with ex=5 and ez=3 the X branch
        // runs and (2,0,1) becomes (0,2,1). With ex=2 and ez=4 the Z branch maps (1,0,3) to
        // (1,3,0).
        boolean useX = ex >= ez;
        try { ExampleMod.LOGGER.info("Applying upright orientation via {} axis (blocks={})", useX?"X→Y":"Z→Y", blocks.size()); } catch (Throwable ignored) {}
        // A new list is built, so the caller's list is left unchanged.
        List<PastePayload.BlockEntry> out = new ArrayList<>(blocks.size());
        for (var e: blocks){
            if(useX){ out.add(new PastePayload.BlockEntry(-e.dy, e.dx, e.dz, e.id, e.props)); }
            else { out.add(new PastePayload.BlockEntry(e.dx, e.dz, -e.dy, e.id, e.props)); }
        }
        return out;
    }

    public static void moveAnchorTo(BlockPos pos){
        Preview p = CURRENT.get();
        if(p==null) return;
        // Replaces only the anchor and keeps the same block list. Layers, rotation and flip stay
        // as they are, and the call does nothing when no preview is loaded.
        CURRENT.set(new Preview(pos, p.blocks));
    }

    // Overlay radius mode: unlimited vs near. UI-only setting stored in memory.
    private static boolean UNLIMITED_RADIUS = true; // default on
    public static boolean isUnlimitedRadius(){ return UNLIMITED_RADIUS; }
    public static void toggleUnlimitedRadius(){ UNLIMITED_RADIUS = !UNLIMITED_RADIUS; }
    /**
     * Resets only the radius flag; the other preview settings keep their current values.
     */
    public static void applyConfigDefaults(){ UNLIMITED_RADIUS = true; }
}
