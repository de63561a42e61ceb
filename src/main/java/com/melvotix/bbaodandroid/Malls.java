/*
 * Shows the partner malls from AppConfigClient in a grid, and a tap opens that mall's url in
 * CommonWebViewActivity. setMalls is reached from two places: onResume, and AppConfigClient.fetch
 * through the static instance. So the grid gets filled whichever comes last, the view or the
 * config. The malls field keeps the list the current adapter was built from, so a click position
 * indexes the same entries the grid shows.
 */
package com.melvotix.bbaodandroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.CommonWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Partner malls page: a grid of the app config's malls; a tap opens the mall's page.
 */
public class Malls extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set by newInstance; AppConfigClient calls setMalls on it once the config is loaded.
     */
    public static Malls instance;

    /**
     * The malls the grid shows, so a tap reads the same list the grid was built from.
     */
    private List<AppConfigClient.Mall> malls = new ArrayList<>();

    public Malls() {
        // Required empty public constructor
    }

    public static Malls newInstance(String param1, String param2) {
        Malls fragment = new Malls();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // Only the most recently created Malls is reachable this way; AppConfigClient pushes
        // config updates to that one only.
        instance = fragment;
        return fragment;
    }

    /**
     * Fills the grid from AppConfigClient; does nothing before the view exists.
     */
    public void setMalls() {
        // Before onCreateView, or after the view is destroyed, getView is null. A config that
        // arrives then is picked up at the next onResume.
        if (getView() == null) {
            return;
        }
        // Keeps the config's list itself. fetch assigns a whole new list instead of changing this
        // one, so it stays in step with the adapter until the next setMalls.
        malls = AppConfigClient.getInstance().malls;
        // Names are kept parallel to malls: grid position 2 shows malls.get(2).name, and a click
        // there opens malls.get(2).url.
        List<String> names = new ArrayList<>();
        for (AppConfigClient.Mall mall : malls) {
            names.add(mall.name);
        }
        GridView grid = (GridView) getView().findViewById(R.id.malls_grid);
        // Each call replaces the adapter, so calling again with new config redraws the whole grid.
        grid.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.malls, container, false);
        GridView grid = (GridView) fragmentView.findViewById(R.id.malls_grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                // "url" is the extra CommonWebViewActivity loads as its home page. The field is
                // read at click time, so the click uses the list from the latest setMalls.
                intent.putExtra("url", malls.get(position).url);
                getContext().startActivity(intent);
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a config that loaded while no view existed, when the push from AppConfigClient
        // was ignored.
        setMalls();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
