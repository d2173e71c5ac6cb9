/*
 * Downloads one URL to a fixed local path on an AsyncTask background thread and reports to a
 * Handler. execute must get the URL string as its first argument; doInBackground passes it to
 * downloadFile, which streams the response body into filePath and posts code-2 progress messages
 * as it goes. onPostExecute then sends a WHAT_SUCCESS message whose obj is "done" or "error", so
 * receivers must check obj rather than the code to learn the outcome.
 */
package com.rennenor.securepdf.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.rennenor.securepdf.utility.MessageCodes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask {

    private Handler handler;
    private String filePath;

    public DownloadTask(Handler handler,String filePath) {
        this.handler = handler;
        this.filePath=filePath;
    }


    /**
     * Any exception, including an HTTP error status that makes getInputStream throw, is caught and
     * yields "error" instead of propagating.
     */
    protected String downloadFile(String... params) {
        String result;
        try {
            URL url = new URL(params[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // This is the length from the response headers, and the percentage below divides by
            // it; -1 when the reply gives none, and then no progress is reported.
            int fileLength = urlConnection.getContentLength();
            // The bytes come from the same response as that length.
            InputStream input = new BufferedInputStream(urlConnection.getInputStream());

            File file = new File(filePath);
            // If filePath already exists, the download replaces its contents.
            FileOutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            long total = 0;
            int progressPercentage;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow; with a length of 2048, the
                // first 1024-byte read gives 102400 / 2048 = 50.
                progressPercentage = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;
                this.publishProgress("" + progressPercentage);
                output.write(data, 0, count);
                if (handler != null && fileLength > 0) {
                    // progress message: "<content length>,<bytes read>"
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = fileLength + "," + total;
                    handler.sendMessage(msg);
                }
            }

            output.flush();
            output.close();
            input.close();
            result = "done";
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";

        }

        return result;
    }


    /**
     * Runs on the UI thread via onPostExecute; with a null handler the result is dropped.
     */
    protected void sendResult(String result) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = MessageCodes.WHAT_SUCCESS;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFile((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        sendResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
