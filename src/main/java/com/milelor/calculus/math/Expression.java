package com.milelor.calculus.math;

/**
 * Minimal recursive-descent arithmetic expression parser over a single variable {@code x}. Supports
 * {@code + - * / % ^} (right-assoc power), unary signs, parentheses, {@code |expr|}, decimal literals,
 * the identifier {@code x}, named constants and one- and two-argument functions. Malformed input throws
 * {@link ParseException}; {@link #parse} returns a reusable {@link Node} tree.
 */
public final class Expression {

    /**
     * Node classes hold only final fields, so one parsed tree can be evaluated at many x values.
     */
    public interface Node {
        double eval(double x);
    }

    private static final class Const implements Node {
        final double v;
        Const(double v) { this.v = v; }
        @Override public double eval(double x) { return v; }
    }

    private static final class Var implements Node {
        @Override public double eval(double x) { return x; }
    }

    private static final class Bin implements Node {
        final char op;
        final Node a, b;
        Bin(char op, Node a, Node b) { this.op = op; this.a = a; this.b = b; }
        @Override public double eval(double x) {
            double av = a.eval(x), bv = b.eval(x);
            return switch (op) {
                case '+' -> av + bv;
                case '-' -> av - bv;
                case '*' -> av * bv;
                case '/' -> av / bv;
                // Example: -7 % 3 is -1 in Java, then (-1 + 3) % 3 = 2; 7 % -3 gives -2. A zero
                // divisor yields NaN.
                case '%' -> ((av % bv) + bv) % bv; // floored modulo (result takes the divisor's sign)
                case '^' -> Math.pow(av, bv);
                // The parser only builds the six operators above, so this branch is a fallback.
                default -> Double.NaN;
            };
        }
    }

    private static final class Neg implements Node {
        final Node a;
        Neg(Node a) { this.a = a; }
        @Override public double eval(double x) { return -a.eval(x); }
    }

    private static final class Func implements Node {
        final String name;
        final Node a;
        Func(String name, Node a) { this.name = name; this.a = a; }
        @Override public double eval(double x) {
            double v = a.eval(x);
            // Function names are not checked while parsing, so any unknown name parses and
            // evaluates to NaN here.
            return switch (name) {
                // trigonometric
                case "sin" -> Math.sin(v);
                case "cos" -> Math.cos(v);
                case "tan" -> Math.tan(v);
                case "sec" -> 1.0 / Math.cos(v);
                case "csc" -> 1.0 / Math.sin(v);
                case "cot" -> 1.0 / Math.tan(v);
                // inverse trigonometric
                case "asin" -> Math.asin(v);
                case "acos" -> Math.acos(v);
                case "atan" -> Math.atan(v);
                case "asec" -> Math.acos(1.0 / v);
                case "acsc" -> Math.asin(1.0 / v);
                case "acot" -> Math.atan(1.0 / v);
                // hyperbolic + inverse hyperbolic
                case "sinh" -> Math.sinh(v);
                case "cosh" -> Math.cosh(v);
                case "tanh" -> Math.tanh(v);
                case "asinh" -> Math.copySign(Math.log(Math.abs(v) + Math.sqrt(v * v + 1)), v);
                // Real only for v >= 1; below that the square root is NaN.
                case "acosh" -> Math.log(v + Math.sqrt(v * v - 1));
                // Outside (-1, 1) the log argument is negative and the result is NaN; v = 1 gives
                // Infinity and v = -1 gives -Infinity.
                case "atanh" -> 0.5 * Math.log((1 + v) / (1 - v));
                // exponential / log
                case "exp" -> Math.exp(v);
                case "ln" -> Math.log(v);
                // One argument means base 10; the two-argument form in Func2 takes the base as its
                // second argument.
                case "log" -> Math.log10(v);
                case "log2" -> Math.log(v) / Math.log(2);
                // roots / rounding / sign
                case "sqrt" -> Math.sqrt(v);
                case "cbrt" -> Math.cbrt(v);
                case "abs" -> Math.abs(v);
                case "floor" -> Math.floor(v);
                case "ceil" -> Math.ceil(v);
                // rint rounds halves to the even neighbour: 2.5 becomes 2.0 and 3.5 becomes 4.0.
                case "round" -> Math.rint(v);
                // Rounds toward zero: -2.7 becomes -2.0 and 2.7 becomes 2.0.
                case "trunc" -> (v < 0) ? Math.ceil(v) : Math.floor(v);
                case "sign", "sgn" -> Math.signum(v);
                default -> Double.NaN;
            };
        }
    }

