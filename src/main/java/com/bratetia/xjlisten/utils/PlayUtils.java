/*
 * Keeps the current playlist in the local database as PlayMode rows and works out which track is
 * playing and which comes next or before it. saveAudioList replaces every stored row with a new
 * list and marks the matching track with isPlay=1. setAudioPlay later moves that mark, and
 * findIsPlay reads it back. Next and previous are found by row id relative to the marked row,
 * wrapping at either end, and the stored playSx preference swaps their direction. The class also
 * keeps a single popup row and a separate pair of stored ids for the current track, and it uploads
 * progress for the marked track.
 */
package com.bratetia.xjlisten.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PopupMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 播放音频音文工具类
 */

public class PlayUtils {
    /**
     * 保存播放列表
     */
    public static void saveAudioList(List<PlayMode> list, int productId, int resourceId, String name, int hasAdvertising, String instr, String title, int s) {
        // Clearing first makes the new list replace the old one rather than extend it, so rows are
        // saved in list order and the id order that getNextPlay and getLastPlay walk follows the
        // list.
        clearAll();    //先清空数据库播放列表中的数据
        for (PlayMode play : list) {
            play.setName(name);
            play.setHasAdvertising(hasAdvertising);
            play.setGoodBooksInstr(instr);
            play.setGoodBooksInstrTitle(title);
            play.setGoodBooksSymbol(s);
            // Every item whose product id and resource id both match is marked, but findIsPlay
            // later returns only the first marked row. If none match, nothing is marked and
            // next/previous lookups return null until setAudioPlay is called.
            if (productId == play.getProductId() && resourceId == play.getResourceId()) {
                play.setIsPlay(1);
            }
            play.save();
        }
    }

    /**
     * Same as the overload above, but it also stamps categoryId on each row, which savePlayRecor
     * later uploads.
     */
    public static void saveAudioList(List<PlayMode> list, int productId, int resourceId, String name, int hasAdvertising, String instr, String title, int categoryId, int s) {
        clearAll();    //先清空数据库播放列表中的数据
        for (PlayMode play : list) {
            play.setCategoryId(categoryId);
            play.setName(name);
            play.setHasAdvertising(hasAdvertising);
            play.setGoodBooksInstr(instr);
            play.setGoodBooksInstrTitle(title);
            play.setGoodBooksSymbol(s);
            if (productId == play.getProductId() && resourceId == play.getResourceId()) {
                play.setIsPlay(1);
            }
            play.save();
        }
    }

    public static void saveAdvertising(PopupMode mode){
        // Deleting before saving leaves only the newly saved popup row, so findAdvertising's first
        // row is this one.
        DataSupport.deleteAll(PopupMode.class);
        mode.save();
    }

    public static PopupMode findAdvertising(){
        List<PopupMode> list = DataSupport.findAll(PopupMode.class);
        if(list.size()>0){
            return list.get(0);
        }else{
            return null;
        }
    }

    private static void clearAll() {
        DataSupport.deleteAll(PlayMode.class);
    }

    /**
     * 查找所有数据
     */
    public static List<PlayMode> findAll() {
        // Descending order is used only when playSx is 2. Any other value, including the default
        // 1, falls through to LitePal's findAll with no explicit order, and the ordered query
        // result is then dropped.
        List<PlayMode> list = DataSupport.order("id desc").find(PlayMode.class);
        int sx = (int) SPUtils.get(MyApplication.getContext(), "playSx", 1);
        if(sx == 2){
            return list;
        }else{
            return  DataSupport.findAll(PlayMode.class);
        }
    }

