/*
 * Opens the detail screen for a tapped message. It takes the text before the first comma of that
 * message entry, passes it as DETAIL_URL to a new MsgDetailFragment, and shows that fragment
 * through the activity.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.briletia.msebroker.activities.fragment.MessageFragment;
import com.briletia.msebroker.activities.fragment.MsgDetailFragment;

public class MessageItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageFragment fragment;

    public MessageItemClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Null or empty entries ignore the tap.
        if(fragment.messages.get(position)!=null && !fragment.messages.get(position).equals(""))
        {
            // For example, "u,title" gives "u". A string without a comma gives the whole string.
            String[] messages = (fragment.messages.get(position)).split(",");
            String url = messages[0];
            Fragment newFragment = new MsgDetailFragment();
            Bundle newBundle = new Bundle();
            newBundle.putString("DETAIL_URL", url);
            newFragment.setArguments(newBundle);
            fragment.activity.showFragment(newFragment, -1, false);
        }
    }
}
