// Stand-in for com.google.android.ump.ConsentRequestParameters (Google User Messaging Platform, not
// served by the build's registry): the app only builds the default parameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
