/*
 * Loads a text colour from a resource and draws strings in that colour with the bold, medium
 * system font. load reads the whole stream one byte per char, trims it and parses it in base 16,
 * so a resource holding "00ff00" and a newline gives 0x00ff00. A missing resource or text that is
 * not hex becomes an IOException carrying the resource name.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font file holds the text colour as six hex digits. The glyphs are the platform's bold system
 * font.
 */
public final class BitmapFont {

    private final int color;
    private final Font font;

    private BitmapFont(int aColor) {
        color = aColor;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public static BitmapFont load(String name, int height) throws IOException {
        InputStream in = BitmapFont.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        StringBuffer text = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            text.append((char) c);
        }
        in.close();
        try {
            return new BitmapFont(Integer.parseInt(text.toString().trim(), 16));
        } catch (NumberFormatException e) {
            throw new IOException(name);
        }
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setColor(color);
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }
}
