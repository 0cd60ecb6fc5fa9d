/*
 * Drives an expandable list of books. groupArray holds the group titles, and childArray holds, at
 * the same index, that group's BookListBean children. Group headers show an expand arrow, and they
 * hide their LLs block when a title repeats the title of the previous group. Each child row shows
 * text, two copies of the photo, a badge and an award mark, along with action areas e1, e2 and e3
 * that open ShowSpActivity, ShowYpActivity and ShowWzActivity with the product id. The l2 area
 * either swaps in the l1 panel and records the product in tag, or, after network and login checks,
 * opens JDSpActivity or ColimnActivity. The fields tag and tagT carry state from one view call to
 * the next, so the output depends on the order in which rows are bound.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.ColimnActivity;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ShowYpActivity;
import com.bratetia.xjlisten.mode.BookListBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;

import java.util.ArrayList;

public class MyExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> groupArray;
    private ArrayList<ArrayList<BookListBean>> childArray;
    private Context context;
    private String combines, shareUrl, wxShareUrl;
    private boolean isOpen = false;

    /**
     * childArray must have one inner list for each index of groupArray; otherwise getChildrenCount
     * and getChild throw for the missing group. The isMore argument is stored as combines.
     */
    public MyExpandableAdapter(Context context, ArrayList<String> groupArray, ArrayList<ArrayList<BookListBean>> childArray, String isMore, String shareUrl, String wxShareUrl) {
        this.context = context;
        this.groupArray = groupArray;
        this.childArray = childArray;
        this.combines = isMore;
        this.shareUrl = shareUrl;
        this.wxShareUrl = wxShareUrl;
    }

    //获取分组的个数
    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    //获取指定分组中的子选项的个数
    @Override
    public int getChildrenCount(int groupPosition) {
        return childArray.get(groupPosition).size();
    }

    //获取指定的分组数据
    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    //获取指定分组中的指定子选项数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArray.get(groupPosition).get(childPosition);
    }

    //获取指定分组的ID,这个ID必须是唯一的
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //获取子选项的ID,这个ID必须是唯一的
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the child's position, so the first child of every group has id 0.
        return childPosition;
    }

    //ID是否稳定
    @Override
    public boolean hasStableIds() {
        return true;
    }

    //获取分组视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ex_group_layout, null);
            holder.row = (ImageView) convertView.findViewById(R.id.ex_row);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.groupTitle);
            holder.LLs = (LinearLayout) convertView.findViewById(R.id.LLs);
            holder.topL = (ImageView) convertView.findViewById(R.id.topL);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The arrow drawable follows the expanded state on every bind: row_s when the group is
        // open and row_x when it is closed.
        if (isExpanded) {
            holder.row.setImageResource(R.drawable.row_s);
        } else {
            holder.row.setImageResource(R.drawable.row_x);
        }
        holder.groupTitle.setText(groupArray.get(groupPosition));

        // tagT is set to the previous group's title. For group 0 it keeps whatever the last
        // getGroupView call left there, which starts as an empty string.
        if (groupPosition > 0) {
            tagT = groupArray.get(groupPosition - 1);
        }

        // The topL image is hidden only on the first group.
        if (groupPosition == 0) {
            holder.topL.setVisibility(View.GONE);
        } else {
            holder.topL.setVisibility(View.VISIBLE);
        }

        // Group 0 always shows LLs, because both branches make it visible. For later groups LLs is
        // hidden only when the title equals the previous one. For example, with titles A, A, B,
        // group 1 hides LLs and group 2 shows it.
        if (groupArray.get(groupPosition).equals(tagT)) {
            if (groupPosition == 0) {
                holder.LLs.setVisibility(View.VISIBLE);
            } else {
                holder.LLs.setVisibility(View.GONE);
            }
        } else {
            holder.LLs.setVisibility(View.VISIBLE);
        }
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * This field is shared across getGroupView calls. Each call writes it before comparing, except
     * the call for group 0.
     */
    String tagT = "";

    class GroupHolder {
        public ImageView row, topL;
        public LinearLayout LLs;
        public TextView groupTitle;
    }

    /**
     * Holds the product id of the child whose l1 panel was opened most recently, or -1 before any
     * has been opened. Only one product is remembered at a time.
     */
    private int tag = -1;

    //对应的子选项视图
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ex_child_layout, null);
            holder.tLine = (ImageView) convertView.findViewById(R.id.c_top_line);
            holder.bookTag = (ImageView) convertView.findViewById(R.id.bookTag);
            holder.l1 = (LinearLayout) convertView.findViewById(R.id.lol1);
            holder.l2 = (LinearLayout) convertView.findViewById(R.id.lol2);
            holder.l3 = (LinearLayout) convertView.findViewById(R.id.lol3);
            holder.e1 = (LinearLayout) convertView.findViewById(R.id.ee1);
            holder.e2 = (LinearLayout) convertView.findViewById(R.id.ee2);
            holder.e3 = (LinearLayout) convertView.findViewById(R.id.ee3);
            holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.intro = (TextView) convertView.findViewById(R.id.itemIntro);
            holder.img = (ImageView) convertView.findViewById(R.id.itemImg);
            holder.count = (TextView) convertView.findViewById(R.id.itemCount);
            holder.tag = (TextView) convertView.findViewById(R.id.itemTag);
            holder.img2 = (ImageView) convertView.findViewById(R.id.itemImg2);
            holder.isDt = (ImageView) convertView.findViewById(R.id.isDt);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.title.setText(childArray.get(groupPosition).get(childPosition).getProductTitle());
        Glide.with(context).load(childArray.get(groupPosition).get(childPosition).getMainPhoto()).into(holder.img);
        Glide.with(context).load(childArray.get(groupPosition).get(childPosition).getMainPhoto()).into(holder.img2);

        holder.tag.setText(childArray.get(groupPosition).get(childPosition).getCategoryName());
        // Appending an empty string turns the count into text. Passing a bare int to setText would
        // be read as a string resource id.
        holder.count.setText(childArray.get(groupPosition).get(childPosition).getVisitNum() + "");
        holder.intro.setText(childArray.get(groupPosition).get(childPosition).getProductInstr());
        //动画
        final Animation mShowAction = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        final Animation mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.alpha_out);

        // Any row whose product is not the remembered one is reset to show l2. The row that
        // matches tag is left alone, so its open l1 panel survives the rebind that
        // notifyDataSetChanged triggers.
        if (tag != childArray.get(groupPosition).get(childPosition).getProductId()) {
            holder.l2.setVisibility(View.VISIBLE);
            holder.l1.setVisibility(View.GONE);
            holder.l2.setEnabled(true);
            holder.l3.setEnabled(false);
        }

        holder.l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An isSingular value of exactly 1 toggles the inline panel. Every other value
                // takes the navigation path below.
                if (childArray.get(groupPosition).get(childPosition).getIsSingular() == 1) {
                    holder.l1.setVisibility(View.VISIBLE);
                    holder.l1.startAnimation(mShowAction);
                    holder.l2.setVisibility(View.GONE);
                    holder.l2.startAnimation(mHiddenAction);
                    // tag is recorded before notifyDataSetChanged, so the rebind resets every
                    // other row to l2. For example, opening product 7 while product 3's panel is
                    // open sets tag to 7, and row 3 reverts.
                    tag = childArray.get(groupPosition).get(childPosition).getProductId();
                    holder.l2.setEnabled(false);
                    holder.l3.setEnabled(true);
                    MyExpandableAdapter.this.notifyDataSetChanged();
                } else {
                    if (NetUtils.isNetworkConnected(context)) {
                        // If the isLogin flag has never been saved, it defaults to false and the
                        // user is sent to LoginActivity.
                        Boolean isLogin = (Boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false);
                        if (isLogin) {
                            // Only items with isMultiset equal to 0 navigate. For any other value
                            // the tap does nothing, even when the user is logged in.
                            if (childArray.get(groupPosition).get(childPosition).getIsMultiset() == 0) {
                                // Video items open JDSpActivity and all others open
                                // ColimnActivity. Both are started with NEW_TASK and the product
                                // id as "id".
                                if (childArray.get(groupPosition).get(childPosition).getIsVideo() == 1) {
                                    Intent intent = new Intent(context, JDSpActivity.class);
                                    intent.putExtra("id", childArray.get(groupPosition).get(childPosition).getProductId());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, ColimnActivity.class);
                                    intent.putExtra("id", childArray.get(groupPosition).get(childPosition).getProductId());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Closing swaps the panels back but leaves tag unchanged and does not notify. Later
        // rebinds therefore still skip the reset for this row's product.
        holder.l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.l2.setVisibility(View.VISIBLE);
                holder.l2.startAnimation(mShowAction);
                holder.l1.setVisibility(View.GONE);
                holder.l1.startAnimation(mHiddenAction);
                holder.l2.setEnabled(true);
                holder.l3.setEnabled(false);
            }
        });

        // The badge starts invisible, and the later checks overwrite it in order. isSingular above
        // 1 beats recommended, which beats the "new" badge on the first child of group 0. For
        // example, that first child with isrecommend 1 shows tuibook.
        holder.bookTag.setVisibility(View.INVISIBLE);
        if (groupPosition == 0 && childPosition == 0) {
            holder.bookTag.setVisibility(View.VISIBLE);
            holder.bookTag.setImageResource(R.drawable.newbook);
        }
        if (childArray.get(groupPosition).get(childPosition).getIsrecommend() == 1) {
            holder.bookTag.setVisibility(View.VISIBLE);
            holder.bookTag.setImageResource(R.drawable.tuibook);
        }
        if (childArray.get(groupPosition).get(childPosition).getIsSingular() > 1) {
            holder.bookTag.setVisibility(View.VISIBLE);
            holder.bookTag.setImageResource(R.drawable.booktotal);
        }

        //是否获奖
        if (childArray.get(groupPosition).get(childPosition).getIsAward() == 1) {
            holder.isDt.setVisibility(View.VISIBLE);
        } else {
            holder.isDt.setVisibility(View.GONE);
        }
        // e1 is active only for video items. Setting its listener to null on non-video items stops
        // a recycled row from keeping the previous item's click handler. e2 follows the same rule
        // for audio items.
        if (childArray.get(groupPosition).get(childPosition).getIsVideo() == 0) {
            holder.e1.setBackgroundResource(R.drawable.book_bg_no_sel);
            holder.e1.setOnClickListener(null);
        } else {
            holder.e1.setBackgroundResource(R.drawable.book_bg_sel);
            holder.e1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This start adds no NEW_TASK flag, so it needs context to be an Activity. The
                    // same holds for the e2 and e3 starts and for the start of LoginActivity.
                    Intent intent=new Intent(context, ShowSpActivity.class);
                    intent.putExtra("id",childArray.get(groupPosition).get(childPosition).getProductId());
                    context.startActivity(intent);
                }
            });
        }
        if (childArray.get(groupPosition).get(childPosition).getIsAudio() == 0) {
            holder.e2.setBackgroundResource(R.drawable.book_bg_no_sel);
            holder.e2.setOnClickListener(null);
        } else {
            holder.e2.setBackgroundResource(R.drawable.book_bg_sel);
            holder.e2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, ShowYpActivity.class);
                    intent.putExtra("id",childArray.get(groupPosition).get(childPosition).getProductId());
                    context.startActivity(intent);
                }
            });
        }

        // e3 has no condition and is clickable on every child row.
        holder.e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, ShowWzActivity.class);
                intent.putExtra("id",childArray.get(groupPosition).get(childPosition).getProductId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    //子选项是否可以选择
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildHolder {
        public ImageView tLine, bookTag, img, isDt, img2;
        public LinearLayout l1, l2, l3,e1,e2,e3;
        public TextView title, intro, count, tag;
    }
}
