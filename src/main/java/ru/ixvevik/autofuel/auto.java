/*
 * Keeps the app's settings and vehicle list in the SharedPreferences file "AutoFuel", through one
 * static handle that the constructor binds. Every other member is static and reads or writes that
 * handle, so an instance must be built with a Context before any getter or setter is called.
 * Vehicles sit under indexed keys auto_name_N, auto_volume_N and auto_date_N for N from 0 up to
 * the value under count_auto. Deleting or moving a vehicle rewrites those keys and also copies the
 * matching AutoFuelDB_N.xml files in the app's shared_prefs directory through fileutils, so that
 * each index's own data file follows its vehicle.
 */
package ru.ixvevik.autofuel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class auto 
{
   /**
    * Null until the constructor runs; every static accessor dereferences it, so a call before any
    * instance exists throws NullPointerException.
    */
   static SharedPreferences settings;
   /**
    * Instance field read only by the constructor to name the preferences file.
    */
   String PREFS_NAME  = "AutoFuel";

	auto(Context conx)
    {
		// Each new instance rebinds the shared static field.
		settings =  conx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
	
	
	public static Integer GetBaseVer()
	{
		// Returns 7 when base_ver has never been stored.
		return settings.getInt("base_ver", 7);
	}
	
	public static void SetBaseVer(int ind)
	{	
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("base_ver",ind);
	    // commit() writes to disk synchronously and returns a success flag that is ignored here;
	    // every setter below follows the same edit, put, commit pattern.
	    editor.commit();
	}
	
	
	public static Integer GetCount()
	{
		// Holds the highest vehicle index, not the number of vehicles: -1 (the default) means
		// none, 0 means one vehicle at index 0, 2 means indexes 0, 1 and 2.
		return settings.getInt("count_auto", -1);
	}	
	
	public static Integer GetLastAuto()
	{ 
		// Defaults to index 0 when no vehicle was selected before.
		return settings.getInt("last_auto", 0);
	}
	
	public static void SetCount(int ind)
	{	
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("count_auto",ind);
	    editor.commit();
	}
	
	public static void SetLastAuto(int ind)
	{	
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("last_auto",ind);
	    editor.commit();
	}
	
	public static String GetAutoName(Integer ind)
	{
		// Key is built from the index's decimal text, e.g. 3 gives "auto_name_3"; a missing slot
		// reads as "-".
		return settings.getString("auto_name_"+ind.toString(), "-");
	}

	public static void SetAutoName(Integer ind, String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("auto_name_"+ind.toString(), name);
	    editor.commit();
	}
	

	public static Float GetAutoVolume(Integer ind)
	{
		// A missing slot reads as volume 0.
		return settings.getFloat("auto_volume_"+ind.toString(), 0);
	}

	public static void SetAutoVolume(Integer ind, Float vol)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putFloat("auto_volume_"+ind.toString(),vol);
	    editor.commit();
	}
	
	
	public static Integer GetFuelPoz()
	{
		// Defaults to -1 when nothing has been stored.
		return settings.getInt("fuel_poz", -1);
	}	
	
	public static void SetFuelPoz(Integer poz)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("fuel_poz", poz);
	    editor.commit();
	}
	
	
	public static String GetArhivFile()
	{
		return settings.getString("arhiv_file", "-");
	}	
	
	public static void SetArhivFile(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("arhiv_file", name);
	    editor.commit();
	}
	
	//set/get POI in map
	public static String GetPOI()
	{
		// Defaults to "bank" when no POI choice is stored.
		return settings.getString("poi", "bank");
	}	
	
	public static void SetPOI(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("poi", name);
	    editor.commit();
	}

	//set/get last TAB
	public static int GetTab()
	{
		// Defaults to tab 1.
		return settings.getInt("tab", 1);
	}
	
	public static void SetTab(int ind)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("tab", ind);
	    editor.commit();
	}
	
	//set/get last zoom MAP
	public static int GetMapZoom()
	{
		// Defaults to zoom level 15.
		return settings.getInt("map_zoom", 15);
	}
	
	public static void SetMapZoom(int ind)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("map_zoom", ind);
	    editor.commit();
	}
	
	
	//set/get last center MAP
	public static String GetMapCenter()
	{
		// Stored as text; the default is three comma-separated zeros, and parsing the fields is
		// left to callers.
		return settings.getString("map_center", "0,0,0");
	}
	
	public static void SetMapCenter(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("map_center", name);
	    editor.commit();
	}
	
	
	//set/get last ACTIVITY index
	public static int GetActInd()
	{
		// Defaults to -1 when no activity index is stored.
		return settings.getInt("act_ind", -1);
	}
	
	public static void SetActInd(int ind)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("act_ind", ind);
	    editor.commit();
	}
	
	
	//set/get last  ACTION in map
	public static String GetAction()
	{
		return settings.getString("action", "-");
	}
	
	public static void SetAction(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("action", name);
	    editor.commit();
	}
	
	
	// set - get filtr TO auto_name Reminder
	public static String GetFiltrAutoRem()
	{
		// Each filter string below defaults to "-" when unset.
		return settings.getString("filtrautorem", "-");
	}
	
	public static void SetFiltrAutoRem(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtrautorem", name);
	    editor.commit();
	}
	
	// set - filtr TO short_name Reminder
	public static String GetFiltrEditRem()
	{
		return settings.getString("filtreditrem", "-");
	}
	
	public static void SetFiltrEditRem(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtreditrem", name);
	    editor.commit();
	}	
	
	// set - get filtr TO auto_name Travel
	public static String GetFiltrAutoTravel()
	{
		return settings.getString("filtrautotravel", "-");
	}
	
	public static void SetFiltrAutoTravel(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtrautotravel", name);
	    editor.commit();
	}
	
	// set - filtr TO short_name Travel
	public static String GetFiltrEditTravel()
	{
		return settings.getString("filtredittravel", "-");
	}
	
	public static void SetFiltrEditTravel(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtredittravel", name);
	    editor.commit();
	}		
	
	// set - get filtr TO auto_name Serwice
	public static String GetFiltrAutoServ()
	{
		return settings.getString("filtrautoserv", "-");
	}
	
	public static void SetFiltrAutoServ(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtrautoserv", name);
	    editor.commit();
	}
	
	// set - filtr TO short_name Serwice
	public static String GetFiltrEditServ()
	{
		return settings.getString("filtreditserv", "-");
	}
	
	public static void SetFiltrEditServ(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtreditserv", name);
	    editor.commit();
	}	
	

	// set - filtr TO type Serwice
	public static String GetFiltrServServ()
	{
		return settings.getString("filtrservserv", "-");
	}
	
	public static void SetFiltrServServ(String name)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("filtrservserv", name);
	    editor.commit();
	}

	
	
	public static String[] GetAutoList(Context context)
	{
		// Array length is the highest index plus one, so count_auto -1 yields an empty array and
		// count_auto 2 yields three names for indexes 0 to 2.
		String AutoList[] = new String[GetCount()+1];
		 
			// GetCount() is reread from preferences on each pass of the loop.
			for (Integer i=0;i<=GetCount();i++)
	 	 	{
		 		AutoList[i] = settings.getString("auto_name_"+i.toString(), "-");
	 	 	}
		return AutoList;
	}
	
			 
	// удаление авто
	public static void DelAuto(int ind, Context context)
	{
		new fileutils();
		SharedPreferences.Editor editor = settings.edit();
		Integer count_auto = GetCount();
		// Shifts every slot after ind down by one. Example: ind 1 with count_auto 3 copies slot 2
		// into 1 and slot 3 into 2, after which slot 3 is removed and count_auto becomes 2.
		for (Integer i=ind;count_auto>i;i++)
		{
			Integer temp_int = i+1;
				
			// Reads come from the stored values, not from the uncommitted editor, so each slot
			// copies its neighbour's original contents.
			editor.putString("auto_name_"+i.toString(), settings.getString("auto_name_"+temp_int.toString(), "")); 
			editor.putString("auto_date_"+i.toString(), settings.getString("auto_date_"+temp_int.toString(), "-")); 
			editor.putFloat("auto_volume_"+i.toString(), settings.getFloat("auto_volume_"+temp_int.toString(), 0)); 
				
			// The per-vehicle data file is shifted the same way, AutoFuelDB_(i+1).xml over
			// AutoFuelDB_i.xml, and this copy happens at once while the key changes wait for the
			// commit below.
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+temp_int.toString()+".xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+i.toString()+".xml");
		}
		// The last slot's contents now sit one index lower, so its keys are dropped.
		editor.remove("auto_name_"+count_auto.toString());//Remove(); метод удаляет данные по ключу
		editor.remove("auto_volume_"+count_auto.toString());//Remove(); метод удаляет данные по ключу
		editor.remove("auto_date_"+count_auto.toString());
		count_auto = count_auto -1;
		// Selection is reset to index 0 because the old index may now name another vehicle or no
		// longer exist.
		editor.putInt("last_auto",0);
		editor.putInt("count_auto",count_auto);
		// All key changes from the loop and the removals are applied together in this single
		// commit.
		editor.commit();
	 }

	
	// функция перемещения записи ВВЕРХ
	public static void AutoUp(Integer ind, Context context)
	{
		
		// Index 0 is already first and cannot move up, so nothing changes for it.
		if (ind >0)
		{
			Integer ind_temp = ind-1;
			// Both slots are read before any write so the swap does not overwrite one side before
			// it is copied.
			String name1 = settings.getString("auto_name_"+ind.toString(),"-");
			Float volume1 = settings.getFloat("auto_volume_"+ind.toString(), 0);
			String date1 = settings.getString("auto_date_"+ind.toString(),"-");
			String name2 = settings.getString("auto_name_"+ind_temp.toString(),"-");
			Float volume2 = settings.getFloat("auto_volume_"+ind_temp.toString(), 0);
			String date2 = settings.getString("auto_date_"+ind_temp.toString(),"-");
			 
			SharedPreferences.Editor editor = settings.edit();
			 
			editor.putString("auto_name_"+ind_temp.toString(),name1);
			editor.putString("auto_date_"+ind_temp.toString(),date1);
			editor.putFloat("auto_volume_"+ind_temp.toString(), volume1);
			editor.putString("auto_name_"+ind.toString(),name2);
			editor.putString("auto_date_"+ind.toString(),date2);
			editor.putFloat("auto_volume_"+ind.toString(), volume2);
			// Name, date and volume of the two slots are exchanged in one commit.
			editor.commit();
			
			new fileutils();
			// Swaps the two data files through two temporary copies. Example with ind 2: file 2
			// goes to temp1 and file 1 to temp2, then temp1 becomes file 1 and temp2 becomes file
			// 2, and both temps are deleted.
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind.toString()+".xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp1.xml");
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind_temp.toString()+".xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp2.xml");
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp1.xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind_temp.toString()+".xml");
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp2.xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind.toString()+".xml");
			fileutils.DelFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp1.xml");
			fileutils.DelFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp2.xml");
			
		}
	}

	// функция перемещения записи ВНИЗ
	public static void AutoDown(Integer ind, Context context)
	{
		// The slot at the highest index cannot move down, so only indexes below count_auto are
		// swapped with the next one.
		if (ind < GetCount())
		{
			Integer ind_temp = ind+1;
			// Same read-both-then-write swap as AutoUp, but with the following index instead of
			// the preceding one.
			String name1 = settings.getString("auto_name_"+ind.toString(),"-");
			Float volume1 = settings.getFloat("auto_volume_"+ind.toString(), 0);
			String date1 = settings.getString("auto_date_"+ind.toString(),"-");
			String name2 = settings.getString("auto_name_"+ind_temp.toString(),"-");
			Float volume2 = settings.getFloat("auto_volume_"+ind_temp.toString(), 0);
			String date2 = settings.getString("auto_date_"+ind_temp.toString(),"-");
			 
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString("auto_name_"+ind_temp.toString(),name1);
			editor.putString("auto_date_"+ind_temp.toString(),date1);
			editor.putFloat("auto_volume_"+ind_temp.toString(), volume1);
			editor.putString("auto_name_"+ind.toString(),name2);
			editor.putString("auto_date_"+ind.toString(),date2);
			editor.putFloat("auto_volume_"+ind.toString(), volume2);
			editor.commit();
			
			new fileutils();
			// Data files are exchanged through the same temp1/temp2 sequence as in AutoUp.
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind.toString()+".xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp1.xml");
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind_temp.toString()+".xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp2.xml");
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp1.xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind_temp.toString()+".xml");
			fileutils.CopyFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp2.xml","/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_"+ind.toString()+".xml");
			fileutils.DelFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp1.xml");
			fileutils.DelFile("/data/data/"+context.getPackageName()+"/shared_prefs/AutoFuelDB_temp2.xml");
			
		}
	}
	
	
	// функция для получения индекса авто
	public static Integer GetAutoIndexOfName(String name)
	{
		int ind_auto=-1; 
		// The scan has no break, so with duplicate names the highest matching index wins; with no
		// match, or count_auto -1, it returns -1.
		for (Integer i=0;i<=GetCount();i++)
	 	{
			String temp = settings.getString("auto_name_"+i.toString(),"-");
			if (temp.equals(name))
				ind_auto=i;
		}
			 
		return ind_auto;
	}
	
	// функция получения версии приложения 
	public static String GetAppVer(Context conx)
	 { 
		PackageInfo pinfo = null;
		try {
			// Looks up this package's own info with flags 0; a NameNotFoundException is swallowed
			// and leaves pinfo null.
			pinfo = conx.getPackageManager().getPackageInfo(conx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		 return pinfo.versionName;		
     }

	// функция получения кода версии приложения 
	public static Integer GetAppCode(Context conx)
	 {
		PackageInfo pinfo = null;
		try {
			// Takes the package name from getOpPackageName() rather than getPackageName(), and
			// versionCode is boxed into the Integer result.
			pinfo = conx.getPackageManager().getPackageInfo(conx.getOpPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		 return pinfo.versionCode;		
     }
	
	// Для подключения Трекмана или просто опрос как ОАУ
	public static int GetTrakMan()
	{
		// Defaults to 0 when no tracker mode is stored.
		return settings.getInt("trakman", 0);
	}
	
	public static void SetTrakMan(int ind)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("trakman", ind);
	    editor.commit();
	}

	//показывать ли заправки на карте
	public static boolean GetShowOnMapFuel()
	{
		// This and each of the following show and status flags default to true when unset.
		return settings.getBoolean("showonmapfuel", true);
	}
	
	public static void SetShowOnMapFuel(Boolean result)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("showonmapfuel", result);
	    editor.commit();
	}
	
	
	//показывать ли сервисы на карте
	public static boolean GetShowOnMapService()
	{
		return settings.getBoolean("showonmapservice", true);
	}
	
	public static void SetShowOnMapService(Boolean result)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("showonmapservice", result);
	    editor.commit();
	}

	
	//показывать ли напоминания на карте
	public static boolean GetShowOnMapReminder()
	{
		return settings.getBoolean("showonmapreminder", true);
	}
	
	public static void SetShowOnMapReminder(Boolean result)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("showonmapreminder", result);
	    editor.commit();
	}
	
	//показывать ли статус gps
		public static boolean GetGPSStatus()
		{
			return settings.getBoolean("gpsstatus", true);
		}
		
		public static void SetGPSStatus(Boolean result)
		{
			SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("gpsstatus", result);
		    editor.commit();
		}
	
	//показывать ли статус спутников
	public static boolean GetSATStatus()
	{
		return settings.getBoolean("satstatus", true);
	}
	
	public static void SetSATStatus(Boolean result)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("satstatus", result);
	    editor.commit();
	}
	
	//показывать ли статус меню
	public static boolean GetMenuStatus()
	{
		return settings.getBoolean("menustatus", true);
	}
	
	public static void SetMenuStatus(Boolean result)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("menustatus", result);
	    editor.commit();
	}
	
	//получить слой текущий
	public static int GetTileInd()
	{
		// Defaults to layer index 5.
		return settings.getInt("tileind", 5);
	}
	
	
	
	public static void SetTileInd(int ind)
	{
		SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("tileind", ind);
	    editor.commit();
	}
	
	

}
