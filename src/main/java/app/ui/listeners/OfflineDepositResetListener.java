package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

/**
 * Removes the chosen deposit attachment and shows the upload button again.
 */
public class OfflineDepositResetListener implements View.OnClickListener {

    private final OfflineDepositFragment offlineDepositFragment;

    public OfflineDepositResetListener(OfflineDepositFragment fragment) {
        offlineDepositFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        offlineDepositFragment.uploadButton.setVisibility(View.VISIBLE);
        offlineDepositFragment.deleteAttachmentLay.setVisibility(View.GONE);
        // Clears both the fragment's image and the deposit info's image, so neither
        // still refers to the removed file. depositInfo may be null.
        offlineDepositFragment.uploadedImage = "";
        if (offlineDepositFragment.depositInfo != null) {
            offlineDepositFragment.depositInfo.image = "";
        }
    }
}
