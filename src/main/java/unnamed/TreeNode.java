/*
 * Models a tree whose nodes carry an optional name, a value and a child vector created only when
 * the first child is added. Sorting copies the children into an array and orders them by name, as
 * strings or as long numbers, with a recursive quicksort that switches to a pairwise exchange sort
 * for short ranges; the vector is then rebuilt from the array. clearChildren and removeChild are
 * the only child methods that require the vector to exist.
 */
package unnamed;

import java.util.Vector;

/**
 * Generic tree used to model nested menu/content structures with named nodes
 * that may hold a value and a list of children.
 */
public final class TreeNode {

    ////////////////////////////////////////////////////////////
    //////////////////////// Variables ////////////////////////
    ////////////////////////////////////////////////////////////

    /////////////////////// Fields ///////////////////////////
    /** Node label; null for nodes made by the default constructor. */
    public String name;
    /** Node payload; may be an integer, string, or any other object. */
    public Object value;
    /** Child nodes; allocated lazily so leaf nodes carry no child vector. */
    public Vector children;

    ////////////////////////////////////////////////////////////
    //////////////////////// Methods ///////////////////////////
    ////////////////////////////////////////////////////////////

    ////////////////////// constructors ///////////////////////////////////
    public TreeNode(String name0, Object value0) {
        name = name0;
        value = value0;
        children = null;
    }

    //________________________________________________ CTOR
    public TreeNode(int size) {
        this();
        // Capacity hint only; the node has no children yet and getChildCount returns 0.
        children = new Vector(size);
    }

    //________________________________________________ CTOR
    public TreeNode(Object value) {
        // A null value throws NullPointerException here.
        name = value.toString();
        this.value = value;
    }

    //________________________________________________ CTOR FROM ARRAY
    public TreeNode(TreeNode[] childrenTmp) {
        name = null;
        value = null;
        // Children are appended in array order; an empty array leaves children null.
        for (int i = 0; i < childrenTmp.length; i++) {
            addChild(childrenTmp[i]);
        }
    }

    //________________________________________________ CTOR
    public TreeNode(String name) {
        this.name = name;
        // The name doubles as the value.
        value = name;
    }

    //________________________________________________ CTOR
    public TreeNode() {
        name = null;
        value = null;
    }

    ////////////////////// methods ///////////////////////////////////
    //--------------------------------------------------------------
    //________________________________________________ ADD CHILD
    public final void addChild(TreeNode childNode) {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(childNode);
    }

    //________________________________________________ INSERT CHILD
    public final void insertChild(TreeNode childNode, int pos) {
        // With no vector yet, pos is ignored and the child becomes the only one; a pos at or past
        // the end appends.
        if (children == null) {
            children = new Vector();
        } else if (pos < children.size()) {
            children.insertElementAt(childNode, pos);
            return;
        }
        children.addElement(childNode);
    }

    //________________________________________________ CLEAR CHILDREN
    public final void clearChildren() {
        // Throws NullPointerException if no child was ever added.
        children.removeAllElements();
    }

    //________________________________________________ REMOVE CHILD
    public final void removeChild(int i) {
        children.removeElementAt(i);
    }

    //________________________________________________ GET CHILD COUNT
    public final int getChildCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    //________________________________________________ GET CHILD
    public final TreeNode getChild(int i) {
        // An index past the end returns null; a negative one reaches elementAt, which throws.
        if (children == null || children.size() <= i) {
            return null;
        }
        return (TreeNode) children.elementAt(i);
    }

    //________________________________________________ SORT BY NAME
    public final void sortByName() {
        // quicksort names
        sortChildren(false);
    }

    //________________________________________________ SORT BY NUMBER
    public final void sortByNumber() {
        // quicksort as numbers
        sortChildren(true);
    }

