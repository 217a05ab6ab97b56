/*
 * Static text and crypto helpers for the app. They encrypt and decrypt byte arrays with DES in CBC
 * mode using the class's fixed key and IV. They split a passage into sentences at the first '.',
 * '?' or '!' each time, and split a bracketed choice such as "go <x|y> now" into its parts. A
 * chosen part can then be joined back with its surrounding words and underlined. chiaCau and
 * handleStringItem return their element counts through the shared static fields socau and slen, so
 * callers must read those fields right after each call, before the next call overwrites them.
 */
package vn.welvorio.lvtdtalkevc.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    private static final String KEY_STRING = "ASDFGHJK";
    private static final String IV_STRING = "lac-viet";

    /**
     * Count of filled entries in the array last returned by handleStringItem; it is reset at the
     * start of each call.
     */
    public static int slen = 0;
    /**
     * Count of sentences stored by the last chiaCau call; slots beyond it are null.
     */
    public static int socau = 0;

    public int len_a;
    public int len_b;
    public int position;

    /**
     * Giải mã dữ liệu
     *
     * @param input đầu vào là mảng byte cần giải mã
     * @return trả về mảng byte đầu ra là mảng byte đã giải mã
     */
    public static byte[] decrypt(byte[] input) {
        byte[] out = null;
        if (input != null) {
            try {
                Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_STRING.getBytes());
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
                out = cipher.doFinal(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Mã hóa dữ liệu
     *
     * @param input đầu vào là mảng byte cần mã hóa
     * @return trả về mảng byte đầu ra là mảng byte đã mã hóa
     */
    public static byte[] encrypt(byte[] input) {
        byte[] out = null;
        if (input != null) {
            try {
                Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_STRING.getBytes());
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
                out = cipher.doFinal(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Returns the smallest of the arguments that are not -1, or -1 when all three are -1. When all
     * three are found, c > b compares only the two later values and a is then taken against the
     * smaller one. Arguments below -1 match no case and give -2.
     */
    public static int findmin(int a, int b, int c) {
        int r = -2;
        if (a == -1 && b == -1 && c == -1) {
            r = -1;
        }
        if (a > -1 && b == -1 && c == -1) {
            r = a;
        }
        if (a == -1 && b > -1 && c == -1) {
            r = b;
        }
        if (a == -1 && b == -1 && c > -1) {
            r = c;
        }
        if (a == -1 && b > -1 && c > -1) {
            r = Math.min(b, c);
        }
        if (a > -1 && b == -1 && c > -1) {
            r = Math.min(a, c);
        }
        if (a > -1 && b > -1 && c == -1) {
            r = Math.min(b, a);
        }
        if (a > -1 && b > -1 && c > -1) {
            if (c > b) {
                r = Math.min(b, a);
            } else {
                r = Math.min(c, a);
            }
        }
        return r;
    }

    // tach chuoi thanh cac cau theo dau . ? !
    public static String[] chiaCau(String str) {
        socau = 0;
        int min = -1, dbPhay = 0, a = 0, b = 0, c = 0;
        String cautrongbaiviet[] = new String[str.length() + 1];

        // Stops once none of the three marks appears after the previous cut.
        while (a > -1 || b > -1 || c > -1) {

            a = str.indexOf(".", min + 1);
            b = str.indexOf("?", min + 1);
            c = str.indexOf("!", min + 1);

            dbPhay = min + 1;

            // Ham findmin
            min = Util.findmin(a, b, c);

            // A cut happens only for a positive index, so a mark at index 0 is not cut there and
            // stays in the leftover text.
            if (min > 0) {
                cautrongbaiviet[socau] = str.substring(dbPhay, min + 1);
                cautrongbaiviet[socau] = cautrongbaiviet[socau].trim() + " ";
                socau++;
                dbPhay = min + 1;
            }

        }
        // phan con lai sau dau cau cuoi cung
        if (str.substring(dbPhay).length() > 0) {
            cautrongbaiviet[socau] = str.substring(dbPhay);
            socau++;
        }

        return cautrongbaiviet;
    }

    /**
     * For "go <x|y> now" it returns {"go","x","y","now"} with slen 4: the words before, each
     * option, then the words after. Missing outer text leaves null at either end. Without both
     * brackets the word is returned alone, with slen 1.
     */
    public static String[] handleStringItem(String normalWord) {
        String befor = null;
        String after = null;
        slen = 0;
        String sdata[];
        int start = normalWord.indexOf("<");
        int end = normalWord.indexOf(">");

        int r = normalWord.indexOf("|");
        int i = 0;
        if (start > -1 && end > 0) {

            // Starts at one option and adds one for each '|' found.
            int dauga = 1;
            // dem so gach.
            while (r > 0) {
                dauga++;
                r = normalWord.indexOf("|", r + 1); // tu vi tri chua gach tiem gach tiep theo
            }
            String subitem[] = new String[dauga];

            if (start > 0) { // neu trc dau < co chu abc...
                befor = normalWord.substring(0, start).trim();
            }

            slen++;
            // neu ma sau dau > co chu abc...
            if (end < normalWord.length() - 1) {
                after = normalWord.substring(end + 1, normalWord.length()).trim();
            }
            slen++;
            r = normalWord.indexOf("|", 0);
            if (r > 0) {
                subitem[0] = normalWord.substring(start + 1, r);
                subitem[0] = subitem[0].trim();
                slen++;
                for (i = 1; i < dauga - 1; i++) {
                    int oldr = r;
                    r = normalWord.indexOf("|", r + 1);
                    subitem[i] = normalWord.substring(oldr + 1, r);
                    subitem[i] = subitem[i].trim();
                    slen++;
                }
                subitem[dauga - 1] = normalWord.substring(r + 1, end);
                subitem[dauga - 1] = subitem[dauga - 1].trim();
                slen++;
            } else {
                subitem[0] = normalWord.substring(start + 1, end);
                subitem[0] = subitem[0].trim();
                slen++;
            }

            sdata = new String[slen];
            sdata[0] = befor;
            sdata[slen - 1] = after;
            for (i = 1; i < slen - 1; i++) {
                sdata[i] = subitem[i - 1];
            }

        } else {
            sdata = new String[1];
            slen = 1;
            sdata[0] = normalWord;
        }
        return sdata;
    }

    /**
     * With {"go","x","y","now"}, length 4 and id 2, display becomes "go y now " and the span 3..4
     * underlines only "y". A null first word leaves start at 0.
     */
    public static SpannableString conString(String word[], int length, int id) {
        String display = new String();
        int start = 0, end = 0;
        if (word[0] != null) {
            display = display + word[0] + " ";
            start = display.length();
        }
        display = display + word[id] + " ";
        end = display.length();
        if (word[length - 1] != null) {
            display = display + word[length - 1] + " ";
        }
        SpannableString content = new SpannableString(display);
        // end - 1 leaves the trailing space after the chosen word without an underline.
        content.setSpan(new UnderlineSpan(), start, end - 1, 0);
        return content;
    }

    public static Animation GetFlashAnimation() {
        // create a new animation
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setInterpolator(new LinearInterpolator());

        return fadeIn;
    }
}
