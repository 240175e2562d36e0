// Stand-in for the game's RenderType (not the game's code): the three buffers the mod draws into.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType solid() { return SOLID; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType lines() { return LINES; }

    @Override public String toString() { return name; }
}
