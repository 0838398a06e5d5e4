package com.free.oasis.storage.helpers;

import java.util.Locale;

/**
 *
 * SizeUnit, byte units for sizes people read.
 */
public enum SizeUnit {

    B(1L), KB(1L << 10), MB(1L << 20), GB(1L << 30), TB(1L << 40);

    private final long inBytes;

    SizeUnit(long inBytes) {
        this.inBytes = inBytes;
    }

    /**
     * @return size in the largest unit it reaches, e.g. 1536 gives "1.5 KB"
     */
    public static String readableSizeUnit(long size) {
        SizeUnit unit = B;
        for (SizeUnit u : values())
            if (size >= u.inBytes) unit = u;
        if (unit == B) return size + " B";
        return String.format(Locale.US, "%.1f %s", (double) size / unit.inBytes, unit);
    }
}
