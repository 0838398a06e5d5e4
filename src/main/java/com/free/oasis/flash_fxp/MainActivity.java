/*
 * Lists saved FTP servers from the userinfo SQLite table in a two-column grid and sends user
 * actions from it to other screens. loadUserData fills lstFtpServer, which initView hands to
 * FtpServerAdapter, and clicks come back through onItemClick and onItemLongClick as a list
 * position. A tap opens FTPWorkActivity with that server's six values. A long press offers edit,
 * which starts ModifyFTPServerActivity for a result, or delete, which removes the row and the list
 * entry after a confirm dialog. Add and edit results reload the list from the database only when
 * the child screen returns RESULT_OK.
 */
package com.free.oasis.flash_fxp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.oasis.flash_fxp.Adapter.FtpServerAdapter;

import java.util.ArrayList;

/**
 *
 * MainActivity
 */
public class MainActivity extends AppCompatActivity implements FtpServerAdapter.OnItemClickListener,
                                                                    FtpServerAdapter.OnItemLongClickListener{

    /**
     * Request code for the add screen. onActivityResult tells results apart by this value, so it
     * has to differ from MODIFY_FTP_SERVER.
     */
    private  static int ADD_FTP_SERVER = 1005;
    private  static int MODIFY_FTP_SERVER = 1006;

    /**
     * Kept as a field so that delete and result handling can call notifyDataSetChanged after the
     * list changes.
     */
    private FtpServerAdapter adapter;
    private RecyclerView recycler;
    /**
     * Holds the entries in the row order of the last query. Adapter callbacks pass positions that
     * index into this list, so the adapter is notified after each change to it.
     */
    ArrayList<FTPUserInfo> lstFtpServer = new ArrayList<FTPUserInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load User Data from Sqlite DB
        loadUserData();

        // Runs after loadUserData so that the adapter is built over an already filled list and the
        // empty-hint check sees the loaded count.
        initView();
    }

    /**
     * Load User Data from Sqlite DB
     */
    private void loadUserData() {
        // Each call opens and closes its own database handle, so the method can be called again
        // after an add or edit to reread every row.
        MyDBManager myDBManager = new MyDBManager(this);
        SQLiteDatabase db = myDBManager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from userinfo", null);
        // The list is cleared and refilled in place rather than replaced, so the reference passed
        // to the adapter in initView stays the one this activity changes.
        lstFtpServer.clear();

        // Walks exactly getCount rows after moveToFirst, and with no rows the loop body never runs
        // and the list stays empty. Columns 0 to 5 are read by index, which for select * follows
        // the create table order in MyDBManager: server_ip, server_port, user, password, path,
        // ftp_nickname.
        int count = cursor.getCount();
        cursor.moveToFirst();
        for(int inx = 0;  inx < count; inx ++) {
            lstFtpServer.add(new FTPUserInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                             cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            cursor.moveToNext();
        }

        TextView tvDescription = findViewById(R.id.tv_description);
        // The hint text is shown only when a reload finds zero saved servers.
        if(lstFtpServer.size() > 0)
            tvDescription.setVisibility(View.GONE);
        else
            tvDescription.setVisibility(View.VISIBLE);

        // Close DataBase
        cursor.close();
        db.close();
    }

    /**
     * Initialize View and recycler
     */
    private void initView() {

        // Recycler
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        TextView tvDescription = findViewById(R.id.tv_description);
        if(lstFtpServer.size() > 0)
            tvDescription.setVisibility(View.GONE);
        // This activity is the listener, so item clicks arrive here as positions into
        // lstFtpServer.
        adapter = new FtpServerAdapter(this, lstFtpServer);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recycler = findViewById(R.id.rv_ftp_server);
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setAdapter(adapter);
    }

    /**
     * Edit FTP User Info
     *
     * @param position
     */
    private void EditUserInfo(int position) {
        Intent modifyFTPServerIntent = new Intent(this, ModifyFTPServerActivity.class);
        // Extra keys must match those ModifyFTPServerActivity.initView reads. All six also make
        // the key its update uses to find the row.
        modifyFTPServerIntent.putExtra("serverAddr", lstFtpServer.get(position).ftpServerAddress);
        modifyFTPServerIntent.putExtra("serverPort", lstFtpServer.get(position).ftpServerport);
        modifyFTPServerIntent.putExtra("ftpUserID", lstFtpServer.get(position).ftpUserID);
        modifyFTPServerIntent.putExtra("ftpUserPwd", lstFtpServer.get(position).ftpUserPwd);
        modifyFTPServerIntent.putExtra("copyPath", lstFtpServer.get(position).copyPath);
        modifyFTPServerIntent.putExtra("serverName", lstFtpServer.get(position).ftpServerName);
        startActivityForResult(modifyFTPServerIntent, MODIFY_FTP_SERVER);
    }

    /**
     * Click Item Delete, open a confirm dialog.
     *
     * @param pos
     */
    private void confirmDelete(final int pos)
    {
        // pos is final so that the dialog callback, which runs later, deletes the entry chosen at
        // the long press.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("확인");
        builder.setMessage(getString(R.string.confirm_delete));
        builder.setPositiveButton("예", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Removes the entry from the database and the list first, then notifies the
                // adapter so the grid drops the item.
                DeleteUserData(pos);
                adapter.notifyDataSetChanged();
            }
        });
        // The negative button only closes the dialog, and nothing is changed.
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // do nothing
            }
        });

        builder.show();
    }

    /**
     * Delete User Info From DataBase
     *
     */
    private void DeleteUserData(int pos)
    {
        // A writable handle is opened for this one delete and closed right after the statement.
        MyDBManager myDBManager = new MyDBManager(this);
        SQLiteDatabase db = myDBManager.getWritableDatabase();

        // One row is matched by all six values of this entry, as the modify screen updates it, so
        // another server with the same user keeps its row.
        FTPUserInfo info = lstFtpServer.get(pos);
        db.execSQL("delete from userinfo where " + MyDBManager.ONE_ROW + ";",
                new Object[]{info.ftpServerAddress, info.ftpServerport, info.ftpUserID, info.ftpUserPwd, info.copyPath, info.ftpServerName});
        db.close();

        // Removed after the delete, because the statement reads its values from this entry.
        lstFtpServer.remove(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the list untouched. Only RESULT_OK reloads all rows from
        // the database, and the request code picks which toast is shown.
        if(resultCode == RESULT_OK) {
            if(requestCode == ADD_FTP_SERVER) {
                Toast.makeText(this, getString(R.string.successed_add_ftp), Toast.LENGTH_SHORT).show();
                loadUserData();
                adapter.notifyDataSetChanged();
            } else if(requestCode == MODIFY_FTP_SERVER) {
                Toast.makeText(this, getString(R.string.successed_modify_ftp), Toast.LENGTH_SHORT).show();
                loadUserData();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg));
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item opens AddFTPServerActivity for a result, and its RESULT_OK brings a reload
        // in onActivityResult. The call still falls through to super.
        if (id == R.id.action_add) {
            Intent addFTPIntent = new Intent(this, AddFTPServerActivity.class);
            startActivityForResult(addFTPIntent, ADD_FTP_SERVER);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {
        // Passes the same six extra keys as EditUserInfo, each read from the tapped entry.
        Intent ftpWorkIntent = new Intent(this, FTPWorkActivity.class);
        ftpWorkIntent.putExtra("serverAddr", lstFtpServer.get(position).ftpServerAddress);
        ftpWorkIntent.putExtra("serverPort", lstFtpServer.get(position).ftpServerport);
        ftpWorkIntent.putExtra("ftpUserID", lstFtpServer.get(position).ftpUserID);
        ftpWorkIntent.putExtra("ftpUserPwd", lstFtpServer.get(position).ftpUserPwd);
        ftpWorkIntent.putExtra("copyPath", lstFtpServer.get(position).copyPath);
        ftpWorkIntent.putExtra("serverName", lstFtpServer.get(position).ftpServerName);
        startActivity(ftpWorkIntent);
    }
    @Override
    public void onItemLongClick(final int position) {
        // The bottom sheet offers edit and delete for the pressed position, and each choice runs
        // its action and then dismisses the sheet. Delete goes through confirmDelete, so nothing
        // is removed until the dialog's positive button is pressed.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.popup_action, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        TextView tvEdit = sheetView.findViewById(R.id.tv_edit);
        tvEdit.setText(getString(R.string.modify));

        LinearLayout llEdit = sheetView.findViewById(R.id.ll_edit);
        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditUserInfo(position);
                mBottomSheetDialog.dismiss();
            }
        });

        LinearLayout llDelete = sheetView.findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(position);
                mBottomSheetDialog.dismiss();
            }
        });
    }
}
