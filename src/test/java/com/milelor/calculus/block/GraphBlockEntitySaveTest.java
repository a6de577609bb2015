/*
 * Round-trips a graph block entity's config through its saved tag, and checks how loading treats
 * missing, wrongly typed and unknown entries. Every check goes through loaded, which places a
 * graph block at one position in a shared local world and loads a hand-built tag into its block
 * entity. The world is started once with the Fabric launcher. The tags built here hold a config
 * compound, with fields such as scale and a functions list of layer compounds.
 */
package com.milelor.calculus.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.SolidOverlay;
import com.milelor.calculus.platform.Services;

import java.util.List;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraphBlockEntitySaveTest {
    private static final BlockPos POS = new BlockPos(5, 64, 5);
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        FabricLauncher.launch();
        level = Minecraft.getInstance().startLocalWorld().overworld();
    }

    /** Places a fresh graph block and loads the tag into its block entity, as the game loads a chunk. */
    private static GraphBlockEntity loaded(CompoundTag tag) {
        level.setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        GraphBlockEntity be = (GraphBlockEntity) level.getBlockEntity(POS);
        be.loadCustomOnly(tag);
        return be;
    }

    @Test
    void theConfigIsSavedAndLoadedBackEqual() {
        // Every part differs from the default: a second layer with its own method and texture, an
        // enabled solid, the axis colour and rotation. A field dropped by save or load would
        // therefore break the equality.
        GraphConfig cfg = GraphConfig.DEFAULT
                .addFunction(FunctionLayer.DEFAULT.with(CalculusMethod.SHELL).withTextureBlockId("minecraft:stone"))
                .addSolid(SolidOverlay.DEFAULT.withEnabled(true).withRevolutionDegrees(90))
                .withAxisColor(0x123456).withAutoRotate(false);
        GraphBlockEntity be = loaded(new CompoundTag());
        be.setConfig(cfg);
        CompoundTag saved = be.saveCustomOnly(null);
        assertEquals(cfg, loaded(saved).config());
        // be still holds cfg, so the update tag sent to clients must be exactly the tag it saved.
        assertEquals(saved, be.getUpdateTag(null));
    }

    @Test
    void aMissingOrUndecodableEntryLoadsTheDefault() {
        GraphBlockEntity be = loaded(new CompoundTag());
        be.setConfig(GraphConfig.DEFAULT.withScale(9, 9));
        // Loading an empty tag replaces the earlier scale of 9 with the whole default config,
        // rather than keeping what was already there.
        be.loadCustomOnly(new CompoundTag());
        assertEquals(GraphConfig.DEFAULT, be.config());

        CompoundTag config = new CompoundTag();
        // A string where a number is expected makes the config undecodable. The whole config then
        // falls back to the default, not only scale.
        config.put("scale", "large");
        CompoundTag tag = new CompoundTag();
        tag.put("config", config);
        assertEquals(GraphConfig.DEFAULT, loaded(tag).config());
    }

    @Test
    void missingFieldsTakeTheirDefaultsAndAnUnknownMethodIsRiemannMid() {
        CompoundTag layer = new CompoundTag();
        layer.put("function", "sin(x)");
        layer.put("method", "simpson");
        CompoundTag config = new CompoundTag();
        config.put("functions", List.of(layer));
        // A single scale number sets only the x scale; yScale stays at its default, as the
        // expected value shows.
        config.put("scale", 8.0);
        CompoundTag tag = new CompoundTag();
        tag.put("config", config);

        GraphConfig cfg = loaded(tag).config();
        // The functions list replaces the default layers. The layer keeps its own defaults except
        // the formula, and the unknown method name falls back to the default layer's method.
        assertEquals(GraphConfig.DEFAULT.withScale(8.0, GraphConfig.DEFAULT.yScale())
                .withFunctions(List.of(FunctionLayer.DEFAULT.withFunction("sin(x)"))), cfg);
        assertEquals(CalculusMethod.RIEMANN_MID, cfg.functions().get(0).method());
    }
}
