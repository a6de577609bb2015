/*
 * Turns plain-text math into display text through chains of string rewrites. Each rewrite scans
 * left to right, copies characters into a StringBuilder and swaps matched patterns. autoBeautify
 * runs a short chain suited to text still being typed, and format runs a longer chain for finished
 * expressions. Both use the helpers at the end, where prevChar and charAt return a space past
 * either end of the string. Order inside each chain matters, because each step rewrites the output
 * of the one before.
 */
package com.milelor.calculus.math;

/**
 * Visual beautification of math expressions for display.
 *
 * Two modes:
 *  - {@link #autoBeautify} for the input field while the player types:
 *    only conversions that are unambiguous even mid-typing (words to
 *    symbols, live superscripts, constants, relation signs).
 *  - {@link #format} for finished expressions shown as text: additionally
 *    converts abs(...) to bars, whole-number fractions and numeric log bases.
 */
public final class MathPretty {

    private MathPretty() {}

    // ---------------------------------------------------------------
    //  LIVE beautification
    // ---------------------------------------------------------------

    public static String autoBeautify(String src) {
        // Null and empty input both yield "" rather than throwing.
        if (src == null || src.isEmpty()) return "";
        String s = src;
        // Word → symbol functions (only when followed by a non-identifier character, not at the end).
        s = replaceWordWithBoundary(s, "sqrt", "√");
        s = replaceWordWithBoundary(s, "cbrt", "∛");
        // Constants
        s = replaceWordWithBoundary(s, "pi", "π");
        s = replaceWordWithBoundary(s, "tau", "τ");
        s = replaceWordWithBoundary(s, "phi", "φ");
        // Operators
        s = s.replace("*", "·");
        // Relations are replaced as two-character pairs, so "a<=b" becomes "a≤b", while a lone "<"
        // or ">" stays as typed.
        s = s.replace(">=", "≥").replace("<=", "≤").replace("!=", "≠");
        // Live superscript: ^digits (only when at least one digit follows)
        s = liveSuperscripts(s);
        return s;
    }

