/*
 * Sends stored purchase records to the pay server one at a time, so that each one can be confirmed
 * and then dropped from local storage. start loads the records on a new thread and passes them
 * through a Handler to getConin. getConin sends a record holding a gdOrderId as request 705; any
 * other record goes as request 706, built from the stored server and user session. indexRequest,
 * listCoinStatus and mapRequestCount are shared by the callbacks: each response or failure moves
 * indexRequest forward and starts the next record. A record's first failure also schedules it
 * again after 30000.
 */
package com.gd.platform.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.gd.core.GDPostBean;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDCoinStatus;
import com.gd.platform.dto.GDServerInfo;
import com.gd.platform.pay.gp.Base64;
import com.gd.platform.util.GDCoinUtil;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDTimeUtil;
import com.gd.sdk.dto.GDInfoUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GDCoinAction extends GDAction {

    /**
     * Position in listCoinStatus of the record now being sent; the callbacks only ever increase
     * it, so the sequential chain starts each index once.
     */
    private int indexRequest = 0;
    /**
     * Set once by the handler from the loaded list; getConin and both callbacks index into it.
     */
    private List<GDCoinStatus> listCoinStatus;
    private static final int LOADING = 1;

    public GDCoinAction(Context context) {
        super(context);
    }

    /**
     * GDCoinUtil.get runs on a new thread. Its result is handed over as a LOADING message, so the
     * chain then runs on the handler's thread.
     */
    public void start(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GDCoinStatus> listData = GDCoinUtil.get(context);
                Message msg = new Message();
                msg.what = LOADING;
                msg.obj = listData;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs this action.
     */
    Handler handler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING:
                    listCoinStatus = (List<GDCoinStatus>)msg.obj;
                    // A null or empty list sends nothing, and the chain never starts.
                    if(listCoinStatus!=null && listCoinStatus.size() > 0){
                        getConin(indexRequest);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * PurchaseState, OrderId, OriginalJson and Sku must all be present; a missing key throws
     * JSONException, which is only printed, and no request is sent for that record.
     */
    public void getConin(int index){
        GDCoinStatus coinStatus = listCoinStatus.get(index);
        String json = coinStatus.getStatusData();
        try {
            JSONObject object = new JSONObject(json);
            String sdkStatus = object.getString("PurchaseState");
            String gpOrderId = object.getString("OrderId"); //gp订单编号
            String sdkOriginal = object.getString("OriginalJson"); //原始数据
            String productId = object.getString("Sku");
            // Records saved with a gdOrderId and sv already know their order and server, so they
            // take request 705; other records take request 706, which looks the order up by
            // product and session.
            if(object.has("gdOrderId")){
                String gdOrderId = object.getString("gdOrderId");
                String sv = object.getString("sv");
                sendCoinRequest(Integer.parseInt(sdkStatus),sdkOriginal,gpOrderId,sv,gdOrderId);
            }else{
                reSendCoinRequest(Integer.parseInt(sdkStatus),sdkOriginal,productId,gpOrderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendCoinRequest(int sdkStatus,String sdkOriginal, final String gpOrderId,
                                String serverCode,String gdOrderid) {
        // Maps the purchase state to the server flag: 0 becomes 1, and any other value becomes 0.
        // For example, PurchaseState "0" sends sdkStatus "1".
        int status = -1;
        if (sdkStatus == 0) {
            status = 1;
        } else {
            status = 0;
        }

        String gameCode = GDAppInfo.getInstance().getGameCode(context);
        String version = GDAppInfo.getInstance().getVersion(context);
        String platform = GDAppInfo.getInstance().getPlatform(context);
        // Five fields joined with colons, then Base64-encoded. For example, game "g", server "s1",
        // version "1.0" and platform "p" give "g:s1:1.0:android:p" before encoding.
        String serverCodes = gameCode + ":" + serverCode + ":" + version + ":" + "android" + ":" + platform;
        String authorization = Base64.encode(serverCodes.getBytes());

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("authorization", authorization);
        String sdkOriginalCode = Base64.encode(sdkOriginal.getBytes());
        body.put("sdkOriginal",sdkOriginalCode);
        body.put("sdkStatus", status + "");
        body.put("gdOrderid", gdOrderid);
        // Id 705 is how jsonRequestHandle and requestFailed recognise this request.
        GDPostBean bean = new GDPostBean(GDConfig.GD_PAY, 705, body);
        // These flags keep the request silent: no loading view, no built-in error or service
        // handling and no retry prompt.
        bean.setShowLoading(false);
        bean.setHandlerError(false);
        bean.setHandlerService(false);
        bean.setShowRetry(false);
        bean.setTime(20000);
        // gpOrderId travels in the bean's data so that the callbacks know which stored record to
        // remove or mark as failed.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("gpOrderId",gpOrderId);
        bean.setData(map);
        this.jsonRequest(bean);
    }

    public void reSendCoinRequest(int sdkStatus,String sdkOriginal,String productId, final String gpOrderId) {
        try {
            int status = -1;
            if (sdkStatus == 0) {
                status = 1;
            }else{
                status = 0;
            }
            // A null user or server throws here; the exception is caught below, printed, and
            // nothing is sent.
            GDInfoUser userInfo = GDAppInfo.getInstance().getUserInfo(context);
            GDServerInfo serverInfo = GDAppInfo.getInstance().getServer(context);

            String gameCode = GDAppInfo.getInstance().getGameCode(context);
            String version = GDAppInfo.getInstance().getVersion(context);
            String platform = GDAppInfo.getInstance().getPlatform(context);
            // Same authorization format as request 705, but the server code comes from the stored
            // server info.
            String serverCodes = gameCode+":"+serverInfo.getServercode()+":"+version+":"+"android"+":"+platform;
            String authorization = Base64.encode(serverCodes.getBytes());

            String sdkOriginalCode = Base64.encode(sdkOriginal.getBytes());

            HashMap<String,String> body = new HashMap<String,String>();
            body.put("authorization",authorization);
            body.put("sdkOriginal", sdkOriginalCode);
            body.put("sdkStatus", status + "");
            body.put("sessionid", userInfo.getSessionid());
            body.put("token", userInfo.getToken());
            body.put("productid", productId);
            body.put("timestamp", GDTimeUtil.getTimestamp());
            GDPostBean bean = new GDPostBean(GDConfig.GD_PAY_MISS, 706,body);
            bean.setShowLoading(false);
            bean.setHandlerError(false);
            bean.setHandlerService(false);
            bean.setShowRetry(false);
            bean.setTime(20000);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("gpOrderId",gpOrderId);
            bean.setData(map);
            this.jsonRequest(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jsonRequestHandle(JSONObject response, int id, int code, GDPostBean bean) {
        super.jsonRequestHandle(response, id, code, bean);
        // The response code is not checked. Any response to 705 or 706 removes the record and
        // moves on to the next index.
        if (id == 705 || id == 706) {
            String gpOrderId = (String) bean.getData().get("gpOrderId");
            GDCoinUtil.remove(context, gpOrderId);
            indexRequest++;
            if(indexRequest < listCoinStatus.size()){
                getConin(indexRequest);
            }
        }
    }

    @Override
    public void requestFailed(VolleyError error, int id, GDPostBean bean) {
        super.requestFailed(error, id, bean);
        //处理失败请求
        if (id == 705 || id == 706) {
            String gpOrderId = (String) bean.getData().get("gpOrderId");
            // The order has failed before, so the chain just moves on without scheduling it again.
            if(mapRequestCount.containsKey(gpOrderId)){
                indexRequest++;
                if(indexRequest < listCoinStatus.size()){
                    getConin(indexRequest);
                }
            }else{
                // first failure for this order: retry it once after a delay
                failReRequest(indexRequest);
                // Only the key's presence is checked later; the stored value 2 is never read.
                mapRequestCount.put(gpOrderId,2);

                indexRequest++;
                if(indexRequest < listCoinStatus.size()){
                    getConin(indexRequest);
                }
            }
        }
    }

    /**
     * Keyed by gpOrderId; marks orders that have already failed once.
     */
    private Map<String,Integer> mapRequestCount = new HashMap<String,Integer>();

    /**
     * The index is captured, so the delayed call resends that same record even after indexRequest
     * has moved on. The new Handler is bound to the current thread's Looper.
     */
    public void failReRequest(final int index){
        Handler handler =new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                getConin(index);
            }
        }, 30000);
    }

}
