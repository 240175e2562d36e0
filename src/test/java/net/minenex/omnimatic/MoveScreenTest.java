/*
 * Tests the Move schematic screen and the transforms behind it: moving the anchor, rotating and
 * flipping offsets and block properties, choosing layers, hiding and unloading. play writes a
 * schematic and loads it as a player would. tag, t and set call BlockPropsUtil and PreviewManager
 * directly, so their results are checked without the screen.
 */
package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minenex.omnimatic.client.BlockPropsUtil;
import net.minenex.omnimatic.client.PreviewManager;
import net.minenex.omnimatic.network.PastePayload.BlockEntry;

class MoveScreenTest {
    @TempDir
    Path dir;

    /**
     * Builds a string compound from the key=value words from index from onward; a word without '='
     * throws.
     */
    static CompoundTag tag(String[] kv, int from) {
        CompoundTag t = new CompoundTag();
        for (int i = from; i < kv.length; i++) t.putString(kv[i].split("=")[0], kv[i].split("=")[1]);
        return t;
    }

    /** Starts the game with a schematic of blocks "x y z name key=value..." and loads it as a player does. */
    static void play(Path dir, String... blocks) throws Exception {
        Game.omnimatic(dir.resolve("schematic/s.omnimatic"), blocks);
        Game.start(dir);
        // Opens the browser, double-clicks the only file, then closes the browser so later
        // commands act on the world.
        Game.run("key -", "click 28 56", "click 28 56", "key ESCAPE");
    }

    @Test
    void moveScreenMovesTurnsLayersHidesAndUnloads() throws Exception {
        play(dir, "0 0 0 stone", "1 0 0 oak_stairs facing=north half=bottom",
                "0 1 0 oak_door facing=east half=lower hinge=left open=false", "1 1 0 oak_sign rotation=4");
        // The = key opens the Move screen and ESCAPE leaves no screen open.
        assertEquals("[screen] Move schematic\n[screen] none\n", Game.run("key =", "key ESCAPE"));
        // From the anchor at 0 64 0, 403 18 adds one to x and 207 44 takes one from y. 300 70
        // focuses z, and backspace with typing -4 replaces it, so the frame shows 1, 63, -4.
        String f = Game.run("key =", "click 403 18", "click 207 44", "click 300 70", "key BACKSPACE", "type -4", "frame");
        assertTrue(f.contains(" 225 18 1\n") && f.contains(" 225 44 63\n") && f.contains(" 225 70 -4\n"), f);

        // Rotate and Flip, then the screen's Printer button places the turned and mirrored blocks.
        f = Game.run("click 362 174", "click 248 174", "/gamemode creative", "click 72 214", "click 72 214");
        assertTrue(f.contains("[world] 1 63 -4 minecraft:stone\n"
                + "[world] 1 63 -5 minecraft:oak_stairs[facing=east,half=bottom]\n"
                + "[world] 1 64 -4 minecraft:oak_door[facing=north,half=lower,hinge=right,open=false]\n"
                + "[world] 1 64 -5 minecraft:oak_sign[rotation=0]\n"), f);

        // 305 148 moves the anchor to the player at 10 70 -3, and 403 18 then adds one to x.
        f = Game.run("/tp 10 70 -3", "click 305 148", "click 403 18", "frame");
        assertTrue(f.contains(" 225 18 11\n") && f.contains(" 225 44 70\n") && f.contains(" 225 70 -3\n"), f);

        // 305 96 switches the layer mode, which shows Single after one click.
        assertTrue(Game.run("click 305 96", "frame").contains("Layer: Single"));
        // Two steps up from the start reach layer 1, the top of this two-high schematic.
        Game.run("click 403 122", "click 403 122");
        assertEquals(1, PreviewManager.getCurrentLayer());
        Game.run("click 207 122");
        assertEquals(0, PreviewManager.getCurrentLayer());
        // The layer can also be typed: clearing the field and typing 1 selects layer 1.
        Game.run("click 300 122", "key BACKSPACE", "type 1");
        assertEquals(1, PreviewManager.getCurrentLayer());
        // A second click on the mode button returns to all layers.
        Game.run("click 305 96");
        assertEquals(PreviewManager.LayerMode.ALL, PreviewManager.getLayerMode());

        // 305 226 hides the hologram: the button then reads Show and no ghost blocks are drawn.
        f = Game.run("click 305 226", "frame");
        assertTrue(f.contains("305 226 Show\n") && f.contains("hologram: 0 ghost"), f);
        assertTrue(Game.run("click 305 200").contains("[action bar] Unload: OK"));
        assertNull(PreviewManager.get());
        // With nothing loaded, 213 214 opens the browser.
        assertEquals("[screen] Schematics\n", Game.run("click 213 214"));
    }

