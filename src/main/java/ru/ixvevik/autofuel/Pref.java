/*
 * Settings screen built from an XML preference resource, themed light or dark by pref_tem. It
 * measures the map tile cache and free SD space and shows both in the clear-cache preference's
 * summary. Clearing the cache runs on a background thread. Backup zips the shared-preferences XML
 * files into pref.afbkp in the configured folder, and restore unzips such an archive over the
 * shared_prefs directory and then ends the process. Worker threads and the timer never touch
 * views: they post integer codes to updateGridHandler, which runs on the UI thread and branches on
 * msg.what.
 */
package ru.ixvevik.autofuel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class Pref extends PreferenceActivity {
    /**
     * Both sizes are held in megabytes. Worker threads and the handler write them.
     */
    Double cache_size;
    Double sd_size;
    Handler updateGridHandler;
    /**
     * revlist feeds the list dialog in RevList, and revlistpoz records the tapped row.
     */
    String[] revlist;
    Integer revlistpoz;
    ProgressDialog dialog1;
    Thread mthread;
    TimerTask task;
    Timer timer;
    Preference pref_bkp;
    Preference pref_clear_map_cache;
    EditTextPreference pref_folder;
    /**
     * Tile cache directory under the external storage root. It is measured by GetSize and emptied
     * by the clear-cache action.
     */
    File map_cache = new File(Environment.getExternalStorageDirectory() + "/osmdroid/tiles/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views it builds use that theme.
        Boolean pref_tem = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_tem", false);
        if (!pref_tem) {
            setTheme(R.style.AppThemeLight);
        } else {
            setTheme(R.style.AppThemeBlack);
        }
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.settings);
        new fileutils();
        pref_bkp = findPreference("pref_bkp");
        pref_clear_map_cache = findPreference("pref_clear_map_cache");
        pref_folder = (EditTextPreference) findPreference("pref_folder");
        pref_bkp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrefBkp();
                // Returning false lets the preference's default click handling run as well.
                return false;
            }
        });

        pref_clear_map_cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Code -1 shows the progress dialog before the worker starts, so the wait message
                // covers the whole deletion.
                updateGridHandler.sendEmptyMessage(-1);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // Deletes the cache and then re-measures it. Posting -2 before 0 means the
                        // handler refreshes the summary before the dialog closes, because one
                        // looper handles the messages in order.
                        fileutils.DeleteDirectory(map_cache);
                        cache_size = fileutils.DirSize(map_cache);
                        // Bytes to megabytes: 5242880 bytes / 1024 / 1024 = 5.0.
                        cache_size = cache_size / 1024D / 1024D;
                        sd_size = fileutils.getSDSpace();
                        sd_size = sd_size / 1024D / 1024D;
                        updateGridHandler.sendEmptyMessage(-2);
                        updateGridHandler.sendEmptyMessage(0);
                    }
                };
                thread.start();
                return false;
            }
        });

        // Created in onCreate on the UI thread, so it is bound to the main looper. The click
        // listeners above use it only after onCreate returns. GetSize below runs after this
        // assignment, which matters because its timer posts at once.
        updateGridHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    // An indeterminate progress dialog with an empty title. Code 0 cancels it.
                    dialog1 = ProgressDialog.show(Pref.this, "", getResources().getString(R.string.wait), true);
                }
                if (msg.what == 0) {
                    dialog1.cancel();
                }
                if (msg.what == -2) {
                    // Code -2 refreshes the summary with the current cache size and free space in
                    // MB. The timer in GetSize posts it once a second.
                    pref_clear_map_cache.setSummary(getResources().getString(R.string.txt_pref_cache_size) + ": " + fileutils.clear2count(cache_size.toString(), 3) + " MB\n"
                            + getResources().getString(R.string.txt_pref_free_sd) + ": " + fileutils.clear2count(sd_size.toString(), 3) + " MB");
                }
                // Code -3 shows the same figures as a long toast once measuring ends.
                if (msg.what == -3) {
                    Toast.makeText(Pref.this, getResources().getString(R.string.txt_pref_cache_size) + ": " + fileutils.clear2count(cache_size.toString(), 3) + " MB\n"
                            + getResources().getString(R.string.txt_pref_free_sd) + ": " + fileutils.clear2count(sd_size.toString(), 3) + " MB", Toast.LENGTH_LONG).show();
                }
                // Code -4 shows a generic error toast.
                if (msg.what == -4) {
                    Toast.makeText(Pref.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                if (msg.what == -5) {
                    // Code -5 offers to restore from pref_db.afbkp, adding msg.obj's text to the
                    // prompt. delzip is true, so the archive is deleted after a restore or a
                    // cancel.
                    String path = Environment.getDataDirectory() + "/data/ru.ixvevik.autofuel/shared_prefs/";
                    File file = new File(pref_folder.getText(), "/pref_db.afbkp");
                    InfoDialogRestore(getResources().getString(R.string.txt_restore), getResources().getString(R.string.txt_restore_file) + "\n" + msg.obj.toString(), false, file, path, true);
                }
                if (msg.what == -6) {}
                if (msg.what == -7) {}
                if (msg.what == -8) {}
                if (msg.what == -9) {
                    RevList();
                }
                // Code -10 shows msg.obj's text as a toast.
                if (msg.what == -10) {
                    Toast.makeText(Pref.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                // Positive codes carry the running cache total in kilobytes from GetSize. For
                // example, what = 2048 gives 2.0 MB. The summary changes only on the next -2.
                if (msg.what > 0) {
                    cache_size = Double.valueOf(msg.what);
                    cache_size = cache_size / 1024D;
                    sd_size = fileutils.getSDSpace();
                    sd_size = sd_size / 1024D / 1024D;
                }
                super.handleMessage(msg);
            }

        };

        File file_bkp = new File(pref_folder.getText() + "/pref.afbkp");
        if (file_bkp.exists()) {
            // Counts whole days since the epoch in UTC and subtracts them. A backup made late
            // yesterday and viewed early today shows 1 day even if fewer than 24 hours have
            // passed.
            long d1 = file_bkp.lastModified() / DateUtils.DAY_IN_MILLIS;
            long d2 = new Date().getTime() / DateUtils.DAY_IN_MILLIS;
            Integer dd = (int) (d2 - d1);

            try {
                pref_bkp.setSummary(getResources().getString(R.string.txt_pref_dbox_last) + " :\n" + fileutils.GetFormattedDate(new Date(file_bkp.lastModified()), true) + " - " + dd.toString() + " " + getResources().getString(R.string.txt_dayago));
            } catch (Resources.NotFoundException e) {
            }
        }
        sd_size = fileutils.getSDSpace();
        sd_size = sd_size / 1024D / 1024D;
        // Starts at zero so the timer's first -2 has a value to format before the walk reports any
        // size.
        cache_size = 0D;
        GetSize();
    }

    /**
     * Looks both preferences up again after a configuration change, so the fields point at the
     * current preference objects.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pref_bkp = findPreference("pref_bkp");
        pref_clear_map_cache = findPreference("pref_clear_map_cache");
    }

    /**
     * Starts a timer that posts -2 at once and then every second, so the summary tracks the
     * growing total. At the same time, a thread walks the cache tree with an explicit stack
     * instead of recursion. When the walk ends, it posts a final -2, stops the timer and posts -3
     * for the toast.
     */
    public void GetSize() {
        task = new TimerTask() {
            public void run() {
                updateGridHandler.sendEmptyMessage(-2);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000L);
        mthread = new Thread() {
            @Override
            public void run() {
                // A local total in bytes that shadows the field. The field changes only through
                // the kilobyte messages.
                Double cache_size = 0D;
                if (map_cache.exists()) {
                    Stack<File> dirlist = new Stack<File>();
                    dirlist.clear();
                    dirlist.push(map_cache);
                    while (!dirlist.isEmpty()) {
                        File dirCurrent = dirlist.pop();
                        File[] fileList = dirCurrent.listFiles();
                        // listFiles returns null for an unreadable directory or a non-directory,
                        // and that entry is skipped.
                        if (fileList == null) continue;
                        for (int i = 0; i < fileList.length; i++) {
                            if (fileList[i].isDirectory())
                                dirlist.push(fileList[i]);
                            else {
                                cache_size += fileList[i].length();
                                // Converts the total to kilobytes, truncated. Under 1 KB nothing
                                // is sent, since codes 0 and below have other meanings. For
                                // example, 1536000 bytes gives 1500, which becomes about 1.46 MB
                                // in the handler.
                                int temp = (int) (cache_size / 1024);
                                if (temp > 0) updateGridHandler.sendEmptyMessage(temp);
                            }
                        } //for
                    } //while
                } //exists
                updateGridHandler.sendEmptyMessage(-2);
                // The timer is stopped before -3, so no periodic refresh follows the final toast.
                task.cancel();
                timer.cancel();
                timer.purge();
                updateGridHandler.sendEmptyMessage(-3);
            }
        };
        mthread.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the periodic summary refresh while the screen is not visible. The measuring thread
        // is not stopped here.
        task.cancel();
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void PrefBkp() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.bkp_dialog);
        dialog.setTitle(getResources().getString(R.string.txt_pref_bkp));
        Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
        Button btn_save = (Button) dialog.findViewById(R.id.bd_save);
        Button btn_rest = (Button) dialog.findViewById(R.id.bd_rest);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.ll1);
        dialog.show();

        btn_save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new auto(getApplicationContext());
                // Holds slots 0 to GetCount() inclusive for the numbered database files, plus 5
                // fixed files. For example, GetCount() = 2 gives 8 slots.
                String[] files = new String[auto.GetCount() + 1 + 5];
                Integer i = 0;
                String path = Environment.getDataDirectory() + "/data/ru.ixvevik.autofuel/shared_prefs/";
                File folder = new File(pref_folder.getText());
                // mkdir creates only the last path level. The exists check below handles the case
                // where the folder could not be created.
                folder.mkdir();

                // After the loop, i equals GetCount() + 1, the first free slot for the fixed file
                // names.
                for (i = 0; i <= auto.GetCount(); i++) {
                    files[i] = path + "AutoFuelDB_" + i.toString() + ".xml";
                }
                files[i++] = path + "AutoFuel.xml";
                files[i++] = path + "ru.ixvevik.autofuel_preferences.xml";
                files[i++] = path + "AutoFuel_Reminder.xml";
                files[i++] = path + "AutoFuel_Travel.xml";
                files[i++] = path + "AutoFuel_Serv.xml";
                if (folder.exists()) {
                    try {
                        // The save result goes to StartTab's handler with code -4 and the text as
                        // msg.obj. An IOException instead sends this screen's -4, which shows a
                        // generic error.
                        fileutils.zip(files, folder.getAbsolutePath() + "/pref.afbkp");
                        String msg = getResources().getString(R.string.txt_save_file) + "\n" + folder.getAbsolutePath() + "/pref.afbkp";
                        Message imsg = StartTab.self.updateGridHandler.obtainMessage(-4, msg);
                        StartTab.self.updateGridHandler.sendMessage(imsg);
                        File file_bkp = new File(pref_folder.getText() + "/pref.afbkp");
                        if (file_bkp.exists()) {
                            pref_bkp.setSummary(getResources().getString(R.string.txt_pref_dbox_last) + " :\n" 
                                + fileutils.GetFormattedDate(new Date(file_bkp.lastModified()), true));
                        }
                    } catch (IOException e) {
                        updateGridHandler.sendEmptyMessage(-4);
                    }
                } else {
                    String msg = folder.getAbsolutePath() + "\n" + getResources().getString(R.string.txt_notexist);
                    Message imsg = StartTab.self.updateGridHandler.obtainMessage(-4, msg);
                    StartTab.self.updateGridHandler.sendMessage(imsg);
                }
                // The dialog closes whatever the outcome of the save.
                dialog.cancel();
            }
        });

        btn_rest.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String path = Environment.getDataDirectory() + "/data/ru.ixvevik.autofuel/shared_prefs/";
                // Restores from pref.afbkp with delzip false, so the archive is kept.
                File file = new File(pref_folder.getText(), "/pref.afbkp");
                if (file.exists())
                    InfoDialogRestore(getResources().getString(R.string.txt_restore), getResources().getString(R.string.txt_restore_file), false, file, path, false);
                else
                    fileutils.InfoDialog(Pref.this, getResources().getString(R.string.error), file.getAbsolutePath() + "\n" + getResources().getString(R.string.txt_notexist), false);
                dialog.cancel();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Shows the error layout with its checkbox hidden. OK closes the dialog.
     */
    private void InfoDialogDBoxError() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dbox_error_dialog);
        Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
        CheckBox ReportNo = (CheckBox) dialog.findViewById(R.id.d_cbox);
        ReportNo.setVisibility(View.INVISIBLE);
        dialog.show();
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * A confirmation dialog for a restore. OK unzips the archive into path, deletes it if delzip
     * is set, and then ends the process, so preferences cached in memory are reloaded from the
     * restored files on the next start. On an IOException it shows the archive path as an error
     * and leaves this dialog open. Cancel closes the dialog and also deletes the archive when
     * delzip is set.
     */
    private void InfoDialogRestore(String titl, String mess, boolean html, final File zipfile, final String path, final Boolean delzip) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle(titl);
        TextView d_text = (TextView) dialog.findViewById(R.id.d_text);
        if (html) {
            d_text.setText(Html.fromHtml(mess));
        } else {
            d_text.setText(mess);
        }
        Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
        dialog.show();
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    fileutils.unzip(zipfile.getAbsolutePath(), path);
                    if (delzip) fileutils.DelFile(zipfile.getAbsolutePath());
                    System.exit(0);
                } catch (IOException e) {
                    fileutils.InfoDialog(Pref.this, getResources().getString(R.string.error), zipfile.getAbsolutePath(), false);
                }
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                if (delzip) fileutils.DelFile(zipfile.getAbsolutePath());
            }
        });
    }

    private void RevList() {
        // Stays -1 until the user taps a row. A tap stores that row's position and closes the
        // dialog.
        revlistpoz = -1;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Pref.this, android.R.layout.simple_list_item_1, revlist);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.lv);
        dialog.setTitle(getResources().getString(R.string.txt_dbox_list));
        ListView list_auto = (ListView) dialog.findViewById(R.id.lv);
        list_auto.setAdapter(adapter);
        dialog.show();
        list_auto.setTextFilterEnabled(true);
        list_auto.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                revlistpoz = position;
                dialog.cancel();
            }
        });
    }
}
