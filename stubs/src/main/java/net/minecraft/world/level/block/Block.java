// Stand-in for Minecraft's Block: a block type with its shape and whether it holds a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {

    public final VoxelShape shape;
    public final boolean hasBlockEntity;
    private final BlockState defaultState = new BlockState(this);

    public Block(VoxelShape shape, boolean hasBlockEntity) {
        this.shape = shape;
        this.hasBlockEntity = hasBlockEntity;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "block." + id.m_135827_() + "." + id.m_135815_();
    }
}
