/*
 * Static helpers share one SNS client for push registration. checkSNSAuth builds that client
 * lazily from two stored credential parts, and the other methods use snsClient directly, so they
 * rely on it having run first. Lookups page through platform applications, endpoints, topics and
 * subscriptions by following NextToken until it is null. They then pick the first entry whose ARN
 * contains a given token, or whose CustomUserData yields this device's id. wipeConfiguration and
 * isChangedToken chain these lookups into removal and token-update flows. Each method catches its
 * own failures and passes them to addedException, so callers get an empty string, false or null.
 */
package com.DB.android.wifi.CellicaDatabase;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.Endpoint;
import com.amazonaws.services.sns.model.GetPlatformApplicationAttributesRequest;
import com.amazonaws.services.sns.model.ListEndpointsByPlatformApplicationRequest;
import com.amazonaws.services.sns.model.ListEndpointsByPlatformApplicationResult;
import com.amazonaws.services.sns.model.ListPlatformApplicationsRequest;
import com.amazonaws.services.sns.model.ListPlatformApplicationsResult;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicRequest;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicResult;
import com.amazonaws.services.sns.model.ListTopicsRequest;
import com.amazonaws.services.sns.model.ListTopicsResult;
import com.amazonaws.services.sns.model.PlatformApplication;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.Subscription;
import com.amazonaws.services.sns.model.Topic;
import com.amazonaws.services.sns.model.UnsubscribeRequest;

import java.util.List;

public class AmazonSNSHandler {
	/**
	 * Null until checkSNSAuth builds it. Once set, checkSNSAuth never rebuilds it, so stored
	 * credentials that change later do not reach an existing client.
	 */
	public static AmazonSNS snsClient;
	/**
	 * Returned by the lookups when nothing matches or a call fails.
	 */
	private static final String NO_DATA = "";
	/**
	 * Passed as the protocol of each subscription; SNS uses that protocol to deliver to the
	 * platform endpoint given as the subscription's endpoint.
	 */
	private static final String APPLICATION_PLATFORM = "Application";
	
	public static String createTopic(String topicName) {
		String currentTopicARN = NO_DATA;
		try {
			CreateTopicRequest createTopicRequest = new CreateTopicRequest(topicName);
			// Returns the ARN of the created topic, or the empty default when the call fails.
			CreateTopicResult createTopicResult = snsClient.createTopic(createTopicRequest);
			currentTopicARN = createTopicResult.getTopicArn();
		} catch (Exception e) {
			addedException("CRT_TOP", e);
		}
		return currentTopicARN;
	}
	
