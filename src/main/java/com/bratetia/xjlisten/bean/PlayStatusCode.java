/*
 * Integer codes 1 to 5 for player events, kept as constants in a final class that cannot be
 * subclassed.
 */
package com.bratetia.xjlisten.bean;

public final class PlayStatusCode {

    public  static  final int  OnPlayerStart = 1;//播放开始
    public  static  final int  OnPlayerPause = 2;//播放暂停
    public  static  final int  OnPlayCompletion = 3;//完成播放
    public  static  final int  OnPlayerStop = 4;//停止播放
    public  static  final int  OnError = 5;//播放出错


}
