/*
 * Holds a fixed-size array of text buttons laid out as one row across the group and navigated like
 * any focus group. addItem creates a button for a slot and appends it to children, layoutItems
 * spaces the first n buttons across the width, and setItemText swaps a button in place while
 * keeping its list position. The nearest-item search walks the items array and maps the chosen
 * index onto children, so it relies on items[i] being child i.
 */
package app.ui.scene;

public abstract class MenuGroup extends FocusGroup {
    /**
     * items, labels and itemStates are parallel arrays of the size given to the constructor.
     */
    public TextButton[] items;
    public String[] labels;
    public int rowCount;
    public int columnCount;
    public float itemGap;
    /**
     * Copied into each item's text alignment by layoutItems.
     */
    public int defaultFocus;
    public int[] itemStates;

    public MenuGroup(int count, float width, float height) {
        super(null, width, height);
        this.rowCount = 0;
        this.columnCount = 0;
        this.itemGap = 0.0F;
        this.defaultFocus = 2;
        this.items = new TextButton[count];
        this.labels = new String[count];
        this.itemStates = new int[count];
    }

    /**
     * Divides the width into n + 1 equal slots and centers item i on the boundary at (i + 1) slot
     * widths, each item 90% of a slot wide. For example, width 1000 and n 3 give slots of 250 and
     * items 225 wide at x 137.5, 387.5 and 637.5, plus posX. Item height is a tenth of the larger
     * side and text is 80% of that; items 0 to n-1 must exist.
     */
    public final void layoutItems(int n) {
        float width = this.sizeXScale;
        float slotWidth = width / (float) (n + 1);
        float itemWidth = slotWidth - slotWidth * 0.1F;
        float halfWidth = itemWidth * 0.5F;
        float itemHeight;
        if (this.sizeYScale > width) {
            itemHeight = this.sizeYScale * 0.1F;
        } else {
            itemHeight = width * 0.1F;
        }

        for (int i = 0; i < n; ++i) {
            this.items[i].posX = (float) (i + 1) * slotWidth - halfWidth + this.posX;
            // Every item sits at 60% of the group height; posY is not added.
            this.items[i].posY = this.sizeYScale * 0.6F;
            this.items[i].sizeXScale = itemWidth;
            this.items[i].sizeYScale = itemHeight;
            this.items[i].text.setTextSize(itemHeight * 0.8F);
            this.items[i].text.alignment = this.defaultFocus;
        }

    }

    /**
     * Appends straight to children rather than through addChild, so no focus state is set; calling
     * it twice for one index leaves the earlier button in the list.
     */
    public final void addItem(int n, String action, String label) {
        this.items[n] = new TextButton(action);
        this.children.add(this.items[n]);
        this.items[n].enabled = true;
        this.labels[n] = label;
        this.itemStates[n] = 0;

        for (int i = 0; i < this.itemStates.length; ++i) {
            int state = this.itemStates[i];
        }
    }

    public final void setItemText(int index, String text) {
        TextButton old = this.items[index];
        // An existing label is kept; otherwise the new text becomes the label.
        this.addItem(index, text, this.labels[index] == null ? text : this.labels[index]);
        if (old != null) {
            // addItem appended the new button, so it is taken off the end and put in the old
            // button's place, which keeps order and indexes the same. The old button must still be
            // in children.
            this.children.remove(this.items[index]);
            this.children.set(this.children.indexOf(old), this.items[index]);
        }
    }

    @Override
    public final boolean moveFocusToNearest(int keyCode) {
        int nearestIndex = -1;
        float nearestDistance = 3.4028235E38F;
        if (keyCode == 20) {
            UiNode current = this.currentChild();
            float limitY = current.sizeYScale * 0.1F + current.posY;
            float originX = current.posX;

            int i;
            for (i = 0; i < this.items.length; ++i) {
                TextButton item = this.items[i];
                if (item.isInteractive() && item.posY > limitY) {
                    float dy = item.posY - limitY;
                    float dx = item.posX - originX;
                    float distance = (float) Math.sqrt((double) (dy * dy + dx * dx));
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearestIndex = i;
                    }
                }
            }

            if (nearestIndex < 0) {
                return false;
            }

            this.setFocusedChild(this.childAt(nearestIndex));
            return true;
        } else if (keyCode == 19) {
            UiNode current = this.currentChild();
            float limitY = current.posY - current.sizeYScale * 0.1F;
            float originX = current.posX;

            int i;
            for (i = 0; i < this.items.length; ++i) {
                TextButton item = this.items[i];
                if (item.isInteractive() && item.posY < limitY) {
                    float dy = item.posY - limitY;
                    float dx = item.posX - originX;
                    float distance = (float) Math.sqrt((double) (dy * dy + dx * dx));
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearestIndex = i;
                    }
                }
            }

            if (nearestIndex < 0) {
                return false;
            }

            this.setFocusedChild(this.childAt(nearestIndex));
            return true;
        } else {
            return false;
        }
    }
}
