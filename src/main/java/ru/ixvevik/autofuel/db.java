/*
 * Stores an ordered list of entries in a SharedPreferences file named AutoFuelDB_ plus an index,
 * and derives prices and per-100 ratios from them. Each entry is spread over eleven keys made of a
 * field prefix plus its index (date_, probeg, zapr, sum, pokaz, comment, full, first, lon, lat,
 * adr), and the count key holds the highest used index, -1 when empty. SetAutoMain must run before
 * any other static method, because it sets the settings and prefs fields that all of them read.
 * Insert, delete and swap methods move whole entries between indices. GetFuel derives one entry's
 * figures from it and the entries before it. UpdateRashod folds those figures into totals that
 * GetRashod, GetCena, GetZaprav() and GetSum() only read back, so it has to be rerun after entries
 * change.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Every record method is static and works on the static fields below, so an instance carries no
 * entry state of its own.
 */
public class db extends Activity {
	/**
	 * Rebuilt by SetAutoMain from the selected index; the file is opened only there.
	 */
	static String PREFS_NAME = "AutoFuelDB_0";
	/**
	 * Null until SetAutoMain runs, so any accessor called earlier throws NullPointerException. It
	 * holds the entries, count and the UpdateRashod totals for the selected index.
	 */
	static SharedPreferences settings;
	/**
	 * Default preferences shared by every index; read for pref_odo, pref_odo_cof and
	 * pref_rashod_sredniy.
	 */
	static SharedPreferences prefs;
	static int auto_main = 0;
	
