/*
 * Runs the app's home screen: two tab pages list forms and data profiles, and every action on them
 * (open, details, structure, CSV export of backup records, sort, messages, log mailing,
 * preferences) starts from these lists, the options menu or the side drawer. Startup is a chain of
 * byte-coded messages through StartupHandler on the main thread: Initialize may ask for the
 * application password, StartWorkerThread may decrypt the database on a worker thread, MakeGUI
 * fills the arrays and builds the lists, and Finish dismisses the progress dialog and shows
 * first-run or pending messages. The arrays profileNamesWithType and formNames are shared state
 * read directly by the list adapters, so every refresh reassigns them and then notifies the
 * adapters; sync broadcasts received between onResume and onPause trigger such refreshes. While no
 * relay server address is stored, onResume also starts JmDNS discovery, whose callbacks post code
 * 55 to list the desktop servers found, and onPause tears it down.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormConfigInfo;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.FormStartupInfo;
import com.DB.android.wifi.CellicaLibrary.MapHandler;
import com.DB.android.wifi.CellicaLibrary.MessageInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TimeStamp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * Fields below are shared by the startup handler, the broadcast receiver, the adapters and many
 * dialog listeners; apart from the worker threads and the JmDNS callbacks, all of them run on the
 * main thread, where both Handler fields were created.
 */
public class homeScreen extends CSSActionBarActivity implements CSSConstants, SyncDialogCallBack   {

	TabHost tabHost;
	LinearLayout profileList;
	LinearLayout formLayout;
	/**
	 * Index into msgs of the user message currently on screen; startDisplayingUserMessages resets
	 * it to 0 and DialogOnClickListener advances it by one message per button press.
	 */
	int MessageCount=0;
	/**
	 * Static, so the last chosen tab tag outlives this activity instance; onTabChanged stores it
	 * and onCreate reselects it, defaulting to "tab_1", the forms page.
	 */
	public static String selectedTab;
	/**
	 * Content view of the previously shown tab, kept so the next tab change can give it the
	 * outgoing slide animation.
	 */
	View tempView;
	public TabWidget tabWidget;
	public String currentTable;
	private GestureDetector gestureScanner;
	/**
	 * Each profile row holds the name at [0], the destination at [1] ("0" for main memory,
	 * anything else SD card) and the unsynced record count as text at [2] ("0" when none); each
	 * form row holds the title at [0] and its profile name at [1].
	 */
	String[][] profileNamesWithType, formNames;
	/**
	 * Both adapters read the arrays above on every getCount and getView, so a refresh must
	 * reassign the array first and then call notifyDataSetChanged.
	 */
	EfficientAdapter profileListAdapter;
	FormAdapter formListAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Swipe limits in pixels used by ScrollViewGesture: a fling counts as a tab swipe only with
	 * more than 50 px of horizontal travel, no more than 200 px of vertical drift and more than
	 * 170 px per second of horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 170;
	/**
	 * Static screen size in pixels, written in onCreate from the default display's metrics.
	 */
	public static int screen_width;
	public static int screen_height;
	/**
	 * One progress dialog shared by every progress id in onCreateDialog; each case dismisses and
	 * replaces the previous instance, and the Finish, export and encryption paths dismiss
	 * whichever instance is current.
	 */
	static ProgressDialog myProgressDialog=null;
	/**
	 * Codes carried under the "msg" byte key of StartupHandler messages; the handler also handles
	 * the literal 55 posted by the discovery listener.
	 */
	private final byte Initialize = 0;
	private final byte MakeGUI = 1;
	private final byte Finish = 3;
	private final byte AskUserPassword = 4;
	private final byte StartWorkerThread = 5;
	private final byte finish_exporting_backup_records=6;
	private final byte finish_exporting_logs=7;

	/**
	 * Item ids for the options menu built in onPrepareOptionsMenu and dispatched in
	 * onOptionsItemSelected.
	 */
	public final int mnuRefresh = 1;
	public final int mnuSync = 2;
	public final int mnuViewSingleRecord = 3;
	public final int mnuViewData = 4;
	public final int mnuViewDesign = 5;
	public final int mnuChangePreferences = 6;
	public final int mnuSendLog=7;
	public final int mnuSort=8;
	public final int mnuAbout=9;
	public final int mnuExit=10;
	public final int mnuViewIMEI=11;
	public final int mnuBackup=12;
	public final int mnuTemplate=13;
	public final int mnuMessage=14;
	public final int mnuClearLog=15;
	/**
	 * Read by broadcast action 11: while false, a mode 1 or 2 broadcast opens the password prompt;
	 * the Run in background button of the sync progress dialog sets it false.
	 */
	private boolean displaySyncFinishDialog=false;
	
	/**
	 * Ids passed to showDialog(int) and matched in onCreateDialog; each builds a non-cancelable
	 * progress dialog with its own message.
	 */
	public final int decryption_proogress_dialog_id=97;
	public final int loading_proogress_dialog_id=96;
	final int exporting_dialog_id=95;
	public final int progress_dialog_id=99;
	/**
	 * Set in onCreate and cleared in onDestroy, so showDialog(String) skips showing an alert once
	 * the activity is gone; sendLog also passes it to MapHandler.
	 */
	private Context homeScreenContext;
	public final int sync_finish=98;
	
	/**
	 * Bonjour discovery state: the listener is kept so onPause can unregister it, lock holds the
	 * WiFi multicast lock taken in setUP, and serverdialog is the server picker built by handler
	 * code 55.
	 */
	ServiceListener listener;
	WifiManager.MulticastLock lock;
	JmDNS jmdns;
	AlertDialog serverdialog;
	/**
	 * servers holds the picker's labels with "Manual Settings" kept last; serviceAdded inserts
	 * each new label and its event at the same index just before that entry, so a picker position
	 * selects the matching event.
	 */
	ArrayList<ServiceEvent> serviceevents=null;
	ArrayList<String> servers=null;
	String service_type;
	/**
	 * Broadcast action whose short "Action" extra the receiver below dispatches on; registered in
	 * onResume and unregistered in onPause.
	 */
	private IntentFilter mIntentFilter=new IntentFilter("com.DB.android.wifi.CellicaDatabase.SYNC_START");

