// Stand-in for Minecraft's Bootstrap (the game is not served): registers the host's vanilla
// blocks and items before any mod starts.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {}

    public static void bootStrap() {
        Blocks.AIR.defaultBlockState();
        Items.STONE.getClass();
    }
}
