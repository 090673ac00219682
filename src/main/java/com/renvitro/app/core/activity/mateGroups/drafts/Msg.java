/*
 * Holds one message record as public fields and is Serializable. It has four constructors: the two
 * short ones fix the type to 1 or 2 and pass null for the fields that kind does not use.
 */
package com.renvitro.app.core.activity.mateGroups.drafts;

import java.io.Serializable;

public class Msg implements Serializable {
    public Integer type;		//消息种类
    public Long msgId;			//消息ID
    public Long commentUsrId;	//参与讨论者的ID
    public Long commentId;  	//讨论ID
    public String content;	    //消息内容
    public String commentUsr;  	//参与讨论者
    public String quanId;		//圈子ID
    public String quanName;    	//圈子名称
    public String imgList;		//图片链接
    public String actionName;  //功能名称
    public String fromName;   //来源名称
    public String fromType;    //来源类型
    public String fromId;     	//来源ID
    public String extra;		//备注

    /**
     * Leaves fromId, fromType, actionName, extra and fromName null; only the 14-argument
     * constructor fills them.
     */
    public Msg(Integer type, Long msgId, Long commentUsrId, Long commentId, String content,
               String commentUsr, String quanId, String quanName, String imgList) {
        this.type = type;
        this.msgId = msgId;
        this.commentUsrId = commentUsrId;
        this.commentId = commentId;
        this.content = content;
        this.commentUsr = commentUsr;
        this.quanId = quanId;
        this.quanName = quanName;
        this.imgList = imgList;
    }
    /**
     * The five trailing parameters come as fromId, fromType, actionName, extra, fromName, which is
     * not the order the fields are declared in, so callers must follow this signature.
     */
    public Msg(Integer type, Long msgId, Long commentUsrId, Long commentId, String content,
               String commentUsr, String quanId, String quanName, String imgList,String fromId,String fromType,String actionName,String extra,String fromName) {
        this.type = type;
        this.msgId = msgId;
        this.commentUsrId = commentUsrId;
        this.commentId = commentId;
        this.content = content;
        this.commentUsr = commentUsr;
        this.quanId = quanId;
        this.quanName = quanName;
        this.imgList = imgList;
        this.fromId = fromId;
        this.fromType = fromType;
        this.actionName = actionName;
        this.extra = extra;
        this.fromName = fromName;
    }
    /**
     * Type 1 message: keeps content, circle id and name, and image links, with every id and the
     * commenter name null. The argument order (quanId, imgList, content, quanName) differs from
     * the constructor it delegates to.
     */
    public Msg(String quanId, String imgList, String content, String quanName) {
        this(1, null, null, null, content, null, quanId, quanName, imgList);
    }
    /**
     * Type 2 message: commentUsrId comes fifth here but is passed third to the delegate; quanId
     * and imgList are null.
     */
    public Msg(Long msgId, Long commentId, String content, String commentUsr,
               Long commentUsrId, String quanName) {
        this(2, msgId, commentUsrId, commentId, content, commentUsr, null,quanName,null);
    }
}
