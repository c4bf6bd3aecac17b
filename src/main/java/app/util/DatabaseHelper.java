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
		StringBuilder sql = new StringBuilder();
		sql.append("create table initpay(");
		sql.append("pay_id varchar(20), ");
		sql.append("game_id varchar(20),");
		sql.append("server_id varchar(20),");
		sql.append("game_account varchar(50),");
		sql.append("productId varchar(50),");
		sql.append("roleId varchar(50),");
		sql.append("cpOrderId varchar(500),");
		sql.append("time varchar(50),");
		sql.append("sign varchar(100),");
		sql.append("orderId varchar(100),");
		sql.append("timeNum varchar(20),");
		sql.append("otherParameters varchar(20)");
	    sql.append(")");
	    db.execSQL(sql.toString());
	    StringBuilder sql2 = new StringBuilder();
	    sql2.append("create table pay(");
	    sql2.append("cpOrderId varchar(500),");
		sql2.append("extra varchar(500),");
	    sql2.append("payId varchar(20),");
		sql2.append("time varchar(50),");
		sql2.append("sign varchar(100),");
		sql2.append("orderId varchar(100),");
		sql2.append("timeNum varchar(20),");
		sql2.append("otherParameters varchar(20)");
	    sql2.append(")");
	    db.execSQL(sql2.toString());
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.showLog("upgrade a sqlite database");
	  }
		
}
