package com.bratetia.xjlisten;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app from its launcher against the stand-in backend, takes the user's steps
 * from the property "steps" (separated by ';'), prints each screen and saves a PNG of it under
 * target/screens/. Steps:
 *   tap:ID_OR_TEXT   long:ID_OR_TEXT   type:ID=TEXT   item:LIST_ID#N   back   wait:SECONDS
 *   refresh:ID (pull down)   more:ID (to the end, pull up)   swipe:ID (one page on, a finger swiping left)
 *   allow   deny   (answer the pending permission request)   sms:ID (types the last SMS code sent)
 *   ID#N for an id or text: the n-th shown view with it, from 0; tap:TEXT also clicks a link inside a text;
 *   tap on a pager: the page shown takes it
 *   start:CLASS?key=value&key:int=3   (like `am start`; CLASS relative to com.bratetia.xjlisten; a fragment opens in a plain screen)
 * mvn -q test -Dtest=AppRun -Dsteps='tap:同意;tap:我的'
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealSleep.class)
public class AppRun {

    @org.junit.BeforeClass
    public static void boot() {
        Phone.boot();
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        String steps = System.getProperty("steps", "");
        if (!steps.startsWith("start:")) {
            phone.launch();
            show(phone, 0, "launch");
        }
        int n = 1;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
                case "tap": phone.tap(arg); break;
                case "long": phone.longTap(arg); break;
                case "type": phone.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "item": phone.item(arg.substring(0, arg.indexOf('#')), Integer.parseInt(arg.substring(arg.indexOf('#') + 1))); break;
                case "back": phone.back(); break;
                case "wait": phone.waitSeconds(Double.parseDouble(arg)); break;
                case "refresh": phone.drag(arg, 600); break;
                case "more": phone.more(arg); break;
                case "swipe": phone.swipe(arg); break;
                case "allow": phone.permit(true); break;
                case "deny": phone.permit(false); break;
                case "sms": phone.sms(arg); break;
                case "start": phone.start(intent(arg)); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            show(phone, n++, step);
        }
        phone.close();
    }

    static Intent intent(String arg) throws ClassNotFoundException {
        String[] parts = arg.split("\\?", 2);
        String name = parts[0].startsWith("com.") ? parts[0] : "com.bratetia.xjlisten." + parts[0];
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        if (parts.length > 1) {
            for (String kv : parts[1].split("&")) {
                String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                String type = k.contains(":") ? k.substring(k.indexOf(':') + 1) : "string";
                k = k.contains(":") ? k.substring(0, k.indexOf(':')) : k;
                Phone.putExtra(i, k, type.equals("int") ? (Object) Integer.valueOf(v) : type.equals("long") ? (Object) Long.valueOf(v)
                        : type.equals("boolean") ? (Object) Boolean.valueOf(v) : v);
            }
        }
        return i;
    }

    private static void show(Phone phone, int n, String step) {
        System.out.println("== [" + n + "] " + step + " -> " + phone.describe());
        for (String t : phone.toasts()) System.out.println("   toast: " + t);
        System.out.println("   " + String.join(" | ", phone.texts()));
        System.out.println("   png: " + phone.screenshot(String.format("%02d-%s", n, step.replaceAll("[^\\w\\u4e00-\\u9fa5]+", "_"))));
    }
}
