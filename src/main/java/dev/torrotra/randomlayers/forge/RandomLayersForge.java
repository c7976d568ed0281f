/*
 * Forge entry point: hands PlatformBridge a config-directory supplier from FMLPaths and a ModList
 * loaded check, then initializes the core, so the bridge already holds both when core
 * initialization starts.
 */
package dev.torrotra.randomlayers.forge;

import dev.torrotra.randomlayers.RandomLayersCore;
import dev.torrotra.randomlayers.platform.PlatformBridge;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("randomlayers")
public final class RandomLayersForge {
	public RandomLayersForge() {
		PlatformBridge.bootstrap(
			() -> FMLPaths.CONFIGDIR.get(),
			modId -> ModList.get().isLoaded(modId)
		);
		RandomLayersCore.initialize();
	}
}
