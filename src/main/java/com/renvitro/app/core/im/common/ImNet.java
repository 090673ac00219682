/*
 * Wraps the IM and contact HTTP endpoints as static request builders, plus instance helpers that
 * call them and store the results locally. Each static method fills a map of form fields and
 * passes it to NetRequest.finishRequsetLocalTime. From the doRequest callback it posts to one of
 * the URL constants through NetUtil.doPostRequest, naming the class the reply is parsed into. The
 * instance helpers, reached through getInstance, supply listeners that write replies into
 * FriendsHelp, GroupsHelp, MsgSettingHelp, GroupInfoDB and MsgMarkDB and dispatch messages through
 * MsgManager. Offline messages and friend lists are fetched page by page, with a full page of 50
 * triggering the next request; after the last offline page, pending marks from MsgMarkDB are
 * uploaded in batches. The static mContext is read by every instance helper and inner listener
 * built here, and getInstance replaces it on each call.
 */
package com.renvitro.app.core.im.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renvitro.app.core.androidpn.model.ClassmateList;
import com.renvitro.app.core.androidpn.model.CreateGroupRespone;
import com.renvitro.app.core.androidpn.model.FriendList;
import com.renvitro.app.core.androidpn.model.Friendship;
import com.renvitro.app.core.androidpn.model.Group;
import com.renvitro.app.core.androidpn.model.GroupInfo;
import com.renvitro.app.core.androidpn.model.Groups;
import com.renvitro.app.core.androidpn.model.Msg;
import com.renvitro.app.core.androidpn.model.MsgSetting;
import com.renvitro.app.core.androidpn.model.OffLineMsgList;
import com.renvitro.app.core.androidpn.model.ResponseMsg;
import com.renvitro.app.core.androidpn.model.ServiceDetail;
import com.renvitro.app.core.androidpn.model.ServiceList;
import com.renvitro.app.core.androidpn.model.UserSearchResult;
import com.renvitro.app.core.androidpn.model.UserStatus;
import com.renvitro.app.core.androidpn.model.WelcomMsg;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.androidpn.utils.MsgSettingHelp;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.db.GroupInfoDB;
import com.renvitro.app.core.im.db.MsgMarkDB;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.NetRequest;
import com.renvitro.app.core.net.NetUtil;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.ImuLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All fields here are static and shared process-wide, so endpoints, page size and context are the
 * same for every caller; instances only add helpers that read the shared mContext.
 */
public class ImNet {
        /**
         * Singleton slot that getInstance fills on its first call and returns afterwards; it is
         * public and non-final, so code outside this class can read or replace it.
         */
        public static ImNet imNet;
        public static String MSG_WELCOME_ID = "AUoZfdzomyDTWVsgnkB6";
        /**
         * Context used by the instance helpers and passed into every listener they build.
         * getInstance overwrites it on every call, so the context from the most recent caller is
         * the one later requests and database writes use.
         */
        public static Context mContext;


        // IM
        public static String REGISTER = Config.IM_PUSH_SERVER + "/webapp/user/Register.html";
        /**
         * Unregistration goes to the same IM server as registration, and the same userId field is
         * sent.
         */
        public static String UNREGISTER = Config.IM_PUSH_SERVER + "/webapp/user/Unregister.html";
        /**
         * One-to-one chat endpoint used by sendMsg. SEND_GROUP_MSG below is declared alongside it
         * but no method in this class posts to it.
         */
        public static String SEND_MSG = Config.IM_PUSH_SERVER + "/webapp/msg/Chat.html";
        public static String SEND_GROUP_MSG = Config.IM_PUSH_SERVER + "/webapp/msg/GroupChat.html";
        /**
         * Target of the static markMsg, which carries a comma-joined list of message ids and a
         * status code.
         */
        public static String MARK = Config.IM_PUSH_SERVER + "/webapp/msg/Mark.html";
        public static String USER_STATUS = Config.IM_PUSH_SERVER + "/webapp/user/Online.html";
        public static String MSG_WELCOM = Config.IM_PUSH_SERVER + "/webapp/msg/WelcomeMsg.html";
        /**
         * Paged offline message list used by fetchOffLineMsg; paging is driven by
         * FetchOffLineMsgListener.
         */
        public static String MSG_LIST = Config.IM_PUSH_SERVER + "/webapp/msg/List.html";
        public static String MSG_LIST_LAST = Config.IM_PUSH_SERVER + "/webapp/msg/List_last.html";

        //Friend
        public static String FRIEND_LIST = Config.SERVER_IP + "/webapp/friend/List.html";
        public static String ADD_FRIEND = Config.SERVER_IP + "/webapp/friend/Add.html";
        public static String CONFIRM_ADD = Config.SERVER_IP + "/webapp/friend/Confirm.html";
        public static String DELE_FRIEND = Config.SERVER_IP + "/webapp/friend/Del.html";
        /**
         * User search endpoint, shared with the friend calls because it also sits on SERVER_IP.
         */
        public static String FRIEND_SEARCH = Config.SERVER_IP + "/user/User_search.html";

        //Service List
        public static String SERVICE_LIST = Config.SERVER_IP + "/sp/Sp_list.html";
        //Classmate List
        public static String CLASSMATE_LIST = Config.SERVER_IP + "/user/User_classmate.html";
        //Service Information
        public static String SERVICE_DETAIL = Config.SERVER_IP + "/user/User_detail.html";

