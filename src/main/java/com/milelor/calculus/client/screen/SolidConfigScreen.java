/*
 * Edits one solid-of-revolution overlay taken from a parent graph config draft, using a scrolling
 * form laid out in one to three columns. init builds labelled rows through a shared column flow.
 * Each widget is recorded as a Slot with its unscrolled Y, so applyScroll can shift and hide it.
 * Every editor's responder replaces the overlay field with the copy returned by a with-method.
 * Done or the confirmation key cleans up the overlay, stores it in a new draft, sends that draft
 * over the network and reopens the parent screen; Cancel or Escape reopens it with the untouched
 * draft.
 */
package com.milelor.calculus.client.screen;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.math.Expression;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.MathPretty;
import com.milelor.calculus.math.SolidOverlay;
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
 * Edit screen for a single {@link SolidOverlay}. Fields: enabled, f(x),
 * g(x), a, b, axis (vertical/horizontal), offset c, revolution degrees,
 * color hex, alpha.
 */
public class SolidConfigScreen extends Screen {
    private static final int LABEL_W = 110;
    private static final int FIELD_W = 150;
    /**
     * LABEL_W + FIELD_W is 110 + 150 = 260, so one label-plus-field row exactly fills a column.
     */
    private static final int COL_W = 260;
    private static final int COL_GAP = 16;
    private static final int ROW_H = 18;
    private static final int HEADER_H = 22;
    private static final int FOOTER_H = 28;
    private static final int SIDE_PAD = 20;
    /**
     * Three columns need 3 * 260 + 2 * 16 = 812 px, plus 2 * SIDE_PAD, so at least 852 px of
     * screen width.
     */
    private static final int MAX_COLS = 3;

    private final GraphBlockEntity be;
    /**
     * Never modified here: Done builds a new draft with replaceSolidAt, and Cancel hands this one
     * back unchanged.
     */
    private final GraphConfig parentDraft;
    private final int index;
    /**
     * Working copy, reassigned by every responder and read only at commit time.
     */
    private SolidOverlay overlay;

