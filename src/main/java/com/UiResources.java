package com;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiResources {

    public static int baseX = 27;
    public static int baseY = 28;
	public static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, 0, 8);
    public static final short lineHeight = (short) bigFont.getHeight();
    public static final Font smallFont = Font.getFont(32, 0, 8);
    public static final Font largeFont = Font.getFont(64, 0, 8);

    private static Hashtable imageCache = new Hashtable();

	public static void drawImageRegion(Graphics g, Image dst, int srcX, int srcY, int width, int height, int index, int x, int y) {
		g.drawRegion(dst, srcX, srcY, width, height, 0, x, y, 0);
    }
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 2097152;
            case -6:
                return 1048576;
            case -5:
            case 53:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
                return 256 << (keyCode - 48);
            default:
                return 0;

        }
    }
    public static void logError(Exception e) {
    	e.printStackTrace();
    }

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
            image = Image.createImage("/" + name + ".png");
        } catch (Exception exception) {
            System.out.println("找不到图片文件"+name);
            exception.printStackTrace();
        }
        return image;
    }

    public static void clearImageCache() {
        try{
        	while (!imageCache.isEmpty()) {
            imageCache.clear();
        	}
        }catch(Exception e){
        }
    }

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
