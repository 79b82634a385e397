/*
 * Pairs a response code with a message. isSuccess holds only for 0, and toString adds the store's
 * description for codes 0 to 8. Example: 7 prints "(response 7: Item already owned)", while -1005
 * prints "(response -1005)".
 */
package com.privera.android.horque;

/** Outcome of a billing call: the store's response code (0 = OK) or one of the helper's own (-1001...). */
public class BillingResult {
    static final String[] DESC = {"OK", "User canceled", "Unknown", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};

    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        String desc = response >= 0 && response < DESC.length ? ": " + DESC[response] : "";
        return "BillingResult: " + message + " (response " + response + desc + ")";
    }
}
