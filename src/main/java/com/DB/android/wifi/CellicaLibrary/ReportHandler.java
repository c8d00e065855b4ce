/*
 * Turns binary report layouts into a ReportInfo whose tabs hold typed control descriptors, and
 * stores, loads, lists and deletes those objects as serialized blobs in the ReportInfo table.
 * saveReport reads the report header and input parameters from one byte array and inserts the
 * serialized object. saveNewTab then reads one tab per call from another array and appends it to
 * rInfo.Tabs, which saveReport creates; updateReportInfo writes the changed object back. Both
 * parsers read fields strictly in stream order, with length-prefixed UTF-16LE strings, so the body
 * that follows each control depends on its type code and version byte. A separate static stack of
 * Bundles records form jump targets.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class ReportHandler
{
	/**
	 * Control type codes. saveNewTab compares them with each control's ControlType after it passes
	 * through CSSUtilities.IntToInt, and the matching code decides which body fields follow in the
	 * stream.
	 */
	public static final int LABLE = 1;
	public static final int TEXTBOX = 2;
	public static final int CHECKBOX = 3;
	public static final int COMBOBOX = 4;
	public static final int BUTTON = 5;
	public static final int DATETIME = 6;
	public static final int RADIOBUTTON = 7;
	public static final int FORMULA = 8;
	public static final int CONDITIONAL = 9;
	public static final int SUBFORM = 10;
	public static final int GRID = 11;
	public static final int LOCATION = 12;
	public static final int IMAGE =13 ;
	public static final int CONTAINER =14;
	public static final int SHAPE=16;
	public static final int GRAPH=17;
	/**
	 * Private, so other classes cannot create an instance.
	 */
	private ReportHandler()
	{
		
	}
	/**
	 * Jump-target stack shared by every caller in the process. addJumpInfo creates it on first use
	 * and pushes onto the end, and getJumpInfo pops from the end, so the newest Bundle comes back
	 * first.
	 */
	static Vector<Bundle> JumpToForm = null;
	/**
	 * Empties the stack but keeps the Vector. It does nothing before the first addJumpInfo call,
	 * and errors are logged instead of thrown.
	 */
	public static void clearJumpInfo()
	{
		try
		{
			if(JumpToForm!=null)
			{
				JumpToForm.removeAllElements();
			}
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FH.CJI>" + e.toString());
		}
	}
	
	/**
	 * Appends bdl as given, creating the Vector the first time a Bundle is added.
	 */
	public static void addJumpInfo(Bundle bdl)
	{
		try
		{
			if(JumpToForm == null)
			{
				JumpToForm = new Vector<Bundle>();
			}
			JumpToForm.addElement(bdl);
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("<FH.AJI>" + e.toString());
		}
	}
	/**
	 * Removes and returns the most recently added Bundle. For example, after adding A and then B,
	 * successive calls return B, then A, then null.
	 */
	public static Bundle getJumpInfo()
	{
		Bundle bundle = null;
		try
		{
			if(JumpToForm!=null)
			{
				// On an empty stack size()-1 is -1, so remove throws; the catch below swallows it
				// and null is returned.
				bundle = JumpToForm.remove(JumpToForm.size() -1);
			}
		}
		catch (Exception e)
		{
			
		}
		return bundle;
	}
	/**
	 * Decodes one tab from formCodeInBytes and appends a TabInfo to rInfo.Tabs, which must already
	 * be non-null, as saveReport leaves it. The stream holds the tab ID, the title and a control
	 * count, then for each control a fixed header followed by a type-specific body. Every field
	 * must be read in order, because one skipped or extra read shifts all later fields. Any
	 * exception abandons the whole tab and prints the progress trail.
	 */
	public static void saveNewTab(ReportInfo rInfo, byte[] formCodeInBytes)
	{
		// Progress trail printed on failure: a '-' per control, then its type code and a letter at
		// each step. After a label and a text box it reads 'b-1-ab-2-ab', so the last marker shows
		// where parsing stopped.
		String logStr = "b";
		try
		{
			Vector<ControlInfo> Controls = new Vector<ControlInfo>();
			
			ByteArrayInputStream bais = new ByteArrayInputStream(formCodeInBytes);
			// CDataInputStream supplies the readStringLE, readShortLE and readString calls used
			// for lookup and prefix fields. It is also passed to getGraphInfo as a
			// DataInputStream, so it is a subtype of that class.
			CDataInputStream dis = new CDataInputStream(bais);
			int nTabID = dis.readInt();
		    short nTabTitleLen = dis.readShort();
		    // The title length is a byte count, not a character count. UTF-16LE uses two bytes per
		    // basic character, so a length of 10 gives a five-character title.
		    byte[] bytes = new byte[nTabTitleLen];
		    
		    
		    dis.read(bytes, 0, nTabTitleLen);
		    String TabTitle = new String(bytes, "UTF-16LE");
			// A count of zero skips the loop but still stores an empty tab.
			int nNumberOfControls = dis.readInt();
			for(int i=0;i<nNumberOfControls;i++)
			{
				logStr = logStr + "-";
				
				// Every control starts with the same header, in this order: position, size, font
				// size and style, text colour, visibility, font face, a parameter int, five
				// ignored ints, type, ID, not-null flag, conditional script, content type and
				// border flag.
				int X = dis.readInt();
				X = CSSUtilities.getInstance().IntToInt(X);
				int Y = dis.readInt();
				Y = CSSUtilities.getInstance().IntToInt(Y);
				int Width = dis.readInt();
				Width = CSSUtilities.getInstance().IntToInt(Width);
				int Height = dis.readInt();
				Height = CSSUtilities.getInstance().IntToInt(Height);
				// The font size kept is the IntToInt result plus 5.
				int FontSize = dis.readInt(); FontSize = CSSUtilities.getInstance().IntToInt(FontSize) + 5;
				int FontStyle = dis.readInt(); FontStyle = CSSUtilities.getInstance().IntToInt(FontStyle);
				short red = dis.readShort();
				short green = dis.readShort();
				short blue = dis.readShort();
				// Color.rgb combines the three shorts into one opaque colour int.
				int TextColor = Color.rgb(red, green, blue);
				short Visible = dis.readShort();
				short FontFaceType = dis.readShort();
				// Param1 packs extra bytes. Bits 16–23 become the version below, and bits 8–15 are
				// used by text boxes with content type 10.
				int Param1 = dis.readInt();
				// five further ints are present in the stream but not used
				dis.readInt();
				dis.readInt();
				dis.readInt();
				dis.readInt();
				dis.readInt();
				// Worked example: Param1 0x00010300 gives ver 1, so text boxes, formulas and
				// locations then read the lookup-mapping block. When ver is 0 that block is not in
				// the stream.
				byte ver = (byte) (Param1 >> 16);
				
				int ControlType = dis.readInt();
				ControlType = CSSUtilities.getInstance().IntToInt(ControlType);
				short ControlIDLen = dis.readShort();
				byte[] buffer = new byte[ControlIDLen];
				dis.read(buffer, 0, ControlIDLen);
				String ControlID = new String(buffer, "UTF-16LE");

				// allow is true only when the stored short is exactly 0; any other value leaves it
				// false.
				short NotNull = dis.readShort();
				boolean allow = false;
				if(NotNull==0)
				{
					allow = true;
				}
				
				// Each conditional-script length is read as a plain short, with no ShortToShort
				// step.
				short Len = dis.readShort();
				buffer = new byte[Len];
				dis.read(buffer, 0, Len);
				String ConditionalScript =  new String(buffer, "UTF-16LE");
				
				// ContentType picks optional extras in several cases: a timestamp for labels of
				// type 3, a prefix for text boxes of type 7, and a logo name for images of type 1.
				short ContentType = dis.readShort();
				short ShowBorder = dis.readShort();
				logStr += ControlType;
				logStr += "-";
				
				// The shared header goes into ctrlInfo, and each type case wraps it in its own
				// info object. nShowBorder is set separately because the constructor takes no
				// border argument.
				ControlInfo ctrlInfo = new ControlInfo(X, Y, Width, Height, FontSize, FontStyle, TextColor, Visible, FontFaceType, ControlType, ControlID, allow, ConditionalScript);
				ctrlInfo.nShowBorder = ShowBorder;
				
				// Each case reads only its own body. A type code with no case at this level, such
				// as 3, 6 or 9, reads no body, so the stream must not hold one for it.
				switch(ControlType)
				{
					case LABLE:
					{	
						logStr = logStr + "a";
						// Label body: caption, alignment, and a timestamp string only for content
						// type 3.
						short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
						buffer = new byte[CaptionLen];
						dis.read(buffer, 0, CaptionLen);
						String CaptionText = new String(buffer, "UTF-16LE");
						short Alignment = dis.readShort();
						String StrTimeStamp = null;
						// For every other content type, StrTimeStamp stays null and no extra bytes
						// are read.
						if( ContentType == 3)
						{
							short Length = dis.readShort();
							buffer = new byte[Length];
							dis.read(buffer, 0, Length);
							StrTimeStamp = new String(buffer, "UTF-16LE");
						}
						
						LabelInfo label = new LabelInfo(ctrlInfo, Alignment, CaptionText);
						label.StrTimeStamp = StrTimeStamp;
						label.ContentType = ContentType;
						Controls.addElement(label);
						logStr = logStr + "b";
						break;
					}

					case TEXTBOX:
					{	
						logStr = logStr + "a";
						TextBoxInfo textbox = new TextBoxInfo(ctrlInfo);
						// Text box body: data column, default value, read-only flag and alignment,
						// then the optional lookup block and the content-type extras.
						short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
						byte[] textBuffer = new byte[DataColumnLen];
						dis.read(textBuffer, 0, DataColumnLen);
						textbox.DataColumn = new String(textBuffer, "UTF-16LE");
						
						short DefaultValueLen = CSSUtilities.ShortToShort(dis.readShort());
						textBuffer = new byte[DefaultValueLen];
						dis.read(textBuffer, 0, DefaultValueLen);
						textbox.DefaultValue = new String(textBuffer, "UTF-16LE");
						
						// Only a stored 1 makes the box read-only; any other value leaves it
						// editable.
						textbox.isReadOnly = (dis.readShort() == 1 ? true : false);
						textbox.Alignment = dis.readShort();
						// Lookup block. It is read only when ver is at least 1, and its remaining
						// fields only when the flag short is 1. Those fields are the lookup
						// profile ID, lookup column, display column and mapping count, then a
						// source-column and target-control pair for each mapping.
						if(ver >= 1)
						{
							textbox.isLFieldMapped = (dis.readShort() == 1 ? true : false);
						
							if(textbox.isLFieldMapped)
							{
								textbox.LProfileID = dis.readInt();
								textbox.LColumn = dis.readStringLE();
								textbox.LVColumn = dis.readStringLE();
								
								// An empty display column falls back to the lookup column, so both
								// SELECT entries can then name the same column.
								if(textbox.LVColumn != null && textbox.LVColumn.length() <= 0)
								{
									textbox.LVColumn = textbox.LColumn;
								}
								
								// The mapping count is read with readShortLE, unlike the
								// big-endian-style readShort calls around it.
								textbox.LNoOfMapingField = dis.readShortLE();
								textbox.LSourceColumn = new Vector<String>();
								textbox.LTargetControl = new Vector<String>();
								// Builds the column list with every name passed through
								// quoteColumn. For example, LColumn Name, an empty LVColumn and
								// one mapping Code give SELECT wdbvpRecID as _id, wdbvpSource,
								// "Name", "Name","Code" with a trailing space.
								textbox.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, " + quoteColumn(textbox.LColumn) + ", " + quoteColumn(textbox.LVColumn);
								
								String LookupFieldName;
								
								// LSourceColumn and LTargetControl grow in step, so index i in
								// each describes the same mapping. Source names are read before
								// targets within each pair.
								for(int fCounter = 0; fCounter < textbox.LNoOfMapingField ; fCounter++)
								{
									LookupFieldName = dis.readStringLE();
									
									textbox.LSourceColumn.add(LookupFieldName);
									
									textbox.LQuery = textbox.LQuery + "," + quoteColumn(LookupFieldName) + " ";
									
									textbox.LTargetControl.add(dis.readStringLE());
								}
								
							}
						}
						
						if(ContentType == 10)
						{
							// For content type 10, bits 8–15 of Param1 go into Arg_Short_1; with
							// Param1 0x00010300 that gives 3.
							textbox.Arg_Short_1 = (byte) (Param1 >> 8);
						}
						if(ContentType == 7)
						{
							// Content type 7 adds a Prefix string read with
							// CDataInputStream.readString.
							textbox.Prefix = dis.readString();
						}
						// ContentType is set after the extras so the object carries the header
						// value unchanged.
						textbox.ContentType = ContentType;
						Controls.addElement(textbox);
						logStr = logStr + "b";
						break;
						
					}
					
					case BUTTON:
					{	
						logStr = logStr + "a";
					
						// Unlike the button case inside a sub-form, this case reads only caption,
						// action, disabled flag and background colour, with no action-specific
						// data.
						ButtonInfo btn = new ButtonInfo(ctrlInfo);
						short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
						byte[] textBuffer = new byte[CaptionLen];
						dis.read(textBuffer, 0, CaptionLen);
						btn.Caption = new String(textBuffer, "UTF-16LE");
						
						short ActionLen = CSSUtilities.ShortToShort(dis.readShort());
						textBuffer = new byte[ActionLen];
						dis.read(textBuffer, 0, ActionLen);
						btn.Action = new String(textBuffer, "UTF-16LE");
						// Disabled only when the short is exactly 1.
						btn.isDisabled = (dis.readShort() == 1 ? true : false);  
						
						red = dis.readShort();
						green = dis.readShort();
						blue = dis.readShort();
						// The three shorts reuse the red, green and blue locals from the header;
						// the text colour is already packed, so overwriting them is harmless.
						btn.BackgroundColor = Color.rgb(red, green, blue);
						
						Controls.addElement(btn);
						logStr = logStr + "b";
						
						break;
					}
					case RADIOBUTTON:
					{
						logStr = logStr + "a";
						short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
						byte[] textBuffer = new byte[CaptionLen];
						dis.read(textBuffer, 0, CaptionLen);
						String CaptionText = new String(textBuffer, "UTF-16LE");
						// The state, group name, disabled flag and two raw ints go to
						// RadioButtonInfo unchanged.
						short RadioButtonState = dis.readShort();
						
						short GroupNameLen = CSSUtilities.ShortToShort(dis.readShort());
						textBuffer = new byte[GroupNameLen];
						dis.read(textBuffer, 0, GroupNameLen);
						
						String GroupNameText = new String(textBuffer, "UTF-16LE");
						short Disabled = dis.readShort();
						int RectDWORD = dis.readInt();
						int MarkDWORD = dis.readInt();
								
						RadioButtonInfo radio = new RadioButtonInfo(ctrlInfo, CaptionText,GroupNameText,RadioButtonState,Disabled,RectDWORD,MarkDWORD);
						Controls.addElement(radio);
						
						logStr = logStr + "b";
						break;
					}
					case FORMULA:
					{	
						logStr = logStr + "a";
						short FormulaLen = CSSUtilities.ShortToShort(dis.readShort());
						
						byte[] textBuffer = new byte[FormulaLen];
						dis.read(textBuffer, 0, FormulaLen);
						String Formula = new String(textBuffer, "UTF-16LE");
						
						// The data-column string is present only when IsDataColumn is 1. Otherwise
						// DataColumn stays empty and no bytes are read for it.
						short IsDataColumn = dis.readShort();
						String DataColumn = "";
						if(IsDataColumn == 1)
						{
							short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());	
							textBuffer = new byte[DataColumnLen];
							dis.read(textBuffer, 0, DataColumnLen);
							DataColumn = new String(textBuffer, "UTF-16LE");	
						}
						boolean readonly;
						// Any nonzero value makes the formula read-only, whereas the text box
						// above needs exactly 1.
						readonly = (dis.readShort() == 0 ? false : true);
						FormulaInfo formula = new FormulaInfo(ctrlInfo,Formula,IsDataColumn,DataColumn,readonly);
						
						// Same lookup block as for text boxes, controlled by the same ver.
						if(ver >= 1)
						{
							formula.isLFieldMapped = (dis.readShort() == 1 ? true : false);
						
							if(formula.isLFieldMapped)
							{
								formula.LProfileID = dis.readInt();
								formula.LColumn = dis.readStringLE();
								formula.LVColumn = dis.readStringLE();
								
								if(formula.LVColumn != null && formula.LVColumn.length() <= 0)
								{
									formula.LVColumn = formula.LColumn;
								}
								
								formula.LNoOfMapingField = dis.readShortLE();
								
								formula.LSourceColumn = new Vector<String>();
								formula.LTargetControl = new Vector<String>();
								formula.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, " + quoteColumn(formula.LColumn) + ", " + quoteColumn(formula.LVColumn);
								
								String LookupFieldName;
								for(int fCounter = 0; fCounter < formula.LNoOfMapingField ; fCounter++)
								{
									LookupFieldName = dis.readStringLE();
									formula.LSourceColumn.add(LookupFieldName);
									formula.LQuery = formula.LQuery + "," + quoteColumn(LookupFieldName) + " ";
									formula.LTargetControl.add(dis.readStringLE());
								}
								
							}
						}
						
						Controls.addElement(formula);
						
						logStr = logStr + "b";
						break;
					}
					case SUBFORM:
					{
						logStr = logStr + "a";
						// Sub-form body: child profile ID, master and child link-field lists,
						// background colour, print option, then a nested control list. That list
						// repeats the header-and-body layout, and each nested control has its own
						// version byte.
						int ChildProfileID = dis.readInt();
						short LinkMasterFieldsLen = dis.readShort();
						byte[] textBuffer = new byte[LinkMasterFieldsLen];
						dis.read(textBuffer, 0, LinkMasterFieldsLen);
						String LinkMasterFields = new String(textBuffer, "UTF-16LE");
						Vector<String> linkMaster = new Vector<String>();
						// Splits on ';' but keeps only pieces followed by a separator. "A;B;"
						// gives [A, B], while "A;B" gives [A] and the trailing B is not added.
						while(LinkMasterFields.indexOf(';')!= -1)
						{
							int index = LinkMasterFields.indexOf(';');
							String tempString = LinkMasterFields.substring(0,index);
							LinkMasterFields = LinkMasterFields.substring(index+1); 
							linkMaster.addElement(tempString);
						}
						
						short LinkChildFieldsLen = dis.readShort();
						textBuffer = new byte[LinkChildFieldsLen];
						dis.read(textBuffer, 0, LinkChildFieldsLen);
						String LinkChildFields = new String(textBuffer, "UTF-16LE");
						Vector<String> linkChild = new Vector<String>();
						// Same split rule as for the master fields, so a list must end with ';' to
						// keep its last name.
						while(LinkChildFields.indexOf(';')!= -1)
						{
							int index = LinkChildFields.indexOf(';');
							String tempString = LinkChildFields.substring(0,index);
							LinkChildFields = LinkChildFields.substring(index+1); 
							linkChild.addElement(tempString);
						}
						
						logStr = logStr + "b";
						
						red = dis.readShort();
						green = dis.readShort();
						blue = dis.readShort();
						int BackgroundColor = Color.rgb(red, green, blue);

						short PrintOptionTypeShort = dis.readShort();
						// A stored 0 maps to true and any other value to false.
						boolean PrintOptionType =  (PrintOptionTypeShort == 0 ? true : false);
						
						logStr = logStr + "e";
						
						Vector<ControlInfo> SControls = new Vector<ControlInfo>();
						
						// The nested control count is read after the colour and print option; the
						// master and child lists come before it.
						int NumOfSubFormControl = dis.readInt();
						
						logStr = logStr + "f";
						
						// Nested controls use the same header as the outer loop but read their own
						// SParam1, so each carries its own subVer. The outer ver does not apply
						// inside.
						for(int kk=0;kk<NumOfSubFormControl;kk++)
						{
							// Nested controls are marked with '=' instead of '-' in the trail. A
							// sub-form holding one text box leaves '-10-abef=2=gh', which shows
							// whether a failure happened inside the sub-form.
							logStr = logStr + "=";
							
							int SX = dis.readInt();
							SX = CSSUtilities.getInstance().IntToInt(SX);
							int SY = dis.readInt();
							SY = CSSUtilities.getInstance().IntToInt(SY);
							int SWidth = dis.readInt();
							SWidth = CSSUtilities.getInstance().IntToInt(SWidth);
							int SHeight = dis.readInt();
							SHeight = CSSUtilities.getInstance().IntToInt(SHeight);
							// Same plus-5 adjustment as in the outer header.
							int SFontSize = dis.readInt(); SFontSize = CSSUtilities.getInstance().IntToInt(SFontSize) + 5;
							int SFontStyle = dis.readInt(); SFontStyle = CSSUtilities.getInstance().IntToInt(SFontStyle);
							red = dis.readShort();
							green = dis.readShort();
							blue = dis.readShort();
							int STextColor = Color.rgb(red, green, blue);
							short SVisible = dis.readShort();
							short SFontFaceType = dis.readShort();
							int SParam1 = dis.readInt();
							// five further ints are present in the stream but not used
							dis.readInt();
							dis.readInt();
							dis.readInt();
							dis.readInt();
							dis.readInt();
							// Bits 16–23 of this nested control's parameter, read the same way as
							// ver.
							byte subVer = (byte) (SParam1 >> 16);
							
							int SControlType = dis.readInt();
							SControlType = CSSUtilities.getInstance().IntToInt(SControlType);
							
							short SControlIDLen = dis.readShort();
							textBuffer = new byte[SControlIDLen];
							dis.read(textBuffer, 0, SControlIDLen);
							String SControlID = new String(textBuffer, "UTF-16LE");

							// Same not-null rule as the outer header: only 0 sets sallow.
							short sNotNull = dis.readShort();
							boolean sallow = false;
							if(sNotNull==0)
							{
								sallow = true;
							}
							
							short sLen = dis.readShort();
							textBuffer = new byte[sLen];
							dis.read(textBuffer, 0, sLen);
							String sConditionalScript =  new String(textBuffer, "UTF-16LE");
							
							short SContentType = dis.readShort();
							short SShowBorder = dis.readShort();
							
							logStr += SControlType;
							logStr += "=";
							
							ControlInfo SctrInfo = new ControlInfo(SX, SY, SWidth, SHeight, SFontSize, SFontStyle, STextColor, SVisible, SFontFaceType, SControlType, SControlID, sallow, sConditionalScript);
							SctrInfo.nShowBorder = SShowBorder;
							// This switch handles checkbox, date/time and conditional types that
							// the outer switch lacks. It has no case for images or nested
							// sub-forms, whose bodies would therefore not be read.
							switch(SControlType)
							{
							case LABLE:
							{	
								logStr = logStr + "a";
								short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[CaptionLen];
								dis.read(textBuffer, 0, CaptionLen);
								String CaptionText = new String(textBuffer, "UTF-16LE");
								short Alignment = dis.readShort();
								
								String StrTimeStamp = null;
								if( SContentType == 3)
								{
									short Length = dis.readShort();
									textBuffer = new byte[Length];
									dis.read(textBuffer, 0, Length);
									StrTimeStamp= new String(textBuffer, "UTF-16LE");
								}
								
								LabelInfo label = new LabelInfo(SctrInfo, Alignment, CaptionText);
								label.StrTimeStamp = StrTimeStamp;
								label.ContentType = SContentType;
								SControls.addElement(label);
								logStr = logStr + "b";
								break;
							}
							case TEXTBOX:
							{	
								logStr = logStr + "g";
								// The field order matches the outer text box case.
								short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
								
								textBuffer = new byte[DataColumnLen];
								
								dis.read(textBuffer, 0, DataColumnLen);
								
								String DataColumn = new String(textBuffer, "UTF-16LE");
								
								short DefaultValueLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[DefaultValueLen];
								dis.read(textBuffer, 0, DefaultValueLen);
								String DefaultValue = new String(textBuffer, "UTF-16LE");
								
								
								short ReadOnly = dis.readShort();
								short Alignment = dis.readShort();
								// This TextBoxInfo constructor takes the data column, default
								// value, read-only short, content type and alignment directly,
								// whereas the outer case sets fields one at a time.
								TextBoxInfo text = new TextBoxInfo(SctrInfo,DataColumn,DefaultValue,ReadOnly,SContentType,Alignment);
								
								// Lookup block controlled by this nested control's own subVer.
								if(subVer >= 1)
								{
									text.isLFieldMapped = (dis.readShort() == 1 ? true : false);
								
									if(text.isLFieldMapped)
									{
										text.LProfileID = dis.readInt();
										text.LColumn = dis.readStringLE();
										text.LVColumn = dis.readStringLE();
										
										if(text.LVColumn != null && text.LVColumn.length() <= 0)
										{
											text.LVColumn = text.LColumn;
										}
										
										text.LNoOfMapingField = dis.readShortLE();
										text.LSourceColumn = new Vector<String>();
										text.LTargetControl = new Vector<String>();
										text.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, " + quoteColumn(text.LColumn) + ", " + quoteColumn(text.LVColumn);
										
										String LookupFieldName;
										for(int fCounter = 0; fCounter < text.LNoOfMapingField ; fCounter++)
										{
											LookupFieldName = dis.readStringLE();
											text.LSourceColumn.add(LookupFieldName);
											text.LQuery = text.LQuery + "," + quoteColumn(LookupFieldName) + " ";
											text.LTargetControl.add(dis.readStringLE());
										}
										
									}
								}
								
								// The content type extras are the same as in the outer text box,
								// using SParam1 in place of Param1.
								if(SContentType == 10)
								{
									text.Arg_Short_1 = (byte) (SParam1 >> 8);
								}
								if(SContentType == 7)
								{
									text.Prefix = dis.readString();
								}
								
								text.ContentType = SContentType;
								
								SControls.addElement(text);
								logStr = logStr + "h";
								break;
								
							}
							// Five length-prefixed strings in this order: data column, caption,
							// default value, unchecked value, checked value. The constructor takes
							// the checked value before the unchecked one, the reverse of stream
							// order.
							case CHECKBOX:
							{
								logStr = logStr + "g";
								
								short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[DataColumnLen];
								dis.read(textBuffer, 0, DataColumnLen);
								String DataColumn = new String(textBuffer, "UTF-16LE");
								
								short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[CaptionLen];
								dis.read(textBuffer, 0, CaptionLen);
								String CaptionText = new String(textBuffer, "UTF-16LE");
								
								short DefaultValueLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[DefaultValueLen];
								dis.read(textBuffer, 0, DefaultValueLen);
								String DefaultValue = new String(textBuffer, "UTF-16LE");
								
								short UnCheckedValueLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[UnCheckedValueLen];
								dis.read(textBuffer, 0, UnCheckedValueLen);
								String UnCheckedValue =  new String(textBuffer, "UTF-16LE");
								
								short CheckedValueLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[CheckedValueLen];
								dis.read(textBuffer, 0, CheckedValueLen);
								String CheckedValue = new String(textBuffer, "UTF-16LE");
								
								short Disabled = dis.readShort();
								
								// Two raw ints follow the disabled flag and go to CheckBoxInfo
								// unchanged.
								int RectDWORD = dis.readInt();
								int MarkDWORD = dis.readInt();
								
								CheckBoxInfo box = new CheckBoxInfo(SctrInfo,DataColumn,CaptionText,DefaultValue,CheckedValue,UnCheckedValue,Disabled,RectDWORD,MarkDWORD);
								SControls.addElement(box);
								
								logStr = logStr + "h";
								break;
							}
							case BUTTON:
							{
								logStr = logStr + "g";
								
								short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[CaptionLen];
								dis.read(textBuffer, 0, CaptionLen);
								String CaptionText = new String(textBuffer, "UTF-16LE");
								
								short ActionLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[ActionLen];
								dis.read(textBuffer, 0, ActionLen);
								String ActionText = new String(textBuffer, "UTF-16LE");
								short Disabled = dis.readShort(); 
								red = dis.readShort();
								green = dis.readShort();
								blue = dis.readShort();
								int BackColor = Color.rgb(red, green, blue); 
								
								// Defaults kept for any action that sets nothing: count 0 and
								// every string or array null.
								short NumGoToForm = 0;
								String[] SrcFieldName = null;
								String[] DestFormName = null;
								String[] DestFieldName = null;
								String DataColumn = null;
								String Longitude = null, Latitude = null;
								short DataColumnLen;
								
								// The action text chooses the extra data. Comparison is exact and
								// case-sensitive, and an action text that matches none of these
								// branches reads nothing more.
								if( ActionText.equals("Go To Form") )
								{
									// The count is followed by that many triples of source field,
									// destination form and destination field. A count of 2 reads
									// six strings into three parallel arrays of length 2.
									NumGoToForm = CSSUtilities.ShortToShort(dis.readShort());
									SrcFieldName = new String[NumGoToForm];
									DestFormName = new String[NumGoToForm];
									DestFieldName = new String[NumGoToForm];
									for(int j=0;j<NumGoToForm;j++)
									{
										short SrcFieldNameLen = CSSUtilities.ShortToShort(dis.readShort());
										textBuffer = new byte[SrcFieldNameLen];
										dis.read(textBuffer, 0, SrcFieldNameLen);
										SrcFieldName[j] = new String(textBuffer, "UTF-16LE");
										
										short DestFormNameLen = CSSUtilities.ShortToShort(dis.readShort());
										textBuffer = new byte[DestFormNameLen];
										dis.read(textBuffer, 0, DestFormNameLen);
										DestFormName[j] = new String(textBuffer, "UTF-16LE");
										
										short DestFieldNameLen = CSSUtilities.ShortToShort(dis.readShort());
										textBuffer = new byte[DestFieldNameLen];
										dis.read(textBuffer, 0, DestFieldNameLen);
										DestFieldName[j] = new String(textBuffer, "UTF-16LE");
									}
								}				
						 		else if( ActionText.equals("Send SMS") || ActionText.equals("Send Email") || ActionText.equals("Phone Call") )
						 		{
						 			DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
									textBuffer = new byte[DataColumnLen];
									dis.read(textBuffer, 0, DataColumnLen);
									DataColumn = new String(textBuffer, "UTF-16LE");
						 		}
						 		else if ( ActionText.equals("Go To URL") )
						 		{
						 			DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
									textBuffer = new byte[DataColumnLen];
									dis.read(textBuffer, 0, DataColumnLen);
									DataColumn = new String(textBuffer, "UTF-16LE");
									// NumGoToForm is reused as a mode here. It is 1 by default and
									// replaced by a stream short when b3 exceeds 1; mode 2 then
									// reads four strings into DestFormName, mode 3 reads one, and
									// any other mode reads none.
									NumGoToForm = 1;
									
									// Same byte as subVer: bits 16–23 of SParam1.
									byte b3 = (byte) (SParam1 >> 16);
									if(b3 > 1)
									{
										NumGoToForm = dis.readShort();
										
										if(NumGoToForm == 2)
										{
											DestFormName = new String[4];
											for(int pCount = 0; pCount < 4; pCount++)
											{
												DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
												textBuffer = new byte[DataColumnLen];
												dis.read(textBuffer, 0, DataColumnLen);
												DestFormName[pCount] = new String(textBuffer, "UTF-16LE");
											}
										}
										else if(NumGoToForm == 3)
										{
											DestFormName = new String[1];
											DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
											textBuffer = new byte[DataColumnLen];
											dis.read(textBuffer, 0, DataColumnLen);
											DestFormName[0] = new String(textBuffer, "UTF-16LE");
										}
									}
						 		}
						 		else if ( ActionText.equals("Go To Map") )
						 		{
						 			// Latitude comes first in the stream, then longitude.
						 			DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
									textBuffer = new byte[DataColumnLen];
									dis.read(textBuffer, 0, DataColumnLen);
									Latitude = new String(textBuffer, "UTF-16LE");
									
									DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
									textBuffer = new byte[DataColumnLen];
									dis.read(textBuffer, 0, DataColumnLen);
									Longitude = new String(textBuffer, "UTF-16LE");
						 		}
						 		else if( ActionText.equals("Print") )
						 		{
						 			// Print reuses these fields. A mode short goes into
						 			// NumGoToForm, a data column is read only for mode 2, and then
						 			// page-size and scale-to-fit shorts are read.
						 			NumGoToForm = dis.readShort();
						 			if(NumGoToForm == 2)
						 			{
						 				DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
										textBuffer = new byte[DataColumnLen];
										dis.read(textBuffer, 0, DataColumnLen);
										DataColumn = new String(textBuffer, "UTF-16LE");
						 			}
						 			
						 			short PageSize = dis.readShort();
						 			short ScaleToFit = dis.readShort();
						 			
						 			// Stored as decimal text in the map fields, so a page size of
						 			// 3 becomes "3".
						 			Latitude =  PageSize + "";
						 			Longitude = ScaleToFit + "";
						 		}
						 		
								// Fields the chosen action did not set stay null, and NumGoToForm
								// stays 0 unless the action assigned it.
								ButtonInfo btn = new ButtonInfo(SctrInfo,CaptionText,ActionText,Disabled,BackColor,NumGoToForm,
																		SrcFieldName,DestFormName,DestFieldName,DataColumn,Longitude,Latitude);
								SControls.addElement(btn);
								
								logStr = logStr + "h";
								break;
							}
							case DATETIME:
							{
								logStr = logStr + "g";
								
								short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[DataColumnLen];
								dis.read(textBuffer, 0, DataColumnLen);
								String DataColumn = new String(textBuffer, "UTF-16LE");
								
								// The order is data column, format, disabled flag, then default
								// value. The default value's length is used as read, without
								// ShortToShort.
								short DateTimeFormat = dis.readShort();
								short Disabled = dis.readShort();
								short DefaultValueLen = dis.readShort();
								
								textBuffer = new byte[DefaultValueLen];
								dis.read(textBuffer, 0, DefaultValueLen);
								String DefaultValue =  new String(textBuffer, "UTF-16LE");
								DateTimeInfo datetime = new DateTimeInfo(SctrInfo,DataColumn,Disabled,DateTimeFormat,DefaultValue);
								SControls.addElement(datetime);
								
								logStr = logStr + "h";
								break;
							}
							case RADIOBUTTON:
							{									
								logStr = logStr + "g";
								short CaptionLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[CaptionLen];
								dis.read(textBuffer, 0, CaptionLen);
								String CaptionText = new String(textBuffer, "UTF-16LE");
								short RadioButtonState = dis.readShort();
								
								short GroupNameLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[GroupNameLen];
								dis.read(textBuffer, 0, GroupNameLen);
								String GroupNameText = new String(textBuffer, "UTF-16LE");
								short Disabled = dis.readShort();
								int RectDWORD = dis.readInt();
								int MarkDWORD = dis.readInt();
										
								RadioButtonInfo radio = new RadioButtonInfo(SctrInfo,CaptionText,GroupNameText,RadioButtonState,Disabled,RectDWORD,MarkDWORD);
								SControls.addElement(radio);
								
								logStr = logStr + "h";
								break;
							}
							case FORMULA:
							{
								logStr = logStr + "g";
								
								short FormulaLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[FormulaLen];
								dis.read(textBuffer, 0, FormulaLen);
								String Formula = new String(textBuffer, "UTF-16LE");
								short IsDataColumn = dis.readShort();
								String DataColumn = "";
								if(IsDataColumn == 1)
								{
									short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());	
									textBuffer = new byte[DataColumnLen];
									dis.read(textBuffer, 0, DataColumnLen);
									DataColumn = new String(textBuffer, "UTF-16LE");
								}
								boolean readonly;
								// Any nonzero value makes the formula read-only.
								if(dis.readShort() == 0)
									readonly = false;
								else
									readonly = true;
								
								FormulaInfo formula = new FormulaInfo(SctrInfo,Formula,IsDataColumn,DataColumn,readonly);
								
								// Lookup block, read the same way as for nested text boxes.
								if(subVer >= 1)
								{
									formula.isLFieldMapped = (dis.readShort() == 1 ? true : false);
								
									if(formula.isLFieldMapped)
									{
										formula.LProfileID = dis.readInt();
										formula.LColumn = dis.readStringLE();
										formula.LVColumn = dis.readStringLE();
										
										if(formula.LVColumn != null && formula.LVColumn.length() <= 0)
										{
											formula.LVColumn = formula.LColumn;
										}
										
										formula.LNoOfMapingField = dis.readShortLE();
										formula.LSourceColumn = new Vector<String>();
										formula.LTargetControl = new Vector<String>();
										formula.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, " + quoteColumn(formula.LColumn) + ", " + quoteColumn(formula.LVColumn);
										
										String LookupFieldName;
										for(int fCounter = 0; fCounter < formula.LNoOfMapingField ; fCounter++)
										{
											LookupFieldName = dis.readStringLE();
											formula.LSourceColumn.add(LookupFieldName);
											formula.LQuery = formula.LQuery + "," + quoteColumn(LookupFieldName) + " ";
											formula.LTargetControl.add(dis.readStringLE());
										}
										
									}
								}
								
								SControls.addElement(formula);
								logStr = logStr + "h";
								break;
							}
							case CONDITIONAL:
							{
								logStr = logStr + "g";
								
								// Same layout as a formula, but with no lookup block after it.
								short FormulaLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[FormulaLen];
								dis.read(textBuffer, 0, FormulaLen);
								String Formula = new String(textBuffer, "UTF-16LE");
								short IsDataColumn = dis.readShort();
								String DataColumn = "";
								if(IsDataColumn == 1)
								{
									short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());	
									textBuffer = new byte[DataColumnLen];
									dis.read(textBuffer, 0, DataColumnLen);
									DataColumn = new String(textBuffer, "UTF-16LE");
								}
								boolean readonly;
								if(dis.readShort() == 0)
									readonly = false;
								else
									readonly = true;
								
								ConditionalInfo tempcond = new ConditionalInfo(SctrInfo,Formula,IsDataColumn,DataColumn,readonly);						
								SControls.addElement(tempcond);
								
								logStr = logStr + "h";
								break;
							}
							
							case GRID:
							{					
								logStr = logStr + "g";
								
								// A failure in the grid body is logged under GRD_PARSE, and
								// parsing continues with the next control from wherever the stream
								// stopped.
								try
								{
									short NumOfGridCols = dis.readShort();
									
									Vector<String> GridColumnNames = new Vector<String>();
									Vector<String> GridHeaderNames = new Vector<String>();
									Vector<Integer> GridColumnWidths = new Vector<Integer>();
									
									// For each column: field name, header text and width. The two
									// strings have length prefixes and the width is a single
									// short.
									for(int h = 0; h < NumOfGridCols; h++)
									{
										short ProfileFieldNameLen = dis.readShort();
										textBuffer = new byte[ProfileFieldNameLen];
										dis.read(textBuffer, 0, ProfileFieldNameLen);
										String ProfileFieldName = new String(textBuffer, "UTF-16LE");
										GridColumnNames.addElement(ProfileFieldName);
										
										short FieldHeaderLen = dis.readShort();
										textBuffer = new byte[FieldHeaderLen];
										dis.read(textBuffer, 0, FieldHeaderLen);
										String FieldHeader = new String(textBuffer, "UTF-16LE");
										GridHeaderNames.addElement(FieldHeader);
										
										short ColumnWidth = dis.readShort();
										GridColumnWidths.addElement(new Integer(ColumnWidth));
									}
									
									// GridInfo also receives rInfo.ReportID as it stands while the
									// tab is parsed.
									GridInfo grid = new GridInfo(SctrInfo,NumOfGridCols,GridColumnNames,GridHeaderNames,GridColumnWidths,rInfo.ReportID);
									SControls.addElement(grid);
									
								}
								catch(Exception e)
								{
									logHandler.getInstance().appendLogEntry("<GRD_PARSE>" + e.toString());
								}
								
								logStr = logStr + "h";
								break;
							}
							
							case LOCATION:
							{
								// Location body: data column, read-only flag, location field, one
								// discarded short, then the optional lookup block.
								short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
								textBuffer = new byte[DataColumnLen];
								dis.read(textBuffer, 0, DataColumnLen);
								String DataColumn = new String(textBuffer, "UTF-16LE");
								
								boolean readonly;
								if(dis.readShort() == 0)
									readonly = false;
								else
									readonly = true;
								
								short LocationField = dis.readShort();
								// Read only to move past that short in the stream.
								dis.readShort();
								
								LocationInfo location = new LocationInfo(SctrInfo,DataColumn,LocationField,readonly);
								
								// Lookup block controlled by this nested control's own subVer.
								if(subVer >= 1)
								{
									location.isLFieldMapped = (dis.readShort() == 1 ? true : false);
								
									if(location.isLFieldMapped)
									{
										location.LProfileID = dis.readInt();
										location.LColumn = dis.readStringLE();
										location.LVColumn = dis.readStringLE();
										
										if(location.LVColumn != null && location.LVColumn.length() <= 0)
										{
											location.LVColumn = location.LColumn;
										}
										
										location.LNoOfMapingField = dis.readShortLE();
										location.LSourceColumn = new Vector<String>();
										location.LTargetControl = new Vector<String>();
										location.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, " + quoteColumn(location.LColumn) + ", " + quoteColumn(location.LVColumn);
										
										String LookupFieldName;
										for(int fCounter = 0; fCounter < location.LNoOfMapingField ; fCounter++)
										{
											LookupFieldName = dis.readStringLE();
											location.LSourceColumn.add(LookupFieldName);
											location.LQuery = location.LQuery + "," + quoteColumn(LookupFieldName) + " ";
											location.LTargetControl.add(dis.readStringLE());
										}
									}
								}
								SControls.addElement(location);
								
								break;
							}
							
							case CONTAINER:
							{					
								// The container's length is used as read, without ShortToShort.
								short DataColumnLen = dis.readShort();
								textBuffer = new byte[DataColumnLen];
								dis.read(textBuffer, 0, DataColumnLen);
								String DataColumn = new String(textBuffer, "UTF-16LE");
								
								// The container keeps its content type from the header together
								// with the data column.
								ContainerInfo container = new ContainerInfo(SctrInfo,SContentType,DataColumn);
								
								SControls.addElement(container);
								break;
							}
							
							case SHAPE:
							{	
								logStr = logStr + "a";
								ShapeInfo shape = new ShapeInfo(SctrInfo);
								// Shape body: type, border colour, border style and thickness,
								// then type-specific data.
								short ShapeType = dis.readShort();
								shape.ShapeType = ShapeType;
								// These locals start at defaults, but only values actually read
								// from the stream are copied into shape.
								short BorderType = 0,LineType = 1,Radius = 15;
								shape.BorderColor = Color.WHITE;
								
								red = dis.readShort();
								green = dis.readShort();
								blue = dis.readShort();
								shape.BorderColor = Color.rgb(red, green, blue);
								
								BorderType = dis.readShort();
								shape.BorderStyle = BorderType;
								shape.BorderThickness = dis.readShort();
								
								// Type 1 adds a line type and type 4 adds a radius. A type 4 shape
								// therefore reads its radius before the fill data below.
								switch(ShapeType)
								{
									case 1:
										LineType = dis.readShort();
										shape.LineType = LineType;
										
										break;
									case 4:
										Radius = dis.readShort();
										shape.Radius = Radius;
										
										break;
									default:
										break;
								}
								
								// Types 2, 3 and 4 add a fill flag. Only a flag of 1 fills the
								// shape and reads a fill colour; any other value reads no colour.
								switch(ShapeType)
								{
									case 2:
									case 3:
									case 4:
									
										short filltype = dis.readShort();
										if (filltype==1)
										{
											shape.isFill=true;
										}
										else
										{
											shape.isFill=false;
										}
										if(shape.isFill==true)
										{
												shape.FillColor = Color.WHITE;
												
												red = dis.readShort();
												green = dis.readShort();
												blue = dis.readShort();
												shape.FillColor = Color.rgb(red, green, blue);
												
										}
										break;
								}
								
								SControls.addElement(shape);
								logStr = logStr + "b";
								break;
							}
							
							case GRAPH:
							{
								// getGraphInfo reads the graph body from the same stream. If it
								// fails midway it returns a partly filled object, which is still
								// added.
								GraphInfo gInfo = getGraphInfo(SctrInfo, dis);
								SControls.addElement(gInfo);
								break;
							}
								
							}
						}
						
						
						// Three nulls are passed for constructor arguments this stream does not
						// supply; the nested controls and background colour follow them.
						SubFormInfo subform = new SubFormInfo(ctrlInfo,ChildProfileID, linkMaster, linkChild,null,null,null,SControls,BackgroundColor);
						subform.SubReportPrintMode = PrintOptionType;
						Controls.addElement(subform);
						logStr = logStr + "j";
						
						break;
					}
					
					// At this level every column also gets Gravity.CENTER alignment and
					// Color.BLACK text colour in separate lists, because the stream carries no
					// such values.
					case GRID:
					{					
						logStr = logStr + "a";
						
						try
						{
							short NumOfGridCols = dis.readShort();
							
							Vector<String> GridColumnNames = new Vector<String>();
							Vector<String> GridHeaderNames = new Vector<String>();
							Vector<Integer> GridColumnWidths= new Vector<Integer>();
							Vector<Integer> GridColumnAlignments = new Vector<Integer>();
							Vector<Integer> GridColumnTextColors = new Vector<Integer>();
							
							for(int h = 0; h < NumOfGridCols; h++)
							{
								short ProfileFieldNameLen = dis.readShort();
								byte[] textBuffer = new byte[ProfileFieldNameLen];
								dis.read(textBuffer, 0, ProfileFieldNameLen);
								String ProfileFieldName = new String(textBuffer, "UTF-16LE");
								GridColumnNames.addElement(ProfileFieldName);
								
								short FieldHeaderLen = dis.readShort();
								textBuffer = new byte[FieldHeaderLen];
								dis.read(textBuffer, 0, FieldHeaderLen);
								String FieldHeader = new String(textBuffer, "UTF-16LE");
								GridHeaderNames.addElement(FieldHeader);
								
								// The width short is widened to int before it is boxed into the
								// list.
								GridColumnWidths.addElement((int)dis.readShort());
								GridColumnAlignments.addElement(Gravity.CENTER);
								GridColumnTextColors.add(Color.BLACK);
							}
							
							GridInfo grid = new GridInfo(ctrlInfo,NumOfGridCols,GridColumnNames,GridHeaderNames,GridColumnWidths,rInfo.ReportID);
							Controls.addElement(grid);
							
						}
						catch(Exception e)
						{
							logHandler.getInstance().appendLogEntry("<GRD_PARSE>" + e.toString());
						}
						
						logStr = logStr + "b";
						break;
					}
					case LOCATION:
					{
						// Same location layout and lookup rules as the nested case, controlled by
						// the outer ver.
						short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
						byte[] textBuffer = new byte[DataColumnLen];
						dis.read(textBuffer, 0, DataColumnLen);
						String DataColumn = new String(textBuffer, "UTF-16LE");
						
						boolean readonly;
						if(dis.readShort() == 0)
							readonly = false;
						else
							readonly = true;
						
						short LocationField = dis.readShort();
						// Read only to move past that short in the stream.
						dis.readShort();
						
						LocationInfo location = new LocationInfo(ctrlInfo,DataColumn,LocationField,readonly);
						
						if(ver >= 1)
						{
							location.isLFieldMapped = (dis.readShort() == 1 ? true : false);
						
							if(location.isLFieldMapped)
							{
								location.LProfileID = dis.readInt();
								location.LColumn = dis.readStringLE();
								location.LVColumn = dis.readStringLE();
								
								if(location.LVColumn != null && location.LVColumn.length() <= 0)
								{
									location.LVColumn = location.LColumn;
								}
								
								location.LNoOfMapingField = dis.readShortLE();
								location.LSourceColumn = new Vector<String>();
								location.LTargetControl = new Vector<String>();
								location.LQuery = "SELECT wdbvpRecID as _id, wdbvpSource, " + quoteColumn(location.LColumn) + ", " + quoteColumn(location.LVColumn);
								
								String LookupFieldName;
								for(int fCounter = 0; fCounter < location.LNoOfMapingField ; fCounter++)
								{
									LookupFieldName = dis.readStringLE();
									location.LSourceColumn.add(LookupFieldName);
									location.LQuery = location.LQuery + "," + quoteColumn(LookupFieldName) + " ";
									location.LTargetControl.add(dis.readStringLE());
								}
							}
						}
						Controls.addElement(location);
						
						break;
					}
					case IMAGE:
					{					
						// Image body: data column, then a logo name only for content type 1.
						short DataColumnLen = CSSUtilities.ShortToShort(dis.readShort());
						byte[] textBuffer = new byte[DataColumnLen];
						dis.read(textBuffer, 0, DataColumnLen);
						String DataColumn = new String(textBuffer, "UTF-16LE");
						
						ImageInfo image = new ImageInfo(ctrlInfo,DataColumn,ContentType);
						
						if(ContentType == 1)
						{
							short logoNameLen = dis.readShort();
							textBuffer = new byte[logoNameLen];
							dis.read(textBuffer, 0, logoNameLen);
							image.logoName = new String(textBuffer, "UTF-16LE");
						}
						
						
						Controls.addElement(image);
						break;
					}
					case CONTAINER:
					{					
						// The length is used as read, without ShortToShort, matching the nested
						// container.
						short DataColumnLen = dis.readShort();
						byte[] textBuffer = new byte[DataColumnLen];
						dis.read(textBuffer, 0, DataColumnLen);
						String DataColumn = new String(textBuffer, "UTF-16LE");
						
						ContainerInfo container = new ContainerInfo(ctrlInfo,ContentType,DataColumn);
						Controls.addElement(container);
						break;
					}
					
					case SHAPE:
					{	
						logStr = logStr + "a";
						// Same field order as the nested shape case, but written straight into the
						// shape fields.
						ShapeInfo shape = new ShapeInfo(ctrlInfo);
						shape.ShapeType = dis.readShort();
						shape.BorderColor = Color.WHITE;
						
						red = dis.readShort();
						green = dis.readShort();
						blue = dis.readShort();
						shape.BorderColor = Color.rgb(red, green, blue);
						
						shape.BorderStyle = dis.readShort();
						shape.BorderThickness = dis.readShort();
						
						// Type 1 reads a line type and type 4 a radius, before any fill data.
						switch(shape.ShapeType)
						{
							case 1:
								shape.LineType = dis.readShort();
								break;
							case 4:
								shape.Radius = dis.readShort();
								break;
							default:
								break;
						}
						
						// Types 2, 3 and 4 read a fill flag; only a flag of 1 reads the fill
						// colour as well.
						switch(shape.ShapeType)
						{
							case 2:
							case 3:
							case 4:
							
								short filltype = dis.readShort();
								if (filltype==1)
								{
									shape.isFill=true;
								}
								else
								{
									shape.isFill=false;
								}
								if(shape.isFill==true)
								{
										shape.FillColor = Color.WHITE;
										
										red = dis.readShort();
										green = dis.readShort();
										blue = dis.readShort();
										shape.FillColor = Color.rgb(red, green, blue);
								}
								break;
						}
						
						Controls.addElement(shape);
						logStr = logStr + "b";
						break;
					}
					
					case GRAPH:
					{
						GraphInfo gInfo = getGraphInfo(ctrlInfo, dis);
						Controls.addElement(gInfo);
						break;
					}
						
				}
			}
			
			// TabInfo gets the declared count, which can exceed Controls.size() when a type adds
			// nothing or a grid fails to parse.
			TabInfo tabinfo = new TabInfo(nNumberOfControls, Controls);
			tabinfo.TabID = nTabID;
			tabinfo.Title = TabTitle;
			// The tab is appended only after every control has been parsed, so a failure anywhere
			// leaves rInfo.Tabs unchanged.
			rInfo.Tabs.add(tabinfo);
			
			dis.close();
			bais.close();
			
		}
		catch (Exception e)
		{
			// Failure is only printed with the trail; the caller receives no return value or
			// exception.
			System.out.println("<RH.SNT><" + logStr + ">:" + e);
			
		}
	}
	/**
	 * Serializes rInfo with CSSUtilities.ObjectToByteArray and overwrites ReportInfoObject in the
	 * row with its ReportID. Returns false when serialization gives null or anything throws, and
	 * true otherwise.
	 */
	public static boolean updateReportInfo(ReportInfo rInfo)
	{
		boolean z = false;
		try
		{
			byte[] data = CSSUtilities.ObjectToByteArray(rInfo);
			if(data!=null)
			{
				ContentValues rowValues = new ContentValues();
				rowValues.put("ReportInfoObject", data);
				DatabaseHandler.getInstance().UpdateRow("ReportInfo", rowValues, " ReportID = " + rInfo.ReportID, 0);
				z = true;
			}
		}
		catch (Exception e)
		{
			System.out.println("ReportHandler.updateReportInfo : Exception : " + e);
		}
		
		return z;
	}
	
	/**
	 * Loads the stored blob for the numeric ID and deserializes it. Returns null when no blob
	 * comes back or on any error, which is logged.
	 */
	public static ReportInfo getReportInfo(int ReportID)
	{
		try
		{
			byte[] data = DatabaseHandler.getInstance().getSingleBlob("select ReportInfoObject from ReportInfo where ReportID = " + ReportID,0);
			if (data != null)
			{
				return (ReportInfo) CSSUtilities.ByteArrayToObject(data);
			}
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("ReportHandler.getReportInfo<1> : Exception : " + e);
		}
		return null;
	}
	
	/**
	 * Single quotes in the title are doubled before it goes into the SQL literal, so it's becomes
	 * 'it''s'. String.valueOf turns a null title into the text null.
	 */
	public static ReportInfo getReportInfo(String ReportTitle)
	{
		try
		{
			byte[] data = DatabaseHandler.getInstance().getSingleBlob("select ReportInfoObject from ReportInfo where ReportTitle = '" + String.valueOf(ReportTitle).replace("'", "''") + "'",0);
			if (data != null)
			{
				return (ReportInfo) CSSUtilities.ByteArrayToObject(data);
			}
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("ReportHandler.getReportInfo<2>: Exception : " + e);
		}
		return null;
	}
	/**
	 * Creates the table if needed, then deletes the row for the given ID; errors are logged.
	 */
	public static void deleteReport(int nReportID)
	{
		try
		{
			DBProfileHandler.createReportInfoTableIfNotExist();
			DatabaseHandler.getInstance().execSQL("delete from ReportInfo Where ReportID = " + nReportID,0);
		}
		catch(Exception exp)
		{
			logHandler.getInstance().appendLogEntry("ReportHandler.deleteReport() : " + exp.toString());
		}
	}
	
	/**
	 * Parses the report header from FormInfoInBytes into rInfo, then inserts one ReportInfo row
	 * with the ID, title, serialized object and profile ID. Tabs starts empty, so tabs added later
	 * by saveNewTab reach the stored row only when updateReportInfo writes the object again.
	 * Returns 1 once parsing and serialization succeed, even if the insert failed and was logged,
	 * and -1 when an earlier step threw.
	 */
	public static int saveReport(ReportInfo rInfo, byte[] FormInfoInBytes)
	{
		int z = -1;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(FormInfoInBytes);
			// A plain DataInputStream, so every number here is read big-endian and no LE helpers
			// are available.
			DataInputStream dis = new DataInputStream(bais);
			
			rInfo.Version = dis.readShort();
		    // The title length is a byte count, as in saveNewTab.
		    int Len = dis.readShort();
		    byte[] bytes = new byte[Len];
		    dis.read(bytes, 0, Len);
		    rInfo.Title = new String(bytes, "UTF-16LE");
		    rInfo.Tabs = new Vector<TabInfo>();
		    // Password is reset to empty whatever the object held before.
		    rInfo.Password = "";
			rInfo.Height = dis.readInt();
			rInfo.Width = dis.readInt();
			rInfo.FontSize = dis.readShort();
			// The three colour shorts are read as red, green and blue in that order, because Java
			// evaluates arguments from left to right.
			rInfo.Background = Color.rgb(dis.readShort(), dis.readShort(), dis.readShort());
			rInfo.Orientation = dis.readShort();
			rInfo.PageSize = dis.readShort();
			
			rInfo.InputParameters = new Vector<InputParameterInfo>();
			
			rInfo.NumOfInputParam = dis.readShort();
			// NumOfRuntimeInputParam is recounted from zero by the loop below.
			rInfo.NumOfRuntimeInputParam = 0;
			for(int k=0;k<rInfo.NumOfInputParam;k++)
			{
				InputParameterInfo ipInfo = new InputParameterInfo();
				
				// Each parameter holds a JOP short, the field name, an operator, then one value,
				// or two values for operator 7.
				ipInfo.JOP = dis.readShort();
				
				Len = dis.readShort();
				byte[] buffer = new byte[Len];
				dis.read(buffer, 0, Len);
				ipInfo.FieldName = new String(buffer, "UTF-16LE");
				ipInfo.Operator = dis.readShort();
				ipInfo.Values = new Vector<IPValueInfo>();
				
				// The operator decides how many values follow. Each value is a type short and a
				// length-prefixed string.
				switch(ipInfo.Operator)
				{
				case 7:
				{
					// this operator carries two values
					IPValueInfo value = null;
					for(int i=0;i<2;i++)
					{
						value = new IPValueInfo();
						value.ValueType = dis.readShort();
						
						Len = dis.readShort();
						buffer = new byte[Len];
						dis.read(buffer, 0, Len);
						value.Value = new String(buffer, "UTF-16LE");
						// A value of exactly "?" marks a run-time parameter and is counted. One
						// operator-7 parameter with values ? and 10, plus another parameter with
						// ?, gives a count of 2.
						if(value.Value.equals("?"))
						{
							rInfo.NumOfRuntimeInputParam = rInfo.NumOfRuntimeInputParam + 1; 
						}
						ipInfo.Values.add(value);
					}
					
					break;	
				}
				default:
				{
					IPValueInfo value = new  IPValueInfo();
					value.ValueType = dis.readShort();
					
					Len = dis.readShort(); 
					byte[] buffer1 = new byte[Len]; 
					dis.read(buffer1, 0, Len); 
					value.Value = new String(buffer1, "UTF-16LE");
					
					// Same run-time count rule as for operator 7.
					if(value.Value.equals("?")) 
					{
						rInfo.NumOfRuntimeInputParam = rInfo.NumOfRuntimeInputParam + 1; 
					}
					ipInfo.Values.add(value);
				}
					break;
				}
				
				rInfo.InputParameters.add(ipInfo);
			}
			// The PDF size is read last and only when four bytes remain, so streams without it are
			// still accepted.
			readPdfSize(rInfo, dis);
			
			DBProfileHandler.createReportInfoTableIfNotExist();
			// Serialized after the header and parameters are filled, so the stored blob has an
			// empty Tabs list.
			bytes = CSSUtilities.ObjectToByteArray(rInfo);
			ContentValues rowValues = new ContentValues();
			rowValues.put("ReportID", rInfo.ReportID);
			rowValues.put("ReportTitle", rInfo.Title);
			rowValues.put("ReportInfoObject", bytes);
			rowValues.put("ProfileID", rInfo.ProfileID);
			try
			{
				// Insert failures are logged under a FormHandler tag, and the method still goes on
				// to return 1.
				DatabaseHandler.getInstance().InsertRow("ReportInfo", rowValues,0);
			}
			catch(Exception exp)
			{
				logHandler.getInstance().appendLogEntry("FormHandler.SaveForm() : " + exp.toString());
			}
			dis.close();
			bais.close();
			z = 1;
		} 
		catch (Exception e)
		{
			System.out.println("Exception : " + e);
		}
		return z;
	}
	
	private static String quoteColumn(String name)
	{
		// Wraps a column name in double quotes and doubles any inner double quote, so a"b becomes
		// "a""b". A null name becomes "null" through String.valueOf.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	
	// Bytes of the packed int, high to low: height tenths, height, width tenths, width
	private static void readPdfSize(ReportInfo rInfo, DataInputStream dis)
	{
		try
		{
			// The stream is read only when at least four bytes are available; otherwise rInfo
			// keeps its current PDF fields.
			if (dis.available() >= 4)
			{
				int pdfSize = dis.readInt();
				// Splits the int into its four bytes from high to low. Bytes are signed, so a byte
				// of 128 or more counts as negative.
				Byte[] arr = new Byte[]
				        { (byte)(pdfSize >> 24), (byte)(pdfSize >> 16), (byte)(pdfSize >> 8), (byte)pdfSize };
				  rInfo.PdfHeight = arr[1].byteValue();
			      // Example: bytes 05 0B 03 08 give a height of 11 + 5/10 = 11.5 and a width of 8
			      // + 3/10 = 8.3.
			      rInfo.PdfHeight = rInfo.PdfHeight + (arr[0].floatValue()/ 10);
			      rInfo.PdfWidth  = arr[3].byteValue();
			      rInfo.PdfWidth = rInfo.PdfWidth + (arr[2].floatValue() / 10);
			      
			      rInfo.IsUsePdfSize = true;
			      // A dimension at or below zero, such as a zero byte with zero tenths, turns the
			      // custom size off.
			      if (rInfo.PdfHeight <= 0 || rInfo.PdfWidth <= 0)
			    	  rInfo.IsUsePdfSize = false;
			}
		  }
		  catch (Exception ex)
		  {
			  logHandler.getInstance().appendErrorLog("RPT_HND", ex);
		  }
	}
	
	/**
	 * Returns the value from getSingleValue, or an empty string if it throws; the exception is not
	 * logged.
	 */
	public static String getReportTitle(int ReportID)
	{
		String ReportTitle = "";
		try
		{
			DBProfileHandler.createReportInfoTableIfNotExist();
			ReportTitle = DatabaseHandler.getInstance().getSingleValue("select ReportTitle from ReportInfo where ReportID = " + ReportID,0);
		}
		catch (Exception e)
		{
			
		}
		return ReportTitle;
	}
	
	/**
	 * Returns 0 on any failure, including a value that Integer.parseInt rejects.
	 */
	public static int getReportID(String ReportTitle)
	{
		int ReportID = 0;
		try
		{
			DBProfileHandler.createReportInfoTableIfNotExist();
			// Single quotes are doubled the same way as in getReportInfo(String).
			String strID = DatabaseHandler.getInstance().getSingleValue("select ReportID from ReportInfo where ReportTitle = '" + String.valueOf(ReportTitle).replace("'", "''") + "'",0);
			ReportID = Integer.parseInt(strID);
		}
		catch (Exception e)
		{
			System.out.println("ReportHandler.getReportID : Exception : " + e);
		}
		return ReportID;
	}
	
	/**
	 * Returns every title in cursor order. Returns null if the query throws before the array is
	 * created, and leaves later slots null if a failure happens during the loop.
	 */
	public static String[] getReportNames()
	{
		String[] FormNames = null;
		try
		{
			DBProfileHandler.createReportInfoTableIfNotExist();
			Cursor c = DatabaseHandler.getInstance().rawQuery("Select ReportTitle from ReportInfo",0);
			// The array is sized from getCount, so the loop fills each slot exactly once.
			FormNames = new String[c.getCount()];
			c.moveToFirst();
			int i=0;
			while(!c.isAfterLast())
			{
				FormNames[i] = c.getString(0);
				i++;
				c.moveToNext();
			}
			c.close();
		}
		catch (Exception e)
		{
			logHandler.getInstance().appendLogEntry("ReportHandler.getReportNames : Exception : " + e);
		}
		
		return FormNames;
	}
	
	/**
	 * Deletes every report whose ID exceeds 1; rows with ID 1 or lower are kept.
	 */
	public void removeAllReports()
	{
		try
		{
			DBProfileHandler.createReportInfoTableIfNotExist();
			DatabaseHandler.getInstance().execSQL("delete from ReportInfo where ReportID > 1",0);
		}
		catch(Exception exp)
		{
			logHandler.getInstance().appendLogEntry("ReportHandler.removeAllReports() : " + exp.toString());
		}
	}
	/**
	 * True when getReportTitle returns a non-empty title. Its empty-string fallback on failure
	 * therefore reads as not existing.
	 */
	public static boolean isReportExist(int ReportID)
	{
        DBProfileHandler.createReportInfoTableIfNotExist();
        return (getReportTitle(ReportID).length() > 0 );
	}
	
	/**
	 * Reads a graph body: type, X column, Y column, then compare data chosen by type. On error it
	 * logs and returns the object built so far, which is null only when the GraphInfo constructor
	 * itself threw.
	 */
	public static GraphInfo getGraphInfo(ControlInfo ctrlInfo,DataInputStream dis) {
		GraphInfo gInfo = null;
		try {
			gInfo = new GraphInfo(ctrlInfo);
			gInfo.graphType = dis.readShort();

			short xColumnLen = dis.readShort();
			// Both column lengths pass through ShortToShort before they size the buffers.
			xColumnLen = CSSUtilities.ShortToShort(xColumnLen);
			byte[] bytes = new byte[xColumnLen];
			dis.read(bytes, 0, xColumnLen);
			gInfo.xColumn = new String(bytes, "UTF-16LE");

			short yColumnLen = dis.readShort();
			yColumnLen = CSSUtilities.ShortToShort(yColumnLen);
			bytes = new byte[yColumnLen];
			dis.read(bytes, 0, yColumnLen);
			gInfo.yColumn = new String(bytes, "UTF-16LE");

			// Types 1, 3 and 4 carry one compare column, types 5 and 6 carry a list, and any other
			// type reads nothing more.
			switch (gInfo.graphType)
			{
				case 1:
				case 3:
				case 4:
					short cmprColLen = dis.readShort();
					cmprColLen = CSSUtilities.ShortToShort(cmprColLen);
					byte[] buffer = new byte[cmprColLen];
					dis.read(buffer, 0, cmprColLen);
					gInfo.cmprColumn = new String(buffer, "UTF-16LE");
					break;

				case 5:
				case 6:
					// number of compare columns, then each column name with its length
					short NumOfCmprCol = dis.readShort();
					NumOfCmprCol = CSSUtilities.ShortToShort(NumOfCmprCol);

					// A count of 2 reads two length-prefixed names, in order, into cmprColumns.
					for (int j = 0; j < NumOfCmprCol; j++)
					{
						short SrcFieldNameLen = dis.readShort();
						SrcFieldNameLen = CSSUtilities.ShortToShort(SrcFieldNameLen);

						buffer = new byte[SrcFieldNameLen];
						dis.read(buffer, 0, SrcFieldNameLen);
						gInfo.cmprColumns.add(new String(buffer, "UTF-16LE"));
					}
					// RecComplete is called only for list-type graphs, after every name has been
					// added.
					gInfo.RecComplete();
					break;
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("FH.GGI " + e.toString());
		}
		return gInfo;
	}
}
