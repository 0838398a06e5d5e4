/*
 * Stand-in for the date object that the Chilkat library's CkFtp2.GetLastModDtByName returns.
 * Only the member that this app calls.
 */
package com.chilkatsoft;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CkDateTime {

    private final Date date;

    CkDateTime(Date date) {
        this.date = date;
    }

    /**
     * Formats with YYYY, MM, DD, hh (24 hours), mm and ss, e.g. "YYYY/MM/DD hh:mm", in local time
     * when bLocal is true, else in UTC.
     */
    public String getAsIso8601(String format, boolean bLocal) {
        String pattern = format.replace("YYYY", "yyyy").replace("DD", "dd").replace("hh", "HH");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(bLocal ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
}
