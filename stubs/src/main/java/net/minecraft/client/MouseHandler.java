// Stand-in for the game's MouseHandler (not the game's code): the cursor in window pixels.
package net.minecraft.client;

public class MouseHandler {
    public double xpos, ypos;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
}
