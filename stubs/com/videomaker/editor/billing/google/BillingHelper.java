// Stand-in for the Google Play billing helper (com.videomaker.editor.billing.google): there is no
// store here, so every product answers unpaid. Only a test may record a purchase, through
// setPurchasedForTest.
package com.videomaker.editor.billing.google;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    private static BillingHelper instance;
    private final Set<String> purchased = new HashSet<String>();

    private BillingHelper() {
    }

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /** The product id when it is purchased, else "". */
    public String queryPurchase(Context context, String productId) {
        return purchased.contains(productId) ? productId : "";
    }

    /** Refreshes the purchases (nothing to fetch here) and then sends message {@code what}. */
    public void queryPurchasesAsync(Context context, Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void release() {
        synchronized (BillingHelper.class) {
            instance = null;
        }
    }

    /** For tests only: records a purchase of {@code productId}. */
    public static void setPurchasedForTest(String productId) {
        getInstance().purchased.add(productId);
    }
}
