/*
 * Shared user-interface helpers: the fonts and line height used by the text code, a key-code to
 * bit-mask mapping, PNG loading with a cache keyed by name, and drawing of numbers from a digit
 * image strip.
 */
package com;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiResources {

    public static int baseX = 27;
    public static int baseY = 28;
	public static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Computed once from bigFont when the class loads; because it is final, it does not follow a
     * later change to bigFont.
     */
    public static final short lineHeight = (short) bigFont.getHeight();
    public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static Hashtable imageCache = new Hashtable();

	public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int index, int x, int y) {
		g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, 0);
    }
    /**
     * Maps each handled key to its own bit, and -5 and KEY_NUM5 share 16. Number keys other than 5
     * shift 256 by their digit, so KEY_NUM3 gives 256 << 3 = 2048; any other key gives 0.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 2097152;
            case -6:
                return 1048576;
            case -5:
            case Canvas.KEY_NUM5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case Canvas.KEY_POUND:
                return 524288;
            case Canvas.KEY_STAR:
                return 262144;
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                return 256 << (keyCode - Canvas.KEY_NUM0);
            default:
                return 0;

        }
    }
    public static void logError(Exception e) {
    	e.printStackTrace();
    }

    /**
     * Loads an image on its first request and serves later requests for the same name from the
     * cache.
     */
    public static Image loadImage(String name) {
        Image image = (Image) imageCache.get(name);
        if (image == null) {
            imageCache.put(name, loadImageFile(name));
            image = (Image) imageCache.get(name);
        }
        return image;
    }

    private static Image loadImageFile(String name) {
        Image image = null;
        try {
            // Images are read as resources named "/" + name + ".png"; a failure is logged and
            // gives null.
            image = Image.createImage("/" + name + ".png");
        } catch (Exception exception) {
            System.out.println("找不到图片文件"+name);
            exception.printStackTrace();
        }
        return image;
    }

    public static void clearImageCache() {
        try{
        	// Clears the cache, repeating until it reports empty, and ignores any exception.
        	while (!imageCache.isEmpty()) {
            imageCache.clear();
        	}
        }catch(Exception e){
        }
    }

    /**
     * Draws the absolute value of number from a strip of 7x10-pixel digit cells, where digit d
     * starts at x 7*d. The leftmost digit goes at x 158, each later one 7 pixels to its right, at
     * y top. Example: 42 draws 2 at 165, then 4 at 158.
     */
    public static void drawDigits(Graphics g, Image img, int x, int y, int anchor, int number, int space, int top) {
    	number = Math.abs(number);
    	String str = String.valueOf(number);
    	int i = str.length();
    	int start = i;
        while (true) {
            if (start <= 0) {
                return;
            }
            drawImageRegion(g, img, 7 * Integer.parseInt(str.substring(start - 1, start)), 0, 7,
            		10, 0, 158 + start * 7 - 7 * (i - 1), top);
            start--;
        }
    }
}
