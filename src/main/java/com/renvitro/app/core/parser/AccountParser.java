/*
 * Holds a parsed account: a Coin record with user id, coin count, money and timestamps, and an
 * InitCoin key/value/description entry. The constructor creates both records, so they exist before
 * any filling.
 */
package com.renvitro.app.core.parser;

import java.util.Date;

/**
 * 金币解析类
 *
 */
public class AccountParser extends SuperParser{

    public Coin coin;//金币信息

    public InitCoin initCoin;//基础价格

    /**
     * 金币
     */
    public class Coin{
        public Date gmtCreated;//创建时间
        public Date gmtModified;//修改时间
        public String userId;//用户id
        public long coin;//金币数
        public long money;//人民币
    }

    /**
     * 基础价格
     */
    public class InitCoin{
        public String key;
        public String value;
        public String desc;
    }

    public AccountParser () {
        this.coin = new Coin ();
        this.initCoin = new InitCoin ();
    }


}
