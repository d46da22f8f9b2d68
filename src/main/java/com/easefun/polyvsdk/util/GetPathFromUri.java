/*
 * Turns an Android Uri into a file-system path. On KitKat and later, a document Uri is routed by
 * its provider authority. For the external-storage provider, the path is built from the document
 * id. For the downloads provider, the id is appended to a public downloads Uri. For the media
 * provider, the matching MediaStore table is picked. A plain content Uri is queried directly, and
 * a file Uri yields its path. Every content query goes through getDataColumn, which reads the
 * _data column. Any Uri not covered returns null.
 */
package com.easefun.polyvsdk.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class GetPathFromUri {
 
    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getPath(final Context context, final Uri uri) {
 
        //判断是否是4.4以上版本
        final boolean isKitKat= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
 
        // 处理的属于DocumentProvider的Uri
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId= DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.mp4" splits into type "primary" and
                // "DCIM/a.mp4", giving the external storage directory plus "/DCIM/a.mp4". A
                // non-primary volume falls through and returns null.
                final String[] split= docId.split(":");
                final String type= split[0];
 
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // TODO handle non-primary volumes
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id= DocumentsContract.getDocumentId(uri);
                // Long.valueOf throws NumberFormatException when the document id is not a plain
                // number.
                final Uri contentUri= ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
 
                return getDataColumn(context, contentUri, null, null);
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                final String docId= DocumentsContract.getDocumentId(uri);
                final String[] split= docId.split(":");
                final String type= split[0];
 
                // This stays null when the type is not image, video or audio.
                Uri contentUri= null;
                if ("image".equals(type)) {
                    contentUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
 
                // The part after the colon is used as the row id. For example, "image:42" selects
                // the images row whose _id is 42.
                final String selection= "_id=?";
                final String[] selectionArgs= new String[] {
 
                split[1]
                };
 
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Returns only the path part of the file Uri.
            return uri.getPath();
        }
        return null;
    }
 
    /**
     * 通过Uri获取文件路径
     *
     * @param uri        代表要扫描的URI
     * @param selection  扫描的SQL语句
     * @param selectionArgs
     * 扫描的SQL语句参数
     * @return 检索到的文件路径
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the first row is read. A null cursor or an empty result returns null. The finally
        // block closes the cursor on every exit, including when getColumnIndexOrThrow throws
        // because _data is missing.
        Cursor cursor= null;
        final String column= "_data";
        final String[] projection= {
        column
        };
 
        try {
            cursor= context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            final int column_index= cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
 
    /**
     * 判断URI是否属于外部DocumentProvider. 判断的依据是authority是否为
     * "com.android.externalstorage.documents"
     *
     * @param uri
     *            URI
     * @return 如果符合返回true
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        // The authority must match exactly and case-sensitively. A null authority gives false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
 
    /**
     * 判断URI是否属于下载DocumentProvider. 判断的依据是authority是否为
     * "com.android.providers.downloads.documents"
     *
     * @param uri
     *            URI
     * @return 如果符合返回true
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
 
    /**
     * 判断URI是否属于媒体DocumentProvider. 判断的依据是authority是否为
     * "com.android.providers.media.documents"
     *
     * @param uri
     *            URI
     * @return 如果符合返回true
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
 
}
