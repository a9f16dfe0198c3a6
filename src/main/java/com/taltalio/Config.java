package com.taltalio;

public interface  Config {

	// base address of the application web services
	static final String PROJECT_URL = "http://203.0.113.10/MobileAppStuTA";
	static final String SERVER_URL = PROJECT_URL + "/AccSoftWebSRV/isuserexist.asmx"; 
	static final String YOUR_SERVER_URL = SERVER_URL + "/AccSoftMobRegistration";
	static final String SERVER_URL_JSON = PROJECT_URL + "/AccSoftWebSRV/IsUserExistJson.asmx"; 
	static final String ATT_SERVER_URL = "http://203.0.113.10/MobileAppStuTA/Accsoftwebsrv/";
	// Google project id
	static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";
	static final String PHOTO_URL = "http://203.0.113.10/AccSoft2/StudentPhoto/";
	static final String PHOTO_URL_WINAct = "http://203.0.113.10/AccSoft2/actionReport/Images/";
	static final String HW_URL="http://203.0.113.10/AccSoft2/Mob_App/HomeWork/";
	static final String GALLERY_PHOTO = "http://203.0.113.10/AccSoft2/Mob_App/PhotoGallery/";

	/**
	 * Tag used on log messages.
	*/
	String TAG = "TA";
	
	String DISPLAY_MESSAGE_ACTION =
            "com.taltalio.DISPLAY_MESSAGE";
	
	String EXTRA_MESSAGE = "message";
	String CLIENT_ID = "0";
	
}
