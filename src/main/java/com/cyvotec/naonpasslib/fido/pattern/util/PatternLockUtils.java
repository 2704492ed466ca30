/*
 * Turns a drawn pattern into a string of dot indices (row times dots per row, plus column) so it
 * can be compared or stored as text.
 */
package com.cyvotec.naonpasslib.fido.pattern.util;

import com.cyvotec.naonpasslib.fido.pattern.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * 패턴을 점 번호(행 * 점 개수 + 열)의 문자열로 바꾼다. ex) 3x3 에서 "0125"
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            // Row 1, column 2 on a 3x3 grid gives 5. Indices are appended with no separator, so
            // from 10 upward an index takes two characters.
            sb.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return sb.toString();
    }
}
