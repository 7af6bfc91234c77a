/*
 * Shows a Facebook share dialog for a photo, video or link, and reports the outcome to one
 * ShareResultListener as an integer code plus a message. share checks the path, cancels any
 * pending delayed retry, then routes by type to a builder method. That method assembles the SDK
 * share content and hands it to a show method. Each show method re-registers the shared callback
 * and opens the dialog only when ShareDialog.canShow allows that content class. For photos, a
 * failed canShow starts one launch-and-retry cycle on the constructing thread's looper. SDK
 * outcomes arrive only if the host activity forwards its results to onActivityResult, and codes
 * are delivered only once a listener has been set.
 */
package com.star.sdk.share.channel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.star.sdk.data.AppUtils;
import com.star.sdk.data.StarLogger;
import com.star.sdk.data.ShareResultListener;

import java.io.File;
import java.util.List;

public class FaceBookShare {
    /**
     * Package name used for the install check, for matching running process names, and for
     * building the launch intent.
     */
    private String facebookPackageName = "com.facebook.katana";
    private ShareResultListener resultListener;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private Handler handler;
    private Activity activity;

    /**
     * One callback shared by all three show methods. It maps each SDK outcome to a listener code:
     * 0 with a null message on success, 802 on cancel, and -3 with the exception message on error.
     * Outcomes are dropped when no listener is set.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            StarLogger.log("FaceBook-取消分享");
            if (resultListener != null) {
                resultListener.result(802, "FaceBook-取消分享");
            }
        }

        @Override
        public void onError(@NonNull FacebookException shareError) {
            StarLogger.log("FaceBook-分享异常e:" + shareError);
            if (resultListener != null) {
                resultListener.result(-3, "分享异常：" + shareError.getMessage());
            }
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            StarLogger.log("FaceBook-分享结果：" + result);
            if (resultListener != null) {
                resultListener.result(0, null);
            }
        }

    };

    public FaceBookShare(Activity activity) {
        // Binds the handler to the calling thread's looper, so the delayed photo retry later runs
        // on this same thread.
        handler = new Handler(Looper.myLooper());
        this.activity = activity;
        init();
    }

    private void init() {
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
    }

    /**
     * 分享弹窗
     *
     * @param facebookType 0,照片，1 视频，2 链接，3 不带地址的链接
     * @param path         分享路径
     * @param hashTag      hashTag
     */
    public void share(int facebookType, String path, String hashTag) {
        // Type 3 is exempt because it shares a fixed URL rather than the path; any other type with
        // a null or empty path reports -2 and stops.
        if (TextUtils.isEmpty(path) && 3 != facebookType) {
            if (resultListener != null) {
                resultListener.result(-2, "分享的地址不能为null");
            }
            return;
        }
        // 先清空所有待执行的消息
        handler.removeCallbacksAndMessages(null);
        // Clearing pending messages first means a retry still queued from an earlier photo share
        // cannot open a dialog over this one. A type outside 0 to 3 matches no case, so the call
        // only cancels pending retries and reports nothing.
        switch (facebookType) {
            case 0:
                sharePhoto(path, hashTag);
                break;
            case 1:
                shareVideo(path, hashTag);
                break;
            case 2:
                shareLink(path, hashTag);
                break;
            case 3:
                shareLink("https://", hashTag);
                break;
        }
    }

    /**
     * Second and final photo attempt: isRetry true makes showPhotoDialog report -9 instead of
     * scheduling another cycle, so each share gets at most one retry.
     */
    private void retryShowDialog(SharePhotoContent sharePhotoContent) {
        StarLogger.log("准备重试创建分享对话框");
        showPhotoDialog(sharePhotoContent, true);
    }

