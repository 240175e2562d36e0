/*
 * Checks the radius key on a preview whose fourth block lies 200 blocks out along X, with 2
 * outlines a frame allowed: limiting the radius drops that block and caps outlines, and a second
 * press restores all four.
 */
package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadiusTest {
    @TempDir
    Path dir;

    @Test
    void limitedRadiusDropsFarBlocksAndCapsOutlines() throws Exception {
        Game.omnimatic(dir.resolve("schematic/far.omnimatic"), "0 0 0 minecraft:stone", "0 1 0 minecraft:stone",
                "1 0 0 minecraft:dirt", "200 0 0 minecraft:stone");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/omnimatic-common.toml"), "maxOutlinesPerFrame = 2\n");
        Game.start(dir);
        // Double-clicking the row loads the preview.
        Game.run("key -", "click 213 60", "click 213 60", "key ESCAPE");
        String all = "hologram: 4 ghost blocks (translucent), 0 red outlines, 4 blue outlines";
        assertTrue(Game.run("frame").contains(all));
        assertTrue(Game.run("key /", "frame").contains("hologram: 3 ghost blocks (translucent), 0 red outlines, 2 blue outlines"));
        assertTrue(Game.run("key /", "frame").contains(all));
    }
}