	/**
	 * Makes at most two attempts. If building the client throws, resetAuth blanks the stored
	 * credentials and calls getSecInfo before the second try. An existing client counts as success
	 * without any network call, so true means a client exists, not that SNS accepted the
	 * credentials.
	 */
	public static boolean checkSNSAuth() {
		boolean isSuccess = false;
		int nTryCnt = 0;
		while(nTryCnt < 2) {
			try{
				if(snsClient == null) {
					// Stored credential parts 0 and 1 become the access key and the secret key of
					// BasicAWSCredentials.
					AWSCredentials awsCredit = new BasicAWSCredentials(SyncSettings.getInstance().getPushCredit(0), SyncSettings.getInstance().getPushCredit(1));
					snsClient = new AmazonSNSClient(awsCredit);
					// The address built for US_EAST_1 is passed to getSNSEndpoint, and that
					// method's return value becomes the client's endpoint.
					snsClient.setEndpoint(SyncSettings.getInstance().getSNSEndpoint("https://sns." + Region.getRegion(Regions.US_EAST_1) + ".amazonaws.com/"));
				}
				isSuccess = true;
				break;
			} catch (Exception e) {
				resetAuth();
				nTryCnt++;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Called only between attempts in checkSNSAuth: it clears both stored credential parts, then
	 * calls getSecInfo.
	 */
	private static void resetAuth() {
		SyncSettings.getInstance().savePushCredit(0, "");
		SyncSettings.getInstance().savePushCredit(1, "");
		PushNotificationHandler.getSecInfo();
	}
	
	/**
	 * topicName is passed as the topic ARN of the request. The result is the new subscription ARN,
	 * or an empty string on failure.
	 */
	public static String subscribeDeviceToTopic(String topicName, String endPointArn) {
		String subscriptionARN = "";
		try {
			SubscribeRequest subRequest = new SubscribeRequest(topicName, APPLICATION_PLATFORM,
					endPointArn);
			SubscribeResult subResult = snsClient.subscribe(subRequest);
			subscriptionARN = subResult.getSubscriptionArn();
		} catch (Exception e) {
			addedException("SUB_TOP", e);
		}
		return subscriptionARN;
	}
	
	/**
	 * True only when the unsubscribe call returns without throwing.
	 */
	public static boolean unsubscribeDeviceFromTopic(String subscribeArn) {
		boolean isSuccess = false;
		try {
			UnsubscribeRequest subRequest = new UnsubscribeRequest(subscribeArn);
			snsClient.unsubscribe(subRequest);
			isSuccess = true;
		} catch (Exception e) {
			addedException("REM_SUB", e);
		}
		return isSuccess;
	}
	
	public static void verifyPlatformApplication(String arnApplication) {
		GetPlatformApplicationAttributesRequest platformAttriRequest = null;
		try {
			platformAttriRequest = new GetPlatformApplicationAttributesRequest();
			platformAttriRequest.setPlatformApplicationArn(arnApplication);
		} catch (Exception e) {
			addedException("VER_APP", e);		
		}
	}
	
	/**
	 * deviceId becomes the endpoint token and custom becomes its CustomUserData.
	 * getApplicationEndpointArn and removeApplicatonEndpointByAppName later parse that
	 * CustomUserData to recognise this device's endpoint.
	 */
	public static String createEndpoint(String platformArnHex, String deviceId, String custom) {
		String endpointArnAddress = "";
		verifyPlatformApplication(platformArnHex);
		try {
			CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(
					new CreatePlatformEndpointRequest().withPlatformApplicationArn(platformArnHex)
							.withToken(deviceId).withCustomUserData(custom));
			endpointArnAddress = result.getEndpointArn();
		} catch (Exception e) {
			addedException("CRT_PIT", e);
		}
		return endpointArnAddress;
	}
	
	public static boolean removeApplicationEndpoint(String endPointARN) {
		boolean isSuccess = false;
		DeleteEndpointRequest deleteRequest;
		try {
			deleteRequest = new DeleteEndpointRequest().withEndpointArn(endPointARN);
			snsClient.deleteEndpoint(deleteRequest);
			isSuccess = true;
		} catch (Exception e) {
			addedException("REM_PIT", e);
		}
		return isSuccess;
	}
	
	/**
	 * Collects every page of platform applications, then returns the first ARN that contains token
	 * as a substring. For example, ANDROID_WIFI matches any application ARN that includes that
	 * text.
	 */
	public static String getApplicationPlatformArn(String token) { //from SNS to get the PlatformApp ARN
		try{
			ListPlatformApplicationsResult listPlatformResult = snsClient.listPlatformApplications();
			String NextToken = listPlatformResult.getNextToken();
			List<PlatformApplication> listPlatformApps = listPlatformResult.getPlatformApplications();
			// Each further page is appended to the first page's list, and the loop stops once the
			// service returns no next token.
			while(NextToken != null) {
				listPlatformResult = snsClient.listPlatformApplications(new ListPlatformApplicationsRequest().withNextToken(NextToken));
				NextToken = listPlatformResult.getNextToken();
				listPlatformApps.addAll(listPlatformResult.getPlatformApplications()); 
			}
			for (PlatformApplication dataItem : listPlatformApps) {
				String arn = dataItem.getPlatformApplicationArn();
				if (arn.contains(token)) {
					return dataItem.getPlatformApplicationArn();
				}
			}
		} catch (Exception e) {
			addedException("GET_PIT", e);
		}     
		return NO_DATA;
	}
	
	/**
	 * Finds the platform application whose ARN contains appName, walks its endpoints and deletes
	 * the first one whose CustomUserData yields this device's id. The result is that endpoint's
	 * ARN, or an empty string when nothing matches.
	 */
	public static String removeApplicatonEndpointByAppName(String appName) {
		String endPointDevId = "";
		try { 
			String customEndpoint  = "";
			String platformArnHex = getApplicationPlatformArn(appName);
			List<Endpoint> endPointList = getApplicationPlatformEndpointList(platformArnHex);
			String deviceId  = CSSUtilities.getDeviceID();
			for (Endpoint dataItem : endPointList) { 
				customEndpoint = dataItem.getAttributes().get("CustomUserData");
				endPointDevId = PushNotificationHandler.getDeviceIdFromEnpoint(customEndpoint);
				if (deviceId.equals(endPointDevId)) {
					removeApplicationEndpoint(dataItem.getEndpointArn());
					return dataItem.getEndpointArn();
				}
			}
		} catch (Exception e) {
			// If the endpoint list comes back null after a failed listing, the loop throws, the
			// failure is logged here, and an empty string is returned.
			addedException("ASH_REM | Endpoints list", e);		
		}
		return NO_DATA;        
	}
	
	/**
	 * Reuses one request object, setting the next token on it for each page, until every endpoint
	 * is collected. Returns null on any failure.
	 */
	private static List<Endpoint> getApplicationPlatformEndpointList(String arnApplication) {
		List<Endpoint> listPlatformApps = null;
		try{
			ListEndpointsByPlatformApplicationRequest listEndpointReq = new ListEndpointsByPlatformApplicationRequest();
			listEndpointReq.setPlatformApplicationArn(arnApplication);
			ListEndpointsByPlatformApplicationResult listPlatformResult = snsClient
					.listEndpointsByPlatformApplication(listEndpointReq);
			String NextToken = listPlatformResult.getNextToken();
			listPlatformApps = listPlatformResult.getEndpoints();
			while(NextToken != null) {
				listEndpointReq.setNextToken(NextToken);
				listPlatformResult = snsClient.listEndpointsByPlatformApplication(listEndpointReq);
				NextToken = listPlatformResult.getNextToken();
				listPlatformApps.addAll(listPlatformResult.getEndpoints()); 
			}
		} catch (Exception e) {
			addedException("CRT_GET | Endpoints list", e);
			listPlatformApps = null;
		}     
		return listPlatformApps;

	}
	
	/**
	 * SNS endpoint ARNs contain the platform application name, so the token that selects the
	 * application also matches its endpoints. The endpoint whose CustomUserData carries this
	 * device's id is returned.
	 */
	public static String getApplicationEndpointArn(String token) {
	    String endPointArn = "";
        try{
            String platformArnHex = getApplicationPlatformArn(token);
            ListEndpointsByPlatformApplicationRequest listEndpointReq = new ListEndpointsByPlatformApplicationRequest();
            listEndpointReq.setPlatformApplicationArn(platformArnHex);
            ListEndpointsByPlatformApplicationResult listPlatformResult = snsClient
                    .listEndpointsByPlatformApplication(listEndpointReq);
            String NextToken = listPlatformResult.getNextToken();
            List<Endpoint> listPlatformApps = listPlatformResult.getEndpoints();
            // Follows NextToken the same way as getApplicationPlatformEndpointList, so the device
            // match below sees every page.
            while(NextToken != null) {
                listEndpointReq.setNextToken(NextToken);
                listPlatformResult = snsClient.listEndpointsByPlatformApplication(listEndpointReq);
                NextToken = listPlatformResult.getNextToken();
                listPlatformApps.addAll(listPlatformResult.getEndpoints()); 
            }
            String deviceId  = CSSUtilities.getDeviceID();
            for (Endpoint dataItem : listPlatformApps) {
                endPointArn = dataItem.getEndpointArn();
                if (endPointArn.contains(token) && deviceId.equals(PushNotificationHandler.getDeviceIdFromEnpoint(dataItem.getAttributes().get("CustomUserData")))) {
                    return dataItem.getEndpointArn();
                }
            }
        } catch (Exception e) {
            addedException("ASH_GET | Endpoint arn", e);
        }        
        return NO_DATA;
    }
	
	/**
	 * Returns the first topic whose ARN contains token. For example, wipeConfiguration passes
	 * DESKTOPID_ followed by the stored desktop name.
	 */
	public static String getTopicArn(String token) {
		String topicArn = "";
		try{
			ListTopicsResult listTopicsResult = snsClient.listTopics();
			String NextToken = listTopicsResult.getNextToken();
			List<Topic> listTopics = listTopicsResult.getTopics();
			while(NextToken != null) {
				listTopicsResult = snsClient.listTopics(new ListTopicsRequest().withNextToken(NextToken));
				NextToken = listTopicsResult.getNextToken();
				listTopics.addAll(listTopicsResult.getTopics()); 
			}
			for (Topic dataItem : listTopics) {
				topicArn = dataItem.getTopicArn();
				if (topicArn.contains(token)) {
					return dataItem.getTopicArn();
				}
			}
		} catch (Exception e) {
			addedException("ASH_GET | Topic arn", e);
		}        
		return NO_DATA;
	}
	
	 /**
	  * Collects all subscriptions of the topic by repeating the request with each next token.
	  * Returns null on failure.
	  */
	 private static List<Subscription> getSubscriptionsListByTopic(String topicArn) {
	        List<Subscription> listPlatformApps = null;
	        try{
	            ListSubscriptionsByTopicRequest listSubReq = new ListSubscriptionsByTopicRequest();
	            listSubReq.setTopicArn(topicArn);
	            ListSubscriptionsByTopicResult listTopicsResult = snsClient.listSubscriptionsByTopic(listSubReq);
	            String NextToken = listTopicsResult.getNextToken();
	            listPlatformApps = listTopicsResult.getSubscriptions();
	            while(NextToken != null) {
	                listSubReq.setNextToken(NextToken);
	                listTopicsResult = snsClient.listSubscriptionsByTopic(listSubReq);
	                NextToken = listTopicsResult.getNextToken();
	                listPlatformApps.addAll(listTopicsResult.getSubscriptions()); 
	            }
	        } catch (Exception e) {
	            addedException("ASH_GET | Subscription list", e);
	            listPlatformApps = null;
	        }     
	        return listPlatformApps;

	    }
	 
	 /**
	  * Resolves the topic from its name, then unsubscribes only the first subscription whose
	  * endpoint equals endPointArn. Returns false when none matches or any step fails.
	  */
	 private static boolean unsubscribeSubscriptionsByTopic(String topicName, String endPointArn) {
		String subscriptionArn = "";
		try{
			String topicArn = getTopicArn(topicName);
			List<Subscription> listSubscriptions = getSubscriptionsListByTopic(topicArn);
			for (Subscription dataItem : listSubscriptions) {
				subscriptionArn = dataItem.getEndpoint();
				if (endPointArn.equals(subscriptionArn)) {
					subscriptionArn = dataItem.getSubscriptionArn();
					return unsubscribeDeviceFromTopic(subscriptionArn);
				}				
			}
		} catch (Exception e) {
			addedException("ASH_UNS | Subscription list", e);
		}
		return false;
	 }
	 
	 /**
	  * Acts only when a desktop name is stored. The endpoint is unsubscribed from the desktop's
	  * topic before it is deleted, because the subscription lookup matches on that endpoint's ARN.
	  * The registration flag is set true and AmazonSNSRegister.isInProgress is cleared before
	  * either removal call.
	  */
	 public static void wipeConfiguration() {
		 try{
			 String desktopName = SyncSettings.getInstance().getDesktopName();
			    if(desktopName != null && !desktopName.isEmpty()) {
			    	PushNotificationHandler.getSecInfo();	
				    checkSNSAuth();
				    // Each step here catches its own failures, so the wipe carries on even when an
				    // earlier step returned an empty string.
				    String applicationPlatformArn = getApplicationEndpointArn("ANDROID_WIFI");
				    SyncSettings.getInstance().setPushNotificationRegistrationFlag(true);
	                AmazonSNSRegister.isInProgress = false;
				    // For example, a desktop name of OFFICE gives the topic name DESKTOPID_OFFICE.
				    String topicName = "DESKTOPID_" + SyncSettings.getInstance().getDesktopName();
				    unsubscribeSubscriptionsByTopic(topicName, applicationPlatformArn);
				    removeApplicationEndpoint(applicationPlatformArn);
				    logHandler.getInstance().appendLogEntry("ASH_WPE | SNS | Wipe config");
			    }
		 }catch (Exception e) {
			 addedException("ASH_WPE", e);
		 }
	 }
	 
	 /**
	  * Swaps recognised SNS error texts for fixed summaries and logs a line of the form message |
	  * SNS | text. An AuthorizationError also sets the push registration flag to false.
	  */
	 public static void addedException(String message, Exception e) {
		try{
		    String errExc = e.toString();
            if (errExc.contains("AuthorizationError")) {
                errExc = "AuthorizationError | denied access to the requested";
                SyncSettings.getInstance().setPushNotificationRegistrationFlag(false);
            } else if (errExc.contains("TopicLimitExceeded")) {
                errExc = "TopicLimitExceeded | customer already owns the maximum allowed number of topics";
            }
		    logHandler.getInstance().appendLogEntry(message + " | SNS | " + errExc + "");	
		}catch (Exception ex) {
			 logHandler.getInstance().appendErrorLog("ADD_EXC", ex);
		}
	 }
	 
	 /**
	  * Finds this device's ANDROID_WIFI endpoint and overwrites its Token and CustomUserData in
	  * one call. Returns true only when the endpoint was found and the update did not throw. An
	  * empty lookup result leaves it false and makes no further SNS call.
	  */
	 public static boolean isChangedToken(String newToken) {
		 boolean isSuccess = false;
		 try{
			    checkSNSAuth();
			    String applicationEndPointArn = getApplicationEndpointArn("ANDROID_WIFI");
			    if(!applicationEndPointArn.isEmpty()) {
				    snsClient.setEndpointAttributes(new SetEndpointAttributesRequest()
				        .withEndpointArn(applicationEndPointArn)
				        .addAttributesEntry("Token", newToken)
				        .addAttributesEntry("CustomUserData", PushNotificationHandler.getUserDataJson()));
				    logHandler.getInstance().appendLogEntry("ASH_CHG | SNS | Token Changed");
					isSuccess = true;
			    }	    
		 }catch (Exception e) {
			// The prefix is empty, so the logged line begins with " | SNS | ".
			addedException("", e);
		 }
		 return isSuccess;
	 }
}
