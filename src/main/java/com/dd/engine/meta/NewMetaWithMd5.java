/*
 * Fetches engine meta over HTTP, stores it, and turns an entry page or a named resource into a
 * file: URL, downloading the file into the resource directory when it is absent. A meta response
 * that is non-empty and not of trimmed length two deletes the whole resource directory and is
 * saved through EngineNewUtil, so every file cached under earlier meta must be downloaded again.
 * downLoadIndexPage and loadResource then read the entry name, save name, MD5 and source path back
 * from EngineNewUtil, so they depend on a meta having been saved first. The MD5 check runs only
 * when the shared preference check_resource_md5 is true.
 */
package com.dd.engine.meta;

import android.text.TextUtils;

import com.dd.engine.bean.EngineNewBean;
import com.dd.engine.module.DDLoadResurceModule;
import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.EngineNewUtil;
import com.dd.engine.utils.FastJsonUtil;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.FileUtil;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.dd.http.HttpRequest;
import com.dd.http.callback.FileCallBack;
import com.dd.http.callback.HttpException;
import com.dd.http.callback.StringCallBack;

import java.io.File;

import okhttp3.Call;

public class NewMetaWithMd5 {

    /**
     * Returns "0.0.0" when the stored version is null or empty, so callers always get a non-empty
     * string.
     */
    public static String getNewMetaVersion() {
        String metaVersion = EngineNewUtil.getMetaVersion();
        if (TextUtils.isEmpty(metaVersion)) {
            metaVersion = "0.0.0";
        }
        return metaVersion;
    }

