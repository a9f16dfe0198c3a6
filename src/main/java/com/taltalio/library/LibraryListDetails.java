/*
 * Shows one LibraryDetails record, received as the "obj" extra, in eleven text views, and closes
 * when the Up button is pressed. Any exception while reading the extra or filling the views is
 * only logged under the tag below.
 */
package com.taltalio.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.taltalio.R;
import com.taltalio.worker.LibraryDetails;

public class LibraryListDetails extends AppCompatActivity
{
    private String tag = "NDPS---LibraryListDetails";
    TextView title, author, edition, publisher, year, stocktyp, volume, noofcopies, status, subj,library;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_library_list_details);
            // Reads the record placed under "obj" by LibraryList. Without extras, getExtras()
            // returns null and the exception goes to the catch below.
            LibraryDetails obj = (LibraryDetails) getIntent().getExtras().get("obj");
            library = (TextView) findViewById(R.id.lib);
            title = (TextView) findViewById(R.id.title);
            author = (TextView) findViewById(R.id.author);
            edition = (TextView) findViewById(R.id.edition);
            publisher = (TextView) findViewById(R.id.publisher);
            year = (TextView) findViewById(R.id.year);
            stocktyp = (TextView) findViewById(R.id.stocktyp);
            volume = (TextView) findViewById(R.id.volume);
            noofcopies = (TextView) findViewById(R.id.noofcopies);
            status = (TextView) findViewById(R.id.status);
            subj = (TextView) findViewById(R.id.subject);

            // If obj is null, this line throws, the exception is logged, and every view keeps the
            // text set in the layout.
            title.setText(obj.getTitle());
            author.setText(obj.getAuthor());
            edition.setText(obj.getEdition());
            publisher.setText(obj.getPublisher());
            year.setText(obj.getYear());
            stocktyp.setText(obj.getStockType());
            volume.setText(obj.getVolume());
            noofcopies.setText(obj.getNoOfCopies());
            status.setText(obj.getStatus());
            subj.setText(obj.getSubject());
            // The library name is set last; if any earlier getter or view lookup fails, this field
            // stays at its layout text.
            library.setText(obj.getLibrary());
        } catch (Exception e)
        {
            Log.i(tag, e.toString());
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to whichever activity is below this one in the back stack,
                // rather than starting a new one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
