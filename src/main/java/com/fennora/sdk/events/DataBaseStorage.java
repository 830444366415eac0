/*
 * Keeps an SDK's local SQLite store: queued events, error reports and two more event queues that
 * are saved, loaded and then cleared, plus several offer lists, a record of cached creative
 * resources and a record of cached cover images. Callers reach the single instance through
 * getInstance, and every operation opens the database through getDataBaseWithRetries, which
 * retries with growing waits. Most methods catch any Throwable and hand back an empty list, null
 * or zero, so failures never reach callers. Offer lists are either replaced wholesale or upserted
 * by campaign id. insertOrUpdateCacheStatus records a downloaded resource and then evicts older
 * resource rows and their folders once a count or size limit from the config is exceeded.
 */
package com.fennora.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.model.OfferRecord;
import com.fennora.sdk.offer.OfferBean;
import com.fennora.sdk.sen.AdSdkManager;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate on the first open of an empty file and
 * onUpgrade when DATABASE_VERSION rises. The nested Entry classes hold the table and column names
 * that most queries are built from.
 */
public class DataBaseStorage extends SQLiteOpenHelper implements IEventsStorageHelper {
  /**
   * Created lazily by getInstance and never reset, so the Context passed on the first call is the
   * one this helper keeps for its whole life.
   */
  private static DataBaseStorage mInstance;
  private final String TAG = "DataBaseStorage";
  /**
   * Total number of open attempts getDataBaseWithRetries makes before it rethrows the last
   * failure.
   */
  private final int DB_RETRY_NUM = 4;
  /**
   * Base wait in milliseconds. The wait after the nth failed attempt is n times this value: 400,
   * 800 and 1200 ms before the second, third and fourth attempts.
   */
  private final int DB_OPEN_BACKOFF_TIME = 400;

  /**
   * With a plain name like this, SQLiteOpenHelper keeps the file in the app's own database
   * directory. The raw queries further down spell table and column names literally, so renaming an
   * Entry constant also means editing those strings.
   */
  private static final String DATABASE_NAME = "dalveFen.db";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every table along with its
   * data. Lowering it triggers the platform's default onDowngrade, which throws.
   */
  private static final int DATABASE_VERSION = 18;

  private final String SQL_DELETE_TABLE_EVENT =
      "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;

  /**
   * The type column separates independent queues, and saveEvents, loadEvents and clearEvents all
   * filter on it. The data column holds the event's extra payload as text, which loadEvents parses
   * back into a JSONObject.
   */
  private final String SQL_CREATE_TABLE_EVENT =
      "CREATE TABLE " + EventEntry.TABLE_NAME + " (" +
          EventEntry._ID + " INTEGER PRIMARY KEY," +
          EventEntry.COLUMN_NAME_EVENT_ID + " INTEGER," +
          EventEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
          EventEntry.COLUMN_NAME_TYPE + " TEXT," +
          EventEntry.COLUMN_NAME_DATA + " TEXT" +
          " )";

  private final String SQL_DELETE_TABLE_ERROR =
      "DROP TABLE IF EXISTS " + ErrorEntry.TABLE_NAME;

  /**
   * Column order here has no effect on reads, because loadErrors looks every column up by name.
   * The client timing columns are declared TEXT but are read back with getLong, relying on
   * SQLite's type conversion.
   */
  private final String SQL_CREATE_TABLE_ERROR =
      "CREATE TABLE " + ErrorEntry.TABLE_NAME + " (" +
          ErrorEntry._ID + " INTEGER PRIMARY KEY" +
          ", " + ErrorEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_SESSION_ID + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_OLD_SESSION_ID + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_PLACEMENT_ID + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_ADTYPE + " TEXT" +
          ",tid TEXT" +
          "," + ErrorEntry.COLUMN_NAME_USER + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_REASON + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_IGE_DATA + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_TIMESTAMP + " LONG " +
          "," + ErrorEntry.COLUMN_NAME_OFFERID + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_PERLOADTIME + " LONG" +
          "," + ErrorEntry.COLUMN_NAME_BROADCASTTIME + " LONG" +
          ", " + ErrorEntry.COLUMN_NAME_VIDEO_TYPE + " INTEGER" +
          ", " + ErrorEntry.COLUMN_NAME_IS_OL + " INTEGER" +
          ", " + ErrorEntry.COLUMN_NAME_DNS_RESULT + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_DNS_IP + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME + " LONG" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_PINGSUCESSTIME + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_START_ET + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T + " TEXT" +
          ", " + ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_WEB_SDK_UUID + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME + " TEXT" +
          "," + ErrorEntry.COLUMN_NAME_IGE_EXP + " TEXT" +
          ")";

  private final String SQL_DELETE_TABLE_EVENTANYLY =
      "DROP TABLE IF EXISTS " + EventAnalyzeEntry.TABLE_NAME;

  /**
   * The _id column also gives the queue its order: clearEventAnylizes deletes the rows with the
   * lowest ids first.
   */
  private final String SQL_CREATE_TABLE_EVENTANYLY =
      "CREATE TABLE " + EventAnalyzeEntry.TABLE_NAME + " (" +
          EventAnalyzeEntry._ID + " INTEGER PRIMARY KEY" +
          ", " + EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME + " TEXT" +
          "," + EventAnalyzeEntry.COLUMN_NAME_EXTRA + " TEXT" +
          ", " + EventAnalyzeEntry.COLUMN_NAME_EVENT_ID + " INTEGER" +
          ")";

  private final String SQL_DELETE_TABLE_TGA_EVENT =
      "DROP TABLE IF EXISTS " + TgaEventEntry.TABLE_NAME;

  /**
   * Its primary key is the ordinary _id column, named here through COLUMN_NAME_ID. clearTgaEvent
   * deletes rows starting from the lowest value of that key.
   */
  private final String SQL_CREATE_TABLE_TGA_EVENT =
      "CREATE TABLE " + TgaEventEntry.TABLE_NAME + " (" +
          TgaEventEntry.COLUMN_NAME_ID + " INTEGER PRIMARY KEY" +
          ", " + TgaEventEntry.COLUMN_NAME_EVENT_NAME + " TEXT" +
          "," + TgaEventEntry.COLUMN_NAME_EXTRA + " TEXT" +
          ")";

  private final String SQL_DELETE_TABLE_RESOURCE =
      "DROP TABLE IF EXISTS " + ResourceEntry.TABLE_NAME;

  /**
   * Each row records one cached creative. insertOrUpdateCacheStatus matches rows on creativeid
   * plus offerType, parses app_size and ige_leadvideo_filesize as doubles to total cache usage,
   * and evicts rows in timestamp_update order.
   */
  private final String SQL_CREATE_TABLE_RESOURCE =
      "CREATE TABLE " + ResourceEntry.TABLE_NAME + " (" +
          ResourceEntry._ID + " INTEGER PRIMARY KEY" +
          "," + ResourceEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT" +
          "," + ResourceEntry.COLUMN_NAME_CREATIVE_ID + " TEXT" +
          "," + ResourceEntry.COLUMN_NAME_MD5 + " TEXT" +
          "," + ResourceEntry.COLUMN_NAME_SRCURL + " TEXT" +
          "," + ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE + " LONG" +
          "," + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " LONG" +
          "," + ResourceEntry.COLUMN_NAME_VERSION + " INTEGER" +
          ", " + ResourceEntry.COLUMN_NAME_TIMESTAMP + " INTEGER" +
          ", " + ResourceEntry.COLUMN_NAME_AVAILABLE + " INTEGER" +
          ", " + ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO + " INTEGER" +
          ", " + ResourceEntry.COLUMN_NAME_CACHE_PATH + " TEXT" +
          ", " + ResourceEntry.COLUMN_NAME_PRECACHE_PATH + " TEXT" +
          "," + ResourceEntry.COLUMN_NAME_OFFERTYPE + " TEXT" +
          ", " + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + " TEXT" +
          ", " + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + " TEXT" +
          ", " + ResourceEntry.COLUMN_NAME_APPSIZE + " TEXT" +
          ")";
  
  
  private final String SQL_DELETE_TABLE_OFFER =
      "DROP TABLE IF EXISTS " + OfferEntry.TABLE_NAME;
  
  /**
   * Filled either by refreshAvailableOffers, which replaces all rows, or by initOffers, which
   * upserts by campaign id. getContentValuesForOffer never sets app_size, so that column stays
   * null in every row written here.
   */
  private final String SQL_CREATE_TABLE_OFFER =
      "CREATE TABLE " + OfferEntry.TABLE_NAME + " (" +
      		OfferEntry._ID + " INTEGER PRIMARY KEY" +
      		"," + OfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT" +
      		"," + OfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT" +
      		"," + OfferEntry.COLUMN_NAME_MD5+ " TEXT" +
      		"," + OfferEntry.COLUMN_NAME_SRCURL + " TEXT" +
      		"," + OfferEntry.COLUMN_NAME_VERSION + " TEXT" +
      		"," + OfferEntry.COLUMN_NAME_TYPE + " INTEGER " +
      		"," + OfferEntry.COLUMN_NAME_APPSIZE + " TEXT" +
      		")";
  
  private final String SQL_DELETE_TABLE_PLAYICON =
      "DROP TABLE IF EXISTS " + PlayIconEntry.TABLE_NAME;
  
