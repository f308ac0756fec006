package com.calnobex.app.helper;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class GetURLString {

    private static ArrayList<String> tmpStringList = null;
    private static ArrayList<String> returnStringList = null;
    private static String findWord = "http://";

    /**
     * The same static list is cleared and returned on every call, so a later call empties a list
     * an earlier caller still holds. Null text throws.
     */
    public static ArrayList<String> getUrl(String parameterText) {

        if (tmpStringList == null) {
            tmpStringList = new ArrayList<String>();
        } else {
            tmpStringList.clear();
        }
        if (returnStringList == null) {
            returnStringList = new ArrayList<String>();
        } else {
            returnStringList.clear();
        }

        if (parameterText.contains(findWord)) {
            String tmp = null;
            int start = parameterText.indexOf(findWord);
            tmp = parameterText.substring(start, parameterText.length());
            StringTokenizer st = new StringTokenizer(tmp, " ");
            while (st.hasMoreElements()) {
                tmpStringList.add(st.nextToken());
            }

            if (tmpStringList.size() > 0) {
                for (int i = 0; i < tmpStringList.size(); i++) {
                    if (tmpStringList.get(i).contains(findWord)) {
                        returnStringList.add(tmpStringList.get(i).replace("\"",
                                ""));
                    }
                }
            }

        }
        return returnStringList;
    }

}
