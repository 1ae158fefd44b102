package shade.distupgrade.com.glide.util;

import java.util.ArrayList;

//
//  This class parses and iterates through format element tokens.
//  The result is a FormatToken array and a pattern length.
//

class DatePattern { // package-private

    // tokens for different patterns
    final static int    P_yyyy  =   1;  // four digit year
    final static int    P_yy    =   2;  // two digit year
    final static int    P_y     =   3;  // one digit year
    final static int    P_MM    =   4;  // two digit month
    final static int    P_M     =   5;  // one digit month
    final static int    P_mm    =   6;  // two digit minutes
    final static int    P_m     =   7;  // one digit minutes
    final static int    P_dd    =   8;  // two digit days
    final static int    P_d     =   9;  // one digit days
    final static int    P_ss    =   10; // two digit seconds
    final static int    P_s     =   11; // one digit seconds
    final static int    P_hh    =   12; // two digit hours
    final static int    P_h     =   13; // one digit hours
    final static int    P_HH    =   14; // two digit 24 hour format
    final static int    P_H     =   15; // one digit 24 hour format
    /**
     * Literal tokens use a value far above the element codes so new elements can be added below it
     * without a clash.
     */
    final static int    P_LITERAL =   100; // literal token

    // we store both the tokens and the pattern length
    private FormatToken fPattern[];
    private int fLength;

    /**
     * Parsing runs before the length is stored; the length counts raw pattern characters, not
     * tokens.
     */
    DatePattern(String pattern) {
        parse(pattern);
        fLength = pattern.length(); // save pattern length
    }

    //
    //  Performs simple pattern string parsing without any compliance checks.
    //  Any character that is not a pattern element becomes a literal token.
    //

    private void parse(String t) {
        // Three spare slots hold '\0' so that look-ahead up to b[i+3] never runs past the array;
        // '\0' matches no letter, so a token cut short at the end falls back to its shorter form.
        final char[] b = new char[t.length() + 3]; // terminating null char(s)

        final char[] a = t.toCharArray();
        System.arraycopy(a, 0, b, 0, a.length);

        // now parse char array
        int i = 0;
        final ArrayList<FormatToken> tokens = new ArrayList<>();

        // iterate through characters and build tokens
        while (i < a.length) {
            char c = b[i];

            switch (c) {
                case 'y':
                    // could match yyyy,yy,y
                    if ((b[i+1] == 'y') && (b[i+2] == 'y') && (b[i+3] == 'y')) { // check four digit year
                        tokens.add(new FormatToken(P_yyyy, i));
                        i+=4;
                    } else if ((b[i+1] == 'y')) { // check for two digit year
                        tokens.add(new FormatToken(P_yy, i));
                        i+=2;
                    } else { // single year character
                        tokens.add(new FormatToken(P_y, i));
                        i++;
                    }
                    break;
                case 'M':
                    // could match MM, M
                    if (b[i+1] == 'M') { // two digit month
                        tokens.add(new FormatToken(P_MM, i));
                        i+=2;
                    } else {
                        tokens.add(new FormatToken(P_M, i));
                        i++;
                    }
                    break;
                case 'd':
                    if (b[i+1] == 'd') { // two digit day of month
                        tokens.add(new FormatToken(P_dd, i));
                        i+=2;
                    } else {
                        tokens.add(new FormatToken(P_d, i));
                        i++;
                    }
                    break;
                case 'm':
                    if (b[i+1] == 'm') { // two digit minute
                        tokens.add(new FormatToken(P_mm, i));
                        i+=2;
                    } else {
                        tokens.add(new FormatToken(P_m, i));
                        i++;
                    }
                    break;
                case 's':
                    if (b[i+1] == 's') { // two digit seconds
                        tokens.add(new FormatToken(P_ss, i));
                        i+=2;
                    } else {
                        tokens.add(new FormatToken(P_s, i));
                        i++;
                    }
                    break;
                case 'h':
                    if (b[i+1] == 'h') { // two digit hour
                        tokens.add(new FormatToken(P_hh, i));
                        i+=2;
                    } else {
                        tokens.add(new FormatToken(P_h, i));
                        i++;
                    }
                    break;
                case 'H':
                    if (b[i+1] == 'H') { // two digit military hour
                        tokens.add(new FormatToken(P_HH, i));
                        i+=2;
                    } else {
                        tokens.add(new FormatToken(P_H, i));
                        i++;
                    }
                    break;
                // Any other character, including a letter such as 'a', becomes a one-character
                // literal holding its position.
                default: // anything else is a literal token
                    // This constructor takes position first and the character second, the opposite
                    // order from the element constructor, which takes the code first.
                    tokens.add(new FormatToken(i, c)); // save literal char
                    i++;
                    break;
            }
        }

        // now create the final resulting array
        fPattern =  new FormatToken[tokens.size()];
        // The list is copied into the presized array, which is returned by getPattern without
        // copying, so callers share it.
        fPattern = tokens.toArray(fPattern);
    }

    //  Get the array of format patterns
    final FormatToken[] getPattern() {
        return fPattern;
    }

    //  Return the length of the pattern
    final int getLength() { return fLength; }
}
