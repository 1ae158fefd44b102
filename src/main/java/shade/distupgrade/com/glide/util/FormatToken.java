package shade.distupgrade.com.glide.util;

/**
 * One element of a DatePattern: a field, by its DatePattern code, or a literal character, with
 * its position in the pattern.
 */
final class FormatToken { // package-private

    final int fCode;
    final int fPosition;
    final char fLiteral;

    FormatToken(int code, int position) {
        fCode = code;
        fPosition = position;
        // Field tokens carry no literal, only 0.
        fLiteral = 0;
    }

    FormatToken(int position, char literal) {
        // The code P_LITERAL is what the parser checks before any field handling.
        fCode = DatePattern.P_LITERAL;
        fPosition = position;
        fLiteral = literal;
    }
}
