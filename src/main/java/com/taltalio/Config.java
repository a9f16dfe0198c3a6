package com.taltalio;

public interface  Config {

	// base address of the school's server; the system property taltalio.server points it elsewhere
	static final String HOST = System.getProperty("taltalio.server", "http://203.0.113.10");
	// base address of the application web services
	static final String PROJECT_URL = HOST + "/MobileAppStuTA";
	static final String SERVER_URL = PROJECT_URL + "/AccSoftWebSRV/isuserexist.asmx"; 
	static final String YOUR_SERVER_URL = SERVER_URL + "/AccSoftMobRegistration";
	static final String SERVER_URL_JSON = PROJECT_URL + "/AccSoftWebSRV/IsUserExistJson.asmx"; 
	static final String ATT_SERVER_URL = PROJECT_URL + "/Accsoftwebsrv/";
	// Google project id
	static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";
	static final String PHOTO_URL = HOST + "/AccSoft2/StudentPhoto/";
	static final String PHOTO_URL_WINAct = HOST + "/AccSoft2/actionReport/Images/";
	static final String HW_URL=HOST + "/AccSoft2/Mob_App/HomeWork/";
	static final String REG_SERVER_URL = PROJECT_URL + "/WebSRV/isuserexist.asmx";
	static final String STATUS_SERVER_URL = HOST + "/MobileApp/WebService/isuserexist.asmx";
	static final String GALLERY_PHOTO = HOST + "/AccSoft2/Mob_App/PhotoGallery/";

	/**
	 * Tag used on log messages.
	*/
	String TAG = "TA";
	
	String DISPLAY_MESSAGE_ACTION =
            "com.taltalio.DISPLAY_MESSAGE";
	
	String EXTRA_MESSAGE = "message";
	String CLIENT_ID = "0";
	
}
