/*
 * Exposes the "Init" table of the Init.db database through a content provider, with rows keyed by
 * spId. The URI .../init addresses the whole table and takes the caller's own selection. The URI
 * .../init/<number> limits each operation to the row whose spId equals that path segment. Insert
 * works as an upsert: it first tries an update by spId and inserts only when no row changed. The
 * helper is created in onCreate, and every other method depends on it.
 */
package com.renvitro.app.core.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider
{
	//设定所访问的内容提供者URI
	public static final String AUTHORITY="com.renvitro.app.provider";
	//定义两个匹配常量值
	public static final int INIT_DIR=0;
	public static final int INIT_ITEM=1;
	
	/**
	 * Built once for the class. URIs matching neither pattern give NO_MATCH, which no case in the
	 * switches below handles.
	 */
	private static UriMatcher uriMatcher;
	//设定URI的读取匹配类型
	static
	{
		//初始化匹配类
		uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY,"init",INIT_DIR);
		// "#" matches only a segment of digits, so .../init/42 is an item but .../init/abc gives
		// NO_MATCH.
		uriMatcher.addURI(AUTHORITY,"init/#",INIT_ITEM);
	}
	private MyDatabaseHelper dbHelper;
	
	@Override
	public boolean onCreate()
	{
		//创建这个Provider时创建数据库
		dbHelper=new MyDatabaseHelper(getContext(),"Init.db",null,3);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// Stays null for an unmatched URI, so the caller gets null instead of a cursor.
		Cursor cursor=null;
		
		switch (uriMatcher.match(uri)) {
		case INIT_DIR:
			//查询Init所有初始化的数据
			        cursor=db.query("Init",projection,selection,
					        selectionArgs,null,null,sortOrder);
			break;
		case INIT_ITEM:
			//查询指定spId的数据
			String spId=uri.getPathSegments().get(1);
			cursor=db.query("Init",projection, "spId = ?" ,
					     new String[]{spId},null,null,sortOrder);
			break;
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		Uri uriReturn=null;
		switch(uriMatcher.match(uri)){
		case INIT_DIR:
		case INIT_ITEM:
			// Both URI shapes take spId from the values, not from the URI. For .../init/5 with
			// values spId "7", the row with spId 7 is written and the returned URI ends in
			// /init/7.
			String spId=(String) values.get("spId");
			//如果该数据存在,则进行更新,否则插入
			int i=db.update("Init", values,"spId = ?",
					     new String[] {spId});
			// update returns the number of rows it changed, so zero means no row had this spId
			// yet.
			if(i<=0){
			db.insert("Init",null, values);
			}			
			uriReturn=Uri.parse("content://"+AUTHORITY  + "/init/" +spId);
			break;
		default:
			break;
		}
		return uriReturn;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int updatedRows=0;
		switch (uriMatcher.match(uri)) {
		case INIT_DIR:
			updatedRows=db.update("Init",values,selection,selectionArgs);
			break;
		case INIT_ITEM:
			String spId=uri.getPathSegments().get(1);
			updatedRows=db.update("Init",values,"spId = ?",new String[]{spId});
			break;
		default:
			break;
		}
		return updatedRows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int deletedRows=0;
		switch (uriMatcher.match(uri)) {
		case INIT_DIR:
			deletedRows=db.delete("Init", selection,selectionArgs);
			break;
		case INIT_ITEM:
			String spId=uri.getPathSegments().get(1);
			deletedRows=db.delete("Init","spId = ?",new String[]{spId});
			break;
		default:
			break;
		}
		return deletedRows;
	}
	
	@Override
	public String getType(Uri uri) {
		// Stays null for unmatched URIs.
		String strType=null;
		switch (uriMatcher.match(uri)) {
		case INIT_DIR:
			strType="vnd.android.cursor.dir/vnd.com.renvitro.app.provider.init";
			break;
		case INIT_ITEM:
			strType="vnd.android.cursor.item/vnd.com.renvitro.app.provider.init";
			break;
		default:
			break;
		}
	    return strType;
	}
}
