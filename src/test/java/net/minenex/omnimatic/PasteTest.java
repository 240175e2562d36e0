package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasteTest {
    @TempDir
    Path dir;

    @Test
    void creativePastePlacesEveryBlockWithItsPropertiesAtThePlayer() throws Exception {
        LitematicTest.write3(dir.resolve("schematic/house.litematic"));
        Game.start(dir);
        String out = Game.run("/gamemode creative", "/tp 10.5 70 4.5", "/setblock 12 70 5 minecraft:dirt", "key -", "click 213 186");
        assertTrue(out.contains("[world] 11 70 4 minecraft:oak_stairs[facing=east,half=top]\n"
                + "[world] 12 70 5 minecraft:stone\n[world] 10 71 5 minecraft:glass\n"));
    }

    @Test
    void survivalTakesOneItemABlockAndReplacesOnlyWhenConfigured() throws Exception {
        LitematicTest.write3(dir.resolve("schematic/house.litematic"));
        String[] paste = {"/give minecraft:stone 2", "/give minecraft:glass", "/setblock 0 65 1 minecraft:dirt", "key -", "click 213 186", "inventory"};
        Game.start(dir);
        String out = Game.run(paste);
        // No stairs item: skipped. Glass: its spot is taken, so skipped and the item kept.
        assertFalse(out.contains("oak_stairs"));
        assertTrue(out.contains("[world] 2 64 1 minecraft:stone\n"));
        assertFalse(out.contains("[world] 0 65 1 minecraft:glass"));
        assertTrue(out.contains(": 1 minecraft:stone\n") && out.contains(": 1 minecraft:glass\n"));

        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omnimatic-common.toml"), "replaceOnlyInCreative = false\n");
        Game.start(dir);
        out = Game.run(paste);
        assertTrue(out.contains("[world] 2 64 1 minecraft:stone\n[world] 0 65 1 minecraft:glass\n"));
        assertFalse(out.contains(": 1 minecraft:glass"));
    }
}
