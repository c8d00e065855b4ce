/*
 * Serializable holder for jump column names, values, operators and join operators, plus a
 * show-all-records flag.
 */
package com.DB.android.wifi.Common;

import java.io.Serializable;

public class JumpInfo implements Serializable{

	public static final long serialVersionUID = 1L;

	public String JumpColumnName[];
	public String JumpValue[];
	public String JumpOperator[];
	public String JumpJoinOperator[];
	public boolean IsShowAllRecord;
}
