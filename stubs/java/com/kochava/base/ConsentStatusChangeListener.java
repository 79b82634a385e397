// Stand-in for the Kochava SDK's consent status listener.
package com.kochava.base;

public interface ConsentStatusChangeListener {
    void onConsentStatusChange();
}
