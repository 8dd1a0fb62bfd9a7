/*
 * Shows the user's favorite stock groups as swipeable tabs and asks the quote socket for each
 * group's stocks as pages change. loadFavoriteGroups fetches the group list through
 * FavoriteGroupCallback, whose background parse ends in refreshTabs. refreshTabs builds the
 * titles, picks the page and sends the first quote request. Page callbacks then track
 * currentIndex, request quotes when a scroll settles, and on the next scroll send mode 0 for the
 * pages kept in pendingPositions. requestPending lets one request out until onGroupUpdate or a
 * settled scroll clears it, and onGroupUpdate hands incoming quotes to the matching page's list
 * fragment.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.AppHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.search.news.FavGroupManager;
import app.session.ResponseParser;
import app.net.TradingApi;
import app.request.WebSocketManager;
import app.session2.UiHelper;
import app.model.ObservableStore;
import app.ui.adapter.FavoritePagerAdapter;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.GroupNameDialog;
import app.ui.listeners.FavoriteListener;
import app.ui.listeners.FavoriteTabSelectListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FavoriteFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public RelativeLayout progressBar;

    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;

    public List<String> tabTitles = new ArrayList<>();
    public List<Map<String, String>> favoriteList = new ArrayList<>();
    /**
     * Group row being requested; rows are read by their "ID", "Stocks" and "Name" keys.
     */
    public Map<String,String> selectedItem;
    public FavGroupManager favoriteManager;
    public FavoritePagerAdapter pagerAdapter;

    /**
     * Pages requested since the last scroll; onPageScrolled drains it, updating each page and,
     * when streaming, sending it a mode-0 request.
     */
    public List<Integer> pendingPositions;

    /**
     * pageDragging is true while the last scroll callback had a nonzero offset; updatingTabs makes
     * onPageScrolled leave currentIndex alone while refreshTabs rebinds the adapter;
     * requestPending blocks further quote requests until a reply or a settled scroll.
     */
    public boolean pageDragging, updatingTabs, requestPending;

    public int currentIndex = 0;
    public int tabCount = 0;

    public GroupNameDialog progressDialog2;
    public ConfirmationDialog confirmationDialog;
    /**
     * Set in non-streaming sessions once pending pages are flushed; while true onTabSelected sends
     * nothing, and a settled scroll clears it.
     */
    public boolean skipPageUpdate;
    /**
     * selectedFavId is matched against group IDs in refreshTabs to choose the page; pendingKey is
     * handed to the page refresh in the 1004 reload.
     */
    public String selectedFavId, pendingKey;
    /**
     * Makes onPageScrolled skip the pendingPositions flush on its first call only.
     */
    public boolean firstPageEvent=true;
    public boolean flag;

    public FavoriteFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        favoriteManager = FavGroupManager.getInstance();
        pendingPositions = new ArrayList<>();

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);

        // -1 matches none of the jump modes, so refreshTabs keeps the page picked by
        // selectedFavId, or the current index.
        loadFavoriteGroups(-1);
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each pending page becomes selectedItem in turn so the mode-0 request goes out for that
        // page's group; requestFavoriteStocks drops it while requestPending is set.
        if (!firstPageEvent && pendingPositions!=null){
            for (int p = 0; p< pendingPositions.size(); p++){
                if (favoriteList!=null && favoriteList.size()>0){
                    selectedItem = favoriteList.get(pendingPositions.get(p));
                    if (pagerAdapter!=null){
                        pagerAdapter.updatePage(pendingPositions.get(p));
                    }
                    if (session!=null) {
                        if (session.getIntervals().equals(getString(R.string.streaming))) {
                            if (!selectedItem.get("ID").equals("")) {
                                requestFavoriteStocks(0);
                            }
                        }else {
                            // Non-streaming sessions send nothing here; the flag holds back
                            // onTabSelected until the scroll settles.
                            skipPageUpdate = true;
                        }
                    }

                }
            }
            pendingPositions.clear();
        }
        firstPageEvent = false;
        // While refreshTabs is rebinding, any scroll callbacks are ignored so they cannot
        // overwrite currentIndex or the highlight.
        if (!updatingTabs) {
            currentIndex = position;
            highlightTab(position);
            // A zero offset means the page sits exactly in place; onPageScrollStateChanged acts
            // only in that case.
            if (positionOffset==0 && positionOffsetPixels==0){
                pageDragging = false;
            }else{
                pageDragging = true;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try{
            // State 0 is ViewPager's idle state. The list is re-read from the shared manager
            // because a background parse may have replaced it.
            if ((state==0) && isAdded() && !pageDragging){ // view pager scroll ended
                favoriteList = favoriteManager.groups;
                if (favoriteList!=null && currentIndex < favoriteList.size()){
                    // Cleared so the request for the newly settled page is not dropped because of
                    // an older pending one.
                    requestPending = false;
                    if (pagerAdapter!=null){
                        pagerAdapter.refreshPage(currentIndex);
                    }
                    selectedItem = favoriteList.get(currentIndex);
                    if (session!=null) {
                        if (session.getIntervals().equals(getString(R.string.streaming))) {
                            if (!selectedItem.get("ID").equals("")) {
                                requestFavoriteStocks(1);
                            }
                        }else {
                            skipPageUpdate = false;
                            // Mode 2 in non-streaming sessions, sent without the ID check used in
                            // the streaming branch.
                            requestFavoriteStocks(2);
                        }
                    }
                    // Remembered so the next scroll sends mode 0 for this page; the check keeps
                    // the list free of duplicates.
                    if (!pendingPositions.contains(currentIndex)){
                        pendingPositions.add(currentIndex);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(int fragName) {
        if (!isHidden() && !isDetached()) { // do not update new data if fragment invisible...

            if (!skipPageUpdate && favoriteList != null && favoriteList.size()>0) {
                selectedItem = favoriteList.get(currentIndex);
                requestFavoriteStocks(fragName);
            }
        }
    }

    /**
     * Builds a group quote request from the selected row's ID and Stocks and sends it on the
     * shared socket. Only a nonzero mode for a group with stocks sets requestPending, so mode 0
     * and empty groups never block later requests. On a JSON error nothing is sent; if the socket
     * is down and login data exists it reconnects, but the request itself is not retried.
     */
    public void requestFavoriteStocks(int fragName){
        if (selectedItem!=null  && !requestPending) {
            if (fragName!=0 && !selectedItem.get("Stocks").equals(""))
                requestPending = true;
            try {
                String req = AppHelper.groupQuoteRequest(selectedItem.get("ID"), selectedItem.get("Stocks"), fragName);
                WebSocketManager.getInstance(activity).send(req);
            } catch (JSONException e) {
                if(!WebSocketManager.getInstance(activity).connected && ResponseParser.getInstance(activity).getLoginData()!=null){
                    WebSocketManager.getInstance(activity).connect(ResponseParser.getInstance(activity).getLoginData().smisWs);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a quote reply for one group; requestPending is cleared first, so the next request
     * can go out even when the fragment is no longer added.
     */
    public void onGroupUpdate(ObservableStore quoteData) {
        requestPending = false;
        if (isAdded()) {
            if (pagerAdapter!=null) {
                // page index of the group the update belongs to
                int position = ((Integer) quoteData.values.get("66")).intValue() - 1;
                // For example, field "66" holding 3 targets page 2. If that page's fragment is not
                // built yet, the data is parked in quotes instead.
                if (pagerAdapter.fragments.get(position) != null) {
                    FavoriteListFragment listFragment = (FavoriteListFragment) pagerAdapter.fragments.get(position);
                    listFragment.quoteStore = quoteData;
                    if (listFragment.isAdded()) {
                        listFragment.refreshList();
                    }
                } else {
                    // Keyed by the same zero-based page index as the fragments map.
                    pagerAdapter.quotes.put(position, quoteData);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the spinner and enqueues the group list request; the mode travels in
     * FavoriteGroupCallback to refreshTabs and UpdateUiTask. Does nothing when the fragment is not
     * added.
     */
    public final void loadFavoriteGroups(final int fragName) {
        if (isAdded()) {
            if (progressBar!=null)
                progressBar.setVisibility(View.VISIBLE);
            TradingApi api = new TradingApi(activity, 1);
            api.callback = new FavoriteGroupCallback(this, fragName);
            api.enqueue(api.service.requestFavGroupList());
        }
    }

    /**
     * Static so the callback chain can drive it with only a fragment reference; it touches views,
     * so it runs on the UI thread, which is how UpdateUiTask calls it.
     */
    public static void refreshTabs(FavoriteFragment fragment, int fragName){
        fragment.tabTitles = new ArrayList<>();
        if (fragment.favoriteList!=null){
            for (int h=0; h<fragment.favoriteList.size();h++) {
                String groupName = fragment.favoriteList.get(h).get("Name");
                // Names over 20 characters are cut to 20 plus "...", so a 25-character name shows
                // as 23 characters.
                if (groupName.length() > 20) {
                    groupName = groupName.substring(0, 20) + "...";
                }
                fragment.tabTitles.add(groupName);
                // When several IDs match, the last match wins; with no match currentIndex keeps
                // its previous value.
                if (fragment.favoriteList.get(h).get("ID").equals(fragment.selectedFavId)) {
                    fragment.currentIndex = h;
                }
            }

            // 1001 always jumps to the last tab. 1003 and 1006 do so only when the index is past
            // the end: with 4 groups left and index 4, it becomes 3. An empty list gives -1.
            if (fragName==1001 || ((fragName==1003 || fragName==1006) && fragment.currentIndex>fragment.favoriteList.size()-1)){
                // reset to last tab page
                fragment.currentIndex = fragment.favoriteList.size() -1;
            }
            // The adapter is built once per view; onDestroyView drops it so the next view builds a
            // fresh one.
            if (fragment.pagerAdapter==null) {
                fragment.pagerAdapter = new FavoritePagerAdapter(fragment.getChildFragmentManager(), fragment.tabTitles, fragment.favoriteList);
                fragment.viewPager.setAdapter(fragment.pagerAdapter);
                fragment.pagerAdapter.host = new FavoriteListener(fragment);
            }else{
                // Stays true until after setCurrentItem below, so scroll callbacks during the
                // rebind do not move currentIndex.
                fragment.updatingTabs = true;
                fragment.pagerAdapter.rowData = fragment.favoriteList;
                fragment.pagerAdapter.titles = fragment.tabTitles;
                fragment.pagerAdapter.notifyDataSetChanged();
            }

            // At 10 or more tabs the add button is turned off; highlightTab uses the same
            // threshold.
            if (fragment.tabTitles.size() >= 10) {
                fragment.tabStrip.setAddButtonToTab(false, new FavoriteTabSelectListener(fragment));
            } else {
                fragment.tabStrip.setAddButtonToTab(true, new FavoriteTabSelectListener(fragment));
            }

            fragment.tabStrip.setAllCaps(false);
            fragment.tabStrip.setTabBackground(0);
            fragment.tabStrip.setViewPager(fragment.viewPager);
            // The strip passes page events on to this fragment's listener methods.
            fragment.tabStrip.setOnPageChangeListener(fragment);
            fragment.tabStrip.setTextSize((int)fragment.getResources().getDimension(R.dimen._13sdp));
            fragment.tabStrip.setDividerWidth((int)fragment.getResources().getDimension(R.dimen._1sdp));

            // currentIndex is -1 after a jump mode on an empty list; page 0 is shown in that case.
            if (fragment.currentIndex!=-1) {
                fragment.viewPager.setCurrentItem(fragment.currentIndex);
            }else {
                fragment.viewPager.setCurrentItem(0);
            }

            if (fragment.currentIndex!=-1) {
                fragment.highlightTab(fragment.currentIndex);
            }else {
                fragment.highlightTab(0);
            }
            if (fragment.currentIndex!=-1) {
                // Only a real page is queued for the later mode-0 flush.
                fragment.pendingPositions.add(fragment.currentIndex);
            }
            fragment.updatingTabs = false;
            if (fragment.favoriteList.size() > 0) {
                int tabPosition = (fragment.currentIndex!=-1) ? fragment.currentIndex : 0;
                fragment.selectedItem = fragment.favoriteList.get(tabPosition);

                // First request for the shown group: mode 1 when streaming, 2 otherwise.
                if (fragment.session!=null) {
                    if (fragment.session.getIntervals().equals(fragment.getString(R.string.streaming))) {
                        fragment.requestFavoriteStocks(1);
                    }else {
                        fragment.requestFavoriteStocks(2);
                    }
                }
            }
        }
    }

    /**
     * Colors the tab at index with the selected theme color and every other text tab with the
     * unselected one; tabs are the children of the strip's first child. Under 10 tabs the last
     * child is skipped, the same threshold at which refreshTabs turns the add button on. An index
     * of -1 or past the end leaves every tab unselected.
     */
    public void highlightTab(int index){
        LinearLayout tabNode = (LinearLayout) tabStrip.getChildAt(0);
        for (int i=0; i<tabNode.getChildCount(); i++){
            TextView head;
            if (tabTitles.size() >= 10){
                if (tabNode.getChildAt(i) instanceof TextView){
                    head = (TextView) tabNode.getChildAt(i);
                    if (i!=index){
                        head.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unselected_tab_color));
                    }else {
                        head.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.selected_tab_color));

                    }
                }
            }else if (i!=tabNode.getChildCount()-1) {
                if (tabNode.getChildAt(i) instanceof TextView){
                    head = (TextView) tabNode.getChildAt(i);
                    if (i!=index){
                        head.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unselected_tab_color));
                    }else {
                        head.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.selected_tab_color));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends mode 0 for the last selected group while streaming, before the references below
        // are nulled.
        if (favoriteList!=null && favoriteList.size()>0) {
            if (session!=null) {
                if (session.getIntervals().equals(getString(R.string.streaming))) {
                    requestFavoriteStocks(0);
                }
            }
        }
        if (pagerAdapter!=null){
            // The shown page is updated, then the fragment map is emptied and the adapter dropped
            // so refreshTabs builds a new one.
            pagerAdapter.updatePage(viewPager.getCurrentItem());
            Map<Integer, Fragment> fragments = pagerAdapter.fragments;
            if (fragments != null) {
                fragments.clear();
            }
            pagerAdapter.fragments = null;
            pagerAdapter = null;
        }

        if (progressDialog2!=null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }

        if (confirmationDialog!=null && confirmationDialog.isShowing()) {
            confirmationDialog.dismiss();
        }

        // Callbacks still in flight check isAdded or the activity before using these references.
        favoriteList = null;
        selectedItem = null;
        pendingPositions = null;
        activity = null;
        session = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try{
            if (!hidden){
                // Becoming visible reloads the groups with mode 1006, which clamps the index if
                // groups were removed and clears the adapter caches.
                loadFavoriteGroups(1006);
            }else {
                // On hiding, the shown page is updated and, when streaming, mode 0 goes out for
                // its group.
                if (pagerAdapter!=null){
                    pagerAdapter.updatePage(viewPager.getCurrentItem());
                }
                if (favoriteList!=null && favoriteList.size()>0 && favoriteList.get(viewPager.getCurrentItem()) != null) {
                    selectedItem = favoriteList.get(viewPager.getCurrentItem());
                    if (session!=null && session.getIntervals().equals(getString(R.string.streaming))
                            && !selectedItem.get("ID").equals("")) {
                        requestFavoriteStocks(0);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadData() {
        if (pagerAdapter!=null && viewPager!=null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager so a later attach does not reuse
            // the one from this attachment; if the field is absent, the error is rethrown
            // unchecked.
            Field f = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
            f.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static alias for loadFavoriteGroups with the given mode.
     */
    public static void reloadGroups(FavoriteFragment fragment, final int mode) {
        fragment.loadFavoriteGroups(mode);
    }
}
