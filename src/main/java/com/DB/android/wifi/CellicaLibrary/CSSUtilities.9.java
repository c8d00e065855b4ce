package com.DB.android.wifi.CellicaLibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.ImageDetails;
import com.DB.android.wifi.CellicaDatabase.R;
import com.DB.android.wifi.CellicaDatabase.logHandler;
import com.pdfjet.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.Vector;

public class CSSUtilities 
{
	public static String wrapText(String text, Font font, float width,
			float height, float lineGap,float textMargin) {

		if (text == null)
			return "";

		String regex1 = "\\s+";
		String regex2 = "\n";

		float fontSize = font.getSize();
		StringBuilder wrappedText = new StringBuilder();

		// Initialize for each line
		float bodyHeight = font.getBodyHeight();
		float textAreaWidth = width-(2*textMargin);
		float textLineWidth = 0f;
		// Height starts with one line's body height plus top and bottom margin; each later line
		// adds bodyHeight + lineGap. With bodyHeight 10, textMargin 2 and lineGap 3, the lines
		// total 14, 27 and 40, so a height of 30 holds two lines.
		float wrapHeight = bodyHeight + (2*textMargin);

		// CRLF must become one "\n" before lone "\r" is replaced below, or every CRLF would turn
		// into two line breaks.
		text = text.replaceAll("(\\r\\n)", "\n");
		// Replace meaningless whitespaces
		text = text.replaceAll("[\\r\\f\\x0B]", "\n");
		// Replace meaningless tabs
		text = text.replaceAll("\\t", " ");

		String s_tokens[] = text.split(regex1);
		boolean isNewLine = true;
		for (int i = 0; i < s_tokens.length; i++) 
		{

			String[] n_tokens = s_tokens[i].split(regex2);

			// Scroll through the line-separated parts of the token
			for (int j = 0; j < n_tokens.length; j++) 
			{

				if (n_tokens[j].length() > 0) 
				{

					// Height exceeded: Exit the loop

					if (wrapHeight > height)
						break;

					float tokenWidth = font.stringWidth(n_tokens[j]);

					// New object name fits into the line
					if (spaceWidth(isNewLine,font) + textLineWidth + tokenWidth < textAreaWidth) 
					{

						if (!isNewLine) 
						{
							// Add a space after the last object name
							wrappedText.append(" ");
						}
						// Add next object name
						wrappedText.append(n_tokens[j]);
						// spaceWidth is read before isNewLine is cleared, so the first token on a
						// line adds no space width.
						textLineWidth += spaceWidth(isNewLine,font) + tokenWidth;					
						// Following tokens on this line need a leading space
						isNewLine = false;
					}
					// Token is wider than the whole line: wrap it letter by letter
					else if (tokenWidth > textAreaWidth)
					{
						char chars[] = n_tokens[j].toCharArray();
						for (int k = 0; k < chars.length; k++) 
						{
							boolean needSpace;

							if (k == 0 && !isNewLine) 
							{ 
								needSpace = true;
							// first letter of
							// the object name
							} 
							else
							{
								needSpace = false;
							}

							float charWidth = font.stringWidth(String.valueOf(chars[k]));

							// letter fits into the line
							if (spaceWidth(needSpace, font) + textLineWidth + charWidth < textAreaWidth) 
							{

								if (needSpace) 
								{
									wrappedText.append(" ");

								}
								wrappedText.append(chars[k]);
								textLineWidth += charWidth;

								isNewLine = false;

							} 
							// letter does not fit
							else 
							{
								wrapHeight += bodyHeight
										+ lineGap;

								// Past the height limit, text stops early only for fonts larger
								// than 22; with smaller fonts the letter still goes onto a new
								// line beyond the height.
								if (wrapHeight > height
										&& fontSize > 22) 
								{
									return wrappedText.toString();
								}

								wrappedText.append("\n");
								wrappedText.append(chars[k]);
								textLineWidth = charWidth;
								isNewLine = true;
							}
						}

					}
					else 
					{
						// Break line
						wrapHeight += bodyHeight + lineGap;

						// Paragraph: No spaces should be appended to the first
						// object name
						wrappedText.append("\n");
						wrappedText.append(n_tokens[j]);

						textLineWidth = tokenWidth;
						isNewLine = false;
					}
				}

				if (j < n_tokens.length - 1) 
				{

					wrapHeight += bodyHeight + lineGap;

					if (wrapHeight > height && fontSize > 22) 
					{
						return wrappedText.toString();
					}

					wrappedText.append("\n");

					// Initialize for each new row
					textLineWidth = 0f;
					isNewLine = true;

				}

			}
		}
		
		return wrappedText.toString();
	}
    
