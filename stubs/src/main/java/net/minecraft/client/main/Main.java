// Stand-in launcher (not the game's code): plays the host's part, loads the mod and reads a player's commands from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Unlike the game, client and server here share one block map and one inventory, so a server-side
 * change shows on the client at once with no packet, and a frame runs only when a frame command is
 * read.
 */
public class Main {
    private static final int SHIFT = 340, CONTROL = 341;
    private static final Map<String, Integer> KEY_NAMES = Map.of("UP", 265, "DOWN", 264, "LEFT", 263, "RIGHT", 262,
            "ESCAPE", 256, "BACKSPACE", 259, "ENTER", 257);

    public static IEventBus gameBus;
    public static IEventBus modBus;
    private static Minecraft mc;
    private static ServerLevel serverLevel;
    private static ServerPlayer serverPlayer;
    private static double mouseX, mouseY;

    public static void main(String[] args) throws IOException {
        List<String> list = Arrays.asList(args);
        int at = list.indexOf("--gameDir");
        // Without --gameDir the folder is run, where the game's own launcher falls back to the
        // working directory.
        start(Path.of(at >= 0 && at + 1 < list.size() ? list.get(at + 1) : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("quit"); line = in.readLine()) {
            try {
                command(line.strip());
            } catch (Exception e) {
                System.out.println("[error] " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    /** Loads the mods found beside this class, as the loader does, then starts the client with its world and player. */
    public static void start(Path gameDir) throws IOException {
        Files.createDirectories(gameDir);
        FMLPaths.GAMEDIR.set(gameDir.toAbsolutePath());
        InputConstants.HELD.clear();
        Language.getInstance().load("minecraft");
        mc = new Minecraft();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        gameBus = BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type))
                throw new IllegalArgumentException("The game bus does not take the mod-bus event " + type.getName());
        }).build();

        List<Class<?>> classes = scanClasses();
        List<ModContainer> containers = new java.util.ArrayList<>();
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod == null) continue;
            Language.getInstance().load(mod.value());
            ModContainer container = new ModContainer(mod.value());
            containers.add(container);
            try {
                // Only a public constructor taking exactly the bus and the container is tried; the
                // loader also accepts other orders and subsets of its injectable arguments, such
                // as Dist.
                cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.value(), e);
            }
            System.out.println("[loader] loaded mod " + mod.value());
        }
        for (Class<?> cls : classes) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(cls);
        }
        // Each registered config: config/MODID-TYPE.toml over its defaults, then the loading event.
        for (ModContainer container : containers) {
            for (Map.Entry<ModConfig.Type, ModConfigSpec> config : container.configs.entrySet()) {
                Path file = gameDir.resolve("config").resolve(container.getModId() + "-" + config.getKey().name().toLowerCase(Locale.ROOT) + ".toml");
                config.getValue().load(Files.exists(file) ? Files.readAllLines(file) : List.of());
                // Every mod's listeners share this one mod bus, so each Loading event reaches all
                // mods and carries no config, where the loader posts it only to the owning mod's
                // bus with that config.
                modBus.post(new ModConfigEvent.Loading());
            }
        }
        modBus.post(new RegisterKeyMappingsEvent());
        RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());

        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Inventory inventory = new Inventory();
        serverLevel = new ServerLevel(blocks);
        serverPlayer = new ServerPlayer(serverLevel, inventory);
        mc.level = new ClientLevel(blocks);
        mc.player = new LocalPlayer(inventory);
        mc.setConnection(new ClientPacketListener(payloads.serverbound, serverPlayer));
        mouseX = mouseY = 0;
    }

    /** The compiled classes in the class folder this launcher was loaded from. */
    private static List<Class<?>> scanClasses() throws IOException {
        Path root;
        try {
            root = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> n.endsWith(".class") && !n.contains("$") && !n.endsWith("module-info.class"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().collect(Collectors.toList());
            List<Class<?>> classes = new java.util.ArrayList<>();
            for (String name : names) {
                try {
                    classes.add(Class.forName(name, false, Main.class.getClassLoader()));
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
            return classes;
        }
    }

    /** One line of input, as the game's keyboard, mouse, screen and chat would deliver it. */
    public static void command(String line) throws Exception {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "" -> {}
            case "key" -> key(keyCode(a[1]));
            case "type" -> {
                for (char c : line.substring(line.indexOf(' ') + 1).toCharArray()) {
                    key(keyCode(String.valueOf(c)));
                    if (mc.screen != null) mc.screen.charTyped(c, 0);
                }
            }
            case "click" -> { if (onScreen(a, 2)) click(num(a[1]), num(a[2]), a.length > 3 ? a[3] : ""); }
            case "drag" -> { if (onScreen(a, 4)) drag(num(a[1]), num(a[2]), num(a[3]), num(a[4])); }
            case "scroll" -> { if (onScreen(a, 2)) scroll(num(a[1]), num(a[2]), num(a[3])); }
            case "look" -> look(new BlockPos((int) num(a[1]), (int) num(a[2]), (int) num(a[3])));
            case "frame" -> frame();
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            case "inventory" -> {
                Inventory inv = mc.player.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++)
                    if (!inv.getItem(i).isEmpty()) System.out.println("[inventory] slot " + i + ": " + inv.getItem(i));
            }
            case "/setblock" -> serverLevel.setBlock(new BlockPos((int) num(a[1]), (int) num(a[2]), (int) num(a[3])), parseState(a[4]), 3);
            case "/give" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(a[1]));
                int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                mc.player.getInventory().add(new ItemStack(block.asItem(), count));
                System.out.println("[chat] Gave " + count + " " + block.asItem());
            }
            case "/gamemode" -> {
                // Any mode but creative counts as non-creative here; the game's command rejects
                // unknown mode names.
                mc.player.creative = serverPlayer.creative = a[1].equals("creative");
                System.out.println("[chat] Game mode: " + a[1]);
            }
            case "/tp" -> {
                for (Player p : List.of(mc.player, serverPlayer)) {
                    p.x = num(a[1]); p.y = num(a[2]); p.z = num(a[3]);
                    if (a.length > 5) { p.yRot = (float) num(a[4]); p.xRot = (float) num(a[5]); }
                }
            }
            default -> System.out.println("[launcher] unknown command: " + line);
        }
    }

    private static double num(String s) { return Double.parseDouble(s); }

    /** Whether the first n numbers (x y pairs) lie in the GUI; no player can point outside it. */
    private static boolean onScreen(String[] a, int n) {
        for (int i = 1; i < n; i += 2) {
            double x = num(a[i]), y = num(a[i + 1]);
            if (x < 0 || y < 0 || x >= mc.getWindow().getGuiScaledWidth() || y >= mc.getWindow().getGuiScaledHeight()) {
                System.out.println("[launcher] " + a[i] + " " + a[i + 1] + " is outside the 427x240 screen: ignored");
                return false;
            }
        }
        return true;
    }

    private static int keyCode(String k) {
        if (KEY_NAMES.containsKey(k)) return KEY_NAMES.get(k);
        return k.length() == 1 ? Character.toUpperCase(k.charAt(0)) : Integer.parseInt(k);
    }

    /** The screen first; the game posts the key event unless the screen took the key. */
    public static void key(int code) {
        if (mc.screen != null && mc.screen.keyPressed(code, 0, 0)) return;
        gameBus.post(new InputEvent.Key(code, 0, InputConstants.PRESS));
    }

    public static void click(double x, double y, String modifier) {
        if (modifier.equals("shift")) InputConstants.HELD.add(SHIFT);
        if (modifier.equals("ctrl")) InputConstants.HELD.add(CONTROL);
        moveMouse(x, y);
        try {
            if (mc.screen != null) {
                mc.screen.mouseClicked(x, y, 0);
                if (mc.screen != null) mc.screen.mouseReleased(x, y, 0);
            } else {
                // Only posted when no screen is open; the game posts this Pre event before handing
                // a click to a screen too, and posts the release even when the press was canceled.
                ICancellableEvent press = gameBus.post(new InputEvent.MouseButton.Pre(0, InputConstants.PRESS));
                if (!press.isCanceled()) gameBus.post(new InputEvent.MouseButton.Pre(0, InputConstants.RELEASE));
            }
        } finally {
            InputConstants.HELD.clear();
        }
    }

    public static void drag(double x1, double y1, double x2, double y2) {
        moveMouse(x1, y1);
        if (mc.screen == null) return;
        mc.screen.mouseClicked(x1, y1, 0);
        moveMouse(x2, y2);
        if (mc.screen != null) mc.screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
        if (mc.screen != null) mc.screen.mouseReleased(x2, y2, 0);
    }

    public static void scroll(double x, double y, double delta) {
        moveMouse(x, y);
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, delta);
        else gameBus.post(new InputEvent.MouseScrollingEvent(delta, mc.mouseHandler.xpos(), mc.mouseHandler.ypos()));
    }

    private static void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        mc.mouseHandler.xpos = x * 2;
        mc.mouseHandler.ypos = y * 2;
    }

    /** Turns the player to the middle of the block and aims at it. */
    public static void look(BlockPos pos) {
        LocalPlayer p = mc.player;
        double dx = pos.getX() + 0.5 - p.x, dy = pos.getY() + 0.5 - (p.y + 1.62), dz = pos.getZ() + 0.5 - p.z;
        p.yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        p.xRot = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // The hit result is set here and kept until the next look, even after /tp; the game
        // recomputes it from the player's view every tick.
        mc.hitResult = new BlockHitResult(pos);
    }

    /** One client tick and one frame; prints the text drawn and what the hologram drew. */
    public static void frame() {
        if (mc.screen != null) mc.screen.tick();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.clear();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            PoseStack pose = new PoseStack();
            pose.last().pose().rotateX((float) Math.toRadians(mc.player.xRot)).rotateY((float) Math.toRadians(mc.player.yRot + 180f));
            gameBus.post(new RenderLevelStageEvent(stage, pose));
        }
        GuiGraphics gfx = new GuiGraphics();
        gameBus.post(new RenderGuiEvent.Post(gfx));
        if (mc.screen != null) mc.screen.render(gfx, (int) mouseX, (int) mouseY, 0f);
        for (GuiGraphics.Drawn d : gfx.drawn) System.out.println("[text] " + d.x() + " " + d.y() + " " + d.text());
        int ghosts = buffers.drawn(RenderType.translucent()).size(), red = 0, blue = 0;
        for (Object o : buffers.drawn(RenderType.lines())) {
            if (o instanceof LevelRenderer.LineBox box && box.red() > box.blue()) red++; else blue++;
        }
        System.out.println("hologram: " + ghosts + " ghost blocks (translucent), " + red + " red outlines, " + blue + " blue outlines");
    }

    /** ID[name=value,...]; an unknown id gives air, as the registry does. */
    private static BlockState parseState(String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(open < 0 ? text : text.substring(0, open)));
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            // A property name the block lacks is skipped silently; the game's setblock command
            // rejects it, and an unknown block id too.
            for (Property<?> p : state.getProperties()) if (p.getName().equals(kv[0])) state = withValue(state, p, kv[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T v : property.getPossibleValues()) if (property.getName(v).equals(name)) return state.setValue(property, v);
        throw new IllegalArgumentException("No value " + name + " for " + property.getName());
    }
}
