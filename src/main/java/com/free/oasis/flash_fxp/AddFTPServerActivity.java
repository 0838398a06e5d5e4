package com.free.oasis.flash_fxp;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

/**
 *
 * AddFTPServerActivity, the modify screen with empty fields, saving a new row.
 */
public class AddFTPServerActivity extends ModifyFTPServerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MainActivity starts this screen without extras, and initView reads its fields from them.
        getIntent().putExtras(new Bundle());
        super.onCreate(savedInstanceState);
    }

    /**
     * Insert FTP User Info to Sqlite DB
     *
     */
    @Override
    protected boolean saveFTPUserInfo()
    {
        MyDBManager myDBManager = new MyDBManager(this);
        SQLiteDatabase db = myDBManager.getWritableDatabase();

        try{
            // Values follow the create table order in MyDBManager.
            db.execSQL("insert into userinfo values(?, ?, ?, ?, ?, ?);",
                    new Object[]{mServerAddr, mServerPort, mUserName, mPassword, mPath, mFTPName});
        } catch (Exception e)
        {
            Log.d("oasis", e.toString());
            return false;
        }

        db.close();

        return true;
    }
}
