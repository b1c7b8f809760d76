package unnamed;

/**
 * Builds the details popup of a map pin: the place's label, then one entry per line of its
 * information text.
 */
public final class Records {
    private Records() {
    }

    public static TreeNode create(MapMarker entry) {
        Paintable target = entry.target;
        TreeNode root = new TreeNode(target != null ? target.getLabel() : "", target);
        if (target instanceof PlaceRecord) {
            String[] lines = UnitFormatter.splitToStrings(((PlaceRecord) target).buildInfoText(true), '\n');
            for (int i = 0; lines != null && i < lines.length; i++) {
                if (!UnitFormatter.isEmpty(lines[i])) {
                    root.addChild(new TreeNode(lines[i], target));
                }
            }
        }
        return root;
    }
}
