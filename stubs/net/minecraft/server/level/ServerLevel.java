// Stand-in for Minecraft's ServerLevel (the game is not served): the server's level, which mirrors
// placed blocks to the clients' levels and syncs block entities to them, and guards its spawn.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** The client levels connected to this level. */
    private final List<Level> clients = new ArrayList<>();
    /** Blocks up to this far from the spawn at the origin, in x and z, are protected; 0 protects none. */
    private int spawnProtection;

    public ServerLevel() {
        super(false);
    }

    public void addClient(Level client) { clients.add(client); }

    public void setSpawnProtection(int radius) { spawnProtection = radius; }

    /** Whether the player may change the block at pos: not under spawn protection. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return spawnProtection <= 0 || Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ())) > spawnProtection;
    }

    @Override
    public void setBlock(BlockPos pos, BlockState state, int flags) {
        super.setBlock(pos, state, flags);
        for (Level client : clients) client.setBlock(pos, state, flags);
        sendBlockUpdated(pos, state, state, flags);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        if (be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            for (Level client : clients) packet.handle(client);
        }
    }
}