  /**
   * Has the same columns as offers. refreshAvailablePlayIcon replaces its rows wholesale, and the
   * creative ids read back by getAllPlayIcon shield type 4 resources from early eviction.
   */
  private final String SQL_CREATE_TABLE_PLAYICON =
      "CREATE TABLE " + PlayIconEntry.TABLE_NAME + " (" +
      		PlayIconEntry._ID + " INTEGER PRIMARY KEY" +
      		"," + PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT" +
      		"," + PlayIconEntry.COLUMN_NAME_CREATIVE_ID + " TEXT" +
      		"," + PlayIconEntry.COLUMN_NAME_MD5 + " TEXT" +
      		"," + PlayIconEntry.COLUMN_NAME_SRCURL + " TEXT" +
      		"," + PlayIconEntry.COLUMN_NAME_VERSION + " TEXT" +
      		"," + PlayIconEntry.COLUMN_NAME_TYPE + " INTEGER" +
      		"," + PlayIconEntry.COLUMN_NAME_APPSIZE + " TEXT" +
      		" )";

  private final String SQL_DELETE_TABLE_LOCALICON =
      "DROP TABLE IF EXISTS " + LocalIconCache.TABLE_NAME;

  /**
   * Both time columns are stored as text. getCacheCoverBeans parses updata_time as milliseconds
   * comparable to System.currentTimeMillis, and cover_path is the key that both updates and
   * deletes match on.
   */
  private final String SQL_CREATE_TABLE_LOCALICON =
      "CREATE TABLE " + LocalIconCache.TABLE_NAME + " (" +
          LocalIconCache._ID + " INTEGER PRIMARY KEY" +
          "," + LocalIconCache.COLUMN_NAME_SRCURL+ " TEXT" +
          "," + LocalIconCache.COLUMN_NAME_CREATETIME + " TEXT" +
          "," + LocalIconCache.COLUMN_NAME_UPDATATIME + " TEXT" +
          "," + LocalIconCache.COLUMN_NAME_COVERPATH + " TEXT" +
          " )";

  private final String SQL_DELETE_TABLE_REWARD =
      "DROP TABLE IF EXISTS " + BestOfferEntry.TABLE_NAME;

  /**
   * Named through BestOfferEntry. Written by refreshAvailableBestOffer and read by getAllBestOffer
   * and getAllBestOfferCampaignIds.
   */
  private final String SQL_CREATE_TABLE_REWARD =
      "CREATE TABLE " + BestOfferEntry.TABLE_NAME + " (" +
          BestOfferEntry._ID + " INTEGER PRIMARY KEY" +
          "," + BestOfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT" +
          "," + BestOfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT" +
          "," + BestOfferEntry.COLUMN_NAME_MD5 + " TEXT" +
          "," + BestOfferEntry.COLUMN_NAME_SRCURL + " TEXT" +
          "," + BestOfferEntry.COLUMN_NAME_VERSION + " TEXT" +
          "," + BestOfferEntry.COLUMN_NAME_TYPE + " INTEGER" +
          " )";

  private final String SQL_DELETE_TABLE_AllCAMPAIGNIDS =
      "DROP TABLE IF EXISTS " + AllCampaigIdsEntry.TABLE_NAME;

  /**
   * insertOrUpdateAllCampaignIds upserts rows here by campaign id. No shown method deletes from
   * this table, so rows accumulate until onUpgrade drops it.
   */
  private final String SQL_CREATE_TABLE_AllCAMPAIGNIDS =
      "CREATE TABLE " + AllCampaigIdsEntry.TABLE_NAME + " (" +
          AllCampaigIdsEntry._ID + " INTEGER PRIMARY KEY" +
          "," + AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT" +
          "," + AllCampaigIdsEntry.COLUMN_NAME_CREATIVE_ID + " TEXT" +
          "," + AllCampaigIdsEntry.COLUMN_NAME_MD5 + " TEXT" +
          "," + AllCampaigIdsEntry.COLUMN_NAME_SRCURL + " TEXT" +
          "," + AllCampaigIdsEntry.COLUMN_NAME_VERSION + " TEXT" +
          "," + AllCampaigIdsEntry.COLUMN_NAME_TYPE + " INTEGER" +
          " )";

