/*
 * Animates grass-blade and plant vertices on the GPU by running a GLSL 4.30 compute shader that
 * reads one vertex buffer and writes an animated copy into another. ensureInitialized builds the
 * program lazily and is reached only through isAvailable or logUnavailableOnce, so one of them
 * must run first; while program is 0, begin, dispatch and end return at once. Each frame calls
 * begin once to upload shared uniforms and bind the noise and trail textures, then dispatch once
 * per section, then end to fence the writes and restore the GL state that begin saved. All state
 * is static and shared.
 */
package com.obtalix.shortgrass.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.logging.LogUtils;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GLCapabilities;
import org.slf4j.Logger;

/**
 * GPU compute animation for the Iris shaderpack path. Owns the begin/dispatch/end sequence
 * (lazy init, uniform upload, first-dispatch logging): {@code begin} once, {@code dispatch}
 * per section, then {@code end}.
 */
public final class GrassComputeAnimator {
    /**
     * Used for the capability, readiness, first-dispatch and failure messages; each of these is
     * emitted at most once per run because the flags guarding them are never reset.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Values passed to the shader's uMode. Only 1 selects the plant branch of main, and any other
     * value, including this 0, runs the blade branch, so MODE_PLANTS must stay equal to the shader
     * constant of the same name.
     */
    private static final int MODE_BLADES = 0;
    private static final int MODE_PLANTS = 1;

