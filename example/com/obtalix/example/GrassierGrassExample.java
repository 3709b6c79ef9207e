package com.obtalix.example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.obtalix.shortgrass.mixin.ClientChunkCacheMixin;
import com.obtalix.shortgrass.mixin.LevelExtractorMixin;
import com.obtalix.shortgrass.mixin.LevelRendererMixin;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plays the host's part for the mod, with the stand-ins of stubs/ as the game: opens the game's GL
 * context, starts the mod's entrypoints as Fabric does, uses its config screen through Mod Menu, then
 * draws a small grassy level under an Iris shader pack and sends it a light update and a block change.
 * Mixin cannot weave here, so the host runs each hooked method and then its mixin's handler, as woven
 * code would.
 */
public final class GrassierGrassExample {
    /**
     * The GLFW window handle; 0 means none has been made yet, so openGameWindow runs its setup
     * only once.
     */
    private static long window;

    private GrassierGrassExample() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Files.createDirectories(Path.of("target", "example-game"));
        FabricLoader.getInstance().setGameDir(gameDir);
        openGameWindow();
        // The window opens first, so a GL context is current on this thread when the entrypoints
        // run.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        System.out.println("Started the client entrypoints of " + FabricLoader.getInstance().getAllModIds());

        Minecraft minecraft = Minecraft.getInstance();
        Screen modList = new Screen(Component.literal("Mods")) { };
        minecraft.setScreenAndShow(modList);
        openModMenuConfig(modList);
        show(minecraft.screen);
        // Sets the slider at a quarter of its track; see slide for how the fraction maps to a
        // pixel.
        slide("Render radius", 0.25);
        click("Distance LOD");
        // The tab is found by its translated label, so the text matches whatever the screen shows
        // for that key.
        click(Component.translatable("grassiergrass.configuration.category.worldEffects").getString());
        click("Dense flowers");
        show(minecraft.screen);
        click("Done");
        // Done should put back the parent given to openModMenuConfig, so this prints true only if
        // it did.
        System.out.println("Done returned to the Mods screen: " + (minecraft.screen == modList));
        System.out.println("Saved settings:\n" + Files.readString(FabricLoader.getInstance().getConfigDir().resolve("grassiergrass.properties")));

        ClientLevel level = new ClientLevel(0, 64);
        // Grass blocks at y 15 across x 0 to 31 and z 0 to 15 fill two sections side by side.
        // Their tops are at y 16, the top of section y 0.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 16; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 15, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        ClientChunkCache chunkCache = new ClientChunkCache(level);
        LevelExtractor extractor = new LevelExtractor();
        extractor.setLevel(level);
        minecraft.levelRenderer.setLevel(level);
        FabricLoader.getInstance().addMod("iris");
        IrisApi.getInstance().setShaderPackInUse(true);
        // The camera stands on the border between the two sections, 1.6 blocks above the grass
        // tops at y 16.
        Camera camera = new Camera(new Vec3(16.0, 17.6, 8.0));