    /**
     * Reports the raw meta text to listener and does not go on to the entry page; a network
     * failure and an empty body both report the (01) message.
     */
    public static void loadSourceMeta(String url, final EngineSdk.OnLoadSourceMetaListener listener) {
        HttpRequest.getInstance()
                .url(url)
                .tag("requestSourceMeta")
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onResponseSuccess(Call call, Object response) {
                        handleSourceMetaResponse(call, (String) response);
                    }

                    @Override
                    public void onResponseFailure(Call call, HttpException e) {
                        listener.failure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                    }

                    public void handleSourceMetaResponse(Call call, String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // A body whose trimmed length is exactly 2 (for example " ab " trims
                            // to "ab") is neither saved nor allowed to clear the directory, so the
                            // stored meta and cached files stay; success is still reported with
                            // that body.
                            int trimmedLength = response.trim().length();
                            if (trimmedLength != 2) {
                                // Deleting the resource directory before saving means no file
                                // cached under the old meta remains, so later lookups take the
                                // download branch under the new meta.
                                FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
                                EngineNewUtil.saveMeta(response);
                            }
                            listener.success(response);
                        } else
                            listener.failure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                    }
                });
    }

    /**
     * Same handling as the loadSourceMeta callback, for a response the caller already holds.
     */
    public static void handleSourceMeta(String response, EngineSdk.OnLoadSourceMetaListener listener) {
        if (!TextUtils.isEmpty(response)) {
            int trimmedLength = response.trim().length();
            if (trimmedLength != 2) {
                FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
                EngineNewUtil.saveMeta(response);
            }
            listener.success(response);
        } else
            listener.failure("\u7f51\u7edc\u5f02\u5e38 (01) ");
    }

    /**
     * Fetches meta, then resolves the entry page through downLoadIndexPage; on a network failure
     * or an empty body it still tries the entry page when an entry name is stored, so previously
     * saved meta can serve without a network.
     */
    public static void requestMeta(String url, final EngineSdk.OnLoadEngineSdkListener listener) {
        HttpRequest.getInstance()
                .url(url)
                .tag("requestMeta")
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onResponseSuccess(Call call, Object response) {
                        handleMetaResponse(call, (String) response);
                    }

                    @Override
                    public void onResponseFailure(Call call, HttpException e) {
                        if (!TextUtils.isEmpty(EngineNewUtil.getEntryName())) {
                            downLoadIndexPage(listener);
                        } else {
                            listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                        }
                    }

                    public void handleMetaResponse(Call call, String response) {
                        if (!TextUtils.isEmpty(response)) {
                            int trimmedLength = response.trim().length();
                            if (trimmedLength != 2) {
                                FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
                                EngineNewUtil.saveMeta(response);
                            }
                            // Runs even when a two-character body was not saved, in which case the
                            // entry comes from the previously stored meta.
                            downLoadIndexPage(listener);
                        } else {
                            if (!TextUtils.isEmpty(EngineNewUtil.getEntryName())) {
                                downLoadIndexPage(listener);
                            } else {
                                listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (01) ");
                            }
                        }
                    }
                });
    }

    /**
     * Same steps as the requestMeta callback for an already fetched response, with the response
     * logged first.
     */
    public static void processMetaResponse(String response, final EngineSdk.OnLoadEngineSdkListener listener) {
        LogUtil.log("onResponseSuccess", "getRequestData nResponseSuccess:  " + response);
        if (!TextUtils.isEmpty(response)) {
            int trimmedLength = response.trim().length();
            if (trimmedLength != 2) {
                FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
                EngineNewUtil.saveMeta(response);
            }
            downLoadIndexPage(listener);
        } else {
            if (!TextUtils.isEmpty(EngineNewUtil.getEntryName())) {
                downLoadIndexPage(listener);
            } else {
                listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (01) ");
            }
        }
    }

    /**
     * Resolves the stored entry to a file: URL; (02) means no entry name or a failed request, (03)
     * a null downloaded file, and (04) an MD5 mismatch.
     */
    private static void downLoadIndexPage(final EngineSdk.OnLoadEngineSdkListener listener) {
        final String entryName = EngineNewUtil.getEntryName();
        if (TextUtils.isEmpty(entryName)) {
            listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (02) ");
            return;
        }
        final String saveName = EngineNewUtil.getSaveName(entryName);
        final String entryMd5 = EngineNewUtil.getMd5(entryName);
        String entrySource = EngineNewUtil.getSourcePath(entryName);
        File localEntryFile = new File(FilePathUtil.getResourceDir() + File.separator + saveName);
        // A file already on disk is used without downloading; with checking on, a mismatching file
        // is deleted, so the next call falls through to the download branch.
        if (localEntryFile.exists()) {
            String fileLocalPath = "file:" + FilePathUtil.getResourceDir()
                    + File.separator + saveName;
            if (SharedPreUtil.getBoolean("check_resource_md5", false)) {
                String fileMd5 = FileUtil.getFileMd5(localEntryFile);
                if (TextUtils.equals(entryMd5, fileMd5)) {
                    listener.onSuccess(fileLocalPath);
                } else {
                    FileUtil.deleteFile(localEntryFile);
                    listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (04) ");
                }
            } else {
                listener.onSuccess(fileLocalPath);
            }
        } else {
            // File.separator is "/" on Android, so this joins the base URL and the source path as
            // a URL path.
            String realAbsUrl = EngineNewUtil.getBaseUrl() + File.separator + entrySource;
            HttpRequest.getInstance()
                    .url(realAbsUrl)
                    .tag("downLoadIndexPage")
                    .build()
                    .execute(new FileCallBack(FilePathUtil.getResourceDir(), saveName) {
                        @Override
                        public void onResponseSuccess(Call call, Object file) {
                            handleIndexFile(call, (File) file);
                        }

                        @Override
                        public void onResponseFailure(Call call, HttpException e) {
                            listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (02) ");
                        }

                        @Override
                        public void inProgress(float progress, long total) {
                        }

                        // entryMd5 was read before the request was sent, so the file is checked
                        // against the meta in force when the download started.
                        public void handleIndexFile(Call call, File file) {
                            if (file != null) {
                                //check md5
                                if (SharedPreUtil.getBoolean("check_resource_md5", false)) {
                                    String fileMd5 = FileUtil.getFileMd5(file);
                                    if (TextUtils.equals(entryMd5, fileMd5)) {
                                        String fileLocalPath = "file:" + FilePathUtil.getResourceDir()
                                                + File.separator + saveName;
                                        listener.onSuccess(fileLocalPath);
                                    } else {
                                        FileUtil.deleteFile(file);
                                        listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (04) ");
                                    }
                                } else {
                                    String fileLocalPath = "file:" + FilePathUtil.getResourceDir()
                                            + File.separator + saveName;
                                    listener.onSuccess(fileLocalPath);
                                }
                            } else
                                listener.onFailure("\u7f51\u7edc\u5f02\u5e38 (03) ");
                        }
                    });
        }

    }

    /**
     * 获取引擎信息
     *
     * @return meta of the stored EngineNewBean
     */
    public static Object getNewMeta() {
        // Parses the stored meta JSON again on every call; the bean is not cached.
        return FastJsonUtil.parseObject(EngineNewUtil.getMetaJson(), EngineNewBean.class).getMeta();
    }

    /**
     * Same flow as downLoadIndexPage for any path named in the meta, reported through finish and
     * error; an empty path reports (03) without touching disk or network.
     */
    public static void loadResource(String loadPath, final DDLoadResurceModule.OnLoadResourceListener listener) {
        if (TextUtils.isEmpty(loadPath)) {
            listener.error("\u7f51\u7edc\u5f02\u5e38 (03) ");
            return;
        }
        final String saveName = EngineNewUtil.getSaveName(loadPath);
        final String entryMd5 = EngineNewUtil.getMd5(loadPath);
        String loadSource = EngineNewUtil.getSourcePath(loadPath);
        // Presence is tested by name in the directory listing, and a file found there still passes
        // through verifyAndFinish before being returned.
        if (FileUtil.listFileNames(FilePathUtil.getResourceDir()).contains(saveName)) {
            String output = FilePathUtil.getResourceDir() + File.separator + saveName;
            verifyAndFinish(entryMd5, new File(output), listener);
        } else {
            String realAbsUrl = EngineNewUtil.getBaseUrl() + File.separator + loadSource;
            HttpRequest.getInstance()
                    .url(realAbsUrl)
                    .tag("newGetRoutePath")
                    .build()
                    .execute(new FileCallBack(FilePathUtil.getResourceDir(), saveName) {
                        @Override
                        public void onResponseSuccess(Call call, Object file) {
                            handleResourceFile(call, (File) file);
                        }

                        @Override
                        public void onResponseFailure(Call call, HttpException e) {
                            listener.error("\u7f51\u7edc\u5f02\u5e38 (03) ");
                        }

                        @Override
                        public void inProgress(float progress, long total) {
                        }

                        public void handleResourceFile(Call call, File file) {
                            if (file != null) {
                                verifyAndFinish(entryMd5, file, listener);
                            } else
                                listener.error("\u7f51\u7edc\u5f02\u5e38 (03) ");
                        }
                    });
        }
    }

    /**
     * Shared by the cached and downloaded branches: with check_resource_md5 off the file is
     * accepted as is, otherwise a file whose MD5 differs from the meta value is deleted and (04)
     * reported, so a retry downloads it fresh.
     */
    private static void verifyAndFinish(String entryMd5, File file, DDLoadResurceModule.OnLoadResourceListener listener) {
        if (SharedPreUtil.getBoolean("check_resource_md5", false)) {
            String fileMd5 = FileUtil.getFileMd5(file);
            if (TextUtils.equals(entryMd5, fileMd5)) {
                listener.finish("file:" + file.getPath());
            } else {
                FileUtil.deleteFile(file);
                listener.error("\u7f51\u7edc\u5f02\u5e38 (04) ");
            }
        } else {
            listener.finish("file:" + file.getPath());
        }
    }

}
