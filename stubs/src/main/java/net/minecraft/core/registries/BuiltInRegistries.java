// Stand-in for Minecraft's BuiltInRegistries: the block registry alone.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {

    public static final Registry<Block> f_256975_ = new Registry<>();

    private BuiltInRegistries() {
    }
}