    //________________________________________________ SORT CHILDREN
    private void sortChildren(boolean asNumber) {
        // Fewer than two children need no sort, which also keeps a null vector from being touched.
        if (getChildCount() < 2) {
            return;
        }
        TreeNode[] childrenTmp = new TreeNode[getChildCount()];
        children.copyInto(childrenTmp);

        // A failure such as a non-numeric name under sortByNumber or a null name is printed, and
        // the partly sorted array is still copied back, so no child is lost.
        try {
            if (asNumber) {
                quickSortByNumber(childrenTmp, 0, getChildCount() - 1);
            } else {
                quickSortByName(childrenTmp, 0, getChildCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // copy array back
        clearChildren();
        for (int i = 0; i < childrenTmp.length; i++) {
            addChild(childrenTmp[i]);
        }
    }

    //________________________________________________ QUICKSORT BY NAME
    private static void quickSortByName(TreeNode[] a, int left, int right) {
        // Ranges of up to 8 elements use an exchange sort, after which each a[i] is the smallest
        // of the elements from i on.
        if (right - left < 8) {
            for (int i = left; i <= right - 1; i++) {
                for (int j = i + 1; j <= right; j++) {
                    if (a[i].name.compareTo(a[j].name) > 0) {
                        TreeNode tmp = a[i];
                        a[i] = a[j];
                        a[j] = tmp;
                    }
                }
            }
        } else {
            // The left part holds names below the pivot; from p on, names are at or above it.
            int p = partitionByName(a, left, right, a[left]);
            quickSortByName(a, left, p - 1);
            quickSortByName(a, p, right);
        }
    }

    private static int partitionByName(TreeNode[] a, int left, int right,
            TreeNode v) {
        int l = left;
        int r = right;
        do {
            // The pivot is a[left]; this scan stops at the first name not below it, which the
            // pivot itself guarantees exists.
            while (a[l].name.compareTo(v.name) < 0) {
                l++;
            }

            while (l <= r && a[r].name.compareTo(v.name) >= 0) {
                r--;
            }
            // Swaps an out-of-place pair and moves both scans past it.
            if (l < r) {
                TreeNode tmp = a[l];
                a[l] = a[r];
                a[r] = tmp;
                l++;
                r--;
            }
        } while (l <= r);

        // No name was below the pivot, so a[left] is still the pivot and the smallest; the split
        // moves to left+1 so the right part shrinks, otherwise the recursion on the same range
        // would never end.
        if (l == left) {
            for (l = l; l <= right; l++) {
                if (a[l].name.equals(v.name)) {
                    a[l] = a[left];
                    a[left] = v;
                    break;
                }
            }
            l = left + 1;
        }
        return l;
    }

    //________________________________________________ QUICKSORT BY NUMBERS
    private static void quickSortByNumber(TreeNode[] a, int left, int right) {
        if (right - left < 8) {
            for (int i = left; i <= right - 1; i++) {
                for (int j = i + 1; j <= right; j++) {
                    // Numeric order differs from string order: "9" sorts before "10" here but
                    // after it under sortByName. A name that does not parse throws
                    // NumberFormatException, which sortChildren catches.
                    if (Long.parseLong(a[i].name) > Long.parseLong(a[j].name)) {
                        TreeNode tmp = a[i];
                        a[i] = a[j];
                        a[j] = tmp;
                    }
                }
            }
        } else {
            int p = partitionByNumber(a, left, right, a[left]);
            quickSortByNumber(a, left, p - 1);
            quickSortByNumber(a, p, right);
        }
    }

    private static int partitionByNumber(TreeNode[] a, int left, int right,
            TreeNode v) {
        int l = left;
        int r = right;
        do {
            while (Long.parseLong(a[l].name) < Long.parseLong(v.name)) {
                l++;
            }

            while (l <= r && Long.parseLong(a[r].name) >= Long.parseLong(v.name)) {
                r--;
            }
            if (l < r) {
                TreeNode tmp = a[l];
                a[l] = a[r];
                a[r] = tmp;
                l++;
                r--;
            }
        } while (l <= r);

        // Same guard against a split that makes no progress as in partitionByName.
        if (l == left) {
            for (l = l; l <= right; l++) {
                if (Long.parseLong(a[l].name) == Long.parseLong(v.name)) {
                    a[l] = a[left];
                    a[left] = v;
                    break;
                }
            }
            l = left + 1;
        }
        return l;
    }
}