    /**
     * 查找正在播放的音频
     */
    public static PlayMode findIsPlay() {
        // Matches the flag set by saveAudioList or setAudioPlay; an empty result gives null.
        List<PlayMode> list = DataSupport.where("isPlay=?", "1").find(PlayMode.class);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static int findIsPlayId() {
        List<PlayMode> list = DataSupport.where("isPlay=?", "1").find(PlayMode.class);
        if (list.size() > 0) {
            return list.get(0).getProductId();
        } else {
            return -1;
        }
    }

    /**
     * 设置播放的音频
     */
    public static void setAudioPlay(int productId, int resourceId) {
        ContentValues values = new ContentValues();
        // Resetting every row to 0 before marking the target stops the old mark from surviving
        // beside the new one. Swapping the two updates would wipe the new mark. If no row matches
        // the pair, the table ends with no track marked.
        values.put("isPlay", "0");
        DataSupport.updateAll(PlayMode.class, values);
        ContentValues values1 = new ContentValues();
        values1.put("isPlay", "1");
        DataSupport.updateAll(PlayMode.class, values1, "productId = ? and resourceId = ?", "" + productId, "" + resourceId);
    }

    public static void setThisPlay(int productId, int resId) {
        UmenUtil.put(MyApplication.getContext(), "playingProductId", productId);
        UmenUtil.put(MyApplication.getContext(), "playingResId", resId);
    }

    public static boolean isThisPlay(int productId, int resId){
        // When nothing has been stored, both keys fall back to the same default passed here, so
        // the check is false for any ids that differ from it.
        int playingProductId = (int) UmenUtil.get(MyApplication.getContext(), "playingProductId", 930626);
        int playingResId = (int) UmenUtil.get(MyApplication.getContext(), "playingResId", 930626);
        if(playingProductId == productId && playingResId == resId){
            return true;
        }else{
            return false;
        }
    }

    public static PlayMode getNextAudio() {
        // playSx 1, the default, walks ids upward, and any other value swaps direction to suit the
        // descending list findAll returns for 2. Example: with rows 1, 2, 3 and row 2 playing, the
        // result is row 3 when playSx is 1 and row 1 when it is 2.
        int sx = (int) SPUtils.get(MyApplication.getContext(), "playSx", 1);
        if (sx == 1) {
            return getNextPlay();
        } else {
            return getLastPlay();
        }
    }

    public static PlayMode getLastAudio() {
        // Mirror of getNextAudio: with rows 1, 2, 3 and row 2 playing, playSx 1 gives row 1 and
        // playSx 2 gives row 3.
        int sx = (int) SPUtils.get(MyApplication.getContext(), "playSx", 1);
        if (sx == 1) {
            return getLastPlay();
        } else {
            return getNextPlay();
        }
    }

    /**
     * 获取当前播放下一个
     */
    public static PlayMode getNextPlay() {
        PlayMode playMode = PlayUtils.findIsPlay();
        PlayMode last = DataSupport.findLast(PlayMode.class);
        PlayMode pm = null;
        // This check runs before last is used, so an empty table returns here and never reaches
        // the comparison below.
        if (playMode == null) {
            return null;
        }
        // Wraps around: when the playing track is the last row, the next one is the first row.
        if (playMode.getProductId() == last.getProductId() && playMode.getResourceId() == last.getResourceId()) {
            pm = DataSupport.findFirst(PlayMode.class);
            return pm;
        }
        // Takes one row whose id is greater than the playing row's id. The subquery finds that id
        // by product id and resource id, not by the row's own id.
        Cursor playCursor = DataSupport.findBySQL("select * from PlayMode where id>(select id from PlayMode where productId= ? and resourceId = ?) limit 1", "" + playMode.getProductId(), "" + playMode.getResourceId());
        if (playCursor.getCount() == 0) {
            playCursor.close();
            return null;
        } else {
            // The cursor is closed right after conversion because the PlayMode objects hold copies
            // of the column values.
            List<PlayMode> plays = convertToTree(playCursor);
            playCursor.close();
            if (plays.size() > 0) {
                return plays.get(0);
            } else {
                return null;
            }
        }
    }

    /**
     * 获取当前播放上一个
     */
    public static PlayMode getLastPlay() {
        PlayMode playMode = PlayUtils.findIsPlay();
        PlayMode first = DataSupport.findFirst(PlayMode.class);
        PlayMode pm = null;
        if (playMode == null) {
            return null;
        }
        // Wraps around: when the playing track is the first row, the previous one is the last row.
        if (playMode.getProductId() == first.getProductId() && playMode.getResourceId() == first.getResourceId()) {
            pm = DataSupport.findLast(PlayMode.class);
            return pm;
        }
        // Descending order with limit 1 picks the nearest lower id; for example, ids 1, 4, 7 with
        // 7 playing give 4, not 1.
        Cursor playCursor = DataSupport.findBySQL("select * from PlayMode where id < (select id from PlayMode where productId= ? and resourceId = ?) order by id desc limit 1", "" + playMode.getProductId(), "" + playMode.getResourceId());
        if (playCursor.getCount() == 0) {
            playCursor.close();
            return null;
        } else {
            List<PlayMode> plays = convertToTree(playCursor);
            playCursor.close();
            if (plays.size() > 0) {
                return plays.get(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Copies each cursor row into a new PlayMode by column name, without the row id. It returns
     * null for an empty cursor, but both callers check getCount first.
     */
    private static List<PlayMode> convertToTree(Cursor cursor) {
        int count = cursor.getCount();
        // 如果cursor的count为0 则返回null
        if (count == 0) {
            return null;
        }
        // 如果Cursor的moveToFirst方法返回为false，说明返回结果为空，这是需要返回null
        if (!cursor.moveToFirst()) {
            return null;
        }

        List<PlayMode> buyRecords = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PlayMode buyRecordMode = new PlayMode();
            // Columns are looked up by their lowercase names.
            buyRecordMode.setProductId(cursor.getInt(cursor.getColumnIndex("productid")));
            buyRecordMode.setResourceId(cursor.getInt(cursor.getColumnIndex("resourceid")));
            buyRecordMode.setProductTitle(cursor.getString(cursor.getColumnIndex("producttitle")));
            buyRecordMode.setResourceTitle(cursor.getString(cursor.getColumnIndex("resourcetitle")));
            buyRecordMode.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
            buyRecordMode.setType(cursor.getInt(cursor.getColumnIndex("type")));
            buyRecordMode.setIsCombines(cursor.getInt(cursor.getColumnIndex("iscombines")));
            buyRecordMode.setAudioUrl(cursor.getString(cursor.getColumnIndex("audiourl")));
            buyRecordMode.setMainPhoto(cursor.getString(cursor.getColumnIndex("mainphoto")));
            buyRecordMode.setSharePhoto(cursor.getString(cursor.getColumnIndex("sharephoto")));
            buyRecordMode.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
            buyRecordMode.setGoodBookType(cursor.getInt(cursor.getColumnIndex("goodbooktype")));
            buyRecordMode.setName(cursor.getString(cursor.getColumnIndex("name")));
            buyRecordMode.setIsPlay(cursor.getInt(cursor.getColumnIndex("isplay")));
            buyRecordMode.setHasAdvertising(cursor.getInt(cursor.getColumnIndex("hasadvertising")));
            buyRecordMode.setGoodBooksInstr(cursor.getString(cursor.getColumnIndex("goodbooksinstr")));
            buyRecordMode.setGoodBooksInstrTitle(cursor.getString(cursor.getColumnIndex("goodbooksinstrtitle")));
            buyRecordMode.setShareUrl(cursor.getString(cursor.getColumnIndex("shareurl")));
            buyRecordMode.setWxShareUrl(cursor.getString(cursor.getColumnIndex("wxshareurl")));
            buyRecordMode.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryid")));
            buyRecordMode.setIsThis(cursor.getInt(cursor.getColumnIndex("isthis")));
            buyRecordMode.setGoodBooksSymbol(cursor.getInt(cursor.getColumnIndex("goodbookssymbol")));
            buyRecords.add(buyRecordMode);
            cursor.moveToNext();
        }
        return buyRecords;
    }

    /**
     * 保存播放记录
     */
    public static void savePlayRecor(long currentPosition, long duration) {
        PlayMode pm = PlayUtils.findIsPlay();
        if (pm != null) {
            // Positions below 2000 are not recorded, so a track that has barely started leaves no
            // record.
            if (currentPosition >= 2000) {
                int liveType = SimpleUtils.typeToType(pm.getType());
                DecimalFormat df = new DecimalFormat("#0");
                // Progress becomes a whole-number percent string: position 30000 of duration
                // 120000 gives 0.25 × 100 = 25, formatted as "25".
                String str = df.format(((float) currentPosition / (float) (duration)) * 100);
                // The position is saved locally first, then sent along with the percent and the
                // type mapped by SimpleUtils.typeToType.
                AudioRecordUtils.saveData(new AudioRecord(pm.getProductId(), pm.getResourceId(), currentPosition));
                SimpleUtils.upRecord(pm.getProductId(), pm.getResourceId(), pm.getCategoryId(), str, currentPosition, liveType);
            }
        }

    }


}
