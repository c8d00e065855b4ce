/*
 * Shows a form field's value in an embedded WebView placed inside a ScrollView. Depending on
 * Info.ContentType, the value is loaded either as inline HTML or as a URL with the configured
 * prefix applied. Text is set by setText, which also pulls lookup data into other controls while
 * navigating records. A double tap goes through one shared gesture detector: for rich text it
 * raises a global action, and otherwise it opens an edit dialog with lookup autocomplete and a
 * preview. A long press picks a page scaling mode, which is kept in SyncSettings. The enabled
 * state lives in isEnable rather than in the View flag.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;

import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;

import java.net.URLEncoder;

/**
 * Web view control built on a scroll view.
 *
 */
@SuppressWarnings("deprecation")
class FormWebView extends ScrollView{

	/**
	 * Field settings that drive content type, prefix, lookup query columns, macros, visibility and
	 * read-only state.
	 */
	public TextBoxInfo Info ;
	/**
	 * Last value given to setText; the scaling dialog reloads it and the edit dialog starts from
	 * it.
	 */
	public String Text;
	private  Context ctx;
	
	/**
	 * setGlobalActionListener casts one object to both this and macroEventListener, so that object
	 * must implement both interfaces.
	 */
	private GlobalActionListener globeActions;
	private MacroEventListener macroEventListener;
	/**
	 * May be null; setText checks for it, but isNavigationMode and the item click handler call it
	 * directly.
	 */
	private SearchTextListener searchTextListener;

	private WebView web;
	private String prefix;

	/**
	 * Kept apart from the View's own enabled flag, because setEnabled is overridden; touches still
	 * arrive when this is false, and only the dialogs and actions read it.
	 */
	boolean isEnable = true;
	private AutoCompleteTextView ed;
	/**
	 * Codes compared with Info.ContentType; in this class only RICHTEXT changes how content is
	 * loaded.
	 */
	public static int WEBVIEW=7;
	public static int RICHTEXT=8;
	private GestureDetector gd;

	@SuppressLint("SetJavaScriptEnabled")
	FormWebView(Context context, TextBoxInfo Info,int tabID, int cmp_width, int cmp_height) {
		super(context);
		try{

			ctx = context;
			this.Info = Info;

			prefix=Info.Prefix;
			sete();

			// A null prefix becomes empty so that getPrefix can call length() on it.
			if(prefix==null)	prefix="";

			setBackgroundColor(android.graphics.Color.WHITE);

			web=new WebView(context);
			web.setLayoutParams(new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			web.setMinimumHeight(cmp_height);
			web.setMinimumWidth(cmp_width);

			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setSupportZoom(true);
			web.getSettings().setAllowFileAccess(true);

			web.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Returning true keeps the WebView from following links clicked inside the
					// page, and nothing else is done with them.
					return true;
				}
			}
					);

			// The scroll view and the WebView both feed this detector, so a double tap anywhere in
			// the control reaches ScrollViewGesture.
			gd =new GestureDetector( new ScrollViewGesture());


			setOnTouchListener(new View.OnTouchListener( ){
				public boolean onTouch(View v, MotionEvent event)   { return gd.onTouchEvent(event); }
			}
					);
			web.setOnTouchListener(new View.OnTouchListener( ){
				public boolean onTouch(View v, MotionEvent event)   { return gd.onTouchEvent(event); }
			}
					);
			web.setOnLongClickListener(new View.OnLongClickListener()
			{
				public boolean onLongClick(View v) {                                                                                 
					try
					{                                                                                                                
						// List positions 0 and 1 are the which values handled in the onClick
						// switch below.
						String[] temp={"Fit To View","Default"};                                                                     
						ArrayAdapter<String> adp = new ArrayAdapter<String>(getContext(),
								android.R.layout.simple_list_item_1,temp);
						adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
						AlertDialog dlg = new AlertDialog.Builder(getContext()).setTitle("Web Scaling")
								.setIcon(R.drawable.wdbvpo)
								.setAdapter(adp, new AlertDialog.OnClickListener() { 
									public void onClick(DialogInterface dialog, int which) 
									{   
										dialog.dismiss();

										switch (which)
										{
										case 0:                                                                            
											dialog.dismiss();                                                          
											// Stored in the SyncSettings singleton so that
											// controls built later start with the same scaling;
											// Text is then reloaded so the setting takes effect at
											// once.
											SyncSettings.getInstance().setFitToScreen(true);                                 
											web.getSettings().setLoadWithOverviewMode(true);                             
											web.getSettings().setUseWideViewPort(true);                                  
											loadUrl(Text);
											break;
										case 1:                                                                            
											dialog.dismiss();                                                             
											SyncSettings.getInstance().setFitToScreen(false);                                
											web.getSettings().setLoadWithOverviewMode(false);                                                                         
											web.getSettings().setUseWideViewPort(false);                                                                      
											loadUrl(Text);                                    
											break;
										}         
									}                                                                                            
								}).create();                                                                                     
						dlg.show(); 
					}
					catch(Exception e)
					{
						logHandler.getInstance().appendLogEntry("<FWV.OL>"+e.toString());
					}
					// Returning false leaves the long click unconsumed.
					return false;
				}
			}
					);

