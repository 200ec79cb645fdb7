// Host stand-in: rewrites variable references after a component is renamed.
package com.griffinopensystems.design.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableUtilities {
    public static String updateVariableComponentName(String ref, String oldName, String newName) {
        if (ref == null || oldName == null || newName == null) return ref;
        return ref.replaceAll("(?<![A-Za-z0-9_.])" + Pattern.quote(oldName) + "\\.",
                Matcher.quoteReplacement(newName + "."));
    }
}
