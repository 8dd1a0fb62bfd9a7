package app.ui.base;

/**
 * Marks the holders of a BaseActivity.
 */
public interface BaseActivityListener {
}
