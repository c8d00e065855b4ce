/*
 * Runs the app's settings screen as a preference activity. onCreate builds the preference tree
 * with createPreferenceHierarchy, then initializeControlsWithStoredValues copies each stored value
 * from the SyncSettings singleton into the matching control's value and summary. Change and click
 * listeners write user choices straight back to SyncSettings, often through dialogs built in code
 * for the relay server address, port, desktop name, passwords, sync interval and image settings.
 * Auto detection runs service discovery on a worker thread and posts a message to handler, which
 * fills in the server or offers a choice list. Several choices relaunch the activity so the tree
 * is rebuilt from the new settings.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.jmdns.ServiceInfo;

/**
 * The Preference fields are created in createPreferenceHierarchy, and most of the other methods
 * dereference them without null checks. Any code that touches them must run after onCreate has
 * built the tree.
 */
public class AppPreferenceScreen extends CSSPreferenceActivity {
	
	/**
	 * Created in onCreateDialog for searching_dialog_id and dismissed by handler once discovery
	 * finishes; it stays null until auto detection has been used once.
	 */
	private ProgressDialog myProgressDialog;
	private final int SYNC_LIMIT_APP_PREF=5;
	/**
	 * Dialog id that must agree in three places: showDialog in handleAutoDetect, the case in
	 * onCreateDialog and dismissDialog in handler. Any value works as long as it is unique among
	 * this activity's managed dialogs.
	 */
	private final int searching_dialog_id = 98;
	/**
	 * Stored under the key msg in the Bundle posted by the discovery thread; handler acts only
	 * when it reads back this value.
	 */
	private final byte Searching_finished = 1;  
	/**
	 * Discovered services, written by the discovery thread and read on the UI thread in handler
	 * and in the server chooser's click listener. It stays null if discovery throws on first use;
	 * otherwise it keeps the result of the last successful run.
	 */
	ArrayList<ServiceInfo> list;

