/*
 * Keeps the two corners of an in-world area selection and a flag marking whether selecting is
 * active, as static client-side state.
 */
package net.minenex.omnimatic.client;

import net.minecraft.core.BlockPos;

public final class SelectionManager {
    private static BlockPos posA = null;
    private static BlockPos posB = null;
    private static boolean selecting = false;

    public static void startSelection() {
        selecting = true;
    }

    public static void stopSelection() {
        selecting = false;
    }

    public static boolean isSelecting() {
        return selecting;
    }

    /**
     * Clears both corners but leaves the selecting flag as it is.
     */
    public static void reset() {
        posA = null;
        posB = null;
    }

    public static BlockPos getA() { return posA; }
    public static BlockPos getB() { return posB; }
    public static void setA(BlockPos a) { posA = a; }
    public static void setB(BlockPos b) { posB = b; }
}
