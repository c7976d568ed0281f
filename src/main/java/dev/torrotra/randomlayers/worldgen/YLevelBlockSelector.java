package dev.torrotra.randomlayers.worldgen;

import dev.torrotra.randomlayers.config.TerrainConfig;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Deterministic block selection based on Y-level.
 * Uses consistent seeding to ensure all blocks at the same Y-level get the same replacement block.
 */
public class YLevelBlockSelector {

    /**
     * Only calls with a dimension key fill this cache. Calls without one recompute every time.
     * Entries stay until the seed changes or clearCache runs, even if TerrainConfig's block lists
     * change.
     */
    private static final Map<ResourceKey<Level>, Map<Integer, Block>> yLevelBlockCache = new ConcurrentHashMap<>();
    private static volatile Long cachedWorldSeed = null;
    
    /**
     * Selects a block deterministically for a given Y-level using a seeded RNG,
     * without dimension-specific handling.
     * 
     * @param yLevel The Y-level to generate a block for
     * @param worldSeed The world seed for additional entropy
     * @return A deterministically selected Block
     */
    public static Block selectBlockForYLevel(int yLevel, long worldSeed) {
        return selectBlockForYLevel(yLevel, worldSeed, null);
    }

    /**
     * Selects a block deterministically for a given Y-level using a seeded RNG.
     * The same Y-level in the same dimension will always return the same block.
     * 
     * @param yLevel The Y-level to generate a block for
     * @param worldSeed The world seed for additional entropy
     * @param dimensionKey The dimension key for dimension-aware block selection
     * @return A deterministically selected Block
     */
    public static Block selectBlockForYLevel(int yLevel, long worldSeed, ResourceKey<Level> dimensionKey) {
        if (dimensionKey != null) {
            // Forced blocks are returned before the seed check and the cache, so they are never
            // cached.
            Block forcedBlock = TerrainConfig.getForcedBlock(dimensionKey, yLevel);
            if (forcedBlock != null) {
                return forcedBlock;
            }
        }

        // A different seed clears the entries for every dimension, so alternating between two
        // seeds recomputes on each switch.
        if (cachedWorldSeed == null || !cachedWorldSeed.equals(worldSeed)) {
            clearCache();
            cachedWorldSeed = worldSeed;
        }

        if (dimensionKey != null) {
            Map<Integer, Block> dimCache = yLevelBlockCache.get(dimensionKey);
            if (dimCache != null) {
                Block cachedBlock = dimCache.get(yLevel);
                if (cachedBlock != null) {
                    return cachedBlock;
                }
            }
        }

        List<Block> validBlocks = dimensionKey != null ? 
            TerrainConfig.getValidBlocksForEnvironment(dimensionKey) : 
            TerrainConfig.getValidBlocks();

        // An empty list throws rather than selecting, so each environment needs at least one valid
        // block.
        if (validBlocks.isEmpty()) {
            throw new IllegalStateException("No valid blocks available for Y-level generation!");
        }

        long blockSeed = generateSeedFromYLevel(yLevel, worldSeed, dimensionKey);
        Random rng = new Random(blockSeed);

        // The index is in [0, size), so the same seed keeps the same block only while the list's
        // order and size stay the same.
        int blockIndex = rng.nextInt(validBlocks.size());
        Block selectedBlock = validBlocks.get(blockIndex);

        if (dimensionKey != null) {
            yLevelBlockCache.computeIfAbsent(dimensionKey, k -> new ConcurrentHashMap<>()).put(yLevel, selectedBlock);
        }

        return selectedBlock;
    }
    
    /**
     * Generates a deterministic but well-distributed seed for a Y-level.
     * Uses a combination of world seed, Y-level, and dimension to ensure
     * different Y-levels produce different seeds, and different dimensions have different patterns.
     * 
     * @param yLevel The Y-level
     * @param worldSeed The world seed
     * @param dimensionKey The dimension key (can be null)
     * @return A seed for this Y-level
     */
    private static long generateSeedFromYLevel(int yLevel, long worldSeed, ResourceKey<Level> dimensionKey) {
        long combinedSeed = worldSeed;

        // Incorporate Y-level
        combinedSeed ^= (yLevel * 486187739L);

        // Incorporate dimension hash to ensure different dimensions have different patterns
        if (dimensionKey != null) {
            // The int hashCode is sign-extended to long before the multiplication.
            long dimHash = dimensionKey.m_135782_().toString().hashCode();
            combinedSeed ^= (dimHash * 982451653L);
        }

        // These shifts and multiplies spread the high bits into the low 48 bits that Random keeps,
        // so neighbouring Y values give unrelated sequences.
        combinedSeed ^= (combinedSeed >>> 33);
        combinedSeed *= 0xff51afd7ed558ccdL;
        combinedSeed ^= (combinedSeed >>> 33);
        combinedSeed *= 0xc4ceb9fe1a85ec53L;
        combinedSeed ^= (combinedSeed >>> 33);

        return combinedSeed;
    }

    /**
     * Clears the cached selections and the remembered world seed.
     */
    public static void clearCache() {
        yLevelBlockCache.clear();
        // The seed is reset as well, so the next call records whichever seed it receives.
        cachedWorldSeed = null;
    }

    /**
     * Returns the number of cached selections across all dimensions.
     */
    public static int getCacheSize() {
        // Only dimension-keyed entries are counted, since selections without a dimension are never
        // cached.
        return yLevelBlockCache.values().stream()
            .mapToInt(Map::size)
            .sum();
    }
}
