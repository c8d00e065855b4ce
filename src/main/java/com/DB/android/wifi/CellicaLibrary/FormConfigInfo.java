/*
 * Serializable holder of a form's navigation state: the current record index, query strings, a
 * mode string compared against three constants by static helpers, and jump, search and image-open
 * details.
 */
package com.DB.android.wifi.CellicaLibrary;

import com.DB.android.wifi.Common.JumpInfo;
import com.DB.android.wifi.Common.SearchInfo;

import java.io.Serializable;

public class FormConfigInfo implements Serializable{
	public static final String CONFIG_INFO = "FormConfigInfo";
	public static final long serialVersionUID = 1L;
	public static final String NORMAL_MODE = "Normal";
	public static final String SEARCH_MODE = "Searched";
	public static final String JUMPED_MODE = "Jumped";
	
	public int CurrentRecordIndex = 0;
	public String ConditionQuery = "";
	public String SampleQuery = "";
	public String  FormTitle;
	public String JumpedMode;
	public String[] JumpColumnName;
	public String[] JumpValue;
	
	private JumpInfo jumpInfo;
	private SearchInfo searchInfo;
	private ImageOpenInfo openImageInfo;
	
	/**
	 * Jump and search details are created here, while the image-open details are created later by
	 * their getter.
	 */
	public FormConfigInfo(String mode){
		JumpedMode = mode;
		jumpInfo = new JumpInfo();
		searchInfo = new SearchInfo();
	}
	
	/**
	 * The comparison ignores case, so "normal" also matches; a null argument throws
	 * NullPointerException.
	 */
	public static boolean isNormalMode(String txtMode){
		return txtMode.equalsIgnoreCase(NORMAL_MODE);
    }
	
	public static boolean isSearchedMode(String txtMode){
		return txtMode.equalsIgnoreCase(SEARCH_MODE);
    }
	
	public static boolean isJumpedMode(String txtMode){
		return txtMode.equalsIgnoreCase(JUMPED_MODE);
    }

	public JumpInfo getJumpInfo() {
		return jumpInfo;
	}

	public void setJumpInfo(JumpInfo jInfo) {
		this.jumpInfo = jInfo;
	}
	
	public SearchInfo getSearchInfo() {
		return searchInfo;
	}
	
	public void setSearchInfo(SearchInfo sInfo) {
		this.searchInfo = sInfo;
	}
	
	/**
	 * Creates an ImageOpenInfo on first use, even after setOpenImageInfo(null), so this getter
	 * never returns null, unlike getJumpInfo and getSearchInfo after a null set.
	 */
	public ImageOpenInfo getOpenImageInfo() {
		if(openImageInfo == null)
			openImageInfo = new ImageOpenInfo();
		return openImageInfo;
	}
	
	public void setOpenImageInfo(ImageOpenInfo openImageInfo) {
		this.openImageInfo = openImageInfo;
	}
}
