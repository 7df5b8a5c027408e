/*
 * Runs the screens of a Texas Hold'em client that talks to a server through game.sendSocketData: a
 * settings screen, the main menu, sign-in, the lobby, the rules text, buddy search results and the
 * table, chosen by currentTarget. onCharInput moves the selection held in currentArg and sends
 * commands. handleMessage reads server lines by prefix, updates fields and gameState, and requests
 * screen changes. onIdle redraws the current screen from that shared state, and tick does the
 * timed work: credits polling, re-requesting a stalled table, and stepping the win queue. Sign-in
 * runs in a fixed order: connect, version check, signin, credits, then the lobby, after which join
 * and game lines drive the table.
 */
package app.holdem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout coordinates given to the draw helpers are design units. drawCard turns them into pixels
 * by multiplying by width / designWidth, and the many expressions of the form n * designHeight /
 * height turn a pixel count n back into design units.
 */
public final class HoldemCanvas extends PokerCanvas {
    private Image whiteFont;
    /**
     * Filled from the stored record in the constructor and written back only after a successful
     * sign-in while credentialsEdited is set. The sign-in screen's editText call caps it at 10
     * characters.
     */
    private String username = "";
    /**
     * Restored and stored like username, and likewise capped at 10 characters while typing.
     */
    private String password = "";
    /**
     * Shown at the foot of the sign-in screen. The connection and version steps overwrite it one
     * after another, sleeping in between so each message stays visible for a moment.
     */
    private String statusText = "";
    private String searchName = "";
    /**
     * Set to gameState.minRaise when the action bar opens for a new eventSeat, then doubled or
     * halved by the right and left keys and sent with the raise command.
     */
    private long raiseAmount = 0;
    /**
     * True while the table's action bar is meant to be shown; onIdle draws it only when no slide
     * is running.
     */
    private boolean actionPending = false;
    /**
     * Set by any edit of either credential field, so the values are saved on the next successful
     * sign-in.
     */
    private boolean credentialsEdited = false;
    /**
     * Set by ABOUT on the main menu. tick then shows the about message and waits until the next
     * key clears this flag.
     */
    private boolean showingSplash = false;
    /**
     * Cleared by each key press and set again by tick one second after the last key, together with
     * a repaint.
     */
    private boolean idle = true;
    // Easing curve (in percent) for the win amount flying to the winner's seat
    private int[] easeTable = new int[]{0, 5, 10, 16, 21, 26, 31, 36, 41, 45, 50, 54, 59, 63, 67, 71, 74, 78, 81, 84, 87, 89, 91, 93, 95, 97, 98, 99, 99, 100, 100, 99, 98, 97, 96, 95, 94, 93, 92, 91};
    private String playerName;
    /**
     * Display text for the lobby's cash box, taken as given from the credits reply.
     */
    private String cashText = "0";
    /**
     * Numeric cash from the credits reply; it decides which blind tiers the lobby draws and lets
     * the player select.
     */
    private long cashAmount = 0;
    private String onlinePlayers = "0";
    private ListView buddyList;
    /**
     * Time of the last credits request or reply; tick asks again once 10 s have passed on the
     * lobby screen.
     */
    private long lastCreditsTime = System.currentTimeMillis();
    /**
     * Reset on every game message and by tick's re-request. It times the turn ring, the
     * five-second display of each seat's lastAction, and the stall check.
     */
    private long lastActionTime = System.currentTimeMillis();
    private TableState gameState = new TableState(this);
    /**
     * Small blind of each lobby tier, sent as join|<value> for tier currentArg. A tier is offered
     * only when cashAmount reaches twice its value, so the 40 tier needs 80.
     */
    private int[] blindLevels = new int[]{2, 10, 40, 100, 500};
    // x, y (percent of the screen) and vertical direction of each seat
    private int[][] seatPositions = new int[][]{{20, 21, 1}, {80, 21, 1}, {80, 82, -1}, {50, 82, -1}, {20, 82, -1}};
    /**
     * Queue of win entries, each a String[] read as winning community positions, headline, amount
     * and winner seat. current is the 1-based index of the entry on show, and tick steps it every
     * five seconds.
     */
    private ResponseQueue winAnimation = new ResponseQueue(this);
    /**
     * 2 on screens up to 220 pixels wide and 3 above that. Sprite offsets are written for scale 3
     * and multiplied by scale / 3, so the small sheet is cut at two thirds of those sizes.
     */
    private int scale;
    private Image font;
    private Image redFont;
    private Image background;
    private Image yellowFont;
    private Image logo;
    private Image girl;
    private Image footer;
    private Image tableImage;
    private Image cards;
    private byte[] slideSound;
    private byte[] popupSound;
    private byte[] cardSound;
    private byte[] checkSound;
    private byte[] winSound;
    /**
     * Rendered only on the rules screen, state 5, and only once the slide offset there is 0.
     */
    private Message howToText = new Message(this, "Texas Holdem Poker is a community card game and played up to 5 players. ||One player acts as dealer. This position is called the button and it rotates clockwise after every hand. ||The two players on the left of the dealer are called the small blind and the big blind respectively. These two positions are forced to bet a pre-determined amount and are the only players to put money in the pot before the cards are dealt. ||Every player then receives two cards face down. These are called hole cards. Once all hole cards have been dealt the first betting round begins with the player sitting near the left of the big blind. ||This player can fold or call or raise. Then betting continues clockwise with each player having the option to fold or call the amount of the highest bet before them or raise. ||When the first betting round is completed three community cards are flipped face up on the table. This is called the flop. The second round of betting begins with the first remaining player seated to the left of the button. ||The betting resumes clockwise with each player having the option to check or raise or fold. ||When the second round of betting is finished a fourth community card is flipped face up on the table. This is called the turn. The third round of betting starts with the first remaining player sitting to the left of the button. ||When the third round of betting is over a fifth community card is flipped face up on the table. This is called the river. ||The fourth round of betting starts with the first remaining player seated on the left of the button. The betting continues to move clockwise.", null, 1);

    /**
     * Picks the image size by pixel width and the font set by wideScreen, which are two separate
     * tests. It then loads the sounds and images, restores saved credentials and creates a
     * PollThread for this canvas.
     */
    protected HoldemCanvas(Poker poker) {
        super(poker);
        String sizeSuffix = "small";
        this.scale = 2;
        // Widths above 220 pixels take the big assets and scale 3; anything narrower uses the
        // small assets at scale 2.
        if (this.width > 220) {
            sizeSuffix = "big";
            this.scale = 3;
        }

        this.slideSound = this.loadResourceBytes("slide.wav");
        this.popupSound = this.loadResourceBytes("popup.wav");
        this.cardSound = this.loadResourceBytes("card.wav");
        this.checkSound = this.loadResourceBytes("check.wav");
        this.loadResourceBytes("chips.wav");
        this.winSound = this.loadResourceBytes("win.wav");
        if (this.wideScreen) {
            this.font = loadImage("characters_big.png");
            this.redFont = loadImage("characters_red_big.png");
        } else {
            this.font = loadImage("characters_small.png");
            this.redFont = loadImage("characters_red_small.png");
        }

        this.whiteFont = loadImage("characters_white.png");
        this.yellowFont = loadImage("characters_yellow.png");
        this.background = loadImage("background_" + sizeSuffix + ".png");
        this.logo = loadImage("logo_" + sizeSuffix + ".png");
        this.girl = loadImage("girl_" + sizeSuffix + ".png");
        this.footer = loadImage("footer_" + sizeSuffix + ".png");
        this.cards = loadImage("cards_" + sizeSuffix + ".png");
        // A null result leaves the empty default in place, so a first run starts with blank
        // fields.
        String stored = this.loadRecord("username", true);
        if (stored != null) {
            this.username = stored;
        }

        stored = this.loadRecord("password", true);
        if (stored != null) {
            this.password = stored;
        }

        new PollThread(this);
        // Requests a first frame.
        needsRepaint = true;
    }

