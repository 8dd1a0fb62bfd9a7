/*
 * Opens a news detail screen for the tapped list row, building its URL from the fragment's newsKey
 * and the row's id.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.net.AppConfig;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.NewListingFragment;
import com.briletia.msebroker.activities.fragment.NewsDetailFragment;

public class NewsItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final NewListingFragment fragment;

    public NewsItemClickListener(NewListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // List position i maps to adapter item i - 1, so position 1 opens items.get(0).
        String selectedNewsId = fragment.adapter.items.get(i - 1).
                getString(fragment.getString(R.string.key_id));
        String url = "";
        // For example, a newsKey equal to the dj key and id "123" gives AppConfig.newsUrl +
        // "djnewsmobile/getDjNewsDetail.aspx?id=123&theme=0". A newsKey matching none of the three
        // keys keeps url at its initial value, and the detail fragment is still opened.
        if (fragment.newsKey.equals(fragment.getString(R.string.bursa_key_item))) {
            url = AppConfig.newsUrl + "masanews.net/mobile/getMasaNewsDetail.aspx" +
                "?id=" + selectedNewsId + "&theme=" + "0";
        } else if (fragment.newsKey.equals(fragment.getString(R.string.dj_key_item))) {
            url = AppConfig.newsUrl +"djnewsmobile/getDjNewsDetail.aspx"
                    + "?id=" + selectedNewsId + "&theme=" + "0";
        } else if (fragment.newsKey.equals(fragment.getString(R.string.research_key_item))) {
            url = AppConfig.newsUrl+"ResearchMobile/getResearchDetail.aspx"
                    + "?id=" + selectedNewsId + "&theme=" + "0";
        }
        NewsDetailFragment selected_fragment = NewsDetailFragment.newInstance(url);
        fragment.activity.showFragment(selected_fragment, -1, false);
    }
}
