package app.ui.menu;

/**
 * One entry of the grid menu: its caption and its icon's drawable id.
 */
public class GridMenuItem {
    public String title;
    public int iconResId;

    public GridMenuItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }
}
