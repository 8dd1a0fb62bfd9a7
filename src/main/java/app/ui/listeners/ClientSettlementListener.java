package app.ui.listeners;

import app.session2.PdfDownloader;
import app.ui.adapter.ContractNoteAdapter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.ClientSettlementFragment;

/**
 * Opens contract-note PDFs, downloading them first when no local copy exists.
 */
public class ClientSettlementListener
        implements ContractNoteAdapter.ContractNoteListener {

    public final ClientSettlementFragment fragment;

    public void onDownload(int position)
    {
        // Each statement is comma-separated; field 2 is the path appended to server_url. Fewer
        // than three fields throws ArrayIndexOutOfBoundsException.
        String contractNoteElements[] = ((String)fragment.statements.get(position)).split(",");
        if (contractNoteElements[2].contains("CSName="))
        {
            // The name is the first 15 characters after "CSName="; shorter text throws
            // StringIndexOutOfBoundsException.
            fragment.pdfFileName = contractNoteElements[2].split("CSName=")[1];
            fragment.pdfFileName = (new StringBuilder(String.valueOf(fragment.activity.getSession().userId))).append("_").append(fragment.pdfFileName.substring(0, 15)).append(".pdf").toString();
        } else
        {
            fragment.pdfFileName = (new StringBuilder(String.valueOf(fragment.activity.getSession().userId))).append("_").append(contractNoteElements[2].substring(0, 15)).append(".pdf").toString();
        }
        // Removal happens after truncation. E.g. user "U1" and "AB-CD EF\GH1234" give "U1_AB-CD
        // EF\GH1234.pdf", then "U1_ABCDEFGH1234.pdf".
        fragment.pdfFileName = fragment.pdfFileName.replace(" ", "");
        fragment.pdfFileName = fragment.pdfFileName.replace("\\", "");
        fragment.pdfFileName = fragment.pdfFileName.replace("-", "");
        // Offline, nothing happens and no message is shown.
        if (fragment.activity.isOnline())
        {
            if (fragment.pdfExists(fragment.pdfFileName))
            {
                fragment.openPdf(fragment.pdfFileName);
            } else
            {
                // The file opens only once the download succeeds; a failure is silent.
                new PdfDownloader(fragment.activity, (new StringBuilder(String.valueOf(fragment.getString(R.string.server_url)))).append(contractNoteElements[2]).toString(), fragment.activity.getSession().userId, new app.session2.PdfDownloader.DownloadListener() {
                    @Override
                    public void onSuccess()
                    {
                        fragment.openPdf(fragment.pdfFileName);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    public void onView(int position)
    {
        String contractNoteElements[];
        // A null statement returns before any parsing.
        if (fragment.statements.get(position) == null) {
            return;
        }
        contractNoteElements= fragment.statements.get(position).split(",");

        // The name is built with the same rule as in onDownload.
        if (contractNoteElements[2].contains("CSName="))
        {
            fragment.pdfFileName = contractNoteElements[2].split("CSName=")[1];
            fragment.pdfFileName = (new StringBuilder(String.valueOf(fragment.activity.getSession().userId))).append("_").append(fragment.pdfFileName.substring(0, 15)).append(".pdf").toString();
        } else
        {
            fragment.pdfFileName = (new StringBuilder(String.valueOf(fragment.activity.getSession().userId))).append("_").append(contractNoteElements[2].substring(0, 15)).append(".pdf").toString();
        }
        fragment.pdfFileName = fragment.pdfFileName.replace(" ", "");
        fragment.pdfFileName = fragment.pdfFileName.replace("\\", "");
        fragment.pdfFileName = fragment.pdfFileName.replace("-", "");
        if (fragment.activity.isOnline())
        {
            if (fragment.pdfExists(fragment.pdfFileName))
            {
                fragment.openPdf(fragment.pdfFileName);
            } else
            {
                // Unlike onDownload, a finished download does not open the file.
                new PdfDownloader(fragment.activity, (new StringBuilder(String.valueOf(fragment.getString(R.string.server_url)))).append(contractNoteElements[2]).toString(), fragment.activity.getSession().userId, new app.session2.PdfDownloader.DownloadListener() {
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
