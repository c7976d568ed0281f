/*
 * Checks the mod's layer replacement end to end through Server. Each test loads the mod into a
 * fresh game folder, applies its mixin config and clears forced blocks. It then edits
 * RandomLayersConfig.INSTANCE or TerrainConfig and looks at the result. Whole chunks come from
 * Server.generateChunk and are compared row by row through Server.rows, a map from Y to counts per
 * block id. Single-column cases build a bare ChunkAccess and run ChunkGenerator.generateFeatures,
 * whose injected handlers do the replacement. The config instance and the caches of
 * YLevelBlockSelector and TerrainConfig are static, so every test relies on this setup to start
 * from the same state.
 */
package dev.torrotra.randomlayers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torrotra.randomlayers.config.RandomLayersConfig;
import dev.torrotra.randomlayers.config.TerrainConfig;
import dev.torrotra.randomlayers.platform.PlatformBridge;
import dev.torrotra.randomlayers.worldgen.YLevelBlockSelector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

class RandomLayersTest {

    private static final ResourceKey<Level> OVERWORLD = Level.f_46428_;
    private static final ResourceKey<Level> NETHER = Level.f_46429_;
    private static final ResourceKey<Level> END = Level.f_46430_;
    /**
     * A dimension key outside the three vanilla ones; the tests show it gets a list equal to the
     * general one and counts as enabled.
     */
    private static final ResourceKey<Level> CUSTOM = new ResourceKey<>(new ResourceLocation("randomlayerstest", "custom"));
    /**
     * Both are registered in the test's own namespace as full cubes without a block entity, so
     * they count as modded blocks; BLACKLISTED stays valid until blacklistEditsDropTheCachedLists
     * adds it.
     */
    private static final Block MODDED = register("modded");
    private static final Block BLACKLISTED = register("blacklisted");

    /**
     * A new empty folder for each test, so the config file that loadMod writes never carries over
     * from one test to the next.
     */
    @TempDir
    Path gameDir;

    @BeforeEach
    void loadMod() throws Exception {
        Server.loadMod(gameDir);
        Server.applyMixinConfig("randomlayers.mixins.json");
        // Every forced block the tests set is in the overworld, so clearing these three dimensions
        // removes them before each test, whatever loadMod keeps.
        List.of(OVERWORLD, NETHER, END).forEach(TerrainConfig::clearForcedBlocksForDimension);
    }

    // One test for each job of the mod.

    @Test
    void loadingTheModWritesTheDefaultsAndClearsTheCaches() throws Exception {
        // Loading writes the default config with the End switched on; the selection below then
        // leaves one cache entry for the reload to clear.
        assertTrue(Files.readString(gameDir.resolve("config/randomlayers.json")).contains("\"enableEnd\": true"));
        YLevelBlockSelector.selectBlockForYLevel(0, 42, OVERWORLD);
        Server.loadMod(gameDir);
        assertEquals(0, YLevelBlockSelector.getCacheSize());
    }

    @Test
    void generatedChunksGetTheBlockOfEachY() {
        Level level = new Level(OVERWORLD, 42);
        // The rows of two neighbouring chunks must match, so the choice depends on Y, seed and
        // dimension but not on the chunk's position.
        Map<Integer, Map<String, Integer>> rows = Server.rows(Server.generateChunk(level, new ChunkPos(0, 0)));
        ChunkAccess second = Server.generateChunk(level, new ChunkPos(1, 0));
        assertEquals(rows, Server.rows(second));
        // Each row from -61 to 58 holds Y's own selected block in all 16 × 16 = 256 columns.
        for (int y = -61; y < 59; y++) {
            assertEquals(Map.of(id(YLevelBlockSelector.selectBlockForYLevel(y, 42, OVERWORLD)), 256), rows.get(y));
        }
        // More than five distinct rows show that the selection really varies with Y.
        assertTrue(rows.values().stream().distinct().count() > 5);
        assertEquals(Map.of("minecraft:bedrock", 256), rows.get(-62));
        assertEquals(4, rows.get(62).get("minecraft:water"));
        assertEquals(Map.of("minecraft:chest", 1), rows.get(63));
        // Block entity positions are world coordinates: X 28 is local X 12 of chunk X 1, since 28
        // - 16 = 12.
        assertEquals(Set.of(new BlockPos(28, 63, 12)), second.blockEntities);
    }

