package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HologramTest {
    @TempDir
    Path dir;

    /**
     * The frame line must match this wording exactly.
     */
    static void frameShows(int ghosts, int red, int blue) throws Exception {
        String f = Game.run("frame");
        assertTrue(f.contains("hologram: " + ghosts + " ghost blocks (translucent), " + red + " red outlines, " + blue + " blue outlines"), f);
    }

    @Test
    void hologramGhostsMissingBlocksOutlinedByWhatStandsThere() throws Exception {
        PrinterTest.wall(dir);
        Game.run("/setblock 0 64 0 minecraft:stone", "/setblock 1 64 0 minecraft:dirt",
                "/setblock 0 65 0 minecraft:stone", "/setblock 1 65 0 minecraft:stone");
        // Thirteen ghosts split as 1 red outline (the dirt) and 12 blue outlines.
        frameShows(13, 1, 12);
        Config.MAX_HOLOGRAM_BLOCKS.set(5);
        // A cap of 5 gives 5 ghosts: 1 red and 4 blue.
        frameShows(5, 1, 4);
        // Even with the cap at 0, single-layer mode below shows 7 ghosts. The cap of 0 is not what
        // yields 0 here; hiding does.
        Config.MAX_HOLOGRAM_BLOCKS.set(0);
        // The button at 305 226 on the move screen hides the hologram; pressing it again shows it.
        Game.run("key =", "click 305 226", "key ESCAPE");
        frameShows(0, 0, 0);
        Game.run("key =", "click 305 226", "click 305 96", "key ESCAPE");
        frameShows(7, 1, 6);

        // With the printer on (no stone to place), the layer stays while a block is wrong or missing.
        Game.run("key .");
        frameShows(7, 1, 6);
        // Once the dirt is removed, the wrong block becomes a missing one, so red moves to blue.
        Game.run("/setblock 1 64 0 minecraft:air");
        frameShows(7, 0, 7);
        // The count is unchanged on a second frame.
        frameShows(7, 0, 7);
        // Once the printer has filled it in creative, the next layer shows.
        Game.run("/gamemode creative", "wait 600", "frame", "frame");
        frameShows(6, 0, 6);
    }
}
