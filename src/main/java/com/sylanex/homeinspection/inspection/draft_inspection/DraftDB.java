/*
 * Stores inspection drafts on the device in an SQLite database with two tables: one row per
 * inspection holding its first-page details, and any number of checklist rows tied to an
 * inspection through their inspection_id column. Callers create a draft with insertDraft and add
 * checklist rows with insertInspection. They then change single groups of fields through the
 * update methods and read data back through the getStep1, getStep2 and getInspectionModel queries.
 * A draft is listed by getDraftInspectionAll while its completed_flag is "0"; updateDraftCompleted
 * sets it to "1", and deleteInspectionAll removes the checklist rows and the draft row. Each
 * method opens the database itself and closes it before returning, so no handle is shared between
 * calls.
 */
package com.sylanex.homeinspection.inspection.draft_inspection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Owns the schema as well as every read and write of both tables; SQLiteOpenHelper calls onCreate
 * the first time the database file has to be created.
 */
public class DraftDB extends SQLiteOpenHelper {

	Context mContext;
	/**
	 * Name of the database file, which SQLiteOpenHelper keeps in the app's private database
	 * directory.
	 */
	private static final String DATABASE_NAME = "pim_draftdb";
	/**
	 * Version handed to SQLiteOpenHelper; a device holding a file with a lower version gets
	 * onUpgrade, which leaves the tables as they are.
	 */
	private static final int DATABASE_VERSION = 2;


	// Inspection First Page Info  Table

	private final String DRAFT_TABLE = "draft_table",
	inspection_id = "id",
	inspection_date = "inspection_date",
	report_no = "report_no",
	inspector_name = "inspector_name",
	license = "license",
	price = "price",
	currency = "currency",
	weather = "weather",
	inspection_type = "inspection_type",
	template_id = "template_id",
	template_name = "template_name",
	client_name = "client_name",
	address = "address",
	city = "city",
	postal = "postal",
	country = "country",
	Lat_long = "lat_long",
	GPS_address = "gps_address",
	year = "year",
	area = "area",
	area_unit = "area_unit",
	image = "image",
	completed_flag = "completed_flag",
	additional_note = "additional_note",
	field1 = "field1",
	field2 = "field2",
	CREATE_DRAFT_TABLE_QUERY = "CREATE TABLE " + DRAFT_TABLE + " (" + inspection_id + " TEXT PRIMARY KEY NOT NULL, " 
			+ inspection_date + " VARCHAR(50), "
			+ report_no + " VARCHAR(100), "
			+ inspector_name + " VARCHAR(100), "
			+ license + " VARCHAR(100), "
			+ price + " VARCHAR(100), "
			+ currency + " VARCHAR(100), "
			+ weather + " VARCHAR(200), "
			+ inspection_type + " VARCHAR(200), "
			+ template_id + " VARCHAR(100), "
			+ template_name + " VARCHAR(100), "
			+ client_name + " VARCHAR(100), "
			+ address + " VARCHAR(100), "
			+ city + " VARCHAR(100), "
			+ postal + " VARCHAR(100), "
			+ country + " VARCHAR(100), "
			+ Lat_long + " VARCHAR(100)," 
			+ GPS_address + " VARCHAR(100)," 
			+ year + " VARCHAR(100), "
			+ area + " VARCHAR(100), "
			+ area_unit + " VARCHAR(100), "
			+ image + " VARCHAR(100), " 
			+ additional_note + " VARCHAR(1000), " 
			+ completed_flag + " VARCHAR(20), "
			+ field1 + " VARCHAR(100), "
			+ field2 + " VARCHAR(100) );";

