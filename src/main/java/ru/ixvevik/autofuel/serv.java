/*
 * Keeps a list of service records in a private SharedPreferences file, one group of ten keys per
 * record, each key built from a field prefix plus the record index. count_serv holds the highest
 * index in use, with -1 meaning the list is empty. The constructor must run before any static
 * method, because every method reads or writes through the shared static settings handle. SetServ
 * and SetCount add or overwrite records, the getters read one field with a fixed default, and
 * DelServ, ServUp and ServDown move whole records between indices. The remaining methods scan
 * indices 0 through count to build name lists, rename a car reference, total sums or clear
 * everything.
 */
package ru.ixvevik.autofuel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class serv {
	
    /**
     * Name of the preferences file; the constructor opens it in private mode.
     */
    String PREFS_NAME = "AutoFuel_Serv";
    /**
     * Static so the static accessors can reach it; each construction replaces it, so all instances
     * share the handle set last, and before any construction it is null and every static call
     * throws NullPointerException.
     */
    static SharedPreferences settings; 
    
    serv(Context cont) {
    	settings = cont.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);	
    }
      
/**
 * Returns the highest record index, not the number of records: -1 means none, 2 means indices 0 to
 * 2 exist.
 */
public static Integer GetCount()
{
	return settings.getInt("count_serv", -1);	
}

/**
 * Field getters fall back to fixed defaults when a key is absent: "-" for text, 0 for floats, true
 * for the active flag and an empty string for the comment.
 */
public static String GetServName(Integer ind)
{

	return settings.getString("serv_name_"+ind.toString(), "-");	
}

public static Float GetServProbeg(Integer ind)
{
	return settings.getFloat("serv_probeg_"+ind.toString(), 0);	
}

public static String GetServDate(Integer ind)
{
	// Surrounding whitespace is trimmed from the stored date before it is returned.
	return settings.getString("serv_date_"+ind.toString(), "-").trim();	
}

public static String GetServAuto(Integer ind)
{
	return settings.getString("serv_auto_"+ind.toString(), "-");	
}

public static String GetServComment(Integer ind)
{
	return settings.getString("serv_comment_"+ind.toString(), "");	
}

public static Float GetServSum(Integer ind)
{
	return settings.getFloat("serv_sum_"+ind.toString(), 0);	
}

public static Boolean GetServActive(Integer ind)
{
	return settings.getBoolean("serv_active_"+ind.toString(), true);	
}

/**
 * Coordinates are stored as text via Double.toString rather than as floats, so GetServLon and
 * GetServLat have to parse them back.
 */
public static void SetServLon(Integer ind, Double lon){
	SharedPreferences.Editor editor = settings.edit();	
	editor.putString("serv_lon_"+ind.toString(), lon.toString());		
	editor.commit();

}

public static Double GetServLon(Integer ind)
{
	Double result = 0.0;
	String prelon = settings.getString("serv_lon_"+ind.toString(), "0");
    // The text must hold a dot with an optional leading minus and digits around it: "37.6" or
    // "-0.5" parse, while the default "0" or exponent text such as "1.0E-4" leaves the result at
    // 0.0.
    if (prelon.matches( "((-)?\\d*)[.](\\d*)"))
		result = Double.parseDouble(prelon);
 return result;	
}

public static void SetServLat(Integer ind, Double lat){
	SharedPreferences.Editor editor = settings.edit();	
	editor.putString("serv_lat_"+ind.toString(), lat.toString());		
	editor.commit();

}

public static Double GetServLat(Integer ind)
{
	Double result = 0.0;
	 String prelat = settings.getString("serv_lat_"+ind.toString(), "0");
    // Same rule as for longitude: "55.75" becomes 55.75, and text without the dot pattern gives
    // 0.0.
    if (prelat.matches( "((-)?\\d*)[.](\\d*)"))
		result = Double.parseDouble(prelat);
	return result;	
}

public static void SetServAdr(Integer ind, String adr2){
	SharedPreferences.Editor editor = settings.edit();	
	editor.putString("serv_adr_"+ind.toString(), adr2);		
	editor.commit();

}

