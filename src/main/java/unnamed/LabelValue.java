/*
 * Holds a text and an Integer that select copies from a node's name and from its first child's
 * value.
 */
package unnamed;

public final class LabelValue {

	public String text;
	public Integer value;

	public final void select(TreeNode node) {
		String friendText = node.name;
		node.getChild(0);
		Integer friendIndex = (Integer) node.getChild(0).value;
		text = friendText;
		value = friendIndex;
	}
}
