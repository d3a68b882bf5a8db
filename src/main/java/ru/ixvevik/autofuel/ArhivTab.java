/*
 * Lists the archive folder's export and backup files as one list, newest first, and acts on the
 * selected row. The actions are importing CSV data, restoring zipped settings backups, renaming,
 * deleting, mailing, and pruning old CSV files. ArhivList scans StartTab.mPath, encodes each file
 * as a prefixed, timestamped string in ArhivArr and binds ArhivAdapter. The row click listeners
 * record the selection in ArhivLVPoz, ArhivLVItem and ArhivArr_ArhivLVPoz, which the buttons and
 * the context menu read. Imports run on a background thread and report through
 * StartTab.self.updateGridHandler, while restores unpack into shared_prefs and restart the
 * process. onResume sets the folder and rebuilds the list each time the screen returns.
 */
package ru.ixvevik.autofuel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ArhivTab extends Activity {
	ArhivAdapter ArhivAdapter;
	View list_foother;
	ProgressDialog dialog1;
	ListView ArhivLV;
	/**
	 * Car index picked in the open-file import dialog. It starts at 0, is updated by the spinner
	 * listener, and is handed to SetLastAuto and SetAutoMain on OK.
	 */
	Integer SpinnerPoz;
	/**
	 * Text of the selected row's arl_file view. For CSV rows it is the bare file name; for local
	 * backup rows it is a label with the file name in parentheses, which callers cut out between
	 * the first "(" and the last character.
	 */
	String ArhivLVItem;
	/**
	 * Encoded ArhivArr entry of the selected row; its five-character prefix decides which action
	 * runs.
	 */
	String ArhivArr_ArhivLVPoz;
	/**
	 * Selected row index, -1 when nothing is chosen. ArhivList and ShowMenu reset it, and the
	 * import and delete buttons refuse to act while it is negative.
	 */
	Integer ArhivLVPoz;
	RelativeLayout ArhivMenu;
	RelativeLayout AutoListMenu;
	/**
	 * Whether the bottom menu is shown; it also decides whether list_foother is attached to
	 * ArhivLV. It is saved through auto in onPause and read back in onResume.
	 */
	Boolean MenuVsb;
	/**
	 * One entry per listed file: a five-character kind prefix (bkpdb, csvlk or bkplk), then the
	 * 19-character sdf timestamp at indices 5 to 24, then the display text from index 24. If
	 * nothing is found, ArhivList stores the single sentinel "clear", so after a rebuild
	 * ArhivArr[0] can be read and is tested before acting.
	 */
	String[] ArhivArr;
	/**
	 * Entries merged into ArhivArr under the bkpdb prefix, ahead of the local files; onResume
	 * empties it before each rebuild. Each item has to start with an sdf timestamp, because
	 * sorting and the adapter read indices 5 to 24 of the prefixed entry.
	 */
	String[] revlist;
	TextView arhivl_auto_name;
	
	Handler updateGridHandler;
	
	/**
	 * The pattern yields exactly 19 characters, which the fixed substring(5, 24) offsets rely on.
	 * Every field is zero-padded and ordered from year down to second, so comparing two such
	 * strings as text orders them by time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	String lang;
	Locale locale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arhiv);
		logutils.log("ArhivTab.onCreate start");
		ArhivLV=(ListView)findViewById(R.id.ArhivLV);
		registerForContextMenu(ArhivLV); 
		
		// Applies the saved language to the default Locale and the resources before any string is
		// read, using the device language when the preference is "default". onResume repeats the
		// same steps.
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lang=prefs.getString("pref_lang", "default");
		if(lang.equals("default")){lang=getResources().getConfiguration().locale.getLanguage();}	
		locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getResources().updateConfiguration(config,getResources().getDisplayMetrics());
	    
		ArhivMenu=(RelativeLayout)findViewById(R.id.ArhivMenu);
		
		AutoListMenu=(RelativeLayout)findViewById(R.id.arhl_rl);
		
		arhivl_auto_name=(TextView)findViewById(R.id.arhivl_auto_name);
		
		// The footer is inflated once here; ArhivList and ShowMenu attach or detach the same view.
		LayoutInflater inflater=LayoutInflater.from(this);
        list_foother=inflater.inflate(R.layout.list_foother,null);
        
        //Если был запуск с прямым открытием файла
        String temp=auto.GetArhivFile();
        // GetArhivFile returns "-" when no file is pending. It is reset to "-" at once, so the
        // dialog is not offered again the next time the activity is created.
        if(!temp.equals("-")){
        	auto.SetArhivFile("-");
        	//диалог с выбором авто
        	SpinnerPoz=0;
        	
    		Dialog dialog=new Dialog(this);
    		dialog.setContentView(R.layout.import_dialog);
    		dialog.setTitle(getResources().getString(R.string.txt_import));
    		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
    		d_text.setText(getResources().getString(R.string.txt_auto));
    		TextView file_text=(TextView)dialog.findViewById(R.id.file_text);
    		file_text.setText(getResources().getString(R.string.txt_file_name)+": "+temp);
    		ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, auto.GetAutoList(getApplicationContext()));
    		Spinner spinner=(Spinner)dialog.findViewById(R.id.spinner_auto_list);
    		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spinner.setAdapter(adapter1);
    		// Preselects the car last used; the listener below records later picks in SpinnerPoz.
    		spinner.setSelection(auto.GetLastAuto());
    		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    				SpinnerPoz=pos;
    		    }
    			public void onNothingSelected(AdapterView<?> parent) {}
    			});
    		Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
    		Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
    		dialog.show();
    		// OK makes the chosen car current in both auto and db before ImportIN runs, since
    		// ImportIN's confirmation names db.GetAutoMain(). It then closes this dialog and
    		// rebuilds the list.
    		btn_ok.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				auto.SetLastAuto(SpinnerPoz);
    				db.SetAutoMain(SpinnerPoz,getApplicationContext());
    				ImportIN(temp);
    				dialog.cancel();
    				ArhivList();
    			}
    		});
    		btn_cancel.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				dialog.cancel();
    			}
    		});
        }
		
	    // Tapping the car header opens the car picker.
	    AutoListMenu.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {              
	        	AutoListMenu(); 
	        }
	      }); 
		
	    Button arhiv_import_btn=(Button)findViewById(R.id.arhiv_import_btn);
		arhiv_import_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dispatches on the prefix of the selected entry. csvlk imports the CSV from the
				// archive folder, bkplk offers to restore a local backup, bkpdb does nothing here,
				// and any other entry sends -5 to StartTab's handler.
				if(ArhivLVPoz>=0){
					//CSV
					if(ArhivArr_ArhivLVPoz.indexOf("csvlk")==0){ImportIN(StartTab.mPath.toString()+"/"+ArhivLVItem);}
					//Архив БД
					else if(ArhivArr_ArhivLVPoz.indexOf("bkplk")==0){
						// The restore target is the app's own shared_prefs folder under the data
						// directory. The backup path comes from the text in parentheses: a row
						// reading "label (a.afbkp)" gives mPath + "/a.afbkp".
						String path=Environment.getDataDirectory() + "/data/ru.ixvevik.autofuel/shared_prefs/"; 
						File file=new File(StartTab.mPath.toString()+"/"+ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1));
						// Only an existing file leads to the restore confirmation; otherwise an
						// error dialog shows the absolute path that was tried.
						if(file.exists()){
							InfoDialogRestore(
									getResources().getString(R.string.txt_restore),
									getResources().getString(R.string.txt_restore_file)+"\n"+ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1)+"\n\n"
									+getResources().getString(R.string.txt_bkp_in_set)+": '"+getResources().getString(R.string.txt_pref_bkp)+"'",
									false,
									file,
									path,
									false);
							}
						else{fileutils.InfoDialog(ArhivTab.this,getResources().getString(R.string.error),file.getAbsolutePath()+"\n"+getResources().getString(R.string.txt_notexist),false);}
					}
					else if(ArhivArr_ArhivLVPoz.indexOf("bkpdb")==0){}
					else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
				}
				else{
					fileutils.InfoDialog(ArhivTab.this,getResources().getString(R.string.error),getResources().getString(R.string.error_not_select),false);
				}
			}
		});
		
		Button menu_btn=(Button)findViewById(R.id.menu_btn);
		menu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles StartTab's tab bar between visible and gone.
				if(StartTab.tabbar.getVisibility()!=View.VISIBLE){StartTab.tabbar.setVisibility(View.VISIBLE);}
            	else{StartTab.tabbar.setVisibility(View.GONE);}
			}
		});
		
		Button arhiv_del_btn=(Button)findViewById(R.id.arhiv_del_btn);
		arhiv_del_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same dispatch as import: a CSV row is deleted by its file name, a local backup
				// row by the name inside the parentheses.
				if(ArhivLVPoz>=0){
					if(ArhivArr_ArhivLVPoz.indexOf("csvlk")==0){DelFile(ArhivLVItem);}
					else if(ArhivArr_ArhivLVPoz.indexOf("bkplk")==0){DelFile(ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1));} 
					else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
				}
				else{
					fileutils.InfoDialog(ArhivTab.this,getResources().getString(R.string.error),getResources().getString(R.string.error_not_select),false);
				}
			}
		});
		
		Button Arhiv_pref_btn=(Button)findViewById(R.id.Arhiv_pref_btn);
		Arhiv_pref_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the settings screen; onResume reapplies language and folder when it
				// closes.
				Intent in=new Intent(getApplicationContext(),Pref.class); 
				startActivity(in);
			}
		});
		
		// Runs on this activity's thread. A value of -1 opens a modal wait dialog kept in dialog1,
		// 0 or above closes it and rebuilds the list, -2 only rebuilds, and -3 closes the wait
		// dialog and offers to restore pref_db.afbkp from the archive folder. The 0-or-above and
		// -3 cases expect dialog1 to have been opened by an earlier -1.
		updateGridHandler = new Handler() {
	            public void handleMessage(Message msg) {
	            	if(msg.what==-1){dialog1=ProgressDialog.show(ArhivTab.this, "", getResources().getString(R.string.wait), true);}
	            	if(msg.what>=0){dialog1.cancel();ArhivList();}
	            	//Только обновить список
	            	if(msg.what==-2){ArhivList();}
	            	// The confirmation shows the time parsed from the selected entry's timestamp,
	            	// and delzip is true, so the archive is removed after unpacking or on cancel.
	            	// A ParseException or missing resource skips the dialog without a message.
	            	if(msg.what==-3){
	            		dialog1.cancel();
	            		String path=Environment.getDataDirectory()+ "/data/ru.ixvevik.autofuel/shared_prefs/";  
	            		File file=new File(StartTab.mPath.toString()+"/pref_db.afbkp");
	            		try{InfoDialogRestore(
	            				getResources().getString(R.string.txt_restore),
								getResources().getString(R.string.txt_restore_file)+"\n"+fileutils.GetFormattedDate(sdf.parse(ArhivArr_ArhivLVPoz.substring(5, 24)),true)+"\n\n"
								+getResources().getString(R.string.txt_bkp_in_set)+": '"+getResources().getString(R.string.txt_pref_bkp)+"'",
								false,
								file,
								path,
								true);}
	            		catch(Resources.NotFoundException e){}
	            		catch(ParseException e){}
	            	}
	            	super.handleMessage(msg);
	              }
	         };
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	     // The same arhiv_contex menu is inflated for any long-pressed row.
	     MenuInflater inflater=getMenuInflater();
	     inflater.inflate(R.menu.arhiv_contex, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
	    // Each action checks only the "clear" sentinel, not ArhivLVPoz. It relies on the
	    // long-click listener in ArhivList having stored the row before the menu opened.
	    switch(item.getItemId()){
	      case (R.id.arm_restore):
	    	  	if(!ArhivArr[0].equals("clear")){
		        	// Same restore path as the import button: confirm when the parenthesized file
		        	// exists, otherwise show the error.
		        	if(ArhivArr_ArhivLVPoz.indexOf("bkplk")==0){
		  	    	  	String path=Environment.getDataDirectory() + "/data/ru.ixvevik.autofuel/shared_prefs/"; 
						File file=new File(StartTab.mPath.toString()+"/"+ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1));
						if(file.exists()){
							InfoDialogRestore(
									getResources().getString(R.string.txt_restore),
									getResources().getString(R.string.txt_restore_file)+"\n"+ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1)+"\n\n"
									+getResources().getString(R.string.txt_bkp_in_set)+": '"+getResources().getString(R.string.txt_pref_bkp)+"'",
									false,
									file,
									path,
									false);
							}
						else{fileutils.InfoDialog(ArhivTab.this,getResources().getString(R.string.error),file.getAbsolutePath()+"\n"+getResources().getString(R.string.txt_notexist),false);}
		        	}
		        	else if(ArhivArr_ArhivLVPoz.indexOf("bkpdb")==0){}
		        	else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
	        	}
	    	  	break;
	      // Import applies only to CSV rows; every other kind sends -5 to StartTab's handler.
	      case (R.id.arm_import):
				if(!ArhivArr[0].equals("clear")){
					if(ArhivArr_ArhivLVPoz.indexOf("csvlk")==0){ImportIN(StartTab.mPath.toString()+"/"+ArhivLVItem);}
					else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
				} 
	      	  	break;
	      // Rename: CSV rows go by file name, local backup rows by their full label, from which
	      // RenameDialogBkpLk extracts the name.
	      case (R.id.arm_rename):
	    	  	if(!ArhivArr[0].equals("clear")){
		        	if(ArhivArr_ArhivLVPoz.indexOf("csvlk")==0){RenameDialog(ArhivLVItem);}
		        	else if(ArhivArr_ArhivLVPoz.indexOf("bkplk")==0){RenameDialogBkpLk(ArhivLVItem);}
		        	else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
	    	  	}
	    	  	break;
	      case (R.id.arm_delete):    
	    	  	if(!ArhivArr[0].equals("clear")){
		        	if(ArhivArr_ArhivLVPoz.indexOf("csvlk")==0){DelFile(ArhivLVItem);}
		        	else if(ArhivArr_ArhivLVPoz.indexOf("bkplk")==0){DelFile(ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1));}
		        	else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
	    		}
	    	  	break;
	      // Mails the file at its full path in the archive folder; backup rows use the name inside
	      // the parentheses.
	      case (R.id.arm_send):
		    	if(!ArhivArr[0].equals("clear")){
		    		if(ArhivArr_ArhivLVPoz.indexOf("csvlk")==0){SendMail(StartTab.mPath.toString()+"/"+ArhivLVItem);}
					else if(ArhivArr_ArhivLVPoz.indexOf("bkplk")==0){SendMail(StartTab.mPath.toString()+"/"+ArhivLVItem.substring(ArhivLVItem.indexOf("(")+1,ArhivLVItem.length()-1));}
					else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
		    	}
	    		break;
	      // Delete-all is offered only from a CSV or local backup row. It then removes every file
	      // of both kinds, not just the selected one.
	      case (R.id.arm_delete_all):
	    	  	if(!ArhivArr[0].equals("clear")){
	    	  		boolean csv=ArhivArr_ArhivLVPoz.indexOf("csvlk")==0;
	    	  		boolean dbk=ArhivArr_ArhivLVPoz.indexOf("bkplk")==0;
	    	  		if(csv|dbk){DelFileAll();}
	    	  		else{StartTab.self.updateGridHandler.sendEmptyMessage(-5);}
		    	}
	    	}
	      // Returns true for every item, handled or not, so the selection is treated as consumed.
	      return true;
	}
	
	@Override
	protected void onPause() { //Вызывается когда Activity заходит в фоновый режим.
		// Saves the menu visibility through auto and passes 5 to auto.SetTab when the screen goes
		// to the background.
		super.onPause();
		logutils.log("ArhivTab.onPause start");
		auto.SetMenuStatus(MenuVsb);
		auto.SetTab(5);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		logutils.log("ArhivTab.onResume start");
		
		// Same locale steps as onCreate, run again on every return to the screen.
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		lang=prefs.getString("pref_lang", "default");
		if(lang.equals("default")){lang=getResources().getConfiguration().locale.getLanguage();}	
		locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getResources().updateConfiguration(config,getResources().getDisplayMetrics());
	    
	    
	    
		// Restores menu visibility; ArhivList below attaches or removes the footer to match.
		MenuVsb=auto.GetMenuStatus();
		if(MenuVsb){ArhivMenu.setVisibility(View.VISIBLE);}
		else{ArhivMenu.setVisibility(View.INVISIBLE);}
		// Makes db use the car last chosen in auto.
		db.SetAutoMain(auto.GetLastAuto(),getApplicationContext());
		SharedPreferences pref_set=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String folder=pref_set.getString("pref_folder", "");
		// An empty pref_folder is replaced by AutoFuel on external storage, and that default is
		// written back so later reads find it.
		if(folder.equals("")){
			//Если настройки пустые, вытаскиваем начальную папку и записываем в настройки
			StartTab.mPath=new File(Environment.getExternalStorageDirectory()+"/AutoFuel/");
			pref_set.edit().putString("pref_folder", Environment.getExternalStorageDirectory()+"/AutoFuel/").commit();
		}
		else{StartTab.mPath=new File(folder);}
		// Clears bkpdb entries so the rebuild shows only the files in the folder.
		revlist=new String[0];
		ArhivList();
				
		// Pruning is opt-in. pref_deldayago is stored as a string and defaults to "30", so with
		// defaults a CSV file must be 31 or more whole days old to be offered for deletion.
		if(pref_set.getBoolean("pref_delfileago",false)){DelFileAgo(Integer.parseInt(pref_set.getString("pref_deldayago","30")));}
		
	}
	
	
	/**
	 * Collects CSV entries older than dayago days and, if there are any, asks once before deleting
	 * them all; backup files are not pruned here. It reads ArhivArr, so ArhivList must have run
	 * first.
	 */
	private void DelFileAgo(int dayago){
		if(!ArhivArr[0].equals("clear")){
			final ArrayList<String> ArrDel = new ArrayList<String>();
			for(int i=0;i<ArhivArr.length;i++){
				if(ArhivArr[i].indexOf("csvlk")==0){
					Date lastModDate = null;
					// ArhivList wrote this timestamp with sdf from the file's modification time,
					// so parsing indices 5 to 24 gives that time back to the second.
					try {lastModDate = sdf.parse(ArhivArr[i].substring(5, 24));} catch (ParseException e) {}
					// Dividing both instants by a day gives whole days since the
					// epoch in UTC, so a file counts as "N days old" by UTC day boundaries, not
					// local midnight.
					long d1 = lastModDate.getTime()/DateUtils.DAY_IN_MILLIS; //получим количество дней
					long d2 = new Date().getTime()/DateUtils.DAY_IN_MILLIS;
					// The comparison is strict: with dayago 30, a difference of 30 days keeps the
					// file and 31 lists it. substring(24) is the bare file name.
					if((d2-d1)>dayago){ArrDel.add(ArhivArr[i].substring(24));}
				}
			}
		if(!ArrDel.isEmpty()){
			//нужен диалог
			final Dialog dialog=new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(R.string.txt_deleting);
			TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
			d_text.setText(getResources().getString(R.string.txt_delfileago));
			Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
			Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The names were captured when the dialog opened, so OK deletes exactly those
					// files from the current folder and then rebuilds the list.
					for(int i=0;i<ArrDel.size();i++){
						fileutils.DelFile(StartTab.mPath.toString()+"/"+ArrDel.get(i));
					}
					ArhivList();
					dialog.cancel();
					}
				});
			btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
				}
			});
		}
		}
	}
	
	
	/**
	 * Rebuilds ArhivArr from the folder and binds a fresh adapter and both click listeners; any
	 * earlier selection is lost.
	 */
	private void ArhivList(){
		
		arhivl_auto_name.setText(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(auto.GetLastAuto()));
		ArhivLVPoz=-1; //Сбрасываем положение в списке (после обновления не на чем стоять)
		ArhivArr=new String[0];
		String[] fileEI=new String[0];
		String[] fileBKP=new String[0];
		
		// Creates the folder when missing. If it still does not exist, the file arrays stay empty
		// and the list shows the "clear" row.
		try{StartTab.mPath.mkdirs();}catch(SecurityException ex){}
		if(StartTab.mPath.exists()){		
			//Получим список файлов CSV
			FilenameFilter csvFilter=new FilenameFilter(){
	        	// Matches names containing ".csv" anywhere in them.
	        	public boolean accept(File dir,String filename){return filename.contains(".csv");}
	        };	       
	        fileEI=StartTab.mPath.list(csvFilter);
	        
	        //Получим список файлов архивов базы
	        FilenameFilter bkpFilter=new FilenameFilter(){
		        public boolean accept(File dir,String filename){return filename.contains(".afbkp");}
		    };
		    fileBKP=StartTab.mPath.list(bkpFilter);
		}
		//Объединим все три массива
		ArhivArr=new String[fileBKP.length+fileEI.length+revlist.length];
		//сначала Dbox
		if(revlist.length>0){
			for(int i=0;i<revlist.length;i++){
				ArhivArr[i]="bkpdb"+revlist[i];
			}
		}
		//потом CSV
		if(fileEI.length>0){
			for(int i=0;i<fileEI.length;i++){
				File file=new File(StartTab.mPath,fileEI[i]);
				Date lastModDate =new Date(file.lastModified());
				String formattedDate = sdf.format(lastModDate);
				// The entry is "csvlk" + modification time + file name, so substring(24) later
				// returns the name.
				ArhivArr[i+revlist.length]="csvlk"+formattedDate+fileEI[i];
			}
		}
		//потом BKP
		if(fileBKP.length>0){
			for(int i=0;i<fileBKP.length;i++){
				File file=new File(StartTab.mPath,fileBKP[i]);
				Date lastModDate =new Date(file.lastModified());
				String formattedDate = sdf.format(lastModDate);
				// Backup rows carry a label with the file name in parentheses; callers recover the
				// name between the first "(" and the final ")".
				ArhivArr[i+fileEI.length+revlist.length]="bkplk"+formattedDate+getResources().getString(R.string.txt_dbox_list)+" ("+fileBKP[i]+")";
			}
		}
		if(ArhivArr.length==0){
			// The single sentinel gives the adapter one empty-list row and keeps ArhivArr[0] valid
			// for the "clear" checks.
			ArhivArr=new String[1];
			ArhivArr[0]="clear";
		}
		else{
			//сортировка
			Arrays.sort(ArhivArr,new Comparator<String>(){
				//сравнение по дате из подстроки, новые сверху
				public int compare(String s1, String s2){
				// A descending text comparison of the timestamps puts the newest file first.
				// Arrays.sort on objects is stable, so entries with equal times keep the revlist,
				// CSV, backup order.
				String t1=s1.substring(5,24);
				String t2=s2.substring(5,24);
				return t2.compareTo(t1);}
			});
		}
		ArhivAdapter=new ArhivAdapter(this);
		// The footer is attached before setAdapter, as older ListView versions require footers to
		// be added first. It is removed again when the menu is hidden, so its presence follows
		// MenuVsb.
		if(ArhivLV.getFooterViewsCount()==0){ArhivLV.addFooterView(list_foother,null,false);}
		ArhivLV.setAdapter(ArhivAdapter);
		if(!MenuVsb){ArhivLV.removeFooterView(list_foother);}
		
		 //нажатие
		 ArhivLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View v,int position, long id){
				 // Positions map straight to ArhivArr indices because no header view is added; the
				 // footer is added as not selectable.
				 if(!ArhivArr[0].equals("clear")){
					 v.setSelected(true);
					 ArhivLVPoz=position;
					 TextView arl_file=(TextView)v.findViewById(R.id.arl_file);
					 ArhivLVItem=arl_file.getText().toString();
					 ArhivArr_ArhivLVPoz=ArhivArr[ArhivLVPoz];
				 }
			 }
		});
		 //длинное нажатие
		ArhivLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int poz, long id) {
				if(!ArhivArr[0].equals("clear")){
					view.setSelected(true);
					ArhivLVPoz=poz;
					TextView arl_file=(TextView)view.findViewById(R.id.arl_file);
					ArhivLVItem=arl_file.getText().toString();
					ArhivArr_ArhivLVPoz=ArhivArr[ArhivLVPoz];
				}
			// Returning false leaves the long press unconsumed, so the registered context menu
			// still opens after the selection fields are set here.
			return false;
			}
		});
		
	}
	
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys scroll the list one row from the first visible position instead of changing
        // volume. Both their down and up events are consumed, while other events go through the
        // default dispatch.
        boolean stop=true;
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                switch(event.getKeyCode()){
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    	ArhivLV.setSelection(ArhivLV.getFirstVisiblePosition()-1);
                        return stop;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    	ArhivLV.setSelection(ArhivLV.getFirstVisiblePosition()+1);
                        return stop;
                 }
        }
        if(event.getAction()==KeyEvent.ACTION_UP && (event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)){stop=true;}
        else{stop=super.dispatchKeyEvent(event);}
        return stop;
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu toggles the bottom menu and Back closes the activity; both report the key as
		// handled.
		boolean stop=true;
		if(keyCode==KeyEvent.KEYCODE_MENU){ShowMenu();}
		else if(keyCode==KeyEvent.KEYCODE_BACK){finish();}
		else{stop=super.onKeyDown(keyCode, event);}
		return stop;
	}
	
	
	public void ShowMenu(){   
        // Toggles the menu, its footer and MenuVsb together, keeping the footer attached exactly
        // when the menu is visible.
        if(MenuVsb){ArhivMenu.setVisibility(View.INVISIBLE);ArhivLV.removeFooterView(list_foother);MenuVsb=false;}
        else{ArhivMenu.setVisibility(View.VISIBLE);ArhivLV.addFooterView(list_foother,null,false);MenuVsb=true;}
		//Сбрасываем положение в списке (иначе получаем зависимость от положения)
        ArhivLVPoz=-1;
	} 
	
	
	/**
	 * Asks fileutils.ImportType which kind of data the file holds and shows a confirmation for
	 * each of the five recognised kinds; any other result shows nothing. On OK, -1 goes to
	 * StartTab's handler, the matching fileutils import runs on a new thread, and a kind-specific
	 * code (1, 4, 7 or 3) is sent to the same handler after the import returns.
	 */
	public void ImportIN(String file_in){
		logutils.log("ArhivTab.ImportIN start");
		String type=fileutils.ImportType(file_in);
		
		if(type.equals("fuel")){
			final Dialog dialog=new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getResources().getString(R.string.txt_add));
			TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
			// Fuel records go to the car currently set in db, so the prompt names that car.
			d_text.setText(getResources().getString(R.string.txt_import_confirm)+" "+getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(db.GetAutoMain()));
			Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
			Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//Запускаем диалог выполнения
					StartTab.self.updateGridHandler.sendEmptyMessage(-1);
					dialog.cancel();
					// The import runs off the UI thread; the UI is touched only through the
					// handler messages sent before and after it.
					Thread thread=new Thread(){public void run(){
					    fileutils.ImportFuel(file_in,true,getApplicationContext());
					    StartTab.self.updateGridHandler.sendEmptyMessage(1);
					}};thread.start();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {dialog.cancel();}
			});
		}
		// The older fuel layout follows the same flow through ImportFuelOld and replies with the
		// same code 1.
		if(type.equals("fuel_old")){
			final Dialog dialog=new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getResources().getString(R.string.txt_add));
			TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
			d_text.setText(getResources().getString(R.string.txt_import_confirm)+" "+getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(db.GetAutoMain()));
			Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
			Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//Запускаем диалог выполнения
					StartTab.self.updateGridHandler.sendEmptyMessage(-1);
					dialog.cancel();
					Thread thread=new Thread(){public void run(){
					    fileutils.ImportFuelOld(file_in,true,getApplicationContext());
					    StartTab.self.updateGridHandler.sendEmptyMessage(1);
					}};thread.start();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {dialog.cancel();}
			});
		}
		// Service, reminder and travel imports do not name a car in the prompt, and each replies
		// with its own code.
		if(type.equals("service")){
			final Dialog dialog=new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getResources().getString(R.string.txt_add));
			TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
			d_text.setText(getResources().getString(R.string.txt_import_confirm)+" "+getResources().getString(R.string.txt_servname));
			Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
			Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//Запускаем диалог выполнения
					StartTab.self.updateGridHandler.sendEmptyMessage(-1);
					dialog.cancel();
					Thread thread=new Thread(){public void run(){
					    fileutils.ImportServ(file_in,getApplicationContext());
					    StartTab.self.updateGridHandler.sendEmptyMessage(4);
					}};thread.start();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {dialog.cancel();}
			});
		}
		if(type.equals("reminder")){
			final Dialog dialog=new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getResources().getString(R.string.txt_add));
			TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
			d_text.setText(getResources().getString(R.string.txt_import_confirm)+" "+getResources().getString(R.string.txt_reminder));
			Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
			Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//Запускаем диалог выполнения
					StartTab.self.updateGridHandler.sendEmptyMessage(-1);
					dialog.cancel();
					Thread thread=new Thread(){public void run(){
					    fileutils.ImportReminder(file_in,getApplicationContext());
					    StartTab.self.updateGridHandler.sendEmptyMessage(7);
					}};thread.start();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {dialog.cancel();}
			});
		}
		if(type.equals("travel")){
			final Dialog dialog=new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getResources().getString(R.string.txt_add));
			TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
			d_text.setText(getResources().getString(R.string.txt_import_confirm)+" "+getResources().getString(R.string.txt_travel));
			Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
			Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//Запускаем диалог выполнения
					StartTab.self.updateGridHandler.sendEmptyMessage(-1);
					dialog.cancel();
					Thread thread=new Thread(){public void run(){
					    fileutils.ImportTravel(file_in,getApplicationContext());
					    StartTab.self.updateGridHandler.sendEmptyMessage(3);
					}};thread.start();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {dialog.cancel();}
			});
		}
		logutils.log("ArhivTab.ImportIN stop");
	}
	
	
	/**
	 * item is a name relative to mPath. OK deletes the file and rebuilds the list; Cancel also
	 * rebuilds, so either way the selection is cleared.
	 */
	private void DelFile(final String item){
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_delete)+": "+item);
		Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
		Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				fileutils.DelFile(StartTab.mPath.toString()+"/"+item);
				ArhivList();
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
				ArhivList();
			}
		});
	}
	
	
	private void SendMail(String file) {
		Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.app_name)+" (v "+auto.GetAppVer(getApplicationContext())+") "+
				fileutils.GetFormattedDate(new Date(),true));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"file://"+file);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse("file://"+file));
		startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.txt_send_file)));
	}

	
	public void AutoListMenu(){
		// Picking a row makes that car current in auto and db and updates the header label. The
		// file list is not rebuilt, since ArhivList does not filter files by car.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, auto.GetAutoList(getApplicationContext()));
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.lv);
		dialog.setTitle(getResources().getString(R.string.txt_auto));
		ListView list_auto=(ListView)dialog.findViewById(R.id.lv);
		list_auto.setAdapter(adapter);
		dialog.show();
		list_auto.setTextFilterEnabled(true);
    	list_auto.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View v,int position, long id){
				auto.SetLastAuto(position);
				arhivl_auto_name.setText(getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(auto.GetLastAuto()));
				db.SetAutoMain(position,getApplicationContext());
				dialog.cancel();	
			}
		});
	}
	
	
	@Override
	protected void onStop(){
	   super.onStop();
	}
	
	
	/**
	 * After confirmation, deletes every CSV and local backup file listed in ArhivArr when OK is
	 * pressed; bkpdb entries and the "clear" sentinel match neither prefix and are skipped.
	 */
	private void DelFileAll(){
		//диалог
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(getResources().getString(R.string.txt_deleting));
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		d_text.setText(getResources().getString(R.string.txt_file_delete_all_confirm));
		Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
		Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final ArrayList<String> ArrDel = new ArrayList<String>();
				for(int i=0;i<ArhivArr.length;i++){
					// CSV names come from index 24; backup names come from between the
					// parentheses.
					if(ArhivArr[i].indexOf("csvlk")==0){ArrDel.add(ArhivArr[i].substring(24));}
					if(ArhivArr[i].indexOf("bkplk")==0){ArrDel.add(ArhivArr[i].substring(ArhivArr[i].indexOf("(")+1,ArhivArr[i].length()-1));}
				}
				if(!ArrDel.isEmpty()){
					for(int i=0;i<ArrDel.size();i++){
						fileutils.DelFile(StartTab.mPath.toString()+"/"+ArrDel.get(i));
					}
				}
				ArhivList();
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();ArhivList();
			}
		});	
	}
	
	
	private void RenameDialog(final String item){//CSV
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.rename_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_rename));
		final EditText edit_rename=(EditText)dialog.findViewById(R.id.edit_rename);
		// Pre-fills the name without its last four characters, so "fuel.csv" becomes "fuel"; the
		// new name gets ".csv" appended.
		edit_rename.setText(item.substring(0,item.length()-4));
		Button btn_ok=(Button)dialog.findViewById(R.id.rd_ok);
		Button btn_cancel=(Button)dialog.findViewById(R.id.rd_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Empty input leaves the file as it is. The list is rebuilt anyway, keeping the
				// scroll position.
				if(!edit_rename.getText().toString().equals("")){
					fileutils.RenameFile(StartTab.mPath.toString()+"/"+item, StartTab.mPath.toString()+"/"+edit_rename.getText().toString()+".csv");
				}
				dialog.cancel();
				StayListPoz();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
			}
		});		
	}	
	
	
	private void RenameDialogBkpLk(final String item){//bkpLk
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.rename_dialog);
		dialog.setTitle(getResources().getString(R.string.txt_rename));
		final EditText edit_rename=(EditText)dialog.findViewById(R.id.edit_rename);
		// item is the row label. Taking the text after "(" up to seven characters before the end
		// drops ".afbkp)", so "label (x.afbkp)" pre-fills "x".
		edit_rename.setText(item.substring(item.indexOf("(")+1,item.length()-7));
		Button btn_ok=(Button)dialog.findViewById(R.id.rd_ok);
		Button btn_cancel=(Button)dialog.findViewById(R.id.rd_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!edit_rename.getText().toString().equals("")){
					// The old path uses the parenthesized name; the new one gets ".afbkp"
					// appended.
					fileutils.RenameFile(StartTab.mPath.toString()+"/"+item.substring(item.indexOf("(")+1,item.length()-1), StartTab.mPath.toString()+"/"+edit_rename.getText().toString()+".afbkp");
				}
				dialog.cancel();
				StayListPoz();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
			}
		});		
	}
	
	
	/**
	 * Rebuilds the list but keeps the scroll position, by remembering the first visible row before
	 * ArhivList and selecting it again after.
	 */
	private void StayListPoz(){
		int poz=ArhivLV.getFirstVisiblePosition();
		ArhivList();
		ArhivLV.setSelection(poz);
	}
	
	
	/**
	 * Confirmation for a restore that unpacks zipfile into path on OK. When delzip is true, the
	 * archive is deleted after a successful unpack or on Cancel; if the unpack throws, it stays.
	 * html chooses between rendering mess as HTML and as plain text; the callers here pass false.
	 */
	private void InfoDialogRestore(final String titl,final String mess,boolean html,final File zipfile,final String path,final Boolean delzip){
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(titl);
		TextView d_text=(TextView)dialog.findViewById(R.id.d_text);
		if(html){d_text.setText(Html.fromHtml(mess));}
		else{d_text.setText(mess);}
		Button btn_ok=(Button)dialog.findViewById(R.id.d_ok);
		Button btn_cancel=(Button)dialog.findViewById(R.id.d_cancel);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					// The archive is unpacked into the app's shared_prefs folder. The app is then
					// relaunched with CLEAR_TOP and NEW_TASK and the process ended, as Pref does, so
					// the restored settings are read afresh and no in-memory values are committed
					// over them. If unzip throws, the relaunch is skipped and an error is shown.
					fileutils.unzip(zipfile.getAbsolutePath(),path);
					if(delzip){fileutils.DelFile(zipfile.getAbsolutePath());}
					Intent i=getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					System.exit(0);
				} catch (IOException e) {fileutils.InfoDialog(ArhivTab.this,getResources().getString(R.string.error),zipfile.getAbsolutePath(),false);}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
				if(delzip){fileutils.DelFile(zipfile.getAbsolutePath());}
			}
		});
	}

	
	//Адаптер списка
	public class ArhivAdapter extends BaseAdapter {
	    /**
	     * Reads the outer ArhivArr directly, so ArhivList creates and sets a new adapter after
	     * each rebuild. getItem and getItemId just return the position.
	     */
	    private LayoutInflater mLayoutInflater;
	    public ArhivAdapter(Context ctx) {
	        mLayoutInflater = LayoutInflater.from(ctx);
	    }
	    
	    @Override
	    public int getCount() {
	        return (ArhivArr.length);
	    }
	    @Override
	    public Object getItem(int position) {
	        return (position);
	    }
	    @Override
	    public long getItemId(int position) {
	        return (position);
	    }
	    public String getString(int position){
	        return (ArhivArr[position]);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The sentinel row is inflated fresh from clear_list every time rather than reusing
	        // convertView.
	        if(ArhivArr[position].equals("clear")){
	        	convertView=mLayoutInflater.inflate(R.layout.clear_list, null);
	        }
	        else{
	            //View creation by inflater
	            if(convertView==null){convertView=mLayoutInflater.inflate(R.layout.arhiv_list, null);}
	            TextView arl_file=(TextView)convertView.findViewById(R.id.arl_file);
	            TextView arl_other=(TextView)convertView.findViewById(R.id.arl_other);
	            // bkpdb rows show a fixed label plus a suffix in parentheses; other rows show the
	            // text from index 24.
	            if(ArhivArr[position].indexOf("bkpdb")==0){arl_file.setText(getResources().getString(R.string.txt_dbox_list)+" (Dropbox)");}
	            else{arl_file.setText(ArhivArr[position].substring(24));}
	            //проверим дату
	            Date lastModDate = null;
				try {lastModDate=sdf.parse(ArhivArr[position].substring(5, 24));} catch (ParseException e) {}
	            // Whole days between the file's time and now, on UTC day boundaries as in
	            // DelFileAgo. A difference of 2 shows the formatted date, " - 2 " and txt_dayago.
	            long d1 = lastModDate.getTime()/DateUtils.DAY_IN_MILLIS; //получим количество дней
				long d2 = new Date().getTime()/DateUtils.DAY_IN_MILLIS;
				Integer dd=(int)(d2-d1);
				try{arl_other.setText(fileutils.GetFormattedDate(sdf.parse(ArhivArr[position].substring(5, 24)),true)+
						" - "+dd.toString()+" "+getResources().getString(R.string.txt_dayago));} 
				catch(Resources.NotFoundException e){}
				catch(ParseException e){}
	        }
	    
	    return(convertView);
	    }
	    
	}

}
