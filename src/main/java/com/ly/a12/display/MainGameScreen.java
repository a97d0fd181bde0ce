/*
 * Runs one level of a tile-clearing puzzle on an 800x480 screen. The player taps an empty cell,
 * and the nearest tiles above, below, left and right of it are removed when two or more of them
 * share a value. Each cell is a Node holding its tile, pixel position, column, row and match
 * pattern, with links to its nearest tiles in the four directions; evaluateCell rescans those
 * links, updateCell recomputes the pattern from them, and cellMap tracks the empty cells whose tap
 * would score. Touch handlers turn presses into queued taps or button actions. The thread started
 * by enter runs the game loop at frameRate frames per second, processing taps, draining the time
 * bar and moving screenState through intro, play, shop, pause, ending and exit, while tick and
 * draw animate and paint from the same fields.
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.game.Counters;
import com.ly.a12.game.DrawInfo;
import com.ly.a12.game.Effect;
import com.ly.a12.game.MapReader;
import com.ly.a12.game.Node;
import com.ly.a12.game.Params;
import com.ly.a12.game.Particle;
import com.ly.a12.game.SaveManager;
import com.ly.a12.game.Sounds;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.Box;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.MathUtil;
import com.ly.a12.util.SoundManager;

import java.util.Hashtable;
import java.util.Vector;

public final class MainGameScreen extends BaseScreen implements Runnable {
    /**
     * Screen position of the board rectangle, uiRects[6], copied in enter. These are static
     * fields, so they hold the board of whichever screen entered last.
     */
    public static int boardX;
    public static int boardY;
    /**
     * Cell size in pixels. enter gives cellW and cellH the same value, so code that steps
     * vertically by cellW stays aligned with the rows.
     */
    public static int cellW;
    public static int cellH;
    /**
     * The eight sp01..sp08 animations, built and started in load and disposed in dispose. Being
     * static, their lifetime follows whichever screen last ran load or dispose.
     */
    public static MapWalker[] spriteAnims;
    public static MapWalker[] successAnims;
    /**
     * Lightning charges, kept as seven times the saved count in grid[1001][17]. Each use subtracts
     * 7, the button shows lightningLeft / 7, and exit writes lightningLeft / 7 back. Example: a
     * saved 3 gives 21, one use leaves 14, and the button shows 2.
     */
    public static int lightningLeft;
    /**
     * Clock-bonus charges, kept the same way as lightningLeft but saved in grid[1001][18].
     * onActionCode(4) spends 7 of them outside the guide.
     */
    public static int bombLeft;
    /**
     * Highest combo reached. This class only ever raises it, and state 2 copies it into
     * counters[0].
     */
    public static int maxCombo;
    /**
     * Set when no tile remains after a tap, after a lightning strike, or when time runs out on an
     * empty board. State 5 uses it to choose fireworks over the bird, and state 2 uses it to take
     * the win branch.
     */
    public static boolean levelFinished = false;
    /**
     * True for the tutorial on level 0 until grid[1001][19] is set. It restricts touches to one
     * target per step, stops the time drain, makes charges free and ends the level by starting a
     * fresh classic game.
     */
    public static boolean guideMode = false;
    private boolean loaded;
    /**
     * Top-left pixel of the tile sprite in cell (0,0): the board corner plus half the gap between
     * cell size and tile height. Touches are mapped to a column and row by dividing their offset
     * from this point by the cell size.
     */
    private int boardOriginX;
    private int boardOriginY;
    /**
     * Centre of cell (0,0). Tiles are drawn at this centre plus a whole number of cells.
     */
    private int cellCenterX;
    private int cellCenterY;
    private int cols;
    private int rows;
    private MapReader levelData;
    /**
     * Board nodes indexed [column][row]. values[0] is the tile (0 or less means empty), values[1]
     * and values[2] the sprite's top-left pixel, values[3] and values[4] the column and row, and
     * values[5] the pattern. children[0..3] link to the nearest tiles up, down, left and right.
     */
    private Node[][] cells;
    /**
     * Queued taps as {column, row}. onTouch inserts at index 0 and the loop also takes index 0, so
     * the newest tap is handled first.
     */
    private Vector<int[]> pendingTaps;
    /**
     * Upward shift in pixels of each column during the intro. It starts at 480, so every column
     * begins a full screen height above its place.
     */
    private int[] dropOffsets;
    /**
     * Tile count taken from header[2]. Each scoring tap lowers it by one, and initLevel adds it
     * into timeCost.
     */
    private int targetCount;
    /**
     * Width in pixels of the progress sprite, despite the name. A full bar is timeSecs * 1000
     * units of timeLeft.
     */
    private int timeSecs;
    /**
     * Remaining time in thousandths of a progress-bar pixel; draw shows timeLeft / 1000 pixels.
     * Example: a width of 300 gives a full value of 300000.
     */
    private int timeLeft;
    private int progressHeight;
    private Sprite progressImg;
    private Sprite clockImg;
    private Sprite lightningImg;
    private Sprite lightningBlueImg;
    private Sprite stopImg;
    private Sprite stopPressedImg;
    private Sprite shopImg;
    private MapWalker birdAnim;
    private Box pauseWindow;
    private Sprite backImg;
    /**
     * Extra y offset of the shop's back button: 3 while it is held, 0 otherwise.
     */
    private int pauseSlide;
    private Vector<DrawInfo> praiseHints;
    private Vector<Params> scoreHints;
    private Vector<Params> comboHints;
    private int touchX;
    private int touchY;
    private MapWalker summaryAnim;
    /**
     * Screen point shared by the tap animation (summaryAnim) and the dotted preview. drawBoard
     * turns it back into a cell index.
     */
    private int fxX;
    private int fxY;
    /**
     * Scale passed when drawing boomRectImg, chosen in enter from the row count.
     */
    private int boomSize;
    /**
     * True while the dotted preview of an empty cell's links is drawn.
     */
    private boolean summaryShowing;
    /**
     * Frames counted while time drains outside the guide. Divided by frameRate it gives the
     * seconds played.
     */
    private int playTicks;
    /**
     * Seconds the full bar lasts at 20 frames per second. Time penalties and bonuses also divide
     * by it.
     */
    private int timeCost;
    private float speedFactor;
    private float baseSpeed;
    private int levelNo;
    private boolean timeWarning;
    private Sprite[] tileImgs;
    private Sprite hitNumImg;
    private Sprite scoreNumImg;
    private Sprite proNumImg;
    private Sprite hitBgImg;
    private Sprite scoreGoImg;
    private Sprite blueDotImg;
    private Sprite blackDotImg;
    private Sprite[] praiseImgs;
    private Sprite boomRectImg;
    private Sprite timeProImg;
    private Sprite pauseBg1;
    private Sprite pauseBg2;
    private Sprite pauseText1;
    private Sprite pauseText2;
    private Sprite[][] pauseButtons;
    private Sprite shopBtImg;
    private Sprite guideImg;
    private MapWalker shopAnim;
    /**
     * Rectangles of the two buy buttons in the shop overlay, taken from Shop.anu sprites 0 and 1.
     */
    private int[][] shopRects;
    private MapWalker pauseAnim;
    /**
     * Rectangles of the five pause-menu buttons. onTouch handles them in this order: restart, main
     * menu, help, options, resume.
     */
    private int[][] pauseRects;
    private MapWalker uiAnim;
    /**
     * Sprite rectangles {x, y, width, height} from MainGameUI: 0 score, 1 progress bar, 2
     * lightning button, 3 shop button, 4 clock button, 5 pause button, 6 board. onActionCode's
     * codes are these same indexes.
     */
    private int[][] uiRects;
    private MapWalker boomAnim;
    private MapWalker lightAnim;
    /**
     * Tutorial step. Steps 0-2 tap cells (5,1), (0,4) and (1,3), step 3 presses the clock button,
     * step 4 uses the lightning on cell (4,3), and step 5 is reached once that cell is empty.
     */
    private int guideStep;
    /**
     * 0 intro drop, 1 play, 2 leave the level (handled only in run), 3 shop overlay, 4 pause menu,
     * 5 ending animation.
     */
    private byte screenState;
    /**
     * Press offsets in pixels for buttons: [0] lightning, [1] clock, [2] shop. updateLighting also
     * sets [0] and [1] to 2 on alternate frames to make those buttons blink.
     */
    private int[] pressOffsets;
    /**
     * Cell aimed at by the lightning. As onTouch assigns them, selRow holds the column index and
     * selCol the row index.
     */
    private int selRow;
    private int selCol;
    private int boomOffset;
    /**
     * 1 while an armed lightning previews its blast area on a pressed cell, 0 otherwise.
     */
    private int selState;
    /**
     * Frames counted across clock-bonus refills. It is not reset, so each refill runs until the
     * count next reaches a multiple of frameRate * 3.
     */
    private int timeTick;
    /**
     * Press offsets of the two shop buttons, 5 while held.
     */
    private int[] btnPress;
    private int comboCount;
    /**
     * Time in milliseconds of the last scoring tap or strike. A hit within 1000 ms of it extends
     * the combo, and a miss sets it to 0.
     */
    private long lastHitTime;
    /**
     * The real score. scoreShown trails it until updateScorePopups turns the difference into a
     * pop-up.
     */
    private int scoreTotal;
    private int scoreShown;
    /**
     * Alpha of the random placeholder tiles drawn in empty cells during the intro. It falls by 25
     * per step at the end, and play starts once it reaches 0 or less.
     */
    private int alpha;
    /**
     * Intro phase per column: 0 falling, 1 rising, 2 falling again.
     */
    private int[] colDone;
    private int dropSpeed;
    private int guideAlpha;
    private int guideTick;
    private boolean lightningPressed;
    private int guideDx;
    private int guideDy;
    private int effectCount;
    /**
     * Cells whose last computed pattern is non-zero, keyed "column|row". When it empties, play
     * ends, or hintFlag is set if tiles are left.
     */
    public Hashtable<String, Node> cellMap;
    /**
     * Removal effects. collapseCells adds them, tick updates them and drops those whose state
     * reaches 2.
     */
    public Vector<Effect> effects;
    public Vector<Particle> fireworks;
    /**
     * Top-left pixels of the previewed cell's four links: [0] up, [1] down, [2] left, [3] right.
     * The dot loops in drawBoard stop once they pass these points.
     */
    int[][] hitCorners = new int[4][2];
    /**
     * Keeps run's loop going; it is cleared in state 2 and in dispose. started is set by tick in
     * state 0, and run waits for it before doing any frame work.
     */
    private boolean running = false;
    private boolean started = false;
    /**
     * Frames per second of the game loop: 20 normally and 12 during the failure animation.
     * frameDelay is the matching frame length in milliseconds.
     */
    private int frameRate = 20;
    private int frameDelay = 1000 / frameRate;
    /**
     * True while summaryAnim plays at a processed tap; the loop clears it when the animation
     * stops.
     */
    private boolean hintShowing = false;
    private int fireworkTick = 0;
    private int birdX = 0;
    /**
     * Pixel positions of the tiles removed by the last collapse, indexed by direction in the same
     * way as children.
     */
    private int[][] neighborCoords = new int[4][2];
    private int[] scoreAnchor = new int[2];
    /**
     * Set when no empty cell can score but tiles remain. updateLighting then blinks the lightning
     * button while it is not armed.
     */
    private boolean hintFlag = false;
    /**
     * Armed by pressing the lightning button while a charge is left; the next release on the board
     * fires it.
     */
    private boolean lightningReady = false;
    /**
     * True while a clock bonus refills the bar. Touches during play are ignored until it ends.
     */
    private boolean bonusShowing = false;
    /**
     * True while the lightning animation plays. updateLighting clears the 3x3 block every frame
     * until the animation ends.
     */
    private boolean lightingOn = false;
    /**
     * 0 for classic and 1 for arcade. It selects the level file, base speed, music, and what
     * follows a win.
     */
    private int levelType;

    public MainGameScreen(int levelType) {
        this.levelType = levelType;
    }

    /**
     * Recomputes the pattern of cell (col,row) from its current links without rescanning the
     * board, then adds or removes its cellMap entry. The run loop calls it for each cell whose
     * links it has just moved after a collapse. A link to an empty edge cell reads as 0 and
     * matches nothing.
     */
    private void updateCell(int col, int row) {
        Node node = cells[col][row];
        node.values[5] = 0;
        int up = node.children[0].values[0];
        int down = node.children[1].values[0];
        int left = node.children[2].values[0];
        int right = node.children[3].values[0];

        // values[5] holds the match pattern of the cell
        if (left == right && left > 0) {
            node.values[5] = 1;
        }

        // The pairs are checked in a fixed order, and later pairs upgrade earlier codes. 1 is
        // left-right, 2 up-down, 3 both, 6 up-left, 7 up-right, 8 down-left, 9 down-right, 10
        // left-right plus up, 11 left-right plus down, 12 up-down plus left, 13 up-down plus
        // right, 4 up-left plus down-right, 5 up-right plus down-left. Example: up=2, left=2,
        // down=5, right=5 gives 6 at the up-left check, then 4 at the last check.
        match: {
            if (up == down && up > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 3;
                    // Once the code covers three or four tiles, no later pair can change it, so
                    // the labelled break skips the remaining checks.
                    break match;
                }
                node.values[5] = 2;
            }

            if (up == left && up > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 10;
                    break match;
                }
                if (node.values[5] == 2) {
                    node.values[5] = 12;
                    break match;
                }
                node.values[5] = 6;
            }
            if (up == right && up > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 10;
                    break match;
                }
                if (node.values[5] == 2) {
                    node.values[5] = 13;
                    break match;
                }
                node.values[5] = 7;
            }
            if (down == left && down > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 11;
                    break match;
                }
                if (node.values[5] == 2) {
                    node.values[5] = 12;
                    break match;
                }
                // An earlier up-right pair (7) combined with this down-left pair becomes the
                // two-pair code 5; otherwise the code is 8.
                if (node.values[5] == 7) node.values[5] = 5;
                else
                    node.values[5] = 8;
            }
            if (down == right && down > 0) {
                // An earlier up-left pair (6) combined with this down-right pair becomes 4;
                // otherwise the code is 9.
                if (node.values[5] == 1)
                    node.values[5] = 11;
                else if (node.values[5] == 2)
                    node.values[5] = 13;
                else if (node.values[5] == 6)
                    node.values[5] = 4;
                else
                    node.values[5] = 9;
            }
        }
        // The cellMap key joins column and row, for example "3|5". The entry exists only while the
        // pattern is above 0.
        String s = col + "|" + row;
        if (node.values[5] > 0)
            cellMap.put(s, node);
        else if (cellMap.containsKey(s))
            cellMap.remove(s);
    }

    /**
     * Rescans outward from the node's column and row to find the nearest tile in each direction
     * and stores it in children, then sets the pattern and cellMap entry by updateCell's rules.
     * Where a direction has no tile, the old link stays but its value counts as 0. collapseCells,
     * the lightning cleanup, the guide and enter call it for cells that are empty.
     */
    private void evaluateCell(Node node) {
        int down = 0;
        node.values[5] = 0;
        int col = node.values[3];
        int row = node.values[4];
        int left = 0;
        int right = 0;

        if (col > 0) {
            // Scans left until the first tile. If none is found, left ends as the value of column
            // 0, which is not positive and so matches nothing.
            for (int x = col - 1; x >= 0; x--) {
                left = cells[x][row].values[0];
                if (left > 0) {
                    node.children[2] = cells[x][row];
                    break;
                }
            }
        }

        if (col < cols) {
            for (int x = col + 1; x < cols; x++) {
                right = cells[x][row].values[0];
                if (right > 0) {
                    node.children[3] = cells[x][row];
                    break;
                }
            }
        }

        int up = 0;

        // Same scan upward. up keeps the value of row 0 when no tile is found.
        if (row > 0) {
            for (int y = row - 1; y >= 0; y--) {
                up = cells[col][y].values[0];
                if (up > 0) {
                    node.children[0] = cells[col][y];
                    break;
                }
            }
        }

        if (row < rows) {
            // down changes only when a tile is found, so it stays 0 otherwise.
            for (int y = row + 1; y < rows; y++) {
                int value = cells[col][y].values[0];
                if (value > 0) {
                    node.children[1] = cells[col][y];
                    down = value;
                    break;
                }
            }
        }

        // From here, the pattern codes and the cellMap update follow updateCell's rules exactly.
        if (left == right && left > 0)
            node.values[5] = 1;

        match: {
            if (up == down && up > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 3;
                    break match;
                }
                node.values[5] = 2;
            }
            if (up == left && up > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 10;
                    break match;
                }
                if (node.values[5] == 2) {
                    node.values[5] = 12;
                    break match;
                }
                node.values[5] = 6;
            }

            if (up == right && up > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 10;
                    break match;
                }
                if (node.values[5] == 2) {
                    node.values[5] = 13;
                    break match;
                }
                node.values[5] = 7;
            }

            if (down == left && down > 0) {
                if (node.values[5] == 1) {
                    node.values[5] = 11;
                    break match;
                }
                if (node.values[5] == 2) {
                    node.values[5] = 12;
                    break match;
                }
                if (node.values[5] == 7) node.values[5] = 5;
                else
                    node.values[5] = 8;
            }
            if (down == right && down > 0) {
                if (node.values[5] == 1) node.values[5] = 11;
                else if (node.values[5] == 2) node.values[5] = 13;
                else if (node.values[5] == 6) node.values[5] = 4;
                else
                    node.values[5] = 9;
            }
        }

        String key = node.values[3] + "|" + node.values[4];
        if (node.values[5] > 0)
            cellMap.put(key, node);
        else if (cellMap.containsKey(key))
            cellMap.remove(key);
    }

    /**
     * Handles a button by its uiRects index: 2 lightning, 3 shop overlay, 4 clock bonus, 5 pause
     * menu. Other codes do nothing.
     */
    private void onActionCode(int i) {
        switch (i) {
        case 2:
            // The press is recorded even with no charge left, because the guide's step 4 reads
            // lightningPressed. Arming needs at least one charge.
            lightningPressed = true;
            if (lightningLeft > 0)
                lightningReady = true;
            break;
        case 3:
            SoundManager.play("Sound/Public/Bt.ogg");
            screenState = 3;
            break;
        case 4:
            // A bonus needs at least one charge. It starts the refill that run performs while
            // bonusShowing is set and writes the whole-charge count back to grid[1001][18].
            if (bombLeft > 0) {
                SoundManager.play("Sound/Public/Bt.ogg");
                bonusShowing = true;
                if (!guideMode)
                    bombLeft -= 7;
                ModeSelectScreen.levelProgress.grid[1001][18] = bombLeft / 7;
                Counters.INSTANCE.counters[5] += 1;

                SoundManager.play("Sound/MainGame/timeBt.ogg");
            }
            // Outside the guide, the level save is written even when no charge was available.
            if (!guideMode) {
                SaveManager.save("LEVEL");
                SaveManager.markSaved();
            }
            break;
        case 5:
            SoundManager.play("Sound/Public/Bt.ogg");
            screenState = 4;
            break;
        default:
            break;
        }
    }

    /**
     * Paints the play layer: tiles, the tap animation, the dotted link preview, removal effects,
     * praise pop-ups, the lightning blast preview and animation, the clock-bonus overlay and the
     * tutorial hand. The draw calls it for states 1, 3 and 4, and for state 5 while the level is
     * not finished.
     */
    private void drawBoard(TextRenderer c) {
        c.setAlpha(255);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Tile value t is drawn with tileImgs[t - 1] at the centre of its cell; cells at 0
                // or below are skipped.
                int tile = cells[col][row].values[0];
                if (tile > 0)
                    c.drawSprite(tileImgs[tile - 1], cellCenterX
                                 + cellW * col, cellCenterY + cellH * row,
                                 65552);
            }
        }

        if (hintShowing) {
            summaryAnim.draw(c, fxX, fxY);
        }

        // The previewed cell is recovered from fxX and fxY with the same division onTouch uses.
        // Dots then run from its centre toward each link that is part of its pattern.
        if (summaryShowing) {
            int col = (fxX - boardOriginX) / cellW;
            int row = (fxY - boardOriginY) / cellH;
            // Both centre coordinates add cellW / 2, which works because cells are square.
            int centerX = cells[col][row].values[1] + cellW / 2;
            int centerY = cells[col][row].values[2] + cellW / 2;
            int type = cells[col][row].values[5];
            boolean drawLine = false;
            // Left dots are drawn only for pattern codes that include the left tile.
            switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
                drawLine = true;
                break;
            default:
                break;
            }

            // Dots step left one cell at a time while the touch x stays right of the left link.
            // Example: fxX 300, cellW 80, link x 100 gives i = 0, 1, 2, so three dots at centre,
            // centre-80 and centre-160.
            for (int i = 0; i < 100 && fxX - cellW * i > hitCorners[2][0]; i++) {
                if (drawLine)
                    c.drawSprite(blueDotImg, centerX - cellW * i, centerY, 65552);
            }

            drawLine = false;
            switch (type) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 13:
                drawLine = true;
                break;
            default:
                break;
            }

            // The (i - 1) lets the right-hand run reach one cell further. Example: fxX 300, cellW
            // 80, link x 540 gives i = 0..3, so four dots out to centre+240.
            for (int i = 0; i < 100 && fxX + (i - 1) * cellW < hitCorners[3][0]; i++) {
                if (drawLine)
                    c.drawSprite(blueDotImg, cellW * i + centerX, centerY, 65552);
            }

            drawLine = false;
            switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
            case 13:
                drawLine = true;
                break;
            default:
                break;
            }

            // The vertical runs use cellW as their step and stop at the up and down links' y
            // values, just as the horizontal runs do.
            for (int i = 0; i < 100 && fxY - cellW * i > hitCorners[0][1]; i++) {
                if (drawLine)
                    c.drawSprite(blueDotImg, centerX, centerY - cellW * i, 65552);
            }

            drawLine = false;
            switch (type) {
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
                drawLine = true;
                break;
            default:
                break;
            }

            for (int i = 0; i < 100 && fxY + (i - 1) * cellW < hitCorners[1][1]; i++) {
                if (drawLine)
                    c.drawSprite(blueDotImg, centerX, cellW * i + centerY, 65552);
            }
        }

        // The effect count is read once, so effects appended during this loop are not drawn until
        // the next frame.
        int size = effects.size();

        for (int i = 0; i < size; i++)
            effects.get(i).draw(c);

        // Each praise image is drawn raised by its rise value and scaled by its current scale,
        // with alpha restored to 255 afterwards.
        for (int i = 0; i < praiseHints.size(); i++) {
            if (praiseHints.get(i).visible) {
                c.setAlpha(praiseHints.get(i).alpha);
                c.drawSpriteAlpha(
                                 praiseHints.get(i).image,
                                 0,
                                 0,
                                 praiseHints.get(i).image.getWidth(),
                                 praiseHints.get(i).image.getHeight(),
                                 praiseHints.get(i).x,
                                 praiseHints.get(i).y - praiseHints.get(i).rise,
                                 0,
                                 0.0F,
                                 praiseHints.get(i).scale,
                                 -1);
                c.setAlpha(255);
            }
        }

        // Shows the blast area of an armed lightning, centred on the pressed cell and shifted by
        // boomOffset. It is drawn only during play.
        if (selState != 0 && screenState == 1) {
            int rectX = cells[selRow][selCol].values[1] + cellW / 2 + boomOffset;
            int rectY = cells[selRow][selCol].values[2] + cellW / 2 + boomOffset;
            int srcX = 0;
            int srcY = 0;
            int srcW = boomRectImg.getWidth();
            int srcH = boomRectImg.getHeight();
            // clip the part of the blast area that lies outside the board
            if (selRow <= 0) {
                srcX = cellW;
                rectX += cellW / 2;
            } else if (selRow > cells.length - 2) {
                srcW -= cellW;
                rectX -= cellW >> 1;
            }
            if (selCol <= 0) {
                srcY = cellW;
                rectY += cellW / 2;
            } else if (selCol > cells[selRow].length - 2) {
                srcH -= cellW;
                rectY -= cellW >> 1;
            }

            c.drawSpriteRect(boomRectImg, srcX, srcY, srcW - srcX, srcH
                             - srcY, rectX, rectY, boomSize);
        }

        // The strike animation is centred on the targeted cell for as long as lightingOn is set.
        if (lightingOn) {
            boomAnim.draw(c, cells[selRow][selCol].values[1] + cellW / 2,
                          cells[selRow][selCol].values[2] + cellW / 2);
        }

        // The clock-bonus overlay darkens from 10 pixels above the board downward, then draws the
        // glow and bonus image at the screen centre.
        if (bonusShowing) {
            c.setColor(-1761607680);
            c.fillRect(0, uiRects[6][1] - 10, 800, 480);
            c.setColor(-1);
            lightAnim.draw(c, 400, 240);
            c.drawSprite(timeProImg, 400, 240, 65552);
        }

        // The tutorial hand points at each step's target: the cells (5,1), (0,4) and (1,3), then
        // the clock button. In step 4 it points at the lightning button, offset by guideDx and
        // guideDy as it travels, and is hidden once the button has been pressed.
        if (guideMode) {
            switch (guideStep) {
            case 0:
                c.drawSpriteAlpha(guideImg, 0, 0, guideImg.getWidth(),
                                  guideImg.getHeight(), cellCenterX
                                  + cellW * 5 + cellW / 2, cellCenterY
                                  + cellH + cellH / 4, 0, 0.0F,
                                  guideAlpha, -1);
                break;
            case 1:
                c.drawSpriteAlpha(guideImg, 0, 0, guideImg.getWidth(),
                                  guideImg.getHeight(), cellCenterX
                                  + cellW / 2, cellCenterY
                                  + cellH * 4 + cellH / 4, 0, 0.0F,
                                  guideAlpha, -1);
                break;
            case 2:
                c.drawSpriteAlpha(guideImg, 0, 0, guideImg.getWidth(),
                                  guideImg.getHeight(), cellCenterX
                                  + cellW + cellW / 2, cellCenterY
                                  + cellH * 3 + cellH / 4, 0, 0.0F,
                                  guideAlpha, -1);
                break;
            case 3:
                c.drawSpriteAlpha(guideImg, 0, 0, guideImg.getWidth(),
                                  guideImg.getHeight(), uiRects[4][0]
                                  + uiRects[4][2], uiRects[4][1]
                                  + uiRects[4][3] * 3 / 4, 0, 0.0F, guideAlpha, -1);
                break;
            case 4:
                if (!lightningPressed)
                    c.drawSpriteAlpha(guideImg, 0, 0, guideImg.getWidth(),
                                      guideImg.getHeight(), uiRects[2][0]
                                      + uiRects[2][2] + guideDx, uiRects[2][1]
                                      + uiRects[2][3] * 3 / 4 + guideDy, 0, 0.0F,
                                      guideAlpha, -1);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Removes the tiles matched by node's pattern. Each removed tile gets an Effect and a
     * neighborCoords entry, and its value is zeroed. Only after all are zeroed are they rescanned,
     * so each scan skips the other removed tiles. The returned edges hold the new bounds: [0][k]
     * and [1][k] are the tiles above and below for columns k = 0 (left tile's column), 1 (tapped
     * column) and 2 (right tile's column). [2][k] and [3][k] are the tiles left and right for rows
     * k = 0 (upper tile's row), 1 (tapped row) and 2 (lower tile's row). Unaffected lines stay
     * null.
     */
    private Node[][] collapseCells(Node node) {
        int nType = node.values[5];
        Node[] topNodes = node.children;
        Node[][] edges = new Node[4][3];
        int i;

        switch (nType) {
        // Left and right tiles removed: the lines affected are both tiles' columns and the tapped
        // row.
        case 1: //左右移除
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));

            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];

            topNodes[2].values[0] = 0;
            topNodes[3].values[0] = 0;
            evaluateCell(topNodes[2]);
            evaluateCell(topNodes[3]);
            // The tapped row's bounds come from the left tile's left link and the right tile's
            // right link, which the rescans have just moved past the removed tiles.
            edges[0][0] = topNodes[2].children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][1] = topNodes[2].children[2];
            edges[3][1] = topNodes[3].children[3];

            // Every effect in the list is set to state 1, not only the ones just added.
            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Up and down tiles removed: the lines affected are the tapped column and both tiles'
        // rows.
        case 2: //上下移除
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];

            topNodes[0].values[0] = 0;
            topNodes[1].values[0] = 0;
            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[1]);

            edges[0][1] = topNodes[0].children[0];
            edges[1][1] = topNodes[1].children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // All four tiles removed (codes 3, 4 and 5), so every one of the three columns and three
        // rows gets new bounds.
        case 3:
        case 4:
        case 5:
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));

            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];
            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];
            topNodes[0].values[0] = 0;
            topNodes[1].values[0] = 0;
            topNodes[2].values[0] = 0;
            topNodes[3].values[0] = 0;

            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[1]);
            evaluateCell(topNodes[2]);
            evaluateCell(topNodes[3]);

            edges[0][0] = topNodes[2].children[0];
            edges[0][1] = topNodes[0].children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][1] = topNodes[1].children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][1] = topNodes[2].children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][1] = topNodes[3].children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Up and left removed. The tapped column's lower bound and the tapped row's right bound
        // did not change, so node's own down and right links are reused.
        case 6:
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));

            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            topNodes[0].values[0] = 0;
            topNodes[2].values[0] = 0;

            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[2]);

            edges[0][0] = topNodes[2].children[0];
            edges[0][1] = topNodes[0].children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][1] = node.children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][1] = topNodes[2].children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][1] = node.children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Up and right removed. The tapped column keeps node's down link and the tapped row keeps
        // node's left link.
        case 7:
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));
            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];
            topNodes[0].values[0] = 0;
            topNodes[3].values[0] = 0;

            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[3]);

            edges[0][1] = topNodes[0].children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][1] = node.children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][1] = node.children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][1] = topNodes[3].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Down and left removed. The tapped column keeps node's up link and the tapped row keeps
        // node's right link.
        case 8:
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];
            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            topNodes[1].values[0] = 0;
            topNodes[2].values[0] = 0;

            evaluateCell(topNodes[1]);
            evaluateCell(topNodes[2]);

            edges[0][0] = topNodes[2].children[0];
            edges[0][1] = node.children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][1] = topNodes[1].children[1];
            edges[2][1] = topNodes[2].children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][1] = node.children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Down and right removed. The tapped column keeps node's up link and the tapped row keeps
        // node's left link.
        case 9:
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];
            topNodes[1].values[0] = 0;
            topNodes[3].values[0] = 0;

            evaluateCell(topNodes[1]);
            evaluateCell(topNodes[3]);

            edges[0][1] = node.children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][1] = topNodes[1].children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][1] = node.children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][1] = topNodes[3].children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Up, left and right removed. Only the tapped column's lower bound is reused from node.
        case 10:
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));
            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];
            topNodes[0].values[0] = 0;
            topNodes[2].values[0] = 0;
            topNodes[3].values[0] = 0;

            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[2]);
            evaluateCell(topNodes[3]);

            edges[0][0] = topNodes[2].children[0];
            edges[0][1] = topNodes[0].children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][1] = node.children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][1] = topNodes[2].children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][1] = topNodes[3].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Down, left and right removed. The tapped column's upper bound comes from node.
        case 11:
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];
            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];
            topNodes[1].values[0] = 0;
            topNodes[2].values[0] = 0;
            topNodes[3].values[0] = 0;

            evaluateCell(topNodes[1]);
            evaluateCell(topNodes[2]);
            evaluateCell(topNodes[3]);

            edges[0][0] = topNodes[2].children[0];
            edges[0][1] = node.children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][1] = topNodes[1].children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][1] = topNodes[2].children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][1] = topNodes[3].children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Up, down and left removed. The tapped row's right bound comes from node.
        case 12:
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            effects.add(new Effect(topNodes[2], topNodes[2].values[1], topNodes[2].values[2]));
            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];
            neighborCoords[2][0] = topNodes[2].values[1];
            neighborCoords[2][1] = topNodes[2].values[2];
            topNodes[0].values[0] = 0;
            topNodes[1].values[0] = 0;
            topNodes[2].values[0] = 0;

            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[1]);
            evaluateCell(topNodes[2]);

            edges[0][0] = topNodes[2].children[0];
            edges[0][1] = topNodes[0].children[0];
            edges[1][0] = topNodes[2].children[1];
            edges[1][1] = topNodes[1].children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][1] = topNodes[2].children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][1] = node.children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        // Up, down and right removed. The tapped row's left bound comes from node.
        case 13:
            effects.add(new Effect(topNodes[0], topNodes[0].values[1], topNodes[0].values[2]));
            effects.add(new Effect(topNodes[1], topNodes[1].values[1], topNodes[1].values[2]));
            effects.add(new Effect(topNodes[3], topNodes[3].values[1], topNodes[3].values[2]));
            neighborCoords[0][0] = topNodes[0].values[1];
            neighborCoords[0][1] = topNodes[0].values[2];
            neighborCoords[1][0] = topNodes[1].values[1];
            neighborCoords[1][1] = topNodes[1].values[2];
            neighborCoords[3][0] = topNodes[3].values[1];
            neighborCoords[3][1] = topNodes[3].values[2];
            topNodes[0].values[0] = 0;
            topNodes[1].values[0] = 0;
            topNodes[3].values[0] = 0;

            evaluateCell(topNodes[0]);
            evaluateCell(topNodes[1]);
            evaluateCell(topNodes[3]);

            edges[0][1] = topNodes[0].children[0];
            edges[0][2] = topNodes[3].children[0];
            edges[1][1] = topNodes[1].children[1];
            edges[1][2] = topNodes[3].children[1];
            edges[2][0] = topNodes[0].children[2];
            edges[2][1] = node.children[2];
            edges[2][2] = topNodes[1].children[2];
            edges[3][0] = topNodes[0].children[3];
            edges[3][1] = topNodes[3].children[3];
            edges[3][2] = topNodes[1].children[3];

            effectCount = effects.size();
            for (i = 0; i < effectCount; i++)
                effects.get(i).state = 1;
            break;
        default:
            break;
        }
        // The tapped cell's pattern is cleared here; the caller has already removed its cellMap
        // key. Relinking may give it a new pattern later.
        node.values[5] = 0;
        return edges;
    }

    /**
     * Also recomputes the frame length: 20 gives 50 ms and 12 gives 83 ms.
     */
    private void setFrameRate(int rate) {
        frameRate = rate;
        frameDelay = 1000 / frameRate;
    }

    /**
     * Resets per-level state after enter has built the board: it loads saved progress, decides on
     * guide mode, creates the pop-up queues, computes timeCost, fills the bar, places the back
     * button and reloads the charge counts. Classic resets the shared counters here; arcade does
     * not, so its counters add up across a chain of levels.
     */
    private void initLevel() {
        if (SaveManager.hasSave())
            SaveManager.load("LEVEL");

        if (levelType == 0) {
            Counters.INSTANCE.reset();
        }

        guideMode = false;
        // The guide runs only on level 0 and only while grid[1001][19] is still 0.
        if (levelNo == 0 && ModeSelectScreen.levelProgress.grid[1001][19] == 0) {
            guideMode = true;
            guideStep = 0;
        }

        pendingTaps = new Vector<int[]>();
        praiseHints = new Vector<DrawInfo>();
        scoreHints = new Vector<Params>();
        comboHints = new Vector<Params>();
        running = true;
        targetCount = levelData.header[2];

        int timeHeader = levelData.header[4];

        // Later levels get a smaller speedFactor and so less time. Below 20 it is 2.0, 20-49
        // baseSpeed - (n-20)/15, 50-99 baseSpeed - (n-50)/25, and 100-999 baseSpeed - (n%100)/50.
        // Example: classic (3.5) level 35 gives 2.5, and level 120 gives 3.1.
        if (levelNo < 1000) {
            speedFactor = baseSpeed - levelNo % 100 / 50.0F;
            if (levelNo < 100) {
                speedFactor = baseSpeed - (levelNo - 50) / 25.0F;
                if (levelNo < 50) {
                    speedFactor = baseSpeed - (levelNo - 20) / 15.0F;
                    if (levelNo < 20) speedFactor = 2.0F;
                }
            }
        }
        // header[4] / 2 is integer division. Example: header[4] 40, 30 tiles and speedFactor 2.0
        // give (20 + 30) * 2 / 2 = 50 seconds.
        timeCost = Math.round((timeHeader / 2 + targetCount) * speedFactor
                              / 2.0F);
        playTicks = 0;
        fireworks = new Vector<Particle>();
        timeSecs = progressImg.getWidth();
        progressHeight = progressImg.getHeight();
        timeLeft = timeSecs * 1000;
        pauseWindow = new Box();
        pauseWindow.width = backImg.getWidth();
        pauseWindow.height = backImg.getHeight();
        // The back button sits 8/7 of its width from the right edge, so a width of 70 gives x =
        // 800 - 80 = 720.
        pauseWindow.x = 800 - (pauseWindow.width / 7 << 3);
        pauseWindow.y = 480 - (pauseWindow.width / 7 << 3);

        scoreTotal = 0;
        scoreShown = 0;
        comboCount = 0;
        lastHitTime = 0L;
        loaded = false;
        started = false;
        levelFinished = false;
        lightingOn = false;
        btnPress = new int[2];
        for (int i = 0; i < 2; i++)
            btnPress[i] = 0;
        pressOffsets = new int[3];
        for (int i = 0; i < 3; i++)
            pressOffsets[i] = 0;

        // The saved counts are multiplied by 7 to match how the counters are kept during play.
        lightningLeft = ModeSelectScreen.levelProgress.grid[1001][17] * 7;
        bombLeft = ModeSelectScreen.levelProgress.grid[1001][18] * 7;
        alpha = 255;
        levelFinished = false;
        screenState = 0;
    }

    /**
     * Per-frame upkeep run from the play loop. It drives the low-time warning, the lightning
     * button's hint blink, and the lightning strike, which clears its block and finally checks for
     * an empty board.
     */
    private void updateLighting() {
        timer++;
        if (!bonusShowing) {
            // The warning starts at a tenth of a full bar; for a width of 300 that is 30000. While
            // it lasts the warning sound is requested every frame and the clock button jitters on
            // even timer counts.
            if (timeLeft <= timeSecs * 1000 / 10.0F) {
                timeWarning = true;
                SoundManager.play("Sound/MainGame/time.ogg", false);
            } else timeWarning = false;

            if (timeWarning) {
                if (timer % 2 == 0) pressOffsets[1] = 2;
                else pressOffsets[1] = 0;
            }
        }

        if (!lightningReady && hintFlag) {
            if (timer % 2 == 0) pressOffsets[0] = 2;
            else pressOffsets[0] = 0;
        }

        if (lightingOn) {
            int col;
            int row;

            // When the strike animation ends, every empty cell is rescanned so links and cellMap
            // match the cleared board. The level is won if no tile is left.
            if (!boomAnim.isActive()) {
                lightingOn = false;
                boolean remaining = false;
                for (row = 0; row < rows; row++) {
                    for (col = 0; col < cols; col++) {
                        if (cells[col][row].values[0] <= 0) evaluateCell(cells[col][row]);
                        else remaining = true;
                    }
                }

                if (!remaining) {
                    SoundManager.pause("Sound/MainGame/lighting.ogg");
                    levelFinished = true;
                    screenState = 5;
                }
            } else boomAnim.advance();
            // The block is clamped at the edges. Example: selCol 0 clears rows 0-1, and selCol
            // rows-1 clears the last two rows. Columns are clamped the same way through selRow.
            if (selCol == 0) row = 0;
            else row = selCol - 1;
            int rowEnd = selCol == rows - 1 ? rows : selCol + 2;
            if (selRow == 0) col = 0;
            else col = selRow - 1;
            int colEnd = selRow == cols - 1 ? cols : selRow + 2;

            // clear the 3x3 area hit by the lightning
            while (row < rowEnd) {
                for (int x = col; x < colEnd; x++) {
                    // Each tile still present adds 10 points. Cells are zeroed on every frame of
                    // the strike, so only the first frame finds tiles.
                    if (cells[x][row].values[0] > 0) scoreTotal += 10;
                    cells[x][row].values[0] = 0;
                }

                row++;
            }
        }
    }

    /**
     * Advances the sliding combo banners and the rising score pop-ups. Run's play frame calls it,
     * and so does tick in states 1 and 5.
     */
    private void updateScorePopups() {
        if (comboHints.size() > 0) {
            for (int i = 0; i < comboHints.size(); i++) {
                Params params = comboHints.get(i);
                // An arriving banner accelerates by 30 each frame until its offset reaches 400.
                // When it comes within 100 of that point, the banner before it is marked as
                // leaving.
                if (!params.leaving && params.offset < 400) {
                    params.offset += params.speed;
                    params.speed += 30;
                    if (params.offset + 100 > 400 && i > 0) {
                        comboHints.get(i - 1).leaving = true;
                    }
                } else if (params.leaving) {
                    params.offset += 150;
                    if (params.offset < 100) {
                        comboHints.remove(i);
                    }
                } else {
                    // A settled banner counts ticks and bounces back by a shrinking amount; after
                    // 20 ticks it is removed.
                    params.ticks++;
                    if (params.bounce > 0) {
                        params.offset -= params.bounce;
                        params.bounce -= 30;
                    }

                    if (params.ticks > 20) {
                        comboHints.remove(i);
                    }
                }
            }
        }

        // Any score gained since the last call becomes one pop-up. Example: scoreTotal 130 with
        // scoreShown 100 adds a pop-up of 30, and the shown score jumps to 130.
        if (scoreTotal - scoreShown > 0) {
            Params gain = new Params();
            gain.value = scoreTotal - scoreShown;
            gain.active = true;
            scoreHints.add(gain);
            scoreShown = scoreTotal;
        }

        if (scoreHints.size() > 0) {
            for (int i = 0; i < scoreHints.size(); i++) {
                Params hint = scoreHints.get(i);
                // Each pop-up rises 2 pixels per call and grows by 10 until its target scale.
                // After that it fades by 60 per call and is removed once alpha drops below 0.
                if (hint.active) {
                    hint.offset += 2;
                    if (hint.scale < hint.targetScale) {
                        if (hint.scale + 10 >= hint.targetScale)
                            hint.scale = hint.targetScale;
                        else {
                            scoreHints.get(i).scale += 10;
                        }
                    } else {
                        hint.alpha -= 60;
                        if (hint.alpha < 0) {
                            hint.active = false;
                            scoreHints.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads every sprite and animation and preloads sounds; dispose releases them. The mode's
     * music starts unless the activity is paused. Tile value t is drawn with MainGame/f(t-1).png,
     * so tile values run from 1 to 8.
     */
    @Override
    public final void load() {
        hitNumImg = Draw.loadSprite("MainGame/hitNum.png", GLES10.GL_LINEAR);
        scoreNumImg = Draw.loadSprite("MainGame/ScoreNum.png", GLES10.GL_LINEAR);
        proNumImg = Draw.loadSprite("MainGame/ProNum.png", GLES10.GL_LINEAR);
        hitBgImg = Draw.loadSprite("MainGame/hitBg.png", GLES10.GL_LINEAR);
        scoreGoImg = Draw.loadSprite("MainGame/ScoreNumGo.png", GLES10.GL_LINEAR);
        guideImg = Draw.loadSprite("MainGame/Guid.png", GLES10.GL_LINEAR);
        blueDotImg = Draw.loadSprite("MainGame/BlueDots.png", GLES10.GL_LINEAR);
        blackDotImg = Draw.loadSprite("MainGame/BlackDots.png", GLES10.GL_LINEAR);
        clockImg = Draw.loadSprite("MainGame/Clock.png", GLES10.GL_LINEAR);
        lightningImg = Draw.loadSprite("MainGame/Lightning.png", GLES10.GL_LINEAR);
        lightningBlueImg = Draw.loadSprite("MainGame/Lightning1.png", GLES10.GL_LINEAR);
        backImg = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);
        progressImg = Draw.loadSprite("MainGame/Progress.png", GLES10.GL_LINEAR);
        stopImg = Draw.loadSprite("MainGame/Stop.png", GLES10.GL_LINEAR);
        stopPressedImg = Draw.loadSprite("MainGame/Stop1.png", GLES10.GL_LINEAR);
        shopImg = Draw.loadSprite("MainGame/Shop.png", GLES10.GL_LINEAR);
        shopBtImg = Draw.loadSprite("MainGame/ShopBt.png", GLES10.GL_LINEAR);
        timeProImg = Draw.loadSprite("MainGame/timePro.png", GLES10.GL_LINEAR);
        pauseBg1 = Draw.loadSprite("MainGame/PauseBtbg1.png", GLES10.GL_LINEAR);
        pauseBg2 = Draw.loadSprite("MainGame/PauseBtbg2.png", GLES10.GL_LINEAR);
        pauseText1 = Draw.loadSprite("MainGame/pauseText1.png", GLES10.GL_LINEAR);
        pauseText2 = Draw.loadSprite("MainGame/pauseText2.png", GLES10.GL_LINEAR);
        boomRectImg = Draw.loadSprite("MainGame/BoomRect0.png", GLES10.GL_LINEAR);
        praiseImgs = new Sprite[3];
        praiseImgs[0] = Draw.loadSprite("MainGame/Good.png", GLES10.GL_LINEAR);
        praiseImgs[1] = Draw.loadSprite("MainGame/Great.png", GLES10.GL_LINEAR);
        praiseImgs[2] = Draw.loadSprite("MainGame/Perfect.png", GLES10.GL_LINEAR);
        // Tile images f0..f7; tileImgs[t - 1] draws tile value t.
        tileImgs = new Sprite[8];
        for (int i = 0; i < tileImgs.length; i++)
            tileImgs[i] = Draw.loadSprite("MainGame/f" + i + ".png", GLES10.GL_LINEAR);
        // Every pause button starts with the normal background and label strip; onTouch swaps in
        // the pressed pair for the held button.
        pauseButtons = new Sprite[5][2];
        for (int i = 0; i < 5; i++) {
            pauseButtons[i][0] = pauseBg1;
            pauseButtons[i][1] = pauseText1;
        }

        uiAnim = new MapWalker(new MapData("MainGame/MainGameUI.anu", TextUtils.readLines("MainGame/MainGameUI.txt"), (byte) 0));
        boomAnim = new MapWalker(new MapData("MainGame/Booming.anu", TextUtils.readLines("MainGame/Booming.txt"), (byte) 0));
        boomAnim.start(0, 1);
        // Each of the five success slots loads one of the Sucess files chosen by
        // MathUtil.random(0, 4), so the same file can appear more than once.
        successAnims = new MapWalker[5];
        for (int i = 0; i < 5; i++) {
            String string = "MainGame/Sucess" + MathUtil.random(0, 4);
            successAnims[i] = new MapWalker(new MapData(string + ".anu", TextUtils.readLines(string + ".txt"), (byte) 0));
        }

        summaryAnim = new MapWalker(new MapData("MainGame/baibiao.anu", TextUtils.readLines("MainGame/baibiao.txt"), (byte) 0));
        summaryAnim.start(0, 1);

        String strs[] = new String[8];
        spriteAnims = new MapWalker[8];

        for (int i = 0; i < 8; i++) {
            strs[i] = "MainGame/Sp/sp0" + (i + 1);
            spriteAnims[i] = new MapWalker(new MapData(strs[i] + ".anu", TextUtils.readLines(strs[i] + ".txt"), (byte) 0));
            spriteAnims[i].start(0, 1);
        }

        pauseAnim = new MapWalker(new MapData("MainGame/Pause.anu", TextUtils.readLines("MainGame/Pause.txt"), (byte) 0));
        // Button hit areas come from the sprite rectangles inside the animation files, so moving a
        // sprite in the data moves its touch area too.
        pauseRects = new int[5][4];

        for (int i = 0; i < 5; i++)
            pauseRects[i] = pauseAnim.getSpriteRect(i);

        shopAnim = new MapWalker(new MapData("MainGame/Shop.anu", TextUtils.readLines("MainGame/Shop.txt"), (byte) 0));

        shopRects = new int[2][4];

        for (int i = 0; i < 2; i++)
            shopRects[i] = shopAnim.getSpriteRect(i);

        lightAnim = new MapWalker(new MapData("MainGame/guang.anu", TextUtils.readLines("MainGame/guang.txt"), (byte) 0));
        lightAnim.start(0, -1);
        birdAnim = new MapWalker(new MapData("MainGame/Bird.anu", TextUtils.readLines("MainGame/Bird.txt"), (byte) 0));
        birdAnim.start(0, -1);

        // The mode's music starts here, unless the activity is paused.
        if (!MainActivity.paused)
            SoundManager.play(Sounds.paths[levelType], true);

        SoundManager.load("Sound/MainGame/Good.ogg");
        SoundManager.load("Sound/MainGame/Perfect.ogg");
        SoundManager.load("Sound/MainGame/Mmiss.ogg");
        SoundManager.load("Sound/MainGame/Great.ogg");
        SoundManager.load("Sound/Public/Bt.ogg");
        SoundManager.load("Sound/MainGame/lighting.ogg");
        SoundManager.load("Sound/MainGame/FireWork.ogg");
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
        // Null events are ignored.
        if (keyEvent != null) {
            int nAction = keyEvent.getAction();

            // Releasing back opens the pause menu.
            if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode() && KeyEvent.ACTION_UP == nAction)
                screenState = 4;
        }
    }

    /**
     * Handles touches only while active is false. State 1 covers board taps, lightning and the
     * buttons, state 3 the shop overlay, and state 4 the pause menu; other states ignore touches.
     * Board cells come from dividing the offset from boardOriginX/Y by the cell size, and are
     * bounds-checked before use.
     */
    @Override
    public final void onTouch(MotionEvent motionEvent) {
        if (!active) {
            touch: switch (screenState) {
            case 1:
                // Touches during a clock bonus are dropped.
                if (!bonusShowing) {
                    int action = motionEvent.getAction();
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    touchX = x;
                    touchY = y;
                    int col = (x - boardOriginX) / cellW;
                    int row = (y - boardOriginY) / cellH;
                    // Every event clears the button press offsets first, so a button stays pressed
                    // only while the current event is on it.
                    for (int i = 0; i < 3; i++)
                        pressOffsets[i] = 0;

                    // during the guide only the highlighted target accepts touches
                    if (guideMode
                        && !HitTest.inRect(x, y, uiRects[5][0], uiRects[5][1], uiRects[5][2], uiRects[5][3])) {
                        // A plain break keeps the event, and break touch drops it. In step 4 any
                        // touch passes once the lightning button has been pressed.
                        switch (guideStep) {
                        case 0:
                            if (col == 5 && row == 1)
                                break;
                            break touch;
                        case 1:
                            if (col == 0 && row == 4)
                                break;
                            break touch;
                        case 2:
                            if (col == 1 && row == 3)
                                break;
                            break touch;
                        case 3: {
                            int[] rect = uiRects[4];
                            if (!HitTest.inRect(x, y, rect[0], rect[1], rect[2], rect[3]))
                                break touch;
                            break;
                        }
                        case 4: {
                            int[] rect = uiRects[2];
                            if (!HitTest.inRect(x, y, rect[0], rect[1], rect[2], rect[3])
                                && !lightningPressed) {
                                break touch;
                            }
                            break;
                        }
                        default:
                            break;
                        }
                    }

                    summaryShowing = false;
                    // Down and move go to the default branch. A
                    // press on the lightning button arms it, and a press on the board while armed
                    // previews the blast. A release on the board fires the lightning or queues the
                    // tap.
                    switch (action) {
                    case MotionEvent.ACTION_UP:
                        // A release on the board fires an armed lightning or queues a tap. A
                        // release anywhere else disarms the lightning and clears the blast
                        // preview.
                        if (HitTest.inRect(x, y, uiRects[6][0], uiRects[6][1], uiRects[6][2], uiRects[6][3])) {
                            if (col >= cols || row >= rows)
                                break;
                            // The column goes into selRow and the row into selCol; updateLighting
                            // and drawBoard read them that way.
                            selRow = col;
                            selCol = row;
                            if (lightningReady) {
                                // In the guide, the strike costs no charge, counts no combo and is
                                // not saved.
                                if (guideMode) {
                                    SoundManager.play("Sound/MainGame/lighting.ogg");
                                    boomAnim.start(0, 1);
                                    lightningReady = false;
                                    selState = 0;
                                    lightingOn = true;
                                    lightningPressed = false;
                                    break;
                                }
                                // The strike counts as a hit for combos, just as a scoring tap
                                // does in the run loop. Breaking a combo converts it into extra
                                // time before resetting it.
                                long now = System.currentTimeMillis();
                                if (now - lastHitTime < 1000L) {
                                    comboCount++;
                                    Params combo = new Params();
                                    combo.value = comboCount;
                                    comboHints.add(combo);
                                    scoreTotal += comboCount;
                                    if (comboCount > maxCombo)
                                        maxCombo = comboCount;
                                } else {
                                    // Example: width 300, timeCost 60 and combo 4 add 300000 / 60
                                    // * 4 / 5 = 4000, which is 4 pixels of bar.
                                    timeLeft += timeSecs * 1000 / timeCost * comboCount / 5;
                                    comboCount = 0;
                                }
                                lastHitTime = now;
                                lightningLeft -= 7;
                                ModeSelectScreen.levelProgress.grid[1001][17] = lightningLeft / 7;
                                Counters.INSTANCE.counters[5] += 1;

                                SoundManager.play("Sound/MainGame/lighting.ogg");
                                boomAnim.start(0, 1);
                                lightningReady = false;
                                selState = 0;
                                lightingOn = true;
                                SaveManager.save("LEVEL");
                                SaveManager.markSaved();
                                break;
                            }
                            // Only empty cells are queued. Whether the tap scores is decided
                            // later, when the loop reads the cell's pattern.
                            if (cells[col][row].values[0] > 0)
                                break;
                            pendingTaps.add(0, new int[] { col, row });
                        } else {
                            lightningReady = false;
                            lightningPressed = false;
                            selState = 0;
                        }

                        // The shop, clock and pause buttons act on release. The lightning button
                        // acts on press, in the default branch.
                        for (int i = 3; i < 6; i++) {
                            int[] rect = uiRects[i];

                            if (HitTest.inRect(x, y, rect[0], rect[1],
                                               rect[2], rect[3])) {
                                onActionCode(i);
                                break;
                            }
                        }
                        break;
                    default: {
                        int[] rect = uiRects[2];
                        // Pressing the lightning button shows it pressed and arms it through
                        // onActionCode(2).
                        if (HitTest.inRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
                            pressOffsets[0] = 5;
                            onActionCode(2);
                            break;
                        }
                        // Holding the shop or clock button shows it pressed: i 3 maps to
                        // pressOffsets[2] and i 4 to pressOffsets[1]. The pause button gets no
                        // offset here.
                        for (int i = 3; i < 6; i++) {
                            int[] button = uiRects[i];

                            if (HitTest.inRect(x, y, button[0], button[1], button[2], button[3])) {
                                if (i < 5)
                                    pressOffsets[5 - i] = 5;
                                break touch;
                            }
                        }
                        // Pressing the board while armed previews the blast on that cell. Pressing
                        // a tile shows nothing. Pressing an empty cell records the touch point and
                        // its links for the dotted preview.
                        if (HitTest.inRect(x, y, uiRects[6][0], uiRects[6][1], uiRects[6][2], uiRects[6][3])) {
                            if (col < cols && row < rows) {
                                if (lightningReady) {
                                    summaryShowing = false;
                                    selRow = col;
                                    selCol = row;
                                    selState = 1;
                                    break;
                                }
                                Node node = cells[col][row];
                                if (node.values[0] > 0) {
                                    summaryShowing = false;
                                    break;
                                }
                                fxX = x;
                                fxY = y;
                                summaryShowing = true;
                                hitCorners = new int[4][2];
                                for (int i = 0; i < node.children.length; i++) {
                                    hitCorners[i][0] = node.children[i].values[1];
                                    hitCorners[i][1] = node.children[i].values[2];
                                }
                            }
                            break;
                        }
                        // A press outside the board and the buttons clears both previews.
                        selState = 0;
                        summaryShowing = false;
                        break;
                    }
                    }
                }
                break;
            case 3: {
                int action = motionEvent.getAction();
                // Releasing the back button closes the shop and returns to play; holding it shifts
                // the button down by pauseSlide.
                if (HitTest.inBox((int) motionEvent.getX(), (int) motionEvent.getY(), pauseWindow)) {
                    if (action == MotionEvent.ACTION_UP) {
                        pauseSlide = 0;
                        SoundManager.play("Sound/Public/Bt.ogg");
                        screenState = 1;
                    } else {
                        pauseSlide = 3;
                    }
                }

                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                for (int i = 0; i < 2; i++) {
                    btnPress[i] = 0;
                    int[] rect = shopRects[i];

                    // Releasing a buy button sets MainActivity.purchaseIndex to 2 or 3 and posts a
                    // message with what = 3; holding it offsets the button by 5.
                    if (HitTest.inRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
                        if (action == MotionEvent.ACTION_UP) {
                            MainActivity.getCurrentView().redraw();
                            btnPress[i] = 0;
                            SoundManager.play("Sound/Public/Bt.ogg");

                            switch (i) {
                            case 0: {
                                MainActivity.purchaseIndex = 2;
                                Message message = new Message();
                                message.what = 3;
                                MainActivity.postMessage(message);
                                break;
                            }
                            case 1: {
                                MainActivity.purchaseIndex = 3;
                                Message message = new Message();
                                message.what = 3;
                                MainActivity.postMessage(message);
                                break;
                            }
                            default:
                                break;
                            }
                        } else {
                            btnPress[i] = 5;
                        }
                    }
                }
                break;
            }
            case 4: {
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                // Each event first resets every button to the normal pair. A release runs the
                // button's action; any other action inside a button highlights it.
                for (int i = 0; i < 5; i++) {
                    pauseButtons[i][0] = pauseBg1;
                    pauseButtons[i][1] = pauseText1;
                    int[] rect = pauseRects[i];

                    if (HitTest.inRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
                        if (action == MotionEvent.ACTION_UP) {
                            MainActivity.getCurrentView().redraw();
                            switch (i) {
                            // Restart and main menu set pendingSwitch; help and options receive
                            // this screen.
                            case 0:
                                pendingSwitch = true;
                                MainActivity.getCurrentView().setScreen(new MainGameScreen(levelType));
                                break;
                            case 1:
                                pendingSwitch = true;
                                MainActivity.getCurrentView().setScreen(new MainMenuScreen());
                                break;
                            case 2:
                                MainActivity.getCurrentView().setScreen(new HelpScreen(this));
                                break;
                            case 3:
                                MainActivity.getCurrentView().setScreen(new OptionsScreen(this));
                                break;
                            case 4:
                                // Resume restarts the warning sound if it was active and returns
                                // to state 2 when the level had already finished, otherwise to
                                // play.
                                if (timeWarning) SoundManager.play("Sound/MainGame/time.ogg", false);
                                if (levelFinished) screenState = 2;
                                else screenState = 1;
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                        for (int j = 0; j < 5; j++) {
                            pauseButtons[j][0] = pauseBg1;
                            pauseButtons[j][1] = pauseText1;
                        }
                        pauseButtons[i][0] = pauseBg2;
                        pauseButtons[i][1] = pauseText2;
                    }
                }
                break;
            }
            default:
                break;
            }
        }
    }

    @Override
    public final void draw(TextRenderer c) {
        // Draws nothing while active is set. The HUD is drawn in every state, followed by the
        // layer for the current screenState.
        if (!active) {
            uiAnim.draw(c, 400, 240);

            // The bar is cropped to timeLeft / 1000 pixels; 150000 shows 150 pixels.
            c.drawSpriteTransformed(progressImg, 0, 0, timeLeft / 1000,
                         progressHeight, 0, uiRects[1][0],
                         uiRects[1][1]);
            c.drawSprite(shopImg, uiRects[3][0] + pressOffsets[2],
                         uiRects[3][1] + pressOffsets[2], 4097);
            TextUtils.drawNumber(c, scoreNumImg, false, scoreShown,
                                 10, uiRects[0][0], uiRects[0][1],
                                 4097);
            c.drawSprite(clockImg,
                         uiRects[4][0] + pressOffsets[1], uiRects[4][1]
                         + pressOffsets[1], 4097);
            // Charge counts are drawn as whole uses, the stored value divided by 7.
            TextUtils.drawNumber(c, proNumImg, false, bombLeft / 7,
                                 10, uiRects[4][0] + uiRects[4][2]
                                 + pressOffsets[1],
                                 clockImg.getHeight() * 3 / 4
                                 + uiRects[4][1] + pressOffsets[1], 4352);
            // The lightning button turns blue while armed.
            if (lightningReady)
                c.drawSprite(lightningBlueImg,
                             uiRects[2][0] + pressOffsets[0],
                             uiRects[2][1] + pressOffsets[0],
                             4097);
            else c.drawSprite(lightningImg, uiRects[2][0]
                              + pressOffsets[0],
                              uiRects[2][1] + pressOffsets[0],
                              4097);

            TextUtils.drawNumber(c, proNumImg, false,
                                 lightningLeft / 7, 10,
                                 uiRects[2][0] + uiRects[2][2]
                                 + pressOffsets[0],
                                 clockImg.getHeight() * 3 / 4
                                 + uiRects[2][1] + pressOffsets[0],
                                 4352);
            // The pause button shows its pressed image while the pause menu is open.
            c.drawSprite(screenState == 4 ? stopPressedImg : stopImg,
                         uiRects[5][0], uiRects[5][1],
                         4097);
            int hintCount = scoreHints.size();

            for (int i = 0; i < hintCount; i++) {
                Params params = scoreHints.get(i);

                //绘制积分
                if (params.active) {
                    c.setAlpha(params.alpha);
                    Sprite image = scoreGoImg;
                    // The gain is negated, so the text starts with a minus sign. A gain of 30
                    // becomes "-30" and draws glyphs 10, 3 and 0.
                    int value = -params.value;
                    int centerX = uiRects[0][0] + uiRects[0][2] / 2;
                    int centerY = uiRects[0][1] + uiRects[0][3] / 2 - params.offset;
                    int scale = params.scale;
                    String text = String.valueOf(value);
                    // the digit strip holds 0-9 followed by the minus sign
                    int digitW = image.getWidth() / 11;
                    int scaledW = digitW * scale / 100;
                    int length = text.length();
                    int digitH = image.getHeight();
                    int scaledH = digitH * scale / 100;
                    // The digits are centred on the score area and scaled by scale / 100.
                    int startX = centerX - (scaledW * length >> 1);
                    int startY = centerY - (scaledH >> 1);
                    for (int j = 0; j < length; j++) {
                        String digit = text.substring(j, j + 1);
                        Draw.drawSpriteAt(c, image, digitW * (digit.equals("-") ? 10 : Integer.parseInt(digit)), digitW, digitH,
                                        startX + scaledW * j, startY, scale);
                    }
                    c.setAlpha(255);
                }
            }

            switch (screenState) {
            case 0: {
                // During the intro, empty cells show a fresh random tile each frame at the fading
                // alpha, and every column is lifted by its drop offset.
                for (int row = 0; row < rows; row++)
                    for (int col = 0; col < cols; col++) {
                        int tile = cells[col][row].values[0];
                        if (tile <= 0) {
                            tile = MathUtil.random(1, 8);
                            c.setAlpha(alpha);
                        }
                        c.drawSprite(tileImgs[tile - 1], cellCenterX
                                     + cellW * col, cellCenterY
                                     + cellH * row - dropOffsets[col],
                                     65552);
                        c.setAlpha(255);
                    }
                break;
            }
            // Play draws the board plus the combo banners. Each banner's background sits at x =
            // 850 - offset, so it slides in from the right as the offset grows.
            case 1: { // 正常游戏中
                drawBoard(c);
                int comboCountShown = comboHints.size();

                for (int i = 0; i < comboCountShown; i++) {
                    Params params = comboHints.get(i);
                    c.drawSprite(hitBgImg, 850 - params.offset, uiRects[6][1] + hitBgImg.getHeight() / 2, 1048577);
                    TextUtils.drawNumber(c, hitNumImg, false, params.value, 10, hitBgImg.getWidth() / 2 + 845 - params.offset, uiRects[6][1], 65792);
                }

                break;
            }
            // The shop overlay draws over a dimmed board, with the back button and two buy buttons
            // offset by their press values.
            case 3: {
                drawBoard(c);
                c.setColor(1996488704);
                c.fillRect(0, 0, 800, 480);
                c.setColor(-1);
                shopAnim.draw(c, 400, 240);
                c.drawSprite(backImg, pauseWindow.x, pauseWindow.y + pauseSlide,
                             4097);

                for (int i = 0; i < 2; i++)
                    c.drawSprite(shopBtImg,
                                 shopRects[i][0],
                                 shopRects[i][1] + btnPress[i],
                                 4097);

                break;
            }
            // The label sprite is a vertical strip of five labels. Button i draws slice i, each a
            // fifth of the strip's height, centred on its background.
            case 4: { // 显示菜单
                drawBoard(c);
                c.setColor(1996488704);
                c.fillRect(0, 0, 800, 480);
                c.setColor(-1);
                pauseAnim.draw(c, 400, 240);
                int offsetX = (pauseBg1.getWidth() - pauseText1.getWidth()) / 2;
                int offsetY = (pauseBg1.getHeight() - pauseButtons[0][1]
                               .getHeight() / 5) / 2;
                int textW = pauseText1.getWidth();
                int textH = pauseText1.getHeight() / 5;

                for (int i = 0; i < 5; i++) {
                    c.drawSprite(pauseButtons[i][0],
                                 pauseRects[i][0],
                                 pauseRects[i][1],
                                 4097);

                    c.drawSpriteTransformed(pauseButtons[i][1], 0, textH
                                 * i, textW, textH, 0,
                                 pauseRects[i][0] + offsetX,
                                 pauseRects[i][1] + offsetY);
                }

                break;
            }
            // The ending shows the combo banners, then fireworks if the board was cleared, or
            // otherwise the board with the bird flying in from the right edge.
            case 5: {
                int comboCountShown = comboHints.size();

                for (int i = 0; i < comboCountShown; i++) {
                    Params params = comboHints.get(i);
                    c.drawSprite(hitBgImg, 850 - params.offset, uiRects[6][1] + hitBgImg.getHeight() / 2, 1048577);
                    TextUtils.drawNumber(c, hitNumImg, false, params.value, 10, hitBgImg.getWidth() / 2 + 845 - params.offset, uiRects[6][1], 65792);
                }

                if (levelFinished) {
                    for (int i = 0; i < fireworks.size(); i++)
                        fireworks.get(i).draw(c);
                } else {
                    drawBoard(c);
                    birdAnim.draw(c, 800 - birdX, 240);
                }

                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Releases what load() loaded and clears running, so the game loop stops.
     */
    @Override
    public final void dispose() {
        timeProImg.release();
        shopImg.release();
        backImg.release();
        scoreGoImg.release();
        proNumImg.release();
        guideImg.release();
        progressImg.release();
        hitBgImg.release();
        clockImg.release();
        lightningImg.release();
        lightningBlueImg.release();
        stopImg.release();
        stopPressedImg.release();
        for (int i = 0; i < pauseButtons.length; i++) {
            pauseButtons[i][0].release();
            pauseButtons[i][1].release();
            pauseButtons[i][0] = null;
            pauseButtons[i][1] = null;
        }
        for (int i = 0; i < 8; i++)
            tileImgs[i].release();

        pauseBg2.release();
        pauseBg1.release();
        hitNumImg.release();
        scoreNumImg.release();
        blueDotImg.release();
        blackDotImg.release();
        boomRectImg.release();
        shopBtImg.release();
        praiseImgs[0].release();
        praiseImgs[1].release();
        praiseImgs[2].release();
        pauseText1.release();
        pauseText2.release();

        for (int i = 0; i < praiseImgs.length; i++)
            praiseImgs[i].release();

        timeProImg = null;
        shopImg = null;
        backImg = null;
        lightningBlueImg = null;
        scoreGoImg = null;
        proNumImg = null;
        guideImg = null;
        progressImg = null;
        clockImg = null;
        hitBgImg = null;
        lightningImg = null;
        stopImg = null;
        stopPressedImg = null;
        shopBtImg = null;
        tileImgs = null;
        pauseBg2 = null;
        pauseBg1 = null;
        hitNumImg = null;
        scoreNumImg = null;
        blueDotImg = null;
        blackDotImg = null;
        boomRectImg = null;
        praiseImgs[0] = null;
        praiseImgs[1] = null;
        praiseImgs[2] = null;
        pauseText1 = null;
        pauseText2 = null;

        for (int i = 0; i < praiseImgs.length; i++)
            praiseImgs[i] = null;

        cellMap = null;
        uiRects = null;
        effects = null;
        praiseHints.clear();
        praiseHints = null;
        scoreHints.clear();
        scoreHints = null;
        colDone = null;
        for (int i = 0; i < 5; i++) {
            successAnims[i].dispose();
            successAnims[i] = null;
        }
        successAnims = null;
        uiAnim.dispose();
        uiAnim = null;
        boomAnim.dispose();
        boomAnim = null;
        summaryAnim.dispose();
        summaryAnim = null;

        for (int i = 0; i < 8; i++) {
            spriteAnims[i].dispose();
            spriteAnims[i] = null;
        }
        spriteAnims = null;
        pauseAnim.dispose();
        pauseAnim = null;
        shopAnim.dispose();
        shopAnim = null;
        lightAnim.dispose();
        lightAnim = null;
        birdAnim.dispose();
        birdAnim = null;
        MapRegistry.releaseExpired();
        SoundManager.unload("Sound/MainGame/Good.ogg");
        SoundManager.unload("Sound/MainGame/Great.ogg");
        SoundManager.unload("Sound/MainGame/Perfect.ogg");
        SoundManager.unload("Sound/MainGame/Mmiss.ogg");
        SoundManager.unload("Sound/Public/Bt.ogg");
        SoundManager.unload("Sound/MainGame/lighting.ogg");
        SoundManager.unload("Sound/MainGame/classicMusic.ogg");
        SoundManager.unload("Sound/MainGame/ArcadeMusic.ogg");

        SoundManager.unload("Sound/MainGame/failed.ogg");
        SoundManager.unload("Sound/MainGame/time.ogg");
        running = false;
        System.gc();
    }

    @Override
    public final void tick() {
        switch (screenState) {
        // Setting started releases run's wait loop, so the game thread does no frame work until
        // tick has run once in state 0.
        case 0:
            started = true;
            break;
        case 1: {
            // Effects are updated first, then finished ones are removed back to front so the
            // indexes stay valid.
            int size = effects.size();
            for (int i = 0; i < size; i++)
                effects.get(i).update();
            for (int i = size - 1; i >= 0; i--) {
                if (effects.get(i).state == 2)
                    effects.remove(i);
            }
            // Praise images rise 8 pixels per tick and grow by 30 until their target scale, then
            // fade by 60 until they are removed.
            if (praiseHints.size() > 0) {
                for (int i = 0; i < praiseHints.size(); i++) {
                    DrawInfo info = praiseHints.get(i);
                    if (info.visible) {
                        info.rise += 8;
                        if (info.scale < info.targetScale) {
                            if (info.scale + 30 >= info.targetScale)
                                info.scale = info.targetScale;
                            else
                                praiseHints.get(i).scale += 30;
                        } else {
                            info.alpha -= 60;
                            if (info.alpha < 0) {
                                info.visible = false;
                                praiseHints.remove(i);
                            }
                        }
                    }
                }
            }
            updateScorePopups();
            break;
        }
        case 5:
            updateScorePopups();
            if (levelFinished) {
                fireworkTick++;
                // Fireworks are added at ticks 8, 16, 24 and 32 with indexes 0 to 3, and the sound
                // starts at tick 4. From tick 40, once every particle is gone, the sound stops and
                // state 2 follows after tick 44.
                if (fireworkTick < 40) {
                    if (fireworkTick == 4)
                        SoundManager.play("Sound/MainGame/FireWork.ogg");
                    if (fireworkTick % 8 == 0)
                        fireworks.add(new Particle(fireworkTick / 8 - 1));
                } else if (fireworks.size() <= 0) {
                    SoundManager.stop("Sound/MainGame/FireWork.ogg");
                    if (fireworkTick > 44)
                        screenState = 2;
                    break;
                }
                int size = fireworks.size();
                for (int i = 0; i < size; i++)
                    fireworks.get(i).update();
                for (int i = size - 1; i >= 0; i--) {
                    if (fireworks.get(i).state == 1)
                        fireworks.remove(i);
                }
                break;
            }
            // On failure the frame rate drops to 12 and the bird moves 15 pixels per tick. After
            // 64 ticks birdX passes 950 and state 2 follows.
            setFrameRate(12);
            SoundManager.play("Sound/MainGame/failed.ogg", false);
            if (birdX < 950) {
                timer++;
                birdX += 15;
                birdAnim.advance();
                break;
            }
            screenState = 2;
            break;
        default:
            break;
        }
    }

    @Override
    public final void onPause() {
        // Pausing opens the pause menu unless the shop overlay is showing, and pauses the failure
        // sound, warning sound and music. onResume restarts those sounds but leaves screenState as
        // it is.
        super.onPause();
        if (screenState == 5 && !levelFinished) {
            SoundManager.pause("Sound/MainGame/failed.ogg");
        }
        if (screenState != 3)
            screenState = 4;

        if (timeWarning)
            SoundManager.pause("Sound/MainGame/time.ogg");

        SoundManager.pause(Sounds.paths[levelType]);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (timeWarning) {
            SoundManager.play("Sound/MainGame/time.ogg", false);
        }
        if (screenState == 5 && !levelFinished) {
            SoundManager.play("Sound/MainGame/failed.ogg", false);
        }
        SoundManager.play(Sounds.paths[levelType], true);
    }

    /**
     * Loads the level (classic uses the saved level number, arcade MathUtil.random(21, 999)),
     * builds the grid, links and patterns, then runs initLevel and starts the game thread.
     * load() must have run first, because uiAnim and tileImgs are used here.
     */
    @Override
    public final void enter() {
        super.enter();
        levelData = new MapReader();
        // Classic loads the saved level number; arcade picks a random level from 21 to 999.
        // baseSpeed feeds speedFactor in initLevel.
        switch (levelType) {
        case 0:
            levelData.load("Data/Level" + ModeSelectScreen.levelProgress.sizes[0] + ".data");
            levelNo = ModeSelectScreen.levelProgress.sizes[0];
            baseSpeed = 3.5F;
            break;
        case 1:
            levelNo = MathUtil.random(21, 999);
            levelData.load("Data/Level" + levelNo + ".data");
            baseSpeed = 3.0F;
            break;
        default:
            break;
        }
        cols = levelData.header[0];
        rows = levelData.header[1];
        // The row count selects the UI layout (6 rows layout 2, 7 rows layout 1, 8 rows layout 0)
        // and the blast image's scale and offset. The uiRects read next depend on this choice.
        switch (rows) {
        case 6:
            boomSize = 100;
            boomOffset = -5;
            uiAnim.start(2, 1);
            break;
        case 7:
            boomSize = 84;
            uiAnim.start(1, 1);
            break;
        case 8:
            boomSize = 75;
            boomOffset = 3;
            uiAnim.start(0, 1);
            break;
        default:
            break;
        }

        uiRects = new int[7][4];
        for (int i = 0; i < 7; i++)
            uiRects[i] = uiAnim.getSpriteRect(i);

        // The board's left margin is mirrored on the right and the rest is split evenly. Example:
        // margin 40 and 9 columns give (800 - 80) / 9 = 80-pixel cells.
        cellH = cellW = (800 - uiRects[6][0] * 2) / cols;
        boardX = uiRects[6][0];
        boardY = uiRects[6][1];
        cellCenterX = uiRects[6][0] + cellH / 2;
        cellCenterY = uiRects[6][1] + cellH / 2;
        // tileImgs[1]'s height places the sprite within its cell. Example: cell 80 and tile 70
        // give a 5-pixel inset.
        boardOriginX = uiRects[6][0] + (cellH - tileImgs[1].getHeight()) / 2;
        boardOriginY = uiRects[6][1] + (cellH - tileImgs[1].getHeight()) / 2;
        effects = new Vector<Effect>();
        cells = new Node[cols][rows];
        byte[][] gridTiles = levelData.tiles;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                cells[col][row] = new Node();
                Node node = cells[col][row];
                node.values[0] = gridTiles[col][row];
                node.values[3] = col;
                node.values[4] = row;
                node.values[1] = boardOriginX + cellW * col;
                node.values[2] = boardOriginY + cellH * row;
            }
        }

        // Every cell first links to the edge cells of its column and row. Empty cells are then
        // rescanned below to find their real nearest tiles. Tile cells keep the edge links until
        // they are removed.
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < cols; col++) {
                Node node = cells[col][row];
                node.children[0] = cells[col][0];
                node.children[1] = cells[col][rows - 1];
                node.children[2] = cells[0][row];
                node.children[3] = cells[cols - 1][row];
            }

        cellMap = new Hashtable<String, Node>();

        for (int row = 0; row < rows; row++)
            for (int col = 0; col < cols; col++)
                if (gridTiles[col][row] <= 0)
                    evaluateCell(cells[col][row]);

        // Every column starts 480 pixels up for the intro drop.
        dropOffsets = new int[cols];
        for (int i = 0; i < cols; i++)
            dropOffsets[i] = 480;

        colDone = new int[cols];
        initLevel();
        // Clearing active lets draw, onTouch and run do their work. The game thread starts only
        // after initLevel has filled in all the state it reads.
        active = false;
        new Thread(this).start();
    }

    @Override
    public final void exit() {
        // On leaving, the whole-charge counts are written back and saved.
        super.exit();
        ModeSelectScreen.levelProgress.grid[1001][17] = lightningLeft / 7;
        ModeSelectScreen.levelProgress.grid[1001][18] = bombLeft / 7;
        SaveManager.save("LEVEL");
        SaveManager.markSaved();
        pendingTaps.clear();
        pendingTaps = null;
    }

    @Override
    public final void run() {
        try {
            while (running) {
                // Waits until tick has run in state 0. An InterruptedException here is
                // printed and the wait continues; anywhere else, any exception ends the loop and
                // the thread.
                while (!started) {
                    try {
                        Thread.sleep(frameDelay);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                // The frame start is taken before the work, so the sleep at the end keeps each
                // frame close to frameDelay.
                long frameStart = System.currentTimeMillis();
                if (!active) {
                    switch (screenState) {
                    case 0: {
                        // The intro animates column pairs from the centre outward. With 8 columns
                        // it starts at columns 3 and 4.
                        int leftCol = (cols >> 1) - 1;
                        int rightCol = cols >> 1;

                        if (leftCol <= 0 || rightCol >= cols - 1) break;

                        // Each pass of this loop advances the current pair by one step, so a frame
                        // runs rows steps.
                        for (int row = rows - 1; row >= 0; row--) {
                            //0->1
                            if (colDone[leftCol] == 0 && colDone[rightCol] == 0) {
                                // Phase 0: both columns fall by dropSpeed, which grows by 1 per
                                // step. Once both reach 0 they snap to 0 and move to phase 1.
                                if (dropOffsets[leftCol] > 0 && dropOffsets[rightCol] > 0) {
                                    dropOffsets[leftCol] -= dropSpeed;
                                    dropOffsets[rightCol] -= dropSpeed;
                                    dropSpeed++;
                                } else if (dropOffsets[leftCol] <= 0 && dropOffsets[rightCol] <= 0) {
                                    dropOffsets[leftCol] = 0;
                                    dropOffsets[rightCol] = 0;
                                    colDone[leftCol]++;
                                    colDone[rightCol]++;
                                }
                            }

                            //1->2
                            if (colDone[leftCol] == 1 && colDone[rightCol] == 1) {
                                // Phase 1: the columns rise by a shrinking dropSpeed while both
                                // are under one and a half cells. Then they snap to exactly one
                                // cell and move to phase 2.
                                if (dropOffsets[leftCol] < cellH + (cellH >> 1) && dropOffsets[rightCol] < cellH + (cellH >> 1)) {
                                    dropOffsets[leftCol] += dropSpeed;
                                    dropOffsets[rightCol] += dropSpeed;
                                    dropSpeed--;
                                } else if (dropOffsets[leftCol] >= cellH && dropOffsets[rightCol] >= cellH) {
                                    dropOffsets[leftCol] = cellH;
                                    dropOffsets[rightCol] = cellH;
                                    colDone[leftCol]++;
                                    colDone[rightCol]++;
                                }
                            }

                            if (colDone[leftCol] == 2 && colDone[rightCol] == 2) {
                                // Phase 2: one more fall step, then the pair moves one column
                                // outward. At the outer pair, alpha fades by 25 per step instead,
                                // so from 255 play begins after 11 steps.
                                if (dropOffsets[leftCol] > 0 && dropOffsets[rightCol] > 0) {
                                    dropOffsets[leftCol] -= dropSpeed;
                                    dropOffsets[rightCol] -= dropSpeed;
                                    dropSpeed++;
                                } else if (dropOffsets[leftCol] <= 0 && dropOffsets[rightCol] <= 0) {
                                    dropOffsets[leftCol] = 0;
                                    dropOffsets[rightCol] = 0;
                                }

                                if (leftCol > 0) {
                                    leftCol--;
                                    rightCol++;
                                } else {
                                    dropSpeed = 0;
                                    alpha -= 25;
                                    if (alpha <= 0)
                                        screenState = 1;
                                }
                            }
                        }

                        break;
                    }
                    case 1: { // 游戏界面0(正常游戏中).
                        // A clock bonus adds a fifth of the full bar over frameRate * 3 frames and
                        // stops early when the bar is full. Example: width 300 at 20 fps adds 1000
                        // per frame, 60000 in total. In the guide, its end moves the tutorial to
                        // step 4.
                        if (bonusShowing) {
                            lightAnim.advance();

                            if (timeLeft < timeSecs * 1000) {
                                timeTick++;
                                timeLeft += timeSecs * 1000 / 5 / (frameRate * 3);
                                if (timeTick % (frameRate * 3) == 0) {
                                    bonusShowing = false;

                                    if (guideMode) {
                                        guideStep = 4;
                                        guideTick = 0;
                                    }
                                }
                                break;
                            }
                            bonusShowing = false;
                            break;
                        }
                        if (guideMode) {
                            switch (guideStep) {
                            // Steps 0 to 2 alternate every 10 frames. On ticks 0-9 the hand is
                            // brighter and the preview hidden; on ticks 10-19 the hand dims and
                            // the target cell's dotted preview shows.
                            case 0:
                                guideTick++;

                                if (guideTick / 10 % 2 == 0) {
                                    guideAlpha = 200;
                                    summaryShowing = false;
                                }

                                if (guideTick / 10 % 2 == 1) {
                                    guideAlpha = 100;
                                    Node target = cells[5][1];
                                    fxX = cellW * 5 + boardOriginX + 10;
                                    fxY = cellW + boardOriginY + 10;
                                    summaryShowing = true;
                                    hitCorners = new int[4][2];
                                    for (int i = 0; i < target.children.length; i++) {
                                        hitCorners[i][0] = target.children[i].values[1];
                                        hitCorners[i][1] = target.children[i].values[2];
                                    }
                                }
                                break;
                            case 1:
                                guideTick++;

                                if (guideTick / 10 % 2 == 0) {
                                    guideAlpha = 200;
                                    summaryShowing = false;
                                }

                                if (guideTick / 10 % 2 == 1) {
                                    guideAlpha = 100;
                                    Node target = cells[0][4];
                                    fxX = boardOriginX + 10;
                                    fxY = cellW * 4 + boardOriginY + 10;
                                    summaryShowing = true;
                                    hitCorners = new int[4][2];
                                    for (int i = 0; i < target.children.length; i++) {
                                        hitCorners[i][0] = target.children[i].values[1];
                                        hitCorners[i][1] = target.children[i].values[2];
                                    }
                                }

                                break;
                            case 2:
                                guideTick++;

                                if (guideTick / 10 % 2 == 0) {
                                    guideAlpha = 200;
                                    summaryShowing = false;
                                }
                                if (guideTick / 10 % 2 == 1) {
                                    guideAlpha = 100;
                                    Node target = cells[1][3];
                                    fxX = cellW + boardOriginX + 10;
                                    fxY = cellW * 3 + boardOriginY + 10;
                                    summaryShowing = true;
                                    hitCorners = new int[4][2];
                                    for (int i = 0; i < target.children.length; i++) {
                                        hitCorners[i][0] = target.children[i].values[1];
                                        hitCorners[i][1] = target.children[i].values[2];
                                    }
                                }
                                break;
                            // Step 3 keeps the bar at a tenth full so the warning shows, until the
                            // clock bonus is used.
                            case 3:
                                guideTick++;
                                timeLeft = timeSecs * 1000 / 10;
                                if (guideTick / 10 % 2 == 0) guideAlpha = 200;

                                if (guideTick / 10 % 2 == 1) guideAlpha = 100;

                                break;
                            // Step 4 clears every tile except cell (4,3) and rescans the empty
                            // cells, and moves to step 5 once that cell is empty.
                            case 4:
                                for (int row = 0; row < rows; row++)
                                    for (int col = 0; col < cols; col++) {
                                        if (col == 4 && row == 3) {
                                            if (cells[col][row].values[0] == 0)
                                                guideStep = 5;
                                        } else {
                                            cells[col][row].values[0] = 0;
                                        }

                                        if (cells[col][row].values[0] <= 0)
                                            evaluateCell(cells[col][row]);
                                    }

                                // For up to 40 ticks the hand blinks, then the lightning is armed
                                // from tick 10, and after tick 20 the hand travels toward cell
                                // (4,3) by a frameRate-th of the distance per frame. A press stops
                                // this cycle.
                                if (guideTick < 40 && !lightningPressed) {
                                    guideTick++;
                                    if (guideTick < 10) {
                                        guideAlpha = 200;
                                        if (!lightningPressed)
                                            lightningReady = false;
                                    } else {
                                        guideAlpha = 100;
                                        lightningReady = true;
                                        if (20 < guideTick) {
                                            int stepX = (boardOriginX + cellH * 4 - uiRects[2][0]) / frameRate;
                                            int stepY = (boardOriginY + cellH * 3 - uiRects[2][1]) / frameRate;
                                            guideDx = stepX + guideDx;
                                            guideDy += stepY;
                                        }
                                    }
                                } else {
                                    guideTick = 0;
                                    guideDx = 0;
                                    guideDy = 0;
                                }

                                break;
                            default:
                                break;
                            }
                        } else {
                            // Outside the guide, each frame drains timeSecs * 1000 / (timeCost *
                            // frameRate). Example: width 300, timeCost 60 and 20 fps drain 250 per
                            // frame, so the bar empties in 1200 frames, or 60 seconds.
                            if (timeLeft > 0) {
                                playTicks++;
                                timeLeft -= timeSecs * 1000 / (timeCost * frameRate);
                            }

                            // When time is up, any remaining tile makes it a failure; an empty
                            // board counts as finished.
                            if (timeLeft <= 0) {
                                timeUp: {
                                    for (int row = 0; row < rows; row++) {
                                        for (int col = 0; col < cols; col++) {
                                            if (cells[col][row].values[0] > 0) {
                                                screenState = 5;
                                                break timeUp;
                                            }
                                        }
                                    }

                                    levelFinished = true;
                                    screenState = 5;
                                }
                            }
                        }

                        // At most three queued taps are handled per frame. The rest wait for later
                        // frames.
                        int processed = 0;

                        taps: while (true) {
                            if (pendingTaps.size() > 0 && processed < 3) {
                                // counters[1] counts every processed tap, hit or miss; the classic
                                // star rating reads it.
                                Counters.INSTANCE.counters[1]++;
                                processed++;
                                int[] tap = pendingTaps.get(0);
                                pendingTaps.remove(0);
                                long tapTime = System.currentTimeMillis();

                                // A tap scores only if its cell's pattern is non-zero.
                                if (cells[tap[0]][tap[1]].values[5] > 0) {
                                    targetCount--;
                                    if (tapTime - lastHitTime < 1000L) {
                                        comboCount++;
                                        Params params = new Params();
                                        params.value = comboCount;
                                        comboHints.add(params);
                                        scoreTotal += comboCount;
                                        if (comboCount > maxCombo)
                                            maxCombo = comboCount;
                                    } else {
                                        // Breaking a combo turns it into time: timeSecs * 1000 /
                                        // timeCost * comboCount / 5. A gap of 1000 ms or more
                                        // resets the combo after paying it out.
                                        timeLeft += timeSecs * 1000 / timeCost * comboCount / 5;
                                        comboCount = 0;
                                    }
                                    lastHitTime = tapTime;
                                    DrawInfo info = new DrawInfo();
                                    scoreAnchor[0] = tap[0] * cellW + boardOriginX;
                                    scoreAnchor[1] = tap[1] * cellH + boardOriginY;
                                    int type = cells[tap[0]][tap[1]].values[5];

                                    int tapCol = tap[0];
                                    int tapRow = tap[1];

                                    Node tapped = cells[tapCol][tapRow];
                                    // The key goes before collapsing. The tapped cell lies in a
                                    // relinked range, so updateCell may give it a new pattern and
                                    // put it back.
                                    cellMap.remove(tapCol + "|" + tapRow);

                                    Node[][] edges = collapseCells(tapped);

                                    // relink the rows between the new left and right neighbours
                                    for (int i = 0; i < 3; i++) {
                                        if (edges[2][i] != null && edges[3][i] != null) {
                                            // Example: a left bound at column 1 holding a tile and
                                            // a right bound at column 6 give start 2 and end 6, so
                                            // columns 2-5 are relinked. An empty bound, found when
                                            // no tile lies that way, is included in the range as
                                            // well.
                                            int start = edges[2][i].values[3] + 1;

                                            if (edges[2][i].values[0] == 0)
                                                start--;
                                            int end = edges[3][i].values[3];

                                            if (edges[3][i].values[0] == 0)
                                                end++;
                                            int row = edges[2][i].values[4];

                                            for (int col = start; col < end; col++) {
                                                Node cell = cells[col][row];
                                                cell.children[2] = edges[2][i];
                                                cell.children[3] = edges[3][i];
                                                updateCell(col, row);
                                            }
                                        }
                                    }

                                    // relink the columns between the new upper and lower neighbours
                                    for (int i = 0; i < 3; i++) {
                                        if (edges[0][i] != null && edges[1][i] != null) {
                                            int col = edges[0][i].values[3];
                                            // Columns are relinked the same way, between the new
                                            // upper and lower bounds.
                                            int start = edges[0][i].values[4] + 1;
                                            if (edges[0][i].values[0] == 0)
                                                start--;

                                            int end = edges[1][i].values[4];
                                            if (edges[1][i].values[0] == 0)
                                                end++;

                                            for (int row = start; row < end; row++) {
                                                Node cell = cells[col][row];
                                                cell.children[0] = edges[0][i];
                                                cell.children[1] = edges[1][i];
                                                updateCell(col, row);
                                            }
                                        }
                                    }

                                    // Scoring by pattern size: a pair (1, 2, 6-9) gives 10 and
                                    // Good, three tiles (10-13) give 20 and Great, and four tiles
                                    // (3-5) give 30 and Perfect.
                                    switch (type) {
                                    case 1:
                                    case 2:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                        scoreTotal += 10;
                                        info.image = praiseImgs[0];
                                        info.targetScale = 80;
                                        info.sound = "Sound/MainGame/Good.ogg";
                                        SoundManager.play("Sound/MainGame/Good.ogg");
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        scoreTotal += 30;
                                        info.image = praiseImgs[2];
                                        info.targetScale = 90;
                                        info.sound = "Sound/MainGame/Perfect.ogg";
                                        SoundManager.play("Sound/MainGame/Perfect.ogg");
                                        break;
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                        scoreTotal += 20;
                                        info.image = praiseImgs[1];
                                        info.targetScale = 85;
                                        info.sound = "Sound/MainGame/Great.ogg";
                                        SoundManager.play("Sound/MainGame/Great.ogg");
                                        break;
                                    default:
                                        break;
                                    }

                                    // The praise appears at the latest touch point, which may
                                    // differ from this tap's cell when several taps were queued.
                                    info.visible = true;
                                    info.x = touchX;
                                    info.y = touchY;
                                    praiseHints.add(info);

                                    // In the guide, each scoring tap advances steps 0 to 2 and
                                    // restarts the blink timer.
                                    if (guideMode) {
                                        switch (guideStep) {
                                        case 0:
                                            guideStep = 1;
                                            guideTick = 0;
                                            break;
                                        case 1:
                                            guideStep = 2;
                                            guideTick = 0;
                                            break;
                                        case 2:
                                            guideStep = 3;
                                            guideTick = 0;
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                } else {
                                    // A miss costs one time unit, timeSecs * 1000 / timeCost (5000
                                    // for width 300 and timeCost 60). It also pays out and resets
                                    // the combo and clears lastHitTime.
                                    SoundManager.play("Sound/MainGame/Mmiss.ogg");
                                    Counters.INSTANCE.counters[4] += 1;
                                    if (timeLeft > 0)
                                        timeLeft -= timeSecs * 1000 / timeCost;

                                    timeLeft += timeSecs * 1000 / timeCost * comboCount / 5;
                                    comboCount = 0;
                                    lastHitTime = 0L;
                                }

                                // With no scoring cell left, another time unit is deducted. If
                                // tiles remain, hintFlag is set and the queue stops for this
                                // frame; otherwise the level is finished.
                                if (cellMap.size() <= 0) {
                                    if (timeLeft > 0)
                                        timeLeft -= timeSecs * 1000 / timeCost;

                                    for (int row = 0; row < rows; row++)
                                        for (int col = 0; col < cols; col++) {
                                            if (cells[col][row].values[0] > 0) {
                                                hintFlag = true;
                                                break taps;
                                            }
                                        }

                                    levelFinished = true;
                                    screenState = 5;
                                }

                                // The tap animation restarts at the latest touch point for every
                                // processed tap.
                                hintShowing = true;
                                summaryAnim.start(0, 1);
                                fxX = touchX;
                                fxY = touchY;
                                continue;
                            }

                            // Once the queue is empty, a combo idle for more than a second is
                            // dropped without paying out time.
                            if (System.currentTimeMillis() - lastHitTime > 1000L)
                                comboCount = 0;

                            break;
                        }

                        if (hintShowing) {
                            if (summaryAnim.isActive())
                                summaryAnim.advance();
                            else
                                hintShowing = false;
                        }

                        updateLighting();

                        break;
                    }
                    case 2: // 游戏界面1(结束)
                        SoundManager.stop("Sound/MainGame/FireWork.ogg");
                        setFrameRate(20);
                        // Clearing running ends the thread after this frame. The charge counts and
                        // statistics are saved before the next screen is set.
                        running = false;

                        if (timeLeft < 0)
                            timeLeft = 0;

                        // Finishing the guide marks it done in grid[1001][19] and starts a normal
                        // classic game.
                        if (guideMode) {
                            guideMode = false;
                            pendingSwitch = true;
                            ModeSelectScreen.levelProgress.grid[1001][19] = 1;
                            SaveManager.save("LEVEL");
                            SaveManager.markSaved();
                            MainActivity.getCurrentView().setScreen(new MainGameScreen(0));
                            break;
                        }
                        Counters.INSTANCE.counters[0] = maxCombo;
                        Counters.INSTANCE.counters[2] += playTicks / frameRate;
                        // Leftover time becomes points: timeLeft * timeCost / (timeSecs * 1000)
                        // seconds, times 10. Example: 150000 * 60 / 300000 = 30 seconds, which
                        // gives 300 points.
                        Counters.INSTANCE.counters[3] += scoreTotal + timeLeft * timeCost / (timeSecs * 1000) * 10;
                        if (levelFinished) {
                            ModeSelectScreen.levelProgress.grid[1001][6]++;

                            switch (levelType) {
                            case 0: // 经典
                                // Stars: 3 if taps are under tiles + 4 and seconds under 60% of
                                // timeCost, 2 if under tiles + 6 and 80%, otherwise 1. Example: 30
                                // tiles, 33 taps, 25 s and timeCost 50 pass both tests, giving 3.
                                if (Counters.INSTANCE.counters[1] < levelData.header[2] + 6
                                    && playTicks / frameRate < timeCost * 8 / 10) {
                                    Counters.INSTANCE.counters[6] = 2;
                                    if (Counters.INSTANCE.counters[1] < levelData.header[2] + 4 && playTicks / frameRate < timeCost * 6 / 10)
                                        Counters.INSTANCE.counters[6] = 3;
                                } else
                                    Counters.INSTANCE.counters[6] = 1;

                                pendingSwitch = true;
                                MainActivity.getCurrentView().setScreen(new GameOverScreen(levelType));
                                break;
                            case 1: // 街机
                                // An arcade win raises bonusTicks and goes straight to another
                                // random level.
                                GameOverScreen.bonusTicks++;
                                pendingSwitch = true;
                                MainActivity.getCurrentView().setScreen(new MainGameScreen(levelType));
                                break;
                            default:
                                break;
                            }
                        } else {
                            // A failure raises grid[1001][12] and shows the game-over screen.
                            ModeSelectScreen.levelProgress.grid[1001][12]++;
                            pendingSwitch = true;
                            MainActivity.getCurrentView().setScreen(new GameOverScreen(levelType));
                        }

                        SaveManager.save("LEVEL");
                        SaveManager.markSaved();

                        break;
                    // The pause menu and the ending pause the warning sound for as long as they
                    // last.
                    case 4:
                        if (timeWarning) SoundManager.pause("Sound/MainGame/time.ogg");
                        break;
                    case 5:
                        SoundManager.pause("Sound/MainGame/time.ogg");
                        break;
                    default:
                        break;
                    }
                }

                // The frame sleeps for whatever is left of frameDelay. A frame that ran long does
                // not sleep at all.
                long wait = frameDelay + frameStart - System.currentTimeMillis();

                if (wait > 0L) Thread.sleep(wait);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
