/*
 * Downloads the file at a URL into the app's private files directory while showing a horizontal
 * progress dialog. onPreExecute creates the dialog, and doInBackground streams the body to disk
 * and publishes percentages that onProgressUpdate applies. onPostExecute dismisses the dialog and
 * passes the saved absolute path to the listener. A failure logs, shows a toast and cancels the
 * task, so the listener is not called.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromUrlTask extends AsyncTask<String, String, String> 
{
	/**
	 * Created in onPreExecute; onProgressUpdate and onPostExecute assume it exists, so the task
	 * must be started through execute.
	 */
	private ProgressDialog _dialog;
	private Context _context;
	private String _filename;
	private IDownloadedFileListener _listener;
	
	public DownloadFileFromUrlTask(Context context, String filename, IDownloadedFileListener listener)
	{
		_context = context;
		_filename = filename;
		_listener = listener;
	}
	
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
        _dialog = new ProgressDialog(_context);
        _dialog.setMessage(_context.getString(R.string.downloading_file));
        _dialog.setIndeterminate(false);
        _dialog.setMax(100);
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCancelable(true);
        _dialog.show();
    }
 
    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... f_url) 
    {
    	// Remains null unless the whole copy finishes, which is how onPostExecute tells success
    	// from failure.
    	String filePath = null;
        int count;
        URLConnection conection = null;
        InputStream input = null;
        OutputStream output = null;
        try 
        {
            // Only the first argument is used as the URL.
            URL url = new URL(f_url[0]);
            conection = url.openConnection();
            // This connection supplies the content length; the bytes are read through
            // url.openStream(), a separate stream, and this connection is disconnected in finally.
            conection.connect();
 
            // getting file length
            int lenghtOfFile = conection.getContentLength();
 
            // input stream to read file - with 16k buffer
            input = new BufferedInputStream(url.openStream(), 16384);
 
            // Output stream to write file
            String fileName = _filename + "." + MimeTypeMap.getFileExtensionFromUrl(f_url[0]);
            
            // The file is named from the base name plus the URL's extension, e.g. base "report"
            // with a URL ending in "a.pdf" gives "report.pdf", and the same name builds the
            // returned path.
            output = _context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
            byte data[] = new byte[8192];
 
            long total = 0;
 
            while ((count = input.read(data)) != -1) 
            {
                // total counts bytes so far; with a positive content length the percent is
                // total*100/length, e.g. 4096 of 16384 bytes gives 25, while an unknown length of
                // -1 publishes nothing.
                total += count;
                
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lenghtOfFile > 0)
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
 
                // writing data to file
                output.write(data, 0, count);
            }
 
            // flushing output
            output.flush();
 
            // closing streams
            output.close();
            input.close();
            filePath = _context.getFilesDir().getAbsolutePath() + "/" + fileName;
        } 
        catch (Exception ex) 
        {
        	_dialog.dismiss();
        	// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener
        	// is skipped.
        	cancel(false);
        	AutoTagLogger.e(ex.getMessage());
        	ToastNotification.showNotification(R.string.downloading_file_failed);
        }
        finally
        {
            // Streams are closed again here to cover the error path; failures while closing are
            // ignored.
            try { if (output != null) output.close(); } catch (Exception e) { }
            try { if (input != null) input.close(); } catch (Exception e) { }
            if (conection instanceof HttpURLConnection)
                ((HttpURLConnection) conection).disconnect();
        }
		return filePath;
    }
 
    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(String... progress) 
    {
        // Progress arrives as a decimal string from publishProgress and is parsed back into the 0
        // to 100 value.
        _dialog.setProgress(Integer.parseInt(progress[0]));
    }
 
    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String filePath) 
    {
        _dialog.dismiss();
        // The listener receives the absolute local path built after the copy, not the source URL.
        if(filePath != null)
        	_listener.OnDownloadComplete(filePath);
    }
    
    public interface IDownloadedFileListener
    {
    	void OnDownloadComplete(String fileUrl);
    }
}
