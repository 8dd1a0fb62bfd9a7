/*
 * Lists the selected account's client statements and opens downloaded ones as PDFs. loadStatements
 * posts the client and branch codes and turns the reply into HTML with ResponseParser. It collects
 * the text of table cells marked CLNTSTMT into the parser's remainingTexts list and hands that
 * list to ContractNoteAdapter. pdfExists and openPdf work on files in the MPLUSONINEPDF folder of
 * external storage. The adapter's listener is a ClientSettlementListener built with this fragment.
 */
package com.briletia.msebroker.activities.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.adapter.ContractNoteAdapter;
import app.net.TradingApi;
import app.ui.listeners.ClientSettlementListener;
import app.session.ResponseParser;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClientSettlementFragment extends BaseFragment {
    public ListView listView;

    public ProgressBar progressBar;

    public ArrayList<String> statements;
    public ContractNoteAdapter adapter;

    public TextView noDataLabel;

    public TextView noteLabel;

    public String fileName;

    @Override
    public void onTabSelected(int pos) {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contractnote_listing, container, false);
        listView = (ListView) v.findViewById(R.id.contact_list);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // A new adapter is made on every view creation. It is attached to the ListView only once
        // statements arrive.
        adapter = new ContractNoteAdapter(activity);
        noDataLabel = (TextView) v.findViewById(R.id.no_data_lbl);
        noteLabel = (TextView) v.findViewById(R.id.note_lbl);
        noDataLabel.setText("No Statement");
        noteLabel.setText("Client is allowed to view past 12 calender months reports only");

        // Load Data...
        loadStatements();

        // Set after the load has started, whether or not the load succeeds.
        adapter.listener = new ClientSettlementListener(this);

        return v;

    }

    /**
     * Returns true only when the file exists and has a length above zero, so a zero-byte file
     * counts as missing.
     */
    public boolean pdfExists(String fileName){

        File file  = new File(Environment.getExternalStorageDirectory()+"/MPLUSONINEPDF", fileName);

        if (file.exists()){

            if(file.length() > 0) {

                return true;
            }

        }



        return false;
    }

    public void openPdf(final String fileName){
        File file  = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/MPLUSONINEPDF", fileName);

        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is configured to share this folder.
        Uri path = FileProvider.getUriForFile(getActivity(),
                "com.briletia.msebroker.activities.provider", file);

        Intent intent;

        // On Android N and later, the content URI goes straight into an ACTION_VIEW intent with a
        // read grant. Earlier versions wrap a PDF-typed intent in a chooser started as a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(path);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(path,"application/pdf");

            intent = Intent.createChooser(target, "Open File");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        // If no app can handle the intent, the exception is only logged and nothing opens.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadStatements(){
        // session is filled here when it is still null.
        if(session == null){
            session = SessionPrefs.getInstance(activity);
        }


        final TradingApi tradingApi = new TradingApi(activity, 1);

        String clientCode = activity.getSelectedAccount().clientCode;
        String brokerCode = activity.getSelectedAccount().branchCode;

        tradingApi.callback = new TradingApi.TradingCallback() {
            @Override
            public void onSuccess(String response) {
                // Replies are ignored once the fragment is no longer added, so the views are not
                // touched after detach.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);

                    if(response.contains("SESSEXPD")){
                        ResponseParser.getInstance(activity).parseSessionExpiry(response);
                        activity.showSessionExpired();
                    }else {
                        ResponseParser responseParser = ResponseParser.getInstance(activity);


                        // remainingTexts belongs to the parser object rather than to this call, so
                        // it is cleared before this reply's cells are added.
                        if(responseParser.remainingTexts.size() > 0)
                            responseParser.remainingTexts.clear();

                        // A null result skips parsing. Because the list was just cleared, this
                        // leads to the no-data label.
                        String responseHtml = responseParser.buildHtml(response);

                        if(responseHtml != null) {

                            Document document = Jsoup.parse(responseHtml);
                            Element table = document.body();
                            String tr = "";


                            // Once an element with id "table" exists, cells are taken from the
                            // whole body, not just that element. A cell matches when its ID
                            // contains CLNTSTMT, for example an ID of ROW1CLNTSTMT.
                            if (document.getElementById("table") != null) {

                                Elements qids = table.getElementsByTag("TD");

                                // collect the statement cells
                                for (Element qid : qids) {
                                    if (qid.attr("ID").contains("CLNTSTMT")) {

                                        tr = qid.text();

                                        responseParser.remainingTexts.add(tr);

                                    }

                                }

                            }
                        }

                        if (responseParser.remainingTexts != null && responseParser.remainingTexts.size() > 0) {
                            // statements and adapter.notes are the parser's own list object, not a
                            // copy. A later clear on the parser empties them as well.
                            statements = responseParser.remainingTexts;
                            noDataLabel.setVisibility(View.GONE);

                            if(statements != null && statements.size() > 0) {
                                if(adapter != null)
                                    adapter.notes = statements;

                                // The list appears only when the adapter is set here, after notes
                                // has been filled.
                                if(listView != null)
                                    listView.setAdapter(adapter);
                            }

                        }
                        else{
                            noDataLabel.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }

            @Override
            public void onServerError(String errorResponse) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    noDataLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    noDataLabel.setVisibility(View.VISIBLE);
                }
            }
        };

        // Sent as cid then bid; LinkedHashMap keeps that insertion order.
        LinkedHashMap<String, String> requestBody = new LinkedHashMap<>();

        requestBody.put("cid", clientCode);
        requestBody.put("bid", brokerCode);

        Call<String> request = tradingApi.service.requestClientSettlement(requestBody);

        tradingApi.enqueue(request);
    }
}
