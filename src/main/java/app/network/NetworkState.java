/*
 * Immutable value of four connectivity flags whose equals and hashCode both compare every flag, so
 * two instances with the same flags are equal, hash alike and can serve as map or set keys.
 */
package app.network;

public final class NetworkState {

    public final boolean isConnected;

    public final boolean isValidated;

    public final boolean isMetered;

    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false without a separate
        // check.
        if (!(obj instanceof NetworkState)) {
            return false;
        }
        NetworkState that = (NetworkState) obj;
        return this.isConnected == that.isConnected
                && this.isValidated == that.isValidated
                && this.isMetered == that.isMetered
                && this.isNotRoaming == that.isNotRoaming;
    }

    @Override
    public int hashCode() {
        // Each flag adds 0 or 1 to a base-31 polynomial: all false gives 0, and all true gives
        // ((1*31+1)*31+1)*31+1 = 30784, so equal states always share a hash.
        int result = isConnected ? 1 : 0;
        result = 31 * result + (isValidated ? 1 : 0);
        result = 31 * result + (isMetered ? 1 : 0);
        result = 31 * result + (isNotRoaming ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetworkState(isConnected=" + isConnected + ", isValidated=" + isValidated + ", isMetered="
                + isMetered + ", isNotRoaming=" + isNotRoaming + ")";
    }

}
