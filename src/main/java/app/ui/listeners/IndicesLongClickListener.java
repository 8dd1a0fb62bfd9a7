/*
 * Consumes every long click on its view and does nothing else; returning true stops a normal click
 * from also firing.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.DefaultIndicesFragment;

public class IndicesLongClickListener implements View.OnLongClickListener {

	public IndicesLongClickListener(DefaultIndicesFragment fragment) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
