/*
 * Defines the local SQLite schema: on first creation it builds an initpay table and a pay table of
 * payment records, with every column declared as varchar text. SQLiteOpenHelper calls onCreate
 * only when the database file does not yet exist. It calls onUpgrade when the version passed to
 * the constructor is higher than the stored one.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  extends SQLiteOpenHelper {
		 
	  public DatabaseHelper(Context context, String name,
	                    SQLiteDatabase.CursorFactory factory, int version) {
	        super(context, name, factory, version);
	    }

	  @Override
	  public void onCreate(SQLiteDatabase db) {
		LogUtil.showLog("create a sqlite database");
		StringBuilder initPaySql = new StringBuilder();
		// SQLite does not enforce varchar lengths, so longer values are still stored.
		initPaySql.append("create table initpay(");
		initPaySql.append("pay_id varchar(20), ");
		initPaySql.append("game_id varchar(20),");
		initPaySql.append("server_id varchar(20),");
		initPaySql.append("game_account varchar(50),");
		initPaySql.append("productId varchar(50),");
		initPaySql.append("roleId varchar(50),");
		initPaySql.append("cpOrderId varchar(500),");
		initPaySql.append("time varchar(50),");
		initPaySql.append("sign varchar(100),");
		initPaySql.append("orderId varchar(100),");
		initPaySql.append("timeNum varchar(20),");
		initPaySql.append("otherParameters varchar(20)");
	    initPaySql.append(")");
	    db.execSQL(initPaySql.toString());
	    StringBuilder paySql = new StringBuilder();
	    paySql.append("create table pay(");
	    paySql.append("cpOrderId varchar(500),");
		paySql.append("extra varchar(500),");
	    paySql.append("payId varchar(20),");
		paySql.append("time varchar(50),");
		paySql.append("sign varchar(100),");
		paySql.append("orderId varchar(100),");
		paySql.append("timeNum varchar(20),");
		paySql.append("otherParameters varchar(20)");
	    paySql.append(")");
	    db.execSQL(paySql.toString());
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.showLog("upgrade a sqlite database");
	  }
		
}
