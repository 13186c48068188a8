/*
 * Stores weather locations, their forecasts and a purchase state in one SQLite database opened
 * through SQLiteOpenHelper, and maps rows to and from WeatherLocation and ForecastInformation
 * objects. The constructor opens one writable handle kept in weatherDb, which every instance
 * method uses until closeRepository closes it. A location row is found by its geoname_id text, and
 * its forecasts live in three tables with identical columns: ForecastTable for today and other
 * forecasts, ForecastDetailsTable for sub-entries linked through forecast_id to a parent
 * forecast's id, and NowDetails for current conditions. Writes go through createLocationValues and
 * createForecastValues, while reads rebuild objects column by column, with getLocation assembling
 * a full location from getForecast, getForecastDetails and getWeatherNow. A schema upgrade
 * rebuilds every table except the purchase state table.
 */
package it.velreria.vimar.meteonews.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * All reads and writes run on the shared weatherDb handle, so an instance is usable only once the
 * constructor has opened it and until closeRepository is called.
 */
public class WeatherRepository extends SQLiteOpenHelper{

    /**
     * File name handed to SQLiteOpenHelper; checkDbPresence can be called with it to learn whether
     * the file exists without opening or creating it.
     */
    public static final String DB_NAME = "WEATHER_DB";
    public static final String LOCATION_TABLE = "LocationTable";
    public static final String FORECAST_TABLE = "ForecastTable";
    public static final String FORECAST_DETAILS_TABLE = "ForecastDetailsTable";
    public static final String WEATHER_NOW_TABLE = "NowDetails";
    public static final String PREMIUM_STATE_TABLE = "PremiumStateTable";
    /**
     * When the version stored in the file is lower, SQLiteOpenHelper calls onUpgrade, which
     * rebuilds through onCreate, so raising this number empties the location and forecast tables
     * on devices that already have the database.
     */
    private static final int DB_VERSION = 3;


    /**
     * Single handle shared by every method. It is set inside onCreate when the file is first
     * created and again after getWritableDatabase returns, and both point at the same open
     * database.
     */
    private SQLiteDatabase weatherDb;
    private static final String TAG = "WeatherRepository";

    /**
     * Opening here runs onCreate or onUpgrade synchronously on the calling thread before any other
     * method can be used. The second getWritableDatabase call returns the already open instance
     * and serves only to read the schema version for the log.
     */
    public WeatherRepository(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        try {

            weatherDb = this.getWritableDatabase();
            int version = getWritableDatabase().getVersion();
            Log.i(WeatherRepository.class.getSimpleName(), "Database Version: " + version);

        } catch (SQLiteException se) {
            Log.e(WeatherRepository.class.getSimpleName(), "Ex se: " + se.getMessage());
        } catch (Exception e) {
            Log.e(WeatherRepository.class.getSimpleName(), "Ex e: " + e.getMessage());
        }
    }

    /**
     * Current-conditions table. Its columns match the two forecast tables exactly, so
     * createForecastValues and the same column-by-column reading serve all three; every key
     * written by createForecastValues needs a column in each of them, or inserts into the table
     * lacking it fail and return -1.
     */
    private static final String CREATE_WEATHER_NOW_TABLE = 
            "CREATE TABLE IF NOT EXISTS " 
                    + WEATHER_NOW_TABLE + " (" + 
                    "id TEXT , " +
                    "geoname_id TEXT, " +
                    "forecast_id TEXT, " +
                    "end_datetime TEXT, " +
                    "cumulation INTEGER," +
                    "temp TEXT, " +
                    "temp_unit TEXT, " +
                    "temp_avg TEXT, " +
                    "temp_avg_unit TEXT, " +
                    "temp_min TEXT, " +
                    "temp_min_unit TEXT, " +
                    "temp_max TEXT, " +
                    "temp_max_unit TEXT, " +
                    "temp_wind TEXT, " +
                    "temp_wind_unit TEXT, " +
                    "temp_5cm TEXT, " +
                    "temp_5cm_unit TEXT, " +
                    "windforce TEXT, " +
                    "windforce_unit TEXT, " +
                    "winddir TEXT, " +
                    "winddir_unit TEXT, " +
                    "gustforce TEXT, " +
                    "gustforce_unit TEXT, " +
                    "symb TEXT, " +
                    "daynight TEXT, " +
                    "txt TEXT, " +
                    "sun_prob TEXT, " +
                    "sun_prob_unit TEXT, " +
                    "sun TEXT, " +
                    "sun_unit TEXT, " +
                    "precip_prob TEXT, " +
                    "precip_prob_unit TEXT, " +
                    "precip TEXT, " +
                    "precip_unit TEXT, " +
                    "clouds TEXT, " +
                    "clouds_unit TEXT, " +
                    "temp_dew TEXT, " +
                    "temp_dew_unit TEXT, " +
                    "accur TEXT, " +
                    "hum TEXT, " +
                    "hum_unit TEXT, " +
                    "evapo  TEXT, " +
                    "evapo_unit TEXT, " +
                    "precip_rangemin TEXT, " +
                    "precip_rangemin_unit TEXT, " +
                    "precip_rangemax TEXT, " +
                    "precip_rangemax_unit TEXT, " +
                    "snow_line TEXT, " +
                    "snow_line_unit TEXT, " +
                    "freez_level TEXT, " +
                    "freez_level_ground TEXT, " +
                    "freez_level_unit TEXT, " +
                    "fog_level TEXT, " +
                    "fog_level_unit TEXT, " +
                    "snow_on_road_index TEXT, " +
                    "glob_rad  TEXT, " +
                    "glob_rad_unit TEXT, " +
                    "uv TEXT, " +
                    "last_update TEXT, " +
                    "temp_mor TEXT, " +
                    "temp_mor_unit TEXT, " +
                    "temp_aft TEXT, " +
                    "temp_aft_unit TEXT, " +
                    "symb_mor TEXT, " +
                    "symb_aft TEXT, " +
                    "daynight_mor TEXT, " +
                    "daynight_aft TEXT, " +
                    "today TEXT" +
                    ");";

    /**
     * No primary key or unique constraint: geoname_id acts as the lookup key by convention, and
     * existsLocation can test for a row before inserting. location_order defaults to
     * Integer.MAX_VALUE (2147483647), so a row inserted without that column sorts after every
     * explicitly ordered one in the location_order ASC queries.
     */
    private static final String CREATE_LOCATION_TABLE = 
            "CREATE TABLE IF NOT EXISTS " 
                    + LOCATION_TABLE + " ( " + 
                    "geoname_id TEXT, " +
                    "country TEXT, " +
                    "name TEXT, " +
                    "match_string TEXT, " +
                    "state TEXT, " +
                    "zip TEXT, " +
                    "favourite_flag INTEGER, " +
                    "last_update TEXT, " +
                    "error_code TEXT, " +
                    "location_order INTEGER DEFAULT "+Integer.MAX_VALUE+");";

