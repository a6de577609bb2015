/*
 * Builds a scrollable, multi-column settings screen that edits a GraphConfig draft for one graph
 * block entity. During init a ColumnFlow places each row into whichever column is currently
 * shortest, and section headers first level all columns. Every body widget is also recorded with
 * its unscrolled Y, so applyScroll can move, hide and deactivate it as the wheel changes the
 * offset. Controls replace the draft field through its with/add/remove methods. The draft goes to
 * Services.NETWORK on Done, the confirmation key, Animate, an auto-rotate toggle, or before
 * opening a per-entry editor; Cancel only closes.
 */
package com.milelor.calculus.client.screen;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.render.GraphBlockEntityRenderer;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.MathPretty;
import com.milelor.calculus.math.SolidOverlay;
import com.milelor.calculus.platform.Services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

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
 * Multi-column, scrollable graph-block config UI. Sections:
 * <ul>
 *   <li><b>Functions</b> — every visible curve / area layer plus an "+ Add function" row.</li>
 *   <li><b>Solid Overlays</b> — voxel fills such as {@code f(x,z)} surfaces.</li>
 *   <li><b>Scale / Axes / Rotation</b> — global graph parameters.</li>
 * </ul>
 * Per-entry editing moves into {@link FunctionEditScreen} / {@link SolidConfigScreen}.
 */
public class GraphConfigScreen extends Screen {

    /**
     * A label occupies the left LABEL_W pixels of a column and its field starts at x + LABEL_W;
     * the Edit and remove buttons are placed back from the column's right edge, x + LABEL_W +
     * FIELD_W.
     */
    private static final int LABEL_W = 90;
    private static final int FIELD_W = 150;
    /** Width of one column. */
    static final int COL_W = LABEL_W + FIELD_W;       // 240
    /** Horizontal gap between adjacent columns. */
    static final int COL_GAP = 16;
    /**
     * Each row advances its column cursor by this much, and widgets are made 2 to 6 px shorter so
     * rows keep a small gap.
     */
    private static final int ROW_H = 18;
    /** Title row + breathing room at the top of the panel. */
    private static final int HEADER_H = 22;
    /** Footer row holds the Animate / Done / Cancel buttons. */
    private static final int FOOTER_H = 28;
    /** Minimum side padding so the panel never touches the window edges. */
    private static final int SIDE_PAD = 20;
    /** Upper limit on the number of layout columns. */
    private static final int MAX_COLS = 3;

    /**
     * Its position addresses every network update; only animateAndClose writes the draft into it
     * directly.
     */
    private final GraphBlockEntity be;
    /**
     * Reassigned with the value returned by each with/add/remove call; listeners write the result
     * back here, not into the block entity.
     */
    private GraphConfig draft;

    /** Every scrollable widget paired with its content (pre-scroll) Y. */
    private final List<Slot> scrollable = new ArrayList<>();
    /**
     * Kept within 0..maxScroll; bodyTop and bodyBottom bound the band where scrolled widgets are
     * shown.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int bodyTop = HEADER_H;
    private int bodyBottom = 0;

    public GraphConfigScreen(GraphBlockEntity be) {
        this(be, be.config());
    }

    /**
     * Opens the screen with a specific in-progress draft instead of the
     * block entity's current config.
     */
    public GraphConfigScreen(GraphBlockEntity be, GraphConfig draft) {
        super(Component.literal("Graph"));
        this.be = be;
        this.draft = draft;
    }

