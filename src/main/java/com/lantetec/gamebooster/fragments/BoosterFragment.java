/*
 * Inflates the boost tab and makes its boost-now button open BoosterActivity with a plain intent
 * carrying no extras, unlike the games list, which adds PACKAGE, and the notification, which sets
 * FROM_NOTIFICATION.
 */
package com.lantetec.gamebooster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lantetec.gamebooster.BoosterActivity;
import com.lantetec.gamebooster.R;

public class BoosterFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_booster, container, false);
        view.findViewById(R.id.btnBoostNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BoosterActivity.class));
            }
        });
        return view;
    }
}
