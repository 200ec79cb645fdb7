// Host stand-in: the platform's text helpers, written from this project's call sites.
package com.griffinopensystems.utils.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TextUtils {
    public static String FormatDouble(double value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** "Name[a][b]" gives {"a", "b"}. */
    public static String[] GetArraySubscripts(String name) {
        List<String> subscripts = new ArrayList<>();
        int depth = 0, start = -1;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '[' && depth++ == 0) start = i + 1;
            else if (c == ']' && --depth == 0) subscripts.add(name.substring(start, i).trim());
        }
        return subscripts.toArray(new String[0]);
    }

    public static String[] tokenize(String s, char delim) {
        List<String> tokens = new ArrayList<>();
        int start = 0;
        for (int i = s.indexOf(delim); i >= 0; i = s.indexOf(delim, start)) {
            tokens.add(s.substring(start, i));
            start = i + 1;
        }
        tokens.add(s.substring(start));
        return tokens.toArray(new String[0]);
    }

    public static boolean deepEquals(Object[] a, Object[] b) {
        if (a == null || b == null) return a == b;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (!Objects.equals(a[i], b[i])) return false;
        }
        return true;
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String ToAlphaNumericAndUnderscore(String s) {
        return s == null ? null : s.replaceAll("[^A-Za-z0-9_]", "");
    }
}
