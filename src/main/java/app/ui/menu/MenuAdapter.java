package app.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

/**
 * Renders GridMenuItem rows with a view holder, so recycled rows skip findViewById.
 */
public class MenuAdapter extends ArrayAdapter<GridMenuItem> {
    public LayoutInflater inflater;

    public MenuAdapter(Context context) {
        //The 0 argument is only used if our item is a TextView and we're
        //not overriding getView, which we are.
        super(context, 0);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder;
        if (convertView == null) {
            // New rows are inflated only when there is no recycled view. The holder is kept in the
            // tag for reuse.
            convertView = inflater.inflate(R.layout.menu_item, parent, false);
            holder = new MenuItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_grid_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
            convertView.setTag(holder);
        } else {
            // The tag is always a MenuItemViewHolder, since every row is inflated above.
            holder = (MenuItemViewHolder)convertView.getTag();
        }

        GridMenuItem navItem = getItem(position);
        // Title and icon are set on every call because a recycled row still shows its previous
        // item.
        holder.title.setText(navItem.title);
        holder.icon.setImageResource(navItem.iconResId);

        return convertView;
    }

    public static class MenuItemViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
