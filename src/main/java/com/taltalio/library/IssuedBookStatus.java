/*
 * Lists book status records that the launching intent passes as a parcelable array list under the
 * key "data", with BookStatusBaseAdapter drawing the rows. Both branches attach the same adapter;
 * an empty list also gets a long "No Records.." toast. Any exception during setup is logged and
 * not rethrown, so the activity stays open with whatever was set up before the exception.
 */
package com.taltalio.library;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.taltalio.R;
import com.taltalio.worker.BookStatusDetails;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class IssuedBookStatus extends AppCompatActivity {
    ListView lv1;
    ArrayList<BookStatusDetails> searchResults;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_issued_book_status);
            lv1=(ListView)findViewById(android.R.id.list);
            // This empty list is replaced on the next line by the list taken from the intent.
            searchResults = new ArrayList<BookStatusDetails>();
            searchResults=this.getIntent().getExtras().getParcelableArrayList("data");
            if(searchResults.size()>0) {

                lv1.setAdapter(new BookStatusBaseAdapter(
                        getApplicationContext(), searchResults));
                lv1.invalidate();

            }

            else {
                // With zero records the adapter is still attached and gives zero rows, and the
                // toast tells the user why the list is blank.
                lv1.setAdapter(new BookStatusBaseAdapter(
                        getApplicationContext(), searchResults));
                lv1.invalidate();
                Toast.makeText(getApplicationContext(),"No Records..",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Log.i("NDPS-IssueBookStatus", e.toString());
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item goes up to the parent activity declared for this one, through
            // NavUtils.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