    @Override
    protected void init() {
        // init runs again on rebuild, so the layout state is reset here and the scroll jumps back
        // to the top.
        scrollable.clear();
        scrollOffset = 0;
        maxScroll = 0;
        bodyTop = HEADER_H;
        bodyBottom = this.height - FOOTER_H;

        // Pick a column count that actually fits — falls back to one column on
        // small GUI scales / windows.
        int colCount = pickColumnCount(this.width);
        // With 3 columns, contentW = 3*240 + 2*16 = 752, so on an 800-px-wide screen colXBase =
        // 400 - 376 = 24.
        int contentW = colCount * COL_W + (colCount - 1) * COL_GAP;
        int colXBase = this.width / 2 - contentW / 2;

        // Header title row.
        Component titleText = Component.literal("Calculus Graph")
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);
        int titleW = this.font.width(titleText);
        addRenderableWidget(new StringWidget(this.width / 2 - titleW / 2, 6,
                titleW, 12, titleText, this.font));

        // Column cursors start 4 px below the header band.
        ColumnFlow flow = new ColumnFlow(colCount, COL_W, COL_GAP, colXBase, bodyTop + 4);

        // ---- Functions ----
        sectionHeader(flow, "Functions");
        for (int i = 0; i < draft.functions().size(); i++) {
            functionRow(flow, i);
        }
        // The new layer is appended, so its index is size - 1. The updated config is sent before
        // the editor opens on that index, and the draft field is left unchanged.
        addEntryRow(flow, "+ Add function", () -> {
            GraphConfig updated = draft.addFunction(FunctionLayer.DEFAULT);
            int newIdx = updated.functions().size() - 1;
            Services.NETWORK.sendGraphUpdate(be.getBlockPos(), updated);
            Minecraft.getInstance().setScreen(new FunctionEditScreen(be, updated, newIdx));
        });

        // ---- Solid Overlays ----
        sectionHeader(flow, "Solid Overlays");
        // The placeholder takes one row in the shortest column; shortestCol is read before the
        // increment, so the label and the advance hit the same column.
        if (draft.solids().isEmpty()) {
            addLabel(flow.columnX(flow.shortestCol()), flow.colY[flow.shortestCol()],
                    "(none — click + Add)");
            flow.colY[flow.shortestCol()] += ROW_H;
        }
        for (int i = 0; i < draft.solids().size(); i++) {
            solidRow(flow, i);
        }
        addEntryRow(flow, "+ Add solid", () -> {
            // A freshly added solid starts enabled.
            GraphConfig updated = draft.addSolid(SolidOverlay.DEFAULT.withEnabled(true));
            int newIdx = updated.solids().size() - 1;
            Services.NETWORK.sendGraphUpdate(be.getBlockPos(), updated);
            Minecraft.getInstance().setScreen(new SolidConfigScreen(be, updated, newIdx));
        });

        // ---- Scale ----
        sectionHeader(flow, "Scale");
        // Input that fails to parse is ignored and the draft keeps its last valid value, e.g.
        // "1.5" sets 1.5, while "1.5x" changes nothing.
        textRow(flow, "x scale:", String.valueOf(draft.scale()), v -> {
            try { draft = draft.withScale(Double.parseDouble(v.trim()), draft.yScale()); }
            catch (NumberFormatException ignored) {}
        });
        textRow(flow, "y scale:", String.valueOf(draft.yScale()), v -> {
            try { draft = draft.withScale(draft.scale(), Double.parseDouble(v.trim())); }
            catch (NumberFormatException ignored) {}
        });

        // ---- Axes ----
        sectionHeader(flow, "Axis lines");
        widgetRow(flow, "show axes:",
                CycleButton.onOffBuilder(draft.showAxes())
                        .create(0, 0, FIELD_W, ROW_H - 2, Component.literal("axes/curve"),
                                (btn, value) -> draft = draft.withShowAxes(value)));
        // Shows only the low 24 bits as six uppercase hex digits, e.g. 0xFF8800 gives "FF8800";
        // the text is parsed back in base 16.
        textRow(flow, "axis hex:", String.format("%06X", draft.axisColorRgb() & 0xFFFFFF), v -> {
            try { draft = draft.withAxisColor(Integer.parseInt(v.trim(), 16)); }
            catch (NumberFormatException ignored) {}
        });
        // The slider reports alpha as 0..255.
        sliderRow(flow, "axis alpha:",
                new AlphaSlider(0, 0, FIELD_W, ROW_H - 2, draft.axisAlpha(),
                        a -> draft = draft.withAxisAlpha(a)));

