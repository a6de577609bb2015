/*
 * Stores one GraphConfig per graph block, saves and loads it under the "config" key with
 * GraphConfig.CODEC, and syncs it to clients. setConfig is the write path the block uses. It
 * replaces the config, marks the entity for saving and, on the server, triggers a block update.
 * The packet for that update carries the data from getUpdateTag.
 */
package com.milelor.calculus.block;

import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.platform.Services;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the serializable {@link GraphConfig}.
 */
public class GraphBlockEntity extends BlockEntity {

    /**
     * Holds DEFAULT until a saved value is loaded or setConfig is called.
     */
    private GraphConfig config = GraphConfig.DEFAULT;

    public GraphBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type comes from Services.REGISTRY, not from a field in this class.
        super(Services.REGISTRY.graphBlockEntityType(), pos, state);
    }

    public GraphConfig config() {
        return config;
    }

    /** Updates the config, marks dirty, and pushes the change to nearby clients. */
    public void setConfig(GraphConfig config) {
        this.config = config;
        setChanged();
        // The update is skipped before the entity is placed in a level and on the client, so
        // clients get new values only from this server-side send.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // ---- Persistence ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing or undecodable data falls back to DEFAULT instead of failing the load.
        this.config = input.read("config", GraphConfig.CODEC).orElse(GraphConfig.DEFAULT);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("config", GraphConfig.CODEC, config);
    }

    // ---- Client sync ----

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents are built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly writes only what saveAdditional stores, which here is the config.
        return saveCustomOnly(registries);
    }
}
