package ru.ixvevik.autofuel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.osmdroid.util.GeoPoint;

/**
 * Static helpers. The export and import methods share one format: rows separated by ';' and ended
 * by "\r\n", with a first line "#type" that ImportType reads.
 */
public class fileutils {
	
	/**
	 * Копирование файлов
	 * @param srFile
	 * @param dtFile
	 * @return
	 * 	""					- Копирование успешно
	 * 	"filenotfound"		- Файл источника не найден. Копирование не возможно
	 * 	"Exception: " <e>	- Возвращает исключение
	 */
	public static String CopyFile(String srFile, String dtFile){
        String result;
        try{
        	result = "";
            File f1 = new File(srFile);
            File f2 = new File(dtFile);
            f2.getParentFile().mkdirs();
            // FileNotFoundException from either stream gives "filenotfound", so an unwritable
            // target reads the same as a missing source.
            InputStream in = new FileInputStream(f1);

            //For Overwrite the file.
            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file. It never returns 0 with a non-empty buffer, so >0
            // stops only at the end.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    	catch(FileNotFoundException ex){
            result = "filenotfound";
        }
        catch(IOException e){
        	
        	result = "Exception: " + e.getMessage().toString();
        }
        return result;
    }
	
	/**
	 * Удаление файла
	 * @param filepath - Полный путь к файлу.
	 */
	public static void DelFile(String filepath){
		File file = new File(filepath);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Удаление каталога с подкаталоками и файлами
	 * @param path
	 */
	public static boolean DeleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      // listFiles returns null for a plain file or an unreadable directory. In that case the
	      // method returns true without deleting the path.
	      if (files == null) {
	          return true;
	      }
	      for(int i=0; i<files.length; i++) {
	           if(files[i].isDirectory()) {
	               // Subdirectories are emptied first because File.delete fails on a non-empty
	               // directory. Results of the inner deletes are ignored, so the return value
	               // reflects only path itself.
	               DeleteDirectory(files[i]);
	           }
	           else {
	               files[i].delete();
	           }
	      }
	    }
	    // A path that does not exist gives false.
	    return( path.delete() );
	}

	/**
	 * Определение размера каталога.
	 * @param dir - каталог
	 * @return - возвращает размер каталога в байтах
	 */
    public static Double DirSize(File dir){
    	Long result = 0L;
    	if(dir.exists()){
    		// An explicit stack is used instead of recursion, so deep trees do not grow the call
    		// stack. A missing dir gives 0.
    		Stack<File> dirlist= new Stack<File>();
    		dirlist.clear();
    		dirlist.push(dir);
    		while(!dirlist.isEmpty()){
    			File dirCurrent=dirlist.pop();
    			File[] fileList=dirCurrent.listFiles();
    			if(fileList==null) continue;
    			for(int i=0; i<fileList.length;i++)
    				if(fileList[i].isDirectory()) dirlist.push(fileList[i]);
    				else result += fileList[i].length();
    			
    		}
    	}
    	// Sizes are summed in a Long. The Double stays exact below 2^53 bytes.
    	return Double.valueOf(result);
    }
    
    /**
     * Определение свободного места на карте.
     * @return
     */
    public static Double getSDSpace() {
    	// -1 is returned when StatFs fails.
    	long SDCardSize = -1;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The cast comes before the multiply. 1,000,000 blocks × 4096 bytes = 4,096,000,000,
            // which is past the int range.
            SDCardSize = stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Double.valueOf(SDCardSize);
    }
    
    /**
     * Переименование файла
     * @param filepath - Полный путь к файлу.
     * @param file_ren - Новое имя файла
     */
    public static void RenameFile(String filepath, String file_ren){
    	// file_ren is a path, not a bare name. A relative path resolves against the process
    	// working directory. The renameTo result is ignored.
    	File dest = new File(file_ren);
    	File file = new File(filepath);
		if(file.exists()){
			file.renameTo(dest);
		}
    }
    
    /**
     * функция определения даты (контроль ввода данных)
     * @param value - строка с датой. формат должен быть ДД.ММ.ГГГГ Например: 20.12.2011
     * @return false - ошибка ввода даты, true - дата введена верно
     */
    public static Boolean isDate(String value){
    	// Day must be 01–31, month 01–12 and year 1000–2999. Days are not checked per month, so a
    	// 31st of February passes.
    	return value.matches("([0][1-9]|[12][0-9]|[3][01])[.]([0][1-9]|[1][012])[.][12][0-9][0-9][0-9]");
    }
    
    /**
     * функция определения даты сокращенной до дня месяца и года в двухзначном формате(контроль ввода данных)
     * @param value - строка с датой. формат должен быть ДД.ММ.ГГ Например: 20.12.11
     * @return false - ошибка ввода даты, true - дата введена верно
     */
    public static Boolean isDateS(String value){
    	// Any two digits are accepted as the year.
    	return value.matches("([0][1-9]|[12][0-9]|[3][01])[.]([0][1-9]|[1][012])[.][0-9][0-9]");
    }
    
    /**
     * Получить день из строки даты
     * @param value - строка с датой. формат должен быть ДД.ММ.ГГГГ  Например: 20.12.2011
     * @return - возвращает цифровое значение дня (20)
     */
    public static int DayN(String value){
    	// Fixed positions, so the text should pass isDate or isDateS first. A shorter string
    	// throws StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
    	return Integer.parseInt(value.substring(0, 2));
    }
    
    /**
     * Получить месяц из строки даты
     * @param value - строка с датой. формат должен быть ДД.ММ.ГГГГ Например: 20.12.2011
     * @return - возвращает цифровое значение месяца - 1 (в java месяца пронумерованы от 0-го) (11)
     */
    public static int MonthN(String value){
    	// "20.12.2011" gives 11, the zero-based month Calendar expects.
    	return Integer.parseInt(value.substring(3, 5)) - 1;
    }
    
    /**
     * Получить год из строки даты
     * @param value - строка с датой. формат должен быть ДД.ММ.ГГГГ  Например: 20.12.2011
     * @return - возвращает цифровое значение года (2011)
     */
    public static int YearN(String value){
    	// Needs at least 10 characters, the four-digit year form.
    	return Integer.parseInt(value.substring(6, 10));
    }
    
    /**
     * Получить короткий год из строки даты
     * @param value - строка с датой. формат должен быть ДД.ММ.ГГ  Например: 20.12.11
     * @return - возвращает цифровое значение года (11)
     */
    public static int YearNS(String value){
		// "20.12.11" gives 11 with no century added.
		return Integer.parseInt(value.substring(6, 8));
    }

    /**
     * Удаление лишних знаков (.00) или (,00)
     * @param str - строка
     * @param cleardec - очистка от незначащих нулей
     * @return
     */
    public static String clear2count(String str, Boolean cleardec){
    	String result = str; 
    	
    	//контроль на е-   
    	if(str.indexOf("e")<0 & str.indexOf("E")<0){
    		//если есть разделитель точка то разбираем на две под строки
	    	if(str.indexOf(".")>=0){
	    		// With cleardec, every character from the first '.' on is dropped, so "12345.7"
	    		// becomes "12345". With false the string is only trimmed. Text containing 'e' or
	    		// 'E', such as "1.0E7", is returned unchanged because cutting it would change the
	    		// value.
	    		if(cleardec){
	    			result = result.substring(0, str.indexOf("."));
	    		}
	    	}
	    	//если есть разделитель запятая то разбираем на две под строки
	    	if(str.indexOf(",")>=0){
	    		if(cleardec){
	    			result = result.substring(0, str.indexOf(","));
	    		}
	    	}
    	}
    	return result.trim();
    }
    
    /**
     * Удаление лишних знаков (.00) или (,00)
     * @param str - строка
     * @param countdec - сколько знаков после запятой выводить
     * @return
     */
    public static String clear2count(String str, int countdec){
    	String result = str; 
    	logutils.log("fileutils.clear2count str:"+result);
    	//контроль на е-   
    	if(str.indexOf("e")<0 & str.indexOf("E")<0){
    		//если есть разделитель точка то разбираем на две под строки
	    	if(str.indexOf(".")>=0){
	    		// Keeps countdec characters after '.', so "12.34567" with 2 becomes "12.34".
	    		// Shorter tails are left alone, and countdec <= 0 skips the cut.
	    		if(countdec>0){
	    			if(str.length()>str.indexOf(".")+countdec+1){
	    				result = str.substring(0, str.indexOf(".")+countdec+1);
	    			}
	    		}
	    		// Only a tail of exactly "0" or "00" is removed: "12.00" gives "12", while "12.10"
	    		// and "12.000" stay as they are.
	    		if(result.substring(result.indexOf(".")+1).equals("00") | result.substring(result.indexOf(".")+1).equals("0")){
	    			result = result.substring(0, str.indexOf("."));
	    		}
	    	}
	    	//если есть разделитель запятая то разбираем на две под строки
	    	if(str.indexOf(",")>=0){
	    		if(countdec>0){
	    			if(str.length()>str.indexOf(",")+countdec+1){
	    				result = str.substring(0, str.indexOf(",")+countdec+1);
	    			}
	    		}
	    		if(result.substring(result.indexOf(",")+1).equals("00") | result.substring(result.indexOf(",")+1).equals("0")){
	    			result = result.substring(0, str.indexOf(","));
	    		}
	    	}
    	}
    	logutils.log("fileutils.clear2count result:"+result.trim());
    	return result.trim();
    }
    
    /**
     * Удаление лишних знаков (.0) или (,0)
     * @param str - строка
     * @return
     */
    public static String clear2count(String str){
    	String result = str; 
    	
    	//контроль на е-   
    	if(str.indexOf("e")<0 & str.indexOf("E")<0){
    		//если есть разделитель точка то разбираем на две под строки
	    	if(str.indexOf(".")>=0){
	    		// Only an exact single "0" tail is removed, the form Float and Double toString
	    		// give for whole values: "35.0" gives "35", while "35.50" is unchanged.
	    		if(result.substring(result.indexOf(".")+1).equals("0")){
	    			result = result.substring(0, str.indexOf("."));
	    		}
	    	}
	    	//если есть разделитель запятая то разбираем на две под строки
	    	if(str.indexOf(",")>=0){
	    		if(result.substring(result.indexOf(",")+1).equals("0")){
	    			result = result.substring(0, str.indexOf(","));
	    		}
	    	}	
    	}
    	
    	return result.trim();
    }
    
    /** 
     * Creates a zip file at the specified path with the contents 
     * of the specified files. 
     * @param files - массив файлов входящих в архив
     * @param zipFile - путь к создаваемому архиву. Например: "/sdcard/zips/abc.zip"
     * @throws IOException 
     */
    public static void zip(String[] files, String zipFile) throws IOException { 
    	final int BUFFER = 1024; 
    	BufferedInputStream origin = null; 
    	ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile))); 
    	try { 
    		byte data[] = new byte[BUFFER]; 
    		for (int i = 0; i < files.length; i++) { 
    			// A missing input throws FileNotFoundException out of the method. The finally
    			// block still closes the archive, leaving the entries written so far.
    			FileInputStream fi = new FileInputStream(files[i]); 
    			origin = new BufferedInputStream(fi, BUFFER); 
    			try { 
    				// Entries are flat and named by the text after the last '/'. Two inputs with
    				// the same file name make putNextEntry throw ZipException.
    				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1)); 
    				out.putNextEntry(entry); 
    				int count; 
    				while ((count = origin.read(data, 0, BUFFER)) != -1) { 
    					out.write(data, 0, count); 
    				} 
    			} finally { 
    				origin.close(); 
    			} 
    		} 
    	} finally { 
    		out.close(); 
    	} 
    }
    
    /**
     * Распоковка архива
     * @param zipFile - путь к архиву, например: "/sdcard/zips/abc.zip"
     * @param location - путь к папке, где надо распаковать файлы
     * @throws IOException
     */
    public static void unzip(String zipFile, String location) throws IOException {
    	// Every failure, including a missing archive, ends extraction with an IOException.
    	// Entries already extracted are left in place.
    	try { 
    		File f = new File(location); 
    		if(!f.isDirectory()) { 
    			f.mkdirs(); 
    		} 
    		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile),1024)); 
    			try { 
        			ZipEntry ze = null; 
        			while ((ze = zin.getNextEntry()) != null) { 
        				//пропускаем элементы, выходящие за пределы каталога распаковки
        				if (Arrays.asList(ze.getName().split("[/\\\\]")).contains("..")) {
        					continue;
        				}
   						// location is joined to the entry name with no separator, so it must end
   						// with '/'.
   						String path = location + ze.getName(); 
    			        if(ze.isDirectory()) { 
    			        	File unzipFile = new File(path); 
    			        	if(!unzipFile.isDirectory()) { 
    			        		unzipFile.mkdirs(); 
       					} 
    	    		} 
        			else { 
        				// The parent directory must already exist, created by an earlier directory
        				// entry or by location itself. An existing file is overwritten, not
        				// appended to.
        				BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(path, false),1024); 
       					try { 
    			        	int size=1024; 
    			    		byte[] buffer = new byte[size]; 
        					while ( (size = zin.read(buffer, 0, buffer.length)) != -1 ) { 
            					fout.write(buffer, 0, size); 
        					} 
						    zin.closeEntry(); 
				    	} 
        				finally { 
						    fout.flush(); 
						    fout.close(); 
					    } 
				    } 
    			} 
				} 
				finally { 
					zin.close(); 
				} 
    	} 
    	catch (Exception e) { 
    		throw new IOException(e);
    	} 
    }
    
    /**
     * @param filename - Полный путь к файлу, в который будет сделана выгрузка
     * @param context - контекст запроса
     */
    public static void ExportTravelToFile(String filename, Context context){
    	if(travel.GetCount()>=0){
    		String txt = "";
    		Integer i = 0;
    		
    		// ImportType reads this first line to choose the importer.
    		txt+="#travel"+"\r\n"; //строка сигнатуры для файла

    		// The blank cells after the start, end and consumption titles make each of those
    		// titles span three columns, matching the data rows.
    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_travel)+";"+
    			context.getResources().getString(R.string.txt_auto)+";"+
    			context.getResources().getString(R.string.txt_start)+";"+" "+";"+" "+";"+
    			context.getResources().getString(R.string.txt_end)+";"+" "+";"+" "+";"+
    			context.getResources().getString(R.string.txt_rashod)+";"+" "+";"+" "+";"+"\r\n";
    		for(i=0;travel.GetCount()+1>i;i++){
    			Float[] rashod = travel.GetRashod(i);
        		txt+=i.toString() + ";"+
					 travel.GetTrName(i)+";"+
					 travel.GetTrAutoName(i)+";"+
					 travel.GetTrAutoStart(i).toString()+";"+
					 clear2count(travel.GetTrAutoStartProbeg(i).toString(),true)+";"+
					 travel.GetTrAutoStartDate(i)+";"+
					 travel.GetTrAutoEnd(i).toString()+";"+
					 clear2count(travel.GetTrAutoEndProbeg(i).toString(),true)+";"+
					 travel.GetTrAutoEndDate(i)+";"+
					 clear2count(rashod[0].toString().replace(".", ","))+";"+
					 clear2count(rashod[1].toString().replace(".", ","))+";"+
					 clear2count(rashod[2].toString().replace(".", ","))+";"+
					 "\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");
    		
    		// The text was written to the private files directory by saveFile, copied to filename,
    		// and the temporary copy deleted. A failed copy turns the message into an error.
    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			// The message has what = -2 and the text as obj. StartTab.self must be set before
			// any export runs.
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }
    /**
     * экспорт в файл поездок из выборки (IDtravels)
     * @param IDtravels
     * @param filename
     * @param context
     */
    public static void ExportTravelToFile(ArrayList<Integer> IDtravels, String filename, Context context){
    	if(travel.GetCount()>=0){
    		String txt = "";
    		Integer i = 0;
    		Integer ii = 0;
    		
    		txt+="#travel"+"\r\n"; //строка сигнатуры для файла

    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_travel)+";"+
    			context.getResources().getString(R.string.txt_auto)+";"+
    			context.getResources().getString(R.string.txt_start)+";"+" "+";"+" "+";"+
    			context.getResources().getString(R.string.txt_end)+";"+" "+";"+" "+";"+
    			context.getResources().getString(R.string.txt_rashod)+";"+" "+";"+" "+";"+"\r\n";
    		for(ii=0;IDtravels.size()>ii;ii++){
    			i = IDtravels.get(ii);
    			Float[] rashod = travel.GetRashod(i);
        		// The first column is the position in IDtravels, not the record index. Importers
        		// discard this column.
        		txt+=ii.toString() + ";"+
					 travel.GetTrName(i)+";"+
					 travel.GetTrAutoName(i)+";"+
					 travel.GetTrAutoStart(i).toString()+";"+
					 clear2count(travel.GetTrAutoStartProbeg(i).toString(),true)+";"+
					 travel.GetTrAutoStartDate(i)+";"+
					 travel.GetTrAutoEnd(i).toString()+";"+
					 clear2count(travel.GetTrAutoEndProbeg(i).toString(),true)+";"+
					 travel.GetTrAutoEndDate(i)+";"+
					 clear2count(rashod[0].toString().replace(".", ","))+";"+
					 clear2count(rashod[1].toString().replace(".", ","))+";"+
					 clear2count(rashod[2].toString().replace(".", ","))+";"+
					 "\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");

    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }

    /**
     * экспорт в файл всех напоминаний
     * @param filename
     * @param context
     */
    public static void ExportReminderToFile(String filename, Context context){
    	if(reminder.GetCount()>=0){
    		String txt = "";
    		Integer i = 0;
    		
    		txt+="#reminder"+"\r\n"; //строка сигнатуры для файла

    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_reminder)+";"+
    			context.getResources().getString(R.string.txt_auto)+";"+
    			context.getResources().getString(R.string.txt_probeg)+";"+
    			context.getResources().getString(R.string.txt_date)+";"+
    			context.getResources().getString(R.string.txt_napom_za)+";"+" "+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+"\r\n";
    		for(i=0;reminder.GetCount()+1>i;i++){    			
        		txt+=i.toString() + ";"+
					reminder.GetRemName(i)+";"+
					reminder.GetRemAuto(i)+";"+
					clear2count(reminder.GetRemProbeg(i).toString(),true)+";"+
					reminder.GetRemDate(i)+";"+
					clear2count(reminder.GetRemPeriod(i).toString(),true)+";"+
					reminder.GetRemCbProbeg(i).toString()+";"+
					clear2count(reminder.GetRemPeriodDate(i).toString(),true)+";"+
					reminder.GetRemCbDate(i).toString()+";"+
					reminder.GetRemLat(i).toString()+";"+
					reminder.GetRemLon(i).toString()+";"+
					reminder.GetRemAdr(i).toString()+";"+
					"\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");
    		
    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }
    
    /**
     * выгрузка напоминаний в файл с IDreminder
     * @param IDreminder
     * @param filename
     * @param context
     */
    public static void ExportReminderToFile(ArrayList<Integer> IDreminder, String filename, Context context){
    	if(reminder.GetCount()>=0){
    		String txt = "";
    		Integer i = 0, ii = 0;
    		
    		txt+="#reminder"+"\r\n"; //строка сигнатуры для файла

    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_reminder)+";"+
    			context.getResources().getString(R.string.txt_auto)+";"+
    			context.getResources().getString(R.string.txt_probeg)+";"+
    			context.getResources().getString(R.string.txt_date)+";"+
    			context.getResources().getString(R.string.txt_napom_za)+";"+" "+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+"\r\n";
    		for(ii=0;IDreminder.size()>ii;ii++){ 
    			i = IDreminder.get(ii);
        		txt+=ii.toString() + ";"+
					reminder.GetRemName(i)+";"+
					reminder.GetRemAuto(i)+";"+
					clear2count(reminder.GetRemProbeg(i).toString(),true)+";"+
					reminder.GetRemDate(i)+";"+
					clear2count(reminder.GetRemPeriod(i).toString(),true)+";"+
					reminder.GetRemCbProbeg(i).toString()+";"+
					clear2count(reminder.GetRemPeriodDate(i).toString(),true)+";"+
					reminder.GetRemCbDate(i).toString()+";"+
					reminder.GetRemLat(i).toString()+";"+
					reminder.GetRemLon(i).toString()+";"+
					reminder.GetRemAdr(i).toString()+";"+
					"\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");
    		
    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }
    
    /**
     * Выгрузка всех сервисных мероприятий
     * @param filename
     * @param context
     */
    public static void ExportServToFile(String filename, Context context){
    	if(serv.GetCount()>=0){
    		String txt = "";
    		Integer i = 0;
    		
    		txt+="#service"+"\r\n"; //строка сигнатуры для файла

    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_servname)+";"+
    			context.getResources().getString(R.string.txt_auto)+";"+
    			context.getResources().getString(R.string.txt_probeg)+";"+
    			context.getResources().getString(R.string.txt_date)+";"+
    			context.getResources().getString(R.string.txt_serv_active)+";"+
    			context.getResources().getString(R.string.txt_sum)+";"+
    			context.getResources().getString(R.string.txt_comment)+";"+" "+";"+" "+";"+" "+";"+"\r\n";
    		for(i=0;serv.GetCount()+1>i;i++){    			
        		// A ';' inside the comment is written as "<semicolon>" so the row keeps its column
        		// count. ImportServ reverses this.
        		txt+=i.toString() + ";"+ //№
					serv.GetServName(i)+";"+ //Услуга
					serv.GetServAuto(i)+";"+ //Авто 
					clear2count(serv.GetServProbeg(i).toString(),true)+";"+ //Пробег
					serv.GetServDate(i)+";"+ //Дата
					serv.GetServActive(i).toString()+";"+ //Активность
					clear2count(serv.GetServSum(i).toString().replace(".", ","))+";"+ //сумма
					serv.GetServComment(i).replace(";", "<semicolon>")+";"+ //комментарий
					serv.GetServLat(i).toString()+";"+ //Широта
					serv.GetServLon(i).toString()+";"+ //долгота
					serv.GetServAdr(i)+";"+ //адрес
					"\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");
    		
    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }
    
    /**
     * выгрузка сервисов из списка сервисов во временный файл
     * @param IDserv список ID записей сервисов
     * @param filename - имя файла для выгрузки
     * @param context
     */
    public static void ExportServToFile(ArrayList<Integer> IDserv, String filename, Context context){
    	if(serv.GetCount()>=0){
    		String txt = "";
    		Integer i = 0, ii = 0;
    		
    		txt+="#service"+"\r\n"; //строка сигнатуры для файла

    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_servname)+";"+
    			context.getResources().getString(R.string.txt_auto)+";"+
    			context.getResources().getString(R.string.txt_probeg)+";"+
    			context.getResources().getString(R.string.txt_date)+";"+
    			context.getResources().getString(R.string.txt_serv_active)+";"+
    			context.getResources().getString(R.string.txt_sum)+";"+
    			context.getResources().getString(R.string.txt_comment)+";"+" "+";"+" "+";"+" "+";"+"\r\n";
    		for(ii=0;IDserv.size()>ii;ii++){
    			i = IDserv.get(ii);
        		txt+=ii.toString() + ";"+ //строка номера
					serv.GetServName(i)+";"+ //Услуга
					serv.GetServAuto(i)+";"+ //Авто 
					clear2count(serv.GetServProbeg(i).toString(),true)+";"+ //пробег
					serv.GetServDate(i)+";"+ //дата
					serv.GetServActive(i).toString()+";"+ //Активность
					clear2count(serv.GetServSum(i).toString().replace(".", ","))+";"+ //сумма
					serv.GetServComment(i).replace(";", "<semicolon>")+";"+ //комментарий
					serv.GetServLat(i).toString()+";"+ //широта
					serv.GetServLon(i).toString()+";"+ //долгота
					serv.GetServAdr(i)+";"+ //адрес
					"\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");
    		
    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }
    
    /**
     * @param filename - Полный путь к файлу, в который будет сделана выгрузка
     * @param context - контекст запроса
     */
    public static void ExportFuelToFile(String filename, Context context){
    	if(db.GetCount()>=0){
    		Boolean pref_mpg = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_mpg", false);
    		String txt = "";
    		Integer i = 0;
    		
    		txt+="#fuel"+"\r\n"; //строка сигнатуры для файла

    		txt+="#"+";"+
    			context.getResources().getString(R.string.txt_date)+";"+
    			context.getResources().getString(R.string.txt_probeg)+";"+
    			context.getResources().getString(R.string.txt_zapr)+";"+
    			context.getResources().getString(R.string.txt_sum)+";"+
    			context.getResources().getString(R.string.txt_pokaz)+";"+
    			context.getResources().getString(R.string.txt_cena)+";"+
    			context.getResources().getString(R.string.txt_rashod)+";"+" "+";"+
    			context.getResources().getString(R.string.txt_comment)+";"+
    			"first"+";"+
    			" "+";"+
    			" "+";"+
    			" "+";"+"\r\n";
    		// GetCount() is the last index, so the loop runs from 0 to GetCount() inclusive. The
    		// >=0 test above skips the export entirely when there are no records.
    		for(i=0;db.GetCount()+1>i;i++){
    			Float[] fuel = db.GetFuel(i);
    			Float temp;
    			if(pref_mpg){
    				// With pref_mpg the consumption column takes fuel[7] instead of fuel[5]. The
    				// file has no marker saying which of the two was written.
    				temp = fuel[7];
    			}else{
    				temp = fuel[5];
    			}
        		txt+=i.toString() + ";"+
    				db.GetDate(i)+";"+ //Дата
    				clear2count(fuel[0].toString(),true)+";"+ //Пробег
    				clear2count(fuel[1].toString().replace(".", ","))+";"+ //Запр-но литров
    				clear2count(fuel[2].toString().replace(".", ","))+";"+ //Сумма
    				clear2count(fuel[4].toString().replace(".", ","))+";"+ //Показание спидометра
    				clear2count(fuel[3].toString().replace(".", ","))+";"+ //Цена
    				clear2count(temp.toString().replace(".", ","))+";"+ //Ср. расходы
    				clear2count(fuel[6].toString().replace(".", ","))+";"+ //Доп. расходы
    				db.GetComment(i).replace(";", "<semicolon>")+";"+
    				db.GetFirst(i).toString()+";"+ //Первая запись (не расчитывать)
    				db.GetLat(i).toString()+";"+ //Широта
    				db.GetLon(i).toString()+";"+ //долгота
    				db.GetAdr(i)+";"+ //адрес
					"\r\n";
        	}
    		
    		//сохраняем во временном текстовом файле
    		saveFile(txt, "AutoFuelDB.csv",context);
    		
    		//пишем на сд из временного текстового файла во временном каталоге в файл на сд в нужном расположении
    		String copy_err=CopyFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv",filename);
    		
    		//удаление временного текстового файла во временном каталоге
    		DelFile("/data/data/"+context.getPackageName()+"/files/AutoFuelDB.csv");
    		
    		String txt_err = context.getResources().getString(R.string.txt_save_file)+"\n"+filename;
    		if(!copy_err.equals("")) txt_err = context.getResources().getString(R.string.error)+"\n"+filename;
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-2, txt_err);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
    	}
    }
    
    /**
     * Сохранение во временном текстовом файле
     * @param txt - значение которое надо записать в файл
     * @param filename - имя файла (временный файл прилоложения) - без учета полного пути как для всех остальных файлов
     * @param context - контекст вызова
     */
    private static void saveFile(String txt, String filename, Context context) {
        try {
        	// MODE_PRIVATE replaces any earlier content. The file lands in the app files
        	// directory, which callers address as /data/data/<package>/files. A failed write
        	// removes the file, so the following CopyFile returns "filenotfound".
        	OutputStreamWriter outStream =
                    new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
        	outStream.write(txt);
            outStream.close();
        } catch (Throwable t) {
        	context.deleteFile(filename);
        }
    }

    /**
     * Импорт файла с поездками
     * @param filename - полный путь к файлу
     * @param context - контекст вызова
     * 
     * формат файла следующий:
     * ... строки принадлежат следующей записи
     * ;наименование поездки;авто;автозаправка старт(кол-во раз ранее);пробег на старте;дата старт;автозаправка финиш(кол-во раз ранее);пробег конечный;дата финиш;расход;ср. раходы по пробегу;ср. расходы по дням;
     */
    public static void ImportTravel(String filename, Context context){
    	Integer count = travel.GetCount();
    	String line = "";
    	String line_temp = "";
    	String name = "";
    	String auto = "";
    	Integer start_ = 0;
    	Float probeg_start = 0.0F;
    	String date_start = "";
    	Integer end_ = 0;
    	Float probeg_end = 0.0F;
    	String date_end = "";
    	Float rashod_l = 0.0F;
    	Float rashod_d = 0.0F;
    	Float rashod_c = 0.0F;
    	
    	//открываем файл
    	File file = new File(filename);
    	try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				//Первая строка сигнатуры файла отбрасывается
				logutils.log("fileutils.ImportTravel readline:"+line);
			    if(line.indexOf("#")!=0 & line.indexOf(";")>0){
			    	count++;
			    	//отбрасываем первый столбик (номер записи), разделитель ;
			    	line = line.substring(line.indexOf(";")+1);
	
		    		line_temp = line.substring(0, line.indexOf(";"));
		    		line_temp = line_temp.trim();
		    		name = line_temp;
		    		//отбрасываем 2-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
		    		line_temp = line.substring(0, line.indexOf(";")).trim();
		    		auto = line_temp;
		    		//отбрасываем 3-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			// Start and end must be whole numbers. Integer.parseInt rejects "3.0", even
	    			// after ',' has become '.'.
	    			start_ = Integer.parseInt(line_temp.replace(",", "."));
	    			//отбрасываем 4-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			probeg_start = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 5-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			date_start = line_temp;
	    			//отбрасываем 6-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			end_ = Integer.parseInt(line_temp.replace(",", "."));
	    			//отбрасываем 7-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			probeg_end = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 8-й столбик
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			date_end = line_temp;
	    			//отбрасываем 9-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			rashod_l = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 10-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			rashod_d = Float.parseFloat(line_temp.replace(",", "."));
	    			//11-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			// The last cell may or may not end with ';'.
	    			if(line.indexOf(";")<0){
	    				line_temp = line;
	    			}else{
		    			line_temp = line.substring(0, line.indexOf(";"));
	    			}
	    			line_temp = line_temp.trim();
	    			rashod_c = Float.parseFloat(line_temp.replace(",", "."));
			    	
			    	travel.SetTravel(count, name, auto, start_ , date_start, probeg_start, end_, date_end, probeg_end);
			    	travel.SetRashod(count, rashod_l, rashod_d, rashod_c);
			    }
			}
			br.close();
			
			//обновляем счетчик
	    	travel.SetCount(count);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    }
    
    /**
     * Импорт файла с напоминаниями
     * @param filename - полный путь к файлу
     * @param context - контекст вызова
     * 
     * формат файла следующий:
     * ... строки принадлежат следующей записи
     * №;наименование напоминания;авто;при пробеге;при дате;напомнить за X км;настройка пробега;напомнить за X дней;настройка даты; широта; долгота; адрес;
     */
    public static void ImportReminder(String filename, Context context){
    	Integer count = reminder.GetCount();    	
    	String line = "";
    	String line_temp = "";
    	String name = "";
    	String auto = "";
    	Float probeg = 0F;
    	String date_ = "";
    	Float period = 0F;
    	Float period_date = 0F;
    	Boolean cb_probeg = false;
    	Boolean cb_date = false;
    	String lat = "0,0";
    	String lon = "0,0";
    	String adr = "";
    	
    	//открываем файл
    	File file = new File(filename);
    	try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				//Первая строка сигнатуры файла отбрасывается
				logutils.log("fileutils.ImportReminder readline:"+line);
			    if(line.indexOf("#")!=0 & line.indexOf(";")>0){
			    	count++;
			    	//отбрасываем первый столбик (номер записи), разделитель ;
			    	line = line.substring(line.indexOf(";")+1);
	
			    	line_temp = line.substring(0, line.indexOf(";")).trim();
		    		name = line_temp;
		    		//отбрасываем 2-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
		    		line_temp = line.substring(0, line.indexOf(";")).trim();
		    		auto = line_temp;
		    		//отбрасываем 3-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			probeg = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 4-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			date_ = line_temp;
	    			//отбрасываем 5-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			period = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 6-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			// Boolean.parseBoolean gives true only for "true" in any case. Every other
	    			// text gives false.
	    			cb_probeg = Boolean.parseBoolean(line_temp);
	    			//отбрасываем 7-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			period_date = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 8-й столбик
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			cb_date = Boolean.parseBoolean(line_temp);
	    			//отбрасываем 9-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			// Latitude and longitude are kept as text, not parsed.
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			lat = line_temp;
	    			//отбрасываем 10-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			lon = line_temp;
	    			//отбрасываем 11-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			if(line.indexOf(";")<0){
	    				line_temp = line;
	    			}else{
		    			line_temp = line.substring(0, line.indexOf(";"));
	    			}
	    			line_temp = line_temp.trim();
	    			adr = line_temp;
			    	reminder.SetRem(count, auto, name, probeg, date_, period, period_date, cb_probeg, cb_date, lat, lon, adr);
			    }
			}
			br.close();
			
			//обновляем счетчик
	    	reminder.SetCount(count);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    }
    
    /**
     * Импорт файла с сервисными работами
     * @param filename - полный путь к файлу
     * @param context - контекст вызова
     * 
     * формат файла следующий:
     * ... строки принадлежат следующей записи
     * № ;Наименование работы;автомобиль;пробег;дата;активность;сумма;комментарий; широта; долгота; адрес;
     */
    public static void ImportServ(String filename, Context context){
    	Integer count = serv.GetCount();
    	String line = "";
    	String line_temp = "";
    	String name = "";
    	String auto = "";
    	Float probeg = 0F;
    	String date_ = "";
    	Boolean active = false;
    	Float sum = 0F;
    	String comment = "";
    	Double lat = 0.0;
    	Double lon = 0.0;
    	String adr = "";
    	
    	//открываем файл
    	File file = new File(filename);
    	try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				//Первая строка сигнатуры файла отбрасывается
				logutils.log("fileutils.ImportServ readline:"+line);
			    if(line.indexOf("#")!=0 & line.indexOf(";")>0){
			    	count++;
			    	//отбрасываем первый столбик (номер записи), разделитель ;
			    	line = line.substring(line.indexOf(";")+1);
	
			    	line_temp = line.substring(0, line.indexOf(";"));
			    	line_temp = line_temp.trim();
		    		name = line_temp;
		    		//отбрасываем 2-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
		    		line_temp = line.substring(0, line.indexOf(";")).trim();
		    		auto = line_temp;
		    		//отбрасываем 3-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			probeg = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 4-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			date_ = line_temp;
	    			//отбрасываем 5-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			// Activity comes before the sum, the order ExportServToFile writes them.
	    			active = Boolean.parseBoolean(line_temp);
	    			//отбрасываем 6-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			sum = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 7-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			comment = line_temp;
	    			//отбрасываем 8-й столбик
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			lat = Double.parseDouble(line_temp.replace(",", "."));
	    			//отбрасываем 9-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			lon = Double.parseDouble(line_temp.replace(",", "."));
	    			//отбрасываем 10-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			if(line.indexOf(";")<0){
	    				line_temp = line;
	    			}else{
		    			line_temp = line.substring(0, line.indexOf(";"));
	    			}
	    			line_temp = line_temp.trim();
	    			adr = line_temp;
	    			
	    			comment = comment.replace("<semicolon>", ";");
	    			
			    	serv.SetServ(count, auto, name, probeg, date_, sum, comment, active, lat, lon, adr);
			    }
			}
			br.close();
			
			//обновляем счетчик
	    	serv.SetCount(count);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    }
    
    /**
     * Импорт файла с заправками
     * @param filename - полный путь к файлу
     * @param insert - удалить ранее существующие данные (false) или дописать(true)
     * @param context - контекст вызова
     */
    public static void ImportFuel(String filename, Boolean insert, Context context){
    	//запрашиваем последний номер авто
    	db.SetAutoMain(auto.GetLastAuto(),context) ;
    	
    	//удаляем предыдущие данные
    	Integer count;
    	// count holds the index of the last stored record, and -1 when there are none. Each
    	// accepted row increments it before storing, so appended rows start at GetCount()+1 and a
    	// fresh import starts at 0.
    	if(insert){//если добавляем к существующим
    		//то определяем последний номер
    		count = db.GetCount();
    	}else{//если перезаписываем, то 
    		//удаляем ранее существующие данные для выбранного авто
    		String PREFS_NAME = "AutoFuelDB_" + db.GetAutoMain().toString();
    		// commit() writes synchronously, so the cleared preferences file is empty before the
    		// new rows are stored.
    		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    		count = -1;
    		//назначаем последнее авто
    		db.SetAutoMain(auto.GetLastAuto(),context);
    	}
    	
    	String line = "";
    	String line_temp = "";
    	String date_ = "";
        Float probeg = 0.0F; 
        Float zaprav = 0.0F; 
        Float sum = 0.0F; 
        Float pokaz = 0.0F;
    	String comment = "";
    	Boolean first = false;
    	Double lat = 0.0;
    	Double lon = 0.0;
    	String adr = "";
    	
    	//открываем файл
    	File file = new File(filename);
    	try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				//Первая строка сигнатуры файла отбрасывается
				logutils.log("fileutils.ImportFuel readline:"+line);
			    // A row is taken only if it does not start with '#' and has ';' after its first
			    // character. This drops the "#fuel" signature and the "#;..." header, and keeps a
			    // '#' inside a comment or address.
			    if(line.indexOf("#")!=0 & line.indexOf(";")>0){
			    	count++;
			    	//отбрасываем первый столбик (номер записи), разделитель ;
			    	line = line.substring(line.indexOf(";")+1);
			    	
			    	//дата заправки
			    	line_temp = line.substring(0, line.indexOf(";")).trim();
		    		date_ = line_temp;
		    		//отбрасываем 2-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
		    		line_temp = line.substring(0, line.indexOf(";")).trim();
		    		// A malformed number throws NumberFormatException, and a row with too few
		    		// cells throws StringIndexOutOfBoundsException. Neither is caught here, so
		    		// rows stored before the failure stay but SetCount below is never reached.
		    		probeg = Float.parseFloat(line_temp.replace(",", "."));
		    		//отбрасываем 3-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			zaprav = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 4-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			sum = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 5-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			pokaz = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 6-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			
	    			//отбрасываем 7-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			
	    			//отбрасываем 8-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			
	    			//отбрасываем 9-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			// The three cells skipped just above (price, consumption, extra cost) are not
	    			// read back. db.UpdateRashod() runs once after all rows are stored.
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			comment = line_temp;
	    			//отбрасываем 10-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			first = Boolean.parseBoolean(line_temp);
	    			//11-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			// Latitude is read before longitude, the order ExportFuelToFile writes them.
	    			lat = Double.parseDouble(line_temp.replace(",", "."));
	    			//12-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			lon = Double.parseDouble(line_temp.replace(",", "."));
	    			//13-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			if(line.indexOf(";")<0){
	    				line_temp = line;
	    			}else{
		    			line_temp = line.substring(0, line.indexOf(";"));
	    			}
	    			line_temp = line_temp.trim();
	    			adr = line_temp;

	    			// "<semicolon>" is turned back into ';' only after the row has been split, so
	    			// a restored ';' cannot shift the columns.
	    			comment = comment.replace("<semicolon>", ";");
			    	
			    	db.SetFuel(count, date_, probeg, zaprav, sum, pokaz, comment, false, first, lon, lat, adr);
			    }
			}
			br.close();
			
			//обновляем счетчик
	    	db.SetCount(count);
	    	
	    	//Обновляем расходы на топливо
	    	db.UpdateRashod();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    }
    
    /**
     * Импорт файла с заправками (старый вариант формата)
     * @param filename - полный путь к файлу
     * @param insert - удалить ранее существующие данные (false) или дописать(true)
     * @param context - контекст вызова
     */
    public static void ImportFuelOld(String filename, Boolean insert, Context context){
    	//запрашиваем последний номер авто
    	db.SetAutoMain(auto.GetLastAuto(),context) ;
    	
    	//удаляем предыдущие данные
    	Integer count;
    	if(insert){//если добавляем к существующим
    		//то определяем последний номер
    		count = db.GetCount();
    	}else{//если перезаписываем, то 
    		//удаляем ранее существующие данные для выбранного авто
    		String PREFS_NAME = "AutoFuelDB_" + db.GetAutoMain().toString();
    		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    		count = -1;
    		//назначаем последнее авто
    		db.SetAutoMain(auto.GetLastAuto(),context);
    	}
    	
    	String line = "";
    	String line_temp = "";
    	String date_ = "";
        Float probeg = 0.0F; 
        Float zaprav = 0.0F; 
        Float sum = 0.0F; 
        Float pokaz = 0.0F;
    	String comment = "";
    	Boolean first = false;
    	Double lat = 0.0;
    	Double lon = 0.0;
    	
    	//открываем файл
    	File file = new File(filename);
    	try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				//Первая строка сигнатуры файла отбрасывается
				logutils.log("fileutils.ImportFuelOld readline:"+line);
			    // An old-layout first line starts with ';', so indexOf(";")>0 is false and that
			    // line is skipped like a header.
			    if(line.indexOf("#")!=0 & line.indexOf(";")>0){
			    	count++;
			    	
			    	//широта и долгота на старых файлах еще нет
			    	lat = 0.0;
			    	lon = 0.0;
			    	
			    	//отбрасываем первый столбик (номер записи), разделитель ;
			    	line = line.substring(line.indexOf(";")+1);
			    	
			    	//дата заправки
			    	line_temp = line.substring(0, line.indexOf(";")).trim();
		    		date_ = line_temp;
		    		//отбрасываем 2-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
		    		line_temp = line.substring(0, line.indexOf(";")).trim();
		    		probeg = Float.parseFloat(line_temp.replace(",", "."));
		    		//отбрасываем 3-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			zaprav = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 4-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			sum = Float.parseFloat(line_temp.replace(",", "."));
	    			//отбрасываем 5-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			
	    			//запоминаем 6-й столбик 
	    			line_temp = line.substring(0, line.indexOf(";")).trim();
	    			pokaz = Float.parseFloat(line_temp.replace(",", "."));
	    			
	    			//отбрасываем 6-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			
	    			//отбрасываем 7-й столбик 
	    			line = line.substring(line.indexOf(";")+1);

	    			//отбрасываем 8-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			
	    			//отбрасываем 9-й столбик 
	    			line = line.substring(line.indexOf(";")+1);
	    			// In the old layout the comment may be the last cell. Quotes are removed, and
	    			// "first" is optional and defaults to false.
	    			if(line.indexOf(";")<0){
		    			line_temp = line.trim();
		    			line_temp = line_temp.replace("\"", "");
		    			comment = line_temp;
		    			first = false;
	    			}else{
		    			line_temp = line.substring(0, line.indexOf(";")).trim();
		    			line_temp = line_temp.replace("\"", "");
		    			comment = line_temp;
	    			
			    		//отбрасываем 10-й столбик 
		    			line = line.substring(line.indexOf(";")+1);
		    			line_temp = line.trim();
		    			first = Boolean.parseBoolean(line_temp);
	    			}

			    	// The old layout has no coordinates or address, so 0.0, 0.0 and "-" are
			    	// stored.
			    	db.SetFuel(count, date_, probeg, zaprav, sum, pokaz, comment, false, first, lon, lat, "-");
			    }
			}
			br.close();
			
			//обновляем счетчик
	    	db.SetCount(count);
	    	
	    	//Обновляем расходы на топливо
	    	db.UpdateRashod();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    }
    
    /**
     * иссчисление формы множественного числа
     * @param chislo - число
     * @param form - формы множественного числа через запятую для чисел (1, 2-4, 5-20) -> (яблоко,яблока,яблок)
     * @return
     *   возвращаемое слово с учетом числа
     */
    public static String PluralForm(Integer chislo, String form){
    	String result = "";
    	//определяем формы соответствующие числам
        //(0, 5-20) -> товаров
        //(1) -> товар
        //(2,3,4, 22-24) -> товара
    	String s1 = form.substring(0, form.indexOf(","));
        // form needs at least two commas, otherwise substring throws.
        String s2245 = form.substring(form.indexOf(",")+1);
        String s24 = s2245.substring(0, s2245.indexOf(","));
        String s20 = s2245.substring(s2245.indexOf(",")+1);
        result = s20;
        //общий алгоритм нахождения нужной формы
        if(!s20.equals(s24)){//если формы для 2-4 и 5-20 различаются
        	// d is the last two digits, and 11–19 always take the third form. For example 12 and
        	// 112 give s20, 21 gives s1, 23 gives s24, and 25 and 0 give s20. Negative numbers
        	// fall through to the third form.
        	Integer d = chislo%100;
            Integer e = d%10;
            if(d>10 && d<20){
                //20 товаров
            	result = s20;
            }else {
                if(e>1 && e<5){
                	//2,3,4 (22,23,24...) товара
                    result = s24;
                }else {
                    if(e==1){
                        //1 (21,31,41...) товар
                    	result = s1;
                    }
                }
            }
        }else{//если одинаковые то обрабатываем одно значение
        	// When the second and third forms are equal, only exactly 1 gets the first form, so 21
        	// does not.
        	if(chislo==1){
        		result = s1;
        	}
        }
        return result;
    }
    
    /**
     * Получение информации о таблице
     * @param filename - полный путь к файлу (открываемый файл)
     * 
     * @return
     * 	null		- не удалось определить
     * 	fuel_old	- старый формат заправок
     * 	fuel		- новый формат заправок
     * 	travel		- файл поездок
     * 	reminder	- файл напоминаний
     * 	service		- файл сервисных услуг 
     */
    public static String ImportType(String filename){
    	String result = "null";
    	String line = "";
    	
    	//открываем файл
    	File file = new File(filename);
    	try{
    		//проверяем его формат
			BufferedReader br = new BufferedReader(new FileReader(file));
			// Only the first line is read here. BufferedReader.readLine strips the "\r\n" the
			// exporters write, so "#travel" gives "travel" and "#fuel" gives "fuel". A first line
			// that starts with ';' marks the old fuel layout. Any other first line leaves the
			// result as "null".
			if ((line = br.readLine()) != null) {
				//Первая строка сигнатуры файла определяет формат данных
			    if(line.indexOf("#")==0 & line.indexOf(";")>0){
			        //тип таблицы между # и ;
			        result= line.substring(line.indexOf("#")+1, line.indexOf(";"));
			    }
			    if(line.indexOf("#")==0 & line.indexOf(";")<0){
			        //строка сигнатуры без разделителя: тип таблицы после #
			        result= line.substring(line.indexOf("#")+1);
			    }
			    if(line.indexOf(";")==0){
			    	//если строка начинается с символа ";" то перед нами заправки old версия 
			    	result="fuel_old";
			    }
			}
			br.close();
    	} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    	return result;
    }
    
    /**
     * Определение адреса местоположения пользователя
     * @param lat - широта
     * @param lon - долгота
     * @param context - контекст вызова
     * @return - адрес в виде строки (город, улица, дом)
     */
    public static String getUserLocation(Double lat, Double lon, Context context){
   	 String geoL = "";
   	 logutils.log("fileutils.getUserLocation start");
	   Geocoder geo = new Geocoder(context, Locale.getDefault());
	   geoL="";
		try {
			List<Address> addresses;
			// getFromLocation blocks while the lookup runs and throws IOException when the service
			// fails. The result is "" then, or when nothing is found.
			addresses = geo.getFromLocation(lat, lon, 1);
		   	if (addresses.size()>0) {
				Address a = addresses.get(0);
				geoL+=a.getAddressLine(0);
				//строки адреса объединяются через запятую
				int i=1;
				// getMaxAddressLineIndex is the last valid index, hence the +1.
				for(i=1;i<a.getMaxAddressLineIndex()+1; i++){
					geoL+=", "+a.getAddressLine(i);
				};
		   	};
		   	
		} catch (IOException e) {
			logutils.log("fileutils.getUserLocation Exception:"+e);
		}
		logutils.log("fileutils.getUserLocation return:"+geoL);
		return geoL;
   }
    
   /**
    * Перевод градусов в сексагезимальный формат
    * @param lat - широта
    * @param lon - долгота
    * @param twoline - два без пробелов разделенных символом новой строки
    * @return
    */
    public static String GetSexagesimal(double lat, double lon, Boolean twoline){
    	String ew = "E"; //долгота восток-запад
        String ns = "N"; //широта север-юг
	    if(lon<0) {
	    	// The sign is removed by cutting the leading '-' from the decimal text. The hemisphere
	    	// letter carries it instead.
	    	lon = Double.parseDouble(Double.toString(lon).substring(1));
	    	ew = "W";
	    }
	    
	    if(lat<0) {
	    	lat = Double.parseDouble(Double.toString(lat).substring(1));
	    	ns = "S";
	    }
	    
	    //долгота
        Integer i = 0;
	    Double mm = 0.0;
	    Double ss = 0.0;
	    
	    //преобразуем долготу
	    i = (int) lon;
	    // For example lat 55.75 and lon -37.5 give "55°45'0\"N  37°30'0\"W", latitude first.
	    String longitude = clear2count(Double.toString(i))+"°";
	    mm = (lon-i)*60;
	    i = (int) mm.doubleValue();
	    String minutes = Double.toString(i);
	    ss = (mm-i)*60;
	    // Plain text, as Double.toString turns to exponent form below 0.001; below 0.0001 it is 0.
	    String secs = ss<0.0001 ? "0" : java.math.BigDecimal.valueOf(ss).toPlainString();
	    // Seconds are cut to four decimals, not rounded.
	    longitude+= clear2count(minutes)+"'"+clear2count(secs,4)+"\""+ew;
	    
	    //преобразуем широту
	    i = (int) lat;
	    String latitude = clear2count(Double.toString(i))+"°";
	    mm = (lat-i)*60;
	    i = (int) mm.doubleValue();
	    minutes = Double.toString(i);
	    ss = (mm-i)*60;
	    secs = ss<0.0001 ? "0" : java.math.BigDecimal.valueOf(ss).toPlainString();
	    latitude+= clear2count(minutes)+"'"+clear2count(secs,4)+"\""+ns;
	    
	    //выстраиваем широту и долготу
	    if(twoline){
	    	latitude+="\n"+longitude;
	    }else{
	    	latitude+="  "+longitude;
	    }
	    
	    return latitude;
    }
    
    /**
     * Окно информации
     * @param context - контекст вызова
     * @param titl - информация: Заголовок
     * @param mess - информация: Сообщение
     */
    public static void InfoDialog(Context context, String titl, String mess, boolean html) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle(titl);
        TextView d_text = (TextView) dialog.findViewById(R.id.d_text);
        if(html){
        	d_text.setText(Html.fromHtml(mess));
        }else{
        	d_text.setText(mess);
        }
        Button btn_ok = (Button) dialog.findViewById(R.id.d_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.d_cancel);
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.d_ll);
        // The cancel button and d_ll are hidden, leaving only OK.
        btn_cancel.setVisibility(View.GONE);
        ll.setVisibility(View.GONE);
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.cancel();
            }
        });
    }
    
    //форматирование даты
    public static String GetFormattedDate(Date date, Boolean time){
    	    String formattedDate = "";
    	    // The timed form has no ':' or '/', so the text can be used inside a file name.
    	    SimpleDateFormat sdftime = 
    	    new SimpleDateFormat("yyyy.MM.dd'('HH-mm-ss')'");
    	    // dd.MM.yyyy is the layout isDate, DayN, MonthN and YearN expect.
    	    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    	    if(time){
    	    	formattedDate = sdftime.format(date);
    	    }else{
    	    	formattedDate = sdf.format(date);
    	    }

    	    return formattedDate;
    }
    
    /**
     * Резервное копирование баз и настроек в архив pref.afbkp
     * @param context - контекст вызова
     * 
     */
     public static void AutoBkp(Context context){
     	
     	 //формируем массив путей к файлам сохранения настроек
     	 String[] files = new String[auto.GetCount()+1+5];
     	 // The array holds one database file per car, indices 0..GetCount(), plus five settings
     	 // files.
     	 final String path = Environment.getDataDirectory()+"/data/ru.ixvevik.autofuel/shared_prefs/";
     	 // mkdir creates only the last path level. If the parent is missing, zipdir.exists() is
     	 // false and the else branch reports it.
     	 File zipdir = StartTab.mPath;
     	 zipdir.mkdir();
     	 int i = 0;
     	 //архивируем базы данных
     	 for(i=0; i<=auto.GetCount(); i++){
     		 files[i] = path+"AutoFuelDB_"+i+".xml";
     	 }
     
     	
     	 //настройки
     	 files[i] = path+"AutoFuel.xml";
     	 // After the loop i equals GetCount()+1, so the five settings files fill the last five
     	 // slots.
     	 files[i+1] = path+"ru.ixvevik.autofuel_preferences.xml";
     	 files[i+2] = path+"AutoFuel_Reminder.xml";
     	 files[i+3] = path+"AutoFuel_Travel.xml";
     	 files[i+4] = path+"AutoFuel_Serv.xml";
     	 
     	 String errInfo = "";
     	 //архивируем и выходим
     	 if(zipdir.exists()){
     		try {
 				// If any listed file is missing, zip throws and this is reported as the generic
 				// error. An existing pref.afbkp is replaced on each run.
 				fileutils.zip(files, zipdir.getAbsolutePath()+"/pref.afbkp");
 				errInfo = context.getResources().getString(R.string.txt_save_file)+"\n"+zipdir.getAbsolutePath()+"/pref.afbkp";
 				Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-4, errInfo);
 				StartTab.self.updateGridHandler.sendMessage(message_msg); 
 				// Cleared so the failure message below is sent only when zip threw.
 				errInfo = "";
 			} catch (IOException e) {
 				errInfo = context.getResources().getString(R.string.error);
 			}
     		
     		if(!errInfo.equals("")){
 				Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-4, errInfo);
 				StartTab.self.updateGridHandler.sendMessage(message_msg); 
     		};
     	 }else{
			errInfo = zipdir.getAbsolutePath()+"\n"+context.getResources().getString(R.string.txt_notexist);
			Message message_msg=StartTab.self.updateGridHandler.obtainMessage(-4, errInfo);
			StartTab.self.updateGridHandler.sendMessage(message_msg); 
     	 }
     	 
     	 
     }
     
     /**
  	* Установка параметра hid_pref_tiles=true
  	* @param filename - не используется
  	*/
  	public static void SetHiddenSetting(String filename){
  		// The filename argument is ignored.
  		StartTab.hid_pref_tiles = true;
  	}
  	
  	public static void ToMap(Context ctx, GeoPoint gp){
			// The point is given both as the map centre and as the query.
			String uri = "geo:"+gp.getLatitude()+","+gp.getLongitude()+"?q="+gp.getLatitude()+","+gp.getLongitude();
		  	Intent intent     = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)); 
			// startActivity throws ActivityNotFoundException if no installed app handles geo URIs.
			ctx.startActivity(intent);	
			
  	}
}
