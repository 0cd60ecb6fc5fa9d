/*
 * Binds search results into rows of item_serdata for a RecyclerView, grouped by content type. Each
 * bind reads the row's SearchDataBean type to pick the section header's icons and label, decides
 * whether this row carries the header, and shows a "find more" link when its type has at least
 * three rows. The header markers and per-type counts live in adapter fields shared across binds,
 * so where a header appears depends on which row of each type is bound first. Taps on "find more"
 * go back to the hosting RrtSearchActivity, and taps on a row open a detail screen or the login
 * screen.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ColimnActivity;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.RrtSearchActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ShowYpActivity;
import com.bratetia.xjlisten.mode.SearchDataBean;
import com.bratetia.xjlisten.utils.SPUtils;

import java.util.ArrayList;

public class RrtSearchAdapter extends RecyclerView.Adapter<RrtSearchAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SearchDataBean> slist;
    private String keyword, weekReadURL, wxUrl, qqUrl;
    private int tag;
    /**
     * Header markers, one pair per type except video: the first field of each pair stays -1 and
     * the second starts at -1, so the pair compares equal only until the first row of that type is
     * bound, after which the second field holds that row's position.
     */
    int isYp = -1, isYp2 = -1;
    int isWz = -1, isWz2 = -1;
    int isJyz = -1, isJyz2 = -1;
    int isJxwz = -1, isJxwz2 = -1;
    int isGs = -1, isGs2 = -1;

    /**
     * Per-type row counts: each bind counts the rows of its type in the list, so binding a row
     * again does not change them.
     */
    int spC = 0, ypC = 0, wzC = 0, gasC =0, jxC = 0,gsC = 0;

    /**
     * Keeps a reference to the caller's list, so getItemCount and each bind see its current
     * contents; keyword and tag are handed back unchanged to getMoreData when "find more" is
     * tapped.
     */
    public RrtSearchAdapter(Context context, ArrayList<SearchDataBean> slist, String keyword, int tag,String weekReadURL,String wxUrl,String qqUrl) {
        this.context = context;
        this.slist = slist;
        this.keyword = keyword;
        this.tag = tag;
        this.weekReadURL = weekReadURL;
        this.wxUrl = wxUrl;
        this.qqUrl = qqUrl;
    }

    @Override
    public RrtSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and viewType is not consulted; the header and "find more"
        // areas inside it are shown or hidden on each bind.
        return new RrtSearchAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_serdata, parent, false));
    }

    @Override
    public void onBindViewHolder(final RrtSearchAdapter.MyViewHolder holder, final int position) {
        // Holders are recycled, so the views that some branches hide or show are reset first;
        // types 5, 1 and 6 hide the small icon and bracketed label again below.
        holder.imgS.setVisibility(View.VISIBLE);
        holder.txTag.setVisibility(View.VISIBLE);
        holder.findMore.setVisibility(View.GONE);

        // Video rows (type 4) show their header only at position 0, without using any marker
        // fields.
        if (slist.get(position).getType() == 4) {
            if (position == 0) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }
            holder.imgB.setImageResource(R.drawable.sp_b);
            holder.tag.setText("视频");
            holder.txTag.setText("(视频)");
            holder.imgS.setImageResource(R.drawable.sp_s);
            spC = SearchAdapter.countType(slist, 4);
        } else if (slist.get(position).getType() == 3) {
            // The first audio row bound shows the header and stores its position in isYp2; from
            // then on isYp stays -1 while isYp2 does not, so only a rebind at that recorded
            // position shows it again. E.g. if rows 2 to 5 are audio and row 2 is bound first,
            // isYp2 becomes 2 and rows 3 to 5 hide the header.
            if (isYp == isYp2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isYp2 = position;
            } else {
                if (isYp2 == position) {
                    holder.topLL.setVisibility(View.VISIBLE);
                } else {
                    holder.topLL.setVisibility(View.GONE);
                }
            }
            holder.imgB.setImageResource(R.drawable.yp_b);
            holder.tag.setText("音频");
            holder.txTag.setText("(音频)");
            holder.imgS.setImageResource(R.drawable.yp_s);
            // Recomputed from the whole list on every audio bind and read just below to decide the
            // "find more" link.
            ypC = SearchAdapter.countType(slist, 3);
        } else if (slist.get(position).getType() == 2) {
            // Same first-bound rule as audio, using the isWz pair; types 5, 1 and 6 below repeat
            // it with their own pairs.
            if (isWz == isWz2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isWz2 = position;
            } else {
                if (isWz2 == position) {
                    holder.topLL.setVisibility(View.VISIBLE);
                } else {
                    holder.topLL.setVisibility(View.GONE);
                }
            }
            holder.imgB.setImageResource(R.drawable.wz_b);
            holder.tag.setText("文字");
            holder.txTag.setText("(文字)");
            holder.imgS.setImageResource(R.drawable.wz_s);
            wzC = SearchAdapter.countType(slist, 2);
        }else if (slist.get(position).getType() == 5){
            if (isJyz == isJyz2) {

                holder.topLL.setVisibility(View.VISIBLE);
                isJyz2 = position;
            } else {
                if (isJyz2 == position) {
                    holder.topLL.setVisibility(View.VISIBLE);
                } else {
                    holder.topLL.setVisibility(View.GONE);
                }
            }
            holder.imgB.setImageResource(R.drawable.mrjyz);
            // These types use only the large header image, so the small icon and the bracketed
            // label are hidden.
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("轻松读经典");
            holder.txTag.setVisibility(View.GONE);
            gasC = SearchAdapter.countType(slist, 5);
        }else if (slist.get(position).getType() == 1){
            if (isJxwz == isJxwz2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isJxwz2 = position;
            } else {
                if (isJxwz2 == position) {
                    holder.topLL.setVisibility(View.VISIBLE);
                } else {
                    holder.topLL.setVisibility(View.GONE);
                }
            }
            holder.imgB.setImageResource(R.drawable.jxwzser);
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("精选文章");
            holder.txTag.setVisibility(View.GONE);
            jxC = SearchAdapter.countType(slist, 1);
        }else if (slist.get(position).getType() == 6){
            if (isGs == isGs2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isGs2 = position;
            } else {
                if (isGs2 == position) {
                    holder.topLL.setVisibility(View.VISIBLE);
                } else {
                    holder.topLL.setVisibility(View.GONE);
                }
            }
            holder.imgB.setImageResource(R.drawable.jxwzser);
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("每天一首古诗词");
            holder.txTag.setVisibility(View.GONE);
            gsC = SearchAdapter.countType(slist, 6);
        }



        // A row whose bean tag is 1 gets the link when its type has three or more rows. E.g. with
        // four audio results ypC is 4, so the tagged audio row shows it, while with two audio
        // results it stays hidden. The final else handles type 1 through jxC, and any other type
        // also ends up there.
        if (slist.get(position).getTag() == 1){
            if (slist.get(position).getType() == 4){
                if (spC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 3){
                if (ypC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 2){
                if (wzC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 5){
                if (gasC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 6){
                if (gsC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else {
                if (jxC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }
        }else {
            holder.findMore.setVisibility(View.GONE);
        }

        // The last row gets the same count check whatever its bean tag is. This block only ever
        // shows the link and never hides it, so a tagged last row keeps the result of the check
        // above.
        if (slist.size() > 0 && position == slist.size() - 1){
            if (slist.get(position).getType() == 4){
                if (spC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 3){
                if (ypC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 2){
                if (wzC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 5){
                if (gasC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else if (slist.get(position).getType() == 6){
                if (gsC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }else {
                if (jxC >= 3){
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }
        }

        // Requires context to be a RrtSearchActivity, or the cast throws ClassCastException on
        // tap. The category passed is the header label set above, such as 视频, and tag here is the
        // adapter's int field, not the holder's TextView of the same name.
        holder.findMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RrtSearchActivity) context).getMoreData(holder.tag.getText().toString(), keyword, tag);
            }
        });

        // book_def is shown when the photo fails to load.
        Glide.with(context).load(slist.get(position).getPhoto()).error(R.drawable.book_def).into(holder.img);
        holder.title.setText(slist.get(position).getTitle());
        holder.intro.setText(slist.get(position).getInstr());

        // The listener captures the position from this bind and looks the bean up again at tap
        // time.
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Single items (issingular 1) open a detail screen with the uid as "id" for types
                // 4, 3 and 2; other types do nothing here.
                if (slist.get(position).getIssingular() == 1){
                    int id = slist.get(position).getUid();
                    if (slist.get(position).getType() == 4){
                        Intent intent = new Intent(context, ShowSpActivity.class);
                        intent.putExtra("id",id);
                        context.startActivity(intent);
                    }else if (slist.get(position).getType() == 3){
                        Intent intent = new Intent(context, ShowYpActivity.class);
                        intent.putExtra("id",id);
                        context.startActivity(intent);
                    }else if (slist.get(position).getType() == 2){
                        Intent intent = new Intent(context, ShowWzActivity.class);
                        intent.putExtra("id",id);
                        context.startActivity(intent);
                    }
                }else {
                    // Other items read the login flag through SPUtils, which defaults to false
                    // when it is unset. Logged-in users open JDSpActivity for video and
                    // ColimnActivity otherwise, but only when isMultiset is 0; any other
                    // isMultiset value does nothing.
                    boolean isLogin = (Boolean) SPUtils.get(MyApplication.getContext(),"isLogin",false);
                    if (isLogin){
                        if (slist.get(position).getIsMultiset() == 0 ){
                            if (slist.get(position).getIsVideo() == 1){
                                Intent intent = new Intent(context, JDSpActivity.class);
                                intent.putExtra("id", slist.get(position).getUid());
                                context.startActivity(intent);
                            }else {
                                Intent intent = new Intent(context, ColimnActivity.class);
                                intent.putExtra("id",slist.get(position).getUid());
                                context.startActivity(intent);
                            }
                        }
                    }else {
                        Intent intent = new Intent(context,LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list directly, so the caller has to notify the adapter after
        // changing the list.
        return slist.size();
    }

    /**
     * Each view is looked up once when the row is inflated, and later binds reuse the references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgB, imgS, img;
        TextView tag, title, intro, txTag;
        LinearLayout topLL, findMore,itemClick;

        public MyViewHolder(View view) {
            super(view);
            imgB = view.findViewById(R.id.titleImgb);
            imgS = view.findViewById(R.id.titleImgs);
            img = view.findViewById(R.id.serImg);
            tag = view.findViewById(R.id.titleTag);
            title = view.findViewById(R.id.serTitel);
            intro = view.findViewById(R.id.serIntro);
            txTag = view.findViewById(R.id.txTag);
            topLL = view.findViewById(R.id.topLL);
            findMore = view.findViewById(R.id.findMore);
            itemClick = view.findViewById(R.id.itemClick);
        }
    }


}
