// Stand-in for the game's Options (not the game's code): the screen effect scale alone.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);

    public OptionInstance<Double> screenEffectScale() { return screenEffectScale; }
}
