/*
 * Builds the games tab: it scans installed applications, keeps those whose declared category is
 * game, and lists their labels; tapping a row opens BoosterActivity with that game's package name
 * in the PACKAGE extra. Two parallel lists carry the data, labels for the adapter and package
 * names for the click handler, joined only by index.
 */
package com.lantetec.gamebooster.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lantetec.gamebooster.BoosterActivity;
import com.lantetec.gamebooster.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        PackageManager pm = requireContext().getPackageManager();
        final List<String> packages = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Flag 0 asks for no extra metadata, since category is part of the basic info; an app that
        // declares no category has CATEGORY_UNDEFINED and is left out.
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(0)) {
            if (packageInfo.category == ApplicationInfo.CATEGORY_GAME) {
                // Both lists get one entry per game in the same order, so adapter row n is
                // packages.get(n); adding to one list without the other would boost the wrong
                // game.
                packages.add(packageInfo.packageName);
                labels.add(packageInfo.loadLabel(pm).toString());
            }
        }
        ListView gameList = view.findViewById(R.id.gameList);
        gameList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(new Intent(getActivity(), BoosterActivity.class).putExtra("PACKAGE", packages.get(position)));
            }
        });
        return view;
    }
}
