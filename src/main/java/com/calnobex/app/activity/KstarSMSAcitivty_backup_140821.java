/*
 * Shows the phone's contacts in a selectable list with initial-letter header rows and live search,
 * sends an invitation SMS to each selected number, and reports each successfully sent number to a
 * server. onCreate either rebuilds the list from the local contact DB, when its row count equals
 * the phone's count, or runs GetContactData to re-read the phone and refill the DB. contactList,
 * serchList and selectList are shared by the adapter, the click handlers and the send flow.
 * selectList must stay index-parallel to contactList, because the send button maps a selected
 * index straight back to contactList. Sending runs on a worker thread, and the SENT_SMS_ACTION
 * receiver drives the per-number server calls and the closing progress and toast.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * Activity that backs the contact picker; it is also the list's item-click listener, so
 * onItemClick receives taps on whole rows.
 */
public class KstarSMSAcitivty_backup_140821 extends Activity implements OnItemClickListener{

	private CalnoBexApplication app = null;
	private Context mContext = null;
	
	/**
	 * Rebuilt whenever the shown list switches between contactList and serchList; the old adapter
	 * is simply dropped.
	 */
	private CallListAdapter dAdapter = null;
	private BroadcastReceiver sentReceiver = null;
	/**
	 * Holds both real contacts and header rows; a header row is a Contact with id 0, a name of
	 * "%%" plus one initial character, and a null number.
	 */
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	/**
	 * Filtered copy of contactList while a search string is entered; each row keeps its original
	 * id, so selection state keyed by id survives filtering.
	 */
	private ArrayList<Contact> serchList = new ArrayList<Contact>();
	/**
	 * Numbers of the selected contacts, in contactList order, captured when the user confirms
	 * sending; the receiver looks a sent number up here to find its index.
	 */
	private ArrayList<String> sendNumberList = new ArrayList<String>();
	/**
	 * One entry per contactList row at the same index (headers included, with id 0), flag 1 when
	 * selected and 0 otherwise.
	 */
	private ArrayList<SelectCheck> selectList = new ArrayList<SelectCheck>();
	private LayoutInflater inflater = null;
	/**
	 * Null means no search is active; onItemClick, header insertion and the adapter choice all
	 * branch on this.
	 */
	private String serchString = null;
	private ContentResolver cr = null;
	/**
	 * Stays -1 until onCreate counts the phone contacts that have a phone number; the title and
	 * the empty-list view both use this count.
	 */
	private int contactCount = -1;
	
	// 전송할 메시지 타입
	private final String TYPE_PHONE_MESSAGE = "message";
	private final String TYPE_KAKAO_MESSAGE = "kakao";
	
	// 전송할 콘텐트 사이즈
	private int sendSize = 0;
	/**
	 * sendTryCnt counts sendTextMessage calls on the worker thread, and sendSucessCnt counts
	 * RESULT_OK broadcasts; both are reset at the start of each sendSMS and compared with sendSize
	 * to pick the completion toast.
	 */
	private int sendTryCnt = 0;
	private int sendSucessCnt = 0;
	