    /**
     * Return the width of a space in the current font
     * 
     * @param isNewLine
     *      if true, returns 0 otherwise the width of a space
     * @return
     *      A space width
     */
	private static float spaceWidth(boolean isNewLine,  Font font) 
	{
		return isNewLine ? 0f : font.stringWidth(" ");
	}
    
	
	
	public static void AddSyncSpecificProfileIDs(int formID, int mainProfID, TabInfo[] tabInfo)
	{
		String strSyncSpecificProfileInfo = SyncSettings.getInstance().getSyncSpecificProfileInfo();
		SyncSpecificProfileInfo spProfInfo = (SyncSpecificProfileInfo)StringToObject(strSyncSpecificProfileInfo);
		// Profile IDs are rebuilt only when nothing is stored or the stored set belongs to another
		// form; the same form keeps its earlier list.
		if (spProfInfo == null || spProfInfo.FormID != formID) {
			Vector<Integer> profileIDs = new Vector<Integer>();

			try {
				// The main profile is added first, and the LinkedHashSet below keeps first-seen
				// order while dropping duplicates, so it stays at index 0.
				profileIDs.add(mainProfID);

				for (int TabID = 0; TabID < tabInfo.length; TabID++) {
					// A failure inside one tab is logged and skips the rest of that tab only;
					// other tabs are still scanned.
					try {
						for (int i = 0; i < tabInfo[TabID].noOfControls; i++) {
							ControlInfo tempCtrl = (ControlInfo) tabInfo[TabID].Controls
									.elementAt(i);
							switch (tempCtrl.ControlType) {
							case 2: {
								TextBoxInfo dummy = (TextBoxInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 6: {
								DateTimeInfo dummy = (DateTimeInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 4: {
								ComboBoxInfo dummy = (ComboBoxInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								// A combo box with SourceType 2 adds its lookup profile even when
								// its own field is not mapped.
								if (dummy.SourceType == 2)
									profileIDs.add(dummy.LookupProfileID);
								break;
							}
							case 3: {
								CheckBoxInfo dummy = (CheckBoxInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 8: {
								FormulaInfo dummy = (FormulaInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 12: {
								LocationInfo dummy = (LocationInfo) tempCtrl;
								if (dummy.isLFieldMapped)
									profileIDs.add(dummy.LProfileID);
								break;
							}
							case 10: {
								// The subform's child profile is always added, then its own
								// controls are scanned one level deep; a subform inside a subform
								// falls to default.
								SubFormInfo subformDummy = (SubFormInfo) tempCtrl;
								profileIDs.add(subformDummy.ChildProfileID);
								int size = subformDummy.Controls.size();
								for (int j = 0; j < size; j++) {

									ControlInfo tempCtrls = (ControlInfo) subformDummy.Controls
											.elementAt(j);
									switch (tempCtrls.ControlType) {
									case 2: {
										TextBoxInfo dummy = (TextBoxInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 6: {
										DateTimeInfo dummy = (DateTimeInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 4: {
										ComboBoxInfo dummy = (ComboBoxInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										if (dummy.SourceType == 2)
											profileIDs
													.add(dummy.LookupProfileID);
										break;
									}
									case 3: {
										CheckBoxInfo dummy = (CheckBoxInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 8: {
										FormulaInfo dummy = (FormulaInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									case 12: {
										LocationInfo dummy = (LocationInfo) tempCtrls;
										if (dummy.isLFieldMapped)
											profileIDs.add(dummy.LProfileID);
										break;
									}
									default:
										break;

									}

								}

								break;
							}
							default:
								break;

							}

						}
					} catch (Exception e) {
						logHandler.getInstance().appendLogEntry(
								"CSSUtitlities.ASSPIDs : " + e.toString());
					}
				}
				if (profileIDs.size() > 0) {

					Vector<Integer> profileIDs1 = new Vector<Integer>(
							new LinkedHashSet<Integer>(profileIDs));

					SyncSpecificProfileInfo syncSpProfileInfo = new SyncSpecificProfileInfo();
					syncSpProfileInfo.FormID = formID;
					syncSpProfileInfo.SyncSpProfileIds = profileIDs1;

					String strSyncProf = ObjectToString(syncSpProfileInfo);
					SyncSettings.getInstance()
							.setSyncSpecificProfileInfo(strSyncProf);

				}

			}

			catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"CSSUtitlities.ASSPIDs1 : " + e.toString());
			}
		}
	}

	public static Vector<Integer> getSyncSpecificProfileIDs()
	{
		Vector<Integer> profileIDs = null;
		try
		{
			String strSyncSpecificProfileInfo = SyncSettings.getInstance().getSyncSpecificProfileInfo();
			SyncSpecificProfileInfo spProfInfo = (SyncSpecificProfileInfo)StringToObject(strSyncSpecificProfileInfo);
			
			if (spProfInfo != null) {
				profileIDs = spProfInfo.SyncSpProfileIds;
			} else {
				// An empty vector is returned when nothing is stored; null comes back only if an
				// exception happens before this.
				profileIDs = new Vector<Integer>();
			}  
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.GSSPIDs : "+e.toString());
		}
		
		return profileIDs;
	}
	
	public static void deleteSyncSpecificProfileIDs(){
		try
		{
			// The stored profile list and the form sync mode are reset together.
			SyncSettings.getInstance().setSyncSpecificProfileInfo("");
			SyncSettings.getInstance().setFormSyncMode(0);
			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("CSSUtitlities.DSSPIDs : "+e.toString());
		}
	}
	
	public static String getRandomUUID()
	{
		String strUUID = "";
		try
		{
			// Uppercase 36-character form with hyphens; an empty string on failure.
			strUUID = UUID.randomUUID().toString().toUpperCase();
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSUtil.gRndUUID>" + e.toString());
		}
		
		return strUUID;
	}
	
	public static void resetSyncMessage(){
        SyncSettings.getInstance().setBackSyncMessageType(0);
        SyncSettings.getInstance().setTrackSyncMessageType(0);
	}
	
	public static String getSyncMessage(String msg){
		try{
			  // The argument is ignored; the text always comes from SyncSettings.
			  msg = "";
			  msg = SyncSettings.getInstance().getSyncMessage();
	           
	           if(msg.startsWith("Syncing Finished."))
	           {
	        	   
	        	   // An upgrade notice takes the place of the back-sync result text, but the
	        	   // track-sync text is still added.
	        	   if(SyncSettings.getInstance().isUpgradeRequired()){
	        		   msg += "\n Please upgrade your device application. \n";
	        	   }
	        	   else if(SyncSettings.getInstance().getBackSyncMessageType() == 1)
		  	           	msg += "\nRecords submitted to desktop successfully.";
		  	           
	        	   else if(SyncSettings.getInstance().getBackSyncMessageType() == 2)
		  	           	  msg += "\nProblem occurred to some records while submitting to desktop.";
		  	           
		  	       // Track types 0 and 2 give the same text; any other value adds nothing.
		  	       if(SyncSettings.getInstance().getTrackSyncMessageType() == 1)
		  	           	  msg += "\nUpdates received from desktop.";
		  	           
		  	       else if(SyncSettings.getInstance().getTrackSyncMessageType() == 0)
		  	           	  msg += "\nNo new updates available from desktop.";
		  	           
		  	       else if(SyncSettings.getInstance().getTrackSyncMessageType() == 2)
		  	           	  msg += "\nNo new updates available from desktop.";
	           }
	           else
	           {
	        	   if(SyncSettings.getInstance().isUpgradeRequired()){
	        		   msg += "\n Please upgrade your device application. \n";
	        	   }
	           }
			
		} catch (Exception e) {
	}
	return msg;
	}
	
	public static ExtraFormInfo getExtraFormInfo(int formId){
		ExtraFormInfo eFormInfo = null;
		try{
			// The extra form info is kept in slot 1 for each form, the same slot that
			// setExtraFormInfo writes and removeExtraFormInfo clears.
			String strInfo = SyncSettings.getInstance().getInfo(formId, 1);
			
			eFormInfo = (ExtraFormInfo)StringToObject(strInfo);
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.GEFI>"+e.toString());
		}
		// Null when nothing could be read or the stored text failed to convert.
		return eFormInfo;
	}
	
	public static void setExtraFormInfo(int formId, ExtraFormInfo eFormInfo){
		try{
			String strInfo = ObjectToString(eFormInfo);
			
			 SyncSettings.getInstance().setInfo(formId, 1, strInfo);
			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<CSSU.SEFI>"+e.toString());
		}
	}
	
	public static void sendRecordToEmail(final String profileName, final Vector<String> columnName, final String[] recordData, final ButtonInfo btnInfo,final Context context){
	
		// File writing and the chooser run on a separate thread, so this method returns before the
		// email is prepared.
		new Thread() {
			public void run() {
				try {
					File root = Environment.getExternalStorageDirectory();
					// Each call deletes and rewrites the same file in the external storage root.
					File gpxfile = new File(root, "Record.txt");
					gpxfile.delete();
					gpxfile.createNewFile();

					FileOutputStream fOut = new FileOutputStream(gpxfile);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					osw.append("Profile Name: " + profileName + "\r\n");
					// The first four fields of the record are skipped, and numbering starts at 1,
					// so index 4 is written as "1)". columnName must line up with recordData by
					// index.
					for (int i = 4; i < recordData.length; i++) {

						osw.append((i - 3) + ") "
								+ (String) columnName.elementAt(i) + ": "
								+ recordData[i] + "\r\n");

					}

					osw.flush();
					fOut.close();

					final Intent sendIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sendIntent.setType("text/plain");

					if (btnInfo.EmailIdForSendRecord != null) {
						String to[] = { btnInfo.EmailIdForSendRecord };
						sendIntent.putExtra(Intent.EXTRA_EMAIL, to);

					}

					if (btnInfo.String_Arg_2 != null) {
						String cc[] = { btnInfo.String_Arg_2 };
						sendIntent.putExtra(Intent.EXTRA_CC, cc);
					}

					if (btnInfo.String_Arg_1 != null) {
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								btnInfo.String_Arg_1);
					} else {
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Emailed "
								+ profileName + " record.");
					}

					Uri uri = Uri.fromFile(gpxfile);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
					context.startActivity(Intent.createChooser(sendIntent,
							"Please pick your preferred email application."));
				} catch (Exception e) {
					logHandler.getInstance().appendLogEntry(
							"<CSSU.SRTE>" + e.toString());
				}

			}
		}.start();

	}
	
	
	
	public static ImageDetails DecodeImages(String filepath) {

		ImageDetails bitmapInfo = new ImageDetails();
		BitmapFactory.Options option = null;

		try {

			if (filepath != null && filepath.length() > 0) {

				FileInputStream fin = null;
				int _offset = 0;
				File tempFile = new File(filepath);
				Long fileLength = tempFile.length();
				// The sample size depends on file length: above 1048576 bytes it is 6, above
				// 512000 it is 4, above 102400 it is 2, and smaller files decode at full size with
				// null options.
				if (fileLength > 1048576) {
					option = new BitmapFactory.Options();
					option.inSampleSize = 6;
				} else if (fileLength > 512000) {
					option = new BitmapFactory.Options();
					option.inSampleSize = 4;
				} else if (fileLength > 102400) {
					option = new BitmapFactory.Options();
					option.inSampleSize = 2;
				}

				bitmapInfo.bitmap = BitmapFactory.decodeFile(filepath, option);

				if (bitmapInfo.bitmap != null)
					return bitmapInfo;
				else if (fileLength < 524288) {
					int length = (int) tempFile.length();
					if (length > 3) {

						byte[] buffer;
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						fin = new FileInputStream(tempFile);
						buffer = new byte[2048];
						int byteCount;

						while ((byteCount = fin.read(buffer)) != -1) {
							bout.write(buffer, 0, byteCount);
						}

						byte[] bytedata = bout.toByteArray();
						bout.close();

						String sByteData = new String(bytedata, "UTF7");

						// Look for an embedded bitmap header and try decoding from there
						while (sByteData.indexOf("BM") != -1) {

							_offset = sByteData.indexOf("BM");

							bitmapInfo.bitmap = BitmapFactory.decodeByteArray(
									bytedata, _offset,
									bytedata.length - _offset);

							if (bitmapInfo.bitmap != null)
								return bitmapInfo;
							else if (_offset <= 1024) {
								// Replacing the tried "BM" lets indexOf find the next one; the
								// search stops at the first failing match past offset 1024.
								sByteData = sByteData.replaceFirst("BM", "AC");
							} else
								break;
						}
					}
				} else if (fileLength < 7291456) {
					int length = (int) tempFile.length();
					if (length > 3) {
						fin = new FileInputStream(tempFile);

						// For larger files only the first 2048 bytes are searched for a header,
						// and each try decodes at a quarter of the size.
						byte[] buffer = new byte[2048];
						if (fin.read(buffer) != -1) {
							String sByteData = new String(buffer, "UTF7");

							while (sByteData.indexOf("BM") != -1) {

								_offset += sByteData.indexOf("BM");

								fin = new FileInputStream(tempFile);
								fin.skip(_offset);

								option = new BitmapFactory.Options();
								option.inSampleSize = 4;

								bitmapInfo.bitmap = BitmapFactory.decodeStream(
										fin, null, option);

								if (bitmapInfo.bitmap != null) {
									return bitmapInfo;
								}
								fin.close();
								sByteData = sByteData.replaceFirst("BM", "AC");
							}

						}
					}
				}
			}

		} catch (Exception ex) {
		}

		// Every failure or exception ends here with the placeholder image and isImageEmpty set,
		// which needs CellicaDatabase.contextForLog to be set.
		bitmapInfo.bitmap = BitmapFactory.decodeResource(CellicaDatabase.contextForLog.getResources(),R.drawable.no_preview);
		bitmapInfo.isImageEmpty = true;
		return bitmapInfo;
	}
	
	
	public static boolean removeExtraProfileInfo(int profileId)
	{
	    try
	    {
	        SyncSettings.getInstance().removeNumberFormat(profileId);
	        SyncSettings.getInstance().setProfileColumnScale(profileId, "");
	        SyncSettings.getInstance().setCurrency(profileId, "");
	        SyncSettings.getInstance().removeColumnTypesOfProfile(profileId);
	    }
	    catch(Exception e)
	    {
	    	logHandler.getInstance().appendLogEntry("<CSSU.RemExtraPInfo>"+ e.toString());
	    }
	    return false;
	}
	
	public static boolean removeExtraFormInfo(int formId)
	{
	    // An exception in one step skips the steps after it; the method returns false in every
	    // case, so the result says nothing about success.
	    try
	    {
	        SyncSettings.getInstance().setFormMacro(formId, "");
	        SyncSettings.getInstance().setInfo(formId, 1, "");
	        removeHelpFile(formId);
	        // These calls clear the sync-specific profile list and the list box column property
	        // for all forms, not only formId.
	        deleteSyncSpecificProfileIDs();
	        SyncSettings.getInstance().removeInvisibleFormId(formId);
	        
	        SyncSettings.getInstance().sethelpInfo(formId, "");
	        SyncSettings.getInstance().removeAdvanceSearchInfo(formId);
	        SyncSettings.getInstance().removeFormSortById(formId);
	        SyncSettings.getInstance().setListBoxColumnProperty(null);
	        
	        GridSetting.removeGridSetting(formId);
	    }
	    catch(Exception e)
	    {
	    	logHandler.getInstance().appendLogEntry("<CSSU.RemExtraFInfo><FID:"+ formId +">"+ e.toString());
	    }
	    return false;
	}
}
