/*
 * Opens the detail page of a tapped news item. The item's id is read from the adapter, and the
 * fragment's newsKey picks one of three detail pages under AppConfig.newsUrl. The id and theme 0
 * are appended as query parameters, and the resulting URL is handed to NewsDetailFragment.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.net.AppConfig;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.NewsDetailFragment;
import com.briletia.msebroker.activities.fragment.StockNewsFragment;

public class StockNewsItemClickListener implements AdapterView.OnItemClickListener {
    public final StockNewsFragment fragment;

    public StockNewsItemClickListener(StockNewsFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The list has a header row, so adapter items start at position 1
        final String newsid = this.fragment.adapter.items.get(position - 1).getString(this.fragment.getString(R.string.key_id));
        String type = "";
        // Each branch builds newsUrl, then a page path, then "?id=", the id and "&theme=0"; for id
        // 42 under the research key the string ends in
        // "ResearchMobile/getResearchDetail.aspx?id=42&theme=0".
        if (this.fragment.newsKey.equals(this.fragment.getString(R.string.bursa_key_item))) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.newsUrl);
            sb.append("masanews.net/mobile/getMasaNewsDetail.aspx");
            sb.append("?id=");
            sb.append(newsid);
            sb.append("&theme=");
            sb.append("0");
            type = sb.toString();
        } else if (this.fragment.newsKey.equals(this.fragment.getString(R.string.dj_key_item))) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.newsUrl);
            sb.append("djnewsmobile/getDjNewsDetail.aspx");
            sb.append("?id=");
            sb.append(newsid);
            sb.append("&theme=");
            sb.append("0");
            type = sb.toString();
        } else if (this.fragment.newsKey.equals(this.fragment.getString(R.string.research_key_item))) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.newsUrl);
            sb.append("ResearchMobile/getResearchDetail.aspx");
            sb.append("?id=");
            sb.append(newsid);
            sb.append("&theme=");
            sb.append("0");
            type = sb.toString();
        }
        // When newsKey matches none of the three keys, type stays empty and the detail fragment is
        // still opened with an empty string.
        NewsDetailFragment df = NewsDetailFragment.newInstance(type);
        this.fragment.activity.showFragment(df, -1, false);
    }
}