    /**
     * Each invocation handles one vertex of eight 32-bit words: position floats in words 0-2,
     * RGBA8 colour in word 3, UV floats in words 4-5, packed light in word 6 (its high 16 bits,
     * divided by 240, scale blade wind), and a signed-byte normal in word 7 whose xy carry the
     * noise coordinate and whose z carries the height fraction. For blades, colour alpha packs a
     * side bit (128), a height class (units of 32) and a 0-31 angle bucket; for example, 200 gives
     * right side, class 2, bucket 8. The output copies the light word, forces alpha to 1 and
     * writes an up normal.
     */
    private static final String COMPUTE_SOURCE = """
            #version 430
            layout(local_size_x = 64) in;
            layout(std430, binding = 0) readonly buffer InBuf { uint inData[]; };
            layout(std430, binding = 1) writeonly buffer OutBuf { uint outData[]; };

            uniform int uVertexCount;
            uniform int uMode;
            uniform vec3 uModelOffset;
            uniform vec2 uWindDir;
            uniform vec2 uNoiseScroll;
            uniform float uFlutterPhase;
            uniform float uPlantWavePhase;
            uniform float uNoiseScale;
            uniform float uWindSpeed;
            uniform float uSegmented;
            uniform int uSegments; // baked stacked-quad count for this section's blades (LOD)
            uniform float uVisualBladeHeight;
            uniform float uBladeWidth;
            uniform float uBrightness;
            uniform float uBladeGradientBottom;
            uniform float uBladeGradientTop;
            uniform float uBladeGradientCurve;
            uniform float uHeightVariation;
            uniform sampler2D uNoise;
            uniform float uHasNoise;
            uniform sampler2D uTrail;
            uniform float uHasTrail;
            uniform vec4 uTrailParams;
            uniform vec2 uTrailNoiseOrigin; // trail-field origin mod NOISE_TILE, for plant center recovery

            const int MODE_PLANTS = 1;

            const float PI2 = 6.2831853;
            const float MAX_WIND_INTENSITY = 5.0;
            const float MAX_ROTATION_RADIANS = 1.05;
            const float BEND_MIN_HEIGHT_NOISE = 0.0;
            const float BEND_FULL_HEIGHT_NOISE = 0.1;
            const float BEND_AMOUNT = 0.1;
            const float BEND_LOWER_CONTROL_HEIGHT = 0.45;
            const float BEND_UPPER_CONTROL_HEIGHT = 0.82;
            const float BEND_LOWER_CONTROL_FRACTION = 0.0;
            const float BEND_UPPER_CONTROL_FRACTION = 0.22;
            const float BEND_TIP_FRACTION = 1.0;
            const float WIND_CURVE_ROTATION = 0.4;
            const float WIND_CURVE_PEAK_ROTATION = 0.52;
            const float WIND_CURVE_LOWER_ROTATION_FRACTION = 0.30;
            const float WIND_CURVE_UPPER_ROTATION_FRACTION = 0.72;
            const float REST_CURVE_ROTATION_MIN = -0.52;
            const float REST_CURVE_ROTATION_MAX = 0.52;
            const float REST_CURVE_FADE_END = 0.35;
            // Height noise is the sole regional driver of blade length; clump never touches height.
            // It also gates wind bend eligibility and regional width. Mirrors grass_blades.vsh.
            const float HEIGHT_NOISE_SCALE = 1.0;
            const float HEIGHT_NOISE_CONTRAST = 1.35;
            const float HEIGHT_NOISE_BIAS = 0.5;
            const float HEIGHT_NOISE_THIN_WIDTH = 1.0;
            const float HEIGHT_NOISE_SHORT_MULTIPLIER = 0.1;
            const float HEIGHT_NOISE_TALL_MULTIPLIER = 1.28;
            const float REGIONAL_LENGTH_FRACTION = 0.59;
            // Must match GrassSectionBuilder's baked heightMultiplier per height class: grass field and
            // short grass (classes 0 and 1) both render at field height, tall grass (class 2) at
            // GrassGeometry.TALL_PLANT_HEIGHT_MULTIPLIER. Mirrors grass_blades.vsh.
            const float TALL_PLANT_LENGTH_MULTIPLIER = 3.0;
            const float LEAN_RESPONSE_MIN = 0.3;
            const float LEAN_RESPONSE_MAX = 0.58;
            const float TRAIL_WIND_SUPPRESSION = 0.95;
            const float TRAIL_CURVE_SUPPRESSION = 0.9;
            const float TRAIL_FLUTTER_SUPPRESSION = 1.0;
            // Per-blade flutter speed spread, in whole steps of a shared base rate (see bend).
            const float FLUTTER_SPEED_STEPS = 64.0;
            const float FLUTTER_SPEED_MIN_STEP = 58.0;
            const float FLUTTER_SPEED_MAX_STEP = 70.0;
            // Floor for the final blade length, in blocks; a blade may never invert. Mirrors grass_blades.vsh.
            const float MIN_BLADE_LENGTH = 0.02;
            // GrassClumpField mirrors these on the CPU to predict baked snow coverage -- keep in sync.
            const float PER_BLADE_HEIGHT_MIN = 0.88;
            const float PER_BLADE_HEIGHT_MAX = 1.14;
            const float PER_BLADE_WIDTH_COMPENSATION = 0.12;
            // Clump Voronoi field (grid scale 6, jitter 0.72) is precomputed into uNoise G/B/A by
            // bake_clump.py; see sampleClump.
            // Clump deliberately does NOT drive blade height -- height noise owns that alone. Clump
            // owns width, lean, rest posture and sparsity. Mirrors grass_blades.vsh.
            const float CLUMP_COORD_SCALE = 2.0;
            const float CLUMP_WIDTH_MIN = 0.92;
            const float CLUMP_WIDTH_MAX = 1.08;
            const float CLUMP_LEAN_COHESION = 0.42;
            const float CLUMP_REST_COHESION = 0.55;
            // Resting lean toward the clump centre at the rim (radians); 0.0 disables it.
            const float CLUMP_INWARD_ROTATION = 0.21;
            const float CLUMP_INWARD_DISTANCE_CURVE = 0.55;
            const float CAMERA_FACE_STRENGTH = 0.38;
            const float CAMERA_FACE_START_DISTANCE = 2.0;
            const float CAMERA_FACE_END_DISTANCE = 42.0;
            const float CAMERA_FACE_MIN_HEIGHT = 0.08;
            const float BAKED_BASE_WIDTH = 0.040;
            const float BAKED_MIDDLE_WIDTH = 0.050;
            const float BAKED_TIP_WIDTH = 0.013;
            const float BAKED_SPLIT_FRACTION = 2.0 / 3.0;
            const float BAKED_SEGMENTED_WIDTH = 0.050;
            const float TAPERED_WIDTH_SCALE = 0.8947368;
            const float DEFAULT_ANIMATION_BLADE_LENGTH = 0.5075;

            const float WAVE_DARK_MULTIPLIER = 0.85;
            const float WAVE_BRIGHT_MULTIPLIER = 1.0;
            const float TAPERED_GRADIENT_BASE_SCALE = 0.75;

            // Scrolling-noise brightness wave shaping. Must mirror grass_blades.vsh.
            const float COLOR_WAVE_CONTRAST = 1.0;
            const float COLOR_WAVE_BIAS = 0.5;
            const float COLOR_WAVE_SOFTNESS = 0.0;
            const float SEGMENT_MAX_COUNT = 4.0;
            const float SEGMENT_MIN_BAND_HEIGHT = 0.14;
            // Geometry decimation: snap vertex heights to a per-blade grid so a short blade's spare
            // baked quads collapse to zero-area (degenerate) quads the GPU skips. Mirrors grass_blades.vsh.
            const float GEO_MAX_SEGMENTS = 5.0;
            const float GEO_MIN_QUAD_HEIGHT = 0.115;
            // Band brightness/speckle now lives in grass_bands.png, so the procedural band constants
            // are gone; only the wind shimmer (which a texture can't express) stays.
            const float SEGMENT_BAND_VARIANTS = 8.0; // column count in grass_bands.png
            const float SEGMENT_WAVE_DARK_MULTIPLIER = 0.86;
            const float SEGMENT_WAVE_BRIGHT_MULTIPLIER = 1.04;

            const float PLANT_SWAY_STRENGTH = 0.32;
            const float PLANT_SWAY_BASE_LEAN = 0.4;
            const float PLANT_SWAY_GUST_RANGE = 0.8;
            const float PLANT_BOB_STRENGTH = 0.06;
            const float PLANT_IDLE_BOB_STRENGTH = 0.14;
            // How far the trail leans a plant (must match grass_plant.vsh).
            const float PLANT_TRAIL_PUSH = 1.2;
            // World size of the noise tile baked into noiseCoord (GrassGeometry.NOISE_WORLD_TILE_BLOCKS).
            const float NOISE_TILE = 32.0;
            const float WIND_FIELD_SCALE = 0.5;
            const float MAX_LIGHTMAP_SKY = 240.0;

            float hash2D(vec2 p) {
                vec3 p3 = fract(vec3(p.xyx) * 0.1031);
                p3 += dot(p3, p3.yzx + 33.33);
                return fract((p3.x + p3.y) * p3.z);
            }

            // Circular interpolation stays defined when opposing rest/wind forces cancel. Mirrors
            // grass_blades.vsh so the custom and Iris paths turn blades identically.
            vec2 mixDirection(vec2 fromDir, vec2 toDir, float amount) {
                float angle = atan(fromDir.x * toDir.y - fromDir.y * toDir.x,
                        dot(fromDir, toDir)) * clamp(amount, 0.0, 1.0);
                float sine = sin(angle);
                float cosine = cos(angle);
                return vec2(fromDir.x * cosine - fromDir.y * sine,
                        fromDir.x * sine + fromDir.y * cosine);
            }

            float analyticNoise(vec2 p) {
                vec2 i = floor(p);
                vec2 f = fract(p);
                f = f * f * (3.0 - 2.0 * f);
                return mix(mix(hash2D(i), hash2D(i + vec2(1.0, 0.0)), f.x),
                           mix(hash2D(i + vec2(0.0, 1.0)), hash2D(i + vec2(1.0, 1.0)), f.x), f.y);
            }

            vec2 noisePixelCenter(vec2 pixel, vec2 textureSizePixels) {
                return (mod(pixel, textureSizePixels) + 0.5) / textureSizePixels;
            }

            float textureNoise(vec2 uv) {
                vec2 textureSizePixels = vec2(textureSize(uNoise, 0));
                vec2 pixel = fract(uv) * textureSizePixels - 0.5;
                vec2 pixelFloor = floor(pixel);
                vec2 blend = smoothstep(vec2(0.0), vec2(1.0), fract(pixel));
                float bottomLeft = textureLod(uNoise, noisePixelCenter(pixelFloor, textureSizePixels), 0.0).r;
                float bottomRight = textureLod(uNoise, noisePixelCenter(pixelFloor + vec2(1.0, 0.0), textureSizePixels), 0.0).r;
                float topLeft = textureLod(uNoise, noisePixelCenter(pixelFloor + vec2(0.0, 1.0), textureSizePixels), 0.0).r;
                float topRight = textureLod(uNoise, noisePixelCenter(pixelFloor + vec2(1.0, 1.0), textureSizePixels), 0.0).r;
                return mix(mix(bottomLeft, bottomRight, blend.x), mix(topLeft, topRight, blend.x), blend.y);
            }

            float sampleNoise(vec2 uv) {
                return uHasNoise > 0.5 ? textureNoise(uv) : analyticNoise(uv);
            }

            // clump.x/y/z (per-blade Voronoi character) is baked into uNoise's G/B/A by bake_clump.py, so
            // the 3x3 Voronoi scan doesn't run per vertex. Point-fetch at the texel center so per-cell
            // values don't bilinear-smear across borders. Neutral when no noise texture is bound.
            vec3 sampleClump(vec2 coord) {
                if (uHasNoise <= 0.5) {
                    return vec3(0.5, 0.5, 0.5);
                }
                vec2 textureSizePixels = vec2(textureSize(uNoise, 0));
                vec2 pixel = floor(fract(coord) * textureSizePixels);
                return textureLod(uNoise, noisePixelCenter(pixel, textureSizePixels), 0.0).gba;
            }

            // Direction from a blade toward its clump centre: the baked distance field (clump.z) rises
            // away from the centre, so its negative gradient points inward. Central differences a few
            // texels apart lift the gradient above 8-bit quantisation. Returns 0 on the ridge between
            // cells, and when uHasNoise is off (sampleClump is then constant). Mirrors grass_blades.vsh.
            vec2 clumpToCenterDir(vec2 coord) {
                vec2 texStep = 2.0 / vec2(textureSize(uNoise, 0));
                float zxp = sampleClump(coord + vec2(texStep.x, 0.0)).z;
                float zxn = sampleClump(coord - vec2(texStep.x, 0.0)).z;
                float zyp = sampleClump(coord + vec2(0.0, texStep.y)).z;
                float zyn = sampleClump(coord - vec2(0.0, texStep.y)).z;
                vec2 grad = vec2(zxp - zxn, zyp - zyn);
                float len = length(grad);
                return len > 0.0001 ? -grad / len : vec2(0.0);
            }

            vec4 sampleTrail(vec2 uv) {
                if (uHasTrail > 0.5) {
                    return textureLod(uTrail, uv, 0.0);
                }
                return vec4(0.5, 0.5, 0.0, 1.0);
            }

            float stationaryHeightNoise(vec2 coord) {
                float noise = sampleNoise(coord * HEIGHT_NOISE_SCALE);
                noise = clamp((noise - HEIGHT_NOISE_BIAS) * HEIGHT_NOISE_CONTRAST + HEIGHT_NOISE_BIAS, 0.0, 1.0);
                return smoothstep(0.0, 1.0, noise);
            }

            // Half-width around the spine. Pass BAKED_TIP_WIDTH + regionalWidth 1.0 to recover the baked
            // centerline (mirrors GrassGeometry.bladeWidthAt()); pass tipWidth 0.0 for the drawn blade so a
            // tapered tip ends in a true point. Mirrors grass_blades.vsh bladeWidth().
            float bladeWidth(float h, float tipWidth, float regionalWidth) {
                if (uSegmented > 0.5) {
                    return BAKED_SEGMENTED_WIDTH * uBladeWidth * regionalWidth;
                }
                float taperedWidth = uBladeWidth * TAPERED_WIDTH_SCALE * regionalWidth;
                if (h <= BAKED_SPLIT_FRACTION) {
                    return mix(BAKED_BASE_WIDTH, BAKED_MIDDLE_WIDTH, h / BAKED_SPLIT_FRACTION) * taperedWidth;
                }
                return mix(BAKED_MIDDLE_WIDTH, tipWidth, (h - BAKED_SPLIT_FRACTION) / (1.0 - BAKED_SPLIT_FRACTION)) * taperedWidth;
            }

            vec3 cubicBezier(vec3 p0, vec3 p1, vec3 p2, vec3 p3, float t) {
                float invT = 1.0 - t;
                return invT * invT * invT * p0
                     + 3.0 * invT * invT * t * p1
                     + 3.0 * invT * t * t * p2
                     + t * t * t * p3;
            }

            vec3 rotatedSpinePoint(vec3 basePoint, vec2 dir, float visualLength,
                    float animationLength, float height, float rotation) {
                vec3 point = basePoint;
                point.xz += dir * (sin(rotation) * animationLength * height);
                point.y += cos(rotation) * visualLength * height;
                return point;
            }

            float windCurveResponse(float rotation) {
                float rise = smoothstep(0.0, WIND_CURVE_PEAK_ROTATION, rotation);
                float fall = 1.0 - smoothstep(WIND_CURVE_PEAK_ROTATION, MAX_ROTATION_RADIANS, rotation);
                return rise * fall;
            }

            vec2 cameraFacingSideDir(vec3 center, vec2 originalSideDir, float height) {
                vec2 toCamera = -center.xz;
                float dist = length(toCamera);
                if (dist < 0.001 || height < CAMERA_FACE_MIN_HEIGHT) {
                    return originalSideDir;
                }
                toCamera /= dist;
                vec2 cameraSideDir = vec2(-toCamera.y, toCamera.x);
                if (dot(cameraSideDir, originalSideDir) < 0.0) {
                    cameraSideDir = -cameraSideDir;
                }
                float edgeOn = 1.0 - abs(dot(originalSideDir, cameraSideDir));
                float distanceFade = 1.0 - smoothstep(CAMERA_FACE_START_DISTANCE, CAMERA_FACE_END_DISTANCE, dist);
                return normalize(mix(originalSideDir, cameraSideDir, CAMERA_FACE_STRENGTH * edgeOn * distanceFade));
            }

            float bladeGradient(float height, float bottomMultiplier) {
                float shaped = pow(clamp(height, 0.0, 1.0), max(uBladeGradientCurve, 0.001));
                return mix(uBladeGradientBottom * bottomMultiplier, uBladeGradientTop, shaped);
            }

            // This path is only used under Iris, which shades the drawn VBO with its own terrain
            // program -- grass_blades.fsh never runs. So the band brightness and the taper
            // silhouette must come from the shape texture Iris samples at UV0 (see bladeShapeUv),
            // NOT be baked in here as well; doing both would apply the bands twice. Only the
            // gradient + wind shimmer, which the texture can't express, are baked into the colour.
            vec3 shadeBlade(vec3 color, float height, float colorWave) {
                if (uSegmented > 0.5) {
                    float gradient = bladeGradient(height, 1.0);
                    float wave = mix(SEGMENT_WAVE_DARK_MULTIPLIER, SEGMENT_WAVE_BRIGHT_MULTIPLIER, colorWave);
                    return clamp(color * gradient * wave * uBrightness, 0.0, 1.0);
                }
                float gradient = bladeGradient(height, TAPERED_GRADIENT_BASE_SCALE);
                float wave = mix(WAVE_DARK_MULTIPLIER, WAVE_BRIGHT_MULTIPLIER, colorWave);
                return clamp(color * gradient * wave * uBrightness, 0.0, 1.0);
            }

            // UV0 for the drawn VBO, pointing into the shape texture. Iris's terrain program samples
            // it directly, so it must be the shape lookup grass_blades.fsh would have done itself.
            //  - SEGMENTED: a per-blade variant column (same hash as the fsh) x a height-aware band
            //    row. bandHeight is the quad-bottom height, constant across the quad, so a quad
            //    resolves to exactly one band row instead of smearing between two.
            //  - TAPERED: (width, 1 - height), matching the fsh. V=0 is the transparent tip row, so
            //    getting this wrong alpha-discards the whole blade.
            vec2 bladeShapeUv(vec2 noiseCoord, float inU, float height, float bandHeight, float segCount) {
                if (uSegmented > 0.5) {
                    float variant = fract(sin(dot(noiseCoord, vec2(12.9898, 78.233))) * 43758.5453);
                    float bandU = (floor(variant * SEGMENT_BAND_VARIANTS) + 0.5) / SEGMENT_BAND_VARIANTS;
                    float bandV = min(bandHeight * segCount / SEGMENT_MAX_COUNT, 0.999);
                    return vec2(bandU, bandV);
                }
                return vec2(inU, 1.0 - height);
            }

            float skyWindResponse(uint packedLight) {
                return clamp(float((packedLight >> 16u) & 0xFFFFu) / MAX_LIGHTMAP_SKY, 0.0, 1.0);
            }

            vec3 animateBlade(vec3 inputPos, vec4 inputColor, vec4 inputNormal, uint packedLight,
                    bool isTop, vec2 inUv, out vec3 outColor, out vec2 outUv) {
                float windIntensity = max(uWindSpeed, 0.0) * skyWindResponse(packedLight);
                float windAmount = clamp(windIntensity, 0.0, 1.0);
                float noiseBias = clamp(windIntensity / MAX_WIND_INTENSITY, 0.0, 1.0);
                vec2 windDir = length(uWindDir) > 0.001 ? normalize(uWindDir) : vec2(1.0, 0.0);

                vec3 pos = inputPos + uModelOffset;
                float height = clamp(inputNormal.z, 0.0, 1.0);
                float packedBladeData = floor(inputColor.a * 255.0 + 0.5);
                float rightSide = step(128.0, packedBladeData);
                float sideSign = mix(-1.0, 1.0, rightSide);
                float bladeDataWithoutSide = packedBladeData - rightSide * 128.0;
                float heightClass = floor(bladeDataWithoutSide / 32.0);
                float angleBucket = bladeDataWithoutSide - heightClass * 32.0;
                float sideAngle = angleBucket / 31.0 * PI2;
                vec2 originalSideDir = vec2(cos(sideAngle), sin(sideAngle));
                vec2 noiseCoord = inputNormal.xy * 0.5 + 0.5;

                float heightNoise = stationaryHeightNoise(noiseCoord);
                vec2 clumpCoord = noiseCoord * CLUMP_COORD_SCALE;
                vec3 clump = sampleClump(clumpCoord);
                float clumpInfluence = 0.6 + 0.4 * (1.0 - smoothstep(0.25, 0.85, clump.z));
                float clumpWidthMultiplier = mix(1.0, mix(CLUMP_WIDTH_MIN, CLUMP_WIDTH_MAX, smoothstep(0.0, 1.0, clump.y)), clumpInfluence);
                // Regional length comes from the stationary height noise alone.
                float heightMultiplier = mix(HEIGHT_NOISE_SHORT_MULTIPLIER, HEIGHT_NOISE_TALL_MULTIPLIER, heightNoise);
                // Short grass/fern (heightClass 1) render at grass-field height; only tall grass stays taller.
                float bladeLengthMultiplier = heightClass < 1.5 ? 1.0 : TALL_PLANT_LENGTH_MULTIPLIER;
                float baseBladeLength = uVisualBladeHeight * bladeLengthMultiplier;
                float bladeHeightRandom = hash2D(noiseCoord + vec2(angleBucket * 0.071, heightClass * 13.37));
                float shapedBladeRandom = smoothstep(0.0, 1.0, bladeHeightRandom);
                float perBladeHeightMultiplier = mix(PER_BLADE_HEIGHT_MIN, PER_BLADE_HEIGHT_MAX, shapedBladeRandom);
                float perBladeWidthMultiplier = mix(1.0 + PER_BLADE_WIDTH_COMPENSATION, 1.0 - PER_BLADE_WIDTH_COMPENSATION, shapedBladeRandom);
                float regionalWidth = mix(HEIGHT_NOISE_THIN_WIDTH, 1.0, heightNoise) * clumpWidthMultiplier * perBladeWidthMultiplier;
                // uHeightVariation is the user height-variation scale: 1.0 = default, 0 = uniform blades (mirrors grass_blades.vsh).
                float totalExtraLength = (baseBladeLength * (heightMultiplier - 1.0) * REGIONAL_LENGTH_FRACTION
                        + baseBladeLength * (perBladeHeightMultiplier - 1.0)) * uHeightVariation;
                // Clamp before displacing: at high uHeightVariation the (negative) terms exceed
                // -1x baseBladeLength and the blade inverts below the block. Mirrors grass_blades.vsh.
                float bladeLength = max(baseBladeLength + totalExtraLength, MIN_BLADE_LENGTH);
                totalExtraLength = bladeLength - baseBladeLength;
                pos.y += totalExtraLength * height;

                float bakedWidth = bladeWidth(height, BAKED_TIP_WIDTH, 1.0);
                vec3 sourceCenter = pos;
                sourceCenter.xz -= originalSideDir * sideSign * bakedWidth;

                float windNoise = sampleNoise(noiseCoord * uNoiseScale + uNoiseScroll);
                // Brightness shimmer driver: the raw scrolling field, shaped. Must mirror
                // grass_blades.vsh -- see the note there on why this is not windForceMagnitude.
                float shapedWave = clamp((windNoise - COLOR_WAVE_BIAS) * COLOR_WAVE_CONTRAST + COLOR_WAVE_BIAS, 0.0, 1.0);
                float colorWave = smoothstep(-COLOR_WAVE_SOFTNESS, 1.0 + COLOR_WAVE_SOFTNESS, shapedWave);
                float localWind = mix(windNoise, 1.0, noiseBias);
                float leanRandom = mix(hash2D(noiseCoord + vec2(43.17, 11.91)), clump.y, CLUMP_LEAN_COHESION * clumpInfluence);
                float leanResponse = mix(LEAN_RESPONSE_MIN, LEAN_RESPONSE_MAX, leanRandom);
                float resistedWind = localWind * windAmount * leanResponse;
                float windRotation = clamp(resistedWind, 0.0, 1.0) * MAX_ROTATION_RADIANS;

                vec2 trailUv = (sourceCenter.xz - uTrailParams.xy) * uTrailParams.z;
                vec2 trailInside = step(vec2(0.0), trailUv) * step(trailUv, vec2(1.0));
                float trailMask = trailInside.x * trailInside.y * step(0.5, uHasTrail);
                vec4 trailSample = sampleTrail(trailUv);
                vec2 trailDir = trailSample.rg * 2.0 - 1.0;
                float trailDirLength = length(trailDir);
                trailDir = trailDirLength > 0.001 ? trailDir / trailDirLength : windDir;
                float trailStrength = trailSample.b * trailMask * uTrailParams.w;
                float trailEffect = clamp(trailStrength, 0.0, 1.0);

                float trailWindMultiplier = 1.0 - trailEffect * TRAIL_WIND_SUPPRESSION;
                resistedWind *= trailWindMultiplier;
                windRotation *= trailWindMultiplier;
                float trailRotation = trailEffect * MAX_ROTATION_RADIANS;

                // Resting tuft: lean each blade toward its clump centre so a clump reads as a rounded
                // mound instead of every blade curving the same way. Wind takes over as it rises.
                vec2 toClumpCenter = clumpToCenterDir(clumpCoord);
                float curvedClumpDistance = pow(clamp(clump.z, 0.0, 1.0), CLUMP_INWARD_DISTANCE_CURVE);
                float inwardRotation = curvedClumpDistance * CLUMP_INWARD_ROTATION * (1.0 - windAmount);

                vec2 leanVector = windDir * windRotation + trailDir * trailRotation
                        + toClumpCenter * inwardRotation;
                float leanLength = length(leanVector);
                float rotation = clamp(leanLength, 0.0, MAX_ROTATION_RADIANS);
                float activeRotation = windRotation + trailRotation;
                float trailDirectionMix = trailRotation / max(activeRotation, 0.0001);
                vec2 activeDir = mixDirection(windDir, trailDir, trailDirectionMix);
                float restDirLength = length(toClumpCenter);
                vec2 restDir = restDirLength > 0.001 ? toClumpCenter / restDirLength : activeDir;
                float activeDirectionMix = activeRotation / max(inwardRotation + activeRotation, 0.0001);
                vec2 leanDir = mixDirection(restDir, activeDir, activeDirectionMix);
                vec2 crossLeanDir = vec2(-leanDir.y, leanDir.x);
                float windForceMagnitude = clamp(max(resistedWind, trailEffect), 0.0, 1.0);

                // Snap to a per-blade grid so a short blade's spare quads collapse; the bezier climbs
                // in geoHeight so collapsed verts coincide. Root reconstruction below keeps true height.
                float geoSegments = clamp(floor(bladeLength / GEO_MIN_QUAD_HEIGHT), 1.0, GEO_MAX_SEGMENTS);
                float geoHeight = floor(height * geoSegments + 0.5) / geoSegments;
                // Both styles draw a constant-width strip; the silhouette comes from the shape
                // texture's alpha, not geometry. Must mirror grass_blades.vsh's drawnWidth so the
                // compute and vertex-shader paths produce identical blades. Centerline recovery
                // above used the baked (tapered) width so the spine doesn't drift.
                float drawnWidth = uSegmented > 0.5
                        ? BAKED_SEGMENTED_WIDTH * uBladeWidth
                        : BAKED_BASE_WIDTH * uBladeWidth * TAPERED_WIDTH_SCALE;
                float finalWidth = drawnWidth * regionalWidth;

                float animationBladeLength = max(bladeLength,
                        DEFAULT_ANIMATION_BLADE_LENGTH * bladeLengthMultiplier);
                vec3 basePoint = sourceCenter;
                basePoint.y -= bladeLength * height;
                float bendEligibility = smoothstep(BEND_MIN_HEIGHT_NOISE, BEND_FULL_HEIGHT_NOISE, heightNoise);
                bendEligibility = max(bendEligibility, step(0.5, heightClass));
                float windCurveRotation = WIND_CURVE_ROTATION * windCurveResponse(rotation) * bendEligibility;
                windCurveRotation *= 1.0 - trailEffect * TRAIL_CURVE_SUPPRESSION;
                float restCurveRandom = mix(hash2D(noiseCoord + vec2(7.13, 91.77)), clump.x, CLUMP_REST_COHESION * clumpInfluence);
                float restCurveFade = 1.0 - smoothstep(0.0, REST_CURVE_FADE_END, windForceMagnitude);
                float restCurveRotation = mix(REST_CURVE_ROTATION_MIN, REST_CURVE_ROTATION_MAX, restCurveRandom) * restCurveFade * (bendEligibility + 0.25);
                restCurveRotation *= 1.0 - trailEffect * TRAIL_CURVE_SUPPRESSION;
                float tipRotation = rotation + windCurveRotation + restCurveRotation;
                vec3 tipPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
                        animationBladeLength, 1.0, tipRotation);

                float bendCalmness = 1.0 - smoothstep(0.25, 0.85, windForceMagnitude);
                float bendPhase = dot(noiseCoord, vec2(97.0, 151.0));
                // Per-blade flutter speed, so the field does not flutter in unison. Quantised to whole
                // steps of a shared base rate so blades keep a common period instead of drifting apart
                // as uFlutterPhase accumulates. Mirrors grass_blades.vsh.
                float speedRandom = hash2D(noiseCoord + vec2(angleBucket * 1.913 + 73.17, heightClass * 11.71 + 29.43));
                float speedStep = floor(mix(FLUTTER_SPEED_MIN_STEP, FLUTTER_SPEED_MAX_STEP + 1.0, speedRandom));
                float bend = sin(uFlutterPhase * (speedStep / FLUTTER_SPEED_STEPS) + bendPhase) * BEND_AMOUNT * animationBladeLength
                        * bendEligibility * bendCalmness;
                bend *= 1.0 - trailEffect * TRAIL_FLUTTER_SUPPRESSION;
                vec2 bendOffset = crossLeanDir * bend;
                vec3 lowerControlPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength, animationBladeLength,
                        BEND_LOWER_CONTROL_HEIGHT,
                        rotation + windCurveRotation * WIND_CURVE_LOWER_ROTATION_FRACTION + restCurveRotation * WIND_CURVE_LOWER_ROTATION_FRACTION);
                lowerControlPoint.xz += bendOffset * BEND_LOWER_CONTROL_FRACTION;
                vec3 upperControlPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength, animationBladeLength,
                        BEND_UPPER_CONTROL_HEIGHT,
                        rotation + windCurveRotation * WIND_CURVE_UPPER_ROTATION_FRACTION + restCurveRotation * WIND_CURVE_UPPER_ROTATION_FRACTION);
                upperControlPoint.xz += bendOffset * BEND_UPPER_CONTROL_FRACTION;
                tipPoint.xz += bendOffset * BEND_TIP_FRACTION;

                vec3 bladeCenter = cubicBezier(basePoint, lowerControlPoint, upperControlPoint, tipPoint, geoHeight);
                vec2 visualSideDir = cameraFacingSideDir(sourceCenter, originalSideDir, height);
                vec3 outputPos = bladeCenter;
                outputPos.xz += visualSideDir * sideSign * finalWidth;

                // Flat per-quad band keyed to the drawn (snapped) height of the quad's BOTTOM vertex, so
                // both verts of a quad resolve to one band. Top verts (isTop) step back one baked quad
                // first, then snap to the geo grid -- robust even when the geo grid is finer than the LOD.
                float segCount = clamp(floor(bladeLength / SEGMENT_MIN_BAND_HEIGHT), 1.0, SEGMENT_MAX_COUNT);
                float bakedQuadHeight = uSegments > 0 ? 1.0 / float(uSegments) : 1.0;
                float quadBottomHeight = isTop ? max(height - bakedQuadHeight, 0.0) : height;
                float bandHeight = floor(quadBottomHeight * geoSegments + 0.5) / geoSegments;
                outColor = shadeBlade(inputColor.rgb, geoHeight, colorWave);
                outUv = bladeShapeUv(noiseCoord, inUv.x, geoHeight, bandHeight, segCount);
                return outputPos - uModelOffset;
            }

            vec3 animatePlant(vec3 inputPos, vec4 inputColor, vec4 inputNormal, out vec3 outColor) {
                float windStrength = uWindSpeed;
                float bobStrength = max(windStrength, PLANT_IDLE_BOB_STRENGTH);
                vec2 windDir = length(uWindDir) > 0.001 ? normalize(uWindDir) : vec2(1.0, 0.0);
                vec3 pos = inputPos + uModelOffset;
                float height = clamp(inputNormal.z, 0.0, 1.0);
                vec2 noiseCoord = inputNormal.xy * 0.5 + 0.5;
                // Sample the trail once per plant, at the block CENTER -- never per vertex. The two
                // crossed sprites' corners sit at different XZ; sampling each independently shears
                // them apart. noiseCoord = frac(worldCenter / NOISE_TILE) is shared by every vertex,
                // so recover the block center in trail-field space and pick the representative
                // nearest this vertex (its own plant's center). Mirrors grass_plant.vsh.
                vec2 vertexTrail = pos.xz - uTrailParams.xy;
                vec2 centerMod = mod(NOISE_TILE * noiseCoord - uTrailNoiseOrigin, NOISE_TILE);
                vec2 plantCenter = vertexTrail
                        + mod(centerMod - vertexTrail + 0.5 * NOISE_TILE, NOISE_TILE)
                        - 0.5 * NOISE_TILE;
                vec2 trailUv = plantCenter * uTrailParams.z;
                vec2 trailInside = step(vec2(0.0), trailUv) * step(trailUv, vec2(1.0));
                float trailMask = trailInside.x * trailInside.y * step(0.5, uHasTrail);
                vec4 trailSample = sampleTrail(trailUv);
                vec2 trailDir = trailSample.rg * 2.0 - 1.0;
                float trailDirLength = length(trailDir);
                trailDir = trailDirLength > 0.001 ? trailDir / trailDirLength : windDir;
                float trailStrength = trailSample.b * trailMask * uTrailParams.w;
                float trailEffect = clamp(trailStrength, 0.0, 1.0);
                float trailWindMultiplier = 1.0 - trailEffect * TRAIL_WIND_SUPPRESSION;
                float windField = sampleNoise(noiseCoord * WIND_FIELD_SCALE + uNoiseScroll);
                float lean = PLANT_SWAY_BASE_LEAN + windField * PLANT_SWAY_GUST_RANGE;
                pos.xz += windDir * (lean * windStrength * trailWindMultiplier * height * height * PLANT_SWAY_STRENGTH);
                vec2 crossWindDir = vec2(-windDir.y, windDir.x);
                float phase = dot(noiseCoord, vec2(97.0, 151.0));
                float bob = sin(uPlantWavePhase + phase) * PLANT_BOB_STRENGTH * height * height;
                pos.xz += crossWindDir * (bob * bobStrength * trailWindMultiplier);
                pos.xz += trailDir * (trailStrength * height * height * PLANT_TRAIL_PUSH);
                outColor = clamp(inputColor.rgb * uBrightness, 0.0, 1.0);
                return pos - uModelOffset;
            }

            void main() {
                uint idx = gl_GlobalInvocationID.x;
                if (idx >= uint(uVertexCount)) return;
                uint b = idx * 8u;
                vec3 pos = vec3(uintBitsToFloat(inData[b]), uintBitsToFloat(inData[b + 1u]), uintBitsToFloat(inData[b + 2u]));
                vec4 color = unpackUnorm4x8(inData[b + 3u]);
                vec4 normal = unpackSnorm4x8(inData[b + 7u]);
                vec2 inUv = vec2(uintBitsToFloat(inData[b + 4u]), uintBitsToFloat(inData[b + 5u]));
                vec3 outColor;
                vec3 outPos;
                // Plants keep their atlas UV; blades get a shape-texture UV written below.
                vec2 outUv = inUv;
                if (uMode == MODE_PLANTS) {
                    outPos = animatePlant(pos, color, normal, outColor);
                } else {
                    // Blade vertices are stored 4 per quad in emit order (lower pair, then upper pair),
                    // so idx % 4 >= 2 marks the quad's top edge. Used for flat per-quad banding.
                    bool isTop = (idx % 4u) >= 2u;
                    outPos = animateBlade(pos, color, normal, inData[b + 6u], isTop, inUv, outColor, outUv);
                }
                outData[b] = floatBitsToUint(outPos.x);
                outData[b + 1u] = floatBitsToUint(outPos.y);
                outData[b + 2u] = floatBitsToUint(outPos.z);
                outData[b + 3u] = packUnorm4x8(vec4(outColor, 1.0));
                outData[b + 4u] = floatBitsToUint(outUv.x);
                outData[b + 5u] = floatBitsToUint(outUv.y);
                outData[b + 6u] = inData[b + 6u];
                outData[b + 7u] = packSnorm4x8(vec4(0.0, 1.0, 0.0, 0.0));
            }
            """;

