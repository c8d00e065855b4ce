/*
 * Reads form and tab definitions that arrive as byte arrays, turns each control into a typed info
 * object, and stores the results in the FormInfo and FormDetails tables; it also looks up titles,
 * ids and names, deletes forms and upgrades stored form rows. saveForm writes the form-level row.
 * saveNewTab walks a tab's controls, reads a shared header for each and hands the same stream to a
 * per-type reader, so each reader must consume exactly its control's bytes in order. A version
 * byte inside each control's Param1 decides which optional fields are present. A static vector
 * serves as a stack of FormConfigInfo jump entries.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class FormHandler
{
	/**
	 * Control type codes, compared with the decoded ControlType of each control in saveNewTab.
	 * SHORTLEN and TEXTBOX share the value 2, so one switch can use only one of them; the switches
	 * below use TEXTBOX.
	 */
	public static final int LABLE = 1;
	public static final int SHORTLEN = 2;
	public static final int TEXTBOX = 2;
	public static final int CHECKBOX = 3;
	public static final int COMBOBOX = 4;
	public static final int BUTTON = 5;
	public static final int DATETIME = 6;
	public static final int RADIOBUTTON = 7;
	public static final int FORMULA = 8;
	/**
	 * saveNewTab has no case for CONDITIONAL, so a control with this code adds no entry to the
	 * tab's control list.
	 */
	public static final int CONDITIONAL = 9;
	public static final int SUBFORM = 10;
	public static final int GRID = 11;
	public static final int LOCATION = 12;
	public static final int IMAGE = 13;
	public static final int CONTAINER = 14;
	public static final int SHAPE = 16;
	public static final int GRAPH = 17;
	public static final int LISTBOX = 18;
	
	/**
	 * Jump entries shared by all callers and used as a stack: addJumpInfo appends at the end and
	 * getJumpInfo removes from the end, so the most recently added entry comes back first. The
	 * vector stays null until the first push.
	 */
	static Vector<FormConfigInfo> vectorJumpInfo;
	
	/**
	 * Creates the vector on first use, then appends jInfo; a null jInfo is stored like any other
	 * entry.
	 */
	public static void addJumpInfo(FormConfigInfo jInfo)
	{
		try{
			if(vectorJumpInfo == null)
				vectorJumpInfo = new Vector<FormConfigInfo>();
			
			vectorJumpInfo.add(jInfo);			
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FH.AJI>" + e.toString());
		}
	}
	
	/**
	 * Pops the newest entry. With no vector, or an empty one, it returns null: remove(-1) throws
	 * on an empty vector and the empty catch leaves info null. Example: after pushing A and then
	 * B, three calls return B, then A, then null.
	 */
	public static FormConfigInfo getJumpInfo()
	{
		FormConfigInfo info = null;
		try{
			if(vectorJumpInfo != null)
				info = vectorJumpInfo.remove(vectorJumpInfo.size() - 1);			
		}catch (Exception e) {}
		return info;
	}
	
	/**
	 * Scans from the oldest entry and removes the first whose FormTitle equals formName, then
	 * stops, so later entries with the same title stay. An entry with a null FormTitle makes
	 * equals throw; that is logged and ends the scan.
	 */
	public static void removeJumpInfoAtElement(String formName)
	{
		try{						
			if(FormHandler.vectorJumpInfo != null){
				for(int i = 0; i < vectorJumpInfo.size(); i++){
					if(vectorJumpInfo.elementAt(i).FormTitle.equals(formName)){
						FormHandler.vectorJumpInfo.remove(i);
						break;
					}
				}				
			}
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("FRM_HNR | Remove jump info "+ e.toString());
		}
	}
	
	/**
	 * Empties the stack but keeps the vector object, so later pushes reuse it.
	 */
	public static void clearJumpInfo()
	{
		try{
			if(vectorJumpInfo != null)
				vectorJumpInfo.removeAllElements();
		}catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<FH.CJI>" + e.toString());
		}
	}
	/**
	 * Blocks instantiation from outside; every member except removeAllForms is static.
	 */
	private FormHandler() {}
	
	/**
	 * Parses one tab and inserts it into FormDetails unless isTabExistInForm reports the tab as
	 * already stored. The blob starts with an int tab id, a byte-length-prefixed UTF-16LE title
	 * and an int control count. Each control then has a fixed header followed by type-specific
	 * fields that the switch below reads. No exception reaches the caller: a failure prints logStr
	 * and skips the insert.
	 */
	public static void saveNewTab(int nFormID,byte[] TabInfoInBytes)
	{
		// Breadcrumb of parse progress, printed with the exception on failure. Each control
		// appends '-', its type code and '-', and subform, grid and shape parsing add letters.
		// Example: a label followed by a text box gives "b-1--2-".
		String logStr = "b";
		
		try
		{
			Vector<ControlInfo> Controls = new Vector<ControlInfo>();
			
			ByteArrayInputStream bais = new ByteArrayInputStream(TabInfoInBytes);
			CDataInputStream dis = new CDataInputStream(bais);
			
			int nTabID = dis.readInt();
			
			// Lengths are byte counts of UTF-16LE text, two bytes per character for ordinary text,
			// so a title "Tab1" arrives with length 8.
			short nTabTitleLen = dis.readShort();
			byte[] tempByteData = new byte[nTabTitleLen];
			dis.read(tempByteData, 0, nTabTitleLen);
			String TabTitle = new String (tempByteData,"UTF-16LE");
			
			int nNumberOfControls = dis.readInt();
			
			logStr = "b";
			
			// Controls are read strictly in stream order. Each case must consume all of its
			// control's bytes, or the next header is read from the wrong position.
			for (int i = 0; i < nNumberOfControls; i++)
			{
				logStr += "-" ;
				
				// Geometry, font size, font style and control type go through
				// CSSUtilities.IntToInt before use; the tab id and control count above are used as
				// read.
				int X = dis.readInt();
				X = CSSUtilities.getInstance().IntToInt(X );
				
				int Y = dis.readInt();
				Y = CSSUtilities.getInstance().IntToInt(Y );
				
				int Width = dis.readInt();
				Width = CSSUtilities.getInstance().IntToInt(Width );
				
				int Height = dis.readInt();
				Height = CSSUtilities.getInstance().IntToInt(Height);
				
				int FontSize = dis.readInt();
				FontSize = CSSUtilities.getInstance().IntToInt(FontSize );
				// The stored font size is five larger than the decoded value, so 10 becomes 15.
				FontSize += 5;
				
				int FontStyle = dis.readInt();
				FontStyle = CSSUtilities.getInstance().IntToInt(FontStyle);
				
				short R = dis.readShort();
				short G = dis.readShort();
				short B = dis.readShort();
				// Color.rgb packs the three components with full alpha; 255, 128 and 0 give
				// 0xFFFF8000.
				int TextColor = Color.rgb(R, G, B);

				short Visible = dis.readShort();
				short FontFaceType = dis.readShort();
				// Param1 packs several bytes used below: the low byte goes to Arg_Int_1 of text
				// boxes, the second byte is the text alignment, the third is the control version,
				// and the top byte is the image content type.
				int Param1 = dis.readInt();
				
				// second parameter is not used
				dis.readInt();
				int ControlType = dis.readInt();
				
				ControlType = CSSUtilities.getInstance().IntToInt(ControlType);
				
				short ControlIDLen = dis.readShort();
				byte[] tempByteData1 = new byte[ControlIDLen];
				dis.read(tempByteData1, 0, ControlIDLen);
				String ControlID = new String (tempByteData1,"UTF-16LE");
				
				short NotNull = dis.readShort();
				boolean allow = false;
				
				// A NotNull value of 0 means the field may stay empty, so allow becomes true; any
				// other value leaves it false.
				if(NotNull == 0)
					allow = true;
				
				short Len = dis.readShort();
				tempByteData1 = new byte[Len];
				dis.read(tempByteData1, 0, Len);
				String ConditionalScript = new String (tempByteData1,"UTF-16LE");
				
				// third byte of Param1 carries the control version
				byte ver = (byte) (Param1 >> 16);
				
				// Worked example for the version computed above: Param1 0x00170203 gives ver 0x17,
				// which is 23. The cast to byte is signed, so a third byte of 0x80 or more gives a
				// negative ver, and every "ver > n" check and isVersionAbove_22 below then fails.
				logStr += ControlType;
				
				logStr += "-" ;

				// Header fields shared by every control type; each case wraps this ControlInfo in
				// its own typed info object.
				ControlInfo ctrlInfo = new ControlInfo(X, Y, Width, Height, FontSize, FontStyle, TextColor, Visible, FontFaceType ,ControlType, ControlID, allow, ConditionalScript) ;

				short R1;
				short G1;
				short B1;

				// Dispatch on the decoded type code. A code with no case here adds nothing to
				// Controls and reads none of its own fields.
				switch (ControlType)
				{
					case(LABLE):
					{
						
						// Label layout: caption text, alignment short, and from version 11 an
						// extension block.
						String CaptionText = dis.readStringLE();
						short Alignment = dis.readShort();
						LabelInfo label = new LabelInfo(ctrlInfo, Alignment, CaptionText);
						
						// From version 11 a control ends with an int byte count and that many
						// bytes of extra fields. The known fields are read through tempBuffer, and
						// skipRemainingBytes is called after them so that fields written by newer
						// versions are passed over. A count of 0 means no block follows.
						if(ver > 10)
						{
							int sDataLen = dis.readInt();
							if(sDataLen > 0)
							{
								CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
								
								// Vertical alignment arrives from version 17 and background color
								// from version 23, in that order inside the block.
								if(ver > 16)
									label.VerticalAlignment = tempBuffer.readShort();
								
								if(isVersionAbove_22(ver))
								{
									R = tempBuffer.readShort();
									G = tempBuffer.readShort();
									B = tempBuffer.readShort();
									label.BackgroundColor = Color.rgb(R, G, B);
								}								
								tempBuffer.skipRemainingBytes();
								tempBuffer.close();
								tempBuffer = null;
							}
						}
						
						label.Version = ver;
						Controls.addElement(label);
						break;
					}

					case(TEXTBOX):
					{
						// second byte of Param1 carries the text alignment
						byte b2 = (byte) (Param1 >> 8); 
						
						// Example: Param1 0x00170203 gives alignment b2 = 2 and Arg_Int_1 = 3.
						// Because dis is declared as a CDataInputStream, this call binds to the
						// CDataInputStream overload of getTextBoxInfo.
						TextBoxInfo textbox = getTextBoxInfo(ctrlInfo, dis, b2, ver);
						// That reader returns null after a read error; this assignment then
						// throws, and the outer catch abandons the whole tab, so no FormDetails
						// row is written.
						textbox.Arg_Int_1 = (byte) Param1;
												
						Controls.addElement(textbox);

						break;
					}

					case(CHECKBOX):
					{
						CheckBoxInfo checkbox = getCheckBoxInfo(ctrlInfo,dis,ver);
						
						Controls.addElement(checkbox);

						break;
					}

					case(COMBOBOX):
					{
						// getComboBoxInfo logs read errors and returns whatever it built, which
						// can be null; a null combo makes the next line throw and ends the tab's
						// parse.
						ComboBoxInfo combo = getComboBoxInfo(ctrlInfo,dis,ver);
						combo.version=ver;
						Controls.addElement(combo);
						break;
					}

					case(BUTTON):
					{
						// A button's remaining fields depend on its action text; getButtonInfo
						// reads them.
						ButtonInfo btn= getButtonInfo(ctrlInfo,dis,ver);
						
						Controls.addElement(btn);

						break;
					}

					case(DATETIME):
					{
						DateTimeInfo datetime = getDateTimeInfo(ctrlInfo,dis,ver);
						
						Controls.addElement(datetime);
						
						break;
					}

					case(RADIOBUTTON):
					{
						// Radio button layout: caption, state (1 means set), group name, disabled
						// flag (1 means disabled), two int dwords, then the version 11 extension
						// block, which carries horizontal and vertical text alignment from version
						// 23.
						RadioButtonInfo radio = new RadioButtonInfo(ctrlInfo);
						radio.Caption = dis.readStringLE();				
						radio.State = dis.readShort() == 1;				
						radio.GroupName = dis.readStringLE();				
						radio.isDisabled = dis.readShort() == 1;				
						radio.rectDword = dis.readInt();				
						radio.markDword = dis.readInt();

                        if(ver > 10)
						{
							int sDataLen = dis.readInt();
							if(sDataLen > 0)
							{
								CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
								
								if(isVersionAbove_22(ver))
								{
									radio.HorzTextAlignment = tempBuffer.readShort();
                                    radio.VertTextAlignment = tempBuffer.readShort();
								}								
								tempBuffer.skipRemainingBytes();
								tempBuffer.close();
								tempBuffer = null;
							}
						}
						
						Controls.addElement(radio);
						
						break;
					}

					case(FORMULA):
					{
						FormulaInfo formula = getFormulaInfo(ctrlInfo,dis,ver);
						Controls.addElement(formula);
						
						break;
					}

					case(SUBFORM):
					{
						logStr += "a";
						
						// Subform layout, in order: child profile id, master and child link field
						// lists, background color, unmapped field defaults, radio button groups,
						// border flag, extension block, and then a full list of child controls
						// with their own headers.
						int ChildProfileID = dis.readInt();

						short LinkMasterFieldsLen = dis.readShort();
						byte[] tempByteData2 = new byte[LinkMasterFieldsLen];
						dis.read(tempByteData2, 0, LinkMasterFieldsLen);
						String LinkMasterFields = new String (tempByteData2,"UTF-16LE");
						// Only pieces followed by ';' are collected: "A;B;" yields A and B, while
						// "A;B" yields only A, because the text after the last ';' stays in
						// LinkMasterFields and is not added.
						Vector<String>linkMaster =new Vector<String>();

						// master link fields are separated by ';'
						while(LinkMasterFields.indexOf(';') != -1)
						{
							int index = LinkMasterFields.indexOf(';');
							String tempString = LinkMasterFields.substring(0, index);
							LinkMasterFields = LinkMasterFields.substring(index + 1);
							linkMaster.addElement(tempString);
						}

						short LinkChildFieldsLen = dis.readShort();
						tempByteData2 = new byte[LinkChildFieldsLen];
						dis.read(tempByteData2, 0, LinkChildFieldsLen);
						String LinkChildFields = new String (tempByteData2,"UTF-16LE");
						Vector<String> linkChild = new Vector<String>();

						// Child link fields are split the same way, and a trailing piece without
						// ';' is likewise not added.
						while(LinkChildFields.indexOf(';') != -1)
						{
							int index = LinkChildFields.indexOf(';');
							String tempString = LinkChildFields.substring(0 , index);
							LinkChildFields = LinkChildFields.substring(index + 1);
							linkChild.addElement(tempString);
						}
						
						logStr += "b";
						
						R1 = dis.readShort();
						G1 = dis.readShort();
						B1 = dis.readShort();
						// R1, G1 and B1 are reused for each later color read in this case.
						int BackgroundColor = Color.rgb(R1, G1, B1);
						
						short nNumOfFldDefVal = dis.readShort();
						logStr += "c";
						
						// default values of unmapped fields
						Vector<String> UnmappedFieldNames = new Vector<String>();
						Vector<String> UnmappedFieldValues = new Vector<String>();

						// Each default is a name and then a value, both byte-length-prefixed
						// UTF-16LE, so names and values stay matched by index.
						for (int  kk = 0 ; kk < nNumOfFldDefVal ; kk++)
						{
							short nFldNameLen = dis.readShort();
							byte[] tempByteData22 = new byte[nFldNameLen];
							dis.read(tempByteData22, 0, nFldNameLen);
							String fldName = new String (tempByteData22,"UTF-16LE");
							UnmappedFieldNames.addElement(fldName);

							short nDefValLen = dis.readShort();
							tempByteData22 = new byte[nDefValLen];
							dis.read(tempByteData22, 0, nDefValLen);
							String DefVal = new String (tempByteData22,"UTF-16LE");
							UnmappedFieldValues.addElement(DefVal);
						}
						
						logStr += "d";

						short nNumberOfGroups = dis.readShort();

						Vector<NewGroupInfo> SVector4RadioButtonGroup = new Vector<NewGroupInfo>();
						boolean isOneToOneRecord=false;
						Vector<Short> linkMasterFieldType=new Vector<Short>();

						// Radio button groups inside the subform use the same fields saveForm
						// reads for a form, followed by an optional event list and extension
						// block.
						for(int  kk = 0; kk < nNumberOfGroups; kk++)
				        {
					        short nGroupNameLen = dis.readShort();
					        tempByteData2 = new byte[nGroupNameLen];
					        dis.read(tempByteData2, 0, nGroupNameLen);
					        String GroupName = new String (tempByteData2,"UTF-16LE");

					        short nColNameLen = dis.readShort();
					        tempByteData2 = new byte[nColNameLen];
					        dis.read(tempByteData2, 0, nColNameLen);
					        String DataColName = new String (tempByteData2,"UTF-16LE");
					        
					        short sNotNull = dis.readShort();
							boolean sallow = false;
							if(sNotNull == 0)
							    sallow = true;

							short Len1 = dis.readShort();
							tempByteData2 = new byte[Len1];
							dis.read(tempByteData2, 0, Len1);
							String sConditionalScript = new String (tempByteData2,"UTF-16LE");

							String GotFocusMacro = "";
							String LostFocusMacro = "";
							String ChangeValueMacro = "";
							
							// b3 is the same third byte of Param1 as ver; from version 4 each
							// group carries an event list.
							byte b3 = (byte)(Param1 >> 16);
							if(b3 > 3)
							{
								short noOfEvent = dis.readShort();
								
								// Event id 1 is got focus, 2 lost focus and 3 value change, each
								// followed by a length-prefixed macro; any other id reads no more
								// bytes.
								for(int k = 0; k < noOfEvent; k++)
								{
									switch(dis.readShort())
									{
										case (1):
										{
											short macroLen = dis.readShort();
											tempByteData2 = new byte[macroLen];
											dis.read(tempByteData2, 0, macroLen);
											GotFocusMacro = (new String(tempByteData2,"UTF-16LE")).toString();
											break;
										}
										case (2):
										{
											short macroLen = dis.readShort();
											tempByteData2 = new byte[macroLen];
											dis.read(tempByteData2, 0, macroLen);
											LostFocusMacro = (new String(tempByteData2,"UTF-16LE")).toString();
											break;
										}
										case (3):
										{
											short macroLen = dis.readShort();
											tempByteData2 = new byte[macroLen];
											dis.read(tempByteData2, 0, macroLen);
											ChangeValueMacro = (new String(tempByteData2,"UTF-16LE")).toString();
											break;
										}
									}
								}
							}
					        
							// The group's extension block is skipped whole. A read error here is
							// swallowed, leaving the stream wherever the failure happened.
							if(ver > 10)
							{
								try
								{
									int sDataLen = dis.readInt();
									if(sDataLen > 0)
									{
										CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
										
										if(sDataLen > 0)
											tempBuffer.skip(sDataLen);
									}
								}
								catch(Exception e)
								{
								}
							}
							
					        SVector4RadioButtonGroup.addElement(new NewGroupInfo(GroupName, DataColName, sConditionalScript, GotFocusMacro, LostFocusMacro, ChangeValueMacro, sallow));
				        }

						// The border flag exists from version 7; a value of 1 shows borders.
						boolean showBorders = false;
						
						short bgTransparency = 0;
						byte sSb3=(byte)(Param1 >>16);							
						if(sSb3 > 6)
						{
							short showBorder= dis.readShort();
							if(showBorder==1){
								showBorders=true;
							}else{
								showBorders=false;
							}
						}
						
						// Subform extension block: a one-to-one flag (1 sets it), from version 17
						// a ';'-terminated list of link master field types parsed as shorts, and
						// from version 20 a background transparency short.
						if(ver > 10)
						{
							try
							{
								int sDataLen = dis.readInt();
								if(sDataLen > 0)
								{
			                        CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);								
			                        short isOneToOneRc= tempBuffer.readShort();							
			                        if(isOneToOneRc==1)
			                        	isOneToOneRecord=true;
			                        else
			                        	isOneToOneRecord=false;
			                        
			                        if(sSb3>16){
			                        	String LinkMasterFieldsType = tempBuffer.readString();
			                        	// Each piece must parse as a short. A non-numeric piece
			                        	// throws, the empty catch below swallows it, and
			                        	// linkMasterFieldType keeps only the pieces before it.
			                        	while(LinkMasterFieldsType.indexOf(';') != -1)
								        {
								            int index = LinkMasterFieldsType.indexOf(';');
								            String tempString = LinkMasterFieldsType.substring(0, index);
								            LinkMasterFieldsType = LinkMasterFieldsType.substring(index + 1);
								            linkMasterFieldType.addElement(Short.parseShort(tempString));
								        }	
			                        }
			                        
			                        if(sSb3 > 19){
			                        	bgTransparency = tempBuffer.readShort();
			                        }
			                        tempBuffer.skipRemainingBytes();
								}
							}
							catch(Exception e)
							{
							}
						}
										
						logStr += "e";

						// Child controls repeat the top-level header layout, but each child's
						// version comes from its own Param1 (verSubfrm) and not from the
						// subform's.
						Vector<ControlInfo> SControls = new Vector<ControlInfo>();
						int NumOfSubFormControl = dis.readInt();
						logStr += "f";

						for (int  kk = 0; kk < NumOfSubFormControl; kk++)
						{
				            logStr += "=";

							int SX = dis.readInt();
							SX = CSSUtilities.getInstance().IntToInt(SX);
							int SY = dis.readInt();
							SY = CSSUtilities.getInstance().IntToInt(SY);
							int SWidth = dis.readInt();
							SWidth = CSSUtilities.getInstance().IntToInt(SWidth);
							int SHeight = dis.readInt();
							SHeight = CSSUtilities.getInstance().IntToInt(SHeight);
							int SFontSize = dis.readInt();
							SFontSize = CSSUtilities.getInstance().IntToInt(SFontSize);
							// Child font sizes get the same +5 as top-level controls.
							SFontSize += 5;
							int SFontStyle = dis.readInt();
							SFontStyle = CSSUtilities.getInstance().IntToInt(SFontStyle);
							R1 = dis.readShort();
							G1 = dis.readShort();
							B1 = dis.readShort();
							int STextColor = Color.rgb(R1, G1, B1);
							short SVisible = dis.readShort();
							short SFontFaceType = dis.readShort();
							int SParam1 = dis.readInt();
							dis.readInt();
							int SControlType = dis.readInt();
							SControlType = CSSUtilities.getInstance().IntToInt(SControlType);
							short SControlIDLen = dis.readShort();
							tempByteData2 = new byte[SControlIDLen];
							dis.read(tempByteData2, 0, SControlIDLen);
							String SControlID = new String (tempByteData2,"UTF-16LE");

							short sNotNull = dis.readShort();
							boolean sallow = false;

							if(sNotNull == 0)
								sallow = true;

							short sLen = dis.readShort();
							tempByteData2 = new byte[sLen];
							dis.read(tempByteData2, 0, sLen);
							String sConditionalScript = new String (tempByteData2,"UTF-16LE");

							// The third byte of SParam1 is the child's version; it gates the
							// child's optional fields.
							byte verSubfrm =(byte)(SParam1 >> 16);

							logStr += SControlType;

							logStr += "=";

							ControlInfo SctrInfo = new ControlInfo(SX,SY,SWidth,SHeight,SFontSize,SFontStyle,STextColor,SVisible,SFontFaceType,SControlType,SControlID, sallow, sConditionalScript);

							// Child dispatch covers LISTBOX, GRID, CONTAINER and SHAPE like the
							// top level, but it has no IMAGE or SUBFORM case, so such a child adds
							// nothing to SControls.
							switch(SControlType)
							{
								case(LABLE):
								{
									String CaptionText = dis.readStringLE();
									short Alignment= dis.readShort();
									LabelInfo label = new LabelInfo(SctrInfo, Alignment, CaptionText);
									
									if(verSubfrm > 10)
									{
										int sDataLen = dis.readInt();
										if(sDataLen > 0)
										{
											CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
											
											if(verSubfrm > 16)
												label.VerticalAlignment = tempBuffer.readShort();
											
											if(isVersionAbove_22(verSubfrm))
											{										
												R1 = tempBuffer.readShort();
												G1 = tempBuffer.readShort();
												B1 = tempBuffer.readShort();
												label.BackgroundColor = Color.rgb(R1, G1, B1);											
											}
											tempBuffer.skipRemainingBytes();
											tempBuffer.close();
											tempBuffer = null;
										}
									}
									
									label.Version = ver;									
									SControls.addElement(label);
									
									break;
								}
								case(TEXTBOX):
								{
									// Alignment and Arg_Int_1 come from SParam1 in the same way as
									// for top-level text boxes.
									byte b2 =(byte) (SParam1 >> 8);

									TextBoxInfo textbox =	getTextBoxInfo(SctrInfo,dis,b2, verSubfrm);
									textbox.Arg_Int_1 = (byte)SParam1 ;									
									SControls.addElement(textbox);
									break;
								}

								case(CHECKBOX):
								{
									CheckBoxInfo checkbox = getCheckBoxInfo(SctrInfo,dis,verSubfrm);
									
									SControls.addElement(checkbox);

									break;
								}

								case(COMBOBOX):
								{
									ComboBoxInfo combo = getComboBoxInfo(SctrInfo,dis,verSubfrm);									
									SControls.addElement(combo);
									break;
								}
								
								case(LISTBOX):
								{
									ListBoxInfo listBox = getListBoxInfo(SctrInfo, dis, verSubfrm);
									SControls.addElement(listBox);
									break;
								}

								case(BUTTON):
								{
									ButtonInfo btn= getButtonInfo(SctrInfo,dis,verSubfrm);
									SControls.addElement(btn);
									break;
								}

								case(DATETIME):
								{
									DateTimeInfo datetime = getDateTimeInfo(SctrInfo,dis,verSubfrm);
									SControls.addElement(datetime);
									
									break;
								}

								case(RADIOBUTTON):
								{
									RadioButtonInfo radio = new RadioButtonInfo(SctrInfo);
									radio.Caption = dis.readStringLE();
									
									radio.State = dis.readShort() == 1;
									
									radio.GroupName = dis.readStringLE();
									
									radio.isDisabled = dis.readShort() == 1;
									
									radio.rectDword = dis.readInt();
									
									radio.markDword = dis.readInt();
									
									 if(verSubfrm > 10)
										{
											int sDataLen = dis.readInt();
											if(sDataLen > 0)
											{
												CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
												
												if(isVersionAbove_22(verSubfrm))
												{										
													 radio.HorzTextAlignment = tempBuffer.readShort();
	                                                    radio.VertTextAlignment = tempBuffer.readShort();											
												}
												tempBuffer.skipRemainingBytes();
												tempBuffer.close();
												tempBuffer = null;
											}
										}
				
									SControls.addElement(radio);
									
									
									break;
								}

								case(FORMULA):
								{
									FormulaInfo formula = getFormulaInfo(SctrInfo,dis,verSubfrm);
									
									SControls.addElement(formula);
									break;
								}

								case(GRID):
								{
									logStr += "g";
									try
									{
										// Grid settings are registered under the subform's
										// ControlID, a '.', and the grid's ControlID, with the
										// flag true; a subform "Orders" holding grid "Lines" uses
										// "Orders.Lines". getGridInfo handles its own read errors,
										// so this catch mainly covers the GridSetting calls, and
										// the grid is then left out of SControls.
										GridInfo gridInfo = getGridInfo(SctrInfo,dis,nFormID, verSubfrm );
										
										GridSetting.updateGridSetting(nFormID, true, ControlID + "." + gridInfo.ControlID, GridSetting.prepare(gridInfo.ColumnWidths, gridInfo.ColumnAlignments, gridInfo.ColumnTextColors));
										SControls.addElement(gridInfo);
									}
									catch (Exception e)
									{
										logHandler.getInstance().appendLogEntry("<GRD_PARSE>" + e.toString());
									}
									
									logStr += "h";
									
									break;
								}
								
								case(LOCATION):
								{
									LocationInfo location = getLocationInfo(SctrInfo,dis,verSubfrm);
									
									SControls.addElement(location);

									break;
								}
								
								case (CONTAINER) :
								{
									// Container layout: content type and data column, a border
									// flag from version 7, and from version 11 an extension block
									// with events (version 12 and above), an image source type for
									// content type 1 (version 13 and above) and a compression flag
									// (version 18 and above).
									ContainerInfo container = new ContainerInfo(SctrInfo);
									container.Version=ver;
									container.ContentType = dis.readShort();
									container.DataColumn = dis.readString();
									
									if(verSubfrm > 6)
									{
										container.showBorder = dis.readShort() == 1;

										if(verSubfrm > 10)
										{
											int sDataLen = dis.readInt();
											
											if(sDataLen > 0)
											{
												CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
												
												if(verSubfrm > 11)
												{
													// Each event is an id short followed by a macro
													// name.
													int NoOfEvent = tempBuffer.readShort();
													
													if(NoOfEvent > 0)
													{
														container.eventInfo = new Vector<ContainerEventInfo>();
														
														for(int iEvent = 0; iEvent < NoOfEvent; iEvent++)
														{
															ContainerEventInfo eventInfo = new ContainerEventInfo();
															
															eventInfo.EventId = tempBuffer.readShort();
															eventInfo.MacroName = tempBuffer.readString();
															
															container.eventInfo.add(eventInfo);
														}
													}
													if(verSubfrm > 12){
														if (container.ContentType == 1){
															// version 13 added for image source.
															container.ImageSourceType = tempBuffer.readShort();
														}
														if(verSubfrm > 17){
															container.imageCompressionMode = tempBuffer.readShort() == 1;
														}
													}
													tempBuffer.skipRemainingBytes();
													tempBuffer.close();
													tempBuffer = null;
												}
											}
										}
									}
									
									SControls.addElement(container);
									
									break;
								}
								case (SHAPE) :
								{
									logStr += "a";
									// Shape layout: shape type, border color, style and thickness,
									// then fields that depend on the type.
									ShapeInfo shape = new ShapeInfo(SctrInfo);
									
									shape.ShapeType = dis.readShort();
									
									shape.BorderColor = - 1;
									R1 = dis.readShort();
									G1 = dis.readShort();
									B1 = dis.readShort();
									shape.BorderColor = Color.rgb(R1, G1, B1);
									shape.BorderStyle = dis.readShort();
									shape.BorderThickness = dis.readShort();
									
									// Type 1 adds a line type and type 4 a radius. Types 2, 3 and
									// 4 then add a fill flag and, when it is 1, a fill color.
									// Example: a filled type 4 reads radius, fill flag, and three
									// color shorts.
									switch(shape.ShapeType)
									{
										case (1) :
										{
											shape.LineType = dis.readShort();
											break;
										}
										case (4) :
										{
											shape.Radius = dis.readShort();
											break;
										}
									}
									
									switch(shape.ShapeType)
									{
										case (2):
										case (3):
										case (4):
										{
											short filltype  = dis.readShort();
											
											if(filltype == 1)
												shape.isFill = true;
											else
												shape.isFill = false;
				
											if(shape.isFill){
				
												shape.FillColor = - 1;
												R1 = dis.readShort();
												G1 = dis.readShort();
												B1 = dis.readShort();
												shape.FillColor = Color.rgb(R1, G1, B1);
				
											}
											
											break;
										}
									}								
								
									// This reader keeps nothing from the shape's extension block,
									// so all sDataLen bytes are skipped.
									if(verSubfrm > 10)
									{
										int sDataLen = dis.readInt();							
										if(sDataLen > 0)
										{
											CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
							
											tempBuffer.skip(sDataLen);
											
											tempBuffer.close();
											tempBuffer = null;
										 }
									}
									
									SControls.addElement(shape);
									logStr += "b";
									break;
								}
								case (GRAPH) :
								{
									GraphInfo gInfo = getGraphInfo(SctrInfo, dis, verSubfrm);
									SControls.addElement(gInfo);
									break;
								}
							}						
						}

						// SubFormInfo receives the parsed lists; the flags and values read after
						// the groups are set on it afterwards.
						SubFormInfo subform = new SubFormInfo(ctrlInfo,ChildProfileID,linkMaster,linkChild,UnmappedFieldNames,UnmappedFieldValues,SVector4RadioButtonGroup,SControls,BackgroundColor);
						subform.showBorder=showBorders;
						subform.isOneToOneRecord=isOneToOneRecord;
						subform.linkMasterFieldType=linkMasterFieldType;
						subform.Version=ver;
						subform.BGTransparency = bgTransparency;
						
						Controls.addElement(subform);
						
						logStr += "j";

						break;
					}
					case(GRID):
					{
						logStr += "a";
						try
						{
							// Top-level grids register their settings under "FORM." plus the
							// grid's ControlID, with the flag false; a grid "Items" uses
							// "FORM.Items".
							GridInfo gridInfo = getGridInfo(ctrlInfo, dis, nFormID, ver);
							
							GridSetting.updateGridSetting(nFormID, false, "FORM." + gridInfo.ControlID, GridSetting.prepare(gridInfo.ColumnWidths, gridInfo.ColumnAlignments, gridInfo.ColumnTextColors));
							Controls.addElement(gridInfo);
						}
						catch (Exception e)
						{
							logHandler.getInstance().appendLogEntry("<GRD_PARSE>" + e.toString());
						}
						
						logStr += "b";
						
						break;
					}
					case(LOCATION):
					{
						LocationInfo location = getLocationInfo(ctrlInfo, dis, ver);
						
						Controls.addElement(location);
						
						break;
					}
					case(SHAPE) :
					{
						logStr += "a";
						
						ShapeInfo shape = new ShapeInfo(ctrlInfo);
						
						shape.ShapeType = dis.readShort();
						
						shape.BorderColor = - 1;
						
						R1 = dis.readShort();
						G1 = dis.readShort();
						B1 = dis.readShort();
						shape.BorderColor = Color.rgb(R1, G1, B1);
						
						shape.BorderStyle = dis.readShort();
						
						shape.BorderThickness = dis.readShort();
						
						switch(shape.ShapeType)
						{
							case (1) :
							{
								shape.LineType = dis.readShort();
								break;
							}
							case (4) :
							{
								shape.Radius = dis.readShort();
								break;
							}
						}
						
						switch(shape.ShapeType)
						{
							case (2):
							case (3):
							case (4):
							{
								short filltype  = dis.readShort();
								
								if(filltype == 1)
									shape.isFill = true;
								else
									shape.isFill = false;
								
								if(shape.isFill){
		
									shape.FillColor = - 1;
									
									R1 = dis.readShort();
									G1 = dis.readShort();
									B1 = dis.readShort();
									shape.FillColor = Color.rgb(R1, G1, B1);
		
								}
								
								break;
							}
						}								
					
						if(ver > 10)
						{
							int sDataLen = dis.readInt();							
							if(sDataLen > 0)
							{
								CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
				
								tempBuffer.skip(sDataLen);
								
								tempBuffer.close();
								tempBuffer = null;
							 }
						}
						
						Controls.addElement(shape);
						logStr += "b";
						break;
					}
					case (GRAPH) :
					{
						GraphInfo gInfo = getGraphInfo(ctrlInfo, dis, ver);
						Controls.addElement(gInfo);
						break;
					}
					case (LISTBOX) :
					{
						ListBoxInfo listBox = getListBoxInfo(ctrlInfo, dis, ver);
						Controls.addElement(listBox);
						break;
					}
					case(IMAGE):
					{
						// Image layout: data column, a border flag from version 7, a logo name
						// from version 10 when the content type is 1, and from version 11 an
						// extension block that is skipped whole.
						ImageInfo image = new ImageInfo(ctrlInfo);
						image.Version = ver;
						image.DataColumn = dis.readStringLE();
						// The content type is the top byte of Param1; 0x01170000 gives 1.
						image.ContentType = (byte)(Param1 >> 24);
						
						if(ver > 6)
						{
							image.showBorder = dis.readShort() == 1;
							
							if(ver > 9)
							{
								// logo name is only present for media content
								if(image.ContentType == 1)
								{
									image.logoName = dis.readString();
								}
							}
							
							if(ver > 10)
							{
								int sDataLen = dis.readInt();
								
								if(sDataLen > 0)
								{
									CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
									tempBuffer.skip(sDataLen);
									tempBuffer.close();
									tempBuffer = null;
								}
							}
							
						}
						
						Controls.addElement(image);
						
						break;
					}
					
					case (CONTAINER) :
					{
						ContainerInfo container = new ContainerInfo(ctrlInfo);
						container.Version=ver;
						container.ContentType = dis.readShort();
						container.DataColumn = dis.readString();
						
						if(ver > 6)
						{
							container.showBorder = dis.readShort() == 1;
							
							if(ver > 10)
							{
								int sDataLen = dis.readInt();
								
								if(sDataLen > 0)
								{
									CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
									
									if(ver > 11)
									{
										int NoOfEvent = tempBuffer.readShort();
										
										if(NoOfEvent > 0)
										{
											container.eventInfo = new Vector<ContainerEventInfo>();
											
											for(int iEvent = 0; iEvent < NoOfEvent; iEvent++)
											{
												ContainerEventInfo eventInfo = new ContainerEventInfo();
												
												eventInfo.EventId = tempBuffer.readShort();
												eventInfo.MacroName = tempBuffer.readString();
												
												container.eventInfo.add(eventInfo);
											}
										}
										if(ver > 12){
											if (container.ContentType == 1){
												// version 13 added for image source.
												container.ImageSourceType = tempBuffer.readShort();
											}
											if(ver > 17){
												container.imageCompressionMode = tempBuffer.readShort() == 1;
											}
										}
									}
									tempBuffer.skipRemainingBytes();
									tempBuffer.close();
									tempBuffer = null;
								}
							}
						}
						
						Controls.addElement(container);
						
						break;
					}
				}
			}

			// A tab already stored for this form is not overwritten, and its freshly parsed
			// controls are discarded.
			if(!DBProfileHandler.isTabExistInForm(nFormID, nTabID))
			{
				String TabFormInfo = null;
					
				// TabInfo receives the control count from the header. This count can differ from
				// the number of entries in Controls, for example when a type had no case.
				TabFormInfo = CSSUtilities.ObjectToString(new TabInfo(nNumberOfControls, Controls));
				
				// Single quotes in the title are doubled for the SQL literal, so "Year's end"
				// becomes "Year''s end"; the serialized controls are inserted as ObjectToString
				// produced them.
				DatabaseHandler.getInstance().execSQL("Insert into FormDetails Values(" + nFormID + "," + nTabID + ",'" + TabTitle.replace("'", "''") + "','" + TabFormInfo +"')",0);
			}
			
			dis.close();
			bais.close();
			dis = null;
			bais = null;
		}
		catch(Exception e)
		{
			// Failures go to standard output with the breadcrumb, not to logHandler, and the
			// caller gets no signal.
			System.out.println("Exception : " + logStr + "|" + e);
		}
	}

	/**
	 * Removes the form's rows from four tables, then its extra info through CSSUtilities. All
	 * steps share one try, so a failing delete skips every step after it.
	 */
	public static void deleteForm(int nFormID)
	{
	    try
	    {
	        DatabaseHandler.getInstance().execSQL("delete from FormInfo Where FormID = " + nFormID, 0);
	        DatabaseHandler.getInstance().execSQL("delete from FormDetails Where FormID = " + nFormID, 0);
	        DatabaseHandler.getInstance().execSQL("delete from FormGridInfo Where FormID = " + nFormID, 0);
	        DatabaseHandler.getInstance().execSQL("delete from FormPassword Where FormID = " + nFormID, 0);
	        CSSUtilities.removeExtraFormInfo(nFormID);	        
	    }
	    catch (Exception e)
        {
        	logHandler.getInstance().appendLogEntry("FormHandler.deleteForm() : " + e.toString());
        }
	}

	/**
	 * Graph reader for a plain DataInputStream, with each length passed through ShortToShort.
	 * Types 1, 3 and 4 add one compare column, and types 5 and 6 add a counted list followed by
	 * RecComplete; other types read nothing more. gInfo is created before any read, so a read
	 * error returns a partly filled object.
	 */
	public static GraphInfo getGraphInfo(ControlInfo ctrlInfo, DataInputStream dis) 
	{
		GraphInfo gInfo = null;
		
		try
		{
			gInfo = new GraphInfo(ctrlInfo);
			
			gInfo.graphType = dis.readShort();
			
			short xColumnLen = dis.readShort();
			xColumnLen = CSSUtilities.ShortToShort(xColumnLen);
			byte[] tempByteData = new byte[xColumnLen];
			dis.read(tempByteData, 0, xColumnLen);
			gInfo.xColumn = new String (tempByteData,"UTF-16LE");
			
			short yColumnLen = dis.readShort();
			yColumnLen = CSSUtilities.ShortToShort(yColumnLen);
			tempByteData = new byte[yColumnLen];
			dis.read(tempByteData, 0, yColumnLen);
			gInfo.yColumn = new String (tempByteData,"UTF-16LE");
			
			switch (gInfo.graphType)
    		{
				case (1) :
				case (3) :
				case (4) :
				{
					short cmprColLen = dis.readShort();
					cmprColLen = CSSUtilities.ShortToShort(cmprColLen);
	                byte[] tempByteData1 = new byte[cmprColLen];
	                dis.read(tempByteData1, 0, cmprColLen);
	                gInfo.cmprColumn = new String (tempByteData1,"UTF-16LE");
	                
					break;
				}
				case (5) :
				case (6) :
				{
					short NumOfCmprCol = dis.readShort();
					
					NumOfCmprCol = CSSUtilities.ShortToShort(NumOfCmprCol);
					
					for(int j = 0; j < NumOfCmprCol; j++)
					{
						short SrcFieldNameLen = dis.readShort();
						
						SrcFieldNameLen = CSSUtilities.ShortToShort(SrcFieldNameLen);
						
						byte[] tempByteData1 = new byte[SrcFieldNameLen];
						
						dis.read(tempByteData1, 0, SrcFieldNameLen);
						
						gInfo.cmprColumns.add(new String (tempByteData1,"UTF-16LE"));
					}
					
					gInfo.RecComplete();
					
					break;
				}
    		}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("FormHandler.getComboBoxInfo() : " + e.toString());
		}
		
		return gInfo;
	}

	/**
	 * Combo reader for a plain DataInputStream; b3 is the control version. Source type 1 reads a
	 * default and a fixed item list. Source type 2 reads a lookup profile, lookup and view columns
	 * and, from version 3, an optional runtime condition. For any other source type combo stays
	 * null and is returned as null; with b3 above 4, a later field assignment on it throws and is
	 * logged first.
	 */
	public static ComboBoxInfo getComboBoxInfo(ControlInfo ctrlInfo,DataInputStream dis, byte b3)
	{
		ComboBoxInfo combo = null;
		
		try
		{
			short DataColumnLen = dis.readShort();
			DataColumnLen = CSSUtilities.ShortToShort(DataColumnLen);
			byte[] tempByteData = new byte[DataColumnLen];
			dis.read(tempByteData, 0, DataColumnLen);
            String DataColumn = new String (tempByteData,"UTF-16LE");

			short AllowItemEdit = dis.readShort();
			short Disabled = dis.readShort();
			short SourceType = dis.readShort();
			
			if(SourceType == 1)
			{
				short DefaultValueLen = dis.readShort();
				DefaultValueLen = CSSUtilities.ShortToShort(DefaultValueLen);
				tempByteData = new byte[DefaultValueLen];
				dis.read(tempByteData, 0, DefaultValueLen);
	            String DefaultValue = new String (tempByteData,"UTF-16LE");
	                        			
				short NumOfItem = dis.readShort();
				NumOfItem = CSSUtilities.ShortToShort(NumOfItem);
				String[] Items = new String[NumOfItem];
				
				for(int j = 0; j < NumOfItem; j++)
				{
					short ItemLen = dis.readShort();
					ItemLen = CSSUtilities.ShortToShort(ItemLen);
					byte[] tempByteData1 = new byte[ItemLen];
					dis.read(tempByteData1, 0, ItemLen);
					Items[j] = new String (tempByteData1,"UTF-16LE");
				}
				
				// The lookup-related arguments get empty defaults for a fixed item list.
				combo = new ComboBoxInfo(ctrlInfo,DataColumn, AllowItemEdit, SourceType, Disabled, DefaultValue, NumOfItem, Items, 0, "", "", (short)0, "", "", "", (short)0);
			}
			else if(SourceType == 2)
			{
				int LookupProfileID = dis.readInt();
				short LookupColumnNameLen = dis.readShort();
				LookupColumnNameLen = CSSUtilities.ShortToShort(LookupColumnNameLen);
				byte[] tempByteData1 = new byte[LookupColumnNameLen];
				dis.read(tempByteData1, 0, LookupColumnNameLen);
				String LookupColumnName = new String (tempByteData1,"UTF-16LE");
				short ViewColumnNameLen = dis.readShort();
				
				ViewColumnNameLen = CSSUtilities.ShortToShort(ViewColumnNameLen);
				
				tempByteData1 = new byte[ViewColumnNameLen];
				dis.read(tempByteData1, 0, ViewColumnNameLen);
				
				String ViewColumnName = new String (tempByteData1,"UTF-16LE");
				
				// runtime view condition
				if(b3 > 2)
				{
					// A runtime view flag of 1 adds condition column, operator, value type and
					// value; any other value means no condition fields follow.
					short ComboRuntimeview  = dis.readShort();
					
					if(ComboRuntimeview == 1)
					{
						short ConditionColumnLen = dis.readShort();
						tempByteData1 = new byte[ConditionColumnLen];
						dis.read(tempByteData1, 0, ConditionColumnLen);
						String ConditionColumn = new String (tempByteData1,"UTF-16LE");
						
						short ConditionOperatorLen = dis.readShort();
						tempByteData1 = new byte[ConditionOperatorLen];
						dis.read(tempByteData1, 0, ConditionOperatorLen);
						String ConditionOperator = new String (tempByteData1,"UTF-16LE");
						
						short ConditionValueType  = dis.readShort();
						
						short ConditionValueLen = dis.readShort();
						tempByteData1 = new byte[ConditionValueLen];
						dis.read(tempByteData1, 0, ConditionValueLen);
						String ConditionValue = new String (tempByteData1,"UTF-16LE");
						
						combo = new ComboBoxInfo(ctrlInfo,DataColumn, AllowItemEdit, SourceType, Disabled, "", (short)0, null, LookupProfileID, LookupColumnName, ViewColumnName, ComboRuntimeview, ConditionColumn, ConditionOperator, ConditionValue, ConditionValueType);
					}
					else
					{
						combo = new ComboBoxInfo(ctrlInfo,DataColumn, AllowItemEdit, SourceType, Disabled, "", (short)0, null, LookupProfileID, LookupColumnName, ViewColumnName, (short)0, "", "", "", (short)0);
					}
				}
				else
				{
					combo = new ComboBoxInfo(ctrlInfo,DataColumn, AllowItemEdit, SourceType, Disabled, "", (short)0, null, LookupProfileID, LookupColumnName, ViewColumnName, (short)0, "", "", "", (short)0);
				}
			}
			
			// From version 4 an event list follows; ids 1 to 3 set the got-focus, lost-focus and
			// change macros, and other ids read nothing more.
			if(b3 > 3)
			{
				short noOfEvent = dis.readShort();
				
				for(int k = 0; k < noOfEvent; k++)
				{
					switch(dis.readShort())
					{
						case (1):
						{
							short macroLen = dis.readShort();
							byte[] tempByteData1 = new byte[macroLen];
							dis.read(tempByteData1, 0, macroLen);
							combo.GotFocusMacro = (new String(tempByteData1,"UTF-16LE")).toString();
							break;
						}
						case (2):
						{
							short macroLen = dis.readShort();
							byte[] tempByteData1 = new byte[macroLen];
							dis.read(tempByteData1, 0, macroLen);
							combo.LostFocusMacro = (new String(tempByteData1,"UTF-16LE")).toString();
							break;
						}
						case (3):
						{
							short macroLen = dis.readShort();
							byte[] tempByteData1 = new byte[macroLen];
							dis.read(tempByteData1, 0, macroLen);
							combo.ChangeValueMacro = (new String(tempByteData1,"UTF-16LE")).toString();
							break;
						}
					}
				}
			}
			
			// From version 5 a lookup mapping follows. When mapped, it reads the lookup profile
			// and lookup column, from version 9 a value column (length 0 leaves LVColumn null),
			// then a count of source column and target control pairs.
			if(b3 > 4)
			{
				int isLookup = dis.readShort();
				
				if (isLookup == 1)
					combo.isLFieldMapped = true;
				else
					combo.isLFieldMapped = false;
				
				
				if(combo.isLFieldMapped)
				{
					combo.LProfileID = dis.readInt();
            		
            		short   LookupCollumnNameLen = dis.readShort();
            		
            		LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
            		tempByteData = new byte[LookupCollumnNameLen];
            		dis.read(tempByteData, 0, LookupCollumnNameLen);
            		combo.LColumn = new String (tempByteData,"UTF-16LE");
            		
            		if(b3 > 8)
            		{
	            		// lookup value column
	            		LookupCollumnNameLen = dis.readShort();
	            		LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
	            		if(LookupCollumnNameLen == 0){
	            			combo.LVColumn = null;
	            		}else{
		            		byte[] tempByteData2 = new byte[LookupCollumnNameLen];
		            		dis.read(tempByteData2, 0, LookupCollumnNameLen);
		            		combo.LVColumn = new String (tempByteData2,"UTF-16LE");
	            		}
            		}
            		
	            	combo.LNoOfMapingField = dis.readShort();
	            	
	            	combo.LNoOfMapingField = CSSUtilities.ShortToShort(combo.LNoOfMapingField);
	            	
	            	combo.LSourceColumn = new Vector<String>();
	        		combo.LTargetControl = new Vector<String>();
	        		
	        		// LQuery example: LColumn "Name", no value column, version 9 and one mapping
	        		// "City" give "SELECT wdbvpRecID as _id, wdbvpSource, [Name], [Name],[City] ".
	        		combo.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(combo.LColumn) + "]";
	        		if(b3 > 8)
            		{
	        			if(combo.LVColumn != null)
	        				combo.LQuery = combo.LQuery + ", [" + columnName(combo.LVColumn)  + "]";
	        			else
	        				combo.LQuery = combo.LQuery + ", [" + columnName(combo.LColumn)  + "]";
            		}
	            	
					for(int fCounter = 0; fCounter < combo.LNoOfMapingField; fCounter++)
					{
						LookupCollumnNameLen = dis.readShort();
						LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
						byte[] tempByteData2 = new byte[LookupCollumnNameLen];
						dis.read(tempByteData2, 0, LookupCollumnNameLen);
						
						String LookupFieldName = new String (tempByteData2,"UTF-16LE");
						
						combo.LSourceColumn.add(LookupFieldName);
						combo.LQuery += ",[" + columnName(LookupFieldName) + "] ";
	        			
	        			LookupCollumnNameLen = dis.readShort();
	        			LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
	        			byte[] tempByteData3 = new byte[LookupCollumnNameLen];
	        			dis.read(tempByteData3, 0, LookupCollumnNameLen);
	        			combo.LTargetControl.add(new String (tempByteData3,"UTF-16LE"));
					}
				}
			}
			
			// navigation for combo
			if(b3 > 6)
			{
				// From version 7 a navigation flag follows; 1 turns it on through setNavigation.
				boolean bValue = dis.readShort() == 1;
				combo.setNavigation(bValue);
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("FormHandler.getComboBoxInfo() : " + e.toString());
		}
		
		return combo;
	}
	
	/**
	 * Text box reader for a plain DataInputStream; b2 supplies the alignment and b3 is the
	 * version. Any read error makes it return null instead of a partial object.
	 */
	public static TextBoxInfo getTextBoxInfo(ControlInfo ctrlInfo,DataInputStream dis, byte b2, byte b3)
	{
		TextBoxInfo textbox = null;
		
		try
		{
			short DataColumnLen = dis.readShort();
			DataColumnLen = CSSUtilities.ShortToShort(DataColumnLen);
			byte[] tempByteData = new byte[DataColumnLen];
			dis.read(tempByteData, 0, DataColumnLen);
			String DataColumn = new String (tempByteData,"UTF-16LE");
			
			short DefaultValueLen = dis.readShort();
			DefaultValueLen = CSSUtilities.ShortToShort(DefaultValueLen);
			tempByteData = new byte[DefaultValueLen];
			dis.read(tempByteData, 0, DefaultValueLen);
			String DefaultValue = new String (tempByteData,"UTF-16LE");
			
			short Alignment = 0;

			// Alignment is taken from b2 only from version 1; version 0 keeps 0.
			if(b3 >= 1)
				Alignment =(short) b2;

			short ReadOnly = dis.readShort();
			short ContentType = dis.readShort();
			
			textbox = new TextBoxInfo(ctrlInfo,DataColumn,DefaultValue,ReadOnly,ContentType, Alignment);
		
			// content type 6 is a lookup field
            if(ContentType == 6)
            {
            	// A lookup text box reads its own profile, lookup field and mapped fields, then
            	// password and hide-text flags and one more short that is discarded, in that
            	// order.
            	textbox.LookupProfileID = dis.readInt();
            	
            	short   LookupFieldLen = dis.readShort();
            	LookupFieldLen = CSSUtilities.ShortToShort(LookupFieldLen);
            	tempByteData = new byte[LookupFieldLen];
            	dis.read(tempByteData, 0, LookupFieldLen);
            	textbox.LookupField = new String (tempByteData,"UTF-16LE");
    			
            	short NumOfMappedFiled = dis.readShort();
    			
    			NumOfMappedFiled=CSSUtilities.ShortToShort(NumOfMappedFiled);
    			textbox.mainProfileControlIDs=new Vector<String>();
    			textbox.lookupProfileFields = new Vector<String>();
    			textbox.LookupQuery="SELECT wdbvpRecID as _id, wdbvpSource, ";
    			
				// Commas go between mapped fields only. Fields A and B without a password field
				// give "SELECT wdbvpRecID as _id, wdbvpSource, [A] ,[B]  , [recordInfo] ".
				for(int fCounter=0;fCounter<NumOfMappedFiled;fCounter++)
				{
					byte[] tempByteData1;
					
					short LookupCollumnNameLen = dis.readShort();
					LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
					tempByteData1 = new byte[LookupCollumnNameLen];
					dis.read(tempByteData1, 0, LookupCollumnNameLen);
					String LookupFieldName = new String (tempByteData1,"UTF-16LE");
					textbox.lookupProfileFields.add(LookupFieldName);
					textbox.LookupQuery=textbox.LookupQuery+"["+columnName(LookupFieldName)+"] ";
					if(fCounter<NumOfMappedFiled-1)
					{
						textbox.LookupQuery=textbox.LookupQuery+",";
					}
					
					LookupCollumnNameLen = dis.readShort();
					LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
					tempByteData1 = new byte[LookupCollumnNameLen];
					dis.read(tempByteData1, 0, LookupCollumnNameLen);
					textbox.mainProfileControlIDs.add(new String (tempByteData1,"UTF-16LE"));
				}// End of for(int fCounter=0;fCounter<NumOfMappedFiled;fCounter++)
				
				// record password
				short ISRecPWD = dis.readShort();
				// A password flag of 1 appends the password column to LookupQuery; otherwise the
				// recordInfo column is appended.
				textbox.isRecordPWD = (CSSUtilities.ShortToShort(ISRecPWD) == 1);
				
				if(textbox.isRecordPWD)
				{
					short LookupCollumnNameLen = dis.readShort();
					LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
					tempByteData = new byte[LookupCollumnNameLen];
					dis.read(tempByteData, 0, LookupCollumnNameLen);
					textbox.RecordPWDFieldName = new String (tempByteData,"UTF-16LE");
					textbox.LookupQuery = textbox.LookupQuery + " , [" + columnName(textbox.RecordPWDFieldName) +  "] ";
				}
				else
				{
					textbox.LookupQuery = textbox.LookupQuery + " , [recordInfo] ";
				}
				
				// A hide-text value of 1 sets isHideText; the short after it is read and
				// discarded.
				textbox.isHideText = (CSSUtilities.ShortToShort(dis.readShort()) == 1);
				dis.readShort();
				
            }// End of if(ContentType == 6)

			// Text boxes handle only events 1 and 2; any other id reads no more bytes.
			if(b3 > 3)
			{
				short noOfEvent = dis.readShort();
				
				for(int k = 0; k < noOfEvent; k++)
				{
					switch(dis.readShort())
					{
						case (1):
						{
							short macroLen = dis.readShort();
							tempByteData = new byte[macroLen];
							dis.read(tempByteData, 0, macroLen);
							textbox.GotFocusMacro = (new String(tempByteData,"UTF-16LE")).toString();
							break;
						}
						case (2):
						{
							short macroLen = dis.readShort();
							tempByteData = new byte[macroLen];
							dis.read(tempByteData, 0, macroLen);
							textbox.LostFocusMacro = (new String(tempByteData,"UTF-16LE")).toString();
							break;
						}
					}
				}
				
			}
			
			// From version 5 a lookup mapping follows, as in the combo reader; from version 9 an
			// empty value column falls back to LColumn.
			if(b3 > 4)
			{
				int isLookup = dis.readShort();
				
				if (isLookup == 1)
					textbox.isLFieldMapped = true;
				else
					textbox.isLFieldMapped = false;
				
				if(textbox.isLFieldMapped)
				{
					textbox.LProfileID = dis.readInt();
            		
					short   LookupCollumnNameLen = dis.readShort();
            		
					LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
            		tempByteData = new byte[LookupCollumnNameLen];
            		dis.read(tempByteData, 0, LookupCollumnNameLen);
            		textbox.LColumn = new String (tempByteData,"UTF-16LE");
            		
            		if(b3 > 8)
            		{
	            		// lookup value column
	            		LookupCollumnNameLen = dis.readShort();
	            		LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
	            		tempByteData = new byte[LookupCollumnNameLen];
	            		dis.read(tempByteData, 0, LookupCollumnNameLen);
	            		textbox.LVColumn = new String (tempByteData,"UTF-16LE");
	            		if(textbox.LVColumn != null){
		            		if(textbox.LVColumn.length() <= 0)
		            			textbox.LVColumn = textbox.LColumn; 
	            		}
	            		
            		}
            		
            		textbox.LNoOfMapingField = dis.readShort();
            		
            		textbox.LNoOfMapingField = CSSUtilities.ShortToShort(textbox.LNoOfMapingField);
            		
            		textbox.LSourceColumn = new Vector<String>();
            		textbox.LTargetControl = new Vector<String>();
            		
            		textbox.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(textbox.LColumn) + "]";
            		if(b3 > 8)
            		{
            			if(textbox.LVColumn != null)
            				textbox.LQuery = textbox.LQuery + ", [" + columnName(textbox.LVColumn)  + "]";
            			else
            				textbox.LQuery = textbox.LQuery + ", [" + columnName(textbox.LColumn)  + "]";
            		}
            		
					for(int fCounter = 0; fCounter < textbox.LNoOfMapingField; fCounter++)
					{
						short LookupCollumnNameLen1 = dis.readShort();
						LookupCollumnNameLen1 = CSSUtilities.ShortToShort(LookupCollumnNameLen1);
						tempByteData = new byte[LookupCollumnNameLen1];
						dis.read(tempByteData, 0, LookupCollumnNameLen1);
						String LookupFieldName = new String (tempByteData,"UTF-16LE");
						
						textbox.LSourceColumn.add(LookupFieldName);
        				textbox.LQuery += ",[" + columnName(LookupFieldName) + "] ";
	        			
	        			short LookupCollumnNameLen2 = dis.readShort();
	        			LookupCollumnNameLen2 = CSSUtilities.ShortToShort(LookupCollumnNameLen2);
	        			tempByteData = new byte[LookupCollumnNameLen2];
	        			dis.read(tempByteData, 0, LookupCollumnNameLen2);
	        			textbox.LTargetControl.add(new String (tempByteData,"UTF-16LE"));
					}
					
				}			
				
			}
			
			// telephone prefix
			if(b3 > 7)
			{
				// From version 8 a content type 7 text box carries a prefix string.
				if(ContentType == 7)
				{
					short prefixLen = dis.readShort();
					tempByteData = new byte[prefixLen];
					dis.read(tempByteData, 0, prefixLen);
							
					textbox.Prefix = new String (tempByteData,"UTF-16LE"); 
				}
			}
		}
		catch (Exception e) 
		{
			textbox = null;
		}
		
		return textbox;
	}

	/**
	 * Builds a FormInfo from the columns of the form's FormInfo row, serializes it with
	 * ObjectToByteArray and stores it in the FormInfoObject BLOB column, first adding that column
	 * when the cursor lacks it. Returns false when reading, decoding or adding the column fails; a
	 * failed update is only logged. The cursor is closed in the finally block whenever it was
	 * opened.
	 */
	public static boolean importOldFormInfoIntoNewFormInfo(int formId){
		boolean isSuccess = false;
		Cursor cursor = null;
		try{
			cursor = DatabaseHandler.getInstance().rawQuery("Select * from FormInfo where FormID = " + formId , 0);
			FormInfo fInfo = new FormInfo();
			int columnIndex = cursor.getColumnIndex("FormID");
			fInfo.FormID = cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("ProfileID");
			fInfo.ProfileID = cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("MailPermission");
			fInfo.MailPermission	= cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("FormTitle");
			fInfo.Title	= cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex("GroupInfo");
			String tempGroupInfo = cursor.getString(columnIndex);
			// GroupInfo holds the string form that saveForm writes, decoded back into a vector of
			// NewGroupInfo.
			fInfo.Groups = (Vector<NewGroupInfo>) CSSUtilities.StringToObject(tempGroupInfo);
			
			columnIndex = cursor.getColumnIndex("FormHeight");
			fInfo.Height = cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("FormWidth");
			fInfo.Width = cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("FontSize");
			fInfo.FontSize = cursor.getInt(columnIndex);

			columnIndex = cursor.getColumnIndex("FormBackground");
			fInfo.Background = cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("FormOrientation");
			fInfo.Orientation = cursor.getInt(columnIndex);
			
			columnIndex = cursor.getColumnIndex("UnmapInfo");
			String strUnmapInfo = cursor.getString(columnIndex);
			// UnmapInfo is the two-element vector written by saveForm: index 0 holds the field
			// names and index 1 the default values.
			Vector<Object> objVector = (Vector<Object>) CSSUtilities.StringToObject(strUnmapInfo);
            fInfo.UnmappedFieldNames = (Vector<String>) objVector.get(0);
            fInfo.UnmappedFieldValues = (Vector<String>) objVector.get(1);
            // A null names vector counts as zero unmapped fields.
            fInfo.NoOfUnmappedFields = fInfo.UnmappedFieldNames == null ? 0 : fInfo.UnmappedFieldNames.size();
			
            byte[] tempByteData = CSSUtilities.ObjectToByteArray(fInfo);
            
            
            columnIndex = cursor.getColumnIndex("FormInfoObject");
            // getColumnIndex returns -1 when the column is absent, so the BLOB column is added
            // before the update.
            if(columnIndex == -1){
            	String query = "Alter Table FormInfo Add FormInfoObject BLOB";
				DatabaseHandler.getInstance().execSQL(query, 0);
            }
            try
            {
	            ContentValues rowValues = new ContentValues();
	            
	            rowValues.put("FormInfoObject", tempByteData);
	        	
	        	DatabaseHandler.getInstance().UpdateRow("FormInfo", rowValues, "FormID = " + formId , 0);
            }
            catch (Exception e) 
            {
			    logHandler.getInstance().appendLogEntry("<FH.ImportFrm1>" + e.toString());
			}
            
	        // isSuccess becomes true even when the update above failed, because that failure is
	        // caught and logged inside.
	        isSuccess = true;
		}catch (Exception e) {
		    logHandler.getInstance().appendLogEntry("<FH.ImportFrm>" + e.toString());
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return isSuccess;
	}
	
    /**
     * Parses the form-level blob and inserts one FormInfo row. Layout: title, group list, height
     * and width ints, font size, background color, orientation, and unmapped field defaults; the
     * tab count and mail permission come from the caller. Returns 1 once parsing finished, even if
     * the insert failed and was logged, and -1 when parsing throws.
     */
    public static int saveForm(int nFormID,int nProfileID, byte[]  FormInfoInBytes,int nNumOfTabs, short sendMail)
    {

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(FormInfoInBytes);
			DataInputStream dis = new DataInputStream(bais);

			short Len = dis.readShort();
			byte[] tempByteData = new byte[Len];
			dis.read(tempByteData, 0, Len);
			// Quotes are doubled here, so both the startup check below and the insert see the
			// doubled form; "Year's end" becomes "Year''s end".
			String FormTitle = new String (tempByteData, "UTF-16LE").replaceAll("'", "''");
			
			// startup form processing
			if (FormTitle != null)
			{
				String StartupForm = SyncSettings.getInstance().getStForm();

				// A missing startup setting becomes an empty string. On a case-insensitive match,
				// the stored startup value, not FormTitle, is passed to setStartupForm.
				if(StartupForm == null)
					StartupForm = "";
							
				if(FormTitle.equalsIgnoreCase(StartupForm))
					SyncSettings.getInstance().setStartupForm(StartupForm);
			}

			short nNumberOfGroups = dis.readShort();

			Vector<NewGroupInfo> GroupInfo = new Vector<NewGroupInfo>();

			// Each group holds a name, a data column, a NotNull flag (0 means the value may be
			// empty) and a conditional script; the three macros stay empty at form level.
			for(int i = 0; i < nNumberOfGroups; i++)
			{
				short Len1 = dis.readShort();
				byte[] tempByteData1 = new byte[Len1];
				dis.read(tempByteData1, 0, Len1);
				String GroupName = new String (tempByteData1,"UTF-16LE");

				Len1 = dis.readShort();
				tempByteData1 = new byte[Len1];
				dis.read(tempByteData1, 0, Len1);
				String DataColName = new String (tempByteData1,"UTF-16LE");
				
				short NotNull = dis.readShort();
				boolean allow = false;
				if(NotNull == 0)
					allow = true;

				Len1 = dis.readShort();
				tempByteData1 = new byte[Len1];
				dis.read(tempByteData1, 0, Len1);
				String ConditionalScript = new String (tempByteData1,"UTF-16LE");

				GroupInfo.addElement(new NewGroupInfo (GroupName, DataColName, ConditionalScript, "", "", "", allow));
			}

			String strGroupInfo = CSSUtilities.ObjectToString(GroupInfo);

			int nFormHeight = dis.readInt();
			int nFormWidth = dis.readInt();
			short nFormFontSize = dis.readShort();

			// Java evaluates arguments left to right, so the three reads fill red, green and blue
			// in stream order.
			int FormBackground = Color.rgb(dis.readShort(), dis.readShort(), dis.readShort());
			short Orientation = dis.readShort();

			short nNumOfFldDefVal = dis.readShort();

			// default values of unmapped fields
			Vector<String> UnmappedFieldNames = new Vector<String>();
			Vector<String> UnmappedFieldValues = new Vector<String>();
					
			for (int  k = 0 ; k < nNumOfFldDefVal ; k++)
            {
            	short nFldNameLen = dis.readShort();
            	byte[] tempByteData1 = new byte[nFldNameLen];
		        dis.read(tempByteData1, 0, nFldNameLen);
            	String fldName = new String (tempByteData1,"UTF-16LE");

            	UnmappedFieldNames.addElement(fldName);

				short nDefValLen = dis.readShort();
            	tempByteData1 = new byte[nDefValLen];
		        dis.read(tempByteData1, 0, nDefValLen);
            	String DefVal = new String (tempByteData1,"UTF-16LE");

            	UnmappedFieldValues.addElement(DefVal);
			}

			// Names go first and values second; importOldFormInfoIntoNewFormInfo reads them back
			// by these indexes.
			Vector<Object> UnmapInfo = new Vector<Object>();
			UnmapInfo.addElement(UnmappedFieldNames);
			UnmapInfo.addElement(UnmappedFieldValues);

			String strUnmapInfo = CSSUtilities.ObjectToString(UnmapInfo);

			try
			{
				// FormTitle is already escaped; strGroupInfo and strUnmapInfo go into their quoted
				// literals as ObjectToString produced them.
				DatabaseHandler.getInstance().execSQL("Insert Into FormInfo ([ProfileID],[FormID],[FormTitle],[FormHeight],[FormWidth],[FontSize],[FormBackground],[NoOfTabs],[FormOrientation],[GroupInfo],[UnmapInfo], [MailPermission]) Values(" + nProfileID + "," + nFormID + ",'" + FormTitle + "'," + nFormHeight + "," + nFormWidth + "," + nFormFontSize + "," + FormBackground + "," + nNumOfTabs + ", " + Orientation +",'" + strGroupInfo + "','" + strUnmapInfo + "'," + sendMail + ")", 0);
			}
			catch (Exception e) 
			{
				logHandler.getInstance().appendLogEntry("FormHandler.SaveForm() : " + e.toString());
			}
			
			dis.close();
			bais.close();
			dis = null;
			bais = null;
			
			return 1;
		}
		catch(Exception e)
		{
			System.out.println("Exception : " + e);
			return -1;
		}
    }

    /**
     * Returns the form's title, or an empty string when the query throws. isFormExist treats a
     * non-empty title as proof that the form exists.
     */
    public static String getFormTitle(int FormID)
    {
        String s = "";

		try
		{
		    s = DatabaseHandler.getInstance().getSingleValue("select FormTitle from FormInfo where FormID = " + FormID, 0);
		}
		catch (Exception e){}

		return s;
    }

    /**
     * Returns the FormID for an exact title match. It returns 0 when the query throws or its
     * result does not parse as an int, so 0 also stands for no result.
     */
    public static int getFormID(String FormTitle)
    {
		int i = 0;

		try
		{
			// A null title stays null and is concatenated into the query as the text null.
			String escapedTitle = FormTitle == null ? null : FormTitle.replace("'", "''");
			i = Integer.parseInt(DatabaseHandler.getInstance().getSingleValue("select FormID from FormInfo where FormTitle = '" + escapedTitle + "'", 0));
		}
		catch (Exception e)
		{
			System.out.println("FormHandler.getFormID : Exception : " + e);
		}

		return i;
	}

	/**
	 * Lists form titles in cursor order, in an array sized from getCount before reading. On an
	 * exception it returns whatever FormNames holds, which is null if the failure came before the
	 * array was created.
	 */
	public static String[] getFormNames()
	{
	    String[] FormNames = null;
		try
		{
			Cursor c = DatabaseHandler.getInstance().rawQuery("Select FormTitle from FormInfo", 0);
			
			FormNames = new String[c.getCount()];
			c.moveToFirst();
			int i=0;
			while(!c.isAfterLast())
			{
				FormNames[i]=c.getString(0);
				i++;
				c.moveToNext();
			}
			c.close();
			c = null;
			return FormNames;
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("FormHandler.getFormNames : Exception : " + e);
		}
		
		
		return FormNames;
	}

	/**
	 * Deletes FormInfo and FormDetails rows whose FormID is above 1, so forms with id 1 or lower
	 * stay. Grid, password and extra info rows are not touched, unlike in deleteForm.
	 */
	public void removeAllForms()
	{
        try
        {
            DatabaseHandler.getInstance().execSQL("delete from FormInfo where FormID > 1", 0);

            DatabaseHandler.getInstance().execSQL("delete from FormDetails where FormID > 1",0);
            
        }
        catch (Exception e)
        {
        	logHandler.getInstance().appendLogEntry("FormHandler.removeAllProfiles() : " + e.toString());
        }
	}

	/**
	 * A form exists when getFormTitle returns a non-empty title.
	 */
	public static boolean isFormExist(int FormID)
	{
		return getFormTitle(FormID).length() > 0;
	}
	
	/**
	 * Graph reader for a CDataInputStream, used by saveNewTab. Column names come through
	 * readStringLE and the compare column count through readShortLE. From version 11 the extension
	 * block is skipped whole.
	 */
	public static GraphInfo getGraphInfo(ControlInfo ctrlInfo, CDataInputStream inStream, int versionCode) 
	{
		GraphInfo gInfo = null;

		try 
		{
			gInfo = new GraphInfo(ctrlInfo);
			gInfo.graphType = inStream.readShort();
			gInfo.xColumn = inStream.readStringLE();
			gInfo.yColumn = inStream.readStringLE();
			
			switch (gInfo.graphType) 
			{
				case (1):
				case (3):
				case (4): 
				{
					gInfo.cmprColumn = inStream.readStringLE();
					 
					break;
				}
				case (5):
				case (6): 
				{
					short NumOfCmprCol = inStream.readShortLE();
					
					for (int j = 0; j < NumOfCmprCol; j++) 
					{
						String SrcFieldName = inStream.readStringLE();
					
						gInfo.cmprColumns.add(SrcFieldName);
					}
					
					gInfo.RecComplete();
					break;
				}
			}
			
			if(versionCode > 10)
			{
				int sDataLen = inStream.readInt();
				
				if(sDataLen > 0)
				{
					CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
					tempBuffer.skip(sDataLen);
					
					tempBuffer.close();
					tempBuffer = null;
				 }
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<FrmHndlr.gGraphInfo>" + e.toString());
		}

		return gInfo;
	}

	/**
	 * Text box reader used by saveNewTab. A construction failure or any later read error returns
	 * null. Events, lookup mapping, the telephone prefix and the extension block are all read only
	 * from version 4.
	 */
	public static TextBoxInfo getTextBoxInfo(ControlInfo ctrlInfo,CDataInputStream inStream, byte b2, byte versionCode) 
	{
		TextBoxInfo textbox = null;

		try 
		{
			textbox = new TextBoxInfo(ctrlInfo);
		} 
		catch (Exception e1) 
		{
			return null;
		}

		try 
		{
			textbox.version = versionCode;
			textbox.DataColumn = inStream.readStringLE();
			textbox.DefaultValue = inStream.readStringLE();
			textbox.Alignment = 0;
			
			if (versionCode >= 1) 
			{
				// b2 is the second byte of the control's Param1.
				textbox.Alignment = b2;
			}
			
			textbox.isReadOnly = (inStream.readShort() == 1);
			textbox.ContentType = inStream.readShort();

			// A lookup text box reads profile, field, mapped field pairs, password and hide-text
			// flags and one discarded short, in that order; the rest of saveNewTab's stream
			// depends on each of these reads.
			if (textbox.ContentType == 6) 
			{
				textbox.LookupProfileID = inStream.readInt();
				textbox.LookupField = inStream.readStringLE();
				short NumOfMappedFiled = inStream.readShortLE();
				textbox.mainProfileControlIDs = new Vector<String>();
				textbox.lookupProfileFields = new Vector<String>();
				textbox.LookupQuery = "SELECT wdbvpRecID as _id, wdbvpSource, ";
				
				for (int fCounter = 0; fCounter < NumOfMappedFiled; fCounter++) 
				{
					String LookupFieldName = inStream.readStringLE();
					
					textbox.lookupProfileFields.add(LookupFieldName);
					
			        textbox.LookupQuery += "[" + columnName(LookupFieldName) + "] ";
					
					// Commas go between mapped fields only, as in the DataInputStream reader.
					if (fCounter < NumOfMappedFiled - 1) 
					    textbox.LookupQuery += ",";
					
					textbox.mainProfileControlIDs.add(inStream.readStringLE());
				}	

				// The password and hide-text flags are read with readShortLE, while the other
				// flags in this method use readShort.
				textbox.isRecordPWD = (inStream.readShortLE() == 1);
				
				if (textbox.isRecordPWD) 
				{
					textbox.RecordPWDFieldName = inStream.readStringLE();
					textbox.LookupQuery += " , [" + columnName(textbox.RecordPWDFieldName) + "] ";
				} 
				else 
				{
					textbox.LookupQuery += " , [recordInfo] ";
				}
				textbox.isHideText = (inStream.readShortLE() == 1);
				inStream.readShort();
			}
		
			if (versionCode > 3) 
			{
				short noOfEvent = inStream.readShort();
				
				for (int k = 0; k < noOfEvent; k++) 
				{
					short eventId = inStream.readShort();

					switch (eventId) 
					{
						case (1):
       						textbox.GotFocusMacro = inStream.readString();
	
						    break;
						case (2):
					        textbox.LostFocusMacro = inStream.readString();							
						    break;
					}
				}
				
				if (versionCode > 4) 
				{
					textbox.isLFieldMapped = (inStream.readShort() == 1);
   
				    if (textbox.isLFieldMapped) 
				    {
					    textbox.LProfileID = inStream.readInt();
						textbox.LColumn = inStream.readStringLE();
						 
						if (versionCode > 8) 
						{
						    textbox.LVColumn = inStream.readStringLE();
							 
							if (textbox.LVColumn != null) 
							{
							    if (textbox.LVColumn.length() <= 0) 
									textbox.LVColumn = textbox.LColumn;
							}
						}
						 
		                textbox.LNoOfMapingField = inStream.readShortLE();
						textbox.LSourceColumn = new Vector<String>();
		                textbox.LTargetControl = new Vector<String>();
		                textbox.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(textbox.LColumn) + "]";
				        
						if (versionCode > 8) 
						{
							if (textbox.LVColumn != null) 
							{
								// From version 9 the value column is cast to text and keeps its
								// name: LVColumn "Code" adds ", CAST([Code] AS text) AS [Code]".
								textbox.LQuery +=  ", CAST([" + columnName(textbox.LVColumn) + "] AS text) AS [" + columnName(textbox.LVColumn) + "]";
							} 
							else 
							        {
								textbox.LQuery +=  ", CAST([" + columnName(textbox.LColumn) + "] AS text) AS [" + columnName(textbox.LColumn) + "]";
							        }
						}
						
				        for (int fCounter = 0; fCounter < textbox.LNoOfMapingField; fCounter++) 
				        {
					        String LookupFieldName = inStream.readStringLE();
					        textbox.LSourceColumn.add(LookupFieldName);
					        textbox.LQuery += ",[" + columnName(LookupFieldName) + "] ";
					        textbox.LTargetControl.add(inStream.readStringLE());
				        }
				    }
				}
		
				if (versionCode > 7) 
				{
					if (textbox.ContentType == 7) 
					{
						textbox.Prefix = inStream.readString();
					}
				}

				if(versionCode > 10)
				{
					int sDataLen = inStream.readInt();
					if(sDataLen > 0)
					{
						CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
						
						// From version 17 the extension block starts with the vertical alignment.
						if(versionCode > 16)
							textbox.VerticalAlignment = tempBuffer.readShort();
						tempBuffer.skipRemainingBytes();
						tempBuffer.close();
						tempBuffer = null;
					}
				}
			}
		}
		catch (Exception e) 
		{
			return null;
		}

		return textbox;
	}

	/**
	 * List box reader. Layout: data column, a discarded short, disabled flag, source type,
	 * single-choice flag (0 means single) with a delimiter only for multiple choice, the
	 * source-specific part, an event list, a lookup mapping, another discarded short, and from
	 * version 11 an extension block. Unlike the other readers, it reads events and lookup mapping
	 * without a version check. Read errors are logged and the partly filled object is returned.
	 */
	public static ListBoxInfo getListBoxInfo(ControlInfo ctrlInfo, CDataInputStream inStream, byte version)
	{
		ListBoxInfo listBox = null;
		try 
		{
			listBox = new ListBoxInfo(ctrlInfo);
			
			listBox.version = version;
			listBox.VersionCode = version;
			listBox.DataColumn = inStream.readStringLE();
			inStream.readShort();
			listBox.isDisabled = (inStream.readShort() == 1);
			listBox.SourceType	 =	inStream.readShort();
			listBox.IsSingleChoise = (inStream.readShort() == 0);
			if(!listBox.IsSingleChoise)
				listBox.Delimiter = inStream.readString();
			
			// Source 1 is a fixed item list with a default; source 2 is a lookup with several view
			// columns and an optional single condition.
			if(listBox.SourceType == 1)
			{
				listBox.DefaultValue = inStream.readStringLE();
				short NumOfItem = inStream.readShortLE();
				
				listBox.Items = new Vector<String>();
				
				for(int j = 0; j < NumOfItem; j++)
				{
					listBox.Items.add(inStream.readStringLE());
				}
			}
			else if(listBox.SourceType == 2)
			{
				listBox.LookupProfileID	=	inStream.readInt();
				listBox.LookupColumn = inStream.readStringLE();
				listBox.nViewColumn	=	inStream.readShort();
				listBox.ViewColumn = new Vector<String>();
				
				for(int col = 0; col < listBox.nViewColumn; col++)
				{
					listBox.ViewColumn.add(inStream.readString());
				}
				
				// A condition flag of 1 adds column, operator, value type and value.
				listBox.IsLookupCondition = (inStream.readShort() == 1);
				
				if(listBox.IsLookupCondition)
				{
					listBox.ConditionColumn = inStream.readString();
					listBox.ConditionOperator = inStream.readString();
					listBox.ConditionValueType = inStream.readShort();
					listBox.ConditionValue = inStream.readString();
				}
			}
			
			// Event ids 1 to 3 set the got-focus, lost-focus and change macros; other ids read
			// nothing more.
			short noOfEvent = inStream.readShort();
			for(int k = 0; k < noOfEvent; k++)
			{
				switch(inStream.readShort())
				{
					case (1):
						listBox.GotFocusMacro = inStream.readString();
						break;
					case (2):
						listBox.LostFocusMacro = inStream.readString();
						break;
					case (3):
						listBox.ChangeValueMacro = inStream.readString();
						break;
				}
			}
			
			listBox.isLFieldMapped = (inStream.readShort() == 1);
			if(listBox.isLFieldMapped)
			{
				listBox.LProfileID = inStream.readInt();
				listBox.LColumn = inStream.readStringLE();
				// An empty value column falls back to LColumn. Both columns appear in LQuery, so
				// LColumn "Name" with an empty value column gives "... [Name], [Name]".
				listBox.LVColumn = inStream.readStringLE();
				
				if(listBox.LVColumn != null){
		    		if(listBox.LVColumn.length() <= 0)
		    			listBox.LVColumn = listBox.LColumn; 
	    		}
				listBox.LNoOfMapingField = inStream.readShortLE();
				listBox.LSourceColumn = new Vector<String>();
				listBox.LTargetControl = new Vector<String>();
				listBox.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(listBox.LColumn) + "], [" + columnName(listBox.LVColumn) + "]";
				
				for(int fCounter = 0; fCounter < listBox.LNoOfMapingField; fCounter++)
				{
					String LookupFieldName = inStream.readStringLE();
					listBox.LSourceColumn.add(LookupFieldName);
					listBox.LQuery = listBox.LQuery + ",[" + columnName(LookupFieldName) + "] ";
					listBox.LTargetControl.add(inStream.readStringLE());
				}
			}
			
			// allow item edit flag, not used
			inStream.readShort();
			
			if(listBox.VersionCode > 10)
			{
				int sDataLen = inStream.readInt();										
				if(sDataLen > 0)
				{
					CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
					
					// From version 17, lookup list boxes may carry a runtime condition list. A
					// runtime flag of 1 sets IsLookupCondition and reads a count of entries, each
					// with a join code, column, operator, value type and value.
					if(listBox.VersionCode > 16 && listBox.SourceType == 2)
					{
						listBox.ComboRuntimeview  = tempBuffer.readShort();
						
						if(listBox.ComboRuntimeview == 1)
						{
							listBox.IsLookupCondition = true;
							int noOfCondition=tempBuffer.readShort();
							if(noOfCondition>0)
							{
								listBox.LookupConditionInfo=new Vector<ComboRuntimeInfo>();
								for(int i=0;i<noOfCondition;i++)
								{
									ComboRuntimeInfo comboRunTimeInfo=new ComboRuntimeInfo();
									switch(tempBuffer.readShort())
									{
										// Join text includes the surrounding spaces: 1 gives " OR
										// ", 2 gives " AND ", and any other code gives an empty
										// string.
										case 1:
											comboRunTimeInfo.JoinOperator=" OR ";
											break;
										case 2:
											comboRunTimeInfo.JoinOperator=" AND ";
											break;
										default:
											comboRunTimeInfo.JoinOperator="";	
									}
									comboRunTimeInfo.ConditionColumn=tempBuffer.readString();
									comboRunTimeInfo.ConditionOperator=tempBuffer.readString();
									comboRunTimeInfo.ConditionValueType=tempBuffer.readShort();
									comboRunTimeInfo.ConditionValue=tempBuffer.readString();
									
									listBox.LookupConditionInfo.add(comboRunTimeInfo);
								}
							}
						}
					}
					
					if(isVersionAbove_22(listBox.VersionCode))
					{										
						listBox.HorzTextAlignment = tempBuffer.readShort();
						listBox.VertTextAlignment = tempBuffer.readShort();											
					}
					tempBuffer.skipRemainingBytes();
					tempBuffer.close();
					tempBuffer = null;
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FrnHndlr.gLstInfo>" + e.toString());
		}
		return listBox;
	}
	/**
	 * Combo reader used by saveNewTab. The layout matches the DataInputStream reader, but strings
	 * come through CDataInputStream helpers and all fields after the source part are read only
	 * from version 4. From version 11 an extension block may add runtime conditions (version 15
	 * and above, lookup source only) and text alignments (version 23 and above). Read errors are
	 * logged and the partly filled combo is returned.
	 */
	public static ComboBoxInfo getComboBoxInfo(ControlInfo ctrlInfo,CDataInputStream inStream,byte versionCode)
	{
		ComboBoxInfo combo = null;
		
		try
		{
			combo = new ComboBoxInfo(ctrlInfo);
			
			combo.version=versionCode;
			combo.DataColumn=inStream.readStringLE();
			combo.isAllowItemEdit=(inStream.readShort() == 1);
			combo.isDisabled=(inStream.readShort() == 1);
			combo.SourceType=inStream.readShort();
			
			if(combo.SourceType==1){
				
				combo.DefaultValue=inStream.readStringLE();
								
				combo.noOfItem=inStream.readShortLE();
				
				combo.Items=new String[combo.noOfItem];
				
				for(int j=0;j<combo.noOfItem;j++)
				{
					combo.Items[j]=inStream.readStringLE();
				}
				
			}else if(combo.SourceType==2){
				
				combo.LookupProfileID=inStream.readInt();				
				combo.LookupColumn=inStream.readStringLE();				
				combo.ViewColumn = inStream.readStringLE();
				
				if(versionCode > 2) {
				    // version 3 added for run time combo.
					combo.ComboRuntimeview=inStream.readShort();
					
					if(combo.ComboRuntimeview == 1){
						combo.ConditionColumn = inStream.readString();
						combo.ConditionOperator = inStream.readString();
						combo.ConditionValueType = inStream.readShort();
						combo.ConditionValue = inStream.readString();	
					}
				}
			}
			if(versionCode>3){
				short noOfEvent = inStream.readShort();
				for(int k=0;k<noOfEvent;k++){
					short eventId = inStream.readShort();
					switch(eventId){
					  case (1):
     						combo.GotFocusMacro = inStream.readString();
   					   break;
					  case (2):
					       combo.LostFocusMacro = inStream.readString();
						 break;
					   case (3):
						   combo.ChangeValueMacro= inStream.readString() ;
						 break;
					}
				}
				if(versionCode>4){
					combo.isLFieldMapped=(inStream.readShort() == 1);
					if(combo.isLFieldMapped){
						combo.LProfileID=inStream.readInt();
						combo.LColumn=inStream.readStringLE();
						if(versionCode>8){
							// The value column is length-prefixed here and read with
							// readString(len); a length of 0 leaves LVColumn null, and the query
							// then casts LColumn instead.
							short   lVColumnLen=inStream.readShortLE();
		            		 if(lVColumnLen == 0){
		            			 combo.LVColumn = null;
		            		 }else{
		            			 combo.LVColumn= inStream.readString(lVColumnLen);
		            		 }
						}
						combo.LNoOfMapingField=inStream.readShortLE();
						combo.LSourceColumn = new Vector<String>();
		        		combo.LTargetControl = new Vector<String>();
		        		combo.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, ["+columnName(combo.LColumn)+"]";

		        		if(versionCode > 8)
            			{
		        			if(combo.LVColumn != null)
		        				combo.LQuery = combo.LQuery + ",  CAST([" +columnName(combo.LVColumn)  + "] AS text) AS ["+columnName(combo.LVColumn)+"]";
		        			else
		        				combo.LQuery = combo.LQuery + ",  CAST([" +columnName(combo.LColumn)  + "] AS text) AS ["+columnName(combo.LColumn)+"]";
            			}
		        		
		        		for(int fCounter=0;fCounter<combo.LNoOfMapingField;fCounter++){
		        			String LookupFieldName=inStream.readStringLE();
		        			combo.LSourceColumn.add(LookupFieldName);
		        			combo.LQuery = combo.LQuery + ",[" + columnName(LookupFieldName) + "] ";
		        			combo.LTargetControl.add(inStream.readStringLE());
		        		}
					}
				}
				if(versionCode>6){
					combo.setNavigation(inStream.readShort() == 1);
				}
				if(versionCode > 10)
				{
					int sDataLen = inStream.readInt();										
					if(sDataLen > 0)
					{
						CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
						
						if(combo.version > 14 && combo.SourceType == 2)
						{
							// The runtime flag from the extension block overwrites the one read
							// for version 3 and above.
							combo.ComboRuntimeview  = tempBuffer.readShort();
							
							if(combo.ComboRuntimeview == 1)
							{
								int noOfCondition=tempBuffer.readShort();
								if(noOfCondition>0)
								{
									combo.LookupConditionInfo=new Vector<ComboRuntimeInfo>();
									for(int i=0;i<noOfCondition;i++)
									{
										ComboRuntimeInfo comboRunTimeInfo=new ComboRuntimeInfo();
										switch(tempBuffer.readShort())
										{
											case 1:
												comboRunTimeInfo.JoinOperator=" OR ";
												break;
											case 2:
												comboRunTimeInfo.JoinOperator=" AND ";
												break;
											default:
												comboRunTimeInfo.JoinOperator="";	
										}										
										comboRunTimeInfo.ConditionColumn=tempBuffer.readString();
										comboRunTimeInfo.ConditionOperator=tempBuffer.readString();
										comboRunTimeInfo.ConditionValueType=tempBuffer.readShort();
										comboRunTimeInfo.ConditionValue=tempBuffer.readString();
										
										combo.LookupConditionInfo.add(comboRunTimeInfo);
									}
								}
							}
						}
						
						if(isVersionAbove_22(versionCode))
						{										
							combo.HorzTextAlignment = tempBuffer.readShort();
                            combo.VertTextAlignment = tempBuffer.readShort();											
						}
						tempBuffer.skipRemainingBytes();
						tempBuffer.close();
						tempBuffer = null;
					}
				}
			}
		}
		catch(Exception e){
			logHandler.getInstance().appendLogEntry("<FrmHndlr.gComboInfo>" + e.toString());
		}
		return combo;
	}
	

	/**
	 * Check box reader: data column, caption, default, unchecked and checked values, disabled flag
	 * and two dwords, then events from version 4, a lookup mapping from version 5 and an extension
	 * block from version 11. Read errors are logged and whatever was built is returned, which is
	 * null if the failure came before construction.
	 */
	public static CheckBoxInfo getCheckBoxInfo(ControlInfo ctrlInfo, CDataInputStream dis, byte b3)
	{
		CheckBoxInfo checkbox = null;
		
		try
		{
			short DataColumnLen = dis.readShort();
			DataColumnLen = CSSUtilities.ShortToShort(DataColumnLen);
			byte[] tempByteData = new byte[DataColumnLen];
			dis.read(tempByteData, 0, DataColumnLen);
			String DataColumn = new String (tempByteData,"UTF-16LE");
			
			short CaptionLen = dis.readShort();
			CaptionLen = CSSUtilities.ShortToShort(CaptionLen);
			tempByteData = new byte[CaptionLen];
			dis.read(tempByteData, 0, CaptionLen);
			String CaptionText = new String (tempByteData,"UTF-16LE");
			
			short DefaultValueLen = dis.readShort();
			DefaultValueLen = CSSUtilities.ShortToShort(DefaultValueLen);
			tempByteData = new byte[DefaultValueLen];
			dis.read(tempByteData, 0, DefaultValueLen);
			String DefaultValue = new String (tempByteData,"UTF-16LE");
			
			// The stream holds the unchecked value before the checked one, while the constructor
			// call below lists CheckedValue first.
			short UnCheckedValueLen = dis.readShort();
			UnCheckedValueLen = CSSUtilities.ShortToShort(UnCheckedValueLen);
			tempByteData = new byte[UnCheckedValueLen];
			dis.read(tempByteData, 0, UnCheckedValueLen);
			String UnCheckedValue = new String (tempByteData,"UTF-16LE");
			
			short CheckedValueLen = dis.readShort();
			CheckedValueLen = CSSUtilities.ShortToShort(CheckedValueLen);
			tempByteData = new byte[CheckedValueLen];
			dis.read(tempByteData, 0, CheckedValueLen);
			String CheckedValue = new String (tempByteData,"UTF-16LE");
			
			short Disabled = dis.readShort();
			int RectDWORD = dis.readInt();
			int MarkDWORD = dis.readInt();
			
			checkbox = new CheckBoxInfo(ctrlInfo, DataColumn, CaptionText, DefaultValue, CheckedValue, UnCheckedValue,Disabled, RectDWORD, MarkDWORD);

			checkbox.version = b3;
			
			if(b3 > 3)
			{
				short noOfEvent = dis.readShort();
				for(int k = 0; k < noOfEvent; k++)
				{
					switch(dis.readShort())
					{
					case (1):
						{
							short macroLen = dis.readShort();
							byte[] tempByteData1 = new byte[macroLen];
							dis.read(tempByteData1, 0, macroLen);
							checkbox.GotFocusMacro = (new String(tempByteData1,"UTF-16LE")).toString();
							break;
						}
					case (2):
						{
							short macroLen = dis.readShort();
							byte[] tempByteData1 = new byte[macroLen];
							dis.read(tempByteData1, 0, macroLen);
							checkbox.LostFocusMacro = (new String(tempByteData1,"UTF-16LE")).toString();
							break;
						}
					case (3):
						{
							short macroLen = dis.readShort();
							byte[] tempByteData1 = new byte[macroLen];
							dis.read(tempByteData1, 0, macroLen);
							checkbox.ChangeValueMacro = (new String(tempByteData1,"UTF-16LE")).toString();
							break;
						}
					}
				}
			}
			
			if(b3 > 4)
			{
				int isLookup = dis.readShort();
				
				if (isLookup == 1)
					checkbox.isLFieldMapped = true;
				else
					checkbox.isLFieldMapped = false;
				
				
				if(checkbox.isLFieldMapped)
				{
					checkbox.LProfileID = dis.readInt();
            		
            		short   LookupCollumnNameLen = dis.readShort();
            		
            		LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
            		tempByteData = new byte[LookupCollumnNameLen];
            		dis.read(tempByteData, 0, LookupCollumnNameLen);
            		checkbox.LColumn = new String (tempByteData,"UTF-16LE");
            		
            		if(b3 > 8)
            		{
	            		LookupCollumnNameLen = dis.readShort();
	            		LookupCollumnNameLen = CSSUtilities.ShortToShort(LookupCollumnNameLen);
	            		tempByteData = new byte[LookupCollumnNameLen];
	            		dis.read(tempByteData, 0, LookupCollumnNameLen);
	            		checkbox.LVColumn = new String (tempByteData,"UTF-16LE");
	            		if(checkbox.LVColumn != null){
		            		if(checkbox.LVColumn.length() <= 0)
		            			checkbox.LVColumn = checkbox.LColumn; 
	            		}
            		}
            		
            		checkbox.LNoOfMapingField = dis.readShort();
            		
            		checkbox.LNoOfMapingField = CSSUtilities.ShortToShort(checkbox.LNoOfMapingField);
            		
            		checkbox.LSourceColumn = new Vector<String>();
            		checkbox.LTargetControl = new Vector<String>();
            		
            		checkbox.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(checkbox.LColumn) + "]";
            
            		if(b3 > 8)
            		{
            			// A missing or empty value column falls back to LColumn in the query.
            			if(checkbox.LVColumn != null && checkbox.LVColumn.length() > 0)
            				checkbox.LQuery = checkbox.LQuery + ", [" + columnName(checkbox.LVColumn)  + "]";
            			else
            				checkbox.LQuery = checkbox.LQuery + ", [" + columnName(checkbox.LColumn)  + "]";
            		}
            		
					for(int fCounter = 0; fCounter < checkbox.LNoOfMapingField; fCounter++)
					{
						short LookupCollumnNameLen1 = dis.readShort();
						LookupCollumnNameLen1 = CSSUtilities.ShortToShort(LookupCollumnNameLen1);
						tempByteData = new byte[LookupCollumnNameLen1];
						dis.read(tempByteData, 0, LookupCollumnNameLen1);
						String LookupFieldName = new String (tempByteData,"UTF-16LE");
						
						checkbox.LSourceColumn.add(LookupFieldName);
        				checkbox.LQuery += ",[" + columnName(LookupFieldName) + "] ";
	        			
	        			short LookupCollumnNameLen2 = dis.readShort();
	        			LookupCollumnNameLen2 = CSSUtilities.ShortToShort(LookupCollumnNameLen2);
	        			tempByteData = new byte[LookupCollumnNameLen2];
	        			dis.read(tempByteData, 0, LookupCollumnNameLen2);
	        			checkbox.LTargetControl.add(new String (tempByteData,"UTF-16LE"));
					}
					
				}			
				
			}
			if(b3 > 10)
			{
				int sDataLen = dis.readInt();										
				if(sDataLen > 0)
				{
					CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
					
					if(isVersionAbove_22(b3))
					{										
						checkbox.HorzTextAlignment = tempBuffer.readShort();
                        checkbox.VertTextAlignment = tempBuffer.readShort();											
					}
					tempBuffer.skipRemainingBytes();
					tempBuffer.close();
					tempBuffer = null;
				}
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry(new StringBuilder("FH.GCI: ").append(e.toString()).toString());
		}
		
		return checkbox;
	}
	
	/**
	 * Formula reader: formula text, a data column flag with the column present only when it is 1,
	 * and a read-only flag; events, lookup mapping and the extension block follow from version 4.
	 * Read errors are logged and the partial object is returned.
	 */
	public static FormulaInfo getFormulaInfo(ControlInfo ctrlInfo, CDataInputStream inStream,byte versionCode )
	{
	
		FormulaInfo formula = null;

		try
		{
			formula = new FormulaInfo(ctrlInfo);
			formula.version = versionCode;
			formula.Formula = inStream.readStringLE();
			formula.isDataColumn = inStream.readShort() == 1;
			formula.DataColumn ="";
			
			if(formula.isDataColumn){
			    formula.DataColumn = inStream.readStringLE();
			}
			
			formula.isReadOnly = (inStream.readShort() == 1);	
			
			if (versionCode > 3)
			{
				short noOfEvent = inStream.readShort();
				for (int k = 0; k < noOfEvent; k++)
				{
					short eventId = inStream.readShort();
					switch (eventId)
					{
					case (1):
						formula.GotFocusMacro = inStream.readString();
						break;
					case (2):
						formula.LostFocusMacro = inStream.readString();
						break;
					}
				}
				if (versionCode > 4)
				{
					formula.isLFieldMapped = (inStream.readShort() == 1);
					if (formula.isLFieldMapped)
					{
						formula.LProfileID = inStream.readInt();
						formula.LColumn = inStream.readStringLE();
						if (versionCode > 8)
						{
							formula.LVColumn = inStream.readStringLE();
							if (formula.LVColumn != null)
							{
								if (formula.LVColumn.length() <= 0)
									formula.LVColumn = formula.LColumn;
							}
						}
						formula.LNoOfMapingField = inStream.readShortLE();
						formula.LSourceColumn = new Vector<String>();
						formula.LTargetControl = new Vector<String>();
						formula.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(formula.LColumn) + "]";
						if (versionCode > 8)
						{
							if (formula.LVColumn != null && formula.LVColumn.length() > 0)
								formula.LQuery += ", [" + columnName(formula.LVColumn) + "]";
							else
								formula.LQuery += ", [" + columnName(formula.LColumn) + "]";
						}

						for (int fCounter = 0; fCounter < formula.LNoOfMapingField; fCounter++)
						{
							String LookupFieldName = inStream.readStringLE();
							formula.LSourceColumn.add(LookupFieldName);
							formula.LQuery += ",[" + columnName(LookupFieldName) + "] ";
							formula.LTargetControl.add(inStream.readStringLE());
						}
					}
				}
				if(versionCode > 10)
				{
					int sDataLen = inStream.readInt();										
					if(sDataLen > 0)
					{
						CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
						
						if(isVersionAbove_22(versionCode))
						{										
							 formula.HorzTextAlignment = tempBuffer.readShort();
                             formula.VertTextAlignment = tempBuffer.readShort();											
						}
						tempBuffer.skipRemainingBytes();
						tempBuffer.close();
						tempBuffer = null;
					}
				}
			}
		}	
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<Frm.Hndlr.gFrmlInfo>" + ": " + e.toString());
		}	
		return formula;
	}
	
	/**
	 * Location reader: data column, read-only when the short is non-zero, the location field code
	 * and one discarded short. Events, the lookup mapping, auto-update from version 7 and the
	 * extension block all require version 4 or above.
	 */
	public static LocationInfo getLocationInfo(ControlInfo ctrlInfo, CDataInputStream inStream, byte versionCode)
	{
		LocationInfo location = null;
		
		try
		{
			location = new LocationInfo(ctrlInfo);
			location.version = versionCode;
			location.DataColumn =	inStream.readStringLE();
			location.isReadOnly	= inStream.readShort() != 0;
			location.Location_Field	= inStream.readShort();
	
			inStream.readShort();
	
			if(versionCode > 3)
			{
			     short noOfEvent = inStream.readShort();
				
				for(int k = 0; k < noOfEvent; k++)
				{
					short eventId = inStream.readShort();
					switch(eventId)
					{
						case (1):
							location.GotFocusMacro = inStream.readString();
							break;
						case (2):
							location.LostFocusMacro = inStream.readString();
							break;	
					}
		  		}
		
				  if(versionCode > 4)
				  {
				  	location.isLFieldMapped = (inStream.readShort() == 1);
		   
					    if(location.isLFieldMapped)
					    {
						   location.LProfileID = inStream.readInt();
						   location.LColumn = inStream.readStringLE();
						  
						    if(versionCode > 8)
						    {
							    location.LVColumn = inStream.readStringLE();
							  
							    if(location.LVColumn != null)
							    {
							        if(location.LVColumn.length() <= 0)
                                        location.LVColumn = location.LColumn;
							    }
						    }
						    location.LNoOfMapingField = inStream.readShortLE();
						    location.LSourceColumn = new Vector<String>();
						    location.LTargetControl = new Vector<String>();
						    location.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(location.LColumn) + "]";
						  
						    if(versionCode > 8)
						    {
							    if(location.LVColumn != null && location.LVColumn.length() > 0)
								    location.LQuery += ", [" + columnName(location.LVColumn) + "]";
							    else
								    location.LQuery += ", [" + columnName(location.LColumn) + "]";
						    }
						    
						    for(int fCounter = 0; fCounter < location.LNoOfMapingField; fCounter++)
						    {
							    String LookupFieldName = inStream.readStringLE();
							    location.LSourceColumn.add(LookupFieldName);
							    location.LQuery += ",[" + columnName(LookupFieldName) + "] ";
							    location.LTargetControl.add(inStream.readStringLE());
						    }//End of for  Lookup Condition 
					    } //End of if(location.isLFieldMapped)
				   } //End of if version > 4
			
				    if(versionCode > 6)
					    location.setAutoUpdate(inStream.readShort());
				    
				    if(versionCode > 10)
					{
						int sDataLen = inStream.readInt();										
						if(sDataLen > 0)
						{
							CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
							
							if(isVersionAbove_22(versionCode))
							{										
								 location.HorzTextAlignment = tempBuffer.readShort();
                                 location.VertTextAlignment = tempBuffer.readShort();											
							}
							tempBuffer.skipRemainingBytes();
							tempBuffer.close();
							tempBuffer = null;
						}
					}
				    
	    	}// End of if versionCode > 3
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FrmHndlr.GLocInfo>" + e.toString());
		}
	
		return location;
	}
	
	/**
	 * Date and time reader: data column, format code, disabled when non-zero, and default text.
	 * From version 4 come events, a lookup mapping, a navigation flag from version 7, and an
	 * extension block whose first short, from version 18, is turned into the display format by
	 * getNewDateFormat.
	 */
	public static DateTimeInfo getDateTimeInfo(ControlInfo ctrlInfo, CDataInputStream inStream, byte versionCode)
	{
		DateTimeInfo datetime = null;
		try
		{
			datetime = new DateTimeInfo(ctrlInfo);
			datetime.version = versionCode;
			datetime.DataColumn	= inStream.readStringLE();
			datetime.DateTimeFormat	= inStream.readShort();
			datetime.isDisabled = inStream.readShort() != 0;
			datetime.DefaultValue = inStream.readString();
			if(versionCode > 3)
			{
				short noOfEvent = inStream.readShort();
				for(int k = 0; k < noOfEvent; k++)
				{
					short eventId = inStream.readShort();
					switch(eventId)
					{
						case (1):
							datetime.GotFocusMacro = inStream.readString();
							break;
						case (2):
							datetime.LostFocusMacro = inStream.readString();
							break;	
					}
		  		}
				
				if(versionCode > 4)
				{
					datetime.isLFieldMapped = (inStream.readShort()  == 1);
					if(datetime.isLFieldMapped)
					{
						datetime.LProfileID = inStream.readInt();
						datetime.LColumn = inStream.readStringLE();
						if(versionCode > 8)
						{
							datetime.LVColumn = inStream.readStringLE();
							
							if(datetime.LVColumn != null)
			                {
				                if(datetime.LVColumn.length() <= 0)
					                datetime.LVColumn = datetime.LColumn;
			                }
						}
						datetime.LNoOfMapingField = inStream.readShortLE();
						datetime.LSourceColumn = new Vector<String>();
						datetime.LTargetControl =  new Vector<String>();
						datetime.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, [" + columnName(datetime.LColumn) + "]";
						if(versionCode > 8)
			    		{
							if(datetime.LVColumn != null)
		        				datetime.LQuery += ", [" + columnName(datetime.LVColumn)  + "]";
		        			else
		        				datetime.LQuery += ", [" + columnName(datetime.LColumn)  + "]";
			    		}
						for(int fCounter = 0; fCounter < datetime.LNoOfMapingField; fCounter++)
						{
							String LookupFieldName = inStream.readStringLE();
							datetime.LSourceColumn.add(LookupFieldName);
							datetime.LQuery += ",[" + columnName(LookupFieldName) + "] ";
							datetime.LTargetControl.add(inStream.readStringLE());
						}
					}
				}
				// A navigation value of 1 turns navigation on.
				if(versionCode > 6)
					datetime.Navingation = inStream.readShort() == 1;
				
				if(versionCode > 10)
				{
					int sDataLen = inStream.readInt();										
					if(sDataLen > 0)
					{
						CBufferedInputStream tempBuffer = new CBufferedInputStream(inStream, sDataLen);
						
						if(versionCode > 17)
						{
							datetime.ViewingDateFormat = datetime.getNewDateFormat(tempBuffer.readShort());
						}
						tempBuffer.skipRemainingBytes();
						tempBuffer.close();
						tempBuffer = null;
					}
				}
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FrmHndlr.gDateInfo>" + e.toString());
		}
		return datetime;
	}
	
	/**
	 * Button reader. After caption, action text, disabled flag and back color, the action text
	 * decides which fields follow. Variables are reused across actions: NumGoToForm holds a target
	 * count or a URL or print mode, DestFormName holds form names or addresses, and Latitude and
	 * Longitude hold print settings for Print. Events from version 4 and an extension block from
	 * version 11 follow; read errors are logged and the partial button or null is returned.
	 */
	public static ButtonInfo getButtonInfo(ControlInfo ctrlInfo, CDataInputStream dis, byte b3)
	{
		ButtonInfo btn = null;
		
		try
		{
			String prefix = "";
			boolean findType = false;
			// search type of the find action
			short findOption = 0;
			
			short CaptionLen = dis.readShort();
			CaptionLen = CSSUtilities.ShortToShort(CaptionLen);
			byte[] tempByteData = new byte[CaptionLen];
			dis.read(tempByteData, 0, CaptionLen);
			String CaptionText = new String (tempByteData,"UTF-16LE");
		
			short ActionLen = dis.readShort();
			ActionLen = CSSUtilities.ShortToShort(ActionLen);
			tempByteData = new byte[ActionLen];
			dis.read(tempByteData, 0, ActionLen);
			String ActionText = new String (tempByteData,"UTF-16LE");
			
			short Disabled = dis.readShort();
			
			short R = dis.readShort();
			short G = dis.readShort();
			short B = dis.readShort();
			
			int BackColor = Color.rgb(R, G, B);
			short NumGoToForm = 0;
		
			String[] DestFormName = null;
		
			Vector<String>[] SrcFieldName = null;
			Vector<String>[] DestFieldName = null;
		
			Vector<String>[] JoinOperator = null;
			Vector<String>[] Operator = null;
			
			Vector<Boolean>[] isCloseCurrentForm = null;
			Vector<Short>[] GoToFormId = null;
			
			String DataColumn = null;
			String Longitude = null;
			String Latitude = null;
			
			// Each Go To Form target has a source field, a destination form and a destination
			// field. Up to version 8 the two fields form one "=" condition joined by AND. From
			// version 9 they are still read, which keeps the stream in step, but ignored, and a
			// counted condition list follows.
			if(ActionText.equals("Go To Form"))
			{
				NumGoToForm = CSSUtilities.ShortToShort(dis.readShort());
				DestFormName = new String [NumGoToForm];
	
				SrcFieldName = new Vector [NumGoToForm];
				DestFieldName = new Vector [NumGoToForm];
				
				JoinOperator = new Vector [NumGoToForm];
				Operator = new Vector [NumGoToForm];
				isCloseCurrentForm = new Vector[NumGoToForm];
				GoToFormId = new Vector[NumGoToForm];
				
				for(int j = 0; j < NumGoToForm; j++)
				{
					JoinOperator[j] = new Vector<String>();
					SrcFieldName[j] = new Vector<String>();
					Operator[j] = new Vector<String>();
					DestFieldName[j] = new Vector<String>();
					isCloseCurrentForm[j] = new Vector<Boolean>();
					GoToFormId[j] = new Vector<Short>();
					
					short SrcFieldNameLen = CSSUtilities.ShortToShort(dis.readShort());
					byte[] tempByteData1 = new byte[SrcFieldNameLen];
					dis.read(tempByteData1, 0, SrcFieldNameLen);
					// from version 9 on, the field mappings follow below
					if(b3<= 8)
						SrcFieldName[j].add(new String (tempByteData1,"UTF-16LE"));
						
					short DestFormNameLen = CSSUtilities.ShortToShort(dis.readShort());
					
					tempByteData1 = new byte[DestFormNameLen];
					dis.read(tempByteData1, 0, DestFormNameLen);
					
					DestFormName[j] = new String (tempByteData1,"UTF-16LE");
					
					short DestFieldNameLen = CSSUtilities.ShortToShort(dis.readShort());
					tempByteData1 = new byte[DestFieldNameLen];
					dis.read(tempByteData1, 0, DestFieldNameLen);
					
					if(b3<= 8)
					{
						DestFieldName[j].add(new String (tempByteData1,"UTF-16LE"));
						Operator[j].add("=");
						JoinOperator[j].add("AND"); 					
					}
					
					if(b3 > 8)
					{
						// Each condition holds a join flag (1 means OR, else AND), a source field,
						// operator text and a destination field. From version 16 a
						// close-current-form flag and a target form id follow.
						short noOfGoToFormField = dis.readShort();
						for(int k = 0; k < noOfGoToFormField ; k++){
							String joinOpr="AND";
							if(dis.readShort() == 1){
								joinOpr="OR";
							}
							JoinOperator[j].add(joinOpr);
							
							short FieldNameLen = dis.readShort();
							tempByteData1 = new byte[FieldNameLen];
							dis.read(tempByteData1, 0, FieldNameLen);
							SrcFieldName[j].add(new String (tempByteData1,"UTF-16LE"));
							
							FieldNameLen = dis.readShort();
							tempByteData1 = new byte[FieldNameLen];
							dis.read(tempByteData1, 0, FieldNameLen);
							Operator[j].add((new String (tempByteData1,"UTF-16LE")));
							
							FieldNameLen = dis.readShort();
							tempByteData1 = new byte[FieldNameLen];
							dis.read(tempByteData1, 0, FieldNameLen);
							DestFieldName[j].add(new String (tempByteData1,"UTF-16LE"));
							
						}
						
						if(b3 > 15){
							isCloseCurrentForm[j].add(dis.readShort() != 0);
							GoToFormId[j].add(dis.readShort());
						}
					}
				}
					
				
			}
			else if(ActionText.equals("Send SMS") || ActionText.equals("Send Email") || ActionText.equals("Phone Call") || ActionText.equals("Report"))
			{
				// These four actions carry a single data column.
				short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
				tempByteData = new byte[DataColumnLen];
				dis.read(tempByteData, 0, DataColumnLen);
				DataColumn = new String (tempByteData,"UTF-16LE");
			}
			else if(ActionText.equals("Find"))
			{
				// From version 8 a Find button carries a search option; 1 sets findType, and the
				// raw value is kept in Short_Arg_1.
				if(b3 > 7)
				{
					findOption = dis.readShort();
					if(findOption == 1)
						findType = true;
					else
						findType = false;
				}
			}
			else if(ActionText.equals("Go To URL"))
			{
				// Go To URL reads a data column, then from version 2 a mode in NumGoToForm
				// (default 1): mode 2 reads four strings and mode 3 one string into DestFormName,
				// and other modes read nothing. From version 8 a prefix follows.
				short DataColumnLen = dis.readShort();
				DataColumnLen = CSSUtilities.getInstance().ShortToShort(DataColumnLen);
				tempByteData = new byte[DataColumnLen];
				dis.read(tempByteData, 0, DataColumnLen);
				DataColumn = new String (tempByteData,"UTF-16LE");
				// internet settings
				NumGoToForm = 1;
				if(b3 > 1)
				{
					NumGoToForm = dis.readShort();
					if(NumGoToForm==2){
						// four addresses
						DestFormName = new String [4];
						for(int pCount = 0; pCount < 4; pCount++){
							DataColumnLen = dis.readShort();
							DataColumnLen = CSSUtilities.getInstance().ShortToShort(DataColumnLen);
							tempByteData = new byte[DataColumnLen];
							dis.read(tempByteData, 0, DataColumnLen);
							DestFormName[pCount] = new String (tempByteData,"UTF-16LE");
						}
						
					}else if(NumGoToForm==3){
						// web view setting for a file
						DestFormName = new String [1];
						DataColumnLen = dis.readShort();
						DataColumnLen = CSSUtilities.getInstance().ShortToShort(DataColumnLen);
						tempByteData = new byte[DataColumnLen];
						dis.read(tempByteData, 0, DataColumnLen);
						DestFormName[0] = new String (tempByteData,"UTF-16LE");
					}
				}
				if(b3 > 7)
				{
					short prefixLen = dis.readShort();
					tempByteData = new byte[prefixLen];
					dis.read(tempByteData, 0, prefixLen);
							
					prefix = new String (tempByteData,"UTF-16LE"); 
				}
			}
			else if(ActionText.equals("Go To Map"))
			{
				short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
				tempByteData = new byte[DataColumnLen];
				dis.read(tempByteData, 0, DataColumnLen);
				Latitude = new String (tempByteData,"UTF-16LE");
				
				DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
				tempByteData = new byte[DataColumnLen];
				dis.read(tempByteData, 0, DataColumnLen);
				Longitude = new String (tempByteData,"UTF-16LE");
			}
			else if(ActionText.equals("Print"))
			{
				// Print mode 2 adds a data column. The page size and scale-to-fit shorts are
				// stored as decimal text in Latitude and Longitude, so 3 becomes "3".
				NumGoToForm = dis.readShort();
				
				if(NumGoToForm == 2)
				{
					short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
					tempByteData = new byte[DataColumnLen];
					dis.read(tempByteData, 0, DataColumnLen);
					DataColumn = new String (tempByteData,"UTF-16LE");
				}
				
				// paper size and scale to fit
				short PageSize = dis.readShort();
				short ScaleToFit = dis.readShort();
				
				Latitude = "" + (int)PageSize;
				Longitude = "" + (int)ScaleToFit;
			}
		
			btn = new ButtonInfo(ctrlInfo,CaptionText,ActionText,Disabled,BackColor,NumGoToForm,SrcFieldName,DestFormName,DestFieldName,DataColumn, Longitude, Latitude, prefix);
			btn.isCloseCurrentForm = isCloseCurrentForm;
			btn.GoToFormId = GoToFormId;
			btn.Short_Arg_1 = findOption;
			
			// The printer action reads page width and height as text parsed to float, a dpi short,
			// an int tag count and that many tags. Tag 1 is text with bold, underline, character
			// size and value type, 2 a margin, 4 a line whose width is present only for line type
			// 1, and 6 a flag (0 sets it), a short and text. Other tag ids read nothing more but
			// are still added.
			if (ActionText.equals("Print BIXOLON"))
			{
				btn.prntInfo = new PrinterInfo();
				
				short pgWidthLen = dis.readShort();
				tempByteData = new byte[pgWidthLen];
				dis.read(tempByteData, 0, pgWidthLen);
				btn.prntInfo.PageWidth = Float.parseFloat(new String (tempByteData,"UTF-16LE"));
				
				short pgHeightLen = dis.readShort();
				tempByteData = new byte[pgHeightLen];
				dis.read(tempByteData, 0, pgHeightLen);
				btn.prntInfo.PageHeight = Float.parseFloat(new String (tempByteData,"UTF-16LE"));
				
				btn.prntInfo.Dpi = dis.readShort();
				btn.prntInfo.NoOfTags = dis.readInt();
				
				for(int nTag = 0; nTag < btn.prntInfo.NoOfTags; nTag++)
				{
					PrinterTagInfo pTagInfo = new PrinterTagInfo();
					
					pTagInfo.TagID = dis.readShort();
					switch(pTagInfo.TagID)
					{
					case 1:
						pTagInfo.IsBold = dis.readShort() == 1;
						pTagInfo.IsUnderLine = dis.readShort() == 1;
						pTagInfo.CharWidth = dis.readShort();
						pTagInfo.CharHeight = dis.readShort();
						pTagInfo.TextValueType = dis.readShort();
						pTagInfo.TextValueLen = dis.readInt();
						
						tempByteData = new byte[pTagInfo.TextValueLen];
						dis.read(tempByteData, 0, pTagInfo.TextValueLen);
						pTagInfo.Text = new String (tempByteData,"UTF-16LE");
						break;
					case 2:
						pTagInfo.MarginValue = dis.readShort();
						break;
					case 4:
						pTagInfo.LineStyle = dis.readShort();
						pTagInfo.LineThickNess = dis.readShort();
						pTagInfo.LineType = dis.readShort();
						if(pTagInfo.LineType == 1)
							pTagInfo.LineWidth = dis.readShort();
						break;
					case 6:
						pTagInfo.PT_bool_1 = dis.readShort() == 0;
						pTagInfo.PT_short_1 = dis.readShort();
						pTagInfo.Text = dis.readString();
						break;
					}
					
					btn.prntInfo.pTagInfo.add(pTagInfo);
				}
			}
			else if(btn.Action.equals("Sync"))
			{
				// Sync buttons add one short for the sync option type, read after construction and
				// before the events.
				SyncActionInfo syncAction = new SyncActionInfo();
				
				syncAction.SyncOptionType = dis.readShort();
				
				btn.syncAction = syncAction;
			}
			
			btn.findType = findType;
			btn.Operator = Operator;
			btn.JoinOperator = JoinOperator;
			
			btn.version = b3;
			
			// Event ids 1 to 4 all set FirstClickButtonMacro, so the last of them in the list
			// wins; id 5 sets SecondClickButtonMacro.
			if(b3 > 3)
			{
				short noOfEvent = dis.readShort();
                for(int k = 0; k < noOfEvent; k++)
                {
                    switch (dis.readShort())
    				{
					case (1) :
					case (2) :
					case (3) :
					case (4) :
    					{
    						short macroLen = dis.readShort();
    						byte[] tempByteData1 = new byte[macroLen];
    						dis.read(tempByteData1, 0, macroLen);
    						btn.FirstClickButtonMacro = (new String(tempByteData1,"UTF-16LE")).toString();
    						break;
    					}
    					case(5) :					
    					{
    						short macroLen = dis.readShort();
    						byte[] tempByteData1 = new byte[macroLen];
    						dis.read(tempByteData1, 0, macroLen);
    						btn.SecondClickButtonMacro = (new String(tempByteData1,"UTF-16LE")).toString();
    						break;
    					}
    				}
                }
			}
						
			if(b3 > 10)
			{
				int sDataLen = dis.readInt();
				if(sDataLen > 0)
				{
					CBufferedInputStream tempBuffer = new CBufferedInputStream(dis, sDataLen);
					
					// Extension fields depend on action and version: from 14 a Send Record e-mail,
					// from 16 a Report PDF type plus an e-mail when the type is non-zero, and from
					// 19 two Send Record strings or a Go To URL flag. Report is matched ignoring
					// case, the other actions exactly.
					if(b3 > 13)
					{
						// e-mail for send record
						if(btn.Action.equals("Send Record"))
							btn.EmailIdForSendRecord = tempBuffer.readString();
						
						if(b3 > 15){
							 if(btn.Action.equalsIgnoreCase("Report")){
								 btn.PDFType = tempBuffer.readShort();
					            	if (btn.PDFType != 0){
					            		btn.EmailIdForSendRecord = tempBuffer.readString();
					            	}
					            }
						}
						
						if(b3 > 18)
						{
							if(btn.Action.equals("Send Record"))
							{
								btn.String_Arg_1 = tempBuffer.readString();
								btn.String_Arg_2 = tempBuffer.readString();
							}
							else if(btn.Action.equals("Go To URL"))
							{
								btn.Bool_Arg_1 = tempBuffer.readShort() == 1;
							}
						}
						
					}
					
					// button type, alignment and logo
					if(b3 > 19)
					{
						// From version 20, button types 0 and 2 read alignments stored two lower
						// than the field values, so a stored 0 becomes 2. Types 1 and 2 read logo
						// quality and name, type 2 also an image position, and BtnLogoInfo is set
						// only for types 1 and 2.
						btn.ButtonType = (byte)tempBuffer.readShort();
						
						if(btn.ButtonType == 0 || btn.ButtonType == 2){
							btn.HorizontalAlign = (short) (tempBuffer.readShort() + 2);
							btn.VerticalAlign = (short) (tempBuffer.readShort() + 2);
						}		
						
							ButtonLogoInfo btnLogo = new ButtonLogoInfo();
							boolean isSaveLogoInfo = false;
							if(btn.ButtonType == 1 || btn.ButtonType == 2){
								btnLogo.ImageQuality = (byte) tempBuffer.readShort();
								btnLogo.LogoName = tempBuffer.readString();
								isSaveLogoInfo = true;
							}
							
							if(btn.ButtonType == 2){
								btnLogo.ImagePosition = (byte) tempBuffer.readShort();
							}
							if(isSaveLogoInfo){
								btn.BtnLogoInfo = btnLogo;
							}
							
					}
					if(b3 > 21){
						if(btn.Action.equals("Go To Form")){
							// From version 22, Go To Form buttons read one more short; 0 sets
							// IsOpenAsEmptyRecord.
							btn.IsOpenAsEmptyRecord = (tempBuffer.readShort() == 0);							
						}
					}
										
					tempBuffer.skipRemainingBytes();
					tempBuffer.close();
					tempBuffer = null;
				}
			}
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry(new StringBuilder("FH.GBI: ").append(e.toString()).toString());
		}
		
		return btn;
	}
	
	/**
	 * Grid reader: a column count, then name, header and width for each column. The extension
	 * block adds alignment and color per column from version 21, and from version 23 a show-index
	 * flag, an event list and unchecked and checked values per column. GridInfo is built before
	 * the try, so read errors return a partly filled object, while a constructor failure reaches
	 * the caller's catch.
	 */
	private static GridInfo getGridInfo(ControlInfo ctrlInfo,CDataInputStream dis,int formId, byte versionCode)
	{
		GridInfo gridInfo = new GridInfo(ctrlInfo, formId);
				
		try
		{			
			
			short NumOfGridCols = dis.readShort();
			for(int h = 0; h < NumOfGridCols; h++)
			{
				String ProfileFieldName = dis.readString();
				gridInfo.Columns.addElement(ProfileFieldName);
				
				String FieldHeader = dis.readString();
				gridInfo.Headers.addElement(FieldHeader);
				
			    // Widths arrive as shorts and are stored widened to int.
			    gridInfo.ColumnWidths.addElement((int)dis.readShort());
			    
			    
			}
			
			if(versionCode > 10)
			{
				int subDataLen = dis.readInt();
				
				if(subDataLen > 0)
				{
					CBufferedInputStream subBuffer = new CBufferedInputStream(dis, subDataLen);
					if(versionCode > 20)
					{
						// per column alignment and text color
						for(int iCol = 0; iCol < NumOfGridCols; iCol++)
						{
							int txtAlign = subBuffer.readShort();
							gridInfo.ColumnAlignments.add(txtAlign);
							
							short R = subBuffer.readShort();
							short G = subBuffer.readShort();
							short B = subBuffer.readShort();
							
							int textColor = Color.rgb(R, G, B);
							gridInfo.ColumnTextColors.add(textColor);
						}
					}
					
					if(isVersionAbove_22(versionCode))
					{
						gridInfo.IsShowIndex = subBuffer.readShort() == 1;
												
				        int noOfEvents = subBuffer.readShort();   
				        for(int i = 0; i < noOfEvents; i++)
				        {
				        	int _eId = subBuffer.readShort();
				        	// A macro name follows only when the flag is 1; a name for any event
				        	// id other than 1 is read and discarded.
				        	boolean isEvent = subBuffer.readShort()== 1?true:false;
							
				        	if(isEvent)
				        	{
				        		String macroName = subBuffer.readString();
								
								switch(_eId)
								{
									case 1:
										gridInfo.OnRecordSelection = macroName;
										break;
								}
				        	}
						}
				        
				        // Values are read for each counted column, unchecked first, then checked.
				        for(int iCol = 0; iCol < NumOfGridCols; iCol++)
						{												
				        	gridInfo.UncheckedValue.add(subBuffer.readString());
				        	gridInfo.CheckedValue.add(subBuffer.readString());
							
						}
					}
					subBuffer.skipRemainingBytes();
					subBuffer.close();
					subBuffer = null;
				}
			}			
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("FRH_GRD" + e.toString());
		}
		
		return gridInfo;
	}
	
	/**
	 * True for versions 23 and above; fields added in that version are read only when it holds.
	 */
	private static boolean isVersionAbove_22(int _version){
		return (_version > 22) ? true : false;
	}
	
	// a bracketed identifier ends at the first ']', so it cannot be part of the name
	private static String columnName(String name){
		// Example: "Qty]" becomes "Qty". A null name stays null and shows up as [null] once
		// concatenated into a query.
		return name == null ? null : name.replace("]", "");
	}
}
