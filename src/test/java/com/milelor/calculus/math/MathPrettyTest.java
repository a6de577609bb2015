package com.milelor.calculus.math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MathPrettyTest {

    @Test
    void autoBeautifyEmptyInput() {
        assertEquals("", MathPretty.autoBeautify(null));
        assertEquals("", MathPretty.autoBeautify(""));
    }

    @Test
    void autoBeautifyWordsNeedABoundaryOnBothSides() {
        assertEquals("√(x)+∛(x)", MathPretty.autoBeautify("sqrt(x)+cbrt(x)"));
        assertEquals("π+τ+φ)", MathPretty.autoBeautify("pi+tau+phi)"));
        // digit before, letter after, and a word at the very end (still being typed) all stay
        assertEquals("2pi+pivot+pi", MathPretty.autoBeautify("2pi+pivot+pi"));
    }

    @Test
    void autoBeautifyOperatorsAndRelations() {
        assertEquals("a·b≥c≤d≠e", MathPretty.autoBeautify("a*b>=c<=d!=e"));
    }

    @Test
    void autoBeautifyLiveSuperscripts() {
        assertEquals("x⁰¹²³⁴⁵⁶⁷⁸⁹", MathPretty.autoBeautify("x^0123456789"));
        assertEquals("x⁻¹²+x⁺³", MathPretty.autoBeautify("x^-12+x^+3"));
        assertEquals("x².5", MathPretty.autoBeautify("x^2.5")); // no decimal point while typing
        // a trailing caret, or a sign with no digit after it, is kept as typed
        assertEquals("x^", MathPretty.autoBeautify("x^"));
        assertEquals("x^-y", MathPretty.autoBeautify("x^-y"));
    }

    @Test
    void formatNullAndWords() {
        assertEquals("", MathPretty.format(null));
        // unlike autoBeautify, a word at the end converts; infinity is format-only
        assertEquals("√(x)·π", MathPretty.format("sqrt(x)*pi"));
        assertEquals("∛ τ φ ∞", MathPretty.format("cbrt tau phi infinity"));
        assertEquals("2pi+pis", MathPretty.format("2pi+pis"));
    }

    @Test
    void formatAbsToBars() {
        assertEquals("|a·(b)|", MathPretty.format("abs(a*(b))"));
        assertEquals("|abs(x)|", MathPretty.format("abs(abs(x))")); // body copied verbatim
        assertEquals("fabs(x)", MathPretty.format("fabs(x)"));
        assertEquals("abs(x", MathPretty.format("abs(x"));
    }

    @Test
    void formatRelationsAndFractions() {
        assertEquals("a≥b≤c≠d", MathPretty.format("a>=b<=c!=d"));
        assertEquals("½ ⅓ ⅔ ¼ ¾ ⅕ ⅖ ⅗ ⅘ ⅙ ⅚ ⅐ ⅛ ⅜ ⅝ ⅞ ⅑ ⅒",
                MathPretty.format("1/2 1/3 2/3 1/4 3/4 1/5 2/5 3/5 4/5 1/6 5/6 1/7 1/8 3/8 5/8 7/8 1/9 1/10"));
        assertEquals("11/2+1/20", MathPretty.format("11/2+1/20")); // a digit on either side blocks
        assertEquals("x^½", MathPretty.format("x^1/2"));          // fractions before superscripts
    }

    @Test
    void formatSuperscripts() {
        assertEquals("x⁰¹²³⁴⁵⁶⁷⁸⁹", MathPretty.format("x^0123456789"));
        assertEquals("x⁻¹·⁵+x⁺²", MathPretty.format("x^-1.5+x^+2"));
        assertEquals("x^", MathPretty.format("x^"));
        assertEquals("x^y", MathPretty.format("x^y"));
    }

    @Test
    void formatNumericLogBase() {
        assertEquals("log₀₁₂₃₄₅₆₇₈₉₊(x)", MathPretty.format("log(x, 0123456789+)"));
        assertEquals("log₋₁.₅(x)", MathPretty.format("log(x, -1.5)"));
        // only the last top-level comma is the base
        assertEquals("log₁₀(max(a,b))", MathPretty.format("log(max(a,b), 10)"));
        assertEquals("log(x, e)", MathPretty.format("log(x, e)"));
        assertEquals("log(max(a,b))", MathPretty.format("log(max(a,b))"));
        assertEquals("blog(x, 2)", MathPretty.format("blog(x, 2)"));
        assertEquals("log(x, 2", MathPretty.format("log(x, 2"));
    }
}
