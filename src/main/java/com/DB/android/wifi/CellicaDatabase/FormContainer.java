/*
 * Shows an image, signature or PDF held by one form field as a clickable ImageView inside a padded
 * LinearLayout, and copies the chosen file into the record's storage path. The second constructor
 * builds the child view from Info.ContentType, and setInitialData or setData then record a path
 * and draw its preview. Later choices made in dialogs replace NewPath. Taps go through onClick to
 * the ImageSelectListener, or for PDF content through a menu into handlePDF, and saveData compares
 * NewPath with OrignalPath and with the marker strings "Not Available" and "Deleted" to decide
 * whether to copy, re-encode or empty the destination file.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps two paths: OrignalPath is the value loaded with the record and NewPath is the current
 * choice. When an existing record is edited, saveData writes only when the two differ or when
 * NewPath holds a marker.
 */
class FormContainer extends LinearLayout implements View.OnClickListener{
	/**
	 * The child ImageView. setData, clear and the delete option cast it to ImageView, so a
	 * constructor must have set it first; the second constructor sets it only for content types 1,
	 * 2 and 3.
	 */
	View v;
	ImageSelectListener listener;	
	private Context ctx;
	public int tabID=0;
	private int color=0;
	/**
	 * Read by onClick to choose between editing and showing; for Pdf content setEnabled stores the
	 * inverse of its argument.
	 */
	private boolean isEnabled=true;
	
	/**
	 * Set to true when setData falls back to the no-preview bitmap or when clear runs, and to
	 * false when a real bitmap loads.
	 */
	public boolean isImageEmpty=false;
	
	public GlobalActionListener gActionListener;
	/**
	 * Baseline path for the change test in saveData; only the constructors and setInitialData
	 * assign it.
	 */
	String OrignalPath;
	/**
	 * Current source path, or one of the values "Not Available", "Deleted", "" (after clear) or
	 * null (after cleanUp).
	 */
	String NewPath;	
	
	ZoomButtonsController controller;
	
	ContainerInfo Info;

	// content types of the container
	final byte Image=1;
	final byte Signature=2;
	/**
	 * Compared with Info.ContentType in the second constructor, onClick, setData, setEnabled and
	 * clear; any other value gets no child view from the second constructor.
	 */
	final byte Pdf=3;

