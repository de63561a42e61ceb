/*
 * Taobao search page. The IME search action on the search box hands the typed keyword to
 * AitaobaoClient.preLoad. The nested AitaobaoList, placed in aitaobao_item_list_container as a
 * child fragment, shows the results through AitaobaoItemAdapter. Each result row shows picture,
 * title, a tag sized to its text and the prices. Tapping a row asks RebateClient for a link for
 * the item's num_iid: an answer starting with "http" opens CommonWebViewActivity, and any other
 * answer or an error is shown as a toast.
 */
package com.melvotix.bbaodandroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvotix.bbaodandroid.common.CommonWebViewActivity;
import com.melvotix.bbaodandroid.home.data.RebateClient;
import com.melvotix.bbaodandroid.home.data.TejiaItem;
import com.melvotix.bbaodandroid.lib.BBAODListAdapter;
import com.melvotix.bbaodandroid.lib.BBAODListFragment;
import com.melvotix.bbaodandroid.lib.BBAODUtil;
import com.melvotix.bbaodandroid.lib.GlideApp;
import com.melvotix.bbaodandroid.taobao.data.AitaobaoClient;

/**
 * Taobao search page: a search box over the AitaobaoClient results.
 */
public class Taobao extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set by newInstance, like Me.instance.
     */
    public static Taobao instance;

    public AitaobaoList aitaobaoList;

    public Taobao() {
        // Required empty public constructor
    }

    public static Taobao newInstance(String param1, String param2) {
        Taobao fragment = new Taobao();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // Only the most recently created Taobao is reachable through this field.
        instance = fragment;
        return fragment;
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
        View fragmentView = inflater.inflate(R.layout.taobao, container, false);

        EditText searchBox = (EditText) fragmentView.findViewById(R.id.inputSearchEditText);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AitaobaoClient.preLoad(v.getText().toString(), true);
                    return true;
                }
                return false;
            }
        });

        // A new list is created each time the view is built. replace rather than add keeps a
        // recreated view from stacking lists in the container. aitaobaoList always points at the
        // current one.
        aitaobaoList = new AitaobaoList();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.aitaobao_item_list_container, aitaobaoList)
                .commit();

        return fragmentView;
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

    /**
     * The search results. A keyword set by AitaobaoClient.preLoad before this view existed is
     * loaded as soon as the view is created.
     */
    public static class AitaobaoList extends BBAODListFragment {

        @Override
        protected DataClient getDataClient(Context context) {
            return new AitaobaoClient();
        }

        @Override
        protected BBAODListAdapter getAdapter(LayoutInflater inflater) {
            return new AitaobaoItemAdapter(inflater);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Nothing searched yet: hide the loading indicator.
            afterRequest(null);
            // Called after the base class has set up the list view, so any pending keyword is
            // handled by a list that can show results.
            AitaobaoClient.loadPending();
        }
    }

    public static class AitaobaoItemAdapter extends BBAODListAdapter {

        public AitaobaoItemAdapter(LayoutInflater layoutInflater) {
            super(layoutInflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires every entry that AitaobaoClient puts in data to be a TejiaItem;
            // any other type throws ClassCastException.
            final TejiaItem item = (TejiaItem) data.get(position);
            // Inflated against parent for its layout params, with attachToParent false, because
            // the list attaches the returned view itself.
            final View itemView = layoutInflater.inflate(R.layout.home_tejia_item, parent, false);

            ImageView imgView = (ImageView) itemView.findViewById(R.id.home_tejia_imageView);
            // Glide loads the picture asynchronously and shows default_img until it is ready.
            GlideApp.with(itemView)
                    .load(item.picUrl)
                    .placeholder(R.mipmap.default_img)
                    .into(imgView);

            TextView titleView = (TextView) itemView.findViewById(R.id.home_tejia_title);
            titleView.setText(item.title);

            TextView tagView = (TextView) itemView.findViewById(R.id.home_tejia_tag);
            tagView.setText(item.tag_info);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the measured width is the
            // text's natural width. Six dp of padding is then added. For example, if 6dp converts
            // to 12px, a tag that measures 80px gets a width of 92px.
            tagView.measure(0, 0);
            tagView.getLayoutParams().width = tagView.getMeasuredWidth() + BBAODUtil.transferDpToPixel(tagView, 6);

            TextView priceView = (TextView) itemView.findViewById(R.id.home_tejia_price);
            // For discount "9.9" and price "19.9" this shows "¥ 9.9  原价: ¥ 19.9".
            priceView.setText("¥ " + item.discount + "  原价: ¥ " + item.price);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RebateClient.getInstance().fetch(item.num_iid, new RebateClient.DataClientCallback() {
                        @Override
                        public void callback(String url) {
                            // The prefix test accepts both http and https links. Any other string
                            // is taken as a message for the user.
                            if (url.startsWith("http")) {
                                Intent intent = new Intent(itemView.getContext(), CommonWebViewActivity.class);
                                intent.putExtra("url", url);
                                itemView.getContext().startActivity(intent);
                            } else {
                                Toast.makeText(MainActivity.context, url, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void callbackError(String error) {
                            Toast.makeText(MainActivity.context, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            return itemView;
        }
    }
}
