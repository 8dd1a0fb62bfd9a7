/*
 * Builds the form that records a new offline deposit or payment, or edits an existing one, from
 * the fragment arguments. MODE picks the title and button text and decides whether Trust Amount is
 * offered; in the two edit modes the stored DepositItem is copied into the fields. onCreateView
 * binds the views and gives each control its own listener object, and it starts requests for
 * drawee banks, deposit banks and the account's withdrawal status. Every listener and callback
 * receives the fragment itself and works through its public fields and methods. onDestroyView
 * drops the pickers and the deposit item, and the next onCreateView rebuilds them from the
 * arguments.
 */
package com.briletia.msebroker.activities.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.TradingApi;
import app.net.parser.model.DepositItem;
import app.ui.dialog.OptionListDialog;
import app.ui.listeners.DialogOpenClickListener;
import app.ui.listeners.DatePickerClickListener;
import app.ui.listeners.TimePickerClickListener;
import app.ui.listeners.DepositDialogClickListener;
import app.ui.listeners.OfflineDepositDateClickListener;
import app.ui.listeners.OfflineDepositDialogClickListener;
import app.ui.listeners.OfflineDepositToggleListener;
import app.ui.listeners.OfflineDepositClickListener2;
import app.ui.listeners.OfflineDepositResetListener;
import app.ui.listeners.OfflineDepositSubmitListener;
import app.ui.listeners.OfflineDepositTimeListener;
import app.ui.listeners.OfflineDepositDateListener;
import app.ui.listeners.PaymentTypeCallback;
import app.ui.listeners.DepositBankCallback;
import app.ui.listeners.DepositAmountCallback;
import app.ui.listeners.ImageSourceCallback;
import app.ui.listeners.OfflineDepositCallback;
import app.ui.listeners.OfflineDepositBankCallback;
import app.ui.listeners.OfflineWithdrawBankCallback;
import app.session2.UiHelper;
import app.session2.DecimalInputFilter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OfflineDepositFragment extends BaseFragment {
    /**
     * Deposit being edited, read from DEPOINFO; the edit modes read its fields without a null
     * check, so they need it in the arguments.
     */
    public DepositItem depositInfo;
    public ProgressBar progressBar;
    public DatePickerDialog datePickerDialog;
    public TimePickerDialog timePickerDialog;
    /**
     * Built in onCreateView and set to null in onDestroyView, so they exist only while the view
     * does.
     */
    public OptionListDialog payTypePicker, depositBankPicker, draweeBankPicker, uploadPicker;
    public RelativeLayout payTypeSpinner, bankInDateSpinner, bankInTimeSpinner, draweeBankSpinner, chequeDateSpinner,
            depositBankSpinner, noteLay;
    public TextView payTypeTxt, bankInDateTxt, bankInTimeTxt, draweeBankTxt, chequeDateTxt, depositBankTxt,
            noteHead, noteFoot, settlementHeader;
    public EditText amountEt, chequeNoEt, depositBranchEt;
    public Button addDepositButton, uploadButton, deleteButton;

    /**
     * refNumber and paymentRef are copied from depositInfo in the edit modes, only when non-null;
     * uploadedImage holds the name accepted by onImageUploaded.
     */
    public String bankRef, paymentRef, refNumber, uploadedImage, trustAccount;
    public ScrollView scrollView;

    public LinearLayout settlementBranch, deleteAttachmentLay; //delete attachment
    public ArrayList<SettlementInfoItem> settlementData;

    /**
     * Each option is a String array whose first element is the shown label; every entry built here
     * has "0" in the other two slots.
     */
    public ArrayList<String[]> payTypes, draweeBankItems, depositBankItems, uploadOptions;

    public int mode;
    public boolean initialized = false;
    /**
     * Compared against the MODE argument; any other value, including the constructor's 0, is
     * treated as a new offline deposit.
     */
    public int MODE_PAYMENT =999, MODE_EDIT = 77, MODE_EDIT_PAYMENT = 88, requestCodeGallery = 42579;
    /**
     * Passed to the activity's startActivityForResult, so the camera result arrives at the
     * activity under this code.
     */
    public int requestCodeCamera = 42924;

    public long lastUpdated =0L;
    public boolean uploadInProgress = false;

    public OfflineDepositFragment(){
        // Holds 0 only until onCreateView reads MODE from the arguments.
        mode = 0;
        draweeBankItems = new ArrayList<>();
        depositBankItems = new ArrayList<>();
    }

    //OPEN CAMERA
    public void openCamera(){

        // Inserts an empty row into external MediaStore images to get a URI, and passes it as
        // EXTRA_OUTPUT so the camera writes the full-size picture there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Kept on the activity because the result is delivered to the activity, which needs the
        // URI to locate the captured image.
        activity.cameraImageUri = uri;
        activity.startActivityForResult(intent, requestCodeCamera);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offlinedeposit, container, false);
        // Expects arguments with MODE, as newInstance sets them; with no arguments this call
        // throws.
        mode = getArguments().getInt("MODE");

        if(getArguments().containsKey("DEPOINFO")){
            depositInfo = (DepositItem) getArguments().getSerializable("DEPOINFO");
        }

        if(getArguments().containsKey("SETTLEMENT_DATA")){
            settlementData = getArguments().<SettlementInfoItem>getParcelableArrayList("SETTLEMENT_DATA");
        }

        // Each edit mode, the payment mode and the default get their own title; MODE_EDIT_PAYMENT
        // shows "Edit Payment".
        if (mode==MODE_EDIT){
            activity.titleView.setText("Edit Offline Deposit");
        } else if(mode==MODE_PAYMENT){
            activity.titleView.setText("Make Payment");
        } else if(mode==MODE_EDIT_PAYMENT){
            activity.titleView.setText("Edit Payment");
        } else{
            activity.titleView.setText("Offline Deposit");
        }

        noteLay = (RelativeLayout) view.findViewById(R.id.note_lay);
        settlementBranch = (LinearLayout) view.findViewById(R.id.settlement_branch);
        deleteAttachmentLay = (LinearLayout) view.findViewById(R.id.delete_attachment_lay);
        noteHead = (TextView) view.findViewById(R.id.notedetail_head);
        settlementHeader = (TextView) view.findViewById(R.id.settlement_h_f);
        noteFoot= (TextView) view.findViewById(R.id.notedetail_foot);
        payTypeTxt = (TextView) view.findViewById(R.id.pay_type_spinner_txt);
        bankInDateTxt = (TextView) view.findViewById(R.id.b_in_date_spinner_txt);
        bankInTimeTxt = (TextView) view.findViewById(R.id.b_in_time_spinner_txt);
        draweeBankTxt = (TextView) view.findViewById(R.id.drawee_bank_spinner_txt);
        chequeDateTxt = (TextView) view.findViewById(R.id.cheque_date_spinner_txt);
        depositBankTxt = (TextView) view.findViewById(R.id.deposit_bank_spinner_txt);
        TextView depositBranchTxt = (TextView) view.findViewById(R.id.deposit_bank_branch_txt);
        amountEt = (EditText) view.findViewById(R.id.amount_et);
        chequeNoEt = (EditText) view.findViewById(R.id.cheque_no_et);
        depositBranchEt = (EditText) view.findViewById(R.id.deposit_branch_et);
        payTypeSpinner = (RelativeLayout) view.findViewById(R.id.pay_type_spinner);
        bankInDateSpinner = (RelativeLayout) view.findViewById(R.id.b_in_date_spinner);
        bankInTimeSpinner = (RelativeLayout) view.findViewById(R.id.b_in_time_spinner);
        draweeBankSpinner = (RelativeLayout) view.findViewById(R.id.drawee_bank_spinner);
        chequeDateSpinner = (RelativeLayout) view.findViewById(R.id.cheque_date_spinner);
        depositBankSpinner = (RelativeLayout) view.findViewById(R.id.deposit_bank_spinner);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        addDepositButton = (Button) view.findViewById(R.id.add_deposit);
        uploadButton = (Button) view.findViewById(R.id.upload);
        deleteButton = (Button) view.findViewById(R.id.delete);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        ((GradientDrawable)chequeDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
        chequeDateSpinner.setClickable(false);
        ((GradientDrawable)chequeNoEt.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
        chequeNoEt.setEnabled(false);

        ((GradientDrawable)payTypeSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable)bankInTimeSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable)bankInDateSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable)amountEt.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable)draweeBankSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable)depositBankSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable)depositBranchEt.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));

        // setFilters replaces any filters from the layout, so amount entry passes only through
        // this DecimalInputFilter with maxFractionDigits 2.
        DecimalInputFilter decimalInputFilter = new DecimalInputFilter();
        decimalInputFilter.maxFractionDigits = 2;
        amountEt.setFilters(new InputFilter[]{decimalInputFilter});

        // Each listener gets the fragment and reads or changes its public views and pickers when
        // clicked.
        payTypeSpinner.setOnClickListener(new DialogOpenClickListener(this));
        bankInDateSpinner.setOnClickListener(new DatePickerClickListener(this));
        bankInTimeSpinner.setOnClickListener(new TimePickerClickListener(this));
        draweeBankSpinner.setOnClickListener(new DepositDialogClickListener(this));
        chequeDateSpinner.setOnClickListener(new OfflineDepositDateClickListener(this));
        depositBankSpinner.setOnClickListener(new OfflineDepositDialogClickListener(this));
        noteLay.setOnClickListener(new OfflineDepositToggleListener(this));
        uploadButton.setOnClickListener(new OfflineDepositClickListener2(this));
        deleteButton.setOnClickListener(new OfflineDepositResetListener(this));
        addDepositButton.setOnClickListener(new OfflineDepositSubmitListener(this));

        // Two separate TradingApi instances, each with its own callback:
        // OfflineDepositBankCallback for drawee banks and OfflineWithdrawBankCallback for deposit
        // banks.
        TradingApi draweeBankApi = new TradingApi(activity, 1);
        draweeBankApi.callback = new OfflineDepositBankCallback(this);
        draweeBankApi.enqueue(draweeBankApi.service.requestgetDraweeBank());
        TradingApi depositBankApi = new TradingApi(activity, 1);
        depositBankApi.callback = new OfflineWithdrawBankCallback(this);
        depositBankApi.enqueue(depositBankApi.service.requestgetDepositBank());

        /* List Items */
        payTypes = new ArrayList<>();
        // Trust Amount is inserted only in payment mode, which shifts later indices: Direct
        // Transfer is at index 3 in payment mode and at 2 otherwise.
        payTypes.add(new String[]{"Cheque", "0", "0"});
        payTypes.add(new String[]{"Cash", "0", "0"});
        if(mode==MODE_PAYMENT){
            payTypes.add(new String[]{"Trust Amount", "0", "0"});
        }
        payTypes.add(new String[]{"Direct Transfer", "0", "0"});
        payTypePicker = new OptionListDialog(3, activity, payTypes, new PaymentTypeCallback(this));
        payTypePicker.title = "Pay Type";

        /* Date Picker */
        OfflineDepositDateListener callback = new OfflineDepositDateListener(this);
        // The date picker opens on today; Calendar.MONTH is zero-based, as DatePickerDialog
        // expects.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = DatePickerDialog.newInstance(callback, year, mMonth, day);

        /* Time Picker */
        OfflineDepositTimeListener timeCallback = new OfflineDepositTimeListener(this);

        // Current hour (0-23) and minute give the time picker's starting value.
        final Calendar d = Calendar.getInstance();
        int hour = d.get(Calendar.HOUR_OF_DAY);
        int minute = d.get(Calendar.MINUTE);
        // 12-hour mode with the picker's default OK and Cancel texts; newInstance chooses VERSION_1
        // below API 23 and VERSION_2 from API 23 upward.
        TimePickerDialog dialog = TimePickerDialog.newInstance(timeCallback, hour, minute, 0, false);
        timePickerDialog = dialog;

        // Deposit banks pair with DepositAmountCallback and drawee banks with DepositBankCallback,
        // over the lists created in the constructor.
        depositBankPicker = new OptionListDialog(3, activity, depositBankItems, new DepositAmountCallback(this));
        depositBankPicker.title = "Deposit Bank";

        draweeBankPicker = new OptionListDialog(3, activity, draweeBankItems, new DepositBankCallback(this));
        draweeBankPicker.title = "Drawee Bank";

        // The two upload sources, in order Camera then Gallery, go to ImageSourceCallback.
        uploadOptions = new ArrayList<>();
        uploadOptions.add(new String[]{"Camera", "0", "0"});
        uploadOptions.add(new String[]{"Gallery", "0", "0"});
        uploadPicker = new OptionListDialog(3, activity, uploadOptions, new ImageSourceCallback(this));
        uploadPicker.title = "Upload";

        // The progress bar is shown just before the status request for the selected account's
        // client and branch codes starts.
        progressBar.setVisibility(View.VISIBLE);
        new TradingApi(activity, 1).getWithdrawalStatus(activity.getSelectedAccount().clientCode, activity.getSelectedAccount().branchCode, new OfflineDepositCallback(this));

        /* fill in depositinfo data */
        if(mode==MODE_EDIT || mode==MODE_EDIT_PAYMENT){
            // Runs first so that every field starts clickable and themed, and only then are the
            // stored values written and the pay-type rules below applied. resetInputs clears
            // several texts, so filling them before this call would lose them.
            resetInputs();

            payTypeTxt.setText(depositInfo.payType);
            bankInDateTxt.setText(depositInfo.bankInDate);
            bankInTimeTxt.setText(depositInfo.bankInTime);
            draweeBankTxt.setText(depositInfo.draweeBank);
            chequeDateTxt.setText(depositInfo.chequeDate);
            depositBankTxt.setText(depositInfo.depositBank);

            // A non-null depositBranch further down replaces this "Online Transfer" text, though
            // the field stays disabled.
            if(depositInfo.payType.equals("Direct Transfer")) {
                depositBranchEt.setText("Online Transfer");
                ((GradientDrawable)depositBranchEt.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                depositBranchEt.setEnabled(false);
            }

            // Cheque date and number apply only to cheques, so any other pay type greys them out
            // and clears them.
            if(!depositInfo.payType.equals("Cheque")){
                ((GradientDrawable)chequeDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                chequeDateSpinner.setClickable(false);
                chequeDateTxt.setText("");

                ((GradientDrawable)chequeNoEt.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                chequeNoEt.setEnabled(false);
                chequeNoEt.setText("");
            }

            // Cash has no drawee bank.
            if(depositInfo.payType.equals("Cash")){
                ((GradientDrawable)draweeBankSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                draweeBankSpinner.setClickable(false);
                draweeBankTxt.setText("");
            }

            // Trust Amount disables every bank, date and time field and leaves only the amount;
            // cheque date text was already cleared by the non-cheque branch above.
            if(depositInfo.payType.equals("Trust Amount")) {
                ((GradientDrawable) bankInDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                bankInDateSpinner.setClickable(false);
                bankInDateTxt.setText("");
                ((GradientDrawable) bankInTimeSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                bankInTimeSpinner.setClickable(false);
                bankInTimeTxt.setText("");
                ((GradientDrawable) draweeBankSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                draweeBankSpinner.setClickable(false);
                draweeBankTxt.setText("");
                ((GradientDrawable) chequeDateSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                chequeDateSpinner.setClickable(false);
                ((GradientDrawable) chequeNoEt.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                chequeNoEt.setEnabled(false);
                ((GradientDrawable) depositBankSpinner.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                depositBankSpinner.setClickable(false);
                depositBankTxt.setText("");
                depositBranchEt.setText("");
                ((GradientDrawable) depositBranchEt.getBackground()).setColor(UiHelper.getColorCompat(activity, R.color.dark_grey));
                depositBranchEt.setEnabled(false);
            }

            // Only non-null references overwrite the fields, so a missing one leaves whatever the
            // field already held.
            if(depositInfo.refNumber != null){
                refNumber = depositInfo.refNumber;
            }
            if(depositInfo.paymentRef != null) {
                paymentRef = depositInfo.paymentRef;
            }

            if(depositInfo.depositBranch != null) {
                depositBranchEt.setText(depositInfo.depositBranch);
            }

            // resetInputs does not touch amount or cheque number, so these are set directly; for
            // non-cheque types this puts the stored cheque number back after the clear above.
            amountEt.setText(depositInfo.amount);
            chequeNoEt.setText(depositInfo.chequeNo);

            // An existing attachment swaps the upload button for the delete-attachment row, as
            // onImageUploaded does.
            if(depositInfo.imageName != null){
                uploadButton.setVisibility(View.GONE);
                deleteAttachmentLay.setVisibility(View.VISIBLE);
            }
            // Both edit modes label the button "Save"; payment mode uses "Add Payment", and a new
            // deposit keeps the layout's text.
            addDepositButton.setText("Save");
        }
        else if(mode==MODE_PAYMENT){
            addDepositButton.setText("Add Payment");
        }

        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


    }

    @Override
    public void onTabSelected(int position) {

    }


    /**
     * Null or empty names count as failure and go to showLoading with a message; any other name is
     * stored and the upload button is swapped for the delete row.
     */
    public void onImageUploaded(String name){
        if(name != null && !name.equals("")){
            uploadedImage = name;
            uploadButton.setVisibility(View.GONE);
            deleteAttachmentLay.setVisibility(View.VISIBLE);
        }
        else {
            showLoading("Image Upload Failed.");
        }
    }

    /**
     * Puts every bank, date, time and branch field back to the themed, clickable or enabled state
     * and clears their texts; amount, cheque number and cheque date text are left as they are.
     */
    public final void resetInputs(){
        ((GradientDrawable)bankInDateSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        bankInDateSpinner.setClickable(true);
        bankInDateTxt.setText("");
        ((GradientDrawable)bankInTimeSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        bankInTimeSpinner.setClickable(true);
        bankInTimeTxt.setText("");
        ((GradientDrawable)draweeBankSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        draweeBankSpinner.setClickable(true);
        draweeBankTxt.setText("");
        ((GradientDrawable)chequeDateSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        chequeDateSpinner.setClickable(true);
        ((GradientDrawable)chequeNoEt.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        chequeNoEt.setEnabled(true);
        ((GradientDrawable)depositBankSpinner.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        depositBankSpinner.setClickable(true);
        depositBankTxt.setText("");
        depositBranchEt.setText("");
        ((GradientDrawable)depositBranchEt.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        depositBranchEt.setEnabled(true);
    }

    /**
     * Static form of resetInputs for callers that hold only the fragment reference.
     */
    public static void resetInputsOf(OfflineDepositFragment fragment){
        fragment.resetInputs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Released with the view; onCreateView recreates all of them from the arguments if the
        // view is built again.
        depositInfo = null;
        uploadPicker = null;
        depositBankPicker = null;
        draweeBankPicker = null;
        datePickerDialog = null;
        payTypePicker = null;
    }

    /**
     * b must be non-null. Only DEPOINFO and SETTLEMENT_DATA are copied, each only when present,
     * into a fresh bundle with MODE, the key onCreateView reads.
     */
    public static OfflineDepositFragment newInstance(Bundle b, int mode){
        OfflineDepositFragment fragment = new OfflineDepositFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("MODE", mode);

        if(b.getSerializable("DEPOINFO")!= null) {
            bundle.putSerializable("DEPOINFO", b.getSerializable("DEPOINFO"));
        }

        if(b.getParcelableArrayList("SETTLEMENT_DATA")!= null) {
            bundle.putParcelableArrayList("SETTLEMENT_DATA", b.<SettlementInfoItem>getParcelableArrayList("SETTLEMENT_DATA"));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Whole days from today to date, both in dd/MM/yyyy; a past date gives a negative count. Any
     * failure, such as a null or unparseable date, prints the trace and returns 0, the same as
     * today.
     */
    public static int daysFromToday(OfflineDepositFragment fragment, String date){
        int days = 0;
        try {

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String today = "";
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                // Formatting today and parsing it back drops the time of day, so both dates sit at
                // midnight and whole days divide evenly.
                today = formatter.format(cal.getTime());
            } catch (Exception x) {
                x.printStackTrace();
            }
            Date d1 = df.parse(today); // Start date
            // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month
            // instead of failing.
            Date d2 = df.parse(date); // End date
            long difference = d2.getTime() - d1.getTime();
            // Milliseconds divided by 3,600,000 give hours, then by 24 give days, with truncation
            // toward zero. A date three days ahead gives 259,200,000 ms, then 72 hours, then 3.
            days = (int) (difference / (1000 * 60 * 60)) / 24;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return days;
    }





}
