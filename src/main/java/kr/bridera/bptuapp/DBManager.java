/*
 * Manages a SQLite database with one table, DATA_LIST_1, holding an auto-increment _id plus
 * childName, phoneNumber and SmshisNum text columns. The writers take a complete SQL statement and
 * execute it as given. The readers look up one row by _id and return a single column, count the
 * rows, or list every row. print_List_Save_Data also appends each row's values to three lists in
 * VariableHandler, adding to whatever those lists already hold.
 */
package kr.bridera.bptuapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper{

   public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
   {
      super(context, name, factory, version);
   }

   @Override
   public void onCreate(SQLiteDatabase _db)
   {
	   // The readers fetch by column position (1 childName, 2 phoneNumber, 3 SmshisNum), so
	   // reordering the columns here changes what they return.
	   _db.execSQL("CREATE TABLE DATA_LIST_1( _id INTEGER PRIMARY KEY AUTOINCREMENT, childName TEXT, phoneNumber TEXT, SmshisNum TEXT);"); //자녀설정문자전송 SMSSet
   }

   @Override
   public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion){

      // Any version increase drops the table and recreates it empty, so all stored rows are lost.
      _db.execSQL("DROP TABLE DATA_LIST_1");
      onCreate(_db);
   }    

   public void createTable()  {
       SQLiteDatabase db = getWritableDatabase();
       db.execSQL("CREATE TABLE IF NOT EXISTS DATA_LIST_1( _id INTEGER PRIMARY KEY AUTOINCREMENT, childName TEXT, phoneNumber TEXT, SmshisNum TEXT);"); // onCreate 가 이미 만든 테이블이면 그대로
       db.close();
     }

   public void insert(String query){
      SQLiteDatabase db = getWritableDatabase();
      // The statement text runs exactly as passed. insert, update and delete share this body and
      // differ only in name.
      db.execSQL(query);
      db.close();
   }

   public void update(String query){
      SQLiteDatabase db = getWritableDatabase();
      db.execSQL(query);
      db.close();
   }

   public void delete(String query){
      SQLiteDatabase db = getWritableDatabase();
      db.execSQL(query);
      db.close();
   }

   public String select_Phone_Data(int id) {
		SQLiteDatabase db;
		Cursor cursor;
		String result;
		db = getWritableDatabase();
		cursor = db.rawQuery("select * from DATA_LIST_1 where _id = " + id + ";", null);
		// Returns "" when no row has this id; otherwise it returns column 2, phoneNumber, of the
		// matching row.
		result = cursor.moveToFirst() ? cursor.getString(2) : "";
		cursor.close();
		return result;
	}

	public String select_Child_Data(int id) {
		SQLiteDatabase db;
		Cursor cursor;
		String result;
		db = getWritableDatabase();
		cursor = db.rawQuery("select * from DATA_LIST_1 where _id = " + id + ";", null);
		// Same lookup as select_Phone_Data, but returns column 1, childName.
		result = cursor.moveToFirst() ? cursor.getString(1) : "";
		cursor.close();
		return result;
	}

   	public String get_count(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select count(*) from DATA_LIST_1",null);
		// count(*) always yields exactly one row, so column 0 holds the count as text, which is
		// "0" for an empty table.
		c.moveToFirst();
		String result = c.getString(0);
		c.close();
		return result;
	}
    public int get_index() {
    	// Same count as get_count, returned as an int. After deletes it can be lower than the
    	// highest _id, for example ids 1 and 3 left give 2.
    	int INDEX =0; 
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.rawQuery("select count(*) from DATA_LIST_1",null);
        c.moveToFirst();
        INDEX = c.getInt(0);
        c.close();
        db.close();
        return INDEX;
    }

   		
    public String select_smshis_Data(int id) {
		String result="";
		SQLiteDatabase db = getReadableDatabase();
		// An absent id leaves the loop empty and returns "". A NULL SmshisNum is appended as the
		// text "null", because string concatenation turns null into that text.
		Cursor cursor = db.rawQuery("select * from DATA_LIST_1 where _id = " + id + ";", null);
		while(cursor.moveToNext())    result = result+cursor.getString(3);
		cursor.close();
		db.close();
		return result;
	}

	public String select_phone_Data(int id) {
		String result="";
		SQLiteDatabase db = getReadableDatabase();
		// Reads phoneNumber the same way, and differs from select_Phone_Data only in using the
		// loop form.
		Cursor cursor = db.rawQuery("select * from DATA_LIST_1 where _id = " + id + ";", null);
		while(cursor.moveToNext())    result = result+cursor.getString(2);
		cursor.close();
		db.close();
		return result;
	}

	public String select_child_Data(int id) {
		String result="";
		SQLiteDatabase db = getReadableDatabase();
		// Reads childName the same way as select_phone_Data, from column 1.
		Cursor cursor = db.rawQuery("select * from DATA_LIST_1 where _id = " + id + ";", null);
		while(cursor.moveToNext())    result = result+cursor.getString(1);
		cursor.close();
		db.close();
		return result;
	}

	public String print_List_Save_Data() {
		SQLiteDatabase db = getReadableDatabase();
		String result = "";
		Cursor cursor = db.rawQuery("select * from DATA_LIST_1", null);
		while(cursor.moveToNext())
		{
			// Each row becomes one line, for example "3 : childName = a, phoneNumber = b,
			// SmshisNum = c".
			result = result + cursor.getInt(0) + " : "+
					"childName = " + cursor.getString(1) + ", " +
					"phoneNumber = " + cursor.getString(2)+ ", "+
					"SmshisNum = " + cursor.getString(3)+ "\n";
			System.out.print("_____cursor1:"+cursor.getString(1));
			System.out.print("_____cursor2:"+cursor.getString(2));
			System.out.print("_____cursor3:"+cursor.getString(3));
			// The lists are not cleared here, so a second call appends every row again.
			VariableHandler.smschil_dblist.add(cursor.getString(1));
			VariableHandler.phoneNumber_dblist.add(cursor.getString(2));
			VariableHandler.smshisNum_dblist.add(cursor.getString(3));

		}
		cursor.close();
		db.close();
		return result;
	}
   
}
