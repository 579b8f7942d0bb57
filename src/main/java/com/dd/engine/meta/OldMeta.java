/*
 * Older-format counterpart of the newer meta flow: it fetches meta, saves it through
 * EngineOldUtil, and turns the entry page or a named resource into a file: URL in the resource
 * directory, downloading the file when absent. There is no MD5 check, and both the local name and
 * the download path are EngineOldUtil.getFileName of the entry or load path. Saving a meta that is
 * not of trimmed length two first deletes the resource directory, so every file is downloaded
 * again on next use. The entry name is read from stored state, so a meta must have been saved
 * beforehand.
 */
package com.dd.engine.meta;

import android.text.TextUtils;

import com.dd.engine.bean.EngineBean;
import com.dd.engine.module.DDLoadResurceModule;
import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.EngineOldUtil;
import com.dd.engine.utils.FastJsonUtil;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.FileUtil;
import com.dd.http.HttpRequest;
import com.dd.http.callback.FileCallBack;
import com.dd.http.callback.HttpException;
import com.dd.http.callback.StringCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 旧版本创建引擎meta
 */
public class OldMeta {

    /**
     * Returns "0.0.0" when the stored version is null or empty.
     */
    public static String getOldMetaVersion() {
        String metaVersion = EngineOldUtil.getMetaVersion();
        if (TextUtils.isEmpty(metaVersion)) {
            metaVersion = "0.0.0";
        }
        return metaVersion;
    }