    /**
     * Holds both the today entries and the other forecasts of a location; the today column, "1" or
     * "0", is what getLocation uses to split them back into two lists. The id of a row here is the
     * value its detail rows carry in forecast_id.
     */
    private static final String CREATE_FORECAST_TABLE = 
            "CREATE TABLE IF NOT EXISTS " 
                    + FORECAST_TABLE + " (" + 
                    "id TEXT , " +
                    "geoname_id TEXT, " +
                    "forecast_id TEXT, " +
                    "end_datetime TEXT, " +
                    "cumulation INTEGER," +
                    "temp TEXT, " +
                    "temp_unit TEXT, " +
                    "temp_avg TEXT, " +
                    "temp_avg_unit TEXT, " +
                    "temp_min TEXT, " +
                    "temp_min_unit TEXT, " +
                    "temp_max TEXT, " +
                    "temp_max_unit TEXT, " +
                    "temp_wind TEXT, " +
                    "temp_wind_unit TEXT, " +
                    "temp_5cm TEXT, " +
                    "temp_5cm_unit TEXT, " +
                    "windforce TEXT, " +
                    "windforce_unit TEXT, " +
                    "winddir TEXT, " +
                    "winddir_unit TEXT, " +
                    "gustforce TEXT, " +
                    "gustforce_unit TEXT, " +
                    "symb TEXT, " +
                    "daynight TEXT, " +
                    "txt TEXT, " +
                    "sun_prob TEXT, " +
                    "sun_prob_unit TEXT, " +
                    "sun TEXT, " +
                    "sun_unit TEXT, " +
                    "precip_prob TEXT, " +
                    "precip_prob_unit TEXT, " +
                    "precip TEXT, " +
                    "precip_unit TEXT, " +
                    "clouds TEXT, " +
                    "clouds_unit TEXT, " +
                    "temp_dew TEXT, " +
                    "temp_dew_unit TEXT, " +
                    "accur TEXT, " +
                    "hum TEXT, " +
                    "hum_unit TEXT, " +
                    "evapo  TEXT, " +
                    "evapo_unit TEXT, " +
                    "precip_rangemin TEXT, " +
                    "precip_rangemin_unit TEXT, " +
                    "precip_rangemax TEXT, " +
                    "precip_rangemax_unit TEXT, " +
                    "snow_line TEXT, " +
                    "snow_line_unit TEXT, " +
                    "freez_level TEXT, " +
                    "freez_level_ground TEXT, " +
                    "freez_level_unit TEXT, " +
                    "fog_level TEXT, " +
                    "fog_level_unit TEXT, " +
                    "snow_on_road_index TEXT, " +
                    "glob_rad  TEXT, " +
                    "glob_rad_unit TEXT, " +
                    "uv TEXT, " +
                    "last_update TEXT, " +
                    "temp_mor TEXT, " +
                    "temp_mor_unit TEXT, " +
                    "temp_aft TEXT, " +
                    "temp_aft_unit TEXT, " +
                    "symb_mor TEXT, " +
                    "symb_aft TEXT, " +
                    "daynight_mor TEXT, " +
                    "daynight_aft TEXT, " +
                    "today TEXT" +
                    ");";

    /**
     * Sub-entries of a forecast: forecast_id holds the parent's id, written from getFather, and
     * getForecastDetails filters on geoname_id together with forecast_id to reattach them.
     */
    private static final String CREATE_FORECAST_DETAILS_TABLE = 
            "CREATE TABLE IF NOT EXISTS " 
                    + FORECAST_DETAILS_TABLE + " (" + 
                    "id TEXT , " +
                    "geoname_id TEXT, " +
                    "forecast_id TEXT, " +
                    "end_datetime TEXT, " +
                    "cumulation INTEGER," +
                    "temp TEXT, " +
                    "temp_unit TEXT, " +
                    "temp_avg TEXT, " +
                    "temp_avg_unit TEXT, " +
                    "temp_min TEXT, " +
                    "temp_min_unit TEXT, " +
                    "temp_max TEXT, " +
                    "temp_max_unit TEXT, " +
                    "temp_wind TEXT, " +
                    "temp_wind_unit TEXT, " +
                    "temp_5cm TEXT, " +
                    "temp_5cm_unit TEXT, " +
                    "windforce TEXT, " +
                    "windforce_unit TEXT, " +
                    "winddir TEXT, " +
                    "winddir_unit TEXT, " +
                    "gustforce TEXT, " +
                    "gustforce_unit TEXT, " +
                    "symb TEXT, " +
                    "daynight TEXT, " +
                    "txt TEXT, " +
                    "sun_prob TEXT, " +
                    "sun_prob_unit TEXT, " +
                    "sun TEXT, " +
                    "sun_unit TEXT, " +
                    "precip_prob TEXT, " +
                    "precip_prob_unit TEXT, " +
                    "precip TEXT, " +
                    "precip_unit TEXT, " +
                    "clouds TEXT, " +
                    "clouds_unit TEXT, " +
                    "temp_dew TEXT, " +
                    "temp_dew_unit TEXT, " +
                    "accur TEXT, " +
                    "hum TEXT, " +
                    "hum_unit TEXT, " +
                    "evapo  TEXT, " +
                    "evapo_unit TEXT, " +
                    "precip_rangemin TEXT, " +
                    "precip_rangemin_unit TEXT, " +
                    "precip_rangemax TEXT, " +
                    "precip_rangemax_unit TEXT, " +
                    "snow_line TEXT, " +
                    "snow_line_unit TEXT, " +
                    "freez_level TEXT, " +
                    "freez_level_ground TEXT, " +
                    "freez_level_unit TEXT, " +
                    "fog_level TEXT, " +
                    "fog_level_unit TEXT, " +
                    "snow_on_road_index TEXT, " +
                    "glob_rad  TEXT, " +
                    "glob_rad_unit TEXT, " +
                    "uv TEXT, " +
                    "last_update TEXT, " +
                    "temp_mor TEXT, " +
                    "temp_mor_unit TEXT, " +
                    "temp_aft TEXT, " +
                    "temp_aft_unit TEXT, " +
                    "symb_mor TEXT, " +
                    "symb_aft TEXT, " +
                    "daynight_mor TEXT, " +
                    "daynight_aft TEXT, " +
                    "today TEXT" +
                    ");";
    
    /**
     * Purchase state, kept as a single row by setPremium, which deletes before inserting. The flag
     * columns have INTEGER affinity, so the string "1" put by the setters is stored as integer 1,
     * which is what the notified_server_flag=1 filter compares against.
     */
    private static final String CREATE_PREMIUM_STATE_TABLE = 
            "CREATE TABLE IF NOT EXISTS " 
                    + PREMIUM_STATE_TABLE + " ( " + 
                    "premium_flag INTEGER DEFAULT 0, " +
                    "notified_server_flag INTEGER DEFAULT 0, " +
                    "renewal TEXT, " +
                    "paymode TEXT, " +
                    "amount TEXT, " +
                    "currency TEXT, " +
                    "payKey TEXT, " +
                    "paymentStatus TEXT, " +
                    "info TEXT, " +
                    "timestamp TEXT, " +
                    "serviceId TEXT, " +
                    "clientId TEXT" +
                    ");";    
    
    /**
     * Ignores both version numbers and rebuilds through onCreate: the forecast, now, details and
     * location tables are dropped and recreated empty, while the purchase table is only created if
     * absent, so its row survives an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "ON UPGRADE");
        
        onCreate(db);
    }

    /**
     * Runs both for a new file and from onUpgrade, which is why each table but the purchase one is
     * dropped before its CREATE; on a fresh file the drops do nothing. SQLiteOpenHelper runs this
     * inside its own transaction, so a failing statement leaves none of these changes behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i(TAG, "ON CREATE");
        // Stored here because this runs before getWritableDatabase returns to the constructor; db
        // and weatherDb are the same object in the statements below.
        weatherDb = db;

        Log.d(TAG, "Creating table: "+FORECAST_TABLE);

        // Drop before create: CREATE TABLE IF NOT EXISTS alone would keep an existing table with
        // its old columns after an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + FORECAST_TABLE);
        weatherDb.execSQL(CREATE_FORECAST_TABLE);
        
        Log.d(TAG, "Created table: "+FORECAST_TABLE);

        db.execSQL("DROP TABLE IF EXISTS " + WEATHER_NOW_TABLE);
        weatherDb.execSQL(CREATE_WEATHER_NOW_TABLE);

        db.execSQL("DROP TABLE IF EXISTS " + FORECAST_DETAILS_TABLE);
        weatherDb.execSQL(CREATE_FORECAST_DETAILS_TABLE);
        
        Log.d(TAG, "Creating table: "+LOCATION_TABLE);

        db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE);
        weatherDb.execSQL(CREATE_LOCATION_TABLE);
        
        Log.d(TAG, "Created table: "+LOCATION_TABLE);
        
        
        Log.d(TAG, "Creating table: "+PREMIUM_STATE_TABLE);

        // No DROP before this one, unlike the tables above, so purchase rows outlive onUpgrade.
        weatherDb.execSQL(CREATE_PREMIUM_STATE_TABLE);

    }

    /**
     * Maps a WeatherLocation to columns for both insert and update. Because update changes only
     * the keys present, leaving last_update out when it is null keeps the stored timestamp on
     * update, while on insert that column stays NULL.
     */
    private ContentValues createLocationValues(WeatherLocation obj) {
        ContentValues values = new ContentValues();


        values.put("geoname_id", obj.getGeoname_id());
        values.put("country", obj.getCountry());
        values.put("name", obj.getName());
        values.put("match_string", obj.getMatch_string());
        values.put("state", obj.getState());
        values.put("zip", obj.getZip());
        values.put("favourite_flag", obj.getFavouriteFlag());
        // A null error code is stored as an empty string, so getLocation reads back "" rather than
        // null for such rows.
        values.put("error_code", obj.getErrorCode() == null ? "" : obj.getErrorCode());
        values.put("location_order", obj.getLocationOrder());
        
        // Dates are stored as text made by Constants.formatter4Database, and every reader parses
        // them with the same formatter, so writing and reading must keep one format.
        if (obj.getLast_update()!=null)
            values.put("last_update", Constants.formatter4Database.format(obj.getLast_update().getTime()));
        
        return values;
    }


