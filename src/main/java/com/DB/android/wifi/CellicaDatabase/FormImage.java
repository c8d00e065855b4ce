/*
 * An image control on a form whose background colour serves as its border: dark gray when the
 * border is on or no bitmap is set, otherwise the form colour passed in. Clicks go to
 * OnImageClickListener.onShowImage. setLogoImage loads a logo for content type 1 either from a
 * logo file path or from profile storage by control id. The enabled state is only a local flag
 * that the view itself does not use.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.ImageInfo;

class FormImage extends ImageView implements android.view.View.OnClickListener
{
	Bitmap bitmap;
	ImageInfo Info;
	ImageSelectListener listener;
	private boolean isEnabled=true;
	private int color;
	OnImageClickListener imgClickListener;
	public int tabID;

	FormImage(Context ctx,ImageInfo Info,ImageSelectListener Listn,int TabID,	int color,OnImageClickListener imgClickListener)
	{
		super(ctx);
		this.Info = Info;
		listener = Listn;
		tabID=TabID;
		this.color=color;
		if(!Info.isVisible)
    		setVisibility(View.INVISIBLE);

		
		this.imgClickListener = imgClickListener;
		setScaleType(ImageView.ScaleType.FIT_XY);
		if(Info.showBorder)
			setBackgroundColor(Color.DKGRAY);
		else
			setBackgroundColor(color);
		setPadding(2, 2, 2, 2);
		setOnClickListener(this);
	}

	public boolean isNewVersion(boolean isEnterpriseProfile)
	{
		try
		{
			// Needs Version above 9, an enterprise profile, and a logo name other than "`None`"
			// ignoring case; a null logoName throws and so yields false.
			if(Info.Version>9 && isEnterpriseProfile && !Info.logoName.equalsIgnoreCase("`None`"))
				return true;
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public void setLogoImage(boolean isEnterpriseProfile)
	{
		try 
		{
			if(Info.ContentType==1)
			{
				if(isNewVersion(isEnterpriseProfile))
				{
					Bitmap b = CSSUtilities.getBitmap(getContext(), DBProfileHandler.getLogoPath(Info.logoName));
					setImageBitmap(b);
				}
				else
				{
					Bitmap b = DBProfileHandler.getLogo(FormScreen.ProfileID, Info.ControlID);
					setImageBitmap(b);
				}
			}
		}
		catch (Exception e) {
		}
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}

	public void setEnabled(boolean enable)
	{
		isEnabled = enable;
	}

	/**
	 * Passing false with a bitmap present shows the form colour; every other case, including an
	 * empty image, shows dark gray.
	 */
	public void setborder(boolean value)
	{
		if(!value && bitmap!=null)
		{
			setBackgroundColor(color);
		}
		else
			setBackgroundColor(Color.DKGRAY);
		
		invalidate();
	}

	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		
		if(bm==null)
		{
			setBackgroundColor(Color.DKGRAY);
		}
		else if(Info.showBorder)
			setBackgroundColor(Color.DKGRAY);
		else
			setBackgroundColor(color);
		// The bitmap is kept so that setborder can tell whether an image is shown.
		bitmap=bm;
	}

	public void showMessage(String sMessage)
	{
		new AlertDialog.Builder(getContext())
		.setTitle(CellicaDatabase.app_name)
		.setIcon(R.drawable.wdbvpo)
		.setMessage(sMessage)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).show();
	}
	@Override
	public void onClick(View v) 
	{
		try
		{	
			imgClickListener.onShowImage(this);
		}
		catch(Exception e)
		{

		}
	}
	public void cleanUp()
	{
		try{
		listener=null;
		Info=null;
		// A null bitmap takes the dark-gray branch, which does not read Info, so this still works
		// after Info is cleared.
		setImageBitmap(null);
		destroyDrawingCache();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
