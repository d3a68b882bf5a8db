/*
 * Shows a map on which the user picks a point for a pending fuel, service or reminder record, sees
 * stored records as markers with info bubbles, and requests a route to a marker. onCreate wires
 * the buttons, tile sources, GPS status listener and a UI Handler. onResume rebuilds the overlays
 * and restores zoom, center and tile choice from auto. onPause saves that state back and removes
 * the overlays. Slow work runs on plain threads that post codes to updateGridHandler: -1 opens a
 * progress dialog, 0 closes it, 1 draws a route and 3 re-adds overlays.
 */
package ru.ixvevik.autofuel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.location.POI;
import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.bonuspack.routing.GoogleRoadManager;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MinimapOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapTab extends Activity {

	 /**
	  * Language code from pref_lang, or the current configuration's language when the preference
	  * is "default". It is applied both here in onCreate and again in onResume.
	  */
	 String lang;
	 Locale locale;
	 /**
	  * Panel toggled by the menu key. Its visibility is mirrored in MenuVsb and stored through
	  * auto.SetMenuStatus in onPause, so onResume can restore it.
	  */
	 RelativeLayout MapMenu;
	ArrayList<POI> pois;
	 Boolean MenuVsb;
	 Button map_gps_btn;
	     private   MapView  mMapView;
		    private IMapController mapController;
		    private LocationListener mlocListener;
		    private GpsStatus.Listener gpsStatusListener;
		    /**
		     * gps_on means the my-location overlay follows the position. It is stored through
		     * auto.SetGPSStatus on pause and read back on resume.
		     */
		    Boolean gps_on;
		    /**
		     * sat_on means GPS location updates are requested and my-location drawing is enabled.
		     * It is toggled by StartTab.sat_btn and stored through auto.SetSATStatus.
		     */
		    Boolean sat_on;	  
		    /**
		     * Read from pref_sat, default true, in onResume. It controls whether the satellite
		     * panel is shown and whether status events update the satellite icon.
		     */
		    Boolean pref_sat;
		    Button map_ok_btn;
		    RelativeLayout rl1;
		    /**
		     * Set true when the user confirms a point, either with the OK button or with the
		     * bubble's go-to action. onPause clears the pending action only while this is still
		     * false.
		     */
		    Boolean map_ok;
		    private LocationManager mLocMgr;
		    private MyLocationNewOverlay mMyLocationOverlay;
		    private MapOverlay mmapOverlay;
		    /**
		     * Marker overlay, replaced by each SetNodes call. Its item indexes match the entries
		     * of nodesState one to one.
		     */
		    private ItemizedOverlayWithBubble<ExtendedOverlayItem> allNodes;
		    private PathOverlay roadOverlay;
		    /**
		     * One entry per marker, in the same order as the items of allNodes. The forms are
		     * "reminder;i", "service;i" or "fuel;autoIndex;recordIndex". The bubble buttons use
		     * them to find the record behind the bubbled item.
		     */
		    ArrayList<String> nodesState;
		    private ScaleBarOverlay myScaleBarOverlay;
		    /**
		     * Custom tile overlay, used only by SetTile positions 4 and 5. It is removed whenever
		     * another source is chosen.
		     */
		    private tilesOverlayYandex OverlayYandex;
		    private MinimapOverlay miniMapOverlay;
		    /**
		     * Last route result. While it is non-null, every overlay rebuild re-adds roadOverlay.
		     */
		    Road road;
		    /**
		     * Created in onCreate on the UI thread, so worker threads use it to reach the views.
		     */
		    Handler updateGridHandler;		 
		    String[] mapItems;
		    Integer satcount=0;
		    String[] trakManItems;
		    /**
		     * Map center in microdegrees, parsed in onResume. They are fields so the delayed
		     * runnable there can reuse them.
		     */
		    int lat,lon;
		    /**
		     * Route endpoints, set by the bubble buttons. When both are set, choosing a routing
		     * service recomputes the route between them.
		     */
		    GeoPoint gp_start=null,gp_end=null; 
		    ITileSource tileSourceGoogleSat,tileSourceGoogleMap,tileSourceGoogleHybrid,tileSourceYandexMap,tileSourceYandexSat;
		    /**
		     * Opened by message -1 and cancelled by any message >= 0, so every -1 needs a later 0,
		     * 1 or 3.
		     */
		    ProgressDialog dialog1;
		    Integer poi_count,poi_ind;
		    Double poi_dist;
		    String poi_tag;
		    String gstilesver;

			/**
			 * Applies the language, then sets up all views, listeners and tile sources inside one
			 * try block. An exception is only logged, so every field assigned after the failing
			 * step stays null.
			 */
			@SuppressLint("HandlerLeak")
			@Override
	protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);	logutils.log("MapTab.onCreate start"); 
	 		
	 		//language		
	 		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	 		lang = prefs.getString("pref_lang", "default"); 
	 		if(lang.equals("default")){
	 		    lang = getResources().getConfiguration().locale.getLanguage();
	 		}
	 		// The locale becomes the JVM default and is pushed into this context's resources, so
	 		// later getString calls use it. onResume repeats this so that a language changed in
	 		// Pref takes effect when the user comes back.
	 		locale = new Locale(lang);
	 		Locale.setDefault(locale);
	 		Configuration config = new Configuration();
	 		config.locale = locale;
	 		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

	 		try {
			setContentView(R.layout.map); 
			new YandexUtils();

				MapMenu=(RelativeLayout)findViewById(R.id.MapMenu);		
				
				Button map_pref_btn=(Button)findViewById(R.id.map_pref_btn);
				map_pref_btn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	Intent in = new Intent(getApplicationContext(), Pref.class);
				    	startActivity(in);
				    }
				});
				
				// Toggles StartTab.tabbar. StartTab.rl_sat gets a top margin equal to the tabbar
				// height while the tabbar is visible, and 0 when it is gone. For example, a height
				// of 48 gives a top margin of 48.
				Button menu_btn=(Button)findViewById(R.id.menu_btn);
				menu_btn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	ViewGroup.MarginLayoutParams lpt = (ViewGroup.MarginLayoutParams) StartTab.tabbar.getLayoutParams();
				    	int h=lpt.height;
				        if (StartTab.tabbar.getVisibility()!=View.VISIBLE){
				        	StartTab.tabbar.setVisibility(View.VISIBLE);
				        	ViewGroup.MarginLayoutParams lpt1 = (ViewGroup.MarginLayoutParams) StartTab.rl_sat.getLayoutParams();
				        	lpt1.setMargins(0,h,0,0);
				        	StartTab.rl_sat.setLayoutParams(lpt1);
				        } else {
				        	StartTab.tabbar.setVisibility(View.GONE);
				        	ViewGroup.MarginLayoutParams lpt1 = (ViewGroup.MarginLayoutParams) StartTab.rl_sat.getLayoutParams();
				        	lpt1.setMargins(0,0,0,0);
				        	StartTab.rl_sat.setLayoutParams(lpt1);
				        }
				    }
				});
				
				// Opens the dialog that chooses which record kinds appear as markers.
				Button map_son_btn=(Button)findViewById(R.id.map_son_btn);
				map_son_btn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	ShowOnMapDialog();
				    }
				});
				
				
				// Lists mapItems, which onResume fills. The chosen position is applied by SetTile
				// and saved with auto.SetTileInd, so the next onResume restores it.
				Button map_sloi_btn=(Button)findViewById(R.id.map_sloi_btn);
				map_sloi_btn.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	
				    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MapTab.this,android.R.layout.simple_list_item_1,mapItems);
				    	
				    	final Dialog dialog = new Dialog(MapTab.this);
				    	dialog.setContentView(R.layout.lv);
				    	dialog.setTitle(getResources().getString(R.string.txt_maps));
				    	ListView list_maps = (ListView) dialog.findViewById(R.id.lv);
				    	list_maps.setAdapter(adapter);
				    	dialog.show();

				    	list_maps.setTextFilterEnabled(true);
				    	list_maps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    		public void onItemClick(AdapterView<?> arg0,View v,int position,long id ) {
		
				    			SetTile(position);    			
				    			auto.SetTileInd(position);
				    			dialog.cancel();
				    		} 	
				    	});
				    	
				}
				});
				
				
				// Lists the routing services in trakManItems; the position is stored with
				// auto.SetTrakMan. If both endpoints are known the route is recomputed. Otherwise
				// only the service name is sent to StartTab's handler as message -3.
				Button map_trak_btn=(Button)findViewById(R.id.map_trak_btn);
				map_trak_btn.setOnClickListener(new View.OnClickListener() {				   				    
				    @Override
				    public void onClick(View v) {			    	

				    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MapTab.this,android.R.layout.simple_list_item_1,trakManItems);
				    	
				    	final Dialog dialog = new Dialog(MapTab.this);
				    	dialog.setContentView(R.layout.lv);
				    	dialog.setTitle("Routing Service");
				    	ListView list_trak = (ListView) dialog.findViewById(R.id.lv);
				    	list_trak.setAdapter(adapter);
				    	dialog.show();

				    	list_trak.setTextFilterEnabled(true);
				    	list_trak.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    		public void onItemClick(AdapterView<?> arg0,View v,int position,long id ) {
				    			dialog.cancel();
				    			auto.SetTrakMan(position);
				    			if (gp_start!=null & gp_end!=null) ShowRoad(gp_start,gp_end);
				    			else {
				    				String msg="Routing Service:\n"+trakManItems[position].toString();
			                 		Message message=StartTab.self.updateGridHandler.obtainMessage(-3,msg);
			                    	StartTab.self.updateGridHandler.sendMessage(message);  
			                    	}
				    		} 	
				    	});
				    	}
					});
				

					Button map_in_btn=(Button)findViewById(R.id.map_in_btn);
					map_in_btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	mapController.zoomIn();
					    }
					});
					
					Button map_out_btn=(Button)findViewById(R.id.map_out_btn);
					map_out_btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	mapController.zoomOut();
					    }
					});
					
					// Toggles following of the current location and swaps the button background to
					// match.
					map_gps_btn=(Button)findViewById(R.id.map_gps_btn);
					map_gps_btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {			
					    	if (gps_on) {
					    	   map_gps_btn.setBackgroundResource(R.drawable.gps_off_selector);
							   mMyLocationOverlay.disableFollowLocation(); 
					    		gps_on=false;
					    	} else {
							   map_gps_btn.setBackgroundResource(R.drawable.gps_on_selector);
							   mMyLocationOverlay.enableFollowLocation(); 
					    		gps_on=true;
					    	}
					    }
					});
					
					rl1=(RelativeLayout)findViewById(R.id.rl1);							
					
					
					// Hidden until onResume finds a pending action in auto.
					map_ok_btn=(Button)findViewById(R.id.map_ok_btn);
					map_ok_btn.setVisibility(View.GONE);
					rl1.setVisibility(View.GONE);
					// Confirms the point under the crosshair. map_ok is set first so that onPause
					// keeps the action. The progress dialog opens, and a thread writes the map
					// center into the record at auto.GetActInd() for the current action kind. Only
					// one branch matches, since GetAction returns a single string.
					map_ok_btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	map_ok=true;
							updateGridHandler.sendEmptyMessage(-1);
				    		Thread thread = new Thread() {
							@Override
							public void run() {
								
					    	if (auto.GetAction().equals("service")){
					    	// getMapCenter works in microdegrees, so dividing by 1E6 gives
					    	// degrees; for example 55750000 becomes 55.75.
					    	GeoPoint c=(GeoPoint) mMapView.getMapCenter();
					    	Double lat=c.getLatitudeE6()/1E6;
					    	Double lon=c.getLongitudeE6()/1E6;					    	
					    	serv.SetServLat(auto.GetActInd(), lat);
					    	serv.SetServLon(auto.GetActInd(), lon);
									
					    	// address of the map center
							serv.SetServAdr(auto.GetActInd(),"-");
							// An empty result from getUserLocation means no address was found, and
							// the placeholder "-" is kept. SetNodes treats "-" as having no
							// address.
							String geoloc=fileutils.getUserLocation(lat,lon,MapTab.this);
							if (!(geoloc.equals(""))) {
								serv.SetServAdr(auto.GetActInd(),geoloc);
							} else serv.SetServAdr(auto.GetActInd(),"-");							
					    	
					    	// With StartTab.pref_autoexp on, the records are exported to a CSV
					    	// file in StartTab.mPath, named with the current date.
					    	if (StartTab.pref_autoexp) {
					    		String filename=StartTab.mPath.toString()+"/"+"(service) "+fileutils.GetFormattedDate(new Date(),true)+" automatic export"+".csv";
					    		fileutils.ExportServToFile(filename,MapTab.this);	
					    	}
							// Closes the progress dialog. Going through the handler puts this on
							// the UI thread.
							updateGridHandler.sendEmptyMessage(0);
					    	if (StartTab.pref_autobkp) BkpTO();	
					    	// Tells StartTab that a service record changed. The fuel branch sends
					    	// 1 and the reminder branch sends 7.
					    	StartTab.self.updateGridHandler.sendEmptyMessage(4);
					    	}
					    	
					    	if (auto.GetAction().equals("fuel")){
					    		GeoPoint c=(GeoPoint) mMapView.getMapCenter();
						    	Double lat=c.getLatitudeE6()/1E6;
						    	Double lon=c.getLongitudeE6()/1E6;
					    		// db.SetAutoMain is called with auto.GetLastAuto() before the
					    		// index is written, the same way SetNodes selects an automobile
					    		// index before reading its fuel entries.
					    		db.SetAutoMain(auto.GetLastAuto(),getApplicationContext());						
						    	db.SetLat(auto.GetActInd(), lat);
						    	db.SetLon(auto.GetActInd(), lon);

						    	db.SetAdr(auto.GetActInd(),"-");
								String geoloc=fileutils.getUserLocation(lat,lon,MapTab.this);
								if (!(geoloc.equals(""))) {
									db.SetAdr(auto.GetActInd(),geoloc);
								} else db.SetAdr(auto.GetActInd(),"-");								
						    	
						    	if (StartTab.pref_autoexp) {						    	
						    		String filename=StartTab.mPath.toString()+"/"+auto.GetAutoName(db.GetAutoMain())+" (fuel) "+fileutils.GetFormattedDate(new Date(),true)+" automatic export"+".csv";
			    				fileutils.ExportFuelToFile(filename,MapTab.this);	
						    	}					    	
						    updateGridHandler.sendEmptyMessage(0);	
					    	if (StartTab.pref_autobkp) BkpTO();	
						    	StartTab.self.updateGridHandler.sendEmptyMessage(1);}
					    	
					    	if (auto.GetAction().equals("reminder")){
					    		GeoPoint c=(GeoPoint) mMapView.getMapCenter();
						    	Double lat=c.getLatitudeE6()/1E6;
						    	Double lon=c.getLongitudeE6()/1E6;					    	
						    	reminder.SetRemLat(auto.GetActInd(), lat);
						    	reminder.SetRemLon(auto.GetActInd(), lon);
										
						    	// address of the map center
								reminder.SetRemAdr(auto.GetActInd(),"-");
								String geoloc=fileutils.getUserLocation(lat,lon,MapTab.this);
								if (!(geoloc.equals(""))) {
									reminder.SetRemAdr(auto.GetActInd(),geoloc);
								} else reminder.SetRemAdr(auto.GetActInd(),"-");							
						    	
						    	if (StartTab.pref_autoexp) {
						    		String filename=StartTab.mPath.toString()+"/"+"(reminder) "+fileutils.GetFormattedDate(new Date(),true)+" automatic export"+".csv";
						    		fileutils.ExportReminderToFile(filename,MapTab.this);	
						    	}
								updateGridHandler.sendEmptyMessage(0);
						    	if (StartTab.pref_autobkp) BkpTO();	
						    	StartTab.self.updateGridHandler.sendEmptyMessage(7);
						    	}
							
								}
							};
							thread.start();
					    }
					});						
				
					// Each Google source has four base URLs with four placeholders: x, y, zoom and
					// the s= value. myNoOSMTileSource.getTileURLString fills them. Zoom runs 0 to
					// 23 with 256-pixel tiles.
					tileSourceGoogleSat = new myNoOSMTileSource("Google-Sat",  null, 0, 23, 256, ".png", 
			        		"http://mt0.google.com/vt/lyrs=s&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt1.google.com/vt/lyrs=s&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt2.google.com/vt/lyrs=s&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt3.google.com/vt/lyrs=s&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app"                                                              
					 );
					tileSourceGoogleHybrid = new myNoOSMTileSource("Google-Hybrid",  null, 0, 23, 256, ".png", 
			        		"http://mt0.google.com/vt/lyrs=y&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt1.google.com/vt/lyrs=y&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt2.google.com/vt/lyrs=y&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt3.google.com/vt/lyrs=y&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app"                                                              
					 );
					tileSourceGoogleMap = new myNoOSMTileSource("Google-Map",  null, 0, 23, 256, ".png", 
			        		"http://mt0.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt1.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt2.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app",
			          		"http://mt3.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=%s&src=app"                                                              
					 );
					
					// The Yandex URLs take three placeholders: x, y and zoom. These sources are
					// not set on the MapView directly; SetTile wraps them in a tilesOverlayYandex.
					tileSourceYandexMap = new myNoOSMTileSourceYandex("Yandex-Map",  null, 0, YandexUtils.MAX_ZOOM, 256, ".png", 
			        		"http://vec01.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s",
			          		"http://vec02.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s",
			          		"http://vec03.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s",
			          		"http://vec04.maps.yandex.net/tiles?l=map&x=%s&y=%s&z=%s"                                                              
					 );
					tileSourceYandexSat = new myNoOSMTileSourceYandex("Yandex-Sat",  null, 0, YandexUtils.MAX_ZOOM, 256, ".png", 
			        		"http://sat01.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s",
			          		"http://sat02.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s",
			          		"http://sat03.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s",
			          		"http://sat04.maps.yandex.net/tiles?l=sat&x=%s&y=%s&z=%s"                                                              
					 );
			       
					// The map starts on CYCLEMAP. Built-in zoom controls are off because the zoom
					// buttons and volume keys call the controller instead.
					mMapView = (MapView) findViewById(R.id.mapview);    				       
					mMapView.setTileSource(TileSourceFactory.CYCLEMAP); 
					mMapView.setBuiltInZoomControls(false);
					mMapView.setMultiTouchControls(true); 	
	                mMapView.setClickable(false);					
					mapController = mMapView.getController();	
					mLocMgr=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// Registered with the LocationManager only while sat_on is true.
					mlocListener = new MyLocationListener();
				    myScaleBarOverlay = new ScaleBarOverlay(this);
				    mMapView.getOverlayManager().add(myScaleBarOverlay);	
				    	
					// satellite count				    
				    gpsStatusListener = new GpsStatus.Listener() {
					    public void onGpsStatusChanged(int event) { 
					    	if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
					         GpsStatus gpsStatus = mLocMgr.getGpsStatus(null);
					         if(gpsStatus != null) {
					        	 
					        	 if (pref_sat) {
					        	 Iterable<GpsSatellite>satellites = gpsStatus.getSatellites();
					        	 Iterator<GpsSatellite> sat = satellites.iterator();
					        	 // The count restarts from zero on each event, so it reflects only
					        	 // the latest status.
					        	 satcount=0;
					        	 while (sat.hasNext()) {
					        		        GpsSatellite satellite = sat.next();
					        		       satcount=satcount+1;
					        		       logutils.log("MapTab.onGpsStatusChanged satellite-"+satcount.toString()+": "+satellite.getPrn()+";"+satellite.usedInFix()+";"+satellite.getSnr()+";"+satellite.getAzimuth()+";"+satellite.getElevation());
					        	 }					        	
					        	 
					        	 if (satcount<=0) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_0_selector);
								 if (satcount>0 & satcount<=2) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_1_selector);
								 if (satcount>2 & satcount<=4) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_2_selector);
								 if (satcount>4 & satcount<=6) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_3_selector);								
								 if (satcount>6 & satcount<=8) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_4_selector);
								 if (satcount>8 & satcount<=10) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_5_selector);
								 if (satcount>10) StartTab.sat_btn.setBackgroundResource(R.drawable.sat_6_selector);
					        	 }
					         
				        	 // Following is re-applied on every satellite event while gps_on is
				        	 // true, so it is restored if it was switched off in between.
				        	 if (gps_on) mMyLocationOverlay.enableFollowLocation();
					         }
					    	}
					    }
				    };
				    // onPause removes this listener and onResume adds it again.
				    mLocMgr.addGpsStatusListener(gpsStatusListener);
				    
				    // Switching on requests GPS updates at most every 1000 ms and 100 m and
				    // enables my-location drawing. Switching off removes the updates and shows the
				    // "off" icon.
				    StartTab.sat_btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	if (sat_on) {
								mMyLocationOverlay.disableMyLocation();
								mLocMgr.removeUpdates(mlocListener);
								sat_on=false;
								StartTab.sat_btn.setBackgroundResource(R.drawable.sat_off_selector);
					    	} else {
								mLocMgr.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 100, mlocListener);
	    				       	mMyLocationOverlay.enableMyLocation();
	    				       	sat_on=true;
	    				       	StartTab.sat_btn.setBackgroundResource(R.drawable.sat_0_selector);		
					    	}
					    }
					});
							
				    
				    // Runs on the UI thread. Message codes: -1 opens the progress dialog, any
				    // value >= 0 closes it, 1 shows a finished route and 3 rebuilds the overlay
				    // stack.
				    updateGridHandler=new Handler() {
						@Override 
				    public void handleMessage(Message msg) {
				             if (msg.what==-1){
				     			dialog1 =  ProgressDialog.show(MapTab.this, "",  getResources().getString(R.string.wait), true);
				             }
				             if (msg.what>=0){
				            	 dialog1.cancel();
				             }
				           
				             // The minimap is taken out and added back after the route, so it
				             // stays last and is drawn on top. The toast gives road.mLength. When
				             // that length is 0, the straight-line distance from GetDistance is
				             // shown instead, for example 12.345 km.
				             if (msg.what==1) {
				            	 mMapView.getOverlays().remove(miniMapOverlay);
				        		 mMapView.getOverlays().add(roadOverlay);		        		 
				            	 mMapView.getOverlays().add(miniMapOverlay);
				        		 mMapView.invalidate();
				        		 
				        		if (road!=null){
				        			Float distantion = (float) road.mLength;
				        			if (distantion==0) {
				        				distantion=GetDistance(gp_start,gp_end);
				        			}
				            	 Toast.makeText(MapTab.this,getResources().getString(R.string.txt_pref_km)+": "+fileutils.clear2count(distantion.toString(),3)+" km.",Toast.LENGTH_LONG).show();
				        		} 
				            } 
				        	  
				             // Overlays are re-added in a fixed order: markers, the route if one
				             // exists, the crosshair while an action is pending, and the minimap
				             // last.
				             if (msg.what==3) {
				            	 mMapView.getOverlays().remove(mmapOverlay);				    		 
				        		 mMapView.getOverlays().remove(roadOverlay);
				        		 mMapView.getOverlays().remove(miniMapOverlay);
				            	 mMapView.getOverlays().add(allNodes);
				            	 if (road!=null) mMapView.getOverlays().add(roadOverlay);
				        		 if (!auto.GetAction().equals("-")) mMapView.getOverlays().add(mmapOverlay);
				            	 mMapView.getOverlays().add(miniMapOverlay);
				        		 mMapView.invalidate();
				        		 
				        		 mMapView.invalidate();				        		 
				            } 
				             
				             super.handleMessage(msg);
				             
				    }
				};

	} catch  (Exception e) {
		logutils.log("MapTab.onCreate Exception:"+e);	}         
				}
				
	  /**
	   * Builds markers for every record whose latitude and longitude are both nonzero, for the
	   * kinds whose show-on-map flags are on. nodesState is rebuilt in step with the items. The
	   * result is a new allNodes overlay that the caller must add to the map. The loops run up to
	   * and including GetCount(), so that value is used as the last index.
	   */
	  @SuppressLint("SimpleDateFormat")
	private void SetNodes() {	 
		  
		nodesState=new ArrayList<String>(); 
		  
		    ArrayList<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
		  	 					    
		  if (auto.GetShowOnMapReminder()) {
			  for (Integer i=0;i<=reminder.GetCount();i++) {
					    	// A coordinate of 0 marks a record with no location; deleting a marker
					    	// writes 0.0 to its coordinates.
					    	if ((reminder.GetRemLat(i)!=0) & (reminder.GetRemLon(i)!=0)){
								  GeoPoint point_reminder = new GeoPoint(reminder.GetRemLat(i),reminder.GetRemLon(i));


									String comm="";
									String odo;
									if (StartTab.pref_odo) {
										odo=StartTab.unit_odo;
									} else {
										odo=StartTab.unit_km;
									}

									// If the reminder's automobile name is not found (-1), the
									// comment is a fixed text. Otherwise that automobile is
									// selected, and the distance and days left are worked out
									// against its data.
									if (auto.GetAutoIndexOfName(reminder.GetRemAuto(i))==-1){
										comm=getResources().getString(R.string.txt_rem_notauto);
									} else {
										db.SetAutoMain(auto.GetAutoIndexOfName(reminder.GetRemAuto(i)), getApplicationContext()); 

										String date_rem=reminder.GetRemDate(i);
										Date today = new Date();
										SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");

										String date_today=sdf1.format(today);

										// A value that is not a date counts as today, which gives
										// a day difference of 0.
										if (!fileutils.isDate(date_rem))    date_rem = date_today;

										Date date_rem_=null,date_today_=null;
										try {date_rem_ = sdf1.parse(date_rem);} catch (ParseException e) {e.printStackTrace();}
										try {date_today_ = sdf1.parse(date_today);} catch (ParseException e) {e.printStackTrace();}

										// Dividing epoch milliseconds by a day gives a day
										// number. A reminder on 10.03 seen on 07.03 gives
										// raznica_date = 3, and one on 05.03 gives -2.
										long d1=date_rem_.getTime()/DateUtils.DAY_IN_MILLIS;
										long d2=date_today_.getTime()/DateUtils.DAY_IN_MILLIS;

										Integer raznica_date=(int)(d1-d2);

										String day_form=fileutils.PluralForm(raznica_date,getResources().getString(R.string.txt_day_form));

										// The current odometer value is taken from the record at
										// index GetCount() of the selected automobile.
										Float probeg_auto=db.GetProbeg(db.GetCount());
										Float raznica=reminder.GetRemProbeg(i)-probeg_auto; //может быть как отрицательным так и положительным

										// A positive remainder is shown as distance to go. For
										// example, a reminder at 15000 with an odometer at 14200
										// gives 800.
										if (raznica>=0) {
											if (!(comm.equals(""))) comm=comm+"\n" ;
											comm=comm+getResources().getString(R.string.txt_sobytie)+" "+getResources().getString(R.string.txt_nastupit)+": "+fileutils.clear2count(raznica.toString(),true)+ " "+odo ;
										}

										// substring(1) drops the first character of the formatted
										// text, which is the minus sign when the formatting keeps
										// it. So -200 is shown as 200 with the "ago" wording.
										if (raznica<0) {
											String str=fileutils.clear2count(raznica.toString(),true);
											str=str.substring(1);
											if (!(comm.equals(""))) comm=comm+"\n" ;
											comm=comm+getResources().getString(R.string.txt_sobytie)+" "+getResources().getString(R.string.txt_nastupilo)+": "+str+ " "+odo+ " "+ getResources().getString(R.string.txt_nazad);
										}

										if (raznica_date>=0) {
										if (!(comm.equals(""))) comm=comm+"\n" ;
										comm=comm+getResources().getString(R.string.txt_sobytie)+" "+getResources().getString(R.string.txt_nastupit)+": "+fileutils.clear2count(raznica_date.toString(),true) +" "+day_form;
									}

										if (raznica_date<0) {
											String str=fileutils.clear2count(raznica_date.toString(),true);
											str=str.substring(1);
											// The plural form is chosen again from the absolute
											// value, because the earlier form came from the
											// negative number. For example, -3 is worded as 3 days
											// ago.
											day_form=fileutils.PluralForm(Integer.parseInt(str),getResources().getString(R.string.txt_day_form));
											if (!(comm.equals(""))) comm=comm+"\n" ;
											comm=comm+getResources().getString(R.string.txt_sobytie)+" "+getResources().getString(R.string.txt_nastupilo)+": "+str+ " "+day_form+ " "+ getResources().getString(R.string.txt_nazad);
										}

									}

									String disc=getResources().getString(R.string.txt_auto)+": "+reminder.GetRemAuto(i) +"\n"+getResources().getString(R.string.txt_probeg)+": "+fileutils.clear2count(reminder.GetRemProbeg(i).toString(),true)+"\n"+getResources().getString(R.string.txt_date)+": "+reminder.GetRemDate(i) ;
									String subdesc;
									// The sub-description starts with the address unless the
									// address is the "-" placeholder.
									if (reminder.GetRemAdr(i).equals("-")) {
										subdesc=comm;} else {subdesc=reminder.GetRemAdr(i)+"\n"+comm;
									}
									
									ExtendedOverlayItem nodeMarker = new ExtendedOverlayItem(reminder.GetRemName(i),"",point_reminder, this);
									
									nodeMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
									Drawable marker = getResources().getDrawable(R.drawable.marker_remind);
									nodeMarker.setMarker(marker);
									nodeMarker.setDescription(disc);
									nodeMarker.setSubDescription(subdesc);
									Drawable icon = getResources().getDrawable(R.drawable.icon_reminder);
									nodeMarker.setImage(icon);
									
									items.add(nodeMarker);	
									// Added right after the marker so that the nodesState index
									// equals the item index.
									nodesState.add("reminder;"+i.toString());
							}
			  }
		  }
		 					
		  if (auto.GetShowOnMapService()) {
			  for (Integer i=0;i<=serv.GetCount();i++) {
			    	if ((serv.GetServLat(i)!=0) & (serv.GetServLon(i)!=0)){
					 	GeoPoint point_serv = new GeoPoint(serv.GetServLat(i),serv.GetServLon(i));
					 	String disc=getResources().getString(R.string.txt_auto)+": "+serv.GetServAuto(i)+"\n"+getResources().getString(R.string.txt_date)+": "
								+serv.GetServDate(i)+"\n"+getResources().getString(R.string.txt_probeg)
								+": "+fileutils.clear2count(serv.GetServProbeg(i).toString(),true);
						String subdesc;
						if (serv.GetServAdr(i).equals("-")) {
							// Semicolons in the stored comment become line breaks in the bubble.
							subdesc=serv.GetServComment(i).replace(";", "\n");} else {subdesc=serv.GetServAdr(i)+"\n"+serv.GetServComment(i).replace(";", "\n");
						}
					 	
			    		ExtendedOverlayItem nodeMarker = new ExtendedOverlayItem(serv.GetServName(i),"",point_serv, this);
		
						nodeMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
						Drawable marker = getResources().getDrawable(R.drawable.marker_serv);
						nodeMarker.setMarker(marker);
						nodeMarker.setDescription(disc);
						nodeMarker.setSubDescription(subdesc);
						Drawable icon = getResources().getDrawable(R.drawable.icon_serv);
						nodeMarker.setImage(icon);
						
						items.add(nodeMarker);
						nodesState.add("service;"+i.toString());
			  	}
			    }
		  }
				
		  if (auto.GetShowOnMapFuel()) {
			  // Each automobile index from 0 to auto.GetCount() is selected in turn before its
			  // records are read.
			  for (Integer i=0;i<=auto.GetCount();i++) {
				    db.SetAutoMain(i, getApplicationContext());					   
					    
				     for (Integer j=0;j<=db.GetCount();j++) {
				    		if ((db.GetLat(j)!=0) & (db.GetLon(j)!=0)){
							    GeoPoint point_fuel = new GeoPoint(db.GetLat(j),db.GetLon(j));
							    
							    // Price per unit is sum divided by amount. For example, 2500 / 50
							    // gives 50.0. An amount of 0 gives Infinity or NaN, which is shown
							    // as 0.
							    Float cena=db.GetSum(j)/db.GetZaprav(j);
							    if ((cena.isInfinite())|(cena.isNaN())) cena=0f;
							    String disc=getResources().getString(R.string.txt_auto)+": "+auto.GetAutoName(i)+"\n"+getResources().getString(R.string.txt_date)+": "
					    				+db.GetDate(j)+"\n"+getResources().getString(R.string.txt_probeg)
					    				+": "+fileutils.clear2count(db.GetProbeg(j).toString(),true)+"\n"+getResources().getString(R.string.txt_cena)+": "
					    				+fileutils.clear2count(cena.toString(),2)+" "+StartTab.unit_rub;
							    
							    String subdesc;
							    if (db.GetAdr(j).equals("-")) {
							    	subdesc=db.GetComment(j).replace(";", "\n");} else {subdesc=db.GetAdr(j)+"\n"+db.GetComment(j).replace(";", "\n");
							    }
		
						    	//Add this marker to overlay.
					    		ExtendedOverlayItem nodeMarker = new ExtendedOverlayItem(getResources().getString(R.string.txt_fuel),"",point_fuel, this);
					    		
								nodeMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
								Drawable marker = getResources().getDrawable(R.drawable.marker_fuel);
								nodeMarker.setMarker(marker);
								nodeMarker.setDescription(disc);
								nodeMarker.setSubDescription(subdesc);
	
								Drawable icon = getResources().getDrawable(R.drawable.icon_fuel);
								nodeMarker.setImage(icon);
								
								items.add(nodeMarker);
								// Fuel entries keep both the automobile index and the record
								// index, because the bubble actions must select the automobile
								// again.
								nodesState.add("fuel;"+i.toString()+";"+j.toString());
							}
				    	}					    			   
			  }		  
		  }

		// Every marker bubble uses CustomInfoWindow.
		allNodes = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(this, items, mMapView , new CustomInfoWindow(mMapView));

}
  
	 /**
	  * Removes the previous route overlay, opens the progress dialog, and on a worker thread asks
	  * the selected routing service for a route through the two points. The results are stored in
	  * road and roadOverlay, and message 1 then shows them on the UI thread.
	  */
	 private void ShowRoad(GeoPoint start,GeoPoint end) {
		  logutils.log("MapTab.ShowRoad start");
		 
		 mMapView.getOverlays().remove(roadOverlay);
		updateGridHandler.sendEmptyMessage(-1);
			Thread thread = new Thread() {
				
				@Override
				public void run() {
 
					ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
					waypoints.add(start); 
					waypoints.add(end);
					
					RoadManager roadManager=null;
					Integer trakint=auto.GetTrakMan();
					// The chosen service name goes to StartTab's handler as message -3 with the
					// text as its object.
					String msg="Routing Service:\n"+trakManItems[trakint].toString();
                 	Message message=StartTab.self.updateGridHandler.obtainMessage(-3,msg);
                    StartTab.self.updateGridHandler.sendMessage(message);	
					
					// Index 0 uses OSRM and 1 uses the Google service, matching the two entries of
					// trakManItems.
					if (trakint==0)  roadManager = new OSRMRoadManager();
					if (trakint==1)  roadManager = new GoogleRoadManager();
					
					// A network request, which is why it runs on this thread and not on the UI
					// thread.
					road = roadManager.getRoad(waypoints);
					
					roadOverlay = RoadManager.buildRoadOverlay(road, MapTab.this);			 
			 		updateGridHandler.sendEmptyMessage(1);
			 		logutils.log("MapTab.ShowRoad stop");
				}      
 			
			};
			thread.start();
	  }
	
	/**
	 * Volume keys zoom on key down. Both their down and up events are consumed, so the system
	 * volume does not change. All other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction()==KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mapController.zoomIn();
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mapController.zoomOut();
				return true;
			default:
				break;}}    
			if (event.getAction()==KeyEvent.ACTION_UP){
				switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					return true;
				default:
					break;
				}}    
			return super.dispatchKeyEvent(event);
		}
	    
	
	/**
	 * The menu key toggles the map menu and the back key finishes the activity; both return true.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )  { 	
	  if(   keyCode == KeyEvent.KEYCODE_MENU )  { 	
	  		ShowMenu();
	  }
	  
	  else if (keyCode == KeyEvent.KEYCODE_BACK){	
      finish();}
	  else return super.onKeyDown(keyCode, event);
	   return true; 
	 }
	
	public void ShowMenu () {
		if (MenuVsb) {MapMenu.setVisibility(View.INVISIBLE);	MenuVsb=false;} else {MapMenu.setVisibility(View.VISIBLE);		MenuVsb=true;}		
	}
	
	/**
	 * Saves the menu state, center, zoom and GPS flags to auto. It removes the overlays and stops
	 * location and status updates. Unless map_ok is set, it clears the pending action.
	 */
	@Override
	protected void onPause() {
	 super.onPause();
		logutils.log("MapTab.onPause start"); 
		auto.SetMenuStatus(MenuVsb);
		if (pref_sat){StartTab.rl_sat.setVisibility(View.GONE);
		}
		 
		 GeoPoint c=(GeoPoint) mMapView.getMapCenter();
		 // GeoPoint.toString gives "latE6,lonE6,..." text, which onResume parses back.
		 auto.SetMapCenter(c.toString());
		 logutils.log("MapTab.onPause centr: "+c.toString());
	     auto.SetMapZoom(mMapView.getZoomLevel());	     
	     
	     // Location and satellite updates stop while the map is not shown. sat_on is kept, so
	     // onResume can restart them.
	     mMyLocationOverlay.disableMyLocation();
	     mMapView.getOverlays().remove(mMyLocationOverlay);
		 allNodes.removeAllItems();
		 mMapView.getOverlays().remove(allNodes);
		 
		 mMapView.getOverlays().remove(mmapOverlay);
		 mMapView.getOverlays().remove(miniMapOverlay);
		 miniMapOverlay.onDetach(mMapView);
		 mMapView.getOverlays().remove(roadOverlay);
		
	     mLocMgr.removeUpdates(mlocListener);
	     mLocMgr.removeGpsStatusListener(gpsStatusListener);
	        mMyLocationOverlay.disableFollowLocation();
		 // The flags are stored so that onResume can restore following and GPS updates.
		 if (gps_on) auto.SetGPSStatus(true); else auto.SetGPSStatus(false);
		 if (sat_on) auto.SetSATStatus(true); else auto.SetSATStatus(false);
		 
		 // Leaving without confirming resets the action to "-" and the index to -1, so the
		 // crosshair and OK button are not shown next time.
		 if (!map_ok) {auto.SetAction("-");
		 auto.SetActInd(-1);}
			
		 auto.SetTab(9);		 
		 
	}
	 
			/**
			 * Reapplies the language and restores the menu and satellite panel. It builds the tile
			 * list, markers, my-location overlay and, if an action is pending, the crosshair. It
			 * then restores zoom, following, GPS updates, minimap, center and tile source. The
			 * overlays must exist before SetTile runs, because Yandex positions remove and re-add
			 * them.
			 */
			@Override
	protected void onResume() {
		 super.onResume();
		 logutils.log("MapTab.onResume start");
		 
		//LANG
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			lang = prefs.getString("pref_lang", "default"); 
	 		if(lang.equals("default")){
	 		    lang = getResources().getConfiguration().locale.getLanguage();
	 		}
	 		locale = new Locale(lang);
	 		Locale.setDefault(locale);
	 		Configuration config = new Configuration();
	 		config.locale = locale;
	 		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			
		 MenuVsb=auto.GetMenuStatus();
		  if (MenuVsb) MapMenu.setVisibility(View.VISIBLE); else MapMenu.setVisibility(View.INVISIBLE);	
			 
			 prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			 
			 pref_sat = prefs.getBoolean("pref_sat", true);

			 poi_tag="";
			 poi_ind=-1;
				poi_count=100;
				poi_dist=0.1;
			 
			// The panel starts with the plain sat_0 icon until the first status event sets a count
			// icon.
			if (pref_sat) {
					StartTab.rl_sat.setVisibility(View.VISIBLE);
					StartTab.sat_btn.setBackgroundResource(R.drawable.sat_0);}

			// Uses the same margin rule as the menu button, so the satellite panel sits below the
			// tabbar when the tabbar is shown.
			ViewGroup.MarginLayoutParams lpt = (ViewGroup.MarginLayoutParams) StartTab.tabbar.getLayoutParams();
	    	int h=lpt.height;
	        if (StartTab.tabbar.getVisibility()==View.VISIBLE){
	        	ViewGroup.MarginLayoutParams lpt1 = (ViewGroup.MarginLayoutParams) StartTab.rl_sat.getLayoutParams();
	        	lpt1.setMargins(0,h,0,0);
	        	StartTab.rl_sat.setLayoutParams(lpt1);
	        } else {
	        	ViewGroup.MarginLayoutParams lpt1 = (ViewGroup.MarginLayoutParams) StartTab.rl_sat.getLayoutParams();
	        	lpt1.setMargins(0,0,0,0);
	        	StartTab.rl_sat.setLayoutParams(lpt1);
	        }
			
			mMapView.setKeepScreenOn(prefs.getBoolean("pref_keep_on", true));	
			
			// List indexes match SetTile positions. The full list has positions 0 to 5; otherwise
			// only position 0 is offered.
			if (StartTab.hid_pref_tiles){
				mapItems = new String[6];	
				mapItems[0] = "OSM CYCLEMAP";	
				mapItems[1] = "Google Maps";
				mapItems[2] = "Google Satellite";
				mapItems[3] = "Google Hybrid";
				mapItems[4] = "Yandex Map";
				mapItems[5] = "Yandex Satellite";
			}else {
					mapItems = new String[1];
					mapItems[0] = "OSM CYCLEMAP";	
			}
			
			int tile=auto.GetTileInd();	
			// A saved index beyond the list falls back to 0. For example, a saved 4 with a
			// one-entry list gives CYCLEMAP.
			if (tile>mapItems.length-1) tile=0;
		 
		 SetNodes();
		 mMapView.getOverlays().add(allNodes);
		 
		 // A new overlay is created on each resume, because onPause removed the previous one.
		 mMyLocationOverlay = new MyLocationNewOverlay(this, mMapView);
	     mMapView.getOverlays().add(mMyLocationOverlay);
	     
	     // With an action pending, the crosshair, the OK button and rl1 are shown. The menu is
	     // forced visible so that OK can be reached.
	     if ((!auto.GetAction().equals("-"))) {	
	    	 mmapOverlay = new MapOverlay(this);
		     mMapView.getOverlays().add(mmapOverlay);

			    map_ok_btn.setVisibility(View.VISIBLE);
				rl1.setVisibility(View.VISIBLE);
				MenuVsb=true;
				MapMenu.setVisibility(View.VISIBLE);
	     } else {
		    map_ok_btn.setVisibility(View.GONE);
			rl1.setVisibility(View.GONE);
	     }
	     // Reset on every resume, so leaving without confirming clears the action in onPause.
	     map_ok=false;
	     mapController.setZoom(auto.GetMapZoom());
	     
			if (auto.GetGPSStatus()==false) {
				map_gps_btn.setBackgroundResource(R.drawable.gps_off_selector);
	    		gps_on=false;
				mMyLocationOverlay.disableFollowLocation(); 			
			}else {
				map_gps_btn.setBackgroundResource(R.drawable.gps_on_selector);
	    		gps_on=true;
	    		mMyLocationOverlay.enableFollowLocation(); 
			}
			
			// Re-added here because onPause removes it.
			mLocMgr.addGpsStatusListener(gpsStatusListener);
			if (auto.GetSATStatus()==false) {				    	
		    	  mLocMgr.removeUpdates(mlocListener);
			      mMyLocationOverlay.disableMyLocation();
			      sat_on=false;
			      StartTab.sat_btn.setBackgroundResource(R.drawable.sat_off_selector);
			}else {
		    	  mLocMgr.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 100, mlocListener);
	    					       	mMyLocationOverlay.enableMyLocation();
	    					       	sat_on=true;
	    					       	StartTab.sat_btn.setBackgroundResource(R.drawable.sat_0_selector);		
			}	
			
				
			// Added after the other overlays, so the minimap is drawn on top. It always uses the
			// Google map source, zoomed 5 levels out. onPause detaches it, which stops its tiles.
			miniMapOverlay = new MinimapOverlay(this, mMapView.getTileRequestCompleteHandler());
			miniMapOverlay.setTileSource(tileSourceGoogleMap);
		    miniMapOverlay.setZoomDifference(5);
		    mMapView.getOverlays().add(miniMapOverlay);
		    miniMapOverlay.setEnabled(prefs.getBoolean("pref_minimap", true));
	     
		    // saved center is "latE6,lonE6,..."
		    String centr=auto.GetMapCenter();
		    		logutils.log("MapTab.onResume centr: "+centr);
		    		lat=0; lon=0;
		    		// For "55750000,37620000,0", the first part gives lat 55750000 and the
		    		// remainder "37620000,0" gives lon 37620000. The parse needs a comma after the
		    		// longitude as well.
		    		lat=Integer.parseInt(centr.substring(0, centr.indexOf(",")));
		    		centr=centr.substring(centr.indexOf(",")+1);
		    		lon=Integer.parseInt(centr.substring(0, centr.indexOf(",")));
		    mapController.setCenter(new GeoPoint(lat,lon));
		    	  
		    // The order must match the indexes checked in ShowRoad: 0 is OSRM and 1 is Google.
		    trakManItems=new String[2];						
			trakManItems[0]="OSRM";
			trakManItems[1]="Google Fastest";
		        	
		    SetTile(tile); 
		    
		    // When not following, the saved center is applied again after 500 ms, with the
		    // progress dialog open meanwhile. Message 0 from the runnable closes the dialog.
		    if (gps_on==false){
		    updateGridHandler.sendEmptyMessage(-1);
	    				Handler handler = new Handler();
		    			handler.postDelayed(new Runnable() {
		    			        @Override
		    			        public void run() {
									mapController.setCenter(new GeoPoint(lat,lon));
									mMapView.invalidate();

		    			        	updateGridHandler.sendEmptyMessage(0);
		    			        	}
		    				}, 500);
		    }
	}

	
	/**
	 * Converts both points from microdegrees to degrees. Location.distanceTo returns metres, so
	 * dividing by 1000 gives kilometres; for example, 12345 m gives 12.345.
	 */
	private Float GetDistance(GeoPoint first,GeoPoint second ) {
		Location loc = new Location("");
		loc.setLatitude(first.getLatitudeE6()/1E6);
		loc.setLongitude(first.getLongitudeE6()/1E6);

		Location loc2 = new Location("");
		loc2.setLatitude(second.getLatitudeE6()/1E6);
		loc2.setLongitude(second.getLongitudeE6()/1E6);

		return loc.distanceTo(loc2)/1000;
	}	
	
	/**
	 * The checkboxes start from the auto show-on-map flags. OK stores the new flags and rebuilds
	 * the markers on a thread, then message 3 puts them on the map. Cancel changes nothing.
	 */
	public void ShowOnMapDialog() {
    	final Dialog dialog = new Dialog(MapTab.this);
    	dialog.setContentView(R.layout.show_on_map_dialog);
    	dialog.setTitle(getResources().getString(R.string.txt_go_map));
    	
    	CheckBox cb_fuel=(CheckBox) dialog.findViewById(R.id.som_cb_fuel);
    	CheckBox cb_service=(CheckBox) dialog.findViewById(R.id.som_cb_service);
    	CheckBox cb_reminder=(CheckBox) dialog.findViewById(R.id.som_cb_reminder);
    	Button som_ok=(Button)dialog.findViewById(R.id.som_ok);
    	Button som_cancel=(Button)dialog.findViewById(R.id.som_cancel);
    	
    	cb_fuel.setChecked(auto.GetShowOnMapFuel());
    	cb_service.setChecked(auto.GetShowOnMapService());
    	cb_reminder.setChecked(auto.GetShowOnMapReminder());
    	
    	dialog.show();
    	som_ok.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {  
		    	auto.SetShowOnMapFuel(cb_fuel.isChecked());
		    	auto.SetShowOnMapReminder(cb_reminder.isChecked());
		    	auto.SetShowOnMapService(cb_service.isChecked());
		    	dialog.cancel();
		    	// allNodes is cleared, which closes its bubble, and removed first because SetNodes
		    	// replaces it with a new overlay.
		    	allNodes.removeAllItems();
		    	mMapView.getOverlays().remove(allNodes);
				 updateGridHandler.sendEmptyMessage(-1);
				 // SetNodes builds the new overlay off the UI thread. Message 3 adds it in the
				 // fixed overlay order and closes the progress dialog.
				 Thread thread = new Thread() {
				    				        	
				 @Override
				    public void run() {
				    		SetNodes();
				    		updateGridHandler.sendEmptyMessage(3);
						
				    	}
				 };
				 thread.start();					    	
		    }
		});
    	
    	som_cancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {  
		    	dialog.cancel();
		    }
		});    		    	
		}	
	
	/**
	 * Runs fileutils.AutoBkp on its own thread. It is called from the confirm thread when
	 * StartTab.pref_autobkp is set.
	 */
	public void BkpTO () {
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	fileutils.AutoBkp(MapTab.this);
		    }

		};
		thread.start();
		} 	
	
	/**
	 * Draws Yandex tiles itself. The viewport corners are turned into tile indexes through
	 * YandexUtils, and the top-left tile is turned back into a point to find its screen pixel.
	 * Tiles are then drawn row by row in 256-pixel steps from that pixel.
	 */
	public class tilesOverlayYandex extends TilesOverlay {

       /**
        * Reused on every draw call.
        */
       private final Rect mTileRect = new Rect();
       private final Point mTilePos = new Point();
       
		public tilesOverlayYandex(MapTileProviderBase aTileProvider,
				Context aContext) {
			super(aTileProvider, aContext);
		}
			@Override
			protected void draw(Canvas c, MapView osmv, boolean shadow) {
			
				int zoom=osmv.getZoomLevel();
				MapView.Projection pj = osmv.getProjection();
				BoundingBoxE6 bb=osmv.getBoundingBox();
				
				// YandexUtils takes and returns pairs ordered longitude first, latitude second.
				double[] MercatorTL = YandexUtils.geoToMercator(new double[]{bb.getLonWestE6()/1E6,bb.getLatNorthE6()/1E6});
				double[] TilesTL = YandexUtils.mercatorToTiles(MercatorTL);
				long[] TileTL=YandexUtils.getTile(TilesTL, zoom);	
				
				double[] MercatorRB = YandexUtils.geoToMercator(new double[]{bb.getLonEastE6()/1E6,bb.getLatSouthE6()/1E6});
				double[] TilesRB = YandexUtils.mercatorToTiles(MercatorRB);
				long[] TileRB=YandexUtils.getTile(TilesRB, zoom);
			    // The tile cache is sized to the number of visible tiles. For example, columns 10
			    // to 12 and rows 5 to 6 give 3 * 2 = 6.
			    mTileProvider.ensureCapacity((int)((TileRB[1]-TileTL[1]+1)*((TileRB[0]-TileTL[0]+1))));
				
			   	double[] reTiles = YandexUtils.ReGetTile(new long[] {TileTL[0],TileTL[1]},zoom);
				long xx = (long)reTiles[0];
			   	long yy = (long)reTiles[1];
			   	double[] reMercator=YandexUtils.tileToMercator(new long[]{xx,yy});
			   	double[] tmp = YandexUtils.mercatorToGeo(reMercator);
			   	// GeoPoint takes latitude first, so the pair from mercatorToGeo is swapped here.
			   	GeoPoint gp=new GeoPoint(tmp[1],tmp[0]);
				// screen position of the top-left tile
				pj.toPixels(gp,mTilePos);
				
                for(int y = (int)TileTL[1]; y <= TileRB[1]; ++y) {
                	// Counts the columns drawn in this row, so the x position can return to the
                	// row start. For example, 3 columns move x by 768 pixels and then back by 768
                	// pixels, while y moves down by 256.
                	int xcount=0;
                    for(int x = (int)TileTL[0]; x <= TileRB[0]; ++x) {
                    	
                            final MapTile tile = new MapTile(zoom, x, y);
                            
                            final Drawable currentMapTile = mTileProvider.getMapTile(tile);
                            // A tile the provider does not have yet leaves a gap, but the position
                            // still advances so the following tiles stay aligned.
                            if (currentMapTile != null) {
                            	mTileRect.set(mTilePos.x, mTilePos.y, mTilePos.x + 256, mTilePos.y + 256);
                                    currentMapTile.setBounds(mTileRect);
                                    currentMapTile.draw(c);
                            }                            
                             xcount++;
                             mTilePos.x = mTilePos.x + 256;
                    }
                    
                    mTilePos.x = mTilePos.x - xcount*256;
                    mTilePos.y = mTilePos.y + 256;
                }
                 
			}
			}

		/**
		 * Fills x, y and zoom into one of the base URLs given to the constructor, as returned by
		 * getBaseUrl.
		 */
		public class myNoOSMTileSourceYandex extends XYTileSource {
		 
		    public myNoOSMTileSourceYandex(final String aName, final ResourceProxy.string aResourceId,
		            final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels,
		            final String aImageFilenameEnding, final String... aBaseUrl) {
		        super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
		    }
		 
		    @Override
		    public String getTileURLString(final MapTile aTile) {
		    	int x=aTile.getX();
				int y=aTile.getY();
		        return String.format(getBaseUrl(), x, y, aTile.getZoomLevel());
		    } 
		}

		 /**
		  * Fills x, y and zoom, and fills the s= value with a prefix of "Galileo" whose length is
		  * (x*3+y)%8. That length is always 0 to 7, which fits the 7-character word. For example,
		  * x=1 and y=2 give "Galil", and x=0 and y=0 give an empty string.
		  */
		 public class myNoOSMTileSource extends XYTileSource {
			 
			    public myNoOSMTileSource(final String aName, final ResourceProxy.string aResourceId,
			            final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels,
			            final String aImageFilenameEnding, final String... aBaseUrl) {
			        super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
			    }
			 
			    @Override
			    public String getTileURLString(final MapTile aTile) {
			    	int x=aTile.getX();
					int y=aTile.getY();
			        // the s= parameter gets a prefix of "Galileo" depending on the tile
			        String gal="Galileo";
			        gal=gal.substring(0,(x*3+y)%8);
			        return String.format(getBaseUrl(), x, y, aTile.getZoomLevel(),gal);
			    } 
			}
		 
		 
		/**
		 * Positions 0 to 3 remove the Yandex overlay and set CYCLEMAP or a Google source as the
		 * map's own tile source. Positions 4 and 5 switch the base source to FIETS_OVERLAY_NL,
		 * draw Yandex tiles through a new overlay, and rebuild the overlay stack above it. Other
		 * positions change nothing.
		 */
		public void SetTile(Integer position) {
			
			if (position==0) {
		    	mMapView.getOverlayManager().remove(OverlayYandex);
		    	mMapView.setTileSource(TileSourceFactory.CYCLEMAP);
		    	mMapView.invalidate();    					    	
			}
		    
		    if (position==1) {
		    	mMapView.getOverlayManager().remove(OverlayYandex);
		    	mMapView.setTileSource(tileSourceGoogleMap);
		    	mMapView.invalidate();  
			}
	       
		    if (position==2) {
		    	mMapView.getOverlayManager().remove(OverlayYandex);
		    	mMapView.setTileSource(tileSourceGoogleSat);
		    	mMapView.invalidate();    					    	
			}
		    
		    if (position==3) {
		    	mMapView.getOverlayManager().remove(OverlayYandex);
		    	mMapView.setTileSource(tileSourceGoogleHybrid);
		    	mMapView.invalidate();    					    	
			}
		    
		    // Yandex tiles are drawn by an own overlay, so the other overlays are re-added above it
		    if (position==4) {
	
				// Every overlay is removed first, so that the Yandex overlay ends up first in the
				// list and is drawn underneath the rest.
				mMapView.setTileSource(TileSourceFactory.FIETS_OVERLAY_NL);
				mMapView.getOverlays().remove(OverlayYandex);
		    	mMapView.getOverlays().remove(mMyLocationOverlay);
		    	mMapView.getOverlays().remove(myScaleBarOverlay);
		    	mMapView.getOverlays().remove(miniMapOverlay);
		    	mMapView.getOverlays().remove(allNodes);
		    	mMapView.getOverlays().remove(mmapOverlay);
		    	mMapView.getOverlays().remove(roadOverlay);
		    	
		    	// Each selection gets a fresh tile provider bound to the Yandex source.
		    	MapTileProviderBasic tileProviderYandex = new MapTileProviderBasic(getApplicationContext());
				tileProviderYandex.setTileSource(tileSourceYandexMap);
				
				OverlayYandex = new tilesOverlayYandex(tileProviderYandex, this);	
			    mMapView.getOverlays().add(OverlayYandex);
					
		    		// The order is location, scale bar, markers, route, crosshair, then minimap
		    		// last. This matches handler code 3 for the overlays the two have in common.
		    		mMapView.getOverlays().add(mMyLocationOverlay);
		    		mMapView.getOverlays().add(myScaleBarOverlay);
		    		mMapView.getOverlays().add(allNodes);
		    		
		    		if (road!=null) mMapView.getOverlays().add(roadOverlay);
					if (!auto.GetAction().equals("-")) mMapView.getOverlays().add(mmapOverlay);
					mMapView.getOverlays().add(miniMapOverlay);
			    
					mMapView.invalidate();	
			}
		    
			if (position==5) {
	
				mMapView.setTileSource(TileSourceFactory.FIETS_OVERLAY_NL);
				mMapView.getOverlays().remove(OverlayYandex);
				mMapView.getOverlays().remove(mMyLocationOverlay);
				mMapView.getOverlays().remove(myScaleBarOverlay);
				mMapView.getOverlays().remove(miniMapOverlay);
				mMapView.getOverlays().remove(allNodes);
				mMapView.getOverlays().remove(mmapOverlay);
				mMapView.getOverlays().remove(roadOverlay);
				
				MapTileProviderBasic tileProviderYandex = new MapTileProviderBasic(getApplicationContext());
				tileProviderYandex.setTileSource(tileSourceYandexSat);
				OverlayYandex = new tilesOverlayYandex(tileProviderYandex, this);
				
			    mMapView.getOverlays().add(OverlayYandex);
					
		    		mMapView.getOverlays().add(mMyLocationOverlay);
		    		mMapView.getOverlays().add(myScaleBarOverlay);
		    		mMapView.getOverlays().add(allNodes);
		    		
		    		if (road!=null) mMapView.getOverlays().add(roadOverlay);
					if (!auto.GetAction().equals("-")) mMapView.getOverlays().add(mmapOverlay);
					mMapView.getOverlays().add(miniMapOverlay);
			    
					mMapView.invalidate();
			}
		}
		
		/**
		 * Draws a red crosshair at the screen center: two 100-pixel lines and a 20-pixel circle.
		 * The map center under it is the point that the OK button saves. Nothing is drawn in the
		 * shadow pass.
		 */
		public class MapOverlay extends Overlay{
			public MapOverlay(Context ctx) {
		        super(ctx);
		    }
			@Override
		    protected void draw(Canvas pC, MapView pOsmv, boolean shadow) {
		        
		        if (!shadow) {
		       
		               Paint lp3 = new Paint();
		            lp3.setColor(Color.RED);
		            lp3.setAntiAlias(true);
		            lp3.setStyle(Paint.Style.STROKE);
		            lp3.setStrokeWidth(2);
		            lp3.setTextAlign(Paint.Align.LEFT);
		            lp3.setTextSize(12);
		           
		            // crosshair in the center of the screen
		            final Rect viewportRect = new Rect();
		            final MapView.Projection projection = pOsmv.getProjection();
		            viewportRect.set(projection.getScreenRect());
		 
		            pC.drawLine(viewportRect.centerX(), viewportRect.centerY()-50, viewportRect.centerX(), viewportRect.centerY()+50, lp3);
		            pC.drawLine(viewportRect.centerX()-50, viewportRect.centerY(),viewportRect.centerX()+50, viewportRect.centerY(), lp3);
		            pC.drawCircle(viewportRect.centerX(), viewportRect.centerY(), 20, lp3);
		        }
		    }
		 
			}
		
		/**
		 * Passed to requestLocationUpdates. A location change only calls auto.GetGPSStatus, and
		 * the result is not used.
		 */
		public class MyLocationListener  implements LocationListener
		{	
		public void onLocationChanged(Location loc)
		    {	
		    	auto.GetGPSStatus();
		    }
		    public void onProviderDisabled(String provider)
		    {
		    }
		    public void onProviderEnabled(String provider)
		    { 	
		    }
		    public void onStatusChanged(String provider, int status, Bundle extras)
		    {	    		
		    }
		} 
			
			/**
			 * Bubble with four buttons. Each acts on the bubbled marker of allNodes, and its index
			 * in nodesState comes from getBubbledItemId.
			 */
			public class CustomInfoWindow extends DefaultInfoWindow {

			    public CustomInfoWindow(MapView mapView) {
			        super(R.layout.bonuspack_bubble, mapView);
			        Button btn_tomap = (Button)(mView.findViewById(R.id.bubble_tomap));
			        Button btn = (Button)(mView.findViewById(R.id.bubble_moreinfo));
			        Button btn_del = (Button)(mView.findViewById(R.id.bubble_del));
			        Button btn_goto = (Button)(mView.findViewById(R.id.bubble_goto));
			        
			        btn_tomap.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	// Hands the marker's point to fileutils.ToMap.
					    	gp_end=allNodes.getBubbledItem().getPoint();
					    	fileutils.ToMap(MapTab.this,gp_end);
		  		    }});
			        
			        btn.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	// Routes from the current location to the marker. If there is no
					    	// location yet, an error dialog is shown and no route is requested.
					    	gp_start=mMyLocationOverlay.getMyLocation();
					    	if (gp_start!=null) { 
					    		gp_end=allNodes.getBubbledItem().getPoint();  	
					    		ShowRoad(gp_start,gp_end);
					    	} else {
					    		fileutils.InfoDialog(MapTab.this, getResources().getString(R.string.error), getResources().getString(R.string.txt_location_error),false);
					    	}	
					    }});
			        
			        // After confirmation, the marker's record becomes the pending action and
			        // StartTab is signalled: 1 for fuel, 4 for service, 7 for reminder. map_ok is
			        // set so that onPause keeps the action. For example, "fuel;2;15" selects
			        // automobile 2 and record 15.
			        btn_goto.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	
					    	final Dialog dialog = new Dialog(MapTab.this);
					    	dialog.setContentView(R.layout.dialog);
					    	dialog.setTitle(getResources().getString(R.string.txt_goto));
					    	TextView d_text=(TextView) dialog.findViewById(R.id.d_text);
							d_text.setVisibility(View.GONE);
							Button btn_ok=(Button) dialog.findViewById(R.id.d_ok);
							Button btn_cancel=(Button) dialog.findViewById(R.id.d_cancel);
							dialog.show();
							
							btn_ok.setOnClickListener(new View.OnClickListener() {
							    @Override
							    public void onClick(View v) {
							    	dialog.cancel();
							    	String state=nodesState.get(allNodes.getBubbledItemId());
							    	// indexOf(...)==0 tests the prefix, i.e. the record kind.
							    	if (state.indexOf("fuel")==0) {
			    						map_ok=true;
			    						state=state.substring(state.indexOf(";")+1);
			    						int i1=Integer.parseInt(state.substring(0, state.indexOf(";")));
			    						int i2=Integer.parseInt(state.substring(state.indexOf(";")+1));
			    						auto.SetLastAuto(i1);
			    						
			    						auto.SetAction("fuel");
			    						auto.SetActInd(i2);
			    						
			    				    	StartTab.self.updateGridHandler.sendEmptyMessage(1);
							    	}
			    					
							    	if (state.indexOf("service")==0) {
							    		map_ok=true;
							    		int i2=Integer.parseInt(state.substring(state.indexOf(";")+1));
			    						
			    						auto.SetAction("service");
			    						auto.SetActInd(i2);
			    						
			    				    	StartTab.self.updateGridHandler.sendEmptyMessage(4);
							    	}
							    	
							    	if (state.indexOf("reminder")==0) {
							    		map_ok=true;
							    		int i2=Integer.parseInt(state.substring(state.indexOf(";")+1));
			    						
			    						auto.SetAction("reminder");
			    						auto.SetActInd(i2);
			    						
			    				    	StartTab.self.updateGridHandler.sendEmptyMessage(7);
							    	}
							    }
							});
							
							btn_cancel.setOnClickListener(new View.OnClickListener() {
							    @Override
							    public void onClick(View v) {
							    	dialog.cancel();
							    }
							});		
					    }});					    		
			       // After confirmation, the marker and its nodesState entry are removed at the
			       // same index, which keeps the two aligned. The record's coordinates are then
			       // set to 0.0, so SetNodes skips it next time.
			       btn_del.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {	
						    	final Dialog dialog = new Dialog(MapTab.this);
						    	dialog.setContentView(R.layout.dialog);
						    	dialog.setTitle(getResources().getString(R.string.txt_deleting));
						    	TextView d_text=(TextView) dialog.findViewById(R.id.d_text);
						    	d_text.setText(getResources().getString(R.string.txt_loc_delete_confirm));
								Button btn_ok=(Button) dialog.findViewById(R.id.d_ok);
								Button btn_cancel=(Button) dialog.findViewById(R.id.d_cancel);
								dialog.show();
								
								btn_ok.setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	dialog.cancel();
								    	// The entry is read before removal, because removing it
								    	// shifts the later entries down by one.
								    	String state=nodesState.get(allNodes.getBubbledItemId());
								    	nodesState.remove(allNodes.getBubbledItemId());
								    	allNodes.removeItem(allNodes.getBubbledItemId());
								    	mapView.invalidate();
								    	if (state.indexOf("fuel")>=0) {
								    		state=state.substring(state.indexOf(";")+1);
								    		int i1=Integer.parseInt(state.substring(0, state.indexOf(";")));
								    		int i2=Integer.parseInt(state.substring(state.indexOf(";")+1));
								    		db.SetAutoMain(i1,getApplicationContext());
					    					db.SetLat(i2, 0.0);
					    					db.SetLon(i2, 0.0);					    					
								    	}
								    	if (state.indexOf("service")>=0) {
						    					int i1=Integer.parseInt(state.substring(state.indexOf(";")+1));
						    					
						    					serv.SetServLat(i1, 0.0);
						    					serv.SetServLon(i1, 0.0);
									}
								    if (state.indexOf("reminder")>=0) {
						    					int i1=Integer.parseInt(state.substring(state.indexOf(";")+1));
						    					reminder.SetRemLat(i1, 0.0);
						    					reminder.SetRemLon(i1, 0.0);
								}
								    }
								});
								
								btn_cancel.setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	dialog.cancel();
								    }
								});				
							}});	    			
			        }		
			    
			    public void onOpen(final ExtendedOverlayItem item) {
			        super.onOpen(item);
			        // The bubble's bubble_ll area is made visible on each open.
			        mView.findViewById(R.id.bubble_ll).setVisibility(View.VISIBLE);
			    }
			}		
}
