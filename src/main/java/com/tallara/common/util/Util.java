/*
 * Static string, money, JSON, view and intent helpers, plus the shared login-timeout logic. Most
 * string helpers build on isEmpty and trimAll, so null or blank input usually yields an empty
 * string, false or a default instead of an exception. The timeout helpers share mutable state in
 * Parameters: activityOnstop records whether the app left the foreground and when, and
 * foregroundTimeOut later compares that time with Parameters.timeout. logout resets the user,
 * session and tracked activities before starting a "Restart" intent. Several formatters assume a
 * minimum input length and throw on shorter input, as noted at each method.
 */
package com.tallara.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Button;

import com.tallara.common.Parameters;
import com.tallara.common.manager.FrameworkManager;
import com.tallara.model.UserInfo;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBAppUtil;
import com.lanvelix.cbframework.common.util.CBVersionCodeUtil;
import com.lanvelix.cbframework.security.CBSessionManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the class keeps no fields of its own; the timeout and logout helpers
 * read and write the shared state held in Parameters.
 */
public class Util {

    public static boolean isEmpty(String str) {
        // Only null or zero length counts as empty; a string of spaces is not empty, which is why
        // several callers pass the value through trimAll first.
        return (str == null || str.length() <= 0);
    }

    /**
     * 判断数组对象是否有空对象
     *
     * @param strs
     * @return
     */
    public static boolean isEmpty(String... strs) {

        // Returns true as soon as any element is null or empty; with no arguments the loop never
        // runs and the result is false.
        for (String str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }

        return false;
    }

    public static String trim(String str) {
        // Null or empty becomes the empty string, so callers can chain string calls without a null
        // check.
        return isEmpty(str) ? "" : str.trim();
    }

    public static String trim(String str, String defaultVal) {
        return isEmpty(str) ? defaultVal : str.trim();
    }

    public static String trim(Object str) {
        // The argument is cast, so it must be null or a String; any other type raises
        // ClassCastException.
        return str == null ? "" : trim((String) str);
    }

    public static String trimAll(String str) {
        // Removes every ASCII space, including inner ones, so "1234 5678 9012" becomes
        // "123456789012"; tabs and other whitespace stay.
        return isEmpty(str) ? "" : str.replaceAll(" ", "");
    }