    /**
     * Builds the row for any of the three forecast tables. getFather goes into forecast_id, the
     * link a detail row keeps to its parent forecast's id.
     */
    private ContentValues createForecastValues(ForecastInformation obj) {
        ContentValues values = new ContentValues();


        values.put("geoname_id", obj.getGeoname_id());
        // A null end date leaves end_datetime NULL in the new row; the readers then skip setting
        // it, and SQLite sorts NULL first in the end_datetime ordered queries.
        if (obj.getEnd_datetime()!=null)
            values.put("end_datetime", Constants.formatter4Database.format(obj.getEnd_datetime().getTime()));
        values.put("id", obj.getId());
        // For a detail row this must equal the parent forecast's id or getForecastDetails will not
        // find it; getForecast never filters on it for top-level rows.
        values.put("forecast_id", obj.getFather());
        values.put("cumulation", obj.getCumulation());
        values.put("temp", obj.getTemp());
        values.put("temp_unit", obj.getTemp_unit());
        values.put("temp_avg", obj.getTemp_avg());
        values.put("temp_avg_unit", obj.getTemp_avg_unit());
        values.put("temp_min", obj.getTemp_min());
        values.put("temp_min_unit", obj.getTemp_min_unit());
        values.put("temp_max", obj.getTemp_max());
        values.put("temp_max_unit", obj.getTemp_max_unit());
        values.put("temp_wind", obj.getTemp_wind());
        values.put("temp_wind_unit", obj.getTemp_wind_unit());
        values.put("temp_5cm", obj.getTemp_5cm());
        values.put("temp_5cm_unit", obj.getTemp_5cm_unit());
        values.put("windforce", obj.getWindforce());
        values.put("windforce_unit", obj.getWindforce_unit());
        values.put("winddir", obj.getWinddir());
        values.put("winddir_unit", obj.getWinddir_unit());
        values.put("gustforce", obj.getGustforce());
        values.put("gustforce_unit", obj.getGustforce_unit());
        values.put("symb", obj.getSymb());
        values.put("daynight", obj.getDaynight());
        values.put("txt", obj.getTxt());
        values.put("sun_prob", obj.getSun_prob());
        values.put("sun_prob_unit", obj.getSun_prob_unit());
        values.put("sun", obj.getSun());
        values.put("sun_unit", obj.getSun_unit());
        values.put("precip_prob", obj.getPrecip_prob());
        values.put("precip_prob_unit", obj.getPrecip_prob_unit());
        values.put("precip", obj.getPrecip());
        values.put("precip_unit", obj.getPrecip_unit());
        values.put("clouds", obj.getClouds());
        values.put("clouds_unit", obj.getClouds_unit());
        values.put("temp_dew", obj.getTemp_dew());
        values.put("temp_dew_unit", obj.getTemp_dew_unit());
        values.put("accur", obj.getAccur());
        values.put("hum", obj.getHum());
        values.put("hum_unit", obj.getHum_unit());
        values.put("evapo", obj.getEvapo());
        values.put("evapo_unit", obj.getEvapo_unit());
        values.put("precip_rangemin", obj.getPrecip_rangemin());
        values.put("precip_rangemin_unit", obj.getPrecip_rangemin_unit());
        values.put("precip_rangemax", obj.getPrecip_rangemax());
        values.put("precip_rangemax_unit", obj.getPrecip_rangemax_unit());
        values.put("snow_line", obj.getSnow_line());
        values.put("snow_line_unit", obj.getSnow_line_unit());
        values.put("freez_level", obj.getFreez_level());
        values.put("freez_level_ground", obj.getFreez_level_ground());
        values.put("freez_level_unit", obj.getFreez_level_unit());
        values.put("fog_level", obj.getFog_level());
        values.put("fog_level_unit", obj.getFog_level_unit());
        values.put("snow_on_road_index", obj.getSnow_on_road_index());
        values.put("glob_rad", obj.getGlob_rad());
        values.put("glob_rad_unit", obj.getGlob_rad_unit());
        values.put("uv", obj.getUv());
        if (obj.getLast_update()!=null)
            values.put("last_update", Constants.formatter4Database.format(obj.getLast_update().getTime()));
        values.put("temp_mor", obj.getTemp_mor());
        values.put("temp_mor_unit", obj.getTemp_mor_unit());
        values.put("temp_aft", obj.getTemp_aft());
        values.put("temp_aft_unit", obj.getTemp_aft_unit());
        values.put("symb_mor", obj.getSymb_mor());
        values.put("symb_aft", obj.getSymb_aft());
        values.put("daynight_mor", obj.getDaynight_mor());
        values.put("daynight_aft", obj.getDaynight_aft());
        // Stored as the text "1" or "0"; the readers pass that string to setToday, and getLocation
        // relies on isToday to split the lists.
        values.put("today", obj.isToday() == true ? "1" : "0");

        return values;
    }

    /**
     * Closes the shared handle; after this every method that touches weatherDb fails until a new
     * repository is built.
     */
    public void closeRepository() {
        weatherDb.close();
    }
    
    /**
     * Empties the three forecast tables but keeps locations and purchase state, so locations stay
     * listed with no forecasts until forecasts are written again, for example by updateLocation.
     */
    public void cleanForecastRepository() {
        weatherDb.delete(FORECAST_TABLE, null, null);
        weatherDb.delete(FORECAST_DETAILS_TABLE, null, null);
        weatherDb.delete(WEATHER_NOW_TABLE, null, null);
    }
    
    /**
     * Exposes the shared handle; closing it from outside has the same effect as closeRepository.
     */
    public SQLiteDatabase getRepository() {
        return weatherDb;
    }
    
    /**
     * SQLiteDatabase.delete concatenates the name into the statement, so it must be one of the
     * table constants; a null where clause removes every row.
     */
    public void dropAllRowsFromTable(String TableName) {
        weatherDb.delete(TableName, null, null);
    }
    
    /**
     * Removes the location and its rows in all three forecast tables, matched by geoname_id, and
     * returns the total of rows deleted. Example: one location row, 7 forecasts, 24 details and
     * one now row give 1 + 7 + 24 + 1 = 33, and 0 means nothing matched. The four deletes are
     * separate statements.
     */
    public long deleteLocation(WeatherLocation obj) throws IllegalStateException {
        
        Log.i(TAG, "DELETE: " + obj);
        
        // String.valueOf turns a null id into the text "null", so a location without an id matches
        // only rows whose geoname_id is literally that text.
        int n  = weatherDb.delete(LOCATION_TABLE, "geoname_id = ?", new String[]{String.valueOf(obj.getGeoname_id())});
        n += weatherDb.delete(FORECAST_TABLE, "geoname_id = ?", new String[]{String.valueOf(obj.getGeoname_id())});
        n += weatherDb.delete(FORECAST_DETAILS_TABLE, "geoname_id = ?", new String[]{String.valueOf(obj.getGeoname_id())});
        n += weatherDb.delete(WEATHER_NOW_TABLE, "geoname_id = ?", new String[]{String.valueOf(obj.getGeoname_id())});
        
        return n;
    } 
    
