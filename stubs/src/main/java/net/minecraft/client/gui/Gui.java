// Stand-in for the game's Gui (not the game's code): the action bar prints to standard output.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored, and the message is printed rather than drawn.
        System.out.println("[action bar] " + message.getString());
    }
}
