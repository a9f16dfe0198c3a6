/*
 * Fetches entries for the current class, section and student from the getWardInAction service and
 * shows them in a grid whose items open the full image through an ACTION_VIEW intent. onCreateView
 * makes sure the Demo School folder exists and calls loadAllEvent. Its background task keeps the
 * server reply in showmsg, and onPostExecute passes that to parseRespXml. parseRespXml refills the
 * shared vLinkArray and vDescArray, and the getEventList adapter then reads both lists by
 * position.
 */
package com.taltalio.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Wardlist extends Fragment {
    Controller controller;
    ListView eventList;
    GridView gridView;
    AsyncTask<Void, Void, String> geteventList;
    /**
     * Lists indexed by grid position; only vLinkArray and vDescArray are filled, by parseRespXml,
     * and the adapter takes its size from vLinkArray.
     */
    ArrayList<String> vTitleArray = new ArrayList<String>();
    ArrayList<String> vDescArray = new ArrayList<String>();
    ArrayList<String> vDateArray = new ArrayList<String>();
    ArrayList<String> vLinkArray = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.activity_waction, container,
                    false);

            // mkdir creates only this one level; Wardimgshow's download writes its files into this
            // folder.
            File folder = new File(Environment.getExternalStorageDirectory()+"/Demo School");

            if(!folder.exists()){
                folder.mkdir();
            }

            controller = (Controller) getActivity().getApplicationContext();

            eventList = (ListView) v.findViewById(R.id.actionList);
            gridView = (GridView) v.findViewById(R.id.usage_example_gridview);

            // The view is returned before the network reply arrives; the grid gets its adapter
            // only later, in onPostExecute.
            loadAllEvent();

        } catch (Exception ex) {
            Log.i("SchoolStatus", ex.toString());
        }
        return v;
    }

    public void loadAllEvent() {
        geteventList = new AsyncTask<Void, Void, String>() {
            String resp = "";
            // Holds the server reply once postServices succeeds; if the call throws it keeps this
            // text, which fails to parse and leaves the lists as they were.
            String showmsg = "Network error... ";

            @Override
            protected String doInBackground(Void... urls) {
                // The three form fields come from Controller calls for the current class id,
                // section id and user name.
                List<NameValuePair> params = new ArrayList<NameValuePair>(3);
                params.add(new BasicNameValuePair("classid", controller.getcurrentclassid(getActivity())));
                params.add(new BasicNameValuePair("sectionid", controller.getcurrentsectionid(getActivity())));
                params.add(new BasicNameValuePair("studentname", controller.getusername(getActivity())));
                try {
                    String url = Config.SERVER_URL + "/getWardInAction";
                    showmsg = controller.postServices(getActivity(), url,
                            params);
                } catch (Exception ex) {
                    Log.i("TA", ex.toString());
                }
                // resp is still empty here; the reply reaches onPostExecute through showmsg, not
                // through the return value.
                return resp;
            }

            @Override
            protected void onPostExecute(String result) {
                if (getActivity() == null) {
                    return; // the screen was left before the answer came
                }
                // parseRespXml fills the lists as a side effect and returns its input, so resp
                // ends up holding the raw XML.
                resp = parseRespXml(showmsg, "Data");
                gridView.setAdapter(new getEventList());
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long id) {
                        // position indexes vLinkArray directly because getEventList reports one
                        // item per link.
                        if(vLinkArray.get(position).equalsIgnoreCase(""))
                        {
                            Toast.makeText(getContext(),"Image is not available...",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Open the full image in an external viewer
                            String fullLink=Config.PHOTO_URL_WINAct+vLinkArray.get(position);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullLink));
                            startActivity(browserIntent);
                        }
                    }
                });
            }
        };
        geteventList.execute(null, null, null);
    }

    /**
     * Pairs the i-th actionImage element with the i-th description element in document order; the
     * loop count comes from actionImage alone.
     */
    public String parseRespXml(String xml, String tagName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(
                    xml.getBytes()));
            NodeList imageNodes = doc.getElementsByTagName("actionImage");
            NodeList descNodes = doc.getElementsByTagName("description");

            // Both lists are cleared before refilling, so repeated loads replace entries rather
            // than append them; a parse error thrown earlier skips this and keeps the old entries.
            vLinkArray.clear();
            vDescArray.clear();

            for (int i = 0; i < imageNodes.getLength(); i++) {
                // Image paths are trimmed because they are later appended to
                // Config.PHOTO_URL_WINAct; descriptions are kept as sent.
                vLinkArray.add(imageNodes.item(i).getTextContent().trim());
                vDescArray.add(descNodes.item(i).getTextContent());
            }
        } catch (Exception ex) {
            Log.i("TA", ex.toString());
        }
        return xml;
    }

    /**
     * Grid adapter over the shared lists; it takes its LayoutInflater from getActivity(), so it
     * must be built while the fragment is attached.
     */
    class getEventList extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public getEventList() {
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return vLinkArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position; the click handler looks the data up in the
            // lists itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Recycled rows are reused, and a row is inflated only when the grid passes none.
            if (v == null) {
                v = layoutInflater.inflate(R.layout.ward_row, null);
            }
            TextView tv_title = (TextView) v
                    .findViewById(R.id.title_action);
            TextView tv_desc = (TextView) v
                    .findViewById(R.id.vdoDesc);
            ImageView imageImageView = (ImageView) v
                    .findViewById(R.id.icon_action);

            RelativeLayout ln_row = (RelativeLayout) v.findViewById(R.id.lay_ward);
            ln_row.setBackgroundResource(R.drawable.back_border);

            // Long descriptions are cut to 80 characters
            String desc = vDescArray.get(position);
            if(desc.length()>80) {
                // For a 100-character description the text shown is its first 80 characters
                // followed by " view"; descriptions of 80 characters or fewer are shown whole.
                desc = desc.substring(0, 80)+" view";
            }

            tv_desc.setText(desc);

            return v;
        }

    }
}
