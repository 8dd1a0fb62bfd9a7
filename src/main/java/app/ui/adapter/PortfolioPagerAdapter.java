/*
 * Pages a stock's portfolio screen. Position 0 is a summary fragment built from the summaryInfo
 * string array, position 1 is a news fragment keyed by stock code, and the page count and titles
 * come from the titles list. getItem creates each fragment once, with an arguments bundle, and
 * caches it. instantiateItem then gives whichever fragment is attached the adapter's current
 * summaryInfo array or stockCode. updatePrice writes a new last price into the summary fragment's
 * array, recomputes two derived entries, and asks that fragment to redraw.
 */
package app.ui.adapter;

import app.util.DateFormatter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.briletia.msebroker.activities.fragment.PortfolioNewsFragment;
import com.briletia.msebroker.activities.fragment.PortfolioSummaryFragment;

import java.util.List;

public class PortfolioPagerAdapter extends FragmentStatePagerAdapter {

    public PortfolioNewsFragment newsFragment;
    public PortfolioSummaryFragment summaryFragment;

    public List<String> titles;
    /**
     * updatePrice reads index 1 as a number and index 2 as an int, and writes indexes 3, 4 and 5.
     * The array must therefore hold at least six entries.
     */
    public String[] summaryInfo;

    public String stockCode;

    public PortfolioPagerAdapter(FragmentManager fm, List<String> titles, String[] summaryInfo, String stockCode) {
        super(fm);

        this.titles = titles;
        this.summaryInfo = summaryInfo;
        this.stockCode = stockCode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        if (position >= getCount() && object != null) {
            try {
                if(object instanceof Fragment){
                    Fragment fragment = (Fragment) object;
                    FragmentManager fragmentManager = fragment.getChildFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs one entry for every position below getCount.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:

                // Built only once. Its arguments are set before it is returned, and later calls
                // return the same instance.
                if (summaryFragment == null) {
                    Fragment fragment = new PortfolioSummaryFragment();

                    Bundle bundle = new Bundle();
                    bundle.putStringArray("SUMMARY_INFO", summaryInfo);
                    fragment.setArguments(bundle);

                    summaryFragment = (PortfolioSummaryFragment) fragment;
                }

                return summaryFragment;

            case 1:

                if (newsFragment == null) {
                    newsFragment = new PortfolioNewsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("STOCK_CODE", stockCode);
                    newsFragment.setArguments(bundle);
                }

                return newsFragment;

            default:
                return null;
        }
    }

    /**
     * Does nothing to the summary fragment unless it is added. notifyDataSetChanged runs in every
     * case that reaches it.
     */
    public void updatePrice (String lastPrice)
    {
        if (summaryFragment.isAdded()) {

            summaryFragment.lastPriceText.setText(lastPrice);

            // Once instantiateItem has run, the fragment's array is the same object as this
            // adapter's summaryInfo, so this write changes both.
            summaryFragment.summaryInfo[3] = lastPrice;

            // A null price still sets the text and index 3, but indexes 4 and 5 keep their
            // previous values.
            if (lastPrice != null) {

                String valueStr = DateFormatter.formatGainLoss(Double.parseDouble(lastPrice),
                        Double.parseDouble(summaryFragment.summaryInfo[1]),
                        Integer.parseInt(summaryFragment.summaryInfo[2]));

                String gainStr = "0.00%";

                // If index 1 is zero or negative, the change percentage stays "0.00%".
                if ((Double.parseDouble(summaryFragment.summaryInfo[1])>0)) {
                    gainStr = DateFormatter.formatChangePercent
                            (Double.parseDouble(summaryFragment.summaryInfo[1]), Double.parseDouble(lastPrice));
                }

                summaryFragment.summaryInfo[4] = valueStr;
                summaryFragment.summaryInfo[5] = gainStr;
            }

            // Called after the array writes, so the redraw sees the new price and the recomputed
            // values.
            summaryFragment.updateViews();
        }

        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment may have been restored by the base class instead of coming from getItem.
        // Reassigning the fields here keeps it in step with this adapter's data.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        if(fragment != null) {
            if (fragment instanceof PortfolioSummaryFragment)
                ((PortfolioSummaryFragment) fragment).summaryInfo = summaryInfo;
            else if (fragment instanceof PortfolioNewsFragment)
                ((PortfolioNewsFragment) fragment).stockCode = stockCode;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The number of pages follows the titles list, while getItem builds pages only for
        // positions 0 and 1.
        return titles.size();
    }

}
