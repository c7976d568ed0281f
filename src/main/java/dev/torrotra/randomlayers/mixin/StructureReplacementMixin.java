/*
 * After a chunk's features are generated, walks each section layer by layer and overwrites
 * positions with one block per Y level from YLevelBlockSelector, keyed by world seed and
 * dimension. RandomLayersConfig flags gate the pass and decide what is kept: block-entity states,
 * a fixed set of critical blocks, and one block type in the bottom five layers. Grass and listed
 * plant ids are cleared rather than replaced, and one selected block type is swapped for a
 * fallback beside water. Writes go straight into section storage; only the water check reads
 * through the world.
 */
package dev.torrotra.randomlayers.mixin;

import dev.torrotra.randomlayers.config.RandomLayersConfig;
import dev.torrotra.randomlayers.worldgen.YLevelBlockSelector;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to intercept world generation and replace blocks by Y-level.
 * Targets the ChunkGenerator phase where features and structures are placed.
 */
@Mixin(ChunkGenerator.class)
public class StructureReplacementMixin {

    /**
     * Runs at the end of feature generation to replace blocks by Y-level.
     */
    @Inject(method = "generateFeatures", at = @At("TAIL"))
    private void randomlayers$replaceStructures(WorldGenLevel world, ChunkAccess chunk, StructureManager structureManager, CallbackInfo ci) {
        // Seed and dimension are read once per chunk; the selector clears its cache whenever the
        // seed it receives changes.
        long worldSeed = world.m_6018_().m_7328_();
        ResourceKey<Level> dimensionKey = world.m_6018_().m_46472_();

        replaceBlocksByYLevel(world, chunk, worldSeed, dimensionKey);
    }

