/*
 * Lists the student queries held in the local database and opens a detail screen for the row the
 * user taps. When the view is created it warns if there is no connection and hides the floating
 * button. It then loads a cursor from queueStudentQuery and binds five columns to each row through
 * a SimpleCursorAdapter, using a custom binder for the count view. The database helper and cursor
 * are kept in fields so that onDestroy can close them. The tapped row's _id is passed to
 * FacultyQueryDetails as the "id" extra.
 */
package com.taltalio.Query;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Controller;
import com.taltalio.R;
import com.taltalio.worker.DataHelper;

public class FacultyQuery extends Fragment {

	ListView lv;
	SimpleCursorAdapter listAdapter;
	DataHelper db;
	Cursor chknoofquery;
	private Controller aController = null;
	private static String tag = "NDPS --- FacultyQuery";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(R.layout.activity_studentquery,container, false);

				// The application object is cast to Controller. If the cast fails, the outer catch
				// logs the error and the already inflated but unbound rootView is returned.
				aController = (Controller) getActivity().getApplicationContext();
				db = new DataHelper(getActivity());

				// The dialog is only a warning: the list is still loaded from the local database.
				if (!aController.isConnectingToInternet()) {
					aController.showAlertDialog(getActivity(),
							"Internet Connection Error",
							"Please connect to working Internet connection",
							false);
				}

				FloatingActionButton fab = (FloatingActionButton) rootView
						.findViewById(R.id.fab);
				fab.setVisibility(View.GONE);


				// Closes any cursor left from an earlier onCreateView on this fragment instance
				// before the field is replaced, so the old cursor is not leaked.
				if (chknoofquery != null)
					chknoofquery.close();
				chknoofquery = db.queueStudentQuery();

				// An empty cursor is still bound to the list, and the toast is the only sign that
				// nothing was found.
				if (chknoofquery.getCount()==0)
				{
					Toast.makeText(getActivity(),"No Queries...", Toast.LENGTH_LONG).show();
				}
				lv =(ListView)rootView.findViewById(android.R.id.list);


				// Names in from pair by position with ids in to, so "_id" goes to R.id.count,
				// whose text the binder below sets instead.
				String[] from = new String[]{"studentname", "classsec", "subject", "datetime", "_id"};
				int[] to =new int[]{R.id.stuname,R.id.classsec,R.id.label, R.id.lab, R.id.count};



				listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.facquery_row, chknoofquery,from,to,0);

				listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {



					@Override
					public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

						// For the count view, the text depends on column 5 of the current row: an
						// empty string leaves it blank and any other value shows "(2)". Returning
						// true skips the adapter's default binding, while false lets the other
						// views get their column text as usual.
						if(view.getId() == R.id.count){

							if(cursor.getString(5).equals(""))
							{
								((TextView)view.findViewById(R.id.count)).setText("");

							}
							else
							{
								((TextView)view.findViewById(R.id.count)).setText("(2)");

							}

							return true;
						}
						else {

							return false;
						}
					}
				});

				lv.setAdapter(listAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Log.v("onItemClick", "item clicked " + position);
						Intent l = new Intent(getActivity(),FacultyQueryDetails.class);
						// Send the ID of the item to the detail activity
						l.putExtra("id", id);
						startActivity(l);
						// The animation pair is applied to the transition just started, so this
						// call has to follow startActivity.
						getActivity().overridePendingTransition(R.anim.left_to_right,
								R.anim.right_to_left);
					}
				});

		} catch (Exception e) {
			Log.i(tag,e.toString());
		}


		return rootView;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

		try {


			// The cursor closed here is the same one the adapter holds.
			if (db!= null) {
				db.close();
			}


			if (chknoofquery!= null) {
				chknoofquery.close();
			}


		} catch (Exception e) {
			Log.i(tag,e.toString());
		}
	}


}
