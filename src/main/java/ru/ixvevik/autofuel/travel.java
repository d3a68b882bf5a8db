/*
 * Stores a list of trips in a private SharedPreferences file, each trip kept as a group of eleven
 * keys whose names end in the trip's index. The constructor must run before any static method,
 * because it sets the static settings field that every getter and setter reads; until then those
 * calls throw a NullPointerException. The key count_tr holds the highest used index, so trips sit
 * at indexes 0 through count and -1 means none. Deleting and reordering move all eleven keys of a
 * trip together, and deletion shifts later trips down so the indexes stay contiguous.
 */
package ru.ixvevik.autofuel;

import android.content.Context;
import android.content.SharedPreferences;

public class travel {

	/**
	 * All static methods share this field, and each constructor call replaces it with a handle to
	 * the same named file. Once any instance has been created, every caller reads and writes the
	 * same store.
	 */
	static SharedPreferences settings;
	String PREFS_NAME = "AutoFuel_Travel";
	
	/**
	 * Opens the file named by PREFS_NAME in private mode and puts it in the static field. The
	 * object itself holds no trip data.
	 */
	travel(Context context){
    	// Restore preferences
    	settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the highest trip index, not the number of trips. With trips stored at 0, 1 and 2 it
	 * returns 2, and with none it returns the default -1.
	 */
	public static Integer GetCount(){
		return settings.getInt("count_tr", -1);
	}
	
	/**
	 * commit writes synchronously, so the next GetCount already sees the new value. Callers pass
	 * the highest index: SetCount(0) marks one trip stored at index 0.
	 */
	public static void SetCount(int ind){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("count_tr", ind);
		editor.commit();
	}
	
	/**
	 * Reads the three rashod values of trip ind in a fixed order: element 0 from tr_rashod_l,
	 * element 1 from tr_rashod_d and element 2 from tr_rashod_c. A missing key yields 0f. These
	 * keys have the bare index as suffix with no underscore, the same form used by SetRashod,
	 * DelTravel, TravelUp and TravelDown.
	 */
	public static Float[] GetRashod(Integer ind){
		Float[] result = {
				settings.getFloat("tr_rashod_l"+ind.toString(),0f),
				settings.getFloat("tr_rashod_d"+ind.toString(),0f),
				settings.getFloat("tr_rashod_c"+ind.toString(),0f)};
		return result;
	}
	
	/**
	 * Writes the three values under the keys GetRashod reads, with cena going into the c slot. A
	 * null Float argument fails on unboxing in putFloat.
	 */
	public static void SetRashod(Integer ind, Float rashod_l, Float rashod_d, Float cena){
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("tr_rashod_l"+ind.toString(), rashod_l);
		editor.putFloat("tr_rashod_d"+ind.toString(), rashod_d);
		editor.putFloat("tr_rashod_c"+ind.toString(), cena);
		editor.commit();
	}
	
	/**
	 * Each getter from here down returns a fallback when its key is absent: "-" for strings, -1
	 * for the start and end integers and 0f for probeg. DelTravel and the swaps use the same
	 * fallbacks when copying, so a missing field still reads as its fallback after a trip is
	 * moved.
	 */
	public static String GetTrName(Integer ind){
		return settings.getString("tr_name_"+ind.toString(), "-");
	}
	
	public static String GetTrAutoName(Integer ind){
		return settings.getString("tr_auto_name_"+ind.toString(), "-");
	}
	
	public static Integer GetTrAutoStart(Integer ind){
		return settings.getInt("tr_auto_start_"+ind.toString(), -1);
	}
	
	public static Integer GetTrAutoEnd(Integer ind){
		return settings.getInt("tr_auto_end_"+ind.toString(), -1);
	}
	
	public static String GetTrAutoStartDate(Integer ind){
		return settings.getString("tr_auto_start_date_"+ind.toString(), "-");
	}
	
	public static String GetTrAutoEndDate(Integer ind){
		return settings.getString("tr_auto_end_date_"+ind.toString(), "-");
	}
	
	public static Float GetTrAutoStartProbeg(Integer ind){
		return settings.getFloat("tr_auto_start_probeg_"+ind.toString(), 0f);
	}
	
	public static Float GetTrAutoEndProbeg(Integer ind){
		return settings.getFloat("tr_auto_end_probeg_"+ind.toString(), 0f);
	}

	
	/**
	 * Builds one display entry per index from 0 to GetCount inclusive, so the array has count + 1
	 * elements. With count -1 the array is empty and the loop body never runs, and a missing name
	 * shows as "-".
	 */
	public static String[] GetTrList(){
		//массив с отображаемыми поездками
		String[] items = new String[travel.GetCount()+1];
		for (Integer i = 0; i<=travel.GetCount();i++){
			items[i] = settings.getString("tr_name_"+i.toString(), "-");
		}
		return items;
	}
	
	/**
	 * Writes eight trip fields, everything except the rashod triple, in one commit and overwrites
	 * whatever slot ind held. It leaves count_tr unchanged, so storing a trip past the current
	 * last index also needs SetCount.
	 */
	public static void SetTravel(Integer ind, String name, String auto, Integer start, String startdate, Float startprobeg, Integer end, String enddate, Float endprobeg){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tr_name_"+ind.toString(), name);
		editor.putString("tr_auto_name_"+ind.toString(), auto);
		editor.putInt("tr_auto_start_"+ind.toString(), start);
		editor.putInt("tr_auto_end_"+ind.toString(), end);
		editor.putString("tr_auto_start_date_"+ind.toString(), startdate);
		editor.putString("tr_auto_end_date_"+ind.toString(), enddate);
		editor.putFloat("tr_auto_start_probeg_"+ind.toString(), startprobeg);
		editor.putFloat("tr_auto_end_probeg_"+ind.toString(), endprobeg);
		editor.commit();
	}
		
	/**
	 * Removes trip ind by copying each later trip one slot down and then dropping the last slot.
	 * For count 3 and ind 1, slot 1 takes slot 2, slot 2 takes slot 3, slot 3's keys are removed
	 * and count becomes 2. When ind equals count the loop is skipped and only the last slot is
	 * removed.
	 */
	public static void DelTravel(Integer ind){
		SharedPreferences.Editor editor = settings.edit();
		
		Integer count = GetCount();
		
		// The reads go to settings, which the pending editor does not change until commit. Each
		// source value is therefore the one stored before the deletion began, and the copies do
		// not cascade.
		for (Integer i = ind; count>i; i++){
			Integer temp_int = i+1;
			editor.putString("tr_name_"+i.toString(), settings.getString("tr_name_"+temp_int.toString(), "-"));
			editor.putString("tr_auto_name_"+i.toString(), settings.getString("tr_auto_name_"+temp_int.toString(), "-"));
			editor.putInt("tr_auto_start_"+i.toString(), settings.getInt("tr_auto_start_"+temp_int.toString(), -1));
			editor.putInt("tr_auto_end_"+i.toString(), settings.getInt("tr_auto_end_"+temp_int.toString(), -1));
			editor.putString("tr_auto_start_date_"+i.toString(), settings.getString("tr_auto_start_date_"+temp_int.toString(), "-"));
			editor.putString("tr_auto_end_date_"+i.toString(), settings.getString("tr_auto_end_date_"+temp_int.toString(), "-"));
			editor.putFloat("tr_auto_start_probeg_"+i.toString(), settings.getFloat("tr_auto_start_probeg_"+temp_int.toString(), 0f));
			editor.putFloat("tr_auto_end_probeg_"+i.toString(), settings.getFloat("tr_auto_end_probeg_"+temp_int.toString(), 0f));
			editor.putFloat("tr_rashod_l"+i.toString(), settings.getFloat("tr_rashod_l"+temp_int.toString(),0f));
			editor.putFloat("tr_rashod_d"+i.toString(), settings.getFloat("tr_rashod_d"+temp_int.toString(),0f));
			editor.putFloat("tr_rashod_c"+i.toString(), settings.getFloat("tr_rashod_c"+temp_int.toString(),0f));
		}
		
		// After the shift the old last slot duplicates slot count - 1, so its eleven keys are
		// removed.
		editor.remove("tr_name_"+count.toString());
		editor.remove("tr_auto_name_"+count.toString());
		editor.remove("tr_auto_start_"+count.toString());
		editor.remove("tr_auto_end_"+count.toString());
		editor.remove("tr_auto_start_date_"+count.toString());
		editor.remove("tr_auto_end_date_"+count.toString());
		editor.remove("tr_auto_start_probeg_"+count.toString());
		editor.remove("tr_auto_end_probeg_"+count.toString());
		editor.remove("tr_rashod_l"+count.toString());
		editor.remove("tr_rashod_d"+count.toString());
		editor.remove("tr_rashod_c"+count.toString());
		editor.commit();
		// The count is written by a second commit after the data commit. Between the two commits
		// count_tr still names the removed slot, and that slot reads as fallbacks.
		SetCount(count-1);
	}
	
	/**
	 * Renames the auto in every trip whose auto name equals lastname exactly and commits once per
	 * match. Trips with other auto names are left as they are, and the trip count does not change.
	 */
	public static void SetNewAutoName(String lastname, String newname){
		for (Integer i = 0; i<=GetCount(); i++){
			if (GetTrAutoName(i).equals(lastname)){
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("tr_auto_name_"+i.toString(), newname);
				editor.commit();
			}
		}
	}
	
	/**
	 * Swaps trip ind with the trip just above it, at ind - 1; at ind 0 nothing happens. The upper
	 * bound is not checked here, so callers keep ind within 0..count.
	 */
	public static void TravelUp(Integer ind, Context context){
		if (ind>0){
			Integer ind_temp = ind - 1;
	        
			//сохранение настроек для меняемой позиции
			String name1 = settings.getString("tr_name_"+ind.toString(), "-");
			String auto1 = settings.getString("tr_auto_name_"+ind.toString(), "-");
			String startdate1 = settings.getString("tr_auto_start_date_"+ind.toString(),"-");
			String enddate1 = settings.getString("tr_auto_end_date_"+ind.toString(),"-");
			Integer start1 = settings.getInt("tr_auto_start_"+ind.toString(),-1);
			Integer end1 = settings.getInt("tr_auto_end_"+ind.toString(),-1);
			Float startprobeg1 = settings.getFloat("tr_auto_start_probeg_"+ind.toString(), 0f);
			Float endprobeg1 = settings.getFloat("tr_auto_end_probeg_"+ind.toString(), 0f);
			Float rashodl1 = settings.getFloat("tr_rashod_l"+ind.toString(),0f);
			Float rashodd1 = settings.getFloat("tr_rashod_d"+ind.toString(),0f);
			Float rashodc1 = settings.getFloat("tr_rashod_c"+ind.toString(),0f);
	    	  
			//находим настройки для соседней позиции
			String name2 = settings.getString("tr_name_"+ind_temp.toString(), "-");
			String auto2 = settings.getString("tr_auto_name_"+ind_temp.toString(), "-");
			String startdate2 = settings.getString("tr_auto_start_date_"+ind_temp.toString(),"-");
			String enddate2 = settings.getString("tr_auto_end_date_"+ind_temp.toString(),"-");
			Integer start2 = settings.getInt("tr_auto_start_"+ind_temp.toString(),-1);
			Integer end2 = settings.getInt("tr_auto_end_"+ind_temp.toString(),-1);
			Float startprobeg2 = settings.getFloat("tr_auto_start_probeg_"+ind_temp.toString(), 0f);
			Float endprobeg2 = settings.getFloat("tr_auto_end_probeg_"+ind_temp.toString(), 0f);
			Float rashodl2 = settings.getFloat("tr_rashod_l"+ind_temp.toString(),0f);
			Float rashodd2 = settings.getFloat("tr_rashod_d"+ind_temp.toString(),0f);
			Float rashodc2 = settings.getFloat("tr_rashod_c"+ind_temp.toString(),0f);
	    	  
			// All twenty-two values are read into locals before the editor writes anything, and
			// both slots go out in one commit. For ind 2, slot 1 ends up with trip 2's fields and
			// slot 2 with trip 1's, and neither is overwritten before it is read.
			SharedPreferences.Editor editor = settings.edit();
			//соседняя позиция получает данные меняемой позиции
			editor.putString("tr_name_"+ind_temp.toString(), name1);
			editor.putString("tr_auto_name_"+ind_temp.toString(), auto1);
			editor.putInt("tr_auto_start_"+ind_temp.toString(), start1);
			editor.putInt("tr_auto_end_"+ind_temp.toString(), end1);
			editor.putString("tr_auto_start_date_"+ind_temp.toString(), startdate1);
			editor.putString("tr_auto_end_date_"+ind_temp.toString(), enddate1);
			editor.putFloat("tr_auto_start_probeg_"+ind_temp.toString(), startprobeg1);
			editor.putFloat("tr_auto_end_probeg_"+ind_temp.toString(), endprobeg1);
			editor.putFloat("tr_rashod_l"+ind_temp.toString(),rashodl1);
			editor.putFloat("tr_rashod_d"+ind_temp.toString(),rashodd1);
			editor.putFloat("tr_rashod_c"+ind_temp.toString(),rashodc1);
	    	  
			//меняемая позиция получает данные соседней позиции
			editor.putString("tr_name_"+ind.toString(), name2);
			editor.putString("tr_auto_name_"+ind.toString(), auto2);
			editor.putInt("tr_auto_start_"+ind.toString(), start2);
			editor.putInt("tr_auto_end_"+ind.toString(), end2);
			editor.putString("tr_auto_start_date_"+ind.toString(), startdate2);
			editor.putString("tr_auto_end_date_"+ind.toString(), enddate2);
			editor.putFloat("tr_auto_start_probeg_"+ind.toString(), startprobeg2);
			editor.putFloat("tr_auto_end_probeg_"+ind.toString(), endprobeg2);
			editor.putFloat("tr_rashod_l"+ind.toString(),rashodl2);
			editor.putFloat("tr_rashod_d"+ind.toString(),rashodd2);
			editor.putFloat("tr_rashod_c"+ind.toString(),rashodc2);

			editor.commit();

		}
	}
	
	/**
	 * Works like TravelUp but toward the end of the list, swapping ind with ind + 1. It does
	 * nothing when ind is already the last index, for example ind 2 with count 2.
	 */
	public static void TravelDown(Integer ind, Context context){
		if (ind<GetCount()){
			Integer ind_temp = ind + 1;
	        
			//сохранение настроек для меняемой позиции
			String name1 = settings.getString("tr_name_"+ind.toString(), "-");
			String auto1 = settings.getString("tr_auto_name_"+ind.toString(), "-");
			String startdate1 = settings.getString("tr_auto_start_date_"+ind.toString(),"-");
			String enddate1 = settings.getString("tr_auto_end_date_"+ind.toString(),"-");
			Integer start1 = settings.getInt("tr_auto_start_"+ind.toString(),-1);
			Integer end1 = settings.getInt("tr_auto_end_"+ind.toString(),-1);
			Float startprobeg1 = settings.getFloat("tr_auto_start_probeg_"+ind.toString(), 0f);
			Float endprobeg1 = settings.getFloat("tr_auto_end_probeg_"+ind.toString(), 0f);
			Float rashodl1 = settings.getFloat("tr_rashod_l"+ind.toString(),0f);
			Float rashodd1 = settings.getFloat("tr_rashod_d"+ind.toString(),0f);
			Float rashodc1 = settings.getFloat("tr_rashod_c"+ind.toString(),0f);
	    	  
			//находим настройки для соседней позиции
			String name2 = settings.getString("tr_name_"+ind_temp.toString(), "-");
			String auto2 = settings.getString("tr_auto_name_"+ind_temp.toString(), "-");
			String startdate2 = settings.getString("tr_auto_start_date_"+ind_temp.toString(),"-");
			String enddate2 = settings.getString("tr_auto_end_date_"+ind_temp.toString(),"-");
			Integer start2 = settings.getInt("tr_auto_start_"+ind_temp.toString(),-1);
			Integer end2 = settings.getInt("tr_auto_end_"+ind_temp.toString(),-1);
			Float startprobeg2 = settings.getFloat("tr_auto_start_probeg_"+ind_temp.toString(), 0f);
			Float endprobeg2 = settings.getFloat("tr_auto_end_probeg_"+ind_temp.toString(), 0f);
			Float rashodl2 = settings.getFloat("tr_rashod_l"+ind_temp.toString(),0f);
			Float rashodd2 = settings.getFloat("tr_rashod_d"+ind_temp.toString(),0f);
			Float rashodc2 = settings.getFloat("tr_rashod_c"+ind_temp.toString(),0f);
	    	  
			// As in TravelUp, both trips are fully read before this editor writes, and a single
			// commit stores the exchanged slots together.
			SharedPreferences.Editor editor = settings.edit();
			//соседняя позиция получает данные меняемой позиции
			editor.putString("tr_name_"+ind_temp.toString(), name1);
			editor.putString("tr_auto_name_"+ind_temp.toString(), auto1);
			editor.putInt("tr_auto_start_"+ind_temp.toString(), start1);
			editor.putInt("tr_auto_end_"+ind_temp.toString(), end1);
			editor.putString("tr_auto_start_date_"+ind_temp.toString(), startdate1);
			editor.putString("tr_auto_end_date_"+ind_temp.toString(), enddate1);
			editor.putFloat("tr_auto_start_probeg_"+ind_temp.toString(), startprobeg1);
			editor.putFloat("tr_auto_end_probeg_"+ind_temp.toString(), endprobeg1);
			editor.putFloat("tr_rashod_l"+ind_temp.toString(),rashodl1);
			editor.putFloat("tr_rashod_d"+ind_temp.toString(),rashodd1);
			editor.putFloat("tr_rashod_c"+ind_temp.toString(),rashodc1);
	    	  
			//меняемая позиция получает данные соседней позиции
			editor.putString("tr_name_"+ind.toString(), name2);
			editor.putString("tr_auto_name_"+ind.toString(), auto2);
			editor.putInt("tr_auto_start_"+ind.toString(), start2);
			editor.putInt("tr_auto_end_"+ind.toString(), end2);
			editor.putString("tr_auto_start_date_"+ind.toString(), startdate2);
			editor.putString("tr_auto_end_date_"+ind.toString(), enddate2);
			editor.putFloat("tr_auto_start_probeg_"+ind.toString(), startprobeg2);
			editor.putFloat("tr_auto_end_probeg_"+ind.toString(), endprobeg2);
			editor.putFloat("tr_rashod_l"+ind.toString(),rashodl2);
			editor.putFloat("tr_rashod_d"+ind.toString(),rashodd2);
			editor.putFloat("tr_rashod_c"+ind.toString(),rashodc2);

			editor.commit();
		}
	}
	
	
	/**
	 * Removes every trip key for indexes 0 through count in one commit. GetCount is read again on
	 * each iteration but keeps returning the old value, because the removals stay pending until
	 * commit.
	 */
	public static void DelAll(){
		SharedPreferences.Editor editor = settings.edit();
		for (Integer i = 0; i<=GetCount();i++){
			editor.remove("tr_name_"+i.toString());
			editor.remove("tr_auto_name_"+i.toString());
			editor.remove("tr_auto_start_"+i.toString());
			editor.remove("tr_auto_end_"+i.toString());
			editor.remove("tr_auto_start_date_"+i.toString());
			editor.remove("tr_auto_end_date_"+i.toString());
			editor.remove("tr_auto_start_probeg_"+i.toString());
			editor.remove("tr_auto_end_probeg_"+i.toString());
			editor.remove("tr_rashod_l"+i.toString());
			editor.remove("tr_rashod_d"+i.toString());
			editor.remove("tr_rashod_c"+i.toString());
		}
		editor.commit();
		// Setting the count to -1 afterwards makes GetCount report no trips and GetTrList return
		// an empty array.
		SetCount(-1);
	}
}
