/*
 * Builds and sends the 学友圈 requests. Each static method copies its arguments into a String-keyed
 * HashMap and hands that map to a fresh NetRequest through finishRequsetServerTime or
 * finishRequsetLocalTime. The POST is issued only from the RequestListener.doRequest callback, via
 * NetUtil.doPostRequest. That call gets one of the URL constants, all built from Config.SERVER_IP,
 * plus a parser class and the caller's inMain flag and two listeners, unchanged. Calls that only
 * need the reply code pass SuperParser. No state is shared between calls beyond the static URL
 * strings.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.CreateGroupsParser;
import com.renvitro.app.core.parser.GroupsInfoParser;
import com.renvitro.app.core.parser.MateGroupDynamicParser;
import com.renvitro.app.core.parser.MateGroupMsgDetailParser;
import com.renvitro.app.core.parser.MateGroupParser;
import com.renvitro.app.core.parser.MyMsgsParser;
import com.renvitro.app.core.parser.MyReviewsParser;
import com.renvitro.app.core.parser.RecommendedGroupsParser;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.parser.UnreadMessageParser;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;

/**
 * Every method is static and creates its own NetRequest, so each call is independent and needs no
 * setup on this class.
 */
public class MateGroupRequest extends NetRequest {
    //创建学友圈
    public static String CREATE_GROUP = Config.SERVER_IP + "/xueyouquan/Xueyouquan_add.html";
    //学友圈列表
    public static String MATE_GROUP_LIST = Config.SERVER_IP + "/xueyouquan/User_quans.html";
    //发表新主题
    public static String REPORT_NEW_THEME = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_add.html";
    //学友圈新鲜事
    public static String Q_NEWS = Config.SERVER_IP + "/xueyouquan/Xueyouquan_dynamic.html";
    //获取朋友圈主题详情
    public static String THEME_DETAIL = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_detail.html";
    //主题评论
    public static String THEME_COMMENTS = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_comment_add.html";
    //学友圈未读消息
    public static String UNREAD_MSG = Config.SERVER_IP + "/xueyouquan/Xueyouquan_notice.html";
    //学友圈信息编辑
    public static String Q_INFO_EDIT = Config.SERVER_IP + "/xueyouquan/Xueyouquan_edit.html";
    //删除学友圈
    public static String DELETE_GROUP = Config.SERVER_IP + "/xueyouquan/Xueyouquan_delete.html";
    //查询学友圈信息
    public static String GROUPS_INFO = Config.SERVER_IP + "/xueyouquan/Xueyouquan_detail.html";
    //编辑评论
    public static String COMMENTS_EDIT = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_edit.html";
    //删除评论
    public static String COMMENTS_DELETE = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_delete.html";
    //编辑主题
    public static String THEME_EDIT = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_edit.html";
    //删除主题
    public static String THEME_DELETE = Config.SERVER_IP + "/xueyouquan/Xueyouquan_msg_delete.html";
    //加入学友圈
    public static String JOIN_GROUP = Config.SERVER_IP + "/xueyouquan/User_join_quan.html";
    //退出学友圈
    public static String QUIT_GROUP = Config.SERVER_IP + "/xueyouquan/User_quit_quan.html";
    //添加点赞
    public static String ADD_PRAISE = Config.SERVER_IP + "/xueyouquan/User_praise_add.html";
    //删除点赞
    public static String DELETE_PRAISE = Config.SERVER_IP + "/xueyouquan/User_praise_delete.html";
    //图片上传
    public static String UPLOAD_IMAGES = Config.SERVER_IP + "/xueyouquan/Images_upload.html";
    //查询学友圈
    public static String SEARCH_GROUP = Config.SERVER_IP + "/xueyouquan/Xueyouquan_search.html";
    //添加新成员
    public static String ADD_MEMBERS = Config.SERVER_IP + "/xueyouquan/Users_join_quan.html";
    //删除成员
    public static String DELETE_MEMBERS = Config.SERVER_IP + "/xueyouquan/Users_quit_quan.html";
    //精彩推荐
    public static String RECOMMEND_GROUPS = Config.SERVER_IP + "/xueyouquan/Xueyouquan_recommend.html";
    //我的主题
    public static String MY_THEME = Config.SERVER_IP + "/xueyouquan/Quan_msg_list.html";
    //我的评论
    public static String MY_REVIEWS = Config.SERVER_IP + "/xueyouquan/Comment_correlation.html";
    /**
     * Same path as MY_REVIEWS, just as COMMENTS_EDIT equals THEME_EDIT and COMMENTS_DELETE equals
     * THEME_DELETE; requests to a shared path differ only by the parameters sent.
     */
    public static String REPOST = Config.SERVER_IP + "/xueyouquan/Comment_correlation.html";