    /**
     * Set true at the start of the first ensureInitialized call, before any check, so capability
     * probing, compiling and linking happen at most once; a failed attempt is never retried and
     * leaves program at 0 for the rest of the run.
     */
    private static boolean initialized;
    /**
     * One-shot guard for the info message in dispatch; only the first dispatch that gets as far as
     * binding buffers is reported.
     */
    private static boolean loggedFirstDispatch;
    /**
     * One-shot guard for the warning in logUnavailableOnce, so a caller that runs every frame
     * reports a missing compute path only once.
     */
    private static boolean loggedUnavailable;

    /**
     * Linked compute program name, or 0 when initialization has not run or has failed. Every entry
     * point tests it first, and it is assigned only after a successful link.
     */
    private static int program;
    /**
     * Uniform locations, cached once after linking. GL returns -1 for a name that is not an active
     * uniform, and glUniform calls with location -1 are silently ignored, so an unused uniform is
     * skipped rather than raising an error.
     */
    private static int locVertexCount;
    private static int locMode;
    /**
     * Set per dispatch. The shader adds this offset to each input position before animating and
     * subtracts it afterwards, so the output stays in the buffer's own space while noise, trail
     * and camera-distance math run in the offset space.
     */
    private static int locModelOffset;
    private static int locWindDir;
    private static int locNoiseScroll;
    private static int locFlutterPhase;
    private static int locPlantWavePhase;
    private static int locNoiseScale;
    private static int locWindSpeed;
    private static int locSegmented;
    /**
     * Per-section stacked-quad count. The shader turns it into the height fraction of one baked
     * quad, 1/segments, and falls back to a single full-height quad when the count is 0 or less.
     */
    private static int locSegments;
    private static int locVisualBladeHeight;
    private static int locBladeWidth;
    private static int locBrightness;
    private static int locBladeGradientBottom;
    private static int locBladeGradientTop;
    private static int locBladeGradientCurve;
    private static int locHeightVariation;
    /**
     * Sampler uniforms uNoise and uTrail hold texture unit indices (0 and 1), not texture names;
     * begin sets each one only when the matching texture is bound.
     */
    private static int locNoise;
    /**
     * Float flags that the shader treats as booleans with a 0.5 threshold. A value of 0 switches
     * to analytic hash noise and neutral clump values, or to a neutral, masked-off trail sample.
     */
    private static int locHasNoise;
    private static int locTrail;
    private static int locHasTrail;
    /**
     * Packed trail field: xy is the world origin, z the inverse world size and w the global
     * strength, all uploaded in begin.
     */
    private static int locTrailParams;
    private static int locTrailNoiseOrigin;

