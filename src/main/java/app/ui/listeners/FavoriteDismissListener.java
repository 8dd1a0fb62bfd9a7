/*
 * When the dialog is dismissed for any reason, clears the fragment's flag. This pairs with
 * FavoriteCancelListener, which handles the cancel case.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.briletia.msebroker.activities.fragment.FavoriteFragment;

public class FavoriteDismissListener implements DialogInterface.OnDismissListener {
    public final FavoriteFragment fragment;

    public FavoriteDismissListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.flag = false;
    }
}
