/*
 * Runs the config screen the way Mod Menu opens it, over a plain parent screen, after the client
 * entrypoints have loaded settings from an empty temporary game dir. Sliders are driven by mouse
 * presses and releases at computed x positions, and the saved file is read back to see what was
 * written. A grass buffer rendered beforehand shows whether a change also flushed the render
 * cache, since a flushed buffer reports isClosed.
 */
package com.obtalix.shortgrass.fabric;

import static com.obtalix.example.GrassierGrassExample.click;
import static com.obtalix.example.GrassierGrassExample.openModMenuConfig;
import static com.obtalix.example.GrassierGrassExample.slide;
import static com.obtalix.example.GrassierGrassExample.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.obtalix.example.GrassierGrassExample;
import com.obtalix.shortgrass.config.GrassConfig;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrassierGrassConfigScreenTest {
    @TempDir
    Path gameDir;

    private final Screen parent = new Screen(Component.literal("Mods")) { };

    @BeforeEach
    void startGame() {
        FabricLoader.getInstance().setGameDir(gameDir);
        GrassierGrassExample.openGameWindow();
        // Running the client entrypoints calls GrassConfig.load(); the dir is empty, so no setting
        // is replaced from disk.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        Minecraft.getInstance().setScreenAndShow(parent);
        // Tests that start at radius 64 need it pinned, as the static value may carry over from an
        // earlier test.
        GrassConfig.renderRadius = 64;
    }

    @Test
    void releasedSliderAndToggleSaveTheFileAndFlushTheRenderCache() throws Exception {
        GpuBuffer grass = renderGrass();
        openModMenuConfig(parent);
        // Fraction 1.0 is the right end of the track, the maximum 160.
        slide("Render radius", 1.0);
        assertEquals("160", saved().getProperty("renderRadius"));
        assertTrue(grass.isClosed());

        grass = renderGrass();
        // Flips whatever the current value is, so the assertion holds from either state.
        boolean lod = GrassConfig.renderLod;
        click("Distance LOD");
        assertEquals(Boolean.toString(!lod), saved().getProperty("renderLod"));
        assertTrue(grass.isClosed());
    }

    @Test
    void tabsKeepTheParentThatDoneReturnsTo() {
        Screen first = openModMenuConfig(parent);
        click("Color & Lighting");
        Screen tab = Minecraft.getInstance().screen;
        assertNotSame(first, tab);
        assertInstanceOf(GrassierGrassConfigScreen.class, tab);
        assertNotNull(widget("Grass brightness"));

        click("Color & Lighting");
        // Clicking the tab already open keeps the same screen instance.
        assertSame(tab, Minecraft.getInstance().screen);
        click("Done");
        // Done returns to the Mod Menu parent, not to the first tab screen, so each tab screen
        // carries the original parent.
        assertSame(parent, Minecraft.getInstance().screen);
    }

    @Test
    void changeLeftPendingIsSavedWhenAnotherTabOpens() throws Exception {
        GpuBuffer grass = renderGrass();
        openModMenuConfig(parent);
        AbstractWidget slider = widget("Render radius");
        // Like a key press, a press with no release only marks the change pending.
        slider.onClick(new MouseButtonEvent(slider.getX() + slider.getWidth() - 4, slider.getY() + 10, 0));
        // Opening another tab commits the pending 160 to the file and flushes the grass buffer.
        click("World Effects");
        assertEquals("160", saved().getProperty("renderRadius"));
        assertTrue(grass.isClosed());
    }

    @Test
    void sliderSnapsInsideARangeThatIsNotAMultipleOfItsStep() throws Exception {
        int[] stored = {0};
        // 0 to 10 by 4 rounds to 3 steps; the last would land on 12.
        AbstractWidget slider = intSlider((GrassierGrassConfigScreen) openModMenuConfig(parent), 0, 10, 4, stored);
        press(slider, 1.0);
        // Fraction 1.0 snaps to the last step, but the stored value stops at the maximum 10 rather
        // than 12.
        assertEquals(10, stored[0]);
        assertEquals("Test: 10", slider.getMessage().getString());
        // 0.75 of 3 steps is 2.25, which snaps to step 2, giving 8.
        press(slider, 0.75);
        assertEquals(8, stored[0]);
        press(slider, 0.0);
        assertEquals(0, stored[0]);
    }

    @Test
    void dragThatLandsOnTheStartingValueSavesNothing() throws Exception {
        openModMenuConfig(parent);
        // 64 is step 6 of 18 on 16..160 by 8; a press a little past it still snaps to 64.
        slide("Render radius", 6.3 / 18.0);
        assertEquals(64, GrassConfig.renderRadius);
        // An unchanged value writes no file at all.
        assertFalse(Files.exists(configFile()));
    }

    /**
     * Renders one frame with a single grass block under an Iris shader pack and returns the first
     * draw's vertex buffer, so a test can later check whether it was closed.
     */
    private static GpuBuffer renderGrass() throws ReflectiveOperationException {
        ClientLevel level = new ClientLevel(0, 32);
        level.setBlockAndUpdate(new BlockPos(2, 3, 2), Blocks.GRASS_BLOCK.defaultBlockState());
        Minecraft.getInstance().levelRenderer.setLevel(level);
        FabricLoader.getInstance().addMod("iris");
        IrisApi.getInstance().setShaderPackInUse(true);
        GrassierGrassExample.renderFrame(new Camera(new Vec3(2.5, 5.0, 2.5)), 0.0F);
        return RenderPass.DRAWS.get(0).vertexBuffer();
    }

    /**
     * Builds the nested IntSlider by reflection from its first declared constructor: the screen,
     * then x, y, width, height, label, range and step, a getter and setter backed by stored[0],
     * and a ValueFormatter proxy whose every method returns its first argument's text.
     */
    private static AbstractWidget intSlider(GrassierGrassConfigScreen screen, int min, int max, int step, int[] stored) throws Exception {
        String name = GrassierGrassConfigScreen.class.getName();
        Class<?> formatter = Class.forName(name + "$ValueFormatter");
        Constructor<?> constructor = Class.forName(name + "$IntSlider").getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return (AbstractWidget) constructor.newInstance(screen, 0, 0, 208, 20, "Test", min, max, step,
                (IntSupplier) () -> stored[0], (IntConsumer) value -> stored[0] = value,
                Proxy.newProxyInstance(formatter.getClassLoader(), new Class<?>[] {formatter}, (proxy, method, args) -> args[0].toString()));
    }

    private static void press(AbstractWidget slider, double fraction) {
        // Maps the fraction onto the track inset 4 pixels at each end: on the 208-wide test slider
        // at x 0, fraction 0.75 presses at 4 + 0.75 × 200 = 154, and y + 10 is mid-height of its
        // 20-pixel height.
        MouseButtonEvent event = new MouseButtonEvent(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 10, 0);
        slider.onClick(event);
        // The release after the press is what commits the value; a press alone only marks it
        // pending.
        slider.onRelease(event);
    }

    private Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("grassiergrass.properties");
    }

    /**
     * Reads the file the screen saved; Files.newBufferedReader throws if nothing was saved yet.
     */
    private Properties saved() throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(configFile())) {
            properties.load(reader);
        }
        return properties;
    }
}
