package com.obtalix.shortgrass.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;

/**
 * The grass of the Iris shader-pack path. It keeps the built grass of each section (its GPU buffers),
 * keyed by section, for the level it was built for; each frame it builds the sections near the camera
 * that it does not hold yet, animates them on the GPU, and hands the animated buffers to the host to
 * draw.
 */
public final class GrassRenderPass {
    private static final int SECTION_SIZE = 16;
    private static final int FULL_SEGMENTS = 5;
    /** Quads a blade in sections past half the render radius while distance LOD is on. */
    private static final int LOD_SEGMENTS = 2;
    private static final int INDICES_PER_QUAD = 6;

    /**
     * Keyed by SectionPos.asLong. Sections without grass are stored too, with no buffers, so they
     * are not rebuilt every frame.
     */
    private static final Map<Long, Section> SECTIONS = new HashMap<>();
    private static ClientLevel cachedLevel;

    private GrassRenderPass() {
    }

    /** One section's grass: an input buffer of baked vertices and an output of the same size, or none. */
    private record Section(GpuBuffer input, GpuBuffer output, int vertexCount, int segments) {
        void close() {
            // build sets both buffers or neither, so checking input covers output.
            if (input != null) {
                input.close();
                output.close();
            }
        }
    }

    private record Animated(Section section, float offsetX, float offsetY, float offsetZ) {
    }

