/*
 * Static helpers that turn one phone string into the form needed for display, dialling, messaging
 * or contact storage, by adding or stripping the digit groups "852", "001", "+", "*131*" and a
 * caller-given prefix. The display, dial, message and contact builders chain the small add and
 * remove helpers. They use isHongKongNum, which checks for a leading digit 2 to 9 followed by five
 * to eight digits, to decide when "852" is added or dropped. No state is shared between calls, but
 * the order of strip steps inside each builder decides which rule wins, so moving a step changes
 * results. Several helpers log a warning and return null unchanged when given null.
 */
package com.pelterel.aon.ui.comm;

import com.pelterel.aon.logic.common.SecondaryNumber;
import com.priretec.vakalibrary.LogManager;

public class PhoneNumUtil {

    /**
     * Keeps digits, and keeps a plus only when it is the very first character, because the
     * lookbehind drops any plus that has a character before it. For example "+852 1234-5678"
     * becomes "+85212345678" and "12+34" becomes "1234".
     */
    public static String trimNumberExceptPlus(String phone){
        return phone.replaceAll("[^+\\d]|(?<=.)\\+", "");
    }

    /**
     * Prepends "852" unless it is already there, so calling it twice never doubles the code:
     * "91234567" becomes "85291234567".
     */
    public static String add852(String phone){
        if (phone != null) {
            if (!phone.startsWith("852")) {
                phone = "852" + phone;
            }
        }else{
            LogManager.w("PhoneNumUtil", "add852, phoneNum is null");
        }
        return phone;
    }

    /**
     * Strips one leading "852"; a bare "852" becomes the empty string.
     */
    public static String remove852(String phone){
        if (phone != null) {
            if (phone.startsWith("852")) {
                phone = phone.substring(3);
            }
        }else{
            LogManager.w("PhoneNumUtil", "remove852, phoneNum is null");
        }
        return phone;
    }

    /**
     * The two cases are exclusive. A leading "001" loses only those three characters; otherwise
     * every "+" anywhere is deleted. So "001+1" becomes "+1" and keeps its plus.
     */
    public static String remove001orPlus(String phone){
        if (phone != null) {
            if (phone.startsWith("001"))
                phone = phone.substring(3);
            else if (phone.contains("+"))
                phone = phone.replace("+", "");
        }else{
            LogManager.w("PhoneNumUtil", "remove001orPlus, phoneNum is null");
        }
        return phone;
    }

    /**
     * Replaces every "+" with "001", so "+85291234567" becomes "00185291234567".
     */
    public static String replacePlus(String phone){
        if (phone != null) {
            if (phone.contains("+"))
                phone = phone.replace("+", "001");
        }else{
            LogManager.w("PhoneNumUtil", "remove001orPlus, phoneNum is null");
        }
        return phone;
    }

    /**
     * A "19071" or "19076" start loses five characters. Any other "190" start loses four,
     * including the digit after "190", so "19021234" becomes "1234". Null is returned without a
     * log.
     */
    public static  String removePrefix(String phone){
        if (phone != null) {

            if (phone.startsWith("19071") || phone.startsWith("19076")){
                phone = phone.substring(5);
            }
            else if (phone.startsWith("190")) {
                phone = phone.substring(4);
            }
        }
        return phone;
    }

    /**
     * Null is refused, and any number not starting "86" or "+86" is allowed. Within those, only an
     * exact "8612306", or a "869" or "86106" start of at most 20 characters, passes. The "+" forms
     * allow 21 characters, so the plus does not count against the limit.
     */
    public static boolean isAllowedEcSmsDa(String phone){
        if (phone == null)
            return false;
        if(phone.startsWith("86") || phone.startsWith("+86")){
            if (phone.equals("8612306") || phone.equals("+8612306")) {
                return true;
            }
            else if (phone.startsWith("869") && phone.length() <= 20)
                return true;
            else if (phone.startsWith("+869") && phone.length() <= 21)
                return true;
            else if (phone.startsWith("86106") && phone.length() <= 20)
                return true;
            else if (phone.startsWith("+86106") && phone.length() <= 21)
                return true;
            else
                return false;
        }
        return true;
    }

