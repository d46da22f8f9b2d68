/*
 * Rewrites, once per install, every .m3u8 playlist in the SDK download directory. Key URLs become
 * bare file names, and ts segment paths gain a directory named after the playlist. The scan runs
 * under PathFixScheduler.fixLock and rechecks the preference flag inside the lock. This means
 * tasks queued before the flag was set exit without rescanning. The flag is set only after the
 * directory listing succeeded and every file was processed.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3u8PathFixTask implements Runnable{
    private static final String logTag = M3u8PathFixTask.class.getSimpleName();
    private  final Context context;

    public M3u8PathFixTask(Context context) {
        this.context = context;
    }

    /**
     * The flag, context and directory checks are repeated here under the lock, because the
     * scheduler checks them before queueing and they may change by the time this runs.
     */
    @Override
    public void run() {
        //获取锁，这样就可以保证任务队列非并发执行
        synchronized (PathFixScheduler.fixLock) {
            //调度时context可能为空
            if (context == null) return;

            File saveDir = PolyvSDKClient.getInstance().getDownloadDir();
            //saveDir可能为空
            if (saveDir == null) return;

            //只修复一次
            if (PolyvPrefs.isDownloadReformed(context)) return;

            //编译匹配正则
            final Pattern keyPattern = Pattern.compile("https?://.*\\.key");
            final Pattern tsPattern = Pattern.compile(".*\\.ts");

            //开始扫描路径
            String[] files = saveDir.list();
            // If the listing returns null, the flag is not set, so a later scheduling tries again.
            if (files != null) {
                for (String fileName : files) {
                    // Matches any name containing ".m3u8", not only names ending in it.
                    if (fileName.contains(".m3u8")) {
                        final File f = new File(saveDir, fileName);
                        String oldText = PolyvSDKUtil.getFile2String(f);
                        // Empty or unreadable playlists are skipped but still count as fixed once
                        // the loop finishes.
                        if (TextUtils.isEmpty(oldText)) continue;
                        String tmpText = oldText;

                        //修复key路径
                        Matcher keyMatcher = keyPattern.matcher(tmpText);
                        if (keyMatcher.find()) {
                            String keyPath = keyMatcher.group();
                            tmpText = tmpText.replace(keyPath, keyPath.substring(keyPath.lastIndexOf("/") + 1));
                        }

                        //修复ts路径
                        Matcher tsMatcher = tsPattern.matcher(tmpText);
                        // The first match runs from the start of the first line containing ".ts"
                        // to the last ".ts" on that line.
                        if (tsMatcher.find()) {
                            // For example, "abc.m3u8" gives the title "abc".
                            String title = fileName.substring(0, fileName.lastIndexOf(".m3u8"));
                            String tsPath = tsMatcher.group();
                            if (tsPath.indexOf(File.separator) == 0) {
                                //如果是绝对路径，确定最后两处正斜杠中间是否为标题
                                String middleStr = tsPath.substring(11, 12);
                                if (File.separator.equals(middleStr)) {
                                    //标题夹在两处正斜杠中则继续定位到第一处斜杠
                                    String tsRelative = tsPath.substring(0, tsPath.lastIndexOf(File.separator));
                                    tmpText = tmpText.replace(tsRelative, title + tsRelative);
                                } else {
                                    //两处正斜杠中不包含标题则直接在第一处斜杠后添加标题
                                    tmpText = tmpText.replace(File.separator + title, title + File.separator + title);
                                }
                            } else if (tsPath.contains(File.separator) == false) {
                                // A bare name that starts with the title gets the title folder, so
                                // "t_0.ts" becomes "t/t_0.ts". Only this branch walks later
                                // matches. The matcher still reads the text as it was before these
                                // replacements.
                                if (tsPath.indexOf(title) == 0) {
                                    //相对路径且以标题开头，则在前面添加标题目录
                                    tmpText = tmpText.replace(tsPath, title + File.separator + tsPath);
                                    //继续往后搜寻其余ts路径
                                    while (tsMatcher.find()) {
                                        String tmpTs = tsMatcher.group();
                                        if (tmpTs.contains(File.separator) == false && tmpTs.indexOf(title) == 0) {
                                            tmpText = tmpText.replace(tmpTs, title + File.separator + tmpTs);
                                        }
                                    }
                                }
                            }
                        }

                        // The playlist is written back even when neither pattern changed anything.
                        Log.d(logTag, "改革" + fileName + "路径成功");
                        PolyvSDKUtil.writeFile(f, tmpText);
                    }
                }

                //文件遍历完了，记录已修复
                PolyvPrefs.setDownloadReformed(context);
            }
        }
    }
}
