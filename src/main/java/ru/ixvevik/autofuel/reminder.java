/*
 * Keeps a list of reminders in a private SharedPreferences file and checks them against a car's
 * mileage and today's date. Each field of a reminder is stored under a key made of a field prefix
 * plus the reminder's slot number. The key count_rem holds the highest used slot, not the number
 * of reminders, so slots run from 0 to that value and -1 means the list is empty; every loop here
 * walks 0 through GetCount() inclusive. The constructor must run before any static method, because
 * all of them go through the static settings field it fills. SetRem fills a slot, DelRem shifts
 * later slots down, ReminderUp and ReminderDown swap neighbours, and CheckReminder reads each slot
 * to build message text.
 */
package ru.ixvevik.autofuel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class reminder {
    /**
     * Preferences file name, read only by the constructor.
     */
    String PREFS_NAME = "AutoFuel_Reminder";
    /**
     * Shared by every static method; it stays null until a reminder object has been constructed,
     * and each new object replaces it.
     */
    static SharedPreferences settings;
	
	/**
	 * Opens the file in private mode; constructing one instance is enough to make the static
	 * getters and setters usable.
	 */
	reminder(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	/**
	 * Returns the highest slot index, not a count: -1 when nothing is stored, 2 when slots 0, 1
	 * and 2 exist.
	 */
	public static Integer GetCount() {
		return settings.getInt("count_rem", -1);
	}
	public static String GetRemName(Integer ind) {
		return settings.getString("rem_name_" + ind.toString(), "-");	
	}	
	public static Float GetRemProbeg(Integer ind) {
		return settings.getFloat("rem_probeg_" + ind.toString(), 0);		
	}
	/**
	 * Trimmed so that CheckReminder's date validity check sees the bare date text.
	 */
	public static String GetRemDate(Integer ind) {
		return settings.getString("rem_date_" + ind.toString(), "-").trim();
	}	
	public static String GetRemAuto(Integer ind) {
		return settings.getString("rem_auto_" + ind.toString(), "-");
	}
	public static Float GetRemPeriod(Integer ind) {
		return settings.getFloat("rem_period_" + ind.toString(), 0);
	}
	/**
	 * Period in days, paired with the mileage period from GetRemPeriod; CheckReminder compares the
	 * day difference against it.
	 */
	public static Float GetRemPeriodDate(Integer ind) {
		return settings.getFloat("rem_period_date_" + ind.toString(), 0);
	}	
	/**
	 * Both check flags default to true, so a slot without stored flags is checked by date and by
	 * mileage.
	 */
	public static Boolean GetRemCbDate(Integer ind) {
		return settings.getBoolean("rem_cb_date_" + ind.toString(), true);
	}
	public static Boolean GetRemCbProbeg(Integer ind) {
		return settings.getBoolean("rem_cb_probeg_" + ind.toString(), true);
	}
	/**
	 * Writes all eleven fields of slot ind in one commit but leaves count_rem untouched; to
	 * append, the caller also has to raise the count with SetCount.
	 */
	public static void SetRem(Integer ind, String auto, String name, Float prober, String date_, Float period, Float period_date, Boolean cb_probeg, Boolean cb_date, String lat, String lon, String adr) {
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("rem_name_" + ind.toString(), name);
	    editor.putFloat("rem_probeg_" + ind.toString(), prober);
	    editor.putString("rem_date_" + ind.toString(), date_);
	    editor.putString("rem_auto_" + ind.toString(), auto);
	    editor.putFloat("rem_period_" + ind.toString(), period);
	    editor.putFloat("rem_period_date_" + ind.toString(), period_date);
	    editor.putBoolean("rem_cb_date_" + ind.toString(), cb_date);
	    editor.putBoolean("rem_cb_probeg_" + ind.toString(), cb_probeg);
		editor.putString("rem_lat_" + ind.toString(), lat);
		editor.putString("rem_lon_" + ind.toString(), lon);
		editor.putString("rem_adr_" + ind.toString(), adr);
	    editor.commit();		
	}
	/**
	 * Stores the highest slot index; pass -1 to mark the list empty, as DelAll does.
	 */
	public static void SetCount(int ind) {
    	 SharedPreferences.Editor editor = settings.edit();
    	 editor.putInt("count_rem", ind);
    	 editor.commit();  	
	}
	/**
	 * Coordinates are stored as text through Double.toString and read back by the pattern check in
	 * GetRemLon and GetRemLat.
	 */
	public static void SetRemLon(Integer ind, Double lon) {
		SharedPreferences.Editor editor = settings.edit();
   	 	editor.putString("rem_lon_" + ind.toString(), lon.toString());
   	 	editor.commit();
	}
	public static Double GetRemLon(Integer ind) {
		Double result = 0.0;
		String lon = settings.getString("rem_lon_" + ind.toString(), "0");
		// The pattern needs a dot with optional digits on each side, so "-12.5" parses while "12",
		// the default "0" and exponent forms such as "1.0E-4" fall back to 0.0.
		if (lon.matches("((-)?\\d*)[.](\\d*)")) result = Double.parseDouble(lon);
		return result;
	}
	public static void SetRemLat(Integer ind, Double lat) {
		SharedPreferences.Editor editor = settings.edit();
   	 	editor.putString("rem_lat_" + ind.toString(), lat.toString());
   	 	editor.commit();
	}
	public static Double GetRemLat(Integer ind) {
		Double result = 0.0;
		String lat = settings.getString("rem_lat_" + ind.toString(), "0");
		if (lat.matches("((-)?\\d*)[.](\\d*)")) result = Double.parseDouble(lat);
		return result;
	}
	public static void SetRemAdr(Integer ind, String adr) {
		SharedPreferences.Editor editor = settings.edit();
   	 	editor.putString("rem_adr_" + ind.toString(), adr);
   	 	editor.commit();
	}
	public static String GetRemAdr(Integer ind) {
		return settings.getString("rem_adr_" + ind.toString(), "-");
	}	
	
	/**
	 * Deletes slot ind by copying each later slot one place down and then removing the last slot.
	 * With count 3 and ind 1, slot 2 goes to 1, slot 3 goes to 2, slot 3 is removed and the count
	 * becomes 2. Deleting the last slot (ind equal to count) skips the copy loop and only removes
	 * it.
	 */
	public static void DelRem(Integer ind) {
	    SharedPreferences.Editor editor = settings.edit();
	    Integer count = GetCount();
	    // shift every following reminder one slot down, then drop the last slot
	    for (Integer i = ind; count > i; i++) {
	    	// Reads come from the stored values, and slot i+1 is only overwritten on the next
	    	// pass, so each copy still sees the value before the deletion.
	    	Integer temp_int = (i + 1);
			editor.putString("rem_name_" + i.toString(), settings.getString("rem_name_" + temp_int.toString(), "-"));
			editor.putFloat("rem_probeg_" + i.toString(), settings.getFloat("rem_probeg_" + temp_int.toString(), 0));
			editor.putString("rem_date_" + i.toString(), settings.getString("rem_date_" + temp_int.toString(), "-"));
			editor.putString("rem_auto_" + i.toString(), settings.getString("rem_auto_" + temp_int.toString(), "-"));
			editor.putFloat("rem_period_" + i.toString(), settings.getFloat("rem_period_" + temp_int.toString(), 0));
			editor.putFloat("rem_period_date_" + i.toString(), settings.getFloat("rem_period_date_" + temp_int.toString(), 0));
			editor.putBoolean("rem_cb_date_" + i.toString(), settings.getBoolean("rem_cb_date_" + temp_int.toString(), true));
			editor.putBoolean("rem_cb_probeg_" + i.toString(), settings.getBoolean("rem_cb_probeg_" + temp_int.toString(), true));
			editor.putString("rem_adr_" + i.toString(), settings.getString("rem_adr_" + temp_int.toString(), "-"));
			editor.putString("rem_lat_" + i.toString(), settings.getString("rem_lat_" + temp_int.toString(), "0"));
			editor.putString("rem_lon_" + i.toString(), settings.getString("rem_lon_" + temp_int.toString(), "0"));
	    }
		// The old last slot is now a duplicate of the slot before it, so its keys are removed
		// rather than left stale.
		editor.remove("rem_name_" + count.toString());
		editor.remove("rem_probeg_" + count.toString());
		editor.remove("rem_date_" + count.toString());
		editor.remove("rem_auto_" + count.toString());
		editor.remove("rem_period_" + count.toString());
		editor.remove("rem_period_date_" + count.toString());
		editor.remove("rem_cb_probeg_" + count.toString());
		editor.remove("rem_cb_date_" + count.toString());
		editor.remove("rem_adr_" + count.toString());
		editor.remove("rem_lat_" + count.toString());
		editor.remove("rem_lon_" + count.toString());
    	editor.commit();
    	// The count is lowered in a second, separate commit after the slot data is written.
    	SetCount(count -1);
	}
	
	/**
	 * Builds an array of count+1 names indexed by slot, so position i matches the reminder index
	 * used by the other methods; an empty list (count -1) gives a zero-length array.
	 */
	public static String[] GetRemList() {
		String[] items = new String[GetCount() +1];
		for (int i = 0; i <= GetCount(); i++) {
		  items[i] = settings.getString("rem_name_" + i, "-");
		}	
		return items;
	}

	/**
	 * Replaces the car name stored in every reminder whose car name equals lastname, committing
	 * once per matching slot; reminders for other cars are unchanged.
	 */
	public static void SetNewAutoName(String lastname, String newname) {
		for (Integer i = 0; i <= GetCount(); i++) {
			  if (GetRemAuto(i).equals(lastname)) {
				 SharedPreferences.Editor editor = settings.edit();
				 editor.putString("rem_auto_" + i.toString(), newname);
				 editor.commit();
			  }
		}	
	}
	/**
	 * Swaps slot ind with the slot above it (ind-1), field by field.
	 */
	public static void ReminderUp(Integer ind, Context context) {
		// Slot 0 has nothing above it, so the call does nothing there.
		if (ind > 0) {
			Integer ind_temp = ind - 1;
			
		    Boolean cb_date1 = settings.getBoolean("rem_cb_date_" + ind.toString(), true);
		    Boolean cb_probeg1 = settings.getBoolean("rem_cb_probeg_" + ind.toString(), true);
		    String name1 = settings.getString("rem_name_" + ind.toString(), "-");
		    String date_1 = settings.getString("rem_date_" + ind.toString(), "-");
		    String auto1 = settings.getString("rem_auto_" + ind.toString(), "-");
		    Float prober1 = settings.getFloat("rem_probeg_" + ind.toString(), 0);
		    Float period1 = settings.getFloat("rem_period_" + ind.toString(), 0);
			Float period_date1 = settings.getFloat("rem_period_date_" + ind.toString(), 0);
			String lon1 = settings.getString("rem_lon_" + ind.toString(), "0");
			String lat1 = settings.getString("rem_lat_" + ind.toString(), "0");
			String adr1 = settings.getString("rem_adr_" + ind.toString(), "-");
			
		    // Both slots are read in full before any write, so neither slot's values are lost when
		    // the two are exchanged.
		    Boolean cb_date2 = settings.getBoolean("rem_cb_date_" + ind_temp.toString(), true);
		    Boolean cb_probeg2 = settings.getBoolean("rem_cb_probeg_" + ind_temp.toString(), true);
		    String name2 = settings.getString("rem_name_" + ind_temp.toString(), "-");
		    String date_2 = settings.getString("rem_date_" + ind_temp.toString(), "-");
		    String auto2 = settings.getString("rem_auto_" + ind_temp.toString(), "-");
		    Float prober2 = settings.getFloat("rem_probeg_" + ind_temp.toString(), 0);
		    Float period2 = settings.getFloat("rem_period_" + ind_temp.toString(), 0);
			Float period_date2 = settings.getFloat("rem_period_date_" + ind_temp.toString(), 0);
			String lon2 = settings.getString("rem_lon_" + ind_temp.toString(), "0");
			String lat2 = settings.getString("rem_lat_" + ind_temp.toString(), "0");
			String adr2 = settings.getString("rem_adr_" + ind_temp.toString(), "-");
			
    	 	// A single editor and a single commit write both slots together.
    	 	SharedPreferences.Editor editor = settings.edit();
    	 	
    		editor.putString("rem_name_" + ind.toString(), name2);
    		editor.putFloat("rem_probeg_" + ind.toString(), prober2);
    		editor.putString("rem_date_" + ind.toString(), date_2);
    		editor.putString("rem_auto_" + ind.toString(), auto2);
    		editor.putFloat("rem_period_" + ind.toString(), period2);
    		editor.putFloat("rem_period_date_" + ind.toString(), period_date2);
    		editor.putBoolean("rem_cb_date_" + ind.toString(), cb_date2);
    		editor.putBoolean("rem_cb_probeg_" + ind.toString(), cb_probeg2);
    		editor.putString("rem_adr_" + ind.toString(), adr2);
    		editor.putString("rem_lat_" + ind.toString(), lat2);
    		editor.putString("rem_lon_" + ind.toString(), lon2);
    		
    		editor.putString("rem_name_" + ind_temp.toString(), name1);
    		editor.putFloat("rem_probeg_" + ind_temp.toString(), prober1);
    		editor.putString("rem_date_" + ind_temp.toString(), date_1);
    		editor.putString("rem_auto_" + ind_temp.toString(), auto1);
    		editor.putFloat("rem_period_" + ind_temp.toString(), period1);
    		editor.putFloat("rem_period_date_" + ind_temp.toString(), period_date1);
    		editor.putBoolean("rem_cb_date_" + ind_temp.toString(), cb_date1);
    		editor.putBoolean("rem_cb_probeg_" + ind_temp.toString(), cb_probeg1);
    		editor.putString("rem_adr_" + ind_temp.toString(), adr1);
    		editor.putString("rem_lat_" + ind_temp.toString(), lat1);
    		editor.putString("rem_lon_" + ind_temp.toString(), lon1);
    	 	editor.commit();			
		}
	}
	/**
	 * Mirror of ReminderUp: swaps slot ind with the slot below it (ind+1).
	 */
	public static void ReminderDown(Integer ind, Context context) {
		// The last slot equals GetCount(), so moving it down does nothing.
		if (ind < GetCount()) {
			Integer ind_temp = ind + 1;
			
			Boolean cb_date1 = settings.getBoolean("rem_cb_date_" + ind.toString(), true);
		    Boolean cb_probeg1 = settings.getBoolean("rem_cb_probeg_" + ind.toString(), true);
		    String name1 = settings.getString("rem_name_" + ind.toString(), "-");
		    String date_1 = settings.getString("rem_date_" + ind.toString(), "-");
		    String auto1 = settings.getString("rem_auto_" + ind.toString(), "-");
		    Float prober1 = settings.getFloat("rem_probeg_" + ind.toString(), 0);
		    Float period1 = settings.getFloat("rem_period_" + ind.toString(), 0);
			Float period_date1 = settings.getFloat("rem_period_date_" + ind.toString(), 0);
			String lon1 = settings.getString("rem_lon_" + ind.toString(), "0");
			String lat1 = settings.getString("rem_lat_" + ind.toString(), "0");
			String adr1 = settings.getString("rem_adr_" + ind.toString(), "-");
			
		    Boolean cb_date2 = settings.getBoolean("rem_cb_date_" + ind_temp.toString(), true);
		    Boolean cb_probeg2 = settings.getBoolean("rem_cb_probeg_" + ind_temp.toString(), true);
		    String name2 = settings.getString("rem_name_" + ind_temp.toString(), "-");
		    String date_2 = settings.getString("rem_date_" + ind_temp.toString(), "-");
		    String auto2 = settings.getString("rem_auto_" + ind_temp.toString(), "-");
		    Float prober2 = settings.getFloat("rem_probeg_" + ind_temp.toString(), 0);
		    Float period2 = settings.getFloat("rem_period_" + ind_temp.toString(), 0);
			Float period_date2 = settings.getFloat("rem_period_date_" + ind_temp.toString(), 0);
			String lon2 = settings.getString("rem_lon_" + ind_temp.toString(), "0");
			String lat2 = settings.getString("rem_lat_" + ind_temp.toString(), "0");
			String adr2 = settings.getString("rem_adr_" + ind_temp.toString(), "-");
			
    	 	SharedPreferences.Editor editor = settings.edit();
    	 	
    		editor.putString("rem_name_" + ind.toString(), name2);
    		editor.putFloat("rem_probeg_" + ind.toString(), prober2);
    		editor.putString("rem_date_" + ind.toString(), date_2);
    		editor.putString("rem_auto_" + ind.toString(), auto2);
    		editor.putFloat("rem_period_" + ind.toString(), period2);
    		editor.putFloat("rem_period_date_" + ind.toString(), period_date2);
    		editor.putBoolean("rem_cb_date_" + ind.toString(), cb_date2);
    		editor.putBoolean("rem_cb_probeg_" + ind.toString(), cb_probeg2);
    		editor.putString("rem_adr_" + ind.toString(), adr2);
    		editor.putString("rem_lat_" + ind.toString(), lat2);
    		editor.putString("rem_lon_" + ind.toString(), lon2);
    		
    		editor.putString("rem_name_" + ind_temp.toString(), name1);
    		editor.putFloat("rem_probeg_" + ind_temp.toString(), prober1);
    		editor.putString("rem_date_" + ind_temp.toString(), date_1);
    		editor.putString("rem_auto_" + ind_temp.toString(), auto1);
    		editor.putFloat("rem_period_" + ind_temp.toString(), period1);
    		editor.putFloat("rem_period_date_" + ind_temp.toString(), period_date1);
    		editor.putBoolean("rem_cb_date_" + ind_temp.toString(), cb_date1);
    		editor.putBoolean("rem_cb_probeg_" + ind_temp.toString(), cb_probeg1);
    		editor.putString("rem_adr_" + ind_temp.toString(), adr1);
    		editor.putString("rem_lat_" + ind_temp.toString(), lat1);
    		editor.putString("rem_lon_" + ind_temp.toString(), lon1);    		
    	 	editor.commit();			
		}
	}	
	
	/**
	 * Removes the keys of every slot and then sets the count to -1.
	 */
	public static void DelAll() {
	    SharedPreferences.Editor editor = settings.edit();
	    // GetCount() keeps returning the old value inside the loop because the removals are not
	    // committed until the loop ends.
	    for (Integer i = 0; i <= GetCount(); i++) {
			editor.remove("rem_name_" + i.toString());
			editor.remove("rem_probeg_" + i.toString());
			editor.remove("rem_date_" + i.toString());
			editor.remove("rem_auto_" + i.toString());
			editor.remove("rem_period_" + i.toString());
			editor.remove("rem_period_date_" + i.toString());
			editor.remove("rem_cb_probeg_" + i.toString());
			editor.remove("rem_cb_date_" + i.toString());
			editor.remove("rem_lon_" + i.toString());
			editor.remove("rem_lat_" + i.toString());
			editor.remove("rem_adr_" + i.toString());
	    }
    	editor.commit();
    	SetCount(-1);		
	}
	/**
	 * For each reminder whose car name equals autoname, or for every reminder when autoname is
	 * "all", works out the distance and day difference to the reminder point and passes the
	 * resulting text to fileutils.InfoDialog.
	 */
	public static void CheckReminder(Context context, String autoname) {
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String odo;
			// Chooses the distance unit label from the default preferences: pref_odo selects the
			// pref_probeg setting, otherwise pref_km, each falling back to a string resource.
			if (prefs.getBoolean("pref_odo", false)) {
				odo = prefs.getString("pref_probeg", context.getResources().getString(R.string.txt_mile));
			} else {
				odo = prefs.getString("pref_km", context.getResources().getString(R.string.txt_km));
			}
		 for (int i = 0; i <= GetCount(); i++)  {
			// The non-short-circuit | evaluates both comparisons; neither has side effects, so the
			// result matches ||.
			if (GetRemAuto(i).equals(autoname) | autoname.equals("all")) {
				// When auto.GetAutoIndexOfName gives -1 for the stored car name, the reminder is
				// reported with all its stored fields instead of being checked.
				if (auto.GetAutoIndexOfName(GetRemAuto(i)) == -1) {
			    	String day_form = fileutils.PluralForm(Integer.parseInt(fileutils.clear2count(GetRemPeriodDate(i).toString(), true)), context.getResources().getString(R.string.txt_day_form));
			    	fileutils.InfoDialog(context, context.getResources().getString(R.string.txt_reminder), context.getResources().getString(R.string.txt_rem_notauto) + ": " + GetRemName(i) + "\n" + context.getResources().getString(R.string.txt_auto) + ": " + GetRemAuto(i) + "\n" + context.getResources().getString(R.string.txt_probeg) + ": " + fileutils.clear2count(GetRemProbeg(i).toString(), true) + "\n" + context.getResources().getString(R.string.txt_date) + ": " + GetRemDate(i) + "\n" + context.getResources().getString(R.string.txt_napom_za) + ": " + fileutils.clear2count(GetRemPeriod(i).toString(), true) + " " + odo + " " + context.getResources().getString(R.string.txt_or) + " " + fileutils.clear2count(GetRemPeriodDate(i).toString(), true) + " " + day_form + " " + context.getResources().getString(R.string.txt_napom_za2), false);
				} else {
				    	// db.SetAutoMain is called with the car's index before db.GetProbeg below
				    	// reads the mileage.
				    	db.SetAutoMain(auto.GetAutoIndexOfName(GetRemAuto(i)), context);
				    	String date_rem = GetRemDate(i);
				    	Date today = new Date();
				    	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				    	String date_today = sdf.format(today);
				    	// An unparseable stored date is replaced by today, which makes the day
				    	// difference 0.
				    	if (!fileutils.isDate(date_rem)) date_rem = date_today;
			    		Date date_rem_ = null;
			    		try {
			    			date_rem_ = sdf.parse(date_rem);
			    		} catch (ParseException e) {
			    			e.printStackTrace();
			    		}
			    		Date date_today_ = null;
			    		try {
			    			date_today_ = sdf.parse(date_today);
			    		} catch (ParseException e) {
			    			e.printStackTrace();
			    		}
				        // difference in whole days between the reminder date and today
				        long oneDay = DateUtils.DAY_IN_MILLIS;
				        // Both dates are parsed at midnight in the same time zone, so the
				        // quotients differ by the number of calendar days: a reminder five days
				        // ahead gives 5, and one two days past gives -2.
				        long d1 = date_rem_.getTime() / oneDay;
				        long d2 = date_today_.getTime() / oneDay;
				        Integer raznica_date = (int) (d1 - d2);
				    	String day_form = fileutils.PluralForm(raznica_date, context.getResources().getString(R.string.txt_day_form));
				    	
						Float probeg_auto = db.GetProbeg(db.GetCount());
				        // Distance left to the reminder mileage. Reminder at 50000 with current
				        // mileage 49200 gives 800; with current mileage 50300 it gives -300.
				        Float raznica = GetRemProbeg(i) - probeg_auto;	
				        if (GetRemCbProbeg(i)) {
							// Upcoming message only when the distance left is within the period:
							// 800 with a period of 1000 reports, and 1500 with the same period
							// stays silent.
							if ((raznica <= (GetRemPeriod(i))) & (raznica >= 0)) { 
								    fileutils.InfoDialog(context, context.getResources().getString(R.string.txt_reminder), context.getResources().getString(R.string.txt_sobytie)+": " + GetRemName(i) + "\n" + context.getResources().getString(R.string.txt_for_auto) + ": " + GetRemAuto(i) + "\n" + context.getResources().getString(R.string.txt_nastupit) + ": " + fileutils.clear2count(raznica.toString(), true) + " " + odo, false);
							}
							// A negative distance means the reminder mileage has been passed, and
							// this branch runs whatever the period is.
							if (raznica < 0) { 
									String str = fileutils.clear2count(raznica.toString(), true);
									// Drops the first character of the formatted negative number,
									// its minus sign, so the text shows 300 rather than -300.
									str = str.substring(1);
								    fileutils.InfoDialog(context, context.getResources().getString(R.string.txt_reminder), context.getResources().getString(R.string.txt_sobytie)+": " + GetRemName(i) + "\n" + context.getResources().getString(R.string.txt_for_auto) + ": " + GetRemAuto(i) + "\n" + context.getResources().getString(R.string.txt_nastupilo) + ": " + str + " " + odo + " " + context.getResources().getString(R.string.txt_nazad), false);
							}
				        }
				        // The date check runs independently of the mileage check, so one reminder
				        // can produce two messages.
				        if (GetRemCbDate(i)) {
							// The Integer day count is compared numerically with the Float period
							// from GetRemPeriodDate; 0 days left, meaning today, counts as
							// upcoming.
							if ((raznica_date <= (GetRemPeriodDate(i))) & (raznica_date >= 0)) { 
								    fileutils.InfoDialog(context, context.getResources().getString(R.string.txt_reminder), context.getResources().getString(R.string.txt_sobytie)+": " + GetRemName(i) + "\n" + context.getResources().getString(R.string.txt_for_auto) + ": " + GetRemAuto(i) + "\n" + context.getResources().getString(R.string.txt_nastupit) + ": " + fileutils.clear2count(raznica_date.toString(), true) + " " + day_form, false);
							}
							if (raznica_date < 0) { 
									String str = fileutils.clear2count(raznica_date.toString(), true);
									str = str.substring(1);
									// The plural form is worked out again from the positive day
									// count, because day_form above was built from the negative
									// value.
									day_form = fileutils.PluralForm(Integer.parseInt(str), context.getResources().getString(R.string.txt_day_form));
								    fileutils.InfoDialog(context, context.getResources().getString(R.string.txt_reminder), context.getResources().getString(R.string.txt_sobytie)+": " + GetRemName(i) + "\n" + context.getResources().getString(R.string.txt_for_auto) + ": " + GetRemAuto(i) + "\n" + context.getResources().getString(R.string.txt_nastupilo) + ": " + str + " " + day_form + " " + context.getResources().getString(R.string.txt_nazad), false);
							}
				        }					
				}
			}
		 }
		}	
 }