	/**
	 * Sets up the layout, loads the contact list (from the DB or in the background), and wires
	 * search, send, cancel and the SMS result receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_backup_140821);
		
		FlurryAgent.logEvent("activity_send_sms");

		app = (CalnoBexApplication) getApplication();
		mContext = this;

		// 연락처 로컬 DB 폴더를 만든다.
		FileManager fm = new FileManager();
		// The local contact DB lives under this folder, so it is created before ContactDBManager
		// is queried.
		fm.createFolder(Config.CONTACT_LOCAL_DB_FILE_DIR);
		cr = getContentResolver();
		inflater = getLayoutInflater();
		
		// 연락처 전체 갯수를 먼저 쿼리
		Cursor cursor = cr.query(Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER, null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		// The selection HAS_PHONE_NUMBER matches only contacts whose column is non-zero, so this
		// count is what the DB count is compared against and what the title shows.
		contactCount = cursor.getCount();

		Logging.show("cursor.getCount() : " + cursor.getCount()
				+ "  " + ContactDBManager.getInstance().getCountContactList());
		
		// 로컬 DB에 저장되어 있는 갯수와 폰에서 조회한 갯수가 같으면
		// 기존 DB에서 정보를 가지고 온다.
		if(contactCount == ContactDBManager.getInstance().getCountContactList()) {
			// Cached rows come back in stored order; header rows are rebuilt from the first
			// character of each name as the loop walks them.
			ArrayList<Contact> tmpContactList = ContactDBManager.getInstance().getListContactAllData();

			String tempChar = null;
			for(int i = 0 ; i < tmpContactList.size(); i++) {

				int id = tmpContactList.get(i).get_id();
				String name = tmpContactList.get(i).getName();
				String number = tmpContactList.get(i).getNumber();

				// 개츨검색 중일때는 구분자 셋팅하지 않음
				if(serchString == null) {
					// The first row always opens a group, so it gets a header without comparing
					// against a previous initial.
					if( i == 0) {
						switch(ContryWord.wordCheck(name)) {
						case ContryWord.ENGLISH_WORD:
							char[] eCho = { name.charAt(0) };
							String tempECHO = new String(eCho);
							tempChar = tempECHO;
							contactList.add(new Contact(0, "%%" + tempECHO, null));
							break;

						case ContryWord.HANGUL_WORD:

							// 한글 첫 글자의 초성을 구한다.
							final int KOR_START = 44032;
							// Hangul syllables start at 44032 (U+AC00) and are laid out as initial
							// × 21 medials × 28 finals. For '나' (45208): code 1176, 1176 % 28 = 0,
							// 1176 / 28 = 42, 42 / 21 = 2, and 0x1100 + 2 gives the jamo 'ᄂ'.
							int code = (char) (name.charAt(0) - KOR_START);
							int cho = (code - (code % 28)) / 28 / 21;
							char[] tempCho = { (char) (0x1100 + cho) };
							String tempH = new String(tempCho);

							tempChar = tempH;
							contactList.add(new Contact(0, "%%" + tempH, null));
							break;

						default:
							break;
						}//END SWITCH

					} else {

						// For later rows a header is added only when the initial differs from the
						// previous row's initial, so a sorted list gets one header per initial.
						switch(ContryWord.wordCheck(name)) {
						case ContryWord.ENGLISH_WORD:
							char[] eCho = { name.charAt(0) };
							String tempECHO = new String(eCho);
							if(tempChar != null && !tempChar.equals(tempECHO)) {
								contactList.add(new Contact(0, "%%" + tempECHO, null));
							}
							tempChar = tempECHO;

							break;

						case ContryWord.HANGUL_WORD:

							final int KOR_START = 44032;
							int code = (char) (name.charAt(0) - KOR_START);
							int cho = (code - (code % 28)) / 28 / 21;
							char[] tempCho = { (char) (0x1100 + cho) };
							String tempH = new String(tempCho);

							if(tempChar != null && !tempChar.equals(tempH)) {
								contactList.add(new Contact(0, "%%" + tempH, null));
							}
							tempChar = tempH;

							break;

						default:
							break;
						} // END SWITCH();
					}
				}//End if(serchString == null)

				contactList.add(new Contact(id, name, number));
			}//End for(int i = 0 ; i < tmpContactList.size(); i++)


			// Selection state is rebuilt to match the new contactList row for row, with nothing
			// selected.
			if(selectList.size() > 0) {
				selectList.clear();
			}

			for(int i = 0 ; i < contactList.size(); i++) {
				// 처음 초기화는 전부 안골라진걸로
				selectList.add(new SelectCheck(contactList.get(i).get_id(), 0));
			}

			// 타이틀에 연락처 갯수를 출력한다.
			((TextView)findViewById(R.id.selectTitleTextView)).setText(getString(R.string.title_contact) + "(" +
					contactCount + ")");

			// Uses the phone-side count rather than contactList.size(), which also includes header
			// rows.
			if(contactCount > 0) {
				findViewById(R.id.nothingContactText).setVisibility(View.GONE);
				findViewById(R.id.listView).setVisibility(View.VISIBLE);

				if(dAdapter != null) {
					dAdapter = null;
				}
				// Clearing the adapter first forces the ListView to drop its old rows before
				// binding the new list.
				dAdapter = new CallListAdapter(contactList);
				((ListView)findViewById(R.id.listView)).setAdapter(null);
				((ListView)findViewById(R.id.listView)).setAdapter(dAdapter);
				dAdapter.notifyDataSetChanged();

			} else {
				findViewById(R.id.nothingContactText).setVisibility(View.VISIBLE);
				findViewById(R.id.listView).setVisibility(View.GONE);
			}

			// The intro dialog keeps appearing until the user confirms it; only onConfirmClick
			// stores false, and closing leaves the flag at its default of true.
			if(LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_DIALOG_INVITE)) {
				DialogOneTime dontTouch =
						new DialogOneTime(mContext
						, null, 
						mContext.getString(R.string.dialog_invite_intro_state),
						true, 
						mContext.getString(R.string.dialog_invite_intro_button_text), true);
				dontTouch.show();

				dontTouch.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {
					
					@Override
					public void onConfirmClick() {
						LocalStore.saveBoolean(mContext, LocalStore.KEY_DIALOG_INVITE, false);
					}
					
					@Override
					public void onCloseClick() {
					}
				});
			}
			//  만약 로컬 DB에 저장되어 있는 갯수와 맞지 않으면 새로 요청한다.
		} else {
			// 전에 저장되었던 contact도 한번 지우고 다시 저장한다.
			if(ContactDBManager.getInstance().deleteContactTableList()) {
				// The fresh load runs only if the old table was deleted, so stale rows are never
				// mixed with the new ones.
				GetContactData gData = new GetContactData();
				gData.execute();
			}
		}


		// 리스트에 클릭 이벤트를 셋팅한다.
		((ListView)findViewById(R.id.listView)).setOnItemClickListener(this);

		// 서치 검색 에딧 텍스트 리스너를 설정한다.
		((EditText)findViewById(R.id.serchEditText)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Filters on every edit; an empty field restores the full list, and both paths refresh
			// the selection bar afterwards.
			@Override
			public void afterTextChanged(Editable s) {
				// serchString is set before filtering, so onItemClick starts indexing into
				// serchList as soon as it is bound.
				if(s.toString().length() > 0) {
					serchString = s.toString();
					if(serchList != null && serchList.size() > 0 ) {
						serchList.clear();
					}

					boolean isAdd;
					for(int i = 0 ; i < contactList.size() ; i ++) {
						isAdd = false;
						// English and other names match on a case-insensitive substring, and
						// Hangul names match against the string HangulUtils.getHangulInitialSound
						// returns for the query. For example, "al" matches "Alice".
						switch(ContryWord.wordCheck(contactList.get(i).getName())) {
						case ContryWord.ENGLISH_WORD:
							if(serchString != null && !"".equals(serchString.trim())) {
								if(contactList.get(i).getName().toLowerCase().contains(serchString.toLowerCase())) {
									isAdd = true;
								}
							} else { 
								isAdd = true;
							}

							if(isAdd) {
								serchList.add(new Contact(contactList.get(i).get_id(), 
										contactList.get(i).getName(), contactList.get(i).getNumber()));
							}
							break;

						case ContryWord.HANGUL_WORD:
							if(serchString != null && !"".equals(serchString.trim())) {
								// The helper receives both the name and the query, and a match is
								// any occurrence of the query in its result.
								String iniName = HangulUtils.getHangulInitialSound(contactList.get(i).getName(), serchString);
								if(iniName.indexOf(serchString) >= 0) {
									isAdd = true;
								}
							}else {
								isAdd = true;
							}

							if(isAdd) {
								serchList.add(new Contact(contactList.get(i).get_id(), 
										contactList.get(i).getName(), contactList.get(i).getNumber()));
							}
							break;

						case ContryWord.OTHER_WORD:
							if(serchString != null && !"".equals(serchString.trim())) {
								if(contactList.get(i).getName().toLowerCase().contains(serchString.toLowerCase())) {
									isAdd = true;
								}
							} else { 
								isAdd = true;
							}

							if(isAdd) {
								serchList.add(new Contact(contactList.get(i).get_id(), 
										contactList.get(i).getName(), contactList.get(i).getNumber()));
							}
							break;

						default:
							break;
						}
					}
					
					if(dAdapter != null) {
						dAdapter = null;
					}		
					// Binds the filtered list; the positions reported to onItemClick now refer to
					// serchList.
					dAdapter = new CallListAdapter(serchList);
					((ListView)findViewById(R.id.listView)).setAdapter(null);
					((ListView)findViewById(R.id.listView)).setAdapter(dAdapter);
					dAdapter.notifyDataSetChanged();

					// Refreshes the selected count, because selections made before the search are
					// still stored in selectList.
					isCheckedCheck();
				}

				else { // 검색값이 없는 경우 기존 연락처 다시 출력한다.
					// Clearing serchString switches onItemClick and header handling back to
					// contactList.
					serchString = null;
					if(dAdapter != null) {
						dAdapter = null;
					}

					dAdapter = new CallListAdapter(contactList);
					((ListView)findViewById(R.id.listView)).setAdapter(null);
					((ListView)findViewById(R.id.listView)).setAdapter(dAdapter);
					dAdapter.notifyDataSetChanged();

					isCheckedCheck();
				}
			}
		});

		// Asks for confirmation, then sends to every selected contact; "no" cancels and clears all
		// selections.
		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFactory dialog = new DialogFactory(mContext
						, mContext.getString(R.string.dialog_notice)
						, getString(R.string.contact_send_question)
						, DialogFactory.DIALOG_YES_NO);

				dialog.show();
				dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {

					@Override
					public void onPostiveClick() {
						// 보낼 전화번호 추출
						if(sendNumberList != null && sendNumberList.size() > 0 ) {
							// Cleared first so numbers from an earlier send are not resent.
							sendNumberList.clear();
						}

						// Relies on selectList index i matching contactList index i. Header rows
						// have flag 0, so their null numbers are never collected.
						for(int i = 0 ; i < selectList.size() ; i++) {
							if(selectList.get(i).getSelected() == 1) {
								sendNumberList.add(contactList.get(i).getNumber());
							}
						}

						if(sendNumberList.size() > 0) {
							sendSMS(sendNumberList);
						} else {
							ToastFactory.show(getBaseContext(), getString(R.string.contact_select_people), Toast.LENGTH_SHORT);
						}
					}

					// Declining to send is treated like the cancel button: every selection is
					// reset.
					@Override
					public void onNegativeClick() {
						ToastFactory.show(getBaseContext(), getString(R.string.contact_send_canceled), Toast.LENGTH_SHORT);
						cancelSendMessage();
					}

					@Override
					public void onNeutralClick() {
					}
				});

			}
		});

		// 연락처 전송 취소 버튼 이벤트
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

			// Cancels the selection without sending.
			@Override
			public void onClick(View v) {
				cancelSendMessage();
			}
		});


		// Receives the sent-status broadcast for each SMS; the action matches the Intent built in
		// sendSMS, and onDestroy unregisters this receiver.
		registerReceiver(sentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Logging.show("SMS onReceiver : " + intent.getAction());
				Logging.show("getResultCode() : " + getResultCode());
				// Error codes fall through to RESULT_ERROR_NO_SERVICE, so each failure logs its
				// own line (and the lines of the cases below it), then closes the progress dialog
				// and shows a failure toast.
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					sendSucessCnt++;
					// The index passed on is the 1-based position of the sent number in
					// sendNumberList; registerPhoneNumberToServerV2 subtracts 1 to read it back.
					Logging.show("send message to " + intent.getStringExtra("number") + " RESULT_OK");
					// 전송 성공한 번호를 서버에 등록한다.
					registerPhoneNumberToServerV2(sendNumberList.indexOf(intent.getStringExtra("number")) + 1);
					break;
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
				}
			}
		}, new IntentFilter("SENT_SMS_ACTION"));

	}

	/**
	 * Resets every selection to 0, restores the full list and the title bar, and empties the
	 * search field.
	 */
	private void cancelSendMessage() {
		if(selectList.size() > 0) {
			selectList.clear();
		}

		for(int i = 0 ; i < contactList.size(); i++) {
			// 처음 초기화는 전부 안골라진걸로
			selectList.add(new SelectCheck(contactList.get(i).get_id(), 0));
		}

		serchString = null;
		if(dAdapter != null) {
			dAdapter = null;
		}

		// The full list is bound again because the user may have been viewing search results.
		dAdapter = new CallListAdapter(contactList);
		((ListView)findViewById(R.id.listView)).setAdapter(null);
		((ListView)findViewById(R.id.listView)).setAdapter(dAdapter);
		dAdapter.notifyDataSetChanged();
		findViewById(R.id.selectedStateTextView).setVisibility(View.GONE);
		findViewById(R.id.selectTitleTextView).setVisibility(View.VISIBLE);
		findViewById(R.id.cancelButton).setVisibility(View.GONE);
		findViewById(R.id.sendButton).setVisibility(View.GONE);

		((EditText)findViewById(R.id.serchEditText)).setText("");
	}