    /**
     * GL state captured in begin and put back in end. begin and end must therefore pair one to one
     * with no second begin in between, because a second begin would overwrite the saved values.
     */
    private static int previousProgram;
    /**
     * Records whether begin actually rebound unit 0 or unit 1, so that end restores only the units
     * it touched and then clears these flags.
     */
    private static boolean boundNoise;
    private static boolean boundTrail;
    /**
     * Active texture unit as it was at begin. Both branches of begin capture it, because end
     * restores it unconditionally.
     */
    private static int savedActiveUnit;
    /**
     * Textures that were bound on unit 0 and unit 1 before begin replaced them; each is meaningful
     * only while its matching bound flag is true.
     */
    private static int savedTexture0;
    private static int savedTexture1;

    /**
     * Holds only static state and static methods, so no instance is created.
     */
    private GrassComputeAnimator() {
    }

    /**
     * Triggers the one-time lazy initialization, which queries GL capabilities and compiles
     * shaders, so a GL context must be current on the calling thread. After the first call it only
     * reads program.
     */
    static boolean isAvailable() {
        ensureInitialized();
        // A nonzero program means the capability checks, the compile and the link all succeeded.
        return program != 0;
    }

    /** Warns once when compute animation is unavailable (ensureInitialized already logged why). */
    static void logUnavailableOnce() {
        // Runs initialization first so that program reflects the real outcome; the detailed reason
        // was already logged there, and this adds one warning for the user.
        ensureInitialized();
        // Warns only when the program really is missing, and sets the flag before logging so that
        // later per-frame calls stay silent.
        if (!loggedUnavailable && program == 0) {
            loggedUnavailable = true;
            LOGGER.warn("[grassiergrass] Iris shaderpack grass skipped because GPU compute animation is unavailable");
        }
    }