    /**
     * 创建学友圈
     *
     * @param hide         是否隐藏，0：不隐藏；1：隐藏；(非必选项) 
     * @param name         学友圈名称 ,
     * @param desc         学友圈描述，(非必选项) 
     * @param categoryType 分类，见“学友圈通用分类对照表”(非必选项)，
     * @param inMain       是否显示进度框
     * @param listener     返回Json的回调
     * @param response     返回code非0异常以及网络请求失败的回调
     */
    public static void createGroup(final String hide, final String name, final String desc, final String imgPath,
                                   final String categoryType, final boolean inMain,
                                   final Response.Listener listener, final Response.ErrorListener response) {
        // Optional arguments are put even when null, since HashMap accepts null values; what is
        // sent for them depends on how the map is encoded later.
        HashMap<String, String> user = new HashMap<>();
        user.put("hide", hide);
        user.put("name", name);
        user.put("desc", desc);
        user.put("imgPath", imgPath);
        user.put("categoryType", categoryType);
        // Nothing is posted until finishRequsetServerTime calls doRequest; the map posted is the
        // one that callback receives, which need not be this same object.
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                // CreateGroupsParser is passed instead of SuperParser, so the listener here
                // receives that parser type; the listener is raw, so the compiler does not check
                // this.
                NetUtil.doPostRequest(CREATE_GROUP, maps, inMain, listener, response, CreateGroupsParser.class);
            }
        });
    }

    /**
     * 获取学友圈列表
     *
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     */
    public static void getGroupList(final boolean inMain, final Response.Listener<MateGroupParser> listener, final Response.ErrorListener response) {
        // Null is passed because listing the circles takes no parameters of its own; this call
        // uses the local-time variant rather than the server-time one.
        new NetRequest().finishRequsetLocalTime(null, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                NetUtil.doPostRequest(MATE_GROUP_LIST, maps, inMain, listener, response, MateGroupParser.class);
            }
        });
    }

    /**
     * 发表新主题
     *
     * @param quanId     学友圈ID
     * @param fromId     创建人ID ,
     * @param fromName   新鲜事details中全部的动态类型中会用到
     * @param content    主题内容 ,
     * @param imgList    ,图片
     * @param fromType   动态类型 ,
     * @param actionName 动作,发表主题、评论主题
     * @param extra      额外信息，见“新鲜事extra额外信息说明.docx”(非必选项)
     * @param inMain     是否显示进度框
     * @param listener   返回Json的回调
     * @param response   返回code非0异常以及网络请求失败的回调
     */
    public static void addMessage(final String quanId, final String content, final String imgList, final String fromId, final String fromType,
                                  final String actionName, final String extra, final String fromName, final boolean inMain,
                                  final Response.Listener listener, final Response.ErrorListener response) {
        // The keys are put in signature order, which differs from the javadoc order; fromName
        // comes last.
        HashMap<String, String> user = new HashMap<>();
        user.put("quanId", quanId);
        user.put("content", content);
        user.put("imgList", imgList);
        user.put("fromId", fromId);
        user.put("fromType", fromType);
        user.put("actionName", actionName);
        user.put("extra", extra);
        user.put("fromName", fromName);
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                // SuperParser is passed, so the listener only gets the common reply fields such as
                // code.
                NetUtil.doPostRequest(REPORT_NEW_THEME, map, inMain, listener, response, SuperParser.class);
            }
        });
    }

    /**
     * 获取学友圈新鲜事
     *
     * @param quan_ID     学友圈ID
     * @param currentPage 当前页
     * @param pageSize    每页数量
     * @param inMain      是否显示进度框
     * @param listener    返回Json的回调
     * @param response    返回code非0异常以及网络请求失败的回调
     */
    public static void getGroupDynamic(final Long quan_ID, final Integer currentPage, final Integer pageSize, final boolean inMain,
                                       final Response.Listener<MateGroupDynamicParser> listener, final Response.ErrorListener response) {
        // A null Long goes through String.valueOf(Object) and becomes the text "null" rather than
        // a missing key. Example: 12, 1, 20 give quanId "12", pageNo "1", pageSize "20".
        final HashMap<String, String> user = new HashMap<>();
        user.put("quanId", String.valueOf(quan_ID));
        user.put("pageNo", String.valueOf(currentPage));
        user.put("pageSize", String.valueOf(pageSize));
        new NetRequest().finishRequsetLocalTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(Q_NEWS, map, inMain, listener, response, MateGroupDynamicParser.class);
            }
        });
    }

    /**
     * 获取朋友圈主题详情
     *
     * @param msgId    主题ID
     * @param noticeId 非必填
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     */
    public static void getMsgDetail(final Long msgId, final Long noticeId, final boolean inMain,
                                    final Response.Listener<MateGroupMsgDetailParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("msgId", String.valueOf(msgId));
        // Unlike the String options in createGroup, a null noticeId leaves the key out of the map
        // entirely.
        if (noticeId != null) {
            user.put("noticeId", String.valueOf(noticeId));
        }
        new NetRequest().finishRequsetLocalTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(THEME_DETAIL, map, inMain, listener, response, MateGroupMsgDetailParser.class);
            }
        });
    }

    /**
     * 主题评论
     *
     * @param msgId     ,主题ID
     * @param commentId ,被评论的评论ID(非必选项)
     * @param content   评论内容
     * @param inMain    是否显示进度框
     * @param listener  返回Json的回调
     * @param response  返回code非0异常以及网络请求失败的回调
     */
    public static void addMsgReview(final Long msgId, final Long commentId, final String content, final boolean inMain,
                                    final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("msgId", String.valueOf(msgId));
        // With commentId absent, the comment is added to the theme itself; with it, the key is
        // sent as well.
        if (commentId != null) {
            user.put("commentId", String.valueOf(commentId));
        }
        user.put("content", content);
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(THEME_COMMENTS, map, inMain, listener, response, SuperParser.class);
            }
        });

    }