    /**
     * Rejects null, a bare "852" or "+852", and any "86" or "+86" start. It then strips a leading
     * "852" or "+852" and accepts only a remainder starting 2 to 9 with five to eight digits,
     * skipping non-digits such as spaces in the count. "85291234567" passes via "91234567"; "2123"
     * fails with only four digits.
     */
    public static boolean isHongKongNum(String phone){
        if (phone == null ||
                phone.equals("852") || phone.equals("+852") ||
                phone.startsWith("86") || phone.startsWith("+86"))
            return false;

        if (phone.startsWith("852"))
            phone = phone.substring(3);

        if (phone.startsWith("+852"))
            phone = phone.substring(4);

        if (phone.startsWith("2") ||
                phone.startsWith("3") ||
                phone.startsWith("4") ||
                phone.startsWith("5") ||
                phone.startsWith("6") ||
                phone.startsWith("7") ||
                phone.startsWith("8") ||
                phone.startsWith("9") ) {

            int count =0;

            for (int i=0; i<phone.length(); i++){
                if (Character.isDigit(phone.charAt(i)))
                    count ++;
            }

            if (count > 4 && count <= 8)
                return true;
        }

        return false;
    }

    public static String displayPhoneNumIgnorePrefix(SecondaryNumber secondaryNum, String phone){
        return displayPhoneNumIgnorePrefix(secondaryNum, phone, true, true);
    }

    /**
     * Same as the two-argument display form above, but it passes add852 as false. So
     * "+85291234567" shows as "+ 9123 4567" instead of "+ 852 9123 4567".
     */
    public static String displayAonNumIgnorePrefix(SecondaryNumber secondaryNum, String phone){
        return displayPhoneNumIgnorePrefix(secondaryNum, phone, true, false);
    }

    /**
     * Only numbers accepted by isHongKongNum are reformatted; others pass through, and null or
     * empty gives "". The local part gets a space after four digits, and any "852" or "+852" stays
     * in front with the plus spaced out. So "+85291234567" becomes "+ 852 9123 4567" and
     * "91234567" becomes "9123 4567".
     */
    public static String displayPhoneNumAddSpaceOnly(String tag, String phoneNum){
        String result = "";
        LogManager.d("format", "displayPhoneNumAddSpaceOnly:" + phoneNum);

        if (phoneNum == null || phoneNum.length() == 0)
            result = "";
        else if (isHongKongNum(phoneNum)){
            String pre = "852";
            if ( !(phoneNum.equals("852") || phoneNum.equals("+852"))){
                if (phoneNum.startsWith("852")) {
                    phoneNum = phoneNum.substring(3);
                }
                else if(phoneNum.startsWith("+852")){
                    pre = "+852";
                    phoneNum = phoneNum.substring(4);
                }
                else{
                    pre = "";
                }

                pre = pre.trim();

                if (pre.startsWith("+")){
                    pre = "+ " + pre.substring(1);
                }

                LogManager.d("format", "displayPhoneNumAddSpaceOnly pre:" + pre + ", phone:" + phoneNum);

                if (phoneNum.length() > 4) {
                    if (phoneNum.length() <= 8) {
                        phoneNum = phoneNum.substring(0, 4) + " " + phoneNum.substring(4);
                    }
                }

                result = pre + ((pre.length() == 0) ? "" : " ") + phoneNum;

                LogManager.d("format", "displayPhoneNumAddSpaceOnly result:" + result);
            } else
                result = phoneNum;
        }
        else{
            result = phoneNum;
        }

        return result;
    }

