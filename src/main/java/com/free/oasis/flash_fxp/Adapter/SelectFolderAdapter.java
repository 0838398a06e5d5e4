/*
 * Lists File objects for a folder picker, where a null entry stands for the parent row and is
 * drawn as "..". Folders and the parent row show only an icon and name, while files add a readable
 * size from Storage. Every tap goes to one listener with that row's File, or null for the parent
 * row, and the caller handles the navigation.
 */
package com.free.oasis.flash_fxp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.oasis.flash_fxp.R;
import com.free.oasis.storage.Storage;

import java.io.File;
import java.util.ArrayList;

public class SelectFolderAdapter extends RecyclerView.Adapter<SelectFolderAdapter.ViewHolder> {

    private ArrayList<File> mFiles;
    private Context context;
    /**
     * Built once from the context and used only for the size text of files.
     */
    private Storage mStorage;
    private OnItemClickListener mListener;

    public SelectFolderAdapter(Context context) {
        this.context = context;

        mStorage = new Storage(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_dir, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final File file = mFiles.get(position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is passed as is, so a tap on the ".." row delivers null. The listener
                // is called without a null check, so it must be set before any row can be tapped.
                mListener.onItemClick(file);
            }
        });


        // A null entry marks the parent row.
        if (file == null) {
            viewHolder.mName.setText("..");
            viewHolder.mIcon.setImageResource(R.drawable.ic_folder_primary_24dp);
            // Each branch sets the info line's visibility again, because a recycled row may have
            // shown a file before.
            viewHolder.mInfo.setVisibility(View.GONE);
        } else {
            viewHolder.mName.setText(file.getName());

            if (file.isDirectory()) {
                viewHolder.mIcon.setImageResource(R.drawable.ic_folder_primary_24dp);
                viewHolder.mInfo.setVisibility(View.GONE);
            } else {
                viewHolder.mIcon.setImageResource(R.drawable.ic_file_primary_24dp);
                viewHolder.mInfo.setVisibility(View.VISIBLE);
                // getReadableSize formats the size of this file for display.
                viewHolder.mInfo.setText(mStorage.getReadableSize(file));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setFiles supplies a list.
        return mFiles != null ? mFiles.size() : 0;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setFiles(ArrayList<File> files) {
        this.mFiles = files;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mName;
        TextView mInfo;
        ImageView mIcon;

        private ViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.tv_name);
            mInfo = itemView.findViewById(R.id.tv_info);
            mIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(File clickedDir);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.mListener = listener;
    }
}