public static String GetServAdr(Integer ind)
{
	return settings.getString("serv_adr_"+ind.toString(), "-");
}


/**
 * Writes all ten fields of one record in a single commit without touching count_serv, so appending
 * a record also needs a SetCount call for the new index. lat_temp and lon_temp are turned into
 * text with toString, so neither may be null.
 */
public static void SetServ(Integer ind, String auto_temp, String name_temp, Float probeg_temp, String date_temp, Float sum_temp, String comment_temp, Boolean active_temp, Double lat_temp, Double lon_temp, String adr_temp)
{
	SharedPreferences.Editor editor = settings.edit();	
	editor.putString("serv_name_"+ind.toString(), name_temp);		
	editor.putFloat("serv_probeg_"+ind.toString(), probeg_temp);	
	editor.putString("serv_date_"+ind.toString(), date_temp);
	editor.putString("serv_auto_"+ind.toString(), auto_temp);
	editor.putFloat("serv_sum_"+ind.toString(), sum_temp);
	editor.putString("serv_comment_"+ind.toString(), comment_temp);
	editor.putString("serv_lon_"+ind.toString(), lon_temp.toString());
	editor.putString("serv_lat_"+ind.toString(), lat_temp.toString());
	editor.putString("serv_adr_"+ind.toString(), adr_temp);
	editor.putBoolean("serv_active_"+ind.toString(), active_temp);
	editor.commit();
}

/**
 * count is the highest index, so after adding record 0 to an empty list the caller stores 0, not
 * 1.
 */
public static void SetCount(int count)
{
	SharedPreferences.Editor editor = settings.edit();
	editor.putInt("count_serv", count);            	       	
	editor.commit();	
}


/**
 * Removes record ind by copying each later record one place down, then deleting the now duplicated
 * last record and lowering the count. Example with count 3: deleting index 1 copies 2 to 1 and 3
 * to 2, removes the keys of 3 and stores count 2.
 */
public static void DelServ(Integer ind)
{
	SharedPreferences.Editor editor = settings.edit();     
    Integer count = GetCount();
    
    // shift every following entry one position back
    for (Integer i=ind; count>i; i++)
    {
        // Reads come from the committed preferences while writes wait in the editor, so each
        // source at i+1 still holds its old value when it is copied.
        editor.putString("serv_name_"+i.toString(), settings.getString("serv_name_"+(i+1), ("-")));
        editor.putFloat("serv_probeg_"+i.toString(), settings.getFloat("serv_probeg_"+(i+1), 0));
        editor.putString("serv_date_"+i.toString(), settings.getString("serv_date_"+(i+1), "-"));
        editor.putString("serv_auto_"+i.toString(), settings.getString("serv_auto_"+(i+1), "-"));
        editor.putString("serv_comment_"+i.toString(), settings.getString("serv_comment_"+(i+1), "-"));
        editor.putFloat("serv_sum_"+i.toString(), settings.getFloat("serv_sum_"+(i+1), 0));
        editor.putBoolean("serv_active_"+i.toString(), settings.getBoolean("serv_active_"+(i+1), true));
        editor.putString("serv_lon_"+i.toString(), settings.getString("serv_lon_"+(i+1), "0"));
        editor.putString("serv_lat_"+i.toString(), settings.getString("serv_lat_"+(i+1), "0"));
        editor.putString("serv_adr_"+i.toString(), settings.getString("serv_adr_"+(i+1), "-"));   	
    }
    
    // After the shift, index count duplicates count-1, so its keys are dropped; all these changes
    // are committed together before the count is lowered.
    editor.remove("serv_name_"+count.toString());
    editor.remove("serv_probeg_"+count.toString());
    editor.remove("serv_date_"+count.toString());
    editor.remove("serv_auto_"+count.toString());
    editor.remove("serv_sum_"+count.toString());
    editor.remove("serv_comment_"+count.toString());
    editor.remove("serv_lat_"+count.toString());
    editor.remove("serv_lon_"+count.toString());
    editor.remove("serv_adr_"+count.toString());
    editor.remove("serv_active_"+count.toString());              	       	
    editor.commit();
    
    // Lowers the count in its own commit, after the record changes are stored.
    SetCount(count-1);
}

