/*
 * Builds a tabbed pager of deal categories. onCreateView reads the standard TejiaCat list once,
 * and a FragmentPagerAdapter turns each entry into a page: the cid "all" gets a TejiaListFragment,
 * and every other cid gets a TejiaRecyclerFragment that carries the cid in its arguments. The
 * TabLayout is bound to the same pager, so tab order and titles follow the list. The nested
 * TejiaRecyclerFragment passes its cid to a fresh TejiaClient when the base recycler fragment asks
 * for a data client, and it supplies a TejiaItemRecyclerAdapter to draw the rows. The host
 * activity must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.melvotix.bbaodandroid;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvotix.bbaodandroid.home.TejiaListFragment;
import com.melvotix.bbaodandroid.home.data.TejiaCat;
import com.melvotix.bbaodandroid.home.data.TejiaClient;
import com.melvotix.bbaodandroid.home.data.TejiaItemRecyclerAdapter;
import com.melvotix.bbaodandroid.lib.BBAODRecyclerAdapter;
import com.melvotix.bbaodandroid.lib.BBAODRecyclerFragment;

import java.util.List;

/**
 * Home page: one tab per TejiaCat. The "all" tab is the preloaded TejiaListFragment, the other
 * categories are recycler pages.
 */
public class Home extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Home() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; the bare constructor alone would leave them unset.
     */
    public static Home newInstance(String param1, String param2) {
        Home fragment = new Home();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor rather than
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.home, container, false);

        // The list is final so the anonymous adapter can capture it; pager position i always maps
        // to cats.get(i), so tab order is list order.
        final List<TejiaCat> cats = TejiaCat.getStandard();
        ViewPager viewPager = (ViewPager) fragmentView.findViewById(R.id.tejia_view_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                TejiaCat cat = cats.get(i);
                // The literal "all" picks the preloaded list. Example: for [all, x] the pager
                // holds TejiaListFragment at 0 and TejiaRecyclerFragment("x") at 1. A null cid
                // throws here.
                if (cat.cid.equals("all")) {
                    return new TejiaListFragment();
                }
                return TejiaRecyclerFragment.newInstance(cat.cid);
            }

            @Override
            public int getCount() {
                return cats.size();
            }

            @Override
            public CharSequence getPageTitle(int i) {
                return cats.get(i).name;
            }
        });
        // Like MainActivity: every category page stays alive once created.
        viewPager.setOffscreenPageLimit(10);

        TabLayout tabLayout = (TabLayout) fragmentView.findViewById(R.id.tejia_view_pager_indicator);
        // Creates one tab per adapter page, titled by getPageTitle, and keeps tab selection and
        // swiping in step.
        tabLayout.setupWithViewPager(viewPager);

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with a RuntimeException, not
        // later on first use.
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

    /**
     * One category's offers; the cid comes in the arguments.
     */
    public static class TejiaRecyclerFragment extends BBAODRecyclerFragment {
        private static final String ARG_CID = "cid";

        /**
         * The cid must arrive through this factory: getDataClient reads it back from the
         * arguments.
         */
        public static TejiaRecyclerFragment newInstance(String cid) {
            TejiaRecyclerFragment fragment = new TejiaRecyclerFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CID, cid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected DataClient getDataClient(Context context) {
            TejiaClient client = new TejiaClient();
            // The cid is read each time the base class asks for a client. A fragment made without
            // newInstance has no arguments, so this line would fail.
            client.cid = getArguments().getString(ARG_CID);
            return client;
        }

        @Override
        protected BBAODRecyclerAdapter getAdapter() {
            return new TejiaItemRecyclerAdapter();
        }
    }
}
