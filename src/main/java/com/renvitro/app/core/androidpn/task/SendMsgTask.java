/*
 * Sends one chat message to the server as a signed HTTP form POST and records the outcome. sendMsg
 * builds the parameters, adds the group or recipient id, appends clientSign, and posts to the
 * group or single-chat endpoint. doPost returns the body and sets isSendSuccess. On success it
 * parses a ResponseMsg; code 1 stores the server id and time in NewsDB and MessagesDB, marks the
 * message sent, and broadcasts the change. Other outcomes write the message to the failure record.
 * taskManager.runTask is called after each attempt, and getHttpClient must run before doPost
 * because doPost uses the httpClient field.
 */
package com.renvitro.app.core.androidpn.task;

import android.content.Context;
import android.util.Log;

import com.renvitro.app.core.androidpn.client.LogUtil;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgJson;
import com.renvitro.app.core.androidpn.model.ResponseMsg;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.common.MsgManager;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.core.im.db.NewsDB;
import com.renvitro.app.core.net.NetRequest;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.TaskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 发送消息的处理类
 **/
public class SendMsgTask implements Runnable {
    private static final String LOGTAG = LogUtil.makeLogTag(SendMsgTask.class);
    private Msg msg;
    private Context mContext;
    private HttpParams httpParams;
    private HttpClient httpClient;
    private String netUrl; //多媒体资源的url
    /**
     * Written only by doPost, which overwrites it on every call; sendMsg reads it after the post.
     */
    private boolean isSendSuccess = false; //消息是否发送成功
    final TaskManager taskManager;

    public SendMsgTask(Context context, TaskManager manager, Msg msg) {
        this.mContext = context;
        this.taskManager = manager;
        this.msg = msg;
    }


    /**
     * A non-empty netUrl replaces the text content with JSON holding only the media url.
     */
    public SendMsgTask(Context context, TaskManager manager, Msg msg, String netUrl) {
        this.mContext = context;
        this.taskManager = manager;
        this.msg = msg;
        this.netUrl = netUrl;
    }

