/*
 * Shows shop search results in a RecyclerView, each row with a name, a picture, a subscribe button
 * and a marker for private shops. Tapping the button does one of four things. It toasts if the
 * shop is already subscribed, or sends the user to LoginActivity when the stored "isLogin" flag is
 * false. For a private shop it opens an invite-code dialog, and for any other shop it posts the
 * subscription at once. When the server replies with status 1, the entry's isFocus becomes 1 and
 * notifyDataSetChanged redraws the button. The scDialog field links showPop to the invite-code
 * request, which dismisses the dialog only on success.
 */
package com.bratetia.xjlisten.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyColumActivity;
import com.bratetia.xjlisten.mode.SearchShopBean;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SearchRvAdapter extends RecyclerView.Adapter<SearchRvAdapter.MyHolder> {

    private Context context;
    /**
     * The caller's list object itself is kept, not a copy, so changes the adapter makes to its
     * entries are visible to the caller too.
     */
    private ArrayList<SearchShopBean> slist;

    public SearchRvAdapter(Context context, ArrayList<SearchShopBean> slist) {
        this.context = context;
        this.slist = slist;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params and leaves attaching to the RecyclerView.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_search_teacher, viewGroup, false);
        MyHolder myHolder = new MyHolder(itemView);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        holder.name.setText(slist.get(position).getShopName());

        // If the picture fails to load, the default head drawable is shown instead.
        Glide.with(context).load(slist.get(position).getPicture()).error(R.drawable.head_defeaut).into(holder.img);

        // Holders are reused, so each branch sets text colour, background and label together;
        // otherwise a recycled row could keep a previous row's subscribed look.
        if (slist.get(position).getIsFocus() == 1) {
            holder.dy.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.dy.setBackgroundResource(R.drawable.yellow_dy_shape);
            holder.dy.setText("已订阅");
        } else {
            holder.dy.setTextColor(context.getResources().getColor(R.color.txt_white));
            holder.dy.setBackgroundResource(R.drawable.btn_style);
            holder.dy.setText("  订阅  ");
        }

        // Only an isSecret of 0 hides the marker; any other value shows it, while the click
        // handler below asks for a code only when the value is exactly 1.
        if (slist.get(position).getIsSecret() == 0) {
            holder.isSecret.setVisibility(View.GONE);
        } else {
            holder.isSecret.setVisibility(View.VISIBLE);
        }

        holder.dy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //检查是否有订阅行为
                if (slist.get(position).getIsFocus() == 1) {
                    Toast.makeText(context, "已订阅", Toast.LENGTH_SHORT).show();
                } else {
                    // SPUtils.get returns an Object, and the default false is used when no login
                    // flag has been stored.
                    boolean isDl = (boolean) SPUtils.get(context, "isLogin", false);

                    if (isDl) {
                        //检查是否是保密号
                        if (slist.get(position).getIsSecret() == 1) {
                            // The position is passed along so that a successful invite-code
                            // request can mark exactly this entry.
                            showPop(slist.get(position).getShopId(), position);
                        } else {
                            // setFocusShop(int) marks the list entry subscribed, makes the shop
                            // the default and redraws the list only when the reply's status is 1.
                            setFocusShop(slist.get(position).getShopId());
                        }

                    } else {

                        Toast.makeText(context, "请登录后再进行订阅", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);

                    }

                }


            }
        });

        holder.tClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a shop that is already subscribed becomes the default shop when its row is
                // opened.
                if (slist.get(position).getIsFocus() == 1) {
                    NetUtils.setDefaultShop(MyApplication.getContext(), slist.get(position).getShopId());
                }

                Intent intent = new Intent(context, MyColumActivity.class);
                intent.putExtra("shopId", slist.get(position).getShopId());
                intent.putExtra("shopName", slist.get(position).getShopName());
                intent.putExtra("picture", slist.get(position).getPicture());
                // The isDy extra carries the raw isFocus int, for example 1 for a subscribed shop.
                intent.putExtra("isDy", slist.get(position).getIsFocus());

                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context given to
                // the adapter is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        });

    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name, dy, isSecret;
        LinearLayout tClick;

        public MyHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.serImg);
            name = (TextView) itemView.findViewById(R.id.serName);
            dy = (TextView) itemView.findViewById(R.id.serDy);
            isSecret = (TextView) itemView.findViewById(R.id.isSecret);
            tClick = (LinearLayout) itemView.findViewById(R.id.tClick);
        }
    }

    @Override
    public int getItemCount() {
        return slist.size();
    }

    /**
     * A new dialog is assigned on each showPop call, and the invite-code request dismisses
     * whichever dialog this field holds when the reply arrives.
     */
    Dialog scDialog;

    private void showPop(final int id, final int position) {

        scDialog = new Dialog(context, R.style.dialog);

        // The view is inflated with no parent because the dialog becomes its parent through
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.secret_pop, null);

        final TextView cancelBtn = (TextView) view.findViewById(R.id.quxiao);
        final TextView confirmBtn = (TextView) view.findViewById(R.id.queding);
        final EditText secretEt = (EditText) view.findViewById(R.id.secretEd);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All spaces are removed, not only those at the ends: "ab 12" becomes "ab12", and
                // input made only of spaces becomes empty and is rejected.
                String et = secretEt.getText().toString().replace(" ", "");

                if (TextUtils.isEmpty(et)) {
                    Toast.makeText(context, "邀请码不能为空", Toast.LENGTH_SHORT).show();

                } else {

                    // The dialog stays open while the request runs, so if the server rejects the
                    // code the user can correct it and try again.
                    setFocusShop(id, et, position);

                }
            }
        });


        scDialog.setContentView(view);
        Window dialogWindow = scDialog.getWindow();
        // The window attributes are read and written back unchanged; only the centre gravity set
        // in between takes effect.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);//设置居中

        dialogWindow.setAttributes(lp);
        scDialog.show();

    }

    /**
     * Subscribe request with no invite code. Both overloads send actionType 1. A status other
     * than 1 shows the server's message; any failure leaves the entry unsubscribed.
     */
    private void setFocusShop(final int shopId){
                // Utils.appendURL(context) adds common parameters to the path, and tag(context)
                // lets OkGo cancel every request made under this context.
                OkGo.post("http://app.example/user/setFocusShop" + Utils.appendURL(context))
                .tag(context)
                .params("shopId", shopId)
                .params("actionType", 1)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String listBeanResultBean, Call call, Response response) {
                        if (StatusUtils.getStatus(listBeanResultBean) == 1) {
                            Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
                            // Every entry with the same shopId is marked, so duplicate results for
                            // one shop all change to subscribed.
                            for (SearchShopBean bean : slist) {
                                if (bean.getShopId() == shopId) {
                                    bean.setIsFocus(1);
                                }
                            }
                            NetUtils.setDefaultShop(MyApplication.getContext(), shopId);
                            // A full redraw is needed because the entries changed in place,
                            // possibly in several rows.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, StatusUtils.getMessage(listBeanResultBean), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Only the base handler runs, so a network error shows nothing and the
                        // entry stays unsubscribed.
                        super.onError(call, response, e);
                    }


                });
    }

    /**
     * Subscribes to a private shop with an invite code. Unlike the other overload, it marks the
     * entry by list position and not by shopId, and it does not change the default shop.
     */
    private void setFocusShop(int shopId, String inviteCode, final int position) {

        OkGo.post("http://app.example/user/setFocusShop" + Utils.appendURL(context))
                .tag(context)
                .params("shopId", shopId)
                .params("actionType", 1)
                .params("inviteCode", inviteCode)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String listBeanResultBean, Call call, Response response) {

                        if (StatusUtils.getStatus(listBeanResultBean) == 1) {

                            Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();

                            slist.get(position).setIsFocus(1);

                            // The dialog is closed only after the server accepts the code; a
                            // rejected code leaves it open with the server's message in a toast.
                            scDialog.dismiss();

                            notifyDataSetChanged();

                        } else {
                            Toast.makeText(context, StatusUtils.getMessage(listBeanResultBean), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // As in the other overload, a failure only reaches the base handler and
                        // the dialog stays open.
                        super.onError(call, response, e);
                    }
                });
    }
}
