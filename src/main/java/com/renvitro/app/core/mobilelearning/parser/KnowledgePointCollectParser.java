/*
 * Holds a list of favourite point records plus two counts, pointFavouriteNumber and
 * pointTotalNumber; the list starts empty and the counts start at 0.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

public class KnowledgePointCollectParser extends SuperParser {
    public ArrayList<KnowledgePoints> favouritePointVOList = new ArrayList<KnowledgePoints>();
    public int pointFavouriteNumber;
    public int pointTotalNumber;

    //收藏的知识点列表
    public class KnowledgePoints {
        public int pointId;
        public int courseId;
        public int chapterIdx;
        public int sectionIdx;
        public int videoPointIdx;
        public int sectionId;
        public int chapterId;
        public Date gmtCreated;
        public String favouriteDesc;
        /**
         * id and userId are Strings while pointId and courseId are ints, so comparisons across
         * them need conversion.
         */
        public String id;
        public String pointName;
        public String userId;
        public String sectionTitle ;
    }
}
