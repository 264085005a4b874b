package com.la.garage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.model.GarageLogCommentModel;
import com.la.garage.model.LoginUserInfoModel;

import java.util.ArrayList;

/**
 * Comments under one car log entry: the commenter's name and the comment text.
 */
public class GarageLogCommentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GarageLogCommentModel> list;

	public GarageLogCommentAdapter(Context context, ArrayList<GarageLogCommentModel> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_garage_log_comment, null);
			holder = new Holder();
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GarageLogCommentModel model = list.get(position);
		LoginUserInfoModel user = model.getGarageLogCommentUserinfo();
		holder.tv_user_name.setText(user == null ? "" : user.getUserName() + ":");
		holder.tv_comment_content.setText(model.getGarageLogCommentContent());
		return convertView;
	}

	class Holder {
		TextView tv_user_name;
		TextView tv_comment_content;
	}
}