  /**
   * Synchronized on the class, so two threads making the first call at the same time still build
   * only one instance. Later calls ignore their Context argument.
   */
  public static synchronized DataBaseStorage getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new DataBaseStorage(context, DATABASE_NAME, DATABASE_VERSION);
    }
    return mInstance;
  }

  /**
   * This constructor is public, so separate helpers on other file names or versions can exist
   * beside the singleton. The synchronized methods lock on the instance, so such helpers do not
   * share the singleton's locks.
   */
  public DataBaseStorage(Context context, String databaseName, int databaseVersion) {
    super(context, databaseName, null, databaseVersion);
  }

  /**
   * Inserts each event as its own row tagged with eventType. A null entry produces null values and
   * is skipped. No transaction wraps the loop, so if something throws, rows inserted before the
   * failure stay and the remaining events are dropped without notice.
   */
  @Override
  public synchronized void saveEvents(List<EventData> events, String eventType) {
    if (events == null || events.isEmpty()) return;
    try {
		SQLiteDatabase writableDB = getDataBaseWithRetries(true);
	    for (EventData event : events) {
	      ContentValues eventValues = getContentValuesForEvent(event, eventType);
	      if(writableDB != null && eventValues != null){
	    	  writableDB.insert(EventEntry.TABLE_NAME, null, eventValues);
	      }
	    }
    } catch (Throwable e) {
    }
  }

  /**
   * Writes one errors row. Nothing is thrown to the caller, so if the open still fails after all
   * retries, the report is lost.
   */
  public synchronized void saveError(ErrorData data){
	  if(data == null){
		  return;
	  }
	  try{
		SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		ContentValues errorValues = getContentValuesForError(data);
		if(writableDB != null && errorValues != null){
			writableDB.insert(ErrorEntry.TABLE_NAME, null, errorValues);
		}
	  }catch(Throwable e){
	  }
  }

  /**
   * Stores the event id, the name and the object's full JSON form; loadEventAnylizes rebuilds the
   * object from that JSON alone.
   */
  public synchronized void saveEventAnylize(EventAnalyzeData data){
	  if(data == null){
		  return;
	  }
	  try{
		SQLiteDatabase writableDB = getDataBaseWithRetries(true);			
		ContentValues eventAnylizeValues = getContentValuesForEventAnylize(data);
		if(writableDB != null && eventAnylizeValues != null){
			writableDB.insert(EventAnalyzeEntry.TABLE_NAME, null, eventAnylizeValues);
		}
	  }catch(Throwable e){
	  }
  }

  /**
   * SQLite assigns the row's _id. The debug log line runs only after an insert was attempted,
   * inside the same null check.
   */
  public synchronized void saveTgaEvent(ThinkingEventData data){
	  if(data == null){
		  return;
	  }
	  try {
		SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		ContentValues thinkingEventValues = getContentValuesForTgaEvent(data);
		if(writableDB != null && thinkingEventValues != null){
			writableDB.insert(TgaEventEntry.TABLE_NAME, null, thinkingEventValues);
			SenLogger.d(TAG, "Think 插入数据库埋点="+ data.toJsonObj().toString());
		}
	  }catch (Throwable e){
	  }
  }

  /**
   * Returns this type's rows with the oldest timestamp first. If an open or query fails, the
   * result is an empty list.
   */
  @Override
  public synchronized ArrayList<EventData> loadEvents(String eventType) {
    ArrayList<EventData> events = new ArrayList<EventData>();
    Cursor cursor = null;
    try {
		SQLiteDatabase readableDB = getDataBaseWithRetries(false);
		cursor = readableDB.query(EventEntry.TABLE_NAME, null, EventEntry.COLUMN_NAME_TYPE + " = ?", new String[]{eventType}, null, null, EventEntry.COLUMN_NAME_TIMESTAMP + " ASC");

		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
			  	int event_id = cursor.getInt(cursor.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_ID));
			  	long eventTimestamp = cursor.getLong(cursor.getColumnIndex(EventEntry.COLUMN_NAME_TIMESTAMP));
				String data = cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_DATA));
				// A row whose data is not valid JSON throws here, and the method returns only the
				// events read before that row.
				EventData event = new EventData(event_id, eventTimestamp, new JSONObject(data));
				events.add(event);
				cursor.moveToNext();
			}
			cursor.close();
		}
    } catch (Throwable e) {
    } finally {
		if (cursor != null) {
			cursor.close();
		}
    }
    return events;
  }

  /**
   * Rebuilds every errors row in the order SQLite scans them, with no filter. The client timing
   * fields are read by column name into a fresh IgeClientInfo for each row.
   */
  public synchronized ArrayList<ErrorData> loadErrors(){
	  ArrayList<ErrorData> errors = new ArrayList<ErrorData>();
	  Cursor cursor = null;
	  try{
			SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			cursor = readableDB.query(ErrorEntry.TABLE_NAME, null, null, null, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					String campaignId = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_COMPAIGN_ID));
					long eventTimestamp = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_TIMESTAMP));
					String placementId = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_PLACEMENT_ID));
					String adType = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_ADTYPE));
					String reason = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_REASON));
					String user = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_USER));
					String sessionId = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_SESSION_ID));
					long perloadTime = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_PERLOADTIME));
					long broadcastTime = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_BROADCASTTIME));
					String offerid = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_OFFERID));
					int is_ol = cursor.getInt(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_IS_OL));
					int video_type = cursor.getInt(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_VIDEO_TYPE));
					String oldSession = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID));
					String ige_data = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_IGE_DATA));
					String ige_exp = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_IGE_EXP));
					String dns_result = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_RESULT));
					String dns_IPAddress = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_IP));
					long d_value_time = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME));
					String webSdkVersion = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION));
					String pingSucessTime = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME));
					String addJson = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON));
					String uuid = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID));
					String if_js_pl = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL));
					String leadvideo_flag = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG));
					String lead_is_ol = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL));
					String leadvideo_result = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT));
					String first_frame = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME));
					
					IgeClientInfo client_info = new IgeClientInfo();
					client_info.setClick_offer(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T)));
					client_info.setCreate_webview(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T)));
					client_info.setLoad_h5_begin(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT)));
					client_info.setLoad_h5_end(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET)));
					client_info.setInit_websdk_begin(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT)));
					client_info.setInit_websdk_end(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET)));
					client_info.setInit_websdk_called(cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG)));
					client_info.setStart_websdk_begin(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT)));
					client_info.setStart_websdk_end(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_START_ET)));
					client_info.setStart_websdk_called(cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG)));
					client_info.setView_appear(cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T)));
					
					// dns_result was stored as the text form of a boolean, so parseBoolean
					// restores it. Any other text, including null, reads as false.
					ErrorData data = new ErrorData(campaignId, placementId, eventTimestamp,
							adType, reason, ige_data, user, sessionId,
							offerid, oldSession, perloadTime, broadcastTime,
							video_type, is_ol, Boolean.parseBoolean(dns_result),
							dns_IPAddress, d_value_time, webSdkVersion,
							pingSucessTime, client_info, addJson, uuid,
							if_js_pl, leadvideo_flag, lead_is_ol,
							leadvideo_result, first_frame, ige_exp);
					errors.add(data);
					cursor.moveToNext();
				}
				cursor.close();
			}
	  }catch(Throwable e){
	  }
	  // A failure partway through returns the reports already collected. The cursor is closed only
	  // when at least one row was found.
	  return errors;
  }

  /**
   * No ORDER BY is given, so rows come back in whatever order SQLite scans them. Each event keeps
   * its row id through setId.
   */
  public synchronized ArrayList<ThinkingEventData> loadTgaEvent(){
	  ArrayList<ThinkingEventData> tgas = new ArrayList<ThinkingEventData>();
	  Cursor cursor = null;
	  try{
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.query(TgaEventEntry.TABLE_NAME, null, null, null, null, null, null);
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }

			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while(!cursor.isAfterLast()){
					  String tga_event = cursor.getString(cursor.getColumnIndex(TgaEventEntry.COLUMN_NAME_EVENT_NAME));
					  String extra_params = cursor.getString(cursor.getColumnIndex(TgaEventEntry.COLUMN_NAME_EXTRA));
					  int id = cursor.getInt(cursor.getColumnIndex(TgaEventEntry.COLUMN_NAME_ID));
					  // A null or malformed extra_params throws here, and the method returns only
					  // the events already collected.
					  JSONObject obj = new JSONObject(extra_params);
					  ThinkingEventData eventData = new ThinkingEventData(tga_event, obj);
					  eventData.setId(id);
					  tgas.add(eventData);
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
	  }catch (Throwable e){

	  }
	  return tgas;
  }

  /**
   * Works like loadTgaEvent but reads the separate eventAnylize table, restoring the event id
   * column and the row's _id through set_id.
   */
  public synchronized ArrayList<EventAnalyzeData> loadEventAnylizes(){
	  ArrayList<EventAnalyzeData> eventAnylizes = new ArrayList<EventAnalyzeData>();
	  Cursor cursor = null;
	  try{
			SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			cursor = readableDB.query(EventAnalyzeEntry.TABLE_NAME, null, null, null, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					String event_name = cursor.getString(cursor.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME));
					int event_id = cursor.getInt(cursor.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID));
					String extra_params = cursor.getString(cursor.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EXTRA));
					int id = cursor.getInt(cursor.getColumnIndex(EventAnalyzeEntry._ID));
					JSONObject obj = new JSONObject(extra_params);
					EventAnalyzeData eventData = new EventAnalyzeData(event_name, event_id, obj);
					eventData.set_id(id);
					eventAnylizes.add(eventData);
					cursor.moveToNext();
				}
				cursor.close();
			}
	  }catch(Throwable e){

	  }
	  return eventAnylizes;
  }

  /**
   * Deletes every row of this type, including any saved after the matching loadEvents call read
   * the queue.
   */
  @Override
  public synchronized void clearEvents(String eventType) {
    String [] whereArgs = {eventType};
    try {
		SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		writableDB.delete(EventEntry.TABLE_NAME, EventEntry.COLUMN_NAME_TYPE + " = ?", whereArgs);
    } catch (Throwable e) {
    }
  }

  /**
   * Empties the errors table. There is no filter, so reports saved after loadErrors are removed
   * too.
   */
  public synchronized void clearErrors(){
	  try{
			SQLiteDatabase writableDB = getDataBaseWithRetries(true);
			writableDB.delete(ErrorEntry.TABLE_NAME, null, null);
	  }catch(Throwable e){

	  }
  }

  /**
   * Removes the size rows with the smallest _id values. For example, size 3 with ids 5, 7, 9 and
   * 12 removes 5, 7 and 9 and keeps 12.
   */
  public synchronized void clearTgaEvent(int size){
	  try {
			  SQLiteDatabase writeableDB = getDataBaseWithRetries(true);
			  // size is concatenated straight into the SQL. With SQLite a negative LIMIT means no
			  // limit, so a negative size empties the whole table.
			  String clearSql = "delete from " + TgaEventEntry.TABLE_NAME + " where "+ TgaEventEntry.COLUMN_NAME_ID + " in " +
					  "(select "+TgaEventEntry.COLUMN_NAME_ID + " from " + TgaEventEntry.TABLE_NAME +" order by " +
					  TgaEventEntry.COLUMN_NAME_ID+" limit 0,"+size+")";
			  if(!writeableDB.isOpen()){
			  	writeableDB = getDataBaseWithRetries(true);
			  }
			  writeableDB.execSQL(clearSql);
	  }catch (Throwable t){
		  // Failures are logged rather than thrown, so the caller cannot tell whether any rows
		  // were removed.
		  SenLogger.e(TAG, "Exception while clearing events: ", t);
	  }
  }

  /**
   * Same count-based removal as clearTgaEvent, applied to eventAnylize. The statement text is
   * logged at error level after it succeeds.
   */
  public synchronized void clearEventAnylizes(int size){
	  try {
			  SQLiteDatabase writeableDB = getDataBaseWithRetries(true);
			  String clearSql = "delete from " + EventAnalyzeEntry.TABLE_NAME + " where "+ EventAnalyzeEntry._ID + " in " +
					  "(select "+EventAnalyzeEntry._ID + " from " + EventAnalyzeEntry.TABLE_NAME +" order by " +
					  EventAnalyzeEntry._ID+" limit 0,"+size+")";
			  writeableDB.execSQL(clearSql);
			  SenLogger.e(TAG, "sql : " + clearSql);
	  }catch (Throwable t){
		  SenLogger.e(TAG, "Exception while clearing events: ", t);
	  }
  }

  /**
   * Returns null for a null event, which saveEvents treats as "skip this entry".
   */
  private ContentValues getContentValuesForEvent(EventData event, String eventType) {
    if(null != event) {
      // NUMBER_OF_COLUMNS only sets the initial capacity; ContentValues grows when more keys are
      // added.
      ContentValues values = new ContentValues(EventEntry.NUMBER_OF_COLUMNS);
      values.put(EventEntry.COLUMN_NAME_EVENT_ID, event.getEventId());
      // The key constant comes from ErrorEntry, but both Entry classes name the column timestamp,
      // so the value lands in the events table's timestamp column.
      values.put(ErrorEntry.COLUMN_NAME_TIMESTAMP, event.getTimeStamp());
      values.put(EventEntry.COLUMN_NAME_TYPE, eventType);
      values.put(EventEntry.COLUMN_NAME_DATA, event.getAdditionalData());
      return values;
    } else {
      return null;
    }
  }

  /**
   * Maps an ErrorData onto the errors columns. ErrorEntry.NUMBER_OF_COLUMNS is smaller than the
   * number of keys put here, which is fine because it is only the starting capacity.
   */
  private ContentValues getContentValuesForError(ErrorData data){
	  if(null != data){
		  ContentValues values = new ContentValues(ErrorEntry.NUMBER_OF_COLUMNS);
		  values.put(ErrorEntry.COLUMN_NAME_COMPAIGN_ID, data.getCampaignid());
		  values.put(ErrorEntry.COLUMN_NAME_SESSION_ID, data.getSessionid());
		  values.put(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID, data.getOldSessionid());
		  values.put(ErrorEntry.COLUMN_NAME_TIMESTAMP, data.getTimeStamp());
		  values.put(ErrorEntry.COLUMN_NAME_PLACEMENT_ID, data.getPlacementId());
		  values.put(ErrorEntry.COLUMN_NAME_REASON, data.getReason());
		  values.put(ErrorEntry.COLUMN_NAME_USER, data.getUser());
		  values.put(ErrorEntry.COLUMN_NAME_ADTYPE, data.getAdType());
		  values.put(ErrorEntry.COLUMN_NAME_PERLOADTIME, data.getPreload_time());
		  values.put(ErrorEntry.COLUMN_NAME_BROADCASTTIME, data.getBroadcast_time());
		  values.put(ErrorEntry.COLUMN_NAME_OFFERID, data.getOfferid());
		  values.put(ErrorEntry.COLUMN_NAME_IS_OL, data.getIs_ol());
		  values.put(ErrorEntry.COLUMN_NAME_VIDEO_TYPE, data.getVideo_type());
		  values.put(ErrorEntry.COLUMN_NAME_IGE_DATA, data.getIge_data());
		  values.put(ErrorEntry.COLUMN_NAME_IGE_EXP, data.getIge_exp());
		  // Concatenating with an empty string stores the boolean as the text true or false, which
		  // matches the parseBoolean call in loadErrors.
		  values.put(ErrorEntry.COLUMN_NAME_DNS_RESULT, data.getDnsResult()+"");
		  values.put(ErrorEntry.COLUMN_NAME_DNS_IP, data.getDnsIPAddress());
		  values.put(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME, data.getD_value_time());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION, data.getWeb_sdk_version());
		  values.put(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME, data.getPingSucessTime());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON, data.getAddJson());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID, data.getUuid());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL, data.getIf_js_pl());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG, data.getLeadvideo_flag());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL, data.getLead_is_ol());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT, data.getLeadvideo_result());
		  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME, data.getFirst_frame());
		  // When there is no client info, these timing columns are left out and stay null in the
		  // inserted row.
		  if(null != data.getIgeClientInfo()){
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T, data.getIgeClientInfo().getClick_offer());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T, data.getIgeClientInfo().getCreate_webview());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT, data.getIgeClientInfo().getLoad_h5_begin());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET, data.getIgeClientInfo().getLoad_h5_end());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT, data.getIgeClientInfo().getInit_websdk_begin());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET, data.getIgeClientInfo().getInit_websdk_end());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG, data.getIgeClientInfo().getInit_websdk_called());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT, data.getIgeClientInfo().getStart_websdk_begin());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_START_ET, data.getIgeClientInfo().getStart_websdk_end());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG, data.getIgeClientInfo().getStart_websdk_called());
			  values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T, data.getIgeClientInfo().getView_appear());
		  }
		  return values;
	  } else {
		  return null;
	  }
  }

  /**
   * The extra column gets the whole object serialized by toJsonObj, not just its extra parameters,
   * because the loader builds the object from that text.
   */
  private ContentValues getContentValuesForEventAnylize(EventAnalyzeData data){
	  if(null != data){
		  ContentValues values = new ContentValues(3);
		  values.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID, data.getEvent_id());
		  values.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME, data.getEvent_name());
		  values.put(EventAnalyzeEntry.COLUMN_NAME_EXTRA, data.toJsonObj().toString());
		  return values;
	  } else {
		  return null;
	  }
  }

  /**
   * Only the name and the JSON are stored; the _id comes from SQLite on insert.
   */
  private ContentValues getContentValuesForTgaEvent(ThinkingEventData data){
	  if(null != data){
		  ContentValues values = new ContentValues(2);
		  values.put(TgaEventEntry.COLUMN_NAME_EVENT_NAME, data.getEvent_name());
		  values.put(TgaEventEntry.COLUMN_NAME_EXTRA, data.toJsonObj().toString());
		  return values;
	  } else {
		  return null;
	  }
  }

  /**
   * Shared by the offers, playIcon, rewardOffer and AllOfferCampaigIds writers, since all four
   * tables have these six columns. app_size is never put.
   */
  private ContentValues getContentValuesForOffer(OfferBean bean){
	  if(null != bean){
		  ContentValues values = new ContentValues();
		  values.put(OfferEntry.COLUMN_NAME_COMPAIGN_ID, bean.getCampaignid());
		  values.put(OfferEntry.COLUMN_NAME_SRCURL, bean.getResourceUrl());
		  values.put(OfferEntry.COLUMN_NAME_TYPE, bean.getOfferType());
		  values.put(OfferEntry.COLUMN_NAME_MD5, bean.getMdfive());
		  values.put(OfferEntry.COLUMN_NAME_VERSION, bean.getVersion());
		  values.put(OfferEntry.COLUMN_NAME_CREATIVE_ID, bean.getCreativeid());
		  return values;
	  }else{
		  return null;
	  }
	  
  }
  
  /**
   * timestamp_update is always set to the current time, so every upsert moves the row to the
   * newest end of the eviction order. timestamp_create comes from the bean and is also rewritten
   * on update.
   */
  private ContentValues getContentValuesForCacheResouce(CachedOffer bean){
	  if(null != bean){
		  ContentValues values = new ContentValues();
		  values.put(ResourceEntry.COLUMN_NAME_COMPAIGN_ID, bean.getCampaignid());
		  values.put(ResourceEntry.COLUMN_NAME_CREATIVE_ID, bean.getCreativeid());
		  values.put(ResourceEntry.COLUMN_NAME_SRCURL, bean.getSrcUrl());
		  values.put(ResourceEntry.COLUMN_NAME_AVAILABLE, bean.getStatusDownload());
		  values.put(ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO, bean.getStatusDownloadLeadVideo());
		  values.put(ResourceEntry.COLUMN_NAME_CACHE_PATH, bean.getCachePath());
		  values.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE, bean.getStampCreate());
		  values.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE, System.currentTimeMillis());
		  values.put(ResourceEntry.COLUMN_NAME_VERSION, bean.getVersion());
		  values.put(ResourceEntry.COLUMN_NAME_OFFERTYPE, bean.getOfferType());
		  values.put(ResourceEntry.COLUMN_NAME_APPSIZE, bean.getApp_size());
		  values.put(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH, bean.getLeadVideoPath());
		  values.put(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE, bean.getIge_leadvideo_filesize());
		  return values;
	  }else{
		  return null;
	  }
  }

  /**
   * type 1 is the insert path and includes create_time. Any other type, such as the update path
   * with flag 2, leaves the stored create_time unchanged.
   */
  private ContentValues getContentValuesForCacheCover(CacheStatus cacheStatus, int type){
	if(null != cacheStatus){
		ContentValues values = new ContentValues();
		values.put(LocalIconCache.COLUMN_NAME_SRCURL, cacheStatus.getSrcUrl());
		values.put(LocalIconCache.COLUMN_NAME_COVERPATH, cacheStatus.getCoverPath());
		if(type == 1){
			values.put(LocalIconCache.COLUMN_NAME_CREATETIME, cacheStatus.getCreateTime());
		}
		values.put(LocalIconCache.COLUMN_NAME_UPDATATIME, cacheStatus.getUpdateTime());
		return values;
	}else{
		return null;
	}
  }
  
  /**
   * Runs only when the file has no schema yet, and creates all ten tables.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SQL_CREATE_TABLE_EVENT);
    db.execSQL(SQL_CREATE_TABLE_ERROR);
    db.execSQL(SQL_CREATE_TABLE_RESOURCE);
    db.execSQL(SQL_CREATE_TABLE_OFFER);
    db.execSQL(SQL_CREATE_TABLE_PLAYICON);
    db.execSQL(SQL_CREATE_TABLE_REWARD);
    db.execSQL(SQL_CREATE_TABLE_EVENTANYLY);
    db.execSQL(SQL_CREATE_TABLE_LOCALICON);
      db.execSQL(SQL_CREATE_TABLE_TGA_EVENT);
      db.execSQL(SQL_CREATE_TABLE_AllCAMPAIGNIDS);
  }

  /**
   * Ignores oldVersion and newVersion: it drops all ten tables, discarding queued events and cache
   * records alike, then rebuilds them through onCreate.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL(SQL_DELETE_TABLE_EVENT);
    db.execSQL(SQL_DELETE_TABLE_ERROR);
    db.execSQL(SQL_DELETE_TABLE_RESOURCE);
    db.execSQL(SQL_DELETE_TABLE_OFFER);
    db.execSQL(SQL_DELETE_TABLE_PLAYICON);
    db.execSQL(SQL_DELETE_TABLE_REWARD);
    db.execSQL(SQL_DELETE_TABLE_EVENTANYLY);
    db.execSQL(SQL_DELETE_TABLE_LOCALICON);
      db.execSQL(SQL_DELETE_TABLE_TGA_EVENT);
      db.execSQL(SQL_DELETE_TABLE_AllCAMPAIGNIDS);
    onCreate(db);
  }

  /**
   * Synchronized, so only one thread opens the database at a time. Tracing a run that keeps
   * failing: attempts 1, 2 and 3 fail and sleep 400, 800 and 1200 ms; attempt 4 fails, tryNum
   * reaches 4, and the error is rethrown after about 2.4 seconds of waiting.
   */
  private synchronized SQLiteDatabase getDataBaseWithRetries(boolean writable) {
    int tryNum = 0;

    while (true) {
        try {
            return writable ? getWritableDatabase() : getReadableDatabase();
        } catch (Throwable e) {
            tryNum++;
            if (tryNum >= DB_RETRY_NUM) {
                // Rethrows the last failure. Every caller catches Throwable and falls back to an
                // empty or null result.
                throw e;
            }
            SystemClock.sleep(tryNum * DB_OPEN_BACKOFF_TIME);
        }
    }
  }

  /**
   * Replaces the offers table: clears it, then inserts each bean. A null or empty list returns
   * before the delete, so the previous contents stay. This method is not synchronized; only the
   * open goes through the synchronized helper.
   */
  public void refreshAvailableOffers(List<OfferBean> bestlist, String errorMsg) {
	  if(null == bestlist || bestlist.isEmpty()){
		  return;
	  }
	  try{
		  SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		  // 清除表中的内容
		  writableDB.delete(OfferEntry.TABLE_NAME, null, null);
		  for (OfferBean offerBean : bestlist) {
			  ContentValues values = getContentValuesForOffer(offerBean);
			  if(writableDB != null && values != null && writableDB.isOpen()){
				  writableDB.insert(OfferEntry.TABLE_NAME, null, values);
			  }
		  }
	  }catch(Throwable e){
	  }
  }

  /**
   * Same replace-all pattern as refreshAvailableOffers, applied to the playIcon table.
   */
  public void refreshAvailablePlayIcon(List<OfferBean> offersList, String errorMsg) {
	  if(null == offersList || offersList.isEmpty()){
		  return;
	  }
	  try{
		  SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		  // 清除表中的内容
		  writableDB.delete(PlayIconEntry.TABLE_NAME, null, null);
		  for (OfferBean offerBean : offersList) {
			  ContentValues values = getContentValuesForOffer(offerBean);
			  if(writableDB != null && values != null && writableDB.isOpen()){
				  writableDB.insert(PlayIconEntry.TABLE_NAME, null, values);
			  }
		  }
	  }catch(Throwable e){
	  }
  }

  /**
   * Same replace-all pattern, applied to the rewardOffer table. With no transaction, a reader
   * running at the same time can see the table empty or half filled.
   */
  public void refreshAvailableBestOffer(List<OfferBean> bestlist, String errorMsg){
	  if(null == bestlist || bestlist.isEmpty()){
		  return;
	  }
	  try{
		  SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		  // 清除表中的内容
		  writableDB.delete(BestOfferEntry.TABLE_NAME, null, null);
		  for (OfferBean offerBean : bestlist) {
			  ContentValues values = getContentValuesForOffer(offerBean);
			  if(writableDB != null && values != null && writableDB.isOpen()){
				  writableDB.insert(BestOfferEntry.TABLE_NAME, null, values);
			  }
		  }
	  }catch(Throwable e){
	  }
  }

  /**
   * Returns every rewardOffer row as an OfferBean with an empty string in the sixth constructor
   * argument. A failure returns the rows read so far, or an empty list.
   */
  public ArrayList<OfferBean> getAllBestOffer(){
	  ArrayList<OfferBean> bestOffers = new ArrayList<OfferBean>();
	  synchronized (bestOffers) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.query(BestOfferEntry.TABLE_NAME, null, null, null, null, null, null);
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  String campaignid = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID));
					  String srcurl = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_SRCURL));
					  String version = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_VERSION));
					  String md5 = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_MD5));
					  int offerType = cursor.getInt(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_TYPE));
					  String creativeId = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_CREATIVE_ID));
					  OfferBean bean = new OfferBean(campaignid, srcurl, version, md5, offerType, "", creativeId);
					  bestOffers.add(bean);
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return bestOffers;
	  }

  }

  /**
   * Reads the playIcon table the same way. insertOrUpdateCacheStatus calls it to find the creative
   * ids that protect type 4 resources.
   */
  public ArrayList<OfferBean> getAllPlayIcon(){
	  ArrayList<OfferBean> playicons = new ArrayList<OfferBean>();
	  synchronized (playicons) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.query(PlayIconEntry.TABLE_NAME, null, null, null, null, null, null);
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  String campaignid = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID));
					  String srcurl = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_SRCURL));
					  String version = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_VERSION));
					  String md5 = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_MD5));
					  int type = cursor.getInt(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_TYPE));
					  String creativeId = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_CREATIVE_ID));
					  OfferBean bean = new OfferBean(campaignid, srcurl, version, md5, type, "", creativeId);
					  playicons.add(bean);
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return playicons;
	  }
  }
  
  /**
   * Upserts each bean by campaign id: every row already holding that id is overwritten, and one
   * row is inserted if none matched. For example, two beans with the same campaign id leave a
   * single row holding the second bean.
   */
  public void initOffers(List<OfferBean> offers, String errorMsg){
	  if(null == offers || offers.isEmpty()){
		  return;
	  }
	  try{
		  SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		  for (OfferBean offerBean : offers) {
			  ContentValues values = getContentValuesForOffer(offerBean);
			  if(writableDB != null && values != null && writableDB.isOpen()){
				  int updatedRows = writableDB.update(OfferEntry.TABLE_NAME, values, OfferEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offerBean.getCampaignid()});
				  if(updatedRows <= 0){
					  writableDB.insert(OfferEntry.TABLE_NAME, null, values);
				  }
			  }
		  }
	  }catch(Throwable e){
	  }
  }
  
  public ArrayList<OfferBean> getCachedOffers(String errorMsg) {
	  return null;
  }

  /**
   * Lists the creative ids of resources rows whose status_available equals '0'. Because the column
   * has INTEGER affinity, SQLite converts the text literal, so an integer 0 also matches.
   */
  public ArrayList<String> getCachedCreativeIds(){
    ArrayList<String> arrayList = new ArrayList<String>();
    Cursor cursor = null;
    try{
        SQLiteDatabase db = getDataBaseWithRetries(false);
        cursor = db.rawQuery("select creativeid from resources where status_available='0'",null);
        if(!db.isOpen()){
          db = getDataBaseWithRetries(false);
        }
        while(cursor.moveToNext()){
          arrayList.add(cursor.getString(cursor.getColumnIndex("creativeid")));
        }
		cursor.close();
    }catch(Throwable e){
    }
    return arrayList;
  }

    /**
     * Collects the creative ids whose status_available is 4, then deletes every resources row with
     * those ids, whatever its offer type, and returns the ids. Unlike deletedFile, this leaves any
     * cached files on disk.
     */
    public ArrayList<String> getErrorCreativeIds(){
        ArrayList<String> arrayList = new ArrayList<String>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getDataBaseWithRetries(false);
            cursor = db.rawQuery("select creativeid from resources where status_available='4' or status_available='4'",null);
            while(cursor.moveToNext()){
                arrayList.add(cursor.getString(cursor.getColumnIndex("creativeid")));
            }
            cursor.close();
            if(arrayList != null && arrayList.size()> 0){
                for(int i =0; i<arrayList.size(); i++){
                    if (!db.isOpen()){
                        db = getDataBaseWithRetries(true);
                    }
                    db.delete(ResourceEntry.TABLE_NAME, ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=?", new String[]{String.valueOf(arrayList.get(i))});
                }
            }
        }catch(Throwable e){
        }
        return arrayList;
    }

  /**
   * Returns one entry per resources row, so a campaign with several creatives or offer types
   * appears more than once.
   */
  public ArrayList<String> getAllResouceCampaignIds() {
	  ArrayList<String> resource_compagins = new ArrayList<String>();
	  synchronized (resource_compagins) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.rawQuery("select campaignid from resources", null);
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  resource_compagins.add(cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID)));
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return resource_compagins;
	  }
  }
  
  /**
   * Reads campaign ids from the offers table, in scan order.
   */
  public ArrayList<String> getAllInitOfferOrAppWallCampaignIds() {
	  ArrayList<String> offer_compagins = new ArrayList<String>();
	  synchronized (offer_compagins) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.rawQuery("select campaignid from offers", null);
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  offer_compagins.add(cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID)));
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return offer_compagins;
	  }
  }
  
  /**
   * Reads campaign ids from the rewardOffer table.
   */
  public ArrayList<String> getAllBestOfferCampaignIds() {
	  ArrayList<String> bestoffer_compagins = new ArrayList<String>();
	  synchronized (bestoffer_compagins) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.rawQuery("select campaignid from rewardOffer", null);
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  bestoffer_compagins.add(cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID)));
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return bestoffer_compagins;
	  }
  }
  
  /**
   * Reads campaign ids from the playIcon table.
   */
  public ArrayList<String> getAllPlayIconCampaignIds() {
	  ArrayList<String> playicon_compagins = new ArrayList<String>();
	  synchronized (playicon_compagins) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.rawQuery("select campaignid from playIcon", null);
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  playicon_compagins.add(cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID)));
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return playicon_compagins;
	  }
  }

  /**
   * Reads campaign ids from AllOfferCampaigIds.
   */
  public ArrayList<String> getAllCampaignIds() {
	  ArrayList<String> compaign_ids = new ArrayList<String>();
	  synchronized (compaign_ids) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  cursor = readableDB.rawQuery("select campaignid from AllOfferCampaigIds", null);
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }
			  if(cursor.getCount() > 0){
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  compaign_ids.add(cursor.getString(cursor.getColumnIndex(AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID)));
					  cursor.moveToNext();
				  }
				  cursor.close();
			  }
		  } catch (Throwable e) {
		  }
		  return compaign_ids;
	  }
  }

  /**
   * from 1 reads every offers row; from 2 skips rows whose offerType is 4. Any other value leaves
   * cursor null, so getCount throws and the method returns an empty list.
   */
  public ArrayList<OfferBean> getAllOffers(int from){
	  ArrayList<OfferBean> offers = new ArrayList<OfferBean>();
	  synchronized (offers) {
		  Cursor cursor = null;
		  try {
			  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
			  if(from == 1){
				  cursor = readableDB.query(OfferEntry.TABLE_NAME, null, null, null, null, null, null);
			  }else if(from == 2) {
				  cursor = readableDB.query(OfferEntry.TABLE_NAME, null, OfferEntry.COLUMN_NAME_TYPE + " != ?", new String[]{"4"}, null, null, null);
			  }
			  if(!readableDB.isOpen()){
			  	getDataBaseWithRetries(false);
			  }
				  if(cursor.getCount() > 0){
					  cursor.moveToFirst();
					  while (!cursor.isAfterLast()) {
						  String campaignid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
						  String srcurl = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));
						  String version = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));
						  String md5 = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_MD5));
						  int type = cursor.getInt(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
						  String creativeId = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_CREATIVE_ID));
						  OfferBean bean = new OfferBean(campaignid, srcurl, version, md5, type, "", creativeId);
						  offers.add(bean);
						  cursor.moveToNext();
					  }
					  cursor.close();
				  }
		  } catch (Throwable e) {
		  }
		  return offers;
	  }
  }

  /**
   * Counts the rows in the offers table with count(*). Returns 0 when the database cannot be read.
   */
  public int getOffersSize(){
	  int offersSize = 0;
	  Cursor cursor = null;
	  try{
		  SQLiteDatabase readableDB = getDataBaseWithRetries(false);
		  String sql = "select count(*) from offers";
		  cursor = readableDB.rawQuery(sql, null);
		  if(cursor.getCount() > 0){
			  cursor.moveToFirst();
			  offersSize = cursor.getInt(0);
			  cursor.close();
		  }
	  }catch(Throwable e){

	  }
	  return offersSize;
  }

  /**
   * Upserts into AllOfferCampaigIds by campaign id. The update runs before the null checks, so a
   * null bean throws on getCampaignid and the catch abandons every later bean.
   */
  public void insertOrUpdateAllCampaignIds(List<OfferBean> offers){
	  if(null == offers || offers.isEmpty()){
		  return;
	  }
	  try{
		  SQLiteDatabase writableDB = getDataBaseWithRetries(true);
		  for (OfferBean offerBean : offers) {
			  ContentValues values = getContentValuesForOffer(offerBean);
			  int updatedRows = writableDB.update(AllCampaigIdsEntry.TABLE_NAME, values, AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offerBean.getCampaignid()});
			  if(writableDB != null && values != null && writableDB.isOpen()){
				  if(updatedRows<=0){
					  writableDB.insert(AllCampaigIdsEntry.TABLE_NAME, null, values);
				  }
			  }
		  }
	  }catch(Throwable e){
	  }
  }

  /**
   * First upserts the resource row keyed by creative id and offer type. It then reloads the
   * competing rows, oldest update first, and evicts until the count or size limit for this offer
   * type is met. The whole method holds the lock of the cachedOffer object passed in; flag does
   * not affect the result.
   */
  public void insertOrUpdateCacheStatus(CachedOffer cachedOffer, int flag){
	  if(null != cachedOffer){
		  synchronized (cachedOffer) {
			  try{
				  SQLiteDatabase writableDB = getDataBaseWithRetries(true);
				  ContentValues values = getContentValuesForCacheResouce(cachedOffer);
				  if(writableDB != null && values != null){
					  String whereClause = ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=? and "+ResourceEntry.COLUMN_NAME_OFFERTYPE +"=?";
					  // Offer type is matched as text; this works against the INTEGER offerType
					  // column because SQLite converts the bound value. If no row matched, a new
					  // row is inserted.
					  int updatedRows = writableDB.update(ResourceEntry.TABLE_NAME, values, whereClause, new String[]{cachedOffer.getCreativeid(), cachedOffer.getOfferType()+""});
					  if(updatedRows <= 0){
						  writableDB.insert(ResourceEntry.TABLE_NAME, null, values);
					  }
					  // These are the defaults used while the config is not ready: 10 for the type
					  // 3 lead-video total, 30 for the other size totals, and 20 rows for type 4.
					  // The size limits are compared with summed size columns, so they share those
					  // columns' unit.
					  double leadVideoLimitAppSize = 10;
					  double otherLimitAppSize = 30;
					  int limitSize = 20;
					  double updateAppSize = 0;
					  double updateAppLeadVideoSize = 0;
					  if(AdSdkManager.getInstance().isConfigReady() && AdSdkManager.getInstance().getConfig().getOfferConfig() != null){
						  if(cachedOffer.getOfferType() == 4){
							  limitSize = AdSdkManager.getInstance().getConfig().getOfferConfig().getPlayIconCacheCount();
						  }else if(cachedOffer.getOfferType() == 1|| cachedOffer.getOfferType() == 2){
							  String cacheSize = AdSdkManager.getInstance().getConfig().getOfferConfig().getOfferCacheSize();
							  String reservedSize = AdSdkManager.getInstance().getConfig().getOfferConfig().getReservedCacheSize();
							  // For types 1 and 2 the limit is the offer cache size plus the
							  // reserved size; for example "25" and "5" give 30. A value that does
							  // not parse throws, and the catch ends the pass after the upsert has
							  // already been written.
							  otherLimitAppSize = CommonUtils.addDouble(Double.parseDouble(cacheSize), Double.parseDouble(reservedSize));
						  } else if(cachedOffer.getOfferType() == 3){
							  String cacheSize = AdSdkManager.getInstance().getConfig().getOfferConfig().getLeadVideoCacheSize();
							  String reservedSize = AdSdkManager.getInstance().getConfig().getOfferConfig().getReservedCacheSize();
							  leadVideoLimitAppSize = CommonUtils.addDouble(Double.parseDouble(cacheSize), Double.parseDouble(reservedSize));
						  }
					  }
					  ArrayList<String> init_offers = new ArrayList<String>();
					  ArrayList<OfferBean> beans;
					  // Creative ids found in the play-icon list (type 4) or in the offers table
					  // (any other type) are protected. Their records are evicted only when no
					  // unprotected record is available.
					  if(cachedOffer.getOfferType() == 4){
						  beans = getAllPlayIcon();
					  }else{
						  beans = getAllOffers(1);
					  }
					  if(null != beans && beans.size() > 0){
						  for (OfferBean offerBean : beans) {
							  init_offers.add(offerBean.getCreativeid());
						  }
					  }
					  Cursor queryCursor = null;
					  if(!writableDB.isOpen()){
					  	writableDB = getDataBaseWithRetries(true);
					  }
					  // Type 4 and type 3 each compete only with rows of their own type. Every
					  // other type competes with all rows except type 4, type 3 included. All
					  // queries sort by oldest update first, so eviction starts with the least
					  // recently written row.
					  if(cachedOffer.getOfferType() == 4){
						  queryCursor = writableDB.rawQuery("select _id, cache_path, creativeid, timestamp_update, app_size, offerType, ige_leadvideo_filesize, leadvideopath from resources where offerType = "+cachedOffer.getOfferType()+" ORDER BY timestamp_update ASC", null);
					  }else if(cachedOffer.getOfferType() == 3){
						  queryCursor = writableDB.rawQuery("select _id, cache_path, creativeid, timestamp_update, app_size, offerType, ige_leadvideo_filesize, leadvideopath from resources where offerType = "+cachedOffer.getOfferType()+" ORDER BY timestamp_update ASC", null);
					  }else{
						  queryCursor = writableDB.rawQuery("select _id, cache_path, creativeid, timestamp_update, app_size, offerType, ige_leadvideo_filesize, leadvideopath from resources where offerType != 4 ORDER BY timestamp_update ASC", null);
					  }
					  ArrayList<OfferRecord> removedOffer = new ArrayList<OfferRecord>();
					  ArrayList<OfferRecord> removedOfferInit = new ArrayList<OfferRecord>();
					  String cachePath = "";
					  OfferRecord offerRecord;
					  if(null != queryCursor && queryCursor.moveToFirst()){
						  do {
							  offerRecord = new OfferRecord();
							  int rowId = queryCursor.getInt(queryCursor.getColumnIndex(ResourceEntry._ID));
							  String creativeId = queryCursor.getString(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
							  cachePath = queryCursor.getString(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
							  String updateTime = queryCursor.getLong(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE))+"";
							  String appSize = queryCursor.getString(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_APPSIZE));
							  String leadvideoPath = queryCursor.getString(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH));
							  String leadVideoSize = queryCursor.getString(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE));
							  // An empty lead-video size counts as zero. A null app_size, by
							  // contrast, makes parseDouble throw, which abandons eviction for
							  // this pass.
							  if(null == leadVideoSize || TextUtils.isEmpty(leadVideoSize)){
								  leadVideoSize = "0";
							  }
							  int offerType = queryCursor.getInt(queryCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_OFFERTYPE));
							  // Both totals are summed over every row, but each branch below
							  // compares only the total that matches the offer type.
							  updateAppSize = CommonUtils.addDouble(updateAppSize, Double.parseDouble(appSize));
							  updateAppLeadVideoSize = CommonUtils.addDouble(updateAppLeadVideoSize, Double.parseDouble(leadVideoSize));
							  offerRecord.setOfferType(offerType);
							  offerRecord.setUpdateTime(updateTime);
							  offerRecord.setId(rowId);
							  offerRecord.setCreativeid(creativeId);
							  offerRecord.setPrecachePath(cachePath);
							  offerRecord.setAppSize(appSize);
							  offerRecord.setLeadVideoPath(leadvideoPath);
							  offerRecord.setLeadVideoSize(leadVideoSize);
							  // The cache_path value is what OfferRecord keeps as its precache
							  // path, and deletedFile later uses it for non-type-3 records.
							  if(init_offers.contains(creativeId)){
								  removedOfferInit.add(offerRecord);
							  }else{
								  removedOffer.add(offerRecord);
							  }
						  } while (queryCursor.moveToNext());
					  }
					  if(null != queryCursor){
						  queryCursor.close();
					  }
					  if(cachedOffer.getOfferType() == 4){
						  // Trace for type 4 with limitSize 20, 5 unprotected and 18 protected
						  // records: count 23 deletes the first three unprotected ones (23, 22 and
						  // 21 are all over 20) and stops at 20. The protected list is used only
						  // when the unprotected list is empty.
						  int count = removedOffer.size()+removedOfferInit.size();
						  if(removedOffer.size() > 0 && count > limitSize){
							  int deletedCount = 0;
							  for (OfferRecord o : removedOffer) {
								  int amount = count-deletedCount;
								  if(!(amount > limitSize)){
									  break;
								  }else{
									  deletedFile(writableDB, o);
									  deletedCount++;
								  }
							  }
						  }else if(removedOfferInit.size() > 0 && count > limitSize){
							  int deletedCount = 0;
							  for (OfferRecord o : removedOfferInit) {
								  int amount = count-deletedCount;
								  if(!(amount > limitSize)){
									  break;
								  }else{
									  deletedFile(writableDB, o);
									  deletedCount++;
								  }
							  }
						  }
					  }else if(cachedOffer.getOfferType() == 3){
						  // Compares the lead-video total, for example 12 against a limit of 10.
						  // As in the other branches, protected records are used only when there
						  // is no unprotected record.
						  if(removedOffer.size() > 0 && CommonUtils.compareDouble(updateAppLeadVideoSize, leadVideoLimitAppSize) > 0){
							  deletedCleanResouceBean(writableDB, cachedOffer, removedOffer, updateAppLeadVideoSize, leadVideoLimitAppSize);
						  }else if(removedOfferInit.size() > 0 && CommonUtils.compareDouble(updateAppLeadVideoSize, leadVideoLimitAppSize) > 0){
							  deletedCleanResouceBean(writableDB, cachedOffer, removedOfferInit, updateAppLeadVideoSize, leadVideoLimitAppSize);
						  }
					  }else{
						  // Compares the app size total against the type 1/2 or default limit and
						  // hands the chosen list to deletedCleanResouceBean.
						  if(removedOffer.size() > 0 && CommonUtils.compareDouble(updateAppSize, otherLimitAppSize) > 0){
							  deletedCleanResouceBean(writableDB, cachedOffer, removedOffer, updateAppSize, otherLimitAppSize);
						  }else if(removedOfferInit.size() > 0 && CommonUtils.compareDouble(updateAppSize, otherLimitAppSize) > 0){
							  deletedCleanResouceBean(writableDB, cachedOffer, removedOfferInit, updateAppSize, otherLimitAppSize);
						  }
					  }
				  }
			  }catch(Throwable e){
			  }
		  }
	  }
  }

  /**
   * Traced case by case, the first record is deleted whether or not the remaining total is still
   * over the limit, and the loop then stops. For example, with a total of 40, a limit of 30 and a
   * first size of 5, 35 is over 30: the first record is removed and the loop breaks. So each call
   * removes only the first record of offerAll.
   */
  private void deletedCleanResouceBean(SQLiteDatabase db, CachedOffer cachedOffer, ArrayList<OfferRecord> offerAll, double updateAppSize, double limitAppSize){
	  double removedAmount = 0;
	  int count = 1;
	  for (OfferRecord offerRecord : offerAll) {
		  // Type 3 records give up their lead-video size; other types give up their app size.
		  if(offerRecord.getOfferType() == 3){
			  removedAmount = removedAmount+Double.parseDouble(offerRecord.getLeadVideoSize());
		  }else{
			  removedAmount = removedAmount+Double.parseDouble(offerRecord.getAppSize());
		  }
		  double amount = CommonUtils.subtractDouble(updateAppSize, removedAmount);
		  int compare = CommonUtils.compareDouble(amount, limitAppSize);
		  if(compare > 0){
			  deletedFile(db, offerRecord);
		  }
		  if(!(compare > 0) && count == 1){
			  deletedFile(db, offerRecord);
			  count++;
		  }else{
			  break;
		  }
	  }
  }



  /**
   * flag 1 inserts a new cover row, including create_time. flag 2 updates the rows whose
   * cover_path matches. Any other flag writes nothing.
   */
  public void insertOrUpdateCacheStatus(CacheStatus cacheStatus, int flag){
	  if(cacheStatus != null){
		  try{
				SQLiteDatabase writableDB = getDataBaseWithRetries(true);
				ContentValues values = getContentValuesForCacheCover(cacheStatus, flag);
				if(writableDB != null && values != null){
					if(flag == 1){
						writableDB.insert(LocalIconCache.TABLE_NAME, null, values);
					}else if(flag == 2) {
						writableDB.update(LocalIconCache.TABLE_NAME, values, LocalIconCache.COLUMN_NAME_COVERPATH + "=?", new String[]{cacheStatus.getCoverPath()});
					}
				}
		  }catch(Throwable e){
		  }
	  }
  }

  /**
   * Deletes the resource row by _id. If a row was actually removed and the path is not empty, it
   * passes the file's parent folder to StorageUtils.deleteDirectory and then to
   * deleteEmptyDirectory, so the whole folder is targeted, not just the file. A path with no
   * parent folder throws, and the error goes to the caller.
   */
  private void deletedFile(SQLiteDatabase db, OfferRecord offerRecord){
	  int deletedRows = db.delete(ResourceEntry.TABLE_NAME, ResourceEntry._ID+"=?", new String[]{offerRecord.getId()+""});
	  String path;
	  // Type 3 records point at the lead-video file; all others point at the cache_path file.
	  if(offerRecord.getOfferType() == 3){
		  path = offerRecord.getLeadVideoPath();
	  }else {
		  path = offerRecord.getPrecachePath();
	  }
	  if(deletedRows > 0 && !TextUtils.isEmpty(path)){
		  File file = new File(path);
		  File parentFile = file.getParentFile();
		  String parentPath = parentFile.getAbsolutePath();
		  StorageUtils.deleteDirectory(parentPath);
		  StorageUtils.deleteEmptyDirectory(parentPath);
	  }
  }

  public ArrayList<CachedOffer> getCacheResouces(){
	  return null;
  }
  
  /**
   * Finds the resources row with this creative id and version, of any offer type. It returns a
   * CachedOffer holding only that row's version and cache path, or null when nothing matched or
   * the read failed.
   */
  public CachedOffer getCacheResouceByOffer(OfferBean bestOffer){
	  CachedOffer bean = null;
	  // Locks on the argument object. A null bestOffer therefore throws NullPointerException here,
	  // before the try is reached.
	  synchronized (bestOffer) {
		  try{
				SQLiteDatabase readable = getDataBaseWithRetries(false);
				Cursor cursor = readable.query(ResourceEntry.TABLE_NAME, null, ResourceEntry.COLUMN_NAME_CREATIVE_ID+" = ? and "+ResourceEntry.COLUMN_NAME_VERSION+" = ?", new String[]{bestOffer.getCreativeid(), bestOffer.getVersion()}, null, null, null);
				if(!readable.isOpen()){
				  getDataBaseWithRetries(true);
				}
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					String version = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_VERSION));
					String path = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
					bean = new CachedOffer();
					try{
						bean.setVersion(version);
						bean.setCachePath(path);
						cursor.close();
					}catch(Throwable e){
					}
				}
				cursor.close();
		  }catch(Throwable e){
			  return bean;
		  }
			return bean;
        
      }
  }

  // Covers not updated within the configured banner cache time (in seconds) are deleted.
  public ArrayList<CacheStatus> getCacheCoverBeans(){
	  ArrayList<CacheStatus> cacheStatusList = new ArrayList<CacheStatus>();
	  synchronized (cacheStatusList) {
		  try{
				SQLiteDatabase readable = getDataBaseWithRetries(false);
				// Reading the config before the loop means that if the config is not ready, or the
				// value does not parse, the catch returns an empty list and no cover is aged.
				long bannerCacheTime = Long.parseLong(AdSdkManager.getInstance().getConfig().getOfferConfig().getBannerCacheTime());
				Cursor cursor = readable.query(LocalIconCache.TABLE_NAME, null, null, null, null, null, null);
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String cover_path = cursor.getString(cursor.getColumnIndex(LocalIconCache.COLUMN_NAME_COVERPATH));
						String create_time = cursor.getString(cursor.getColumnIndex(LocalIconCache.COLUMN_NAME_CREATETIME));
						String updata_time = cursor.getString(cursor.getColumnIndex(LocalIconCache.COLUMN_NAME_UPDATATIME));
						CacheStatus cacheStatus = new CacheStatus();
						cacheStatus.setCoverPath(cover_path);
						cacheStatus.setCreateTime(create_time);
						cacheStatus.setUpdateTime(updata_time);
						// A cover is added to the result before the age check, so the returned
						// list still includes any cover deleted during this call.
						cacheStatusList.add(cacheStatus);
						// Integer division truncates the age. For example, 90,500 ms since the
						// update gives 90 s, and with a cache time of 60 that cover is deleted.
						long ageSeconds = (System.currentTimeMillis()-Long.parseLong(updata_time))/1000;
						if(ageSeconds > bannerCacheTime){
							deletedCoverFile(readable, cacheStatus);
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
		  } catch (Throwable e) {
		  }
		  return cacheStatusList;
	  }
  }
  
  /**
   * Deletes the rows matching this cover path. If any row was removed and the path is not empty,
   * the cover's parent folder goes to the same two StorageUtils calls that deletedFile uses.
   */
  private void deletedCoverFile(SQLiteDatabase db, CacheStatus status){
	  String cover_path = status.getCoverPath();
	  int deletedRows = db.delete(LocalIconCache.TABLE_NAME, LocalIconCache.COLUMN_NAME_COVERPATH+"=?", new String[]{cover_path+""});
	  if(deletedRows > 0 && !TextUtils.isEmpty(cover_path)){
		  File file = new File(cover_path);
		  File parentFile = file.getParentFile();
		  String parentPath = parentFile.getAbsolutePath();
		  StorageUtils.deleteDirectory(parentPath);
		  StorageUtils.deleteEmptyDirectory(parentPath);
	  }
  }

 public int removeUnusedCache(){
     return 0;
 }
  
  /**
   * Column names for the events table. Each Entry class inherits _ID from BaseColumns.
   */
  static abstract class EventEntry implements BaseColumns {
    public static final String TABLE_NAME                = "events";
    public static final String COLUMN_NAME_EVENT_ID      = "eventid";
    public static final String COLUMN_NAME_TIMESTAMP     = "timestamp";
    public static final String COLUMN_NAME_TYPE          = "type";
    public static final String COLUMN_NAME_DATA          = "data";
    /**
     * Used only as the starting ContentValues capacity in getContentValuesForEvent.
     */
    public static final int NUMBER_OF_COLUMNS            = 4;
  }
  
  static abstract class ErrorEntry implements BaseColumns {
	  public static final String TABLE_NAME                   = "errors";
	  public static final String COLUMN_NAME_COMPAIGN_ID      = "campaignid";
	  public static final String COLUMN_NAME_SESSION_ID       = "sessionid";
	  /**
	   * The constant name and the stored column name differ; the raw column is reqid.
	   */
	  public static final String COLUMN_NAME_OLD_SESSION_ID   = "reqid";
	  public static final String COLUMN_NAME_TIMESTAMP        = "timestamp";
	  public static final String COLUMN_NAME_PLACEMENT_ID     = "placement_id";
	  public static final String COLUMN_NAME_REASON           = "reason";
	  public static final String COLUMN_NAME_USER             = "user";
	  public static final String COLUMN_NAME_ADTYPE           = "ad_type";
	  public static final String COLUMN_NAME_IGE_DATA         = "ige_data";
	  public static final String COLUMN_NAME_PERLOADTIME      = "preload_time";
	  public static final String COLUMN_NAME_BROADCASTTIME    = "broadcast_time";
	  public static final String COLUMN_NAME_OFFERID          = "offerid";
	  public static final String COLUMN_NAME_IS_OL            = "is_ol";
	  public static final String COLUMN_NAME_VIDEO_TYPE       = "video_type";
	  public static final String COLUMN_NAME_DNS_RESULT       = "dns_result";
	  public static final String COLUMN_NAME_DNS_IP           = "dns_ip";
	  public static final String COLUMN_NAME_DNS_VALUE_TIME   = "d_value_time";
	  public static final String COLUMN_NAME_PINGSUCESSTIME   = "pst";
	  public static final String COLUMN_NAME_WEB_SDK_VERSION  = "web_sdk_version";
	  public static final String COLUMN_NAME_IGE_EXP  = "ige_exp";
	  public static final String COLUMN_NAME_WEB_SDK_CLK_T    = "clk_t";
	  public static final String COLUMN_NAME_WEB_SDK_CRT_W_T  = "crt_w_t";
	  public static final String COLUMN_NAME_WEB_SDK_LH5_BT   = "lh5_bt";
	  public static final String COLUMN_NAME_WEB_SDK_LH5_ET   = "lh5_et";
	  public static final String COLUMN_NAME_WEB_SDK_INIT_W_BT   = "init_w_bt";
	  public static final String COLUMN_NAME_WEB_SINIT_W_ET   = "init_w_et";
	  public static final String COLUMN_NAME_WEB_SDK_INIT_W_FLAG   = "init_w_flag";
	  public static final String COLUMN_NAME_WEB_SDK_START_BT     = "start_bt";
	  public static final String COLUMN_NAME_WEB_START_ET     = "start_et";
	  public static final String COLUMN_NAME_WEB_SDK_START_FLAG   = "start_flag";
	  public static final String COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T     = "view_appear_t";
	  public static final String COLUMN_NAME_WEB_SDK_ADDJSON     = "addjson";
	  public static final String COLUMN_NAME_WEB_SDK_UUID     = "uuid";
	  public static final String COLUMN_NAME_WEB_SDK_IF_JS_PL     = "if_js_pl";
	  public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG     = "leadvideo_flag";
	  public static final String COLUMN_NAME_WEB_SDK_LEAD_IS_OL     = "lead_is_ol";
	  public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT     = "leadvideo_result";
	  public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME     = "first_frame";
	  /**
	   * This is only a capacity hint: getContentValuesForError puts more keys than this.
	   */
	  public static final int NUMBER_OF_COLUMNS            = 18;
  }

	static abstract class EventAnalyzeEntry implements BaseColumns {
	  public static final String TABLE_NAME                = "eventAnylize";
	  public static final String COLUMN_NAME_EVENT_NAME    = "event_name";
	  public static final String COLUMN_NAME_EXTRA         = "extra_params";
	  public static final String COLUMN_NAME_EVENT_ID      = "event_id";
	}
	
	static abstract class TgaEventEntry implements BaseColumns {
		public static final String TABLE_NAME                = "tgaEvent";
		public static final String COLUMN_NAME_EVENT_NAME    = "event_name";
		public static final String COLUMN_NAME_EXTRA         = "extra_params";
		/**
		 * Same string as BaseColumns._ID, so it names the table's integer primary key.
		 */
		public static final String COLUMN_NAME_ID            = "_id";
	}	
	
  static abstract class ResourceEntry implements BaseColumns {
	  public static final String TABLE_NAME                = "resources";
	  public static final String COLUMN_NAME_COMPAIGN_ID   = "campaignid";
	  public static final String COLUMN_NAME_CREATIVE_ID   = "creativeid";	  
	  public static final String COLUMN_NAME_MD5           = "mdfive";
	  public static final String COLUMN_NAME_SRCURL        = "srcurl";
	  /**
	   * The constant name and the column differ: this maps to status_download. Eviction uses
	   * timestamp_update instead.
	   */
	  public static final String COLUMN_NAME_TIMESTAMP        = "status_download";
	  public static final String COLUMN_NAME_VERSION        = "version";
	  public static final String COLUMN_NAME_TIMESTAMP_CREATE        = "timestamp_create";
	  public static final String COLUMN_NAME_TIMESTAMP_UPDATE        = "timestamp_update";
	  /**
	   * This is the column the raw queries test against '0' and '4'.
	   */
	  public static final String COLUMN_NAME_AVAILABLE        = "status_available";
	  public static final String COLUMN_NAME_AVAILABLE_HEADVIDEO        = "status_available_headvieo";
	  public static final String COLUMN_NAME_CACHE_PATH        = "cache_path";
	  public static final String COLUMN_NAME_PRECACHE_PATH        = "precache_path";
	  public static final String COLUMN_NAME_OFFERTYPE        = "offerType";
	  public static final String COLUMN_NAME_LEADVIDEOPATH        = "leadvideopath";
	  public static final String COLUMN_NAME_HEADVIDEO_APPSIZE        = "ige_leadvideo_filesize";
	  public static final String COLUMN_NAME_APPSIZE        = "app_size";
	  public static final int NUMBER_OF_COLUMNS            = 10;
  }
  
  static abstract class OfferEntry implements BaseColumns {
	  public static final String TABLE_NAME                = "offers";
	  public static final String COLUMN_NAME_COMPAIGN_ID   = "campaignid";
	  public static final String COLUMN_NAME_CREATIVE_ID   = "creativeid";	
	  public static final String COLUMN_NAME_MD5           = "mdfive";
	  public static final String COLUMN_NAME_SRCURL        = "srcurl";
	  public static final String COLUMN_NAME_VERSION       = "version";
	  /**
	   * Each offer-list table stores the type in a column named offerType, the same name the
	   * resources table uses.
	   */
	  public static final String COLUMN_NAME_TYPE 		 = "offerType";
	  public static final String COLUMN_NAME_APPSIZE 		 = "app_size";
  }
  
  static abstract class PlayIconEntry implements BaseColumns{
	  public static final String TABLE_NAME                = "playIcon";
	  public static final String COLUMN_NAME_COMPAIGN_ID   = "campaignid";
	  public static final String COLUMN_NAME_CREATIVE_ID   = "creativeid";	
	  public static final String COLUMN_NAME_SRCURL        = "srcurl";
	  public static final String COLUMN_NAME_VERSION       = "version";
	  public static final String COLUMN_NAME_MD5           = "mdfive";
	  public static final String COLUMN_NAME_TYPE 		 = "offerType";
	  public static final String COLUMN_NAME_APPSIZE 		 = "app_size";
  }
  
  static abstract class BestOfferEntry implements BaseColumns{
	  public static final String TABLE_NAME                = "rewardOffer";
	  public static final String COLUMN_NAME_COMPAIGN_ID   = "campaignid";
	  public static final String COLUMN_NAME_CREATIVE_ID   = "creativeid";	
	  public static final String COLUMN_NAME_SRCURL        = "srcurl";
	  public static final String COLUMN_NAME_VERSION       = "version";
	  public static final String COLUMN_NAME_MD5           = "mdfive";
	  public static final String COLUMN_NAME_TYPE 		 = "offerType";
  }

  static abstract class AllCampaigIdsEntry implements BaseColumns{
	  public static final String TABLE_NAME                = "AllOfferCampaigIds";
	  public static final String COLUMN_NAME_COMPAIGN_ID   = "campaignid";
	  public static final String COLUMN_NAME_CREATIVE_ID   = "creativeid";	
	  public static final String COLUMN_NAME_SRCURL        = "srcurl";
	  public static final String COLUMN_NAME_VERSION       = "version";
	  public static final String COLUMN_NAME_MD5           = "mdfive";
	  public static final String COLUMN_NAME_TYPE 		 = "offerType";
  }

  static abstract class LocalIconCache implements BaseColumns{
	  public static final String TABLE_NAME 				= "LocalIcon";
	  public static final String COLUMN_NAME_SRCURL 		= "srcurl";
	  public static final String COLUMN_NAME_CREATETIME 	= "create_time";
	  /**
	   * Read as text and parsed as milliseconds when covers are aged.
	   */
	  public static final String COLUMN_NAME_UPDATATIME 	= "updata_time";
	  /**
	   * Doubles as the key for cover updates and deletes.
	   */
	  public static final String COLUMN_NAME_COVERPATH 	= "cover_path";
  }
}
