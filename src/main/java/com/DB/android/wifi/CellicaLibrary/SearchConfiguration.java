/*
 * Serializable search options whose defaults turn every flag off except SearchAllFields, with an
 * empty column list and an empty search string.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class SearchConfiguration implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public boolean CaseSensitive;
	public boolean FieldBeginWith;
	public boolean WholeWord;
	public boolean DateSearch;
	public boolean MultipleWord;
	public boolean SearchAllFields;
	public Vector<String> Columns;
	public String SearchString;
	
	public SearchConfiguration(){
		CaseSensitive =  false;
		FieldBeginWith =  false;
		WholeWord =  false;
		DateSearch = false;
		MultipleWord =  false;
		SearchAllFields = true;
		Columns = new Vector<String>();
		SearchString = "";
	}
	
	/**
	 * Sets the defaults first, so a null config gives a default search; otherwise each field is
	 * copied. Columns is assigned by reference, so both objects share one vector, and adding a
	 * column to either changes both.
	 */
	public SearchConfiguration(SearchConfiguration config){
		try{
			CaseSensitive =  false;
			FieldBeginWith =  false;
			WholeWord =  false;
			DateSearch = false;
			MultipleWord =  false;
			SearchAllFields = true;
			Columns = new Vector<String>();
			SearchString = "";
			if(config!=null){
				CaseSensitive = config.CaseSensitive ;
				FieldBeginWith = config.FieldBeginWith;
				WholeWord =	config.WholeWord;
				DateSearch = config.DateSearch;
				MultipleWord = config.MultipleWord;
				SearchAllFields = config.SearchAllFields;
				Columns = config.Columns;
				SearchString = config.SearchString;
			}
		}catch(Exception e){}
	}
}
