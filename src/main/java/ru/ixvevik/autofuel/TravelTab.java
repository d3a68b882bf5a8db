/*
 * Shows the saved trips, each tied to a car by name and to a start and an end position in that
 * car's entries read through db, and lets the user add, edit, reorder, delete, filter, recalculate
 * and export them. Each edit to the trips ends in TravelListInstall. It rebuilds TravelFiltr and
 * the per-trip String arrays on a worker thread, then posts to updateGridHandler, whose UI-thread
 * side hides the progress dialog and calls TravelList to attach a fresh TravelAdapter. TravelLVPoz
 * holds the index passed to the travel methods for the selected trip, and the buttons and context
 * menu act on it. Filter state and menu visibility are kept in fields while the screen runs, saved
 * through auto in onPause and read back in onResume.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen state lives in fields shared between the UI thread and the worker started by
 * TravelListInstall. The per-trip arrays are indexed by trip index, not by list row, and are all
 * replaced together on each rebuild.
 */
public class TravelTab extends Activity {
	Locale locale;
	String lang;
	/**
	 * Trip names from travel.GetTrList(), with filtered-out entries overwritten by "hide", or the
	 * single entry "clear" when there are no trips; the handlers test element 0 against "clear" to
	 * detect the empty list.
	 */
	String[] TravelArr;
	/**
	 * These arrays are allocated one longer than TravelArr but filled only for indexes 0 through
	 * TravelArr.length-1; the adapter reads them at the trip index it gets from TravelFiltr.
	 */
	String[] TravelName;
	String[] TravelAuto;
	String[] TravelStart;
	String[] TravelStartDate;
	String[] TravelStartProbeg;
	String[] TravelEnd;
	String[] TravelEndDate;
	String[] TravelEndProbeg;
	String[] TravelDistance;
	String[] TravelDistDate;
	String[] TravelRashodL;
	String[] TravelRashodD;
	String[] TravelRashodDay;
	String[] TravelSum;
	String[] TravelZapr;
	TextView tl_name;
	ListView TravelLV;
    RelativeLayout TravelMenu;
	/**
	 * Trip index of the selected row, or -1 for none; TravelList and ShowMenu reset it to -1, so
	 * after a rebuild the user must tap a row again before the buttons act.
	 */
	Integer TravelLVPoz;
    TravelAdapter TravelAdapter;
    /**
     * Maps each visible list row to a trip index in ascending order; holds just 0 when TravelArr
     * is the "clear" marker.
     */
    ArrayList<Integer> TravelFiltr;
	RelativeLayout FiltrListMenu;
	View list_foother;
	/**
	 * Set after a change to the trips; the worker in TravelListInstall reads it after filling the
	 * arrays to start automatic export or backup, then clears it.
	 */
	Boolean update;
	/**
	 * Whether the button bar and the list footer are shown; loaded from auto in onResume, toggled
	 * by ShowMenu and saved back in onPause.
	 */
	Boolean MenuVsb;
	Handler updateGridHandler;
	ProgressDialog dialog1;
	/**
	 * Car name to filter by, or "-" for no car filter; when set, TravelListInstall ignores
	 * filtr_edit.
	 */
	String filtr_auto;
	/**
	 * Text searched in trip names, and in car names when StartTab.pref_filtr_auto is on, or "-"
	 * for no text filter.
	 */
	String filtr_edit;
	/**
	 * Car spinner position used by TravelRename and GetAdapterSpinner; the start and end positions
	 * below hold -1 when the trailing not-exist entry is chosen.
	 */
	Integer spinnerPoz;
	Integer spinnerPozStart;
	Integer spinnerPozEnd;
	/**
	 * Row tapped in FuelDialog, or -1 until one is tapped.
	 */
	Integer result_fueldialog;

