/*
 * Draws a full-screen scrolling menu and passes the chosen item to the helper. The constructor
 * reads colors and flags from application properties, with fixed defaults, and loads a logo and an
 * icon strip. paint stacks an optional title bar, an optional greeting line and the logo. It then
 * draws a cached image of all rows and redraws the selected row on top in the selection colors. Up
 * and down keys either move the selection or scroll the list, with fitsOnScreen deciding which,
 * and fire activates the selected item.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {
    /**
     * Returns null on any failure, so a missing image only drops the logo or the icons.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public MenuCanvas(AppHelper helper, MenuItem[] items) {
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.setTitle(Strings.gameMenuTitle);
        this.setFullScreenMode(true);
        MIDlet midlet = helper.getMidlet();
        this.listener = helper;
        this.menuItems = items;
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.titleFontHeight = this.titleFont.getHeight();
        // Each color is read from an application property, and the second argument is the default
        // passed to AppHelper.parseInt.
        this.menuTitleBgColor = AppHelper.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 2631720);
        this.menuTitleBorderColor = AppHelper.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 3881787);
        this.menuTitleFontColor = AppHelper.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 16750853);
        this.menuBgColor = AppHelper.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0);
        this.menuFontColor = AppHelper.parseInt(midlet.getAppProperty("MenuFontColor"), 4824021);
        this.menuSelectFontColor = AppHelper.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 4824021);
        this.menuSelectBgColor = AppHelper.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 927802);
        this.menuSelectBorderColor = AppHelper.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 3289650);
        this.showUser = AppHelper.parseBoolean(midlet.getAppProperty("MenuShowUser"), true);
        this.centerLogo = AppHelper.parseBoolean(midlet.getAppProperty("MenuCenterLogo"), true);
        this.logoImage = loadImage("/hovr/hovr.png");
        this.iconImage = loadImage("/hovr/icon.png");
        // The icons are square, so the strip's height is also each icon's width; without the
        // image, iconSize stays 0.
        if (this.iconImage != null) {
            this.iconSize = this.iconImage.getHeight();
        }

        // A row is the taller of the title font and the icon, plus 2 pixels above and 2 below, so
        // a 16-pixel font with 16-pixel icons gives 20.
        this.itemHeight = (this.titleFontHeight > this.iconSize ? this.titleFontHeight : this.iconSize)
        + 2 + 2;
    }

    // The icon image is a horizontal strip of square icons; draws the one at iconIndex.
    private void drawIcon(Graphics g, int iconIndex, int x, int y) {
        if (this.iconImage != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(x, y, this.iconSize, this.iconSize);
            // Shifts the strip left by iconIndex icons so only that icon shows inside the clip.
            // Index 2 with size 16 draws at x - 32.
            g.drawImage(this.iconImage, x - iconIndex * this.iconSize, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private Image buildMenuImage() {
        int width = this.getWidth();
        // The image is rebuilt only when it is missing or the canvas width has changed, and it
        // holds every row in the normal colors only.
        if (this.menuImage == null || this.menuImage.getWidth() != width) {
            this.menuImage = Image.createImage(width, this.menuItems.length * this.itemHeight);
            Graphics g = this.menuImage.getGraphics();
            g.setFont(this.titleFont);

            for (int index = 0; index < this.menuItems.length; ++index) {
                this.drawItem(this.menuItems[index], g, width, index, 0, this.menuBgColor, this.menuBgColor, this.menuFontColor);
            }
        }

        return this.menuImage;
    }

    private void drawItem(MenuItem item, Graphics g, int width, int index, int top, int bgColor, int borderColor, int fontColor) {
        // top is the y of the list's origin, and each row adds one itemHeight, so with a height of
        // 20, row 3 starts at top + 60.
        top += this.itemHeight * index;
        g.setColor(bgColor);
        g.fillRect(0, top, width, this.itemHeight);
        g.setColor(borderColor);
        g.drawRect(0, top, width, this.itemHeight);
        String action = item.getAction();
        // The icon is picked by the item's action: start 1, login 2, help 4, community 5, exit 6
        // and anything else 3. Index 0 is left for the title bar.
        this.drawIcon(g, "cmd:start".equals(action) ? 1 : ("cmd:login".equals(action) ? 2 : ("cmd:exit".equals(action) ? 6 : ("cmd:help".equals(action) ? 4 : ("cmd:community".equals(action) ? 5 : 3)))), 5, top + (this.itemHeight - this.iconSize) / 2);
        g.setColor(fontColor);
        // The icon sits at x 5, so the label begins 5 pixels past the icon's right edge.
        g.drawString(item.getLabel(), 10 + this.iconSize, top + (this.itemHeight - this.titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    private Image buildTitleImage() {
        // With no title there is no bar, and paint then starts the content at y 0.
        if (this.getTitle() == null) {
            return null;
        } else {
            int width = this.getWidth();
            if (this.titleImage == null || this.titleImage.getWidth() != width) {
                // The bar is the taller of the icon and the font plus 3 pixels above and 3 below,
                // and its bottom pixel row is the border line.
                int height = (this.iconSize > this.titleFont.getHeight() ? this.iconSize : this.titleFont.getHeight()) + 3 + 3;
                this.titleImage = Image.createImage(width, height);
                Graphics g = this.titleImage.getGraphics();
                g.setColor(this.menuTitleBgColor);
                g.fillRect(0, 0, width, height);
                g.setColor(this.menuTitleBorderColor);
                g.drawLine(0, height - 1, width, height - 1);
                this.drawIcon(g, 0, 4, 3);
                g.setFont(this.titleFont);
                g.setColor(this.menuTitleFontColor);
                g.drawString(this.getTitle(), 8 + this.iconSize, (height - this.titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }

            return this.titleImage;
        }
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        int y = 0;
        g.setColor(this.menuBgColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        Image title;
        if ((title = this.buildTitleImage()) != null) {
            g.drawImage(title, 0, 0, Graphics.TOP | Graphics.LEFT);
            y = title.getHeight();
            // Clips the content below the bar so the scrolled rows never draw over it.
            g.setClip(0, title.getHeight(), width, this.getHeight() - title.getHeight());
        }

        // scrollOffset is never positive, so this shifts everything under the title upward as the
        // list scrolls.
        g.translate(0, this.scrollOffset);
        String userName;
        if (this.showUser) {
            String[] loginInfo;
            // Only a login array of exactly three elements counts as a signed-in user, and its
            // first element is the name shown.
            if ((loginInfo = UserSession.getLoginInfo()) != null && loginInfo.length == 3) {
                userName = loginInfo[0];
            } else {
                userName = null;
            }

            g.setColor(this.menuFontColor);
            g.setFont(this.smallFont);
            String greeting = "Unregistered";
            if (userName != null) {
                greeting = "Welcome " + userName;
            }

            // Right-aligns the greeting with a 5-pixel margin.
            g.drawString(greeting, width - this.smallFont.stringWidth(greeting) - 5, y, Graphics.TOP | Graphics.LEFT);
            y += this.smallFont.getHeight();
        }

        Image logo;
        if ((logo = this.logoImage) != null) {
            g.drawImage(logo, this.centerLogo ? (width - logo.getWidth()) / 2 : 5, y, Graphics.TOP | Graphics.LEFT);
            y += logo.getHeight();
        }

        Image menu;
        if ((menu = this.buildMenuImage()) != null) {
            g.drawImage(menu, 0, y, Graphics.TOP | Graphics.LEFT);
            g.setFont(this.titleFont);
            // The selected row is drawn again at its place in the list, over the cached image, in
            // the selection colors.
            this.drawItem(this.menuItems[this.selectedIndex], g, width, this.selectedIndex, y, this.menuSelectBgColor, this.menuSelectBorderColor, this.menuSelectFontColor);
        }

    }

    protected final void keyPressed(int keyCode) {
        // UP and LEFT move up, RIGHT and DOWN move down, FIRE activates. As a fallback, the digit
        // keys 2, 5 and 8 do the same.
        switch (this.getGameAction(keyCode)) {
        case UP:
        case LEFT:
            this.moveUp();
            return;
        case RIGHT:
        case DOWN:
            this.moveDown();
            return;
        case FIRE:
            this.activate();
            return;
        default:
            switch (keyCode) {
            case KEY_NUM2:
                this.moveUp();
                return;
            case KEY_NUM5:
                this.activate();
                return;
            case KEY_NUM8:
                this.moveDown();
            default:
                return;
            }
        }
    }

    private final void activate() {
        MenuItem item = this.menuItems[this.selectedIndex];
        if (this.menuItems != null) {
            this.listener.commandSelected(item);
        }

    }

    /**
     * Moves the selection down if the next row fits. Otherwise it scrolls the list up one row and
     * keeps the selection, so repeated presses first bring the next row into view. On the last row
     * nothing happens.
     */
    private final void moveDown() {
        if (this.selectedIndex + 1 < this.menuItems.length) {
            if (this.fitsOnScreen(this.selectedIndex + 1)) {
                ++this.selectedIndex;
            } else {
                this.scrollOffset -= this.itemHeight;
            }

            this.repaint();
        }
    }

    /**
     * Works like moveDown, but scrolling back stops at offset 0. On the first row it still scrolls
     * back toward 0, which brings the greeting and logo into view again.
     */
    private final void moveUp() {
        if (this.selectedIndex - 1 >= 0) {
            if (this.fitsOnScreen(this.selectedIndex - 1)) {
                --this.selectedIndex;
            } else {
                this.scrollOffset += this.itemHeight;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }
            }
        } else {
            this.scrollOffset += this.itemHeight;
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }

        this.repaint();
    }

    /**
     * Follows the paint layout and counts the small-font greeting line when it is shown, the title
     * and the logo. A row fits if it starts at least one row height from the top and leaves two
     * rows below it. With a height of 320 and rows of 22, itemTop must lie in 22..276.
     */
    private boolean fitsOnScreen(int index) {
        // Uses the same offsets as paint, so the answer matches what is drawn.
        int top = this.scrollOffset + (this.showUser ? this.smallFont.getHeight() : 0);
        Image title;
        if ((title = this.buildTitleImage()) != null) {
            top += title.getHeight();
        }

        if (this.logoImage != null) {
            top += this.logoImage.getHeight();
        }

        int itemTop;
        if ((itemTop = top + index * this.itemHeight) < this.itemHeight) {
            return false;
        } else if (itemTop + (this.itemHeight << 1) > this.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set once by the constructor. paint indexes it with selectedIndex, starting at 0, so it must
     * hold at least one item.
     */
    private final MenuItem[] menuItems;

    /**
     * Full-screen mode is set again each time the canvas is shown.
     */
    protected final void showNotify() {
        this.setFullScreenMode(true);
    }

    private final AppHelper listener;
    private final Image logoImage;

    private final Font titleFont;
    private final int titleFontHeight;
    private final int menuBgColor;

    private final int menuFontColor;
    private final int menuSelectFontColor;
    private final int menuSelectBgColor;

    private final int menuSelectBorderColor;
    private final int menuTitleBorderColor;
    private final int menuTitleBgColor;

    private final int menuTitleFontColor;
    private final boolean showUser;
    private final boolean centerLogo;
    /**
     * Index of the highlighted row. moveUp and moveDown change it by one only within 0 to length -
     * 1.
     */
    private int selectedIndex;

    /**
     * Vertical shift of the content, always 0 or negative, changed in steps of itemHeight.
     */
    private int scrollOffset;
    private Image iconImage;

    private int iconSize;
    private Image titleImage;
    /**
     * Cached rows in the normal colors, rebuilt by buildMenuImage when the width changes.
     */
    private Image menuImage;
    private final int itemHeight;


    private final Font smallFont;
}
