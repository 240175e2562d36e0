package net.minenex.omnimatic;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/** Drives the launcher as its commands do and returns what the game printed. */
final class Game {
    interface Step {
        void run() throws Exception;
    }

    static String capture(Step step) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            step.run();
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString(StandardCharsets.UTF_8);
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
}
