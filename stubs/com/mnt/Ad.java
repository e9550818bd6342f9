// Stand-in for the BatMobi SDK (com.mnt): one native ad of a batch. No batch is ever delivered here,
// so no Ad carries content.
package com.mnt;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    private String name;
    private String description;
    private String icon;
    private String packageName;
    private int appType;
    private final List<String> creatives = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAppType() {
        return appType;
    }

    public List<String> getCreatives(String size) {
        return creatives;
    }
}