    static String t(int rot, boolean flip, String... kv) {
        // Double quotes are swapped for single ones so the expected strings need no escapes.
        return BlockPropsUtil.transform(tag(kv, 0), rot, flip).toString().replace('"', '\'');
    }

    @Test
    void transformTurnsWithTheOffsetsAndMirrorsEachPropertyKind() {
        // A quarter turn moves north facing to west and swaps axis x for z. It takes 4 from the
        // sixteen-step rotation (6 to 2) and moves the true connection from north to west.
        assertEquals("{facing:'west',axis:'z',rotation:'2',north:'false',east:'false',south:'false',west:'true'}",
                t(1, false, "facing=north", "axis=x", "rotation=6", "north=true", "east=false", "south=false", "west=false"));
        // Three turns plus the flip turn facing south to east, rotation 2 to 10 and hinge left to
        // right. The low walls on north and west stay on north and west.
        assertEquals("{facing:'east',axis:'x',rotation:'10',hinge:'right',north:'low',east:'none',south:'none',west:'low'}",
                t(3, true, "facing=south", "axis=z", "rotation=2", "hinge=left", "north=low", "east=none", "south=none", "west=low"));
        // A half turn leaves facing up and axis x unchanged and moves rotation 14 to 6; without a
        // flip the hinge stays left.
        assertEquals("{facing:'up',axis:'x',rotation:'6',hinge:'left'}", t(2, false, "facing=up", "axis=x", "rotation=14", "hinge=left"));
        // A null property tag passes through as null.
        assertNull(BlockPropsUtil.transform(null, 1, true));
    }

    /**
     * Sets stone entries at the given offsets through PreviewManager.set at 0 64 0 and returns the
     * stored offsets, which may differ from those given.
     */
    static String set(int... xyz) {
        List<BlockEntry> e = new java.util.ArrayList<>();
        for (int i = 0; i < xyz.length; i += 3) e.add(new BlockEntry(xyz[i], xyz[i + 1], xyz[i + 2], ResourceLocation.parse("minecraft:stone")));
        PreviewManager.set(new BlockPos(0, 64, 0), e);
        return PreviewManager.get().blocks.stream().map(b -> b.dx + " " + b.dy + " " + b.dz).collect(Collectors.joining(","));
    }

    @Test
    void oneHighSchematicStandsUpAndLayersStepWithinBounds() throws Exception {
        Game.start(dir);
        // A tie between X and Z turns X into height; a deeper Z turns Z into height; two high stays.
        assertEquals("0 0 0,0 2 0,0 1 2", set(0, 0, 0, 2, 0, 0, 1, 0, 2));
        // For (1,0,3), z spans 4 against x's 2, so z becomes height and the block moves to
        // (1,3,0).
        assertEquals("0 0 0,1 3 0", set(0, 0, 0, 1, 0, 3));
        assertEquals("0 0 0,5 1 2", set(0, 0, 0, 5, 1, 2));
        set(0, 0, 0, 2, 0, 0, 1, 0, 2);
        // The three heights after standing up give layers 0, 1 and 2.
        assertEquals(List.of(0, 1, 2), PreviewManager.getLayers());
        PreviewManager.setLayerSingle(0);
        // adjustLayer keeps the layer within 0 to 2: one step down from 0 stays at 0, and five
        // steps up stop at 2.
        PreviewManager.adjustLayer(-1);
        assertEquals(0, PreviewManager.getCurrentLayer());
        PreviewManager.adjustLayer(5);
        assertEquals(2, PreviewManager.getCurrentLayer());
        // A layer set above the top is not kept as given: one step up from 7 lands on 1.
        PreviewManager.setLayerSingle(7);
        PreviewManager.adjustLayer(1);
        assertEquals(1, PreviewManager.getCurrentLayer());
    }
}
