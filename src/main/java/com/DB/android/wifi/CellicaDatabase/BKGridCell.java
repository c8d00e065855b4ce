/*
 * A single-line text cell for a grid whose parent is a BackupGridView; it turns touches into focus
 * changes, flings and double taps and reports them to a BKSwipListener. A lock flag on the parent
 * grid is set before a swipe or edge-focus report and blocks further swipe and double-tap reports
 * while it is set; only ReleaseLock clears it here. Focus also recolors cells in rows above 0:
 * blue with white marquee text while focused, then back to tempColor or the base color when focus
 * leaves.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils.TruncateAt;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class BKGridCell extends TextView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	/**
	 * Minimum travel in pixels along the faster axis for a fling to count as a swipe, e.g. dx 80
	 * counts and dx 50 does not.
	 */
	private static final int MAJOR_MOVE = 60;
	int color = Color.WHITE;
	int TextColor = Color.BLACK;
	public short rowIndex = 0;
	public short colIndex = 0;
	public int recordSource = 0;
	public int recordIndex = 0;
	/**
	 * Color restored on focus loss in place of color, unless it is still white.
	 */
	public int tempColor = Color.WHITE;
	/**
	 * Visible grid size; a focused cell whose right or bottom edge passes it reports RIGHT or
	 * DOWN.
	 */
	public double ViewWidth = 0;
	public double ViewHeight = 0;

	private GestureDetector gestureScanner;

	public BKGridCell(Context context, int cellColor, int RID, int CID, BKSwipListener swip, double VW, double VH,int fontsize) 
	{
		super(context);

		ViewHeight = VH;
		ViewWidth = VW;
		// Indices are narrowed to short, so values above 32767 wrap to negative.
		rowIndex = (short) RID;
		colIndex = (short) CID;
		setClickable(true);
		setBackgroundColor(cellColor);
		color = cellColor;
		setGravity(Gravity.CENTER);
		setEllipsize(TruncateAt.END);
		SetTextColor(Color.BLACK);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// A font size of 0 selects the default of 18.
		if ( fontsize == 0 )
		{
			setTextSize(18);
		}
		else
		{
			setTextSize(fontsize);
		}

		setSingleLine(true);
		setPadding(1, 1, 1, 1);
		// Because this cell also implements OnDoubleTapListener, the detector delivers double taps
		// to it as well.
		gestureScanner = new GestureDetector(this);
		swipListener = swip;

		setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				swipListener.swip(BKSwipListener.SHOW_DETAILS, BKGridCell.this);
			}
		});
	}

	public void SetTextColor(int color) 
	{
		TextColor = color;
		setTextColor(TextColor);
	}

	BKSwipListener swipListener;

	/**
	 * If the parent is missing or is not a BackupGridView, the exception is swallowed and nothing
	 * changes; the same holds for ReleaseLock.
	 */
	public void AcquireLock() 
	{
		try 
		{
			((BackupGridView) this.getParent()).lock = true;
		}
		catch (Exception e) 
		{
		}
	}

	public void ReleaseLock() 
	{
		try 
		{
			((BackupGridView) this.getParent()).lock = false;
		}
		catch (Exception e) 
		{
		}
	}

	/**
	 * Returns false when the parent is missing or is not a grid.
	 */
	public boolean isLocked() 
	{
		try 
		{
			BackupGridView gv = (BackupGridView) this.getParent();
			return gv.lock;
		}
		catch (Exception e) 
		{
		}
		return false;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		return false;
	}

	public void detailedView() 
	{
		try 
		{
			swipListener.swip(BKSwipListener.SHOW_DETAILS, BKGridCell.this);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public void setRecordInfo(int rs, int ri) 
	{
		recordIndex = ri;
		recordSource = rs;
	}

	byte[] BinaryData;

	/**
	 * On gaining focus, the cell records itself as the parent's focusedCell. If the grid is
	 * unlocked, the first edge test that matches, in the order column 0, row 0, past the right
	 * edge, past the bottom, locks the grid and reports that direction; only a cell matching none
	 * of them is highlighted. NORMAL_FOCUS is then reported in every case.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus == true) 
		{
			BackupGridView parent = null;
			if (getParent() != null)
			{
				parent = (BackupGridView) this.getParent();
				parent.focusedCell = this;
			}

			// Order matters: the top-left cell matches colIndex first, so it reports LEFT, not UP.
			if (parent != null && this.swipListener != null && parent.lock == false) 
			{
				if (colIndex == 0) 
				{
					parent.lock = true;
					this.swipListener.gotFocus(BKSwipListener.LEFT, this);
				}
				else if (rowIndex == 0)
				{
					parent.lock = true;
					this.swipListener.gotFocus(BKSwipListener.UP, this);
				}
				else if (this.getRight() > ViewWidth)
				{
					parent.lock = true;
					this.swipListener.gotFocus(BKSwipListener.RIGHT, this);
				}
				else if (this.getBottom() > ViewHeight) 
				{
					parent.lock = true;
					this.swipListener.gotFocus(BKSwipListener.DOWN, this);
				} 
				else if ( this.rowIndex > 0 )
				{
					this.setBackgroundColor(Color.BLUE);
					this.setTextColor(Color.WHITE);
					this.setEllipsize(TruncateAt.MARQUEE);
				}
			}
			else
			{
				// When the grid is locked or there is no listener, the cell is still highlighted
				// but no direction is reported.
				if ( this.rowIndex > 0 )
				{
					this.setBackgroundColor(Color.BLUE);
					this.setTextColor(Color.WHITE);
					this.setEllipsize(TruncateAt.MARQUEE);
				}
			}

			this.swipListener.gotFocus(BKSwipListener.NORMAL_FOCUS, this);
		} 
		else 
		{
			try 
			{
				if ( this.rowIndex > 0 )
				{

					// On focus loss, tempColor is used, or the base color while tempColor is
					// white; then the saved text color and end ellipsis are restored.
					if (tempColor == Color.WHITE)
					{
						this.setBackgroundColor(color);
					}
					else
					{
						this.setBackgroundColor(tempColor);
					}

					this.setTextColor(TextColor);
					this.setEllipsize(TruncateAt.END);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Feeds each event to the detector and requests focus on an unhandled ACTION_DOWN. It then
	 * rewrites the action to ACTION_CANCEL and always returns true, so this cell consumes every
	 * touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean retval = false;

		try
		{
			retval = gestureScanner.onTouchEvent(event);
		}
		catch (Exception e) 
		{
			logHandler.getInstance().appendLogEntry("<GC.onTouchEvent>"+e.toString());
		}
		
		if(retval == false)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				requestFocus();
				event.setAction((MotionEvent.ACTION_CANCEL));
			}
			else
			{
				event.setAction((MotionEvent.ACTION_CANCEL));
			}
		}
		else
		{
			event.setAction((MotionEvent.ACTION_CANCEL));
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	/**
	 * Ignored when detached, without a listener, or while locked. The positive velocityX sends
	 * LEFT and the negative sends RIGHT; the positive velocityY sends UP and the negative sends
	 * DOWN. Example: dx 120, velocityX 900, velocityY 200 gives LEFT. When the velocities are
	 * equal, or the travel on the faster axis is 60 or less, nothing is sent.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
	{
		if (this.getParent() == null || this.swipListener == null || this.isLocked() == true) {
			return true;
		}

		BackupGridView parent = null;
		if (this.getParent() != null)
		{
			parent = (BackupGridView) this.getParent();
		}

		int dx = (int) (e2.getX() - e1.getX());
		int dy = (int) (e2.getY() - e1.getY());

		if (Math.abs(dx) > MAJOR_MOVE && Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX > 0) {
				this.AcquireLock();
				this.swipListener.swip(BKSwipListener.LEFT, this);
			} else {
				this.AcquireLock();
				this.swipListener.swip(BKSwipListener.RIGHT, this);
			}
		} else if (Math.abs(dy) > MAJOR_MOVE && Math.abs(velocityX) < Math.abs(velocityY)) {
			if (velocityY > 0) {
				this.AcquireLock();
				this.swipListener.swip(BKSwipListener.UP, this);
			} else {
				this.AcquireLock();
				this.swipListener.swip(BKSwipListener.DOWN, this);
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return true;
	}

	/**
	 * Reported only when the cell is attached, has a listener and the grid is unlocked; any error
	 * is swallowed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		try 
		{
			if (this.getParent() != null && swipListener != null && isLocked() == false)
			{
				this.swipListener.swip(BKSwipListener.DOUBLE_TAP, this);
			}
		}
		catch (Exception e2) 
		{
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
		return false;
	}

	public int getColor() 
	{
		return color;
	}
}