    /**
     * Handles one key for the current screen. Negative codes navigate and fire, while on the
     * sign-in and lobby screens any other code goes to editText for the focused field. Every path
     * ends by requesting a repaint.
     */
    protected final void onCharInput(int keyCode, boolean repeated) {
        this.idle = false;
        // While the about message is up, a key only dismisses it, which also releases tick's
        // waiting loop.
        if (this.showingSplash) {
            this.showingSplash = false;
        } else {
            switch(this.currentTarget) {
            // Settings screen: selection 1 is GO, 2 the vibration toggle and 3 the sound toggle.
            // Code -2 moves toward GO, which is drawn lowest.
            case 1:
                switch(keyCode) {
                // There is no break here, so execution falls into the shared break below after the
                // toggles.
                case -5:
                    if (this.currentArg == 1) {
                        // GO requests state 2, the main menu, with START selected.
                        this.requestState(2, 2);
                    }

                    if (this.currentArg == 2) {
                        this.vibrateEnabled = !this.vibrateEnabled;
                    }

                    if (this.currentArg == 3) {
                        this.silent = !this.silent;
                    }
                case -3:
                default:
                    break;
                case -2:
                    if (this.currentArg > 1) {
                        --this.currentArg;
                    }
                    break;
                case -1:
                    if (this.currentArg < 3) {
                        ++this.currentArg;
                    }
                }
                break;
            // Main menu: 1 HOW TO, 2 START, 3 ABOUT, 4 EXIT, in the top-to-bottom order onIdle
            // draws them.
            case 2:
                switch(keyCode) {
                case -5:
                    if (this.currentArg == 1) {
                        this.requestState(5, 0);
                    }

                    if (this.currentArg == 2) {
                        // With both credentials already known, START lands on the sign-in screen's
                        // SIGN IN button; otherwise it focuses the user name field.
                        if (this.username.length() > 0 && this.password.length() > 0) {
                            this.requestState(3, 3);
                        } else {
                            this.requestState(3, 1);
                        }
                    }

                    if (this.currentArg == 3) {
                        this.showingSplash = true;
                    }

                    if (this.currentArg == 4) {
                        this.requestState(0, 0);
                    }
                case -3:
                default:
                    break;
                case -2:
                    if (this.currentArg < 4) {
                        ++this.currentArg;
                    }
                    break;
                case -1:
                    if (this.currentArg > 1) {
                        --this.currentArg;
                    }
                }
                break;
            // Sign-in screen: 0 MENU, 1 user name, 2 password, 3 SIGN IN, 4 NEW USER, 5 GO TO WAP.
            case 3:
                switch(keyCode) {
                case -5:
                    if (this.currentArg == 0) {
                        this.requestState(2, 2);
                    }

                    if (this.currentArg == 3) {
                        this.statusText = "CONNECTING...";
                        // When the socket is already up, the version check starts straight away
                        // through onConnectionChanged; otherwise a connection is requested first.
                        if (this.game.conMan.connected) {
                            this.onConnectionChanged(true);
                        } else {
                            this.game.conMan.requestConnection();
                        }
                    }

                    // A successful openUrl requests state 0, the same value EXIT uses on the main
                    // menu.
                    if (this.currentArg == 4 && this.openUrl("http://cardroom.example/register?partner=java")) {
                        this.requestState(0, 0);
                    }

                    if (this.currentArg == 5 && this.openUrl("http://cardroom.example/login?partner=java")) {
                        this.requestState(0, 0);
                    }
                    break;
                case -2:
                    if (this.currentArg < 5) {
                        ++this.currentArg;
                    }
                    break;
                case -1:
                    if (this.currentArg > 0) {
                        --this.currentArg;
                    }
                    break;
                // Any other key edits the focused field, up to 10 characters, and marks the
                // credentials for saving on the next successful sign-in.
                default:
                    if (this.currentArg == 1) {
                        this.username = this.editText(this.username, repeated, keyCode, 10);
                        this.credentialsEdited = true;
                    }

                    if (this.currentArg == 2) {
                        this.password = this.editText(this.password, repeated, keyCode, 10);
                        this.credentialsEdited = true;
                    }
                }
                break;
            // Lobby: 0 LOGOUT, 1 to 5 the blind tiers, 6 the buddy search field, 7 its GO button.
            case 4:
                switch(keyCode) {
                case -5:
                    if (this.currentArg == 0) {
                        // Logging out only returns to the sign-in screen with SIGN IN selected;
                        // nothing is sent to the server here.
                        this.statusText = "YOU SIGN OUT SYSTEM";
                        this.requestState(3, 3);
                    }

                    if (this.currentArg >= 1 && this.currentArg <= 5) {
                        // Tier n sends its small blind; for example, tier 3 sends join|40.
                        this.game.sendSocketData("join|" + this.blindLevels[this.currentArg - 1]);
                    }

                    if (this.currentArg == 7) {
                        this.game.sendSocketData("search|" + this.searchName);
                    }
                    break;
                // Down advances one step. The checks then run in ascending order so a chain of
                // unaffordable tiers is skipped in one press. With cashAmount 50 and tier 2
                // selected, the selection passes 3, 4 and 5 and stops on the search field at 6.
                case -2:
                    if (this.currentArg < 7) {
                        ++this.currentArg;
                    }

                    if (this.currentArg == 1 && this.cashAmount < 4L) {
                        ++this.currentArg;
                    }

                    if (this.currentArg == 2 && this.cashAmount < 20L) {
                        ++this.currentArg;
                    }

                    if (this.currentArg == 3 && this.cashAmount < 80L) {
                        ++this.currentArg;
                    }

                    if (this.currentArg == 4 && this.cashAmount < 200L) {
                        ++this.currentArg;
                    }

                    if (this.currentArg == 5 && this.cashAmount < 1000L) {
                        ++this.currentArg;
                    }
                    break;
                // Up mirrors this in descending order: from 6 with cashAmount 50 it drops through
                // 5, 4 and 3 back to tier 2. Each threshold is twice the matching blindLevels
                // entry.
                case -1:
                    if (this.currentArg > 0) {
                        --this.currentArg;
                    }

                    if (this.currentArg == 5 && this.cashAmount < 1000L) {
                        --this.currentArg;
                    }

                    if (this.currentArg == 4 && this.cashAmount < 200L) {
                        --this.currentArg;
                    }

                    if (this.currentArg == 3 && this.cashAmount < 80L) {
                        --this.currentArg;
                    }

                    if (this.currentArg == 2 && this.cashAmount < 20L) {
                        --this.currentArg;
                    }

                    if (this.currentArg == 1 && this.cashAmount < 4L) {
                        --this.currentArg;
                    }
                    break;
                default:
                    // Only the search field takes text, up to 20 characters.
                    if (this.currentArg == 6) {
                        this.searchName = this.editText(this.searchName, repeated, keyCode, 20);
                    }
                }
                break;
            // Rules screen: fire returns to the main menu with START selected, while up and down
            // scroll the text.
            case 5:
                switch(keyCode) {
                case -5:
                    this.requestState(2, 2);
                    break;
                case -2:
                    // Up and down change howToText.topRow, which drawWrappedText receives
                    // together with the text.
                    ++this.howToText.topRow;
                    break;
                case -1:
                    --this.howToText.topRow;
                    break;
                default:
                    break;
                }

                this.needsRepaint = true;
                break;
            // Buddy results: selection 0 is BACK and 1 is the list. The list's own selected row is
            // 1-based, as the rows[selected - 1] lookup shows.
            case 6:
                switch(keyCode) {
                case -5:
                    if (this.currentArg == 0) {
                        this.requestState(4, 1);
                    } else if (this.buddyList.rows.length > 0) {
                        // Sends the first column of the chosen row.
                        this.game.sendSocketData("buddy|" + this.buddyList.rows[this.buddyList.selected - 1][0]);
                    }
                    break;
                case -3:
                    // Left jumps back to BACK, then falls into the break.
                    this.currentArg = 0;
                case -4:
                default:
                    break;
                case -2:
                    if (this.currentArg == 0) {
                        ++this.currentArg;
                    } else {
                        ListView list;
                        // Moves the 1-based selection down to at most the last row. The window
                        // scrolls by one row once the selection passes topRow + visibleRows.
                        if ((list = this.buddyList).selected < list.rows.length) {
                            ++list.selected;
                        }

                        if (list.selected > list.topRow + list.visibleRows) {
                            ++list.topRow;
                        }
                    }
                    break;
                case -1:
                    if (this.currentArg > 0) {
                        // Up from the first row leaves the list for BACK. Otherwise the selection
                        // moves up, and the window scrolls when the selection passes above topRow.
                        if (this.buddyList.selected == 1) {
                            --this.currentArg;
                        } else {
                            ListView list;
                            if ((list = this.buddyList).selected > 1) {
                                --list.selected;
                            }

                            if (list.selected < list.topRow) {
                                --list.topRow;
                            }
                        }
                    }
                }
                break;
            // Table: 0 is the first button, 1 the right-hand button, and 2 the RAISE row whose
            // amount left and right adjust.
            case 7:
                switch(keyCode) {
                case -5:
                    // Fire acts only while the bar is open; on a closed bar it reopens it with the
                    // first button selected.
                    if (this.actionPending) {
                        // playerTurn 1 offers CHECK-like, FOLD and RAISE. Otherwise the bar holds
                        // HIDE and LOBBY.
                        if (this.gameState.playerTurn == 1) {
                            switch(this.currentArg) {
                            case 0:
                                this.game.sendSocketData("check");
                                break;
                            case 1:
                                this.game.sendSocketData("fold");
                                break;
                            case 2:
                                // Sends the amount as adjusted, for example raise|80.
                                this.game.sendSocketData("raise|" + String.valueOf(this.raiseAmount));
                            }
                        } else {
                            switch(this.currentArg) {
                            case 0:
                                // HIDE closes the bar without telling the server.
                                this.actionPending = false;
                                break;
                            case 1:
                                this.game.sendSocketData("leave");
                            }
                        }

                        // The bar closes after any choice. The check|ok, fold|ok and raise|ok
                        // replies in handleMessage clear it as well.
                        this.actionPending = false;
                    } else {
                        this.currentArg = 0;
                        this.actionPending = true;
                    }
                    break;
                case -4:
                    if (this.currentArg == 2) {
                        if (this.raiseAmount < this.gameState.maxRaise) {
                            // Right doubles the raise, capped at gameState.maxRaise and at 40000.
                            // With minRaise 20 and maxRaise 300, repeated presses give 40, 80,
                            // 160, then 300 instead of 320.
                            this.raiseAmount = Math.min(40000L, Math.min(this.gameState.maxRaise, this.raiseAmount << 1));
                        }
                    } else if (this.currentArg < 1) {
                        ++this.currentArg;
                    }
                    break;
                case -3:
                    if (this.currentArg == 2) {
                        if (this.raiseAmount > this.gameState.minRaise) {
                            // Left halves the raise, floored at gameState.minRaise and at 1. With
                            // minRaise 20, 300 falls to 150, 75, 37, then 20 instead of 18.
                            this.raiseAmount = Math.max(1L, Math.max(this.gameState.minRaise, this.raiseAmount / 2L));
                        }
                    } else if (this.currentArg > 0) {
                        --this.currentArg;
                    }
                    break;
                case -2:
                    // The RAISE row exists only when playerTurn is 1, so down and up switch rows
                    // only then.
                    if (this.gameState.playerTurn == 1) {
                        this.currentArg = 2;
                    }
                    break;
                case -1:
                    if (this.gameState.playerTurn == 1) {
                        this.currentArg = 0;
                    }
                }
            }
        }

        this.needsRepaint = true;
    }

