/*
 * Settings tab with three switches, each backed by a boolean in the app's private preferences file
 * named by R.string.SHAREDPREF. The auto-start switch only saves its value, while the notification
 * and FPS switches also start their service with an open or close command on every change. Keys,
 * defaults and command extras are all wired through bindSwitch.
 */
package com.lantetec.gamebooster.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lantetec.gamebooster.R;
import com.lantetec.gamebooster.services.FPSService;
import com.lantetec.gamebooster.services.NotificationService;

public class SettingsFragment extends Fragment {
    /**
     * Assigned in onCreateView before any switch is bound; the change listeners read it later, so
     * binding must not happen before this assignment.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        prefs = requireContext().getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        bindSwitch(view.findViewById(R.id.switchAuto), R.string.auto_key, true, null, null);
        bindSwitch(view.findViewById(R.id.switchNotif), R.string.notif_key, true, NotificationService.class, "COMMAND");
        bindSwitch(view.findViewById(R.id.switchFps), R.string.fps_key, false, FPSService.class, "FPS_COMMAND");
        return view;
    }

    /** A change is saved and sent at once to the service, if any: extra name + "_OPEN" or "_CLOSE". */
    private void bindSwitch(Switch settingSwitch, final int key, boolean defaultValue, final Class<?> service, final String command) {
        // The saved value is applied before the listener is attached, so showing the screen sends
        // no command.
        settingSwitch.setChecked(prefs.getBoolean(getString(key), defaultValue));
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(getString(key), isChecked).apply();
                if (service != null) {
                    // Example: turning the FPS switch on puts FPS_COMMAND_OPEN in the FPS_COMMAND
                    // extra, the exact string FPSService compares against.
                    requireContext().startService(new Intent(getContext(), service).putExtra(command, command + (isChecked ? "_OPEN" : "_CLOSE")));
                }
            }
        });
    }
}
