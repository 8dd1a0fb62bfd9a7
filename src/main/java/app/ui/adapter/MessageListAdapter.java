/*
 * Shows a list of comma-separated message strings, one per row. Each string is split into fields,
 * with the second shown as the title and the third as the date.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	
	public Context context;
	/**
	 * Stays null until a caller assigns it, and getCount reads it, so it must be set before the
	 * adapter is attached to a list.
	 */
	public ArrayList<String> messages;

	public MessageListAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		MessageHolder holder = null;
		
		if (view == null) {
			holder = new MessageHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.message_list_item, parent, false);
			holder.titleView = (TextView) view.findViewById(R.id.message_title);
			holder.dateView = (TextView) view.findViewById(R.id.lblDate);
			view.setTag(holder);
		} else {
			holder = (MessageHolder) view.getTag();
		}
		
		// Each message needs at least three comma-separated fields. For "a,Hello,Monday" the title
		// is "Hello" and the date "Monday"; the first field is not shown.
		String[] messageData =  messages.get(position).split(",");
		if (messageData[1] != null) {
			holder.titleView.setText(messageData[1]);
		}
		if (messageData[2] != null) {
			holder.dateView.setText(messageData[2]);
		}
		
		return view;
	}
	
	
	public class MessageHolder {
		public TextView titleView;
		public TextView dateView;
	}

}
