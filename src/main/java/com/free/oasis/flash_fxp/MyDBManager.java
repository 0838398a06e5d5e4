package com.free.oasis.flash_fxp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * MyDBManager
 */
public class MyDBManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "userInfo.db";
    /**
     * Schema version. Raising it makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int version = 1;
    /**
     * Where clause for one saved server, found by its six values in create table order. Rows carry
     * no id of their own, so two servers of the same user stay apart.
     */
    public static final String ONE_ROW = "rowid = (select rowid from userinfo where server_ip=? and server_port=? " +
                                        "and user=? and password=? and path=? and ftp_nickname=?)";

    public MyDBManager(Context context) {
        super(context,DATABASE_NAME,null,version);
        System.out.println("connected DB!");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because MainActivity.loadUserData reads select * results by index.
        // The port is stored as text.
        db.execSQL("create table userinfo(server_ip VARCHAR(20), server_port VARCHAR(6), user VARCHAR(50), " +
                                        "password VARCHAR(50), path VARCHAR(100), ftp_nickname VARCHAR(40));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