        //Group
        public static String ADD_GROUP = Config.IM_PUSH_SERVER + "/webapp/group/AddGroup.html";
        public static String GROUP_QUERY = Config.IM_PUSH_SERVER + "/webapp/group/Query.html";
        public static String MY_GROUP_LIST = Config.IM_PUSH_SERVER + "/webapp/group/List.html";
        public static String ADD_GROUP_MEMBER = Config.IM_PUSH_SERVER + "/webapp/group/AddMem.html";
        /**
         * Used by kickOffGroupMember, which sends the same groupId and comma-joined userIds fields
         * as adding members.
         */
        public static String KICK_OFF_GROUP_MEMBER = Config.IM_PUSH_SERVER + "/webapp/group/Kickoff.html";
        public static String GROUP_DISMISS = Config.IM_PUSH_SERVER + "/webapp/group/Dismiss.html";
        public static String GROUP_SET_ADMIN = Config.IM_PUSH_SERVER + "/webapp/group/SetAdmin.html";
        public static String GROUP_JOIN = Config.IM_PUSH_SERVER + "/webapp/group/Join.html";
        public static String GROUP_QUIT = Config.IM_PUSH_SERVER + "/webapp/group/Tui.html";
        public static String GROUP_EDIT = Config.IM_PUSH_SERVER + "/webapp/group/EditGroup.html";
        /**
         * Target of groupVoiceSetting, which sends voice code 1 or 2 for a group.
         */
        public static String GROUP_SET_VOICE = Config.IM_PUSH_SERVER + "/webapp/group/SetVoice.html";

        private static final String LOGTAG = ImNet.class.getSimpleName();
        /**
         * Page size for friend-list paging. FriendListListener treats a page holding exactly this
         * many entries as a sign that more follow. The field is non-final, so changing it at
         * runtime changes both the requested size and that test. Offline message paging uses a
         * literal 50 instead.
         */
        public static int PAGE_SIZE = 50;

        /**
         * Private, so instances come only from getInstance; it also sets the shared static context
         * that the helpers read.
         */
        private ImNet(Context context){
                mContext = context;
        }

        /**
         * Lazily creates the single instance. The context is then written again below even when
         * the instance already existed, so a later call with a different context redirects every
         * helper to that context.
         */
        public static ImNet getInstance(Context context){
                if(imNet == null){
                        imNet = new ImNet(context);
                }
                // Runs on every call, not only the first, so the returned instance works against
                // the caller's context from now on.
                mContext = context;
                return imNet;
        }

        /**
         * add the upload domain to a file url.
         *
         * @param fileUrl
         * @return
         */
        public static String addFileDomain(String fileUrl) {
                // Null and empty input both normalize to "". A non-empty value gets
                // UPLOAD_FILE_DOMAIN prepended unless it already starts with it, so applying this
                // twice gives the same result as once; for example "img/a.png" becomes
                // UPLOAD_FILE_DOMAIN + "img/a.png".
                if (null != fileUrl && !fileUrl.equals("")) {
                        String fileDomain = Config.UPLOAD_FILE_DOMAIN;
                        // startsWith is an exact prefix test, so a url carrying a different scheme
                        // or host than the configured domain is still prefixed.
                        if (!fileUrl.startsWith(fileDomain)) {
                                fileUrl = Config.UPLOAD_FILE_DOMAIN + fileUrl;
                        }
                } else {
                        fileUrl = "";
                }
                return fileUrl;
        }

        /**
         * strip the upload domain from a file url.
         *
         * @param fileUrl
         * @return
         */
        public static String delFIleDomain(String fileUrl) {
                // Starting from "" means null, empty, and any url that does not begin with the
                // upload domain all return "" rather than the input unchanged.
                String result = "";
                if (null != fileUrl && !fileUrl.equals("")) {
                        String fileDomain = Config.UPLOAD_FILE_DOMAIN;
                        if (fileUrl.startsWith(fileDomain)) {
                                // Keeps everything after the domain prefix; for UPLOAD_FILE_DOMAIN
                                // + "img/a.png" the result is "img/a.png", and a url equal to the
                                // domain alone yields "".
                                result = fileUrl.substring(fileDomain.length());
                        }
                }
                return result;
        }