    /**
     * baseY is the widget's Y at scroll offset zero; height is used only for the visibility test.
     */
    private record Slot(AbstractWidget widget, int baseY, int height) {}
    private final List<Slot> scrollable = new ArrayList<>();
    /**
     * Kept within 0..maxScroll by mouseScrolled.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int bodyTop = HEADER_H;
    private int bodyBottom = 0;

    public SolidConfigScreen(GraphBlockEntity be, GraphConfig parentDraft, int index) {
        super(Component.literal("Solid"));
        this.be = be;
        this.parentDraft = parentDraft;
        this.index = index;
        // index must be a valid position in parentDraft.solids().
        this.overlay = parentDraft.solids().get(index);
    }

    @Override
    protected void init() {
        // Scroll state and the slot list are reset so applyScroll never touches widgets from an
        // earlier build of this screen.
        scrollable.clear();
        scrollOffset = 0;
        maxScroll = 0;
        bodyTop = HEADER_H;
        bodyBottom = this.height - FOOTER_H;

        int colCount = pickColumnCount(this.width);
        // For a 900 px wide screen, avail is 860, three columns fit, contentW is 812 and colXBase
        // is 450 - 406 = 44.
        int contentW = colCount * COL_W + (colCount - 1) * COL_GAP;
        int colXBase = this.width / 2 - contentW / 2;

        Component title = Component.literal("Solid #" + (index + 1) + ": Solid of Revolution").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);
        int titleW = font.width(title);
        addRenderableWidget(new StringWidget(this.width / 2 - titleW / 2, 6, titleW, 12, title, font));

        // Column cursors start 4 px below the header strip.
        GraphConfigScreen.ColumnFlow flow = new GraphConfigScreen.ColumnFlow(colCount, COL_W, COL_GAP, colXBase, bodyTop + 4);

        sectionHeader(flow, "Toggle");
        // Built at 0,0; widgetRow moves it to its row position.
        widgetRow(flow, "enabled:", CycleButton.onOffBuilder(overlay.enabled()).create(
                0, 0, FIELD_W, 16, Component.literal("enabled"),
                (b, v) -> overlay = overlay.withEnabled(v)));

        sectionHeader(flow, "Region");
        prettyTextRow(flow, "f(x):", overlay.function(), v -> overlay = overlay.withFunction(v));
        prettyTextRow(flow, "g(x):", overlay.secondary(), v -> overlay = overlay.withSecondary(v));
        // Text that does not parse, such as a lone "-" typed midway, leaves the previous bound in
        // place; trim tolerates surrounding spaces.
        textRow(flow, "a (start):", String.valueOf(overlay.a()), v -> {
            try { overlay = overlay.withBounds(Double.parseDouble(v.trim()), overlay.b()); } catch (NumberFormatException ignored) {}
        });
        textRow(flow, "b (end):", String.valueOf(overlay.b()), v -> {
            try { overlay = overlay.withBounds(overlay.a(), Double.parseDouble(v.trim())); } catch (NumberFormatException ignored) {}
        });

        sectionHeader(flow, "Axis of Revolution");
        widgetRow(flow, "axis:", CycleButton.builder((Boolean v) -> Component.literal(v ? "vertical (x = c)" : "horizontal (y = c)"), overlay.axisVertical())
                .withValues(false, true)
                .create(0, 0, FIELD_W, 16, Component.literal("axis"),
                        (b, v) -> overlay = overlay.withAxisVertical(v)));
        textRow(flow, "offset c:", String.valueOf(overlay.axisOffset()), v -> {
            try { overlay = overlay.withAxisOffset(Double.parseDouble(v.trim())); } catch (NumberFormatException ignored) {}
        });
        sliderRow(flow, "revolution °:",
                new RevolutionSlider(0, 0, FIELD_W, 16, overlay.revolutionDegrees(),
                        deg -> overlay = overlay.withRevolutionDegrees(deg)));

        sectionHeader(flow, "Appearance");
        // Shows six uppercase hex digits with the top byte masked off, e.g. 0xFF3366CC is shown as
        // "3366CC".
        textRow(flow, "color hex:", String.format("%06X", overlay.colorRgb() & 0xFFFFFF), v -> {
            // parseInt with radix 16 only accepts values up to 7FFFFFFF, so input such as
            // "FFFFFFFF" throws and is ignored.
            try { overlay = overlay.withColor(Integer.parseInt(v.trim(), 16)); } catch (NumberFormatException ignored) {}
        });
        sliderRow(flow, "color alpha:",
                new GraphConfigScreen.AlphaSlider(0, 0, FIELD_W, 16,
                        overlay.colorAlpha(), a -> overlay = overlay.withColorAlpha(a)));

        // Footer buttons are added directly, not as scrollable slots, so they stay fixed while the
        // body scrolls.
        int btnY = this.height - FOOTER_H + 4;
        int cx = this.width / 2;
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> commitAndReturn())
                .bounds(cx - 100, btnY, 95, ROW_H).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> cancelAndReturn())
                .bounds(cx + 5, btnY, 95, ROW_H).build());

        int contentBottom = flow.maxY();
        // For example, a screen 240 px high gives bodyBottom 212; content ending at 300 allows 88
        // px of scrolling.
        maxScroll = Math.max(0, contentBottom - bodyBottom);
        // Called at offset zero so rows already below bodyBottom start hidden.
        applyScroll();
    }

    /**
     * Tries the widest layout first; returns 1 even when a single column is wider than the
     * available space.
     */
    private static int pickColumnCount(int screenWidth) {
        int avail = screenWidth - 2 * SIDE_PAD;
        for (int n = MAX_COLS; n >= 1; n--) {
            int needed = n * COL_W + (n - 1) * COL_GAP;
            if (needed <= avail) return n;
        }
        return 1;
    }

