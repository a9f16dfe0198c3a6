/*
 * Shows the homework for a date and a subject, with a subject picker, a date field and an
 * attachment download. onCreateView fills the date field with today's date, then starts one
 * background request for the homework list and another for the subject list. Choosing a date in
 * the picker, or a subject other than the placeholder in the spinner, updates the shared getdate
 * and getsubid fields and runs getHomeWork again. getHomeWork stores the last attachment URL in
 * Filepath, and the attachment button passes it to getFileFromServer. That method saves the file
 * to external storage and opens it in a viewer app.
 */
package com.taltalio;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A simple {@link Fragment} subclass.
 */
public class Homeworks extends Fragment {
    /**
     * Created in onCreateView and used by all three background tasks to read the current class,
     * section and session IDs and to post requests.
     */
    Controller aController = null;
    /**
     * getsubid stays empty until the SubID intent extra or a spinner choice sets it; while empty,
     * getHomeWork sends "-1". Filepath holds the attachment URL from the latest homework response,
     * and empty means there is no attachment.
     */
    String getsubid = "", Filepath = "";
    Spinner subjecspn;
    TextView hwtext;
    LinearLayout layoutdis, corlayout;
    Snackbar snackbar;
    /**
     * Date text in dd-MMM-yyyy form, sent as DateOfEntry. It is re-read from DateEtxt before each
     * fetch, so the request and the visible field stay in step.
     */
    String getdate;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    EditText DateEtxt;
    Button attch;
    Button show;
    /**
     * Subjectlist and Subjectid are parallel lists: one index gives a subject's name and its ID.
     * Index 0 holds the "-Select-"/"0" placeholder added in getSubjects.
     */
    ArrayList<String> Subjectlist = new ArrayList<>();
    ArrayList<String> Subjectid = new ArrayList<>();

