package com.obmevio.android.home.model;

/**
 * One entry of the home menu: icon, title and the widget id it opens.
 */
public class WidgetItem {
    private final int iconRes;
    private final int titleRes;
    /**
     * id selects the widget to open; iconRes and titleRes are resource ids.
     */
    private final int id;

    public WidgetItem(int iconRes, int titleRes, int id) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.id = id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getId() {
        return id;
    }
}
