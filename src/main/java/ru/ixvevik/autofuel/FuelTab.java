/*
 * Shows one vehicle's fuel log as a scrolling list and lets the user add, edit, insert, reorder,
 * retype, delete, export and locate its rows. FuelList fills FuelArr with each row's flag from db
 * for the vehicle held in auto, and FuelAdapter draws every row directly from db by position. The
 * two entry dialogs write through db, then rebuild the list and call UpdateRashod, which runs
 * db.UpdateRashod on a worker thread while updateGridHandler shows a wait dialog on the UI thread
 * and redraws the rows afterwards. FuelLVPoz carries the chosen row from list clicks to the
 * toolbar buttons and the context menu. lon, lat, adr and the three rank fields are shared state
 * of whichever entry dialog is open.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * onCreate wires the views and buttons once. onResume reapplies the language and menu state and
 * rebuilds the list on every return. onPause hands the menu state back to auto, so the panel looks
 * the same when the activity comes back.
 */
public class FuelTab extends Activity {

	/**
	 * One entry per row, index i matching db row i. Each entry is "true" or "false" from
	 * db.GetFirst(i), or the single placeholder "clear" when the vehicle has no rows. Most row
	 * actions compare FuelArr[0] with "clear" before touching db.
	 */
	String[] FuelArr;
	TextView fl_auto_name;
	/**
	 * Index of the row last clicked or long-clicked, or -1 for none. FuelList and ShowMenu reset
	 * it to -1, so after every rebuild the toolbar buttons show the not-selected error until a row
	 * is tapped again.
	 */
	Integer FuelLVPoz;
	ListView FuelLV;
	RelativeLayout FuelMenu;
	RelativeLayout AutoListMenu;
	FuelAdapter FuelAdapter;
	/**
	 * True while FuelMenu is visible. The list footer is attached only in that state, and
	 * onPause/onResume carry the value through auto.
	 */
	Boolean MenuVsb;
	/**
	 * Footer view inflated once in onCreate, then added to or removed from FuelLV as the menu
	 * panel is shown or hidden.
	 */
	View list_foother;
	/**
	 * Built in onCreate on the UI thread, so messages posted from worker threads are handled
	 * there. Message -1 opens the wait dialog, and any message of 0 or more closes it and redraws.
	 */
	Handler updateGridHandler;
	/**
	 * Wait dialog opened by message -1 and cancelled by the next message of 0 or more.
	 */
	ProgressDialog dialog1;
	/**
	 * Shared by both entry dialogs and their listeners. Coordinates of 0.0 and the address "-" are
	 * the markers for none, and both the row display and the location buttons test for them.
	 */
	Double lon;
	Double lat;
	String adr;
	/**
	 * Number of satellites in the last GPS status event. It only picks the sat_btn icon.
	 */
	Integer satcount;
	String lang;
	Locale locale;
	/**
	 * Ranks 1 to 3 of the cena, zapr and sum fields in Add_Dialog. Rank 1 is the field edited most
	 * recently, and rank 3 is the field that receives db.GetZSC's result.
	 */
	int cena_i;
	int zapr_i;
	int sum_i;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fuel);
		logutils.log("FuelTab.onCreate start");

		fl_auto_name=(TextView)findViewById(R.id.fl_auto_name);
		FuelLV=(ListView)findViewById(R.id.FuelLV);
		// Long-clicks on rows open the fuel_context menu. The long-click listener set in FuelList
		// records the row first.
		registerForContextMenu(FuelLV);
		// pref_lang "default" keeps the device language. The chosen code becomes the default
		// Locale and the resources configuration, so strings loaded afterwards come in that
		// language.
		lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("pref_lang", "default");
		if (lang.equals("default")) {lang = getResources().getConfiguration().locale.getLanguage();}		
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Inflated without a parent because FuelList attaches and detaches it.
		list_foother = LayoutInflater.from(this).inflate(R.layout.list_foother, null);

		FuelMenu=(RelativeLayout)findViewById(R.id.FuelMenu);
		AutoListMenu=(RelativeLayout)findViewById(R.id.fl_rl);
		// Tapping the vehicle header opens the vehicle picker.
		AutoListMenu.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoListMenu();

			}
		});

		Button fuel_add_btn =(Button)findViewById(R.id.fuel_add_btn);
		fuel_add_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick (View v){
				// db.GetCount() returns -1 for an empty log, so the new index GetCount()+1 is 0
				// when empty or 5 after rows 0 to 4. An empty log always starts with a first-type
				// row from Add_Dialog_First.
				if (db.GetCount()==-1) {
					Add_Dialog_First(db.GetCount()+1, true, false);}
				else Add_Dialog(db.GetCount()+1, true, false);
			}});

		Button menu_btn =(Button)findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick (View v){
				// Toggles the tab bar held by StartTab between visible and gone.
				if (StartTab.tabbar.getVisibility()!=View.VISIBLE) {StartTab.tabbar.setVisibility(View.VISIBLE);} 
				else StartTab.tabbar.setVisibility(View.GONE);}
		});

		Button fuel_set_btn =(Button)findViewById(R.id.fuel_set_btn);
		fuel_set_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick (View v){
				// ChengeFuelStatus receives the index as a value, so a later reset of FuelLVPoz
				// does not change which row it flips.
				if (FuelLVPoz>=0) {ChengeFuelStatus(FuelLVPoz);} else 
					fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
							getResources().getString(R.string.error_not_select), false);}
		});

		Button fuel_edit_btn =(Button)findViewById(R.id.fuel_edit_btn);
		fuel_edit_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FuelLVPoz>=0) {
					// The row's first flag picks the dialog: first-type rows only have date,
					// probeg, pokaz, comment and location. nov and ins are false, so OK overwrites
					// the row in place.
					if ( db.GetFirst(FuelLVPoz)) {
						Add_Dialog_First(FuelLVPoz, false, false);} else 
							Add_Dialog(FuelLVPoz, false, false);} else fileutils.InfoDialog(FuelTab.this, 
									getResources().getString(R.string.error), 
									getResources().getString(R.string.error_not_select), false);}
		});

		Button fuel_del_btn =(Button)findViewById(R.id.fuel_del_btn);
		fuel_del_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FuelLVPoz>=0) {FuelDel(FuelLVPoz);} else fileutils.InfoDialog(FuelTab.this, 
						getResources().getString(R.string.error), 
						getResources().getString(R.string.error_not_select), false);}});

		Button Fuel_pref_btn =(Button)findViewById(R.id.Fuel_pref_btn);
		Fuel_pref_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pref runs as its own activity. onResume reads the language again on return.
				Intent in = new Intent(getApplicationContext(),Pref.class);
				startActivity(in);}});

		Button Fuel_up_btn =(Button)findViewById(R.id.Fuel_up_btn);
		Fuel_up_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FuelLVPoz>=0) {
					int temp=FuelLVPoz;
					// Row 0 cannot move up. After the swap, StayListPoz rebuilds the list with the
					// scroll kept, and UpdateRashod recalculates.
					if (temp>0) {
						db.FuelUp(temp, getApplicationContext());
						StayListPoz();
						UpdateRashod();}} else fileutils.InfoDialog(FuelTab.this, 
								getResources().getString(R.string.error), 
								getResources().getString(R.string.error_not_select), false);}});

		Button Fuel_down_btn =(Button)findViewById(R.id.Fuel_down_btn);
		Fuel_down_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FuelLVPoz>=0) {
					int temp=FuelLVPoz;
					// The last row, whose index equals GetCount(), cannot move down.
					if (temp<db.GetCount()) {
						db.FuelDown(temp, getApplicationContext());
						StayListPoz();
						UpdateRashod();}} else fileutils.InfoDialog(FuelTab.this, 
								getResources().getString(R.string.error), 
								getResources().getString(R.string.error_not_select), false);}});

		updateGridHandler=new Handler(){

			public void handleMessage(Message msg) {


				// ProgressDialog.show creates a new dialog on every -1. It is kept in dialog1 so
				// the closing message can cancel it.
				if (msg.what==-1) {

					dialog1=ProgressDialog.show(FuelTab.this, "", getResources().getString(R.string.wait), true);
				}

				// The recalculation is done: the rows show its figures again.
				if (msg.what>=0) {dialog1.cancel(); FuelAdapter.notifyDataSetChanged();}


				super.handleMessage(msg);
			}};
	}

	/**
	 * Every row gets the same menu. The row it acts on comes from FuelLVPoz, which the long-click
	 * stored.
	 */
	public  void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fuel_context, menu);

	}

	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId()){

		case R.id.fm_edit:{
			// Edit reopens the stored row in the dialog that matches its first flag.
			if (!FuelArr[0].equals("clear")) {if ( db.GetFirst(FuelLVPoz)) {
				Add_Dialog_First(FuelLVPoz, false, false);} else Add_Dialog(FuelLVPoz, false, false);} break;}

		case R.id.fm_add_notfirst:{

			// Appends after the last row. As with the Add button, an empty log forces a first-type
			// row.
			if (db.GetCount()==-1) {Add_Dialog_First(db.GetCount()+1, true, false);} else Add_Dialog(db.GetCount()+1, true, false); break;}

		// Always appends a first-type row, even when the log already has rows.
		case R.id.fm_add_first:{ Add_Dialog_First(db.GetCount()+1, true, false); break;}

		// The insert items use FuelLVPoz+1, so the new row lands directly below the selected one:
		// selecting 2 gives index 3. OK then calls db.InsertFuel instead of SetFuel.
		case R.id.fm_insert_notfirst:{if (!FuelArr[0].equals("clear")) Add_Dialog(FuelLVPoz+1, true, true); break;}

		case R.id.fm_insert_first:{if (!FuelArr[0].equals("clear")) Add_Dialog_First(FuelLVPoz+1, true, true); break;}

		case R.id.fm_delete:{if (!FuelArr[0].equals("clear")) FuelDel(FuelLVPoz); break;}

		// FuelList runs as soon as the confirm dialog opens and clears FuelLVPoz. The dialog
		// already holds its own copy of the index.
		case R.id.fm_chenge_status:{if (!FuelArr[0].equals("clear")) {ChengeFuelStatus(FuelLVPoz);FuelList();}  break;}

		case R.id.fm_goto:{if (!FuelArr[0].equals("clear")) GotoDialog(); break;}

		// Move up and move down repeat the bounds checks of the toolbar arrow buttons.
		case R.id.fm_moveup:{
			int temp=FuelLVPoz;
			if (temp>0) {
				db.FuelUp(temp, getApplicationContext());
				StayListPoz();
				UpdateRashod();} break;}

		case R.id.fm_movedown:{int temp=FuelLVPoz;
		if (temp<db.GetCount()) {
			db.FuelDown(temp, getApplicationContext());
			StayListPoz();
			UpdateRashod();} break;}

		case R.id.fm_export:{if (!FuelArr[0].equals("clear")) ExportDialog(); break;}

		case R.id.fm_delete_all:{ if (!FuelArr[0].equals("clear")) FuelDelAll(); break;}
		
		case R.id.fm_goto_map: {
		if (!FuelArr[0].equals("clear")) {
			// Coordinates are scaled by one million and truncated to int, so 55.75 becomes
			// 55750000. The two values are then joined with a trailing 0 into the string passed to
			// auto.SetMapCenter.
			Integer lat=(int) (1E6*db.GetLat(FuelLVPoz));
			Integer lon=(int) (1E6*db.GetLon(FuelLVPoz));
			// A zero on either axis counts as no location. It shows an error instead of switching
			// to the map.
			if (((lat!=0)&(lon!=0))) 
			{auto.SetMapCenter(lat.toString()+","+lon.toString()+","+0);
			auto.SetGPSStatus(false);
			StartTab.self.updateGridHandler.sendEmptyMessage(9);}
			else {fileutils.InfoDialog(this, getResources().getString(R.string.error),
					getResources().getString(R.string.txt_location_error), false);}}
		break;}
		
		case R.id.fm_set_map: {
					if (!FuelArr[0].equals("clear")) 
					{
					
					// Unlike fm_goto_map, this item proceeds without a location and only skips
					// setting the centre. SetAction("fuel") and SetActInd record the row, and
					// onResume reads them back to scroll to it before clearing them.
					Integer lat=(int) (1E6*db.GetLat(FuelLVPoz));
					Integer lon=(int) (1E6*db.GetLon(FuelLVPoz));
					if (((lat!=0)&(lon!=0))) 
					{auto.SetMapCenter(lat.toString()+","+lon.toString()+","+0);}
					auto.SetAction("fuel");
					auto.SetActInd(FuelLVPoz);
					auto.SetGPSStatus(false);
					StartTab.self.updateGridHandler.sendEmptyMessage(9);}
					break;}}
		return true;
	}


	/**
	 * Rebuilds FuelArr and a new adapter for the vehicle stored as last in auto, after passing
	 * that vehicle to db.SetAutoMain. GetCount() 4 gives a five-entry FuelArr for rows 0 to 4.
	 * GetCount() -1 gives an empty array, which the placeholder "clear" replaces. The list ends
	 * scrolled to the newest row with nothing selected.
	 */
	public void FuelList(){

		fl_auto_name.setText(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(auto.GetLastAuto()));
		FuelLVPoz=-1;
		db.SetAutoMain(auto.GetLastAuto(), getApplicationContext());
		Integer count= db.GetCount();
		FuelArr=new String[count+1];
		for(int i = 0; count+1 >i; i++ ){
			FuelArr[i] = db.GetFirst(i).toString();
		}

		if (FuelArr.length==0) { FuelArr= new String[1]; FuelArr[0]="clear";}
		FuelAdapter=new FuelAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require, and only
		// when absent, so repeated rebuilds never stack footers. It is dropped again right after
		// if the menu is hidden.
		if (FuelLV.getFooterViewsCount()==0) {FuelLV.addFooterView(list_foother, null, false);}
		FuelLV.setAdapter(FuelAdapter);
		if (!MenuVsb) {FuelLV.removeFooterView(list_foother);}
		// count is the last row index, so this scrolls to the newest entry.
		FuelLV.setSelection(count);
		// Clicks on the placeholder row are ignored, which keeps FuelLVPoz at -1.
		FuelLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
				
				if (!FuelArr[0].equals("clear")) {
					v.setSelected(true);
					FuelLVPoz=position;}}});

		// Returning false leaves the long-click unconsumed. The registered context menu therefore
		// still opens, and it acts on the row just stored.
		FuelLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> lv, View v, int position, long arg3) {
				
				if (!FuelArr[0].equals("clear")) {
					v.setSelected(true);
					FuelLVPoz=position;
				}return false;}});}


	/**
	 * Stores the menu state and tab number 1 in auto.
	 */
	protected void onPause() {
		super.onPause();
		logutils.log("FuelTab.onPause start");
		auto.SetMenuStatus(MenuVsb);
		auto.SetTab(1);
	}

	protected void onResume() {
		super.onResume();
		logutils.log("FuelTab.onResume start");
		// Language is applied again on every resume, so a change made while the activity was
		// paused takes effect on return.
		lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("pref_lang", "default");
		if (lang.equals("default")) {lang = getResources().getConfiguration().locale.getLanguage();}		
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Restores the panel state saved by onPause, then rebuilds the list.
		MenuVsb=auto.GetMenuStatus();
		if (MenuVsb) {FuelMenu.setVisibility(View.VISIBLE);} else FuelMenu.setVisibility(View.INVISIBLE);
		FuelList();
		// A pending row index from auto.GetFuelPoz scrolls the list once. It is then reset to -1
		// so later resumes do not repeat the jump.
		if (auto.GetFuelPoz()!=-1) {FuelLV.setSelection(auto.GetFuelPoz());
	    auto.SetFuelPoz(-1);}
		// Return from fm_set_map: action "fuel" scrolls to the recorded row, then the action and
		// index are cleared.
		if (auto.GetAction().equals("fuel")) {FuelLV.setSelection(auto.GetActInd());
		auto.SetAction("-");
		auto.SetActInd(-1);}
		
	}
	/**
	 * Volume keys scroll the list one row from the first visible position. Their key-up events are
	 * consumed as well, so neither the press nor the release reaches the default handling that
	 * changes the volume.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			FuelLV.setSelection(FuelLV.getFirstVisiblePosition() + 1);
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			FuelLV.setSelection(FuelLV.getFirstVisiblePosition() - 1);
			return true;
		}
		if (event.getAction()==KeyEvent.ACTION_UP&(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * The menu key toggles the FuelMenu panel, and Back finishes the activity. Both return true,
	 * and other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if  (keyCode == KeyEvent.KEYCODE_MENU) {ShowMenu();}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}else  return super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * Flips FuelMenu visibility, the list footer and MenuVsb together so the three stay in step.
	 * The selection index is cleared either way.
	 */
	public void ShowMenu(){

		if (MenuVsb) {FuelMenu.setVisibility(View.INVISIBLE); FuelLV.removeFooterView(list_foother); MenuVsb=false;} else
		{FuelMenu.setVisibility(View.VISIBLE); FuelLV.addFooterView(list_foother, null, false); MenuVsb=true;}
		FuelLVPoz=-1;
	}
	/**
	 * Builds each row view anew from db by position and never reuses convertView. getItem and
	 * getItemId both return the position itself.
	 */
	public class FuelAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public FuelAdapter(Context ctx){
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {return FuelArr.length;}

		public Object getItem(int position) {return position;}

		public long getItemId(int position) {return position;}

		public String getString(int position){
			return FuelArr[position];
		}

		/**
		 * Picks one of three layouts by FuelArr: clear_list for the placeholder, fuel_list_first
		 * for "true" rows and fuel_list for the rest. db.GetFuel(position) gives a Float array
		 * read by index: 0 probeg, 1 zaprav, 2 sum, 3 cena, 4 pokaz, 5 and 7 the two fl_rashod_l
		 * sources, and 6 fl_rashod_d.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			logutils.log("FuelTab.FuelAdapter.GetView start");
			View view;
			if (FuelArr[position].equals("clear")) {view=mLayoutInflater.inflate(R.layout.clear_list, null);} else 
			{  Float[] fuel = db.GetFuel(position);
			if (FuelArr[position].equals("true")) {
				view=mLayoutInflater.inflate(R.layout.fuel_list_first, null);

				TextView fl_date=(TextView)view.findViewById(R.id.fl_date);
				TextView fl_probeg=(TextView)view.findViewById(R.id.fl_probeg);
				TextView fl_comment=(TextView)view.findViewById(R.id.fl_comment);
				TextView fl_pokaz=(TextView)view.findViewById(R.id.fl_pokaz);
				TextView fl_n=(TextView)view.findViewById(R.id.fl_n);
				TextView fl_litr=(TextView)view.findViewById(R.id.fl_litr);
				TextView fl_km=(TextView)view.findViewById(R.id.fl_km);
				TextView fl_adr=(TextView)view.findViewById(R.id.fl_adr);

				fl_litr.setText(StartTab.unit_litr);
				// With pref_odo the distance label shows unit_odo instead of unit_km.
				if (StartTab.pref_odo) {fl_km.setText(StartTab.unit_odo);} else fl_km.setText(StartTab.unit_km);
				fl_date.setText(db.GetDate(position)); 
				fl_probeg.setText(fileutils.clear2count(fuel[0].toString(), true));
				// With pref_replacesemi every ";" in the comment is shown as a line break.
				if (StartTab.pref_replacesemi) {fl_comment.setText(db.GetComment(position).replace(";", "\n"));} else{
					fl_comment.setText(db.GetComment(position));
				}
				fl_pokaz.setText(fileutils.clear2count(fuel[4].toString()));
				fl_n.setText(position+"#");
				// Four cases fill the address line: coordinates plus address, coordinates only,
				// neither (error text) or address only. If just one of lat and lon is zero, no
				// case matches and the line stays blank.
				String adr = db.GetAdr(position);
				Double lat = db.GetLat(position); 
				Double lon = db.GetLon(position);
				fl_adr.setText("");
				if ((lat!=0&lon!=0&!adr.equals("-"))){
					fl_adr.setText(fileutils.GetSexagesimal(lat, lon, false)+"\n"+adr);
				}
				if (lat!=0&lon!=0&adr.equals("-")) {fl_adr.setText(fileutils
						.GetSexagesimal(lat, lon, false));
				}
				if (lat==0&lon==0&adr.equals("-")) {fl_adr.setText(getResources().
						getString(R.string.txt_geoloc_error));
				}if (lat==0&lon==0&!adr.equals("-")) {
					fl_adr.setText(adr);
				}
				RelativeLayout fl_full=(RelativeLayout)view.findViewById(R.id.relativeLayout3);
				// The row background shows the full flag, full_on when set and full_of otherwise.
				if (db.GetFull(position)) {fl_full.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_on));} else
					fl_full.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_of));
			}

			else {view=mLayoutInflater.inflate(R.layout.fuel_list, null);

			TextView fl_date=(TextView)view.findViewById(R.id.fl_date);
			TextView fl_probeg=(TextView)view.findViewById(R.id.fl_probeg);
			TextView fl_comment=(TextView)view.findViewById(R.id.fl_comment);
			TextView fl_zaprav=(TextView)view.findViewById(R.id.fl_zaprav);
			TextView fl_n=(TextView)view.findViewById(R.id.fl_n);
			TextView fl_sum=(TextView)view.findViewById(R.id.fl_sum);
			TextView fl_pokaz=(TextView)view.findViewById(R.id.fl_pokaz);
			TextView fl_cena=(TextView)view.findViewById(R.id.fl_cena);
			TextView fl_rashod_d=(TextView)view.findViewById(R.id.fl_rashod_d);
			TextView fl_rashod_l=(TextView)view.findViewById(R.id.fl_rashod_l);
			TextView fl_litr=(TextView)view.findViewById(R.id.fl_litr);
			TextView fl_litr1=(TextView)view.findViewById(R.id.fl_litr1);
			TextView fl_km=(TextView)view.findViewById(R.id.fl_km);
			TextView fl_km2=(TextView)view.findViewById(R.id.fl_km2);
			TextView fl_rub=(TextView)view.findViewById(R.id.fl_rub);
			TextView fl_rub_per_litr=(TextView)view.findViewById(R.id.fl_rub_per_litr);
			TextView fl_litr_per_100km=(TextView)view.findViewById(R.id.fl_litr_per_100km);
			TextView fl_rub_per_km=(TextView)view.findViewById(R.id.fl_rub_per_km);
			TextView fl_adr=(TextView)view.findViewById(R.id.fl_adr);
			TextView fl_distance=(TextView)view.findViewById(R.id.fl_distance);
			
			fl_litr.setText(StartTab.unit_litr);
			fl_litr1.setText(StartTab.unit_litr);
			if (StartTab.pref_odo) {fl_km.setText(StartTab.unit_odo);} else fl_km.setText(StartTab.unit_km);
			fl_km2.setText(StartTab.unit_km);
			fl_rub.setText(StartTab.unit_rub);
			fl_rub_per_litr.setText(StartTab.unit_rub_per_litr);
			fl_litr_per_100km.setText(StartTab.unit_litr_per_100km);
			fl_rub_per_km.setText(StartTab.unit_rub_per_km);
			String adr = db.GetAdr(position);
			Double lat = db.GetLat(position); 
			Double lon = db.GetLon(position);
			fl_adr.setText("");
			if ((lat!=0&lon!=0&!adr.equals("-"))){
				fl_adr.setText(fileutils.GetSexagesimal(lat, lon, false)+"\n"+adr);
			}
			
			if (lat!=0&lon!=0&adr.equals("-")) {fl_adr.setText(fileutils
					.GetSexagesimal(lat, lon, false));
			}
			if (lat==0&lon==0&adr.equals("-")) {fl_adr.setText(getResources().
					getString(R.string.txt_geoloc_error));
			}
			if (lat==0&lon==0&!adr.equals("-")) {
				fl_adr.setText(adr);
			}
			fl_date.setText(db.GetDate(position)); 
			fl_probeg.setText(fileutils.clear2count(fuel[0].toString(), true));
			// Distance since the previous row is this row's probeg minus that of row position-1,
			// so 12500 - 12100 gives 400. With pref_odo the result is multiplied by odo_cof.
			Float distance=fuel[0]-db.GetProbeg(position-1);
			if (StartTab.pref_odo) {distance=distance*StartTab.odo_cof;}
			fl_distance.setText(fileutils.clear2count(distance.toString(), true));
			if (StartTab.pref_replacesemi) {fl_comment.setText(db.GetComment(position).replace(";", "\n"));} else{fl_comment.setText(db.GetComment(position));}
			fl_zaprav.setText(fileutils.clear2count(fuel[1].toString()));
			fl_n.setText(position+"#");
			fl_sum.setText(fileutils.clear2count(fuel[2].toString()));
			// A zero pokaz shows "-" rather than 0.
			if (fuel[4]!=0) {fl_pokaz.setText(fileutils.clear2count(fuel[4].toString()));} else fl_pokaz.setText("-");
			fl_cena.setText(fileutils.clear2count(fuel[3].toString(), 2));
			// pref_mpg shows fuel[7] in fl_rashod_l instead of fuel[5], and a zero in either shows
			// "-". The fl_rashod_d line and the full background below run in both branches.
			if (StartTab.pref_mpg) {
				if (fuel[7]!=0) {fl_rashod_l.setText(fileutils.clear2count(fuel[7].toString(), 2));} else fl_rashod_l.setText("-");}
			else if (fuel[5]!=0)
			{
				fl_rashod_l.setText(fileutils.clear2count(fuel[5].toString(), 2));} else fl_rashod_l.setText("-");
				if (fuel[6]!=0) {fl_rashod_d.setText(fileutils.clear2count(fuel[6].toString(), 2));} else fl_rashod_d.setText("-");
				RelativeLayout fl_full=(RelativeLayout)view.findViewById(R.id.relativeLayout3);
				if (db.GetFull(position)) {fl_full.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_on));} else
					fl_full.setBackgroundDrawable(getResources().getDrawable(R.drawable.full_of));}}
			logutils.log("FuelTab.FuelAdapter.GetView stop");
			return view;
		}
	}

	/**
	 * Entry dialog for a normal row at index ind. nov marks a new row and ins an insert. nov
	 * without ins appends with SetFuel and then SetCount(ind). ins inserts with InsertFuel.
	 * Neither flag overwrites the stored row. The zapr, sum and cena fields keep one another
	 * consistent through the ranks and db.GetZSC.
	 */
	private void Add_Dialog(final Integer ind, final Boolean nov, final Boolean ins){

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.fuel_add_dialog);
		EditText edit_date = (EditText) dialog.findViewById(R.id.edit_date);
		final EditText edit_probeg = (EditText) dialog.findViewById(R.id.edit_probeg);
		final EditText edit_zapr = (EditText) dialog.findViewById(R.id.edit_zapr);
		final EditText edit_sum = (EditText) dialog.findViewById(R.id.edit_sum);
		final EditText edit_cena = (EditText) dialog.findViewById(R.id.edit_cena);
		final EditText edit_pokaz = (EditText) dialog.findViewById(R.id.edit_pokaz);
		final EditText edit_comment = (EditText) dialog.findViewById(R.id.edit_comment);

		final LinearLayout ll_zapr_plus = (LinearLayout) dialog.findViewById(R.id.ll_zapr_plus);
		final EditText edit_zapr_plus = (EditText) dialog.findViewById(R.id.edit_zapr_plus);	
		Button btn_zapr_plus = (Button) dialog.findViewById(R.id.btn_zapr_plus);
		Button btn_zapr_plus_ok = (Button) dialog.findViewById(R.id.btn_zapr_plus_ok);

		final LinearLayout ll_sum_plus = (LinearLayout) dialog.findViewById(R.id.ll_sum_plus);
		final EditText edit_sum_plus = (EditText) dialog.findViewById(R.id.edit_sum_plus);
		Button btn_sum_plus = (Button) dialog.findViewById(R.id.btn_sum_plus);
		Button btn_sum_plus_ok = (Button) dialog.findViewById(R.id.btn_sum_plus_ok);

		final LinearLayout ll_probeg_plus = (LinearLayout) dialog.findViewById(R.id.ll_probeg_plus);
		final EditText edit_probeg_plus = (EditText) dialog.findViewById(R.id.edit_probeg_plus);
		Button btn_probeg_plus = (Button) dialog.findViewById(R.id.btn_probeg_plus);
		Button btn_probeg_plus_ok = (Button) dialog.findViewById(R.id.btn_probeg_plus_ok);

		final LinearLayout ll_cena_plus = (LinearLayout) dialog.findViewById(R.id.ll_cena_plus);
		final EditText edit_cena_plus = (EditText) dialog.findViewById(R.id.edit_cena_plus);
		Button btn_cena_plus = (Button) dialog.findViewById(R.id.btn_cena_plus);
		Button btn_cena_plus_ok = (Button) dialog.findViewById(R.id.btn_cena_plus_ok);
		final ToggleButton btn_pokaz_full = (ToggleButton) dialog.findViewById(R.id.btn_pokaz_full);

		final Button fa_adr_btn = (Button) dialog.findViewById(R.id.fa_adr_btn);

		// The four add-an-amount rows start hidden. For a new row their toggle buttons are hidden
		// too, so only edits can add to a stored value.
		ll_zapr_plus.setVisibility(View.GONE);
		ll_sum_plus.setVisibility(View.GONE);
		ll_probeg_plus.setVisibility(View.GONE);
		ll_cena_plus.setVisibility(View.GONE);
		final TextView latlon_text=(TextView)dialog.findViewById(R.id.latlon_text);
		final TextView adr_text=(TextView)dialog.findViewById(R.id.adr_text);
		// lon, lat and adr are activity fields shared by the dialog's listeners. They start from
		// the row at ind (empty for a new row) and are written back on OK.
		lon=nov?0.0:db.GetLon(ind);
		lat=nov?0.0:db.GetLat(ind);
		latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
		adr=nov?"-":db.GetAdr(ind);
		adr_text.setText(adr);
		if (nov) {
			dialog.setTitle(getResources().getString(R.string.txt_add)+" "+ind.toString()+"#");
			btn_zapr_plus.setVisibility(View.GONE);
			btn_sum_plus.setVisibility(View.GONE);
			btn_probeg_plus.setVisibility(View.GONE);
			btn_cena_plus.setVisibility(View.GONE);

			// New rows take cena from db.GetCenaLast() and the date from today. The other fields
			// start empty.
			edit_cena.setText(fileutils.clear2count(db.GetCenaLast().toString(), 2));
			edit_date.setText(fileutils.GetFormattedDate(new Date(), false));

		} else {
			dialog.setTitle(getResources().getString(R.string.txt_edit)+" "+ind.toString()+"#");
			edit_date.setText(db.GetDate(ind));
			edit_probeg.setText(fileutils.clear2count(db.GetProbeg(ind).toString(), true));

			edit_zapr.setText(fileutils.clear2count(db.GetZaprav(ind).toString()));
			edit_sum.setText(fileutils.clear2count(db.GetSum(ind).toString()));
			edit_pokaz.setText(fileutils.clear2count(db.GetPokaz(ind).toString()));
			// cena is read from index 3 of GetFuel, as the row display does.
			edit_cena.setText(fileutils.clear2count(db.GetFuel(ind)[3].toString(), 2));
			edit_comment.setText(db.GetComment(ind));
			// A full row opens with pokaz locked and the toggle on, matching what tapping the
			// toggle does.
			if (db.GetFull(ind)) {edit_pokaz.setEnabled(false); btn_pokaz_full.setChecked(true);} else {edit_pokaz.setEnabled(true); btn_pokaz_full.setChecked(false);}

		}
		final Button fa_ll_btn = (Button) dialog.findViewById(R.id.fa_ll_btn);
		// plus_selector marks an empty location that can be filled, and minus_selector one that
		// can be cleared. The address button follows the same pattern.
		if ((lon==0&lat==0)) {fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));}

		fa_ll_btn.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				// With no location, this takes the current fix from StartTab.longi and lati,
				// rejects it if either is zero, and resets adr to "-". With a location, it clears
				// the coordinates but leaves adr as it was.
				if ((lon==0&lat==0)) {
					if ((StartTab.longi!=0)&(StartTab.lati!=0)) {
						lon=StartTab.longi;
						lat=StartTab.lati;
						adr="-";
						adr_text.setText("-");
						fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
						latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
						fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));} else 
					{fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
							getResources().getString(R.string.txt_location_error), false);}}
				else {
					lon=0.0; lat=0.0;
					latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
					fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
				}
			}});
		if (adr.equals("-")) {fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));}
		fa_adr_btn.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				// Address lookup needs both coordinates, and an empty string from getUserLocation
				// counts as a failure. Tapping while an address is set clears it back to "-".
				if (adr.equals("-")) {
					if ((lon!=0)&(lat!=0)) {
						String geoloc= fileutils.getUserLocation(lat, lon, getApplicationContext());
						if (!geoloc.equals("")) {
							adr=geoloc;
							adr_text.setText(geoloc);
							fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));}
						else fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
								getResources().getString(R.string.txt_geoloc_error), false);}
					else fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
							getResources().getString(R.string.txt_location_error), false);}
				else {adr="-"; adr_text.setText("-");fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));}
			}});

		final Button sat_btn =(Button) dialog.findViewById(R.id.sat_btn);
		sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
		final LinearLayout latlon_ll = (LinearLayout) dialog.findViewById(R.id.latlon_ll);
		final LinearLayout adr_ll = (LinearLayout) dialog.findViewById(R.id.adr_ll);
		latlon_ll.setVisibility(View.GONE);
		adr_ll.setVisibility(View.GONE);
		RelativeLayout geo_rl = (RelativeLayout) dialog.findViewById(R.id.geo_rl);
		// Expanding the geo panel starts GPS updates with zero minimum time and distance, and
		// collapsing it stops them. The satellite icon resets to sat_0 either way.
		geo_rl.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (latlon_ll.getVisibility() != View.VISIBLE) {latlon_ll.setVisibility(View.VISIBLE);
				adr_ll.setVisibility(View.VISIBLE);
				StartTab.mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, StartTab.mlocListener);
				} else {latlon_ll.setVisibility(View.GONE); adr_ll.setVisibility(View.GONE);
				StartTab.mlocManager.removeUpdates(StartTab.mlocListener);}
				sat_btn.setBackgroundResource(R.drawable.sat_0_selector);}});

		final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
			public void onGpsStatusChanged(int event) 
			{
				// Counts every satellite the status lists, used in the fix or not, logs each one,
				// and maps the count to an icon in pairs. 0 gives sat_0, 1 to 2 sat_1, 3 to 4
				// sat_2, up to 9 to 10 sat_5, and above 10 sat_6, so 5 satellites show sat_3.
				if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) 
				{
					GpsStatus gpsStatus = StartTab.mlocManager.getGpsStatus(null); 
					if(gpsStatus != null) {
						Iterable<GpsSatellite>satellites = gpsStatus.getSatellites();
						Iterator<GpsSatellite>sat = satellites.iterator();
						satcount=0;
						while (sat.hasNext()) {
							GpsSatellite satellite = sat.next();
							satcount++;
							logutils.log("FuelTab.AddDialog.onGpsStatusChenged satellite-"+satcount.toString()+": " + satellite.getPrn()+";"+satellite.usedInFix()+";"+ satellite.getSnr()+";"+satellite.getAzimuth()+";"+satellite.getElevation());}


						if (satcount<=0) sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
						if ((satcount>0)&(satcount<=2)) sat_btn.setBackgroundResource(R.drawable.sat_1_selector);
						if ((satcount>2)&(satcount<=4)) sat_btn.setBackgroundResource(R.drawable.sat_2_selector);
						if ((satcount>4)&(satcount<=6)) sat_btn.setBackgroundResource(R.drawable.sat_3_selector);
						if ((satcount>6)&(satcount<=8)) sat_btn.setBackgroundResource(R.drawable.sat_4_selector);
						if ((satcount>8)&(satcount<=10)) sat_btn.setBackgroundResource(R.drawable.sat_5_selector);
						if ((satcount>10)) sat_btn.setBackgroundResource(R.drawable.sat_6_selector);

					}}}};
		// Registered once per opened dialog and removed by the dismiss listener below.
		StartTab.mlocManager.addGpsStatusListener(gpsStatusListener);

		btn_cena_plus.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ll_cena_plus.getVisibility()!=View.VISIBLE) 
				{ll_cena_plus.setVisibility(View.VISIBLE); edit_cena_plus.setText(""); edit_cena_plus.requestFocus();}else 
				{ll_cena_plus.setVisibility(View.GONE); edit_cena.requestFocus();}
			}});

		btn_cena_plus_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adds the typed amount to the current cena, so 50.1 plus 1.5 gives 51.6, then
				// treats cena as the latest edit and recomputes the field ranked 3. An empty
				// amount only closes the row.
				if (!edit_cena_plus.getText().toString().equals("")){
					Float temp=Float.parseFloat(edit_cena.getText().toString());
					temp=temp+Float.parseFloat(edit_cena_plus.getText().toString());
					edit_cena.setText(fileutils.clear2count(temp.toString(), 2));
					// Rank rule shared by the zapr, sum and cena handlers. If the edited field was
					// not already 1, each other field below 3 moves down one rank, and the edited
					// field becomes 1. From the start (zapr 3, sum 2, cena 1), editing sum gives
					// 3,1,2, and editing zapr next gives 1,2,3, so the result then goes to cena.
					if (cena_i!=1) {if (zapr_i!=3) {zapr_i++;}if (sum_i!=3) {sum_i++;}}
					cena_i=1;
					// db.GetZSC receives the three ranks and the three field texts and returns the
					// value written into the field ranked 3. With cena at rank 1, that field is
					// zapr or sum.
					temp=db.GetZSC(zapr_i, sum_i, cena_i, edit_zapr.getText().toString(), edit_sum.getText().toString(), edit_cena.getText().toString());

					if (zapr_i==3){edit_zapr.setText(fileutils.clear2count(temp.toString(), 2));}
					else {edit_sum.setText(fileutils.clear2count(temp.toString(), 2));}
				}ll_cena_plus.setVisibility(View.GONE);edit_cena.requestFocus();

			}});

		btn_zapr_plus.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ll_zapr_plus.getVisibility()!=View.VISIBLE) 
				{ll_zapr_plus.setVisibility(View.VISIBLE); edit_zapr_plus.setText(""); edit_zapr_plus.requestFocus();}else 
				{ll_zapr_plus.setVisibility(View.GONE); edit_zapr.requestFocus();}
			}});


		btn_zapr_plus_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!edit_zapr_plus.getText().toString().equals("")){
					// Same as the cena extra, but for zapr. The computed value goes to sum or
					// cena.
					Float temp=Float.parseFloat(edit_zapr.getText().toString());
					temp=temp+Float.parseFloat(edit_zapr_plus.getText().toString());
					edit_zapr.setText(fileutils.clear2count(temp.toString()));
					if (zapr_i!=1) {if (sum_i!=3) {sum_i++;}if (cena_i!=3) {cena_i++;}}
					zapr_i=1;
					temp=db.GetZSC(zapr_i, sum_i, cena_i, edit_zapr.getText().toString(), edit_sum.getText().toString(), edit_cena.getText().toString());

					if (sum_i==3) {edit_sum.setText(fileutils.clear2count(temp.toString(), 2));}
					else {edit_cena.setText(fileutils.clear2count(temp.toString(), 2));}

				}ll_zapr_plus.setVisibility(View.GONE);edit_zapr.requestFocus();

			}});

		// Initial ranks treat cena as the last edit and zapr as the computed field. They are reset
		// on every dialog opening.
		zapr_i=3; sum_i=2; cena_i=1;

		edit_zapr.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Only typing in the focused field recomputes. setText on the other, unfocused
				// fields does not pass this check, which keeps the three watchers from updating
				// one another in a loop.
				if (edit_zapr.hasFocus()){
					if (zapr_i!=1) {if (sum_i!=3) {sum_i++;}if (cena_i!=3) {cena_i++;}}
					zapr_i=1;
					Float temp=db.GetZSC(zapr_i, sum_i, cena_i, edit_zapr.getText().toString(), edit_sum.getText().toString(), edit_cena.getText().toString());

					if (sum_i==3) {edit_sum.setText(fileutils.clear2count(temp.toString(), 2));}
					else {edit_cena.setText(fileutils.clear2count(temp.toString(), 2));}

				}}});

		edit_sum.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Same rule with sum as the edited field. The result goes to zapr or cena.
				if (edit_sum.hasFocus()){
					if (sum_i!=1) {if (zapr_i!=3) {zapr_i++;}if (cena_i!=3) {cena_i++;}}
					sum_i=1;
					Float temp=db.GetZSC(zapr_i, sum_i, cena_i, edit_zapr.getText().toString(), edit_sum.getText().toString(), edit_cena.getText().toString());

					if (zapr_i==3) {edit_zapr.setText(fileutils.clear2count(temp.toString(), 2));}
					else {edit_cena.setText(fileutils.clear2count(temp.toString(), 2));}

				}}});

		edit_cena.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Same rule with cena as the edited field. The result goes to zapr or sum.
				if (edit_cena.hasFocus()){
					if (cena_i!=1) {if (zapr_i!=3) {zapr_i++;}if (sum_i!=3) {sum_i++;}}
					cena_i=1;
					Float temp=db.GetZSC(zapr_i, sum_i, cena_i, edit_zapr.getText().toString(), edit_sum.getText().toString(), edit_cena.getText().toString());

					if (zapr_i==3) {edit_zapr.setText(fileutils.clear2count(temp.toString(), 2));}
					else {edit_sum.setText(fileutils.clear2count(temp.toString(), 2));}

				}}});

		Button btn_ok = (Button) dialog.findViewById(R.id.fad_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.fad_cancel);

		// Stops GPS and satellite updates however the dialog closes (OK, cancel or back), so they
		// do not keep running after the panel was left open.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
				StartTab.mlocManager.removeGpsStatusListener(gpsStatusListener);
			}});


		dialog.show();

		final Button btn_calend = (Button) dialog.findViewById(R.id.btn_calend);

		btn_calend.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the picker on the date in the field, or on today if the text is not a
				// date.
				String temp = edit_date.getText().toString();
				if (!fileutils.isDate(temp)) {temp = fileutils.GetFormattedDate(new Date(), false);}
				new DatePickerDialog(FuelTab.this, myCallBack,  fileutils.YearN(temp), fileutils.MonthN(temp), fileutils.DayN(temp)).show();
			}

			DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// DatePicker months are zero-based, so month index 2 is written as 03. Day and
					// month are padded to two digits and joined as dd.MM.yyyy.
					String d=""+dayOfMonth; if (d.length()==1) {d="0"+d;}
					String m=""+(monthOfYear+1); if (m.length()==1) {m="0"+m;}
					String y=""+year;
					edit_date.setText(d+"."+m+"."+y);
				}};
		});
		btn_pokaz_full.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				// Checking "full" fills the gauge field with the vehicle volume and locks it.
				// Unchecking restores the value stored for ind (empty for a new row), not what was typed.
				if (btn_pokaz_full.isChecked()) {edit_pokaz.setText(fileutils.clear2count(auto.GetAutoVolume(db.GetAutoMain()).toString()));
				edit_pokaz.setEnabled(false);edit_comment.requestFocus();} else
				{edit_pokaz.setText(nov?"":fileutils.clear2count(db.GetPokaz(ind).toString())); edit_pokaz.setEnabled(true);edit_pokaz.requestFocus();}
			}});




		Button btn_help = (Button) dialog.findViewById(R.id.btn_help);

		btn_help.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.txt_help), getResources().getString(R.string.txt_help_fuel), true);
			}});

		btn_sum_plus.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ll_sum_plus.getVisibility()!=View.VISIBLE) 
				{ll_sum_plus.setVisibility(View.VISIBLE); edit_sum_plus.setText(""); edit_sum_plus.requestFocus();}else 
				{ll_sum_plus.setVisibility(View.GONE);edit_sum.requestFocus();}
			}});


		btn_sum_plus_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adds the typed amount to sum and recomputes as if sum had been edited.
				if (!edit_sum_plus.getText().toString().equals("")){
					Float temp=Float.parseFloat(edit_sum.getText().toString());
					temp=temp+Float.parseFloat(edit_sum_plus.getText().toString());
					edit_sum.setText(fileutils.clear2count(temp.toString()));
					if (sum_i!=1) {if (zapr_i!=3) {zapr_i++;}if (cena_i!=3) {cena_i++;}}
					sum_i=1;
					temp=db.GetZSC(zapr_i, sum_i, cena_i, edit_zapr.getText().toString(), edit_sum.getText().toString(), edit_cena.getText().toString());

					if (zapr_i==3) {edit_zapr.setText(fileutils.clear2count(temp.toString(), 2));}
					else {edit_cena.setText(fileutils.clear2count(temp.toString(), 2));}

				}ll_sum_plus.setVisibility(View.GONE);edit_sum.requestFocus();

			}});

		btn_probeg_plus.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ll_probeg_plus.getVisibility()!=View.VISIBLE) 
				{ll_probeg_plus.setVisibility(View.VISIBLE); edit_probeg_plus.setText(""); edit_probeg_plus.requestFocus();}else 
				{ll_probeg_plus.setVisibility(View.GONE);edit_probeg.requestFocus();}
			}});

		btn_probeg_plus_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// probeg extras only add to the field. probeg takes no part in the ranks.
				if (!edit_probeg_plus.getText().toString().equals("")){
					Float temp=Float.parseFloat(edit_probeg.getText().toString());
					temp=temp+Float.parseFloat(edit_probeg_plus.getText().toString());
					edit_probeg.setText(fileutils.clear2count(temp.toString()));
				}ll_probeg_plus.setVisibility(View.GONE);edit_probeg.requestFocus();
			}});

		btn_ok.setOnClickListener(new Button.OnClickListener (){
			@Override
			public void onClick(View v) {

				// probeg, zapr, sum and date are required. If any is empty, a fresh dialog opens
				// for the same ind, nov and ins, loaded as at first with ranks reset, and this one
				// closes.
				if (edit_probeg.getText().toString().equals("")| edit_zapr.getText().toString().equals("") | edit_sum.getText().toString().equals("")|edit_date.getText().toString().equals("")) Add_Dialog(ind, nov, ins); 
				else {
					Boolean temp=btn_pokaz_full.isChecked();
					// An empty pokaz is stored as 0.
					if (edit_pokaz.getText().toString().equals("")) {edit_pokaz.setText("0");}
					if (!ins) {db.SetFuel(ind, edit_date.getText().toString(), Float.parseFloat(edit_probeg.getText().toString()),
							Float.parseFloat(edit_zapr.getText().toString()),
							Float.parseFloat(edit_sum.getText().toString()),
							Float.parseFloat(edit_pokaz.getText().toString()),
							edit_comment.getText().toString(),
							temp,false, lon, lat, adr);
					// SetCount(ind) runs only for appended rows, so GetCount then returns the new
					// index, 5 after an append to rows 0 to 4.
					if (nov) db.SetCount(ind);} else db.InsertFuel(ind, edit_date.getText().toString(), Float.parseFloat(edit_probeg.getText().toString()),
							Float.parseFloat(edit_zapr.getText().toString()),
							Float.parseFloat(edit_sum.getText().toString()),
							Float.parseFloat(edit_pokaz.getText().toString()),
							edit_comment.getText().toString(),
							temp,false, lon, lat, adr);
					// Rebuilds the list, scrolls to the saved row, recalculates in the background,
					// then checks reminders for the current vehicle.
					FuelList();
					FuelLV.setSelection(ind);
					UpdateRashod();
					reminder.CheckReminder(FuelTab.this,auto.GetAutoName(db.GetAutoMain()));}
				dialog.cancel();
			}});

		btn_cancel.setOnClickListener(new Button.OnClickListener (){
			@Override
			public void onClick(View v) {

				dialog.cancel();

			}


		});}
	/**
	 * Entry dialog for a first-type row: only date, probeg, pokaz, comment and location. OK stores
	 * zapr and sum as 0 with the first flag set, using the same nov and ins outcomes as
	 * Add_Dialog.
	 */
	private void Add_Dialog_First(final Integer ind, final Boolean nov, final Boolean ins){

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.fuel_add_dialog_first);
		EditText edit_date = (EditText) dialog.findViewById(R.id.edit_date);
		final EditText edit_probeg = (EditText) dialog.findViewById(R.id.edit_probeg);
		final EditText edit_pokaz = (EditText) dialog.findViewById(R.id.edit_pokaz);
		final EditText edit_comment = (EditText) dialog.findViewById(R.id.edit_comment);

		final TextView latlon_text=(TextView)dialog.findViewById(R.id.latlon_text);
		final TextView adr_text=(TextView)dialog.findViewById(R.id.adr_text);

		final Button fa_adr_btn = (Button) dialog.findViewById(R.id.fa_adr_btn);
		lon=nov?0.0:db.GetLon(ind);
		lat=nov?0.0:db.GetLat(ind);
		latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
		adr=nov?"-":db.GetAdr(ind);
		adr_text.setText(adr);
		Button btn_calend = (Button) dialog.findViewById(R.id.btn_calend);
		Button btn_help = (Button) dialog.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.txt_help), 
						getResources().getString(R.string.txt_help_fuel_first), true);
			}});

		final Button fa_ll_btn = (Button) dialog.findViewById(R.id.fa_ll_btn);
		if ((lon==0&lat==0)) {fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));}

		fa_ll_btn.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				if ((lon==0&lat==0)) {
					if ((StartTab.longi!=0)&(StartTab.lati!=0)) {
						lon=StartTab.longi;
						lat=StartTab.lati;
						adr="-";
						adr_text.setText("-");
						fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
						latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
						fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));} else 
						{fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
								getResources().getString(R.string.txt_location_error), false);}}
				else {
					lon=0.0; lat=0.0;
					latlon_text.setText(fileutils.GetSexagesimal(lat, lon, true));
					fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
				}
			}});
		if (adr.equals("-")) {fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));}
		fa_adr_btn.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				if (adr.equals("-")) {
					if ((lon!=0)&(lat!=0)) {
						String geoloc= fileutils.getUserLocation(lat, lon, getApplicationContext());
						if (!geoloc.equals("")) {
							adr=geoloc;
							adr_text.setText(geoloc);
							fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));
						}
						else fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
								getResources().getString(R.string.txt_geoloc_error), false);}
					else fileutils.InfoDialog(FuelTab.this, getResources().getString(R.string.error), 
							getResources().getString(R.string.txt_location_error), false);}
				else {adr="-"; adr_text.setText("-");fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));}
			}});

		final Button sat_btn =(Button) dialog.findViewById(R.id.sat_btn);
		sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
		final LinearLayout latlon_ll = (LinearLayout) dialog.findViewById(R.id.latlon_ll);
		final LinearLayout adr_ll = (LinearLayout) dialog.findViewById(R.id.adr_ll);
		latlon_ll.setVisibility(View.GONE);
		adr_ll.setVisibility(View.GONE);
		RelativeLayout geo_rl = (RelativeLayout) dialog.findViewById(R.id.geo_rl);
		geo_rl.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (latlon_ll.getVisibility() != View.VISIBLE) {latlon_ll.setVisibility(View.VISIBLE);
				adr_ll.setVisibility(View.VISIBLE);
				StartTab.mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, StartTab.mlocListener);} else 
			{latlon_ll.setVisibility(View.GONE); adr_ll.setVisibility(View.GONE);
			StartTab.mlocManager.removeUpdates(StartTab.mlocListener);}sat_btn.setBackgroundResource(R.drawable.sat_0_selector);}});

		final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
			public void onGpsStatusChanged(int event) {
				if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
					GpsStatus gpsStatus = StartTab.mlocManager.getGpsStatus(null); 
					if(gpsStatus != null) {
						Iterable<GpsSatellite>satellites = gpsStatus.getSatellites();
						Iterator<GpsSatellite>sat = satellites.iterator();
						satcount=0;
						while (sat.hasNext()) {
							GpsSatellite satellite = sat.next();
							satcount++;
							logutils.log("FuelTab.AddDialog.onGpsStatusChenged satellite-"+satcount.toString()+": " + satellite.getPrn()+";"+satellite.usedInFix()+";"+ satellite.getSnr()+";"+satellite.getAzimuth()+";"+satellite.getElevation());}


						if (satcount<=0) sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
						if ((satcount>0)&(satcount<=2)) sat_btn.setBackgroundResource(R.drawable.sat_1_selector);
						if ((satcount>2)&(satcount<=4)) sat_btn.setBackgroundResource(R.drawable.sat_2_selector);
						if ((satcount>4)&(satcount<=6)) sat_btn.setBackgroundResource(R.drawable.sat_3_selector);
						if ((satcount>6)&(satcount<=8)) sat_btn.setBackgroundResource(R.drawable.sat_4_selector);
						if ((satcount>8)&(satcount<=10)) sat_btn.setBackgroundResource(R.drawable.sat_5_selector);
						if ((satcount>10)) sat_btn.setBackgroundResource(R.drawable.sat_6_selector);
					}}}};
		StartTab.mlocManager.addGpsStatusListener(gpsStatusListener);

		final ToggleButton btn_pokaz_full = (ToggleButton) dialog.findViewById(R.id.btn_pokaz_full);
		btn_pokaz_full.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				// Unlike in Add_Dialog, unchecking full here always empties pokaz, even when
				// editing a stored row.
				if (btn_pokaz_full.isChecked()) {edit_pokaz.setText(fileutils.clear2count(auto.GetAutoVolume(db.GetAutoMain()).toString()));
				edit_pokaz.setEnabled(false);edit_comment.requestFocus();} else 
				{edit_pokaz.setText(""); edit_pokaz.setEnabled(true);edit_pokaz.requestFocus();}
			}});


		// Edits load the stored fields and lock pokaz for a full row. New rows start with today's
		// date and no location.
		if (!nov) {
			dialog.setTitle(getResources().getString(R.string.txt_edit)+" "+ind.toString()+"#");
			edit_probeg.setText(fileutils.clear2count(db.GetProbeg(ind).toString(), true));
			edit_date.setText(db.GetDate(ind));
			edit_pokaz.setText(fileutils.clear2count(db.GetPokaz(ind).toString()));
			edit_comment.setText(db.GetComment(ind));
			if (db.GetFull(ind)) {edit_pokaz.setEnabled(false); btn_pokaz_full.setChecked(true);} else {edit_pokaz.setEnabled(true); btn_pokaz_full.setChecked(false);}}
		else {
			dialog.setTitle(getResources().getString(R.string.txt_add)+" "+ind.toString()+"#");
			edit_date.setText(fileutils.GetFormattedDate(new Date(), false));
		}
		final Button btn_ok = (Button) dialog.findViewById(R.id.fad_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.fad_cancel);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
				StartTab.mlocManager.removeGpsStatusListener(gpsStatusListener);
			}});


		dialog.show();

		btn_calend.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = edit_date.getText().toString();
				if (!fileutils.isDate(temp)) {temp = fileutils.GetFormattedDate(new Date(), false);}
				new DatePickerDialog(FuelTab.this, myCallBack,  fileutils.YearN(temp), fileutils.MonthN(temp), fileutils.DayN(temp)).show();
			}

			DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String d=""+dayOfMonth; if (d.length()==1) {d="0"+d;}
					String m=""+(monthOfYear+1); if (m.length()==1) {m="0"+m;}
					String y=""+year;
					edit_date.setText(d+"."+m+"."+y);
				}};
		});
		btn_ok.setOnClickListener(new Button.OnClickListener (){
			@Override
			public void onClick(View v) {

				// Only probeg and date are required here. An empty one reopens the dialog fresh,
				// as in Add_Dialog.
				if (edit_probeg.getText().toString().equals("")|edit_date.getText().toString().equals("")) {FuelTab.this.Add_Dialog_First(ind, nov, ins);} else 
				{Boolean temp=btn_pokaz_full.isChecked();
				if (edit_pokaz.getText().toString().equals("")) {edit_pokaz.setText("0");}
				// ins is tested first here. The outcomes still match Add_Dialog: insert, append
				// plus SetCount, or overwrite in place.
				if (ins) {db.InsertFuel(ind, edit_date.getText().toString(), Float.parseFloat(edit_probeg.getText().toString()),
						0.0F,
						0.0F,
						Float.parseFloat(edit_pokaz.getText().toString()),
						edit_comment.getText().toString(),
						temp, true, lon, lat, adr);} else {
							db.SetFuel(ind, edit_date.getText().toString(), Float.parseFloat(edit_probeg.getText().toString()),
									0.0F,
									0.0F,
									Float.parseFloat(edit_pokaz.getText().toString()),
									edit_comment.getText().toString(),
									temp,true, lon, lat, adr);
							if (nov) db.SetCount(ind);}
				FuelList();
				FuelLV.setSelection(ind);
				UpdateRashod();
				reminder.CheckReminder(FuelTab.this,auto.GetAutoName(db.GetAutoMain()));
				}
				dialog.cancel();
			}});

		btn_cancel.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {

				dialog.cancel();}});}

	/**
	 * Asks for confirmation, then deletes row ind, rebuilds with the scroll position kept and
	 * recalculates. The message shows the index as "n#", the same label the rows use.
	 */
	public void FuelDel(final Integer ind){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_delete)+": "+ind.toString()+"#");
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
		dialog.show();

		btn_ok.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {
				db.DelFuel(ind);
				StayListPoz();
				dialog.cancel();
				UpdateRashod();
			}});

		btn_cancel.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {

				dialog.cancel();}});
	}

	/**
	 * A single confirmation clears every row through db.DelAll, then rebuilds the list, which
	 * shows the placeholder if nothing is left, and recalculates.
	 */
	public void FuelDelAll(){

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_fuel_delete_all_confirm));
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
		dialog.show();

		btn_ok.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {
				db.DelAll();
				FuelList();
				dialog.cancel();
				UpdateRashod();
			}});

		btn_cancel.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {
				dialog.cancel();}});}

	/**
	 * Lists auto.GetAutoList as plain rows. The picked position becomes the last vehicle in auto,
	 * FuelList then loads that vehicle's log through db.SetAutoMain, and its reminders are
	 * checked.
	 */
	public void AutoListMenu(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, auto.GetAutoList(getApplicationContext()));
		final Dialog dialog = new Dialog(this); 
		dialog.setContentView(R.layout.lv);
		dialog.setTitle(getResources().getString(R.string.txt_auto));
		ListView list_auto = (ListView) dialog.findViewById(R.id.lv); 
		list_auto.setAdapter(adapter); 
		dialog.show(); 

		list_auto.setTextFilterEnabled(true); 
		list_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
			{
				auto.SetLastAuto(position);
				fl_auto_name.setText(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(auto.GetLastAuto()));
				dialog.cancel();
				FuelList();
				reminder.CheckReminder(FuelTab.this,auto.GetAutoName(auto.GetLastAuto()));
			}});
	}

	/**
	 * After confirmation, flips the first flag of row ind, which moves the row between the two
	 * layouts and dialogs. It then rebuilds with the scroll kept and recalculates, since the
	 * change of row type affects the figures.
	 */
	public void ChengeFuelStatus(final Integer ind){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_edit));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_chenge_status)+": "+ind.toString()+"#");
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
		dialog.show();


		btn_ok.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {
				if (db.GetFirst(ind)) {db.SetFirst(ind, false);} else {db.SetFirst(ind, true);}
				dialog.cancel();
				StayListPoz();
				UpdateRashod();
			}});

		btn_cancel.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {

				dialog.cancel();}});
	}

	/**
	 * Scrolls to the typed row index, read as an int. An empty field only closes the dialog.
	 */
	private void GotoDialog(){

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.goto_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_goto));
		EditText edit_goto= (EditText) dialog.findViewById(R.id.edit_goto);
		Button btn_ok = (Button) dialog.findViewById(R.id.gd_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.gd_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {
				if (!edit_goto.getText().toString().equals("")) {FuelLV.setSelection(Integer.parseInt(edit_goto.getText().toString()));}
				dialog.cancel();}});

		btn_cancel.setOnClickListener(new Button.OnClickListener (){

			@Override
			public void onClick(View v) {

				dialog.cancel();}});
	}

	/**
	 * Builds the file name from mPath, the vehicle name, " (fuel) " and the formatted current
	 * date, ending in " automatic export.csv". It runs on UpdateRashod's worker thread, after the
	 * wait dialog has closed.
	 */
	public void ExportTO() {

		String filename = StartTab.mPath.toString()+"/"+auto.GetAutoName(db.GetAutoMain())+" (fuel) "+fileutils.GetFormattedDate(new Date(), true) + " automatic export"+".csv";
		fileutils.ExportFuelToFile(filename, this);

	}
	/**
	 * Starts a new backup thread on every call, separate from the thread that calls it.
	 */
	public void BkpTO() {
		Thread thread=new Thread(){
			public void run(){
				fileutils.AutoBkp(FuelTab.this);
			}
		};
		thread.start();
	}

	/**
	 * mkdirs creates the data folder if needed. If it still does not exist, an error is shown but
	 * the work goes on. Message -1 is queued before the thread starts, so the wait dialog opens
	 * before the closing 0 is handled. The thread runs db.UpdateRashod, closes the wait dialog and
	 * redraws, and only then runs the optional automatic export and backup.
	 */
	public void UpdateRashod() {
		StartTab.mPath.mkdirs();     
		if (!StartTab.mPath.exists()) {fileutils.InfoDialog(this,getResources().getString(R.string.error), 
				getResources().getString(R.string.txt_folder)+" "+getResources().getString(R.string.txt_notexist), false);} 
		updateGridHandler.sendEmptyMessage(-1);
		Thread thread=new Thread(){
			public void run(){
				db.UpdateRashod();
				updateGridHandler.sendEmptyMessage(0);
				if (StartTab.pref_autoexp) ExportTO();
				if (StartTab.pref_autobkp) BkpTO();
			}
		};
		thread.start();


	}


	/**
	 * The name field starts with the vehicle name, " (fuel) " and the current date, and an emptied
	 * field falls back to that default. The export runs on a worker thread between a -1 and a 0
	 * message, so the wait dialog covers it, and ".csv" is appended.
	 */
	public void ExportDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.arhiv_export_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_save));
		final EditText arhiv_file_name_d= (EditText) dialog.findViewById(R.id.arhiv_file_name_d);
		String str = auto.GetAutoName(db.GetAutoMain())+" (fuel) "+fileutils.GetFormattedDate(new Date(), true);
		arhiv_file_name_d.setText(str);
		Button btn_ok = (Button) dialog.findViewById(R.id.som_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.som_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new Button.OnClickListener (){
			@Override
			public void onClick(View v) {
				updateGridHandler.sendEmptyMessage(-1);
				Thread thread=new Thread(){
					public void run(){
						String filename=str;
						if (!arhiv_file_name_d.getText().toString().equals("")) {filename=arhiv_file_name_d.getText().toString();}
						fileutils.ExportFuelToFile(StartTab.mPath.toString()+"/"+filename+".csv", FuelTab.this);
						updateGridHandler.sendEmptyMessage(0);
					}
				};
				thread.start();
				dialog.cancel();
			}});
		btn_cancel.setOnClickListener(new Button.OnClickListener (){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}});}

/**
 * Keeps the first visible row across a FuelList rebuild, which would otherwise scroll to the
 * newest row. The selection index is still reset to -1.
 */
private void StayListPoz() {
	int poz = FuelLV.getFirstVisiblePosition();
	FuelList();
	FuelLV.setSelection(poz);
}}
