/*
 * Shows a month calendar above a list of calendar entries fetched over Retrofit. onCreateView
 * builds two adapters and the list, starts with the placeholder adapter, wires the date and month
 * listeners, then asks for today's entry. Every fetch goes through populateCalendar, which checks
 * connectivity first and fills the shared calendarModelList through one of the two updateData
 * overloads, switching the RecyclerView between the real adapter and the placeholder. The latest
 * requests are kept in singleDateCall and listCall so onPause can cancel them. The host activity
 * must implement OnListFragmentInteractionListener, which onAttach enforces.
 */
package org.velvetra.e.dailymissal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.samsistemas.calendarview.widget.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.velvetra.e.dailymissal.adapter.CalendarRecyclerViewAdapter;
import org.velvetra.e.dailymissal.adapter.EmptyRecyclerViewAdapter;
import org.velvetra.e.dailymissal.calendarAPI.ApiClient;
import org.velvetra.e.dailymissal.calendarAPI.ApiInterface;
import org.velvetra.e.dailymissal.model.Calendar_Model;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Request codes passed to populateCalendar; each one selects one API endpoint and its
     * callback.
     */
    private static final int FETCH_TODAY = 1;
    private static final int FETCH_MONTH = 2;
    private static final int FETCH_DAY = 3;
    /**
     * Both start at the current time; the calendar listeners overwrite them before calling
     * populateCalendar, which reads them when building the request.
     */
    Date selectedDay = new Date(System.currentTimeMillis());
    Date selectedMonth = new Date(System.currentTimeMillis());
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps reading the same instance after notifyDataSetChanged.
     */
    List<Calendar_Model> calendarModelList;
    CalendarRecyclerViewAdapter mAdapter;
    EmptyRecyclerViewAdapter mEmptyAdapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Each new fetch overwrites these fields, so onPause cancels only the most recent call of each
     * kind.
     */
    Call<List<Calendar_Model>> listCall;
    Call<Calendar_Model> singleDateCall;
    /**
     * Stays 1 when the fragment was created without an arguments bundle.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    /**
     * Stores the column count in the arguments bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static CalendarFragment newInstance(int columnCount) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        CalendarView calendarView = view.findViewById(R.id.calendar_view);

        progressBar = view.findViewById(R.id.progressBar);

        calendarModelList = new ArrayList<>();

        // onAttach runs before onCreateView, so mListener already holds the host activity when
        // both adapters are built.
        mAdapter = new CalendarRecyclerViewAdapter(calendarModelList, mListener, getActivity());
        mEmptyAdapter = new EmptyRecyclerViewAdapter("Loading...", mListener);

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The placeholder shows "Loading..." until the first response or error replaces it.
        recyclerView.setAdapter(mEmptyAdapter);

        // Weeks start on Monday.
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setIsOverflowDateVisible(true);
        calendarView.setCurrentDay(new Date(System.currentTimeMillis()));
        calendarView.setBackButtonColor(R.color.white);
        calendarView.setNextButtonColor(R.color.white);

        calendarView.refreshCalendar(Calendar.getInstance(Locale.getDefault()));

        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull Date selectedDate) {

                selectedDay = selectedDate;
                populateCalendar(FETCH_DAY);

            }
        });

        calendarView.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onMonthChanged(@NonNull Date monthDate) {
                selectedMonth = monthDate;
                populateCalendar(FETCH_MONTH);
            }
        });

        // Runs on every view creation, so returning to this fragment fetches today's entry again.
        populateCalendar(FETCH_TODAY);

        return view;
    }

    /**
     * Does nothing when offline, because internetConnected has already shown the no-internet
     * placeholder. Otherwise it shows the progress bar and enqueues one asynchronous request
     * chosen by requestCode; every callback hides the bar again.
     */
    private void populateCalendar(int requestCode) {

        if (internetConnected()) {

            Calendar cal = Calendar.getInstance();

            progressBar.setVisibility(View.VISIBLE);
            // A new service proxy is created from the shared client for each fetch.
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            switch (requestCode) {
                case FETCH_TODAY:
                    singleDateCall = apiService.fetchCalendarToday();
                    singleDateCall.enqueue(new Callback<Calendar_Model>() {

                        @Override
                        public void onResponse(Call<Calendar_Model> call, Response<Calendar_Model> response) {

                            progressBar.setVisibility(View.INVISIBLE);

                            // Retrofit gives a null body for an unsuccessful HTTP status, and
                            // updateData then shows the error placeholder.
                            updateData(response.body());

                        }

                        @Override
                        public void onFailure(Call<Calendar_Model> call, Throwable t) {
                            // A cancelled or late failure can arrive after the fragment is
                            // detached, when getString would throw, so the callback returns first.
                            if (!isAdded())
                                return;
                            progressBar.setVisibility(View.INVISIBLE);
                            mEmptyAdapter.setMessage(getString(R.string.calendar_error));
                            recyclerView.setAdapter(mEmptyAdapter);
                        }
                    });
                    break;
                case FETCH_MONTH:
                    cal.setTime(selectedMonth);
                    String mYear = String.valueOf(cal.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 2 sends "3".
                    // Neither part is zero-padded.
                    String mMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
                    listCall = apiService.fetchCalendarMonth(mYear, mMonth);

                    listCall.enqueue(new Callback<List<Calendar_Model>>() {
                        @Override
                        public void onResponse(Call<List<Calendar_Model>> call, Response<List<Calendar_Model>> response) {

                            progressBar.setVisibility(View.INVISIBLE);

                            // The response is also handed to updateData(List), which clears and
                            // refills the list again and picks the adapter, so the list ends up
                            // holding the response exactly once.
                            if(calendarModelList.size() > 0)
                                calendarModelList.clear();

                            if (response.body() != null)
                                calendarModelList.addAll(response.body());
                            mAdapter.notifyDataSetChanged();

                            // Overload resolution picks updateData(List) because the body is typed
                            // as a list.
                            updateData(response.body());

                        }

                        @Override
                        public void onFailure(Call<List<Calendar_Model>> call, Throwable t) {
                            if (!isAdded())
                                return;
                            progressBar.setVisibility(View.INVISIBLE);
                            // A failed month fetch only shows a toast; the list keeps whatever it
                            // showed before.
                            Toast.makeText(getContext(), "Something went wrong. Please try again later", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    break;
                case FETCH_DAY:
                    cal.setTime(selectedDay);
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    String month = String.valueOf(cal.get(Calendar.MONTH)+1);
                    // DAY_OF_MONTH starts at 1 and is sent unpadded, so the fifth day sends "5".
                    String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                    singleDateCall = apiService.fetchCalendarDay(year, month, day);
                    singleDateCall.enqueue(new Callback<Calendar_Model>() {
                        @Override
                        public void onResponse(Call<Calendar_Model> call, Response<Calendar_Model> response) {

                            progressBar.setVisibility(View.INVISIBLE);
                            updateData(response.body());
                        }

                        @Override
                        public void onFailure(Call<Calendar_Model> call, Throwable t) {
                            if (!isAdded())
                                return;
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getContext(), "Something went wrong. Please try again later", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                    break;
            }

        }
    }

    /**
     * A null or empty list shows the calendar error in the placeholder. Otherwise mAdapter is
     * attached and the shared list's contents are replaced.
     */
    public void updateData(List<Calendar_Model> list) {

        if(list == null || list.size() == 0) {

            mEmptyAdapter.setMessage(getString(R.string.calendar_error));
            recyclerView.setAdapter(mEmptyAdapter);

        } else {

            recyclerView.setAdapter(mAdapter);
            if (calendarModelList.size() > 0)
                calendarModelList.clear();

            calendarModelList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Single-entry variant used by the today and day fetches; on success the list holds exactly
     * one item.
     */
    public void updateData(Calendar_Model cal) {

        if (cal == null){
            mEmptyAdapter.setMessage(getString(R.string.calendar_error));
            recyclerView.setAdapter(mEmptyAdapter);

        } else {
            recyclerView.setAdapter(mAdapter);
            calendarModelList.clear();
            calendarModelList.add(cal);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException naming the context.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity it was detached from.
        mListener = null;
    }

    /**
     * Returns false with no side effects when the fragment has no activity. When there is no
     * connected network it also shows a toast and the no-internet placeholder, so callers only
     * need to act on true. getActiveNetworkInfo returns null when there is no default network.
     */
    public boolean internetConnected(){
        boolean connected = false;
        if(getActivity() != null) {
            ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()){
                connected = true;
            } else {
                Toast.makeText(getContext(),"Please check your Internet connection",Toast.LENGTH_LONG).show();
                mEmptyAdapter.setMessage(getString(R.string.no_internet));
                recyclerView.setAdapter(mEmptyAdapter);
            }
        }
        return connected;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Retrofit reports a cancelled call through onFailure. So pausing during a fetch shows the
        // error placeholder (today fetch) or a toast (day fetch), unless the fragment has been
        // detached by then.
        if (singleDateCall != null){
            singleDateCall.cancel();
        }

        if (listCall != null) {
            listCall.cancel();
        }

        Log.e("CalendarFrag: ", "Fragment has been paused");
    }

    /**
     * Implemented by the host activity. The fragment only passes it to the adapters and never
     * calls its methods itself.
     */
    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(Calendar_Model item);

        void openFeastReading(String date);
        void openOfflineReadings();
    }
}
