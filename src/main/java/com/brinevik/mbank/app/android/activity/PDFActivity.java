/*
 * Shows a PDF downloaded from the URL passed in the launching intent, under a top bar whose title
 * and collect button are set up from intent extras. initData sets the title and works out whether
 * the collect button applies and its starting state. That state comes from extras, or from a
 * server lookup for the "Enterprise" source. initData then starts the download, which runs on a
 * background thread and hands the stream to the PDF view on the UI thread. collectFlag and
 * needFlag are shared by the lookup, the collect toggle and every redraw of the top-bar button.
 */
package com.brinevik.mbank.app.android.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class PDFActivity extends YTBaseActivity {
    private TopBarManage topBarManage;
    private String url;
    private View viewTopBar;
    private PDFView pdfView;
    private String title;
    private String msgId;
    private String msgType;
    /**
     * Whether the item is currently collected; it picks the COL_TYPE that doCollect sends and the
     * state each setRightCollectBtn call draws.
     */
    boolean collectFlag = false;
    /**
     * Whether the collect button is offered at all; it is passed unchanged to every
     * setRightCollectBtn call.
     */
    boolean needFlag = false;

    @Override
    protected void initGui() {
        viewTopBar = findViewById(R.id.topBar);
        pdfView = findViewById(R.id.pdfView);
    }

    @Override
    protected void initData() {
        // The url extra must be non-null, since it is split right away and also handed to the
        // download task.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // The last path segment is the fallback title: "a/b/report.pdf" splits into "a", "b" and
        // "report.pdf", giving "report.pdf".
        String[] split = url.split("/");
        String p = split[split.length - 1];

        topBarManage = new TopBarManage(activity, viewTopBar);
        resetTopBar(viewTopBar);
        topBarManage.initTopBarTitle(StringUtil.isNotEmpty(title) ? title : p);
        topBarManage.setLeftButton("",true, v -> finish());

        msgId = getIntent().getStringExtra("msgId");
        msgType = getIntent().getStringExtra("msgType");

        // For the "Enterprise" source the button is always offered, but it is drawn only once
        // searchDetail succeeds. Otherwise both flags come straight from extras.
        if(StringUtil.isNotEmpty(getIntent().getStringExtra("source")) && getIntent().getStringExtra("source").equals("Enterprise")){
            needFlag = true;
            searchDetail();
        }else{
            String needCollect = getIntent().getStringExtra("needCollect");
            String isCollected = getIntent().getStringExtra("isCollected");
            // Both flags start false, so only an extra equal to "1" turns either one on; any other
            // value, null included, leaves it off.
            needFlag = false;
            collectFlag = false;
            if(StringUtil.isNotEmpty(needCollect) && needCollect.equals("1")){
                needFlag = true;
            }
            if(StringUtil.isNotEmpty(isCollected) && isCollected.equals("1")){
                collectFlag = true;
            }
            topBarManage.setRightCollectBtn(needFlag,collectFlag,v -> doCollect());
        }
        // The download starts in both branches, so it runs alongside the searchDetail request
        // rather than after it.
        previewPdf();
    }

    private void previewPdf() {
        // doInBackground runs off the UI thread and onPostExecute on it, so the network call never
        // blocks the screen and the PDF view is touched only from the UI thread.
        new AsyncTask<String, Void, InputStream>() {
            @Override
            protected InputStream doInBackground(String... strings) {
                InputStream inputStream = null;
                try {
                    URL url = new URL(strings[0]);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    // Both timeouts are 10000 ms, so a stalled server fails after about ten
                    // seconds per phase.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.connect();
                    // Only a 200 response yields a stream; any other status leaves inputStream
                    // null, as does any of the exceptions below.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpURLConnection.getInputStream();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Null here means the download failed; the user is told and nothing is loaded.
                return inputStream;
            }

            @Override
            protected void onPostExecute(InputStream inputStream) {
                super.onPostExecute(inputStream);
                if (inputStream == null) {
                    ToastTools.showShort(activity, "文件加载失败");
                    return;
                }
                // Pages scroll vertically from page index 0, with double-tap on and annotation
                // rendering off; no password is supplied.
                pdfView.fromStream(inputStream)
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onPageScroll(new OnPageScrollListener() {
                            @Override
                            public void onPageScrolled(int page, float positionOffset) {

                            }
                        })
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                ToastTools.showShort(activity, "文件加载失败");
                            }
                        })
                        .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                        .password(null)
                        .scrollHandle(null)
                        .load();
            }
        }.execute(url);
    }

    /**
     * Looks up the enterprise item by msgId to learn whether it is already collected, then draws
     * the collect button.
     */
    private void searchDetail() {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PK_QYQ_INFO",msgId);

        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/enterpriseMomentDetail.do"), params, new APPResponseHandler<Map>(Map.class, random) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map data) {
                // Only an IS_COLLECTED value of "1" sets the flag; anything else leaves it at its
                // initial false.
                if(StringUtil.isNotEmpty((String)data.get("IS_COLLECTED")) && data.get("IS_COLLECTED").equals("1")){
                    collectFlag = true;
                }
                topBarManage.setRightCollectBtn(needFlag,collectFlag,view -> doCollect());
            }

            @Override
            public void onFailure(String code, String message) {
                // Codes "005" or "006" with a logged-in user start a fast login with the stored
                // user id. Only a failure of that login is shown, and the detail request is not
                // repeated. Codes "009", "101", "102" and "103" open the session-timeout dialog;
                // any other or empty code just shows the message.
                if(StringUtil.isNotEmpty(code)){
                    if((code.equals( "005")||code.equals("006")) && UserManager.getInstance().isLogin()){
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onFinish() {}
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {}
                            @Override
                            public void onFailure(String code, String message) {
                                ToastTools.showShort(activity, message);
                            }
                        });
                    }else if (code.equals("009")||code.equals("101")||code.equals("102")||code.equals("103")){
                        UserManager.getInstance().showSessionTimeOutDialog(activity, message);
                    }else{
                        ToastTools.showShort(activity, message);
                    }
                }else{
                    ToastTools.showShort(activity, message);
                }
            }
        },random);
    }

    /**
     * Toggles the collected state on the server; the flag flips and the button is redrawn only
     * when the request succeeds.
     */
    private void doCollect() {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("MSG_ID",msgId);
        params.put("MSG_TYPE",msgType);
        // COL_TYPE is "0" when already collected and "1" otherwise. Starting from false, a tap
        // sends "1", success makes the flag true, and the next tap sends "0".
        params.put("COL_TYPE",collectFlag ?  "0" : "1");

        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("ttq/resourceCollection.do"), params, new APPResponseHandler<Map>(Map.class, random) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map data) {
                collectFlag = !collectFlag;
                // The button is rebuilt with a fresh listener so the next tap reads the updated
                // flag.
                topBarManage.setRightCollectBtn(needFlag,collectFlag,view -> doCollect());
            }

            @Override
            public void onFailure(String code, String message) {
                // Error codes are handled exactly as in searchDetail.
                if(StringUtil.isNotEmpty(code)){
                    if((code.equals( "005")||code.equals("006")) && UserManager.getInstance().isLogin()){
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onFinish() {}
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {}
                            @Override
                            public void onFailure(String code, String message) {
                                ToastTools.showShort(activity, message);
                            }
                        });
                    }else if (code.equals("009")||code.equals("101")||code.equals("102")||code.equals("103")){
                        UserManager.getInstance().showSessionTimeOutDialog(activity, message);
                    }else{
                        ToastTools.showShort(activity, message);
                    }
                }else{
                    ToastTools.showShort(activity, message);
                }
            }
        },random);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void initAction() {

    }
}
