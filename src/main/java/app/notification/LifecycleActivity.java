/*
 * An Activity that exposes its own LifecycleRegistry as its lifecycle and routes key events
 * through KeyEventDispatcher before the platform's default handling. The registry is created in a
 * field initializer, so it exists before onCreate or onSaveInstanceState run.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.r_2;

import view.KeyEventDispatcher;

/**
 * An {@link Activity} that implements {@link LifecycleOwner} and
 * {@link KeyEventDispatcher.Component}.
 */
public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {

    public LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the lifecycle state before the instance state is saved.
        registry.d("markState");
        registry.j();
        super.onSaveInstanceState(outState);
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    /**
     * Hands the key event to the default {@link Activity} handling.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Calls Activity's own dispatchKeyEvent, skipping the override below, so code holding this
        // as a component can reach default handling without re-entering that override.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decor = getWindow().getDecorView();
        // A true result from the decor view ends dispatch here; otherwise the event goes to
        // KeyEventDispatcher with this activity as the component.
        if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
            return true;
        }
        return KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decor = getWindow().getDecorView();
        if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
            return true;
        }
        // Shortcut events skip KeyEventDispatcher.dispatchKeyEvent and fall back to Activity's
        // default handling.
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r_2.c(this);
    }
}
