/*
 * Renders MyCard entries as ListView rows in one of two styles chosen by the type given to the
 * constructor. Type 0 uses the card_sel_n background and hides the gy image and the use date; any
 * other type uses card_sel_y and shows both, with the date text. Every row shows the redeem code,
 * the name and a rounded money value padded with trailing spaces. changeDouble rounds the amount
 * to one decimal place.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.MyCard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CardListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyCard> list;
    /**
     * The style is fixed for the adapter's lifetime, so every row shares it.
     */
    private int type;

    public CardListAdapter(Context c,ArrayList<MyCard> list,int t){
        this.context=c;
        this.list=list;
        this.type=t;
    }

    @Override
    public int getCount() {
        return list.size();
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
        HolderView holderView;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.cardlv_layout,null);
            holderView=new HolderView();
            holderView.ll=convertView.findViewById(R.id.cardlv_ln_bg);
            holderView.gy=convertView.findViewById(R.id.gy);
            holderView.cid=convertView.findViewById(R.id.cId);
            holderView.userTime=convertView.findViewById(R.id.userTime);
            holderView.name =convertView.findViewById(R.id.cName);
            holderView.money=convertView.findViewById(R.id.cMoney);
         convertView.setTag(holderView);
        }else {
            holderView= (HolderView) convertView.getTag();
        }
        // Every visibility is set in both branches, so recycled rows don't carry over the previous
        // style.
        if (type==0){
            holderView.ll.setBackgroundResource(R.drawable.card_sel_n);
            holderView.gy.setVisibility(View.INVISIBLE);
            holderView.userTime.setVisibility(View.GONE);
        }else {
            holderView.ll.setBackgroundResource(R.drawable.card_sel_y);
            holderView.gy.setVisibility(View.VISIBLE);
            holderView.userTime.setVisibility(View.VISIBLE);
            holderView.userTime.setText("使用日期: "+list.get(position).getUseDate());
        }
        String str;
        // The number of trailing spaces depends on the amount range: five below 10, three below
        // 100, one below 1000, and two for anything else, including zero, negatives and 1000 or
        // more. For example, 5.47 becomes "5.5" followed by five spaces.
        if(list.get(position).getMoney()>0.00&&list.get(position).getMoney()<10.00){
            str=changeDouble(list.get(position).getMoney())+"     ";
        }else if(list.get(position).getMoney()>=10.00&&list.get(position).getMoney()<100.00){
           str=changeDouble(list.get(position).getMoney())+"   ";
        }else if(list.get(position).getMoney()>=100.00&&list.get(position).getMoney()<1000.00){
            str=changeDouble(list.get(position).getMoney())+" ";
        }else {
            str=changeDouble(list.get(position).getMoney())+"  ";
        }
        holderView.money.setText(str+"");
        holderView.cid.setText("兑换码：  "+list.get(position).getCode());
        holderView.name.setText(list.get(position).getName());
        return convertView;
    }
    /**
     * Formats with a Locale.ROOT pattern so the decimal separator is always a dot, then parses the
     * string back to a double. For example, 12.34 becomes "12.3 " and then 12.3. Parsing tolerates
     * the trailing space that the pattern adds.
     */
    public  double changeDouble(Double d){
        return Double.valueOf(Double.parseDouble(new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(d)));
    }
    class HolderView{
        TextView cid,userTime;
        ImageView gy;
        LinearLayout ll;
        TextView name,money;
    }
}
