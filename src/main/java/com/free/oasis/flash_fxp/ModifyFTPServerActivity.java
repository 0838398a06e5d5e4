/*
 * Edits one saved FTP server. initView fills six fields from the extras sent by
 * MainActivity.EditUserInfo and keeps the original user id. The modify text view and the menu's
 * modify item both run modifyFTPInfo, which copies the trimmed field text into the m-prefixed
 * fields, checks that none is empty and updates the matching userinfo row. On success the screen
 * finishes with RESULT_OK so the list reloads, and the up button finishes with RESULT_CANCELED.
 * The browse button starts SelectFolderActivity, whose returned path only fills the copy path
 * field until modify is pressed.
 */
package com.free.oasis.flash_fxp;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 *
 * ModifyFTPServerActivity
 */
public class ModifyFTPServerActivity extends AppCompatActivity {

    /**
     * Request code for the folder picker, checked in onActivityResult.
     */
    private static int SELECT_PATH = 1009;

    private EditText etServerAddr;
    private EditText etServerPort;
    private EditText etUserName;
    private EditText etUserPwd;
    private EditText etCopyPath;
    private EditText etFTPName;

    /**
     * These fields are filled by modifyFTPInfo just before validation and saving, so both steps
     * read the same trimmed values. They hold nothing before the first modify.
     */
    protected String mServerAddr;
    protected String mServerPort;
    protected String mUserName;
    protected String mPassword;
    protected String mPath;
    protected String mFTPName;
    /**
     * Original user id from the intent. The update matches its row by this value and the other
     * original extras, so the row is still found when the fields are changed.
     */
    private String editUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_ftp);

        initView();
    }

    /**
     * Init controls and ViewEvents
     *
     */
    private void initView() {
        // Init Controls value
        Intent intent = getIntent();
        // The bundle is read again by saveFTPUserInfo to get the original values that locate the
        // row.
        String serverAddr = intent.getExtras().getString("serverAddr");
        String serverPort = intent.getExtras().getString("serverPort");
        String userId = intent.getExtras().getString("ftpUserID");
        String userPwd = intent.getExtras().getString("ftpUserPwd");
        String copyPath = intent.getExtras().getString("copyPath");
        String serverName = intent.getExtras().getString("serverName");
        editUser = userId;

        etServerAddr = findViewById(R.id.et_server_addr);
        etServerAddr.setText(serverAddr);
        etServerPort = findViewById(R.id.et_server_port);
        etServerPort.setText(serverPort);
        etUserName = findViewById(R.id.et_user_name);
        etUserName.setText(userId);
        etUserPwd = findViewById(R.id.et_user_pwd);
        etUserPwd.setText(userPwd);
        etCopyPath = findViewById(R.id.et_copy_path);
        etCopyPath.setText(copyPath);
        etFTPName = findViewById(R.id.et_ftp_name);
        etFTPName.setText(serverName);

        // Event for Modify Click
        TextView tvModify = findViewById(R.id.tv_modify_ftp_server);
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyFTPInfo();
            }
        });

        // Event for Browser Click
        TextView tvBrowser = findViewById(R.id.tv_browser);
        // The picker's result comes back in onActivityResult under request code SELECT_PATH.
        tvBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ModifyFTPServerActivity.this, SelectFolderActivity.class);
                startActivityForResult(intent, SELECT_PATH);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == SELECT_PATH) {
                // The chosen folder only replaces the copy path text, and nothing is saved until
                // modify runs.
                String path = data.getExtras().getString("path");
                etCopyPath.setText(path);
            }
        }
    }

    /**
     * Save FTP Data to Sqlite DB after validation.
     *
     */
    private void modifyFTPInfo() {
        // Values are trimmed, so a field of only spaces counts as empty in the checks, and
        // surrounding spaces are not stored.
        mServerAddr = etServerAddr.getText().toString().trim();
        mServerPort = etServerPort.getText().toString().trim();
        mUserName = etUserName.getText().toString().trim();
        mPassword = etUserPwd.getText().toString().trim();
        mPath = etCopyPath.getText().toString().trim();
        mFTPName = etFTPName.getText().toString().trim();

        // Stops at the first failing check and leaves the screen open with that field's error
        // shown.
        if(!isValidateLoginData())
            return;

        // Save User Info to Sqlite DB.
        if(saveFTPUserInfo()) {
            // RESULT_OK makes MainActivity reload its list and show the modified toast.
            setResult(RESULT_OK, new Intent());
            finish();
        } else
            Toast.makeText(this, getString(R.string.failed_modify), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checking validation of input data
     * @return
     */
    private boolean isValidateLoginData()
    {
        // Checks run in field order and return at the first empty value, so only one error shows
        // at a time. For example, with both the port and the password empty, only the port gets an
        // error and focus.
        if(mServerAddr.isEmpty())
        {
            etServerAddr.setError(getString(R.string.enter_server_addr));
            etServerAddr.requestFocus();
            return false;
        }

        if(mServerPort.isEmpty())
        {
            etServerPort.setError(getString(R.string.enter_server_port));
            etServerPort.requestFocus();
            return false;
        }

        if(mUserName.isEmpty())
        {
            etUserName.setError(getString(R.string.enter_ftp_user));
            etUserName.requestFocus();
            return false;
        }

        if(mPassword.isEmpty())
        {
            etUserPwd.setError(getString(R.string.enter_ftp_pwd));
            etUserPwd.requestFocus();
            return false;
        }

        if(mPath.isEmpty())
        {
            etCopyPath.setError(getString(R.string.enter_copy_path));
            etCopyPath.requestFocus();
            return false;
        }

        if(mFTPName.isEmpty())
        {
            etFTPName.setError(getString(R.string.enter_ftp_name));
            etFTPName.requestFocus();
            return false;
        }

        // The keyboard is hidden only once every field has passed.
        hideKeyboard();
        return true;
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg));
        getMenuInflater().inflate(R.menu.menu_modify_ftp, menu);
        return true;
    }

    /**
     * Save FTP User Info to Sqlite DB
     *
     */
    protected boolean saveFTPUserInfo()
    {
        // getWritableDatabase creates the userinfo table through MyDBManager.onCreate if the
        // database file does not exist yet.
        MyDBManager myDBManager = new MyDBManager(this);
        SQLiteDatabase db = myDBManager.getWritableDatabase();

        try{
            // Parameter order follows the placeholders: the six new values, then the six original
            // ones, which find one row, so another server with the same user keeps its row.
            // execSQL reports no row count, so true means only that no exception was thrown, even
            // if no row matched.
            Bundle edit = getIntent().getExtras();
            db.execSQL("update userinfo set server_ip=?, server_port=?, user=?, " +
                                                "password=?, path=?, ftp_nickname=? where " + MyDBManager.ONE_ROW + ";",
                    new Object[]{mServerAddr, mServerPort, mUserName, mPassword, mPath, mFTPName, edit.getString("serverAddr"),
                            edit.getString("serverPort"), editUser, edit.getString("ftpUserPwd"), edit.getString("copyPath"), edit.getString("serverName")});
        } catch (Exception e)
        {
            // The exception is logged and reported as false, which modifyFTPInfo turns into the
            // failed toast.
            Log.d("oasis", e.toString());
            return false;
        }

        db.close();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Follows the same path as the modify text view: validate, save, then finish on
            // success.
            case R.id.action_modify:
                modifyFTPInfo();
                break;
            case android.R.id.home:
                // RESULT_CANCELED makes MainActivity skip its reload.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