    public static void render(ClientLevel level, double camX, double camY, double camZ, float partialTick) {
        // This path draws only while Iris is loaded and a shader pack is in use.
        if (!FabricLoader.getInstance().isModLoaded("iris") || !IrisApi.getInstance().isShaderPackInUse()) {
            return;
        }
        // The level switch is handled before the availability check, so grass built for an old
        // level is never kept.
        if (level != cachedLevel) {
            flushCache();
            cachedLevel = level;
        }
        if (!GrassComputeAnimator.isAvailable()) {
            GrassComputeAnimator.logUnavailableOnce();
            return;
        }
        GrassShaderUniforms.update(level.getGameTime(), partialTick, camX, camZ);

        int radius = GrassConfig.renderRadius;
        List<Animated> animated = new ArrayList<>();
        // This is the bounding box of the render radius in section coordinates. For example, camX
        // 16 and radius 32 span blocks -16 to 48, which is sections -1 to 3.
        int minX = SectionPos.blockToSectionCoord(Mth.floor(camX - radius));
        int maxX = SectionPos.blockToSectionCoord(Mth.floor(camX + radius));
        // Y is also clamped to the level's own height range.
        int minY = Math.max(SectionPos.blockToSectionCoord(Mth.floor(camY - radius)), SectionPos.blockToSectionCoord(level.getMinY()));
        int maxY = Math.min(SectionPos.blockToSectionCoord(Mth.floor(camY + radius)), SectionPos.blockToSectionCoord(level.getMaxY()));
        int minZ = SectionPos.blockToSectionCoord(Mth.floor(camZ - radius));
        int maxZ = SectionPos.blockToSectionCoord(Mth.floor(camZ + radius));
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    float offsetX = (float) (SectionPos.sectionToBlockCoord(x) - camX);
                    float offsetY = (float) (SectionPos.sectionToBlockCoord(y) - camY);
                    float offsetZ = (float) (SectionPos.sectionToBlockCoord(z) - camZ);
                    // The distance from the camera to the nearest point of the section's 16-block
                    // cube; it is 0 when the camera is inside.
                    double distance = Math.sqrt(square(nearest(offsetX)) + square(nearest(offsetY)) + square(nearest(offsetZ)));
                    if (distance > radius) {
                        continue;
                    }
                    long key = SectionPos.asLong(x, y, z);
                    Section section = SECTIONS.get(key);
                    if (section == null) {
                        // The segment count is fixed when a section is built. It keeps the count
                        // until the section is dropped, even when the camera comes nearer.
                        boolean far = GrassConfig.renderLod && distance > radius / 2.0;
                        section = build(level, x, y, z, far ? LOD_SEGMENTS : FULL_SEGMENTS);
                        SECTIONS.put(key, section);
                    }
                    // Sections without grass are cached but never dispatched or drawn.
                    if (section.vertexCount() > 0) {
                        animated.add(new Animated(section, offsetX, offsetY, offsetZ));
                    }
                }
            }
        }
        if (animated.isEmpty()) {
            return;
        }

        // No noise or trail texture is made in this code, so the shader's own fallbacks apply.
        GrassComputeAnimator.begin(0, 0);
        for (Animated entry : animated) {
            Section section = entry.section();
            GrassComputeAnimator.dispatch(section.input(), section.output(), section.vertexCount(), section.segments(),
                    entry.offsetX(), entry.offsetY(), entry.offsetZ(), false);
        }
        // Every dispatch falls between begin and end, before draw reads the outputs.
        GrassComputeAnimator.end();
        draw(animated);
    }

    /** Drops the cached grass of one section of the cached level, so that it is built again. */
    public static void invalidateRenderSection(ClientLevel level, int x, int y, int z) {
        if (level == cachedLevel) {
            drop(x, y, z);
        }
    }

    /**
     * Drops the cached grass of a section of the cached level whose light changed, and of the section
     * below it: a grass top in that one's top row takes its light from the block above it.
     */
    public static void invalidateLightSection(ClientLevel level, SectionPos pos) {
        if (level == cachedLevel) {
            drop(pos.x(), pos.y(), pos.z());
            drop(pos.x(), pos.y() - 1, pos.z());
        }
    }

    public static void flushCache() {
        // GPU buffers are closed before the entries are forgotten.
        SECTIONS.values().forEach(Section::close);
        SECTIONS.clear();
    }

    /** Drops all cached grass and has the host rebuild all chunk geometry, whose hidden models changed. */
    public static void flushAllGeometry() {
        flushCache();
        Minecraft.getInstance().levelRenderer.allChanged();
    }

    private static void drop(int x, int y, int z) {
        Section section = SECTIONS.remove(SectionPos.asLong(x, y, z));
        if (section != null) {
            section.close();
        }
    }

    private static Section build(ClientLevel level, int x, int y, int z, int segments) {
        ByteBuffer vertices = GrassSectionBuilder.build(level, x, y, z, segments);
        int vertexCount = vertices.remaining() / GrassSectionBuilder.VERTEX_BYTES;
        if (vertexCount == 0) {
            return new Section(null, null, 0, segments);
        }
        GpuDevice device = RenderSystem.getDevice();
        GpuBuffer input = device.createBuffer(() -> "grassiergrass baked blades", GpuBuffer.USAGE_VERTEX, vertices);
        GpuBuffer output = device.createBuffer(() -> "grassiergrass animated blades", GpuBuffer.USAGE_VERTEX, vertices.remaining());
        return new Section(input, output, vertexCount, segments);
    }

    private static void draw(List<Animated> animated) {
        int maxIndices = 0;
        for (Animated entry : animated) {
            // Four vertices make a quad and each quad takes 6 indices, so 1000 vertices need 1500.
            // One sequential index buffer sized for the largest section serves every draw.
            maxIndices = Math.max(maxIndices, entry.section().vertexCount() / 4 * INDICES_PER_QUAD);
        }
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indexBuffer = indices.getBuffer(maxIndices);
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "grassiergrass blades",
                target.getColorTextureView(), OptionalInt.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderPipelines.CUTOUT);
            pass.setIndexBuffer(indexBuffer, indices.type());
            for (Animated entry : animated) {
                // The shader writes section-local positions, so each section draws at the offset it
                // was animated at.
                pass.setUniform("ModelOffset", entry.offsetX(), entry.offsetY(), entry.offsetZ());
                pass.setVertexBuffer(0, entry.section().output());
                pass.drawIndexed(0, 0, entry.section().vertexCount() / 4 * INDICES_PER_QUAD, 1);
            }
        }
    }

    /** How far the camera lies outside a section along one axis, given the section's offset from it. */
    private static double nearest(float offset) {
        // An offset of 5 gives 5, -20 gives 4 since the section ends 4 blocks short of the camera,
        // and -10 gives 0.
        return Math.max(0.0, Math.max(offset, -offset - SECTION_SIZE));
    }

    private static double square(double value) {
        return value * value;
    }
}
