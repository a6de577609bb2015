// The one example: does the host's part on the stand-in game (stubs/), starting the mod on the
// named loader, placing a graph block and using it, then printing what the mod registered and did.

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.network.UpdateGraphPayload;
import com.milelor.calculus.platform.Services;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Each printed line reports one registration or one in-world result, so the output reads as a
 * checklist of the mod's wiring after a single loader start.
 */
public final class CalculusExample {
    public static void main(String[] args) {
        // Any argument count other than one yields the empty string, which no case matches, so the
        // usage line is printed instead of a loader being picked.
        String loader = args.length == 1 ? args[0] : "";
        switch (loader) {
            case "fabric" -> FabricLauncher.launch();
            case "neoforge" -> ModLoader.load(Dist.CLIENT);
            default -> {
                System.out.println("usage: mvn -q compile exec:java -Dexec.args=<fabric|neoforge>");
                // Returning here matters: the code below reads Services.REGISTRY, which is set
                // only by a loader's common start.
                return;
            }
        }
        Identifier id = Identifier.fromNamespaceAndPath("calculus", "graph_block");
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        System.out.println("loader: " + loader);
        System.out.println("block " + id + ": " + block.getClass().getSimpleName());
        System.out.println("item " + id + ": " + BuiltInRegistries.ITEM.getValue(id).getClass().getSimpleName());
        // Reference equality checks that the type registered under calculus:graph_block is the
        // very object the platform helper hands out, not just one with the same id.
        System.out.println("block entity type " + id + ": "
                + (BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id) == Services.REGISTRY.graphBlockEntityType()));
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("calculus", "main"));
        System.out.println("creative tab calculus:main (" + tab.getDisplayName() + ", icon "
                + BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()) + ") items: "
                + tab.getDisplayItems().stream().map(BuiltInRegistries.ITEM::getKey).toList());
        // Each loader records the server-bound payload through its own API, so the check asks the
        // one matching the launched loader; a non-null result counts as registered.
        boolean payload = loader.equals("fabric") ? ServerPlayNetworking.receiver(UpdateGraphPayload.TYPE) != null
                : PayloadRegistrar.toServer(UpdateGraphPayload.TYPE) != null;
        System.out.println("payload " + UpdateGraphPayload.TYPE.id() + " to server: " + payload);
        System.out.println("renderer provider: " + (BlockEntityRenderers.getProvider(Services.REGISTRY.graphBlockEntityType()) != null));

        // The block is placed in the server's overworld, and the block entity read back there is
        // cast directly, so the cast relies on the placed block having created a GraphBlockEntity.
        MinecraftServer server = Minecraft.getInstance().startLocalWorld();
        BlockPos pos = new BlockPos(0, 64, 0);
        server.overworld().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        GraphBlockEntity be = (GraphBlockEntity) server.overworld().getBlockEntity(pos);
        System.out.println("placed graph at " + pos + ", config: " + be.config());
        // Renders just this block entity once and returns the recorded frame; its vertex count and
        // text labels show what the renderer drew for the default config.
        var frame = Minecraft.getInstance().levelRenderer.renderBlockEntity(pos);
        System.out.println("frame: " + frame.vertexCount() + " vertices, labels: " + frame.texts.stream().map(t -> t.text()).toList());
        // The use goes through the client as a player click would, and the class of whatever
        // screen it leaves open is printed.
        Minecraft.getInstance().useOn(pos);
        System.out.println("empty-hand use opened: " + Minecraft.getInstance().screen.getClass().getSimpleName());
    }
}
