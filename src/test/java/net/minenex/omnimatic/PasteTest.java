/*
 * Pastes a schematic through the browser (minus key, then the button at 213 186) and checks the
 * printed [world] lines: placement around the player in creative, a one-high file stood upright,
 * and survival, which spends an item a block and replaces only when the config allows.
 */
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
        // The player stands in block 10 70 4 (10.5 and 4.5 floored), and stone lands on the dirt
        // set at 12 70 5, so creative replaces what is there.
        String out = Game.run("/gamemode creative", "/tp 10.5 70 4.5", "/setblock 12 70 5 minecraft:dirt", "key -", "click 213 186");
        assertTrue(out.contains("[world] 11 70 4 minecraft:oak_stairs[facing=east,half=top]\n"
                + "[world] 12 70 5 minecraft:stone\n[world] 10 71 5 minecraft:glass\n"));
    }

    @Test
    void flatFilePastesUprightAsItsHologramShowsAndSkipsUnknownIds() throws Exception {
        Game.omnimatic(dir.resolve("schematic/flat.omnimatic"), "0 0 0 minecraft:stone", "1 0 0 minecraft:dirt",
                "2 0 0 minecraft:glass", "0 0 1 minecraft:oak_planks", "1 0 1 minecraft:no_such_block");
        Game.start(dir);
        String out = Game.run("/gamemode creative", "/tp 10.5 70 4.5", "/setblock 10 71 5 minecraft:dirt", "key -", "click 213 186", "frame");
        // One high, so the hologram stands it up: X becomes height.
        assertTrue(out.contains("[world] 10 70 4 minecraft:stone\n[world] 10 71 4 minecraft:dirt\n"
                + "[world] 10 72 4 minecraft:glass\n[world] 10 70 5 minecraft:oak_planks\n"), out);
        // The unknown id at (1,0,1) lands on the dirt at 10 71 5 and is skipped rather than set as
        // air.
        assertFalse(out.contains("[world] 10 71 5 minecraft:air"));
        assertTrue(out.contains("hologram: 0 ghost blocks"));
    }

    @Test
    void survivalTakesOneItemABlockAndReplacesOnlyWhenConfigured() throws Exception {
        LitematicTest.write3(dir.resolve("schematic/house.litematic"));
        // Run twice: two stone, one glass, and dirt on the glass's spot at 0 65 1; the last
        // command prints the inventory.
        String[] paste = {"/give minecraft:stone 2", "/give minecraft:glass", "/setblock 0 65 1 minecraft:dirt", "key -", "click 213 186", "inventory"};
        Game.start(dir);
        String out = Game.run(paste);
        // No stairs item: skipped. Glass: its spot is taken, so skipped and the item kept.
        assertFalse(out.contains("oak_stairs"));
        assertTrue(out.contains("[world] 2 64 1 minecraft:stone\n"));
        assertFalse(out.contains("[world] 0 65 1 minecraft:glass"));
        // One of the two stone was spent and the glass item was kept.
        assertTrue(out.contains(": 1 minecraft:stone\n") && out.contains(": 1 minecraft:glass\n"));

        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omnimatic-common.toml"), "replaceOnlyInCreative = false\n");
        // A fresh start reads the config written above, so the same run now replaces the dirt with
        // glass and spends the glass.
        Game.start(dir);
        out = Game.run(paste);
        assertTrue(out.contains("[world] 2 64 1 minecraft:stone\n[world] 0 65 1 minecraft:glass\n"));
        assertFalse(out.contains(": 1 minecraft:glass"));
    }
}