    private void textRow(GraphConfigScreen.ColumnFlow flow, String label, String value,
                         Consumer<String> onChange) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        EditBox box = new EditBox(font, x + LABEL_W, y,
                FIELD_W, 14, Component.literal(label));
        // The length limit is raised before setValue so long values are not cut off at the EditBox
        // default limit.
        box.setMaxLength(2048);
        // The responder is installed before setValue, so the initial text also passes through
        // onChange once.
        box.setResponder(onChange);
        box.setValue(value);
        addScrollable(box, y, 14);
        flow.colY[col] = y + ROW_H;
    }

    /**
     * Text row for a math expression (f(x) / g(x)) with a pretty preview.
     * Layout:
     *   row 1 : label drawn on the left margin, EditBox spans
     *           [x + LABEL_W, x + LABEL_W + FIELD_W]
     *   row 2 : StringWidget preview drawn BELOW the textbox, starting
     *           at the same x as the EditBox so the two align visually.
     */
    private void prettyTextRow(GraphConfigScreen.ColumnFlow flow,
                               String label, String value,
                               Consumer<String> onChange) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        // Row 1: label (gray) + textbox.
        addLabel(x, y, label);
        EditBox box = new EditBox(font, x + LABEL_W, y,
                FIELD_W, 14, Component.literal(label));
        box.setMaxLength(2048);
        // Preview widget: same x as the box, directly under it.
        StringWidget preview = new StringWidget(
                x + LABEL_W, y + ROW_H - 2,
                FIELD_W, 12,
                Component.literal(MathPretty.format(value))
                        .withStyle(ChatFormatting.AQUA),
                font);
        // Responder writes the beautified form back to the config draft
        // and patches the textbox in place. The reentry guard breaks
        // the auto-beautify feedback loop when setValue fires the
        // responder again.
        boolean[] reentry = {false};
        box.setResponder(v -> {
            if (reentry[0]) return;
            String beautified = MathPretty.autoBeautify(v);
            onChange.accept(beautified);
            preview.setMessage(Component.literal(
                    MathPretty.format(beautified))
                    .withStyle(ChatFormatting.AQUA));
            if (!beautified.equals(v)) {
                reentry[0] = true;
                try {
                    // The cursor is clamped because the beautified text may be shorter, e.g. a
                    // cursor at 10 with a result of length 8 ends at 8.
                    int oldCursor = box.getCursorPosition();
                    box.setValue(beautified);
                    box.setCursorPosition(Math.min(oldCursor, beautified.length()));
                    // Setting the highlight to the cursor leaves no text selected after the
                    // replacement.
                    box.setHighlightPos(box.getCursorPosition());
                } finally {
                    reentry[0] = false;
                }
            }
        });
        // Because the responder is already attached, the stored expression is beautified and
        // written to the overlay as soon as the screen opens.
        box.setValue(value);
        addScrollable(box, y, 14);
        addScrollable(preview, y + ROW_H - 2, 12);
        // Reserve extra vertical space so the next row clears the
        // preview text.
        flow.colY[col] = y + ROW_H + 12;
    }

    private void widgetRow(GraphConfigScreen.ColumnFlow flow, String label, AbstractWidget widget) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        // Widgets are created at 0,0 by their callers and positioned here.
        widget.setX(x + LABEL_W);
        widget.setY(y);
        addScrollable(widget, y, 16);
        flow.colY[col] = y + ROW_H;
    }

    private void sliderRow(GraphConfigScreen.ColumnFlow flow, String label, AbstractSliderButton slider) {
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
        // Shifted 4 px down to sit level with the taller field; LABEL_W - 4 leaves a gap before
        // the field.
        StringWidget w = new StringWidget(x, y + 4, LABEL_W - 4, 12, styled, font);
        addScrollable(w, y + 4, 12);
    }

    /**
     * Centre a section header and a ruler line across
     * {@code flow.totalWidth()}, then move every column cursor below it.
     */
    private void sectionHeader(GraphConfigScreen.ColumnFlow flow, String title) {
        int paddedY = flow.alignToNextSectionY(4);
        Component header = Component.literal("» " + title + " «")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
        int width = flow.totalWidth();
        int textW = font.width(header);
        StringWidget w = new StringWidget(flow.colXBase + (width - textW) / 2, paddedY, textW, 11, header, font);
        addScrollable(w, paddedY, 11);
        // The rule is width / 6 characters long, at least 8; an 812 px layout gives 135
        // characters.
        Component rule = Component.literal("─".repeat(Math.max(8, width / 6))).withStyle(ChatFormatting.DARK_GRAY);
        int ruleW = font.width(rule);
        StringWidget ruleWidget = new StringWidget(flow.colXBase + (width - ruleW) / 2, paddedY + 11,
                ruleW, 6, rule, font);
        addScrollable(ruleWidget, paddedY + 11, 6);
        // Every column resumes ROW_H below the header, so the section's rows all start on one
        // line.
        flow.setAllY(paddedY + ROW_H);
    }

    /**
     * baseY is passed separately because labels sit 4 px below the row Y they belong to.
     */
    private void addScrollable(AbstractWidget w, int baseY, int h) {
        addRenderableWidget(w);
        scrollable.add(new Slot(w, baseY, h));
    }

    private void applyScroll() {
        for (Slot s : scrollable) {
            int newY = s.baseY - scrollOffset;
            s.widget.setY(newY);
            // A widget counts as in view if any part overlaps bodyTop..bodyBottom. Hidden widgets
            // are also made inactive, so off-screen fields cannot take clicks or focus.
            boolean inView = newY + s.height > bodyTop && newY < bodyBottom;
            s.widget.visible = inView;
            s.widget.active = inView;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            // Wheel-up (positive scrollY) lowers the offset by 12 px per unit; the int cast drops
            // small deltas, e.g. 0.05 * 12 = 0.6 becomes 0.
            int delta = (int) (-scrollY * 12);
            int newOffset = Mth.clamp(scrollOffset + delta, 0, maxScroll);
            if (newOffset != scrollOffset) {
                scrollOffset = newOffset;
                applyScroll();
            }
        }
        // Returns true even when nothing can scroll, so the event is always consumed.
        return true;
    }

    private void commitAndReturn() {
        SolidOverlay cleaned = overlay;
        // Any parse failure replaces that expression with "0", so the draft that is sent only
        // holds expressions that parse.
        try { Expression.parse(cleaned.function()); }
        catch (Exception ignored) { cleaned = cleaned.withFunction("0"); }
        try { Expression.parse(cleaned.secondary()); }
        catch (Exception ignored) { cleaned = cleaned.withSecondary("0"); }
        // Drops the high byte so only the 24-bit RGB value is stored.
        cleaned = cleaned.withColor(cleaned.colorRgb() & 0xFFFFFF);

        GraphConfig newDraft = parentDraft.replaceSolidAt(index, cleaned);
        // The update is sent before the screen changes, and the parent screen is rebuilt from
        // newDraft so it shows the edit.
        Services.NETWORK.sendGraphUpdate(be.getBlockPos(), newDraft);
        Minecraft.getInstance().setScreen(new GraphConfigScreen(be, newDraft));
    }

    private void cancelAndReturn() {
        Minecraft.getInstance().setScreen(new GraphConfigScreen(be, parentDraft));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Handled before super, so Enter commits even while a text box has focus.
        if (event.isConfirmation()) { commitAndReturn(); return true; }
        if (event.isEscape()) { cancelAndReturn(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Maps the slider's 0..1 value onto whole degrees from 0 to 360.
     */
    private static final class RevolutionSlider extends AbstractSliderButton {
        private final DoubleConsumer onChange;
        RevolutionSlider(int x, int y, int width, int height, double initialDeg,
                         DoubleConsumer onChange) {
            // The initial angle is clamped and then normalised, e.g. 90 becomes 0.25 and 450
            // becomes 1.0.
            super(x, y, width, height, Component.empty(),
                    Math.max(0.0, Math.min(360.0, initialDeg)) / 360.0);
            this.onChange = onChange;
            // The super constructor was given an empty message, so the label is filled in here.
            updateMessage();
        }
        @Override protected void updateMessage() {
            setMessage(Component.literal(String.format("Revolution: %d°", Math.round(value * 360.0))));
        }
        /**
         * Rounding means the overlay only receives whole degrees, e.g. a value of 0.3337 gives
         * 120.13, which becomes 120.
         */
        @Override protected void applyValue() { onChange.accept(Math.round(value * 360.0)); }
    }
}
