/*
 * Reads a gzip-compressed NBT schematic and takes one region from its Regions compound. It works
 * out the region size from whichever Size shape it finds, then unpacks the bit-packed palette
 * indices in BlockStates into block entries. Air and indices outside the palette are dropped, so
 * the result holds only placed blocks, with region-local coordinates and their Properties. Indices
 * run with x fastest, then z, then y.
 */
package net.minenex.omnimatic.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minenex.omnimatic.ExampleMod;
import net.minenex.omnimatic.network.PastePayload;

public final class LitematicaParser {
    public static final class ParseResult {
        public final int width, height, length;
        public final List<PastePayload.BlockEntry> entries;
        public ParseResult(int w, int h, int l, List<PastePayload.BlockEntry> es) {
            this.width = w; this.height = h; this.length = l; this.entries = es;
        }
    }

    /**
     * The stream closes when the try block ends, and read errors reach the caller as IOException.
     */
    public static ParseResult parse(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            var root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            var regions = root.getCompound("Regions");
            if (regions.isEmpty()) {
                return new ParseResult(0, 0, 0, List.of());
            }
            // Use the first region
            String any = regions.getAllKeys().iterator().next();
            var region = regions.getCompound(any);
            int sx = 0, sy = 0, sz = 0;
            var sizeTag = region.get("Size");
            if (sizeTag instanceof IntArrayTag arr) {
                var a = arr.getAsIntArray();
                if (a.length >= 3) { sx = a[0]; sy = a[1]; sz = a[2]; }
            } else if (sizeTag instanceof ListTag list && list.size() >= 3) {
                sx = list.getInt(0); sy = list.getInt(1); sz = list.getInt(2);
            } else if (sizeTag instanceof CompoundTag sc) {
                // Some variants store Size as { x:, y:, z: }
                if (sc.contains("x", Tag.TAG_ANY_NUMERIC)) sx = sc.getInt("x");
                if (sc.contains("y", Tag.TAG_ANY_NUMERIC)) sy = sc.getInt("y");
                if (sc.contains("z", Tag.TAG_ANY_NUMERIC)) sz = sc.getInt("z");
                // The Width, Height and Length keys are consulted only for axes that the x, y and
                // z keys left at zero.
                if (sx == 0 && sc.contains("Width", Tag.TAG_ANY_NUMERIC)) sx = sc.getInt("Width");
                if (sy == 0 && sc.contains("Height", Tag.TAG_ANY_NUMERIC)) sy = sc.getInt("Height");
                if (sz == 0 && sc.contains("Length", Tag.TAG_ANY_NUMERIC)) sz = sc.getInt("Length");
            }
            // Negative sizes are taken as their magnitude, so -5 becomes 5.
            if (sx < 0) sx = -sx; if (sy < 0) sy = -sy; if (sz < 0) sz = -sz;

            var paletteTag = region.getList("BlockStatePalette", Tag.TAG_COMPOUND);
            int paletteSize = paletteTag.size();
            // Without a stored width, the bit count comes from the palette size, with a floor of
            // 2: five entries give a maximum index of 4 and so 3 bits, while one or two entries
            // give 2.
            int bits = region.contains("BlockStateBits", Tag.TAG_ANY_NUMERIC)
                    ? region.getInt("BlockStateBits")
                    : Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(1, paletteSize - 1)));
            long[] data = region.getLongArray("BlockStates");
            // Estimate how many indices fit given bits and the provided long array
            long packedBits = data.length * 64L;
            int estimatedIndices = bits > 0 ? (int) Math.min(Integer.MAX_VALUE, packedBits / bits) : 0;
            // Debug log
            try {
                ExampleMod.LOGGER.info("Litematic read: bits={} packedBits={} estIdx={} size(x,y,z)={},{},{}",
                        bits, packedBits, estimatedIndices, sx, sy, sz);
            } catch (Throwable ignored) {}
            // Try to infer missing dims from estimated indices if needed
            if ((sx == 0 || sy == 0 || sz == 0) && estimatedIndices > 0) {
                // A missing axis is filled in from the estimate: with sy 4 and sz 5, 213 indices
                // give sx = 213 / 20 = 10.
                if (sx == 0 && sy > 0 && sz > 0) { int candidate = estimatedIndices / Math.max(1, sy * sz); if (candidate > 0) sx = candidate; }
                if (sy == 0 && sx > 0 && sz > 0) { int candidate = estimatedIndices / Math.max(1, sx * sz); if (candidate > 0) sy = candidate; }
                if (sz == 0 && sx > 0 && sy > 0) { int candidate = estimatedIndices / Math.max(1, sx * sy); if (candidate > 0) sz = candidate; }
            }
            // If any axis is still zero or negative, the sizes are returned with no entries.
            if (sx <= 0 || sy <= 0 || sz <= 0) {
                return new ParseResult(sx, sy, sz, List.of());
            }
            List<ResourceLocation> palette = new ArrayList<>(paletteSize);
            List<CompoundTag> paletteProps = new ArrayList<>(paletteSize);
            for (int i = 0; i < paletteSize; i++) {
                var c = paletteTag.getCompound(i);
                String name = c.getString("Name");
                // A missing name becomes air, which the unpack loop skips.
                if (name == null || name.isEmpty()) name = "minecraft:air";
                palette.add(ResourceLocation.parse(name));
                var props = c.getCompound("Properties");
                // An empty Properties compound is stored as null, so entries carry null rather
                // than an empty tag.
                paletteProps.add(props.isEmpty() ? null : props);
            }

            long mask = (bits >= 64) ? -1L : ((1L << bits) - 1L);
            List<PastePayload.BlockEntry> out = new ArrayList<>();
            int total = sx * sy * sz;
            int bitIndex = 0;
            for (int i = 0; i < total; i++) {
                int li = bitIndex >>> 6; // /64
                int off = bitIndex & 63;  // %64
                // Reads past the end of the long array give zero bits instead of failing.
                long v0 = li < data.length ? data[li] : 0L;
                int remain = 64 - off;
                long val;
                // An index that crosses into the next long is split: at offset 62 with 3 bits, the
                // two top bits of v0 form the low part, and the lowest bit of v1, shifted left by
                // 2, becomes the high bit.
                if (remain >= bits) {
                    val = (v0 >>> off) & mask;
                } else {
                    long v1 = (li + 1) < data.length ? data[li + 1] : 0L;
                    long p1 = v0 >>> off;
                    long p2 = (v1 & ((1L << (bits - remain)) - 1L)) << remain;
                    val = (p1 | p2) & mask;
                }
                bitIndex += bits;
                int idx = (int) val;
                // Indices beyond the palette are skipped without error.
                if (idx < 0 || idx >= palette.size()) continue;
                ResourceLocation id = palette.get(idx);
                var props = paletteProps.get(idx);
                if (id == null || "minecraft:air".equals(id.toString())) continue;
                // With sx 10 and sz 5, index 57 gives x 7, z 0 and y 1.
                int x = i % sx;
                int z = (i / sx) % sz;
                int y = (i / (sx * sz)) % sy;
                out.add(new PastePayload.BlockEntry(x, y, z, id, props));
            }
            return new ParseResult(sx, sy, sz, out);
        }
    }
}
