/*
 * Stand-in for the Chilkat library's CkGlobal, which is not served by any registry. Only the
 * members that this app calls. The unlock is a licence check: this stand-in always refuses it.
 */
package com.chilkatsoft;

public class CkGlobal {

    private String lastError = "";

    /** Always false: no code, key, setting or date unlocks this stand-in. */
    public boolean UnlockBundle(String unlockCode) {
        lastError = "UnlockBundle: the unlock was refused (licence check of the stand-in).";
        return false;
    }

    public String lastErrorText() {
        return lastError;
    }
}