    /**
     * Writes the location row and all its forecasts inside one transaction and returns the new
     * location row id, or -1 when the block threw. It does not look for an existing row with the
     * same geoname_id; existsLocation answers that.
     */
    public long insertLocation(WeatherLocation location) {

        Log.i(TAG, "INSERT:" + location + "/" +location.getFavouriteFlag());

        ContentValues values = createLocationValues(location);

        long n = -1;

        // endTransaction commits only if setTransactionSuccessful was reached, so that call has to
        // stay after the last insert.
        weatherDb.beginTransaction();
        try {
            // insert returns the new row id, or -1 when SQLite rejects the row, and that value
            // becomes the method's result.
            n = weatherDb.insert(LOCATION_TABLE, null, values);

            // Today entries go into the forecast table too, marked with today "1"; unlike the
            // forecasts below, their own sub-entries are not written.
            for (ForecastInformation forecast : location.getTodayForecastInfos()) {
                values = createForecastValues(forecast);
                weatherDb.insert(FORECAST_TABLE, null, values);
            }
            
            if (location.getNow()!=null) {
                // Handled locally so that a failure building or writing the now row is logged
                // while the rest of the location is still committed.
                try {
                    values = createForecastValues(location.getNow());
                    weatherDb.insert(WEATHER_NOW_TABLE, null, values);
                } catch (Exception e) {
                    Log.e(TAG, "INSERT: "+e);
                }
            }
            
            // Each forecast is written before its children. The children's forecast_id comes from
            // their own getFather, so it must already equal the parent's id for getForecastDetails
            // to find them later.
            for (ForecastInformation forecast : location.getForecastInfos()) {
                values = createForecastValues(forecast);
                weatherDb.insert(FORECAST_TABLE, null, values);

                for (int i = 0; i < forecast.getForecastInfos().size(); i++) {
                    values = createForecastValues(forecast.getForecastInfos().get(i));
                    weatherDb.insert(FORECAST_DETAILS_TABLE, null, values);
                }
            }     
            weatherDb.setTransactionSuccessful();
        }
        catch (Exception e) {
            // The transaction is rolled back, so the location's row id is dropped as well.
            Log.e(TAG, "INSERT: " + e);
            n = -1;
        }finally {  
            weatherDb.endTransaction();
        }

        return n;
    }

    /**
     * Replaces all forecast rows of the location, then rewrites its location row, and returns the
     * number of location rows updated. With no location row for this geoname_id it returns 0, yet
     * the forecast rows are still written. The deletes and inserts run as separate statements,
     * outside any transaction.
     */
    public long updateLocation(WeatherLocation location) throws IllegalStateException {

        Log.i(TAG, "UPDATE: " + location);

        ContentValues values;
        // Old rows go first: the tables have no keys, so inserting without these deletes would
        // leave old and new copies side by side.
        weatherDb.delete(FORECAST_TABLE, "geoname_id = ?", new String[]{String.valueOf(location.getGeoname_id())});
        weatherDb.delete(WEATHER_NOW_TABLE, "geoname_id = ?", new String[]{String.valueOf(location.getGeoname_id())});
        weatherDb.delete(FORECAST_DETAILS_TABLE, "geoname_id = ?", new String[]{String.valueOf(location.getGeoname_id())});

        for (ForecastInformation forecast : location.getTodayForecastInfos()) {
            values = createForecastValues(forecast);
            weatherDb.insert(FORECAST_TABLE, null, values);
        }
        
        if (location.getNow()!=null) {
            try {
                values = createForecastValues(location.getNow());
                weatherDb.insert(WEATHER_NOW_TABLE, null, values);
            } catch (Exception e) {
                Log.e(TAG, "INSERT: "+e);
            }
        }

        for (ForecastInformation forecast : location.getForecastInfos()) {
            values = createForecastValues(forecast);
            weatherDb.insert(FORECAST_TABLE, null, values);

            for (int i = 0; i < forecast.getForecastInfos().size(); i++) {
                values = createForecastValues(forecast.getForecastInfos().get(i));
                weatherDb.insert(FORECAST_DETAILS_TABLE, null, values);
            }
        }     

        // Keeps the favourite mark, because createLocationValues writes favourite_flag from the
        // object and an object carrying 0 would otherwise clear it. As getFavouriteLocation falls
        // back to the lowest location_order when nothing is flagged, that first location also gets
        // flag 1 here. The call loads the favourite's forecasts too, already the rewritten ones.
        WeatherLocation favourite_location = getFavouriteLocation();
        if (favourite_location!=null&&favourite_location.getGeoname_id()!=null&&favourite_location.getGeoname_id().equals(location.getGeoname_id())) {
            location.setFavouriteFlag(1);
        }

        values = createLocationValues(location);
        // Returns the rows changed; with duplicate geoname_id rows, all of them receive the same
        // values.
        return weatherDb.update(LOCATION_TABLE, values, "geoname_id = ?", new String[]{String.valueOf(location.getGeoname_id())});
    }    
    

    /**
     * Rewrites only the location columns and leaves the forecasts untouched; unlike updateLocation
     * it does not protect favourite_flag, which takes the object's value.
     */
    public long updateLocationValues(WeatherLocation location) {
        ContentValues values = createLocationValues(location);
        return weatherDb.update(LOCATION_TABLE, values, "geoname_id = ?", new String[]{String.valueOf(location.getGeoname_id())});
    }

    /**
     * Sets favourite_flag to 0 on every location and returns how many rows were changed.
     */
    public int resetFavourites() throws IllegalStateException {
        ContentValues values = new ContentValues();
        values.put("favourite_flag", 0);
        return weatherDb.update(LOCATION_TABLE, values, null, null);
    }

    /**
     * Marks only the given location and leaves earlier flags in place. getFavouriteLocation keeps
     * the last flagged row it reads, so calling resetFavourites first keeps a single favourite.
     */
    public int setFavourite(String geoname) throws IllegalStateException {
        ContentValues values = new ContentValues();
        values.put("favourite_flag", 1);
        return weatherDb.update(LOCATION_TABLE, values, "geoname_id = ?", new String[]{String.valueOf(geoname)});
    }     

    /**
     * Looks up the row for obj's geoname_id and loads the full location with forecasts through
     * getLocation. When no row matches, geoname keeps obj's id and getLocation finds nothing, so
     * the result is null; errors are logged and also give null.
     */
    public WeatherLocation getLocationById(WeatherLocation obj) {
        String geoname = obj.getGeoname_id();
        WeatherLocation result = null;
        try {

            // Only the id is taken from this row; every other field is read again by getLocation.
            Cursor c = weatherDb.query(LOCATION_TABLE, null, "geoname_id = ?", new String[]{String.valueOf(geoname)}, null, null, null);
            int i_geoname_id = c.getColumnIndex("geoname_id");

            if (c != null && c.moveToFirst()) {
                do {
                    geoname = c.getString(i_geoname_id);
                } while (c.moveToNext());  
            }
            c.close();

            if (geoname!=null) {
                result = getLocation(geoname);
            }         
        } catch (Exception e) {

            Log.e(TAG, "GET BY GEONAME" + e.getMessage());
        }

        return result;
    }

    /**
     * 
     * @return favourite location or the first location in the location list
     */
    public WeatherLocation getFavouriteLocation() {
        // Two passes: first the rows flagged as favourite, keeping the last geoname_id the cursor
        // returns when several are flagged; if that yields no location, the location with the
        // lowest location_order. Returns null when the table is empty. Errors in the first pass
        // are logged, but the fallback query runs outside the try, so its exceptions reach the
        // caller.
        Log.i(TAG,"FAVOURITE: start");
        String geonameId = null;
        WeatherLocation result = null;
        String[] columns = {"geoname_id"}; 

        try {

            // INTEGER affinity stores the written flags as numbers, which is what this numeric
            // comparison finds.
            Cursor c = weatherDb.query(LOCATION_TABLE, columns, "favourite_flag=1", null, null, null, null);

            int i_geoname_id = c.getColumnIndex("geoname_id");

            if (c != null){
                if(c.moveToFirst()){
                    do {  
                        geonameId = c.getString(i_geoname_id);
                        Log.i(TAG,"FAVOURITE: "+geonameId);
                    } while (c.moveToNext());
                }
                c.close();
            }
            if (geonameId!=null)  {  
                result = getLocation(geonameId);
            }
        } catch (Exception e) {       
            Log.e(TAG, e.getMessage());
        }

        if (result==null) {
            // Fallback: the first location by location_order, with rows left at the default
            // 2147483647 after all ordered ones. Also reached when a flagged row exists but
            // loading it returned null.
            Cursor c = weatherDb.query(LOCATION_TABLE, columns, null, null, null, null, "location_order ASC");
            if (c != null) {
                if(c.moveToFirst()){
                    geonameId = c.getString(c.getColumnIndex("geoname_id"));
                }
                c.close();
            }

            if (geonameId!=null)   {
                result = getLocation(geonameId);
            }
        }

        return result;
    }    

