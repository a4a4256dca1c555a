/*
 * Connects FragmentFeedback's view fields and its OnClick handler to views in an inflated layout,
 * and undoes that in unbind. The constructor finds each id with ButterKnife's
 * Utils.findRequiredView or findRequiredViewAsType, which throw if a view is missing or of the
 * wrong type. It stores the typed views into the target's fields and gives each clickable view a
 * DebouncingOnClickListener that forwards to target.OnClick. Every clickable view is also kept in
 * a field here, so unbind can later remove its listener. unbind may run only once: it nulls target
 * first, then clears the target's fields and all nineteen listeners.
 */
package com.jalnenor.userfeedback.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnenor.userfeedback.R;

public class FragmentFeedback_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    public FragmentFeedback target;

    /**
     * These view fields exist only so unbind can remove the listeners; nothing else reads them.
     */
    public View overflowView;

    public View bottomLayerButton;

    public View feedbackTitleView;

    public View suggestionTitleView;

    /**
     * This view and the ones after it have no field in the fragment and are bound for clicks only.
     */
    public View bottomLayerView;

    public View networkView;

    public View networkOtherView;

    public View mediaView;

    public View mediaOtherView;

    public View hardwareView;

    public View hardwareOtherView;

    public View communicationView;

    public View communicationOtherView;

    public View systemToolView;

    public View systemToolOtherView;

    public View otherSettingsView;

    public View otherSettingsOtherView;

    public View moreView;

    public View moreOtherView;

    /**
     * source is the root view searched for each id. The string arguments only name the field or
     * method in the exception message when a lookup fails.
     */
    public FragmentFeedback_ViewBinding(FragmentFeedback target, View source) {
        this.target = target;

        // view is reused for each lookup. Every listener passes the clicked view along, so OnClick
        // can switch on its id.
        View view;
        view = Utils.findRequiredView(source, R.id.ll_overflow, "field 'mOverflowView' and method 'OnClick'");
        target.mOverflowView = view;
        overflowView = view;
        // The debouncing listener ignores taps that arrive before its posted re-enable runs on the
        // main thread, so a quick double tap calls OnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imbt_system_bottom_layer, "field 'imbt_system_bottom_layer' and method 'OnClick'");
        // castView checks that the view is an ImageButton and names the field in the error if it
        // is not; the same pattern holds for the two title TextViews below.
        target.imbt_system_bottom_layer = Utils.castView(view, R.id.imbt_system_bottom_layer, "field 'imbt_system_bottom_layer'", ImageButton.class);
        bottomLayerButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // Views bound with findRequiredViewAsType get no click handler, so unbind only clears
        // their fields in the fragment.
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'mFrameLayout'", FrameLayout.class);
        target.mBvToolbar = Utils.findRequiredViewAsType(source, R.id.bv_toolbar, "field 'mBvToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.bv_main_toolbar_title_feedback, "field 'bv_main_toolbar_title_feedback' and method 'OnClick'");
        target.bv_main_toolbar_title_feedback = Utils.castView(view, R.id.bv_main_toolbar_title_feedback, "field 'bv_main_toolbar_title_feedback'", TextView.class);
        feedbackTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bv_main_toolbar_title_suggestion, "field 'bv_main_toolbar_title_suggestion' and method 'OnClick'");
        target.bv_main_toolbar_title_suggestion = Utils.castView(view, R.id.bv_main_toolbar_title_suggestion, "field 'bv_main_toolbar_title_suggestion'", TextView.class);
        suggestionTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        target.tv_module_select_tips = Utils.findRequiredViewAsType(source, R.id.tv_module_select_tips, "field 'tv_module_select_tips'", TextView.class);
        target.tv_welcome = Utils.findRequiredViewAsType(source, R.id.tv_welcome, "field 'tv_welcome'", TextView.class);
        // From here on the views are click-only: a local field of this binding is the only
        // reference kept to each one.
        view = Utils.findRequiredView(source, R.id.tv_module_system_bottom_layer, "method 'OnClick'");
        bottomLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_network, "method 'OnClick'");
        networkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_network_other, "method 'OnClick'");
        networkOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_media, "method 'OnClick'");
        mediaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_media_other, "method 'OnClick'");
        mediaOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_other_hardware, "method 'OnClick'");
        hardwareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_other_hardware_other, "method 'OnClick'");
        hardwareOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_communication, "method 'OnClick'");
        communicationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_communication_other, "method 'OnClick'");
        communicationOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_system_tool, "method 'OnClick'");
        systemToolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_system_tool_other, "method 'OnClick'");
        systemToolOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_other_settings, "method 'OnClick'");
        otherSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_other_settings_other, "method 'OnClick'");
        otherSettingsOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_other_more, "method 'OnClick'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_other_more_other, "method 'OnClick'");
        moreOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the rest of the method use the fragment after the field is cleared.
        // A second call finds null and throws IllegalStateException.
        FragmentFeedback target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields drops the fragment's references into the view tree once the views
        // are gone.
        target.mOverflowView = null;
        target.imbt_system_bottom_layer = null;
        target.mFrameLayout = null;
        target.mBvToolbar = null;
        target.bv_main_toolbar_title_feedback = null;
        target.bv_main_toolbar_title_suggestion = null;
        target.tv_module_select_tips = null;
        target.tv_welcome = null;

        // Each anonymous listener captured the constructor's target parameter, not this field, so
        // it still points at the fragment. Removing it breaks that reference from view to
        // fragment. These fields are non-null here because the constructor throws rather than
        // leave one unset.
        overflowView.setOnClickListener(null);
        overflowView = null;
        bottomLayerButton.setOnClickListener(null);
        bottomLayerButton = null;
        feedbackTitleView.setOnClickListener(null);
        feedbackTitleView = null;
        suggestionTitleView.setOnClickListener(null);
        suggestionTitleView = null;
        bottomLayerView.setOnClickListener(null);
        bottomLayerView = null;
        networkView.setOnClickListener(null);
        networkView = null;
        networkOtherView.setOnClickListener(null);
        networkOtherView = null;
        mediaView.setOnClickListener(null);
        mediaView = null;
        mediaOtherView.setOnClickListener(null);
        mediaOtherView = null;
        hardwareView.setOnClickListener(null);
        hardwareView = null;
        hardwareOtherView.setOnClickListener(null);
        hardwareOtherView = null;
        communicationView.setOnClickListener(null);
        communicationView = null;
        communicationOtherView.setOnClickListener(null);
        communicationOtherView = null;
        systemToolView.setOnClickListener(null);
        systemToolView = null;
        systemToolOtherView.setOnClickListener(null);
        systemToolOtherView = null;
        otherSettingsView.setOnClickListener(null);
        otherSettingsView = null;
        otherSettingsOtherView.setOnClickListener(null);
        otherSettingsOtherView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        moreOtherView.setOnClickListener(null);
        moreOtherView = null;
    }
}