    public Homeworks() {
// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View rootView = null;
        // Any setup exception is logged and swallowed. If inflate itself fails, the method returns
        // null; otherwise it may return a partly wired view.
        try {
            rootView = inflater.inflate(R.layout.activity_homeworks, container, false);
            // A SubID extra on the host activity's intent selects a subject for the first homework
            // query.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                getsubid = extras.getString("SubID");
            }
            dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            aController = new Controller();
            corlayout = (LinearLayout) rootView.findViewById(R.id.corlayout);
            DateEtxt = (EditText) rootView.findViewById(R.id.date);
            // TYPE_NULL keeps the soft keyboard closed, so the date can only be changed through
            // the picker dialog.
            DateEtxt.setInputType(InputType.TYPE_NULL);
            DateEtxt.requestFocus();
            // Must run before any tap on the field, because the click listener shows
            // fromDatePickerDialog, which is built here.
            setDateTimeField();
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Calendar c = Calendar.getInstance();
            int pos = c.get(Calendar.DATE);
            // Setting DATE to its own value leaves the calendar at today, so the field starts at
            // today's date, formatted as a two-digit day, a three-letter US month and a four-digit
            // year.
            c.set(Calendar.DATE, pos);
            DateEtxt.setText(format.format(c.getTime()));
            subjecspn = (Spinner) rootView.findViewById(R.id.subjecitem);
            attch = (Button) rootView.findViewById(R.id.attchment);
            layoutdis = (LinearLayout) rootView.findViewById(R.id.layoutdishw);
            // Read after setText so that the first getHomeWork call sends today's date.
            getdate = DateEtxt.getText().toString();
            // Both requests start at once, each with its own progress dialog (pd and pdSubject),
            // and they may finish in either order.
            getHomeWork();
            getSubjects();
            // The listener is attached before the adapter exists; getSubjects sets the adapter
            // later, in onPostExecute.
            subjecspn.setOnItemSelectedListener(new SbjlistOnItemSelectedListener());
        } catch (Exception e) {
            Log.i("SchoolStatus", e.toString());
        }
        return rootView;
    }

    /**
     * Shows a blocking dialog, then fetches the subject list for the current class, section and
     * session, and fills the spinner when the request ends.
     */
    private void getSubjects() {
        pdSubject = new ProgressDialog(getActivity());
        pdSubject.setTitle("Loading");
        pdSubject.setMessage("Please wait...");
        pdSubject.setCancelable(false);
        pdSubject.setIndeterminate(true);
        pdSubject.show();
        TaskSubject = new AsyncTask<Void, Void, String>() {
            String showmsg = "Network error... ";
            String resp = "";

            @Override
            protected String doInBackground(Void... params) {
                List<NameValuePair> qparams = new ArrayList<NameValuePair>(2);
                qparams.add(new BasicNameValuePair("ClassId", aController.getcurrentclassid(getContext())));
                qparams.add(new BasicNameValuePair("SectionId", aController.getcurrentsectionid(getContext())));
                qparams.add(new BasicNameValuePair("SessionId", aController.getcurrentsession(getContext())));
                try {
                    showmsg = aController.postServices(getActivity(),
                            Config.SERVER_URL + "/GetHWSub", qparams);
                    // resp stays "" if posting or parsing throws, and onPostExecute reports an
                    // empty result as a network error.
                    resp = aController.parseRespXml(showmsg, "HwSub");
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return resp;
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty result or "false" means a network error, "No Record Found" means no
                // subjects, and anything else is parsed as a list. The dialog is dismissed in each
                // branch.
                if (result.trim().equals("") || result.equals("false")) {
                    if (pdSubject != null)
                        pdSubject.dismiss();
                    Toast.makeText(getContext(), "Network error...", Toast.LENGTH_SHORT).show();
                } else {
                    if (result.equalsIgnoreCase("No Record Found")) {
                        Toast.makeText(getActivity(), "No subject found..", Toast.LENGTH_SHORT).show();
                        if (pdSubject != null)
                            pdSubject.dismiss();
                    } else {
                        // Entries look like "id#name" joined by ";". For example,
                        // "7#Maths;9#Science" gives Subjectid [0, 7, 9] and Subjectlist [-Select-,
                        // Maths, Science]. Each entry is expected to contain a "#".
                        String[] perstat = result.split(";");
                        Subjectlist.add(0, "-Select-");
                        Subjectid.add(0, "0");
                        for (int i = 0; i < perstat.length; i++) {
                            String[] stat = perstat[i].split("#");
                            Subjectid.add(stat[0]);
                            Subjectlist.add(stat[1]);
                        }
                        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(
                                getActivity(), android.R.layout.simple_spinner_item, Subjectlist);
                        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subjecspn.setAdapter(subjectAdapter);
                        if (pdSubject != null)
                            pdSubject.dismiss();
                    }
                }
            }
        };
        TaskSubject.execute((Void[]) null);
    }

    /**
     * Makes a tap on the date field open a picker preset to today. Picking a date writes it to the
     * field, copies it to getdate and reloads the homework.
     */
    private void setDateTimeField() {
        DateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar expects, so it is passed through
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                DateEtxt.setText(dateFormatter.format(newDate.getTime()));
                getdate = DateEtxt.getText().toString();
                getHomeWork();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar
                .get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Fetches the homework for getdate and getsubid and rebuilds the list of text rows. The
     * attachment button is shown only when some entry carries a file.
     */
    private void getHomeWork() {
        pd = new ProgressDialog(getActivity());
        pd.setTitle("Loading");
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
        TaskHW = new AsyncTask<Void, Void, String>() {
            String showmsg = "Network error... ";
            String resp = "";

            @Override
            protected String doInBackground(Void... params) {
                List<NameValuePair> qparams = new ArrayList<NameValuePair>(3);
                qparams.add(new BasicNameValuePair("ClassId", aController.getcurrentclassid(getContext())));
                qparams.add(new BasicNameValuePair("SectionId", aController.getcurrentsectionid(getContext())));
                // "-1" stands in for "no subject chosen" until getsubid has a value.
                qparams.add(new BasicNameValuePair("SubjectId",
                        TextUtils.isEmpty(getsubid) ? "-1" : getsubid));
                qparams.add(new BasicNameValuePair("DateOfEntry", getdate));
                try {
                    showmsg = aController.postServices(getActivity(),
                            Config.SERVER_URL + "/GetHomework", qparams);
                    resp = aController.parseRespXml(showmsg, "HW");
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return resp;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.trim().equals("") || result.equals("false")) {
                    if (pd != null)
                        pd.dismiss();
                    Toast.makeText(getContext(), "Network error...", Toast.LENGTH_SHORT).show();
                } else {
                    if (result.equalsIgnoreCase("No Record Found")) {
                        if (pd != null)
                            pd.dismiss();
                        // When no homework is found, both the attachment button and the list are
                        // hidden, so nothing from an earlier date stays visible.
                        attch.setVisibility(View.GONE);
                        layoutdis.setVisibility(View.GONE);
                        snackbar = Snackbar.make(corlayout, "No HomeWork Found.", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        // The button starts hidden and is shown below only when Filepath ends up
                        // non-empty.
                        attch.setVisibility(View.GONE);
                        layoutdis.setVisibility(View.VISIBLE);
                        // Clears the rows from the previous query so that results don't pile up
                        // across date or subject changes.
                        layoutdis.removeAllViews();
                        // Entries look like "text#file" joined by ";". For example, "Read ch
                        // 3#Not;Essay#hw12.pdf" gives two rows, and Filepath becomes HW_URL +
                        // "hw12.pdf". If several entries have files, the last one wins.
                        String[] perstat = result.split(";");
                        // Reset so that an attachment from the previous response is not offered
                        // for this one.
                        Filepath = "";
                        for (int i = 0; i < perstat.length; i++) {
                            String[] stat = perstat[i].split("#");
                            TextView t1 = new TextView(getContext());
                            t1.setTextSize(16);
                            t1.setPadding(20, 5, 15, 5);
                            t1.setTextColor(getResources().getColor(R.color.textFieldColor));
                            layoutdis.addView(t1);
                            t1.setText(stat[0]);
                            // "Not", in any case, marks an entry that has no attachment.
                            if (!stat[1].equalsIgnoreCase("Not")) {
                                Filepath = Config.HW_URL + stat[1];
                            }
                        }
                        if (pd != null)
                            pd.dismiss();
                        if (!Filepath.equals("")) {
                            attch.setVisibility(View.VISIBLE);
                            // The listener is set again on each load and reads Filepath when
                            // clicked, so it always downloads the latest attachment.
                            attch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (!Filepath.trim().equals("")) {
                                            // pd is reused for the download dialog, which
                                            // getFileFromServer's onPostExecute dismisses.
                                            pd = new ProgressDialog(getActivity());
                                            pd.setTitle("Downloading...");
                                            pd.setMessage("Please wait.");
                                            pd.setCancelable(false);
                                            pd.setIndeterminate(true);
                                            pd.show();
                                            getFileFromServer();
                                        }
                                    } catch (Exception e) {
                                        Log.i("NDPS", e.toString());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        TaskHW.execute((Void[]) null);
    }

    /**
     * Downloads Filepath in the background into a folder on external storage, then opens the saved
     * file with a matching app. On failure it shows a toast instead.
     */
    private void getFileFromServer() {
        mFileTask = new AsyncTask<Void, Void, String>() {
            String imgpath;
            File file;

            @Override
            protected String doInBackground(Void... strings) {
                try {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new URL(Filepath).openStream();
                        File myDir = Environment.getExternalStorageDirectory();
                        // The file is named HW_ plus today's date plus the extension, so a second
                        // download on the same day with the same extension overwrites the first.
                        File dir = new File(myDir.getAbsolutePath() + "/LWS_HomeWork/");
                        dir.mkdirs();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                        Calendar calendar = Calendar.getInstance();
                        String date = sdf.format(calendar.getTime());
                        // When the URL has no dot, fileExt returns null and string concatenation
                        // puts "null" at the end of the name.
                        file = new File(dir, "HW_" + date + fileExt(Filepath));
                        out = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int len;
                        // read returns -1 at end of stream, so the loop copies the data in chunks
                        // of up to 2048 bytes until then.
                        while ((len = in.read(buf, 0, buf.length)) >= 0) {
                            out.write(buf, 0, len);
                        }
                        imgpath = file.getAbsolutePath();
                    } finally {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    }
                } catch (Exception ex) {
                    Log.i("student", ex.toString());
                }
                return imgpath;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    mFileTask = null;
                    if (result == null || result.equals("")) {
                        if (pd != null)
                            pd.dismiss();
                        Toast.makeText(getContext(), "No file available for download..", Toast.LENGTH_SHORT).show();
                    } else {
                        if (pd != null)
                            pd.dismiss();
                        File file = new File(result);
                        String mime;
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        mime = mimeTypeMap.getMimeTypeFromExtension(mimeTypeMap.getFileExtensionFromUrl(file.getName()));
                        if (mime == null)
                            mime = "*/*";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getContext(),
                                    "com.lwsparentbhopal.provider", file);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        i.setDataAndType(uri, mime);
                        // If no app can open the type, startActivity throws; the catch below then
                        // dismisses the dialog, and the success toast is skipped.
                        startActivity(i);
                        Toast.makeText(getContext(), "Download Successfully. Attachment in Storage/LWS_HomeWork folder", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Log.i("HomeworkDetails", ex.toString());
                    if (pd != null)
                        pd.dismiss();
                }
            }
        };
        mFileTask.execute((Void[]) null);
    }

    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase(Locale.US);
        }
    }

    /**
     * Position 0 is the placeholder, so it is ignored, as is the initial selection made when the
     * adapter is set. Any other position loads homework for the matching ID in Subjectid.
     */
    public class SbjlistOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            if (pos != 0) {
                try {
                    getsubid = Subjectid.get(pos);
                    getdate = DateEtxt.getText().toString();
                    getHomeWork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * pd is shared by the homework load and the attachment download, and each replaces the dialog
     * the other left.
     */
    AsyncTask<Void, Void, String> TaskSubject, TaskHW, mFileTask;
    ProgressDialog pdSubject;
    public ProgressDialog pd;
}
