// Stand-in for the Vmax ad SDK's error: a code and a title.
package com.vmax.android.ads.exception;

public class VmaxAdError {
    private final int errorCode;
    private final String errorTitle;

    public VmaxAdError(int errorCode, String errorTitle) {
        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorTitle() {
        return errorTitle;
    }
}
