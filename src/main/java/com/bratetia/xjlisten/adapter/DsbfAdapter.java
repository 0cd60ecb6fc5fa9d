/*
 * Shows the DsMode names in a ListView and makes the image visible only in the row whose index
 * equals closeTag. Rows are recycled through a DsHolder stored in each view's tag.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.DsMode;

import java.util.ArrayList;

public class DsbfAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<DsMode> dlist;
	/**
	 * Index of the marked row, fixed at construction; a value outside 0..size-1 marks no row.
	 */
	private int closeTag;


	public DsbfAdapter(Context context, ArrayList<DsMode> dlist,int closeTag) {
		this.context = context;
		this.dlist = dlist;
		this.closeTag=closeTag;

	}

	@Override
	public int getCount() {
		return dlist.size();
	}

	@Override
	public Object getItem(int position) {
		return dlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than item identity.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DsHolder dsHolder=null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itme_ds, null);
			dsHolder=new DsHolder();
			dsHolder.tx=(TextView)convertView.findViewById(R.id.dsName);
			dsHolder.img=(ImageView)convertView.findViewById(R.id.dsImg);
			convertView.setTag(dsHolder);
		}else{
			dsHolder=(DsHolder) convertView.getTag();
		}

		dsHolder.tx.setText(dlist.get(position).getName());

		// Both branches set visibility, so a recycled view never keeps the mark from another
		// position.
		if(position==closeTag){
			dsHolder.img.setVisibility(View.VISIBLE);
		}else{
			dsHolder.img.setVisibility(View.GONE);
		}

		return convertView;


	}

	 class DsHolder{
		TextView tx;
		ImageView img;
	}



}
