/*
 * Keeps an ordered list of distinct class names with a parallel list of shortened names, where
 * both lists share indices, so a match found among the short names gives the position of the full
 * name in toCsv and toArray. Lookups try an exact match on the short name first, then a looser
 * match that ignores everything up to the first dot.
 */
package com.selbero.azimov.agenda;

import android.text.TextUtils;

import java.util.ArrayList;

public class ClassNameSet {
    private ArrayList<String> fullNames = new ArrayList<>();
    private ArrayList<String> simpleNames = new ArrayList<>();

    public ClassNameSet(String... classNames) {
        for (String className : classNames) {
            add(className);
        }
    }

    private void addSimpleName(final String className) {
        // Keep only the part after the last space
        int lastSpaceIdx = className.lastIndexOf(" ");
        simpleNames.add(lastSpaceIdx >= 0 ? className.substring(lastSpaceIdx + 1) : className);
    }

    private String stripPackage(String className) {
        int idx = className.indexOf('.');
        if (idx < 0) {
            return className;
        }
        return className.substring(idx + 1);
    }

    public void add(final String className) {
        // Duplicates are skipped here, which keeps the two lists the same length and aligned index
        // by index.
        if (!fullNames.contains(className)) {
            fullNames.add(className);
            addSimpleName(className);
        }
    }

    public String toCsv() {
        return TextUtils.join(",", fullNames);
    }

    public String[] toArray() {
        return fullNames.toArray(new String[fullNames.size()]);
    }

    public int indexOfName(String className) {
        // First pass: exact match
        for (int i = 0; i < simpleNames.size(); i++) {
            if (simpleNames.get(i).equals(className)) {
                return i;
            }
        }

        // Second pass: match with everything up to the first dot removed
        for (int i = 0; i < simpleNames.size(); i++) {
            if (stripPackage(simpleNames.get(i)).equals(stripPackage(className))) {
                return i;
            }
        }

        return -1;
    }
}