	/**
	 * Checklist rows: key_id is generated by SQLite, while every update, read and delete below
	 * matches on the pair of checklist_id and inspection_id. No constraint keeps that pair unique,
	 * so inserting it twice leaves two rows, updates change both, and getInspectionModel reads
	 * only the first. The sort_order column is declared int(50), which gives it SQLite integer
	 * affinity, so numeric text written to it is stored as a number. Unlike the draft table, this
	 * one is created with IF NOT EXISTS.
	 */
	private final String INSPECTION_TABLE="inspection_form_table",
	KEY_ID = "key_id",
	CHECKLIST_INSPECTION_ID="inspection_id",
	CHECKLIST_ID="checklist_id",
	CHECKLIST = "checklist",
	CONDITION = "condition",
	SUBGROUP = "subgroup",
	DESCRIBE = "describe",
	OBSERVATION = "observation",
	NOTE = "note",
	URL1 = "url_1",
	URL2 = "url_2",
	URL3 = "url_3",
	URL4 = "url_4",
	STATUS = "status",
	TYPE = "type",
	RANGE = "range",
	SORT_ORDER = "sort_order",
	CREATE_CHECKLIST_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS "+INSPECTION_TABLE+" (" 
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CHECKLIST_ID + " VARCHAR(100), "
			+ CHECKLIST + " VARCHAR(500), " 
			+ SUBGROUP + " VARCHAR(200), " 
			+ CHECKLIST_INSPECTION_ID + " VARCHAR(100), " 
			+ DESCRIBE + " VARCHAR(2000), "
			+ OBSERVATION + " VARCHAR(2000), "
			+ NOTE + " VARCHAR(2000), "
			+ STATUS + " VARCHAR(15), "
			+ URL1 + " VARCHAR(100), "
			+ URL2 + " VARCHAR(100), "
			+ URL3 + " VARCHAR(100), "
			+ URL4 + " VARCHAR(100), "
			+ TYPE + " VARCHAR(20), "
			+ RANGE + " VARCHAR(200), "
			+ SORT_ORDER + " int(50), "
			+ CONDITION + " VARCHAR(100) );";


	/**
	 * Only records the context; SQLiteOpenHelper does not open the file until the first
	 * getWritableDatabase call.
	 */
	public DraftDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, which matters because the draft
		// table's statement has no IF NOT EXISTS and would fail if run against an existing table.
		db.execSQL(CREATE_DRAFT_TABLE_QUERY);
		db.execSQL(CREATE_CHECKLIST_TABLE_QUERY);
	}

	/**
	 * Empty, so when DATABASE_VERSION is above the stored version the existing tables keep their
	 * old columns; edits to either CREATE statement take effect only where the file is created
	 * fresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * Writes a new draft row with additional_note empty and completed_flag "0", the value that
	 * makes it visible to getDraftInspectionAll. Each value is built with "" + getter, so a null
	 * getter result is stored as the text "null" rather than SQL NULL. field1 and field2 are not
	 * written and stay NULL.
	 */
	public void insertDraft(String inspection_id1,DraftModel draft)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal = new ContentValues();

		// The key comes from the parameter; the model's own inspection id is not read here.
		cVal.put(inspection_id, "" + inspection_id1);
		cVal.put(inspection_date, "" + draft.getInspection_date());
		cVal.put(report_no, "" + draft.getReport_no());
		cVal.put(inspector_name, "" + draft.getInspector_name());
		cVal.put(license, "" + draft.getLicense());
		cVal.put(price, "" + draft.getPrice());
		cVal.put(currency, "" + draft.getCurrency());
		cVal.put(weather, "" + draft.getWeather());
		cVal.put(inspection_type, "" + draft.getInspection_type());
		cVal.put(template_id, "" + draft.getTemplate_id());
		cVal.put(template_name, "" + draft.getTemplate_name());
		cVal.put(client_name, "" + draft.getClient_name());
		cVal.put(address, "" + draft.getAddress());
		cVal.put(city, "" + draft.getCity());
		cVal.put(postal, "" + draft.getPostal());
		cVal.put(country, "" + draft.getCountry());
		cVal.put(Lat_long, "" + draft.getLat_long());
		cVal.put(GPS_address, "" + draft.getGps_address());
		cVal.put(year, "" + draft.getYear());
		cVal.put(area, "" + draft.getArea());
		cVal.put(area_unit, "" + draft.getArea_unit());
		cVal.put(image, "" + draft.getImage());
		cVal.put(additional_note, "" );
		cVal.put(completed_flag, "0");

