package com.es.cross;

import org.json.JSONObject;

/**
 * Cross promotion settings read from a JSON object. Keys that are missing or null
 * keep their current values.
 */
public class CrossManager {

	public static String packageUrl = "";

	public static String ads_l = "";
	public static String ads_p = "";
	public static int launchCount = -1;

	/**
	 * Fields update in order; a value of the wrong type, or a null payload, is only logged and
	 * stops the remaining updates while earlier ones stay.
	 */
	public static void init( JSONObject payload ) {
		try {
			if ( !payload.isNull( "packageUrl" ) ) {
				packageUrl = payload.getString( "packageUrl" );
			}
			if ( !payload.isNull( "ads_p" ) ) {
				ads_p = payload.getString( "ads_p" );
			}
			if ( !payload.isNull( "ads_l" ) ) {
				ads_l = payload.getString( "ads_l" );
			}

			if ( !payload.isNull( "launchCount" ) ) {
				launchCount = payload.getInt( "launchCount" );
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
