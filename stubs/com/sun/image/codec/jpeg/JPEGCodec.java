/*
 * 替代品(stand-in):JDK内部的com.sun.image.codec.jpeg自Java 7起已删除,
 * 这里只提供Captcha调用的createJPEGEncoder(OutputStream),编码交给javax.imageio完成。
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Only the one-argument encoder factory exists here; the JDK class also offered decoders and
 * parameter-based factories.
 */
public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