	private BroadcastReceiver mIntentReceiver=new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			
			try{

				// The -999 default matches no case, so a broadcast without an "Action" extra is
				// ignored.
				switch (intent.getShortExtra("Action", (short) -999)) {
				// Actions 1 and 2 reload only the profile array and redraw the profile list.
				case 1:
				case 2:

						profileNamesWithType=DBProfileHandler.getProfileNamesWithType();
						profileListAdapter.notifyDataSetChanged();
						profileListAdapter.notifyDataSetInvalidated();

					break;
					
					// Action 10 reloads profiles and forms together; form rows also show unsynced
					// counts taken from the profile array.
					case 10:
						
						profileNamesWithType=DBProfileHandler.getProfileNamesWithType();
						profileListAdapter.notifyDataSetChanged();
						formNames=DBProfileHandler.getFormNames();
						formListAdapter.notifyDataSetChanged();
						
					break;
					
							
				// Action 11 asks for the application password for modes 1 and 2 alike; any other
				// mode, or a missing one read as -127, does nothing.
				case 11:

						if(!displaySyncFinishDialog)
						{
							byte mode=intent.getByteExtra("Mode", (byte)-127);
							if(mode==1)
								askUserPassword();
							else
							if(mode==2)
								askUserPassword();
						}
				
					break;
					
				// Actions 21 and 22 reload only the form list.
				case 21:
				case 22:
					
					formNames=DBProfileHandler.getFormNames();
					formListAdapter.notifyDataSetChanged();
					formListAdapter.notifyDataSetInvalidated();
					
					break;
					
				// Action 254 refreshes the lists after a sync, except for a device resync or a
				// sync started in manual mode.
				case 254:

					if(!SyncSettings.getInstance().isResyncDevice() && !SyncSettings.getInstance().isSyncingInManualMode()){
						
						onSyncFinish(true);

					}
						break;
						
					// Action 255 warns that the sync needs the SD card mounted.
					case 255:

							String msg = "Application is trying to sync data on SD Card. Please make sure that SD Card is mounted.";

							showMessage(msg, CellicaDatabase.app_name);
						
							break;
						
				}
			}
			catch(Exception e)
			{e.printStackTrace();}
			
		}
	}; 

	/**
	 * Startup state machine: each step reads a byte code from the message bundle and usually posts
	 * the next code instead of calling the next step, so each step runs in its own main-thread
	 * pass. The normal order is Initialize, optional AskUserPassword, StartWorkerThread, MakeGUI,
	 * Finish; export completion and discovery updates use the same handler.
	 */
	Handler StartupHandler=new Handler(){

		public void handleMessage(Message msg) {

			Bundle cBundle=msg.getData();

			// -128 is the default when the key is missing, and it matches no case.
			byte flag=cBundle.getByte("msg", (byte)-128);


			switch(flag){

			case AskUserPassword:

				askUserPassword();
				break;


			// On an app start, a non-empty stored password sends the flow through AskUserPassword;
			// an empty one, or a session with the start flag already cleared, goes straight to
			// StartWorkerThread.
			case Initialize:

				try{
					if(SyncSettings.getInstance().getIsAppStartFlag())
					{

						String userPwdStr = "";

						// With database security on, the password comes from SyncSettings,
						// otherwise from CSSUtilities; askUserPassword compares against the same
						// source.
						if (SyncSettings.getInstance().isDatabaseSecurityEnabled()) {
							userPwdStr = SyncSettings.getInstance().getUserPassword();
						} else
							userPwdStr = CSSUtilities.getInstance()
							.GetUserPassword();

						if(userPwdStr.length() > 0)
						{
							Message msg1=new Message();

							Bundle bd1=new Bundle();

							bd1.putByte("msg",AskUserPassword);

							msg1.setData(bd1);

							StartupHandler.sendMessage(msg1);
						}
						else
							startWorkerThread();
					}
					else
						startWorkerThread();
				}
				catch(Exception E){

				}
				break;

			// An encrypted database is decrypted on a worker thread behind the loading dialog, and
			// that thread posts MakeGUI when done; otherwise MakeGUI is posted at once.
			case StartWorkerThread:

					if(SyncSettings.getInstance().isDatabaseSecurityEnabled() && SyncSettings.getInstance().isDBEncrypted())
					{
						showDialog(loading_proogress_dialog_id);
						new Thread() {

							public void run() {
								try {

									CSSUtilities.DecryptDatabase();

									Message msg1 = new Message();
									Bundle bd1 = new Bundle();
									bd1.putByte(
											"msg",
											MakeGUI);
									msg1.setData(bd1);
									StartupHandler.sendMessage(msg1);
								} catch (Exception e) {
								}
							}

						}.start();


					}
					else{
						Message msg1=new Message();
						Bundle bd1=new Bundle();
						bd1.putByte("msg",MakeGUI);
						msg1.setData(bd1);
						StartupHandler.sendMessage(msg1);
					}

				break;

			// The finally block posts Finish even when building the lists throws, so the Finish
			// step, which dismisses the progress dialog, follows every MakeGUI.
			case MakeGUI:
				try{

					PostDatabaseEncryptionTask();
				}
				catch(Exception e)
				{}
				finally{
					Message msg1=new Message();
					Bundle bd1=new Bundle();
					bd1.putByte("msg",Finish);
					msg1.setData(bd1);
					StartupHandler.sendMessage(msg1);
				}

				break;

			// Dismisses and drops the shared progress dialog before any follow-up dialog is shown.
			case Finish:
				try{
					if(myProgressDialog!=null)
					{
						if(myProgressDialog.isShowing())
							myProgressDialog.dismiss();
						myProgressDialog=null;
					}
				}
				catch(Exception exp)
				{

				}

				try{
				// The first pass after an app start clears the start flag, then asks about the
				// desktop install when no relay address is stored, or shows pending user messages
				// otherwise; later passes show messages only when onSyncFinish has set the display
				// flag.
				if(SyncSettings.getInstance().getIsAppStartFlag())
				{
					SyncSettings.getInstance().setIsAppStartFlag(false);
					if(!SyncSettings.getInstance().isIPandPortExists())
					{
						askForDesktopInstallation();
					}
					else
					{
						SyncSettings.getInstance().setDisplayMessagesFlag(false);
						startDisplayingUserMessages();
					}
				}
				else
				{
					if(SyncSettings.getInstance().getDisplayMessagesFlag())
					{
						SyncSettings.getInstance().setDisplayMessagesFlag(false);
						startDisplayingUserMessages();
					}
				}
				}
				catch(Exception e)
				{}

				break;

			// Posted by startExporting with the file name under "csvfile", the outcome under
			// "result" and the table under "TableName".
			case finish_exporting_backup_records:
		
					try{
						homeScreen.this.dismissDialog(exporting_dialog_id);
					}
					catch(Exception E){E.printStackTrace();}

					if(myProgressDialog!=null){
						if(myProgressDialog.isShowing())
							myProgressDialog.dismiss();
					}

					// Only the name travels in the bundle; it is resolved again against external
					// storage, the same root export used to create the file.
					String filename=cBundle.getString("csvfile");

					File root = Environment.getExternalStorageDirectory();

					File csv_file=new File(root,filename); 


					// A missing result counts as success; the chooser opens only if the file is
					// present.
					if(!cBundle.getBoolean("result", true))
						showMessage("Problem occured while exporting table '"+cBundle.getString("TableName")+"'.",CellicaDatabase.app_name);
					else if(csv_file.exists()){
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				    	emailIntent.setType("text/html");

				    	
				        // The file is shared through a plain file URI, unlike sendLog, which uses
				        // FileProvider.
				        Uri uri = Uri.fromFile( new File(root, filename) );
				        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				        startActivity(Intent.createChooser(emailIntent, "Send mail..."));

					}

				break;


			// Posted by sendLog's worker thread after the mail chooser has been started, to take
			// down the exporting dialog.
			case finish_exporting_logs:

					try{
						homeScreen.this.dismissDialog(exporting_dialog_id);
					}
					catch(Exception E){
						E.printStackTrace();
					}

					if(myProgressDialog!=null){
						if(myProgressDialog.isShowing())
							myProgressDialog.dismiss();
					}

				break;

			// Discovery update posted by serviceAdded and serviceRemoved, handled only while no
			// relay address is stored. The first update builds the picker over the shared servers
			// list; later ones just notify its adapter, since the list object is the same.
			case 55:
				if(!SyncSettings.getInstance().isIPandPortExists()){


					if(serverdialog==null){
					

						ArrayAdapter<String> adp= new ArrayAdapter<String>(homeScreen.this, android.R.layout.simple_list_item_1,servers);
						adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
						AlertDialog.Builder bldr=new AlertDialog.Builder(homeScreen.this);
						bldr.setIcon(R.drawable.wdbvpo);
						bldr.setTitle("Cellica Database Servers");
						bldr.setAdapter(adp, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							
								try{
									
									// Picking "Manual Settings" leaves for the preferences screen
									// and finishes this one.
									if(servers.get(which).equalsIgnoreCase("Manual Settings"))
									{
										startActivity(new Intent(homeScreen.this, AppPreferenceScreen.class));
										finish();
									}
									else
									{
								
									
										ServiceEvent event=serviceevents.get(which);
										
							            String str=event.getName();
							            
							            StringTokenizer tokenizer=new StringTokenizer(str,":");
							            
							            String ip=tokenizer.nextToken();
							            
							            tokenizer.nextToken();
							            
							            int port=Integer.parseInt(tokenizer.nextToken());

							            SyncSettings.getInstance().setRelayServerIP(ip);

									    SyncSettings.getInstance().setRelayServerPort(port);

									}

								}catch(Exception e){showMessage("Unable to read server details.",CellicaDatabase.app_name);}
								
								

							}
						});
						// Cancel sits in the positive button slot and only closes the picker.
						bldr.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						serverdialog=bldr.show();
						


						
					}
					else{
						
						try{
							((ArrayAdapter<String>)serverdialog.getListView().getAdapter()).notifyDataSetChanged();
						}catch(Exception e){}
					}
					

				}

				break;
				
			}

		}
	};

	/**
	 * Registers the sync receiver, clears the macro sync flag and calls setUP before the
	 * superclass resume; onPause undoes the receiver and discovery parts.
	 */
	protected void onResume() {
		
		registerReceiver(mIntentReceiver, mIntentFilter);
		SyncSettings.getInstance().setBackSyncingFromMacro(false);
		setUP();
		super.onResume();
	}

	/**
	 * Undoes onResume: stops broadcasts, releases the multicast lock taken in setUP, discards the
	 * server picker so code 55 builds a fresh one, and shuts down JmDNS.
	 */
	protected void onPause() {
		
		unregisterReceiver(mIntentReceiver);
	
		if (lock != null) {
			lock.release();
			lock = null;
		}

		if(serverdialog!=null){
			if(serverdialog.isShowing())
				serverdialog.dismiss();

			serverdialog=null;
		}

		if(jmdns!=null){

			// The same service type and listener object given to addServiceListener in setUP are
			// passed so the removal matches.
			jmdns.removeServiceListener(service_type,listener);

			try {
				jmdns.addServiceListener("dummy",null);
			} catch (NullPointerException e) { } // jmdns takes no null listener

			// closing waits on jmdns' threads, so it runs off the main thread
			final JmDNS closing = jmdns;
			new Thread() {
				public void run() {
					try {
						closing.close();
					} catch (IOException e) { }
				}
			}.start();

			// Clearing the field lets the next onResume create a new JmDNS instance.
			jmdns=null;
		}
		
		super.onPause();
	}

	/**
	 * Every progress id replaces the single static myProgressDialog: an earlier instance is
	 * dismissed first, so at most one stays referenced; unknown ids fall through to the
	 * superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		final Dialog l_progressDialog;

		switch(id)
		{
			
		case exporting_dialog_id:
			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
				myProgressDialog=null;
			}

			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setTitle("Cellica Database");
			myProgressDialog.setIcon(R.drawable.wdbvpo);
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage("Exporting...");
			l_progressDialog = myProgressDialog;
			break;



		case loading_proogress_dialog_id:


			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
				myProgressDialog=null;
			}

			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setTitle("Cellica Database");
			myProgressDialog.setIcon(R.drawable.wdbvpo);
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage("Loading...");
			l_progressDialog = myProgressDialog;
			break;

		case decryption_proogress_dialog_id:

			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
				myProgressDialog=null;
			}

			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setTitle("Cellica Database");
			myProgressDialog.setIcon(R.drawable.wdbvpo);
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setMessage("Encrypting Database");
			l_progressDialog = myProgressDialog;
			break;

		case progress_dialog_id:

			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
				myProgressDialog=null;
			}

			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setTitle(CellicaDatabase.app_name);
			myProgressDialog.setIcon(R.drawable.wdbvpo);
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.setCancelable(false);
			// Only in sync mode 0, which sendLog labels automatic, can the sync dialog be sent to
			// the background; that button clears displaySyncFinishDialog and forgets the dialog
			// reference.
			if(SyncSettings.getInstance().getSyncMode()==0){
				myProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,"Run in background",

					new DialogInterface.OnClickListener(){
					
					public void onClick(DialogInterface dialog, int which) {
						logHandler.getInstance().appendLogEntry("Sync in background");
						try{
						
							displaySyncFinishDialog=false;
							dialog.dismiss();
							myProgressDialog=null;
						}
						catch(Exception e){}
					}
				});
			}
			myProgressDialog.setMessage("Syncing in progress");
			l_progressDialog = myProgressDialog;
			break;


		default:

			l_progressDialog = super.onCreateDialog(id);
			break;
		}

		return l_progressDialog;
	}

	/**
	 * Overloads the Activity's showDialog(int) with a plain OK alert; it does nothing after
	 * onDestroy has cleared homeScreenContext, and failures are only printed.
	 */
	public void showDialog(String msg)
	{
		try{
			
			if(homeScreenContext!=null){

				new AlertDialog.Builder(this).setTitle(CellicaDatabase.app_name).
				setIcon(R.drawable.wdbvpo).setMessage(msg).
				setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();


					}
				}).show();

			}
		}
		catch(Exception e)
		{
			System.out.println(""+e.toString());
		}
	}

	public void onDestroy()
	{
		homeScreenContext=null;
		super.onDestroy();
	}

	/**
	 * First-run question shown by Finish when no relay address is stored: No shows the device ID
	 * and install instructions, Yes leads through showVerifySettingsMessage to the preferences
	 * screen.
	 */
	public void askForDesktopInstallation()
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setMessage("Did you install Cellica Database WiFi desktop application on your Windows PC?");
		bldr.setTitle(CellicaDatabase.app_name);

		bldr.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				showStartupMessage();
			}
		});
		bldr.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				showVerifySettingsMessage();
			}
		});


		bldr.show();
	}

	/**
	 * Saves the title bar and tab heights once under the "HomeScreen" preferences; the
	 * IsStoredAlready flag turns every later call into a no-op. It runs when a form or profile is
	 * opened, after layout, so getTop and getHeight return measured values.
	 */
	public void updateTabHeightPreference()
	{
		try{
			

			SharedPreferences myPrefs = CellicaDatabase.contextForLog.getSharedPreferences("HomeScreen", MODE_WORLD_READABLE);
			boolean isTaken=myPrefs.getBoolean("IsStoredAlready",false);

			if(!isTaken)
			{	
				// The top of the content view equals the height of everything above it in the
				// window.
				int titleBarHeight=getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

				
				// Falls back to 65 when tabWidget is null.
				int tabHeight=65;
				
				if(tabWidget!=null)
					tabHeight=tabWidget.getHeight();
				
					isTaken=true;

					// The stored TabHeight includes the title bar: a content top of 75 and a
					// widget height of 90 store TabHeight 165.
					tabHeight=titleBarHeight+tabHeight;

					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putInt("TitleHeight", titleBarHeight);
					prefsEditor.putInt("TabHeight", tabHeight);
					prefsEditor.putBoolean("IsStoredAlready", isTaken);
					prefsEditor.commit();


				

			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Starts Bonjour discovery of desktop servers only when the platform supports it and no relay
	 * IP and port are stored yet. Success leaves lock held and jmdns running until onPause;
	 * without a WiFi address it returns with neither.
	 */
	public void setUP(){
	
		try{
			
		if(CSSUtilities.isBonjourSupported()){
		
		if(!SyncSettings.getInstance().isIPandPortExists()){

		service_type=CSSUtilities.getServiceType();

	

		WifiInfo wifiinfo=null;

		boolean flag=false;
		
		InetAddress addr=null;
		
		try{
			
			WifiManager wifi=(WifiManager)CellicaDatabase.contextForLog.getSystemService(
							Context.WIFI_SERVICE);

			wifiinfo=wifi.getConnectionInfo();
			
			// The WiFi address comes as an int with the first octet in the lowest byte; 0 means
			// there is no address.
			int intaddr=wifiinfo.getIpAddress();
			
			if(intaddr==0) return;

			// Splits the int lowest byte first to get network order: 0x1401A8C0 becomes bytes C0
			// A8 01 14, that is 192.168.1.20.
			byte[] byteaddr = new byte[] {(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
			                   (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };
			
			addr=InetAddress.getByAddress(byteaddr);
			
			// Android drops incoming multicast packets unless a multicast lock is held, and mDNS
			// answers arrive by multicast.
			lock=wifi.createMulticastLock("CellicaDBWiFi");
			
			
			// Reference counted, so each acquire needs its own release; onPause releases once and
			// drops the field.
			lock.setReferenceCounted(true);



			lock.acquire();

			flag=true;
			
				}
				catch(Exception e)
				{
					logHandler.getInstance().appendLogEntry("SH.RUN #1 " + e.toString());

				}
			
				
			// JmDNS starts only when both the address and the lock were obtained.
			if(flag)
			{

				try{
					jmdns = JmDNS.create(addr,CellicaDatabase.app_name);
					// The picker list starts with just "Manual Settings", which every insert below
					// keeps in the last slot.
					servers=new ArrayList<String>();
					servers.add("Manual Settings");
					serviceevents=new ArrayList<ServiceEvent>();
					jmdns.addServiceListener(service_type, listener=new ServiceListener() {

					public void serviceResolved(ServiceEvent event) 
					{
					}

					// A departing server's label is the fifth ':' token of its name; it is removed
					// from servers and code 55 is posted so an open picker refreshes.
					public void serviceRemoved(ServiceEvent event) 
					{
						serviceevents.add(event);
						
			            String str=event.getName();
			            
			            StringTokenizer tokenizer=new StringTokenizer(str,":");
			            
			            if(tokenizer.countTokens()==5)
			            {
				            tokenizer.nextToken();
				            
				            tokenizer.nextToken();
				            
				            tokenizer.nextToken();
				            
				            tokenizer.nextToken();


				            servers.remove(tokenizer.nextToken());
				            
				            	Message msg= new Message();
								
								Bundle bd=new Bundle();
								
								bd.putByte("msg", (byte)55);
								
								msg.setData(bd);
								
								StartupHandler.sendMessage(msg);
				            
			            }
			            
					}

					public void serviceAdded(ServiceEvent event) 
					{
						try{

						// Only events of the watched service type are listed.
						if(event.getType().equalsIgnoreCase(service_type))
						{
							// The index is taken before the label is added, so event and label
							// land at the same position, just ahead of "Manual Settings".
							serviceevents.add(servers.size()-1,event);

							String str=event.getName();

							StringTokenizer tokenizer=new StringTokenizer(str,":");

							if(tokenizer.countTokens()==5)
							{
								tokenizer.nextToken();
								tokenizer.nextToken();
								tokenizer.nextToken();
								tokenizer.nextToken();

								servers.add(servers.size()-1,tokenizer.nextToken());

							}
							else{
								servers.add(servers.size()-1,"Unknown Server");
							}
							
							// This callback runs on a JmDNS thread, so the picker update is handed
							// to StartupHandler on the main thread.
							Message msg= new Message();

							Bundle bd=new Bundle();

							bd.putByte("msg", (byte)55);

							msg.setData(bd);

							StartupHandler.sendMessage(msg);
						
						}
						}
						catch(Exception E){}

						
					}
					});
					}
					catch(Exception exp)
					{
	
					}
				
			}
			
		}
		}
		}
		catch(Exception e){}
	}

	


	
	/**
	 * Builds the empty tab shell and then posts Initialize; the lists are filled later by MakeGUI.
	 * init has to follow setContentView, because it looks up the drawer views in that layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		homeScreenContext=this;
		// Resets the RID and CID values held by CSSUtilities to 0 each time the screen is created.
		CSSUtilities.getInstance().setRID((byte)0);
		CSSUtilities.getInstance().setCID((byte)0);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_height=dm.heightPixels;
		screen_width=dm.widthPixels;
		setContentView(R.layout.tab_host);



		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME| ActionBar.DISPLAY_SHOW_TITLE| ActionBar.DISPLAY_HOME_AS_UP);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		init();

		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF3F9FE0));

		profileList=new LinearLayout(this);
		formLayout= new LinearLayout(this);

		// Create sync timer for the wifi sync
		if( SyncSettings.getInstance().getSyncMode() ==0 ){
			// In sync mode 0 the auto-sync alarm is started once, if not already set; any other
			// mode stops it.
			if( !CSSUtilities.isAutoSyncAlarmSet() ){
				CSSUtilities.startAutoSyncAlarm();
				logHandler.getInstance().appendLogEntry("<HS.OC> Sync Alarm Started");
			}
		}else
			CSSUtilities.stopAutoSyncAlarm();

		// View mode 0 shows forms and profiles as two tabs, 1 only profiles, and anything else
		// only forms; a single page hides the tab strip.
		int viewmode = SyncSettings.getInstance().getHomeScreenView();

		tabHost = (TabHost) findViewById(android.R.id.tabhost);  // The activity TabHost
		tabHost.setup();
		((TabWidget)tabHost.findViewById(android.R.id.tabs)).setId(android.R.id.tabs);
		((FrameLayout)tabHost.findViewById(android.R.id.tabcontent)).setId(android.R.id.tabcontent);

		// First creation defaults to the forms tab tag.
		if(selectedTab==null)
			selectedTab="tab_1";

		if(viewmode==0){
			tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator(createTabView(tabHost.getContext(),"FORMS")).setContent(new PreExistingViewFactory(formLayout)));
			tabHost.addTab(tabHost.newTabSpec("tab_2").setIndicator(createTabView(tabHost.getContext(),"PROFILES")).setContent(new PreExistingViewFactory(profileList)));
		}
		else
			if(viewmode==1)
			{
				tabHost.addTab(tabHost.newTabSpec("tab_2").setIndicator(createTabView(tabHost.getContext(),"PROFILES")).setContent(new PreExistingViewFactory(profileList)));
				tabHost.getTabWidget().setVisibility(View.GONE);
			}
			else
			{
				tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator(createTabView(tabHost.getContext(),"FORMS")).setContent(new PreExistingViewFactory(formLayout)));
				tabHost.getTabWidget().setVisibility(View.GONE);
			}


		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {


			// Reloads both arrays on each switch unless the database is still encrypted, then
			// bolds the current tab label and sets the other to normal; the flip between 0 and 1
			// relies on there being exactly two tabs.
			public void onTabChanged(String tabId) {

				try
				{
					if(!SyncSettings.getInstance().isDBEncrypted())
					{
						profileNamesWithType=DBProfileHandler.getProfileNamesWithType();

						formNames=DBProfileHandler.getFormNames();


						formListAdapter.notifyDataSetChanged();

						profileListAdapter.notifyDataSetChanged();

					}

					int tabIdx=tabHost.getCurrentTab();

					((TextView) ((LinearLayout)tabHost.getTabWidget().getChildAt(tabIdx)).findViewById(R.id.tabsText)).setTypeface(null,Typeface.BOLD);

					if(tabIdx==0)
						tabIdx=1;
					else
						tabIdx=0;

					((TextView) ((LinearLayout)tabHost.getTabWidget().getChildAt(tabIdx)).findViewById(R.id.tabsText)).setTypeface(null,Typeface.NORMAL);


					Animation slideLeftIn = AnimationUtils.loadAnimation(homeScreen.this, R.anim.slide_in_left);
					Animation slideLeftOut = AnimationUtils.loadAnimation(homeScreen.this, R.anim.slide_out_left);
					Animation slideRightIn = AnimationUtils.loadAnimation(homeScreen.this, R.anim.slide_in_right);
					Animation slideRightOut = AnimationUtils.loadAnimation(homeScreen.this, R.anim.slide_out_right);

					View currentView = tabHost.getCurrentView();

					// Moving to tab 1 slides the old page out to the left and the new one in from
					// the right; moving to tab 0 does the reverse.
					if (tabHost.getCurrentTab()==1) {
						if(tempView!=null)
							tempView.setAnimation(slideLeftOut);
						currentView.setAnimation(slideRightIn);
					}
					else {
						if(tempView!=null)
							tempView.setAnimation(slideRightOut); 
						currentView.setAnimation(slideLeftIn);
					}

					tempView = currentView;
				}
				catch(Exception E)
				{
				
				}
				finally
				{

					// Runs even when the work above throws, so the remembered tab always follows
					// the user's choice.
					selectedTab=tabId;
				}
			}
		});

		// The first tab label starts bold, matching what onTabChanged does on later switches.
		try{
		((TextView) ((LinearLayout)tabHost.getTabWidget().getChildAt(0)).findViewById(R.id.tabsText)).setTypeface(null,Typeface.BOLD);
		}catch(Exception E){}
		
		 // Dividers between tab indicators need API 11 or later.
		 if (android.os.Build.VERSION.SDK_INT >= 11) 
			  tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		
		// Restores the tab chosen before this instance was created.
		if(selectedTab!=null)
			tabHost.setCurrentTabByTag(selectedTab);
		  
		  tabHost.setBackgroundColor(0xFFE7E7E7);
		  
		  // Forces each tab indicator to 43 dp high.
		  for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			  
			 
			  
		  tabHost.getTabWidget().getChildAt(i).getLayoutParams().height=CSSUtilities.dpToPx(43);
		  }
	
		

		// Kicks off the startup chain in StartupHandler.
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putByte("msg",Initialize);
		msg.setData(bd);
		StartupHandler.sendMessage(msg);

	}



	/**
	 * Slides a view in from one parent width to the right over 200 ms, speeding up as it goes.
	 */
	public Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromRight.setDuration(200);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}


	/**
	 * Slides a view in from one parent width to the left to its resting place over 200 ms,
	 * speeding up as it goes.
	 */
	public Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	} 

	/**
	 * Tab indicators start in normal weight at 13 sp; onTabChanged bolds the current one.
	 */
	private static View createTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		tv.setTextSize(13);
		tv.setTypeface(null,Typeface.NORMAL);

		return view;
	}

	/**
	 * Returns the same pre-built view for its tab, so the LinearLayouts created in onCreate stay
	 * the tab pages and PostDatabaseEncryptionTask can add the lists to them later.
	 */
	class PreExistingViewFactory implements TabHost.TabContentFactory {


		private final View preExisting;

		protected PreExistingViewFactory(View view) {
			this.preExisting = view;
		}

		public View createTabContent(String tag) {
			return preExisting;
		}    
	}

	/**
	 * Posts the StartWorkerThread step; used after the password check passes or when no password
	 * is set.
	 */
	public void startWorkerThread(){

		try{
			Message msg1=new Message();

			Bundle bd1=new Bundle();

			bd1.putByte("msg",StartWorkerThread);

			msg1.setData(bd1);

			StartupHandler.sendMessage(msg1);
		}
		catch(Exception e)
		{logHandler.getInstance().appendLogEntry("<HS.SWT>"+e.toString());}
	}

	/**
	 * For app type 2 only, loads stored messages into msgs and shows the first one; the rest
	 * follow one per dialog through DialogOnClickListener. The dialog cannot be cancelled, so only
	 * its buttons move the chain on, and a null or empty result shows nothing.
	 */
	private void startDisplayingUserMessages(){


		try{

			if(SyncSettings.getInstance().getAppType()==2)
			{

				msgs=DBProfileHandler.getMessagesForDisplay();

				MessageCount=0;

				if(msgs==null ||msgs.length==0)
				{

				}
				else
				{


					AlertDialog.Builder bldr= new AlertDialog.Builder(this);

					bldr.setIcon(R.drawable.wdbvpo);

					bldr.setMessage(msgs[MessageCount].Message);
					bldr.setTitle("Message");

					bldr.setPositiveButton("OK", new DialogOnClickListener());
					bldr.setNegativeButton("Do not show again", new DialogOnClickListener());

					bldr.setCancelable(false);

					bldr.show();
				}
			}


		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Advances the message chain: "Do not show again" clears IsShow and saves the current message
	 * first, then the next message is shown. With three messages the dialogs show indexes 0, 1 and
	 * 2, and the third press resets the counter and drops msgs.
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			if(which==DialogInterface.BUTTON_NEGATIVE)
			{

				msgs[MessageCount].IsShow=false;

				DBProfileHandler.UpdateMessageInfo(msgs[MessageCount]);

			}

			MessageCount++;

			if(MessageCount>=msgs.length){

				MessageCount=0;

				msgs=null;
			}
			else{


				AlertDialog.Builder bldr= new AlertDialog.Builder(homeScreen.this);
				bldr.setIcon(R.drawable.wdbvpo);
				bldr.setMessage(msgs[MessageCount].Message);
				bldr.setTitle("Message");

				bldr.setPositiveButton("OK", new DialogOnClickListener());
				bldr.setNegativeButton("Do not show again", new DialogOnClickListener());

				bldr.setCancelable(false);

				bldr.show(); 

			}
		}
	}

	MessageInfo[]msgs;

	/**
	 * MakeGUI step: loads both arrays, then either opens a configured startup form directly or
	 * builds the profile and form lists into the tab pages and wires their click, long-press and
	 * swipe handlers.
	 */
	public void PostDatabaseEncryptionTask()
	{

		try
		{
			String str="";

			profileNamesWithType=DBProfileHandler.getProfileNamesWithType();

			formNames=DBProfileHandler.getFormNames();

			str=SyncSettings.getInstance().getStartupForm();

			if(str==null)
				str="";

			// A configured startup form is looked up by title, ignoring case, and opened; the
			// method returns before any list is built.
			if(str.length()!=0){
				int i=0;

				while(i<formNames.length)
				{
					if(formNames[i][0].equalsIgnoreCase(str))
					{

						break;
					}
					else
						i++;

				}

				openForm(i);
				return;
			}

			if(profileNamesWithType!=null && profileNamesWithType.length>0)
			{

				// The first profile becomes the default current table.
				currentTable=profileNamesWithType[0][0];

			}

			ListView listview = new ListView(this);

			profileListAdapter=new EfficientAdapter(this);
			listview.setAdapter(profileListAdapter);

			profileList.addView(listview,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			listview.setBackgroundColor(0xFFE1E1E1);
			listview.setCacheColorHint(0xFFE1E1E1);
			listview.setDivider(new ColorDrawable(0xFFc6cac6));
			listview.setDividerHeight(1);
			listview.setDrawSelectorOnTop(true);
			listview.setSelector(new ColorDrawable(0x44E1E1E1));
			// One detector serves both lists, so a horizontal fling on either list switches tabs.
			gestureScanner=new GestureDetector(new ScrollViewGesture());
			listview.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View arg0, MotionEvent event) {
					return gestureScanner.onTouchEvent(event);
				}
			});
			profileList.setBackgroundColor(0xFFE1E1E1);

			ListView formlist = new ListView(this);

			formListAdapter=new FormAdapter(this);

			formlist.setAdapter(formListAdapter);

			formlist.setBackgroundColor(0xFFE1E1E1);
			formlist.setDivider(new ColorDrawable(0xFFc6cac6));
			formlist.setDividerHeight(1);
			formlist.setDrawSelectorOnTop(true);
			formlist.setSelector(new ColorDrawable(0x44E1E1E1));
			formlist.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View arg0, MotionEvent event) {
					return gestureScanner.onTouchEvent(event);
				}
			});
			formLayout.addView(formlist,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));



			// Long press on a form: finds the form's profile row to learn its name and
			// destination, and offers "Email Backup Records" only when that profile has backup
			// records. With no matching row the lookup runs with a null name and destination 0.
			formlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> arg0, View v,int position, long id) 
				{
					try{

						boolean isExport=false;

						String PN=null;
						int PD=0;

						if(formNames[position][1]!=null)
						{
							if(profileNamesWithType!=null)
							{
								for(int i=0;i<profileNamesWithType.length;i++)
								{
									if(formNames[position][1].equals(profileNamesWithType[i][0]))
									{
										PN=profileNamesWithType[i][0];
										// The destination is kept as a number for the backup
										// record lookup and the export.
										PD=Integer.parseInt(profileNamesWithType[i][1]);
										break;
									}
								}
							}
						}


						if (BackupHandler.getRecordCount(PN,PD)>0)
							isExport=true;

						String[] Options;

						if (isExport)
							Options = new String[] { "Open","Details",  "Email Backup Records"};
						else
							Options = new String[] { "Open","Details"};


						// Copied into finals so the option listener can use them after this method
						// returns.
						final int opt_position=position;

						final int PD1=PD;
						final String PN1=PN;

						ArrayAdapter<String> adp = new ArrayAdapter<String>(homeScreen.this,android.R.layout.simple_list_item_1,Options);

						adp.setDropDownViewResource(android.R.layout.simple_list_item_1);

						AlertDialog dlg = new AlertDialog.Builder(homeScreen.this).setTitle(formNames[position][0]).setIcon(

								R.drawable.form).setAdapter(adp,

										new DialogInterface.OnClickListener() {



					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();


						switch (which) {

						case 0:

							try{



								openForm(opt_position);

							}catch(Exception e){ e.printStackTrace();}




							break;

						case 1:

							try {
								showFormDetails(opt_position);
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;

						case 2:


							try {
								export(PN1, PD1);
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;


						}
					}

										}).create();
						dlg.show();

					}
					catch(Exception E)
					{
						E.printStackTrace();}

					return true;

				}
			});

			formlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {

					try{



						openForm(position);
					}
					catch(Exception E){}

				}
			});

			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> arg0, View v,int position, long id) 
				{
					try{

						String[] Options;

						// The email option appears only when the unsynced count at [2] is not "0";
						// the options map to cases 0 to 3 below.
						if(profileNamesWithType[position][2].equals("0"))
							Options = new String[] { "Open","Details", "Structure"};
						else
							Options = new String[] { "Open","Details", "Structure", "Email Backup Records"};

						final int opt_position = position;

						ArrayAdapter<String> adp=new ArrayAdapter<String>(homeScreen.this,android.R.layout.simple_list_item_1,Options);

						adp.setDropDownViewResource(android.R.layout.simple_list_item_1);

						AlertDialog.Builder dlg = new AlertDialog.Builder(homeScreen.this);
						dlg.setTitle(profileNamesWithType[position][0]);

						// Destination "0" shows the main memory icon, anything else the SD card
						// icon.
						if(profileNamesWithType[position][1].equalsIgnoreCase("0"))
							dlg.setIcon(R.drawable.memdb);
						else
							dlg.setIcon(R.drawable.sddb);

						dlg = dlg.setAdapter(adp,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								switch (which) {

								case 0:

									try{
										openProfile(opt_position);
									}catch(Exception E){ E.printStackTrace();}

									break;

								case 1:

									try {
										showProfileDetails(opt_position);
									} catch (Exception e) {
										e.printStackTrace();
									}

									break;

								case 2:

									try {
										showProfileStructure(opt_position);
									} catch (Exception e) {
										e.printStackTrace();
									}

									break;

								case 3:

									try {
										// Exports using the profile name and the destination
										// parsed from column [1].
										export(profileNamesWithType[opt_position][0], Integer.parseInt(profileNamesWithType[opt_position][1]));
									} catch (Exception e) {
										e.printStackTrace();
									}

									break;


								}

							}
						});


						dlg.create();
						dlg.show();

					}
					catch(Exception E)
					{
						E.printStackTrace();}

					return true;

				}
			});



			// A plain tap opens the profile the same way as the Open option.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					try{

						openProfile(position);


					}catch(Exception E){ E.printStackTrace();}

				}
			});
		}
		catch(Exception E)
		{
			logHandler.getInstance().appendLogEntry("<2><homeScreen.onItemClick>:"+E.toString()); 
		}
	}


	/**
	 * Asks for a file name, then starts the export; an empty table stops with a message before any
	 * dialog. The name field starts as the table name plus ".CSV".
	 */
	public void export(String TableName, int Destination)
	{
		int count = BackupHandler.getRecordCount(TableName,Destination);

		if(count<=0)
		{
			showMessage("Table '"+TableName+"' is empty.",CellicaDatabase.app_name);
			return;
		}

		final String tName = TableName;
		final int destination=Destination;


		final EditText txtGotoInput = new EditText(this);

		final LinearLayout layout = new LinearLayout(this);

		layout.setPadding(10, 5, 10, 5);

		txtGotoInput.setText(tName+".CSV");

		txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		layout.addView(txtGotoInput);


		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("Enter file name").setView(layout).setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {

						// An empty name is refused with a message.
						if(txtGotoInput.getText().toString().length() < 1)
						{
							showMessage("Invalid filename.",CellicaDatabase.app_name);
							return;
						}

						try{
							
						File root = Environment.getExternalStorageDirectory();
						
						String str = txtGotoInput.getText().toString();

						// The extension check ignores case: "orders" becomes "orders.CSV", while
						// "orders.csv" is kept as typed.
						if(!str.toUpperCase().endsWith(".CSV"))
							str = str+".CSV";


						final File imagefile=new File(root,str);

						// An existing file is only replaced after a second confirmation: OK leaves
						// it alone, Replace deletes and recreates it before exporting.
						if(imagefile.exists()){
							AlertDialog dlg1=new AlertDialog.Builder(homeScreen.this).setTitle("Cellica Database").setIcon(R.drawable.wdbvpo).setMessage("File already exists.").setPositiveButton("OK", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setNegativeButton("Replace", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									try{
										imagefile.delete();
										imagefile.createNewFile();

										startExporting(tName,destination,imagefile);
									}catch(Exception exp){exp.printStackTrace();showMessage("Could not create file '"+imagefile.getName()+"'.",CellicaDatabase.app_name);}

								}
							}).show();
						}
						else{
							try{
								// A new, empty file is created before the export thread starts
								// writing.
								imagefile.delete();
								imagefile.createNewFile();

								startExporting(tName,destination,imagefile);
							}catch(Exception exp){exp.printStackTrace();showMessage("Could not create file '"+imagefile.getName()+"'.",CellicaDatabase.app_name);}
						}

						
						}
						catch(Exception e)
						{
							showMessage("Invalid filename.",CellicaDatabase.app_name);
						}
						
					}
				}).show();
	}
	
	/**
	 * Shows the exporting dialog, writes the CSV on a worker thread and reports back through
	 * StartupHandler, whose finish_exporting_backup_records case dismisses the dialog and opens
	 * the mail chooser.
	 */
	private void startExporting(final String TableName, final int Destination, final File outFile)
	{
		try
		{
			showDialog(exporting_dialog_id);    
			new Thread() {
				public void run() {

					
					
					boolean exported=exportAsCSV(TableName,Destination,outFile);

					Bundle bd=new Bundle();
					bd.putByte("msg", finish_exporting_backup_records);
					
					bd.putString("csvfile", outFile.getName());
					bd.putBoolean("result", exported);
					bd.putString("TableName", TableName);
					
					Message msg=new Message();
					msg.setData(bd);

					StartupHandler.sendMessage(msg);
				}
			}.start();
		}
		catch(Exception E)
		{logHandler.getInstance().appendLogEntry("BS.STE:"+TableName+"|"+Destination+"|"+E.toString());}
	}
	

	
	
	/**
	 * Writes the table's backup records to outFile as CSV, page by page, and returns false after
	 * logging if any step throws. Every field is quoted with inner quotes doubled, so a"b becomes
	 * "a""b"; the first four cursor columns are never written.
	 */
	private boolean exportAsCSV(String TableName, int Destination, File outFile)
	{
		Cursor c=null;
		FileWriter writer=null;
		try
		{

			int ColumnCount;
			int InitialPossition=0;
			writer=new FileWriter(outFile);
			StringBuffer buffer=new StringBuffer();

			boolean isHeaderWritten=false;
			int rowCount;
			int i,j;
			// Column types are indexed by the same positions as the cursor columns.
			int[] ColumnTypes=BackupHandler.getColumnDataType(TableName,Destination);
			String[] Headers=null;

			int TotalImageColumns=0;


			// Each pass fetches the next page starting at InitialPossition; the loop ends on a
			// null cursor or an empty page.
			while(true)
			{
				c = BackupHandler.getRecordsInCursor(TableName,Destination,InitialPossition);

				if(c==null)
					break;
				
				rowCount=c.getCount();

				// The offset grows by the rows just fetched: pages of 100 and 40 rows make the
				// third request start at 140.
				InitialPossition+=rowCount;

				if(rowCount == 0)
					break;

				c.moveToFirst();

				ColumnCount=c.getColumnCount();

				for(i=0;i<rowCount;i++)
				{
					// The header line is written once, from the first page's column names.
					if(!isHeaderWritten)
					{
						buffer.setLength(0);

						Headers=c.getColumnNames();

							// the first four columns are internal and are not exported
							for(j=4;j<ColumnCount;j++)
							{			
								buffer.append(new StringBuilder().append('"').append((Headers[j].replace("\"", "\"\""))).append('"').toString());

								// Type -2 columns are counted while the header is written; the
								// count is passed along with every image path.
								if(ColumnTypes[j]==-2)
									TotalImageColumns++;

								if(j<ColumnCount-1)
									buffer.append(',');
							}
							writer.append(new StringBuilder().append(buffer.toString()).append('\n').toString());

							isHeaderWritten=true;
					}


					buffer.setLength(0);

					for(j=4;j<ColumnCount;j++)
					{
						switch(ColumnTypes[j])
						{
						// Type -2 writes a backup file path built from the record's first two
						// columns instead of the stored value.
						case -2: {

							String path=CSSUtilities.getBackupFilePath(TableName,Headers[j],c.getInt(0),c.getInt(1),Destination,TotalImageColumns);

							buffer.append(new StringBuilder().append('"').append((path.replace("\"", "\"\""))).append('"').toString());
						}
						break;

						// Types 6 to 8 are written with four decimals in US format, so 3.14159
						// becomes "3.1416" whatever the device locale.
						case 6:
						case 7:
						case 8:
							buffer.append(new StringBuilder().append('"').append((String.format(Locale.US,"%.4f",c.getDouble(j)).replace("\"", "\"\""))).append('"').toString());
							break;

						default:
							// Other types are written as text, with SQL NULL written as an empty
							// quoted field.
							buffer.append(new StringBuilder().append('"').append(((c.isNull(j) ? "" : c.getString(j)).replace("\"", "\"\""))).append('"').toString());
							break;

						}

						// A comma follows every field except the last column.
						if(j<ColumnCount-1)
							buffer.append(',');
					}

					// Each record becomes one line ending in a newline.
					writer.append(new StringBuilder().append(buffer.toString()).append('\n').toString());
					c.moveToNext();
				}
				
				// Each page's cursor is closed before the next is fetched.
				c.close();
			}
			
			writer.flush();
			writer.close();
		}
		catch(Exception E)
		{logHandler.getInstance().appendLogEntry("BS.EACSV:"+TableName+"|"+Destination+"|"+E.toString());return false;}
		finally
		{
			if(c!=null)
				c.close();
			try{if(writer!=null)writer.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Lists the table structure of a profile as dialog items; refused while a sync in mode 1 is
	 * running.
	 */
	public void showProfileStructure(int Index)
	{

		try{
			if(SyncSettings.getInstance().getSyncMode() ==1 &&
				SyncSettings.getInstance().getSyncingInProgressFlag())
				showMessage("Syncing is in progress. Please try after some time.",CellicaDatabase.app_name);
			else
			{


				AlertDialog.Builder bldr= new AlertDialog.Builder(this);

				String ProfileName=profileNamesWithType[Index][0];


				int destination=Integer.parseInt(profileNamesWithType[Index][1]);

				String[] temp = DBProfileHandler.getTableStructure(ProfileName,destination);


				bldr.setTitle(ProfileName);

				

				if(destination==0)
					bldr.setIcon(R.drawable.memdb); 
				else
					bldr.setIcon(R.drawable.sddb);

				bldr.setItems(temp, null);


				bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						
						arg0.dismiss();
					}});

				bldr.show();

			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	
	/**
	 * Shows profile name, location, column count and record count. The column count leaves out the
	 * four internal columns, so eight column names report Columns : 4.
	 */
	public void showProfileDetails(int Index)
	{
		try{
			
			if(SyncSettings.getInstance().getSyncMode() ==1 &&
				SyncSettings.getInstance().getSyncingInProgressFlag())
				showMessage("Syncing is in progress. Please try after some time.",CellicaDatabase.app_name);
			else
			{

				AlertDialog.Builder bldr= new AlertDialog.Builder(this);

				String ProfileName=profileNamesWithType[Index][0];

				String msg="";

				msg+="Profile : "+ProfileName;
				
				int destination=0;

				if(profileNamesWithType[Index][1].equalsIgnoreCase("0"))
				{
					msg+="\nLocation : Main Memory"; 
					
					
					bldr.setIcon(R.drawable.memdb);
				}
				else
				{
					destination=1;
					msg+="\nLocation : SD Card";
					bldr.setIcon(R.drawable.sddb);
				}


				String[] colNames=DBProfileHandler.getColumnNames(ProfileName);
				
				msg+="\nColumns : "+(colNames.length-4);
				
				msg+="\nRecords : "+DBProfileHandler.getRecordCountFromCurrentProfile(ProfileName,destination);
				
				bldr.setMessage(msg);
				
				bldr.setTitle(ProfileName);
				
				bldr.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						
						arg0.dismiss();
					}});

				
				bldr.show();
				
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Opens a form after the sync check, asking first for its password when one is set; any
	 * exception is swallowed.
	 */
	public void openForm(int Index)
	{
		try{
			
			if(SyncSettings.getInstance().getSyncMode() ==1 &&
				SyncSettings.getInstance().getSyncingInProgressFlag())
				showMessage("Syncing is in progress. Please try after some time.",CellicaDatabase.app_name);
			else{
				String FormTitle = formNames[Index][0];

				updateTabHeightPreference();
				
				// The form password is looked up by id, and the id by title.
				int FormID=FormHandler.getFormID(FormTitle);
				
				String formPassword=CSSUtilities.getInstance().GetFormPassword(FormID);

				if(formPassword.length() > 0)
					askFormPassword(formPassword,FormTitle);			
				else
					viewForm(FormTitle);
			}
			}   
			catch (Exception e) 
			{}
	}

	public void showFormDetails(int Index)
	{
		showFormDetails(this, formNames[Index][0]);
	}

	/** The form's details, for the form list and the Template Manager. */
	public static void showFormDetails(Context ctx, String FormTitle)
	{

		try{
			
			if(SyncSettings.getInstance().getSyncMode() ==1 &&
				SyncSettings.getInstance().getSyncingInProgressFlag())
				CSSUtilities.showMessage("Syncing is in progress. Please try after some time.",ctx);
			else
			{


				FormStartupInfo info=DatabaseHandler.getInstance().getFormStartUpInfo(FormTitle);

				String msg="";

				msg+="Title : "+FormTitle;

				msg+="\nProfile : "+info.ProfileName;

				// Orientation 0 reads as portrait, any other value as landscape.
				if(info.Orientation==0)
					msg+="\nOrientation : Portrait";
				else
					msg+="\nOrientation : Landscape";

				msg+="\nPage(s) : "+info.noOfTab;

				AlertDialog.Builder bldr= new AlertDialog.Builder(ctx);

				bldr.setIcon(R.drawable.form);

				bldr.setMessage(msg);

				bldr.setTitle(FormTitle);
				
				bldr.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						
						arg0.dismiss();
					}});

				bldr.show();
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Opens a profile's data: stores it as the current profile and destination, then asks for the
	 * profile password if one is set, or shows the data at once.
	 */
	public void openProfile(int Index)
	{
		try{

			if(SyncSettings.getInstance().getSyncMode() ==1 &&
				SyncSettings.getInstance().getSyncingInProgressFlag())
				showMessage("Syncing is in progress. Please try after some time.",CellicaDatabase.app_name);
			else{
				updateTabHeightPreference();
				
				int Type;
			
				try{
					
					// A destination that is not a number is logged and the profile is not opened.
					Type=Integer.parseInt(profileNamesWithType[Index][1]);
			
				}catch(Exception E){ logHandler.getInstance().appendLogEntry("<1><homeScreen.onItemClick>:"+E.toString());return;} 
			
				if(profileNamesWithType.length>0)
				{

					currentTable=profileNamesWithType[Index][0];

				}

				int profileId=-1;
				
				// An empty table name leaves profileId at -1 for the password lookup.
				if(currentTable.length()>0)
				{
					SyncSettings.getInstance().setCurrentProfileName(currentTable);
					SyncSettings.getInstance().setCurrentProfileDest(Type);
					
					profileId=DBProfileHandler.getProfileID(currentTable);
				}

				
				String profilePwdStr = "";
				
				
				profilePwdStr=CSSUtilities.getInstance().GetProfilePassword(profileId);
				
				if(profilePwdStr.length() > 0)
				{
					askProfilePassword(profilePwdStr);
				}
				else
					viewData(currentTable);
			
		}
			}
		catch(Exception E)
		{}
	}

	/**
	 * Starts the form screen in normal mode for the given title with FLAG_ACTIVITY_SINGLE_TOP, and
	 * finishes the home screen.
	 */
	public void viewForm(String FormTitle)
	{
		try
		{
			updateTabHeightPreference();
			
			Intent form = new Intent(this,FormScreen.class);
			FormConfigInfo frmConfigInfo=new FormConfigInfo("Normal");
			frmConfigInfo.FormTitle=FormTitle;
			form.putExtra("FormConfigInfo", frmConfigInfo);
			form.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(form);
			finish();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<HS.VF>"+e.toString());

		}
	}




	/**
	 * Rebuilds the menu on each preparation; removing group NONE first keeps items from piling up
	 * across calls. menuOrder numbers every item and submenu entry in sequence.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.removeGroup(Menu.NONE);

		int menuOrder=1;

		// Sync and Preferences go to the action bar when there is room; the rest stay in the
		// overflow.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, mnuSync, menuOrder++, "Sync").setIcon(R.drawable.ic_action_refresh), MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, mnuChangePreferences, menuOrder++, "Preferences").setIcon(R.drawable.ic_action_setting), MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(Menu.NONE, mnuSendLog, menuOrder++, "Send Logs").setIcon(android.R.drawable.ic_menu_send);
		
		menu.add(Menu.NONE, mnuViewIMEI, menuOrder++, "Device ID");
		
		SubMenu moreMenu=menu.addSubMenu(Menu.NONE, Menu.FIRST+99, menuOrder++, "More");
		
		moreMenu.add(Menu.NONE, mnuSort, menuOrder++, "Sort");

		moreMenu.add(Menu.NONE, mnuTemplate, menuOrder++, "Template Manager");


		moreMenu.add(Menu.NONE, mnuBackup, menuOrder++, "Backup Manager");


		// The Messages entry appears only for app type 2 when push messages are allowed.
		if(SyncSettings.getInstance().getAppType()==2 && SyncSettings.getInstance().isAllowPushMessage())
			moreMenu.add(Menu.NONE, mnuMessage, menuOrder++, "Messages");
		
		moreMenu.add(Menu.NONE, mnuClearLog, menuOrder++, "Clear Logs");

		moreMenu.add(Menu.NONE, mnuExit, menuOrder++, "Exit");
		
		menu.add(Menu.NONE, mnuAbout, menuOrder++, "Help");
		
		return true;

	}

	/**
	 * Detail text depends on MessageID: 0 or more is a received message, -2 a sent one, -1 an
	 * outbox message with recipients still pending; any other value shows only the buttons. Delete
	 * removes the message and confirms with a toast.
	 */
	public void displayMessageDetails(final MessageInfo info)
	{
		if(info!=null){
		try{
			
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		
		bldr.setIcon(R.drawable.wdbvpo);
		
		bldr.setTitle("Message Details");
		
		StringBuffer details=new StringBuffer();
		
		if(info.MessageID>=0)
		{
			
			details.append("Priority: ");
			
			details.append(info.getPriorityText());
			
			details.append("\n\nFrom: ");
			
			details.append(info.From);
			
			details.append("\n\nDate Received: ");
			
			details.append(info.getReceivedDate());
			
			details.append("\n\nDate Created: ");
			
			details.append(info.getCreationDate());
		}
		else if(info.MessageID==-2)
		{
		
			details.append("Priority: ");
			
			details.append(info.getPriorityText());
			
			details.append("\n\nTo: ");
			
			details.append(info.getReceipientString());
			
			details.append("\n\nDate Sent: ");
			
			details.append(info.getCreationDate());
		}
		else if(info.MessageID==-1)
		{
			
			details.append("Priority: ");
			
			details.append(info.getPriorityText());
			
			details.append("\n\nSuccessfully sent to: ");
			
			details.append(info.getSuccessfulReceipientString());
			
			details.append("\n\nRemain to be sent: ");
			
			details.append(info.getFailedReceipientString());
			
			details.append("\n\nDate Created: ");
			
			details.append(info.getCreationDate());
			
		}
		
		bldr.setMessage(details.toString());
		
		bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		
		bldr.setNegativeButton("Delete",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				
				arg0.dismiss();
				
				DBProfileHandler.DeleteMessageInfo(info);
				
				Toast.makeText(homeScreen.this, "Message deleted.",Toast.LENGTH_SHORT).show();
			}
		});
		
		bldr.show();
		}
		catch(Exception e){}
		}
	}
	
	/**
	 * Shows one message with OK, Details and Delete. Received messages, with MessageID 0 or more,
	 * get a "Do not show again" checkbox as title, which saves IsShow at once on every toggle.
	 */
	public void displayMessage(final MessageInfo info)
	{

		try{
			
			CheckBox IsShow= new CheckBox(this);
			
			IsShow.setText("Do not show again");
			
			// Checked means the message is hidden, so the box starts as the inverse of IsShow.
			IsShow.setChecked(!info.IsShow);
			
			IsShow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					try{	
						
						if(isChecked){
						info.IsShow=false;
						DBProfileHandler.UpdateMessageInfo(info);
						}
						else
						{
							info.IsShow=true;
							DBProfileHandler.UpdateMessageInfo(info);
						}
					}
					catch(Exception e)
					{}
					
				}
			});
			
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		
		bldr.setIcon(R.drawable.wdbvpo);
		
		if(info.MessageID>=0)
			bldr.setCustomTitle(IsShow);
		else
			bldr.setTitle("Message");
		
		bldr.setMessage(info.Message);
		
		bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		
		bldr.setNeutralButton("Details",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				displayMessageDetails(info);
			}
		});
		
		bldr.setNegativeButton("Delete",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				
				arg0.dismiss();
				
				DBProfileHandler.DeleteMessageInfo(info);
			
			}
		});
		
		bldr.show();
		}
		catch(Exception e){}
		
	}
	
	/**
	 * Lists inbox messages through MessageAdapter mode 0; tapping one opens displayMessage, and a
	 * null or empty inbox shows a notice instead.
	 */
	public void showInbox()
	{

		try{
			
			final MessageInfo[] array=DBProfileHandler.getInboxMessages();
			
			boolean noMessages=false;
			
			if(array==null)
				noMessages=true;
			else if(array.length==0)
				noMessages=true;
			
			if(noMessages)
			{
				showMessage("Inbox is empty.", "Messages");
			}
			else
			{
				
				AlertDialog.Builder bldr=new AlertDialog.Builder(this);
				
				bldr.setIcon(R.drawable.wdbvpo);
				
				bldr.setTitle("Inbox");
				
				MessageAdapter adp=new MessageAdapter(this, array,(byte)0);
				
				bldr.setAdapter(adp, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						
						arg0.dismiss();		
						
						displayMessage(array[arg1]);
					}
				});
				
				bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				bldr.show();
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Same as showInbox for the outbox, with adapter mode -1.
	 */
	public void showOutbox()
	{
		
		try{
			
			final MessageInfo[] array=DBProfileHandler.getOutboxMessages();
			
			boolean noMessages=false;
			
			if(array==null)
				noMessages=true;
			else if(array.length==0)
				noMessages=true;
			
			if(noMessages)
			{
				showMessage("Outbox is empty.", "Messages");
			}
			else
			{
				
				AlertDialog.Builder bldr=new AlertDialog.Builder(this);
				
				bldr.setIcon(R.drawable.wdbvpo);
				
				bldr.setTitle("Outbox");
				
				MessageAdapter adp=new MessageAdapter(this,array,(byte)-1);
				
				bldr.setAdapter(adp,new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						displayMessage(array[arg1]);
					}
				});
				
				bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				
				bldr.show();
			}
		}
		catch(Exception e){}
		
	}
	
	/**
	 * Same as showInbox for sent messages, with adapter mode -2.
	 */
	public void showSentMessages()
	{
	
		try{
			
			final MessageInfo[] array=DBProfileHandler.getSentboxMessages();
			
			boolean noMessages=false;
			
			if(array==null)
				noMessages=true;
			else if(array.length==0)
				noMessages=true;
			
			if(noMessages)
			{
				showMessage("No messages has sent.", "Messages");
			}
			else
			{
				
				AlertDialog.Builder bldr=new AlertDialog.Builder(this);
				
				bldr.setIcon(R.drawable.wdbvpo);
				
				bldr.setTitle("Sent Messages");
				
				MessageAdapter adp=new MessageAdapter(this, array,(byte)-2);
				
				bldr.setAdapter(adp,new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						
						arg0.dismiss();
						
						displayMessage(array[arg1]);
						
					}
				});
				
				bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						
						arg0.dismiss();
					}
				});
				
				bldr.show();
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Builds the compose dialog. When Send fails validation the method calls itself with the
	 * current text, recipients, choices, contact list and priority, so the dialog reopens with the
	 * user's input; a fresh call passes nulls and 0.
	 */
	public void composeNewMessage(final String msg, final ArrayList<String> selUsers, final boolean[] boolChoices,final String[] userArray, final int Prioriety)
	{
		
		try{
			
			// The contact list is fetched only on the first call; reopened dialogs reuse the array
			// passed back.
			final String[] users=(userArray==null)? CSSUtilities.getUserNamesList():userArray;
			
			boolean isUserListEmpty=false;
			
			if(users==null)
				isUserListEmpty=true;
			else if(users.length==0)
				isUserListEmpty=true;
			
			if(isUserListEmpty)
			{
				showMessage("Contact list is empty.", "Compose");
				return;
			}
			
			LinearLayout layout = new LinearLayout(this);
	
			layout.setOrientation(LinearLayout.VERTICAL);

			layout.setPadding(10, 5, 10, 5);
			
			final Spinner spinner=new Spinner(this);
				
			String[] array = new String[3];

			array[0]="Priority : Normal" ;
			array[1]="Priority : Urgent" ;
			array[2]="Priority : Critical" ;
			
			ArrayAdapter<String> adp=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,array);
				
			adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
				
			spinner.setAdapter(adp);
			
			// Spinner index 0 to 2 is Normal, Urgent, Critical.
			spinner.setSelection(Prioriety);
			
			final EditText msgBox=new EditText(this);
			
			msgBox.setHint("Message");
			
			if(msg!=null)
				msgBox.setText(msg.trim());
		
			String toStr="TO:";
			
			final ArrayList<String> selectedUsers;
			
			if(selUsers==null)
				selectedUsers=new ArrayList<String>();
			else
			{
				int size=selUsers.size();
				
				// Two recipients give "TO:<a>, <b>, ".
				for(int i=0;i<size;i++)
					toStr += "<"+selUsers.get(i)+">, ";
				
				selectedUsers=selUsers;
			}
			
			// choices has one check flag per contact, at the same index.
			final boolean[] choices=(boolChoices==null)? new boolean[users.length] : boolChoices;
			
			final Button to=new Button(this);
		
			to.setSingleLine(true);
			to.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			to.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			to.setText(toStr);
			to.setTypeface(msgBox.getTypeface());
			
			to.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					
					try{
						AlertDialog.Builder bldr=new AlertDialog.Builder(homeScreen.this);
						bldr.setTitle("Select Contacts");
						bldr.setMultiChoiceItems(users, choices, new DialogInterface.OnMultiChoiceClickListener() {
							
							public void onClick(DialogInterface dialog, int which,boolean isChecked) 
							{
								try{
									
									// The dialog's check state is mirrored into choices so a
									// reopened picker shows it.
									choices[which]=isChecked;
									
								   if(isChecked)
								   {
									   // the first entry selects every contact
									   if(which==0)
									   {
										    // Checking entry 0 closes the picker at once and
										    // replaces the selection with every contact after it.
										    dialog.dismiss();
										    
										    selectedUsers.clear();
										    
										    for(int i=1;i<users.length;i++)
										    {
										    	choices[i]=true;
										    	selectedUsers.add(users[i]);
										    }
										 int size=selectedUsers.size();
										    
										    if(size>0)
										    {
										    	String str="TO:";
											    
											    for(int i=0;i<size;i++)
										            str += "<"+selectedUsers.get(i)+">, ";
											    
											    to.setText(str);
										    }
										    
										    return;
									   }
									   
									   // Other entries are added to or removed from the selection
									   // one at a time.
									   selectedUsers.add(users[which]);
									   
								   }
								   else
								   {
									   // Unchecking entry 0 clears every check and the whole
									   // selection.
									   if(which==0)
								   	   {
									   		dialog.dismiss();
									   		
									   		selectedUsers.clear();
									   		
									   		for(int i=1;i<users.length;i++)
									   			choices[i]=false;
									   		
									   		to.setText("TO:");
									   		
									   		return;
								   	  }
									   
									   // Unchecking a single contact also clears entry 0.
									   choices[0]=false;
									   
									   selectedUsers.remove(users[which]);
								   }
								}catch(Exception e){}
								
								
							
							}
						});
						
						// OK rewrites the TO line from the current selection, or resets it to
						// "TO:" when empty.
						bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try{
									
										
										int size=selectedUsers.size();
										    
										    if(size>0)
										    {
										    	String str="TO:";
											    
											    for(int i=0;i<size;i++)
										            str += "<"+selectedUsers.get(i)+">, ";
											    
											    to.setText(str);
										    }
										    else
										    	to.setText("TO:");
										
								}catch(Exception e){}
							}
						});
						
						bldr.show();
						
					} catch (Exception e) {
					}
				}
			});
			
			layout.addView(to,0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(spinner,1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));			
			layout.addView(msgBox,2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			
			AlertDialog.Builder bldr=new AlertDialog.Builder(this);
			
			bldr.setTitle("Compose");
			
			bldr.setView(layout);
			
			bldr.setPositiveButton("Send",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					
					arg0.dismiss();
		
					// Send requires at least one recipient and non-blank text; either failure
					// shows a toast and reopens the dialog.
					int size=selectedUsers.size();
							
							
					if(size<=0)
					{
						Toast.makeText(homeScreen.this, "Select atleast one recipient.",Toast.LENGTH_LONG).show();
						
						composeNewMessage(msgBox.getText().toString(), selectedUsers, choices, users,spinner.getSelectedItemPosition());
						
						return;
					}
							
					String messageText=msgBox.getText().toString().trim();
					
					if(messageText.length()<=0)
					{
						Toast.makeText(homeScreen.this, "Message is empty.",Toast.LENGTH_LONG).show();
						
						composeNewMessage(messageText, selectedUsers, choices, users,spinner.getSelectedItemPosition());
						
						return;
					}

					
					// MessageID -1 marks an outbox message; status holds one flag per recipient,
					// and the stored priority is the spinner index plus 1, so Urgent is stored as
					// 2.
					MessageInfo mInfo=new MessageInfo();
					mInfo.MessageID=-1;
					mInfo.Message=messageText;
					mInfo.From=CSSUtilities.getUserName();
					mInfo.To=selectedUsers.toArray(new String[0]);
					mInfo.status=new boolean[mInfo.To.length];
					mInfo.Priority=(short)(spinner.getSelectedItemPosition()+1);
					mInfo.IsShow=false;
					
					// One Date feeds both the millisecond time and the stored date string, so the
					// two agree.
					Date date=new Date();
					
					TimeStamp t=new TimeStamp(date);
					
					mInfo.DateTime=date.getTime();
					mInfo.DateTimeString=t.getDateTimeStringForStorage();
					
					// The message is saved locally before it is handed to CSSUtilities for
					// sending.
					DBProfileHandler.AddMessageInfo(mInfo);
					
					CSSUtilities.sendMessage(mInfo);
				}
			});
			
			bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface arg0, int arg1) {

					arg0.dismiss();					
				}
			});
			
			bldr.show();
			
		}catch(Exception e){}
	}
	
	/**
	 * Top-level messages menu: Compose, Inbox, Outbox and Sent Messages map to positions 0 to 3.
	 */
	public void manageMessages()
	{
		try{
			
		String[] menus={"Compose","Inbox","Outbox","Sent Messages"};
		
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		
		bldr.setIcon(R.drawable.wdbvpo);
		
		bldr.setTitle("Messages");
		
		bldr.setItems(menus, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				
				arg0.dismiss();
				
				switch (arg1) {
				case 0:
					composeNewMessage(null, null, null, null,0);
					break;
				case 1:
					showInbox();
					break;
				case 2:
					showOutbox();
					break;
				case 3:
					showSentMessages();
					break;

				default:
					break;
				}
			}
		});
		
		bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		
		bldr.show();
		}
		catch(Exception e)
		{}
	}
	/**
	 * Stores the chosen sort order, which equals the picked index 0 to 2, then reloads both arrays
	 * and refreshes both lists.
	 */
	public void HandleSort()
	{

		try{

			String[] array = new String[3];

			array[0]=("Modified Date");
			array[1]=("Names A-Z");
			array[2]=("Names Z-A");

			AlertDialog dlg = new AlertDialog.Builder(this).setTitle("Sort by")
					.setIcon(R.drawable.wdbvpo)
					.setItems(array, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {


							dialog.dismiss();

							switch(which)
							{
							case 0:
							case 1:
								SyncSettings.getInstance().setSortOrder(which); 
								break;

							case 2:
								SyncSettings.getInstance().setSortOrder(2);
								break;

							}
							
							profileNamesWithType = DBProfileHandler.getProfileNamesWithType();
							
							profileListAdapter.notifyDataSetChanged();
							
							
							formNames = DBProfileHandler.getFormNames();
							
							formListAdapter.notifyDataSetChanged();
						}
					}).create();

			dlg.show();

		}
		catch(Exception E)
		{
		}

	}

	/**
	 * The drawer toggle sees the item first, so the home button opens or closes the drawer.
	 * Entries that start another screen finish this one; the Device ID and Clear Logs cases break
	 * out and return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) 
			return true;
		
		switch (item.getItemId()) {

			case mnuRefresh:
				// Restarts the home screen by launching a new instance and finishing this one.
				Intent refresh = new Intent(this, homeScreen.class); 
				startActivity(refresh);
				finish();
				return true;

			case mnuSync:
				
				// Passes this activity, which implements SyncDialogCallBack, to the sync dialog.
				SyncDialog.getInstance().requrestSync(this);
			
				return true;

			case mnuChangePreferences:
				openApplicationSettings();
				return true;

			case mnuViewDesign:
				return true;

			case mnuSendLog:

				showEmailDialog(false);


				return true;

			case mnuSort:
				HandleSort();
				return true;

			case mnuExit:

				exitFromApplication();
				return true;

			case mnuTemplate:
				Intent template = new Intent(this, TemplateManagerScreen.class);
				startActivity(template);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);  
				return true;

			case mnuBackup:
				Intent backup = new Intent(this,BackupScreen.class);
				startActivity(backup);
				finish();
				return true;

			case mnuMessage:
				manageMessages();
				return true;
				
			case mnuAbout:

				startActivity(new Intent(this,HelpActivity.class));
				finish();

				return true;

			case mnuViewIMEI:
				try{
					String imei=CSSUtilities.getDeviceID();
					if(imei==null)
						imei="";
					// An empty device ID is replaced by a hint to turn WiFi on.
					if(imei.length()==0)
						imei="Please enable WiFi on your device and try again.";	
					showMessage(imei, "IMEI/MEID/MAC Address");
				}
				catch(Exception E)
				{
					logHandler.getInstance().appendLogEntry("Unable to display IMEI/MEID"+E.toString());
				}

				break;
				
				case mnuClearLog:
					
					new AlertDialog.Builder(this).setTitle(CellicaDatabase.app_name).setMessage("Are you sure to clear logs?").setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						
							try{
								
								// After clearing, a timestamped entry is written, so the new log
								// starts with the time it was cleared.
								logHandler.getInstance().clearLogs();
								logHandler.getInstance().appendLogEntry("<Clr Logs>"+"<"+CSSUtilities.getTimeString()+">");
								
							}
							catch(Exception e)
							{
								logHandler.getInstance().appendLogEntry("Unable to Clear Logs "+e.toString());
							}
							
						}
					}).setNegativeButton("No",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
			
							dialog.dismiss();
							
						}
					}).show();
					
					break;
			
			}

		return false; 

	}

	/**
	 * Sets the app start flag so the next launch runs the full startup path again. With database
	 * security on, the database is encrypted on a worker thread behind a progress dialog and
	 * SyncMessageHandler finishes the activity; otherwise it finishes at once.
	 */
	public void exitFromApplication(){
		try{
			
			SyncSettings.getInstance().setIsAppStartFlag(true);
			
			if(SyncSettings.getInstance().isDatabaseSecurityEnabled()){
				showDialog(decryption_proogress_dialog_id);
				new DatabaseEncryptionThread().start();
			}
			else
				finish();

		}catch(Exception e){	

		}
	}

	/**
	 * Back always goes through exitFromApplication and is consumed; any other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:	

			try {
				exitFromApplication();
			} catch (Exception e) {
				Log.w("homeScreen", "Error on closing "+e.toString());
			}

			handled = true;
			break;

		}

		return handled;
	}

	/**
	 * Encrypts the database and posts int 2 under "msg" to SyncMessageHandler, which finishes the
	 * activity.
	 */
	class DatabaseEncryptionThread extends Thread{

		public void run() {
			CSSUtilities.encryptDatabase();
			Message msg = new Message();
			Bundle bdl = new Bundle();
			bdl.putInt("msg", 2);
			msg.setData(bdl);
			SyncMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles the end of database encryption: any failure of dismissDialog is caught, then the
	 * shared progress dialog is dismissed and the activity finished.
	 */
	Handler SyncMessageHandler= new Handler(){
		public void handleMessage(Message msg) {
			try{
				int key= msg.getData().getInt("msg");

				switch (key) {

				// database encryption finished
				case 2:
					try{
						dismissDialog(progress_dialog_id);
					}catch(Exception exp){exp.printStackTrace();}

					if(myProgressDialog!=null)
					{
						if(myProgressDialog.isShowing()) myProgressDialog.dismiss();
						myProgressDialog=null;
					}
					finish();
					break;
				}
			}
			catch(Exception E)
			{						

				logHandler.getInstance().appendLogEntry("<SMH.HM>"+E.toString());
			} 
		}
	};  

	/**
	 * Writes the logs to a file on mounted external storage and mails it through a file URI with
	 * app, device and sync details; when storage is not mounted or anything throws, it falls back
	 * to sendLog.
	 */
	public void sendLogNew()
	{
		try
		{
			if("mounted".equals(Environment.getExternalStorageState()))
			{

				File root = Environment.getExternalStorageDirectory();
				File gpxfile = new File(root, "/CellDBWiFi/Logs.txt");

				// The previous copy is deleted so each send writes a fresh file.
				gpxfile.delete();

				gpxfile.createNewFile();

				FileWriter writer = new FileWriter(gpxfile);
				StringBuffer body = logHandler.getInstance().getLogs(this);
				writer.append(body);

				writer.flush();
				writer.close();   
						

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				String extraInfo="";
				
				extraInfo+="App Name : "+CSSUtilities.getInstance().getAppName()+"\n";
				extraInfo+="App Version : "+CSSUtilities.getApplicationVersion()+"\n";
				extraInfo+="App Build : "+CSSUtilities.getBuild() +"\n";
				
				String udid=CSSUtilities.getDeviceID();

				extraInfo+="Device IMEI/MEID : "+udid+"\n";

				 DisplayMetrics dm = new DisplayMetrics();
			     getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				extraInfo+="Device OS : "+Build.VERSION.RELEASE+"\n";
				extraInfo+="Model = "+Build.MODEL+"\n";
				extraInfo+="Device Resolution : "+dm.widthPixels+" x "+dm.heightPixels+"\n";
				
				if(SyncSettings.getInstance().getSyncMode() ==0 ){
					extraInfo+="Sync Mode : Automatic\n";
					extraInfo+="Sync Interval : "+SyncSettings.getInstance().getAutoSyncInterval()+" minutes\n";
				}else
					extraInfo+="Sync Mode : Manual\n";
				
				// Home view 0 is reported as Both, 1 as Profiles, anything else as Forms, matching
				// the tab choice in onCreate.
				if(SyncSettings.getInstance().getHomeScreenView()==0)
					extraInfo+="HomeScreen View : Both\n";
				else if(SyncSettings.getInstance().getHomeScreenView()==1)
					extraInfo+="HomeScreen View : Profiles\n";
				else
					extraInfo+="HomeScreen View : Forms\n";
				
				sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, CellicaDatabase.app_name+" Logs");
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraInfo);
				Uri uri = Uri.fromFile(gpxfile);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sendIntent, "Please pick your preferred email application."));

			}
			else{
				sendLog("");
			}
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<HS.SL>"+e.toString());
			sendLog("");
		}
	}

	/**
	 * Runs on a worker thread behind the exporting dialog: gathers app, device and sync details,
	 * appends them to the log, copies the log into the cache directory and opens a mail chooser.
	 * The thread ends by posting finish_exporting_logs to close the dialog.
	 */
	public void sendLog(final String comment)
	{	

		 showDialog(exporting_dialog_id);

		 
		 new Thread() {
		      public void run() {
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		String extraInfo=comment+"\n";
		
		extraInfo+="------------------------ Device Info --------------------------\n";
		 
		extraInfo+="App Name : "+CSSUtilities.getInstance().getAppName()+"\n";

		if(SyncSettings.getInstance().getAppType()==2)
			extraInfo+="Desktop Name : "+SyncSettings.getInstance().getDesktopName()+"\n";

		extraInfo+="Version : "+CSSUtilities.getApplicationVersion()+"\n";
		extraInfo+="Build : "+CSSUtilities.getBuild() +"\n";

		String udid=CSSUtilities.getDeviceID();
		

		extraInfo+="IMEI/MEID/MAC : "+udid+"\n";

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		extraInfo+="OS : "+Build.VERSION.RELEASE+"\n";
		

		extraInfo+="Model : "+Build.MODEL+"\n";
		
		extraInfo+="Device Resolution(LS) : "+dm.widthPixels+" x "+dm.heightPixels+"\n";
		
		// Physical size comes from getScreenSize and may be larger than the metrics size above.
		Point screenSize=getScreenSize();
		
		extraInfo+="Device Resolution(PS) : "+screenSize.x+" x "+screenSize.y+"\n";
		
		
		if(SyncSettings.getInstance().getSyncMode() ==0 ){
			extraInfo+="Sync Mode : Automatic\n";
			extraInfo+="Interval : "+SyncSettings.getInstance().getAutoSyncInterval()+" minutes\n";
		}
		else
			extraInfo+="Sync Mode : Manual\n";
		
			
			if(SyncSettings.getInstance().getHomeScreenView()==0)
				extraInfo+="HomeScreen View : Both\n";
			else if(SyncSettings.getInstance().getHomeScreenView()==1)
				extraInfo+="HomeScreen View : Profiles\n";
			else
				extraInfo+="HomeScreen View : Forms\n";


			extraInfo+="IP : "+SyncSettings.getInstance().getRelayServerIP()+"\n";
		
			extraInfo+="Port : "+SyncSettings.getInstance().getRelayServerPort()+"\n";

			// Reports whether the GPS and network location providers are on.
			extraInfo+="GPS : "+MapHandler.isGpsOn(homeScreenContext)+", NP : "+MapHandler.isNetworkOn(homeScreenContext);
		
		// The details are logged before the backup status is added, so backup rows reach only the
		// mail body.
		logHandler.getInstance().appendLogEntry(extraInfo);
		
		File gpxfile = null;
		FileOutputStream fout = null;
		FileInputStream fin = null;
		boolean isSendAsAttachment;
		
		try{
			
			// Copy the internal log file to the cache, which FileProvider lends to the mail app.
			File root = getCacheDir();
			// Deleting first makes each send start from an empty copy.
			gpxfile = new File(root, "LogFile.txt");

			gpxfile.delete();

			gpxfile.createNewFile();
			
			
			
			fout = new FileOutputStream(gpxfile);
			fin =  homeScreen.this.openFileInput(logHandler.log_file_name);
			
			// Copies in 2 KB chunks until read returns -1 at end of file.
			byte[] buffer=new byte[2048];
			int byteCount;
			while((byteCount=fin.read(buffer))!=-1)
				fout.write(buffer,0,byteCount);
			

			fout.close();
			fin.close();
			
			// Any failure while copying switches to sending the log text inline in the mail body.
			isSendAsAttachment=true;
		}
		catch(Exception e){
			
			isSendAsAttachment=false;
		}
		finally{
			logHandler.closeQuietly(fout);
			logHandler.closeQuietly(fin);
		}
		
		// Each backup table adds one line of its three columns joined by "|".
		String[][] array=BackupHandler.getTableList();

		if(array!=null)
		{
			extraInfo+="------------------------Backup Status--------------------------\n";

			for(int i=0;i<array.length;i++)
				extraInfo=extraInfo+array[i][0]+"|"+array[i][1]+"|"+array[i][2]+"\n";

			extraInfo+="--------------------------------------------------\n";
		}

		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " Cellica Database (WiFi) Logs");
		
		if(isSendAsAttachment){
			// The cache file is exposed through the app's FileProvider authority, package name
			// plus ".fileprovider", and the read grant lets the mail app open it.
			Uri uri = FileProvider.getUriForFile(homeScreen.this, getPackageName() + ".fileprovider", gpxfile);
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraInfo);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else{
			StringBuffer emailBody;
			
			// If the log text cannot be loaded, a short note with the error goes in its place.
			try {
				emailBody=logHandler.getInstance().getLogs(homeScreen.this);
			} catch (Exception e) {
				emailBody = new StringBuffer();
				emailBody.append("Logs too large to fetch. "+e.toString());
			}
		
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraInfo+emailBody.toString());
		}

		startActivity(Intent.createChooser(sendIntent, "Please pick your preferred email application."));

		Bundle bd=new Bundle();
		bd.putByte("msg", finish_exporting_logs);
		
		Message msg=new Message();
		msg.setData(bd);

		StartupHandler.sendMessage(msg);
		
		 }
		 }.start(); 
	}



	/**
	 * Returns the full display size in pixels, or -1 by -1 below API 13 or on failure. API 13 to
	 * 16 reach getRawHeight and getRawWidth through reflection; API 17 and later use getRealSize.
	 */
	@SuppressLint("NewApi")
	public Point getScreenSize(){

		Point ScreenSize=new Point();

		try {

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display mDisplay = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			mDisplay.getMetrics(metrics);

			try{
				ScreenSize.x=-1;
				ScreenSize.y=-1;

				if(android.os.Build.VERSION.SDK_INT>=13 && android.os.Build.VERSION.SDK_INT<=16) {					
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					ScreenSize.y = (Integer) mGetRawH.invoke(mDisplay);


					Method mGetRawW = Display.class.getMethod("getRawWidth");
					ScreenSize.x = (Integer) mGetRawW.invoke(mDisplay);

				}
				else if(android.os.Build.VERSION.SDK_INT>=17){
					Point screenHeightAbove17 = new Point(); 
					getWindowManager().getDefaultDisplay().getRealSize(screenHeightAbove17);
					ScreenSize.x=screenHeightAbove17.x;
					ScreenSize.y=screenHeightAbove17.y;
				}
			}catch(Exception exp){}

		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<HS.GSSize>"+e.toString());
		}

		return ScreenSize;

	}



	
	/**
	 * Plain OK alert; an empty title leaves the dialog untitled, and title must not be null.
	 */
	public void showMessage(String str, String title) 
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setMessage(str);
		
		if(title.length()>0)
			bldr.setTitle(title);
		
		bldr.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				
				arg0.dismiss();
			}});
		
		bldr.show();
	}
	
	/**
	 * Shows the device ID with instructions to install the desktop software using that ID.
	 */
	public void showStartupMessage()
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setMessage("Your Device ID is: "+CSSUtilities.getDeviceID()+"\n\tTo use this software, " +
				"You must have download and install latest desktop side CellicaDatabase software on Windows based PC using following link." +
				" \"http://www.vendor.example/DownloadforWiFi.html\" Use above Device ID to install desktop software.");
		bldr.setTitle(CellicaDatabase.app_name);
		bldr.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				
				arg0.dismiss();
			}});
		
		bldr.show();
	}
	

	/**
	 * OK leaves for the preferences screen and finishes this one; Cancel just closes.
	 */
	public void showVerifySettingsMessage()
	{
		AlertDialog.Builder bldr=new AlertDialog.Builder(this);
		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setMessage("Please enter or verify settings, to connect Cellica Database Desktop.");
		bldr.setTitle(CellicaDatabase.app_name);
		bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				
				arg0.dismiss();
				
				startActivity(new Intent(homeScreen.this, AppPreferenceScreen.class));
				finish();
			}});
		
		bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {

				arg0.dismiss();
				
			}
		});
		 
		bldr.show();
	}

	/**
	 * Application password prompt with a show-password checkbox. A match posts StartWorkerThread;
	 * a mismatch shows an error whose OK or cancel reopens this prompt, so the user can only
	 * continue with the right password or leave. Cancel, or backing out of the prompt, sets the
	 * app start flag and finishes the activity.
	 */
	public void askUserPassword()
	{

		final EditText txtUserPwdInput = new EditText(this);
		
		txtUserPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		CheckBox displayPassword=new CheckBox(this);
		
		displayPassword.setText("Display Password");
		
		displayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				try {
					if(isChecked){
						
						// Clearing the transformation shows the typed characters.
						txtUserPwdInput.setTransformationMethod(null);
					}
					else{
						txtUserPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				} catch (Exception e) {
				}
				
			}
		});
		
		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setPadding(10, 5, 10, 5);
		
		layout.addView(txtUserPwdInput,0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(displayPassword,1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		AlertDialog.Builder  bldr= new AlertDialog.Builder(this);

		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setTitle("Enter application password");
		bldr.setView(layout);

		bldr.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				try{

					SyncSettings.getInstance().setIsAppStartFlag(true);
					homeScreen.this.finish();
				}catch(Exception e){
					Log.w("homeScreen", "Error on closing "+e.toString());
				}
			}
		});

		bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				String userInputPwdStr = txtUserPwdInput.getText().toString();
				String userPwdStr = "";
				// Reads the password from the same source Initialize checked.
				if(SyncSettings.getInstance().isDatabaseSecurityEnabled())
					userPwdStr=SyncSettings.getInstance().getUserPassword();
				else
					userPwdStr=CSSUtilities.getInstance().GetUserPassword();

				if(userInputPwdStr.equals(userPwdStr) )
				{
					startWorkerThread();

				}

				else{


					AlertDialog dlg=new AlertDialog.Builder(homeScreen.this).setTitle("Cellica Database")
							.setMessage("Incorrect Password !").setPositiveButton("OK",new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									askUserPassword();

								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() 
							{
								public void onCancel(DialogInterface dialog) 
								{
									dialog.dismiss();						
									askUserPassword();
								}}).show();
				}
			}
		});
		bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				SyncSettings.getInstance().setIsAppStartFlag(true);
				homeScreen.this.finish();
			}
		});

		bldr.show();


	}


	/**
	 * Opens a profile's records: an SD card profile, destination 1, needs the card present. The
	 * profile id and name are stored in SyncSettings, then record view 1 opens the grid and any
	 * other value the single-record screen, and this screen finishes.
	 */
	public void viewData(String ProfileName)
	{
		int profileId = DBProfileHandler.getProfileID(ProfileName);		
		int  profileType = DBProfileHandler.getProfileDest(ProfileName);

		if(profileType==1 && !CSSUtilities.isSDCardAvailable()){			
			showMessage("Please mount SD Card and try again.", CellicaDatabase.app_name);
		}
		else{
			//Store profileId
			SyncSettings.getInstance().setCurrentProfileID(profileId);
			SyncSettings.getInstance().setCurrentProfileName(ProfileName);


			if( SyncSettings.getInstance().getRecordView() == 1   ){

				Bundle mybundle = new Bundle();
				mybundle.putInt("selectedRecordIndex", 0);
				mybundle.putInt("selectedColumnIndex", 0);
				mybundle.putString("profileName", ProfileName);
				// The grid starts at the first record and column of the named profile.
				Intent multi = new Intent(this, GridScreen.class);
				multi.putExtras(mybundle);
				startActivity(multi);
				finish();
			}else{

				Bundle bdl=new Bundle();
				bdl.putString("callingScreen", "homeScreen");
				bdl.putInt("selectedRecordIndex", 0);
				bdl.putInt("selectedColumnIndex", 0);
				// The single-record screen receives only the callingScreen extra.
				Intent singleRecord = new Intent(this, singleRecordScreenWithScroll.class);

				singleRecord.putExtra("callingScreen", "homeScreen");

				startActivity(singleRecord);
				finish();
			}

		}
	}


	/**
	 * Form password prompt. A match opens the form; an empty or wrong entry shows an error.
	 * Retrying, and exiting on Cancel, happen only when this form is the configured startup form,
	 * because that path returned before the home lists were built.
	 */
	public void askFormPassword(final String profPwdStr,final String formtitle)
	{

		final EditText txtProfilePwdInput = new EditText(this);
		
		txtProfilePwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		CheckBox displayPassword=new CheckBox(this);
		
		displayPassword.setText("Display Password");
		
		displayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				try {
					if(isChecked){
						
						txtProfilePwdInput.setTransformationMethod(null);
					}
					else{
						txtProfilePwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
						
					}
					
				} catch (Exception e) {
				}
				
			}
		});
		
		LinearLayout layout = new LinearLayout(this);

		layout.setPadding(10, 5, 10, 5);

		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(txtProfilePwdInput,0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(displayPassword,1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder bldr=new AlertDialog.Builder(this);

		bldr.setIcon(R.drawable.wdbvpo);
		bldr.setTitle("Enter form password");
		bldr.setView(layout);
		bldr.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				String profileInputPwdStr = txtProfilePwdInput.getText().toString();


				if(profileInputPwdStr!=null && profileInputPwdStr.length()>0)
				{
					if(profileInputPwdStr.equals(profPwdStr))
					{

						viewForm(formtitle);
					}
					else{

						AlertDialog.Builder bldr=new AlertDialog.Builder(homeScreen.this);

						bldr.setIcon(R.drawable.wdbvpo);
						bldr.setTitle("Cellica Database");
						bldr.setMessage("Incorrect password!");
						bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								String str="";

								str=SyncSettings.getInstance().getStartupForm();

								if(str==null)
									str="";

								
								if(str.equalsIgnoreCase(formtitle))
								askFormPassword(profPwdStr, formtitle);
								 
							}
						});
						bldr.show();
					}

				}
				else{

					AlertDialog.Builder bldr=new AlertDialog.Builder(homeScreen.this);

					bldr.setIcon(R.drawable.wdbvpo);
					bldr.setTitle("Cellica Database");
					bldr.setMessage("Incorrect password!");
					bldr.setPositiveButton("OK",new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							String str = "";
							
							str=SyncSettings.getInstance().getStartupForm();

							if(str==null)
								str="";
							if(str.equalsIgnoreCase(formtitle))
							askFormPassword(profPwdStr, formtitle);
						}
					});
					bldr.show();
				}
			}
		});
		bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String str="";

				str=SyncSettings.getInstance().getStartupForm();

				if(str==null)
					str="";
				
				if(str.equalsIgnoreCase(formtitle))
					exitFromApplication();

			}
		});

		bldr.show();
	}

	/**
	 * Profile password prompt: a match opens currentTable, which openProfile set before calling; a
	 * wrong or empty entry shows an error without reopening the prompt.
	 */
	public void askProfilePassword(final String profPwdStr)
	{

		final EditText txtProfilePwdInput = new EditText(this);
		
		txtProfilePwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		CheckBox displayPassword=new CheckBox(this);
		
		displayPassword.setText("Display Password");
		
		displayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				try {
					if(isChecked){
						
						txtProfilePwdInput.setTransformationMethod(null);
					}
					else{
						txtProfilePwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				} catch (Exception e) {
				}
				
			}
		});

		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setPadding(10, 5, 10, 5);

		layout.addView(txtProfilePwdInput,0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
		layout.addView(displayPassword,1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder dlg=new AlertDialog.Builder(this);
		
			dlg.setIcon(R.drawable.wdbvpo);
			
			dlg.setTitle("Enter profile password");
			
			dlg.setView(layout);
			
			dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
				String profileInputPwdStr = txtProfilePwdInput.getText().toString();

				if(profileInputPwdStr!=null && profileInputPwdStr.length()>0)
				{
					if(profileInputPwdStr.equals(profPwdStr))
					{
						viewData(currentTable);
						
					} 
					else{

						showMessage("Incorrect password!","Cellica Database");
					}

				}
				else{

					showMessage("Incorrect password!","Cellica Database");
				}
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
  
			}
		});

		dlg.show();
	}

	/**
	 * Sets up the side drawer and its action bar toggle. App type 2 gets an extra first row, left
	 * blank here and filled with the desktop name by DrawerAdapter.
	 */
	protected void init()
	{
		try{

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			// desktop based apps get an extra first row showing the desktop name
			if(SyncSettings.getInstance().getAppType()==2)
				mDrawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, new String[]{"", "Backup Manager", "Template Manager", "Preference", "Device ID", "About"}));
			else
				mDrawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, new String[]{"Backup Manager", "Template Manager", "Preference", "Device ID", "About"}));

			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_action_navigation_menu, R.string.drawer_open, R.string.drawer_close) {

				public void onDrawerClosed(View view) {
					homeScreen.this.supportInvalidateOptionsMenu();
				}

				public void onDrawerOpened(View drawerView) {
					homeScreen.this.supportInvalidateOptionsMenu();
				}
			};

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// Aligns the toggle icon with the drawer's current open or closed state.
			mDrawerToggle.syncState();
		}
		catch(Exception e){}
	}

	/**
	 * Opens the preferences screen and finishes the home screen.
	 */
	private void openApplicationSettings()
	{
		startActivity(new Intent(this, AppPreferenceScreen.class));
		finish();
	}

	//listview adapters 
	private class EfficientAdapter extends BaseAdapter  
	{
		/**
		 * Profile list adapter: items are their own positions and rows are read straight from
		 * profileNamesWithType, so a null array yields 0 rows through the caught exception in
		 * getCount.
		 */
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			int count=0;

			try{

				count=profileNamesWithType.length;
			}
			catch(Exception E)
			{
			}

			return count;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, final ViewGroup parent)   
		{
			View v=convertView;

			try{

				// Recycled rows are reused; only a missing one is inflated from the row layout.
				if (v == null)
					v = mInflater.inflate(R.layout.row, null);

				if(profileNamesWithType!=null && profileNamesWithType.length>0)
				{
					
				    TextView tt = (TextView) v.findViewById(R.id.toptext);
				    TextView mt= (TextView) v.findViewById(R.id.middletext);
					TextView bt = (TextView) v.findViewById(R.id.bottomtext);
					ImageView icon = (ImageView)v.findViewById(R.id.icon);
				     
					tt.setTypeface(CellicaDatabase.getTypeFace(6));
					bt.setTypeface(CellicaDatabase.getTypeFace(6));
					mt.setTypeface(CellicaDatabase.getTypeFace(6));
					v.setBackgroundColor(0xFFFFFFFF);
					
					tt.setText(profileNamesWithType[position][0]);
					

					if(profileNamesWithType[position][1].equalsIgnoreCase("0"))
					{
						bt.setText("Location : Main Memory");
					
						icon.setImageResource(R.drawable.memdb);
					}
					else
					{
						bt.setText("Location : SD Card");
						icon.setImageResource(R.drawable.sddb);
					}

					// The unsynced line is hidden when the count is "0" and reads "Unsynced
					// Records : 3" for a count of 3.
					if(profileNamesWithType[position][2].equals("0")) 
					  mt.setVisibility(android.view.View.GONE); 
					else {
					  mt.setVisibility(android.view.View.VISIBLE);
					  mt.setText("Unsynced Records : "+profileNamesWithType[position][2]);
					}
					
				}

				convertView=v;
			}
			catch(Exception E)
			{
			}
			return convertView;

		}


	}

	/**
	 * Form list adapter: row text comes from formNames, and the unsynced count is borrowed from
	 * the profile row whose name matches the form's profile.
	 */
	class FormAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private int _selectedIndex = 0;
		public FormAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}


		public int getCount()
		{

			int count=0;

			try
			{
				count= formNames.length;

			}
			catch(Exception E)
			{
			}

			return count;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent)
		{	
			try{

				View v=convertView;

				if (v == null)
					v = mInflater.inflate(R.layout.row, null);


				if(profileNamesWithType!=null && profileNamesWithType.length>0)
				{

					

					TextView tt = (TextView) v.findViewById(R.id.toptext);
					
					TextView mt= (TextView) v.findViewById(R.id.middletext);
					
					TextView bt = (TextView) v.findViewById(R.id.bottomtext);

					ImageView icon = (ImageView)v.findViewById(R.id.icon);

					tt.setTypeface(CellicaDatabase.getTypeFace(6));
					bt.setTypeface(CellicaDatabase.getTypeFace(6));
					mt.setTypeface(CellicaDatabase.getTypeFace(6));

					 
					
					 tt.setText(formNames[position][0]);
					 v.setBackgroundColor(0xFFFFFFFF);
					
					bt.setText("Profile : "+formNames[position][1]); 
				      
				     icon.setImageResource(R.drawable.form);
				     
				     // Stops at the first profile with a matching name.
				     if (formNames[position][1] != null) {

				    	 if (profileNamesWithType != null) {

				    		 for (int j = 0; j < profileNamesWithType.length; j++) {

				    			 if (formNames[position][1].equals(profileNamesWithType[j][0])) {


				    				 if(profileNamesWithType[j][2].equals("0")) 
				    					 mt.setVisibility(android.view.View.GONE); 
				    				 else {
				    					 mt.setVisibility(android.view.View.VISIBLE);
				    					 mt.setText("Unsynced Records : "+profileNamesWithType[j][2]);
				    				 }

				    				 break;
				    			 }
				    		 }

				    	 }

				     }
				      
				}

				return v;
			}
			catch(Exception E)
			{
			}
			return convertView;  
		}

		
		/**
		 * Stores the index and refreshes the list when it passes the range check; failures are
		 * logged.
		 */
		public void setSelected(int index) 
		{
		 try {
			 if ((profileNamesWithType != null) && (index >= 0) && (index <= profileNamesWithType.length)) 
			    {
			 		_selectedIndex = index;
	        
			 		notifyDataSetChanged();

			 		Log.i(this.getClass().getSimpleName(), "updating _selectionIndex with index and firing model-change-event: index=" + index);
			 		
			    }
			}catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<EfficientAdapter.setSelected>:"+e.toString());
			}
		}


	}

	/**
	 * Message list adapter for the three message dialogs; Mode 0 is inbox, -1 outbox, -2 sent, and
	 * its own msgs array shadows the activity field.
	 */
	class MessageAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private int _selectedIndex = 0;
		private MessageInfo[]msgs;
		private byte Mode=0;
		public MessageAdapter(Context context,MessageInfo[] array,byte mode)
		{
			mInflater = LayoutInflater.from(context);
			
			msgs=array;
			
			Mode=mode;
		}


		public int getCount()
		{

			int count=0;

			try
			{
				count= msgs.length;

			}
			catch(Exception E)
			{
			}

			return count;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent)
		{	
			try{

				View v=convertView;

				if (v == null)
					v = mInflater.inflate(R.layout.messagerow, null);


				if(msgs!=null)
				{
					TextView tt = (TextView) v.findViewById(R.id.toptext);
					
					TextView mt= (TextView) v.findViewById(R.id.middletext);
					
					TextView bt = (TextView) v.findViewById(R.id.bottomtext);

					ImageView icon = (ImageView)v.findViewById(R.id.icon);

					switch (Mode) {
					// inbox
					case 0:
						
						icon.setImageResource(R.drawable.receive);
						
						tt.setText(msgs[position].Message);
			 	 		
			 	 		mt.setText(msgs[position].getCreationDate());
						
			 	 		// Inbox rows show the IsShow state as the status line.
			 	 		if(msgs[position].IsShow)
			 	 			bt.setText("Status : Display message");
			 	 		else
			 	 			bt.setText("Status : Do not display");
						
						break;
					
					// outbox and sent messages
					case -1:
					case -2:

						icon.setImageResource(R.drawable.send);
						
						tt.setText(msgs[position].Message);
			 	 		
			 	 		// Outgoing rows reformat the stored date string using the date preference.
			 	 		mt.setText(new TimeStamp(msgs[position].DateTimeString).getDateTimeStringByPreference());
						
			 	 		String text = "To : "+msgs[position].getReceipientString();
			 	 		
			 	 		bt.setText(text);
			 	 		
						break;
					default:
						break;
					}
			
				}

			 	// Every row gets a transparent background.
			 	v.setBackgroundColor(0x00000000);

				return v;
			}
			catch(Exception E)
			{
			}
			return convertView;  
		}

		
		public void setSelected(int index) 
		{
		 try {
			 if ((profileNamesWithType != null) && (index >= 0) && (index <= profileNamesWithType.length)) 
			    {
			 		_selectedIndex = index;
	        
			 		notifyDataSetChanged();

			 		Log.i(this.getClass().getSimpleName(), "updating _selectionIndex with index and firing model-change-event: index=" + index);
			 		
			    }
			}catch (Exception e) {
				logHandler.getInstance().appendLogEntry("<EfficientAdapter.setSelected>:"+e.toString());
			}
		}


	}

	/**
	 * Drawer row adapter: with app type 2 the first row shows the desktop name, and the other rows
	 * get an icon chosen by position.
	 */
	public class DrawerAdapter extends ArrayAdapter<String>
	{
		boolean isDesktopExist=false;
		String[] data;

		public DrawerAdapter(Context context, int layoutResourceId, String[] objects)
		{
			super(context, layoutResourceId, objects);

			data=objects;

			if(SyncSettings.getInstance().getAppType()==2)
				isDesktopExist=true;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			try{

				// Only the desktop row reuses convertView; the other rows are inflated fresh on
				// every call.
				if(position==0 && isDesktopExist)
				{
					if(convertView==null)
						convertView=((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_desktop_name, null);

					String deviceInfo=SyncSettings.getInstance().getDesktopName();

					FrameLayout layout=(FrameLayout)convertView;

					TextView tv=(TextView)layout.findViewById(R.id.text_desktop_name);
					tv.setText(deviceInfo);
					tv.setTypeface(CellicaDatabase.getTypeFace(6));

					return layout;
				}
				else
				{
					TextView tv=(TextView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, null);
					tv.setText("   "+data[position]);
					tv.setTypeface(CellicaDatabase.getTypeFace(7));

					// Shifting past the desktop row aligns the icons: with it, "Backup Manager" at
					// position 1 gets icon 0.
					if(isDesktopExist)
						position--;

					int resId=getResourceId(position);

					if(resId!=-1)
						tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

					return tv;
				}
			}
			catch(Exception e)
			{
				logHandler.getInstance().appendLogEntry("HS.DRW.DA>"+e.toString());
				return super.getView(position, convertView, parent);
			}
		}

		/**
		 * Maps positions 0 to 4 to the drawer icons; any other position returns -1 for no icon.
		 */
		private int getResourceId(int position)
		{
			int i;

			switch(position)
			{
			case 0:
				i=R.drawable.ic_action_action_assignment_returned;
				break;
			case 1:
				i=R.drawable.ic_drawer_template;
				break;
			case 2:
				i=R.drawable.ic_drawer_settings;
				break;
			case 3:
				i=R.drawable.ic_drawer_device;
				break;
			case 4:
				i=R.drawable.ic_drawer_about;
				break;
			default:
				i=-1;
				break;
			}

			return i;
		}
	}

	/**
	 * Handles drawer taps by item position.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try{

				// Without the desktop row positions are raised by 1, so cases 1 to 5 mean the same
				// item in both layouts: position 0 is Backup Manager there, and the desktop row
				// (case 0, no action) otherwise.
				switch(SyncSettings.getInstance().getAppType()!=2 ? position+1 : position)
				{
				case 1:
					startActivity(new Intent(homeScreen.this, BackupScreen.class));
					finish();
					break;

				case 2:
					startActivity(new Intent(homeScreen.this, TemplateManagerScreen.class));
					finish();
					break;

				case 3:
					openApplicationSettings();
					break;

				case 4:
					try{
						String imei=CSSUtilities.getDeviceID();
						if(imei==null)
							imei="";
						if(imei.length()==0)
							imei="Please enable WiFi on your device and try again.";
						showMessage(imei, "Device ID");
					}
					catch(Exception E)
					{
						logHandler.getInstance().appendLogEntry("Unable to display IMEI/MEID"+E.toString());
					}
					break;

				case 5:
					Intent intent=new Intent(homeScreen.this, AboutActivity.class);
					intent.putExtra("FromHomeScreen", true);
					startActivity(intent);
					finish();
					break;

				default:
					break;
				}
			}
			catch(Exception e){}

			// The drawer closes after every tap, including ones whose action failed.
			mDrawerLayout.closeDrawers();
		}
	}

	class ScrollViewGesture extends
	android.view.GestureDetector.SimpleOnGestureListener
	{

		/**
		 * Turns a horizontal fling into a tab change: from x 300 to x 200 at 500 px/s is 100 px
		 * leftward, over 50 and 170, so the next tab opens; more than 200 px of vertical travel is
		 * never a swipe.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try{

				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe 
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					tabHost.setCurrentTab(tabHost.getCurrentTab()+1);

					return true;

				}

				else
					// left to right swipe
					if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
					{
						// A rightward swipe goes back one tab, but never below tab 0.
						int tabIdx=tabHost.getCurrentTab();

						if(tabIdx>0)
							tabHost.setCurrentTab(tabHost.getCurrentTab()-1);

						return true;
					} 
				return false;
			}
			catch(Exception E)
			{
				logHandler.getInstance().appendLogEntry("<SVG.OF>"+E.toString());
			}
			return false;
		}
	}
	
	/**
	 * Feedback dialog: non-empty text is prefixed with "Issue: " and passed to sendLog; empty text
	 * reopens the dialog with an error on the field, and a failure to build the dialog sends the
	 * logs without comment.
	 */
	private void showEmailDialog(final boolean isShowEmptyError){
		
		try {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout myRoot =  new LinearLayout(this);
		    final LinearLayout feedbackLayout = (LinearLayout) inflater.inflate(R.layout.feedback_layout, myRoot);

		    final EditText txtBody = (EditText) feedbackLayout.findViewById(R.id.feedback_text_body);
		    
		    if(isShowEmptyError){
		    	txtBody.setError("Text Box should not be empty", null);
		    	txtBody.requestFocusFromTouch();
		    }
		    
		    AlertDialog.Builder advSearchDialog= new AlertDialog.Builder(this);
		    advSearchDialog.setTitle("Feedback/Report an issue");
		    advSearchDialog.setView(feedbackLayout);

			advSearchDialog.setPositiveButton("Email", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					if(txtBody.getText().toString().length()>0){
						
						String comment = txtBody.getText().toString();
						
						comment="Issue: "+comment+"\n";

						sendLog(comment);

					}
					else
						showEmailDialog(true);
					
				}
			});


			advSearchDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			advSearchDialog.create().show();

		} catch (Exception e) {
			
			sendLog("");
		}
	}

	/**
	 * Shows the sync result text; OK sets the display messages flag and restarts the home screen
	 * as a new task with the old one cleared, so Finish shows pending messages on the fresh
	 * instance.
	 */
	public void onSyncFinish()
	{
		try{

			String msg=CSSUtilities.getSyncMessage(SyncSettings.getInstance().getSyncMessage());

			AlertDialog.Builder bldr=new AlertDialog.Builder(this);
			bldr.setIcon(R.drawable.wdbvpo);
			bldr.setMessage(msg);
			bldr.setTitle(CellicaDatabase.app_name);
			bldr.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					Intent home=new Intent(homeScreen.this, homeScreen.class);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

					SyncSettings.getInstance().setDisplayMessagesFlag(true);

					finish();
					startActivity(home);
				}});

			bldr.show();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<HS.onSynFinish>"+e.toString());
		}
	}

	/**
	 * Broadcast-driven refresh after a sync: reloads both arrays and redraws the lists unless the
	 * database is still encrypted.
	 */
	private void onSyncFinish(boolean isCallFromBroadcast)
	{
		try{

			if(!SyncSettings.getInstance().isDBEncrypted())
			{
				profileNamesWithType=DBProfileHandler.getProfileNamesWithType();

				formNames=DBProfileHandler.getFormNames();

				formListAdapter.notifyDataSetChanged();

				profileListAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<HS.onSynFinish(FrmBrdCast)>"+e.toString());
		}
	}

	/**
	 * After creation, configures push notifications and acts on a MessageType extra: 3 requests a
	 * sync and 4 opens the app's market listing; other values, including the -1 default, do
	 * nothing.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		try{

			PushNotificationHandler.configurePushNoficationService();

			int messageType=getIntent().getIntExtra("MessageType", -1);

			switch(messageType)
			{
			case 3:
				SyncDialog.getInstance().requrestSync(this);
				break;

			case 4:
				Intent goToMarket=new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.DB.android.wifi.CellicaDatabase"));
				startActivity(goToMarket);
				break;

			default:
				break;
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendErrorLog("HOM_PST", e);
		}
	}
	 
}
