/*
 * Lists downloads in a RecyclerView and pairs each DownloadInfo with a local record found by the
 * hashCode of its URI. Binding a row gives its ViewHolder a download listener, so each progress or
 * status change redraws that row. Statuses 5 and 7 post a DownloadStatusChanged event, and status
 * 7 also deletes the local record. The row's button resumes or pauses the download, or, after the
 * user confirms, removes it and deletes its saved mp3. Tapping the info area opens a detail screen
 * when there is a network and an offline player when there is none.
 */
package com.bratetia.xjlisten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.bumptech.glide.Glide;
import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;
import com.bratetia.xjlisten.activity.NoNetMusicActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.down.BaseRecyclerViewAdapter;
import com.bratetia.xjlisten.down.DBController;
import com.bratetia.xjlisten.down.DownloadStatusChanged;
import com.bratetia.xjlisten.down.FileUtil;
import com.bratetia.xjlisten.down.MyBusinessInfLocal;
import com.bratetia.xjlisten.down.MyDownloadListener;
import com.bratetia.xjlisten.utils.NetUtils;
import com.bratetia.xjlisten.utils.SPUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

public class DownloadCompleteAdapter extends BaseRecyclerViewAdapter<DownloadInfo, DownloadCompleteAdapter.ViewHolder> {
    /**
     * Store of per-download records, keyed by downloadInfo.getUri().hashCode() both when rows look
     * them up and when notifyDownloadStatus deletes them.
     */
    private DBController dbController;
    public DownloadCompleteAdapter(Context context) {
        super(context);
        // The controller is requested with the application context rather than the one passed in;
        // an SQLException is only logged.
        try {
            dbController= DBController.getInstance(context.getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_downcomplete, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadInfo downloadInfo = getData(position);
        try {
            // If the lookup throws, the rest of the bind is skipped and the recycled row keeps
            // whatever it showed before.
            MyBusinessInfLocal myBusinessInfLocal = dbController.findMyDownloadInfoById(downloadInfo.getUri().hashCode());
            // Icon, name and the detail click handler come from the local record for this URI; a
            // row without one is cleared, so a recycled row shows nothing of its earlier item.
            if (myBusinessInfLocal!=null)
                holder.bindBaseInfo(myBusinessInfLocal);
            else {
                Glide.with(context).load(R.drawable.down_def).into(holder.iv_icon);
                holder.tv_name.setText("");
                holder.downTo.setOnClickListener(null);
            }
            // bindData runs even when no record exists, and the null record reaches the delete
            // dialog, which then removes only the download task and not the mp3.
            holder.bindData(downloadInfo,position,context,myBusinessInfLocal);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Holds one row's views and the download currently bound to it; bindData replaces that
     * download, refreshes the row and resets the button handler.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView iv_icon;
        private final TextView tv_size;
        private final TextView tv_status;
        private final ProgressBar pb;
        private final TextView tv_name;
        private final Button bt_action;
        /**
         * The download bound most recently; the button handler and the listener read this field
         * when they fire, not a value captured at bind time.
         */
        private DownloadInfo downloadInfo;
        private LinearLayout downTo;

        /**
         * The confirmation dialog shown last; its buttons dismiss through this field, which is set
         * before show() so it points at the visible dialog.
         */
        AlertDialog adialog;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            iv_icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            pb = (ProgressBar) itemView.findViewById(R.id.pb);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            bt_action = (Button) itemView.findViewById(R.id.bt_action);
            downTo = (LinearLayout) itemView.findViewById(R.id.downTo);
        }


        /**
         * The listener holds this holder only through a SoftReference. onRefresh first runs
         * notifyDownloadStatus and then redraws through the reference if it has not been cleared.
         */
        public void bindData(DownloadInfo downloadInfo, int position, Context context, MyBusinessInfLocal myBusinessInfLocal) {
            this.downloadInfo = downloadInfo;
            if (this.downloadInfo != null) {

                this.downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(this)) {
                    @Override
                    public void onRefresh() {
                        ViewHolder.this.notifyDownloadStatus();
                        // Both the tag and its referent can be null once the soft reference has
                        // been cleared, so both are checked before the cast.
                        if (getUserTag() != null && getUserTag().get() != null) {
                            ((ViewHolder) getUserTag().get()).refresh();
                        }
                    }
                });
            }

            // Drawing right away makes the row match the current status before any download
            // callback arrives.
            refresh();
            bt_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ViewHolder.this.downloadInfo!=null){
                        // Statuses 0, 4 and 6 resume, statuses 1, 2 and 3 pause, 5 asks before
                        // removing, and any other value does nothing. For example, a row showing
                        // "继续" (status 4 or 6) resumes when tapped.
                        switch (ViewHolder.this.downloadInfo.getStatus()) {
                            case 0:
                            case 4:
                            case 6:
                                DownloadService.downloadManager.resume(ViewHolder.this.downloadInfo);
                                break;


                            case 3:
                            case 2:
                            case 1:
                                DownloadService.downloadManager.pause(ViewHolder.this.downloadInfo);
                                break;
                            case 5:

                                //删除下载任务

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                // The dialog layout is inflated without a parent because the
                                // builder places it through setView.
                                View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_del_layout, null);
                                builder1.setView(view1);

                                Button quxiao = (Button) view1.findViewById(R.id.quxiao);
                                Button queding = (Button) view1.findViewById(R.id.queding);
                                TextView popTitle = (TextView) view1.findViewById(R.id.popTitle);



                                popTitle.setText("请确认是否删除该音频资源");
                                quxiao.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // This dismisses the dialog through the field, which holds
                                        // this dialog because it is assigned at create() before
                                        // the user can tap.
                                        adialog.dismiss();
                                    }
                                });
                                queding.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //点击确定删除数据
                                        adialog.dismiss();
                                        //删除文件并移除下载任务
                                        if (myBusinessInfLocal != null) {
                                            // The file to delete is named after the record's
                                            // productId, not the download URI, and the boolean
                                            // result is ignored.
                                            DownloadCompleteAdapter.this.deleteFile(myBusinessInfLocal.getProductId());
                                        }
                                        // The download task is removed whether or not a record or
                                        // a file existed.
                                        DownloadService.downloadManager.remove(ViewHolder.this.downloadInfo);

                                    }
                                });
                                adialog = builder1.create();
                                adialog.show();
                                break;
                            default:
                                break;
                        }
                    }


                }
            });

        }


        /**
         * Sets button text, status text, progress and size for the current status. Progress is
         * progress*100d/size cast to int; for example, 2,500,000 of 10,000,000 bytes gives 25. The
         * double arithmetic means a zero size gives NaN or Infinity instead of throwing, and the
         * cast turns NaN into 0.
         */
        private void refresh() {

            // An unbound holder shows an empty row with the download label.
            if (downloadInfo == null) {
                tv_size.setText("");
                pb.setProgress(0);
                bt_action.setText("下载");
                tv_status.setText("无下载信息");
            } else {
                switch (downloadInfo.getStatus()) {
                    case 0:
                        bt_action.setText("下载");
                        tv_status.setText("无下载信息");
                        break;

                    case 1:
                    case 2:
                        bt_action.setText("暂停");

                        try {
                            pb.setProgress((int) (downloadInfo.getProgress() * 100d / downloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tv_size.setText(FileUtil.formatFileSize(downloadInfo.getProgress()) + "/" + FileUtil.formatFileSize(
                                downloadInfo.getSize()));
                        tv_status.setText("下载中");

                        break;
                    // Status 3 clears progress and size but keeps the pause label, so a tap at
                    // this point pauses.
                    case 3:
                        tv_size.setText("");
                        pb.setProgress(0);
                        bt_action.setText("暂停");
                        tv_status.setText("等待");
                        break;
                    case 4:
                    case 6:
                        bt_action.setText("继续");
                        tv_status.setText("暂停");
                        try {
                            pb.setProgress((int) (downloadInfo.getProgress() * 100d / downloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tv_size.setText(FileUtil.formatFileSize(downloadInfo.getProgress()) + "/" + FileUtil.formatFileSize(
                                downloadInfo.getSize()));

                        break;
                    // Status 7 draws the same empty row as having no download, and it also
                    // publishes the status event.
                    case 7: {
                        tv_size.setText("");
                        pb.setProgress(0);
                        bt_action.setText("下载");
                        tv_status.setText("无下载信息");
                        // refresh runs on every bind and every listener callback, so the event is
                        // posted each time a row with status 7 is redrawn, not just once.
                        publishDownloadSuccessStatus();
                    }
                    break;
                    case 5:
                        bt_action.setText("删除");
                        try {
                            pb.setProgress((int) (downloadInfo.getProgress() * 100d / downloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tv_size.setText(FileUtil.formatFileSize(downloadInfo.getProgress()) + "/" + FileUtil.formatFileSize(
                                downloadInfo.getSize()));
                        tv_status.setText("下载成功");

                        // The same repeat posting applies to status 5 rows, on each bind and on
                        // each refresh callback.
                        publishDownloadSuccessStatus();

                        break;
                    default:
                        break;
                }
            }
        }


        /**
         * Posts the row's current DownloadInfo on the default EventBus for subscribers elsewhere.
         */
        private void publishDownloadSuccessStatus() {

            EventBus.getDefault().post(new DownloadStatusChanged(downloadInfo));
        }

        /**
         * The record is captured final, so the click opens the item from this bind. The icon falls
         * back to down_def if loading fails.
         */
        public void bindBaseInfo(final MyBusinessInfLocal myBusinessInfLocal) {
            Glide.with(context).load(myBusinessInfLocal.getIcon()).error(R.drawable.down_def).into(iv_icon);
            tv_name.setText(myBusinessInfLocal.getName());
            downTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadCompleteAdapter.this.startToActivity(myBusinessInfLocal.getType(),myBusinessInfLocal.getProductId(),myBusinessInfLocal.getName());
                }
            });
        }

        /**
         * Deleting the record under the URI hashCode means the next bind finds none and clears the
         * icon, the name and the info-area click.
         */
        private void notifyDownloadStatus() {
            if (downloadInfo.getStatus() == 7) {
                //删除
                try {
                    dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * With a network: type 1 does nothing, type 2 opens AudioDetailActivity with the id, and any
     * other type stores the id under "musicTag" and opens it with tag=true in a new task. Without
     * a network it opens NoNetMusicActivity and then finishes the context, which must be an
     * Activity or the cast throws.
     */
    private void startToActivity(int type, int productId, String name) {

        if (NetUtils.isNetworkConnected(context)) {
            switch (type) {
                case 1:
                    break;
                case 2:
                    Intent gotoBookDetail = new Intent(context, AudioDetailActivity.class);
                    gotoBookDetail.putExtra("id", productId);
                    context.startActivity(gotoBookDetail);
                    break;
                default:
                    SPUtils.put(MyApplication.getContext(), "musicTag", productId);
                    Intent intent = new Intent(context, AudioDetailActivity.class);
                    intent.putExtra("id", productId);
                    intent.putExtra("tag", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        } else {
            Toast.makeText(context, "播放离线音频", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(context, NoNetMusicActivity.class);

            intent.putExtra("type", type);
            intent.putExtra("id", productId);
            intent.putExtra("name", name);
            context.startActivity(intent);
            ((Activity) context).finish();


        }

    }
    private boolean deleteFile(int id) {
        // Builds <external storage>/rrymusic/<id>.mp3, so id 42 gives rrymusic/42.mp3. The folder
        // is created if it is missing, and true is returned only when a regular file existed and
        // was deleted.
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "rrymusic");
        if (!sd.exists()) sd.mkdirs();
        String mSaveFileName = sd.getAbsolutePath().concat("/").concat(id + ".mp3");

        File filePath = new File(mSaveFileName);
        if (filePath.isFile() && filePath.exists()) {
            return filePath.delete();
        }
        return false;
    }

}
