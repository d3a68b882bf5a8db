/*
 * Shows the list of autos with fuel and service statistics for each one, and lets the user pick
 * the current auto and add, edit, delete, reorder or recalculate autos. Buttons and context-menu
 * items act on AutoLVPoz, the row last tapped. They go through the static auto, db, serv, reminder
 * and travel helpers, then rebuild the list with AutoList or StayListPoz. The adapter builds each
 * row on demand by switching the shared db to that row's auto. Recalculation runs on a worker
 * thread and reports back through updateGridHandler, and backups run on their own threads. The
 * menu panel state lives in MenuVsb, which onResume reads from auto and onPause writes back.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoTab extends Activity {

	// views and state of the screen
	ListView AutoLV;
	/**
	 * A new adapter over AutoArr is built on every AutoList call.
	 */
	AutoAdapter AutoAdapter;
	RelativeLayout AutoMenu;
	/**
	 * Runs on the UI thread: message -1 opens the wait dialog, and message 0 closes it and
	 * rebuilds the list, so the worker thread never touches views itself.
	 */
	Handler updateGridHandler;
	/**
	 * Only a -1 message assigns this, and message 0 cancels it, so each 0 relies on an earlier -1.
	 */
	ProgressDialog dialog1;
	String lang;
	Locale locale;
	/**
	 * Stays null until onResume reads auto.GetMenuStatus; AutoList, ShowMenu and onPause unbox it,
	 * so they depend on onResume having run first.
	 */
	Boolean MenuVsb;

	/**
	 * Auto names from auto.GetAutoList; the adapter uses each array index as the auto index in
	 * auto and db calls.
	 */
	String[] AutoArr;
 
	/**
	 * Index of the row last tapped or long-pressed, or -1 for none; AutoList and ShowMenu reset it
	 * because the rebuilt or reshaped list has no selected row.
	 */
	Integer AutoLVPoz = -1;

	/**
	 * Inflated once with no parent and reused; it is in the list only while the menu panel is
	 * visible.
	 */
	View list_foother;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auto);

		logutils.log("AutoTab.onCreate start");

		AutoLV = (ListView) findViewById(R.id.AutoLV);
		registerForContextMenu(AutoLV);

		// A pref_lang value of "default" falls back to the current configuration's language; the
		// chosen locale then becomes both the JVM default and the resource configuration, so
		// strings load in that language.
		lang = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_lang", "default");
		if (lang.equals("default")) {
			lang = getResources().getConfiguration().locale.getLanguage();
		}
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());

		list_foother = LayoutInflater.from(this).inflate(R.layout.list_foother,
				null);

		AutoMenu = (RelativeLayout) findViewById(R.id.AutoMenu);

		// A base upgrade (base below 8, shown on tab 8) skips the reminder check here and the list
		// build in onResume. The stored tab can't tell it, since AboutTab.onPause stores 8 too.
		if (auto.GetBaseVer() >= 8) {
			reminder.CheckReminder(this, "all");
		}

		Button auto_set_btn = (Button) findViewById(R.id.auto_set_btn);
		auto_set_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Like the other list buttons, this checks that a row is selected and otherwise
				// shows the error_not_select dialog.
				if (AutoLVPoz >= 0) {
					auto.SetLastAuto(AutoLVPoz);
					AutoList();
				} else {
					fileutils.InfoDialog(AutoTab.this, getResources().getString(
							R.string.error), getResources().getString(
							R.string.error_not_select), false);
				}
			}
		});

		Button menu_btn = (Button) findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the shared tab bar owned by StartTab between visible and gone.
				if (StartTab.tabbar.getVisibility() != View.VISIBLE) {
					StartTab.tabbar.setVisibility(View.VISIBLE);
				} else {
					StartTab.tabbar.setVisibility(View.GONE);
				}
			}
		});

		Button auto_del_btn = (Button) findViewById(R.id.auto_del_btn);
		auto_del_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AutoLVPoz >= 0) {
					AutoDelete(AutoLVPoz);
				} else {
					fileutils.InfoDialog(AutoTab.this, getResources().getString(
							R.string.error), getResources().getString(
							R.string.error_not_select), false);
				}
			}
		});

		Button auto_edit_btn = (Button) findViewById(R.id.auto_edit_btn);
		auto_edit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AutoLVPoz >= 0) {
					AutoEdit(AutoLVPoz, false);
				} else {
					fileutils.InfoDialog(AutoTab.this, getResources().getString(
							R.string.error), getResources().getString(
							R.string.error_not_select), false);
				}
			}
		});

		Button auto_add_btn = (Button) findViewById(R.id.auto_add_btn);
		auto_add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// New autos take index GetCount()+1, because GetCount is read as the highest used
				// index and AutoEdit stores that new index back with SetCount; with autos 0..2,
				// GetCount is 2, the new auto gets 3 and SetCount(3) follows.
				AutoEdit(auto.GetCount() + 1, true);
			}
		});

		Button Auto_pref_btn = (Button) findViewById(R.id.Auto_pref_btn);
		Auto_pref_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning from the preferences screen triggers onResume, which rereads the
				// language and the menu state.
				Intent in = new Intent(getApplicationContext(), Pref.class);
				startActivity(in);
			}
		});

		Button Auto_up_btn = (Button) findViewById(R.id.Auto_up_btn);
		Auto_up_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AutoLVPoz >= 0) {
					int temp = AutoLVPoz;
					// Row 0 is not moved up; otherwise the last auto is set to the index above,
					// AutoUp gets the old index, and StayListPoz rebuilds the list at the same
					// scroll position.
					if (temp > 0) {
						auto.SetLastAuto(temp - 1);
						auto.AutoUp(temp, getApplicationContext());
						StayListPoz();
					}
				} else {
					fileutils.InfoDialog(AutoTab.this, getResources().getString(
							R.string.error), getResources().getString(
							R.string.error_not_select), false);
				}
			}
		});
		Button Auto_down_btn = (Button) findViewById(R.id.Auto_down_btn);
		Auto_down_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AutoLVPoz >= 0) {
					int temp = AutoLVPoz;
					// GetCount is the highest index, so the row at that index is not moved down;
					// with GetCount 2 only rows 0 and 1 can move down.
					if (temp < auto.GetCount()) {
						auto.SetLastAuto(temp + 1);
						auto.AutoDown(temp, getApplicationContext());
						StayListPoz();
					}
				} else {
					fileutils.InfoDialog(AutoTab.this, getResources().getString(
							R.string.error), getResources().getString(
							R.string.error_not_select), false);
				}
			}
		});

		updateGridHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					dialog1 = ProgressDialog.show(AutoTab.this, ""
							, getResources().getString(R.string.wait),
							true);
				}
				if (msg.what == 0) {
					dialog1.cancel();
					StayListPoz();
				}
				super.handleMessage(msg);
			}
		};

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.auto_context, menu);
	}

	/**
	 * Every item works on AutoLVPoz, which the long-click listener set in AutoList has stored
	 * before the context menu opens.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.am_edit:
				AutoEdit(AutoLVPoz, false);
				break;
			case R.id.am_add:
				AutoEdit(auto.GetCount() + 1, true);
				break;
			case R.id.am_delete:
				AutoDelete(AutoLVPoz);
				break;
			case R.id.am_chenge_status:
				auto.SetLastAuto(AutoLVPoz);
				AutoList();
				break;
			case R.id.am_recalculate:
				// The -1 message is queued on the main looper before the thread starts, and that
				// queue is first in first out, so the wait dialog is open before the closing 0 is
				// handled; the worker selects the chosen auto's db and calls UpdateRashod.
				updateGridHandler.sendEmptyMessage(-1);
				Thread thread = new Thread() {
					public void run() {
						db.SetAutoMain(AutoLVPoz, getApplicationContext());
						db.UpdateRashod();
						updateGridHandler.sendEmptyMessage(0);
					}
				};
				thread.start();
				break;
			case R.id.am_up:
				int temp = AutoLVPoz;
				if (temp > 0) {
					auto.SetLastAuto(temp - 1);
					auto.AutoUp(temp, getApplicationContext());
					StayListPoz();
				}
				break;
			case R.id.am_down:
				int temp1 = AutoLVPoz;
				if (temp1 < auto.GetCount()) {
					auto.SetLastAuto(temp1 + 1);
					auto.AutoDown(temp1, getApplicationContext());
					StayListPoz();
				}
				break;
		}
		return true;
	}

	private void AutoList() {
		// Cleared because the rebuilt list has no selected row.
		AutoLVPoz = -1;
		AutoArr = auto.GetAutoList(getApplicationContext());
		AutoAdapter = new AutoAdapter(this);
		// ListView before API 19 accepts footers only before setAdapter, so the footer is added
		// first and removed again afterwards when the menu is hidden.
		if (AutoLV.getFooterViewsCount() == 0) {
			AutoLV.addFooterView(list_foother, null, false);
		}
		AutoLV.setAdapter(AutoAdapter);
		if (!MenuVsb) {
			AutoLV.removeFooterView(list_foother);
		}
		// Scrolls to the last auto; StayListPoz overrides this with the previous scroll position.
		AutoLV.setSelection(auto.GetLastAuto());
		AutoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				v.setSelected(true);
				AutoLVPoz = position;
			}
		});
		AutoLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int position, long id) {
				v.setSelected(true);
				AutoLVPoz = position;
				// Returning false lets the long press go on to open the context menu registered in
				// onCreate, which then acts on the position just stored.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		logutils.log("AutoTab.onResume start");
		// The language is reread on each resume, so a change made in Pref applies on return.
		lang = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_lang", "default");
		if (lang.equals("default")) {
			lang = getResources().getConfiguration().locale.getLanguage();
		}
		locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());

		MenuVsb = auto.GetMenuStatus();
		if (MenuVsb) {
			AutoMenu.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the panel but keeps its layout space, unlike GONE.
			AutoMenu.setVisibility(View.INVISIBLE);
		}

		// The list is built here rather than in onCreate, so it is rebuilt each time the tab comes
		// back.
		if (auto.GetBaseVer() >= 8) {
			AutoList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		logutils.log("AutoTab.onPause start");
		// Saves the menu state for the next onResume; SetTab(0) records this tab as the one shown.
		auto.SetMenuStatus(MenuVsb);
		auto.SetTab(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys scroll the list one row by moving the selection to the first visible
		// position plus or minus one.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				AutoLV.setSelection(AutoLV.getFirstVisiblePosition() - 1);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				AutoLV.setSelection(AutoLV.getFirstVisiblePosition() + 1);
				return true;
			}
		}
		// Key-up events for both volume keys are consumed too, so neither half of the press
		// reaches the default volume handling.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// reaction on push press
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the panel and Back closes the activity; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ShowMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// Show Menu
	public void ShowMenu() {
		// The footer is added and removed together with the panel, and MenuVsb is flipped to
		// match.
		if (MenuVsb) {
			AutoMenu.setVisibility(View.INVISIBLE);
			AutoLV.removeFooterView(list_foother);
			MenuVsb = false;
		} else {
			AutoMenu.setVisibility(View.VISIBLE);
			AutoLV.addFooterView(list_foother, null, false);
			MenuVsb = true;
		}
		AutoLVPoz = -1;
	}

	// delete Auto push function
	public void AutoDelete(final int ind) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text = (TextView) dialog.findViewById(R.id.d_text);
		// The confirmation text names the auto by index before anything is deleted.
		d_text.setText(getResources().getString(R.string.txt_deleting_auto_confirm)
				+ ": " + auto.GetAutoName(ind));
		Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After DelAuto, the count is reread and incremented, db is pointed at auto 0, and
				// the preference store one past the count is cleared and its xml file deleted; if
				// GetCount gives 1, AutoFuelDB_2 is the store removed.
				auto.DelAuto(ind, getApplicationContext());
				// del db
				Integer count_auto = auto.GetCount();
				count_auto++;
				db.SetAutoMain(0, getApplicationContext());
				String PREFS_NAME = "AutoFuelDB_" + count_auto.toString();
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// commit writes synchronously, so the store is empty before its file is deleted.
				settings.edit().clear().commit();

				if (count_auto > 0) {
					fileutils.DelFile("/data/data/"
							+ getApplicationContext().getPackageName()
							+ "/shared_prefs/" + "AutoFuelDB_"
							+ count_auto.toString() + ".xml");
				}

				// count_auto is 0 here only when GetCount returned -1, and in that case the count
				// is stored as 0.
				if (count_auto == 0)
					auto.SetCount(0);

				// A backup runs on a background thread only when pref_autobkp is on.
				if (StartTab.pref_autobkp)
					BkpTO();
				StayListPoz();
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	// Edit Auto push function
	public void AutoEdit(final int ind, final Boolean nov) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.auto_edit_dialog);
		// nov true means adding, with ind the new index one past the count; false means editing
		// the auto at ind.
		if (nov) {
			dialog.setTitle(getResources().getString(R.string.txt_add));
		} else {
			dialog.setTitle(getResources().getString(R.string.txt_edit));
		}
		final EditText edit_auto_name = (EditText) dialog.findViewById(R.id.edit_auto_name);
		final EditText edit_auto_volume = (EditText) dialog.findViewById(R.id.edit_auto_volume);
		// Editing prefills the stored name and the volume formatted by clear2count.
		if (nov == false) {
			edit_auto_name.setText(auto.GetAutoName(ind));
			edit_auto_volume.setText(fileutils.clear2count(auto.GetAutoVolume(ind).toString()));
		}
		Button btn_ok = (Button) dialog.findViewById(R.id.som_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.som_cancel);
		// The old name is taken before the dialog opens, so OK can tell a volume-only change from
		// a rename and pass the old name to the rename calls.
		final String lastname = auto.GetAutoName(ind);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is stored as "-" and an empty volume as "0", which also keeps
				// Float.parseFloat from receiving empty text.
				if (edit_auto_name.getText().toString().equals("")) {
					edit_auto_name.setText("-");
				}
				if (edit_auto_volume.getText().toString().equals("")) {
					edit_auto_volume.setText("0");
				}
				if (nov) {
					// A new name is accepted only when GetAutoIndexOfName finds no auto with it.
					if (auto.GetAutoIndexOfName(edit_auto_name.getText()
							.toString()) < 0) {
						auto.SetAutoName(ind, edit_auto_name.getText()
								.toString());
						auto.SetAutoVolume(ind, Float
								.parseFloat(edit_auto_volume.getText()
										.toString()));
						// A new auto gets its own db selected, emptied of what a restore may have
						// left there, with a first mileage record of 0, and then becomes both the
						// count and the last auto.
						db.SetAutoMain(ind, getApplicationContext());
						db.settings.edit().clear().commit();
						db.SetProbeg(0, 0F);
						auto.SetCount(ind);
						auto.SetLastAuto(ind);
						if (StartTab.pref_autobkp) {
							BkpTO();
						}
						AutoList();
						// Scrolls to the new row after the rebuild.
						AutoLV.setSelection(ind);
						dialog.cancel();
					} else {
						// For a duplicate name the dialog is closed and opened again with the same
						// ind and nov, with the error shown over it; typed text is not carried
						// over, so an add dialog comes back empty.
						dialog.cancel();
						AutoEdit(ind, nov);
						fileutils
								.InfoDialog(
										AutoTab.this,
										getResources().getString(
												R.string.error),
										getResources().getString(
												R.string.txt_auto)
												+ ": "
												+ edit_auto_name.getText()
														.toString()
												+ " "
												+ getResources().getString(
														R.string.txt_autonameisset),
										false);
					}
				} else {
					// An unchanged name needs no uniqueness check, so only the volume is saved.
					if (edit_auto_name.getText().toString().equals(lastname)) {
						auto.SetAutoVolume(ind, Float
								.parseFloat(edit_auto_volume.getText()
										.toString()));
						dialog.cancel();
						if (StartTab.pref_autobkp)
							BkpTO();
						AutoList();
					} else {
						// A rename must use a name that no auto has yet.
						if (auto.GetAutoIndexOfName(edit_auto_name.getText()
								.toString()) < 0) {
							auto.SetAutoName(ind, edit_auto_name.getText()
									.toString());
							auto.SetAutoVolume(ind, Float
									.parseFloat(edit_auto_volume.getText()
											.toString()));
							// change reminder
							reminder.SetNewAutoName(lastname, edit_auto_name
									.getText().toString());
							// change travel
							travel.SetNewAutoName(lastname, edit_auto_name
									.getText().toString());
							// chande serv
							serv.SetNewAutoName(lastname, edit_auto_name
									.getText().toString());
							dialog.cancel();
							// StayListPoz keeps the scroll position, where AutoList alone would
							// jump to the last auto.
							StayListPoz();
							if (StartTab.pref_autobkp) {
								BkpTO();
							}
						} else {
							dialog.cancel();
							AutoEdit(ind, nov);
							fileutils
									.InfoDialog(
											AutoTab.this,
											getResources().getString(
													R.string.error),
											getResources().getString(
													R.string.txt_auto)
													+ ": "
													+ edit_auto_name.getText()
															.toString() + " "
													+ getResources()
															.getString(
																	R.string.txt_autonameisset),
											false);
						}
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	// make Backup
	public void BkpTO() {
		// The backup runs on a new thread with this activity as context, and no result is reported
		// back.
		Thread thread = new Thread() {
			@Override
			public void run() {
				fileutils.AutoBkp(AutoTab.this);
			}
		};
		thread.start();
	}

	/**
	 * AutoList scrolls to the last auto, so the first visible position is taken before the rebuild
	 * and restored after it to keep the list where the user left it.
	 */
	private void StayListPoz() {
		int poz = AutoLV.getFirstVisiblePosition();
		AutoList();
		AutoLV.setSelection(poz);
	}

	/* Class My Adapter */
	public class AutoAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public AutoAdapter(Context ctx) {
			// Cache the LayoutInflater to avoid asking for a new one each time.
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return AutoArr.length;
		}

		@Override
		public Object getItem(int position) {
			// Just return the position
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Just return the position
			return position;
		}

		/**
		 * Not part of the BaseAdapter contract; returns the name at a position.
		 */
		public String getString(int position) {
			return AutoArr[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			logutils.log("AutoTab.AutoAdapter.GetView start");
			// Inflate our own layout if needed
			if (convertView == null) {
				// Recycled rows are reused; every field is set on each call, so a reused row shows
				// no values left over from another auto.
				convertView = mLayoutInflater.inflate(R.layout.auto_list, null);
			}

			// Find the views of the row
			TextView al_auto = (TextView) convertView.findViewById(R.id.al_auto);
			TextView al_auto_volume = (TextView) convertView.findViewById(R.id.al_auto_volume);
			TextView al_probeg = (TextView) convertView.findViewById(R.id.al_probeg);
			TextView al_probeg_end = (TextView) convertView.findViewById(R.id.al_probeg_end);
			TextView al_distance = (TextView) convertView.findViewById(R.id.al_distance);
			TextView al_cena = (TextView) convertView.findViewById(R.id.al_cena);
			TextView al_rashod_l = (TextView) convertView.findViewById(R.id.al_rashod_l);
			TextView al_rashod_d = (TextView) convertView.findViewById(R.id.al_rashod_d);
			TextView al_sum = (TextView) convertView.findViewById(R.id.al_sum);
			TextView al_zapr = (TextView) convertView.findViewById(R.id.al_zapr);
			TextView al_serv_sum = (TextView) convertView.findViewById(R.id.al_serv_sum);
			TextView al_rashod_serv = (TextView) convertView.findViewById(R.id.al_rashod_serv);
			TextView al_all_sum = (TextView) convertView.findViewById(R.id.al_all_sum);
			TextView al_rashod_all = (TextView) convertView.findViewById(R.id.al_rashod_all);
			TextView al_litr = (TextView) convertView.findViewById(R.id.al_litr);
			TextView al_litr1 = (TextView) convertView.findViewById(R.id.al_litr1);
			TextView al_rub = (TextView) convertView.findViewById(R.id.al_rub);
			TextView al_rub1 = (TextView) convertView.findViewById(R.id.al_rub1);
			TextView al_rub2 = (TextView) convertView.findViewById(R.id.al_rub2);
			TextView al_km = (TextView) convertView.findViewById(R.id.al_km);
			TextView al_rub_per_litr = (TextView) convertView.findViewById(R.id.al_rub_per_litr);
			TextView al_litr_per_100km = (TextView) convertView.findViewById(R.id.al_litr_per_100km);
			TextView al_rub_per_km = (TextView) convertView.findViewById(R.id.al_rub_per_km);
			TextView al_rub_per_km1 = (TextView) convertView.findViewById(R.id.al_rub_per_km1);
			TextView al_rub_per_km2 = (TextView) convertView.findViewById(R.id.al_rub_per_km2);
			TextView al_date = (TextView) convertView.findViewById(R.id.al_date);
			TextView al_date_end = (TextView) convertView.findViewById(R.id.al_date_end);
			TextView al_distanceday = (TextView) convertView.findViewById(R.id.al_distanceday);
			TextView al_rub_per_day = (TextView) convertView.findViewById(R.id.al_rub_per_day);
			TextView al_rub_per_day1 = (TextView) convertView.findViewById(R.id.al_rub_per_day1);
			TextView al_rub_per_day2 = (TextView) convertView.findViewById(R.id.al_rub_per_day2);
			TextView al_rashod_day = (TextView) convertView.findViewById(R.id.al_rashod_day);
			TextView al_rashod_serv_day = (TextView) convertView.findViewById(R.id.al_rashod_serv_day);
			TextView al_rashod_all_day = (TextView) convertView.findViewById(R.id.al_rashod_all_day);
			TextView al_day = (TextView) convertView.findViewById(R.id.al_day);
			TextView al_month = (TextView) convertView.findViewById(R.id.al_month);
			TextView al_year = (TextView) convertView.findViewById(R.id.al_year);
			TextView al_distanceyear = (TextView) convertView.findViewById(R.id.al_distanceyear);
			TextView al_distancemonth = (TextView) convertView.findViewById(R.id.al_distancemonth);
			ImageView al_image_auto = (ImageView) convertView.findViewById(R.id.al_image_auto);

			// The row of the last auto gets the auto_true icon and all other rows get auto_false.
			if (auto.GetLastAuto() == position) {
				al_image_auto.setImageDrawable(getResources().getDrawable(R.drawable.auto_true));
			} else {
				al_image_auto.setImageDrawable(getResources().getDrawable(R.drawable.auto_false));
			}

			// Unit labels come from StartTab statics on every draw.
			al_litr.setText(StartTab.unit_litr);
			al_litr1.setText(StartTab.unit_litr);
			al_km.setText(StartTab.unit_km);
			al_rub_per_litr.setText(StartTab.unit_rub_per_litr);
			al_litr_per_100km.setText(StartTab.unit_litr_per_100km);
			al_rub_per_km.setText(StartTab.unit_rub_per_km);
			al_rub_per_km1.setText(StartTab.unit_rub_per_km);
			al_rub_per_km2.setText(StartTab.unit_rub_per_km);
			al_rub.setText(StartTab.unit_rub);
			al_rub1.setText(StartTab.unit_rub);
			al_rub2.setText(StartTab.unit_rub);
			al_rub_per_day.setText(StartTab.unit_rub_per_day);
			al_rub_per_day1.setText(StartTab.unit_rub_per_day);
			al_rub_per_day2.setText(StartTab.unit_rub_per_day);

			al_auto.setText(AutoArr[position]);
			al_auto_volume.setText(fileutils.clear2count(auto.GetAutoVolume(position).toString()));

			// set db to position
			db.SetAutoMain(position, getApplicationContext());

			// Record 0 is read as the first entry and db.GetCount as the last; distance is last
			// mileage minus first, e.g. 1000 to 1500 gives 500, scaled by odo_cof when pref_odo is
			// on.
			al_probeg.setText(fileutils.clear2count(db.GetProbeg(0).toString(), true));
			al_probeg_end.setText(fileutils.clear2count(db.GetProbeg(db.GetCount()).toString(), true));
			Float distance = db.GetProbeg(db.GetCount()) - db.GetProbeg(0);
			if (StartTab.pref_odo) {
				distance = distance * StartTab.odo_cof;
			}
			al_distance.setText(fileutils.clear2count(distance.toString(), true));
			String startdate = db.GetDate(0);
			al_date.setText(startdate);
			String enddate = db.GetDate(db.GetCount());
			al_date_end.setText(enddate);
			Integer raznica_date = 0, raznica_month = 0, raznica_year = 0;
			// Computes a calendar gap in years, months and days, counting both end days, and
			// borrows from larger units; with equal years, months 3 to 5 and days 20 to 5, this
			// gives months 2 and days -14, then months 1 and days 16, using a fixed 30-day month.
			if (fileutils.isDate(startdate) & fileutils.isDate(enddate)) {
				raznica_year = fileutils.YearN(enddate) - fileutils.YearN(startdate);
				if (raznica_year < 0) raznica_year = 0;
				raznica_month = fileutils.MonthN(enddate) - fileutils.MonthN(startdate);
				if ((raznica_month < 0) & (raznica_year > 0)) {
					raznica_year--;
					raznica_month += 12;
				}
				if (raznica_month < 0) raznica_month = 0;
				raznica_date = fileutils.DayN(enddate) - fileutils.DayN(startdate) + 1;
				// A negative day with zero months but some years first turns one year into 12
				// months, so the next check can borrow one of them for 30 days.
				if ((raznica_date < 0) & (raznica_month == 0) & (raznica_year > 0)) {
					raznica_year--;
					raznica_month += 12;
				}
				if ((raznica_date < 0) & (raznica_month > 0)) {
					raznica_month--;
					raznica_date += 30;
				}
				if (raznica_date < 0) raznica_date = 0;
			}
			al_distanceday.setText(raznica_date.toString());
			al_distancemonth.setText(raznica_month.toString());
			al_distanceyear.setText(raznica_year.toString());
			al_day.setText(fileutils.PluralForm(raznica_date, getResources().getString(R.string.txt_day_form)));
			al_month.setText(fileutils.PluralForm(raznica_month, getResources().getString(R.string.txt_month_form)));
			al_year.setText(fileutils.PluralForm(raznica_year, getResources().getString(R.string.txt_year_form)));
			al_cena.setText(fileutils.clear2count(db.GetCena().toString(), 2));
			al_zapr.setText(fileutils.clear2count(db.GetZaprav().toString(), 2));
			Float fuel_sum = db.GetSum();
			al_sum.setText(fileutils.clear2count(fuel_sum.toString(), 2));
			// For al_rashod_l, element 2 is shown when pref_mpg is on and element 0 otherwise;
			// al_rashod_d always shows element 1.
			Float rashod[] = db.GetRashod();
			if (StartTab.pref_mpg) {
				al_rashod_l.setText(fileutils.clear2count(rashod[2].toString(), 2));
			} else {
				al_rashod_l.setText(fileutils.clear2count(rashod[0].toString(), 2));
			}
			al_rashod_d.setText(fileutils.clear2count(rashod[1].toString(), 2));

			Integer raznica_date_all = 0;
			// Counts the total days, both ends included, as the difference of the two parsed dates
			// in whole days since the epoch plus one; equal dates give 1.
			if (fileutils.isDate(startdate) & fileutils.isDate(enddate)) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				Date startdate_ = null, enddate_ = null;
				try {
					startdate_ = sdf.parse(startdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					enddate_ = sdf.parse(enddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long d1 = startdate_.getTime() / DateUtils.DAY_IN_MILLIS;
				long d2 = enddate_.getTime() / DateUtils.DAY_IN_MILLIS;
				raznica_date_all = (int) (d2 - d1);
				raznica_date_all++;
				if (raznica_date_all <= 0) raznica_date_all = 0;
			}

			// Per-day averages are computed only when both the day count and the sum are positive
			// and stay 0 otherwise; a fuel sum of 300 over 30 days gives 10.
			Float rashod_day = 0f;
			if ((raznica_date_all > 0) & (fuel_sum > 0f)) {
				rashod_day = fuel_sum / raznica_date_all;
			}
			al_rashod_day.setText(fileutils.clear2count(rashod_day.toString(), 2));

			Float serv_rashod = 0f;
			// Service cost is summed by auto name and divided by the distance, which may already
			// be scaled by odo_cof.
			Float serv_sum = serv.GetServSumForAuto(AutoArr[position]);
			if (distance > 0) {
				serv_rashod = serv_sum / distance;
			}
			al_serv_sum.setText(fileutils.clear2count(serv_sum.toString(), 2));
			al_rashod_serv.setText(fileutils.clear2count(serv_rashod.toString(), 2));

			Float rashod_serv = 0f;
			if ((raznica_date_all > 0) & (serv_sum > 0f)) {
				rashod_serv = serv_sum / raznica_date_all;
			}
			al_rashod_serv_day.setText(fileutils.clear2count(rashod_serv.toString(), 2));

			Float all_rashod = 0f;
			// The total is fuel plus service, spread per distance and per day with the same
			// guards; 300 fuel plus 200 service over a distance of 1000 gives 0.5.
			Float all_sum = fuel_sum + serv_sum;
			if (distance > 0) {
				all_rashod = all_sum / distance;
			}
			al_all_sum.setText(fileutils.clear2count(all_sum.toString(), 2));
			al_rashod_all.setText(fileutils.clear2count(all_rashod.toString(), 2));
			Float rashod_all = 0f;
			if ((raznica_date_all > 0) & (all_sum > 0f)) {
				rashod_all = all_sum / raznica_date_all;
			}
			al_rashod_all_day.setText(fileutils.clear2count(rashod_all.toString(), 2));
			logutils.log("AutoTab.AutoAdapter.GetView stop");
			return convertView;
		}
	}
	/* END Class My Adapter */

}