/**
 * 获取学友圈未读消息
 *
 * @param readStatus 是否阅读标志位，0,未阅读,1已经阅读
 * @param inMain     是否显示进度框
 * @param listener   返回Json的回调
 * @param response   返回code非0异常以及网络请求失败的回调
 */
    public static void getUnreadMessage(int readStatus, final boolean inMain, final Response.Listener<UnreadMessageParser> listener, final Response.ErrorListener response) {
        // readStatus is an int, so it is always sent as digits, e.g. 0 gives "0".
        HashMap<String, String> user = new HashMap<>();
        user.put("readStatus", String.valueOf(readStatus));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(UNREAD_MSG, map, inMain, listener, response, UnreadMessageParser.class);
            }

        });
    }

    /**
     * 学友圈信息编辑
     *
     * @param hide         是否隐藏，0：不隐藏；1：隐藏(非必选项) 
     * @param quanId       学友圈ID(非必选项) 
     * @param name         学友圈名称(非必选项) 
     * @param categoryType 分类，见“学友圈通用分类对照表"(非必选项) 
     * @param desc         学友圈描述(非必选项) 
     * @param inMain       是否显示进度框
     * @param listener     返回Json的回调
     * @param response     返回code非0异常以及网络请求失败的回调
     * @return 始终为null
     */
    public static Request editGroupInfo(final String hide, final String quanId, final String name, final String categoryType, final String desc, final String imgPath, final boolean inMain, final Response.Listener listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("hide", hide);
        user.put("quanId", quanId);
        user.put("name", name);
        user.put("desc", desc);
        user.put("imgPath", imgPath);
        user.put("categoryType", categoryType);
        // The hide, quanId and other keys follow the same rule as createGroup: null values are
        // put, not skipped.
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                NetUtil.doPostRequest(Q_INFO_EDIT, maps, inMain, listener, response, SuperParser.class);
            }
        });
        // Whatever doPostRequest produces inside the callback is not captured, so there is nothing
        // to return.
        return null;
    }

    /**
     * 删除学友圈
     *
     * @param id       学友圈ID
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     * @return 始终为null
     */
    public static Request deleteGroup(final String id, final boolean inMain, final Response.Listener listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // id is already a String, but String.valueOf still turns a null id into the text "null".
        // getGroupInfo puts id directly instead, so there a null stays a null value.
        user.put("quanId", String.valueOf(id));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                NetUtil.doPostRequest(DELETE_GROUP, maps, inMain, listener, response, SuperParser.class);
            }
        });
        return null;
    }

    /**
     * 查询学友圈
     *
     * @param id       学友圈ID
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     * @return 始终为null
     */
    public static Request getGroupInfo(final String id, final boolean inMain, final Response.Listener listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("quanId", id);
        // This is the only read in this file that returns a GroupsInfoParser; it uses the
        // local-time variant.
        new NetRequest().finishRequsetLocalTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                NetUtil.doPostRequest(GROUPS_INFO, maps, inMain, listener, response, GroupsInfoParser.class);
            }
        });
        return null;
    }

    /**
     * 编辑评论
     *
     * @param commentId 评论ID,从数据库返回获取
     * @param content   评论内容，(非必选项)
     * @param inMain    是否显示进度框
     * @param listener  返回Json的回调
     * @param response  返回code非0异常以及网络请求失败的回调
     */
    public static void editReview(final Long commentId, final String content, final boolean inMain,
                                  final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // Shares its URL with THEME_EDIT; sending commentId rather than msgId is what marks this
        // as a comment edit.
        user.put("commentId", String.valueOf(commentId));
        user.put("content", content);
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(COMMENTS_EDIT, map, inMain, listener, response, SuperParser.class);
            }
        });

    }

    /**
     * 删除评论
     */
    public static void deleteReview(final Long commentId, final boolean inMain,
                                    final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("commentId", String.valueOf(commentId));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                // COMMENTS_DELETE is the same path as THEME_DELETE used by deleteMsg; only the
                // commentId key differs.
                NetUtil.doPostRequest(COMMENTS_DELETE, map, inMain, listener, response, SuperParser.class);
            }
        });

    }

    /**
     * 未实现，始终返回null
     */
    public static Request editMsg() {
        return null;
    }

    /**
     * 删除主题
     *
     * @param msgId    主题ID
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     */
    public static void deleteMsg(final Long msgId, final boolean inMain,
                                    final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // Sends msgId to the path shared with deleteReview, which sends commentId instead.
        user.put("msgId", String.valueOf(msgId));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(THEME_DELETE, map, inMain, listener, response, SuperParser.class);
            }
        });

    }


    /**
     * 加入学友圈
     *
     * @param id       学友圈ID
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     * @return 始终为null
     */
    public static Request joinGroup(final String id, final boolean inMain, final Response.Listener listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // joinGroup and quitGroup build the same one-key map and differ only in the URL posted to.
        user.put("quanId", String.valueOf(id));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                NetUtil.doPostRequest(JOIN_GROUP, maps, inMain, listener, response, SuperParser.class);
            }
        });
        return null;
    }


    /**
     * 退出学友圈
     *
     * @param id       学友圈ID
     * @param inMain   是否显示进度框
     * @param listener 返回Json的回调
     * @param response 返回code非0异常以及网络请求失败的回调
     * @return 始终为null
     */
    public static Request quitGroup(final String id, final boolean inMain, final Response.Listener listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("quanId", String.valueOf(id));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap maps) {
                NetUtil.doPostRequest(QUIT_GROUP, maps, inMain, listener, response, SuperParser.class);
            }
        });
        // As with joinGroup, the request made in the callback is not kept, so the result is null.
        return null;
    }

    /**
     * 添加点赞
     *
     * @param msgId      主题ID
     * @param praiseType 点赞类型: 0, 赞，1,喝彩,3,摸头
     * @param inMain     是否显示进度框
     * @param listener   返回Json的回调
     * @param response   返回code非0异常以及网络请求失败的回调
     */
    public static void addPraise(final long msgId, final Integer praiseType, final boolean inMain,
                                 final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // msgId is a primitive long and never becomes "null"; a null praiseType Integer is sent as
        // the text "null".
        user.put("msgId", String.valueOf(msgId));
        user.put("praiseType", String.valueOf(praiseType));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(ADD_PRAISE, map, inMain, listener, response, SuperParser.class);
            }
        });

    }

    /**
     * 删除点赞
     *
     * @param msgId      主题ID
     * @param praiseType 点赞类型: 0, 赞，1,喝彩,3,摸头
     * @param inMain     是否显示进度框
     * @param listener   返回Json的回调
     * @param response   返回code非0异常以及网络请求失败的回调
     */
    public static void deletePraise(final long msgId, final Integer praiseType, final boolean inMain, final Response.Listener listener, final Response.ErrorListener response) {
        // Same map as addPraise, so removing a praise must name the same msgId and praiseType that
        // were added.
        HashMap<String, String> user = new HashMap<>();
        user.put("msgId", String.valueOf(msgId));
        user.put("praiseType", String.valueOf(praiseType));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                // The listener is raw here, unlike addPraise, but the reply is still parsed with
                // SuperParser.
                NetUtil.doPostRequest(DELETE_PRAISE, map, inMain, listener, response, SuperParser.class);
            }
        });
    }

    /**
     * 未实现，始终返回null
     */
    public static Request uploadImages() {
        return null;
    }

    /**
     * 未实现，始终返回null
     */
    public static Request searchGroup() {
        return null;
    }

    /**
     * 添加新成员
     *
     * @param quanId 学友圈ID
     * @param uids   用逗号隔开
     */
    public static void addMembers(final String quanId, final String uids, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // uids goes through unchanged, so the caller must join the ids itself, e.g. "101,102,103";
        // unlike JOIN_GROUP, this names the members explicitly.
        user.put("quanId", String.valueOf(quanId));
        user.put("uids", uids);
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(ADD_MEMBERS, map, inMain, listener, response, SuperParser.class);
            }
        });
    }

    /**
     * 删除成员
     *
     * @param quanId 学友圈ID
     * @param uids   用逗号隔开
     */
    public static void deleteMembers(final String quanId, final String uids, final boolean inMain, final Response.Listener<SuperParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        // Mirrors addMembers key for key; only DELETE_MEMBERS differs.
        user.put("quanId", String.valueOf(quanId));
        user.put("uids", uids);
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(DELETE_MEMBERS, map, inMain, listener, response, SuperParser.class);
            }
        });
    }

    /**
     * 精彩推荐
     *
     * @param page     页数
     * @param pageSize 页数大小
     * @param type     学友圈类型'1'为精彩推荐，'2'为最热推荐，'3'为最高排名
     */
    public static void getRecommendGroups(int page, int pageSize, int type, final boolean inMain, final Response.Listener<RecommendedGroupsParser> listener, final Response.ErrorListener response) {
        // Paging uses the key pageNo, as in getGroupDynamic. Example: page 1, pageSize 10, type 2
        // send "1", "10", "2".
        HashMap<String, String> user = new HashMap<>();
        user.put("pageNo", String.valueOf(page));
        user.put("pageSize", String.valueOf(pageSize));
        user.put("type", String.valueOf(type));
        // Unlike the other list reads above, the recommendation, unread, my-theme and my-review
        // calls go through finishRequsetServerTime.
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(RECOMMEND_GROUPS, map, inMain, listener, response, RecommendedGroupsParser.class);
            }
        });
    }

    /**
     * 获取我的主题列表，我发表的主题或别人转发的我的主题
     */
    public static void getMyMsgsList(int pageNo, int pageSize, final boolean inMain, final Response.Listener<MyMsgsParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("pageNo", String.valueOf(pageNo));
        user.put("pageSize", String.valueOf(pageSize));
        // No user id is sent; the list belongs to whoever the request is made as.
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(MY_THEME, map, inMain, listener, response, MyMsgsParser.class);
            }
        });
    }

    /**
     * 我的评论
     */
    public static void getMyReviews(int pageNo, int pageSize, final boolean inMain, final Response.Listener<MyReviewsParser> listener, final Response.ErrorListener response) {
        HashMap<String, String> user = new HashMap<>();
        user.put("pageNo", String.valueOf(pageNo));
        user.put("pageSize", String.valueOf(pageSize));
        new NetRequest().finishRequsetServerTime(user, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                // MY_REVIEWS returns a MyReviewsParser; the same path is also stored as REPOST.
                NetUtil.doPostRequest(MY_REVIEWS, map, inMain, listener, response, MyReviewsParser.class);
            }
        });
    }
}
