/*
 * Lists the contract notes of the selected client account and opens their PDF files. onCreateView
 * wires the views and adapter, then calls loadContractNotes, which sends the account's client and
 * branch codes through TradingApi. On success, ResponseParser turns the response into HTML. The
 * text of each table cell whose ID contains "STK" becomes the adapter's list, while errors and
 * empty results show the no-data label. openPdf and hasCachedFile work on files in the
 * MPLUSONINEPDF directory of external storage and are public, so code holding this fragment, such
 * as the item listener, can reach them.
 */
package com.briletia.msebroker.activities.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.adapter.ContractNoteAdapter;
import app.net.TradingApi;
import app.ui.listeners.ContractNoteItemListener;
import app.session.ResponseParser;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ContractNoteFragment extends BaseFragment {

    public ListView listView;
    public ArrayList<String> contractNotes;
    public ContractNoteAdapter adapter;
    public ProgressBar progressBar;
    public TextView noDataLabel,noteLabel;
    public String selectedName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contractnote_listing, container, false);
        listView = (ListView) view.findViewById(R.id.contact_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        adapter = new ContractNoteAdapter(activity);
        noDataLabel = (TextView)view.findViewById(R.id.no_data_lbl);
        noteLabel = (TextView)view.findViewById(R.id.note_lbl);
        noDataLabel.setText("No Contract Note");
        noteLabel.setText("Client is allowed to view past 6 calender months reports only");

        // The request is started before the adapter's listener is set, and the listener is given
        // this fragment so that item actions can call back into it.
        loadContractNotes();
        adapter.listener =new ContractNoteItemListener(this);



        return view;
    }

    public void loadContractNotes() {
        // session is fetched here only when it has not been set yet.
        if(session==null){
            session = SessionPrefs.getInstance(activity);
        }

        TradingApi tradingApi = new TradingApi(activity,1);
        // The codes are read once, before the request, from the account selected at that moment,
        // so getSelectedAccount must not return null here.
        final String cid = activity.getSelectedAccount().clientCode;
        final String bid = activity.getSelectedAccount().branchCode;

        tradingApi.callback = new TradingApi.TradingCallback() {
            @Override
            public void onSuccess(String response) {
                    // When the fragment is no longer added, the response is dropped so that no
                    // detached views or activity state are touched.
                    if(!isAdded()){
                        return;
                    }

                progressBar.setVisibility(View.GONE);
                // A response containing "SESSEXPD" takes the session-expiry path and leaves the
                // list unchanged.
                if(response.contains("SESSEXPD")){
                    ResponseParser.getInstance(activity).parseSessionExpiry(response);
                    activity.showSessionExpired();

                }else{
                    ResponseParser parser = ResponseParser.getInstance(activity);
                    // otherTexts belongs to the shared parser instance and is cleared first, so
                    // cells from an earlier response don't mix into this one.
                    if(parser.otherTexts.size()>0){
                        parser.otherTexts.clear();
                    }
                    String html = parser.buildHtml(response);
                    if(html!=null){
                        Document doc = Jsoup.parse(html);
                        Element body = doc.body();
                        // Cells are only collected when an element with id "table" exists, yet the
                        // scan covers every TD in the body.
                        Element table = doc.getElementById("table");
                        if(table!=null){
                            // collect the text of every cell whose ID contains "STK"
                            for (Element e : body.getElementsByTag("TD")) {
                                String ID = e.attr("ID");
                                // For example, a cell with ID "STK_3" matches; a cell without an
                                // ID attribute yields "" and is skipped.
                                if(ID.contains("STK")){
                                    String text = e.text();
                                    parser.otherTexts.add(text);
                                }
                            }
                        }
                    }

                    if(parser.otherTexts!=null && parser.otherTexts.size()>0){

                            // This assignment shares the parser's list object rather than copying
                            // it, so the clear at the start of the next successful load empties
                            // contractNotes as well.
                            contractNotes=parser.otherTexts;
                            noDataLabel.setVisibility(View.GONE);
                            if(contractNotes != null && contractNotes.size() > 0) {
                                if(adapter != null){
                                    adapter.notes=contractNotes;
                                }
                                if (listView != null) {
                                    listView.setAdapter(adapter);
                                }
                            }
                    }else{
                        // Reached when the response was null HTML, had no "table" element or had
                        // no matching cells.
                        noDataLabel.setVisibility(View.VISIBLE);
                    }



                }
            }

            @Override
            public void onServerError(String errorMsg) {
                // Same detachment guard as onSuccess; a server error is shown like an empty
                // result.
                if(!isAdded()){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable t) {
                if(!isAdded()){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
            }
        };

        // LinkedHashMap keeps cid before bid in the order given to the request.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cid", cid);
        params.put("bid", bid);
        tradingApi.enqueue(tradingApi.service.requestContractNote(params));
    }

    @Override
    public void onTabSelected(int position) {
    }



    public void openPdf(String name){

        // Uses the same directory and naming as ContractNoteDetailFragment, so a name from the
        // list maps to one local file.
        File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MPLUSONINEPDF/"+name);
        // The authority string must match a FileProvider declared for the app, or no URI can be
        // built for the file.
        Uri path = FileProvider.getUriForFile(getActivity(), "com.briletia.msebroker.activities.provider", file2);
        Intent intent2;
        // Setting the intent for pdf reader
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(path);
            intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        } else {

            intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.setDataAndType(path, "application/pdf");

            // Instantiate the Chooser
            intent2 = Intent.createChooser(intent2, "Open File");
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            );

        }

        try {
            // A failure to start, for example when no app can open the URI, is caught and only
            // printed.
            startActivity(intent2);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean hasCachedFile(String fileName){
        File file = new File(Environment.getExternalStorageDirectory()+"/MPLUSONINEPDF", fileName);
        // A zero-length file counts as not cached, as does a missing one.
        boolean exists = (file.exists() && file.length()>0);
        return exists;
    }
}
