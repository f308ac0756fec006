/*
 * Shows the phone's contacts that have a phone number as a selectable list with initial-letter
 * header rows, lets the user filter and select them, and sends each selected number an invitation
 * SMS carrying the member's referral code. The list comes from a local contact database when its
 * row count equals the phone's count, and otherwise from a background read of the phone's contacts
 * that also refills that database. contactList holds contacts and header rows in display order.
 * selectList holds one selection flag per contactList position, and serchList holds the filtered
 * copy shown while a search term is set. Sending runs on a worker thread, and a broadcast receiver
 * counts each successful send and reports that number to the server through
 * registerPhoneNumberToServerV2.
 */
package com.calnobex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.AllAsyncHttpClient;
import com.calnobex.app.Json.LogPointManager;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.R;
import com.calnobex.app.config.Config;
import com.calnobex.app.data.Contact;
import com.calnobex.app.data.SelectCheck;
import com.calnobex.app.db.ContactDBManager;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogOneTime;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.ContryWord;
import com.calnobex.app.helper.FileManager;
import com.calnobex.app.helper.HangulUtils;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's item-click listener, so onItemClick toggles selection both for
 * the full list and for the filtered list.
 */
public class KstarSMSAcitivty extends Activity implements AdapterView.OnItemClickListener {

    private CalnoBexApplication app = null;
    private Context mContext = null;
    // Custom ListView Adapter
    private CallListAdapter dAdapter = null;
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registers last.
     */
    private BroadcastReceiver sentReceiver = null;
    /**
     * Rows in display order: real contacts plus header rows whose name starts with %%, with id 0
     * and a null number. The adapter shows this list directly when no search term is set.
     */
    private ArrayList<Contact> contactList = new ArrayList<Contact>();
    /**
     * Filtered copies of contactList rows, rebuilt on each non-empty search term; onItemClick
     * indexes this list instead of contactList while serchString is non-null.
     */
    private ArrayList<Contact> serchList = new ArrayList<Contact>();
    /**
     * Numbers chosen on the last confirmed send; the sent receiver and
     * registerPhoneNumberToServerV2 look numbers up here, so the list has to stay unchanged while
     * sends are in flight.
     */
    private ArrayList<String> sendNumberList = new ArrayList<String>();
    /**
     * One flag per contactList position, header rows included, rebuilt whenever contactList is;
     * sending and whole-select read it by position against contactList, while row toggles find
     * their entry by contact id.
     */
    private ArrayList<SelectCheck> selectList = new ArrayList<SelectCheck>();
    /**
     * Inflater to inflate our custom list item layout
     */
    private LayoutInflater inflater = null;
    /**
     * Current search term, or null when the search box is empty; it also decides whether header
     * rows are built and whether addContact filters names.
     */
    private String serchString = null;
    private ContentResolver cr = null;
    /**
     * Number of phone contacts with a phone number, set in onCreate and -1 until then; it drives
     * the title count and the empty-list view, also after a background reload.
     */
    private int contactCount = -1;
    /**
     * Type value sent with each invitation registration to the server.
     */
    private final String TYPE_PHONE_MESSAGE = "message";
    private final String TYPE_KAKAO_MESSAGE = "kakao";
    /**
     * sendSize is the size of the current batch, sendTryCnt counts sendTextMessage calls made so
     * far, and sendSucessCnt counts RESULT_OK broadcasts; sendSMS sets or resets all three.
     */
    private int sendSize = 0;
    private int sendTryCnt = 0;
    private int sendSucessCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        FlurryAgent.logEvent("activity_send_sms");

        app = (CalnoBexApplication) getApplication();

        mContext = this;

        /**
         *  contact DB directory create
         */
        FileManager fileManager = new FileManager();
        // The local contact database lives in this folder, so it is created before
        // ContactDBManager is queried below.
        fileManager.createFolder(Config.CONTACT_LOCAL_DB_FILE_DIR);


        cr = getContentResolver();
        inflater = getLayoutInflater();

        // Passing the bare HAS_PHONE_NUMBER column as the selection keeps only rows where it is
        // non-zero, sorted by display name in the locale's collation order.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        contactCount = cursor.getCount();

