/*
 * Builds random strings of the given length from the 62 ASCII letters and digits.
 */
package com.baidu.ocrcollection.lib.utils;

import java.util.Random;

public class StringUtil {

    public static String getRandomString(int length){
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            // Index 0..61 covers every alphabet character.
            int number=random.nextInt(62);
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(number));
        }
        return sb.toString();
    }
}
