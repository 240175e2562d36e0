/*
 * Tests the materials screen and the pinned materials overlay through the game harness. A
 * RenderGuiEvent listener keeps the last frame's GuiGraphics in g, and items and row read icons
 * and texts back from what it drew. HOUSE and TALL are compact block specs that write expands into
 * a schematic. LOAD opens that schematic from the browser, and PIN then opens Materials, clicks
 * 340 214 to pin and closes the menu.
 */
package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minenex.omnimatic.client.MaterialsOverlay;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

class MaterialsTest {
    // Name and x y z offsets; stone 4, oak log 3, dirt 2, glass 1, fence 1 on layer 0; planks 2, sign 1 on layer 1.
    static final String HOUSE = "stone000,stone100,stone200,stone300,oak_log001,oak_log101,oak_log201,dirt002,dirt102,glass202,"
            + "oak_fence302,oak_planks010,oak_planks110,oak_sign210";
    // The house with six more kinds on layer 2: 13 rows, more than the overlay shows at once.
    static final String TALL = HOUSE + ",cobblestone020,sand120,gravel220,bricks320,oak_stairs021,oak_door121";
    /**
     * Opens the browser and double-clicks the first row to load house.omnimatic as the preview.
     */
    static final String[] LOAD = {"key -", "click 28 56", "click 28 56"};
    /**
     * Ends with a frame, so g holds a render of the pinned overlay with no screen open.
     */
    static final String[] PIN = {"key -", "click 28 56", "click 28 56", "click 72 188", "click 340 214", "key ESCAPE", "frame"};
    /**
     * Maps the ARGB colours of count texts to the names the assertions compare; any other colour
     * maps to null.
     */
    static final Map<Integer, String> COLOURS = Map.of(0xFF55FF55, "green", 0xFF99FF99, "lightgreen", 0xFFFF5555, "red");
    /**
     * Set by the listener added in start and replaced on each rendered frame; items and row read
     * it.
     */
    static GuiGraphics g;

    @TempDir
    Path dir;

    /** Writes the house schematic, or another of the same form, to the browser's folder. */
    static void write(Path dir, String spec) throws Exception {
        Game.omnimatic(dir.resolve("schematic/house.omnimatic"), java.util.Arrays.stream(spec.split(",")).map(s -> {
            // The last three characters are single-digit x y z offsets, so only offsets 0 to 9 can
            // be written; for example, oak_log201 gives 2 0 1 minecraft:oak_log.
            int n = s.length() - 3;
            return s.charAt(n) + " " + s.charAt(n + 1) + " " + s.charAt(n + 2) + " minecraft:" + s.substring(0, n);
        }).toArray(String[]::new));
    }

