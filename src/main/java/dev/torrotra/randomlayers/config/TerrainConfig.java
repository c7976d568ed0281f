/*
 * Decides which blocks the layer generator may place and keeps fixed per-height overrides.
 * Candidates come from the block registry and must pass a global blacklist built once in the
 * static initializer, the user filters in RandomLayersConfig.INSTANCE, an optional per-dimension
 * blacklist, and a check that the block's default state has a full shape. Results are cached once
 * globally and once per dimension key; blacklist edits drop the affected cache and
 * RandomLayersConfig.reloadCaches drops both, so lists are recomputed on next use. Forced blocks
 * live in a separate map from dimension and Y to block that cache clearing never touches.
 */
package dev.torrotra.randomlayers.config;

import dev.torrotra.randomlayers.RandomLayersCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TerrainConfig {

    /**
     * Filled during class initialization from explicit entries, optional id lookups and a
     * name-based scan; later additions come only through addToBlacklist.
     */
    private static final Set<Block> BLACKLISTED_BLOCKS = new HashSet<>();

    /**
     * Keyed by dimension; a dimension with no entry has no extra exclusions.
     */
    private static final Map<ResourceKey<Level>, Set<Block>> ENVIRONMENT_BLACKLISTS = new HashMap<>();

    /**
     * Dimension to Y level to block; inner maps are removed once emptied, so an absent dimension
     * means no forced heights.
     */
    private static final Map<ResourceKey<Level>, Map<Integer, Block>> FORCED_BLOCKS = new HashMap<>();

    /**
     * Null means not yet computed; getValidBlocks fills it lazily and clearCachedValidBlocks
     * resets it.
     */
    private static List<Block> cachedValidBlocks = null;
    /**
     * These lists also apply the dimension blacklist, and one is stored for every key requested,
     * including keys with no blacklist.
     */
    private static final Map<ResourceKey<Level>, List<Block>> cachedValidBlocksByEnvironment = new ConcurrentHashMap<>();
    
    static {
        BLACKLISTED_BLOCKS.add(Blocks.f_50016_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50627_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50626_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50752_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50375_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50089_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50090_);
        BLACKLISTED_BLOCKS.add(Blocks.f_152480_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50454_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50678_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50272_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50448_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50447_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50677_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50491_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50490_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50257_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50258_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50446_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50273_);
        BLACKLISTED_BLOCKS.add(Blocks.f_220863_);
        BLACKLISTED_BLOCKS.add(Blocks.f_152474_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50142_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50085_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50083_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50084_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50628_);
        BLACKLISTED_BLOCKS.add(Blocks.f_49990_);
        BLACKLISTED_BLOCKS.add(Blocks.f_49991_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50260_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50322_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50323_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50324_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50616_);
        BLACKLISTED_BLOCKS.add(Blocks.f_220833_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50094_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50091_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50620_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50619_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50625_);
        BLACKLISTED_BLOCKS.add(Blocks.f_271439_);
        BLACKLISTED_BLOCKS.add(Blocks.f_276445_);

        // Looked up by id so that ids missing from the running registry are skipped instead of
        // failing class initialization.
        addOptionalBlacklist("trial_spawner");
        addOptionalBlacklist("vault");
        addOptionalBlacklist("crafter");

        addOptionalBlacklist("test_block");
        addOptionalBlacklist("test_instance_block");

        // Scans only the blocks registered at the moment this class initializes; blocks registered
        // afterwards are never run through this name test.
        BuiltInRegistries.f_256975_.m_123024_()
            .filter(TerrainConfig::shouldBlacklistByType)
            .forEach(BLACKLISTED_BLOCKS::add);
        
        BLACKLISTED_BLOCKS.add(Blocks.f_49992_);
        BLACKLISTED_BLOCKS.add(Blocks.f_49993_);
        BLACKLISTED_BLOCKS.add(Blocks.f_49994_);

        BLACKLISTED_BLOCKS.add(Blocks.f_271439_);
        BLACKLISTED_BLOCKS.add(Blocks.f_276445_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50322_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50323_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50324_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50260_);
        BLACKLISTED_BLOCKS.add(Blocks.f_50616_);
        
        // Runs last in the static initializer, so the dimension sets exist before any static
        // method of the class can be called from outside.
        initializeEnvironmentBlacklists();
    }
    
    private static void initializeEnvironmentBlacklists() {
        Set<Block> netherBlacklist = new HashSet<>();
        netherBlacklist.add(Blocks.f_50126_);
        netherBlacklist.add(Blocks.f_50354_);
        netherBlacklist.add(Blocks.f_50568_);
        netherBlacklist.add(Blocks.f_50125_);
        netherBlacklist.add(Blocks.f_50127_);
        netherBlacklist.add(Blocks.f_152499_);
        netherBlacklist.add(Blocks.f_50077_);
        ENVIRONMENT_BLACKLISTS.put(Level.f_46429_, netherBlacklist);

        Set<Block> endBlacklist = new HashSet<>();
        endBlacklist.add(Blocks.f_50134_);
        endBlacklist.add(Blocks.f_49990_);
        endBlacklist.add(Blocks.f_50136_);
        endBlacklist.add(Blocks.f_50699_);
        endBlacklist.add(Blocks.f_50690_);
        ENVIRONMENT_BLACKLISTS.put(Level.f_46430_, endBlacklist);

        // Mutable so that entries can be added or removed later
        ENVIRONMENT_BLACKLISTS.put(Level.f_46428_, new HashSet<>(Set.of(
            Blocks.f_49991_,
            Blocks.f_50077_
        )));
    }
    
    /**
     * Applies the global blacklist, the user filter and the shape check, but no dimension
     * blacklist. The list is computed once and the same object is returned on every call until a
     * cache clear.
     */
    public static List<Block> getValidBlocks() {
        if (cachedValidBlocks == null) {
            cachedValidBlocks = BuiltInRegistries.f_256975_.m_123024_()
                .filter(block -> !BLACKLISTED_BLOCKS.contains(block))
                .filter(TerrainConfig::isAllowedByUserConfig)
                .filter(TerrainConfig::isFullSolidBlock)
                .collect(Collectors.toList());
            
            RandomLayersCore.LOGGER.info("Cached {} valid solid blocks for layer generation", cachedValidBlocks.size());
        }
        return cachedValidBlocks;
    }
    
    private static boolean isFullSolidBlock(Block block) {
        // These blocks always count as full solid blocks, regardless of their shape
        if (block == Blocks.f_49990_ || block == Blocks.f_49991_ || block == Blocks.f_50135_) {
            return true;
        }
        
        // Only the default state is judged, queried at the origin in an empty getter, so the
        // result cannot depend on other states or surrounding blocks.
        BlockState state = block.m_49966_();
        VoxelShape shape = state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
        
        // Requires equality with the shape from Shapes.m_83144_(); any other shape fails.
        return shape.equals(Shapes.m_83144_());
    }
    
    public static boolean isBlacklisted(Block block) {
        return BLACKLISTED_BLOCKS.contains(block);
    }

    /**
     * Clears the global list and every per-dimension list, since all of them exclude globally
     * blacklisted blocks.
     */
    public static void addToBlacklist(Block block) {
        BLACKLISTED_BLOCKS.add(block);
        clearCachedValidBlocks();
    }
    

    /**
     * Creates the dimension's set on first use and drops only that dimension's cached list.
     */
    public static void addToEnvironmentBlacklist(ResourceKey<Level> dimensionKey, Block block) {
        ENVIRONMENT_BLACKLISTS.computeIfAbsent(dimensionKey, k -> new HashSet<>()).add(block);
        clearCachedValidBlocksForEnvironment(dimensionKey);
    }
    
    /**
     * Does nothing when the dimension has no set; otherwise the cached list is dropped even if the
     * block was not in the set.
     */
    public static void removeFromEnvironmentBlacklist(ResourceKey<Level> dimensionKey, Block block) {
        Set<Block> blacklist = ENVIRONMENT_BLACKLISTS.get(dimensionKey);
        if (blacklist != null) {
            blacklist.remove(block);
            clearCachedValidBlocksForEnvironment(dimensionKey);
        }
    }
    
    /**
     * False when the dimension has no blacklist set.
     */
    public static boolean isBlacklistedInEnvironment(ResourceKey<Level> dimensionKey, Block block) {
        Set<Block> blacklist = ENVIRONMENT_BLACKLISTS.get(dimensionKey);
        return blacklist != null && blacklist.contains(block);
    }


    /**
     * Replaces any block already forced at the same height; the block is stored without passing
     * through the blacklists or the shape check.
     */
    public static void setForcedBlock(ResourceKey<Level> dimensionKey, int yLevel, Block block) {
        FORCED_BLOCKS.computeIfAbsent(dimensionKey, k -> new HashMap<>()).put(yLevel, block);
        RandomLayersCore.LOGGER.info("Forced block {} at Y={} in dimension {}", block, yLevel, dimensionKey.m_135782_());
    }
    
    /**
     * Null when neither the dimension nor the height has an entry.
     */
    public static Block getForcedBlock(ResourceKey<Level> dimensionKey, int yLevel) {
        Map<Integer, Block> forcedBlocks = FORCED_BLOCKS.get(dimensionKey);
        return forcedBlocks != null ? forcedBlocks.get(yLevel) : null;
    }
    
    /**
     * Removing the last height also removes the dimension's map, keeping the rule that an absent
     * dimension has no forced heights.
     */
    public static void removeForcedBlock(ResourceKey<Level> dimensionKey, int yLevel) {
        Map<Integer, Block> forcedBlocks = FORCED_BLOCKS.get(dimensionKey);
        if (forcedBlocks != null) {
            forcedBlocks.remove(yLevel);

            if (forcedBlocks.isEmpty()) {
                FORCED_BLOCKS.remove(dimensionKey);
            }
        }
    }

    /**
     * Drops every forced height for the dimension at once; an unknown key is a no-op.
     */
    public static void clearForcedBlocksForDimension(ResourceKey<Level> dimensionKey) {
        FORCED_BLOCKS.remove(dimensionKey);
    }

    /**
     * computeIfAbsent builds the list once per key and the blacklist set is read inside it, so
     * later set edits take effect only after that key's entry is removed. With no set for the key,
     * the result holds the same blocks as getValidBlocks.
     */
    public static List<Block> getValidBlocksForEnvironment(ResourceKey<Level> dimensionKey) {
        return cachedValidBlocksByEnvironment.computeIfAbsent(dimensionKey, k -> {
            Set<Block> environmentBlacklist = ENVIRONMENT_BLACKLISTS.get(k);
            
            List<Block> validBlocks = BuiltInRegistries.f_256975_.m_123024_()
                .filter(block -> !BLACKLISTED_BLOCKS.contains(block))
                .filter(TerrainConfig::isAllowedByUserConfig)
                .filter(block -> environmentBlacklist == null || !environmentBlacklist.contains(block))
                .filter(TerrainConfig::isFullSolidBlock)
                .collect(Collectors.toList());
            
            RandomLayersCore.LOGGER.info("Cached {} valid solid blocks for dimension {}", validBlocks.size(), k.m_135782_());
            return validBlocks;
        });
    }

    /**
     * Reads INSTANCE on each call, which is why cached lists must be cleared after a config
     * change. A block without a registry id is rejected. With includeModdedBlocks false,
     * othermod:x fails on its namespace; with blockIdBlacklist ["minecraft:stone"],
     * minecraft:stone fails on the full id.
     */
    private static boolean isAllowedByUserConfig(Block block) {
        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(block);
        if (blockId == null) {
            return false;
        }

        RandomLayersConfig config = RandomLayersConfig.INSTANCE;
        String namespace = blockId.m_135827_();
        String fullId = blockId.toString();

        if (!config.includeModdedBlocks && !"minecraft".equals(namespace)) {
            return false;
        }
        if (config.namespaceBlacklist.contains(namespace)) {
            return false;
        }
        return !config.blockIdBlacklist.contains(fullId);
    }

    /**
     * Clears both cache levels; reached from RandomLayersConfig.reloadCaches and from
     * addToBlacklist.
     */
    public static void clearCachedValidBlocks() {
        cachedValidBlocks = null;
        cachedValidBlocksByEnvironment.clear();
    }

    private static void clearCachedValidBlocksForEnvironment(ResourceKey<Level> dimensionKey) {
        cachedValidBlocksByEnvironment.remove(dimensionKey);
    }

    /**
     * First matches the end of the description id, so block.minecraft.oak_leaves matches leaves;
     * this suffix test applies to blocks of every namespace. Then matches exact minecraft paths
     * and any minecraft path starting with potted_, such as potted_fern.
     */
    private static boolean shouldBlacklistByType(Block block) {
        String descId = block.m_7705_();

        if (descId.endsWith("shulker_box")) return true;
        if (descId.endsWith("leaves")) return true;
        if (descId.endsWith("chest")) return true;
        if (descId.endsWith("glass")) return true;
        if (descId.endsWith("powder")) return true;

        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(block);
        if (blockId != null && "minecraft".equals(blockId.m_135827_())) {
            String path = blockId.m_135815_();
            if ("sunflower".equals(path) || "lilac".equals(path)
                || "rose_bush".equals(path) || "peony".equals(path)
                || "tall_grass".equals(path) || "large_fern".equals(path)
                || "pink_petals".equals(path) || "flower_pot".equals(path)
                || path.startsWith("potted_")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The lookup yields an Optional, so an id not present in the registry leaves the set
     * unchanged.
     */
    private static void addOptionalBlacklist(String blockIdPath) {
        BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation("minecraft", blockIdPath))
            .ifPresent(BLACKLISTED_BLOCKS::add);
    }
}
