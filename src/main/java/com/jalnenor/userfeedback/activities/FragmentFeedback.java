/*
 * Shows the feedback screen: a toolbar with two title tabs, an overflow popup menu and a set of
 * module entries, each of which opens MainActivity for its module. initViews binds the layout with
 * ButterKnife, fills the toolbar from the host activity and colours the tabs from
 * AgreementManager.getFeedbackType. It must run before FrameLayoutHelper is built, because the
 * helper takes the bound mFrameLayout. OnClick is the one handler for all the clickable ids it
 * lists and switches on the view id. Module taps reuse the single intent field, overwrite its two
 * extras, start the activity and log an Analytics event, while the popup is kept in a field so a
 * repeat tap and onDestroy can dismiss it.
 */
package com.jalnenor.userfeedback.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import app.feedback.util.FeedbackModuleUtils;
import app.feedback.util.UiUtils;
import app.feedback.layout.FrameLayoutHelper;
import app.feedback.listener.AboutClickListener;
import app.feedback.listener.BackClickListener;
import app.feedback.listener.HistoryClickListener;
import app.statement.AgreementManager;
import app.tracking.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnenor.userfeedback.R;

public class FragmentFeedback extends Fragment {
    /**
     * Anchor the overflow popup drops below; it is also clickable and opens that popup.
     */
    @BindView(R.id.ll_overflow)
    public View mOverflowView;
    /**
     * Shares the bottom-layer module branch in OnClick with tv_module_system_bottom_layer, so
     * either view opens the same module.
     */
    @BindView(R.id.imbt_system_bottom_layer)
    public ImageButton imbt_system_bottom_layer;
    /**
     * Null until initViews binds it, which is why onCreateView builds FrameLayoutHelper only after
     * initViews.
     */
    @BindView(R.id.framelayout)
    public FrameLayout mFrameLayout;
    /**
     * Installed as the activity's action bar in initViews; the toolbar setup is skipped when this
     * is null.
     */
    @BindView(R.id.bv_toolbar)
    public Toolbar mBvToolbar;
    /**
     * The two title tabs always get opposite colours: one towPrimaryColor, the other
     * textColorCopyRight, set in initViews and swapped on click.
     */
    @BindView(R.id.bv_main_toolbar_title_feedback)
    public TextView bv_main_toolbar_title_feedback;
    @BindView(R.id.bv_main_toolbar_title_suggestion)
    public TextView bv_main_toolbar_title_suggestion;
    /**
     * Its text depends on the feedback type read in initViews.
     */
    @BindView(R.id.tv_module_select_tips)
    public TextView tv_module_select_tips;
    @BindView(R.id.tv_welcome)
    public TextView tv_welcome;
    /**
     * Holds only the latest popup. It is null until the first overflow tap, replaced on each later
     * tap and dismissed in onDestroy.
     */
    public PopupWindow popupWindow;
    /**
     * One intent aimed at MainActivity, made once per view creation and reused for every module
     * tap. putExtra replaces the same two keys each time, so a tap never carries the previous
     * module's values.
     */
    public Intent intent;
    public FrameLayoutHelper navigator;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.bv_fragment_feedback, container, false);

        // Binding must come first: mFrameLayout is still null before this call, and
        // FrameLayoutHelper needs it.
        initViews(v);
        intent = new Intent(getContext(), MainActivity.class);
        navigator = new FrameLayoutHelper(getContext(), mFrameLayout);

        getContext();
        if (navigator != null) {
            getActivity();
        }

        return v;
    }

    @OnClick({R.id.ll_overflow, R.id.bv_main_toolbar_title_feedback, R.id.bv_main_toolbar_title_suggestion,
            R.id.imbt_system_bottom_layer,
            R.id.tv_module_network, R.id.tv_module_network_other,
            R.id.tv_module_media, R.id.tv_module_media_other,
            R.id.tv_module_communication,
            R.id.tv_module_communication_other, R.id.tv_module_system_tool,
            R.id.tv_module_system_tool_other, R.id.tv_module_other_settings, R.id.tv_module_other_settings_other,
            R.id.tv_module_other_more,
            R.id.tv_module_other_more_other, R.id.tv_module_other_hardware,
            R.id.tv_module_other_hardware_other,
            R.id.tv_module_system_bottom_layer
    })
    public void OnClick(View view) {
        // The primary view and the _other view of each module share one case group, so either one
        // sends the same module extras.
        switch (view.getId()) {
            case R.id.ll_overflow:
                // Popup content is inflated without a parent, so its size comes only from the
                // WRAP_CONTENT values given to the PopupWindow constructor.
                View view_pop = LayoutInflater.from(getContext()).inflate(R.layout.bv_layout_popupwindow, null);
                TextView bv_popupwindow_option_history = view_pop.findViewById(R.id.bv_popupwindow_option_history);
                TextView bv_popupwindow_option_about = view_pop.findViewById(R.id.bv_popupwindow_option_about);
                bv_popupwindow_option_history.setOnClickListener(new HistoryClickListener(this));
                bv_popupwindow_option_about.setOnClickListener(new AboutClickListener(this));

                // Despite their names, these are offsets, not sizes. Negating the paddings shifts
                // the popup left and up from the anchor's bottom-left corner; for example, a 16px
                // padding gives an x offset of -16.
                int popWidth = -getResources().getDimensionPixelSize(R.dimen.actionButtonPadding);
                int popHeight = -getResources().getDimensionPixelSize(R.dimen.actionButtonPaddingBottom);
                // Dismissing the old popup first keeps only one popup open; otherwise each tap
                // would add another window.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // The last argument makes the popup focusable, so it takes key input while shown.
                popupWindow = new PopupWindow(view_pop,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(getContext().getDrawable(R.drawable.bv_round_view_primarydark_round_9dp));
                popupWindow.showAsDropDown(mOverflowView, popWidth, popHeight);
                break;
            // Gives the suggestion title towPrimaryColor and the feedback title
            // textColorCopyRight, then asks the host to show page 0. The cast requires the host to
            // be LauncherActivity and throws ClassCastException otherwise.
            case R.id.bv_main_toolbar_title_feedback:
                bv_main_toolbar_title_suggestion.setTextColor(getResources().getColor(R.color.towPrimaryColor));
                bv_main_toolbar_title_feedback.setTextColor(getResources().getColor(R.color.textColorCopyRight));
                ((LauncherActivity) getActivity()).showMainFragment(0);
                // Each branch logs one event with the package name, fixed code strings passed as
                // they stand, and the current time in milliseconds.
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "33", "33", System.currentTimeMillis());
                break;
            case R.id.bv_main_toolbar_title_suggestion:
                // Mirror of the branch above: the colours are swapped the other way and page 1 is
                // shown.
                bv_main_toolbar_title_feedback.setTextColor(getResources().getColor(R.color.towPrimaryColor));
                bv_main_toolbar_title_suggestion.setTextColor(getResources().getColor(R.color.textColorCopyRight));
                ((LauncherActivity) getActivity()).showMainFragment(1);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "42", "42", System.currentTimeMillis());
                break;
            case R.id.tv_module_network:
            case R.id.tv_module_network_other:
                // The first extra is the string resource id, an int and not the text. The second
                // is the ordinal of the ModuleType, so the receiver reads both as ints and depends
                // on the enum's declaration order.
                intent.putExtra("bv_currrent_module", R.string.bv_module_one);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_NETWORK.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "35", "35", System.currentTimeMillis());
                break;
            case R.id.tv_module_media:
            case R.id.tv_module_media_other:
                intent.putExtra("bv_currrent_module", R.string.bv_module_two);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_MEDIA.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "36", "36", System.currentTimeMillis());
                break;
            case R.id.tv_module_communication:
            case R.id.tv_module_communication_other:
                intent.putExtra("bv_currrent_module", R.string.bv_module_three);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_COMMUNICATION_SERVICE.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "38", "38", System.currentTimeMillis());
                break;
            case R.id.tv_module_system_tool:
            case R.id.tv_module_system_tool_other:
                intent.putExtra("bv_currrent_module", R.string.bv_module_eight);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_SYSTEM_TOOL.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "39", "39", System.currentTimeMillis());
                break;
            case R.id.tv_module_other_settings:
            case R.id.tv_module_other_settings_other:
                intent.putExtra("bv_currrent_module", R.string.bv_module_four);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_DESTOP_SETTINGS.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "40", "40", System.currentTimeMillis());
                break;
            case R.id.tv_module_other_hardware:
            case R.id.tv_module_other_hardware_other:
                intent.putExtra("bv_currrent_module", R.string.bv_module_five);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_SYSTEM_HARDWARE.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "37", "37", System.currentTimeMillis());
                break;
            // Both the image button and the text entry open the bottom-layer module.
            case R.id.imbt_system_bottom_layer:
            case R.id.tv_module_system_bottom_layer:
                intent.putExtra("bv_currrent_module", R.string.bv_module_six);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_SYSTEM_BOTTOM_LAYER.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "34", "34", System.currentTimeMillis());
                break;
            case R.id.tv_module_other_more:
            case R.id.tv_module_other_more_other:
                intent.putExtra("bv_currrent_module", R.string.bv_module_seven);
                intent.putExtra("bv_currrent_module_index", FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_SYSTEM_MORE.ordinal());
                this.startActivity(intent);
                Analytics.recordBehavior(getActivity().getPackageName(),
                        "33", "41", "41", System.currentTimeMillis());
                break;
        }
    }

    /**
     * Called from onCreateView, where the fragment is attached, so getActivity() is non-null here
     * and the toolbar code can use it directly.
     */
    public final void initViews(View v) {
        ButterKnife.bind(this, v);
        Log.d("FragmentFeedback", "initViews: " + getActivity());
        String brand = Build.BRAND;
        Log.d("FragmentFeedback", "initViews: " + brand);
        // The welcome text is replaced only when Build.BRAND equals one fixed value. The null
        // check runs first, so a missing view skips the comparison.
        if (null != tv_welcome && brand.equals("OSCAL")) {
            tv_welcome.setText(this.getString(R.string.bv_welcome_text));
        }
        //工具栏初始化
        Activity activity = getActivity();
        Log.d("FragmentFeedback", "initToolbar: bvToolbar : " + mBvToolbar);
        if (null != mBvToolbar) {
            // The title view is looked up inside the toolbar rather than in the fragment layout,
            // and shows the activity's title.
            TextView toolbar_title = mBvToolbar.findViewById(R.id.tv_module_title);
            if (null != toolbar_title) {
                toolbar_title.setText(activity.getTitle());
            }
            // setActionBar takes the platform android.widget.Toolbar, the type bound here, not the
            // AndroidX one.
            activity.setActionBar(mBvToolbar);
            // The navigation icon follows dark mode: a white arrow on dark, a black one otherwise.
            if (UiUtils.isDarkMode(getContext())) {
                mBvToolbar.setNavigationIcon(R.drawable.bv_ic_arrow_back_white_24dp_back);
            } else {
                mBvToolbar.setNavigationIcon(R.drawable.bv_ic_arrow_back_black_24dp_black);
            }
            // The back listener receives both the fragment and the activity captured above.
            mBvToolbar.setNavigationOnClickListener(new BackClickListener(this, activity));
        }
        // Type 1 gives the feedback title towPrimaryColor and shows the feedback tip. Any other
        // value, including 0, gives the suggestion title towPrimaryColor and shows the suggestion
        // tip.
        if (AgreementManager.getFeedbackType(getContext()) == 1) {
            bv_main_toolbar_title_feedback.setTextColor(getResources().getColor(R.color.towPrimaryColor));
            bv_main_toolbar_title_suggestion.setTextColor(getResources().getColor(R.color.textColorCopyRight));
            tv_module_select_tips.setText(getString(R.string.bv_module_select_tips_feedback));
        } else {
            bv_main_toolbar_title_suggestion.setTextColor(getResources().getColor(R.color.towPrimaryColor));
            bv_main_toolbar_title_feedback.setTextColor(getResources().getColor(R.color.textColorCopyRight));
            tv_module_select_tips.setText(getString(R.string.bv_module_select_tips_suggestion));
        }
    }
}
