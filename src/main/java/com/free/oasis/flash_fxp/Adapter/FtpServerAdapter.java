/*
 * Lists saved FTP servers, each row showing a fixed FTP icon and the entry's ftpServerName. The
 * list is given once at construction and read on each bind, so whoever holds it must change it and
 * notify the adapter. Taps and long presses go to two separate optional listeners, and each
 * reports only the row position.
 */
package com.free.oasis.flash_fxp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.oasis.flash_fxp.FTPUserInfo;
import com.free.oasis.flash_fxp.R;

import java.util.ArrayList;

public class FtpServerAdapter extends RecyclerView.Adapter<FtpServerAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference and read directly by getItemCount and onBindViewHolder, so it has to be
     * non-null from construction on.
     */
    ArrayList<FTPUserInfo> lstFtpServer;
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongListener;

    public FtpServerAdapter(Context context, ArrayList<FTPUserInfo> lstFtpServer) {

        this.mListener = null;
        this.mLongListener = null;

        this.context = context;
        this.lstFtpServer = lstFtpServer;
    }

    @Override
    public FtpServerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_ftp_server, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FtpServerAdapter.ViewHolder viewHolder, final int position) {

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no tap listener set, a tap does nothing.
                if (FtpServerAdapter.this.mListener != null)
                    FtpServerAdapter.this.mListener.onItemClick(position);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The press is consumed even with no listener set. A consumed long press keeps
                // Android from also firing the tap handler.
                if (FtpServerAdapter.this.mLongListener != null) {
                    FtpServerAdapter.this.mLongListener.onItemLongClick(position);
                }

                return true;
            }
        });

        // Every row gets the same drawable; only the name changes.
        viewHolder.image.setImageResource(R.drawable.ftp);
        viewHolder.name.setText(lstFtpServer.get(position).ftpServerName);
    }

    @Override
    public int getItemCount() {
        return lstFtpServer.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;

        private ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_ftp);
            name = itemView.findViewById(R.id.tv_ftp_name);
        }
    }

    /**
     * Callbacks carry only the position; the receiver looks the entry up in the same list it gave
     * the constructor.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {

        void onItemLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.mListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {

        this.mLongListener = listener;
    }

}
