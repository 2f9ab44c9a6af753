/*
 * Lays out a title, with a period appended, into lines at most 200 pixels wide in the current
 * font, and keeps a scroll cursor over those lines. layout must run before scrolling, because
 * scrollDown bounds currentLine by lineCount.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// Splits TEXT into LINE_WIDTH - length lines, when rendered with FONT.
public final class TextPager {

    private Font font;
    private int lineWidth;
    private String text;
    private int lineCount;
    private Vector lines;
    private int currentLine;
    public TextPager() {
       this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
       this.currentLine = 0;
    }

    // Split the text and iterate through the various characters and layout the textual element

    public final void layout(String title, int x, int y, int width, int height, int scrollBarWidth){
        this.text = new StringBuffer(String.valueOf(title)).append(".").toString();

        this.lineWidth = 200;
        int lineStart = 0;
        this.lineCount = 0;

        this.lines = new Vector(5, 2);
        for (int i = 0; i < this.text.length(); i++) {
			char currentChar = this.text.charAt(i);
            // A line closes when adding this character reaches the width, at the last character,
            // or at a newline. The substring leaves out index i, so the closing character starts
            // the next line, a newline is skipped, and the appended final character lands in no
            // line.
            if (this.font.stringWidth(this.text.substring(lineStart, i + 1)) >= this.lineWidth ||
				i == this.text.length()-1 || currentChar == '\n') {
				this.lines.addElement(this.text.substring(lineStart, i));
				if (currentChar == '\n') {
					lineStart = i+1;
				} else {
                   lineStart = i;
                }
                this.lineCount++;
            }
        }
    }

    public final void scrollDown() {
        if (this.currentLine < this.lineCount-1) {
            this.currentLine++;
        }
    }

    public final void scrollUp() {
        if (this.currentLine > 0) {
            this.currentLine--;
        }
    }

    public final void reset() {
        this.currentLine = 0;
    }

    public final void tick(int time) {
        // No action
    }

    public final void setFont(Font f) {
        this.font = f;
    }
}