    /**
     * 生成一个随机数
     *
     * @return
     */
    public static String random(int length) {
        // Appends length decimal digits from a fresh Random, so the result may start with zero,
        // e.g. "0371" for length 4; zero or negative length gives an empty string.
        StringBuffer val = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            val.append(random.nextInt(10));
        }
        return val.toString();
    }

    /**
     * 验证是否全为数字
     */
    public static boolean isNumber(String str) {
        // The flag starts false, so null or empty input is rejected; the first non-digit resets it
        // and stops the scan. Character.isDigit also accepts non-ASCII Unicode digits.
        boolean isnumber = false;
        if (!isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (Character.isDigit(str.charAt(i))) {
                    isnumber = true;
                } else {
                    isnumber = false;
                    break;
                }
            }
        }

        return isnumber;
    }

    /**
     * 校验银行卡卡号
     *
     * @param cardNumber
     * @return
     */
    public static boolean checkCardNumber(String cardNumber) {
        // Only the length is checked: any 13 to 19 characters pass, letters included.
        if (cardNumber == null || cardNumber.length() == 0) {
            return false;
        }
        if (cardNumber.length() >= 13 && cardNumber.length() <= 19) {
            return true;
        }
        return false;
    }

    /**
     * 银行卡每4位加个空格
     *
     * @param cardNo
     * @return
     */
    public static String formatCardNo(String cardNo) {

        String ret = "";

        // Spaces are removed before grouping, so already formatted input is regrouped rather than
        // spaced twice.
        String s = trimAll(cardNo);

        if (isEmpty(s)) {
            return ret;
        }

        if (s.length() > 19) {// 超过19位取前19位
            s = s.substring(0, 19);
        }

        char[] cs = s.toCharArray();

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < cs.length; i++) {
            // A space goes before each index that is a nonzero multiple of four, so
            // "1234567812345678901" becomes "1234 5678 1234 5678 901".
            if (i != 0 && i % 4 == 0) {
                builder.append(" ");
            }
            builder.append(cs[i]);
        }

        ret = builder.toString();

        return ret;
    }

    /**
     * 银行卡显示 前4位,后4位 ,空隔4位,共11位
     *
     * @param cardNo
     * @return
     */
    public static String hideCardNoFromat(String cardNo) {

        String ret = "";

        String s = trimAll(cardNo);
        // 银行卡位数不对
        if (!checkCardNumber(s))
            return ret;

        // The masking indices count the spaces added by formatCardNo: positions 10 to 12, which
        // begin the third group, are replaced by four asterisks, so the string grows by one
        // character.
        StringBuilder builder = new StringBuilder(formatCardNo(s));

        builder.replace(10, 13, "****");

        ret = builder.toString();

        return ret;
    }

    /**
     * 屏蔽隐私字段
     *
     * @param lgntype
     * @param name
     * @return
     */
    public static String shelterUserName(String lgntype, String name) {
        // Each known login type code routes the value to its own masking helper, and the last two
        // results go through trimAll; any other code, including null, returns the name unchanged.
        if ("11".equals(lgntype)) { //手机号
            name = Util.hideMobile(name);
        } else if ("03".equals(lgntype)) { // 身份证
            name = Util.trimAll(Util.hideIdentityCard(name));
        } else if ("04".equals(lgntype)) {//卡号
            name = Util.trimAll(Util.hideCardNoNoFromat(name));
        }

        return name;
    }

    /**
     * 隐藏证件号码中间位置字符
     *
     * @param cardNo
     * @return
     */
    public static String hideIdentityCard(String cardNo) {

        String ret = "";

        // Null or empty gives an empty string; otherwise, after spaces are removed, at least four
        // characters are needed or substring throws.
        if (isEmpty(cardNo)) {
            return ret;
        }

        String s = trimAll(cardNo);

        StringBuilder builder = new StringBuilder(s.substring(0, 4));

        // One asterisk per hidden character keeps the length, so an 18-character value shows its
        // first four, ten asterisks and its last four; exactly eight characters come back
        // unmasked.
        for (int i = 4; i < s.length() - 4; i++) {
            builder.append("*");
        }

        builder.append(s.substring(s.length() - 4));

        ret = builder.toString();

        return ret;
    }

    /**
     * 银行卡显示 前4位,*4位,后4位,共，个*
     *
     * @param cardNo
     * @return
     */
    public static String hideCardNoNoFromat(String cardNo) {

        String ret = "";

        String s = trimAll(cardNo);

        // 银行卡位数不对
        if (!checkCardNumber(s))
            return ret;

        StringBuilder builder = new StringBuilder(s);

        // Masks the four characters before the last four, so "1234567812345678" becomes
        // "12345678****5678"; checkCardNumber has already ensured at least 13 characters.
        builder.replace(s.length() - 8, s.length() - 4, "****");

        ret = builder.toString();

        return ret;
    }

    /**
     * 隐藏手机经中间4位
     *
     * @param mobile
     * @return
     */
    public static String hideMobile(String mobile) {

        String ret = "";

        String s = trimAll(mobile);

        // Only a value that passes isMobile is masked; anything else gives an empty string, not
        // the input.
        if (!isMobile(s)) {
            return ret;
        }

        StringBuilder builder = new StringBuilder(s);

        // Characters 3 to 6 become asterisks, e.g. "13812345678" becomes "138****5678".
        builder.replace(3, 7, "****");

        ret = builder.toString();

        return ret;
    }

    /**
     * 手机号码按3、4、4位加空格
     *
     * @param phone
     * @return
     */
    public static String formatPhoneNo(String phone) {

        String ret = "";

        String s = trimAll(phone);

        if (isEmpty(s)) {
            return ret;
        }

        if (s.length() > 11) {// 超过11位取前11位
            s = s.substring(0, 11);
        }

        char[] cs = s.toCharArray();

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < cs.length; i++) {
            // Spaces go before indices 3 and 7 for a 3-4-4 split, so "13812345678" becomes "138
            // 1234 5678"; there is no isMobile check, and shorter input is split only as far as it
            // reaches, e.g. "13812" gives "138 12".
            if (i == 3 || i == 7) {
                builder.append(" ");
            }
            builder.append(cs[i]);
        }

        ret = builder.toString();

        return ret;
    }

    public static String formatAmount(String amount) {

        String ret = "";

        // Empty input and any value equal to zero both give "0.00"; non-numeric text makes
        // Double.parseDouble throw NumberFormatException.
        if (isEmpty(amount)) {
            ret = "0.00";

        } else {
            double money = Double.parseDouble(amount);

            if (money == 0) {
                ret = "0.00";
            } else {
                // Groups thousands and always shows two decimals, e.g. "1234567.5" becomes
                // "1,234,567.50"; DecimalFormat rounds half-even, so "0.125" gives "0.12", and
                // separators follow the default locale.
                NumberFormat nf = new DecimalFormat("###,###,##0.00");
                ret = nf.format(money);
            }
        }
        return ret;
    }


    public static String formatMoney(String amount) {

        String ret = "";

        // Unlike formatAmount, empty input gives an empty string rather than "0.00".
        if (isEmpty(amount)) {
            ret = "";

        } else {
            double money = Double.parseDouble(amount);

            if (money == 0) {
                ret = "0.00";
            } else {
                // No grouping, two fixed decimals, e.g. "1234.5" becomes "1234.50".
                NumberFormat nf = new DecimalFormat("###0.00");
                ret = nf.format(money);
            }
        }
        return ret;
    }

    public static String formatAmount2(String amount, String defaultval) {
        // Cuts at the first dot without rounding, so "12.99" becomes "12"; null or empty returns
        // defaultval.
        String ret = defaultval;

        if (!isEmpty(amount)) {
            if (amount.indexOf(".") != -1) {
                ret = amount.substring(0, amount.indexOf("."));
            } else {
                ret = amount;
            }
        }
        return ret;
    }

    /**
     * 元转成分
     *
     * @param s
     * @return
     */
    public static String YuanToCent(String s) {
        String ret = "";

        // Works on the text, never on a floating-point value, so no binary rounding enters the
        // cent amount.
        s = Util.trim(s);
        int iPos = s.indexOf(".");
        String sInt, sDec;
        // 无小数点符号
        if (iPos == -1) {
            // No dot means a whole amount, so two zeros are appended: "12" becomes "1200".
            ret = s + "00";
        } else {
            sInt = s.substring(0, iPos);// 整型
            // A leading dot such as ".5" leaves an empty integer part, which is treated as zero.
            if (sInt.length() <= 0) {
                sInt = "0";
            }
            // 小数
            sDec = s.substring(iPos + 1, s.length());// 小数
            // The fraction is padded or cut to exactly two digits without rounding: "12.5" gives
            // "1250" and "12.345" gives "1234".
            if (sDec.length() <= 0) {
                sDec = "00";
            }
            if (sDec.length() == 1) {
                sDec = sDec + "0";
            }
            if (sDec.length() > 2) {
                sDec = sDec.substring(0, 2);
            }
            // A zero integer part is dropped and only the cent digits remain, so "0.05" gives "05"
            // and ".5" gives "50"; an integer part that is not a valid int makes parseInt throw.
            if (Integer.parseInt(sInt) > 0) {
                ret = sInt + sDec;
            } else {
                ret = sDec;
            }
        }
        return ret;
    }

    /**
     * 判断是否是手机号
     *
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {
        boolean isvalid = false;
        if (!isEmpty(str)) {
            // The length test and the pattern together require exactly eleven ASCII digits
            // beginning with 1.
            if (str.length() == 11) {
                String regEx = "1[0-9]{10}";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                if (m.matches()) {
                    isvalid = true;
                }
            }
        }
        return isvalid;
    }

    public static String isUrl(String str) {
        String ret = "";
        if (isEmpty(str)) {
            return ret;
        }

        if (str.indexOf("http://") != -1) {
            return str.substring(str.indexOf("http://"));
        } else if (str.indexOf("https://") != -1) {
            return str.substring(str.indexOf("https://"));
        } else if (str.indexOf("www.") != -1) {
            return "http://" + str.substring(str.indexOf("www."));
        }
        return ret;
    }

    /**
     * 判断邮箱
     *
     * @param str
     * @return
     */
    public static boolean isEmail(String str) {
        boolean isvalid = false;
        if (!isEmpty(str)) {
            String regEx = "\\w+([-+._]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            if (m.matches()) {
                isvalid = true;
            }
        }
        return isvalid;
    }

    public static boolean isAmount(String str) {
        // Uses the decimal form, so up to two fractional digits are accepted.
        return Util.isAmount(str, false);
    }

    /**
     * 验证金额格式是否正确
     *
     * @param str
     * @return
     */
    public static boolean isAmount(String str, boolean isInteger) {
        boolean isValid = false;
        if (!Util.isEmpty(str)) {
            // The decimal form needs digits with an optional dot and one or two digits: "10",
            // "10.5" and "10.25" pass, while "10.", ".5", "-1" and "10.255" fail. The integer form
            // accepts digits only.
            String regex = "^[0-9]+(\\.[0-9]{1,2})?$";
            if (isInteger) {
                regex = "^[0-9]*$";
            }
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(str);
            if (m.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values: 10.3 dp at density 2.0 gives 20.6
        // + 0.5 = 21.1, which truncates to 21.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue, Context context) {
        // Same rounding as dip2px, but with scaledDensity, which follows the user's font size
        // setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    public static String getjsonObj(JSONObject jsonobj, String param) {

        // A null object, empty key, missing key or JSONException all end in an empty string, so
        // callers get no exception from here.
        if (jsonobj == null || isEmpty(param)) {
            return "";
        }

        try {
            if (jsonobj.has(param)) {
                return jsonobj.getString(param);
            } else {
                return "";
            }
        } catch (JSONException e) {
            return "";
        }

    }

    public static String getjsonObj(JSONObject jsonobj, String param, String defaultVal) {

        // Same lookup as the two-argument form, but every fallback returns defaultVal.
        if (jsonobj == null || isEmpty(param)) {
            return defaultVal;
        }

        try {
            if (jsonobj.has(param)) {
                return jsonobj.getString(param);
            } else {
                return defaultVal;
            }
        } catch (JSONException e) {
            return defaultVal;
        }

    }

    /**
     * 验证验证码格式是否正确
     *
     * @param vercode 验证码
     */
    public static boolean checkVerCode(String vercode) {
        // Only the length is checked: any six characters pass, digits or not.
        if (!TextUtils.isEmpty(vercode) && vercode.length() == 6) {
            return true;
        }
        return false;
    }

    /**
     * 验证验证码格式是否正确
     *
     * @param smscode 验证码
     */
    public static boolean checkSMSCodeValid(String smscode) {
        boolean isvalid = false;
        if (!TextUtils.isEmpty(smscode)) {
            // Because the pattern is anchored at both ends, find() only succeeds when every
            // character is a digit; any length passes, e.g. both "1234" and "12345678".
            String number = "^[0-9]*$";
            Pattern pattern = Pattern.compile(number);
            Matcher matcher = pattern.matcher(smscode);
            if (matcher.find()) {
                isvalid = true;
            }
        }

        return isvalid;
    }


    public static void clearActivityContainer(ArrayList<Activity> container) {
        // Finishes each non-null activity, then empties the list so a later call does not finish
        // them again; a null or empty list is left alone.
        if (container != null && container.size() > 0) {
            for (Activity act : container) {
                if (act != null) {
                    act.finish();
                }
            }

            container.clear();
        }
    }

    /**
     * 获取全局输入统计类
     *
     * @return
     */
    public static InputStatistician getInputStatistician() {
        // The cast throws ClassCastException if the framework's keyboard returns another type.
        return (InputStatistician ) CBFramework.getSecurityKeyboard().getInputStatistician();
    }

	/* 判断是否为登陆名 */

    /**
     * 手机号，邮箱，昵称
     *
     * @param name
     * @return
     */
    public static boolean isLoginName(String name) {

        boolean is = false;

        if (TextUtils.isEmpty(name)) {
            return is;
        }

        // Accepts a name that fits any one form; isNickName accepts most non-numeric strings that
        // avoid its special substrings.
        return isEmail(name) || isMobile(name) || isNickName(name);

    }

    public static boolean nickNameHasSpecialChar(String str) {
        // Starts true, so null or empty input counts as containing a special character; otherwise
        // the result is true only if one of the nine substrings occurs, e.g. "a&b" gives true and
        // "ab" false.
        boolean flag = true;
        if (!isEmpty(str)) {
            String[] special_char = {"@", "(CM)", "<", ">", "%", "'", "&", "#",
                    ";"};

            for (String sc : special_char) {
                if (str.indexOf(sc) != -1) {
                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
        }

        return flag;
    }


    /**
     * 昵称中不能包含：@、(CM)、<、>、%、'、&、#、；和纯数字 判断是否为昵称
     *
     * @param str
     * @return
     */
    public static boolean isNickName(String str) {
        // An all-digit string is never a nickname; otherwise the result is true only when none of
        // the nine substrings occurs, so "ab12" passes while "12345" and "a<b" fail.
        boolean flag = false;
        if (!isNumber(str)) {
            String[] special_char = {"@", "(CM)", "<", ">", "%", "'", "&", "#",
                    ";"};

            for (String sc : special_char) {
                if (str.indexOf(sc) != -1) {
                    flag = false;
                    break;
                } else {
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * 获取BigDecimal对象
     *
     * @param msg
     * @return
     */
    public static BigDecimal getBigDecimal(String msg) {
        // Empty maps to zero; other text goes to the BigDecimal constructor, which throws
        // NumberFormatException on text such as "1,000".
        return TextUtils.isEmpty(msg) ? BigDecimal.ZERO : new BigDecimal(msg);
    }

    /**
     * 根据竖线分出卡号 1234|J
     *
     * @return
     */
    public static String getCardNo(String cardno) {
        // Text before the first bar, so "1234|J" gives "1234"; without a bar the whole string
        // comes back.
        if (isEmpty(cardno)) {
            return "";
        }

        String ret = cardno;

        if (cardno.indexOf("|") != -1) {
            ret = cardno.substring(0, cardno.indexOf("|"));
        }
        return ret;
    }

    /**
     * 根据竖线分出标签 1234|J
     *
     * @return
     */
    public static String getCardNoTag(String cardno) {
        if (isEmpty(cardno)) {
            return "";
        }
        // Text after the first bar, so "1234|J" gives "J"; without a bar the result is empty,
        // unlike getCardTypeName.
        return cardno.indexOf("|") == -1 ? "" : cardno.substring(cardno.indexOf("|") + 1);
    }

    /**
     * 根据竖线分出卡类型 01|J
     *
     * @return
     */
    public static String getCardType(String cardtype) {
        if (isEmpty(cardtype)) {
            return "";
        }

        String ret = cardtype;

        // Same split as getCardNo: "01|J" gives "01", and input without a bar is returned as is.
        if (cardtype.indexOf("|") != -1) {
            ret = cardtype.substring(0, cardtype.indexOf("|"));
        }
        return ret;
    }

    /**
     * 根据竖线分出卡名称 01|J
     *
     * @return
     */
    public static String getCardTypeName(String cardtype) {
        if (isEmpty(cardtype)) {
            return "";
        }

        String ret = cardtype;

        // Without a bar the whole input is returned, so a plain value serves as both type and
        // name.
        if (cardtype.indexOf("|") != -1) {
            ret = cardtype.substring(cardtype.indexOf("|") + 1);
        }
        return ret;
    }

    /**
     * 根据trdsysid获取type
     *
     * @param trdsysid 交易系统id
     */
    public static String getTrdSysidType(String trdsysid) {
        String DESCHANL = "";
        // Only the two listed ids map to a letter; any other value, including null, gives an empty
        // string.
        if ("9999".equals(trdsysid)) {
            DESCHANL = "N";
        } else if ("9998".equals(trdsysid)) {
            DESCHANL = "M";
        }
        return DESCHANL;
    }


    /**
     * 从后台返回，应用是否需要回到登录
     *
     * @return
     */
    public static boolean foregroundTimeOut() {
        boolean isback = false;
        // Uses the state written by activityOnstop: if the app was marked as not in front and an
        // exit time was recorded, the elapsed time is checked against the timeout. Every branch
        // sets appOnForeground back to true, so a second call with no activityOnstop in between
        // returns false; appExitTime is not changed here.
        if (!Parameters.appOnForeground) {
            //如果在后台，判断时间是否超过时间
            if (Parameters.appExitTime != 0) {
                isback = existTimeOut(Parameters.appExitTime);
                Parameters.appOnForeground = true;
            } else {
                Parameters.appOnForeground = true;
            }
        } else {
            Parameters.appOnForeground = true;
        }

        return isback;
    }

    /**
     * 重新登录
     */

    public static void logout(Context context) {

        //判断用户是否登录
        if (FrameworkManager.userIsLogin()) {
            // The framework session is ended only for a logged-in user; the local reset below runs
            // either way.
            CBSessionManager.logout();//退出

        }

        Parameters.userInfo = new UserInfo();
        Parameters.tonextIntent = null;
        Util.clearActivityContainer(Parameters.ActivityContainer);
        // startActivity throws ActivityNotFoundException if no activity handles the "Restart"
        // action; FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance.
        Intent intent = new Intent("Restart");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * 初始化framework
     *
     * @param context
     */
    public static void reInitFramework(Context context) {
        // Resets the framework session first, so the userIsLogin check inside logout runs against
        // the reset state.
        CBSessionManager.reset();//框架报错清除
        Util.logout(context);
    }

    /**
     * activity onstop
     *
     * @return
     */
    public static void activityOnstop() {
        // Records the state that foregroundTimeOut reads: while the app is still in front, the
        // exit time is cleared so no timeout can follow; otherwise the current time marks when the
        // app went to the background.
        if (CBAppUtil.isAppOnForeground()) {
            //如果没有在后台，更新onforeground时间
            Parameters.appOnForeground = true;
            Parameters.appExitTime = 0;
        } else {
            //如果在后台，更新onforeground时间
            Parameters.appOnForeground = false;
            Parameters.appExitTime = System.currentTimeMillis();
        }


    }


    /**
     * 判断进入后台多久是否超过超时设置
     *
     * @return
     */
    private static boolean existTimeOut(long onDestroyTime) {
        boolean existTimeOut = false;

        // Parameters.timeout holds minutes as text, so "5" gives 5 * 60 * 1000 = 300000 ms;
        // non-numeric text makes Long.parseLong throw, and only a strictly longer absence counts.
        long existtime = Long.parseLong(Parameters.timeout) * 60 * 1000;

        if (System.currentTimeMillis() - onDestroyTime > existtime) {
            existTimeOut = true;
        }

        return existTimeOut;
    }

    /**
     * 比较字符串数据大小
     * return 0表示相等
     */
    public static int stringCompare(String str1, String str2) {
        // 9 is returned when either string is null or empty, a value compareTo never gives, so
        // callers can tell it apart from -1, 0 and 1.
        int result = 9;

        if (isEmpty(str1, str2)) {
            return result;
        }

        BigDecimal b1 = new BigDecimal(str1);
        BigDecimal b2 = new BigDecimal(str2);

        // compareTo ignores scale, so "1.0" and "1.00" give 0, and "2" against "10" gives -1 by
        // numeric value; non-numeric text throws NumberFormatException.
        result = b1.compareTo(b2);

        return result;
    }

    public static void disableBtn(Button... btns) {
        if (btns != null) {
            for (Button btn : btns) {
                // Alpha 100 of 255 dims the background to about 39 percent opacity as clicks are
                // disabled; enableBtn restores 255.
                btn.getBackground().setAlpha(100);
                btn.setEnabled(false);
            }
        }
    }


    public static void enableBtn(Button... btns) {
        if (btns != null) {
            for (Button btn : btns) {
                btn.getBackground().setAlpha(255);
                btn.setEnabled(true);
            }
        }
    }


    /**
     * 返回蓝色字体的文本
     */

    public static Spanned getUnlineString(String str) {

        String s1 = "<font color='blue'>";

        String s2 = "</font>";

        // Wraps the text in a blue font tag and parses it, so any markup inside str is rendered as
        // well.
        return Html.fromHtml(s1 + str + s2);

    }


    public static String getColorString(String color, String str) {

        // Returns raw HTML, unparsed, so several colored pieces can be concatenated and passed to
        // Html.fromHtml together.
        String s1 = "<font color='" + color + "'>";

        String s2 = "</font>";

        return s1 + str + s2;

    }

    /**
     * 根据分隔符和位置，返回分割的值
     *
     * @param context
     * @param reg
     * @param off
     * @return
     */
    public static String getSplitValue(String context, String reg, int off) {
        // reg is a regular expression, hence "\\|" in the callers. Null context or an offset
        // outside the array gives null, and split drops trailing empty parts, so "abc|" yields one
        // element.
        String result = null;
        if (context != null) {
            String[] vals = context.split(reg);
            if (off >= 0 && off < vals.length) {
                result = vals[off];
            }
        }
        return result;

    }

    /**
     * 0|显示值
     */
    public static String getFieldValue(
            String context) {
        // Offset 0 of a bar-separated value, e.g. "01|Savings" gives "01".
        return getSplitValue(context, "\\|", 0);
    }

    /**
     * 1|真实值
     */
    public static String getFieldText(
            String context) {
        // Offset 1, e.g. "01|Savings" gives "Savings"; no bar, or nothing after it, gives null.
        return getSplitValue(context, "\\|", 1);
    }

    /**
     * 调换有效期前后两半的顺序
     *
     * @param oldValid 有效期
     * @return
     */
    public static String changeYearMonth(String oldValid) {
        // Swaps the two halves byte for byte, e.g. "1225" becomes "2512"; the input must be
        // non-null with an even byte count in the default charset.
        byte[] validByte = oldValid.getBytes();
        int length = validByte.length;
        byte[] newValidByte = new byte[length];
        System.arraycopy(validByte, 0, newValidByte, length / 2, length / 2);
        System.arraycopy(validByte, length / 2, newValidByte, 0, length / 2);

        return new String(newValidByte);
    }

    /**
     * 加空格，每4位后加一个空格
     *
     * @param cardNo
     * @return
     */
    public static String getFormatCardNo(String cardNo) {
        // Emits four-character groups until fewer than four remain, then a space and the rest, so
        // "1234567812345678901" becomes "1234 5678 1234 5678 901"; at least four characters are
        // needed or the first substring throws.
        StringBuilder sb = new StringBuilder();

        int i = 0;
        int len = cardNo.length();
        while (true) {
            String tmpString = cardNo.substring(i, i + 4);
            sb.append(tmpString);
            i += 4;
            len -= tmpString.length();
            if (len < 4) {
                sb.append(" ").append(cardNo.substring(i));
                break;
            }
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * 每隔3,4,4位，加一个空格格式化电话号码
     *
     * @param phoneNumber
     * @return
     */
    public static String getFormatPhone(String phoneNumber) {
        // A 3, 4 and remainder split, so "13812345678" becomes "138 1234 5678".
        return getFormatLengthPhone(phoneNumber, 3, 4);
    }

    /**
     * 每隔X,X,X位(x=3或x=4)，加一个空格格式化电话号码
     *
     * @param phoneNumber
     */
    public static String getFormatLengthPhone(String phoneNumber, int leng_first, int leng_second) {
        String str = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            return str;
        }

        StringBuilder sb = new StringBuilder();
        // The input needs at least leng_first + leng_second characters or substring throws.
        sb.append(phoneNumber.substring(0, leng_first)).append(" ").append(phoneNumber.substring(leng_first, leng_first + leng_second))
                .append(" ").append(phoneNumber.substring(leng_first + leng_second));
        return sb.toString();

    }

    /**
     * 验证身份证号码
     *
     * @param identitycard 身份证号
     */
    public static boolean isIdentityCard(String identitycard) {
        // Only the length is checked: any 15 to 18 characters pass.
        if (!TextUtils.isEmpty(identitycard) && identitycard.length() >= 15 && identitycard.length() <= 18) {
            return true;
        }
        return false;
    }

    /**
     * 解析报文中的键值对，将其键存储为小写
     *
     * @param json
     * @return
     */
    public static JSONObject getLowercJsonObject(JSONObject json) {
        JSONObject response = new JSONObject();

        try {
            String key;
            // Top-level keys are lowercased with the default locale, and values, nested objects
            // included, are copied unchanged; if two keys differ only in case, the one iterated
            // later wins. A JSONException stops the copy and returns what was put so far.
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                key = it.next();
                response.put(key.toLowerCase(), json.opt(key));
            }
        } catch (JSONException e) {

        }
        return response;
    }


    public static Intent getIntent(Context mContext, Class mClass) {
        Intent intent = null;
        try {
            intent = new Intent(mContext, mClass);
            // setFlags replaces all flags with FLAG_ACTIVITY_CLEAR_TOP; if building fails, the
            // error is printed and null is returned.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Intent getSubIntent(Context mContext, Class mClass, String id) {
        Intent intent = null;
        try {
            intent = new Intent(mContext, mClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The id travels under the "classify_id" extra; otherwise the intent is built as in
            // getIntent.
            intent.putExtra("classify_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * actvity菜单分发
     *
     * @param mContext
     * @param mClass
     */
    private static void dispatcherActivity(Context mContext, Class mClass) {
        // Builds the same explicit clear-top intent as getIntent, but starts it at once instead of
        // returning it.
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, mClass);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mIntent);
    }

    public static int getResourceIdByName(Context context, String name, String type) {
        int resId = 0;
        try {
            // Looks the name up in this app's own package; getIdentifier returns 0 when nothing
            // matches, and an exception also leaves 0.
            resId = context.getResources()
                    .getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    /**
     * 判断菜单是否需要更新
     *
     * @param menuMinVersion
     * @return
     */
    public static boolean menuMustUpdate(String menuMinVersion) {

        boolean menuneedUpdate = false;

        String sdk_version = CBAppUtil.getAppVersionName();

        // The required menu version is the first argument and the app's version name the second; a
        // positive result means the menu needs an update.
        int result = CBVersionCodeUtil.compareVersionCode(menuMinVersion, sdk_version);

        menuneedUpdate = result > 0;

        return menuneedUpdate;
    }

    private static void putIntentExtra(String url, Intent intent) {
        try {
            UrlQuerySanitizer sanit = new UrlQuerySanitizer();
            // With unregistered parameters allowed, every query name is kept. Each pair becomes a
            // string extra, and on a failure partway through, the error is printed and extras
            // already added stay.
            sanit.setAllowUnregisteredParamaters(true);
            sanit.parseUrl(url);
            List<UrlQuerySanitizer.ParameterValuePair> attrList = sanit
                    .getParameterList();
            if (attrList != null) {
                for (int i = 0; i < attrList.size(); i++) {
                    UrlQuerySanitizer.ParameterValuePair pairs = attrList
                            .get(i);
                    intent.putExtra(pairs.mParameter, pairs.mValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