    /**
     * Loads the location with its forecasts attached.
     */
    public WeatherLocation getLocation(String geonameId) throws IllegalStateException {
        return getLocation(geonameId, true);
    }

    /**
     * Rebuilds a WeatherLocation from its row and, when withForecast is true, attaches the
     * forecasts from getForecast, split by isToday into the today and other lists, plus the now
     * entry from getWeatherNow. Returns null when no row has this geoname_id; other errors are
     * logged and return the object as far as it was filled.
     */
    public WeatherLocation getLocation(String geonameId, boolean withForecast) throws IllegalStateException {

        Log.i(TAG, "GET::"+geonameId);

        WeatherLocation obj = null;
        try {

            Cursor c = weatherDb.query(LOCATION_TABLE, null, "geoname_id = ?", new String[]{String.valueOf(geonameId)}, null, null, null);
            if (c != null && c.moveToFirst()) {
                obj = new WeatherLocation();
                // With duplicate rows for one geoname_id each row overwrites the fields, so the
                // last row read wins.
                do {  
                    obj.setErrorCode(c.getString(c.getColumnIndex("error_code")));
                    obj.setGeoname_id(c.getString(c.getColumnIndex("geoname_id")));
                    obj.setCountry(c.getString(c.getColumnIndex("country")));
                    obj.setMatch_string(c.getString(c.getColumnIndex("match_string")));
                    obj.setName(c.getString(c.getColumnIndex("name")));
                    obj.setState(c.getString(c.getColumnIndex("state")));
                    obj.setZip(c.getString(c.getColumnIndex("zip")));
                    obj.setLocationOrder(c.getInt(c.getColumnIndex("location_order")));
                    obj.setFavouriteFlag(c.getInt(c.getColumnIndex("favourite_flag")));
                    // NULL or empty text means no timestamp; a text the formatter cannot parse is
                    // printed and leaves last_update as the new object had it.
                    if (c.getString(c.getColumnIndex("last_update")) != null && c.getString(c.getColumnIndex("last_update")).length()>=1) {
                        try {
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("last_update"))));
                            obj.setLast_update(cal);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        obj.setLast_update(null);
                    }
                } while (c.moveToNext());

            }
            // The location cursor is closed before the forecast queries below open their own.
            c.close();

            /*
             * Lettura previsioni correnti
             */
            if (withForecast) {
                // getForecast returns rows ordered by end_datetime with their detail lists already
                // attached, so both lists keep that order.
                ArrayList<ForecastInformation> list = getForecast(geonameId); 
                for (ForecastInformation fi : list) {
                    if (fi.isToday()) {
                        obj.addTodayForecastInfo(fi);
                    }
                    else {
                        obj.addForecastInfo(fi);
                    }
                }
                obj.setNow(getWeatherNow(obj.getGeoname_id()));
            }

