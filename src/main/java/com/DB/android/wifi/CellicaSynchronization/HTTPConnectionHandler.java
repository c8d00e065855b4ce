/*
 * Posts SOAP requests over HTTP and returns the response body as a string. It returns null when
 * offline, on a non-200 status or on any exception. One lazily created DefaultHttpClient is shared
 * across calls, and getDataOverHTTP is synchronized, so requests run one at a time and the client
 * is built once. Connectivity is checked through the ConnectivityManager reached from
 * CellicaDatabase.contextForLog; without that context isOnline returns false and every request
 * yields null.
 */
package com.DB.android.wifi.CellicaSynchronization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.DB.android.wifi.CellicaDatabase.CellicaDatabase;
import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.net.InetAddress;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPConnectionHandler 
{
	private static DefaultHttpClient httpClient;

	public synchronized static String getDataOverHTTP(String URL,String SOAPAction,AbstractHttpEntity entity) 
	{
		String retStr = null;
		try
		{
			if(isOnline()==true)
			{
				//log to check DNS
				try
				{
					// The lookup result and any exception are discarded, so the request goes ahead
					// whether or not the lookup succeeds.
					InetAddress.getByName(URL);
				}
				catch(Exception e)
				{
				}
				// If creation fails the client stays null, execute below throws, and the outer
				// catch logs the error and returns null. Creation is retried on the next call.
				if(httpClient==null)
					httpClient= getDefaultHtttpClient();
				if(httpClient==null)
					logHandler.getInstance().appendLogEntry("HTP_STS | NULL");
				HttpPost httppost = new HttpPost(URL);
				httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
				httppost.setHeader("SOAPAction", SOAPAction);
				httppost.setEntity(entity);
				HttpResponse response = httpClient.execute(httppost);
				if(response!=null)
				{
					int Status =response.getStatusLine().getStatusCode();
					logHandler.getInstance().appendLogEntry("HTP.STS | "+Status);
					// Only status 200 reads the body. Other statuses consume the entity so the
					// shared client's connection is released for the next request.
					if ( Status == 200 )
					{
						//Content
						retStr = EntityUtils.toString(response.getEntity());
					}
					else if(response.getEntity()!=null)
						response.getEntity().consumeContent();
				}
				else
					logHandler.getInstance().appendLogEntry("HTP.STS | NULL RESPONCE");
			}
		}
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("HTP.STS | :"+e.toString()+"!!!"+e.getMessage());
		}
		return retStr;
	}

	public static DefaultHttpClient getDefaultHtttpClient()
	{
		DefaultHttpClient retHttpClient = null;
		try
		{
			HttpParams httpParameters = new BasicHttpParams(); 
			// A connection attempt fails after 5 s, and an open socket fails after 60 s without
			// data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters,60000);
			retHttpClient  = new DefaultHttpClient(httpParameters);
		}	
		catch(Exception e)
		{
			logHandler.getInstance().appendLogEntry("HTP_GDH | "+e.toString());
		}
		return retHttpClient;
	}

	/**
	 * Returns true while the active network is connected or connecting. No active network, or any
	 * exception such as an unset context, gives false.
	 */
	public static boolean isOnline()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) CellicaDatabase.contextForLog.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			{
				return true;
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}	
}
