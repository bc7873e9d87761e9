/*
 * Posts the fields of the first UserForm given to execute as a URL-encoded form to
 * Constants.SEND_NEWSLETTER_URL through Apache HttpClient, then reports the outcome to the
 * listener on the main thread. error starts true and is cleared only by a 200 response, so any
 * exception or other status reaches the listener as a failure. The listener must be set before the
 * task finishes, because onPostExecute calls it without a null check.
 */
package com.sybera.acm.task;

import android.os.AsyncTask;
import android.util.Log;

import com.sybera.acm.Constants;
import com.sybera.acm.obj.UserForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendUserFormTask extends AsyncTask<UserForm, Void, Void> {

	private boolean error = true;
	private OnFormSentListener listener;
	private List<NameValuePair> nameValuePairs;
	
	public interface OnFormSentListener {
		void onFormSent(boolean error);
	}
	
	@Override
	protected Void doInBackground(UserForm... params) {
		HttpClient httpclient = new DefaultHttpClient();
		// 2 is only the initial capacity; the list grows to hold the seven pairs added by
		// setUpRequestParams.
		nameValuePairs = new ArrayList<NameValuePair>(2); 
		HttpPost httppost = new HttpPost(Constants.SEND_NEWSLETTER_URL);		
		// Adding the different post parameters
		setUpRequestParams(params);
		// Now we must encode post parameters and make the request
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        HttpResponse response = httpclient.execute(httppost);
	        int statusCode = response.getStatusLine().getStatusCode();
	        // Only exactly 200 counts as success. A 201 or 204 still leaves error true, whatever
	        // the logged text says.
	        if (statusCode == 200) {
	        	error = false;
	        }
	        else {
	        	Log.d("error de servidor", "error 500, servidor no disponible");
	        }
	       
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, and releases the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	    return null;
	}
	
	/**
	 * Reads only params[0], so any further forms are ignored. Calling execute with no form throws
	 * here, before the try block.
	 */
	private void setUpRequestParams(UserForm ... params) {
		nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_GENDER, params[0].getGenderSelected()));
        nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_NAME, params[0].getNameSelected()));
        nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_SURNAME, params[0].getSurnameSelected()));
	    nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_EMAIL, params[0].getEmailSelected()));
        nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_JOB, params[0].getJobSelected()));
        nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_ENTITY, params[0].getEntitySelected()));
        nameValuePairs.add(new BasicNameValuePair(Constants.SEND_NEWSLETTER_PARAM_TOWN, params[0].getTownSelected()));
	}
	
	@Override
	protected void onPostExecute(Void v) {
		listener.onFormSent(error);
	}	
	
	public void setOnFormSentListener(OnFormSentListener mListener) {
		listener = mListener;
	}
}
