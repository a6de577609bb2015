/*
 * Presents a scrollable form for editing a single function layer of a graph's configuration, laid
 * out in one to three columns depending on screen width. Each field's handler replaces the working
 * layer with the copy returned by one of its with-methods, and number and hex fields ignore text
 * that does not parse, so the last valid value stays. Widgets are placed through a column flow
 * that fills the shortest column first, and each is recorded with its unscrolled y so scrolling
 * can move and hide it. Done or the confirm key clamps and validates the layer, sends the new
 * config and reopens the parent screen with it; Cancel or Escape reopens the parent with its draft
 * unchanged.
 */
package com.milelor.calculus.client.screen;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.Expression;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.MathPretty;
import com.milelor.calculus.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Sub-pane of {@link GraphConfigScreen} for editing <em>one</em> selected
 * function in the stack.
 *
 * <p>Edits go into a working copy of the layer. "Done" writes it into a
 * fresh {@link GraphConfig} draft via {@link GraphConfig#replaceFunctionAt},
 * sends the update and returns to the parent screen; "Cancel" returns with
 * the parent's draft unchanged.</p>
 */
public class FunctionEditScreen extends Screen {

    /**
     * A row is a LABEL_W label followed by a FIELD_W field, so COL_W is exactly their sum (110 +
     * 150 = 260).
     */
    private static final int LABEL_W = 110;
    private static final int FIELD_W = 150;
    private static final int COL_W = 260;
    private static final int COL_GAP = 16;
    private static final int ROW_H = 18;
    private static final int HEADER_H = 22;
    private static final int FOOTER_H = 28;
    private static final int SIDE_PAD = 20;
    /**
     * Upper bound for pickColumnCount's search; the layout never uses more columns than this.
     */
    private static final int MAX_COLS = 3;

    private final GraphBlockEntity be;
    /**
     * Never modified here: Done derives a new draft from it, Cancel hands it back as is.
     */
    private final GraphConfig parentDraft;
    /**
     * Zero-based position in parentDraft.functions(); the title shows it as index + 1.
     */
    private final int index;

    /** Working copy -- mutated as the user edits, then committed to the parent draft on Done. */
    private FunctionLayer layer;

    /** Widgets that move with the scroll offset, with their unscrolled y. */
    private final List<Slot> scrollable = new ArrayList<>();
    /**
     * Scroll state is reset at the top of init, so each init starts unscrolled with a rebuilt
     * widget list, while the working layer is kept and its current values refill the fields.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int bodyTop = HEADER_H;
    private int bodyBottom = 0;

    public FunctionEditScreen(GraphBlockEntity be, GraphConfig parentDraft, int index) {
        super(Component.literal("Function"));
        this.be = be;
        this.parentDraft = parentDraft;
        this.index = index;
        // List.get throws if index is out of range, so callers must pass an existing position.
        this.layer = parentDraft.functions().get(index);
    }

    @Override
    protected void init() {
        scrollable.clear();
        scrollOffset = 0;
        maxScroll = 0;
        bodyTop = HEADER_H;
        bodyBottom = this.height - FOOTER_H;

        int colCount = pickColumnCount(this.width);
        // Width of all columns plus the gaps between them, e.g. 3 columns give 3 * 260 + 2 * 16 =
        // 812; colXBase then centers that block.
        int contentW = colCount * COL_W + (colCount - 1) * COL_GAP;
        int colXBase = this.width / 2 - contentW / 2;

        // Title with the function index for orientation.
        Component title = Component.literal("Function #" + (index + 1))
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);
        int titleW = font.width(title);
        addRenderableWidget(new StringWidget(this.width / 2 - titleW / 2, 6, titleW, 12, title, font));

        // Every column starts 4 px below the header band.
        GraphConfigScreen.ColumnFlow flow = new GraphConfigScreen.ColumnFlow(colCount, COL_W, COL_GAP, colXBase, bodyTop + 4);

        // -------- Curve edit --------
        // Expression rows use the prettifying variant with a live preview line below.
        sectionHeader(flow, "Curve");
        prettyTextRow(flow, "f(x):", layer.function(), v -> layer = layer.withFunction(v));
        prettyTextRow(flow, "g(x):", layer.secondary(), v -> layer = layer.withSecondary(v));
        // Each bound handler reads the other bound from the current layer, so editing a does not
        // undo an earlier edit to b.
        textRow(flow, "a (start):", String.valueOf(layer.a()),
                v -> { try { layer = layer.withBounds(Double.parseDouble(v.trim()), layer.b()); } catch (NumberFormatException ignored) {} });
        textRow(flow, "b (end):", String.valueOf(layer.b()),
                v -> { try { layer = layer.withBounds(layer.a(), Double.parseDouble(v.trim())); } catch (NumberFormatException ignored) {} });
        // Any integer is accepted while typing, including zero or negatives; the 1..256 range is
        // only applied at commit.
        textRow(flow, "slices:", String.valueOf(layer.slices()),
                v -> { try { layer = layer.withSlices(Integer.parseInt(v.trim())); } catch (NumberFormatException ignored) {} });

        // -------- Method --------
        sectionHeader(flow, "Method");
        widgetRow(flow, "method:", CycleButton.<CalculusMethod>builder(m -> Component.literal(m.displayName()), layer.method())
                .withValues(CalculusMethod.values())
                .create(0, 0, FIELD_W, 16, Component.literal("method"),
                        (btn, value) -> layer = layer.with(value)));

        // -------- Slice fill color + alpha --------
        sectionHeader(flow, "Slice fill");
        // Shown as six uppercase hex digits with the top byte masked off; input is parsed base 16,
        // and text above 7FFFFFFF overflows int, throws and is ignored.
        textRow(flow, "fill hex:", String.format("%06X", layer.colorRgb() & 0xFFFFFF),
                v -> { try { layer = layer.withColor(Integer.parseInt(v.trim(), 16)); } catch (NumberFormatException ignored) {} });
        sliderRow(flow, "fill alpha:",
                new GraphConfigScreen.AlphaSlider(0, 0, FIELD_W, 16, layer.primaryAlpha(), a -> layer = layer.withPrimaryAlpha(a)));

        // -------- Curve trace color + alpha --------
        sectionHeader(flow, "Trace curve");
        textRow(flow, "trace hex:", String.format("%06X", layer.curveColorRgb() & 0xFFFFFF),
                v -> { try { layer = layer.withCurveColor(Integer.parseInt(v.trim(), 16)); } catch (NumberFormatException ignored) {} });
        sliderRow(flow, "trace alpha:",
                new GraphConfigScreen.AlphaSlider(0, 0, FIELD_W, 16, layer.curveAlpha(), a -> layer = layer.withCurveAlpha(a)));

        // -------- Texture override --------
        // Optional block id for per-layer textures.
        sectionHeader(flow, "Texture (optional)");
        textRow(flow, "block id:", layer.textureBlockId(), v -> layer = layer.withTextureBlockId(v.trim()));

        // -------- Equation label --------
        sectionHeader(flow, "Equation Label");
        widgetRow(flow, "show equation:", CycleButton.onOffBuilder(layer.showEquation())
                .create(0, 0, FIELD_W, 16, Component.literal("show equation"),
                        (btn, v) -> layer = layer.withShowEquation(v)));
        sliderRow(flow, "label size:",
                new EquationScaleSlider(0, 0, FIELD_W, 16, layer.equationScale(), s -> layer = layer.withEquationScale(s)));

        // -------- Bottom action row: Done / Cancel --------
        int btnY = this.height - FOOTER_H + 4;
        int cx = this.width / 2;
        addRenderableWidget(Button.builder(Component.literal("Done"), btn -> commitAndReturn())
                .bounds(cx - 100, btnY, 95, ROW_H).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> cancelAndReturn())
                .bounds(cx + 5, btnY, 95, ROW_H).build());

        // If the last row ends at 400 and bodyBottom is 300, maxScroll is 100; content that fits
        // gives 0, which disables wheel scrolling.
        int contentBottom = flow.maxY();
        maxScroll = Math.max(0, contentBottom - bodyBottom);
        // Positions and hides widgets for offset 0 right after layout.
        applyScroll();
    }

    /** Largest column count (up to {@link #MAX_COLS}) that fits the screen width. */
    private static int pickColumnCount(int screenWidth) {
        // Example: width 600 leaves 560; three columns need 812, two need 536, so 2 is returned.
        // Screens too narrow even for one column still get 1.
        int avail = screenWidth - 2 * SIDE_PAD;
        for (int n = MAX_COLS; n >= 1; n--) {
            int needed = n * COL_W + (n - 1) * COL_GAP;
            if (needed <= avail) {
                return n;
            }
        }
        return 1;
    }

    /**
     * Places a label and edit box in the currently shortest column and advances that column by one
     * row.
     */
    private void textRow(GraphConfigScreen.ColumnFlow flow, String label, String value, Consumer<String> onChange) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        EditBox box = new EditBox(font, x + LABEL_W, y, FIELD_W, 14, Component.literal(label));
        // Must come before setValue, because EditBox truncates values longer than its max length
        // and the default limit is short.
        box.setMaxLength(2048);
        box.setResponder(onChange);
        // The responder is already set, so the initial value also passes through onChange,
        // re-applying the value the layer already holds.
        box.setValue(value);
        addScrollable(box, y, 14);
        flow.colY[col] = y + ROW_H;
    }

    /** Edit box that auto-beautifies its input, with a formatted preview line below it. */
    private void prettyTextRow(GraphConfigScreen.ColumnFlow flow, String label, String value, Consumer<String> onChange) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        EditBox box = new EditBox(font, x + LABEL_W, y, FIELD_W, 14, Component.literal(label));
        box.setMaxLength(2048);
        StringWidget preview = new StringWidget(x + LABEL_W, y + ROW_H - 2, FIELD_W, 12,
                Component.literal(MathPretty.format(value)).withStyle(ChatFormatting.AQUA), font);
        // Re-entry guard so setValue's responder callback does not
        // re-trigger this same handler.
        final boolean[] reentry = {false};
        // Each keystroke is beautified, stored through onChange and previewed; the box text is
        // only rewritten when beautifying changed it, with the cursor clamped because the new text
        // may be shorter.
        box.setResponder(v -> {
            if (reentry[0]) return;
            String beautified = MathPretty.autoBeautify(v);
            onChange.accept(beautified);
            preview.setMessage(Component.literal(MathPretty.format(beautified))
                    .withStyle(ChatFormatting.AQUA));
            if (!beautified.equals(v)) {
                // setValue calls the responder again; the flag makes that nested call return at
                // once instead of beautifying and storing a second time.
                reentry[0] = true;
                try {
                    int oldCursor = box.getCursorPosition();
                    box.setValue(beautified);
                    box.setCursorPosition(Math.min(oldCursor, beautified.length()));
                    box.setHighlightPos(box.getCursorPosition());
                } finally {
                    reentry[0] = false;
                }
            }
        });
        // Set after the responder so the stored initial expression is beautified and previewed the
        // same way as typed input.
        box.setValue(value);
        addScrollable(box, y, 14);
        addScrollable(preview, y + ROW_H - 2, 12);
        // This row also holds the preview line, so its column advances by ROW_H plus the 12 px
        // preview height.
        flow.colY[col] = y + ROW_H + 12;
    }

    private void widgetRow(GraphConfigScreen.ColumnFlow flow, String label, AbstractWidget widget) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        widget.setX(x + LABEL_W);
        widget.setY(y);
        addScrollable(widget, y, 16);
        flow.colY[col] = y + ROW_H;
    }

    private void sliderRow(GraphConfigScreen.ColumnFlow flow, String label, AbstractWidget slider) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        slider.setX(x + LABEL_W);
        slider.setY(y);
        addScrollable(slider, y, 16);
        flow.colY[col] = y + ROW_H;
    }

    private void addLabel(int x, int y, String text) {
        Component styled = Component.literal(text).withStyle(ChatFormatting.GRAY);
        StringWidget label = new StringWidget(x, y + 4, LABEL_W - 4, 12, styled, font);
        addScrollable(label, y + 4, 12);
    }

    /** Centered section title with a horizontal rule below, spanning all columns. */
    private void sectionHeader(GraphConfigScreen.ColumnFlow flow, String title) {
        // A header spans every column, so it takes one y from the flow and afterwards every column
        // restarts just below it.
        int paddedY = flow.alignToNextSectionY(4);
        Component header = Component.literal("\u00bb " + title + " \u00ab")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
        int width = flow.totalWidth();
        int textW = font.width(header);
        StringWidget headerWidget = new StringWidget(flow.colXBase + (width - textW) / 2, paddedY, textW, 11, header, font);
        addScrollable(headerWidget, paddedY, 11);
        // One box-drawing character per 6 px of total width, at least 8: a single 260 px column
        // gives 43 characters.
        Component rule = Component.literal("\u2500".repeat(Math.max(8, width / 6))).withStyle(ChatFormatting.DARK_GRAY);
        int ruleW = font.width(rule);
        StringWidget ruleWidget = new StringWidget(flow.colXBase + (width - ruleW) / 2, paddedY + 11, ruleW, 6, rule, font);
        addScrollable(ruleWidget, paddedY + 11, 6);
        flow.setAllY(paddedY + ROW_H);
    }

    private void addScrollable(AbstractWidget widget, int baseY, int h) {
        addRenderableWidget(widget);
        scrollable.add(new Slot(widget, baseY, h));
    }

    /** Moves every scrollable widget by the offset and hides those outside the body area. */
    private void applyScroll() {
        for (Slot s : scrollable) {
            int newY = s.baseY - scrollOffset;
            s.widget.setY(newY);
            // A widget counts as in view if any part overlaps the body area; hidden ones are also
            // deactivated so they cannot be clicked beneath the header or footer.
            boolean inView = newY + s.height > bodyTop && newY < bodyBottom;
            s.widget.visible = inView;
            s.widget.active = inView;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            // Each wheel unit moves 12 px; scrolling down gives a negative scrollY and so a larger
            // offset, clamped to 0..maxScroll.
            int delta = (int) (-scrollY * 12.0);
            int newOffset = Mth.clamp(scrollOffset + delta, 0, maxScroll);
            if (newOffset != scrollOffset) {
                scrollOffset = newOffset;
                applyScroll();
            }
        }
        // Always reports the event handled, even when the content does not scroll.
        return true;
    }

    private void commitAndReturn() {
        // Masking with 0xFFFFFF keeps only the 24 RGB bits of each color, since alpha is held in
        // separate fields.
        FunctionLayer cleaned = layer
                .withSlices(Mth.clamp(layer.slices(), 1, 256))
                .withColor(layer.colorRgb() & 0xFFFFFF)
                .withCurveColor(layer.curveColorRgb() & 0xFFFFFF);
        // Validate f expression -- if it doesn't parse, fall back to "0" so
        // we never persist a broken layer. g parse-failure also drops to "0".
        try { Expression.parse(cleaned.function()); } catch (Exception ex) { cleaned = cleaned.withFunction("0"); }
        try { Expression.parse(cleaned.secondary()); } catch (Exception ex) { cleaned = cleaned.withSecondary("0"); }
        // replaceFunctionAt's result becomes the draft that is both sent to the server side and
        // given to the reopened parent screen, so the two agree.
        GraphConfig newDraft = parentDraft.replaceFunctionAt(index, cleaned);
        Services.NETWORK.sendGraphUpdate(be.getBlockPos(), newDraft);
        Minecraft.getInstance().setScreen(new GraphConfigScreen(be, newDraft));
    }

    private void cancelAndReturn() {
        Minecraft.getInstance().setScreen(new GraphConfigScreen(be, parentDraft));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Checked before super.keyPressed, so the confirm key commits even while an edit box has
        // focus.
        if (event.isConfirmation()) {
            commitAndReturn();
            return true;
        }
        // Escape is taken over to return to the parent screen rather than closing the whole
        // interface.
        if (event.isEscape()) {
            cancelAndReturn();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * A scrollable widget with its unscrolled y and the height used for the visibility test.
     */
    private record Slot(AbstractWidget widget, int baseY, int height) {}

    /**
     * Per-layer slider for the equation text size, range
     * {@code 0.1..3.0}. Snaps to 1.0 near its place on the slider.
     */
    private static final class EquationScaleSlider extends AbstractSliderButton {
        private static final double MIN = 0.1;
        private static final double MAX = 3.0;
        private final DoubleConsumer onChange;

        EquationScaleSlider(int x, int y, int width, int height, double initial,
                            DoubleConsumer onChange) {
            // toFraction maps a scale to the slider's 0..1 position, e.g. 1.0 gives 0.9 / 2.9 ≈
            // 0.31; out-of-range scales are clamped to the track ends.
            super(x, y, width, height, Component.empty(), toFraction(initial));
            this.onChange = onChange;
            // The base constructor got an empty message, so the label is set here once the initial
            // value is in place.
            updateMessage();
        }
        private static double toFraction(double s) {
            return Math.max(0.0, Math.min(1.0, (s - MIN) / (MAX - MIN)));
        }
        private double currentScale() {
            // Inverse of toFraction: position 0 is 0.1 and position 1 is 3.0.
            double s = MIN + value * (MAX - MIN);
            // Snap to 1.0 when within 3% of the track from it.
            if (Math.abs(s - 1.0) < (MAX - MIN) * 0.03) s = 1.0;
            return s;
        }
        @Override
        protected void updateMessage() {
            setMessage(Component.literal(
                    String.format("Size: %.2f×", currentScale())));
        }
        @Override
        protected void applyValue() {
            // Called by the slider base class when its value changes; the snapped scale, not the
            // raw one, goes to the layer.
            onChange.accept(currentScale());
        }
    }
}
