/*
 * Shows a list of path strings, one text row each, and reports taps by position. setPath replaces
 * the list and redraws it, and the count stays zero until then.
 */
package com.free.oasis.flash_fxp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.oasis.flash_fxp.R;

import java.util.ArrayList;

public class SelectPathAdapter extends RecyclerView.Adapter<SelectPathAdapter.ViewHolder> {

    private OnItemClickListener mListener;
    private Context context;
    private ArrayList<String> mPath;

    public SelectPathAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_path, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a check, so it must be set before the first tap.
                // The position is the one captured at bind time.
                mListener.onItemClick(position);
            }
        });

        holder.path.setText(mPath.get(position));
    }

    @Override
    public int getItemCount() {
        return mPath != null ? mPath.size() : 0;
    }

    public void setPath(ArrayList<String> path) {
        this.mPath = path;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView path;

        private ViewHolder(View itemView) {
            super(itemView);

            path = itemView.findViewById(R.id.tv_path);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.mListener = listener;
    }

}
