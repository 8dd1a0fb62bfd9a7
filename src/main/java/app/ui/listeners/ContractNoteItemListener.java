/*
 * Handles taps on contract note rows by turning the row's comma-separated entry into a per-user
 * local file name, then opening a cached PDF or downloading it from the server. Both handlers
 * derive the name the same way and store it in the fragment's selectedName, the name the
 * fragment's hasCachedFile and openPdf take. A title tap opens the file once its download
 * succeeds, while a download tap opens only a file that is already cached. Both do nothing unless
 * the activity's checkPermissions() returns true.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.ContractNoteFragment;

import app.session2.PdfDownloader;
import app.ui.adapter.ContractNoteAdapter;

public class ContractNoteItemListener implements ContractNoteAdapter.ContractNoteListener {

    private final ContractNoteFragment contractNoteFragment;

    public ContractNoteItemListener(ContractNoteFragment fragment) {
        contractNoteFragment = fragment;
    }

    @Override
    public void onTitleClick(int position) {
        // The third comma field (index 2) is both the source of the file name and the path
        // appended to the server URL, so each entry needs at least three fields.
        String[] extractReferenceNo = contractNoteFragment.contractNotes.get(position)
                .split(",");
        // Local file name: <user id>_<last 20 characters of the note name>
        if (extractReferenceNo[2].contains("CNName=")) {
            // At most the last 20 characters of the name, or of the whole third field. For example,
            // user "U1" and name "ABCDEFGHIJKLMNOPQRSTUVWXY" give "U1_FGHIJKLMNOPQRSTUVWXY".
            contractNoteFragment.selectedName = extractReferenceNo[2].split("CNName=")[1];
            contractNoteFragment.selectedName = contractNoteFragment.session.getUserId() + "_"
                    + contractNoteFragment.selectedName.substring(
                    Math.max(0, contractNoteFragment.selectedName.length() - 20), contractNoteFragment.selectedName
                            .length());
        } else {
            contractNoteFragment.selectedName = contractNoteFragment.session.getUserId() + "_"
                    + extractReferenceNo[2].substring(Math.max(0, extractReferenceNo[2].length() - 20),
                    extractReferenceNo[2].length());
        }
        // Spaces are removed after the user id prefix is added, so "U1_AB CD" becomes "U1_ABCD",
        // and any space in the user id is dropped as well.
        contractNoteFragment.selectedName = contractNoteFragment.selectedName.replace(" ", "");
        // Nothing happens when checkPermissions() is false.
        if (contractNoteFragment.activity.checkPermissions()) {
            if (contractNoteFragment.hasCachedFile(contractNoteFragment.selectedName)) {
                contractNoteFragment.openPdf(contractNoteFragment.selectedName);
            } else {
                // selectedName is a shared fragment field that another tap can change while the
                // download runs, so the name is copied here first.
                final String downloadName = contractNoteFragment.selectedName;
                // The download URL is the server_url string resource followed directly by the raw
                // third field, and the user id is passed along with it.
                new PdfDownloader(contractNoteFragment.activity, contractNoteFragment
                        .getString(R.string.server_url) + extractReferenceNo[2], contractNoteFragment.session
                        .getUserId(), new PdfDownloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        // Opens the name that was selected when this download was started.
                        contractNoteFragment.openPdf(downloadName);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    @Override
    public void onDownloadClick(int position) {
        String[] extractReferenceNo;
        // Unlike onTitleClick, this handler skips a null entry instead of splitting it.
        if (contractNoteFragment.contractNotes.get(position) != null) {
            extractReferenceNo = contractNoteFragment.contractNotes.get(position)
                    .split(",");
            if (extractReferenceNo[2].contains("CNName=")) {
                contractNoteFragment.selectedName = extractReferenceNo[2].split("CNName=")[1];
                contractNoteFragment.selectedName = contractNoteFragment.session.getUserId() + "_"
                        + contractNoteFragment.selectedName.substring(
                        Math.max(0, contractNoteFragment.selectedName.length() - 20), contractNoteFragment.selectedName
                                .length());
            } else {
                contractNoteFragment.selectedName = contractNoteFragment.session.getUserId() + "_"
                        + extractReferenceNo[2].substring(Math.max(0, extractReferenceNo[2].length() - 20),
                        extractReferenceNo[2].length());
            }
            contractNoteFragment.selectedName = contractNoteFragment.selectedName.replace(" ", "");
            if (contractNoteFragment.activity.checkPermissions()) {
                // A cached file is opened and the method returns; otherwise the file is only
                // downloaded, because this listener's onSuccess does not open it.
                if (contractNoteFragment.hasCachedFile(contractNoteFragment.selectedName)) {
                    contractNoteFragment.openPdf(contractNoteFragment.selectedName);
                    return;
                }
                new PdfDownloader(contractNoteFragment.activity, contractNoteFragment
                        .getString(R.string.server_url) + extractReferenceNo[2], contractNoteFragment.session
                        .getUserId(), new PdfDownloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }
}
