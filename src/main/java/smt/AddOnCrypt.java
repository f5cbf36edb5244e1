/*
 * Reversibly encodes a string by XORing each character with a 32-byte key and writing the results
 * as hex. encrypt walks the input from last character to first, starting at a random key position
 * and cycling through the key. It then appends that start position, XORed with key element 17, as
 * two hex digits. decrypt reads the suffix back, replays the same key sequence over the hex pairs,
 * and reverses the result. Both methods refill the shared static mask first, so they must load
 * identical bytes for a round trip to work.
 */
package smt;

import java.util.Random;

public class AddOnCrypt {

    /**
     * Its length of 32 sets both the cycle length of the key walk and the range of the start
     * index.
     */
    private static byte mask[] = new byte[32];

    public static void main(String[] args) {
        // Expects the mode letter E or D in args[0] and the text in args[1]; with fewer than two
        // arguments this throws ArrayIndexOutOfBoundsException, and any other mode prints only the
        // input.
        String input = args[1];
        String method = args[0];
        String value;
        System.out.println("input : " + input);

        if (method.equalsIgnoreCase("E")) {
            value = AddOnCrypt.encrypt(input);
            System.out.println("encrypted : " + value);
        } else if (method.equalsIgnoreCase("D")) {
            value = AddOnCrypt.decrypt(input);
            System.out.println("decrypted : " + value);
        }
        System.exit(0);
    }

    public static String encrypt(String input) {
        int result;

        // key bytes (placeholders)
        AddOnCrypt.mask[0] = 0;
        AddOnCrypt.mask[1] = 0;
        AddOnCrypt.mask[2] = 0;
        AddOnCrypt.mask[3] = 0;
        AddOnCrypt.mask[4] = 0;
        AddOnCrypt.mask[5] = 0;
        AddOnCrypt.mask[6] = 0;
        AddOnCrypt.mask[7] = 0;
        AddOnCrypt.mask[8] = 0;
        AddOnCrypt.mask[9] = 0;
        AddOnCrypt.mask[10] = 0;
        AddOnCrypt.mask[11] = 0;
        AddOnCrypt.mask[12] = 0;
        AddOnCrypt.mask[13] = 0;
        AddOnCrypt.mask[14] = 0;
        AddOnCrypt.mask[15] = 0;
        AddOnCrypt.mask[16] = 0;
        AddOnCrypt.mask[17] = 0;
        AddOnCrypt.mask[18] = 0;
        AddOnCrypt.mask[19] = 0;
        AddOnCrypt.mask[20] = 0;
        AddOnCrypt.mask[21] = 0;
        AddOnCrypt.mask[22] = 0;
        AddOnCrypt.mask[23] = 0;
        AddOnCrypt.mask[24] = 0;
        AddOnCrypt.mask[25] = 0;
        AddOnCrypt.mask[26] = 0;
        AddOnCrypt.mask[27] = 0;
        AddOnCrypt.mask[28] = 0;
        AddOnCrypt.mask[29] = 0;
        AddOnCrypt.mask[30] = 0;
        AddOnCrypt.mask[31] = 0;

        int length = input.length();
        char data[] = new char[length];
        input.getChars(0, input.length(), data, 0);
        Random r = new Random(System.currentTimeMillis());
        // nextInt(31) yields 0 to 30, so a walk never starts at index 31.
        int sel = r.nextInt(AddOnCrypt.mask.length - 1);

        int icon = sel ^ AddOnCrypt.mask[17]; // start index, masked with element 17, appended as the last two hex digits
        // Pads a single hex digit, so a value of 5 becomes "05" and decrypt can take a fixed
        // two-character suffix.
        String icons = icon < 0x10 ? "0" : "";

        String iconFlag = icons.concat(Integer.toHexString(icon));
        StringBuffer output = new StringBuffer();
        StringBuffer temp;
        // The first key byte used applies to the final character, which is why decrypt reverses
        // its output.
        for (int i1 = length - 1; i1 >= 0; i1--) {
            result = data[i1] ^ AddOnCrypt.mask[sel];
            temp = new StringBuffer();
            // Pads results below 16, so 0x09 is written as "09"; decrypt's fixed two-digit pairing
            // requires every result to be at most 0xFF.
            if (result < 0x10) temp.append(0);
            output.append(temp.append(Integer.toHexString(result)));

            // Wraps the key index from 31 back to 0, so a start of 30 uses bytes 30, 31, 0, 1 and
            // so on.
            if (sel < (AddOnCrypt.mask.length - 1)) {
                sel++;
            } else sel = 0;
        }
        return output.append(iconFlag).toString();
    }

    public static String decrypt(String input) {
        // key bytes (placeholders)
        AddOnCrypt.mask[0] = 0;
        AddOnCrypt.mask[1] = 0;
        AddOnCrypt.mask[2] = 0;
        AddOnCrypt.mask[3] = 0;
        AddOnCrypt.mask[4] = 0;
        AddOnCrypt.mask[5] = 0;
        AddOnCrypt.mask[6] = 0;
        AddOnCrypt.mask[7] = 0;
        AddOnCrypt.mask[8] = 0;
        AddOnCrypt.mask[9] = 0;
        AddOnCrypt.mask[10] = 0;
        AddOnCrypt.mask[11] = 0;
        AddOnCrypt.mask[12] = 0;
        AddOnCrypt.mask[13] = 0;
        AddOnCrypt.mask[14] = 0;
        AddOnCrypt.mask[15] = 0;
        AddOnCrypt.mask[16] = 0;
        AddOnCrypt.mask[17] = 0;
        AddOnCrypt.mask[18] = 0;
        AddOnCrypt.mask[19] = 0;
        AddOnCrypt.mask[20] = 0;
        AddOnCrypt.mask[21] = 0;
        AddOnCrypt.mask[22] = 0;
        AddOnCrypt.mask[23] = 0;
        AddOnCrypt.mask[24] = 0;
        AddOnCrypt.mask[25] = 0;
        AddOnCrypt.mask[26] = 0;
        AddOnCrypt.mask[27] = 0;
        AddOnCrypt.mask[28] = 0;
        AddOnCrypt.mask[29] = 0;
        AddOnCrypt.mask[30] = 0;
        AddOnCrypt.mask[31] = 0;

        int result;

        // The last two characters hold the masked start index; input shorter than two characters
        // throws here.
        String iconFlag = input.substring(input.length() - 2);
        byte img = AddOnCrypt.mask[17]; // unmask the start index from the last two hex digits
        int i = Integer.parseInt(iconFlag, 16) ^ img;

        // The remaining hex body must have even length, two digits per encoded character.
        int length = input.length() - 2;
        char data[] = new char[length];
        input.getChars(0, input.length() - 2, data, 0);

        StringBuffer output = new StringBuffer();
        // Pairs are read front to back, which visits characters in reverse original order, so the
        // key sequence from i matches encrypt's.
        for (int i1 = 0; i1 < length; i1 += 2) {
            result = Integer.parseInt(new StringBuffer().append(data[i1]).append(data[i1 + 1]).toString(), 16);
            result ^= AddOnCrypt.mask[i];
            output.append((char) result);
            if (i < (AddOnCrypt.mask.length - 1))
                i++;
            else
                i = 0;
        }
        // Reversing restores the original character order.
        return output.reverse().toString();
    }
}
