/*
 * Builds the four-tab main screen and shows badges for new content. The child fragments are
 * created once, or recovered from the child fragment manager if they already exist, and the radio
 * group swaps which one is visible. A reminder request compares the fetched counters with the copy
 * saved in preferences, saves flags for the counters that grew, and posts a ReminderEvent. The
 * event handler reads those saved flags back and puts dot badges on the route and notice tabs.
 * EventBus registration and the request subscription are both released in onDestroy.
 */
package com.sh.walking;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.jeremy.badgeview.BGABadgeRadioButton;

import com.common.module.util.PrefsUtil;
import com.google.gson.Gson;
import com.sh.walking.base.BaseFragment;
import com.sh.walking.event.ReminderEvent;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.response.ReminderBean;
import com.sh.walking.response.ReminderBoolBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;

public class MainFragment extends BaseFragment {

    /**
     * Indexed by tab: 0 home, 1 route, 2 notice, 3 mine. showFragment and onActivityResult rely on
     * all four slots being filled.
     */
    private BaseFragment[] fragments = new BaseFragment[4];

    private FragmentManager childFragmentManager;

    private RadioGroup tabGroup;

    private BGABadgeRadioButton routeButton;

    private BGABadgeRadioButton noticeButton;

    private Subscription reminderSubscription;

    public static MainFragment newInstance() {

        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onReminderEvent receives events for
        // the whole fragment lifetime, including the one loadReminder posts.
        EventBus.getDefault().register(this);
        childFragmentManager = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        setupFragments(rootView);

        return rootView;
    }

    private void setupFragments(View rootView) {
        // If HomeFragment is already a child, the fragment manager has restored the set, so the
        // existing instances are looked up instead of adding duplicates.
        BaseFragment firstFragment = findChildFragment(HomeFragment.class);

        if (firstFragment == null) {
            fragments[0] = HomeFragment.Companion.newInstance();
            fragments[1] = RouteFragment.Companion.newInstance("190");
            fragments[2] = NoticeFragment.newInstance();
            fragments[3] = MineFragment.Companion.newInstance();
            // Adds all four fragments into R.id.frameLayout at once. Position 0 makes the home
            // fragment the one shown first.
            loadMultipleRootFragment(
                    R.id.frameLayout,
                    0,
                    fragments[0],
                    fragments[1],
                    fragments[2],
                    fragments[3]
            );
        } else {
            fragments[0] = firstFragment;
            fragments[1] = findChildFragment(RouteFragment.class);
            fragments[2] = findChildFragment(NoticeFragment.class);
            fragments[3] = findChildFragment(MineFragment.class);
        }

        initTabs(rootView);
        
        // Runs after initTabs, so the badge buttons are already bound when the posted
        // ReminderEvent arrives on the main thread.
        loadReminder();
    }

    private void loadReminder() {
        reminderSubscription = HttpUtils.getInstance().getApiService().getReminder()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReminderBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ReminderBean remind) {
                        handleReminder(remind);
                    }

                    // The new reminder is saved before the comparison, so the next fetch compares
                    // against it. With no earlier copy, as on the first fetch, it only seeds the
                    // store and produces no flags or event.
                    public void handleReminder(ReminderBean newReminder) {
                        String json = PrefsUtil.getReminder(getContext());

                        PrefsUtil.setReminder(getContext(), new Gson().toJson(newReminder));

                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        ReminderBean oldReminder = new Gson().fromJson(json, ReminderBean.class);

                        ReminderBoolBean flags = new ReminderBoolBean();

                        // Each counter is a numeric string, and a flag is true only when the
                        // counter grew. For example, old news "5" and new "7" give news = true,
                        // while equal or smaller values give false. A non-numeric value makes
                        // parseLong throw before the flags are saved or the event is posted.
                        flags.activity = Long.parseLong(oldReminder.activity) < Long.parseLong(newReminder.activity);
                        flags.building = Long.parseLong(oldReminder.building) < Long.parseLong(newReminder.building);
                        flags.itinerary = Long.parseLong(oldReminder.itinerary) < Long.parseLong(newReminder.itinerary);
                        flags.news = Long.parseLong(oldReminder.news) < Long.parseLong(newReminder.news);
                        flags.training = Long.parseLong(oldReminder.training) < Long.parseLong(newReminder.training);

                        // The flags are saved rather than carried in the event, so onReminderEvent
                        // reads them back from preferences.
                        PrefsUtil.setReminderBool(getContext(), new Gson().toJson(flags));
                        EventBus.getDefault().post(new ReminderEvent());
                    }

                });
    }

    private void initTabs(View rootView) {
        tabGroup = rootView.findViewById(R.id.rg_main_tab);
        routeButton = rootView.findViewById(R.id.brb_main_route);
        noticeButton = rootView.findViewById(R.id.brb_main_notice);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mapping from button to slot does not follow button order: the notice button
                // shows slot 2 and the route button shows slot 1. Selecting either of them also
                // removes its badge.
                switch (checkedId) {
                    case R.id.brb_main_home:
                        showFragment(0);
                        break;
                    case R.id.brb_main_notice:
                        noticeButton.hiddenBadge();
                        showFragment(2);
                        break;
                    case R.id.brb_main_route:
                        routeButton.hiddenBadge();
                        showFragment(1);
                        break;
                    case R.id.brb_main_user:
                        showFragment(3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReminderEvent(ReminderEvent evt) {
        // Only the itinerary and news flags are used, for the route and notice tabs. A false flag
        // leaves an existing badge in place, because a badge is hidden only when its tab is
        // selected.
        String json = PrefsUtil.getReminderBool(getContext());

        if (TextUtils.isEmpty(json)) {
            return;
        }

        ReminderBoolBean flags = new Gson().fromJson(json, ReminderBoolBean.class);

        if (flags.itinerary) {
            routeButton.showCirclePointBadge();
        }

        if (flags.news) {
            noticeButton.showCirclePointBadge();
        }
    }

    /**
     * Each case shows one slot and hides the other three in a single transaction. Positions
     * outside 0 to 3 do nothing.
     */
    private void showFragment(int position) {
        switch (position) {
            case 0:
                childFragmentManager.beginTransaction().show(fragments[0])
                        .hide(fragments[1])
                        .hide(fragments[2])
                        .hide(fragments[3])
                        .commit();
                break;
            case 1:
                childFragmentManager.beginTransaction().show(fragments[1])
                        .hide(fragments[0])
                        .hide(fragments[2])
                        .hide(fragments[3])
                        .commit();
                break;
            case 2:
                childFragmentManager.beginTransaction().show(fragments[2])
                        .hide(fragments[1])
                        .hide(fragments[0])
                        .hide(fragments[3])
                        .commit();
                break;
            case 3:
                childFragmentManager.beginTransaction().show(fragments[3])
                        .hide(fragments[1])
                        .hide(fragments[2])
                        .hide(fragments[0])
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the reminder request if it is still running, so its callback does not write
        // preferences or post events after destruction.
        if (reminderSubscription != null) {
            reminderSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to all four children, and each child decides whether the request
        // code is its own.
        for (BaseFragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
