/*
 * Builds a horizontal row attached to a TextInputLayout that holds a checkable start icon button
 * followed by a prefix text view, styled from the attribute array given at construction. Showing
 * or hiding the icon goes through setStartIconVisible, which recomputes the prefix padding and
 * then the row's visibility. The row stays visible while either child is visible, and each
 * visibility update ends by calling textInputLayout.v(). onMeasure also refreshes the prefix
 * padding on every measure pass.
 */
package app.ui.textfield;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

import net.po.pequenosvelozesttrdemo.R;

import resources.ResourceSupport;
import textsupport.TextViewSupport;
import viewsupport.PropertyAnimator;
import viewsupport.ViewSupport;
import widgetsupport.TintModes;

@SuppressLint({"ViewConstructor"})
public final class StartIconLayout extends LinearLayout {

    public final AppCompatTextView prefixTextView;
    public final CheckableImageButton startIconView;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    public final TextInputLayout textInputLayout;
    public CharSequence prefixText;
    // When true, updateVisibility hides the prefix text even if prefixText is set.
    public boolean hidden;
    // Holds the last listener passed to setStartIconOnLongClickListener, so
    // setStartIconOnClickListener can pass it to Renderer.updateClickable as well.
    public View.OnLongClickListener endIconLongClickListener;

