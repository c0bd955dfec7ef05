/*
 * Responds to touch exploration being turned on or off by changing whether an icon is reported to
 * accessibility services. The owner is cast to b_2$h, whose this$0 supplies both the layout (a)
 * and the icon (c_3). The change applies only when that layout has an AutoCompleteTextView with no
 * key listener.
 */
package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.b_2$h;

import views.ViewAnimator;
import views.ViewSupport;

import java.util.WeakHashMap;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
	public final OverlayView owner;
	
	public TouchExplorationListener(OverlayView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onTouchExplorationStateChanged(boolean enabled) {
		var token = (b_2$h) owner;
		var layout = token.this$0.a;
		if (layout != null) {
			var text = (AutoCompleteTextView)layout.getEditText();
			if ((text != null) && (text.getKeyListener() == null)) {
				var icon = token.this$0.c_3;
				// With touch exploration on, the icon is hidden from accessibility services; with
				// it off, the icon is exposed again.
				int mode = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
				WeakHashMap<View, ViewAnimator> animators = ViewSupport.animators;
				ViewSupport.Impl.setImportantForAccessibility(icon, mode);
			}
		}
	}
	
	@Override
	public final int hashCode() {
		// Hash and equality both delegate to owner, so two listeners wrapping the same owner
		// compare as equal.
		return owner.hashCode();
	}
	
	@Override
	public final boolean equals(Object that) {
		if (this == that) {
			return true;
		}
		
		if (!(that instanceof TouchExplorationListener)) {
			return false;
		}
		
		var other = (TouchExplorationListener)that;
		return owner.equals(other.owner);
	}
}
