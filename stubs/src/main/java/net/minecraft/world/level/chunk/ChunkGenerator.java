// Stand-in for Minecraft's ChunkGenerator: feature generation places nothing here, and ends with the
// handlers that the stand-in server's Mixin step injected at its tail.
package net.minecraft.world.level.chunk;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class ChunkGenerator {

    public static final Set<Method> TAIL_INJECTIONS = new LinkedHashSet<>();

    public void generateFeatures(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        for (Method handler : TAIL_INJECTIONS) {
            try {
                Object mixin = handler.getDeclaringClass().getDeclaredConstructor().newInstance();
                handler.invoke(mixin, level, chunk, structureManager, new CallbackInfo("generateFeatures", false));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Injected handler " + handler + " failed", e);
            }
        }
    }
}
