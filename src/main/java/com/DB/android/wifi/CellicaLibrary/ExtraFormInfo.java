/*
 * Serializable per-form settings whose getMacroName looks up a tab's open or close macro name in
 * tabEventInfo.
 */
package com.DB.android.wifi.CellicaLibrary;

import android.graphics.Point;

import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.Serializable;
import java.util.Vector;

public class ExtraFormInfo  implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Vector<TabEventInfo>	tabEventInfo;

	public int	index;
	public int	FormId;
	public boolean IsHideBar;
	public int 	FormVersion=0;
	public String BackgroundImageName;
	public int TabBarHeight;
	public int StatusBarHeight;
	public Point ScreenSize;
	public int TitleBarHeight;
	
	/**
	 * Works only for FormVersion above 5 and a non-empty TabId: the digits after its first four
	 * characters index tabEventInfo, so a suffix of "2" picks element 2; a bad suffix or an
	 * out-of-range index is logged and null is returned.
	 */
	public String getMacroName(String TabId,boolean isOpenMacro){
		try {
			if(FormVersion>0x05 && TabId.length()> 0){
				int nTab=Integer.valueOf(TabId.substring(4));
				if (tabEventInfo !=null) {
					TabEventInfo tabEvent=tabEventInfo.elementAt(nTab);
					if (tabEvent!=null) {
						return isOpenMacro?tabEvent.OpenMacro:tabEvent.CloseMacro;
					}
				}
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry("<EFrmInfo.gMacroNm><TID:"+TabId+">"+e.toString());
		}
	return null;
	}
}
