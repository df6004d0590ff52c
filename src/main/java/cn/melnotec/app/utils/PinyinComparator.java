/*
 * Sorts cities by their spell initial, with "@" entries always placed before others and "#"
 * entries always placed after others. Any other pair of initials is compared as ordinary strings.
 */
package cn.melnotec.app.utils;

import cn.melnotec.app.entity.City;

import java.util.Comparator;

/**
 * Orders cities by spell initial: "@" entries first, "#" entries last.
 */
public class PinyinComparator implements Comparator<City> {

	@Override
	public int compare(City o1, City o2) {
		if (o1.getSpellInitial().equals(o2.getSpellInitial())) {
			return 0;
		}
		// An "@" on the left or a "#" on the right returns -1. An "@" on the right or a "#" on the
		// left returns 1. For example, comparing "#" with "A" reaches the else branch and gives 1,
		// so "A" sorts first.
		if (!o1.getSpellInitial().equals("@")
				&& !o2.getSpellInitial().equals("#")) {
			if (!o1.getSpellInitial().equals("#")
					&& !o2.getSpellInitial().equals("@")) {
				return o1.getSpellInitial().compareTo(o2.getSpellInitial());
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

}
