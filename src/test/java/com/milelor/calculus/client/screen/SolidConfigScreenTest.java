/*
 * Exercises the solid editing screen on a launched Fabric client. Before each test the server
 * block entity is given DEFAULT with one DEFAULT solid, the graph screen is opened by a use, and
 * the solid's Edit button opens the solid screen. The tests check which exits send the edited
 * solid to the server and which return the old draft to the graph screen's row.
 */
package com.milelor.calculus.client.screen;

import static com.milelor.calculus.client.screen.ScreenDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.SolidOverlay;
import com.milelor.calculus.platform.Services;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** On Fabric: a stored, disabled solid edited through the graph screen's second Edit button. */
class SolidConfigScreenTest {
    private static final BlockPos POS = new BlockPos(0, 64, -4);
    private static final Minecraft mc = Minecraft.getInstance();
    private MinecraftServer server;

    @BeforeAll
    static void start() { FabricLauncher.launch(); }

    @BeforeEach
    void placeAndOpen() {
        server = mc.startLocalWorld();
        server.overworld().setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        // The config is set on the server block entity before the use, so the opened screen lists
        // one solid, shown as "#1 off".
        serverEntity().setConfig(GraphConfig.DEFAULT.addSolid(SolidOverlay.DEFAULT));
        mc.useOn(POS);
        // The first Edit button belongs to the function row and the second to the solid row.
        press(all(Button.class, "Edit").get(1));
        assertInstanceOf(SolidConfigScreen.class, mc.screen);
    }

    @Test
    void doneSendsTheEnabledSolidWithItsNewAxisAndRevolution() {
        press(one(CycleButton.class, "enabled"));
        press(one(CycleButton.class, "axis"));
        assertEquals("axis: vertical (x = c)", one(CycleButton.class, "axis").getMessage().getString());
        AbstractSliderButton revolution = one(AbstractSliderButton.class, "Revolution");
        assertEquals("Revolution: 360°", revolution.getMessage().getString());
        // A track fraction of 0.2513 gives 0.2513 × 360 ≈ 90.47°, which is shown and stored as 90.
        slide(revolution, 0.2513); // 90.47°
        assertEquals("Revolution: 90°", revolution.getMessage().getString());
        press(one(Button.class, "Done"));

        // Done on the solid screen returns to the graph screen rather than closing.
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
        one(StringWidget.class, "#1 ON");
        SolidOverlay sent = serverEntity().config().solids().get(0);
        assertTrue(sent.enabled());
        assertTrue(sent.axisVertical());
        assertEquals(90.0, sent.revolutionDegrees());
    }

    @Test
    void enterCommitsWhileEscapeAndCancelReturnTheOldDraft() {
        press(one(CycleButton.class, "enabled"));
        // Escape drops the enabled toggle, so the row still reads "#1 off".
        assertTrue(mc.screen.keyPressed(new KeyEvent(KeyEvent.ESCAPE, 0, 0)));
        one(StringWidget.class, "#1 off");
        press(all(Button.class, "Edit").get(1));
        press(one(CycleButton.class, "enabled"));
        press(one(Button.class, "Cancel"));
        one(StringWidget.class, "#1 off");
        assertFalse(serverEntity().config().solids().get(0).enabled());

        press(all(Button.class, "Edit").get(1));
        // "x+(" cannot be parsed and is stored as "0", while "sqrt(x)/2" is stored prettified as
        // "√(x)/2".
        type(one(EditBox.class, "f(x):"), "x+(");
        type(one(EditBox.class, "g(x):"), "sqrt(x)/2");
        press(one(CycleButton.class, "enabled"));
        assertTrue(mc.screen.keyPressed(new KeyEvent(KeyEvent.ENTER, 0, 0)));
        one(StringWidget.class, "#1 ON");
        SolidOverlay sent = serverEntity().config().solids().get(0);
        assertTrue(sent.enabled());
        assertEquals("0", sent.function()); // unparseable
        assertEquals("√(x)/2", sent.secondary());
    }

    /**
     * Reads the server copy, where committed solid edits land.
     */
    private GraphBlockEntity serverEntity() {
        return (GraphBlockEntity) server.overworld().getBlockEntity(POS);
    }
}
