// Stand-in for the Mobvista SDK (com.mobvista.msdk.out): the app-wall entry. There is no ad network
// here, so the wall has no offers: loading and opening it show nothing.
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class MvWallHandler {
    private final Map<String, Object> properties;
    private final Context context;
    private final ViewGroup container;
    private View customerLayout;

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this(properties, context, null);
    }

    public MvWallHandler(Map<String, Object> properties, Context context, ViewGroup container) {
        this.properties = properties;
        this.context = context;
        this.container = container;
    }

    /** The property map for a wall unit, which the caller fills with its styling. */
    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setHandlerCustomerLayout(View customerLayout) {
        this.customerLayout = customerLayout;
    }

    public void load() {
    }

    public void startWall() {
    }
}
