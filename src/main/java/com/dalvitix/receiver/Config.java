package com.dalvitix.receiver;

public interface Config {

	// CONSTANTS
	static final String YOUR_SERVER_URL = "";

	// Google project id
	static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCM Android Example";

	/**
	 * Broadcast action whose text travels in the EXTRA_MESSAGE extra.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.androidexample.gcm.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

}
