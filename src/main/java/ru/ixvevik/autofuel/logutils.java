/*
 * Writes timestamped messages to AutoFuel/AutoFuel.log on external storage and to logcat, but only
 * while the pref_log preference is on. The constructor fills the static context and version that
 * log reads, so it must run before any log call.
 */
package ru.ixvevik.autofuel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class logutils {
    static Context context;
    static String app_ver;
    logutils(Context cont){
        context = cont;
        app_ver = auto.GetAppVer(context);
    }
    public static void  log(String mes){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean log = pref.getBoolean("pref_log",false);
        if (log){
            File oldfile = new File(Environment.getExternalStorageDirectory(), "AutoFuel.log");
            // Removes a log file left at the storage root; all writing happens inside the AutoFuel
            // folder.
            if (oldfile.exists()){
                oldfile.delete();
            }
            File folder = new File(Environment.getExternalStorageDirectory() + "/AutoFuel/");
            folder.mkdir();
            File logfile = new File(Environment.getExternalStorageDirectory() + "/AutoFuel/", "AutoFuel.log");
            // Integer division means a 524,800-byte file (512 KB) is kept, while one of 525,312
            // bytes or more is deleted and then recreated by the writer below.
            if (logfile.length() / 1024 > 512) {
                logfile.delete();
            }
            try {
                // The true flag appends, so each call adds one line.
                FileWriter writer= new FileWriter(logfile, true);
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
                Date date = new Date();
                writer.append(formatter.format(date));
                writer.append(" " + app_ver + " " + mes + "\r\n");
                writer.flush();
                writer.close();
            }catch (IOException e) {}
            Log.d("AutoFuel", app_ver + " " + mes);
      }
 }

}