    @Test
    void selectionIsRepeatableAndCachedPerDimensionUntilTheSeedChanges() {
        Block block = YLevelBlockSelector.selectBlockForYLevel(10, 42, OVERWORLD);
        YLevelBlockSelector.selectBlockForYLevel(10, 42, NETHER);
        // One entry per dimension for the same Y and seed.
        assertEquals(2, YLevelBlockSelector.getCacheSize());
        YLevelBlockSelector.clearCache();
        assertEquals(0, YLevelBlockSelector.getCacheSize());
        // Recomputing after the clear gives the same instance, so the selection is deterministic
        // and not only cached.
        assertSame(block, YLevelBlockSelector.selectBlockForYLevel(10, 42, OVERWORLD));
        assertSame(YLevelBlockSelector.selectBlockForYLevel(10, 42), YLevelBlockSelector.selectBlockForYLevel(10, 42));
        // Still 1, so the two-argument calls add no entry of their own.
        assertEquals(1, YLevelBlockSelector.getCacheSize());
        YLevelBlockSelector.selectBlockForYLevel(10, 43, NETHER);
        // Size stays 1, not 2: the seed-42 entry does not sit beside a seed-43 one.
        assertEquals(1, YLevelBlockSelector.getCacheSize());
    }

    @Test
    void validBlocksLeaveOutBlacklistedAndPartialBlocksAndAreCached() {
        List<Block> valid = TerrainConfig.getValidBlocks();
        List<Block> nether = TerrainConfig.getValidBlocksForEnvironment(NETHER);
        assertTrue(valid.containsAll(List.of(Blocks.f_50069_, Blocks.f_50126_, MODDED)));
        // Air, water and the two plants have the empty shape, and bedrock is blacklisted (see
        // isBlacklisted below). The chest is left out too, though its shape is a full cube.
        for (Block left : List.of(Blocks.f_50016_, Blocks.f_50752_, Blocks.f_49990_, Blocks.CHEST, Blocks.SUNFLOWER, Blocks.SHORT_GRASS)) {
            assertFalse(valid.contains(left) || nether.contains(left));
        }
        // The Nether list is narrower than the general one: f_50126_ is dropped there while
        // f_50069_ stays.
        assertFalse(nether.contains(Blocks.f_50126_));
        assertTrue(nether.contains(Blocks.f_50069_));
        assertEquals(valid, TerrainConfig.getValidBlocksForEnvironment(CUSTOM));
        // Repeat calls return the same cached instance until clearCachedValidBlocks forces new
        // lists.
        assertSame(nether, TerrainConfig.getValidBlocksForEnvironment(NETHER));
        assertSame(valid, TerrainConfig.getValidBlocks());
        TerrainConfig.clearCachedValidBlocks();
        assertNotSame(valid, TerrainConfig.getValidBlocks());
        assertNotSame(nether, TerrainConfig.getValidBlocksForEnvironment(NETHER));
    }