	/**
	 * Sends one invitation SMS per number on a background thread, 500 ms apart, while a progress
	 * dialog is shown.
	 */
	private void sendSMS(final ArrayList<String> sendList)
	{
		// Records the target count so the server callbacks can tell whether every message
		// succeeded.
		sendSize = sendList.size();

		final Intent sendIntent = new Intent("SENT_SMS_ACTION");
		Intent deliveryIntent = new Intent("DELIVERED_SMS_ACTION");

		// One delivery PendingIntent is shared by all messages; only the sent-status intents are
		// made per number.
		final PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, 0);

		// Counters are reset before the thread starts, so the callbacks of this batch count from
		// zero.
		sendTryCnt = 0;
		sendSucessCnt = 0;
		
		DialogProgress.showProgress(mContext);

		new Thread() {
			public void run() {
				for(int i = 0 ; i < sendList.size() ; i ++) {
					// The same Intent object is reused, but each PendingIntent gets request code
					// i, so it is a separate PendingIntent; FLAG_UPDATE_CURRENT writes the current
					// number's extra into it, and the receiver can read which number was sent.
					sendIntent.putExtra("number", sendList.get(i));
					PendingIntent mPI = PendingIntent.getBroadcast(KstarSMSAcitivty_backup_140821.this, i,
							sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);


					// The text is the invitation string, the logged-in member's referral code in
					// brackets, and the market URL, each on its own line.
					SmsManager.getDefault().sendTextMessage(sendList.get(i), null, 
							getString(R.string.sms_send_message) + "\n"
									+ "[ " + app.KstarLoggedInMemberReferralCode + " ]"
							+ "\n" + getString(R.string.app_market_url)
							, mPI, deliverPI);
			
					sendTryCnt++;
			
					Logging.show("Send!!! " + sendList.get(i) + " 에게");
			
					try {
						// The sleep paces the sends 500 ms apart; an interrupt is only logged, and
						// the loop moves on to the next number.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Logging.show("InterruptedException e : " + e.toString());
					}
				}
			}
		}.start();
	}

	// V2를 이용하면 하나의 문자메시지씩 처리해야됨
	private void registerPhoneNumberToServerV2(final int index)
	{
		// Reports one successfully sent number to the server; index is 1-based, so
		// sendNumberList.get(index - 1) is the number that was just sent.
		AllAsyncHttpClient asyncClient = new AllAsyncHttpClient();
		
		asyncClient.requestHttpClient(RequestUrl.setInvitationNumber(
				app.KstarLoggedInMemberEmail
				, TYPE_PHONE_MESSAGE
				, sendNumberList.get(index - 1)
				, app.KstarLoggedInMemberReferralCode));
		
		// The listener is attached after the request call, so the response handling depends on
		// AllAsyncHttpClient invoking it later.
		asyncClient.setOnAllResponse(new AllAsyncHttpClient.AllResponse() {
			
			@Override
			public void onSuccess(String response) {
				// The progress dialog closes on the first server response, even if other messages
				// of the batch are still going.
				DialogProgress.cancelProgress(mContext);
				try {
					Logging.show("" + new JSONObject(response).getInt("Result"));
					if(new JSONObject(response).getInt("Result") == 1) {
						Logging.show("Server Request Invitation Message number : " + sendNumberList.get(index - 1));
						// The full count is shown when the success count equals the batch size.
						// Otherwise it shows success / tried; for example, with 3 tried and 2
						// confirmed so far the toast reads "(2 / 3 …)".
						if(sendSucessCnt == sendSize) {
							ToastFactory.show(mContext, getString(R.string.contact_send_complete) + "(" 
									+ sendNumberList.size() 
									+ getString(R.string.contact_people) + ")", Toast.LENGTH_SHORT);
						} else {
							ToastFactory.show(mContext, getString(R.string.contact_send_complete) + "(" 
									+ sendSucessCnt 
									+ " / " + sendTryCnt
									+ getString(R.string.contact_people) + ")", Toast.LENGTH_SHORT);
						}
					} else {
						DialogProgress.cancelProgress(mContext);
					}
				} catch (JSONException e) {
					DialogProgress.cancelProgress(mContext);
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(mContext);
			}
			
			@Override
			public void onStart() {
			}
		});
	}
	
	/**
	 * Registers sendNumberList entries one at a time by recursion, from index up to numberSize,
	 * then shows a completion toast.
	 */
	private void registerPhoneNumberToServer(final int index, final int numberSize) {
		// Recursion ends at index == numberSize, which closes the progress dialog and reports the
		// total number.
		if(index < numberSize) {
			AllAsyncHttpClient asyncClient = new AllAsyncHttpClient();
			
			asyncClient.requestHttpClient(RequestUrl.setInvitationNumber(
					app.KstarLoggedInMemberEmail
					, TYPE_PHONE_MESSAGE
					, sendNumberList.get(index)
					, app.KstarLoggedInMemberReferralCode));
			
			asyncClient.setOnAllResponse(new AllAsyncHttpClient.AllResponse() {
				
				@Override
				public void onSuccess(String response) {
					try {
						Logging.show("" + new JSONObject(response).getInt("Result"));
						// A Result of 1 also logs an invite point for the member; any other
						// Result, a parse error, or a request failure retries the same index.
						if(new JSONObject(response).getInt("Result") == 1) {
							// Good
							LogPointManager pointManager = new LogPointManager();
							pointManager.requestHttpClient(app.KstarLoggedInMemberEmail, LogPointManager.INVITE_REQ);
							pointManager.setOnPointManagerResponse(new LogPointManager.LogPointManagerResponse() {
	
								@Override
								public void onSuccess(JSONArray responseJsonArray, int responseCode) {
									try {
										if(responseJsonArray != null) {
											// The next number is requested for each element of the
											// point response, whichever result it holds.
											for(int i = 0 ; i < responseJsonArray.length() ; i++) {
												if(responseJsonArray.getJSONObject(i).getInt("result") == 1) {
													// 완전 성공
													registerPhoneNumberToServer(index + 1, numberSize);
												} else {
													// 실패해도 다음 번호로 진행
													registerPhoneNumberToServer(index + 1, numberSize);
												}
											}
										}
									} catch (Exception e) {
										// An exception while reading the point response also moves
										// on to the next number.
										registerPhoneNumberToServer(index + 1, numberSize);
									}
								}
	
								@Override
								public void onFinish() {
								}
	
								@Override
								public void onStart() {
								}
	
								@Override
								public void onFailure(Throwable e, String response) {
									// 수신자의 폰번호를 포인트 시스템에 적용하는 부분에서 에러가 발생하더라도 연락처 서버에 반영한다.
									registerPhoneNumberToServer(index + 1, numberSize);
								}
							});
						} else {
							registerPhoneNumberToServer(index, numberSize);
						}
					} catch (JSONException e1) {
						registerPhoneNumberToServer(index, numberSize);
					}
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onFailure(Throwable e, String response) {
					// A transport failure requests the same index again, with no retry limit.
					registerPhoneNumberToServer(index, numberSize);
				}
				
				@Override
				public void onStart() {
				}
			});
			
		} else {
			DialogProgress.cancelProgress(mContext);
			Logging.show(getString(R.string.contact_send_complete) + "(" 
					+ sendNumberList.size() 
					+ getString(R.string.contact_people) + ")");
			ToastFactory.show(mContext, getString(R.string.contact_send_complete) + "(" 
					+ sendNumberList.size() 
					+ getString(R.string.contact_people) + ")", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Adds one phone contact to contactList and the local DB, keeping it only if it matches the
	 * current search string, if there is one.
	 */
	@SuppressLint("DefaultLocale") 
	private void addContact(int id, String name, String number) {

		boolean isAdd = false;
		// English names match on a case-insensitive substring and Hangul names through
		// HangulUtils; names of any other kind are always added.
		switch(ContryWord.wordCheck(name)) {
		case ContryWord.ENGLISH_WORD:

			if(serchString != null && !"".equals(serchString.trim())) {

				if(name.toLowerCase().contains(serchString.toLowerCase())) {
					isAdd = true;
				}

			} else {
				isAdd =true;
			}

			if(isAdd) {
				contactList.add(new Contact(id, name, number));
				ContactDBManager.getInstance().insertContactItem(id, name, number);
			}

			break;

		case ContryWord.HANGUL_WORD:

			if(serchString != null && !"".equals(serchString.trim())) {
				String iniName = HangulUtils.getHangulInitialSound(name, serchString);
				if(iniName.indexOf(serchString) >= 0) {
					isAdd = true;
				}

			}else {
				isAdd = true;
			}

			if(isAdd) {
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
	 * Toggles the selection of the tapped row; header rows ignore taps.
	 */
	@Override 
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Logging.show("onItemClick position : " + position);
		// position indexes whichever list is bound: contactList when no search is active,
		// serchList otherwise.
		if(serchString == null) {
			// 초성 구분자 행은 선택하지 않는다.
			if(!contactList.get(position).getName().contains("%%")) {
				// The matching selectList entry is found by id and replaced with a new SelectCheck
				// holding the flipped flag; the first match wins, and the scan stops there.
				for(int i = 0 ; i < selectList.size() ; i++) {
					if(contactList.get(position).get_id() == selectList.get(i).get_id()) {
						if(selectList.get(i).getSelected() == 1) {
							selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 0));
							dAdapter.notifyDataSetChanged();
						} else {
							selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 1));
							dAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		} else {
			// Same toggle as above, but the row is read from serchList, so the id still leads back
			// to the full selection list.
			if(!serchList.get(position).getName().contains("%%")) {
				for(int i = 0 ; i < selectList.size() ; i++) {
					if(serchList.get(position).get_id() == selectList.get(i).get_id()) {
						if(selectList.get(i).getSelected() == 1) {
							selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 0));
							dAdapter.notifyDataSetChanged();
						} else {
							selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 1));
							dAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}

		}
		// Runs after every tap so the count and the send and cancel buttons follow the new state.
		isCheckedCheck();
	}

	/**
	 * Counts selected entries and swaps the title for "N selected" plus the send and cancel
	 * buttons, or restores the title when nothing is selected.
	 */
	private void isCheckedCheck() {
		boolean isChecked = false;
		int selectedNumber = 0;

		for(int i = 0 ; i < selectList.size() ; i++) {
			// 체크 된것을 체크 한다.
			if(selectList.get(i).getSelected() == 1) {
				selectedNumber++;
				isChecked = true;
			}
		}

		// For example, two selected entries show "2 " followed by the selected-people text.
		if(isChecked && selectedNumber != 0) {
			findViewById(R.id.selectedStateTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.selectTitleTextView).setVisibility(View.GONE);
			findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
			findViewById(R.id.sendButton).setVisibility(View.VISIBLE);
			findViewById(R.id.cancelButton).setEnabled(true);
			((TextView)findViewById(R.id.selectedStateTextView)).setText(selectedNumber + " "
					+ getString(R.string.contact_people_selected));
		} 

		if(!isChecked) {
			findViewById(R.id.selectedStateTextView).setVisibility(View.GONE);
			findViewById(R.id.cancelButton).setVisibility(View.GONE);
			findViewById(R.id.sendButton).setVisibility(View.GONE);
			findViewById(R.id.selectTitleTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.cancelButton).setEnabled(false);
		}
	}

	/**
	 * Linear search for the contactList position of a contact id; returns -1 when none matches.
	 * Header rows share id 0, so id 0 returns the first header.
	 */
	private int findContactsIndex(int id) {
		for(int i = 0 ; i < contactList.size() ; i++) {
			if(id == contactList.get(i).get_id()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws either a header row (initial only) or a contact row (name, number and toggle) for the
	 * list it was given; the toggle image comes from selectList.
	 */
	private class CallListAdapter extends BaseAdapter {
		private ArrayList<Contact> setContactList = null;
		/**
		 * Keeps the list by reference, so changes to the caller's list show up after
		 * notifyDataSetChanged.
		 */
		public CallListAdapter(ArrayList<Contact> contactList) {
			setContactList = contactList;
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
			// Every row reports id 0; clicks are handled by position, so row ids are not used.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Contact item = getItem(position);

			ViewHolder holder = null;
			// Views are recycled through ViewHolder, so every branch below must set each view's
			// visibility again.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.activity_select_row_backup_140821, null, false);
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

			// A "%%" in the name marks a header row.
			if(!setContactList.get(position).getName().contains("%%")) {
				holder.nameTextView.setVisibility(View.VISIBLE);
				holder.nameTextView.setText(item.getName());
				holder.phoneNumberTextView.setVisibility(View.VISIBLE);
				holder.phoneNumberTextView.setText(item.getNumber());
				holder.choImageView.setVisibility(View.GONE);
				holder.choTextView.setVisibility(View.GONE);
				// A contact row directly under a header hides its divider; the first row and rows
				// under other contacts show it.
				if(position >= 1) {
					if(setContactList.get(position - 1)
							.getName().contains("%%")) {
						holder.listDivier.setVisibility(View.GONE);
					} else {
						holder.listDivier.setVisibility(View.VISIBLE);
					}
				} else {
					holder.listDivier.setVisibility(View.VISIBLE);
				}
				holder.selectToggleButton.setVisibility(View.VISIBLE);
				
				// The toggle's on or off look is set by its background resource from the
				// selectList entry with the same id.
				for(int i = 0 ; i < selectList.size() ; i++) {
					if(item.get_id() == selectList.get(i).get_id()) {
						if(selectList.get(i).getSelected() == 1) {
							holder.selectToggleButton.setBackgroundResource(R.drawable.contact_toggle_on);
						} else {
							holder.selectToggleButton.setBackgroundResource(R.drawable.contact_toggle_off);
						}
						break;
					}
				}
				final ToggleButton selectButton = holder.selectToggleButton;
				
				// The listener is set again on each bind, because a recycled toggle may have held
				// another contact's listener.
				selectButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int i = 0 ; i < selectList.size() ; i++) {
							if(item.get_id() == selectList.get(i).get_id()) {
								if(selectList.get(i).getSelected() == 1) {
									selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 0));
									selectButton.setBackgroundResource(R.drawable.contact_toggle_off);
								} else {
									selectList.set(i, new SelectCheck(selectList.get(i).get_id(), 1));
									selectButton.setBackgroundResource(R.drawable.contact_toggle_on);
								}
								break;
							}
						}
						
						isCheckedCheck();
					}
				});
				
				
			} else {
				// Header rows show only the initial, with "%%" stripped, and hide the name,
				// number, toggle and divider.
				holder.choImageView.setVisibility(View.VISIBLE);
				holder.choTextView.setVisibility(View.VISIBLE);
				holder.choTextView.setText(item.getName().replace("%%", 
						""));
				holder.nameTextView.setVisibility(View.GONE);
				holder.phoneNumberTextView.setVisibility(View.GONE);
				holder.selectToggleButton.setVisibility(View.GONE);
				holder.listDivier.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById.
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
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");     // api key
	}

	@Override 
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	/**
	 * Unregisters the receiver registered in onCreate before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(sentReceiver);
		super.onDestroy();
	}

	/**
	 * Reads all phone contacts off the UI thread, rebuilds contactList with header rows, writes
	 * the same rows to the local DB, and resets the selections.
	 */
	private class GetContactData extends AsyncTask<Void, Integer, Integer> {

		// onPreExecute()는 작업 수행 전, 작업 스레드를 호출.
		@Override
		protected void onPreExecute() {
			// Shows the spinner and empties contactList so the background pass starts from
			// nothing.
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

			if(contactList != null && contactList.size() > 0) {
				contactList.clear();
			}
		}

		// 여기에서 백그라운드의 실제 작업을 수행.
		@Override
		protected Integer doInBackground(Void... params) {
			// 폰 연락처에서 정보 가져옴
			Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			// Unlike the count in onCreate, this query has no HAS_PHONE_NUMBER filter; rows
			// without a number are skipped inside the loop.
			Logging.show("cursor size : " + cursor.getCount());

			int i = 0;
			int count = 0;

			String tempChar = null;

			// An empty phone book skips the loop and returns null.
			if(cursor.getCount() > 0) {
				// Moves from before the first row onto the first row; the loop then advances once
				// at the end of each pass.
				cursor.moveToNext();

				// All inserts for this load happen inside one DB transaction, closed after the
				// loop.
				ContactDBManager.getInstance().beginTransaction();
				for(i = 0 ; i < cursor.getCount(); i++) {

					String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

					String name = cursor.getString(cursor.getColumnIndex(
							ContactsContract.Contacts.DISPLAY_NAME));

					String phoneNumber = null;

					// 전화번호가 있으면
					if(cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0) {
						// Queries the phone rows of this contact by id; the loop keeps only the
						// last number returned.
						Cursor pCur = getContentResolver().query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = " + id, 
								null, 
								null);

						while (pCur.moveToNext()) {
							phoneNumber = pCur.getString(
									pCur.getColumnIndex(Phone.NUMBER));
						}
						pCur.close();

						Logging.show("id : " + id + "  name : " + name +   
								" phoneNumber : " + phoneNumber);

						// Headers are added only when no search is active, and they depend on the
						// DISPLAY_NAME sort keeping the same initials together.
						if(serchString == null) {
							// tempChar stays null until the first English or Hangul name, so that
							// contact always opens a group.
							if(tempChar == null) {
								switch(ContryWord.wordCheck(name)) {
								case ContryWord.ENGLISH_WORD:
									char[] eCho = { name.charAt(0) };
									String tempECHO = new String(eCho);
									tempChar = tempECHO;
									contactList.add(new Contact(0, "%%" + tempECHO, null));
									ContactDBManager.getInstance().insertContactItem(0, "%%" + tempECHO, null);
									break;

								case ContryWord.HANGUL_WORD:

									final int KOR_START = 44032;
									// Same initial-consonant arithmetic as in onCreate: offset
									// from 44032, drop the final, divide out the medials, then add
									// 0x1100.
									int code = (char) (name.charAt(0) - KOR_START);
									int cho = (code - (code % 28)) / 28 / 21;
									char[] tempCho = { (char) (0x1100 + cho) };
									String tempH = new String(tempCho);

									tempChar = tempH;
									contactList.add(new Contact(0, "%%" + tempH, null));
									ContactDBManager.getInstance().insertContactItem(0, "%%" + tempH, null);
									break;

								default:
									break;
								}//END SWITCH

							} else {

								// A new header is written to both the list and the DB only when
								// this initial differs from the previous one.
								switch(ContryWord.wordCheck(name)) {
								case ContryWord.ENGLISH_WORD:
									char[] eCho = { name.charAt(0) };
									String tempECHO = new String(eCho);
									if(tempChar != null && !tempChar.equals(tempECHO)) {
										contactList.add(new Contact(0, "%%" + tempECHO, null));
										ContactDBManager.getInstance().insertContactItem(0, "%%" + tempECHO, null);
									}
									tempChar = tempECHO;

									break;

								case ContryWord.HANGUL_WORD:

									final int KOR_START = 44032;
									int code = (char) (name.charAt(0) - KOR_START);
									int cho = (code - (code % 28)) / 28 / 21;
									char[] tempCho = { (char) (0x1100 + cho) };
									String tempH = new String(tempCho);

									if(tempChar != null && !tempChar.equals(tempH)) {
										contactList.add(new Contact(0, "%%" + tempH, null));
										ContactDBManager.getInstance().insertContactItem(0, "%%" + tempH, null);
									}
									tempChar = tempH;

									break;

								default:
									break;
								} // END SWITCH();
							}
						}

						// The contact row itself goes in after any header for its initial;
						// addContact may still leave it out because of the search filter.
						addContact(Integer.parseInt(id), name, phoneNumber);
					}

					// Advances at the end of each pass, whether or not the contact had a number,
					// so every cursor row is visited once.
					cursor.moveToNext();
					count++;
				}
				// Ends the transaction opened before the loop, after all header and contact
				// inserts.
				ContactDBManager.getInstance().endTransaction();

				// selectList is rebuilt row for row against the final contactList, headers
				// included, so index alignment holds.
				if(selectList.size() > 0) {
					selectList.clear();
				}

				for(i = 0 ; i < contactList.size(); i++) {
					// 처음 초기화는 전부 안골라진걸로
					selectList.add(new SelectCheck(contactList.get(i).get_id(), 0));
				}

				// Returns the number of cursor rows visited; onPostExecute does not read it.
				return count;
			}
			return null;
		}
		// onPostExecute(Integer result)는 백그라운드 작업이
		// 끝나고 호출되어지는 메소드.
		// 이때 Integer result 값은 doInBackground가 리턴하는 값이다.
		@Override
		protected void onPostExecute(final Integer result) {
			// Runs on the UI thread after the background load and binds the rebuilt list.
			findViewById(R.id.progressBar).setVisibility(View.GONE);

			// 타이틀에 연락처 갯수를 출력한다.
			((TextView)findViewById(R.id.selectTitleTextView)).setText(getString(R.string.title_contact) + "(" +
					contactCount + ")");

			// The title and the empty-list choice use contactCount from onCreate, not the result
			// of this load.
			if(contactCount > 0) {
				findViewById(R.id.nothingContactText).setVisibility(View.GONE);
				findViewById(R.id.listView).setVisibility(View.VISIBLE);

				if(dAdapter != null) {
					dAdapter = null;
				}
				dAdapter = new CallListAdapter(contactList);
				((ListView)findViewById(R.id.listView)).setAdapter(null);
				((ListView)findViewById(R.id.listView)).setAdapter(dAdapter);
				dAdapter.notifyDataSetChanged();

			} else {
				findViewById(R.id.nothingContactText).setVisibility(View.VISIBLE);
				findViewById(R.id.listView).setVisibility(View.GONE);
			}
			
			// Same one-time intro dialog as the cached path in onCreate, shown after a fresh load.
			if(LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_DIALOG_INVITE)) {
				DialogOneTime dontTouch =
						new DialogOneTime(mContext
						, null, 
						mContext.getString(R.string.dialog_invite_intro_state),
						true, 
						mContext.getString(R.string.dialog_invite_intro_button_text), true);
				dontTouch.show();

				dontTouch.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {
					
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

}
