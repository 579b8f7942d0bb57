/*
 * Turns a photo from the camera, the album or the cropper into a compressed, rotation-corrected,
 * base64-encoded and signed result, and returns it to a Weex page through WXBridgeManager
 * callbacks. handleActivityResult dispatches on request codes 12, 13 and 14; when cropping is on,
 * it routes through a crop step whose result arrives again as code 14. processPhotoFile waits in
 * the background for an empty file to be written, compressAndReturn then does the image work off
 * the calling thread, and callbackPhoto builds the JSON reply. The static DDPhotoModule fields
 * cropImage and capturePhotoCallbackId are shared state that callbackPhoto clears after each
 * reply. handleSelectedImages processes a multi-image selection in one pass on the calling thread.
 */
package com.next.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dd.engine.bean.PhotoBackBean;
import com.dd.engine.task.AppAsyncTask;
import com.dd.engine.task.AsyncTaskListener;
import com.dd.engine.utils.BitmapUtil;
import com.dd.engine.utils.CryptoUtils;
import com.dd.engine.utils.FastJsonUtil;
import com.dd.engine.utils.IntentUtil;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.PhotoUtil;
import com.next.pay.R;
import com.next.pay.module.DDPhotoModule;
import com.scrat.app.selectorlibrary.ImageSelector;
import com.taobao.weex.bridge.WXBridgeManager;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

/**
 * 类说明：拍照保存
 */

