/*
 * 替代品(stand-in):JDK内部的com.sun.image.codec.jpeg自Java 7起已删除,
 * 这里只提供Captcha调用的encode(BufferedImage),用javax.imageio写出真正的JPEG图像。
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
	private OutputStream out;

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * Encodes a BufferedImage with ImageIO defaults only; the JDK interface also took Raster and
	 * JPEGEncodeParam.
	 */
	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpeg", out))
			throw new IOException("没有可用的JPEG编码器");
	}
}
