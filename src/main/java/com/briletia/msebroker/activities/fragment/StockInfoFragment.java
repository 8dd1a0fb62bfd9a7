/*
 * Shows reference details for one stock in a set of labels, and keeps each shown value in a field
 * so it survives recreation. onCreateView binds the labels, reads the StockInfo argument and fills
 * the listed-on label from its market code through getMarketName. applyQuote then reads an
 * ObservableStore's values map by numeric string keys, stores each derived value in a field and
 * writes it to its label. onSaveInstanceState writes those fields to the bundle, and
 * onActivityCreated reads them back into fields and labels; this relies on onCreateView having
 * bound the labels first. setShariah is called separately and only acts while the fragment is
 * added and its label is bound.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.ObservableStore;
import app.request.model.StockInfo;

import com.briletia.msebroker.activities.R;

public class StockInfoFragment extends BaseFragment
{
    /**
     * Set from the "STOCK_INFO" argument in onCreateView and cleared in onDestroyView;
     * getMarketName reads its marketCode.
     */
    public StockInfo stockInfo;
    /**
     * Text values that applyQuote, setShariah and getMarketName store so onSaveInstanceState can
     * persist them; shariahStatus starts as an empty string and the others as null.
     */
    public String shariahStatus, listedOnValue, stockLongName, sectorValue;
    /**
     * paidUpCap and marketCap are derived in applyQuote; price is only read there, where a
     * positive value is used instead of the quote's key 153 when computing marketCap.
     */
    public double price, paidUpCap, marketCap;
    public int shareLot, entitlement;
    public long sharedIssued;
    public float parValue;

    public TextView nameLabel;
    public TextView listedOnLabel;
    public TextView sectorLabel;
    public TextView shariahLabel;
    public TextView paidUpCapLabel;
    public TextView shareLotLabel;
    public TextView parValLabel;
    public TextView sharedIssueLabel;
    public TextView mktCapLabel;
    public TextView entitlementLabel;
    public TextView subsectorLabel;

    public StockInfoFragment(){
        shariahStatus = "";
    }

    /**
     * Does nothing unless the fragment is added and the quote is non-null. Every label write is
     * null-guarded, and fields are updated whether or not the labels exist. Absent keys 77 and 265
     * store null and set it on the label; absent 148, 78 and 317 show "-", "0" and "-"; absent 141
     * and 147 leave their labels as they were.
     */
    public void applyQuote(ObservableStore quote_response)
    {
        if (isAdded()) {
            if (quote_response != null) {
                stockLongName = quote_response.values.get("77") != null ? String.valueOf(quote_response.values.get("77")) : null;
                if (nameLabel!=null) nameLabel.setText(stockLongName);

                sectorValue = quote_response.values.get("265") != null ? String.valueOf(quote_response.values.get("265")) : null;
                if (sectorLabel!=null) sectorLabel.setText(sectorValue);

                // The listed-on label is refreshed only when a market code exists; getMarketName
                // keeps the previous value for codes outside its ranges.
                if (stockInfo != null && stockInfo.marketCode != null) {
                    if (listedOnLabel!=null){
                        String market = stockInfo.marketCode;
                        listedOnLabel.setText(getMarketName());
                    }
                }

                // Key 148 is parsed through its string form, so it may arrive as any value whose
                // text is an integer; it stays 0 when absent, which then shows "-".
                int par = 0;

                if (quote_response.values.get("148") != null) {
                    par = Integer.parseInt(String.valueOf(quote_response.values.get("148")));
                }

                if (par == 0) {
                    parValue = 0;
                    if (parValLabel!=null) parValLabel.setText("-");
                } else {
                    // The value is held in thousandths, so 1500 becomes 1.5 and is shown as 1.500.
                    parValue =(float) par / 1000;
                    if (parValLabel!=null) parValLabel.setText(String.format("%.3f", parValue));
                }


                shareLot = 0;
                if (quote_response.values.get("78") != null) {
                    // The direct cast requires key 78 to be stored as an Integer.
                    shareLot = (Integer) quote_response.values.get("78");
                }
                if (shareLotLabel!=null) shareLotLabel.setText(String.valueOf(shareLot));

                paidUpCap = 0;

                sharedIssued = 0;
                // Key 141 may be a Long or an Integer, and both branches derive the same values.
                // Paid-up capital is par times shares issued divided by 1000; for example, par 500
                // and 2,000,000 shares give 1,000,000.0.
                if (quote_response.values.get("141") != null && quote_response.values.get("141") instanceof Long) {
                    sharedIssued = (long)quote_response.values.get("141");
                    paidUpCap = par * sharedIssued / 1000.0;
                    if (sharedIssueLabel!=null) sharedIssueLabel.setText(DateFormatter.formatNumber(String.valueOf(sharedIssued), 0));
                } else if (quote_response.values.get("141") != null) {
                    sharedIssued = Long.parseLong(String.valueOf((int) quote_response.values.get("141")));
                    paidUpCap = par * sharedIssued / 1000.0;
                    if (sharedIssueLabel!=null) sharedIssueLabel.setText(DateFormatter.formatNumber(String.valueOf(sharedIssued), 0));
                }

                if (quote_response.values.get("147")!=null){
                    entitlement = (int) quote_response.values.get("147");
                    // A zero entitlement leaves the label's previous text in place, though the
                    // field still takes the zero.
                    if (entitlement != 0) {
                        String entitle = DateFormatter.formatSide(entitlement);
                        if (entitlementLabel!=null) entitlementLabel.setText(entitle);
                    }
                }

                if (quote_response.values.get("317")!=null){
                    if (subsectorLabel!=null) subsectorLabel.setText(quote_response.getString("317"));
                }else{
                    if (subsectorLabel!=null) subsectorLabel.setText("-");
                }

                // Shows a literal "0" rather than formatting zero, which also covers an absent key
                // 141.
                if (paidUpCap == 0) {
                    if (paidUpCapLabel!=null) paidUpCapLabel.setText("0");
                } else {
                    if (paidUpCapLabel!=null) paidUpCapLabel.setText(DateFormatter.formatNumber(String.valueOf(paidUpCap), 0));
                }
                // Stays "0.000" when key 153 is absent; the local price declared below hides the
                // field only inside that block.
                String latest_price = "0.000";
                if (quote_response.values.get("153") != null) {
                    int price = (int) quote_response.values.get("153");
                    latest_price = DateFormatter.formatPrice(price);
                }

                marketCap = 0;
                // Uses the price field when it is positive, and otherwise parses latest_price back
                // to a double, so formatPrice must return numeric text. With the default "0.000"
                // the market cap is 0.
                marketCap = (price > 0 ? sharedIssued * price : sharedIssued * Double.valueOf(latest_price));
                if (mktCapLabel!=null) mktCapLabel.setText(DateFormatter.formatNumber(String.valueOf(marketCap), 2));
            }
        }
    }

    /**
     * Maps marketCode by hundreds: 700-799, 600-699, 500-599, 400-499, 300-399, 200-299, and
     * 100-199 or exactly 0 each get a name. For example, "450" gives the ace_market string and "0"
     * the main_market string. Any other code, such as 850 or 50, returns listedOnValue unchanged,
     * which is null if it was never set. marketCode must be non-null decimal integer text because
     * parseInt is applied to it; both callers check it for null first.
     */
    public final String getMarketName(){
        String market;

        if (Integer.parseInt(stockInfo.marketCode) >= 700 && Integer.parseInt(stockInfo.marketCode) < 800) {
            market = getString(R.string.leap_market);
        } else if (Integer.parseInt(stockInfo.marketCode) >= 600 && Integer.parseInt(stockInfo.marketCode) < 700) {
            market = "Exchange Traded Fund";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 500 && Integer.parseInt(stockInfo.marketCode) < 600) {
            market = "Bond and Loan";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 400 && Integer.parseInt(stockInfo.marketCode) < 500) {
            market = getString(R.string.ace_market);
        } else if (Integer.parseInt(stockInfo.marketCode) >= 300 && Integer.parseInt(stockInfo.marketCode) < 400) {
            market = "Structured Warrants";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 200 && Integer.parseInt(stockInfo.marketCode) < 300) {
            market = "Second Board";
        } else if ((Integer.parseInt(stockInfo.marketCode) >= 100 && Integer.parseInt(stockInfo.marketCode) < 200) || Integer.parseInt(stockInfo.marketCode) == 0) {
            market = getString(R.string.main_market);
        } else {
            // unknown market code: keep the previous value
            return listedOnValue;
        }
        listedOnValue = market;

        return listedOnValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Arguments are read here, so stockInfo is restored on each view creation after
        // onDestroyView clears it.
        View v = inflater.inflate(R.layout.fragment_stk_info, parent, false);

        if (getArguments()!=null) {
            stockInfo = (StockInfo) getArguments().getSerializable("STOCK_INFO");
        }

        nameLabel = (TextView) v.findViewById(R.id.lblName);
        listedOnLabel = (TextView) v.findViewById(R.id.listedOn);
        sectorLabel = (TextView) v.findViewById(R.id.sector);
        shariahLabel = (TextView) v.findViewById(R.id.shariah);
        paidUpCapLabel = (TextView) v.findViewById(R.id.paidUpCap);
        shareLotLabel = (TextView) v.findViewById(R.id.shareLot);
        parValLabel = (TextView) v.findViewById(R.id.parVal);
        sharedIssueLabel = (TextView) v.findViewById(R.id.sharedIssue);
        mktCapLabel = (TextView) v.findViewById(R.id.mktCap);
        entitlementLabel = (TextView) v.findViewById(R.id.entitlement);
        subsectorLabel = (TextView) v.findViewById(R.id.subsector);

        // initialize value from stockInfo before a quote is available
        if (stockInfo!=null && stockInfo.marketCode!=null) {
            if (stockInfo != null) {
                if (listedOnLabel!=null){
                    listedOnLabel.setText(getMarketName());
                }
            }
        }

        return v;
    }

    /**
     * Returns without storing anything when the fragment is detached or the label is not yet
     * bound, so a status that arrives early is dropped. "N" maps to the no string and any other
     * value to yes.
     */
    public void setShariah(String status)
    {
        if (!isAdded()) return;

        if (shariahLabel == null) return;

        shariahStatus = getString(status.equals("N")?R.string.no:R.string.yes);
        shariahLabel.setText(shariahStatus);
    }

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.get("SYARIAH") != null) {
                shariahStatus = savedInstanceState.getString("SYARIAH");
                shariahLabel.setText(shariahStatus);
            }

            if (savedInstanceState.get("LISTEDONVAL") != null) {
                listedOnValue = savedInstanceState.getString("LISTEDONVAL");
                listedOnLabel.setText(listedOnValue);
            }

            if (savedInstanceState.get("STOCKLONGNAME") != null) {
                stockLongName = savedInstanceState.getString("STOCKLONGNAME");
                nameLabel.setText(stockLongName);
            }

            if (savedInstanceState.get("SECTOR") != null) {
                sectorValue = savedInstanceState.getString("SECTOR");
                sectorLabel.setText(sectorValue);
            }

            if (savedInstanceState.get("PARVAL") != null) {
                parValue = savedInstanceState.getFloat("PARVAL");
                if (parValue == 0) {
                    parValLabel.setText("-");
                } else {
                    parValLabel.setText(String.format("%.3f", parValue));
                }
            }

            if (savedInstanceState.get("SHAREDLOTVAL") != null) {
                shareLot = savedInstanceState.getInt("SHAREDLOTVAL");
                shareLotLabel.setText(String.valueOf(shareLot));
            }

            if (savedInstanceState.get("SHAREDISSUEDVAL") != null) {
                sharedIssued = savedInstanceState.getLong("SHAREDISSUEDVAL");
                sharedIssueLabel.setText(DateFormatter.formatNumber(String.valueOf(sharedIssued), 0));
            }

            if (savedInstanceState.get("ENTITLEMENTVAL") != null) {
                entitlement = savedInstanceState.getInt("ENTITLEMENTVAL");
                // Same rule as applyQuote: a zero entitlement leaves the label unchanged.
                if (entitlement != 0) {
                    String entitle = DateFormatter.formatSide(entitlement);
                    entitlementLabel.setText(entitle);
                }
            }

            if (savedInstanceState.get("PAIDUPCAPVAL") != null) {
                paidUpCap = savedInstanceState.getDouble("PAIDUPCAPVAL");
                if (paidUpCap == 0) {
                    paidUpCapLabel.setText("0");
                } else {
                    paidUpCapLabel.setText(DateFormatter.formatNumber(String.valueOf(paidUpCap), 0));
                }
            }

            if (savedInstanceState.get("MKTCAPVAL") != null) {
                marketCap = savedInstanceState.getDouble("MKTCAPVAL");
                mktCapLabel.setText(DateFormatter.formatNumber(String.valueOf(marketCap), 2));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; onCreateView reads it again from the arguments.
        stockInfo = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the fields rather than the label text, and the keys must match those
        // onActivityCreated reads.
        super.onSaveInstanceState(outState);

        outState.putString("SYARIAH", shariahStatus);
        outState.putString("LISTEDONVAL", listedOnValue);
        outState.putString("STOCKLONGNAME", stockLongName);
        outState.putString("SECTOR", sectorValue);
        outState.putFloat("PARVAL", parValue);
        outState.putInt("SHAREDLOTVAL", shareLot);
        outState.putLong("SHAREDISSUEDVAL", sharedIssued);
        outState.putInt("ENTITLEMENTVAL", entitlement);
        outState.putDouble("PAIDUPCAPVAL", paidUpCap);
        outState.putDouble("MKTCAPVAL", marketCap);
    }
}
