/*
 * Holds the broadcast action the platform sends for an incoming SMS, for matching received
 * intents.
 */
package com.mibevik.nextone.parameter;

public class Keys {
	public final static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
}
