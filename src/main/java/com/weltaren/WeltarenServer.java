/*
 * Sends HTTP GET requests, downloads files and reports the device's network type for the rest of
 * the library. executeHttpGet makes a blocking GET call with the Apache HttpClient and returns
 * either the UTF-8 body of a 2xx response or a string beginning with "CONNECTION_ERROR". doGet and
 * doGetJSON run that same call on an AsyncTask background thread and hand the result to a listener
 * from onPostExecute on the main thread, either as the raw string or parsed into a JSONObject. Any
 * result that starts with the error prefix goes to the listener's error callback instead.
 * getNetworkType classifies the active connection, and downloadFile streams a URL into the app's
 * files directory.
 */
package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeltarenServer {
	
	
	/**
	 * These are the values getNetworkType returns; WeltarenVerifier compares them with
	 * equalsIgnoreCase.
	 */
	public static final String NO_CONNECTION = "NO_CONNECTION";
	public static final String MOBILE = "MOBILE";
	public static final String WIFI = "WIFI";
	public static final String OTHER = "OTHER";
	private static final String TAG = "WeltarenServer";
	
	/**
	 * Executes http GET with a given url
	 * @param context requesting context
	 * @param url url to request
	 * @return server response, or a string starting with "CONNECTION_ERROR" if an error occurred
	 */
	public static String executeHttpGet(Context context, String url){
		
		if (Weltaren.verbose) {
		    Log.v(TAG, "executeHttpGet start !!!! ");
		    }
		    if (Weltaren.verbose) {
		    Log.v(TAG, "requesting url: " + url);
		    }
		    // The result starts out as the error prefix so the non-2xx branch and the
		    // null-response branch can append to it or return it unchanged; callers detect failure
		    // by this prefix, not by an exception.
		    String responseStr = "CONNECTION_ERROR";
		    HttpClient client;
		    HttpResponse response;
		    try {

		    client = new DefaultHttpClient();
		    HttpGet req = new HttpGet();
		    req.setURI(new URI(url));
		    if (Weltaren.verbose) {
		    Log.v(TAG, "Connecting " + url);
		    }
		        

		    response = client.execute(req);
		                String ofwResponseStr = null;
		    if (null != response)
		    {
		        int statusCode = response.getStatusLine().getStatusCode();
		        // Integer division groups status codes by class. For 204, 204/100 is 2, so the
		        // body is read. For 404, 404/100 is 4, so the result becomes "CONNECTION_ERROR
		        // 404".
		        if (2 == (statusCode / 100))
		        {
		            ofwResponseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
		        }
		        else
		        {
		            responseStr += " " + response.getStatusLine().getStatusCode();
		                            ofwResponseStr = responseStr;
		                            if(Weltaren.verbose ) Log.e(TAG, responseStr);
		        }
		    }
		    else             {

			if (Weltaren.verbose) {
		    Log.v(TAG, "result is null " + url);
		    }
		    ofwResponseStr = responseStr;
		    if(Weltaren.verbose ) Log.e(TAG, responseStr);
		        }
		    return ofwResponseStr;

		    } catch (Exception e) {
		 
		    // Any exception, such as a malformed URI, a network failure or a read error, collapses
		    // into the bare prefix with no status code; the exception itself is dropped.
		    responseStr ="CONNECTION_ERROR";
		    if(Weltaren.verbose ) Log.e(TAG, responseStr);
		    return responseStr;


		    }
		 
        
	}
	
	/**
	 * Retrieves JSON object from server using HTTP GET call
	 * @param _context requesting context
	 * @param url server url to execute http GET
	 */
	public static void doGetJSON(Context _context, String url, JSONTaskFinishedListener listener) {
		(new JSONTask(_context, listener)).execute(url);
	}
	
	/**
	 * Works like doGetJSON but passes the unparsed body to the listener. AsyncTask.execute must be
	 * called from the main thread.
	 */
	public static void doGet(Context _context, String url, GETTaskFinishedListener listener) {
		(new GETTask(_context, listener)).execute(url);
	}
	
	
	/**
	 * @param _context
	 * @return NO_CONNECTION, MOBILE, WIFI or OTHER
	 */
	public static String getNetworkType (Context _context) {
		ConnectivityManager connMgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo= connMgr.getActiveNetworkInfo();
		
		// A null active network and a network that is not yet connected both count as no
		// connection.
		if(networkInfo ==  null || !networkInfo.isConnected())
			return  NO_CONNECTION;
		
		if(networkInfo !=  null && networkInfo.isConnected() && networkInfo.getType() ==  ConnectivityManager.TYPE_WIFI){
			return WIFI;
		}
		
		if(networkInfo !=  null && networkInfo.isConnected() && networkInfo.getType() ==  ConnectivityManager.TYPE_MOBILE){
			return MOBILE;
		}
		
		// Reached for any other connected network type, for example ethernet.
		return  OTHER;
	}
	
	
	/**
	 * Downloads a file from a given url to a given filepath location
	 * @param context requesting context
	 * @param fileURL server file url
	 * @param toFilePath downloaded file destination location (relative to context.getFilesDir() )
	 * @return true if download finished successfully, false otherwise
	 */
	public static boolean downloadFile(Context context, String fileURL, String toFilePath) {
		try{
			URL url = new URL(fileURL);
		    
		    URLConnection connection = url.openConnection();
		    connection.connect();

		    // download the file
		    InputStream input = new BufferedInputStream(url.openStream(), 4096);

		    // The path is resolved under the app's private files directory. FileOutputStream opens
		    // without append, so an existing file there is replaced.
		    File fileToDownload = new File(context.getFilesDir(), toFilePath);

		    BufferedOutputStream output = new BufferedOutputStream(
		    		new FileOutputStream(fileToDownload));
		    // Data is copied in chunks of at most 1024 bytes; read returns -1 at end of stream,
		    // and only the first count bytes of each chunk are written.
		    byte data[] = new byte[1024];
		    int count;
		    while ((count = input.read(data)) != -1) {
		    	output.write(data, 0, count);
		    }

		   
		    output.flush();
		    
		    
		    output.close();
		    input.close();
		    if (Weltaren.verbose) {
		        Log.i(TAG, "Download " + toFilePath + "  completed");
		        }
		   return true;
		}
		catch(Exception e)
		{
		// Any exception on the way ends in a false return; the message is logged only in verbose
		// mode.
		if (Weltaren.verbose) {
		 	Log.i("Error: ", e.getMessage());
		 	}
			
		}
		return false;
	}
	
	/**
	 * Runs executeHttpGet off the main thread and delivers the plain string result; with a null
	 * listener the result is discarded.
	 */
	private static class GETTask extends AsyncTask <String, Void, String> {
		private Context context;
		private GETTaskFinishedListener listener;
		
		
		public GETTask (Context _context, GETTaskFinishedListener listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... args) {
			String response;

			String url = args[0];
			response = executeHttpGet(context, url);
			
			// A null response becomes "" so that onPostExecute can call startsWith; an empty body
			// then reaches finishedLoading as a success.
			if(response == null){
				response = "";
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any prefixed result, including "CONNECTION_ERROR 500", goes to error with the whole
			// string as the exception message.
			if(result.startsWith(CONNECTION_ERROR)){
				if(listener != null){
					listener.error(new Exception(result));
				}
			}else{
				if(listener != null){
					listener.finishedLoading(result);
				}
			}
		}
	}
	
	/**
	 * Both tasks check for this prefix; it must match the literal that executeHttpGet starts from.
	 */
	private static final String CONNECTION_ERROR = "CONNECTION_ERROR";
	
	private static class JSONTask extends AsyncTask <String, Void, String> {
		private Context context;
		private JSONTaskFinishedListener listener;
		
		
		public JSONTask(Context _context, JSONTaskFinishedListener listener) {
			
			
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... args) {
			String response;
			
			
			String url = args[0];
			response = executeHttpGet(context, url);
			 
			if (response == null) {
				response = ""; 
			}

			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(result.startsWith(CONNECTION_ERROR)){
				listener.error(new Exception(result));
			}else{
				if(result != null){
					try {
						
						// The body must be a JSON object. An array or an empty body throws
						// JSONException, which is routed to error, so finishedLoadingJSON only
						// ever receives a parsed object.
						JSONObject json = new JSONObject(result);
						if (Weltaren.verbose) {
                        Log.i(TAG, json.toString());
                        }
						
						if(listener != null){
							listener.finishedLoadingJSON(json);
						}
						
					} catch (JSONException e) {
						if(listener != null){
							listener.error(e);
						}
					}
				}
			}
			
		}
	}
	
	
	
	/**
	 * Both callbacks run from onPostExecute on the main thread, and each task calls exactly one of
	 * them.
	 */
	public interface JSONTaskFinishedListener {
		public void finishedLoadingJSON(JSONObject json);
		public void error(Exception e);
	}
	
	public interface GETTaskFinishedListener {
		public void finishedLoading(String response);
		public void error(Exception e);
	}
	
	
}
