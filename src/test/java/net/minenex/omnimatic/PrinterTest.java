package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterTest {
    @TempDir
    Path dir;

    /** A stone wall 8 long and 2 high along +x, listed column by column so that Y alternates. */
    static void wall(Path dir) throws Exception {
        String[] b = new String[16];
        // i = 0, 1, 2 give 0 0 0, 0 1 0 and 1 0 0.
        for (int i = 0; i < 16; i++) b[i] = i / 2 + " " + i % 2 + " 0 stone";
        MoveScreenTest.play(dir, b);
    }

    /** The positions the server set, in order. */
    static String placed(String... commands) throws Exception {
        return Game.run(commands).lines().filter(l -> l.startsWith("[world]"))
                .map(l -> l.substring(8, l.lastIndexOf(' '))).collect(Collectors.joining(","));
    }

    @Test
    void printerSendsMissingBlocksInReachAtOnceThenEveryHalfSecond() throws Exception {
        wall(dir);
        Game.run("/give minecraft:stone 3", "/setblock 1 64 0 minecraft:dirt");
        String on = Game.run("key .");
        assertTrue(on.startsWith("[action bar] Printer: enabled\n"), on);
        // With 3 stone, the first three free spots on layer 64 are set. 1 64 0 holds dirt and is
        // passed over.
        assertEquals("0 64 0,2 64 0,3 64 0", placed(on));
        // The stone given afterwards falls in the same half second, so that frame sends nothing.
        assertEquals("", placed("wait 600", "frame", "/give minecraft:stone 20", "frame"));
        assertEquals("4 64 0,0 65 0,1 65 0,2 65 0,3 65 0,4 65 0", placed("wait 600", "frame"));
        String blocked = Game.run("wait 600", "frame");
        // The dirt at 1 64 0 is the spot survival may not replace.
        assertTrue(blocked.contains("[action bar] Blocked in survival: 1 blocks\n"), blocked);
        assertEquals("", placed(blocked));
        assertTrue(Game.run("key .").contains("[action bar] Printer: disabled"));
    }

    @Test
    void printerFiltersByLayerGameModeAndSetting() throws Exception {
        wall(dir);
        // Creative reaches every block and replaces another block; single mode prints one layer.
        Game.run("/gamemode creative", "/setblock 1 64 0 minecraft:dirt", "key =", "click 305 96", "key ESCAPE");
        assertEquals("0 64 0,1 64 0,2 64 0,3 64 0,4 64 0,5 64 0,6 64 0,7 64 0", placed("key ."));
        Game.run("key .", "/setblock 0 64 0 minecraft:dirt");
        assertEquals("", placed("wait 600", "frame"));

        // With replaceOnlyInCreative off, survival replaces the dirt; the browser's button turns the printer on.
        Config.REPLACE_ONLY_IN_CREATIVE.set(false);
        Game.run("/gamemode survival", "/give minecraft:stone 64", "key -");
        assertTrue(Game.run("click 72 214").contains("[action bar] Printer: ON"));
        assertEquals("0 64 0", placed("key ESCAPE", "wait 600", "frame"));
    }
}
