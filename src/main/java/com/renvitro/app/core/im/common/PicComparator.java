package com.renvitro.app.core.im.common;

import java.util.Comparator;

public class PicComparator implements Comparator<ISelect> {
    @Override  
    public int compare(ISelect object1, ISelect object2) {  
        int flag = 1;  
        if (object1.getImage()!=null && object2.getImage()!=null) {  
            if (object1.getImage().trim().length()>0 && object2.getImage().trim().length()>0) {  
                flag = 0;  
            } else if (object1.getImage().trim().length()>0) {  
                flag = -1;  
            } else {  
                flag = 1;  
            }
        }
        return flag;  
    }
}
