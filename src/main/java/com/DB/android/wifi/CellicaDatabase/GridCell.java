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

/**
 * Text cell of a GridView that passes clicks, flings, double taps, long presses and focus moves to
 * SwipListener. The parent's lock field blocks further swipe handling until released.
 */
class GridCell extends TextView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	/**
	 * Minimum drag, in pixels along the dominant axis, before a fling counts as a swipe.
	 */
	private static final int MAJOR_MOVE = 60;
	int color = Color.WHITE;
	int TextColor = Color.BLACK;
	/**
	 * Colour convertCellToNormal restores; it starts as the cell colour.
	 */
	int clr = Color.WHITE;
	public short rowIndex = 0;
	public short colIndex = 0;
	public int recordSource = 0;
	public int recordIndex = 0;
	public int tempColor = Color.WHITE;
	public double ViewWidth = 0;
	public double ViewHeight = 0;

	private GestureDetector gestureScanner;
	SwipListener swipListener;

	public GridCell(Context context, int cellColor, int RID, int CID, SwipListener swip, double VW, double VH, int fontsize)
	{
		super(context);

		ViewHeight = VH;
		ViewWidth = VW;
		rowIndex = (short) RID;
		colIndex = (short) CID;
		setClickable(true);
		setBackgroundColor(cellColor);
		color = cellColor;
		clr = cellColor;
		setGravity(Gravity.CENTER);
		setEllipsize(TruncateAt.END);
		SetTextColor(Color.BLACK);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// A font size of 0 means the default size of 18.
		if (fontsize == 0)
			setTextSize(18);
		else
			setTextSize(fontsize);

		setSingleLine(true);
		setPadding(1, 1, 1, 1);
		gestureScanner = new GestureDetector(context, this);
		gestureScanner.setOnDoubleTapListener(this);
		swipListener = swip;

		// A click (trackball or enter key) shows the cell's details.
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (swipListener != null)
					swipListener.swip(SwipListener.SHOW_DETAILS, GridCell.this);
			}
		});
	}

	public void SetTextColor(int color)
	{
		TextColor = color;
		setTextColor(TextColor);
	}

	/**
	 * If the parent is null or not a GridView, AcquireLock silently does nothing, and isLocked
	 * reports false.
	 */
	public void AcquireLock()
	{
		try
		{
			((GridView) this.getParent()).lock = true;
		}
		catch (Exception e)
		{
		}
	}

	public boolean isLocked()
	{
		try
		{
			return ((GridView) this.getParent()).lock;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public void setRecordInfo(int rs, int ri)
	{
		recordIndex = ri;
		recordSource = rs;
	}

	public int getColor()
	{
		return color;
	}

	/**
	 * On focus the cell becomes the parent's focusedCell. Edge checks run in order: column 0, row
	 * 0, past the view width, past the view height. The first match locks the parent and reports
	 * that direction. Other data rows get a blue highlight. NORMAL_FOCUS is reported last in every
	 * case.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus)
		{
			GridView parent = null;
			if (getParent() instanceof GridView)
			{
				parent = (GridView) this.getParent();
				parent.focusedCell = this;
			}

			if (parent != null && this.swipListener != null && !parent.lock)
			{
				if (colIndex == 0)
				{
					parent.lock = true;
					this.swipListener.gotFocus(SwipListener.LEFT, this);
				}
				else if (rowIndex == 0)
				{
					parent.lock = true;
					this.swipListener.gotFocus(SwipListener.UP, this);
				}
				else if (this.getRight() > ViewWidth)
				{
					parent.lock = true;
					this.swipListener.gotFocus(SwipListener.RIGHT, this);
				}
				else if (this.getBottom() > ViewHeight)
				{
					parent.lock = true;
					this.swipListener.gotFocus(SwipListener.DOWN, this);
				}
				else if (this.rowIndex > 0)
				{
					showFocus();
				}
			}
			else if (this.rowIndex > 0)
			{
				showFocus();
			}

			if (this.swipListener != null)
				this.swipListener.gotFocus(SwipListener.NORMAL_FOCUS, this);
		}
		else
		{
			try
			{
				if (this.rowIndex > 0)
				{
					// A tempColor of WHITE means no override, so the cell returns to the colour
					// it was built with.
					if (tempColor == Color.WHITE)
						this.setBackgroundColor(color);
					else
						this.setBackgroundColor(tempColor);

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

	private void showFocus()
	{
		this.setBackgroundColor(Color.BLUE);
		this.setTextColor(Color.WHITE);
		this.setEllipsize(TruncateAt.MARQUEE);
	}

	/**
	 * Always consumes the event. A down that the gesture detector does not consume first requests
	 * focus.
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
			logHandler.getInstance().appendLogEntry("<GC.onTouchEvent>" + e.toString());
		}

		if (!retval && event.getAction() == MotionEvent.ACTION_DOWN)
			requestFocus();
		event.setAction(MotionEvent.ACTION_CANCEL);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The fling is consumed without a swipe when there is no parent, no listener, or the grid
		// is locked.
		if (e1 == null || this.getParent() == null || this.swipListener == null || this.isLocked())
			return true;

		// Positive velocityX reports LEFT and positive velocityY reports UP, as GridView.onFling
		// does. The lock is taken before each callback and released by the listener.
		int dx = (int) (e2.getX() - e1.getX());
		int dy = (int) (e2.getY() - e1.getY());

		if (Math.abs(dx) > MAJOR_MOVE && Math.abs(velocityX) > Math.abs(velocityY))
		{
			this.AcquireLock();
			this.swipListener.swip(velocityX > 0 ? SwipListener.LEFT : SwipListener.RIGHT, this);
		}
		else if (Math.abs(dy) > MAJOR_MOVE && Math.abs(velocityX) < Math.abs(velocityY))
		{
			this.AcquireLock();
			this.swipListener.swip(velocityY > 0 ? SwipListener.UP : SwipListener.DOWN, this);
		}
		return true;
	}

	/**
	 * A long press on a column header opens the column settings (width, colour, alignment) of that
	 * column; on a data cell it searches for the cell's value.
	 */
	@Override
	public void onLongPress(MotionEvent e)
	{
		try
		{
			if (colIndex > 0 && swipListener != null && !isLocked())
				swipListener.swip(rowIndex == 0 ? SwipListener.RESIZE : SwipListener.SEARCH, this);
		}
		catch (Exception ex)
		{
			logHandler.getInstance().appendLogEntry("<GC.onLongPress>" + ex.toString());
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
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
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		try
		{
			// Forwarded only while unlocked. Exceptions thrown by the listener are swallowed.
			if (this.getParent() != null && swipListener != null && !isLocked())
				this.swipListener.swip(SwipListener.DOUBLE_TAP, this);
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
}
