/*
 * Reads the elevation-overlay theme settings from a Context once, at construction, into final
 * fields: an enabled flag, three colours and the display density.
 */
package app.elevation;

import android.content.Context;
import android.util.TypedValue;

import net.po.pequenosvelozesttrdemo.R;

import shape.EngineState;

import theme.AttributeResolver;

public final class ElevationOverlayConfig {
    /**
     * Math.round gives 5 here, so the constant is 5.
     */
    public static final int DEFAULT_ELEVATION = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayConfig(Context context) {
        TypedValue tv = AttributeResolver.resolve(context, R.attr.elevationOverlayEnabled);
        // Enabled only when the attribute resolves to a boolean-typed value with non-zero data. A
        // null result or any other value type reads as disabled.
        final boolean resolvedDataBool = tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN && tv.data != 0;
        // Each colour lookup passes 0 as its default argument.
        final int resolvedDataColor = EngineState.getColor(context, R.attr.elevationOverlayColor, 0);
        final int resolvedDataAccentColor = EngineState.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        final int resolvedDataSurfaceColor = EngineState.getColor(context, R.attr.colorSurface, 0);
        final float density = context.getResources().getDisplayMetrics().density;

        this.enabled = resolvedDataBool;
        this.overlayColor = resolvedDataColor;
        this.accentColor = resolvedDataAccentColor;
        this.surfaceColor = resolvedDataSurfaceColor;
        this.density = density;
    }
}
