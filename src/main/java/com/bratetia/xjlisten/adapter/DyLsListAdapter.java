/*
 * Lists subscribed shops (BookTopBean) with a picture, a name, and either a cancel button or a
 * member end date. A confirmed cancel posts setFocusShop with actionType 0. On success it removes
 * that shop from the list, redraws, shows a toast and posts an AddressBean event.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.AddressBean;
import com.bratetia.xjlisten.mode.BookTopBean;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DyLsListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<BookTopBean> blist;
    /**
     * The confirmation dialog shown last; both of its buttons dismiss through this field, which is
     * assigned before show().
     */
    private AlertDialog dialog;

    public DyLsListAdapter(Context context, ArrayList<BookTopBean> blist) {
        this.context = context;
        this.blist = blist;
    }

    @Override
    public int getCount() {
        return this.blist.size();
    }

    @Override
    public Object getItem(int position) {
        return this.blist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LvHolder lvHolder = null;
        if (convertView == null) {
            lvHolder = new LvHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_dylist, null);

            lvHolder.img = (ImageView) convertView.findViewById(R.id.dyImg);
            lvHolder.name = (TextView) convertView.findViewById(R.id.dyName);
            lvHolder.dyBtn = (TextView) convertView.findViewById(R.id.dyBtn);
            lvHolder.endTiem=(TextView)convertView.findViewById(R.id.endTime);
            convertView.setTag(lvHolder);
        } else {
            lvHolder = (LvHolder) convertView.getTag();
        }

        // isExpire 1 hides the cancel button and shows the first 10 characters of getVipEndTime,
        // which must be at least that long. Names over six characters become six plus "...", so an
        // eight-character name keeps its first six.
        if(blist.get(position).getIsExpire()==1){
            lvHolder.dyBtn.setVisibility(View.GONE);
            lvHolder.endTiem.setText("会员到期时间:"+blist.get(position).getVipEndTime().substring(0,10));
            lvHolder.endTiem.setVisibility(View.VISIBLE);
            //店铺名称字数太多,截取6个
            if(blist.get(position).getShopName().toString().length()>6){
              lvHolder.name.setText(blist.get(position).getShopName().substring(0,6)+"...");
            }else{
              lvHolder.name.setText(blist.get(position).getShopName());
            }
        }
       else {
            // Any other isExpire value shows the cancel button, hides the end date and uses the
            // full shop name.
            lvHolder.dyBtn.setVisibility(View.VISIBLE);
            lvHolder.endTiem.setVisibility(View.GONE);
            lvHolder.name.setText(blist.get(position).getShopName());

        }
        // head_defeaut replaces a picture that fails to load.
        Glide.with(context).load(blist.get(position).getPicture())
                .error(R.drawable.head_defeaut)
                .into(lvHolder.img);
        //点击取消订阅
        lvHolder.dyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap, and it reuses the delete-confirmation layout
                // with a different title.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view2 = LayoutInflater.from(context).inflate(R.layout.dialog_del_layout, null);
                builder.setView(view2);

                Button quxiao=(Button)view2.findViewById(R.id.quxiao);
                Button queding=(Button) view2.findViewById(R.id.queding);
                TextView popTitle=(TextView)view2.findViewById(R.id.popTitle);

                popTitle.setText("确定要取消订阅吗？");
                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // position is captured when the row is bound, and the confirm handler cancels the
                // shop at that index.
                queding.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除某个
                        deleteShopFocus(blist.get(position).getShopId());
                        dialog.dismiss();

                    }
                });
                dialog = builder.create();
                dialog.show();

            }
        });
        // This check runs after the listener is set, so the shop named "动听新疆" keeps a listener but
        // its cancel button is always hidden.
        if(blist.get(position).getShopName().equals("动听新疆")){
            lvHolder.dyBtn.setVisibility(View.GONE);
        }
        return convertView;
    }
    //删除订阅
    private void deleteShopFocus(final int shopId) {
          ((PostRequest) OkGo.post("http://api.listenapp.example/user/setFocusShop"+ Utils.appendURL(context))
                .tag(context)
                  .params("shopId", shopId, new boolean[0])
                  .params("actionType", 0, new boolean[0])
                  .cacheMode(CacheMode.NO_CACHE))
                  .execute(new StringCallback() {
                      // StatusUtils.getIsStatus decides from the response body whether the cancel
                      // was accepted.
                      @Override
                      public void onSuccess(String s, Call call, Response response) {
                          // The row is removed locally only once the server has accepted the cancel.
                          if (!StatusUtils.getIsStatus(s)) {
                              return;
                          }
                          // Searches by shopId instead of the captured position, so the right row
                          // goes even if the list changed while the request ran. Only the first
                          // match is removed, and if none is found the list is unchanged but the
                          // redraw, toast and event still happen.
                          for (int i = 0; i < blist.size(); i++) {
                              if (blist.get(i).getShopId() == shopId) {
                                  blist.remove(i);
                                  break;
                              }
                          }
                          notifyDataSetChanged();

                          Toast.makeText(context,"取消成功",Toast.LENGTH_SHORT).show();

                          // An empty AddressBean is posted as a signal for EventBus subscribers.
                          EventBus.getDefault().post(new AddressBean());
                      }

                      @Override
                      public void onError(Call call, Response response, Exception e) {
                          // On error only the default callback runs, so the row stays and nothing
                          // is shown to the user.
                          super.onError(call, response, e);
                      }

                  });


    }

    class LvHolder {
        ImageView img;
        TextView name;
        TextView dyBtn;
        TextView endTiem;
    }
}
