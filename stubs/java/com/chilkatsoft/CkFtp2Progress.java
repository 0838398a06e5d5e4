/*
 * Stand-in for the Chilkat library's CkFtp2Progress: the event base class that CkFtp2 calls
 * while a transfer runs. Only the members that this app overrides.
 */
package com.chilkatsoft;

public class CkFtp2Progress {

    public void ProgressInfo(String name, String value) {
    }

    /** Called as a transfer moves; an answer of true aborts it. */
    public boolean PercentDone(int percent) {
        return false;
    }
}
