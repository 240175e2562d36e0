package net.minenex.omnimatic.client;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

public final class BlockPropsUtil {
    private BlockPropsUtil() {}

    /**
     * Returns a rotated or mirrored copy of block-state properties. rot counts quarter turns in
     * the sense the offsets turn, (dx, dz) to (dz, -dx), so east becomes north, and is used mod 4.
     * The mirror swaps east and west and is applied after the rotation. Values are read and written
     * as strings, as the schematic parsers store them. A null or empty src is returned as the same
     * object, not a copy.
     */
    public static CompoundTag transform(CompoundTag src, int rot, boolean flipX) {
        if (src == null || src.isEmpty()) return src;
        CompoundTag out = src.copy();

        // Facing-like properties
        if (out.contains("facing")) {
            String f = out.getString("facing");
            f = rotateFacingYaw(f, rot);
            if (flipX) f = flipFacingX(f);
            out.putString("facing", f);
        }
        if (out.contains("axis")) {
            String a = out.getString("axis");
            a = rotateAxisYaw(a, rot);
            out.putString("axis", a);
        }
        if (out.contains("horizontal_axis")) {
            String a = out.getString("horizontal_axis");
            a = rotateAxisYaw(a, rot);
            out.putString("horizontal_axis", a);
        }
        if (out.contains("rotation")) {
            int r = Integer.parseInt(out.getString("rotation"));
            // A 16-step rotation goes back by 4 per quarter turn, so rot 1 turns 6 into 2. The & 15
            // wraps the result, so 2 minus 4 gives 14.
            r = (r - rot * 4) & 15;
            // Mirroring across X negates the angle mod 16, so 4 becomes 12 and 0 stays 0.
            if (flipX) r = (16 - r) & 15;
            out.putString("rotation", Integer.toString(r));
        }

        // Directional values (true/false, or a side such as low or none) for fences/walls/redstone/vine etc.
        boolean hasDirBools = out.contains("north") || out.contains("south") || out.contains("east") || out.contains("west");
        if (hasDirBools) {
            // A missing key reads as an empty string, but only keys that were present are written
            // back below. The copy never gains direction keys it did not have.
            String n = out.getString("north");
            String s = out.getString("south");
            String e = out.getString("east");
            String w = out.getString("west");

            // Yaw rotation, as the offsets turn: rot 1: N->W, W->S, S->E, E->N
            for (int i = 0; i < (rot & 3); i++) {
                // One quarter turn moves each side's value one step counterclockwise. For example,
                // the old east value becomes the new north value.
                String nn = e, ne = s, ns = w, nw = n;
                n = nn; e = ne; s = ns; w = nw;
            }
            if (flipX) {
                // swap W<->E, keep N/S
                String t = e; e = w; w = t;
            }
            if (out.contains("north")) out.putString("north", n);
            if (out.contains("east")) out.putString("east", e);
            if (out.contains("south")) out.putString("south", s);
            if (out.contains("west")) out.putString("west", w);
        }

        // Hinge for doors
        if (flipX && out.contains("hinge")) {
            String hinge = out.getString("hinge");
            if ("left".equals(hinge)) out.putString("hinge", "right");
            else if ("right".equals(hinge)) out.putString("hinge", "left");
        }

        return out;
    }

    /**
     * Values outside the four horizontal directions, such as up or down, come back unchanged.
     */
    private static String rotateFacingYaw(String f, int rot) {
        String[] order = {"north", "east", "south", "west"};
        int idx = Arrays.asList(order).indexOf(f);
        if (idx < 0) return f;
        return order[(idx - rot) & 3];
    }

    private static String flipFacingX(String f) {
        if ("east".equals(f)) return "west";
        if ("west".equals(f)) return "east";
        return f;
    }

    /**
     * Only odd quarter turns swap x and z. Two turns leave an axis where it was.
     */
    private static String rotateAxisYaw(String a, int rot) {
        if ("y".equals(a)) return a;
        if ((rot & 1) == 1) {
            if ("x".equals(a)) return "z";
            if ("z".equals(a)) return "x";
        }
        return a;
    }
}