public class PhotoHelper {
    /**
     * Both RESULT_CANCELED and RESULT_FIRST_USER are treated as a cancel; any other result code,
     * such as RESULT_OK, continues.
     */
    public static void handleActivityResult(final Context mContext, final String callbackId, int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_FIRST_USER) {
            // 12 is the camera and 13 the album. With cropping on, both go to the cropper under
            // code 14, so this method is entered again with the cropped file.
            if (requestCode == 12) {
                //拍照
                if (DDPhotoModule.cropImage) {
                    IntentUtil.startCropImage(mContext, PhotoUtil.getCameraPhotoFile(), 14);
                } else {
                    processPhotoFile(mContext, callbackId, PhotoUtil.getCameraPhotoFile());
                }
            } else if (requestCode == 13) {
                //从相册选择
                if (DDPhotoModule.cropImage) {
                    IntentUtil.startCropImage(mContext, PhotoUtil.getAlbumPhotoFile(mContext, data), 14);
                } else {
                    processPhotoFile(mContext, callbackId, PhotoUtil.getAlbumPhotoFile(mContext, data));
                }
            } else if (requestCode == 14) {
                //裁剪图片
                processPhotoFile(mContext, callbackId, PhotoUtil.getCropPhotoFile(mContext));
            }
        } else {
            //用户取消操作，释放拍照状态
            if (requestCode == 12 ||
                    requestCode == 13 ||
                    requestCode == 14) {
                PhotoUtil.release(mContext);
            }
        }
    }


    /**
     * A null file only gives a toast and sends no bridge reply, so the page's callback is not
     * invoked.
     */
    private static void processPhotoFile(final Context mContext, final String callbackId, final File file) {
        //是否有文件
        if (file == null) {
            Toast.makeText(mContext, mContext.getString(R.string.engine_activity_text_file_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        //如果存在，但是文件为空
        if (file.length() == 0) {
            //文件长度为0时，等待文件写入完成
            new AppAsyncTask<>().setListener(new AsyncTaskListener() {
                @Override
                public void start() {
                }

                @Override
                public Object doInBackground(Object o) {
                    return waitForFile((File) o);
                }

                @Override
                public void update(int percentage) {
                }

                @Override
                public void result(Object o) {
                    finishWith((File) o);
                }

                public File waitForFile(File file) {
                    File fileBak = file;
                    String url = file.getAbsolutePath();
                    // Allows up to 51 empty reads, each followed by a 200 ms sleep, which is about
                    // 10 seconds. The File is rebuilt each time to read a fresh length. An
                    // interrupt skips both the sleep and the decrement, so the loop retries at
                    // once without counting down.
                    int count = 50;
                    boolean finish = false;
                    while (count >= 0 && !finish) {
                        fileBak = new File(url);
                        if (fileBak.length() == 0) {
                            try {
                                Thread.sleep(200);
                                count--;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        finish = true;
                    }
                    // Returns the last File even if it is still empty; finishWith makes the
                    // decision.
                    return fileBak;
                }

                public void finishWith(File file) {
                    // If the file is still empty after waiting, the user gets an error toast and,
                    // again, no bridge reply is sent.
                    if (file.length() == 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.engine_activity_text_file_error), Toast.LENGTH_SHORT).show();
                    } else {
                        compressAndReturn(mContext, callbackId, file);
                    }
                }
            }).executeTask(new Object[]{file});
        } else {
            //正常情况
            compressAndReturn(mContext, callbackId, file);
        }
    }


    /**
     * 压缩图片并返回结果
     *
     * @param mContext   上下文
     * @param callbackId 回调id
     * @param photo      照片
     */
    private static void compressAndReturn(final Context mContext, final String callbackId, final File photo) {
        //压缩图片
        new AppAsyncTask<>().setName(photo.getName()).setListener(new AsyncTaskListener() {
            @Override
            public void start() {
            }

            @Override
            public Object doInBackground(Object o) {
                return processBitmap((File) o);
            }

            @Override
            public void update(int percentage) {
            }

            @Override
            public void result(Object o) {
                sendResult((PhotoBackBean) o);
            }

            // Compression runs before rotation, so the rotation works on the smaller bitmap. A
            // degree of 0 keeps the compressed bitmap as it is.
            public PhotoBackBean processBitmap(File file) {
                PhotoBackBean photoBackBean;
                // 获取照片的角度
                int degree = BitmapUtil.getRotateDegree(file.getPath());
                //图片压缩
                Bitmap bitmap = BitmapUtil.compressBitmap(BitmapUtil.compressToBitmap(file));
                //根据角度选择原图还是旋转后的图片
                if (degree != 0) {
                    //旋转图片
                    bitmap = BitmapUtil.rotate(bitmap, degree);
                }
                //图片转base64
                String base64 = BitmapUtil.toBase64(bitmap);
                photoBackBean = new PhotoBackBean();
                photoBackBean.setBitmap(bitmap);
                photoBackBean.setScaleBitmapBase64(base64);
                //保存图片文件
                photoBackBean.setUrlImagePath(DifferenceUtil.getInstance().saveBitmapToFile(bitmap));
                return photoBackBean;
            }

            public void sendResult(PhotoBackBean photoBackBean) {
                //回调给 H5
                callbackPhoto(mContext, callbackId, photoBackBean.getBitmap(), photoBackBean.getScaleBitmapBase64(), photoBackBean.getUrlImagePath());
                // Release happens only after the callback has been sent, inside result.
                PhotoUtil.release(mContext);
            }
        }).execute(photo);
    }

    private static void callbackPhoto(Context mContext, String callbackId, Bitmap bitmap, String scaleBitmap, String urlImagePath) {
        //调用H5 返回
        JSONObject resAll = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("imageBase64", scaleBitmap);
            data.put("urlImage", urlImagePath);
            //对返回图片签名
            data.put("imageSign", CryptoUtils.getInstance().sign(CryptoUtils.toSignData(bitmap)));
            resAll.put("code", "0000");
            resAll.put("data", data);
        } catch (Exception e) {
            try {
                resAll.put("code", "1111");
                resAll.put("data", mContext.getString(R.string.engine_activity_text_file_error));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // The reply makes a round trip through a JSON string so that the bridge receives a plain
        // fastjson-parsed object.
        Object fastData = FastJsonUtil.parseObject(resAll.toString(), Object.class);
        WXBridgeManager.getInstance().callback(callbackId, DDPhotoModule.capturePhotoCallbackId, fastData, false);
        // Clearing both shared fields ends this capture, so a later reply cannot reuse this
        // callback id or crop setting.
        DDPhotoModule.capturePhotoCallbackId = null;
        DDPhotoModule.cropImage = false;

    }


    /**
     * 多图选择结果回调处理
     */
    public static void handleSelectedImages(Intent data, String callbackId) {
        // The selected file paths come from the image-selector library's result intent.
        List<String> imageList = ImageSelector.a(data);

        org.json.JSONObject res = new org.json.JSONObject();
        JSONArray datas = new JSONArray();
        for (int i = 0; i < imageList.size(); i++) {

            // 获取照片的角度
            int degree = BitmapUtil.getRotateDegree(imageList.get(i));
            LogUtil.log("==", "degree: " + degree);
            //压缩图片
            Bitmap bitmap = BitmapUtil.compressToBitmap(new File(imageList.get(i)));
            LogUtil.log("==", "压缩完毕！！   " + (bitmap.getByteCount() / 1024) + "k  = " + (bitmap.getByteCount() / 1024 / 1024) + "M");
            //根据角度选择原图还是旋转后的图片
            if (degree != 0) {
                //旋转图片
                bitmap = BitmapUtil.rotate(bitmap, degree);
                LogUtil.log("==", "旋转完毕！！   " + (bitmap.getByteCount() / 1024) + "k  = " + (bitmap.getByteCount() / 1024 / 1024) + "M");
            }
            LogUtil.log("==", "保存bitmap 完毕 ！！");
            String scaleBitmapBase64 = BitmapUtil.toBase64(bitmap);
            LogUtil.log("==", "转 scaleBitmapBase64  完毕 ！！");
            PhotoBackBean photoBackBean = new PhotoBackBean();
            photoBackBean.setBitmap(bitmap);
            photoBackBean.setScaleBitmapBase64(scaleBitmapBase64);
            org.json.JSONObject data1 = new org.json.JSONObject();

            try {
                //对返回图片签名
                data1.put("imageSign", CryptoUtils.getInstance().sign(CryptoUtils.toSignData(photoBackBean.getBitmap())));
                data1.put("imageBase64", photoBackBean.getScaleBitmapBase64());
                datas.put(data1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // An image that could not be signed is left out, and the answer then tells of it.
            res.put("code", datas.length() == imageList.size() ? "0000" : "1111");
            res.put("data", datas);
        } catch (org.json.JSONException e) {
            try {
                res.put("code", "1111");
                res.put("data", "拍照异常");
            } catch (org.json.JSONException e1) {
                e1.printStackTrace();
            }
        }

        Object fastData = FastJsonUtil.parseObject(res.toString(), Object.class);
        WXBridgeManager.getInstance().callback(callbackId, DDPhotoModule.capturePhotoCallbackId, fastData, false);
        // Only the callback id is cleared here; cropImage is left as it was, unlike in
        // callbackPhoto.
        DDPhotoModule.capturePhotoCallbackId = null;

    }

}
