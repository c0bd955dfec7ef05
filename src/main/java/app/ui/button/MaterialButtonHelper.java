package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import compat.PropertyAnimator;
import compat.ViewSupport;

import java.util.WeakHashMap;

import net.po.pequenosvelozesttrdemo.R;

import ripple.RippleColors;
import ripple.RippleShapeDrawable;

import shape.EngineState;
import shape.ShapeAppearanceModel;
import shape.ShapeLayer;
import shape.Texture;

/**
 * Class responsible to decorate the shape of Material Buttons
 */
public final class MaterialButtonHelper
{
  public static final boolean rippleSupported = true;
  /**
   * True on API 22 and below; there setShapeAppearance rebuilds the whole background instead of
   * updating the existing layers.
   */
  public static final boolean legacyApi = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;

  public final MaterialButton button;
  public ShapeAppearanceModel shapeModel;
  public PorterDuff.Mode tintMode;
  public boolean useSurfaceColor = false;
  public int strokeWidth;
  public int cornerRadius;
  public int insetLeft;
  public int insetTop;
  public int insetRight;
  public int insetBottom;
  public Drawable maskDrawable;
  public ColorStateList strokeColor;
  public ColorStateList rippleColor;
  public ColorStateList backgroundTint;
  public LayerDrawable layers;
  /**
   * When set, updateInsets and setShapeAppearance change the fields but do not rebuild the
   * background.
   */
  public boolean skipUpdate = false;
  public boolean checked;
  public boolean unusedFlag = false;
  public int elevation;

  /**
   * Construct
   * @param theButton The button to be affected by this helper
   * @param foundShapeAppearanceModel The shape appearance mode to be applied on the button
   */
  public MaterialButtonHelper(MaterialButton theButton, ShapeAppearanceModel foundShapeAppearanceModel)
  {
    button = theButton;
    shapeModel = foundShapeAppearanceModel;
  }

  /**
   * Returns the mask layer of the button's layers stack
   * @return A shape layer in the button's layers stack
   */
  public final ShapeLayer getMaskShape()
  {
    ShapeLayer result = null;
    // Returns null before rebuildBackground has run or when the stack has a single layer. The
    // ripple stack has two layers (inset content, mask) and the other stack has three (selected,
    // unselected, mask).
    if (layers != null && layers.getNumberOfLayers() > 1)
    {
      ShapeLayer realResult;
      if (layers.getNumberOfLayers() > 2)
      {
        // The legacy stack keeps the mask as its third layer
        realResult = (ShapeLayer) layers.getDrawable(2);
      }
      else
      {
        // The ripple keeps its mask after the content layer
        realResult = (ShapeLayer) layers.getDrawable(1);
      }
      result = realResult;
    }
    return result;
  }

  /**
   * Returns the last visible layer if <code>isBackground</code> is <code>false</code>, otherwise returns
   * the background layer
   * @param isBackground Whether the returned layer should be the background
   * @return The required Texture
   */
  public final Texture getLayerShape(boolean isBackground)
  {
    Texture result = null;
    if (layers != null && layers.getNumberOfLayers() > 0)
    {
      LayerDrawable lDrawable = layers;
      // rippleSupported is a final true, so layers is the RippleDrawable, and its first layer is
      // the InsetDrawable that wraps the two-shape LayerDrawable.
      if (rippleSupported)
      {
        lDrawable = (LayerDrawable) ((InsetDrawable) layers.getDrawable(0)).getDrawable();
      }

      // Index 0 is the selected background shape and 1 the unselected shape, matching the array
      // order built in rebuildBackground.
      result = (Texture) lDrawable.getDrawable(isBackground ? 0 : 1);
    }
    return result;
  }

  /**
   * Reapplies the corner radius and colors to the background layers
   */
  public final void updateButtonColors()
  {
    // Both lookups return null before the first rebuild, and then nothing is changed.
    Texture shape = getLayerShape(false);
    Texture selectedShape = getLayerShape(true);
    if (shape != null)
    {
      shape.setRipple(cornerRadius, rippleColor);
      if (selectedShape != null)
      {
        // The background layer stays transparent unless useSurfaceColor is set, and colorSurface
        // is resolved again on every call.
        int surfaceColor = Color.TRANSPARENT;
        if (useSurfaceColor)
        {
          surfaceColor = EngineState.resolveColor(button, R.attr.colorSurface);
        }
        selectedShape.setRipple(cornerRadius, surfaceColor);
      }
    }
  }

