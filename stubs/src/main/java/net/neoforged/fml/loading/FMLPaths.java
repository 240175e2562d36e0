// Stand-in for FML's FMLPaths (not NeoForge's code): the game directory the launcher was given.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("run");

    public Path get() { return path; }

    public void set(Path path) { this.path = path; }
}
