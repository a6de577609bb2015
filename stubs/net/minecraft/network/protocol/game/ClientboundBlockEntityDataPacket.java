// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (the game is not served): a block
// entity's update tag, loaded by the client's copy.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
        implements Packet<ClientGamePacketListener> {

    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), be.getUpdateTag(null));
    }

    /** The client's handling: its block entity of the same type at pos loads the tag. */
    public void handle(Level clientLevel) {
        BlockEntity be = clientLevel.getBlockEntity(pos);
        if (be != null && be.getType() == type) be.loadCustomOnly(tag);
    }
}
