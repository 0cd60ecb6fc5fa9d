/*
 * Lists the user's questions from QuestionBean items, showing the question, the answer, part of
 * the creation date and the shop name. Each row's delete control opens a confirmation dialog.
 * Confirming posts the question id to a delete endpoint with OkGo, and when the reported status is
 * 1 the bean is removed and the list refreshed. The dialog field holds the dialog created most
 * recently, and the dialog's cancel and ok buttons dismiss that field's dialog.
 */
package com.bratetia.xjlisten.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.mode.QuestionBean;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class MyQuestionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<QuestionBean> qlist;
    /**
     * Both dialog buttons read this field when clicked, so they dismiss whichever dialog was
     * created last.
     */
    private AlertDialog dialog;

    public MyQuestionAdapter(Context context, ArrayList<QuestionBean> que) {
        this.context = context;
        this.qlist = que;
    }


    @Override
    public int getCount() {
        return qlist.size();
    }

    @Override
    public Object getItem(int position) {
        return qlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QueHolder holder = null;
        if (convertView == null) {
            holder = new QueHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, null);
            holder.mQt = (TextView) convertView.findViewById(R.id.mQt);
            holder.yRy = (TextView) convertView.findViewById(R.id.yRy);
            holder.qTime = (TextView) convertView.findViewById(R.id.qTime);
            holder.qProname = (TextView) convertView.findViewById(R.id.qProname);
            holder.deletQ = (TextView) convertView.findViewById(R.id.deletQ);
            convertView.setTag(holder);
        } else {
            holder = (QueHolder) convertView.getTag();
        }
        QuestionBean vo = qlist.get(position);
        holder.mQt.setText(vo.getQuestion());
        // The answer text is set when an answer exists and cleared otherwise.
        if (vo.getAnswer() != null)
            holder.yRy.setText(vo.getAnswer());
        else
            holder.yRy.setText("");
        // substring(5, 10) keeps the characters at indexes 5 through 9. For a string shaped
        // "yyyy-MM-dd …" that gives "MM-dd". A creation date shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.qTime.setText(qlist.get(position).getCreateDate().substring(5, 10));
        holder.qProname.setText(vo.getShopName());
        holder.deletQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // This local View shadows the dialog field, which is why the listeners reach the
                // field through MyQuestionAdapter.this.
                View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_del_layout, null);
                builder.setView(dialog);
                Button cancel = dialog.findViewById(R.id.quxiao);
                Button ok = dialog.findViewById(R.id.queding);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyQuestionAdapter.this.dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the one captured when this row was bound. delQuestion reads
                        // the id and the bean at that index before anything is removed.
                        delQuestion(qlist.get(position).getQuestionId(), position);
                        MyQuestionAdapter.this.dialog.dismiss();
                    }
                });

                MyQuestionAdapter.this.dialog = builder.create();
                MyQuestionAdapter.this.dialog.show();
            }
        });
        return convertView;
    }

    /**
     * The row is removed and the list refreshed only after the server reports a status of 1.
     * Otherwise the row stays.
     */
    private void delQuestion(int id, final int position) {
        // The bean is captured before the request, and the callback removes it by object rather
        // than by index. Rows removed in the meantime therefore cannot make it delete a different
        // item. The request is tagged with context, so OkGo can cancel it by that tag, and
        // NO_CACHE makes every delete go to the server.
        final QuestionBean bean = qlist.get(position);
        ((PostRequest) OkGo.post("http://api.example/user/delQuestion" + Utils.appendURL(context))
                .tag(context).params("id", id).cacheMode(CacheMode.NO_CACHE)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // StatusUtils reads the status out of the raw response string. Any value other
                // than 1 leaves the list and the UI unchanged.
                if (StatusUtils.getStatus(s) == 1) {
                    qlist.remove(bean);
                    MyQuestionAdapter.this.notifyDataSetChanged();
                    Toast.makeText(context, "提问删除成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Errors only reach the base callback. No toast is shown and the list is not
                // touched.
                super.onError(call, response, e);
            }
        });
    }


    class QueHolder {
        TextView mQt, yRy, qTime, qProname, deletQ;
    }
}
