/*
 * Shows one item's description and, when the URL extra is non-empty, its image, which Picasso
 * loads from Config.PHOTO_URL_WINAct followed by the trimmed path. The inner DownloadFileFromURL
 * task streams a URL into a timestamped JPEG in the Demo School folder on external storage, the
 * folder that Wardlist creates. onDestroy releases the layout's WebView.
 */
package com.taltalio.action;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltalio.Config;
import com.taltalio.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Wardimgshow extends AppCompatActivity {

    TextView tv_desc,tv_date;
    ImageView imageView;
    ProgressDialog pd;
    String LoadURL,url;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        Intent i = getIntent();
        url = i.getStringExtra("URL");
        i.getStringExtra("DATE");
        String desc = i.getStringExtra("DESC");

        tv_desc = (TextView) findViewById(R.id.desc_text);
        imageView = (ImageView) findViewById(R.id.img_ward);
        web = (WebView) findViewById(R.id.web);

        // An empty URL extra skips loading, leaving the ImageView as the layout defines it; a
        // failed load shows error_icon instead.
        if(!url.equalsIgnoreCase(""))
        {
            LoadURL = Config.PHOTO_URL_WINAct+url.trim();
            Picasso.with(getApplicationContext()).load(LoadURL).error(R.drawable.error_icon).into(imageView);
        }

        tv_desc.setText(desc);
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // f_url[0] is the full address to fetch; a failure while connecting, reading or
                // writing is caught and only logged, and the task returns null either way.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                String timeStamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss")
                        .format(new Date());

                // The file name follows the yyyyMMdd'T'HHmmss pattern, so names are unique only to
                // the second; the write fails if the Demo School folder does not exist.
                OutputStream output = new FileOutputStream(Environment
                        .getExternalStorageDirectory().getPath()
                        + "/Demo School/" + timeStamp + ".jpg");

                byte data[] = new byte[1024];

                long total = 0;

                // Reads up to 1024 bytes per pass until read returns -1 at end of stream, writing
                // exactly count bytes each time.
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow an int; for 4096 of 8192
                    // bytes the published progress is "50".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web.destroy();
    }
}
