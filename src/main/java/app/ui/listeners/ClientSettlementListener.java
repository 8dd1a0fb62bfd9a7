/*
 * Opens or fetches a contract-note PDF for one row of the client settlement fragment's statement
 * list. Each row is a comma-separated string whose third field holds the server path. Both
 * handlers derive a local file name from that field and store it in the fragment's shared fileName
 * field. They then open an existing local file, or, with a non-zero network status, start a
 * PdfDownloader against the server URL plus that path.
 */
package app.ui.listeners;

import app.session2.NetworkHelper;
import app.session2.PdfDownloader;
import app.ui.adapter.ContractNoteAdapter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.ClientSettlementFragment;

public class ClientSettlementListener
        implements ContractNoteAdapter.ContractNoteListener {

    /**
     * Shared with the fragment: the handlers read its statements, session and activity and
     * overwrite its fileName.
     */
    public final ClientSettlementFragment fragment;

    @Override
    public void onTitleClick(int position)
    {
        // Index 2 must exist, so each row needs at least two commas; a null row throws here,
        // whereas onDownloadClick returns early.
        String contractNoteElements[] = ((String)fragment.statements.get(position)).split(",");
        if (contractNoteElements[2].contains("CSName="))
        {
            fragment.fileName = contractNoteElements[2].split("CSName=")[1];
            // Keeps only the first 15 characters of the text after the CSName= marker, so that
            // text must be at least 15 long or substring throws.
            fragment.fileName = (new StringBuilder(String.valueOf(fragment.session.getUserId()))).append("_").append(fragment.fileName.substring(0, 15)).append(".pdf").toString();
        } else
        {
            // Without the marker, the first 15 characters of the whole third field are used, with
            // the same length requirement.
            fragment.fileName = (new StringBuilder(String.valueOf(fragment.session.getUserId()))).append("_").append(contractNoteElements[2].substring(0, 15)).append(".pdf").toString();
        }
        // Example: user id 42 and marker text "ABC DEF-GHI\JKLMNOP" give "42_ABC DEF-GHI\JKL.pdf",
        // which these three replacements turn into "42_ABCDEFGHIJKL.pdf".
        fragment.fileName = fragment.fileName.replace(" ", "");
        fragment.fileName = fragment.fileName.replace("\\", "");
        fragment.fileName = fragment.fileName.replace("-", "");
        // Offline without a local copy, nothing happens and no message is shown.
        if (fragment.pdfExists(fragment.fileName) || NetworkHelper.getNetworkStatus(fragment.activity) != 0)
        {
            if (fragment.pdfExists(fragment.fileName))
            {
                fragment.openPdf(fragment.fileName);
            } else
            {
                // Copied into a final local because the listener runs later, when
                // fragment.fileName may already hold another row's name.
                final String downloadedName = fragment.fileName;
                // The URL uses the raw third field appended to the server_url resource, not the
                // cleaned local file name.
                new PdfDownloader(fragment.activity, (new StringBuilder(String.valueOf(fragment.getString(R.string.server_url)))).append(contractNoteElements[2]).toString(), fragment.session.getUserId(), new app.session2.PdfDownloader.DownloadListener() {
                    @Override
                    public void onSuccess()
                    {
                        fragment.openPdf(downloadedName);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    @Override
    public void onDownloadClick(int position)
    {
        String contractNoteElements[];
        // A null row stops here, before split would throw.
        if (fragment.statements.get(position) == null) {
            return;
        }
        contractNoteElements= fragment.statements.get(position).split(",");

        // The name is built with the same rule as in onTitleClick.
        if (contractNoteElements[2].contains("CSName="))
        {
            fragment.fileName = contractNoteElements[2].split("CSName=")[1];
            fragment.fileName = (new StringBuilder(String.valueOf(fragment.session.getUserId()))).append("_").append(fragment.fileName.substring(0, 15)).append(".pdf").toString();
        } else
        {
            fragment.fileName = (new StringBuilder(String.valueOf(fragment.session.getUserId()))).append("_").append(contractNoteElements[2].substring(0, 15)).append(".pdf").toString();
        }
        fragment.fileName = fragment.fileName.replace(" ", "");
        fragment.fileName = fragment.fileName.replace("\\", "");
        fragment.fileName = fragment.fileName.replace("-", "");
        if (fragment.pdfExists(fragment.fileName) || NetworkHelper.getNetworkStatus(fragment.activity) != 0)
        {
            if (fragment.pdfExists(fragment.fileName))
            {
                fragment.openPdf(fragment.fileName);
            } else
            {
                // Unlike onTitleClick, a finished download does not open the file.
                new PdfDownloader(fragment.activity, (new StringBuilder(String.valueOf(fragment.getString(R.string.server_url)))).append(contractNoteElements[2]).toString(), fragment.session.getUserId(), new app.session2.PdfDownloader.DownloadListener() {
                    @Override
                    public void onSuccess()
                    {
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    public ClientSettlementListener(ClientSettlementFragment fragment)
    {
        super();
        this.fragment =fragment;
    }

}
