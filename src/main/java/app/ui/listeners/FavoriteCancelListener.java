/*
 * When the dialog is cancelled, clears the fragment's flag. FavoriteGroupActions also clears it
 * when it dismisses progressDialog2 for an add or rename.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.briletia.msebroker.activities.fragment.FavoriteFragment;

public class FavoriteCancelListener implements DialogInterface.OnCancelListener {
    public final FavoriteFragment fragment;

    public FavoriteCancelListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.flag = false;
    }
}