    @Test
    void blacklistEditsDropTheCachedLists() {
        assertTrue(TerrainConfig.isBlacklisted(Blocks.f_50752_));
        assertTrue(TerrainConfig.getValidBlocks().contains(BLACKLISTED));
        assertTrue(TerrainConfig.getValidBlocksForEnvironment(OVERWORLD).contains(BLACKLISTED));
        // The two calls above cached both lists, so adding to the blacklist must rebuild the
        // general list and the per-dimension one.
        TerrainConfig.addToBlacklist(BLACKLISTED);
        assertTrue(TerrainConfig.isBlacklisted(BLACKLISTED));
        assertFalse(TerrainConfig.getValidBlocks().contains(BLACKLISTED));
        assertFalse(TerrainConfig.getValidBlocksForEnvironment(OVERWORLD).contains(BLACKLISTED));

        // An environment entry hides the block from that dimension's list only while the entry is
        // present.
        TerrainConfig.addToEnvironmentBlacklist(OVERWORLD, Blocks.f_50069_);
        assertTrue(TerrainConfig.isBlacklistedInEnvironment(OVERWORLD, Blocks.f_50069_));
        assertFalse(TerrainConfig.getValidBlocksForEnvironment(OVERWORLD).contains(Blocks.f_50069_));
        TerrainConfig.removeFromEnvironmentBlacklist(OVERWORLD, Blocks.f_50069_);
        assertFalse(TerrainConfig.isBlacklistedInEnvironment(OVERWORLD, Blocks.f_50069_));
        assertTrue(TerrainConfig.getValidBlocksForEnvironment(OVERWORLD).contains(Blocks.f_50069_));

        // For a dimension never seen before, removing first must not fail and adding afterwards
        // must take effect.
        ResourceKey<Level> unknown = new ResourceKey<>(new ResourceLocation("randomlayerstest", "unknown"));
        TerrainConfig.removeFromEnvironmentBlacklist(unknown, Blocks.f_50069_);
        TerrainConfig.addToEnvironmentBlacklist(unknown, Blocks.f_50069_);
        assertTrue(TerrainConfig.isBlacklistedInEnvironment(unknown, Blocks.f_50069_));
    }

    @Test
    void forcedBlocksWinAtTheirYAndAreNeverCached() {
        // This fills the cache for Y 5 first, so the forced block below has to win over a cached
        // choice.
        YLevelBlockSelector.selectBlockForYLevel(5, 42, OVERWORLD);
        TerrainConfig.setForcedBlock(OVERWORLD, 5, Blocks.f_50033_);
        TerrainConfig.setForcedBlock(OVERWORLD, 6, Blocks.f_50033_);
        assertSame(Blocks.f_50033_, YLevelBlockSelector.selectBlockForYLevel(5, 42, OVERWORLD));
        assertSame(Blocks.f_50033_, TerrainConfig.getForcedBlock(OVERWORLD, 6));
        assertNull(TerrainConfig.getForcedBlock(NETHER, 5));
        // Only the entry from the first call remains: forced results are returned without being
        // cached.
        assertEquals(1, YLevelBlockSelector.getCacheSize());
        TerrainConfig.removeForcedBlock(OVERWORLD, 5);
        assertNull(TerrainConfig.getForcedBlock(OVERWORLD, 5));
        TerrainConfig.clearForcedBlocksForDimension(OVERWORLD);
        assertNull(TerrainConfig.getForcedBlock(OVERWORLD, 6));
    }

    @Test
    void saveWritesTheNormalisedConfigThatReloadReads() {
        // Reading the list here caches it, so save must drop that cached list for the check below
        // to pass.
        assertTrue(TerrainConfig.getValidBlocks().contains(Blocks.f_50069_));
        RandomLayersConfig.INSTANCE.enableEnd = false;
        // Both entries normalise to the same trimmed, lower-case id, which save keeps once.
        RandomLayersConfig.INSTANCE.blockIdBlacklist = List.of(" Minecraft:F_50069_", "minecraft:f_50069_");
        RandomLayersConfig.save();
        assertFalse(TerrainConfig.getValidBlocks().contains(Blocks.f_50069_));
        // This is set only in memory, so reload must bring back the false that save wrote.
        RandomLayersConfig.INSTANCE.enableEnd = true;
        RandomLayersConfig.reload();
        assertEquals(List.of("minecraft:f_50069_"), RandomLayersConfig.INSTANCE.blockIdBlacklist);
        assertFalse(RandomLayersConfig.INSTANCE.isDimensionEnabled(END));
        // Dimensions outside the three switches stay enabled.
        assertTrue(RandomLayersConfig.INSTANCE.isDimensionEnabled(CUSTOM));
    }

