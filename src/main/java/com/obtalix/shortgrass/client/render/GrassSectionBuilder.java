/*
 * Turns one 16-block section into the baked blade vertices the GPU animator reads. build scans
 * every block of the section for grass blocks and keeps those whose block above yields a height
 * class. It then writes bladesPerBlock blades per kept block, each made of segments stacked quads.
 * Each blade's position, direction and whether it is skipped come from a hash of its block
 * position and index, so rebuilding a section bakes the same blades. The side, height class, angle
 * bucket and noise coords the shader needs are packed into the colour's alpha byte and the normal
 * bytes.
 */
package com.obtalix.shortgrass.client.render;

import com.obtalix.shortgrass.config.GrassConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bakes the grass blades of one section into the vertices that the compute shader animates: 32 bytes a
 * vertex in the host's block layout (position, colour, uv, packed light, normal), section-local, four
 * vertices a quad, lower pair then upper pair, segments quads a blade.
 */
final class GrassSectionBuilder {
    static final int VERTEX_BYTES = 32;

    private static final int SECTION_SIZE = 16;
    private static final int ANGLE_BUCKETS = 32;
    private static final int RIGHT_SIDE_BIT = 128;

    private GrassSectionBuilder() {
    }

    private record Tuft(BlockPos pos, int heightClass) {
    }

    /** The section's blade vertices, ready to read; empty when the section grows no grass. */
    static ByteBuffer build(ClientLevel level, int sectionX, int sectionY, int sectionZ, int segments) {
        int originX = SectionPos.sectionToBlockCoord(sectionX);
        int originY = SectionPos.sectionToBlockCoord(sectionY);
        int originZ = SectionPos.sectionToBlockCoord(sectionZ);
        List<Tuft> tufts = new ArrayList<>();
        for (int y = 0; y < SECTION_SIZE; y++) {
            for (int z = 0; z < SECTION_SIZE; z++) {
                for (int x = 0; x < SECTION_SIZE; x++) {
                    BlockPos pos = new BlockPos(originX + x, originY + y, originZ + z);
                    if (level.getBlockState(pos).is(Blocks.GRASS_BLOCK)) {
                        int heightClass = heightClass(level.getBlockState(pos.above()));
                        if (heightClass >= 0) {
                            tufts.add(new Tuft(pos, heightClass));
                        }
                    }
                }
            }
        }

        // Sized for every blade of every kept block; blades dropped by sparsity leave the tail
        // unwritten, and the flip at the end limits reading to what was written.
        ByteBuffer vertices = ByteBuffer.allocateDirect(tufts.size() * GrassConfig.bladesPerBlock * segments * 4 * VERTEX_BYTES)
                .order(ByteOrder.nativeOrder());
        for (Tuft tuft : tufts) {
            BlockPos pos = tuft.pos();
            BlockPos above = pos.above();
            int color = BiomeColors.getAverageGrassColor(level, pos);
            // Light is sampled at the block above, where the grass top faces, with block light in
            // bits 4 to 7 and sky light in bits 20 to 23; the render pass reads block light back
            // as (light >> 4) & 15.
            int light = level.getBrightness(LightLayer.BLOCK, above) << 4 | level.getBrightness(LightLayer.SKY, above) << 20;
            float length = GrassConfig.bladeHeight * (tuft.heightClass() == 2 ? GrassGeometry.TALL_PLANT_HEIGHT_MULTIPLIER : 1.0F);
            for (int blade = 0; blade < GrassConfig.bladesPerBlock; blade++) {
                long seed = seed(pos, blade);
                // A blade is skipped when its first hash falls below the sparsity, so a sparsity
                // of 0.25 drops about a quarter of the blades.
                if (random(seed, 0) < GrassConfig.grassSparsity()) {
                    continue;
                }
                float pointX = pos.getX() + random(seed, 1);
                float pointZ = pos.getZ() + random(seed, 2);
                int angleBucket = (int) (random(seed, 3) * ANGLE_BUCKETS);
                // Bucket 8 gives 8/31 of a full turn, about 1.62 radians; the bucket itself is
                // also stored in each vertex.
                double angle = angleBucket / (double) (ANGLE_BUCKETS - 1) * Math.PI * 2.0;
                // The base sits on the grass block's top face, section-local: a block at y 15 in
                // section 0 gives y 16.
                Blade shape = new Blade(pointX - originX, pos.getY() + 1 - originY, pointZ - originZ, length,
                        (float) Math.cos(angle), (float) Math.sin(angle), angleBucket, tuft.heightClass(), color, light,
                        noiseCoord(pointX), noiseCoord(pointZ));
                for (int segment = 0; segment < segments; segment++) {
                    // With 5 segments, segment 2 runs from h 0.4 to 0.6; each quad is written
                    // lower-left, lower-right, upper-right, upper-left.
                    float bottom = (float) segment / segments;
                    float top = (float) (segment + 1) / segments;
                    shape.put(vertices, -1, bottom);
                    shape.put(vertices, 1, bottom);
                    shape.put(vertices, 1, top);
                    shape.put(vertices, -1, top);
                }
            }
        }
        return vertices.flip();
    }