	/**
	 * Must be called before any other accessor and again whenever the selection changes; e.g. ind
	 * 2 opens AutoFuelDB_2. Nothing is copied between files, so each index keeps its own list and
	 * count.
	 */
	public static void SetAutoMain(int ind, Context context)
	{
		auto_main = ind;
		PREFS_NAME = "AutoFuelDB_" + auto_main;
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creating an instance only hands the context to a new logutils; the record methods ignore
	 * instances and use the static fields.
	 */
	db(Context context){
		new logutils(context);
	}

	/**
	 * Returns the index last passed to SetAutoMain, or 0 before any call.
	 */
	public static Integer GetAutoMain(){
		return auto_main;
	}
	
	/**
	 * Returns the highest used index, not the number of entries: -1 means empty, and 0 means one
	 * entry at index 0.
	 */
	public static Integer GetCount(){
		return settings.getInt("count", -1);		
	}
	
	/**
	 * Writes the value as given without touching entry keys; InsertFuel and DelFuel call it after
	 * committing their shifts, and entries written through SetFuel beyond count stay uncounted
	 * until this is updated.
	 */
	public static void SetCount(int ind){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("count", ind);
		editor.commit();
	}


	/**
	 * A missing key reads as "-", and the value is trimmed, unlike the raw strings that FuelUp and
	 * FuelDown copy.
	 */
	public static String GetDate(Integer ind){
		return settings.getString("date_" + ind.toString(), "-").trim();
	}
	/**
	 * Float getters return 0 for a missing index, so an out-of-range index reads as an all-zero
	 * entry instead of failing; GetFuel and UpdateRashod treat 0 as "no value".
	 */
	public static Float GetProbeg(Integer ind){
		return settings.getFloat("probeg" + ind.toString(), 0);
	}
	public static Float GetZaprav(Integer ind){
		return settings.getFloat("zapr" + ind.toString(), 0);
	}
	public static Float GetSum(Integer ind){
		return settings.getFloat("sum" + ind.toString(), 0);
	}
	public static Float GetPokaz(Integer ind){
		return settings.getFloat("pokaz" + ind.toString(), 0);
	}
	public static String GetComment(Integer ind){
		return settings.getString("comment" + ind.toString(), "-").trim();
	}
	public static Boolean GetFull(Integer ind){
		return settings.getBoolean("full" + ind.toString(), false);
	}
	/**
	 * A first flag ends the backward walks in GetFuel and UpdateRashod, marking the start of a
	 * span.
	 */
	public static Boolean GetFirst(Integer ind){
		return settings.getBoolean("first" + ind.toString(), false);
	}
	/**
	 * Each single-field setter commits one key at once; it neither checks the index against count
	 * nor changes count.
	 */
	public static void SetDate(Integer ind, String name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("date_" + ind.toString(), name);
		editor.commit();
	}
	public static void SetProbeg(Integer ind, Float name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("probeg" + ind.toString(), name);
		editor.commit();
	}
	public static void SetZaprav(Integer ind, Float name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("zapr" + ind.toString(), name);
		editor.commit();
	}

	public static void SetSum(Integer ind, Float name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("sum" + ind.toString(), name);
		editor.commit();
	}

	public static void SetPokaz(Integer ind, Float name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("pokaz" + ind.toString(), name);
		editor.commit();
	}

	public static void SetComment(Integer ind, String name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("comment" + ind.toString(), name);
		editor.commit();
	}

	public static void SetFull(Integer ind, Boolean name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("full" + ind.toString(), name);
		editor.commit();
	}
	public static void SetFirst(Integer ind, Boolean name){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("first" + ind.toString(), name);
		editor.commit();
	}
	/**
	 * Stored as text from Double.toString, which GetLon parses back.
	 */
	public static void SetLon(Integer ind, Double lon){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lon" + ind.toString(), lon.toString());
		editor.commit();
	}	
	/**
	 * Parses only text with a decimal point and an optional leading minus: "37.62" gives 37.62,
	 * while the default "0" and exponent forms such as "1.0E-4" fall through to 0.0.
	 */
	public static Double GetLon(Integer ind){
		Double result = 0.0;
		String lon = settings.getString("lon" + ind.toString(), "0");
		if (lon.matches("((-)?\\d*)[.](\\d*)")) result = Double.parseDouble(lon);
		return result;
	}
	public static void SetLat(Integer ind, Double lat){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lat" + ind.toString(), lat.toString());
		editor.commit();
	}	
	/**
	 * Same pattern and fallbacks as GetLon, on the lat key.
	 */
	public static Double GetLat(Integer ind){
		Double result = 0.0;
		String lat = settings.getString("lat" + ind.toString(), "0");
		if (lat.matches("((-)?\\d*)[.](\\d*)")) result = Double.parseDouble(lat);
		return result;
	}


    public static void SetAdr(Integer ind, String adr){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("adr" + ind.toString(), adr);
            editor.commit();
    }

    /**
     * Unlike GetDate and GetComment, the text is returned untrimmed.
     */
    public static String GetAdr(Integer ind){
        return settings.getString("adr" + ind.toString(), "-");
    }

	/**
	 * Deletes entry ind by copying each later entry down one slot and dropping the top slot. Reads
	 * come from the committed file while writes queue in the editor, so each slot gets its
	 * successor's original values; e.g. count 3, ind 1: slot 1 takes 2, slot 2 takes 3, slot 3 is
	 * removed, count becomes 2.
	 */
	public static void DelFuel(Integer ind){
		SharedPreferences.Editor editor = settings.edit();
		Integer count = GetCount();
		for (Integer i = ind; count > i ; i++) {
			Integer temp_int = i+1;
			editor.putString("date_" + i.toString(), settings.getString("date_" + temp_int.toString(), "-"));
			editor.putFloat("probeg" + i.toString(), settings.getFloat("probeg" + temp_int.toString(), 0));
			editor.putFloat("zapr" + i.toString(), settings.getFloat("zapr" + temp_int.toString(), 0));
			editor.putFloat("sum" + i.toString(), settings.getFloat("sum" + temp_int.toString(), 0));
			editor.putFloat("pokaz" + i.toString(), settings.getFloat("pokaz" + temp_int.toString(), 0));
			editor.putString("comment" + i.toString(), settings.getString("comment" + temp_int.toString(), "-"));
			editor.putBoolean("full" + i.toString(), settings.getBoolean("full" + temp_int.toString(), false));
			editor.putBoolean("first" + i.toString(), settings.getBoolean("first" + temp_int.toString(), false));
			editor.putString("lon" + i.toString(), settings.getString("lon" + temp_int.toString(), "0"));
			editor.putString("lat" + i.toString(), settings.getString("lat" + temp_int.toString(), "0"));
			editor.putString("adr" + i.toString(), settings.getString("adr" + temp_int.toString(), "-"));
		}
        // After the shift the top slot duplicates the one below it, or is the deleted entry itself
        // when ind equals count, so all its keys are removed.
        editor.remove("date_" + count.toString());
        editor.remove("probeg" + count.toString());
        editor.remove("zapr" + count.toString());
        editor.remove("sum" + count.toString());
        editor.remove("pokaz" + count.toString());
        editor.remove("comment" + count.toString());
        editor.remove("full" + count.toString());
        editor.remove("first" + count.toString());
        editor.remove("lon" + count.toString());
        editor.remove("lat" + count.toString());
        editor.remove("adr" + count.toString());

		// The shifted entries are committed first; SetCount then commits the new count separately.
		editor.commit();
		SetCount(count -1);

	}

    /**
     * Removes all eleven keys for indices 0 through count. GetCount is re-read on each pass but
     * cannot change before the commit. The totals stored by UpdateRashod are separate keys and
     * remain.
     */
    public static void DelAll(){
        SharedPreferences.Editor editor = settings.edit();
        for (Integer i = 0; GetCount() >= i ; i++) {
            editor.remove("date_" + i.toString());
            editor.remove("probeg" + i.toString());
            editor.remove("zapr" + i.toString());
            editor.remove("sum" + i.toString());
            editor.remove("pokaz" + i.toString());
            editor.remove("comment" + i.toString());
            editor.remove("full" + i.toString());
            editor.remove("first" + i.toString());
            editor.remove("lon" + i.toString());
            editor.remove("lat" + i.toString());
            editor.remove("adr" + i.toString());
        }
        editor.commit();
        // -1 marks an empty list, matching GetCount's default.
        SetCount(-1);
    }

	/**
	 * Inserts at ind by copying entries ind..count up one slot, top first, then writing the new
	 * fields into ind. Example: count 2, ind 1: 3 takes 2, 2 takes 1, the new entry goes to 1,
	 * count becomes 3. On an empty list (count -1) with ind 0 the loop is skipped and count
	 * becomes 0; passing count+1 appends.
	 */
	public static void InsertFuel(Integer ind, String date_, Float probeg, Float zaprav, Float sum, Float pokaz, String comment, Boolean full, Boolean first, Double lon, Double lat, String adr){
		SharedPreferences.Editor editor = settings.edit();
		Integer count = GetCount();
        for (Integer i = count; i >= ind ; i--) {
            Integer temp_int = i+1;
            editor.putString("date_" + temp_int.toString(), settings.getString("date_" + i.toString(), "-"));
            editor.putFloat("probeg" + temp_int.toString(), settings.getFloat("probeg" + i.toString(), 0));
            editor.putFloat("zapr" + temp_int.toString(), settings.getFloat("zapr" + i.toString(), 0));
            editor.putFloat("sum" + temp_int.toString(), settings.getFloat("sum" + i.toString(), 0));
            editor.putFloat("pokaz" + temp_int.toString(), settings.getFloat("pokaz" + i.toString(), 0));
            editor.putString("comment" + temp_int.toString(), settings.getString("comment" + i.toString(), "-"));
            editor.putBoolean("full" + temp_int.toString(), settings.getBoolean("full" + i.toString(), false));
            editor.putBoolean("first" + temp_int.toString(), settings.getBoolean("first" + i.toString(), false));
            editor.putString("lon" + temp_int.toString(), settings.getString("lon" + i.toString(), "0"));
            editor.putString("lat" + temp_int.toString(), settings.getString("lat" + i.toString(), "0"));
            editor.putString("adr" + temp_int.toString(), settings.getString("adr" + i.toString(), "-"));
        }
        editor.putString("date_" + ind.toString(), date_);
        editor.putFloat("probeg" + ind.toString(), probeg);
        editor.putFloat("zapr" + ind.toString(), zaprav);
        editor.putFloat("sum" + ind.toString(), sum);
        editor.putFloat("pokaz" + ind.toString(), pokaz);
        editor.putString("comment" + ind.toString(), comment);
        editor.putBoolean("full" + ind.toString(), full);
        editor.putBoolean("first" + ind.toString(), first);
        // A null lon or lat throws here, before anything is committed.
        editor.putString("lon" + ind.toString(), lon.toString());
        editor.putString("lat" + ind.toString(), lat.toString());
        editor.putString("adr" + ind.toString(), adr);
        editor.commit();
        SetCount(count+1);
	}

	/**
	 * Overwrites every field of entry ind in one commit, leaving count and the other entries
	 * untouched.
	 */
	public static void SetFuel(Integer ind, String date_, Float probeg, Float zaprav, Float sum, Float pokaz, String comment, Boolean full, Boolean first, Double lon, Double lat, String adr){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("date_" + ind.toString(), date_);
        editor.putFloat("probeg" + ind.toString(), probeg);
        editor.putFloat("zapr" + ind.toString(), zaprav);
        editor.putFloat("sum" + ind.toString(), sum);
        editor.putFloat("pokaz" + ind.toString(), pokaz);
        editor.putString("comment" + ind.toString(), comment);
        editor.putBoolean("full" + ind.toString(), full);
        editor.putBoolean("first" + ind.toString(), first);
        editor.putString("lon" + ind.toString(), lon.toString());
        editor.putString("lat" + ind.toString(), lat.toString());
        editor.putString("adr" + ind.toString(), adr);
		editor.commit();
	}


	/**
	 * Returns eight values for entry ind: probeg, its own zapr, sum, sum/zapr, pokaz, then three
	 * ratios at positions 5, 6 and 7. The ratios stay 0 when ind is 0, the entry is flagged first,
	 * or its pokaz is 0. UpdateRashod reads the array by these positions.
	 */
	public static Float[] GetFuel(int ind){
		logutils.log("db.GetFuel start");
		Float fuel[] = new Float[8]; 
		Boolean pref_odo = prefs.getBoolean("pref_odo", false);
		// An empty pref_odo_cof is replaced with the default and written back, so this call and
		// later ones use the same factor.
		String cof_odo_str = prefs.getString("pref_odo_cof", "1.609344");
		if (cof_odo_str.equals("")){
			cof_odo_str = "1.609344";
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_odo_cof", cof_odo_str);
			editor.commit();
		}
		Float odo_cof = Float.parseFloat(cof_odo_str);
		// A zero factor is taken as 1, so the scaled distance cannot become zero through it.
		if (odo_cof == 0.0) odo_cof = 1.0f;
		Float probeg_float = 0.0f;
		Float sum_float = 0.0f;
		Float cena = 0.0f;
		Float zapr_float = 0.0f;
		Float zapr_pred_float = 0.0f;
		Float pokaz_float = 0.0f;
		Float pokaz_pred_float = 0.0f;
		Float probeg_pred_float = 0.0f;
		Float rashod_l = 0.0f;
		Float rashod_k = 0.0f;
		Float rashod_d = 0.0f;
		
			sum_float = GetSum(ind);
			zapr_float = GetZaprav(ind);
			pokaz_float = GetPokaz(ind);
			probeg_float = GetProbeg(ind);
			logutils.log("db.GetFuel #" + ind);
			logutils.log("db.GetFuel print insert data(" + "probeg:" + probeg_float.toString() + "/" + "zapr:" + zapr_float.toString() + "/"  + "sum:" + sum_float.toString() + "/"  + "pokaz:" + pokaz_float.toString() + ")");
			// cena is sum per unit of zapr; zapr 0 gives 0 instead of a division.
			if ( zapr_float == 0){ cena = 0.0f; } else {cena = sum_float/zapr_float;}

			if ( (ind != 0) & (!GetFirst(ind)) & (pokaz_float != 0) ) {
				// The baseline probeg starts at the previous entry and moves back as the walk
				// skips entries.
				probeg_pred_float = GetProbeg(ind-1);
				Integer i_full = ind;
				// walk back to the nearest entry with a known tank reading, summing the fuel added on the way
				while ( i_full > 0 ) { 
					 pokaz_pred_float = GetPokaz(i_full-1);
					 // Index 0 and first-flagged entries stop the walk even when their pokaz is 0,
					 // in which case pokaz_pred stays 0.
					 if (((i_full-1 == 0) | GetFirst(i_full-1)) ){
						 zapr_pred_float += GetZaprav(i_full);
						 zapr_float = zapr_pred_float;
						 break;					 	 
					 } if (pokaz_pred_float != 0) {
						 zapr_pred_float += GetZaprav(i_full);
						 zapr_float = zapr_pred_float;
						 break;
					 };
					 zapr_pred_float += GetZaprav(i_full);
					 probeg_pred_float = GetProbeg(i_full-2);
					 i_full--;
				}
				
				// Example with no first flags: entry 1 pokaz 15, probeg 1000; entry 2 pokaz 0,
				// probeg 1200, zapr 20; entry 3 pokaz 10, probeg 1500, zapr 30. The walk skips
				// entry 2, giving zapr 50 and baseline 1000, so (15+50-10)/(1500-1000)*100 = 11.
				// With pref_odo the distance is first multiplied by odo_cof.
				if ( pref_odo ) rashod_l = ((pokaz_pred_float+zapr_float-pokaz_float)/((probeg_float-probeg_pred_float)*odo_cof))*100;
				else rashod_l = ((pokaz_pred_float+zapr_float-pokaz_float)/(probeg_float-probeg_pred_float))*100;
				logutils.log("db.GetFuel rashod_l: " + rashod_l.toString() + " = (((" + pokaz_pred_float.toString() + " + " + zapr_float.toString() + " - " + pokaz_float.toString() + ") / (" + probeg_float.toString() + " - " + probeg_pred_float.toString() + ")) * 100) const:" + pref_odo.toString()+"/"+odo_cof.toString());
				// rashod_d scales the ratio by this entry's cena, e.g. 11*50/100 = 5.5; rashod_k
				// is 100 divided by the ratio, about 9.09.
				rashod_d = (rashod_l*cena)/100;
				rashod_k = (1/rashod_l) * 100;

			} 
			// Equal probeg values or a zero ratio produce infinity or NaN above; those are
			// returned as 0.
			if ((cena.isInfinite()) | (cena.isNaN())) cena = 0f;
			if ((rashod_l.isInfinite()) | (rashod_l.isNaN())) rashod_l = 0f;
			if ((rashod_d.isInfinite()) | (rashod_d.isNaN())) rashod_d = 0f;
			if ((rashod_k.isInfinite()) | (rashod_k.isNaN())) rashod_k = 0f;
			
		fuel[0] = probeg_float;
		// Read again from the store because zapr_float may now hold the total over the walked
		// span.
		fuel[1] = GetZaprav(ind);
		fuel[2] = sum_float;
		fuel[3] = cena;
		fuel[4] = pokaz_float;
		fuel[5] = rashod_l;
		fuel[6] = rashod_d;
		fuel[7] = rashod_k;
		logutils.log("db.GetFuel fuel:" + fuel[0].toString() + "/" + fuel[1].toString() + "/"  + fuel[2].toString() + "/" + fuel[3].toString() + "/"  + fuel[4].toString() + "/"  + fuel[5].toString() + "/"  + fuel[6].toString() + "/"  + fuel[7].toString());
		logutils.log("db.GetFuel stop");
		return fuel;		
	}

	/**
	 * Returns the three ratios stored by the last UpdateRashod run, or zeros if it never ran for
	 * this file; nothing is recomputed.
	 */
	public static Float[] GetRashod(){
		logutils.log("db.GetRashod start");
		Float rashod[] = new Float[3]; 
		rashod[0] = settings.getFloat("rashod_l", 0);
		rashod[1] = settings.getFloat("rashod_d", 0);
		rashod[2] = settings.getFloat("rashod_k", 0);
		logutils.log("db.GetRashod rashod:" + rashod[0].toString() + "/" + rashod[1].toString() + "/"  + rashod[2].toString());
		logutils.log("db.GetRashod stop");
		return rashod;
	}
	
	
	/**
	 * Recomputes file-wide figures and stores them under rashod_l, rashod_d, rashod_k, zaprav, sum
	 * and cena. Both branches use indices 1..count only, so entry 0 acts as a baseline and its
	 * zapr and sum are not totalled. With count 0 or -1 every stored value becomes 0.
	 */
	public static void UpdateRashod(){
		logutils.log("db.UpdateRashod start");
		Float zapr_temp = 0.0f; 
		Float sum_temp = 0.0f; 
		Integer count_temp = 0; 
		Integer count = GetCount(); 
		// These start at count and lose one for each entry whose value is 0, so each average
		// divides only by the entries that produced a value.
		Integer count_l_temp = count;
		Integer count_d_temp = count;
		Float rashod_l = 0.0f;
		Float rashod_d = 0.0f;
		Float rashod_k = 0.0f;
		Float cena = 0.0f;
		Float rashod_l_itog = 0.0f;
		Float rashod_d_itog = 0.0f;
		Float cena_itog = 0.0f;
		Float zapr = 0.0f;
		Float sum = 0.0f;
		Float[] fuel_value = new Float[8];
		Boolean pref_odo = prefs.getBoolean("pref_odo", false);
		String cof_odo_str = prefs.getString("pref_odo_cof", "1.609344");
		if (cof_odo_str.equals("")){
			cof_odo_str = "1.609344";
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_odo_cof", cof_odo_str);
			editor.commit();
		}
		Float odo_cof = Float.parseFloat(cof_odo_str);
		if (odo_cof == 0.0) odo_cof = 1.0f;
		// pref_rashod_sredniy, true by default, selects the averaging branch; false computes a
		// single ratio over the latest span.
		Boolean pref_rashod_sredniy = prefs.getBoolean("pref_rashod_sredniy", true);
		if (count > 0){
			if (pref_rashod_sredniy == false) {
				// Totals zapr and sum over 1..count; cena is their quotient.
				for (int i = 1; count+1 > i; ++i){
					if (GetZaprav(i) != 0) zapr+=GetZaprav(i);
					if (GetSum(i) != 0) sum+=GetSum(i);
				}
				cena = sum/zapr;
				// Walks back from count-1 to the nearest first-flagged entry, or ends at 0, adding
				// zapr and sum of each entry passed; the flagged entry's own values are not added.
				for (int i = count-1; i > 0; --i){
						if (GetFirst(i)) {
							count_temp = i;
							break;							
						}
						zapr_temp = zapr_temp + GetZaprav(i);
						sum_temp = sum_temp + GetSum(i);
				}
				// Example, count 3 with no first flags: pokaz0 10, zapr 20, 30, 40 at 1..3, pokaz3
				// 15, probeg0 1000, probeg3 2000 gives (10+50+40-15)/(2000-1000)*100 = 8.5.
				if (pref_odo) rashod_l = ((GetPokaz(count_temp)+zapr_temp+GetZaprav(count)-GetPokaz(count))/((GetProbeg(count)-GetProbeg(count_temp))*odo_cof))*100;
				else rashod_l = ((GetPokaz(count_temp)+zapr_temp+GetZaprav(count)-GetPokaz(count))/(GetProbeg(count)-GetProbeg(count_temp)))*100;
				rashod_k = (1/rashod_l) * 100;
				// rashod_d uses the price over the same span, sum over zapr of the entries after
				// count_temp, not the file-wide cena computed above.
				rashod_d = (rashod_l * ((sum_temp+GetSum(count))/(zapr_temp+GetZaprav(count)))/100);
			}  else {
				// Averages GetFuel results for 1..count, skipping zeros: ratios 0, 10 and 12 leave
				// count_l_temp at 2 and give rashod_l 11. count_temp is reused here as the divisor
				// for cena.
				count_temp = count;
				for (int i = 1 ; count+1 > i; ++i) {
					fuel_value = GetFuel(i);
					if (fuel_value[5] != 0) {
						rashod_l_itog += fuel_value[5]; 	
					} else count_l_temp = count_l_temp-1;
					if (fuel_value[6] != 0) {
						rashod_d_itog += fuel_value[6]; 	
					} else count_d_temp = count_d_temp-1;
					if (fuel_value[3] != 0) {
						cena_itog += fuel_value[3]; 	
					} else count_temp = count_temp-1;	
					// fuel[1] and fuel[2] are the entries' own values, so zapr and sum become
					// plain totals.
					if (fuel_value[1] != 0) {
						zapr+=fuel_value[1]; 	
					} 	
					if (fuel_value[2] != 0) {
						sum+=fuel_value[2]; 	
					} 
				}
	
				if (count_temp > 0) cena = cena_itog / count_temp;
				logutils.log("db.UpdateRashod cena: " + cena.toString() + " = (" + cena_itog.toString() + "/ ("+count_temp.toString()+"))");
				
				if (count_l_temp > 0) rashod_l = rashod_l_itog / count_l_temp;
				logutils.log("db.UpdateRashod rashod_l: " + rashod_l.toString() + " = (" + rashod_l_itog.toString() + " / ("+count_l_temp.toString()+"))");
				if (count_d_temp > 0) rashod_d = rashod_d_itog / count_d_temp;
				logutils.log("db.UpdateRashod rashod_d: " + rashod_d.toString() + " = (" + rashod_d_itog.toString() + " / ("+count_d_temp.toString()+"))");

				// Taken from the averaged rashod_l, not averaged from fuel[7]; an average of 0
				// gives infinity, which is cleared below.
				rashod_k = (1/rashod_l) * 100.0f;
			}
		}
		if ((cena.isInfinite()) | (cena.isNaN())) cena = 0f;
		if ((rashod_l.isInfinite()) | (rashod_l.isNaN())) rashod_l = 0f;
		if ((rashod_d.isInfinite()) | (rashod_d.isNaN())) rashod_d = 0f;
		if ((rashod_k.isInfinite()) | (rashod_k.isNaN())) rashod_k = 0f;
		
		// All six keys are committed together; the index-less getters and GetRashod only read
		// them.
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("rashod_l", rashod_l);
		editor.putFloat("rashod_d", rashod_d);
		editor.putFloat("rashod_k", rashod_k);
		editor.putFloat("zaprav", zapr);
		editor.putFloat("sum", sum);
		editor.putFloat("cena", cena);
		editor.commit();
		logutils.log("db.UpdateRashod print rashod data(" + "rashod_l:" + rashod_l.toString() + "/" + "rashod_d:" + rashod_d.toString() + "/"  + "rashod_k:" + rashod_k.toString() + "/"  + "cena:" + cena.toString() + "-/"  + "zaprav:" + zapr.toString() + "/"  + "sum:" + sum.toString() + ")");
		logutils.log("db.UpdateRashod stop");
	}
	
	/**
	 * The index-less getters read UpdateRashod's stored totals and return 0 until it has run.
	 */
	public static Float GetCena(){
		return settings.getFloat("cena", 0);
	}
	public static Float GetZaprav(){
		return settings.getFloat("zaprav", 0);
	}
	public static Float GetSum(){
		return settings.getFloat("sum", 0);
	}
	
	/**
	 * Scans from count down to 1 and returns sum/zapr of the newest entry where it is positive.
	 * Entries with zapr 0 are passed over, entry 0 is never read, and an empty list returns 0.
	 */
	public static Float GetCenaLast(){
		Float zapr_float;
		Float sum_float;
		Float cena = 0.0f;
			for (int ind = GetCount(); ind > 0; --ind){
				sum_float = GetSum(ind);
				zapr_float = GetZaprav(ind);
				if (zapr_float != 0){ cena = sum_float/zapr_float;}
				if ( cena > 0) break;
			}
			return cena;


	}
	/**
	 * Computes whichever of zapr, sum and cena has a selector equal to 3 from the other two
	 * strings: zapr = sum/cena, sum = zapr*cena, cena = sum/zapr. Empty strings count as 0, and
	 * any zero operand leaves 0; e.g. sum "1500" and cena "50" with zapr_i 3 give 30. If several
	 * selectors are 3, the later check wins, so cena_i overrides sum_i, which overrides zapr_i.
	 */
	public static Float GetZSC(int zapr_i, int sum_i, int cena_i, String zapr, String sum, String cena){
		Float zapr_f;
		Float sum_f;
		Float cena_f;
		Float result = 0.0f;
		if (zapr_i == 3) {
			if (sum.equals("")) sum = "0";
			if (cena.equals("")) cena = "0";
			sum_f = Float.parseFloat(sum);
			cena_f = Float.parseFloat(cena);
			if ( (sum_f != 0) & (cena_f !=0) ) result = sum_f/cena_f;
		}
		if (sum_i == 3) {
			if (zapr.equals("")) zapr = "0";
			if (cena.equals("")) cena = "0";
			zapr_f = Float.parseFloat(zapr);
			cena_f = Float.parseFloat(cena);
			if ( (zapr_f != 0) & (cena_f !=0) ) result = zapr_f*cena_f;
		}
		if (cena_i == 3) {
			if (sum.equals("")) sum = "0";
			if (zapr.equals("")) zapr = "0";
			sum_f = Float.parseFloat(sum);
			zapr_f = Float.parseFloat(zapr);
			if ( (sum_f != 0) & (zapr_f !=0) ) result = sum_f/zapr_f;
		}		
		return result;
	}

	/**
	 * Swaps entries ind and ind-1 when ind > 0, leaving count unchanged. Texts, lon and lat are
	 * copied as stored, untrimmed and unparsed, so a value GetLon would read as 0.0 keeps its
	 * text.
	 */
	public static void FuelUp(Integer ind, Context context){
		if (ind > 0) {
			Integer ind_temp = ind - 1;
			String date_1 = settings.getString("date_" + ind.toString(), "-");
			String comment1 = settings.getString("comment" + ind.toString(), "-");
			Float probeg1 = settings.getFloat("probeg" + ind.toString(), 0);
			Float zaprav1 = settings.getFloat("zapr" + ind.toString(), 0);
			Float sum1 = settings.getFloat("sum" + ind.toString(), 0);
			Float pokaz1 = settings.getFloat("pokaz" + ind.toString(), 0);
			Boolean full1 = settings.getBoolean("full" + ind.toString(), false);
			Boolean first1 = settings.getBoolean("first" + ind.toString(), false);
			String lon1 = settings.getString("lon" + ind.toString(), "0");
			String lat1 = settings.getString("lat" + ind.toString(), "0");
			String adr1 = settings.getString("adr" + ind.toString(), "-");
			String date_2 = settings.getString("date_" + ind_temp.toString(), "-");
			String comment2 = settings.getString("comment" + ind_temp.toString(), "-");
			Float probeg2 = settings.getFloat("probeg" + ind_temp.toString(), 0);
			Float zaprav2 = settings.getFloat("zapr" + ind_temp.toString(), 0);
			Float sum2 = settings.getFloat("sum" + ind_temp.toString(), 0);
			Float pokaz2 = settings.getFloat("pokaz" + ind_temp.toString(), 0);
			Boolean full2 = settings.getBoolean("full" + ind_temp.toString(), false);
			Boolean first2 = settings.getBoolean("first" + ind_temp.toString(), false);
			String lon2 = settings.getString("lon" + ind_temp.toString(), "0");
			String lat2 = settings.getString("lat" + ind_temp.toString(), "0");
			String adr2 = settings.getString("adr" + ind_temp.toString(), "-");
			// Both slots are written through one editor, so the swap lands in a single commit.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("date_" + ind_temp.toString(), date_1);
			editor.putFloat("probeg" + ind_temp.toString(), probeg1);
			editor.putFloat("zapr" + ind_temp.toString(), zaprav1);
			editor.putFloat("sum" + ind_temp.toString(), sum1);
			editor.putFloat("pokaz" + ind_temp.toString(), pokaz1);
			editor.putString("comment" + ind_temp.toString(), comment1);
			editor.putBoolean("full" + ind_temp.toString(), full1);
			editor.putBoolean("first" + ind_temp.toString(), first1);
			editor.putString("lon" + ind_temp.toString(), lon1);
			editor.putString("lat" + ind_temp.toString(), lat1);
			editor.putString("adr" + ind_temp.toString(), adr1);
			editor.putString("date_" + ind.toString(), date_2);
			editor.putFloat("probeg" + ind.toString(), probeg2);
			editor.putFloat("zapr" + ind.toString(), zaprav2);
			editor.putFloat("sum" + ind.toString(), sum2);
			editor.putFloat("pokaz" + ind.toString(), pokaz2);
			editor.putString("comment" + ind.toString(), comment2);
			editor.putBoolean("full" + ind.toString(), full2);
			editor.putBoolean("first" + ind.toString(), first2);
			editor.putString("lon" + ind.toString(), lon2);
			editor.putString("lat" + ind.toString(), lat2);
			editor.putString("adr" + ind.toString(), adr2);
			editor.commit();
		}

	}

	/**
	 * Mirror of FuelUp: swaps ind with ind+1 only when ind is below count, so the last entry
	 * cannot move down.
	 */
	public static void FuelDown(Integer ind, Context context){
		if (ind < GetCount()) {
			Integer ind_temp = ind + 1;
			String date_1 = settings.getString("date_" + ind.toString(), "-");
			String comment1 = settings.getString("comment" + ind.toString(), "-");
			Float probeg1 = settings.getFloat("probeg" + ind.toString(), 0);
			Float zaprav1 = settings.getFloat("zapr" + ind.toString(), 0);
			Float sum1 = settings.getFloat("sum" + ind.toString(), 0);
			Float pokaz1 = settings.getFloat("pokaz" + ind.toString(), 0);
			Boolean full1 = settings.getBoolean("full" + ind.toString(), false);
			Boolean first1 = settings.getBoolean("first" + ind.toString(), false);
			String lon1 = settings.getString("lon" + ind.toString(), "0");
			String lat1 = settings.getString("lat" + ind.toString(), "0");
			String adr1 = settings.getString("adr" + ind.toString(), "-");
			String date_2 = settings.getString("date_" + ind_temp.toString(), "-");
			String comment2 = settings.getString("comment" + ind_temp.toString(), "-");
			Float probeg2 = settings.getFloat("probeg" + ind_temp.toString(), 0);
			Float zaprav2 = settings.getFloat("zapr" + ind_temp.toString(), 0);
			Float sum2 = settings.getFloat("sum" + ind_temp.toString(), 0);
			Float pokaz2 = settings.getFloat("pokaz" + ind_temp.toString(), 0);
			Boolean full2 = settings.getBoolean("full" + ind_temp.toString(), false);
			Boolean first2 = settings.getBoolean("first" + ind_temp.toString(), false);
			String lon2 = settings.getString("lon" + ind_temp.toString(), "0");
			String lat2 = settings.getString("lat" + ind_temp.toString(), "0");
			String adr2 = settings.getString("adr" + ind_temp.toString(), "-");
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("date_" + ind_temp.toString(), date_1);
			editor.putFloat("probeg" + ind_temp.toString(), probeg1);
			editor.putFloat("zapr" + ind_temp.toString(), zaprav1);
			editor.putFloat("sum" + ind_temp.toString(), sum1);
			editor.putFloat("pokaz" + ind_temp.toString(), pokaz1);
			editor.putString("comment" + ind_temp.toString(), comment1);
			editor.putBoolean("full" + ind_temp.toString(), full1);
			editor.putBoolean("first" + ind_temp.toString(), first1);
			editor.putString("lon" + ind_temp.toString(), lon1);
			editor.putString("lat" + ind_temp.toString(), lat1);
			editor.putString("adr" + ind_temp.toString(), adr1);
			editor.putString("date_" + ind.toString(), date_2);
			editor.putFloat("probeg" + ind.toString(), probeg2);
			editor.putFloat("zapr" + ind.toString(), zaprav2);
			editor.putFloat("sum" + ind.toString(), sum2);
			editor.putFloat("pokaz" + ind.toString(), pokaz2);
			editor.putString("comment" + ind.toString(), comment2);
			editor.putBoolean("full" + ind.toString(), full2);
			editor.putBoolean("first" + ind.toString(), first2);
			editor.putString("lon" + ind.toString(), lon2);
			editor.putString("lat" + ind.toString(), lat2);
			editor.putString("adr" + ind.toString(), adr2);
			editor.commit();
		}

	}


}