	/**
	 * Always adds an ImageView with the default scale type and this class as click handler,
	 * whatever the content type. Both paths start as Path, so an edit-mode saveData writes nothing
	 * until setData supplies a different path.
	 */
	public FormContainer(Context context, ContainerInfo info, int id, ImageSelectListener listener, String Path,
			int color, OnImageClickListener imgClickListener)
	{
		super(context);
		
		ctx=context;
		NewPath=Path;
		OrignalPath=Path;
		this.imgClickListener = imgClickListener;
		// INVISIBLE hides the container but keeps its layout space, unlike GONE.
		if(!info.isVisible)
		{
			setVisibility(INVISIBLE );
		}
		this.Info=info;
		this.tabID=id;
		this.color=color;
		// With showBorder the dark gray background shows through the 2-pixel padding around the
		// child view and forms a frame; otherwise the form colour fills it.
		if(info.showBorder)
			setBackgroundColor(Color.DKGRAY);
		else
			setBackgroundColor(color);

		this.listener=listener;
		// Read once here; saveData uses this value, and the quality dialog in handleAudio can
		// change it for this container alone.
		imageQuality = SyncSettings.getInstance().getImageQuality();
		
		this.setPadding(2, 2, 2, 2);
		
		ImageView img_ImageView=new ImageView(context);
		this.addView(img_ImageView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		v=img_ImageView;
		v.setOnClickListener(this);
	}

	/**
	 * Both paths start as "Not Available", so saveData treats the container as empty until
	 * setInitialData or setData gives it a path.
	 */
	public FormContainer(Context context, ContainerInfo Info,ImageSelectListener listener,
			int TabID,int color, OnImageClickListener imgClickListener)
	{
		super(context);
		
		ctx=context;
		this.Info=Info;
		this.tabID=TabID;
		this.color=color;
		if(!Info.isVisible)
		{
			setVisibility(INVISIBLE );
		}
		this.imgClickListener = imgClickListener;
		if(Info.showBorder)
			setBackgroundColor(Color.DKGRAY);
		else
			setBackgroundColor(color);

		this.listener=listener;
		imageQuality = SyncSettings.getInstance().getImageQuality();
		
		this.setPadding(2, 2, 2, 2);
	
		NewPath="Not Available";
		OrignalPath="Not Available";
		
		switch(Info.ContentType)
		{
		case Image:
		case Signature:
			
			ImageView img_ImageView;
			img_ImageView=new ImageView(context);
			img_ImageView.setScaleType(ScaleType.FIT_XY);
			this.addView(img_ImageView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			v=img_ImageView;
			v.setOnClickListener(this);
			
			break;
		case Pdf:
			img_ImageView=new ImageView(context);
			img_ImageView.setScaleType(ScaleType.FIT_XY);
			this.addView(img_ImageView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			v=img_ImageView;
			v.setEnabled(true);
			// For Pdf content this listener replaces the class's onClick, so the menu opens on
			// every tap whatever isEnabled holds. The chosen row index 0, 1 or 2 is passed to
			// handlePDF.
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						    final CharSequence[] items = {"Show PDF","Save To SDCard", "Send As Email"};

				            // Any exception while building the menu is swallowed, so a failure
				            // shows nothing.
				            AlertDialog.Builder builder = new AlertDialog.Builder(context);
				            builder.setTitle(CellicaDatabase.app_name);
				            builder.setIcon(R.drawable.wdbvpo);
				            builder.setItems(items, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int item) {
				                    handlePDF(item);
				                }
				            }).show();
						
					}
					catch(Exception e)
					{}
				}
			});
			
			break;
		}
		
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	
	public int selectionType;
	/**
	 * Delegates to the listener with this container; exceptions are logged with the tag "<IC.OC>"
	 * and never reach the caller.
	 */
	public void handleImage()
	{
		try{
			listener.handleImage(this);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IC.OC>"+e.toString());
		}
	}
	
	/**
	 * This function is used to show signature widget
	 */
	public void handleSignature()
	{	
		try{
			listener.getNewSignature(this);
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IC.OC>"+e.toString());
		}
	}

	/**
	 * This function shows the current image in a dialog with options to change or export it
	 */
	public void handleVideo()
	{
		try
		{
			// A null result selects the "No image selected" placeholder and the "Select" button
			// below.
			Bitmap bitmap = CSSUtilities.DecodeImage(NewPath);
			View view;
			if(bitmap!=null)
			{
				ImageView image = new ImageView(getContext());
				image.setImageBitmap(bitmap);
				view = image;
			}
			else
			{
				TextView tv = new TextView(getContext());
				tv.setText("No image selected");
				tv.setTextSize(18.0f);
				tv.setHeight(80);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				view = tv;
			}
			AlertDialog dlg = new AlertDialog.Builder(getContext())
			.setTitle(Info.DataColumn)
			.setIcon(R.drawable.wdbvpo)
			.setView(view)
			.create();
			dlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			if(bitmap!=null)
			{
				dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Options", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String[] array = {"Change Image", "Delete Image", "Send As Email", "Save To SDCard"};
						ArrayAdapter<String> adp = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, array);
						adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
						AlertDialog optionsDlg = new AlertDialog.Builder(getContext())
						.setTitle(Info.DataColumn)
						.setIcon(R.drawable.wdbvpo)
						.setAdapter(adp, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch(which)
								{
								case 0:
									dialog.dismiss();
									listener.selectImage(FormContainer.this, Info.ControlType);
									break;
								case 1:
									// The "Deleted" marker makes saveData empty the stored file;
									// the preview is cleared at once, but isImageEmpty is left as
									// it was.
									NewPath="Deleted";
									((ImageView)v).setImageBitmap(null);
									break;
								case 2:
									// Each action first checks that external storage is mounted
									// and only shows a message when it is not.
									if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
									{
										showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
										break;
									}
									try {
										File root = Environment.getExternalStorageDirectory();
										File imagefile = new File(root, "tempImage.png");
										// The image is re-encoded as PNG at full quality into
										// tempImage.png at the storage root, replacing any earlier
										// copy, and that file is attached to the chooser intent.
										FileOutputStream out = new FileOutputStream(imagefile);
										try {
											Bitmap tempBitmap = CSSUtilities.DecodeImage(NewPath);
											// If NewPath no longer decodes, tempBitmap is null and
											// this call throws; the catch below turns that into
											// the failure message.
											tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
											out.flush();
										} finally {
											// The finally block closes the stream even when
											// compress throws, before control reaches the catch.
											out.close();
										}

										Intent emailIntent = new Intent(Intent.ACTION_SEND);
										emailIntent.setType("image/png");
										Uri uri = Uri.fromFile(new File(root, "tempImage.png"));
										emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
										getContext().startActivity(Intent.createChooser(emailIntent, "Send mail"));
									} catch (Exception e) {
										e.printStackTrace();
										showMessage("Sorry! Unable to send the image.");
									}
									break;
								case 3:
								{
									if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
									{
										showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
										break;
									}
									// Asks for a name and writes the image as PNG to that name
									// plus ".png" at the storage root. A name the file system
									// refuses ends in the "Invalid filename." message.
									final EditText txtGotoInput = new EditText(getContext());
									LinearLayout layout = new LinearLayout(getContext());
									layout.setPadding(10, 5, 10, 5);
									txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
									layout.addView(txtGotoInput);
									new AlertDialog.Builder(getContext())
									.setTitle("Enter File Name")
									.setView(layout)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// An empty name is rejected with the same message as a
											// failed write.
											if(txtGotoInput.getText().toString().length()>=1)
											{
												try {
													File root = Environment.getExternalStorageDirectory();
													File imagefile = new File(root, txtGotoInput.getText().toString()+".png");
													FileOutputStream out = new FileOutputStream(imagefile);
													try {
														Bitmap tempBitmap = CSSUtilities.DecodeImage(NewPath);
														tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
														out.flush();
													} finally {
														out.close();
													}
												} catch (Exception e) {
													showMessage("Invalid filename.");
												}
											}
											else
											{
												showMessage("Invalid filename.");
											}
										}
									}).show();
									break;
								}
								}
							}
						}).create();
						optionsDlg.show();
					}
				});
			}
			else
			{
				// Shown only when nothing decodes, so the user can pick a first image.
				dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "Select", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.selectImage(FormContainer.this, Info.ControlType);
					}
				});
			}
			dlg.show();
		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IC.OC>"+e.toString());
		}
	}
	
	/**
	 * This function shows the current image in a dialog with options to change, export it or set its quality
	 */
	public void handleAudio()
	{
		try
		{
			Bitmap bitmap = CSSUtilities.DecodeImage(NewPath);
			View view;
			if(bitmap!=null)
			{
				ImageView image = new ImageView(getContext());
				image.setImageBitmap(bitmap);
				view = image;
			}
			else
			{
				TextView tv = new TextView(getContext());
				tv.setText("No image selected");
				tv.setTextSize(18.0f);
				tv.setHeight(80);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				view = tv;
			}
			AlertDialog dlg = new AlertDialog.Builder(getContext())
			.setTitle(Info.DataColumn)
			.setIcon(R.drawable.wdbvpo)
			.setView(view)
			.create();
			dlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			if(bitmap!=null)
			{
				dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Options", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String[] array = {"Change Image", "Delete Image", "Send As Email", "Save To SDCard", "Change Image Quality"};
						ArrayAdapter<String> adp = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, array);
						adp.setDropDownViewResource(android.R.layout.simple_list_item_1);
						AlertDialog optionsDlg = new AlertDialog.Builder(getContext())
						.setTitle(Info.DataColumn)
						.setIcon(R.drawable.wdbvpo)
						.setAdapter(adp, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch(which)
								{
								case 0:
									dialog.dismiss();
									listener.selectAudio(FormContainer.this);
									break;
								case 1:
									// Same marker as in handleVideo; saveData empties the stored
									// file for it.
									NewPath="Deleted";
									ImageView tempImageView=(ImageView)v;
									tempImageView.setImageBitmap(null);
									break;
								case 2:
									if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
									{
										showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
										break;
									}
									try {
										File root = Environment.getExternalStorageDirectory();
										File imagefile = new File(root, "tempImage.png");
										FileOutputStream out = new FileOutputStream(imagefile);
										try {
											Bitmap tempBitmap = CSSUtilities.DecodeImage(NewPath);
											tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
											out.flush();
										} finally {
											out.close();
										}

										Intent emailIntent = new Intent(Intent.ACTION_SEND);
										emailIntent.setType("image/png");
										Uri uri = Uri.fromFile(new File(root, "tempImage.png"));
										emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
										getContext().startActivity(Intent.createChooser(emailIntent, "Send mail"));
									} catch (Exception e) {
										e.printStackTrace();
										showMessage("Sorry! Unable to send the image.");
									}
									break;
								case 3:
								{
									if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
									{
										showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
										break;
									}
									final EditText txtGotoInput = new EditText(getContext());
									LinearLayout layout = new LinearLayout(getContext());
									layout.setPadding(10, 5, 10, 5);
									txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
									layout.addView(txtGotoInput);
									new AlertDialog.Builder(getContext())
									.setTitle("Enter File Name")
									.setView(layout)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(txtGotoInput.getText().toString().length()>=1)
											{
												try {
													File root = Environment.getExternalStorageDirectory();
													File imagefile = new File(root, txtGotoInput.getText().toString()+".png");
													FileOutputStream out = new FileOutputStream(imagefile);
													try {
														Bitmap tempBitmap = CSSUtilities.DecodeImage(NewPath);
														tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
														out.flush();
													} finally {
														out.close();
													}
												} catch (Exception e) {
													showMessage("Invalid filename.");
												}
											}
											else
											{
												showMessage("Invalid filename.");
											}
										}
									}).show();
									break;
								}
								case 4:
								{
									LinearLayout layout = new LinearLayout(ctx);
									layout.setOrientation(LinearLayout.VERTICAL);
									layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									layout.setPadding(10, 10, 10, 10);

									// Reloaded from settings each time the dialog opens, so an
									// earlier choice made in this container is replaced before the
									// slider is shown.
									imageQuality = SyncSettings.getInstance().getImageQuality();

									final TextView exColType = new TextView(ctx);
									exColType.setTextSize(20.0f);
									exColType.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									exColType.setText("[ " + imageQuality + "%]");
									layout.addView(exColType);

									SeekBar bar = new SeekBar(ctx);
									bar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									bar.setProgress(imageQuality);
									bar.setMax(100);
									// The secondary progress is fixed at 10, the same value as the
									// floor enforced in onProgressChanged.
									bar.setSecondaryProgress(10);
									layout.addView(bar);
									bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
										@Override
										public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
											// Example: dragging to 4 snaps the bar back to 10 and
											// the label reads "[ 10%]".
											try {
												// quality can not go below 10%
												if(progress < 10)
												{
													seekBar.setProgress(10);
												}
												exColType.setText("[ " + seekBar.getProgress() + "%]");
											} catch (Exception e) {}
										}

										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {}

										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
											// The value is stored only when the touch ends. The
											// code here assigns only this field, so the choice
											// affects only this container's later saveData.
											imageQuality = seekBar.getProgress();
										}
									});

									AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
									bldr.setTitle("Image Quality");
									bldr.setView(layout);
									bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									bldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Cancel restores the settings value. Example:
											// settings give 80, the user drags to 40, Cancel sets
											// imageQuality back to 80; OK keeps 40.
											imageQuality = SyncSettings.getInstance().getImageQuality();
											dialog.dismiss();
										}
									});
									bldr.create();
									bldr.show();
									break;
								}
								}
							}
						}).create();
						optionsDlg.show();
					}
				});
			}
			else
			{
				dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "Select", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.selectImage(FormContainer.this, Info.ControlType);
					}
				});
			}
			dlg.show();
		}
		catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<IC.OC>"+e.toString());
		}
	}
	
	/**
	 * Drops references so the container can be released. It must be the last call: onClick,
	 * setData and clear then throw on the null Info or v, and saveData swallows its exception.
	 */
	public void cleanUp()
	{
		Info=null;
		listener=null;
		v=null;
		NewPath=null;
	}
	
	/**
	 * This function handle on click event for container
	 */
	public void onClick(View v) {
		// The back-quoted "`None`" means no column is bound, so only a toast naming the control is
		// shown.
		if(Info.DataColumn==null || Info.DataColumn.equals("`None`"))
		{
			Toast.makeText(ctx, Info.ControlID+" column is not applied to this control.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// When enabled, Image goes to handleImage and Signature to handleSignature, and other
			// types do nothing. When disabled, the tap goes to imgClickListener.onShowImage if one
			// was given.
			if (isEnabled()) {
				switch (Info.ContentType) {
					case Image:
						handleImage();
						break;
					case Signature:
						handleSignature();
						break;
					}
			} else {
				if (imgClickListener != null)
					imgClickListener.onShowImage(this);
			}
		}
	}
	
	/**
	 * This function is used to show error or success message
	 * @param msg
	 */
	public void showMessage(String msg)
	{
		 new AlertDialog.Builder(getContext())
         .setTitle(CellicaDatabase.app_name)
         .setIcon(R.drawable.wdbvpo)
         .setMessage(msg)
         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
             }
         })
         .show();
	}
	
	
	/**
	 * This function is used to handle various options for pdf
	 */
	public void handlePDF(int item)
	{
        switch (item) {
        case 0:// Show pdf
        	 if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        	 {
        		 showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
        		 return;
        	 }
     		try 
     		{
     		String path = CSSUtilities.getSDCardDirectoryPath();
     		// Show and email share temp.pdf in the storage directory, so each use replaces the
     		// previous file.
     		File gpxfile = new File(path, "temp.pdf");

     		if(CSSUtilities.DecodePDF(NewPath,gpxfile))
     		{
         		Uri uriUrl = Uri.fromFile(gpxfile);
         		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
         		launchBrowser.setDataAndType(uriUrl, "application/pdf");
         		// The activity is started from CellicaDatabase.contextForLog, and
         		// FLAG_ACTIVITY_NEW_TASK lets it start even if that context is not an Activity.
         		launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         		CellicaDatabase.contextForLog.startActivity(launchBrowser);
     		}
     		else
     		{
     			showMessage("Sorry! No pdf found.");
     		}
     		}
     		catch (ActivityNotFoundException ex) {
    			showMessage("Activity Not Found");
    		}
     		catch (Exception e) {
    			logHandler.getInstance().appendLogEntry("<FC.HP.0>"+e.toString());
    		}
        	break;
        case 1:
        	
     	   if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
   		   {
   			   showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
   			   return;
   		   }
     	   final EditText txtGotoInput = new EditText(getContext());
   		   LinearLayout layout = new LinearLayout(getContext());
   		   layout.setPadding(10, 5, 10, 5);
   		   txtGotoInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
   		   layout.addView(txtGotoInput);	        		
   		   new AlertDialog.Builder(getContext())
   		   .setTitle("Enter File Name")
   		   .setView(layout)
   		   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {				
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
   				
   					// An empty name closes the dialog silently, with no message, unlike the image
   					// save dialogs.
   					if(txtGotoInput.getText().toString().length()>=1)
   					{				
   						String path = CSSUtilities.getSDCardDirectoryPath();
   						File gpxfile = new File(path, txtGotoInput.getText().toString()+".pdf");
   				
   						if(CSSUtilities.DecodePDF(NewPath,gpxfile))
   						{				
	   						Toast.makeText(getContext(), "File save successfully.", Toast.LENGTH_SHORT).show();
   						}
       					else
              	 		{
              	 			Toast.makeText(getContext(), "Problem in save file." , Toast.LENGTH_SHORT).show();
              	 		}							
   					}
   				}
   		   }).show(); 

       	   break;
        	
        case 2:
        	// Send as email
        	if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
       	 	{
       			showMessage("This feature needs presence of SD Card. Please insert SD Card and try again.");
       			return;
       	 	}
       	 	
       		try {
       			String path = CSSUtilities.getSDCardDirectoryPath();
       			File gpxfile = new File(path, "temp.pdf");
 			
       			if(CSSUtilities.DecodePDF(NewPath,gpxfile))
       			{
       				// The decoded temp.pdf is attached as a stream to a send intent shown through
       				// a chooser; a false result from DecodePDF shows "Sorry! No pdf found."
       				// instead.
       				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

       				emailIntent.setType("application/pdf");
       				Uri uri = Uri.fromFile(gpxfile);
       				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

       				getContext().startActivity(Intent.createChooser(emailIntent, "Send mail"));
       			}
     			else
     			{
     				showMessage("Sorry! No pdf found.");
     			}
       			
       			
       		} catch (Exception e) {       		
       			logHandler.getInstance().appendLogEntry("<FC.HP.2>"+e.toString());
       		}
       	break;
        }
	
	}

	/**
	 * Sets the baseline and the current path together. Example: after setInitialData("/a.jpg"), an
	 * edit-mode saveData finds both equal and writes nothing.
	 */
	public void setInitialData(String Path)
	{
		this.OrignalPath=Path;
		setData(Path);
	}	
	
	/**
	 * Replaces only NewPath, so saveData later sees a change against OrignalPath; for image
	 * content it also reloads the preview.
	 */
	public void setData(String path)
	{
		this.NewPath=path;
		Bitmap bitmap=null;
		
		switch(Info.ContentType)
		{
		case Image:
		case Signature:
			try{
				
				bitmap=CSSUtilities.getBitmap(ctx, path);				
				// A path that yields no bitmap shows the no-preview image and marks the container
				// empty.
				if(bitmap==null)
				{
					bitmap=CSSUtilities.getNoPreviewBitmap();
					isImageEmpty=true;
				}
				else
				{
					isImageEmpty=false;
				}				

				ImageView imageView=(ImageView)v;
				imageView.setBackgroundColor(Color.DKGRAY);
				imageView.setImageBitmap(bitmap);	
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;		
		case Pdf:
			// PDF content always shows the generic icon centred on white; the path is not read
			// here.
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.pdficon);
			
			ImageView _img=(ImageView)v;
			_img.setScaleType(ScaleType.CENTER);
			_img.setBackgroundColor(Color.WHITE);
			_img.setImageBitmap(b);
			break;
		}
	}

	/**
	 * Same colour rule as the constructors; the background is visible only in the 2-pixel padding
	 * around the child.
	 */
	public void setborder(boolean value) {
		if (value)
			setBackgroundColor(Color.DKGRAY);
		else
			setBackgroundColor(color);
		this.invalidate();

	}
	/**
	 * Maps the stored rotation index to degrees: 0→0, 1→90, 2→180, 3→270. Any other index, or an
	 * exception from the settings, gives 0.
	 */
	public int getRotationAngle(int type)
	{
		int rot = 0;
		try
		{
			switch (SyncSettings.getInstance().getImageRotation(type)) 
			{
			case 0:	rot = 0; break;
			case 1:	rot = 90; break;
			case 2:	rot = 180; break;
			case 3:	rot = 270; break;
			}
		}
		catch(Exception e)
		{
			
		}
		return rot;
	}
	/**
	 * Replaces View.setEnabled without calling it, so only the isEnabled field changes. For Pdf
	 * the value is inverted: setEnabled(false) stores true.
	 */
	public void setEnabled(boolean enabled) {
		if(Info.ContentType == Pdf)
			this.isEnabled = !enabled;
		else
			this.isEnabled = enabled;
	}
	
	/**
	 * Returns NewPath as is, including the "Not Available", "Deleted" and "" values.
	 */
	public String getData()
	{
		return this.NewPath;
	}

	MediaController mediaController=null;
	
	OnImageClickListener imgClickListener;
	
	/**
	 * The slider keeps it between 10 and 100; saveData copies raw bytes at 100 or more and
	 * re-encodes below that.
	 */
	public int imageQuality;

	/**
	 * The destination comes from CSSUtilities.getFilePath with the column and record arguments.
	 * For a new record the file is always recreated empty and then filled if NewPath names an
	 * existing file. For an edit, a marker empties the file, a changed existing path rewrites it,
	 * and otherwise the file stays untouched. All exceptions end silently.
	 */
	public void saveData(boolean isAddRecord,String profilePath,int parentTable,int recordNo,int TabNo,int TotalImageColumns)
	{
		try
		{
			if(Info.DataColumn==null || Info.DataColumn.equalsIgnoreCase("`None`"))
			{
				return;// no column applied in this control
			}
			else
			{
				int byteCount = -1;
				File destFile;
				FileInputStream fin = null;

				FileOutputStream fout = null;
				if(isAddRecord)
				{
					
					destFile = new File(CSSUtilities.getFilePath(profilePath, Info.DataColumn, parentTable, recordNo,TabNo,TotalImageColumns));
					try {
						destFile.delete();
						// Delete and recreate leave an empty file even when no source is written,
						// for example when the source file is missing.
						destFile.createNewFile();
						
						// "Not Available" comes from the second constructor and "Deleted" from the
						// delete option. The "" left by clear is not a marker: new File("") does
						// not exist, so nothing is written into the fresh empty file.
						if(NewPath.equalsIgnoreCase("Not Available") || NewPath.equalsIgnoreCase("Deleted"))
						{
							// leave null or 0 length blob field
						}
						else
						{
							File src = new File(NewPath);
							if(src.exists())
							{
								fin = new FileInputStream(src);
								fout = new FileOutputStream(destFile);
								// At 100% the source bytes are copied unchanged. Below 100 the
								// image is decoded and re-encoded, and the slider value is
								// passed to compress as the quality.
								if(imageQuality >= 100)
								{
									byte[] buffer = new byte[2048];
									while ((byteCount = fin.read(buffer)) != -1) {
										fout.write(buffer, 0, byteCount);
									}
								}
								else
								{
									Bitmap tempBitmap = CSSUtilities.getBitmap(ctx, NewPath);
									// PNG is lossless and ignores its quality argument. With
									// compression mode off, the image is written as JPEG at the
									// chosen quality.
									if(Info.imageCompressionMode == true)
									{
										tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
									}
									else
									{
										tempBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fout);
									}
								}
								// Closed here on success; when copying or compressing throws, the
								// catch closes both streams quietly and the destination may stay
								// partly written.
								fout.close();
								fin.close();
							}
						}
					} catch (Exception e) {
						logHandler.closeQuietly(fout);
						logHandler.closeQuietly(fin);
						
					}
					
										
				}
				else
				{
					
					destFile = new File(CSSUtilities.getFilePath(profilePath, Info.DataColumn, parentTable, recordNo,TabNo,TotalImageColumns));

					try {						
						// In edit mode a marker empties the stored file, so a deleted image is
						// saved as an empty value.
						if(NewPath.equalsIgnoreCase("Not Available") || NewPath.equalsIgnoreCase("Deleted"))
						{
							destFile.delete();
							destFile.createNewFile();
						}
						else
						{
							// The case-insensitive comparison means a path differing only in
							// letter case counts as unchanged and is not rewritten.
							if(!OrignalPath.equalsIgnoreCase(NewPath))
							{
								File src = new File(NewPath);
								if(src.exists())
								{
									destFile.delete();
									destFile.createNewFile();
									
									fin = new FileInputStream(src);
									fout = new FileOutputStream(destFile);
									if (imageQuality >= 100) {
										byte[] buffer = new byte[2048];
										while ((byteCount = fin.read(buffer)) != -1) {
											fout.write(buffer, 0, byteCount);
										}
									} else {
										Bitmap tempBitmap = CSSUtilities.getBitmap(ctx,NewPath);
										if (Info.imageCompressionMode == true) {
											tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
										}
										else {
											tempBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fout);
										}
									}
									fout.close();
									fin.close();

								}
							}
						}						
					} catch (Exception e) {
						logHandler.closeQuietly(fout);
						logHandler.closeQuietly(fin);
						
					}
				}
				
			}
		}
		catch(Exception e)
		{
		}
	}


	/**
	 * Decodes NewPath, scales it to Info.Width by Info.Height and stores PNG bytes and the final
	 * size. It always returns a BitmapInfo; when decoding or scaling throws, its fields keep their
	 * defaults.
	 */
	public BitmapInfo getImageBitmap()
	{
		BitmapInfo bitInfo = new BitmapInfo();
		try
		{
				Bitmap bmp = CSSUtilities.DecodeImage(NewPath);

				
				bmp=Bitmap.createScaledBitmap(bmp,Info.Width,Info.Height,true);
				if(bmp!=null)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// PNG is lossless, so the 50 passed here does not lower the image quality.
					bmp.compress(Bitmap.CompressFormat.PNG,50, out);

					out.flush();
					bitInfo.containerData = out.toByteArray();
					out.close();
					bitInfo.width = bmp.getWidth();
					bitInfo.height = bmp.getHeight();
				}
				
				this.setDrawingCacheEnabled(false);				
		}
		catch(Exception e)
		{
		}		

		return bitInfo;

	}

	/**
	 * Sets NewPath to "" while OrignalPath stays as it was; for image or signature content the
	 * preview is cleared and isImageEmpty is set, while PDF content keeps its icon.
	 */
	public void clear()
	{
		NewPath="";
		switch(Info.ContentType)
		{
		case Image:
		case Signature:
			
			ImageView img_ImageView;

			img_ImageView=(ImageView)v;
			img_ImageView.setBackgroundColor(Color.DKGRAY);
			img_ImageView.setImageBitmap(null);
			isImageEmpty=true;
			
			break;
		}
	}
}
