/*
 * Shows DtMode entries in a ListView with title, description, an optional formatted date, a status
 * label and a photo. Each view is created once with a DtHolder in its tag and is rebound on reuse.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.DtMode;
import com.bratetia.xjlisten.utils.Utils;

import java.util.ArrayList;

public class DtLvAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<DtMode> dlist;



	public DtLvAdapter(Context context, ArrayList<DtMode> dlist) {
		this.context = context;
		this.dlist = dlist;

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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DtHolder dtHolder=null;
		// A new view is inflated only when no recycled view is offered; otherwise the holder is
		// read back from the tag.
		if(convertView==null) {
			dtHolder = new DtHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dtcode_item, null);

			dtHolder.title=(TextView)convertView.findViewById(R.id.dtTitle);
			dtHolder.date=(TextView)convertView.findViewById(R.id.dtDate);
			dtHolder.desc=(TextView)convertView.findViewById(R.id.dtDesc);
			dtHolder.status=(TextView)convertView.findViewById(R.id.dtStatus);
			dtHolder.img=(ImageView)convertView.findViewById(R.id.dtImg);
			convertView.setTag(dtHolder);

		}else{
			dtHolder=(DtHolder) convertView.getTag();
		}

		dtHolder.title.setText(dlist.get(position).getTitle());
		dtHolder.desc.setText(dlist.get(position).getDescr());
		// The date is formatted only when createDate is longer than 10 characters; otherwise the
		// date text is cleared.
		if(dlist.get(position).getCreateDate()!=null&&dlist.get(position).getCreateDate().length()>10) {
			dtHolder.date.setText(Utils.getNowStrDate(dlist.get(position).getCreateDate()));
		}else{
			dtHolder.date.setText("");
		}
		// Status 1 shows "已领奖" in mainColor, and any other value, including 0, shows "未领奖" in
		// txt_black. Both branches set the text and the colour, so a reused row never keeps the
		// wrong colour.
		if(dlist.get(position).getStatus()==1){
			dtHolder.status.setText("已领奖");
			dtHolder.status.setTextColor(context.getResources().getColor(R.color.mainColor));
		}else{
			dtHolder.status.setText("未领奖");
			dtHolder.status.setTextColor(context.getResources().getColor(R.color.txt_black));
		}
		// Glide is given the application context, so the load is not tied to the hosting screen's
		// lifecycle; book_def replaces a photo that fails to load.
		Glide.with(MyApplication.getContext()).load(dlist.get(position).getPhoto()).error(R.drawable.book_def).into(dtHolder.img);


		return convertView;


	}

	 /**
	  * Caches the row's views, so reuse skips findViewById.
	  */
	 class DtHolder{
		TextView title,date,desc,status;
		ImageView img;
	}



}
