/*
 * Turns numbers into display text and typed text back into numbers, using a pattern of up to three
 * ';'-separated sections for positive, negative and zero values. The constructor calls
 * parseFormats, which has parseFormat turn each section into a CellNumberFormat made of leading
 * text, integer tokens, fraction tokens and trailing text. format picks a section by the value's
 * sign, and formatNumberString lays the rounded digits over that section's tokens using separators
 * from UserContext. parse asks getBestFormat for the section whose literal text fits the input,
 * and parseNumberString reads the digits and rounds them to that section's fraction width.
 */
package com.fentanix.eforms.core.templatemodel.formatters;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.api.ValueType;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberFormatter extends Formatter {

    /**
     * A null pattern is treated like 'general' by parseFormats, which gives the default positive
     * format.
     */
    public NumberFormatter() {
        this(null, null, false, false, false);
    }

    public NumberFormatter(String format, String decimalType, boolean showZero, boolean showCurrency,
            boolean autoDecimal) {
        super(FormatType.Number, ValueType.Number);
        this.formatString = assertDefault(format, null);
        this.decimalType = assertDefault(decimalType, "period");
        this.showZero = showZero;
        this.showCurrency = showCurrency;
        this.autoDecimal = autoDecimal;
        // This call comes after the fields are set because it reads formatString. An invalid
        // pattern makes the constructor throw an InvalidCast FormException.
        parseFormats();
    }

    public String getFormatString() {
        return this.formatString;
    }

    public String getDecimalType() {
        return this.decimalType;
    }

    public boolean isShowZero() {
        return this.showZero;
    }

    public boolean isShowCurrency() {
        return this.showCurrency;
    }

    public boolean isAutoDecimal() {
        return this.autoDecimal;
    }

    /**
     * Writes a JavaScript constructor call that passes the five options in this class's
     * constructor parameter order, each converted by JSWriter.toJavaScript.
     */
    public String toJavaScript() {
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        sb.append("new $.$NumberFmt(");
        sb.append(JSWriter.toJavaScript(this.formatString) + ",");
        sb.append(JSWriter.toJavaScript(this.decimalType) + ",");
        sb.append(JSWriter.toJavaScript(this.showZero) + ",");
        sb.append(JSWriter.toJavaScript(this.showCurrency) + ",");
        sb.append(JSWriter.toJavaScript(this.autoDecimal));
        sb.append(")");
        return sb.toString();
    }

    /**
     * A null value is returned as is unless showZero is set, in which case it formats as 0.
     * Negative and zero values use their own sections only when those sections exist. Otherwise
     * the positive section applies, and formatNumberString adds the minus sign.
     */
    public ValueImpl format(ValueImpl value) {
        if (value.isNull() && !this.showZero)
            return value;

        double number = value.isNull() ? 0 : value.asNumber();

        CellNumberFormat cellFormat = null;

        if (number < 0 && this.negativeFormat != null)
            cellFormat = this.negativeFormat;
        else if (number == 0 && this.zeroFormat != null)
            cellFormat = this.zeroFormat;
        else
            cellFormat = this.positiveFormat;

        return formatNumberString(number, cellFormat);
    }

    /**
     * Booleans are replaced by 1.0 or 0.0 before the type checks. Strings always go through
     * parseNumberString. Numbers pass unchanged when there is no pattern; otherwise they are
     * parsed again from their text so that the matched section's rounding applies. Any other type
     * raises InvalidCast.
     */
    public ValueImpl parse(ValueImpl value) {
        if (value.isNull())
            return value;
        else if (value.isBoolean()) {
            value = new ValueImpl(value.asBoolean() ? 1.0 : 0.0);
        }
        if (value.isString()) {
            return parseNumberString(value.asString());
        }
        else if (value.isNumber()) {
            return this.formatString == null ? value : parseNumberString(value.asString());
        }
        else {
            throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
        }
    }

    private void parseFormats() {
        // The comparison is done in lower case, so 'General' is accepted too. An empty pattern
        // splits into no sections and ends with the default positive format below.
        String fmt = this.formatString == null || "general".equals(this.formatString.toLowerCase()) ? "" : this.formatString;

        String[] formats = split(fmt, ";");

        // The switch falls through on purpose. Three sections set the zero format, then the
        // negative format, then the positive format. An empty negative section leaves the negative
        // format unset, builds the positive format from the first section and stops there. For example,
        // "0.00;;nil" splits to ["0.00", "", "nil"].
        switch (formats.length) {
        // The zero section is parsed with required false, so it may be pure literal text such as
        // 'nil'.
        case 3:
            if (formats[2].length() > 0)
                this.zeroFormat = parseFormat(formats[2], false);
        case 2:
            if (formats[1].length() > 0) {
                this.negativeFormat = parseFormat(formats[1], true);
            }
            else {
                this.negativeFormat = null;
                this.positiveFormat = parseFormat(formats[0], true);
                break;
            }
        case 1:
            if (formats[0].length() > 0)
                this.positiveFormat = parseFormat(formats[0], true);
        }

        // A negative or zero section with no positive one is rejected. With no sections at all,
        // the default prints at least one integer digit and up to nine unpadded fraction digits.
        if (this.positiveFormat == null) {
            if (this.negativeFormat != null || this.zeroFormat != null)
                throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());

            this.positiveFormat = new CellNumberFormat("", "", "0", "#########", false, false);
        }
    }

    /**
     * Scans one section through the four parts named by the static state fields: '0', '#' and '*'
     * are digit tokens, ',' turns on grouping for its side, '.' opens the fraction part, and
     * anything else is literal text. For example, '$#,##0.00 USD' gives leading '$', left tokens
     * '###0' with grouping, right tokens '00' and trailing ' USD'.
     */
    private CellNumberFormat parseFormat(String format, boolean required) {
        String leadingChars = "";
        String trailingChars = "";
        String leftTokens = "";
        String rightTokens = "";
        boolean leftComma = false;
        boolean rightComma = false;
        int currentPart = LeadingChars;

        char previousChar = (char) 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            switch (c) {
            case '0':
            case '#':
            case '*':
                if (currentPart == TrailingChars)
                    throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());

                if (currentPart == LeadingChars)
                    currentPart = LeftTokens;

                // The integer part must be a run of '*' or a run of '#', followed only by '0's.
                // The fraction part below reverses this: '0's come first, then a run of '#' or a
                // run of '*'.
                if (currentPart == LeftTokens) {
                    if (c == '*' && (leftTokens.indexOf('0') > -1 || leftTokens.indexOf('#') > -1))
                        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
                    if (c == '#' && (leftTokens.indexOf('0') > -1 || leftTokens.indexOf('*') > -1))
                        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());

                    leftTokens = leftTokens + c;
                }

                if (currentPart == RightTokens) {
                    if (c == '*' && rightTokens.indexOf('#') > -1)
                        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
                    if (c == '#' && rightTokens.indexOf('*') > -1)
                        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
                    if (c == '0' && (rightTokens.indexOf('*') > -1 || rightTokens.indexOf('#') > -1))
                        throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());

                    rightTokens = rightTokens + c;
                }

                previousChar = c;
                break;
            // A comma is never stored as a character. In leading text it starts the integer part;
            // inside trailing text it is dropped.
            case ',':
                if (currentPart == LeadingChars)
                    currentPart = LeftTokens;

                if (currentPart == LeftTokens)
                    leftComma = true;

                if (currentPart == RightTokens)
                    rightComma = true;

                previousChar = (char) 0;
                break;
            // From leading text, '.' jumps straight to the fraction part, as in '.00'. A second
            // '.', or a '.' in trailing text, throws.
            case '.':
                if (currentPart == RightTokens || currentPart == TrailingChars)
                    throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
                currentPart = RightTokens;
                previousChar = (char) 0;
                break;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                if (currentPart == LeadingChars || currentPart == TrailingChars)
                    throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());

                // previousChar holds a token only immediately after '0', '#' or '*'. So '0.#3'
                // gives right tokens '###', while '#33' or a count after ',' throws.
                if (previousChar == 0)
                    throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());

                // a digit repeats the preceding token so that it appears that many times in total
                int count = Integer.parseInt(Character.toString(c));
                for (int j = 1; j < count; j++)
                    if (currentPart == RightTokens)
                        rightTokens = rightTokens + previousChar;
                    else
                        leftTokens = leftTokens + previousChar;

                previousChar = (char) 0;
                break;
            default:
                if (currentPart == LeftTokens || currentPart == RightTokens)
                    currentPart = TrailingChars;

                if (currentPart == LeadingChars)
                    leadingChars = leadingChars + c;

                if (currentPart == TrailingChars) {
                    trailingChars = trailingChars + c;
                }

                previousChar = (char) 0;
            }
        }
        // A fraction-only section such as '.00' gets an implicit '0' integer token. A section with
        // no tokens at all is an error, except in the optional zero section.
        if (leftTokens.length() == 0)
            if (rightTokens.length() > 0)
                leftTokens = "0";
            else if (required) {
                throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
            }

        return new CellNumberFormat(leadingChars, trailingChars, leftTokens, rightTokens, leftComma, rightComma);
    }

    /**
     * A section without tokens prints just its leading text; this is how a literal zero section
     * such as 'nil' appears.
     */
    private ValueImpl formatNumberString(double number, CellNumberFormat format) {

        if ((format.leftTokens.length() == 0) && (format.rightTokens.length() == 0))
            return new ValueImpl(format.leadingChars);

        // The US locale fixes '.' as the decimal point, and with grouping off the integer part is
        // plain digits, which the split relies on. The absolute value is rounded half to even to
        // the fraction token count, so 2.5 under '0' prints 2. Trailing fraction zeros are dropped
        // here and restored later from '0' tokens.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setMaximumFractionDigits(format.rightTokens.length());
        formatter.setGroupingUsed(false);

        String formattedNumber = formatter.format(Math.abs(number));
        String[] parts = StringUtils.split(formattedNumber, ".");
        String leftDigits = parts[0];
        String rightDigits = parts.length > 1 ? parts[1] : "";

        StringBuffer buffer = new StringBuffer();
        buffer.append(format.leadingChars);

        String formattedLeft = formatLeftDigits(leftDigits, format.leftTokens, format.leftComma);
        String formattedRight = formatRightDigits(rightDigits, format.rightTokens, format.rightComma);

        buffer.append(formattedLeft);

        // The localized decimal separator is added only when some fraction digit or padding token
        // prints, so 2 under '0.##' shows as '2'.
        if (formattedRight.length() > 0) {
            buffer.append(UserContext.getLocalization().getDecimalSeparator());
            buffer.append(formattedRight);
        }

        buffer.append(format.trailingChars);

        // The currency sign goes outside the section's own text. Patterns 0 and 2 put '$' in front
        // and 1 and 3 put it after, with 2 and 3 adding a space. Any other pattern adds nothing.
        if (this.showCurrency) {
            int location = UserContext.getLocalization().getCurrencyPattern();
            switch (location) {
            case 1:
                buffer.append('$');
                break;
            case 0:
                buffer.insert(0, '$');

                break;
            case 3:
                buffer.append(" $");
                break;
            case 2:
                buffer.insert(0, "$ ");
            }

        }

        // When a negative value falls back to the positive section, '-' goes in front of
        // everything, currency included. A negative section shows its sign through its literals
        // instead, so '0.00;(0.00)' shows -3 as '(3.00)' with a '.' separator.
        if (number < 0 && format != this.negativeFormat) {
            buffer.insert(0, "-");
        }

        return new ValueImpl(buffer.toString());
    }

    /**
     * Works from the rightmost position leftward. A position that has a rounded digit prints that
     * digit; further positions print their token, with '0' or '*' printed as itself and '#' as
     * nothing. Grouping puts the separator before every groupingSize-th printed position, padding
     * included, so 5 under '0,000' with size 3 and ',' gives '0,005'. A value below one still
     * shows '0' under '#', because NumberFormat gives at least one integer digit.
     */
    private String formatLeftDigits(String number, String format, boolean groupingOn) {
        String formatted = "";
        int count = Math.max(number.length(), format.length());
        for (int i = 0; i < count; i++) {
            String temp;
            if (i < number.length()) {
                temp = Character.toString(number.charAt(number.length() - (i + 1)));
            }
            else {
                char c = format.charAt(format.length() - (i + 1));
                temp = applyToken(c);
            }
            if (temp.length() > 0) {
                if (groupingOn && i > 0 && i % UserContext.getLocalization().getGroupingSize() == 0) {
                    formatted = UserContext.getLocalization().getGroupingSeparator() + formatted;
                }
                formatted = temp + formatted;
            }
        }
        return formatted;
    }

    /**
     * Works outward from the decimal point. The rounded digits come first and the remaining tokens
     * pad them, so 1.5 gives '5000' under '0000' and '50' under '00##'. There are never more
     * digits than tokens, because the fraction width was capped to the token count.
     */
    private String formatRightDigits(String number, String format, boolean groupingOn) {
        String result = "";
        int count = Math.max(number.length(), format.length());
        for (int i = 0; i < count; i++) {
            String temp;
            if (i < number.length()) {
                temp = Character.toString(number.charAt(i));
            }
            else {
                temp = applyToken(format.charAt(i));
            }
            if (temp.length() > 0) {
                if (groupingOn && i > 0 && i % UserContext.getLocalization().getGroupingSize() == 0) {
                    result += UserContext.getLocalization().getGroupingSeparator();
                }
                result += temp;
            }
        }

        return result;
    }

    private String applyToken(char token) {
        String result = "";
        if (token == '0' || token == '*')
            result = Character.toString(token);

        return result;
    }

    /**
     * Keeps only digits, one leading '-' and a localized decimal separator (stored as '.'), and
     * skips grouping separators wherever they appear. Any other character, including a literal
     * prefix, or a '-' after digits, empties the buffer so the input fails. A second '-' or second
     * decimal separator just ends the scan, so '1.2.3' reads as 1.2.
     */
    private ValueImpl parseNumberString(String strValue) {
        CellNumberFormat targetFormat = getBestFormat(strValue);

        boolean negative = false;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            if (c == '-') {
                if (negative)
                    break;
                if (buffer.length() > 0) {
                    buffer = new StringBuffer("");
                    break;
                }
                negative = true;
            }
            // a plain space also matches a separator that is a non-breaking space
            else if ((c == UserContext.getLocalization().getGroupingSeparator())
                    || ((c == ' ') && (UserContext.getLocalization().getGroupingSeparator() == '\u00a0')))
                continue;
            else if ((c == UserContext.getLocalization().getDecimalSeparator())
                    || ((c == ' ') && (UserContext.getLocalization().getDecimalSeparator() == '\u00a0'))) {
                if (buffer.indexOf(".") > -1)
                    break;
                buffer.append('.');
            }
            else {
                if ((c < '0') || (c > '9')) {
                    buffer = new StringBuffer("");
                    break;
                }
                buffer.append(c);
            }
        }

        // Text without digits is accepted only when it equals the zero section's literal text,
        // ignoring case; for example, 'NIL' against 'nil' gives 0.
        if ((buffer.length() == 0) || (".".equals(buffer.toString()))) {
            if ((targetFormat == this.zeroFormat) && ((targetFormat.leadingChars + targetFormat.trailingChars).equalsIgnoreCase(strValue))) {
                return new ValueImpl(0.0);
            }

            throw new FormException(FormExceptionType.InvalidCast, ValueImpl.getNumberCastErrorMessage());
        }

        // Rounds the unsigned value half up to the section's fraction width: '12.3456' under
        // '0.00' gives floor(1234.56 + 0.5) / 100 = 12.35. The sign is applied afterwards, and a
        // leading '-' together with the negative section still negates only once.
        double roundingPower = Math.pow(10.0, targetFormat.rightTokens.length());
        double num = Double.parseDouble(buffer.toString());
        double adjustedNum = Math.floor(num * roundingPower + 0.5) / roundingPower;
        if (negative || (targetFormat == this.negativeFormat)) {
            adjustedNum = -adjustedNum;
        }
        return new ValueImpl(adjustedNum);
    }

    /**
     * Splits the characters that are not digits, '-' or localized separators into a lower-cased
     * prefix (before the first numeric character) and suffix (after it). A section matching both
     * wins, then one matching the prefix, then one matching the suffix, checking positive before
     * negative before zero at each step, with positive as the fallback. Under '0.00;(0.00);nil',
     * the input 'NIL' picks the zero section.
     */
    private CellNumberFormat getBestFormat(String strValue) {
        String prespecifiedLeadingChars = "";
        String prespecifiedTrailingChars = "";
        boolean inLeadingChars = true;

        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            if ((c == UserContext.getLocalization().getDecimalSeparator()) || (c == UserContext.getLocalization().getGroupingSeparator()) || (c == '-')
                    || (c >= '0' && c <= '9')) {
                inLeadingChars = false;
            }
            else {
                if (inLeadingChars)
                    prespecifiedLeadingChars = prespecifiedLeadingChars + Character.toString(c).toLowerCase();
                else
                    prespecifiedTrailingChars = prespecifiedTrailingChars + Character.toString(c).toLowerCase();
            }
        }

        boolean posLeadingCharsMatched = false;
        boolean posTrailingCharsMatched = false;
        boolean negLeadingCharsMatched = false;
        boolean negTrailingCharsMatched = false;
        boolean zeroLeadingCharsMatched = false;
        boolean zeroTrailingCharsMatched = false;
        if (this.positiveFormat != null) {
            posLeadingCharsMatched = prespecifiedLeadingChars.equals(this.positiveFormat.leadingChars.toLowerCase());
            posTrailingCharsMatched = prespecifiedTrailingChars.equals(this.positiveFormat.trailingChars.toLowerCase());
        }

        if (this.negativeFormat != null) {
            negLeadingCharsMatched = prespecifiedLeadingChars.equals(this.negativeFormat.leadingChars.toLowerCase());
            negTrailingCharsMatched = prespecifiedTrailingChars.equals(this.negativeFormat.trailingChars.toLowerCase());
        }

        if (this.zeroFormat != null) {
            zeroLeadingCharsMatched = prespecifiedLeadingChars.equals(this.zeroFormat.leadingChars.toLowerCase());
            zeroTrailingCharsMatched = prespecifiedTrailingChars.equals(this.zeroFormat.trailingChars.toLowerCase());
        }

        if (posLeadingCharsMatched && posTrailingCharsMatched)
            return this.positiveFormat;
        if (negLeadingCharsMatched && negTrailingCharsMatched)
            return this.negativeFormat;
        if (zeroLeadingCharsMatched && zeroTrailingCharsMatched) {
            return this.zeroFormat;
        }
        if (posLeadingCharsMatched)
            return this.positiveFormat;
        if (negLeadingCharsMatched)
            return this.negativeFormat;
        if (zeroLeadingCharsMatched)
            return this.zeroFormat;
        if (posTrailingCharsMatched)
            return this.positiveFormat;
        if (negTrailingCharsMatched)
            return this.negativeFormat;
        if (zeroTrailingCharsMatched)
            return this.zeroFormat;

        return this.positiveFormat;
    }

    /**
     * Keeps empty sections before or between separators but adds none after a trailing separator,
     * and returns no sections for empty text: ';0' gives ['', '0'] and '0;' gives ['0'].
     */
    private String[] split(String text, String separator) {
        int pos = 0;
        int startpos = 0;
        List<String> list = new ArrayList<String>(3);
        while (pos != -1 && startpos < text.length()) {
            pos = text.indexOf(separator, startpos);
            if (pos == -1)
                list.add(text.substring(startpos));
            else {
                if (pos == startpos)
                    list.add("");
                else {
                    list.add(text.substring(startpos, pos));
                    startpos = pos;
                }
                startpos++;
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * These are the parts of a section in the order parseFormat visits them. The scan never moves
     * back, though '.' can skip from leading text straight to the fraction part.
     */
    private static int LeadingChars = 0;

    private static int LeftTokens = 1;

    private static int RightTokens = 2;

    private static int TrailingChars = 3;

    /**
     * One parsed section. leftTokens are laid out from the right over the integer digits,
     * rightTokens from the left over the fraction digits, and the comma flags turn on grouping for
     * each side. leftTokens is empty only in a zero section made of pure literal text.
     */
    private class CellNumberFormat {
        public CellNumberFormat(String leadingChars, String trailingChars, String leftTokens, String rightTokens, boolean leftComma, boolean rightComma) {
            this.leadingChars = leadingChars;
            this.trailingChars = trailingChars;
            this.leftTokens = leftTokens;
            this.rightTokens = rightTokens;
            this.leftComma = leftComma;
            this.rightComma = rightComma;
        }

        public String leadingChars;

        public String trailingChars;

        public String leftTokens;

        public String rightTokens;

        public boolean leftComma;

        public boolean rightComma;
    };

    private String formatString;

    /**
     * Like autoDecimal, this is read here only by its getter and by toJavaScript; formatting and
     * parsing take their separators from UserContext.
     */
    private String decimalType;

    private boolean showZero;

    private boolean showCurrency;

    private boolean autoDecimal;

    /**
     * Non-null once the constructor returns. The negative and zero formats stay null when their
     * sections are absent or empty.
     */
    private CellNumberFormat positiveFormat = null;

    private CellNumberFormat negativeFormat = null;

    private CellNumberFormat zeroFormat = null;
}
