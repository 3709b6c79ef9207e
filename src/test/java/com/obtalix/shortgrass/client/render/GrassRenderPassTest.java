/*
 * Drives the grass pass through a test harness on a 32 by 16 field of grass blocks spanning two
 * sections, with an Iris shader pack reported in use, and reads back the vertex buffer drawn for
 * each section. The tests check that a section's buffer is built once and then animated in place,
 * that nothing is drawn without a pack, and that light and block updates close and rebuild only
 * the sections they touch, while another level's events change nothing and a level switch closes
 * the old buffers.
 */
package com.obtalix.shortgrass.client.render;

import static com.obtalix.example.GrassierGrassExample.movedVertices;
import static com.obtalix.example.GrassierGrassExample.read;
import static com.obtalix.example.GrassierGrassExample.renderFrame;
import static com.obtalix.example.GrassierGrassExample.woven;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.obtalix.example.GrassierGrassExample;
import com.obtalix.shortgrass.config.GrassConfig;
import com.obtalix.shortgrass.mixin.ClientChunkCacheMixin;
import com.obtalix.shortgrass.mixin.LevelExtractorMixin;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrassRenderPassTest {
    /**
     * Camera x 16 sits on the seam between sections 0 and 1, which the ModelOffset decoding in
     * frame() relies on; y 17 is above the grass layer at 15.
     */
    private static final Camera CAMERA = new Camera(new Vec3(16.0, 17.0, 8.0));
    private static final int SEGMENTS = 5;

    private ClientLevel level;

    /** Grass on the top row of sections (0, 0, 0) and (1, 0, 0), under an Iris shader pack. */
    @BeforeEach
    void growGrass() {
        GrassierGrassExample.openGameWindow();
        FabricLoader.getInstance().addMod("iris");
        IrisApi.getInstance().setShaderPackInUse(true);
        // Config is static and shared between tests, so blade count and sparsity are pinned here
        // to make vertex counts exact.
        GrassConfig.renderRadius = 64;
        GrassConfig.bladesPerBlock = 4;
        GrassConfig.setGrassSparsity(0.0F);
        level = new ClientLevel(0, 32);
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 16; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 15, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        Minecraft.getInstance().levelRenderer.setLevel(level);
    }

    @Test
    void grassIsBuiltOnceThenAnimatedOnTheGpuEveryFrame() throws Exception {
        Map<Integer, GpuBuffer> drawn = frame();
        assertEquals(2, drawn.size());
        ByteBuffer baked = GrassSectionBuilder.build(level, 0, 0, 0, SEGMENTS);
        ByteBuffer first = read(drawn.get(0));
        // A full section: 16 × 16 blocks × 4 blades × SEGMENTS × 4 = 20480 vertices.
        assertEquals(16 * 16 * 4 * SEGMENTS * 4, first.limit() / GrassSectionBuilder.VERTEX_BYTES);
        assertEquals(baked.remaining(), first.limit());
        assertTrue(movedVertices(baked, first) > first.limit() / GrassSectionBuilder.VERTEX_BYTES / 2);

        // 40 ticks is 2.0 seconds of shader time; the same buffer object must come back with moved
        // contents, so animation happens without a rebuild.
        level.setGameTime(40);
        assertSame(drawn.get(0), frame().get(0));
        assertTrue(movedVertices(first, read(drawn.get(0))) > 0);
    }

    @Test
    void nothingIsBuiltWithoutAShaderPack() throws Exception {
        IrisApi.getInstance().setShaderPackInUse(false);
        renderFrame(CAMERA, 0.0F);
        assertTrue(RenderPass.DRAWS.isEmpty());
    }

    @Test
    void lightUpdateRebuildsItsSectionAndTheOneBelow() throws Exception {
        Map<Integer, GpuBuffer> before = frame();
        // y 16 lies in section y 1, one above the grass at y 15, so only the rebuild of the
        // section below reaches the grass in section (0, 0, 0).
        BlockPos aboveGrass = new BlockPos(3, 16, 3);
        level.setBrightness(LightLayer.BLOCK, aboveGrass, 14);
        woven(new ClientChunkCacheMixin() { }, new ClientChunkCache(level), "onLightUpdate", LightLayer.BLOCK, SectionPos.of(aboveGrass));
        Map<Integer, GpuBuffer> after = frame();

        assertTrue(before.get(0).isClosed());
        assertSame(before.get(1), after.get(1));
        ByteBuffer vertices = read(after.get(0));
        int lit = 0;
        // Each vertex holds an int at byte 24 whose bits 4..7 carry the light value compared with
        // 14.
        for (int at = 24; at < vertices.limit(); at += GrassSectionBuilder.VERTEX_BYTES) {
            lit += (vertices.getInt(at) >> 4 & 15) == 14 ? 1 : 0;
        }
        // Only one block's blades are lit: 4 × SEGMENTS × 4 = 80 vertices.
        assertEquals(4 * SEGMENTS * 4, lit);
    }

    @Test
    void blockChangeRebuildsItsSection() throws Exception {
        Map<Integer, GpuBuffer> before = frame();
        LevelExtractor extractor = new LevelExtractor();
        extractor.setLevel(level);
        // x 20 is in section 1, so section 0's buffer must stay the same object.
        GrassierGrassExample.changeBlock(extractor, new BlockPos(20, 15, 4), Blocks.AIR.defaultBlockState());
        Map<Integer, GpuBuffer> after = frame();

        assertSame(before.get(0), after.get(0));
        assertTrue(before.get(1).isClosed());
        // The rebuilt section is exactly one block's 80 vertices smaller.
        assertEquals(before.get(1).size() - 4 * SEGMENTS * 4 * GrassSectionBuilder.VERTEX_BYTES, after.get(1).size());
    }

    @Test
    void eventsOfAnotherLevelAreIgnoredAndANewLevelFlushesTheCache() throws Exception {
        GpuBuffer built = frame().get(0);
        ClientLevel other = new ClientLevel(0, 32);
        // The light event and the section-dirty event below both come from a level the renderer is
        // not showing, so the built buffer must be kept.
        woven(new ClientChunkCacheMixin() { }, new ClientChunkCache(other), "onLightUpdate", LightLayer.SKY, new SectionPos(0, 1, 0));
        LevelExtractor otherExtractor = new LevelExtractor();
        otherExtractor.setLevel(other);
        woven(new LevelExtractorMixin() { }, otherExtractor, "setSectionDirty", 0, 0, 0, false);
        assertSame(built, frame().get(0));

        Minecraft.getInstance().levelRenderer.setLevel(other);
        renderFrame(CAMERA, 0.0F);
        assertTrue(built.isClosed());
    }

    /** Renders a frame and gives the buffer drawn for each section, by its section x. */
    private static Map<Integer, GpuBuffer> frame() throws ReflectiveOperationException {
        renderFrame(CAMERA, 0.0F);
        Map<Integer, GpuBuffer> drawn = new HashMap<>();
        for (RenderPass.Draw draw : RenderPass.DRAWS) {
            // Here ModelOffset x is the section origin minus the camera x: section 0 gives -16 +
            // 16 = 0 and section 1 gives 0 + 16 = 16, which shift right by 4 to keys 0 and 1.
            drawn.put(Math.round(draw.uniforms().get("ModelOffset")[0] + 16.0F) >> 4, draw.vertexBuffer());
        }
        return drawn;
    }
}
