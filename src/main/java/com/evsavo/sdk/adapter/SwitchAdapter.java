/*
 * Backs a list of saved accounts (SwitchBean), with one row per account showing its username and
 * last-login time. Each row gets a DeleteClickListener bound to its position. That listener and
 * DeleteConfirmCallback read this adapter's items, context, activity and DBDao directly, so
 * setActivity must be called before a delete icon is tapped. editMode switches the rows between
 * showing delete icons and showing the selection mark.
 */
package com.evsavo.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavo.sdk.bean.SwitchBean;
import com.evsavo.sdk.db.DBDao;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.utils.ViewHolder;

import java.util.List;

public  class SwitchAdapter extends BaseAdapter {
	Context mContext;
	Activity mActivity;
	List<SwitchBean> items;
	/**
	 * Starts true, so rows first appear with delete icons hidden and the selection mark allowed.
	 */
	private boolean editMode = true;
	/**
	 * Index of the only row that may show the selection mark; it starts at the first row.
	 */
	private int selectedPosition = 0;
	DBDao database;
	private SwitchBean currentBean;

	public SwitchAdapter(Context context, List<SwitchBean> items, DBDao db) {
		this.mContext = context;
		this.items = items;
		this.database = db;
		// getView resolves layouts, ids and drawables by name through FlyMResource, so it must be
		// initialised before any row is built.
		FlyMResource.initInstance(mContext);
	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentBean = items.get(position);
		// Row views are recycled: one is inflated only when none is offered for reuse, and every
		// field and listener below is rebound on each call.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					FlyMResource.layout("fly_sdk_switch_item"), null);
		}

		ImageView iconView = ViewHolder.get(convertView,
				FlyMResource.id("fly_img_switch_item_userIcon"));
		TextView accountView = ViewHolder.get(convertView,
				FlyMResource.id("fly_tv_switch_item_user"));
		TextView dateView = ViewHolder.get(convertView,
				FlyMResource.id("fly_tv_switch_item_date"));
		iconView.setImageResource(FlyMResource.drawable("fly_switch_user_icon"));

		accountView.setText(currentBean.getUsername());
		dateView.setText("最近登录："
				+ Util.getDateTime(currentBean.getDate_time(), "yyyy/MM/dd HH:mm:ss"));

		ImageView deleteView = ViewHolder.get(convertView,
				FlyMResource.id("fly_img_switch_item_delete"));
		ImageView selectView = ViewHolder.get(convertView,
				FlyMResource.id("fly_img_switch_item_selected"));
		// A new listener on each bind keeps the captured position matched to the row this view now
		// shows.
		deleteView.setOnClickListener(new DeleteClickListener(this, position));
		
		if (!editMode) {
			deleteView.setVisibility( View.VISIBLE);
		} else {
			deleteView.setVisibility( View.GONE);
		}

		// The mark needs both the selected index and a mem_id equal to the stored "mem_id", and it
		// shows only in edit mode. For example, selectedPosition 0 with a different stored mem_id
		// hides every mark.
		if (selectedPosition == position
				&& (Util.getString(mContext, "mem_id").equals(currentBean.getMem_id()))) {
			if (!editMode) {
				selectView.setVisibility( View.GONE);
			} else {
				selectView.setVisibility( View.VISIBLE);
			}
		} else {
			selectView.setVisibility( View.GONE);
		}

		return convertView;
	}

	/**
	 * Redraws the whole list so that both the previously selected row and the newly selected row
	 * update.
	 */
	public void setSelection(int position) {
		selectedPosition = position;
		this.notifyDataSetChanged();
	}
}
