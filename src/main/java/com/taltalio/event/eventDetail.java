/*
 * Shows one event passed in through the launching Intent: the description goes into a text view,
 * and the "URL" extra, trimmed and appended to a configured base, is loaded in a
 * JavaScript-enabled WebView. A progress dialog opened in onCreate is closed by the WebViewClient
 * when the page finishes. Long-pressing the WebView asks for confirmation, then hands the same
 * full address to DownloadFileFromURL. That AsyncTask copies the response into a timestamped .jpg
 * under the external Download folder and reports the outcome in a toast. The url field is shared
 * by the first load and every later download.
 */
package com.taltalio.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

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

public class eventDetail extends AppCompatActivity {

    TextView tv_desc, tv_date;
    WebView web;
    String url;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        Intent intent = getIntent();
        // The "URL" extra must be present, because it is trimmed both when the page loads and when
        // a download starts.
        url = intent.getStringExtra("URL");
        String date = intent.getStringExtra("DATE");
        String desc = intent.getStringExtra("DESC");

        tv_desc = (TextView) findViewById(R.id.desc_text);
        web = (WebView) findViewById(R.id.web);
        tv_desc.setText(desc);
        String frameVideo = "<iframe width=\"100%\" height=\"100%\"  src=\"" + url + " frameborder=\"0\" allowfullscreen></iframe>";
        pd = new ProgressDialog(eventDetail.this);
        pd.setMessage("Please wait Loading...");
        pd.show();
        // Once shown, the dialog cannot be dismissed by the user, so only onPageFinished closes
        // it.
        pd.setCancelable(false);


        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once for a single view, and this guard keeps
                // later calls from dismissing again.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of passing it
                // to another app.
                return false;

            }


        });

        web.getSettings();
        web.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport zooms the content out so the page fits the
        // screen width.
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


        web.setLongClickable(true);
        // Only the event part is trimmed, so a value such as " pic.jpg " loads as the base
        // followed by "pic.jpg".
        web.loadUrl(Config.PHOTO_URL_WINAct + url.trim());

        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(eventDetail.this)
                        .setTitle("Download Image")
                        .setMessage("Are you sure you want to Download this image?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each confirmation builds a new task, because an AsyncTask
                                // instance can execute only once.
                                new DownloadFileFromURL().execute(Config.PHOTO_URL_WINAct + url.trim());
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })

                        .show();

                // Returning false leaves the long click unconsumed, so the WebView can still run
                // its own long-press handling.
                return false;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView with the activity releases the resources it holds.
        web.destroy();

    }

    /**
     * The parameter is the full address to fetch, progress is a percentage as text, and the result
     * is that address on success or null on failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {


        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first argument is used, and any extra arguments are ignored.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // total size, used for the progress percentage
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The file name is built from year, month, day, a literal T, then hour, minute and
                // second, so two downloads started in the same second share one name.
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                String current = s.format(new Date());
                // Output stream
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()
                        .getPath() + "/Download/" + current + ".jpg");

                byte data[] = new byte[1024];

                long total = 0;

                // Reads at most 1024 bytes per pass until read returns -1 at the end of the
                // stream.
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 does not overflow, and after 512 of 2048
                    // bytes the published value is (512*100)/2048 = 25.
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
                // Returning the address rather than null is what tells onPostExecute the copy
                // succeeded.
                return f_url[0];

            } catch (Exception e) {
                // Any failure is only logged and falls through to return null, which shows the
                // failure toast.
                Log.e("Error: ", e.toString());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {


        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // A null result comes only from the catch path in doInBackground.
            Toast.makeText(getApplicationContext(), file_url != null ? "Download Successfully" : "Download Failed...",
                    Toast.LENGTH_SHORT).show();
        }

    }
}