            return obj;
        } catch (Exception e) {
            Log.e(TAG, "READ: "+geonameId+"++" + e.getMessage());
        }
        return obj;
    }


    /**
     * Reads the now row of a location. With several rows each iteration builds a fresh object, so
     * the one returned is the last in end_datetime order; null when there is none. Exceptions
     * other than the two date parses reach the caller, and getLocation catches them.
     */
    public ForecastInformation getWeatherNow(String geonameId) {
        ForecastInformation fore = null;


        // This text is built only for the log line; the query below binds geonameId as an argument
        // instead.
        String where = "geoname_id = '"+geonameId+"'";

        Log.i(TAG, "SELECT * FROM " + WEATHER_NOW_TABLE + " WHERE = "+" "+ where);
        // Ordering by end_datetime sorts the stored text, which matches time order only if the
        // formatter's pattern runs from larger to smaller units with fixed widths.
        Cursor c = weatherDb.query(WEATHER_NOW_TABLE, null, "geoname_id = ?", new String[]{String.valueOf(geonameId)}, null, null, "end_datetime");
        if (c != null && c.moveToFirst()) {
            do {
                fore = new ForecastInformation();

                fore.setGeoname_id(c.getString(c.getColumnIndex("geoname_id")));
                fore.setId(c.getString(c.getColumnIndex("id")));
                fore.setFather(c.getString(c.getColumnIndex("forecast_id")));
                // A missing or unparsable end date leaves end_datetime unset rather than failing
                // the row.
                try {
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("end_datetime"))));
                    fore.setEnd_datetime(cal);

                } catch (Exception e) {
                    // senza data non va bene
                }

                fore.setCumulation(c.getInt(c.getColumnIndex("cumulation")));
                fore.setTemp(c.getString(c.getColumnIndex("temp")));
                fore.setTemp_unit(c.getString(c.getColumnIndex("temp_unit")));
                fore.setTemp_avg(c.getString(c.getColumnIndex("temp_avg")));
                fore.setTemp_avg_unit(c.getString(c.getColumnIndex("temp_avg_unit")));
                fore.setTemp_min(c.getString(c.getColumnIndex("temp_min")));
                fore.setTemp_min_unit(c.getString(c.getColumnIndex("temp_min_unit")));
                fore.setTemp_max(c.getString(c.getColumnIndex("temp_max")));
                fore.setTemp_max_unit(c.getString(c.getColumnIndex("temp_max_unit")));
                fore.setTemp_wind(c.getString(c.getColumnIndex("temp_wind")));
                fore.setTemp_wind_unit(c.getString(c.getColumnIndex("temp_wind_unit")));
                fore.setTemp_5cm(c.getString(c.getColumnIndex("temp_5cm")));
                fore.setTemp_5cm_unit(c.getString(c.getColumnIndex("temp_5cm_unit")));
                fore.setWindforce(c.getString(c.getColumnIndex("windforce")));
                fore.setWindforce_unit(c.getString(c.getColumnIndex("windforce_unit")));
                fore.setWinddir(c.getString(c.getColumnIndex("winddir")));
                fore.setWinddir_unit(c.getString(c.getColumnIndex("winddir_unit")));
                fore.setGustforce(c.getString(c.getColumnIndex("gustforce")));
                fore.setGustforce_unit(c.getString(c.getColumnIndex("gustforce_unit")));
                fore.setSymb(c.getString(c.getColumnIndex("symb")));
                fore.setDaynight(c.getString(c.getColumnIndex("daynight")));
                fore.setTxt(c.getString(c.getColumnIndex("txt")));
                fore.setSun_prob(c.getString(c.getColumnIndex("sun_prob")));
                fore.setSun_prob_unit(c.getString(c.getColumnIndex("sun_prob_unit")));
                fore.setSun(c.getString(c.getColumnIndex("sun")));
                fore.setSun_unit(c.getString(c.getColumnIndex("sun_unit")));
                fore.setPrecip_prob(c.getString(c.getColumnIndex("precip_prob")));
                fore.setPrecip_prob_unit(c.getString(c.getColumnIndex("precip_prob_unit")));
                fore.setPrecip(c.getString(c.getColumnIndex("precip")));
                fore.setPrecip_unit(c.getString(c.getColumnIndex("precip_unit")));
                fore.setClouds(c.getString(c.getColumnIndex("clouds")));
                fore.setClouds_unit(c.getString(c.getColumnIndex("clouds_unit")));
                fore.setTemp_dew(c.getString(c.getColumnIndex("temp_dew")));
                fore.setTemp_dew_unit(c.getString(c.getColumnIndex("temp_dew_unit")));
                fore.setAccur(c.getString(c.getColumnIndex("accur")));
                fore.setHum(c.getString(c.getColumnIndex("hum")));
                fore.setHum_unit(c.getString(c.getColumnIndex("hum_unit")));
                fore.setEvapo(c.getString(c.getColumnIndex("evapo")));
                fore.setEvapo_unit(c.getString(c.getColumnIndex("evapo_unit")));
                fore.setPrecip_rangemin(c.getString(c.getColumnIndex("precip_rangemin")));
                fore.setPrecip_rangemin_unit(c.getString(c.getColumnIndex("precip_rangemin_unit")));
                fore.setPrecip_rangemax(c.getString(c.getColumnIndex("precip_rangemax")));
                fore.setPrecip_rangemax_unit(c.getString(c.getColumnIndex("precip_rangemax_unit")));
                fore.setSnow_line(c.getString(c.getColumnIndex("snow_line")));
                fore.setSnow_line_unit(c.getString(c.getColumnIndex("snow_line_unit")));
                fore.setFreez_level(c.getString(c.getColumnIndex("freez_level")));
                fore.setFreez_level_ground(c.getString(c.getColumnIndex("freez_level_ground")));
                fore.setFreez_level_unit(c.getString(c.getColumnIndex("freez_level_unit")));
                fore.setFog_level(c.getString(c.getColumnIndex("fog_level")));
                fore.setFog_level_unit(c.getString(c.getColumnIndex("fog_level_unit")));
                fore.setSnow_on_road_index(c.getString(c.getColumnIndex("snow_on_road_index")));
                fore.setGlob_rad(c.getString(c.getColumnIndex("glob_rad")));
                fore.setGlob_rad_unit(c.getString(c.getColumnIndex("glob_rad_unit")));
                fore.setUv(c.getString(c.getColumnIndex("uv")));
                // A bad last_update is logged and the row is still returned.
                try {

                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("last_update"))));
                    fore.setLast_update(cal);

                } catch (Exception e) {
                    Log.e(TAG, "last_update is NOT VALID: "+e.getMessage());
                }
                fore.setTemp_mor(c.getString(c.getColumnIndex("temp_mor")));
                fore.setTemp_mor_unit(c.getString(c.getColumnIndex("temp_mor_unit")));
                fore.setTemp_aft(c.getString(c.getColumnIndex("temp_aft")));
                fore.setTemp_aft_unit(c.getString(c.getColumnIndex("temp_aft_unit")));
                fore.setSymb_mor(c.getString(c.getColumnIndex("symb_mor")));
                fore.setSymb_aft(c.getString(c.getColumnIndex("symb_aft")));
                fore.setDaynight_mor(c.getString(c.getColumnIndex("daynight_mor")));
                fore.setDaynight_aft(c.getString(c.getColumnIndex("daynight_aft")));
                // today comes back as the "1" or "0" text written by createForecastValues.
                fore.setToday(c.getString(c.getColumnIndex("today")));

            } while (c.moveToNext());
        }
        c.close();

        return fore;
    }

    /**
     * Stamps each detail with the given location and parent ids before writing, so the caller's
     * objects change in place; each insert is its own statement, and an empty list writes nothing.
     */
    public void insertForecastDetails(String geonameId, String forecastId, ArrayList<ForecastInformation> details) {
        
        ContentValues values;
        for (int i = 0; i < details.size(); i++) {
            
            details.get(i).setGeoname_id(geonameId);
            details.get(i).setFather(forecastId);
            values = createForecastValues(details.get(i));
            weatherDb.insert(FORECAST_DETAILS_TABLE, null, values);
        }
        
    }
    
    /**
     * Returns the sub-entries of one parent forecast within one location, ordered by end_datetime,
     * or an empty list when none match.
     */
    public ArrayList<ForecastInformation> getForecastDetails(String geonameId, String forecastId) {
        ArrayList<ForecastInformation> list = new ArrayList<ForecastInformation>();
        ForecastInformation fore;
        
        String geo_id, fore_id;
        
        Cursor c = weatherDb.query(FORECAST_DETAILS_TABLE, null, "geoname_id = ? AND forecast_id = ?", new String[]{String.valueOf(geonameId), String.valueOf(forecastId)}, null, null, "end_datetime");
        if (c != null && c.moveToFirst()) {
            do { 
                fore = new ForecastInformation();
                
                geo_id = c.getString(c.getColumnIndex("geoname_id"));
                fore_id = c.getString(c.getColumnIndex("id"));
                fore.setGeoname_id(geo_id);
                fore.setId(fore_id);
                fore.setFather(c.getString(c.getColumnIndex("forecast_id")));
                try {
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("end_datetime"))));
                    fore.setEnd_datetime(cal);
                } catch (Exception e) {
                    // senza data non va bene
                }
                fore.setCumulation(c.getInt(c.getColumnIndex("cumulation")));
                fore.setTemp(c.getString(c.getColumnIndex("temp")));
                fore.setTemp_unit(c.getString(c.getColumnIndex("temp_unit")));
                fore.setTemp_avg(c.getString(c.getColumnIndex("temp_avg")));
                fore.setTemp_avg_unit(c.getString(c.getColumnIndex("temp_avg_unit")));
                fore.setTemp_min(c.getString(c.getColumnIndex("temp_min")));
                fore.setTemp_min_unit(c.getString(c.getColumnIndex("temp_min_unit")));
                fore.setTemp_max(c.getString(c.getColumnIndex("temp_max")));
                fore.setTemp_max_unit(c.getString(c.getColumnIndex("temp_max_unit")));
                fore.setTemp_wind(c.getString(c.getColumnIndex("temp_wind")));
                fore.setTemp_wind_unit(c.getString(c.getColumnIndex("temp_wind_unit")));
                fore.setTemp_5cm(c.getString(c.getColumnIndex("temp_5cm")));
                fore.setTemp_5cm_unit(c.getString(c.getColumnIndex("temp_5cm_unit")));
                fore.setWindforce(c.getString(c.getColumnIndex("windforce")));
                fore.setWindforce_unit(c.getString(c.getColumnIndex("windforce_unit")));
                fore.setWinddir(c.getString(c.getColumnIndex("winddir")));
                fore.setWinddir_unit(c.getString(c.getColumnIndex("winddir_unit")));
                fore.setGustforce(c.getString(c.getColumnIndex("gustforce")));
                fore.setGustforce_unit(c.getString(c.getColumnIndex("gustforce_unit")));
                fore.setSymb(c.getString(c.getColumnIndex("symb")));
                fore.setDaynight(c.getString(c.getColumnIndex("daynight")));
                fore.setTxt(c.getString(c.getColumnIndex("txt")));
                fore.setSun_prob(c.getString(c.getColumnIndex("sun_prob")));
                fore.setSun_prob_unit(c.getString(c.getColumnIndex("sun_prob_unit")));
                fore.setSun(c.getString(c.getColumnIndex("sun")));
                fore.setSun_unit(c.getString(c.getColumnIndex("sun_unit")));
                fore.setPrecip_prob(c.getString(c.getColumnIndex("precip_prob")));
                fore.setPrecip_prob_unit(c.getString(c.getColumnIndex("precip_prob_unit")));
                fore.setPrecip(c.getString(c.getColumnIndex("precip")));
                fore.setPrecip_unit(c.getString(c.getColumnIndex("precip_unit")));
                fore.setClouds(c.getString(c.getColumnIndex("clouds")));
                fore.setClouds_unit(c.getString(c.getColumnIndex("clouds_unit")));
                fore.setTemp_dew(c.getString(c.getColumnIndex("temp_dew")));
                fore.setTemp_dew_unit(c.getString(c.getColumnIndex("temp_dew_unit")));
                fore.setAccur(c.getString(c.getColumnIndex("accur")));
                fore.setHum(c.getString(c.getColumnIndex("hum")));
                fore.setHum_unit(c.getString(c.getColumnIndex("hum_unit")));
                fore.setEvapo(c.getString(c.getColumnIndex("evapo")));
                fore.setEvapo_unit(c.getString(c.getColumnIndex("evapo_unit")));
                fore.setPrecip_rangemin(c.getString(c.getColumnIndex("precip_rangemin")));
                fore.setPrecip_rangemin_unit(c.getString(c.getColumnIndex("precip_rangemin_unit")));
                fore.setPrecip_rangemax(c.getString(c.getColumnIndex("precip_rangemax")));
                fore.setPrecip_rangemax_unit(c.getString(c.getColumnIndex("precip_rangemax_unit")));
                fore.setSnow_line(c.getString(c.getColumnIndex("snow_line")));
                fore.setSnow_line_unit(c.getString(c.getColumnIndex("snow_line_unit")));
                fore.setFreez_level(c.getString(c.getColumnIndex("freez_level")));
                fore.setFreez_level_ground(c.getString(c.getColumnIndex("freez_level_ground")));
                fore.setFreez_level_unit(c.getString(c.getColumnIndex("freez_level_unit")));
                fore.setFog_level(c.getString(c.getColumnIndex("fog_level")));
                fore.setFog_level_unit(c.getString(c.getColumnIndex("fog_level_unit")));
                fore.setSnow_on_road_index(c.getString(c.getColumnIndex("snow_on_road_index")));
                fore.setGlob_rad(c.getString(c.getColumnIndex("glob_rad")));
                fore.setGlob_rad_unit(c.getString(c.getColumnIndex("glob_rad_unit")));
                fore.setUv(c.getString(c.getColumnIndex("uv")));
                try {

                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("last_update"))));
                    fore.setLast_update(cal);

                } catch (Exception e) {
                }
                fore.setTemp_mor(c.getString(c.getColumnIndex("temp_mor")));
                fore.setTemp_mor_unit(c.getString(c.getColumnIndex("temp_mor_unit")));
                fore.setTemp_aft(c.getString(c.getColumnIndex("temp_aft")));
                fore.setTemp_aft_unit(c.getString(c.getColumnIndex("temp_aft_unit")));
                fore.setSymb_mor(c.getString(c.getColumnIndex("symb_mor")));
                fore.setSymb_aft(c.getString(c.getColumnIndex("symb_aft")));
                fore.setDaynight_mor(c.getString(c.getColumnIndex("daynight_mor")));
                fore.setDaynight_aft(c.getString(c.getColumnIndex("daynight_aft")));
                fore.setToday(c.getString(c.getColumnIndex("today")));
                
                list.add(fore);
                
            } while (c.moveToNext());
        }
        c.close();
        
        return list;
        
    }

    /**
     * Returns the forecast-table rows of a location ordered by end_datetime, each with its details
     * loaded by getForecastDetails. That nested query runs once per row, so a location with 8
     * forecasts costs 9 queries. An exception mid-loop is logged and the rows read so far are
     * returned, with the cursor closed in finally.
     */
    public ArrayList<ForecastInformation> getForecast(String geonameId) {
        ArrayList<ForecastInformation> list = new ArrayList<ForecastInformation>();
        ForecastInformation fore;

        String where = "geoname_id = ?";

        Cursor c = weatherDb.query(FORECAST_TABLE, null, where, new String[]{String.valueOf(geonameId)}, null, null, "end_datetime");
        try{
            if (c != null && c.moveToFirst()) {
                do {
                    fore = new ForecastInformation();

                    fore.setGeoname_id(c.getString(c.getColumnIndex("geoname_id")));
                    fore.setId(c.getString(c.getColumnIndex("id")));
                    fore.setFather(c.getString(c.getColumnIndex("forecast_id")));

                    try {
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("end_datetime"))));
                        fore.setEnd_datetime(cal);
                    } catch (Exception e) {
                        // senza data non va bene
                    }

                    fore.setCumulation(c.getInt(c.getColumnIndex("cumulation")));
                    fore.setTemp(c.getString(c.getColumnIndex("temp")));
                    fore.setTemp_unit(c.getString(c.getColumnIndex("temp_unit")));
                    fore.setTemp_avg(c.getString(c.getColumnIndex("temp_avg")));
                    fore.setTemp_avg_unit(c.getString(c.getColumnIndex("temp_avg_unit")));
                    fore.setTemp_min(c.getString(c.getColumnIndex("temp_min")));
                    fore.setTemp_min_unit(c.getString(c.getColumnIndex("temp_min_unit")));
                    fore.setTemp_max(c.getString(c.getColumnIndex("temp_max")));
                    fore.setTemp_max_unit(c.getString(c.getColumnIndex("temp_max_unit")));
                    fore.setTemp_wind(c.getString(c.getColumnIndex("temp_wind")));
                    fore.setTemp_wind_unit(c.getString(c.getColumnIndex("temp_wind_unit")));
                    fore.setTemp_5cm(c.getString(c.getColumnIndex("temp_5cm")));
                    fore.setTemp_5cm_unit(c.getString(c.getColumnIndex("temp_5cm_unit")));
                    fore.setWindforce(c.getString(c.getColumnIndex("windforce")));
                    fore.setWindforce_unit(c.getString(c.getColumnIndex("windforce_unit")));
                    fore.setWinddir(c.getString(c.getColumnIndex("winddir")));
                    fore.setWinddir_unit(c.getString(c.getColumnIndex("winddir_unit")));
                    fore.setGustforce(c.getString(c.getColumnIndex("gustforce")));
                    fore.setGustforce_unit(c.getString(c.getColumnIndex("gustforce_unit")));
                    fore.setSymb(c.getString(c.getColumnIndex("symb")));
                    fore.setDaynight(c.getString(c.getColumnIndex("daynight")));
                    fore.setTxt(c.getString(c.getColumnIndex("txt")));
                    fore.setSun_prob(c.getString(c.getColumnIndex("sun_prob")));
                    fore.setSun_prob_unit(c.getString(c.getColumnIndex("sun_prob_unit")));
                    fore.setSun(c.getString(c.getColumnIndex("sun")));
                    fore.setSun_unit(c.getString(c.getColumnIndex("sun_unit")));
                    fore.setPrecip_prob(c.getString(c.getColumnIndex("precip_prob")));
                    fore.setPrecip_prob_unit(c.getString(c.getColumnIndex("precip_prob_unit")));
                    fore.setPrecip(c.getString(c.getColumnIndex("precip")));
                    fore.setPrecip_unit(c.getString(c.getColumnIndex("precip_unit")));
                    fore.setClouds(c.getString(c.getColumnIndex("clouds")));
                    fore.setClouds_unit(c.getString(c.getColumnIndex("clouds_unit")));
                    fore.setTemp_dew(c.getString(c.getColumnIndex("temp_dew")));
                    fore.setTemp_dew_unit(c.getString(c.getColumnIndex("temp_dew_unit")));
                    fore.setAccur(c.getString(c.getColumnIndex("accur")));
                    fore.setHum(c.getString(c.getColumnIndex("hum")));
                    fore.setHum_unit(c.getString(c.getColumnIndex("hum_unit")));
                    fore.setEvapo(c.getString(c.getColumnIndex("evapo")));
                    fore.setEvapo_unit(c.getString(c.getColumnIndex("evapo_unit")));
                    fore.setPrecip_rangemin(c.getString(c.getColumnIndex("precip_rangemin")));
                    fore.setPrecip_rangemin_unit(c.getString(c.getColumnIndex("precip_rangemin_unit")));
                    fore.setPrecip_rangemax(c.getString(c.getColumnIndex("precip_rangemax")));
                    fore.setPrecip_rangemax_unit(c.getString(c.getColumnIndex("precip_rangemax_unit")));
                    fore.setSnow_line(c.getString(c.getColumnIndex("snow_line")));
                    fore.setSnow_line_unit(c.getString(c.getColumnIndex("snow_line_unit")));
                    fore.setFreez_level(c.getString(c.getColumnIndex("freez_level")));
                    fore.setFreez_level_ground(c.getString(c.getColumnIndex("freez_level_ground")));
                    fore.setFreez_level_unit(c.getString(c.getColumnIndex("freez_level_unit")));
                    fore.setFog_level(c.getString(c.getColumnIndex("fog_level")));
                    fore.setFog_level_unit(c.getString(c.getColumnIndex("fog_level_unit")));
                    fore.setSnow_on_road_index(c.getString(c.getColumnIndex("snow_on_road_index")));
                    fore.setGlob_rad(c.getString(c.getColumnIndex("glob_rad")));
                    fore.setGlob_rad_unit(c.getString(c.getColumnIndex("glob_rad_unit")));
                    fore.setUv(c.getString(c.getColumnIndex("uv")));
                    try {

                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTime(Constants.formatter4Database.parse(c.getString(c.getColumnIndex("last_update"))));
                        fore.setLast_update(cal);

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    fore.setTemp_mor(c.getString(c.getColumnIndex("temp_mor")));
                    fore.setTemp_mor_unit(c.getString(c.getColumnIndex("temp_mor_unit")));
                    fore.setTemp_aft(c.getString(c.getColumnIndex("temp_aft")));
                    fore.setTemp_aft_unit(c.getString(c.getColumnIndex("temp_aft_unit")));
                    fore.setSymb_mor(c.getString(c.getColumnIndex("symb_mor")));
                    fore.setSymb_aft(c.getString(c.getColumnIndex("symb_aft")));
                    fore.setDaynight_mor(c.getString(c.getColumnIndex("daynight_mor")));
                    fore.setDaynight_aft(c.getString(c.getColumnIndex("daynight_aft")));
                    fore.setToday(c.getString(c.getColumnIndex("today")));
                    
                    // Details are matched on this row's id, the same value insertLocation expects
                    // in the children's forecast_id.
                    fore.setForecastInfos(getForecastDetails(fore.getGeoname_id(), fore.getId()));

                    list.add(fore);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * 
     * @return the list of all locations without forecast information
     */
    public ArrayList<WeatherLocation> getLocationList() {
        // Collects all ids first, ordered by location_order, and closes the cursor before loading
        // each location with getLocation(geo, false), so the forecast lists of the results stay
        // unfilled. A geoname_id stored on several rows appears once per row.
        ArrayList<String> geoList = new ArrayList<String>();

        Cursor c = weatherDb.query(LOCATION_TABLE, null, null, null, null, null, "location_order ASC");
        if (c != null && c.moveToFirst()) {
            do {
                geoList.add(c.getString(c.getColumnIndex("geoname_id")));
            } while (c.moveToNext());
        }
        c.close();

        ArrayList<WeatherLocation> list = new ArrayList<WeatherLocation>(geoList.size());
        for (String geo : geoList) {
            list.add(getLocation(geo, false));
        }

        return list;
    }

    /**
     * Static, so it can run before any repository exists, and it neither opens nor creates the
     * database. compareTo == 0 is an exact, case-sensitive match against the file names in the
     * app's database directory, so a side file such as WEATHER_DB-journal does not count.
     */
    public static boolean checkDbPresence(Context context, String DATABASE_NAME) {
        boolean exist = false;
        String[] databases = context.databaseList();
        for (int i = 0; i < databases.length; i++)
        {
            if (databases[i].compareTo(DATABASE_NAME)==0)
            {
                exist = true;
            }

        }
        return exist;
    }

    /**
     * True when at least one row has obj's geoname_id; errors are logged and answer false.
     */
    public boolean existsLocation(WeatherLocation obj) {

        boolean result = false;
        Log.i(TAG, "ESISTE ? "+obj.getGeoname_id());
        try {

            Cursor c = weatherDb.query(LOCATION_TABLE, null, "geoname_id = ?", new String[]{String.valueOf(obj.getGeoname_id())}, null, null, null);

            if (c != null && c.moveToFirst()) {   
                Log.i(TAG, "YES");
                result = true;

            }
            c.close();
        } catch (Exception e) {
            Log.e(TAG, ""+ e.getMessage());
        }

        return result;
    }
    
    /**
     * The query already keeps only rows with notified_server_flag=1, so val becomes 1 exactly when
     * such a row exists; an empty table or an error gives false.
     */
    public boolean isPurchaseNotifyed() {
        Log.i(TAG,"Is purchase notified?");
        boolean flag = false;
        int val = 0;

        try {

            String[] columns = {"notified_server_flag"}; 
            Cursor c = weatherDb.query(PREMIUM_STATE_TABLE, columns, "notified_server_flag=1", null, null, null, null);

            int i_flag_id = c.getColumnIndex(("notified_server_flag"));

            if (c != null){
                if(c.moveToFirst()){
                    do {  
                        val = c.getInt(i_flag_id);
                        Log.i(TAG,"flag: "+val);
                    } while (c.moveToNext());
                }
                c.close();
            }

            if (val==1) {  
                flag = true;
            }
        } catch (Exception e) {       
            Log.e(TAG, e.getMessage());
        }

        return flag;
    } 
    
    /**
     * Updates every existing row and inserts none, so on an empty table nothing is recorded and
     * isPurchaseNotifyed stays false; it only has effect after setPremium has created the row.
     */
    public void setPurchaseNotified() {
        Log.i(TAG,"SET Notified!");
        
        ContentValues values = new ContentValues();
        values.put("notified_server_flag", "1");
        
        weatherDb.update(PREMIUM_STATE_TABLE, values, null, null);
    } 

    /**
     * Removes the whole purchase row, the notified flag included.
     */
    public void setExpired() {
        weatherDb.delete(PREMIUM_STATE_TABLE, null, null);
    }
    
    /**
     * Replaces any previous purchase state with one row. notified_server_flag takes its default 0
     * again, so a new purchase reads as not yet notified until setPurchaseNotified runs; delete
     * and insert are separate statements.
     */
    public void setPremium(String payKey, String paymentStatus, String renewal, String paymode, String amount, String currency, String info, String timestamp, String serviceId, String clientId) {
        Log.i(TAG,"SET Premium!");
        
        ContentValues values = new ContentValues();
        values.put("premium_flag", "1");
        values.put("payKey", payKey);
        values.put("paymentStatus", paymentStatus);
        values.put("renewal", renewal);
        values.put("paymode", paymode);
        values.put("amount", amount);
        values.put("currency", currency);
        values.put("info", info);
        values.put("timestamp", timestamp);
        values.put("serviceId", serviceId);
        values.put("clientId", clientId);
        
        // Deleting first keeps the table at one row, so getPurchaseInfos, which reads only the
        // first row, sees this purchase.
        weatherDb.delete(PREMIUM_STATE_TABLE, null, null);
        weatherDb.insert(PREMIUM_STATE_TABLE, null, values);
    }

    /**
     * Same replacement with only premium_flag set; the payment columns stay NULL, so
     * getPurchaseInfos then returns ten nulls.
     */
    public void setPremium() {
        Log.i(TAG,"SET Premium!");
        
        ContentValues values = new ContentValues();
        values.put("premium_flag", "1");

        weatherDb.delete(PREMIUM_STATE_TABLE, null, null);
        weatherDb.insert(PREMIUM_STATE_TABLE, null, values);
    }
        
    /**
     * Returns the ten payment fields of the first row in the same order as setPremium's
     * parameters, payKey first and clientId last. The list is empty when there is no row, and if
     * reading fails partway it holds the fields read so far.
     */
    public ArrayList<String> getPurchaseInfos() {
        ArrayList<String> values = new ArrayList<String>();
        
        Cursor c = weatherDb.query(PREMIUM_STATE_TABLE, null, null, null, null, null, null);
        try{
            if (c != null && c.moveToFirst()) {
                values.add(c.getString(c.getColumnIndex("payKey")));
                values.add(c.getString(c.getColumnIndex("paymentStatus")));
                values.add(c.getString(c.getColumnIndex("renewal")));
                values.add(c.getString(c.getColumnIndex("paymode")));
                values.add(c.getString(c.getColumnIndex("amount")));
                values.add(c.getString(c.getColumnIndex("currency")));
                values.add(c.getString(c.getColumnIndex("info")));
                values.add(c.getString(c.getColumnIndex("timestamp")));
                values.add(c.getString(c.getColumnIndex("serviceId")));
                values.add(c.getString(c.getColumnIndex("clientId")));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }  
        
        return values;        
    }
 }