			addView(web);

			// Applies the scaling choice saved by any earlier long-press dialog.
			if(	SyncSettings.getInstance().getFitToScreen())
			{
				web.getSettings().setLoadWithOverviewMode(true);                             
				web.getSettings().setUseWideViewPort(true);
			}
			else 
			{
				web.getSettings().setLoadWithOverviewMode(false);                             
				web.getSettings().setUseWideViewPort(false);
			}
		}catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FWV.FWV>"+e.toString());
		}
	}

	public void setGlobalActionListener(Object GlobeAction) { globeActions = (GlobalActionListener) GlobeAction; macroEventListener=(MacroEventListener) GlobeAction;}
	public void setSearchTextListener(SearchTextListener searchListener) { searchTextListener=searchListener; }


	public String getPrefix(String text){
		if(prefix.length() == 0)	return text;
		else if(text.indexOf(":/") == -1)	return prefix + text; //No protocol in the url. Prepending the prefix.
		else {
			int nIndex=text.indexOf(":/");
			String protocol=text.substring(0,nIndex); 
			if(protocol.length() == 0) //Protocol not provided. So prepending the protocol of the prefix.
			{
				if(prefix.indexOf(":/") != -1) return prefix.substring(0,prefix.indexOf(":/"))+text;
			}
			else{
				if(prefix.indexOf(protocol+":/") != -1) ;
				text=text.substring(nIndex+2);
				text=protocol+":/"+text;
			}
		}
		return text;
	}

	/**
	 * Rich text is loaded as an HTML string with a null base URL; any other content is loaded as a
	 * URL after getPrefix.
	 */
	public void loadUrl(String Text) { 
		if(Info.ContentType==RICHTEXT)	web.loadDataWithBaseURL (null, Text, "text/html", "utf-8", null);
		/*Here baseUrl is null means, WebPage does not expects external data. 
		 * This method is used for html supported embedded data.*/
		else web.loadUrl(getPrefix(Text));	
	}
	public void stopLoading() { web.stopLoading(); }
	public String getText() { return Text; }


	
	/**
	 * Placeholder page shown in place of a PDF; the edit dialog's buttons open the PDF itself.
	 */
	public String getPDFData()
    {
        String data = "<html><body><center></br>Press to show PDF</center></body></html>";
      	return data;
    }

    /**
     * Placeholder page shown when the text is empty.
     */
    public String getLoadData()
    {
        String data = "<html><body><center></br>.</center></body></html>";
      	return data;
    }
	/**
	 * Wraps url in an img tag whose width is Info.Width.
	 */
	public String getImageData(String url)
	{
		String data = "<html><body><img width=\""+Info.Width+"\" src=\""+url+"\" Alt=\"aa\"/></body></html>";
		return data;
	}
	/**
	 * True when the search listener reports mode 1 and the field is mapped to a record index;
	 * searchTextListener must be non-null here.
	 */
	private boolean isNavigationMode(){
		return  searchTextListener.getMode() == 1 && Info.Index != -1;
	}
	/**
	 * Stops and clears the current page before loading, so the old content does not stay visible.
	 * The PDF test checks only an all-lowercase or all-uppercase ".pdf" suffix. Any exception,
	 * including one from null text, is only logged.
	 */
	public void setText(final String Text){
		try
		{
			this.Text = Text;

			web.stopLoading();
			web.clearView();

			if(Info.ContentType==RICHTEXT)	loadUrl(this.Text);
			else if(Text.endsWith(".pdf") || Text.endsWith(".PDF"))
			{
				web.loadData(getPDFData(),"text/html",null);
			}
			else
			{
				if ( Text.length()==0 )  
				{
					web.loadData(getLoadData(),"text/html",null);
				}
				else {
					loadUrl(this.Text);
				}

			}

			// During record navigation, reads this field's value from the current record. The
			// marker string is replaced by this control's own text. The value is then quoted with
			// single quotes doubled, so O'Brien becomes 'O''Brien', and the lookup query is run
			// against LProfileDest.
			if(searchTextListener != null && Info.isLFieldMapped && isNavigationMode())
			{
				String RecordText=searchTextListener.getValueFromRecordData(Info.Index);
				if(RecordText.equals("CELLDEBUE#@$%#CELL"))	RecordText=this.Text;
				String Query=Info.LQuery+ " FROM ["+Info.LProfile+"] WHERE ["+Info.LColumn+"] = '"+RecordText.replace("'", "''")+"'";
				Cursor autoCompleteCursor=DatabaseHandler.getInstance().rawQuery(Query,Info.LProfileDest);

				if(autoCompleteCursor != null) {
					// Gives 3, or 4 when Info.version is above 8; the same rule applies in the
					// autocomplete item click handler.
					int nVal=3;
					if(Info.version>8)	nVal=4;
					searchTextListener.mapLookupDataAtNavigation(autoCompleteCursor,Info.LTargetControl,nVal);
					// The cursor is closed once the mapping returns; a null cursor instead empties
					// the target control's lookup.
					autoCompleteCursor.close();
				}else searchTextListener.setEmptyLookupAtNavigation(Info.LTargetControl);
			}
		}catch( Exception e ){ logHandler.getInstance().appendLogEntry("<FWV.ST>"+e.toString()); }
	}

    /**
     * Type 1 runs the got-focus macro and type 2 the lost-focus macro; other values, a missing
     * macro or no listener do nothing.
     */
    public void executeMacro(int _macroType)
    {
        if(macroEventListener!=null)
        {
            switch(_macroType)
            {
                case 1:
                        if(Info.GotFocusMacro != null)
                            macroEventListener.executeMacro(Info.GotFocusMacro);
                    break;
                case 2:
                        if(Info.LostFocusMacro != null)
                            macroEventListener.executeMacro(Info.LostFocusMacro);
                    break;
            }
        }
    }

	/**
	 * Lays out at once and also sets LinearLayout params, so the parent keeps the w by h size on
	 * its next layout pass.
	 */
	public void setCordinates(int w, int h) {
		this.layout(0, 0, w, h);
		this.setLayoutParams(new LinearLayout.LayoutParams(w, h));
	}

	/**
	 * Calls super directly because the setEnabled override only updates isEnable and never reaches
	 * the View.
	 */
	public void sete() { super.setEnabled(true); }

	@Override
	public void setEnabled(boolean enable) {
		isEnable = enable;
	}

	@Override
	public boolean isEnabled() {
		return isEnable;
	}

	/**
	 * Restores AllowNull from OCAllowNull, and reloads the default value when ReApply is true.
	 * INVISIBLE keeps the control's space. Mode 1 leaves the enabled state as it is.
	 */
	public void Reset(boolean ReApply, int Mode) {
		Info.AllowNull = Info.OCAllowNull;
		if (ReApply) {
			setText(Info.DefaultValue);
		}
		if (Info.isVisible)
			setVisibility(View.VISIBLE);

		else
			setVisibility(View.INVISIBLE);

		if(Mode!=1){
			if (Info.isReadOnly)
				setEnabled(false);
			else
				setEnabled(true);
		}

	}

	/**
	 * Mode 2 loads the default value; any other mode loads Data. As in the other Reset, mode 1
	 * keeps the current enabled state.
	 */
	public void Reset(int mode,String Data) {
		Info.AllowNull = Info.OCAllowNull;
		if(mode==2)
			setText(Info.DefaultValue);
		else
		    setText(Data);
		
		if (Info.isVisible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);

		if(mode!=1){
			if (Info.isReadOnly)
				setEnabled(false);
			else
				setEnabled(true);
		}
	}

	/**
	 * Builds an edit dialog around an AutoCompleteTextView. A disabled control gets TYPE_NULL
	 * input so it cannot be edited. For a mapped lookup, LVColumn falls back to LColumn and
	 * suggestions start from one character. Ok passes the edited text to setText; Cancel drops it.
	 */
	public void ShowDialog() {

		try
		{
			LinearLayout layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			layout.setPadding(10, 0, 10, 0);
			ed = new AutoCompleteTextView(ctx);

			ed.setText(Text);
			ed.setSingleLine();
			if (!isEnabled())
			{
				ed.setInputType(InputType.TYPE_NULL);
			}else
			{
				if(Info.isLFieldMapped) {
					if(Info.LVColumn == null || Info.LVColumn.length() <= 0) Info.LVColumn=Info.LColumn;
					ed.setThreshold(1);
					ed.setAdapter(getAdapter());
				}
			}

			layout.addView(ed);
			// Unlike setText, this checks whether ".pdf" appears anywhere in the text, not only at
			// the end.
			if(ed.getText().toString().contains(".pdf")||ed.getText().toString().contains(".PDF"))
			{
				Button btn = new Button(ctx);
				btn.setText("Open as Google Docs");
				layout.addView(btn);
                
                btn.setOnClickListener(new Button.OnClickListener() { 
					public void onClick(View v) { 
						// Opens an external document viewer, passing it the prefixed link
						// URL-encoded as a query parameter.
						Uri uri = Uri.parse("http://docs.google.com/viewer?url="+URLEncoder.encode(getPrefix(ed.getText().toString())) );//Google Docs viewer URL
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						ctx.startActivity(intent);
					}
				});
                Button btnDownload = new Button(ctx);
				btnDownload.setText("Open as Default PDF");
				layout.addView(btnDownload);

				btnDownload.setOnClickListener(new Button.OnClickListener() { 
					public void onClick(View v) 
									{ 
						String link = ed.getText().toString();

						// Hands the prefixed link straight to whatever app handles ACTION_VIEW for
						// it.
						Uri uri = Uri.parse(getPrefix(link));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						ctx.startActivity(intent);
									}
								});
			}
			else
			{
				Button btn = new Button(ctx);
				btn.setText("Preview");
				layout.addView(btn);
				final WebView previewWeb = new WebView(ctx);
				previewWeb.getSettings().setJavaScriptEnabled(true);
				previewWeb.getSettings().setAllowFileAccess(true);
				previewWeb.getSettings().setSupportZoom(true);
				previewWeb.getSettings().setBuiltInZoomControls(true);

				previewWeb.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
					}
				}
						);
				String url = ed.getText().toString();
				// The preview loads the current text as soon as the dialog is built; the Preview
				// button reloads whatever has been typed since.
				previewWeb.loadUrl(getPrefix(url));

				btn.setOnClickListener(new Button.OnClickListener() { 
					public void onClick(View v) 
									{ 
						String url = ed.getText().toString();
						previewWeb.loadUrl(getPrefix(url));
									}
								});
				btn.setOnClickListener(new Button.OnClickListener() { 
					public void onClick(View v) 
									{ 
						String url = ed.getText().toString();
						previewWeb.loadUrl(getPrefix(url));
									}
								});
				layout.addView(previewWeb);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Mobile Forms");
			builder.setIcon(R.drawable.wdbvpo);
			builder.setView(layout);
			builder.setCancelable(true);

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setText(ed.getText().toString());
				}});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});

			AlertDialog msgDialog=builder.create();
			msgDialog.show();
		}catch(Exception ex){ logHandler.getInstance().appendLogEntry("<FWV.SOTL>"+ex.toString());}
	}
	/**
	 * Kept as a field so the item click handler can reach the cursor of the most recent filter.
	 */
	private SimpleCursorAdapter listAdapter; 

	/**
	 * Creates an adapter with no cursor; each filter pass runs a prefix LIKE query, so typing "ab"
	 * matches values starting with "ab". The query uses the text box content, not the constraint.
	 * Fewer than two characters, or navigation mode, yield a null cursor and no suggestions.
	 * Column 2 of the result is what gets written into the box on selection.
	 */
	public SimpleCursorAdapter getAdapter(){
		try
		{
			String[] from={Info.LColumn};                                                            
			int[] to = {android.R.id.text1};	                                                        
			listAdapter = new SimpleCursorAdapter(ctx, android.R.layout.simple_list_item_1, null, from, to);
			listAdapter.setStringConversionColumn(2);
			listAdapter.setFilterQueryProvider(new FilterQueryProvider(){
				public Cursor runQuery(CharSequence constraint) {
					Cursor cursor=null;
					try{
						if(!isNavigationMode())
						{
							String RecordText=ed.getText().toString();
							if(RecordText.length() > 1){
								String Query=Info.LQuery+ " FROM ["+Info.LProfile+"] WHERE ["+Info.LColumn+"] LIKE '"+RecordText.replace("'", "''")+"%'";
								cursor=DatabaseHandler.getInstance().rawQuery(Query,Info.LProfileDest);
							}
						}
					}catch(Exception ex){ logHandler.getInstance().appendLogEntry("<FWV.RQ>"+ex.toString()); }
					return cursor;
				}
			});

			ed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int nVal=3;
					if(Info.version>8)	nVal=4;
					// Passes the filtered cursor and the chosen row to the listener so that it can
					// fill LTargetControl.
					searchTextListener.mapLookupData(listAdapter.getCursor(),Info.LTargetControl,position,nVal);
				}
			});
		}catch(Exception ex){ logHandler.getInstance().appendLogEntry("<FTB.GA>"+ex.toString()); return null; }
		return listAdapter;
	}

	/*Method to be called when a double tap is triggered*/
	class ScrollViewGesture extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			if(Info.ContentType == RICHTEXT)
			{
				if(!globeActions.isNavigationMode())	executeMacro(1);
				globeActions.ExecuteGlobalAction(FormWebView.this,GlobalActionListener.SHOWRICHTEXT,"",isEnabled()?"2":"1",null);
			}
			else	ShowDialog();
            return true;
		}
	}
}
