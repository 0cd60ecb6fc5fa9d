/*
 * Command object posted on the EventBus to PlayerService. It carries an action and, for PLAY, a
 * song queue of which only the first entry is played.
 */
package com.bratetia.xjlisten;

import com.bratetia.xjlisten.mode.Song;

import java.util.List;

/**
 * 发给 PlayerService 的播放指令
 */
public class PlayEvent {

    // PREVIOES：暂停后继续播放
    public enum Action {
        PLAY, PAUSE, PREVIOES
    }

    private Action action;
    private List<Song> queue;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public List<Song> getQueue() {
        return queue;
    }

    public void setQueue(List<Song> queue) {
        this.queue = queue;
    }
}
