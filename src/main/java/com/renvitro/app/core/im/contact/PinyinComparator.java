/*
 * Orders items by sort letters, treating null as "#" and putting "#" after every other value; the
 * rest use String.compareTo, so "A" precedes "B", and "#" against "A" gives 1.
 */
package com.renvitro.app.core.im.contact;

import com.renvitro.app.core.im.contact.myClass.ComparatorInterface;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<ComparatorInterface> {

	public int compare(ComparatorInterface o1, ComparatorInterface o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
