/*
 * Lets the user select bookshelf entries in a grid and delete them. initAll loads a page of 21
 * without pageNo into list, and each pull-up waits 2 seconds before getMoreData requests page and
 * appends the results. A tap toggles one item and select-all flips every item; in both cases
 * showNum rebuilds delList and the count. The delete button opens a confirmation dialog only when
 * num is nonzero. Confirming removes the items locally, clears the selection and posts the
 * comma-joined ids; any reply then posts a BookShlfMode event on EventBus.
 */
package com.bratetia.xjlisten.activity.ac_3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.bratetia.xjlisten.BaseActivity;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.adapter.adapter_3.BSDelAdapter;
import com.bratetia.xjlisten.mode.BookShlfMode;
import com.bratetia.xjlisten.utils.StatusUtils;
import com.bratetia.xjlisten.utils.Utils;
import com.bratetia.xjlisten.view.SimpleBottomView;
import com.bratetia.xjlisten.view.SimpleLoadView;
import com.bratetia.xjlisten.view.SimpleRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelBookShelfActivity extends BaseActivity {
    private GridView gridView;
    private SimpleRefreshLayout refreshLayout;
    private TextView delNum;
    private LinearLayout click;
    BSDelAdapter adapter;
    List<BookShlfMode> list;
    /**
     * Null until showNum first runs. toDel returns early when it is null or empty.
     */
    List<BookShlfMode> delList;
    /**
     * Next page number for pull-up loading. initAll sends no pageNo, so loading more starts at 2,
     * and page only advances after a non-empty page.
     */
    int page = 2;
    /**
     * Number of selected items, recomputed by showNum. When it is zero, the delete button opens no
     * dialog.
     */
    int num = 0;
    private TextView back;
    private TextView selAll;
    /**
     * State of the select-all button: true shows 取消 with every item selected, false shows 全选.
     * delAll flips it and toDel clears it.
     */
    boolean isDelAll = false;


    @Override
    public int bindLayout() {
        return R.layout.activity_del_book_shelf;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        gridView = (GridView) $(R.id.bsGrid);

        refreshLayout = (SimpleRefreshLayout) $(R.id.srl);
        delNum = (TextView) $(R.id.delNum);
        click = (LinearLayout) $(R.id.delClick);
        back = (TextView) $(R.id.back);
        selAll = (TextView) $(R.id.selAll);


        refreshLayout.setScrollEnable(true);
        refreshLayout.setPullUpEnable(true);
        // Only pull-up loading is enabled here, so onLoadMore is the path that fetches data.
        refreshLayout.setPullDownEnable(false);


        refreshLayout.setHeaderView(new SimpleRefreshView(this));

        refreshLayout.setFooterView(new SimpleLoadView(this));

        refreshLayout.setBottomView(new SimpleBottomView(this));

        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Waits 2000 ms on the main thread before requesting the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                }, 2000);
            }

        });

    }

    private void getMoreData() {
        OkGo.post("http://app.booklisten.example/bookShelf/listByPage" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("productType", 0)
                .params("pageSize", 21)
                .params("pageNo", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The footer is reset on every response, whatever its status.
                        refreshLayout.onLoadMoreComplete();
                        if (StatusUtils.getIsStatus(s)) {
                            jsonMoreData(s);
                        }
                    }

                    private void jsonMoreData(String resData) {
                        JSONArray array = null;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(resData);
                            array = jsonObject.getJSONObject("result").getJSONArray("userBookShelfs");
                            // An empty page shows the no-more footer and returns without
                            // incrementing page or touching the list.
                            if (array.length() == 0) {
                                refreshLayout.showNoMore(true);
                                return;
                            }
                            page++;
                            List<BookShlfMode> lL = JSON.parseArray(array.toString(), BookShlfMode.class);
                            // Appends to the same list object that the adapter and the item click
                            // listener hold, so notifyDataSetChanged shows the new items.
                            list.addAll(lL);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void setListener() {
        click.setOnClickListener(this);
        back.setOnClickListener(this);
        selAll.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        setTranspantBar();
        initAll();
    }

    private void initAll() {
        OkGo.post("http://app.booklisten.example/bookShelf/listByPage" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("productType", 0)
                .params("pageSize", 21)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (StatusUtils.getIsStatus(s)) {
                            jsonData(s);
                        }
                    }
                });
    }

    private void jsonData(String resData) {
        JSONArray array = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(resData);
            array = jsonObject.getJSONObject("result").getJSONArray("userBookShelfs");
            // Replaces list with the parsed array. If parsing fails, an empty list is shown
            // instead so the grid still gets an adapter.
            list = JSON.parseArray(array.toString(), BookShlfMode.class);
            showUi(list);
        } catch (JSONException e) {
            e.printStackTrace();
            list = new ArrayList<>();
            showUi(list);
        }
    }

    private void showUi(final List<BookShlfMode> list) {

        // The adapter and the click listener both keep this list reference, so later appends and
        // removals must change this same object.
        adapter = new BSDelAdapter(MyApplication.getContext(), list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // Toggles the selection of position p. showNum then recounts the whole list rather
                // than adjusting the count by one.
                list.get(p).setSelect(!list.get(p).isSelect());
                adapter.notifyDataSetChanged();

                showNum();
            }
        });

    }

    /**
     * Scans every item: with items 1 and 4 selected, delList holds those two, num is 2 and the
     * label shows (2).
     */
    private void showNum() {
        num = 0;
        delList = new ArrayList<>();
        for (BookShlfMode mode : list) {
            if (mode.isSelect()) {
                delList.add(mode);
                num++;
            }
        }

        delNum.setText("(" + num + ")");

    }


    Dialog fqDialog;

    /**
     * Returns if a dialog is already showing. Otherwise it builds one that is 70% of the display
     * width (1080 px gives 756). fq only closes it, while jx closes it and runs toDel.
     */
    private void showScDialog() {
        if (fqDialog != null && fqDialog.isShowing())
            return;
        fqDialog = new Dialog(DelBookShelfActivity.this, R.style.dialog);
        View viewA = LayoutInflater.from(this).inflate(R.layout.dialog_qx_layout, null);

        fqDialog.setContentView(viewA);
        int width = ((WindowManager) DelBookShelfActivity.this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getWidth();

        Window dialogWindow = fqDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (width * 0.7);
        viewA.findViewById(R.id.fq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fqDialog.dismiss();
            }
        });
        viewA.findViewById(R.id.jx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fqDialog.dismiss();
                toDel();
            }
        });
        // Applied after lp.width is changed so that the new width takes effect on the dialog
        // window.
        dialogWindow.setAttributes(lp);
        fqDialog.show();
    }

    /**
     * Joins the bookShelfIds in delList order, for example "12,15,20", and removes each item from
     * list as it goes. The grid, selection state and count are reset before the request is sent,
     * so the local removal stands whatever the server replies.
     */
    private void toDel() {
        if (delList == null || delList.size() == 0)
            return;
        StringBuffer sb = new StringBuffer();
        for (BookShlfMode mode : delList) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(mode.getBookShelfId());
            list.remove(mode);
        }
        String ids = sb.toString();

        adapter.notifyDataSetChanged();

        // After a select-all deletion, the button goes back to 全选 so the next tap selects again.
        if (isDelAll) {
            isDelAll = false;
            selAll.setText("全选");
        }
        delList = new ArrayList<>();
        num = 0;
        delNum.setText("(0)");


        OkGo.post("http://app.booklisten.example/bookShelf/del" + Utils.appendURL(MyApplication.getContext()))
                .tag(this)
                .params("ids", ids)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any reply that reaches onSuccess posts an empty BookShlfMode, without
                        // checking its status.
                        EventBus.getDefault().post(new BookShlfMode());
                    }
                });

    }

    /**
     * Flips the select-all state and applies it to every item, updating the button text to match.
     */
    private void delAll() {
        if (isDelAll) {
            selAll.setText("全选");
            isDelAll = false;
            setAllSel(false);

        } else {

            selAll.setText("取消");
            isDelAll = true;
            setAllSel(true);
        }
    }

    private void setAllSel(boolean is) {
        for (BookShlfMode mode : list) {
            mode.setSelect(is);
        }
        adapter.notifyDataSetChanged();
        showNum();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.delClick:
                // With nothing selected, the click is ignored and no confirmation dialog opens.
                if (num == 0)
                    return;
                showScDialog();
                break;
            case R.id.selAll:
                delAll();
                break;
        }
    }
}
