/*
 * Shows one favorite group's stocks in a list by building display rows from a shared quote store
 * and handing them to a WatchListAdapter. onCreateView fetches the FavGroupManager singleton and
 * calls refreshList, which formats prices, changes and a colour indicator for each row, then
 * creates or refreshes the adapter. loadExpandedChart loads the intraday chart page into the
 * expanded row's web view, and forwardChartMessage passes JSON chart replies to that page.
 * Move-to-group choices are offered through a radio dialog. Open dialogs are dismissed when the
 * fragment is hidden or its view destroyed, and destroying the view also drops its references.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.adapter.WatchListAdapter;
import app.search.news.FavGroupManager;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.OptionListDialog;
import app.ui.dialog.RadioListDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.listeners.FavoriteGroupChoiceListener;
import app.ui.listeners.FavoriteListListener;
import app.model.ObservableStore;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListFragment extends BaseFragment {
   public ListView listView;
   public WatchListAdapter adapter;
   public OptionListDialog optionDialog;
   public GroupNameDialog groupNameDialog;
   public RelativeLayout progressLayout;
   public ConfirmationDialog confirmationDialog;
   /**
    * Each group map is read through its "ID" and "Name" keys; the move dialog lists groups in this
    * order.
    */
   public List<Map<String, String>> groups;
   public FavoriteEventListener callback;
   public RadioListDialog groupDialog;
   /**
    * Column store: each string key maps to a list of values indexed by row position, which
    * refreshList reads in parallel.
    */
   public ObservableStore quoteStore;
   /**
    * The group this list shows; its "ID" selects the favorites entry in dataManager and is left
    * out of the move dialog.
    */
   public Map<String, String> group;
   /**
    * Display rows rebuilt by refreshList and passed to the adapter; null after onDestroyView.
    */
   public List<Map<String, String>> rows;
   public FavGroupManager dataManager;

   public interface FavoriteEventListener {
   }

   /**
    * Static helper that takes the fragment explicitly, so a null fragment raises
    * NullPointerException. FavoriteGroupChoiceListener receives the choice along with the stock
    * code.
    */
   public static void showMoveToGroupDialog(FavoriteListFragment fragment, String stockCode) {
      if (fragment == null) {
         throw null;
      } else {
         // Each option is {label, group id, "0"}; the id at index 1 is what the removal loop below
         // matches.
         ArrayList<String[]> groupOptions = new ArrayList();

         for(int i = 0; i < fragment.groups.size(); ++i) {
            Map<String, String> group = (Map)fragment.groups.get(i);
            groupOptions.add(new String[]{(String)group.get("Name"), (String)group.get("ID"), "0"});
         }

         // The add-group entry, with id "-1", is offered only while fewer than ten groups exist.
         // The count is taken before the current group is removed, so with ten groups including
         // the current one the dialog shows nine groups and no add entry.
         if (groupOptions.size() < 10) {
            groupOptions.add(new String[]{fragment.getString(R.string.add_new_fav_group), "-1", "0"});
         }

         String currentGroupId = (String)fragment.group.get("ID");

         // Removes the group this list already shows, so the stock can only be moved elsewhere;
         // the break stops after the single match, before the shifted indexes matter.
         for(int k = 0; k < groupOptions.size(); ++k) {
            String[] option = (String[])groupOptions.get(k);
            if (option[1].equals(currentGroupId)) {
               groupOptions.remove(k);
               break;
            }
         }

         fragment.groupDialog = new RadioListDialog(fragment.activity, groupOptions, new FavoriteGroupChoiceListener(fragment, stockCode));
         fragment.groupDialog.title = fragment.getString(R.string.move_to_group);
         fragment.groupDialog.show();
      }
   }

   // Loads the intraday chart page into the expanded row's web view once.
   public void loadExpandedChart() {
      WatchListAdapter adapter = this.adapter;
      // Does nothing unless the adapter has created at least one web view.
      if (adapter != null && adapter.webViews.size() > 0) {
         int expandedPos = -1;

         // The expanded position is the first index for which isExpanded returns true.
         for(int i = 0; i < adapter.items.size(); ++i) {
            if (adapter.isExpanded(i)) {
               expandedPos = i;
               break;
            }
         }

         // chartLoaded records positions already loaded, so a repeat call leaves an existing page
         // alone.
         if (adapter.webViews.get(expandedPos) != null && !adapter.chartLoaded.get(expandedPos).booleanValue()) {
            WebView webView = adapter.webViews.get(expandedPos);
            webView.loadUrl("file:///android_asset/mobile_mchart/stock_intra.html");
            webView.setWebViewClient(adapter.new ChartWebViewClient());
            adapter.chartLoaded.put(expandedPos, Boolean.TRUE);
         }
      }
   }

   /**
    * Builds rows only when a quote store and data manager are set and the current group has a
    * non-empty favorites list; that list only gates the build, since rows come from every position
    * of the quote store columns.
    */
   public final void refreshList() {
      if (this.quoteStore != null) {
         ArrayList quotes = new ArrayList();
         if (this.rows != null && this.rows.size() > 0) {
            this.rows.clear();
         } else {
            this.rows = new ArrayList();
         }

         if (this.dataManager != null) {
            String groupId = (String)this.group.get("ID");
            List fav = (List)this.dataManager.favoritesByGroup.get(groupId);
            if (fav != null && fav.size() > 0) {
               // Each column is a parallel list indexed by row position. The loop length comes
               // from bestBids, so every column must have at least as many entries.
               ArrayList names = (ArrayList)this.quoteStore.values.get("3");
               ArrayList codes = (ArrayList)this.quoteStore.values.get("2");
               ArrayList tiers = (ArrayList)this.quoteStore.values.get("6");
               ArrayList sid = (ArrayList)this.quoteStore.values.get("1");
               ArrayList bestBids = (ArrayList)this.quoteStore.values.get("133");
               ArrayList bestAsks = (ArrayList)this.quoteStore.values.get("136");
               ArrayList vol = (ArrayList)this.quoteStore.values.get("89");
               ArrayList last = (ArrayList)this.quoteStore.values.get("87");
               ArrayList close = (ArrayList)this.quoteStore.values.get("153");
               ArrayList trends = (ArrayList)this.quoteStore.values.get("248");
               ArrayList statuses = (ArrayList)this.quoteStore.values.get("250");
               ArrayList buyRates = (ArrayList)this.quoteStore.values.get("223");
               ArrayList refPrice = (ArrayList)this.quoteStore.values.get("152");

               for(int i = 0; i < bestBids.size(); ++i) {
                  HashMap row = new HashMap();
                  row.put("133", DateFormatter.formatPrice((Integer)bestBids.get(i)));
                  row.put("136", DateFormatter.formatPrice((Integer)bestAsks.get(i)));
                  row.put("89", DateFormatter.formatNumber(vol.get(i) + "", 0));
                  row.put("3", names.get(i));
                  row.put("87", DateFormatter.formatPrice((Integer)last.get(i)));
                  row.put("223", DateFormatter.formatRate(String.valueOf(buyRates.get(i))));
                  // The reference price falls back to close when the ref column is absent, its
                  // entry is null or it is not positive; e.g. ref 0 and close 1500 give prevClose
                  // 1500.
                  int prevClose = refPrice != null && refPrice.get(i) != null && (Integer)refPrice.get(i) > 0 ? (Integer)refPrice.get(i) : (Integer)close.get(i);
                  String chg = "-";
                  String pct = "-";
                  // Change and percent stay "-" when last or close is zero, and a formatted change
                  // of "0.000" is also shown as "-".
                  if ((Integer)last.get(i) != 0 && (Integer)close.get(i) != 0) {
                     chg = DateFormatter.formatChange((Integer)last.get(i), prevClose);
                     pct = DateFormatter.formatChangePercent((Integer)last.get(i), prevClose);
                     if (chg.equals("0.000")) {
                        chg = "-";
                        pct = "-";
                     }
                  }

                  row.put("152", DateFormatter.formatPrice(prevClose));
                  // Keys 60000 and 61111 exist only in rows, not in the quote store; they carry
                  // the formatted change and percent computed above.
                  row.put("60000", chg);
                  row.put("61111", pct);
                  row.put("153", DateFormatter.formatPrice((Integer)close.get(i)));
                  row.put("2", codes.get(i));
                  row.put("250", statuses.get(i));
                  row.put("1", ((Integer)sid.get(i)).toString());
                  row.put("6", ((Integer)tiers.get(i)).toString());
                  // Compares last against prevClose: equal gives E, lower R, higher G. last.get(i)
                  // is an Integer, so equals compares it with the boxed prevClose.
                  if (last.get(i).equals(prevClose)) {
                     row.put("COLOR_INDICATOR", "E");
                  } else if ((Integer)last.get(i) < prevClose) {
                     row.put("COLOR_INDICATOR", "R");
                  } else if ((Integer)last.get(i) > prevClose) {
                     row.put("COLOR_INDICATOR", "G");
                  }

                  // A zero last price overrides the comparison and always yields E; e.g. last 0
                  // against prevClose 1500 gives E, not R.
                  if ((Integer)last.get(i) == 0) {
                     row.put("COLOR_INDICATOR", "E");
                  }

                  // Each row gets its own small store holding only code and trend. Any registered
                  // observer is told after each put.
                  ObservableStore quote = new ObservableStore();
                  quote.values.put("2", codes.get(i));
                  ObservableStore.ChangeListener codeObserver = quote.listener;
                  if (codeObserver != null) {
                     codeObserver.onChanged(quote, "2");
                  }
                  quote.values.put("248", trends.get(i));
                  ObservableStore.ChangeListener trendObserver = quote.listener;
                  if (trendObserver != null) {
                     trendObserver.onChanged(quote, "248");
                  }
                  quotes.add(quote);
                  this.rows.add(row);
               }

               // The first build creates the adapter for this group and attaches it to the list
               // view; later builds swap items and quotes and then notify. setItems gets false
               // here, while clearList passes true.
               if (this.adapter == null) {
                  this.adapter = new WatchListAdapter(this.getActivity(), (String)this.group.get("ID"));
                  this.adapter.setItems(this.rows, false);
                  this.adapter.setQuotes(quotes);
                  this.listView.setAdapter(this.adapter);
               } else {
                  this.adapter.setItems(this.rows, false);
                  this.adapter.setQuotes(quotes);
                  this.adapter.notifyDataSetChanged();
               }

               // The listener is replaced on every rebuild, routing adapter events back to this
               // fragment.
               this.adapter.listener = new FavoriteListListener(this);
            }
         }
      }
   }

   /**
    * Sends a chart reply to the expanded row's web view as a receiveResponseFromNative call;
    * JSONObject.quote turns the raw message into a JavaScript string literal.
    */
   public void forwardChartMessage(String message) {
      System.out.println("chart message: " + message);
      if (this.adapter != null && this.adapter.webViews != null && this.adapter.webViews.size() > 0) {
         int expandedPos = -1;

         for(int i = 0; i < this.adapter.items.size(); ++i) {
            if (this.adapter.isExpanded(i)) {
               expandedPos = i;
               break;
            }
         }

         if (this.adapter.webViews.get(expandedPos) != null) {
            WatchListAdapter adapter = this.adapter;
            WebView webView = adapter.webViews.get(expandedPos);
            String[] params = adapter.chartParams.get(expandedPos);

            try {
               // Replies whose data object lacks key 66 are passed through to the page. A
               // malformed message or a missing data object throws JSONException, which is logged
               // and the reply dropped.
               JSONObject respObj = new JSONObject(message).getJSONObject("data");
               String r;
               if (!respObj.has("66")) {
                  if (webView == null) {
                     return;
                  }

                  r = "javascript:receiveResponseFromNative(" + JSONObject.quote(message) + ")";
                  webView.loadUrl(r);
                  return;
               }

               // When key 66 is present, it must equal the adapter's account id joined as text
               // with the row's first chart parameter and parsed as an int; e.g. account 12 and
               // parameter "345" require 12345. Other replies are ignored.
               int objKeyInt = respObj.getInt("66");
               if (objKeyInt != Integer.parseInt(adapter.accountId + params[0]) || webView == null) {
                  return;
               }

               r = "javascript:receiveResponseFromNative(" + JSONObject.quote(message) + ")";
               webView.loadUrl(r);
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // rows must exist and dataManager be set before refreshList runs at the end of this method.
      View rootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
      this.listView = (ListView) rootView.findViewById(R.id.watch_list_list_view);
      this.progressLayout = (RelativeLayout) rootView.findViewById(R.id.searchProgress);
      Animation inAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slide_in_right);
      Animation outAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slide_out_left);
      inAnimation.setFillEnabled(true);
      outAnimation.setFillEnabled(true);
      this.rows = new ArrayList();
      this.dataManager = FavGroupManager.getInstance();
      this.refreshList();
      return rootView;
   }

   @Override
   public void onTabSelected(int pos) {
   }

   /**
    * Falls back to "0" when no group has been assigned.
    */
   public String getGroupId() {
      return this.group != null ? this.group.get("ID") : "0";
   }

   /**
    * Empties both the adapter's items and the rows list, so the next refreshList starts from
    * nothing.
    */
   public void clearList() {
      if (this.adapter != null) {
         this.adapter.setItems(new ArrayList(), true);
         this.adapter.notifyDataSetChanged();
      }

      if (this.rows != null) {
         this.rows.clear();
      }

   }

   @Override
   public void onDestroyView() {
      // Dismisses every showing dialog and stops the adapter's chart before the adapter reference
      // is dropped. setAdapter(null) detaches the list view from the old adapter.
      super.onDestroyView();
      if (this.confirmationDialog != null && this.confirmationDialog.isShowing()) {
         this.confirmationDialog.dismiss();
      }

      if (this.optionDialog != null && this.optionDialog.isShowing()) {
         this.optionDialog.dismiss();
      }

      if (this.groupDialog != null && this.groupDialog.isShowing()) {
         this.groupDialog.dismiss();
      }

      if (this.groupNameDialog != null && this.groupNameDialog.isShowing()) {
         this.groupNameDialog.dismiss();
      }

      if (this.adapter != null) {
         this.adapter.stopChart();
      }

      this.groups = null;
      this.rows = null;
      this.adapter = null;
      this.quoteStore = null;
      this.listView.setAdapter(null);
      this.activity = null;
      this.session = null;
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      // Hiding only closes dialogs; rows, adapter and chart stay as they are, and nothing is
      // reopened when the fragment is shown again.
      if (hidden) {
         if (this.confirmationDialog != null && this.confirmationDialog.isShowing()) {
            this.confirmationDialog.dismiss();
         }

         if (this.optionDialog != null && this.optionDialog.isShowing()) {
            this.optionDialog.dismiss();
         }

         if (this.groupDialog != null && this.groupDialog.isShowing()) {
            this.groupDialog.dismiss();
         }

         if (this.groupNameDialog != null && this.groupNameDialog.isShowing()) {
            this.groupNameDialog.dismiss();
         }
      }

   }
}
