/*
 * Shows a filterable list of car service records and lets the user add, edit, reorder, delete,
 * export and locate them. Record data comes from serv and car data from auto. ServList rebuilds
 * ServArr and the ServFiltr index list from them. ServAdapter draws only the indices in ServFiltr,
 * and for each record adds how far it lies from the car's current mileage and from today. The
 * selection ServLVPoz is a record index taken through ServFiltr and is reset to -1 on every
 * rebuild, so actions that change data call ServList or StayListPoz afterwards. Filter strings and
 * menu visibility are saved to auto in onPause and restored in onResume before the first list
 * build, while CSV export and backup run on worker threads.
 */
package ru.ixvevik.autofuel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class ServTab extends Activity {

	/**
	 * Row adapter over the current filter result: list position n draws record ServFiltr.get(n),
	 * so the row count follows ServFiltr rather than serv.
	 */
	public class ServAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		
		public ServAdapter(Context ctx){
		mLayoutInflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			// When serv holds no records, ServList puts a single index 0 here, so the count is 1
			// and the lone row shows the "clear" placeholder.
			return ServFiltr.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a record; callers turn positions into
			// records through ServFiltr.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Name of the record shown at a list position, looked up through ServFiltr; for an empty
		 * list this is the "clear" marker.
		 */
		public String getString(int position){
			return ServArr[ServFiltr.get(position)];
		}
		
		/**
		 * Builds each row by inflating a fresh layout, without reusing convertView, then fills it
		 * from serv for the record behind the position.
		 */
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			TextView sl_name,sl_auto, sl_probeg, sl_sum, sl_date, sl_rub, sl_km, sl_comment, sl_adr, sl_com;
			Double lon,lat;
			String adr, odo, day_form;
			Integer raznica_date;
			logutils.log("ServTab.ServAdapter.GetView start");
			// poz is the record index, and every serv getter below is called with it, never with
			// the list position.
			Integer poz=ServFiltr.get(position);
			// The "clear" marker that ServList sets for an empty record set gets the placeholder
			// layout and skips all the lookups below.
			if (ServArr[poz].equals("clear"))
				v=mLayoutInflater.inflate(R.layout.clear_list, null);
			else{
				v=mLayoutInflater.inflate(R.layout.serv_list, null);
				sl_name=(TextView)v.findViewById(R.id.sl_name);
				sl_auto=(TextView)v.findViewById(R.id.sl_auto);
				sl_probeg=(TextView)v.findViewById(R.id.sl_probeg);
				sl_sum=(TextView)v.findViewById(R.id.sl_sum);
				sl_date=(TextView)v.findViewById(R.id.sl_date);
				sl_rub=(TextView)v.findViewById(R.id.sl_rub);
				sl_km=(TextView)v.findViewById(R.id.sl_km);
				sl_comment=(TextView)v.findViewById(R.id.sl_comment);
				sl_adr=(TextView)v.findViewById(R.id.sl_adr);
				sl_com=(TextView)v.findViewById(R.id.sl_com);
				adr=serv.GetServAdr(poz);	
				lat=serv.GetServLat(poz);
				lon=serv.GetServLon(poz);
				// Cleared first so that, when exactly one of lat and lon is zero, none of the four
				// cases matches and the field stays empty. The four cases are: both coordinates
				// and an address show coordinates then address; coordinates with adr "-" show only
				// coordinates; neither shows txt_geoloc_error; an address alone shows just the
				// address.
				sl_adr.setText("");
				if (lat!=0 & lon!=0 & !adr.equals("-"))
					sl_adr.setText(fileutils.GetSexagesimal(lat, lon, false)+"\n"+adr);
				if (lat!=0 & lon!=0 & adr.equals("-"))
					sl_adr.setText(fileutils.GetSexagesimal(lat, lon, false));
				if (lat==0 & lon==0 & adr.equals("-"))
					sl_adr.setText(getResources().getString(R.string.txt_geoloc_error));
				if (lat==0 & lon==0 & !adr.equals("-"))
					sl_adr.setText(adr);
				sl_rub.setText(StartTab.unit_rub);
				// pref_odo picks which distance label is shown, and odo keeps the same label for
				// the mileage remark built further down.
				if (StartTab.pref_odo){
					sl_km.setText(StartTab.unit_odo);
					odo=StartTab.unit_odo;
				}else{
					sl_km.setText(StartTab.unit_km);
					odo=StartTab.unit_km;
				}
				sl_name.setText(ServArr[poz]);
				// A record whose car name is no longer found in auto is still shown, with
				// txt_notexist appended in brackets.
				if (auto.GetAutoIndexOfName(serv.GetServAuto(poz))>-1)
					sl_auto.setText(serv.GetServAuto(poz));
				else sl_auto.setText(serv.GetServAuto(poz)+" ("+getResources().getString(R.string.txt_notexist)+")");
				sl_probeg.setText(fileutils.clear2count(serv.GetServProbeg(poz).toString(),true));
				sl_sum.setText(fileutils.clear2count(serv.GetServSum(poz).toString(), 2));
				sl_date.setText(serv.GetServDate(poz));
				// With pref_replacesemi each ';' in the comment becomes a line break, so
				// "oil;filter" shows on two lines.
				if (StartTab.pref_replacesemi)
					sl_comment.setText((serv.GetServComment(poz)).replace(";","\n"));
				else sl_comment.setText(serv.GetServComment(poz));
				// comm collects up to two remark lines, mileage first and then days, each joined
				// with "\n" only when something is already before it.
				String comm="";
				String date_serv=serv.GetServDate(poz);
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				SimpleDateFormat sdfS = new SimpleDateFormat("dd.MM.yy");
				String date_today = sdf.format(today);
				Date date_serv_=null;
				// Two date patterns are accepted: isDate stands for dd.MM.yyyy and isDateS for
				// dd.MM.yy. A date matching neither falls back to today, so the day difference
				// becomes 0 and no day remark is added.
				if (fileutils.isDate(date_serv))
					try {date_serv_ = sdf.parse(date_serv);} catch (ParseException e){}
				if (fileutils.isDateS(date_serv))
					try {date_serv_ = sdfS.parse(date_serv);} catch (ParseException e){}
				if (fileutils.isDateS(date_serv)==false & fileutils.isDate(date_serv)==false)
					try {date_serv_ = sdf.parse(date_today);} catch (ParseException e){}
				Date date_today_ = null;
				// Today is formatted and parsed back, which drops its time of day so that both
				// dates start at midnight before the whole-day division below.
				try {date_today_ = sdf.parse(date_today);} catch (ParseException e) { e.printStackTrace();}
				// For example, a service dated
				// ten days after today gives d1 - d2 = 10, and one dated three days before gives
				// -3.
				long d1 = date_serv_.getTime() / DateUtils.DAY_IN_MILLIS;
				long d2 = date_today_.getTime() / DateUtils.DAY_IN_MILLIS;
				raznica_date = (int) (d1 - d2);
				// Plural form for the signed day count; the negative case below picks it again
				// from the absolute value.
				day_form=fileutils.PluralForm(raznica_date,getResources().getString(R.string.txt_day_form));
				// The mileage remark is built only for cars still listed in auto; the car's index
				// is passed to db.SetAutoMain before probeg_auto is read from
				// GetProbeg(GetCount()).
				if (auto.GetAutoIndexOfName(serv.GetServAuto(poz))!=-1){
					db.SetAutoMain(auto.GetAutoIndexOfName(serv.GetServAuto(poz)),getApplicationContext());
					Float probeg_auto= db.GetProbeg(db.GetCount());
					Float probeg_serv= serv.GetServProbeg(poz);
					// A stored mileage of 0, which is what a blank mileage field is saved as,
					// produces no mileage remark.
					if (probeg_serv!=0){
						// Example: a service at 60000 with the car at 58500 gives 1500, shown with
						// txt_nastupit. A service at 58000 gives -500, shown as "500" with
						// txt_nastupilo and txt_nazad. Equal values give no remark.
						float raznica=probeg_serv-probeg_auto;
						if (raznica>0){
							if (!comm.equals("")) comm+="\n";
							comm+=getResources().getString(R.string.txt_sobytie)+" "+
									getResources().getString(R.string.txt_nastupit)+": "+fileutils.clear2count(Float.toString(raznica), true)+" "+odo;}
						if (raznica<0){
							String str=fileutils.clear2count(Float.toString(raznica), true);
							// Drops the leading character of the formatted negative number, its
							// minus sign, so only the size of the gap is shown before txt_nazad.
							str=str.substring(1);
							if (!comm.equals("")) comm+="\n";
							comm+=getResources().getString(R.string.txt_sobytie)+" "+
									getResources().getString(R.string.txt_nastupilo)+": "+str+" "+odo+" "+
									getResources().getString(R.string.txt_nazad);}
						}
					}	
				// Same pattern for days: a record 10 days ahead gives txt_nastupit with 10, and a
				// difference of 0 adds nothing.
				if (raznica_date>0){
					if (!comm.equals("")) comm+="\n";
					comm+=getResources().getString(R.string.txt_sobytie)+" "+
							getResources().getString(R.string.txt_nastupit)+": "+fileutils.clear2count(raznica_date.toString(), true)+" "+day_form;
				}
				if (raznica_date<0){
					String str=fileutils.clear2count(raznica_date.toString(), true);
					str=str.substring(1);
					// For -3, str is "3", so the plural form is chosen for 3 rather than -3.
					day_form=fileutils.PluralForm(Integer.parseInt(str),getResources().getString(R.string.txt_day_form));
					if (!comm.equals("")) comm+="\n";
					comm+=getResources().getString(R.string.txt_sobytie)+" "+
							getResources().getString(R.string.txt_nastupilo)+": "+str+" "+day_form+" "+
							getResources().getString(R.string.txt_nazad);}
				sl_com.setText(comm);
			}
			logutils.log("ServTab.ServAdapter.GetView stop");
			return v;
		}
	}
	
	String lang;
	ServAdapter ServAdapter;
	ListView ServLV;
	/**
	 * ServLVPoz is the record index (not the list position) of the row last tapped, or -1 for
	 * none, and edit, delete, move and the context menu all act on it. satcount holds the
	 * satellite count from the latest GPS status event.
	 */
	Integer ServLVPoz,satcount=0;
	/**
	 * The FiltrListMenu field is the clickable header that opens the filter chooser method of the
	 * same name.
	 */
	RelativeLayout ServMenu,FiltrListMenu;
	/**
	 * True while ServMenu is shown; it also decides whether the list carries list_foother.
	 */
	Boolean MenuVsb;
	/**
	 * Created on the UI thread in onCreate, so worker threads can post -1 and 0 to it to open and
	 * close the progress dialog.
	 */
	Handler updateGridHandler;
	/**
	 * Record names from serv.GetServList, with filtered-out entries overwritten by "hide", or the
	 * single entry "clear" when there are no records.
	 */
	String[] ServArr;
	View list_foother;
	/**
	 * Indices of the records that passed the filter, in list order; this is the mapping from list
	 * positions to records.
	 */
	ArrayList<Integer> ServFiltr;
	/**
	 * Active filters for car name, free text and service name; "-" means that filter is off.
	 */
	String filtr_auto,filtr_edit,filtr_serv;
	TextView sl_name;
	ProgressDialog dialog1;
	Locale locale;
	/**
	 * Coordinates and address of the record being edited in ServRename; the dialog's buttons
	 * change them and its OK button saves them. Zero coordinates and adr "-" mean not set.
	 */
	Double lon,lat;
	String adr;
	/**
	 * Index of the car chosen in the ServRename spinner, turned into a car name when OK is
	 * pressed.
	 */
	Integer spinnerPoz;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		logutils.log("ServTab.onCreate start");
        setContentView(R.layout.serv);
		// The language from pref_lang, or the system language when the value is "default", is set
		// both as the JVM default locale and on the resources configuration before any string is
		// loaded. onResume repeats this, so a change made in Pref takes effect on return.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lang=sp.getString("pref_lang", "default");
		if (lang.equals("default"))
			lang=getResources().getConfiguration().locale.getLanguage();
		locale=new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration(); 
		config.locale=locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		sl_name=(TextView)findViewById(R.id.sl_name);
		FiltrListMenu = (RelativeLayout) findViewById(R.id.sl_rl);
		FiltrListMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FiltrListMenu();
			}
		}); 
		ServLV=(ListView)findViewById(R.id.ServLV);
		// The context menu opens on a long press; the long-click listener set in ServList stores
		// ServLVPoz first and returns false, so the menu still appears.
		registerForContextMenu(ServLV);
		// Inflated once and kept, so the add and remove calls for the footer always refer to the
		// same view.
		list_foother=LayoutInflater.from(this).inflate(R.layout.list_foother, null);
		ServMenu=(RelativeLayout)findViewById(R.id.ServMenu);
		Button serv_add_btn = (Button) findViewById(R.id.serv_add_btn);
		serv_add_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// A new record gets index serv.GetCount()+1, and nov=true makes ServRename start
				// blank and pass that index to serv.SetCount on save.
				ServRename(serv.GetCount()+1, true);
			}
		}); 
		Button menu_btn=(Button)findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// Toggles StartTab's tab bar between VISIBLE and GONE.
				if (StartTab.tabbar.getVisibility()!=View.VISIBLE){
					StartTab.tabbar.setVisibility(View.VISIBLE);
				} else StartTab.tabbar.setVisibility(View.GONE);
			}
		});
		Button serv_edit_btn = (Button) findViewById(R.id.serv_edit_btn);
		serv_edit_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// A negative ServLVPoz means nothing is selected, so an error dialog is shown
				// instead.
				if (ServLVPoz>=0)
					ServRename(ServLVPoz, false);
				else fileutils.InfoDialog(
						ServTab.this, 
						getResources().getString(R.string.error),
						getResources().getString(R.string.error_not_select), 
						false);
			}
		});
		Button serv_del_btn = (Button) findViewById(R.id.serv_del_btn);
		serv_del_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if (ServLVPoz>=0)
					ServDelete(ServLVPoz);
				else fileutils.InfoDialog(
						ServTab.this, 
						getResources().getString(R.string.error),
						getResources().getString(R.string.error_not_select), 
						false);
			}
		});
		Button serv_pref_btn = (Button) findViewById(R.id.serv_pref_btn);
		serv_pref_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				Intent in = new Intent(getApplicationContext(), Pref.class); 
				startActivity(in);
			}
		});
		Button serv_up_btn = (Button) findViewById(R.id.serv_up_btn);
		serv_up_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if (ServLVPoz>=0){
				// temp>0 keeps the first record from moving up. StayListPoz then rebuilds the list
				// at the same scroll position, which also resets the selection to -1, and export
				// and backup follow when their preferences are on.
				int temp=ServLVPoz;
				if (temp>0){
						serv.ServUp(temp, getApplicationContext());
						StayListPoz();
						if (StartTab.pref_autoexp) ExportTO();
						if (StartTab.pref_autobkp) BkpTO();	  
				}
			} else fileutils.InfoDialog(
					ServTab.this, 
					getResources().getString(R.string.error),
					getResources().getString(R.string.error_not_select), 
					false);
			}
		});
		Button serv_down_btn = (Button) findViewById(R.id.serv_down_btn);
		serv_down_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				if (ServLVPoz>=0){
				int temp=ServLVPoz;
				// Moving down is only tried while temp is below serv.GetCount().
				if (temp<serv.GetCount()){
						serv.ServDown(temp, getApplicationContext());
						StayListPoz();
						if (StartTab.pref_autoexp) ExportTO();
						if (StartTab.pref_autobkp) BkpTO();  
				}
			} else fileutils.InfoDialog(
					ServTab.this, 
					getResources().getString(R.string.error),
					getResources().getString(R.string.error_not_select), 
					false);
			}
		});
		updateGridHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			// Code -1 opens an indeterminate progress dialog and any code of 0 or more closes
    			// it; a non-negative code must only arrive after a -1 has set dialog1.
    			if(msg.what==-1)
    				dialog1=ProgressDialog.show(ServTab.this, "", getResources().getString(R.string.wait), true);
    			if (msg.what>=0) dialog1.cancel();
    			super.handleMessage(msg);   		
    		}
    	};
		
    }
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Items from this menu are handled in onContextItemSelected.
		getMenuInflater().inflate(R.menu.serv_context, menu);
		
	}
    
    @SuppressLint("SimpleDateFormat")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		Integer TempPoz;
		
		// Most items act on ServLVPoz; items guarded by ServArr[0] equal to "clear" do nothing
		// when there are no records.
		switch (item.getItemId()) {
		case R.id.sm_edit: 
			if (!ServArr[0].equals("clear"))
				ServRename(ServLVPoz,false);
			break;
		case R.id.sm_add: 
			ServRename(serv.GetCount()+1, true);
			break;
			
		case R.id.sm_delete:
			if (!ServArr[0].equals("clear"))
				ServDelete(ServLVPoz);
			break;
		case R.id.sm_moveup:    
				// Moves the record, rebuilds the list and selects its new position, so record 4
				// moves to 3 and list position 3 is selected.
				TempPoz=ServLVPoz;
			if (TempPoz>0){
				serv.ServUp(TempPoz, getApplicationContext());
				ServList();
				ServLV.setSelection(TempPoz-1);
				if (StartTab.pref_autoexp) ExportTO();
				if (StartTab.pref_autobkp) BkpTO();
			}
			break;
		case R.id.sm_movedown:    
				TempPoz=ServLVPoz;
			if (TempPoz<serv.GetCount()){
				serv.ServDown(TempPoz, getApplicationContext());
				ServList();
				ServLV.setSelection(TempPoz+1);
				if (StartTab.pref_autoexp) ExportTO();
				if (StartTab.pref_autobkp) BkpTO();
			}
			break;
		case R.id.sm_export:
			if (!ServArr[0].equals("clear"))
				ExportDialog();
			break;
		case R.id.sm_delete_all:
			if (!ServArr[0].equals("clear"))
				ServDeleteAll();
			break;
		case R.id.sm_go_map:
			if (!ServArr[0].equals("clear")){
				Integer lat,lon;
				// Coordinates go to the map as integer microdegrees, so 55.751244 becomes
				// 55751244. Both must be non-zero, otherwise txt_location_error is shown.
				lat=(int)(serv.GetServLat(ServLVPoz)*1E6);
				lon=(int)(serv.GetServLon(ServLVPoz)*1E6);
				if (lat!=0 & lon!=0){
					auto.SetGPSStatus(false);
					// The map center is passed as "lat,lon,0", and GPS tracking is switched off
					// before StartTab's handler gets code 9.
					auto.SetMapCenter(lat.toString()+","+lon.toString()+",0");
					StartTab.self.updateGridHandler.sendEmptyMessage(9);
				} else fileutils.InfoDialog(
						ServTab.this, 
						getResources().getString(R.string.error),
						getResources().getString(R.string.txt_location_error), 
						false);
			}
			break;
		case R.id.sm_set_map:
			if (!ServArr[0].equals("clear")){
				Integer lat,lon;
				lat=(int)(serv.GetServLat(ServLVPoz)*1E6);
				lon=(int)(serv.GetServLon(ServLVPoz)*1E6);
				if (lat!=0 & lon!=0)
					auto.SetMapCenter(lat.toString()+","+lon.toString()+",0");
				// Action "service" and ActInd mark the record the map works on; onResume checks
				// this pair, scrolls to ActInd and resets them to "-" and -1. The center moves
				// only when coordinates exist.
				auto.SetAction("service");
				auto.SetActInd(ServLVPoz);
				auto.SetGPSStatus(false);
				StartTab.self.updateGridHandler.sendEmptyMessage(9);
			}
			break;
		default: break;
		}
	
		return true;
	}
	
	public void ServList(){
		
		String auto_name;
		Float filtr_sum=0f;
		Integer filtr_kolvo=0;
		// The selection is reset because list positions change with the rebuild.
		ServLVPoz=-1;
		ServFiltr=new ArrayList<Integer>();
		ServArr=serv.GetServList();

			if(ServArr.length!=0){
				for (int i=0; i<ServArr.length; i++){
					auto_name=serv.GetServAuto(i);	
					// A record is hidden when a car filter is set and its car differs, or when a
					// service filter is set and its name differs.
					if (!auto_name.equals(filtr_auto) & !filtr_auto.equals("-")) ServArr[i]="hide";
					if (!serv.GetServName(i).equals(filtr_serv) & !filtr_serv.equals("-")) ServArr[i]="hide";
					// The free-text search runs only when neither the car nor the service filter
					// is set. It is a case-insensitive substring test that always covers the
					// service name, and covers car, address, comment, sum, mileage and date only
					// when their pref_filtr flag is on. For example, filtr_edit "oil" keeps a
					// record named "Oil change".
					if (filtr_auto.equals("-") & filtr_serv.equals("-") & !filtr_edit.equals("-")){
						Boolean find=false;
						if (	StartTab.pref_filtr_auto & (auto_name.toLowerCase().indexOf(filtr_edit.toLowerCase())>=0) |
								(serv.GetServName(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0)| 
								(StartTab.pref_filtr_loc & (serv.GetServAdr(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0))|
								(StartTab.pref_filtr_comment & (serv.GetServComment(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0))| 
								(StartTab.pref_filtr_sum & (serv.GetServSum(i).toString().toLowerCase().indexOf(filtr_edit.toLowerCase())>=0))| 
								(StartTab.pref_filtr_probeg & (serv.GetServProbeg(i).toString().toLowerCase().indexOf(filtr_edit.toLowerCase())>=0))| 
								(StartTab.pref_filtr_date & (serv.GetServDate(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0))	) find=true;
						if (!find) ServArr[i]="hide";
					}
					// Each visible record adds to the count and the sum, and its index goes to
					// ServFiltr.
					if (!ServArr[i].equals("hide")){
						filtr_sum+=serv.GetServSum(i);
						filtr_kolvo+=1;
						ServFiltr.add(i);
					}
				}
				// With pref_info_show, the count and total go to StartTab's handler as message -3
				// carrying the text.
				if (StartTab.pref_info_show){
					String msg=getResources().getString(R.string.txt_kolvo)+": "+filtr_kolvo.toString()+"\n"+
							getResources().getString(R.string.txt_sum)+": "+fileutils.clear2count(filtr_sum.toString(),2)+" "+StartTab.unit_rub;
					android.os.Message message = StartTab.self.updateGridHandler.obtainMessage(-3,msg);
					StartTab.self.updateGridHandler.sendMessage(message);
				}
			}else {
				// An empty record set becomes the single "clear" row, so the adapter still shows
				// one placeholder and the guards elsewhere can test ServArr[0].
				ServArr=new String[1];
				ServArr[0]="clear";
				ServFiltr.add(0);
			}
			ServAdapter=new ServAdapter(this);
			// The footer is attached before setAdapter because older ListView versions accept
			// footers only before an adapter is set; getFooterViewsCount stops a second copy on
			// later rebuilds, and the footer is dropped again when the menu is hidden.
			if (ServLV.getFooterViewsCount()==0)
				ServLV.addFooterView(list_foother, null, false);
			ServLV.setAdapter(ServAdapter);
			if (MenuVsb==false)
				ServLV.removeFooterView(list_foother);
			// Scrolls to the end of the list; callers that want another position call setSelection
			// afterwards, as StayListPoz does.
			ServLV.setSelection(serv.GetCount());
			ServLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// Taps on the "clear" placeholder leave ServLVPoz at -1.
					if (!ServArr[0].equals("clear")){
						v.setSelected(true);
						ServLVPoz=ServFiltr.get(position);
					}
				}
			});
			ServLV.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					if (!ServArr[0].equals("clear")){
						arg1.setSelected(true);
						ServLVPoz=ServFiltr.get(position);
					}
					// Returning false lets the long press go on to the context menu registered in
					// onCreate.
					return false;
				}
			});
			
		}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		 
		int vrem;
		// Volume keys scroll the list by one row from the first visible row: volume up moves up
		// and volume down moves down.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				vrem=ServLV.getFirstVisiblePosition();
				ServLV.setSelection(vrem-1);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				vrem=ServLV.getFirstVisiblePosition();
				ServLV.setSelection(vrem+1);
				return true;
 
			default:
				break;
			}
		}
		
		// The key-up of both volume keys is consumed as well, so neither half of the press reaches
		// super and the system volume handling.
		if (event.getAction() == KeyEvent.ACTION_UP && 
				(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			    return true;
			}
		
		return super.dispatchKeyEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean res=true;
		// The menu key toggles the button bar, and back closes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ShowMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK){
			 finish();		 	  
		     } else res=super.onKeyDown(keyCode, event);
		return res;
	}
	
	public void ShowMenu(){
		// Hiding the menu removes the footer and showing it adds the footer back, so the footer
		// stays in step with MenuVsb; the selection is cleared either way.
		if (MenuVsb){
			ServMenu.setVisibility(View.INVISIBLE);
			ServLV.removeFooterView(list_foother);
			MenuVsb=false;			
		}else{
			ServMenu.setVisibility(View.VISIBLE);
			ServLV.addFooterView(list_foother, null, false);
			MenuVsb=true;}
		ServLVPoz=-1;
	}
	@Override
	protected void onPause() {
		super.onPause();
		logutils.log("ServTab.onPause start");
		// Filters and menu state are stored in auto so onResume can restore them, and GPS updates
		// that ServRename may have started are removed.
		auto.SetFiltrAutoServ(filtr_auto);
		auto.SetFiltrEditServ(filtr_edit);
		auto.SetFiltrServServ(filtr_serv);
		auto.SetMenuStatus(MenuVsb);
		StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
		auto.SetTab(4);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logutils.log("ServTab.onResume start");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lang=sp.getString("pref_lang", "default");
		if (lang.equals("default"))
			lang=getResources().getConfiguration().locale.getLanguage();
		locale=new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration(); 
		config.locale=locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Filters must be read here before ServList runs, because the rebuild uses them.
		MenuVsb=auto.GetMenuStatus();
		if (MenuVsb)ServMenu.setVisibility(View.VISIBLE);
		else ServMenu.setVisibility(View.INVISIBLE);
		filtr_serv=auto.GetFiltrServServ();
		filtr_auto=auto.GetFiltrAutoServ();
		filtr_edit=auto.GetFiltrEditServ();
		// When several filters are set, the last matching line wins in the header: service name
		// over car over free text.
		if (!filtr_edit.equals("-")) sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_edit);
		if (!filtr_auto.equals("-")) sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_auto);
		if (!filtr_serv.equals("-")) sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_serv);
		if (filtr_auto.equals("-") & filtr_edit.equals("-") & filtr_serv.equals("-")) sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+getResources().getString(R.string.txt_filtr_all));
		ServList();
		// A pending "service" action from the map scrolls to its record once and is then cleared.
		if (auto.GetAction().equals("service")){
			ServLV.setSelection(auto.GetActInd());
			auto.SetAction("-");
			auto.SetActInd(-1);			
		}	
	}

	/**
	 * Opens the add or edit dialog for record ind, where nov is true for a new record; every
	 * listener below shares the dialog's views and the lat, lon and adr fields.
	 */
	public void ServRename(int ind, Boolean nov){
		
		// Reset here; the car spinner's listener sets it once the spinner's selection is applied.
		spinnerPoz=0;
		Dialog dialog = new Dialog(ServTab.this);
		dialog.setContentView(R.layout.serv_add_dialog);
		if (nov==true)
			dialog.setTitle(getResources().getString(R.string.txt_add));
		else
			dialog.setTitle(getResources().getString(R.string.txt_edit));
		final EditText edit_serv_name=(EditText)dialog.findViewById(R.id.edit_serv_name);
		final EditText edit_serv_probeg=(EditText)dialog.findViewById(R.id.edit_serv_probeg);
		final EditText edit_serv_date=(EditText)dialog.findViewById(R.id.edit_serv_date);
		final EditText edit_serv_sum=(EditText)dialog.findViewById(R.id.edit_serv_sum);
		final EditText edit_serv_comment=(EditText)dialog.findViewById(R.id.edit_serv_comment);
		final LinearLayout ll_sum_plus=(LinearLayout)dialog.findViewById(R.id.ll_sum_plus);
		final EditText edit_sum_plus=(EditText)dialog.findViewById(R.id.edit_sum_plus);
		final CheckBox cb_serv_active=(CheckBox)dialog.findViewById(R.id.cb_serv_active);
		ArrayList<String> itemsserv=new ArrayList<String>();
		// The blank first entry lets the name spinner start with nothing chosen, and its listener
		// ignores position 0.
		itemsserv.add("");
		itemsserv.addAll(serv.GetServNameList(getApplicationContext()));
		final ArrayAdapter<String> spinnerservadapter;
		spinnerservadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsserv);
		final Spinner spinnerserv=(Spinner)dialog.findViewById(R.id.spinner_serv);
		spinnerservadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerserv.setAdapter(spinnerservadapter);
		spinnerserv.setSelection(0);
		spinnerserv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int position, long arg3) {		
					if (position!=0){
						edit_serv_name.setText(spinnerserv.getItemAtPosition(position).toString());
						// Picking a known service name also fills in the sum last used for it,
						// formatted with two decimals.
						edit_serv_sum.setText(fileutils.clear2count(serv.GetLastSumForServ(spinnerserv.getItemAtPosition(position).toString()).toString(),2));
					}
			}
				
			public void onNothingSelected(AdapterView<?> arg0) {  }
			});
		
		final TextView latlon_text=(TextView)dialog.findViewById(R.id.latlon_text);
		final TextView adr_text=(TextView)dialog.findViewById(R.id.adr_text);
		final Button fa_adr_btn=(Button)dialog.findViewById(R.id.fa_adr_btn);
		lon=serv.GetServLon(ind);
		lat=serv.GetServLat(ind);
		latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
		adr=serv.GetServAdr(ind);
		adr_text.setText(adr);
		final Button fa_ll_btn=(Button)dialog.findViewById(R.id.fa_ll_btn);
		// plus_selector is shown when coordinates are unset and minus_selector after they are set,
		// so a tap either captures or clears them.
		if (lon==0&lat==0)
			fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
		fa_ll_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (lon==0&lat==0){
					// StartTab.longi and lati are taken only when both are non-zero; a new
					// position also resets the address to "-" because the old one no longer
					// matches.
					if (StartTab.longi!=0&StartTab.lati!=0){
						lon=StartTab.longi;
						lat=StartTab.lati;
						adr="-";
						adr_text.setText("-");
						fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
						latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
						fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));	
					} else fileutils.InfoDialog(
							ServTab.this, 
							getResources().getString(R.string.error),
							getResources().getString(R.string.txt_location_error), 
							false);
				} else {
					lon=0.0;
					lat=0.0;
					latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
					fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
				}
			}
		});
		if(adr.equals("-"))
			fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
		fa_adr_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (adr.equals("-")){
					if (lon!=0&lat!=0){
						// Looking up an address needs coordinates; an empty result from
						// getUserLocation shows txt_geoloc_error and leaves adr at "-".
						String geoloc=fileutils.getUserLocation(lat,lon,getApplicationContext());
						if (!geoloc.equals("")){
							adr=geoloc;
							adr_text.setText(geoloc);
							fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));
						}
						else fileutils.InfoDialog(
								ServTab.this, 
								getResources().getString(R.string.error),
								getResources().getString(R.string.txt_geoloc_error), 
								false);
					} else fileutils.InfoDialog(
							ServTab.this, 
							getResources().getString(R.string.error),
							getResources().getString(R.string.txt_location_error), 
							false);				
					} else {
					adr="-";
					adr_text.setText("-");
					fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
					}
			}
		});
		final Button sat_btn=(Button)dialog.findViewById(R.id.sat_btn);
		sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
		final LinearLayout latlon_ll=(LinearLayout)dialog.findViewById(R.id.latlon_ll);
		final LinearLayout adr_ll=(LinearLayout)dialog.findViewById(R.id.adr_ll);
		// The location rows start hidden. Tapping geo_rl shows them and starts GPS updates, and
		// tapping again hides them and stops the updates.
		latlon_ll.setVisibility(View.GONE);
		adr_ll.setVisibility(View.GONE);
		RelativeLayout geo_rl=(RelativeLayout)dialog.findViewById(R.id.geo_rl);
		geo_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (latlon_ll.getVisibility()!=View.VISIBLE){
					latlon_ll.setVisibility(View.VISIBLE);
					adr_ll.setVisibility(View.VISIBLE);
					StartTab.mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,StartTab.mlocListener);
				} else {
					latlon_ll.setVisibility(View.GONE);
					adr_ll.setVisibility(View.GONE);
					StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
				}
				sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
			}
		});
		// Sets sat_btn's icon from the satellite count reported with each status event.
		final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener(){

			@Override
			public void onGpsStatusChanged(int event) {
				// Satellites are counted in pairs: 0,
				// 1–2, 3–4 and so on up to 9–10, then more than 10, each pair with its own icon.
				if (event==GpsStatus.GPS_EVENT_SATELLITE_STATUS){
					// Passing null lets getGpsStatus create a new GpsStatus, and a null result
					// skips the update.
					GpsStatus gpsStatus = StartTab.mlocManager.getGpsStatus(null);
					if(gpsStatus != null) {
						Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
						Iterator<GpsSatellite> sat = satellites.iterator();
						satcount=0;
						while (sat.hasNext()) {
							GpsSatellite satellit = sat.next();
							satcount++;
							logutils.log("ServTab.ServRename.onGpsStatusChenged satellite-"+satcount.toString()+
									": "+satellit.getPrn()+";"+
									satellit.usedInFix()+";"+
									satellit.getSnr()+";"+
									satellit.getAzimuth()+";"+
									satellit.getElevation());
							}
						// For example, 5 satellites select sat_3_selector and 11 select
						// sat_6_selector.
						if (satcount<=0) sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
						if (satcount>0 & satcount<=2) sat_btn.setBackgroundResource(R.drawable.sat_1_selector);
						if (satcount>2 & satcount<=4) sat_btn.setBackgroundResource(R.drawable.sat_2_selector);
						if (satcount>4 & satcount<=6) sat_btn.setBackgroundResource(R.drawable.sat_3_selector);
						if (satcount>6 & satcount<=8) sat_btn.setBackgroundResource(R.drawable.sat_4_selector);
						if (satcount>8 & satcount<=10) sat_btn.setBackgroundResource(R.drawable.sat_5_selector);
						if (satcount>10) sat_btn.setBackgroundResource(R.drawable.sat_6_selector);
					}
				}
				}
			};
		StartTab.mlocManager.addGpsStatusListener(gpsStatusListener);
		final Button btn_sum_plus=(Button)dialog.findViewById(R.id.btn_sum_plus);
		final Button btn_sum_plus_ok=(Button)dialog.findViewById(R.id.btn_sum_plus_ok);
		ll_sum_plus.setVisibility(View.GONE);
		edit_serv_comment.setText(serv.GetServComment(ind));
		cb_serv_active.setChecked(serv.GetServActive(ind));
		// A new record starts with today's date and an empty name and sum; an edit loads the
		// stored name, sum and date.
		if (nov==true)
			edit_serv_date.setText(fileutils.GetFormattedDate(new Date(),false));
		else{
			edit_serv_name.setText(serv.GetServName(ind));
			edit_serv_sum.setText(fileutils.clear2count(serv.GetServSum(ind).toString(), 2));
			edit_serv_date.setText(serv.GetServDate(ind));
			}
		final Button btn_ok=(Button)dialog.findViewById(R.id.rad_ok);
		final Button btn_cancel=(Button)dialog.findViewById(R.id.rad_cancel);
		Button rad_calend=(Button)dialog.findViewById(R.id.rad_calend);
		rad_calend.setOnClickListener(new OnClickListener() {
			// Date picker callback, where monthOfYear is zero-based, so day 5 and monthOfYear 2
			// give "05.03." followed by the year, which matches dd.MM.yyyy.
			DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
				String d, m, y;
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {					
						d=""+dayOfMonth;
						if (d.length()==1) d="0"+d;
						m=""+(monthOfYear+1);
						if (m.length()==1) m="0"+m;
						y=""+year;								
					edit_serv_date.setText(d+"."+m+"."+y);
				}
			};
			@Override
			public void onClick(View v) {
				String temp=edit_serv_date.getText().toString();
				// The picker opens on the date in the field, or on today when the field does not
				// hold a dd.MM.yyyy date.
				if (!fileutils.isDate(temp)) temp=fileutils.GetFormattedDate(new Date(),false);
				DatePickerDialog pickerDialog = new DatePickerDialog(ServTab.this, myCallBack, fileutils.YearN(temp), fileutils.MonthN(temp), fileutils.DayN(temp));
				pickerDialog.show(); 
			}
			
		});
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,auto.GetAutoList(getApplicationContext()));
        Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner_auto_list);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter1);
		// An edit preselects the record's car, and a new record preselects auto.GetLastAuto().
		if (nov==false)
			spinner.setSelection(auto.GetAutoIndexOfName(serv.GetServAuto(ind)));
		else spinner.setSelection(auto.GetLastAuto());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
					spinnerPoz=position;
					// Each car selection calls db.SetAutoMain with the position; a new record then
					// takes its mileage from GetProbeg(GetCount()), while an edit keeps the stored
					// mileage.
					db.SetAutoMain(position,getApplicationContext());
					if (nov)
						edit_serv_probeg.setText(fileutils.clear2count(db.GetProbeg(db.GetCount()).toString(),true));
					else edit_serv_probeg.setText(fileutils.clear2count(serv.GetServProbeg(ind).toString(),true));
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		btn_sum_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the add-to-sum row; showing it empties its field and moves focus there.
				if (ll_sum_plus.getVisibility()!=View.VISIBLE){
					ll_sum_plus.setVisibility(View.VISIBLE);
					edit_sum_plus.setText("");
					edit_sum_plus.requestFocus();
					}
				else {
					ll_sum_plus.setVisibility(View.GONE);
					edit_serv_sum.requestFocus();
				}
			}
		});
		// Обработчик на нажатие кнопки ОК - прибавление к сумме
		btn_sum_plus_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// An empty addend only closes the row. Otherwise an empty sum counts as 0 and the
				// addend is added, so "1200" plus "350" gives 1550, formatted with two decimals;
				// both fields must hold text that Float.parseFloat accepts.
				if (!(edit_sum_plus.getText().toString()).equals("")){
					if (edit_serv_sum.getText().toString().equals("")) edit_serv_sum.setText("0");
					Float temp=Float.parseFloat(edit_serv_sum.getText().toString());
						temp+=Float.parseFloat(edit_sum_plus.getText().toString());
				edit_serv_sum.setText(fileutils.clear2count(temp.toString(),2));
					}
				ll_sum_plus.setVisibility(View.GONE);
				edit_serv_sum.requestFocus();
				}
		});
		// However the dialog closes, by OK, cancel or back, the GPS updates and the satellite
		// listener registered above are removed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
				StartTab.mlocManager.removeGpsStatusListener(gpsStatusListener);
				}
			});
		dialog.show();
		btn_ok.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Blank fields get defaults before parsing: the name becomes "-", and the sum
					// and mileage become "0".
					if (edit_serv_name.getText().toString().equals("")) edit_serv_name.setText("-");
					if (edit_serv_sum.getText().toString().equals("")) edit_serv_sum.setText("0");
					if (edit_serv_probeg.getText().toString().equals("")) edit_serv_probeg.setText("0");
					serv.SetServ(ind, //id
										  auto.GetAutoName(spinnerPoz), //auto
										  edit_serv_name.getText().toString(), //name
										  Float.parseFloat(edit_serv_probeg.getText().toString()), //probeg
										  edit_serv_date.getText().toString(), //date
										  Float.parseFloat(edit_serv_sum.getText().toString()), //sum
										  edit_serv_comment.getText().toString(), //comment
										  cb_serv_active.isChecked(), //active
										  lat,
										  lon,
										  adr
										  );
					
					// After an add, all filters are cleared so the new record is visible, and
					// serv.SetCount receives ind.
					if (nov){
						filtr_auto = "-";
						filtr_serv = "-";
						filtr_edit = "-";
						sl_name.setText(getResources().getString(R.string.txt_filtr) + ": "+ getResources().getString(R.string.txt_filtr_all));
						serv.SetCount(ind);								
					}
					if (StartTab.pref_autoexp) ExportTO();
					if (StartTab.pref_autobkp) BkpTO();
					ServList();
					ServLV.setSelection(ind);
					dialog.cancel();
			}			
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
	}
	
	public void ServDelete(int ind){
		
		Dialog dialog = new Dialog(ServTab.this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		// The confirmation text names the record before DelServ removes it.
		d_text.setText(getResources().getString(R.string.txt_serv_delete_confirm)+": "+serv.GetServName(ind));
		final Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
		final Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					serv.DelServ(ind);
				if (StartTab.pref_autoexp) ExportTO();
				if (StartTab.pref_autobkp) BkpTO();
				// StayListPoz rebuilds the list without the record and keeps the scroll position.
				StayListPoz();
				dialog.cancel();		
			}			
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				// Cancel also rebuilds the list, which clears the selection.
				ServList();
			}
		});
		
	}

	/**
	 * Deletes every record after confirmation; unlike a single delete, no automatic export or
	 * backup follows.
	 */
	public void ServDeleteAll(){
		
		Dialog dialog = new Dialog(ServTab.this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_serv_delete_all_confirm));
		final Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
		final Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				serv.DelAll();
				ServList();
				dialog.cancel();		
			}			
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				ServList();
			}
		});
		
	}
	public void ExportTO(){
		// The progress dialog opens on the UI thread before the worker starts, and the worker's
		// message 0 closes it.
		updateGridHandler.sendEmptyMessage(-1);
		Thread thread = new Thread()
		{ @Override
			  public void run() 
				  { 
					// The file is named "(service) " plus the formatted current date plus "
					// automatic export.csv" under StartTab.mPath; this call passes no index list,
					// unlike the one in ExportDialog.
					String filename = StartTab.mPath.toString()+"/"+"(service) "+ fileutils.GetFormattedDate(new Date(),true) +" automatic export"+ ".csv";
					fileutils.ExportServToFile(filename,ServTab.this);
					updateGridHandler.sendEmptyMessage(0);
					} 
		  }; 
		thread.start();	
	}
	
	public void BkpTO(){
		// The backup runs on its own thread without a progress dialog.
		Thread thread = new Thread()
		{ @Override
			  public void run() 
				  { 
					fileutils.AutoBkp(ServTab.this);
				  } 
		  }; 
		thread.start();
	}

	public void ExportDialog(){
		Dialog dialog = new Dialog(ServTab.this);
		dialog.setContentView(R.layout.arhiv_export_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_save));
		EditText arhiv_file_name_d=(EditText)dialog.findViewById(R.id.arhiv_file_name_d);
		// The default file name is "(service)", then each active filter, then the current date.
		String name="(service)";
		if (!filtr_auto.equals("-")) name+=" "+filtr_auto;
		if (!filtr_edit.equals("-")) name+=" "+filtr_edit;
		if (!filtr_serv.equals("-")) name+=" "+filtr_serv;
		name+=" "+fileutils.GetFormattedDate(new Date(),true);
		arhiv_file_name_d.setText(name);
		final String fname=name;
		final  Button btn_ok=(Button)dialog.findViewById(R.id.som_ok);
		final Button btn_cancel=(Button)dialog.findViewById(R.id.som_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateGridHandler.sendEmptyMessage(-1);
				Thread thread = new Thread()
				{ @Override
				  public void run() 
					  { 
						// Uses the edited name, or the default when the field is empty. Only the
						// records in ServFiltr are written, so the file matches the filtered list.
						String filename = fname;
						if (!arhiv_file_name_d.getText().toString().equals(""))
							filename=arhiv_file_name_d.getText().toString();
						fileutils.ExportServToFile(ServFiltr,
								StartTab.mPath.toString()+"/"+filename+".csv",ServTab.this);
						updateGridHandler.sendEmptyMessage(0);
						} 
			  }; 
			thread.start();
			// The dialog closes at once, and progress is shown through updateGridHandler.
			dialog.cancel();		
			}			
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
	}

	public void FiltrListMenu(){
		// Item 0 shows everything and item 1 opens the free-text filter. Then come one "txt_auto:
		// name" entry for each car index from 0 to auto.GetCount() inclusive, and one
		// "txt_servname: name" entry for each service name.
		ArrayList<String> items=new ArrayList<String>();
		items.add(getResources().getString(R.string.txt_filtr_all));
		items.add(getResources().getString(R.string.txt_filtr_edit));
		Integer i=0;
		while (i<=auto.GetCount()){
			items.add(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(i));
			i++;
		}
		ArrayList<String> itemsserv=serv.GetServNameList(getApplicationContext());
		i=0;
		while (i<itemsserv.size()){
			items.add(getResources().getString(R.string.txt_servname)+": "+itemsserv.get(i));
			i++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		final Dialog dialog = new Dialog(ServTab.this);
		dialog.setContentView(R.layout.lv);
		dialog.setTitle(getResources().getString(R.string.txt_filtr));
		final ListView list_filtr = (ListView)dialog.findViewById(R.id.lv);
		list_filtr.setAdapter(adapter);
		dialog.show();
		list_filtr.setTextFilterEnabled(true);
		list_filtr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,View v, int position, long id) {
				// Every choice first clears all three filters, so a choice here leaves at most one
				// filter set.
				filtr_auto="-";
				filtr_serv="-";
				filtr_edit="-";
				String filtr = list_filtr.getItemAtPosition(position).toString();
				if (position==1)
				{ final Dialog dialog1 = new Dialog(dialog.getContext());
						dialog1.setContentView(R.layout.filter_dialog);
						dialog1.setTitle(getResources().getString(R.string.txt_filtr_edit));
						final EditText fd_edit=(EditText)dialog1.findViewById(R.id.fd_edit);
						final Button btn_ok=(Button)dialog1.findViewById(R.id.fd_ok);
						final Button btn_cancel=(Button)dialog1.findViewById(R.id.fd_cancel);
						dialog1.show();
						btn_ok.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// An empty string, "-" or a single space all mean no text filter.
								if (fd_edit.getText().toString().equals("") | fd_edit.getText().toString().equals("-") | fd_edit.getText().toString().equals(" ")){
									filtr_edit="-";
									sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+getResources().getString(R.string.txt_filtr_all));							
								}else {
									filtr_edit=fd_edit.getText().toString();
									sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_edit);
								}
								dialog1.cancel();
								ServList();
							}			
						});
						btn_cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Cancel returns to the filter list.
								dialog1.cancel();
								FiltrListMenu();
							}
						});
				}
				if (position>1){
					// The item's prefix decides the kind of filter, and the text after ": " is the
					// name, so "<txt_auto>: Sedan" yields "Sedan".
					if (filtr.indexOf(getResources().getString(R.string.txt_auto))==0){
						filtr=filtr.substring(filtr.indexOf(":")+2);
						filtr_auto=filtr;
					}
					if (filtr.indexOf(getResources().getString(R.string.txt_servname))==0){
						filtr=filtr.substring(filtr.indexOf(":")+2);
						filtr_serv=filtr;
					}
					
				}
				// For position 1 the header shows the item text here, until the text dialog's OK
				// replaces it and rebuilds the list.
				sl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr);
				if (position!=1) ServList();
				dialog.cancel();
			}
		});
	}

	/**
	 * Rebuilds the list while keeping its first visible row, since ServList on its own scrolls to
	 * the end.
	 */
	private void StayListPoz(){
        int poz=ServLV.getFirstVisiblePosition();
        ServList();
        ServLV.setSelection(poz);
	}
}