        Logging.show("cursor.getCount() : " + cursor.getCount() + "  " + ContactDBManager.getInstance().getCountContactList());
        // Equal counts are taken to mean the stored list is current and it is reused; otherwise
        // the table is emptied and GetContactData reloads it.
        if (contactCount == ContactDBManager.getInstance().getCountContactList()) { // 연락처가 갱신 되지 않았다.
            /**
             * 연락처 DB와 현재 전화에 등록되어 있는 연락처가 같아서 갱신할 필요 없음
             * 데이터 셋팅
             */
            ArrayList<Contact> tmpContactList = ContactDBManager.getInstance().getListContactAllData();

            // Holds the initial of the previous name so a header is added only when the initial
            // changes; e.g. Alice, Amy, Bob yields %%A, Alice, Amy, %%B, Bob.
            String tempChar = null;
            /**********************************************************
             * 이름 첫 글자가 바뀔 때마다 초성 헤더("%%" + 글자)를 추가
             **********************************************************/
            for (int i = 0; i < tmpContactList.size(); i++) {
                int id = tmpContactList.get(i).get_id();
                String name = tmpContactList.get(i).getName();
                String number = tmpContactList.get(i).getNumber();

                // Headers are built only when no search term is set; with a term, only the contact
                // rows are added.
                if (serchString == null) {
                    if (i == 0) {
                        // The first contact opens with a header only if its name is English or
                        // Hangul; any other kind gets none and leaves tempChar null.
                        switch (ContryWord.wordCheck(name)) {
                            case ContryWord.ENGLISH_WORD:
                                // An English initial is the first character as written, so case
                                // matters: adam followed by Alice gives two headers, a and A.
                                char engChar[] = {name.charAt(0)};
                                String engStr = new String(engChar);
                                tempChar = engStr;
                                contactList.add(new Contact(0, "%%" + engStr, null));
                                break;
                            case ContryWord.HANGUL_WORD:
                                // These lines follow the Unicode Hangul syllable layout:
                                // subtracting 0xAC00 gives the syllable index, dividing by 28
                                // finals and then by 21 vowels leaves the initial consonant's
                                // index, and adding 0x1100 maps that to the initial jamo. For 한
                                // (U+D55C): index 10588, minus 10588 % 28 = 4 gives 10584, /28 =
                                // 378, /21 = 18, giving U+1112.
                                char uniVal = (char) (name.charAt(0) - 0xAC00);

                                char cho = (char) (((uniVal - (uniVal % 28)) / 28) / 21);
                                char korChar = (char) (cho + 0x1100);
                                char hanChar[] = {korChar};
                                String hanStr = new String(hanChar);

                                tempChar = hanStr;
                                contactList.add(new Contact(0, "%%" + hanStr, null));
                                break;
                            default:
                                break;
                        }
                    }/**
                     * 초성 View 생성
                     */
                    else {
                        switch (ContryWord.wordCheck(name)) {
                            case ContryWord.ENGLISH_WORD:
                                char engChar[] = {name.charAt(0)};
                                String engStr = new String(engChar);

                                // If every earlier name was neither English nor Hangul, tempChar
                                // is still null here, so this name gets no header and only becomes
                                // the reference for the next one.
                                if (tempChar != null && !tempChar.equals(engStr)) {
                                    contactList.add(new Contact(0, "%%" + engStr, null));
                                }

                                tempChar = engStr;
                                break;
                            case ContryWord.HANGUL_WORD:
                                char uniVal = (char) (name.charAt(0) - 0xAC00);

                                char cho = (char) (((uniVal - (uniVal % 28)) / 28) / 21);
                                char korChar = (char) (cho + 0x1100);
                                char hanChar[] = {korChar};
                                String hanStr = new String(hanChar);

                                if (tempChar != null && !tempChar.equals(hanStr)) {
                                    contactList.add(new Contact(0, "%%" + hanStr, null));
                                }

                                tempChar = hanStr;
                                break;
                            default:
                                break;
                        }
                    }
                }/**
                 * 검색어가 있으면 초성은 무시하고 리스트 검색어 리스트를 만든다.
                 */

                contactList.add(new Contact(id, name, number));
            }
            /**
             * 선택 리스트 초기화 (전원 Off로 초기화)
             */

            if (selectList.size() > 0) {
                selectList.clear();
            }

            // Rebuilt from scratch so each contactList position, header rows included, has a
            // matching unselected flag.
            for (int i = 0; i < contactList.size(); i++) {
                selectList.add(new SelectCheck(contactList.get(i).get_id(), 0));
            }
            /**
             *  번호 숫자 셋팅
             */
            ((TextView) findViewById(R.id.selectTitleTextView)).setText(getString(R.string.title_contact) + "(" + contactCount + ")");
            /**
             *  List Adapter
             */
            if (contactCount > 0) {
                findViewById(R.id.nothingContactText).setVisibility(View.GONE);
                findViewById(R.id.listView).setVisibility(View.VISIBLE);

                if (dAdapter != null) {
                    dAdapter = null;
                }

                // The adapter keeps a reference to contactList itself, so later changes to that
                // list show after notifyDataSetChanged.
                dAdapter = new CallListAdapter(contactList);
                ((ListView) findViewById(R.id.listView)).setAdapter(null);
                ((ListView) findViewById(R.id.listView)).setAdapter(dAdapter);
                dAdapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.nothingContactText).setVisibility(View.VISIBLE);
                findViewById(R.id.listView).setVisibility(View.GONE);
            }

