package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.TradingApi;
import app.ui.listeners.MsgDetailCallback;

import com.briletia.msebroker.activities.R;

import java.util.LinkedHashMap;

/**
 * Shows one message whose key comes from the DETAIL_URL argument read in onCreate.
 */
public class MsgDetailFragment extends BaseFragment {

    public TextView titleLabel, messageLabel, dateLabel;
    public String detailUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_msg_details, container, false);
        titleLabel = root.findViewById(R.id.lbltitle);
        messageLabel = root.findViewById(R.id.lblmsg);
        messageLabel.setMovementMethod(new ScrollingMovementMethod());
        dateLabel = root.findViewById(R.id.lbldate);

        // The title and date labels are made visible only when there is a message to load.
        if (isAdded() && detailUrl != null) {
            titleLabel.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);
        }

        // Without detailUrl no request is made, and the labels keep their layout state.
        if (detailUrl != null) {
            TradingApi api = new TradingApi(activity, 1);
            String var = detailUrl;
            String paramName = "sBrdMsg";
            // The key is sent under the name sBrdMsg. MsgDetailCallback gets this fragment for the
            // reply.
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put(paramName, var);
            api.callback = new MsgDetailCallback(this);
            api.enqueue(api.service.requestIntBrdMsgDtl(values));
        }
        return root;
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            detailUrl = getArguments().getString("DETAIL_URL");
        }
    }
}
