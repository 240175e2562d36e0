/*
 * Starts the mod with a written config, checks the values it read, then presses each of its keys
 * to see that the right screen or action-bar message follows, before and after a preview exists.
 */
package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minenex.omnimatic.client.PreviewManager;
import net.minenex.omnimatic.network.PastePayload;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void modLoadsReadsItsConfigAndEachKeyReachesItsHandler() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omnimatic-common.toml"), "maxHologramBlocks = 5\nreplaceOnlyInCreative = false\n"
                + "selectionMethod = \"QUICKSELECT\"\nmaxOutlinesPerFrame = -3\n");
        assertTrue(Game.start(dir).contains("[loader] loaded mod omnimatic"));
        assertEquals(5, Config.getHologramLimit());
        assertFalse(Config.REPLACE_ONLY_IN_CREATIVE.get());
        // The -3 in the file reads back as 0.
        assertEquals(0, Config.MAX_OUTLINES_PER_FRAME.get());

        String browser = Game.run("key -", "frame");
        assertTrue(browser.contains("[screen] Schematics"));
        assertTrue(browser.contains("No schematics found"));
        // Only config/ was written before the start, so the mod made this folder itself.
        assertTrue(Files.isDirectory(dir.resolve("schematic")));
        // With a screen open the mod's keys are left to it.
        assertFalse(Game.run("key ,", "key M").contains("[screen] Generate schematic"));
        // Once the browser is closed, the comma key opens the generate screen.
        assertTrue(Game.run("key ESCAPE", "key ,").contains("[screen] Generate schematic"));
        Game.run("key ESCAPE");

        // Without a preview the move, printer and radius keys do nothing.
        assertEquals("", Game.run("key =", "key .", "key /"));
        // A two-block preview set directly at 0 64 0, with no file behind it, is enough to make
        // the three keys respond.
        PreviewManager.set(new BlockPos(0, 64, 0), List.of(
                new PastePayload.BlockEntry(0, 0, 0, ResourceLocation.parse("minecraft:stone")),
                new PastePayload.BlockEntry(0, 1, 0, ResourceLocation.parse("minecraft:stone"))));
        assertTrue(Game.run("key =").contains("[screen] Move schematic"));
        Game.run("key ESCAPE");
        assertTrue(Game.run("key .").contains("[action bar] Printer: enabled"));
        // The first press turns the unlimited radius off, so the radius starts unlimited.
        assertTrue(Game.run("key /").contains("[action bar] Raio ilimitado: OFF"));

        // M moves the method from the configured QUICKSELECT to HEAP and writes it to both the
        // static field and the config value.
        assertTrue(Game.run("key M").contains("[action bar] Método de seleção: HEAP"));
        assertEquals("HEAP", Config.SELECTION_METHOD);
        assertEquals("HEAP", Config.SELECTION_METHOD_CFG.get());
    }
}