    /** 0 for bare grass, 1 under short grass or a fern, 2 under tall grass or a large fern; -1 grows none. */
    private static int heightClass(BlockState above) {
        // Air is checked first, so bare grass grows blades even when grass plants are not drawn as
        // blades.
        if (above.isAir()) {
            return 0;
        }
        if (!GrassConfig.grassPlantsAsBlades) {
            return -1;
        }
        if (above.is(Blocks.SHORT_GRASS) || above.is(Blocks.FERN)) {
            return 1;
        }
        if (above.is(Blocks.TALL_GRASS) || above.is(Blocks.LARGE_FERN)) {
            return 2;
        }
        return -1;
    }

    /** The blade point's place in its noise tile, from 0 to 1, stored as a signed byte of 2c - 1. */
    private static byte noiseCoord(float world) {
        float tile = GrassGeometry.NOISE_WORLD_TILE_BLOCKS;
        // Taking the fraction keeps negative coords in [0, 1): -8 gives -0.25 + 1 = 0.75. World
        // 40.5 gives 0.265625, stored as round(-0.46875 * 127) = -60.
        float coord = world / tile - (float) Math.floor(world / tile);
        return snorm(coord * 2.0F - 1.0F);
    }

    private static byte snorm(float value) {
        return (byte) Math.round(Math.max(-1.0F, Math.min(1.0F, value)) * 127.0F);
    }

    private static long seed(BlockPos pos, int blade) {
        // The blade index is added after the scaling, so the blades of one block get distinct
        // seeds.
        return (pos.getX() * 73856093L ^ pos.getY() * 19349663L ^ pos.getZ() * 83492791L) * 31L + blade;
    }

    /** A hash of seed and salt, evenly spread over [0, 1). */
    private static float random(long seed, int salt) {
        // Mixes seed and salt by multiply and xor-shift steps; the top 24 bits over 2^24 are exact
        // in a float, so the result stays below 1.
        long hash = seed * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        hash = (hash ^ hash >>> 31) * 0x94D049BB133111EBL;
        hash ^= hash >>> 29;
        return (hash >>> 40) / (float) (1 << 24);
    }

    private record Blade(float x, float y, float z, float length, float sideX, float sideZ, int angleBucket,
            int heightClass, int color, int light, byte noiseX, byte noiseZ) {
        /** One vertex at height fraction h on the left (-1) or right (+1) edge. */
        void put(ByteBuffer vertices, int side, float h) {
            float offset = side * GrassGeometry.bladeWidthAt(h);
            vertices.putFloat(x + sideX * offset)
                    .putFloat(y + length * h)
                    .putFloat(z + sideZ * offset);
            vertices.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color)
                    .put((byte) ((side > 0 ? RIGHT_SIDE_BIT : 0) | heightClass << 5 | angleBucket));
            // The uv carries the side as u and the height fraction as v.
            vertices.putFloat(side > 0 ? 1.0F : 0.0F).putFloat(h);
            vertices.putInt(light);
            // The normal slot holds the noise coords and snorm(h), with its last byte left at 0.
            vertices.put(noiseX).put(noiseZ).put(snorm(h)).put((byte) 0);
        }
    }
}
