/*
 * Drives the function edit screen through widget lookups by type and label. It checks that typed
 * formulas are shown with symbols, that Done and Enter send the edited layer to the server while
 * Escape and Cancel drop it, and how the label-size slider snaps. Each test starts a fresh local
 * world, places a graph and opens the editor for the first function from the graph screen.
 * onServer then reads the first layer of that test's server-side block entity.
 */
package com.milelor.calculus.client.screen;

import static com.milelor.calculus.client.screen.ScreenDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** On NeoForge: one function's screen, reached through the graph screen's Edit button. */
class FunctionEditScreenTest {
    private static final BlockPos POS = new BlockPos(-3, 70, 5);
    private static final Minecraft mc = Minecraft.getInstance();
    private MinecraftServer server;

    @BeforeAll
    static void start() { ModLoader.load(Dist.CLIENT); }

    @BeforeEach
    void placeAndOpen() {
        // The server is started anew for each test and kept in an instance field, so one test's
        // edits are read only through its own world.
        server = mc.startLocalWorld();
        server.overworld().setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        mc.useOn(POS);
        press(one(Button.class, "Edit"));
        assertInstanceOf(FunctionEditScreen.class, mc.screen);
    }

    @Test
    void doneSendsTheEditedLayerAndReturnsToTheGraphScreen() {
        EditBox f = one(EditBox.class, "f(x):");
        typeKeys(f, "sqrt(x)*pi+1");
        // Typed names and operators become symbols in the box itself (sqrt to √, * to ·, pi to π),
        // and the preview line below shows the same.
        assertEquals("√(x)·π+1", f.getValue());
        assertEquals("√(x)·π+1", preview(f));
        EditBox g = one(EditBox.class, "g(x):");
        typeKeys(g, "abs(x)^2");
        assertEquals("abs(x)²", g.getValue());
        // The box keeps abs( written out, while its preview draws it as bars.
        assertEquals("|x|²", preview(g));
        typeKeys(one(EditBox.class, "slices:"), "32");
        press(one(CycleButton.class, "method"));
        assertEquals("method: Trapezoid", one(CycleButton.class, "method").getMessage().getString());
        press(one(Button.class, "Done"));

        assertInstanceOf(GraphConfigScreen.class, mc.screen);
        one(StringWidget.class, "#1 Trapezoid: f=√(x)·π+1");
        // The server receives the symbol forms as the stored strings, together with 32 slices and
        // the cycled method. The graph screen's row shows the method and f.
        assertEquals(FunctionLayer.DEFAULT.withFunction("√(x)·π+1").withSecondary("abs(x)²").withSlices(32)
                .with(CalculusMethod.TRAPEZOID), onServer());
    }

    @Test
    void enterCommitsWhileEscapeAndCancelReturnTheOldDraft() {
        press(one(CycleButton.class, "method"));
        // Escape is handled and goes back to the graph screen, discarding the cycled method.
        assertTrue(mc.screen.keyPressed(new KeyEvent(KeyEvent.ESCAPE, 0, 0)));
        one(StringWidget.class, "#1 Riemann (mid)");
        press(one(Button.class, "Edit"));
        press(one(CycleButton.class, "method"));
        press(one(Button.class, "Cancel"));
        one(StringWidget.class, "#1 Riemann (mid)");
        // Neither Escape nor Cancel sent anything, so the server still has the starting method.
        assertEquals(CalculusMethod.RIEMANN_MID, onServer().method());

        press(one(Button.class, "Edit"));
        press(one(CycleButton.class, "method"));
        assertTrue(mc.screen.keyPressed(new KeyEvent(KeyEvent.ENTER, 0, 0)));
        one(StringWidget.class, "#1 Trapezoid");
        assertEquals(CalculusMethod.TRAPEZOID, onServer().method());
    }

    @Test
    void unparseableFAndGAreStoredAsZero() {
        typeKeys(one(EditBox.class, "f(x):"), "sin(1");
        typeKeys(one(EditBox.class, "g(x):"), "y");
        press(one(Button.class, "Done"));
        // Neither entry parses, so both f and g are stored as the formula 0 rather than as typed.
        assertEquals("0", onServer().function());
        assertEquals("0", onServer().secondary());
    }

    @Test
    void labelSizeSnapsToOneNearItsPlaceOnTheSlider() {
        AbstractSliderButton size = one(AbstractSliderButton.class, "Size");
        assertEquals("Size: 1.00×", size.getMessage().getString());
        slide(size, 0.6);
        // The asserted labels fit a linear track from 0.1 at position 0 to 3.00 at position 1, for
        // example 0.1 + 2.9 × 0.6 = 1.84.
        assertEquals("Size: 1.84×", size.getMessage().getString());
        slide(size, 1);
        assertEquals("Size: 3.00×", size.getMessage().getString());
        slide(size, 0.52); // near the track's middle (1.55)
        assertEquals("Size: 1.61×", size.getMessage().getString());
        slide(size, 0.33); // 1.06 lies within 3% of the track from 1.0
        // On that track 1.0 sits near 0.31, so 0.33 is about 0.02 away, inside the 3% snap band.
        assertEquals("Size: 1.00×", size.getMessage().getString());
        press(one(Button.class, "Done"));
        // Done sends the snapped value, exactly 1.0 rather than 1.06.
        assertEquals(1.0, onServer().equationScale());
    }

    private FunctionLayer onServer() {
        return ((GraphBlockEntity) server.overworld().getBlockEntity(POS)).config().functions().get(0);
    }

    private static String preview(EditBox box) {
        // The preview is the StringWidget at the box's x, 16 pixels below it; if there is none,
        // orElseThrow throws.
        return mc.screen.children().stream().filter(w -> w instanceof StringWidget && w.getX() == box.getX()
                && w.getY() == box.getY() + 16).findFirst().orElseThrow().getMessage().getString();
    }
}
