/*
 * Keeps a growable set of non-negative ints in one int array, using open addressing with linear
 * probing. Integer.MIN_VALUE marks an empty slot. add checks capacity through grow before probing
 * with add0. contains follows the same probe path. The set has no remove, so a probe chain is
 * never broken, and a lookup may stop at the first empty slot.
 */
package shade.distupgrade.com.glide.collections;

import java.util.Arrays;

/**
 * Java doesn't have a primitive int set so I made this one. It is a bit more hands on than a standard <Integer> hashSet since negative ints are used as an initial marker.
 */

public class IntegerSet {

    private static int MARKER = Integer.MIN_VALUE;
    private static double GROW_BY = 2;

    private int fSize = 16;
    private int fUsed = 0;
    private int[] fSet;

    public IntegerSet(){
        initSet();
    }

    public void clear() {
        initSet();
    }

    private void initSet() {
        fSet = new int[fSize];
        Arrays.fill(fSet, MARKER);
    }

    public void add(int add){
        // Negative values are refused because the empty marker is negative, and a negative value %
        // fSize would give a negative array index.
        if (add < 0)
            throw new RuntimeException("Invalid Value ... cannot store negative integrs in this set");

        // Growing happens before probing, so the table still has at least one empty slot and add0
        // always ends.
        grow();

        if (add0(add)){
            fUsed++;
        }
    }

    private boolean add0(int add) {
        // The start slot is value mod size, e.g. 35 % 16 = 3. Taken slots are then probed at 4, 5,
        // and so on, wrapping at the end.
        int pos = add % fSize;
        for (int i = 0; i < fSize; i++){
            if (fSet[pos] == MARKER){
                fSet[pos] = add;
                return true;
            }
            if (fSet[pos] == add) {
                return false;
            }
            pos++;
            pos %= fSize;
        }
        return false;
    }

    private void grow() {

        // The table grows once used * 1.5 reaches the size. With size 16, adding at 11 stored
        // values gives 16.5 >= 16, so the size doubles to 32.
        if (fUsed * 1.5 < fSize)
            return;

        fSize = (int) (fSize * GROW_BY);
        int[] oldSet = fSet;
        // Every old entry is re-probed, because each slot depends on fSize. fUsed stays the same,
        // since the count of entries does not change.
        initSet();

        for (int i = 0; i < oldSet.length; i++){
            if (oldSet[i] == MARKER)
                continue;
            add0(oldSet[i]);
        }
    }

    public boolean contains(int key) {
        int pos = key % fSize;
        for (int i = 0; i < fSize; i++){
            if (fSet[pos] == key) {
                return true;
            }
            // Reaching an empty slot ends the search, since add0 would have placed the key there
            // or earlier.
            if (fSet[pos] == MARKER) {
                return false;
            }
            pos++;
            pos %= fSize;
        }
        return false;
    }

}