        // Keeps the last bytes read from each vertex buffer, so the next frame can count the
        // vertices the wind moved.
        Map<GpuBuffer, ByteBuffer> seen = new HashMap<>();
        for (int frame = 1; frame <= 2; frame++) {
            // Advancing game time by 10 ticks a frame gives the animation a different state each
            // frame.
            level.setGameTime(level.getGameTime() + 10);
            frame(camera, "Frame " + frame, seen);
        }
        // This is the air above the grass block at (3, 15, 3). The builder takes a tuft's light
        // from the block above it, so only that tuft's blades gain block light.
        BlockPos lit = new BlockPos(3, 16, 3);
        level.setBrightness(LightLayer.BLOCK, lit, 14);
        // The light lands in section y 1, and the handler also drops section y 0 below it, where
        // this grass is baked.
        woven(new ClientChunkCacheMixin() { }, chunkCache, "onLightUpdate", LightLayer.BLOCK, SectionPos.of(lit));
        frame(camera, "After block light 14 at " + lit, seen);
        BlockPos planted = new BlockPos(20, 16, 4);
        // Tall grass above the grass block at (20, 15, 4) gives that tuft height class 2, so its
        // blades grow three times as long.
        changeBlock(extractor, planted, Blocks.TALL_GRASS.defaultBlockState());
        frame(camera, "After tall grass at " + planted, seen);
    }

    /** Makes the game's GL context: a hidden GLFW window, current on this thread. */
    public static void openGameWindow() {
        if (window != 0) {
            return;
        }
        // Without a display GLFW cannot start, hence the hint to run under a virtual one.
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start; run under xvfb-run");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 4);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 5);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        window = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("no OpenGL 4.5 window could be made");
        }
        GLFW.glfwMakeContextCurrent(window);
        // Loads the GL functions for the context just made current, so it must follow
        // glfwMakeContextCurrent.
        GL.createCapabilities();
    }

    /** Opens the config screen as Mod Menu does: from the mod's modmenu entrypoint, over the given parent. */
    public static Screen openModMenuConfig(Screen parent) {
        // Takes the first modmenu entrypoint; get(0) throws when the mod declares none.
        ModMenuApi entry = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        Screen screen = entry.getModConfigScreenFactory().create(parent);
        Minecraft.getInstance().setScreenAndShow(screen);
        return screen;
    }

    /** The open screen's first widget whose label starts with the given text. */
    public static AbstractWidget widget(String label) {
        // Matches by prefix, so a label that also shows a value still matches. The first match
        // wins when one label is a prefix of another.
        return Minecraft.getInstance().screen.children().stream()
                .filter(widget -> widget.getMessage().getString().startsWith(label))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no widget " + label));
    }

    /** Presses and releases the mouse on the middle of a widget of the open screen. */
    public static void click(String label) {
        AbstractWidget widget = widget(label);
        press(widget, widget.getX() + widget.getWidth() / 2.0);
    }

    /** Presses a slider of the open screen at a fraction of its track, and releases it there. */
    public static void slide(String label, double fraction) {
        AbstractWidget widget = widget(label);
        // The track is taken as inset 4 pixels at each end. For example, width 200 at fraction
        // 0.25 presses at x + 4 + 0.25 * 192 = x + 52.
        press(widget, widget.getX() + 4 + fraction * (widget.getWidth() - 8));
    }

    private static void press(AbstractWidget widget, double x) {
        Screen screen = Minecraft.getInstance().screen;
        // Button 0, pressed at the widget's vertical middle.
        MouseButtonEvent event = new MouseButtonEvent(x, widget.getY() + widget.getHeight() / 2.0, 0);
        screen.mouseClicked(event);
        // Also drags at the press point, so a slider that takes its value on drag gets the same
        // value.
        screen.mouseDragged(event);
        screen.mouseReleased(event);
    }

    /**
     * True only when a mixin config named in fabric.mod.json lists this class under "client". Each
     * name in "mixins" must be a plain string, and each config needs "package" and "client".
     */
    private static boolean applied(Class<?> mixinClass) {
        ClassLoader loader = GrassierGrassExample.class.getClassLoader();
        for (JsonElement configName : json(loader.getResourceAsStream("fabric.mod.json")).getAsJsonArray("mixins")) {
            JsonObject config = json(loader.getResourceAsStream(configName.getAsString()));
            for (JsonElement listed : config.getAsJsonArray("client")) {
                if ((config.get("package").getAsString() + "." + listed.getAsString()).equals(mixinClass.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject json(InputStream stream) {
        return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Only fields declared by the runtime class itself are found; an inherited field throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs a hooked method of the host as woven code would: the method itself, then, when a mixin
     * config named in the mod's fabric.mod.json lists the mixin, its handler, which sees the target's
     * fields through its @Shadow fields.
     */
    public static void woven(Object mixin, Object target, String method, Object... args) throws ReflectiveOperationException {
        // Every public method with this name and argument count runs, overloads included, before
        // any handler.
        for (Method hooked : target.getClass().getMethods()) {
            if (hooked.getName().equals(method) && hooked.getParameterCount() == args.length) {
                hooked.invoke(target, args);
            }
        }
        // Callers pass an anonymous subclass of the mixin, so the mixin class is its superclass.
        Class<?> mixinClass = mixin.getClass().getSuperclass();
        if (!applied(mixinClass)) {
            return;
        }
        // Shadow fields are copied from the target after the hooked method ran, so handlers see
        // its resulting state.
        for (Field shadow : mixinClass.getDeclaredFields()) {
            if (shadow.isAnnotationPresent(Shadow.class)) {
                shadow.setAccessible(true);
                shadow.set(mixin, field(target, shadow.getName()));
            }
        }
        for (Method handler : mixinClass.getDeclaredMethods()) {
            if (handler.isAnnotationPresent(Inject.class)) {
                // An @Inject handler takes the target's arguments followed by a CallbackInfo, here
                // not cancellable.
                Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
                handlerArgs[args.length] = new CallbackInfo(method, false);
                handler.setAccessible(true);
                handler.invoke(handler.getDeclaringClass().cast(mixin), handlerArgs);
            }
        }
    }

    /**
     * Sets a block as the game does: the level takes it, then every section that holds the block or a
     * neighbour of it is marked dirty.
     */
    public static void changeBlock(LevelExtractor extractor, BlockPos pos, BlockState state) throws ReflectiveOperationException {
        // Reads the extractor's own level field, so setLevel must have run first.
        ClientLevel level = (ClientLevel) field(extractor, "level");
        level.setBlockAndUpdate(pos, state);
        Set<SectionPos> dirty = new LinkedHashSet<>();
        // The 27 neighbouring positions fall in 1 to 8 sections, and the set keeps each section
        // once. For example, (20, 16, 4) touches only sections (1, 0, 0) and (1, 1, 0).
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    dirty.add(SectionPos.of(new BlockPos(pos.x() + dx, pos.y() + dy, pos.z() + dz)));
                }
            }
        }
        for (SectionPos section : dirty) {
            woven(new LevelExtractorMixin() { }, extractor, "setSectionDirty", section.x(), section.y(), section.z(), true);
        }
    }

    /** Draws one frame through the level renderer's hook; the draws it hands the host are returned in DRAWS. */
    public static void renderFrame(Camera camera, float partialTick) throws ReflectiveOperationException {
        // Cleared first so DRAWS holds only this frame's draws.
        RenderPass.DRAWS.clear();
        woven(new LevelRendererMixin() { }, Minecraft.getInstance().levelRenderer, "renderLevel", camera, partialTick);
    }

    /** A copy of a buffer's bytes, read back through the host's command encoder. */
    public static ByteBuffer read(GpuBuffer buffer) {
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder().mapBuffer(buffer, true, false)) {
            // The view closes on return, so the bytes are copied out; flip leaves the copy
            // readable from position 0.
            return ByteBuffer.allocate(buffer.size()).order(view.data().order()).put(view.data()).flip();
        }
    }

    /** How many 32-byte vertices stand at another position in the second buffer than in the first. */
    public static int movedVertices(ByteBuffer from, ByteBuffer to) {
        int moved = 0;
        // Compares x, y and z at byte offsets 0, 4 and 8 of each vertex. from must hold at least
        // to.limit() bytes.
        for (int at = 0; at < to.limit(); at += 32) {
            if (from.getFloat(at) != to.getFloat(at) || from.getFloat(at + 4) != to.getFloat(at + 4)
                    || from.getFloat(at + 8) != to.getFloat(at + 8)) {
                moved++;
            }
        }
        return moved;
    }

    private static void frame(Camera camera, String title, Map<GpuBuffer, ByteBuffer> seen) throws ReflectiveOperationException {
        renderFrame(camera, 0.0F);
        System.out.println(title + ": " + RenderPass.DRAWS.size() + " sections animated on the GPU and handed to the host to draw");
        for (RenderPass.Draw draw : RenderPass.DRAWS) {
            ByteBuffer vertices = read(draw.vertexBuffer());
            // put returns the earlier copy, or null the first time a buffer is seen. A rebuilt
            // section has new buffers and counts as newly built.
            ByteBuffer before = seen.put(draw.vertexBuffer(), vertices);
            int count = vertices.limit() / 32;
            int tall = 0;
            int lit = 0;
            for (int at = 0; at < vertices.limit(); at += 32) {
                // y is section-local and the grass tops here are at 16, so y above 17 means taller
                // than one block.
                tall += vertices.getFloat(at + 4) > 17.0F ? 1 : 0;
                // Block light sits in bits 4 to 7 of the packed light at offset 24.
                lit += (vertices.getInt(at + 24) >> 4 & 15) > 0 ? 1 : 0;
            }
            System.out.printf("  section at offset %s: %d vertices, %s, %d over a block high, %d in block light%n",
                    Arrays.toString(draw.uniforms().get("ModelOffset")), count,
                    before == null ? "newly built" : movedVertices(before, vertices) + " moved by the wind since the last frame",
                    tall, lit);
        }
    }

    private static void show(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        System.out.println("Screen shows: " + String.join(" | ", graphics.lines()));
    }
}
