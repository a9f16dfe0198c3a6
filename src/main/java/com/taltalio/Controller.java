/*
 * Application subclass that the rest of the app reaches through a static instance set in onCreate.
 * It registers the device with a remote service by posting form fields over HTTPS, retrying with
 * exponential backoff, then parses the XML reply and may download a photo that the reply links to.
 * It keeps user and selection details in two SharedPreferences files: "NDPS" holds the login data
 * and "Current_ID" holds the current selection. Each file is written by one bulk saver and read by
 * per-key getters that default to empty strings. It also wraps a lazily created Volley queue, a
 * screen wake lock, a connectivity check, alert dialogs and a message broadcast.
 */
package com.taltalio;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.taltalio.worker.MySSLSocketFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class Controller extends Application
{	
	/**
	 * Created by getRequestQueue on first use and null until then, which cancelPendingRequests
	 * checks before cancelling.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Assigned in onCreate, so getInstance returns null before the application object has been
	 * created.
	 */
	private static Controller mInstance;	
    /**
     * Holds the lock between acquireWakeLock and releaseWakeLock; it is null when no lock is held.
     */
    private PowerManager.WakeLock wakeLock;    
    /**
     * Kept in memory only through setEmailid and getEmailid; it is separate from the "email"
     * preference that getemailId reads.
     */
    public String email= "";
    public static final String TAG = "Controller";
    /**
     * Static, so every caller of register shares one result string; register overwrites it with
     * the parsed reply or with "failed".
     */
    public static String msg = "Network Error...";    
    /**
     * register makes at most this many posts before giving up.
     */
    private final int MAX_ATTEMPTS = 5;
    /**
     * Base of the first retry wait, before random jitter is added.
     */
    private final int BACKOFF_MILLI_SECONDS = 2000;
    private final Random random = new Random();
    
    /* Function to Register Device */
    public String register(final Context context, final String name, final String emailid,final String mobno,final String regId, final String code,final String category,final String usercat) 
	{
		// Returns the parsed reply from the first attempt that gets a non-empty answer, otherwise
		// "failed". Each failure overwrites msg, so the value returned after the loop comes from
		// the latest attempt.
		try
    	{	
	    	Log.i("TA", "registering device (regId = " + regId + ")");	
	    	// Base wait of 2000 ms plus 0-999 ms of jitter, computed once and doubled after each
	    	// failed attempt. Starting from 2500 ms, the waits are 2500, 5000, 10000 and 20000 ms
	    	// across five attempts, about 37.5 s in total.
	    	long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
	        for (int i = 1; i <= MAX_ATTEMPTS; i++) 
	        {
	            Log.d("TA", "Attempt #" + i + " to register");	           
	            try
	        	{
			    	// Formatted with Locale.US so the abbreviated month name stays in English
			    	// whatever the device language.
			    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);
			    	String currentDateandTime = sdf.format(new Date());
			    	// Eight fields, matching the initial capacity; the pair names are the
			    	// service's form keys and must match them exactly.
			    	List <NameValuePair> nvps = new ArrayList <NameValuePair>(8);   
					nvps.add(new BasicNameValuePair("Name", name));
					nvps.add(new BasicNameValuePair("Category", category));
					nvps.add(new BasicNameValuePair("Email", emailid));
					nvps.add(new BasicNameValuePair("MobileNo", mobno));
					nvps.add(new BasicNameValuePair("CodeNo", code));
					nvps.add(new BasicNameValuePair("MobREGID", regId));
					nvps.add(new BasicNameValuePair("DtDate", currentDateandTime));
					nvps.add(new BasicNameValuePair("UserCat", usercat));	                	            
			        // postServices returns "" on any network or HTTP failure, and the check below
			        // turns that into an exception so the attempt is retried.
			        String reply = postServices(context,Config.REG_SERVER_URL + "/MobRegistration", nvps);
			        if (reply.equals("")) {
			        	throw new IOException("no reply from the server");
			        }
			        // Only parsed text containing "Registered" marks the device as registered on
			        // the server in GCMRegistrar. Any other reply is still returned as is, without
			        // a retry.
			        msg = parseSendMsgXml(reply) ;				  
			        if (msg.contains("Registered")) {
			        	GCMRegistrar.setRegisteredOnServer(context, true);
			        }
			        Log.i("post message", msg);
			        return msg;
				}	    	
				catch(Exception e){					
					// Logs the previous value of msg before it is replaced with "failed".
					Log.i("post message", msg);
					msg = "failed";
					Log.e("TA", "Failed to register on attempt " + i + ":" + e);
		            // There is no sleep after the last attempt; the loop exits and the method
		            // returns "failed".
		            if (i == MAX_ATTEMPTS)
		            {
		                break;
		            }
		            try 
		            {
		                Log.d("TA", "Sleeping for " + backoff + " ms before retry");
		                Thread.sleep(backoff);
		            } 
		            catch (InterruptedException e1) 
		            {
		                msg = "failed";
		                Log.d("TA", "Thread interrupted: abort remaining retries!");
		                // Restores the interrupt flag so the caller can still see the
		                // interruption, then returns without further attempts.
		                Thread.currentThread().interrupt();		     
		                Log.i("post message", msg);	
		                return msg;
		            }		                
		            // Doubling happens only after a sleep has completed, so the first retry waits
		            // the base value.
		            backoff *= 2;
				} 				    
	        }	        
	        Log.i("post message", msg);        
    	}
    	catch (Exception ex){
    		Log.i("TA", ex.toString());
    		// Dismisses the progress dialog held by RegisterActivity only when an unexpected error
    		// escapes the retry loop; failures handled inside the loop leave it alone.
    		if(RegisterActivity.pd!=null){
				 RegisterActivity.pd.dismiss();   			 
			 }
    	} 
    	return msg;	 
   	}	
    
 // Function to display simple Alert Dialog
 	public void showAlertDialog(Context context, String title, String message,
 			Boolean status) {
 		// A null status shows the dialog without an icon, while true and false pick the success
 		// and fail drawables. Any exception while building or showing the dialog is logged and
 		// swallowed.
 		try{
 		    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
 			
 		     // Setting Dialog Title
 		        alertDialog.setTitle(title);
 			    
 		        // Setting Dialog Message
 		        alertDialog.setMessage(message);
 			
 		        if(status != null)
 		        	 // Setting alert dialog icon
 		        	alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
 			
 		        // Setting OK Button
 		        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 			            public void onClick(DialogInterface dialog, int which) {
 			            // OK only closes the dialog; no other action is attached.
 			            dialog.cancel();
 			            }
 		        });
 			    
 		        // Showing Alert Message
 		        alertDialog.show();
 		}catch(Exception e){
 			Log.i("TA", e.toString());		
 		} 		 
 	}
	
    /* Function to UnRegister Device */
    void unregister(final Context context, final String regId) 
    {
    	try
    	{
	        Log.i("TA", "unregistering device (regId = " + regId + ")");        
    	}catch (Exception ex){
    		Log.i("TA", ex.toString());	    	
    	}   
    }	  
    
    public void setEmailid(String emailid ){
    	this.email = emailid;    	
    }
    
    public String getEmailid(){    	
    	return email;    	
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does or the
     * connectivity service is unavailable. CONNECTED means a link is up, not that the server can
     * be reached.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = 
                             (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null) 
          {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null) 
                  for (int i = 0; i < info.length; i++) 
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }
           }
          return false;
    }
    
    void displayMessageOnScreen(Context context, String message) 
    {
    	try
    	{
	        // Receivers must register for this exact action string and read the text from the
	        // "message" extra.
	        Intent intent = new Intent("com.taltalio.DISPLAY_MESSAGE");
	        intent.putExtra("message", message);
	        context.sendBroadcast(intent);  
    	}catch (Exception ex){
    		Log.i("TA", ex.toString());
    	}
    }
	 		
	// Acquiring the WakeLock    
    public void acquireWakeLock(Context context) 
    {
    	try
    	{
	        // Releasing first means this object holds at most one lock, so repeated calls do not
	        // stack locks.
	        releaseWakeLock();
	    	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);	    	        
	    	        // Turns the screen on when acquired and, through ON_AFTER_RELEASE, keeps it on
	    	        // briefly after release.
	    	        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
	    	        			PowerManager.ACQUIRE_CAUSES_WAKEUP |
	    	        			PowerManager.ON_AFTER_RELEASE,"WakeLock");	    	     
	    	        
	    	        // Acquired without a timeout, so the lock stays held until releaseWakeLock
	    	        // runs.
	    	        wakeLock.acquire();
    	}catch(Exception ex){
    		Log.i("TA", ex.toString()); 
    	}
    }
    // Release the WakeLock
    public void releaseWakeLock() 
    {	
    	try
    	{
	    	if(wakeLock != null)	    	
	    		wakeLock.release(); 
	    		// The field is cleared on every call, so the next acquire starts from no lock.
	    		wakeLock = null;    	
    	}catch(Exception ex){
    		Log.i("TA", ex.toString());
    	}
    }
   
    // Stores the currently selected ids and details.
    public void SaveCurrentDetailsInSP(Context context,String userid,String companyid,String sessionid,String sorc,
    								String classid,String classname,String sectionid,String sectionname,
    								String fathername,String mothername,String photoname)
    {
	  	// Overwrites all eleven keys of the "Current_ID" file in one batch; the getcurrent methods
	  	// below read them back.
	  	SharedPreferences ids = context.getSharedPreferences(
				"Current_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = ids.edit();
		editor1.putString("User_Id", userid);
		editor1.putString("Company_Id", companyid);
		editor1.putString("Session_Id", sessionid);
		editor1.putString("S_or_C", sorc);
		editor1.putString("Class_Id", classid);
		editor1.putString("Class_Name", classname);
		editor1.putString("Section_Id", sectionid);
		editor1.putString("Section_Name", sectionname);
		editor1.putString("Father_Name", fathername);
		editor1.putString("Mother_Name", mothername);
		editor1.putString("Photo_Name", photoname);	
		// Printed to standard output, which Android routes to logcat.
		System.out.println("Parameter = UID= " + userid + ",ComID= " + companyid
				+ ",Ses ID= " + sessionid + ",ClsID= " + classid + ",SecID= "
				+ sectionid);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor1.commit();
    }
    
    /**
     * The getcurrent methods read the "Current_ID" file written by SaveCurrentDetailsInSP and
     * return "" for any key never saved; they reopen the preferences on every call.
     */
    public String getcurrentcompanyid(Context context){
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Company_Id", "");
    }
    
    public String getcurrentsession(Context context){    	
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Session_Id", "");
    } 
    
    public String getcurrentclassid(Context context){    	
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Class_Id", "");
    }
    
    public String getcurrentclassname(Context context){    	
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Class_Name", "");
    }
    
    public String getcurrentsectionname(Context context){    	
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Section_Name", "");
    }
    
    public String getcurrentsectionid(Context context){    	
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Section_Id", "");
    }
    
    public String getcurrentphotoname(Context context){    	
    	return context.getSharedPreferences("Current_ID", Context.MODE_PRIVATE).getString("Photo_Name", "");
    }
     
     // Stores the login flags and user details in shared preferences
     public void saveBooleanInSP(Context context,
    		 					boolean value,
    		 					boolean value1,
    		 					String id,
    		 					String name,
    		 					String emailid,
    		 					String mobno,
    		 					String empid,
    		 					String category,
    		 					String scholarno,
    		 					String companyid,
    		 					String sessionid,
    		 					String sorc,
    		 					String classid,
    		 					String classname,
    		 					String sectionid,
    		 					String sectionname,
    		 					String fathername,
    		 					String mother,
    		 					String photo)
     {
    	// Writes to "NDPS", a different file from SaveCurrentDetailsInSP with its own key names,
    	// so the same class can sit under "Class_Id" there and "ClassSemID" here. value sets
    	// ISLOGGEDIN and value1 sets ISRegistered.
    	try
 		{
	    	SharedPreferences ids = context.getSharedPreferences("NDPS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = ids.edit();  
			editor1.putBoolean("ISLOGGEDIN", value); 
			editor1.putBoolean("ISRegistered", value1);
			editor1.putString("userid", id);
			editor1.putString("name", name);
			editor1.putString("email", emailid);
			editor1.putString("mobno", mobno);
			editor1.putString("empno", empid);
			editor1.putString("category", category);
			editor1.putString("scholarno", scholarno);
			editor1.putString("companyid", companyid);
			editor1.putString("sessionid", sessionid);
			editor1.putString("S_C", sorc);
			editor1.putString("ClassSemID", classid);
			editor1.putString("ClassSemName", classname);
			editor1.putString("SectionID", sectionid);
			editor1.putString("SectionName", sectionname);
			editor1.putString("FatherName", fathername);
			editor1.putString("MotherName", mother);
			editor1.putString("Photo", photo);
			editor1.commit();
 		}catch(Exception e){
 			Log.i("TA",e.toString());
 	 	}		
     }
     
     /*Function to get the registered flag from Shared Preference*/
     public boolean getisregvalue(Context context)
     { 
    	 // Returns false until saveBooleanInSP has stored a value.
    	 return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getBoolean("ISRegistered", false);
    		 
     }
     
     // Function to set the logged-in flag to false
     public void setisregvalue(Context context){    	 
    	 // Clears only ISLOGGEDIN. ISRegistered and the user details stay as they are, so
    	 // getisregvalue returns the same result afterwards.
    	 try
 		 {    		 
    		 SharedPreferences ids = context.getSharedPreferences("NDPS", Context.MODE_PRIVATE);
 			 SharedPreferences.Editor editor1 = ids.edit();  
 			 editor1.putBoolean("ISLOGGEDIN", false); 
 			 editor1.commit();
 		 }catch(Exception e){
 			 Log.i("TA",e.toString());
 		 }
     }
     
     /**
      * These getters read the "NDPS" file written by saveBooleanInSP and return "" for keys never
      * saved.
      */
     public String getscholarno(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("scholarno", "");
     }  
     
     public String getemailId(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("email", "");
     }     
     
     public String getuserCategory(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("category", "");
     } 
     
     public String getuserID(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("userid", "");
     }
     
     public String getuserMobno(Context context)
     {
    	// Unlike the other getters, this falls back to the fixed string "1234567890" instead of ""
    	// when no mobile number was saved.
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("mobno", "1234567890");
     } 
     
     public String getusername(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("name", "");
     } 
     
     public String getSchClg(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("S_C", "");
     }
     
     public String getCompanyID(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("companyid", "");
     } 
     
     public String getSessionID(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("sessionid", "");
     }
     
     public String getSectionID(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("SectionID", "");
     }
     
     public String getSectionName(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("SectionName", "");
     }
     
     public String getFatherName(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("FatherName", "");
     }
     
     public String getMotherName(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("MotherName", "");
     }
     
     public String getPhotoPath(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("Photo", "");
     }
     
     public String getClassSemID(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("ClassSemID", "");
     }
     
     public String getClassSemName(Context context)
     {
    	return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getString("ClassSemName", "");
     } 
     
    //Function used to get the XML response to display in application
	public String parseRespXml(String str,String tagname) {
		
		// Returns the text of the first child of the first element named tagname, with newlines
		// removed. A missing tag, an empty element or a parse error is logged and yields "false".
		// For example, "<r><ok>yes\n</ok></r>" with tagname "ok" gives "yes".
		Document dom;
		String resp = "false";
		try {
		   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   DocumentBuilder db = dbf.newDocumentBuilder();
		    
		   dom = db.parse(new ByteArrayInputStream(str.getBytes()));
		   resp = dom.getElementsByTagName(tagname).item(0).getFirstChild().getNodeValue();
		   resp = resp.replace("\n", "");		  
		   		   
		}catch (Exception e) {
			Log.i("TA", e.toString());
		}
		return resp;
	}
    
	//Parses the registration response; when it carries a photo URL, the photo is downloaded and its local path appended
	public String parseSendMsgXml(String str) {
		
		// Any parse failure, or a reply without a "string" element, returns "false".
		Document dom;
		String resp = "false";
		try {
		   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   DocumentBuilder db = dbf.newDocumentBuilder();
		    
		   dom = db.parse(new ByteArrayInputStream(str.getBytes()));
		   // The text of the first "string" element is treated as a comma-separated record.
		   resp = dom.getElementsByTagName("string").item(0).getFirstChild().getNodeValue();
		   
		   String respsplit[];
		   respsplit = resp.split(",");
		   // Fewer than twelve fields returns the record unchanged. Otherwise field 11
		   // (zero-based) is treated as a photo URL. If it is blank, the result is the record plus
		   // a trailing ","; if the download succeeds, the result is the record plus "," and the
		   // file's absolute path.
		   if(respsplit.length > 11){
			   String filename = "";
			   if(!respsplit[11].trim().equals("")){
				   String url = respsplit[11];
				   // Only spaces are escaped; every other character reaches URL unchanged.
				   url = url.replaceAll(" ", "%20");
		           URL u = new URL(url);		           
		           InputStream is = u.openStream();
		           try {
			           File path1 = Environment.getExternalStorageDirectory();
			           // Saved in an NDPS folder on external storage; mkdirs does nothing when the
			           // folder already exists.
			           File file = new File(path1.getAbsolutePath() + "/NDPS/");
				    		 file.mkdirs();
				    	     SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				    					"dd-MMM-yyyy",Locale.US);
				    	     String datetime =simpleDateFormat.format(Calendar.getInstance().getTime());	
						    // The name holds only the day, so a second download on the same day
						    // overwrites the earlier file.
						    String fname = "Photo_"+datetime+".png";
						    File outputFile = new File(file, fname);    		
				    		 		    		
				    		 OutputStream outputStream = new FileOutputStream(outputFile);
				    		 filename = outputFile.getAbsolutePath();
				    		 
				             try {
				                byte[] buf = new byte[2048];
				                int len=0;
				                // Copies in 2 KB chunks until read returns -1 at end of stream.
				                while ((len = is.read(buf, 0, buf.length)) >= 0) {
				                    outputStream.write(buf, 0, len);
				                }
				             } finally {
				                // The inner finally closes the file and the outer one closes the
				                // network stream, even when the copy throws.
				                outputStream.close();
				             }
		            } finally {
		                is.close();
		            }		            
	            }
		   		  
			  resp = resp + ","  + filename;				  
		   }  	   		   
		}catch (Exception e) {
			// A failure after parsing, such as a failed download, leaves resp as the unmodified
			// record, so it is returned without a path.
			Log.i("TA", e.toString());
		}
		return resp;
	}
	
	/**
	 * Returns the response body as a string, or "" when any step fails. Errors are only logged or
	 * printed, never rethrown.
	 */
	public String postServices(Context context,String url,List<NameValuePair> params){		
		 String data = "";

		 try {	       
             HttpClient httpClient = new DefaultHttpClient();
             // If sslClient returns null, the execute call below throws an exception that neither
             // inner catch matches. The outer catch handles it and data stays "".
             httpClient = sslClient(httpClient);
             HttpPost httpPost = new HttpPost(new URI(url));
             try {
				// If encoding fails, the request is still sent, but without a body.
				httpPost.setEntity(new UrlEncodedFormEntity(params));
			} 
             catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
             HttpResponse httpResponse = null;
			try{
				httpResponse = httpClient.execute(httpPost);			
				HttpEntity httpEntity = httpResponse.getEntity();
				// The body is read whatever the HTTP status code, so an error page is returned
				// like any other reply.
				data = EntityUtils.toString(httpEntity);				
				Log.e("XXX", data);
				
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
        } catch (Exception e) {
        	Log.i("TA", e.toString());
        }        
		return data;	
	}
	
	public static HttpClient sslClient(HttpClient client) {
	    try {
	        // Builds a TLS context with the platform's default key and trust managers, wraps it in
	        // MySSLSocketFactory and registers that factory for https on port 443.
	        SSLContext ctx = SSLContext.getInstance("TLS");
	        // Default trust managers verify the server certificate chain
	        ctx.init(null, null, null);
	        SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
	        ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        ClientConnectionManager ccm = client.getConnectionManager();
	        SchemeRegistry sr = ccm.getSchemeRegistry();
	        // The factory is registered on the passed client's connection manager, so the returned
	        // client shares that manager and its parameters with the original.
	        sr.register(new Scheme("https", ssf, 443));	       
	        return new DefaultHttpClient(ccm, client.getParams());
	        
	    } catch (Exception ex) {
	        // Any setup failure returns null instead of a client.
	        return null;
	    }
	}   
    
    /** Singleton of app object */
    public static synchronized Controller getInstance() {
        // Returns null if called before onCreate has run.
        return mInstance;
    }

    /** make a request queue for Volley to use */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context, so the cached queue keeps no reference to an
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /** Adds request to queue (for Volley) */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // An empty or null tag falls back to TAG, so such requests can be cancelled together with
        // cancelPendingRequests(TAG).
        getRequestQueue().add(req);
    }

    /** Adds request to queue (for Volley) */
    public <T> void addToRequestQueue(Request<T> req) {
        // Always tagged with TAG.
        req.setTag(TAG);
        getRequestQueue().add(req);
     }

    /** Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled */
    public void cancelPendingRequests(Object tag) {
         // Does nothing when the queue was never created, instead of creating one just to cancel.
         if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this object for getInstance; Android creates the Application before any of the
        // app's activities, services or receivers.
        mInstance = this;
    }
}
