/*
 * Turns a byte count into a two-element result for display: a truncated number string and a binary
 * unit letter. formatBytes picks the unit by repeated division by 1024 and passes the scaled value
 * to formatDecimal, which chooses the number of decimals and truncates.
 */
package com.gardatra.util;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Helper for converting data size.
 */
public final class DataSizeFormatter {
    
    /**
     * Format a volume of bytes into floats and units.
     * 
     * @param byteValue the volume of bytes.
     * @param fixSize if set to <code>true</code> the unit is returned without the trailing "B".
     * @return the volume of bytes in floats and units.
     */
    public static String[] formatBytes(long byteValue, boolean fixSize) {
        boolean isNegative = false;
        if (byteValue < 0) {
            byteValue = -byteValue;
            isNegative = true;
        }
        // Counts how many times 1024 fits: 5,000,000 bytes pass the test at 1024 and 1048576 but
        // not at 1073741824, so sizeFlag ends at 2 (megabytes).
        long unit = 1024L;
        int sizeFlag = 0;
        try {
            while (byteValue / unit > 0) {
                unit = unit * 1024L;
                sizeFlag++;
            }
        } catch (Exception e) {
            Log.e("Unit", "" + e.getMessage());
        }

        String formattedByteSize = null;
        String units = null;
        switch (sizeFlag) {
        // Anything under 1024 bytes is shown as "0" with the megabyte unit rather than in bytes.
        case 0:
            formattedByteSize = "0"; // Right: 0 MB
            units = "M";
            break;
        case 1:
            formattedByteSize = formatDecimal(byteValue * 1.0 / 1024L, 1);
            units = "K";
            break;
        case 2:
            // For 5,000,000 bytes this is about 4.768, which truncates to "4.7", so the result is
            // {"4.7", "MB"}.
            formattedByteSize = formatDecimal(byteValue * 1.0 / 1048576L, 1);
            units = "M";
            break;
        case 3:
            formattedByteSize = formatDecimal(byteValue * 1.0 / 1073741824L, 2);
            units = "G";
            break;
        case 4:
            formattedByteSize = formatDecimal(byteValue * 1.0 / 1099511627776L, 2);
            units = "T";
            break;
        }

        if (fixSize == false) {
            units += "B";
        }

        if (isNegative) {
            formattedByteSize = "-" + formattedByteSize;
        }

        return new String[] { formattedByteSize, units };

    }
    
    static String formatDecimal(double value, int decimals) {
        // Larger values get fewer decimals so the string stays short: 1023.9 becomes "1023" and
        // 150.57 becomes "150.5".
        if (value >= 1000) {
            decimals = 0;
        } else if (value >= 100) {
            decimals = 1;
        }

        try {
            // values are truncated, not rounded
            if (decimals <= 0) {
                value = new BigDecimal(value).setScale(0, BigDecimal.ROUND_DOWN).floatValue();
            } else {
                value = new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_DOWN).floatValue();
            }
        } catch (Exception e) {
            Log.w("Unit.getFloatValue", e.getMessage());
        }

        StringBuilder pattern = new StringBuilder();
        if (decimals <= 0) {
            pattern.append("#");
        } else {
            for (int i = 0; i < decimals; ++i) {
                pattern.append("#");
            }
        }

        // Optional '#' digits drop trailing zeros, so 4.0 prints as "4"; DecimalFormat uses the
        // default locale, so the separator may be a comma.
        return new DecimalFormat("###." + pattern.toString()).format(value);
    }

}