    /**
     * Returns "" for null. Steps in order: drop spaces, remember and cut a leading "+" and
     * "*131*", strip the caller prefix, turn remaining pluses into "001", and strip "001852" or
     * "852" from strings longer than 8. It then restores "*131*", spaces after four digits and
     * prepends "+ ", with "852 " added when add852 is set and "852" was cut. Example: "+852 9123
     * 4567" becomes "+ 852 9123 4567", while without the plus it becomes "9123 4567".
     */
    public static String displayPhoneNumIgnorePrefix(SecondaryNumber secondaryNum, String phone, boolean removePrefix, boolean add852){

        if(phone == null){
            return "";
        }

        boolean isAddPlus = false,isAddStar=false,isAdd852=false;

        String phoneToReturn = new String(phone).replaceAll(" ","");

        if(phoneToReturn.startsWith("+")){
            isAddPlus = true;
            phoneToReturn = phoneToReturn.substring(1);
        }

        if(phoneToReturn.startsWith("*131*")){
            isAddStar = true;
            phoneToReturn = phoneToReturn.substring(5);
        }

        if(secondaryNum != null) {
            if (secondaryNum.isEcNumber() && phoneToReturn.length() > 2) { // may be CN number or just prefix only, skip removePrefix if not start with 86
                // For an EC secondary number, a result starting "86" is returned at once, with the
                // plus and "*131*" already cut and no spacing; any other number keeps its prefix
                // digits.
                if (phoneToReturn.startsWith("86"))
                    return phoneToReturn;
                else
                    removePrefix = false;
            }

            // A "1906" number is also accepted for prefix "1902", and exactly four characters are
            // cut whatever the prefix length. The length check keeps a number that is only the
            // prefix.
            if (removePrefix &&
                    (phoneToReturn.startsWith(secondaryNum.getPrefix())|| (secondaryNum.getPrefix().equals("1902") && phoneToReturn.startsWith("1906") ))
                    && phoneToReturn.length() > 4) {
                phoneToReturn = phoneToReturn.substring(4);
            }
        }
        else{
            LogManager.w("PhoneNumUtil", "displayPhoneNumIgnorePrefix, SecondaryNumber is null");
            // Without a SecondaryNumber, any "190" start is treated as a four-character prefix.
            if (removePrefix && phoneToReturn.startsWith("190")) {
                phoneToReturn = phoneToReturn.substring(4);
            }
        }

        if(phoneToReturn.contains("+")){
            phoneToReturn = phoneToReturn.replace("+","001");
        }


        // Only strings longer than 8 lose "852", so "852138" reaches the special case below
        // intact. "00185291234567" becomes "91234567" with isAdd852 set.
        if (phoneToReturn.length() > 8) {
            if (phoneToReturn.startsWith("001852")) {
                phoneToReturn = remove852(remove001orPlus(phoneToReturn));
                isAdd852 = true;
            } else if (phoneToReturn.startsWith("852")) {
                phoneToReturn = remove852(phoneToReturn);
                isAdd852 = true;
            } else {
                phoneToReturn = remove852(phoneToReturn);
            }
        }

        // Returned without spacing: "+ 852 138" when a plus was cut, otherwise "138", and a cut
        // "*131*" is not restored.
        if(phoneToReturn.equals("852138")){
            return isAddPlus?"+ " + "852 138":"138";
        }

        if(isAddStar)
            phoneToReturn = "*131*" + phoneToReturn;

        // "*131*" was re-added just above, so starred numbers start with "*" and are never spaced.
        // Only results starting 2 to 9 with five to eight characters get the space.
        if ((phoneToReturn.startsWith("2") ||
                phoneToReturn.startsWith("3") ||
                phoneToReturn.startsWith("4") ||
                phoneToReturn.startsWith("5") ||
                phoneToReturn.startsWith("6") ||
                phoneToReturn.startsWith("7") ||
                phoneToReturn.startsWith("8") ||
                phoneToReturn.startsWith("9") ) && phoneToReturn.length() > 4) {
            if (phoneToReturn.length() > 4) {
                if (phoneToReturn.length() <= 8) {
                    phoneToReturn = phoneToReturn.substring(0, 4) + " " + phoneToReturn.substring(4);
                }
            }
        }

        if(isAddPlus){
            if(isAdd852 && add852)
                phoneToReturn = "852 " + phoneToReturn;
            phoneToReturn = "+ " + phoneToReturn;
        }

        return phoneToReturn;
    }

