/*
 * Builds the account ("me") page. onCreateView inflates the layout and wires click handlers that
 * open the rebate, order, withdraw, web page and instruction screens. setUserData fills the
 * profile, balances, menu counts and title-bar action from the User singleton each time it is
 * called. setUserData is public and returns early until the view exists, so it can be called from
 * outside at any point in the lifecycle. onViewCreated fills the page at once for a logged-in
 * user, and onStart asks User for fresh data. Most actions call User.checkAndLogin first and stop
 * when it returns false.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.CommonWebViewActivity;
import com.melvotix.bbaodandroid.common.User;
import com.melvotix.bbaodandroid.common.instruction.InstructionActivity;
import com.melvotix.bbaodandroid.component.TitleBar;
import com.melvotix.bbaodandroid.lib.ActionSheetDialog;
import com.melvotix.bbaodandroid.lib.GlideApp;
import com.melvotix.bbaodandroid.me.MeMenu;
import com.melvotix.bbaodandroid.me.RedPacketActivity;
import com.melvotix.bbaodandroid.me.TaobaoOrderActivity;
import com.melvotix.bbaodandroid.me.TaobaoRebateActivity;
import com.melvotix.bbaodandroid.me.WithDrawActivity;
import com.yalantis.phoenix.PullToRefreshView;

public class Me extends Fragment {
    /**
     * Keys for the arguments bundle that newInstance writes and onCreate reads back into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
        private String mParam2;

    private OnFragmentInteractionListener mListener;
    public TextView privacyLabel;

    /**
     * The fragment most recently made by newInstance, which is not set when the system rebuilds a
     * fragment by itself.
     */
    public static Me instance;

    /**
     * Reads every value from User again on each call, so calling it twice shows the same screen,
     * because the title-bar actions are cleared first.
     */
    public void setUserData() {
        // Called before onCreateView or after the view is gone, it does nothing.
        if (getView() == null) {
            return;
        }

        ImageView avatar = (ImageView)getView().findViewById(R.id.avtar);
        ImageView loginTag = (ImageView)getView().findViewById(R.id.userLoginTag);
        TextView nick = (TextView)getView().findViewById(R.id.taobaoNick);

        // A logged-in user gets the remote avatar, with a local placeholder while it loads, and a
        // greeting with the nick; otherwise the login tag and the default avatar show.
        if (User.getInstance().isLogin()) {
            loginTag.setVisibility(View.INVISIBLE);

            GlideApp.with(avatar)
                    .load(User.getInstance().getAvatarUrl())
                    .placeholder(R.mipmap.avatar)
                    .into(avatar);

            nick.setText("你好，" + User.getInstance().getTaobaoNick());
            // The nick can be selected and copied only while logged in; the logged-out prompt
            // cannot.
            nick.setTextIsSelectable(true);
        } else {
            loginTag.setVisibility(View.VISIBLE);

            avatar.setImageResource(R.mipmap.avatar);
            nick.setText("你好，请登录");

            nick.setTextIsSelectable(false);
        }

        ((TextView)getView().findViewById(R.id.userTotalRebate)).setText("累计返利: " + User.getInstance().totalRebate);
        ((TextView)getView().findViewById(R.id.userOverage)).setText(User.getInstance().overage);
        ((TextView)getView().findViewById(R.id.userInterest)).setText(User.getInstance().intrest);
        ((TextView)getView().findViewById(R.id.userRank)).setText(User.getInstance().rank);

        ((MeMenu)getView().findViewById(R.id.userTaobaoRebate)).setMenuInfo(User.getInstance().taobaoRebate);
        ((MeMenu)getView().findViewById(R.id.userMallsRebate)).setMenuInfo(User.getInstance().mallsRebate);
        ((MeMenu)getView().findViewById(R.id.userReward)).setMenuInfo(User.getInstance().totalReward);
        ((MeMenu)getView().findViewById(R.id.invitees)).setMenuInfo(User.getInstance().invitedCount);

        // Posting the scroll makes it run after the text and height changes below have been laid
        // out, so the page always ends up scrolled to the top.
        final ScrollView meScrollView = (ScrollView)getView().findViewById(R.id.meScrollView);

        meScrollView.post(new Runnable() {
            @Override
            public void run() {
                meScrollView.smoothScrollTo(0, 0);
            }
        });

        TitleBar titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        // Clearing the actions first stops a second "red packet" action from appearing when
        // setUserData runs again.
        titleBar.removeAllActions();
        // Only the exact string "true" shows the action; any other value, "TRUE" among them, hides
        // it.
        if (User.getInstance().showRedPacket.equals("true")) {
            titleBar.addAction(new TitleBar.TextAction("领红包") {
                @Override
                public void performAction(View view) {
                    Intent intent = new Intent(getContext(), RedPacketActivity.class);
                    getContext().startActivity(intent);
                    // The transition goes through MainActivity.instance, so it needs that activity
                    // to exist.
                    MainActivity.instance.overridePendingTransition(R.anim.down_in, R.anim.stay);
                }
            });
        }

        MeMenu userTutorial = (MeMenu)getView().findViewById(R.id.userTutorial);
        userTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If checkAndLogin returns false, no screen opens.
                if (!User.getInstance().checkAndLogin()) {
                    return;
                }

                Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                // The page opened is set by the "url" extra, read from the app config at the
                // moment of the tap.
                intent.putExtra("url", AppConfigClient.getInstance().tutorial_url);
                getContext().startActivity(intent);
            }
        });

        MeMenu shareActivity = (MeMenu)getView().findViewById(R.id.shareActivity);
        shareActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.getInstance().checkAndLogin()) {
                    return;
                }

                Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", AppConfigClient.getInstance().share_and_earn_url);
                getContext().startActivity(intent);
            }
        });

        View userTutorialModule = getView().findViewById(R.id.userTutorialModule);
        // An empty title collapses the module by setting its height to 0, and WRAP_CONTENT brings
        // it back once a title arrives.
        if (!User.getInstance().tutorialTitle.isEmpty()) {
            ((TextView)userTutorial.findViewById(R.id.menuTitle)).setText(User.getInstance().tutorialTitle);
            userTutorialModule.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            userTutorialModule.getLayoutParams().height = 0;
        }

        View shareActivityModule = getView().findViewById(R.id.shareActivityModule);
        if (!User.getInstance().shareActivityTitle.isEmpty()) {
            ((TextView)shareActivity.findViewById(R.id.menuTitle)).setText(User.getInstance().shareActivityTitle);
            shareActivityModule.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            shareActivityModule.getLayoutParams().height = 0;
        }
    }

    public void setMyInfoBlock(View fragmentView) {
        View myInfoBlock = fragmentView.findViewById(R.id.myInfoBlock);
        // A tap does something only when logged out, and then it offers login; a logged-in user's
        // tap does nothing.
        myInfoBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.getInstance().isLogin()) {
                    User.getInstance().actionSheetToLogin();
                }
            }
        });
    }

    public void setDetailInfoBlock(View fragmentView) {
        View detailInfo = fragmentView.findViewById(R.id.userDetailInfo);
        detailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the config flag is_in_review is true, this block does not open the
                // withdraw screen.
                if (AppConfigClient.getInstance().is_in_review) {
                    return;
                }

                Intent intent = new Intent(getContext(), WithDrawActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setLogoutMenu(View fragmentView) {
        View logout = fragmentView.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be dismissed by back or by an outside tap, and it takes
                // MainActivity.instance as its context.
                new ActionSheetDialog(MainActivity.instance)
                        .builder()
                        .setTitle("退出状态下无返利")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("确认退出", ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {

                                        // When logged in, the user is logged out; otherwise the
                                        // tap only redraws the page through setUserData.
                                        if (User.getInstance().isLogin()) {
                                            User.getInstance().logout();
                                        } else {
                                            Me.this.setUserData();
                                        }
                                    }
                                }).show();
            }
        });
    }

    public void setPrivacyPolicies(View fragmentView) {
        TextView privacyPolicies = (TextView) fragmentView.findViewById(R.id.privacyPolicies);
        // privacy_title is read once, when the view is built, and shown inside 《 》 brackets. Later
        // updates have to go through privacyLabel.
        privacyPolicies.setText("《" + AppConfigClient.getInstance().privacy_title + "》");
        // Keeps the label in a public field so other code can reach it after the view exists.
        privacyLabel = privacyPolicies;

        privacyPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), InstructionActivity.class);
                // The "key" extra tells InstructionActivity which content to show.
                intent.putExtra("key", "privacyPolicies");
                getContext().startActivity(intent);
            }
        });
    }

    private void setTitle(View fragmentView){

        TitleBar titleBar = (TitleBar) fragmentView.findViewById(R.id.title_bar);
        titleBar.setTitle("我");
    }

    /**
     * The framework needs a public constructor with no arguments to rebuild the fragment. Values
     * belong in arguments, through newInstance.
     */
    public Me() {
        // Required empty public constructor
    }

    public static Me newInstance(String param1, String param2) {
        Me fragment = new Me();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        // The static reference is set here, at creation, not when the fragment is attached.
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
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.me, container, false);
        // Each helper wires one part of the freshly inflated view before it is returned.
        setTitle(fragmentView);
        setMyInfoBlock(fragmentView);
        setDetailInfoBlock(fragmentView);
        setLogoutMenu(fragmentView);
        setPrivacyPolicies(fragmentView);

        fragmentView.findViewById(R.id.userTaobaoRebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.getInstance().checkAndLogin()) {
                    return;
                }

                Intent intent = new Intent(getContext(), TaobaoRebateActivity.class);
                getContext().startActivity(intent);
            }
        });

        fragmentView.findViewById(R.id.userOrderTrack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.getInstance().checkAndLogin()) {
                    return;
                }

                Intent intent = new Intent(getContext(), TaobaoOrderActivity.class);
                getContext().startActivity(intent);
            }
        });

        final PullToRefreshView pullToRefreshView = (PullToRefreshView) fragmentView.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setRefreshStyle(PullToRefreshView.STYLE_SUN);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A delay of 0 still defers the fetch until the queue's next turn, after the
                // refresh callback returns.
                pullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        User.getInstance().fetchUserData(new User.fetchUserInfoCallback() {
                            @Override
                            public void callbackWithInfo() {

                            }

                            @Override
                            public void callback() {
                                // The spinner stops only when the fetch calls back; the other
                                // callback is empty and leaves the spinner running.
                                pullToRefreshView.setRefreshing(false);
                            }
                        });
                    }
                }, 0);
            }
        });

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A logged-out user sees the layout's own default values until setUserData is called.
        if (User.getInstance().isLogin()) {
            setUserData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fetch starts on every onStart, including each return to the app.
        User.getInstance().fetchUserData(null);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
        // Cleared on detach, so onButtonPressed does nothing while the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * onButtonPressed forwards the uri here, to the host activity.
         */
        void onFragmentInteraction(Uri uri);
    }
}
