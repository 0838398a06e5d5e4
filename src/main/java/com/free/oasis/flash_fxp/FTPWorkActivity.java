/*
 * Runs a two-pane file manager that moves files between one FTP server and device storage, with a
 * breadcrumb bar above whichever pane isFTPDisplayed selects. onCreate builds the views and starts
 * ConnectAsync, which logs in and hands off to NavigationAsync to list the remote directory named
 * by ftpPath; showFiles lists the local directory named by localPath. Menu items mark a selection
 * and set action, and the confirm bar's tvUpDown then runs the matching download, upload or move.
 * Every task and dialog shares the single ftp client, and a lost connection found by
 * NavigationAsync loops back through ConnectAsync.
 */
package com.free.oasis.flash_fxp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkFtp2Progress;
import com.chilkatsoft.CkGlobal;
import com.free.oasis.flash_fxp.Adapter.FTPStorageAdapter;
import com.free.oasis.flash_fxp.Adapter.LocalStorageAdapter;
import com.free.oasis.flash_fxp.Adapter.SelectPathAdapter;
import com.free.oasis.storage.Storage;
import com.free.oasis.storage.helpers.OrderType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class FTPWorkActivity extends AppCompatActivity implements LocalStorageAdapter.OnItemClickListener, FTPStorageAdapter.OnItemClickListener, SelectPathAdapter.OnItemClickListener{
    /**
     * Loads the native library before any CkFtp2 can be built; without it no client object works,
     * so a load failure ends the process.
     */
    static
    {
        try {
            System.loadLibrary("chilkat");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("Native code library failed to load.\n" + e);
            System.exit(1);
        }
    }

    private RecyclerView recyclerFTP, recyclerLocal, recyclerPath;
    private LinearLayout llPopUp;
    private TextView tvUpDown;
    private FTPStorageAdapter adapterFTP;
    private SelectPathAdapter adapterPath;
    private CkFtp2 ftp;
    private FtpProgress ftp_progress;
    /**
     * Remote entries of the listing now shown, in the same order as the FTP adapter, so click
     * positions index straight into it.
     */
    private ArrayList<FTPFileStruct> ftpFile = new ArrayList<>();
    /**
     * Local entries of the directory now shown, rebuilt by showFiles and indexed by the local
     * adapter's positions.
     */
    private ArrayList<LocalFileStruct> localFile = new ArrayList<>();
    private String serverAddr, serverPort, userID, password, ftpName;
    private ProgressDialog progressDialog, progressDown;

    private LocalStorageAdapter adapterLocal;
    private Storage mStorage;

    /**
     * Breadcrumb segments, each ending in ">"; getFullPath turns them into a path, e.g. ["/>",
     * "pub>", "docs>"] gives "/pub/docs/".
     */
    private ArrayList<String> localPath = new ArrayList<>(), ftpPath = new ArrayList<>();
    /** The ftpPath of the listing now shown. A folder that the server refuses takes ftpPath back to it. */
    private ArrayList<String> shownFtpPath = new ArrayList<>();

    /**
     * Chooses which pane, list and path the shared menu, back and breadcrumb handlers act on.
     */
    private boolean isFTPDisplayed = true;
    /**
     * Pending confirm-bar action: 1 downloads, 2 uploads, 3 moves; set by the menu and read when
     * tvUpDown is tapped.
     */
    private int action = 0;
    /**
     * Move sources captured when a move starts, so the user can navigate to the destination before
     * confirming.
     */
    private ArrayList<File> moveLocalFiles = new ArrayList<>();
    private ArrayList<String> moveFTPFiles = new ArrayList<>();
    /**
     * Remote directory the files in moveFTPFiles came from, used to build their source paths after
     * navigation.
     */
    private String moveBeforePath = "/";

    private static String TAG = "oasis info:";


    /**
     * initView must run before ConnectAsync, whose callbacks use the dialogs, adapters and path
     * lists it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_working);

        initView();

        new ConnectAsync().execute();
    }

    /**
     * Wires both panes, the breadcrumb bar, the confirm bar and the two dialogs, then reads the
     * connection extras and seeds localPath from copyPath.
     */
    private void initView(){
        mStorage = new Storage(this);

        // FTP 리사이클러 뷰
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        adapterFTP = new FTPStorageAdapter(this);
        adapterFTP.setOnItemClickListener(this);

        LinearLayoutManager layoutManager_local = new LinearLayoutManager(this);
        DividerItemDecoration mDividerItemDecoration_local = new DividerItemDecoration(this, layoutManager_local.getOrientation());
        adapterLocal = new LocalStorageAdapter(this);
        adapterLocal.setOnItemClickListener(this);

        // 취소, 확인
        llPopUp = findViewById(R.id.ll_popup);
        // Cancel drops the pending action's bar and clears the file selections in the shown pane;
        // directory entries keep their flags.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopUp.setVisibility(View.GONE);

                if(isFTPDisplayed){
                    for(FTPFileStruct temp: ftpFile) if(!temp.isDirectory) temp.isSelected = false;
                    adapterFTP.setFiles(ftpFile);
                }else{
                    for(LocalFileStruct temp: localFile) if(!temp.isDirectory) temp.isSelected = false;
                    adapterLocal.setFiles(localFile);
                }
            }
        });

        // 다운로드, 업로드, 이동 실행
        tvUpDown = findViewById(R.id.tv_updown);
        // Confirm dispatches on action; the download and upload target the directory shown now,
        // which is why the menu flips panes before showing this bar.
        tvUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopUp.setVisibility(View.GONE);
                if(action == 1) {
                    new DownloadAsync().execute();
                }
                else if(action == 2){
                    new UploadAsync().execute();
                }else if(action == 3){
                    if(isFTPDisplayed){
                        boolean isSucceed;
                        for(String name: moveFTPFiles) {
                            // Source is moveBeforePath plus the name and target is the current
                            // remote directory plus the same name; a failed rename shows a toast
                            // and the loop goes on with the next file.
                            isSucceed = ftp.RenameRemoteFile(moveBeforePath + "/" + name, ftp.getCurrentRemoteDir() + "/" + name);
                            if(!isSucceed) Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_move), Toast.LENGTH_SHORT).show();
                        }

                        // Re-lists the remote directory so moved files appear, whatever the
                        // individual results were.
                        new NavigationAsync().execute();
                    }else{
                        File newFile;
                        for(File name: moveLocalFiles){
                            // Each local file moves into the directory now shown under its own
                            // name; a successful rename is media-scanned so other apps see the new
                            // path.
                            newFile = new File(getFullPath(localPath) + "/" + name.getName());
                            if(name.renameTo(newFile)) MediaScannerConnection.scanFile(FTPWorkActivity.this, new String[] { newFile.toString() }, null, null);
                            else Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_move), Toast.LENGTH_SHORT).show();
                        }
                        showFiles();
                    }
                }
            }
        });

        // 경로
        adapterPath = new SelectPathAdapter(this);
        adapterPath.setOnItemClickListener(this);
        // The bar starts on ftpPath because the FTP pane is shown first; later edits to either
        // list are followed by notifyDataSetChanged.
        adapterPath.setPath(ftpPath);
        LinearLayoutManager horizontalManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerPath = findViewById(R.id.rv_path);
        recyclerPath.setLayoutManager(horizontalManager);
        recyclerPath.setAdapter(adapterPath);

        // FTP 저장소 화면
        recyclerFTP = findViewById(R.id.rv_ftp);
        recyclerFTP.setLayoutManager(layoutManager);
        recyclerFTP.setAdapter(adapterFTP);
        recyclerFTP.addItemDecoration(mDividerItemDecoration);

        // 로컬 저장소 화면
        recyclerLocal = findViewById(R.id.rv_local);
        recyclerLocal.setLayoutManager(layoutManager_local);
        recyclerLocal.setAdapter(adapterLocal);
        recyclerLocal.addItemDecoration(mDividerItemDecoration_local);

        // 대기 화면
        progressDialog = new ProgressDialog(this);
        // The spinner covers connect and navigate calls and cannot be dismissed, so no other
        // action starts while the client is busy.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // The horizontal bar runs from 0 to 100 and is fed by FtpProgress.PercentDone during
        // transfers.
        progressDown = new ProgressDialog(this);
        progressDown.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDown.setCanceledOnTouchOutside(false);
        progressDown.setCancelable(false);
        progressDown.setMax(100);


        Intent intent = getIntent();
        // These extras must be present; getExtras is read without a null check.
        serverAddr = intent.getExtras().getString("serverAddr");
        serverPort = intent.getExtras().getString("serverPort");
        userID = intent.getExtras().getString("ftpUserID");
        password = intent.getExtras().getString("ftpUserPwd");

        // copyPath is the external storage root or lies under it. Example: root "/sdcard" and
        // copyPath "/sdcard/Download/a" give localPath ["/sdcard>", "Download>", "a>"]; copyPath
        // "/sdcard" gives ["/sdcard>"].
        String copyPath = intent.getExtras().getString("copyPath");
        String mainPath = mStorage.getExternalStorageDirectory();
        localPath.add(mainPath + ">");
        copyPath = copyPath.replace(mainPath + "/", "");
        String[] list = copyPath.split("/");
        // The equals check catches copyPath being the root itself, which the replace leaves
        // untouched; without it "/sdcard".split("/") gives ["", "sdcard"] and would append ">" and
        // "sdcard>" after the root.
        if(!copyPath.equals(mainPath)) for(String temp: list) localPath.add(temp + ">");
    }

    /**
     * A local directory tap descends by pushing its name and re-listing; a tap on a plain file
     * does nothing here.
     */
    @Override
    public void onItemClick(int position, File item) {
        if(localFile.get(position).isDirectory) {
            localPath.add(item.getName() + ">");
            adapterPath.notifyDataSetChanged();
            showFiles();
        }
    }

    /**
     * Long press offers rename and delete for a local entry, both passed the position and File so
     * the list can be patched in place.
     */
    @Override
    public void onItemLongClick(final int pos, final File file) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (FTPWorkActivity.this);
        final View sheetView = getLayoutInflater().inflate(R.layout.popup_action, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        sheetView.findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameFile(pos, file);
                mBottomSheetDialog.dismiss();
            }
        });

        sheetView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDir(pos, file);
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Renames a remote entry by name relative to the current remote directory, then patches
     * ftpFile at pos instead of re-listing; a blank or whitespace-only name is ignored.
     */
    private void renameFile(final int pos, String file){
        final EditText edittext = new EditText(this);
        edittext.setText(file);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.input));
        alert.setMessage(getString(R.string.rename_dir));
        alert.setView(edittext);

        final String oldName = file;
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = edittext.getText().toString().trim();
                if(!newName.isEmpty()) {
                    boolean isSucceed = ftp.RenameRemoteFile(oldName, newName);
                    if (isSucceed) {
                        Toast.makeText(FTPWorkActivity.this, getString(R.string.success_rename_dir), Toast.LENGTH_SHORT).show();
                        ftpFile.get(pos).fileName = newName;
                        adapterFTP.notifyItemChanged(pos);
                    } else
                        Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_rename_dir), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alert.show();
    }

    /**
     * Calls RemoveRemoteDir on the name and, only on success, removes the entry at pos from the
     * list and the adapter.
     */
    private void confirmDeleteDir(final int pos, final String name){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("확인");
        alert.setMessage(getString(R.string.confirm_delete));
        alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                boolean isSucceeded = ftp.RemoveRemoteDir(name);
                if(isSucceeded){
                    ftpFile.remove(pos);
                    adapterFTP.notifyItemRemoved(pos);
                }
                else Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_delete_dir), Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alert.show();
    }

    /**
     * Renames a local entry within the directory now shown; on success the entry's File is
     * replaced so later actions use the new path, and the new path is media-scanned.
     */
    private void renameFile(final int pos, final File file){
        final EditText edittext = new EditText(this);
        edittext.setText(file.getName());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.input));
        alert.setMessage(getString(R.string.rename_dir));
        alert.setView(edittext);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = edittext.getText().toString().trim();
                if(!newName.isEmpty()) {
                    File newFile = new File(getFullPath(localPath) + "/" + newName);
                    boolean isSucceed = file.renameTo(newFile);
                    if (isSucceed) {
                        Toast.makeText(FTPWorkActivity.this, getString(R.string.success_rename_dir), Toast.LENGTH_SHORT).show();
                        localFile.get(pos).fileName = newFile;
                        adapterLocal.notifyItemChanged(pos);
                        MediaScannerConnection.scanFile(FTPWorkActivity.this, new String[] { newFile.toString() }, null, null);
                    } else
                        Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_rename_dir), Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alert.show();
    }

    /**
     * Deletes a local entry through removeDir; on success it drops the row and scans the old path
     * so media listings forget it.
     */
    private void confirmDeleteDir(final int pos, final File file){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("확인");
        alert.setMessage(getString(R.string.confirm_delete));
        alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                boolean isSucceeded = removeDir(file);
                if(isSucceeded){
                    localFile.remove(pos);
                    adapterLocal.notifyItemRemoved(pos);
                    MediaScannerConnection.scanFile(FTPWorkActivity.this, new String[] { file.toString() }, null, null);
                }
                else Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_delete_dir), Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alert.show();
    }

    /**
     * Deletes depth-first, children before their parent; a child's own result is ignored, and the
     * returned value is only whether the top entry went away. listFiles gives null for a plain
     * file, so a file goes straight to delete.
     */
    private boolean removeDir(File file){
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) removeDir(child);
                else child.delete();
            }
        }

        return file.delete();
    }

    /**
     * Deletes every selected entry of the shown pane after one confirmation; remote results are
     * not checked one by one, and the re-list afterwards shows what remained.
     */
    private void confirmDeleteFile() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("확인");
        alert.setMessage(getString(R.string.confirm_delete));
        alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isFTPDisplayed) {
                    for (FTPFileStruct temp : ftpFile) if (temp.isSelected) ftp.DeleteRemoteFile(temp.fileName);
                    new NavigationAsync().execute();
                } else {
                    for (LocalFileStruct temp : localFile) {
                        if (temp.isSelected) {
                            // Only entries actually deleted are media-scanned.
                            boolean deleted = temp.fileName.delete();
                            if (deleted)
                                MediaScannerConnection.scanFile(FTPWorkActivity.this, new String[]{temp.fileName.toString()}, null, null);
                        }
                    }
                    showFiles();
                }
            }
        });
        alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * A remote directory tap pushes its name and lists it; if the server refuses, NavigationAsync
     * puts ftpPath back to the listing still shown.
     */
    @Override
    public void onItemClick(int position, String item) {
        if(ftpFile.get(position).isDirectory){
            ftpPath.add(item+">");
            adapterPath.notifyDataSetChanged();
            new NavigationAsync().execute();
        }
    }

    /**
     * Long press offers rename and delete for a remote entry, using the String overloads.
     */
    @Override
    public void onItemLongClick(final int pos, final String file) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (FTPWorkActivity.this);
        final View sheetView = getLayoutInflater().inflate(R.layout.popup_action, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        sheetView.findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameFile(pos, file);
                mBottomSheetDialog.dismiss();
            }
        });

        sheetView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDir(pos, file);
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * A breadcrumb tap cuts the active path back to that segment: with 4 segments and a tap on
     * position 1, size is 4 - 1 - 1 = 2 removals, leaving 2; a tap on the last segment does
     * nothing.
     */
    @Override
    public void onItemClick(int position) {
        if(isFTPDisplayed){
            if(position != ftpPath.size() - 1){
                int size = (ftpPath.size() - position - 1);
                for(int i=0; i<size; i++){
                    ftpPath.remove(ftpPath.size()-1);
                }
                adapterPath.notifyDataSetChanged();
                new NavigationAsync().execute();
            }
        }else{
            if(position != localPath.size() - 1){
                int size = (localPath.size() - position - 1);
                for(int i=0; i<size; i++){
                    localPath.remove(localPath.size()-1);
                }
                adapterPath.notifyDataSetChanged();
                showFiles();
            }
        }
    }

    /**
     * Titles the bar with the serverName extra and keeps it in ftpName for when
     * onPrepareOptionsMenu switches back to the FTP pane.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        ftpName = getIntent().getExtras().getString("serverName");
        bar.setTitle(ftpName);
        bar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg));

        getMenuInflater().inflate(R.menu.menu_ftp, menu);
        return true;

    }

    /**
     * Runs after each invalidateOptionsMenu; the storage icon names the other pane and the
     * transfer icon shows the direction, download from FTP or upload from the phone.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(isFTPDisplayed){
            menu.findItem(R.id.action_storage).setIcon(R.drawable.phone);
            menu.findItem(R.id.action_updown).setIcon(R.drawable.download);
            getSupportActionBar().setTitle(ftpName);
        }
        else{
            menu.findItem(R.id.action_storage).setIcon(R.drawable.cloud);
            menu.findItem(R.id.action_updown).setIcon(R.drawable.upload);
            getSupportActionBar().setTitle(getString(R.string.my_phone));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Disconnects before closing, which covers both the home confirmation and the failed-connect
     * path in ConnectAsync.
     */
    @Override
    public void finish() {
        if (ftp != null) {
            ftp.Disconnect();
        }
        super.finish();
    }

    /**
     * Back pops one path segment and re-lists; at the root segment it does nothing, and since
     * super is never called the back key never closes the activity.
     */
    @Override
    public void onBackPressed() {
        if(isFTPDisplayed){
            if(ftpPath.size() > 1) {
                ftpPath.remove(ftpPath.size() - 1);
                adapterPath.notifyDataSetChanged();

                new NavigationAsync().execute();
            }
        }else{
            if(localPath.size() > 1) {
                localPath.remove(localPath.size() - 1);
                adapterPath.notifyDataSetChanged();
                showFiles();
            }
        }
    }

    /**
     * Every case breaks and falls through to super, so the return value comes from the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 연결 끊기
            case android.R.id.home:
                AlertDialog.Builder alert = new AlertDialog.Builder(FTPWorkActivity.this);
                alert.setTitle("확인");
                alert.setMessage(getString(R.string.confirm_disconnect));
                alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
                alert.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                });
                alert.show();
                break;
            // Switching to the local pane re-lists it; switching back to FTP reuses ftpFile
            // without asking the server again.
            case R.id.action_storage:
                llPopUp.setVisibility(View.GONE);

                if(isFTPDisplayed){
                    isFTPDisplayed = false;
                    adapterPath.setPath(localPath);
                    invalidateOptionsMenu();

                    recyclerFTP.setVisibility(View.INVISIBLE);
                    recyclerLocal.setVisibility(View.VISIBLE);
                    showFiles();
                }else{
                    isFTPDisplayed = true;
                    invalidateOptionsMenu();

                    adapterPath.setPath(ftpPath);
                    recyclerLocal.setVisibility(View.INVISIBLE);
                    recyclerFTP.setVisibility(View.VISIBLE);
                }
                break;
            // 새로고침
            case R.id.action_refresh:
                // Refresh applies to the remote pane only.
                if(isFTPDisplayed){
                    new NavigationAsync().execute();
                }
                break;
            // 폴더 생성
            case R.id.action_create_folder:
                createDir();
                break;
            // 전체 선택
            case R.id.action_select_all:
                if(isFTPDisplayed){
                    for(FTPFileStruct temp: ftpFile) if(!temp.isDirectory) temp.isSelected = true;
                    adapterFTP.setFiles(ftpFile);
                }else{
                    for(LocalFileStruct temp: localFile) if(!temp.isDirectory) temp.isSelected = true;
                    adapterLocal.setFiles(localFile);
                }
                break;
            // 선택 해제
            case R.id.action_deselect_all:
                if(isFTPDisplayed){
                    for(FTPFileStruct temp: ftpFile) if(!temp.isDirectory) temp.isSelected = false;
                    adapterFTP.setFiles(ftpFile);
                }else{
                    for(LocalFileStruct temp: localFile) if(!temp.isDirectory) temp.isSelected = false;
                    adapterLocal.setFiles(localFile);
                }
                break;
            // 파일 이름 변경
            case R.id.action_rename_sel:
                // The loop stops at the first selected entry, so pos is its index and only that
                // entry is renamed; ftpFile's name is a String and picks the remote overload.
                if(isFTPDisplayed){
                    int pos = 0;
                    boolean isNone = true;
                    for(pos=0; pos<ftpFile.size(); pos++) {
                        if(ftpFile.get(pos).isSelected) {
                            isNone = false;
                            break;
                        }
                    }

                    if(isNone) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else{
                        renameFile(pos, ftpFile.get(pos).fileName);
                    }
                }else{
                    int pos = 0;
                    boolean isNone = true;
                    for(pos=0; pos<localFile.size(); pos++) {
                        if(localFile.get(pos).isSelected) {
                            isNone = false;
                            break;
                        }
                    }

                    if(isNone) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else{
                        // localFile's entry holds a File, so this picks the local rename overload.
                        renameFile(pos, localFile.get(pos).fileName);
                    }
                }
                break;
            // 이동
            case R.id.action_move_sel:
                if(isFTPDisplayed) {
                    // Records the source directory before the user navigates to the destination,
                    // since the move builds source paths from it.
                    moveBeforePath = ftp.getCurrentRemoteDir();
                    moveFTPFiles.clear();
                    for (FTPFileStruct temp : ftpFile) if (temp.isSelected) moveFTPFiles.add(temp.fileName);

                    if (moveFTPFiles.size() == 0)
                        Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else {
                        tvUpDown.setText(getString(R.string.move_here));
                        llPopUp.setVisibility(View.VISIBLE);
                        action = 3;
                    }
                }
                else{
                    moveLocalFiles.clear();
                    for(LocalFileStruct temp: localFile) if(temp.isSelected) moveLocalFiles.add(temp.fileName);

                    if(moveLocalFiles.size() == 0) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else {
                        tvUpDown.setText(getString(R.string.move_here));
                        llPopUp.setVisibility(View.VISIBLE);
                        action = 3;
                    }
                }
                break;
            // 삭제
            case R.id.action_del_sel:
                if(isFTPDisplayed){
                    boolean isNone = true;
                    for(FTPFileStruct temp: ftpFile) {
                        if(temp.isSelected) {
                            isNone = false;
                            break;
                        }
                    }

                    if(isNone) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else confirmDeleteFile();
                }else{
                    boolean isNone = true;
                    for(LocalFileStruct temp: localFile) {
                        if(temp.isSelected) {
                            isNone = false;
                            break;
                        }
                    }

                    if(isNone) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else confirmDeleteFile();
                }
                break;
            // 다운로드, 업로드하기
            case R.id.action_updown:
                // A download first needs a selection, then flips to the local pane so the user
                // picks the destination folder before confirming with action 1.
                if(isFTPDisplayed){
                    boolean isNone = true;
                    for(FTPFileStruct temp: ftpFile) {
                        if(temp.isSelected) {
                            isNone = false;
                            break;
                        }
                    }

                    if(isNone) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else{
                        tvUpDown.setText(getString(R.string.download_here));
                        llPopUp.setVisibility(View.VISIBLE);
                        action = 1;

                        isFTPDisplayed = false;
                        adapterPath.setPath(localPath);
                        invalidateOptionsMenu();

                        recyclerFTP.setVisibility(View.INVISIBLE);
                        recyclerLocal.setVisibility(View.VISIBLE);

                        showFiles();
                    }
                }else{
                    boolean isNone = true;
                    for(LocalFileStruct temp: localFile) {
                        if(temp.isSelected) {
                            isNone = false;
                            break;
                        }
                    }

                    if(isNone) Toast.makeText(FTPWorkActivity.this, getString(R.string.no_sel), Toast.LENGTH_SHORT).show();
                    else{
                        // An upload flips to the FTP pane without re-listing and uploads into
                        // whatever remote directory is current when confirmed.
                        tvUpDown.setText(getString(R.string.upload_here));
                        llPopUp.setVisibility(View.VISIBLE);
                        action = 2;

                        isFTPDisplayed = true;
                        invalidateOptionsMenu();

                        adapterPath.setPath(ftpPath);
                        recyclerLocal.setVisibility(View.INVISIBLE);
                        recyclerFTP.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads every selected remote entry into the local directory shown when the task runs,
     * then refreshes both panes.
     */
    private class DownloadAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDown.setProgress(0);
            progressDown.setMessage(getString(R.string.wait_download));
            progressDown.setCanceledOnTouchOutside(false);
            progressDown.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            boolean success = true;
            ftp.put_RestartNext(true);

            for(FTPFileStruct temp: ftpFile){
                if(temp.isSelected) {
                    // Canonical paths stop a name from leading outside the target folder: with
                    // "/sdcard/Download/" and a name "../x" the file resolves to "/sdcard/x",
                    // fails the check, is skipped and marks the run as failed.
                    if(!isInsideDir(getFullPath(localPath), new File(getFullPath(localPath) + "/" + temp.fileName))) {
                        success = false;
                        progressDown.setProgress(0);
                        continue;
                    }
                    // The remote name is relative to the current remote directory and the local
                    // target keeps the same name.
                    boolean isSucceed = ftp.GetFile(temp.fileName, getFullPath(localPath) + "/" + temp.fileName);
                    if(!isSucceed) success = false;
                    else {
                        MediaScannerConnection.scanFile(FTPWorkActivity.this, new String[]{ getFullPath(localPath) + "/" + temp.fileName }, null, null);
                    }
                    progressDown.setProgress(0);
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismisses the bar, reports the overall result, clears the remote selections and
            // re-lists both panes.
            progressDown.dismiss();
            Toast.makeText(FTPWorkActivity.this, success ? "작업을 완료했습니다." : "작업을 완료하지 못했습니다.", Toast.LENGTH_SHORT).show();
            showFiles();

            for(FTPFileStruct temp: ftpFile) if(!temp.isDirectory) temp.isSelected = false;
            adapterFTP.setFiles(ftpFile);

            new NavigationAsync().execute();

            adapterLocal.setFiles(localFile);
        }
    }

    /**
     * Uploads every selected local file under its own name into the current remote directory; one
     * failure makes the whole result false while the rest still run.
     */
    private class UploadAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDown.setProgress(0);
            progressDown.setMessage(getString(R.string.wait_upload));
            progressDown.setCanceledOnTouchOutside(false);
            progressDown.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            boolean success = true;

            for(LocalFileStruct temp: localFile){
                if(temp.isSelected) {
                    ftp.put_RestartNext(true);
                    boolean isSucceed = ftp.PutFile(temp.fileName.getAbsolutePath(), temp.fileName.getName());
                    if(!isSucceed) success = false;
                    progressDown.setProgress(0);
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDown.dismiss();
            Toast.makeText(FTPWorkActivity.this, success ? "작업을 완료했습니다." : "작업을 완료하지 못했습니다.", Toast.LENGTH_SHORT).show();

            new NavigationAsync().execute();

            for(LocalFileStruct temp: localFile) if(!temp.isDirectory) temp.isSelected = false;
            adapterLocal.setFiles(localFile);
        }
    }


    /**
     * Changes to the directory in ftpPath and rebuilds ftpFile from its listing. A false result,
     * from a lost connection, starts a reconnect. A null result, from a directory that the server
     * refuses to change into or to list, takes ftpPath back to the listing still shown.
     */
    private class NavigationAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.wait_navigate));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            if (!ftp.CheckConnection()) return false;

            // The path is absolute, built from ftpPath, so the result does not depend on which
            // directory the server was in before.
            if (!ftp.ChangeRemoteDir(getFullPath(ftpPath))) return null;
            int numFilesAndDirs = ftp.GetDirCount();
            // A count of -1 means the listing failed. The server goes back to the directory still
            // shown, and returning before the clear keeps the previous entries.
            if (numFilesAndDirs == -1) {
                ftp.ChangeRemoteDir(getFullPath(shownFtpPath));
                return null;
            }
            // The clear only runs after a good count, so on any earlier return the shown entries
            // stay as they were.
            ftpFile.clear();

            for (int i = 0; i < numFilesAndDirs; i++) {
                // 파일 이름
                String fileName = ftp.getFilename(i);

                // 마지막 수정일
                String lastModDate = ftp.GetLastModDtByName(fileName).getAsIso8601("YYYY/MM/DD hh:mm", true);

                // 디렉토리인지 아닌지 확인
                if(ftp.GetIsDirectory(i)) {
                    // Directories get size 0; only files ask the server for their size by name.
                    ftpFile.add(new FTPFileStruct(fileName, true, false, 0, lastModDate));
                }
                else{
                    // 파일일 경우 사이즈 확인
                    int sizeInBytes = ftp.GetSizeByName(fileName);
                    ftpFile.add(new FTPFileStruct(fileName, false, false, sizeInBytes, lastModDate));
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            progressDialog.dismiss();
            // On a lost connection ConnectAsync runs again. Because ftpPath is kept, the reconnect
            // returns to the same directory. If connecting itself fails, the activity closes.
            if(connected == null){
                ftpPath.clear();
                ftpPath.addAll(shownFtpPath);
                adapterPath.notifyDataSetChanged();
                Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_open_dir), Toast.LENGTH_SHORT).show();
            }
            else if(connected){
                adapterFTP.setFiles(ftpFile);
                // A copy, so later pushes and pops on ftpPath leave the record of the shown
                // listing untouched.
                shownFtpPath = new ArrayList<>(ftpPath);
            }
            else{
                new ConnectAsync().execute();
            }
        }
    }


    /**
     * Unlocks the library, builds a fresh client with the progress callback, then connects and
     * logs in as two steps; onPostExecute either lists the remote directory or closes the
     * activity.
     */
    private class ConnectAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.wait_connect));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            CkGlobal glob = new CkGlobal();
            success = glob.UnlockBundle("YOUR_CHILKAT_UNLOCK_CODE");
            // A failed unlock logs the library's error text and is handled like a failed
            // connection.
            if (!success) { Log.d("oasis", glob.lastErrorText()); return false; }

            // Each reconnect replaces the previous client object, disconnected first.
            if (ftp != null) ftp.Disconnect();
            ftp = new CkFtp2();
            ftp_progress = new FtpProgress();
            ftp.put_EventCallbackObject(ftp_progress);
            ftp.put_AutoGetSizeForProgress(true);

            ftp.put_Hostname(serverAddr);
            // serverPort must be a decimal number, since Integer.valueOf throws
            // NumberFormatException otherwise.
            ftp.put_Port(Integer.valueOf(serverPort));
            ftp.put_Username(userID);
            ftp.put_Password(password);
            ftp.put_AuthSsl(false);
            // Only AuthTls is on, so the client connects in plain text and then upgrades the
            // control connection with AUTH TLS before login.
            ftp.put_AuthTls(true);
            ftp.put_Ssl(false);

            success = ftp.ConnectOnly();
            if (!success) { return false; }

            success = ftp.LoginAfterConnectOnly();
            if (!success) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            if(connected){
                progressDialog.dismiss();
                ftp.put_ListPattern("*");
                // The root is seeded only when ftpPath is empty, so a reconnect keeps the
                // directory the user was in.
                if(ftpPath.isEmpty()) ftpPath.add("/>");

                new NavigationAsync().execute();
            }
            else{
                progressDialog.dismiss();
                Toast.makeText(FTPWorkActivity.this, getString(R.string.failed_connect), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Receives callbacks from the client during transfers; PercentDone moves progressDown and
     * returns false so the transfer is not aborted.
     */
    public class FtpProgress extends CkFtp2Progress {
        public FtpProgress() {
            super();
        }

        @Override
        public void ProgressInfo(String name,String value) {
            Log.i(TAG,name + ": " + value);
        }

        @Override
        public boolean PercentDone(int percent) {
            progressDown.setProgress(percent);

            Log.i(TAG,"Percent Done: " + String.valueOf(percent));
            return false;
        }
    }

    /**
     * Adding a trailing separator before the prefix test keeps siblings out: base "/a/b" becomes
     * "/a/b/", so "/a/bc/x" fails while "/a/b/x" passes. Any IOException from resolving a path
     * counts as outside.
     */
    private boolean isInsideDir(String dir, File file){
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) base += File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Swaps each ">" for "/" and collapses doubled slashes: ["/>", "pub>"] joins to "//pub/" and
     * becomes "/pub/", and ["/sdcard>", "Download>"] gives "/sdcard/Download/".
     */
    private String getFullPath(ArrayList<String> pathList){
        String result = "";

        for (String s : pathList) result += s.replace(">", "/");

        return result.replace("//", "/");
    }

    /**
     * Clears first so an empty or unreadable directory shows an empty pane, then adds entries in
     * name order, directories with size "0" and files with a readable size.
     */
    private void showFiles(){
        String path = getFullPath(localPath);
        localFile.clear();
        ArrayList<File> files = mStorage.getFiles(path);
        if(files.size() > 0) {
            Collections.sort(files, OrderType.NAME.getComparator());
            for (File file : files) {
                if (file.isDirectory())
                    localFile.add(new LocalFileStruct(file, true, false, "0", file.lastModified()));
                else
                    localFile.add(new LocalFileStruct(file, false, false, mStorage.getReadableSize(file), file.lastModified()));
            }
        }
        adapterLocal.setFiles(localFile);
    }


    /**
     * Creates a folder in the directory now shown in either pane and appends it to the end of the
     * list without re-listing, so it sits out of name order until the next refresh.
     */
    private void createDir(){
        final EditText edittext = new EditText(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.input));
        alert.setMessage(getString(R.string.input_dir_name));
        alert.setView(edittext);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = edittext.getText().toString().trim();
                if(!newName.isEmpty()) {
                    if(isFTPDisplayed){
                        boolean isSucceeded = ftp.CreateRemoteDir(newName);
                        if(isSucceeded){
                            Toast.makeText(FTPWorkActivity.this, getString(R.string.succeess_create_dir), Toast.LENGTH_SHORT).show();

                            ftpFile.add(new FTPFileStruct(newName, true, false, 0));
                            adapterFTP.notifyItemInserted(ftpFile.size()-1);
                        }
                        else Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_create_dir), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        File file = new File(getFullPath(localPath) + "/" + newName);
                        // An existing local name is skipped with no message; mkdirs also creates
                        // any missing parents.
                        if (!file.exists()) {
                            boolean result =file.mkdirs();
                            if(result) {
                                Toast.makeText(FTPWorkActivity.this, getString(R.string.succeess_create_dir), Toast.LENGTH_SHORT).show();
                                MediaScannerConnection.scanFile(FTPWorkActivity.this, new String[] { file.toString() }, null, null);

                                localFile.add(new LocalFileStruct(file, true, false, "0"));
                                adapterLocal.notifyItemInserted(localFile.size()-1);
                            }
                            else Toast.makeText(FTPWorkActivity.this, getString(R.string.fail_create_dir), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        alert.show();
    }
}