    @Test
    void theConfigDirectoryAndModListComeFromForge() {
        assertEquals(gameDir.resolve("config"), PlatformBridge.getConfigDir());
        assertTrue(PlatformBridge.isModLoaded("randomlayers"));
        assertFalse(PlatformBridge.isModLoaded("othermod"));
    }

    // The rules that the jobs rest on.

    @Test
    void theSwitchesLeaveTheTerrainAsPlaced() {
        RandomLayersConfig config = RandomLayersConfig.INSTANCE;
        config.replaceStructures = false;
        assertTrue(untouched(OVERWORLD));
        config.replaceStructures = true;
        // Each pass turns off exactly one dimension, and only that one should keep its sunflower.
        for (ResourceKey<Level> off : List.of(OVERWORLD, NETHER, END)) {
            config.enableOverworld = off != OVERWORLD;
            config.enableNether = off != NETHER;
            config.enableEnd = off != END;
            for (ResourceKey<Level> dimension : List.of(OVERWORLD, NETHER, END)) {
                assertEquals(dimension == off, untouched(dimension));
            }
        }
    }

    @Test
    void blockEntitiesAreKeptByEitherFlagElseRemoved() {
        RandomLayersConfig config = RandomLayersConfig.INSTANCE;
        config.preserveAllBlockEntities = false;
        // The chest is kept even with preserveAllBlockEntities off, so preserveBlockEntityBlocks
        // is on in the loaded config.
        assertEquals(1, generate(OVERWORLD).blockEntities.size());
        config.preserveAllBlockEntities = true;
        config.preserveBlockEntityBlocks = false;
        assertEquals(1, generate(OVERWORLD).blockEntities.size());
        config.preserveAllBlockEntities = false;
        // With both flags off, the chest's spot takes Y 63's layer block and its block entity
        // record goes, so row 63 counts that block once.
        ChunkAccess chunk = generate(OVERWORLD);
        assertTrue(chunk.blockEntities.isEmpty());
        assertEquals(Map.of(id(YLevelBlockSelector.selectBlockForYLevel(63, 42, OVERWORLD)), 1), Server.rows(chunk).get(63));
    }

    @Test
    void criticalStatesAreKeptAndElseBedrockOnlyInTheBottomFiveRows() {
        // Forcing Y 0 means any block not preserved there becomes f_50033_.
        TerrainConfig.setForcedBlock(OVERWORLD, 0, Blocks.f_50033_);
        assertSame(Blocks.f_50087_, at(generate(OVERWORLD, Blocks.f_50087_, 0), 0));
        // While critical blocks are preserved, bedrock stays even above the bottom rows.
        assertSame(Blocks.f_50752_, at(generate(OVERWORLD, Blocks.f_50752_, -59), -59));
        RandomLayersConfig.INSTANCE.preserveVanillaCriticalBlocks = false;
        assertSame(Blocks.f_50033_, at(generate(OVERWORLD, Blocks.f_50087_, 0), 0));
        // The chunk starts at Y -64, so -64 to -60 are its bottom five rows: bedrock at -60 stays,
        // and bedrock at -59 does not.
        ChunkAccess chunk = generate(OVERWORLD, Blocks.f_50752_, -60, -59);
        assertSame(Blocks.f_50752_, at(chunk, -60));
        assertNotSame(Blocks.f_50752_, at(chunk, -59));
        RandomLayersConfig.INSTANCE.preserveBottomBedrockOnly = false;
        // With this switch off as well, even bedrock at the very bottom is replaced.
        assertNotSame(Blocks.f_50752_, at(generate(OVERWORLD, Blocks.f_50752_, -64), -64));
    }

    @Test
    void plantsAreClearedButShortGrassStaysInTheEnd() {
        // In the End, 3 short grass blocks survive in row 63 beside the chest.
        assertEquals(Map.of("minecraft:chest", 1, "minecraft:short_grass", 3), Server.rows(generate(END)).get(63));
        // f_50036_ at Y 0 comes back as air instead of the layer block.
        assertSame(Blocks.f_50016_, at(generate(OVERWORLD, Blocks.f_50036_, 0), 0));
    }

