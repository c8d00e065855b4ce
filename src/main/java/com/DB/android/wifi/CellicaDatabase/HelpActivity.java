/*
 * Shows a help menu of six entries in a full-screen white list and sends each tap to a web page, a
 * store page, the About screen or a feedback dialog. The feedback dialog passes the typed text to
 * sendLog. On a background thread, sendLog gathers device and sync settings and appends them to
 * the app log. It then copies that log into the cache and offers it to a mail app as an
 * attachment, or as body text if the copy fails.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.BackupHandler;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpActivity extends CSSActionBarActivity {
	
	private LinearLayout helpLayout;

	private ListView helpList;
	/**
	 * Order matters: a row's position indexes this array and the adapter's icon array, and also
	 * selects the case in the click handler, so all three must change together.
	 */
	private String[] helpListArr = {"Product History", "Starred", "Tutorial", "Knowledge Base", "Feedback/Report an issue", "About"};

	private SampleListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		try{
			helpLayout = new LinearLayout(this);
			helpLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			helpLayout.setOrientation(LinearLayout.VERTICAL);
			helpLayout.setBackgroundColor(Color.WHITE);	
			// initialize adds the list to helpLayout, so it must run before the layout becomes the
			// content view.
			initialize();			
			setContentView(helpLayout);

		}catch (Exception e) {
			// Any failure while building the screen is only logged, and if it happens before
			// setContentView the activity shows no content.
			logHandler.getInstance().appendLogEntry("<SLA.SLA>" + e.toString());
		}

	}
	
	private void initialize() {

		helpList = new ListView(this);
		helpList.setBackgroundColor(Color.WHITE);
		// A zero cache color hint keeps the list from drawing an opaque background over the white
		// one while scrolling.
		helpList.setCacheColorHint(0);		
		helpList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,long id)	{
				// Each case starts its work inside its own try, so if no app can handle the intent
				// the exception is dropped and the tap has no effect.
				switch(position){
					case 0 :
						
						try{							
							Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://forums.vendor.example/index.php?board=61.0"));
							startActivity(goToMarket);
						}
						catch(Exception e){
							
						}
						break;
					
					case 1:
						try{							
							// The market scheme opens the app's store listing with a rate anchor,
							// and is handled only if a store app is installed.
							Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.DB.android.anywhere.CellicaDatabase#rate"));
							startActivity(goToMarket);
						}
						catch(Exception e){
							
						}
						break;
					
					case 2:
						try{							
							Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://support.vendor.example/Knowledgebase/List/Index/16/video-tutorials"));
							startActivity(goToMarket);
						}
						catch(Exception e){
							
						}
						break;
				
					case 3:
						try{							
							Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://support.vendor.example/Knowledgebase/List"));
							startActivity(goToMarket);
						}
						catch(Exception e){
							
						}
						break;
						
					case 4:
						try{
							// false opens the dialog without the empty-text error.
							showEmailDialog(false);	
						}catch (Exception e) {
							
						}	
						break;		

					case 5:
						try{
							startActivity(new Intent(HelpActivity.this, AboutActivity.class));	
						}catch (Exception e) {
							
						}	
						break;	
				}									
			}

		});
		
		// Removing the divider and its height leaves the rows flush against each other.
		helpList.setDivider(null);
		helpList.setDividerHeight(0);

		String[] from = {"icons", "menuList"};
		int[] to = { R.id.helpicon, R.id.maintext };		
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for(int i =0; i< helpListArr.length; i++)
		{		
			HashMap<String, String> map = new HashMap<String, String>();
			// The icon key gets an empty value because the real image is set per row in the
			// adapter's getView.
			map.put("icons", "");
			map.put("menuList", helpListArr[i]);
			fillMaps.add(map);
		}

		adapter = new SampleListAdapter(this, fillMaps, R.layout.help_layout, from, to);
		helpList.setAdapter(adapter);
		helpLayout.addView(helpList);
	}
	
	/**
	 * Adds the per-row icon and typeface, which SimpleAdapter's string binding cannot supply.
	 */
	class SampleListAdapter  extends SimpleAdapter {
		
		/**
		 * Parallel to helpListArr and indexed by row position, so a seventh menu entry without a
		 * seventh icon would throw ArrayIndexOutOfBoundsException.
		 */
		int[] helpIconArr = {R.drawable.hardware_phone, R.drawable.rating_important, R.drawable.device_access_video, R.drawable.knowledge_base, R.drawable.content_email,
				R.drawable.action_about};

		public SampleListAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from,int[] to) {
			super(context, items, resource, from, to); 	        
		}	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The superclass inflates or reuses the row and binds the label first, then the icon
			// and font are applied on top, including on recycled views.
			View view = super.getView(position, convertView, parent);	      

			ImageView icons = (ImageView) view.findViewById(R.id.helpicon);
			icons.setImageResource(helpIconArr[position]);

			TextView txt = (TextView) view.findViewById(R.id.maintext);	 
			txt.setTypeface(CellicaDatabase.getTypeFace(6));         
			return view;
		}
	}
		
	/**
	 * Runs on a new thread so the log copy and report building stay off the UI thread. The comment
	 * leads the report, for example "Issue: crash on sync\n" from the feedback dialog.
	 */
	public void sendLog(final String comment){	
		
		new Thread(){
			public void run() { 
				Intent sendIntent = new Intent(Intent.ACTION_SEND); 
		    	sendIntent.setType("text/plain");
		    	String extraInfo = comment + "\n";
		    	extraInfo = extraInfo + "------------------------ Device Info --------------------------" + "\n"; 
		    	extraInfo = extraInfo + "App Name : " + CSSUtilities.getInstance().getAppName() + "\n";
		    	// The desktop name is reported only when the app type is 2.
		    	if( SyncSettings.getInstance().getAppType()==2)
					extraInfo = extraInfo + "Desktop Name : " + SyncSettings.getInstance().getDesktopName() + "\n";    	    	
		    	extraInfo = extraInfo + "Version : " + CSSUtilities.getApplicationVersion() + "\n"; 		    	
		    	extraInfo = extraInfo + "Build : " + CSSUtilities.getBuild() + "\n";
		    	
		    	String udid = CSSUtilities.getDeviceID();
		    	
		    	extraInfo = extraInfo + "IMEI/MEID/MAC : " + udid + "\n"; 
		    	
		    	DisplayMetrics dm = new DisplayMetrics();
    			getWindowManager().getDefaultDisplay().getMetrics(dm);
    			
    			extraInfo = extraInfo + "OS : " + android.os.Build.VERSION.RELEASE + "\n"; 
    			extraInfo = extraInfo + "Model : " + android.os.Build.MODEL + "\n"; 
    			extraInfo = extraInfo + "Resolution : " + dm.widthPixels + " x " + dm.heightPixels + "\n";
    			
		    	
		    	// Sync mode 0 means automatic and adds the interval, so a value of 15 gives
		    	// "Interval : 15 minutes". Any other mode is reported as manual.
		    	if( SyncSettings.getInstance().getSyncMode()==0 ){
		    		extraInfo = extraInfo + "Sync Mode : Automatic" + "\n";
		    		extraInfo = extraInfo + "Interval : " + SyncSettings.getInstance().getAutoSyncInterval() + " minutes" + "\n";
		    	}else
		    		extraInfo = extraInfo + "Sync Mode : Manual" + "\n";
		    	
		    	// A home screen view of 0 is Both and 1 is Profiles, and every other value falls
		    	// through to Forms.
		    	if( SyncSettings.getInstance().getHomeScreenView()==0){
					extraInfo = extraInfo + "HomeScreen View : Both" + "\n";   	    		
		    	}else if( SyncSettings.getInstance().getHomeScreenView()==1){
					extraInfo = extraInfo + "HomeScreen View : Profiles" + "\n";
		    	}else
    					extraInfo = extraInfo + "HomeScreen View : Forms" + "\n";
    					
		    	extraInfo = extraInfo + "IP : "+ SyncSettings.getInstance().getRelayServerIP() + "\n"; 
		    	
    			extraInfo = extraInfo + "Port : "+ SyncSettings.getInstance().getRelayServerPort() + "\n";
    			
    			String arrTables[][] = BackupHandler.getTableList();
    			
    			// A null table list leaves out the whole backup section. Each row prints its first
    			// three columns joined by |, so every row must hold at least three entries.
    			if(arrTables!=null)
    			{
    				extraInfo = extraInfo + "------------------------Backup Status--------------------------" + "\n";
    				for(int i=0;i<arrTables.length;i++)
    		    	{
    		    		extraInfo = extraInfo + arrTables[i][0] + "|" +arrTables[i][1] + "|" + arrTables[i][2] + "\n";	    		
    		    	}
    				extraInfo = extraInfo + "--------------------------------------------------" + "\n"; 
    			}
    			    			
    			// The report is written into the log itself, so the copy made below already
    			// contains it.
    			logHandler.getInstance().appendLogEntry(extraInfo);    			
		    	
		    	// Copy the private log file to the cache, which FileProvider lends to the mail app
		    	File gpxfile = null;
		    	FileOutputStream fout = null;
		    	FileInputStream fin = null;
		    	boolean sendAsAttachment = true;
		    	try{    	    
		    		
		    		File root = getCacheDir();
		    		gpxfile = new File(root, "LogFile.txt");
		    		gpxfile.delete();
		    		
		    		gpxfile.createNewFile();
		    		
		    		fout = new FileOutputStream(gpxfile);
		    		// The source is the app-private log file, opened through openFileInput by its
		    		// stored name.
		    		fin = openFileInput(logHandler.log_file_name);

		            byte[] buffer = new byte[2*1024];
		            int bytesRead = -1;

		            // read returns -1 at end of stream, and only bytesRead bytes are written
		            // because the last chunk is usually shorter than 2048.
		            while((bytesRead = fin.read(buffer))!=-1)
		            {
		            	fout.write(buffer,0,bytesRead);		            	
		            }
		            
		            fout.close();
		            fin.close();    
		    		
	    		   }catch(Exception e){
	    	       		// Any error during the copy switches the mail to carry the logs as body
	    	       		// text instead of an attachment.
	    	       		sendAsAttachment = false;
	    	       }finally{
	    	       		// The finally closes any stream left open when the copy stops midway.
	    	       		logHandler.closeQuietly(fout);
	    	       		logHandler.closeQuietly(fin);
	    	       }	    	
	    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example"});  	
	    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, " Vendor Database (WiFi) Logs");
	    	
	    	if(sendAsAttachment){
	    		// The authority must match a FileProvider registered as package name plus
	    		// .fileprovider, and the cache file must lie under a path it exposes. The read
	    		// grant lets the chosen mail app open the uri.
	    		Uri uri = FileProvider.getUriForFile(HelpActivity.this, getPackageName() + ".fileprovider", gpxfile);
		    	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    	sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    	
	    	}else{
	    		// Fall back to putting the logs into the mail body
	    		StringBuffer buffer = null;
		    	try{
		    		buffer = logHandler.getInstance().getLogs(HelpActivity.this);	    		
		    	} catch (Exception e) {
	    	        	// If reading the logs fails, the body carries the error text instead, so
	    	        	// buffer is never null at the append below.
	    	        	buffer = new StringBuffer();
	    	        	buffer.append("Logs too large to fetch. " + e.toString());
	    	    }	
		    	sendIntent.putExtra(Intent.EXTRA_TEXT, extraInfo + buffer.toString() );
	    	}
		    	
			// The chooser lets the user pick a mail app even when one is set as default.
			startActivity(Intent.createChooser(sendIntent, "Please pick your preferred email application."));	
			}}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// result stays false for every key, Back included.
		boolean result = false;
		switch (keyCode) {        
		
		case KeyEvent.KEYCODE_BACK:
			try{
				// Back goes to the home screen explicitly and finishes this activity so it leaves
				// the stack.
				Intent intent = new Intent(this, homeScreen.class);
				startActivity(intent);
				finish();
			}catch (Exception e) {
				
			}
			
			break;
		}

		return result;
	}
	
	/**
	 * isShowEmptyError is true only when the dialog is reopened after an empty submit.
	 */
	private void showEmailDialog(boolean isShowEmptyError){
		
	    try {	    	
	    		
	    	LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    	LinearLayout myRoot = new LinearLayout(HelpActivity.this);
	    	// Inflating with myRoot attaches the layout and returns myRoot, so the result is a
	    	// LinearLayout that is searched for the body field.
	    	final LinearLayout feedbackLayout = (LinearLayout) inflater.inflate(R.layout.feedback_layout,myRoot);
	    	final EditText txtBody = (EditText) feedbackLayout.findViewById(R.id.feedback_text_body);

	    	if(isShowEmptyError){
	    		txtBody.setError("Text Box should not be empty", null);
	    		txtBody.requestFocusFromTouch();
	    	}
	    	
	        AlertDialog.Builder advSearchDialog = new AlertDialog.Builder(HelpActivity.this);	        
	        advSearchDialog.setTitle("Feedback/Report an issue");
	        advSearchDialog.setView(feedbackLayout);
	        advSearchDialog.setPositiveButton("Email", new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dialog, int whichButton) 
	           	{	        		
	        		
	        		// Example: an empty box closes this dialog, and showEmailDialog(true) builds a
	        		// new one with the error shown. A non-empty box sends "Issue: " plus the text.
	        		if( txtBody.getText().toString().length() > 0)
	        		{
	        			String comment = txtBody.getText().toString();
		        		sendLog("Issue: " + comment + "\n");
	        		}
	        		else
	        		{
	        			showEmailDialog(true);
	        		}
	           }
	        });
	        
	        advSearchDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		    {
		       public void onClick(DialogInterface dialog, int which) 
		       {
		           dialog.dismiss();
		       }
		    });
	        
	        advSearchDialog.create().show(); 
	        
	    }catch (Exception e) {
	    	// If the dialog cannot be built, the logs are still sent, with an empty comment.
	    	sendLog("");
		}
	}
}
