/*
 * Orders ISelect items so those with a non-blank image come first; items in the same group compare
 * as equal, so a stable sort keeps their relative order.
 */
package com.renvitro.app.core.im.common;

import java.util.Comparator;

public class PicComparator implements Comparator<ISelect> {
    @Override  
    public int compare(ISelect object1, ISelect object2) {  
        int flag = 1;  
        boolean has1 = object1.getImage()!=null && object1.getImage().trim().length()>0;
        boolean has2 = object2.getImage()!=null && object2.getImage().trim().length()>0;
        if (has1 == has2) {  
            flag = 0;  
        } else if (has1) {  
            flag = -1;  
        } else {  
            flag = 1;  
        }
        return flag;  
    }
}
