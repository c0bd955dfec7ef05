/*
 * Groups focusable children under ChildGroupRenderer at the origin; setEnabled applies one enabled
 * flag to the group and each direct child.
 */
package app.ui.scene;

import app.render.sprite.ChildGroupRenderer;

public final class ButtonGroup extends FocusGroup {
	public ButtonGroup() {
		super(ChildGroupRenderer.instance, 0.0F, 0.0F);
	}

	@Override
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		for (final UiNode child : this.children) {
			child.setEnabled(enabled);
		}
	}
}