        // ---- Rotation ----
        sectionHeader(flow, "Rotation");
        // Unlike the other controls, toggling auto-rotate sends the draft right away.
        widgetRow(flow, "auto-rotate:",
                CycleButton.onOffBuilder(draft.autoRotate())
                        .create(0, 0, FIELD_W, ROW_H - 2, Component.literal("rotate"),
                                (btn, value) -> {
                                    draft = draft.withAutoRotate(value);
                                    pushUpdate();
                                }));
        textRow(flow, "rot speed °/s:", String.valueOf(draft.rotationDegPerSec()), v -> {
            try { draft = draft.withRotationSpeed(Double.parseDouble(v.trim())); }
            catch (NumberFormatException ignored) {}
        });

        // Footer with three buttons: Animate, Done and Cancel.
        int btnY = height - FOOTER_H + 4;
        int cx = this.width / 2;
        int btnW = 95;
        int gap = 6;
        int totalW = btnW * 3 + gap * 2;
        int xLeft = cx - totalW / 2;
        addRenderableWidget(Button.builder(
                        Component.literal("▶ Animate").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        b -> animateAndClose())
                .bounds(xLeft, btnY, btnW, ROW_H).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> commitAndClose())
                .bounds(xLeft + btnW + gap, btnY, btnW, ROW_H).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(xLeft + (btnW + gap) * 2, btnY, btnW, ROW_H).build());

        // After all scrollable widgets are placed we know how tall the content is.
        int contentBottom = flow.maxY();
        // E.g. content ending at y=500 with bodyBottom 452 gives maxScroll 48; content that fits
        // gives 0 and disables wheel scrolling.
        maxScroll = Math.max(0, contentBottom - bodyBottom);
        // Run at offset 0 so widgets below the body band start hidden and inactive.
        applyScroll();
    }

    // ---- Sub-rows -----------------------------------------------------

    private void functionRow(ColumnFlow flow, int idx) {
        FunctionLayer fl = draft.functions().get(idx);
        // Each function row goes into the currently shortest column.
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];

        // Formulas longer than 18 characters are cut to 16 plus an ellipsis; anything of 18 or
        // fewer is shown whole. The number shown is idx + 1.
        String pretty = MathPretty.format(fl.function());
        String summary = String.format("#%d %s: f=%s",
                idx + 1,
                fl.method().displayName(),
                pretty.length() > 18 ? pretty.substring(0, 16) + "…" : pretty);
        StringWidget label = new StringWidget(x, y + 4, FIELD_W, ROW_H - 6,
                Component.literal(summary).withStyle(ChatFormatting.AQUA), font);
        addScrollable(label, y + 4, ROW_H - 6);

        // Sends the current draft, including edits not yet committed, before handing the same
        // draft and this row's captured index to the editor.
        Button editBtn = Button.builder(Component.literal("Edit"), b -> {
            Services.NETWORK.sendGraphUpdate(be.getBlockPos(), draft);
            Minecraft.getInstance().setScreen(new FunctionEditScreen(be, draft, idx));
        }).bounds(x + LABEL_W + FIELD_W - 90, y, 50, ROW_H - 2).build();
        addScrollable(editBtn, y, ROW_H - 2);

        // The remove button is disabled when only one function remains, so this screen cannot
        // empty the list.
        boolean canRemove = draft.functions().size() > 1;
        Button removeBtn = Button.builder(Component.literal("✕"), b -> {
            // Removal shifts later indices, so the whole layout is rebuilt rather than patched;
            // this also resets the scroll.
            draft = draft.removeFunctionAt(idx);
            rebuild();
        }).bounds(x + LABEL_W + FIELD_W - 38, y, 38, ROW_H - 2).build();
        // Must be set before addScrollable, because Slot records the active flag at registration
        // and applyScroll restores it from there.
        removeBtn.active = canRemove;
        addScrollable(removeBtn, y, ROW_H - 2);
        flow.colY[col] = y + ROW_H;
    }

    private void solidRow(ColumnFlow flow, int idx) {
        SolidOverlay s = draft.solids().get(idx);
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];

        String pretty = MathPretty.format(s.function());
        String summary = String.format("#%d %s: f=%s",
                idx + 1,
                s.enabled() ? "ON" : "off",
                pretty.length() > 18 ? pretty.substring(0, 16) + "…" : pretty);
        // Gold for enabled solids, dark gray for disabled ones.
        ChatFormatting color = s.enabled() ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY;
        StringWidget label = new StringWidget(x, y + 4, FIELD_W, ROW_H - 6,
                Component.literal(summary).withStyle(color), font);
        addScrollable(label, y + 4, ROW_H - 6);

        Button editBtn = Button.builder(Component.literal("Edit"), b -> {
            Services.NETWORK.sendGraphUpdate(be.getBlockPos(), draft);
            Minecraft.getInstance().setScreen(new SolidConfigScreen(be, draft, idx));
        }).bounds(x + LABEL_W + FIELD_W - 90, y, 50, ROW_H - 2).build();
        addScrollable(editBtn, y, ROW_H - 2);

        // Solids have no minimum count; an empty list shows the placeholder row on the next
        // layout.
        Button removeBtn = Button.builder(Component.literal("✕"), b -> {
            draft = draft.removeSolidAt(idx);
            rebuild();
        }).bounds(x + LABEL_W + FIELD_W - 38, y, 38, ROW_H - 2).build();
        addScrollable(removeBtn, y, ROW_H - 2);
        flow.colY[col] = y + ROW_H;
    }

    private void addEntryRow(ColumnFlow flow, String label, Runnable onClick) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        // The entry button spans the full column width instead of the label/field split.
        Button btn = Button.builder(Component.literal(label).withStyle(ChatFormatting.GREEN),
                        b -> onClick.run())
                .bounds(x, y, COL_W, ROW_H - 2).build();
        addScrollable(btn, y, ROW_H - 2);
        flow.colY[col] = y + ROW_H;
    }

    /** Re-init the screen so a fresh layout reflects the updated draft. */
    private void rebuild() {
        // The old widgets are cleared first; init then empties scrollable and lays everything out
        // again from the current draft.
        this.clearWidgets();
        this.init();
    }

    /**
     * Pick the largest column count (≤ {@link #MAX_COLS}) that still leaves at
     * least {@link #SIDE_PAD} pixels of margin on each side of the panel.
     * Falls back to one column on a really narrow window.
     */
    static int pickColumnCount(int screenWidth) {
        // E.g. width 854 leaves 814, and 3 columns need 752, so 3. Width 600 leaves 560, so 2
        // columns (496). Anything narrower than one column still gets 1.
        int avail = screenWidth - SIDE_PAD * 2;
        for (int n = MAX_COLS; n >= 1; n--) {
            int needed = n * COL_W + (n - 1) * COL_GAP;
            if (needed <= avail) return n;
        }
        return 1;
    }

    private void textRow(ColumnFlow flow, String label, String value, Consumer<String> onChange) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];

        addLabel(x, y, label);
        EditBox box = new EditBox(font, x + LABEL_W, y, FIELD_W, ROW_H - 4, Component.literal(label));
        // Raises the length cap so long formulas fit.
        box.setMaxLength(2048);
        // The responder is attached before setValue, so the initial text also passes through
        // onChange.
        box.setResponder(onChange);
        box.setValue(value);
        addScrollable(box, y, ROW_H - 4);
        flow.colY[col] = y + ROW_H;
    }

    private void widgetRow(ColumnFlow flow, String label, AbstractWidget widget) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        // Widgets are built at 0,0 and moved here into the field part of the column.
        widget.setX(x + LABEL_W);
        widget.setY(y);
        addScrollable(widget, y, ROW_H - 2);
        flow.colY[col] = y + ROW_H;
    }

    private void sliderRow(ColumnFlow flow, String label, AbstractSliderButton slider) {
        int col = flow.shortestCol();
        int x = flow.columnX(col);
        int y = flow.colY[col];
        addLabel(x, y, label);
        slider.setX(x + LABEL_W);
        slider.setY(y);
        addScrollable(slider, y, ROW_H - 2);
        flow.colY[col] = y + ROW_H;
    }

    private void addLabel(int x, int y, String text) {
        Component styled = Component.literal(text).withStyle(ChatFormatting.GRAY);
        // Label text is inset 4 px from the field and drops 4 px to centre within the row.
        StringWidget w = new StringWidget(x, y + 4, LABEL_W - 4, ROW_H - 6, styled, font);
        addScrollable(w, y + 4, ROW_H - 6);
    }

    /**
     * Bold yellow heading that spans the full panel width and is centred. It
     * first pads every column's cursor to a common Y so the heading lands on a
     * fresh row band even if some columns ended up taller than others above.
     */
    private void sectionHeader(ColumnFlow flow, String title) {
        // All columns are levelled to the deepest one plus 4 px before the heading is placed.
        int paddedY = flow.alignToNextSectionY(4);
        Component header = Component.literal("» " + title + " «")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
        int width = flow.totalWidth();
        int textW = this.font.width(header);
        // Centred across the whole panel, not a single column.
        StringWidget w = new StringWidget(flow.colXBase + (width - textW) / 2,
                paddedY, textW, 11, header, font);
        addScrollable(w, paddedY, 11);
        // Rule length is width/6 characters with a floor of 8, e.g. 752 px wide gives 125
        // characters.
        Component rule = Component.literal("─".repeat(Math.max(8, width / 6)))
                .withStyle(ChatFormatting.DARK_GRAY);
        int ruleW = this.font.width(rule);
        StringWidget ruleWidget = new StringWidget(flow.colXBase + (width - ruleW) / 2,
                paddedY + 11, ruleW, 6, rule, font);
        addScrollable(ruleWidget, paddedY + 11, 6);
        // Rows resume 18 px lower: 11 for the heading, 6 for the rule, 1 spare.
        flow.setAllY(paddedY + 18);
    }

    private void addScrollable(AbstractWidget w, int baseY, int h) {
        addRenderableWidget(w);
        // The Y stored is before scrolling; the active flag is captured now so scrolling can later
        // restore it.
        scrollable.add(new Slot(w, baseY, h, w.active));
    }

    private void applyScroll() {
        for (Slot s : scrollable) {
            // Content Y minus offset, e.g. base 300 at offset 48 draws at 252.
            int newY = s.baseY - scrollOffset;
            s.widget.setY(newY);
            // Widgets scrolled outside the body band are both hidden and deactivated, so they
            // neither draw over the title or footer nor take clicks there. One built inactive
            // stays inactive.
            boolean inView = (newY + s.height) > bodyTop && newY < bodyBottom;
            s.widget.visible = inView;
            s.widget.active = inView && s.enabled;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            // Each wheel step moves 12 px; scrolling up (positive scrollY) lowers the offset,
            // clamped to 0..maxScroll.
            int delta = (int) (-scrollY * 12);
            int newOffset = Mth.clamp(scrollOffset + delta, 0, maxScroll);
            if (newOffset != scrollOffset) {
                scrollOffset = newOffset;
                applyScroll();
            }
        }
        // Returns true even when nothing scrolls, so the event is always consumed here.
        return true;
    }

    private void pushUpdate() {
        // Only sends to the network; the local block entity config is not touched.
        Services.NETWORK.sendGraphUpdate(be.getBlockPos(), draft);
    }

    private void commitAndClose() {
        pushUpdate();
        onClose();
    }

    /**
     * Animate-button handler: push the draft to the BE, kick off the local
     * 6-second animation, and close the screen.
     */
    private void animateAndClose() {
        // The local block entity receives the draft before it is sent, so it already holds it when
        // the animation starts.
        be.setConfig(draft);
        pushUpdate();
        // The animation runs for 6000 ms at this block position.
        GraphBlockEntityRenderer.startAnimation(be.getBlockPos(), 6000L);
        onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // This is checked before super, so the confirmation key commits and closes even while an
        // edit box has focus.
        if (event.isConfirmation()) {
            commitAndClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * widget and baseY are for repositioning, height is for the visibility test, and enabled is
     * the active state at registration.
     */
    private record Slot(AbstractWidget widget, int baseY, int height, boolean enabled) {}

    /**
     * Per-column y-cursor used by {@link #init()} during layout. Each call to
     * a {@code *Row(...)} helper writes into the shortest column and advances
     * that column's cursor by {@link GraphConfigScreen#ROW_H}.
     */
    public static final class ColumnFlow {
        public final int colCount;
        public final int colWidth;
        public final int colGap;
        public final int colXBase;
        /**
         * One Y cursor per column, written directly by the row helpers and read by shortestCol and
         * maxY.
         */
        public final int[] colY;

        public ColumnFlow(int colCount, int colWidth, int colGap, int colXBase, int initialY) {
            // At least one column is kept so colY[0] always exists for shortestCol and maxY.
            this.colCount = Math.max(1, colCount);
            this.colWidth = colWidth;
            this.colGap = colGap;
            this.colXBase = colXBase;
            this.colY = new int[this.colCount];
            Arrays.fill(colY, initialY);
        }

        public int columnX(int col) {
            // E.g. column 2 starts at colXBase + 2*(240+16) = colXBase + 512.
            return colXBase + col * (colWidth + colGap);
        }

        public int totalWidth() {
            return colCount * colWidth + (colCount - 1) * colGap;
        }

        /**
         * Ties keep the lower index, so equal columns fill left to right.
         */
        public int shortestCol() {
            int best = 0;
            for (int i = 1; i < colCount; i++) {
                if (colY[i] < colY[best]) best = i;
            }
            return best;
        }

        public int maxY() {
            int max = colY[0];
            for (int i = 1; i < colCount; i++) max = Math.max(max, colY[i]);
            return max;
        }

        /** Pad each column to the deepest column's y so a section header lands cleanly. */
        public int alignToNextSectionY(int padding) {
            // E.g. cursors {100, 136, 118} with padding 4 all become 140, and 140 is returned.
            int next = maxY() + padding;
            Arrays.fill(colY, next);
            return next;
        }

        public void setAllY(int y) {
            Arrays.fill(colY, y);
        }
    }

    public static final class AlphaSlider extends AbstractSliderButton {
        private final IntConsumer onChange;

        public AlphaSlider(int x, int y, int width, int height,
                           int initialAlpha, IntConsumer onChange) {
            // The initial alpha is clamped to 0..255 and then normalised, e.g. 128 gives about
            // 0.502.
            super(x, y, width, height, Component.empty(),
                    Math.max(0, Math.min(255, initialAlpha)) / 255.0);
            this.onChange = onChange;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // E.g. value 0.5 shows 50% and 128/255, since 127.5 rounds up.
            int a = (int) Math.round(this.value * 255.0);
            int pct = (int) Math.round(this.value * 100.0);
            this.setMessage(Component.literal(String.format("Opacity: %d%% (%d/255)", pct, a)));
        }

        @Override
        protected void applyValue() {
            // Reports the slider position scaled back to a 0..255 alpha.
            onChange.accept((int) Math.round(this.value * 255.0));
        }
    }
}
