/*
 * Keeps the items and state of the menu screens and paints whichever one is current. setState
 * either replaces the item list for list menus or wraps a block of text into the shared board for
 * text pages. Some states have side effects: the main menu applies the sound setting, and state 23
 * starts the global score fetch. paint clears the screen, draws the splash, then draws by state,
 * with the selected item shown in font 0. The state numbers that setState handles and those that
 * paint handles must agree.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Device;

final class MenuScreen
{
    String[] items;
    int selectedIndex;
    /**
     * pageIndex and pageCount page the global score list, 11 rows per page. setState does not
     * reset them.
     */
    int pageIndex, pageCount, state, itemCount;
    final GameCanvasScreen canvas;

    MenuScreen(GameCanvasScreen canvas1, int state1)
    {
        canvas = canvas1;
        pageIndex = 0;
        pageCount = 0;
        setState(state1);
    }

    /**
     * States that set no items keep the previous list. selectedIndex is reset on every call.
     */
    final void setState(int state1)
    {
        state = state1;
        switch(state)
        {
        case -20:
            items = (new String[] {
                "Main Menu", "THE CRANE'S STANCE", "THE MONKEY'S SHADOW", "THE TIGER'S PAW", "THE WOODPECKER'S DANCE", "THE DRAGON'S BACK", "THE ELEPHANT'S MIGHT", "THE PHOENIX FLIGHT"
            });
            break;

        case 0:
            items = (new String[] {
                "Start Game", "Instructions", "", "Top Score", "Global Scorecard", "About Kestrel Games", "Exit"
            });
            // soundState 1 labels the toggle "Sound off" and re-enables sound, and 2 does the
            // reverse. Any other value leaves the entry an empty string.
            switch(canvas.settings.soundState)
            {
            case 1:
                items[2] = "Sound off";
                canvas.settings.resumeMusic();
                break;

            case 2:
                items[2] = "Sound on";
                canvas.settings.stopMusic();
                break;
            }
            // Returning to the main menu releases the canvas score screen.
            if(canvas.scoreScreen != null)
                canvas.scoreScreen = null;
            Device.activeIndex = -1;
            break;

        case 1:
            // Wrapped at 30 characters per line into the shared board, which paint draws for state
            // 1.
            canvas.settings.board.wrapText("Its rush hour in Tokyo and Yoshimoro San is late on the first day of his job! Help Yoshimoro San to sprint through the chaotic Tokyo streets to reach on time. Jump over the various obstacles on the road by pressing  key 4, 5 or 6. The more  he runs, the faster he runs!", 30);
            break;

        case 4:
            // paint draws this page lower, at y 130 with 20 spacing, along with Back and Continue
            // hints.
            canvas.settings.board.wrapText("Retrieval of Global Scorecard depends on carrier network and handset compatibility", 30);
            break;

        case 5:
            canvas.settings.board.wrapText("Did you know that pufferfish is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.kestrelgames.example. What r u waiting for? Get Hooked!", 30);
            break;

        case 6:
            canvas.settings.board.wrapText("Congratulation!All Mission Completed!Thanks For Playing", 30);
            break;

        case 10:
            items = (new String[] {
                "Main Menu", "Story Mode", "Action Mode"
            });
            break;

        case 20:
            items = null;
            break;

        case 23:
            // fetchScores runs on the calling thread, so this call returns only after the request
            // finishes or fails.
            canvas.prompt.fetchScores();
            break;

        case 30:
            // State 30 wraps no text, so its page shows whatever the board last held.
            canvas.score = 1;
            break;

        case 66:
            canvas.settings.board.wrapText("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 30);
            break;

        case 99:
            items = (new String[] {
                "Continue", "New Game", "Main Menu", "Exit"
            });
            break;
        }
        // For state 20 items is null and itemCount keeps its previous value.
        if(items != null)
            itemCount = items.length;
        selectedIndex = 0;
    }

    final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
        canvas.paintSplash(g);
        switch(state)
        {
        // Draws the game in place of a menu, on top of the splash.
        case -200:
            canvas.paintGame(g);
            return;

        case -20:
            paintMenuItems(g, items, 80, 20);
            return;

        case 0:
            paintMenuItems(g, items, 90, 28);
            return;

        case 1:
        case 5:
        case 6:
        case 30:
            TextRenderer.setFont(1);
            // All four pages draw the board the same way: from y 90, 16 apart.
            switch(state)
            {
            case 1:
                canvas.settings.board.drawLines(g, 90, 16, 17);
                break;

            case 5:
                canvas.settings.board.drawLines(g, 90, 16, 17);
                break;

            case 6:
                canvas.settings.board.drawLines(g, 90, 16, 17);
                break;

            default:
                canvas.settings.board.drawLines(g, 90, 16, 17);
                break;
            }
            return;

        // Ranks 1 to 5 sit at x 155 and scores at x 257, in rows 20 apart from y 151, with a white
        // rule above each row at 147 + 20j.
        case 2:
            TextRenderer.setFont(1);
            TextRenderer.drawText(g, "Top Score", Device.screenWidth / 2, 110, 17);
            TextRenderer.drawText(g, "Top 5", 150, 110 + 20, 17);
            TextRenderer.drawText(g, "Score", 150 + 107, 110 + 20, 17);
            g.setColor(0xffffff);
            for(int j = 0; j < 5; j++)
                g.fillRect(165, 147 + 20 * j, 156, 1);

            for(int j = 0; j < 5; j++)
                TextRenderer.drawText(g, (new StringBuffer()).append(j + 1).toString(), 155, 151 + 20 * j, 17);

            for(int j = 0; j < 5; j++)
                TextRenderer.drawText(g, (new StringBuffer()).append(canvas.midlet.scores[j]).toString(), 150 + 107, 151 + 20 * j, 17);

            return;

        case 4:
            TextRenderer.setFont(1);
            canvas.settings.board.drawLines(g, 110 + 20, 20, 17);
            TextRenderer.drawText(g, "Back(#)", Device.screenWidth - 30, Device.screenHeight - 18, 17);
            TextRenderer.drawText(g, "Continue(*)", 50, Device.screenHeight - 18, 17);
            return;

        case 10:
        case 99:
            paintMenuItems(g, items, 140, 28);
            return;

        // Uses break where the other cases use return, with the same effect.
        case 23:
            paintScoreList(g, Device.screenWidth / 2, 80, 11, 16);
            break;
        }
    }

    /**
     * Rows are centred on x and placed 16 apart (icon << 4) from y 80, with a line under each row.
     */
    private void paintScoreList(Graphics g, int x, int y, int nd, int dh)
    {
        // Checks the second-to-last slot: slot 9 of the eleven-slot array while fetching, slot 8
        // of the ten rows once parsed.
        if(canvas.prompt.scores[canvas.prompt.scores.length - 2] == null)
        {
            TextRenderer.setFont(1);
            TextRenderer.drawText(g, "Loading...", x, 168, 17);
            return;
        }
        // Last page index from the entry count. With 10 entries, 10 / 11 - 1 = -1, and the
        // remainder 10 raises it to 0, so there is one page. With 25 entries, 1 plus the remainder
        // gives 2, so pages 0 to 2.
        if(pageCount == 0 || pageCount < canvas.prompt.scores.length / 11 - 1)
        {
            pageCount = canvas.prompt.scores.length / 11 - 1;
            if(canvas.prompt.scores.length % 11 > 0)
                pageCount++;
        }
        if(pageIndex > pageCount)
            pageIndex = pageCount;
        int icon = 0;
        // A page starts at pageIndex * 11 and stops at 11 rows or at the end of the list.
        int start = pageIndex * 11;
        do
        {
            if(start >= canvas.prompt.scores.length || icon >= 11)
                break;
            TextRenderer.setFont(1);
            TextRenderer.drawText(g, canvas.prompt.scores[start], x, 80 + (icon << 4), 17);
            g.setColor(255, 255, 255);
            g.drawLine(20, 80 + (icon + 1 << 4), Device.screenWidth - 20, 80 + (icon + 1 << 4));
            start++;
            icon++;
        } while(true);
    }

    /**
     * Items are centred, y + i * nd apart. The main menu uses 90 and 28, so item 3 lands at y 174.
     */
    private void paintMenuItems(Graphics g, String[] am, int y, int nd)
    {
        for(int i = 0; i < am.length; i++)
            if(i == selectedIndex)
            {
                TextRenderer.setFont(0);
                TextRenderer.drawText(g, am[i], Device.screenWidth / 2, y + i * nd, 17);
            } else
            {
                TextRenderer.setFont(1);
                TextRenderer.drawText(g, am[i], Device.screenWidth / 2, y + i * nd, 17);
            }

    }
}
