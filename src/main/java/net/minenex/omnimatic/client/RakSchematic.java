/*
 * Reads and writes the .omnimatic schematic format. parse turns a file's Blocks list into paste
 * entries, which the instance holds and toEntries hands out. writeFromArea walks a box of the
 * client level one block at a time and writes the non-air states in the same shape, so parse can
 * read a saved area back. Size is written, but parse does not read it.
 */
package net.minenex.omnimatic.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minenex.omnimatic.network.PastePayload;

/**
 * The .omnimatic format: a gzip-compressed NBT compound with Size (x, y, z) and Blocks, one
 * compound per non-air block with Pos (relative to the min corner), Name and, when the state has
 * any, Properties (each value by its name).
 */
public final class RakSchematic {
    /**
     * Each offset is relative to the min corner of the saved box; toEntries returns this list as
     * is.
     */
    private final List<PastePayload.BlockEntry> entries;

    private RakSchematic(List<PastePayload.BlockEntry> entries) {
        this.entries = entries;
    }

    public static RakSchematic parse(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            // With unlimited heap accounting the read has no size cap, so a large schematic is not
            // rejected for its size.
            var root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            // getList gives an empty list when Blocks is absent or of another type, so such a file
            // parses to a schematic with no entries.
            var blocks = root.getList("Blocks", Tag.TAG_COMPOUND);
            List<PastePayload.BlockEntry> out = new ArrayList<>(blocks.size());
            for (int i = 0; i < blocks.size(); i++) {
                var c = blocks.getCompound(i);
                int[] pos = c.getIntArray("Pos");
                // getIntArray gives an empty array for a missing Pos, so this check catches both a
                // missing and a short position; values past the third are ignored.
                if (pos.length < 3) throw new IOException("Block " + i + " has no position");
                // A missing Properties tag reads as an empty compound, and an empty one becomes
                // null in the entry, so a block without properties carries null rather than {}.
                var props = c.getCompound("Properties");
                out.add(new PastePayload.BlockEntry(pos[0], pos[1], pos[2], ResourceLocation.parse(c.getString("Name")), props.isEmpty() ? null : props));
            }
            return new RakSchematic(out);
        }
    }

    public List<PastePayload.BlockEntry> toEntries() {
        return entries;
    }

    /** Saves the box between min and max, both inclusive, from the client level. */
    public static void writeFromArea(ClientLevel level, BlockPos min, BlockPos max, Path target) throws IOException {
        ListTag blocks = new ListTag();
        // The loop runs y, then z, then x, so blocks are written layer by layer from the bottom.
        // For example, min (0,64,0) and max (1,65,0) visit (0,64,0), (1,64,0), (0,65,0), (1,65,0).
        // A max below min on any axis writes no blocks.
        for (int y = min.getY(); y <= max.getY(); y++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                for (int x = min.getX(); x <= max.getX(); x++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (state.isAir()) continue;
                    CompoundTag c = new CompoundTag();
                    // Stored relative to min, so a block at world (5,70,3) with min (4,64,2) is
                    // saved as (1,6,1).
                    c.put("Pos", new IntArrayTag(new int[]{x - min.getX(), y - min.getY(), z - min.getZ()}));
                    c.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                    CompoundTag props = new CompoundTag();
                    // Each value is stored by its serialized name, such as facing east, as the
                    // string compound that parse reads back.
                    for (Property<?> property : state.getProperties()) props.putString(property.getName(), valueName(state, property));
                    if (!props.isEmpty()) c.put("Properties", props);
                    blocks.add(c);
                }
            }
        }
        CompoundTag root = new CompoundTag();
        // Inclusive bounds add one: min x 4 and max x 6 give a width of 3.
        root.put("Size", new IntArrayTag(new int[]{max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1}));
        root.put("Blocks", blocks);
        try (OutputStream out = Files.newOutputStream(target)) {
            NbtIo.writeCompressed(root, out);
        }
    }

    /**
     * The generic method binds the wildcard property to one T, so getValue and getName agree on
     * the value type.
     */
    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
