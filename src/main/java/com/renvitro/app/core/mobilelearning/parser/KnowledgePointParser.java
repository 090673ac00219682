/*
 * Models a three-level tree: oneList holds Chapter, each Chapter has twoList of Section, and each
 * Section has threeList of Point; no list is initialized, so any level may be null.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class KnowledgePointParser extends SuperParser {
    public ArrayList<Chapter> oneList;

    public class Chapter {
        public int chIdx;
        public int pointId;
        public String chTitle;
        public ArrayList<Section> twoList;

        /**
         * Returns chTitle, which is null when unset.
         */
        @Override
        public String toString() {
            return chTitle;
        }
    }

    public class Section {
        public int secIdx;
        public int pointId;
        public String secTitle;
        public ArrayList<Point> threeList;

        @Override
        public String toString() {
            return secTitle;
        }
    }

    public class Point {
        public String kpid;
        public int kpIdx;
        public int pointId;
        public String kpName;
    }
}
