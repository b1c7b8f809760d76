package unnamed;

import java.util.Vector;

/**
 * A node with a label, a value and a lazily created child list. toBytes returns null and fromBytes
 * does nothing.
 */
public final class TreeItem implements ByteConvertible {
    public Object value;
    public String label;
    private Vector children;

    public TreeItem(String label, Object value) {
        this.label = label;
        this.value = value;
        children = null;
    }

    /**
     * @param i
     *            the initial capacity of the children list
     */
    public TreeItem(int i) {
        this();
        children = new Vector(i);
    }

    /**
     * @param id
     *            the value, its string form is used as label
     */
    public TreeItem(Object id) {
        // id must be non-null, since its string form becomes the label.
        label = id.toString();
        value = id;
    }

    /**
     * @param a
     *            the children to add
     */
    public TreeItem(TreeItem a[]) {
        label = null;
        value = null;
        for (int i = 0; i < a.length; i++) {
            addChild(a[i]);
        }
    }

    /**
     * @param str
     *            used as label and value
     */
    public TreeItem(String str) {
        label = str;
        value = str;
    }

    /**
     * Default constructor
     */
    public TreeItem() {
        label = null;
        value = null;
    }

    /**
     * @param t
     * @see Vector#addElement(Object)
     */
    public final void addChild(TreeItem t) {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(t);
    }

    /**
     * @param child
     * @param index
     * @see Vector#insertElementAt(Object, int)
     * @see Vector#addElement(Object)
     */
    public final void insertChild(TreeItem child, int index) {
        // When no list exists yet, it is created and the child is appended whatever the index. An
        // index at or past the size also appends.
        if (children == null) {
            children = new Vector();
        } else if (index < children.size()) {
            children.insertElementAt(child, index);
            return;
        }
        children.addElement(child);
    }

    public final void clearChildren() {
        // A list must already exist. Before any child is added, this throws NullPointerException.
        children.removeAllElements();
    }

    public final void removeChild(int index) {
        children.removeElementAt(index);
    }

    /**
     * @return the child count
     */
    public final int getChildCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    /**
     * @param i
     * @return a tree item or null
     * @see Vector#elementAt(int)
     */
    public final TreeItem getChild(int i) {
        // An index past the end gives null. A negative index makes Vector throw.
        if (children == null || children.size() <= i) {
            return null;
        }
        TreeItem o = (TreeItem) children.elementAt(i);
        return o;
    }

    public final void fromBytes(byte[] obj) {
    }

    public final byte[] toBytes() {
        return null;
    }

    /**
     * Sorts the children alphabetically by label
     */
    public final void sortChildren() {
        if (getChildCount() < 2) {
            return;
        }
        // The children are sorted in a copy, and the list is then rebuilt in that order.
        TreeItem[] a = new TreeItem[getChildCount()];
        children.copyInto(a);
        quickSort(a, 0, getChildCount() - 1);
        clearChildren();
        for (int i = 0; i < a.length; i++) {
            addChild(a[i]);
        }
    }

    /**
     * Sorts the items alphabetically by label
     * 
     * @param a
     *            the list
     * @param lo0
     *            the first index
     * @param hi0
     *            the last index
     */
    private static void quickSort(TreeItem a[], int lo0, int hi0) {
        // Ranges of at most 8 elements, for example lo0 0 and hi0 7, use a simple exchange sort.
        // Labels must be non-null, and String.compareTo orders uppercase before lowercase.
        if (hi0 - lo0 < 8) {
            for (int i = lo0; i <= hi0 - 1; i++) {
                for (int j = i + 1; j <= hi0; j++) {
                    if (a[i].label.compareTo(a[j].label) > 0) {
                        TreeItem t = a[i];
                        a[i] = a[j];
                        a[j] = t;
                    }
                }
            }
        } else {
            // The pivot is the range's first element. The upper part starts at j, the first index
            // not taken by the lower part.
            TreeItem pivot = getPivot(a, lo0);
            int j = partition(a, lo0, hi0, pivot);
            quickSort(a, lo0, j - 1);
            quickSort(a, j, hi0);
        }
    }

    /**
     * @param a
     *            the items
     * @param lo
     *            the first index
     * @return the selected item
     */
    private static TreeItem getPivot(TreeItem a[], int lo) {
        int m = lo;
        return a[m];
    }

    /**
     * @param a
     *            the items
     * @param lo
     *            the first index
     * @param hi
     *            the last index
     * @param pivot
     *            the selected item
     * @return the index
     */
    private static int partition(TreeItem a[], int lo, int hi, TreeItem pivot) {
        int i = lo;
        int j = hi;
        while (i <= j) {
            while (a[i].label.compareTo(pivot.label) < 0) {
                i++;
            }
            while (i <= j && a[j].label.compareTo(pivot.label) >= 0) {
                j--;
            }
            if (i < j) {
                TreeItem t = a[i];
                a[i] = a[j];
                a[j] = t;
                i++;
                j--;
            }
        }
        // If nothing sorts below the pivot, i stays at lo. The pivot is then moved to lo and the
        // split placed after it, so each recursion shrinks the range by at least one.
        if (i == lo) {
            for (j = i; j <= hi; j++) {
                if (a[j].label.equals(pivot.label)) {
                    a[j] = a[lo];
                    a[lo] = pivot;
                    break;
                }
            }
            i = lo + 1;
        }
        return i;
    }
}
