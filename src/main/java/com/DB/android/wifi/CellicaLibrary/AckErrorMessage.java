/*
 * Serializable holder for one record's sync acknowledgement error: its record ID, record source
 * and error ID, all set by the constructor.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

/**
 * The last sync acknowledgement error, for one record.
 */
public class AckErrorMessage implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int recordId;
	public int recordSource;
	public int errorId;

	public AckErrorMessage(int recordId, int recordSource, int errorId)
	{
		this.recordId = recordId;
		this.recordSource = recordSource;
		this.errorId = errorId;
	}
}
