package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

/**
 * Button control settings: caption, action and the action's targets. The fields up to
 * destColumnName are part of stored form blobs, so their names and types must stay as they are.
 */
public class ButtonInfo extends ControlInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int BackgroundColor;
	public int Index1;
	public int Index2;
	public int Index3;
	public boolean isDisabled;
	public short noGoToForm;
	public String Action;
	public String Caption;
	public String DataColumn;
	public String LatitudeColumn;
	public String LongitudeColumn;
	public String[] sourceColumnName;
	public String[] destFormName;
	public String[] destColumnName;

	/**
	 * Per destination form of "Go To Form": the mapped source fields, operators, join operators
	 * and destination fields, kept index-aligned.
	 */
	public Vector<String>[] SrcFieldName;
	public Vector<String>[] DestFieldName;
	public Vector<String>[] Operator;
	public Vector<String>[] JoinOperator;
	public Vector<Boolean>[] isCloseCurrentForm;
	public Vector<Short>[] GoToFormId;
	public String Prefix;

	public boolean findType;
	public short Short_Arg_1;
	public boolean Bool_Arg_1;
	public String String_Arg_1;
	public String String_Arg_2;
	public String EmailIdForSendRecord;
	public short PDFType;
	/**
	 * 0 text, 1 logo, 2 text and logo.
	 */
	public byte ButtonType;
	public short HorizontalAlign;
	public short VerticalAlign;
	public ButtonLogoInfo BtnLogoInfo;
	public boolean IsOpenAsEmptyRecord;
	public String FirstClickButtonMacro;
	public String SecondClickButtonMacro;
	public PrinterInfo prntInfo;
	public SyncActionInfo syncAction;
	public byte version;

	/**
	 * Fills only the ControlInfo part.
	 */
	public ButtonInfo(ControlInfo info)
	{
		super(info);
	}

	/**
	 * Report form of a button. Only disabled == 1 disables it.
	 */
	public ButtonInfo(ControlInfo info, String caption, String action, short disabled, int backColor, short numGoToForm,
			String[] srcFieldName, String[] destFormName, String[] destFieldName, String dataColumn, String longitude, String latitude)
	{
		super(info);
		setCommon(caption, action, disabled, backColor, numGoToForm, destFormName, dataColumn, longitude, latitude);
		this.sourceColumnName = srcFieldName;
		this.destColumnName = destFieldName;
	}

	/**
	 * Form form of a button: each destination of "Go To Form" maps a list of fields.
	 */
	public ButtonInfo(ControlInfo info, String caption, String action, short disabled, int backColor, short numGoToForm,
			Vector<String>[] srcFieldName, String[] destFormName, Vector<String>[] destFieldName, String dataColumn, String longitude, String latitude, String prefix)
	{
		super(info);
		setCommon(caption, action, disabled, backColor, numGoToForm, destFormName, dataColumn, longitude, latitude);
		this.SrcFieldName = srcFieldName;
		this.DestFieldName = destFieldName;
		this.Prefix = prefix;
	}

	private void setCommon(String caption, String action, short disabled, int backColor, short numGoToForm,
			String[] destFormName, String dataColumn, String longitude, String latitude)
	{
		this.Caption = caption;
		this.Action = action;
		if(disabled == 1)
			this.isDisabled = true;
		else
			this.isDisabled = false;
		this.BackgroundColor = backColor;
		this.noGoToForm = numGoToForm;
		this.destFormName = destFormName;
		this.DataColumn = dataColumn;
		this.LongitudeColumn = longitude;
		this.LatitudeColumn = latitude;
	}
}