/**
 * Array length is GetCount()+1 so that slot i holds the name of record i; an empty list gives a
 * zero-length array.
 */
public static String[] GetServList()
{
	String[] m_list = new String[GetCount()+1];
	
	for (int i=0;i<=GetCount();i++)
  	    {	      		  
		  m_list[i] = settings.getString("serv_name_"+i , "-");
  	    }
	
	return m_list;
}

/**
 * Walks from the highest index down so the most recent names come first, and skips repeats.
 * Example: names A, B, A, C at indices 0 to 3 give C, A, B.
 */
public static ArrayList<String> GetServNameList(Context ctx){       

    String prevserv;
    // Upper bound on the result size; the scan returns as soon as ten distinct names are
    // collected.
    int ij=10;
    
    // collects up to ij distinct names, newest first
    ArrayList<String> m_list = new ArrayList<String>(); 
    for (Integer i=GetCount();i>=0;i--)
    {
    	prevserv = settings.getString("serv_name_"+i.toString() , "-");

    	// indexOf compares with equals, so a name is added only the first time its exact text
    	// appears.
    	if (m_list.indexOf(prevserv) < 0)
    	{
    		m_list.add(prevserv);
    		if (m_list.size() == ij)
    	    return m_list;
    	}
    }
    
    return m_list;
}

/**
 * Points every record whose car field equals in_old at in_new, committing once for each match;
 * records are neither moved nor counted.
 */
public static void SetNewAutoName(String in_old, String in_new)
{
	// GetCount is read on each pass but stays the same, because only car fields are written here.
	for(Integer i=0; i<=GetCount(); i++)
	{
		if (GetServAuto(i).equals(in_old))
		{
			SharedPreferences.Editor editor = settings.edit();	
			editor.putString("serv_auto_"+i.toString(), in_new);		
			editor.commit();
		}
	}

}

/**
 * Swaps record ind with the one at ind-1; index 0 has no predecessor and is left alone. All twenty
 * values are read before any write, so neither record is overwritten before it has been copied,
 * and one commit applies both sides.
 */
