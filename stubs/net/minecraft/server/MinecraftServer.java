// Stand-in for Minecraft's integrated server (the game is not served): one level with one player;
// work handed to it runs at once, as on its own thread.
package net.minecraft.server;

import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class MinecraftServer implements Executor {
    private final ServerLevel overworld = new ServerLevel();
    private final ServerPlayer player = new ServerPlayer(overworld);

    public ServerLevel overworld() { return overworld; }

    public ServerPlayer player() { return player; }

    @Override
    public void execute(Runnable task) { task.run(); }

    /** The player's use of a block, as the server handles it. */
    public InteractionResult useOn(BlockPos pos) {
        return overworld.getBlockState(pos).use(overworld, player, new BlockHitResult(pos, HitResult.Type.BLOCK));
    }
}
