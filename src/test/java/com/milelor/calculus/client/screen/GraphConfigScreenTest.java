/*
 * Exercises the graph configuration screen end to end on a launched Fabric client with a local
 * world. Before each test a graph block is placed and the screen is opened with an empty-hand use,
 * then widgets are found and driven through the ScreenDriver helpers. onServer reads the
 * server-side block entity, so comparing it with GraphConfig.DEFAULT shows whether an action
 * committed. Some tests also read the client-level block entity or build the registered renderer
 * to check the client copy and the draw-in animation.
 */
package com.milelor.calculus.client.screen;

import static com.milelor.calculus.client.screen.ScreenDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.render.GraphBlockEntityRenderer;
import com.milelor.calculus.client.render.GraphRenderState;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.platform.Services;

import java.util.List;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** On Fabric: the graph screen, opened by an empty-hand use and driven through its widgets. */
class GraphConfigScreenTest {
    /**
     * The same position is used by every test, and setup places a fresh graph block there each
     * time.
     */
    private static final BlockPos POS = new BlockPos(2, 64, 2);
    private static final Minecraft mc = Minecraft.getInstance();
    /**
     * Replaced in every setup by the world startLocalWorld returns; onServer reads through it.
     */
    private MinecraftServer server;

    /**
     * Static, so the launch runs once for the class and every setup relies on it having happened.
     */
    @BeforeAll
    static void start() { FabricLauncher.launch(); }

    @BeforeEach
    void placeAndOpen() {
        // At 854 wide the body lays out three label columns, as columnCountFollowsTheWindowWidth
        // shows; tests that resize the window reopen the screen afterwards.
        mc.getWindow().setGuiScaledSize(854, 480);
        server = mc.startLocalWorld();
        server.overworld().setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        // The use must succeed and leave the graph screen open, or no widget lookup below can
        // work.
        assertEquals(InteractionResult.SUCCESS, mc.useOn(POS));
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
    }

    @Test
    void doneSendsTheNewScaleAndAxisColour() {
        type(one(EditBox.class, "x scale:"), "6.5");
        type(one(EditBox.class, "axis hex:"), "ff8800");
        press(one(Button.class, "Done"));
        assertNull(mc.screen);
        // withScale takes two scales; the y scale was never typed, so it is expected to stay at
        // 2.0.
        assertEquals(GraphConfig.DEFAULT.withScale(6.5, 2.0).withAxisColor(0xFF8800), onServer());
        // Done also updates the client-level block entity, so both copies must match.
        assertEquals(onServer(), ((GraphBlockEntity) mc.level.getBlockEntity(POS)).config());
    }

    @Test
    void badNumbersAndHexKeepTheLastGoodValue() {
        // "7" is valid and becomes the last good x scale; "-" only follows it on the next line.
        type(one(EditBox.class, "x scale:"), "7");
        type(one(EditBox.class, "x scale:"), "-");
        type(one(EditBox.class, "y scale:"), "");
        type(one(EditBox.class, "axis hex:"), "GG");
        // Each of the five rejected inputs (a bare sign, an empty box, non-hex letters, a hex
        // value past int range, a word) leaves its field unchanged, so only the x scale of 7
        // differs from DEFAULT.
        type(one(EditBox.class, "axis hex:"), "FFFFFFFF"); // past int
        type(one(EditBox.class, "rot speed °/s:"), "fast");
        press(one(Button.class, "Done"));
        assertEquals(GraphConfig.DEFAULT.withScale(7, 2.0), onServer());
    }

    @Test
    void theLastFunctionStaysWhileASolidCanBeRemoved() {
        // With one function the remove button is inactive, so the click below leaves that function
        // in place.
        assertFalse(one(Button.class, "✕").active); // function #1, the only one
        click(one(Button.class, "✕"));
        // Adding a solid opens the solid screen, and its Done returns here with solid #1 added.
        press(one(Button.class, "+ Add solid"));
        assertInstanceOf(SolidConfigScreen.class, mc.screen);
        press(one(Button.class, "Done"));
        // all keeps the screen's child order, so the solid's remove button is the second match.
        List<Button> removes = all(Button.class, "✕"); // function #1, then solid #1
        assertEquals(2, removes.size());
        press(removes.get(1));
        // one fails unless the empty-solids placeholder is shown after the removal.
        one(StringWidget.class, "(none — click + Add)");
        press(one(Button.class, "Done"));
        assertEquals(1, onServer().functions().size());
        assertEquals(List.of(), onServer().solids());
    }

    @Test
    void cancelAndEscapeSendNothingWhileEnterCommits() {
        type(one(EditBox.class, "x scale:"), "9");
        press(one(Button.class, "Cancel"));
        assertNull(mc.screen);
        mc.useOn(POS);
        type(one(EditBox.class, "x scale:"), "9");
        assertTrue(mc.screen.keyPressed(new KeyEvent(KeyEvent.ESCAPE, 0, 0)));
        assertNull(mc.screen);
        // Neither Cancel nor Escape committed the typed 9, so the server still holds DEFAULT.
        assertEquals(GraphConfig.DEFAULT, onServer());
        mc.useOn(POS);
        type(one(EditBox.class, "x scale:"), "9");
        // Keypad Enter commits like Done and closes the screen.
        assertTrue(mc.screen.keyPressed(new KeyEvent(KeyEvent.KEYPAD_ENTER, 0, 0)));
        assertNull(mc.screen);
        assertEquals(9.0, onServer().scale());
    }

