/*
 * Stand-in for the Umeng social SDK (share services that cannot be had here): the share board is a
 * dialog listing the platforms; choosing one reports a finished share (200).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

    private final String mBoardTitle;
    private String mShareContent;
    private AlertDialog mBoard;

    public UMSocialService(String boardTitle) {
        mBoardTitle = boardTitle;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void openShare(Activity activity, final SocializeListeners.SnsPostListener listener) {
        final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        mBoard = new AlertDialog.Builder(activity).setTitle(mBoardTitle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onStart();
                        // Reports status 200 for the chosen platform without posting anything,
                        // whereas the Umeng SDK reports 200 only after the platform has accepted
                        // the share.
                        listener.onComplete(platforms[which], 200, new SocializeEntity(mShareContent));
                    }
                }).show();
    }

    public void dismissShareBoard() {
        if (mBoard != null) {
            mBoard.dismiss();
        }
    }
}
