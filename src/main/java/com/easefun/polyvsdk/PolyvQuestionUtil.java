/*
 * Splits question-and-answer text into an ordered list of plain-text and link pieces, where links
 * are written as [[...]]. Both parse methods run the same two passes. First, a regex scan records
 * each bracketed span's offsets in a LinkSpan and its link text in a parallel list. Then a walk
 * over the spans emits the text before each span followed by its link, and finally any trailing
 * text. parseQA2 differs only in building PolyvQAFormatVO items instead of QAFormatVO.
 */
package com.easefun.polyvsdk;

import android.text.TextUtils;

import com.easefun.polyvsdk.vo.PolyvQAFormatVO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 该类提供工具方法，用于处理问答中传递过来的字符串内容
 */
public class PolyvQuestionUtil {

    /**
     * 传递的字符串包含链接内容（[[***]]），
     * 该方法会根据[[]]进行分割字符串，获取到链接内容。
     * [[]]中记录的字符串，如果以大写或者小写http开头，则直接返回；
     * 否则在前面添加链接前缀。
     *
     * @param qaString
     * @return 返回list中，每一个QAFormatVO的数据都是一一对应的。
     */
    @Deprecated
    public static List<QAFormatVO> parseQA(String qaString) throws JSONException {
        //用于记录每一段截取的中括号里面的内容（包含中括号）
        List<LinkSpan> spanList = new ArrayList<LinkSpan>();
        //用于记录已经处理过的地址
        List<String> urlPrefixList = new ArrayList<String>();

        // The inner text may not contain [ or ], so "[[a[b]]" matches nothing, while "[[]]"
        // matches with empty content.
        Pattern pattern = Pattern.compile("\\[\\[[^\\[\\]]*\\]\\]");
        Matcher matcher = pattern.matcher(qaString);
        // Matches content that starts with http in any letter case followed by at least one
        // character, so https links pass unchanged and a bare "http" or empty content gets the
        // prefix.
        Pattern urlPattern = Pattern.compile("^[hH][tT][tT][pP].+$");
        String url;
        while (matcher.find()) {
            LinkSpan span = new LinkSpan();
            span.start = matcher.start();
            span.end = matcher.end();
            spanList.add(span);

            url = matcher.group();
            // Drops the two brackets on each side.
            url = url.substring(2, url.length() - 2);
            if (!urlPattern.matcher(url).find()) {
                // Any other content is appended as the query of a fixed link prefix.
                url = "http://go.vendor.example/gs.php?" + url;
            }
            urlPrefixList.add(url);
        }

        List<QAFormatVO> qaFormatVOList = new ArrayList<QAFormatVO>();

        int lastEnd = 0;
        int length = qaString.length();
        int i = 0;
        // spanList and urlPrefixList were filled together, so index i pairs each span with its
        // link.
        for (LinkSpan span : spanList) {
            String stringGroup = qaString.substring(lastEnd, span.start);
            // Empty text between adjacent links, or before a link at offset 0, is not emitted.
            if (!TextUtils.isEmpty(stringGroup)) {
                qaFormatVOList.add(new QAFormatVO(PolyvQAFormatVO.StringType.STRING, stringGroup));
            }

            qaFormatVOList.add(new QAFormatVO(PolyvQAFormatVO.StringType.URL, urlPrefixList.get(i)));
            lastEnd = span.end;

            i++;
        }
        // Example: "see [[abc]] now" gives STRING "see ", then URL made of the prefix plus "abc",
        // then STRING " now". Text with no links yields one STRING item, and an empty string
        // yields an empty list.
        if (lastEnd < length) {
            String stringGroup = qaString.substring(lastEnd, length);
            qaFormatVOList.add(new QAFormatVO(PolyvQAFormatVO.StringType.STRING, stringGroup));
        }

        return qaFormatVOList;
    }

    /**
     * 传递的字符串包含链接内容（[[***]]），
     * 该方法会根据[[]]进行分割字符串，获取到链接内容。
     * [[]]中记录的字符串，如果以大写或者小写http开头，则直接返回；
     * 否则在前面添加链接前缀。
     *
     * @param qaString
     * @return 返回list中，每一个PolyvQAFormatVO的数据都是一一对应的。
     */
    public static List<PolyvQAFormatVO> parseQA2(String qaString) {
        //用于记录每一段截取的中括号里面的内容（包含中括号）
        List<LinkSpan> spanList = new ArrayList<LinkSpan>();
        //用于记录已经处理过的地址
        List<String> urlPrefixList = new ArrayList<String>();

        Pattern pattern = Pattern.compile("\\[\\[[^\\[\\]]*\\]\\]");
        Matcher matcher = pattern.matcher(qaString);
        Pattern urlPattern = Pattern.compile("^[hH][tT][tT][pP].+$");
        String url;
        while (matcher.find()) {
            LinkSpan span = new LinkSpan();
            span.start = matcher.start();
            span.end = matcher.end();
            spanList.add(span);

            url = matcher.group();
            url = url.substring(2, url.length() - 2);
            if (!urlPattern.matcher(url).find()) {
                url = "http://go.vendor.example/gs.php?" + url;
            }
            urlPrefixList.add(url);
        }

        List<PolyvQAFormatVO> qaFormatVOList = new ArrayList<PolyvQAFormatVO>();

        int lastEnd = 0;
        int length = qaString.length();
        int i = 0;
        // Same pairing of spans and links as in parseQA, emitting PolyvQAFormatVO items.
        for (LinkSpan span : spanList) {
            String stringGroup = qaString.substring(lastEnd, span.start);
            if (!TextUtils.isEmpty(stringGroup)) {
                qaFormatVOList.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.STRING, stringGroup));
            }

            qaFormatVOList.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.URL, urlPrefixList.get(i)));
            lastEnd = span.end;

            i++;
        }
        // Trailing text after the last link, or the whole input when it holds no link.
        if (lastEnd < length) {
            String stringGroup = qaString.substring(lastEnd, length);
            qaFormatVOList.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.STRING, stringGroup));
        }

        return qaFormatVOList;
    }

    /**
     * 用于记录解析的字符偏移值
     */
    private static class LinkSpan {
        /**
         * Offsets come from Matcher: start is the index of the first [ and end is one past the
         * last ], so the substrings between spans are the plain text.
         */
        private int start = 0;
        private int end = 0;
    }
}
