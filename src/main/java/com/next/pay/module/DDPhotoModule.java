/*
 * Exposes camera capture, gallery pick and multi-image selection to Weex pages. Each entry point
 * stores the callback id, and the crop flag for capture and pick, in static fields. It then starts
 * the matching activity with its own request code and registers this module as the result listener
 * of the hosting AppWeexActivity. onActivityResultCallBack unregisters the module and hands the
 * result to PhotoHelper with the page's instance id. Because the state is static and shared, the
 * values from the latest call win.
 */
package com.next.pay.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dd.engine.module.DDBaseModule;
import com.dd.engine.utils.PhotoUtil;
import com.next.pay.activity.AppWeexActivity;
import com.next.pay.util.PhotoHelper;
import com.scrat.app.selectorlibrary.ImageSelector;
import com.taobao.weex.common.WXModuleAnno;

/**
 * 类说明：拍照、相册选图（可裁剪）、多图选择，结果由 PhotoHelper 回调给页面
 */
public class DDPhotoModule extends DDBaseModule implements AppWeexActivity.ActivityResultListener {

    /**
     * Public, static and shared by every instance; chooseImages does not set it, so the value left
     * by the previous capture or pick remains.
     */
    public static boolean cropImage = false;
    public static String capturePhotoCallbackId;

    //拍照
    @WXModuleAnno(runOnUIThread = true)
    public void capturePhoto(boolean crop, String callbackId) {
        cropImage = crop;
        capturePhotoCallbackId = callbackId;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to the file given by PhotoUtil instead of returning it in
        // the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PhotoUtil.getCameraPhotoFile()));
        // The cast requires the host to be an AppWeexActivity; any other host throws
        // ClassCastException.
        getActivity().startActivityForResult(intent, 12);
        ((AppWeexActivity) getActivity()).setActivityResultListener(this);
    }

    //从相册选择
    @WXModuleAnno(runOnUIThread = true)
    public void choosePhoto(boolean crop, String callbackId) {
        cropImage = crop;
        capturePhotoCallbackId = callbackId;
        getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 13);
        ((AppWeexActivity) getActivity()).setActivityResultListener(this);
    }

    //多图选择
    @WXModuleAnno(runOnUIThread = true)
    public void chooseImages(int count, String callbackId) {
        capturePhotoCallbackId = callbackId;
        ImageSelector.show(getActivity(), 15, count);
        ((AppWeexActivity) getActivity()).setActivityResultListener(this);
    }

    //取消的结果也要收到（释放拍照状态），所以作为页面的结果监听
    @Override
    public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
        AppWeexActivity activity = (AppWeexActivity) getActivity();
        // Cleared first so each result is handled once; the code below registers again only when
        // another result is expected.
        activity.setActivityResultListener(null);
        // Multi-select results (code 15) go to their own handler and are dropped when the user
        // cancels.
        if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
                PhotoHelper.handleSelectedImages(data, mWXSDKInstance.getInstanceId());
            }
            return;
        }
        // Results with codes 12 and 13, cancelled ones included, go to PhotoHelper.
        PhotoHelper.handleActivityResult(activity, mWXSDKInstance.getInstanceId(), requestCode, resultCode, data);
        // The listener was cleared above, so registering again is what lets the next result reach
        // this module; a result with code 14, or a cancelled one, leaves it cleared.
        if (cropImage && requestCode != 14 && resultCode == Activity.RESULT_OK) {
            //裁剪的结果同样交给本模块
            activity.setActivityResultListener(this);
        }
    }
}