    @Test
    void forcedF50033BesideWaterFallsBackToF50069() {
        // Rows 59 and 61 are forced, and each row below sums to 256 columns, e.g. 244 + 8 + 4 =
        // 256 in row 61.
        TerrainConfig.setForcedBlock(OVERWORLD, 59, Blocks.f_50033_);
        TerrainConfig.setForcedBlock(OVERWORLD, 61, Blocks.f_50033_);
        Map<Integer, Map<String, Integer>> rows = Server.rows(generate(OVERWORLD));
        // Row 59 holds no water, so its 4 fallbacks must touch water in a row above or below.
        assertEquals(Map.of("minecraft:f_50033_", 252, "minecraft:f_50069_", 4), rows.get(59));
        assertEquals(Map.of("minecraft:f_50033_", 244, "minecraft:f_50069_", 8, "minecraft:water", 4), rows.get(61));

        // Water in the next chunk, beside the chunk's last column, counts; the chunk's own first column doesn't.
        ChunkAccess chunk = new ChunkAccess(new ChunkPos(0, 0), -64, 384);
        ChunkAccess east = new ChunkAccess(new ChunkPos(1, 0), -64, 384);
        chunk.setBlockState(new BlockPos(15, 59, 0), Blocks.f_50069_.m_49966_());
        chunk.setBlockState(new BlockPos(15, 59, 1), Blocks.f_50069_.m_49966_());
        chunk.setBlockState(new BlockPos(0, 59, 1), Blocks.f_49990_.m_49966_());
        // World X 16 lies in chunk 16 >> 4 = 1, so this water sits east of (15, 59, 0).
        east.setBlockState(new BlockPos(16, 59, 0), Blocks.f_49990_.m_49966_());
        // The region holds both chunks, so the level reads (16, 59, 1) from the east chunk as air.
        // Read through the chunk itself, 16 & 15 = 0 would wrap to the water at (0, 59, 1).
        new ChunkGenerator().generateFeatures(new WorldGenLevel(new Level(OVERWORLD, 42), Map.of(chunk.m_7697_(), chunk, east.m_7697_(), east)), chunk, new StructureManager());
        assertSame(Blocks.f_50069_, chunk.m_8055_(new BlockPos(15, 59, 0)).m_60734_());
        // No water touches this block through the level, so it takes the forced block.
        assertSame(Blocks.f_50033_, chunk.m_8055_(new BlockPos(15, 59, 1)).m_60734_());
    }

    @Test
    void selectionDependsOnYSeedAndDimension() {
        Set<Block> byY = new HashSet<>();
        boolean bySeed = false;
        boolean byDimension = false;
        for (int y = 0; y < 32; y++) {
            Block block = YLevelBlockSelector.selectBlockForYLevel(y, 42);
            byY.add(block);
            bySeed |= block != YLevelBlockSelector.selectBlockForYLevel(y, 43);
            // Comparing CUSTOM with the two-argument form shows that the dimension enters the
            // choice.
            byDimension |= block != YLevelBlockSelector.selectBlockForYLevel(y, 42, CUSTOM);
        }
        assertTrue(byY.size() > 1 && bySeed && byDimension);
    }

    @Test
    void noValidBlockIsAnError() {
        // With modded blocks off and the minecraft namespace blacklisted, every block these tests
        // register is excluded.
        RandomLayersConfig.INSTANCE.includeModdedBlocks = false;
        RandomLayersConfig.INSTANCE.namespaceBlacklist = List.of("minecraft");
        // reloadCaches makes the cached lists follow the edited fields before the selection runs.
        RandomLayersConfig.reloadCaches();
        assertThrows(IllegalStateException.class, () -> YLevelBlockSelector.selectBlockForYLevel(0, 42, OVERWORLD));
    }

