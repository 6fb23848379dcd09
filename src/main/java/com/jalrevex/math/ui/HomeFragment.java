/*
 * Builds the home screen: it sizes and fills a banner carousel, wires the feature buttons, shows a
 * guide overlay once, and sends clicks to activities while logging analytics events. The host
 * activity must implement Callback, and onAttach enforces this; the fragment then relies on it for
 * login state, the new-tips badge and the title click. onViewCreated must create the banner
 * adapter before initBanner sends the request, because the response appends its banners to that
 * adapter and starts auto-scroll. Requests started by child banner fragments carry the child's
 * position in the upper bits of the request code, so onActivityResult can route each result back
 * to its child. onDestroy saves the daily report and cancels any pending banner request.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrevex.math.R;
import com.jalrevex.math.analysis.DailyReporter;
import com.jalrevex.math.module.Banner;
import com.jalrevex.math.module.User;
import com.jalrevex.math.request.JYVolley;
import com.jalrevex.math.webjs.jsbridge.WebActivity;
import com.jalrevex.math.widget.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.zyt.common.BaseFragment;
import com.zyt.common.util.Lists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button it wires, and as the BannerFragment callback, so
 * child banners can ask for login state.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BannerFragment.Callback {

    public static final String TAG = "HomeFragment";

    /**
     * Milliseconds between carousel pages; used both for the pager interval and when auto-scroll
     * starts.
     */
    public static final int AUTO_SCROLL_DELAYED_MS = 4000;

    /**
     * Contract the host activity must meet; onAttach rejects any other activity.
     */
    public interface Callback {
        boolean isLogin();

        void onTitleViewClick();

        boolean hasNewTips();

        User getLoginUser();
    }

    private View mPhotoView;
    private View mCompositionView;
    private View mFavoriteView;
    private View mGuiderView;
    private View mNewTipView;

    private View mTitleView;
    private View mTitleIconView;

    private View mKeTang;
    private View mSearchPapers;
    private View mLearnCircle;

    private Callback mCallback;

    private AutoScrollViewPager mBannerPager;

    /**
     * Held so a repeated initBanner or onDestroy can cancel a request still in flight.
     */
    private Request mBannerInfoRequest;

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callback)) {
            throw new IllegalArgumentException(
                    "The activity that contains this fragment should implements HomeFragment#Callback");
        }
        mCallback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View bannerView = findView(R.id.banners);
        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the banner at a 680:400 aspect ratio of the screen width. For example, a width of
        // 1080 gives 1080*400/680 = 635 after integer division. Multiplying first keeps that
        // precision.
        params.height = params.width * 400 / 680;
        bannerView.setLayoutParams(params);

        mNewTipView = findView(R.id.ab_new_label);
        mTitleIconView = findView(R.id.ab_drawer_icon);
        mTitleView = findView(R.id.ab_title);

        mTitleView.setOnClickListener(this);
        mTitleIconView.setOnClickListener(this);

        mPhotoView = findView(R.id.action_search_photo);
        mSearchPapers = findView(R.id.action_search_papers);

        mKeTang = findView(R.id.action_mingshi_ketang);
        mCompositionView = findView(R.id.action_search_composition);
        mLearnCircle = findView(R.id.action_learn_circle);

        mFavoriteView = findView(R.id.action_favorite);

        mPhotoView.setOnClickListener(this);
        mSearchPapers.setOnClickListener(this);
        mKeTang.setOnClickListener(this);
        mCompositionView.setOnClickListener(this);
        mLearnCircle.setOnClickListener(this);
        mFavoriteView.setOnClickListener(this);
        // The flag is written before the stub is inflated, so the guide shows on the first visit
        // only. On later visits mGuiderView stays null and its click branch never matches.
        if (getPreferences().getBoolean("isFirstTimeInMain", false) == false) {
            getPreferences().edit().putBoolean("isFirstTimeInMain", true).apply();

            mGuiderView = ((ViewStub) findView(R.id.vs_guider)).inflate();
            mGuiderView.setOnClickListener(this);
        }
        mBannerPager = (AutoScrollViewPager) findView(R.id.pager);
        mBannerPager.setInterval(AUTO_SCROLL_DELAYED_MS);
        // Keeps two banner fragments alive on each side of the current page.
        mBannerPager.setOffscreenPageLimit(2);
        CirclePageIndicator indicator = (CirclePageIndicator) findView(R.id.indicator);
        // Must be assigned before initBanner, since the response callback calls addBanners on this
        // field.
        mBannerAdapter = new BannerAdapter();
        mBannerPager.setAdapter(mBannerAdapter);
        indicator.setViewPager(mBannerPager);

        initBanner();


    }

    private void initBanner() {
        // Cancels an earlier request so that at most one banner request is pending.
        if (mBannerInfoRequest != null) {
            mBannerInfoRequest.cancel();
        }
        mBannerInfoRequest = JYVolley.getInstance().getBannerInfo("",
                new Response.ResponseListener<JSONObject>() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // do nothing
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only code 1 adds banners. Any other code, and any error, leaves the
                        // carousel showing just its placeholder.
                        if (response.optInt("code") == 1) {
                            JSONArray arr = response.optJSONArray("banners");
                            ArrayList<Banner> banners = new ArrayList<Banner>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.optJSONObject(i);
                                String imageUrl = item.optString("imageUrl");
                                int type = item.optInt("linkType");
                                String url = item.optString("linkUrl");
                                // Passes zero where the placeholder banner passes a drawable
                                // resource, so network banners carry only their link type, link
                                // URL and image URL.
                                banners.add(new Banner(type, 0, url, imageUrl));
                            }
                            // Network banners are appended after the placeholder, which stays at
                            // position 0.
                            mBannerAdapter.addBanners(banners);
                        }
                    }
                });
        JYVolley.getInstance().getRequestQueue().add(mBannerInfoRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, so the badge follows any change the host made while another
        // screen was on top.
        mNewTipView.setVisibility(mCallback.hasNewTips() ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the fields stored in onViewCreated.
        if (v == mPhotoView) {
            // 拍照
            onPhotoViewClick();
        } else if (v == mCompositionView) {
            // 作文
            onCompositionViewClick();
        } else if (v == mFavoriteView) {
            // 错题
            onFavoriteViewClick();
        } else if (v == mTitleView || v == mTitleIconView) {
            // 侧边栏
            mCallback.onTitleViewClick();
        } else if (v == mGuiderView) {
            // Hides the guide instead of removing it from the layout.
            mGuiderView.setVisibility(View.GONE);
        } else if (v==mSearchPapers){
            onSearchPapersClick();
        }else if (v==mKeTang){
            onKeTangClick();
        }else if (v==mLearnCircle){
            onLearnCircleClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fragments use upper byte as index
        int fragmentIndex = requestCode >> 8;
        // The upper bits hold the child's position plus one, as packed by
        // startActivityFromChildFragment; zero means the request did not come from a child. For
        // example, child 2 with request 5 sends 773. Here 773 >> 8 = 3, which becomes index 2, and
        // 773 & 0xff = 5 is forwarded.
        if (fragmentIndex != 0) {
            // find fragment
            --fragmentIndex;
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // An out-of-range index falls through to the default handling below.
            if (fragmentIndex >= 0 && fragmentIndex < fragments.size()) {
                fragments.get(fragmentIndex).onActivityResult(requestCode & 0xff, resultCode, data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivityFromChildFragment(Fragment child, Intent intent, int requestCode) {
        // If the child is not found, indexOf gives -1, so the packed prefix is 0 and the result
        // takes the non-child path. The child's request code must fit in the low 8 bits (0 to
        // 255), or it spills into the index bits.
        int index = getChildFragmentManager().getFragments().indexOf(child);
        startActivityForResult(intent, ((index + 1) << 8) + requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the daily report when the fragment is destroyed, after the click handlers have
        // recorded their counts into it.
        DailyReporter.getInstance().saveReport();
        if (mBannerInfoRequest != null) {
            mBannerInfoRequest.cancel();
            mBannerInfoRequest = null;
        }

    }

    /**
     * Each button handler logs the shared "homepage_button_all" event with a label, plus a
     * per-button event, before it starts its screen.
     */
    private void onPhotoViewClick() {
        DailyReporter.getInstance().getHomeReport().onCameraClick();
        DailyReporter.getInstance().getCameraReport().onEntryFromHome();
        MobclickAgent.onEvent(getActivityContext(), "camera_all", "主页拍照按钮");
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "拍照搜题");
        MobclickAgent.onEvent(getActivityContext(), "homepage_camera");
        Intent intent = new Intent(getActivityContext(), CameraActivity.class);
        startActivity(intent);
        // Applies a slide-in transition to the activity just started.
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
    //找试卷
    private void onSearchPapersClick(){
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "找试卷");
        MobclickAgent.onEvent(getActivityContext(), "homepage_peapers");
        Intent intent = new Intent(getActivityContext(), CommonWebActivity.class);
        intent.putExtra("url", "http://m.papers.example/tk/?partner=wechat");
        // Each of the three web entries passes its own page_type string together with its URL.
        intent.putExtra("page_type", "0");
        startActivity(intent);
    }
    //名师课堂
    private void onKeTangClick(){
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "名师课堂");
        MobclickAgent.onEvent(getActivityContext(), "homepage_famous_troops");
        Intent intent = new Intent(getActivityContext(), CommonWebActivity.class);
        intent.putExtra("url", "http://www.yunke.com");
        intent.putExtra("page_type", "1");
        startActivity(intent);
    }
    //学习圈
    private void onLearnCircleClick(){
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "学习圈");
        MobclickAgent.onEvent(getActivityContext(), "homepage_leanrn_circle");
        Intent intent = new Intent(getActivityContext(), CommonWebActivity.class);
        intent.putExtra("url", "http://www.yunxiaoyuan.com/CommunityH5/index");
        intent.putExtra("page_type", "2");
        startActivity(intent);
    }

    private void onCompositionViewClick() {
        DailyReporter.getInstance().getHomeReport().onCompositionClick();

        MobclickAgent.onEvent(getActivityContext(), "input_homepage");
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "学作文");
        MobclickAgent.onEvent(getActivityContext(), "homepage_zuowen");
        Intent intent = new Intent(getActivityContext(), WebActivity.class);
        intent.putExtra("URL", "http://mobile.miaobi100.com");
        // User info is attached only for a logged-in user; otherwise the web page opens without
        // it.
        if (mCallback.isLogin()) {
            intent.putExtra("args-user-info", mCallback.getLoginUser());
        }

        startActivity(intent);
    }

    private void onFavoriteViewClick() {
        DailyReporter.getInstance().getHomeReport().onFavoriteClick();
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "错题本");
        MobclickAgent.onEvent(getActivityContext(), "homepage_wrong");
        // Opens the favorites screen with the "favorite" extra set and the ACTION_SEND action.
        Intent intent = new Intent(getActivityContext(),
                FavoriteActivity.class).putExtra("favorite", true)
                .setAction(Intent.ACTION_SEND);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Records a history click in both reports, then opens HistoryActivity with the same slide
     * transition.
     */
    private void onHistoryViewClick() {
        DailyReporter.getInstance().getHomeReport().onHistoryClick();
        MobclickAgent.onEvent(getActivityContext(), "homepage_button_all", "历史记录");
        MobclickAgent.onEvent(getActivityContext(), "homepage_history");
        Intent intent = new Intent(getActivityContext(),
                HistoryActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Answers BannerFragment's login query by asking the host activity.
     */
    @Override
    public boolean isLogin() {
        return mCallback.isLogin();
    }

    private BannerAdapter mBannerAdapter;


    /**
     * Creates banner pages through the child fragment manager, so those children take part in the
     * request-code routing above.
     */
    class BannerAdapter extends FragmentStatePagerAdapter {

        private final List<Banner> mBanners = Lists.newArrayList();
        /**
         * Starts at -1 so the first setPrimaryItem call always binds a banner.
         */
        private int mPrimaryItem = -1;

        public BannerAdapter() {
            super(getChildFragmentManager());
            // Seeds one placeholder banner, so the pager has a page before the network responds.
            mBanners.add(new Banner(0, R.drawable.tips_place_holder, "http://www.yunxiaoyuan.com/CommunityH5/index", ""));
        }

        @Override
        public Fragment getItem(int position) {
            return BannerFragment.newInstance(mBanners.get(position));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem runs repeatedly for the same page. This guard binds the banner only
            // when the primary position changes; for example, moving from page 0 to page 1 binds
            // banner 1 once.
            if (mPrimaryItem != position) {
                mPrimaryItem = position;
                ((BannerFragment) object).with(mBanners.get(position));
            }
        }

        @Override
        public int getCount() {
            return mBanners.size();
        }

        /**
         * Appends the banners, refreshes the pages, and then starts auto-scroll. Scrolling
         * therefore begins only once network banners arrive. Each call appends, so a second call
         * would add the banners again.
         */
        void addBanners(ArrayList<Banner> banners) {
            mBanners.addAll(banners);
            notifyDataSetChanged();
            mBannerPager.startAutoScroll(AUTO_SCROLL_DELAYED_MS);
        }
    }

}