    // 处理分享跳转
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 分享请求码
        if (64207 == requestCode) {
            // Only this request code is passed to the callback manager; results with any other
            // code are left untouched.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置分享结果监听
     */
    public void setShareListener(ShareResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void sharePhoto(String imgPath, String hashTag) {
        StarLogger.log("FaceBook分享-图片-imgPath:" + imgPath);
        // Photo and video shares report -4 and stop when the Facebook app is not installed; link
        // shares skip this check.
        if (!AppUtils.isAppInstalled(activity, facebookPackageName)) {
            if (resultListener != null) {
                resultListener.result(-4, "未安装FaceBook应用");
            }
            return;
        }
        Bitmap bitmapPhoto = BitmapFactory.decodeFile(imgPath);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmapPhoto).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build())
                .build();
        showPhotoDialog(sharePhotoContent, false);
    }

    private void shareVideo(String videoPath, String hashTag) {
        StarLogger.log("FaceBook分享-视频-videPath:" + videoPath);
        if (!AppUtils.isAppInstalled(activity, facebookPackageName)) {
            if (resultListener != null) {
                resultListener.result(-4, "未安装FaceBook应用");
            }
            return;
        }
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            Uri videoFileUri = Uri.fromFile(videoFile);
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build())
                    .build();
            showVideoDialog(content);
        }
    }

    private void shareLink(String linkUrl, String hashTag) {
        StarLogger.log("FaceBook分享-链接-linkUrl:" + linkUrl);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkUrl))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build())
                .build();
        showLinkDialog(content);
    }

    private void showPhotoDialog(SharePhotoContent sharePhotoContent, boolean isRetry) {
        // Registering before every show keeps shareCallback attached to the dialog whichever
        // content type is shown.
        shareDialog.registerCallback(callbackManager, shareCallback);
        boolean result = ShareDialog.canShow(SharePhotoContent.class);
        StarLogger.log("分享对话框创建--SharePhotoContent--canShow：" + result + ">>>isRetry:" + isRetry);
        if (result) {
            shareDialog.show(sharePhotoContent);
        } else {
            // Example: the first call finds canShow false and calls launchAndRetry. About 100 ms
            // later retryShowDialog checks canShow again; if it is still false, the listener gets
            // -9.
            if (!isRetry) {
                launchAndRetry(sharePhotoContent);
            } else if (resultListener != null) {
                resultListener.result(-9, "创建FaceBook 分享弹窗失败");
            }
        }
    }

    private void showVideoDialog(ShareVideoContent content) {
        shareDialog.registerCallback(callbackManager, shareCallback);
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            shareDialog.show(content);
        } else {
            StarLogger.log("分享对话框创建失败--ShareVideoContent");
            if (resultListener != null) {
                resultListener.result(-9, "创建FaceBook 分享弹窗失败");
            }
        }
    }

    private void showLinkDialog(ShareLinkContent content) {
        shareDialog.registerCallback(callbackManager, shareCallback);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        } else {
            StarLogger.log("分享对话框创建失败--ShareLinkContent");
            if (resultListener != null) {
                resultListener.result(-9, "创建FaceBook 分享弹窗失败");
            }
        }
    }

    /**
     * Starts the Facebook app when it is installed and no running process has its package name.
     * The retry is always scheduled afterwards, even when the launch throws, since exceptions here
     * are only logged.
     */
    private void launchAndRetry(SharePhotoContent content) {
        // 检测FB是否启动
        if (AppUtils.isAppInstalled(activity, facebookPackageName)) {
            try {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
                boolean isFaceBookRunning = false;
                for (ActivityManager.RunningAppProcessInfo app : runningAppProcesses) {
                    if (app.processName.equals(facebookPackageName)) {
                        isFaceBookRunning = true;
                        break;
                    }
                }
                StarLogger.log("FB应用是否被启动：" + isFaceBookRunning);
                if (!isFaceBookRunning) {
                    Intent launch = activity.getPackageManager().getLaunchIntentForPackage(facebookPackageName);
                    activity.startActivity(launch);
                }
            } catch (Exception e) {
                StarLogger.log("检测FB是否启动异常：" + e);
            }
        }
        // 延迟100ms后重试显示分享对话框
        handler.postDelayed(
                () -> {
                    // Runs once after 100 ms unless another share call clears the handler first.
                    retryShowDialog(content);
                }, 100);
    }
}
