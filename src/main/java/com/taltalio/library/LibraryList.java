/*
 * Lists the LibraryDetails records passed in the launching intent's "data" extra and opens
 * LibraryListDetails for the tapped record. The Up button returns to HomeActivity. Any exception
 * during setup is only logged under the tag below, leaving the screen as far as it got.
 */
package com.taltalio.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.taltalio.HomeActivity;
import com.taltalio.R;
import com.taltalio.worker.LibraryDetails;

import java.util.ArrayList;

public class LibraryList extends AppCompatActivity
{
    private String tag = "NDPS---LibraryList";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_library_list);
            // getExtras() returns null when the intent carries no extras. The resulting exception
            // is caught below, and no adapter is set.
            final ArrayList<LibraryDetails> books = getIntent().getExtras().getParcelableArrayList("data");
            final ListView lv1 = (ListView) findViewById(R.id.ListView01);
            lv1.setAdapter(new MyCustomBaseAdapter(this, books));
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id)
                {
                    // The item comes from the adapter at the tapped position and is assumed to be
                    // a LibraryDetails.
                    final LibraryDetails book = (LibraryDetails) lv1.getItemAtPosition(position);
                    Intent intent = new Intent(LibraryList.this,LibraryListDetails.class);
                    // Passed under "obj", the key LibraryListDetails reads back.
                    intent.putExtra("obj", book);
                    startActivity(intent);
                    Toast.makeText(LibraryList.this, "You have chosen:  " + book.getTitle(), Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e)
        {
            Log.i(tag,e.toString());
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this,  HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
                // activities above it are finished. The "position" extra "5" is read by
                // HomeActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("position","5");
                startActivity(intent);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
