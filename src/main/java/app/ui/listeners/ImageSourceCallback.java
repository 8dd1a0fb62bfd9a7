/*
 * Turns a pick in the upload source list into an image request: "Camera" opens the fragment's
 * camera, and any other row launches a gallery chooser whose result returns under
 * requestCodeGallery.
 */
package app.ui.listeners;

import android.content.Intent;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class ImageSourceCallback implements OptionListDialog.OptionListener {
	public final OfflineDepositFragment fragment;

	public ImageSourceCallback(OfflineDepositFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInputSubmitted(String text) {
		// ignore
	}

	@Override
	public void onItemSelected(int idx, String[] items) {
		if (items != null) {
			if (items[0].equals("Camera")) {
				// The camera opens only when checkPermissions returns true; otherwise this click
				// does nothing beyond closing the picker.
				if (fragment.activity.checkPermissions()) {
					fragment.openCamera();
				}
			} else {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The activity starts the chooser, so the picked image is delivered to the
				// activity's result handling with requestCodeGallery as the request code.
				fragment.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), fragment.requestCodeGallery);
			}
		}
		fragment.uploadPicker.dismiss();
	}
}
