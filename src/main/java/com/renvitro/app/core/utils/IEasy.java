/*
 * Wraps an IEasyHttpApiV1 for score and course requests: each such method computes a
 * timestamp-based signature, calls the API with the server path, timestamp, signature, app version
 * and its own parameters, and returns the response string. The last response is also kept in flag,
 * which isWrong checks, so isWrong reports on whichever call ran most recently on this instance.
 */
package com.renvitro.app.core.utils;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.error.IEasyException;

import java.io.IOException;

/**
 * 成绩功能的请求接口
 */
public class IEasy {
    private IEasyHttpApiV1 mIEasyV1;
    /**
     * Holds the last response; the "noEffect" sentinel marks that no request has run yet or that
     * the last one failed.
     */
    private String flag = "noEffect";

    public IEasy(IEasyHttpApiV1 iEasyHttpApi) {
        mIEasyV1 = iEasyHttpApi;
    }

    /**
     * True before any request, after an IOException in a score or course call, or when the API
     * returned null.
     */
    public boolean isWrong() {
        if (flag == null || flag.equals("noEffect"))
            return true;
        else
            return false;
    }

    /**
     * 获取成绩列表
     *
     * @param userid
     * @return
     */
    public String userScoreList(String userid) {
        String scoreList = null;
        Long timestemp = System.currentTimeMillis();
        // The same timestamp is both sent and folded into the signature, so both come from this
        // one clock read.
        String sign = getScoreSign(timestemp);

        try {
            scoreList = mIEasyV1.userScoreList(Config.IEASY_SERVER + "/ncApp/UserXNsbypid_1_03.html",
                    timestemp, sign, Config.APP_VER, "1",
                    userid);
            flag = scoreList;
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException the method returns the sentinel instead of throwing, so callers test
            // isWrong or the returned value.
            flag = "noEffect";
        }
        return flag;
    }

    /**
     * 获取成绩详情
     *
     * @param userid
     * @param xn     学年
     * @param xq     学期
     * @param jxbid  课程id
     * @return
     */
    public String userScoreDetail(String userid, String xn, String xq, String jxbid) {
        String scoreTheoFig = null;
        Long timestemp = System.currentTimeMillis();
        String sign = getScoreSign(timestemp);

        try {
            scoreTheoFig = mIEasyV1.userScoreDetail(Config.IEASY_SERVER + "/ncApp/UserCJ_1_02.html",
                    timestemp, sign, Config.APP_VER, "1",
                    userid, xn, xq, jxbid);
            flag = scoreTheoFig;
        } catch (IOException e) {
            e.printStackTrace();
            flag = "noEffect";
        }
        return flag;
    }

    /**
     * 计算签名
     *
     * @param timestamp
     * @return
     */
    public static String getScoreSign(Long timestamp) {
        // The input is "school", the decimal timestamp, Config.APP_VER and a fixed suffix in that
        // order, e.g. timestamp 1000 with version "2.0" starts "school10002.0"; its bytes are
        // taken in the platform default charset before MD5.getMD5.
        String sign = "school" + timestamp + Config.APP_VER + "SECRET1";
        sign = MD5.getMD5(sign.getBytes());
        return sign;
    }

    /**
     * 获取成绩总览
     *
     * @param userid
     * @param xn
     * @param xq
     * @return
     */
    public String userScoreOverview(String userid, String xn, String xq) {
        String scoreOverview = null;
        Long timestemp = System.currentTimeMillis();
        String sign = getScoreSign(timestemp);
        try {
            scoreOverview = mIEasyV1.userScoreOverView(Config.IEASY_SERVER + "/ncApp/Theoverview_1_03.html",
                    timestemp, sign, Config.APP_VER, "1",
                    userid, xn, xq);
            flag = scoreOverview;
        } catch (IOException e) {
            e.printStackTrace();
            flag = "noEffect";
        }

        return flag;
    }

    /**
     * 课程详情数据
     *
     * @param userid
     * @param jxbid
     * @return
     */
    public String courseDetail(String userid, String jxbid) {
        String Coursedetail = null;
        Long timestemp = System.currentTimeMillis();
        String sign = getScoreSign(timestemp);
        try {
            Coursedetail = mIEasyV1.courseDetail(Config.IEASY_SERVER + "/ncApp/Courseinfo_1_03.html",
                    timestemp, sign, Config.APP_VER, "1",
                    userid, jxbid);
            flag = Coursedetail;
        } catch (IOException e) {
            e.printStackTrace();
            flag = "noEffect";
        }

        return flag;
    }

    public String AppStatistics(String userid, int type, String devicemodel,
                                String deviceimei, int count) {
        String statistics = null;
        try {
            // Unlike the score calls this one sends no signature, and an exception leaves flag
            // unchanged, so the return value and isWrong then reflect the previous call.
            statistics = mIEasyV1.AppStatistics(Config.APP_STATISTICS, userid, type, devicemodel, deviceimei, count);
            flag = statistics;
        } catch (IEasyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }


}
