/*
 * Binds messages to item_message rows using a ViewHolder. A new row is inflated and its two text
 * views are cached in the row's tag; a recycled row reuses that tag. Each row shows the title, a
 * time taken from sendTime or createTime, and a title color chosen from readStatus. addBeans
 * appends a page of messages to the same list and refreshes the list view.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.MessageResp;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list showing title and time; unread messages (readStatus "1") have a blue title.
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this with the caller's list. addBeans then appends to that same
	 * object, so the caller's list grows as well.
	 */
	private List<MessageResp.Message> messages = new ArrayList<MessageResp.Message>();

	public MessageAdapter(Context context, ArrayList<MessageResp.Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	public int getCount() {
		return this.messages.size();
	}

	public Object getItem(int position) {
		return this.messages.get(position);
	}

	/**
	 * The position serves as the id; appending with addBeans leaves earlier positions unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row needs a holder; a recycled convertView already carries the
		// one set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTv = (CustomTv) convertView.findViewById(R.id.tv_title);
			viewHolder.timeTv = (CustomTv) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		}

		MessageResp.Message message = messages.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.titleTv.setText(message.title);
		// sendTime when the reply has one, otherwise createTime.
		if (message.sendTime != null && !message.sendTime.equals("")) {
			viewHolder.timeTv.setText(message.sendTime);
		} else {
			viewHolder.timeTv.setText(message.createTime);
		}

		// Both branches set the color so a recycled row never keeps the previous row's color.
		if ("1".equals(message.readStatus)) {
			viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.style_blue));
		} else {
			viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.color_text));
		}

		return convertView;
	}

	public void addBeans(List<MessageResp.Message> newMessages) {
		messages.addAll(newMessages);
		notifyDataSetChanged();
	}

	public final class ViewHolder {
		public CustomTv titleTv;
		public CustomTv timeTv;
	}
}
