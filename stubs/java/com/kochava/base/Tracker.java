// Stand-in for the Kochava SDK's tracker: keeps its configuration, a device id made at configure,
// and the consent state. With intelligent consent management consent is required and a prompt is
// pending until consent is set or the prompt cleared; each change calls the listener synchronously.
package com.kochava.base;

import android.content.Context;

import java.util.UUID;

public final class Tracker {
    public static Configuration configuration;
    private static String deviceId;
    private static boolean consentRequired;
    private static boolean consentGranted;
    private static boolean consentShouldPrompt;

    public static class Configuration {
        public final Context context;
        public String appGuid;
        public boolean intelligentConsentManagement;
        public ConsentStatusChangeListener listener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setIntelligentConsentManagement(boolean on) {
            intelligentConsentManagement = on;
            return this;
        }

        public Configuration setConsentStatusChangeListener(ConsentStatusChangeListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static void configure(Configuration c) {
        configuration = c;
        deviceId = UUID.randomUUID().toString();
        consentRequired = c.intelligentConsentManagement;
        consentGranted = false;
        consentShouldPrompt = consentRequired;
    }

    public static boolean isConsentGrantedOrNotRequired() {
        return consentGranted || !consentRequired;
    }

    public static boolean isConsentShouldPrompt() {
        return consentShouldPrompt;
    }

    public static void clearConsentShouldPrompt() {
        update(consentGranted, false);
    }

    public static void setConsentGranted(boolean granted) {
        update(granted, false);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    private static void update(boolean granted, boolean prompt) {
        boolean changed = granted != consentGranted || prompt != consentShouldPrompt;
        consentGranted = granted;
        consentShouldPrompt = prompt;
        if (changed && configuration.listener != null) {
            configuration.listener.onConsentStatusChange();
        }
    }
}