    /** Starts the game with that config and world, the house schematic in the browser's folder. */
    static void start(Path dir, String config, String... world) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before Game.start so the file is in place when the game boots; an empty string
        // leaves the file with no entries.
        Files.writeString(dir.resolve("config/omnimatic-common.toml"), config);
        write(dir, HOUSE);
        Game.start(dir);
        Main.gameBus.addListener(RenderGuiEvent.Post.class, e -> g = e.getGuiGraphics());
        MaterialsOverlay.hide(); // pinned by an earlier test of this class
        Game.run(world);
    }

    static String frame(String... commands) throws Exception {
        // Runs the commands, then one extra frame so g reflects their effect; both printed outputs
        // are returned joined.
        return Game.run(commands) + Game.run("frame");
    }

    /** The y of the first icon drawn, then each icon's block. */
    static String items() {
        var icons = g.drawn.stream().filter(d -> d.text().startsWith("[item]")).toList();
        // The result starts with the first icon's y, such as 76 on the screen or 32 in the
        // overlay; get(0) throws when no icon was drawn.
        return icons.get(0).y() + icons.stream().map(d -> " " + d.text().substring(17)).collect(Collectors.joining());
    }

    /** The texts drawn on the row of that name, a count with its colour. */
    static String row(String name) {
        // Takes the y of the first text equal to the name; orElseThrow fails the test when the row
        // is not drawn.
        int y = g.drawn.stream().filter(d -> d.text().equals(name)).findFirst().orElseThrow().y();
        // Every text on that y is joined in draw order, with each number tagged by its colour
        // name, as in Stone Blocked:0 2 red.
        return g.drawn.stream().filter(d -> d.y() == y)
                .map(d -> d.text().matches("\\d+") ? d.text() + " " + COLOURS.get(d.color()) : d.text()).collect(Collectors.joining(" "));
    }

    @Test
    void materialsScreenListsWhatRemainsScrollsTogglesBlockedAndPins() throws Exception {
        // With the preview at 0 64 0, two of the four house stones are placed, so 2 remain against
        // 1 in the inventory, which shows red. Three logs remain against 3 held, which shows light
        // green. Both dirt cells are placed, giving 0, green and a check. The glass at 0 64 1 sits
        // on log cell 001, so Blocked:1.
        start(dir, "", "/setblock 0 64 0 minecraft:stone", "/setblock 1 64 0 minecraft:stone", "/setblock 0 64 1 minecraft:glass",
                "/setblock 0 64 2 minecraft:dirt", "/setblock 1 64 2 minecraft:dirt", "/give minecraft:oak_log 3", "/give minecraft:stone 1");
        assertTrue(frame(LOAD).contains("Preview loaded: 14 blocks"));
        assertTrue(frame("click 72 188").contains("[screen] Materials"));
        // Only four rows fit on the screen at first.
        assertEquals("76 stone oak_log dirt oak_planks", items());
        assertEquals("Stone Blocked:0 2 red", row("Stone"));
        assertEquals("Oak Log Blocked:1 3 lightgreen", row("Oak Log"));
        assertEquals("Dirt Blocked:0 0 green ✓", row("Dirt"));

        // The first click hides blocked counts and the label reads Show blocked; the second click
        // brings them back.
        String hidden = frame("click 71 214");
        assertTrue(hidden.contains("Show blocked") && !hidden.contains("Blocked:"));
        assertTrue(frame("click 71 214").contains("Blocked:1"));
        // One notch moves the list by one row.
        frame("scroll 200 100 -1");
        assertEquals("76 oak_log dirt oak_planks glass", items());
        // Dragged to the end, the last row is drawn under the header.
        frame("drag 200 100 200 60");
        assertEquals("76 oak_planks glass oak_fence oak_sign", items());
        // The button at 213 214 goes back to the browser.
        assertTrue(Game.run("click 213 214").contains("[screen] Schematics"));

        assertTrue(Game.run("key ESCAPE", "key =", "click 72 188").contains("[screen] Materials"));
        // Pinning from Materials returns to the Move schematic screen, and ESCAPE then leaves the
        // overlay drawn at 16 14.
        assertTrue(Game.run("click 340 214").contains("[screen] Move schematic"));
        assertTrue(frame("key ESCAPE").contains("[text] 16 14 Materials"));
    }

    @Test
    void pinnedOverlayFollowsPlacedBlocksScrollsAndUnloadHidesIt() throws Exception {
        start(dir, "", "/setblock 0 64 0 minecraft:stone", "/setblock 1 64 0 minecraft:stone", "/setblock 0 64 1 minecraft:glass");
        frame(PIN);
        assertEquals("32 stone oak_log dirt oak_planks glass oak_fence oak_sign", items());
        // In the overlay each count comes before its Blocked text, the reverse of the screen's
        // order.
        assertEquals("Stone 2 red Blocked:0", row("Stone"));
        assertEquals("Oak Log 3 red Blocked:1", row("Oak Log"));

        // Stone at 2 64 0 leaves one stone to place. Replacing the glass with a log fills a log
        // cell and clears the block, so logs drop to 2 and blocked to 0. The wait lets the overlay
        // refresh.
        frame("/setblock 2 64 0 minecraft:stone", "/setblock 0 64 1 minecraft:oak_log", "wait 60");
        assertEquals("Stone 1 red Blocked:0", row("Stone"));
        assertEquals("Oak Log 2 red Blocked:0", row("Oak Log"));

        // The house's 7 rows fit, so the wheel leaves them; a taller list scrolls a row a notch.
        frame("scroll 120 100 -1");
        assertTrue(items().startsWith("32 stone"));
        // Rewrites the same file with TALL, then reloads it through the browser.
        write(dir, TALL);
        frame(LOAD);
        frame("key ESCAPE");
        frame("scroll 120 100 -1");
        assertTrue(items().startsWith("32 oak_log"));
        // The UP key and clicks near the bottom (y 220) and the top (y 20) of the overlay each
        // move it by one row, as the assertions show.
        frame("key UP");
        assertTrue(items().startsWith("32 stone"));
        frame("click 142 220");
        assertTrue(items().startsWith("32 oak_log"));
        frame("click 142 20");
        assertTrue(items().startsWith("32 stone"));
        // Unload on the Move screen (305 200) also removes the overlay.
        assertFalse(frame("key =", "click 305 200", "key ESCAPE").contains("Materials"));
    }

    @Test
    void overlayShowsOnlyCompleteWorldScansOfALargeSchematic() throws Exception {
        // 2003 stone cells are laid out 20 wide and 2 high, with a new z every 40; i = 2002 gives
        // x 2, y 0, z 50. The world has stone at each cell, so nothing remains.
        java.util.List<String> blocks = new java.util.ArrayList<>(), world = new java.util.ArrayList<>();
        for (int i = 0; i < 2003; i++) {
            int x = i % 20, y = i / 20 % 2, z = i / 40;
            blocks.add(x + " " + y + " " + z + " minecraft:stone");
            world.add("/setblock " + x + " " + (64 + y) + " " + z + " minecraft:stone");
        }
        start(dir, "", world.toArray(String[]::new));
        // Overwrites the house written by start, so the LOAD inside PIN picks up the large
        // schematic.
        Game.omnimatic(dir.resolve("schematic/house.omnimatic"), blocks.toArray(String[]::new));
        frame(PIN);
        // The scan takes 1000 entries a batch: after three the pass is done, and every frame after
        // shows it while the next pass runs.
        for (int i = 0; i < 3; i++) frame("wait 60");
        // Each later frame must show the finished count of 0, not a partial pass.
        for (int i = 0; i < 4; i++) {
            frame("wait 60");
            assertEquals("Stone 0 green ✓ Blocked:0", row("Stone"));
        }
    }

    @Test
    void remainingAndBlockedCountsFollowRotationFlipAndLayer() throws Exception {
        // After a quarter turn then the flip, offset (x, z) stands at (-z, -x).
        start(dir, "", "/setblock 0 64 0 minecraft:stone", "/setblock 0 64 -1 minecraft:stone", "/setblock -1 64 0 minecraft:oak_log[axis=z]",
                "/setblock -1 64 -1 minecraft:glass", "/setblock 0 65 0 minecraft:glass");
        Game.run(LOAD);
        // Rotate (362 174) and Flip (248 174) are pressed on the Move screen, then Materials
        // opens. House stones at (0,0) and (1,0) land on (0,0) and (0,-1), both stone, leaving 2
        // of 4. The log at (1,1) lands on (-1,-1), where glass stands.
        frame("key ESCAPE", "key =", "click 362 174", "click 248 174", "click 72 188");
        assertEquals("Stone Blocked:0 2 red", row("Stone"));
        assertEquals("Oak Log Blocked:1 2 red", row("Oak Log"));

        // Single layer mode (305 96), stepped up once (403 122), leaves the layer 1 planks and
        // sign. The plank at (0,0) lands under the glass at 0 65 0, so one is blocked.
        frame("click 213 214", "click 305 96", "click 403 122", "click 72 188");
        assertEquals("76 oak_planks oak_sign", items());
        assertEquals("Oak Planks Blocked:1 2 red", row("Oak Planks"));
    }

    @Test
    void quantityColourFollowsInventoryEveryFrameOnlyWithoutDebounce() throws Exception {
        // The player starts with one stone while two are still needed.
        String[] world = {"/setblock 0 64 0 minecraft:stone", "/setblock 1 64 0 minecraft:stone", "/give minecraft:stone 1"};
        start(dir, "", world);
        frame(PIN);
        assertEquals("Stone 2 red Blocked:0", row("Stone"));
        // The second stone covers the need, but with debounce on the colour stays red until the
        // wait of 300 lets the overlay refresh.
        frame("/give minecraft:stone 1");
        assertEquals("Stone 2 red Blocked:0", row("Stone"));
        frame("wait 300");
        assertEquals("Stone 2 lightgreen Blocked:0", row("Stone"));
        // Placing the last two stones leaves none to place: 0, green and a check mark.
        frame("/setblock 2 64 0 minecraft:stone", "/setblock 3 64 0 minecraft:stone", "wait 60");
        assertEquals("Stone 0 green ✓ Blocked:0", row("Stone"));

        // A second game in a subfolder, with debounce off in its config, changes the colour on the
        // very next frame.
        start(dir.resolve("b"), "materialsOverlayDebounce = false", world);
        frame(PIN);
        assertEquals("Stone 2 red Blocked:0", row("Stone"));
        frame("/give minecraft:stone 1");
        assertEquals("Stone 2 lightgreen Blocked:0", row("Stone"));
    }

    @Test
    void overlayRebuildsOnNewPreviewLayerRotationAndFlip() throws Exception {
        start(dir, "", "/setblock 0 64 0 minecraft:stone", "/setblock 1 64 0 minecraft:stone");
        frame(PIN);
        // Loading another schematic while the overlay is pinned rebuilds it from the new preview's
        // blocks.
        write(dir, "dirt000");
        Game.run(LOAD);
        frame("key ESCAPE");
        assertEquals("32 dirt", items());
        write(dir, TALL);
        Game.run(LOAD);
        frame("key ESCAPE");
        frame("scroll 50 50 -1");
        assertEquals("32 oak_log dirt oak_planks bricks cobblestone glass gravel oak_door oak_fence oak_sign oak_stairs", items());

        // After the rotation the overlay starts again from the stone row, and stone counts 3.
        frame("key =", "click 362 174", "key ESCAPE");
        assertEquals("32 stone oak_log dirt oak_planks bricks cobblestone glass gravel oak_door oak_fence oak_sign", items());
        assertEquals("Stone 3 red Blocked:0", row("Stone"));
        frame("scroll 50 50 -1", "key =", "click 248 174", "key ESCAPE");
        assertTrue(items().startsWith("32 stone"));
        // Single layer mode keeps only the layer 0 kinds; stepping to layer 1 leaves the planks
        // and the sign.
        frame("key =", "click 305 96", "key ESCAPE");
        assertEquals("32 stone oak_log dirt glass oak_fence", items());
        frame("key =", "click 403 122", "key ESCAPE");
        assertEquals("32 oak_planks oak_sign", items());
    }
}