	/**
	 * Plain preferences that store nothing themselves. Their click listeners open dialogs built in
	 * code, and those dialogs save to SyncSettings and rewrite the summary.
	 */
	Preference syncIntervalPreference,messageServiceSettings,desktopName,userPassword,ipAddress,portNumber,imageQuality,imageRotation;
    /**
     * Each listener maps the selected string to a stored code, and
     * initializeControlsWithStoredValues maps the code back to a string. Those strings must match
     * the entries of the array resources, or the list dialog shows no item as selected.
     */
    ListPreference autoSync,appType,encryptDatabase,defaultView,dateformat,timeformat,startupForm,compressDatabase,homeScreenView,searchSettings,SearchMode,swipeMode;
    CheckBoxPreference dontAskConfirmation,pushNotification,instantBackSync,instantBarCodeSearch,gpsOffAtBackground,refreshAutoNumberColumn;
    /**
     * Working value of the image quality seek-bar dialog, in percent. It is loaded from
     * SyncSettings on create, changed on each seek-bar release, saved on OK and reloaded from
     * storage on Cancel.
     */
    int quality;
	/**
	 * Shows str in a plain alert titled with the app name. Its single button only dismisses the
	 * alert; see the two-argument overload for a custom title and icon.
	 */
	public void showMessage(String str)
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setMessage(str)
			.setTitle(CellicaDatabase.app_name)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread. That
	 * lets the discovery result be shown safely after the worker thread in handleAutoDetect posts
	 * to it.
	 */
	Handler handler = new Handler()
 	{
 		@Override
 		public void handleMessage(Message msg)
 		{
 			Bundle cBundle=msg.getData();
 			// Byte.MIN_VALUE is the fallback when the key is missing, so such a message matches no
 			// case and is ignored.
 			byte flag=cBundle.getByte("msg",Byte.MIN_VALUE);
 			switch(flag)
 			{
 			case Searching_finished:
 					// myProgressDialog is the managed dialog that onCreateDialog built.
 					// dismissDialog throws if this activity never showed that id, so its error is
 					// only printed.
 					if(myProgressDialog!=null && myProgressDialog.isShowing())
 													myProgressDialog.dismiss();

 	 				try{
 	 					dismissDialog(searching_dialog_id);
 	 				}catch (Exception e) {e.printStackTrace();}
 					
 	 				// A null list means SyncSettings.getServiceInfoList threw in the worker thread
 	 				// on the first search, so nothing can be offered.
 	 				if(list==null)
 	 				{
 	 					showMessage("No server found.");
 	 					break;
 	 				}
 	 				
 	 				// Zero services give a message, exactly one is applied at once, and two or
 	 				// more open a chooser.
 	 				int size=list.size();
 	 																
 					if(size==0)
 					{
 						showMessage("No server found.");
 					}
 					else if(size==1)
 					{
 							ServiceInfo event=list.get(0);
 							 
 							String str=event.getName();
 						
 						// service name holds the server IP first and the port third
 						try
 						{
 						StringTokenizer tokenizer=new StringTokenizer(str,":");
 						
 						String ip=tokenizer.nextToken();
 						
 						// The second token is read only to step past it; its content is not used.
 						tokenizer.nextToken();
 						
 						// Fewer than three tokens or a non-numeric third token throws before
 						// either setter runs, so the catch reports the error and nothing is half
 						// saved.
 						int port=Integer.parseInt(tokenizer.nextToken());
 						
 						SyncSettings.getInstance().setRelayServerIP(ip);
 						
 						SyncSettings.getInstance().setRelayServerPort(port);
 						
 							// Relaunching rebuilds the screen so the IP Address and Port Number
 							// summaries show the detected values.
 							restartActivity();
 						}
 						catch (Exception e) {
 							showMessage("Unable to read server details.");
 						}
 					}
 					else
 					{
 						// Labels are added in the same order as list, so a tapped row position
 						// indexes back into list in the click listener.
 						ArrayList<String> arr=new ArrayList<String>();
 						
 						
 						for(ServiceInfo event: list)
 						{
 							String str=event.getName();
 							
 							StringTokenizer tokenizer=new StringTokenizer(str,":");
 							
 							// Only names with exactly five colon-separated tokens supply a label.
 							// Any other count shows Unknown Server, but the row can still be
 							// chosen and is parsed the same way.
 							int count=tokenizer.countTokens();
 							
 							if(count==5)
 							{
 								// the fifth token is the server name
 								tokenizer.nextToken();
 								tokenizer.nextToken();
 								tokenizer.nextToken();
 								tokenizer.nextToken();
 								
 								arr.add(tokenizer.nextToken());
 							}
 							else
 									arr.add("Unknown Server");
 						}
 						
 												
 						ArrayAdapter<String> adp = new ArrayAdapter<String>(AppPreferenceScreen.this,
 								android.R.layout.simple_list_item_1,arr);
 													
 								adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
 								
 								AlertDialog.Builder bldr=new AlertDialog.Builder(AppPreferenceScreen.this);
 								bldr.setIcon(R.drawable.wdbvpo);
 								bldr.setTitle("Select Cellica Database Server");
 								
 								// arg1 is the tapped row's position. It maps to list because arr
 								// was filled in list order.
 								bldr.setAdapter(adp, new DialogInterface.OnClickListener() {
 									
 								
 									@Override
 									public void onClick(DialogInterface arg0, int arg1) {
 										
 										arg0.dismiss();
 										
 										try
 										{
 										ServiceInfo event=list.get(arg1);
 																			
 										String str=event.getName();
 										
 										// Parsing matches the single-server branch above: IP
 										// first, one token skipped, port third. Bad input lands in
 										// the catch before anything is saved.
 										StringTokenizer toknizer=new StringTokenizer(str,":");
 										
 										String ip=toknizer.nextToken();
 										
 										toknizer.nextToken();
 										
 										int port=Integer.parseInt(toknizer.nextToken());
 										
 										SyncSettings.getInstance().setRelayServerIP(ip);
 										
 										SyncSettings.getInstance().setRelayServerPort(port);
 										
 											restartActivity();
 										}
 										catch (Exception e) {
 											showMessage("Unable to read server details.");
 										}
 										
 									}
 								});
 								
 								bldr.show();
 					}
 					
 					break;
	 }
	}
	};
	/**
	 * Only broadcasts with this action reach mIntentReceiver, and only while it is registered
	 * between onResume and onPause.
	 */
	private IntentFilter mIntentFilter = new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				// -999 is the default when the Action extra is missing, so such broadcasts match
				// no case. Only the 0xff code shows the SD card notice.
				switch(intent.getShortExtra("Action", (short) -999)) 
				{
					case (short) 0xff:
								showMessage("Application is trying to sync data on SD Card. Please make sure that SD Card is mounted.");
						break;
				}
			}
			catch (Exception e) {e.printStackTrace();}
		}
	};
	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so this receiver shows dialogs only while
		// the screen is in front. Unregistering a receiver that is not registered throws, so the
		// two calls must stay paired.
		registerReceiver(mIntentReceiver, mIntentFilter);
		super.onResume();
		
		
	}
	@Override
	protected void onPause() {
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			
		    this.setTitle("Application Settings");
			
		    try
			{
		    	// Only API levels below 14 get the custom preference theme and a fixed list
		    	// background; newer levels keep the platform look.
		    	if(Build.VERSION.SDK_INT < 14)
		    	{
				    this.setTheme(R.style.Theme_Cellicastyle_Pref);
				    getListView().setBackgroundColor(0xfff5f5f5);
		    	}
			}
			catch (Exception e) {
				// A theme failure is logged and building continues, so the screen still opens with
				// the default look.
				logHandler.getInstance().appendLogEntry("<PreScr.Theme>" + e.toString());
			}
		    this.setPreferenceScreen(createPreferenceHierarchy());
			
			// Must follow setPreferenceScreen, because it writes values and summaries into the
			// fields that createPreferenceHierarchy has just created.
			initializeControlsWithStoredValues();
			
			
			// App type 2 is the Enterprise edition. If that edition has no desktop name stored,
			// the user is prompted for one as soon as the screen opens.
			if(SyncSettings.getInstance().getAppType() == 2)
			{
				if(SyncSettings.getInstance().getDesktopName().length() == 0)
				{
						getDesktopName();
				}
			}
			
		}
		catch (Exception e) {
			// Any failure while building or filling the screen is only logged, so the screen may
			// open partly filled.
			logHandler.getInstance().appendLogEntry("<APS>" + e.toString());
		}
	}
	
	/**
	 * Turns each stored code into the control's value and summary. It is the inverse of the change
	 * listeners in createPreferenceHierarchy, so a new code or label must be added in both places.
	 */
	private void initializeControlsWithStoredValues() {
		
		ipAddress.setSummary(SyncSettings.getInstance().getRelayServerIP());
		portNumber.setSummary("" + SyncSettings.getInstance().getRelayServerPort());
		// Record view 0 means Single Record; any other stored value is shown as Multiple Records,
		// matching the listener's 1 or 0.
		if(SyncSettings.getInstance().getRecordView() == 0)
		{
			defaultView.setSummary("Single Record - Diaplay one record at a time");
			defaultView.setValue("Single Record");
		}
		else
		{
			defaultView.setSummary("Multiple Records - Diaplay records in tabular form");
			defaultView.setValue("Multiple Records");
		}
		// Codes 0 and 1 show Profiles & Forms and Profiles, and any other value shows Forms. This
		// mirrors the homeScreenView listener, which stores 2 for anything else.
		if(SyncSettings.getInstance().getHomeScreenView() == 0)
		{
			homeScreenView.setSummary("Profiles & Forms");
			homeScreenView.setValue("Profiles & Forms");
		}
		else if(SyncSettings.getInstance().getHomeScreenView() == 1)
		{
			homeScreenView.setSummary("Profiles");
			homeScreenView.setValue("Profiles");
		}
		else 
		{
			homeScreenView.setSummary("Forms");
			homeScreenView.setValue("Forms");
		}
		// The Enterprise edition locks the home screen view, while its stored value is still
		// shown.
		if(SyncSettings.getInstance().getAppType() == 2)
		{
			homeScreenView.setEnabled(false);
		}
		// Codes outside 0 to 2 leave the control at the default summary set in
		// createPreferenceHierarchy, with no value selected.
		int  SearchSettings = SyncSettings.getInstance().getSearchSettings();
		if(SearchSettings == 0)
		{
			searchSettings.setSummary("Do not remember anything"); 
			searchSettings.setValue("Do not remember anything");
		}
		else if(SearchSettings == 1)
		{
			searchSettings.setSummary("Remember search settings"); 
			searchSettings.setValue("Remember search settings");
		}
		else if(SearchSettings == 2)
		{
			searchSettings.setSummary("Remember search string and settings"); 
			searchSettings.setValue("Remember search string and settings");
		}
		boolean SearchModes = SyncSettings.getInstance().getSearchUsingQRCode();
		if(SearchModes)
		{
			SearchMode.setSummary("Barcode");
			SearchMode.setValue("Barcode");
		}
		else
		{    
		  SearchMode.setSummary("Default");
		  SearchMode.setValue("Default");
		}
		instantBarCodeSearch.setChecked(SyncSettings.getInstance().getInstantBarCodeSearch());
		gpsOffAtBackground.setChecked(SyncSettings.getInstance().isGpsOffAtBackground());
		pushNotification.setChecked(SyncSettings.getInstance().isPushNotificationEnable());
		refreshAutoNumberColumn.setChecked(SyncSettings.getInstance().isRefreshAutoNumber());
		
		// Swipe mode 0 is Navigate Record, and any other stored code shows None. The listener
		// stores 0 or 1.
		int iSwipeMode = SyncSettings.getInstance().getFormSwipeMode();
		if(iSwipeMode == 0)
		{
			swipeMode.setSummary("Navigate Record");
			swipeMode.setValue("Navigate Record");
		}
		else
		{
			swipeMode.setSummary("None");
			swipeMode.setValue("None");
		}
		
		// Refreshing auto number columns is offered only while record sync is on. The same check
		// is repeated in the sync mode and instant sync listeners, so the enabled state follows
		// those changes.
		if(SyncSettings.getInstance().isSyncRecord())
    	{
    		refreshAutoNumberColumn.setEnabled(true);
    	}
    	else
    	{
    		refreshAutoNumberColumn.setEnabled(false);
    	}
		
		// 0 means the message service is off, so the summary names the opposite action. The click
		// listener flips the stored value and this summary together.
		int MessageSettings =  SyncSettings.getInstance().getMessageServiceSetting();
		
		if(MessageSettings == 0)
		{
			messageServiceSettings.setSummary("Start Message Service");
		}
		else
		{
			messageServiceSettings.setSummary("Stop Message Service");
		}
		
		// Loads the stored percent into the shared quality field, so the seek-bar dialog opens at
		// the saved value.
		quality = SyncSettings.getInstance().getImageQuality();
		imageQuality.setSummary(quality +" %");	
		imageRotation.setSummary(getImgRotationString());
		
		// Date codes 0 to 8 mirror the dateformat listener. Any other code leaves the lowercase
		// default summary and no selected value.
		if(SyncSettings.getInstance().getDateFormat() == 0)
		{
			dateformat.setSummary("YYYY-MM-DD");
			dateformat.setValue("YYYY-MM-DD");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 1)
		{
			dateformat.setSummary("MM-DD-YYYY");
			dateformat.setValue("MM-DD-YYYY");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 2)
		{
			dateformat.setSummary("DD-MM-YYYY");
			dateformat.setValue("DD-MM-YYYY");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 3)
		{
			dateformat.setSummary("DD-MMM-YYYY");
			dateformat.setValue("DD-MMM-YYYY");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 4)
		{
			dateformat.setSummary("YY-MM-DD");
			dateformat.setValue("YY-MM-DD");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 5)
		{
			dateformat.setSummary("MM.DD.YYYY");
			dateformat.setValue("MM.DD.YYYY");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 6)
		{
			dateformat.setSummary("MM.DD.YY");
			dateformat.setValue("MM.DD.YY");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 7)
		{
			dateformat.setSummary("DD-MMM-YY");
			dateformat.setValue("DD-MMM-YY");
		}
		else if(SyncSettings.getInstance().getDateFormat() == 8)
		{
			dateformat.setSummary("DD-MM-YY");
			dateformat.setValue("DD-MM-YY");
		}	
	
		// Only codes 0 and 1 are known; others leave the default summary set at build time.
		if(SyncSettings.getInstance().getTimeFormat() == 0)
		{
			timeformat.setSummary("HH:MM:SS");
			timeformat.setValue("HH:MM:SS");
		}
		else if(SyncSettings.getInstance().getTimeFormat() == 1)
		{
			timeformat.setSummary("HH:MM:SS AM/PM");
			timeformat.setValue("HH:MM:SS AM/PM");
		}
		
		
		// A null or empty startup form becomes the Select Form placeholder, which
		// createPreferenceHierarchy adds as the first list entry.
		String StartupForm = SyncSettings.getInstance().getStartupForm();
		if(StartupForm == null)
			StartupForm = "Select Form";
		else if(StartupForm.length()==0)
			StartupForm = "Select Form";
			startupForm.setSummary(StartupForm);
			startupForm.setValue(StartupForm);
			
		
		// Sync mode 0 is automatic, and only then can the interval be edited; enableAutoSync and
		// disableAutoSync keep this same pairing.
		if(SyncSettings.getInstance().getSyncMode() == 0)
    	{
    		autoSync.setSummary("Automatic");
    		autoSync.setValue("Automatic");
			syncIntervalPreference.setEnabled(true);
    	}
    	else
    	{
    		autoSync.setSummary("Manual");
    		autoSync.setValue("Manual");
    		syncIntervalPreference.setEnabled(false);
    	}
    	dontAskConfirmation.setChecked(SyncSettings.getInstance().getDontAskConfirmation());
    	// Compression is disabled whenever database security is off. When security is on, it keeps
    	// its default enabled state.
    	if(SyncSettings.getInstance().isDatabaseSecurityEnabled())
    	{
    		encryptDatabase.setSummary("Enable");
    		encryptDatabase.setValue("Enable");
    	}
    	else
    	{
    		encryptDatabase.setSummary("Disable");
    		encryptDatabase.setValue("Disable");
    		compressDatabase.setEnabled(false);
    	}
    	if(SyncSettings.getInstance().isCompressDatabase())
    	{
    		compressDatabase.setSummary("Enabled");
    		compressDatabase.setValue("Enable");
    	}
    	else
    	{
    		compressDatabase.setSummary("Disable");
    		compressDatabase.setValue("Disable");
    	}
    	
    	// App type 1 shows Personal; any other value, including 2, shows Enterprise.
    	if(SyncSettings.getInstance().getAppType() == 1)
    	{
    		appType.setSummary("Personal");
    		appType.setValue("Personal");
    	}
    	else
    	{
    		appType.setSummary("Enterprise");
    		appType.setValue("Enterprise");
    	}
    	// The stored interval is in minutes. For 1505, d = 1505/1440 = 1 with 65 left, so h = 1
    	// and m = 5.
    	int interval = SyncSettings.getInstance().getAutoSyncInterval();
    	
		int d = interval/(24*60);
		
		interval=interval-(d*24*60);
		
		int h = interval/60;
		
		interval=interval-(h*60);
		
		
		int m = interval;
    	
		// Each part is padded to two digits, so the example gives 01:01:05. showSyncIntervalDialog
		// repeats this formatting when it saves a new interval.
		String summary = "";
		
		
		if(d < 10)
		{
			summary += "0" + d + ":";
		}
		else
		{
			summary += d + ":";
		}
		
		if(h < 10)
		{
			summary += "0" + h + ":";
		}
		else
		{
			summary += h + ":";
		}
		if(m < 10)
		{
			summary += "0" + m;
		}
		else
		{
			summary += m;
		}
		
    	syncIntervalPreference.setSummary(summary);
	}
	
	/**
	 * Prompts for the desktop name in a dialog filled with the stored name. OK with text saves it
	 * trimmed and upper-cased. OK with empty text shows an error whose OK calls this method again,
	 * so the prompt returns until a name is given.
	 */
	public void getDesktopName()
	{
		try
		{
			
			final EditText txtGotoInput = new EditText(this);
			// The caps flag only suggests upper case to the keyboard; upper case is enforced when
			// the name is saved.
			txtGotoInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			txtGotoInput.setText("" + SyncSettings.getInstance().getDesktopName());
			
			LinearLayout layout=new LinearLayout(this);
			int padding=CSSUtilities.dpToPx(15);
			layout.setPadding(padding, padding, padding, padding);
			
			// Devices below Honeycomb get an explicit background; -1 as an ARGB int is opaque
			// white.
			if(!CSSUtilities.isHoneycombOrAboveDevice())
			layout.setBackgroundColor(-1);
		 	
			txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(
			                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	layout.addView(txtGotoInput);
		
			(new AlertDialog.Builder(this))
			.setTitle("Desktop Name")
			.setView(layout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{			
					// The length check runs on untrimmed text, so input of only spaces passes and
					// is saved as an empty string after trim.
					if(txtGotoInput.getText().toString().length() >= 1)
					{
						try
						{
							dialog.dismiss();
							
							// For example, input "  pc1 " is saved and shown as PC1.
							String strdesktopName = txtGotoInput.getText().toString().trim().toUpperCase();
							SyncSettings.getInstance().setDesktopName(strdesktopName);
							desktopName.setSummary(strdesktopName);
						}
						catch (Exception e) {
							(new AlertDialog.Builder(AppPreferenceScreen.this))
							.setTitle("Desktop Name")
							.setMessage("Please enter proper Desktop Name.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
							
									dialog.dismiss(); ;
							
								}
							})
							.show();
						}
					
					
					}
					else
					{
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("Desktop Name")
						.setMessage("Desktop name should not be empty.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						
								dialog.dismiss(); 
								// Reopens the prompt after the empty-name error, so the user
								// cannot leave this flow with an empty name through OK.
								getDesktopName();
						
							}
						})
						.show();
						
					}
				
				}
			}).show();		
		}
		catch (Exception e) {
		}
	}
	
	
	
	/**
	 * Shows four numeric boxes for a dotted IPv4 address, filled from the stored IP when it splits
	 * into exactly four parts and left blank otherwise. OK joins and saves the parts, and Auto
	 * Detect closes the dialog and starts discovery.
	 */
	public void getRelayServerIPAddress()
	{
		try
		{
			String CompleteIPAddress[] = new String[4];
			String prevIPText = SyncSettings.getInstance().getRelayServerIP();
			boolean isIPWrong = false;
			
			// An empty stored IP goes straight to the blank-box path without tokenizing.
			if(prevIPText.length()<1)
			{
				isIPWrong = true;
			}
			else
			{
				try
				{
					StringTokenizer strIP = new StringTokenizer(prevIPText,".");
					
					if(strIP.countTokens() == 4)
					{
						for(int i=0;i<4;i++)
							CompleteIPAddress[i] = strIP.nextToken();
					}
					else
					{
						isIPWrong = true;
					}
				}
				catch (Exception e) {
					isIPWrong = true;
				}
			}
			
			
		  	LinearLayout layout=new LinearLayout(AppPreferenceScreen.this);
		  	
		  	if(!CSSUtilities.isHoneycombOrAboveDevice())
		  	layout.setBackgroundColor(-1);
		  	
		  	layout.setGravity(Gravity.CENTER);
		  	layout.setOrientation(LinearLayout.HORIZONTAL);
		  	layout.setMinimumHeight(CSSUtilities.dpToPx(70));
		  	layout.setBackgroundColor(0xfff5f5f5);
		  	
		  	// Final so the OK listener below can read the four boxes after the dialog closes.
		  	final EditText ipText[] = new EditText[4];
		  	
		  	int textWidth = CSSUtilities.dpToPx(55);
		  	
		  	// One length filter is shared by all four boxes, capping each at three characters.
		  	// Only the digit count is limited, not the value.
		  	InputFilter FilterArray[] = new InputFilter[1];
		  	FilterArray[0] = new InputFilter.LengthFilter(3);
		  	
		  	for(int i=0;i<4;i++)
		  	{
		  		ipText[i] = new EditText(AppPreferenceScreen.this);
		  		ipText[i].setInputType(InputType.TYPE_CLASS_NUMBER);
		  		ipText[i].setTextSize(16);
		  		ipText[i].setSingleLine();
		  		ipText[i].setGravity(Gravity.CENTER);
		  		ipText[i].setWidth(textWidth);
		  		ipText[i].setFilters(FilterArray);
		  		
		  		layout.addView(ipText[i]);
		  		
		  		// A separator dot goes after each of the first three boxes, giving the box, dot,
		  		// box layout of an address.
		  		if(i<3)
		  		{
		  			TextView firstDot = new TextView(AppPreferenceScreen.this);
		  		
		  			firstDot.setTextColor(Color.GRAY);
		  			firstDot.setText(".");
		  			firstDot.setPadding(CSSUtilities.dpToPx(2), 0, CSSUtilities.dpToPx(2), 2);
		  			
		  			layout.addView(firstDot);
		  		}
		  	}
			
		  	
		  	// Clears every part so a failed or partial parse never leaves some boxes filled.
		  	if(isIPWrong)
		  	{
		  		CompleteIPAddress[0] = "";
		  		CompleteIPAddress[1] = "";
		  		CompleteIPAddress[2] = "";
		  		CompleteIPAddress[3] = "";
		  	}
		  	
		  	for(int i=0;i<4;i++)
		  	{
		  		ipText[i].setText(CompleteIPAddress[i]);
		  	}
		  	
		  	
			(new AlertDialog.Builder(AppPreferenceScreen.this))
	 		.setTitle("IP Address")
	 		.setView(layout)
	 		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int whichButton) {
	 				
	 				
	 				// This local shadows the outer flag and tracks only the user's entries in the
	 				// boxes.
	 				boolean isIPWrong = false;
	 				String stripAddress = "";
	 				
	 				// The loop stops at the first empty box. Then nothing is saved and no message
	 				// is shown, and the dialog still closes because AlertDialog buttons dismiss
	 				// it.
	 				for(int i=0;i<4;i++)
				  	{
	 					if(ipText[i].getText().length() < 1)
	 					{
	 						isIPWrong = true;
	 						break;
	 					}
	 					else
	 					{
	 						// Dots are added after the first three parts only, so 10, 0, 0 and 7
	 						// join as 10.0.0.7.
	 						if(i<3)
	 							stripAddress += ipText[i].getText().toString() + ".";
	 						else
	 							stripAddress += ipText[i].getText().toString(); 
	 					}
	 				}
	 				
	 				if(!isIPWrong)
	 				{	
	 					try
	 					{
	 						dialog.dismiss();
	 						String ipaddress = stripAddress.trim();
	 						SyncSettings.getInstance().setRelayServerIP(ipaddress);
	 						ipAddress.setSummary(ipaddress);
	 					}
	 					catch (Exception e) {
							(new AlertDialog.Builder(AppPreferenceScreen.this))
							.setTitle("IP Address")
							.setMessage("Please enter proper IP Address.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
							
									dialog.dismiss(); ;
							
								}
							})
							.show();
						}
	 					
	 				}	
			 			
	 			}
	 		}
	 		).setNegativeButton("Auto Detect", new DialogInterface.OnClickListener() {
				
				// Closes this dialog before discovery shows its progress dialog; handler then
				// fills the IP and port from the result.
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					arg0.dismiss();
					
					handleAutoDetect();
					
				}
			})
	 		.show();
		}
		catch (Exception e) {
		
		}
	}
	
	/**
	 * Single-field form of the IP prompt. It uses a phone-style keypad that allows dots, and OK
	 * saves any non-empty trimmed text with no format check. Auto Detect starts discovery as in
	 * the four-box version.
	 */
	public void getRelayServerIPAddress11()
	{
		try
		{
			final EditText txtGotoInput = new EditText(this);
			txtGotoInput.setInputType(InputType.TYPE_CLASS_PHONE);
			txtGotoInput.setText("" + SyncSettings.getInstance().getRelayServerIP());
			LinearLayout layout=new LinearLayout(this);
		 	layout.setPadding(10, 5, 10, 5);
		 	txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(
			                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	layout.addView(txtGotoInput);
		
			(new AlertDialog.Builder(this))
			.setTitle("IP Address")
			.setView(layout)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{			
					if(txtGotoInput.getText().toString().length() >= 1)
					{
						try
						{
							dialog.dismiss();
							String ipaddress = txtGotoInput.getText().toString().trim();
							SyncSettings.getInstance().setRelayServerIP(ipaddress);
							ipAddress.setSummary(ipaddress);
						}
						catch (Exception e) {
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("IP Address")
						.setMessage("Please enter proper IP Address.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						
								dialog.dismiss(); ;
						
							}
						})
						.show();
					}
					
					
					}			
				}
			}).setNegativeButton("Auto Detect", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							arg0.dismiss();
							
							handleAutoDetect();
							
						}
					})
					.show();		
		}
		catch (Exception e) {
		
		}
	}
	/**
	 * Prompts for the relay port, filled with the stored port. OK parses the trimmed text as an
	 * int and saves it, and Auto Detect starts discovery instead.
	 */
	public void getRelayServerPortNumber()
	{
		try
		{
			final EditText txtGotoInput = new EditText(this);
			txtGotoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtGotoInput.setText("" + SyncSettings.getInstance().getRelayServerPort());
			
			
			LinearLayout layout=new LinearLayout(this);
			int padding=CSSUtilities.dpToPx(15);
			layout.setPadding(padding, padding, padding, padding);
			
			if(!CSSUtilities.isHoneycombOrAboveDevice())
			layout.setBackgroundColor(-1);
		 	
		 	txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(
			                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	layout.addView(txtGotoInput);
		
			(new AlertDialog.Builder(this))
			.setTitle("Port Number")
			.setView(layout)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{			
					if(txtGotoInput.getText().toString().length() >= 1)
					{
						try
						{
							dialog.dismiss();
							// parseInt throws on values above 2147483647, sending control to the
							// catch. The dialog is already dismissed by then, and no port is
							// saved.
							int port = Integer.parseInt(txtGotoInput.getText().toString().trim());
							
							SyncSettings.getInstance().setRelayServerPort(port);
							portNumber.setSummary("" + port);
						}
						catch (Exception e) {
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("Port Number")
						.setMessage("Please enter proper port number")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						
								dialog.dismiss(); ;
						
							}
						})
						.show();
					}
					
					}			
				}
			}).setNegativeButton("Auto Detect", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								arg0.dismiss();
								
								handleAutoDetect();
						
							}
						})
					.show();
			
		}
		catch (Exception e) {}
	}
	
	/**
	 * Starts a fresh instance of this screen and finishes the current one, so
	 * createPreferenceHierarchy rebuilds the tree from the current settings. It runs after server
	 * detection and after edition changes, because the edition decides which entries are added.
	 */
	public void restartActivity()
	{
		Intent n=new Intent(this, AppPreferenceScreen.class);
		
		this.startActivity(n);
		
		finish();
	}
	/**
	 * Creates every preference with a default summary and listener, then places them in categories
	 * and nested screens. What is added depends on the edition and the preference view level at
	 * build time, so later changes to either need a rebuild.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        try
		{
        	syncIntervalPreference = new Preference(this);
	        syncIntervalPreference.setTitle("Sync Interval");
	        // Placeholder summary; initializeControlsWithStoredValues replaces it with the stored
	        // interval.
	        syncIntervalPreference.setSummary("00:00:15");
	        syncIntervalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// The interval cannot be edited while a background sync is running; the user
					// is told to retry later.
					if(SyncSettings.getInstance().getSyncingInProgressFlag())
					{
						showMessage("Background sync is in progress. Please try after some time.", "Sync Interval");
					}
					else
						showSyncIntervalDialog(preference.getSummary().toString());
					
					return true;
				}
			});
	        
	        autoSync= new ListPreference(this);
	        autoSync.setTitle("Sync Mode");
	        autoSync.setDialogTitle("Sync Mode");
	        // Entries and values use the same array, so newValue is the shown label and is
	        // compared against Automatic directly.
	        autoSync.setEntries(R.array.syncmodes);
	        autoSync.setEntryValues(R.array.syncmodes);
	        autoSync.setKey("syncmode");
	        autoSync.setSummary("Automatic");
	        autoSync.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	                {
						String value=newValue.toString();
						// The alarm is started on every change, before the choice is checked.
						// Choosing Manual stops it again through disableAutoSync.
						CSSUtilities.startAutoSyncAlarm();
						if(value.equals("Automatic"))
						{
							
							// Automatic is applied only while database security is off. Otherwise
							// a message is shown and the stored mode is left as it was.
							if(!SyncSettings.getInstance().isDatabaseSecurityEnabled())
							{
								enableAutoSync();
							}
							else
							{
								showMessage("Automatic sync can not be used untill database security is enabled.");
							}
						}
						else
						{
							disableAutoSync();
						}
					
						try
						{
							if(SyncSettings.getInstance().isSyncRecord())
					    	{
					    		refreshAutoNumberColumn.setEnabled(true);
					    	}
					    	else
					    	{
					    		refreshAutoNumberColumn.setEnabled(false);
					    	}
							
							// Message service setting 0 means off, so any running instance is
							// stopped here. Errors from that call are swallowed by the catch.
							if(SyncSettings.getInstance().getMessageServiceSetting() == 0)
							{
								MessageService.getInstance().stopSelf();
							}
						}
						catch (Exception e) {
						}
						
	                        return true;
	                }
	        });
	        
	        searchSettings = new ListPreference(this);
	        searchSettings.setTitle("Search Settings");
	        searchSettings.setDialogTitle("Search Settings");
	        searchSettings.setEntries(R.array.searchSettings);
	        searchSettings.setEntryValues(R.array.searchSettings);
	        searchSettings.setKey("searchSettings");
	        searchSettings.setSummary("Remember search string and settings");
	        searchSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {
				// Unrecognized labels fall into the last branch and store 2, the
				// remember-everything level.
				String value=newValue.toString();				
				searchSettings.setSummary(value);
				
				if(value.equals("Do not remember anything"))
				{
					SyncSettings.getInstance().setSearchSettings(0);
				}
				else if(value.equals("Remember search settings"))
				{
					SyncSettings.getInstance().setSearchSettings(1);
				}
				else 
				{
					SyncSettings.getInstance().setSearchSettings(2);
				}
			
                return true;
                }
	        });
	        
	        SearchMode = new ListPreference(this);
	        SearchMode.setTitle("Search Mode");
	        SearchMode.setDialogTitle("Search Mode");
	        SearchMode.setEntries(R.array.searchMode);
	        SearchMode.setEntryValues(R.array.searchMode);
	         SearchMode.setKey("SearchMode");
	         SearchMode.setSummary("Default");
	         SearchMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
					String value=newValue.toString();				
					SearchMode.setSummary(value);
					// A case-insensitive match on Barcode turns QR-code search on; every other
					// label turns it off.
					if(value.compareToIgnoreCase("Barcode")==0)
						SyncSettings.getInstance().setSearchUsingQRCode(true);
					else
						SyncSettings.getInstance().setSearchUsingQRCode(false);
	
                return true;
                }
		        });
	        
	        instantBarCodeSearch = new CheckBoxPreference(this);
	        instantBarCodeSearch.setTitle("Instant Barcode Scan");
	        instantBarCodeSearch.setKey("instantBarCodeSearch");
	        instantBarCodeSearch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                        
	                	 try
	  					{
	  						// CheckBoxPreference passes its new state as a Boolean, which is
	  						// stored as is; a failed cast is ignored and the box still changes.
	  						Boolean bool = (Boolean) newValue;
	  						SyncSettings.getInstance().setInstantBarCodeSearch(bool);	
	  					}
	  					catch (Exception e) {
	  					
	  					}
	
	                        return true;
	                }
	        });
	        
	        swipeMode = new ListPreference(this);
	        swipeMode.setTitle("Swipe on form");
	        swipeMode.setDialogTitle("Swipe on form");
	        swipeMode.setEntries(R.array.SwipeMode);
	        swipeMode.setEntryValues(R.array.SwipeMode);
	        swipeMode.setKey("SwipeMode");
	        swipeMode.setSummary("Navigate Record");
	        swipeMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
					String value=newValue.toString();				
					swipeMode.setSummary(value);
					// Navigate Record stores 0 and any other label stores 1, matching the
					// read-back in initializeControlsWithStoredValues.
					if(value.equalsIgnoreCase("Navigate Record"))
					{
						SyncSettings.getInstance().setFormSwipeMode(0);
					}
					else
					{
						SyncSettings.getInstance().setFormSwipeMode(1);
					}
					
	                return true;
	                }
		        });
	        
	        refreshAutoNumberColumn = new CheckBoxPreference(this);
	        refreshAutoNumberColumn.setTitle("Refresh auto number column");
	        refreshAutoNumberColumn.setSummary("Refresh auto number column data on new record");
	        refreshAutoNumberColumn.setKey("refreshAutoNumberColumn");
	        refreshAutoNumberColumn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                        
	                	 try
	  					{
	  						Boolean bool = (Boolean) newValue;
	  						SyncSettings.getInstance().setRefreshAutoNumber(bool);	
	  					}
	  					catch (Exception e) {
	  					
	  					}
	
	                        return true;
	                }
	        });
	        
	        gpsOffAtBackground = new CheckBoxPreference(this);
	        gpsOffAtBackground.setTitle("Turn Off GPS");
	        gpsOffAtBackground.setSummary("GPS Turn Off when application goes to background");
	        gpsOffAtBackground.setKey("gpsOffAtBackground");
	        gpsOffAtBackground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                        
	                	 try
	  					{
	  						Boolean bool = (Boolean) newValue;
	  						SyncSettings.getInstance().setGpsOffAtBackground(bool);	
	  					}
	  					catch (Exception e) {
	  					
	  					}
	
	                        return true;
	                }
	        });
	        
	        pushNotification = new CheckBoxPreference(this);
	        pushNotification.setTitle("Show push notifications");
	        pushNotification.setKey("pushNotification");
	        pushNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	                {
	                	 try
	  					{
	  						Boolean bool = (Boolean) newValue;
	  						// The flag is saved first, then StartPushService runs its work off the
	  						// UI thread.
	  						SyncSettings.getInstance().setPushNotificationEnable(bool);
				    		StartPushService sps =  new StartPushService();
				    		sps.execute();
	  					}
	  					catch (Exception e) 
	  					{
	  					
	  					}
	
	                        return true;
	                }
	        });
	        
	        messageServiceSettings = new Preference(this);
	  
	        messageServiceSettings.setKey("msgServiceSettings");
	        messageServiceSettings.setTitle("Message Service");
	        messageServiceSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					// Reads the current state at click time, so the dialog always offers the
					// opposite action.
					int setting = SyncSettings.getInstance().getMessageServiceSetting();
					
					if(setting == 0)
					{
					(new AlertDialog.Builder(AppPreferenceScreen.this))
					.setTitle("Message Service")
					.setMessage("Do you want to start message service?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					        		
							dialog.dismiss();
								
							messageServiceSettings.setSummary("Stop Message Service");
							SyncSettings.getInstance().setMessageServiceSetting(1);
							
							// The service is started through the static context field
							// contextForLog rather than this activity.
							CellicaDatabase.contextForLog.startService(new Intent(CellicaDatabase.contextForLog,MessageService.class));
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					        		
							dialog.dismiss();
						
						}
					}).show();
					}
					else
					{
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("Message Service")
						.setMessage("Do you want to stop message service?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						        		
								dialog.dismiss();
									
								messageServiceSettings.setSummary("Start Message Service");
								SyncSettings.getInstance().setMessageServiceSetting(0);
								try
								{
									// A NullPointerException from stopping the service is ignored
									// silently, and any other error is logged.
									MessageService.getInstance().stopSelf();
								}
								catch (NullPointerException e) 
								{
									
								}
								catch (Exception e) 
								{
									logHandler.getInstance().appendLogEntry("<APS.MS>" + e.toString());
								}
								
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						        		
								dialog.dismiss();
							
							}
						}).show();
					}
					return true;
				}
			});
	        
	        dontAskConfirmation = new CheckBoxPreference(this);
	        dontAskConfirmation.setTitle("Don't Ask Confirmation");
	        dontAskConfirmation.setSummary("Don't ask for confirmation on save operation");
	        dontAskConfirmation.setKey("dontAskConfirmation");
	        dontAskConfirmation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                        
	                	 try
	  					{
	  						Boolean bool = (Boolean) newValue;
	  						SyncSettings.getInstance().setDontAskConfirmation(bool);	
	  					}
	  					catch (Exception e) {
	  					
	  					}
	
	                        return true;
	                }
	        });
	        
	        appType = new ListPreference(this);
	        appType.setTitle("Edition");
	        appType.setDialogTitle("Edition");
	        appType.setEntries(R.array.AppType);
	        appType.setEntryValues(R.array.AppType);
	         appType.setKey("apptype");
	         appType.setSummary("Personal");
	         appType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	             @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	             {
					String value=newValue.toString();				
					appType.setSummary(value);
					if(value.equalsIgnoreCase("Personal"))
					{
						// Personal stores 1 and Enterprise stores 2. Both restart the screen so
						// the desktop name entry appears only for 2 and the password entry only
						// below 2.
						SyncSettings.getInstance().setAppType((short) 1);
						restartActivity();
					}
					else
					{
						SyncSettings.getInstance().setAppType((short) 2);
						restartActivity();
					}
	                return true;
	                }
		        });
	         
	         
	        String deskName 		= SyncSettings.getInstance().getDesktopName();		
			
			if(deskName.length() == 0)
			{
				// Shown only as the summary; the stored desktop name stays empty until
				// getDesktopName saves one.
				deskName = "Enter Desktop Name here.";
			}
	         desktopName = new Preference(this);
	         desktopName.setKey("Desktop_Name");
	         desktopName.setTitle("Desktop Name");
	         desktopName.setSummary(deskName);
	         desktopName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					getDesktopName();
					
					
					return false;
				}
			});
	        
	        String ip 		= SyncSettings.getInstance().getRelayServerIP();
			int port 		= SyncSettings.getInstance().getRelayServerPort();
			
			
			if(ip == null)
			{
				ip = "";
			}
			
			String ipAddressSummary = "";
			
			if(ip.length() != 0 && port != 0)
			{
				ipAddressSummary = "IP : " + ip + "\n" + "PORT : " + port;
			}
			
	         ipAddress = new Preference(this);
	         ipAddress.setKey("IP_Address");
	         ipAddress.setTitle("IP Address of Desktop");
	         // Shows the raw stored IP, and initializeControlsWithStoredValues sets the same text
	         // again.
	         ipAddress.setSummary(SyncSettings.getInstance().getRelayServerIP());
			
	         ipAddress.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					getRelayServerIPAddress();
					
					return true;
				}
			});
	         
	         portNumber = new Preference(this);
	         portNumber.setKey("Port_Number");
	         portNumber.setTitle("Port Number of Desktop");
	         portNumber.setSummary(""+ SyncSettings.getInstance().getRelayServerPort());
	  		 
	         portNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					getRelayServerPortNumber();
		  			 
					return true;
				}
			});
	         
	         encryptDatabase = new ListPreference(this);
	         // Both the encryption and compression lists use this array, so each stores and
	         // compares Enable or Disable.
	         CharSequence options[] = {"Enable","Disable"};
	         encryptDatabase.setEntries(options);
	         encryptDatabase.setEntryValues(options);
	         encryptDatabase.setDialogTitle("AES Encryption");
	         encryptDatabase.setKey("encryptdatabase");
	         encryptDatabase.setTitle("Secure data with AES encryption");
	         encryptDatabase.setSummary("Disable");
	         encryptDatabase.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	             @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	             {
					String str=newValue.toString();				
					encryptDatabase.setSummary(str);
					
					// Enabling goes through the confirmation in handleEncryptDatabase. Disabling
					// takes effect at once and also turns compression off and locks it.
					if(str.equalsIgnoreCase("Enable"))
					{
						handleEncryptDatabase();
					}
					else
					{
						SyncSettings.getInstance().enableDatabaseSecurity(false);
						SyncSettings.getInstance().setCompressDatabase(false);
						compressDatabase.setEnabled(false);
						compressDatabase.setSummary("Disable");
						encryptDatabase.setSummary("Disable");
					}
	                return true;
	                }
		        });
	         
	         compressDatabase = new ListPreference(this);
	         compressDatabase.setEntries(options);
	         compressDatabase.setEntryValues(options);
	         compressDatabase.setDialogTitle("Database Compression");
	         compressDatabase.setKey("databasecompression");
	         compressDatabase.setTitle("Database Compression");
	         compressDatabase.setSummary("Disable");
	         compressDatabase.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	             @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	             {
					String str=newValue.toString();				
					compressDatabase.setSummary(str);
					
					// Only the exact label Enable, ignoring case, stores true; the compression
					// list offers no other enabling value.
					if(str.equalsIgnoreCase("Enable"))
					{
						SyncSettings.getInstance().setCompressDatabase(true);
					}
					else
					{
						SyncSettings.getInstance().setCompressDatabase(false);
					}
	                return true;
	                }
		        });
		    userPassword = new Preference(this);
	        userPassword.setKey("Password");
	        userPassword.setTitle("Application Password");
	        userPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
				@Override
				public boolean onPreferenceClick(Preference preference) {
					handlePassword();
					return false;
				}
			});
		   defaultView= new ListPreference(this);
		   defaultView.setEntries(R.array.RecordView);
		   defaultView.setEntryValues(R.array.RecordView);
		   defaultView.setDialogTitle("Record View");
		   defaultView.setKey("recordview");
		   defaultView.setTitle("Record View");
		   defaultView.setSummary("Multiple Records - Diaplay records in tabular form");
	       defaultView.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                 
					 @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	                 {
						 
					  // Multiple Records stores 1 and anything else stores 0, matching the check
					  // in initializeControlsWithStoredValues.
					  if(newValue.toString().equalsIgnoreCase("Multiple Records"))
					    {
						       	defaultView.setSummary("Multiple Records - Diaplay records in tabular form");
	 							SyncSettings.getInstance().setRecordView(1);
							
					    }
					    else
					    {
	 					     	defaultView.setSummary("Single Record - Diaplay one record at a time");
	 					     	SyncSettings.getInstance().setRecordView(0);
					    }
					     
	                     return true;
	                  }
					});	
		   	        
		  
		  
		   imageQuality = new Preference(this);
	       imageQuality.setKey("imagequality");
	       imageQuality.setTitle("Image Quality");
	       imageQuality.setSummary("50 %");
	       imageQuality.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	               
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
				  	// Builds a vertical layout with a percent label above a seek bar. Both write
				  	// to and read from the shared quality field.
				  	LinearLayout layout=new LinearLayout(AppPreferenceScreen.this);
				  	layout.setOrientation(LinearLayout.VERTICAL);
				  	layout.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				  	layout.setPadding(10, 10, 10, 10);
				  	
				  	if(!CSSUtilities.isHoneycombOrAboveDevice())
				  	layout.setBackgroundColor(-1);
				  	
				  	final TextView exColType = new TextView(AppPreferenceScreen.this);
				  	exColType.setTextSize(20);
				  	exColType.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
				  	exColType.setText("[ " + quality + "%]");
				  	layout.addView(exColType);
				  	
				  	SeekBar bar = new SeekBar(AppPreferenceScreen.this);
				  	bar.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
				  	// The default maximum is already 100, so the stored percent is shown at its
				  	// true position before setMax runs.
				  	bar.setProgress(quality);
				  	bar.setMax(100);
				  	bar.setSecondaryProgress(10);
				  	layout.addView(bar);
				  	
				  	bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// quality changes only when the finger lifts. Because
							// onProgressChanged raises any value below 10, the released value is
							// never under 10.
							quality = seekBar.getProgress();
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
						{
							try
							{
								// quality never goes below 10 %
								if(progress < 10)
								{
									// Setting the progress calls onProgressChanged again with 10,
									// which then passes the check and updates the label.
									seekBar.setProgress(10);
								}
								exColType.setText("[ " + seekBar.getProgress() + "%]");
								
							}
							catch (Exception e) {
								}
							}
						});
				  	
					AlertDialog.Builder bldr = new AlertDialog.Builder(AppPreferenceScreen.this);
					bldr.setTitle("Image Quality");
					  
					bldr.setView(layout);
					bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Saves the last released value, or the value loaded on create or on
							// the last Cancel if the bar was not touched.
							SyncSettings.getInstance().setImageQuality(quality);
							imageQuality.setSummary(quality +"%");
							dialog.dismiss();
						}
					});
					bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Cancel discards any drag by reloading the saved value into the
							// shared field.
							quality = SyncSettings.getInstance().getImageQuality();
							dialog.dismiss();
						}
					});
					
					bldr.create();
					
					bldr.show();
					
					return false;
				}
			});
		   
	       imageRotation = new Preference(this);
	       imageRotation.setKey("imagerotation");
	       imageRotation.setTitle("Image Rotation");
	       imageRotation.setSummary(getImgRotationString());
	       imageRotation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	               
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					AlertDialog.Builder bldr = new AlertDialog.Builder(AppPreferenceScreen.this);

					bldr.setTitle("Cellica DB Anywhere");

					// Position 0 is the gallery and 1 the camera. whichType is passed as the
					// source index to getImageRotation and setImageRotation.
					bldr.setItems(new String[] { "Galary", "Camera" },
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										final int whichType) 
										{
										AlertDialog.Builder bldrAngle = new AlertDialog.Builder(AppPreferenceScreen.this);

										bldrAngle.setTitle("Select Angle");
										// Preselects the stored index, where 0 to 3 stand for 0°,
										// 90°, 180° and 270°. Tapping an angle saves its index at
										// once and refreshes the summary.
										bldrAngle.setSingleChoiceItems(new String[] { "0°", "90°", "180°", "270°"},SyncSettings.getInstance().getImageRotation(whichType),
										  
												new DialogInterface.OnClickListener() 
												{
													public void onClick(DialogInterface dialog, int which) 
													{
														dialog.dismiss();

														SyncSettings.getInstance().setImageRotation(whichType,which);
														
														imageRotation.setSummary(getImgRotationString());
														
													}
												});
												bldrAngle.create();
												bldrAngle.show();
									
									}
								});
					bldr.create();
					bldr.show();
					return false;
				}
			});
	       
		   startupForm = new ListPreference(this);
		   // Select Form is put first as a placeholder. With no forms it is the only entry, and
		   // forms A and B give Select Form, A, B.
		   String[] formnames=DBProfileHandler.getFormNamesForStartup();
		   String[] NewFormNames;
		  if(formnames == null)
		  {
			  NewFormNames = new String[1];
			  NewFormNames[0] = "Select Form";
		  }
		  else
		  {
			  NewFormNames = new String[formnames.length + 1];
			  NewFormNames[0] = "Select Form";
		  System.arraycopy(formnames, 0, NewFormNames, 1, formnames.length);
		  
		  }
		  startupForm.setEntries(NewFormNames);
		  startupForm.setEntryValues(NewFormNames);
		  startupForm.setDialogTitle("Select Form");
		  startupForm.setKey("startupform");
		  startupForm.setTitle("Startup Form");
		  String current_form = SyncSettings.getInstance().getStartupForm();
		  if(current_form == null)
			  current_form = "";
		  if(current_form.length() == 0)
			  current_form = "Select Form";
		  startupForm.setSummary(current_form);
		  startupForm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
             @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) 
             {
				String str=newValue.toString();				
				startupForm.setSummary(str);
				
				// The placeholder clears both stored startup form values; any other name is
				// written to both.
				if(str.equalsIgnoreCase("Select Form"))
				{
					SyncSettings.getInstance().setStartupForm("");
					SyncSettings.getInstance().setStForm("");
				}
				else
				{
					SyncSettings.getInstance().setStForm(str);
					SyncSettings.getInstance().setStartupForm(str);
				}
                return true;
                }
	        });
		  
		  dateformat = new ListPreference(this);
		  dateformat.setEntries(R.array.DateFormat);
		  dateformat.setEntryValues(R.array.DateFormat);
		  dateformat.setDialogTitle("Date Format");
		  dateformat.setKey("dateformat");
		  dateformat.setTitle("Date Format");
		  dateformat.setSummary("yyyy-mm-dd");
	      dateformat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                 
					 @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	                 {
						String str=newValue.toString();				
						dateformat.setSummary(str);
				     // Labels are compared ignoring case, so the uppercase resource entries match
				     // these lowercase strings. A label matching none leaves the stored code
				     // unchanged.
				     if(str.equalsIgnoreCase("yyyy-mm-dd"))
					     {
					    	 SyncSettings.getInstance().setDateFormat(0); 
					     }
					     else if(str.equalsIgnoreCase("mm-dd-yyyy"))
					     {
					    	 SyncSettings.getInstance().setDateFormat(1); 
					     }
					     else if(str.equalsIgnoreCase("dd-mm-yyyy"))
					     {
					    	 SyncSettings.getInstance().setDateFormat(2); 
					     }
					    else if(str.equalsIgnoreCase("dd-mmm-yyyy"))
					    {
					        	 SyncSettings.getInstance().setDateFormat(3); 
					    }
					    else if(str.equalsIgnoreCase("yy-mm-dd"))
					    {
					       	 SyncSettings.getInstance().setDateFormat(4); 
					    }
					    else if(str.equalsIgnoreCase("mm.dd.yyyy"))
					    {
					       	 SyncSettings.getInstance().setDateFormat(5); 
					    }
					    else if(str.equalsIgnoreCase("mm.dd.yy"))
					    {
					       	 SyncSettings.getInstance().setDateFormat(6); 
					    }
					    else if(str.equalsIgnoreCase("dd-mmm-yy"))
					    {
					       	 SyncSettings.getInstance().setDateFormat(7); 
					    }
					    else if(str.equalsIgnoreCase("dd-mm-yy"))
					    {
					       	 SyncSettings.getInstance().setDateFormat(8); 
					    }
					   
	                  return true;
	                  }
	                    });
	                   
		  timeformat = new ListPreference(this);
		  timeformat.setEntries(R.array.TimeFormat);
		  timeformat.setEntryValues(R.array.TimeFormat);
		  timeformat.setDialogTitle("Time Format");
		  timeformat.setKey("timeformat");
		  timeformat.setTitle("Time Format");
		  timeformat.setSummary("HH:MM:SS");
	      timeformat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                 
					 @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	                 {						
						 String str=newValue.toString();				
						 timeformat.setSummary(str);
						 
						 // Unknown labels leave the stored time format as it was.
						 if(str.equalsIgnoreCase("HH:MM:SS"))
					     {    	
					        	 SyncSettings.getInstance().setTimeFormat(0); 
					     }
					     else if(str.equalsIgnoreCase("HH:MM:SS AM/PM"))
					     {
					        	 SyncSettings.getInstance().setTimeFormat(1); 
					     }
					     
					  return true;
					  }
					 });
	      
	      homeScreenView= new ListPreference(this);
	      homeScreenView.setEntries(R.array.HomeScreenView);
	      homeScreenView.setEntryValues(R.array.HomeScreenView);
	      homeScreenView.setDialogTitle("Home Screen View");
	      homeScreenView.setKey("homescreenview");
	      homeScreenView.setTitle("Home Screen View");
	      homeScreenView.setSummary("Profiles & Forms");
	      homeScreenView.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                 
					 @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) 
	                 {
						String str=newValue.toString();				
						homeScreenView.setSummary(str);
						// profiles & forms stores 0, profiles stores 1, and any other label stores
						// 2.
						if(str.equalsIgnoreCase("profiles & forms"))
						{
							 SyncSettings.getInstance().setHomeScreenView(0);
						}
						else if(str.equalsIgnoreCase("profiles"))
						{
							 SyncSettings.getInstance().setHomeScreenView(1);
						}
						else
						{
							 SyncSettings.getInstance().setHomeScreenView(2);
						}
					    			   
	                  return true;
	                  }
	                    });
	     
			PreferenceCategory connPreCart = new PreferenceCategory(this);
			connPreCart.setTitle("Connection");
			root.addPreference(connPreCart);
			
			connPreCart.addPreference(appType);
			
			// Only the Enterprise edition lists the desktop name. This is decided once here, which
			// is why edition changes restart the activity.
			if(SyncSettings.getInstance().getAppType() == 2)
			{
				connPreCart.addPreference(desktopName);
			}
			connPreCart.addPreference(ipAddress);
			connPreCart.addPreference(portNumber);		
		
			PreferenceCategory adminPreCart = new PreferenceCategory(this);
			adminPreCart.setTitle("Administrative");
			root.addPreference(adminPreCart);
			
			PreferenceScreen adminSubPref = getPreferenceManager().createPreferenceScreen(this);
			adminSubPref.setTitle("Options");
			adminPreCart.addPreference(adminSubPref);
			
			// With preference view 0 the Options screen is left empty, and its click handler shows
			// a restriction message instead.
			if(SyncSettings.getInstance().getPreferenceView() != 0)
			{
			
				PreferenceCategory syncPrefCat = new PreferenceCategory(this);
				syncPrefCat.setTitle("Synchronization settings");
				adminSubPref.addPreference(syncPrefCat);
				
				syncPrefCat.addPreference(autoSync);
				syncPrefCat.addPreference(syncIntervalPreference);
				syncPrefCat.addPreference(refreshAutoNumberColumn);
					
				PreferenceCategory AppPrefCat = new PreferenceCategory(this);
				AppPrefCat.setTitle("Application Preferences");
				
				if(SyncSettings.getInstance().getPreferenceView() != 0)
					adminSubPref.addPreference(AppPrefCat);
				
				AppPrefCat.addPreference(homeScreenView);			
				AppPrefCat.addPreference(defaultView);
				AppPrefCat.addPreference(startupForm);
			}
			
			adminSubPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					
					// Level 0 refuses, level 1 disables the sync and view settings, and any higher
					// level asks for the preference password when one is set.
					switch(SyncSettings.getInstance().getPreferenceView())
					{
					case 0: 
							
							showMessage("Sorry! This settings restricted from your desktop.");
					
							break;
					case 1: 
							defaultView.setEnabled(false);
							autoSync.setEnabled(false);
							syncIntervalPreference.setEnabled(false);
							startupForm.setEnabled(false);
							refreshAutoNumberColumn.setEnabled(false);
							break;
					default:
							
						// askPreferencePassword relaunches this activity on Cancel or a wrong
						// entry. A correct entry just closes the password dialog.
						if(SyncSettings.getInstance().getPreferencePassword().length()>0)
						{
							askPreferencePassword();
						}
					}
					
					return true;
				}
			});
			
			PreferenceCategory perPreCart = new PreferenceCategory(this);
			perPreCart.setTitle("Personal");
			root.addPreference(perPreCart);
			
			PreferenceScreen datePref = getPreferenceManager().createPreferenceScreen(this);
			datePref.setTitle("Date & time Settings");
			perPreCart.addPreference(datePref);
			
			datePref.addPreference(dateformat);			
			datePref.addPreference(timeformat);
			
			PreferenceScreen imagePref = getPreferenceManager().createPreferenceScreen(this);
			imagePref.setTitle("Image Settings");
			perPreCart.addPreference(imagePref);
			imagePref.addPreference(imageQuality);
			imagePref.addPreference(imageRotation);		
			
			PreferenceScreen searchPrefCat = getPreferenceManager().createPreferenceScreen(this);
			searchPrefCat.setTitle("Search Settings");
			perPreCart.addPreference(searchPrefCat);
			
			searchPrefCat.addPreference(searchSettings);
			searchPrefCat.addPreference(SearchMode);
			searchPrefCat.addPreference(instantBarCodeSearch);
			
			PreferenceScreen dataOprPref = getPreferenceManager().createPreferenceScreen(this);
			dataOprPref.setTitle("Data Operation Confirmation");
			perPreCart.addPreference(dataOprPref);
			
			dataOprPref.addPreference(dontAskConfirmation);
			
			PreferenceScreen msgOprPref = getPreferenceManager().createPreferenceScreen(this);
			msgOprPref.setTitle("Message Service Settings");
			perPreCart.addPreference(msgOprPref);
			
			msgOprPref.addPreference(messageServiceSettings);
			msgOprPref.addPreference(pushNotification);
			
			PreferenceScreen locationOprPref = getPreferenceManager().createPreferenceScreen(this);
			locationOprPref.setTitle("Location Settings");
			perPreCart.addPreference(locationOprPref);
			
			locationOprPref.addPreference(gpsOffAtBackground);
			
			PreferenceScreen customize = getPreferenceManager().createPreferenceScreen(this);
			customize.setTitle("Customize form");
			perPreCart.addPreference(customize);
			customize.addPreference(swipeMode);
			
			PreferenceScreen DBSecurityCat = getPreferenceManager().createPreferenceScreen(this);
			DBSecurityCat.setTitle("Data Security");
			perPreCart.addPreference(DBSecurityCat);
			
			// The application password entry appears only for app types below 2, so Enterprise
			// users cannot reach it.
			if(SyncSettings.getInstance().getAppType() < 2)
			DBSecurityCat.addPreference(userPassword);
			
			DBSecurityCat.addItemFromInflater(encryptDatabase);
			DBSecurityCat.addItemFromInflater(compressDatabase);
	
		}
        catch (Exception e) {
		
			// Any failure is logged and the partly built root is still returned and shown.
			logHandler.getInstance().appendLogEntry("<APS.createPref>" + e.toString());
		}
        
        return root;
		
}	
	/**
	 * showDialog calls this once per id. The activity then reuses the returned dialog, so
	 * myProgressDialog refers to that cached instance for later searches.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		 case searching_dialog_id:
	        myProgressDialog = new ProgressDialog(this);
	        myProgressDialog.setTitle(CellicaDatabase.app_name);
	        myProgressDialog.setCancelable(false);
	        myProgressDialog.setIndeterminate(false);
	        myProgressDialog.setMessage("Please wait...");
	        d = myProgressDialog;
	    break;
	    default:
	    	d=super.onCreateDialog(id);
		}

          return d;

	}
	/**
	 * Shows the progress dialog, then runs discovery on a new thread so the UI thread does not
	 * block. The thread always posts Searching_finished, even on failure, so handler always closes
	 * the dialog.
	 */
	private void handleAutoDetect() 
	{
		
		try 
		{
			showDialog(searching_dialog_id);
			
		    new Thread() {
				@Override
				public void run() {
					try 
					{
						// An exception leaves list as it was, which is null on the first search or
						// the previous result on later ones.
						list=SyncSettings.getServiceInfoList();
					} 
					catch (Exception e) 
					{
					}
					
					Bundle bd = new Bundle();
			 		  
			 		  bd.putByte("msg", Searching_finished);
			 		 
			 		  Message msg = new Message();
			 		 
			 		  msg.setData(bd);
			 		 
			 		  // Hands control back to the UI thread, where handler shows the outcome.
			 		  handler.sendMessage(msg);
				}
			}.start();

		} 
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry(
					"APS.CPH #1 " + e.toString());
		}

	}
	 
	/**
	 * Stores mode 0 and unlocks the interval entry. The alarm itself was already started by the
	 * sync mode listener before this call.
	 */
	public void enableAutoSync()
    {
    	SyncSettings.getInstance().setSyncMode(0);
		syncIntervalPreference.setEnabled(true);
		autoSync.setSummary("Automatic");

    }
    
    /**
     * Stores mode 1, resets elapsed time to 0, locks the interval and stops the alarm. It also
     * runs when encryption is turned on.
     */
    public void disableAutoSync()
    {
  
		    SyncSettings.getInstance().setSyncMode(1);
		    
		    SyncSettings.getInstance().setElaspedTime(0);
		
			syncIntervalPreference.setEnabled(false);
		
			autoSync.setSummary("Manual");
			
			CSSUtilities.stopAutoSyncAlarm();
    }

    /**
     * Warns that encryption ends automatic sync. Continue is refused while a sync runs; otherwise
     * it stores the current user password in SyncSettings, turns security on, unlocks compression
     * and switches to manual sync. Cancel turns security off again.
     */
    public void handleEncryptDatabase()
    {
    	try
    	{
    		AlertDialog dlg = new AlertDialog.Builder(this)
    		.setTitle("Warning")
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setMessage("By enabling this option, application will stop Auto synchronization. You need to synchronize data using \"Sync\" menu available on home screen of Cellica Database on device. You can also enable \"Database Compression\" to reduce the time required for encrypt and decrypt database.")
    		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// While a sync is running nothing changes apart from the message, and the
					// button still closes the warning.
					if(!SyncSettings.getInstance().getSyncingInProgressFlag())
					{
						try
						{
							dialog.dismiss();
							SyncSettings.getInstance().setUserPassword(CSSUtilities.getInstance().GetUserPassword());
							SyncSettings.getInstance().enableDatabaseSecurity(true);
							compressDatabase.setEnabled(true);
							encryptDatabase.setSummary("Enable");
							disableAutoSync();
						}
						catch (Exception e) {
						}
					}
					else
					{
						showMessage("Syncing is in progress. Please try after some time.");
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					// The list already shows Enable from its change listener, so Cancel stores
					// security off and resets the summary to match.
					SyncSettings.getInstance().enableDatabaseSecurity(false);
					encryptDatabase.setSummary("Disable");
				}
			})
			.create();
    		
    		dlg.show();
    	}
    	catch (Exception e) {
		}
    }

    /**
     * If a user password exists, the user can change or remove it; otherwise only setting one is
     * offered. The chosen index picks the follow-up dialog.
     */
    public void handlePassword()
    {
    	try
    	{
    	
    		String userpwd = CSSUtilities.getInstance().GetUserPassword();
    	    if(userpwd.length() > 0)
    	    {
    	    	final String[] options= {"Change Password","Remove Password"};
    	    	
    	    	AlertDialog dlg = new AlertDialog.Builder(this)
        		.setTitle("Cellica Database")
        		.setIcon(R.drawable.wdbvpo)
        		.setItems(options, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						switch(which)
						{
						case 0:
							changePassword();
							break;
						case 1:
							removePassword();
							break;
						}
						
					}
				})
				.create();
    	    	
    	    	dlg.show();
    	    	
    	    }
    	    else
    	    {
    	    	final String[] options= {"Set Password",};
    	    	
    	    	AlertDialog dlg = new AlertDialog.Builder(this)
        		.setTitle("Cellica Database")
        		.setIcon(R.drawable.wdbvpo)
        		.setItems(options, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						switch(which)
						{
						case 0:
							setPassword();
							break;
						}
						
					}
				})
				.create();
    	    	
    	    	dlg.show();
    	    	
    	    }
    	}
    	catch (Exception e) {
		}
    	

    }
    
    /**
     * Asks for the current password, which needs at least 3 characters. A match opens setPassword
     * for the new one, and a mismatch shows a message.
     */
    public void changePassword()
    {	
    	try
    	{
	  		final EditText txtGotoInput = new EditText(this);
	  		txtGotoInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    	txtGotoInput.setHintTextColor(0xffcccccc);
	  		txtGotoInput.setHint("Password");
		 	LinearLayout layout=new LinearLayout(this);
		 	layout.setPadding(10, 5, 10, 5);
		 	txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(
		                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	layout.addView(txtGotoInput);
		 	
		 	if(!CSSUtilities.isHoneycombOrAboveDevice())
		 	layout.setBackgroundColor(-1);
	
			(new AlertDialog.Builder(this))
			.setTitle("Change Password")
			.setMessage("Enter Current Password")
			.setView(layout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					if(txtGotoInput.getText().toString().length() >= 3)
					{
						try
						{
							dialog.dismiss();
							String aUserPwd = txtGotoInput.getText().toString();
							
							String cUserPwd = CSSUtilities.getInstance().GetUserPassword();
							
							// Exact, case-sensitive comparison with the stored user password.
							if(aUserPwd.equals(cUserPwd))
							{
								setPassword();
							}
							else
							{
								showMessage("Entered password does not match with current password.","Change Password");
							}
					   }
						catch (Exception e) {
									(new AlertDialog.Builder(AppPreferenceScreen.this))
										.setTitle("Change Password")
										.setMessage("Please enter proper password.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
										
												dialog.dismiss(); ;
										
											}
										})
										.show();
						}
	
					
				
					}
					else
					{
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("Change Password")
						.setMessage("Password must have at least 3 characters.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						
								dialog.dismiss(); ;
						
							}
						})
						.show();
					}
				}
			}).show();		
    	}
    	catch (Exception e) {
		}


    }
    
    /**
     * Same check as changePassword, but a match clears the user password through
     * resetUserPassword.
     */
    public void removePassword()
    {
    	try
    	{
	  		final EditText txtGotoInput = new EditText(this);
	  		txtGotoInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    	txtGotoInput.setHintTextColor(0xffcccccc);
	  		txtGotoInput.setHint("Password");
		 	LinearLayout layout=new LinearLayout(this);
		 	layout.setPadding(10, 5, 10, 5);
		 	txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(
		                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	layout.addView(txtGotoInput);
		 	
	
			(new AlertDialog.Builder(this))
			.setTitle("Remove Password")
			.setMessage("Enter Current Password")
			.setView(layout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					if(txtGotoInput.getText().toString().length() >= 3)
					{
						try
						{
							dialog.dismiss();
							String aUserPwd = txtGotoInput.getText().toString();
							
							String cUserPwd = CSSUtilities.getInstance().GetUserPassword();
							
							if(aUserPwd.equals(cUserPwd))
							{
								CSSUtilities.getInstance().resetUserPassword();
							}
							else
							{
								showMessage("Entered password does not match with current password.","Change Password");
							}
					   }
						catch (Exception e) {
									(new AlertDialog.Builder(AppPreferenceScreen.this))
										.setTitle("Remove Password")
										.setMessage("Please enter proper password.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
										
												dialog.dismiss(); ;
										
											}
										})
										.show();
						}
	
					
				
					}
					else
					{
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("Remove Password")
						.setMessage("Password must have at least 3 characters.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						
								dialog.dismiss(); ;
						
							}
						})
						.show();
					}
				}
			}).show();		
    	}
    	catch (Exception e) {
		}
    	
    	
    }
    
    /**
     * A new password needs at least 3 characters and is stored only for app types below 2. For the
     * Enterprise edition OK closes the dialog without saving.
     */
    public void setPassword()
    {
    	try
    	{		 	
	  		final EditText txtGotoInput = new EditText(this);
	  		txtGotoInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
	    	txtGotoInput.setHintTextColor(0xffcccccc);
	  		txtGotoInput.setHint("Password");
		 	LinearLayout layout=new LinearLayout(this);
		 	layout.setPadding(10, 5, 10, 5);
		 	
		 	if(!CSSUtilities.isHoneycombOrAboveDevice())
		 	layout.setBackgroundColor(-1);
		 	
		 	txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(
		                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	layout.addView(txtGotoInput);

			(new AlertDialog.Builder(this))
			.setTitle("Set new password")
			.setView(layout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					if(txtGotoInput.getText().toString().length() >= 3)
					{
						try
						{
							dialog.dismiss();
							String aUserPwd = txtGotoInput.getText().toString();
												
							if( (SyncSettings.getInstance().getAppType() < 2) )
								CSSUtilities.getInstance().SetUserPassword(aUserPwd);
								
					   }
						catch (Exception e) {
									(new AlertDialog.Builder(AppPreferenceScreen.this))
										.setTitle("Set new password")
										.setMessage("Please enter proper password.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
										
												dialog.dismiss(); ;
										
											}
										})
										.show();
						}
	
					
				
					}
					else
					{
						(new AlertDialog.Builder(AppPreferenceScreen.this))
						.setTitle("Set new password")
						.setMessage("Password must have at least 3 characters.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						
								dialog.dismiss(); ;
						
							}
						})
						.show();
					}
				}
			}).show();		
    	}
    	catch (Exception e) {
		}


    }
	/**
	 * Handles only Back; other keys return false so default handling runs. logStr records which
	 * branch was reached, for the log entry written on failure.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String logStr = "";
		boolean flag = true;
		
		try
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				
				logStr += "a";
				
				// an enterprise edition needs a desktop name before leaving
				if(SyncSettings.getInstance().getAppType() == 2 && SyncSettings.getInstance().getDesktopName().length() == 0)
				{
					getDesktopName();
				}
				else
				{
					logStr += "g";
					Intent home = new Intent(this,homeScreen.class);
			        // CLEAR_TOP closes any activities above an existing homeScreen instance
			        // instead of stacking a new one on top.
			        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(home);
					this.finish();
				}
				
				break;
			default:
				logStr += "i";
				flag = false;
		
			}
		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<APS.onKeyDown><" + logStr + ">" + e.toString());
			flag = false;
		}
		return flag;
    }
	
	/**
	 * Runs wipeConfiguration off the UI thread each time the push notification box changes.
	 */
	class StartPushService extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) 
		{
			AmazonSNSHandler.wipeConfiguration();
			return null;
		}
		
	}
    
	/**
	 * Same as the one-argument showMessage, but with a caller-given title and the app icon.
	 */
	public void showMessage(String str,String title)
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setMessage(str);
		bldr.setTitle(title);
		
		bldr.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
					dialog.dismiss();
			}
		});
     	bldr.show();
	}
	
	/**
	 * Builds the interval picker from the sync_interval layout. Spinners are read at child
	 * positions 1, 3 and 5 and the check box at 6, so the layout must keep that child order.
	 */
	public void showSyncIntervalDialog(String current)
	{
		try
		{		
			int interval = SyncSettings.getInstance().getAutoSyncInterval();
	    	
			// Splits the stored minutes into days, hours and minutes as
			// initializeControlsWithStoredValues does; 1505 gives 1, 1 and 5.
			int d = interval/(24*60);
			
			interval=interval-(d*24*60);
			
			int h = interval/60;
			
			interval=interval-(h*60);
			
			
			int m = interval;
			
			LayoutInflater inflater=getLayoutInflater();
			LinearLayout lv = (LinearLayout)inflater.inflate(R.layout.sync_interval,null);
			
			final Spinner day = (Spinner) lv.getChildAt(1);
			final Spinner hour = (Spinner) lv.getChildAt(3);
			final Spinner minute = (Spinner) lv.getChildAt(5);
			final CheckBox instantSync = (CheckBox) lv.getChildAt(6);
			
			  
	    	// Day choices run 0 to 15 and hours 0 to 23. Each entry's position equals its value,
	    	// which setSelection below relies on.
	    	String[] dayarray={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
			  
			  ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item ,dayarray);
			  dayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			  day.setAdapter(dayAdapter);
			  
			  String[] hourarray={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
				  
			  ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item ,hourarray);
			  hourAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			  hour.setAdapter(hourAdapter);
			 
			  // Minutes 0 to 59, again with position equal to value.
			  String[] minutearray=new String[60];
			  
			  minutearray[0]="0";
			  minutearray[1]="1";
			  minutearray[2]="2";
			  minutearray[3]="3";
			  minutearray[4]="4";
			  minutearray[5]="5";
			  minutearray[6]="6";
			  minutearray[7]="7";
			  minutearray[8]="8";
			  minutearray[9]="9";
			  minutearray[10]="10";
			  minutearray[11]="11";
			  minutearray[12]="12";
			  minutearray[13]="13";
			  minutearray[14]="14";
			  minutearray[15]="15";
			  minutearray[16]="16";
			  minutearray[17]="17";
			  minutearray[18]="18";
			  minutearray[19]="19";
			  minutearray[20]="20";
			  minutearray[21]="21";
			  minutearray[22]="22";
			  minutearray[23]="23";
			  minutearray[24]="24";
			  minutearray[25]="25";
			  minutearray[26]="26";
			  minutearray[27]="27";
			  minutearray[28]="28";
			  minutearray[29]="29";
			  minutearray[30]="30";
			  minutearray[31]="31";
			  minutearray[32]="32";
			  minutearray[33]="33";
			  minutearray[34]="34";
			  minutearray[35]="35";
			  minutearray[36]="36";
			  minutearray[37]="37";
			  minutearray[38]="38";
			  minutearray[39]="39";
			  minutearray[40]="40";
			  minutearray[41]="41";
			  minutearray[42]="42";
			  minutearray[43]="43";
			  minutearray[44]="44";
			  minutearray[45]="45";
			  minutearray[46]="46";
			  minutearray[47]="47";
			  minutearray[48]="48";
			  minutearray[49]="49";
			  minutearray[50]="50";
			  minutearray[51]="51";
			  minutearray[52]="52";
			  minutearray[53]="53";
			  minutearray[54]="54";
			  minutearray[55]="55";
			  minutearray[56]="56";
			  minutearray[57]="57";
			  minutearray[58]="58";
			  minutearray[59]="59";
			  
			  ArrayAdapter<String> minuteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,minutearray);
			  minuteAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			  minute.setAdapter(minuteAdapter);
			  
			  
			  // The box shows the inverse of isInstantSync and its listener stores the inverse
			  // back, so a checked box means instant sync is off.
			  instantSync.setChecked(!SyncSettings.getInstance().isInstantSync());
			  
			  instantSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SyncSettings.getInstance().setInstantSync(!isChecked);
					
					if(SyncSettings.getInstance().isSyncRecord())
			    	{
			    		refreshAutoNumberColumn.setEnabled(true);
			    	}
			    	else
			    	{
			    		refreshAutoNumberColumn.setEnabled(false);
			    	}
				}
			});
			  
			  // Selects the current parts by position, which equals the value because each array
			  // starts at 0.
			  day.setSelection(d);
			  hour.setSelection(h);
			  minute.setSelection(m);
			  
			  ScrollView sv=new ScrollView(this);
			  
			  if(!CSSUtilities.isHoneycombOrAboveDevice())
			  sv.setBackgroundColor(-1);
			  
			  sv.addView(lv);
			  
			  (new AlertDialog.Builder(this))
				.setTitle("AutoSync Interval")
				.setIcon(R.drawable.wdbvpo)
				.setView(sv)
				.setPositiveButton("SET", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{	
								dialog.dismiss();
								
								
								// Values come from the selected strings. 1 day, 2 hours and 30
								// minutes gives 30 + 120 + 1440 = 1590 minutes.
								int d=Integer.parseInt(day.getSelectedItem().toString());
								int h=Integer.parseInt(hour.getSelectedItem().toString());
								int m=Integer.parseInt(minute.getSelectedItem().toString());
								
								 
								int mm=m;
								int hh=h*60;
								int dd=(d*24)*60;
							
								int period=mm+hh+dd;
								
								// Totals under 5 minutes, such as 0 days, 0 hours and 4 minutes,
								// are rejected with a message and nothing is saved.
								if(period < 5)
								{
									showMessage("Sync interval should not be less than 5 minutes", "Sync Interval");
								}
								else
								{
									int oldPeriod = SyncSettings.getInstance().getAutoSyncInterval();
									
									// An unchanged total skips the save, the alarm restart and the
									// summary update.
									if(oldPeriod != period)
									{
										SyncSettings.getInstance().setAutoSyncInterval(period);
										
										// Restarts the alarm so the new period takes effect at
										// once.
										CSSUtilities.startAutoSyncAlarm();
										String summary = "";
										
										if(d < 10)
										{
											summary += "0" + d + ":";
										}
										else
										{
											summary += d + ":";
										}
										
										if(h < 10)
										{
											summary += "0" + h + ":";
										}
										else
										{
											summary += h + ":";
										}
										
										if(m < 10)
										{
											summary += "0" + m;
										}
										else
										{
											summary += m;
										}
										
										syncIntervalPreference.setSummary(summary);

									}
								}
							}
						}
			  ).show();		
		
		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<APS.SSID>" + e.toString() );
		}
	}
	
	/**
	 * Builds the summary for both rotation settings, source 0 then source 1, as Galary: 90°
	 * Camera: 0°. A stored code outside 0 to 3 adds no angle after its label.
	 */
	public String getImgRotationString()
	{
		String strAngle = "Galary: ";
		int j = 0;
		
		try
		{
			for(int i=0;i<2;i++)
			{
				if(i == 1)
					strAngle += " Camera: ";
				
				switch(SyncSettings.getInstance().getImageRotation(j))
				{
				case 0:
					strAngle += "0°";
					break;
				case 1:
					strAngle += "90°";
					break;
				case 2:
					strAngle += "180°";
					break;
				case 3: 
					strAngle += "270°";
					break;
				}
				
				// Moves to source 1 for the second pass; j always equals i at the switch.
				j = 1;
			}
		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<APS.GIR>" + e.toString());
		}
		
		return strAngle;
	}
	
	/**
	 * Asks for the preference password with a show-password toggle. A wrong entry or Cancel
	 * relaunches this activity through openPreferenceScreen, and a correct entry only closes the
	 * dialog.
	 */
	public void askPreferencePassword()
	{
			
		final EditText txtUserPwdInput = new EditText(AppPreferenceScreen.this);
		txtUserPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		CheckBox displayPassword = new CheckBox(AppPreferenceScreen.this);
		displayPassword.setText("Display Password");
		displayPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

            	try
                {
                   if (isChecked)
                   {
                       // A null transformation shows the typed text as plain characters.
                       txtUserPwdInput.setTransformationMethod(null);
                   }
                   else
                   {
                       // hide password
                       txtUserPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                   }
                }
                catch (Exception e) {  }
            }
        });
		
		LinearLayout layout = new LinearLayout(AppPreferenceScreen.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int _30dp = CSSUtilities.dpToPx(10);
		
		// Top, left and right padding are 10 dp and bottom padding is 5 dp.
		layout.setPadding(_30dp, _30dp, _30dp, CSSUtilities.dpToPx(5));
		
		layout.addView(txtUserPwdInput, 0, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		layout.addView(displayPassword, 1, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder bldr=new AlertDialog.Builder(AppPreferenceScreen.this);
		bldr.setTitle("Enter preference password");
		bldr.setView(layout);		
		bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
				String userInputPwdStr 	= txtUserPwdInput.getText().toString();
				String prefPwdStr 	= SyncSettings.getInstance().getPreferencePassword();
				
				
				// Exact, case-sensitive comparison with the stored preference password.
				if(!userInputPwdStr.equals(prefPwdStr))
				{
					
					(new AlertDialog.Builder(AppPreferenceScreen.this))
					.setTitle("Cellica Database")
					.setMessage("Incorrect Password !")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss() ;
							openPreferenceScreen();
						}
					})
					.show();
					
				}
				
			}
		});
		bldr.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				openPreferenceScreen();
			}
		});
		
		bldr.show();
		
	}
	
	/**
	 * Starts a new instance of this screen and finishes the current one, as restartActivity does,
	 * but swallows any exception.
	 */
	private void openPreferenceScreen()
	{
		try
		{
			Intent intent = new Intent(this, AppPreferenceScreen.class);
			
			startActivity(intent);
			finish();
		}
		catch (Exception e) {}
	}
}
