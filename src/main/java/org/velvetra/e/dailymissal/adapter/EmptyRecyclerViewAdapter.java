/*
 * Fills a RecyclerView with exactly one row, used in place of the calendar list when there is
 * nothing to list. The row shows a message that can be swapped later, and its button calls the
 * listener's openOfflineReadings. The listener is the interaction interface that CalendarFragment
 * declares and HomeActivity implements, so the button ends up opening Today.
 */
package org.velvetra.e.dailymissal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.velvetra.e.dailymissal.CalendarFragment;
import org.velvetra.e.dailymissal.R;

/**
 * One placeholder row: a message and a button that opens the offline readings.
 */
public class EmptyRecyclerViewAdapter extends RecyclerView.Adapter<EmptyRecyclerViewAdapter.MyViewHolder> {

    private String message;
    /**
     * May be null, and then the button does nothing.
     */
    private final CalendarFragment.OnListFragmentInteractionListener mListener;

    public EmptyRecyclerViewAdapter(String message, CalendarFragment.OnListFragmentInteractionListener listener) {
        this.message = message;
        mListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
        // Rebinds the single row, so the new text shows without a new adapter.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_empty, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.mMessageView.setText(message);
        // Set again on every bind; mListener is checked when the click happens.
        holder.mOfflineReadings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.openOfflineReadings();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the message, even a null one.
        return 1;
    }

    /**
     * Looks up the message text and the offline button once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView mMessageView;
        public final Button mOfflineReadings;

        public MyViewHolder(View v) {
            super(v);
            mMessageView = v.findViewById(R.id.empty_message);
            mOfflineReadings = v.findViewById(R.id.btn_offline_readings);
        }
    }
}
