// Stand-in for FML's ModContainer (not NeoForge's code): reads each registered config file over its defaults.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    /** Reads config/MODID-TYPE.toml under the game directory when it exists. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = FMLPaths.GAMEDIR.get().resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        try {
            spec.load(Files.exists(file) ? Files.readAllLines(file) : java.util.List.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
