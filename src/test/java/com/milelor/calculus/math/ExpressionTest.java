package com.milelor.calculus.math;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExpressionTest {

    private static final double EPS = 1e-9;

    @ParameterizedTest(name = "{0} at x={1} = {2}")
    @CsvSource(delimiter = ';', value = {
        "1+2*3;          0; 7",        // * above +
        "(1+2)*3;        0; 9",        // parentheses
        "1-2-3;          0; -4",       // left-associative + -
        "8/4/2;          0; 1",        // left-associative * /
        "2*3^2;          0; 18",       // ^ above *
        "2^3^2;          0; 512",      // right-associative ^
        "-2^2;           0; 4",        // unary sign binds tighter than ^
        "2^-1;           0; 0.5",      // sign in the exponent
        "+-+x;           2; -2",       // unary plus and minus chain
        "-7 % 3;         0; 2",        // floored modulo: result takes the divisor's sign
        "7 % -3;         0; -2",
        "x % 0;          5; NaN",
        "|x-5|;          2; 3",        // |expr| is abs
        " ( 1 + x ) * 2 ;1; 4",        // whitespace anywhere
        ".5 + 1e3 + 2.5E-1; 0; 1000.75" // leading dot, exponent with and without sign
    })
    void operatorsPrecedenceAndSigns(String src, double x, double expected) throws Exception {
        assertEquals(expected, Expression.evalOnce(src, x), EPS);
    }

    @ParameterizedTest(name = "{0} = {1}")
    @CsvSource(delimiter = ';', value = {
        "sin(pi/2);   1",  "cos(pi);   -1", "tan(pi/4);  1",
        "sec(pi/3);   2",  "csc(pi/6);  2", "cot(pi/4);  1",
        "asin(1);     1.5707963267948966", "acos(-1); 3.141592653589793",
        "atan(1);     0.7853981633974483",
        "asec(2);     1.0471975511965976", "acsc(2);  0.5235987755982989",
        "acot(0.5);   1.1071487177940904",
        "sinh(1);     1.1752011936438014", "cosh(1);  1.5430806348152437",
        "tanh(1);     0.7615941559557649",
        "asinh(1);    0.881373587019543",  "acosh(2); 1.3169578969248166",
        "atanh(0.5);  0.5493061443340549",
        "exp(1);      2.718281828459045",  "ln(10);   2.302585092994046",
        "log(1000);   3",  "log2(8);  3",   // one-argument log is base 10
        "sqrt(16);    4",  "cbrt(-8); -2",  "abs(-3);  3",
        "floor(-1.5); -2", "ceil(-1.5); -1",
        "round(2.5);  2",  "round(3.5); 4", // halves to the even neighbour
        "trunc(-2.7); -2", "trunc(2.7);  2", // toward zero
        "sign(-3);    -1", "sgn(0.5);    1",
        "foo(1);      NaN",                  // unknown name parses, evaluates to NaN
        "x(2);        NaN",                  // any identifier before '(' is a call
        "pow(2,10);   1024", "atan2(1,0); 1.5707963267948966", // atan2(y, x)
        "mod(-7,3);   2",    "max(2,5);   5",   "min(2,5);   2",
        "hypot(3,4);  5",    "log(8,2);   3",   "logBase(81,3); 4", // argument first, base second
        "foo(1,2);    NaN"
    })
    void oneAndTwoArgumentFunctions(String src, double expected) throws Exception {
        assertEquals(expected, Expression.evalOnce(src, 0), EPS);
    }

    @Test
    void constantsAndBlankInput() throws Exception {
        assertEquals(Math.PI, Expression.evalOnce("pi", 0), EPS);
        assertEquals(2 * Math.PI, Expression.evalOnce("tau", 0), EPS);
        assertEquals(Math.E, Expression.evalOnce("e", 0), EPS);
        assertEquals(1.618033988749895, Expression.evalOnce("phi", 0), EPS);
        // null or blank input is the constant 0, whatever x is
        assertEquals(0.0, Expression.evalOnce(null, 5), 0);
        assertEquals(0.0, Expression.evalOnce(" \t ", 5), 0);
        // one parsed tree is reusable across x values
        Expression.Node n = Expression.parse("x*x");
        assertEquals(4.0, n.eval(2), 0);
        assertEquals(9.0, n.eval(3), 0);
    }

    @ParameterizedTest(name = "{0} at x={1} = {2}")
    @CsvSource(delimiter = ';', value = {
        "√(x);        9;  3",
        "∛(x);        27; 3",
        "√x;          9;  3",                 // a bare operand after a root glyph
        "∛8+x;        1;  3",
        "π+τ;         0;  9.42477796076938",
        "φ;           0;  1.618033988749895",
        "∞;           0;  1e308",             // finite literal via the exponent branch
        "2·3×4÷8;     0;  3",
        "½*x;         4;  2",
        "x²;          3;  9",
        "x²⁺¹;        3;  10",                // exponent not parenthesised: (x^2)+1
        "x⁻¹;         2;  0.5",
        "log₂(8);     0;  3",                 // subscript log -> log(8, 2)
        "log₁₀(x*(5+5)); 10; 2"               // multi-digit base, nested parentheses
    })
    void unicodeGlyphsSuperscriptsAndSubscriptLogs(String src, double x, double expected) throws Exception {
        assertEquals(expected, Expression.evalOnce(src, x), EPS);
    }

    @Test
    void normalizeTables() {
        assertEquals("x^0123456789-+", Expression.normalize("x⁰¹²³⁴⁵⁶⁷⁸⁹⁻⁺"));
        assertEquals("log(x, 0123456789)", Expression.normalize("log₀₁₂₃₄₅₆₇₈₉(x)"));
        assertEquals(">=<=!=", Expression.normalize("≥≤≠"));
        assertEquals("(1.0/2.0)(1.0/3.0)(2.0/3.0)(1.0/4.0)(3.0/4.0)(1.0/5.0)(2.0/5.0)(3.0/5.0)(4.0/5.0)"
                + "(1.0/6.0)(5.0/6.0)(1.0/7.0)(1.0/8.0)(3.0/8.0)(5.0/8.0)(7.0/8.0)(1.0/9.0)(1.0/10.0)",
                Expression.normalize("½⅓⅔¼¾⅕⅖⅗⅘⅙⅚⅐⅛⅜⅝⅞⅑⅒"));
        // plain log stays one-argument, ASCII passes through
        assertEquals("log(x) + 2*x", Expression.normalize("log(x) + 2*x"));
    }

    @Test
    void everyParseErrorPath() {
        // left-over input; positions index the normalized text (√ became "sqrt")
        assertParseError("2x", "Unexpected character at 1: x");
        assertParseError("√(x))", "Unexpected character at 7: )");
        assertParseError("1e", "Unexpected character at 1: e"); // exponent without digits is not consumed
        assertParseError("(1+2", "Expected ')' at 4");
        assertParseError("|x", "Expected '|' at 2");
        assertParseError("max(1,2,3)", "Expected ')' after 2-arg function at 7");
        assertParseError("sin(1", "Expected ')' after function arg at 5");
        assertParseError("y", "Unknown identifier: y");
        assertParseError("PI", "Unknown identifier: PI"); // names are case-sensitive
        assertParseError("log₂(8", "Unknown identifier: log"); // unbalanced subscript log is left as typed
        assertParseError("*2", "Unexpected '*' at 0");
        assertParseError("1.2.3", "Bad number at 0: 1.2.3");
        assertParseError("x+.", "Bad number at 2: .");
    }

    private static void assertParseError(String src, String message) {
        Expression.ParseException e = assertThrows(Expression.ParseException.class, () -> Expression.parse(src), src);
        assertEquals(message, e.getMessage(), src);
    }
}
