/*
 * Turns user-entered phone numbers into a compact digit string. normalizeNumber walks the input
 * keeping decimal digits and a leading plus sign. As soon as it meets an ASCII letter, it passes
 * the whole input to toKeypadDigits, which swaps letters for their phone keypad digits using the
 * shared keypadMap table, and then normalizes that result instead.
 */
package software.pelterel.kindersicherung.phone;

import android.text.TextUtils;
import android.util.SparseIntArray;

public class PhoneNumbers
{
    /**
     * Keys and values are char codes held as ints; every ASCII letter of both cases is present, so
     * keypad conversion leaves no ASCII letter behind.
     */
    private static final android.util.SparseIntArray keypadMap = new SparseIntArray();

    static
    {
        keypadMap.put('a', '2');
        keypadMap.put('b', '2');
        keypadMap.put('c', '2');
        keypadMap.put('A', '2');
        keypadMap.put('B', '2');
        keypadMap.put('C', '2');

        keypadMap.put('d', '3');
        keypadMap.put('e', '3');
        keypadMap.put('f', '3');
        keypadMap.put('D', '3');
        keypadMap.put('E', '3');
        keypadMap.put('F', '3');

        keypadMap.put('g', '4');
        keypadMap.put('h', '4');
        keypadMap.put('i', '4');
        keypadMap.put('G', '4');
        keypadMap.put('H', '4');
        keypadMap.put('I', '4');

        keypadMap.put('j', '5');
        keypadMap.put('k', '5');
        keypadMap.put('l', '5');
        keypadMap.put('J', '5');
        keypadMap.put('K', '5');
        keypadMap.put('L', '5');

        keypadMap.put('m', '6');
        keypadMap.put('n', '6');
        keypadMap.put('o', '6');
        keypadMap.put('M', '6');
        keypadMap.put('N', '6');
        keypadMap.put('O', '6');

        keypadMap.put('p', '7');
        keypadMap.put('q', '7');
        keypadMap.put('r', '7');
        keypadMap.put('s', '7');
        keypadMap.put('P', '7');
        keypadMap.put('Q', '7');
        keypadMap.put('R', '7');
        keypadMap.put('S', '7');

        keypadMap.put('t', '8');
        keypadMap.put('u', '8');
        keypadMap.put('v', '8');
        keypadMap.put('T', '8');
        keypadMap.put('U', '8');
        keypadMap.put('V', '8');

        keypadMap.put('w', '9');
        keypadMap.put('x', '9');
        keypadMap.put('y', '9');
        keypadMap.put('z', '9');
        keypadMap.put('W', '9');
        keypadMap.put('X', '9');
        keypadMap.put('Y', '9');
        keypadMap.put('Z', '9');
    }

    public static String toKeypadDigits(String source)
    {
        if (source == null)
        {
            return source;
        }

        final int sourceLength = source.length();

        if (sourceLength == 0)
        {
            return source;
        }

        char[] output = source.toCharArray();

        for (int idx = 0; idx < sourceLength; idx++)
        {
            final char originalChar = output[idx];
            // Characters missing from the table come back unchanged through the default argument,
            // so digits and punctuation pass through; for example "1-800-FLOWERS" becomes
            // "1-800-3569377".
            final char outputChar = (char) keypadMap.get(originalChar, originalChar);

            if (outputChar != originalChar)
            {
                output[idx] = outputChar;
            }
        }

        return new String(output);
    }

    public static String normalizeNumber(String n)
    {
        // Null and empty input both yield an empty string rather than null.
        if (TextUtils.isEmpty(n))
        {
            return "";
        }

        int len = n.length();
        final StringBuilder ret = new StringBuilder();

        for (int i = 0; i < len; i++)
        {
            char c = n.charAt(i);
            // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
            int digit = Character.digit(c, 10);
            if (digit != -1)
            {
                ret.append(digit);
            }
            else if (ret.length() == 0 && c == '+')
            {
                // A plus sign is kept only while nothing has been appended yet, so "+49 30" gives
                // "+4930" while "49+30" gives "4930"; every other symbol is dropped.
                ret.append(c);
            }
            else if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'))
            {
                // The restart rescans the converted input from the beginning, and because keypad
                // conversion removes every ASCII letter the recursion goes at most one level deep;
                // "+1 (800) FLOWERS" yields "+18003569377". Non-ASCII letters are simply skipped.
                return normalizeNumber(toKeypadDigits(n));
            }
        }

        return ret.toString();
    }
}