		// If a row with this id already exists, the primary key rejects the insert;
		// SQLiteDatabase.insert reports that by returning -1 instead of throwing, and the result
		// is not checked, so the earlier row stays as it was.
		database.insert(DRAFT_TABLE, null, cVal);
		database.close();
	}


	/**
	 * Rewrites the form fields of an existing draft. Lat/long, GPS address, additional note and
	 * completed flag are left alone and each has its own method. When no row has this id nothing
	 * is written, since update only touches matching rows.
	 */
	public void updateDraft(String inspectionId,DraftModel draft)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(inspection_date, "" + draft.getInspection_date());
		cVal.put(report_no, "" + draft.getReport_no());
		cVal.put(inspector_name, "" + draft.getInspector_name());
		cVal.put(license, "" + draft.getLicense());
		cVal.put(price, "" + draft.getPrice());
		cVal.put(currency, "" + draft.getCurrency());
		cVal.put(weather, "" + draft.getWeather());
		cVal.put(inspection_type, "" + draft.getInspection_type());
		cVal.put(template_id, "" + draft.getTemplate_id());
		cVal.put(template_name, "" + draft.getTemplate_name());
		cVal.put(client_name, "" + draft.getClient_name());
		cVal.put(address, "" + draft.getAddress());
		cVal.put(city, "" + draft.getCity());
		cVal.put(postal, "" + draft.getPostal());
		cVal.put(country, "" + draft.getCountry());
		cVal.put(year, "" + draft.getYear());
		cVal.put(area, "" + draft.getArea());
		cVal.put(area_unit, "" + draft.getArea_unit());
		cVal.put(image, "" + draft.getImage());

		// String.valueOf turns a null id into the text "null", which matches only a row inserted
		// with that same text as its id.
		database.update(DRAFT_TABLE, cVal, inspection_id + "=?", new String[]{String.valueOf(inspectionId)});
		database.close();
	}

	/**
	 * Marks the draft finished; with the flag at "1" the row no longer passes the filter in
	 * getDraftInspectionAll, but getStep1InspectionByID still returns it.
	 */
	public void updateDraftCompleted(String inspectionId)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(completed_flag, "1");
		database.update(DRAFT_TABLE, cVal, inspection_id + "=?", new String[]{String.valueOf(inspectionId)});
		database.close();
	}

	/**
	 * The note is stored as given, so unlike insertDraft a null here becomes SQL NULL rather than
	 * the text "null".
	 */
	public void updateAdditionalNote(String inspectionId,String note)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(additional_note, note);

		database.update(DRAFT_TABLE, cVal, inspection_id + "=?", new String[]{String.valueOf(inspectionId)});
		database.close();
	}
	
	/**
	 * Writes only the GPS address column, leaving every other field of the draft untouched.
	 */
	public void updategpsaddress(String inspectionId,String gpsAddress)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(GPS_address, gpsAddress);

		database.update(DRAFT_TABLE, cVal, inspection_id + "=?", new String[]{String.valueOf(inspectionId)});
		database.close();
	}
	/**
	 * Like updategpsaddress, touches a single column, so location data can be saved apart from the
	 * form fields written by updateDraft.
	 */
	public void updatelatlong(String inspectionId,String latLong)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(Lat_long, latLong);

		database.update(DRAFT_TABLE, cVal, inspection_id + "=?", new String[]{String.valueOf(inspectionId)});
		database.close();
	}

	/**
	 * Lists every draft whose completed_flag is "0", in whatever order SQLite returns them, since
	 * the query has no ORDER BY. A RuntimeException inside the try ends the loop, and the list
	 * built up to that point is returned, possibly empty.
	 */
	public ArrayList<DraftModel> getDraftInspectionAll()
	{
		ArrayList<DraftModel> arraylist = new ArrayList<DraftModel>();
		DraftModel mInspList = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			// Compared as quoted text because insertDraft and updateDraftCompleted store the flag
			// as the strings "0" and "1".
			String qry="SELECT * FROM " + DRAFT_TABLE +" WHERE "+completed_flag+ " = '0' " ;
			cursor = database.rawQuery(qry, null);

			if (cursor.moveToFirst()) {
				do {

					mInspList = new DraftModel();
					// Each column is looked up by name, so the mapping does not depend on the
					// column order in CREATE_DRAFT_TABLE_QUERY.
					mInspList.setInspection_id(cursor.getString(cursor.getColumnIndex(inspection_id)));
					mInspList.setInspection_date(cursor.getString(cursor.getColumnIndex(inspection_date)));
					mInspList.setReport_no(cursor.getString(cursor.getColumnIndex(report_no)));
					mInspList.setInspector_name(cursor.getString(cursor.getColumnIndex(inspector_name)));
					mInspList.setLicense(cursor.getString(cursor.getColumnIndex(license)));
					mInspList.setPrice(cursor.getString(cursor.getColumnIndex(price)));
					mInspList.setCurrency(cursor.getString(cursor.getColumnIndex(currency)));
					mInspList.setWeather(cursor.getString(cursor.getColumnIndex(weather)));
					mInspList.setInspection_type(cursor.getString(cursor.getColumnIndex(inspection_type)));
					mInspList.setTemplate_id(cursor.getString(cursor.getColumnIndex(template_id)));
					mInspList.setTemplate_name(cursor.getString(cursor.getColumnIndex(template_name)));
					mInspList.setClient_name(cursor.getString(cursor.getColumnIndex(client_name)));
					mInspList.setAddress(cursor.getString(cursor.getColumnIndex(address)));
					mInspList.setCity(cursor.getString(cursor.getColumnIndex(city)));
					mInspList.setPostal(cursor.getString(cursor.getColumnIndex(postal)));
					mInspList.setCountry(cursor.getString(cursor.getColumnIndex(country)));
					mInspList.setYear(cursor.getString(cursor.getColumnIndex(year)));
					mInspList.setArea(cursor.getString(cursor.getColumnIndex(area)));
					mInspList.setArea_unit(cursor.getString(cursor.getColumnIndex(area_unit)));
					mInspList.setGps_address(cursor.getString(cursor.getColumnIndex(GPS_address)));
					mInspList.setLat_long(cursor.getString(cursor.getColumnIndex(Lat_long)));
					mInspList.setImage(cursor.getString(cursor.getColumnIndex(image)));
					mInspList.setAdditional_note(cursor.getString(cursor.getColumnIndex(additional_note)));
					arraylist.add(mInspList);

				} while (cursor.moveToNext());
			}
			cursor.close();
			database.close();

		} catch (RuntimeException e) {
		}
		return arraylist;
	}
	
	
	/**
	 * Returns the draft with this id whatever its completed flag; because inspection_id is the
	 * primary key the list holds one element, or none for an unknown id. There is no try/catch
	 * here, so a RuntimeException reaches the caller.
	 */
	public ArrayList<DraftModel> getStep1InspectionByID(String inspection_id1)
	{
		DraftModel mInspList;
		ArrayList<DraftModel> arraylist = new ArrayList<DraftModel>();
		String qry="SELECT * FROM " + DRAFT_TABLE +" WHERE "+ inspection_id + " = ? " ;
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(inspection_id1)});

		if (cursor.moveToFirst()) {

			do {

				mInspList = new DraftModel();
				mInspList.setInspection_id(cursor.getString(cursor.getColumnIndex(inspection_id)));
				mInspList.setInspection_date(cursor.getString(cursor.getColumnIndex(inspection_date)));
				mInspList.setReport_no(cursor.getString(cursor.getColumnIndex(report_no)));
				mInspList.setInspector_name(cursor.getString(cursor.getColumnIndex(inspector_name)));
				mInspList.setLicense(cursor.getString(cursor.getColumnIndex(license)));
				mInspList.setPrice(cursor.getString(cursor.getColumnIndex(price)));
				mInspList.setCurrency(cursor.getString(cursor.getColumnIndex(currency)));
				mInspList.setWeather(cursor.getString(cursor.getColumnIndex(weather)));
				mInspList.setInspection_type(cursor.getString(cursor.getColumnIndex(inspection_type)));
				mInspList.setTemplate_id(cursor.getString(cursor.getColumnIndex(template_id)));
				mInspList.setTemplate_name(cursor.getString(cursor.getColumnIndex(template_name)));
				mInspList.setClient_name(cursor.getString(cursor.getColumnIndex(client_name)));
				mInspList.setAddress(cursor.getString(cursor.getColumnIndex(address)));
				mInspList.setCity(cursor.getString(cursor.getColumnIndex(city)));
				mInspList.setPostal(cursor.getString(cursor.getColumnIndex(postal)));
				mInspList.setCountry(cursor.getString(cursor.getColumnIndex(country)));
				mInspList.setYear(cursor.getString(cursor.getColumnIndex(year)));
				mInspList.setArea(cursor.getString(cursor.getColumnIndex(area)));
				mInspList.setArea_unit(cursor.getString(cursor.getColumnIndex(area_unit)));
				mInspList.setGps_address(cursor.getString(cursor.getColumnIndex(GPS_address)));
				mInspList.setLat_long(cursor.getString(cursor.getColumnIndex(Lat_long)));
				mInspList.setImage(cursor.getString(cursor.getColumnIndex(image)));
				mInspList.setAdditional_note(cursor.getString(cursor.getColumnIndex(additional_note)));
				arraylist.add(mInspList);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close(); 
		return arraylist;
	}



	/**
	 * Adds one checklist row with describe, observation, note and all four URL slots set to empty
	 * strings, so reads return "" rather than null until updateInspectionNote or
	 * updateInspectionUrl fill them. The status argument seeds both the condition and status
	 * columns; afterwards only condition changes, through updateInspectionCondition. sort_order
	 * arrives as text, for example "3", and the column's integer affinity stores it as 3.
	 */
	public void insertInspection(String inspection_id1,String chklist_id,String checklistname,String status,String subgroup,String type,String range,String sort_order)

	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal = new ContentValues();

		cVal.put(CHECKLIST_ID, chklist_id);
		cVal.put(CHECKLIST_INSPECTION_ID, inspection_id1);
		cVal.put(CHECKLIST, checklistname);
		cVal.put(DESCRIBE, "" );
		cVal.put(OBSERVATION, "" );
		cVal.put(NOTE, "");
		cVal.put(SUBGROUP, subgroup);
		cVal.put(URL1, "");
		cVal.put(URL2, "");
		cVal.put(URL3, "");
		cVal.put(URL4, "");
		cVal.put(CONDITION, status);
		cVal.put(STATUS, status);
		cVal.put(TYPE, type);
		cVal.put(RANGE, range);
		cVal.put(SORT_ORDER, sort_order);
		database.insert(INSPECTION_TABLE, null, cVal);

		database.close();
	}


	/**
	 * Matches on both ids because one checklist id can appear under several inspections; the
	 * selection arguments list the checklist id first and the inspection id second, the reverse of
	 * the parameter order.
	 */
	public void updateInspectionCondition(String inspection_id1,String chklist_id,String condition)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(CONDITION, condition);

		database.update(INSPECTION_TABLE, cVal, CHECKLIST_ID + "=? and "+CHECKLIST_INSPECTION_ID+"=?",
				new String[]{String.valueOf(chklist_id), String.valueOf(inspection_id1)});
		database.close();
	}	

	/**
	 * Overwrites all three text fields together, so a caller changing only one must pass the
	 * current values of the other two.
	 */
	public void updateInspectionNote(String inspection_id1,String chklist_id,String describe,String obserbation,String Note)

	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();

		cVal.put(DESCRIBE, describe);
		cVal.put(OBSERVATION, obserbation);
		cVal.put(NOTE, Note);
		database.update(INSPECTION_TABLE, cVal, CHECKLIST_ID + "=? and "+CHECKLIST_INSPECTION_ID+"=?",
				new String[]{String.valueOf(chklist_id), String.valueOf(inspection_id1)});

		database.close();
	}

	/**
	 * Sets all four URL slots at once; a null argument stores SQL NULL in that slot instead of the
	 * empty string insertInspection put there.
	 */
	public void updateInspectionUrl(String inspection_id1,String chklist_id,String url1,String url2,String url3,String url4)
	{
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues cVal=new ContentValues();
		cVal.put(URL1, url1);
		cVal.put(URL2, url2);
		cVal.put(URL3, url3);
		cVal.put(URL4, url4);
		database.update(INSPECTION_TABLE, cVal, CHECKLIST_ID + "=? and "+CHECKLIST_INSPECTION_ID+"=?",
				new String[]{String.valueOf(chklist_id), String.valueOf(inspection_id1)});
		database.close();
	}

	/**
	 * Returns the checklist row for one checklist id within one inspection as a list of zero or
	 * one element. range and sort_order are not set on the model here, unlike in
	 * getStep2InspectionByID.
	 */
	public ArrayList<InspectionChkModel> getInspectionModel(String inspection_id1,String chklist_id)
	{
		InspectionChkModel mInspChkModel=null;
		ArrayList<InspectionChkModel> mInspArray = new ArrayList<InspectionChkModel>();
		String aquery="SELECT * FROM " + INSPECTION_TABLE + " WHERE "+ CHECKLIST_ID + " = ? and "+CHECKLIST_INSPECTION_ID+"=?";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(aquery, new String[]{String.valueOf(chklist_id), String.valueOf(inspection_id1)});
		if(cursor.getCount()!=0)
		{
			// A new cursor sits before its first row, so one moveToNext lands on the first match;
			// any later duplicate rows are not read.
			cursor.moveToNext();
			String mID = cursor.getString(cursor.getColumnIndex(CHECKLIST_ID));
			String checkList =cursor.getString(cursor.getColumnIndex(CHECKLIST));
			String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
			String describe = cursor.getString(cursor.getColumnIndex(DESCRIBE));
			String observation = cursor.getString(cursor.getColumnIndex(OBSERVATION));
			String note = cursor.getString(cursor.getColumnIndex(NOTE));
			String subgroup = cursor.getString(cursor.getColumnIndex(SUBGROUP));
			String type = cursor.getString(cursor.getColumnIndex(TYPE));
			String url1 = cursor.getString(cursor.getColumnIndex(URL1));
			String url2 = cursor.getString(cursor.getColumnIndex(URL2));
			String url3 = cursor.getString(cursor.getColumnIndex(URL3));
			String url4 = cursor.getString(cursor.getColumnIndex(URL4));				

			mInspChkModel = new InspectionChkModel();
			mInspChkModel.setmId(mID);
			mInspChkModel.setCheckList(checkList);
			mInspChkModel.setCondition(condition);
			mInspChkModel.setSubgroup(subgroup);
			mInspChkModel.setDescribe(describe);
			mInspChkModel.setObservation(observation);
			mInspChkModel.setNote(note);
			mInspChkModel.setUrl1(url1);
			mInspChkModel.setUrl2(url2);
			mInspChkModel.setUrl3(url3);
			mInspChkModel.setUrl4(url4);
			mInspChkModel.setType(type);
			mInspArray.add(mInspChkModel);
			cursor.close();
			database.close();
			return mInspArray;
		}
		cursor.close();
		database.close();
		return mInspArray;
	}
	
	/**
	 * Loads every checklist row of an inspection with all columns, range and sort_order included.
	 * Rows come back in SQLite's own order because there is no ORDER BY; sort_order is only
	 * carried on each model for the caller to use. On a RuntimeException the rows read so far are
	 * returned.
	 */
	public ArrayList<InspectionChkModel> getStep2InspectionByID(String inspection_id1)
	{
		ArrayList<InspectionChkModel> arraylist = new ArrayList<InspectionChkModel>();
		try
		{	
			String qry="SELECT * FROM " + INSPECTION_TABLE +" WHERE "+ CHECKLIST_INSPECTION_ID + "=?" ;
			SQLiteDatabase database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(inspection_id1)});

			if (cursor.moveToFirst()) {
				do {
					String mID = cursor.getString(cursor.getColumnIndex(CHECKLIST_ID));
					String checkList =cursor.getString(cursor.getColumnIndex(CHECKLIST));
					String condition = cursor.getString(cursor.getColumnIndex(CONDITION));
					String note = cursor.getString(cursor.getColumnIndex(NOTE));
					String describe = cursor.getString(cursor.getColumnIndex(DESCRIBE));
					String observation = cursor.getString(cursor.getColumnIndex(OBSERVATION));
					String subgroup = cursor.getString(cursor.getColumnIndex(SUBGROUP));
					String type = cursor.getString(cursor.getColumnIndex(TYPE));
					String range = cursor.getString(cursor.getColumnIndex(RANGE));
					String url1 = cursor.getString(cursor.getColumnIndex(URL1));
					String url2 = cursor.getString(cursor.getColumnIndex(URL2));
					String url3 = cursor.getString(cursor.getColumnIndex(URL3));
					String url4 = cursor.getString(cursor.getColumnIndex(URL4));
					// Read with getInt because the column's integer affinity stored the text
					// passed to insertInspection as a number.
					int sort_order = cursor.getInt(cursor.getColumnIndex(SORT_ORDER));
					InspectionChkModel mInspChkModel = new InspectionChkModel();
					mInspChkModel.setmId(mID);
					mInspChkModel.setCheckList(checkList);
					mInspChkModel.setCondition(condition);
					mInspChkModel.setSubgroup(subgroup);
					mInspChkModel.setNote(note);
					mInspChkModel.setDescribe(describe);
					mInspChkModel.setObservation(observation);
					mInspChkModel.setType(type);
					mInspChkModel.setRange(range);
					mInspChkModel.setSort_order(sort_order);
					mInspChkModel.setUrl1(url1);
					mInspChkModel.setUrl2(url2);
					mInspChkModel.setUrl3(url3);
					mInspChkModel.setUrl4(url4);
					arraylist.add(mInspChkModel);

				} while (cursor.moveToNext());
			}
			cursor.close();
			database.close();
		} catch (RuntimeException e) {

		}
		return arraylist;

	}

	/**
	 * Collects only the checklist ids of an inspection, one per row, so duplicate rows yield
	 * repeated ids and an unknown inspection yields an empty list.
	 */
	public ArrayList<String> getInspectionAllArray(String inspection_id1)
	{
		ArrayList<String> arraylist = new ArrayList<String>();
		try
		{	
			String qry="SELECT * FROM " + INSPECTION_TABLE +" WHERE "+ CHECKLIST_INSPECTION_ID + "=?" ;
			SQLiteDatabase database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(inspection_id1)});

			if (cursor.moveToFirst()) {
				do {
					arraylist.add(cursor.getString(cursor.getColumnIndex(CHECKLIST_ID)));

				} while (cursor.moveToNext());
			}

			cursor.close();
			database.close(); 
		} catch (RuntimeException e) {}


		return arraylist;
	}

	/**
	 * Removes the rows for one checklist id in one inspection; the draft row and the inspection's
	 * other checklist rows stay.
	 */
	public void deleteInspection(String inspection_id1,String check_id)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(INSPECTION_TABLE, CHECKLIST_ID + "=? and "+CHECKLIST_INSPECTION_ID+"=?",
				new String[]{String.valueOf(check_id), String.valueOf(inspection_id1)});
		database.close();

	}

	/**
	 * Removes an inspection completely: its checklist rows first, then its draft row, each with
	 * its own open and close and without a shared transaction.
	 */
	public void deleteInspectionAll(String inspection_id1)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(INSPECTION_TABLE, CHECKLIST_INSPECTION_ID + "=?", new String[]{String.valueOf(inspection_id1)});
		database.close();
		
		// getWritableDatabase opens the database again after the close above, so the second delete
		// runs on a fresh handle.
		SQLiteDatabase database1 = this.getWritableDatabase();
		database1.delete(DRAFT_TABLE, inspection_id+ "=?", new String[]{String.valueOf(inspection_id1)});
		database1.close();

	}

	/**
	 * Empties the checklist table for every inspection at once; draft rows stay, and
	 * getStep2InspectionByID then returns an empty list for each of them.
	 */
	public void deleteTable() {
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(INSPECTION_TABLE, null, null);
		database.close();
	}	

	/**
	 * Builds a text dump of the whole checklist table: a heading naming inspection_form_table,
	 * followed by the layout cursorToString produces.
	 */
	public String tableToString() {
		SQLiteDatabase database = this.getWritableDatabase();
		String tableString = String.format("Table %s:\n", INSPECTION_TABLE); 
		Cursor allRows  = database.rawQuery("SELECT * FROM " + INSPECTION_TABLE, null);
		tableString += cursorToString(allRows);
		allRows.close();
		database.close();
		return tableString;

	}

	/**
	 * Returns "" for a cursor with no rows. Otherwise the first line lists the column names and
	 * each later line one row, every value followed by " ][ "; with columns key_id and
	 * checklist_id and a single row (1, "7") the result is "key_id ][ checklist_id ][ \n1 ][ 7 ][
	 * \n". A SQL NULL prints as "null" through String.format. The cursor is moved but left open;
	 * tableToString closes it.
	 */
	public String cursorToString(Cursor cursor){
		String cursorString = ""; 
		if (cursor.moveToFirst() ){
			String[] columnNames = cursor.getColumnNames();
			for (String name: columnNames)
				cursorString += String.format("%s ][ ", name); 
			cursorString += "\n"; 
			do {
				for (String name: columnNames) {
					cursorString += String.format("%s ][ ", 
							cursor.getString(cursor.getColumnIndex(name))); 
				}
				cursorString +="\n";
			} while (cursor.moveToNext()); 
		}
		return cursorString;
	}
}