            // The invite introduction dialog appears on each visit until its confirm button stores
            // false under this key; closing it leaves the stored flag unchanged.
            if (LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_DIALOG_INVITE)) {
                DialogOneTime dialogOneTime = new DialogOneTime(mContext, null, mContext.getString(R.string.dialog_invite_intro_state), true, mContext.getString(R.string.dialog_invite_intro_button_text), true);
                dialogOneTime.show();
                dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {
                    @Override
                    public void onConfirmClick() {
                        LocalStore.saveBoolean(mContext, LocalStore.KEY_DIALOG_INVITE, false);
                    }

                    @Override
                    public void onCloseClick() {
                    }
                });
            }
        } else {
            /**
             * 연락처 수가 DB와 다르면 리스트를 지우고 다시 받아온다
             */
            if (ContactDBManager.getInstance().deleteContactTableList()) {
                // The reload starts only when the table was emptied; if deletion reports failure,
                // nothing is loaded and the list stays empty.
                GetContactData gCD = new GetContactData();
                gCD.execute();
            }
        }

        ((ListView) findViewById(R.id.listView)).setOnItemClickListener(this);

        ((EditText) findViewById(R.id.serchEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty term rebuilds serchList and shows it; an empty field restores the
                // full contactList and refreshes the selection bar.
                if (s.toString().length() > 0) {
                    boolean isAdd = false;
                    serchString = s.toString();

                    if (serchList != null && serchList.size() > 0) {
                        serchList.clear();
                    }

                    for (int i = 0; i < contactList.size(); i++) {
                        isAdd = false;

                        switch (ContryWord.wordCheck(contactList.get(i).getName())) {
                            case ContryWord.ENGLISH_WORD:

                                // Because the term is trimmed for this check, a term of only
                                // spaces keeps every row that wordCheck places in one of the three
                                // kinds; e.g. typing a single space lists all such names.
                                if (serchString != null && !"".equals(serchString.trim())) {
                                    // English names match by case-insensitive substring, so the
                                    // term LI matches Alice.
                                    if (contactList.get(i).getName().toLowerCase().contains(serchString.toLowerCase())) {
                                        isAdd = true;
                                    }
                                } else {
                                    isAdd = true;
                                }

                                if (isAdd)
                                    serchList.add(new Contact(contactList.get(i).get_id(), contactList.get(i).getName(), contactList.get(i).getNumber()));

                                break;
                            case ContryWord.HANGUL_WORD:
                                if (serchString != null && !"".equals(serchString.trim())) {
                                    // Hangul names are matched through
                                    // HangulUtils.getHangulInitialSound, which gets both the name
                                    // and the term; the row is kept when the term occurs in the
                                    // returned string.
                                    String iniName = HangulUtils.getHangulInitialSound(contactList.get(i).getName(), serchString);

                                    if (iniName.indexOf(serchString) >= 0) {
                                        isAdd = true;
                                    }
                                } else {
                                    isAdd = true;
                                }

                                if (isAdd)
                                    serchList.add(new Contact(contactList.get(i).get_id(), contactList.get(i).getName(), contactList.get(i).getNumber()));
                                break;
                            case ContryWord.OTHER_WORD:

                                if (serchString != null && !"".equals(serchString.trim())) {
                                    if (contactList.get(i).getName().toLowerCase().contains(serchString.toLowerCase())) {
                                        isAdd = true;
                                    }
                                } else {
                                    isAdd = true;
                                }

                                if (isAdd)
                                    serchList.add(new Contact(contactList.get(i).get_id(), contactList.get(i).getName(), contactList.get(i).getNumber()));
                                break;
                            default:
                                break;
                        }
                    }

                    // Positions in the new adapter index serchList, which is why onItemClick reads
                    // serchList while serchString is set.
                    if (dAdapter != null)
                        dAdapter = null;

                    dAdapter = new CallListAdapter(serchList);
                    ((ListView) findViewById(R.id.listView)).setAdapter(null);
                    ((ListView) findViewById(R.id.listView)).setAdapter(dAdapter);
                    dAdapter.notifyDataSetChanged();
                } else {
                    // Clearing serchString is what sends onItemClick and addContact back to the
                    // full list.
                    serchString = null;

                    if (dAdapter != null)
                        dAdapter = null;

                    dAdapter = new CallListAdapter(contactList);
                    ((ListView) findViewById(R.id.listView)).setAdapter(null);
                    ((ListView) findViewById(R.id.listView)).setAdapter(dAdapter);
                    dAdapter.notifyDataSetChanged();

                    // Selections made while filtering are kept in selectList, so the bar is
                    // recounted against the full list.
                    isCheckedCheck();
                }

            }
        });

        // Marks every real contact as selected by position and leaves header rows at 0; this
        // depends on selectList matching contactList position for position.
        findViewById(R.id.wholeSelectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < contactList.size(); i++) {
                    if (!contactList.get(i).getName().contains("%%")) {
                        selectList.set(i, new SelectCheck(contactList.get(i).get_id(), 1));
                    }
                }

                if (dAdapter != null) dAdapter.notifyDataSetChanged();

                isCheckedCheck();
            }
        });

        // Asks for confirmation first; the numbers are gathered only after the positive answer.
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory dialogFactory = new DialogFactory(mContext, mContext.getString(R.string.dialog_notice), getString(R.string.contact_send_question), DialogFactory.DIALOG_YES_NO);
                dialogFactory.show();
                dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
                    @Override
                    public void onPostiveClick() {
                        // Numbers are taken from contactList at each selected position; a
                        // selection made in the filtered list still maps correctly, because
                        // onItemClick stores it in the selectList entry at that contact's
                        // contactList position.
                        if (sendNumberList != null && sendNumberList.size() > 0) {
                            sendNumberList.clear();
                        }

                        for (int i = 0; i < selectList.size(); i++) {
                            if (selectList.get(i).getSelected() == 1) {
                                sendNumberList.add(contactList.get(i).getNumber());
                            }
                        }

                        // With nothing selected, no SMS is sent and a prompt to select people is
                        // shown instead.
                        if (sendNumberList.size() > 0) {
                            sendSMS(sendNumberList);
                        } else {
                            ToastFactory.show(getBaseContext(), getString(R.string.contact_select_people), Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onNegativeClick() {
                        // Declining the confirmation also clears every selection and the search.
                        ToastFactory.show(getBaseContext(), getString(R.string.contact_send_canceled), Toast.LENGTH_SHORT);
                        cancelSendMessage();
                    }

                    @Override
                    public void onNeutralClick() {
                    }
                });
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSendMessage();
            }
        });

        // Each send's PendingIntent broadcasts this action; the receiver stays registered for the
        // activity's life and is removed in onDestroy.
        registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logging.show("SMS onReceiver : " + intent.getAction());
                Logging.show("getResultCode() : " + getResultCode());

                // The result code is the one SmsManager sets for the PendingIntent of a single
                // message.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        // Counted before the server request, so the toast in
                        // registerPhoneNumberToServerV2 sees the updated success count.
                        sendSucessCnt++;
                        Logging.show("send message to " + intent.getStringExtra("number") + " RESULT_OK");

                        // The number carried in the intent extra is registered, passed as its
                        // 1-based index in sendNumberList.
                        registerPhoneNumberToServerV2(sendNumberList.indexOf(intent.getStringExtra("number")) + 1);
                        break;
                    // The error cases have no break, so each one logs its own message and those
                    // after it. Every one of them ends by dismissing the progress dialog and
                    // showing the failure toast, and a code not listed is ignored.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Logging.show("send message RESULT_ERROR_GENERIC_FAILURE");
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Logging.show("send message RESULT_ERROR_RADIO_OFF");
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Logging.show("send message RESULT_ERROR_NULL_PDU");
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        DialogProgress.cancelProgress(mContext);
                        ToastFactory.show(mContext, "Send SMS Failed", Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        }, new IntentFilter("SENT_SMS_ACTION"));
    }

    /**
     * Returns the screen to its idle state: all flags off, no search term, the full list, and the
     * title shown in place of the selection bar.
     */
    private void cancelSendMessage() {
        if (selectList.size() > 0) {
            selectList.clear();
        }

        // One off flag per contactList position, keeping selectList aligned with contactList.
        for (int i = 0; i < contactList.size(); i++) {
            selectList.add(new SelectCheck(contactList.get(i).get_id(), 0));
        }

        serchString = null;

        if (dAdapter != null)
            dAdapter = null;

        dAdapter = new CallListAdapter(contactList);
        ((ListView) findViewById(R.id.listView)).setAdapter(null);
        ((ListView) findViewById(R.id.listView)).setAdapter(dAdapter);
        dAdapter.notifyDataSetChanged();

        // After the bar is hidden, the search field is cleared; that fires afterTextChanged with
        // empty text, which builds the full-list adapter once more and runs isCheckedCheck.
        findViewById(R.id.selectedStateTextView).setVisibility(View.GONE);
        findViewById(R.id.selectTitleTextView).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        findViewById(R.id.sendButton).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.serchEditText)).setText("");
    }

    /**
     * Sends the invitation text to each number in order on a new thread and returns at once;
     * results arrive later through the SENT_SMS_ACTION receiver.
     */
    private void sendSMS(final ArrayList<String> sendList) {
        // Recorded so the success toast can tell a full batch from a partial one.
        sendSize = sendList.size();

        // ---when the SMS has been sent---
        final Intent sent = new Intent("SENT_SMS_ACTION");
        // Delivery reports share one PendingIntent with request code 0, and no receiver for
        // DELIVERED_SMS_ACTION is registered in this class.
        Intent delivered = new Intent("DELIVERED_SMS_ACTION");

        final PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, delivered, 0);

        // The counters restart with each batch.
        sendTryCnt = 0;
        sendSucessCnt = 0;

        // The progress dialog is dismissed by the first server reply or by a failed send.
        DialogProgress.showProgress(mContext);

        new Thread() {
            public void run() {
                for (int i = 0; i < sendList.size(); i++) {
                    sent.putExtra("number", sendList.get(i));
                    // Each send uses its own request code, so each PendingIntent keeps its own "number"
                    // extra.
                    PendingIntent sentPI = PendingIntent.getBroadcast(KstarSMSAcitivty.this, i, sent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The message body is the sms_send_message text, then the member's referral
                    // code in brackets, then the app_market_url text, each on its own line; the
                    // number is used as the destination exactly as stored in contacts.
                    SmsManager.getDefault().sendTextMessage(sendList.get(i), null, getString(R.string.sms_send_message) + "\n[ " + app.KstarLoggedInMemberReferralCode + " ]" + "\n" + getString(R.string.app_market_url), sentPI, deliverPI);
                    // Counted after the call returns, so a later success toast shows the attempts
                    // made by the time it is built.
                    sendTryCnt++;
                    Logging.show("Send!!! " + sendList.get(i) + " 에게");

                    try {
                        // This spaces the sends 500 ms apart on this background thread, so the screen
                        // stays responsive.
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        Logging.show("InterruptedException e : " + ie.toString());
                    }
                }
            }
        }.start();
    }

    /**
     * Reports one successfully sent number to the server and shows the completion toast when the
     * server answers Result 1. One call is made per RESULT_OK broadcast, so three successful sends
     * make three requests and up to three toasts.
     */
    private void registerPhoneNumberToServerV2(final int index) {
        AllAsyncHttpClient jsonAsyncHttpClient = new AllAsyncHttpClient();
        // The index is the sent number's 1-based position, so index - 1 selects it in
        // sendNumberList.
        jsonAsyncHttpClient.requestHttpClient(RequestUrl.setInvitationNumber(app.KstarLoggedInMemberEmail, TYPE_PHONE_MESSAGE, sendNumberList.get(index - 1), app.KstarLoggedInMemberReferralCode));
        jsonAsyncHttpClient.setOnAllResponse(new AllAsyncHttpClient.AllResponse() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                // Any reply dismisses the progress dialog, even while other sends in the batch are
                // still pending.
                DialogProgress.cancelProgress(mContext);
                try {
                    Logging.show("" + new JSONObject(response).getInt("Result"));

                    // The reply is parsed twice; a body that is not JSON or lacks Result ends up
                    // in the catch below.
                    if (new JSONObject(response).getInt("Result") == 1) {
                        Logging.show("Server Request Invitation Message number : " + sendNumberList.get(index - 1));

                        // A full success shows the batch size; otherwise the toast shows the
                        // counts as they stand when the reply arrives. E.g. with 3 numbers, 3
                        // tries and 2 successes so far, it reads 2 / 3.
                        if (sendSucessCnt == sendSize) {
                            ToastFactory.show(mContext, getString(R.string.contact_send_complete) + "(" + sendNumberList.size() + getString(R.string.contact_people) + ")", Toast.LENGTH_SHORT);
                        } else {
                            ToastFactory.show(mContext, getString(R.string.contact_send_complete) + "(" + sendSucessCnt + " / " + sendTryCnt + getString(R.string.contact_people) + ")", Toast.LENGTH_SHORT);
                        }
                    } else {
                        DialogProgress.cancelProgress(mContext);
                    }

                } catch (JSONException e) {
                    DialogProgress.cancelProgress(mContext);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // A failed request only dismisses the dialog; the number is not sent to the server
                // again.
                DialogProgress.cancelProgress(mContext);
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Registers sendNumberList entries one at a time from index up to numberSize, starting each
     * next request from the previous one's callback, and requests the invite point for each
     * accepted number. Started as (0, n), it ends with the dialog dismissed and the completion
     * toast once index reaches numberSize.
     */
    private void registerPhoneNumberToServer(final int index, final int numberSize) {
        if (index < numberSize) {
            AllAsyncHttpClient jsonAsyncHttpClient = new AllAsyncHttpClient();
            jsonAsyncHttpClient.requestHttpClient(RequestUrl.setInvitationNumber(app.KstarLoggedInMemberEmail, TYPE_PHONE_MESSAGE, sendNumberList.get(index), app.KstarLoggedInMemberReferralCode));
            jsonAsyncHttpClient.setOnAllResponse(new AllAsyncHttpClient.AllResponse() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        Logging.show("" + new JSONObject(response).getInt("Result"));

                        // A Result other than 1, an unreadable reply or a failed request repeats
                        // the same index, so the chain moves on only after the server accepts the
                        // number.
                        if (new JSONObject(response).getInt("Result") == 1) {
                            /**
                             * 사용자의 포인트 업데이트
                             */
                            LogPointManager pointManager = new LogPointManager();
                            pointManager.requestHttpClient(app.KstarLoggedInMemberEmail, LogPointManager.INVITE_REQ);
                            pointManager.setOnPointManagerResponse(new LogPointManager.LogPointManagerResponse() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(JSONArray jsonArray, int statusCode) {

                                    try {
                                        // For each element of the point reply the chain calls
                                        // index + 1 whatever its result; it also moves on when the
                                        // point reply fails or cannot be read.
                                        if (jsonArray != null) {
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                if (jsonArray.getJSONObject(j).getInt("result") == 1) {
                                                    registerPhoneNumberToServer(index + 1, numberSize);
                                                } else {
                                                    registerPhoneNumberToServer(index + 1, numberSize);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        registerPhoneNumberToServer(index + 1, numberSize);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    registerPhoneNumberToServer(index + 1, numberSize);
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                        } else {
                            registerPhoneNumberToServer(index, numberSize);
                        }

                    } catch (JSONException e) {
                        registerPhoneNumberToServer(index, numberSize);
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    registerPhoneNumberToServer(index, numberSize);
                }

                @Override
                public void onFinish() {
                }
            });
        } else {

            // Reached once index has passed the last number; the toast shows the size of
            // sendNumberList.
            DialogProgress.cancelProgress(mContext);
            Logging.show(getString(R.string.contact_send_complete) + "(" + sendNumberList.size() + getString(R.string.contact_people) + ")");
            ToastFactory.show(mContext, getString(R.string.contact_send_complete) + "(" + sendNumberList.size() + getString(R.string.contact_people) + ")", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 추가할 연락처 List에 Item 추가
     *
     * @param id
     * @param name
     * @param number
     */
    @SuppressLint("DefaultLocale")
    private void addContact(int id, String name, String number) {
        // Appends one contact to contactList and to the database only if it passes the current
        // search term, using the same rules as the search box; other-script names are added
        // without any check. Names that wordCheck places in none of the three kinds are dropped
        // from both.
        boolean isAdd = false;

        switch (ContryWord.wordCheck(name)) {
            case ContryWord.ENGLISH_WORD:
                // With a null or blank term, every English name is kept.
                if (serchString != null && !"".equals(serchString.trim())) {
                    if (name.toLowerCase().contains(serchString.toLowerCase())) {
                        isAdd = true;
                    }
                } else {
                    isAdd = true;
                }

                if (isAdd) {
                    contactList.add(new Contact(id, name, number));
                    // Called from doInBackground between its beginTransaction and endTransaction
                    // calls, so these inserts fall inside that transaction.
                    ContactDBManager.getInstance().insertContactItem(id, name, number);
                }
                break;
            case ContryWord.HANGUL_WORD:
                if (serchString != null && !"".equals(serchString.trim())) {
                    String iniName = HangulUtils.getHangulInitialSound(name, serchString);

                    if (iniName.indexOf(serchString) >= 0) {
                        isAdd = true;
                    }
                } else {
                    isAdd = true;
                }

                if (isAdd) {
                    contactList.add(new Contact(id, name, number));
                    ContactDBManager.getInstance().insertContactItem(id, name, number);
                }
                break;
            case ContryWord.OTHER_WORD:
                contactList.add(new Contact(id, name, number));
                ContactDBManager.getInstance().insertContactItem(id, name, number);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the selection of the tapped row. It looks the row up in contactList, or in serchList
     * while a search term is set, and then finds its flag in selectList by contact id. Header
     * rows, whose names contain %%, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logging.show("onItemClick position : " + position);

        if (serchString == null) {
            if (!contactList.get(position).getName().contains("%%")) {
                for (int j = 0; j < selectList.size(); j++) {
                    // Only the first flag with a matching id is toggled; the break stops the scan
                    // there.
                    if (contactList.get(position).get_id() == selectList.get(j).get_id()) {
                        if (selectList.get(j).getSelected() == 1) {
                            selectList.set(j, new SelectCheck(selectList.get(j).get_id(), 0));
                            dAdapter.notifyDataSetChanged();
                        } else {
                            selectList.set(j, new SelectCheck(selectList.get(j).get_id(), 1));
                            dAdapter.notifyDataSetChanged();
                        }

                        break;
                    }
                }
            }
        } else {
            if (!serchList.get(position).getName().contains("%%")) {
                for (int j = 0; j < selectList.size(); j++) {
                    if (serchList.get(position).get_id() == selectList.get(j).get_id()) {
                        if (selectList.get(j).getSelected() == 1) {
                            selectList.set(j, new SelectCheck(selectList.get(j).get_id(), 0));
                            dAdapter.notifyDataSetChanged();
                        } else {
                            selectList.set(j, new SelectCheck(selectList.get(j).get_id(), 1));
                            dAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }

        // Recounting after each tap switches between the title and the selection bar.
        isCheckedCheck();
    }

    /**
     * Counts flags set to 1 and switches the header bar. With at least one, the count text and the
     * cancel and send buttons are shown and whole-select is hidden; with none, the count text and
     * both buttons are hidden and the title is shown. E.g. two selected rows show 2 followed by
     * the contact_people_selected text.
     */
    private void isCheckedCheck() {
        boolean isChecked = false;
        int selectedNumber = 0;
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i).getSelected() == 1) {
                selectedNumber++;
                isChecked = true;
            }
        }

        if (isChecked && selectedNumber != 0) {
            findViewById(R.id.selectedStateTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.selectTitleTextView).setVisibility(View.GONE);
            findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
            findViewById(R.id.sendButton).setVisibility(View.VISIBLE);
            findViewById(R.id.wholeSelectButton).setVisibility(View.GONE);

            findViewById(R.id.cancelButton).setEnabled(true);

            ((TextView) findViewById(R.id.selectedStateTextView)).setText(selectedNumber + " " + getString(R.string.contact_people_selected));
        }

        if (!isChecked) {
            findViewById(R.id.selectedStateTextView).setVisibility(View.GONE);
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
            findViewById(R.id.sendButton).setVisibility(View.GONE);
            findViewById(R.id.selectTitleTextView).setVisibility(View.VISIBLE);

            findViewById(R.id.cancelButton).setEnabled(false);
        }
    }

    /**
     * Linear search returning the contactList position of the first row with the given id, or -1
     * when no row has it; all header rows share id 0.
     */
    private int findContactsIndex(int id) {
        int index = -1;
        for (int i = 0; i < contactList.size(); i++) {
            if (id == contactList.get(i).get_id()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * ListView Adapter
     */
    private class CallListAdapter extends BaseAdapter {
        /**
         * A reference to the list passed in, contactList or serchList, not a copy; getView reads
         * it by position.
         */
        private ArrayList<Contact> setContactList = null;

        /**
         * Holds the row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            public RelativeLayout rowLayout = null;
            public ImageView listDivier = null;
            public TextView nameTextView = null;
            public TextView phoneNumberTextView = null;
            public TextView choTextView = null;
            public ImageView choImageView = null;
            public ToggleButton selectToggleButton = null;
        }

        public CallListAdapter(ArrayList<Contact> conList) {
            setContactList = conList;
        }

        @Override
        public int getCount() {
            return setContactList.size();
        }

        @Override
        public Contact getItem(int position) {
            return setContactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; rows are told apart by position and contact id, not by this value.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Contact item = (Contact) getItem(position);
            final ViewHolder holder;

            // A recycled row keeps its holder from setTag; every visibility is set again below,
            // because the recycled row may have shown a header before.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_select_row, null, false);
                holder = new ViewHolder();
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rowLayout);
                holder.listDivier = (ImageView) convertView.findViewById(R.id.selectListDivider);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.phoneNumberTextView = (TextView) convertView.findViewById(R.id.phoneNumberTextView);
                holder.choTextView = (TextView) convertView.findViewById(R.id.choTextView);
                holder.choImageView = (ImageView) convertView.findViewById(R.id.choImageView);
                holder.selectToggleButton = (ToggleButton) convertView.findViewById(R.id.selectToggleButton);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Names containing %% are header rows: they show only the initial with %% removed,
            // with no number, toggle or divider.
            if (!setContactList.get(position).getName().contains("%%")) {
                holder.nameTextView.setVisibility(View.VISIBLE);
                holder.nameTextView.setText(item.getName());

                holder.phoneNumberTextView.setVisibility(View.VISIBLE);
                holder.phoneNumberTextView.setText(item.getNumber());

                holder.choImageView.setVisibility(View.GONE);
                holder.choTextView.setVisibility(View.GONE);

                // The divider is hidden on a contact directly under a header and shown otherwise,
                // including on the first row.
                if (position >= 1) {
                    if (setContactList.get(position - 1).getName().contains("%%")) {
                        holder.listDivier.setVisibility(View.GONE);
                    } else {
                        holder.listDivier.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.listDivier.setVisibility(View.VISIBLE);
                }

                holder.selectToggleButton.setVisibility(View.VISIBLE);
                // The toggle's look comes from the flag with this contact's id, since this list
                // may be serchList, whose positions differ from selectList's.
                for (int i = 0; i < selectList.size(); i++) {
                    if (item.get_id() == selectList.get(i).get_id()) {
                        if (selectList.get(i).getSelected() == 1) {
                            holder.selectToggleButton.setBackgroundResource(R.drawable.contact_toggle_on);
                        } else {
                            holder.selectToggleButton.setBackgroundResource(R.drawable.contact_toggle_off);
                        }
                        break;
                    }
                }

                final ToggleButton selectButton = holder.selectToggleButton;
                // The listener is replaced on every bind so a recycled toggle acts on the contact
                // now shown.
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < selectList.size(); i++) {
                            if (item.get_id() == selectList.get(i).get_id()) {
                                if (selectList.get(i).getSelected() == 1) {
                                    selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 0));
                                    selectButton.setBackgroundResource(R.drawable.contact_toggle_off);
                                } else {
                                    selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 1));
                                    selectButton.setBackgroundResource(R.drawable.contact_toggle_on);
                                }
                                break;
                            }
                        }

                        // Called so the selection bar follows a tap on the toggle just as it
                        // follows a tap on the row.
                        isCheckedCheck();
                    }
                });
            } else {
                holder.choImageView.setVisibility(View.VISIBLE);
                holder.choTextView.setVisibility(View.VISIBLE);
                holder.choTextView.setText(item.getName().replace("%%", ""));
                holder.nameTextView.setVisibility(View.GONE);
                holder.phoneNumberTextView.setVisibility(View.GONE);
                holder.selectToggleButton.setVisibility(View.GONE);
                holder.listDivier.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * 연락처 백그라운드로 받아오기
     */
    private class GetContactData extends AsyncTask<Void, Integer, Integer> {
        /**
         * Runs on the UI thread before the read: shows the progress bar and empties contactList so
         * the reload starts from nothing.
         */
        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            if (contactList != null && contactList.size() > 0) {
                contactList.clear();
            }
            // Searching waits for the read, which appends to the lists the search walks.
            findViewById(R.id.serchEditText).setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Unlike onCreate, this reads all contacts and skips those without a phone number
            // inside the loop; the order is the same localized name order.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

            Logging.show("cursor size : " + cursor.getCount());

            // With no contacts, the task returns null and leaves selectList as it was.
            if (cursor.getCount() > 0) {
                int i = 0;
                int curCount = 0;
                String id = null;
                String name = null;
                String number = null;
                String tempChar = null;

                // Moves to the first row before the loop; each pass ends with moveToNext, so pass
                // i reads row i.
                cursor.moveToNext();
                // All inserts of this read, header rows included, run between beginTransaction and
                // the endTransaction after the loop.
                ContactDBManager.getInstance().beginTransaction();
                for (i = 0; i < cursor.getCount(); i++) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    number = null;

                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        // When a contact has several numbers, the loop keeps the last one the
                        // query returns.
                        Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        while (pCur.moveToNext()) {
                            number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        pCur.close();

                        Logging.show("id : " + id + "  name : " + name + " phoneNumber : " + number);

                        // Header rows are built as in onCreate, but here they are also written to
                        // the database with id 0 and a null number.
                        if (serchString == null) {
                            // A null tempChar means no English or Hangul name has been seen yet,
                            // so the next such name opens the first header.
                            if (tempChar == null) {
                                switch (ContryWord.wordCheck(name)) {
                                    case ContryWord.ENGLISH_WORD:
                                        char engChar[] = {name.charAt(0)};
                                        String engStr = new String(engChar);
                                        tempChar = engStr;

                                        contactList.add(new Contact(0, "%%" + engStr, null));
                                        ContactDBManager.getInstance().insertContactItem(0, "%%" + engStr, null);
                                        break;
                                    case ContryWord.HANGUL_WORD:
                                        char uniVal = (char) (name.charAt(0) - 0xAC00);

                                        char cho = (char) (((uniVal - (uniVal % 28)) / 28) / 21);
                                        char korChar = (char) (cho + 0x1100);
                                        char hanChar[] = {korChar};
                                        String hanStr = new String(hanChar);

                                        tempChar = hanStr;
                                        contactList.add(new Contact(0, "%%" + hanStr, null));
                                        ContactDBManager.getInstance().insertContactItem(0, "%%" + hanStr, null);
                                        break;
                                    default:
                                        break;
                                }
                            }/**
                             * 초성 View 생성
                             */
                            else {
                                switch (ContryWord.wordCheck(name)) {
                                    case ContryWord.ENGLISH_WORD:
                                        char engChar[] = {name.charAt(0)};
                                        String engStr = new String(engChar);

                                        if (tempChar != null && !tempChar.equals(engStr)) {
                                            contactList.add(new Contact(0, "%%" + engStr, null));
                                            ContactDBManager.getInstance().insertContactItem(0, "%%" + engStr, null);
                                        }

                                        tempChar = engStr;

                                        break;
                                    case ContryWord.HANGUL_WORD:
                                        char uniVal = (char) (name.charAt(0) - 0xAC00);

                                        char cho = (char) (((uniVal - (uniVal % 28)) / 28) / 21);
                                        char korChar = (char) (cho + 0x1100);
                                        char hanChar[] = {korChar};
                                        String hanStr = new String(hanChar);

                                        if (tempChar != null && !tempChar.equals(hanStr)) {
                                            contactList.add(new Contact(0, "%%" + hanStr, null));
                                            ContactDBManager.getInstance().insertContactItem(0, "%%" + hanStr, null);
                                        }
                                        tempChar = hanStr;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }/**
                         * 검색어가 있으면 초성은 무시하고 리스트 검색어 리스트를 만든다.
                         */

                        addContact(Integer.parseInt(id), name, number);
                    }
                    cursor.moveToNext();
                    // curCount counts every row read, including those without a phone number, and
                    // is the task's result.
                    curCount++;
                }

                ContactDBManager.getInstance().endTransaction();

                // selectList is rebuilt to match the new contactList on the worker thread, before
                // onPostExecute rebinds the adapter.
                if (selectList.size() > 0) {
                    selectList.clear();
                }

                for (i = 0; i < contactList.size(); i++) {
                    selectList.add(new SelectCheck(contactList.get(i).get_id(), 0));
                }

                return curCount;
            } else {
                return null;
            }
        }

        /**
         * Back on the UI thread: re-enables search, shows the title with contactCount from
         * onCreate rather than the task result, binds the adapter to contactList and offers the
         * invite dialog as the cached path does.
         */
        @Override
        protected void onPostExecute(Integer result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.serchEditText).setEnabled(true);
            ((TextView) findViewById(R.id.selectTitleTextView)).setText(getString(R.string.title_contact) + "(" + contactCount + ")");

            // contactCount, not the number of rows loaded, decides between the list and the empty
            // message.
            if (contactCount > 0) {
                findViewById(R.id.nothingContactText).setVisibility(View.GONE);
                findViewById(R.id.listView).setVisibility(View.VISIBLE);

                if (dAdapter != null) {
                    dAdapter = null;
                }

                dAdapter = new CallListAdapter(contactList);
                ((ListView) findViewById(R.id.listView)).setAdapter(null);
                ((ListView) findViewById(R.id.listView)).setAdapter(dAdapter);
                dAdapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.nothingContactText).setVisibility(View.VISIBLE);
                findViewById(R.id.listView).setVisibility(View.GONE);
            }

            if (LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_DIALOG_INVITE)) {
                DialogOneTime dialogOneTime = new DialogOneTime(mContext, null, mContext.getString(R.string.dialog_invite_intro_state), true, mContext.getString(R.string.dialog_invite_intro_button_text), true);
                dialogOneTime.show();
                dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {
                    @Override
                    public void onConfirmClick() {
                        LocalStore.saveBoolean(mContext, LocalStore.KEY_DIALOG_INVITE, false);
                    }

                    @Override
                    public void onCloseClick() {
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");  // Flurry 분석 시작
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this); // Flurry 분석 종료
    }

    @Override
    protected void onDestroy() {
        // Removes the SENT_SMS_ACTION receiver registered in onCreate; sends that report back
        // after this are no longer counted or sent to the server.
        unregisterReceiver(sentReceiver);
        super.onDestroy();
    }
}
