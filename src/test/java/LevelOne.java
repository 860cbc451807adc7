import javax.microedition.lcdui.Canvas;

/** Plays level one through the keys: jumps the gaps and fires at the foes ahead. */
public final class LevelOne {

    public static LevelScreen enter() {
        Emulator.select();
        Emulator.select();
        Emulator.select();
        return Emulator.holdTicks((LevelScreen) Emulator.canvas.screen);
    }

    public static AnimSprite firstEnemy(LevelScreen level) {
        int count = ((Integer) Emulator.field(level, "enemyCount")).intValue();
        return count < 0 ? null : ((AnimSprite[]) Emulator.field(level, "enemies"))[0];
    }

    /** Ticks to the level's end, clearing what comes; returns the ticks taken. */
    public static int survive(LevelScreen level) {
        int ticks = 0;
        while (!((Boolean) Emulator.field(level, "levelComplete")).booleanValue() && ticks < 5000) {
            AnimSprite enemy = firstEnemy(level);
            if (enemy != null) {
                int distance = enemy.getPosX() - level.hero.getRight();
                if (enemy.originX == 3 && distance > 0 && distance < 12) {
                    Emulator.key(Canvas.UP);
                } else if (enemy.originX == 14 && distance > 0 && distance < 90 && enemy.frameIndex == 0) {
                    Emulator.key(Canvas.RIGHT);
                }
            }
            level.onTick();
            ticks++;
        }
        return ticks;
    }
}
