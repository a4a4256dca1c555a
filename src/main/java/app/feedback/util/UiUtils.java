/*
 * Shared UI setup for the feedback screens. It places a dialog at the bottom of the screen with a
 * bottom margin chosen from navigation mode and device type, and gives an activity's toolbar its
 * title, back arrow and side padding. It also tests for night mode and tablet builds, and shows a
 * custom toast near the bottom. Each method is static and acts only on the objects passed in, and
 * the toolbar helpers do nothing when the activity has no toolbar view.
 */
package app.feedback.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.jalnenor.userfeedback.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class UiUtils {
    /**
     * The view's layout params must be a non-null MarginLayoutParams, since they are cast and then
     * given the bottom margin.
     */
    public static void initDialog(Context context, AlertDialog dialog, View view) {
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        // Clearing the decor background and padding lets the dialog content reach the window
        // edges.
        decorView.setBackground(null);
        decorView.setPadding(0, 0, 0, 0);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);

        Log.d("TAG", "initDialog: view= " + view);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        Log.d("TAG", "initDialog: marginLayoutParams = " + marginLayoutParams);
        int bottomMargin = 0;
        // getIdentifier returns 0 when the platform has no such resource, which leaves gesture
        // mode off and the nav_height margin in use.
        int navModeId = context.getResources().getIdentifier("config_navBarInteractionMode", "integer", "android");
        boolean gestureEnabled = false;
        if (navModeId != 0) {
            int mode = context.getResources().getInteger(navModeId);
            // A mode value of 2 is taken as gesture navigation; any other value counts as button
            // navigation.
            gestureEnabled = mode == 2;
        }
        if (gestureEnabled) {
            bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.x8);
        } else {
            bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.nav_height);
        }

        //判断是否是平板
        boolean isTablet = false ;
        // Read directly here, while isTabletDevice reads the same property through reflection;
        // only the exact value "tablet" counts.
        String characteristics = android.os.SystemProperties.get("ro.build.characteristics", "default");
        if (TextUtils.equals("tablet", characteristics)){
            isTablet = true ;
        }

        //判断OS版本代码是否为2
        boolean isMatchedOs = false ;
        // An unset property reads as 0, which does not match.
        boolean osVersion =  android.os.SystemProperties.getInt("ro.blackview.os_version_code", 0) == 2;
        if (osVersion ){
            isMatchedOs = true;
        }

        //平板且OS版本匹配时使用另一个底部边距
        if (isTablet && isMatchedOs){
            // This overrides both earlier margins: a tablet with OS code 2 uses x25 whether
            // gestures are on or off.
            bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.x25);
        }

        marginLayoutParams.bottomMargin = bottomMargin;

        window.setWindowAnimations(R.style.panel_anim);
        // The WRAP_CONTENT width and height set on attrs above take effect through this call.
        window.setAttributes(attrs);
    }

    /**
     * A null title falls back to the activity's own title; a missing title view skips only the
     * title and padding setup.
     */
    public static void initToolbar(final Activity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                if (title != null) {
                    toolbarTitle.setText(title);
                } else {
                    toolbarTitle.setText(activity.getTitle());
                }

                // The title gets padding on its end side equal to the toolbar's start inset with a
                // navigation icon: on the right in left-to-right locales, on the left in
                // right-to-left ones.
                int contentInsetStart = toolbar.getContentInsetStartWithNavigation();
                Locale locale = Locale.getDefault();
                boolean isRTL = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
                if (isRTL) {
                    toolbarTitle.setPadding(contentInsetStart, 0, 0, 0);
                } else {
                    toolbarTitle.setPadding(0, 0, contentInsetStart, 0);
                }
            }
            activity.setActionBar(toolbar);
            // The back icon follows the application context's night mode, with a white arrow in
            // dark mode and a black one otherwise.
            boolean isDarkMode = isDarkMode(activity.getApplicationContext());
            if (isDarkMode) {
                toolbar.setNavigationIcon(R.drawable.navigationbar_icon_back_white);
            } else {
                toolbar.setNavigationIcon(R.drawable.navigationbar_icon_back_black);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow acts like the system back key.
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * Same setup as initToolbar, except that a null title is set as is, the toolbar's own title is
     * cleared so only the custom title view shows text, and the divider view is hidden.
     */
    public static void initTitleToolbar(final Activity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                toolbarTitle.setText(title);
                int contentInsetStart = toolbar.getContentInsetStartWithNavigation();
                Locale locale = Locale.getDefault();
                boolean isRTL = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
                if (isRTL) {
                    toolbarTitle.setPadding(contentInsetStart, 0, 0, 0);
                } else {
                    toolbarTitle.setPadding(0, 0, contentInsetStart, 0);
                }
            }
            activity.setActionBar(toolbar);
            boolean isDarkMode = isDarkMode(activity.getApplicationContext());
            if (isDarkMode) {
                toolbar.setNavigationIcon(R.drawable.navigationbar_icon_back_white);
            } else {
                toolbar.setNavigationIcon(R.drawable.navigationbar_icon_back_black);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            View divider = toolbar.findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    public static boolean isDarkMode(Context context) {
        // Keeps only the night bits of uiMode, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both give false.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
    public volatile static ExecutorService executor;


    //反射去获取是否是TAB设备
    public static boolean isTabletDevice() {
        String deviceType = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // The static get method is invoked with its class as receiver, which reflection
            // ignores for static methods; any reflection failure is printed and leads to a false
            // result.
            deviceType = (String)get.invoke(systemProperties, "ro.build.characteristics");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "tablet".equals(deviceType);
    }


    /**
     * Inflating with a null parent drops the root layout's own layout params; the text goes into
     * the view with id message.
     */
    public static void showToast(Context context, String title) {
        //加载Toast布局
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.addfeed_toast, null);
        //初始化布局控件
        TextView mTextView = toastRoot.findViewById(R.id.message);
        //为控件设置属性
        mTextView.setText(title);
        //Toast的初始化
        Toast toastStart = new Toast(context);
        //获取屏幕高度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // The offset is one seventh of the display height in pixels, rounded down, so on a
        // 2400-pixel-tall display the toast sits 342 pixels above the bottom.
        wm.getDefaultDisplay().getSize(outSize);
        //Toast的Y坐标是屏幕高度的1/7
        toastStart.setGravity(Gravity.BOTTOM,0,outSize.y / 7);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
    }


}
