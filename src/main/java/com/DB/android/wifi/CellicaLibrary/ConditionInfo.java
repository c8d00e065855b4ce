/*
 * Forms a tree of conditions: each node carries one comparison in detailInfo, a join operator and
 * a list of child nodes in subConditionInfo.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;
import java.util.Vector;

public class ConditionInfo implements Serializable{
	public static final long serialVersionUID = 1L;
	public DetailInfo detailInfo;
	public String tempWhereClause="";
	public int _id;
	public int joinOperator;
	public Vector<ConditionInfo> subConditionInfo=new Vector<ConditionInfo>();
	public ConditionInfo(){
		
	}
	/**
	 * Creates a new DetailInfo on every call and replaces the previous one, so values set on an
	 * earlier result are no longer reachable from this node.
	 */
	public DetailInfo getDetailInfo(){
		detailInfo=new DetailInfo();
		return detailInfo;
	}
	

	/**
	 * This is an inner, non-static class, so each instance holds a reference to its enclosing
	 * ConditionInfo, and serializing it writes that object too.
	 */
	public class DetailInfo implements Serializable{		
		private static final long serialVersionUID = 1L;
			public int SourceType;
			public int DestType;
			public String SourceText;
			public String DestText;
			public String CondOperator;
			public boolean IsIgnoreCondtion=false;
			public byte columnType;
			public String IgnoreValue;
	}
	
}
