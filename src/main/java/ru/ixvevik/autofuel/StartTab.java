/*
 * Hosts the app's main screen: ten tab activities in a tab host, switched by a row of custom
 * buttons, plus the start-up work around them. onCreate applies the theme and language, builds the
 * tabs and buttons, creates the message handler and checks for an old stored access key. It then
 * launches the splash screen and starts UpdateBase, which steps the stored base version up to 8
 * and runs the data-rewriting steps on worker threads. onResume re-reads preferences into static
 * fields and picks which tab to open. Other threads drive the screen by sending integer codes to
 * updateGridHandler: negative codes show the wait dialog or toasts, and codes 0 to 9 select a tab
 * through GoTab.
 */
package ru.ixvevik.autofuel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Locale;

/**
 * The static fields hold state beyond one instance. self points at the running screen. The unit
 * strings and pref_ flags are refilled from preferences on every onResume, and as Boolean and
 * String wrappers they read null until the first onResume has run.
 */
public class StartTab extends TabActivity {
    /**
     * There is one menu button per tab. After any Act method runs, exactly one of them carries its
     * _on background.
     */
    Button AutoBtn, FuelBtn, CalcBtn, TravelBtn, ServBtn, ArhivBtn, GraphBtn, ReminderBtn, AboutBtn, MapBtn;
    public static StartTab self;
    Locale locale;
    /**
     * Unit labels are rebuilt in onResume from the unit preferences, and the compound ones are
     * joined with a slash. For example, unit_rub "r" and unit_km "km" give unit_rub_per_km "r/km".
     */
    static String unit_rub, unit_rub_per_day, unit_rub_per_km, unit_km;
    static String unit_rub_per_litr, unit_litr, unit_litr_per_100km, unit_odo;
    static RelativeLayout rl_sat;
    static Button sat_btn;
    static LinearLayout tabbar;
    TabHost tabHost;
    /**
     * Parsed in onResume from the pref_odo_cof preference string; it is 1.609344 when that
     * preference is unset.
     */
    static Float odo_cof;
    /**
     * Holds the last code handled by updateGridHandler. The handler closes the wait dialog only
     * when this is -1, that is, when a tab code arrives straight after the show-dialog code.
     */
    Integer handmsg;
    Handler updateGridHandler;
    /**
     * Data folder chosen in onResume: the pref_folder preference, or AutoFuel under external
     * storage when that preference is empty.
     */
    static File mPath;
    static LocationManager mlocManager;
    static LocationListener mlocListener;
    /**
     * Last position reported to MyLocationListener; both values stay 0.0 until the first fix
     * arrives.
     */
    static Double lati = 0.0;
    static Double longi = 0.0;
    String lang;
    /**
     * Wait dialog created on code -1 and cancelled by the next tab code; it stays null until -1
     * has been handled.
     */
    ProgressDialog dialog1;

    static Boolean pref_autobkp, pref_mpg, pref_sat, pref_odo,
            pref_replacesemi, pref_autoexp;
    static Boolean pref_filtr_auto, pref_filtr_date, pref_filtr_probeg;
    static Boolean pref_filtr_sum, pref_filtr_comment, pref_filtr_loc;
    static Boolean pref_bkp_show;
    static Boolean pref_exp_show;
    static Boolean pref_info_show;
    static Boolean pref_rashod_sredniy;
    /**
     * Not read from preferences: onResume always sets it to false before the hidden settings file
     * is written.
     */
    static Boolean hid_pref_tiles;

    /**
     * The theme has to be chosen before super.onCreate and setContentView, so the layout is
     * inflated with it. A pref_tem of false, which is also the value when it is unset, gives the
     * light theme.
     */
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        Boolean pref_tem = prefs.getBoolean("pref_tem", false);
        if (!pref_tem) {
            this.setTheme(R.style.AppThemeLight);
        } else {
            this.setTheme(R.style.AppThemeBlack);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        // Запускаем базовые классы
        new auto(this.getApplicationContext());
        new fileutils();
        new db(this.getApplicationContext());
        new reminder(this.getApplicationContext());
        new travel(this.getApplicationContext());
        new serv(this.getApplicationContext());
        new logutils(this.getApplicationContext());

        logutils.log("StartTab.onCreate start");

        self = this;

        // Any start value other than -1 works here. With -1, the first tab code would try to
        // cancel dialog1 while it is still null.
        handmsg = 7; // ручная установка значения

        // установка версии приложения в заголовке
        setTitle(getResources().getString(R.string.app_name) + " (v "
                + auto.GetAppVer(this.getApplicationContext()) + ")");

        // определяем язык, установленный в настройках программы
        lang = prefs.getString("pref_lang", "default");
        // The value "default" means follow the device, so the language code of the current
        // configuration is used, for example "ru".
        if (lang.equals("default")) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }

        // устанавливаем локаль из настроек
        locale = new Locale(lang);
        // Setting both the JVM default locale and the resources configuration makes getString and
        // locale-dependent formatting follow the chosen language. onConfigurationChanged and
        // onResume repeat the same three steps.
        Locale.setDefault(locale);
        // пересоздаем конфиг
        Configuration config = new Configuration();

        config.locale = locale;
        // обновляем
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // меню
        AutoBtn = (Button) findViewById(R.id.AutoBtn);
        FuelBtn = (Button) findViewById(R.id.FuelBtn);
        CalcBtn = (Button) findViewById(R.id.CalcBtn);
        TravelBtn = (Button) findViewById(R.id.TravelBtn);
        ServBtn = (Button) findViewById(R.id.ServBtn);
        ArhivBtn = (Button) findViewById(R.id.ArhivBtn);
        GraphBtn = (Button) findViewById(R.id.GraphBtn);
        ReminderBtn = (Button) findViewById(R.id.ReminderBtn);
        AboutBtn = (Button) findViewById(R.id.AboutBtn);
        MapBtn = (Button) findViewById(R.id.MapBtn);

        tabbar = (LinearLayout) findViewById(R.id.tabbar);

        // табы
        tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Reusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent().setClass(this, AutoTab.class);
        spec = tabHost.newTabSpec("Auto").setIndicator("Auto").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, FuelTab.class);
        spec = tabHost.newTabSpec("Fuel").setIndicator("Fuel").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, CalcTab.class);
        spec = tabHost.newTabSpec("Calc").setIndicator("Calc").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, TravelTab.class);
        spec = tabHost.newTabSpec("Travel").setIndicator("Travel").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ServTab.class);
        spec = tabHost.newTabSpec("Serv").setIndicator("Serv").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ArhivTab.class);
        spec = tabHost.newTabSpec("Arhiv").setIndicator("Arhiv").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, GraphTab.class);
        spec = tabHost.newTabSpec("Graph").setIndicator("Graph").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ReminderTab.class);
        spec = tabHost.newTabSpec("Reminder").setIndicator("Reminder").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, AboutTab.class);
        spec = tabHost.newTabSpec("About").setIndicator("About").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MapTab.class);
        spec = tabHost.newTabSpec("Map").setIndicator("Map").setContent(intent);
        tabHost.addTab(spec);
        // //////////// кнопки основных вкладок
        AutoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AutoAct();
            }
        });
        FuelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FuelAct();
            }
        });
        CalcBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalcAct();
            }
        });
        TravelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TravelAct();
            }
        });
        ServBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ServAct();
            }
        });
        ArhivBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ArhivAct();
            }
        });
        GraphBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GraphAct();
            }
        });
        ReminderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ReminderAct();
            }
        });
        AboutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutAct();
            }
        });
        MapBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MapAct();
            }
        });
        // //////////// обработчик
        updateGridHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == -1) { // вывести окно с надписью подождите
                    dialog1 = ProgressDialog.show(StartTab.this, "", getResources().getString(R.string.wait), true);
                }
                // Example: the codes -1 then 8 first show the dialog, then cancel it and open tab
                // 8, because handmsg is -1 when the 8 is handled.
                if (msg.what >= 0) {
                    if (handmsg == -1) { // если было ручное включение закрываем
                        // окно ожидания
                        dialog1.cancel();
                    }
                    // Codes above 9 pass the check above, but GoTab does nothing for them.
                    GoTab(msg.what);
                }
                if ((msg.what == -2) & pref_exp_show) {
                    Toast.makeText(StartTab.this, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                }
                if (msg.what == -3) {
                    Toast.makeText(StartTab.this, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                }
                boolean bkpMsg = false;
                if (msg.what == -4) {
                    bkpMsg = true;
                }
                if (pref_bkp_show & bkpMsg) {
                    Toast.makeText(StartTab.this, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                }
                if (msg.what == -5) {
                    Toast.makeText(StartTab.this, getResources().getString(R.string.txt_act_not_avail), Toast.LENGTH_LONG)
                            .show();
                }
                // Recorded after all branches, so the dialog check above always compares against
                // the previous code, not the current one.
                handmsg = msg.what;
                super.handleMessage(msg);
            }
        };

        //определяем кнопки для спутников и прячем
        sat_btn = (Button) findViewById(R.id.sat_btn);
        rl_sat = (RelativeLayout) findViewById(R.id.rl_sat);
        rl_sat.setVisibility(View.GONE);

        // для GPS
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the listener object is created here; it writes every reported position into the
        // static lati and longi.
        mlocListener = new MyLocationListener();

        //делаем проверку на старое подключение к Dropbox и стираем ключи если есть старое подключение
        SharedPreferences pref = getSharedPreferences("AutoFuel", MODE_PRIVATE);
        // Only whether the key is present matters, not its value. The dialog keeps appearing on
        // each start until the user removes the keys through its checkbox.
        String key = pref.getString("DB_ACCESS_KEY", null);
        if (key != null) {
            InfoDialogDBoxError(); //покажем диалог что подключение изменилось
        }

        Intent splashIntent = new Intent(this.getApplicationContext(), Splash.class);
        // startActivity only queues the splash activity, so UpdateBase below still runs its first
        // check within this onCreate.
        startActivity (splashIntent);

        //проверяем минимальную версию базы
        UpdateBase();

    }//end oncreate

    /**
     * Moves the stored base up one version per step until it reaches 8. Steps that rewrite data
     * run on a worker thread behind the wait dialog, and the worker posts this method again, so a
     * base at 4 goes 4→5→6→8 over three calls.
     */
    private void UpdateBase() {
        // обновление базы:
        if (auto.GetBaseVer() <= 4) {
            // The -1 is queued while GoTab(8) runs at once, so tab 8 is current before the wait
            // dialog appears from the queued code.
            updateGridHandler.sendEmptyMessage(-1);
            GoTab(8);
            // The worker converts the data, sends 8 to close the dialog and show tab 8, then
            // posts this method to the main thread for the next step, as it touches the views.
            Thread thread = new Thread() {
                public void run() {
                    StartTab.this.UpBaseTo5();
                    // The 8 is queued before the re-entry runnable, so the dialog from this step
                    // is cancelled before the next step sends its own -1. It also makes tab 8
                    // current again.
                    updateGridHandler.sendEmptyMessage(8);
                    updateGridHandler.post(new Runnable() {
                        public void run() {
                            StartTab.this.UpdateBase();
                        }
                    });
                }
            };
            thread.start();
            return;
        }
        // The version is read again at each check, so a step that already finished earlier in this
        // call is picked up here. A step that runs on a worker returns, and is picked up when that
        // worker re-enters.
        if (auto.GetBaseVer() == 5) {
            updateGridHandler.sendEmptyMessage(-1);
            GoTab(8);
            Thread thread = new Thread() {
                public void run() {
                    StartTab.this.UpBaseTo6();
                    updateGridHandler.sendEmptyMessage(8);
                    updateGridHandler.post(new Runnable() {
                        public void run() {
                            StartTab.this.UpdateBase();
                        }
                    });
                }
            };
            thread.start();
            return;
        }
        // This step only rewrites two preferences, so it runs inline with no dialog, and 6 and 7
        // both jump straight to 8. The old pref_autobkp value moves to pref_autoexp and
        // pref_autobkp is cleared; for example autobkp true, autoexp false becomes autobkp false,
        // autoexp true.
        if (auto.GetBaseVer() == 6 | auto.GetBaseVer() == 7) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_autoexp", prefs.getBoolean("pref_autobkp", false));
            editor.putBoolean("pref_autobkp", false);
            editor.commit();
            auto.SetBaseVer(8);
        }
        // A version above 8 has no step here, so the data is left as it is and tab 8 is shown with
        // an error dialog. A base at exactly 8 falls through every check, and the call does
        // nothing.
        if (auto.GetBaseVer() > 8) {
            GoTab(8);
            fileutils.InfoDialog(StartTab.this, getResources().getString(R.string.error), getResources().getString(R.string.txt_baseup), false);
        }
    }

    /**
     * A configuration handed in by the system carries the device language, so the pref_lang choice
     * is applied again on top of it, using the same steps as onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        logutils.log("StartTab.onConfigurationChanged start");

        // определяем язык, установленный в настройках программы
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        lang = prefs.getString("pref_lang", "default");
        if (lang.equals("default")) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        // устанавливаем локаль из настроек
        locale = new Locale(lang);
        Locale.setDefault(locale);
        // пересоздаем конфиг
        Configuration config = new Configuration();

        config.locale = locale;
        // обновляем
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // перепрописываем всё при возврате
    protected void onResume() {
        // Every return to this screen re-reads the language and all preference-backed static
        // fields, so changed preferences take effect without a restart. It then chooses a tab and
        // opens it.
        super.onResume();
        logutils.log("StartTab.onResume start");

        // определяем язык, установленный в настройках программы
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        lang = prefs.getString("pref_lang", "default");
        if (lang.equals("default")) {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        // устанавливаем локаль из настроек
        locale = new Locale(lang);
        Locale.setDefault(locale);
        // пересоздаем конфиг
        Configuration config = new Configuration();

        config.locale = locale;
        // обновляем
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // определяем папку в настройках программы
        String folder = prefs.getString("pref_folder", "");
        // An empty folder preference is replaced by the default path and written back, so later
        // reads, including those in UpBaseTo5, find a value.
        if (folder.equals("")) {
            // папка не задана - используем и сохраняем папку по умолчанию
            mPath = new File(Environment.getExternalStorageDirectory()
                    + "/AutoFuel/");
            prefs.edit()
                    .putString(
                            "pref_folder",
                            Environment.getExternalStorageDirectory()
                                    + "/AutoFuel/").commit();
        } else {
            mPath = new File(folder);
        }
        // получаем информацию о процедурах
        pref_autobkp = prefs.getBoolean("pref_autobkp", false);
        pref_autoexp = prefs.getBoolean("pref_autoexp", false);
        pref_bkp_show = prefs.getBoolean("pref_bkp_show", true);
        pref_exp_show = prefs.getBoolean("pref_exp_show", true);
        // доп единицы измерения
        unit_litr = prefs.getString("pref_litr", getResources().getString(R.string.txt_litr));
        unit_km = prefs.getString("pref_km", getResources().getString(R.string.txt_km));
        unit_rub = prefs.getString("pref_rub", getResources().getString(R.string.txt_rub));
        unit_rub_per_litr = unit_rub + "/" + unit_litr;
        pref_mpg = prefs.getBoolean("pref_mpg", false);
        // pref_mpg switches the consumption label between distance per volume and volume per 100
        // distance. With unit_km "km" and unit_litr "l", it gives "km/l" when true and "l/100km"
        // when false.
        if (pref_mpg) {
            unit_litr_per_100km = unit_km + "/" + unit_litr;
        } else {
            unit_litr_per_100km = unit_litr + "/100" + unit_km;
        }
        unit_rub_per_km = unit_rub + "/" + unit_km;
        pref_odo = prefs.getBoolean("pref_odo", false);
        unit_odo = prefs.getString("pref_probeg", getResources().getString(R.string.txt_mile));
        pref_replacesemi = prefs.getBoolean("pref_replacesemi", true);
        // The preference is stored as a string; a value that is not a number makes
        // Float.parseFloat throw a NumberFormatException here.
        odo_cof = Float.parseFloat(prefs.getString("pref_odo_cof", "1.609344"));
        unit_rub_per_day = unit_rub + "/"
                + getResources().getString(R.string.txt_day);

        pref_sat = prefs.getBoolean("pref_sat", true);

        // фильтр
        pref_filtr_auto = prefs.getBoolean("pref_filtr_auto", true);
        pref_filtr_date = prefs.getBoolean("pref_filtr_date", true);
        pref_filtr_probeg = prefs.getBoolean("pref_filtr_probeg", true);
        pref_filtr_sum = prefs.getBoolean("pref_filtr_sum", true);
        pref_filtr_comment = prefs.getBoolean("pref_filtr_comment", true);
        pref_filtr_loc = prefs.getBoolean("pref_filtr_loc", true);
        // инфа по заправке
        pref_info_show = prefs.getBoolean("pref_info_show", true);

        // информация о среднем расходе
        pref_rashod_sredniy = prefs.getBoolean("pref_rashod_sredniy", true);
        //спрятанные настройки
        hid_pref_tiles = false;
        //записываем спрятанные настройки
        fileutils.SetHiddenSetting(mPath.toString() + "/.settings");
        // определяем вкладку для открытия
        int tab;
        // While the base is below 8 an upgrade is still converting the data, so tab 8 stays shown.
        tab = auto.GetBaseVer() < 8 ? 8 : auto.GetTab();
        if (tab != 8) { // корректируем если открываем не вкладку инструкция
            // коррекция для несохраненных данных:
            if (auto.GetCount() < 0) {
                auto.SetAutoName(0, "-");
                auto.SetAutoVolume(0, 0.0F);
                auto.SetCount(0);
                auto.SetLastAuto(0);
                db.SetAutoMain(0, this.getApplicationContext());
                db.SetCount(-1);
            }
            if (reminder.GetCount() < 0) {
                reminder.SetCount(-1);
            }
            if (travel.GetCount() < 0) {
                travel.SetCount(-1);
            }
            if (serv.GetCount() < 0) {
                serv.SetCount(-1);
            }
        }
        // Если приложение запускается из внешнего источника для
        // просмотра файла, то нужно это обработать.
        String filePath = "";
        // When the app is opened to view a file, its path is handed over once and the archive tab
        // opens instead of the saved tab; later resumes go to the saved tab.
        if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // filePath starts empty, so it holds exactly the path part of the incoming URI.
            filePath += getIntent().getData().getPath();
            auto.SetArhivFile(filePath);
            getIntent().setAction(Intent.ACTION_MAIN);
            ArhivAct();
        } else {
            GoTab(tab);
        }
    }

    /**
     * Maps a tab number to its Act method, following the order in which the tabs were added in
     * onCreate. Numbers outside 0 to 9, including the negative handler codes, select nothing.
     */
    private void GoTab(int tab) {
        if (tab == 0) {
            AutoAct();
        }
        if (tab == 1) {
            FuelAct();
        }
        if (tab == 2) {
            CalcAct();
        }
        if (tab == 3) {
            TravelAct();
        }
        if (tab == 4) {
            ServAct();
        }
        if (tab == 5) {
            ArhivAct();
        }
        if (tab == 6) {
            GraphAct();
        }
        if (tab == 7) {
            ReminderAct();
        }
        if (tab == 8) {
            AboutAct();
        }
        if (tab == 9) {
            MapAct();
        }
    }

    // //Работа с табами
    private void AutoAct() {
        // Each Act method selects one tab position and sets all ten button backgrounds. Its own
        // button gets the _on drawable and the rest get their selector drawables, so the highlight
        // matches the shown tab.
        logutils.log("StartTab.AutoAct");
        tabHost.setCurrentTab(0);

        AutoBtn.setBackgroundResource(R.drawable.auto_on);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void FuelAct() {
        logutils.log("StartTab.FuelAct");
        tabHost.setCurrentTab(1);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_on);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void CalcAct() {
        logutils.log("StartTab.CalcAct");
        tabHost.setCurrentTab(2);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_on);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void TravelAct() {
        logutils.log("StartTab.TravelAct");
        tabHost.setCurrentTab(3);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_on);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void ServAct() {
        logutils.log("StartTab.ServAct");
        tabHost.setCurrentTab(4);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_on);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void ArhivAct() {
        logutils.log("StartTab.ArhivAct");
        // Also opened directly by onResume when the app is started to view a file, after
        // auto.SetArhivFile has stored that file's path.
        tabHost.setCurrentTab(5);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_on);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void GraphAct() {
        logutils.log("StartTab.GraphAct");
        tabHost.setCurrentTab(6);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_on);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void ReminderAct() {
        logutils.log("StartTab.ReminderAct");
        tabHost.setCurrentTab(7);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_on);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void AboutAct() {
        logutils.log("StartTab.AboutAct");

        // Position 8 is also where UpdateBase and onResume fall back while the base version is
        // below 8 or above it.
        tabHost.setCurrentTab(8);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_on);
        MapBtn.setBackgroundResource(R.drawable.map_menu_selector);
    }

    private void MapAct() {
        logutils.log("StartTab.MapAct");
        tabHost.setCurrentTab(9);

        AutoBtn.setBackgroundResource(R.drawable.auto_menu_selector);
        FuelBtn.setBackgroundResource(R.drawable.fuel_menu_selector);
        CalcBtn.setBackgroundResource(R.drawable.calc_menu_selector);
        TravelBtn.setBackgroundResource(R.drawable.travel_menu_selector);
        ServBtn.setBackgroundResource(R.drawable.serv_menu_selector);
        ArhivBtn.setBackgroundResource(R.drawable.arhiv_menu_selector);
        GraphBtn.setBackgroundResource(R.drawable.graph_menu_selector);
        ReminderBtn.setBackgroundResource(R.drawable.reminder_menu_selector);
        AboutBtn.setBackgroundResource(R.drawable.about_menu_selector);
        MapBtn.setBackgroundResource(R.drawable.map_on);
    }

    // обновление базы до версии 5
    private void UpBaseTo5() {
        // Runs on a worker thread started by UpdateBase, so it touches only preferences and files,
        // never views. The folder is resolved as in onResume, but into a local mPath that hides
        // the static field.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String folder = prefs.getString("pref_folder", "");
        File mPath;
        if (folder.equals("")) {
            // папка не задана - используем и сохраняем папку по умолчанию
            mPath = new File(Environment.getExternalStorageDirectory()
                    + "/AutoFuel/");
            prefs.edit()
                    .putString(
                            "pref_folder",
                            Environment.getExternalStorageDirectory()
                                    + "/AutoFuel/").commit();
        } else {
            mPath = new File(folder);
        }
        SharedPreferences settings;
        Integer i, ie, ia, ir;
        // создаем бекап всех бд перед обновлением
        for (ie = 0; ie <= auto.GetCount(); ie++) {
            settings = getApplicationContext().getSharedPreferences("AutoFuelDB_" + ie.toString(), MODE_PRIVATE);
            Integer dbCount = settings.getInt("count", -1);
            String filename = auto.GetAutoName(ie) + " "
                    + fileutils.GetFormattedDate(new Date(), true) + " base v5 automatic export";
            if (dbCount >= 0) {
                String txt = "";
                txt += "#;-;-;-;-;-;-;-;-;-;" + " \r\n";
                i = 0;
                // count is the last record index, not the number of records, so a count of 1 gives
                // two rows, i 0 and 1.
                while (dbCount + 1 > i) {
                    String temp = settings.getString("first" + i.toString(), "false").trim();
                    // Any stored first value other than "true", including the "false" default and
                    // any other text, is written as false.
                    if (!temp.equals("true")) {
                        temp = "false";
                    }
                    // Row layout: index;date;probeg;zapr;sum;pokaz;0;0;0;"comment";first. Dots in
                    // zapr, sum and pokaz become commas before fileutils.clear2count receives
                    // them, so "12.5" is passed on as "12,5".
                    txt += i.toString() + ";"
                            + settings.getString("date_" + i.toString(), "-").trim() + ";"
                            + fileutils.clear2count(settings.getString("probeg" + i.toString(), "0").trim(), true) + ";"
                            + fileutils.clear2count(settings.getString("zapr" + i.toString(), "0").trim().replace(".", ",")) + ";"
                            + fileutils.clear2count(settings.getString("sum" + i.toString(), "0").trim().replace(".", ",")) + ";"
                            + fileutils.clear2count(settings.getString("pokaz" + i.toString(), "0").replace(".", ",")) + ";"
                            + "0;0;0;"
                            + "\"" + settings.getString("comment" + i.toString(), "-").trim() + "\";"
                            + temp + "\r\n";
                    i = i + 1;
                }
                // saveFile writes the CSV into the app's private files directory. It is then
                // copied to the data folder under a name built from the car name, the date and a
                // fixed suffix, and the private file is deleted. The hard-coded /data/data path is
                // where that private file is looked for.
                mPath.mkdirs();
                saveFile(txt, "AutoFuelDB.csv");
                fileutils.CopyFile("/data/data/" + getPackageName() + "/files/AutoFuelDB.csv", mPath.toString() + "/" + filename + ".csv");
                fileutils.DelFile("/data/data/" + getPackageName() + "/files/AutoFuelDB.csv");
            }
        }
        // зачищаем бд
        i = 0;
        // Second pass: every car's stored strings are converted in place to typed values.
        while (i <= auto.GetCount()) {
            settings = getApplicationContext().getSharedPreferences("AutoFuel",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String str_tmp = settings.getString("auto_volume_" + i.toString(),
                    "0");
            // auto_volume_ is read as a string, removed and committed, and then written again as a
            // float in a fresh edit. fuel_poz is a single shared key, so every pass leaves it at
            // -1.
            editor.remove("auto_volume_" + i.toString());
            editor.remove("fuel_poz");
            editor.commit();
            editor = settings.edit();
            editor.putFloat("auto_volume_" + i.toString(),
                    Float.parseFloat(str_tmp));
            editor.putInt("fuel_poz", -1);
            editor.commit();

            settings = getApplicationContext().getSharedPreferences(
                    "AutoFuelDB_" + i.toString(), MODE_PRIVATE);
            // A car with no records (count -1) only loses any leftover keys of record 0.
            if (settings.getInt("count", -1) == -1) {
                editor = settings.edit();
                editor.remove("probeg0");
                editor.remove("zapr0");
                editor.remove("sum0");
                editor.remove("pokaz0");
                editor.remove("full0");
                editor.remove("first0");
                editor.commit();
            }
            ia = 0;
            // count is read again from settings at each loop test; the loop body never changes it.
            while (ia <= settings.getInt("count", -1)) {
                editor = settings.edit();
                String str_tmp1 = settings.getString(
                        "probeg" + ia.toString(), "0");
                String str_tmp2 = settings
                        .getString("zapr" + ia.toString(), "0");
                String str_tmp3 = settings
                        .getString("sum" + ia.toString(), "0");
                String str_tmp4 = settings.getString("pokaz" + ia.toString(),
                        "0");
                String str_tmp5 = settings.getString("full" + ia.toString(),
                        "false");
                String str_tmp6 = settings.getString("first" + ia.toString(),
                        "false");
                editor = settings.edit();
                editor.putFloat("probeg" + ia.toString(),
                        Float.parseFloat(str_tmp1));
                editor.putFloat("zapr" + ia.toString(),
                        Float.parseFloat(str_tmp2));
                editor.putFloat("sum" + ia.toString(),
                        Float.parseFloat(str_tmp3));
                editor.putFloat("pokaz" + ia.toString(),
                        Float.parseFloat(str_tmp4));
                // full and first keep their value only when it is exactly "true" or "false";
                // anything else is stored as false.
                if (str_tmp5.equals("true") | str_tmp5.equals("false")) {
                    editor.putBoolean("full" + ia.toString(), Boolean.parseBoolean(str_tmp5));
                } else {
                    editor.putBoolean("full" + ia.toString(), false);
                }
                if (str_tmp6.equals("true") | str_tmp6.equals("false")) {
                    editor.putBoolean("first" + ia.toString(),
                            Boolean.parseBoolean(str_tmp6));
                } else {
                    editor.putBoolean("first" + ia.toString(), false);
                }
                editor.commit();
                ia = ia + 1;
            }
            // The rashod_l, rashod_d, rashod_k and cena keys are removed before db.SetAutoMain and
            // db.UpdateRashod are called for this car index.
            editor = settings.edit();
            editor.remove("rashod_l");
            editor.remove("rashod_d");
            editor.remove("rashod_k");
            editor.remove("cena");
            editor.commit();
            db.SetAutoMain(i, this.getApplicationContext());
            db.UpdateRashod();
            i = i + 1;
        }
        settings = getApplicationContext().getSharedPreferences(
                "AutoFuel_Reminder", MODE_PRIVATE);
        // With no reminders, the stray keys of reminder 0 are removed. Otherwise each reminder's
        // three values are converted from strings to floats, in the same remove-then-put way as
        // the car volumes.
        if (reminder.GetCount() == -1) {
            settings = getApplicationContext().getSharedPreferences(
                    "AutoFuel_Reminder", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("rem_probeg_0");
            editor.remove("rem_period_0");
            editor.remove("rem_period_date_0");
            editor.commit();

        }
        ir = 0;
        while (ir <= reminder.GetCount()) {

            settings = getApplicationContext().getSharedPreferences(
                    "AutoFuel_Reminder", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String str_tmp1 = settings.getString("rem_probeg_" + ir.toString(),
                    "0");
            String str_tmp2 = settings.getString("rem_period_" + ir.toString(),
                    "0");
            String str_tmp3 = settings.getString("rem_period_date_"
                    + ir.toString(), "0");
            editor.remove("rem_probeg_" + ir.toString());
            editor.remove("rem_period_" + ir.toString());
            editor.remove("rem_period_date_" + ir.toString());
            editor.commit();
            editor = settings.edit();
            editor.putFloat("rem_probeg_" + ir.toString(),
                    Float.parseFloat(str_tmp1));
            editor.putFloat("rem_period_" + ir.toString(),
                    Float.parseFloat(str_tmp2));
            editor.putFloat("rem_period_date_" + ir.toString(),
                    Float.parseFloat(str_tmp3));
            editor.commit();
            ir = ir + 1;
        }
        // The version is written only after every pass has finished, so UpdateBase sees 5 only
        // once all the data has been converted.
        auto.SetBaseVer(5);
    }

    // обновление базы до версии 6
    private void UpBaseTo6() {
        // Runs on a worker thread from UpdateBase. For each car index from 0 to auto.GetCount(),
        // it calls db.SetAutoMain and then db.UpdateRashod, in that order, and records version 6
        // only after the loop.
        Integer i;
        i = 0;
        while (i <= auto.GetCount()) {
            db.SetAutoMain(i, this.getApplicationContext());
            db.UpdateRashod();
            i++;
        }
        auto.SetBaseVer(6);
    }

    // ////////////// для записи в файл
    private void saveFile(String txt, String Filename) {
        // Writes txt to a file in the app's private files directory, replacing any earlier
        // content. Every failure is ignored, so the caller carries on without knowing whether the
        // file was written.
        try {
            OutputStreamWriter outStream = new OutputStreamWriter(openFileOutput(Filename, Context.MODE_PRIVATE));
            outStream.write(txt);
            outStream.close();
        } catch (Throwable t) {
        }
    }

    // /////////////////

    private void InfoDialogDBoxError() {
        // show returns at once, so onCreate continues with the splash screen and UpdateBase while
        // this dialog is open.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dbox_error_dialog);
        Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
        final CheckBox c_box = (CheckBox) dialog.findViewById(R.id.d_cbox);
        dialog.show();

        // кнопка ОK
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both stored keys are removed only when the box is checked. Otherwise they stay,
                // and the check in onCreate shows this dialog again on the next start.
                if (c_box.isChecked()) {
                    SharedPreferences pref = getSharedPreferences("AutoFuel", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.remove("DB_ACCESS_KEY");
                    edit.remove("DB_ACCESS_SECRET");
                    edit.commit();
                }
                dialog.cancel();
            }
        });
    }

    // определяем свое GPS местоположение
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // Each fix overwrites the shared static coordinates, so readers get the latest
            // position; no time or accuracy is kept with it.
            lati = loc.getLatitude();
            longi = loc.getLongitude();
        }

        /**
         * Provider and status changes are ignored, so lati and longi keep their last values when a
         * provider goes away.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
    /* End class My Location Listener */


}
