// Stand-in for KeepLive's ForegroundNotification: the content of the keep-alive notification.
package com.fanjun.keeplive.config;

public class ForegroundNotification {
    private final String title;
    private final String description;
    private final int iconRes;
    private final ForegroundNotificationClickListener clickListener;

    public ForegroundNotification(String title, String description, int iconRes,
                                  ForegroundNotificationClickListener clickListener) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.clickListener = clickListener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ForegroundNotificationClickListener getForegroundNotificationClickListener() {
        return clickListener;
    }
}
