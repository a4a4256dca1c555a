/*
 * Lists past feedback entries from the history table, newest first, with each row showing its
 * 1-based rank, title and time. onCreate sets up the toolbar and attaches the adapter to an empty
 * list, and shows a toast when launched with extraSubmit set to true. Each onResume starts
 * LoadHistoryTask. The task queries in the background, then on the main thread replaces items and
 * notifies the adapter, so the list refreshes every time the screen returns.
 */
package com.jalnenor.userfeedback.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.feedback.util.UiUtils;
import app.feedback.database.DatabaseManager;

import com.jalnenor.userfeedback.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryActivity extends BaseActivity {

    /**
     * The activity itself, used for inflation and formatting in the adapter and for creating
     * DatabaseManager in the background task.
     */
    public Context context;

    /**
     * Starts empty and is replaced, never changed in place, by onPostExecute on the main thread.
     * The adapter reads this field on each call, so it sees the new list after
     * notifyDataSetChanged.
     */
    public ArrayList<HistoryItem> items = new ArrayList<>();
    public HistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.bv_activity_history);

        UiUtils.initTitleToolbar(this, getString(R.string.bv_history_title));
        ((ListView) findViewById(R.id.bv_history_list)).setAdapter(adapter = new HistoryAdapter());

        // The toast appears only when the launching intent carries extraSubmit as true; a missing
        // extra defaults to false.
        if (getIntent() != null && getIntent().getBooleanExtra("extraSubmit", false)) {
            UiUtils.showToast(context, getString(R.string.bv_feedback_submit_done));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new LoadHistoryTask().execute();
    }

    /**
     * position is the 1-based rank as text, shown on the row's button. timestamp is read as epoch
     * milliseconds by new Date.
     */
    public class HistoryItem {
        public String position;
        public String title;
        public long timestamp;
    }

    public class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a fresh view is inflated and its child views cached in the tag
            // only when convertView is null.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.bv_list_item_history, null);
                viewHolder.deleteButton = convertView.findViewById(R.id.btn_delete);
                viewHolder.titleView = convertView.findViewById(R.id.title);
                viewHolder.timeView = convertView.findViewById(R.id.time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HistoryItem item = items.get(i);
            viewHolder.deleteButton.setText(item.position);
            viewHolder.titleView.setText(item.title);
            long time = item.timestamp;
            SimpleDateFormat sdf;
            // The pattern follows the system 24-hour setting. For example, 13:05 shows as 13:05,
            // or as PM 01:05 with KK, which runs 0 to 11, so 12:30 shows as PM 00:30.
            if (DateFormat.is24HourFormat(context)) {
                sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("yyyy/MM/dd a KK:mm", Locale.getDefault());
            }
            viewHolder.timeView.setText(sdf.format(new Date(time)));

            return convertView;
        }
    }

    public class ViewHolder {
        public Button deleteButton;
        public TextView titleView;
        public TextView timeView;
    }

    public class LoadHistoryTask extends AsyncTask<Void, Object, ArrayList<HistoryItem>> {
        @Override
        public ArrayList<HistoryItem> doInBackground(Void... params) {

            //加载数据
            ArrayList<HistoryItem> list = new ArrayList<>();
            // Creates the shared DatabaseManager on first use if no other code has done so yet.
            if (DatabaseManager.instance == null) {
                DatabaseManager.instance = new DatabaseManager(context);
            }
            // Ordered by time descending, so rank 1 is the newest entry.
            Cursor cursor = DatabaseManager.instance.database.query("history", null, null, null, null, null, "time desc");
            // moveToFirst returns false for an empty table, and the list then stays empty. Ranks
            // count up from 1 in cursor order.
            if (cursor != null && cursor.moveToFirst()) {
                int i = 1;
                do {
                    HistoryItem item = new HistoryItem();
                    item.position = String.valueOf(i);
                    i++;

                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.timestamp = cursor.getLong(cursor.getColumnIndex("time"));

                    list.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            return list;
        }

        @Override
        public void onPostExecute(ArrayList<HistoryItem> ans) {
            items = ans;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            cancel(true);
        }
    }

}
