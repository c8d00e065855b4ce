/*
 * Static helpers that link GCM registration, an Amazon SNS endpoint registration and incoming push
 * handling to the values held in SyncSettings. configurePushNoficationService checks the settings
 * gate, then either requests a GCM registration id or, if one is already cached, passes it to an
 * AmazonSNSRegister task on a one-thread pool. Manual registration wipes the SNS configuration
 * first and then repeats that path. Incoming push extras are filtered by device source before a
 * notification is shown. getSecInfo fetches credentials over SOAP, Base64-decodes and decrypts
 * them, and stores two strings in SyncSettings.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.content.Intent;
import android.os.Bundle;

import com.DB.android.wifi.CellicaLibrary.CDataInputStream;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.NotificationService;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaSynchronization.HTTPConnectionHandler;
import com.DB.android.wifi.Common.MessageSNS;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PushNotificationHandler {
	
	/**
	 * Register user with Amazon notification service.
	 * @param regId : amazon device token
	 */
	public static void registerAmazonSNS(String regId) {
		try {
			logHandler.getInstance().appendLogEntry(
					"PNH_RGS | SNS | Start Reg");
			// The single-thread pool runs the register task in the background. shutdown lets that
			// task finish but accepts no further work, and the method returns immediately.
			AmazonSNSRegister registerSNS = new AmazonSNSRegister(regId);
			ExecutorService threadPool = Executors.newFixedThreadPool(1);
			threadPool.execute(registerSNS);
			threadPool.shutdown();
		} catch (Exception e) {
			AmazonSNSHandler.addedException("RGS_SNS", e);
		}
	}

	/**
	 * Delete user's end list from amazon service.
	 */
	public static void unregisterAmazonSNS() {
		// If API is not using for push notification then no need to unregister end point.
		if (SyncSettings.getInstance().isPushNotificationEnable()) {
			AmazonSNSHandler.wipeConfiguration();
		}
	}
	
	/**
	 * Manual call for register end point for a particular user.
	 */
	public static void manualRegisterAmazonSNS() {
		try {
			AmazonSNSHandler.wipeConfiguration();
			PushNotificationHandler.configurePushNoficationService();
		} catch (Exception e) {
			AmazonSNSHandler.addedException("RGS_SNS", e);
		}
	}
	
	public static void configurePushNoficationService() {
		try {
			// Skipped while a registration is in progress, so repeated calls during one do not
			// start a second.
			if (isRegisterPushSevice() && !AmazonSNSRegister.isInProgress) {
				GCMRegistrar.checkDevice(CellicaDatabase.contextForLog);
				final String regId = GCMRegistrar
						.getRegistrationId(CellicaDatabase.contextForLog);

				// An empty id means GCM has none cached. register requests one asynchronously, and
				// the id is delivered later rather than returned here; a cached id goes straight
				// to SNS registration.
				if (regId.equals("")) {
					logHandler.getInstance().appendLogEntry(
							"PNH_CFG | GCM | Request");
					GCMRegistrar.register(CellicaDatabase.contextForLog,
							"YOUR_GCM_SENDER_ID");
				} else {
					PushNotificationHandler.registerAmazonSNS(regId);
				}
			}
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_CNF", e);
		}			
	}
	
	/**
	 * Check push notification is enable or not.
	 * @return boolean as per condition
	 */
	public static boolean isRegisterPushSevice() {
		boolean isRegister = false;
		// All three settings must hold: the register flag, app type 2, and push enabled.
		if (SyncSettings.getInstance().isRegisterPushNotification()
				&& SyncSettings.getInstance().getAppType() == 2
				&& SyncSettings.getInstance().isPushNotificationEnable()) {
			isRegister = true;
		}
		return isRegister;
	}
	
	/**
	 * Get desktop ID.
	 * @return String
	 */
	public static String getDesktopName() {
		String desktopName = "";
		try {
			desktopName = SyncSettings.getInstance().getDesktopName();
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_GDN", e);
		}
		return desktopName;
	}

	public static String getDeviceIdFromEnpoint(String udJson) {
		String deviceId = "";
		try {
			// A malformed JSON string or a missing device-id key is swallowed, and "" is returned.
			JSONObject jsonObj = new JSONObject(udJson);
			deviceId = jsonObj.getString(UserDataSNS.CONST_DEVICE_ID);
		} catch (Exception e) {
		}
		return deviceId;
	}
	
	/**
	 * Prepare json string from udata who is login.
	 * @return string
	 */
	public static String getUserDataJson() {
		String userData = "";
		try {
			// Produces an object with only the desktop and device ids, for example
			// {"DESKTOPID":..., "DEVICEID":...}. The device-source key is not included, and "" is
			// returned on failure.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(UserDataSNS.CONST_DESKTOP_ID, getDesktopName());
			jsonObj.put(UserDataSNS.CONST_DEVICE_ID,
					CSSUtilities.getDeviceID());
			userData = jsonObj.toString();
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_GUD", e);
		}
		return userData;
	}

	public static void handlePushMessage(Bundle extras) {
		try {
			MessageSNS mSns = parsePushMessage(extras);
			// A null result means parsing threw; otherwise a notification is shown only for
			// messages marked to work on this device.
			if (mSns != null && mSns.isWork) {
				NotificationService.displayPushNotification(mSns);
			}
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_PMH", e);
		}
	}
	
	private static MessageSNS parsePushMessage(Bundle extras) {
		MessageSNS mSns = null;
		try {
			mSns = new MessageSNS();
			String txtDS = extras.getString("devicesource");
			// When "devicesource" is absent or empty, isWork keeps whatever value MessageSNS gives
			// it. Otherwise the comma list must contain the user's source exactly: "1,3" matches
			// source 3, but "1, 3" does not, because of the space before 3.
			if (txtDS != null && !txtDS.isEmpty()) {
				mSns.isWork = false;
				String[] deviceSourceList = txtDS.split(",");
				String userDS = String.valueOf(SyncSettings.getInstance().getDeviceSource());
				for (int i = 0; i < deviceSourceList.length; i++) {
					if (userDS.equals(deviceSourceList[i])) {
						mSns.isWork = true;
						break;
					}
				}
			}

			if (mSns.isWork) {
				String txtMessageType = extras
						.getString("messagetype");
				// A missing or non-numeric messagetype throws here; the catch turns the whole
				// result into null, so nothing is displayed.
				mSns.messageType = Integer.valueOf(txtMessageType);
				mSns.txtMessage = extras.getString("message");
				logHandler.getInstance().appendLogEntry(
						"PNH_MSG | TYP | " + mSns.messageType);
			}
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_PPM", e);
			mSns = null;
		}
		return mSns;
	}
	
	public static void getSecInfo() {
		try {
			String URL = SyncSettings.getInstance().getPushServiceURL("http://203.0.113.33/CellicaAWSNotificationService/Service.asmx");
			String deviceId = CSSUtilities.getDeviceID();
			String fName = "GetPushSecInfo";

			String webdata = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			webdata += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			webdata += "<soap:Body>";
			// The element name and the SOAPAction passed below are both built from fName, so they
			// name the same operation.
			webdata += "<" + fName + " xmlns=\"CellicaAWSSNS\">";
			webdata += "<DeviceID>" + deviceId + "</DeviceID>";
			webdata += "</" + fName + ">";
			webdata += "</soap:Body>";
			webdata += "</soap:Envelope>";

			try {
				String data = HTTPConnectionHandler.getDataOverHTTP(URL,
						"CellicaAWSSNS/" + fName, new StringEntity(webdata));
				// Extracts the text inside the GetPushSecInfoResult element; null means that
				// element was absent, and the response is only logged.
				String ResultOfParsing = parseResponceString(fName, data);
				if (ResultOfParsing != null) {
					Base64 b64 = new Base64();
					byte[] Output_Bytes;

					// The payload is Base64 text; it is decoded, then decrypted, and the resulting
					// bytes are read as a versioned record.
					Output_Bytes = b64.decode(ResultOfParsing.getBytes());
					extractCredentials(CSSUtilities.DecryptData(Output_Bytes));
				} else {
					logHandler.getInstance().appendLogEntry(
							"PNH_SEC | Invalid Response");
				}
			} catch (Exception e) {
				logHandler.getInstance().appendLogEntry(
						"PNH_SEC | " + e.toString());
			}
		} catch (Exception e) {
			logHandler.getInstance().appendLogEntry(
					"PNH_SEC" + e.toString());
		}
	}

	/**
	 * Uses the first occurrence of each tag. For fName "X", "<XResult>abc</XResult>" has the start
	 * at 0, a tag length of 9 and the end at 12, so it returns substring(9, 12) = "abc". An empty
	 * element returns "", and a missing or misplaced tag returns null.
	 */
	private static String parseResponceString(String fName, String data) {
		String startTag = "<" + fName + "Result>";
		int iStartTag = data.indexOf(startTag);
		String endTag = "</" + fName + "Result>";
		int iEndTag = data.indexOf(endTag);
		if (iStartTag < 0 || iEndTag < iStartTag + startTag.length()) {
			return null;
		}
		iStartTag += startTag.length();
		String ResultOfParsing = data.substring(iStartTag, iEndTag);
		return ResultOfParsing;
	}

	private static boolean extractCredentials(byte[] data) {
		boolean isSuccess = true;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			CDataInputStream dis = new CDataInputStream(bais);
			// Only version 1 is understood: its two strings are saved to credential slots 0 and 1
			// in read order. Any other version saves nothing and still returns true.
			int version = dis.readShort();
			if (version == 1) {
				SyncSettings.getInstance().savePushCredit(
						0, dis.readString());
				SyncSettings.getInstance().savePushCredit(
						1, dis.readString());
			}
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_ECS", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	public static void startAutoSync() {
		try {
			// An explicit broadcast aimed at AutoSyncReceiver, sent through the shared context.
			Intent intent = new Intent(CellicaDatabase.contextForLog, AutoSyncReceiver.class);
			CellicaDatabase.contextForLog.sendBroadcast(intent);
		} catch (Exception e) {
			AmazonSNSHandler.addedException("PNH_BSS | STR_AUT", e);
		}
	}
	
	/**
	 * Holds the JSON key names used when building and reading endpoint user data.
	 */
	public class UserDataSNS {
		
		public static final String CONST_DESKTOP_ID = "DESKTOPID";
		public static final String CONST_DEVICE_ID = "DEVICEID";
		public static final String CONST_DEVICE_SOURCE = "DEVICESOURCE";
		
		int deviceSource;
		String desktopId;
		String deviceId;
	}
}