	/**
	 * The language is applied before setContentView so the layout inflates with the chosen
	 * locale's strings; onResume repeats the same steps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logutils.log("TravelTab.onCreate start");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A pref_lang of "default" keeps the language from the current resource configuration.
		lang=sp.getString("pref_lang", "default");
		if(lang.equals("default")) {
			lang=getResources().getConfiguration().locale.getLanguage();
		}
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		
		setContentView(R.layout.travel);
		tl_name = (TextView) findViewById(R.id.tl_name);
		FiltrListMenu=(RelativeLayout) findViewById(R.id.tl_rl);
		FiltrListMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {FiltrListMenu();}
		});
		
		TravelLV = (ListView) findViewById(R.id.TravelLV);
		// Long press opens R.menu.travel_context; the long-click listener set in TravelList stores
		// the trip index and returns false, so the context menu still opens afterwards.
		registerForContextMenu(TravelLV);
		LayoutInflater li = LayoutInflater.from(this);
		// Inflated once and reused; TravelList and ShowMenu add or remove it to match MenuVsb.
		list_foother = li.inflate(R.layout.list_foother, null);
		TravelMenu =(RelativeLayout) findViewById(R.id.TravelMenu);
		Button travel_del_btn = (Button) findViewById(R.id.travel_del_btn);
		travel_del_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (TravelLVPoz>=0) {
					TravelDelete(TravelLVPoz);
				} else {
					fileutils.InfoDialog(TravelTab.this,getResources().getString(R.string.error),getResources().getString(R.string.error_not_select), false);
				}
            }
        });
		Button menu_btn = (Button) findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // Toggles the tab bar held in StartTab's static field.
		        if (StartTab.tabbar.getVisibility()!=View.VISIBLE) {
		        	StartTab.tabbar.setVisibility(View.VISIBLE);
		        } else {
		        	StartTab.tabbar.setVisibility(View.GONE);
		        }
			}
		});
				
		Button travel_edit_btn = (Button) findViewById(R.id.travel_edit_btn);
		travel_edit_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (TravelLVPoz>=0) {
						TravelRename(TravelLVPoz,false);
					} else {
						fileutils.InfoDialog(TravelTab.this,getResources().getString(R.string.error),getResources().getString(R.string.error_not_select), false);
					}
				}
	        });
		Button travel_add_btn = (Button) findViewById(R.id.travel_add_btn);
		travel_add_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new trip is given the index after travel.GetCount(); the OK handler in
				// TravelRename passes that same index to travel.SetCount.
				TravelRename(travel.GetCount()+1,true);
			}
        });
		Button travel_pref_btn = (Button) findViewById(R.id.travel_pref_btn);
		travel_pref_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Pref.class);
				startActivity(in);
            }
        });	
		
		Button Travel_up_btn = (Button) findViewById(R.id.Travel_up_btn);
		Travel_up_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Index 0 cannot move up. After travel.TravelUp the list is rebuilt and scrolled
                // to temp-1: moving trip 3 scrolls to position 2.
                if (TravelLVPoz>=0) {
                	Integer temp = TravelLVPoz;
                	if (temp>0) {
                		travel.TravelUp(temp,getApplicationContext());
                		update = true;
                		temp=temp-1;
                		TravelListInstall(temp,false);
                	}
    			} else {
    				fileutils.InfoDialog(TravelTab.this,getResources().getString(R.string.error),getResources().getString(R.string.error_not_select), false);
    			}
            }
        });
		Button Travel_down_btn = (Button) findViewById(R.id.Travel_down_btn);
		Travel_down_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Moves only while temp is below travel.GetCount(); update is set so the rebuild
                // also runs automatic export or backup when those are enabled.
                if (TravelLVPoz>=0) {
                	Integer temp = TravelLVPoz;
                	if (temp<travel.GetCount()) {
                		travel.TravelDown(temp,getApplicationContext());
                		update = true;
                		temp=temp+1;
                		TravelListInstall(temp,false);
                	}
    			} else {
    				fileutils.InfoDialog(TravelTab.this,getResources().getString(R.string.error),getResources().getString(R.string.error_not_select), false);
    			}
            }
        });
        
		// what == -1 shows the progress dialog; what >= 0 hides it, rebuilds the list and selects that row
		updateGridHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        if(msg.what==-1) {
		        	logutils.log("TravelTab.dialog start");
		        	dialog1 = ProgressDialog.show(TravelTab.this, "",getResources().getString(R.string.wait), true);
		        }
		        if(msg.what>=0) {
		            // Expects the what == -1 message to have been handled first so dialog1 is set;
		            // each sender in this class sends -1 before its closing message.
		            dialog1.cancel();
		            logutils.log("TravelTab.dialog stop");
		            TravelList();
		            // msg.what is passed to setSelection as a list row position.
		            TravelLV.setSelection(msg.what);
		        }
		        super.handleMessage(msg);
		    }
		};
}
	
	public void onConfigurationChanged(Configuration newConfig) {             
	    super.onConfigurationChanged(newConfig);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.travel_context, menu);
    }

    /**
     * Each case acts on TravelLVPoz as stored by the long-click listener; the edit, delete,
     * recalculate, export and delete-all cases first check that TravelArr[0] is not the "clear"
     * marker.
     */
    public boolean onContextItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.tr_edit: 
        		if(!TravelArr[0].equals("clear")) 
        			TravelRename(TravelLVPoz,false);
                break;
            case R.id.tr_add:
        		TravelRename(travel.GetCount()+1,true);
                break;
            case R.id.tr_delete:
            	if(!TravelArr[0].equals("clear")) 
            		TravelDelete(TravelLVPoz);
                break;
            case R.id.tr_recalculate:
            	logutils.log("TravelTab.onContextItemSelected recalculate");
            	if(!TravelArr[0].equals("clear")) {
            		// Recalculates only when the trip's stored start and end still match the car's
            		// entries; otherwise an error naming car, start and end is shown. The list is
            		// reloaded in either case.
            		if(!UpdateRashod(travel.GetTrAutoStart(TravelLVPoz),travel.GetTrAutoEnd(TravelLVPoz),TravelLVPoz))
            			fileutils.InfoDialog(TravelTab.this,getResources().getString(R.string.error),getResources().getString(R.string.txt_auto)+" "+getResources().getString(R.string.txt_or)+" "+getResources().getString(R.string.txt_start)+" "+getResources().getString(R.string.txt_or)+" "+getResources().getString(R.string.txt_end)+" "+getResources().getString(R.string.txt_notexist), false);
                    TravelListInstall(TravelLVPoz,false);
            	}
                break;
            case R.id.tr_moveup:
            	Integer temp = TravelLVPoz;
            	if (temp>0) {
            		travel.TravelUp(temp,getApplicationContext());
            		update = true;
            		temp=temp-1;
            		TravelListInstall(temp,false);
            	}
                break;
            case R.id.tr_movedown:
            	temp = TravelLVPoz;
            	if (temp<travel.GetCount()) {
            		travel.TravelDown(temp,getApplicationContext());
            		update = true;
            		temp=temp+1;
            		TravelListInstall(temp,false);
            	}
            	break;
            case R.id.tr_export:
            	if(!TravelArr[0].equals("clear")) 
            		ExportDialog();               	
                break;	
            case R.id.tr_delete_all:
            	if(!TravelArr[0].equals("clear")) 
            		TravelDeleteAll();
                break;    
            }
            return true;
    }

	/**
	 * Attaches a new TravelAdapter over the arrays already filled by TravelListInstall and clears
	 * the selection. It runs on the UI thread, either from the handler after the worker finishes
	 * or directly when the list is empty.
	 */
	private void TravelList() {
		TravelLVPoz=-1;

        TravelAdapter=new TravelAdapter(this);
        // ListView before API 19 accepts footers only when they are added before setAdapter, so
        // the footer is attached first and removed afterwards when the menu is hidden; the count
        // check keeps it from being added twice across rebuilds.
        if (TravelLV.getFooterViewsCount()==0) TravelLV.addFooterView(list_foother,null,false);
		TravelLV.setAdapter(TravelAdapter);
		if (!MenuVsb) TravelLV.removeFooterView(list_foother);
        // Scrolls to the end of the list; the handler then scrolls to its own row.
        TravelLV.setSelection(travel.GetCount());
        TravelLV.setOnItemClickListener(
		  	new OnItemClickListener() 
		  	{
		  		public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
		  		{
		        	if(!TravelArr[0].equals("clear")) {
		        		v.setSelected(true);
		        		// position is a visible row, and TravelFiltr turns it into the trip index
		        		// the actions expect: with trips 1 and 4 visible, tapping the second row
		        		// sets TravelLVPoz to 4.
		        		TravelLVPoz=TravelFiltr.get(position);
		        	}
		  		}
	    });
		TravelLV.setOnItemLongClickListener( 
		  	new OnItemLongClickListener() 
		  	{
		  		public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) 
		  		{
		  			if(!TravelArr[0].equals("clear")) {
		        		v.setSelected(true);
		    			TravelLVPoz=TravelFiltr.get(position);
		        	}
		  			return false;
		  		}
		});
		
	}
	/**
	 * Reapplies the language, restores menu visibility and both filters from auto, sets the header
	 * text and rebuilds the list scrolled to travel.GetCount().
	 */
	@Override
	protected void onResume() {
		super.onResume();
		logutils.log("TravelTab.onResume start");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lang=sp.getString("pref_lang", "default");
		if(lang.equals("default")) {
			lang=getResources().getConfiguration().locale.getLanguage();
		}
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		
		MenuVsb = auto.GetMenuStatus();
	 	if (MenuVsb) TravelMenu.setVisibility(View.VISIBLE);
		else TravelMenu.setVisibility(View.INVISIBLE);
		update=false;

		filtr_auto=auto.GetFiltrAutoTravel();
		filtr_edit=auto.GetFiltrEditTravel();
		// The header shows the car filter when set, otherwise the text filter, otherwise the all
		// label; the car line runs second, so it wins if both are set.
		if(!filtr_edit.equals("-"))tl_name.setText(getResources().getString(R.string.txt_filtr) + ": " + filtr_edit);
		if(!filtr_auto.equals("-"))tl_name.setText(getResources().getString(R.string.txt_filtr) + ": " + filtr_auto);
		if (filtr_auto.equals("-")&filtr_edit.equals("-"))tl_name.setText(getResources().getString(R.string.txt_filtr) + ": " + getResources().getString(R.string.txt_filtr_all));
		TravelListInstall(travel.GetCount(),false);
	}
	@Override
	protected void onPause() {
		super.onPause();
		logutils.log("TravelTab.onPause start");
		// Filter and menu state are written back through auto so onResume can restore them.
		auto.SetFiltrAutoTravel(filtr_auto);
		auto.SetFiltrEditTravel(filtr_edit);
		auto.SetMenuStatus(MenuVsb);
		auto.SetTab(3);
	}

	// volume keys scroll the list instead of changing the volume
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_VOLUME_UP: 
	            	TravelLV.setSelection(TravelLV.getFirstVisiblePosition()-1);
	            	return true;
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            	TravelLV.setSelection(TravelLV.getFirstVisiblePosition()+1);
	            	return true;
	            default:
	                break;
	        }
	    }
	    // Consuming ACTION_UP as well keeps the key release from reaching the default handling.
	    if (event.getAction() == KeyEvent.ACTION_UP) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_VOLUME_UP:
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            	return true;
	            default:
	                break;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
	/**
	 * Menu toggles the button bar and Back finishes the activity; both return true, and other keys
	 * go to the default handler.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
	    if (KeyCode == KeyEvent.KEYCODE_MENU) {
	    	ShowMenu();
	    } else if (KeyCode == KeyEvent.KEYCODE_BACK) {
	    	this.finish();
	    } else return super.onKeyDown(KeyCode, event);
		return true;
	}

	/**
	 * Keeps MenuVsb, TravelMenu visibility and the footer in step. It also resets TravelLVPoz to
	 * -1, so the buttons report no selection until a row is tapped again.
	 */
	public void ShowMenu() {
    	if (MenuVsb) {
    		TravelMenu.setVisibility(View.INVISIBLE);
    		TravelLV.removeFooterView(list_foother);
    		MenuVsb=false;
    	} else {
    		TravelMenu.setVisibility(View.VISIBLE);
    		TravelLV.addFooterView(list_foother,null,false);
    		MenuVsb=true;
    	}
    	TravelLVPoz=-1;
    }	
	
	/**
	 * Lists positions 0 through db.GetCount() after db.SetAutoMain(auto_ind), scrolled to the last
	 * one; a tap stores that row in result_fueldialog and closes the dialog.
	 */
	public void FuelDialog(int auto_ind) {
		result_fueldialog=-1;
		db.SetAutoMain(auto_ind,getApplicationContext());
		String[] from = new String[] {"n", "date_", "probeg"};
		int[] to = new int[] {R.id.flt_n,R.id.flt_date,R.id.flt_probeg};
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		Integer i=0;
		// The bound is inclusive, so db.GetCount() is itself a listed position and the dialog
		// shows db.GetCount()+1 rows.
		while (i <= db.GetCount())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("n", i.toString());
			map.put("date_", db.GetDate(i));
			map.put("probeg", fileutils.clear2count(db.GetProbeg(i).toString(),true));
			fillMaps.add(map);
			i++;
		};	
		
		SimpleAdapter adapter = new SimpleAdapter(TravelTab.this, fillMaps, R.layout.fuel_list_travel, from, to);
			final Dialog dialog = new Dialog(TravelTab.this);
			dialog.setContentView(R.layout.lv);
			dialog.setTitle(getResources().getString(R.string.txt_auto)+getResources().getString(R.string.txt_colon)+" "+auto.GetAutoName(auto_ind));
			
			final ListView list_f = (ListView) dialog.findViewById(R.id.lv);
			list_f.setAdapter(adapter);
			list_f.setSelection(db.GetCount());

			dialog.show();
			list_f.setTextFilterEnabled(true);
			list_f.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View v,int position, long id) {
	        		result_fueldialog=position;
	        		dialog.cancel();
				}
			});
	}
	
	/**
	 * Edits trip ind, or creates it when nov is true. Choosing a car reloads the start and end
	 * spinners and preselects the trip's stored positions, or the trailing not-exist entry. OK
	 * saves through travel.SetTravel and rebuilds with up true, so ind's figures are recalculated.
	 */
	public void TravelRename(int ind, Boolean nov) {
		spinnerPoz=0;
		spinnerPozStart=-1;
		spinnerPozEnd=-1;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.travel_add_dialog);
		if (nov) dialog.setTitle(getResources().getString(R.string.txt_add)); else dialog.setTitle(getResources().getString(R.string.txt_edit));
		final EditText edit_tr_name = (EditText) dialog.findViewById(R.id.edit_tr_name);
		final TextView start_date = (TextView) dialog.findViewById(R.id.td_start_date);
		final TextView start_probeg = (TextView) dialog.findViewById(R.id.td_start_probeg);
		final TextView start_n = (TextView) dialog.findViewById(R.id.td_start_nach);
		final TextView end_date = (TextView) dialog.findViewById(R.id.td_end_date);
		final TextView end_probeg = (TextView) dialog.findViewById(R.id.td_end_probeg);
		final TextView end_n = (TextView) dialog.findViewById(R.id.td_end_nach);
		if (!nov)edit_tr_name.setText(travel.GetTrName(ind));
		Button btn_ok = (Button) dialog.findViewById(R.id.rad_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.rad_cancel);
		ArrayAdapter<String> adapterauto = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,auto.GetAutoList(getApplicationContext()));
		Spinner spinnerauto = (Spinner) dialog.findViewById(R.id.spinner_auto_list);
		adapterauto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerauto.setAdapter(adapterauto);
		// Preselects the trip's car; spinnerPoz changes only when spinnerauto's listener fires.
		spinnerauto.setSelection(auto.GetAutoIndexOfName(travel.GetTrAutoName(ind)));

		Spinner spinnerstart = (Spinner) dialog.findViewById(R.id.spinner_start);
		spinnerstart.setAdapter(GetAdapterSpinner());
		spinnerstart.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The adapter has db.GetCount()+2 entries, and the last is the not-exist entry,
				// shown with "-" and 0 and stored as -1. With GetCount 4, position 5 becomes -1.
				spinnerPozStart=position;
				if (spinnerPozStart<=db.GetCount()) {
					start_n.setText("#"+spinnerPozStart.toString());
					start_date.setText(db.GetDate(spinnerPozStart));
					start_probeg.setText(fileutils.clear2count(db.GetProbeg(spinnerPozStart).toString(),true));
				} else {
					start_n.setText(getResources().getString(R.string.txt_notexist));
					start_date.setText("-");
					start_probeg.setText("0");
				}
				if (spinnerPozStart>db.GetCount())spinnerPozStart=-1;
	        }
	        public void onNothingSelected(AdapterView<?> arg0) { }

	    });
		
		Spinner spinnerend = (Spinner) dialog.findViewById(R.id.spinner_end);
		spinnerend.setAdapter(GetAdapterSpinner());
		spinnerend.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				spinnerPozEnd=position;
				if (spinnerPozEnd<=db.GetCount()) {
					end_n.setText("#"+spinnerPozEnd.toString());
					end_date.setText(db.GetDate(spinnerPozEnd));
					end_probeg.setText(fileutils.clear2count(db.GetProbeg(spinnerPozEnd).toString(),true));
				} else {
					end_n.setText(getResources().getString(R.string.txt_notexist));
					end_date.setText("-");
					end_probeg.setText("0");
				}
				if (spinnerPozEnd>db.GetCount())spinnerPozEnd=-1;
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
		dialog.show();
        // Set after show. Spinner reports its initial selection through onItemSelected, so this
        // also runs once on open and fills the start and end spinners for the preselected car.
        spinnerauto.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) {
            	spinnerPoz=position;
            	// spinnerPoz is set before GetAdapterSpinner runs because that method calls
            	// db.SetAutoMain(spinnerPoz) itself; the GetCount checks below read the car chosen
            	// here.
            	db.SetAutoMain(spinnerPoz,getApplicationContext());
            	int goto_start = travel.GetTrAutoStart(ind);
            	// A stored position above db.GetCount() has no entry for this car, so the trailing
            	// entry at GetCount()+1 is selected instead.
            	if (goto_start>db.GetCount())goto_start=-1;
            	spinnerstart.setAdapter(GetAdapterSpinner());
            	spinnerend.setAdapter(GetAdapterSpinner());
            	if (goto_start>-1) {
            		spinnerstart.setSelection(goto_start); 
            	} else {
            		spinnerstart.setSelection(db.GetCount()+1);
            	}	
            	int goto_end = travel.GetTrAutoEnd(ind);
            	if (goto_end>db.GetCount())goto_end=-1;
            	if (goto_end>-1) {
            		spinnerend.setSelection(goto_end); 
            	} else {
            		spinnerend.setSelection(db.GetCount()+1);
            	}	
            }
          public void onNothingSelected(AdapterView<?> arg0) {
          }
      });
        
		btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// An empty name is saved as "-".
            	if (edit_tr_name.getText().toString().equals("")) edit_tr_name.setText("-");
            	db.SetAutoMain(spinnerPoz,getApplicationContext());
            	// Start and end come from the values left by the spinner listeners, -1 for the
            	// not-exist entry, with date and probeg read at those positions after switching to
            	// the chosen car.
            	travel.SetTravel(ind,edit_tr_name.getText().toString(),auto.GetAutoName(spinnerPoz),spinnerPozStart,db.GetDate(spinnerPozStart),db.GetProbeg(spinnerPozStart),spinnerPozEnd,db.GetDate(spinnerPozEnd),db.GetProbeg(spinnerPozEnd));
				// A new trip clears both filters so it shows in the rebuilt list, and
				// travel.SetCount receives its index.
				if (nov) {	
			    	filtr_auto = "-";
			    	filtr_edit = "-";
			        tl_name.setText(getResources().getString(R.string.txt_filtr) + ": "+getResources().getString(R.string.txt_filtr_all));
					travel.SetCount(ind);
				}
            	update=true;
                // up true makes the worker run UpdateRashod for ind before it fills the arrays.
                TravelListInstall(ind,true);
                dialog.cancel();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
       }
	
	// fuel records of the selected car plus a trailing "not exist" entry
	public SimpleAdapter GetAdapterSpinner() {
			// Reads the car at spinnerPoz, so callers set spinnerPoz first; position
			// db.GetCount()+1 is the trailing entry, which the spinner listeners turn into -1.
			db.SetAutoMain(spinnerPoz,getApplicationContext());
			String[] from = new String[] { "n", "date_", "probeg" };
			int[] to = new int[] { R.id.flt_n, R.id.flt_date, R.id.flt_probeg };
			List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
			Integer i=0;
			while (i <= db.GetCount())
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("n", i.toString());
				map.put("date_", db.GetDate(i));
				map.put("probeg", fileutils.clear2count(db.GetProbeg(i).toString(),true));
				fillMaps.add(map);
				i++;
			};	
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("n", getResources().getString(R.string.txt_notexist));
			map.put("date_", "");
			map.put("probeg", "");
			fillMaps.add(map);
			SimpleAdapter adapterstart = new SimpleAdapter(TravelTab.this, fillMaps, R.layout.fuel_list_travel, from,to);
			return adapterstart;
	}
	
	/**
	 * Asks for confirmation naming trip ind; OK deletes it, sets update so automatic export or
	 * backup may run, and reloads scrolled to travel.GetCount().
	 */
	public void TravelDelete(int ind) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text = (TextView) dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_travel_delete_confirm)+": "+travel.GetTrName(ind));
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
		dialog.show();

		btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	travel.DelTravel(ind);
            	update=true;
            	TravelListInstall(travel.GetCount(),false);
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
	 * Same confirmation flow for every trip; the reload after travel.DelAll shows the "clear" row
	 * when nothing is left, and update is not set here.
	 */
	public void TravelDeleteAll() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text = (TextView) dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_travel_delete_all_confirm));
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
		dialog.show();

		btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	travel.DelAll();
            	TravelListInstall(travel.GetCount(),false);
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
	 * Returns true and recalculates only when the trip's car is found and both start and end lie
	 * within 0..db.GetCount() with the same date and probeg that are stored on the trip. An end of
	 * -1, or entries changed since the trip was saved, give false. It calls db.SetAutoMain for the
	 * trip's car itself.
	 */
	private Boolean UpdateRashod(Integer startpoz,Integer endpoz,Integer position) {
		logutils.log("TravelTab.UpdateRashod start");
		Boolean result=false;
		Integer autoind=auto.GetAutoIndexOfName(travel.GetTrAutoName(position));
		db.SetAutoMain(autoind,getApplicationContext());
		if (startpoz>-1&startpoz<=db.GetCount()&travel.GetTrAutoStartDate(position).equals(db.GetDate(startpoz))&travel.GetTrAutoStartProbeg(position).equals(db.GetProbeg(startpoz))&autoind>-1) {
			if (endpoz>-1&endpoz<=db.GetCount()&travel.GetTrAutoEndDate(position).equals(db.GetDate(endpoz))&travel.GetTrAutoEndProbeg(position).equals(db.GetProbeg(endpoz))) {
				RaschetRashod(startpoz,endpoz,position);
				result=true;
			}
		}
		logutils.log("TravelTab.UpdateRashod result: " + result.toString());
		logutils.log("TravelTab.UpdateRashod stop");
		return result;
		}
	/**
	 * Derives rashod_l, rashod_d and cena for the span from startpoz to endpoz and stores them
	 * with travel.SetRashod. An endpoz of -1 means up to db.GetCount(), and a startpoz of -1
	 * stores zeros.
	 */
	private void RaschetRashod(Integer startpoz,Integer endpoz,Integer position) {
		logutils.log("TravelTab.RaschetRashod start");
		Float rashod_l=0.0f;
		Float rashod_d=0.0f;
		Float cena=0.0f;
		if (startpoz!=-1) {
			Integer count_rashod=endpoz;
			if (endpoz==-1) count_rashod=db.GetCount();
			// All three counters start at the number of entries after startpoz: startpoz 2 and
			// count_rashod 5 give 3, covering entries 3, 4 and 5.
			Integer count_c_temp=count_rashod-startpoz,count_d_temp=count_c_temp,count_l_temp=count_c_temp;
			if (count_l_temp>0) {
				// Averaging mode: a counter drops by one for each entry whose value is 0, so zero
				// entries stay out of the mean. Index 5 feeds rashod_l, 6 feeds rashod_d and 3
				// feeds cena; fuel[5] values of 8, 0 and 10 give 18/2 = 9.
				if(StartTab.pref_rashod_sredniy) {
					Float rashod_l_itog=0.0f,rashod_d_itog=0.0f,cena_itog=0.0f;
					Float[] fuel;
					for(int ii=startpoz+1;ii<=count_rashod;ii++) {
						fuel=db.GetFuel(ii);
						if (fuel[5]!=0) rashod_l_itog=rashod_l_itog+fuel[5]; else count_l_temp=count_l_temp-1;
						if (fuel[6]!=0) rashod_d_itog=rashod_d_itog+fuel[6]; else count_d_temp=count_d_temp-1;
						if (fuel[3]!=0) cena_itog=cena_itog+fuel[3]; else count_c_temp=count_c_temp-1;
					}
					if (count_c_temp>0) cena=cena_itog/count_c_temp;
					if (count_l_temp>0) rashod_l=rashod_l_itog/count_l_temp;
					if (count_d_temp>0) rashod_d=rashod_d_itog/count_d_temp;
				} else {
					// Otherwise it walks back from count_rashod-1 to the nearest entry where
					// db.GetFirst is true, or to startpoz if none is found, summing GetZaprav and
					// GetSum of the entries passed over.
					Float zapr_temp=0.0f;
					Float sum_temp=0.0f;
					Integer count_temp=startpoz;
					for(int ii=count_rashod-1;ii>startpoz;ii--) {
						if (db.GetFirst(ii)) {
							count_temp=ii;
							break;
						} else {
								zapr_temp=zapr_temp+db.GetZaprav(ii);
								sum_temp=sum_temp+db.GetSum(ii);
							}
					}
					// rashod_l is (GetPokaz at the base + skipped GetZaprav + GetZaprav at the end
					// - GetPokaz at the end) over the probeg difference times 100, with the
					// difference scaled by odo_cof under pref_odo. For example, 10 + 30 + 20 - 15
					// = 45 over 500 gives 9.
					if (StartTab.pref_odo)rashod_l=(db.GetPokaz(count_temp)+zapr_temp+db.GetZaprav(count_rashod)-db.GetPokaz(count_rashod))/((db.GetProbeg(count_rashod)-db.GetProbeg(count_temp))*StartTab.odo_cof)*100;
						else rashod_l=(db.GetPokaz(count_temp)+zapr_temp+db.GetZaprav(count_rashod)-db.GetPokaz(count_rashod))/(db.GetProbeg(count_rashod)-db.GetProbeg(count_temp))*100;
					// cena is the summed GetSum over the summed GetZaprav of the same entries, and
					// rashod_d = rashod_l * cena / 100: 9 and 50 give 4.5.
					cena=(sum_temp+db.GetSum(count_rashod))/(zapr_temp+db.GetZaprav(count_rashod));
					rashod_d=rashod_l*cena/100;
				}
			}
			// Float division by zero gives Infinity or NaN instead of an exception, and these
			// results are stored as 0.
			if ((cena.isInfinite())|(cena.isNaN())) cena=0.0f;
			if ((rashod_l.isInfinite())|(rashod_l.isNaN())) rashod_l=0.0f;
			if ((rashod_d.isInfinite())|(rashod_d.isNaN())) rashod_d=0.0f;
		}
		// Also reached when startpoz is -1, which writes zeros for the trip.
		travel.SetRashod(position,rashod_l,rashod_d,cena);
		logutils.log("TravelTab.RaschetRashod SetRashod:"+position+"/"+rashod_l+"/"+rashod_d+"/"+cena);
		logutils.log("TravelTab.RaschetRashod stop");
	}
	/**
	 * Rebuilds the visible rows. TravelFiltr lists the travel indexes that pass the filter, in
	 * order, and the adapter shows only those. goind is handed to the handler once the worker
	 * thread finishes. When up is true, the figures for goind are recalculated first. The list
	 * has no adapter while the arrays are rebuilt; TravelList sets a new one.
	 */
	private void TravelListInstall(int goind, boolean up) {
		logutils.log("TravelTab.TravelListInstall start");
		// With no adapter attached, the list makes no getView calls while the arrays are replaced.
		TravelLV.setAdapter(null);
		TravelFiltr=new ArrayList<Integer>();
		TravelArr = travel.GetTrList();
		// "clear" marks an empty list, "hide" marks rows filtered out
		if (TravelArr.length==0) {
			TravelArr = new String[1];
			TravelArr[0]="clear";
			TravelFiltr.add(0);
		} else {
		    for (int jj=0;jj<TravelArr.length;jj++) {
		    	// A car filter hides each trip whose car name differs. A text filter, used only
		    	// without a car filter, keeps trips whose name contains filtr_edit ignoring case,
		    	// or whose car name does when pref_filtr_auto is on, so "sea" keeps "Seaside
		    	// trip".
		    	if (!travel.GetTrAutoName(jj).equals(filtr_auto)&!filtr_auto.equals("-")) TravelArr[jj]="hide";
		    	if (filtr_auto.equals("-")&!filtr_edit.equals("-")) {
		    		Boolean find=false;
			    	if (((StartTab.pref_filtr_auto)&(travel.GetTrAutoName(jj).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0))|(travel.GetTrName(jj).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0)) {
		    			find=true;
			    	}
			    	if (!find) {
			    		TravelArr[jj]="hide";
			    	}	
		    	}
		    	// Kept trips add their index in loop order, so TravelFiltr stays ascending.
		    	if(!TravelArr[jj].equals("hide"))
		    		TravelFiltr.add(jj);
		    }
		}
		// An empty list skips the worker and the progress dialog and attaches the adapter
		// directly.
		if (!TravelArr[0].equals("clear")) {
		updateGridHandler.sendEmptyMessage(-1);
		Thread thread = new Thread() {
			@Override
			public void run() {
				logutils.log("TravelTab.TravelListInstall.Thread start");
				// The figures must be recalculated before travel.GetRashod reads them back further
				// down.
				if (up) UpdateRashod(travel.GetTrAutoStart(goind),travel.GetTrAutoEnd(goind),goind);
				int arrcount=TravelArr.length;
		    	TravelName=new String[arrcount+1];
		    	TravelAuto=new String[arrcount+1];
		    	TravelStart=new String[arrcount+1];
		    	TravelStartDate=new String[arrcount+1];
		    	TravelStartProbeg=new String[arrcount+1];
		    	TravelEnd=new String[arrcount+1];
		    	TravelEndDate=new String[arrcount+1];
		    	TravelEndProbeg=new String[arrcount+1];
		    	TravelDistance=new String[arrcount+1];
		    	TravelDistDate=new String[arrcount+1];
		    	TravelRashodL=new String[arrcount+1];
		    	TravelRashodD=new String[arrcount+1];
		    	TravelRashodDay=new String[arrcount+1];
		    	TravelSum=new String[arrcount+1];
		    	TravelZapr=new String[arrcount+1];

		    	Boolean startexist=false;
		    	Boolean autoexist=false;
		    	Boolean endexist=false;
		    	Integer startpoz,endpoz;
		    	Float distance=0f;
		    	Integer raznica_date=0,count=-1;
		    	Integer position=0;
		    	while (position<arrcount)
				{
		    		endpoz=travel.GetTrAutoEnd(position);
		    		startpoz=travel.GetTrAutoStart(position);
		    		distance=0f;
		    		raznica_date=0;
		    		TravelName[position]=travel.GetTrName(position);
		    		// A trip whose car name is not found gets the not-exist text after the car
		    		// name, shows its own stored start and end values, and sets autoexist to
		    		// false.
		    		if (auto.GetAutoIndexOfName(travel.GetTrAutoName(position))>-1) {
	    				autoexist=true;
	    				// Switches to the trip's car so count and the db reads below refer to it.
	    				db.SetAutoMain(auto.GetAutoIndexOfName(travel.GetTrAutoName(position)),getApplicationContext());
	    				count=db.GetCount();
	    				TravelAuto[position]=travel.GetTrAutoName(position);
	    	    		// A start counts as existing only if its position is in range and that
	    	    		// entry still has the trip's saved date and probeg; otherwise the label
	    	    		// gets the not-exist text, shown alone for -1, and the saved date and
	    	    		// probeg are displayed.
	    	    		if (startpoz>-1&startpoz<=db.GetCount()&travel.GetTrAutoStartDate(position).equals(db.GetDate(startpoz))&travel.GetTrAutoStartProbeg(position).equals(db.GetProbeg(startpoz))) {
	    	    			startexist=true;
	    	    			TravelStart[position]="#"+startpoz.toString();
		    				TravelStartDate[position]=db.GetDate(startpoz);
		    				TravelStartProbeg[position]=fileutils.clear2count(db.GetProbeg(startpoz).toString(),true);
	    				} else {
	    					startexist=false;
	    					if (startpoz==-1) {
	    						TravelStart[position]=getResources().getString(R.string.txt_notexist);
	    					} else {
	    						TravelStart[position]="#"+startpoz.toString()+" ("+getResources().getString(R.string.txt_notexist)+")";
	    					}
	    					TravelStartDate[position]=travel.GetTrAutoStartDate(position);
	    					TravelStartProbeg[position]=fileutils.clear2count(travel.GetTrAutoStartProbeg(position).toString(),true);
	    				}
	    	    		if (endpoz>-1&endpoz<=db.GetCount()&travel.GetTrAutoEndDate(position).equals(db.GetDate(endpoz))&travel.GetTrAutoEndProbeg(position).equals(db.GetProbeg(endpoz))) {
	    	    			endexist=true;
	    	    			TravelEnd[position]="#"+endpoz.toString();
	    					TravelEndDate[position]=db.GetDate(endpoz);
	    					TravelEndProbeg[position]=fileutils.clear2count(db.GetProbeg(endpoz).toString(),true);
	    				} else {
	    					endexist=false;
	    					if (endpoz==-1) {
	    						TravelEnd[position]=getResources().getString(R.string.txt_notexist);
	    					} else {
	    						TravelEnd[position]="#"+endpoz.toString()+" ("+getResources().getString(R.string.txt_notexist)+")";
	    					}
	    					TravelEndDate[position]=travel.GetTrAutoEndDate(position);
	    					TravelEndProbeg[position]=fileutils.clear2count(travel.GetTrAutoEndProbeg(position).toString(),true);
	    				}
	    				
	    			} else {
	    				autoexist=false;
	    				TravelAuto[position]=travel.GetTrAutoName(position)+" ("+getResources().getString(R.string.txt_notexist)+")";
	    				if (startpoz==-1) {
    						TravelStart[position]=getResources().getString(R.string.txt_notexist);
    					} else {
    						TravelStart[position]="#"+startpoz.toString()+" ("+getResources().getString(R.string.txt_notexist)+")";
    					}
    					TravelStartDate[position]=travel.GetTrAutoStartDate(position);
    					TravelStartProbeg[position]=fileutils.clear2count(travel.GetTrAutoStartProbeg(position).toString(),true);
    					if (endpoz==-1) {
    						TravelEnd[position]=getResources().getString(R.string.txt_notexist);
    					} else {
    						TravelEnd[position]="#"+endpoz.toString()+" ("+getResources().getString(R.string.txt_notexist)+")";
    					}
    					TravelEndDate[position]=travel.GetTrAutoEndDate(position);
    					TravelEndProbeg[position]=fileutils.clear2count(travel.GetTrAutoEndProbeg(position).toString(),true);
		    		};
		    		// Defaults remain when neither distance block below applies.
		    		TravelDistance[position]="0";
					TravelDistDate[position]="0";
					TravelRashodL[position]="-";
					TravelRashodD[position]="-";
		    		// Closed trip: needs both positions set with end after start. Distance is the
		    		// saved end probeg minus the saved start probeg, times odo_cof under pref_odo,
		    		// so 12500 and 12750 give 250.
		    		if ((startpoz>=0)&(endpoz>0)&(endpoz>startpoz)) {
		    			String startdate=travel.GetTrAutoStartDate(position),enddate=travel.GetTrAutoEndDate(position);
		    			if (fileutils.isDate(startdate)&fileutils.isDate(enddate)) { 
		    				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			    			Date startdate_ = null;
			    			try {
			    				startdate_ = sdf.parse(startdate);
			    			} catch (ParseException e) {
			    				e.printStackTrace();
			    			}
			    			Date enddate_ = null;
			    			try {
			    				enddate_ = sdf.parse(enddate);
			    			} catch (ParseException e) {
			    				e.printStackTrace();
			    			}
			    	        long d1 = startdate_.getTime() / DateUtils.DAY_IN_MILLIS;
			    	        long d2  = enddate_.getTime() / DateUtils.DAY_IN_MILLIS;
			    	        // Day counts are inclusive: 01.05.2020 to 03.05.2020 gives 3, and the
			    	        // same day gives 1.
			    	        raznica_date = (int)(d2 - d1)+1;
			    	        TravelDistDate[position]=raznica_date.toString();
			    	        
		    			}
		    			distance=travel.GetTrAutoEndProbeg(position)-travel.GetTrAutoStartProbeg(position);
			    		if(StartTab.pref_odo)distance=distance*StartTab.odo_cof;
			    		TravelDistance[position]=fileutils.clear2count(distance.toString(),true);
		    		}
			    		// open travel: measure up to the last fuel record of the car
			    		if (startpoz<=count&startexist&autoexist&endpoz==-1&startpoz>=0) {
			    			String startdate=travel.GetTrAutoStartDate(position),enddate=db.GetDate(db.GetCount());
			    			if (fileutils.isDate(startdate)&fileutils.isDate(enddate)) { 
			    				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				    			Date startdate_ = null;
				    			try {
				    				startdate_ = sdf.parse(startdate);
				    			} catch (ParseException e) {
				    				e.printStackTrace();
				    			}
				    			Date enddate_ = null;
				    			try {
				    				enddate_ = sdf.parse(enddate);
				    			} catch (ParseException e) {
				    				e.printStackTrace();
				    			}
				    	        long d1 = startdate_.getTime() / DateUtils.DAY_IN_MILLIS;
				    	        long d2  = enddate_.getTime() / DateUtils.DAY_IN_MILLIS;
				    	        raznica_date = (int)(d2 - d1)+1;
				    	        TravelDistDate[position]=raznica_date.toString();
			    			}
			    			// Distance runs from the saved start probeg to the probeg at count,
			    			// the value db.GetCount() returned above.
			    			distance=db.GetProbeg(count)-travel.GetTrAutoStartProbeg(position);
				    		if(StartTab.pref_odo)distance=distance*StartTab.odo_cof;
				    		TravelDistance[position]=fileutils.clear2count(distance.toString(),true);
			    		}
		    			// Open trips are recalculated on every rebuild up to the car's last entry,
		    			// because RaschetRashod treats endpoz -1 as db.GetCount().
		    			if ((endpoz==-1)&(startexist&autoexist)) {
			    		RaschetRashod(startpoz,endpoz,position);
		    		}
	    			Float[] rashod=travel.GetRashod(position);
		    		logutils.log("TravelTab.TravelListInstall GetRashod:"+position+"/"+rashod[0]+"/"+rashod[1]+"/"+rashod[2]);					
		    		// Under pref_mpg the stored value is shown inverted as 100 / rashod[0], so 8
		    		// shows as 12.5; 0 stays 0 instead of dividing by zero.
		    		if(StartTab.pref_mpg) {
		    			Float temp;
		    			if (rashod[0]==0) temp=0f;
		    			else temp=1/rashod[0]*100f;
		    			TravelRashodL[position]=fileutils.clear2count(temp.toString(),2);	
		    		} else TravelRashodL[position]=fileutils.clear2count(rashod[0].toString(),2);
		    		TravelRashodD[position]=fileutils.clear2count(rashod[1].toString(),2);
		    		Float rashod_day=0f,sum=0f,zapr=0f;
		    		// sum = rashod[1] * distance and zapr = rashod[0] * distance / 100, so 8 and
		    		// 250 give zapr 20; rashod_day spreads sum over the day count and stays 0 when
		    		// there is no day count.
		    		sum=rashod[1]*distance;
		    		zapr=rashod[0]*(distance/100f);
		    		if (raznica_date>0&sum>0f) rashod_day=sum/raznica_date;
		    		TravelRashodDay[position]=fileutils.clear2count(rashod_day.toString(),2);
		    		TravelSum[position]=fileutils.clear2count(sum.toString(),2);
		    		TravelZapr[position]=fileutils.clear2count(zapr.toString(),2);
		    		logutils.log("TravelTab.TravelListInstall TravelArr:" + position.toString()+"/"+TravelArr[position]+"/"+TravelName[position]+"/"+TravelAuto[position]+"/"+TravelStart[position]+"/"+TravelStartDate[position]+"/"+TravelStartProbeg[position]+"/"+TravelEnd[position]+"/"+TravelEndDate[position]+"/"+TravelEndProbeg[position]+"/"+TravelDistance[position]+"/"+TravelDistDate[position]+"/"+TravelRashodL[position]+"/"+TravelRashodD[position]+"/"+TravelSum[position]+"/"+TravelZapr[position]);					
		    		
		    		position++;
		    	}		
				logutils.log("TravelTab.TravelListInstall.Thread stop");
		    	// Posted before the export check, so the handler rebuilds the adapter on the UI
		    	// thread while the export or backup threads are being started.
		    	updateGridHandler.sendEmptyMessage(goind);
		    	if (update) {
			    	if (StartTab.pref_autoexp) ExportTO();
					if (StartTab.pref_autobkp) BkpTO();
					update=false;
					}
			}
		};
		thread.start();
		} else TravelList();
		logutils.log("TravelTab.TravelListInstall stop");
	}

	/**
	 * Writes a .csv under StartTab.mPath on its own thread; the name joins "(travel) ",
	 * fileutils.GetFormattedDate of the current time and " automatic export".
	 */
	public void ExportTO() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String filename = StartTab.mPath.toString() + "/" + "(travel) " + fileutils.GetFormattedDate(new Date(),true) + " automatic export" + ".csv" ;
				fileutils.ExportTravelToFile(filename, TravelTab.this);
			}
		};
		thread.start();
	}
	/**
	 * Runs fileutils.AutoBkp on a separate thread so the caller is not held up.
	 */
	public void BkpTO() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				fileutils.AutoBkp(TravelTab.this);
			}
		};
		thread.start();
	}

	/**
	 * Suggests a file name built from the prefix, any active filters and the date. OK exports only
	 * the trips listed in TravelFiltr to StartTab.mPath under the typed name, or the suggestion if
	 * the field is empty, with ".csv" added.
	 */
	public void ExportDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.arhiv_export_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_save));
		final EditText arhiv_file_name_d = (EditText) dialog.findViewById(R.id.arhiv_file_name_d);
		
		String str="(travel) ";
        if (!filtr_auto.equals("-")) str=str+filtr_auto+" ";
        if (!filtr_edit.equals("-")) str=str+filtr_edit+" ";
        str=str+fileutils.GetFormattedDate(new Date(),true);
		arhiv_file_name_d.setText(str);
		final String name=str;
		Button btn_ok = (Button) dialog.findViewById(R.id.som_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.som_cancel);
		dialog.show();

		btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {        	
            	// The -1 message shows the progress dialog; the worker's closing message hides it
            	// and rebuilds the list at the selected trip's index, or at 0 when nothing is
            	// selected.
            	updateGridHandler.sendEmptyMessage(-1);
        		Thread thread = new Thread() {
        			@Override
        			public void run() {

        				String filename = name;
        				if (!arhiv_file_name_d.getText().toString().equals(""))filename = arhiv_file_name_d.getText().toString();
            			fileutils.ExportTravelToFile(TravelFiltr,StartTab.mPath.toString() + "/" + filename + ".csv",TravelTab.this);
                		int goin = TravelLVPoz;
                		if (goin==-1) goin=0;
                		updateGridHandler.sendEmptyMessage(goin);
        			}
            	};
            	thread.start();  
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
	 * Offers, in order, no filter, a text filter and one entry per car for auto indexes 0 through
	 * auto.GetCount(). Picking any entry first clears both filters; position 0 then reloads,
	 * position 1 opens the text dialog and defers the reload to its OK, and a car entry becomes
	 * filtr_auto.
	 */
	public void FiltrListMenu() {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.txt_filtr_all));
		items.add(getResources().getString(R.string.txt_filtr_edit));
		Integer i=0;
		while (i <= auto.GetCount())
		{
			items.add(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(i));
			i++;
		};	
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.lv);
		dialog.setTitle(getResources().getString(R.string.txt_filtr));
		
		final ListView list_filtr = (ListView) dialog.findViewById(R.id.lv);
		list_filtr.setAdapter(adapter);

		dialog.show();
		list_filtr.setTextFilterEnabled(true);
		list_filtr.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v,int position, long id) {
				String filtr = list_filtr.getItemAtPosition(position).toString();
				filtr_auto="-";
				filtr_edit="-";
				if (position==1) {
					final Dialog dialog1 = new Dialog(dialog.getContext());
					dialog1.setContentView(R.layout.filter_dialog);
					dialog1.setTitle(getResources().getString(R.string.txt_filtr_edit));
					final EditText fd_edit = (EditText) dialog1.findViewById(R.id.fd_edit);
					Button btn_ok = (Button) dialog1.findViewById(R.id.fd_ok);
					Button btn_cancel = (Button) dialog1.findViewById(R.id.fd_cancel);
					dialog1.show();

					btn_ok.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {
			            	// An empty field, "-" or a single space all mean no text filter.
			            	if (fd_edit.getText().toString().equals("")|fd_edit.getText().toString().equals("-")|fd_edit.getText().toString().equals(" ")) {
			            		filtr_edit = "-";
			            		tl_name.setText(getResources().getString(R.string.txt_filtr) + ": " + getResources().getString(R.string.txt_filtr_all));
			                 } else {
				            	 filtr_edit = fd_edit.getText().toString();
				                 tl_name.setText(getResources().getString(R.string.txt_filtr) + ": " + filtr_edit);
			            	 }
		            		dialog1.cancel();
		                	TravelListInstall(travel.GetCount(),false);
			            }
			        });
					// Cancel reopens the menu; both filters are already "-" at this point, but the
					// list is not reloaded until another choice is made.
					btn_cancel.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {
			                dialog1.cancel();
			                FiltrListMenu();
			            }
			        });
				}
				
				if ((position>1)&(filtr.indexOf(getResources().getString(R.string.txt_auto))==0)) {
				 // Keeps the text after the first colon and the space that follows: an entry
				 // "label: Name" yields "Name", which must match a trip's car name exactly in
				 // TravelListInstall.
				 filtr=filtr.substring(filtr.indexOf(":")+2);
				 filtr_auto=filtr;
				 
				}	
				// For position 1 this header is replaced when the text dialog's OK runs.
				tl_name.setText(getResources().getString(R.string.txt_filtr) + ": " + filtr);
				if (position!=1)TravelListInstall(travel.GetCount(),false);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Shows one row per TravelFiltr entry, reading each array at the mapped trip index;
	 * TravelListInstall must have filled the arrays and TravelFiltr before this adapter is
	 * attached.
	 */
	public class TravelAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
	    public TravelAdapter(Context ctx) {
	        mLayoutInflater = LayoutInflater.from(ctx);
	    }
		public int getCount() { 
			return TravelFiltr.size();
		}
		public Object getItem(int position) {	 
		    // getItem and getItemId return the row position, not the trip index; the click
		    // listeners use TravelFiltr for that.
		    return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public String getString(int position) {
			return TravelArr[TravelFiltr.get(position)];
		}
		public View getView(int position, View convertView, ViewGroup parent) {
	        View view;
	        logutils.log("TravelTab.TravelAdapter.GetView start");
		        Integer poz=TravelFiltr.get(position);
		        // The "clear" marker gets the empty-list layout instead of a trip row.
		        if (TravelArr[poz].equals("clear")) {
		        	view = mLayoutInflater.inflate(R.layout.clear_list, null);
		        } else {
				    view = mLayoutInflater.inflate(R.layout.travel_list, null);
					
					TextView tl_travel = (TextView) view.findViewById(R.id.tl_travel);
					TextView tl_auto = (TextView) view.findViewById(R.id.tl_auto);
					TextView tl_start = (TextView) view.findViewById(R.id.tl_start);
					TextView tl_start_date = (TextView) view.findViewById(R.id.tl_start_date);
					TextView tl_start_probeg = (TextView) view.findViewById(R.id.tl_start_probeg);
					TextView tl_km = (TextView) view.findViewById(R.id.tl_km);
		        	
					TextView tl_end = (TextView) view.findViewById(R.id.tl_end);
					TextView tl_end_date = (TextView) view.findViewById(R.id.tl_end_date);
					TextView tl_end_probeg = (TextView) view.findViewById(R.id.tl_end_probeg);
					TextView tl_distance = (TextView) view.findViewById(R.id.tl_distance);
					TextView tl_dist_date = (TextView) view.findViewById(R.id.tl_dist_date);
		        	
					TextView tl_rashod_l = (TextView) view.findViewById(R.id.tl_rashod_l);
					TextView tl_rashod_d = (TextView) view.findViewById(R.id.tl_rashod_d);
					TextView tl_rashod_day = (TextView) view.findViewById(R.id.tl_rashod_day);
					TextView tl_sum = (TextView) view.findViewById(R.id.tl_sum);
					TextView tl_zapr = (TextView) view.findViewById(R.id.tl_zapr);
		        	
					TextView tl_km1 = (TextView) view.findViewById(R.id.tl_km1);
					TextView tl_km2 = (TextView) view.findViewById(R.id.tl_km2);
					TextView tl_litr_per_100km = (TextView) view.findViewById(R.id.tl_litr_per_100km);
					TextView tl_rub_per_km = (TextView) view.findViewById(R.id.tl_rub_per_km);
					TextView tl_rub = (TextView) view.findViewById(R.id.tl_rub);
					TextView tl_litr = (TextView) view.findViewById(R.id.tl_litr);
					TextView tl_rub_per_day = (TextView) view.findViewById(R.id.tl_rub_per_day);
					TextView tl_day = (TextView) view.findViewById(R.id.tl_day);
					
					tl_travel.setText(TravelName[poz]);
					tl_auto.setText(TravelAuto[poz]);
					tl_start.setText(TravelStart[poz]);
					tl_start_date.setText(TravelStartDate[poz]);
					tl_start_probeg.setText(TravelStartProbeg[poz]);
					tl_end.setText(TravelEnd[poz]);
					tl_end_date.setText(TravelEndDate[poz]);
					tl_end_probeg.setText(TravelEndProbeg[poz]);
					tl_distance.setText(TravelDistance[poz]);
					tl_dist_date.setText(TravelDistDate[poz]);
					tl_rashod_l.setText(TravelRashodL[poz]);
					tl_rashod_d.setText(TravelRashodD[poz]);
					tl_sum.setText(TravelSum[poz]);
					tl_zapr.setText(TravelZapr[poz]);
					tl_rashod_day.setText(TravelRashodDay[poz]);
					// TravelDistDate holds either "0" or a day count, so it parses; that number
					// goes with txt_day_form to fileutils.PluralForm for the label beside the day
					// count.
					tl_day.setText(fileutils.PluralForm(Integer.parseInt(TravelDistDate[poz]),getResources().getString(R.string.txt_day_form)));
		    		
		    		// The distance labels follow pref_odo like the distance values, while tl_km2
		    		// shows unit_km in both cases.
		    		if(StartTab.pref_odo){
		    			tl_km.setText(StartTab.unit_odo);
		    			tl_km1.setText(StartTab.unit_odo);
		    		}
		    		else{
		    			tl_km.setText(StartTab.unit_km);
		    			tl_km1.setText(StartTab.unit_km);
		    		}
		    		tl_km2.setText(StartTab.unit_km);
		    		tl_litr_per_100km.setText(StartTab.unit_litr_per_100km);
		    		tl_rub_per_km.setText(StartTab.unit_rub_per_km);
		    		tl_rub.setText(StartTab.unit_rub);
		    		tl_litr.setText(StartTab.unit_litr);
		    		tl_rub_per_day.setText(StartTab.unit_rub_per_day);

				}
	        
	    	logutils.log("TravelTab.TravelAdapter.GetView stop");
	        return view;
		}
	}
}
