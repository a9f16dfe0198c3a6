/*
 * Feeds a ListView from a list of BookStatusDetails records, one row per record. Each row copies
 * twelve getter values into matching text views of the bookstatusrow layout. Rows are recycled: a
 * row is inflated only when the ListView offers none to reuse. Its looked-up views are cached in a
 * ViewHolder stored as the row's tag, so reused rows skip findViewById.
 */
package com.taltalio.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltalio.R;
import com.taltalio.worker.BookStatusDetails;

import java.util.ArrayList;

public class BookStatusBaseAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so getCount, getItem and getView read that same list
     * each time they are called.
     */
    private ArrayList<BookStatusDetails> searchArrayList;

    private LayoutInflater mInflater;


    public BookStatusBaseAdapter(Context context,
                                 ArrayList<BookStatusDetails> results) {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available; only then is a row built and its
        // views looked up.
        if (convertView == null) {
            // Passing no parent means the row is not attached here; the ListView adds the returned
            // view itself.
            convertView = mInflater.inflate(R.layout.bookstatusrow, null);
            holder = new ViewHolder();

            holder.txtaccno = (TextView) convertView.findViewById(R.id.accno);
            holder.txtIssuedt = (TextView)convertView.findViewById(R.id.issuedate);
            holder.txtmattype = (TextView) convertView.findViewById(R.id.mattype);
            holder.txtTitlenm = (TextView) convertView.findViewById(R.id.titlename);
            holder.txtduedt = (TextView) convertView.findViewById(R.id.duedate);
            holder.txtreturndate = (TextView)convertView.findViewById(R.id.returneddate);
            holder.txtreturn = (TextView) convertView.findViewById(R.id.retun);
            holder.txtwave = (TextView)convertView.findViewById(R.id.wave);
            holder.txtlate = (TextView) convertView.findViewById(R.id.late);
            holder.txtfine = (TextView) convertView.findViewById(R.id.fine);
            holder.txtlost = (TextView) convertView.findViewById(R.id.lost);
            holder.txtlostfine = (TextView)convertView.findViewById(R.id.lostfine);

            // The stored holder is what the else branch gets back when this row is later reused
            // for another position.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, including on reused rows, so no text from the record a
        // row showed before stays visible.
        holder.txtaccno.setText(searchArrayList.get(position).getaccno());
        holder.txtIssuedt.setText(searchArrayList.get(position).getissuedate());
        holder.txtmattype.setText(searchArrayList.get(position).getmaterialtype());
        holder.txtTitlenm.setText(searchArrayList.get(position).gettitlename());
        holder.txtduedt.setText(searchArrayList.get(position).getduedate());
        holder.txtreturndate.setText(searchArrayList.get(position).getreturneddate());
        holder.txtreturn.setText(searchArrayList.get(position).getisreturn());
        holder.txtwave.setText(searchArrayList.get(position).getiswave());
        holder.txtlate.setText(searchArrayList.get(position).getlate());
        holder.txtfine.setText(searchArrayList.get(position).getfine());
        holder.txtlost.setText(searchArrayList.get(position).getislost());
        holder.txtlostfine.setText(searchArrayList.get(position).getlostfine());

        return convertView;
    }

    /**
     * One instance per inflated row, holding its twelve text views.
     */
    static class ViewHolder {
        TextView txtaccno;
        TextView txtIssuedt, txtmattype, txtTitlenm,txtduedt,txtreturndate,txtreturn,txtwave,txtlate,txtfine,txtlost,txtlostfine;
    }


}
