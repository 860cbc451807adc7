/*
 * Paints its own rectangle through Sprite.paint, then each visible member of every bucket, clipped
 * to its bounds. updateAll calls nextFrame on each member before translate.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Groups animated sprites into linked lists chained through nextInBucket, one per bucket; each
 * bucket shifts its members by a set offset every update.
 */
public class SpriteBuckets extends Sprite {

    public AnimSprite[] buckets;
    /**
     * Per-bucket shifts applied by updateAll; they start at 0, so a bucket stays still until its
     * offset is set.
     */
    public int[] offsetX;
    public int[] offsetY;

    public SpriteBuckets(int capacity) {
        offsetX = new int[capacity];
        offsetY = new int[capacity];
        buckets = new AnimSprite[capacity];
    }

    public void addToBucket(AnimSprite sprite, int bucket) {
        if (buckets[bucket] == null) {
            buckets[bucket] = sprite;
        } else {
            AnimSprite node;
            // Appending at the tail keeps the order of addition, which is also the paint order.
            for (node = buckets[bucket]; node.nextInBucket != null; node = node.nextInBucket) {}
            node.nextInBucket = sprite;
        }
        // nextInBucket is one link per sprite, so a sprite may sit in only one bucket at a time;
        // adding one that is already listed cuts off the members after it.
        sprite.nextInBucket = null;
    }

    public boolean removeFromBucket(AnimSprite sprite, int bucket) {
        boolean removed = false;
        AnimSprite prev = null;
        AnimSprite node = buckets[bucket];
        while (node != null) {
            if (node == sprite) {
                if (prev == null) {
                    buckets[bucket] = node.nextInBucket;
                } else {
                    prev.nextInBucket = node.nextInBucket;
                }
                removed = true;
                // Only the first match is unlinked. Setting node to null ends the loop, and false
                // is returned if the sprite is absent.
                node = null;
            } else {
                prev = node;
                node = node.nextInBucket;
            }
        }
        return removed;
    }

    public void updateAll() {
        for (byte i = 0; i < buckets.length; i++) {
            AnimSprite node = buckets[i];
            while (node != null) {
                node.nextFrame();
                node.translate(offsetX[i], offsetY[i]);
                node = node.nextInBucket;
            }
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        for (byte i = 0; i < buckets.length; i++) {
            AnimSprite node = buckets[i];
            while (node != null) {
                if (node.visible) {
                    // The clip is set again before each member, so every member is cut to this
                    // sprite's bounds whatever clip the previous paint left.
                    g.setClip(x, y, width, height);
                    node.paint(g);
                }
                node = node.nextInBucket;
            }
        }
    }
}