    public StartIconLayout(TextInputLayout textInputLayout, TintTypedArray attributes) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Starts as View.GONE (8); the updateVisibility call at the end of the constructor decides
        // the real state.
        setVisibility(8);
        setOrientation(0);
        // Width wraps the content, height matches the parent, and 8388611 is Gravity.START, which
        // places the row on the start side.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));
        CheckableImageButton checkableImageButton = (CheckableImageButton) LayoutInflater.from(getContext()).inflate(R.layout.design_text_input_start_icon, this, false);
        this.startIconView = checkableImageButton;
        AppCompatTextView prefixView = new AppCompatTextView(getContext(), null);
        this.prefixTextView = prefixView;
        if (ResourceSupport.isLargeFontScale(getContext())) {
            ((ViewGroup.MarginLayoutParams) checkableImageButton.getLayoutParams()).setMarginEnd(0);
        }
        setStartIconOnClickListener(null);
        setStartIconOnLongClickListener(null);
        // The tint list and mode are read before the drawable because setStartIconDrawable passes
        // these fields on. When an attribute is absent, its field stays null.
        if (attributes.hasValue(62)) {
            this.startIconTintList = ResourceSupport.getColorStateList(getContext(), attributes, 62);
        }
        if (attributes.hasValue(63)) {
            this.startIconTintMode = TintModes.parse(attributes.i(63, -1), null);
        }
        // The content description and the checkable state are applied only when a drawable
        // attribute exists; checkable defaults to true.
        if (attributes.hasValue(61)) {
            setStartIconDrawable(attributes.getDrawable(61));
            if (attributes.hasValue(60)) {
                setStartIconContentDescription(attributes.getText(60));
            }
            checkableImageButton.setCheckable(attributes.getBoolean(59, true));
        }
        prefixView.setVisibility(8);
        prefixView.setId(R.id.textinput_prefix_text);
        prefixView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        WeakHashMap<View, PropertyAnimator> weakHashMap = ViewSupport.propertyAnimators;
        ViewSupport.Accessibility.setLiveRegion(prefixView, 1);
        TextViewSupport.setTextAppearance(prefixView, attributes.k(55, 0));
        if (attributes.hasValue(56)) {
            prefixView.setTextColor(attributes.getColorStateList(56));
        }
        CharSequence text = attributes.getText(54);
        // Empty text is stored as null so that updateVisibility hides the prefix; for example,
        // empty text gives a prefix visibility of 8. The view still receives the raw text.
        this.prefixText = TextUtils.isEmpty(text) ? null : text;
        prefixView.setText(text);
        // This runs before the children are added. The icon is added first, so it sits before the
        // prefix.
        updateVisibility();
        addView(checkableImageButton);
        addView(prefixView);
    }

    public final void setStartIconContentDescription(CharSequence charSequence) {
        // Compares references, so an equal but distinct CharSequence is still set again.
        if (this.startIconView.getContentDescription() != charSequence) {
            this.startIconView.setContentDescription(charSequence);
        }
    }

    public final void setStartIconDrawable(Drawable drawable) {
        this.startIconView.setImageDrawable(drawable);
        // A non-null drawable shows the icon between the two tint calls. Null hides the icon and
        // clears both listeners and the description, so a later drawable starts without them.
        if (drawable != null) {
            Renderer.applyIconTint(this.textInputLayout, this.startIconView, this.startIconTintList, this.startIconTintMode);
            setStartIconVisible(true);
            Renderer.refreshIconTint(this.textInputLayout, this.startIconView, this.startIconTintList);
            return;
        }
        setStartIconVisible(false);
        setStartIconOnClickListener(null);
        setStartIconOnLongClickListener(null);
        setStartIconContentDescription(null);
    }

    public final void setStartIconVisible(boolean visible) {
        // 0 is View.VISIBLE. Padding and visibility are recalculated only when the state actually
        // changes, so repeated calls with the same value do nothing.
        if ((this.startIconView.getVisibility() == 0) != visible) {
            this.startIconView.setVisibility(visible ? 0 : 8);
            updatePrefixTextPadding();
            updateVisibility();
        }
    }

    public final void updatePrefixTextPadding() {
        int paddingStart;
        TextView editText = this.textInputLayout.f;
        // Leaves the padding unchanged while the layout's f field is null.
        if (editText == null) {
            return;
        }
        // With the icon shown, the prefix gets no start padding; otherwise it takes editText's
        // start padding so the text lines up. Top and bottom copy editText's compound padding, and
        // the end uses a fixed dimension.
        if (this.startIconView.getVisibility() == 0) {
            paddingStart = 0;
        } else {
            WeakHashMap<View, PropertyAnimator> weakHashMap = ViewSupport.propertyAnimators;
            paddingStart = ViewSupport.Padding.getStart(editText);
        }
        AppCompatTextView prefixView = this.prefixTextView;
        int compoundPaddingTop = editText.getCompoundPaddingTop();
        int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
        int compoundPaddingBottom = editText.getCompoundPaddingBottom();
        WeakHashMap<View, PropertyAnimator> weakHashMap2 = ViewSupport.propertyAnimators;
        ViewSupport.Padding.setRelative(prefixView, paddingStart, compoundPaddingTop, dimensionPixelSize, compoundPaddingBottom);
    }

    public final void setStartIconOnClickListener(View.OnClickListener onClickListener) {
        CheckableImageButton checkableImageButton = this.startIconView;
        View.OnLongClickListener onLongClickListener = this.endIconLongClickListener;
        // Passes the stored long-click listener along, so Renderer.updateClickable sees both
        // listeners.
        checkableImageButton.setOnClickListener(onClickListener);
        Renderer.updateClickable(checkableImageButton, onLongClickListener);
    }

    public final void setStartIconOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.endIconLongClickListener = onLongClickListener;
        CheckableImageButton checkableImageButton = this.startIconView;
        checkableImageButton.setOnLongClickListener(onLongClickListener);
        Renderer.updateClickable(checkableImageButton, onLongClickListener);
    }

    // The layout stays visible while either the start icon or the prefix text is shown.
    public final void updateVisibility() {
        int visibility = 0;
        boolean shown = true;
        // Example: hidden is false, prefixText is "$" and the icon is GONE, so the prefix is 0 and
        // the row is 0. With prefixText null as well, the prefix is 8 and the row becomes 8.
        int prefixVisibility = !this.hidden && this.prefixText != null ? 0 : 8;
        boolean startIconVisible = this.startIconView.getVisibility() != 0 ? false : shown;
        if (prefixVisibility != 0 && !startIconVisible) {
            visibility = 8;
        }
        setVisibility(visibility);
        this.prefixTextView.setVisibility(prefixVisibility);
        // Called after every update, even when no visibility changed.
        this.textInputLayout.v();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed after each measure, so the prefix padding follows editText's current padding.
        updatePrefixTextPadding();
    }
}
