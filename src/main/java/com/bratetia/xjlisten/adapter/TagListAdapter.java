/*
 * Backs a ListView of book entries, each showing a title, an intro, a cover image and a badge
 * chosen by the entry's type. getView reuses convertView when it can and keeps a TagHolder in the
 * view's tag, so child views are looked up only when a row is first inflated. Because rows are
 * recycled, getView resets both badge views before choosing one by type. Types 1, 2 and 3 each
 * show their own tag image, type 4 shows the separate isJd badge, and any other type shows
 * neither.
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
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.BookListBean;

import java.util.ArrayList;

public class TagListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<BookListBean> plist;


    public TagListAdapter(Context context, ArrayList<BookListBean> plist) {
        this.context = context;
        this.plist = plist;
    }

    @Override
    public int getCount() {
        return plist.size();
    }

    @Override
    public Object getItem(int position) {
        return plist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TagHolder holder = null;
        // A null convertView means no recycled row is available; only then is the layout inflated
        // and its holder stored as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_taglayout, null);
            holder = new TagHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.gblImg);
            holder.title = (TextView) convertView.findViewById(R.id.gblTitle);
            holder.tag = (ImageView) convertView.findViewById(R.id.gblTag);
            holder.intro = (TextView) convertView.findViewById(R.id.gblIntro);
            holder.isJd=(ImageView) convertView.findViewById(R.id.isJd);

            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }

        holder.title.setText(plist.get(position).getProductTitle());

        holder.intro.setText(plist.get(position).getProductInstr());

        // A failed cover load falls back to the default book drawable.
        Glide.with(context).load(plist.get(position).getMainPhoto()).error(R.drawable.book_def).into(holder.img);

        // These resets are needed because a recycled row may still show the badge state of the
        // entry it last displayed.
        holder.tag.setVisibility(View.VISIBLE);
        holder.isJd.setVisibility(View.GONE);

        // Example: type 2 keeps the tag visible with the gbwz image, type 4 hides it and shows
        // isJd, and type 5 falls through to hide both.
        if (plist.get(position).getType()==1){
            holder.tag.setImageResource(R.drawable.gbyp);
        } else if (plist.get(position).getType()==3){
            holder.tag.setImageResource(R.drawable.gbsp);
        } else if (plist.get(position).getType()==2){
            holder.tag.setImageResource(R.drawable.gbwz);
        }else if (plist.get(position).getType()==4){
            holder.tag.setVisibility(View.GONE);
            holder.isJd.setVisibility(View.VISIBLE);
        }
        else {
            holder.tag.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views of one row; it lives in the row's tag for as long as the row is
     * recycled.
     */
    class TagHolder {
        private ImageView img,tag,isJd;
        private TextView title, intro;
    }
}
