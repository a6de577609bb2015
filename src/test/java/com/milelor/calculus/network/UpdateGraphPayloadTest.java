/*
 * Launches the Fabric side, starts a local world with one graph block at POS, and tests the graph
 * update payload sent through Services.NETWORK. It covers delivery to the server and client,
 * skipped positions, the reach and spawn-protection checks, and decoding limits. decode writes raw
 * bytes in the order the stream codec reads them, so it must change along with that codec.
 */
package com.milelor.calculus.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.platform.Services;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpdateGraphPayloadTest {
    private static final BlockPos POS = new BlockPos(7, 64, 7);
    private static MinecraftServer server;

    @BeforeAll
    static void start() {
        FabricLauncher.launch();
        server = Minecraft.getInstance().startLocalWorld();
        server.overworld().setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void aSentEditReachesTheServerAndComesBackToTheClient() {
        // A sin(x) washer layer with 40 slices and a negative rotation speed make the round trip
        // cover a whole function layer and a signed double.
        GraphConfig edited = GraphConfig.DEFAULT.addFunction(FunctionLayer.DEFAULT.withFunction("sin(x)")
                .with(CalculusMethod.WASHER).withSlices(40)).withRotationSpeed(-12.5);
        Services.NETWORK.sendGraphUpdate(POS, edited);
        assertEquals(edited, config());
        assertEquals(edited, ((GraphBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS)).config());
    }

    @Test
    void theHandlerIgnoresAnUnloadedPositionAndOneWithoutAGraph() {
        BlockPos stone = new BlockPos(8, 64, 7);
        server.overworld().setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Services.NETWORK.sendGraphUpdate(stone, GraphConfig.DEFAULT);
        // A null here shows the handler created no block entity at the stone position, and the
        // same check follows for the unloaded one.
        assertNull(server.overworld().getBlockEntity(stone));
        BlockPos unloaded = new BlockPos(10_000, 64, 10_000);
        Services.NETWORK.sendGraphUpdate(unloaded, GraphConfig.DEFAULT);
        assertNull(server.overworld().getBlockEntity(unloaded));
    }

    @Test
    void onlyAPlayerWithinLongReachAndOutsideSpawnProtectionEditsTheGraph() {
        GraphConfig far = GraphConfig.DEFAULT.withScale(3, 3), protectedEdit = GraphConfig.DEFAULT.withScale(5, 5);
        // The graph's centre is at x 7.5, z 7.5, so z 307.5 puts the sender 300 blocks away and is
        // refused, while 207.5 puts it 200 away and is accepted.
        server.player().setPos(7.5, 64, 307.5);
        Services.NETWORK.sendGraphUpdate(POS, far);
        assertNotEquals(far, config());
        server.player().setPos(7.5, 64, 207.5); // the long reach's distance
        Services.NETWORK.sendGraphUpdate(POS, far);
        assertEquals(far, config());
        // From the origin, the graph's centre is about 65.4 blocks off, well under the 200 just
        // accepted, so only spawn protection can refuse this edit.
        server.player().setPos(0, 0, 0);
        server.overworld().setSpawnProtection(16);
        Services.NETWORK.sendGraphUpdate(POS, protectedEdit);
        server.overworld().setSpawnProtection(0);
        assertEquals(far, config());
    }

    private static GraphConfig config() {
        return ((GraphBlockEntity) server.overworld().getBlockEntity(POS)).config();
    }

    /** A payload of the given function count and method ordinal, written as a client would. */
    private static UpdateGraphPayload decode(int functionCount, int written, int methodOrdinal) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeBlockPos(POS);
        // functionCount is the count the codec reads, and written is how many layers really
        // follow, so the two can differ.
        buf.writeVarInt(functionCount);
        for (int i = 0; i < written; i++) {
            buf.writeUtf("x", 2048).writeUtf("0", 2048).writeVarInt(methodOrdinal).writeDouble(0).writeDouble(1)
                    .writeVarInt(8).writeVarInt(0xFF0000).writeVarInt(255).writeVarInt(0xFFFFFF).writeVarInt(255)
                    .writeUtf("", 256).writeBoolean(false).writeDouble(1);
        }
        // The graph-wide fields follow the layers; with 1000 claimed and 64 written, they decode
        // correctly only if reading stops at exactly 64 layers.
        buf.writeVarInt(0).writeDouble(4).writeDouble(2).writeBoolean(true).writeVarInt(0).writeVarInt(255)
                .writeBoolean(false).writeDouble(0);
        return UpdateGraphPayload.STREAM_CODEC.decode(buf);
    }

    @Test
    void decodingBoundsTheFunctionCountAndWrapsTheMethod() {
        assertEquals(64, decode(1000, 64, 0).config().functions().size());
        // A count of 0 decodes as one DEFAULT layer, not as an empty list.
        assertEquals(List.of(FunctionLayer.DEFAULT), decode(0, 0, 0).config().functions());
        // The method ordinal wraps, so 9 decodes as RIEMANN_MID and -1 as SHELL, and neither
        // throws.
        assertEquals(CalculusMethod.RIEMANN_MID, decode(1, 1, 9).config().functions().get(0).method());
        assertEquals(CalculusMethod.SHELL, decode(1, 1, -1).config().functions().get(0).method());
    }
}
