/*
 * Orders city list entries by their sort letters: an entry whose letters are # comes before all
 * others, one whose letters are @ comes after all others, equal letters tie, and every remaining
 * pair compares as plain strings.
 */
package com.talveto.penzai.tools;

import com.talveto.penzai.bean.AZItemEntity;
import com.talveto.penzai.bean.CityBean;

import java.util.Comparator;

public class LettersComparator implements Comparator<AZItemEntity<CityBean.CitysEntity>> {

    @Override
    public int compare(AZItemEntity<CityBean.CitysEntity> entity, AZItemEntity<CityBean.CitysEntity> t1) {
        if (entity.getSortLetters().equals(t1.getSortLetters())) {
            return 0;
        } else if (entity.getSortLetters().equals("@")
                || t1.getSortLetters().equals("#")) {
            return 1;
        } else if (entity.getSortLetters().equals("#")
                || t1.getSortLetters().equals("@")) {
            return -1;
        } else {
            return entity.getSortLetters().compareTo(t1.getSortLetters());
        }
    }
}