  /**
   * Calculates the button background to be used, then adds it to the material button
   */
  public final void rebuildBackground()
  {
    MaterialButton theButton = button;
    // Every call builds new drawables and replaces layers and maskDrawable, so shapes returned
    // earlier by getLayerShape or getMaskShape no longer belong to the button.
    Texture unselectedShape = new Texture(shapeModel);
    unselectedShape.initialize(theButton.getContext());
    unselectedShape.setTintList(backgroundTint);
    if (tintMode != null)
    {
      unselectedShape.setTintMode(tintMode);
    }
    unselectedShape.setRipple(cornerRadius, rippleColor);
    Texture selectedShape = new Texture(shapeModel);
    // The selected shape is always transparent; only its ripple setting differs from the
    // unselected one.
    selectedShape.setTint(Color.TRANSPARENT);

    int surfaceColor = Color.TRANSPARENT;
    if (useSurfaceColor)
    {
      surfaceColor = EngineState.resolveColor(theButton, R.attr.colorSurface);
    }
    selectedShape.setRipple(cornerRadius, surfaceColor);

    Drawable selector;
    if (rippleSupported)
    {
      maskDrawable = new Texture(shapeModel);
      maskDrawable.setTint(Color.WHITE);
      // The ripple color comes from strokeColor; rippleColor is only passed to the unselected
      // shape's setRipple.
      ColorStateList rippleColorDrawable = RippleColors.sanitize(strokeColor);
      // The ripple wraps the inset layers and becomes the layers stack itself
      selector = layers = new RippleDrawable(rippleColorDrawable,
                                             new InsetDrawable(new LayerDrawable(new Drawable[]{selectedShape, unselectedShape}),
                                                               insetLeft, insetTop, insetRight, insetBottom),
                                             maskDrawable);
    }
    else
    {
      // Here the mask is the top layer of the stack, at index 2 where getMaskShape reads it, and
      // the inset wraps the stack instead of sitting inside it.
      maskDrawable = new RippleShapeDrawable(shapeModel);
      ((RippleShapeDrawable)maskDrawable).setTintList(RippleColors.sanitize(strokeColor));
      selector = new InsetDrawable(layers = new LayerDrawable(new Drawable[]{selectedShape, unselectedShape, maskDrawable}),
                                   insetLeft, insetTop, insetRight, insetBottom);
    }
    // Elevation is set after the background is installed because getLayerShape reads the layers
    // assigned just above.
    theButton.setInternalBackground(selector);
    Texture shape = getLayerShape(false);
    if (shape != null)
    {
      shape.setElevation(elevation);
    }
  }

  /**
   * Sets the top and bottom insets, shifting the vertical padding by the change
   * @param buttonOffsetX The new top inset
   * @param buttonOffsetY The new bottom inset
   */
  public final void updateInsets(int buttonOffsetX, int buttonOffsetY)
  {
    MaterialButton theButton = button;
    WeakHashMap<View, PropertyAnimator> viewPropertiesMap = ViewSupport.animators;
    // Paddings are saved before rebuilding because installing a new background can replace the
    // view's padding with the drawable's own.
    int buttonStartPadding = ViewSupport.Paddings.startPadding(theButton);
    int buttonOriginalTopPadding = theButton.getPaddingTop();
    int buttonEndPadding = ViewSupport.Paddings.endPadding(theButton);
    int buttonOriginalBottomPadding = theButton.getPaddingBottom();
    // previousYOffset holds the old top inset and previousXOffset the old bottom one, captured
    // before the fields are overwritten.
    int previousYOffset = insetTop;
    int previousXOffset = insetBottom;
    insetBottom = buttonOffsetY;
    insetTop = buttonOffsetX;
    if (!skipUpdate)
    {
      rebuildBackground();
    }
    // Padding shifts only by the change in inset. For example, top padding 12 with the top inset
    // going from 6 to 10 gives 16.
    ViewSupport.Paddings.setRelativePadding(theButton, buttonStartPadding, buttonOriginalTopPadding + buttonOffsetX - previousYOffset, buttonEndPadding, buttonOriginalBottomPadding + buttonOffsetY - previousXOffset);
  }

  /**
   * Sets the shape appearance model and applies it to the button's layers
   * @param overlayShape A shape model to be applied on the button
   */
  public final void setShapeAppearance(ShapeAppearanceModel overlayShape)
  {
    shapeModel = overlayShape;
    // On API 22 and below the background is rebuilt and the saved padding restored. Otherwise the
    // existing layers get the new model in place.
    if (legacyApi && !skipUpdate)
    {
      MaterialButton theButton = button;
      WeakHashMap<View, PropertyAnimator> viewPropertiesMap = ViewSupport.animators;
      int buttonStartPadding = ViewSupport.Paddings.startPadding(theButton);
      int buttonOriginalTopPadding = theButton.getPaddingTop();
      int buttonEndPadding = ViewSupport.Paddings.endPadding(theButton);
      int buttonOriginalBottomPadding = theButton.getPaddingBottom();
      rebuildBackground();
      ViewSupport.Paddings.setRelativePadding(theButton, buttonStartPadding, buttonOriginalTopPadding, buttonEndPadding, buttonOriginalBottomPadding);
    }
    else
    {
      // Before the first rebuild these lookups return null, so the new model is only applied when
      // rebuildBackground next runs.
      if (getLayerShape(false) != null)
      {
        getLayerShape(false).setShapeAppearanceModel(overlayShape);
      }
      if (getLayerShape(true) != null)
      {
        getLayerShape(true).setShapeAppearanceModel(overlayShape);
      }
      if (getMaskShape() != null)
      {
        getMaskShape().setShapeAppearanceModel(overlayShape);
      }
    }
  }
}
