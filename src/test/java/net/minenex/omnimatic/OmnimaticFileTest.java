package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minenex.omnimatic.client.PreviewManager;

class OmnimaticFileTest {
    @TempDir
    Path dir;

    @Test
    void generatedAreaLoadsAndPastesTheSameBlocks() throws Exception {
        Game.start(dir);
        // The shift and ctrl clicks pick corners 3 65 3 and 2 64 2, a 2x2x2 box with the stone,
        // stairs and log. The dirt at 4 64 2 is outside it, so 3 blocks load later.
        Game.run("/gamemode creative", "/tp 10 64 10", "/setblock 2 64 2 minecraft:stone",
                "/setblock 3 64 2 minecraft:oak_stairs[facing=east,half=top]", "/setblock 3 65 3 minecraft:oak_log[axis=x]",
                "/setblock 4 64 2 minecraft:dirt", "key ,", "click 213 96",
                "look 3 65 3", "click 100 100 shift", "look 2 64 2", "click 100 100 ctrl", "key ,");
        // Generate stays inactive without a category: nothing is written.
        Game.run("click 336 218");
        assertFalse(Files.exists(dir.resolve("schematic")));

        // The default name is schem_<date>_<time>: put the cursor before its suffix and clear it.
        Game.run("click 166 16");
        for (int i = 0; i < 21; i++) Game.run("key BACKSPACE");
        // Uncategorized, the last of the 10 rows that fit once scrolled to the end, lies over Generate.
        Game.run("type my-house", "click 321 16");
        for (int i = 0; i < 10; i++) Game.run("scroll 321 100 -1");
        String out = Game.run("click 258 212", "click 336 218", "frame");
        assertTrue(Files.isRegularFile(dir.resolve("schematic/my-house.omnimatic")));
        assertTrue(out.contains("[text] 28 56 my-house.omnimatic"));
        // Leaving the screen gave back the screen-effect scale it muted.
        assertEquals(1.0, Minecraft.getInstance().options.screenEffectScale().get());
        // Reopening the screen ended the corner picking: a shift-click in the world sets no corner.
        assertFalse(Game.run("key ESCAPE", "look 2 64 2", "click 100 100 shift").contains("A:"));
        Game.run("key -");

        assertTrue(Game.run("click 100 58", "click 100 58", "frame").contains("Preview loaded: 3 blocks"));
        // The paste puts the box's low corner 2 64 2 at the player's 10 64 10, so the stairs at 3
        // 64 2 land on 11 64 10 and the log at 3 65 3 on 11 65 11.
        out = Game.run("click 213 186", "frame");
        assertTrue(out.contains("Pasted 3 blocks"));
        assertTrue(out.contains("[world] 10 64 10 minecraft:stone\n"));
        assertTrue(out.contains("[world] 11 64 10 minecraft:oak_stairs[facing=east,half=top]\n"));
        assertTrue(out.contains("[world] 11 65 11 minecraft:oak_log[axis=x]\n"));
    }

    /**
     * If the 2,000,000,000-wide box is scanned, the separate-thread timeout fails the test instead
     * of letting it hang.
     */
    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aFarCornerLeavesTheBlockListEmptyInsteadOfScanningTheBox() throws Exception {
        Game.start(dir);
        Game.run("/setblock 2 64 2 minecraft:stone", "key ,", "click 213 96",
                "look 3 65 3", "click 100 100 shift", "look 2 64 2", "click 100 100 ctrl", "key ,");
        // Before B moves, the block list shows the stone once.
        assertTrue(Game.run("frame").contains(" x 1\n"));
        // Extra digits in B's x put that corner two billion blocks away.
        String out = Game.run("click 370 106", "type 000000000", "frame");
        assertTrue(out.contains(" 2000000000\n") && !out.contains(" x 1\n"), out);
        Game.run("click 91 222"); // Reset clears the corners for the next test
    }

    @Test
    void unreadableFileShowsTheFailureAndKeepsThePreview() throws Exception {
        // getParent is the schematic folder, so bad.omnimatic goes beside good.omnimatic.
        Path schem = Game.omnimatic(dir.resolve("schematic/good.omnimatic"), "0 0 0 minecraft:stone").getParent();
        Files.writeString(schem.resolve("bad.omnimatic"), "not a schematic");
        Game.start(dir);

        // Rows: bad.omnimatic, then good.omnimatic.
        assertTrue(Game.run("key -", "click 100 86", "click 100 86", "frame").contains("Preview loaded: 1 blocks"));
        // Kept so the test can check that the failed load leaves this same object in place.
        var preview = PreviewManager.get();
        assertTrue(Game.run("click 100 62", "click 100 62", "frame").contains("Failed to load preview: "));
        String out = Game.run("click 213 186", "frame");
        assertTrue(out.contains("Failed to paste: "));
        assertFalse(out.contains("[world]"));
        assertSame(preview, PreviewManager.get());
        assertTrue(PreviewManager.getLoadedPath().endsWith("good.omnimatic"));
    }
}
