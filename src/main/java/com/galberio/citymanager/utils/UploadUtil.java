/*
 * Uploads a local file and reports progress through an FFHttpRespHandler as start, then success or
 * failure, then finish, each tagged 0. There are two routes: a multipart POST on a background
 * thread, or the Qiniu UploadManager. The Qiniu route reads its upload token from MainApp.prefer.
 * On a 401 it fetches a fresh token using the stored access token, saves it, and calls post again
 * with the path and handler remembered from the latest post call. The Activity passed to the
 * constructor is needed for the token request and its failure toast.
 */
package com.galberio.citymanager.utils;

import android.app.Activity;
import android.test.InstrumentationTestCase;
import android.util.Log;

import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.beans.DataResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.easyandroid.http.FFHttpRespHandler;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;
import com.galberio.easyandroid.views.CustomToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadUtil extends InstrumentationTestCase {

    /**
     * Used only as the Context for the HttpHelper token request and the failure toast.
     */
    private Activity activity;

    public UploadUtil(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setUp() throws Exception {
        uploadManager = new UploadManager();
    }

    /**
     * 在新线程中以multipart表单上传文件
     */
    public void post1(final String pathToOurFile, final String urlServer, final FFHttpRespHandler handler) {
        // All handler messages come from this worker thread, each identified by urlServer + "/" +
        // path, e.g. "url/sdcard/a.jpg".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                    handler.sendStartMsg(0, urlServer + "/" + pathToOurFile);
                    HttpPost httppost = new HttpPost(urlServer);
                    File file = new File(pathToOurFile);
                    MultipartEntity mpEntity = new MultipartEntity();
                    ContentBody cbFile = new FileBody(file);
                    // The server receives the file under the form field "file".
                    mpEntity.addPart("file", cbFile);
                    httppost.setEntity(mpEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity resEntity = response.getEntity();
                    String resp = "";
                    // With no response entity, success is still reported but with an empty string,
                    // and the connection manager is not shut down.
                    if (resEntity != null) {
                        resp = EntityUtils.toString(resEntity, "utf-8");
                        httpclient.getConnectionManager().shutdown();
                    }
                    if (resEntity != null) {
                        resEntity.consumeContent();
                    }
                    handler.sendSuccMsg(resp, 0, urlServer + "/" + pathToOurFile);
                } catch (Exception ex) {
                    // Any exception, such as a missing file or a network error, becomes a failure
                    // message; the finish message below follows either way.
                    ex.printStackTrace();
                    handler.sendFailureMsg(ex, 0, urlServer + "/" + pathToOurFile);
                }
                handler.sendFinishMsg(0, urlServer + "/" + pathToOurFile);
            }
        }).start();
    }

    private String pathToOutFile;
    private FFHttpRespHandler handler;

    /**
     * 通过七牛云存储上传文件
     */
    public void post(final String pathToOurFile, final FFHttpRespHandler handler) {
        try {
            // Remembered so tokenHandler can rerun this upload after a token refresh; a later post
            // call overwrites both, so only the most recent upload gets retried.
            pathToOutFile = pathToOurFile;
            this.handler = handler;
            String key = getFileKey(pathToOurFile);
            Map<String, String> params = new HashMap<>();
            params.put("x:foo", "fooval");
            UploadOptions opt = new UploadOptions(params, null, true, null, null);
            // Only tokenHandler writes this preference here; before any refresh the token is an
            // empty string.
            String fileToken = MainApp.prefer.getString("fileToken", "");
            final File file = new File(pathToOurFile);
            handler.sendStartMsg(0, pathToOurFile);
            Log.i("qiniutest", "post path " + pathToOurFile);
            // Only files FileUtil reports as larger than 5 * 1024 get a newly configured manager.
            // Smaller files reuse whichever manager is current, which may be one configured by an
            // earlier large upload.
            if (FileUtil.getFileSize(pathToOurFile) > 5 * 1024) {
                Configuration config = new Configuration.Builder()
                        .chunkSize(256 * 1024)  // 分片上传时，每片的大小
                        .putThreshhold(512 * 1024)  // 启用分片上传阀值
                        .connectTimeout(10) // 链接超时
                        .responseTimeout(60) // 服务器响应超时
                        .zone(Zone.zone0) // 设置区域
                        .build();
                uploadManager = new UploadManager(config);
            }
            uploadManager.put(file, key, fileToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo rInfo, JSONObject response) {
                    Log.i("qiniutest", "key " + key);
                    Log.i("qiniutest", "rInfo " + rInfo);
                    // An OK status with a null JSON body still goes to the failure branch.
                    if (rInfo != null && rInfo.isOK() && response != null) {
                        Log.i("qiniutest", "resp " + response.toString());
                        handler.sendSuccMsg(response.toString(), 0, pathToOurFile);
                    } else if (rInfo != null && !rInfo.isOK() && rInfo.statusCode == 401) {
                        // token过期
                        Log.i("qiniutest", "token 已过期");
                        // The refresh is asynchronous: finish is still sent below for this
                        // attempt, and a successful refresh starts a second attempt that sends its
                        // own start and finish.
                        refreshKeys();
                    } else {
                        handler.sendFailureMsg(new Exception(rInfo.toString()), 0, pathToOurFile);
                    }
                    handler.sendFinishMsg(0, pathToOurFile);
                }
            }, opt);
        }catch (Exception ex) {
            // Covers exceptions thrown before the callback, for example from put itself, so start
            // is still paired with failure and finish.
            ex.printStackTrace();
            handler.sendFailureMsg(ex, 0, pathToOurFile);
            handler.sendFinishMsg(0, pathToOurFile);
        }
    }

    /**
     * Initialized at construction, so a manager exists even if setUp never runs.
     */
    private UploadManager uploadManager = new UploadManager();

    /**
     * Builds a random 32-hex-character name plus the text after the last dot, e.g. "/sdcard/a.jpg"
     * becomes "<uuid>.jpg". A path with no dot keeps the whole path as that suffix.
     */
    private static String getFileKey(String pathToOurFile) {
        String[] paths = pathToOurFile.split("\\.");
        return UUID.randomUUID().toString().replace("-", "") + "." + paths[paths.length - 1];
    }

    /**
     * Receives the token request; only its onSuccess resumes the pending upload.
     */
    private FFHttpRespHandler tokenHandler = new FFStringRespHandler() {

        @Override
        public void onStart(int reqTag, String url) {
        }

        @Override
        public void onFailure(Throwable error, int reqTag, String url) {
            // The original upload handler gets nothing more here, since its finish was already
            // sent.
            CustomToast.toast(activity, "由于网络原因，获取数据失败，请重试");
        }

        @Override
        protected void onSuccess(String resp, int reqTag, String url) {
            DataResp t = DataResp.fromJson(resp);
            // If the response does not parse or success is false, no token is saved and the upload
            // is not retried.
            if (t != null && t.success) {
                MainApp.prefer.setString("fileToken", t.getData());
                // Reruns post with the remembered fields; a repeated 401 triggers another refresh,
                // and nothing here limits how many.
                post(pathToOutFile, handler);
            }
        }

        @Override
        public void onFinish(int reqTag, String url) {
        }

    };

    /***
     * 刷新token
     */
    private void refreshKeys() {
        FFRequestParams params = new FFRequestParams();
        // Sends an empty string if no access token has been stored.
        params.put("accessToken", MainApp.prefer.getString("accessToken", ""));
        new HttpHelper(activity).request(HttpHelper.ReqAPI.UPTOKEN, HttpHelper.ReqType.GET, params, tokenHandler, null);
    }

}
