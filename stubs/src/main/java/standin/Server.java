// Stand-in for the Minecraft server with Forge and Mixin: it loads the mod as Forge does, applies
// the mixin configs' tail injections to ChunkGenerator.generateFeatures, and generates chunks of a
// plain terrain, printing their rows.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.spongepowered.asm.mixin.injection.Inject;

public final class Server {

    private static final ClassLoader LOADER = Server.class.getClassLoader();

    private Server() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        List<String> mixinConfigs = new ArrayList<>();
        long seed = 0;
        String dimension = "minecraft:overworld";
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(value);
                case "--mixin.config" -> mixinConfigs.add(value);
                case "--seed" -> seed = Long.parseLong(value);
                case "--dimension" -> dimension = value;
                case "--chunk" -> chunks.add(value);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }

        loadMod(gameDir);
        for (String config : mixinConfigs) {
            applyMixinConfig(config);
        }
        String[] dimensionId = dimension.split(":");
        Level level = new Level(new ResourceKey<>(new ResourceLocation(dimensionId[0], dimensionId[1])), seed);
        for (String chunk : chunks.isEmpty() ? List.of("0,0") : chunks) {
            String[] xz = chunk.split(",");
            ChunkAccess generated = generateChunk(level, new ChunkPos(Integer.parseInt(xz[0].trim()), Integer.parseInt(xz[1].trim())));
            System.out.println("Chunk " + chunk + " in " + dimension + ", seed " + seed + ":");
            rows(generated).forEach((y, counts) -> System.out.println("  Y " + y + ": " + counts));
            System.out.println("  Block entities at " + generated.blockEntities);
        }
    }

    /**
     * Points FMLPaths at the game folder, reads the modId from META-INF/mods.toml and constructs the
     * class beside that file annotated @Mod with that id.
     */
    public static void loadMod(Path gameDir) throws Exception {
        FMLPaths.gameDir = gameDir;
        Path modsToml = Path.of(LOADER.getResource("META-INF/mods.toml").toURI());
        // Only the first modId in mods.toml is taken, whereas Forge reads every [[mods]] entry.
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(modsToml));
        if (!modId.find()) {
            throw new IllegalStateException("No modId in " + modsToml);
        }
        Path root = modsToml.getParent().getParent();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path classFile : classFiles) {
            String className = root.relativize(classFile).toString().replace(classFile.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            Class<?> type = Class.forName(className, false, LOADER);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId.group(1))) {
                ModList.get().loadedIds.add(mod.value());
                type.getDeclaredConstructor().newInstance();
                return;
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId.group(1));
    }

    /**
     * Mixin's part for this one method: each listed class's handlers that @Inject at the TAIL of
     * generateFeatures run at the end of ChunkGenerator.generateFeatures.
     */
    public static void applyMixinConfig(String configName) throws Exception {
        JsonObject config;
        try (Reader reader = new InputStreamReader(LOADER.getResourceAsStream(configName))) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Only the "mixins" array is read, although Mixin also applies the "client" and "server"
        // arrays. Mixin weaves every mixin member into the target's bytecode, but here only
        // @Inject handlers for generateFeatures at TAIL are kept, to be called by reflection.
        for (JsonElement mixin : config.getAsJsonArray("mixins")) {
            Class<?> mixinClass = Class.forName(config.get("package").getAsString() + "." + mixin.getAsString(), true, LOADER);
            for (Method method : mixinClass.getDeclaredMethods()) {
                Inject inject = method.getAnnotation(Inject.class);
                if (inject != null && Arrays.asList(inject.method()).contains("generateFeatures")
                    && Arrays.stream(inject.at()).anyMatch(at -> "TAIL".equals(at.value()))) {
                    method.setAccessible(true);
                    ChunkGenerator.TAIL_INJECTIONS.add(method);
                }
            }
        }
    }

    /**
     * Generates the terrain of the chunk and of the eight around it, then the chunk's features, which
     * may read those around it.
     */
    public static ChunkAccess generateChunk(Level level, ChunkPos pos) {
        Map<ChunkPos, ChunkAccess> region = new HashMap<>();
        for (int x = pos.x() - 1; x <= pos.x() + 1; x++) {
            for (int z = pos.z() - 1; z <= pos.z() + 1; z++) {
                region.put(new ChunkPos(x, z), terrain(new ChunkPos(x, z)));
            }
        }
        ChunkAccess chunk = region.get(pos);
        new ChunkGenerator().generateFeatures(new WorldGenLevel(level, region), chunk, new StructureManager());
        return chunk;
    }

    /**
     * A chunk from Y -64 to 319: bedrock on the bottom three rows, then Blocks.f_50069_ up to Y 62
     * with a water pocket at Y 60 to 62, and at Y 63 three short grass, a sunflower and a chest.
     */
    private static ChunkAccess terrain(ChunkPos pos) {
        ChunkAccess chunk = new ChunkAccess(pos, -64, 384);
        int startX = pos.m_45604_();
        int startZ = pos.m_45605_();
        // Every chunk gets the same blocks whatever the seed or dimension, unlike vanilla
        // generation, which draws terrain from seeded noise.
        for (int y = -64; y <= 62; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    boolean water = y >= 60 && x >= 7 && x <= 8 && z >= 7 && z <= 8;
                    Block block = y < -61 ? Blocks.f_50752_ : water ? Blocks.f_49990_ : Blocks.f_50069_;
                    chunk.setBlockState(new BlockPos(startX + x, y, startZ + z), block.m_49966_());
                }
            }
        }
        for (int x = 1; x <= 3; x++) {
            chunk.setBlockState(new BlockPos(startX + x, 63, startZ + 1), Blocks.SHORT_GRASS.m_49966_());
        }
        chunk.setBlockState(new BlockPos(startX + 5, 63, startZ + 5), Blocks.SUNFLOWER.m_49966_());
        chunk.setBlockState(new BlockPos(startX + 12, 63, startZ + 12), Blocks.CHEST.m_49966_());
        return chunk;
    }

    /**
     * Each row that holds anything but air, by Y, with the ids in it and their counts.
     */
    public static Map<Integer, Map<String, Integer>> rows(ChunkAccess chunk) {
        Map<Integer, Map<String, Integer>> rows = new TreeMap<>();
        for (int y = chunk.m_141937_(); y < chunk.m_151558_(); y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    Block block = chunk.m_8055_(new BlockPos(x, y, z)).m_60734_();
                    if (block != Blocks.f_50016_) {
                        rows.computeIfAbsent(y, k -> new TreeMap<>())
                            .merge(BuiltInRegistries.f_256975_.m_7981_(block).toString(), 1, Integer::sum);
                    }
                }
            }
        }
        return rows;
    }
}