    private static String replaceWordWithBoundary(String src, String word, String repl) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            // The strict < requires at least one character after the word, so a word at the very
            // end is left alone until the next character arrives. A half-typed longer name
            // starting with pi is therefore not shown as π too early. replaceWord below uses <=
            // instead.
            if (i + word.length() < src.length()
                && src.regionMatches(i, word, 0, word.length())
                && !isIdentChar(prevChar(src, i))
                && !isIdentChar(src.charAt(i + word.length()))) {
                sb.append(repl);
                i += word.length();
            } else {
                sb.append(src.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /** Converts ^ followed by an optional sign and at least one digit into superscript. */
    private static String liveSuperscripts(String src) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // The caret is consumed rather than copied, so "x^-2" becomes "x⁻²". "x^-" and "x^y"
            // have no digit run and are copied unchanged. A decimal point ends the run, so "x^2.5"
            // gives "x².5".
            if (c == '^' && i + 1 < src.length()) {
                int j = i + 1;
                if (src.charAt(j) == '-' || src.charAt(j) == '+') j++;
                // run marks where the digits must begin, after any sign, so j > run means at least
                // one digit was read.
                int run = j;
                while (j < src.length() && isDigit(src.charAt(j))) j++;
                if (j > run) {
                    String body = src.substring(i + 1, j);
                    // Preserve the '-'/'+' prefix characters as superscript too.
                    StringBuilder out = new StringBuilder();
                    for (char ch : body.toCharArray()) {
                        switch (ch) {
                            case '-' -> out.append('⁻');
                            case '+' -> out.append('⁺');
                            case '0' -> out.append('⁰');
                            case '1' -> out.append('¹');
                            case '2' -> out.append('²');
                            case '3' -> out.append('³');
                            case '4' -> out.append('⁴');
                            case '5' -> out.append('⁵');
                            case '6' -> out.append('⁶');
                            case '7' -> out.append('⁷');
                            case '8' -> out.append('⁸');
                            case '9' -> out.append('⁹');
                            default  -> out.append(ch);
                        }
                    }
                    sb.append(out);
                    // Resuming after the run keeps its digits from being scanned again.
                    i = j;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------
    //  FINAL pretty string
    // ---------------------------------------------------------------

    public static String format(String src) {
        if (src == null) return "";
        String s = src;
        // replaceWord also converts a word at the very end, so "2*pi" ends as "2·π" here, and
        // "infinity" becomes ∞ only in this path.
        s = replaceWord(s, "sqrt", "√");
        s = replaceWord(s, "cbrt", "∛");
        s = replaceWord(s, "pi", "π");
        s = replaceWord(s, "tau", "τ");
        s = replaceWord(s, "phi", "φ");
        s = replaceWord(s, "infinity", "∞");
        // abs(x) → |x|  (balanced parentheses so abs(a*(b)) still works)
        s = absToBars(s);
        // Operators
        s = s.replace("*", "·");
        // Fractions run before superscripts, so "x^1/2" becomes "x^½" and keeps its caret, because
        // ½ is not a digit. The log step runs last on text that is already converted, so "log(x^2,
        // 10)" ends as "log₁₀(x²)".
        s = s.replace(">=", "≥").replace("<=", "≤").replace("!=", "≠");
        // Whole-number fractions «1/2» → «½»
        s = replaceWholeNumberFractions(s);
        // Superscripts
        s = replaceSuperscripts(s);
        // log(x, base) with a numeric base → log with subscript base
        s = sweetenLogBase(s);
        return s;
    }

    private static String replaceWord(String src, String word, String repl) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            if (i + word.length() <= src.length()
                && src.regionMatches(i, word, 0, word.length())
                && !isIdentChar(prevChar(src, i))
                && !isIdentChar(charAt(src, i + word.length()))) {
                sb.append(repl);
                i += word.length();
            } else {
                sb.append(src.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /** abs(...) → |...| with balanced parentheses. */
    private static String absToBars(String src) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            // The identifier check keeps names that merely end in abs, such as "fabs(", in word
            // form.
            if (i + 4 <= src.length() && src.regionMatches(i, "abs(", 0, 4)
                    && !isIdentChar(prevChar(src, i))) {
                // depth counts open parentheses starting from the one in "abs(", and j stops on
                // the matching ')' without moving past it. Tracing "abs(a*(b))": depth rises to 2
                // at the inner '(' and falls to 0 at the last ')', leaving j = 9. The result is
                // "|a*(b)|", and scanning resumes at 10.
                int depth = 1, j = i + 4;
                while (j < src.length() && depth > 0) {
                    char ch = src.charAt(j);
                    if (ch == '(') depth++;
                    else if (ch == ')') depth--;
                    if (depth > 0) j++;
                }
                // Unbalanced input such as "abs(x" leaves depth above 0, so it falls through and
                // is copied one character at a time, unchanged.
                if (depth == 0) {
                    sb.append('|').append(src, i + 4, j).append('|');
                    i = j + 1;  // skip the closing ')'
                    continue;
                }
            }
            sb.append(src.charAt(i));
            i++;
        }
        return sb.toString();
    }

    /** Replace common whole-number fractions with their unicode glyphs. */
    private static String replaceWholeNumberFractions(String src) {
        // Only the isolated form (no digit directly before or after).
        String[][] pairs = {
            {"1/2","½"},{"1/3","⅓"},{"2/3","⅔"},{"1/4","¼"},{"3/4","¾"},
            {"1/5","⅕"},{"2/5","⅖"},{"3/5","⅗"},{"4/5","⅘"},{"1/6","⅙"},
            {"5/6","⅚"},{"1/7","⅐"},{"1/8","⅛"},{"3/8","⅜"},{"5/8","⅝"},
            {"7/8","⅞"},{"1/9","⅑"},{"1/10","⅒"}
        };
        // Each pair is applied in turn over the whole string. The digit check keeps "11/2" and
        // "1/20" intact, while "1/2x" becomes "½x".
        for (String[] p : pairs) {
            src = replaceIfIsolated(src, p[0], p[1]);
        }
        return src;
    }

    /** Like replace but only when neither neighbour is a digit. */
    private static String replaceIfIsolated(String src, String needle, String repl) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            if (i + needle.length() <= src.length()
                && src.regionMatches(i, needle, 0, needle.length())
                && !isDigit(prevChar(src, i))
                && !isDigit(charAt(src, i + needle.length()))) {
                sb.append(repl);
                i += needle.length();
            } else {
                sb.append(src.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /** ^digits → superscript digits, including an optional sign and decimal points. */
    private static String replaceSuperscripts(String src) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            if (c == '^' && i + 1 < src.length()) {
                int j = i + 1;
                if (src.charAt(j) == '-' || src.charAt(j) == '+') j++;
                // Unlike the live version, dots join the run, and toSuperscript maps '.' to '·',
                // so "x^2.5" becomes "x²·⁵".
                int digitStart = j;
                while (j < src.length() && (isDigit(src.charAt(j)) || src.charAt(j) == '.')) j++;
                if (j > digitStart) {
                    String body = toSuperscript(src.substring(i + 1, j));
                    sb.append(body);
                    i = j;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** log(x, base) where base consists of digits, signs or dots → log with subscript base. */
    private static String sweetenLogBase(String src) {
        // Find every "log(" occurrence using balanced parens; if the argument after the last
        // top-level comma converts to subscript, render it as the base.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            if (i + 4 <= src.length() && src.regionMatches(i, "log(", 0, 4)
                    && !isIdentChar(prevChar(src, i))) {
                // commaAt is overwritten at each comma found at depth 1, so it ends on the last
                // top-level comma. "log(a, b, 2)" therefore gives arg "a, b" and base "2",
                // producing "log₂(a, b)". Commas inside nested parentheses are not counted.
                int depth = 1, commaAt = -1, j = i + 4;
                while (j < src.length() && depth > 0) {
                    char ch = src.charAt(j);
                    if (ch == '(') depth++;
                    else if (ch == ')') depth--;
                    else if (ch == ',' && depth == 1) commaAt = j;
                    if (depth > 0) j++;
                }
                // commaAt stays -1 when no top-level comma exists, so plain "log(x)" is copied
                // unchanged. A found comma always lies past i + 4, so > 0 works as a test for one.
                if (depth == 0 && commaAt > 0) {
                    String arg  = src.substring(i + 4, commaAt).trim();
                    String base = src.substring(commaAt + 1, j).trim();
                    String subBase = toSubscript(base);
                    // toSubscript yields null on any other character, so a symbolic base such as
                    // "log(x, e)" is left as written. Trimming turns "log(x, 2)" into "log₂(x)".
                    if (subBase != null) {
                        sb.append("log").append(subBase).append('(').append(arg).append(')');
                        // j points at the closing ')', which is skipped here.
                        i = j + 1;
                        continue;
                    }
                }
            }
            sb.append(src.charAt(i));
            i++;
        }
        return sb.toString();
    }

    private static String toSuperscript(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '0' -> sb.append('⁰');
                case '1' -> sb.append('¹');
                case '2' -> sb.append('²');
                case '3' -> sb.append('³');
                case '4' -> sb.append('⁴');
                case '5' -> sb.append('⁵');
                case '6' -> sb.append('⁶');
                case '7' -> sb.append('⁷');
                case '8' -> sb.append('⁸');
                case '9' -> sb.append('⁹');
                case '+' -> sb.append('⁺');
                case '-' -> sb.append('⁻');
                case '.' -> sb.append('·');
                default  -> sb.append('^').append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returning null instead of partial output lets sweetenLogBase keep the original text. The dot
     * stays a plain '.'.
     */
    private static String toSubscript(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '0' -> sb.append('₀');
                case '1' -> sb.append('₁');
                case '2' -> sb.append('₂');
                case '3' -> sb.append('₃');
                case '4' -> sb.append('₄');
                case '5' -> sb.append('₅');
                case '6' -> sb.append('₆');
                case '7' -> sb.append('₇');
                case '8' -> sb.append('₈');
                case '9' -> sb.append('₉');
                case '+' -> sb.append('₊');
                case '-' -> sb.append('₋');
                case '.' -> sb.append('.');
                default  -> { return null; }
            }
        }
        return sb.toString();
    }

    /**
     * Character.isLetterOrDigit also accepts Unicode letters, so symbols such as π that are
     * produced earlier count as identifier characters in later passes.
     */
    private static boolean isIdentChar(char c) { return Character.isLetterOrDigit(c) || c == '_'; }
    private static boolean isDigit(char c)     { return c >= '0' && c <= '9'; }
    /**
     * The space returned past either end is neither an identifier character nor a digit, so the
     * start and end of the string act as boundaries.
     */
    private static char prevChar(String s, int i) { return i > 0 ? s.charAt(i - 1) : ' '; }
    private static char charAt(String s, int i)   { return i < s.length() ? s.charAt(i) : ' '; }
}
