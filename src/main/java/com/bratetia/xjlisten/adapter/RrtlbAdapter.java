/*
 * Supplies ListView rows for a list of BookListBean, each showing title, cover, category, visit
 * count, intro, a duration or episode count, and a badge image. getView follows the view-holder
 * pattern: a new row is inflated, its views are looked up once and kept in the row's tag, and
 * recycled rows reuse them. Tapping the l2 area goes through jump, which sends logged-out users to
 * login and otherwise lets SimpleUtils pick and open the target screen.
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

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.utils.SimpleUtils;

import java.util.ArrayList;

public class RrtlbAdapter extends BaseAdapter {
    private ArrayList<BookListBean> blist;
    private Context context;
    private int tag = -1;

    public RrtlbAdapter(Context context, ArrayList<BookListBean> blist) {
        this.context = context;
        this.blist = blist;
    }

    @Override
    public int getCount() {
        return blist.size();
    }

    @Override
    public Object getItem(int position) {
        return blist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RrtHolder holder = null;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder stored with setTag; otherwise the holder saved earlier is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rrt_fl_item_layout, null);

            holder = new RrtHolder();
            holder.tLine = convertView.findViewById(R.id.c_top_line);
            holder.bookTag = convertView.findViewById(R.id.bookTag);
            holder.l1 = convertView.findViewById(R.id.lol1);
            holder.l2 = convertView.findViewById(R.id.lol2);
            holder.l3 = convertView.findViewById(R.id.lol3);
            holder.e1 = convertView.findViewById(R.id.ee1);
            holder.e2 = convertView.findViewById(R.id.ee2);
            holder.e3 = convertView.findViewById(R.id.ee3);
            holder.title = convertView.findViewById(R.id.itemTitle);
            holder.intro = convertView.findViewById(R.id.itemIntro);
            holder.img = convertView.findViewById(R.id.itemImg);
            holder.count = convertView.findViewById(R.id.itemCount);
            holder.tag = convertView.findViewById(R.id.itemTag);
            holder.img2 = convertView.findViewById(R.id.itemImg2);

            holder.isDt = convertView.findViewById(R.id.isDt);
            holder.duration = convertView.findViewById(R.id.bookDuration);
            
            holder.bdImg = convertView.findViewById(R.id.bookBd);


            convertView.setTag(holder);
        } else {
            holder = (RrtHolder) convertView.getTag();
        }

        //图书目录
        holder.title.setText(blist.get(position).getProductTitle());
        // The same main photo goes into both img and img2, with book_def only on img while
        // loading; the memory cache is skipped for both loads.
        Glide.with(MyApplication.getContext()).load(blist.get(position).getMainPhoto())
                .placeholder(R.drawable.book_def)
                .skipMemoryCache(true)
                .into(holder.img);
        Glide.with(MyApplication.getContext()).load(blist.get(position).getMainPhoto()).skipMemoryCache(true).into(holder.img2);
        holder.tag.setText(blist.get(position).getCategoryName());
        holder.count.setText(blist.get(position).getVisitNum() + "");
        holder.intro.setText(blist.get(position).getProductInstr());

        // Cleared first because recycled rows carry the previous text. Later checks override
        // earlier ones: a bean with isAudio and isVideo both 1 shows the video duration, and a
        // multiset with isSingular above 1 shows the episode total, e.g. resTotal 12 gives 共12集.
        holder.duration.setText("");
        if (blist.get(position).getIsAudio() == 1){
            holder.duration.setText(blist.get(position).getAudioDuration());
        }
        if (blist.get(position).getIsVideo() == 1){
            holder.duration.setText(blist.get(position).getVideoDuration());
        }
        if (blist.get(position).getIsSingular() > 1 && blist.get(position).getIsMultiset() == 1){
            holder.duration.setText("共" +blist.get(position).getResTotal() + "集");

        }


        // recycled rows may have hidden the badge
        holder.bdImg.setVisibility(View.VISIBLE);
        // Values 1, 2 and 3 each pick a different badge image, and any other value hides the
        // badge.
        if (blist.get(position).getGoodBookType() == 1){
            holder.bdImg.setImageResource(R.drawable.cgb_nb);

        }else if (blist.get(position).getGoodBookType() == 2){
            holder.bdImg.setImageResource(R.drawable.cgb_yb);

        }else if (blist.get(position).getGoodBookType() == 3){
            holder.bdImg.setImageResource(R.drawable.cgb_rw);
        }else {
            holder.bdImg.setVisibility(View.GONE);
        }

        // Only l2 responds to taps; the listener is replaced on every bind, so a recycled row
        // opens the book at its current position.
        holder.l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(blist.get(position));
            }
        });


        return convertView;
    }


    /**
     * Login is checked first. When the user is logged in, the jump type comes from the singular,
     * multiset and type flags and is passed with the product id to productJump.
     */
    private void jump(BookListBean book){
        if (!SimpleUtils.checkLogin()){
            SimpleUtils.toLogin();
        }else{
            int jumptype = SimpleUtils.jumpType(book.getIsSingular(),book.getIsMultiset(),book.getType());
            SimpleUtils.productJump(context,2,jumptype,book.getProductId(),0,"");
        }
    }

    /**
     * Holds the row's views so a reused row does not search its layout again.
     */
    class RrtHolder {

        public ImageView tLine;
        public ImageView img;
        public ImageView img2;
        public ImageView bookTag;
        public LinearLayout l1;
        public LinearLayout l2;
        public LinearLayout l3;
        public LinearLayout e1;
        public LinearLayout e2;
        public LinearLayout e3;
        public TextView title;
        public TextView intro;
        public TextView count;
        public TextView tag;
        public ImageView isDt;
        public TextView duration;
        public ImageView bdImg;
    }
}