    @Test
    void animateSetsTheClientCopyAndStartsTheDrawIn() {
        GraphBlockEntity client = (GraphBlockEntity) mc.level.getBlockEntity(POS);
        // The renderer is built from the provider registered for the graph block entity type, with
        // a context carrying only the font.
        var renderer = (GraphBlockEntityRenderer) BlockEntityRenderers.getProvider(Services.REGISTRY
                .graphBlockEntityType()).create(new BlockEntityRendererProvider.Context(mc.font));
        GraphRenderState state = renderer.createRenderState();
        renderer.extractRenderState(client, state, 0f, new Vec3(0, 0, 0), null);
        // Before any edit, a progress of 1 means the graph is drawn in full.
        assertEquals(1f, state.animProgress);

        type(one(EditBox.class, "y scale:"), "3");
        press(one(Button.class, "▶ Animate"));
        assertNull(mc.screen);
        // Animate writes the new y scale into the client copy straight away as well as sending it
        // to the server.
        assertEquals(3.0, client.config().yScale());
        assertEquals(client.config(), onServer());
        renderer.extractRenderState(client, state, 0f, new Vec3(0, 0, 0), null);
        // After Animate the draw-in restarts, so progress is back near its start.
        assertTrue(state.animProgress < 0.5f, "draw-in at " + state.animProgress);
    }

    @Test
    void autoRotateIsSentAtOnce() {
        // The rotate toggle sends at once: the screen stays open, yet the server already reads
        // false.
        press(one(CycleButton.class, "rotate"));
        assertEquals("rotate: OFF", one(CycleButton.class, "rotate").getMessage().getString());
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
        assertFalse(onServer().autoRotate());
    }

    @Test
    void axisAlphaSliderMapsItsTrackOnto0To255() {
        AbstractSliderButton alpha = one(AbstractSliderButton.class, "Opacity");
        assertEquals("Opacity: 100% (255/255)", alpha.getMessage().getString());
        slide(alpha, 0);
        assertEquals("Opacity: 0% (0/255)", alpha.getMessage().getString());
        slide(alpha, 0.5);
        // Half the track gives 0.5 × 255 = 127.5, shown and stored as 128.
        assertEquals("Opacity: 50% (128/255)", alpha.getMessage().getString());
        press(one(Button.class, "Done"));
        assertEquals(128, onServer().axisAlpha());
    }

    @Test
    void columnCountFollowsTheWindowWidth() {
        // Each pair is a width and its expected column count; the count drops from 3 to 2 between
        // 792 and 791 and from 2 to 1 between 536 and 535.
        for (int[] widthCols : new int[][] {{854, 3}, {792, 3}, {791, 2}, {536, 2}, {535, 1}, {200, 1}}) {
            mc.getWindow().setGuiScaledSize(widthCols[0], 480);
            mc.useOn(POS);
            long columns = mc.screen.children().stream()
                    .filter(w -> w instanceof StringWidget && w.getMessage().getString().endsWith(":"))
                    .mapToInt(AbstractWidget::getX).distinct().count();
            assertEquals(widthCols[1], columns, "width " + widthCols[0]);
        }
    }

    @Test
    void scrollingStaysWithinItsRangeAndHidesRowsOutsideTheBody() {
        // The speed box at y 208 lies below the body's bottom at 172, so it starts hidden and
        // inactive.
        mc.getWindow().setGuiScaledSize(854, 200); // body 22..172, content down to 226
        mc.useOn(POS);
        EditBox speed = one(EditBox.class, "rot speed °/s:");
        StringWidget functions = one(StringWidget.class, "» Functions «");
        assertEquals(208, speed.getY());
        assertFalse(speed.visible || speed.active);
        // Scrolling up at the top still reports the event as handled but moves nothing.
        assertTrue(mc.screen.mouseScrolled(0, 0, 0, 1)); // already at the top
        assertEquals(208, speed.getY());
        mc.screen.mouseScrolled(0, 0, 0, -100);
        // A scroll of -100 is clamped to the largest offset, 226 - 172 = 54, bringing the box to
        // 154.
        assertEquals(208 - 54, speed.getY());
        assertTrue(speed.visible && speed.active);
        assertFalse(functions.visible);
        // The title sits at y 6 outside the scrolled body and does not move.
        assertEquals(6, one(StringWidget.class, "Calculus Graph").getY());
        mc.screen.mouseScrolled(0, 0, 0, 2);
        // Two units up move the rows down 24, so each unit is 12 pixels: 154 + 24 = 178.
        assertEquals(208 - 54 + 24, speed.getY());
        mc.screen.mouseScrolled(0, 0, 0, 100);
        // Scrolling up by 100 is clamped back to offset 0, restoring y 208.
        assertEquals(208, speed.getY());
        assertTrue(functions.visible);
    }

    /**
     * Reads the server copy, which is what the screen's commits must reach.
     */
    private GraphConfig onServer() {
        return ((GraphBlockEntity) server.overworld().getBlockEntity(POS)).config();
    }
}
