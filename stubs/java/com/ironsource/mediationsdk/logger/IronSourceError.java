// Stand-in for the IronSource SDK's error.
package com.ironsource.mediationsdk.logger;

/**
 * Public fields stand where the SDK's error has getters.
 */
public final class IronSourceError {
    public final int code;
    public final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
