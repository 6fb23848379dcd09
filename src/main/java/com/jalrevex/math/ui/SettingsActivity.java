/*
 * Runs the settings screen: it shows and clears the size of the photo cache, opens the share
 * board, checks for updates, opens the about and help pages, and switches push messages on or off.
 * The cache size is recomputed in onResume and again after the background clear finishes. The
 * update listener set in initUmeng serves both the check started at creation, which can only
 * reveal the new-version badge, and the check button, which also sets isUpdateClick so that
 * dialogs and toasts appear. Push state flows from the checkbox to register or unregister calls,
 * then back through onPushChanged, which saves the preference or rolls the checkbox back.
 */
package com.jalrevex.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevex.math.R;
import com.jalrevex.math.analysis.DailyReporter;
import com.jalrevex.math.push.MessageReceiver;
import com.jalrevex.math.ui.listeners.OnPushChangedListener;
import com.jalrevex.math.util.FileUtils;
import com.jalrevex.math.util.UMShareHelper;
import com.jalrevex.math.widget.JYToast;
import com.jalrevex.math.widget.MessageBox;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zyt.common.content.TrackAsyncTask;

/**
 * 设置详情页面的Activity
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends SwipableActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnPushChangedListener {
    /**
     * Created on the first clear click while the cache is non-empty, then reused for every later
     * click.
     */
    private MessageBox mClearPicMsgBox;
    /**
     * Cache size as returned by FileUtils, treated as bytes by computeCacheSize; zero makes the
     * clear button show a no-cache toast instead of the dialog.
     */
    private float mFileSize;
    /**
     * True while the share board is open, so the back key closes the board instead of the screen.
     */
    private boolean mShareBoardShow;
    private TextView mTvClearPicCache;
    private UMSocialService mController;

    private CheckBox mPushCheckBox;

    private View mNewImage;

    /**
     * Set only by the check button; while false, update results just toggle the new-version badge
     * and show no dialog or toast.
     */
    private boolean isUpdateClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initGestures();
        initHeader();
        findView(R.id.btn_share_app).setOnClickListener(this);
        findView(R.id.btn_check_app).setOnClickListener(this);
        findView(R.id.btn_about_app).setOnClickListener(this);
        findView(R.id.btn_clear_pic_catch).setOnClickListener(this);
        mTvClearPicCache = findViewById(R.id.tv_clear_pic_cache);
        findView(R.id.btn_search_cheats).setOnClickListener(this);

        mPushCheckBox = (CheckBox) findView(R.id.checkbox_push);
        // The checkbox starts from the saved switch, which counts as on when never stored; the
        // listener is attached afterwards, so this initial setChecked triggers no register call.
        mPushCheckBox.setChecked(getPreferences().getBoolean("xg_push_switch", true));
        mPushCheckBox.setOnCheckedChangeListener(this);

        initUmeng();
        // The listener is added through a static method, so it is removed again in onDestroy.
        MessageReceiver.addPushListener(this);
        // mNewImage is assigned after initUmeng has already started an update check, so the update
        // listener must null-check it.
        mNewImage = findView(R.id.iv_new);
    }

    @Override
    protected void onResume() {
        // Recomputed each time the screen comes back to the foreground, so changes made elsewhere
        // show up.
        computeCacheSize();
        super.onResume();
    }

    private void computeCacheSize() {
        mFileSize = FileUtils.getUnCropImgSize(FileUtils.getPhotoDirectory(this));
        String fileSize;
        // Zero is shown as 0KB, sizes below 1048576 bytes are shown in KB, and anything larger is
        // shown in MB.
        if (mFileSize == 0) {

            fileSize = 0 + "KB";

        } else if (mFileSize < 1048576) {
            fileSize = mFileSize / 1024 + "";
            // Float division keeps the fraction, and the text is cut after one decimal digit, not
            // rounded: 2000 bytes gives 1.953125, cut to 1.9KB; 3000000 bytes gives 2.861023, cut
            // to 2.8MB. Float.toString always writes a point, so lastIndexOf finds one here.
            if (fileSize.substring(fileSize.lastIndexOf(".")).length() >= 2) {
                fileSize = fileSize.substring(0, fileSize.lastIndexOf(".") + 2);
            }
            fileSize = fileSize + "KB";
        } else {
            fileSize = (mFileSize / 1024 / 1024) + "";
            if (fileSize.substring(fileSize.lastIndexOf(".")).length() >= 2) {
                fileSize = fileSize.substring(0, fileSize.lastIndexOf(".") + 2);
            }
            fileSize = fileSize + "MB";
        }

        mTvClearPicCache.setText(getResources().getString(R.string.setting_clear_pic_catch) + "(" + fileSize
                + ")");
    }

    @Override
    protected void onDestroy() {
        MessageReceiver.removePushListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear_pic_catch:// 清空缓存
                DailyReporter.getInstance().getDrawerReport().onClearCacheClick();
                MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all", "清空缓存");

                // With nothing cached, no dialog is built or shown.
                if (mFileSize == 0) {
                    JYToast.makeText(getActivityContext(), "暂无缓存", Toast.LENGTH_SHORT).show();
                } else {
                    if (mClearPicMsgBox == null) {
                        mClearPicMsgBox = new MessageBox(getActivityContext(), MessageBox.ButtonStyle.CANCEL_OK, "提示",
                                "确定要删除所有缓存?", new MessageBox.OnButtonClickListener() {

                                    @Override
                                    public void positiveClicked() {
                                    }

                                    @Override
                                    public void negativeClicked() {
                                        // Deletion is wired to the negative button, which
                                        // setNegative labels delete, while the positive button,
                                        // labelled remain, does nothing. The toast appears at
                                        // once, before the background task has finished.
                                        new ClearCacheTask().executeParallel();
                                        JYToast.makeText(getApplicationContext(), "已清空", Toast.LENGTH_LONG).show();
                                    }
                                });

                        mClearPicMsgBox.setPositive(R.string.remain);
                        mClearPicMsgBox.setNegative(R.string.delete);
                    }
                    mClearPicMsgBox.show();
                }
                break;
            case R.id.btn_share_app:// 分享APP
                MobclickAgent.onEvent(getActivityContext(), "menu_click",
                        getString(R.string.setting_share_app));
                // mController comes from initUmeng; if it is null the click does nothing and
                // mShareBoardShow stays false.
                if (mController != null) {
                    mController.openShare((Activity) getActivityContext(), mPostListener);
                    mShareBoardShow = true;
                }
                break;
            case R.id.btn_check_app:// 检查版本
                DailyReporter.getInstance().getDrawerReport().onVersionCheckClick();
                MobclickAgent.onEvent(getActivityContext(), "menu_click",
                        getString(R.string.setting_new_version));
                MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all",
                        getString(R.string.setting_new_version));
                // Marks that the coming update result was asked for by this button, so the
                // listener shows the dialog or a toast.
                isUpdateClick = true;
                UmengUpdateAgent.forceUpdate(getActivityContext());
                break;
            case R.id.btn_about_app:
                DailyReporter.getInstance().getDrawerReport().onAboutAppClick();
                MobclickAgent.onEvent(getActivityContext(), "menu_click",
                        getString(R.string.setting_jalrevex_math));
                MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all",
                        getString(R.string.setting_jalrevex_math));
                Intent intent = new Intent(getActivityContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_search_cheats:// 拍题秘籍
                DailyReporter.getInstance().getDrawerReport().onSearchGuideClick();
                MobclickAgent.onEvent(getActivityContext(), "sidebar_button_all",
                        "拍题秘籍");
                intent = new Intent(getActivityContext(), BrowserActivity.class);
                // The help page opens in BrowserActivity with its title hidden.
                intent.putExtra("url", "http://www.app-host.example/html/app-capture-help.html?");
                intent.putExtra("show_title", false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }

    }

    /**
     * 初始化umeng接口用来调用检测更新
     */
    private void initUmeng() {
        MobclickAgent.updateOnlineConfig(this);
        mController = UMShareHelper.getUMController(this, getResources().getString(R.string.share_box_title),
                getResources().getString(R.string.share_app_title), getResources().getString(
                        R.string.share_app_text), "http://www.app-host.example/html/share.html?from=android", null);

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int status, UpdateResponse info) {
                // Each status also toasts only when isUpdateClick is set; only status 0 changes
                // the screen otherwise, by showing the new-version badge.
                switch (status) {
                    case 0: // 有更新
                        if (isUpdateClick) {
                            UmengUpdateAgent.showUpdateDialog(getActivityContext(), info);
                        }
                        if (mNewImage != null) {
                            mNewImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1: // 无更新
                        if (isUpdateClick) {
                            JYToast.makeText(getActivityContext(), "没有更新",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2: // none wifi
                        if (isUpdateClick) {
                            JYToast.makeText(getActivityContext(),
                                    "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3: // time out
                        if (isUpdateClick) {
                            JYToast.makeText(getActivityContext(), "超时",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        // This check runs while isUpdateClick is still false, so its result can only reveal
        // mNewImage when an update exists.
        UmengUpdateAgent.forceUpdate(getActivityContext());
    }

    /**
     * Clears the image cache off the main thread, then recomputes the size label in its success
     * callback so the label matches the emptied cache.
     */
    class ClearCacheTask extends TrackAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            FileUtils.clearImgcache();
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            super.onSuccess(result);
            computeCacheSize();
        }
    }

    // 监听分享的状态处理
    private SocializeListeners.SnsPostListener mPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            // Sharing has started, so the board no longer counts as open for the back key.
            mShareBoardShow = false;
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            mShareBoardShow = false;
            // 200 counts as success; any other code shows the cancel message, with the
            // no-permission text appended only for -101.
            if (eCode == 200) {
                JYToast.makeText(getActivityContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
            } else {
                String eMsg = "";
                if (eCode == -101) {
                    eMsg = getResources().getString(R.string.share_no_permission);
                }
                JYToast.makeText(getActivityContext(),
                        getResources().getString(R.string.share_cancel) + eMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open share board and keeps the screen; only a second press leaves.
        if (mShareBoardShow) {
            mController.dismissShareBoard();
            mShareBoardShow = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @Fields isChanged 推送开关复选框是否被改变过
     */
    private boolean isChanged;
    /**
     * @Fields isError 上次推送开关操作是否失败，失败回滚复选框时不再注册或注销推送
     */
    private boolean isError;

    /**
     * 根据复选框状态注册或注销推送
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Records that the box has changed, which onPushChanged requires before it acts on a push
        // result.
        isChanged = true;
        // After a failed request rolls the box back, this call skips registering and only clears
        // isError. Trace: the user unchecks, unregister fails, onPushChanged sets isError and
        // rechecks the box, and this method then runs without calling register or unregister
        // again.
        if (!isError) {
            if (isChecked) {
                XGPushManager.registerPush(this);
            } else {
                XGPushManager.unregisterPush(this);
            }
        }
        isError = false;
    }

    @Override
    public void onPushChanged(boolean isOpen, boolean isSuccessed) {
        // These analytics events fire on every push result, even when the box was never changed on
        // this screen.
        MobclickAgent.onEvent(this, "sidebar_button_all", "消息推送");
        DailyReporter.getInstance().getDrawerReport().onPushSwitchClicks();
        if (isChanged) {
            String pushSwitch = "xg_push_switch";
            SharedPreferences.Editor editor = getPreferences().edit();
            String msg = "";
            // Set before the rollback setChecked below, because that call reenters
            // onCheckedChanged right away and must see the failure.
            isError = !isSuccessed;
            if (isOpen) {// 注册推送
                if (isSuccessed) {// 注册成功
                    // The preference is written only on success, so a failed toggle leaves the
                    // saved state as it was and the box is set back to match it.
                    editor.putBoolean(pushSwitch, true);
                    msg = getResources().getString(R.string.open_success);
                } else {// 注册失败
                    msg = getResources().getString(R.string.open_failed);
                    mPushCheckBox.setChecked(false);
                }
            } else {// 注销推送
                if (isSuccessed) {
                    editor.putBoolean(pushSwitch, false);
                    msg = getResources().getString(R.string.close_success);
                } else {
                    msg = getResources().getString(R.string.close_failed);
                    mPushCheckBox.setChecked(true);
                }
            }
            // On failure the editor holds no change, so apply writes nothing new; the toast still
            // reports the outcome.
            editor.apply();
            JYToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
