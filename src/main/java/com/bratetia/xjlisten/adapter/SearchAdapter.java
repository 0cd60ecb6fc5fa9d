/*
 * Binds a flat list of search results to RecyclerView rows grouped by a numeric category type,
 * giving each row its category icons and label, a section header on one row per category and an
 * optional More link, and routing taps to a detail or login screen. All the work happens in
 * onBindViewHolder, row by row. It picks the header from per-category position fields that persist
 * across binds, refreshes that category's count with countType, and decides the More link from the
 * count. It then loads the cover with Glide and sets both click listeners. The More link calls
 * back into the hosting SearchActivity, and MyViewHolder only caches the views of item_serdata.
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
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.mode.SearchDataBean;
import com.bratetia.xjlisten.utils.SPUtils;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<SearchDataBean> slist;
    /**
     * The keyword and the tag are not used for display; both are handed unchanged to
     * SearchActivity.getMoreData when More is tapped, and this tag is unrelated to a row's own
     * getTag() value.
     */
    private String keyword;
    private int tag;
    private String weekReadURL, wxUrl,qqUrl;
    /**
     * Header bookkeeping per category. Both fields of a pair start at -1, so they are equal until
     * the first bind of that type, which stores its position in the second field. After that, only
     * that position shows the header. Type 4 uses no pair.
     */
    int isYp = -1, isYp2 = -1;
    int isWz = -1, isWz2 = -1;
    int isJyz = -1, isJyz2 = -1;
    int isJxwz = -1, isJxwz2 = -1;
    int isGs = -1, isGs2 = -1;
    int isCc = -1, isCc2 = -1;
    /**
     * These are row counts per category. Each onBindViewHolder call for a row of that type counts
     * the rows of that type in the list, so binding a row again does not change it. The More link
     * needs a count of at least 3.
     */
    int spC = 0, ypC = 0, wzC = 0, gasC = 0, jxC = 0, gsC = 0, csC = 0;

    /**
     * The caller's list is kept by reference, so getItemCount and every bind read its current
     * contents.
     */
    public SearchAdapter(Context context, ArrayList<SearchDataBean> slist, String keyword, int tag, String weekReadURL, String wxUrl,String qqUrl) {
        this.context = context;
        this.slist = slist;
        this.keyword = keyword;
        this.tag = tag;
        this.weekReadURL = weekReadURL;
        this.wxUrl = wxUrl;
        this.qqUrl = qqUrl;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach false gives the row RecyclerView layout params
        // while leaving the adding of the view to RecyclerView. There is one view type, so every
        // category shares this layout.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_serdata, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are recycled and types 5, 1, 7 and 6 hide these two views, so each bind makes
        // them visible again first.
        holder.imgS.setVisibility(View.VISIBLE);
        holder.txTag.setVisibility(View.VISIBLE);
        // A video row gets the header only at position 0; a video row anywhere else never shows
        // it.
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
            spC = countType(slist, 4);
        } else if (slist.get(position).getType() == 3) {

            // Example: rows 2 to 4 are audio and row 2 is bound first. isYp and isYp2 are both -1,
            // so row 2 shows the header and isYp2 becomes 2. Rows 3 and 4 then fail both tests and
            // hide it, while row 2 keeps it on every rebind. If scrolling binds row 4 first, row 4
            // keeps the header instead.
            if (isYp == isYp2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isYp2 = position;
            } else if (isYp2 == position) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }

            holder.imgB.setImageResource(R.drawable.yp_b);
            holder.tag.setText("音频");
            holder.txTag.setText("(音频)");
            holder.imgS.setImageResource(R.drawable.yp_s);
            ypC = countType(slist, 3);

        } else if (slist.get(position).getType() == 2) {
            if (isWz == isWz2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isWz2 = position;
            } else if (isWz2 == position) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }
            holder.imgB.setImageResource(R.drawable.wz_b);
            holder.tag.setText("文字");
            holder.txTag.setText("(文字)");
            holder.imgS.setImageResource(R.drawable.wz_s);
            wzC = countType(slist, 2);
        } else if (slist.get(position).getType() == 5) {

            if (isJyz == isJyz2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isJyz2 = position;
            } else if (isJyz2 == position) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }


            holder.imgB.setImageResource(R.drawable.mrjyz);
            // Here the big image alone marks the category, with no small icon or bracketed text
            // tag.
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("轻松读经典");
            holder.txTag.setVisibility(View.GONE);
            gasC = countType(slist, 5);
        } else if (slist.get(position).getType() == 1) {

            if (isJxwz == isJxwz2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isJxwz2 = position;
            } else if (isJxwz2 == position) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }


            holder.imgB.setImageResource(R.drawable.jxwzser);
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("精选文章");
            holder.txTag.setVisibility(View.GONE);
            jxC = countType(slist, 1);
        } else if (slist.get(position).getType() == 7) {

            // For type 7 the first position is stored in isCc rather than isCc2. After that the
            // two differ, so the first test fails, and only the row at isCc shows the header.
            if (isCc == isCc2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isCc = position;
            } else if (isCc == position) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }

            holder.imgB.setImageResource(R.drawable.jxwzser);
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("课程");
            holder.txTag.setVisibility(View.GONE);
            csC = countType(slist, 7);
        } else if (slist.get(position).getType() == 6) {
            if (isGs == isGs2) {
                holder.topLL.setVisibility(View.VISIBLE);
                isGs2 = position;
            } else if (isGs2 == position) {
                holder.topLL.setVisibility(View.VISIBLE);
            } else {
                holder.topLL.setVisibility(View.GONE);
            }
            holder.imgB.setImageResource(R.drawable.jxwzser);
            holder.imgS.setVisibility(View.GONE);
            holder.tag.setText("每天一首古诗词");
            holder.txTag.setVisibility(View.GONE);
            gsC = countType(slist, 6);
        } else {
            // Any other type leaves this bind early. The holder keeps the header, texts, image and
            // listeners it last had, with only imgS and txTag made visible above.
            return;
        }
        // The More link is offered on rows whose tag is 1, once the list holds at least 3 rows of
        // that category. A tag other than 1 hides it.
        holder.findMore.setVisibility(View.GONE);
        if (slist.get(position).getTag() == 1) {
            if (slist.get(position).getType() == 4) {
                if (spC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            } else if (slist.get(position).getType() == 3) {
                if (ypC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            } else if (slist.get(position).getType() == 2) {
                if (wzC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            } else if (slist.get(position).getType() == 5) {
                if (gasC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            } else if (slist.get(position).getType() == 6) {
                if (gsC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }  else if (slist.get(position).getType() == 7) {
                if (csC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            } else {
                // Only type 1 reaches this branch, since unknown types returned earlier.
                if (jxC >= 3) {
                    holder.findMore.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.findMore.setVisibility(View.GONE);
        }
        // The last row also gets the More link whenever its category count is at least 3, whatever
        // its tag. Example: in a five-row list whose last row is type 2 with tag 0 and wzC is 3,
        // position 4 shows More. The size check always passes here, because a row is being bound.
        if (slist.size() > 0) {
            if (position == slist.size() - 1) {
                if (slist.get(position).getType() == 4) {
                    if (spC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                } else if (slist.get(position).getType() == 3) {
                    if (ypC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                } else if (slist.get(position).getType() == 2) {
                    if (wzC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                } else if (slist.get(position).getType() == 5) {
                    if (gasC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                }  else if (slist.get(position).getType() == 6) {
                    if (gsC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                } else if (slist.get(position).getType() == 7) {
                    if (csC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (jxC >= 3) {
                        holder.findMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The context must be a SearchActivity or the cast throws on tap. The label passed is the
        // category text set on holder.tag earlier in this bind.
        holder.findMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((SearchActivity) context).getMoreData(holder.tag.getText().toString(),keyword,tag);
            }
        });

        // If the photo fails to load, the cover falls back to book_def.
        Glide.with(context)
                .load(slist.get(position).getPhoto())
                .error(R.drawable.book_def)
                .into(holder.img);
        holder.title.setText(slist.get(position).getTitle());
        holder.intro.setText(slist.get(position).getInstr());
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An issingular above 1 is handled as a series: it needs a login, and only
                // isMultiset 0 opens a screen. Values of 1 or less take the single-item branch
                // below, so 0 counts as single here.
                if (slist.get(position).getIssingular() > 1) {
                    // The stored isLogin value is cast to boolean, so it must be a Boolean; false
                    // is the default when none is stored.
                    if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
                        if (slist.get(position).getIsMultiset() == 0) {
                            // isVideo 1 opens the video series screen, and any other value opens
                            // the audio detail screen with the same id.
                            if (slist.get(position).getIsVideo() == 1) {
                                Intent intent = new Intent(context, JDSpActivity.class);
                                intent.putExtra("id", slist.get(position).getUid());
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, AudioDetailActivity.class);
                                intent.putExtra("id", slist.get(position).getUid());
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        // Login is opened without any extra, so after logging in the user has to
                        // tap the row again.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // Only types 4, 3 and 2 open a screen; a tap on a single row of any other type
                    // does nothing.
                    int showid = slist.get(position).getUid();
                    if (slist.get(position).getType() == 4) {
                        Intent intent = new Intent(context, ShowSpActivity.class);
                        intent.putExtra("id", showid);
                        context.startActivity(intent);
                    } else if (slist.get(position).getType() == 3) {
                        Intent intent = new Intent(context, AudioDetailActivity.class);
                        intent.putExtra("id", showid);
                        context.startActivity(intent);
                    } else if (slist.get(position).getType() == 2) {
                        Intent intent = new Intent(context, ShowWzActivity.class);
                        intent.putExtra("id", showid);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return slist.size();
    }

    /** Rows of this type in the list; RrtSearchAdapter counts with it too. */
    static int countType(ArrayList<SearchDataBean> list, int type) {
        // A full scan on every bind, so the cost of a bind grows with the list length; an empty
        // list gives 0.
        int n = 0;
        for (SearchDataBean bean : list) {
            if (bean.getType() == type) {
                n++;
            }
        }
        return n;
    }

    /**
     * The views are looked up once per holder and reused when RecyclerView recycles it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img, imgS, imgB;
        LinearLayout topLL, findMore, itemClick;
        TextView title, intro, tag, txTag;

        MyViewHolder(View itemView) {
            super(itemView);
            imgB = itemView.findViewById(R.id.titleImgb);
            imgS = itemView.findViewById(R.id.titleImgs);
            img = itemView.findViewById(R.id.serImg);
            tag = itemView.findViewById(R.id.titleTag);
            title = itemView.findViewById(R.id.serTitel);
            intro = itemView.findViewById(R.id.serIntro);
            txTag = itemView.findViewById(R.id.txTag);
            topLL = itemView.findViewById(R.id.topLL);
            findMore = itemView.findViewById(R.id.findMore);
            itemClick = itemView.findViewById(R.id.itemClick);
        }
    }
}
