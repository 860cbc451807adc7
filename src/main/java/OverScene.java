/*
 * Runs one round of play on four lanes: the player slides between lane columns and fires up to two
 * upward shots, while a foe at the top changes lanes and launches drops through four reusable
 * slots. onEnter builds sprites from the layout file and fixed geometry, handleKey starts moves
 * and shots only while countdown is 0, and onTick advances the foe, the player pose, the shots and
 * each slot's phase, marking the screen dirty so the base thread loop repaints.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The screen that shows game play.
public class OverScene extends GameScreen {
    /**
     * Per drop slot, slotFlags bit 1 means stopped by a shot, and bits 2, 4, 8 and 16 are the
     * waiting, falling, resting and rising phases; slotLane is the slot's lane or -1 when free,
     * and laneBlocked marks lanes where a shot stopped a drop.
     */
    private byte[] slotFlags; private boolean[] laneBlocked; private byte[] slotLane;
    /**
     * webLane holds each shot slot's lane while a shot is in flight, else -1; slotTimer counts
     * within a slot's current phase.
     */
    private byte[] slotTimer; private byte[] webLane;
    /**
     * spriteCount is the next free index in sprites; hasLowerBand is set when baseY exceeds 65 and
     * enables a third drop piece.
     */
    private int spriteCount; private boolean hasLowerBand;
    /**
     * Buckets used here: 1 for the foe and sprite 14, 2 for shots, drops and lane markers, 3 for
     * the player and sprite 13.
     */
    private SpriteBuckets layers; private int foeY;
    /**
     * countdown runs from 10 to 0 before play, then goes below 0 only after the foe is hit,
     * stopping at -36.
     */
    private Random random; private byte countdown; private byte foeLane;
    private boolean movingLeft; private byte lane;
    private AnimSprite player; private AnimSprite foe;
    private AnimSprite[] sprites; private byte stepCount;
    /**
     * columnX holds each lane's x, baseY the player's y, and columnGap the lane spacing that paces
     * the slide frames.
     */
    private int[] columnX; private int baseY; private int columnGap;
    private Image tileImage; private Image topImage;
    /**
     * rowOffset holds each tile row's scroll position, kept between -63 and 0 after every paint.
     */
    private byte rowCount; private byte[] rowOffset;
    private boolean finished; private byte phaseTicks;

    private byte waitTicks;
    
    // Adds a child sprite to this screen and gives it its index.
    public void addSprite(AnimSprite child) {
        // Ids therefore match indices in sprites, replacing any id read from the layout, so checks
        // such as player.id == 2 pick out sprite 2. The array holds 36 entries.
        sprites[spriteCount] = child;
        child.id = spriteCount++;
    }

    // onEnter defines actions required before a level starts.
    // This method is overriden from GameScreen.
    public void onEnter() {
        spriteCount = 0;
        // Ticks per slot phase, shorter at higher levels
        phaseTicks = (byte)(18 - Math.min(6,SpiderManMobile.round));
        random = new Random();
        this.laneBlocked = new boolean[4];
        this.webLane = new byte[2];
        for (byte i = 0; i < 2; i++)
            this.webLane[i] = -1;
        this.slotLane = new byte[4];
        this.slotTimer = new byte[4];
        this.slotFlags = new byte[4];
        for (byte i = 0; i < 4; i++)
            this.slotLane[i] = -1;
        this.layers = new SpriteBuckets(4);
        this.sprites = new AnimSprite[36];
        // loadLayout must follow the allocation of sprites and the reset of spriteCount, since
        // addSprite writes there; everything below indexes sprites by position.
        loadLayout("/db.sif");
        this.foeY = 3;
        // webStep is minus a sixteenth of the height, e.g. -20 for height 320, and becomes the y
        // entry for both frames of shot sprites 9 to 12.
        byte webStep = (byte)(this.height/-16);
        byte[] webFrames = new byte[]{0, 1};
        byte[] webDx = new byte[]{0, 0};
        byte[] webDy = new byte[]{webStep, webStep};

        for (byte i = 0; i < 4; ++i) {
            this.sprites[9 + i].setTables(webFrames, webDx, webDy);
        }

        this.columnX = new int[4];
        // Lanes sit at each screen quarter's centre minus a twelfth of sprite 2's width: width 240
        // and a 48-pixel sprite give offset 34, columns 26, 86, 146, 206 and a gap of 60.
        int columnOffset = this.width / 8 + this.sprites[2].image.getWidth() / 12;
        for (byte i = 0; i < 4; ++i) {
            this.columnX[i] = (i + 1) * this.width / 4 - columnOffset;
        }
        this.columnGap = this.columnX[1] - this.columnX[0];
        this.foeLane = 3;

        try {
            this.topImage = Image.createImage("/dp.png");
            this.tileImage = Image.createImage("/do.png");
        } catch (IOException e) {
        }

        int fieldTop = 36 + this.topImage.getHeight() + 10;
        SpiderManMobile.showMessage((byte) 0);
        // rowCount rounds the space below the top band, topImage and a 10-pixel gap up to 16-pixel
        // rows, keeping 20 more pixels free when shakeEnabled is false: height 320 with a 20-pixel
        // topImage gives (320 - 66 - 20 - 1) / 16 + 1 = 15.
        this.rowCount = (byte) ((this.height - fieldTop - (SpiderManMobile.shakeEnabled ? 0 : 20) - 1) / 16 + 1);
        this.rowOffset = new byte[this.rowCount];
        // Example: height 320, sprite 2 48 pixels tall and shakeEnabled false give baseY 320 - 48
        // - 20 - 5 + 10 = 257.
        this.baseY = this.height - this.sprites[2].image.getHeight() - (SpiderManMobile.shakeEnabled ? 0 : 20) - 5 + 10;
        if (this.baseY + 10 - 75 > 0) {
            this.hasLowerBand = true;
        }

        this.layers.addToBucket(this.sprites[13], 3);
        // Sprite 13 stays in its bucket at all times; onTick switches it on and off through
        // visible.
        this.sprites[13].visible = false;
        // lane is not reset here, so the player keeps its earlier lane, 0 on a new instance; the
        // foe starts in lane 3.
        this.player = this.sprites[2];
        this.player.posX = this.columnX[this.lane];
        this.player.posY = this.baseY;
        this.foe = this.sprites[15];
        this.foe.posX = this.columnX[this.foeLane];
        this.foe.posY = this.foeY;
        this.sprites[14].posX = this.columnX[this.foeLane] - 15;
        this.sprites[14].posY = 0;
        this.layers.addToBucket(this.sprites[14], 1);
        this.layers.addToBucket(this.sprites[15], 1);
        this.layers.addToBucket(this.sprites[2], 3);
        // handleKey ignores play keys until onTick brings countdown from 10 to 0.
        this.countdown = 10;
        this.finished = false;
    }


    // Releases the objects held by this screen.
    // This method is overriden from GameScreen.
    // リソース系を消す
    public void releaseScreen() {
        // onEnter must run again before any tick, paint or key, since those paths dereference what
        // is cleared here.
        this.tileImage = null;
        this.topImage = null;
        this.rowOffset = null;
        this.player = null;
        this.foe = null;
        this.sprites = null;
        this.layers = null;
        this.slotFlags = null;
        this.slotLane = null;
        this.slotTimer = null;
        this.webLane = null;
        this.columnX = null;
    }

    // 画面を離れる時の処理
    public void onExit() {
        // States 15 and 3 only stop the tick thread and keep this screen's objects; any other
        // state hands the screen to the midlet's releaseScreen. Sound and commands are cleared in
        // every case.
        if(GameMidlet.screenState!=15) {
            if(GameMidlet.screenState!=3) {
                this.getMidlet().releaseScreen(this);
            }else{
                this.stop();
            }
        }else{
            this.stop();
        }
        SpiderManMobile.soundPlayer.stop();
        canvas.removeAllCommands();
    }

    // onPause defines actions required when the select menu is closed.
    // This method is overriden from GameScreen.
    public void onPause() {
        // Once finished, the thread is not restarted, so no further ticks run.
        if (this.finished) {
            canvas.setBackCommand("OK");
        } else {
            canvas.setBackCommand("Pause");
            // The tick period starts at 70 ms and falls by 2 ms per round, down to 50 ms from round
            // 10 onward.
            this.start(70 - Math.min(20, SpiderManMobile.round * 2));
        }
    }

    // handleKey defines actions required when the playing field receives a
    // key code.
    // This method is overriden from GameScreen.
    public void handleKey(int keyCode) {
        // After the foe is hit and countdown reaches -36, or once play is finished, fire keys 9
        // and 11 leave the screen with 7 if lives remain and 6 otherwise.
        if ((this.countdown <= -36 || this.finished) && (keyCode == 11 || keyCode == 9)) {
            this.stop();
            this.getMidlet().onBackKey((byte)(SpiderManMobile.lives > 0 ? 7 : 6));
        }
        int lastAction = -1;
        // Play keys act only at countdown exactly 0, so they do nothing during the intro or after
        // the foe is hit.
        if (this.countdown == 0) {
            int spriteIndex;
            switch(keyCode) {
                case 1:
                case 50:
                    spriteIndex = 3;
                    byte webSlot = 0;
                    if (this.player.id != 2) {
                        return;
                    }

                    // Takes the first free of the two shot slots; with both in flight the key is
                    // ignored and the pose does not change.
                    for(byte slot = 0; slot < 2; ++slot) {
                        if (this.webLane[slot] == -1) {
                            this.webLane[slot] = this.lane;
                            webSlot = slot;
                            break;
                        }

                        if (slot == 1) {
                            return;
                        }
                    }

                    this.player = this.switchSprite(this.player, this.sprites[spriteIndex]);
                    this.stepCount = 0;
                    // This tests whether sprite 3 has id 3; if so, two shot sprites are
                    // placed 16 pixels apart, using indices webSlot and webSlot + 2.
                    if (this.player.id == 3) {
                        // For lane 0 at x 26 the pair lands at x 34 and 50, 13 pixels above baseY;
                        // a single shot would sit at x 42.
                        for(byte pair = 0; pair < 2; ++pair) {
                            this.layers.addToBucket(this.sprites[9 + webSlot + pair * 2], 2);
                            this.sprites[9 + webSlot + pair * 2].posX = this.columnX[this.lane] + pair * 16 + 8;
                            this.sprites[9 + webSlot + pair * 2].posY = this.baseY - 13;
                        }
                    } else {
                        this.layers.addToBucket(this.sprites[9 + webSlot], 2);
                        this.sprites[9 + webSlot].posX = this.columnX[this.lane] + 16;
                        this.sprites[9 + webSlot].posY = this.baseY - 13;
                    }
                    break;
                case 5:
                case 49:
                    // Moves also need the standing pose, sprite 2; lane 0 cannot go left and lane
                    // 3 cannot go right.
                    if (this.lane < 1) {
                        return;
                    }

                    spriteIndex = 1;
                    switch(this.player.id) {
                        case 2:
                            this.player = this.switchSprite(this.player, this.sprites[spriteIndex]);
                            this.movingLeft = true;
                            if (this.player.id == 1) {
                                // switchSprite already placed sprite 1 at the old column, so
                                // changing lane afterwards makes onTick start the slide a full
                                // columnGap from its target.
                                --this.lane;
                            }
                            break;
                        default:
                            return;
                    }
                    break;
                case 7:
                case 51:
                    if (this.lane == 3) {
                        return;
                    }

                    spriteIndex = 1;
                    switch(this.player.id) {
                        case 2:
                            this.player = this.switchSprite(this.player, this.sprites[spriteIndex]);
                            this.movingLeft = false;
                            if (this.player.id == 1) {
                                ++this.lane;
                            }
                            break;
                        default:
                            return;
                    }
                    break;
                case 13:
                    this.showSelectMenu();
            }
        }

    }

    // 画像の切り替えに動作を発生させる
    private AnimSprite switchSprite(AnimSprite from, AnimSprite to) {
        int bucket;
        // Sprites with an index below 5 belong to bucket 3 and snap to the player's lane; all
        // others belong to bucket 1 at the foe's lane and foeY. The `to` sprite takes the same
        // bucket as `from`.
        if (from.id < 5) {
            bucket = 3;
            to.posX = this.columnX[this.lane];
            to.posY = this.baseY;
        } else {
            bucket = 1;
            to.posX = this.columnX[this.foeLane];
            to.posY = this.foeY;
        }

        // Callers must store the returned sprite back into player or foe, since later ticks branch
        // on which sprite that field holds.
        this.layers.removeFromBucket(from, bucket);
        this.layers.addToBucket(to, bucket);
        return to;
    }

    // renderScreen defines actions required for drawing the playing field,
    // to be called by repaint().
    // This method is overriden from GameScreen.
    public void renderScreen(Graphics graphics) {
        if (this.finished) {
            return;
        }

        for(byte row = 0; row < this.rowCount; ++row) {
            int y = 36 + this.topImage.getHeight() + row * this.tileImage.getHeight();

            // Tiles repeat every 64 pixels from the row's offset, which the wrap below keeps above
            // -64, so the left edge stays covered; each draw is clipped to one tile.
            for(int x = this.rowOffset[row]; x < this.width; x += 64) {
                graphics.setClip(x, y, 64, this.tileImage.getHeight());
                graphics.drawImage(this.tileImage, x, y, Graphics.TOP | Graphics.LEFT);
            }

            // Scrolling advances per paint, not per tick: row 0 steps 0, -2, …, -62, 0 and row 1
            // steps 0, -3, …, -63, 0 since -66 passes the -64 limit.
            this.rowOffset[row] = (byte)(this.rowOffset[row] - (row + 2));
            if (this.rowOffset[row] <= -64) {
                this.rowOffset[row] = 0;
            }
        }


        // The clip is reset to the full screen so the bands, sprites and overlay are not cut to
        // the last tile.
        graphics.setClip(0, 0, width, height);

        graphics.setColor(0x332233);
        graphics.fillRect(0, 0, width, 36);
        for (int x = 0; x < width; x += topImage.getWidth()) {
            graphics.drawImage(topImage, x, 36, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(topImage, x, height - 10 - (SpiderManMobile.shakeEnabled ? 0 : 20), Graphics.TOP | Graphics.LEFT);
        }
        layers.paint(graphics);
        SpiderManMobile.paint(graphics);
        clearDirty();
    }

    // onTick represents the "ticking" of the playing field.
    // This method is called periodically at the interval specified by the
    // "period" variable of GameScreen.
    // This method is overriden from GameScreen.
    public void onTick() {
        SpiderManMobile.updateShake();
        // Once the foe has become sprite 19, countdown falls by one per tick: at -10 the player
        // turns into sprite 0 with sound 2, at -30 OK and message 2 appear, and it stops at -36.
        if (this.countdown > -36) {
            if (this.foe.id == 19) {
                --this.countdown;
                if (this.countdown == -10) {
                    this.player = this.switchSprite(this.player, this.sprites[0]);
                    SpiderManMobile.soundPlayer.play(2);
                } else if (this.countdown == -30) {
                    canvas.setSelectCommand("OK");
                    SpiderManMobile.showMessage((byte) 2);
                }
            }
        }

        // Intro countdown: message 1 is shown at 5 and cleared at 0, and play starts only at 0.
        if (this.countdown > 0) {
            --this.countdown;
            if (this.countdown == 0) {
                SpiderManMobile.showMessage((byte)-1);
                this.markDirty();
            }

            if (this.countdown == 5) {
                SpiderManMobile.showMessage((byte) 1);
                this.markDirty();
            }

        } else {
            // The play branch keeps running while countdown is negative, so shots and drops still
            // move after the foe is hit.
            byte[] freeLanes;
            byte pickedLane;
            byte count;
            int spriteIndex;
            switch(this.foe.id) {
                case 15:
                    // The foe sprite moves when it shares the player's lane or its lane is
                    // blocked. It picks a random lane that is unblocked and differs from both the
                    // player's lane and its own.
                    if (this.lane == this.foeLane || this.laneBlocked[this.foeLane]) {
                        count = 0;
                        freeLanes = new byte[4];

                        for(int candidate = 0; candidate < 4; ++candidate) {
                            if (!this.laneBlocked[candidate] && candidate != this.lane && candidate != this.foeLane) {
                                freeLanes[count] = (byte)candidate;
                                ++count;
                            }
                        }

                        if (count > 0) {
                            // The unsigned shift keeps the index non-negative, e.g. 0 or 1 with
                            // two free lanes. foeLane changes only after switchSprite placed
                            // sprite 16 or 17 at the old column, so the move starts there.
                            pickedLane = freeLanes[(this.random.nextInt() >>> 1) % count];
                            if (pickedLane > this.foeLane) {
                                spriteIndex = 16;
                            } else {
                                spriteIndex = 17;
                            }

                            this.foe = this.switchSprite(this.foe, this.sprites[spriteIndex]);
                            this.foeLane = pickedLane;
                        }
                    }

                    // The chance of starting a drop is one in max(1, 9 - round) per tick, and drops
                    // happen only while lives remain.
                    if (this.foe.id == 15 && (this.random.nextInt() >>> 1) % Math.max(1, 9 - SpiderManMobile.round) == 0 && SpiderManMobile.lives > 0) {
                        // A drop needs a random lane other than the foe's, no active unstopped
                        // drop already there, and a free slot; if any test fails this tick starts
                        // nothing.
                        pickedLane = (byte)((this.random.nextInt() >>> 1) % 4);
                        byte slot;
                        // From round 6 onward, blocked lanes can still receive drops.
                        if (pickedLane != this.foeLane && (!this.laneBlocked[pickedLane] || SpiderManMobile.round >= 6)) {
                            byte busy = 0;

                            for(slot = 0; slot < 4; ++slot) {
                                if (this.slotLane[slot] == pickedLane && this.slotFlags[slot] > 1 && (this.slotFlags[slot] & 1) == 0) {
                                    busy = 1;
                                    break;
                                }
                            }

                            if (busy == 0) {
                                // Bit 2 is set as soon as a slot is claimed; its timer starts at 0
                                // because freed slots had theirs reset.
                                for(slot = 0; slot < 4; ++slot) {
                                    if (this.slotLane[slot] == -1) {
                                        this.slotLane[slot] = pickedLane;
                                        this.slotFlags[slot] |= 2;
                                        break;
                                    }

                                    if (slot == 3) {
                                        busy = 1;
                                        break;
                                    }
                                }

                                if (busy == 0) {
                                    // The foe takes its drop pose and the slot's waiting sprite, 5
                                    // + slot, appears at the lane column.
                                    this.foe = this.switchSprite(this.foe, this.sprites[18]);
                                    this.waitTicks = 0;
                                    this.layers.addToBucket(this.sprites[5 + slot], 2);
                                    this.sprites[5 + slot].posX = this.columnX[pickedLane];
                                }
                            }
                        }
                    }
                    break;
                case 16:
                case 17:
                    // Sprite 17 moves left and sprite 16 moves right at 2 + round pixels per tick.
                    // When a step reaches or passes the column, the sprite returns to 15. It may
                    // overshoot by up to one step.
                    if (17 == this.foe.id && this.columnX[this.foeLane] - this.foe.posX < 0) {
                        this.foe.posX -= 2 + SpiderManMobile.round;
                    } else if (16 == this.foe.id && this.columnX[this.foeLane] - this.foe.posX > 0) {
                        this.foe.posX += 2 + SpiderManMobile.round;
                    } else {
                        this.foe = this.switchSprite(this.foe, this.sprites[15]);
                    }

                    this.sprites[14].posX = this.foe.posX - 15;
                    break;
                case 18:
                    // Sprite 18 holds for 11 - round ticks, then returns to 15.
                    if (this.waitTicks < 11 - SpiderManMobile.round) {
                        waitTicks++;
                    } else {
                        this.foe = this.switchSprite(this.foe, this.sprites[15]);
                        waitTicks = 0;
                    }
            }

            byte bonus = (byte)Math.min(20, SpiderManMobile.round / 2);
            if (this.player == this.sprites[1]) {
                // distance is what is left to the target column. The slide moves 7 pixels per tick
                // and shows frames 0, 1 and 2 as the covered distance passes thirds of columnGap:
                // with a gap of 60, frame 0 on the first tick, 1 after 20 pixels, 2 after 40.
                // Switching back to sprite 2 snaps any overshoot to the column.
                int distance = this.columnX[this.lane] - this.player.posX;
                if (!this.movingLeft && distance > 0) {
                    if (this.stepCount < 3 && this.columnGap - distance >= this.columnGap / 3 * this.stepCount) {
                        this.player.seekFrame(this.stepCount);
                        ++this.stepCount;
                    }

                    this.player.posX += 7;
                } else if (this.movingLeft && distance < 0) {
                    if (this.stepCount < 3 && this.columnGap - -distance >= this.columnGap / 3 * this.stepCount) {
                        this.player.seekFrame(this.stepCount);
                        ++this.stepCount;
                    }

                    this.player.posX -= 7;
                } else {
                    this.player = this.switchSprite(this.player, this.sprites[2]);
                    this.stepCount = 0;
                }
            } else if (this.player == this.sprites[3]) {
                // The shot pose and the hit pose (sprite 4) each last 6 plus min(20, round / 2)
                // ticks.
                if (this.stepCount < 6 + bonus) {
                    ++this.stepCount;
                } else {
                    this.player = this.switchSprite(this.player, this.sprites[2]);
                    this.stepCount = 0;
                }
            } else if (this.player.id == 0) {
                this.player.seekFrame(1);
            } else if (this.player.id == 4) {
                if (this.stepCount < 6 + bonus) {
                    ++this.stepCount;
                } else if (SpiderManMobile.lives <= 0) {
                    canvas.removeBackCommand();
                    canvas.setSelectCommand("OK");
                    SpiderManMobile.soundPlayer.play(1);
                    this.finished = true;
                    this.stop();
                } else {
                    this.player = this.switchSprite(this.player, this.sprites[2]);
                    this.stepCount = 0;
                }
            }

            for(byte web = 0; web < 2; ++web) {
                this.sprites[9 + web].nextFrame();
                this.sprites[9 + web + 2].nextFrame();
                // The web shot reached the top of the screen
                if (this.sprites[9 + web].posY <= 0) {
                    // A shot stops a drop only while it waits in that lane and the lane is not yet
                    // blocked; it then sets bit 1, blocks the lane and shows lane marker 32 +
                    // lane. A stopped slot keeps its lane and is skipped by the phase loop, so
                    // both stay taken for the rest of the screen.
                    for(byte slot = 0; slot < 4; ++slot) {
                        if (this.webLane[web] == this.slotLane[slot] && this.webLane[web] > -1 && (1 & this.slotFlags[slot]) == 0 && !this.laneBlocked[this.webLane[web]] && (2 & this.slotFlags[slot]) > 0) {
                            this.slotFlags[slot] |= 1;
                            this.laneBlocked[this.webLane[web]] = true;
                            this.layers.addToBucket(this.sprites[32 + this.webLane[web]], 2);
                            this.sprites[32 + this.webLane[web]].posX = this.columnX[this.webLane[web]];
                            this.sprites[32 + this.webLane[web]].posY = 0;
                            SpiderManMobile.soundPlayer.play(6);
                            break;
                        }
                    }

                    // The shot hit the lane the foe sprite is in
                    if (this.webLane[web] == this.foeLane && (this.foe.id == 15 || this.foe.id == 18)) {
                        SpiderManMobile.soundPlayer.play(6);
                        // Sprite 19 starts the countdown towards -36 at the top of onTick, and the
                        // back command is removed.
                        this.foe = this.switchSprite(this.foe, this.sprites[19]);
                        this.layers.addToBucket(this.sprites[32 + this.foeLane], 2);
                        this.sprites[32 + this.foeLane].posX = this.columnX[this.foeLane];
                        this.sprites[32 + this.foeLane].posY = 0;
                        canvas.removeBackCommand();
                    }

                    // An idle shot slot already has webLane -1, which matches neither test above,
                    // so for it this block only clears things again.
                    this.webLane[web] = -1;
                    this.layers.removeFromBucket(this.sprites[9 + web], 2);
                    this.layers.removeFromBucket(this.sprites[9 + web + 2], 2);
                }
            }

            // Sprite 13 shows above and right of the player while any unstopped drop in the
            // player's lane has not reached its rising phase; otherwise each pass hides it.
            for(byte slot = 0; slot < 4; ++slot) {
                if (this.slotLane[slot] == this.lane && (this.slotFlags[slot] & 1) == 0 && (this.slotFlags[slot] & 16) == 0) {
                    int offsetX = 6;
                    this.sprites[13].visible = true;
                    this.sprites[13].nextFrame();
                    this.sprites[13].posX = this.player.posX + offsetX;
                    this.sprites[13].posY = this.player.posY - 6;
                    break;
                }

                this.sprites[13].visible = false;
            }
            // Each active slot steps through the phases 2, 4, 8 and 16
            // whenever its timer reaches phaseTicks.
            for(byte slot = 0; slot < 4; ++slot) {
                // Each active unstopped slot gains one count per tick here; some branches below
                // add more.
                if (-1 != this.slotLane[slot] && (this.slotFlags[slot] & 1) <= 0) {
                    ++this.slotTimer[slot];
                    if (this.slotTimer[slot] >= this.phaseTicks) {
                        // Entering the fall: the waiting sprite gives way to the drop head at y 11
                        // and pieces at -64 and, with the lower band, -139, each 75 pixels apart;
                        // -3 clears bit 2.
                        if ((this.slotFlags[slot] & 2) != 0) {
                            this.layers.removeFromBucket(this.sprites[5 + slot], 2);
                            if (this.hasLowerBand) {
                                this.layers.addToBucket(this.sprites[20 + slot + 4], 2);
                                this.sprites[20 + slot + 4].posX = this.columnX[this.slotLane[slot]] + 14;
                                this.sprites[20 + slot + 4].posY = -139;
                            }

                            this.layers.addToBucket(this.sprites[20 + slot], 2);
                            this.sprites[20 + slot].posX = this.columnX[this.slotLane[slot]] + 14;
                            this.sprites[20 + slot].posY = -64;
                            this.layers.addToBucket(this.sprites[28 + slot], 2);
                            this.sprites[28 + slot].posX = this.columnX[this.slotLane[slot]] + 3;
                            this.sprites[28 + slot].posY = 11;
                            this.slotTimer[slot] = 0;
                            this.slotFlags[slot] &= -3;
                            this.slotFlags[slot] |= 4;
                        } else if ((this.slotFlags[slot] & 4) != 0) {
                            // At the end of the fall the head shows frame 0, and a player standing
                            // in that lane loses a life unless the player is sprite 1.
                            this.sprites[28 + slot].setFrame(0);
                            this.slotTimer[slot] = 0;
                            this.slotFlags[slot] &= -5;
                            this.slotFlags[slot] |= 8;
                            // The player stands in this lane
                            if (this.lane == this.slotLane[slot] && this.player.id != 1) {
                                SpiderManMobile.loseLife();
                                if (SpiderManMobile.lives <= 0) {
                                    SpiderManMobile.showMessage((byte) 3);
                                }

                                SpiderManMobile.soundPlayer.release();
                                SpiderManMobile.soundPlayer.play(4);
                                this.player = this.switchSprite(this.player, this.sprites[4]);
                                this.stepCount = 0;
                            }

                        } else if ((this.slotFlags[slot] & 8) != 0) {
                            this.sprites[28 + slot].setFrame(1);
                            this.slotTimer[slot] = 0;
                            this.slotFlags[slot] &= -9;
                            this.slotFlags[slot] |= 16;
                        } else if ((this.slotFlags[slot] & 16) != 0) {
                            if (this.hasLowerBand) {
                                this.layers.removeFromBucket(this.sprites[20 + slot + 4], 2);
                            }

                            this.layers.removeFromBucket(this.sprites[20 + slot], 2);
                            this.layers.removeFromBucket(this.sprites[28 + slot], 2);
                            this.slotTimer[slot] = 0;
                            this.slotFlags[slot] &= -17;
                            this.slotLane[slot] = -1;
                        }
                    } else if ((this.slotFlags[slot] & 2) != 0) {
                        this.sprites[5 + slot].seekFrame(this.slotTimer[slot]);
                    } else if ((this.slotFlags[slot] & 4) != 0) {
                        // The drop falls from y 11 by (baseY - 1) / phaseTicks pixels per tick, and
                        // the upper pieces follow 75 and 150 pixels above it.
                        this.sprites[28 + slot].posY = ++this.slotTimer[slot] * ((this.baseY - 11 + 10) / this.phaseTicks) + 11;
                        this.sprites[20 + slot].posY = this.sprites[28 + slot].posY - 75;
                        this.sprites[20 + slot + 4].posY = this.sprites[20 + slot].posY - 75;
                    } else if ((this.slotFlags[slot] & 8) != 0) {
                        // Resting adds 4 more, 5 counts per tick, so with phaseTicks 15 it ends on
                        // the fourth tick.
                        this.slotTimer[slot] = (byte)(this.slotTimer[slot] + 4);
                    } else if ((this.slotFlags[slot] & 16) != 0) {
                        // Rising also counts 5 per tick and lifts the head from baseY: for baseY
                        // 250 and phaseTicks 15 the step is 253 / 15 = 16, giving y 170, 90 and 10
                        // before the fourth tick removes the pieces.
                        this.slotTimer[slot] = (byte)(this.slotTimer[slot] + 4);
                        this.sprites[28 + slot].posY = this.baseY - this.slotTimer[slot] * ((this.baseY + 3) / this.phaseTicks);
                        this.sprites[20 + slot].posY = this.sprites[28 + slot].posY - 75;
                        this.sprites[20 + slot + 4].posY = this.sprites[20 + slot].posY - 75;
                    }
                }
            }

            this.markDirty();
        }
    }
}
