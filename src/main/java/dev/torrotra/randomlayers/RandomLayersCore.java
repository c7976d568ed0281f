package dev.torrotra.randomlayers;

import dev.torrotra.randomlayers.config.RandomLayersConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform-independent mod constants and entry point.
 */
public final class RandomLayersCore {

    public static final String MOD_ID = "randomlayers";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private RandomLayersCore() {
        // Non-instantiable utility class.
    }

    /**
     * Performs shared initialization logic and loads the config.
     */
    public static void initialize() {
        LOGGER.info("Random Layers mod initialized! Each Y-level will have its own block type.");
        // load() ends by clearing the cached block lists, so any list built before this call is
        // rebuilt from the loaded settings.
        RandomLayersConfig.load();
        LOGGER.info("Environment-based blacklists and forced blocks system ready!");
    }
}