    /**
     * Redraws the screen chosen by currentTarget over a black fill. offset is slidePos - 1 and
     * shifts elements during a screen slide, some in opposite directions. Each case that breaks
     * instead of returning leaves one label in the label variables for the shared drawLabel call
     * at the end.
     */
    protected final void onIdle() {
        int offset = this.slidePos - 1;
        this.setColor(0, 0, 0);
        this.fillRect(0, 0, 100, 100);
        // These variables carry one last label out of the switch; cases that return draw none.
        int labelX;
        int labelY;
        String labelText;
        boolean labelSelected;
        Image labelFont;
        int labelAnchor;
        boolean labelFramed;
        switch(this.currentTarget) {
        case 1:
            int spacing = 7;
            if (this.wideScreen) {
                spacing = 12;
            }

            // spacing is in pixels and is converted to design units, so the title and version sit
            // a fixed pixel distance above and below the centre.
            this.drawText(50, 50 - spacing * this.designHeight / this.height, 85 - (offset << 1) / 3, "CARDROOM.EXAMPLE", this.font, 1);
            this.drawText(50 - offset, 50 + spacing * this.designHeight / this.height, 200, "VER. 1.0", this.yellowFont, 1);
            // The anchor values 1, 4 and 8 equal Graphics.HCENTER, LEFT and RIGHT, matching labels
            // placed at x 50, 5 and 95.
            this.drawText(85 - 5 * this.designWidth / this.width + offset, 5 + 5 * this.designHeight / this.height, 100, "SOUNDS", this.whiteFont, 8);
            // A dash marks sound as off and O as on; the vibration toggle below uses the same
            // marks.
            if (this.silent) {
                this.drawLabel(offset + 85, 5, "-", this.currentArg == 3, this.redFont, 4, true);
            } else {
                this.drawLabel(offset + 85, 5, "O", this.currentArg == 3, this.redFont, 4, true);
            }

            this.drawText(85 - 5 * this.designWidth / this.width + offset, 5 + 17 * this.designHeight / this.height, 100, "VIBRATION", this.whiteFont, 8);
            if (!this.vibrateEnabled) {
                this.drawLabel(offset + 85, 5 + 14 * this.designHeight / this.height, "-", this.currentArg == 2, this.redFont, 4, true);
            } else {
                this.drawLabel(offset + 85, 5 + 14 * this.designHeight / this.height, "O", this.currentArg == 2, this.redFont, 4, true);
            }

            labelX = offset + 90;
            labelY = 85;
            labelText = "GO";
            labelSelected = this.currentArg == 1;
            labelFont = this.font;
            labelAnchor = 8;
            labelFramed = false;
            break;
        case 2:
            this.drawImage(this.background, 50 - offset, 50, Graphics.HCENTER|Graphics.VCENTER);
            this.drawImage(this.logo, offset + 50, 5, Graphics.TOP|Graphics.HCENTER);
            this.drawImage(this.girl, 65, offset + 25, Graphics.TOP|Graphics.HCENTER);
            this.drawImage(this.footer, offset + 5, 98, Graphics.BOTTOM|Graphics.LEFT);
            this.drawLabel(5 - offset, 40, "HOW TO", this.currentArg == 1, this.font, 4, false);
            this.drawLabel(5 - offset, 52, "START", this.currentArg == 2, this.font, 4, false);
            this.drawLabel(5 - offset, 64, "ABOUT", this.currentArg == 3, this.font, 4, false);
            labelX = 5 - offset;
            labelY = 76;
            labelText = "EXIT";
            labelSelected = this.currentArg == 4;
            labelFont = this.font;
            labelAnchor = 4;
            labelFramed = false;
            break;
        case 3:
            this.drawImage(this.background, 50 - offset, 50, Graphics.HCENTER|Graphics.VCENTER);
            this.drawLabel(offset + 95, 5, "MENU", this.currentArg == 0, this.font, 8, true);
            this.drawText(5 - offset, 15, 100, "USER NAME", this.redFont, 4);
            this.drawButton(offset + 5, 23, 90, this.username, this.currentArg == 1, this.font);
            this.drawText(5 - offset, 35, 100, "PASSWORD", this.redFont, 4);
            // One mask character is built per password character.
            String masked = "";

            // The last typed character stays visible for a second
            for(int index = 1; index <= this.password.length(); ++index) {
                if (index >= this.password.length() && this.currentArg == 2) {
                    // A lastKeyCode of zero or below, as the negative navigation codes handled in
                    // onCharInput are, masks the last character at once.
                    if (System.currentTimeMillis() - this.lastKeyTime > 1000L || this.lastKeyCode <= 0) {
                        masked = masked + "*";
                    } else {
                        masked = masked + this.password.substring(index - 1, index);
                    }
                } else {
                    masked = masked + "*";
                }
            }

            this.drawButton(offset + 5, 43, 90, masked, this.currentArg == 2, this.font);
            this.drawLabel(offset + 95, 55, "SIGN IN", this.currentArg == 3, this.font, 8, false);
            this.drawLabel(offset + 95, 67, "NEW USER", this.currentArg == 4, this.font, 8, false);
            this.drawLabel(offset + 95, 79, "GO TO WAP", this.currentArg == 5, this.font, 8, false);
            this.drawText(offset + 5, 92, 100, this.statusText, this.redFont, 4);
            return;
        case 4:
            this.drawImage(this.background, 50 - offset, 50, Graphics.HCENTER|Graphics.VCENTER);
            this.drawLabel(offset + 95, 5, "LOGOUT", this.currentArg == 0, this.font, 8, true);
            // playerName comes from the signin|ok reply.
            this.drawText(5 - offset, 8, 100, this.playerName, this.redFont, 4);
            this.drawText(5 - offset, 16, 100, this.onlinePlayers + " PLAYERS ONLINE", this.redFont, 4);
            this.setColor(0, 60, 0);
            // The cash box is half the font image's height plus 4 pixels tall, converted to design
            // units.
            this.fillRoundRect(offset + 2, 22, 96, (this.font.getHeight() / 2 + 4) * this.designHeight / this.height, 4);
            this.setColor(0, 0, 0);
            this.drawRoundRect(offset + 2, 22, 96, (this.font.getHeight() / 2 + 4) * this.designHeight / this.height, 4);
            String cashLine = "CASH " + this.cashText;
            this.drawText(offset + 50, 22 + 3 * this.designHeight / this.height, 100, cashLine, this.font, 1);
            this.drawText(5 - offset, 35, 100, "TABLE BLINDS", this.redFont, 4);
            // Each tier is drawn only when affordable, using the same thresholds onCharInput uses
            // to skip it.
            if (this.cashAmount >= 4L) {
                this.drawLabel(5 - offset, 42, " 2/4 ", this.currentArg == 1, this.font, 4, false);
            }

            if (this.cashAmount >= 20L) {
                this.drawLabel(offset + 95, 42, " 10/20 ", this.currentArg == 2, this.font, 8, false);
            }

            if (this.cashAmount >= 80L) {
                this.drawLabel(5 - offset, 55, "40/80", this.currentArg == 3, this.font, 4, false);
            }

            if (this.cashAmount >= 200L) {
                this.drawLabel(offset + 95, 55, "100/200", this.currentArg == 4, this.font, 8, false);
            }

            if (this.cashAmount >= 1000L) {
                this.drawLabel(50, 68 - offset, "   500/1000  ", this.currentArg == 5, this.font, 1, false);
            }

            this.drawText(5 - offset, 79, 100, "FIND BUDDY", this.redFont, 4);
            this.drawButton(offset + 5, 86, 70, this.searchName, this.currentArg == 6, this.font);
            labelX = offset + 95;
            labelY = 86;
            labelText = "GO";
            labelSelected = this.currentArg == 7;
            labelFont = this.font;
            labelAnchor = 8;
            labelFramed = false;
            break;
        case 5:
            this.drawImage(this.background, 50 - offset, 50, Graphics.HCENTER|Graphics.VCENTER);
            this.drawLabel(offset + 95, 5, "BACK", this.currentArg == 0, this.font, 8, true);
            this.drawText(5 - offset, 5, 100, "HOW TO", this.font, 4);
            this.setColor(0, 50, 0);
            // At offset 0, size is 100, giving a box from x 5 to 95 and y 16 to 88. A positive
            // offset shrinks the box toward its centre, and a negative one is capped at full size.
            int size = Math.min(100, 100 - offset);
            this.fillRoundRect(50 - size * 5 / 11, 52 - (size << 2) / 11, size * 10 / 11, (size << 3) / 11, 6);
            this.setColor(0, 0, 0);
            this.drawRoundRect(50 - size * 5 / 11, 52 - (size << 2) / 11, size * 10 / 11, (size << 3) / 11, 6);
            // The wrapped text is drawn only when the slide offset is 0.
            if (offset == 0) {
                if (this.wideScreen) {
                    this.drawWrappedText(50 - size * 5 / 11, 52 - (size << 2) / 11, size * 10 / 11, (size << 3) / 11, this.howToText, this.whiteFont);
                } else {
                    this.drawWrappedText(50 - size * 5 / 11, 52 - (size << 2) / 11, size * 10 / 11, (size << 3) / 11, this.howToText, this.whiteFont);
                }
            }

            return;
        case 6:
            this.drawImage(this.background, 50 - offset, 50, Graphics.HCENTER|Graphics.VCENTER);
            this.drawLabel(offset + 95, 5, "BACK", this.currentArg == 0, this.font, 8, true);
            this.setColor(255, 255, 0);
            // Same box geometry as the rules screen, outlined in yellow.
            int listSize = Math.min(100, 100 - offset);
            this.drawRoundRect(50 - listSize * 5 / 11, 52 - (listSize << 2) / 11, listSize * 10 / 11, (listSize << 3) / 11, 6);
            // buddyList stays null until a search returns rows, so the list is drawn only then.
            if (this.buddyList != null) {
                this.drawList(50 - listSize * 5 / 11, 52 - (listSize << 2) / 11, listSize * 10 / 11, (listSize << 3) / 11, this.buddyList, this.font);
            }

            return;
        case 7:
            int rowHeight;
            // rowHeight is in pixels. The bar is one row tall, or two when playerTurn is 1 and the
            // RAISE row is needed.
            int barHeight = rowHeight = this.font.getHeight() / 2 + 7;
            if (this.gameState.playerTurn == 1) {
                barHeight = rowHeight << 1;
            }

            this.drawImage(this.tableImage, 50 - offset, 50, Graphics.HCENTER|Graphics.VCENTER);
            this.drawSeats(offset);
            this.drawPot(offset);
            // Only an open bar with no slide running is drawn. Otherwise the case returns and no
            // final label is drawn.
            if (this.actionPending && this.slideState == 0) {
                // Three overlapping fills shade the bar, lightest in its top 8 pixels.
                this.setColor(0, 35, 12);
                this.fillRect(offset + 0, 0, 100, barHeight * this.designHeight / this.height);
                this.setColor(0, 40, 15);
                this.fillRect(offset + 0, 0, 100, (barHeight - 8) * this.designHeight / this.height);
                this.setColor(0, 45, 18);
                this.fillRect(offset + 0, 0, 100, 8 * this.designHeight / this.height);
                this.setColor(0, 0, 0);
                this.drawLine(offset + 0, barHeight * this.designHeight / this.height, 100, barHeight * this.designHeight / this.height);
                // With playerTurn 0 the bar holds HIDE and LOBBY, matching the branch onCharInput
                // takes on fire.
                if (this.gameState.playerTurn == 0) {
                    this.drawLabel(offset + 5, 1 * this.designHeight / this.height, "HIDE", this.currentArg == 0, this.font, 4, true);
                    labelX = offset + 95;
                    labelY = 1 * this.designHeight / this.height;
                    labelText = "LOBBY";
                    labelSelected = this.currentArg == 1;
                    labelFont = this.font;
                    labelAnchor = 8;
                    labelFramed = true;
                    break;
                }

                // The first button's text is seat 4's actionLabel as parsed into gameState.
                this.drawLabel(offset + 5, 1 * this.designHeight / this.height, this.gameState.seats[3].actionLabel, this.currentArg == 0, this.font, 4, true);
                this.drawLabel(offset + 95, 1 * this.designHeight / this.height, "FOLD", this.currentArg == 1, this.font, 8, true);
                this.drawLabel(offset + 5, rowHeight * this.designHeight / this.height, "RAISE", this.currentArg == 2, this.font, 4, true);
                labelX = offset + 95;
                labelY = rowHeight * this.designHeight / this.height;
                long amount = this.raiseAmount;
                // Amounts of 1000 and over are shown in thousands with the remainder dropped, so
                // 2500 appears as 2K.
                labelText = amount < 1000L ? String.valueOf(amount) : (amount < 1000000L ? String.valueOf(amount / 1000L) + "K" : String.valueOf(amount) + "M");
                labelSelected = false;
                labelFont = this.font;
                labelAnchor = 8;
                // The amount's frame is dropped while RAISE is selected.
                labelFramed = this.currentArg != 2;
                break;
            }

            return;
        default:
            return;
        }

        this.drawLabel(labelX, labelY, labelText, labelSelected, labelFont, labelAnchor, labelFramed);
    }

