/*
 * Shows a list of board messages. Creating the view shows a progress view, makes sure a session
 * exists, and sends one message-list request whose callback is given this fragment. Item taps go
 * to a click listener that is also given this fragment, so both reach the views through its public
 * fields.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.TradingApi;
import app.session2.SessionPrefs;
import app.ui.adapter.MessageListAdapter;
import app.ui.listeners.MessageItemClickListener;
import app.ui.listeners.MessageListCallback;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class MessageFragment extends BaseFragment {

    public ArrayList<String> messages;
    public ListView messageListView;
    public MessageListAdapter messageAdapter;
    public TextView noMessageLabel;
    public RelativeLayout progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        messageListView = root.findViewById(R.id.message_list_view);
        progressView = root.findViewById(R.id.progressView);

        messageAdapter = new MessageListAdapter(activity);
        noMessageLabel = root.findViewById(R.id.no_message);

        // The session comes from the base class and is kept when already set; only a missing one
        // is fetched for the activity.
        if (session == null) session = SessionPrefs.getInstance(activity);
        // Shown before the request is queued; nothing in this method hides it again.
        progressView.setVisibility(View.VISIBLE);

        TradingApi api = new TradingApi(activity, 1);
        api.callback = new MessageListCallback(this);
        api.enqueue(api.service.requestIntBrdMsg());

        messageListView.setOnItemClickListener(new MessageItemClickListener(this));
        return root;
    }

    @Override
    public void onTabSelected(int position) {

    }

}
