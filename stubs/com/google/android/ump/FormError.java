// Stand-in for com.google.android.ump.FormError (Google User Messaging Platform, not served by the
// build's registry): the error a consent request or form reports, with only the members the app calls.
package com.google.android.ump;

public class FormError {
    /** The UMP error codes. */
    public @interface ErrorCode {
        int INTERNAL_ERROR = 1;
        int INTERNET_ERROR = 2;
        int INVALID_OPERATION = 3;
        int TIME_OUT = 4;
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