    /**
     * Binds the compute program and wind/scroll/trail uniforms, and binds the noise (unit 0) and trail
     * (unit 1) textures. Pair with {@link #end}. Does nothing when the program is unavailable.
     */
    static void begin(int noiseTexId, int trailTexId) {
        // With no program, nothing is saved or bound, which matches the early return in end.
        if (program == 0) {
            return;
        }
        // Remembers the caller's program so that end can put it back.
        previousProgram = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        // glUniform calls write to the program currently in use, so the compute program must be
        // bound before any of the uploads below.
        GL20C.glUseProgram(program);
        // Frame-wide values are uploaded once here, and the program keeps them across every
        // dispatch until the next begin, so dispatch sets only per-section uniforms. A wind vector
        // shorter than 0.001 makes the shader fall back to the +X direction.
        GL20C.glUniform2f(locWindDir, GrassShaderUniforms.windX(), GrassShaderUniforms.windZ());
        GL20C.glUniform2f(locNoiseScroll, GrassShaderUniforms.windNoiseScrollX(), GrassShaderUniforms.windNoiseScrollZ());
        // Drives blade flutter. Each blade's speed is a whole step from 58 to 70, out of 64, times
        // this phase rate, so all blades share a common period; a blade with step 64 advances its
        // sine at exactly this phase.
        GL20C.glUniform1f(locFlutterPhase, GrassShaderUniforms.windFlutterPhase());
        // Phase of the plant bob. A per-plant offset, dot(noiseCoord, (97, 151)), is added so
        // neighbouring plants do not bob in unison.
        GL20C.glUniform1f(locPlantWavePhase, GrassShaderUniforms.plantWavePhase());
        GL20C.glUniform1f(locNoiseScale, GrassShaderUniforms.noiseScale());
        // For blades, wind speed is scaled per vertex by the sky value from the light word over
        // 240, so a blade with sky value 0 gets no wind lean; blades clamp the result to 0..1,
        // while plants use the speed unclamped.
        GL20C.glUniform1f(locWindSpeed, GrassShaderUniforms.windSpeed());
        // Values above 0.5 select the segmented style: a constant strip width of 0.05 times
        // bladeWidth, segmented shading and banded shape UVs instead of tapered ones.
        GL20C.glUniform1f(locSegmented, GrassShaderUniforms.segmentedStyle());
        // Base blade length in blocks. Height classes 0 and 1 use it as is, and class 2 or above
        // is drawn at three times this value.
        GL20C.glUniform1f(locVisualBladeHeight, GrassShaderUniforms.visualBladeHeight());
        GL20C.glUniform1f(locBladeWidth, GrassShaderUniforms.bladeWidth());
        GL20C.glUniform1f(locBrightness, GrassShaderUniforms.brightness());
        GL20C.glUniform1f(locBladeGradientBottom, GrassShaderUniforms.bladeGradientBottom());
        GL20C.glUniform1f(locBladeGradientTop, GrassShaderUniforms.bladeGradientTop());
        GL20C.glUniform1f(locBladeGradientCurve, GrassShaderUniforms.bladeGradientCurve());
        // Scales the regional and per-blade length offsets. With base length 0.5, height noise 0
        // (multiplier 0.1) and per-blade factor 0.88, the offset is (0.5·-0.9·0.59 + 0.5·-0.12)·1
        // ≈ -0.326, giving a length of about 0.174 blocks. At a scale of 3 the offset is about
        // -0.977, so the length is clamped up to the 0.02 floor. At 0, every blade keeps 0.5.
        GL20C.glUniform1f(locHeightVariation, GrassShaderUniforms.heightVariation());

        // A texture name of 0 means no noise texture. The shader then uses analytic hash noise for
        // wind and height and returns 0.5 for every clump channel, which also makes the inward
        // clump lean zero.
        boundNoise = noiseTexId != 0;
        if (boundNoise) {
            // Saved before the first glActiveTexture call so that end can return to the caller's
            // active unit.
            savedActiveUnit = GL11C.glGetInteger(GL13C.GL_ACTIVE_TEXTURE);
            GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
            // Captures unit 0's current 2D binding only after selecting unit 0, because the
            // binding query reports the active unit.
            savedTexture0 = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, noiseTexId);
            // The sampler takes the unit index 0, matching the unit the noise texture was just
            // bound to.
            GL20C.glUniform1i(locNoise, 0);
            GL20C.glUniform1f(locHasNoise, 1.0f);
        } else {
            // The active unit is saved even without a noise texture, because end restores
            // savedActiveUnit unconditionally and would otherwise use a value left over from an
            // earlier begin.
            savedActiveUnit = GL11C.glGetInteger(GL13C.GL_ACTIVE_TEXTURE);
            GL20C.glUniform1f(locHasNoise, 0.0f);
        }

