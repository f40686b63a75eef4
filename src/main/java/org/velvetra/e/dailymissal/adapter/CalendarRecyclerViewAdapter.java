/*
 * Binds each Calendar_Model day to a list row showing the date, the capitalised season and the
 * titles of its celebrations, one per line. A feast-reading row is shown only when CalendarToFile
 * returns a non-empty URL for that day. Taps on the date or the celebration text pass the day's
 * model to the listener, and a tap on the feast row passes the URL. When the listener is null,
 * taps do nothing.
 */
package org.velvetra.e.dailymissal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.velvetra.e.dailymissal.CalendarFragment;
import org.velvetra.e.dailymissal.R;
import org.velvetra.e.dailymissal.model.Calendar_Model;
import org.velvetra.e.dailymissal.model.Celebration;
import org.velvetra.e.dailymissal.utils.CalendarToFile;

/**
 * {@link RecyclerView.Adapter} that can display a {Calendar_Model}.
 */
public class CalendarRecyclerViewAdapter extends RecyclerView.Adapter<CalendarRecyclerViewAdapter.MyViewHolder> {

    private List<Calendar_Model> calendarModelList;
    private final CalendarFragment.OnListFragmentInteractionListener mListener;
    Context context;
    CalendarToFile cf = new CalendarToFile();

    public CalendarRecyclerViewAdapter(List<Calendar_Model> items, CalendarFragment.OnListFragmentInteractionListener listener, Context context) {
        calendarModelList = items;
        mListener = listener;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_calendar_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The feast URL is computed again on every bind through a fresh CalendarToFile built from
        // this day.
        final Calendar_Model cal = calendarModelList.get(position);
        String date = cal.getWeekday() + " " + cal.getDate();
        int cels = cal.getCelebrations().size();
        String title = "";
        StringBuilder builder = new StringBuilder();

        CalendarToFile toFile = new CalendarToFile(cal);
        final String feastURL = toFile.getFeastURL(cal);

        Log.e("Feast: ", feastURL);

        // Capitalises only the first character, e.g. "tuesday 12" becomes "Tuesday 12".
        if (date.length() > 1) {
            String new_date = date.substring(0, 1).toUpperCase() + date.substring(1);
            holder.mDateView.setText(new_date);
        } else {
            holder.mDateView.setText(date);
        }
        String s = cal.getSeason();
        // Expects a non-empty season; an empty one makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        String season = s.substring(0, 1).toUpperCase() + s.substring(1);
        holder.mSeasonView.setText(season);

        // Skips blank titles and adds a newline after each kept one, e.g. titles "a", " ", "b"
        // give "a\nb\n".
        for (int i = 0; i < cels; ++i) {
            Celebration cel = cal.getCelebrations().get(i);
            if (!cel.getTitle().trim().equals("")) {
                title = cel.getTitle() + "\n";
                builder.append(title);
            }
        }
        // Only the first letter of the whole block is capitalised, not the first letter of later
        // lines.
        if (!builder.toString().trim().equals("")) {

            String tl = builder.toString();
            title = tl.substring(0, 1).toUpperCase() + tl.substring(1);
            holder.mContentView.setText(title);
        } else {
            holder.mContentView.setText("No Celebration Today");
        }

        // Click listeners are set again on each bind because recycled holders would otherwise keep
        // a previous day's model.
        holder.mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(cal);
                }
            }
        });

        holder.mDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(cal);
                }
            }
        });
        Log.e("Feast: ", feastURL);
        // Visibility is set in both branches because a recycled row may still carry the previous
        // day's state; GONE also frees the row's space.
        if (!feastURL.equals("")) {
            holder.mFeastReading.setVisibility(View.VISIBLE);
            holder.mFeastReading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.openFeastReading(feastURL);
                    }
                }
            });
        } else {
            holder.mFeastReading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return calendarModelList.size();
    }

    /**
     * Looks up the row's child views once per inflated row so later binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDateView;
        public final TextView mSeasonView;
        public final LinearLayout mFeastReading;
        public final TextView mContentView;

        public MyViewHolder(View v) {
            super(v);
            mView = v;
            mContentView = v.findViewById(R.id.content);
            mDateView = v.findViewById(R.id.calendar_date_list_item);
            mSeasonView = v.findViewById(R.id.calendar_season_list_item);
            mFeastReading = v.findViewById(R.id.ll_feastReading);
        }
    }
}
