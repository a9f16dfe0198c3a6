/*
 * Shows a list of items fetched from the server for the current class, section and user, where
 * each row pairs a shortened description with an image page drawn in a WebView. getAllImages posts
 * those three values on a background thread. On the UI thread, parseRespXml then fills two
 * parallel lists, one of descriptions and one of image names. The row adapter and the click
 * handler both index these lists by position, so the two lists must stay the same length. Tapping
 * a row opens eventDetail with the raw image name and the full description. Long-pressing an image
 * offers to save it to the Download folder on external storage.
 */
package com.taltalio.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;
import com.taltalio.event.eventDetail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class waction extends Fragment {
    ListView actionList;
    Controller controller;
    private static String currenturl;
    WebView web;
    String description;
    String descriptionimg;
    /**
     * Parallel lists: index k of each holds the k-th description and the k-th actionImage element
     * of the last response that parsed. Each successful parse clears and refills both.
     */
    ArrayList<String> actionDescArray = new ArrayList<String>();
    ArrayList<String> actionImageArray = new ArrayList<String>();
    /**
     * Set in onAttach. It supplies the Controller, the inflater service and the toast context, so
     * it must be set before onCreateView runs, which the fragment lifecycle ensures.
     */
    Activity activity_context;
    AsyncTask<Void, Void, String> geteventList;
    String[] strings;
    // File progress dialog
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.activity_waction, container, false);
        } catch (Exception e) {
            Log.i("TA--SchoolStatus", e.toString());
        }
        // Relies on onAttach having stored the host activity. The application object is cast to
        // Controller, so the app's Application class must be Controller.
        controller = (Controller) activity_context.getApplicationContext();
        actionList = (ListView) rootView.findViewById(R.id.actionList);
        // Starts the network load. The list stays empty until onPostExecute attaches an adapter.
        getAllImages();
        return rootView;
    }

    public void getAllImages() {
        geteventList = new AsyncTask<Void, Void, String>() {
            // showmsg keeps its network-error text if the post throws. That text is then handed to
            // the XML parser, which fails before the lists are cleared, so the previous contents
            // stay.
            String showmsg = "Network error... ", resp = "";

            @Override
            protected String doInBackground(Void... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("classid", controller.getcurrentclassid(getActivity())));
                nameValuePairs.add(new BasicNameValuePair("sectionid", controller.getcurrentsectionid(getActivity())));
                nameValuePairs.add(new BasicNameValuePair("studentname", controller.getusername(getActivity())));
                try {
                    // The reply goes into the field showmsg rather than being returned.
                    // doInBackground returns resp, which is still empty here, and onPostExecute
                    // reads showmsg directly.
                    showmsg = controller.postServices(activity_context,
                            Config.SERVER_URL + "/getWardInAction",
                            nameValuePairs);
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return resp;
            }

            @Override
            protected void onPostExecute(String result) {
                // Parsing runs on the UI thread, which is the thread the adapter reads the lists
                // from. resp receives the input string back unchanged.
                resp = parseRespXml(showmsg, "Data");
                // A new adapter is set after every load, so getCount reflects the lists as just
                // parsed.
                actionList.setAdapter(new getActionList());


                actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(getActivity(), eventDetail.class);
                        // position indexes both lists. The URL extra carries the image name
                        // without the photo base URL prefix, and DESC carries the untruncated
                        // text.
                        i.putExtra("URL", actionImageArray.get(position));
                        i.putExtra("DESC", actionDescArray.get(position));
                        startActivity(i);
                    }
                });
            }
        };
        geteventList.execute(null, null, null);
    }

    public String parseRespXml(String xmlResp, String strTagBase) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so the response cannot pull in external entities
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // A parser that does not support this feature throws here. The error is only
                // logged, and parsing continues with the default settings.
                Log.i("TA", e.toString());
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes uses the platform default charset to turn the reply back into bytes for the
            // parser.
            Document doc = db.parse(new ByteArrayInputStream(xmlResp.getBytes()));
            NodeList nl = doc.getElementsByTagName("actionImage");

            NodeList txt = doc.getElementsByTagName("description");
            actionDescArray.clear();
            actionImageArray.clear();
            // The loop count comes only from actionImage elements, and each one is paired with the
            // description at the same index. If there are fewer description elements, item(k)
            // returns null and the call on it throws. The catch below logs this, and the lists
            // keep only the pairs added before that index.
            for (int k = 0; k < nl.getLength(); k++) {
                actionDescArray.add(txt.item(k).getTextContent());
                actionImageArray.add(nl.item(k).getTextContent());
            }
        } catch (Exception e) {
            Log.i("TA", e.toString());
        }
        // Returns its input unchanged. The parsed data leaves only through the two lists.
        return xmlResp;
    }

    /**
     * Row adapter that reads the outer lists directly. getItem returns just the position, so
     * callers index the lists themselves.
     */
    class getActionList extends BaseAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return actionImageArray.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public getActionList() {
            layoutInflater = (LayoutInflater) activity_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are recycled through convertView, so everything set below is set again for each
         * position: text, WebView client, settings, URL and long-click listener.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.ward_in_action_row, null);
            }
            TextView actiondesc = (TextView) convertView.findViewById(R.id.desc_action);
            // web, description and descriptionimg are outer fields overwritten on every row bind.
            // Each holds only the values of the row bound most recently.
            web = (WebView) convertView.findViewById(R.id.webViewaction);
            description = actionDescArray.get(position);
            descriptionimg = actionImageArray.get(position);
            // Text over 80 characters is cut to its first 80 plus an ellipsis, and shorter text
            // also gets the ellipsis. A 100-character description shows as 83 characters; a
            // 20-character one shows as 23.
            if (description.length() > 80) {
                description = description.substring(0, 80) + "...";
            } else
                description = description + "...";
            actiondesc.setText(description);

            web.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false makes the WebView load followed links itself instead of
                    // handing them to another app.
                    return false;
                }
            });
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            web.setLongClickable(true);
            // The image name is trimmed and appended to the configured photo base URL, the same
            // form the download below uses.
            web.loadUrl(Config.PHOTO_URL_WINAct + descriptionimg.trim());

            web.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {


                    new AlertDialog.Builder(getActivity())
                            .setTitle("Download Image")
                            .setMessage("Are you sure you want to Download this image?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Uses the position captured for this row, not the shared
                                // descriptionimg field, so the download targets the pressed row
                                // even after other rows have rebound.
                                public void onClick(DialogInterface dialog, int which) {
                                    // continue with download
                                    new DownloadFileFromURL().execute(Config.PHOTO_URL_WINAct + actionImageArray.get(position).trim());
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();


                    // Returning false leaves the long press unconsumed, so any other long-press
                    // handling on the view can still run.
                    return false;
                }
            });


            return convertView;
        }
    }

    /**
     * Copies one URL to external storage. onPostExecute tells success from failure by whether
     * doInBackground returned the URL or null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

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
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Names the file from the current local time down to the second, so two downloads
                // in the same second write to the same path.
                String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date());

                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Download/" + date + ".jpg");
                // Copies in 1 KB chunks from an 8 KB buffered stream.
                byte data[] = new byte[1024];

                long total = 0;

                // Progress is total*100/length in long arithmetic: after 1024 bytes of a
                // 50,000-byte file it reports 2. A length of -1 (unknown) gives negative values,
                // and a length of 0 throws, which ends as a failed download. onProgressUpdate
                // discards these values.
                while ((count = input.read(data)) != -1) {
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
                // Returning the URL signals success to onPostExecute.
                return f_url[0];

            } catch (Exception e) {
                // Any exception ends here, including failure to open the output file, and the task
                // yields null.
                Log.e("Error: ", e.toString());
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            Toast.makeText(activity_context, file_url != null ? "Download Successfully" : "Download Failed...",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored only when it is an Activity. Otherwise activity_context stays null,
        // and onCreateView would throw at its first use.
        if (context instanceof Activity) {
            activity_context = (Activity) context;
        }
    }
}
