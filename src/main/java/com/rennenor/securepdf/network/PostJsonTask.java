/*
 * Sends its JSONObject as a UTF-8 JSON POST body to the URL given as execute's first argument and
 * hands the reply to a Handler. postJson runs on the background thread; onPostExecute delivers its
 * result as the obj of a WHAT_SUCCESS message, which is the trimmed response body on HTTP 200 and
 * "error" for any other status or exception.
 */
package com.rennenor.securepdf.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.rennenor.securepdf.utility.FileUtils;
import com.rennenor.securepdf.utility.MessageCodes;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostJsonTask extends AsyncTask {
    private Handler handler;
    private JSONObject payload;

    public PostJsonTask(Handler handler, JSONObject jsonObject) {
        this.handler = handler;
        this.payload=jsonObject;
    }


    protected String postJson(String... params){
        String result="";
        try
        {
            URL url=new URL(params[0]);
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            Writer writer=new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));

            writer.write(payload.toString());
            // Closing the BufferedWriter flushes the buffered body and closes the request stream;
            // without it the request could go out incomplete before getResponseCode reads the
            // status.
            writer.close();

            int res=conn.getResponseCode();
            // Only exactly 200 counts; 201 or 204 also become "error".
            if(res==HttpURLConnection.HTTP_OK)
            {
                InputStream input=new BufferedInputStream(conn.getInputStream());
                // readStream adds a newline after each line, so trim strips the one it appended to
                // the last line.
                result= FileUtils.readStream(input).trim();
                input.close();
                conn.disconnect();

            }
            else
                result="error";


        }catch (Exception ex)
        {
            ex.printStackTrace();
            result="error";
        }


        return result;
    }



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
        return postJson((String) params[0]);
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
