/*
 * Shape control extending ControlInfo with shape type, border color, thickness and style, fill
 * flag and color, and radius. The full constructor sets all of these except LineType; the
 * one-argument constructor copies only the base ControlInfo and leaves every shape field at its
 * Java default.
 */
package com.DB.android.wifi.CellicaLibrary;

import java.io.Serializable;

public class ShapeInfo extends ControlInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public short ShapeType;
	public int BorderColor;
	public short BorderThickness;
	public short BorderStyle;
	public boolean isFill;
	public int FillColor;
	public int Radius;
	
	public short LineType;
	
	public ShapeInfo(ControlInfo info, short shapeType, int bColor,
			short bThickness, short bStyle, boolean fill, int fColor, int radius) {
		super(info);
		ShapeType = shapeType;
		BorderColor = bColor;
		BorderThickness = bThickness;
		BorderStyle = bStyle;
		isFill = fill;
		FillColor = fColor;
		Radius = radius;

	}

	public ShapeInfo(ControlInfo info) {
		super(info);
	}
}