    /**
     * Draws one card from cuts of the cards sheet: a face, then a rank glyph, a mark in the suit's
     * colour row, and a suit icon. Card 0 draws the back, and callers skip negative values.
     */
    private void drawCard(int card, int x, int y, boolean highlighted, boolean raised) {
        // x and y are design units, and the card is centred on them.
        int screenX = x * this.width / this.designWidth;
        int screenY = y * this.height / this.designHeight;
        // Raised highlighted cards lift by 5 pixels at scale 2 and by 10 at scale 3.
        if (raised && highlighted) {
            screenY -= 5 * (this.scale - 1);
        }

        // Cards more than 20 pixels off screen are skipped, which happens while a slide pushes
        // them outward.
        if (screenX > -20 && screenX < this.width + 20 && screenY > -20 && screenY < this.height + 20) {
            if (card == 0) {
                // Card back
                this.graphics.drawRegion(this.cards, 285 * this.scale / 3, 0, 30 * this.scale / 3, 45 * this.scale / 3, 0, screenX - 30 * this.scale / 6, screenY - 45 * this.scale / 6, Graphics.TOP|Graphics.LEFT);
                return;
            }

            // Highlighted and normal faces come from adjacent cuts at 225 and 255.
            if (highlighted) {
                this.graphics.drawRegion(this.cards, 225 * this.scale / 3, 0, 30 * this.scale / 3, 45 * this.scale / 3, 0, screenX - 30 * this.scale / 6, screenY - 45 * this.scale / 6, Graphics.TOP|Graphics.LEFT);
            } else {
                this.graphics.drawRegion(this.cards, 255 * this.scale / 3, 0, 30 * this.scale / 3, 45 * this.scale / 3, 0, screenX - 30 * this.scale / 6, screenY - 45 * this.scale / 6, Graphics.TOP|Graphics.LEFT);
            }

            // Cards run from 1 to 52 with 13 per suit; card 27 gives rank 0 and suit 2.
            int rank = (card - 1) % 13;
            int suit = (card - 1) / 13;
            int colorRow = 0;
            int markColumn = 0;
            switch(suit) {
            case 0:
                markColumn = 0;
                break;
            case 1:
                markColumn = 0;
                break;
            case 2:
                markColumn = 1;
                break;
            case 3:
                markColumn = 1;
            }

            // Suits 0 and 3 use colour row 0, and suits 1 and 2 use row 1. markColumn picks one of
            // the two cuts after the 13 rank columns.
            if (suit == 0 || suit == 3) {
                colorRow = 0;
            }

            if (suit == 1 || suit == 2) {
                colorRow = 1;
            }

            // At scale 3 a face is 30 by 45 pixels and the glyphs are 15 pixels square; at scale 2
            // these become 20 by 30 and 10.
            this.graphics.drawRegion(this.cards, rank * 15 * this.scale / 3, colorRow * 15 * this.scale / 3, 15 * this.scale / 3, 15 * this.scale / 3, 0, screenX - 15 * this.scale / 3, screenY - 20 * this.scale / 3, Graphics.TOP|Graphics.LEFT);
            this.graphics.drawRegion(this.cards, (markColumn + 13) * 15 * this.scale / 3, colorRow * 15 * this.scale / 3, 15 * this.scale / 3, 15 * this.scale / 3, 0, screenX - 15 * this.scale / 3, screenY - 7 * this.scale / 3, Graphics.TOP|Graphics.LEFT);
            this.graphics.drawRegion(this.cards, suit * 20 * this.scale / 3, 30 * this.scale / 3, 20 * this.scale / 3, 20 * this.scale / 3, 0, screenX + -5 * this.scale / 3, screenY - 1 * this.scale / 3, Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Draws the community cards, the turn timer for the acting seat and every seat's hole cards.
     * During a win display, cards outside the winning hand are drawn unhighlighted.
     */
    private void drawSeats(int offset) {
        // Card spacing and hole-card spread are pixel amounts converted to design units.
        int cardSpacing = 32 * this.scale / 3 * this.designWidth / this.width;
        int holeOffset = 20 * this.scale / 3 * this.designWidth / this.width;
        boolean showingWin = this.winAnimation.hasNext() && this.winAnimation.current > 0;
        int winnerSeat = 0;
        String winningCards = "";
        int chipSize;
        // ringSize is 23 * scale pixels, so 69 at scale 3. chipSize is its 15 * scale part, which
        // also places the narrow-screen bar.
        int ringSize = (chipSize = 15 * this.scale) + 8 * this.scale;
        // The narrow-screen timer bar is a third of the screen width, clamped to 50..80 pixels; a
        // 176-pixel screen gives 58.
        int barWidth = Math.max(50, Math.min(80, this.width / 3));
        if (showingWin) {
            // Entry current - 1 is the one on show: field 3 is the winner seat and field 0 lists
            // winning community positions as digits.
            winnerSeat = Integer.parseInt(((String[])this.winAnimation.items.elementAt(this.winAnimation.current - 1))[3]);
            winningCards = ((String[])this.winAnimation.items.elementAt(this.winAnimation.current - 1))[0];
        }

        int seat;
        for(seat = 1; seat <= this.gameState.communityCount; ++seat) {
            // Position 3 is centred and the others are spaced by cardSpacing, fanning further
            // apart with the slide offset. During a win, a card is highlighted and raised only if
            // its position digit appears in winningCards, so "134" marks cards 1, 3 and 4.
            this.drawCard(this.gameState.communityCards[seat - 1], 50 + (seat - 3) * cardSpacing + (seat - 3) * offset / 2, 51 - offset, !showingWin || winningCards.indexOf(String.valueOf(seat)) >= 0, showingWin);
        }

        for(seat = 1; seat <= 5; ++seat) {
            // The timer ring is drawn only for the seat numbered gameState.turnSeat, only when it
            // is active and no slide is running. Seat 4 gets it only while playerTurn is 1.
            if (this.slideState == 0 && this.gameState.handRunning == 1 && this.gameState.turnSeat == seat && this.gameState.seats[seat - 1].active == 1 && (this.gameState.turnSeat != 4 || this.gameState.playerTurn == 1)) {
                // Wide screens get a round timer, a black disc 5 pixels larger behind a coloured
                // sector; other screens get a bar.
                this.setColor(0, 0, 0);
                if (this.wideScreen) {
                    this.graphics.fillArc(this.seatPositions[seat - 1][0] * this.width / this.designWidth - (ringSize + 4) / 2 - offset * this.width / this.designWidth, this.seatPositions[seat - 1][1] * this.height / this.designHeight - (ringSize + 4) / 2, ringSize + 5, ringSize + 5, 0, 360);
                } else {
                    // The bar sits below top seats and above bottom seats, following the seat's
                    // direction value.
                    this.fillRect(this.seatPositions[seat - 1][0] - offset - barWidth * this.designWidth / this.width / 2, this.seatPositions[seat - 1][1] + (chipSize / 2 + 7 - 5 * this.seatPositions[seat - 1][2]) * this.seatPositions[seat - 1][2] * this.designHeight / this.height - 3 * this.designHeight / this.height, barWidth * this.designWidth / this.width, 12 * this.designHeight / this.height);
                }

                // Remaining turn time as an angle out of 360
                int remaining = Math.max(0, (int)(360L * ((this.gameState.turnSeconds + 7) * 1000 - (System.currentTimeMillis() - this.lastActionTime))) / 1000 / (this.gameState.turnSeconds + 7));
                // The ring spans turnSeconds + 7 seconds from lastActionTime and fades from
                // (0,160,0) to red. With turnSeconds 15, 11 s after the last update it shows 180
                // degrees in (128,80,0).
                this.setColor(255 - remaining * 255 / 360, remaining * 160 / 360, 0);
                if (this.wideScreen) {
                    this.graphics.fillArc(this.seatPositions[seat - 1][0] * this.width / this.designWidth - ringSize / 2 - offset * this.width / this.designWidth, this.seatPositions[seat - 1][1] * this.height / this.designHeight - ringSize / 2, ringSize, ringSize, 0, Math.max(0, remaining));
                } else {
                    this.fillRect(this.seatPositions[seat - 1][0] - offset - barWidth * this.designWidth / this.width / 2, this.seatPositions[seat - 1][1] + (chipSize / 2 + 7 - 5 * this.seatPositions[seat - 1][2]) * this.seatPositions[seat - 1][2] * this.designHeight / this.height - 3 * this.designHeight / this.height, barWidth * remaining / 360 * this.designWidth / this.width, 12 * this.designHeight / this.height);
                    this.setColor(0, 0, 0);
                    this.drawRect(this.seatPositions[seat - 1][0] - offset - barWidth * this.designWidth / this.width / 2, this.seatPositions[seat - 1][1] + (chipSize / 2 + 7 - 5 * this.seatPositions[seat - 1][2]) * this.seatPositions[seat - 1][2] * this.designHeight / this.height - 3 * this.designHeight / this.height, barWidth * this.designWidth / this.width, 12 * this.designHeight / this.height);
                }
            }

            // A negative card value means no card, so nothing is drawn. The two hole cards are
            // staggered by one unit along the seat's direction.
            if (this.gameState.seats[seat - 1].firstCard >= 0) {
                this.drawCard(this.gameState.seats[seat - 1].firstCard, this.seatPositions[seat - 1][0] - holeOffset / 2 + offset, this.seatPositions[seat - 1][1] - 1 * this.seatPositions[seat - 1][2], !showingWin || winnerSeat == seat, false);
            }

            if (this.gameState.seats[seat - 1].secondCard >= 0) {
                this.drawCard(this.gameState.seats[seat - 1].secondCard, this.seatPositions[seat - 1][0] + holeOffset / 2 + offset, this.seatPositions[seat - 1][1] + 1 * this.seatPositions[seat - 1][2], !showingWin || winnerSeat == seat, false);
            }
        }

    }

    /**
     * Draws, for each seat, the alternating name or chip count and a bet or action label. It then
     * draws either the pot or the current win entry, with its amount flying to the winner, and the
     * between-hands banner.
     */
    private void drawPot(int offset) {
        int winOffset = 32 * this.scale / 3 * this.designHeight / this.height;
        int nameOffset = 20 * (this.scale - 1);
        int phase = (int)(System.currentTimeMillis() / 2000L) % 2;

        for(int seat = 1; seat <= 5; ++seat) {
            // The label is the seat's bet. Its lastAction replaces it for 5 s after the last game
            // update, and a non-empty actionLabel replaces both, with a question mark unless it
            // begins with WAIT.
            String label = this.gameState.seats[seat - 1].bet;
            if (this.gameState.seats[seat - 1].lastAction.length() > 0 && (System.currentTimeMillis() - this.lastActionTime) / 1000L < 5L) {
                label = this.gameState.seats[seat - 1].lastAction;
            }

            if (this.gameState.seats[seat - 1].actionLabel.length() > 0) {
                label = this.gameState.seats[seat - 1].actionLabel;
                if (!label.startsWith("WAIT")) {
                    label = label + "?";
                }
            }

            // Alternate between the player's name and chips every two seconds
            if (phase == 0) {
                // Names go on the outer side of a seat and labels on the inner side. For top
                // seats, with direction 1, the name is above and the label below; bottom seats get
                // the reverse.
                this.drawText(this.seatPositions[seat - 1][0] - offset, this.seatPositions[seat - 1][1] - (nameOffset / 2 + 12 + 5 * this.seatPositions[seat - 1][2]) * this.seatPositions[seat - 1][2] * this.designHeight / this.height, 200, this.gameState.seats[seat - 1].name, this.whiteFont, 1);
            } else {
                this.drawText(this.seatPositions[seat - 1][0] - offset, this.seatPositions[seat - 1][1] - (nameOffset / 2 + 12 + 5 * this.seatPositions[seat - 1][2]) * this.seatPositions[seat - 1][2] * this.designHeight / this.height, 200, this.gameState.seats[seat - 1].chips, this.yellowFont, 1);
            }

            // A label of exactly "0" is not drawn, which hides empty bets.
            if (!label.equals("0")) {
                this.drawText(this.seatPositions[seat - 1][0] - offset, this.seatPositions[seat - 1][1] + (nameOffset / 2 + 12 - 5 * this.seatPositions[seat - 1][2]) * this.seatPositions[seat - 1][2] * this.designHeight / this.height, 200, label, this.yellowFont, 1);
            }

            // Empty seats other than seat 4 show a question mark.
            if (this.gameState.seats[seat - 1].present == 0 && seat != 4) {
                this.drawText(this.seatPositions[seat - 1][0] - offset - this.font.getWidth() * this.designWidth / 110 / this.width, this.seatPositions[seat - 1][1] - this.font.getHeight() * this.designHeight / 4 / this.height, 25, "?", this.font, 1);
            }
        }

        if (this.winAnimation.hasNext() && this.winAnimation.current > 0) {
            // Field 1 of the entry is drawn in red in place of the POT caption.
            this.drawText(50, 25 - 15 * this.designHeight / this.height - offset, 150, ((String[])this.winAnimation.items.elementAt(this.winAnimation.current - 1))[1], this.redFont, 1);
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - this.winAnimation.lastUpdate) < 3000L) {
                int winnerSeat = Integer.parseInt(((String[])this.winAnimation.items.elementAt(this.winAnimation.current - 1))[3]);
                // step stays 0 for the first 2 s, then climbs by one every 25 ms. Since elapsed is
                // under 3000, it peaks at 39, the last easeTable index. At step 10 the text is 50%
                // of the way from (50,25) to the winner's seat.
                int step = (int)Math.min(2000L, Math.max(0L, elapsed - 2000L)) / 25;
                // x stops at index 30, where the table reaches 100. y goes on through the falling
                // entries down to 91, so vertically the text settles back short of the seat.
                this.drawText(50 + (this.seatPositions[winnerSeat - 1][0] - 50) * this.easeTable[Math.min(30, step)] / 100, 25 + (this.seatPositions[winnerSeat - 1][1] - 25 - winOffset * this.seatPositions[winnerSeat - 1][2] - 6 * this.designHeight / this.height) * this.easeTable[step] / 100 + offset, 100, "WIN " + ((String[])this.winAnimation.items.elementAt(this.winAnimation.current - 1))[2], this.yellowFont, 1);
            }
        } else {
            // Without a win entry on show, the POT caption and gameState.potText are drawn
            // instead.
            this.drawText(50, 25 - 20 * this.designHeight / this.height - offset, 100, "POT", this.font, 1);
            this.drawText(50, offset + 25, 100, this.gameState.potText, this.yellowFont, 1);
        }

        // This banner needs handRunning 0 and a win queue that has shown at least one entry and has
        // none left.
        if (this.gameState.handRunning == 0 && !this.winAnimation.hasNext() && this.winAnimation.current > 0) {
            this.setColor(200, 0, 0);
            this.fillRect(offset + 0, 40, 100, 20);
            this.setColor(0, 0, 0);
            this.fillRect(offset + 0, 41, 100, 18);
            this.drawText(offset + 50, 50 - 5 * this.designHeight / this.height, 200, "GAME STARTING SOON", this.whiteFont, 1);
        }

    }

    /**
     * Plays the slide sound at once and pauses 300 ms. handleMessage uses it for a fold and for
     * another seat leaving.
     */
    protected final void onStateChanged(int delay) {
        this.playSound("wav", this.slideSound, 0);
        this.sleep(300L);
    }

    /**
     * Plays the popup sound after delay and pauses 500 ms. It is used when another seat sits down
     * and, with 300, when the action bar opens for a new eventSeat.
     */
    protected final void onReset(int delay) {
        this.playSound("wav", this.popupSound, delay);
        this.sleep(500L);
    }

    /**
     * Used both for stepping win entries and for raises.
     */
    private void playWinSound(int delay) {
        this.playSound("wav", this.winSound, delay);
    }

    /**
     * One pass of timed work, ending with a sleep of pause milliseconds: 500 by default, 300 while
     * a hand's timer must animate, and 10 while win entries play.
     */
    protected final void tick() {
        int pause = 500;
        // One second after the last key, idle is set and a repaint is forced.
        if (!this.idle && System.currentTimeMillis() - this.lastKeyTime > 1000L) {
            this.idle = true;
            this.needsRepaint = true;
        }

        if (this.currentTarget == 2 && this.showingSplash) {
            if (this.wideScreen) {
                this.showMessage("MULTIPLAYER TEXAS HOLDEM POKER||VERSION 1.0||BY SAMPLESOFT", 100, this.whiteFont);
            } else {
                this.showMessage("MULTIPLAYER TEXAS HOLDEM POKER V1.0|BY SAMPLESOFT", 100, this.whiteFont);
            }

            // Waits until a key clears the flag in onCharInput, so keys must reach this canvas on
            // another thread while tick is blocked here.
            while(this.showingSplash) {
                this.sleep(100L);
            }

            this.needsRepaint = true;
        }

        // In the lobby, credits are requested at most every 10 s; each credits reply also resets
        // this timer.
        if (this.currentTarget == 4 && System.currentTimeMillis() - this.lastCreditsTime > 10000L) {
            this.lastCreditsTime = System.currentTimeMillis();
            this.game.sendSocketData("credits");
        }

        if (this.currentTarget == 7 && this.gameState.seated == 1) {
            if (!this.winAnimation.hasNext()) {
                int timeout = Math.max(11, this.gameState.turnSeconds);
                if (this.gameState.handRunning == 0) {
                    timeout = 8;
                }

                // Without a server update for timeout + 9 seconds, the full table state is
                // requested again. The timeout is at least 11, or 8 when handRunning is 0. With
                // turnSeconds 15 the request goes out after 24 s.
                if (System.currentTimeMillis() - this.lastActionTime > (timeout + 9) * 1000) {
                    this.lastActionTime = System.currentTimeMillis();
                    this.game.sendSocketData("game");
                }

                // During a hand, frames are forced every 300 ms so the timer ring moves.
                if (this.gameState.handRunning == 1 && this.slideState == 0) {
                    this.needsRepaint = true;
                    pause = 300;
                }

                if (this.gameState.handRunning == 0 && this.slideState == 0) {
                    this.needsRepaint = true;
                }
            } else {
                // Each entry stays for 5 s, and current counts up to one past the last entry.
                if (this.winAnimation.hasNext() && System.currentTimeMillis() - this.winAnimation.lastUpdate > 5000L) {
                    ResponseQueue queue;
                    (queue = this.winAnimation).lastUpdate = System.currentTimeMillis();
                    if (queue.current <= queue.items.size()) {
                        ++queue.current;
                    }

                    // The win sound is queued, with a 2500 ms delay, only when another entry
                    // remains after stepping.
                    if (this.winAnimation.hasNext()) {
                        this.playWinSound(2500);
                    }
                }

                pause = 10;
                this.needsRepaint = true;
            }
        }

        this.sleep(pause);
    }

    protected final void onConnectionChanged(boolean connected) {
        if (connected) {
            this.statusText = "CONNECTED";
            this.needsRepaint = true;
            // The pause keeps CONNECTED on screen before it is replaced.
            this.sleep(500L);
            this.statusText = "CHECKING VERSION...";
            this.game.sendSocketData("version|" + this.game.version);
        } else {
            this.statusText = "UNABLE TO CONNECT:";
            this.needsRepaint = true;
            this.sleep(1500L);
            this.statusText = "NO NETWORK COVERAGE";
            this.needsRepaint = true;
            this.sleep(1500L);
            this.statusText = "OR YOU REJECTED";
            this.needsRepaint = true;
            this.sleep(1500L);
            this.statusText = "CONNECTION REQUEST.";
            this.needsRepaint = true;
            this.sleep(1500L);
            if (this.currentTarget != 3) {
                this.showMessage("MESSAGE...||CONNECTION LOST.", 2000, this.redFont);
                this.requestState(3, 3);
            }
        }

        this.needsRepaint = true;
    }

    /**
     * Dispatches one server line by prefix. The tests are independent ifs, not else-ifs. The line
     * is always passed on to the superclass afterward, and a repaint is requested.
     */
    public final void handleMessage(String message) {
        if (message.startsWith("version|error")) {
            this.statusText = "INVALID APP VERSION";
            this.needsRepaint = true;
            this.sleep(2000L);
            this.statusText = "APP UPGRADE NEEDED";
            this.needsRepaint = true;
            this.sleep(2000L);
            if (this.openUrl("http://cardroom.example/java?partner=java")) {
                this.requestState(0, 0);
            }
        }

        if (message.startsWith("version|ok")) {
            this.statusText = "APP VERSION OK";
            this.needsRepaint = true;
            this.sleep(400L);
            this.statusText = "CHECKING CREDENTIALS...";
            // Sends the credentials as signin|<name>|<password>.
            this.game.sendSocketData("signin|" + this.username + "|" + this.password);
        }

        if (message.startsWith("signin|error")) {
            this.statusText = "INVALID CREDENTIALS";
        }

        if (message.startsWith("signin|ok|")) {
            // The fourth |-separated field is the player name.
            this.playerName = split(message, "|")[3];
            this.statusText = "WELCOME " + this.playerName;
            this.needsRepaint = true;
            // Credentials are stored only when edited in this session, and the password is not
            // stored for the user name test in any letter case.
            if (this.credentialsEdited) {
                this.saveRecord("username", this.username, true);
                if (this.username.toLowerCase().compareTo("test") != 0) {
                    this.saveRecord("password", this.password, true);
                }
            }

            // Only a sign-in made from the sign-in screen moves to the lobby, with tier 1
            // selected.
            if (this.currentTarget == 3) {
                this.game.sendSocketData("credits");
                this.requestState(4, 1);
            }
        }

        String[] parts;
        if (message.startsWith("credits")) {
            // After the 8-character "credits|" prefix come display text, numeric cash and the
            // online count; "credits|x|1200|35" sets cashAmount 1200, enough for every tier.
            parts = split(message.substring(8), "|");
            this.cashText = parts[0];
            this.cashAmount = Long.parseLong(parts[1]);
            this.onlinePlayers = parts[2];
            this.lastCreditsTime = System.currentTimeMillis();
        }

        if (message.startsWith("join|error")) {
            this.showMessage("ERROR...||SELECTED TABLE NOT AVAILABLE.", 3000, this.redFont);
        }

        if (message.startsWith("join|ok")) {
            // Entering a table closes any bar, asks for the full state, loads an empty string into
            // the win queue and requests the table state.
            this.actionPending = false;
            this.game.sendSocketData("game");
            this.winAnimation.load("");
            this.requestState(7, 0);
        }

        if (message.startsWith("leave|ok")) {
            this.requestState(4, 1);
        }

        if (message.startsWith("search")) {
            this.buddyList = null;
            // After "search|", rows are split on <row> and columns on <col>. "a<col>1<row>b<col>2"
            // yields two rows, and choosing the second row sends buddy|b.
            if (message.substring(7).length() > 0) {
                parts = split(message.substring(7), "<row>");
                // The one-element inner arrays are replaced by each row's split.
                String[][] rows = new String[parts.length][1];

                for(int row = 1; row <= parts.length; ++row) {
                    rows[row - 1] = split(parts[row - 1], "<col>");
                }

                // A non-empty result clears the search field and opens the results with the list
                // selected.
                this.buddyList = new ListView(this, rows, 1, 1, 1);
                this.searchName = "";
                this.requestState(6, 1);
            } else {
                this.showMessage("MESSAGE...||NO AVAILABLE BUDDY FOUND", 3000, this.redFont);
            }
        }

        if (message.startsWith("game")) {
            // Both values are captured before parseState overwrites them. They detect a newly
            // dealt community card and a change of eventSeat further down.
            int previousCount = this.gameState.communityCount;
            int previousSeat = this.gameState.eventSeat;
            this.gameState.parseState(message.substring(5).trim());
            // Every game update restarts the turn timer and tick's stall check.
            this.lastActionTime = System.currentTimeMillis();
            if (this.pendingTarget == 7) {
                // A seated value of 0 sends the player back to the lobby.
                if (this.gameState.seated == 0) {
                    this.requestState(4, 1);
                }

                // eventSeat is the 1-based seat that lastEvent concerns. Only the CHECK branch
                // guards against seat 0.
                if (this.gameState.lastEvent.equals("FOLD")) {
                    // The folding seat shows FOLD for 5 s through drawPot's lastAction rule.
                    this.gameState.seats[this.gameState.eventSeat - 1].lastAction = "FOLD";
                    this.onStateChanged(0);
                }

                if (this.gameState.lastEvent.startsWith("CHECK")) {
                    boolean raised = false;
                    if (this.gameState.eventSeat > 0) {
                        // lastEvent has the form CHECK:<action>. The action part becomes the
                        // seat's lastAction, and one starting with RAISE plays the win sound.
                        parts = split(this.gameState.lastEvent, ":");
                        this.gameState.seats[this.gameState.eventSeat - 1].lastAction = parts[1];
                        if (parts[1].startsWith("RAISE")) {
                            raised = true;
                        }
                    }

                    if (raised) {
                        this.playWinSound(0);
                    } else if (this.gameState.communityCount > previousCount) {
                        this.playSound("wav", this.cardSound, 0);
                    } else {
                        this.playSound("wav", this.checkSound, 0);
                    }
                }

                if (this.gameState.lastEvent.equals("STAND")) {
                    // LEFT shows for 5 s, and no slide sound plays when seat 4 is the one leaving.
                    this.gameState.seats[this.gameState.eventSeat - 1].lastAction = "LEFT";
                    if (this.gameState.eventSeat != 4) {
                        this.onStateChanged(0);
                    }
                }

                if (this.gameState.lastEvent.equals("NEW")) {
                    // A new hand loads an empty string into the win queue, as join|ok does.
                    this.winAnimation.load("");
                }

                if (this.gameState.lastEvent.equals("SIT")) {
                    // WAIT is shown for the new seat, and the popup sound plays unless the seat is
                    // 4.
                    this.gameState.seats[this.gameState.eventSeat - 1].lastAction = "WAIT";
                    if (this.gameState.eventSeat != 4) {
                        this.onReset(0);
                    }
                }

                // The action bar opens whenever playerToAct, handRunning and playerTurn are all 1.
                // The raise amount, popup sound, vibration and selection reset only when eventSeat
                // differs from its value before parsing. Repeated state for the same seat therefore
                // keeps the raise the player has already adjusted.
                if (this.gameState.playerToAct == 1 && this.gameState.handRunning == 1 && this.gameState.playerTurn == 1) {
                    if (previousSeat != this.gameState.eventSeat) {
                        this.raiseAmount = this.gameState.minRaise;
                        this.onReset(300);
                        this.vibrate(400);
                        this.currentArg = 0;
                    }

                    this.actionPending = true;
                }
            }
        }

        if (message.startsWith("check|ok") || message.startsWith("fold|ok") || message.startsWith("raise|ok")) {
            // A confirmed action closes the bar even if the player reopened it meanwhile.
            this.actionPending = false;
        }

        if (message.startsWith("message")) {
            // Text after the 8-character "message|" prefix is shown for 5 s.
            this.showMessage(message.substring(8), 5000, this.whiteFont);
        }

        if (message.startsWith("anim")) {
            // Text after "anim|" is trimmed and loaded into the win queue that drawSeats, drawPot
            // and tick read.
            this.winAnimation.load(message.substring(5).trim());
        }

        super.handleMessage(message);
        this.needsRepaint = true;
    }

    /**
     * Renders the table background once into tableImage at screen size for onIdle's table screen;
     * within this class, only this method assigns tableImage.
     */
    static void buildTableImage(HoldemCanvas canvas) {
        try {
            canvas.tableImage = Image.createImage(canvas.width, canvas.height);
            // Discs shrink from half the larger screen side in fifteenths, so a 240 by 320 screen
            // starts at radius 160 and steps down by 10.
            int maxRadius = Math.max(canvas.width, canvas.height) / 2;
            Graphics g = canvas.tableImage.getGraphics();

            // Glow around every seat, darkening outwards
            for(int radius = maxRadius; radius > 0; radius -= maxRadius / 15) {
                // Green runs from 40 at the full radius up to nearly 100 at the smallest, with
                // blue at a third of it. Smaller, brighter discs are drawn later, over larger
                // ones.
                g.setColor(0, Math.max(0, 100 - radius * 60 / maxRadius), Math.max(0, 100 - radius * 60 / maxRadius) / 3);

                for(int seat = 1; seat <= canvas.seatPositions.length; ++seat) {
                    // Here seat percentages are turned into pixels directly by dividing by 100.
                    g.fillArc(canvas.width * canvas.seatPositions[seat - 1][0] / 100 - radius, canvas.height * canvas.seatPositions[seat - 1][1] / 100 - radius, radius << 1, radius << 1, 0, 360);
                }
            }

            // Each seat then gets a 26-pixel dark disc under a 24-pixel lighter one, leaving a
            // one-pixel rim.
            for(int seat = 1; seat <= canvas.seatPositions.length; ++seat) {
                g.setColor(0, 40, 10);
                g.fillArc(canvas.width * canvas.seatPositions[seat - 1][0] / 100 - 13, canvas.height * canvas.seatPositions[seat - 1][1] / 100 - 13, 26, 26, 0, 360);
                g.setColor(0, 60, 30);
                g.fillArc(canvas.width * canvas.seatPositions[seat - 1][0] / 100 - 12, canvas.height * canvas.seatPositions[seat - 1][1] / 100 - 12, 24, 24, 0, 360);
            }
        } catch (Exception e) {
        }

    }
}