    /**
     * Builds the number to dial from name, which must be non-null. A "1906" start and a
     * "*131*...#" wrapper are removed and the number is classified and prefixed. It is then
     * wrapped for voice-coupon or "*131*" calls, stripped of prefix and "852" for messages, or
     * just prefixed otherwise. With isIgnorePrefix the prefix is "", so every prefix step does
     * nothing. Example with prefix "1906" as a voice coupon: "91234567" becomes "190685291234567",
     * then "*131*190685291234567%23", and the last block cuts "852" to give
     * "*131*190691234567%23".
     */
    public static String getPhoneForDial(String name, String prefix, boolean isVoiceCoupon, boolean isMessage, boolean isAddSpace, boolean isIgnorePrefix){

        String preToUse = prefix, phone = name;

        LogManager.i("getPhoneForDial", "number:" + phone);

        if (isIgnorePrefix){
            preToUse = "";
        }

        if (name.startsWith("1906")){
            phone = name.substring(4);
        }

        boolean is131 = phone.startsWith("*131*");
        if (is131){
            if (phone.length() > 5)
                phone = phone.substring(5);
            else
                phone = "";

            if (phone.endsWith("#"))
                phone = (phone.length() > 1) ? phone.substring(0, phone.length() - 1) : "";

        }

        phone =phone.trim();

        // The "1906" cut above saw only the outer name, so a wrapped number loses it here after
        // unwrapping.
        if(is131 && phone.startsWith("1906")){
            phone = phone.substring(4);
        }

        // A plus followed by the prefix keeps the plus and loses the prefix; with an empty prefix
        // this rebuilds the same string.
        if(phone.startsWith("+" + preToUse)){
            phone = "+" + phone.substring(preToUse.length()+1);
        }

        if(phone.startsWith(preToUse)){
            phone = phone.substring(preToUse.length());
        }

        if (!phone.startsWith("*131*") && (isHongKongNum(phone) || phone.startsWith("133") || phone.startsWith("1357") || phone.startsWith("+852") || phone.equals("138"))) {
            // Local numbers: remove001orPlus deletes every plus. "852" is then added unless the
            // number starts "133", "1357" or "852", and the prefix goes in front, so
            // "+85291234567" becomes prefix + "85291234567".
            if(phone.startsWith("+"))
                phone = remove001orPlus(phone);
            if(!(phone.startsWith("133") || phone.startsWith("1357") || phone.startsWith("852"))){
                phone = add852(phone);
            }
            phone = preToUse + phone;

        }
        else if(phone.startsWith("+") || phone.startsWith("001") || phone.startsWith("1638")){
            // Numbers starting "+", "001" or "1638" get their plus rewritten as "001" and the
            // prefix added; any other number is left for the mode step below.
            if(phone.startsWith("+"))
                phone = "001" + phone.substring(1);
            phone = preToUse + phone;
        }

        // Voice-coupon and "*131*" dials that are not messages become "*131*" + prefix + number +
        // "#". Every "#" is then written as its percent-encoded form "%23", and an existing "%23"
        // is not doubled.
        if ( !isMessage && (isVoiceCoupon || is131)){

            if (phone != null && phone.length() > 0){

                if ( !phone.startsWith(preToUse))
                    phone = preToUse + phone;

                if( !phone.startsWith("*131*"))
                    phone = "*131*" + phone;

                if ( !(phone.endsWith("#") || phone.endsWith("%23")))
                    phone += "#";
                phone = phone.replace("#", "%23");

            }

        }else if (isMessage){
            // Messages lose the prefix, then a leading "852" or "+852", but only when digits
            // follow, so a bare "852" stays.
            if(phone.startsWith(preToUse)){
                phone = phone.substring(preToUse.length());				}

            if(phone.startsWith("852") &&  phone.length() > 3) {
                phone = phone.substring(3);
            }

            if(phone.startsWith("+852") &&  phone.length() > 4) {
                phone = phone.substring(4);
            }
        }else{
            // Plain calls only need the prefix, added once.
            if (!phone.startsWith(preToUse))
                phone = preToUse + phone;
        }

        // Runs after the "%23" step, so sub still ends with "%23". Four characters are cut when
        // sub starts with the prefix, then a leading "852", and the prefix is put back, giving
        // "*131*" + prefix + local number.
        if(isVoiceCoupon && phone.startsWith("*131*")){
            String sub = phone.substring(5);
            boolean startWith1906 = false;
            if(preToUse.length() > 0 && sub.startsWith(preToUse)){
                sub = sub.substring(4);
                startWith1906 = true;
            }

            if(sub.startsWith("852"))
                sub = sub.substring(3);

            phone = "*131*" + (startWith1906 ? preToUse + sub : sub);
        }

        LogManager.i("getPhoneForDial", "final number:" + phone);

        return phone;

    }

