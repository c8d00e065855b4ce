/*
 * Serializable store of grid sort settings keyed by an integer ID, holding one GridSort for each
 * ID; getGridSort returns that entry's columnAndSort map, or null when none is stored.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class StoreGridSort implements Serializable{
	private static final long serialVersionUID = 1L;

	HashMap<Integer,GridSort> formGridSort;

	public void addFormSort(int id,GridSort fGrid){
		if(formGridSort==null){
			formGridSort = new  HashMap<Integer, GridSort>();
		}
		formGridSort.remove(id);
		formGridSort.put(id,fGrid);
	}

	public LinkedHashMap<String, Boolean> getGridSort(int id){
		try{
			// A map not yet created throws here, and the catch turns it into the null result.
			GridSort grdSort=formGridSort.get(id);
			if(grdSort!=null){
				return grdSort.columnAndSort;
			}
		}catch(Exception e){}
		return null;
	}

	public void removeSort(int id){
		// Needs addFormSort to have run at least once, because the map is only created there.
		formGridSort.remove(id);
	}
}
