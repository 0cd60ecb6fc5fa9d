/*
 * Static helpers for an Android app: they build signed query strings for server, H5 and JS
 * requests, map display labels to integer codes and back, format times, dates and counts, filter
 * EditText input and show centered dialogs. Each query builder reads a session token, the device
 * id from MyApplication and the cached version name. It then stamps a request time plus a random
 * five-digit code and signs that value with MD5. The version name is read once when the class
 * loads, through getPackageInfo, so the application context must exist before any member of this
 * class is first used.
 */
package com.bratetia.xjlisten.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.bratetia.xjlisten.MyApplication;
import com.bratetia.xjlisten.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utils {
    /**
     * Read once when the class loads; appending an empty string turns a null versionName into the
     * text null.
     */
    private static String VERSON_V = getPackageInfo().versionName + "";

    /**
     * Builds a query string beginning with ? for appending to a bare URL. When no token is stored,
     * SPUtils returns the default 1, which is then sent as the token.
     */
    public static String appendURL(Context context) {
        //随机获取一个唯一Id
        String headSeq = UUID.randomUUID().toString().replace("-", "");
        String sessionToken = (String) SPUtils.get(context, "sessionToken", "1");
        String deviceId = MyApplication.getContext().getEqui();
        String version = VERSON_V;

        // The seconds field is formatted with three digits, so the timestamp is 15 characters: 4
        // for the year, 2 each for month, day, hour and minute, then 3 for seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String requestTime = formatter.format(curDate);
        int requestCode = 0;
        // Math.random()*100000 yields 0 to 99999. Redrawing until the value reaches 10000 keeps
        // the code at exactly five digits, so paramRequestTime is always 20 characters.
        while (requestCode < 10000) {
            requestCode = (int) (Math.random() * 100000);
        }
        String paramRequestTime = requestTime + requestCode;
        String sign = "";

        try {
            // The signature is the upper-case MD5 of app id, app key and paramRequestTime. If MD5
            // is unavailable, sign stays empty and the request is sent with an empty sign.
            sign = MD5Utils.md5("YOUR_APP_ID" + "YOUR_APP_KEY" + paramRequestTime).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // headSeq is the 32 hex characters of a random UUID with its dashes removed.
        String repUrl = "?headSeq=" + headSeq;
        if (!TextUtils.isEmpty(sessionToken))
            repUrl += "&token=" + sessionToken;
        repUrl += "&deviceId=" + deviceId;
        repUrl += "&version=" + version;
        repUrl += "&device=" + "1";
        repUrl += "&requestTime=" + paramRequestTime;
        repUrl += "&sign=" + sign;
        repUrl += "&appId=" + "YOUR_APP_ID";
        repUrl += "&appKey=" + "YOUR_APP_KEY";
        return repUrl;
    }

    /**
     * Same fields and signature as appendURL(Context), but it starts with & so it can follow a URL
     * that already carries a query.
     */
    public static String appendQQURL(Context context) {
        //随机获取一个唯一Id
        String headSeq = UUID.randomUUID().toString().replace("-", "");
        String sessionToken = (String) SPUtils.get(context, "sessionToken", "1");
        String deviceId = MyApplication.getContext().getEqui();
        String version = VERSON_V;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String requestTime = formatter.format(curDate);
        int requestCode = 0;
        while (requestCode < 10000) {
            requestCode = (int) (Math.random() * 100000);
        }
        String paramRequestTime = requestTime + requestCode;
        String sign = "";

        try {
            sign = MD5Utils.md5("YOUR_APP_ID" + "YOUR_APP_KEY" + paramRequestTime).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String repUrl = "&headSeq=" + headSeq;
        if (!TextUtils.isEmpty(sessionToken))
            repUrl += "&token=" + sessionToken;
        repUrl += "&deviceId=" + deviceId;
        repUrl += "&version=" + version;
        repUrl += "&device=" + "1";
        repUrl += "&requestTime=" + paramRequestTime;
        repUrl += "&sign=" + sign;
        repUrl += "&appId=" + "YOUR_APP_ID";
        repUrl += "&appKey=" + "YOUR_APP_KEY";
        return repUrl;
    }

    /**
     * Variant of appendURL(Context) that takes the token from the caller instead of SPUtils; a
     * null or empty token leaves the token parameter out.
     */
    public static String appendURL(Context context, String sessionToken) {
        //随机获取一个唯一Id
        String headSeq = UUID.randomUUID().toString().replace("-", "");
        String deviceId = MyApplication.getContext().getEqui();
        String version = VERSON_V;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String requestTime = formatter.format(curDate);
        int requestCode = 0;
        while (requestCode < 10000) {
            requestCode = (int) (Math.random() * 100000);
        }
        String paramRequestTime = requestTime + requestCode;
        String sign = "";
        try {
            sign = MD5Utils.md5("YOUR_APP_ID" + "YOUR_APP_KEY" + paramRequestTime).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String repUrl = "?headSeq=" + headSeq;
        if (!TextUtils.isEmpty(sessionToken))
            repUrl += "&token=" + sessionToken;
        repUrl += "&deviceId=" + deviceId;
        repUrl += "&version=" + version;
        repUrl += "&device=" + "1";
        repUrl += "&requestTime=" + paramRequestTime;
        repUrl += "&sign=" + sign;
        repUrl += "&appId=" + "YOUR_APP_ID";
        repUrl += "&appKey=" + "YOUR_APP_KEY";
        return repUrl;
    }

    /**
     * Produces the same &-prefixed string as appendQQURL; the context is used only to read the
     * stored token.
     */
    public static String appendH5URL(Context context) {
        //随机获取一个唯一Id
        String headSeq = UUID.randomUUID().toString().replace("-", "");
        String sessionToken = (String) SPUtils.get(context, "sessionToken", "1");
        String deviceId = MyApplication.getContext().getEqui();
        String version = VERSON_V;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String requestTime = formatter.format(curDate);
        int requestCode = 0;
        while (requestCode < 10000) {
            requestCode = (int) (Math.random() * 100000);
        }
        String paramRequestTime = requestTime + requestCode;
        String sign = "";
        try {
            sign = MD5Utils.md5("YOUR_APP_ID" + "YOUR_APP_KEY" + paramRequestTime).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String repUrl = "&headSeq=" + headSeq;
        if (!TextUtils.isEmpty(sessionToken))
            repUrl += "&token=" + sessionToken;
        repUrl += "&deviceId=" + deviceId;
        repUrl += "&version=" + version;
        repUrl += "&device=" + "1";
        repUrl += "&requestTime=" + paramRequestTime;
        repUrl += "&sign=" + sign;
        repUrl += "&appId=" + "YOUR_APP_ID";
        repUrl += "&appKey=" + "YOUR_APP_KEY";
        return repUrl;
    }

    /**
     * For JS pages: sends the stored token as openId, omits headSeq and places deviceId last; the
     * ? is added only together with openId.
     */
    public static String appendJsURL(Context context) {
        String sessionToken = (String) SPUtils.get(context, "sessionToken", "1");
        String deviceId = MyApplication.getContext().getEqui();
        String version = VERSON_V;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String requestTime = formatter.format(curDate);
        int requestCode = 0;
        while (requestCode < 10000) {
            requestCode = (int) (Math.random() * 100000);
        }
        String paramRequestTime = requestTime + requestCode;
        String sign = "";
        try {
            sign = MD5Utils.md5("YOUR_APP_ID" + "YOUR_APP_KEY" + paramRequestTime).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String repUrl = "";
        if (!TextUtils.isEmpty(sessionToken))
            repUrl += "?openId=" + sessionToken;
        repUrl += "&version=" + version;
        repUrl += "&device=" + "1";
        repUrl += "&requestTime=" + paramRequestTime;
        repUrl += "&sign=" + sign;
        repUrl += "&appId=" + "YOUR_APP_ID";
        repUrl += "&appKey=" + "YOUR_APP_KEY";
        repUrl += "&deviceId=" + deviceId;
        return repUrl;
    }

    /**
     * Same as appendJsURL, but every parameter, openId included, starts with & so the result can
     * be appended after an existing query.
     */
    public static String appendJsNoURL(Context context) {
        String sessionToken = (String) SPUtils.get(context, "sessionToken", "1");
        String deviceId = MyApplication.getContext().getEqui();
        String version = VERSON_V;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String requestTime = formatter.format(curDate);
        int requestCode = 0;
        while (requestCode < 10000) {
            requestCode = (int) (Math.random() * 100000);
        }
        String paramRequestTime = requestTime + requestCode;
        String sign = "";
        try {
            sign = MD5Utils.md5("YOUR_APP_ID" + "YOUR_APP_KEY" + paramRequestTime).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String repUrl = "";
        if (!TextUtils.isEmpty(sessionToken))
            repUrl += "&openId=" + sessionToken;
        repUrl += "&version=" + version;
        repUrl += "&device=" + "1";
        repUrl += "&requestTime=" + paramRequestTime;
        repUrl += "&sign=" + sign;
        repUrl += "&appId=" + "YOUR_APP_ID";
        repUrl += "&appKey=" + "YOUR_APP_KEY";
        repUrl += "&deviceId=" + deviceId;
        return repUrl;
    }

    /**
     * Calendar.HOUR is 0 to 11 and AM_PM is 1 after noon, so adding 12 yields a 0 to 23 hour. For
     * example, 3 PM gives 15, which falls in the 14 to 17 afternoon band, and hours 19 to 23 reach
     * the final evening greeting.
     */
    public static String NowTime() {
        long nowTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nowTime);
        int hour = cal.get(Calendar.HOUR);
        int am_pm = cal.get(Calendar.AM_PM);
        if (am_pm == 1)
            hour += 12;
        if (hour >= 0 && hour <= 4) {
            return "凌晨好!";
        } else if (hour >= 5 && hour <= 6) {
            return "清晨好!";
        } else if (hour >= 7 && hour <= 8) {
            return "早上好!";
        } else if (hour >= 9 && hour <= 11) {
            return "上午好!";
        } else if (hour >= 12 && hour <= 13) {
            return "中午好!";
        } else if (hour >= 14 && hour <= 17) {
            return "下午好!";
        } else if (hour == 18) {
            return "傍晚好!";
        } else {
            return "晚上好!";
        }
    }

    /**
     * Returns 今天 or 昨天 when s equals today's or yesterday's date in yyyy-MM-dd form, otherwise s
     * unchanged; s must not be null.
     */
    public static String getNowDate(String s) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        Date today = calendar.getTime();
        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.add rolls across month and year boundaries, so on the first of a month
        // yesterday becomes the previous month's last day.
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        if (s.equals(dd.format(today)))
            return "今天";
        else if (s.equals(dd.format(yesterday)))
            return "昨天";
        else
            return s;
    }

    /**
     * Maps a content-type label to its code: 精选文章 1, 文字 2, 音频 3, 视频 4, 轻松读经典 5, anything else 6. A
     * null label throws NullPointerException.
     */
    public static int getType(String type) {
        if (type.equals("视频"))
            return 4;
        else if (type.equals("音频"))
            return 3;
        else if (type.equals("文字"))
            return 2;
        else if (type.equals("轻松读经典"))
            return 5;
        else if (type.equals("精选文章"))
            return 1;
        else
            return 6;
    }

    /**
     * 男 maps to 1, 女 to 0 and any other label to 3; getSex(int) reverses this and turns 3 or any
     * unknown code into 保密.
     */
    public static int getSex(String sex) {
        if (sex.equals("男")) {
            return 1;
        } else if (sex.equals("女")) {
            return 0;
        } else
            return 3;
    }

    /**
     * 禁止EditText输入特殊字符
     *
     * @param editText
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        // Returning an empty string discards the whole inserted chunk when any character in it
        // matches the class, so pasting text with one symbol rejects all of it; returning null
        // keeps the input as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String regexStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、? ]";
                Pattern pattern = Pattern.compile(regexStr);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find())
                    return "";
                return null;
            }
        };
        // setFilters replaces the existing filter array, so any length limit set earlier on this
        // EditText is dropped.
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Shows the dialog_sc layout centered in the CustomDialog style; no reference is returned, so
     * callers cannot dismiss it from here.
     */
    public static void showScDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_sc);
        Window window = dialog.getWindow();
        // The attributes are read and written back unchanged; only the gravity call changes the
        // window placement.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    public static void showPwdSuccessDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_pwd_succes);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    public static String getSex(int sex) {
        if (sex == 1) {
            return "男";
        } else if (sex == 0) {
            return "女";
        } else
            return "保密";
    }

    /**
     * QQ gives 2, SINA gives 3, and every other value gives 1.
     */
    public static int getLoginType(String type) {
        if (type.equals("QQ")) {
            return 2;
        } else if (type.equals("SINA")) {
            return 3;
        }
        return 1;
    }

    /**
     * True when a file or directory exists at path. A null path makes the File constructor throw,
     * which is caught and reported as false.
     */
    public static boolean isFile(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 计算显示字数k
     *
     * @param i
     * @return
     */
    public static String kCount(int i) {
        // Only values above 1000 are shortened, so 1000 stays 1000 while 1234 becomes 1.2K with
        // one decimal.
        if (i > 1000) {
            float i2 = i / 1000f;
            String j = new java.text.DecimalFormat("0.0").format(i2);
            return j + "K";
        } else {
            return i + "";
        }
    }

    //获取包的信息：版本名/版本号.等
    private static PackageInfo getPackageInfo() {
        // Returns null when the package lookup fails; the exception is only printed.
        PackageInfo pi = null;
        try {
            PackageManager pm = MyApplication.getContext().getPackageManager();
            pi = pm.getPackageInfo(MyApplication.getContext().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * s must start with a four-digit year and be at least 10 characters long, as in yyyy-MM-dd.
     * For the current year, the year and separator are cut and MM-dd is returned; otherwise the
     * first 10 characters are returned. A shorter s throws StringIndexOutOfBoundsException.
     */
    public static String getNowStrDate(String s) {
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        String s1 = s.substring(0,4);
        if(s1.equals(year+"")){
            return s.substring(5,10);
        }else{
            return s.substring(0,10);
        }
    }

   /**
    * Parses H:M:S, M:S or plain S into milliseconds: 1:02:03 gives (3600+120+3)*1000 = 3723000 and
    * 02:03 gives 123000. An empty or non-numeric part throws NumberFormatException.
    */
   public static  long str2long(String str) {
        String[] values=str.split(":");
        int length=values.length;
       int hour=0,minute=0,second=0;
       if(length==3){
           hour=Integer.parseInt(values[0]);
           minute=Integer.parseInt(values[1]);
           second=Integer.parseInt(values[2]);
       }
       else if(length==2){
           minute=Integer.parseInt(values[0]);
           second=Integer.parseInt(values[1]);
       }
       else{
           second=Integer.parseInt(values[0]);
       }
       return (hour*3600+minute*60+second)*1000;
    }

    /**
     * Accepts a string that matches the WEB_URL pattern or that URLUtil considers valid, so either
     * check alone is enough; null is rejected before both.
     */
    public static boolean isURL(String url) {
        if (url == null)
            return false;

        if (Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url)) {
            return true;
        }
        return false;
    }
}
