package com.sybera.acm;

public class StringUtils {

    // Replaces accented letters with their plain form and strips all spaces
    public static String removeAcent(String str){

        for (int i = 0; i < 34; i++) {
            String a = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
            char ci = a.charAt(i);
            char ci2 = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC".charAt(i);
            str = str.replace(ci, ci2).replace(" ", "");
        }
        return str;
    }
}