    @Override
    public void run() {
        // A message with empty content is skipped without calling taskManager.runTask(). Any
        // exception while sending is logged, the message is recorded as failed, and the manager
        // is still advanced.
        if (msg.getContent().length() > 0) {
            try {
                // Prints the whole message as JSON to standard output before sending.
                System.out.println("" + ImuJson.toJson(msg));
                sendMsg(msg);
            } catch (Exception e) {
                Log.e(LOGTAG, "网络意外中断");
                taskManager.runTask();
                MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行信息发送任务 并将返回信息处理后广播
     */
    public void sendMsg(Msg msg) {
        String content = "";
        // Example: netUrl null or "" sends msg.getContent() unchanged; netUrl set sends
        // ImuJson.toJson of a MsgJson whose mediaUrl is netUrl.
        if (netUrl == null || netUrl.equals("")) {
            content = msg.getContent();
        } else {
            MsgJson msgObj = new MsgJson();
            msgObj.setMediaUrl(netUrl);
            content = ImuJson.toJson(msgObj);
        }
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("fromId", msg.getFromId() + ""));
        nvps.add(new BasicNameValuePair("fromName", msg.getFromName() + ""));
        nvps.add(new BasicNameValuePair("contentType", msg.getContentType() + ""));
        nvps.add(new BasicNameValuePair("content", content));
        nvps.add(new BasicNameValuePair("title", ""));
        //公共参数
        nvps.add(new BasicNameValuePair("appKey", Config.APP_KEY));
        nvps.add(new BasicNameValuePair("ver", Config.APP_VER));
        // Milliseconds since the epoch, taken per send and covered by the signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        nvps.add(new BasicNameValuePair("timestamp", timestamp));
        nvps.add(new BasicNameValuePair("spId", Config.SP_ID));

        String strResult = "";
        // Builds a fresh client per send; doPost relies on this field being set first.
        httpClient = getHttpClient();

        // Type 7 adds groupId and posts to SEND_GROUP_MSG. Type 1 and any other value add toId and
        // post to SEND_MSG. In each branch clientSign is computed over every parameter added so
        // far, so it must be the last one appended.
        switch (msg.getMessageType()) {
            case 7: //群组消息
                nvps.add(new BasicNameValuePair("groupId", msg.getGroupId() + ""));
                nvps.add(new BasicNameValuePair("clientSign", NetRequest.getSign(nvps)));
                strResult = doPost(ImNet.SEND_GROUP_MSG, nvps);
                break;
            case 1:
                nvps.add(new BasicNameValuePair("toId", msg.getToId() + ""));
                nvps.add(new BasicNameValuePair("clientSign", NetRequest.getSign(nvps)));
                strResult = doPost(ImNet.SEND_MSG, nvps);
                break;
            default: //单聊消息
                nvps.add(new BasicNameValuePair("toId", msg.getToId() + ""));
                nvps.add(new BasicNameValuePair("clientSign", NetRequest.getSign(nvps)));
                strResult = doPost(ImNet.SEND_MSG, nvps);
                break;
        }
        // Releases the client's connections; the client is not reused.
        httpClient.getConnectionManager().shutdown();

        // Success needs both HTTP 200 and a parsed response with code 1. Each of the three
        // outcomes calls runTask exactly once.
        if (isSendSuccess) {
            ResponseMsg responseMsg = ImuJson.fromJson(strResult, ResponseMsg.class);
            if (responseMsg != null && responseMsg.getCode() == 1) {//信息发送成功
                NewsDB.getInstance(mContext).updateIdTimeStatus(msg, responseMsg.getMsgId(), responseMsg.getMsgTime());
                MessagesDB.getInstance(mContext, msg).updateIdTimeStatus(msg, responseMsg.getMsgId(), responseMsg.getMsgTime());
                // The database updates receive msg before its id is replaced with the server's
                // msgId.
                msg.setId(responseMsg.getMsgId());
                msg.setStatus(true);
                MsgManager.getInstance().sendDateChangeBroadcast(mContext, msg);
                // conn -1 means no action and 2 restarts the XMPP connection; any other value is
                // ignored.
                if (responseMsg.getConn() != -1) {
                    if (responseMsg.getConn() == 2) {//服务端返回 conn 为 2 时重启连接
                        XmppTool.reStartConn(mContext);
                    }
                }
                taskManager.runTask();
            } else {
                MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
                taskManager.runTask();
            }
        } else {//信息发送失败
            MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
            taskManager.runTask();
        }
    }

    /**
     * Uses 20-second connect and read timeouts, an 8192-byte socket buffer, followed redirects and
     * a fixed browser user agent, and also stores the client in the field.
     */
    public HttpClient getHttpClient() {
        this.httpParams = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);
        String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        httpClient = new DefaultHttpClient(this.httpParams);
        return httpClient;
    }

    /**
     * 发送post请求并获取响应结果
     */
    public String doPost(String url, List<NameValuePair> params) {
        String strResult;
        HttpPost httpRequest = new HttpPost(url);
        String sid = Service.getInstance().getSid();
        httpRequest.setHeader("Cookie", "sid=" + sid);
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params,
                    "UTF-8"));
            HttpResponse httpresponse = httpClient.execute(httpRequest);
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils.toString(httpresponse.getEntity());
                isSendSuccess = true;
            } else {
                strResult = "Error Response: "
                        + httpresponse.getStatusLine().toString();
                isSendSuccess = false;
            }
        } catch (ClientProtocolException e) {
            strResult = String.valueOf(e.getMessage());
            e.printStackTrace();
            isSendSuccess = false;
        } catch (IOException e) {
            strResult = String.valueOf(e.getMessage());
            e.printStackTrace();
            isSendSuccess = false;
        } catch (Exception e) {
            strResult = String.valueOf(e.getMessage());
            e.printStackTrace();
            isSendSuccess = false;
        }
        // Logs the result, whether it is a body, an error line or an exception message.
        Log.v("strResult", strResult);
        return strResult;
    }
}
