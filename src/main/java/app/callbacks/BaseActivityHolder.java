/*
 * Wraps a BaseActivity as a BaseActivityListener, keeping it in a final public field set once at
 * construction.
 */
package app.callbacks;

import app.ui.base.BaseActivityListener;

import com.briletia.msebroker.activities.BaseActivity;

/**
 * Holds a BaseActivity reference.
 */
public class BaseActivityHolder implements BaseActivityListener {

    public final BaseActivity activity;

    public BaseActivityHolder(BaseActivity activity) {
        this.activity = activity;
    }
}
