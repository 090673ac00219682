/*
 * Describes one point with ids, indexes, a collect flag, an explanation, nextPointId and a list of
 * Resource items that starts empty.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointDetailParser extends SuperParser{
	public int pointId;
	public int courseId;
	public String kpid;
	public int kpIdx;
    public String kpName;
    public int chIdx;
    public int secIdx;
    /**
     * An int flag that reads 0 when unset.
     */
    public int isCollect;
    public String kpExplain;
    public int nextPointId;
    public List<Resource> resources = new ArrayList<Resource>();
    
    public class Resource {
		public String title;
		public String url;
		public int type;
		public int resId;
	}
}
