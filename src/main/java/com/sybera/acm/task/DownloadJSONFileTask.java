/*
 * Downloads the resource at the URL given as the first execute argument into a file named by
 * Constants.FILE_NAME on external storage, while a non-cancelable progress dialog is shown over
 * the caller activity. onPreExecute shows the dialog, doInBackground copies the stream in 1 KB
 * chunks and publishes a percentage, and onProgressUpdate passes that percentage to the dialog. On
 * any exception the background step closes the streams, deletes the partial file if the output was
 * opened, sets error and cancels the task. Completion then goes to onCancelled, which dismisses
 * the dialog, shows a toast and calls onFileDownloadError. A normal finish goes to onPostExecute,
 * which dismisses the dialog and calls onFileDownloaded.
 */
package com.sybera.acm.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sybera.acm.Constants;
import com.sybera.acm.R;
import com.sybera.acm.ui.dialog.DownloadJSONFileProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadJSONFileTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = DownloadJSONFileTask.class.getName();
	
	private FragmentActivity caller;
	/**
	 * Set only on the background failure path, then read on the main thread by onCancelled and
	 * onPostExecute.
	 */
	private boolean error = false;
	private DownloadJSONFileProgressDialog mProgressDialog;
	/**
	 * Optional, and set through setOnFileDownloadedListener; it must be set before the task
	 * finishes for any callback to run.
	 */
	private OnFileDownloadedListener listener;

    public interface OnFileDownloadedListener {
        void onFileDownloaded();
        void onFileDownloadError();
    }
    
    public DownloadJSONFileTask(FragmentActivity caller) {
    	this.caller = caller;
    }	
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = DownloadJSONFileProgressDialog.newInstance();
        mProgressDialog.setCancelable(false);
        mProgressDialog.show(caller.getSupportFragmentManager(), DownloadJSONFileProgressDialog.TAG);
    }
	
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (mProgressDialog != null) {
        	mProgressDialog.setProgress(progress[0]);
        }        
    }
	
	@Override
	protected String doInBackground(String... params) {
	    int fileLenght = 0;
	    InputStream stream = null;
	    OutputStream output = null;
	    // The target path is fixed, so each run writes the same file, and FileOutputStream
	    // truncates any file already there.
	    File file = new File(Environment.getExternalStorageDirectory(), Constants.FILE_NAME);
	    try {
	        URL url = new URL(params[0]);
	        URLConnection conection = url.openConnection();
	        conection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
	        conection.setReadTimeout(Constants.CONNECTION_TIMEOUT);
	        conection.connect();	// this will be useful so that you can show a tipical 0-100% progress bar
	        fileLenght = conection.getContentLength();
            // getContentLength returns -1 when the server sends no length, and Constants.FILE_SIZE
            // is then used as the divisor, so the percentage is only an estimate: 300 KB read
            // against a 600 KB figure shows 50.
            if (fileLenght < 0)
                fileLenght = Constants.FILE_SIZE;

	        // download the file
	        stream = new BufferedInputStream(conection.getInputStream());
	        output = new FileOutputStream(file);

	        byte data[] = new byte[1024];
	        long total = 0;
	        int count;
	        while ((count = stream.read(data)) != -1) {
	            total += count;
	            // publishing the progress....
	            publishProgress((int) (total * 100 / fileLenght));
	            
	            output.write(data, 0, count);
	        }

	        output.flush();
	        output.close();
	        stream.close();
	    } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "DownloadFile Error" + e.getMessage());
            // Closes whatever was opened before the failure. The file is deleted only if the
            // output stream was created, because nothing was written before that.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                    // Borrem el fitxer, que estava corrupte
                    file.delete();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {
            	if (mProgressDialog != null) {
            		mProgressDialog.dismiss();
            	}
                e1.printStackTrace();
            }
            error = true;
            // cancel makes AsyncTask call onCancelled instead of onPostExecute, so the error is
            // reported there.
            cancel(true);
	    } 
	    return null;
	}

    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	Log.d(TAG, "DownloadFile cancel");
    	// onCancelled runs on the main thread, so this Handler uses the main looper and the posted
    	// block runs on a later pass of it.
    	Handler okHandler = new Handler();
		okHandler.post(new Runnable() {					 			
			 @Override
			 public void run() {
				 if (mProgressDialog != null) {
					 mProgressDialog.dismissAllowingStateLoss();
				 }
				 // error is false when the task was cancelled from outside, so in that case only
				 // the dialog is closed.
				 if (error) {
					 if (caller != null) {
						 Toast.makeText(caller.getApplicationContext(), caller.getApplicationContext().getString(R.string.download_json_file_error),
								 Toast.LENGTH_LONG).show();
					 }
					 if (listener != null) 
						 listener.onFileDownloadError();
				 }
			 }
		});
    }
    
    @Override
    protected void onPostExecute(String unused) {
    	super.onPostExecute(unused);
    	if (mProgressDialog != null) {
    		mProgressDialog.dismissAllowingStateLoss();
    	}
    	// Without a listener, the dialog is dismissed and nothing else happens, not even the
    	// toast.
    	if (listener != null) {
            if (!error)
            	listener.onFileDownloaded();
            else {
                if (caller != null) {
                    Toast.makeText(caller.getApplicationContext(), caller.getApplicationContext().getString(R.string.download_json_file_error),
                            Toast.LENGTH_LONG).show();
                }
                listener.onFileDownloadError();
            }			
    	} 
    }
    
    public void setOnFileDownloadedListener(OnFileDownloadedListener mListener) {
    	listener = mListener;
    }
}
