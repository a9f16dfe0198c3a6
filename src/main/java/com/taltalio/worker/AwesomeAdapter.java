/*
 * Binds a list of Message objects to chat rows, each row holding one TextView from sms_row. Rows
 * are recycled through a ViewHolder kept in the view's tag. getView styles each row by whether it
 * is a status message or, if not, by whether it is the user's own. The list is held by reference,
 * so changes to it show once the adapter is notified.
 */
package com.taltalio.worker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalio.R;

import java.util.ArrayList;

@SuppressLint({ "ResourceAsColor", "RtlHardcoded" })
public class AwesomeAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Message> mMessages;

	public AwesomeAdapter(Context context, ArrayList<Message> messages) {
		mContext = context;
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = (Message) this.getItem(position);
		ViewHolder holder;

		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// TextView is cached in the tag; recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_row,
					parent, false);
			holder.message = (TextView) convertView.findViewById(R.id.message_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.message.setText(message.getMessage());

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.message.getLayoutParams();

		// Status messages have no bubble and are left-aligned
		if (message.isStatusMessage()) {
			
			 // Background, gravity and color are set on every branch because a recycled row still
			 // carries the styling of the message it showed before.
			 holder.message.setBackgroundDrawable(null);
			 lp.gravity = Gravity.LEFT;
			 holder.message.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
		} else {

			// If not mine then it is from sender to show orange background
			// and align to left
			if (message.isMine()) {
				holder.message
						.setBackgroundResource(R.drawable.speech_bubble_green);
				lp.gravity = Gravity.RIGHT;
			} else {
				holder.message
						.setBackgroundResource(R.drawable.speech_bubble_orange);
				lp.gravity = Gravity.LEFT;
			}
			// Reapplies the changed params so the new gravity takes effect; this gravity places
			// the bubble inside its LinearLayout parent.
			holder.message.setLayoutParams(lp);
			holder.message.setTextColor(mContext.getResources().getColor(
					R.color.textColor));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView message;
	}
}
