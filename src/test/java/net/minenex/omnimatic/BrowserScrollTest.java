package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minenex.omnimatic.client.PreviewManager;

class BrowserScrollTest {
    @TempDir
    Path dir;

    @Test
    void draggingTheThumbToTheBottomReachesTheLastFile() throws Exception {
        // Twelve files are more rows than the list shows, so file12 starts off-screen.
        for (int i = 1; i <= 12; i++) Game.omnimatic(dir.resolve(String.format("schematic/file%02d.omnimatic", i)), "0 0 0 minecraft:stone", "0 1 0 minecraft:stone");
        Game.start(dir);
        // "key -" opens the schematic browser.
        assertFalse(Game.run("key -", "frame").contains("file12.omnimatic"));
        // The wheel over the list scrolls it, and stops at either end.
        assertTrue(Game.run("scroll 213 100 -10", "frame").contains("[text] 28 132 file12.omnimatic"));
        assertTrue(Game.run("scroll 213 100 10", "frame").contains("[text] 28 56 file01.omnimatic"));
        // The thumb sits at the top of the track at x 401..405; dragging it past the bottom clamps to the end.
        String end = Game.run("drag 403 60 403 230", "frame");
        assertTrue(end.contains("[text] 28 132 file12.omnimatic"));
        // Two clicks on a row load it. The first click only selects the row.
        Game.run("click 213 140", "click 213 140");
        assertEquals(dir.resolve("schematic/file12.omnimatic").toAbsolutePath(), PreviewManager.getLoadedPath());
        // A search for one file after scrolling to the end still draws its row.
        assertTrue(Game.run("click 92 30", "type file01", "frame").contains("[text] 28 56 file01.omnimatic"));
        Game.run("click 213 56", "click 213 56");
        assertEquals(dir.resolve("schematic/file01.omnimatic").toAbsolutePath(), PreviewManager.getLoadedPath());
    }
}
