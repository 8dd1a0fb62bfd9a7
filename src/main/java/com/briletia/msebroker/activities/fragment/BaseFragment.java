/*
 * Common base for the app's tab fragments: it keeps the hosting MainActivity and the SessionPrefs
 * instance, and holds one NoticeDialog at a time. onCreate fills activity and session, and
 * onResume and onHiddenChanged refill them when they are null. showLoading and showDialog each
 * dismiss a dialog still showing before creating a new one, and the dialog is also dismissed when
 * the view is destroyed or the fragment is hidden. Subclasses must implement onTabSelected and may
 * override onLoadData and onRefresh, which do nothing here.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.ui.dialog.NoticeDialog;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.MainActivity;

public abstract class BaseFragment extends Fragment {

    public abstract void onTabSelected(int index);
    public MainActivity activity;
    public NoticeDialog progressDialog;

    public void showLoading(String message){
        try{
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A fresh NoticeDialog is built on each call; any exception while building or showing
            // it is printed and the caller carries on.
            progressDialog = new NoticeDialog(activity);
            progressDialog.message = message;
            progressDialog.show();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showDialog(String message, NoticeDialog.NoticeListener listener){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        try{
            progressDialog = new NoticeDialog(activity);
            // Neither an outside touch nor the back key closes this dialog, so it closes only when
            // code dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.message = message;
            progressDialog.listener = listener;
            progressDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void onLoadData(){

    }

    public void onRefresh(){

    }

    /**
     * Scales by the screen density: at density 2.0, 16 dp gives 32.0 px.
     */
    public float dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    public SessionPrefs session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity is not a MainActivity.
        activity = (MainActivity) getActivity();
        session = SessionPrefs.getInstance(activity);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view, so it is not left over a fragment that has no
        // view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding closes any dialog; showing again refills activity and session if they are null.
        if(hidden) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            try{
                if(activity == null){
                    activity = (MainActivity) getActivity();
                }

                if(session == null) {
                    session = SessionPrefs.getInstance(activity);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Same refill as in onHiddenChanged, run on every resume; exceptions are printed so
            // the resume still completes.
            if(activity == null){
                activity = (MainActivity) getActivity();
            }

            if(session == null) {
                session = SessionPrefs.getInstance(activity);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