    /**
     * phone must be non-null, and a "+190" start is returned unchanged. Otherwise removePrefix
     * runs, every "*131*" is removed, a leading "133" and then "1357" are cut, and "001" or the
     * pluses are removed. "852" is added for local numbers and all "*" are deleted, so
     * "190291234567" becomes "85291234567".
     */
    public static String getPhoneForMessage(String phone){
        LogManager.i("getPhoneForMessage", "number:" + phone);

        if (phone.startsWith("+190"))
            return phone;

        String removePrefixPhone = removePrefix(phone);

        if(removePrefixPhone.startsWith("*131*"))
            removePrefixPhone = removePrefixPhone.replace("*131*","");

        if(removePrefixPhone.startsWith("133"))
            removePrefixPhone = removePrefixPhone.substring(3);

        if(removePrefixPhone.startsWith("1357"))
            removePrefixPhone = removePrefixPhone.substring(4);

        removePrefixPhone = remove001orPlus(removePrefixPhone);
        String hkPhone = (isHongKongNum(removePrefixPhone) ? add852(removePrefixPhone) : removePrefixPhone).replace("*", "");

        LogManager.i("getPhoneForMessage", "final number:" + hkPhone);
        return hkPhone;

    }


    /**
     * Unlike getPhoneForDial, a number counts as local by length alone (at most 8 characters) or
     * by the "133", "1357", "+852", "001852" or "138" forms. Those get "852" and the prefix, "+",
     * "001" or "1638" numbers get "001" and the prefix, and everything else gets just the prefix.
     * "91234567" with prefix "1906" becomes "190685291234567".
     */
    public static String getPhoneToStoreAtContact(String name, String prefix){

        String phone = name;

        LogManager.i("getPhoneToStoreAtContact", "number:" + phone + ", prefix:" + prefix);

        if ( phone.startsWith(prefix))
            phone = phone.substring(prefix.length());

        // The "*131*" test comes first, so a short starred string is not taken as a local number.
        if (!phone.startsWith("*131*") && (phone.length() <= 8 || phone.startsWith("133") || phone.startsWith("1357") || phone.startsWith("+852") || phone.startsWith("001852") || phone.equals("138"))) {
            if(phone.startsWith("+") || phone.startsWith("001852"))
                phone = remove001orPlus(phone);
            if(!(phone.startsWith("133") || phone.startsWith("1357") || phone.startsWith("852"))){
                phone = add852(phone);
            }
            phone = prefix + phone;
        }
        else if(phone.startsWith("+") || phone.startsWith("001") || phone.startsWith("1638")){
            if(phone.startsWith("+"))
                phone = "001" + phone.substring(1);
            phone = prefix + phone;
        }
        else if (phone.startsWith("*131*")){
            // Recurses on the part after the wrapper, so "*131*91234567" with prefix "1906"
            // becomes "*131*190685291234567#". An "852138" at the end is shortened back to "138".
            phone = "*131*" + getPhoneToStoreAtContact(phone.substring(5), prefix);

            if ( !(phone.endsWith("#") || phone.endsWith("%23")))
                phone += "#";


            if (phone.endsWith("852138#") || phone.endsWith("852138%23"))
                phone = phone.replace("852138", "138");

        }
        else{
            phone = prefix + phone;
        }
        return phone;
    }


}
