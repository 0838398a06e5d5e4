/*
 * Shows remote FTP entries from FTPFileStruct objects in a RecyclerView, one row each, with a
 * folder or file icon, the modify date and, for files only, a readable size. setFiles hands over
 * the list and redraws every row. Each bind sends row taps and long presses to one optional
 * listener. It also ties the row checkbox to the entry's isSelected flag, so the caller reads
 * selections back from the list it passed in.
 */
package com.free.oasis.flash_fxp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.oasis.flash_fxp.FTPFileStruct;
import com.free.oasis.flash_fxp.R;
import com.free.oasis.storage.helpers.SizeUnit;

import java.util.ArrayList;

public class FTPStorageAdapter extends RecyclerView.Adapter<FTPStorageAdapter.ViewHolder> {

    /**
     * Kept by reference. The checkbox listener writes isSelected straight into these same entries.
     */
    private ArrayList<FTPFileStruct> mFiles;
    private Context context;
    /**
     * Optional: while it is null, taps do nothing and long presses are swallowed.
     */
    private OnItemClickListener mListener;

    public FTPStorageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FTPStorageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_select_dir, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FTPStorageAdapter.ViewHolder viewHolder, final int position) {
        // Made final so the listeners below report the position and entry that were bound here.
        final FTPFileStruct file = mFiles.get(position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FTPStorageAdapter.this.mListener != null)
                    FTPStorageAdapter.this.mListener.onItemClick(position, file.fileName);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                if (FTPStorageAdapter.this.mListener != null) {

                    // The parent entry ".." and plain files are not passed on, and returning false
                    // leaves the press unconsumed. With no listener set, the press is consumed and
                    // nothing else happens.
                    if (file.fileName.equals("..") || !file.isDirectory)
                        return false;

                    FTPStorageAdapter.this.mListener.onItemLongClick(position, file.fileName);
                }

                return true;
            }
        });

        viewHolder.mName.setText(file.fileName);

        // A recycled row still holds the listener of the file it showed before: it goes first, so
        // setChecked below leaves that file's selection alone.
        viewHolder.mSelect.setOnCheckedChangeListener(null);
        // Folders show only the date. Their checkbox is INVISIBLE rather than GONE, so it still
        // takes up its space in the row.
        if (file.isDirectory) {
            viewHolder.mIcon.setImageResource(R.drawable.ic_folder_primary_24dp);
            viewHolder.mInfo.setText(file.modifyDate);
            viewHolder.mSelect.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mIcon.setImageResource(R.drawable.ic_file_primary_24dp);
            viewHolder.mInfo.setText(SizeUnit.readableSizeUnit(file.fileSize).toString() + " | " + file.modifyDate);
            viewHolder.mSelect.setVisibility(View.VISIBLE);
            viewHolder.mSelect.setChecked(file.isSelected);
        }

        // Attached only after setChecked, so this writes back the user's own taps and not values
        // set during binding.
        viewHolder.mSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                file.isSelected = b;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setFiles supplies a list, so the view can be shown before any data arrives.
        return mFiles != null ? mFiles.size() : 0;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setFiles(ArrayList<FTPFileStruct> files) {
        this.mFiles = files;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mName;
        TextView mInfo;
        ImageView mIcon;
        CheckBox mSelect;

        private ViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.tv_file_name);
            mInfo = itemView.findViewById(R.id.tv_file_info);
            mIcon = itemView.findViewById(R.id.iv_icon);
            mSelect = itemView.findViewById(R.id.cb_select);
        }
    }

    /**
     * A tap reports any entry's name, including files and "..". A long press reports only folders
     * other than "..".
     */
    public interface OnItemClickListener {

        void onItemClick(int position, String dirName);

        void onItemLongClick(int position, String dirName);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.mListener = listener;
    }

}
