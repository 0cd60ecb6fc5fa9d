/*
 * Forwards Aria download callbacks to a HomeActivity: setListener casts and stores the activity,
 * then each completed or running DownloadTask goes to its taskComplete or running method.
 */
package com.bratetia.xjlisten;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * 下载监听代理类
 */
public final class HomeActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private HomeActivity obj;

  @Override public void setListener(Object obj) {
    this.obj = (HomeActivity) obj;
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }
}