        // With no trail texture, the shader samples a neutral (0.5, 0.5, 0, 1) and also masks the
        // field off, so trail strength is 0 and blades keep the wind direction.
        boundTrail = trailTexId != 0;
        if (boundTrail) {
            // The trail field uses unit 1 so it does not disturb the noise binding on unit 0; its
            // previous binding is saved the same way as unit 0's.
            GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
            savedTexture1 = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, trailTexId);
            GL20C.glUniform1i(locTrail, 1);
            GL20C.glUniform1f(locHasTrail, 1.0f);
        } else {
            GL20C.glUniform1f(locHasTrail, 0.0f);
        }
        // Hands the active unit back at once. The noise and trail textures stay bound on units 0
        // and 1 for all dispatches until end.
        GL13C.glActiveTexture(savedActiveUnit);

        // Trail lookup uses uv = (xz - origin) · inverse size, masked to 0..1. With origin x 100,
        // inverse size 1/64 and a blade centre at x 132, u is 0.5; at x 170, u is about 1.09 and
        // the trail has no effect there. Strength w scales the sampled blue channel.
        GL20C.glUniform4f(locTrailParams, GrassShaderUniforms.trailOriginX(), GrassShaderUniforms.trailOriginZ(),
                GrassShaderUniforms.trailInverseWorldSize(), GrassShaderUniforms.trailStrength());
        // Used only by the plant branch. The noise coordinate holds the block centre modulo the
        // 32-block noise tile, and the shader subtracts this origin inside a mod-32 step, then
        // picks the copy nearest the vertex, so both crossed sprites of a plant sample the same
        // trail point.
        GL20C.glUniform2f(locTrailNoiseOrigin, GrassShaderUniforms.trailNoiseOriginX(),
                GrassShaderUniforms.trailNoiseOriginZ());
    }

    /**
     * Dispatches animation for one section: reads vertices from {@code input} and writes the animated
     * vertices to {@code output}. Skipped when either buffer has no GL handle.
     */
    static void dispatch(GpuBuffer input, GpuBuffer output, int vertexCount, int segments, float offX, float offY, float offZ, boolean plants) {
        // Nothing to do without a program or with a vertex count of 0 or less.
        if (program == 0 || vertexCount <= 0) {
            return;
        }
        // Raw GL buffer names are needed because the storage-buffer bindings below use plain GL
        // calls; a handle of 0 means the buffer has no GL object, and the section is skipped.
        int inHandle = GlBufferAccess.handle(input);
        int outHandle = GlBufferAccess.handle(output);
        if (inHandle == 0 || outHandle == 0) {
            return;
        }
        // Logged once, together with the handles, to show that the compute path is actually being
        // used.
        if (!loggedFirstDispatch) {
            loggedFirstDispatch = true;
            LOGGER.info("[grassiergrass] first Iris compute dispatch: vertices={}, inHandle={}, outHandle={}",
                    vertexCount, inHandle, outHandle);
        }
        // The group count below rounds up, so the shader compares each invocation index against
        // this count and returns early for the extra invocations.
        GL20C.glUniform1i(locVertexCount, vertexCount);
        // With 4 segments, one baked quad is 0.25 high. A top vertex at height 0.75 reads its band
        // from 0.5, the bottom of its own quad, and with 4 geometry segments that snaps to 0.5, so
        // both edges of a quad map to the same band.
        GL20C.glUniform1i(locSegments, segments);
        // Mode selects the branch in main. Plant vertices keep their UV, while blade vertices get
        // a shape-texture UV and depend on the emit order of four vertices per quad, lower pair
        // then upper pair, so a blade buffer must start on a quad boundary.
        GL20C.glUniform1i(locMode, plants ? MODE_PLANTS : MODE_BLADES);
        // The camera-facing turn of blade edges treats the origin of this offset space as the
        // horizontal camera position and fades out between 2 and 42 blocks from it.
        GL20C.glUniform3f(locModelOffset, offX, offY, offZ);
        // Binding points 0 and 1 match the shader's readonly InBuf and writeonly OutBuf. Each
        // invocation reads its eight-word slot from binding 0 and writes the same slot index in
        // binding 1, so the output buffer needs room for as many vertices as the input.
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 0, inHandle);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 1, outHandle);
        // One invocation per vertex, in groups of 64 rounded up: 100 vertices give (100 + 63) / 64
        // = 2 groups, or 128 invocations, of which 28 exit early. Dispatches are not fenced
        // against each other; the single barrier in end covers them all.
        GL43C.glDispatchCompute((vertexCount + 63) / 64, 1, 1);
    }

    /** Synchronizes dispatches, unbinds buffers/textures, and restores the previously bound program. */
    static void end() {
        // Matches the early return in begin, so no state is restored that begin never saved.
        if (program == 0) {
            return;
        }
        // Make the SSBO writes visible to vertex attribute fetches from the output buffer.
        GL42C.glMemoryBarrier(GL42C.GL_VERTEX_ATTRIB_ARRAY_BARRIER_BIT);
        // Clears both storage binding points so the section buffers are not left attached for
        // later GL users.
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 1, 0);
        // Restores only the units that begin rebound, selecting each unit first because texture
        // binds act on the active unit, then clears the flag for the next begin.
        if (boundNoise) {
            GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, savedTexture0);
            boundNoise = false;
        }
        if (boundTrail) {
            GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, savedTexture1);
            boundTrail = false;
        }
        // Restores the caller's active unit after the unit switches above, then the caller's
        // program, completing the state saved in begin.
        GL13C.glActiveTexture(savedActiveUnit);
        GL20C.glUseProgram(previousProgram);
    }

    private static void ensureInitialized() {
        // Initialization runs at most once per run, whether it succeeds or fails.
        if (initialized) {
            return;
        }
        // Marked before any check so that a failing probe, compile or link is not repeated on
        // every isAvailable call.
        initialized = true;
        // Without raw buffer handles, dispatch could not bind storage buffers, so this check is
        // required alongside the GL capability check.
        boolean handles = GlBufferAccess.isAvailable();
        // Needs LWJGL capabilities created for the GL context current on this thread.
        GLCapabilities caps = GL.getCapabilities();
        // Compute needs either core GL 4.3 or both the compute-shader and storage-buffer
        // extensions, because the shader uses both features.
        boolean computeCaps = caps.OpenGL43 || (caps.GL_ARB_compute_shader && caps.GL_ARB_shader_storage_buffer_object);
        // Capabilities are logged whatever the outcome, so the log shows why the compute path is
        // or is not used.
        LOGGER.info("[grassiergrass] GL caps: version='{}' glsl='{}' GL43={} ARB_compute={} ARB_ssbo={}",
                GL11C.glGetString(GL11C.GL_VERSION),
                GL11C.glGetString(GL20C.GL_SHADING_LANGUAGE_VERSION),
                caps.OpenGL43, caps.GL_ARB_compute_shader, caps.GL_ARB_shader_storage_buffer_object);
        // Leaves program at 0; logUnavailableOnce adds the warning for the user later.
        if (!handles || !computeCaps) {
            LOGGER.warn("[grassiergrass] compute animation unavailable (handles={}, computeCaps={})", handles, computeCaps);
            return;
        }

        // On a compile failure, the info log is reported and the shader object is deleted, leaving
        // program at 0.
        int shader = GL20C.glCreateShader(GL43C.GL_COMPUTE_SHADER);
        GL20C.glShaderSource(shader, COMPUTE_SOURCE);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == 0) {
            LOGGER.error("[grassiergrass] compute shader compile failed: {}", GL20C.glGetShaderInfoLog(shader));
            GL20C.glDeleteShader(shader);
            return;
        }

        // Links into a new program. The shader is deleted right after linking, because GL only
        // flags an attached shader for deletion and frees it once it is detached or its program is
        // deleted.
        int prog = GL20C.glCreateProgram();
        GL20C.glAttachShader(prog, shader);
        GL20C.glLinkProgram(prog);
        GL20C.glDeleteShader(shader);
        // A failed link deletes the program and, as with a compile failure, leaves program at 0
        // for the rest of the run.
        if (GL20C.glGetProgrami(prog, GL20C.GL_LINK_STATUS) == 0) {
            LOGGER.error("[grassiergrass] compute program link failed: {}", GL20C.glGetProgramInfoLog(prog));
            GL20C.glDeleteProgram(prog);
            return;
        }

        // Published only after a successful link, so the other methods never see a program that
        // cannot run.
        program = prog;
        // Locations are looked up by the exact uniform names in COMPUTE_SOURCE; a renamed or
        // unused uniform yields -1, and its upload becomes a silent no-op.
        locVertexCount = GL20C.glGetUniformLocation(program, "uVertexCount");
        locMode = GL20C.glGetUniformLocation(program, "uMode");
        locModelOffset = GL20C.glGetUniformLocation(program, "uModelOffset");
        locWindDir = GL20C.glGetUniformLocation(program, "uWindDir");
        locNoiseScroll = GL20C.glGetUniformLocation(program, "uNoiseScroll");
        locFlutterPhase = GL20C.glGetUniformLocation(program, "uFlutterPhase");
        locPlantWavePhase = GL20C.glGetUniformLocation(program, "uPlantWavePhase");
        locNoiseScale = GL20C.glGetUniformLocation(program, "uNoiseScale");
        locWindSpeed = GL20C.glGetUniformLocation(program, "uWindSpeed");
        locSegmented = GL20C.glGetUniformLocation(program, "uSegmented");
        locSegments = GL20C.glGetUniformLocation(program, "uSegments");
        locVisualBladeHeight = GL20C.glGetUniformLocation(program, "uVisualBladeHeight");
        locBladeWidth = GL20C.glGetUniformLocation(program, "uBladeWidth");
        locBrightness = GL20C.glGetUniformLocation(program, "uBrightness");
        locBladeGradientBottom = GL20C.glGetUniformLocation(program, "uBladeGradientBottom");
        locBladeGradientTop = GL20C.glGetUniformLocation(program, "uBladeGradientTop");
        locBladeGradientCurve = GL20C.glGetUniformLocation(program, "uBladeGradientCurve");
        locHeightVariation = GL20C.glGetUniformLocation(program, "uHeightVariation");
        // Sampler locations; begin writes the unit indices 0 and 1 into them only when a texture
        // was supplied.
        locNoise = GL20C.glGetUniformLocation(program, "uNoise");
        locHasNoise = GL20C.glGetUniformLocation(program, "uHasNoise");
        locTrail = GL20C.glGetUniformLocation(program, "uTrail");
        locHasTrail = GL20C.glGetUniformLocation(program, "uHasTrail");
        locTrailParams = GL20C.glGetUniformLocation(program, "uTrailParams");
        locTrailNoiseOrigin = GL20C.glGetUniformLocation(program, "uTrailNoiseOrigin");
        // Reached only when every earlier step has succeeded.
        LOGGER.info("[grassiergrass] GPU compute grass animation ready");
    }
}
