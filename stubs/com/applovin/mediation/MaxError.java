// Stand-in for com.applovin.mediation.MaxError (AppLovin MAX, not on the build): the error an ad load
// ends with. No AppLovin server is reachable, so every stand-in load ends in noNetwork(), the real
// SDK's NO_NETWORK error.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    static MaxError noNetwork() {
        return new MaxError() {
            @Override
            public int getCode() {
                return -1009;
            }

            @Override
            public String getMessage() {
                return "No network available";
            }

            @Override
            public String toString() {
                return "MaxError{code=" + getCode() + ", message=" + getMessage() + "}";
            }
        };
    }
}