    /**
     * Replaces blocks in a chunk based on their Y-level using section-based access.
     */
    private static void replaceBlocksByYLevel(WorldGenLevel world, ChunkAccess chunk, long worldSeed, ResourceKey<Level> dimensionKey) {
        RandomLayersConfig config = RandomLayersConfig.INSTANCE;

        // With replaceStructures off the chunk is left as generated, before any section is read.
        if (!config.replaceStructures) {
            return;
        }

        if (!config.isDimensionEnabled(dimensionKey)) {
            return;
        }

        LevelChunkSection[] sections = chunk.m_7103_();
        ChunkPos chunkPos = chunk.m_7697_();

        int startX = chunkPos.m_45604_();
        int startZ = chunkPos.m_45605_();

        // Section Y comes from chunk.m_151568_ per index, so index 0 need not sit at Y 0: a
        // section Y of -4 gives minYInSection -64, covering Y -64 to -49.
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            LevelChunkSection section = sections[sectionIndex];

            if (section == null || section.m_188008_()) {
                continue;
            }

            int sectionY = chunk.m_151568_(sectionIndex);
            int minYInSection = sectionY * 16;

            for (int localY = 0; localY < 16; localY++) {
                int actualY = minYInSection + localY;

                // Keeps actualY within the half-open range from chunk.m_141937_() up to
                // chunk.m_151558_().
                if (actualY < chunk.m_141937_() || actualY >= chunk.m_151558_()) {
                    continue;
                }

                // Chosen once per layer, outside the X/Z loops: the selector returns the same
                // block for the same Y, seed and dimension, so this saves 256 lookups and keeps
                // the layer uniform.
                Block targetBlock = YLevelBlockSelector.selectBlockForYLevel(actualY, worldSeed, dimensionKey);
                BlockState targetState = targetBlock.m_49966_();

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        BlockState currentState = section.m_62982_(localX, localY, localZ);

                        boolean isBlockEntity = currentState.m_155947_();
                        // A block-entity state is kept if either preserve flag is set, so it
                        // reaches the replacement code below only with both flags off.
                        if (currentState.m_60795_() || (isBlockEntity && (config.preserveAllBlockEntities || config.preserveBlockEntityBlocks))) {
                            continue;
                        }

                        // Leave critical vanilla states untouched.
                        if (config.preserveVanillaCriticalBlocks && isVanillaCriticalState(currentState)) {
                            // With this flag on, the bottom-layer rule below never fires, since
                            // isVanillaCriticalState already matches the block type that rule
                            // tests.
                            continue;
                        }

                        // Keep bedrock in the bottom five layers.
                        if (config.preserveBottomBedrockOnly
                            && currentState.m_60713_(Blocks.f_50752_)
                            && actualY <= chunk.m_141937_() + 4) {
                            // With a lower bound of -64 the kept band is Y -64 to -60; the same
                            // block higher up is replaced like any other state.
                            continue;
                        }

                        // Short grass is tested first, so it survives only in the dimension equal
                        // to Level.f_46430_; in any other dimension it falls into the next branch
                        // and is cleared.
                        if (isShortGrass(currentState) && Level.f_46430_.equals(dimensionKey)) {
                            // Short grass in this dimension is left as it is.
                            continue;
                        } else if (isTallFlowerLike(currentState) || isShortGrass(currentState) || isShortDryGrass(currentState) || currentState.m_60713_(Blocks.f_50036_)) {

                            if (isBlockEntity) {
                                BlockPos worldPos = new BlockPos(startX + localX, actualY, startZ + localZ);
                                chunk.m_8114_(worldPos);
                            }

                            // Matched positions get the default state of Blocks.f_50016_ instead
                            // of the layer block.
                            section.m_62991_(localX, localY, localZ, Blocks.f_50016_.m_49966_(), false);
                            continue;
                        }

                        BlockPos worldPos = new BlockPos(startX + localX, actualY, startZ + localZ);

                        // Swap the selected block for a fallback where it would touch water.
                        BlockState placedState = targetState;
                        // Only one selected block type triggers the six neighbour reads;
                        // placedState changes for this position alone, and targetState stays as
                        // chosen for the rest of the layer.
                        if (targetState.m_60713_(Blocks.f_50033_) && isAdjacentToWater(world, worldPos)) {
                            placedState = Blocks.f_50069_.m_49966_();
                        }

                        if (isBlockEntity) {
                            chunk.m_8114_(worldPos);
                        }

                        section.m_62991_(localX, localY, localZ, placedState, false);
                    }
                }
            }
        }
    }

    /**
     * Reads the six face neighbours through world, so positions on a chunk edge look across the
     * border; returns on the first match, else false.
     */
    private static boolean isAdjacentToWater(WorldGenLevel world, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos adjacentPos = pos.m_121945_(direction);
            BlockState adjacentState = world.m_8055_(adjacentPos);
            if (adjacentState.m_60713_(Blocks.f_49990_)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isShortDryGrass(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return id != null && "minecraft".equals(id.m_135827_()) && "short_dry_grass".equals(id.m_135815_());
    }

    /**
     * Matching is by registry id, so only the minecraft namespace counts; a null id or another
     * namespace returns false before any path is compared.
     */
    private static boolean isShortGrass(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id == null || !"minecraft".equals(id.m_135827_())) {
            return false;
        }
        // Also match the legacy "grass" id.
        return "short_grass".equals(id.m_135815_()) || "grass".equals(id.m_135815_());
    }

    /**
     * A block from another namespace with one of these paths is not matched.
     */
    private static boolean isTallFlowerLike(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id == null || !"minecraft".equals(id.m_135827_())) {
            return false;
        }
        String path = id.m_135815_();
        return "sunflower".equals(path)
            || "lilac".equals(path)
            || "rose_bush".equals(path)
            || "peony".equals(path)
            || "tall_grass".equals(path)
            || "large_fern".equals(path);
    }

    /**
     * Eight fixed block types; the list includes the block the clearing branch writes and the
     * block the bottom-layer rule keeps.
     */
    private static boolean isVanillaCriticalState(BlockState state) {
        return state.m_60713_(Blocks.f_50087_)
            || state.m_60713_(Blocks.f_50325_)
            || state.m_60713_(Blocks.f_50258_)
            || state.m_60713_(Blocks.f_49990_)
            || state.m_60713_(Blocks.f_49991_)
            || state.m_60713_(Blocks.f_50085_)
            || state.m_60713_(Blocks.f_50752_)
            || state.m_60713_(Blocks.f_50016_);
    }
}