    /** Two-argument functions: {@code pow(a,b)}, {@code atan2(y,x)}, {@code mod(a,b)}, {@code max}, {@code min}, {@code hypot}, {@code logBase(x,base)}. */
    private static final class Func2 implements Node {
        final String name;
        final Node a, b;
        Func2(String name, Node a, Node b) { this.name = name; this.a = a; this.b = b; }
        @Override public double eval(double x) {
            double av = a.eval(x), bv = b.eval(x);
            return switch (name) {
                case "pow" -> Math.pow(av, bv);
                case "atan2" -> Math.atan2(av, bv);
                // Same floored modulo as the % operator.
                case "mod" -> ((av % bv) + bv) % bv;
                case "max" -> Math.max(av, bv);
                case "min" -> Math.min(av, bv);
                case "hypot" -> Math.hypot(av, bv);
                // Argument first, base second: log(8, 2) = 3. This is the order unwrapSubscriptLog
                // emits.
                case "log", "logBase" -> Math.log(av) / Math.log(bv);
                default -> Double.NaN;
            };
        }
    }

    public static Node constant(double v) { return new Const(v); }

    /** Exception thrown when the source text cannot be parsed. */
    public static final class ParseException extends Exception {
        public ParseException(String msg) { super(msg); }
    }

    /**
     * Folds Unicode math glyphs (√, π, ², ·, ÷, …) into the ASCII forms this parser understands
     * ({@code sqrt}, {@code pi}, {@code ^}, …); runs of superscript digits collapse to {@code ^digits}.
     * ASCII passes through unchanged.
     */
    static String normalize(String src) {
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            Character supDigit = supToAscii(c);
            if (supDigit != null) {
                // The caret is written once, and the inner loop starts again at i, so the first
                // superscript char is appended too. The exponent is not parenthesised: x²⁺¹
                // becomes x^2+1 and parses as (x^2)+1, while x⁻¹ becomes x^-1.
                sb.append('^');
                // swallow the whole run of superscript digits/sign (e.g. ²⁻³ → ^2-3)
                while (i < src.length()) {
                    Character d = supToAscii(src.charAt(i));
                    if (d == null) break;
                    sb.append(d);
                    i++;
                }
                continue;
            }
            sb.append(c);
            i++;
        }
        String s = sb.toString();
        // Multi-char math glyphs → the ASCII identifiers/operators the parser knows.
        // A root glyph before a bare number or name takes just that operand: √x → sqrt(x).
        s = s.replaceAll("([√∛])([\\p{L}\\p{N}.]++)(?!\\()", "$1($2)");
        s = s.replace("√", "sqrt").replace("∛", "cbrt");
        s = s.replace("π", "pi").replace("τ", "tau").replace("φ", "phi");
        // ∞ becomes the finite literal 1e308, which parseNumber reads through its exponent branch.
        s = s.replace("∞", "1e308");
        s = s.replace("·", "*").replace("×", "*");
        s = s.replace("÷", "/");
        s = s.replace("≥", ">=").replace("≤", "<=").replace("≠", "!=");
        // Subscript log: logₐ(x) → log(x, a)  (a = base digits, e.g. 2, 10, 5).
        s = unwrapSubscriptLog(s);
        // Vulgar fractions → parenthesized divisions.
        s = s.replace("½", "(1.0/2.0)").replace("⅓", "(1.0/3.0)").replace("⅔", "(2.0/3.0)")
                .replace("¼", "(1.0/4.0)").replace("¾", "(3.0/4.0)").replace("⅕", "(1.0/5.0)")
                .replace("⅖", "(2.0/5.0)").replace("⅗", "(3.0/5.0)").replace("⅘", "(4.0/5.0)")
                .replace("⅙", "(1.0/6.0)").replace("⅚", "(5.0/6.0)").replace("⅐", "(1.0/7.0)")
                .replace("⅛", "(1.0/8.0)").replace("⅜", "(3.0/8.0)").replace("⅝", "(5.0/8.0)")
                .replace("⅞", "(7.0/8.0)").replace("⅑", "(1.0/9.0)").replace("⅒", "(1.0/10.0)");
        return s;
    }

    /** Returns the ASCII digit/sign for a Unicode superscript char, or {@code null} if it is not one. */
    private static Character supToAscii(char c) {
        return switch (c) {
            case '⁰' -> '0';
            case '¹' -> '1';
            case '²' -> '2';
            case '³' -> '3';
            case '⁴' -> '4';
            case '⁵' -> '5';
            case '⁶' -> '6';
            case '⁷' -> '7';
            case '⁸' -> '8';
            case '⁹' -> '9';
            case '⁻' -> '-';
            case '⁺' -> '+';
            default -> null;
        };
    }

    /** Returns the ASCII digit for a Unicode subscript char, or {@code null} if it is not one. */
    private static Character subToAscii(char c) {
        return switch (c) {
            case '₀' -> '0';
            case '₁' -> '1';
            case '₂' -> '2';
            case '₃' -> '3';
            case '₄' -> '4';
            case '₅' -> '5';
            case '₆' -> '6';
            case '₇' -> '7';
            case '₈' -> '8';
            case '₉' -> '9';
            default -> null;
        };
    }

    /**
     * Rewrites subscript logarithms {@code log₂(arg)} into the two-argument form {@code log(arg, 2)}
     * the parser already understands. The base is built from the subscript digits following {@code log}.
     */
    private static String unwrapSubscriptLog(String src) {
        String token = "log";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            // Requires at least one char after "log", since a rewrite also needs a subscript digit
            // and '('. The match is not limited to the start of an identifier.
            if (i + token.length() < src.length() && src.regionMatches(i, token, 0, token.length())) {
                int j = i + token.length();
                StringBuilder base = new StringBuilder();
                while (j < src.length()) {
                    Character d = subToAscii(src.charAt(j));
                    if (d == null) break;
                    base.append(d);
                    j++;
                }
                // Without subscript digits or an immediate '(', nothing is rewritten and only the
                // current char is copied, so plain log(x) stays base 10.
                if (base.length() > 0 && j < src.length() && src.charAt(j) == '(') {
                    // Find the matching close paren for the argument.
                    int depth = 1;
                    int k = j + 1;
                    while (k < src.length() && depth > 0) {
                        char ch = src.charAt(k);
                        if (ch == '(') depth++;
                        else if (ch == ')') depth--;
                        // k stops on the matching ')' rather than past it. If the parens never
                        // balance, depth stays positive and the text is copied unchanged for the
                        // parser to reject.
                        if (depth > 0) k++;
                    }
                    if (depth == 0) {
                        String inner = src.substring(j + 1, k);
                        // The argument is rescanned, so a subscript log inside it is rewritten too.
                        sb.append("log(").append(unwrapSubscriptLog(inner)).append(", ").append(base).append(')');
                        i = k + 1;
                        continue;
                    }
                }
            }
            sb.append(src.charAt(i));
            i++;
        }
        return sb.toString();
    }

    /** Parses {@code src} into a {@link Node} evaluable over {@code x}. */
    public static Node parse(String src) throws ParseException {
        // Null or blank input is the constant 0, not an error.
        if (src == null || src.isBlank()) return new Const(0.0);
        Expression e = new Expression(normalize(src));
        Node n = e.parseExpr();
        e.skipWs();
        // pos indexes the normalized text, so the reported position can differ from the typed
        // input after glyph expansion (√ becomes four chars).
        if (e.pos != e.src.length()) {
            throw new ParseException("Unexpected character at " + e.pos + ": " + e.src.charAt(e.pos));
        }
        return n;
    }

    /** One-shot convenience: parse then evaluate at {@code x}. */
    public static double evalOnce(String src, double x) throws ParseException {
        return parse(src).eval(x);
    }

    // ===== Recursive-descent parser state =====
    private final String src;
    private int pos;

    private Expression(String src) {
        this.src = src;
        this.pos = 0;
    }

    /**
     * Left-associative: 1-2-3 = (1-2)-3 = -4.
     */
    private Node parseExpr() throws ParseException {
        Node n = parseTerm();
        while (true) {
            skipWs();
            char c = peek();
            if (c == '+' || c == '-') {
                pos++;
                Node r = parseTerm();
                n = new Bin(c, n, r);
            } else return n;
        }
    }

    private Node parseTerm() throws ParseException {
        Node n = parsePower();
        while (true) {
            skipWs();
            char c = peek();
            if (c == '*' || c == '/' || c == '%') {
                pos++;
                Node r = parsePower();
                n = new Bin(c, n, r);
            } else return n;
        }
    }

    /**
     * Right-associative: 2^3^2 = 2^9 = 512. Unary signs bind tighter than ^ here, so -2^2 = (-2)^2
     * = 4, and 2^-1 = 0.5.
     */
    private Node parsePower() throws ParseException {
        Node n = parseUnary();
        skipWs();
        if (peek() == '^') {
            pos++;
            Node r = parsePower(); // right-associative
            return new Bin('^', n, r);
        }
        return n;
    }

    private Node parseUnary() throws ParseException {
        skipWs();
        if (peek() == '+') {
            pos++;
            return parseUnary();
        }
        if (peek() == '-') {
            pos++;
            return new Neg(parseUnary());
        }
        return parsePrimary();
    }

    private Node parsePrimary() throws ParseException {
        skipWs();
        char c = peek();
        if (c == '(') {
            pos++;
            Node n = parseExpr();
            skipWs();
            if (peek() != ')') throw new ParseException("Expected ')' at " + pos);
            pos++;
            return n;
        }
        if (c == '|') {
            // |expr| is absolute value (abs shorthand).
            pos++;
            Node n = parseExpr();
            skipWs();
            if (peek() != '|') throw new ParseException("Expected '|' at " + pos);
            pos++;
            return new Func("abs", n);
        }
        // A leading dot is allowed, so .5 reads as 0.5.
        if (Character.isDigit(c) || c == '.') return new Const(parseNumber());
        // Identifiers take letters and digits, so log2 is one name. There is no implicit
        // multiplication, so in 2x the x is left over and parsing fails.
        if (Character.isLetter(c)) {
            String ident = parseIdent();
            skipWs();
            // Any identifier followed by '(' becomes a function call, including x or pi.
            if (peek() == '(') {
                pos++;
                Node first = parseExpr();
                skipWs();
                // Optional second argument → two-arg function (e.g. pow(a,b), atan2(y,x), logBase(x,base)).
                if (peek() == ',') {
                    pos++;
                    Node second = parseExpr();
                    skipWs();
                    if (peek() != ')') throw new ParseException("Expected ')' after 2-arg function at " + pos);
                    pos++;
                    return new Func2(ident, first, second);
                }
                if (peek() != ')') throw new ParseException("Expected ')' after function arg at " + pos);
                pos++;
                return new Func(ident, first);
            }
            // Names are case-sensitive, and only these bare identifiers are accepted.
            return switch (ident) {
                case "x" -> new Var();
                case "pi" -> new Const(Math.PI);
                case "tau" -> new Const(2.0 * Math.PI);
                case "e" -> new Const(Math.E);
                case "phi" -> new Const((1 + Math.sqrt(5)) / 2);
                default -> throw new ParseException("Unknown identifier: " + ident);
            };
        }
        throw new ParseException("Unexpected '" + c + "' at " + pos);
    }

    private double parseNumber() throws ParseException {
        int start = pos;
        while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.'))
            pos++;
        // Optional exponent part, e.g. the 1e308 that ∞ normalizes to.
        if (pos < src.length() && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
            int exp = pos + 1;
            if (exp < src.length() && (src.charAt(exp) == '+' || src.charAt(exp) == '-')) exp++;
            if (exp < src.length() && Character.isDigit(src.charAt(exp))) {
                pos = exp;
                while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
            }
        }
        try {
            return Double.parseDouble(src.substring(start, pos));
        } catch (NumberFormatException e) {
            // A run such as "1.2.3" or a lone "." is malformed input like any other.
            throw new ParseException("Bad number at " + start + ": " + src.substring(start, pos));
        }
    }

    private String parseIdent() {
        int start = pos;
        while (pos < src.length() && Character.isLetterOrDigit(src.charAt(pos))) pos++;
        return src.substring(start, pos);
    }

    private char peek() {
        // '\0' marks the end of input; it matches no operator, so every loop stops there.
        return pos < src.length() ? src.charAt(pos) : '\0';
    }

    private void skipWs() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
    }
}
