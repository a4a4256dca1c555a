/*
 * Shows one level of a FeedbackModule tree passed as "moduleList", and finishes at once when that
 * list is null or empty. A tap opens ChooseAppActivity for app-list modules when feedbackType is
 * 0, returns the module when it is a leaf, or otherwise opens a further level through
 * FeedbackModuleUtils. onActivityResult passes any OK result back to this screen's caller and
 * finishes, so a module picked in ChooseAppActivity reaches the original requester.
 */
package com.jalnenor.userfeedback.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.feedback.util.FeedbackModuleUtils;
import app.feedback.util.UiUtils;

import com.jalnenor.userfeedback.R;
import com.jalnenor.userfeedback.bean.FeedbackModule;

import java.util.ArrayList;

public class ChooseModuleActivity extends BaseActivity implements
        android.widget.AdapterView.OnItemClickListener {

    public ArrayList<FeedbackModule> modules;
    public Context context;
    /**
     * Read from "moduleFeedbackType". It defaults to 0, which is the only value that lets app-list
     * modules open the app picker.
     */
    public int feedbackType = 0;
    // true 时标题为选择具体问题
    public boolean listProblem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        if (getIntent() != null) {
            feedbackType = getIntent().getIntExtra("moduleFeedbackType", 0);
            modules = getIntent().getParcelableArrayListExtra("moduleList");
            listProblem = getIntent().getBooleanExtra("moduleChildProblem", false);
            Log.d("devlog_ChooseModuleActivity", "parseIntent: mFeedbackType = " + feedbackType);
            Log.d("devlog_ChooseModuleActivity", "parseIntent: mModuleList = " + modules);
            Log.d("devlog_ChooseModuleActivity", "parseIntent: mIsListProblem = " + listProblem);
        }

        // Finishing before setContentView means no layout or adapter is built for an empty level.
        if (modules == null || modules.size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_choose_module);

        ListView listView = findViewById(R.id.choose_list);
        listView.setAdapter(new ModuleListAdapter());
        listView.setOnItemClickListener(this);

        UiUtils.initTitleToolbar(this, listProblem ?
                context.getString(R.string.choose_problem_title) :
                context.getString(R.string.choose_module_title));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result is forwarded as is. A cancelled child
        // leaves this level open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public class ModuleViewHolder {
        public TextView titleView;
    }

    public class ModuleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // modules is non-null here, because onCreate finishes before creating the adapter when
            // it is null or empty.
            return modules.size();
        }

        @Override
        public Object getItem(int position) {
            return modules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModuleViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.item_choose_module, null);
                holder = new ModuleViewHolder();
                holder.titleView = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ModuleViewHolder) convertView.getTag();
            }
            FeedbackModule item = modules.get(position);
            holder.titleView.setText(item.title);
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns ModuleListAdapter.getItem, so the cast matches the list
        // contents.
        FeedbackModule module = (FeedbackModule) parent.getItemAtPosition(position);
        Log.d("devlog_ChooseModuleActivity", "onItemClick: module  = " + module);
        // The branches are tested in order. An isListApp module with feedbackType 0 always opens
        // the app picker, even when children is null. With feedbackType 1, a module with children
        // that is not isListProblem falls through to the third branch and opens a deeper level.
        if (module.isListApp && feedbackType == 0) {
            ArrayList<FeedbackModule> appList = module.children;
            Intent intent = new Intent(this, ChooseAppActivity.class);
            intent.putParcelableArrayListExtra("moduleList", appList);
            // The request code 2020 is not compared in onActivityResult.
            startActivityForResult(intent, 2020);
        } else if (module.children == null || (module.isListProblem && feedbackType != 0)) {
            Intent intent = new Intent();
            intent.putExtra("resultModule", module);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            FeedbackModuleUtils.startChooseModuleActivity(this, module, feedbackType);
        }
    }
}