    @Test
    void theUserConfigNarrowsBothLists() {
        RandomLayersConfig.INSTANCE.includeModdedBlocks = false;
        RandomLayersConfig.reloadCaches();
        // MODDED is in the test's namespace, so turning modded blocks off removes it.
        assertFalse(TerrainConfig.getValidBlocks().contains(MODDED));
        RandomLayersConfig.INSTANCE.includeModdedBlocks = true;
        RandomLayersConfig.INSTANCE.namespaceBlacklist = List.of("randomlayerstest");
        RandomLayersConfig.INSTANCE.blockIdBlacklist = List.of("minecraft:f_50069_");
        RandomLayersConfig.reloadCaches();
        List<Block> valid = TerrainConfig.getValidBlocks();
        assertEquals(valid, TerrainConfig.getValidBlocksForEnvironment(CUSTOM));
        assertFalse(valid.contains(MODDED) || valid.contains(Blocks.f_50069_));
        assertTrue(valid.contains(Blocks.f_50126_));
    }

    @Test
    void aPresentConfigIsNormalisedAndAnUnreadableOneGivesTheDefaults() throws Exception {
        Path file = gameDir.resolve("config/randomlayers.json");
        // The file holds a space-padded duplicate, an empty string and a null beside "foo", plus a
        // null list.
        Files.writeString(file, "{\"enableNether\": false, \"namespaceBlacklist\": [\" Foo\", \"foo\", \"\", null], \"blockIdBlacklist\": null}");
        RandomLayersConfig.reload();
        assertFalse(RandomLayersConfig.INSTANCE.enableNether);
        // The entries are trimmed, lower-cased and de-duplicated, and empty and null entries are
        // dropped.
        assertEquals(List.of("foo"), RandomLayersConfig.INSTANCE.namespaceBlacklist);
        // A null list reads as empty.
        assertEquals(List.of(), RandomLayersConfig.INSTANCE.blockIdBlacklist);
        Files.writeString(file, "{broken");
        RandomLayersConfig.reload();
        // An unreadable file falls back to the defaults and is left as written, not overwritten.
        assertTrue(RandomLayersConfig.INSTANCE.enableNether);
        assertEquals("{broken", Files.readString(file));
    }

    private static Block register(String path) {
        // Registers a full-cube block without a block entity under the randomlayerstest namespace.
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("randomlayerstest", path), new Block(Shapes.m_83144_(), false));
    }

    private static String id(Block block) {
        // Gives the id text, such as minecraft:chest, in the same form as the keys of Server.rows.
        return BuiltInRegistries.f_256975_.m_7981_(block).toString();
    }

    private static ChunkAccess generate(ResourceKey<Level> dimension) {
        // Chunk (0, 0) of the given dimension with seed 42, as Server generates it.
        return Server.generateChunk(new Level(dimension, 42), new ChunkPos(0, 0));
    }

    private static boolean untouched(ResourceKey<Level> dimension) {
        // A sunflower still in row 63 means the chunk was left as placed, since processing clears
        // it (see plantsAreClearedButShortGrassStaysInTheEnd).
        return Server.rows(generate(dimension)).get(63).containsKey("minecraft:sunflower");
    }

    /** A chunk holding the block at the given Ys of its corner column, run through generateFeatures. */
    private static ChunkAccess generate(ResourceKey<Level> dimension, Block block, int... ys) {
        ChunkAccess chunk = new ChunkAccess(new ChunkPos(0, 0), -64, 384);
        for (int y : ys) {
            chunk.setBlockState(new BlockPos(0, y, 0), block.m_49966_());
        }
        // The region holds only this chunk, so any neighbour outside it reads as air.
        new ChunkGenerator().generateFeatures(new WorldGenLevel(new Level(dimension, 42), Map.of(chunk.m_7697_(), chunk)), chunk, new StructureManager());
        return chunk;
    }

    private static Block at(ChunkAccess chunk, int y) {
        // Reads the corner column (0, 0) that generate(dimension, block, ys) fills.
        return chunk.m_8055_(new BlockPos(0, y, 0)).m_60734_();
    }
}
