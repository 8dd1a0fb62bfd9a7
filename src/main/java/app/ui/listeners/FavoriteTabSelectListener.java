/*
 * Reacts to a tap on the favourites tab strip by opening a group name dialog. The dialog adds a
 * group when the add tab is tapped and edits the tapped group otherwise. For an existing group, it
 * first records the index in the fragment, moves the pager there and highlights the tab. The
 * fragment's flag field keeps a second dialog from being built while it is set, and the dialog
 * gets FavoriteGroupActions plus dismiss and cancel listeners bound to the same fragment.
 */
package app.ui.listeners;

import app.ui.dialog.GroupNameDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;

import java.util.Map;

public class FavoriteTabSelectListener implements PagerSlidingTabStrip.TabSelectListener {
    public final FavoriteFragment fragment;

    public FavoriteTabSelectListener(final FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    // A String tab means "add a new group"; an Integer is the index of an existing group.
    @Override
    public void onTabSelected(final Object selected) {
        String groupId = "";
        String groupName = "";
        final String dialogTitle;
        int dialogMode;
        if (selected instanceof String) {
            dialogTitle = this.fragment.getString(R.string.add_new_fav_group);
            dialogMode = 1001;
        } else {
            // tabCount holds the tapped index here, not a count; it indexes both tabTitles and
            // favoriteList.
            this.fragment.tabCount = ((Integer) selected).intValue();
            dialogTitle = fragment.tabTitles.get(fragment.tabCount);
            dialogMode = 1002;
            // With no loaded favourites, the group id and name stay empty and the pager does not
            // move, but the dialog still opens in mode 1002.
            if (fragment.favoriteList != null && fragment.favoriteList.size() > 0) {
                final Map<String, String> gInfo = fragment.favoriteList.get(this.fragment.tabCount);
                groupId = gInfo.get("ID");
                groupName = gInfo.get("Name");
                this.fragment.currentIndex = this.fragment.tabCount;
                // currentIndex was just set from the tab index, so the fallback to 0 runs only
                // when the tab strip passes -1.
                if (this.fragment.currentIndex != -1) {
                    this.fragment.viewPager.setCurrentItem(this.fragment.currentIndex);
                } else {
                    this.fragment.viewPager.setCurrentItem(0);
                }
                if (this.fragment.currentIndex != -1) {
                    this.fragment.highlightTab(this.fragment.currentIndex);
                } else {
                    this.fragment.highlightTab(0);
                }
            }
        }
        // flag is set before the dialog is built, so a second tap while it is set builds nothing;
        // nothing in this listener clears it.
        if (!fragment.flag) {
            fragment.flag = true;
            fragment.progressDialog2 = new GroupNameDialog(fragment.activity, dialogMode, groupId, groupName);
            fragment.progressDialog2.title = dialogTitle;
            fragment.progressDialog2.listener = new FavoriteGroupActions(fragment);
            // Soft input mode 4 is SOFT_INPUT_STATE_VISIBLE, which asks for the keyboard when the
            // dialog takes focus, ready for the group name.
            fragment.progressDialog2.getWindow().setSoftInputMode(4);
            fragment.progressDialog2.setOnDismissListener(new FavoriteDismissListener(fragment));
            fragment.progressDialog2.setOnCancelListener(new FavoriteCancelListener(fragment));
            fragment.progressDialog2.show();
        }
    }
}
