/*
 * Bottom-anchored, full-width share picker whose channel icons are chosen on each call. create
 * must run first: it inflates the layout, configures the window, and binds the four channel icons
 * and the close button. show then stores the click listener, hides every icon and reveals only the
 * listed channels before displaying the dialog. Clicking a channel icon passes its channel name to
 * the listener without dismissing the dialog, while the close icon dismisses it.
 */
package com.star.sdk.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.star.sdk.data.StarLogger;
import com.star.sdk.data.ShareItemCallback;
import com.star.union.starunion.R;

import java.util.List;

public class StarShareDialog {
    private Activity activity;
    private Display display;
    private View contentView;
    private Dialog dialog;
    private ShareItemCallback listener;
    private ImageView facebookIcon;
    private ImageView vkIcon;
    private ImageView tiktokIcon;
    private ImageView twitterIcon;

    public StarShareDialog(Activity activity) {
        this.activity = activity;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 隐藏所有的分享渠道
     */
    private void hideAllIcons() {
        facebookIcon.setVisibility(View.GONE);
        vkIcon.setVisibility(View.GONE);
        twitterIcon.setVisibility(View.GONE);
        tiktokIcon.setVisibility(View.GONE);
    }

    /**
     * 展示指定渠道
     */
    private void showIcon(String channel) {
        // Only these four exact lowercase names match; any other string, including one differing
        // only in case, changes no icon.
        switch (channel) {
            case "facebook":
                facebookIcon.setVisibility(View.VISIBLE);
                break;
            case "vk":
                vkIcon.setVisibility(View.VISIBLE);
                break;
            case "tiktok":
                tiktokIcon.setVisibility(View.VISIBLE);
                break;
            case "twitter":
                twitterIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 绑定child view的点击事件
     */
    private void bindViews() {
        facebookIcon = contentView.findViewById(R.id.img_facebook);
        vkIcon = contentView.findViewById(R.id.img_vk);
        tiktokIcon = contentView.findViewById(R.id.img_tiktok);
        twitterIcon = contentView.findViewById(R.id.img_twitter);
        // Each icon reports the same fixed name that showIcon accepts, so the listener receives
        // the names the caller listed.
        facebookIcon.setOnClickListener(this::onFacebookClick);
        vkIcon.setOnClickListener(this::onVkClick);
        tiktokIcon.setOnClickListener(this::onTiktokClick);
        twitterIcon.setOnClickListener(this::onTwitterClick);
        contentView.findViewById(R.id.img_close).setOnClickListener(this::onCloseClick);
    }

    private void onFacebookClick(View view) {
        listener.callback("facebook");
    }

    private void onVkClick(View view) {
        listener.callback("vk");
    }

    private void onTiktokClick(View view) {
        listener.callback("tiktok");
    }

    private void onTwitterClick(View view) {
        listener.callback("twitter");
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public StarShareDialog create() {
        // 获取Dialog布局
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        // 定义Dialog布局和参数
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // Anchors the window to the bottom edge; these attributes are set before the content view
        // is attached.
        windowParams.gravity = Gravity.BOTTOM;
        // 设置Dialog布局
        dialog.getWindow().setAttributes(windowParams);
        dialog.setContentView(contentView);
        // 调整dialog背景大小
        int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
        StarLogger.log("屏幕宽度：" + displayWidth);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                displayWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        bindViews();
        return this;
    }

    public void dismiss() {
        // Does nothing when create has not yet built the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(List<String> shareChannelList, ShareItemCallback listener) {
        this.listener = listener;
        // Hiding first resets the icons left by a previous show, so a channel omitted this time
        // does not stay visible; a duplicate entry just sets VISIBLE again.
        hideAllIcons();
        for (int i = 0, size = shareChannelList.size(); i < size; i++) {
            String channel = shareChannelList.get(i);
            showIcon(channel);
        }
        showDialog();
    }

    /**
     * 展示Dialog
     */
    private void showDialog() {
        // When the activity is finishing nothing is shown, and the caller gets no signal of this.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

}
