/*
 * Builds a panel that always holds an animated image item (id 1000). Unless it is icon-only or
 * MainScreenManager.isAhead() is true, the panel also holds a signal-strength item (1007) and a
 * multi-line footer (1008). The setters find children by these ids. The inner-size methods return
 * the image item's computed size minus its insets.
 */
package unnamed;

public final class LocationSettingsForm extends LayoutContainer {
	public LocationSettingsForm(int id, boolean iconOnly, boolean alternateStyle) {
		super(id, alternateStyle ? AppConstants.PANEL_STYLE_ALT
				: AppConstants.PANEL_STYLE,
				!iconOnly ? AppConstants.PANEL_LAYOUT_FULL
						: AppConstants.PANEL_LAYOUT_COMPACT, false, false);
		Widget2 item = new AnimatedImageItem(1000, "",
				AppConstants.ICON_STYLE, AppConstants.ICON_LAYOUT);
		this.appendItem(item);
		// Returning here leaves only the image item, so the null checks in setValues and
		// setFooterText skip the absent children.
		if (iconOnly || MainScreenManager.isAhead()) {
			return;
		}

		item = new SignalStrengthItem(1007,
				alternateStyle ? AppConstants.SIGNAL_STYLE_ALT
						: AppConstants.SIGNAL_STYLE,
				AppConstants.SIGNAL_LAYOUT, 1);
		this.appendItem(item);
		item = new MultiLineTextItem(AppConstants.FOOTER_FONT,
				1008, alternateStyle ? AppConstants.FOOTER_STYLE_ALT
						: AppConstants.FOOTER_STYLE, "");
		this.appendItem(item);
	}

	/**
	 * Unlike the other setters, this one casts without a null check, relying on item 1000 always
	 * being appended.
	 */
	public final void setIcon(LazyImage icon) {
		((AnimatedImageItem) this.findChild(1000)).setValue(icon);
	}

	public final void setValues(double[] vals) {
		Widget2 child = this.findChild(1007);
		if (child != null) {
			child.setValue(vals);
		}

	}

	public final void setFooterText(String text) {
		Widget2 child = this.findChild(1008);
		if (child != null) {
			child.setText(text);
		}

	}

	public final int getInnerWidth() {
		Widget2 form = this.findChild(1000);
		// For example, a computed width of 40 with left and right insets of 2 and 3 gives 35. The
		// result is 0 when no item 1000 is found.
		return form != null ? form.computeWidth()
				- form.getLeftInset() - form.getRightInset() : 0;
	}

	public final int getInnerHeight() {
		Widget2 form = this.findChild(1000);
		return form != null ? form.computeHeight()
				- form.getTopInset() - form.getBottomInset() : 0;
	}
}
