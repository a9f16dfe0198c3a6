/*
 * Shows one issued book's details on a screen by copying the TITLE, ACCNO, AUTHER and date string
 * extras from the launching intent into text views. The ISRETURN and ISLOST extras are not shown
 * as they are; each is compared with "1" and mapped to a fixed phrase. The action bar's up arrow
 * acts like the back button.
 */
package com.taltalio.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.taltalio.R;

public class BookDetails extends AppCompatActivity {
    TextView BookTitle,BookAccNo,IssueDate,DueDate,IsReturn,BookAuther,IsLost,ReturnDate;
    String GetIsReturn,GetIsLost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);

        // Shows the up arrow in the action bar; tapping it calls onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        BookTitle=(TextView)findViewById(R.id.txt_booktitle);
        BookAccNo=(TextView)findViewById(R.id.txt_accno);
        IssueDate=(TextView)findViewById(R.id.txt_issuedate);
        DueDate=(TextView)findViewById(R.id.txt_duedate);
        IsReturn=(TextView)findViewById(R.id.txt_return);
        BookAuther=(TextView)findViewById(R.id.txt_bookauther);
        IsLost=(TextView)findViewById(R.id.txt_lost);
        ReturnDate=(TextView)findViewById(R.id.txt_returndate);

        Intent details=getIntent();
        BookTitle.setText(details.getStringExtra("TITLE"));
        BookAccNo.setText(details.getStringExtra("ACCNO"));
        BookAuther.setText(details.getStringExtra("AUTHER"));
        IssueDate.setText(details.getStringExtra("IDATE"));
        DueDate.setText(details.getStringExtra("DDATE"));
        ReturnDate.setText(details.getStringExtra("RDATE"));
        GetIsReturn=details.getStringExtra("ISRETURN");
        GetIsLost=details.getStringExtra("ISLOST");



        // Defaults are set before the checks, so any flag value other than "1" keeps them; for
        // example, ISRETURN "0" leaves "Return Pending" and ISLOST "0" leaves a blank line.
        IsReturn.setText("Return Pending");
        IsLost.setText(" ");

        if(GetIsReturn.equalsIgnoreCase("1")){
            IsReturn.setText("Return Done");
        }

        if(GetIsLost.equalsIgnoreCase("1")){
            IsLost.setText("Book is lost");
        }

    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up behaves like back, so it returns to whichever screen started this one rather than to
        // a fixed parent.
        onBackPressed();
        return true;
    }
}
