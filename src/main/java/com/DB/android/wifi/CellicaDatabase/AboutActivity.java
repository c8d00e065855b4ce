package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;

public class AboutActivity extends CSSActionBarActivity{
	/**
	 * Root container that initialize adds the table into, so it must be created before initialize
	 * runs.
	 */
	private LinearLayout aboutLayout;
	/**
	 * Holds the FromHomeScreen extra and stays false when the extra is absent or the screen fails
	 * to build.
	 */
	private boolean fromHomeScreen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			aboutLayout = new LinearLayout(this);
			aboutLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			aboutLayout.setOrientation(LinearLayout.VERTICAL);
			aboutLayout.setBackgroundColor(Color.WHITE);
			
			// If initialize throws, setContentView and the extra read below are both skipped and
			// the catch only logs the error, so fromHomeScreen keeps its false default.
			this.initialize();
	        this.setContentView(aboutLayout);
	        fromHomeScreen = getIntent().getBooleanExtra("FromHomeScreen", false);
		}catch(Exception ex){
			logHandler.getInstance().appendLogEntry("<SLA.SLA>"+ex.toString());
		}
	}
	
	private void initialize(){
		// Fixed at 1.0, so each text size below is its literal value, e.g. 20 * 1.0 = 20 for the
		// title and 15 for the other rows.
		float settingsDensity = 1.0F;
		TableLayout pTblMain = new TableLayout(this);
		pTblMain.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Shrinkable columns let long text wrap inside the screen width instead of widening the
		// table.
		pTblMain.setShrinkAllColumns(true);
		pTblMain.setBackgroundColor(Color.WHITE);
		pTblMain.setPadding(0, 10, 0, 10);
		
		TableRow pRow = new TableRow(this);
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.wdbvpo);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.addView(img);
		pTblMain.addView(pRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		pRow = new TableRow(this);
		TextView txtApp = new TextView(this);
		String appname = "  Acme DB WiFi";
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		// The version is read from this package's own PackageInfo, and flags 0 request no extra
		// data. A lookup failure is only printed.
		try {
		    info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
		    e.printStackTrace();
		}
		String versionName = "Version : "+info.versionName;
        // Starts with a space so the two parts stay apart: versionName 1.0 and a build of 12 give
        // "Version : 1.0 Build : 12".
        String build = " Build : "+ CSSUtilities.getBuild();
		txtApp.setText(appname);
		txtApp.setTextSize(20 * settingsDensity);
		txtApp.setGravity(Gravity.CENTER_HORIZONTAL);
		txtApp.setTextColor(Color.BLACK);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.addView(txtApp);
		pTblMain.addView(pRow);
		
		pRow = new TableRow(this);
		TextView txtData = new TextView(this);
		txtData.setText(versionName+build);
		txtData.setGravity(Gravity.CENTER_HORIZONTAL);
		txtData.setTextColor(Color.GRAY);	
		txtData.setTextSize(15 * settingsDensity);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.setPadding(0, 0, 0, 0);
		pRow.addView(txtData);
		pTblMain.addView(pRow);
		
		pRow = new TableRow(this);
		TextView txtCopyright = new TextView(this);
		txtCopyright.setText("Acme Corporation\nCopyright (C) 2015 All rights reserved.");
		txtCopyright.setGravity(Gravity.CENTER_HORIZONTAL);
		txtCopyright.setTextColor(Color.BLACK);	
		txtCopyright.setTextSize(15 * settingsDensity);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.setPadding(0, 50, 0, 0);
		pRow.addView(txtCopyright);
		pTblMain.addView(pRow);
		
		pRow = new TableRow(this);
		TextView txtLink = new TextView(this);
		txtLink.setText("Desktop side application link");
		txtLink.setGravity(Gravity.CENTER_HORIZONTAL);
		txtLink.setTextColor(Color.BLACK);	
		txtLink.setTextSize(15 * settingsDensity);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.setPadding(0, 50, 0, 0);
		pRow.addView(txtLink);
		pTblMain.addView(pRow);
		
		pRow = new TableRow(this);
		TextView txtProductLink = new TextView(this);
		SpannableStringBuilder formmatedText = new SpannableStringBuilder();
		// Every span below covers the range 0 to length(), so the whole address is clickable, blue
		// and underlined.
		formmatedText.append("http://www.acme.example/DownloadforWiFi.html");
		formmatedText.setSpan(new ClickableSpan() {
	        
	        @Override
	        public void onClick(View widget) {
	            // Tapping hands the address to whichever activity handles ACTION_VIEW for it.
	            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
	            .setData(Uri.parse("http://www.acme.example/DownloadforWiFi.html"));
	            startActivity(goToMarket);
	        }
	    }, 0, formmatedText.length(), 0);
		formmatedText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, formmatedText.length(), 0);
		formmatedText.setSpan(new UnderlineSpan(), 0, formmatedText.length(), 0);
		txtProductLink.setText(formmatedText);
		// When addLinks finds a link in a TextView, it installs link movement handling, and that
		// handling is what lets the clickable span above receive taps.
		Linkify.addLinks(txtProductLink, Linkify.ALL);
		txtProductLink.setGravity(Gravity.CENTER_HORIZONTAL);
		// The view colour is black, but the ForegroundColorSpan still draws the address in blue
		// because a span overrides the view's text colour.
		txtProductLink.setTextColor(Color.BLACK);	
		txtProductLink.setTextSize(15 * settingsDensity);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.addView(txtProductLink);
		pTblMain.addView(pRow);
		
		pRow = new TableRow(this);
		TextView txtHomelink = new TextView(this);
		txtHomelink.setText("Product home page");
		txtHomelink.setGravity(Gravity.CENTER_HORIZONTAL);
		txtHomelink.setTextColor(Color.BLACK);	
		txtHomelink.setTextSize(15 * settingsDensity);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.setPadding(0, 40, 0, 0);
		pRow.addView(txtHomelink);
		pTblMain.addView(pRow);
		
		// Built the same way as the download row, using the product page address.
		pRow = new TableRow(this);
		TextView txthomeproductlink = new TextView(this);
		SpannableStringBuilder formmatedText1 = new SpannableStringBuilder();
		formmatedText1.append("http://www.acme.example/wifi.html");
		formmatedText1.setSpan(new ClickableSpan() {
	        
	        @Override
	        public void onClick(View widget) {
	            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
	            .setData(Uri.parse("http://www.acme.example/wifi.html"));
	            startActivity(goToMarket);
	        }
	    }, 0, formmatedText1.length(), 0);
		formmatedText1.setSpan(new ForegroundColorSpan(Color.BLUE), 0, formmatedText1.length(), 0);
		formmatedText1.setSpan(new UnderlineSpan(), 0, formmatedText1.length(), 0);
		txthomeproductlink.setText(formmatedText1);
		Linkify.addLinks(txthomeproductlink, Linkify.ALL);
		txthomeproductlink.setGravity(Gravity.CENTER_HORIZONTAL);
		txthomeproductlink.setTextColor(Color.BLACK);	
		txthomeproductlink.setTextSize(15 * settingsDensity);
		pRow.setGravity(Gravity.CENTER_HORIZONTAL);
		pRow.addView(txthomeproductlink);
		pTblMain.addView(pRow);
		
		aboutLayout.addView(pTblMain);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            try {
            	// When the screen was opened from the home screen, a new homeScreen activity is
            	// started before this one finishes; otherwise finishing returns to whatever screen
            	// lies beneath.
            	if (fromHomeScreen) {
                    startActivity(new Intent(AboutActivity.this, homeScreen.class));
                    AboutActivity.this.finish();
                } else {
                	AboutActivity.this.finish();
                }
            }
            catch (Exception e) {
                Log.w("homeScreen", "Error on closing "+e.toString());
            }
            // Back counts as consumed even if starting or finishing threw, so the default back
            // handling never runs as well.
            result = true;
            break;
            
        }
        return result;
    }
}
