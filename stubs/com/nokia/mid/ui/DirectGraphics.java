package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

/**
 * Stands in for the Nokia UI API's DirectGraphics, with the members Komplex calls, drawing
 * through MicroEmulator's MIDP Graphics. Pixels are 16-bit ARGB, 4 bits a channel.
 */
public class DirectGraphics {

	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/** Reads the pixels of the image behind the Graphics. */
	public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
		int[] argb = new int[width * height];
		((DisplayGraphics) graphics).getImage().getRGB(argb, 0, width, x, y, width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = argb[row * width + col];
				pixels[offset + row * scanlength + col] = (short) (((p >>> 16) & 0xf000) | ((p >>> 12) & 0x0f00) | ((p >>> 8) & 0x00f0) | ((p >>> 4) & 0x000f));
			}
		}
	}

	/** Draws the pixels inside the clip; with transparency, transparent pixels leave the screen alone. */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
		int left = Math.max(x, graphics.getClipX());
		int top = Math.max(y, graphics.getClipY());
		int w = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth()) - left;
		int h = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight()) - top;
		if (w <= 0 || h <= 0) return;
		int[] argb = new int[w * h];
		if (transparency) {
			// MicroEmulator's drawRGB overwrites what is there, so transparent pixels keep what is read here.
			((DisplayGraphics) graphics).getImage().getRGB(argb, 0, w, left, top, w, h);
		}
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int p = pixels[offset + (top + row - y) * scanlength + left + col - x];
				if (transparency && (p & 0xf000) == 0) continue;
				int v = ((p & 0xf000) << 16) | ((p & 0x0f00) << 12) | ((p & 0x00f0) << 8) | ((p & 0x000f) << 4);
				argb[row * w + col] = v | (v >>> 4);
			}
		}
		graphics.drawRGB(argb, 0, w, left, top, w, h, false);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		graphics.setColor(argbColor);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
}
