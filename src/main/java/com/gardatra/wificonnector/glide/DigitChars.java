package com.gardatra.wificonnector.glide;

/**
 * The null char, a comma and the digits 0 to 9.
 *
 */
public class DigitChars {

    public static final char[] chars = buildChars();

    public static char[] buildChars() {
        // Index 0 is '\0' and 1 is ','. Digit i sits at i + 2, so '7' is at 9.
        final char[] chars = new char[12];
        chars[0] = '\0';
        chars[1] = ',';
        for (int i = 0; i < 10; i++) {
            chars[i + 2] = (char) ('0' + i);
        }
        return chars;
    }

}
