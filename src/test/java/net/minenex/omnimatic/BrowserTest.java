/*
 * Tests the schematic browser end to end by driving the game through Game. Files in the schematic
 * folder and its subfolders are listed, searched, sorted, narrowed by a category dropdown and
 * loaded by a double click. Rows are read back from the printed frame by their x of 28.
 */
package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrowserTest {
    @TempDir
    Path dir;

    /**
     * Sets the modified time to 2 January of that year at 03:04 local time, which is the date text
     * the browser shows; for example, 2020 gives 2020-01-02 03:04.
     */
    static void age(Path file, int year) throws Exception {
        Files.setLastModifiedTime(file, FileTime.from(LocalDateTime.of(year, 1, 2, 3, 4).atZone(ZoneId.systemDefault()).toInstant()));
    }

    /** The file names in the list, in the order drawn. */
    static List<String> rows(String frame) {
        // Keeps the lines drawn at x 28 and takes the text after the last space, so the line
        // [text] 28 56 a.omnimatic yields a.omnimatic.
        return frame.lines().filter(l -> l.startsWith("[text] 28 ")).map(l -> l.substring(l.lastIndexOf(' ') + 1)).collect(Collectors.toList());
    }

    @Test
    void listsSearchesSortsFiltersByCategoryAndLoads() throws Exception {
        Path s = dir.resolve("schematic");
        Files.createDirectories(s);
        // A hundred zero bytes is enough for the file to be listed, and the browser shows its size
        // as 100 B.
        Files.write(s.resolve("a.omnimatic"), new byte[100]);
        LitematicTest.write3(s.resolve("Houses/b.litematic"));
        LitematicTest.write3(s.resolve("Towers/c.litematic"));
        age(s.resolve("a.omnimatic"), 2020);
        age(s.resolve("Houses/b.litematic"), 2021);
        Game.start(dir);

        String list = Game.run("key -", "frame");
        assertEquals(List.of("a.omnimatic", "b.litematic", "c.litematic"), rows(list));
        assertTrue(list.contains("Omnimatic · 2020-01-02 03:04 · 100 B") && list.contains("Litematic · 2021-01-02 03:04 · "));
        assertEquals(List.of("b.litematic"), rows(Game.run("click 92 30", "type b", "frame")));
        assertEquals(3, rows(Game.run("key BACKSPACE", "frame")).size());
        // Each click on the sort button gives a different order, and the third click returns to
        // the first order.
        assertEquals(List.of("c.litematic", "b.litematic", "a.omnimatic"), rows(Game.run("click 353 30", "frame")));
        assertEquals(List.of("b.litematic", "c.litematic", "a.omnimatic"), rows(Game.run("click 353 30", "frame")));
        assertEquals(List.of("a.omnimatic", "b.litematic", "c.litematic"), rows(Game.run("click 353 30", "frame")));

        // The dropdown shows the 9 of its 20 rows that fit, 20 px each from y 44; scrolled to the
        // end, Uncategorized is the last row.
        Game.run("click 242 30");
        // Eleven notches shift the 20 rows by 11, which brings the last nine into view.
        // Uncategorized then sits at y 204 to 224, so the click lands at 214.
        for (int i = 0; i < 11; i++) Game.run("scroll 195 100 -1");
        assertEquals(List.of("a.omnimatic"), rows(Game.run("click 195 214", "frame")));
        // With the list reset, y 154 falls in the sixth visible row, 144 to 164, and the
        // assertions show this row is Houses.
        String houses = Game.run("click 242 30", "click 195 154", "frame");
        assertTrue(houses.contains("Houses ▾"));
        assertEquals(List.of("b.litematic"), rows(houses));
        // A single click on a row only selects it; a second click on the same row loads the
        // preview.
        assertFalse(Game.run("click 28 56", "frame").contains("Preview loaded"));
        assertTrue(Game.run("click 28 56", "frame").contains("Preview loaded: 3 blocks"));
    }
}
