/*
 * Holds the layout, font, visibility, data and script attributes of one form control, serializable
 * as a whole. The full constructor takes each attribute directly, while the copy constructor,
 * which ContainerInfo and DateTimeInfo call through super, copies them from another instance.
 * getTextAlignment turns the stored alignment codes into an Android Gravity value.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.view.Gravity;

import java.io.Serializable;

public class ControlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

public ControlInfo(int _X, int _Y, int _Width, int _Height, int _FontSize, int _FontStyle, int _TextColor, short _isVisible, short _FontFaceType, int _ControlType, String _ControlID, boolean _AllowNull, String _ConditionalScript){
	
	this.X				= _X;	
	this.Y				= _Y;
	this.Width			= _Width;
	this.Height			= _Height;
	this.FontSize		= _FontSize;
	this.FontStyle		= _FontStyle;
	this.TextColor		= _TextColor;	

	// Only the value 1 makes the control visible.
	if(_isVisible==1)
		this.isVisible=true;
	else
		this.isVisible=false;

	this.FontFaceType	= _FontFaceType;
	this.ControlType	= _ControlType;
	this.ControlID		= _ControlID;
	this.AllowNull      = _AllowNull;
	// OCAllowNull starts equal to AllowNull; nShowBorder, Index and both alignment fields keep
	// their default 0.
	this.OCAllowNull    = _AllowNull;
	this.ConditionalScript = _ConditionalScript;

}

/**
 * Copies the common attributes of _Parent, nShowBorder included; Index and both text alignment
 * fields are not copied and stay 0.
 */
public ControlInfo(ControlInfo _Parent)
{
	this.X					= _Parent.X;
	this.Y					= _Parent.Y;
	this.Width				= _Parent.Width;
	this.Height				= _Parent.Height;
	this.FontSize			= _Parent.FontSize;
	this.FontStyle			= _Parent.FontStyle;
	this.TextColor			= _Parent.TextColor;
	this.isVisible			= _Parent.isVisible;
	this.FontFaceType		= _Parent.FontFaceType;
	this.ControlType		= _Parent.ControlType;
	this.ControlID			= _Parent.ControlID;
	this.OCAllowNull    	= this.AllowNull    = _Parent.AllowNull;
	this.ConditionalScript	= _Parent.ConditionalScript;
	this.nShowBorder		= _Parent.nShowBorder;

}

public int X;
public int Y;
public int Width;
public int Height;
public int FontSize;
public int FontStyle;
public int TextColor;
public int Index;
public boolean isVisible;
public short FontFaceType;
public int ControlType;
public String ControlID;
public boolean AllowNull;
public boolean OCAllowNull;
public String ConditionalScript;

public int nShowBorder;
public int HorzTextAlignment;
public int VertTextAlignment;



/**
 * Below script version 22 this returns CENTER_VERTICAL | LEFT. From 22 on, codes 0, 1 and 2 map to
 * left, center and right, and to top, center and bottom; other codes keep LEFT or CENTER_VERTICAL.
 * For example, horizontal 2 with vertical 0 gives RIGHT | TOP.
 */
public int getTextAlignment(int _ScriptVer)
{
	int nConstant = -1;
		nConstant = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		
		if(_ScriptVer > 21)
		{
			int nHorz = Gravity.LEFT;
			int nVert = Gravity.CENTER_VERTICAL;
			
			switch(HorzTextAlignment)
			{
				case 0:	nHorz = Gravity.LEFT;
						break;
				case 1: nHorz = Gravity.CENTER_HORIZONTAL;
						break;
				case 2: nHorz = Gravity.RIGHT;
						break;
			}
			
			switch(VertTextAlignment)
			{
				case 0:	nVert = Gravity.TOP;
						break;
				case 1: nVert = Gravity.CENTER_VERTICAL;
						break;
				case 2: nVert = Gravity.BOTTOM;
						break;
			}
		
			nConstant = nHorz | nVert;
		} 
		
	return nConstant;
}
}
