// Stand-in for Minecraft's Blocks: the blocks that the mod reads, and those of the stand-in server's
// terrain. Air, bedrock and water are named as in the game; every other field is a plain full cube
// named after itself.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {

    public static final Block f_50016_ = register("air", Shapes.EMPTY, false);
    public static final Block f_50752_ = register("bedrock", Shapes.m_83144_(), false);
    public static final Block f_49990_ = register("water", Shapes.EMPTY, false);
    public static final Block f_152474_ = cube("f_152474_");
    public static final Block f_152480_ = cube("f_152480_");
    public static final Block f_152499_ = cube("f_152499_");
    public static final Block f_220833_ = cube("f_220833_");
    public static final Block f_220863_ = cube("f_220863_");
    public static final Block f_271439_ = cube("f_271439_");
    public static final Block f_276445_ = cube("f_276445_");
    public static final Block f_49991_ = cube("f_49991_");
    public static final Block f_49992_ = cube("f_49992_");
    public static final Block f_49993_ = cube("f_49993_");
    public static final Block f_49994_ = cube("f_49994_");
    public static final Block f_50033_ = cube("f_50033_");
    public static final Block f_50036_ = cube("f_50036_");
    public static final Block f_50069_ = cube("f_50069_");
    public static final Block f_50077_ = cube("f_50077_");
    public static final Block f_50083_ = cube("f_50083_");
    public static final Block f_50084_ = cube("f_50084_");
    public static final Block f_50085_ = cube("f_50085_");
    public static final Block f_50087_ = cube("f_50087_");
    public static final Block f_50089_ = cube("f_50089_");
    public static final Block f_50090_ = cube("f_50090_");
    public static final Block f_50091_ = cube("f_50091_");
    public static final Block f_50094_ = cube("f_50094_");
    public static final Block f_50125_ = cube("f_50125_");
    public static final Block f_50126_ = cube("f_50126_");
    public static final Block f_50127_ = cube("f_50127_");
    public static final Block f_50134_ = cube("f_50134_");
    public static final Block f_50135_ = cube("f_50135_");
    public static final Block f_50136_ = cube("f_50136_");
    public static final Block f_50142_ = cube("f_50142_");
    public static final Block f_50257_ = cube("f_50257_");
    public static final Block f_50258_ = cube("f_50258_");
    public static final Block f_50260_ = cube("f_50260_");
    public static final Block f_50272_ = cube("f_50272_");
    public static final Block f_50273_ = cube("f_50273_");
    public static final Block f_50322_ = cube("f_50322_");
    public static final Block f_50323_ = cube("f_50323_");
    public static final Block f_50324_ = cube("f_50324_");
    public static final Block f_50325_ = cube("f_50325_");
    public static final Block f_50354_ = cube("f_50354_");
    public static final Block f_50375_ = cube("f_50375_");
    public static final Block f_50446_ = cube("f_50446_");
    public static final Block f_50447_ = cube("f_50447_");
    public static final Block f_50448_ = cube("f_50448_");
    public static final Block f_50454_ = cube("f_50454_");
    public static final Block f_50490_ = cube("f_50490_");
    public static final Block f_50491_ = cube("f_50491_");
    public static final Block f_50568_ = cube("f_50568_");
    public static final Block f_50616_ = cube("f_50616_");
    public static final Block f_50619_ = cube("f_50619_");
    public static final Block f_50620_ = cube("f_50620_");
    public static final Block f_50625_ = cube("f_50625_");
    public static final Block f_50626_ = cube("f_50626_");
    public static final Block f_50627_ = cube("f_50627_");
    public static final Block f_50628_ = cube("f_50628_");
    public static final Block f_50677_ = cube("f_50677_");
    public static final Block f_50678_ = cube("f_50678_");
    public static final Block f_50690_ = cube("f_50690_");
    public static final Block f_50699_ = cube("f_50699_");
    public static final Block SHORT_GRASS = register("short_grass", Shapes.EMPTY, false);
    public static final Block SUNFLOWER = register("sunflower", Shapes.EMPTY, false);
    /**
     * The chest is a full cube here, while the game's chest shape is inset from the block's edges.
     * In these tests only its block entity sets it apart from the other cubes.
     */
    public static final Block CHEST = register("chest", Shapes.m_83144_(), true);

    private Blocks() {
    }

    private static Block cube(String path) {
        return register(path, Shapes.m_83144_(), false);
    }

    private static Block register(String path, VoxelShape shape, boolean hasBlockEntity) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", path), new Block(shape, hasBlockEntity));
    }
}
