package com.easefun.polyvsdk.download;

/**
 * Represents a multimedia file to download: its URL, target directory, file name and mime type.
 */
public class Multimedia {
    /**
     * All fields are final and never checked, so null values are kept exactly as passed.
     */
    private final String url;
    private final String fileDir;
    private final String fileName;
    private final String mime;

    /**
     * Instantiate a {@link Multimedia} with an empty mime type.
     *
     * @param uri          Uniform Resource Identifier which points to the corresponding
     *                     multimedia data,
     * @param fileDir      文件目录,
     * @param fileName     文件名
     */
    public Multimedia(String uri, String fileDir, String fileName) {
        // The mime type defaults to an empty string, not null, so getMime never returns null from
        // this constructor.
        this(uri, fileDir, fileName, "");
    }

    /**
     * Instantiate a {@link Multimedia}.
     *
     * @param uri          Uniform Resource Identifier which points to the corresponding
     *                     multimedia data,
     * @param fileDir      文件目录,
     * @param fileName     文件名
     * @param mime         The data type
     */
    public Multimedia(String uri, String fileDir, String fileName, String mime) {
        // The uri argument is stored as url and returned by getUrl.
        this.url = uri;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.mime = mime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Multimedia { url=").append(url).
                append(", fileDir=").append(fileDir).
                append(", fileName=").append(fileName).
                append(", mime=").append(mime).append("]");
        return sb.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMime() {
        return mime;
    }
}