public static void ServUp(Integer ind, Context context)
{	

 	     if (ind>0)		 	   
 	     {
 	    	 Integer ind_temp=ind-1;
 	    	 
 	    	 String name1 = settings.getString("serv_name_"+ind.toString() , "-");
 	    	 String date_1 = settings.getString("serv_date_"+ind.toString() , "-");
 	    	 String auto1 = settings.getString("serv_auto_"+ind.toString() , "-");
 	    	 Float probeg1 = settings.getFloat("serv_probeg_"+ind.toString() , 0);
 	    	 Float sum1 = settings.getFloat("serv_sum_"+ind.toString() , 0);
 	    	 String comment1 = settings.getString("serv_comment_"+ind.toString() , "-");
 	    	 Boolean active1 = settings.getBoolean("serv_active_"+ind.toString() , true);
 	    	 // Coordinates move as raw strings, so the swap involves no parsing or rounding.
 	    	 String lat1 = settings.getString("serv_lat_"+ind.toString() , "0");
 	    	 String lon1 = settings.getString("serv_lon_"+ind.toString() , "0");
 	    	 String adr1 = settings.getString("serv_adr_"+ind.toString() , "-");
 	    	 
 	    	 String name2 = settings.getString("serv_name_"+ind_temp.toString() , "-");
 	    	 String date_2 = settings.getString("serv_date_"+ind_temp.toString() , "-");
 	    	 String auto2 = settings.getString("serv_auto_"+ind_temp.toString() , "-");
 	    	 Float probeg2 = settings.getFloat("serv_probeg_"+ind_temp.toString() , 0);
 	    	 Float sum2 = settings.getFloat("serv_sum_"+ind_temp.toString() , 0);
 	    	 String comment2 = settings.getString("serv_comment_"+ind_temp.toString() , "-");
 	    	 Boolean active2 = settings.getBoolean("serv_active_"+ind_temp.toString() , true);
 	    	 String lat2 = settings.getString("serv_lat_"+ind_temp.toString() , "0");
 	    	 String lon2 = settings.getString("serv_lon_"+ind_temp.toString() , "0");
 	    	 String adr2 = settings.getString("serv_adr_"+ind_temp.toString() , "-");
 
 	    	 
 	    	 SharedPreferences.Editor editor = settings.edit();
 	    	 
 	    	 editor.putString("serv_name_"+ind.toString(), name2);		
 	    	 editor.putFloat("serv_probeg_"+ind.toString(), probeg2);	
 	    	 editor.putString("serv_date_"+ind.toString(), date_2);
 	    	 editor.putString("serv_auto_"+ind.toString(), auto2);
 	    	 editor.putFloat("serv_sum_"+ind.toString(), sum2);
 	    	 editor.putString("serv_comment_"+ind.toString(), comment2);
 	    	 editor.putBoolean("serv_active_"+ind.toString(), active2);
 	    	 editor.putString("serv_lat_"+ind.toString(), lat2);
 	    	 editor.putString("serv_lon_"+ind.toString(), lon2);
 	    	 editor.putString("serv_adr_"+ind.toString(), adr2);
 	    	 
 	    	 editor.putString("serv_name_"+ind_temp.toString(), name1);		
 	    	 editor.putFloat("serv_probeg_"+ind_temp.toString(), probeg1);	
 	    	 editor.putString("serv_date_"+ind_temp.toString(), date_1);
 	    	 editor.putString("serv_auto_"+ind_temp.toString(), auto1);
 	    	 editor.putFloat("serv_sum_"+ind_temp.toString(), sum1);
 	    	 editor.putString("serv_comment_"+ind_temp.toString(), comment1);
 	    	 editor.putBoolean("serv_active_"+ind_temp.toString(), active1);
 	    	 editor.putString("serv_lat_"+ind_temp.toString(), lat1);
 	    	 editor.putString("serv_lon_"+ind_temp.toString(), lon1);
 	    	 editor.putString("serv_adr_"+ind_temp.toString(), adr1);
 	    	 
 	    	 editor.commit();
 	    	 	    	 
 	     }
	   
}

/**
 * Mirror of ServUp that swaps record ind with ind+1 when ind is below the highest index; for the
 * last record nothing changes.
 */
public static void ServDown(Integer ind, Context context)
{

	if (ind<GetCount())
	{
   	 Integer ind_temp=ind+1;
   	 
   	 String name1 = settings.getString("serv_name_"+ind.toString() , "-");
   	 String date_1 = settings.getString("serv_date_"+ind.toString() , "-");
   	 String auto1 = settings.getString("serv_auto_"+ind.toString() , "-");
   	 Float probeg1 = settings.getFloat("serv_probeg_"+ind.toString() , 0);
   	 Float sum1 = settings.getFloat("serv_sum_"+ind.toString() , 0);
   	 String comment1 = settings.getString("serv_comment_"+ind.toString() , "-");
   	 Boolean active1 = settings.getBoolean("serv_active_"+ind.toString() , true);
   	 String lat1 = settings.getString("serv_lat_"+ind.toString() , "0");
 	 String lon1 = settings.getString("serv_lon_"+ind.toString() , "0");
 	 String adr1 = settings.getString("serv_adr_"+ind.toString() , "-");
   	 
   	 String name2 = settings.getString("serv_name_"+ind_temp.toString() , "-");
   	 String date_2 = settings.getString("serv_date_"+ind_temp.toString() , "-");
   	 String auto2 = settings.getString("serv_auto_"+ind_temp.toString() , "-");
   	 Float probeg2 = settings.getFloat("serv_probeg_"+ind_temp.toString() , 0);
   	 Float sum2 = settings.getFloat("serv_sum_"+ind_temp.toString() , 0);
   	 String comment2 = settings.getString("serv_comment_"+ind_temp.toString() , "-");
   	 Boolean active2 = settings.getBoolean("serv_active_"+ind_temp.toString() , true);
   	 String lat2 = settings.getString("serv_lat_"+ind_temp.toString() , "0");
	 String lon2 = settings.getString("serv_lon_"+ind_temp.toString() , "0");
	 String adr2 = settings.getString("serv_adr_"+ind_temp.toString() , "-");

   	 
   	 SharedPreferences.Editor editor = settings.edit();
   	 
   	 editor.putString("serv_name_"+ind.toString(), name2);		
	 editor.putFloat("serv_probeg_"+ind.toString(), probeg2);	
	 editor.putString("serv_date_"+ind.toString(), date_2);
	 editor.putString("serv_auto_"+ind.toString(), auto2);
	 editor.putFloat("serv_sum_"+ind.toString(), sum2);
	 editor.putString("serv_comment_"+ind.toString(), comment2);
	 editor.putBoolean("serv_active_"+ind.toString(), active2);
	 editor.putString("serv_lat_"+ind.toString(), lat2);
 	 editor.putString("serv_lon_"+ind.toString(), lon2);
 	 editor.putString("serv_adr_"+ind.toString(), adr2);
	 
	 editor.putString("serv_name_"+ind_temp.toString(), name1);		
	 editor.putFloat("serv_probeg_"+ind_temp.toString(), probeg1);	
	 editor.putString("serv_date_"+ind_temp.toString(), date_1);
	 editor.putString("serv_auto_"+ind_temp.toString(), auto1);
	 editor.putFloat("serv_sum_"+ind_temp.toString(), sum1);
	 editor.putString("serv_comment_"+ind_temp.toString(), comment1);
	 editor.putBoolean("serv_active_"+ind_temp.toString(), active1);
	 editor.putString("serv_lat_"+ind_temp.toString(), lat1);
 	 editor.putString("serv_lon_"+ind_temp.toString(), lon1);
 	 editor.putString("serv_adr_"+ind_temp.toString(), adr1);
	 	 
	 editor.commit();
	 	    	 	    	 	     
	}
}

