/*
 * Wraps the platform XML serializer so that element calls can be chained, each returning this,
 * while setOutput, startDocument and endDocument stay plain calls. As with XmlSerializer,
 * setOutput must come first. An attribute must follow its startTag before any text, and tags must
 * close in the reverse order they opened.
 */
package com.easefun.polyvsdk.danmaku;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the danmaku XML: the platform's XML serializer, with the element calls chained.
 */
public class DanmakuXmlSerializer {

    /**
     * Holds the output and the open-tag state, so one instance writes one document.
     */
    private final XmlSerializer serializer = Xml.newSerializer();

    public void setOutput(OutputStream os, String encoding) throws IOException {
        serializer.setOutput(os, encoding);
    }

    public void startDocument(String encoding, Boolean standalone) throws IOException {
        serializer.startDocument(encoding, standalone);
    }

    public DanmakuXmlSerializer startTag(String namespace, String name) throws IOException {
        serializer.startTag(namespace, name);
        return this;
    }

    public DanmakuXmlSerializer attribute(String namespace, String name, String value) throws IOException {
        serializer.attribute(namespace, name, value);
        return this;
    }

    public DanmakuXmlSerializer text(String text) throws IOException {
        serializer.text(text);
        return this;
    }

    public DanmakuXmlSerializer endTag(String namespace, String name) throws IOException {
        serializer.endTag(namespace, name);
        return this;
    }

    public void endDocument() throws IOException {
        serializer.endDocument();
    }
}
