/*
 * Turns a list of books into rows, filling the title, author and status text views from each
 * LibraryDetails. The list is held by reference, so changes to it appear once the adapter is
 * notified.
 */
package com.taltalio.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltalio.R;
import com.taltalio.worker.LibraryDetails;

import java.util.ArrayList;

/**
 * LibraryList's rows: title, author and status of each book.
 */
public class MyCustomBaseAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy; the rows follow its size and order.
     */
    private final ArrayList<LibraryDetails> books;
    private final LayoutInflater mInflater;

    public MyCustomBaseAdapter(Context context, ArrayList<LibraryDetails> results) {
        books = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their three texts are reset, so every shown field must
        // be set below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.library_row, parent, false);
        }
        LibraryDetails book = books.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(book.getTitle());
        ((TextView) convertView.findViewById(R.id.author)).setText(book.getAuthor());
        ((TextView) convertView.findViewById(R.id.status)).setText(book.getStatus());
        return convertView;
    }
}
