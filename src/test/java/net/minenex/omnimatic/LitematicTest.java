/*
 * Builds Litematica files by hand and checks that LitematicaParser and the browser turn them into
 * the right block entries. write packs palette indices into longs the way Litematica does, and a
 * value may span two longs. write3 makes the three-block fixture that other test classes also
 * load. text renders entries as strings so they can be compared.
 */
package net.minenex.omnimatic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minenex.omnimatic.client.LitematicaParser;
import net.minenex.omnimatic.client.PreviewManager;
import net.minenex.omnimatic.network.PastePayload;

class LitematicTest {
    /**
     * The expected rendering of the stairs entry: the id followed by the toString form of its
     * Properties compound.
     */
    static final String STAIRS = "minecraft:oak_stairs{facing:\"east\",half:\"top\"}";

    @TempDir
    Path dir;

    /** One region; palette air, stone, oak_stairs (east, top), glass, dirt: 3 bits a value, packed as Litematica packs them. */
    static void write(Path file, Tag size, int cells, int... indexValue) throws Exception {
        // Rounds the bit count up to whole longs: 28 cells at 3 bits need 84 bits, so two longs,
        // and 43 cells need 129 bits, so three.
        long[] data = new long[(cells * 3 + 63) / 64];
        for (int i = 0; i < indexValue.length; i += 2) {
            int bit = indexValue[i] * 3;
            // Java masks a long shift distance to six bits, so shifting by bit acts as shifting by
            // bit % 64. High bits pushed past bit 63 are lost here; for example, index 21 starts
            // at bit 63, and only bit 0 of value 3 lands in the top bit of long 0.
            data[bit / 64] |= (long) indexValue[i + 1] << bit;
            // Only a start at bit 62 or 63 spills a 3-bit value. The unsigned shift by 64 minus
            // the start brings the remaining high bits to the bottom of the next long; for
            // example, value 3 at bit 63 shifted by 1 puts 1 in long 1.
            if (bit % 64 > 61) data[bit / 64 + 1] |= (long) indexValue[i + 1] >>> (64 - bit % 64);
        }
        ListTag palette = new ListTag();
        for (String n : new String[] {"air", "stone", "oak_stairs", "glass", "dirt"}) {
            CompoundTag c = new CompoundTag();
            c.putString("Name", "minecraft:" + n);
            palette.add(c);
        }
        CompoundTag props = new CompoundTag();
        props.putString("facing", "east");
        props.putString("half", "top");
        // Only palette entry 2, the stairs, gets properties.
        palette.getCompound(2).put("Properties", props);
        CompoundTag region = new CompoundTag(), regions = new CompoundTag(), root = new CompoundTag();
        region.put("Size", size);
        region.put("BlockStatePalette", palette);
        region.putLongArray("BlockStates", data);
        regions.put("Main", region);
        root.put("Regions", regions);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
    }

    /** 7 x 2 x 2 (z stored negative): stairs at 1 0 0, stone at 2 0 1, glass at 0 1 1 (index 21, bits 63-65). */
    static void write3(Path file) throws Exception {
        CompoundTag size = new CompoundTag();
        size.putInt("x", 7);
        size.putInt("y", 2);
        // The negative z still gives expected z offsets of 0 and 1, so the parser is checked to
        // use its magnitude.
        size.putInt("z", -2);
        // The arguments are pairs of cell index and palette value: cell 1 holds stairs, 9 stone
        // and 21 glass. With x fastest, then z, then y, over a 7 by 2 layer, cell 9 is x 2 z 1 y 0
        // and cell 21 is x 0 z 1 y 1.
        write(file, size, 28, 1, 2, 9, 1, 21, 3);
    }

    static String text(List<PastePayload.BlockEntry> entries) {
        // Properties are appended through the compound's string form only when the entry has them.
        return entries.stream().map(e -> e.dx + " " + e.dy + " " + e.dz + " " + e.id + (e.props == null ? "" : e.props))
                .collect(Collectors.joining(", "));
    }

    @Test
    void doubleClickedLitematicBecomesThePreview() throws Exception {
        write3(dir.resolve("schematic/house.litematic"));
        Game.start(dir);
        // Two clicks on the first row load the file, and the frame then reports the block count.
        assertTrue(Game.run("key -", "click 28 56", "click 28 56", "frame").contains("Preview loaded: 3 blocks"));
        assertEquals("1 0 0 " + STAIRS + ", 2 0 1 minecraft:stone, 0 1 1 minecraft:glass", text(PreviewManager.get().blocks));
    }

    @Test
    void valuesAcrossLongsAndSizeAsListOrIntArray() throws Exception {
        ListTag list = new ListTag();
        // Size as a list tag of three ints, with x of 43.
        for (int v : new int[] {43, 1, 1}) list.add(IntTag.valueOf(v));
        // 43 values: index 21 takes 1 bit from the first long and 2 from the next, index 42 2 and 1.
        for (Tag size : new Tag[] {list, new IntArrayTag(new int[] {43, -1, 1})}) {
            // The file is named by the size tag's type id, so the list and int-array variants do
            // not overwrite each other.
            Path file = dir.resolve("f" + size.getId() + ".litematic");
            // In the int-array variant y is -1, so a negative size is checked there as well.
            write(file, size, 43, 0, 1, 21, 3, 42, 4);
            assertEquals("0 0 0 minecraft:stone, 21 0 0 minecraft:glass, 42 0 0 minecraft:dirt", text(LitematicaParser.parse(file).entries));
        }
    }
}
