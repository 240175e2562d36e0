// Stand-in for the game's InputConstants (not the game's code): key codes and the launcher's held keys.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int REPEAT = 2;
    public static final int KEY_COMMA = 44;
    public static final int KEY_MINUS = 45;
    public static final int KEY_PERIOD = 46;
    public static final int KEY_SLASH = 47;
    public static final int KEY_EQUALS = 61;
    public static final int KEY_M = 77;
    /** Keys the launcher holds down (shift, control). */
    public static final Set<Integer> HELD = new HashSet<>();

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /**
     * The window is ignored. The game asks GLFW.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }
}
