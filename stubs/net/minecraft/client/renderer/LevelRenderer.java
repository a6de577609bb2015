// Stand-in for Minecraft's LevelRenderer (the game is not served): renders a frame of a client
// block entity through the renderer made once from its type's registered provider.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public final class LevelRenderer {
    private final Minecraft minecraft;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * One frame of the client level's block entity at pos, seen from the player's eye: extract,
     * submit, then draw. Gives what was drawn (nothing when there is no block entity or renderer).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SubmitNodeStorage renderBlockEntity(BlockPos pos) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        BlockEntity be = minecraft.level.getBlockEntity(pos);
        if (be == null) return storage;
        BlockEntityRenderer renderer = renderers.computeIfAbsent(be.getType(), type -> {
            BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.getProvider(type);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context(minecraft.font));
        });
        if (renderer == null) return storage;
        Vec3 camera = minecraft.player.getEyePosition();
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(be, state, 0f, camera, null);
        PoseStack pose = new PoseStack();
        pose.translate((float) (pos.getX() - camera.x), (float) (pos.getY() - camera.y), (float) (pos.getZ() - camera.z));
        renderer.submit(state, pose, storage, new CameraRenderState());
        storage.draw();
        return storage;
    }
}
