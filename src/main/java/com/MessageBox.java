/*
 * Types dialogue text onto the screen one character per call, using shared static state. paginate
 * breaks the text into lines that fit the width in UiResources.bigFont, handling control
 * characters for newlines, page breaks and color codes. splitPages then groups those lines into
 * pages of as many lines as fit the height. drawPage and drawScrolling lay the text out on the
 * first call after resetAll or resetScroll clears it, then draw the revealed lines and advance the
 * reveal by one character. Callers poll isPageDone, then call nextPage or showAllLines to move on.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    /**
     * Characters shown of the partially revealed line; the line is drawn before this is
     * incremented, so the first call on a line draws none of it.
     */
    private static int visibleChars;
    /**
     * Count of fully revealed lines on the current page, stored as a byte.
     */
    private static byte visibleLines;
    /**
     * Cleared by a space and set by each color-code character during paginate; read through
     * isWordPending.
     */
    private static boolean wordPending;
    /**
     * When set at the end of paginate, the first page is shown at once instead of typed; paginate
     * clears it afterwards.
     */
    private static boolean pendingReset;
    /**
     * Vertical pixel offset for drawScrolling, lowered by one on each call so the text rises.
     */
    private static int scrollOffset = 0;
    
    /**
     * Index into pages of the page being shown.
     */
    private static byte pageIndex;
    /**
     * Last color code met by paginate, read through getColorCode and hasNextDialog.
     */
    private static int colorCode;
    /**
     * Indexed as pages[page][line]; null means the text is laid out again on the next draw.
     */
    private static String pages[][];
    /**
     * Each line is drawn four times in black, shifted one pixel left, right, down and up, then
     * once in the text color on top, which gives a one-pixel outline.
     */
    public static void drawPage(Graphics g, String text, int tag, int type, int x, int y, int width, int height) {

        if (pages == null) {
            paginate(text, width, height);
        }
        // Copied first because the reveal counters are advanced after the partial line is drawn.
        int charsShown = visibleChars;
        g.setFont(UiResources.bigFont);
		g.setColor(0xD9BB7A);//字体颜色
        for (int i = 0; i < pages[pageIndex].length; i++) {            
            if (i < visibleLines) { // 如果显示行数小于分页数组某页的长度，显示某页，显示行数超出文字长度
            	String line = pages[pageIndex][i];
            	int lineX = x;
            	int lineY = y + UiResources.lineHeight * i;
            	// An x of -1 centers each whole line in a 240-pixel width, so a 100-pixel line
            	// starts at 70.
            	if (lineX == -1) { // center the line
            		lineX = (240 - UiResources.bigFont.stringWidth(line)) / 2;
            	}
            	g.setFont(UiResources.bigFont);
            	// Resets the clip to the full 240x320 area before each line is drawn.
            	g.setClip(0, 0, 240, 320);
            	g.setColor(0x000000);
            	g.drawString(line, lineX + 1, lineY, Graphics.TOP | Graphics.LEFT);
            	g.drawString(line, lineX - 1, lineY, Graphics.TOP | Graphics.LEFT);
            	g.drawString(line, lineX, lineY + 1, Graphics.TOP | Graphics.LEFT);
            	g.drawString(line, lineX, lineY - 1, Graphics.TOP | Graphics.LEFT);
            	g.setColor(0xD9BB7A);
            	g.drawString(line, lineX, lineY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // While the page still has unrevealed lines, draws the first charsShown characters of the
        // next one, then reveals one more character or, once the whole line is shown, counts it as
        // revealed. Example: a 3-character line takes four calls that show 0, 1, 2 and 3
        // characters, then visibleLines goes up by one.
        if (visibleLines < pages[pageIndex].length) {// 如果显示行数小于分页数组某页的长度，显示某页
            if (charsShown > 0) {
				g.setColor(0x000000);//字体颜色
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charsShown, x+1, y+UiResources.lineHeight*visibleLines, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charsShown, x-1, y+UiResources.lineHeight*visibleLines, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charsShown, x, y+UiResources.lineHeight*visibleLines+1, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, charsShown, x, y+UiResources.lineHeight*visibleLines-1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xD9BB7A);//字体颜色
                g.drawSubstring(pages[pageIndex][visibleLines], 0, charsShown, x,
                        y+UiResources.lineHeight*visibleLines, Graphics.TOP | Graphics.LEFT);
            }
            
            if (charsShown < pages[pageIndex][visibleLines].length()) {
                visibleChars++;
            } else {
            	visibleChars = 0;
             	visibleLines++;
            	}
            }
    }
    /**
     * Walks the text with strID as the index into the remaining string prStr and letterWidth as
     * the running pixel width; each time a line is cut, prStr is trimmed to what follows it and
     * both counters go back to zero. The remainder is always added as the last line, and pages are
     * then built from pageMaxHeight / lineHeight lines each, with the reveal restarted at page 0.
     */
    private static void paginate(String str,int rowMaxWidth, int pageMaxHeight){
        String prStr=str;
        Font fnt = UiResources.bigFont;
        int strWidth = rowMaxWidth;
        int letterWidth = 0;
        int strID = 0;
        String[] splitSringArr = null;

        if (prStr !=null) {
            if (strWidth < fnt.charWidth('\u54c8')) { // 如果每行最大宽度小于中文字符宽度,就把每行最大宽度取为中文字符宽度
                strWidth = fnt.charWidth('\u54c8'); // 按屏幕中文子符数长为每行最大字符数
            }
            Vector line = new Vector();
            char temp = '\0';
            for (; prStr.length() > strID;) { // 循环直至行尾
                System.out.println("strID =" + strID);
                temp = prStr.charAt(strID);
                if (temp == ' ') {
                    wordPending = false;
                }
                // Control characters are handled by the cases below; every other character goes
                // through the default width check.
                switch (temp) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 0x0B:
                    case 0x0E:
                    case 0x0F:
                    case 0x11:
                    case 0x12: // 颜色码字符
                        // Drops the string up to and including the control character, then sets
                        // colorCode: codes 0 to 7 keep their own value and the other codes map to
                        // the values below.
                        prStr = prStr.substring(strID + 1);
                        if (temp == 0) {
                            colorCode = 0;
                        }
                        if (temp == 1) {
                            colorCode = 1;
                        }
                        if (temp == 2) {
                            colorCode = 2;
                        }
                        if (temp == 3) {
                            colorCode = 3;
                        }
                        if (temp == 4) {
                            colorCode = 4;
                        }
                        if (temp == 5) {
                            colorCode = 5;
                        }
                        if (temp == 6) {
                            colorCode = 6;
                        }
                        if (temp == 7) {
                            colorCode = 7;
                        }
                        if (temp == 0xB) {
                            colorCode = 0x0D;
                        }
                        if (temp == 0x0F) {
                            colorCode = 0x11;
                        }
                        if (temp == 0x11) {
                            colorCode = 0x15;
                        }
                        if (temp == 0x0E) {
                            colorCode = 0x10;
                        }
                        if (temp == 0x12) {
                            colorCode = 0x16;
                        }
                        if (temp == 0x13) {
                            colorCode = 0x17;
                        }
                        
						// The control character's own width is counted like a printed character's,
						// wrapping the line if it overflows.
						letterWidth=fnt.charWidth(temp)+letterWidth;
						if(letterWidth>strWidth){
							line.addElement(prStr.substring(0, strID));
							prStr = prStr.substring(strID);
							letterWidth = 0;
							strID = 0;
						}else{
							 strID += 1;
						}
                        wordPending = true;
                        break;

                    // Characters 8 and 13 are deleted in place without moving strID, so the next
                    // character moves into that index.
                    case 8: // char-8
                        StringBuffer sb = new StringBuffer(prStr);
                        sb.deleteCharAt(strID);
                        prStr = sb.toString();
                        break;

                    case 9: // char-9
                        sb = new StringBuffer(prStr);
                        sb.deleteCharAt(strID);
                        // Character 9 is replaced by the four-character sequence, which the next
                        // iterations measure as ordinary text.
                        sb.insert(strID, "\ufffd\ufffd\ufffd\ufffd");
                        prStr = sb.toString();
                        break;

                    case 13: // char-13
                        sb = new StringBuffer(prStr);
                        sb.deleteCharAt(strID);
                        prStr = sb.toString();
                        break;

                    // Character 10 closes the current line without keeping the newline itself.
                    case 10: // char-10 换行字符
                        line.addElement(prStr.substring(0, strID));
                        prStr = prStr.substring(strID + 1);
                        letterWidth = 0;
                        strID = 0;
                        break;

                    case 12: // char-12 分页
                        sb = new StringBuffer(prStr);
                        sb.deleteCharAt(strID);
                        prStr = sb.toString();
                        // Character 12 adds the page-break marker line that splitPages looks for;
                        // the partial line still in prStr is not closed, so it lands after the
                        // marker.
                        line.addElement("\ufffd\ufffd\u04bb\u04b3");
                        break;

                    default:
                        letterWidth=letterWidth+fnt.charWidth(temp);

                        // Example: with width 190 and 12-pixel characters, 15 characters reach 180
                        // and the 16th makes 192, so the first 15 become a line and the 16th is
                        // measured again as the first of the next.
                        if (letterWidth > strWidth) { // 如果当前宽度数大于最大行宽度
                            line.addElement( prStr.substring(0, strID)); // 向行字符串里添加, 从开始到当前的字符串
                            prStr = prStr.substring(strID); // 剩下的字符为
                            letterWidth = 0;
                            strID = 0;
                        } else {
                            strID += 1;
                        }
                        break;
                }
            }
            // Remainder after the last break, which may be empty.
            line.addElement(prStr);
            splitSringArr = new String[line.size()];
            line.copyInto(splitSringArr);
        }
		// Example: height 200 and a lineHeight of 20 give 10 lines per page.
		pages =splitPages(splitSringArr, (pageMaxHeight / UiResources.lineHeight));
        pageIndex = 0;
        visibleLines = 0;
        visibleChars = 0;
        if (pendingReset) {
            showAllLines();
        }
        pendingReset = false;
    }
    /**
     * Marks every line of the current page as revealed, ending the typing effect for it.
     */
    public static void showAllLines() { 
        visibleLines =(byte) pages[pageIndex].length;//立即显示
    }

    public static boolean isPageDone() {// 判断是否完成一页
        if (visibleLines >= pages[pageIndex].length) {
            return true;
        }
        return false;
    }

    /**
     * Moves to the next page with the reveal restarted; on the last page it returns false and
     * stays put.
     */
    public static boolean nextPage() {// 是否能完成下一页,显示标志

        if (pageIndex < (pages.length-1)) { // 如果当前页小于总页数
            pageIndex++;
            visibleChars = 0;
            visibleLines = 0;
            return true;
        }

        return false;
    }

    /**
     * Clearing pages makes the next drawPage or drawScrolling lay out its text again.
     */
    public static void resetAll(boolean immediate) {
        pages = null;
        pendingReset = false;
    }
	/**
	 * Two passes use the same rules: the first counts pages to size the array and the second fills
	 * them. A text line joins the current page, which closes when it holds maxPageHeight lines or
	 * the input ends; a marker closes a non-empty page and is dropped when the page is empty, so
	 * leading or repeated markers add no empty pages. Example: 25 lines at 10 per page give pages
	 * of 10, 10 and 5.
	 */
	private static String[][] splitPages(String[] lines, int maxPageHeight) {// 分割分页,每一行的字符串数组,每页的高度
		int i=0;
        int b = 0;
        for (int a = 0; a < lines.length; a++) { // 字符串效组
            if (lines[a].equals("\ufffd\ufffd\u04bb\u04b3")) { // 换页字符
                if (b == 0) { // 多个连续分页字符,或开头分页字符
                    continue; // 去除多个连续分页字符
                }
            } else {
            	b++;
                if (b % maxPageHeight != 0 && a != lines.length - 1) {
                    continue;
                }
            }
            //在字符串尾分页或者已经分了足够的页数
            i++;
            b = 0;
        }
        // At least one page slot is allocated even when the first pass closed none.
        if (i == 0) {
            i = 1;
        }

        Vector oneLine = new Vector();
		String[][] pagesSplit=new String[i][];
        i = 0;
        b = 0;
        for (int a = 0; a < lines.length; a++) {
            if (lines[a].equals("\ufffd\ufffd\u04bb\u04b3")) { // 换页字符
                if (b == 0) {
                    continue;
                }
            } else {
            	b++;
                oneLine.addElement(lines[a]);
                if (b % maxPageHeight != 0 && a != lines.length - 1) {
                    continue;
                }
            }
            //在字符串尾分页或者已经分了足够的页数
            pagesSplit[i] = new String[oneLine.size()];
            oneLine.copyInto(pagesSplit[i]);
            oneLine.removeAllElements();
            i++;
            b = 0;
        }
        System.gc();
        return pagesSplit;
    }

    /**
     * 获取当前字体颜色
     */
    public static int getColorCode() {
        return colorCode;
    }
    
    /**
     * Uses the same typing reveal as drawPage but with no outline. The text is laid out 190 wide
     * and 200 high and drawn at x 30 into a 190x40 clip window at y 220. It starts at y 260 and
     * rises one pixel per call.
     */
    public static void drawScrolling(Graphics g, String text, int tag, int type, int x, int y) {
		g.setClip(30, 220, 190, 40 );
		scrollOffset--;
		y = 260 + scrollOffset;
		int h = 200;
		int w = 190;
		x = 30;

		if (pages == null) {
            paginate(text, w, h);
        }
		int charsShown = visibleChars;
        g.setFont(UiResources.bigFont);
        g.setColor(0x000000);//字体颜色

        for (int i = 0; i < pages[pageIndex].length; i++) {
            if (i < visibleLines) { // 如果显示行数小于分页数组某页的长度，显示某页，显示行数超出文字长度
                g.drawString(pages[pageIndex][i], x, y + UiResources.lineHeight * i, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (visibleLines < pages[pageIndex].length) {// 如果显示行数小于分页数组某页的长度，显示某页
            if (charsShown > 0) {
                g.drawSubstring(pages[pageIndex][visibleLines], 0, charsShown, x, y
                        + UiResources.lineHeight * visibleLines, Graphics.TOP | Graphics.LEFT);
            }
            if (charsShown < pages[pageIndex][visibleLines].length()) {
                visibleChars++;
            } else {
                visibleChars = 0;
                visibleLines++;
            }
        }
        
        // Once the bottom of the revealed lines rises above the window top at 220, the offset
        // restarts at 0. Example: with lineHeight 16 and 3 lines revealed, 260 + offset + 48 < 220
        // first holds at offset -89.
        if(260 + scrollOffset + UiResources.lineHeight*(visibleLines)<220){
        	scrollOffset=0;
        }

    }

    /**
     * Also returns the scroll to its starting position.
     */
    public static void resetScroll() {
        resetAll(false);
        scrollOffset = 0;
    }

    public static boolean isWordPending() {
        return wordPending;
    }

    // Whether the line just shown leads on to the next one: narration lines (code 0x12) do not
    public static boolean hasNextDialog() {
        return colorCode != 0x16;
    }
}
