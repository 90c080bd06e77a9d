/*
 * Opens the SQLite file mydata.db at version 1 and, on first creation only, builds two tables:
 * apm_steps, holding step counts with their date and time fields, and apm_sys_logs, holding log
 * rows.
 */
package comm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mydata.db";
	private static final int version = 1; //数据库版本
	
	public DatabaseHelper(Context context) {
		// The null cursor factory gives default cursors; onCreate runs only when no database file
		// exists yet.
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table apm_steps(year interger,month interger,day interger,hour interger,minute interger,steps interger,mtoken varchar(30),timer number(15,0));";
		db.execSQL(sql);
		
		String logsql = "create table apm_sys_logs(mid varchar(30),timer number(15,0),version varchar(30),dev_typ varchar(50),dev_version varchar(50),link_web_way varchar(30),desc varchar(3000),logtyp varchar(30));";
		db.execSQL(logsql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
