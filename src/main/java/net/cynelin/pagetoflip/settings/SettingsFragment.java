/*
 * Builds its view in code: a vertical layout with two checkboxes. The tracking box starts from the
 * default shared preferences, and the push box from PageToFlip.isPushEnabled. The fragment listens
 * to both boxes and writes each change back at once, so the screen has no save step.
 */
package net.cynelin.pagetoflip.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.cynelin.pagetoflip.PageToFlip;
import net.cynelin.pagetoflip.R;

/**
 * Two switches: anonymous tracking (preference TRACKING_ENABLED) and push notifications.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mTracking, mPush;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        mTracking = new CheckBox(getActivity());
        mTracking.setText(R.string.settings_tracking);
        // Defaults to true, so tracking counts as on until the user unticks it.
        mTracking.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("TRACKING_ENABLED", true));
        mPush = new CheckBox(getActivity());
        mPush.setText(R.string.settings_push_phone);
        mPush.setChecked(PageToFlip.isPushEnabled());
        // The listener is attached only after both initial setChecked calls, so building the view
        // neither writes the preference nor toggles push.
        for (CheckBox box : new CheckBox[] {mTracking, mPush}) {
            box.setOnCheckedChangeListener(this);
            layout.addView(box);
        }
        return layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any button other than mTracking is taken as the push box, so a third checkbox added
        // above would toggle push.
        if (button == mTracking) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("TRACKING_ENABLED", isChecked).apply();
        } else if (isChecked) {
            PageToFlip.setPushEnabled(getActivity());
        } else {
            PageToFlip.setPushDisabled(getActivity());
        }
    }
}
