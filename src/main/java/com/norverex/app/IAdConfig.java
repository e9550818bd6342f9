/*
 * Turns the launch-ad setting string into one of three display types, and falls back to the
 * interstitial type for any string it does not know.
 */
package com.norverex.app;

/**
 * Ad settings shared by the splash screen.
 */
public interface IAdConfig {

    /**
     * How the launch ad is shown, named by the "ad_splash_type" setting (see AppConfig).
     */
    enum SplashType {
        INTERSTITIAL("INTERSTITIAL"),
        ICON("ICON"),
        TEXT("TEXT");

        private final String value;

        SplashType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The type with this value; an unknown value gives INTERSTITIAL, the setting's default.
         */
        public static SplashType getType(String value) {
            for (SplashType type : values()) {
                // Calling equals on the constant keeps a null argument from throwing, so null also
                // ends at INTERSTITIAL. The match is exact, so "icon" does too.
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return INTERSTITIAL;
        }
    }
}