    /**
     * Reports only the raw meta text; a network failure or an empty body gives (01).
     */
    public static void loadOldSourceMeta(String url, final EngineSdk.OnLoadSourceMetaListener listener) {
        HttpRequest.getInstance()
                .url(url)
                .tag("requestSourceMeta")
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onResponseSuccess(Call call, Object response) {
                        handleOldMetaResponse(call, (String) response);
                    }

                    @Override
                    public void onResponseFailure(Call call, HttpException e) {
                        listener.failure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                    }

                    public void handleOldMetaResponse(Call call, String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // A trimmed length of exactly 2 still reports success with the body,
                            // but keeps the stored meta and the cached files.
                            int trimmedLength = response.trim().length();
                            if (trimmedLength != 2) {
                                FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
                                EngineOldUtil.saveMeta(response);
                            }
                            listener.success(response);
                        } else
                            listener.failure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                    }
                });
    }

    /**
     * Fetches meta, then resolves the entry page; on a network failure or an empty body it falls
     * back to the locally stored meta JSON, and reports (01) only when none is stored.
     */
    public static void requestOldMeta(String url, final EngineSdk.OnLoadEngineSdkListener listener) {
        HttpRequest.getInstance()
                .url(url)
                .tag("requestMeta")
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onResponseSuccess(Call call, Object response) {
                        handleOldMetaResponse(call, (String) response);
                    }

                    @Override
                    public void onResponseFailure(Call call, HttpException e) {
                        // The fallback depends on stored meta JSON being present, whereas the
                        // newer flow depends on a stored entry name.
                        String localMetaJson = EngineOldUtil.getMetaJson();
                        if (!TextUtils.isEmpty(localMetaJson)) {
                            downLoadOldIndexPage(localMetaJson, listener);
                        } else {
                            listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                        }
                    }

                    public void handleOldMetaResponse(Call call, String response) {
                        if (!TextUtils.isEmpty(response)) {
                            int trimmedLength = response.trim().length();
                            if (trimmedLength != 2) {
                                // Clearing comes before saving so that files cached under earlier
                                // meta are fetched again for the new one.
                                FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
                                EngineOldUtil.saveMeta(response);
                            }
                            downLoadOldIndexPage(response, listener);
                        } else {
                            String localMetaJson = EngineOldUtil.getMetaJson();
                            if (!TextUtils.isEmpty(localMetaJson)) {
                                downLoadOldIndexPage(localMetaJson, listener);
                            } else {
                                listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                            }
                        }
                    }
                });
    }

    /**
     * The entry name is read from stored meta, so after a two-character body that was not saved,
     * the earlier meta decides which entry is used.
     */
    private static void downLoadOldIndexPage(String metaData, final EngineSdk.OnLoadEngineSdkListener listener) {
        String entryName = EngineOldUtil.getEntryName();
        if (TextUtils.isEmpty(entryName)) {
            listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (02) ");
            return;
        }
        File localEntryFile = new File(FilePathUtil.getResourceDir() + File.separator + EngineOldUtil.getFileName(entryName));
        // An existing file is returned without any integrity check; the file name is recomputed
        // from the stored entry name each time it is needed.
        if (localEntryFile.exists()) {
            String fileLocalPath = "file:" + FilePathUtil.getResourceDir()
                    + File.separator + EngineOldUtil.getFileName(EngineOldUtil.getEntryName());
            listener.onSuccess(fileLocalPath);
        } else {
            // The URL path and the local save name are the same file name, placed under the old
            // base URL.
            String realAbsUrl = EngineOldUtil.getBaseUrl() + File.separator + EngineOldUtil.getFileName(EngineOldUtil.getEntryName());
            HttpRequest.getInstance()
                    .url(realAbsUrl)
                    .tag("OldDownLoadIndexPage")
                    .build()
                    .execute(new FileCallBack(FilePathUtil.getResourceDir(), EngineOldUtil.getFileName(EngineOldUtil.getEntryName())) {
                        @Override
                        public void onResponseSuccess(Call call, Object file) {
                            handleOldIndexFile(call, (File) file);
                        }

                        @Override
                        public void onResponseFailure(Call call, HttpException e) {
                            listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (02) ");
                        }

                        @Override
                        public void inProgress(float progress, long total) {
                        }

                        public void handleOldIndexFile(Call call, File file) {
                            if (file != null) {
                                // Success reports the path built from the save name, not the
                                // returned File's own path.
                                String fileLocalPath = "file:" + FilePathUtil.getResourceDir()
                                        + File.separator + EngineOldUtil.getFileName(EngineOldUtil.getEntryName());
                                listener.onSuccess(fileLocalPath);
                            } else
                                listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (02) ");
                        }
                    });
        }
    }

    /**
     * 获取引擎信息
     *
     * @return meta of the stored EngineBean
     */
    public static Object getOldMeta() {
        // Parses the stored JSON as EngineBean, the older shape, on every call.
        return FastJsonUtil.parseObject(EngineOldUtil.getMetaJson(), EngineBean.class).getMeta();
    }

    /**
     * An empty path reports (03) at once; otherwise a file already listed in the resource
     * directory is returned without downloading or verifying it.
     */
    public static void loadOldResource(String loadPath, final DDLoadResurceModule.OnLoadResourceListener listener) {
        if (TextUtils.isEmpty(loadPath)) {
            listener.error("\u7f51\u7edc\u5f02\u5e38 (03) ");
            return;
        }
        final String saveName = EngineOldUtil.getFileName(loadPath);
        if (FileUtil.listFileNames(FilePathUtil.getResourceDir()).contains(saveName)) {
            String output = "file:" + FilePathUtil.getResourceDir() + File.separator + saveName;
            listener.finish(output);
        } else {
            // The download path is the same file name appended to the old base URL.
            String realAbsUrl = EngineOldUtil.getBaseUrl() + File.separator + saveName;
            HttpRequest.getInstance()
                    .url(realAbsUrl)
                    .tag("newGetRoutePath")
                    .build()
                    .execute(new FileCallBack(FilePathUtil.getResourceDir(), saveName) {
                        @Override
                        public void onResponseSuccess(Call call, Object file) {
                            handleOldResourceFile(call, (File) file);
                        }

                        @Override
                        public void onResponseFailure(Call call, HttpException e) {
                            listener.error("\u7f51\u7edc\u5f02\u5e38 (03) ");
                        }

                        @Override
                        public void inProgress(float progress, long total) {
                        }

                        // A null file reports (03), the same message as a failed request.
                        public void handleOldResourceFile(Call call, File file) {
                            if (file != null) {
                                String output = "file:" + FilePathUtil.getResourceDir() + File.separator + saveName;
                                listener.finish(output);
                            } else
                                listener.error("\u7f51\u7edc\u5f02\u5e38 (03) ");
                        }
                    });
        }
    }

}