        /**
         * register im user
         *
         * @param imId
         * @param inMain
         * @param listener
         * @param errorListener
         */
        public static void register(final long imId, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                // Builds a fresh map per call; the long id becomes decimal text through
                // concatenation with "".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", "" + imId);

                // The post is made inside the doRequest callback, using the map that NetRequest
                // passes in, so any parameters NetRequest adds or changes before calling back are
                // what reach the server.
                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener(){

                        @Override
                        public void doRequest(HashMap param) {
                                // The reply is parsed as ResponseMsg and handed to the listener,
                                // or the failure to errorListener; inMain is passed through to
                                // NetUtil unchanged.
                                NetUtil.doPostRequest(REGISTER, param, inMain, listener, errorListener, ResponseMsg.class);
                        }
                });
        }

        /**
         * unregister im user.
         *
         * @param imId
         * @param inMain
         * @param listener
         * @param errorListener
         */
        public static void unRegister(final long imId, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                // Same field layout as register; only the endpoint differs, so the server tells
                // the two apart by URL alone.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", "" + imId);

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // Parsed as ResponseMsg, the same reply type register uses.
                                NetUtil.doPostRequest(UNREGISTER, param, inMain, listener, errorListener, ResponseMsg.class);
                        }
                });

        }

        /**
         * send im friend a message.
         *
         * @param msg
         * @param inMain
         * @param listener
         * @param errorListener
         */
        public static void sendMsg(final Msg msg, final boolean inMain, final Response.Listener<ResponseMsg> listener, final Response.ErrorListener errorListener) {
                // Numeric ids and the content type become text through concatenation. String
                // fields go in exactly as Msg returns them, so a null getter result is stored as a
                // null map value.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("fromId", msg.getFromId() + "");
                map.put("fromName", msg.getFromName());
                map.put("toId", msg.getToId() + "");
                map.put("contentType", "" + msg.getContentType());
                map.put("content", msg.getContent());
                map.put("title", msg.getTitle());
                // Declares the parameter charset to the server as UTF-8 alongside the message
                // fields, so non-ASCII content and titles are sent with a stated encoding.
                map.put("_input_charset", "utf-8");

                // Each send builds its own NetRequest and listener, so concurrent sends share no
                // request state.
                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // The listener is typed on ResponseMsg, matching the class the
                                // reply is parsed into.
                                NetUtil.doPostRequest(SEND_MSG, param, inMain, listener, errorListener, ResponseMsg.class);
                        }
                });

        }

        /**
         * Sends one status change for several message ids in a single request; all ids receive the
         * same msgStatus.
         */
        public static void markMsg(final List<String> ids, final int msgStatus, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                // Joins ids with commas and no trailing separator: ["a","b","c"] gives "a,b,c".
                // The empty check decides whether a separator is needed, so an empty id at the
                // front is absorbed and the next id starts the string without a comma. An empty
                // list sends "".
                String tags = "";
                for (String str : ids) {
                        if (tags.equals("")) {
                                tags = str;
                        } else {
                                tags += "," + str;
                        }
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ids", tags);
                // The status is sent as text; commitMark uses 2 and 3 for its two passes.
                map.put("msgStatus", msgStatus + "");

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // MARK replies are parsed as ResponseMsg; the instance markMsg
                                // passes a MarkListener here, which acts on success.
                                NetUtil.doPostRequest(MARK, param, inMain, listener, errorListener, ResponseMsg.class);
                        }
                });

        }

        /**
         * query user on status.
         *
         * @param userId
         * @param inMain
         * @param listener
         * @param errorListener
         */
        public static void queryUserStatus(final String userId, final boolean inMain, final Response.Listener<UserStatus> listener, final Response.ErrorListener errorListener) {
                // userId is already a String. The "" + below turns a null id into the text "null"
                // instead of storing a null value.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", "" + userId);

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // The reply is parsed as UserStatus for the caller's listener;
                                // nothing is stored locally.
                                NetUtil.doPostRequest(USER_STATUS, param, inMain, listener, errorListener, UserStatus.class);
                        }
                });

        }

        /**
         * fetch one page of offline msgs.
         *
         * @param pageNo
         * @param pageSize
         * @param inMain
         * @param listener
         * @param errorListener
         */
        public static void fetchOffLineMsg(final int pageNo, final int pageSize, final boolean inMain, final Response.Listener<OffLineMsgList> listener, final Response.ErrorListener errorListener) {

                // Sends pageNo and pageSize exactly as given; whether another page is requested is
                // decided by the listener, not here.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pageNo", "" + pageNo);
                map.put("pageSize", "" + pageSize);

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // OffLineMsgList is the parsed reply; FetchOffLineMsgListener
                                // reads its getMsg list to dispatch messages and decide on further
                                // pages.
                                NetUtil.doPostRequest(MSG_LIST, param, inMain, listener, errorListener, OffLineMsgList.class);
                        }
                });
        }

        /**
         * Sends an empty map, so the request carries only what NetRequest passes to doRequest.
         */
        public static void fetchWelcomMsg(final boolean inMain, final Response.Listener<WelcomMsg> listener, final Response.ErrorListener errorListener) {

                HashMap<String, String> map = new HashMap<String, String>();

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // Parsed as WelcomMsg; fetchWelcomMessage checks its code and
                                // message before dispatching.
                                NetUtil.doPostRequest(MSG_WELCOM, param, inMain, listener, errorListener, WelcomMsg.class);
                        }
                });

        }

        /**
         * Unlike the other paged calls, pageNo is a String here, so FriendListListener converts
         * the next page number to text before calling back in.
         */
        public static void requestFriendList(final String pageNo, final int pageSize, final boolean inMain, final Response.Listener<FriendList> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pageNo", pageNo);
                map.put("pageSize", pageSize + "");

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // Parsed as FriendList; FriendListListener reads
                                // getFriendList().getPageNo() and getList() from it.
                                NetUtil.doPostRequest(FRIEND_LIST, param, inMain, listener, errorListener, FriendList.class);
                        }
                });
        }

        /**
         * The search text goes in unchanged, and the numeric paging values become text; the
         * results are not stored locally.
         */
        public static void friendSearch(final String search, final int pageNo, final int pageSize, final boolean inMain, final Response.Listener<UserSearchResult> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("search", search);
                map.put("pageNo", pageNo + "");
                map.put("pageSize", pageSize + "");

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                NetUtil.doPostRequest(FRIEND_SEARCH, param, inMain, listener, errorListener, UserSearchResult.class);
                        }
                });

        }

        /**
         * The target user goes in the friendId field, and friendType, title and text are passed
         * through unchanged, with null kept as a null map value.
         */
        public static void requestAddFriend(final String userId, final String friendType, final String title, final String text, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("friendId", userId);
                map.put("friendType", friendType);
                map.put("title", title);
                map.put("text", text);

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // Only a generic SuperParser is parsed from the reply, so the
                                // caller gets status fields but no friend data.
                                NetUtil.doPostRequest(ADD_FRIEND, param, inMain, listener, errorListener, SuperParser.class);
                        }
                });
        }

        /**
         * Accepts a pending request identified by the numeric id sent in the id field.
         */
        public static void ConfirmAdd(final long id, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id + "");

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // Parsed as SuperParser, like the other friend-changing calls.
                                NetUtil.doPostRequest(CONFIRM_ADD, param, inMain, listener, errorListener, SuperParser.class);
                        }
                });
        }
        

        /**
         * Removes a friendship by the numeric id sent in the id field; the local FriendsHelp table
         * is not touched here.
         */
        public static void deleFriend(final long id, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id + "");

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                NetUtil.doPostRequest(DELE_FRIEND, param, inMain, listener, errorListener, SuperParser.class);
                        }
                });

        }
        
        /**
         * Sends no parameters of its own; the instance requestServiceList turns the reply into
         * local friendships.
         */
        public static void requestServiceList(final boolean inMain, final Response.Listener<ServiceList> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                // Parsed as ServiceList, whose getSp list is read by the instance
                                // helper.
                                NetUtil.doPostRequest(SERVICE_LIST, param, inMain, listener, errorListener, ServiceList.class);
                        }
                });
        }
        
        /**
         * Sends no parameters of its own; the reply is parsed as ClassmateList and handed straight
         * to the caller.
         */
        public static void requestClassMate(final boolean inMain, final Response.Listener<ClassmateList> listener, final Response.ErrorListener errorListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                
                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                NetUtil.doPostRequest(CLASSMATE_LIST, param, inMain, listener, errorListener, ClassmateList.class);
                        }
                });
        }
        
        
        /**
         * Asks for one user's detail by userId, parsed into ServiceDetail; the error listener
         * parameter is named erroeListener and is forwarded unchanged.
         */
        public static void getServiceInformation(final String userId, final boolean inMain, final Response.Listener<ServiceDetail> listener, final Response.ErrorListener erroeListener) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                
                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                                NetUtil.doPostRequest(SERVICE_DETAIL, param, inMain, listener, erroeListener, ServiceDetail.class);
                        }
                });
        }

        // builds the request parameters but sends nothing
        public static void requestAddService(final String userId, final Integer friendType, final String title, final String text, final boolean inMain, final Response.Listener<String> listener, final Response.ErrorListener errorListener) 
        {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("friendId", userId);
                // friendType is a boxed Integer, so a null value makes toString throw
                // NullPointerException before NetRequest is reached.
                map.put("friendType", friendType.toString());
                map.put("title", title);
                map.put("text", text);

                new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                        @Override
                        public void doRequest(HashMap param) {
                        }
                });
        }

                                                /**
                                                 * create a group
                                                 *
                                                 * @param groupName
                                                 * @param groupDesc
                                                 * @param groupPic
                                                 * @param groupAmount
                                                 * @param freeJoin
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void addGroup(final String groupName, final String groupDesc, final String groupPic, final String groupAmount, final int freeJoin,
                                                final List<Friendship> userIds, final boolean inMain, final Response.Listener<CreateGroupRespone> listener, final Response.ErrorListener errorListener) {
                                                        // Collects each Friendship's friend id with a comma
                                                        // after every one, then cuts the final character.
                                                        // Friends 7 and 9 give "7,9". An empty list stays ""
                                                        // and skips the cut, so an empty userIds field is
                                                        // sent.
                                                        String userIdString = "";
                                                        for (Friendship friendship : userIds) {
                                                                userIdString += friendship.getFriendId();
                                                                userIdString += ",";
                                                        }
                                                        if (!userIdString.equals("")) {
                                                                // Drops only the trailing comma added after the last
                                                                // id; the empty check above keeps substring from
                                                                // being called on "", where length() - 1 would be
                                                                // -1.
                                                                userIdString = userIdString.substring(0, userIdString.length() - 1);
                                                        }

                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupName", groupName);
                                                        map.put("groupDesc", groupDesc);
                                                        map.put("groupPic", groupPic);
                                                        map.put("groupAmount", groupAmount);
                                                        // freeJoin is an int sent as text; its values are
                                                        // passed through without checks.
                                                        map.put("freeJoin", "" + freeJoin);
                                                        map.put("userIds", userIdString);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // The reply is parsed as CreateGroupRespone; no
                                                                        // local group table is updated here.
                                                                        NetUtil.doPostRequest(ADD_GROUP, param, inMain, listener, errorListener, CreateGroupRespone.class);
                                                                }
                                                        });
                                                }

                                                /**
                                                 * query group information
                                                 *
                                                 * @param groupId
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void queryGroupInfo(final String groupId, final boolean inMain, final Response.Listener<GroupInfo> listener, final Response.ErrorListener errorListener) {
                                                        // The group goes in the id field here, while the
                                                        // other group calls name it groupId; "" + also turns
                                                        // a null id into "null".
                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("id", "" + groupId);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Parsed as GroupInfo; the instance queryGroupInfo
                                                                        // stores it through GroupInfoListener.
                                                                        NetUtil.doPostRequest(GROUP_QUERY, param, inMain, listener, errorListener, GroupInfo.class);
                                                                }
                                                        });

                                                }

                                                /**
                                                 * query my group list.
                                                 *
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void myGroupList(final boolean inMain, final Response.Listener<Groups> listener, final Response.ErrorListener errorListener) {
                                                        // Sends no parameters of its own; the server decides
                                                        // which groups are the caller's.
                                                        HashMap<String, String> map = new HashMap<String, String>();

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Parsed as Groups; the instance myGroupList
                                                                        // replaces the whole local group table from it.
                                                                        NetUtil.doPostRequest(MY_GROUP_LIST, param, inMain, listener, errorListener, Groups.class);
                                                                }
                                                        });
                                                }

                                                /**
                                                 * add group member.
                                                 *
                                                 * @param groupId
                                                 *            groupId
                                                 * @param userIds
                                                 *            member's id
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void addGroupMember(final long groupId, List<ISelect> userIds, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                                                        // Same comma join as addGroup but reads
                                                        // ISelect.getSelectId, so any item type implementing
                                                        // ISelect can supply member ids; two ids 3 and 5
                                                        // give "3,5".
                                                        String userIdString = "";
                                                        for (ISelect iSelect : userIds) {
                                                                userIdString += iSelect.getSelectId();
                                                                userIdString += ",";
                                                        }
                                                        if (!userIdString.equals("")) {
                                                                userIdString = userIdString.substring(0, userIdString.length() - 1);
                                                        }

                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        // groupId is a long turned into text, and userIds is
                                                        // the joined string, possibly "".
                                                        map.put("groupId", "" + groupId);
                                                        map.put("userIds", userIdString);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Only SuperParser status comes back; local group
                                                                        // data is not changed here.
                                                                        NetUtil.doPostRequest(ADD_GROUP_MEMBER, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });
                                                }

                                                /**
                                                 * kick off group member
                                                 * 
                                                 * @param groupId
                                                 *            groupId
                                                 * @param userIds
                                                 *            member's id
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void kickOffGroupMember(final long groupId, List<ISelect> userIds, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                                                        // Same id encoding as addGroupMember; only the
                                                        // endpoint differs.
                                                        String userIdString = "";
                                                        for (ISelect iSelect : userIds) {
                                                                userIdString += iSelect.getSelectId();
                                                                userIdString += ",";
                                                        }
                                                        if (!userIdString.equals("")) {
                                                                // Trims the trailing comma; skipped for an empty
                                                                // selection, which leaves userIds as "".
                                                                userIdString = userIdString.substring(0, userIdString.length() - 1);
                                                        }

                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", "" + groupId);
                                                        map.put("userIds", userIdString);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // The reply is handed to the caller's listener; no
                                                                        // local member list is changed here.
                                                                        NetUtil.doPostRequest(KICK_OFF_GROUP_MEMBER, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });

                                                }

                                                /**
                                                 * dismiss group
                                                 *
                                                 * @param groupId
                                                 *            groupId
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void dismissGroup(final long groupId, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {

                                                        // Needs only the group id; the server decides
                                                        // whether the caller may dismiss it.
                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", "" + groupId);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Local group rows are not removed here; a later
                                                                        // myGroupList refresh replaces the table.
                                                                        NetUtil.doPostRequest(GROUP_DISMISS, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });

                                                }

                                                /**
                                                 * set admin for group.
                                                 *
                                                 * @param groupId
                                                 * @param userIds
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void setAdminForGroup(final long groupId, List<ISelect> userIds, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                                                        // Same comma-joined encoding as the member calls,
                                                        // sent to the set-admin endpoint.
                                                        String userIdString = "";
                                                        for (ISelect iSelect : userIds) {
                                                                userIdString += iSelect.getSelectId();
                                                                userIdString += ",";
                                                        }
                                                        if (!userIdString.equals("")) {
                                                                // Trims the trailing comma from the joined admin
                                                                // ids, as in the other member calls.
                                                                userIdString = userIdString.substring(0, userIdString.length() - 1);
                                                        }

                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", "" + groupId);
                                                        map.put("userIds", userIdString);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        NetUtil.doPostRequest(GROUP_SET_ADMIN, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });
                                                }

                                                /**
                                                 * join group by guest.
                                                 *
                                                 * @param groupId
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void joinGroup(final long groupId, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {

                                                        // Sends only the group id, since the joining user is
                                                        // not named in the parameters.
                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", "" + groupId);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Parsed as SuperParser; the caller decides whether
                                                                        // to refresh the group list afterwards.
                                                                        NetUtil.doPostRequest(GROUP_JOIN, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });

                                                }

                                                /**
                                                 * quit group
                                                 *
                                                 * @param groupId
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void quitGroup(final long groupId, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {

                                                        // Sends only the group id, like joinGroup; the
                                                        // leaving user is not named in the parameters.
                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", "" + groupId);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Posts to GROUP_QUIT and leaves the local group
                                                                        // list as it is.
                                                                        NetUtil.doPostRequest(GROUP_QUIT, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });
                                                }

                                                /**
                                                 * edit group information
                                                 *
                                                 * @param groupId
                                                 * @param groupName
                                                 * @param groupDesc
                                                 * @param groupPic
                                                 * @param groupAmount
                                                 * @param freeJoin
                                                 * @param inMain
                                                 * @param listener
                                                 * @param errorListener
                                                 */
                                                public static void editGroup(final String groupId, final String groupName, final String groupDesc, final String groupPic, final String groupAmount, final int freeJoin, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
                                                        // Unlike addGroup, no member list is sent, and
                                                        // groupId is a String here while most other group
                                                        // calls take a long.
                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", groupId);
                                                        map.put("groupName", groupName);
                                                        map.put("groupDesc", groupDesc);
                                                        map.put("groupPic", groupPic);
                                                        map.put("groupAmount", groupAmount);
                                                        map.put("freeJoin", "" + freeJoin);

                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {
                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        // Posts the edited fields to GROUP_EDIT; the reply
                                                                        // is parsed as SuperParser.
                                                                        NetUtil.doPostRequest(GROUP_EDIT, param, inMain, listener, errorListener, SuperParser.class);
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Registers the id held in Service.imId with
                                                 * listeners that ignore both success and failure, so
                                                 * the caller learns nothing about the outcome.
                                                 */
                                                public void register() {
                                                        // false is passed as inMain for this request.
                                                        ImNet.register(Service.imId, false, new Response.Listener<SuperParser>() {
                                                                @Override
                                                                public void onResponse(SuperParser res) {}
                                                        }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {}
                                                        });
                                                }

                                                /**
                                                 * Unregisters Service.imId, logging the server's
                                                 * info text on success and printing the stack trace
                                                 * on failure.
                                                 */
                                                public void unRegister() {
                                                        ImNet.unRegister(Service.imId, false, new Response.Listener<SuperParser>() {
                                                                @Override
                                                                public void onResponse(SuperParser response) {
                                                                        ImuLog.i(LOGTAG, response.info);
                                                                }
                                                        }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Issues the service list, friend list and group
                                                 * list refreshes in that order from a newly started
                                                 * thread instead of the caller's thread.
                                                 */
                                                public void requestContacts() {
                                                        new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        requestServiceList();
                                                                        requestFriendList();
                                                                        myGroupList();
                                                                }
                                                        }).start();
                                                }

                                                /**
                                                 * Listener for mark uploads that deletes the
                                                 * uploaded ids from MsgMarkDB once the server
                                                 * reports success.
                                                 */
                                                class MarkListener extends ImuResponse<SuperParser> {
                                                        /**
                                                         * The list is a private copy filled in the
                                                         * constructor. commitMark clears its batch list
                                                         * right after each markMsg call, and without the
                                                         * copy the ids to delete would vanish before the
                                                         * response arrived.
                                                         */
                                                        List<String> ids = new ArrayList<String>();
                                                        /**
                                                         * A field of this inner class with the same name as
                                                         * the outer static mContext; methods here use the
                                                         * context given to the constructor.
                                                         */
                                                        Context mContext;
                                                        int msgStatus;

                                                        MarkListener(final Context context, List<String> ids, int msgStatus) {
                                                                super(context);
                                                                this.mContext = context;
                                                                this.ids.addAll(ids);
                                                                this.msgStatus = msgStatus;
                                                        }

                                                        @Override
                                                        public void onImuResponseSuccess(SuperParser res) {
                                                                // Deletes the confirmed ids for this status only
                                                                // after success, so failed uploads keep their rows
                                                                // and go out again on the next commitMark.
                                                                MsgMarkDB.getInstance(mContext).del(ids, msgStatus);
                                                        }

                                                        @Override
                                                        public void onImuResponseFail(SuperParser res) {
                                                                // On a reported failure the rows stay in MsgMarkDB
                                                                // and only a log line is written.
                                                                ImuLog.i("MarkListener err", res.toString());
                                                        }

                                                        @Override
                                                        public void onResponseFinally() {}
                                                }

                                                /**
                                                 * Dispatches the server's welcome message to
                                                 * MsgManager when the reply code is 1 and a message
                                                 * is present; any other reply is dropped without a
                                                 * log.
                                                 */
                                                public synchronized void fetchWelcomMessage() {

                                                        ImNet.fetchWelcomMsg(false, new Response.Listener<WelcomMsg>() {

                                                                @Override
                                                                public void onResponse(WelcomMsg response) {
                                                                        if (response != null) {

                                                                                // Code 1 is what this method checks for a usable
                                                                                // reply; a null message with code 1 is also skipped,
                                                                                // so doDispatch never receives null from here.
                                                                                if (response.getCode() == 1 && response.getMsg() != null) {
                                                                                        MsgManager.getInstance().doDispatch(mContext, response.getMsg());
                                                                                }
                                                                        }
                                                                }
                                                        }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        // Network errors are printed to the stack trace
                                                                        // only; there is no retry.
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Listener that keeps pulling offline message pages;
                                                 * pageNo holds the next page to ask for, not the one
                                                 * just received.
                                                 */
                                                private class FetchOffLineMsgListener extends ImuResponse<OffLineMsgList> {
                                                        Context mContext;
                                                        String imId;
                                                        int pageNo;

                                                        public FetchOffLineMsgListener(final Context context, final String imId, final int pageNo) {
                                                                super(context);
                                                                this.mContext = context;
                                                                this.imId = imId;
                                                                // Stores one more than the page this listener was
                                                                // created for: built for page 1, it holds 2, which
                                                                // is the page requested if page 1 comes back full.
                                                                this.pageNo = pageNo + 1;
                                                        }

                                                        @Override
                                                        public void onImuResponseSuccess(OffLineMsgList response) {
                                                                // A null reply or null message list stops the chain
                                                                // without committing marks.
                                                                if (response != null && response.getMsg() != null) {

                                                                        // Each message is dispatched in its own try, so an
                                                                        // exception from one message is printed and the rest
                                                                        // of the page is still processed.
                                                                        for (Msg msg : response.getMsg()) {
                                                                                try {
                                                                                        MsgManager.getInstance().doDispatch(mContext, msg);
                                                                                } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                }
                                                                        }

                                                                        // Exactly 50 messages is taken to mean more may
                                                                        // follow. The next request uses the stored page
                                                                        // number with a new listener holding the one after
                                                                        // it (request page 2, new listener holding 3). Any
                                                                        // shorter page ends paging and uploads pending
                                                                        // marks. If the last page has exactly 50, one more
                                                                        // request is made, and its shorter or empty result
                                                                        // ends the chain.
                                                                        if (response.getMsg().size() == 50) {
                                                                                ImNet.fetchOffLineMsg(pageNo, 50, false, new FetchOffLineMsgListener(mContext, imId, pageNo), new Response.ErrorListener() {
                                                                                        @Override
                                                                                        public void onErrorResponse(VolleyError volleyError) {
                                                                                                volleyError.printStackTrace();
                                                                                        }
                                                                                });
                                                                        } else {
                                                                                // Runs once, after the final offline page; marks are
                                                                                // uploaded only when paging ends on a short page.
                                                                                commitMark();
                                                                        }
                                                                }
                                                        }

                                                        @Override
                                                        public void onImuResponseFail(OffLineMsgList res) {
                                                                // A reported failure stops paging, and commitMark is
                                                                // not called for this run.
                                                                ImuLog.e(getClass().getName(), "onImuResponseFail");
                                                        }

                                                        @Override
                                                        public void onResponseFinally() {}
                                                }

                                                /**
                                                 * Waits one second on the shared context's main
                                                 * looper, then asks for page 1 with 50 messages per
                                                 * page; FetchOffLineMsgListener continues from
                                                 * there.
                                                 */
                                                public synchronized void fetchOffLineMessage(final String imId) {
                                                        // The Handler is bound to mContext's main looper, so
                                                        // the delayed request starts on the main thread
                                                        // whatever thread called this method.
                                                        Handler handler = new Handler(mContext.getMainLooper());
                                                        handler.postDelayed(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                        // The listener is created for page 1, so it holds 2
                                                                        // as the next page to fetch.
                                                                        ImNet.fetchOffLineMsg(1, 50, false, new FetchOffLineMsgListener(mContext, imId, 1), new Response.ErrorListener() {
                                                                                @Override
                                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                                        volleyError.printStackTrace();
                                                                                }
                                                                        });
                                                                }
                                                        }, 1 * 1000);
                                                }

                                                /**
                                                 * Replaces every local friendship of type 3 with the
                                                 * service providers from the server, then broadcasts
                                                 * a data change.
                                                 */
                                                public synchronized void requestServiceList() {
                                                        ImNet.requestServiceList(false, new Response.Listener<ServiceList>() {
                                                                @Override
                                                                public void onResponse(ServiceList response) {
                                                                        // The old entries are deleted only when the reply
                                                                        // and its list are non-null, so a failed or
                                                                        // empty-bodied reply keeps the previous providers.
                                                                        if (response != null && response.getSp() != null) {
                                                                                FriendsHelp.getInstance(mContext).del(3);

                                                                                for (ServiceList.Sp sp : response.getSp()) {
                                                                                        // Each provider becomes a Friendship with the same
                                                                                        // type value 3 that was just deleted, so repeated
                                                                                        // refreshes replace the set instead of accumulating
                                                                                        // duplicates.
                                                                                        FriendsHelp.getInstance(mContext).add(new Friendship(sp.getSpId(), sp.getSpName(), sp.getSpShortName(), sp.getSpLogo(), 3));
                                                                                }

                                                                                // Broadcast once, after all providers are written,
                                                                                // so listeners see the full new set.
                                                                                MsgManager.getInstance().sendDateChangeBroadcast(mContext, null);
                                                                        }
                                                                }
                                                        }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        // In Volley, networkResponse is null when no HTTP
                                                                        // reply arrived, for example on timeout or without a
                                                                        // connection; those errors are not logged here.
                                                                        if (volleyError.networkResponse != null) {
                                                                                Log.e("volleyError ", volleyError.networkResponse.toString());
                                                                        }
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Instance form that attaches a MarkListener, so a
                                                 * successful upload removes these ids for this
                                                 * status from MsgMarkDB.
                                                 */
                                                public void markMsg(List<String> ids, int msgStatus) {
                                                        markMsg(ids, msgStatus, false, new MarkListener(mContext, ids, msgStatus), new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Wraps one id in a one-element list and takes the
                                                 * same upload path; the listener holds its own copy
                                                 * of that list.
                                                 */
                                                public void markMsg(String id, int msgStatus) {
                                                        List<String> ids = new ArrayList<String>();
                                                        ids.add(id);

                                                        markMsg(ids, msgStatus, false, new MarkListener(mContext, ids, msgStatus), new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Starts friend paging at page "1" with PAGE_SIZE;
                                                 * FriendListListener requests later pages and sends
                                                 * the final broadcast.
                                                 */
                                                public void requestFriendList() {
                                                        requestFriendList("1", PAGE_SIZE, false, new FriendListListener(mContext), new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Uploads every locally stored mark, first the
                                                 * status 2 ids and then the status 3 ids, in batches
                                                 * rather than one request per status.
                                                 */
                                                public void commitMark() {
                                                        List<String> ids = new ArrayList<String>();
                                                        
                                                        // status 2
                                                        List<String> readedIds = MsgMarkDB.getInstance(mContext).getIds(2);
                                                        for (int i = 0; i < readedIds.size(); i++) {
                                                                ids.add(readedIds.get(i));
                                                                // A batch goes out when i is a nonzero multiple of
                                                                // 30 after item i is added, so the first batch
                                                                // carries 31 ids (indices 0 to 30) and each later
                                                                // full batch 30. With 70 ids: batches of 31 and 30
                                                                // go out here, and the remaining 9 are sent by the
                                                                // tail check below.
                                                                if (i % 30 == 0 && i != 0) {
                                                                        // getInstance with the shared context returns this
                                                                        // singleton; MarkListener copies ids before the
                                                                        // clear below.
                                                                        getInstance(mContext).markMsg(ids, 2);
                                                                        ids.clear();
                                                                }
                                                        }

                                                        // Sends the leftover partial batch. The clear
                                                        // matters because the same list is reused for status
                                                        // 3, and leftover status 2 ids would otherwise be
                                                        // uploaded again with status 3.
                                                        if (!ids.isEmpty()) {
                                                                getInstance(mContext).markMsg(ids, 2);
                                                                ids.clear();
                                                        }

                                                        // status 3
                                                        List<String> openedIds = MsgMarkDB.getInstance(mContext).getIds(3);
                                                        // Same batching as for status 2, starting from the
                                                        // list emptied above.
                                                        for (int i = 0; i < openedIds.size(); i++) {
                                                                ids.add(openedIds.get(i));
                                                                if (i % 30 == 0 && i != 0) {
                                                                        getInstance(mContext).markMsg(ids, 3);
                                                                        ids.clear();
                                                                }
                                                        }

                                                        // Sends the last partial batch of status 3 ids; the
                                                        // clear leaves the list empty when the method
                                                        // returns.
                                                        if (!ids.isEmpty()) {
                                                                getInstance(mContext).markMsg(ids, 3);
                                                                ids.clear();
                                                        }

                                                }

                                                /**
                                                 * Pages through the friend list. Page 1 clears local
                                                 * type-1 friendships, each page appends its entries,
                                                 * a full page requests the next, and a short page
                                                 * ends with a data-change broadcast.
                                                 */
                                                public class FriendListListener extends ImuResponse<FriendList> {
                                                        Context mContext;

                                                        public FriendListListener(final Context context) {
                                                                super(context);
                                                                mContext = context;
                                                        }

                                                        @Override
                                                        public void onImuResponseSuccess(FriendList response) {
                                                                // Prints the raw reply to standard output before any
                                                                // checks.
                                                                System.out.println("onResponse:" + response);

                                                                // A null at any level stops paging with no broadcast
                                                                // and no local change.
                                                                if (response != null && response.getFriendList() != null && response.getFriendList().getList() != null) {
                                                                        // Clearing only on page 1 lets later pages add to
                                                                        // the rows page 1 wrote. A refresh that fails before
                                                                        // page 1 arrives leaves the old friends in place.
                                                                        if (response.getFriendList().getPageNo() == 1) {
                                                                                FriendsHelp.getInstance(mContext).del(1);
                                                                        }

                                                                        // Empty pages skip addAll, but an empty page 1 has
                                                                        // still cleared the old friends above.
                                                                        if (response.getFriendList().getList().size() != 0) {
                                                                                FriendsHelp.getInstance(mContext).addAll(response.getFriendList().getList());
                                                                        }

                                                                        // Compares with the current PAGE_SIZE. The next page
                                                                        // number is computed numerically before the
                                                                        // concatenation turns it to text: a full page 1
                                                                        // yields "2". A final page of exactly PAGE_SIZE
                                                                        // costs one extra request, which returns a short
                                                                        // page.
                                                                        if (response.getFriendList().getList().size() == PAGE_SIZE) {
                                                                                ImNet.requestFriendList(response.getFriendList().getPageNo() + 1 + "", PAGE_SIZE, false, new FriendListListener(mContext), new Response.ErrorListener() {
                                                                                        @Override
                                                                                        public void onErrorResponse(VolleyError volleyError) {
                                                                                                volleyError.printStackTrace();
                                                                                        }
                                                                                });
                                                                        } else {
                                                                                // Observers are notified once, after the final page
                                                                                // has been stored, rather than once per page.
                                                                                MsgManager.getInstance().sendDateChangeBroadcast(mContext, null);
                                                                        }
                                                                }
                                                        }

                                                        @Override
                                                        public void onImuResponseFail(FriendList res) {
                                                                ImuLog.e(getClass().getName(), "onImuResponseFail");
                                                        }

                                                        @Override
                                                        public void onResponseFinally() {}
                                                }

                                                /**
                                                 * Replaces every stored group with the server's
                                                 * list, broadcasts a change, then rewrites each
                                                 * group's message setting from its isVoice flag.
                                                 */
                                                public void myGroupList() {
                                                        myGroupList(false, new Response.Listener<Groups>() {
                                                                @Override
                                                                public void onResponse(Groups response) {
                                                                        if (response != null && response.getGroup() != null) {
                                                                                // The local table is wiped only when a non-null
                                                                                // group list arrived, so errors and null replies
                                                                                // keep the old groups.
                                                                                GroupsHelp.getInstance(mContext).delAll();
                                                                                GroupsHelp.getInstance(mContext).addGroupList(response.getGroup());

                                                                                // The broadcast is sent before the message settings
                                                                                // below are written, so observers acting on it may
                                                                                // still read the previous settings.
                                                                                MsgManager.getInstance().sendDateChangeBroadcast(mContext, null);
                                                                                for (Group group : response.getGroup()) {
                                                                                        // Reads the stored setting for this group id with
                                                                                        // type value 7. isVoice equal to 1 turns voice,
                                                                                        // vibrate and notification all on; any other value
                                                                                        // turns all three off. The setting is then written
                                                                                        // back through add.
                                                                                        MsgSetting msgSetting = MsgSettingHelp.getInstance(mContext).getSetting(group.getId(), 7);
                                                                                        if (group.getIsVoice() == 1) {
                                                                                                MsgSettingHelp.getInstance(mContext).add(msgSetting.setVoice(true).setVibrate(true).setNotification(true));
                                                                                        } else {
                                                                                                MsgSettingHelp.getInstance(mContext).add(msgSetting.setVoice(false).setVibrate(false).setNotification(false));
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                /**
                                                 * Fetches one group's details and saves them through
                                                 * GroupInfoListener; network errors are only
                                                 * printed.
                                                 */
                                                public void queryGroupInfo(final String groupId) {
                                                        queryGroupInfo(groupId, false, new GroupInfoListener(mContext), new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

                                                class GroupInfoListener extends ImuResponse<GroupInfo> {
                                                        Context mContext;

                                                        GroupInfoListener(Context context) {
                                                                super(context);
                                                                mContext = context;
                                                        }

                                                        @Override
                                                        public void onImuResponseSuccess(GroupInfo res) {
                                                                // Writes the reply into GroupInfoDB through
                                                                // updateOrInsert; unlike the list refreshes, no
                                                                // change broadcast follows.
                                                                GroupInfoDB.getInstance(mContext).updateOrInsert(res);
                                                        }

                                                        @Override
                                                        public void onImuResponseFail(GroupInfo res) {
                                                                ImuLog.e(getClass().getName(), "onImuResponseFail");
                                                        }

                                                        @Override
                                                        public void onResponseFinally() {}
                                                }

                                                /**
                                                 * Maps isVoice to the server's voice code, 1 for
                                                 * true and 2 for false. Unlike the other instance
                                                 * helpers, it builds and posts its own request
                                                 * instead of calling a static method.
                                                 */
                                                public void groupVoiceSetting(final long groupId, boolean isVoice) {
                                                        HashMap<String, String> map = new HashMap<String, String>();
                                                        map.put("groupId", groupId + "");

                                                        // Starts at 2 so that false keeps the default and
                                                        // only true switches it to 1.
                                                        int voice = 2;
                                                        if (isVoice) {
                                                                voice = 1;
                                                        }

                                                        map.put("voice", voice + "");

                                                        // Same NetRequest handoff as the static methods,
                                                        // with inMain fixed to false.
                                                        new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

                                                                @Override
                                                                public void doRequest(HashMap param) {
                                                                        NetUtil.doPostRequest(GROUP_SET_VOICE, param, false, new Response.Listener(){

                                                                                @Override
                                                                                public void onResponse(Object response) {
                                                                                        System.out.println();
                                                                                }
                                                                                
                                                                        }, new Response.ErrorListener(){

                                                                                @Override
                                                                                public void onErrorResponse(VolleyError error) {
                                                                                        // Failures are printed; the local MsgSetting for the
                                                                                        // group is not changed by this call in either
                                                                                        // outcome.
                                                                                        error.printStackTrace();
                                                                                }
                                                                                
                                                                        }, SuperParser.class);
                                                                }
                                                        });

                                                }

                                                /**
                                                 * Posts the edited group fields through editGroup
                                                 * with inMain false. Success is ignored and failure
                                                 * only prints, so local group data is not refreshed
                                                 * here.
                                                 */
                                                public void commitGroupInfo(String groupId, String groupName, String groupDesc, String groupPic, String groupAmount, int freeJoin) {
                                                        editGroup(groupId, groupName, groupDesc, groupPic, groupAmount, freeJoin, false, new Response.Listener<SuperParser>() {
                                                                @Override
                                                                public void onResponse(SuperParser res) {}
                                                        }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                        volleyError.printStackTrace();
                                                                }
                                                        });
                                                }

}
