/*
 * Shows the stored reminders as a filterable list and lets the user add, edit, reorder, delete and
 * export them, plus jump to or pick a map point for one. ReminderList reads reminder.GetRemList(),
 * marks filtered-out entries as "hide" (or puts in a single "clear" entry when there are none) and
 * collects the visible original indices in ReminderFiltr, which ReminderAdapter maps back to draw
 * each row with the mileage and days left until the event. ReminderLVPoz always holds an original
 * reminder index, with -1 meaning nothing is selected, and every list rebuild resets it. The
 * filter strings and menu visibility are loaded from auto in onResume before the first rebuild and
 * written back in onPause. After changes, the StartTab.pref_autoexp and pref_autobkp flags start a
 * background CSV export and backup.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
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

public class ReminderTab extends Activity{
	/**
	 * Reminder names indexed like the reminder store; after ReminderList, entries hidden by the
	 * filter hold "hide", and an empty store becomes the one-element array {"clear"}, which the
	 * handlers check at index 0 to ignore actions on the placeholder row.
	 */
	String[] ReminderArr;
	ListView ReminderLV;
	RelativeLayout ReminderMenu,FiltrListMenu;
	/**
	 * Whether the bottom button bar is shown; it also decides whether the list footer is attached,
	 * so the bar does not cover the last rows.
	 */
	Boolean MenuVsb;
	/**
	 * ReminderLVPoz is an index into the reminder store, not a list position; spinnerPoz is the
	 * car chosen in the edit dialog, and satcount is the last satellite count seen by the GPS
	 * listener.
	 */
	Integer ReminderLVPoz,spinnerPoz, satcount;
	View list_foother;
	ReminderAdapter ReminderAdapter;
	ProgressDialog dialog1;
	/**
	 * Runs on the UI thread, so the export worker thread can close the progress dialog through it.
	 */
	Handler updateGridHandler;
	TextView rl_name;
	/**
	 * The value "-" means the filter is off; filtr_auto filters by car name and filtr_edit by free
	 * text, and only one of them is active at a time.
	 */
	String filtr_auto,filtr_edit;
    String lang;
	Locale locale;
	/**
	 * Visible rows in list order, each holding the store index to display, so row position p shows
	 * reminder ReminderFiltr.get(p).
	 */
	ArrayList <Integer> ReminderFiltr;
	/**
	 * Coordinates being edited in the reminder dialog; 0,0 means no location is set. They are
	 * fields so the dialog's click listeners can change them and the OK button can save them.
	 */
	Double lon,lat;
	/**
	 * Address being edited in the dialog, with "-" meaning none.
	 */
	String adr;
	/**
	 * True until the car spinner's first selection callback, which fires when the dialog lays out
	 * and is used to load the stored mileage only once.
	 */
	Boolean first;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder);
        logutils.log("ReminderTab.onCreate start");
        //язык
		lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_lang", "default");
        // A pref_lang of "default" means follow the language the device configuration already
        // uses.
        if (lang.equals("default")) {
        	lang= getResources().getConfiguration().locale.getLanguage();
        }
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Pushing the locale into the resource configuration makes the later getString calls
        // return that language's texts.
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        rl_name=(TextView)findViewById(R.id.rl_name);
        FiltrListMenu=(RelativeLayout)findViewById(R.id.rl_rl);
        FiltrListMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FiltrListMenu();
			}
		});
        
        ReminderLV= (ListView) findViewById(R.id.ReminderLV);
        // The long-press listener in ReminderList sets ReminderLVPoz before this menu opens, so
        // its items act on the pressed row.
        registerForContextMenu(ReminderLV);

        // Inflated once and added or removed in ReminderList and ShowMenu; it gives blank space at
        // the end of the list while the button bar is visible.
        list_foother = LayoutInflater.from(this).inflate(R.layout.list_foother, null);
        //меню
        ReminderMenu=(RelativeLayout)findViewById(R.id.ReminderMenu);
        Button Reminder_del_btn=(Button)findViewById(R.id.Reminder_del_btn);
        Reminder_del_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ReminderLVPoz is -1 after each list rebuild, so the user has to tap a row again
				// before editing, deleting or moving.
				if (!(ReminderLVPoz<0)) {
					ReminderDelete(ReminderLVPoz);
				} else fileutils.InfoDialog(ReminderTab.this, 
						getResources().getString(R.string.error), getResources().getString(R.string.error_not_select),false);
			}
		});
        Button menu_btn=(Button)findViewById(R.id.menu_btn);
        menu_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows or hides the tab bar held by StartTab, as a shared static view.
				if (StartTab.tabbar.getVisibility()!=View.VISIBLE) {
					StartTab.tabbar.setVisibility(View.VISIBLE);
				} else StartTab.tabbar.setVisibility(View.GONE);
			}
		});
        
        Button Reminder_edit_btn=(Button)findViewById(R.id.Reminder_edit_btn);
        Reminder_edit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(ReminderLVPoz<0)) {
					ReminderRename(ReminderLVPoz,false);
				} else fileutils.InfoDialog(ReminderTab.this, 
						getResources().getString(R.string.error), getResources().getString(R.string.error_not_select),false);
			}
		});
        
        Button Reminder_add_btn=(Button)findViewById(R.id.Reminder_add_btn);
        Reminder_add_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new reminder gets the index one past reminder.GetCount(); the OK button of the
				// dialog later calls reminder.SetCount with that index.
				ReminderRename((reminder.GetCount()+1),true);
			}
		});
        
        Button Reminder_pref_btn=(Button)findViewById(R.id.Reminder_pref_btn);
        Reminder_pref_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            Intent in = new Intent(getApplicationContext(), Pref.class);
	            startActivity(in);
			}
		});
        Button Reminder_up_btn=(Button)findViewById(R.id.Reminder_up_btn);
        Reminder_up_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(ReminderLVPoz<0)) {
					// Index 0 is the top, so there is nothing to swap it with.
					if (ReminderLVPoz>0) {
						reminder.ReminderUp(ReminderLVPoz,getApplicationContext());
						// Rebuilds the list but keeps the scroll position; the selection is
						// cleared by the rebuild.
						StayListPoz();
						if (StartTab.pref_autoexp) {
							ExportTO();
						}
						if (StartTab.pref_autobkp) {
							BkpTO();
						}
					}
				} else fileutils.InfoDialog(ReminderTab.this, 
						getResources().getString(R.string.error), getResources().getString(R.string.error_not_select),false);
			}
		});
        Button Reminder_down_btn=(Button)findViewById(R.id.Reminder_down_btn);
        Reminder_down_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(ReminderLVPoz<0)) {
					// Moving down is allowed only below reminder.GetCount(), the same value new
					// entries are placed after.
					if (ReminderLVPoz<reminder.GetCount()) {
						reminder.ReminderDown(ReminderLVPoz,getApplicationContext());
						StayListPoz();
						if (StartTab.pref_autoexp) {
							ExportTO();
						}
						if (StartTab.pref_autobkp) {
							BkpTO();
						}
					}
				} else fileutils.InfoDialog(ReminderTab.this, 
						getResources().getString(R.string.error), getResources().getString(R.string.error_not_select),false);
			}
		});
        // Message -1 shows a modal "wait" progress dialog and any message of 0 or more cancels it,
        // so a sender must send -1 before any non-negative message.
        updateGridHandler = new Handler() {
            public void handleMessage(Message msg) {
            	if (msg.what==-1) {
            		dialog1 = ProgressDialog.show(ReminderTab.this, "", 
							getResources().getString(R.string.wait), true);
            	}
        		if (msg.what>=0) {
        			// Relies on dialog1 having been created by an earlier -1 message.
        			dialog1.cancel();
        		}
                super.handleMessage(msg);
            }
		}; 
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.reminder_context, menu);
    }
   
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	
    	// Edit, delete, export, delete-all and the map items do nothing while the list shows only
    	// the "clear" placeholder.
    	case R.id.rm_edit:
    	//редактирование напоминания
    	if (!ReminderArr[0].equals("clear")) {
			ReminderRename(ReminderLVPoz,false);
		}
    		break;
    	
    	case R.id.rm_add:
    	//новое напоминание
    	ReminderRename((reminder.GetCount()+1),true);
    		break;
    	
    	case R.id.rm_delete:
    	// удаление напоминания
    	if (!ReminderArr[0].equals("clear")) {
    		ReminderDelete(ReminderLVPoz);
    	}
    	break;
    	
    	case R.id.rm_moveup:
    	//напоминания вверх
    		Integer temp=ReminderLVPoz;
			// temp keeps the index because ReminderList resets ReminderLVPoz to -1; after the swap
			// the moved reminder sits at temp-1.
			if (ReminderLVPoz>0) {
				reminder.ReminderUp(ReminderLVPoz,getApplicationContext());
				ReminderList();
				ReminderLV.setSelection(temp-1);
				if (StartTab.pref_autoexp) {
					ExportTO();
				}
				if (StartTab.pref_autobkp) {
					BkpTO();
				}
			}
			break;
				
    	case R.id.rm_movedown:
    	//напоминания вниз
    			temp=ReminderLVPoz;
    			if (ReminderLVPoz<reminder.GetCount()) {
					reminder.ReminderDown(ReminderLVPoz,getApplicationContext());
					ReminderList();
					// The moved reminder is now one index lower in the list, at temp+1.
					ReminderLV.setSelection(temp+1);
					if (StartTab.pref_autoexp) {
						ExportTO();
					}
					if (StartTab.pref_autobkp) {
						BkpTO();
					}
				}
    			break;
    	case R.id.rm_export:
    	//диалоговое окно сохранения файла
    	if (!ReminderArr[0].equals("clear")) {
    		ExportDialog();
    	}
    	break;
    	
    	case R.id.rm_delete_all:
    	//удаление всех
    	if (!ReminderArr[0].equals("clear")) {
    		ReminderDeleteAll();
    	}
    	break;
    	
    	case R.id.rm_go_map:
    	//переходв на карте
    	if (!ReminderArr[0].equals("clear")) {
    		// Coordinates are passed to the map as integer micro-degrees, for example 55.75
    		// becomes 55750000, joined as "lat,lon,0".
    		Integer lat=(int)(reminder.GetRemLat(ReminderLVPoz)*1E6);
    		Integer lon=(int)(reminder.GetRemLon(ReminderLVPoz)*1E6);
    		// A zero in either coordinate counts as no location, so the map is not centred on an
    		// unset point.
    		Boolean loc_ok=((!(lat==0))&(!(lon==0)));
			if (loc_ok) {
				auto.SetMapCenter(lat.toString()+","+lon.toString()+",0");
				logutils.log("ReminderTab.goMap centr: "+
					lat.toString()+","+lon.toString()+",0");
				auto.SetGPSStatus(false);
				// Both map items turn GPS off through auto and then send message 9 to StartTab's
				// handler.
				StartTab.self.updateGridHandler.sendEmptyMessage(9);
			} else {
	    		fileutils.InfoDialog(ReminderTab.this, getResources().getString(R.string.error),
	    				getResources().getString(R.string.txt_location_error),false);
	    	}
		}
    	break;
    	
    	case R.id.rm_set_map:
        	//задать точку на карте
        	if (!ReminderArr[0].equals("clear")) {
        		Integer lat=(int)(reminder.GetRemLat(ReminderLVPoz)*1E6);
        		Integer lon=(int)(reminder.GetRemLon(ReminderLVPoz)*1E6);
        		Boolean loc_ok=((!(lat==0))&(!(lon==0)));
    			if (loc_ok) {
    				auto.SetMapCenter(lat.toString()+","+lon.toString()+",0");
    			}
    			// Records that the map was opened for this reminder; onResume checks this action,
    			// scrolls to the index and clears it again.
    			auto.SetAction("reminder");
    			auto.SetActInd(ReminderLVPoz);
    			auto.SetGPSStatus(false); //off gps
    			StartTab.self.updateGridHandler.sendEmptyMessage(9);
    			
    		}
        	break;
    	}
    	return true;
    }	
    
    public void ReminderList() {
    	// Any old selection index could point to a different row once the list is rebuilt, so it
    	// is dropped.
    	ReminderLVPoz=-1;
    	ReminderFiltr=new ArrayList<Integer>();
    	// The array is refilled on every call, so the "hide" marks from an earlier filter do not
    	// carry over.
    	ReminderArr=reminder.GetRemList();
    	//если список напоминаний пуст
    	if (ReminderArr.length==0) {
    		// One placeholder row keeps the adapter non-empty; ReminderFiltr gets index 0 so the
    		// adapter draws it with the clear layout.
    		ReminderArr=new String[1];
    		ReminderArr[0]="clear";
    		ReminderFiltr.add(0);
    	} else { //заполнить массив напоминаний с учетом фильтра
    		for (int i=0;i<ReminderArr.length;i++) {
    			//фильтр по автомобилю
    			if ((!(reminder.GetRemAuto(i).equals(filtr_auto)))&(!(filtr_auto.equals("-")))) {
    				// Car filter: when filtr_auto is set, every reminder whose car name differs is
    				// hidden.
    				ReminderArr[i]="hide";
    			}
    			//фильтр по строке
    			if (!(filtr_edit.equals("-"))&(filtr_auto.equals("-"))) {
    				boolean f=false;
    				// Case-insensitive substring match; the name is always searched, while car,
    				// address, mileage and date are searched only when their StartTab.pref_filtr_*
    				// flags are on. For example, filter "oil" keeps a reminder named "Oil change".
    				f=f|(reminder.GetRemAuto(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0)&StartTab.pref_filtr_auto;
    				f=f|(reminder.GetRemName(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0);
    				f=f|(reminder.GetRemAdr(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0)&StartTab.pref_filtr_loc;
    				f=f|reminder.GetRemProbeg(i).toString().toLowerCase()
    						.indexOf(filtr_edit.toLowerCase())>=0&StartTab.pref_filtr_probeg;
    				f=f|(reminder.GetRemDate(i).toLowerCase().indexOf(filtr_edit.toLowerCase())>=0)&StartTab.pref_filtr_date;
    				// A reminder matching none of the enabled fields is hidden.
    				if (!f) ReminderArr[i]="hide";
    			}
    			// Only the store indices left unhidden become list rows, in store order.
    			if (!ReminderArr[i].equals("hide")) {
    				ReminderFiltr.add(i);
    			}
    		}
    	}
    	ReminderAdapter = new ReminderAdapter(this);
    	// The footer is added before setAdapter, so the list wraps the adapter with footer
    	// support, and then removed again when the button bar is hidden.
    	if (ReminderLV.getFooterViewsCount()==0) {
			ReminderLV.addFooterView(list_foother, null, false);
		}
        ReminderLV.setAdapter(ReminderAdapter);
        if (!MenuVsb) ReminderLV.removeFooterView(list_foother);
        // Scrolls towards the end of the list.
        ReminderLV.setSelection(reminder.GetCount());
        ReminderLV.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        		if (!ReminderArr[0].equals("clear")) {
        			v.setSelected(true);
                	// The tapped list position is turned into the store index through
                	// ReminderFiltr.
                	ReminderLVPoz=ReminderFiltr.get(position);
        		}
            }
        });
        ReminderLV.setOnItemLongClickListener(new OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
        		if (!ReminderArr[0].equals("clear")) {
        			v.setSelected(true);
                	ReminderLVPoz=ReminderFiltr.get(position);
        		}
                // Returning false lets the long press go on to open the context menu.
                return false;
            }
        });
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	logutils.log("ReminderTab.onResume start");
    	lang = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_lang", "default");
        if (lang.equals("default")) {
        	lang= getResources().getConfiguration().locale.getLanguage();
        }
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    	// Restores the button-bar state saved in onPause or by another screen.
    	MenuVsb=auto.GetMenuStatus();
    	if (MenuVsb) {
			ReminderMenu.setVisibility(View.VISIBLE);
		} else {
			ReminderMenu.setVisibility(View.INVISIBLE);
		}
    	
    	filtr_auto=auto.GetFiltrAutoRem();
    	filtr_edit=auto.GetFiltrEditRem();
    	
    	// The label shows the active filter; only one of the two can be set, and when both are "-"
    	// it shows the "all" text.
    	if (!filtr_edit.equals("-")) {
    		rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_edit);
    	}
		if (!filtr_auto.equals("-")) {
			rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_auto);
		}
		if (filtr_auto.equals("-")&filtr_edit.equals("-")) {
    		rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+getResources().getString(R.string.txt_filtr_all));
    	}
    	// Must come after filtr_auto, filtr_edit and MenuVsb are loaded above, since ReminderList
    	// and its footer handling read them.
    	ReminderList();
    	//позиция фокуса из контекстного меню
    	if (auto.GetAction().equals("reminder")) {
			// Returning from the map after "set point" scrolls back to the reminder that was being
			// placed.
			ReminderLV.setSelection(auto.GetActInd());
			auto.SetAction("-");//сброс
			auto.SetActInd(-1);	
		}
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	logutils.log("ReminderTab.onPause start");
		// Saves the filters and button-bar state so they survive leaving the screen.
		auto.SetFiltrAutoRem(filtr_auto);
		auto.SetFiltrEditRem(filtr_edit);
    	auto.SetMenuStatus(MenuVsb);
    	// Stores the current tab number in auto for the tab host.
    	auto.SetTab(7);
    }
    
	@Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    	if (keyEvent.getAction()==KeyEvent.ACTION_DOWN) {
    		switch (keyEvent.getKeyCode()) {
    	        case KeyEvent.KEYCODE_VOLUME_UP:
    	        	// Volume keys scroll the list by one row from the first visible row instead of
    	        	// changing the volume.
    	        	ReminderLV.setSelection(ReminderLV.getFirstVisiblePosition()-1);
    	            return true;
    	        case KeyEvent.KEYCODE_VOLUME_DOWN:
    	        	ReminderLV.setSelection(ReminderLV.getFirstVisiblePosition()+1);
    	            return true;     
    			}
    	}
        if (keyEvent.getAction()==KeyEvent.ACTION_UP) {
        	// The matching key releases are consumed too, so neither press nor release of a volume
        	// key goes on to the default handling.
        	if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)|
        			(keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
        		return true;
        	}
        	return super.dispatchKeyEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The menu key toggles the button bar instead of an options menu, and back closes this
    	// activity.
    	if (keyCode==KeyEvent.KEYCODE_MENU) {
			ShowMenu();
		} else
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
    	return true;
    }
    public void ShowMenu() {
    	if (MenuVsb) {
			ReminderMenu.setVisibility(View.INVISIBLE);
			// Footer and bar are toggled together so the list only reserves space while the bar is
			// visible.
			ReminderLV.removeFooterView(list_foother);
			MenuVsb=false;
		} else {
			ReminderMenu.setVisibility(View.VISIBLE);
			ReminderLV.addFooterView(list_foother, null, false);
			MenuVsb=true;
		}
    	// Clears the selection, so a row has to be tapped again after the bar is toggled.
    	ReminderLVPoz=-1;
	}

    public void ReminderDelete(final int ind) {
    	//диалог удаления
    	final Dialog dialog = new Dialog(this);
		// Confirmation dialog naming the reminder; it is shown before its buttons get listeners,
		// and the listeners run only on later taps.
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text= (TextView) dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_rem_delete_confirm)+
				": "+reminder.GetRemName(ind));
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
    	dialog.show();
    	btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After deleting, the optional export and backup run before the list is rebuilt
				// with the scroll position kept.
				reminder.DelRem(ind);
				if (StartTab.pref_autoexp) {
					ExportTO();
				}
				if (StartTab.pref_autobkp) {
					BkpTO();
				}
				StayListPoz();
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Rebuilding on cancel also clears the selection.
				ReminderList();
			}
		});   
    }
    public void ReminderDeleteAll() {
		//диалог удаления всех напоминаний
    	final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text= (TextView) dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_rem_delete_all_confirm));
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
    	dialog.show();
    	btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike single delete, this path starts no automatic export or backup.
				reminder.DelAll();
				ReminderList();				
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				ReminderList();
			}
		});  		
	}
    //диалог создания/редактирования напоминания
    public void ReminderRename(final int ind, final Boolean nov) {
    	// Resets the shared dialog state; the spinner callback sets spinnerPoz, and first makes
    	// the stored mileage load only on the first callback.
    	spinnerPoz=0;
    	first=true;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.reminder_add_dialog);
		if (nov) {
			dialog.setTitle(getResources().getString(R.string.txt_add));
		} else {
			dialog.setTitle(getResources().getString(R.string.txt_edit));
		}
		//текстовые поля
		final EditText edit_rem_name = (EditText) dialog.findViewById(R.id.edit_rem_name);
		final EditText edit_rem_probeg = (EditText) dialog.findViewById(R.id.edit_rem_probeg);
		final EditText edit_rem_date = (EditText) dialog.findViewById(R.id.edit_rem_date);
		final EditText edit_rem_period = (EditText) dialog.findViewById(R.id.edit_rem_period);
		final EditText edit_rem_period_date = (EditText) dialog.findViewById(R.id.edit_rem_period_date);
		// чекбоксы
		final CheckBox cb_date = (CheckBox) dialog.findViewById(R.id.cb_date);
		final CheckBox cb_probeg = (CheckBox) dialog.findViewById(R.id.cb_probeg);
		//метки
		final TextView rd_km = (TextView) dialog.findViewById(R.id.rd_km);
		
		//кнопка +
		final LinearLayout ll_probeg_plus = (LinearLayout) dialog.findViewById(R.id.ll_probeg_plus);
		final EditText edit_probeg_plus = (EditText) dialog.findViewById(R.id.edit_probeg_plus);
		final Button btn_probeg_plus = (Button) dialog.findViewById(R.id.btn_probeg_plus);
		Button btn_probeg_plus_ok = (Button) dialog.findViewById(R.id.btn_probeg_plus_ok);
		ll_probeg_plus.setVisibility(View.GONE);
		
		//задание координат
		final Button fa_adr_btn=(Button)dialog.findViewById(R.id.fa_adr_btn);
		final TextView latlon_text=(TextView)dialog.findViewById(R.id.latlon_text);
		final TextView adr_text=(TextView)dialog.findViewById(R.id.adr_text);
		// For a new reminder ind is one past the last entry, and the values read here for it come
		// from the reminder store.
		lon=reminder.GetRemLon(ind);
		lat=reminder.GetRemLat(ind);
		latlon_text.setText(fileutils.GetSexagesimal(lat,lon,true));
		
		adr=reminder.GetRemAdr(ind);
		adr_text.setText(adr);
		
		final Button fa_ll_btn=(Button)dialog.findViewById(R.id.fa_ll_btn);
		// This button shows "plus" when both coordinates are zero, meaning no location yet, and
		// "minus" otherwise.
		boolean loc_ok=(!((lon==0)&(lat==0)));
		if (!loc_ok) {
			fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
		}
		fa_ll_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping with a location set clears it to 0,0; tapping without one copies the
				// current GPS fix from StartTab.
				boolean loc_ok=(!((lon==0)&(lat==0)));
				if (loc_ok) {
					lon=0.0;lat=0.0;
					latlon_text.setText(fileutils.GetSexagesimal(lat,lon,true));
					fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
				} else {
					// A GPS fix is accepted only when both its coordinates are non-zero.
					loc_ok=((!(StartTab.longi==0))&(!(StartTab.lati==0)));
					if (loc_ok) {
						//координаты
						lon=StartTab.longi;
						lat=StartTab.lati;
						//адрес
						adr="-";
						adr_text.setText("-");
						fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
						latlon_text.setText(fileutils.GetSexagesimal(lat,lon,true));
						fa_ll_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));
					} else {
						fileutils.InfoDialog(ReminderTab.this, getResources().getString(R.string.error),
								getResources().getString(R.string.txt_location_error),false);
					}
				}
			}
		});
		
		if (adr.equals("-")) {
			fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
		}
		//задание адреса
		fa_adr_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no address, a lookup is tried from the coordinates; with an address,
				// tapping clears it to "-".
				if (adr.equals("-")) {
					// Both coordinates must be non-zero before the lookup is tried.
					boolean loc_ok=((lon!=0)&(lat!=0));
					if (loc_ok) {
						// An empty result from fileutils.getUserLocation is treated as a failed
						// lookup and shows an error.
						String geoloc=fileutils.getUserLocation(lat,lon,getApplicationContext());
						if (!geoloc.equals("")) {
							adr=geoloc;
							adr_text.setText(geoloc);
							fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.minus_selector));
						} else {
							fileutils.InfoDialog(ReminderTab.this, 
									getResources().getString(R.string.error),
									getResources().getString(R.string.txt_geoloc_error),false);
						}
					} else {
						fileutils.InfoDialog(ReminderTab.this, getResources().getString(R.string.error),
								getResources().getString(R.string.txt_location_error),false);
					}
				} else {
					adr="-";
					adr_text.setText("-");
					fa_adr_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_selector));
				}
			}
		});
		//спутники
		final Button sat_btn=(Button)dialog.findViewById(R.id.sat_btn);
		// The satellite icon starts at the no-satellite level until the GPS listener reports a
		// count.
		sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
		//ссылка по тексту
		final LinearLayout latlon_ll = (LinearLayout) dialog.findViewById(R.id.latlon_ll);
		final LinearLayout adr_ll = (LinearLayout) dialog.findViewById(R.id.adr_ll);
		latlon_ll.setVisibility(View.GONE);
		adr_ll.setVisibility(View.GONE);
		RelativeLayout geo_rl=(RelativeLayout)dialog.findViewById(R.id.geo_rl);
		geo_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the location section starts GPS updates into StartTab's listener, with
				// no minimum time or distance, and closing it stops them.
				if (latlon_ll.getVisibility()!=View.VISIBLE) {
					latlon_ll.setVisibility(View.VISIBLE);
					adr_ll.setVisibility(View.VISIBLE);
					StartTab.mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
			    			0L, 0f, StartTab.mlocListener);
				} else {
					latlon_ll.setVisibility(View.GONE);
					adr_ll.setVisibility(View.GONE);
					StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
				}
				sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
			}
		});
		final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
			public void onGpsStatusChanged(int event) {
			   // Only satellite-status events are handled; other GPS events are ignored.
			   if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				   GpsStatus gpsStatus = StartTab.mlocManager.getGpsStatus(null);
			      if (gpsStatus != null) {
		    	    Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
		    	    Iterator<GpsSatellite> sat = satellites.iterator();
		    	    // Counts every satellite GpsStatus reports, whether or not it is used in the
		    	    // fix, and logs its details.
		    	    satcount=0;
		    	    while (sat.hasNext()) {
		    	        GpsSatellite satellite = sat.next();
		    	        satcount++;
		    	        logutils.log("ReminderRename.onGpsStatusChenged satellite-"+
		    	        	satcount.toString()+": "
		    	        	+satellite.getPrn() + ";" + satellite.usedInFix()
		    	        	+ ";" + satellite.getSnr()+ ";" + satellite.getAzimuth()
		    	        	+ ";" + satellite.getElevation());
		    	         }
		    	    	// The count picks one of seven icons in steps of two: 0, 1-2, 3-4, 5-6,
		    	    	// 7-8, 9-10, and more than 10. For example, 5 satellites gives sat_3.
		    	    	if (satcount<=0) sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
		    	    	if (satcount>0& satcount<=2) sat_btn.setBackgroundResource(R.drawable.sat_1_selector);
		    	    	if (satcount>2& satcount<=4) sat_btn.setBackgroundResource(R.drawable.sat_2_selector);
		    	    	if (satcount>4& satcount<=6) sat_btn.setBackgroundResource(R.drawable.sat_3_selector);
		    	    	if (satcount>6& satcount<=8) sat_btn.setBackgroundResource(R.drawable.sat_4_selector);
		    	    	if (satcount>8& satcount<=10) sat_btn.setBackgroundResource(R.drawable.sat_5_selector);
		    	    	if (satcount>10) sat_btn.setBackgroundResource(R.drawable.sat_6_selector);
			    }
			  }
			}
		};
		// Registered for the dialog's lifetime; the dismiss listener below removes it.
		StartTab.mlocManager.addGpsStatusListener(gpsStatusListener);
		
		// Checkboxes for the date and mileage reminders are loaded from the store.
		cb_date.setChecked(reminder.GetRemCbDate(ind));
		cb_probeg.setChecked(reminder.GetRemCbProbeg(ind));
		
		// The unit label follows the odometer-or-km preference from StartTab.
		if (StartTab.pref_odo) rd_km.setText(StartTab.unit_odo);
				else rd_km.setText(StartTab.unit_km);
		
		// кнопки
		Button rad_calend = (Button) dialog.findViewById(R.id.rad_calend);
		Button btn_ok = (Button) dialog.findViewById(R.id.rad_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.rad_cancel);
		
		// список автомобилей
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, 
				auto.GetAutoList(getApplicationContext()));
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_auto_list);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter1);
		
		//задание начальных значений
		if (!nov) {
			// When editing, the stored values fill the fields and the spinner jumps to the
			// reminder's car; a new reminder starts on auto.GetLastAuto().
			edit_rem_name.setText(reminder.GetRemName(ind));
			edit_rem_period.setText(fileutils.clear2count(reminder.GetRemPeriod(ind).toString(),true));
			edit_rem_period_date.setText(fileutils.clear2count(reminder.GetRemPeriodDate(ind).toString(),true));
			spinner.setSelection(auto.GetAutoIndexOfName(reminder.GetRemAuto(ind)));
		} else spinner.setSelection(auto.GetLastAuto());

		//задание начального значения список авто
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
    	        	// Selecting a car makes it db's main car and shows that car's latest logged
    	        	// mileage in the field.
    	        	spinnerPoz=position;
    	        	db.SetAutoMain(position,getApplicationContext());
    	        	edit_rem_probeg.setText(fileutils.clear2count(db.GetProbeg(db.GetCount()).toString(),true));
    	        	// For an edit, the first callback, caused by the initial setSelection, shows
    	        	// the reminder's stored mileage instead, and any later change shows the new
    	        	// car's mileage.
    	        	if (!nov&first) edit_rem_probeg
    	        		.setText(fileutils.clear2count(reminder.GetRemProbeg(ind).toString(),true));		
    	        	first=false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		dialog.show();
		//дата сегодня
		if (reminder.GetRemDate(ind).equals("-")) {
	    	// A stored date of "-" means none, so the field starts with today's date in dd.MM.yyyy
	    	// form.
	    	Date today = new Date();
	        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	        String formattedDate = sdf.format(today);
			edit_rem_date.setText(formattedDate);
		} else edit_rem_date.setText(reminder.GetRemDate(ind));
		//диалог выбора даты
		rad_calend.setOnClickListener(new OnClickListener() {         
			@Override
			public void onClick(View v) {
				String temp=edit_rem_date.getText().toString();
				// The picker starts from the typed date if it is valid, otherwise from today.
				if (!fileutils.isDate(temp)) {
					Date today = new Date();
			        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			    	temp = sdf.format(today);
				}
				//вызов диалога выбора даты
				new DatePickerDialog(ReminderTab.this,myCallBack, 
						fileutils.YearN(temp), 
						fileutils.MonthN(temp), 
						fileutils.DayN(temp)).show();
            }
			OnDateSetListener myCallBack = new OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                       int monthOfYear, int dayOfMonth) {
	            	String d,m,y;
	    			d=""+dayOfMonth;
	    			// DatePicker months start at 0, so 1 is added, and day and month are
	    			// zero-padded; for example, day 5 and month index 2 give "05.03." followed by
	    			// the year.
	    			if (d.length()==1) d="0"+d;
	    			m=""+(monthOfYear+1);
	    			if (m.length()==1) m="0"+m;
	    			y=""+year;
                    edit_rem_date.setText(d+"."+ m+"."+y);
	            }
	        };
		});
		//диалоговой кнопкой +
				btn_probeg_plus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Shows or hides the small "add to mileage" row and moves the focus to its
						// field.
						if (ll_probeg_plus.getVisibility()!=View.VISIBLE) {
							ll_probeg_plus.setVisibility(View.VISIBLE);
							edit_probeg_plus.setText("");
							edit_probeg_plus.requestFocus();
						} else {
							ll_probeg_plus.setVisibility(View.GONE);
							edit_rem_probeg.requestFocus();
						}
					}
				});
				btn_probeg_plus_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!edit_probeg_plus.getText().toString().equals("")) {
							// Adds the typed amount to the current mileage; for example, 12000
							// plus 500 gives 12500, and an empty amount leaves the mileage
							// unchanged.
							Float temp=Float.parseFloat(edit_rem_probeg.getText().toString());
							temp=temp+Float.parseFloat(edit_probeg_plus.getText().toString());
							edit_rem_probeg.setText(fileutils.clear2count(temp.toString()));
						}
						ll_probeg_plus.setVisibility(View.GONE);
						edit_rem_probeg.requestFocus();
					}
				});
		
		
		// Dialog.cancel also dismisses, so this cleanup runs on OK, Cancel and a back press alike.
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops GPS updates and the satellite listener that this dialog started.
				StartTab.mlocManager.removeUpdates(StartTab.mlocListener);
				StartTab.mlocManager.removeGpsStatusListener(gpsStatusListener);
			}
		});
		//ввод данных в диалоговом окне
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//запрет пустых полей
				if	(edit_rem_name.getText().toString().equals(""))
					edit_rem_name.setText("-");
				// Empty numeric fields become "0" and an empty name becomes "-", so
				// Float.parseFloat below gets a number and the name is never blank.
				if	(edit_rem_period.getText().toString().equals(""))
					edit_rem_period.setText("0");
				if	(edit_rem_period_date.getText().toString().equals(""))
					edit_rem_period_date.setText("0");
				if	(edit_rem_probeg.getText().toString().equals(""))
					edit_rem_probeg.setText("0");
				//ввод напоминания
				reminder.SetRem(ind,
						auto.GetAutoName(spinnerPoz),
						edit_rem_name.getText().toString(),
						Float.parseFloat(edit_rem_probeg.getText().toString()),
						edit_rem_date.getText().toString(),
						Float.parseFloat(edit_rem_period.getText().toString()),
						Float.parseFloat(edit_rem_period_date.getText().toString()),
						cb_probeg.isChecked(),
						cb_date.isChecked(),
						lat.toString(),
						lon.toString(),
						adr);
				// Only a new reminder advances the store's count to the index it was saved at.
				if (nov) reminder.SetCount(ind);
				//проверка напоминаний на автомобиле
				reminder.CheckReminder(ReminderTab.this, auto.GetAutoName(spinnerPoz));
				//если напоминаие новое
				if (nov) {
					// The filters are cleared so that a new reminder is visible in the rebuilt
					// list.
					filtr_auto="-";
					filtr_edit="-";
					rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+
							getResources().getString(R.string.txt_filtr_all));
				}
				// Automatic export and backup run on their own threads and do not hold up the
				// dialog.
				if (StartTab.pref_autoexp) {
					ExportTO();
				}
				if (StartTab.pref_autobkp) {
					BkpTO();
				}
				ReminderList();
				// Scrolls to the saved reminder by its index; this equals its list position when
				// no filter hides earlier rows.
				ReminderLV.setSelection(ind);	
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
    
    public void ExportTO() {
    	Thread thread;      
        thread = new Thread() {
        	public void run() { 
        		// File name is "(reminder) ", the formatted current date and " automatic
        		// export.csv", placed in StartTab.mPath.
        		String filename=StartTab.mPath.toString()+
        				"/"+"(reminder)"+" "
        		+fileutils.GetFormattedDate(new Date(),true)+" automatic export"+".csv";
        		// This call passes no index list, unlike ExportDialog, which exports only the
        		// filtered rows.
        		fileutils.ExportReminderToFile(filename,ReminderTab.this);//запись в файл       	
        		}
            };
        thread.start();
    }
    
    public void BkpTO() {
    	Thread thread;      
        thread = new Thread() {
        	public void run() { 
        		// Runs the backup on a worker thread so the UI thread is not blocked.
        		fileutils.AutoBkp(ReminderTab.this);      	
        		}
            };
        thread.start();
    }

    //диалог имени файла экспорта
    public void ExportDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.arhiv_export_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_save));
		final EditText arhiv_file_name_d = (EditText) dialog.findViewById(R.id.arhiv_file_name_d);
		// Default name is "(reminder) ", then the active car or text filter if any, then the
		// formatted date.
		String str="(reminder)"+" ";
		if (!(filtr_auto.equals("-")))
			str=str+filtr_auto+" ";
		if (!(filtr_edit.equals("-")))
			str=str+filtr_edit+" ";
		str=str+fileutils.GetFormattedDate(new Date(),true);
		arhiv_file_name_d.setText(str);
		final String name=str;
		Button btn_ok = (Button) dialog.findViewById(R.id.som_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.som_cancel);			
		dialog.show();
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the progress dialog on the UI thread before the worker starts; the
				// worker's message 0 closes it.
				updateGridHandler.sendEmptyMessage(-1);
				Thread thread;
				thread= new Thread() {
					public void run() {
						
						// A name cleared by the user falls back to the default built above.
						String filename=name;
						//записать файл
						if (!arhiv_file_name_d.getText().toString().equals(""))
							filename=arhiv_file_name_d.getText().toString();
						// Only the rows passing the current filter, as listed in ReminderFiltr,
						// are written.
						fileutils.ExportReminderToFile(ReminderFiltr,
								StartTab.mPath.toString()+"/"+
										filename+".csv",ReminderTab.this);
					    updateGridHandler.sendEmptyMessage(0);
					}
				};
				thread.start();
				dialog.cancel();
			}
		}); 
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
    
  //диалог фильтра
	public void FiltrListMenu(){
		// Item 0 is "all", item 1 is free text, and from item 2 on there is one per car, so car
		// index i sits at position i+2; the loop runs up to auto.GetCount() inclusive.
		ArrayList<String> items= new ArrayList<String>();
		items.add(getResources().getString(R.string.txt_filtr_all));
		items.add(getResources().getString(R.string.txt_filtr_edit));
		for (Integer i=0;i<=auto.GetCount();i++) {
			items.add(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, 
    			android.R.layout.simple_list_item_1,items );
    	final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.lv);
		dialog.setTitle(getResources().getString(R.string.txt_filtr));
		final ListView list_filtr = (ListView) dialog.findViewById(R.id.lv);
		list_filtr.setAdapter(adapter);
    	dialog.show();
    	list_filtr.setTextFilterEnabled(true);
    	list_filtr.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				//выбранный пункт
				String filtr=list_filtr.getItemAtPosition(position).toString();
				//сброс фильтров
				filtr_auto="-";
				filtr_edit="-";
				//если это свободный фильтр, ввод значений
				if (position==1) {
					final Dialog dialog1 = new Dialog(dialog.getContext());
					dialog1.setContentView(R.layout.filter_dialog);
					dialog1.setTitle(getResources().getString(R.string.txt_filtr_edit));
					final EditText fd_edit = (EditText) dialog1.findViewById(R.id.fd_edit);
					Button btn_ok = (Button) dialog1.findViewById(R.id.fd_ok);
					Button btn_cancel = (Button) dialog1.findViewById(R.id.fd_cancel);
			    	dialog1.show();
			    	btn_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty text, "-" or a single space turns the filter off, since "-"
							// already means no filter.
							if ((fd_edit.getText().toString().equals(""))|
									(fd_edit.getText().toString().equals("-"))|
									(fd_edit.getText().toString().equals(" "))) {
								filtr_edit="-";
								rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+
										getResources().getString(R.string.txt_filtr_all));
							} else {
								filtr_edit=fd_edit.getText().toString();
								rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr_edit);
							}
							dialog1.cancel();
							ReminderList();
						}
					}); 
					btn_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.cancel();
							// Cancelling the text dialog reopens the filter list.
							FiltrListMenu();
						}
					});
				}
				if (position>1) {
					String temp;
					temp=getResources().getString(R.string.txt_auto);
					if (filtr.indexOf(temp)==0) {
						// Strips the "<car label>: " prefix added above, skipping the colon and
						// the space after it; for example, "Car: Sedan" gives "Sedan".
						filtr=filtr.substring(filtr.indexOf(":")+2);
						filtr_auto=filtr;
					}
				}
				// For item 1 this label is set to the item text for now and replaced once the text
				// dialog is confirmed.
				rl_name.setText(getResources().getString(R.string.txt_filtr)+": "+filtr);
				// For item 1 the rebuild is left to the text dialog's OK button.
				if (!(position==1)) ReminderList();
				dialog.cancel();
			}
		});
	}
	private void StayListPoz() {
		// ReminderList scrolls to the end, so the first visible row is saved and restored to keep
		// the user's place.
		int poz=ReminderLV.getFirstVisiblePosition();
		ReminderList();
		ReminderLV.setSelection(poz);
	}
    /**
     * Draws the rows in ReminderFiltr order and looks up each row's data in ReminderArr and the
     * reminder store by its store index.
     */
    public class ReminderAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		public ReminderAdapter(Context ctx){  
        	mLayoutInflater = LayoutInflater.from(ctx);     
        }
        /**
         * The row count is the number of visible indices, which is 1 for the "clear" placeholder.
         */
        public int getCount() {
        	return ReminderFiltr.size();
        }
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Maps a list position through ReminderFiltr to the stored name.
		 */
		public String getString(int position) {
			return ReminderArr[ReminderFiltr.get(position)];
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView rl_name, rl_auto, rl_comment,
			rl_probeg, rl_napom, rl_km, rl_km1, rl_date, rl_napom_date, rl_day,rl_adr;
			// параметры из массива настроек
			Integer poz=ReminderFiltr.get(position);
			// A new row view is inflated on every call: the clear layout for the placeholder, the
			// full layout otherwise.
			if (ReminderArr[poz].equals("clear")) {
				convertView=mLayoutInflater.inflate(R.layout.clear_list, null);
			} else {
				convertView=mLayoutInflater.inflate(R.layout.reminder_list, null);
				rl_name=(TextView)convertView.findViewById(R.id.rl_name);
				rl_auto=(TextView)convertView.findViewById(R.id.rl_auto);
				rl_probeg=(TextView)convertView.findViewById(R.id.rl_probeg);
				rl_napom=(TextView)convertView.findViewById(R.id.rl_napom);
				rl_km=(TextView)convertView.findViewById(R.id.rl_km);
				rl_km1=(TextView)convertView.findViewById(R.id.rl_km1);
				rl_date=(TextView)convertView.findViewById(R.id.rl_date);
				rl_napom_date=(TextView)convertView.findViewById(R.id.rl_napom_date);
				rl_comment=(TextView)convertView.findViewById(R.id.rl_comment);
				rl_day=(TextView)convertView.findViewById(R.id.rl_day);
				rl_adr=(TextView)convertView.findViewById(R.id.rl_adr);
				//адрес
				
				String adr=reminder.GetRemAdr(poz);
				// The location line has four cases based on whether both coordinates are non-zero
				// and whether the address is "-"; when exactly one coordinate is zero none of them
				// matches and the line stays empty.
				Double lat=reminder.GetRemLat(poz);
				Double lon=reminder.GetRemLon(poz);
				rl_adr.setText("");
				// Both coordinates and an address: show degrees, minutes and seconds on one line
				// and the address below.
				boolean b=(lat!=0)&(lon!=0)&!adr.equals("-");
				if (b) rl_adr.setText(fileutils.GetSexagesimal(lat,lon,false)
				+"\n"+adr);
				b=(lat!=0)&(lon!=0)&adr.equals("-");
				if (b) rl_adr.setText(fileutils.GetSexagesimal(lat,lon,false));
				// No coordinates and no address: show the location error text.
				b=(lat==0)&(lon==0)&adr.equals("-");
				if (b) rl_adr.setText(getResources().getString(R.string.txt_geoloc_error));
				b=(lat==0)&(lon==0)&!adr.equals("-");
				if (b) rl_adr.setText(adr);
				String comm="",odo;
				// Both unit labels and the unit used in the comment follow the odometer
				// preference.
				if (StartTab.pref_odo) {
					rl_km.setText(StartTab.unit_odo);
					rl_km1.setText(StartTab.unit_odo);
					odo=StartTab.unit_odo;
				} else {
					rl_km.setText(StartTab.unit_km);
					rl_km1.setText(StartTab.unit_km);
					odo=StartTab.unit_km;
				}
				rl_name.setText(ReminderArr[poz]);
				// A reminder whose car name is no longer in the car list still shows it, marked as
				// not existing.
				if (auto.GetAutoIndexOfName(reminder.GetRemAuto(poz))>-1)
					rl_auto.setText(reminder.GetRemAuto(poz));
				else rl_auto.setText(reminder.GetRemAuto(poz)+
						" ("+getResources().getString(R.string.txt_notexist)+")");
				rl_probeg.setText(fileutils.clear2count(reminder.GetRemProbeg(poz).toString(),true));
				rl_napom.setText(fileutils.clear2count(reminder.GetRemPeriod(poz).toString(),true));
				rl_date.setText(reminder.GetRemDate(poz));
				rl_napom_date.setText(fileutils.clear2count(reminder.GetRemPeriodDate(poz).toString(),true));
				// Day-word form for the date period, chosen by fileutils.PluralForm from the
				// whole-number count.
				rl_day.setText(fileutils
						.PluralForm(Integer.parseInt
								(fileutils.clear2count(reminder.GetRemPeriodDate(poz).toString(),true)),
								getResources().getString(R.string.txt_day_form)));
				String date_rem=reminder.GetRemDate(poz);
				String date_today,str,day_form;
				Date today,date_rem_=null,date_today_=null;
				SimpleDateFormat sdf,sdfS;
				Float raznica;
				Integer raznica_date;
		    	today= new Date();
		        sdf = new SimpleDateFormat("dd.MM.yyyy");
		        sdfS = new SimpleDateFormat("dd.MM.yy");
		    	date_today = sdf.format(today);
		    	// The date is parsed as dd.MM.yyyy or dd.MM.yy according to the fileutils checks,
		    	// and anything else, "-" included, counts as today, which gives a gap of 0 days.
		    	if (fileutils.isDate(date_rem)) {
		    		try {date_rem_=sdf.parse(date_rem);
					} catch (ParseException e1) {}
		    	}
		    	if (fileutils.isDateS(date_rem)) {
		    		try {date_rem_=sdfS.parse(date_rem);
					} catch (ParseException e1) {}
		    	}
		    	if (!fileutils.isDateS(date_rem)&!fileutils.isDate(date_rem)) {
		    		try {date_rem_=sdf.parse(date_today);
					} catch (ParseException e1) {}
		    	}
		    	
				try {
					date_today_=sdf.parse(date_today);
				} catch (ParseException e) {e.printStackTrace();}
				long DAY_IN_MS = DateUtils.DAY_IN_MILLIS;
				// Both dates hold no time of day, so whole-day numbers from the epoch differ by
				// the day gap; for example, a reminder ten days ahead gives 10 and three days past
				// gives -3.
				long t1 = (date_rem_.getTime() / (DAY_IN_MS));
				long t2 = (date_today_.getTime() / (DAY_IN_MS));
				raznica_date= (int) (t1-t2);
				day_form=fileutils.PluralForm(raznica_date,getResources().getString(R.string.txt_day_form));
				//пробег
				if (auto.GetAutoIndexOfName(reminder.GetRemAuto(poz))!=-1) {
					// The mileage comparison is made only when the car exists; it sets db's main
					// car to this row's car and reads its latest logged mileage.
					db.SetAutoMain(auto.GetAutoIndexOfName(reminder.GetRemAuto(poz)),getApplicationContext());
					Float probeg_auto;
					probeg_auto=db.GetProbeg(db.GetCount());
					// Positive or zero means the event is still ahead; for example, 15000 minus a
					// current 14200 gives 800 to go.
					raznica=reminder.GetRemProbeg(poz)-probeg_auto;
					if (raznica>=0) {
						if (!comm.equals("")) {comm=comm+"\n";}
						comm=comm+getResources().getString(R.string.txt_sobytie)+" "+
								getResources().getString(R.string.txt_nastupit)+": "+
								fileutils.clear2count(raznica.toString(),true)+" "+odo;
					}
					if (raznica<0) {
						str=fileutils.clear2count(raznica.toString(),true);
						// substring(1) removes the minus sign, so the "ago" text shows the
						// distance as a positive number.
						str=str.substring(1);
						if (!comm.equals("")) {comm=comm+"\n";}
						comm=comm+getResources().getString(R.string.txt_sobytie)+" "+
								getResources().getString(R.string.txt_nastupilo)+": "+
								str+" "+odo+" "+
								getResources().getString(R.string.txt_nazad);
					}
				}
				//дата
				if (raznica_date>=0) {
					// Each event line is joined with a newline only when something is already in
					// the comment.
					if (!comm.equals("")) {comm=comm+"\n";}
					comm=comm+getResources().getString(R.string.txt_sobytie)+" "+
							getResources().getString(R.string.txt_nastupit)+": "+
							fileutils.clear2count(raznica_date.toString(),true)+" "+day_form;
				}
				if (raznica_date<0) {
					str=fileutils.clear2count(raznica_date.toString(),true);
					// The minus sign is removed and the day form is chosen again for the positive
					// count; for example, -3 becomes "3" with its plural form before "ago".
					str=str.substring(1);
					day_form=fileutils.PluralForm
							(Integer.parseInt(str),getResources().getString(R.string.txt_day_form));
					if (!comm.equals("")) {comm=comm+"\n";}
					comm=comm+getResources().getString(R.string.txt_sobytie)+" "+
							getResources().getString(R.string.txt_nastupilo)+": "+
							str+" "+day_form+" "+
							getResources().getString(R.string.txt_nazad);
				}
				// The comment shows the mileage line first, when the car exists, and the date line
				// second.
				rl_comment.setText(comm);
			}
			return convertView;
		}
    }
}
