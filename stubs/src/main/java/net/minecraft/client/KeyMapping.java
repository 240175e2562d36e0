// Stand-in for the game's KeyMapping (not the game's code): matches the key it was made with.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final int key;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /**
     * Ignores the scancode and the mapping's type.
     */
    public boolean matches(int keysym, int scancode) { return keysym == key; }
}
