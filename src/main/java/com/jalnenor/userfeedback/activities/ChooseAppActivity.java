/*
 * Lets the user pick an app from the FeedbackModule list passed as "moduleList" and returns the
 * chosen module as "resultModule". onCreate attaches an adapter over the empty apps list and
 * starts AppLoadTask. The task resolves each module's package to an icon and label off the main
 * thread and drops packages that cannot be resolved. onPostExecute swaps in the result and
 * refreshes the adapter. getView scales each icon onto a background shape.
 */
package com.jalnenor.userfeedback.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.feedback.util.UiUtils;

import com.jalnenor.userfeedback.R;
import com.jalnenor.userfeedback.bean.FeedbackModule;

import java.util.ArrayList;

public class ChooseAppActivity extends BaseActivity implements
        android.widget.AdapterView.OnItemClickListener {

    /**
     * The list is replaced whole by AppLoadTask, never mutated, so the list stays empty until
     * loading finishes.
     */
    public ArrayList<AppItem> apps = new ArrayList<AppItem>();
    public ArrayList<FeedbackModule> mFeedbackModules;
    public AppListAdapter appAdapter;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_choose_list);
        UiUtils.initTitleToolbar(this, getString(R.string.choose_app_title));

        ListView listView = findViewById(R.id.choose_list);
        appAdapter = new AppListAdapter();
        listView.setAdapter(appAdapter);

        listView.setOnItemClickListener(this);

        if (getIntent() != null) {
            mFeedbackModules = getIntent().getParcelableArrayListExtra("moduleList");
        }

        new AppLoadTask().execute();
    }

    /**
     * One resolved row. module keeps the source FeedbackModule so a tap can return it unchanged.
     */
    public class AppItem {
        public Drawable icon;
        public String label;
        public String packageName;
        public FeedbackModule module;
    }

    /**
     * Cached in each row view's tag so findViewById runs only when a row is first inflated.
     */
    public class AppViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView packageView;
    }

    public class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            AppViewHolder holder;
            // A recycled row view keeps its holder and only has its contents rebound.
            if (convertView == null) {
                holder = new AppViewHolder();
                view = View.inflate(context, R.layout.item_choose_app, null);
                holder.iconView = view.findViewById(R.id.app_icon);
                holder.titleView = view.findViewById(R.id.title);
                holder.packageView = view.findViewById(R.id.app_package);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AppViewHolder) view.getTag();
            }
            AppItem item = apps.get(position);
            ImageView iconView = holder.iconView;
            Context context = ChooseAppActivity.this.context;
            Drawable icon = item.icon;
            Paint paint = new Paint();
            // The background is decoded on every bind and copied as a mutable ARGB_8888 bitmap.
            // Its height sets the target icon size.
            Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_bg);
            baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            int side = baseBitmap.getHeight();
            // Draws the drawable at its intrinsic size. It uses ARGB_8888 when the drawable has
            // any transparency and RGB_565 when it is opaque.
            Bitmap iconBitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight(),
                    icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(iconBitmap);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            icon.draw(canvas);
            Matrix matrix = new Matrix();
            // The icon is scaled by the same factor in both directions, so its aspect ratio is
            // kept. For example, a 144-pixel-tall background and a 192×192 icon give a scale of
            // 0.75 and a 144×144 icon.
            float scale = side / (float) iconBitmap.getHeight();
            matrix.preScale(scale, scale);
            iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, false);
            Bitmap newBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(newBitmap);
            canvas.drawBitmap(baseBitmap, 0, 0, paint);
            // With SRC_IN the icon's pixels are kept only where the background has alpha, which
            // clips the icon to the background's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Centring offsets: a 160-wide background and a 144-wide icon give 8 on each side. An
            // icon larger than the background gives a negative offset.
            float margin1 = (newBitmap.getWidth() - iconBitmap.getWidth()) / 2f;
            float margin2 = (newBitmap.getHeight() - iconBitmap.getHeight()) / 2f;
            canvas.drawBitmap(iconBitmap, margin1, margin2, paint); // 缩放后的图标居中绘制
            // The xfermode is cleared once the masked draw is done.
            paint.setXfermode(null);
            baseBitmap.recycle();
            iconView.setImageBitmap(newBitmap);
            holder.titleView.setText(item.label);
            holder.packageView.setText(item.packageName);
            return view;
        }

    }

    public class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {
        @Override
        public ArrayList<AppItem> doInBackground(Void... v) {
            ArrayList<AppItem> apps = new ArrayList<AppItem>();
            // A null or empty module list yields an empty result, so the list stays blank.
            if (mFeedbackModules != null && mFeedbackModules.size() != 0) {
                PackageManager pm = context.getPackageManager();
                for (FeedbackModule module : mFeedbackModules) {
                    try {
                        // A package that is not installed throws here. The catch skips that
                        // module, so rows are only made for resolvable apps.
                        ApplicationInfo info = pm.getApplicationInfo(module.pkgName, 0);
                        AppItem item = new AppItem();
                        item.icon = pm.getApplicationIcon(module.pkgName);
                        item.label = info.loadLabel(pm).toString();
                        item.packageName = module.pkgName;
                        item.module = module;
                        apps.add(item);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
            return apps;
        }

        @Override
        public void onPostExecute(ArrayList<AppItem> apps) {
            // Runs on the main thread, so the list swap and notifyDataSetChanged cannot race with
            // getView.
            ChooseAppActivity.this.apps = apps;
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
            cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row keeps its own module, so skipped modules don't shift the positions.
        if (mFeedbackModules != null) {
            FeedbackModule item = apps.get(position).module;
            // The result carries only the chosen module, under "resultModule".
            Intent intent = new Intent();
            intent.putExtra("resultModule", item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
