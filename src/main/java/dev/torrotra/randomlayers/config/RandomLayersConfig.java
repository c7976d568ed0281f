/*
 * Holds the mod's user settings as one shared instance, read from and written to a pretty-printed
 * JSON file in the platform config directory with Gson. load creates the file from defaults when
 * it is missing and falls back to defaults on any read or parse error. Both load and save
 * normalize the blacklists and then clear the block caches in TerrainConfig and
 * YLevelBlockSelector, so lists computed from old settings are rebuilt on next use. Other code
 * reads the public fields of INSTANCE directly, as TerrainConfig's user filter does.
 */
package dev.torrotra.randomlayers.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.torrotra.randomlayers.RandomLayersCore;
import dev.torrotra.randomlayers.platform.PlatformBridge;
import dev.torrotra.randomlayers.worldgen.YLevelBlockSelector;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class RandomLayersConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE_NAME = "randomlayers.json";

    /**
     * Starts as defaults so readers see valid settings before load runs; load replaces the whole
     * object rather than updating its fields.
     */
    public static RandomLayersConfig INSTANCE = defaults();

    public boolean includeModdedBlocks = true;
    /**
     * Compared against a block id's namespace after normalize has trimmed and lowercased each
     * entry, so " MyMod " in the file matches the namespace mymod.
     */
    public List<String> namespaceBlacklist = new ArrayList<>();
    /**
     * Compared against the full id text in namespace:path form, for example minecraft:stone.
     */
    public List<String> blockIdBlacklist = new ArrayList<>();

    public boolean replaceStructures = true;
    public boolean preserveAllBlockEntities = true;
    public boolean preserveBlockEntityBlocks = true;
    public boolean preserveVanillaCriticalBlocks = true;
    public boolean preserveBottomBedrockOnly = true;

    public boolean enableOverworld = true;
    public boolean enableNether = true;
    public boolean enableEnd = true;

    private static RandomLayersConfig defaults() {
        return new RandomLayersConfig();
    }

    public static synchronized void load() {
        Path configPath = getConfigPath();
        try {
            // A missing file is written out from defaults; save already normalizes and clears
            // caches, so the early return skips nothing.
            if (Files.notExists(configPath)) {
                INSTANCE = defaults();
                save();
                RandomLayersCore.LOGGER.info("Created default config at {}", configPath);
                return;
            }

            try (Reader reader = Files.newBufferedReader(configPath)) {
                // Gson returns null for an empty file, which is mapped to defaults. Keys absent
                // from the JSON keep the field initializers because the class has a no-argument
                // constructor, but an explicit null list survives parsing and is handled by
                // normalize.
                RandomLayersConfig loaded = GSON.fromJson(reader, RandomLayersConfig.class);
                INSTANCE = loaded == null ? defaults() : loaded;
            }
        } catch (Exception e) {
            RandomLayersCore.LOGGER.error("Failed to load config, falling back to defaults", e);
            INSTANCE = defaults();
        }

        INSTANCE.normalize();
        reloadCaches();
    }

    public static synchronized void save() {
        Path configPath = getConfigPath();
        // Normalizing before writing means the saved file holds the trimmed, lowercased,
        // deduplicated lists.
        INSTANCE.normalize();

        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (Exception e) {
            RandomLayersCore.LOGGER.error("Failed to save config at {}", configPath, e);
        }

        reloadCaches();
    }

    /**
     * load synchronizes on the same class lock, and Java monitors are reentrant, so this nested
     * call does not block.
     */
    public static synchronized void reload() {
        load();
    }

    /**
     * Needed after any change to INSTANCE's block filters, since cached block lists reflect the
     * settings in force when they were computed.
     */
    public static void reloadCaches() {
        TerrainConfig.clearCachedValidBlocks();
        YLevelBlockSelector.clearCache();
    }

    public void normalize() {
        namespaceBlacklist = normalizeNamespaceList(namespaceBlacklist);
        blockIdBlacklist = normalizeBlockIdList(blockIdBlacklist);
    }

    /**
     * Any key other than the three checked returns true, so dimensions not listed here are always
     * enabled.
     */
    public boolean isDimensionEnabled(ResourceKey<Level> dimensionKey) {
        if (Level.f_46428_.equals(dimensionKey)) {
            return enableOverworld;
        }
        if (Level.f_46429_.equals(dimensionKey)) {
            return enableNether;
        }
        if (Level.f_46430_.equals(dimensionKey)) {
            return enableEnd;
        }
        return true;
    }

    /**
     * Null becomes an empty list; null and blank entries are dropped, the rest trimmed and
     * lowercased with Locale.ROOT, and the LinkedHashSet removes duplicates while keeping
     * first-seen order, so [" A ", "a", ""] becomes ["a"].
     */
    private static List<String> normalizeNamespaceList(List<String> values) {
        if (values == null) {
            return new ArrayList<>();
        }
        Set<String> normalized = values.stream()
            .filter(value -> value != null && !value.isBlank())
            .map(value -> value.trim().toLowerCase(Locale.ROOT))
            .collect(Collectors.toCollection(LinkedHashSet::new));
        return new ArrayList<>(normalized);
    }

    /**
     * Same steps as the namespace list; lowercasing means an entry written as Minecraft:Stone
     * still matches the id minecraft:stone.
     */
    private static List<String> normalizeBlockIdList(List<String> values) {
        if (values == null) {
            return new ArrayList<>();
        }
        Set<String> normalized = values.stream()
            .filter(value -> value != null && !value.isBlank())
            .map(value -> value.trim().toLowerCase(Locale.ROOT))
            .collect(Collectors.toCollection(LinkedHashSet::new));
        return new ArrayList<>(normalized);
    }

    private static Path getConfigPath() {
        return PlatformBridge.getConfigDir().resolve(CONFIG_FILE_NAME);
    }
}