/**
 * Totals the sum field of every record whose car field equals auto1 and whose active flag is set,
 * with a missing flag counting as active. Example: sums 10, 20 and 5 for the car, with the 20
 * inactive, give 15.
 */
public static Float GetServSumForAuto(String auto1)
{

	Float results = 0f;
	
	for (int i=0;i<=GetCount();i++)
	{
        // & evaluates both sides; here the result matches && because both sides are plain
        // preference reads.
        if (auto1.equals(settings.getString("serv_auto_"+i , "-")) & settings.getBoolean("serv_active_"+i, true))
        {
                 results=results+settings.getFloat("serv_sum_"+i, 0);
        }
	}
	
	return results;
}

/**
 * Searches from the newest index down for the first record named serv with a non-zero sum and
 * returns that sum. Records with sum 0 are passed over, and 0 comes back when none qualifies.
 * Example: sums 300 at index 1 and 0 at index 4 give 300.
 */
public static Float GetLastSumForServ(String serv)
{

	Float results = 0f;
	
	for (Integer i=GetCount();i>=0;i--)
	{	 	
        if (settings.getString("serv_name_"+i.toString() , "-").equals(serv)) 
        {
           Float servsum = settings.getFloat("serv_sum_"+i.toString(), 0);
           if (servsum != 0f)
           {
        	   results=servsum;
        	   return results;
           }
        }
	}
	
	return results;
}

/**
 * Removes the ten keys of each index 0 through count in one commit, then stores -1 so the list
 * reads as empty.
 */
public static void DelAll()
{
	SharedPreferences.Editor editor = settings.edit();
	
    // GetCount stays fixed during the loop, because count_serv changes only through SetCount after
    // the commit.
    for (Integer i=0; i<=(GetCount());i++)
    {         
	    editor.remove("serv_name_"+i.toString());
	    editor.remove("serv_probeg_"+i.toString());
	    editor.remove("serv_date_"+i.toString());
	    editor.remove("serv_auto_"+i.toString());
	    editor.remove("serv_sum_"+i.toString());
	    editor.remove("serv_comment_"+i.toString());
	    editor.remove("serv_active_"+i.toString());
	    editor.remove("serv_lat_"+i.toString());
	    editor.remove("serv_lon_"+i.toString());
	    editor.remove("serv_adr_"+i.toString());
    }
   	       	
	editor.commit();
	
    SetCount(-1);
}


}
