/*
 * Draws text with one of two bitmap fonts chosen by a static index, and holds one block of
 * word-wrapped lines per instance. wrapText splits a string at spaces and packs the words into
 * lines up to the limit. drawLines draws those lines centred at width / 2. The fonts are static
 * and loaded by the constructor, so an instance must exist before drawText can draw.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;

public final class TextRenderer
{

    /**
     * 1 selects largeFont and 0 selects smallFont. With any other value drawText draws nothing.
     */
    static void setFont(int i)
    {
        fontIndex = i;
    }

    public static void drawText(Graphics g, String s, int i, int j, int k)
    {
        if(fontIndex == 1)
            largeFont.drawString(g, s, i, j, k);
        else
        if(fontIndex == 0)
            smallFont.drawString(g, s, i, j, k);
    }


    public TextRenderer(int l, int i1)
    {
        width = l;
        try
        {
            smallFont = BitmapFont.load("/res/t/r.fnt", 16);
            largeFont = BitmapFont.load("/res/t/w.fnt", 16);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Rows start at y top and lie spacing apart. Lines are centred on
     * width / 2.
     */
    public final void drawLines(Graphics g, int top, int spacing, int anchor)
    {
        for(int i = 0; i < lines.length; i++)
            if(lines[i] != null)
                drawText(g, lines[i], width / 2, top + i * spacing, 17);

    }

    /**
     * Splits at each space, so two spaces in a row give an empty word. For "ab cd": the space at 2
     * adds "ab" and sets start to 3, no further space is found, and substring(3) adds "cd".
     */
    public final void wrapText(String s, int i)
    {
        String s1 = " ";
        String s2 = s;
        int start = 0;
        Vector vector = new Vector();
        for(int j = s2.indexOf(s1); j < s2.length() && j != -1; j = s2.indexOf(s1, j + s1.length()))
        {
            vector.addElement(s2.substring(start, j));
            start = j + s1.length();
        }
        vector.addElement(s2.substring(start + 1 - s1.length()));

        String as[] = new String[vector.size()];
        for(int l = 0; l < vector.size(); l++)
            as[l] = (String)vector.elementAt(l);

        lines = wrapWords(as, i);
    }

    /**
     * Packs words greedily: each word is tried as current + " " + word, and a line that would pass
     * the limit is closed and the word starts the next one. For example, "aa" and "bb" with limit
     * 5 give " aa" (3) and then " aa bb" (6 > 5). So " aa" is closed and "bb" ends the result. A
     * single word longer than the limit stays whole.
     */
    private static String[] wrapWords(String as[], int l)
    {
        String s = "";
        String s2 = "";
        Vector vector = new Vector();
        for(int k = 0; k < as.length; k++)
        {
            s = s2 + " " + as[k];
            if(s.length() > l)
            {
                vector.addElement(s2);
                s = as[k];
            }
            s2 = s;
        }

        vector.addElement(s);
        // One extra slot is left null, and drawLines skips null entries.
        String as1[] = new String[vector.size() + 1];
        for(int i = 0; i < vector.size(); i++)
            as1[i] = (String)vector.elementAt(i);

        return as1;
    }

    private int width;
    private String lines[];
    private static BitmapFont smallFont;
    private static BitmapFont largeFont;
    private static int fontIndex = 0;
}
