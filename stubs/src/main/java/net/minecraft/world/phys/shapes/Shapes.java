// Stand-in for Minecraft's Shapes: the full cube, and the empty shape of air and plants.
package net.minecraft.world.phys.shapes;

public final class Shapes {

    public static final VoxelShape EMPTY = new VoxelShape();
    private static final VoxelShape BLOCK = new VoxelShape();

    private Shapes() {
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }
}
