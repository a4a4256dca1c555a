/*
 * Shows a list of channel names and returns the index of the tapped row as "extraChannel". The
 * names come from the channel_list string array, or from channel_alt_titles when Build.BRAND
 * matches one specific value.
 */
package com.jalnenor.userfeedback.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.feedback.util.UiUtils;

import com.jalnenor.userfeedback.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseChannelActivity extends BaseActivity implements
        android.widget.AdapterView.OnItemClickListener {

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_choose_list);
        UiUtils.initTitleToolbar(this, getString(R.string.choose_channel_title));

        ListView listView = findViewById(R.id.choose_list);

        ArrayList<HashMap<String, Object>> moduleList = new ArrayList<HashMap<String, Object>>();

        String[] channelArray = this.getResources().getStringArray(R.array.channel_list);
       //OSCAL 品牌使用单独的渠道列表
        if(Build.BRAND.equals("OSCAL")){
          channelArray =  this.getResources().getStringArray(R.array.channel_alt_titles);
       }
        // Each name is wrapped in a map under "item_title", which the SimpleAdapter binds to
        // R.id.title in each row.
        for (String str : channelArray) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_title", str);
            moduleList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, moduleList,
                R.layout.item_choose_module, new String[]{"item_title"},
                new int[]{R.id.title});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Only the position is returned, so its meaning depends on the order of whichever array
        // this device displayed.
        intent.putExtra("extraChannel", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
