/*
 * Runs one side-scrolling level. onEnter picks the difficulty from the round, loads a layout into
 * 26 slot queues of pooled sprites and prefills the view. Each onTick then moves the draw buckets,
 * sends sprites that left the view back to their slots, and calls spawnAt. spawnAt counts down
 * per-slot timers and moves due sprites from their slot into a bucket at the right edge. Keys only
 * set request flags that onTick consumes; obstacles and enemies in enemies[] and webs in webs[]
 * are tested oldest first. After the segment budget levelLength runs out, timers[0] steps the
 * phase counter up to levelComplete.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class LevelScreen extends GameScreen {

   /**
    * Read when this class is first initialised, so GameScreen.width must already hold the screen
    * width by then; for width 128, cellSize is 16 and viewLimit is 144.
    */
   private static final int cellSize = width / 8;
   private static final int viewLimit = cellSize * 8 + 16; // right edge of play area

    public FrameGroup hero;
    private SpriteBuckets layer;

    public int tier;
    private int levelLength;   // remaining spawn steps of the level
    private int[] timers;   //delay in spawn steps before sprites of each slot scroll onto screen
    private AnimSprite[] spriteSlots;   // pooled sprites, one queue per slot
    /**
     * webs holds up to 4 thrown webs oldest first, with webCount as the index of the newest or -1;
     * enemies does the same for up to 10 slot-3 obstacles and slot-14 enemies, with enemyCount.
     */
    private AnimSprite[] webs;
    private AnimSprite[] enemies;

    private byte hitRecovery; //stun duration after getting hit
    private int backScrollSpeed;
    private int scrollSpeed;
    private Random random = new Random();
    private int maxStep;

    //level difficulty settings
    private int phase;
    /**
     * threshold is the x below which the nearest enemy shows the attack indicator, delay is the
     * tick period given to start() and restored after a hit, and minGap sets the shortest enemy
     * spacing in units of two spawn steps.
     */
    private int threshold;
    private int delay;
    private int minGap;

    private boolean levelComplete;
    private boolean jumpRequested;
    private boolean attackRequested;
    /**
     * Counts the ticks of the start countdown or of the phase 3 sequence; while it is above 0,
     * onTick moves nothing and jump and attack keys are ignored.
     */
    private byte actionTimer;
    private int enemyCount;
    private int webCount;

    private static final String[] levelFiles;
    private static final int[] levelColor;
    static{
        levelFiles = new String[] {
            "/ra.sif","/rb.sif","/rc.sif"
        };
        levelColor = new int[] {
                0xDBFFFF, 0xF0B3A8, 0x625D3B
            };   
    }
     

    public LevelScreen() {
        layer = null;
    }


    /**
     * Pops the head of a slot queue and unlinks it, or returns null when the slot is empty.
     */
    public AnimSprite pollSlot(byte slot) {
        AnimSprite head = spriteSlots[slot];
        if (head != null) {
            spriteSlots[slot] = head.nextInSlot;
            head.nextInSlot = null;
        }
        return head;
    }


    /**
     * Appends the sprite to the end of the queue selected by its id, so id must be a
     * valid slot index below 26. The slot link is cleared last so a recycled sprite never drags
     * an old chain with it.
     */
    public void addSprite(AnimSprite sprite) {
        if (spriteSlots[sprite.id] == null) {
            spriteSlots[sprite.id] = sprite;
        } else {
            AnimSprite tail;
            // Walks to the tail, so each add costs one step per sprite already queued.
            for (tail = spriteSlots[sprite.id]; tail.nextInSlot != null; tail = tail.nextInSlot) {}
            tail.nextInSlot = sprite;
        }
        sprite.nextInSlot = null;
    }

    //called whenever a level begins; sets the difficulty from the level number
    public void onEnter() {
        // Round 1 gives delay 75, round 9 gives 35, round 10 gives 35 again and round 14 gives 27;
        // any round outside 1 to 14 takes the last case.
        switch (SpiderManMobile.round) {
            case 1: case 2:
                tier = 0;
                minGap = 9;
                threshold = 80;
                delay = 80 - 5 * SpiderManMobile.round;
                break;
            case 3: case 4:
                tier = 0;
                minGap = 8;
                threshold = 80;
                delay = 80 - 5 * SpiderManMobile.round;
                break;
            case 5: case 6:
                tier = 1;
                minGap = 7;
                threshold = 80;
                delay = 80 - 5 * SpiderManMobile.round;
                break;
            case 7: case 8: case 9:
                tier = 1;
                minGap = 6;
                threshold = 80;
                delay = 80 - 5 * SpiderManMobile.round;
                break;
            case 10: case 11: case 12: case 13: case 14:
                tier = 2;
                minGap = 5;
                threshold = 0;
                delay = 35 - 2 * (SpiderManMobile.round - 10);
                break;
            default:
                tier = 2;
                minGap = 4;
                threshold = 0;
                delay = 25;
                break;
        }
        // Bucket 0 is neither shifted by setScroll nor recycled; bucket 1 moves at a quarter
        // speed, buckets 2, 3 and 5 at full speed and 6 at double speed, while bucket 4 holds the
        // hero and its web sprites and is shifted only from phase 3.
        layer = new SpriteBuckets(7);
        layer.setFillColor(levelColor[tier]);

        timers = new int[26];
        spriteSlots = new AnimSprite[26];
        enemies = new AnimSprite[10];
        webs = new AnimSprite[4];
        // -1 marks an empty list; each count is the index of the newest entry.
        enemyCount = -1;
        webCount = -1;

        loadLayout(levelFiles[tier]);

        // The layout must leave a FrameGroup at the head of slot 15; the cast takes it before
        // pollSlot moves it into bucket 4, and hero keeps the reference.
        hero = (FrameGroup) spriteSlots[15];
        
        WebStrand strand = new WebStrand(21, hero);
        strand.level = this;  
        
        strand.visible = false;
        strand.posX = hero.posX + 21;
        strand.posY = hero.posY + 4;
        // The strand is queued in slot 21 as well as drawn, which lets onTick() reach it through
        // spriteSlots[21].
        addSprite(strand);
        layer.addToBucket(strand, 4);
        layer.addToBucket(pollSlot((byte)15), 4); // hero
        // The indicator is drawn but stays queued in slot 20, so onTick toggles it through
        // spriteSlots[20].
        spriteSlots[20].visible = false;
        layer.addToBucket(spriteSlots[20], 4);  // attack indicator

        AnimSprite sprite;
        // Every slot 1 sprite goes to bucket 0, which scrolling and removeOffscreen leave alone.
        for (sprite = pollSlot((byte)1); sprite != null; sprite = pollSlot((byte)1)) {
            layer.addToBucket(sprite, 0);
        }

        // Each spawnAt call spends one step; round 1 gives (200 + 2) * 2 = 404 steps.
        levelLength = ((150 + (50 * SpiderManMobile.round)) + 2) * 2;

        // Capped at 16; it bounds the random multiplier for long segment gaps and is at least 1 as
        // long as round is at least 1.
        maxStep = SpiderManMobile.round < 16 ? SpiderManMobile.round : 16;

        // Starting delays in spawn steps: a timer set to N here fires on the Nth spawnAt call.
        // Slot 11 gets a random even value from 0 to 14.
        timers[5] = 2;
        timers[9] = 8;
        timers[10] = 24;
        timers[4] = 40;
        timers[11] = ((random.nextInt() >>> 1) % 8) * 2;

        // Prefills the view. Each call advances every timer one step and places due sprites 4
        // apart, matching the scroll of 4 per tick; with viewLimit 144 the loop makes 38 calls,
        // for x from 0 to 148.
        for (byte col = 0; col <= viewLimit / 4 + 1; col++) {
            spawnAt(col * 4);
        }

        phase = 0;
        levelComplete = false;
        hitRecovery = 0;
    }

    /**
     * Drops the sprite references so the layout can be collected; onEnter builds them all again.
     */
    public void releaseScreen() {
        hero = null;
        webs = null;
        enemies = null;
        spriteSlots = null;
        layer = null;
    }

    public void onPause() {
        // In an unfinished level this restarts ticking at delay, and before phase 2 it also runs
        // the 12-tick countdown with scrolling stopped; pending key requests are dropped.
        if (levelComplete) {
            canvas.setSelectCommand("OK");
        } else {
            GameScreen.canvas.setBackCommand("Pause");
            start(delay);
            if (phase < 2) {
                setScroll(0);
                actionTimer = 12;
            }
            jumpRequested = false;
            attackRequested = false;
        }
    }

    public void onExit() {
        // When the screen state is 11 or 3 the screen is only stopped, keeping its sprites; with
        // any other state they are released.
        if (getMidlet().screenState != 11) {
            if (getMidlet().screenState != 3) {
                getMidlet().releaseScreen(this);
            } else {
                stop();
            }
        } else {
            stop();
        }
        SpiderManMobile.soundPlayer.stop();
        canvas.removeAllCommands();
    }

    public void handleKey(int key) {
        switch (key) {
            case 9:    //fire or select
            case 11: 
                // Leaving a finished level waits for actionTimer to reach 0, passing 7 while lives
                // remain and 6 otherwise.
                if (levelComplete && actionTimer == 0) {
                    getMidlet().onBackKey(SpiderManMobile.lives > 0 ? (byte)7 : (byte)6);
                }
                break;
            case 13:  //back
                if (levelComplete) {
                    getMidlet().onBackKey((byte) 6);
                } else {
                    showSelectMenu();
                }
                break;
            case 1:     //jump
            case 49:
                // A request is accepted only while no sequence runs and the hero shows frame 3;
                // onTick clears both flags after every moving tick.
                if (actionTimer == 0 && hero.frameIndex == 3 && !jumpRequested) {
                    jumpRequested = true;
                }
                break;
            case 7:    // attack
            case 50:
                if (actionTimer == 0 && hero.frameIndex == 3 && !attackRequested) {
                    attackRequested = true;
                }
                break;
        }
    }

    
    public void renderScreen(Graphics g) {
        layer.paint(g);
        SpiderManMobile.paint(g);
        clearDirty();
    }

    public void onTick() {
        int count;

        SpiderManMobile.updateShake();
        // This branch runs once, because stop() ends ticking after the message or sound and the OK
        // command are set.
        if (levelComplete) {
            if (SpiderManMobile.lives > 0) {
                SpiderManMobile.showMessage((byte) 4);
                markDirty();
            } else {
                SpiderManMobile.soundPlayer.play(1);
            }
            GameScreen.canvas.removeBackCommand();
            canvas.setSelectCommand("OK");
            stop();
        } else {
            if (actionTimer > 0) {
                actionTimer--;
                // Before phase 3 this is the start countdown: messages at 11 and 7, then at 0 the
                // message clears, frame 0 turns to frame 3 and scrolling starts unless a hit is
                // still being recovered. From phase 3 on, the hero switches to frame 1 at 8 and
                // slot 16's sprite appears at 4.
                if (phase < 3) {
                    switch (actionTimer) {
                        case 0:
                            SpiderManMobile.showMessage((byte) -1);
                            if (hero.frameIndex == 0) {
                                hero.setFrame(3);
                            }
                            if (hitRecovery == 0) {
                                setScroll(4);
                            }
                            markDirty();
                            break;
                        case 7:
                            SpiderManMobile.showMessage((byte) 1);
                            markDirty();
                            break;
                        case 11:
                            SpiderManMobile.showMessage((byte) 0);
                            markDirty();
                            break;
                    }
                } else {
                    switch (actionTimer) {
                        case 4:
                            spriteSlots[16].visible = true;
                            markDirty();
                            break;
                        case 8:
                            hero.setFrame(1);
                            markDirty();
                            break;
                    }
                }
            } else {
                // A jump takes priority over an attack in the same tick; an attack needs fewer
                // than 4 webs out and the cooldown in timers[18] to be over.
                if (hero.frameIndex == 3 && phase < 3) {
                    if (jumpRequested) {
                        spriteSlots[20].visible = false;
                        hero.setFrame(4);
                        // After the jump animation is positioned, the strand starts at its last
                        // offset frame with both line ends at the hero frame's first dx and dy
                        // offset from the strand's position.
                        hero.seekFrame(3);
                        ((WebStrand) spriteSlots[21]).frame = hero.current.offsetTable.length - 1;
                        ((WebStrand) spriteSlots[21]).lineX1 = spriteSlots[21].posX + hero.current.dxTable[0];
                        ((WebStrand) spriteSlots[21]).lineY1 = spriteSlots[21].posY + hero.current.dyTable[0];
                        ((WebStrand) spriteSlots[21]).lineX2 = spriteSlots[21].posX + hero.current.dxTable[0];
                        ((WebStrand) spriteSlots[21]).lineY2 = spriteSlots[21].posY + hero.current.dyTable[0];
                        spriteSlots[21].visible = true;
                        SpiderManMobile.soundPlayer.play(3);
                    } else if (attackRequested && webCount < 3 && timers[18] < 1) {
                        // The web comes from slot 18's queue and starts at the hero's right edge;
                        // spawnAt counts the 8-step cooldown down.
                        webs[++webCount] = pollSlot((byte)18);
                        webs[webCount].visible = true;
                        webs[webCount].posX = hero.getRight();
                        layer.addToBucket(webs[webCount], 4);
                        SpiderManMobile.soundPlayer.play(5);
                        timers[18] = 8;
                    }
                }

                attackRequested = false;
                jumpRequested = false;
                layer.updateAll();
                // While a hit is being recovered, buckets still update but nothing is recycled,
                // spawned or hit by webs.
                if (hitRecovery < 1) {   // not recovering from hit
                    removeOffscreen();
                    spawnAt(viewLimit);
                    if (webCount > -1) {  // webs in flight
                        // Only the oldest web is tested. It is dropped at the right edge, or it
                        // knocks out the first id-14 enemy whose x it has passed; id-3 obstacles
                        // are never hit.
                        if (webs[0].getRight() >= viewLimit) {
                            webCount = removeAt(webs, 0, webCount);
                        } else if (enemyCount > -1) {
                            for (byte idx = 0; idx <= enemyCount; idx++) {
                                if (enemies[idx].id == 14 && webs[0].getPosX() > enemies[idx].getPosX()) {
                                    spriteSlots[20].visible = false; //attack indicator off
                                    enemies[idx].setFrame(2);
                                    webs[0].visible = false; //hide web
                                    webCount = removeAt(webs, 0, webCount);
                                    enemyCount = removeAt(enemies, idx, enemyCount);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (enemyCount > -1) {  //test and update enemies
                    // Only enemies[0], the nearest, is tested; the indicator shows while it lies
                    // ahead of the hero and left of threshold.
                    if (enemies[0].getPosX() < threshold && enemies[0].getPosX() > hero.getRight() && hero.frameIndex == 3) {
                        spriteSlots[20].visible = true;  //attack indicator
                    }
                    // When the freeze ends, the normal period and scroll return and the enemy that
                    // hit is dropped. For an obstacle the level is fast-forwarded past it by
                    // calling onTick once per 4-pixel step of its right edge: a right edge at 60
                    // gives 60 / 4 - 1 = 14 extra ticks.
                    if (hitRecovery > 0) {   //hit recovery
                        hitRecovery--;
                        if (hitRecovery == 0) {
                            period = delay;
                            setScroll(4);
                            count = 0;
                            if (enemies[0].id == 3) {
                                count = enemies[0].getRight() / scrollSpeed - 1;
                            }
                            enemyCount = removeAt(enemies, 0, enemyCount);
                            for (byte idx = 0; idx < count; idx++) {
                                onTick();
                            }
                        }
                    } else if (hero.getPosX() > enemies[0].getRight()) {
                        enemyCount = removeAt(enemies, 0, enemyCount);
                    } else if ((hero.getPosX() + 12 > enemies[0].getPosX() && hero.getPosX() + 12 < enemies[0].getRight() || hero.getRight() - 12 > enemies[0].getPosX() && hero.getRight() - 12 < enemies[0].getRight()) && hero.getBottom() >= enemies[0].getPosY()) {
                        spriteSlots[20].visible = false; //attack indicator off
                        switch (enemies[0].id) {
                            case 3:
                                hero.setFrame(2);
                                hero.seekFrame(3);
                                break;
                            case 14:
                                spriteSlots[21].visible = false; //hide web strand
                                enemies[0].setFrame(1);
                                enemies[0].seekFrame(0);
                                hero.setFrame(2);
                                hero.seekFrame(3);
                                break;
                        }
                        // On a hit, scrolling stops, the period becomes 100 and 4 recovery ticks
                        // begin; losing the last life ends the level through levelComplete.
                        setScroll(0);
                        period = 100;
                        hitRecovery = 4;
                        SpiderManMobile.loseLife();
                        if (SpiderManMobile.lives == 0) {
                            levelComplete = true;
                            SpiderManMobile.showMessage((byte) 3);
                        } else {
                            SpiderManMobile.soundPlayer.release();
                            SpiderManMobile.soundPlayer.play(4);
                        }
                    }
                }
            }
            markDirty();
        }
    }

    /**
     * One spawn step at spawnX: levelLength drops by one, then timers 0 to 19 are checked in
     * order. A timer at 1 fires its slot, and each positive timer counts down after its own check,
     * so a timer reloaded for the same or a later slot is already counted once in this call.
     */
    private void spawnAt(int spawnX) {
        AnimSprite sprite;
        byte layerIndex;

        levelLength--;

        for (byte t = 0; t < 20; t++) {  //trigger countdown
            if (timers[t] == 1) {
                switch (t) {
                    case 0:   //phase change
                        // Each firing of timers[0] raises phase by one and returns at once, so no
                        // other timer counts down and nothing spawns in that step. Phase 2 sets
                        // the period to 75 and hides the webs, 3 starts the hero sequence, 4 stops
                        // scrolling and shows slot 17's sprite, and 5 ends the level.
                        switch (phase) {
                            case 1:
                                timers[0] = cellSize * 2; 
                                break;
                            case 2:
                                period = 75;
                                timers[0] = cellSize * 2; 
                                spriteSlots[20].visible = false;  //attack indicator off
                                while (webCount > -1) {
                                    webs[webCount].visible = false;  //hide webs
                                    webCount--;
                                }
                                break;
                            case 3:
                                actionTimer = 12;
                                layer.offsetX[4] = -scrollSpeed;
                                timers[0] = cellSize * 2;
                                hero.setFrame(0);
                                SpiderManMobile.soundPlayer.play(2);
                                break;
                            case 4:
                                setScroll(0);
                                timers[0] = cellSize * 2; 
                                spriteSlots[17].visible = true;
                                break;
                            case 5:
                                levelComplete = true;
                                break;
                        }
                        phase++;
                        return;
                    case 11:    //countdown reload
                        // Slot 11 then recurs every 32 to 46 steps.
                        timers[11] = ((random.nextInt() >>> 1) % 8 + 16) * 2;
                        break;
                    case 18:    //web cooldown over
                        // Setting the cooldown to 0 lets onTick throw another web; the return also
                        // ends the step, so timer 19 is not counted this time.
                        timers[t] = 0;
                        return;
                }
                // A due slot with an empty queue spawns nothing, though the reloads above still
                // happen.
                layerIndex = 0;
                sprite = pollSlot(t);
                if (sprite != null) {
                    switch (t) {
                        case 2:
                            layerIndex = 2;
                            // Slot 2 stretches over the steps left before the next segment at 4
                            // units per step, so 20 steps give width 80. With 32 or more steps
                            // left it takes width 128, reloads with 32 and schedules slots 6 and
                            // 19.
                            if (timers[4] < 32) {
                                sprite.frameWidth = timers[4] * 8 / 2;
                                break;
                            } else {
                                if (levelLength > 1) {
                                    timers[6] = 28;
                                }
                                timers[2] = 32;
                                sprite.frameWidth = timers[2] * 8 / 2;
                                timers[19] = 26;
                                break;
                            }
                        case 3:   //obstacle, also checked for collisions
                            layerIndex = 2;
                            // The width is 4 units per step still on timers[5], and the sprite
                            // joins enemies[] for the collision tests.
                            sprite.frameWidth = timers[5] * 8 / 2;
                            enemies[++enemyCount] = sprite;
                            break;
                        case 4:   //start of the next segment
                            // A segment fires slot 3 after 6 steps and slot 5 after 20. While
                            // levelLength is above 1 it also picks when the next segment and its
                            // enemy come. A short gap gives (20 + 5 + 0, 2 or 4) * 2 = 50, 54 or
                            // 58 steps; at round 1 a long gap gives 70, 74 or 78.
                            layerIndex = 2;
                            timers[3] = 6;
                            if (levelLength > 1) {
                                timers[5] = 20;
                                // The chance of a short gap is round / (8 + 2 * round), for example
                                // 1 in 10 at level 1 and close to one half at high levels.
                                if ((random.nextInt() >>> 1) % (8 + 2 * SpiderManMobile.round) < SpiderManMobile.round) {
                                    // short distance to the next segment
                                    timers[4] = (timers[5] + 5 + ((random.nextInt() >>> 1) % 3) * 2) * 2;
                                } else {
                                    // longer distance
                                    timers[4] = (timers[5] + 13 + (((random.nextInt() >>> 1) % 3) + 1) * 2 * ((random.nextInt() >>> 1) % maxStep + 1)) * 2;
                                }
                                //  no new segment shortly before the level end
                                if (timers[4] > levelLength - 28) {
                                    // This makes timers[4] and levelLength fall together, so slot
                                    // 4 next fires exactly when levelLength reaches 1 and takes
                                    // the phase 0 branch below.
                                    timers[4] = levelLength;
                                }
                                //  enemy inside this segment after a random gap
                                timers[14] = (timers[5] + (random.nextInt() >>> 1) % 5 + 2) * 2 + timers[5];
                                // The enemy delay is (22 to 26) * 2 + 20 = 64 to 72 steps, so any
                                // short gap of 50 to 58 steps leaves the segment without an enemy.
                                if (timers[14] > timers[4] - 2) {   //too close to the next segment: no enemy
                                    timers[14] = 0;
                                }
                                break;
                            }else if (phase == 0) {
                                // First pass: schedule the opening sprites and the first phase change
                                timers[5] = 20;
                                // Reached only when slot 4 fires with levelLength at 1 or below
                                // during phase 0. It schedules slots 8, 12, 13, 16 and 17, a last
                                // segment and the first phase change; phase 1 stops it from
                                // running again.
                                timers[14] = 0;
                                timers[0] = timers[5] * 2;
                                timers[16] = (timers[5] + cellSize + 3) * 2;
                                timers[13] = (timers[5] + cellSize + 4) * 2;
                                timers[8] = (timers[5] + cellSize + 6) * 2;
                                timers[12] = (timers[5] + cellSize + cellSize - 2) * 2;
                                timers[17] = (timers[5] + cellSize + cellSize + 2) * 2;
                                timers[4] = (timers[5] + cellSize + cellSize + 6) * 2;
                                phase = 1;
                            }
                            break;
                        case 5:
                            layerIndex = 2;
                            // Slot 5 reloads slots 2 and 19 after 4 steps, and slot 7 after 8
                            // while steps remain; at the end it clears timers 10, 7 and 6 and
                            // falls through to the layer-2 case.
                            timers[2] = 4;
                            timers[19] = 4;
                            if (levelLength > 1) {
                                timers[7] = 8;
                                break;
                            } else {
                                timers[10] = 0;
                                timers[7] = 0;
                                timers[6] = 0;
                            }
                        case 6: case 7: case 8: case 9:
                            layerIndex = 2;
                            break;
                        case 10:
                            layerIndex = 6;
                            // Slot 10 recurs every 60 steps in the double-speed bucket 6.
                            timers[10] = 60;
                            break;
                        case 11:   //random height
                            layerIndex = 1;
                            // The height is 10 to 29.
                            sprite.posY = (random.nextInt() >>> 1) % 20 + 10;
                            break;
                        case 12:
                        case 13:
                        case 19:
                            layerIndex = 3;
                            break;
                        case 14:   //enemy
                            layerIndex = 5;
                            sprite.posX = spawnX;
                            enemies[++enemyCount] = sprite;
                            // The next enemy comes after (0 to 4 + minGap) * 2 steps, for example
                            // 18 to 26 at rounds 1 and 2, and is cancelled if that is later than 3
                            // steps before the next segment.
                            timers[14] = ((random.nextInt() >>> 1) % 5 + minGap) * 2;  //next enemy after a random gap
                            sprite.setFrame(0);
                            if (timers[14] > timers[4] - 3) {   //too close to the next segment: no enemy
                                timers[14] = 0;
                            }
                            break;
                        case 16: case 17:   //kept hidden in their slot until shown
                            layerIndex = 5;
                            sprite.visible = false;
                            // Put back as the head of its slot, so the phase steps and onTick can
                            // reach it through spriteSlots[16] and spriteSlots[17] to show it.
                            spriteSlots[t] = sprite;
                            break;
                        default:
                            break;
                    }
                    // Every spawned sprite starts at spawnX, replacing any x set above.
                    sprite.posX = spawnX;
                    layer.addToBucket(sprite, layerIndex);   //add sprite to bucket
                }
            }
            if (timers[t] > 0) {
                timers[t]--;
            }
        }
    }

    private void removeOffscreen() {
        // Bucket 0 is skipped. A sprite more than 16 pixels past the left edge or beyond viewLimit
        // is unlinked and queued back in its slot for reuse.
        for (byte col = 1; col < layer.buckets.length; col++) {
            AnimSprite prev = null;
            AnimSprite cur = layer.buckets[col];
            while (cur != null) {
                if (cur.getRight() >= -16 && cur.getPosX() <= viewLimit) {
                    prev = cur;
                    cur = cur.nextInBucket;
                } else {
                    if (prev == null) {
                        layer.buckets[col] = cur.nextInBucket;
                    } else {
                        prev.nextInBucket = cur.nextInBucket;
                    }
                    // addSprite clears the slot link only, so nextInBucket still points to the next
                    // sprite here.
                    addSprite(cur);
                    cur = cur.nextInBucket;
                }
            }
        }
    }

    public void setScroll(int scroll) {
        scrollSpeed = scroll;
        // For scroll 4, bucket 1 moves 1, buckets 2, 3 and 5 move 4 and bucket 6 moves 8 per
        // update; scroll 0 freezes them all, and bucket 4 is left unchanged.
        backScrollSpeed = scroll / 4;
        layer.offsetX[1] = -backScrollSpeed;
        layer.offsetX[2] = -scrollSpeed;
        layer.offsetX[3] = -scrollSpeed;
        layer.offsetX[5] = -scrollSpeed;
        layer.offsetX[6] = -(scrollSpeed + scrollSpeed);
    }

    /**
     * Shifts the entries after from down by one, clears the old last entry and returns the new
     * last index: [a, b, c] with from 0 and last 2 becomes [b, c, null] and returns 1.
     */
    private int removeAt(AnimSprite[] sprites, int from, int last) {
        for (int idx = from; idx < last; idx++) {
            sprites[idx] = sprites[idx + 1];
        }
        sprites[last] = null;
        last--;
        return last;
    }
    
}
