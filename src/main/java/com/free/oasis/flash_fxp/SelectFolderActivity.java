/*
 * Lets the user pick a local folder and returns its path to the caller as the "path" extra. The
 * path text view holds the current location: showFiles writes it, and getPreviousPath and the OK
 * item read it back. Browsing starts at Storage's external storage directory. Tapping a folder
 * descends into it, and tapping the leading null entry moves up one level.
 */
package com.free.oasis.flash_fxp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.free.oasis.flash_fxp.Adapter.SelectFolderAdapter;
import com.free.oasis.storage.Storage;
import com.free.oasis.storage.helpers.OrderType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 *
 * SelectFolderActivity
 */
public class SelectFolderActivity extends AppCompatActivity implements SelectFolderAdapter.OnItemClickListener {

    private TextView tvCurPath;
    private SelectFolderAdapter adapter;
    private RecyclerView recycler;
    private Storage mStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);

        initView();
    }

    /**
     * Initialize View and recycler
     */
    private void initView() {
        mStorage = new Storage(this);
        tvCurPath = findViewById(R.id.tv_path);

        // Recycler
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());

        adapter = new SelectFolderAdapter(this);
        adapter.setOnItemClickListener(this);
        recycler = findViewById(R.id.rv_local);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(dividerItemDecoration);

        showFiles(mStorage.getExternalStorageDirectory());
    }

    /**
     * show Dirs and Files in Recycler
     * @param path
     */
    private void showFiles(String path) {
        // The path is set first, because going up and the OK result both read it back from this
        // view.
        tvCurPath.setText(path);
        // A null listing becomes an empty list, so the adapter always receives a list.
        ArrayList<File> files = mStorage.getDirectories(path);
        if (files != null)
            Collections.sort(files, OrderType.NAME.getComparator());
        else
            files = new ArrayList<>();

        // A null at index 0 is the entry for moving up. It is left out only when the path equals
        // "/storage/emulated/0" exactly.
        if (!path.equals("/storage/emulated/0"))
            files.add(0, null);

        adapter.setFiles(files);
    }

    /**
     * get current full path
     * @return current full path string
     */
    private String getCurrentPath() {
        return tvCurPath.getText().toString();
    }

    /**
     * get previous full path
     * @return previous full path string
     */
    private String getPreviousPath() {
        // Cuts at the last separator. For example, "/storage/emulated/0/DCIM" gives
        // "/storage/emulated/0".
        String fullPath = getCurrentPath();
        return fullPath.substring(0, fullPath.lastIndexOf(File.separator));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg));
        getMenuInflater().inflate(R.menu.menu_select_folder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            Intent data = new Intent();
            // Returns the folder currently shown, trimmed, as the path extra that
            // ModifyFTPServerActivity reads.
            data.putExtra("path", tvCurPath.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } else if (id == android.R.id.home){
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click Dir, Show Sub Dirs and Files
     * @param item
     */
    @Override
    public void onItemClick(File item) {
        // A null item is the up entry added by showFiles. Any other item is opened by its absolute
        // path.
        showFiles(item == null ? getPreviousPath() : item.getAbsolutePath());
    }
}
