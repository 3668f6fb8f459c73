/*
 * SQLite helper that keeps a single saved user in the user table and mirrors it into the static
 * Session fields. adduser replaces the stored row and sets Session, del clears both, readuserid
 * loads the row into Session, and readuserid2 returns it as "tel,tag". Every method opens the
 * writable database and closes it before returning, so no connection is held between calls.
 */
package com.quatazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quatazo.session.Session;

public class ly_db extends SQLiteOpenHelper {


	public static final String DB_NAME = "xrs8_ly.db";	

	public ly_db(Context context) {
		
		// Fixed at version 1; onUpgrade does nothing, so raising the version would not change the
		// schema.
		super(context, DB_NAME, null, 1);
	}


	@SuppressWarnings("deprecation")
	public ly_db(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		
		super(context, name, cursorFactory, version);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
			// id and tel are both not null; adduser writes tel into both columns.
			String sql = "create table if not exists user(id text not null,tel text not null,name text,date text,tag text)";
			db.execSQL(sql);
			
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		

	}
	
	
	
	/**
	 * 添加用户信息
	 * 
	 * @param tel
	 *            电话
	 * @param tag
	 *            标记
	 * @param name
	 *            名称
	 */
	public void adduser(String tel,String tag,String name) {
		// sql语句

			String sql = "delete from user";
			// Deleting first keeps at most one row, so the first row the readers find is the
			// latest saved user. If the following insert fails, the table is left empty while
			// Session still takes the new values, because pr_sql's result is ignored.
			this.pr_sql(sql);
			 sql = "insert into user(id,tel,tag,name) values(?,?,?,?)";
			// 参数绑定写入，null 按字符串 "null" 保存
			this.pr_sql(sql, new Object[] { String.valueOf(tel), String.valueOf(tel), String.valueOf(tag), String.valueOf(name) });
			Session.tel = tel;
			Session.name = name;
			Session.tag = tag;
		
	}
	
	public void del(){
		String sql = "delete from user";
		this.pr_sql(sql);
		Session.tel = null;
		Session.name = null;
		Session.tag = null;
	}

	
	
	/**
	 * 读取用户信息
	 * 
	 * @return 是否读取到用户
	 */
	public boolean readuserid() {

		// sql
		String sql = "select tel,tag,name from user";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean ifload=false;
		try {

			db = this.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			// Only the first row is read. The method returns false when the table is empty or the
			// query fails, and in that case Session is left unchanged.
			if (cursor.moveToNext()) {
				Session.tel = cursor.getString(cursor.getColumnIndex("tel"));
				Session.name = cursor.getString(cursor.getColumnIndex("name"));
				Session.tag = cursor.getString(cursor.getColumnIndex("tag"));
				ifload=true;
				
			}


		} catch (Exception e) {
			
			e.printStackTrace();
			Log.e("查找用户错误", e.toString());
		}finally{
			
			if (cursor != null){cursor.close();}
			if (db != null){db.close();}
		}
		
		return ifload;
		
	}
	/**
	 * Joins tel and tag with a comma; for example tel "123" and tag "a" give "123,a", and a null
	 * tag gives "123,null". Returns null when there is no row or the query fails.
	 */
	public String readuserid2() {

		// sql
		String sql = "select tel,tag from user";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String re = null;
		try {

			db = this.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				re = cursor.getString(cursor.getColumnIndex("tel"))+","+cursor.getString(cursor.getColumnIndex("tag"));
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			Log.e("查找用户错误", e.toString());
		}finally{
			
			if (cursor != null){cursor.close();}
			if (db != null){db.close();}
		}
		
		return re;
		
	}
	
	
	/**
	 * Returns true on success and false after logging any exception; the database is closed on
	 * both paths.
	 */
	public boolean pr_sql(String sql) {

		SQLiteDatabase db = null;
		try {

			db = this.getWritableDatabase();

			db.execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sql错误", e.toString());
			return false;
		} finally {

			if (db != null) {
				db.close();
			}
		}

		return true;
	}
	
	/**
	 * Same as pr_sql(String), but the values are bound as parameters instead of being written into
	 * the SQL text.
	 */
	public boolean pr_sql(String sql, Object[] bindArgs) {

		SQLiteDatabase db = null;
		try {

			db = this.getWritableDatabase();

			db.execSQL(sql, bindArgs);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sql错误", e.toString());
			return false;
		} finally {

			if (db != null) {
				db.close();
			}
		}

		return true;
	}

}
