/*
 * Test harness that drives the launcher's Main. start boots the game in a directory and run feeds
 * it commands; both capture what the game prints so tests can assert on it. omnimatic writes a
 * schematic file with the Blocks list that RakSchematic.parse reads.
 */
package net.minenex.omnimatic;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

/** Drives the launcher as its commands do and returns what the game printed. */
final class Game {
    /**
     * Works like Runnable but may throw checked exceptions, so calls to Main can be wrapped
     * directly.
     */
    interface Step {
        void run() throws Exception;
    }

    static String capture(Step step) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, and UTF-8 lets characters such as the middle dot and the dropdown arrow
        // round-trip into the captured string.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            step.run();
        } finally {
            // Restoring stdout in finally means a failing step does not leave it redirected for
            // later tests.
            System.setOut(old);
        }
        String out = bytes.toString(StandardCharsets.UTF_8);
        // Echoes the captured text to the real stdout so it still shows in the test log.
        old.print(out);
        return out;
    }

    static String start(Path gameDir) throws Exception {
        return capture(() -> Main.start(gameDir));
    }

    static String run(String... commands) throws Exception {
        return capture(() -> {
            for (String c : commands) Main.command(c);
        });
    }

    /** Writes an .omnimatic file; each block is "dx dy dz id [name=value ...]". */
    static Path omnimatic(Path file, String... blocks) throws Exception {
        ListTag list = new ListTag();
        for (String b : blocks) {
            String[] p = b.split(" ");
            CompoundTag c = new CompoundTag();
            c.put("Pos", new IntArrayTag(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])}));
            c.putString("Name", p[3]);
            CompoundTag props = new CompoundTag();
            // Each word after the id splits at '=' into a key and a value; a word without '='
            // throws ArrayIndexOutOfBoundsException.
            for (int i = 4; i < p.length; i++) props.putString(p[i].split("=")[0], p[i].split("=")[1]);
            if (!props.isEmpty()) c.put("Properties", props);
            list.add(c);
        }
        CompoundTag root = new CompoundTag();
        root.put("Blocks", list);
        // Creates the parent folders, such as schematic/ under the test directory, before writing.
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
        return file;
    }
}
